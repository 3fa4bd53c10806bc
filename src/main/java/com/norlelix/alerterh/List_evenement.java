/*
 * Lists the alert types from the list_type resource, each with its icon. Tapping a type builds a
 * new Alerte of that type, serialises it with Gson and opens Evenement. The activity passes the
 * JSON as "Alerte" and the type name as "strType", then closes itself.
 */
package com.norlelix.alerterh;

import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;

public class List_evenement extends BaseActivity {

	ListView list_evenement ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_list_evenement);
		Log.v("onCreate ", "Début");

		list_evenement = (ListView) findViewById(R.id.list_type);

		// Final, so the click listener can read it. It is the same array the adapter displays, so
		// position indexes both alike.
		final String[] list_type = getResources().getStringArray(
				R.array.list_type);

		list_evenement.setAdapter(new typeListAdapter());

		list_evenement.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				Toast.makeText(getApplicationContext(), list_type[position],
						Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				intent.setClass(List_evenement.this, Evenement.class);

				String type = list_type[position];
				Log.v("onItemClick ", "type - " + type);
				// A fresh alert holding only the chosen type. Nothing is stored here.
				Alerte alerte = new Alerte(type);

				Gson gson = new Gson();
				String stralerte = gson.toJson(alerte);
				Log.v("onItemClick ", "alerte - " + stralerte);

				intent.putExtra("Alerte", stralerte);
				intent.putExtra("strType", type);
				startActivity(intent);
				// Closes this screen, so going back from Evenement does not return to it.
				finish();

			}
		});
		Log.v("onCreate ", "Fin");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_list_evenement, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pairs list_type[i] with list_type_icone[i] by index, so both arrays must have at least as
	 * many entries as getCount returns.
	 */
	class typeListAdapter extends BaseAdapter {

		String list_type[];
		String list_image[];

		public typeListAdapter() {

			list_type = getResources().getStringArray(R.array.list_type);
			list_image = getResources().getStringArray(R.array.list_type_icone);

		}

		@Override
		public int getCount() {
			return list_type.length;
		}

		@Override
		public Object getItem(int position) {
			return list_type[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("getView ", "Début");

			// A new row is inflated on every call, and convertView is never reused.
			convertView = getLayoutInflater().inflate(R.layout.item_list_evenement,
					parent, false);
			TextView type = (TextView) convertView.findViewById(R.id.type_alerte);
			ImageView image = (ImageView) convertView.findViewById(R.id.image_alerte);

			type.setText(list_type[position]);
			Log.v("getView ", "type.setTex - " + list_type[position]);

			// Looks up the drawable whose resource name is the string in list_type_icone.
			// getIdentifier returns 0 when no drawable has that name.
			image.setImageResource(getResources().getIdentifier(list_image[position], "drawable", getPackageName()));

			Log.v("getView ", "Fin");

			return convertView;

		}

	}
}
