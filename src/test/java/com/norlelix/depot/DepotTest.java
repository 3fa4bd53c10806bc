/*
 * Robolectric tests that drive the deposit screens end to end: a list screen (Main_Depot), an
 * editor (Evenement), a login screen and a storage chooser, each started from the intent the
 * screen before it launched. The helpers chain these steps: deposer goes from the list's add
 * button through type, photo and comment to the login intent, and reopen taps a list row to get
 * the editor back. Deposits saved in one activity show up in a list started later, and the tests
 * rely on that within each test, including the order in which ids are handed out. Other tests call
 * Depot.getPdf, the chooser and the editor directly to check failure paths.
 */
package com.norlelix.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.sogec.R;
import com.activity.sogec.TestSupport;
import com.google.gson.Gson;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DepotTest {

	/**
	 * Per-test rule; its uploads() folder is where the tests look for files sent through the
	 * storage chooser.
	 */
	@Rule
	public TestSupport.Stub stub = new TestSupport.Stub();

	/**
	 * setup() runs the activity through its creation and resume steps, so its views are laid out
	 * and clickable when it is returned.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call gives the next one or
	 * null. The tests use null to prove that a tap or an error started nothing, and they use
	 * peekNextStartedActivity inside wait loops so the intent is left for this call.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Main_Depot → type → Evenement: photo, comment, valider; gives the login screen's intent. */
	static Intent deposer(int type, String comment) {
		// A fresh list screen is started for each deposit; its add button opens the type dialog
		// read on the next line.
		Main_Depot main = start(Main_Depot.class, null);
		main.findViewById(R.id.add_depot).performClick();
		// The item position picks the type: the tests expect 0 to give "Facture fournisseur", 1
		// "Relevé bancaire", 2 "Facture de vente" and 3 "Autre document".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		Evenement ev = start(Evenement.class, next(main));
		// The photo button starts a picking activity, and next(ev) on the following line takes its
		// intent.
		ev.findViewById(R.id.imageButton_evenement).performClick();
		// The result points at a PNG under src/main/res, resolved against the working directory;
		// an unreadable file leaves no picture, as the last test shows.
		shadowOf(ev).receiveResult(next(ev), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/ic_addphoto.png"))));
		((EditText) ev.findViewById(R.id.depot_comment)).setText(comment);
		// Validating must start the login screen, which is checked below; its intent carries
		// TYPE_DOC and strDepotId, and the tests read both.
		ev.findViewById(R.id.depot_valider).performClick();
		Intent login = next(ev);
		assertEquals(Activity_Login_password_dp.class.getName(), login.getComponent().getClassName());
		return login;
	}

	/**
	 * A new list screen is started on each call, so the list reflects everything saved up to that
	 * moment.
	 */
	static ListView liste() {
		return (ListView) start(Main_Depot.class, null).findViewById(R.id.list_depot);
	}

	static String texte(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row at that position of the list, tapped: the deposit reopened. */
	static Evenement reopen(int count, int position) {
		// The row count is checked first, so a wrong position fails here and not on the tap.
		ListView list = liste();
		assertEquals(count, list.getAdapter().getCount());
		list.getAdapter().getView(position, null, list).performClick();
		Intent reopen = next((Activity) list.getContext());
		// Every caller taps position 2 of 3, which is the oldest deposit, so the reopened intent
		// must carry Id "1".
		assertEquals("1", reopen.getStringExtra("Id"));
		return start(Evenement.class, reopen);
	}

	@Test
	public void depositsAreListedNewestFirstAndAReopenedOneKeepsItsIdAndPhoto() {
		// Three deposits of types 0, 3 and 1 are made; the third gets id "3", so ids run 1, 2, 3
		// in order of creation.
		assertEquals("Facture fournisseur", deposer(0, "janvier").getStringExtra("TYPE_DOC"));
		assertEquals("Autre document", deposer(3, "bail").getStringExtra("TYPE_DOC"));
		assertEquals("3", deposer(1, "mars").getStringExtra("strDepotId"));

		ListView list = liste();
		// Newest comes first: position 0 is the type-1 deposit ("Relevé bancaire") and position 2
		// is the first one ("Facture fournisseur").
		android.view.View newest = list.getAdapter().getView(0, null, list);
		android.view.View oldest = list.getAdapter().getView(2, null, list);
		assertEquals("Relevé bancaire", texte(newest, R.id.type_alerte));
		assertEquals("Facture fournisseur", texte(oldest, R.id.type_alerte));
		// The row shows the day the deposit was made, formatted dd/MM/yyyy.
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()),
				texte(oldest, R.id.date_alerte));
		// A deposit not yet sent shows the non-shared state icon; after an upload the same row
		// shows ic_alertrh_shared.
		assertEquals(R.drawable.ic_alertrh_non_shared,
				shadowOf(oldest.findViewById(R.id.image_alerte_states).getBackground()).getCreatedFromResId());

		Evenement ev = reopen(3, 2);
		// The editor takes the type as its title and refills the saved comment.
		assertEquals("Facture fournisseur", ev.getTitle().toString());
		assertEquals("janvier", ((EditText) ev.findViewById(R.id.depot_comment)).getText().toString());
		// saved again in place, under its id, twice: its photo stays
		((EditText) ev.findViewById(R.id.depot_comment)).setText("février");
		ev.findViewById(R.id.depot_valider).performClick();
		// Saving a reopened deposit keeps its id "1" instead of taking a new one.
		assertEquals("1", next(ev).getStringExtra("strDepotId"));
		ev = reopen(3, 2);
		// The picture survives a save. The next save is done without picking a photo again, and
		// the reopen after it checks that the picture still survives.
		assertNotNull(ev._bitmapPicfull);
		ev.findViewById(R.id.depot_valider).performClick();
		assertEquals("1", next(ev).getStringExtra("strDepotId"));
		assertNotNull(reopen(3, 2)._bitmapPicfull);
		// only a new deposit moves the id on
		assertEquals("4", deposer(2, "avril").getStringExtra("strDepotId"));
		list = liste();
		assertEquals(4, list.getAdapter().getCount());
		// Order is by creation, not by last save: avril (id 4) is at 0, mars (3) at 1, bail (2) at
		// 2, and the re-saved first deposit, now "février", stays at 3.
		assertEquals("février", ((Depot) list.getAdapter().getItem(3)).getComment());
		assertEquals("mars", ((Depot) list.getAdapter().getItem(1)).getComment());
	}

	/**
	 * Fills in the mail and the password "secret", ticks "remember" and validates; the screen is
	 * returned so callers can read its prefs and started intents.
	 */
	static Activity_Login_password_dp login(Intent i, String mail) {
		Activity_Login_password_dp login = start(Activity_Login_password_dp.class, i);
		((EditText) login.findViewById(R.id.email)).setText(mail);
		((EditText) login.findViewById(R.id.mdp)).setText("secret");
		((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
		login.findViewById(R.id.alerte_valider).performClick();
		return login;
	}

	@Test
	public void aBadMailShowsPopUpLogMail() {
		// A mail with no dot after the @ is expected to raise the PopUpLogMail dialog.
		Activity_Login_password_dp login = login(deposer(1, ""), "cabinet@example");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.PopUpLogMail), shadowOf(d).getMessage().toString());
		TestSupport.idleUntil(() -> true);
		// The rejected mail starts no next screen.
		assertNull(next(login));
	}

	@Test
	public void aDepositSentThroughLoginAndStorageChoiceIsStoredWithItsTypeAndShownShared() throws Exception {
		// Type 2, "Facture de vente", with a well-formed mail, so login goes on to the storage
		// chooser.
		Activity_Login_password_dp login = login(deposer(2, "ventes de mars"), "cabinet@example.com");
		// The login does not answer at once, so this waits for it; peek leaves the intent for
		// next() on the following line.
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity_choisir_storage_dp choix = start(Activity_choisir_storage_dp.class, next(login));
		ListView storages = choix.findViewById(R.id.list_storage_dp);
		// The adapter is set only once the storage list has arrived.
		TestSupport.idleUntil(() -> storages.getAdapter() != null);
		assertEquals("Fiscal", texte(storages.getAdapter().getView(1, null, storages), R.id.storage));
		// Tapping the second storage uploads the deposit's PDF, and the chooser then returns to
		// Main_Depot.
		shadowOf(storages).performItemClick(1);
		TestSupport.idleUntil(() -> shadowOf(choix).peekNextStartedActivity() != null);
		assertEquals(Main_Depot.class.getName(), next(choix).getComponent().getClassName());
		// "Se souvenir de moi" keeps the mail only
		SharedPreferences prefs = login.getSharedPreferences("dataAppFile", 0);
		assertEquals("cabinet@example.com", prefs.getString("email", ""));
		assertFalse(prefs.contains("password"));

		// Exactly one PDF is expected under uploads()/3/Facture de vente, and its first page must
		// hold the comment line.
		File[] pdf = new File(stub.uploads(), "3/Facture de vente").listFiles();
		assertEquals(1, pdf.length);
		assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(pdf[0].getPath()), 1).contains("Commentaire : ventes de mars"));
		ListView list = liste();
		android.view.View row = list.getAdapter().getView(0, null, list);
		// Once sent, the row shows the shared icon, and tapping it below starts nothing, so a sent
		// deposit is not reopened.
		assertEquals(R.drawable.ic_alertrh_shared,
				shadowOf(row.findViewById(R.id.image_alerte_states).getBackground()).getCreatedFromResId());
		row.performClick();
		assertNull(next((Activity) list.getContext()));
	}

	@Test
	public void pdfsOfTwoDepositsOfOneTypeDifferAndAFailedPdfIsNull() {
		// Both deposits have the same type but ids 1 and 2, and their PDF paths must differ. A
		// null picture still yields a PDF, while a picture file that does not exist makes both
		// getPdf overloads return null.
		Depot a = new Depot("Facture de vente"), b = new Depot("Facture de vente");
		a.setId(1);
		b.setId(2);
		String pdf = a.getPdf(null, "client@example.com").getPath();
		assertTrue(pdf, pdf.endsWith(".pdf"));
		assertNotEquals(pdf, b.getPdf(null, "client@example.com").getPath());
		Uri absent = Uri.fromFile(new File("absent.png"));
		assertNull(a.getPdf(absent));
		assertNull(a.getPdf(absent, "client@example.com"));
	}

	static Activity_choisir_storage_dp choix(String userkey, String path) {
		// Builds the chooser's intent directly with path, TYPE_DOC and userkey, skipping the
		// deposit and login steps.
		return start(Activity_choisir_storage_dp.class, new Intent().putExtra("path", path)
				.putExtra("TYPE_DOC", "Autre document").putExtra("userkey", userkey));
	}

	@Test
	public void aStorageListOrAnUploadThatFailsIsToldAndTheScreenStays() {
		// An unknown key makes the storage list fail: a lostConnection toast appears and the
		// chooser stays open.
		Activity_choisir_storage_dp choix = choix("inconnue", "absent.pdf");
		TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(choix.getString(R.string.lostConnection), ShadowToast.getTextOfLatestToast());
		assertFalse(choix.isFinishing());
		// one storage: the upload of a file that is gone starts at once
		Activity_choisir_storage_dp seul = choix("key-client-5f2a91", "absent.pdf");
		// The upload shows _dialog, so waiting until it exists and is hidden means the upload has
		// ended.
		TestSupport.idleUntil(() -> seul._dialog != null && !seul._dialog.isShowing());
		// The missing file gives FileNotUploaded, starts nothing and leaves the chooser open.
		assertEquals(seul.getString(R.string.FileNotUploaded), ShadowToast.getTextOfLatestToast());
		assertNull(next(seul));
		assertFalse(seul.isFinishing());
	}

	@Test
	public void aPictureThatCannotBeReadIsNotTakenAndTheDatePickerOutlivesARotation() {
		// The editor is opened straight from a Gson-serialized Depot in the "Depot" extra.
		ActivityController<Evenement> c = Robolectric.buildActivity(Evenement.class,
				new Intent().putExtra("Depot", new Gson().toJson(new Depot("Autre document")))).setup();
		Evenement ev = c.get();
		ev.findViewById(R.id.imageButton_evenement).performClick();
		// The picked URI names a file that does not exist, so no bitmap is kept.
		shadowOf(ev).receiveResult(next(ev), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("absent.png"))));
		assertNull(ev._bitmapPicfull);
		// The picker is bound to ev.depot and shown under the tag "date" so it can be found again
		// after recreation.
		new Evenement.DatePickerFragment(ev.depot, new TextView(ev)).show(ev.getFragmentManager(), "date");
		// recreate() rebuilds the activity as a rotation would, and the fragment manager restores
		// the picker under the same tag.
		ev = c.recreate().get();
		((Evenement.DatePickerFragment) ev.getFragmentManager().findFragmentByTag("date")).onDateSet(null, 2024, 0, 15);
		// onDateSet takes a zero-based month, so (2024, 0, 15) reads as 15/01/2024. The assertion
		// reads the recreated activity's depot, so the restored picker must write there rather
		// than to the object it was built with.
		assertEquals("15/01/2024", new java.text.SimpleDateFormat("dd/MM/yyyy").format(ev.depot.getDate()));
	}
}
