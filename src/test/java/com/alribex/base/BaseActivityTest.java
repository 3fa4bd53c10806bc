/*
 * Clicks each options-menu item of MenuOutilsActivity and checks that it starts the matching
 * screen and finishes the menu.
 */
package com.alribex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.activity.ace.LoginActivity;
import com.activity.ace.MenuOutilsActivity;
import com.activity.ace.MenuOutilsCalculActivity;
import com.activity.ace.MenuOutilsGestionActivity;
import com.activity.ace.PresentationActivity;
import com.activity.ace.RecommendationActivity;
import com.activity.sogec.R;
import com.alribex.km.MainActivity_KM;
import com.norlelix.alerterh.Main_Alerte_RH;
import com.norlelix.depot.Main_Depot;
import com.norlelix.ndf.NFMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void eachMenuItemStartsItsScreenAndClosesThisOne() {
		// items and screens pair up by index: the item at i must start the activity at i. A new
		// menu entry therefore needs an entry in both arrays at the same position.
		int[] items = { R.id.ndf, R.id.alerte_rh, R.id.depot, R.id.km, R.id.recommendation,
				R.id.presentation, R.id.bprivate, R.id.toolGestion, R.id.toolCalcul };
		Class<?>[] screens = { NFMainActivity.class, Main_Alerte_RH.class, Main_Depot.class,
				MainActivity_KM.class, RecommendationActivity.class, PresentationActivity.class,
				LoginActivity.class, MenuOutilsGestionActivity.class, MenuOutilsCalculActivity.class };
		for (int i = 0; i < items.length; i++) {
			// A new menu activity is built for each item, because the previous one has finished
			// after its click.
			Activity menuScreen = Robolectric.buildActivity(MenuOutilsActivity.class).setup().get();
			// clickMenuItem is true only when the activity handled the item.
			assertTrue(shadowOf(menuScreen).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(),
					shadowOf(menuScreen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(menuScreen.isFinishing());
		}
	}
}
