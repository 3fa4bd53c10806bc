/*
 * Lets the user pick a remote storage and uploads a local file to it. onCreate reads the file
 * path, user key, alert id and alert type from the launching intent and a provider id from
 * resources, then runs Mytask_storage to fetch the user's storages off the UI thread. That result
 * lands in the shared list_storage field, which StorageAdapter and the click listener both read.
 * With exactly one storage the upload starts at once; otherwise the user taps one. depot_fichier
 * then uploads the file, marks the local alert as shared on success and returns to Main_Alerte_RH,
 * while a failure leaves the list on screen.
 */
package com.norlelix.alerterh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.widget.AdapterView.OnItemClickListener;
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

public class Activity_choisir_storage extends Activity {

	//Services web
	Mytask_storage task;
	depot_fichier depot_task;
		
	//listview
	ListView list_view;
	
	//variables
	String path ;
	String strProviderId = "";
	String strAlertRhId = "";
	/**
	 * Stays 0 when the extra is null or empty, and depot_fichier only marks an alert as shared
	 * when this is above 0.
	 */
	int alertRhId =0 ;
	/**
	 * Left at 0 if the providerId resource can't be parsed, and that 0 is still sent to
	 * getliststorage.
	 */
	int providerid  = 0 ;
	/**
	 * Shown by depot_fichier while the upload runs and dismissed in its onPostExecute before any
	 * toast.
	 */
	public ProgressDialog _dialog = null;
	String userkey ;
	Alerte alerte;
	
	/**
	 * Written by Mytask_storage on its background thread and read on the UI thread from
	 * onPostExecute on; null until a fetch succeeds.
	 */
	List<Storage> list_storage;

