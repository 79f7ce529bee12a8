/*
 * Serves rows of one SQLite table through the ContentProvider calls, and the URI never picks the
 * table or the rows: every query, insert, delete and update goes to the same table, with selection
 * and arguments passed through unchanged. The helper is built in onCreate and opens the database
 * only when a call first asks for it, creating the table with the column names from Constants.
 */
package com.calronia.sh.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.calronia.sh.util.Constants;

/**
 * Content provider of the resumable download's rows (authority "download", content://download/download)
 * over the SQLite table download (threadid, path, downloadlength), which DownloadService queries,
 * inserts, updates and deletes.
 */
public class DownloadProvider extends ContentProvider {

	private static final String DBNAME = "download.db";
	private static final int DBVERSION = 1;
	private static final String TABLE = "download";

	/**
	 * Set in onCreate, which the platform runs before the other calls, so the methods below can
	 * use it without a null check.
	 */
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new DownloadDBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The URI is ignored here, and no grouping or having clause is applied.
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of rows removed; a null selection removes every row of the table.
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	/** The database of the download rows. */
	private static class DownloadDBHelper extends SQLiteOpenHelper {

		DownloadDBHelper(Context context) {
			super(context, DBNAME, null, DBVERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The table has no key, so callers find a row by matching its threadid and path
			// columns.
			db.execSQL("CREATE TABLE " + TABLE + " (" + Constants.THREADID + " INTEGER, "
					+ Constants.PATH + " TEXT, " + Constants.DOWNLOADLENGTH + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
