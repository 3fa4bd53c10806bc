/*
 * Logs a user in and, on success, passes the depot id, user key and a generated PDF path to
 * Activity_choisir_storage_dp. onCreate reads the depot id and document type from the launching
 * intent, prefills credentials from shared preferences and builds the outgoing intent field that
 * later steps add extras to. The validate button either posts email and password with Volley
 * (connect, then volleyPostConnexion, then testConnexion) or, when passwordhash is not empty, runs
 * MyAsyncTask, which logs in by hash on a background thread. Both paths add userkey and strDepotId
 * and call create_document before starting the next activity.
 */
package com.norlelix.depot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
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
import com.norlelix.ws.v1.WSConnectionH;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Activity_Login_password_dp  
    extends Activity implements View.OnClickListener{
	
	/**
	 * Raw depot id from the launching intent, forwarded unchanged as the strDepotId extra.
	 */
	String strDepotId = "";
	/**
	 * Stays 0 unless strDepotId was a non-empty number.
	 */
	int depotId = 0;
	
	/* Fonctions de connexions */
	EditText _email = null;
	EditText _pwd = null;
	
	String typeDoc;
	private String path;
	
	/* Connexion à la WEB SERVICE */
	private WSConnection _connection;
	private Button valider;
	
	private RequestQueue _requestQueue;
	
	/* Mémorisation de la connexion */
	CheckBox _remember = null;
	/**
	 * Backed by the "dataAppFile" preferences, holding the "email" and "password" keys read in
	 * onCreate and written in testConnexion.
	 */
	SharedPreferences _prefs = null;
	private Gson _gson;
	Button _custImageB = null;
	private String _type;

	private String _userType;
	private String _providerId;
	private String _guid;
	
	
	/**
	 * Reused for every error dialog; connect replaces it with a fresh builder on each attempt.
	 */
	private AlertDialog.Builder _builder;
	
	
	/***************************************************************/
	Storage_dp storage_dp;
	String email;
	/**
	 * Set to empty in onCreate; its emptiness picks the login path in the validate listener.
	 */
	String passwordhash;
	/**
	 * Created in onCreate, then filled with userkey, strDepotId and path by later steps, so
	 * onCreate must run before any login step.
	 */
	Intent intent;
	private String userkey;
	/***************************************************************/
	


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_activity_login_password);
		this.getActionBar().hide();
		Log.v("Activity_Login_password_dp onCreate ", "Début");

		_requestQueue = ((MyCompanyFiles) getApplication())
				.getVolleyRequestQueue();

		/*********************************************************************/
	 	final Intent intent_v = getIntent();
		// getExtras() must not be null here, so this activity has to be started with extras.
		strDepotId = intent_v.getExtras().getString("strDepotId");
		typeDoc = intent_v.getExtras().getString("TYPE_DOC");
		
		// Parsed only when present; a non-numeric value makes parseInt throw NumberFormatException
		// and stops onCreate.
		if(strDepotId != null && !strDepotId.equals("")){
			depotId = Integer.parseInt(strDepotId); 
		}
		
		Log.e("Activity_Login_password_dp onCreate", "str_fichier_image = " + getIntent().getExtras().getString("URI_IMAGE"));
		Log.e("Activity_Login_password_dp onCreate", "strDepotId = " + strDepotId);
        
		/*********************************************************************/

		
		/*********************************************************************/
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll turns off StrictMode checks for this thread, so disk or network calls on the
        // main thread are not flagged.
        StrictMode.setThreadPolicy(policy);
	
        /*********************************************************************/
        
        intent = new Intent(Activity_Login_password_dp.this, Activity_choisir_storage_dp.class);
        intent.putExtra("TYPE_DOC", typeDoc);
        
    	/*********************************************************************/
		
		_email = (EditText) findViewById(R.id.email);
		_pwd = (EditText) findViewById(R.id.mdp);
		_remember = (CheckBox) findViewById(R.id.remember);
		valider = (Button)findViewById(R.id.alerte_valider);
		valider.setEnabled(true);
		valider.setClickable(true);
		
		_prefs = getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);
		
		/***********************************************************************/
		 
		 email = _prefs.getString("email", "") ;
		 String password = _prefs.getString("password", "") ;
	 	  
		 // Prefills the fields with whatever was stored; connect later reads the fields, not these
		 // stored values.
		 _email.setText(email);
		 _pwd.setText(password);
		 passwordhash = "";
		 

		 _builder = new AlertDialog.Builder(this);			
		 _builder.setPositiveButton("ok", null);
		
		/********************************************************************/
	
		// Function qui va exécuter les functions de connexions 
		
		
		if(email.length() > 0) // on a déjà rempli
			_remember.setChecked(true); 
			
			
		// The button is disabled before any work so repeated taps cannot start a second login; an
		// empty passwordhash selects the Volley path.
		valider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(passwordhash.equals("")){
					valider.setEnabled(false);
					valider.setClickable(false);
					connect();
				}
				else{
					valider.setEnabled(false);
					valider.setClickable(false);
					MyAsyncTask mat = new MyAsyncTask();
					mat.execute();
					
				}
				
			}
		});
		
		Log.v("Activity_Login_password_dp onCreate ", "Fin");
		
	}

	@Override
	public void onClick(View v) {
		// Sets the account type from the pressed button before connect, which reads _type.
		switch (v.getId()) {
		case R.id.connectionCustomer:
			_type = "CUSTOMER";
			valider.setEnabled(false);
			valider.setClickable(false);
			connect();
			break;
		case R.id.connectionProvider:
			_type = "PROVIDER";
			valider.setEnabled(false);
			valider.setClickable(false);
			connect();
			break;
		default:
			break;
		}
		
	}

	private void connect() {

		Log.v("Activity_Login_password_dp connect ", "Début");
		String email = _email.getText().toString();
		String password = _pwd.getText().toString();
		
		Pattern patternMail = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcherMail = patternMail.matcher(email);

		// Tester la validité du mail
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);

		// The mail check runs first, so an empty email shows PopUpLogMail; the second branch is
		// reached only with a valid email and an empty password.
		if (!matcherMail.matches()) {
			_builder.setMessage(getString(R.string.PopUpLogMail));
			_builder.show();
		}
		else if (email.length() == 0 || password.length() == 0) {
			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();
		}
		else {
			try {
				// Compares references; it matches because _type is assigned only string literals
				// in this class, and equal literals share one instance.
				if (_type == "PROVIDER")
					volleyPostConnexion(true);
				else
					volleyPostConnexion(false);
			} catch (Exception ex) {
				ex.printStackTrace(); 
			}
		}
		
		Log.v("Activity_Login_password_dp connect ", "Fin");
		// The button is re-enabled as soon as the request is queued, before any response arrives.
		valider.setEnabled(true);
		valider.setClickable(true);
	
	}
	

	public void volleyPostConnexion(final Boolean p_isProvider) {
		Log.v("Activity_Login_password_dp volleyPostConnexion ", "Début");
		
		_gson = new Gson();
		VolleyService vs = new VolleyService();
		String CONNEXION_URL = vs.getConnexionUrl(false);
		
		// With a non-null JSON body and no method given, Volley sends a POST; the body is the map
		// {"email", "password"} taken from the fields.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				CONNEXION_URL, new JSONObject(getParams(_email.getText()
						.toString(), _pwd.getText().toString())),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.v("Activity_Login_password_dp volleyPostConnexion ", "Try");
							// A response that Gson cannot map to WSConnection throws and is only
							// logged, so the user sees no dialog.
							VolleyLog.v("Response:%n %s", _gson.fromJson(
									response.toString(4), WSConnection.class));
							_connection = _gson.fromJson(response.toString(4),
									WSConnection.class);	
							testConnexion(_connection);
						} catch (Exception ex) {
							Log.v("Activity_Login_password_dp volleyPostConnexion ", "catch Exception - " + ex);
							Log.v("Activity_Login_password_dp volleyPostConnexion ", "catch Exception - Mot de passe n'est pas bon" + ex);
							ex.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("Activity_Login_password_dp volleyPostConnexion ", "onErrorResponse - Mot de passe n'est pas bon" );
						VolleyLog.e("Error: ", error.getMessage());
						// Network or server errors go to WSTools.lostConnection instead of a
						// dialog.
						new WSTools().lostConnection();
					}
				});
		// Tagging with the activity lets onStop cancel exactly the requests started here.
		jsonObjectRequest.setTag(this);

		Log.v("Activity_Login_password_dp volleyPostConnexion ", "Fin");
		_requestQueue.add(jsonObjectRequest);
	}

	private Map<String, String> getParams(String email, String pwd) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", pwd);

		return params;
	}

	private void testConnexion(WSConnection p_Connection) {
		
		Log.v("Activity_Login_password_dp testConnexion ", "Début");
		try {
			// An empty message means success; a null message throws and ends in the catch below,
			// which only logs.
			if (p_Connection.getMessage().length() == 0) {
				
				Log.v("Activity_Login_password_dp testConnexion ", "Try - Si la connexion a réussi");
				
				SharedPreferences.Editor editor = _prefs.edit();
				Gson gson = new Gson();
				gson.toJson(p_Connection);
				
				Log.v("Activity_Login_password_dp testConnexion ", "Try - On serialize les données à envoyer à la nouvelle activité");
				// The password is removed in both branches; only the email is kept, and only when
				// "remember" is checked.
				if (_remember.isChecked()) {
					
					Log.v("Activity_Login_password_dp testConnexion ", "Try - _remember.isChecked()");
					
					if (_email == null)
						Log.v("Activity_Login_password_dp testConnexion ", "Try - email IS NULL " );
					else
						Log.v("Activity_Login_password_dp testConnexion ", "Try - email = " + _email.getText().toString());
					
					if (p_Connection == null)
						Log.v("Activity_Login_password_dp testConnexion ", "Try - p_Connection IS NULL " );
					else
						Log.v("Activity_Login_password_dp testConnexion ", "Try - p_Connection IS NOT NULL ");
					
					editor.putString("email", _email.getText().toString());
					editor.remove("password");
					
				} else {	
					
					Log.v("Activity_Login_password_dp testConnexion ", "Try - _remember.isChecked False");
					editor.putString("email", "");
					editor.remove("password");
				}
				
				// commit writes synchronously, so the preferences are saved before the activity
				// finishes.
				editor.commit();
				

				Log.v("Activity_Login_password_dp testConnexion ", "Try - strDepotId = " + strDepotId);
				/***************************************************************************************/
				intent.putExtra("userkey", p_Connection.getUserKey());
				intent.putExtra("strDepotId", strDepotId);           
				create_document();
				// Sans PDF (create_document n'a pas mis "path"), rien n'est envoyé.
				if (!intent.hasExtra("path")) {
					// Without a path the dialog is shown and the activity stays open, so the user
					// can try again.
					_builder.setMessage(getString(R.string.FileNotUploaded));
					_builder.show();
					return;
				}
				
				startActivity(intent);
				
				finish();
			} else {
				Log.v("Activity_Login_password_dp testConnexion ", "Try - p_Connection.getMessage().length() != 0");
				_builder.setMessage(getString(R.string.PopUpLog));
				_builder.show();
			}
		} catch (Exception ex) {
			Log.v("Activity_Login_password_dp testConnexion ", "Catch Exception = " + ex);
			ex.printStackTrace();
		}
		
		Log.v("Activity_Login_password_dp testConnexion ", "Fin");
		
	}


	@Override
	protected void onStop() {
		// Cancels pending login requests so their listeners are not called after the activity
		// stops.
		_requestQueue.cancelAll(this);
		super.onStop();
	}
	
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts true and is set false by any exception in doInBackground, including an empty user
		 * key.
		 */
		boolean password_good = true;
		private volatile boolean running = true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			lockScreenOrientation();
		}

		@Override
		protected void onCancelled() {
			running = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			WebService ws = new WebService();
			WSConnectionH p_Connection ;
			
			try {
				Log.e("email", email);
				Log.e("passwordhash", passwordhash.isEmpty() ? "empty" : "set");
				 // Blocking call to the web service, allowed here because doInBackground runs off
				 // the main thread.
				 p_Connection = ws.getCConnection_Par_Hash(email, passwordhash);
				
				Log.e("key", p_Connection.getUserKey());
				
				userkey = p_Connection.getUserKey();
				intent.putExtra("userkey", userkey);
				Log.v("Activity_Login_password_dp MyAsyncTask ", "doInBackground - strDepotId = " + strDepotId);
				intent.putExtra("strDepotId", strDepotId);
				// An empty key is treated as a failed login by throwing into the catch, which
				// clears password_good.
				if(userkey .equals(""))
					throw new Exception();
				create_document();
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("exception", e.toString());
				password_good = false;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Vérifier si le mot de passe est correct
			if (password_good) {
				
				finish();
			} else {

				// vous activez un dialog qui va afficher un messages
				_builder.setMessage(getString(R.string.PopUpLog));
				_builder.show();
			}

			// On debloque l'orientation de l'écran
			unlockScreenOrientation();

		}

		
		private void lockScreenOrientation() {
			// Fixes the current orientation for the duration of the task so the screen does not
			// rotate while it runs.
			int currentOrientation = getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		private void unlockScreenOrientation() {
			// SENSOR lets the device orientation decide again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	void create_document(){
		
		Log.v("Activity_Login_password_dp create_document", "Début");

			try {
				
				Log.v("Activity_Login_password_dp create_document", "Eto ovana");
				// URI_IMAGE is a file path; it is turned into a file Uri for Depot.getPdf.
				String fichier_image = getIntent().getExtras().getString("URI_IMAGE");
				
				Log.v("Activity_Login_password_dp create_document", "fichier_image = " + fichier_image);
				// The DEPOT extra holds a Depot serialized as JSON and is rebuilt here with Gson.
				Depot depot = new Gson().fromJson( getIntent().getExtras().getString("DEPOT"), Depot.class );
				Log.v("Activity_Login_password_dp create_document", "fichier_image = " + fichier_image);
				Log.v("Activity_Login_password_dp create_document", "before depot = " + depot.toString());
				Uri uripdf = depot.getPdf(Uri.fromFile(new File(fichier_image)));
				
				if(uripdf == null){
					Log.v("Activity_Login_password_dp create_document", "temp is NULL ");
				}
				else {
					Log.v("Activity_Login_password_dp create_document", "temp is NOT NULL = " + uripdf);
				}
				
				

				// A null uripdf makes getPath throw, which the catch absorbs, so no "path" extra
				// is added; testConnexion checks for that extra.
				intent.putExtra("path", uripdf.getPath());
				
				Log.v("Activity_Login_password_dp create_document", "Ok");
			} catch (Exception e) {
				// Any failure is only logged; callers learn of it only through the missing "path"
				// extra.
				Log.v("Activity_Login_password_dp create_document", "Exception = " + e);
			}

		Log.v("Activity_Login_password_dp create_document", "Fin");
	}

}
