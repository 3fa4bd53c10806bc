/*
 * Shows a list of recent activity events fetched from the web service and lets the user download
 * the file behind a file event. onCreate reads the connection JSON and account type from the
 * intent, then starts MyAsyncTask. The task shows a cancellable progress dialog with the
 * orientation frozen, fetches up to 50 events on a background thread, and hands them to
 * loadListActivity on the main thread. The fetched list is kept in _activity, which the row tap
 * handler indexes by position, so taps only work once a load has succeeded.
 */
package com.activity.ace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.Activity;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.List;

public class ActivityActivity extends BaseActivity implements
		OnItemClickListener {

	String _type;
	/**
	 * Index of the row whose download dialog is open; it is kept in a field because the "Oui"
	 * listener reads it after the tap handler has returned.
	 */
	int _position;
	String _providerID;
	WSConnection _connectData;
	List<Activity> _activity = null;
	List<Activity> _listActivity = null;
	ListView _activityList;
	MyAsyncTask task = null;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Gson gson = new Gson();
		Bundle extra = getIntent().getExtras();
		// The intent must carry "connectData" as a Gson-serialized WSConnection and a "type"
		// string; without them this method throws.
		String connectData = extra.getString("connectData");
		_type = extra.getString("type");
		_connectData = gson.fromJson(connectData, WSConnection.class);
		if (_type.equalsIgnoreCase("CUSTOMER")) {
			_providerID = extra.getString("providerID");
		}
		task = new MyAsyncTask();
		task.execute();
	}

	private void loadListActivity(List<Activity> list) {
		if (list != null) {
			_activity = list;

			_activityList = (ListView) findViewById(R.id.activityList);
			ActivityAdapter adapter = new ActivityAdapter(
					ActivityActivity.this, _activity);
			_activityList.setAdapter(adapter);
			_activityList.setOnItemClickListener(ActivityActivity.this);
		} else {
			new WSTools().lostConnection();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int postion,
			long arg3) {
		// Only actions containing the case-sensitive substring "File", such as "FileDownloaded" or
		// "FileMoved", open the download prompt; folder events and null actions do nothing.
		if (_activity.get(postion).getAction() != null
				&& _activity.get(postion).getAction().indexOf("File") != -1) 
		{
			_position = postion;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("Oui", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					DownloadFile download = new DownloadFile(
							_activity.get(_position).getElementURL(), _activity
									.get(_position).getElementURL(), _activity
									.get(_position).getElementTitle(), getApplicationContext());
					try {

						download.getFile();

					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			});

			builder.setNegativeButton("Non", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			builder.setMessage("Souhaitez-vous télécharger le fichier: \""
					+ _activity.get(_position).getElementTitle() + "\" ?");
			builder.show();
		}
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

	public class MyAsyncTask extends AsyncTask<Void, Integer, List<Activity>> {

		private volatile boolean running = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			lockScreenOrientation();

			dialog = ProgressDialog.show(ActivityActivity.this,
					getString(R.string.title_activity_activity),
					getString(R.string.Loading));
			dialog.setCancelable(true);

			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					// Backing out of the dialog cancels the fetch and closes the screen; a
					// cancelled task gets onCancelled instead of onPostExecute.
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
		protected List<Activity> doInBackground(Void... arg0) {
			if (running) {
				WebService service = new WebService();
				// Only PROVIDER, ignoring case, takes the provider call; every other type uses the
				// customer call, where parseInt throws if providerID was never set.
				if (_type.equalsIgnoreCase("PROVIDER")) {

					try {

						_listActivity = service.getPActivity(
								_connectData.getUserKey(), 50);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {

						_listActivity = service.getCActivity(
								_connectData.getUserKey(),
								Integer.parseInt(_providerID), 50);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return _listActivity;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Activity> result) {
			dialog.dismiss();

			unlockScreenOrientation();

			loadListActivity(result);
		}

		/**
		 * Lock Screen Orientation
		 */
		private void lockScreenOrientation() {
			// Pinning the current orientation keeps a rotation from recreating the activity while
			// the dialog and task are live; any non-portrait value is pinned as landscape.
			int currentOrientation = getResources().getConfiguration().orientation;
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
