/*
 * Shows an HR tools screen with one button, which opens Main_Alerte_RH and closes this screen. The
 * action bar's up arrow opens MenuOutilsActivity and also closes it, and the options menu is
 * inflated from menu_base.
 */
package com.activity.ace;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.norlelix.alerterh.Main_Alerte_RH;

public class MenuOutilsRHActivity extends BaseActivity implements View.OnClickListener {
	
	Button _alertRH = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_menu_outils_rh);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		_alertRH = (Button)findViewById(R.id.rh);
		_alertRH.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rh :
			// After starting the alert screen, the case falls into default's break, so finish runs
			// once and the switch ends.
			startActivity(new Intent(this, Main_Alerte_RH.class));
			finish();
		default :
		break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_base, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home :
			Intent i = new Intent(this, MenuOutilsActivity.class);
			startActivity(i);
			finish();
			return true;
		default :
			return super.onOptionsItemSelected(item);
		}
	}

}
