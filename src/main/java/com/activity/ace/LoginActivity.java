/*
 * Logs a customer or a provider into the private space, then lets them open one of two screens. A
 * tap on either login button sets _type and calls connect(), which checks the mail and password on
 * the device before volleyPostConnexion posts them as JSON. Gson maps the answer onto WSConnection
 * for testConnexion, which saves or clears the remembered mail and hands over to onLoggedIn.
 * testConnexion shows a failed login through the dialog builder made in connect(), so connect()
 * must run first. Requests are tagged with this activity and cancelled in onStop.
 */
package com.activity.ace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activity.sogec.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.VolleyService;
import com.norlelix.ws.v1.WSConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Login of the private space: the customer or the firm (provider) logs in with mail and password,
 * then opens the Activity or the Contacts screen. Activity_Login_SSO shares this login and only
 * changes what follows it (onLoggedIn).
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private RequestQueue _requestQueue = null;
	private AlertDialog.Builder _builder = null;
	private AlertDialog _choice = null;
	/**
	 * Sent as the extra "type" after login; onClick sets it before each connect(), so it matches
	 * the button pressed.
	 */
	private String _type = "CUSTOMER";

	EditText _email = null;
	EditText _pwd = null;
	CheckBox _remember = null;
	SharedPreferences _prefs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_activity_login_password);
		getActionBar().hide();

		// The application's shared Volley queue; onStop drops this screen's requests from it.
		_requestQueue = ((MyCompanyFiles) getApplication()).getVolleyRequestQueue();

		// Lifts every StrictMode check on the current (main) thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		_email = (EditText) findViewById(R.id.email);
		_pwd = (EditText) findViewById(R.id.mdp);
		_remember = (CheckBox) findViewById(R.id.remember);
		// The two buttons connectionCustomer and connectionProvider log in; valider has no type.
		((Button) findViewById(R.id.alerte_valider)).setVisibility(View.GONE);

		// The mail field is filled from preferences, and the box starts checked only when a mail
		// was remembered.
		_prefs = getSharedPreferences("dataAppFile", 0);
		String email = _prefs.getString("email", "");
		_email.setText(email);
		_remember.setChecked(email.length() > 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connectionCustomer:
			_type = "CUSTOMER";
			connect();
			break;
		case R.id.connectionProvider:
			_type = "PROVIDER";
			connect();
			break;
		default:
			break;
		}
	}

	private void connect() {
		String email = _email.getText().toString();
		String pwd = _pwd.getText().toString();
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);

		if (!Pattern.matches(".+@.+\\.[a-z]+", email)) {
			_builder.setMessage(getString(R.string.PopUpLogMail));
			_builder.show();
		} else if (pwd.length() == 0) {
			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();
		} else {
			volleyPostConnexion(_type.equals("PROVIDER"));
		}
	}

	public void volleyPostConnexion(boolean isProvider) {
		final Gson gson = new Gson();
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", _email.getText().toString());
		params.put("password", _pwd.getText().toString());

		// The body is a JSON object with the keys email and password; the URL depends on which
		// button was pressed.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(new VolleyService().getConnexionUrl(isProvider),
				new JSONObject(params), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						testConnexion(gson.fromJson(response.toString(), WSConnection.class));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						new WSTools().lostConnection();
					}
				});
		// The tag lets onStop cancel this request, so no answer is handled after the screen has
		// stopped.
		jsObjRequest.setTag(this);
		_requestQueue.add(jsObjRequest);
	}

	private void testConnexion(WSConnection connection) {
		// Success means an answer with an empty message; anything else, a null answer included,
		// shows the login error.
		if (connection != null && connection.getMessage().length() == 0) {
			SharedPreferences.Editor editor = _prefs.edit();
			if (_remember.isChecked()) {
				editor.putString("email", _email.getText().toString());
			} else {
				editor.putString("email", "");
			}
			// The password is never kept: remember holds the mail only.
			editor.remove("password");
			editor.commit();
			onLoggedIn(connection, _type);
		} else {
			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();
		}
	}

	/** Lets the user open the account's Activity or Contacts screen; offered again on return. */
	protected void onLoggedIn(WSConnection connection, String type) {
		final Intent intent = new Intent();
		// The whole connection is passed on as JSON, with the account type and the provider id
		// from resources.
		intent.putExtra("connectData", new Gson().toJson(connection));
		intent.putExtra("type", type);
		intent.putExtra("providerID", getString(R.string.providerId));
		String[] screens = { getString(R.string.title_activity_activity), getString(R.string.title_activity_contact) };
		_choice = new AlertDialog.Builder(this).setTitle(getString(R.string.private_space))
				.setItems(screens, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens ActivityActivity and any other item opens ContactActivity;
						// the class is chosen only when an item is picked.
						intent.setClass(LoginActivity.this, which == 0 ? ActivityActivity.class : ContactActivity.class);
						startActivity(intent);
					}
				}).show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// _choice is set only after a successful login, so coming back to this screen shows the
		// choice of screen again over the login form.
		if (_choice != null) {
			_choice.show();
		}
	}

	@Override
	protected void onStop() {
		_requestQueue.cancelAll(this);
		super.onStop();
	}
}
