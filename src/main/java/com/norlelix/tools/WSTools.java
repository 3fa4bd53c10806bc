package com.norlelix.tools;

import android.widget.Toast;

import com.activity.sogec.R;

/**
 * Tools around the web service.
 */
public class WSTools {

	/** Tells the user that the server could not be reached (called on the main thread). */
	public void lostConnection() {
		Toast.makeText(MyCompanyFiles.getInstance(), R.string.lostConnection, Toast.LENGTH_LONG).show();
	}
}
