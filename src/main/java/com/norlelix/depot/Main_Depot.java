package com.norlelix.depot;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Start screen of the deposits: the stored deposits, newest first, with date, type and shared
 * state; a new deposit of one of the four types; an unshared deposit reopens.
 */
public class Main_Depot extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_main_depot);
		Log.v("Main_Depot onCreate ", "Début");

		Button boutton_adddepot = (Button) findViewById(R.id.add_depot);
		ListView depot_list = (ListView) findViewById(R.id.list_depot);
		depot_list.setAdapter(new depotListAdapter(new Depot_Manager_File(new ContextWrapper(getApplicationContext())).get_depots()));

		boutton_adddepot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choisir_type();
			}
		});
		Log.v("Main_Depot onCreate ", "Fin");
	}

	/** The four types of Depot, each row an item_list_evenement; one opens a new Depot of it. */
	void choisir_type() {
		final String[] list_type = getResources().getStringArray(R.array.depot_types);
		ArrayAdapter<String> types = new ArrayAdapter<String>(this, R.layout.item_list_evenement, R.id.type_alerte, list_type) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((ImageView) v.findViewById(R.id.image_alerte)).setImageResource(icone(list_type[position]));
				return v;
			}
		};
		new AlertDialog.Builder(this).setTitle(R.string.depot_type_titre)
				.setAdapter(types, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						String type = list_type[position];
						Intent intent = new Intent(Main_Depot.this, Evenement.class);
						intent.putExtra("Depot", new Gson().toJson(new Depot(type)));
						intent.putExtra("strType", type);
						startActivity(intent);
						finish();
					}
				}).show();
	}

	/** The icon of a type: depot_types_icone names the drawable of each of depot_types. */
	int icone(String type) {
		int i = Arrays.asList(getResources().getStringArray(R.array.depot_types)).indexOf(type);
		return i < 0 ? 0 : getResources().getIdentifier(getResources().getStringArray(R.array.depot_types_icone)[i], "drawable", getPackageName());
	}

	class depotListAdapter extends BaseAdapter {

		List<Depot> liste;
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

		depotListAdapter(List<Depot> aliste) {
			liste = aliste;
		}

		@Override
		public int getCount() {
			return liste.size();
		}

		@Override
		public Object getItem(int position) {
			return liste.get(liste.size() - position - 1);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.item_list_instance_evenement, parent, false);
			// Newest (highest id) first.
			final Depot depot = (Depot) getItem(position);
			((TextView) convertView.findViewById(R.id.date_alerte)).setText(format.format(depot.getDate()));
			((TextView) convertView.findViewById(R.id.type_alerte)).setText(depot.getType());
			((TextView) convertView.findViewById(R.id.id_alerte)).setText(depot.getId() + "");
			((ImageView) convertView.findViewById(R.id.image_alerte_instance)).setImageResource(icone(depot.getType()));
			ImageView states = (ImageView) convertView.findViewById(R.id.image_alerte_states);
			states.setBackgroundResource(depot.getIsShared() ? R.drawable.ic_alertrh_shared : R.drawable.ic_alertrh_non_shared);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A shared deposit does not open.
					if (!depot.getIsShared()) {
						Intent intent = new Intent(Main_Depot.this, Evenement.class);
						intent.putExtra("Id", depot.getId() + "");
						intent.putExtra("strType", depot.getType());
						startActivity(intent);
						finish();
					}
				}
			});
			return convertView;
		}
	}
}
