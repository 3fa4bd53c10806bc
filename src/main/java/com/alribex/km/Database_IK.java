package com.alribex.km;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The mileage statements' database: the archives (table archivage) and their trips (table path),
 * each row keeping its object as Gson JSON in the column "object".
 */
class Database_IK extends SQLiteOpenHelper {

	private static Gson gson = new Gson();

	Database_IK(Context context) {
		super(context, "ik.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE archivage (id INTEGER PRIMARY KEY AUTOINCREMENT, object TEXT)");
		db.execSQL("CREATE TABLE path (id INTEGER PRIMARY KEY AUTOINCREMENT, id_archivage INTEGER, object TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

	/** The archives, each with the number and total distance of its trips. */
	List<Archivage_KMPath> getAllArchivages() {
		List<Archivage_KMPath> liste = new ArrayList<Archivage_KMPath>();
		Cursor c = getReadableDatabase().rawQuery("SELECT id, object FROM archivage ORDER BY id", null);
		while (c.moveToNext()) {
			Archivage_KMPath a = gson.fromJson(c.getString(1), Archivage_KMPath.class);
			a.id = c.getInt(0);
			List<KMPath> paths = getPaths(a.id);
			a.nb_path = paths.size();
			a.sum_distance = 0;
			for (KMPath p : paths)
				a.sum_distance += p.getDist();
			liste.add(a);
		}
		c.close();
		return liste;
	}

	/** Stores a new archive labelled with today's date and returns it. */
	Archivage_KMPath create_archivage() {
		Archivage_KMPath a = new Archivage_KMPath();
		a.label = "Relevé du " + new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		ContentValues values = new ContentValues();
		values.put("object", gson.toJson(a));
		a.id = (int) getWritableDatabase().insert("archivage", null, values);
		update_archivage(a);
		return a;
	}

	void update_archivage(Archivage_KMPath a) {
		ContentValues values = new ContentValues();
		values.put("object", gson.toJson(a));
		getWritableDatabase().update("archivage", values, "id = ?", new String[] { a.id + "" });
	}

	/** The trips of an archive, oldest first. */
	List<KMPath> getPaths(int id_archivage) {
		List<KMPath> liste = new ArrayList<KMPath>();
		Cursor c = getReadableDatabase().rawQuery("SELECT id, object FROM path WHERE id_archivage = ? ORDER BY id",
				new String[] { id_archivage + "" });
		while (c.moveToNext()) {
			KMPath p = gson.fromJson(c.getString(1), KMPath.class);
			p.setId(c.getInt(0));
			liste.add(p);
		}
		c.close();
		return liste;
	}

	/** Stores a new trip of the archive, dated today in the "yyyy,MM,dd" form KMPath reads. */
	void create_path(int id_archivage, KMPath p) {
		p.setDate(new SimpleDateFormat("yyyy,MM,dd").format(new Date()));
		ContentValues values = new ContentValues();
		values.put("id_archivage", id_archivage);
		values.put("object", gson.toJson(p));
		p.setId((int) getWritableDatabase().insert("path", null, values));
		p.commit(this);
	}
}
