/*
 * Gives every activity that extends it the same action-bar menu from menu_base and its navigation.
 * onOptionsItemSelected maps each known item to a feature screen, starts that screen and finishes
 * the current one, so screens replace each other instead of piling up on the back stack. The up
 * button only finishes, and unknown items go to the Activity default.
 */
package com.alribex.base;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.activity.ace.LoginActivity;
import com.activity.ace.MenuOutilsCalculActivity;
import com.activity.ace.MenuOutilsGestionActivity;
import com.activity.ace.PresentationActivity;
import com.activity.ace.RecommendationActivity;
import com.activity.sogec.R;
import com.norlelix.alerterh.Main_Alerte_RH;
import com.norlelix.depot.Main_Depot;
import com.alribex.km.MainActivity_KM;
import com.norlelix.ndf.NFMainActivity;

public class BaseActivity extends Activity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_base, menu);
		// Returning true makes the inflated menu shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ndf:
			startActivity(new Intent(this, NFMainActivity.class));
			// Finishing right after the start removes the current screen, so back from the new one
			// does not return here.
			finish();
			return true;
		case R.id.alerte_rh:
			startActivity(new Intent(this, Main_Alerte_RH.class));
			finish();
			return true;
		case R.id.depot:
			startActivity(new Intent(this, Main_Depot.class));
			finish();
			return true;
		case R.id.km:
			startActivity(new Intent(this, MainActivity_KM.class));
			finish();
			return true;
		case R.id.recommendation:
			startActivity(new Intent(this, RecommendationActivity.class));
			finish();
			return true;
		case R.id.presentation:
			startActivity(new Intent(this, PresentationActivity.class));
			finish();
			return true;

		case R.id.bprivate:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return true;
		case R.id.toolGestion:
			startActivity(new Intent(this, MenuOutilsGestionActivity.class));
			finish();
			return true;
		case R.id.toolCalcul:
			startActivity(new Intent(this, MenuOutilsCalculActivity.class));
			finish();
			return true;
		// Up just closes the screen, returning to whatever is below it on the stack.
		case android.R.id.home:
			finish();
			return true;

		default:
			// Items not handled here, including those added by subclasses' own menus, go to the
			// default handling, which returns false.
			return super.onOptionsItemSelected(item);
		}

	}

}
