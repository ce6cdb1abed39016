/*
 * Stores saved ads and recent search queries in a local SQLite database with two tables: one keyed
 * by the ad id, the other keyed by the time a query was prepared, in milliseconds. Each public
 * method opens the database through the helper, does its work and closes it again, so the shared
 * mDB field is only usable inside a single call. Saving a query takes two calls in order:
 * prepareQueryToSave builds the pending row and trims the history, then saveQuery inserts that row
 * and clears it. Failures are caught and printed, so callers get false, an empty list or no effect
 * instead of an exception.
 */
package com.renvonia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvonia.objects.QueryDetails;
import com.renvonia.objects.Result;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.andnav.osm.util.GeoPoint;

public class DBAdapter {

	public static final String KEY_ID = "id";
	public static final String KEY_TIME = "time";
	public static final String KEY_ZONE = "zone";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESC = "desc";
	public static final String KEY_GEOPOINT = "geo_point";
	public static final String KEY_IS_PRIVATE = "is_private";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_IMAGE = "image";

	/**
	 * Column that holds the query parameters joined with ";", read back by splitting on ";".
	 */
	public static final String KEY_PARAMS = "sub_cat";

	private static final String DATABASE_NAME = "com.renvonia";
	private static final String TABLE_MY_ADS = "my_ads";
	private static final int DATABASE_VERSION = 1;
	private DatabaseHelper mDBHelper;
	/**
	 * Assigned by open() and left pointing at a closed database after close(), so only code
	 * running between the two may use it.
	 */
	private SQLiteDatabase mDB;

	private static final String TABLE_QUERIES = "last_queries";

	private final Context mContext;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Only the column list and closing ");" are held here; onCreate puts "create table <name>
		 * (" in front to form the full statement.
		 */
		private static final String DATABASE_CREATE_PARAMS = "id integer primary key, " + "time integer," + "zone integer,"
				+ "title text not null, desc text not null, geo_point text not null, is_private integer, image_url text not null, image blob );";

		/**
		 * The time column doubles as the row key, and deleteQueryDetails relies on it to find a
		 * single row.
		 */
		private static final String DATABASE_QUERIES_CREATE_PARAMS = "time integer primary key, "
				+ "zone integer, sub_cat text not null, desc text not null );";

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL("create table " + TABLE_MY_ADS + " (" + DATABASE_CREATE_PARAMS);
				db.execSQL("create table " + TABLE_QUERIES + " (" + DATABASE_QUERIES_CREATE_PARAMS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.l("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS titles");
			onCreate(db);
		}

	}

	public DBAdapter(Context ctx) {
		mContext = ctx;
		mDBHelper = new DatabaseHelper(mContext);
	}

