package com.norlelix.alerterh;

/**
 * Answer of the web service to an upload.
 */
public class UploadResult {

	boolean success;

	public boolean getSuccess() {
		return success;
	}
}
