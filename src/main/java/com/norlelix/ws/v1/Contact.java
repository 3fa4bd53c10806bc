package com.norlelix.ws.v1;

import com.norlelix.tools.ListAdditionalInformation;

/**
 * A contact of an account: names, mail, picture address ("" when none) and extra fields.
 */
public class Contact {

	String firstname = "";
	String lastname = "";
	String email = "";
	String image = "";
	ListAdditionalInformation extra = new ListAdditionalInformation();

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getEmail() {
		return email;
	}

	public String getImage() {
		return image;
	}

	public ListAdditionalInformation getExtra() {
		return extra;
	}
}
