package com.alribex.km;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/** PLACEHOLDER: to be written (issue 9). */
class Database_IK extends SQLiteOpenHelper {

	Database_IK(Context context) {
		super(context, "ik.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) { }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

	List<Archivage_KMPath> getAllArchivages() { return null; }
	Archivage_KMPath create_archivage() { return null; }
}
