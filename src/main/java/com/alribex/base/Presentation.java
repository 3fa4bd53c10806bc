package com.alribex.base;

/**
 * The firm's presentation: an HTML description, its phone and its web site.
 */
public class Presentation {

	String description;
	String phone;
	String webSite;

	public String getDescription() {
		return description;
	}

	public String getPhone() {
		return phone;
	}

	public String getWebSite() {
		return webSite;
	}
}