	String typeAlerteRh  = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_choisir_storage);
		getActionBar().setIcon(android.R.color.transparent);
		
		Intent intent = getIntent();
		// getExtras() is dereferenced with no null check, so the activity must be started with
		// extras; path names the local file that depot_fichier uploads.
		path = intent.getExtras().getString("path");
		strAlertRhId =  intent.getExtras().getString("strAlertRhId");
		if (strAlertRhId != null && !strAlertRhId.isEmpty())
		{
			// For example "12" gives 12; a non-numeric value throws here, because this parseInt is
			// outside any try.
			alertRhId = Integer.parseInt(strAlertRhId);
		}
		typeAlerteRh =  intent.getExtras().getString("type_Alerte_RH");

		userkey = intent.getExtras().getString("userkey");
		
		// A missing or non-numeric providerId is only logged, and onCreate carries on.
		try {
			strProviderId = (getResources().getString(R.string.providerId));
			providerid = Integer.parseInt(strProviderId);
		} catch (Exception e) {
			Log.v("onCreate ", "Error Exception - " + e);
		}
		
		task = new Mytask_storage();
		
		    
		list_view = (ListView)findViewById(R.id.list_storage);

	    // No adapter is set until the fetch returns, so the list starts out empty.
	    task.execute();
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
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	//Classe adapter
	class StorageAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return list_storage.size();
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        return list_storage.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	    	// Returns the storage id, so the click listener's last argument equals
	    	// list_storage.get(position).getId().
	    	return list_storage.get(position).getId();
	    }

	    
	    public View getView(int position, View convertView, ViewGroup parent) {
	        LayoutInflater inflater =  getLayoutInflater();
	        
	        View v = inflater.inflate(R.layout.item_list_storage, parent,false);

	        TextView lblstorage = (TextView) v.findViewById(R.id.storage);
	       
	        lblstorage.setText(list_storage.get(position).getName());
		    
	        return v;
	    }
	    
	   
	}
	
	
	//Tache Asynchrone liste storages
	class Mytask_storage extends AsyncTask<Void, Void, Void> {
			
	 @Override
		protected Void doInBackground(Void... params) {
		 	WebService fns = new WebService();
		 	
	           try {

	        	// If either exception is thrown, this assignment is skipped, so list_storage stays
	        	// null and onPostExecute reports a lost connection.
	        	list_storage =fns.getliststorage(userkey,providerid);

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
			if (list_storage == null) {
				new WSTools().lostConnection();
				return;
			}
			Log.i("setbaseadapter", list_storage.toString());
			
			// Si un seul storage est renvoye => on passe directement a l'upload
			if (list_storage.size() == 1)
			{
				// The single storage is used without the list ever being shown.
				new depot_fichier(list_storage.get(0).getId(), alertRhId).execute();
			}
			else 
			{

				// Zero storages also land here, which gives an empty list with nothing to tap.
				BaseAdapter adapter = new StorageAdapter();
			    
			    list_view.setAdapter(adapter);
			    adapter.notifyDataSetChanged();
			    list_view.setOnItemClickListener(			    		
			    		new  OnItemClickListener() {
				 
			        		public void onItemClick(AdapterView<?> adapter, 
			                    View view, 
			                    int position,
			                    long store) {
			        			
			        			// The storage is read by position from list_storage, e.g. tapping
			        			// the second row uploads to list_storage.get(1).
			        			int id = list_storage.get(position).getId();
			        			
			        			new depot_fichier(id, alertRhId).execute();
            
			        		}
				 
			        }); 
			     
			}
			
		}		

}
	
	//Tache Asynchrone depot fichier
	class  depot_fichier  extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Storage id chosen in the list, or the only one returned.
		 */
		int storage = 0;
		int myAlertRhId = 0;
		UploadResult uploadResult;
		
		public depot_fichier(int mystorage, int AlertRhId) {
			storage = mystorage;
			myAlertRhId = AlertRhId;
				
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
			// Holds the screen in its current orientation until the upload finishes; it is
			// released only on failure.
			lockScreenOrientation();
			String msg =           		
       	    		getString(R.string.share_dialogTitle2); 
			
			
			_dialog = ProgressDialog.show(Activity_choisir_storage.this,  msg,  getString(R.string.share_dialogText));
			_dialog.setCancelable(false);
			_dialog.setOnCancelListener(new OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface dialog) {			    	
			    	depot_task.cancel(true);
			        Activity_choisir_storage.this.finish();
			    }
			});
			
			_dialog.show();										
			
		}
		

		@Override
		protected Void doInBackground(Void... params) {
			WebService fns = new WebService();
			
			// The web service takes the storage id as a string, e.g. 7 is sent as "7".
			String strstorge = "" + storage; 
			
			uploadResult = fns.DepotAlerteRH(userkey, strstorge, new File(path), typeAlerteRh);

			// This runs on the background thread right after the upload; with alertRhId 0 (no
			// alert extra) nothing is marked, even when the upload succeeds.
			if ((myAlertRhId > 0) && (uploadResult.getSuccess() == true))
			{
				
				Alerte_Manager_File alerte_m = new Alerte_Manager_File(new ContextWrapper(getApplicationContext()));
				alerte = alerte_m.get_alerte(myAlertRhId);
				// An alert dated over 30 days back is purged by get_alerte's listing: nothing to mark.
				if (alerte != null) {
					alerte.setIsShared(true);
					alerte_m.update_alerte(alerte);
				}
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			_dialog.dismiss();
			
			// A failed upload is said so, and the screen stays for another try.
			if (!uploadResult.getSuccess()) {
				Toast.makeText(getApplicationContext(), 
						getString(R.string.FileNotUploaded), 
						Toast.LENGTH_SHORT).show();
				// Only the failure path unlocks the orientation, because the success path finishes
				// the activity.
				unlockScreenOrientation();
				return;
			}
			Toast.makeText(getApplicationContext(), 
					getString(R.string.FileUploaded), 
					Toast.LENGTH_SHORT).show();
			
			// On success this opens Main_Alerte_RH and closes this screen, so the storage list is
			// not shown again.
			Intent intent = new Intent(Activity_choisir_storage.this, Main_Alerte_RH.class);
        	startActivity(intent);
        	Activity_choisir_storage.this.finish();
		}		
		


				// Bloquer l'orientation de l'ecran
		    private void lockScreenOrientation() {
		      // Any value other than portrait, including square or undefined, is locked as
		      // landscape.
		      int currentOrientation = getResources().getConfiguration().orientation;
		      
		      if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
		        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		      } else {
		        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		      }
		    }

		    // Deblocage de l'orientation de l'ecran
		    private void unlockScreenOrientation() {
		      // SENSOR lets the device's rotation drive the orientation again.
		      setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		    }
				
		
	}
	
}
