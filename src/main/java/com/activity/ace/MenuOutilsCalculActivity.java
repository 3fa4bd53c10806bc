/*
 * Menu that starts one of four calculators. Each calculator button starts its screen and then
 * finishes this one. Up starts the tools menu and finishes this one too, so this menu does not
 * stay in the back stack under the screen it opens.
 */
package com.activity.ace;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.alribex.calculTools.CalculCoefMargeActivity;
import com.alribex.calculTools.CalculSalaireActivity;
import com.alribex.calculTools.CalculTTCActivity;
import com.alribex.calculTools.TVAIntracomActivity;

/**
 * Calculation tools menu (menu item toolCalcul, and where the calculators' Up returns): margin
 * coefficient, salary, HT/TTC and intracommunity VAT number.
 */
public class MenuOutilsCalculActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_menu_outils_calcul);
		// Up in the action bar is handled in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		((Button)findViewById(R.id.menuCalculMarge)).setOnClickListener(this);
		((Button)findViewById(R.id.menuCalculSalaire)).setOnClickListener(this);
		((Button)findViewById(R.id.menuCalculTTC)).setOnClickListener(this);
		((Button)findViewById(R.id.menuTvaIntracom)).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuCalculMarge :
			startActivity(new Intent(this, CalculCoefMargeActivity.class));
			break;
		case R.id.menuCalculSalaire :
			startActivity(new Intent(this, CalculSalaireActivity.class));
			break;
		case R.id.menuCalculTTC :
			startActivity(new Intent(this, CalculTTCActivity.class));
			break;
		case R.id.menuTvaIntracom :
			startActivity(new Intent(this, TVAIntracomActivity.class));
			break;
		default :
			// An unknown view returns before finish(), so the menu closes only when a calculator
			// is started.
			return;
		}
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Up starts the tools menu and closes this screen, as the other tools screens do.
		case android.R.id.home :
			startActivity(new Intent(this, MenuOutilsActivity.class));
			finish();
			return true;
		default :
			// Every other item goes to BaseActivity.
			return super.onOptionsItemSelected(item);
		}
	}

}
