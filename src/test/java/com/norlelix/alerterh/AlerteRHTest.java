/*
 * Exercises the HR alerts. Alerts of each type are created through the type list and saved with
 * increasing ids, then reopened and edited in place. One is sent through the password login and
 * the storage choice to the Stub rule's uploads, where the PDF is read back. Helpers open each
 * screen from the intent the previous one started, so the tests follow the app's own chain of
 * screens. The failure tests swap WebService.url and wait for the toast or dialog that reports the
 * failure.
 */
package com.norlelix.alerterh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.sogec.R;
import com.activity.sogec.TestSupport;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlerteRHTest {

	@Rule
	public TestSupport.Stub stub = new TestSupport.Stub();

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call on the same screen
	 * gives the next started activity or null.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Accepts a whole screen or a row view built from an adapter. Any other object throws a
	 * ClassCastException.
	 */
	static TextView find(Object o, int id) {
		return o instanceof Activity ? ((Activity) o).findViewById(id) : ((View) o).findViewById(id);
	}

	static void type(Object o, int id, String text) {
		find(o, id).setText(text);
	}

	static String text(Object o, int id) {
		return find(o, id).getText().toString();
	}

	/** The option field of the given row of the form. */
	static TextView option(Activity ev, int row) {
		// Form rows are the children of alerte_addDynamic. The form opened from position 0 has
		// none, and the one from position 1 has one at row 0.
		return ((ViewGroup) ev.findViewById(R.id.alerte_addDynamic)).getChildAt(row).findViewById(R.id.alerte_option_edit);
	}

	/** Main_Alerte_RH → add → List_evenement → the type at position → Evenement with the name. */
	static Evenement newAlert(int position, String nom) {
		// A null intent opens the list screen with no extras.
		Main_Alerte_RH main = open(Main_Alerte_RH.class, null);
		main.findViewById(R.id.add_alerte).performClick();
		List_evenement list = open(List_evenement.class, next(main));
		shadowOf((ListView) list.findViewById(R.id.list_type)).performItemClick(position);
		Evenement ev = open(Evenement.class, next(list));
		type(ev, R.id.evenement_nom, nom);
		type(ev, R.id.alerte_prenom, "Léa");
		type(ev, R.id.alerte_company, "ACME");
		return ev;
	}

	/**
	 * Checks the adapter's item count first, then renders the row at position with no recycled
	 * view.
	 */
	static View row(Activity main, int count, int position) {
		ListView lv = main.findViewById(R.id.list_alerte);
		assertEquals(count, lv.getAdapter().getCount());
		return lv.getAdapter().getView(position, null, lv);
	}

	static String save(Evenement ev) {
		// Valider saves the alert and hands the id it received to the next screen as strAlertRhId,
		// which is the value save returns.
		ev.findViewById(R.id.alertRh_valider).performClick();
		return next(ev).getStringExtra("strAlertRhId");
	}

	@Test
	public void alertsKeepTheirIdsAndOptionsWhenReopenedAndSaved() throws Exception {
		Evenement ev = newAlert(0, "Martin");
		assertEquals("Date d'embauche : ", text(ev, R.id.date_de_alerte_changer));
		assertEquals(0, ((ViewGroup) ev.findViewById(R.id.alerte_addDynamic)).getChildCount());
		ev.findViewById(R.id.alertRh_valider).performClick();
		Intent login = next(ev);
		assertEquals(Activity_Login_password.class.getName(), login.getComponent().getClassName());
		// The first alert saved gets id 1, and the login screen also receives its type label.
		assertEquals("1", login.getStringExtra("strAlertRhId"));
		assertEquals("Embauche", login.getStringExtra("type_Alerte_RH"));

		ev = newAlert(1, "Durand");
		assertEquals("Début de l'arrêt : ", text(ev, R.id.date_de_alerte_changer));
		option(ev, 0).setText("Maladie");
		// The done menu item saves just as Valider does, and this second new alert takes id 2.
		shadowOf(ev).clickMenuItem(R.id.done);
		assertEquals("2", next(ev).getStringExtra("strAlertRhId"));
		assertEquals("3", save(newAlert(2, "Petit")));

		Main_Alerte_RH main = open(Main_Alerte_RH.class, null);
		// The list shows the highest id first: row 0 is the third alert and row 2 is the first.
		assertEquals("Fin de contrat", text(row(main, 3, 0), R.id.type_alerte));
		assertEquals("Léa  Durand", text(row(main, 3, 1), R.id.personne_alerte));
		assertEquals("Embauche", text(row(main, 3, 2), R.id.type_alerte));

		// the first reopens with its data and is saved in place; only a new one moves the id on
		row(main, 3, 2).performClick();
		ev = open(Evenement.class, next(main));
		assertEquals("Martin", text(ev, R.id.evenement_nom));
		type(ev, R.id.evenement_nom, "Martel");
		type(ev, R.id.alerte_company, "Beta");
		// Saving a reopened alert keeps its id, and only the next new alert moves on to 4. The new
		// company name is written to the nom_societe shared preferences file.
		assertEquals("1", save(ev));
		File companies = new File(ev.getDataDir(), "shared_prefs/nom_societe.xml");
		assertTrue(new String(Files.readAllBytes(companies.toPath()), "UTF-8").contains("Beta"));
		assertEquals("4", save(newAlert(3, "Roux")));
		main = open(Main_Alerte_RH.class, null);
		// The edited first alert is still the last row, so the order follows the id rather than
		// the time of the last save.
		assertEquals("Léa  Martel", text(row(main, 4, 3), R.id.personne_alerte));
		assertEquals("Léa  Durand", text(row(main, 4, 2), R.id.personne_alerte));
		assertEquals("Léa  Petit", text(row(main, 4, 1), R.id.personne_alerte));
		// the sick leave reopens with its kind of leave
		row(main, 4, 2).performClick();
		ev = open(Evenement.class, next(main));
		assertEquals("Maladie", option(ev, 0).getText().toString());
	}

	/** Valider → the login screen, where the mail and password are sent. */
	static Activity_Login_password login(Evenement ev, String mail, String pwd) {
		ev.findViewById(R.id.alertRh_valider).performClick();
		Activity_Login_password login = open(Activity_Login_password.class, next(ev));
		type(login, R.id.email, mail);
		type(login, R.id.mdp, pwd);
		((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
		login.findViewById(R.id.alerte_valider).performClick();
		return login;
	}

	/** The storage screen uploads; back on the list, the alert shows shared and no longer opens. */
	File uploaded(Activity_choisir_storage choice, String folder) throws Exception {
		TestSupport.idleUntil(() -> shadowOf(choice).peekNextStartedActivity() != null);
		Main_Alerte_RH main = open(Main_Alerte_RH.class, next(choice));
		ListView lv = main.findViewById(R.id.list_alerte);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(R.drawable.ic_alertrh_shared, shadowOf(row.findViewById(R.id.image_alerte_states).getBackground()).getCreatedFromResId());
		row.performClick();
		assertNull(next(main));
		File[] files = new File(stub.uploads(), folder).listFiles();
		assertEquals(1, files.length);
		return files[0];
	}

	static void pick(Evenement ev, String file) {
		ev.findViewById(R.id.imageButton_evenement).performClick();
		// Answers the intent the image button started with an OK result whose data is a file URI
		// relative to the working directory.
		shadowOf(ev).receiveResult(next(ev), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
	}

	@Test
	public void pastAnOldAlertTheOtherReopensWithItsPhotoAndIsSentUnderTheLoginMail() throws Exception {
		save(newAlert(0, "Ancien"));
		Alerte_Manager_File m = new Alerte_Manager_File(RuntimeEnvironment.getApplication());
		Alerte old = m.get_alerte(1);
		// 40 days in milliseconds is 40 × 24 × 3600 × 1000 = 3,456,000,000, which is above the int
		// maximum of 2,147,483,647; hence the long literal.
		old.setDate(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
		m.update_alerte(old);

		Evenement ev = newAlert(1, "Durand");
		option(ev, 0).setText("Maladie");
		// a picture that can't be opened is not taken
		pick(ev, "stubs/files/none.png");
		assertNull(ev._bitmapPicfull);
		pick(ev, "stubs/files/marie.png");
		save(ev);
		// reopened and saved, it opens again with its values and its photo
		for (int i = 0; i < 2; i++) {
			Main_Alerte_RH main = open(Main_Alerte_RH.class, null);
			// Only one row shows, so the alert dated 40 days back is left out of the list.
			row(main, 1, 0).performClick();
			ev = open(Evenement.class, next(main));
			assertEquals("Durand", text(ev, R.id.evenement_nom));
			assertNotNull(ev._bitmapPicfull);
			if (i == 0) {
				save(ev);
			}
		}
		Activity_Login_password login = login(ev, "client@example.com", "secret");
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		SharedPreferences prefs = login.getSharedPreferences("dataAppFile", 0);
		assertEquals("client@example.com", prefs.getString("email", ""));
		// With remember checked, the mail is kept in dataAppFile but the password is not.
		assertFalse(prefs.contains("password"));
		File pdf = uploaded(open(Activity_choisir_storage.class, next(login)), "1/Arrêt de travail");
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
		assertTrue(text, text.contains("Emis par : client@example.com") && text.contains("Salarié : Léa Durand")
				&& text.contains("Société : ACME") && text.contains("Type d'arrêt : Maladie"));
		// Decoding as ISO-8859-1 maps each byte to one character, so the raw PDF can be searched
		// for an image object.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("/Subtype/Image"));
		// The photo of alert 2 is kept as a file at the path its record holds.
		assertTrue(new File(m.get_alerte(2).getPathImage()).isFile());
	}

	@Test
	public void aProviderPicksOneOfItsStorages() throws Exception {
		Activity_Login_password login = login(newAlert(1, "Durand"), "cabinet@example.com", "secret");
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity_choisir_storage choice = open(Activity_choisir_storage.class, next(login));
		ListView lv = choice.findViewById(R.id.list_storage);
		// The storage list is filled after a background request, so the wait is on the adapter
		// being set.
		TestSupport.idleUntil(() -> lv.getAdapter() != null);
		assertEquals("Social", text(lv.getAdapter().getView(0, null, lv), R.id.storage));
		assertEquals("Fiscal", text(lv.getAdapter().getView(1, null, lv), R.id.storage));
		shadowOf(lv).performItemClick(1);
		uploaded(choice, "3/Arrêt de travail");
	}

	@Test
	public void aRefusedLoginSaysSoAndUploadsNothing() {
		Activity_Login_password login = login(newAlert(0, "Martin"), "client@example.com", "faux");
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// A refused password shows a dialog with the PopUpLog message, starts no screen and leaves
		// the uploads directory empty.
		assertEquals(login.getString(R.string.PopUpLog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(next(login));
		assertEquals(0, stub.uploads().list().length);
	}

	@Test
	public void aLostServerIsReportedAndAFailedUploadIsNotShownAsSent() {
		Evenement ev = newAlert(1, "Durand");
		ev.findViewById(R.id.alertRh_valider).performClick();
		Intent toLogin = next(ev);
		// Even without strAlertRhId, the login still goes on to the storage choice.
		toLogin.removeExtra("strAlertRhId");
		Activity_Login_password login = open(Activity_Login_password.class, toLogin);
		type(login, R.id.email, "cabinet@example.com");
		type(login, R.id.mdp, "secret");
		login.findViewById(R.id.alerte_valider).performClick();
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent toChoice = next(login);
		// Keeps the rule's URL so it can be restored. The field is static, and the Stub rule sets
		// it again before the next test.
		String url = WebService.url;
		// With no server at this address, the storage list request fails and the screen shows the
		// lostConnection toast.
		WebService.url = "http://127.0.0.1:1/";
		open(Activity_choisir_storage.class, toChoice);
		TestSupport.idleUntil(() -> login.getString(R.string.lostConnection).equals(ShadowToast.getTextOfLatestToast()));

		WebService.url = url;
		// The same intent with the restored URL loads the list. The URL is broken again only
		// before the item click, so that only the upload fails.
		Activity_choisir_storage choice = open(Activity_choisir_storage.class, toChoice);
		ListView lv = choice.findViewById(R.id.list_storage);
		TestSupport.idleUntil(() -> lv.getAdapter() != null);
		WebService.url = "http://127.0.0.1:1/";
		shadowOf(lv).performItemClick(0);
		TestSupport.idleUntil(() -> login.getString(R.string.FileNotUploaded).equals(ShadowToast.getTextOfLatestToast()));
		// A failed upload keeps the storage screen open and starts nothing, so the alert is not
		// marked as sent.
		assertNull(next(choice));
		assertFalse(choice.isFinishing());
	}

	@Test
	public void theDatePickerOutlivesARotation() {
		Main_Alerte_RH main = open(Main_Alerte_RH.class, null);
		main.findViewById(R.id.add_alerte).performClick();
		List_evenement list = open(List_evenement.class, next(main));
		shadowOf((ListView) list.findViewById(R.id.list_type)).performItemClick(0);
		ActivityController<Evenement> c = Robolectric.buildActivity(Evenement.class, next(list)).setup();
		c.get().findViewById(R.id.evenement_date_change).performClick();
		// Recreating the activity must bring the open date picker back, so the latest dialog is
		// read only after recreate.
		c.recreate();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month index 0 is January, which the field writes as 01 after the day.
		picker.updateDate(2026, 0, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the picked date reach the field before it is read. c.get()
		// returns the recreated instance.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("05/01/2026", text(c.get(), R.id.alerte_date));
	}
}
