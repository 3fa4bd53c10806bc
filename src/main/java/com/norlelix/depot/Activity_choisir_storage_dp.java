/*
 * Picks a storage and uploads one file to it. onCreate reads the extras, normalises the document
 * type and reads the provider id from resources, then starts Mytask_storage to fetch the storage
 * list off the main thread. If exactly one storage comes back, the upload starts at once;
 * otherwise the list is shown and a tap starts it. depot_fichier uploads the file and, for a
 * positive depot id, marks the matching local Depot as shared. On success it opens Main_Depot and
 * finishes this screen. Both tasks read the fields that onCreate fills.
 */
package com.norlelix.depot;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Screen that picks a storage for one file upload. It reads the extras path, strDepotId, TYPE_DOC
 * and userkey, fetches the storages, uploads the file and, once it is stored, returns to
 * Main_Depot.
 */
public class Activity_choisir_storage_dp extends Activity {
	
	/**
	 * Filled by Mytask_storage on its background thread and read later on the UI thread by the
	 * adapter and the click listener; stays null when the fetch threw.
	 */
	List<Storage_dp> list_storage_dp;
	Mytask_storage task;
	depot_fichier depot_task;
	ListView list_view;
	String path;
	String userkey;
	String strProviderId = "";
	String strDepotId = "";
	Depot depot;
	String typeDoc = "";
	/**
	 * Parsed from strDepotId in onCreate; stays 0 when that extra is missing or empty, and then
	 * the shared-flag update in depot_fichier is skipped.
	 */
	int depotId = 0;
	/**
	 * Parsed from the providerId string resource; stays 0 if reading or parsing throws, because
	 * onCreate only logs that exception.
	 */
	int providerid = 0;
	/**
	 * Progress dialog created in depot_fichier.onPreExecute and dismissed in its onPostExecute.
	 */
	public ProgressDialog _dialog = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Activity_choisir_storage_dp onCreate ", "Début");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_choisir_storage_dp);
		ActionBar bar = this.getActionBar();
		bar.setIcon(android.R.color.transparent);
		Intent i = this.getIntent();
		// getExtras() is read once per extra, so the starting Intent must carry an extras bundle
		// or each of these reads throws.
		this.path = i.getExtras().getString("path");
		this.strDepotId = i.getExtras().getString("strDepotId");
		this.typeDoc = i.getExtras().getString("TYPE_DOC");
		if(this.strDepotId != null && !this.strDepotId.isEmpty()){
			// A non-numeric id makes parseInt throw NumberFormatException, which is not caught
			// here.
			this.depotId = Integer.parseInt(this.strDepotId);
		}
		Log.v("Activity_choisir_storage_dp onCreate ", "Try - strDepotId = " + this.strDepotId);
		// Permet de formater le type de document pour le service WS Déposer Doc
		if(this.typeDoc.equals("Relevé bancaire")){
			this.typeDoc = "Releve bancaire";
		}
		this.userkey = i.getExtras().getString("userkey");
		Log.v("Activity_choisir_storage_dp onCreate ", "path - " + this.path);
		Log.v("Activity_choisir_storage_dp onCreate ", "userkey - [masked]");
		
