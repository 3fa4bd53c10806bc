package com.norlelix.alerterh;

import android.content.ContextWrapper;

/** PLACEHOLDER: to be written (issue 7). */
class FFManager {

	FFManager(String folder, ContextWrapper cw) {
	}
}
