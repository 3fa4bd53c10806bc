package com.norlelix.alerterh;

import android.content.Context;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/** PLACEHOLDER: to be written (issue 7). */
public class Alerte {

	int id = 0;
	boolean isShared = false;
	String type = "";
	Date date = new Date();
	String nom = "";
	String prenom = "";
	String nom_societe = "";
	String comment = "";
	String typeDarret = "";
	String pathImage = "";
	String firstElement = "";
	String secondElement = "";

	public Alerte(String type) {
		this.type = type;
	}

	int getId() { return id; }
	void setId(int id) { this.id = id; }
	String getType() { return type; }
	Date getDate() { return date; }
	void setDate(Date date) { this.date = date; }
	String getNom() { return nom; }
	void setNom(String nom) { this.nom = nom; }
	String getPrenom() { return prenom; }
	void setPrenom(String prenom) { this.prenom = prenom; }
	String getNom_societe() { return nom_societe; }
	void setNom_societe(String nom_societe) { this.nom_societe = nom_societe; }
	String getComment() { return comment; }
	void setComment(String comment) { this.comment = comment; }
	String getTypeDarret() { return typeDarret; }
	String getFirstElement() { return firstElement; }
	void setFirstElement(String firstElement) { this.firstElement = firstElement; }
	String getSecondElement() { return secondElement; }
	void setSecondElement(String secondElement) { this.secondElement = secondElement; }
	String getPathImage() { return pathImage; }
	void setPathImage(String pathImage) { this.pathImage = pathImage; }
	void setIsShared(boolean isShared) { this.isShared = isShared; }
	void get_info_option() { }
	void create_interface(TextView dateLabel, LinearLayout options, Context c) { }
	void create_interface_loadData(TextView dateLabel, LinearLayout options, Context c, String type, String strType) { }
	Uri getPdf(Uri pic, String email) { return null; }
}
