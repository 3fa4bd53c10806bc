package com.norlelix.alerterh;

import android.content.Context;
import android.net.Uri;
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
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HR alert (hiring, sick leave, end of contract, nothing to report) about one employee, kept by
 * Alerte_Manager_File as Gson JSON. Like Depot, the static maps below back the option form of the
 * screen on show.
 */
public class Alerte {

	int id = 0;
	boolean isShared = false;
	String type = "";
	Date date = new Date();
	String nom = "";
	String prenom = "";
	String nom_societe = "";
	String comment = "";
	/** Kind of leave of an "Arrêt de travail", read from its option field by get_info_option. */
	String typeDarret = "";
	String pathImage = "";
	String firstElement = "";
	String secondElement = "";

	/** Option fields per type: option name to its suggested values. */
	static HashMap<String, HashMap<String, String[]>> info_option;
	/** Text of each option field of the form on show, keyed by option name. */
	static HashMap<String, String> infos;
	static HashMap<String, TextView> vues;

	/** The types of R.array.list_type, and the label of the alert's date for each. */
	private static String[] types = { "Embauche", "Arrêt de travail", "Fin de contrat", "Rien à signaler" };
	private static String[] date_labels = { "Date d'embauche : ", "Début de l'arrêt : ", "Fin du contrat : ", "Date : " };
	static final String TYPE_DARRET = "Type d'arrêt";

	public Alerte(String type) {
		this.type = type;
	}

	void create_hashmap() {
		Log.v("Alerte create_hashmap ", "Début");
		Alerte.info_option = new HashMap<String, HashMap<String, String[]>>();
		for (String type : types) {
			Alerte.info_option.put(type, new LinkedHashMap<String, String[]>());
		}
		Alerte.info_option.get("Arrêt de travail").put(TYPE_DARRET, new String[] { "Maladie", "Accident du travail", "Maternité", "Paternité" });
		Log.v("Alerte create_hashmap ", "Fin");
	}

