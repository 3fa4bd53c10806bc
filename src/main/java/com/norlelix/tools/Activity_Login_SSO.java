package com.norlelix.tools;

import android.content.Intent;

import com.activity.ace.LoginActivity;
import com.activity.ace.WebViewActivity;
import com.alribex.base.Activity_choisir_storage_kn;
import com.norlelix.ws.v1.WSConnection;

/**
 * The login of LoginActivity, for the screens that need a user key: with a "status" extra (mileage
 * statement 1, expense notes 2, with their "file_uri") it goes on to the choice of the storage,
 * otherwise to the web view of the "WEB_VIEW" extra. Both get this screen's extras and the key.
 */
public class Activity_Login_SSO extends LoginActivity {

	@Override
	protected void onLoggedIn(WSConnection connection, String type) {
		Intent intent = new Intent(this, getIntent().hasExtra("status") ? Activity_choisir_storage_kn.class
				: WebViewActivity.class);
		intent.putExtras(getIntent());
		intent.putExtra("userkey", connection.getUserKey());
		startActivity(intent);
		finish();
	}
}
