/*
 * Login screen shown before an HR alert is sent. It checks the email and password with the web
 * service, then builds a PDF from the alert and the image passed as extras, and starts
 * Activity_choisir_storage with the user key, the alert id and the PDF path. The shared intent
 * field is created in onCreate and gets its extras later from testConnexion, MyAsyncTask and
 * create_document. If passwordhash is empty, the check goes through a Volley request; otherwise it
 * is a blocking WebService call run in an AsyncTask. The email is kept in the "dataAppFile"
 * preferences when the remember box is ticked.
 */
package com.norlelix.alerterh;

import android.app.Activity;
import android.app.AlertDialog;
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

public class Activity_Login_password extends Activity implements View.OnClickListener {
	
	private WSConnection 		_connection 	= null;
	private RequestQueue 		_requestQueue 	= null;
	/**
	 * Set only by onClick. Only "PROVIDER" makes connect send the provider flag; null, the value
	 * on the validate path, means customer.
	 */
	private String 				_type;
	private AlertDialog.Builder _builder 	= null;
	private Gson 				_gson 		= null;
	private String 				_providerId 	= null;
	private String 				_guid 			= null;
	private String 				_userType 		= null;
	
	/* Image info */
	private String 	path;
	
	/**
	 * Raw alert id from the extras; alertRhId holds its parsed form when the string is not empty.
	 */
	String strAlertRhId = "";
	int alertRhId = 0;
	String typeAlerteRh="";
	
	
	/* Simple Login Data */
	EditText 	_email 				= null;
	EditText 	_pwd 				= null;
	CheckBox 	_remember 			= null;
	SharedPreferences 	_prefs 		= null;
	Button 		_custImageB 		= null;
	
	/**
	 * Shared field: connect overwrites it with the typed text, and create_document and MyAsyncTask
	 * read it afterwards.
	 */
	String email;
	String passwordhash;
	
	/**
	 * Built once in onCreate, then extras are added until it is launched after a successful login.
	 */
	Intent intent;
	private Button valider;
	
