/*
 * Stores alerts as JSON, one file per alert, in a private app folder, and names each file after
 * the alert's id. add_alerte writes an alert's Gson JSON to its file. update_alerte and
 * modif_alerte both need the file to exist already: they read it, delete it and write it again
 * through add_alerte. get_alertes reads every file in ascending id order. It keeps alerts dated
 * within the last 30 days and deletes the files of older ones, so get_alerte, which searches that
 * list, also purges. Modif_alertes runs the same filter without logging.
 */
package com.norlelix.alerterh;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Alerte_Manager_File implements Alerte_Manager {
	@SuppressWarnings("unused")
	private ContextWrapper cw;
	/**
	 * Folder name, given both to FFManager and to getDir below.
	 */
	private String MAIN_FOLDER ="Alerte";
	@SuppressWarnings("unused")
	private FFManager ffManager ;
	private File main_dir;
	private  Gson gson;
	 public Alerte_Manager_File(ContextWrapper cw)  {
		 this.cw=cw;
	     ffManager=new FFManager(MAIN_FOLDER,cw);
	     gson = new Gson();
	     // getDir creates the folder if it is missing. It is private to the app, and every alert
	     // file is read from and written to it.
	     main_dir=cw.getDir(MAIN_FOLDER,Context.MODE_PRIVATE);

	    }
	 
	 // listFiles() gives no set order: sorted by their numeric names, so that the list is in id order.
	 private File[] files() {
		 File[] files = main_dir.listFiles();
		 Arrays.sort(files, new Comparator<File>() {
			 public int compare(File a, File b) {
				 // Names are parsed as ints, so a file whose name is not a number throws
				 // NumberFormatException here. Numeric order matters: for "12" and "3" this
				 // returns 9, so "3" comes first, while string order would put "12" first.
				 return Integer.parseInt(a.getName()) - Integer.parseInt(b.getName());
			 }
		 });
		 return files;
	 }

	/** The alert of that id among those get_alertes gives, or null. */
	@Override
	public Alerte get_alerte(int id) {
		// Each call rereads every file and may delete expired ones, then returns the first alert
		// whose id matches.
		for (Alerte alerte : get_alertes()) {
			if (alerte.getId() == id) {
				return alerte;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.norlelix.alerterh.Alerte_Manager#add_alerte(com.norlelix.alerterh.Alerte)
	 */
	@Override
	public void add_alerte(Alerte alerte) {
		Log.v("add_alerte ","Début");
		Log.v("add_alerte ","alerte = "+alerte);
		// The file name is the decimal id, so id 42 is stored in "42". Adding a second alert with
		// the same id replaces the first, and files() relies on these names being numeric.
		String nomfile  = Integer.toString(alerte.getId());
		Log.v("add_alerte ","nomfile = "+nomfile);
		File file = new File(main_dir,nomfile);
		
		try {
			  Log.v("add_alerte ","Try début");
			  // FileWriter truncates an existing file, so the JSON replaces the whole previous
			  // content.
			  FileWriter w = new FileWriter(file);
			  w.write(gson.toJson(alerte));
			  w.close();
			  Log.v("add_alerte ","Try Fin");
		}catch (IOException e) {
			    // A failed write is only logged, and the caller is not told that the alert was not
			    // saved.
			    Log.v("add_alerte ","IOException = "+e);
		        e.printStackTrace();

		}
		Log.v("add_alerte ","Fin");
	
	}
	
	
	@Override
	public void modif_alerte(Alerte myAlerte,boolean isShared ){
		   Log.v("modif_alerte ","Début");
	       Log.v("  modif_alerte ","myAlerte = "+myAlerte);
		   int  id = myAlerte.getId();
		   Log.v("  modif_alerte ","id = "+id);
		   Log.v("  modif_alerte ","nomfile = "+Integer.toString(myAlerte.getId()));
		   File file = new File(main_dir, Integer.toString(id));
		   JsonParser parser  = new JsonParser(); 
		   try {
			    Log.v("  modif_alerte ","Try - jsonelement");
			    // If no file exists for this id, FileNotFoundException is caught below and nothing
			    // is written. So this only changes an alert that is already stored.
			    FileReader reader = new FileReader(file);
			    JsonElement  jsonelement  = parser.parse(reader);
			    reader.close();
			    // The stored alert is decoded only for the log. Its content is not merged, and
			    // myAlerte replaces it whole.
			    Alerte  tempAlerte  = gson.fromJson(jsonelement, Alerte.class);
			    Log.v("  modif_alerte ","Try - tempAlerte origin = "+tempAlerte);
				// The flag is set on the caller's own object before it is saved.
				myAlerte.setIsShared(isShared);
			    Log.v("  modif_alerte ","Try - tempAlerte after modif = "+tempAlerte);
			    // Deletes the file, then add_alerte recreates it under the same id name.
			    file.delete();
			    add_alerte(myAlerte);
			    Log.v("  modif_alerte ","Try - End ");
		   } catch (JsonIOException e) {
			    Log.v("  modif_alerte ","JsonIOException  = "+e);
	            e.printStackTrace();
	       } catch (JsonSyntaxException e) {
	    	    Log.v("  modif_alerte ","JsonSyntaxException  = "+e);
	            e.printStackTrace();
	        } catch (IOException e) {
	        	Log.v("  modif_alerte ","FileNotFoundException  = "+e);
	            e.printStackTrace();
	        }

		   Log.v("  modif_alerte ","Fin");

	}

	/*
	 * (non-Javadoc)
	 * @see com.norlelix.alerterh.Alerte_Manager#update_alerte(com.norlelix.alerterh.Alerte)
	 */
	@Override
	public void update_alerte(Alerte myAlerte) {
		
		Log.v("  update_alerte ","Début");
		Log.v("  update_alerte ","myAlerte = "+myAlerte);
		int  id = myAlerte.getId();
		Log.v("  update_alerte ","id = "+id);
		Log.v("  update_alerte ","nomfile = "+Integer.toString(myAlerte.getId()));
		File file = new File(main_dir, Integer.toString(id));
		JsonParser parser  = new JsonParser(); 
		try {
				Log.v("  update_alerte ","Try - jsonelement");
				// As in modif_alerte, a missing file ends the method through the catch without
				// writing anything.
				FileReader reader = new FileReader(file);
				JsonElement  jsonelement  = parser.parse(reader);
				reader.close();
				Alerte  tempAlerte  = gson.fromJson(jsonelement, Alerte.class);
				Log.v("  update_alerte ","Try - tempAlerte before file.delete() = "+tempAlerte);
				// The old content is discarded, and myAlerte is written whole in its place.
				file.delete();
				add_alerte(myAlerte);
				Log.v("  update_alerte ","Try - End ");
		} catch (JsonIOException e) {
			Log.v("  update_alerte ","JsonIOException  = "+e);
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			Log.v("  update_alerte ","JsonSyntaxException  = "+e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("  update_alerte ","FileNotFoundException  = "+e);
			e.printStackTrace();
		}
		
		Log.v("  update_alerte ","Fin");
	}

	/*
	 * (non-Javadoc)
	 * @see com.norlelix.alerterh.Alerte_Manager#get_alertes()
	 */
	@Override
	public List<Alerte> get_alertes(){
		
		List<Alerte> resultat  = new ArrayList<Alerte> ();
		
		JsonParser parser  = new JsonParser(); 
		Log.v(" get_alertes ","Début");
		

	    // Files come in ascending id order, so the result list is ordered by id.
	    for (File alert : files()) {
	    	
	    Log.v(" get_alertes ","For début alert.getName() = "+alert.getName());
	    Log.v(" get_alertes ","For début alert.getPath() = "+alert.getPath());

	    try {
	    	Log.v(" get_alertes ","For try début");
	    	FileReader reader = new FileReader(alert);
	    	// The parsed JSON here is what builds the alert. The second read below only gathers
	    	// the raw text for the log.
	    	JsonElement  jsonelement  = parser.parse(reader);
	    	reader.close();
	    	
	    	StringBuilder text = new StringBuilder();
	    	try {
	    	    BufferedReader br = new BufferedReader(new FileReader(alert));
	    	    String line;

	    	    while ((line = br.readLine()) != null) {
	    	        text.append(line);
	    	        text.append('\n');
	    	    }
	    	    br.close();
	    	}
	    	catch (IOException e) {
	    	    //You'll need to add proper error handling here
	    	}
	    	
	    	Log.v(" get_alertes ","For text = "+text.toString());
	    	
	    	Log.v(" get_alertes ","For Before temp");
	    	Alerte  temp  = gson.fromJson(jsonelement, Alerte.class);
	    	Log.v(" get_alertes ","For After temp = "+temp);
	    	
	    	// The cutoff is now minus 30 days, keeping the time of day. Called on 31 March at
	    	// 10:00, d is 1 March at 10:00.
	    	Calendar  c = Calendar.getInstance();
	    	c.add(Calendar.DAY_OF_MONTH, -30);
	    	Date  d = new  Date ();
	    	d.setTime (c.getTime ().getTime ());
	    	// Kept only when dated strictly after the cutoff.
	    	if(temp.getDate().compareTo(d)>0){
	            resultat.add(temp);
		    }
	    	// Deleted only when dated strictly before the cutoff. An alert dated exactly at the
	    	// cutoff is neither returned nor deleted.
	    	if (temp.getDate().compareTo(d)<0){
	    		alert.delete();
	    	}  
	    	Log.v(" get_alertes ","For try Fin");
	    } catch (JsonIOException e) {
	    	Log.v(" get_alertes ","For Exception JsonIOException = "+e);
	        e.printStackTrace();
	    } catch (JsonSyntaxException e) {
	    	Log.v(" get_alertes ","For Exception JsonSyntaxException = "+e);
	        e.printStackTrace(); 
	    } catch (IOException e) {
	    	Log.v(" get_alertes ","For Exception FileNotFoundException = "+e);
	        e.printStackTrace();
	    }
	    }
		
	    Log.v(" get_alertes ","resultat.size() = "+resultat.size());
		Log.v(" get_alertes ","Fin");
		
		return resultat;
		
		

	}



	/**
	 * Same read, 30-day filter and deletion as get_alertes, with no logging and no second read.
	 */
	public List<Alerte> Modif_alertes(int id){
		
		List<Alerte> resultat  = new ArrayList<Alerte> ();
		
		JsonParser parser  = new JsonParser(); 

	    for (File alert : files()) {

	    try {

	    	FileReader reader = new FileReader(alert);
	    	JsonElement  jsonelement  = parser.parse(reader);
	    	reader.close();

	    	Alerte  temp  = gson.fromJson(jsonelement, Alerte.class);
	    	
	    	Calendar  c = Calendar.getInstance();
	    	c.add(Calendar.DAY_OF_MONTH, -30);
	    	Date  d = new  Date ();
	    	d.setTime (c.getTime ().getTime ());
	    	if(temp.getDate().compareTo(d)>0){
	            resultat.add(temp);
		    }
	    	if (temp.getDate().compareTo(d)<0){
	    		alert.delete();
	    	}  
	    	
	    } catch (JsonIOException e) {
	        e.printStackTrace();
	    } catch (JsonSyntaxException e) {
	        e.printStackTrace(); 
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    }

		return resultat;

	}


}
