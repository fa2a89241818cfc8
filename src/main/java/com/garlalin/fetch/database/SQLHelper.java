/*
 * Stores ad records, per-ad format properties and event trackers in one SQLite database, reached
 * through a single shared helper built by getInstance. Ad rows are keyed by ad id and depth,
 * property rows by ad id and attribute name, and tracker rows hold one URL each with two counters.
 * The tables have no keys or constraints, so each writer keeps rows unique itself by selecting
 * before it updates or inserts. Trackers start with has_occurred at 0. hasOccurred raises it, the
 * two fetch methods return URLs whose has_occurred is above 0, isTracked lowers it again, and
 * clearEventTrackers() deletes rows at 0 or below.
 */
package com.garlalin.fetch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The Class SQLHelper.
 */
public final class SQLHelper extends SQLiteOpenHelper {

	/** The Constant TABLE_AD_DATA. */
	private static final String TABLE_AD_DATA = "ad_data";

	/** The Constant TABLE_FORMAT_PROPS. */
	private static final String TABLE_FORMAT_PROPS = "format_props";

	/** The Constant TABLE_EVENT_TRACKER. */
	private static final String TABLE_EVENT_TRACKER = "event_tracker";

	/** The Constant DB_NAME. */
	private static final String DB_NAME = "ad_details.db";

	/** The Constant DB_VERSION. */
	private static final int DB_VERSION = 1;

	/** The Constant COL_AD_ID. */
	private static final String COL_AD_ID = "ad_id";

	/** The Constant COL_MEDIA_HOST. */
	private static final String COL_MEDIA_HOST = "media_host";

	/** The Constant COL_MEDIA_CACHE. */
	private static final String COL_MEDIA_CACHE = "media_cache";

	/** The Constant COL_IS_CACHED. */
	private static final String COL_IS_CACHED = "is_cached";

	/** The Constant COL_DEPTH. */
	private static final String COL_DEPTH = "depth";

	/** The Constant COL_CREATED_TIME. */
	private static final String COL_CREATED_TIME = "created_time";

	/** The Constant COL_MODIFIED_TIME. */
	private static final String COL_MODIFIED_TIME = "modified_time";

	/** The Constant COL_CLICK_THROUGH. */
	private static final String COL_CLICK_THROUGH = "click_through";

	/** The Constant COL_HIT_COUNTER. */
	private static final String COL_HIT_COUNTER = "hit_counter";

	/** The Constant COL_PLAYED_COUNTER. */
	private static final String COL_PLAYED_COUNTER = "played_counter";

	/** The Constant COL_ACCESS_TIME. */
	private static final String COL_ACCESS_TIME = "access_time";

	/** The Constant COL_ATTRIBUTE. */
	private static final String COL_ATTRIBUTE = "attribute";

	/** The Constant COL_VALUE. */
	private static final String COL_VALUE = "value";

	/** The Constant COL_EVENT_URL. */
	private static final String COL_EVENT_URL = "event_url";

	/** The Constant COL_TRACKER_COUNTER. */
	private static final String COL_TRACKER_COUNTER = "tracker_counter";

	/** The Constant COL_HAS_OCCURRED. */
	private static final String COL_HAS_OCCURRED = "has_occurred";

	/** The Constant COL_EVENT_KEY. */
	private static final String COL_EVENT_KEY = "event_key";

	/** The Constant COL_UNIQUE_ID. */
	private static final String COL_UNIQUE_ID = "unique_id";

	/** The Constant CREATE_AD_DATA. */
	private static final String CREATE_AD_DATA = "CREATE TABLE " + TABLE_AD_DATA + "(" + COL_AD_ID + " INTEGER, "
			+ COL_MEDIA_HOST + " TEXT, " + COL_MEDIA_CACHE + " TEXT, " + COL_IS_CACHED + " BOOLEAN, "
			+ COL_CREATED_TIME + " BIGINT, " + COL_MODIFIED_TIME + " BIGINT, " + COL_CLICK_THROUGH + " TEXT, "
			+ COL_HIT_COUNTER + " INTEGER, " + COL_PLAYED_COUNTER + " INTEGER, " + COL_ACCESS_TIME + " BIGINT, "
			+ COL_DEPTH + " INTEGER)";

	/** The Constant CREATE_FORMAT_PROPS. */
	private static final String CREATE_FORMAT_PROPS = "CREATE TABLE " + TABLE_FORMAT_PROPS + "(" + COL_AD_ID
			+ " INTEGER, " + COL_ATTRIBUTE + " TEXT, " + COL_VALUE + " TEXT)";

	/** The Constant CREATE_EVENT_TRACKER. */
	private static final String CREATE_EVENT_TRACKER = "CREATE TABLE " + TABLE_EVENT_TRACKER + "(" + COL_AD_ID
			+ " INTEGER," + COL_EVENT_KEY + " TEXT," + COL_DEPTH + " INTEGER," + COL_UNIQUE_ID + " TEXT,"
			+ COL_EVENT_URL + " TEXT," + COL_TRACKER_COUNTER + " INTEGER," + COL_HAS_OCCURRED + " INTEGER)";

	/** The instance. */
	private static volatile SQLHelper instance = null;

