/*
 * Main screen of the alerts. It loads the stored alerts once through Alerte_Manager_File and shows
 * them highest id first, with date, type, person, id, shared state and type icon. The add button
 * opens List_evenement. The home button goes to MenuOutilsActivity. Tapping an alert that is not
 * shared opens Evenement with a new alert of that type plus the tapped id. Each of these moves
 * closes this activity.
 */
package com.norlelix.alerterh;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.ace.MenuOutilsActivity;
import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main_Alerte_RH extends BaseActivity {
	String str="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_main__alerte__rh);
		Log.v("onCreate ","Début");
		
	    // Ajout des composants graphiques
		Button boutton_addalerte = (Button) findViewById(R.id.add_alerte);
		ListView alerte_list = (ListView) findViewById(R.id.list_alerte);
		
	    // Instanciation du Manager d'Alerte
	    Alerte_Manager  tempm  = new Alerte_Manager_File(new ContextWrapper(getApplicationContext()));
	    // The adapter gets get_alertes once, which also deletes the files of alerts older than 30
	    // days. The list is not reloaded while the screen stays open.
	    Log.v("onCreate ","temp OK");
	  
	    // Mise à jour de la liste d'alerte
		alerte_list.setAdapter(new alerteListAdapter(tempm.get_alertes()));
		Log.v("onCreate ","list_alerte OK");
		
		// Définition du comportement si click
		boutton_addalerte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens type selection to create an alert and closes this screen.
				Intent intent = new Intent();
				intent.setClass(Main_Alerte_RH.this, List_evenement.class);
				startActivity(intent); 
				finish();
				
			}
			
		});
		
		Log.v("onCreate ","Fin");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar home button leads back to the tools menu activity.
		if(id == android.R.id.home){
			startActivity(new Intent(this, MenuOutilsActivity.class));
			finish();
		}
		
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	class alerteListAdapter extends BaseAdapter {

		List<Alerte> liste;
		
		String list_type[];
		String list_image[];
		SimpleDateFormat  format = new SimpleDateFormat ("dd/MM/yyyy");
		
		/**
		 * Maps each type name to its icon name, built from the two resource arrays by matching
		 * index.
		 */
		Map<String, String> dic = new HashMap<String, String>();

		public alerteListAdapter(List<Alerte> aliste) {
			
			list_type = getResources().getStringArray(R.array.list_type);
			list_image = getResources().getStringArray(R.array.list_type_icone);
			
			int size = list_type.length;
		            for (int i = 0;i < size ;i++ ) {
		            	dic.put(list_type[i], list_image[i]);
		            }

		   liste=aliste;	
		}	
		@Override
		public int getCount() {
		   return liste.size();
		}

		@Override
		public Object getItem(int position) {
			return liste.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
			convertView = getLayoutInflater().inflate(R.layout.item_list_instance_evenement, parent,false);
			
			TextView date_alerte = (TextView) convertView.findViewById(R.id.date_alerte);
			TextView type_alerte = (TextView) convertView.findViewById(R.id.type_alerte);
			TextView personne_alerte = (TextView) convertView.findViewById(R.id.personne_alerte);
			TextView id_alerte = (TextView) convertView.findViewById(R.id.id_alerte);
			
			ImageView image_alerte_instance = (ImageView) convertView.findViewById(R.id.image_alerte_instance);
            ImageView image_alerte_states = (ImageView) convertView.findViewById(R.id.image_alerte_states);
			
			// Reverses the order: with 3 alerts, position 0 shows liste.get(2). Since files()
			// sorts ids ascending, the highest id is shown first.
			Alerte currentalerte = liste.get(liste.size()-position-1);

			
			date_alerte.setText(format.format(currentalerte.getDate()));
			
			type_alerte.setText(currentalerte.getType().trim());
			
			personne_alerte.setText(currentalerte.getPrenom().trim()+"  "+currentalerte.getNom().trim());
			
			// The id is written into the row so the click handler can read it back from the view.
			id_alerte.setText(currentalerte.getId()+"");
			
			if ((currentalerte.isShared)){
				image_alerte_states.setBackgroundResource(R.drawable.ic_alertrh_shared);
			}
			else{
				image_alerte_states.setBackgroundResource(R.drawable.ic_alertrh_non_shared);
			}
			
			// The icon is found through the untrimmed type, so the stored type must match a
			// list_type entry exactly.
			image_alerte_instance.setImageResource(getResources().getIdentifier(dic.get(currentalerte.getType()), "drawable", getPackageName()));
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The id and type are taken from the clicked row's text rather than from
					// currentalerte.
					TextView id_alerte = (TextView) view.findViewById(R.id.id_alerte);
					TextView type_alerte = (TextView) view.findViewById(R.id.type_alerte);
					
					String str_id = id_alerte.getText().toString();
					String str_type = type_alerte.getText().toString();
					// Reloads from disk, which purges old alerts again, and takes the alert of that id.
					Alerte_Manager  tempm  = new Alerte_Manager_File(new ContextWrapper(getApplicationContext()));
					Alerte alerte = tempm.get_alerte(Integer.parseInt(str_id));
					// A click on a shared alert does nothing. Only non-shared alerts open for
					// editing.
					if (!alerte.isShared){
					Toast.makeText(getApplicationContext(), str_type,
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					intent.setClass(Main_Alerte_RH.this, Evenement.class);
					// A new alert of that type is sent, not the stored one. The stored alert is
					// identified only by the "Id" string extra.
					String stralerte = new Gson().toJson(new Alerte(str_type));
					intent.putExtra("Alerte", stralerte);
					intent.putExtra("Id", str_id);
					intent.putExtra("strType", str_type);
					startActivity(intent);
					finish();
					}
				
				}
			});
	     
		return convertView;
		
		}
	}
	
	
	
	}
