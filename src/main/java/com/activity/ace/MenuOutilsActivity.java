package com.activity.ace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;

/**
 * Tools menu, where the tools screens' Up returns: management, HR and calculation tools. Each
 * button starts its menu and closes this screen, as the other menu screens do.
 */
public class MenuOutilsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_menu_outils);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		((Button)findViewById(R.id.outilsGestion)).setOnClickListener(this);
		((Button)findViewById(R.id.outilsRH)).setOnClickListener(this);
		((Button)findViewById(R.id.outilsCalcul)).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outilsGestion :
			startActivity(new Intent(this, MenuOutilsGestionActivity.class));
			break;
		case R.id.outilsRH :
			startActivity(new Intent(this, MenuOutilsRHActivity.class));
			break;
		case R.id.outilsCalcul :
			startActivity(new Intent(this, MenuOutilsCalculActivity.class));
			break;
		default :
			return;
		}
		finish();
	}

}
