package com.norlelix.depot;

import android.content.ContextWrapper;

import java.util.List;

/** PLACEHOLDER: to be written (issue 8). */
class Depot_Manager_File {

	Depot_Manager_File(ContextWrapper cw) {
	}

	List<Depot> get_depots() { return null; }
	void add_depot(Depot depot) { }
	void update_depot(Depot depot) { }
}
