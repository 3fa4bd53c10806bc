package com.norlelix.depot;

/**
 * Answer of the web service to a deposit's upload.
 */
public class UploadResult_dp {

	boolean success;

	boolean getSuccess() {
		return success;
	}
}
