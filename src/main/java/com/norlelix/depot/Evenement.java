/*
 * Lets the user attach a photo and a comment to a deposit (Depot), save it, and pass it on to the
 * login screen for sending. onCreate picks one of two paths: a new deposit rebuilt from JSON
 * (connect, then setAction), or a stored deposit read back by id (loadExistingDepot, then
 * setActionLoadData). Both paths end in openImageIntent, whose result comes back in
 * onActivityResult. That result fills the shared fields _bitmapPicfull (full picture) and
 * _bitmapPicBmp (thumbnail sized to the image button). Save and send (save_depot, then envoyer)
 * run only once _bitmapPicfull is set, and isLoad decides whether the deposit is updated or added.
 */
package com.norlelix.depot;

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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/*************************************************************
 * Activity permettant de choisir une image (camera ou
 * fichiers) pour un depot, puis de l'enregistrer et l'envoyer
 *************************************************************/

public class Evenement extends BaseActivity{

	/**
	 * strId comes from the "Id" extra and selects the path in onCreate; save_depot and envoyer
	 * later overwrite it with the deposit id as text.
	 */
	String strId = "", strType = "";

	/********dynamique layout*******/
	LinearLayout info_option;

	
	/***** XML widget ********/
	ImageButton button_pic, button_change_date;
	ImageView photo;
	Button buttonValider;
	EditText comment ;
	AutoCompleteTextView type;
	
	/**
	 * Preferences file named "typedepot"; it is only opened on the new-deposit path.
	 */
	SharedPreferences type_pref;
	String strPathImage = "";
	/**
	 * Set of known types read from type_pref under the key "typedepot", with an empty TreeSet when
	 * nothing is stored yet.
	 */
	Set<String> type_set;

	Gson gson = new Gson();
	
	Depot depot; //l'instance
	/**
	 * Used both as the SharedPreferences file name and as the key of the next free deposit id in
	 * save_depot.
	 */
	String id = "IDDepot";
	String _myType = " ";
	
	/**
	 * Used both as the preferences file name and as the key of the stored type set.
	 */
	String type_depot = "typedepot";

	/**
	 * Request code passed by openImageIntent and choose_image_try; onActivityResult ignores any
	 * result whose code is not 100.
	 */
	int PIC_REQUEST_ID = 100 ;

	/**
	 * loadExistingDepot declares local width and height that hide these fields, so the icon size
	 * it measures never lands here.
	 */
	int width = 10;
	int height = 10;

	/**
	 * File Uri the camera is told to write to; openImageIntent sets it before the chooser opens,
	 * and onActivityResult reads it back when the result is judged to come from the camera.
	 */
	Uri _picOutputUri = null ;
	/**
	 * Thumbnail scaled to imageButtonWidth by imageButtonHeight and shown in photo; the full-size
	 * picture is kept apart in _bitmapPicfull.
	 */
	Bitmap _bitmapPicBmp = null ;
	Uri _fileSentUri = null;
	
	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * False for a new deposit and true after loadExistingDepot; save_depot uses it to choose
	 * between update_depot and add_depot with a fresh id.
	 */
	boolean isLoad = false;
	
	/**
	 * Set by envoyer; onResume checks it to close this screen and open Main_Depot.
	 */
	boolean envoyer = false;
	
	/**
	 * Full-size decoded picture; every save/send trigger does nothing while it is null, and it is
	 * the bitmap written to disk as JPEG.
	 */
	Bitmap _bitmapPicfull = null; 
	
	/**
	 * Absolute path of the last JPEG written by getImageUri; save_depot copies it into the deposit
	 * right after calling getImageUri.
	 */
	String image_file = "";
	
	/**
	 * Thumbnail size; 160 by 160 until replaced by the image button's measured size or, when that
	 * size is still zero, by the icon's size.
	 */
	int imageButtonWidth = 160;
	int imageButtonHeight = 160;
	
