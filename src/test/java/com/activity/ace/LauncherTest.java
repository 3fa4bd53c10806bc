/*
 * Starts whichever activity the manifest marks as the launcher, waits for its presentation fields
 * to fill from the web service that the Stub rule points the app at, then prints them and checks
 * the firm text, phone and site. The class is found through the package's launch intent, so the
 * test also pins which activity launches.
 */
package com.activity.ace;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.activity.sogec.R;
import com.activity.sogec.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the launcher screen, filled from the web service's stand-in, printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Runs around each test and sets WebService.url before the screen is built, so the screen's
	 * background request goes to the rule's service.
	 */
	@Rule
	public TestSupport.Stub stub = new TestSupport.Stub();

	@Test
	public void theLauncherShowsTheFirmFromTheService() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		TextView text = screen.findViewById(R.id.presentationText);
		TextView tel = screen.findViewById(R.id.presentationTel);
		TextView site = screen.findViewById(R.id.presentationSite);
		// The fields fill only after background work, so the main looper is run until the site
		// field is non-empty. idleUntil fails the test after twenty seconds.
		TestSupport.idleUntil(() -> site.getText().length() > 0);
		System.out.println("== " + screen.getTitle() + " ==\n" + text.getText() + "\nTél : " + tel.getText()
				+ "\nSite : " + site.getText());
		assertEquals(PresentationActivity.class, launcher);
		// The text is trimmed before the comparison, so whitespace around the loaded text does not
		// break the check.
		assertEquals("Cabinet d'expertise comptable", text.getText().toString().trim());
		assertEquals("01 02 03 04 05", tel.getText().toString());
		assertEquals("https://cabinet.example/", site.getText().toString());
	}
}
