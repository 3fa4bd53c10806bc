package com.norlelix.tools;

/** PLACEHOLDER: to be written (issue 5). */
public class WSTools {

	public void lostConnection() {
	}
}
