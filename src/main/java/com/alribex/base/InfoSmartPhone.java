package com.alribex.base;

/**
 * The firm's contact details and store links for the smartphone app, as the web service gives
 * them.
 */
public class InfoSmartPhone {

	int id;
	String address;
	String phoneNumber;
	String webSite;
	String cabinetName;
	String mailContact;
	String linkAndroid;
	String linkApple;

	public int getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getWebSite() {
		return webSite;
	}

	public String getCabinetName() {
		return cabinetName;
	}

	public String getMailContact() {
		return mailContact;
	}

	public String getLinkAndroid() {
		return linkAndroid;
	}

	public String getLinkApple() {
		return linkApple;
	}
}