	/**
	 * An Id that is null, empty or "0" means a new deposit carried as JSON in the "Depot" extra;
	 * any other Id is a position in the stored list loaded by loadExistingDepot.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_evenement_depot);
		Intent i = getIntent();
		
		Log.v("onCreate ", "Début");
		strId = i.getStringExtra("Id");
		strType = i.getStringExtra("strType");
		
		Log.v("onCreate ", "strId = " + strId );
		Log.v("onCreate ", "strType = " + strType );
		
		// Only this branch reads the "Depot" extra, so a new deposit without that extra has no
		// object to work on.
		if(strId== null || strId.equals("") || strId.equals("0"))
		{
			Log.v("onCreate ", "Load ancien");
			depot = gson.fromJson(i.getStringExtra("Depot"), Depot.class);

			Log.v("onCreate ", "depot = " + depot );
			Log.v("onCreate ", "depot this = " + this );
			
			_myType = depot.getType();
			
			Log.v("onCreate ", "_myType = " + _myType );
			
			setTitle(depot.getType());
			
			type_pref = getSharedPreferences(type_depot, MODE_PRIVATE) ;
			
			Log.v("onCreate ", "type_pref = " + type_pref );			
			
			//FOR AUTOCOMPLETE
			//recuperer la liste des typeoption dans SharedPreference
			type_set = type_pref.getStringSet(type_depot, new TreeSet<String>());
			
			Log.v("onCreate ", "type_set = " + type_set );		
			
			//xml info/button	
			
			connect();
	    	
	      //dynamic set action in the widget
    		setAction();
		
    		Log.v("onCreate ", "depot.create_interface" );
    		
			// The deposit builds its own extra fields inside info_option, so connect must run
			// first to find that layout.
			depot.create_interface(info_option, this);
		}
		else
		{
			Log.v("onCreate ", "Load exist DepotFile" );
			// This path never calls connect or setAction; loadExistingDepot finds the views itself
			// and sets setActionLoadData instead.
			loadExistingDepot(strId);
		}
		
		Log.v("onCreate ", "Fin" );
	}
	
	/**
	 * Reloads a stored deposit and restores its title, thumbnail, comment and extra fields; it
	 * also sets isLoad so that a later save updates this entry instead of adding a new one.
	 */
	void loadExistingDepot(String id){
		
		Log.v("loadExistingDepot ", "Début");
		
		// Integer.parseInt throws NumberFormatException on text that is not a whole number, such
		// as "abc".
		int idDepot = Integer.parseInt(id);
		
		Depot_Manager_File managerFile = new Depot_Manager_File(new ContextWrapper(getApplicationContext()));
    	
		// Ids start at 1 while list positions start at 0, so Id "3" reads position 2.
		depot = (managerFile.get_depots().get(idDepot-1));
		
		Log.v("loadExistingDepot ", "depot : " + depot.toString() );
		
		String typeLoad = depot.getType();
		
		String commentaire = depot.getComment();
		
		Uri image = null;
		
		Log.v("loadExistingDepot ", "Set Data");
		
		setTitle(depot.getType());
		
		// Same lookups as connect; they must run before the size checks and listeners below, which
		// use these views.
		button_pic = (ImageButton) findViewById(R.id.imageButton_evenement);
		comment = (EditText) findViewById(R.id.depot_comment) ;
		buttonValider  = (Button) findViewById(R.id.depot_valider);
		button_change_date = (ImageButton)findViewById(R.id.evenement_date_change); 
		info_option = (LinearLayout)findViewById(R.id.depot_addDynamic);
		photo = (ImageView) findViewById(R.id.depot_addPhotoDynamic);
		
		Log.v("loadExistingDepot ", "Eto");
		
		// A picture is restored only when a path is stored and the file still exists there; in
		// every other case image stays null and the button keeps its default look.
		if(depot.getPathImage() == null)
		{
			Log.v("loadExistingDepot ", "pathImage IS NULL");
			
			image = null;
		}
		else
		{
			Log.v("loadExistingDepot ", "pathImage IS NOT NULL = "+depot.getPathImage());
			
			String filePath = depot.getPathImage();
			
	        File imgFile = new File(filePath);

	        if(imgFile.exists())
	        {
	        	Log.v("loadExistingDepot ", "File EXIST ");
	        	
	        	image = Uri.fromFile(imgFile);
	        }
	        else
	        {
	        	Log.v("loadExistingDepot ", "File IS NOT EXIST ");
	        	
		        image = null;
	        }
		}
		
        if(photo!=null)
        {
        	Log.v("loadExistingDepot ", "photo IS NOT NULL");
        	
        	// Within onCreate the button has not been laid out yet, so getWidth and getHeight
        	// usually return 0.
        	imageButtonWidth = button_pic.getWidth();
        	imageButtonHeight = button_pic.getHeight();	  
        	
        	Log.v("loadExistingDepot ", "imageButtonWidth = "+imageButtonWidth+" imageButtonHeight = " + imageButtonHeight);
        	
        	// The empty branch keeps a measured size; only a width or height of 0 or less falls
        	// through to the icon's size.
        	if (imageButtonWidth > 0 && imageButtonHeight > 0) {
        	}
        	else
        	{
        		// taille pas encore connue : on prend celle de l'icone par defaut
        		Log.v("loadExistingDepot ", "Miditra ato - imageButtonWidth = "+imageButtonWidth+" imageButtonHeight = " + imageButtonHeight);
            	
            	BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
                // loaded, so the icon's size is read cheaply.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_addphoto,options);
                int height = options.outHeight;
                int width = options.outWidth;
                
                Log.v("loadExistingDepot ", "width = "+width+" height = " + height);
                
                imageButtonWidth = width;
                imageButtonHeight = height;
                
                Log.v("loadExistingDepot ", "Miditra ato - imageButtonWidth = "+imageButtonWidth+" imageButtonHeight = " + imageButtonHeight);
            }
        }
        else
        {
        	Log.v("loadExistingDepot ", "photo IS NULL");
        }
		
        // Decodes the stored file in full, keeps it as _bitmapPicfull, and shows a copy scaled to
        // the button size; with a 160 by 160 button, a 1600 by 1200 photo is shown at 160 by 160,
        // its aspect ratio not kept.
        if (image != null) {
        	
            Log.v("loadExistingDepot ", "photo.setImageURI(image)");
            
            String filePath = depot.getPathImage();

            Drawable d = Drawable.createFromPath(filePath);
            
            InputStream uriStream = null;
        	
        	try {
        		
        		Log.v("loadExistingDepot ", "selectedImageUri try uriStream - image = "+image);
        		
        		uriStream = getContentResolver().openInputStream(image);
        	} catch (FileNotFoundException e) {
        		
        		Log.v("loadExistingDepot ", "selectedImageUri EXCEPTION uriStream : "+e);
        		
        		e.printStackTrace();
        	}
        	
        	/* decode it into bitmap */
        	Bitmap bitmap = BitmapFactory.decodeStream(uriStream);
        	
        	try {
        		Log.v("loadExistingDepot ", "selectedImageUri try bitmap");
				uriStream.close();
			} catch (IOException e) {
				Log.v("loadExistingDepot ", "selectedImageUri EXCEPTION bitmap : "+e);
				e.printStackTrace();
			}
					
			 // Bitmap.createScaledBitmap requires a width and height above zero, which is why the
			 // icon's size stands in when the button has not been measured.
			 _bitmapPicBmp = Bitmap.createScaledBitmap(bitmap, imageButtonWidth, imageButtonHeight, false);

			 // Keeping the full bitmap means that saving again rewrites the picture as a new JPEG
			 // file, and the stored path changes to that new file.
			 _bitmapPicfull = bitmap;

 			/* put the bitmap in the imageview */
 			Resources res= getResources();
 			BitmapDrawable bd = new BitmapDrawable(res, _bitmapPicBmp);

 			photo.setImageDrawable(bd);
        	
 			_fileSentUri = image;
		}
        
		if (commentaire != null) {
			this.comment.setText(commentaire);
		}
		
		// Must be set before the user can press Validate, so save_depot takes the update branch
		// for this entry.
		isLoad = true;

		Log.v("loadExistingDepot ", "setActionLoadData");
		
		// Sets the listeners for an existing deposit; setAction is not called on this path.
		setActionLoadData();
		
		Log.v("loadExistingDepot ", "depot.create_interface_loadData");
		
		// Passes the stored type, so the dynamic fields are rebuilt for that type.
		depot.create_interface_loadData(info_option, this, typeLoad);
		
		Log.v("loadExistingDepot ", "Fin");
	}
	
