package com.activity.ace;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads an activity entry's file from the web service and saves it in the public Downloads
 * folder under the entry's title. The download runs on its own thread, which getFile() waits for.
 */
class DownloadFile {

	private String _url;
	private String _fileUrl;
	private String _title;

	DownloadFile(String url, String fileUrl, String title, Context context) {
		_url = url;
		_fileUrl = fileUrl;
		_title = title;
	}

	void getFile() throws InterruptedException {
		Thread download = new Thread(new Runnable() {
			@Override
			public void run() {
				File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				folder.mkdirs();
				try {
					InputStream in = new URL(_fileUrl).openStream();
					OutputStream out = new FileOutputStream(new File(folder, _title));
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					Log.e("DownloadFile", _url + " : " + e);
				}
			}
		});
		download.start();
		download.join();
	}
}
