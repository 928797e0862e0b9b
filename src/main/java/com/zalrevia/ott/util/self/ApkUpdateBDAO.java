/*
 * A SQLite helper holding one table, apk_update, keyed by version, with the file name and the
 * state. A single shared instance is rebuilt only when a different application context arrives.
 * Its public methods are synchronized on that instance, so the download thread and other callers
 * do not interleave.
 */
package com.zalrevia.ott.util.self;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrevia.ott.entity.UpdateDBEntity;

import java.util.ArrayList;

/**
 * The downloaded update packages, one row per version.
 */
public class ApkUpdateBDAO extends SQLiteOpenHelper {
	private static ApkUpdateBDAO instance;
	private final Context context;

	private ApkUpdateBDAO(Context context) {
		// Database version 1; onUpgrade does nothing, so raising the version leaves the table as
		// it is.
		super(context, "apk_update.db", null, 1);
		this.context = context;
	}

	public static synchronized ApkUpdateBDAO getInstance(Context context) {
		// Keeping the application context stops the static instance from holding on to an activity
		// that was passed in.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ApkUpdateBDAO(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The version primary key is what lets replace in save overwrite the earlier row of the
		// same version.
		db.execSQL("CREATE TABLE apk_update (version TEXT PRIMARY KEY, path TEXT NOT NULL, state INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Records u, replacing the row of its version. */
	public synchronized void save(UpdateDBEntity u) {
		ContentValues values = new ContentValues();
		values.put("version", u.getVersion());
		values.put("path", u.getPath());
		values.put("state", u.getState());
		// replace deletes any row with the same version and inserts the new one, so saving 2.1
		// with state 0 and then with state 1 leaves a single row with state 1.
		getWritableDatabase().replace("apk_update", null, values);
	}

	/** The row of version, or null. */
	public synchronized UpdateDBEntity query(String version) {
		ArrayList<UpdateDBEntity> list = read("version = ?", new String[] { version });
		// version is the key, so at most one row can match.
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized ArrayList<UpdateDBEntity> findAll() {
		return read(null, null);
	}

	public synchronized void deleteAll() {
		getWritableDatabase().delete("apk_update", null, null);
	}

	private ArrayList<UpdateDBEntity> read(String where, String[] args) {
		ArrayList<UpdateDBEntity> list = new ArrayList<UpdateDBEntity>();
		// A null where clause and null args read every row, which is how findAll works.
		Cursor c = getReadableDatabase().query("apk_update", new String[] { "version", "path", "state" }, where, args,
				null, null, null);
		try {
			while (c.moveToNext()) {
				UpdateDBEntity u = new UpdateDBEntity();
				u.setVersion(c.getString(0));
				u.setPath(c.getString(1));
				u.setState(c.getInt(2));
				list.add(u);
			}
		} finally {
			// Closed in finally so that a failing read does not leak the cursor.
			c.close();
		}
		return list;
	}
}