	private String userkey;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_activity_login_password);
		getActionBar().hide();
		
		_requestQueue = ((MyCompanyFiles)getApplication()).getVolleyRequestQueue();
		
		Intent i = getIntent();
		// Requires extras on the launching intent. A non-empty id that is not numeric makes
		// parseInt throw NumberFormatException.
		strAlertRhId=i.getExtras().getString("strAlertRhId");
		
		if (strAlertRhId!=null && !strAlertRhId.isEmpty())
		{
			alertRhId=Integer.parseInt(strAlertRhId);
		}
		
		typeAlerteRh = i.getExtras().getString("type_Alerte_RH");
		
		// permitAll allows network calls on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		intent = new Intent(this, Activity_choisir_storage.class);
		intent.putExtra("type_Alerte_RH", typeAlerteRh);

		_email = (EditText)findViewById(R.id.email);
		_pwd = (EditText)findViewById(R.id.mdp);
		_remember = (CheckBox)findViewById(R.id.remember);
		valider = (Button)findViewById(R.id.alerte_valider);
		valider.setEnabled(true);
		valider.setClickable(true);

		_prefs = this.getSharedPreferences("dataAppFile", 0);
		email = _prefs.getString("email", "");
		// Fills in a stored password if one exists. testConnexion removes it after each successful
		// login.
		String pwd = _prefs.getString("password", "");
		_email.setText(email);
		_pwd.setText(pwd);
		

		passwordhash = "";
		
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);

		// A remembered email ticks the remember box, so the email stays remembered unless the user
		// unticks it.
		if (email.length() > 0)
		{
			_remember.setChecked(true);
		}
		
		valider.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				

				// The button is disabled to block repeated taps. connect enables it again when it
				// returns, while MyAsyncTask's path leaves it disabled.
				if(passwordhash.equals("")){
					
					valider.setEnabled(false);
					valider.setClickable(false);
					connect();


				}
				else{

					valider.setEnabled(false);
					valider.setClickable(false);
					new MyAsyncTask().execute();
					
				}
				
			}
			
		});
	} 

	
	@Override
	public void onClick(View v) 
	{
		// Handles the customer and provider views by id, recording which account type the login
		// uses.
		switch (v.getId()) 
		{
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

	private void connect()
	{
		email 	= _email.getText().toString();
		String pwd 		= _pwd.getText().toString();
		
		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = pattern.matcher(email);
		_builder 	= new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);
		
		if(!matcher.matches())
		{	
			_builder.setMessage(getString(R.string.PopUpLogMail));
			_builder.show();
		}
		else if (email.length() == 0 || pwd.length() == 0)
		{
			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();
		} 
		else 
		{
			try {
				// The flag is true only when _type holds the "PROVIDER" constant set in onClick.
				if (_type == "PROVIDER")
					volleyPostConnexion(true);
				else
					volleyPostConnexion(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs as soon as the request is queued, before any response arrives.
		valider.setEnabled(true);
		valider.setClickable(true);
	}

	
	public void volleyPostConnexion(Boolean isProvider)
	{
		_gson 				= new Gson();
		VolleyService s = new VolleyService();
		String url = s.getConnexionUrl( false );
		
		// The JSON body holds the email and password read from the fields again at send time. The
		// response is parsed into WSConnection.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest
			(url, new JSONObject(getParams(_email.getText().toString(), _pwd.getText().toString())), new Response.Listener<JSONObject>() {
	        
				@Override
	            public void onResponse(JSONObject response) 
	            {
					try 
					{
	                   VolleyLog.v("Response:%n %s", _gson.fromJson(response.toString(4), WSConnection.class));
	                   _connection = _gson.fromJson(response.toString(4), WSConnection.class);
	                   testConnexion(_connection);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
	            }
	        }, new Response.ErrorListener() 
	        {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                VolleyLog.e("Error: ", error.getMessage());
	                // A network failure is handed to WSTools.lostConnection; testConnexion never
	                // runs.
	                new WSTools().lostConnection();
	            }
	        });
	        // The tag lets onStop cancel this request if the screen goes away.
	        jsObjRequest.setTag(this);
	        _requestQueue.add(jsObjRequest);
	}
	
	private Map<String, String> getParams(String email, String password) 
	{
		 Map<String, String>  params = new HashMap<String, String>();
		 params.put("email", email);
		 params.put("password", password);
		 return params;
	}
	
	private void testConnexion(WSConnection connection)
	{
		try 
		{
			// An empty message means the credentials were accepted; any text means they were
			// refused. A null message throws, and the catch below absorbs it.
			if (connection.getMessage().length() == 0) 
			{
				SharedPreferences.Editor editor = _prefs.edit();
				Gson gson = new Gson();
				gson.toJson(connection);
				
				/* Check Remember */
				if (_remember.isChecked()) 
				{
					editor.putString("email", _email.getText().toString());
				} 
				else 
				{
					editor.putString("email", "");
				}
				// The password is never kept: remember holds the mail only.
				editor.remove("password");
				editor.commit();
				
				intent.putExtra("userkey",connection.getUserKey());
				intent.putExtra("strAlertRhId",strAlertRhId);

				// On success, create_document adds the "path" extra.
				create_document();
				// Sans PDF (create_document n'a pas mis "path"), rien n'est envoyé.
				if (!intent.hasExtra("path")) {
					_builder.setMessage(getString(R.string.FileNotUploaded));
					_builder.show();
					return;
				}
				startActivity(intent);
				
				// Finishing keeps Back from returning to the login screen.
				finish();
				
			} 
			else 
			{
				_builder.setMessage(getString(R.string.PopUpLog));
				_builder.show();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() 
	{
		// Cancels every request tagged with this activity, so a late response never reaches
		// testConnexion after the screen stops.
		_requestQueue.cancelAll( this );
		super.onStop();
	}
	
	/**
	 * Reads the "URI_IMAGE" and "ALERTE" extras and asks the alert for a PDF built from the image
	 * and the current email. Any exception is swallowed, and then "path" is simply never set.
	 */
	void create_document(){
		try {
			String 	uri 		= getIntent().getExtras().getString("URI_IMAGE");
			Alerte alerteToSend = new Gson().fromJson(getIntent().getExtras().getString("ALERTE"),Alerte.class);
			Uri uriImage = Uri.fromFile(new File(uri));
				
			// Uses the email field, so it must run after connect or onCreate has filled it.
			Uri uripdf = alerteToSend.getPdf(uriImage,email);
			intent.putExtra("path", uripdf.getPath());
		} catch (Exception e) {
		}
	}

class MyAsyncTask extends AsyncTask<Void, Void, Void> {

	private volatile boolean running 	= true;
	/**
	 * Becomes false on any exception, including the one thrown on purpose for an empty user key.
	 */
	boolean password_good 				= true;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Fixing the orientation keeps a rotation from recreating the activity while the
		// background call runs.
		lockScreenOrientation();
	}

	@Override
	protected void onCancelled() {
		running = false;

	}

	@Override
	protected Void doInBackground(Void... params) {
		
		
		WebService testservice = new WebService();
		try{
			
			Log.e("email" ,email);
			
			// A blocking network call, made on the background thread.
			WSConnectionH connection = testservice.getCConnection_Par_Hash(email,passwordhash);
			
			userkey = connection.getUserKey();
			
			intent.putExtra("userkey",userkey);
			intent.putExtra("strAlertRhId",strAlertRhId);
			// An empty key is turned into an exception, so it ends in the same failure path as a
			// network error.
			if (!userkey.equals("")){
				create_document();
				startActivity(intent);
				finish();
			}
			else{
				throw new Exception();
			}


			
			
		}catch (Exception e) {
			e.printStackTrace();
			Log.e("exception" ,e.toString());
			password_good= false;
		}
		
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);

		// Runs on the UI thread: it shows the error dialog on failure, otherwise it finishes, and
		// in both cases it then frees the orientation.
		if(password_good == false)
		{
			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();
		}
		else{
			finish();
		}
		unlockScreenOrientation();
	 }
	
	private void lockScreenOrientation() 
	{
	    // Locks to whichever orientation is current, so the screen does not flip during the task.
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    } 
	    else 
	    {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	   }
	}

	private void unlockScreenOrientation() 
	{
	    // Hands orientation back to the sensor once the task is over.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}


}
