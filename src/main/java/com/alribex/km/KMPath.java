/*
 * Holds one trip record (a name, a date, a client, two addresses with their coordinates and a
 * distance) and writes it out in three forms: a delimited text line, an Apache POI spreadsheet
 * row, and a Gson JSON string stored back in the "path" table. The date is kept as one
 * comma-separated string, and both export forms show its three parts in reverse order through
 * getNiceDate. commit only updates an existing row, so it needs a row with the same id already
 * stored.
 */
package com.alribex.km;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Row;

public class KMPath {
	
	/**
	 * A single Gson instance shared by every trip for commit. As a static field it is left out of
	 * the JSON it produces.
	 */
	private static Gson gson = new Gson();
	
	int id = 0;
	String name = "nouveau trajet";
	String date = "";
	String client = "";
	String add_1 = "";
	String add_2 = "";
	double lon_1 = 0;
	double lat_1 = 0;
	double lon_2 = 0;
	double lat_2 = 0;
	double dist = 0;
	
	public int getId() {return id;}
	public String getName() {return name;}
	public String getDate() {return date;}
	public String getClient() {return client;}
	public String getAdd_1() {return add_1;}
	public String getAdd_2() {return add_2;}
	public double getLon_1() {return lon_1;}
	public double getLat_1() {return lat_1;}
	public double getLon_2() {return lon_2;}
	public double getLat_2() {return lat_2;}
	public double getDist() {return dist;} 
	
	public void setId(int id) {this.id = id;}
	public void setName(String name) {this.name = name;}
	public void setDate(String date) {this.date = date;}
	public void setClient(String client) {this.client = client;}
	public void setAdd_1(String add_1) {this.add_1 = add_1;}
	public void setAdd_2(String add_2) {this.add_2 = add_2;}
	public void setLon_1(double lon_1) {this.lon_1 = lon_1;}
	public void setLat_1(double lat_1) {this.lat_1 = lat_1;}
	public void setLon_2(double lon_2) {this.lon_2 = lon_2;}
	public void setLat_2(double lat_2) {this.lat_2 = lat_2;}
	public void setDist(double dist) {this.dist = dist;}

	@Override
	public String toString() {
		return "KMPath [id=" + id + ", name=" + name + ", date=" + date + ", client=" + client + ", add_1=" + add_1
				+ ", add_2=" + add_2 + ", lon_1=" + lon_1 + ", lat_1=" + lat_1 + ", lon_2=" + lon_2 + ", lat_2="
				+ lat_2 + ", dist=" + dist + "]";
	}
	
	public String getNiceDate(String delim){
		// Needs at least three comma-separated parts, otherwise indexing throws
		// ArrayIndexOutOfBoundsException. With delim "/", a stored "a,b,c" becomes "c/b/a".
		String[] tab = getDate().split(",");
		return tab[2]+delim+tab[1]+delim+tab[0];
	}
	
	public String toCSV(String delim){
		// The distance follows the device locale, so 12.5 prints as "12,5" under a French locale.
		// The default format also groups thousands and keeps at most three decimals.
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
		return getNiceDate("/")+delim
				+client+delim
				+nf.format(dist)+delim
				+add_1+delim
				+add_2+"\n";
	}
	
	/**
	 * Fills cells 0 to 4 in the same column order as toCSV. The distance goes in as a numeric
	 * cell, not locale-formatted text.
	 */
	public void create_row(Row row){
		row.createCell(0).setCellValue(getNiceDate("/"));
		row.createCell(1).setCellValue(client);
		row.createCell(2).setCellValue(dist);
		row.createCell(3).setCellValue(add_1);
		row.createCell(4).setCellValue(add_2);
	}

	public void commit(Database_IK db) {
		
		// Gson serializes every instance field, including id, so the stored object can be read
		// back into a full KMPath.
		String json = gson.toJson(this);
		ContentValues values = new ContentValues();
		values.put("object", json);
		SQLiteDatabase ldb = db.getReadableDatabase();
		// The WHERE clause is built from id. If no row has that id, nothing is written and no row
		// is inserted.
		ldb.update("path", values, "id = "+id, null);
		
	}
}
