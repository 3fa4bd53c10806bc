/*
 * Offers three actions built from the provider's contact data: recommend the firm by email, send a
 * suggestion to its contact address, and rate the app in the store. onCreate reads providerId from
 * a string resource and starts MyAsyncTask. The task shows a cancellable progress dialog, fetches
 * an InfoSmartPhone through WebService and copies its fields into the activity's strings.
 * onPostExecute then dismisses the dialog and fetches and copies the same data a second time. The
 * click handlers read those strings, so before loading finishes they use the empty initial values.
 */
package com.activity.ace;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.alribex.base.InfoSmartPhone;
import com.alribex.base.Presentation;
import com.norlelix.ws.v1.WebService;

public class RecommendationActivity extends BaseActivity implements View.OnClickListener {

	Button recomNous, suggest, rate;
	Presentation _presentation = null;
	InfoSmartPhone infoSmartPhone = null;
	MyAsyncTask task = null;
	ProgressDialog dialog;
	String strProviderId = "";
	int providerId = 0;
	/**
	 * Stay empty until an entry with an id above 0 is copied in, and nulls from the service become
	 * "".
	 */
	String address = "", phoneNumber = "", webSite = "", cabinetName = "", mailContact = "";
	String linkAndroid = "", linkApple = "", link_val = "", linkGooglePlayNote = "", linkMarketDetail = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_recommendation);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		recomNous = (Button)findViewById(R.id.recomNous);
		suggest = (Button)findViewById(R.id.suggestButton);
		rate = (Button)findViewById(R.id.rateButton);

		recomNous.setOnClickListener(this);
		suggest.setOnClickListener(this);
		rate.setOnClickListener(this);
		
		strProviderId = getResources().getString(R.string.providerId);
		// If the resource parses to 0, both the task's fetch and the one in onPostExecute are
		// skipped and every field stays empty.
		providerId = Integer.parseInt(strProviderId);
		
		task = new MyAsyncTask();
		task.execute();
	}
	
	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.recomNous :			
			// The empty mailto recipient leaves the choice of recipient to the user; the subject
			// is the firm name followed by " - Recommandation".
			i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
	        i.putExtra(Intent.EXTRA_SUBJECT, cabinetName + " - Recommandation");
	        // The body is the HTML from ObjectText, converted to styled text.
	        i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(ObjectText()));
	        startActivity(Intent.createChooser(i, "Email:"));
			break;
		case R.id.suggestButton :
			// This message is addressed to the loaded mailContact and has an empty body.
			i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailContact, null));
			i.putExtra(Intent.EXTRA_SUBJECT, "Suggestion Application Mobile");
			i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(""));
			startActivity(Intent.createChooser(i, "Email:"));
			break;
		case R.id.rateButton :
			// Try the market app first, then fall back to the web store link
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(linkMarketDetail));
			if (MyStartActivity(i) == false) {
				i.setData(Uri.parse(linkGooglePlayNote));
			    if (MyStartActivity(i) == false) {
			        Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
			    }
			}
			break;
		default : break;
		}
	}
	/**
	 * Builds the recommendation body: a fixed introduction and two fixed office addresses, then
	 * the firm name, phone, website and the Android and iPhone links from the loaded fields. Each
	 * link is used as both the href and the visible text, and the values are inserted as they are,
	 * without escaping.
	 */
	private String ObjectText() {
		return "<html><body><p>Je te transmets les coordonnées de mon Expert-comptable, conseil en Gestion ainsi que de son application smartphone.</p><b><p><u>" + cabinetName +"</u></p></b><p>Adresse : <br /><br /> - Cabinet Nord :  12 rue de l'Exemple 00000 VILLE-A<br /><br /> - Cabinet Sud : 5 avenue de l'Exemple 00000 VILLE-B</p><br />"
				+ "<p>Tél : " + phoneNumber +"</p>"
				+ "<p>Adresse internet : <a href=\"" + webSite +"\">" + webSite + "</a></p>"
				+ "<p>Liens applications mobiles : </p>"
				+ "<p>Android : <a href=\"" + link_val + "\">" + link_val + "</a></p>"
				+ "<p>iPhone : <a href=\"" + linkApple + "\">" + linkApple + "</a></p>"
				+"</body></html>";
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the superclass is called, so unlike the sibling menu screens no menu_base is
		// inflated here.
		super.onCreateOptionsMenu(menu);
		return true;
	}
	/**
	 * Returns false only for ActivityNotFoundException, meaning no app handles the intent; any
	 * other exception propagates to the caller.
	 */
	private boolean MyStartActivity(Intent aIntent) {
	    try
	    {
	        startActivity(aIntent);
	        return true;
	    }
	    catch (ActivityNotFoundException e)
	    {
	        return false;
	    }
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home :
			// The up arrow only finishes, which returns to whatever screen lies below in the back
			// stack.
			finish();
			return true;
		default :
			return super.onOptionsItemSelected(item);
		}
	}
	public class MyAsyncTask extends AsyncTask<Void, Integer, InfoSmartPhone> {

		private volatile boolean running = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lockScreenOrientation();
			dialog = ProgressDialog.show(RecommendationActivity.this, getString(R.string.title_activity_recommendation), getString(R.string.Loading));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task with interruption and closes the
					// screen.
					task.cancel(true);
					finish();	
				}
			});
			dialog.show();
		}
		@Override
		protected void onCancelled() {
			// running is read only at the start of doInBackground, so clearing it does not stop a
			// fetch already under way.
			running = false;
		}
		@Override
		protected InfoSmartPhone doInBackground(Void... arg0) {
			if (running) {
				WebService ws = new WebService();	
				try {
					
					// With providerId 0 nothing is fetched, and the method returns infoSmartPhone
					// unchanged, null on a first run.
					if (providerId != 0) {
						try {
							infoSmartPhone = ws.getInfoSmartPhone(providerId);
							Log.v("infoSmartPhone ", " " + infoSmartPhone.toString());
							// Fields are updated only for an entry with an id above 0. Null text
							// fields become "". linkAndroid and linkApple are taken as returned,
							// without that mapping; a null or empty linkAndroid builds no store link.
							if (infoSmartPhone != null) {
								if (infoSmartPhone.getId() > 0) {

									String address1 = infoSmartPhone.getAddress();
									String phoneNumber1 = infoSmartPhone.getPhoneNumber();
									String webSite1 = infoSmartPhone.getWebSite();
									String cabinetName1 = infoSmartPhone.getCabinetName();
									String mailContact1 = infoSmartPhone.getMailContact();
									address = (address1 == null ? "" : address1);
									phoneNumber = (phoneNumber1 == null ? "" : phoneNumber1);
									webSite = (webSite1 == null ? "" : webSite1);
									cabinetName = (cabinetName1 == null ? "" : cabinetName1);
									mailContact = (mailContact1 == null ? "" : mailContact1);
									linkAndroid = infoSmartPhone.getLinkAndroid();
									linkApple = infoSmartPhone.getLinkApple();
									if (linkAndroid != null && !"".equals(linkAndroid)) {
										link_val = "https://play.google.com/store/apps/details?id=" + linkAndroid;							    	 
										linkGooglePlayNote = "https://play.google.com/store/apps/details?id=" + linkAndroid;
										linkMarketDetail = "market://details?id=" + linkAndroid;
									}
								} 		
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns the activity field; onPostExecute does not read its result parameter.
				return infoSmartPhone;
			}
			return null;
		}
		@Override
		protected void onPostExecute(InfoSmartPhone result) {
			try {
				// The dialog is dismissed and the orientation unlocked before the second fetch, so
				// a failure in that fetch leaves neither of them pending.
				dialog.dismiss();
				unlockScreenOrientation();

				// Repeats the fetch and copy from doInBackground, this time on the thread that
				// runs onPostExecute, the main thread. If it throws, the exception is printed and
				// the fields keep the values from the background pass.
				if (providerId != 0) {
					WebService ws = new WebService();	
					try {

						infoSmartPhone = ws.getInfoSmartPhone(providerId);
						if (infoSmartPhone != null) {
							if (infoSmartPhone.getId() > 0) {

								String address1 = infoSmartPhone.getAddress();
								String phoneNumber1 = infoSmartPhone.getPhoneNumber();
								String webSite1 = infoSmartPhone.getWebSite();
								String cabinetName1 = infoSmartPhone.getCabinetName();
								String mailContact1 = infoSmartPhone.getMailContact();
								address = (address1 == null ? "" : address1);
								phoneNumber = (phoneNumber1 == null ? "" : phoneNumber1);
								webSite = (webSite1 == null ? "" : webSite1);
								cabinetName = (cabinetName1 == null ? "" : cabinetName1);
								mailContact = (mailContact1 == null ? "" : mailContact1);
								linkAndroid = infoSmartPhone.getLinkAndroid();
								linkApple = infoSmartPhone.getLinkApple();
								if (linkAndroid != null && !"".equals(linkAndroid)) {
									link_val = "https://play.google.com/store/apps/details?id=" + linkAndroid;							    	 
									linkGooglePlayNote = "https://play.google.com/store/apps/details?id=" + linkAndroid;
									linkMarketDetail = "market://details?id=" + linkAndroid;
								}
							} 		
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Fixes the screen to its current orientation while the dialog is shown.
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