		try {
			Log.v("Activity_choisir_storage_dp onCreate ", "try - Début");
			this.strProviderId = getResources().getString(R.string.providerId);
			this.providerid = Integer.parseInt(strProviderId);
			Log.v("Activity_choisir_storage_dp onCreate ", "try - Fin");
		} catch (Exception e) {
			Log.v("Activity_choisir_storage_dp onCreate ", "Error Exception - " + e);
		}
		Log.v("Activity_choisir_storage_dp onCreate ", "Before task");
		task = new Mytask_storage();
		// Bound before execute so that onPostExecute can set the adapter on it.
		list_view = (ListView) findViewById(R.id.list_storage_dp);
		// Returns at once; the result is handled in Mytask_storage.onPostExecute on the UI thread.
		this.task.execute();
		Log.v("Activity_choisir_storage_dp onCreate ", "Fin");
	}
		

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_choisir_storage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fetches the storages for userkey and providerid in the background, then on the UI thread
	 * either uploads directly or lets the user choose.
	 */
	class Mytask_storage extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params){

			
			Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - Début");
			WebService ws= new WebService ();
			
			try {
				Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - try Début");
				Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - try userkey = [masked] providerid = " + providerid);
				// Network exceptions below are only logged, which leaves list_storage_dp null so
				// that onPostExecute reports the lost connection.
				list_storage_dp = ws.getliststorage_dp(userkey, providerid);
				Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - try Fin = " + list_storage_dp.toString());
			} catch (ClientProtocolException e) {
				Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - ClientProtocolException = " + e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - IOException = " + e);
				e.printStackTrace();
			}

			
			Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - Fin");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null list means the fetch failed; WSTools handles the lost connection and this
			// screen does nothing more.
			if (list_storage_dp == null) { new WSTools().lostConnection(); return; }
			Log.i("setbaseadapter",list_storage_dp.toString());
			
			Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - Début");
			Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - list_storage_dp = " + list_storage_dp.toString());
			// With a single storage there is nothing to choose, so its id goes straight to the
			// upload; with zero or several the list is shown, and an empty list simply shows no
			// rows.
			if(list_storage_dp.size()==1){
				Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - list_storage_dp = 1");
				int id = list_storage_dp.get(0).getId();
				Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - list_storage_dp = 1 and depotId = "+depotId);
				new depot_fichier (id, depotId).execute();
			}else{
				Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - list_storage_dp != 1");
				// The adapter reads list_storage_dp directly, so that list must not be replaced
				// while it is displayed.
				BaseAdapter mAdapter= new StorageAdapter();
				list_view.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged(); 
				list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
						Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - onItemClick");
						Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - depotId"+depotId);
						// The position indexes list_storage_dp directly, because the adapter shows
						// the items in list order.
						int idStorage = list_storage_dp.get(position).getId();
						Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute onItemClick - depotId"+depotId);
						// Each tap starts its own depot_fichier upload with the tapped storage's
						// id.
						new depot_fichier (idStorage, depotId).execute();
					}

				});
			}
			Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - Fin");
		}
	}
	
	/**
	 * Shows each storage's name in an item_list_storage row; item ids are the storage ids.
	 */
	class StorageAdapter extends BaseAdapter { 

		@Override
		public int getCount() { 
			return list_storage_dp.size(); 
		} 

		@Override
		public Object getItem(int position) { 
			return list_storage_dp.get(position); 
		} 

		@Override
		public long getItemId(int position) { 
			return list_storage_dp.get(position).getId(); 
		} 

		public View getView(int position, View convertView, ViewGroup parent) { 
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.item_list_storage, parent, false);
		 
			TextView mTitle = (TextView) v.findViewById(R.id.storage);
			mTitle.setText(list_storage_dp.get(position).getName());
			return v; 
		} 

	}
	
	/**
	 * Uploads the file at path to one storage. On success with a positive depot id it marks that
	 * local depot as shared; after a success it opens Main_Depot.
	 */
	class depot_fichier extends AsyncTask<Void, Void, Void>{
		
		/**
		 * storage is the storage id sent to DepotDoc; myDepotId is the local depot id, and 0 or
		 * less means no local depot is updated.
		 */
		int storage, myDepotId;
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on
		 * the UI thread.
		 */
		boolean success;
		
		public depot_fichier(int storageId, int myDepotId) {
			Log.v("Activity_choisir_storage_dp depot_fichier", "depot_fichier - id = " + storageId+" myDepotId = " + this.myDepotId);
			storage = storageId;
			this.myDepotId = myDepotId;
		}
		
		/**
		 * Orientation is locked before the dialog appears so a rotation cannot recreate the
		 * activity mid-upload; the lock is released only on failure, since success finishes the
		 * activity.
		 */
		protected void onPreExecute () {
			super.onPreExecute();
			this.lockScreenOrientation();
			Log.v("Activity_choisir_storage_dp depot_fichier", "onPreExecute - Début");
			String TITLE = Activity_choisir_storage_dp.this.getString( R.string.share_dialogTitle2 );
			Activity_choisir_storage_dp.this._dialog = ProgressDialog.show ( Activity_choisir_storage_dp.this, TITLE, Activity_choisir_storage_dp.this.getString (R.string.share_dialogText) );
			// Back presses and outside touches cannot dismiss the dialog; the cancel listener
			// below runs only if the dialog is cancelled in code.
			Activity_choisir_storage_dp.this._dialog.setCancelable( false );
			Activity_choisir_storage_dp.this._dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel( DialogInterface dialog ) {
					Activity_choisir_storage_dp.this.depot_task.cancel( true );
					finish( );
				}
			});
			Log.v("Activity_choisir_storage_dp depot_fichier", "onPreExecute - Fin");
			Activity_choisir_storage_dp.this._dialog.show( );
		}
		
		@Override
		protected Void doInBackground(Void... params ) {
			
			Log.v("Activity_choisir_storage_dp doInBackground ", "myDepotId = " + myDepotId);
			WebService ws= new WebService ();
			Log.v("Activity_choisir_storage_dp doInBackground ", "userkey = [masked]");
			Log.v("Activity_choisir_storage_dp doInBackground ", "storage Id = " + String.valueOf(storage));
			Log.v("Activity_choisir_storage_dp doInBackground ", "path = " + path);
			// The storage id is sent as a string, together with the file at path and the
			// normalised typeDoc.
			UploadResult_dp res = ws.DepotDoc(userkey, String.valueOf(storage), new File(path), typeDoc);
			success = res.getSuccess();
			
			// A depot is marked shared only when its id is positive and the upload succeeded.
			if(myDepotId >0 && res.getSuccess()){
				Log.v("Activity_choisir_storage_dp doInBackground ", "myDepotId != 0 = " + myDepotId);
				
				Depot_Manager_File manager = new Depot_Manager_File(new ContextWrapper( getApplicationContext()));
				List <Depot> list_depot = manager.get_depots();
				// The lookup is by position, so it relies on depot id n sitting at index n-1 of
				// get_depots(); e.g. myDepotId 3 reads index 2, and an id past the end throws
				// IndexOutOfBoundsException.
				depot = list_depot.get(myDepotId-1);
				Log.v("Activity_choisir_storage_dp doInBackground ", "depot before = " + depot);
				depot.setIsShared(true);
				// Persists the changed flag through Depot_Manager_File, still on the background
				// thread.
				manager.update_depot(depot);
				Log.v("Activity_choisir_storage_dp doInBackground ", "depot after = " + depot);
				
			}else{
				Log.v("Activity_choisir_storage_dp doInBackground ", "myDepotId = " + myDepotId);
			}
			return null;
		}
		/**
		 * After a failed upload the screen stays, so that another storage can be picked.
		 */
		protected void onPostExecute (Void result) {
			super.onPostExecute( result );
			// The dialog is dismissed first, then the toast text is chosen from success.
			_dialog.dismiss( );
			Toast.makeText(getApplicationContext(),getString(success ? R.string.FileUploaded : R.string.FileNotUploaded), Toast.LENGTH_SHORT).show();
			// On failure the orientation lock is lifted and the screen stays, so another storage
			// can be picked.
			if (!success) { unlockScreenOrientation(); return; }
			
			// On success Main_Depot opens and this activity finishes, so back does not return
			// here.
			final Intent i = new Intent(Activity_choisir_storage_dp.this, Main_Depot.class);
			startActivity(i);
			finish();
		}
		
		 /**
		  * Maps the current configuration to a fixed orientation; any value other than portrait,
		  * including undefined, locks to landscape.
		  */
		 private void lockScreenOrientation() {
				//stop screen from changing orientation
				int currentOrientation = getResources().getConfiguration().orientation;
				if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			
		}
		 /** Allow screen to switch orientations */
		private void unlockScreenOrientation() {
			// Hands the orientation back to the device sensor.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
}
