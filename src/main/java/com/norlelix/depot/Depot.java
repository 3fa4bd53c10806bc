/*
 * Holds one deposited document (type, date, comment, image, shared flag and id) and builds its
 * input form and its PDF. Static maps shared by every Depot link each document type to its option
 * fields. create_hashmap builds info_option; create_interface or create_interface_loadData
 * inflates one labelled auto-complete field per option and records it in vues; get_info_option
 * then copies the fields' text into infos. Because these maps are static, building the form for
 * one Depot replaces whatever another left there. The two getPdf methods use iText to render the
 * depot into a PDF in the public Downloads folder.
 */
package com.norlelix.depot;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.sogec.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Depot {

	
	Storage_dp storage_dp;
	/**
	 * Stays -1 until setId and goes into PDF file names, e.g. "Dépôt_-1_..." for a depot that
	 * never got an id.
	 */
	int id = -1;
	boolean isShared = false;
	String type ="";
	Date date = new Date();
	String comment = "";
	Uri image;
	String pathImage = "";
	/**
	 * Maps a document type to its option labels, and each label to its suggested values; rebuilt
	 * on every create_hashmap call.
	 */
	static HashMap <String, HashMap <String, String[]>> info_option;
	/**
	 * Maps an option label to the text entered for it; filled by get_info_option.
	 */
	static HashMap <String, String> infos;
	/**
	 * The type keys of info_option; a Depot whose type is not one of these four has no entry
	 * there.
	 */
	private static String[]types =  {"Facture fournisseur", "Relevé bancaire", "Facture de vente", "Autre document"};
	/**
	 * Maps an option label to its edit field, so get_info_option can read the values back.
	 */
	static HashMap <String, TextView> vues ;
	
	/**
	 * Replaces info_option with a fresh map holding one empty option map per entry of types, so
	 * any earlier option data is dropped.
	 */
	void create_hashmap(){
		Log.v("Depot create_hashmap ", "Début");
		
		Depot.info_option= new HashMap <String, HashMap <String, String[]>>();

		Log.v("Alerte create_hashmap ", "types - " + types.length);
		if(Depot.info_option == null){
			Log.v("Depot create_hashmap ", "info_option IS NULL");
		}else{
			Log.v("Depot create_hashmap ", "info_option IS NOT NULL");
		}
		for(String type : types){

			HashMap <String, String[]> info = new HashMap <String, String[]>();
			Depot.info_option.put(type, info);
		}				
		Log.v("Depot create_hashmap ", "Fin");
	}
	
	
	/**
	 * Reads the current text of each option field for this depot's type into a new infos map.
	 * create_interface or create_interface_loadData must run first so that vues holds a field for
	 * every option key; a missing key yields a null TextView.
	 */
	void get_info_option(){
		Log.v("Depot get_info_option ", "Début");
		Depot.infos= new HashMap <String, String>();
		Log.v("Depot get_info_option ", "infos - " + Depot.infos.size());
		if(Depot.info_option == null){
			Log.v("Depot get_info_option ", "info_option IS NULL");
		}else{
			Log.v("Depot get_info_option ", "info_option IS NOT NULL");
		}
		// A type outside types gives null here, and entrySet then throws.
		HashMap<String, String[]> info = Depot.info_option.get(type);
		for (Map.Entry<String, String[]> entry : info.entrySet()) {
			TextView edit = Depot.vues.get(entry.getKey());
			Depot.infos.put(entry.getKey(), edit.getText().toString());
		}
		Log.v("Depot get_info_option ", "Fin");
	}
	
	/**
	 * Rebuilds info_option and vues, then inflates one child_depot row per option of this type: a
	 * "<key> : " label plus an auto-complete field offering that option's values. Rows are
	 * appended to linearDetail, so a second call on the same layout adds them again.
	 */
	void create_interface(LinearLayout linearDetail, Context c){
		Log.v("Depot create_interface ", "Début");
		Log.v("Depot create_interface ", "Depot = " + this.toString());
		Log.v("Depot create_interface ", "Depot type = " + this.getType());
		create_hashmap();
		Depot.vues= new HashMap <String, TextView> ();
		HashMap<String, String[]> info = Depot.info_option.get(this.type);
		for (Map.Entry<String, String[]> entry : info.entrySet()) {			
			final View child = ((LayoutInflater)c.getSystemService(
				      Context.LAYOUT_INFLATER_SERVICE))
				      .inflate(R.layout.child_depot, null);
		
			TextView edit_label = (TextView)child.findViewById(R.id.depot_option_label);
			final AutoCompleteTextView edit = (AutoCompleteTextView)child.findViewById(R.id.depot_option_edit);
			edit_label.setText(entry.getKey()+" : ");
			ArrayAdapter<String> options = new ArrayAdapter<String>(c, android.R.layout.simple_dropdown_item_1line, Arrays.asList(entry.getValue()));
			edit.setAdapter(options);
			Depot.vues.put(entry.getKey(), edit);
			// Opening the dropdown on click and on focus lists every suggestion without the user
			// having to type first.
			edit.setOnClickListener( (new View.OnClickListener(){
				public void onClick(View arg0) {
					edit.showDropDown();
				}
			}));
			edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (hasFocus) {
			        	edit.showDropDown();
			        }
			    }
			});
			linearDetail.addView(child);
		}
		// Runs last so that infos matches the fields as they were just created.
		get_info_option();
		Log.v("Depot create_interface ", "Fin");
	}
	
	/**
	 * Text put into a field when it is clicked in create_interface_loadData.
	 */
	String strTypeonLoad = "";
	/**
	 * Builds the same form as create_interface, but clicking any field replaces its text with
	 * strType before showing the dropdown; the rows still come from this.type, not from strType.
	 */
	void create_interface_loadData(LinearLayout linearDetail, Context c, String strType){
		create_hashmap();
		Depot.vues= new HashMap <String, TextView> ();
		this.strTypeonLoad = strType;
		HashMap<String, String[]> info = Depot.info_option.get(this.type);
		for (Map.Entry<String, String[]> entry : info.entrySet()) {
			final View child = ((LayoutInflater)c.getSystemService(
				      Context.LAYOUT_INFLATER_SERVICE))
				      .inflate(R.layout.child_depot, null);
			
			
			TextView edit_label = (TextView)child.findViewById(R.id.depot_option_label);
			final AutoCompleteTextView edit = (AutoCompleteTextView)child.findViewById(R.id.depot_option_edit);
			
			edit_label.setText(entry.getKey()+" : ");
			
			ArrayAdapter<String> options = new ArrayAdapter<String>(c, android.R.layout.simple_dropdown_item_1line, Arrays.asList(entry.getValue()));
			edit.setAdapter(options);
			Depot.vues.put(entry.getKey(), edit);
			
			edit.setOnClickListener( (new View.OnClickListener(){
				public void onClick(View arg0) {
					// Overwrites whatever was typed in the field each time it is clicked.
					edit.setText(strTypeonLoad);
					edit.showDropDown();
				}
			}));
			
			edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
			    @Override
			    public void onFocusChange(View v, boolean hasFocus) {
			        if (hasFocus) {
			        	edit.showDropDown();
			        }
			    }
			});
			linearDetail.addView(child);
		}
		get_info_option();
	}
	
	
	/**
	 * Only the type is set here; id stays -1, date is the creation time, and comment and pathImage
	 * stay empty.
	 */
	public Depot(String type) {
		
		
		this.type = type;
	}
	
	public boolean getIsShared(){
		return this.isShared;
	}
	
	public void setIsShared(boolean isShared){
		this.isShared = isShared;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public String getPathImage() {
		return pathImage;
	}

	public void setPathImage(String path) {
		this.pathImage = path;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public Uri getImage() {
		return image;
	}

	public void setImage(Uri image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "Depot [id=" + id + ", type=" + type + ", date=" + date
				+ ", comment=" + comment + ", isShared=" + isShared
				+ ", image=" + image + ", pathImage="
				+ pathImage + "]";
	}

	/**
	 * Writes a PDF into the public Downloads folder and returns its file Uri, or null when writing
	 * failed.
	 */
	public Uri getPdf (Uri pic){
		Log.v("Depot", "getPdf - Début");
		if(pic == null){
			Log.v("Depot", "getPdf - pic IS NULL");
		}else{
			Log.v("Depot", "getPdf - pic IS NOT NULL = " + pic);
		}
		// For id 4 and type "Autre document" this gives "Dépôt_4_Autre
		// document_<yyyy_MM_dd>_.PDF"; a second call on the same day overwrites that file.
		String fileName = "Dépôt_"+this.id +"_"+this.getType()+"_"+(new SimpleDateFormat("yyyy_MM_dd")).format(new Date())+"_.PDF";
		Log.v("Depot", "getPdf - fileName = " + fileName);
		
		File outFile = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), fileName);
       Document document = new Document();
       
       try { 
    	   Log.v("Depot", "getPdf - Try");
           // The writer binds the document to the output file and must be created before open().
           PdfWriter.getInstance(document, new FileOutputStream(outFile));     

		   // Open to write
		   document.open();
		   
				Paragraph p = new Paragraph(" ");
				
				// A paragraph holding one space puts a blank line at the top of the page.
				document.add(p);
								
				if(pic != null){
					Log.v("Depot", "getPdf - pic NOT NULL");
					// The picture is loaded from the Uri's path, so pic must point at a readable
					// local file.
					Image img = com.itextpdf.text.Image.getInstance(pic.getPath());
					// Stretches the picture to exactly 500 by 607 points, whatever its aspect
					// ratio.
					img.scaleAbsolute(500f, 607f);
					document.add(img);
				}else{
					Log.v("Depot", "getPdf - pic IS NULL");
				}
				
				// An empty comment is left out; the two-argument version always writes it.
				if(!"".equals(this.comment)){
					Log.v("Depot", "getPdf - commentaire");
					Paragraph comment = new Paragraph("Commentaire : " + this.comment, new Font(Font.FontFamily.HELVETICA, 11));
					document.add(comment);
				}
				
				// Closing writes out the PDF; finally closes the document again on every path,
				// including the error returns.
				document.close();
		   } catch (IOException e) { 
			   Log.v("Depot", "getPdf - Catch IOException " + e);
			   e.printStackTrace();
			   // No Uri is returned on a write error, though a partly written file may remain in
			   // Downloads.
			   return null;
		   } catch (DocumentException e) { 
			   Log.v("Depot", "getPdf - Catch DocumentException " + e);
			   e.printStackTrace();
			   return null;
		   }	
		   finally {
			   Log.v("Depot", "getPdf - Finally ");
			   document.close();
		   }
		Log.v("Depot", "getPdf - Fin");
		// Returns a file Uri for the written PDF.
		return Uri.fromFile(outFile);
	}
	
	/**
	 * Same as getPdf(Uri), plus a title, the type, the generation time and the sender email; null
	 * when writing failed.
	 */
	public Uri getPdf (Uri pic, String email){
		Log.v("Depot", "getPdf with argument - Début");
		if(pic == null){
			Log.v("Depot", "getPdf with argument - pic IS NULL");
		}else{
			Log.v("Depot", "getPdf with argument - pic IS NOT NULL = " + pic);
		}
		// getName gives the package-qualified name, so for id 4 and type "Facture de vente" the file
		// is "com.norlelix.depot.Storage_dpDépôt_4_Facture de vente_<yyyy_MM_dd>.pdf".
		String fileName = Storage_dp.class.getName()+"Dépôt_"+this.id+"_"+this.getType()+"_"+(new SimpleDateFormat("yyyy_MM_dd")).format(new Date())+".pdf";
		Log.v("Depot", "getPdf with argument - fileName = " + fileName);
		
		File path = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS);
		File outFile = new File(path, fileName);
		Log.v("Depot", "getPdf with argument - file pdf = " + outFile);
       Document document = new Document();
       Log.v("Depot", "getPdf with argument - document = " + document);
	       try { 
	    	   Log.v("Depot", "getPdf with argument - Try");
	           // Layout order: centred title, centred type, the generation time and sender, the
	           // comment, and the picture last.
	           PdfWriter.getInstance(document, new FileOutputStream(outFile));
	
			   // Open to write
			   document.open();
			   
					Paragraph p = new Paragraph(" ");
					
					Log.v("Depot", "getPdf with argument - Try - title");
					Paragraph title_pa = new Paragraph("Dépôt", new Font(Font.FontFamily.HELVETICA, 25));
					title_pa.setAlignment(Paragraph.ALIGN_CENTER);
					document.add(title_pa);
					
					document.add(p);
					
					Log.v("Depot", "getPdf with argument - Try - type_pa");
					Paragraph type_pa = new Paragraph(this.type, new Font(Font.FontFamily.HELVETICA, 13));
					type_pa.setAlignment(Paragraph.ALIGN_CENTER);
					document.add(type_pa);
					
					document.add(p);
					
					document.add(p);
					
					Log.v("Depot", "getPdf with argument - Try - date_e");
					// The pattern gives day-month-year, then " @ ", then 24-hour hours and
					// minutes.
					String strDate = (new SimpleDateFormat("dd-MM-yyyy @ HH:mm")).format(new Date());
					Paragraph date_p = new Paragraph(strDate, new Font(Font.FontFamily.HELVETICA, 11));
					document.add(date_p);
					
					Log.v("Depot", "getPdf with argument - Try - Emis par");
					// email is concatenated as given, so null prints as "Emis par : null".
					Paragraph proprietaire = new Paragraph("Emis par : " + email, new Font(Font.FontFamily.HELVETICA, 11));
					document.add(proprietaire);
					 
					document.add(p);
					
					document.add(p);
					
					Log.v("Depot", "getPdf with argument - Try - commentaire");
					// Written even when the comment is empty, which shows a bare "Commentaire : "
					// line.
					Paragraph comment = new Paragraph("Commentaire : " + this.comment, new Font(Font.FontFamily.HELVETICA, 11));
					document.add(comment);
					
					Log.v("Depot", "getPdf with argument - Try - Before pic");
					if(pic != null){
					Log.v("Depot", "getPdf with argument - Try - pic NOT NULL");
						Image img = com.itextpdf.text.Image.getInstance(pic.getPath());
						// Added at its own size, without the fixed scaling used by the
						// one-argument version.
						document.add(img);
					}else{
						Log.v("Depot", "getPdf with argument - Try - pic IS NULL");
					}
					
					document.close();
			   } catch (IOException e) { 
				   Log.v("Depot", "getPdf with argument - Catch - IOException : " + e);
				   e.printStackTrace();
				   // Null tells the caller that no PDF Uri is available.
				   return null;
			   } catch (DocumentException e) { 
				   Log.v("Depot", "getPdf with argument - Catch - DocumentException : " + e);
				   e.printStackTrace();
				   return null;
			   }
	           finally {
	        	   Log.v("Depot", "getPdf with argument - finally ");
	        	   document.close();
	           }
		Log.v("Depot", "getPdf with argument - Fin");
		// Returns a file Uri for the PDF written in Downloads.
		return  Uri.fromFile(outFile);
	}
}
