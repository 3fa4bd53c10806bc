/*
 * Lists the contacts visible to the signed-in user and opens a detail screen for the one tapped.
 * onCreate decodes the connection and type from the intent and starts MyAsyncTask. The task shows
 * a cancellable progress dialog, loads contacts on a background thread, then builds a name list in
 * loadListContact. The task passes no result; the shared _contact and _contactList fields carry
 * its output to the main thread.
 */
package com.activity.ace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.Contact;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.List;

public class ContactActivity extends BaseActivity implements
		OnItemClickListener {

	/**
	 * Parsed only for CUSTOMER accounts; otherwise it keeps the default 0.
	 */
	int _providerID;
	String _type;
	WSConnection _connectData;
	ListView _contactList;
	String[] _contactNameList;
	List<Contact> _contact = null;
	MyAsyncTask task = null;
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_contact);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Gson gson = new Gson();
		String connectData = getIntent().getExtras().getString("connectData");
		_type = getIntent().getExtras().getString("type");
		_connectData = gson.fromJson(connectData, WSConnection.class);
		if (_type.equalsIgnoreCase("CUSTOMER")) {
			// parseInt throws NumberFormatException here if providerID is missing or not a number,
			// before the task starts.
			_providerID = Integer
					.parseInt(getIntent().getExtras().getString("providerID"));
		}
		task = new MyAsyncTask();
		task.execute();
	}

	private void loadListContact(List<Contact> list) {
		if (list != null) {
			// The names array is built in the same order as the contact list, so a tapped position
			// indexes _contact directly; a null first or last name appears as the text "null".
			_contactNameList = new String[list.size()];
			for (int i = 0; i < list.size(); i++)
				_contactNameList[i] = list.get(i).getFirstname() + " "
						+ list.get(i).getLastname();

			_contactList.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, _contactNameList));
			_contactList.setOnItemClickListener(ContactActivity.this);
		} else {
			// A null list means the fetch threw on its first run, so the connection-lost handling
			// takes over.
			Log.w("Contact", "Null");
			new WSTools().lostConnection();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Gson gson = new Gson();
		Intent i = new Intent(this, ContactActivityChild.class);
		// The chosen contact travels as Gson JSON under "contact", which ContactActivityChild
		// parses back into a Contact.
		i.putExtra("contact", gson.toJson(_contact.get(arg2)));
		startActivity(i);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:

			finish();

			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	public class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		private volatile boolean running = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			lockScreenOrientation();

			dialog = ProgressDialog.show(ContactActivity.this,
					getString(R.string.title_activity_contact),
					getString(R.string.Loading));
			dialog.setCancelable(true);

			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					task.cancel(true);
					finish();
				}
			});
			dialog.show();
		}

		@Override
		protected void onCancelled() {

			running = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (running) {
				WebService service = new WebService();
				// The list view is looked up here so that loadListContact finds _contactList
				// already set.
				_contactList = (ListView) findViewById(R.id.contactList);
				if (_type.equalsIgnoreCase("PROVIDER")) {

					try {
						_contact = service.getPContact(_connectData.getUserKey());
					} catch (Exception e) {
						e.printStackTrace();
						Log.w("CONTACTTASK", "Failed to load Contacts", e);
						return null;
					}
				} else {
					try {
						_contact = service.getCContact(
								_connectData.getUserKey(), _providerID);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();

			unlockScreenOrientation();

			loadListContact(_contact);
		}

		/**
		 * Lock Screen Orientation
		 */
		private void lockScreenOrientation() {
			int currentOrientation = getResources().getConfiguration().orientation;
			// Any non-portrait orientation is pinned as landscape until onPostExecute restores
			// sensor rotation.
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		/**
		 * Unlock Screen Orientation
		 */
		private void unlockScreenOrientation() {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

}
