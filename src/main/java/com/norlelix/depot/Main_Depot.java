package com.norlelix.depot;

import com.alribex.base.BaseActivity;

/** PLACEHOLDER: to be written (issue 8). */
public class Main_Depot extends BaseActivity {
}
