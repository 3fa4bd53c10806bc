/*
 * Drives the tool menus by clicking their buttons and checks the intent each click starts. It
 * covers menu-to-screen routes, store pages for three apps, the dashboard web view and the SSO
 * portal, and the HTML the charts screen loads. Each click runs on a fresh activity built by
 * click, so no state carries from one case to the next.
 */
package com.activity.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.activity.sogec.R;
import com.alribex.calculTools.*;
import com.norlelix.alerterh.Main_Alerte_RH;
import com.norlelix.chart.ChartsMainActivity;
import com.norlelix.tools.Activity_Login_SSO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuOutilsTest {

	/**
	 * Builds and starts a new instance of the menu, clicks the button and returns the intent the
	 * click started. performClick is true only when the view has a click listener, and the menu
	 * must be finishing afterwards. A click that starts nothing yields null, and the caller then
	 * fails on getComponent.
	 */
	private static Intent click(Class<? extends Activity> menu, int button) {
		Activity a = Robolectric.buildActivity(menu).setup().get();
		assertTrue(a.findViewById(button).performClick());
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void eachMenuButtonStartsItsScreen() {
		// Each row holds a menu class, a button id and the activity class that the click must
		// open. Rows are compared by class name, because the started intent carries only the
		// component name.
		Object[][] cases = {
				{ MenuOutilsActivity.class, R.id.outilsGestion, MenuOutilsGestionActivity.class },
				{ MenuOutilsActivity.class, R.id.outilsRH, MenuOutilsRHActivity.class },
				{ MenuOutilsActivity.class, R.id.outilsCalcul, MenuOutilsCalculActivity.class },
				{ MenuOutilsCalculActivity.class, R.id.menuCalculMarge, CalculCoefMargeActivity.class },
				{ MenuOutilsCalculActivity.class, R.id.menuCalculSalaire, CalculSalaireActivity.class },
				{ MenuOutilsCalculActivity.class, R.id.menuCalculTTC, CalculTTCActivity.class },
				{ MenuOutilsCalculActivity.class, R.id.menuTvaIntracom, TVAIntracomActivity.class },
				{ MenuOutilsRHActivity.class, R.id.rh, Main_Alerte_RH.class } };
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Intent i = click((Class<? extends Activity>) c[0], (Integer) c[1]);
			assertEquals(((Class<?>) c[2]).getName(), i.getComponent().getClassName());
		}
		// The home action in the calculator menu's action bar must lead back to the top tools
		// menu.
		Activity calc = Robolectric.buildActivity(MenuOutilsCalculActivity.class).setup().get();
		assertTrue(shadowOf(calc).clickMenuItem(android.R.id.home));
		assertEquals(MenuOutilsActivity.class.getName(),
				shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void managementButtonsOpenStorePagesAndPortals() {
		// apps and packages are read together by index, so both arrays must keep the same length
		// and order.
		int[] apps = { R.id.ndf_meg, R.id.lienSilae, R.id.indicateurFlash };
		String[] packages = { "rca.megscan", "fr.silae.portailsilae", "rca.ifmobile" };
		for (int k = 0; k < apps.length; k++) {
			Intent store = click(MenuOutilsGestionActivity.class, apps[k]);
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=" + packages[k], store.getDataString());
		}
		// The dashboard and portal buttons pass their address in the WEB_VIEW extra. The portal
		// intent also carries the MEG extra.
		Intent web = click(MenuOutilsGestionActivity.class, R.id.tableauBord);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://dashboard-portal.example/", web.getStringExtra("WEB_VIEW"));
		Intent sso = click(MenuOutilsGestionActivity.class, R.id.redirection);
		assertEquals(Activity_Login_SSO.class.getName(), sso.getComponent().getClassName());
		assertEquals("https://gestion-portal.example/", sso.getStringExtra("WEB_VIEW"));
		assertEquals("MEG", sso.getStringExtra("MEG"));
	}

	@Test
	public void chartsPageHoldsThreeCharts() {
		Activity a = Robolectric.buildActivity(ChartsMainActivity.class).setup().get();
		// Reads the HTML that the screen gave its WebView through loadDataWithBaseURL, as
		// Robolectric recorded it.
		String page = shadowOf((WebView) a.findViewById(R.id.chart_view)).getLastLoadDataWithBaseURL().data;
		for (String chart : new String[] { "chart1", "chart2", "chart3" }) {
			assertTrue(page.contains("<div id=\"" + chart + "\""));
			assertTrue(page.contains("google.charts.Bar(document.getElementById('" + chart + "'))"));
		}
	}
}
