package com.norlelix.ws.v1;

/**
 * Addresses of the calls the app makes with Volley: the login, posted {email, password} and
 * answered with a WSConnection.
 */
public class VolleyService {

	public String getConnexionUrl(boolean provider) {
		return WebService.url + (provider ? "login/provider" : "login/customer");
	}
}
