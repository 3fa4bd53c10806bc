package com.norlelix.alerterh;

/**
 * A storage (folder at the web service) that the user may upload to.
 */
public class Storage {

	int id;
	String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
