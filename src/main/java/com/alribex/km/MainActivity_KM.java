/*
 * Shows the archive batches of trips (Archivage_KMPath) stored in Database_IK and opens
 * Activity_Archivage for the one tapped, passing it as a JSON string in the "Archivage" extra.
 * onResume reloads the list from the database each time the screen comes back and hands the same
 * list object to a new adapter. The click listener set in onCreate reads that field by position,
 * so adapter rows and list indexes always match. At start the screen asks for fine location
 * permission. The menu either creates a new archive in the database and opens it, or goes back to
 * MenuOutilsGestionActivity.
 */
package com.alribex.km;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ace.MenuOutilsGestionActivity;
import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;

import java.util.List;

public class MainActivity_KM extends BaseActivity {
	
	ListView  list_archivage_view;
	/**
	 * Replaced in each onResume and shared with the click listener, which indexes it with the
	 * tapped row position.
	 */
	List<Archivage_KMPath>  liste_archivage;
	int permissionCheck = PackageManager.PERMISSION_GRANTED;
	/**
	 * Request code sent with the permission request and checked again in
	 * onRequestPermissionsResult to recognise its answer.
	 */
	private static final int ACCES_FINE_LOCATION_PERMISSION_REQUEST = 791;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_main_activity__km); 

		permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		Log.e("KMGetLocationActivity", " permissionCheck = "+permissionCheck);

		//si la permission manque, on la demande
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// The request is asynchronous: onCreate goes on building the list at once, and the
			// user's answer arrives later in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this
					, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
					,ACCES_FINE_LOCATION_PERMISSION_REQUEST);
		}
		
		list_archivage_view = (ListView)findViewById(R.id.liste_archivage);
		setAction();
	} 

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		// Results for other request codes go to the superclass untouched.
		if (requestCode == ACCES_FINE_LOCATION_PERMISSION_REQUEST) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//Nothing do do
			} else {
				// On denial, or a result array that is not exactly one entry, only the rationale
				// query is made. The screen stays open either way.
				shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
			}
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/**
	 * So far is just for archivage list view
	 */
	void setAction(){
		// The position is taken from the list loaded by the latest onResume, which is the same
		// list the adapter shows.
		AdapterView.OnItemClickListener archivageListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Archivage_KMPath a = liste_archivage.get(position);
				Intent intent = new Intent();
				intent.setClass(MainActivity_KM.this, Activity_Archivage.class);
				Gson gson = new Gson();
				String   param = gson.toJson(a);
				intent.putExtra("Archivage", param);
				startActivity(intent);
			}
	    };
	    list_archivage_view.setOnItemClickListener(archivageListener);
	}
	
	
	/**
	 * Adapter over one snapshot of archives. Each call to getView inflates a new row and does not
	 * reuse convertView.
	 */
	class archivageList extends BaseAdapter{
		List<Archivage_KMPath> liste_archivage;
		
		public archivageList(List<Archivage_KMPath> liste_a) {
			liste_archivage = liste_a;
		}
		
		public int getCount() {
			return liste_archivage.size();
		}

		public Object getItem(int pos) {
			return liste_archivage.get(pos);
		}

		public long getItemId(int pos) {
			// Row ids come from the archive ids, not from the positions.
			return liste_archivage.get(pos).getId();//just return 0 if your list items do not have an Id variable.
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_archivage_km, parent,false);

			TextView labelView    = (TextView) view.findViewById(R.id.label_archivage);
			TextView nb_pathView  = (TextView) view.findViewById(R.id.nb_path);
			ImageView sendView    = (ImageView) view.findViewById(R.id.archivage_send);

			Archivage_KMPath a = liste_archivage.get(position);

			if(a.getIsModify())
				labelView.setText(a.getLabel());
			else
				labelView.setText(a.getLabel());

			// For example, 3 trips totalling 42.5 display as "3 trajets / 42.5 km".
			nb_pathView.setText(a.getNb_path()+" trajets / "+a.getSum_distance()+" km");
			// The check picture is set only for sent archives. Other rows keep whatever image the
			// layout declares.
			if(a.getSend())
				sendView.setImageResource(R.drawable.picto_ok);

			return view;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reading from the database on every resume makes changes made in Activity_Archivage
		// appear when the user comes back.
		Database_IK my_db = new Database_IK(getApplicationContext());
		liste_archivage = my_db.getAllArchivages();
		archivageList adapter = new archivageList(liste_archivage); 
		list_archivage_view.setAdapter(adapter); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity__km, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without doing anything.
			return true;
		}
		else if(id == android.R.id.home){
			// Closes the archive screen still held as a static instance before going back to the
			// tools menu.
			if(Activity_Archivage.getInstance()!=null)
				Activity_Archivage.getInstance().finish();
			startActivity(new Intent(this, MenuOutilsGestionActivity.class));
			finish();
			return true;
		}
		else if(id == R.id.km_new_archivage){
			Intent intent = new Intent();
			intent.setClass(MainActivity_KM.this, Activity_Archivage.class);
			Database_IK my_db = new Database_IK(getApplicationContext());
			// The archive is created in the database before the editor opens, so
			// Activity_Archivage receives a record that already exists.
			Archivage_KMPath new_a = my_db.create_archivage();
			Gson gson = new Gson();
			String param = gson.toJson(new_a);
			intent.putExtra("Archivage", param);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
