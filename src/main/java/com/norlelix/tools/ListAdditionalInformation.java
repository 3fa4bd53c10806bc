package com.norlelix.tools;

import java.util.ArrayList;

/**
 * A contact's extra fields, each a name and a value (phone, address...).
 */
public class ListAdditionalInformation extends ArrayList<ListAdditionalInformation.AdditionalInformation> {

	private static final long serialVersionUID = 1L;

	public static class AdditionalInformation {

		String name = "";
		String value = "";

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
