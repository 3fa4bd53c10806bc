package com.alribex.km;

/**
 * A mileage statement: its label, whether it was changed or sent, and the number and total
 * distance of its trips.
 */
public class Archivage_KMPath {

	int id = 0;
	String label = "";
	boolean isModify = false;
	int nb_path = 0;
	double sum_distance = 0;
	boolean send = false;

	int getId() {
		return id;
	}

	boolean getIsModify() {
		return isModify;
	}

	String getLabel() {
		return label;
	}

	int getNb_path() {
		return nb_path;
	}

	double getSum_distance() {
		return Math.round(sum_distance * 100) / 100.0;
	}

	boolean getSend() {
		return send;
	}
}
