package com.activity.ace;

import android.app.Activity;

/** PLACEHOLDER: to be written (issue 5). */
public class LoginActivity extends Activity {
}