	/**
	 * Decodes the picture at a content or file Uri, shows it scaled to the image button's current
	 * size, and keeps the full bitmap; a null Uri leaves everything as it was.
	 */
	private void LoadImageToImageButton(Uri image){
		
		Log.v("LoadImageToImageButton ", "Début");
		
		if(image != null)
		{
			Log.v("LoadImageToImageButton ", "image IS NOT NULL");
			
			Log.v("LoadImageToImageButton ", "photo.setImageURI(image)");
			
			Log.v("LoadImageToImageButton ", "imageButtonWidth = "+imageButtonWidth+" imageButtonHeight = " + imageButtonHeight);
			
			InputStream uriStream = null;
        	
        	try {
        		
        		Log.v("LoadImageToImageButton ", "selectedImageUri try uriStream");
        		
        		uriStream = getContentResolver().openInputStream(image);
        	} catch (FileNotFoundException e) {
        		
        		Log.v("LoadImageToImageButton ", "selectedImageUri EXCEPTION uriStream : "+e);
        		
        		e.printStackTrace();
        	}
        	
        	/* decode it into bitmap */
        	Bitmap bitmap = BitmapFactory.decodeStream(uriStream);
        	
        	try {
        		Log.v("LoadImageToImageButton ", "selectedImageUri try bitmap");
				uriStream.close();
			} catch (IOException e) {
				Log.v("LoadImageToImageButton ", "selectedImageUri EXCEPTION bitmap : "+e);
				e.printStackTrace();
			}
		        	
            /*SI PHOTO != NULL */
 			if(photo!=null)
 			{
                 // Takes the button's live size on every call, so this size counts only once the
                 // layout has been measured; a size of zero would make the scaling below fail.
                 imageButtonWidth = button_pic.getWidth();
 	        	imageButtonHeight = button_pic.getHeight();	          	
 			}
			
			 // Both bitmap fields are replaced together, so the thumbnail on show always matches
			 // the picture that will be saved.
			 _bitmapPicBmp = Bitmap.createScaledBitmap(bitmap, imageButtonWidth, imageButtonHeight, false);

			 _bitmapPicfull = bitmap; 			
			 
 			/* put the bitmap in the imageview */
 			Resources res= getResources();
 			BitmapDrawable bd = new BitmapDrawable(res, _bitmapPicBmp);

 			photo.setImageDrawable(bd);
        	
 			_fileSentUri = image;
		}
		else
		{
			Log.v("LoadImageToImageButton ", "image IS NULL");
		}
		
		Log.v("LoadImageToImageButton ", "Fin");
	}
	
