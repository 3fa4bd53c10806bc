package com.alribex.base;

/**
 * One portal login of a user: the storage it opens, with its login and password.
 */
public class NetexcomInfo {

	String login;
	String password;
	String storage;

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String getStorage() {
		return storage;
	}
}
