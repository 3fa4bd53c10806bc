package com.activity.ace;

import android.content.Context;

/** PLACEHOLDER: to be written (issue 5). */
class DownloadFile {

	DownloadFile(String url, String fileUrl, String title, Context context) {
	}

	void getFile() throws InterruptedException {
	}
}