	/**
	 * Takes the button's measured size each time the screen comes back, so later scaling uses the
	 * real size instead of the defaults.
	 */
	@Override
	protected void onResume() {

	    super.onResume();
	    
		Log.v("onResume ", "Début");
		
	    if(photo!=null)
        {
	    	Log.v("onResume ", "photo IS NOT NULL");
        	
        	// Reading the size here can still give 0 on the first resume, because layout may not
        	// have run yet.
        	imageButtonWidth = button_pic.getWidth();
        	imageButtonHeight = button_pic.getHeight();	    	  
        	
        }
		else
		{
			Log.v("onResume ", "photo IS NULL");
		}
	    
	    // Once envoyer has run, this screen is closed and Main_Depot is opened.
	    if(envoyer== true)
		{
	    	Log.v("onResume ", "envoyer IS TRUE");
	    	
	    	finish();
	    	Log.v("onResume ", "startActivity");
			startActivity (new Intent (Evenement.this, Main_Depot.class));
		}
	    else
	    {
	    	Log.v("onResume ", "envoyer IS FALSE");
	    }
	    
	    Log.v("onResume ", "Fin");
	    
	}
	
	/**
	 * Listeners for a new deposit: Validate saves then sends, and the image button opens the
	 * picture chooser.
	 */
	void setAction()
	{		
		Log.v("setAction ", "Début");
		
		//Save et creer 
		buttonValider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){

				Log.v("setAction ", "buttonValider - buttonValider Utiliser pour save and create");
				
				Log.v("setAction ", "buttonValider - envoyer");
				
				// save_depot must run before envoyer, because for a new deposit it gives the
				// deposit its id, which envoyer then puts in the intent.
				if(_bitmapPicfull != null)
				{
					save_depot();
					envoyer();
				}
				
				Log.v("", "envoyer - IsSahred = " + depot.isShared);
			}
		});

		//le bouton qui sert a choisir une image
		button_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				
				Log.v("setAction ", "button_pic");
				//affiche a une suite de selection pour choisir une image 
				
				Toast.makeText(getApplicationContext(), "bouton_pic_click", Toast.LENGTH_LONG).show();
				
				Log.v("setAction ", "button_pic - openImageIntent");				
				
				openImageIntent();
			}
		});
		
		Log.v("setAction ", "type_adapter");
        
        Log.v("setAction ", "Fin");
	}

	/**
	 * Finds the widgets of activity_evenement_depot; each later use of these fields depends on
	 * this having run on the new-deposit path.
	 */
	void connect()
	{
		Log.v("connect ", "Début");
		
		button_pic = (ImageButton) findViewById(R.id.imageButton_evenement);
		comment = (EditText) findViewById(R.id.depot_comment) ;
		buttonValider  = (Button) findViewById(R.id.depot_valider);
		button_change_date = (ImageButton)findViewById(R.id.evenement_date_change); 
		info_option = (LinearLayout)findViewById(R.id.depot_addDynamic);
		photo = (ImageView) findViewById(R.id.depot_addPhotoDynamic);
		
		Log.v("connect ", "Fin");
	}
	
	/**
	 * Listeners for a stored deposit; Validate works as in setAction, but the image button first
	 * shows the stored picture again and then opens the chooser.
	 */
	@SuppressLint("NewApi")
	void setActionLoadData()
	{
		Log.v("setActionLoadData ", "Début");
		 
		if(buttonValider == null)
		{
			Log.v("setActionLoadData ", "buttonValider IS NULL");
		}
		else
		{
			Log.v("setActionLoadData ", "buttonValider IS NOT NULL");
		}
		
		// buttonValider is used without a check, so a layout without depot_valider throws
		// NullPointerException here after the log line.
		buttonValider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){

				Log.v("setActionLoadData ", "buttonValider - NewApi - Utiliser pour load");
				
				Log.v("setActionLoadData ", "buttonValider - envoyer");
				
				if(_bitmapPicfull != null)
				{
					save_depot();
					envoyer();
				}
				
				Log.v("", "envoyer - IsSahred = " + depot.isShared);
			}
		});
		
		// Restores the stored picture before opening the chooser, so the saved picture stays on
		// show when the user cancels, since onActivityResult changes nothing without RESULT_OK.
		button_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				
				Uri image;
				
				// Uses the same rule as loadExistingDepot: a stored path whose file exists gives a
				// file Uri, and any other case gives null.
				if(depot.getPathImage() == null)
				{
					Log.v("setActionLoadData ", "button_pic.setOnClickListener - pathImage IS NULL");
					
					image = null;
				}
				else
				{
					Log.v("setActionLoadData ", "button_pic.setOnClickListener - pathImage IS NOT NULL = "+depot.getPathImage());
					
					String filePath = depot.getPathImage();
					
					File imgFile = new  File(filePath);

			        if(imgFile.exists())
			        {
			        	Log.v("setActionLoadData ", "button_pic.setOnClickListener - File EXIST ");
			        	
			        	image = Uri.fromFile(imgFile);
			        }
			        else
			        {
			        	Log.v("setActionLoadData ", "button_pic.setOnClickListener - File IS NOT EXIST ");
			        	
				        image = null;
			        }
				}
				
				LoadImageToImageButton(image);
        	
				/*SI PHOTO != NULL */
	 			if(photo!=null)
	 			{
	                 // Measured again after the picture is loaded, because by click time the
	                 // layout has run and the button has its real size.
	                 imageButtonWidth = button_pic.getWidth();
	 	        	imageButtonHeight = button_pic.getHeight();	          	
	 			}
				
				Log.v("setActionLoadData ", "button_pic.setOnClickListener - button_pic - openImageIntent");
				
				Toast.makeText(getApplicationContext(), "bouton_pic_click", Toast.LENGTH_LONG).show();
				
				// The chooser runs as a separate activity; the choice comes back later in
				// onActivityResult.
				openImageIntent();
			}
		});		
		
		Log.v("setActionLoadData ", "Fin");
	}

	/**
	 * Writes the deposit to storage with its comment and, when a picture is held, the path of a
	 * newly written JPEG; a loaded deposit is updated in place, and a new one gets the next id
	 * from preferences and is appended.
	 */
	void save_depot()
	{
		Log.v("save_depot ", "Début");
/*******La memoire permanente pour le Nombre depot********/
		
		if(isLoad)
		{
			// The saved copy is always marked as not shared; only the copy that envoyer passes on
			// is marked shared.
			Log.v("save_depot ", "isLoad = TRUE");
			
  		    depot.setComment(comment.getText().toString());
  		    depot.get_info_option();
  		    depot.setIsShared(false); 
  		    
			if(_bitmapPicfull != null )
			{
				Log.v("save_depot ", "_bitmapPicfull IS NOT NULL = "+photo);
				// getImageUri writes the picture on show and sets image_file.
				getImageUri(_bitmapPicfull);

				Log.v("save_depot ", "Before depot.setPathImage - image_file = " + image_file);
				
				// The path must be copied after getImageUri, which is the call that sets
				// image_file.
				depot.setPathImage(image_file);
			}
			else
			{
				Log.v("save_depot ", "_bitmapPicfull IS NULL");
			}
			
			 /*********************
			 * Juste pour envoyer l'instance
			 * a Activity_Login
			 *********************/
			  strId = ""+depot.getId();
			  Log.e("", "save_depot - strAlertRhId - strId = " + strId );
		  
			  // Each save opens its own manager on the application context rather than keeping one
			  // across calls.
			  Depot_Manager_File managerFile = new  Depot_Manager_File(new ContextWrapper(getApplicationContext()));
	   		
			  managerFile.update_depot(depot);
			  
				Log.v("save_depot ", "depot = " + depot.toString());
		}
		else
		{
			Log.v("save_depot ", "isLoad = FALSE");
			
			SharedPreferences pref = getSharedPreferences(id, MODE_PRIVATE) ;
			// The counter starts at 1 when nothing is stored; the first new deposit gets id 1 and
			// 2 is written back for the next one.
			int new_id = pref.getInt(id, 1) ;
			
			Log.v("save_depot ", "new_id (1) : " + new_id);
			
			// The id is set before the deposit is added, so the stored entry and the later intent
			// carry the same id.
			depot.setId(new_id);
			
			depot.setComment(comment.getText().toString());
  		    depot.get_info_option();
  		    depot.setIsShared(false);
  		    
			if(_bitmapPicfull != null )
			{
				// The JPEG is written by the getImageUri call inside this log message, and that
				// call also sets image_file; without it, the path copied on the next line would be
				// stale or empty.
				Log.v("save_depot ", "_bitmapPicfull IS NOT NULL = "+ getImageUri(_bitmapPicfull));

				Log.v("save_depot ", "Before depot.setPathImage - image_file = " + image_file);
				
				depot.setPathImage(image_file);
			}
			else
			{
				Log.v("save_depot ", "_bitmapPicfull IS NULL");
			}
			
			 /*********************
			 * Juste pour envoyer l'instance
			 * a Activity_Login
			 *********************/
			  strId = ""+depot.getId();
			  Log.e("", "save_depot - strAlertRhId - strId = " + strId );
		  
			  Depot_Manager_File managerFile = new  Depot_Manager_File(new ContextWrapper(getApplicationContext()));
	   		
			  // Appended after the older entries; loadExistingDepot later reads an entry back at
			  // position id minus 1.
			  managerFile.add_depot(depot);
			  
				Log.v("save_depot ", "depot = " + depot.toString());
				
			// The counter is written back only after add_depot, and apply stores it in the
			// background.
			new_id += 1;
			
			Log.v("save_depot ", "new_id (2) : " + new_id);
			
			pref.edit().putInt(id, new_id).apply();
		}
		
		Log.v("save_depot ", "Fin");
	}
	
	/**
	 * Launches the camera with startActivity, so no picture comes back to onActivityResult.
	 */
	void choose_image()
	{
		Log.v("choose_image ", "Début");
		
		startActivity (new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		
		Log.v("choose_image ", "Fin");
	}
	
	/*******************************************
	 * for manage Image
	 *****************************************/
	void choose_image_try()
	{
		Log.v("choose_image_try ", "Début");
		
		// Builds the same camera-plus-gallery chooser as openImageIntent, but without
		// EXTRA_OUTPUT, so the camera is not told where to write its photo.
		final List<Intent> cameraIntents = new ArrayList<Intent>();

		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = getPackageManager();
		// One explicit intent per installed camera app, so each one appears as its own entry in
		// the chooser.
		final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);

		for (final ResolveInfo res : listCam) {

			Log.v("choose_image_try ", "listCam - " + listCam.size());

			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);

			cameraIntents.add(intent);
		}

		Log.v("choose_image_try ", "Filesystem");
		
		// Filesystem.
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		Log.v("choose_image_try ", "Chooser of filesystem options");
		
		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		Log.v("choose_image_try ", "Add the camera options");
		
		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

		// Uses the same request code as openImageIntent, so onActivityResult handles the result
		// the same way.
		startActivityForResult(chooserIntent, PIC_REQUEST_ID);

		Log.v("Evenement choose_image_try ", "Fin");
	}

	/**
	 * The menu's done item runs the same save and send as the Validate button.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_evenement, menu);

		super.onCreateOptionsMenu(menu);

		return true;
	}
	
	/**
	 * action_settings is consumed with no action; done saves and sends only when a picture is
	 * held, and any other item goes to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    // Handle action bar item clicks here. The action bar will
	    // automatically handle clicks on the Home/Up button, so long
	    // as you specify a parent activity in AndroidManifest.xml.
	    int id = item.getItemId();

		Log.v("Evenement onOptionsItemSelected ", "Début");
	    
	    //noinspection SimplifiableIfStatement
	    if (id == R.id.action_settings) {
	    	
	    	Log.v("Evenement onOptionsItemSelected ", "R.id.action_settings");
	    	
	        return true;
	    }
	    else if (id == R.id.done) {
	    	
	    	Log.v("Evenement onOptionsItemSelected ", "R.id.done");
	    	
	    	// Without a picture, done does nothing but still reports the event as handled.
	    	if(_bitmapPicfull!=null)
		    {
		    	Toast.makeText(getApplicationContext(), "partager", Toast.LENGTH_LONG).show();
		    	
		    	save_depot();
				envoyer();
		    	
		    }
	        return true;
	    }
	    
	    Log.v("Evenement onOptionsItemSelected ", "Fin");
	    
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Takes the picture back from the chooser and shows it; any result other than RESULT_OK with
	 * code 100 changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 

		/* Partie pour recupere les resultat (photo on a choisi */
	        
			Log.v("Evenement onActivityResult ", "Partie pour recupere les resultat (photo on a choisi");
			
			Log.v("Evenement onActivityResult ", "onActivityResult Début");

		if (resultCode == RESULT_OK) {
			
			Log.v("Evenement onActivityResult ", "RESULT_OK = "+resultCode);
			
			if (requestCode == PIC_REQUEST_ID) {
				
				Log.v("Evenement onActivityResult ", "PIC_REQUEST_ID = "+requestCode);
				
				Uri selectedImageUri;

				boolean isCamera = true;
				
				// A camera given EXTRA_OUTPUT may return no intent at all, so a null result is
				// taken to mean the photo was written to _picOutputUri.
				if (data == null) {
					
					Log.v("Evenement onActivityResult ", "data IS NULL ");
					
					isCamera = true;
				}
				else {
					
					Log.v("Evenement onActivityResult ", "data IS NOT NULL ");
					
					final String action = data.getAction();
					
					// A gallery pick returns an intent with data but no action, so a null action
					// means the file system was used.
					if (action == null) {
						
						Log.v("Evenement onActivityResult ", "action IS NULL ");
						
						isCamera = false;
					}
					else {
						
						Log.v("Evenement onActivityResult ", "action IS NULL ");
						
						// An intent whose action is ACTION_IMAGE_CAPTURE counts as a camera
						// result; any other action counts as a file pick.
						isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}
				
				if (isCamera) {
					
					Log.v("Evenement onActivityResult ", "isCamera ");
					
					selectedImageUri = _picOutputUri;
				}
				else {
					
					Log.v("Evenement onActivityResult ", "isCamera FALSE");
					
					// The Uri of the picked file; for a camera result the file at _picOutputUri is
					// read instead.
					selectedImageUri = (data == null ? null : data.getData());
				}

				if (selectedImageUri != null)
				{
					
					Log.v("Evenement onActivityResult ", "selectedImageUri IS NULL");
					
						InputStream uriStream = null;
					
					try {
						
						Log.v("Evenement onActivityResult ", "selectedImageUri try uriStream");
										
						uriStream = getContentResolver().openInputStream(selectedImageUri);
					} catch (FileNotFoundException e) {
						
						Log.v("Evenement onActivityResult ", "selectedImageUri EXCEPTION uriStream : "+e);
						
						e.printStackTrace();
					}
					// A file that cannot be opened or decoded is not taken.
					if (uriStream == null) return;
					
					/* decode it into bitmap */
					Bitmap bitmap = BitmapFactory.decodeStream(uriStream);
					
					try {
						
						Log.v("Evenement onActivityResult ", "selectedImageUri try bitmap");
						
						uriStream.close();
					} catch (IOException e) {
						
						Log.v("Evenement onActivityResult ", "selectedImageUri EXCEPTION bitmap : "+e);
						
						e.printStackTrace();
					}
					if (bitmap == null) return;
					
					/*SI PHOTO != NULL */
		 			if(photo!=null)
		 			{
		                 // Measured here because the layout is complete by the time the chooser
		                 // returns.
		                 imageButtonWidth = button_pic.getWidth();
		 	        	imageButtonHeight = button_pic.getHeight();	          	
		 			}

		        	Log.v("Evenement onActivityResult ", "imageButtonWidth = "+imageButtonWidth+" imageButtonHeight = " + imageButtonHeight);
					
					 // The thumbnail is stretched to the button size, while _bitmapPicfull keeps
					 // the picture as decoded for saving.
					 _bitmapPicBmp = Bitmap.createScaledBitmap(bitmap, imageButtonWidth, imageButtonHeight, false);
							
					 _bitmapPicfull = bitmap;
					
					/* put the bitmap in the imageview */
					Resources res= getResources();
			        BitmapDrawable bd = new BitmapDrawable(res, _bitmapPicBmp);
					photo.setImageDrawable(bd);					
					
					_fileSentUri = selectedImageUri;
					
					Log.v("Evenement onActivityResult ", "_bitmapPicfull a une valeur");
				}
			}
		}
		
		Log.v("Evenement onActivityResult ", "onActivityResult Fin");
	}
	
	/**
	 * Same selection and decoding as onActivityResult without the logging; it is not an override,
	 * so the system never calls it on its own.
	 */
	protected void getImageUriActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
	      if (resultCode == RESULT_OK) { 
	         if (requestCode == PIC_REQUEST_ID) 
	         { 
	            
	            Uri selectedImageUri; 

	            boolean isCamera; 
	            if (data == null) 
	            { 
	               isCamera = true; 
	            } 
	            else 
	            { 
	               final String action = data.getAction(); 
	               if (action == null) 
	               { 
	                  isCamera = false; 
	               } 
	               else 
	               { 
	                  isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE); 
	               } 
	            } 
	            if (isCamera)
	            { 
	               selectedImageUri = _picOutputUri; 
	            } 
	            else 
	            { 
	               selectedImageUri = (data == null ? null : data.getData()); 
	            } 
	            if (selectedImageUri != null)
	            {
	               InputStream uriStream = null; 
	               try 
	               { 
	                  uriStream = getContentResolver().openInputStream(selectedImageUri);  
	               } 
	               catch (FileNotFoundException e) 
	               {
	                  e.printStackTrace(); 
	               } 
	               if (uriStream == null) return;
	               /* decode it into bitmap */
	               Bitmap bitmap = BitmapFactory.decodeStream(uriStream); 
	               try 
	               {
	                  uriStream.close(); 
	               } 
	               catch (IOException e) 
	               {
	                  e.printStackTrace(); 
	               } 
	               if (bitmap == null) return;
	               
	               /*SI PHOTO != NULL */
		 			if(photo!=null)
		 			{
		                 imageButtonWidth = button_pic.getWidth();
		 	        	imageButtonHeight = button_pic.getHeight();	          	
		 			}

		        	Log.v("Evenement getImageUriActivityResult ", "imageButtonWidth = "+imageButtonWidth+" imageButtonHeight = " + imageButtonHeight);

		        	_bitmapPicBmp = Bitmap.createScaledBitmap(bitmap, imageButtonWidth, imageButtonHeight, false);
	 			   
	 			   _bitmapPicfull = bitmap;
	 			   
	               Resources res= getResources();
		 	       BitmapDrawable bd = new BitmapDrawable(res, _bitmapPicBmp);
		 	    	
	               Log.v("Evenement getImageUriActivityResult ", "_bitmapPicfull a un valeur");
	               
	               photo.setImageDrawable(bd);					

	               _fileSentUri = selectedImageUri; 
	            } 
	         } 
	      } 
	}
	
	/**
	 * Marks the deposit as shared, writes the picture to a new JPEG, and opens
	 * Activity_Login_password_dp with the id, image path, type and the deposit as JSON; this
	 * screen then closes.
	 */
	void envoyer(){
		
		Log.e("Evenement ", "envoyer Début" );
		
		// Lets onResume know that a send already took place.
		envoyer = true;
		
		// Set after save_depot has stored the deposit as not shared, so only the JSON passed on
		// carries true.
		depot.setIsShared(true);
		
		Log.v("Evenement ", "envoyer - IsSahred = " + depot.isShared);
		
		depot.setComment(comment.getText().toString());
		
		// Juste pour rajier donnee al'activity suivant
		Intent i = new Intent();
	
		Uri imageUri = null ;
		
		Log.e("Evenement ", "envoyer - Before getImageUri" );
		
		if(_bitmapPicfull == null)
		{
			Log.e("Evenement ", "envoyer - _bitmapPicfull is NULL" );
			
			imageUri = null;
		}
		else
		{
			Log.e("Evenement ", "envoyer - _bitmapPicfull is NOT NULL = "+  getImageUri(_bitmapPicfull) );
			
			// Each getImageUri call writes a new file; with the call inside the log above, the
			// same picture is written twice here, and the second file is the one passed on.
			imageUri = getImageUri(_bitmapPicfull);
		}

		i.setClass(Evenement.this, Activity_Login_password_dp.class);
		
		// ID_DEPOT is sent as an int, while strDepotId carries the same id as text.
		i.putExtra("ID_DEPOT", depot.getId());
		
		strId = ""+depot.getId();
		
		Log.e("Evenement ", "envoyer - strDepotId - strId = " +  strId);
		
		i.putExtra("strDepotId", strId);
		
		if(imageUri == null )
		{
			// A single space, not null or an empty string, marks "no image" for the next screen.
			i.putExtra("URI_IMAGE", " ");
		}
		else
		{
			i.putExtra("URI_IMAGE", imageUri.getPath());
		}
		
		i.putExtra("TYPE_DOC", depot.getType());
		
		// Serialized after the shared flag and comment are set, so the next screen receives those
		// values.
		i.putExtra("DEPOT", gson.toJson(depot));
		
		startActivity(i);
		
		// Called after startActivity, so this screen is closed and not left on the back stack.
		finish();
	}
	
