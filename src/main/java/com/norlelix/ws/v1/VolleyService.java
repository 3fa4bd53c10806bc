package com.norlelix.ws.v1;

/** PLACEHOLDER: to be written (issue 3). */
public class VolleyService {

	public String getConnexionUrl(boolean provider) {
		return WebService.url;
	}
}