	/**
	 * Copies the current text of each option field into infos, and the kind of leave into
	 * typeDarret. create_interface must run first.
	 */
	void get_info_option() {
		Log.v("Alerte get_info_option ", "Début");
		Alerte.infos = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String[]> entry : Alerte.info_option.get(type).entrySet()) {
			Alerte.infos.put(entry.getKey(), Alerte.vues.get(entry.getKey()).getText().toString());
		}
		if (Alerte.infos.containsKey(TYPE_DARRET)) {
			typeDarret = Alerte.infos.get(TYPE_DARRET);
		}
		Log.v("Alerte get_info_option ", "Fin");
	}

	/**
	 * Shows the label of the date for this type and one field per option of this type.
	 */
	void create_interface(TextView dateLabel, LinearLayout options, Context c) {
		Log.v("Alerte create_interface ", "Alerte = " + this);
		create_hashmap();
		add_options(type, dateLabel, options, c);
		get_info_option();
	}

	/**
	 * Same form as create_interface for a stored alert of the given type; the kind of leave is put
	 * back in its field.
	 */
	void create_interface_loadData(TextView dateLabel, LinearLayout options, Context c, String type, String strType) {
		Log.v("Alerte create_interface_loadData ", "type = " + type + " strType = " + strType);
		create_hashmap();
		add_options(type, dateLabel, options, c);
		if (Alerte.vues.containsKey(TYPE_DARRET)) {
			Alerte.vues.get(TYPE_DARRET).setText(typeDarret);
		}
		get_info_option();
	}

	private static String date_label(String type) {
		int i = Arrays.asList(types).indexOf(type);
		return i < 0 ? "Date : " : date_labels[i];
	}

	private void add_options(String type, TextView dateLabel, LinearLayout linearDetail, Context c) {
		dateLabel.setText(date_label(type));
		Alerte.vues = new HashMap<String, TextView>();
		linearDetail.removeAllViews();
		for (Map.Entry<String, String[]> entry : Alerte.info_option.get(type).entrySet()) {
			View child = LayoutInflater.from(c).inflate(R.layout.child_alerte, linearDetail, false);
			((TextView) child.findViewById(R.id.alerte_option_label)).setText(entry.getKey() + " : ");
			final AutoCompleteTextView edit = (AutoCompleteTextView) child.findViewById(R.id.alerte_option_edit);
			edit.setAdapter(new ArrayAdapter<String>(c, android.R.layout.simple_dropdown_item_1line, entry.getValue()));
			edit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					edit.showDropDown();
				}
			});
			Alerte.vues.put(entry.getKey(), edit);
			linearDetail.addView(child);
		}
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

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getPrenom() {
		return prenom;
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	public String getNom_societe() {
		return nom_societe;
	}

	public void setNom_societe(String nom_societe) {
		this.nom_societe = nom_societe;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTypeDarret() {
		return typeDarret;
	}

	public String getFirstElement() {
		return firstElement;
	}

	public void setFirstElement(String firstElement) {
		this.firstElement = firstElement;
	}

	public String getSecondElement() {
		return secondElement;
	}

	public void setSecondElement(String secondElement) {
		this.secondElement = secondElement;
	}

	public String getPathImage() {
		return pathImage;
	}

	public void setPathImage(String pathImage) {
		this.pathImage = pathImage;
	}

	public void setIsShared(boolean isShared) {
		this.isShared = isShared;
	}

	/**
	 * Writes the alert as a PDF into the public Downloads folder and returns its file Uri: title,
	 * type, time of writing, sender, employee, company, date, the options of the form just filled,
	 * comment, then the picture if its file exists. It is null when writing failed.
	 */
	public Uri getPdf(Uri pic, String email) {
		Log.v("Alerte", "getPdf - pic = " + pic);
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
		String fileName = "Alerte_RH_" + id + "_" + type + "_" + (new SimpleDateFormat("yyyy_MM_dd")).format(new Date()) + ".pdf";
		File path = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
		path.mkdirs();
		File outFile = new File(path, fileName);
		Document document = new Document();
		Font font = new Font(Font.FontFamily.HELVETICA, 11);
		try {
			PdfWriter.getInstance(document, new FileOutputStream(outFile));
			document.open();
			Paragraph title_pa = new Paragraph("Alerte RH", new Font(Font.FontFamily.HELVETICA, 25));
			title_pa.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(title_pa);
			Paragraph type_pa = new Paragraph(type, new Font(Font.FontFamily.HELVETICA, 13));
			type_pa.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(type_pa);
			document.add(new Paragraph(" "));
			document.add(new Paragraph((new SimpleDateFormat("dd-MM-yyyy @ HH:mm")).format(new Date()), font));
			document.add(new Paragraph("Emis par : " + email, font));
			document.add(new Paragraph(" "));
			document.add(new Paragraph("Salarié : " + prenom + " " + nom, font));
			document.add(new Paragraph("Société : " + nom_societe, font));
			document.add(new Paragraph(date_label(type) + day.format(date), font));
			if (Alerte.infos != null) {
				for (Map.Entry<String, String> entry : Alerte.infos.entrySet()) {
					document.add(new Paragraph(entry.getKey() + " : " + entry.getValue(), font));
				}
			}
			document.add(new Paragraph("Commentaire : " + comment, font));
			if (pic != null && new File(pic.getPath()).isFile()) {
				Image img = Image.getInstance(pic.getPath());
				img.scaleToFit(500f, 607f);
				document.add(img);
			}
		} catch (IOException e) {
			Log.v("Alerte", "getPdf - IOException : " + e);
			e.printStackTrace();
			return null;
		} catch (DocumentException e) {
			Log.v("Alerte", "getPdf - DocumentException : " + e);
			e.printStackTrace();
			return null;
		} finally {
			document.close();
		}
		return Uri.fromFile(outFile);
	}
}