	/**
	 * Instantiates a new sQL helper.
	 * 
	 * @param context
	 *            the context
	 */
	private SQLHelper(Context context) {
		// The null cursor factory selects the default cursors. SQLiteOpenHelper calls onCreate the
		// first time the database file is opened, and calls onUpgrade when the stored version is
		// lower than DB_VERSION.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Gets the shared instance.
	 * 
	 * @param context
	 *            the context
	 * @return the shared instance
	 */
	public static SQLHelper getInstance(Context context) {
		// Double-checked locking: the volatile field makes a fully built helper visible to other
		// threads. Only the context passed on the first successful call is kept, and later calls
		// ignore their argument.
		if (instance == null)
			synchronized (SQLHelper.class) {
				// Checked again under the lock so that two threads which both passed the first
				// check still create only one helper.
				if (instance == null)
					instance = new SQLHelper(context);
			}
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.
	 * sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of the three tables declares a primary key or unique index. One row per (ad_id,
		// depth) and one per (ad_id, attribute) hold only because the writer methods select before
		// they write.
		db.execSQL(CREATE_AD_DATA);
		db.execSQL(CREATE_FORMAT_PROPS);
		// event_tracker can hold several rows for the same ad and event key, one per URL, and
		// duplicates when the same tracker is added twice.
		db.execSQL(CREATE_EVENT_TRACKER);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.
	 * sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Gets the db version.
	 * 
	 * @return the db version
	 */
	public static int getDbVersion() {
		// Static, so the schema version can be read without opening the database.
		return DB_VERSION;
	}

	/**
	 * Store data base.
	 * 
	 * @param adIdToParse
	 *            the ad id
	 * @param mediaHostedPath
	 *            the file url
	 * @param clickthrough
	 *            the click through url
	 * @param capVal
	 *            the tracker count
	 * @param companionAdURL
	 *            the companion URL
	 * @param questn
	 *            the IVR question
	 * @param ansr
	 *            the IVR answer
	 * @param depth
	 *            the depth
	 * @return true, if successful
	 */
	public boolean parserToDB(int adIdToParse, String mediaHostedPath, String clickthrough, int capVal,
			String companionAdURL, String companionAdClickThrough, String questn, String ansr, int depth) {
		SQLiteDatabase db = getWritableDatabase();
		// 0 stands for "no row found". An ad id of 0 cannot be told apart from no match, so with
		// adIdToParse 0 the insert branch runs on every call and adds another row.
		int adId = 0;
		String query = "SELECT " + COL_AD_ID + " FROM " + TABLE_AD_DATA + " WHERE " + COL_AD_ID + " = " + adIdToParse
				+ " AND " + COL_DEPTH + " = " + depth;
		Cursor dbcursor = db.rawQuery(query, null);
		if (dbcursor.moveToFirst()) {
			adId = dbcursor.getInt(0);
		}
		dbcursor.close();
		// The update branch keeps created_time, played_counter and media_cache. It resets
		// is_cached to 0, so isDownloaded reports 0 until downloaderToDB runs again for this ad.
		if (adId != 0) {
			ContentValues values = new ContentValues();
			values.put(COL_MEDIA_HOST, mediaHostedPath);
			values.put(COL_CLICK_THROUGH, clickthrough);
			values.put(COL_HIT_COUNTER, capVal);
			values.put(COL_IS_CACHED, 0);
			values.put(COL_MODIFIED_TIME, System.currentTimeMillis());
			values.put(COL_ACCESS_TIME, System.currentTimeMillis());
			db.update(TABLE_AD_DATA, values, COL_AD_ID + " = ? AND " + COL_DEPTH + " = ?",
					new String[] { String.valueOf(adId), String.valueOf(depth) });
			Log.i("Fetcher/SQLHelper", "Records updated for ad - " + adId);
		} else {
			// The insert leaves modified_time NULL. totalPlayed therefore skips this row until a
			// later update, downloaderToDB or companionURLPathToDB sets that column.
			adId = adIdToParse;
			ContentValues values = new ContentValues();
			values.put(COL_AD_ID, adId);
			values.put(COL_MEDIA_HOST, mediaHostedPath);
			values.put(COL_CLICK_THROUGH, clickthrough);
			values.put(COL_HIT_COUNTER, capVal);
			values.put(COL_PLAYED_COUNTER, 0);
			values.put(COL_IS_CACHED, 0);
			values.put(COL_DEPTH, depth);
			values.put(COL_CREATED_TIME, System.currentTimeMillis());
			values.put(COL_ACCESS_TIME, System.currentTimeMillis());
			db.insert(TABLE_AD_DATA, null, values);
			Log.i("Fetcher/SQLHelper", "Records inserted for ad - " + adId);
		}

		// Null or empty values skip the block and leave any stored property as it is. The lookup
		// is by ad id and attribute only, not depth, so every depth of an ad shares one companion
		// URL.
		if (companionAdURL != null && companionAdURL.length() > 0) {
			// Reset so that the found test below reflects only this attribute's lookup, not the
			// ad_data lookup above.
			adId = 0;
			query = "SELECT " + COL_AD_ID + " FROM " + TABLE_FORMAT_PROPS + " WHERE " + COL_AD_ID + " = " + adIdToParse
					+ " AND " + COL_ATTRIBUTE + " = '" + FormatAttribute.COMPANION_HOST.getAttribute() + "'";
			dbcursor = db.rawQuery(query, null);
			if (dbcursor.moveToFirst()) {
				adId = dbcursor.getInt(0);
			}
			dbcursor.close();

			if (adId != 0) {
				ContentValues values = new ContentValues();
				values.put(COL_VALUE, companionAdURL);
				// Only the ad id is a bound argument. The attribute name is written into the where
				// clause, matching the literal used in the select above.
				db.update(TABLE_FORMAT_PROPS, values, COL_AD_ID + " = ? AND " + COL_ATTRIBUTE + " = '"
						+ FormatAttribute.COMPANION_HOST.getAttribute() + "'", new String[] { String.valueOf(adId) });
			} else {
				adId = adIdToParse;
				ContentValues values = new ContentValues();
				values.put(COL_AD_ID, adId);
				values.put(COL_ATTRIBUTE, FormatAttribute.COMPANION_HOST.getAttribute());
				values.put(COL_VALUE, companionAdURL);
				db.insert(TABLE_FORMAT_PROPS, null, values);
			}
		}

		// Same select-then-update-or-insert pattern as the companion URL, under the
		// COMP_CLICK_THROUGH attribute.
		if (companionAdClickThrough != null && companionAdClickThrough.length() > 0) {
			adId = 0;
			query = "SELECT " + COL_AD_ID + " FROM " + TABLE_FORMAT_PROPS + " WHERE " + COL_AD_ID + " = " + adIdToParse
					+ " AND " + COL_ATTRIBUTE + " = '" + FormatAttribute.COMP_CLICK_THROUGH.getAttribute() + "'";
			dbcursor = db.rawQuery(query, null);
			if (dbcursor.moveToFirst()) {
				adId = dbcursor.getInt(0);
			}
			dbcursor.close();

			if (adId != 0) {
				ContentValues values = new ContentValues();
				values.put(COL_VALUE, companionAdClickThrough);
				db.update(TABLE_FORMAT_PROPS, values, COL_AD_ID + " = ? AND " + COL_ATTRIBUTE + " = '"
						+ FormatAttribute.COMP_CLICK_THROUGH.getAttribute() + "'", new String[] { String.valueOf(adId) });
			} else {
				adId = adIdToParse;
				ContentValues values = new ContentValues();
				values.put(COL_AD_ID, adId);
				values.put(COL_ATTRIBUTE, FormatAttribute.COMP_CLICK_THROUGH.getAttribute());
				values.put(COL_VALUE, companionAdClickThrough);
				db.insert(TABLE_FORMAT_PROPS, null, values);
			}
		}

		// Same pattern for the QUESTION attribute.
		if (questn != null && questn.length() > 0) {
			adId = 0;
			query = "SELECT " + COL_AD_ID + " FROM " + TABLE_FORMAT_PROPS + " WHERE " + COL_AD_ID + " = " + adIdToParse
					+ " AND " + COL_ATTRIBUTE + " = '" + FormatAttribute.QUESTION.getAttribute() + "'";
			dbcursor = db.rawQuery(query, null);
			if (dbcursor.moveToFirst()) {
				adId = dbcursor.getInt(0);
			}
			dbcursor.close();

			if (adId != 0) {
				ContentValues values = new ContentValues();
				values.put(COL_VALUE, questn);
				db.update(TABLE_FORMAT_PROPS, values, COL_AD_ID + " = ? AND " + COL_ATTRIBUTE + " = '"
						+ FormatAttribute.QUESTION.getAttribute() + "'", new String[] { String.valueOf(adId) });
			} else {
				adId = adIdToParse;
				ContentValues values = new ContentValues();
				values.put(COL_AD_ID, adId);
				values.put(COL_ATTRIBUTE, FormatAttribute.QUESTION.getAttribute());
				values.put(COL_VALUE, questn);
				db.insert(TABLE_FORMAT_PROPS, null, values);
			}
		}

		// Same pattern for the ANSWER attribute.
		if (ansr != null && ansr.length() > 0) {
			adId = 0;
			query = "SELECT " + COL_AD_ID + " FROM " + TABLE_FORMAT_PROPS + " WHERE " + COL_AD_ID + " = " + adIdToParse
					+ " AND " + COL_ATTRIBUTE + " = '" + FormatAttribute.ANSWER.getAttribute() + "'";
			dbcursor = db.rawQuery(query, null);
			if (dbcursor.moveToFirst()) {
				adId = dbcursor.getInt(0);
			}
			dbcursor.close();

			if (adId != 0) {
				ContentValues values = new ContentValues();
				values.put(COL_VALUE, ansr);
				db.update(TABLE_FORMAT_PROPS, values, COL_AD_ID + " = ? AND " + COL_ATTRIBUTE + " = '"
						+ FormatAttribute.ANSWER.getAttribute() + "'", new String[] { String.valueOf(adId) });
			} else {
				adId = adIdToParse;
				ContentValues values = new ContentValues();
				values.put(COL_AD_ID, adId);
				values.put(COL_ATTRIBUTE, FormatAttribute.ANSWER.getAttribute());
				values.put(COL_VALUE, ansr);
				db.insert(TABLE_FORMAT_PROPS, null, values);
			}
		}
		// Reached on every path. The result of each insert and update is not checked.
		return true;
	}

	/**
	 * Store data base.
	 * 
	 * @param adId
	 *            the ad id
	 * @param evtKey
	 *            the key of the event
	 * @param depth
	 *            the depth
	 * @param uniqueId
	 *            the unique id
	 * @param evtUrl
	 *            the event url
	 * @return true, if successful
	 */
	public boolean addingEventTrackersToDB(int adId, String evtKey, int depth, String uniqueId, String evtUrl) {
		SQLiteDatabase db = getWritableDatabase();
		// A null, empty or whitespace-only URL stores nothing, and the method still returns true.
		// Nothing checks for an existing row, so repeating a call with the same arguments adds a
		// second row whose URL is fetched twice.
		if (evtUrl != null && evtUrl.trim().length() > 0) {
			ContentValues values = new ContentValues();
			values.put(COL_AD_ID, adId);
			values.put(COL_EVENT_KEY, evtKey);
			values.put(COL_DEPTH, depth);
			values.put(COL_UNIQUE_ID, uniqueId);
			values.put(COL_EVENT_URL, evtUrl);
			// has_occurred starts at 0, so clearEventTrackers() deletes the row unless hasOccurred
			// raises the count first.
			values.put(COL_TRACKER_COUNTER, 0);
			values.put(COL_HAS_OCCURRED, 0);
			db.insert(TABLE_EVENT_TRACKER, null, values);
			Log.i("Fetcher/SQLHelper", "Event Tracker Records inserted for ad - " + adId + " : depth - "
					+ depth + " : eventKey - " + evtKey + " : uniqueId - " + uniqueId + " : COL_EVENT_URL - "
					+ evtUrl);
		}
		return true;
	}

	/**
	 * Downloader to data base.
	 * 
	 * @param cachePath
	 *            the URI of the media file
	 * @param _AdId
	 *            the ad id
	 */
	public void downloaderToDB(String cachePath, int _AdId) {
		Log.d("BN_InApp/SQLHelper", "downloaderToDB() - cachePath - " + cachePath);
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_MEDIA_CACHE, cachePath);
		values.put(COL_IS_CACHED, 1);
		values.put(COL_MODIFIED_TIME, System.currentTimeMillis());
		values.put(COL_ACCESS_TIME, System.currentTimeMillis());
		// The where clause uses the ad id only, so every depth row of the ad gets the same cache
		// path and is_cached 1. updStatus is the number of rows changed, and it is 0 when the ad
		// has not been stored yet.
		int updStatus = db.update(TABLE_AD_DATA, values, COL_AD_ID + " = " + _AdId, null);
		Log.d("BN_InApp/SQLHelper", "downloaderToDB() - updStatus - " + updStatus);
	}

	/**
	 * Companion ad path to data base.
	 * 
	 * @param companionImagePath
	 *            the URI of the companion ad
	 * @param _AdId
	 *            the ad id
	 */
	public void companionURLPathToDB(String companionImagePath, int _AdId) {
		SQLiteDatabase db = getWritableDatabase();
		// Kept as a format property of the ad, one row per ad, like the companion URL.
		String[] key = new String[] { String.valueOf(_AdId), FormatAttribute.COMPANION_CACHE.getAttribute() };
		// Deleting before inserting leaves exactly one COMPANION_CACHE row per ad, even if
		// duplicates existed before.
		db.delete(TABLE_FORMAT_PROPS, COL_AD_ID + " = ? AND " + COL_ATTRIBUTE + " = ?", key);
		ContentValues values = new ContentValues();
		values.put(COL_AD_ID, _AdId);
		values.put(COL_ATTRIBUTE, FormatAttribute.COMPANION_CACHE.getAttribute());
		values.put(COL_VALUE, companionImagePath);
		db.insert(TABLE_FORMAT_PROPS, null, values);
		values = new ContentValues();
		values.put(COL_MODIFIED_TIME, System.currentTimeMillis());
		// Sets modified_time on every depth row of the ad. access_time is left alone, so this call
		// does not postpone expiry in getExpiredAds.
		db.update(TABLE_AD_DATA, values, COL_AD_ID + " = " + _AdId, null);
	}

	/**
	 * Update parser.
	 * 
	 * @param adIdToParse
	 *            the ad id
	 * @param mediaHostedPath
	 *            the URI of the media file
	 * @param clickthrough
	 *            the click through url
	 * @param capVal
	 *            the tracker count
	 * @param companionAdURL
	 *            the companion URL
	 * @param questn
	 *            the IVR question
	 * @param ansr
	 *            the IVR answer
	 * @return true, if successful
	 */
	public boolean updateParser(int adIdToParse, String mediaHostedPath, String clickthrough, int capVal,
			String companionAdURL, String companionAdClickThrough, String questn, String ansr) {
		// Unlike parserToDB, this takes no depth. It updates every ad_data row of the ad, never
		// inserts one, and leaves is_cached unchanged.
		SQLiteDatabase db = getWritableDatabase();
		int adId;

		ContentValues values = new ContentValues();
		values.put(COL_MEDIA_HOST, mediaHostedPath);
		values.put(COL_CLICK_THROUGH, clickthrough);
		values.put(COL_HIT_COUNTER, capVal);
		values.put(COL_ACCESS_TIME, System.currentTimeMillis());
		values.put(COL_MODIFIED_TIME, System.currentTimeMillis());
		// If the ad has no ad_data row, this matches nothing, but the property blocks below still
		// insert their rows.
		db.update(TABLE_AD_DATA, values, COL_AD_ID + " = " + adIdToParse, null);

		// Same upsert of the COMPANION_HOST property as in parserToDB, keyed by ad id and
		// attribute.
		if (companionAdURL != null && companionAdURL.length() > 0) {
			adId = 0;
			String query = "SELECT " + COL_AD_ID + " FROM " + TABLE_FORMAT_PROPS + " WHERE " + COL_AD_ID + " = "
					+ adIdToParse + " AND " + COL_ATTRIBUTE + " = '" + FormatAttribute.COMPANION_HOST.getAttribute()
					+ "'";
			Cursor dbcursor = db.rawQuery(query, null);
			if (dbcursor.moveToFirst()) {
				adId = dbcursor.getInt(0);
			}
			dbcursor.close();

			if (adId != 0) {
				ContentValues values1 = new ContentValues();
				values1.put(COL_VALUE, companionAdURL);
				db.update(TABLE_FORMAT_PROPS, values1, COL_AD_ID + " = ? AND " + COL_ATTRIBUTE + " = '"
						+ FormatAttribute.COMPANION_HOST.getAttribute() + "'", new String[] { String.valueOf(adId) });
			} else {
				adId = adIdToParse;
				ContentValues values1 = new ContentValues();
				values1.put(COL_AD_ID, adId);
				values1.put(COL_ATTRIBUTE, FormatAttribute.COMPANION_HOST.getAttribute());
				values1.put(COL_VALUE, companionAdURL);
				db.insert(TABLE_FORMAT_PROPS, null, values1);
			}
		}

		// Same upsert for COMP_CLICK_THROUGH.
		if (companionAdClickThrough != null && companionAdClickThrough.length() > 0) {
			adId = 0;
			String query = "SELECT " + COL_AD_ID + " FROM " + TABLE_FORMAT_PROPS + " WHERE " + COL_AD_ID + " = "
					+ adIdToParse + " AND " + COL_ATTRIBUTE + " = '" + FormatAttribute.COMP_CLICK_THROUGH.getAttribute()
					+ "'";
			Cursor dbcursor = db.rawQuery(query, null);
			if (dbcursor.moveToFirst()) {
				adId = dbcursor.getInt(0);
			}
			dbcursor.close();

			if (adId != 0) {
				ContentValues values1 = new ContentValues();
				values1.put(COL_VALUE, companionAdClickThrough);
				db.update(TABLE_FORMAT_PROPS, values1, COL_AD_ID + " = ? AND " + COL_ATTRIBUTE + " = '"
						+ FormatAttribute.COMP_CLICK_THROUGH.getAttribute() + "'", new String[] { String.valueOf(adId) });
			} else {
				adId = adIdToParse;
				ContentValues values1 = new ContentValues();
				values1.put(COL_AD_ID, adId);
				values1.put(COL_ATTRIBUTE, FormatAttribute.COMP_CLICK_THROUGH.getAttribute());
				values1.put(COL_VALUE, companionAdClickThrough);
				db.insert(TABLE_FORMAT_PROPS, null, values1);
			}
		}

		// Same upsert for QUESTION.
		if (questn != null && questn.length() > 0) {
			adId = 0;
			String query = "SELECT " + COL_AD_ID + " FROM " + TABLE_FORMAT_PROPS + " WHERE " + COL_AD_ID + " = "
					+ adIdToParse + " AND " + COL_ATTRIBUTE + " = '" + FormatAttribute.QUESTION.getAttribute() + "'";
			Cursor dbcursor = db.rawQuery(query, null);
			if (dbcursor.moveToFirst()) {
				adId = dbcursor.getInt(0);
			}
			dbcursor.close();

			if (adId != 0) {
				ContentValues values1 = new ContentValues();
				values1.put(COL_VALUE, questn);
				db.update(TABLE_FORMAT_PROPS, values1, COL_AD_ID + " = ? AND " + COL_ATTRIBUTE + " = '"
						+ FormatAttribute.QUESTION.getAttribute() + "'", new String[] { String.valueOf(adId) });
			} else {
				adId = adIdToParse;
				ContentValues values1 = new ContentValues();
				values1.put(COL_AD_ID, adId);
				values1.put(COL_ATTRIBUTE, FormatAttribute.QUESTION.getAttribute());
				values1.put(COL_VALUE, questn);
				db.insert(TABLE_FORMAT_PROPS, null, values1);
			}
		}

		// Same upsert for ANSWER.
		if (ansr != null && ansr.length() > 0) {
			adId = 0;
			String query = "SELECT " + COL_AD_ID + " FROM " + TABLE_FORMAT_PROPS + " WHERE " + COL_AD_ID + " = "
					+ adIdToParse + " AND " + COL_ATTRIBUTE + " = '" + FormatAttribute.ANSWER.getAttribute() + "'";
			Cursor dbcursor = db.rawQuery(query, null);
			if (dbcursor.moveToFirst()) {
				adId = dbcursor.getInt(0);
			}
			dbcursor.close();

			if (adId != 0) {
				ContentValues values1 = new ContentValues();
				values1.put(COL_VALUE, ansr);
				db.update(TABLE_FORMAT_PROPS, values1, COL_AD_ID + " = ? AND " + COL_ATTRIBUTE + " = '"
						+ FormatAttribute.ANSWER.getAttribute() + "'", new String[] { String.valueOf(adId) });
			} else {
				adId = adIdToParse;
				ContentValues values1 = new ContentValues();
				values1.put(COL_AD_ID, adId);
				values1.put(COL_ATTRIBUTE, FormatAttribute.ANSWER.getAttribute());
				values1.put(COL_VALUE, ansr);
				db.insert(TABLE_FORMAT_PROPS, null, values1);
			}
		}
		return true;
	}

	/**
	 * Update ad's play counter.
	 * 
	 * @param _AdId
	 *            the ad id
	 */
	public void played(int _AdId) {
		// Read-modify-write. The count comes from the first matching row and is written to every
		// row of the ad. With depth rows holding 2 and 5, if the depth-2 row is read first, both
		// rows become 3. With no row the count becomes 1, but the update matches nothing.
		SQLiteDatabase db = getWritableDatabase();
		String query = "SELECT " + COL_PLAYED_COUNTER + " FROM " + TABLE_AD_DATA + " WHERE " + COL_AD_ID + " = "
				+ _AdId;
		Cursor dbcursor = db.rawQuery(query, null);
		int play_count;
		if (dbcursor.moveToFirst()) {
			play_count = dbcursor.getInt(0);
		} else {
			play_count = 0;
		}

		play_count++;
		ContentValues values = new ContentValues();
		values.put(COL_PLAYED_COUNTER, play_count);
		values.put(COL_ACCESS_TIME, System.currentTimeMillis());

		db.update(TABLE_AD_DATA, values, COL_AD_ID + " = " + _AdId, null);
		dbcursor.close();
	}

	/**
	 * Gets the media path.
	 * 
	 * @param _AdId
	 *            the ad id
	 * @return the media path
	 */
	public String getMediaPath(int _AdId) {
		SQLiteDatabase db = getReadableDatabase();
		// Several depths can exist for one ad, and the highest depth wins. With rows at depth 0
		// and 2, the depth-2 media_cache is returned. The result is null when no row exists or
		// when that row has not been cached yet.
		String query = "SELECT " + COL_MEDIA_CACHE + " FROM " + TABLE_AD_DATA + " WHERE " + COL_AD_ID + " = " + _AdId
				+ " ORDER BY " + COL_DEPTH + " DESC LIMIT 1";
		Cursor dbcursor = db.rawQuery(query, null);
		String mediaPath;
		if (dbcursor.moveToFirst()) {
			mediaPath = dbcursor.getString(0);
		} else {
			mediaPath = null;
		}

		Log.d("BN_InApp/SQLHelper", "getMediaPath() - mediaPath - " + mediaPath);
		dbcursor.close();
		return mediaPath;
	}

	/**
	 * Gets the value stored for a format property of an ad.
	 * 
	 * @param adId
	 *            the ad id
	 * @param attribute
	 *            the property
	 * @return the property's value
	 */
	public String getFormatPropValue(int adId, String attribute) {
		SQLiteDatabase db = getReadableDatabase();
		// The attribute is bound as a parameter. String.valueOf turns a null attribute into the
		// text "null" instead of leaving the argument null. When several rows match, the first row
		// is returned.
		String query = "SELECT " + COL_VALUE + " FROM " + TABLE_FORMAT_PROPS + " WHERE " + COL_ATTRIBUTE
				+ " = ? AND " + COL_AD_ID + " = " + adId;
		Cursor dbcursor = db.rawQuery(query, new String[] { String.valueOf(attribute) });
		String value;
		if (dbcursor.moveToFirst()) {
			value = dbcursor.getString(0);
		} else {
			value = null;
		}
		dbcursor.close();
		return value;
	}

	/**
	 * Gets the expired ads.
	 * 
	 * @param expiryDuration
	 *            the expiry duration
	 * @return the expired ads
	 */
	public SparseArray<String> getExpiredAds(long expiryDuration) {
		// Keyed by ad id. When several depth rows of one ad expire, each later put replaces the
		// earlier one, so each id appears once with the media_cache of the last row read.
		SparseArray<String> expiredAdsMap = new SparseArray<String>();
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder query = new StringBuilder();
		// The cutoff is now minus expiryDuration. With now at 10,000,000 and a duration of
		// 3,600,000, rows with access_time below 6,400,000 are returned. A NULL access_time never
		// matches, but every insert here sets that column.
		query.append("SELECT ").append(COL_AD_ID).append(", ").append(COL_MEDIA_CACHE).append(" FROM ")
				.append(TABLE_AD_DATA).append(" WHERE ").append(COL_ACCESS_TIME).append(" < ")
				.append(System.currentTimeMillis() - expiryDuration);
		Cursor dbcursor = db.rawQuery(query.toString(), null);
		while (dbcursor.moveToNext()) {
			expiredAdsMap.put(dbcursor.getInt(dbcursor.getColumnIndex(COL_AD_ID)),
					dbcursor.getString(dbcursor.getColumnIndex(COL_MEDIA_CACHE)));
		}
		dbcursor.close();
		return expiredAdsMap;
	}

	/**
	 * Gets the clickthrough url.
	 * 
	 * @param _AdId
	 *            the ad id
	 * @return the clickthrough url
	 */
	public String getClickURL(int _AdId) {
		SQLiteDatabase db = getReadableDatabase();
		// Same choice of the highest depth as getMediaPath. Returns null when the ad has no row.
		String query = "SELECT " + COL_CLICK_THROUGH + " FROM " + TABLE_AD_DATA + " WHERE " + COL_AD_ID + " = " + _AdId
				+ " ORDER BY " + COL_DEPTH + " DESC LIMIT 1";

		String clickURL;
		Cursor dbcursor = db.rawQuery(query, null);
		if (dbcursor.moveToFirst()) {
			clickURL = dbcursor.getString(0);
		} else {
			clickURL = null;
		}
		dbcursor.close();
		return clickURL;
	}

	/**
	 * Checks whether no record exists yet for the ad at the given depth.
	 * 
	 * @param _AdId
	 *            the ad id
	 * @return true, if no record exists
	 */
	public boolean isNewEntry(int _AdId, int depth) {
		SQLiteDatabase db = getReadableDatabase();
		// Paired with releaseReference below. The extra reference keeps the database object from
		// being released by a close elsewhere while the query runs.
		db.acquireReference();
		String query = "SELECT * FROM " + TABLE_AD_DATA + " WHERE " + COL_AD_ID + " = " + _AdId + " AND " + COL_DEPTH
				+ " = " + depth;
		Cursor dbcursor = db.rawQuery(query, null);
		boolean isNew = false;
		// Any matching row, whatever its content, makes the entry not new.
		if (dbcursor.getCount() == 0) {
			isNew = true;
		}
		dbcursor.close();
		db.releaseReference();
		return isNew;
	}

	/**
	 * Returns the media_cache of every ad_data row, including nulls for uncached rows and repeats
	 * across depths. On an empty table, moveToFirst leaves the cursor after the last row, so the
	 * list stays empty.
	 */
	public ArrayList<String> getMediaFilePathList() {
		ArrayList<String> mArrayList = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT " + COL_MEDIA_CACHE + " FROM " + TABLE_AD_DATA;
		Cursor mCursor = db.rawQuery(query, null);
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			mArrayList.add(mCursor.getString(mCursor.getColumnIndex(COL_MEDIA_CACHE)));
			mCursor.moveToNext();
		}
		mCursor.close();
		return mArrayList;
	}

	/**
	 * Checks whether any ad data is stored.
	 * 
	 * @return true, if at least one ad record exists
	 */
	public boolean isReady() {
		SQLiteDatabase db = getReadableDatabase();
		boolean state = false;
		String query = "SELECT * FROM " + TABLE_AD_DATA;
		Cursor dbcursor = db.rawQuery(query, null);
		// getCount runs the whole query. Any row at all makes the database count as ready.
		int count = dbcursor.getCount();
		if (count > 0) {
			state = true;
		}
		dbcursor.close();
		return state;
	}

	/**
	 * Total play count of the ads modified today.
	 * 
	 * @return sum of the play counters of ads modified today
	 */
	public int totalPlayed() {
		int tot = 0;
		// Whole days since the epoch in UTC, in milliseconds divided by 86,400,000. For example,
		// 1,700,000,000,000 ms gives day 19675. The product fits in an int, so it does not
		// overflow.
		int currentDay = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
		SQLiteDatabase db = getReadableDatabase();
		// modified_time is an integer column, so SQLite divides it as an integer and the row's day
		// matches currentDay exactly. Rows whose modified_time is NULL drop out of the sum.
		String query = "SELECT SUM(" + COL_PLAYED_COUNTER + ") FROM " + TABLE_AD_DATA + " WHERE " + currentDay + " - ("
				+ COL_MODIFIED_TIME + "/" + (1000 * 60 * 60 * 24) + ") = 0";
		Cursor dbcursor = db.rawQuery(query, null);

		if (dbcursor.moveToFirst()) {
			tot = dbcursor.getInt(0);
		}
		dbcursor.close();

		return tot;
	}

	/**
	 * Marks a tracked event: decrements the COL_HAS_OCCURRED count of the
	 * trackers with the given URL.
	 * 
	 * @param trackerUrl
	 *            URL of the track event
	 */
	public void isTracked(String trackerUrl) {
		SQLiteDatabase db = getWritableDatabase();
		// Lowers has_occurred on every row with this URL, and it can go below 0. Once a row
		// reaches 0 or less, clearEventTrackers() deletes it. A row raised to 1 by hasOccurred
		// returns to 0 here.
		db.execSQL("UPDATE " + TABLE_EVENT_TRACKER + " SET " + COL_HAS_OCCURRED + " = " + COL_HAS_OCCURRED + "-1 WHERE "
				+ COL_EVENT_URL + " = ?", new String[] { trackerUrl });

		int adPlayed = 0;
		String eventKey = "";
		// This lookup only feeds the log line and reads the first matching row. It changes
		// nothing.
		String query = "SELECT " + COL_AD_ID + ", " + COL_EVENT_KEY + " FROM " + TABLE_EVENT_TRACKER + " WHERE "
				+ COL_EVENT_URL + " = ?";
		Cursor dbcursor = db.rawQuery(query, new String[] { String.valueOf(trackerUrl) });
		if (dbcursor.moveToFirst()) {
			adPlayed = dbcursor.getInt(0);
			eventKey = dbcursor.getString(1);
		}
		dbcursor.close();
		Log.i("Fetcher/SQLHelper", "Event Tracker Records updated (isTracked) for ad - " + adPlayed
				+ " : eventKey - " + eventKey);
	}

	/**
	 * Removes every tracker row for every ad, whatever its counters.
	 */
	public void clearAllEventTrackers() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_EVENT_TRACKER, null, null);
	}

	public void clearEventTrackers(String[] adIds) {
		SQLiteDatabase db = getWritableDatabase();
		// One placeholder per id: three ids give "ad_id IN (?,?,?)". The ids are bound as text,
		// and the INTEGER affinity of ad_id makes numeric text such as "5" match the stored
		// number.
		int count = db.delete(TABLE_EVENT_TRACKER, COL_AD_ID + " IN (" + TextUtils.join(",", Collections.nCopies(adIds.length, "?")) + ")", adIds);
		Log.d("Fetcher/SQLHelper", "Event Tracker Records for selected Ad IDs - " + count
				+ " records deleted just now");
	}

	public void clearEventTrackers() {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes rows that never fired, still at 0, and rows whose firing has already been
		// answered by isTracked.
		int count = db.delete(TABLE_EVENT_TRACKER, COL_HAS_OCCURRED + " <= ?", new String[] { "0" });
		Log.d("Fetcher/SQLHelper", "Event Tracker Records for stateless & completed trackers - " + count
				+ " records deleted just now");
	}

	/**
	 * Increments the COL_HAS_OCCURRED count by 1 and decrements the
	 * COL_TRACKER_COUNTER by 1 for the given ad and event key.
	 * 
	 * @param adPlayed
	 *            the ad id for which event should be tracked
	 * @param _Key
	 *            the key of track
	 */
	public void hasOccurred(int adPlayed, String _Key) {
		SQLiteDatabase db = getWritableDatabase();
		// Affects every row of the ad with that key, across all depths. tracker_counter starts at
		// 0 on insert, so it goes negative here unless setTrackCount set it first.
		String s = "UPDATE " + TABLE_EVENT_TRACKER + " SET " + COL_HAS_OCCURRED + " = " + COL_HAS_OCCURRED + "+1, "
				+ COL_TRACKER_COUNTER + " = " + COL_TRACKER_COUNTER
				+ "-1 WHERE ad_id = ? AND event_key = ?";
		db.execSQL(s, new String[] { String.valueOf(adPlayed), _Key });
		Log.i("Fetcher/SQLHelper", "Event Tracker Records updated (has_occurred) for ad - " + adPlayed
				+ " : eventKey - " + _Key);
	}

	/**
	 * Overwrites tracker_counter on all of the ad's tracker rows, whatever their key or depth.
	 */
	public void setTrackCount(int ad_played, int _CapValue) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_TRACKER_COUNTER, _CapValue);
		db.update(TABLE_EVENT_TRACKER, values, COL_AD_ID + " = " + ad_played, null);
	}

	/**
	 * Fetches the URLs of occurred events, excluding impression trackers at
	 * depth 0.
	 * 
	 * @return list of event URLs
	 */
	public ArrayList<String> fetchOccurredEvents() {
		ArrayList<String> mArrayList = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		// Returns any fired non-impression event, plus fired impressions at depth above 0. Fired
		// depth-0 impressions are left to fetchImpressionTrackers, so each fired row is returned
		// by exactly one of the two methods. An impression at depth 1 with has_occurred 1 comes
		// back from this method.
		String query = "SELECT " + COL_EVENT_URL + " FROM " + TABLE_EVENT_TRACKER + " WHERE (" + COL_HAS_OCCURRED
				+ " > 0 AND " + COL_EVENT_KEY + " NOT IN ('" + Tracker.IMPRESSION_URL.getKey() + "')) OR ("
				+ COL_HAS_OCCURRED + " > 0 AND " + COL_EVENT_KEY + " IN ('" + Tracker.IMPRESSION_URL.getKey()
				+ "') AND " + COL_DEPTH + " > 0)";
		Cursor mCursor = db.rawQuery(query, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs.
		mCursor.moveToFirst();
		Log.i("Fetcher/SQLHelper", "fetchOccurredEvents - Cursor count - " + mCursor.getCount());
		while (!mCursor.isAfterLast()) {
			Log.i("Fetcher/SQLHelper", "fetchOccurredEvents - Cursor position - " + mCursor.getPosition());
			mArrayList.add(mCursor.getString(mCursor.getColumnIndex(COL_EVENT_URL)));
			mCursor.moveToNext();
		}
		mCursor.close();
		Log.i("Fetcher/SQLHelper", "fetchOccurredEvents - list size - " + mArrayList.size());
		return mArrayList;
	}

	public ArrayList<String> fetchImpressionTrackers() {
		ArrayList<String> mArrayList = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		// Covers the case the other fetch excludes: fired impression trackers at depth 0 only.
		String query = "SELECT " + COL_EVENT_URL + " FROM " + TABLE_EVENT_TRACKER + " WHERE " + COL_HAS_OCCURRED
				+ " > 0 AND " + COL_DEPTH + " = 0 AND " + COL_EVENT_KEY + " IN ('" + Tracker.IMPRESSION_URL.getKey()
				+ "')";
		Cursor mCursor = db.rawQuery(query, null);
		mCursor.moveToFirst();
		Log.i("Fetcher/SQLHelper", "fetchImpressionTrackers - Cursor count - " + mCursor.getCount());
		while (!mCursor.isAfterLast()) {
			Log.i("Fetcher/SQLHelper",
					"fetchImpressionTrackers - Cursor position - " + mCursor.getPosition());
			mArrayList.add(mCursor.getString(mCursor.getColumnIndex(COL_EVENT_URL)));
			mCursor.moveToNext();
		}
		mCursor.close();
		Log.i("Fetcher/SQLHelper", "fetchImpressionTrackers - list size - " + mArrayList.size());
		return mArrayList;
	}

	public int isDownloaded(int _AdId) {
		int isDownloadedValue = 0;
		SQLiteDatabase db = getReadableDatabase();
		// Gives 1 after downloaderToDB. It gives 0 after an insert, after the update branch of
		// parserToDB, or when the ad has no row. With several depth rows, the first row's value is
		// used.
		String query = "SELECT " + COL_IS_CACHED + " FROM " + TABLE_AD_DATA + " WHERE " + COL_AD_ID + " = " + _AdId;
		Cursor dbCursor = db.rawQuery(query, null);
		if (dbCursor.moveToFirst()) {
			isDownloadedValue = dbCursor.getInt(0);
		}
		dbCursor.close();
		return isDownloadedValue;
	}

	public void clearVASTRecords() {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes only ad_data rows. Format properties and event trackers of the same ads remain.
		int count = db.delete(TABLE_AD_DATA, null, null);
		Log.d("Fetcher/SQLHelper", "VAST Records - " + count + " records deleted just now");
	}

	public void clearVASTRecords(String[] adIds) {
		SQLiteDatabase db = getWritableDatabase();
		// Uses the same placeholder list as clearEventTrackers(String[]). format_props rows for
		// these ids are kept.
		int count = db.delete(TABLE_AD_DATA, COL_AD_ID + " IN (" + TextUtils.join(",", Collections.nCopies(adIds.length, "?")) + ")", adIds);
		Log.d("Fetcher/SQLHelper", "VAST Records for selected Ad IDs - " + count
				+ " records deleted just now");
	}
}
