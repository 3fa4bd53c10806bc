/*
 * An Android screen that either creates a new alert or edits a stored one, then hands it on for
 * sending. onCreate picks the path. An "Id" extra other than empty or "0" loads the stored alert
 * and wires listeners through setActionLoadData; otherwise the alert is parsed from the "Alerte"
 * JSON extra, and connect then setAction bind the views and listeners. Pictures come back through
 * openImageIntent and onActivityResult, and dates through DatePickerFragment, and both write into
 * the shared fields. Confirming runs save_alerte then envoyer: the alert is persisted, company and
 * stop-type values are kept in shared preferences for autocompletion, and Activity_Login_password
 * starts with the alert as JSON.
 */
package com.norlelix.alerterh;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.sogec.R;
import com.alribex.base.BaseActivity;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Evenement extends BaseActivity {

	/*
	 * AlertRh (Evenement) object
	 */
	Alerte alerte;

	/*
	 *  Value for operation
	 */
	String strId = "";
	/**
	 * strId is read from the "Id" extra and rewritten from alerte.getId() on save and send;
	 * strType is read from the "strType" extra and only logged.
	 */
	String strType = "";
	String strPathImage = "";

	/*
	 * Gson
	 */
	Gson gson = new Gson();

	/*
	 *  name for shared preference
	 */
	String id = "ID";
	/**
	 * Each string is both a shared-preferences file name and the key inside that file. "ID" holds
	 * the next alert id to assign, "typedarret" the set of stop types, and "nom_societe" the set
	 * of company names.
	 */
	String type_arret = "typedarret";
	String societe = "nom_societe";

	/*
	 * type of the alert
	 */
	String _myType = " ";

	// picture id
	int PIC_REQUEST_ID = 100;
	int width = 10;
	int height = 10;

	/*
	 *  Shared Preferences variable
	 */
	SharedPreferences societe_pref;
	/**
	 * Opened in onCreate's new-alert branch or in setActionLoadData; save_alerte writes the grown
	 * sets back to them.
	 */
	SharedPreferences type_pref;

	/*
	 *  Set variable
	 */
	Set<String> societe_set;
	/**
	 * Mutable sorted copies of the stored sets; they feed the company dropdown and receive each
	 * saved company and stop type.
	 */
	Set<String> type_set;

	/*
	 * Variable for the picture
	 */
	Uri _picOutputUri = null;
	/**
	 * _picOutputUri is the file given to camera apps as EXTRA_OUTPUT and read back when the result
	 * comes from a camera; _bitmapPicBmp is the copy scaled to the picture button.
	 */
	Bitmap _bitmapPicBmp = null;

	/*
	 * Interface variable
	 */
	ImageButton button_pic;
	TextView date_de_alerte;

	TextView date_label;
	TextView alerte_date;
	EditText nom;
	EditText prenom;
	AutoCompleteTextView view_societe;
	AutoCompleteTextView type;
	EditText comment;
	Button buttonValider;
	LinearLayout info_option;
	ImageButton button_change_date;

	/*
	 *  Date format
	 */
	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

	/*
	 * Variable for this activity
	 */
	boolean isLoad = false;
	/**
	 * isLoad is set only by loadExistingAlert and makes save_alerte update rather than add;
	 * envoyer is set by envoyer() and read by onResume.
	 */
	boolean envoyer = false;
	/**
	 * _bitmapPicfull is the full-size decoded picture; when it is non-null, saving and sending
	 * write it out as a JPEG whose path lands in image_file.
	 */
	Bitmap _bitmapPicfull = null;
	String image_file = "";

	/**
	 * Target size for the scaled button picture. It starts at 160 and is replaced by the button's
	 * measured size, which is 0 until layout has run.
	 */
	int imageButtonWidth = 160;
	int imageButtonHeight = 160;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A transparent color as the icon leaves the action bar without a visible icon.
		getActionBar().setIcon(android.R.color.transparent);

		setContentView(R.layout.activity_evenement);

		// get the item from the previous activity
		Intent intent = getIntent();

		// tests strId
		Log.v(" onCreate ", "Début");
		strId = intent.getStringExtra("Id");
		strType = intent.getStringExtra("strType");
		Log.v(" onCreate ", "strId = " + strId);
		Log.v(" onCreate ", "strType = " + strType);
		// Example: Id "7" loads stored alert 7, while a missing, empty or "0" Id builds a new
		// alert from the "Alerte" extra.
		if (strId != null && !strId.equals("") && !strId.equals("0")) {

			Log.v(" onCreate ", "Load exist AlertRH");
			// load an exist Evenement (AlertRh)
			loadExistingAlert(strId);

		} else {
			// create new Evenement (AlertRh)
			Log.v(" onCreate ", "Load ancien");
			// connect later formats alerte.getDate(), so the alert in this extra needs a date.
			alerte = gson.fromJson(intent.getStringExtra("Alerte"),
					Alerte.class);

			_myType = alerte.getType();
			Log.v(" onCreate ", "_myType = " + _myType);
			setTitle(alerte.getType());

			// Mode 0 is Context.MODE_PRIVATE.
			societe_pref = getSharedPreferences(societe, 0);
			type_pref = getSharedPreferences(type_arret, 0);

			// Copies: the sets that the preferences hand out must not be changed.
			societe_set = new TreeSet<String>(societe_pref.getStringSet(societe,
					new TreeSet<String>()));
			type_set = new TreeSet<String>(type_pref
					.getStringSet(type_arret, new TreeSet<String>()));

			// connect must come first: setAction attaches listeners to the views it looks up, and
			// create_interface receives date_label and info_option, which connect assigns.
			connect();

			setAction();

			Log.v(" onCreate ", "alerte.create_interface");
			alerte.create_interface(date_label, info_option, Evenement.this);

		}

		Log.v(" onCreate ", "Fin");

	}

	/**
	 * Opens the stored alert of that Id and fills the form with it. A non-numeric Id throws
	 * NumberFormatException.
	 */
	void loadExistingAlert(String Id) {
		Log.v(" loadExistingAlert ", "Début");
		// The stored alert is fetched by numeric id through a new Alerte_Manager_File over the
		// application context.
		alerte = new Alerte_Manager_File(new ContextWrapper(
				getApplicationContext())).get_alerte(Integer.parseInt(Id));
		Log.v(" loadExistingAlert ", "alerte : " + alerte.toString());

		String societe;
		String type;
		String nom;
		String prenom;
		Date date;
		String comment;

		// These locals shadow the fields of the same names, so the views are reached through this;
		// here societe is the company name, not the preference name.
		societe = alerte.getNom_societe();
		type = alerte.getType();
		nom = alerte.getNom();
		prenom = alerte.getPrenom();
		date = alerte.getDate();
		comment = alerte.getComment();

		Log.v(" loadExistingAlert ", "Set Data");

		setTitle(alerte.getType());

		// connect is not called on this path, so the views are bound here.
		button_pic = (ImageButton) findViewById(R.id.imageButton_evenement);
		view_societe = (AutoCompleteTextView) findViewById(R.id.alerte_company);
		this.nom = (EditText) findViewById(R.id.evenement_nom);
		this.prenom = (EditText) findViewById(R.id.alerte_prenom);
		date_de_alerte = (TextView) findViewById(R.id.date_de_alerte);
		alerte_date = (TextView) findViewById(R.id.alerte_date);
		this.comment = (EditText) findViewById(R.id.alerte_comment);
		buttonValider = (Button) findViewById(R.id.alertRh_valider);
		button_change_date = (ImageButton) findViewById(R.id.evenement_date_change);

		date_label = (TextView) findViewById(R.id.date_de_alerte_changer);

		info_option = (LinearLayout) findViewById(R.id.alerte_addDynamic);

		// Find views
		if (alerte.type.equals("Rien à signaler")) {
			((TextView) findViewById(R.id.texte_date_alerte))
					.setVisibility(View.GONE);
			// For the type "Rien à signaler" both the date caption and date_de_alerte are hidden.
			date_de_alerte.setVisibility(View.GONE);
		}
		// image stays null unless the stored path names an existing file; for example, a path to a
		// deleted cache JPEG leaves the button with its default picture.
		Uri image;

		Log.v(" loadExistingAlert ", "Eto");
		// set picture
		if (alerte.getPathImage() == null) {
			Log.v(" loadExistingAlert ", "pathImage IS NULL");
			image = null;
		} else {
			Log.v(" loadExistingAlert ",
					"pathImage IS NOT NULL = " + alerte.getPathImage());
			String pathImage = alerte.getPathImage();
			File imageFile = new File(pathImage);
			// tests if the file exist
			if (imageFile.exists()) {
				Log.v(" loadExistingAlert ", "File EXIST ");

				image = Uri.fromFile(imageFile);

			} else {
				Log.v(" loadExistingAlert ", "File IS NOT EXIST ");
				image = null;
			}
		}

		// test button_pic
		if (button_pic != null) {
			Log.v(" loadExistingAlert ", "button_pic IS NOT NULL");
			// During onCreate the button has not been laid out yet, so both sizes read 0 and the
			// fallback below applies.
			imageButtonWidth = button_pic.getWidth();
			imageButtonHeight = button_pic.getHeight();

			Log.v(" loadExistingAlert ", "imageButtonWidth = "
					+ imageButtonWidth + " imageButtonHeight = "
					+ imageButtonHeight);

			// the button is not measured yet: use the size of the default picture
			if (imageButtonWidth <= 0 || imageButtonHeight <= 0) {
				Log.v(" loadExistingAlert ",
						"Miditra ato - imageButtonWidth = " + imageButtonWidth
								+ " imageButtonHeight = " + imageButtonHeight);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inJustDecodeBounds reads only the size of ic_addphoto without allocating pixels,
				// and that size becomes the target for the scaled picture.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_addphoto, options);
				int height = options.outHeight;
				int width = options.outWidth;
				Log.v(" loadExistingAlert ", "width = " + width + " height = "
						+ height);
				imageButtonWidth = width;
				imageButtonHeight = height;

				Log.v(" loadExistingAlert ", "Miditra ato - imageButtonWidth = "
						+ imageButtonWidth + " imageButtonHeight = "
						+ imageButtonHeight);
			}

		} else {
			Log.v(" loadExistingAlert ", "button_pic IS NULL");
		}

		if (image != null) {
			Log.v(" loadExistingAlert ", "button_pic.setImageURI(image)");

			Drawable.createFromPath(alerte.getPathImage());

			// The file URI is opened through the content resolver, decoded at full size, and the
			// stream is then closed.
			InputStream uriStream = null;
			try {
				Log.v(" loadExistingAlert ", "selectedImageUri try uriStream - image = "
						+ image);
				uriStream = getContentResolver().openInputStream(image);
			} catch (FileNotFoundException e) {
				Log.v(" loadExistingAlert ",
						"selectedImageUri EXCEPTION uriStream : " + e);
				e.printStackTrace();
			}

			Bitmap bmp = BitmapFactory.decodeStream(uriStream);
			try {

				Log.v(" loadExistingAlert ", "selectedImageUri try bitmap");
				uriStream.close();
			} catch (IOException e) {
				Log.v(" loadExistingAlert ",
						"selectedImageUri EXCEPTION bitmap : " + e);
				e.printStackTrace();
			}

			// Two bitmaps are kept: the scaled one as the button background, the full one in
			// _bitmapPicfull so a later save writes it at full size.
			_bitmapPicBmp = Bitmap.createScaledBitmap(bmp, imageButtonWidth,
					imageButtonHeight, false);
			_bitmapPicfull = bmp;
			Drawable d = new BitmapDrawable(getResources(), _bitmapPicBmp);
			button_pic.setBackground(d);
		}

		// Each view is filled only when the stored value is non-null, so an absent value leaves
		// the layout's default text.
		if (societe != null) {
			view_societe.setText(societe);
		}
		if (nom != null) {
			this.nom.setText(nom);
		}
		if (prenom != null) {
			this.prenom.setText(prenom);
		}
		// Both date views show the same value in day/month/four-digit-year form.
		if (date != null) {
			date_de_alerte.setText(format.format(date));
		}
		if (date != null) {
			alerte_date.setText(format.format(date));
		}

		if (comment != null) {
			this.comment.setText(comment);
		}
		// From here on save_alerte calls update_alerte and keeps the stored id.
		isLoad = true;

		Log.v(" loadExistingAlert ", "setActionLoadData");
		// On this path setActionLoadData also opens the preferences and sets, which save_alerte
		// needs later.
		setActionLoadData();

		Log.v(" loadExistingAlert ", "alerte.create_interface_loadData");
		// For "Rien à signaler" create_interface_loadData runs twice, first with date_de_alerte
		// and then with date_label; other types get only the second call.
		if (alerte.type.equals("Rien à signaler")) {

			alerte.create_interface_loadData(date_de_alerte, info_option,
					Evenement.this, type, "dpae");

		}
		alerte.create_interface_loadData(date_label, info_option,
				Evenement.this, type, "dpae");
		Log.v(" loadExistingAlert ", "Fin");

	}

	/**
	 * Decodes the picture at the URI and sets it as the button background in scaled form, also
	 * replacing _bitmapPicfull; a null URI only logs. The scaling size is read after decoding,
	 * when the button is usually laid out.
	 */
	private void LoadImageToImageButton(Uri image) {
		Log.v(" LoadImageToImageButton", "Début");
		if (image != null) {
			Log.v(" LoadImageToImageButton", "image IS NOT NULL");
			Log.v(" LoadImageToImageButton", "button_pic.setImageURI(image)");
			Log.v(" LoadImageToImageButton", "imageButtonWidth = "
					+ imageButtonWidth + " imageButtonHeight = "
					+ imageButtonHeight);
			InputStream uriStream = null;
			try {
				Log.v(" LoadImageToImageButton", "selectedImageUri try uriStream");
				uriStream = getContentResolver().openInputStream(image);
			} catch (FileNotFoundException e) {
				Log.v(" LoadImageToImageButton", "selectedImageUri EXCEPTION uriStream : " + e);
				e.printStackTrace();
			}

			Bitmap bmp = BitmapFactory.decodeStream(uriStream);
			try {
				Log.v(" LoadImageToImageButton", "selectedImageUri try bitmap");
				uriStream.close();
			} catch (IOException e) {
				Log.v(" LoadImageToImageButton",
						"selectedImageUri EXCEPTION bitmap : " + e);
				e.printStackTrace();
			}

			if (button_pic != null) {
				imageButtonWidth = button_pic.getWidth();
				imageButtonHeight = button_pic.getHeight();

			}

			_bitmapPicBmp = Bitmap.createScaledBitmap(bmp, imageButtonWidth,
					imageButtonHeight, false);
			_bitmapPicfull = bmp;
			Drawable d = new BitmapDrawable(getResources(), _bitmapPicBmp);
			button_pic.setBackground(d);

		} else {
			Log.v(" LoadImageToImageButton", "image IS NULL");
		}
		Log.v(" LoadImageToImageButton", "Fin");
	}

	@Override
	protected void onResume() {

		// The button size is refreshed each time the screen comes to the foreground; if envoyer
		// has been set, the screen finishes and Main_Alerte_RH starts instead.
		super.onResume();
		Log.v(" onResume ", "Début");

		// test button_pic
		if (button_pic != null) {
			Log.v(" onResume ", "button_pic IS NOT NULL");
			imageButtonWidth = button_pic.getWidth();
			imageButtonHeight = button_pic.getHeight();

		} else {
			Log.v(" onResume ", "button_pic IS NULL");
		}

		// test envoyer: once sent, go back to the main screen
		if (envoyer) {

			Log.v(" onResume ", "envoyer IS TRUE");
			finish();
			Log.v(" onResume ", "startActivity");
			startActivity(new Intent(Evenement.this, Main_Alerte_RH.class));
		} else {
			Log.v(" onResume ", "envoyer IS FALSE");
		}
		Log.v(" onResume ", "Fin");
	}

	/**
	 * Listeners for the new-alert path; requires connect to have bound the views and onCreate to
	 * have filled societe_set.
	 */
	void setAction() {

		Log.v(" setAction ", "Début");

		buttonValider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.v(" setAction ",
						"buttonValider - buttonValider Utiliser pour save and create");

				Log.v(" setAction ", "buttonValider - envoyer");
				// save_alerte runs first so the id taken from the "ID" counter is set before
				// envoyer puts alerte.getId() into its extras.
				save_alerte();
				envoyer();

			}
		});

		button_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" setAction ",
						"button_pic");
				
				Log.v(" setAction ", "button_pic - openImageIntent");
				openImageIntent();

			}
		});

		view_societe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" setAction ", "view_societe - showDropDown");
				// Clicking shows every stored company without typing a prefix.
				view_societe.showDropDown();
			}
		});
		

		Log.v(" setAction ", "societe_adapter");
		// The adapter holds a snapshot list of societe_set, so companies added by later saves show
		// only once the adapter is rebuilt.
		ArrayAdapter<String> societe_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(
						societe_set));
		
		Log.v(" setAction ", "type_adapter");
		view_societe.setAdapter(societe_adapter);

		alerte_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" setAction ", "alerte_date");
				// Both the date text and the change button open the same picker, which writes into
				// alerte and alerte_date; date_de_alerte is not updated by it.
				DialogFragment newFragment = new DatePickerFragment(alerte,
						alerte_date);

				newFragment.show(getFragmentManager(), "datePicker");
			}
		});
		button_change_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" setAction ", "button_change_date");
				DialogFragment newFragment = new DatePickerFragment(alerte,
						alerte_date);

				newFragment.show(getFragmentManager(), "datePicker");
			}
		});
		Log.v(" setAction ", "Fin");
	}

	/**
	 * Binds every view field for the new-alert path and shows the alert's date in both date views;
	 * it must run after alerte is set.
	 */
	void connect() {

		Log.v(" connect ", "Début");
		button_pic = (ImageButton) findViewById(R.id.imageButton_evenement);
		alerte_date = (TextView) findViewById(R.id.alerte_date);
		view_societe = (AutoCompleteTextView) findViewById(R.id.alerte_company);
		nom = (EditText) findViewById(R.id.evenement_nom);
		prenom = (EditText) findViewById(R.id.alerte_prenom);
		comment = (EditText) findViewById(R.id.alerte_comment);
		buttonValider = (Button) findViewById(R.id.alertRh_valider);
		button_change_date = (ImageButton) findViewById(R.id.evenement_date_change);
		date_de_alerte = (TextView) findViewById(R.id.date_de_alerte);
		date_label = (TextView) findViewById(R.id.date_de_alerte_changer);
		info_option = (LinearLayout) findViewById(R.id.alerte_addDynamic);

		alerte_date.setText(format.format(alerte.getDate()));
		date_de_alerte.setText(format.format(alerte.getDate()));

		// Find views
		if (alerte.type.equals("Rien à signaler")) {
			((TextView) findViewById(R.id.texte_date_alerte))
					.setVisibility(View.GONE);
			date_de_alerte.setVisibility(View.GONE);
		}

		Log.v(" connect ", "Fin");
	}

	/*
	 * Listeners used when an existing AlertRh is loaded
	 */
	@SuppressLint("NewApi")
	void setActionLoadData() {

		// Edit-path twin of setAction. It also opens the preferences and copies the sets here,
		// because onCreate's new-alert branch, which does that, is skipped.
		Log.v(" setActionLoadData ", "Début");

		if (buttonValider == null) {

			Log.v(" setActionLoadData ", "buttonValider IS NULL");
		} else {
			Log.v(" setActionLoadData ", "buttonValider IS NOT NULL");
		}

		buttonValider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" setActionLoadData ",
						"buttonValider - NewApi - Utiliser pour load");
				Log.v(" setActionLoadData ", "buttonValider - envoyer");
				// Same order as in setAction: save first, then send with the stored id.
				save_alerte();
				envoyer();

			}
		});

		// A click first redraws the stored picture from the alert's path, which also resets
		// _bitmapPicfull to it, and then opens the chooser; cancelling the chooser therefore
		// leaves the stored picture as the one to save.
		button_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri image;

				// set picture
				if (alerte.getPathImage() == null) {
					Log.v(" setActionLoadData ",
							"button_pic.setOnClickListener - pathImage IS NULL");
					image = null;
				} else {
					Log.v(" setActionLoadData ",
							"button_pic.setOnClickListener - pathImage IS NOT NULL = "
									+ alerte.getPathImage());
					String pathImage = alerte.getPathImage();
					File imageFile = new File(pathImage);
					// tests if the file exist
					if (imageFile.exists()) {
						Log.v(" setActionLoadData ",
								"button_pic.setOnClickListener - File EXIST ");

						image = Uri.fromFile(imageFile);
					} else {
						Log.v(" setActionLoadData ",
								"button_pic.setOnClickListener - File IS NOT EXIST ");
						image = null;
					}
				}

				LoadImageToImageButton(image);

				if (button_pic != null) {
					imageButtonWidth = button_pic.getWidth();
					imageButtonHeight = button_pic.getHeight();
				}

				Log.v(" setActionLoadData ",
						"button_pic.setOnClickListener - button_pic - openImageIntent");
				openImageIntent();
			}
		});

		view_societe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" setActionLoadData ", "view_societe - showDropDown");
				view_societe.showDropDown();
			}
		});

		societe_pref = getSharedPreferences(societe, 0);
		type_pref = getSharedPreferences(type_arret, 0);

		// Copies as in onCreate, so adding to the sets never changes the instances the preferences
		// return.
		societe_set = new TreeSet<String>(societe_pref.getStringSet(societe, new TreeSet<String>()));
		type_set = new TreeSet<String>(type_pref.getStringSet(type_arret, new TreeSet<String>()));

		ArrayAdapter<String> societe_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(
						societe_set));
		
		Log.v(" setActionLoadData ", "Load type_adapter Début");
		
		Log.v(" setActionLoadData ", "Load societe_adapter Fin");
		
		view_societe.setAdapter(societe_adapter);

		alerte_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" setActionLoadData ",
						"alerte_date");
				DialogFragment newFragment = new DatePickerFragment(alerte,
						alerte_date);

				newFragment.show(getFragmentManager(), "datePicker");
			}
		});

		button_change_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(" setActionLoadData ",
						"button_change_date");
				DialogFragment newFragment = new DatePickerFragment(alerte,
						alerte_date);

				newFragment.show(getFragmentManager(), "datePicker");
			}
		});
		Log.v(" setActionLoadData ", "Fin");
	}

	/**
	 * Copies the form into alerte and persists it. isLoad chooses between update_alerte, keeping
	 * the id, and add_alerte with a fresh id from the "ID" counter; both branches then add the
	 * company and stop type to the autocomplete sets.
	 */
	void save_alerte() {
		Log.v(" save_alerte ", "Début");
		// tests if the AlertRh exist
		if (isLoad) {
			Log.v(" save_alerte ", "isLoad = TRUE");

			// if the AlertRh exist, it keeps its ID
			alerte.setPrenom(prenom.getText().toString());
			alerte.setNom(nom.getText().toString());
			alerte.setNom_societe(view_societe.getText().toString());
			alerte.setComment(comment.getText().toString());
			alerte.get_info_option();

			// Every save resets the shared flag and clears both elements, whatever they held
			// before.
			alerte.setIsShared(false);

			alerte.setFirstElement("");
			alerte.setSecondElement("");

			// Each save with a picture writes a new timestamped JPEG and points the alert's path
			// at it.
			if (_bitmapPicfull != null) {
				// getImageUri() writes the picture on show and sets image_file.
				getImageUri(_bitmapPicfull);

				Log.v(" save_alerte ", "_bitmapPicfull IS NOT NULL = "
						+ button_pic);

				Log.v(" save_alerte ",
						"Before alerte.setPathImage - image_file = "
								+ image_file);
				alerte.setPathImage(image_file);

			} else {
				Log.v(" save_alerte ", "_bitmapPicfull IS NULL");
			}

			strId = alerte.getId() + "";
			Log.e(" ",
					"save_alerte - strAlertRhId - strId = "
							+ strId);
			new Alerte_Manager_File(new ContextWrapper(getApplicationContext()))
					.update_alerte(alerte);

			Log.v(" save_alerte ", "alerte = " + alerte.toString());

			// to change the information of the autoCompleteTextView
			String nom_societe = alerte.getNom_societe();
			String type = alerte.getTypeDarret();

			// TreeSet drops duplicates, so saving the same company twice keeps one entry; commit
			// writes synchronously.
			societe_set.add(nom_societe);
			type_set.add(type);

			societe_pref.edit().putStringSet(societe, societe_set).commit();
			type_pref.edit().putStringSet(type_arret, type_set).commit();
		} else {
			Log.v(" save_alerte ", "isLoad = FALSE");
			SharedPreferences _id = getSharedPreferences(id, 0);
			// The counter defaults to 1, so the first alert ever saved gets id 1 and the counter
			// then stores 2.
			int pos_id = _id.getInt(id, 1);
			alerte.setId(pos_id);

			alerte.setPrenom(prenom.getText().toString());
			alerte.setNom(nom.getText().toString());
			alerte.setNom_societe(view_societe.getText().toString());
			alerte.setComment(comment.getText().toString());
			alerte.get_info_option();

			alerte.setIsShared(false);

			alerte.setFirstElement("");
			alerte.setSecondElement("");

			if (_bitmapPicfull != null) {
				// The getImageUri call inside this log message writes the JPEG and sets
				// image_file, so removing the log line would leave image_file without the picture.
				Log.v(" save_alerte ", "_bitmapPicfull IS NOT NULL = "
						+ getImageUri(_bitmapPicfull));
				Log.v(" save_alerte ",
						"Before alerte.setPathImage - image_file = "
								+ image_file);
				alerte.setPathImage(image_file);

			} else {
				Log.v(" save_alerte ", "_bitmapPicfull IS NULL");
			}

			strId = alerte.getId() + "";
			Log.e(" ",
					"save_alerte - strAlertRhId - strId = "
							+ strId);
			new Alerte_Manager_File(new ContextWrapper(getApplicationContext()))
					.add_alerte(alerte);

			Log.v(" save_alerte ", "alerte = " + alerte.toString());

			// ++pos_id stores the next free id only after add_alerte has run.
			_id.edit().putInt(id, ++pos_id).commit();

			String nom_societe = alerte.getNom_societe();
			String type = alerte.getTypeDarret();

			societe_set.add(nom_societe);
			type_set.add(type);

			societe_pref.edit().putStringSet(societe, societe_set).commit();
			type_pref.edit().putStringSet(type_arret, type_set).commit();
		}
		Log.v(" save_alerte ", "Fin");
	}

	/**
	 * Starts a camera app without asking for a result or an output file.
	 */
	void choose_image() {

		Log.v(" choose_image ", "Début");

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivity(intent);

		Log.v(" choose_image ", "Fin");
	}

	/**
	 * Builds the same source chooser as openImageIntent, but its camera entries carry no
	 * EXTRA_OUTPUT.
	 */
	void choose_image_try() {

		Log.v("Evenement choose_image_try ", "Début");

		// partie pour le choix de photo

		List<Intent> listCam = new ArrayList<Intent>();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> listActivity = getPackageManager()
				.queryIntentActivities(intent, 0);
		// One explicit intent per installed camera activity, so each shows as its own chooser
		// entry.
		for (ResolveInfo res : listActivity) {
			Log.v("Evenement choose_image_try ",
					"listCam - " + listActivity.size());
			final String packageName = res.activityInfo.packageName;
			final Intent intent4 = new Intent(intent);
			intent4.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intent4.setPackage(packageName);

			listCam.add(intent4);

		}

		// Filesystem.

		Log.v("Evenement choose_image_try ", "Filesystem");

		final Intent intent2 = new Intent();
		intent2.setType("image/*");
		intent2.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		Log.v("Evenement choose_image_try ", "Chooser of filesystem options");

		final Intent intent3 = Intent.createChooser(intent2, "Select Source");

		// Add the camera options.
		Log.v("Evenement choose_image_try ", "Add the camera options");

		intent3.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				listCam.toArray(new Parcelable[] {}));

		startActivityForResult(intent3, PIC_REQUEST_ID);

		Log.v("Evenement choose_image_try ", "Fin");
	}

	// Loads the picked picture into the picture button
	protected void getImageUriActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Same source selection as onActivityResult, but without its early returns for a stream
		// that cannot be opened or content that does not decode.
		if (resultCode == RESULT_OK) {
			if (requestCode == PIC_REQUEST_ID) {
				Uri selectedImageUri;
				boolean isCamera;
				// A null result intent is taken as a camera result, since the picture then sits at
				// _picOutputUri.
				if (data == null) {
					isCamera = true;
				} else {
					final String action = data.getAction();
					if (action == null) {
						isCamera = false;
					} else {
						isCamera = action
								.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}

				if (isCamera) {
					// Action is from camera.
					selectedImageUri = _picOutputUri;
				} else {
					if (data == null) {
						selectedImageUri = null;
					} else {
						selectedImageUri = data.getData();
					}
				}

				if (selectedImageUri != null) {

					InputStream uriStream = null;
					try {
						uriStream = getContentResolver().openInputStream(
								selectedImageUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					Bitmap bmp = BitmapFactory.decodeStream(uriStream);
					try {
						uriStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (button_pic != null) {
						imageButtonWidth = button_pic.getWidth();
						imageButtonHeight = button_pic.getHeight();
					}

					Log.v("Evenement getImageUriActivityResult ",
							"imageButtonWidth = " + imageButtonWidth
									+ " imageButtonHeight = "
									+ imageButtonHeight);
					_bitmapPicBmp = Bitmap.createScaledBitmap(bmp,
							imageButtonWidth, imageButtonHeight, false);

					Resources res = getResources();
					_bitmapPicfull = bmp;
					Drawable d = new BitmapDrawable(res, _bitmapPicBmp);
					Log.v("Evenement getImageUriActivityResult ",
							"_bitmapPicfull a un valeur");
					button_pic.setBackground(d);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_evenement, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * The "done" item saves and sends like the validate button; the settings item is consumed
	 * without action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// This local shadows the id field that names the counter preference.
		int id = item.getItemId();

		Log.v("Evenement onOptionsItemSelected ", "Début");

		// id is action_settings
		if (id == R.id.action_settings) {
			Log.v("Evenement onOptionsItemSelected ", "R.id.action_settings");
			return true;
		}

		// id is done
		if (id == R.id.done) {

			Log.v("Evenement onOptionsItemSelected ", "R.id.done");

			save_alerte();

			envoyer();

			return true;

		}

		Log.v("Evenement onOptionsItemSelected ", "Fin");
		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.v("Evenement onActivityResult ",
				"Partie pour recupere les resultat (photo on a choisi");

		Log.v("Evenement onActivityResult ", "onActivityResult Début");

		// ckeck for data
		if (resultCode == RESULT_OK) {
			Log.v("Evenement onActivityResult ", "RESULT_OK = " + resultCode);

			if (requestCode == PIC_REQUEST_ID) {

				Log.v("Evenement onActivityResult ", "PIC_REQUEST_ID = "
						+ requestCode);
				Uri selectedImageUri;
				boolean isCamera;
				// Cases: a null intent or an intent whose action is ACTION_IMAGE_CAPTURE counts as
				// camera and uses _picOutputUri; any other intent is a gallery pick, and its data
				// URI is used.
				if (data == null) {
					isCamera = true;
					Log.v("Evenement onActivityResult ", "data IS NULL ");
				} else {
					Log.v("Evenement onActivityResult ", "data IS NOT NULL ");
					final String action = data.getAction();
					if (action == null) {
						isCamera = false;
						Log.v("Evenement onActivityResult ", "action IS NULL ");
					} else {
						Log.v("Evenement onActivityResult ", "action IS NULL ");
						isCamera = action
								.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}

				if (isCamera) {
					Log.v("Evenement onActivityResult ", "isCamera ");
					// Action is from camera.
					selectedImageUri = _picOutputUri;
				} else {
					Log.v("Evenement onActivityResult ", "isCamera FALSE");
					if (data == null) {
						selectedImageUri = null;
					} else {
						selectedImageUri = data.getData();
					}
				}

				if (selectedImageUri != null) {

					Log.v("Evenement onActivityResult ", "selectedImageUri IS NULL");
					InputStream uriStream = null;
					try {
						Log.v("Evenement onActivityResult ",
								"selectedImageUri try uriStream");
						uriStream = getContentResolver().openInputStream(
								selectedImageUri);
					} catch (FileNotFoundException e) {
						Log.v("Evenement onActivityResult ",
								"selectedImageUri EXCEPTION uriStream : " + e);
						e.printStackTrace();
						// A picture that can't be opened is not taken.
						return;
					}

					// decodeStream returns null when the content is not a decodable image.
					Bitmap bmp = BitmapFactory.decodeStream(uriStream);
					try {
						Log.v("Evenement onActivityResult ",
								"selectedImageUri try bitmap");
						uriStream.close();
					} catch (IOException e) {
						Log.v("Evenement onActivityResult ",
								"selectedImageUri EXCEPTION bitmap : " + e);
						e.printStackTrace();
					}
					// Nor is a file that is no picture.
					if (bmp == null) {
						return;
					}

					if (button_pic != null) {
						imageButtonWidth = button_pic.getWidth();
						imageButtonHeight = button_pic.getHeight();

					}

					Log.v("Evenement onActivityResult ", "imageButtonWidth = "
							+ imageButtonWidth + " imageButtonHeight = "
							+ imageButtonHeight);

					// Scaling ignores the aspect ratio and uses no filtering: a 4000x3000 photo on
					// a 160x160 button becomes a 160x160 square.
					_bitmapPicBmp = Bitmap.createScaledBitmap(bmp,
							imageButtonWidth, imageButtonHeight, false);
					_bitmapPicfull = bmp;
					Resources res = getResources();
					Drawable d = new BitmapDrawable(res, _bitmapPicBmp);

					button_pic.setBackground(d);

					Log.v("Evenement onActivityResult ",
							"_bitmapPicfull a une valeur");

				}

			}
		}
		Log.v("Evenement onActivityResult ", "onActivityResult Fin");
	}

	/**
	 * Sets envoyer, copies the four text fields into alerte, and writes the picture out again when
	 * there is one. It then starts Activity_Login_password with the id, type, id text, picture
	 * path and alert JSON, and finishes this screen.
	 */
	void envoyer() {

		Log.e("Evenement ", "envoyer Début");
		envoyer = true;

		alerte.setPrenom(prenom.getText().toString());
		alerte.setNom(nom.getText().toString());
		alerte.setNom_societe(view_societe.getText().toString());
		alerte.setComment(comment.getText().toString());

		Log.e("Evenement ", "envoyer - Before getImageUri");

		Intent mIntent = new Intent();
		Uri uri_image;
		if (_bitmapPicfull == null) {
			Log.e("Evenement ", "envoyer - _bitmapPicfull is NULL");
			uri_image = null;
		} else {
			// With a picture, getImageUri runs twice, once in this log message; both calls within
			// the same second produce the same file name, and the second write's URI is the one
			// sent.
			Log.e("Evenement ", "envoyer - _bitmapPicfull is NOT NULL = "
					+ getImageUri(_bitmapPicfull));
			uri_image = getImageUri(_bitmapPicfull);
		}

		mIntent.setClass(this, Activity_Login_password.class);

		mIntent.putExtra("ID_ALERTE_RH", alerte.getId());
		mIntent.putExtra("type_Alerte_RH", alerte.type);

		strId = alerte.getId() + "";
		Log.e("Evenement ", "envoyer - strAlertRhId - strId = "
				+ strId);
		mIntent.putExtra("strAlertRhId", strId);

		// Without a picture, URI_IMAGE carries a single space instead of a path.
		if (uri_image == null) {
			mIntent.putExtra("URI_IMAGE", " ");
		} else {
			mIntent.putExtra("URI_IMAGE", uri_image.getPath());
		}
		mIntent.putExtra("ALERTE", gson.toJson(alerte));

		startActivity(mIntent);

		finish();
	}

	/**
	 * Writes the bitmap as a JPEG into the external cache directory, sets image_file to its
	 * absolute path, and returns its file URI. Write errors are only printed, and the URI is
	 * returned anyway.
	 */
	Uri getImageUri(Bitmap inImage) {

		// create a file to write bitmap data
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The name has one-second resolution, so two calls in the same second target the same file
		// and the later write replaces it.
		String timeStamp = s.format(new Date()) + ".JPEG";

		File f = new File(getExternalCacheDir(), timeStamp);

		image_file = f.getAbsolutePath();

		try

		{

			// write the bitmap at the drawpath specified
			OutputStream outStream = new FileOutputStream(f);
			// Quality 50 on the 0 to 100 JPEG scale.
			inImage.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
			outStream.flush();
			outStream.close();
		}

		catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return Uri.fromFile(f);
	}

	/**
	 * Only builds a URI; no file is created. The extra "_" before the extension keeps camera
	 * output apart from a copy written by getImageUri in the same second.
	 */
	public Uri getPicUri() {
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = s.format(new Date()) + "_.JPEG";

		File f = new File(getExternalCacheDir(), timeStamp);
		return Uri.fromFile(f);
	}

	public void openImageIntent() {
		// A fresh output URI is made for every opening of the chooser.
		_picOutputUri = getPicUri();

		// Camera.
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();

		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(
				captureIntent, 0);
		for (ResolveInfo res : listCam) {
			final String packageName = res.activityInfo.packageName;
			final Intent intentCam = new Intent(captureIntent);
			intentCam.setComponent(new ComponentName(res.activityInfo.packageName,
					res.activityInfo.name));
			intentCam.setPackage(packageName);
			// Each camera entry is told to write to _picOutputUri, which onActivityResult reads on
			// its camera branch.
			intentCam.putExtra(MediaStore.EXTRA_OUTPUT, _picOutputUri);
			cameraIntents.add(intentCam);
		}

		// Filesystem.
		final Intent intent2 = new Intent();
		intent2.setType("image/*");
		intent2.setAction(Intent.ACTION_GET_CONTENT);

		// Chooser of filesystem options.
		final Intent intent3 = Intent.createChooser(intent2, "Select Source");

		// Add the camera options.
		intent3.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		startActivityForResult(intent3, PIC_REQUEST_ID);
	}

	/*
	 * DatePickerFragment class
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		/**
		 * Set by the two-argument constructor; both stay null when the system recreates the
		 * fragment through the no-argument one.
		 */
		Alerte alerte;
		TextView dateText;

		/**
		 * The framework recreates fragments through this public no-argument constructor.
		 */
		public DatePickerFragment() {
		}

		DatePickerFragment(Alerte alerte, TextView dateText) {
			super();
			this.alerte = alerte;
			this.dateText = dateText;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			// The picker opens on today's date, not on the alert's current date.
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
			Calendar c = Calendar.getInstance();

			// The month arrives zero-based, as Calendar expects (March is 2), and the time of day
			// stays at the current time.
			c.set(year, month, day);

			// Recreated by the system after a rotation: the alert and its date are the activity's.
			if (alerte == null) {
				alerte = ((Evenement) getActivity()).alerte;
				dateText = ((Evenement) getActivity()).alerte_date;
			}

			// Do something with the date chosen by the user
			alerte.setDate(c.getTime());
			dateText.setText(s.format(c.getTime()));

		}
	}
}
