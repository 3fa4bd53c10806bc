package com.activity.ace;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a picture from its address. downloadImage() waits for the download, run on its own
 * thread; getImage() then gives the picture, or null when it could not be had.
 */
class ImageDownloader {

	private String _url;
	private Bitmap _image = null;

	ImageDownloader(String url) {
		_url = url;
	}

	void downloadImage() {
		Thread download = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(_url).openStream();
					_image = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.e("ImageDownloader", _url + " : " + e);
				}
			}
		});
		download.start();
		try {
			download.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	Bitmap getImage() {
		return _image;
	}
}
