package com.norlelix.ndf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.activity.sogec.R;
import com.norlelix.tools.Activity_Login_SSO;
import com.norlelix.tools.MyCompanyFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NdfTest {

	@Test
	public void twoReceiptsAreCopiedAndSent() throws Exception {
		NFMainActivity main = Robolectric.buildActivity(NFMainActivity.class).setup().get();
		main.findViewById(R.id.ndf_new).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		CostListActivity note = Robolectric.buildActivity(CostListActivity.class, open).setup().get();
		for (String name : new String[] { "taxi.png", "hotel.png" }) {
			File picked = File.createTempFile("recu", name);
			Files.write(picked.toPath(), name.getBytes());
			assertTrue(shadowOf(note).clickMenuItem(R.id.ndf_add));
			Intent pick = shadowOf(note).getNextStartedActivityForResult().intent;
			assertEquals("image/*", pick.getType());
			shadowOf(note).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		}
		assertEquals(2, ((ListView) note.findViewById(R.id.liste_cost)).getCount());

		assertTrue(shadowOf(note).clickMenuItem(R.id.ndf_send));
		Intent login = shadowOf(note).getNextStartedActivity();
		assertEquals(Activity_Login_SSO.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("status", 0));
		assertEquals(2, ((MyCompanyFiles) RuntimeEnvironment.getApplication()).getType());
		ArrayList<Uri> uris = login.getParcelableArrayListExtra("file_uri");
		assertEquals(2, uris.size());
		assertTrue(new String(Files.readAllBytes(new File(uris.get(1).getPath()).toPath())).endsWith("hotel.png"));
	}
}
