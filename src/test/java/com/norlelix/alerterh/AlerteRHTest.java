package com.norlelix.alerterh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.sogec.R;
import com.activity.sogec.TestSupport;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norlelix.stub.WebServiceStub;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlerteRHTest {

	WebServiceStub stub;

	@Before
	public void start() {
		stub = WebServiceStub.start();
		WebService.url = stub.url();
	}

	@After
	public void stop() {
		stub.stop();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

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
		return ((ViewGroup) ev.findViewById(R.id.alerte_addDynamic)).getChildAt(row).findViewById(R.id.alerte_option_edit);
	}

	/** Main_Alerte_RH → add → List_evenement → the type at position → Evenement with the name. */
	static Evenement newAlert(int position, String nom) {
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

	static View row(Activity main, int position) {
		ListView lv = main.findViewById(R.id.list_alerte);
		assertEquals(2, lv.getAdapter().getCount());
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void twoAlertsListedNewestFirstAndAnUnsharedOneReopensAndSaves() {
		Evenement ev = newAlert(0, "Martin");
		assertEquals("Date d'embauche : ", text(ev, R.id.date_de_alerte_changer));
		option(ev, 0).setText("CDI");
		ev.findViewById(R.id.alertRh_valider).performClick();
		Intent login = next(ev);
		assertEquals(Activity_Login_password.class.getName(), login.getComponent().getClassName());
		assertEquals("1", login.getStringExtra("strAlertRhId"));
		assertEquals("Embauche", login.getStringExtra("type_Alerte_RH"));

		ev = newAlert(1, "Durand");
		assertEquals("Début de l'arrêt : ", text(ev, R.id.date_de_alerte_changer));
		option(ev, 0).setText("Maladie");
		shadowOf(ev).clickMenuItem(R.id.done);
		assertEquals("2", next(ev).getStringExtra("strAlertRhId"));

		Main_Alerte_RH main = open(Main_Alerte_RH.class, null);
		assertEquals("Arrêt de travail", text(row(main, 0), R.id.type_alerte));
		assertEquals("Léa  Durand", text(row(main, 0), R.id.personne_alerte));
		assertEquals("Embauche", text(row(main, 1), R.id.type_alerte));

		// the older alert reopens with its data, and a change is saved in place
		row(main, 1).performClick();
		ev = open(Evenement.class, next(main));
		assertEquals("Martin", text(ev, R.id.evenement_nom));
		type(ev, R.id.evenement_nom, "Martel");
		ev.findViewById(R.id.alertRh_valider).performClick();
		assertEquals("1", next(ev).getStringExtra("strAlertRhId"));
		// the other reopens with its kind of leave
		main = open(Main_Alerte_RH.class, null);
		assertEquals("Léa  Martel", text(row(main, 1), R.id.personne_alerte));
		row(main, 0).performClick();
		ev = open(Evenement.class, next(main));
		assertEquals("Durand", text(ev, R.id.evenement_nom));
		assertEquals("Maladie", option(ev, 0).getText().toString());
	}

	/** Valider → the login screen, where the mail and password are sent. */
	static Activity_Login_password login(Evenement ev, String mail, String pwd) {
		ev.findViewById(R.id.alertRh_valider).performClick();
		Activity_Login_password login = open(Activity_Login_password.class, next(ev));
		type(login, R.id.email, mail);
		type(login, R.id.mdp, pwd);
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

	@Test
	public void sentWithPhotoToTheOneStorageOfACustomer() throws Exception {
		Evenement ev = newAlert(0, "Martin");
		option(ev, 0).setText("CDI");
		ev.findViewById(R.id.imageButton_evenement).performClick();
		shadowOf(ev).receiveResult(next(ev), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("stubs/files/marie.png"))));
		Activity_Login_password login = login(ev, "client@example.com", "secret");
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		File pdf = uploaded(open(Activity_choisir_storage.class, next(login)), "1/Embauche");
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
		assertTrue(text, text.contains("Salarié : Léa Martin") && text.contains("Société : ACME") && text.contains("Type de contrat : CDI"));
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("/Subtype/Image"));
	}

	@Test
	public void aProviderPicksOneOfItsStorages() throws Exception {
		Activity_Login_password login = login(newAlert(1, "Durand"), "cabinet@example.com", "secret");
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity_choisir_storage choice = open(Activity_choisir_storage.class, next(login));
		ListView lv = choice.findViewById(R.id.list_storage);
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
		assertEquals(login.getString(R.string.PopUpLog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(next(login));
		assertEquals(0, stub.uploads().list().length);
	}
}
