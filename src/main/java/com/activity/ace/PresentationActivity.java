/*
 * Loads the provider's presentation text and contact details in the background, shows them, and
 * lets the user email the contact. onCreate reads providerId from a string resource and starts
 * MyAsyncTask. The task locks orientation behind a cancellable progress dialog and fetches a
 * Presentation and an InfoSmartPhone through WebService. It stores clientName and clientMail on
 * the activity as side effects, then fills the three text views when it finishes. The email button
 * reads those two fields, so before loading completes it uses their empty initial values.
 */
package com.activity.ace;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.alribex.base.InfoSmartPhone;
import com.alribex.base.Presentation;
import com.norlelix.ws.v1.WebService;

public class PresentationActivity extends BaseActivity implements View.OnClickListener {

	Presentation presentation = null;
	InfoSmartPhone infoSmartPhone = null;
	MyAsyncTask task = null;
	ProgressDialog dialog;
	TextView tv, tel, site;
	ImageView imageview;
	Button recom;
	/**
	 * These change only when the fetched entry has an id above 0, and a null from the service is
	 * stored as "".
	 */
	String clientName = "", clientMail = "", strProviderId = "";
	int providerId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_presentation);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		strProviderId = getResources().getString(R.string.providerId);
		// parseInt throws NumberFormatException if the resource is not an integer string, which
		// aborts onCreate before the task starts.
		providerId = Integer.parseInt(strProviderId);
		Log.v("Presentation onCreate ", "providerId = " + providerId);
		recom = (Button)findViewById(R.id.recom);
		tv = (TextView) findViewById(R.id.presentationText);
		tel = (TextView) findViewById(R.id.presentationTel);
		site = (TextView) findViewById(R.id.presentationSite);
		imageview = (ImageView) findViewById(R.id.imageView1);
		imageview.setVisibility(View.VISIBLE);		
		recom.setOnClickListener(this);
		
		task = new MyAsyncTask(); 	
		task.execute();		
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
			finish();
			return true;
		default :
			return super.onOptionsItemSelected(item);
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recom: //partager
			// Builds an HTML greeting such as "Dear <name>"; Html.fromHtml turns it into styled
			// text for the body extra.
			String ObjectText = "<html><body> <b><p>Dear " +clientName+" </p></b></body></html>";
			// The mailto URI is addressed to clientMail; when that is still "", the composer opens
			// with no recipient.
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", clientMail, null));
			i.putExtra(Intent.EXTRA_SUBJECT, "Prise de contact");
			i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(ObjectText) );
			startActivity(Intent.createChooser(i, "Send email..."));			
		default : break;
		}
	}
	public class MyAsyncTask extends AsyncTask<Void, Integer, Presentation> {

		private volatile boolean running = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lockScreenOrientation();
			// ProgressDialog.show already displays the dialog; it is kept in the activity field so
			// onPostExecute can dismiss it.
			dialog = ProgressDialog.show(PresentationActivity.this, getString(R.string.title_activity_presentation), getString(R.string.Loading));
			dialog.setCancelable(true);
			// Cancelling the dialog, for example with the back key, cancels the task with
			// interruption and closes the screen.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					task.cancel(true);
					finish();	
				}
			});
			dialog.show();
		}
		@Override
		protected void onCancelled() {
			// running is read only once, at the start of doInBackground, so clearing it does not
			// stop a fetch already under way.
			running = false;
		}
		@Override
		protected Presentation doInBackground(Void... arg0) {
			if (running) {
				WebService ws = new WebService();	 
				try {					
					// If either call throws, the exception is printed and presentation keeps its
					// previous value, null on a first run, which is then returned.
					presentation = ws.getPresentation(providerId);										
					infoSmartPhone = ws.getInfoSmartPhone(providerId);
					Log.v("infoSmartPhone ", "ws.getInfoSmartPhone(providerId) - OK ");
					Log.v("infoSmartPhone ", " " + infoSmartPhone.toString());
					if (infoSmartPhone != null) {
						if (infoSmartPhone.getId() > 0) {
							String clientName1 = infoSmartPhone.getCabinetName();
							String clientMail1 = infoSmartPhone.getMailContact();
							clientName = (clientName1 == null ? "" : clientName1);
							clientMail = (clientMail1 == null ? "" : clientMail1);
						} 		
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns the activity field, which onPostExecute receives as its parameter.
				return presentation;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Presentation presentation) {
			// The dialog is dismissed and the orientation unlocked first, so both happen even when
			// presentation is null and the text updates throw. That exception is only logged.
			try {
				dialog.dismiss();
				unlockScreenOrientation();
				tv.setText(Html.fromHtml(presentation.getDescription()));
				tel.setText(presentation.getPhone());
				site.setText(presentation.getWebSite());
			} catch (Exception e) {
				Log.e("presentation", e.toString());
			}
		}
		/**
		 * Fixes the screen to its current orientation so the display does not rotate while
		 * loading.
		 */
		private void lockScreenOrientation() {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		private void unlockScreenOrientation() {
			// SENSOR lets the orientation follow the device again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
