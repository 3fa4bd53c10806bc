package com.activity.ace;

import static com.activity.sogec.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.activity.sogec.R;
import com.activity.sogec.TestSupport;
import com.google.gson.Gson;
import com.norlelix.tools.Activity_Login_SSO;
import com.norlelix.ws.v1.Actuality;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The firm's screens, the private space and the SSO login, on the stand-in's data (stubs/data.json). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirmScreensTest.PostingWebView.class)
public class FirmScreensTest {

	/** Records what a WebView posts (Robolectric's WebView posts nowhere). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		static String posted;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			posted = url + " " + new String(data);
		}
	}

	static final String PORTAL = "https://gestion-portal.example/";
	Application app = RuntimeEnvironment.getApplication();
	@Rule
	public TestSupport.Stub stub = new TestSupport.Stub();

	static <T extends LoginActivity> T login(T a, String mail, String password, int button) {
		((EditText) a.findViewById(R.id.email)).setText(mail);
		((EditText) a.findViewById(R.id.mdp)).setText(password);
		((CheckBox) a.findViewById(R.id.remember)).setChecked(true);
		ShadowAlertDialog.reset();
		a.findViewById(button).performClick();
		return a;
	}

	/** Logs in on the private space; its choice then opens the Activity, then the Contacts screen. */
	static Intent[] privateSpace(String mail, int button) {
		LoginActivity a = login(Robolectric.buildActivity(LoginActivity.class).setup().get(), mail, "secret", button);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		choice.clickOnItem(0);
		Intent activity = shadowOf(a).getNextStartedActivity();
		choice.clickOnItem(1);
		return new Intent[] { activity, shadowOf(a).getNextStartedActivity() };
	}

