package com.norlelix.depot;

/**
 * A storage (folder at the web service) that a deposit may be uploaded to.
 */
public class Storage_dp {

	int id;
	String name;

	int getId() {
		return id;
	}

	String getName() {
		return name;
	}
}
