package com.activity.ace;

import android.graphics.Bitmap;

/** PLACEHOLDER: to be written (issue 5). */
class ImageDownloader {

	ImageDownloader(String url) {
	}

	void downloadImage() {
	}

	Bitmap getImage() {
		return null;
	}
}
