/*
 * Shows the page named by the "WEB_VIEW" intent extra in a JavaScript-enabled WebView, logging the
 * user in first when a "userkey" extra is given. With a key, onCreate asks
 * WebService.connectionNetexcomSSO for the entries tied to that key and the provider id. With
 * exactly one entry it posts that entry's login, password and codeEc1 to the page as a URL-encoded
 * form; otherwise the user picks an entry by storage name from a dialog. Without a key the page is
 * loaded with a plain GET. MyWebClient dismisses the shared progress dialog when a page finishes,
 * and the back key walks the WebView history before leaving.
 */
package com.activity.ace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.alribex.base.NetexcomInfo;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.WebService;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Extending BaseActivity gives this screen the shared navigation menu, and the up button enabled
 * in onCreate finishes it through android.R.id.home.
 */
public class WebViewActivity extends BaseActivity {

	private WebService _webService;
	private WebView webView;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent colour as the icon leaves the action bar with no visible logo.
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_web_view);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		_webService = new WebService();

		// Cache le clavier
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Create webview
		webView = (WebView) findViewById(R.id.webview);
		// Set before any load, so it holds for the first page and for every page opened in this
		// view afterwards.
		webView.getSettings().setJavaScriptEnabled(true);

		// On récupère ID du logiciel
		strProviderId = this.getResources().getString(R.string.providerId);
		// Not inside a try, so a non-numeric providerId resource ends onCreate with a
		// NumberFormatException.
		providerid = Integer.parseInt(strProviderId);

		// Fixed value sent as the third form field in both login paths.
		codeEc1 = "3705";

		// On récupère le lien de la page web
		_pageUrl = getIntent().getExtras().getString("WEB_VIEW");

		// On récupère le userkey
		userKey = getIntent().getExtras().getString("userkey");
		// A missing extra becomes the sentinel "noUserKey", so a null key and the literal
		// "noUserKey" both take the plain-load branch below.
		if (userKey == null)
			userKey = "noUserKey";

		Log.e("WebViewActivity", "onCrete - userKey = " + userKey);

		if (!(userKey.equals("noUserKey"))) {

			// On canalise le userkey pour recevoir login et mot de passe
			try {
				// A null list skips both branches: nothing is loaded, no dialog appears and the
				// WebView stays blank.
				netexcomInfoList = _webService.connectionNetexcomSSO(
						providerid, userKey);

				Log.e("WebViewActivity", "onCrete - netexcomInfo = "
						+ netexcomInfoList);

				if (netexcomInfoList != null) {

					// Only a size of exactly one logs in directly; an empty list also falls to the
					// chooser, which then shows a dialog with no entries.
					if (netexcomInfoList.size() == 1) {
						/*
						 * Une seul ligne on se connecte directe ment
						 */

						progressDialog = ProgressDialog.show(
								WebViewActivity.this, getString(R.string.Loading),
								getString(R.string.Loading));

						// On récupère le login et le mot de passe
						_login = netexcomInfoList.get(0).getLogin();
						_password = netexcomInfoList.get(0).getPassword();

						Log.e("WebViewActivity", "onCrete - _login = "
								+ _login);

						// Envoie vers le web, chaque valeur encodée pour le formulaire
						_postData = "id=" + URLEncoder.encode(_login, "UTF-8") + "&pw=" + URLEncoder.encode(_password, "UTF-8") + "&codeEc1=" + codeEc1;

						// postUrl sends the bytes as the body of a form POST, so the credentials
						// reach the page without being put in the URL.
						webView.postUrl(_pageUrl,
								EncodingUtils.getBytes(_postData, "UTF-8"));

					} else {

						/*
						 * Plusieurs ligne on demande de choisir le storage
						 */
						_storageAdapter = new ArrayAdapter<String>(this,
								android.R.layout.select_dialog_singlechoice);

						// Row i of the adapter is entry i of the list, which lets the click
						// listener use which directly as a list index.
						for (int i = 0; i < netexcomInfoList.size(); i++) {
							_storageAdapter.add(netexcomInfoList.get(i)
									.getStorage());
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Sélectionnez vers quel dossier vous voulez être redirigé :");
						builder.setAdapter(_storageAdapter,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// On récupère le login et le mot de
										// passe
										_login = netexcomInfoList.get(which)
												.getLogin();
										_password = netexcomInfoList
												.get(which).getPassword();

										Log.e("WebViewActivity",
												"onCrete - _login = " + _login);

										// The progress dialog appears only after a choice, so none
										// is showing while the chooser is open.
										progressDialog = ProgressDialog.show(
												WebViewActivity.this,
												getString(R.string.Loading),
												getString(R.string.Loading));

										// Envoie vers le web, chaque valeur encodée pour le
										// formulaire
										try {
											// If encoding failed, _postData would keep its earlier
											// value (empty at first) and that would still be
											// posted below.
											_postData = "id=" + URLEncoder.encode(_login, "UTF-8") + "&pw="
													+ URLEncoder.encode(_password, "UTF-8") + "&codeEc1=" + codeEc1;
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}

										webView.postUrl(
												_pageUrl,
												EncodingUtils.getBytes(
														_postData, "UTF-8"));
									}
								});
						builder.show();

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the lookup or the first post ends here; the page is not
				// loaded and lostConnection is called instead.
				new WSTools().lostConnection();
			}

		} else {
			// Si NON on loader le lien basic
			progressDialog = ProgressDialog.show(WebViewActivity.this,
					getString(R.string.Loading), getString(R.string.Loading));

			// Plain GET with no form body and no credentials.
			webView.loadUrl(_pageUrl);

		}

		// Set after the first load was started but still inside onCreate; page callbacks come
		// later on the UI thread, so this client sees the first page finish.
		webView.setWebViewClient(new MyWebClient());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the pages opened in the WebView; only with no history does the key
		// fall through and close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps every followed link inside this
			// WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every page, so after the first dismissal later calls find the dialog
			// already hidden and do nothing.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Errors are only logged; nothing is retried and no message reaches the user.
			Log.e("WebViewActivity", "Error: " + description);
		}
	}

	private ArrayAdapter<String> _storageAdapter;

	/**
	 * Package-private so the chooser's click listener can read the same list that filled the
	 * adapter.
	 */
	List<NetexcomInfo> netexcomInfoList;

	private String _pageUrl;

	/**
	 * Holds the latest dialog shown by either login path or the plain load; onPageFinished
	 * dismisses whatever it holds.
	 */
	private ProgressDialog progressDialog;
	private String _postData = "";
	private String _login = "";
	private String _password = "";
	String codeEc1 = "";

	String userKey = "";
	String strProviderId = "";
	int providerid = 0;

}
