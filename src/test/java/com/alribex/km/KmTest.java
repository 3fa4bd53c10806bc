package com.alribex.km;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.sogec.R;
import com.norlelix.tools.Activity_Login_SSO;
import com.norlelix.tools.MyCompanyFiles;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KmTest {

	static String rowText(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	void addPath(Activity_Archivage screen, String client, String dist) {
		assertTrue(shadowOf(screen).clickMenuItem(R.id.km_add_path));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_client)).setText(client);
		((EditText) d.findViewById(R.id.edit_from)).setText("Paris");
		((EditText) d.findViewById(R.id.edit_to)).setText("Lyon");
		((EditText) d.findViewById(R.id.edit_dist)).setText(dist);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void archiveWithTwoTripsIsCountedAndSentAsXls() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity_KM list = Robolectric.buildActivity(MainActivity_KM.class).setup().get();
		assertTrue(shadowOf(list).clickMenuItem(R.id.km_new_archivage));
		Intent open = shadowOf(list).getNextStartedActivity();
		Activity_Archivage screen = Robolectric.buildActivity(Activity_Archivage.class, open).setup().get();
		assertSame(screen, Activity_Archivage.getInstance());
		addPath(screen, "Dupont", "12,5");
		addPath(screen, "Martin", "30");
		ListView paths = screen.findViewById(R.id.liste_path);
		assertEquals("Martin", rowText(paths, 1, R.id.path_client));
		assertTrue(rowText(paths, 1, R.id.path_date).matches("\\d\\d/\\d\\d/\\d{4}"));

		list = Robolectric.buildActivity(MainActivity_KM.class).setup().get();
		ListView archives = list.findViewById(R.id.liste_archivage);
		assertEquals("2 trajets / 42.5 km", rowText(archives, 0, R.id.nb_path));

		assertTrue(shadowOf(screen).clickMenuItem(R.id.km_send));
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(Activity_Login_SSO.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("status", 0));
		assertEquals(1, ((MyCompanyFiles) RuntimeEnvironment.getApplication()).getType());
		File xls = new File(((Uri) login.getParcelableExtra("file_uri")).getPath());
		try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls))) {
			Sheet s = wb.getSheetAt(0);
			assertEquals(2, s.getPhysicalNumberOfRows());
			assertEquals("Dupont", s.getRow(0).getCell(1).getStringCellValue());
			assertEquals(30, s.getRow(1).getCell(2).getNumericCellValue(), 0);
		}
	}

	@Test
	public void asksForLocationOnlyWhenLacking() {
		MainActivity_KM list = Robolectric.buildActivity(MainActivity_KM.class).setup().get();
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				shadowOf(list).getLastRequestedPermission().requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		list = Robolectric.buildActivity(MainActivity_KM.class).setup().get();
		assertNull(shadowOf(list).getLastRequestedPermission());
	}
}
