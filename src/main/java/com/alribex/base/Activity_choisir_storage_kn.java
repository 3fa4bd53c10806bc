/*
 * Uploads files sent from another screen to a storage the user chooses, then goes to that
 * feature's main screen. onCreate reads "userkey" and "status" and starts Mytask_storage, which
 * fetches the user's storages off the UI thread. One storage starts depot_fichier at once; several
 * are listed through StorageAdapter and a tap starts it. depot_fichier uploads the "file_uri" list
 * (status 2) or the single "file_uri" (status 1) with the orientation locked and a progress dialog
 * up, and on success closes both this and the sending screen.
 */
package com.alribex.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.sogec.R;
import com.alribex.km.Activity_Archivage;
import com.alribex.km.MainActivity_KM;
import com.norlelix.alerterh.Storage;
import com.norlelix.ndf.CostListActivity;
import com.norlelix.ndf.NFMainActivity;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class Activity_choisir_storage_kn extends Activity {

	String userkey;
	List<Storage> list_storage;
	ListView list_view;
	int providerid = 0;
	String strProviderId = "";
	/**
	 * 1 uploads one file and 2 a list of files; any other value makes depot_fichier upload
	 * nothing.
	 */
	public int _status = 0;
	public ProgressDialog _dialog = null;

	depot_fichier depot_task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);

		setContentView(R.layout.activity_activity_choisir_storage);

		userkey = getIntent().getExtras().getString("userkey");
		Log.i("userkey", userkey);

		try {
			strProviderId = this.getResources().getString(R.string.providerId);
			// On a parse failure the error is only logged and providerid stays 0, which is then
			// sent to the storage lookup.
			providerid = Integer.parseInt(strProviderId);

		} catch (Exception e) {
			Log.i("Error Exception", "Error Exception");
		}

		Mytask_storage mytask = new Mytask_storage();
		list_view = (ListView) findViewById(R.id.list_storage);

		// Bundle.getInt gives 0 when "status" is absent, so no upload happens for that case.
		_status = getIntent().getExtras().getInt("status");

		// Started only after list_view is found, because onPostExecute fills that list.
		mytask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_choisir_storage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	class StorageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads list_storage live; the adapter is attached only after the list was checked to
			// be non-null.
			return list_storage.size();
		}

		@Override
		public Object getItem(int position) {
			return list_storage.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the storage id, though the click listener reads the id from the list
			// again.
			return list_storage.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on each call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.item_list_storage,
					parent, false);

			TextView text_storage = (TextView) view.findViewById(R.id.storage);
			text_storage.setText(list_storage.get(position).getName());

			return view;
		}

	}

	class Mytask_storage extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			WebService webservice = new WebService();

			try {
				// On either exception list_storage keeps its previous value (null on the first
				// run), which onPostExecute treats as a lost connection.
				list_storage = webservice.getliststorage(userkey, providerid);

				Log.i("list storage", list_storage.toString());

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The list could not be had: the user is told, and the screen stays.
			if (list_storage == null) {
				new WSTools().lostConnection();
				return;
			}

			Log.i("setbaseadapter", list_storage.toString());

			// A single storage skips the choice; an empty list still goes to the adapter and shows
			// no rows.
			if (list_storage.size() == 1) {
				new depot_fichier(list_storage.get(0).getId()).execute();
			} else {
				StorageAdapter mystorage = new StorageAdapter();
				list_view.setAdapter(mystorage);
				mystorage.notifyDataSetChanged();
				list_view
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// position indexes list_storage directly since the adapter shows
								// it in order.
								int id_storage = list_storage.get(position)
										.getId();
								new depot_fichier(id_storage).execute();

							}
						});
			}
		}

	}

	class depot_fichier extends AsyncTask<Void, Void, Void> {

		int storage;
		// False once an upload fails: onPostExecute then says so and the screen stays.
		boolean success = true;

		public depot_fichier(int id_storage) {
			storage = id_storage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Keeps a rotation from recreating the activity while the upload and its dialog are
			// running.
			lockScreenOrientation();

			String dialogTitle = getString(R.string.share_dialogTitle2);

			_dialog = ProgressDialog.show(Activity_choisir_storage_kn.this,
					dialogTitle, getString(R.string.share_dialogText));
			// Back cannot dismiss the dialog, so the cancel listener below runs only if cancel()
			// is called on it in code.
			_dialog.setCancelable(false);
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					depot_task.cancel(true);

					finish();
				}
			});

			_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			WebService webservice = new WebService();
			// The application object must be a MyCompanyFiles; the same type value is sent with
			// every file.
			int type = ((MyCompanyFiles) getApplication()).getType();

			if (_status == 2) {
				ArrayList<Parcelable> list_uri_file = getIntent()
						.getParcelableArrayListExtra("file_uri");

				for (Parcelable p : list_uri_file) {
					Uri uri = (Uri) p;
					// &= keeps one failure sticky while the remaining files are still sent:
					// results true, false, true end as false.
					success &= webservice.Depot_ndf_rk(userkey, storage + "", new File(
							uri.getPath()), type).getSuccess();
				}
			} else if (_status == 1) {
				Uri myuri = getIntent().getExtras().getParcelable("file_uri");
				// Plain assignment, since only one result exists in this branch.
				success = webservice.Depot_ndf_rk(userkey, storage + "", new File(
						myuri.getPath()), type).getSuccess();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			_dialog.dismiss();
			// Unlocked before the success check, so the orientation is freed on failure too.
			unlockScreenOrientation();

			// A failed upload is told, and the screen stays so that the user can pick again or go
			// back: the sender's screen is not finished.
			if (!success) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.FileNotUploaded), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			Toast.makeText(getApplicationContext(),
					getString(R.string.FileUploaded), Toast.LENGTH_SHORT)
					.show();

			Intent intent = new Intent();
			if (_status == 2) {
				intent.setClass(Activity_choisir_storage_kn.this,
						NFMainActivity.class);
				// Closes the screen the files came from, so it is gone once the main screen opens.
				CostListActivity.getInstance().finish();

			} else if (_status == 1) {
				intent.setClass(Activity_choisir_storage_kn.this,
						MainActivity_KM.class);
				Activity_Archivage.getInstance().finish();
			}

			// Opens the chosen main screen, then ends this one so back does not return to the
			// storage list.
			startActivity(intent);
			finish();
		}

		private void lockScreenOrientation() {
			int currentOrientation = getResources().getConfiguration().orientation;
			// Any value other than portrait, including an undefined orientation, locks to
			// landscape.
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		private void unlockScreenOrientation() {
			// Hands orientation back to the sensor rather than to whatever was requested before
			// the lock.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

	}

}
