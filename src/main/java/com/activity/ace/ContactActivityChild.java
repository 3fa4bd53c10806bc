/*
 * Shows one contact's details: photo, last and first name, email, and a table of extra fields
 * built at runtime. The contact arrives as Gson JSON in the "contact" extra written by
 * ContactActivity. Extra fields whose names look like phone entries are styled as links and routed
 * through onClick to callPhone, which dials the tapped number.
 */
package com.activity.ace;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;
import com.norlelix.tools.ListAdditionalInformation;
import com.norlelix.ws.v1.Contact;

/**
 * The API-level target covers calls such as setDataAndNormalize, which Android added in Jelly Bean
 * (API 16).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ContactActivityChild extends BaseActivity implements
		OnClickListener {
	ImageView _image;
	Contact _contact;
	TextView _nom;
	TextView _prenom;
	TextView _email;
	TextView _message;
	LinearLayout _LinLayoutContactChild;
	TableLayout _TabLayoutContactChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_contact_child);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Gson gson = new Gson();
		Bundle extras = getIntent().getExtras();
		String tempContact = extras.getString("contact");
		_contact = gson.fromJson(tempContact, Contact.class);

		Bitmap previewImage;
		String message = "";
		// A non-empty image URL is downloaded, and an empty one falls back to the launcher icon;
		// getImage must not return null, or equalsIgnoreCase throws.
		if (!_contact.getImage().equalsIgnoreCase("")) {
			ImageDownloader image = new ImageDownloader(_contact.getImage());
			image.downloadImage();
			previewImage = image.getImage();
		} else {
			previewImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
		}

		ListAdditionalInformation extraFields = _contact.getExtra();

		if (extraFields.size() > 0) {
			_TabLayoutContactChild = (TableLayout) findViewById(R.id.LinLayContactChild);
			for (int i = 0; i < extraFields.size(); i++) {
				Boolean isPhone = false;
				// Names are lowercased before the substring checks, so "Téléphone" matches through
				// "tél" and "phone", and "Tel. fixe" through "tel" and "fixe".
				String fieldName = extraFields.get(i).getName().toLowerCase();
				if (fieldName.contains("phone")
						|| fieldName.contains("tel")
						|| fieldName.contains("tél")
						|| fieldName.contains("mobile")
						|| fieldName.contains("fixe")) {
					isPhone = true;
				}
				// Create TableRow
				TableRow TableRowHolder = new TableRow(getApplicationContext());
				_TabLayoutContactChild.addView(TableRowHolder);

				// TextView setting...
				TextView TextViewName = new TextView(getApplicationContext());
				// Padding values are in pixels and setTextSize(16) is in scaled pixels, the
				// framework defaults for these calls.
				TextViewName.setPadding(20, 10, 0, 0);
				TextViewName.setText(extraFields.get(i).getName() + " : ");
				TextViewName.setTextColor(getResources().getColor(
						R.color.dark_grey));
				TextViewName.setTypeface(null, Typeface.BOLD);
				TextViewName.setTextSize(16);
				TableRowHolder.addView(TextViewName);

				// TextView setting...
				TextView TextViewDesc = new TextView(getApplicationContext());
				TextViewDesc.setPadding(20, 10, 0, 0);
				TextViewDesc.setText(extraFields.get(i).getValue());
				if (isPhone) {
					TextViewDesc.setTextColor(getResources().getColor(
							android.R.color.holo_blue_dark));
					TextViewDesc.setClickable(true);
					// Phone values get this activity as their click listener, so onClick can cast
					// the view back to TextView.
					TextViewDesc.setTextIsSelectable(true);
					TextViewDesc.setOnClickListener(this);
				} else {
					TextViewDesc.setTextColor(getResources().getColor(
							R.color.dark_grey));
				}
				TextViewDesc.setTextSize(16);
				TableRowHolder.addView(TextViewDesc);

			}
		} else {
			// With no extra fields, no rows are added and a no-information message is shown
			// instead.
			message = getString(R.string.NoInformation);
		}
		_image = (ImageView) findViewById(R.id.contactImageChild);
		_nom = (TextView) findViewById(R.id.ContactNomChild);
		_prenom = (TextView) findViewById(R.id.ContactPrenomChild);
		_email = (TextView) findViewById(R.id.contactEmailChild);
		_message = (TextView) findViewById(R.id.contactMessageChild);
		_image.setImageBitmap(previewImage);
		_nom.setText(_contact.getLastname());
		_prenom.setText(_contact.getFirstname());
		_email.setText(_contact.getEmail());
		_message.setText(message);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:

			finish();

			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	public void callPhone(String phone) {

		Intent phoneInt = new Intent(Intent.ACTION_CALL);
		// ACTION_CALL places the call directly rather than opening the dialer, which needs the
		// CALL_PHONE permission; setDataAndNormalize lowercases the URI scheme.
		phoneInt.setDataAndNormalize(Uri.parse("tel://" + phone));
		startActivity(phoneInt);
	}

	@Override
	public void onClick(View view) {
		// The tapped value keeps the sand background after the call starts, because nothing resets
		// it.
		view.setBackgroundColor(getResources().getColor(
				R.color.sand));
		callPhone(((TextView) view).getText().toString());

	}
}
