package com.norlelix.ws.v1;

/**
 * Answer of the web service to a login by password hash: the user key, "" when refused.
 */
public class WSConnectionH {

	String userKey = "";

	public String getUserKey() {
		return userKey;
	}
}