/**************************
 * get Picture to send to log in
 * 
 */
	Uri getImageUri(Bitmap bmp)
	{
		// jeu de formatage de nom fichier 
		String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".JPEG";
		
		// The name has one-second precision in the pattern yyyyMMdd_HHmmss.JPEG, so two writes in
		// the same second go to the same file, and the later one overwrites the earlier.
		File file = new File(getExternalCacheDir(), fileName);
		
		// Chemin absolu de notre image 
		image_file = file.getAbsolutePath();
		
		/* compression */
		FileOutputStream out;
		try {
			// JPEG at quality 50; a failure is only printed, while image_file and the returned Uri
			// still name the file.
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close(); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// The Uri is returned whether or not the write succeeded.
		return Uri.fromFile(file);
	}
	
	/**
	 * Names the file the camera should fill; the trailing underscore keeps it apart from a JPEG
	 * that getImageUri writes in the same second.
	 */
	public Uri getPicUri() {
	    // filename for the new photo
	    String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_.JPEG";
	  
	    // Returns a Uri of the external storage
	    return Uri.fromFile(new File(getExternalCacheDir(), fileName));
	}
	
	/**
	 * Date picker that writes the chosen day into a deposit and, when given, into a TextView as
	 * dd/MM/yyyy.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		Depot depot;
		TextView dateView;
		
		/**
		 * Not public, so only code in this package can create the fragment with a deposit and a
		 * view.
		 */
		DatePickerFragment(Depot depot, TextView dateView) {
			this.depot = depot;
			this.dateView = dateView;		
		}

		/** Used when the system recreates the fragment, e.g. after a rotation. */
		public DatePickerFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			// Calendar months start at 0, so the picker opens on today with January as 0.
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Do something with the date chosen by the user
			// modifier la texview et la depot date en meme temps
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

		    /*using Calendar to set*/
            Calendar calendar = Calendar.getInstance();
    		// Only year, month and day are set, so the time of day stays at the moment of the
    		// pick; month 2 with day 5 is shown as 05/03 and the year.
    		calendar.set(year, month, day);
    		
    		/*Here change the depot date getTiem*/
			// Recreated without its arguments, it dates the deposit of its activity.
			if (depot == null)
				depot = ((Evenement) getActivity()).depot;
			// When it is not the fallback from the activity, the deposit set here is the one
			// passed to the constructor.
			depot.setDate(calendar.getTime()); 
			
			if (dateView != null)
				dateView.setText(format.format(calendar.getTime()));
		}
	}
	
	/**
	 * Opens a chooser that offers the gallery plus one entry per camera app, and tells each camera
	 * to write to a fresh file in the external cache.
	 */
	public void openImageIntent() {
		
		// Determine Uri of camera image to save.
	    _picOutputUri = getPicUri();

	    final List<Intent> cameraIntents = new ArrayList<Intent>();
	    final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    final PackageManager packageManager = getPackageManager();
	    // An empty list leaves only the gallery in the chooser.
	    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
	    
	    for (final ResolveInfo res : listCam) {
	        final String packageName = res.activityInfo.packageName;
	        final Intent intent = new Intent(captureIntent);
	        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	        intent.setPackage(packageName);
	        // Every camera entry gets the same output Uri, which onActivityResult reads back when
	        // the result has no data.
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, _picOutputUri);

	        cameraIntents.add(intent);
	    }

	    // Filesystem.
	    final Intent galleryIntent = new Intent();
	    galleryIntent.setType("image/*");
	    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

	    // Chooser of filesystem options.
	    final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

	    // Add the camera options.
	    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

	    // The picture comes back asynchronously in onActivityResult under PIC_REQUEST_ID.
	    startActivityForResult(chooserIntent, PIC_REQUEST_ID);
	}
	
}
