package com.norlelix.ws.v1;

/**
 * A news item: title, HTML message, picture address and date.
 */
public class Actuality {

	String title = "";
	String message = "";
	String image = "";
	String date = "";

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getImage() {
		return image;
	}

	public String getDate() {
		return date;
	}
}
