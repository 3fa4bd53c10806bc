package com.norlelix.depot;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stores each Depot as one Gson JSON file in the app-private directory "Depot", named by its id.
 * get_depots gives them in id order, so that id N is found at position N-1.
 */
class Depot_Manager_File {

	private File main_dir;
	private Gson gson = new Gson();

	Depot_Manager_File(ContextWrapper cw) {
		main_dir = cw.getDir("Depot", Context.MODE_PRIVATE);
	}

	void add_depot(Depot depot) {
		Log.v("add_depot ", "depot = " + depot);
		try {
			FileWriter w = new FileWriter(new File(main_dir, Integer.toString(depot.getId())));
			w.write(gson.toJson(depot));
			w.close();
		} catch (IOException e) {
			Log.v("add_depot ", "IOException = " + e);
		}
	}

	/** The file named by the id is rewritten whole. */
	void update_depot(Depot depot) {
		add_depot(depot);
	}

	List<Depot> get_depots() {
		List<Depot> resultat = new ArrayList<Depot>();
		for (File f : main_dir.listFiles()) {
			try {
				FileReader r = new FileReader(f);
				resultat.add(gson.fromJson(r, Depot.class));
				r.close();
			} catch (IOException e) {
				Log.v("get_depots ", "IOException = " + e);
			} catch (JsonParseException e) {
				Log.v("get_depots ", "JsonParseException = " + e);
			}
		}
		// listFiles gives no set order.
		Collections.sort(resultat, new Comparator<Depot>() {
			public int compare(Depot a, Depot b) {
				return Integer.compare(a.getId(), b.getId());
			}
		});
		return resultat;
	}
}
