package com.activity.ace;

import com.alribex.base.BaseActivity;

/** PLACEHOLDER: to be written (issue 6). */
public class MenuOutilsCalculActivity extends BaseActivity {
}
