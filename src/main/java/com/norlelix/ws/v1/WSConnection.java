package com.norlelix.ws.v1;

/**
 * Answer of the web service to a login: the user key, and a message that is empty on success and
 * says why the login was refused otherwise.
 */
public class WSConnection {

	String userKey = "";
	String message = "";

	public String getUserKey() {
		return userKey;
	}

	public String getMessage() {
		return message;
	}
}