	/** The SSO login with these extras; gives the screen it starts. */
	static Intent sso(Intent extras, String mail) {
		Activity_Login_SSO a = Robolectric.buildActivity(Activity_Login_SSO.class, extras).setup().get();
		login(a, mail, "secret", R.id.connectionCustomer);
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	static String texts(ListView list, int id) {
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s += ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText() + "|";
		return s;
	}

	static Intent chosen(Activity a) {
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void presentationSharesToTheFirmsMail() {
		// Its texts: LauncherTest.
		PresentationActivity p = Robolectric.buildActivity(PresentationActivity.class).setup().get();
		idleUntil(() -> !p.dialog.isShowing());
		p.recom.performClick();
		Intent mail = chosen(p);
		assertEquals("contact@cabinet.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Dear Cabinet Exemple", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
	}

	@Test
	public void recommendationMailsAndRatesFromMarketToWebToToast() {
		RecommendationActivity r = Robolectric.buildActivity(RecommendationActivity.class).setup().get();
		idleUntil(() -> !r.dialog.isShowing());
		r.recomNous.performClick();
		Intent mail = chosen(r);
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Cabinet Exemple - Recommandation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Tél : 01 02 03 04 05"));
		r.suggest.performClick();
		assertEquals("contact@cabinet.example", chosen(r).getData().getSchemeSpecificPart());
		r.rate.performClick();
		assertEquals("market://details?id=com.example.cabinet", shadowOf(r).getNextStartedActivity().getDataString());
		// No market app: the web link; nothing at all: the toast.
		shadowOf(app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.cabinet"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		r.rate.performClick();
		assertEquals(web.getDataString(), shadowOf(r).getNextStartedActivity().getDataString());
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(web, "browser");
		r.rate.performClick();
		assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ssoLoginOpensTheWebViewThatPostsThePortalLoginOrLetsChooseIt() {
		WebView view = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("WEB_VIEW", PORTAL))
				.setup().get().findViewById(R.id.webview);
		assertEquals(PORTAL, shadowOf(view).getLastLoadedUrl());

		Intent web = sso(new Intent().putExtra("WEB_VIEW", PORTAL).putExtra("MEG", "MEG"), "client@example.com");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(PORTAL, web.getStringExtra("WEB_VIEW"));
		assertFalse(web.getStringExtra("userkey").isEmpty());
		PostingWebView.posted = null;
		Robolectric.buildActivity(WebViewActivity.class, web).setup();
		assertEquals(PORTAL + " id=client1&pw=pw%261&codeEc1=3705", PostingWebView.posted);

		Robolectric.buildActivity(WebViewActivity.class, sso(new Intent().putExtra("WEB_VIEW", PORTAL),
				"cabinet@example.com")).setup();
		ShadowAlertDialog storages = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, storages.getAdapter().getCount());
		assertEquals("Fiscal", storages.getAdapter().getItem(1));
		storages.clickOnItem(1);
		assertEquals(PORTAL + " id=cab-fiscal&pw=pw%C3%A9%3Df&codeEc1=3705", PostingWebView.posted);
	}

	@Test
	public void customerSeesActivityDownloadsAFileAndOpensContacts() throws Exception {
		Intent[] screens = privateSpace("client@example.com", R.id.connectionCustomer);
		assertEquals("client@example.com", app.getSharedPreferences("dataAppFile", 0).getString("email", ""));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) again.findViewById(R.id.mdp)).getText().toString());
		assertFalse(app.getSharedPreferences("dataAppFile", 0).contains("password"));
		assertEquals("CUSTOMER", screens[0].getStringExtra("type"));
		assertEquals("12", screens[0].getStringExtra("providerID"));
		ActivityActivity feed = Robolectric.buildActivity(ActivityActivity.class, screens[0]).setup().get();
		idleUntil(() -> feed._activity != null);
		ListView list = feed.findViewById(R.id.activityList);
		assertEquals("Fichier déposé|Dossier créé|", texts(list, R.id.listActivityType));
		list.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bilan.txt");
		idleUntil(saved::exists);
		assertArrayEquals(Files.readAllBytes(new File("stubs/files/bilan.txt").toPath()), Files.readAllBytes(saved.toPath()));

		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, screens[1]).setup().get();
		idleUntil(() -> contacts._contactNameList != null);
		list = contacts.findViewById(R.id.contactList);
		assertEquals("Marie Durand|Paul Martin|", texts(list, android.R.id.text1));
		// Marie: her picture, a phone row that dials and a row that doesn't.
		list.performItemClick(null, 0, 0);
		Activity marie = Robolectric.buildActivity(ContactActivityChild.class, shadowOf(contacts).getNextStartedActivity())
				.setup().get();
		assertNotNull(((BitmapDrawable) ((ImageView) marie.findViewById(R.id.contactImageChild)).getDrawable()).getBitmap());
		TableLayout rows = marie.findViewById(R.id.LinLayContactChild);
		assertFalse(((TableRow) rows.getChildAt(1)).getChildAt(1).hasOnClickListeners());
		((TableRow) rows.getChildAt(0)).getChildAt(1).performClick();
		Intent call = shadowOf(marie).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://0102030405", call.getDataString());
		// Paul: no extra field.
		list.performItemClick(null, 1, 1);
		Activity paul = Robolectric.buildActivity(ContactActivityChild.class, shadowOf(contacts).getNextStartedActivity())
				.setup().get();
		assertEquals("Aucune information", ((TextView) paul.findViewById(R.id.contactMessageChild)).getText().toString());
	}

	@Test
	public void providerSeesItsActivityAndContacts() {
		Intent[] screens = privateSpace("cabinet@example.com", R.id.connectionProvider);
		assertEquals("PROVIDER", screens[1].getStringExtra("type"));
		ActivityActivity feed = Robolectric.buildActivity(ActivityActivity.class, screens[0]).setup().get();
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, screens[1]).setup().get();
		idleUntil(() -> feed._activity != null && contacts._contactNameList != null);
		assertEquals("Fichier téléchargé|Client créé|", texts(feed.findViewById(R.id.activityList), R.id.listActivityType));
		assertEquals("Jean Client|", texts(contacts.findViewById(R.id.contactList), android.R.id.text1));
	}

	@Test
	public void badMailEmptyPasswordRefusedLoginAndLostConnectionAreReported() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[][] cases = { { "client@example", "secret", "Adresse mail invalide" },
				{ "client@example.com", "", "Identifiant ou mot de passe incorrect" },
				{ "client@example.com", "faux", "Identifiant ou mot de passe incorrect" } };
		for (String[] c : cases) {
			login(a, c[0], c[1], R.id.connectionCustomer);
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		for (Class<? extends Activity> list : Arrays.asList(ActivityActivity.class, ContactActivity.class)) {
			ShadowToast.reset();
			Robolectric.buildActivity(list, new Intent().putExtra("connectData", "{\"userKey\":\"faux\"}")
					.putExtra("type", "CUSTOMER").putExtra("providerID", "12")).setup();
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("La connexion au serveur a été perdue", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void newsRowsShortenLongTitlesAndShowPlainText() {
		Actuality[] news = new Gson().fromJson("[{title:'Bilan 2026',message:'<p>Le <b>bilan</b> est prêt</p>',"
				+ "date:'01/12/2026'},{title:'Une actualité au titre bien trop long',message:'',date:''}]", Actuality[].class);
		ActualityAdapter adapter = new ActualityAdapter(app, Arrays.asList(news));
		View row = adapter.getView(0, null, null);
		assertEquals("Bilan 2026", ((TextView) row.findViewById(R.id.listNewsTitle)).getText().toString());
		assertEquals("Le bilan est prêt", ((TextView) row.findViewById(R.id.listNewsContent)).getText().toString());
		assertEquals("01/12/2026", ((TextView) row.findViewById(R.id.listNewsDate)).getText().toString());
		row = adapter.getView(1, null, null);
		assertEquals("Une actualité au titre bi...", ((TextView) row.findViewById(R.id.listNewsTitle)).getText().toString());
	}
}
