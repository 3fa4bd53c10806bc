/*
 * Shows the trips of one mileage statement stored in Database_IK, lets the user add or edit a trip
 * in a dialog, and sends the statement as a spreadsheet. The statement arrives as JSON in the
 * extra "Archivage". Each save writes the trip, marks the statement modified and reloads the list
 * through refresh(). Sending writes an .xls file, sets the sending flag and starts the SSO login.
 * When the upload side later calls finish() through getInstance(), the statement is saved as sent
 * and unmodified.
 */
package com.alribex.km;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.tools.Activity_Login_SSO;
import com.norlelix.tools.MyCompanyFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * One mileage statement: its trips; add a trip, edit one, send the statement as an .xls file.
 */
public class Activity_Archivage extends BaseActivity {

	// The running screen. Kept after onDestroy: Activity_choisir_storage_kn calls
	// getInstance().finish() without a null check.
	private static Activity_Archivage instance;

	/**
	 * Decoded from the intent; its id selects the trips, and it is written back to the database
	 * after each change.
	 */
	Archivage_KMPath archivage;
	// Set by send(), cleared when the screen comes back to the front: the statement is marked
	// sent in finish(), which Activity_choisir_storage_kn calls once the upload is done.
	boolean sending;
	Database_IK my_db;
	/**
	 * Read by both the adapter and the click handler and replaced by each refresh(), so a click
	 * position points at the trip in that row.
	 */
	List<KMPath> liste_path;
	ListView list_path_view;

	public static Activity_Archivage getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so that getInstance() returns this screen while the upload runs.
		instance = this;
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_archivage_km);

		archivage = new Gson().fromJson(getIntent().getStringExtra("Archivage"), Archivage_KMPath.class);
		my_db = new Database_IK(getApplicationContext());

		((TextView) findViewById(R.id.archivage_label)).setText(archivage.getLabel());
		list_path_view = (ListView) findViewById(R.id.liste_path);
		list_path_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edit_path(liste_path.get(position));
			}
		});
		refresh();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// If the user comes back here, for example with Back from the login, a later finish() no
		// longer marks the statement sent.
		sending = false;
	}

	@Override
	public void finish() {
		if (sending) {
			// Cleared first, so a second finish() does not write the statement again.
			sending = false;
			archivage.send = true;
			archivage.isModify = false;
			my_db.update_archivage(archivage);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper stays open until the screen is destroyed, because refresh() and the dialogs
		// use it until then.
		my_db.close();
	}

	void refresh() {
		liste_path = my_db.getPaths(archivage.getId());
		list_path_view.setAdapter(new pathList());
	}

	/** Edits the trip's client, addresses and distance; a new trip (id 0) is stored on Enregistrer only. */
	void edit_path(final KMPath path) {
		final View form = getLayoutInflater().inflate(R.layout.dialog_path_km, null);
		final EditText client = (EditText) form.findViewById(R.id.edit_client);
		final EditText from = (EditText) form.findViewById(R.id.edit_from);
		final EditText to = (EditText) form.findViewById(R.id.edit_to);
		final EditText dist = (EditText) form.findViewById(R.id.edit_dist);
		client.setText(path.getClient());
		from.setText(path.getAdd_1());
		to.setText(path.getAdd_2());
		// A distance of 0, as on a new trip, leaves the field empty instead of showing 0.
		if (path.getDist() != 0)
			dist.setText(path.getDist() + "");

		new AlertDialog.Builder(this)
				.setTitle(R.string.km_path)
				.setView(form)
				.setPositiveButton(R.string.km_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A comma is taken as the decimal mark, so " 12,5 " becomes 12.5, and an
						// empty field saves 0.
						String d = dist.getText().toString().trim().replace(',', '.');
						try {
							path.setDist(d.isEmpty() ? 0 : Double.parseDouble(d));
						} catch (NumberFormatException e) {
							// Nothing is saved on a bad number, and the dialog still closes, so
							// the user has to open the trip again.
							Toast.makeText(getApplicationContext(), R.string.km_bad_dist, Toast.LENGTH_SHORT).show();
							return;
						}
						path.setClient(client.getText().toString());
						path.setAdd_1(from.getText().toString());
						path.setAdd_2(to.getText().toString());
						// create_path gives the trip today's date and its database id; a trip that
						// already has an id is written through its own commit.
						if (path.getId() == 0)
							my_db.create_path(archivage.getId(), path);
						else
							path.commit(my_db);
						// Each saved edit marks the statement modified, and its send flag is left
						// as it is.
						archivage.isModify = true;
						my_db.update_archivage(archivage);
						refresh();
					}
				})
				.setNegativeButton(R.string.km_cancel, null)
				.show();
	}

	/**
	 * Writes the trips to an .xls file, one row per trip, and hands the file to the login, after
	 * which Activity_choisir_storage_kn uploads it and finishes this screen (see finish()).
	 */
	void send() {
		// Named after the statement id, e.g. releve_km_7.xls for id 7, in the app's private files
		// folder; sending again overwrites it.
		File file = new File(getFilesDir(), "releve_km_" + archivage.getId() + ".xls");
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet("Trajets");
		// Row i holds trip i, starting at row 0, with no header row.
		for (int i = 0; i < liste_path.size(); i++)
			liste_path.get(i).create_row(sheet.createRow(i));
		try {
			FileOutputStream out = new FileOutputStream(file);
			workbook.write(out);
			out.close();
			workbook.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write error sending stays false, so nothing is marked sent.
			return;
		}

		// Set only once the file is written; finish() reads it after the upload.
		sending = true;
		((MyCompanyFiles) getApplication()).setType(1);
		Intent intent = new Intent(this, Activity_Login_SSO.class);
		intent.putExtra("status", 1);
		intent.putExtra("file_uri", Uri.fromFile(file));
		startActivity(intent);
	}

	class pathList extends BaseAdapter {

		/**
		 * Uses the device locale, so 12.5 is shown as 12,5 in a French locale.
		 */
		NumberFormat nf = NumberFormat.getNumberInstance();

		public int getCount() {
			return liste_path.size();
		}

		public Object getItem(int pos) {
			return liste_path.get(pos);
		}

		public long getItemId(int pos) {
			// The trip's database id, not its position.
			return liste_path.get(pos).getId();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_path_km, parent, false);
			KMPath p = liste_path.get(position);
			((TextView) view.findViewById(R.id.path_date)).setText(p.getNiceDate("/"));
			((TextView) view.findViewById(R.id.path_client)).setText(p.getClient());
			((TextView) view.findViewById(R.id.path_dist)).setText(nf.format(p.getDist()) + " km");
			((TextView) view.findViewById(R.id.path_from)).setText(p.getAdd_1());
			((TextView) view.findViewById(R.id.path_to)).setText(p.getAdd_2());
			return view;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_archivage_km, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.km_add_path) {
			// Nothing is stored until the dialog's save button is pressed.
			edit_path(new KMPath());
			return true;
		} else if (id == R.id.km_send) {
			send();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
