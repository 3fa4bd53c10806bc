package com.activity.ace;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.norlelix.tools.Activity_Login_SSO;

public class MenuOutilsGestionActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set in onCreate and used only to register this activity as each button's click listener.
	 */
	Button _staff = null, _ndf = null, _dashboard = null, _indicateur = null, _redirection = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_menu_outils_gestion);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		_ndf = (Button)findViewById(R.id.ndf_meg);
		_staff = (Button)findViewById(R.id.lienSilae);
		_dashboard = (Button)findViewById(R.id.tableauBord);
		_indicateur = (Button)findViewById(R.id.indicateurFlash);
		_redirection = (Button)findViewById(R.id.redirection);
		
		_ndf.setOnClickListener(this);
		_staff.setOnClickListener(this);
		_dashboard.setOnClickListener(this);
		_indicateur.setOnClickListener(this);
		_redirection.setOnClickListener(this);

	}
	
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.ndf_meg :
			// getLaunchIntentForPackage returns null when no launchable app with this package is
			// installed, and that null selects the store fallback below.
			i = getPackageManager().getLaunchIntentForPackage("rca.megscan");
			if(i != null)
			{
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			} else {
				i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("market://details?id=rca.megscan"));
				startActivity(i);        	
				finish();
			}
			break;
		case R.id.lienSilae :
			i = getPackageManager().getLaunchIntentForPackage("fr.silae.portailsilae");
			if(i != null)
			{
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else {
				i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("market://details?id=fr.silae.portailsilae"));
				startActivity(i);        	
			}
			// One finish after both branches does the same job as the per-branch finish calls in
			// the other package cases.
			finish();
			break;
		case R.id.tableauBord :
			i = new Intent(this, WebViewActivity.class);
			// The address travels under the "WEB_VIEW" key, the same key the redirection case
			// uses.
			i.putExtra("WEB_VIEW", "https://dashboard-portal.example/");
			startActivity(i);
			finish();
			break;
		case R.id.indicateurFlash :
		    i = getPackageManager().getLaunchIntentForPackage("rca.ifmobile");
		    if(i != null)
		    {
		      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      startActivity(i);
		      finish();
		    } else {
		      i = new Intent(Intent.ACTION_VIEW);
		      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      i.setData(Uri.parse("market://details?id=rca.ifmobile"));
		      startActivity(i);        	
		      finish();
		    }
		  break;
		case R.id.redirection :
			i = new Intent(this, Activity_Login_SSO.class);
			i.putExtra("WEB_VIEW", "https://gestion-portal.example/");
			i.putExtra("MEG", "MEG");
			startActivity(i);
			finish();
		// The redirection case reaches this empty default by falling through, so any code added
		// here would also run after that case.
		default :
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
			// Up navigation starts MenuOutilsActivity explicitly instead of relying on the back
			// stack, then closes this screen.
			Intent i = new Intent(this, MenuOutilsActivity.class);
			startActivity(i);
			finish();
			return true;
		default :
			return super.onOptionsItemSelected(item);
		}
	}

}
