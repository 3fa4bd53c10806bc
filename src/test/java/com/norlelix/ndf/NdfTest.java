/*
 * Robolectric test of the expense-note flow. The main screen's new button opens a note, and two
 * images are added through the note's menu and the image picker. Sending hands off to
 * KmTest.sendThroughLogin, which returns the final intent. The test then checks that the app went
 * back to NFMainActivity and that both files reached uploads()/1/2.
 */
package com.norlelix.ndf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.activity.sogec.R;
import com.activity.sogec.TestSupport;
import com.alribex.km.KmTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Two receipts of a note sent through the SSO login and stored at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NdfTest {

	@Rule
	public TestSupport.Stub stub = new TestSupport.Stub();

	@Test
	public void twoReceiptsAreCopiedSentAndStored() throws Exception {
		NFMainActivity main = Robolectric.buildActivity(NFMainActivity.class).setup().get();
		main.findViewById(R.id.ndf_new).performClick();
		CostListActivity note = Robolectric
				.buildActivity(CostListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		for (String name : new String[] { "taxi.png", "hotel.png" }) {
			// Each receipt is a temp file whose content is its own name, so a stored copy can be
			// traced back to it.
			File picked = new File(Files.createTempDirectory("pick").toFile(), name);
			Files.write(picked.toPath(), name.getBytes());
			assertTrue(shadowOf(note).clickMenuItem(R.id.ndf_add));
			Intent pick = shadowOf(note).getNextStartedActivity();
			// The add item must open a GET_CONTENT picker limited to images.
			assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
			shadowOf(note).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		}
		// Both picked images must appear as rows before sending.
		assertEquals(2, ((ListView) note.findViewById(R.id.liste_cost)).getCount());

		assertTrue(shadowOf(note).clickMenuItem(R.id.ndf_send));
		Intent back = KmTest.sendThroughLogin(note, 2);
		assertEquals(NFMainActivity.class.getName(), back.getComponent().getClassName());
		File stored = new File(stub.uploads(), "1/2");
		assertEquals(2, stored.list().length);
		// A stored name only has to end with the original name, so a prefix added on upload still
		// passes.
		for (File f : stored.listFiles())
			assertTrue(f.getName().endsWith(new String(Files.readAllBytes(f.toPath()))));
	}
}
