package com.norlelix.ndf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;

/**
 * The expense notes' screen: starts a new note (CostListActivity).
 */
public class NFMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_nf_main);

		findViewById(R.id.ndf_new).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NFMainActivity.this, CostListActivity.class));
			}
		});
	}
}
