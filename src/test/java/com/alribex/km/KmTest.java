/*
 * Walks the mileage feature end to end. A new archive gets trips through a dialog, and the archive
 * list shows their counts. Sending goes through the SSO login and the storage choice before the
 * .xls lands in the Stub rule's uploads directory, where it is read back with POI. Two more tests
 * build the storage choice directly to check its failure toasts, and check when the list asks for
 * location.
 */
package com.alribex.km;

import static com.activity.sogec.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.sogec.R;
import com.activity.sogec.TestSupport;
import com.alribex.base.Activity_choisir_storage_kn;
import com.norlelix.tools.Activity_Login_SSO;

import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An archive's trips, counted on the list, sent as .xls through the SSO login. */
@RunWith(RobolectricTestRunner.class)
public class KmTest {

	@Rule
	public TestSupport.Stub stub = new TestSupport.Stub();

	/**
	 * Renders the row at pos through the adapter with no recycled view, then reads one TextView
	 * from it, as the list itself would show it.
	 */
	static String rowText(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	/** Logs in as the customer (one storage) on the SSO login this screen started; gives the next screen. */
	public static Intent sendThroughLogin(Activity sender, int status) {
		// Takes, and so removes, the intent the sender started. It must target the SSO login and
		// carry the expected status; a missing extra reads as 0.
		Intent next = shadowOf(sender).getNextStartedActivity();
		assertEquals(Activity_Login_SSO.class.getName(), next.getComponent().getClassName());
		assertEquals(status, next.getIntExtra("status", 0));
		Activity_Login_SSO login = Robolectric.buildActivity(Activity_Login_SSO.class, next).setup().get();
		((EditText) login.findViewById(R.id.email)).setText("client@example.com");
		((EditText) login.findViewById(R.id.mdp)).setText("secret");
		login.findViewById(R.id.connectionCustomer).performClick();
		// The login and storage screens work in the background, so each wait polls until that
		// screen has started its next activity. The storage screen can only be built once the
		// login has produced its intent.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity_choisir_storage_kn choice = Robolectric
				.buildActivity(Activity_choisir_storage_kn.class, shadowOf(login).getNextStartedActivity()).setup().get();
		idleUntil(() -> shadowOf(choice).peekNextStartedActivity() != null);
		// The sending screen must have finished itself by the time the upload is done.
		assertTrue(sender.isFinishing());
		return shadowOf(choice).getNextStartedActivity();
	}

	void addPath(Activity_Archivage screen, String client, String dist) {
		assertTrue(shadowOf(screen).clickMenuItem(R.id.km_add_path));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_client)).setText(client);
		((EditText) d.findViewById(R.id.edit_from)).setText("Paris");
		((EditText) d.findViewById(R.id.edit_to)).setText("Lyon");
		((EditText) d.findViewById(R.id.edit_dist)).setText(dist);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the positive button take effect before
		// the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void archiveWithTwoTripsIsCountedThenSentAsXlsAndTicked() throws Exception {
		// Granting location first keeps MainActivity_KM from making its permission request, which
		// the last test shows it makes otherwise.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity_KM list = Robolectric.buildActivity(MainActivity_KM.class).setup().get();
		assertTrue(shadowOf(list).clickMenuItem(R.id.km_new_archivage));
		Intent open = shadowOf(list).getNextStartedActivity();
		ActivityController<Activity_Archivage> ctl = Robolectric.buildActivity(Activity_Archivage.class, open).setup();
		Activity_Archivage screen = ctl.get();
		addPath(screen, "Dupont", "8,2");
		addPath(screen, "Martin", "4,1");
		assertTrue(shadowOf(screen).clickMenuItem(R.id.km_add_path));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ListView paths = screen.findViewById(R.id.liste_path);
		assertEquals("Martin", rowText(paths, 1, R.id.path_client));
		assertTrue(rowText(paths, 1, R.id.path_date).matches("\\d\\d/\\d\\d/\\d{4}"));

		// Envoyer, then Back out of the login: not sent.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.km_send));
		// Discards the login intent without starting it, then cycles the archive screen through
		// pause, stop and restart, as the system does when the user comes back.
		shadowOf(screen).getNextStartedActivity();
		ctl.pause().stop().restart().resume();
		list = Robolectric.buildActivity(MainActivity_KM.class).setup().get();
		ListView archives = list.findViewById(R.id.liste_archivage);
		// The distances 8,2 and 4,1 add up to 12.3, shown with a dot. No send icon is set while
		// the archive is unsent.
		assertEquals("2 trajets / 12.3 km", rowText(archives, 0, R.id.nb_path));
		assertNull(((ImageView) archives.getAdapter().getView(0, null, archives).findViewById(R.id.archivage_send)).getDrawable());

		assertTrue(shadowOf(screen).clickMenuItem(R.id.km_send));
		Intent back = sendThroughLogin(screen, 1);
		// The single file in the 1/1 folder must be a workbook with one row per trip: the client
		// in column 1 and the distance in column 2. The typed 4,1 reads back as the number 4.1.
		File[] stored = new File(stub.uploads(), "1/1").listFiles();
		assertEquals(1, stored.length);
		assertTrue(stored[0].getName().endsWith(".xls"));
		try (HSSFWorkbook wb = new HSSFWorkbook(new java.io.FileInputStream(stored[0]))) {
			Sheet s = wb.getSheetAt(0);
			assertEquals(2, s.getPhysicalNumberOfRows());
			assertEquals("Dupont", s.getRow(0).getCell(1).getStringCellValue());
			assertEquals(4.1, s.getRow(1).getCell(2).getNumericCellValue(), 0);
		}
		// The intent returned by the storage screen reopens the list, where the sent archive now
		// shows picto_ok.
		list = Robolectric.buildActivity(MainActivity_KM.class, back).setup().get();
		archives = list.findViewById(R.id.liste_archivage);
		ImageView tick = archives.getAdapter().getView(0, null, archives).findViewById(R.id.archivage_send);
		assertEquals(R.drawable.picto_ok, shadowOf(tick.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void storageChoiceStaysOnALostListOrAFailedUpload() {
		// A refused key gets no list; a file that can't be read is not uploaded.
		String[][] cases = { { "faux", "La connexion au serveur a été perdue" },
				{ "key-client-5f2a91", "Le fichier n'a pas été envoyé" } };
		for (String[] c : cases) {
			// Clears the recorded toasts, so the wait below sees only this case's toast and not
			// the one left by the previous case.
			ShadowToast.reset();
			// The choice screen is built straight from extras: a key, status 1 and a file path
			// that does not exist.
			Activity_choisir_storage_kn choice = Robolectric.buildActivity(Activity_choisir_storage_kn.class, new Intent()
					.putExtra("userkey", c[0]).putExtra("status", 1).putExtra("file_uri", Uri.fromFile(new File("absent.xls"))))
					.setup().get();
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// Either failure keeps the storage screen open and starts nothing.
			assertFalse(choice.isFinishing());
			assertNull(shadowOf(choice).getNextStartedActivity());
		}
	}

	@Test
	public void asksForLocationOnlyWhenLacking() {
		// Without the permission, the list's first start requests fine location. After the grant,
		// a new instance requests nothing.
		MainActivity_KM list = Robolectric.buildActivity(MainActivity_KM.class).setup().get();
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				shadowOf(list).getLastRequestedPermission().requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		list = Robolectric.buildActivity(MainActivity_KM.class).setup().get();
		assertNull(shadowOf(list).getLastRequestedPermission());
	}
}
