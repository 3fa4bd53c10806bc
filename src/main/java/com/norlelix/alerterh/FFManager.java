package com.norlelix.alerterh;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * A private folder of the app, made from its name when missing.
 */
class FFManager {

	File dir;

	FFManager(String folder, ContextWrapper cw) {
		dir = cw.getDir(folder, Context.MODE_PRIVATE);
	}
}