	/**
	 * Returns false when the id is already stored or when a step throws; for example, a
	 * non-numeric mId makes isSavedAd return false, then parseInt below throws and the method
	 * returns false.
	 */
	public boolean saveResult(Result r, Bitmap btm) {
		boolean retVal = false;
		try {
			open();

			// The duplicate check runs on the same open connection, before anything is inserted.
			if (!isSavedAd(r.mId)) {
				try {
					ContentValues cv = new ContentValues();
					cv.put(KEY_ID, Integer.parseInt(r.mId));
					cv.put(KEY_TIME, System.currentTimeMillis());
					cv.put(KEY_ZONE, r.mZone);
					cv.put(KEY_TITLE, r.mTitle == null ? "" : r.mTitle);
					cv.put(KEY_DESC, r.mDesc == null ? "" : r.mDesc);
					cv.put(KEY_GEOPOINT, r.mGeoPoint == null ? "" : r.mGeoPoint.toString());
					// Stored as the text "1" or "0"; getMyAds reads this column as a string and
					// compares it with "1".
					cv.put(KEY_IS_PRIVATE, r.mIsPrivateAd ? "1" : "0");
					cv.put(KEY_IMAGE_URL, r.mImageUrl == null ? "" : r.mImageUrl);
					byte[] imageBlob = null;
					if (btm != null) {
						try {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							try {
								// PNG is lossless, so the quality value has no effect; if
								// compression throws, imageBlob stays null and the row is still
								// saved without an image.
								btm.compress(Bitmap.CompressFormat.PNG, 100, out);
								imageBlob = out.toByteArray();
							} catch (Exception e) {
							}
							out.close();

						} catch (Exception e) {
						}
					}
					cv.put(KEY_IMAGE, imageBlob);

					long id = mDB.insert(TABLE_MY_ADS, null, cv);
					Logger.l("Insert my ads " + id);
					retVal = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Returns ads newest first by save time; a row whose fields fail to read is skipped, and the
	 * remaining rows are still returned.
	 */
	public ArrayList<Result> getMyAds() {
		ArrayList<Result> retVal = new ArrayList<Result>();
		try {
			open();
			Cursor c = null;
			try {
				c = mDB.query(TABLE_MY_ADS, new String[] { KEY_ID, KEY_TIME, KEY_ZONE, KEY_TITLE, KEY_DESC, KEY_GEOPOINT, KEY_IS_PRIVATE,
						KEY_IMAGE_URL, KEY_IMAGE }, null, null, null, null, KEY_TIME + " DESC");
				while (c.moveToNext()) {
					try {
						Result r = new Result();
						r.mId = c.getString(c.getColumnIndex(KEY_ID));
						r.mZone = c.getInt(c.getColumnIndex(KEY_ZONE));
						r.mTitle = c.getString(c.getColumnIndex(KEY_TITLE));
						r.mDesc = c.getString(c.getColumnIndex(KEY_DESC));
						String geoStr = c.getString(c.getColumnIndex(KEY_GEOPOINT));
						// Default kept when the stored text cannot be parsed, for example the
						// empty string written when the ad had no geo point.
						r.mGeoPoint = new GeoPoint(-1, -1);
						try {
							r.mGeoPoint = GeoPoint.fromIntString(geoStr);
						} catch (Exception e) {
						}

						String isPrivateStr = c.getString(c.getColumnIndex(KEY_IS_PRIVATE));
						r.mIsPrivateAd = (isPrivateStr != null && isPrivateStr.equals("1"));

						r.mImageUrl = c.getString(c.getColumnIndex(KEY_IMAGE_URL));
						byte[] imageBlob = c.getBlob(c.getColumnIndex(KEY_IMAGE));
						if (imageBlob != null) {
							r.mDBBitmap = BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length);
						}
						retVal.add(r);
					} catch (Exception e) {
					}
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * The id is parsed to an int before it goes into the where clause, so a non-numeric id throws
	 * and nothing is deleted.
	 */
	public void deleteResult(String idStr) {
		try {
			open();

			try {
				int id = Integer.parseInt(idStr);
				mDB.delete(TABLE_MY_ADS, KEY_ID + "=" + id, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAllResults() {
		try {
			open();

			try {
				mDB.delete(TABLE_MY_ADS, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps isSavedAd in open and close; a non-numeric id yields false.
	 */
	public boolean isAdSaved(String idStr) {
		boolean isSaved = false;
		try {
			open();
			isSaved = isSavedAd(idStr);
			close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isSaved;
	}

	/**
	 * Requires mDB to be open already; callers must wrap it in open() and close().
	 */
	private boolean isSavedAd(String idStr) {
		boolean retVal = false;
		try {
			int id = Integer.parseInt(idStr);
			Cursor c = mDB.query(TABLE_MY_ADS, new String[] { KEY_ID }, KEY_ID + "=" + id, null, null, null, null);
			if (c.getCount() > 0) {
				retVal = true;
			} else {
				retVal = false;
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	private ContentValues mQueryToSave;

	/**
	 * Joins params with ";" and writes empty or null entries as the text "null"; for example {"3",
	 * "", null} becomes "3;null;null", which getLastQueries turns back into {"3", null, null}.
	 */
	public void prepareQueryToSave(int zone, String[] params, String desc) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			if (TextUtils.isEmpty(params[i])) {
				sb.append("null");
			} else {
				sb.append(params[i]);
			}
			if (i < params.length - 1) {
				sb.append(";");
			}
		}

		mQueryToSave = new ContentValues();
		// The timestamp is taken here, not in saveQuery, and becomes the row's key.
		mQueryToSave.put(KEY_TIME, System.currentTimeMillis());
		mQueryToSave.put(KEY_ZONE, zone);
		mQueryToSave.put(KEY_PARAMS, sb.toString());
		mQueryToSave.put(KEY_DESC, desc);

		// keep the stored history below 50 entries by dropping the oldest ones
		ArrayList<QueryDetails> list = getLastQueries();
		// getLastQueries lists newest first, so removing from the end drops the oldest; with 52
		// stored rows three are deleted, leaving 49, and saveQuery then brings the count to 50.
		while (list.size() >= 50) {
			QueryDetails delete = list.remove(list.size() - 1);
			deleteQueryDetails(delete);
		}
	}

	public void updateQueryToSave(String param, String newValue) {
	}

	/**
	 * Returns true whenever a pending row existed and the insert was attempted; the pending row is
	 * then cleared, so a second call without prepareQueryToSave returns false.
	 */
	public boolean saveQuery() {
		boolean retVal = false;
		if (mQueryToSave == null) {
			Logger.l("no query to save");
			retVal = false;
		} else {
			try {
				open();
				try {
					long id = mDB.insert(TABLE_QUERIES, null, mQueryToSave);
					Logger.l("Insert into queries " + id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mQueryToSave = null;
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Returns queries newest first; rows that fail to read are skipped.
	 */
	public ArrayList<QueryDetails> getLastQueries() {
		ArrayList<QueryDetails> retVal = new ArrayList<QueryDetails>();
		try {
			open();
			Cursor c = null;
			try {
				c = mDB.query(TABLE_QUERIES, new String[] { KEY_TIME, KEY_ZONE, KEY_PARAMS, KEY_DESC }, null, null, null, null, KEY_TIME + " DESC");
				while (c.moveToNext()) {
					try {
						QueryDetails qd = new QueryDetails();
						qd.mTime = c.getLong(c.getColumnIndex(KEY_TIME));
						qd.mZone = c.getInt(c.getColumnIndex(KEY_ZONE));
						// Since empty params were stored as "null", no segment is empty, and split
						// yields one entry per original parameter.
						qd.mParams = c.getString(c.getColumnIndex(KEY_PARAMS)).split(";");
						for (int i = 0; i < qd.mParams.length; i++) {
							if (qd.mParams[i].equals("null")) {
								qd.mParams[i] = null;
							}
						}
						qd.mDesc = c.getString(c.getColumnIndex(KEY_DESC));
						retVal.add(qd);
					} catch (Exception e) {
					}
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			close();
		} catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Matches on the time key, so it removes at most one row.
	 */
	public void deleteQueryDetails(QueryDetails toRemove) {
		try {
			open();

			try {
				int retVal = mDB.delete(TABLE_QUERIES, KEY_TIME + "=" + toRemove.mTime, null);
				Logger.l("Delete query details : " + retVal);
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAllQueries() {
		try {
			open();

			try {
				int retVal = mDB.delete(TABLE_QUERIES, null, null);
				Logger.l("Delete queries : " + retVal);
			} catch (Exception e) {
				e.printStackTrace();
			}

			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---opens the database---
	private DBAdapter open() throws SQLException {
		// The first call creates the database and runs onCreate if the file does not exist yet.
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	private void close() {
		// Closes the helper's database, which also invalidates mDB.
		mDBHelper.close();
	}
}
