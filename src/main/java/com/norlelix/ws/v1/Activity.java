package com.norlelix.ws.v1;

/**
 * One entry of an account's activity feed: what was done (action code such as FileUploaded), by
 * whom, when, and on which element.
 */
public class Activity {

	String action;
	int authorType;
	String date;
	String elementTitle;
	String elementURL;
	String customerFolder;
	String author;

	public String getAction() {
		return action;
	}

	public int getAuthorType() {
		return authorType;
	}

	public String getDate() {
		return date;
	}

	public String getElementTitle() {
		return elementTitle;
	}

	public String getElementURL() {
		return elementURL;
	}

	public String getCustomerFolder() {
		return customerFolder;
	}

	public String getAuthor() {
		return author;
	}
}
