package com.alribex.km;

import com.alribex.base.BaseActivity;

/** PLACEHOLDER: to be written (issue 9). */
public class Activity_Archivage extends BaseActivity {

	private static Activity_Archivage instance;

	public static Activity_Archivage getInstance() {
		return instance;
	}
}
