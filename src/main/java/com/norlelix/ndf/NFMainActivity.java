package com.norlelix.ndf;

import com.alribex.base.BaseActivity;

/** PLACEHOLDER: to be written (issue 10). */
public class NFMainActivity extends BaseActivity {
}
