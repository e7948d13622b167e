/*
 * Caches four kinds of app data in one local SQLite database: past search queries, product
 * records, focus topics, and news. Hot-spot and industry news share one news table and are told
 * apart by an integer type column. Callers get one shared adapter from getInstance, which builds
 * the helper and opens a writable handle; every insert, query and delete then runs on that handle.
 * Readers map cursor columns by position, so they depend on the column order in the helper's
 * create statements, and the two must change together. Inserts return the row id from
 * SQLiteDatabase.insert, which is -1 when a row is rejected.
 */
package com.norteren.mobile.foodSafety.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norteren.mobile.foodSafety.data.DynamicExpo;
import com.norteren.mobile.foodSafety.data.FocusNews;
import com.norteren.mobile.foodSafety.data.HotSpot;
import com.norteren.mobile.foodSafety.data.IndrustryNews;

import java.util.ArrayList;

public class MyDBAdapter {
	public static final String KEY_TIME = "time";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_BRAND = "brand";
	/**
	 * Process-wide shared instance, set lazily by getInstance and dropped by clear.
	 */
	private static MyDBAdapter mMyDBAdapter;
	/**
	 * Writable handle, null until open runs, so every method here expects the adapter to come from
	 * getInstance, which opens it.
	 */
	private SQLiteDatabase mDB;
	private MyDBHelper mMyDBHelper;
	private static final String DATABASE_NAME = "myDatabse.db";
	private static final String DATABASE_TABLE_HISTORY_QUERY = "history_query";
	private static final String DATABASE_TABLE_DYNAMIC_EXPO = "dynamic_expo";
	private static final String DATABASE_TABLE_FOCUS_NEWS = "focus_news";
	private static final String DATABASE_TABLE_NEWS = "news";

	public static final String KEY_ID = "_id";
	public static final String KEY_QUERY = "query";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ABSTRACT = "abstract";
	public static final String KEY_ORG = "org";
    public static final String KEY_MANUFACTUROE = "manufacturor";
    public static final String KEY_PRODUCE_TIME = "produce_time";
    public static final String KEY_NAME = "name";
    public static final String KEY_UNQUALITY_PART = "unquality_part";
    public static final String KEY_SPEC = "spec";
    public static final String KEY_GUILTY_PART = "guilty_part";
    public static final String KEY_CHECK_TIME = "check_time";
    public static final String KEY_TYPE = "type";
	public static final String KEY_TOPIC_ID = "topicId";
	public static final String KEY_IMG_URL = "imgUrl";

	
	
	
	/**
	 * Synchronized so two threads calling at once cannot build two adapters. Only the first call
	 * creates and opens the adapter; later calls return the same object, even if its handle has
	 * since been closed.
	 */
	public static synchronized MyDBAdapter getInstance(Context context) {
		if (mMyDBAdapter == null) {
			mMyDBAdapter = new MyDBAdapter(context);
			mMyDBAdapter.open();
		}
		return mMyDBAdapter;
	}
	
	private MyDBAdapter(Context context) {
		mMyDBHelper = new MyDBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    /**
     * Returns this so the call can be chained; the first getWritableDatabase on a new file creates
     * the tables through MyDBHelper.onCreate.
     */
    public MyDBAdapter open() throws SQLException {
    	mDB = mMyDBHelper.getWritableDatabase();
		return this;
	}
    
    public boolean isOpen() {
		return mDB.isOpen();
	}
    
    /**
     * Drops the shared reference without closing the handle; the next getInstance builds and opens
     * a new adapter.
     */
    public static void clear() {
    	mMyDBAdapter = null;
    }

	public void close() {
		mDB.close();
	}

	/**
	 * The query column is not null, so a null query makes insert reject the row and return -1.
	 */
	public long insertHistoryQuery(String query) {
		ContentValues newQueryValues = new ContentValues();
		newQueryValues.put(KEY_QUERY, query);
		return mDB.insert(DATABASE_TABLE_HISTORY_QUERY, null, newQueryValues);
	}

	/**
	 * The cursor is returned unread and open, so the caller must close it; no sort order is
	 * requested.
	 */
	public Cursor getAllHistoryQuery() {
		return mDB.query(DATABASE_TABLE_HISTORY_QUERY, new String[] { KEY_ID, KEY_QUERY }, null, null, null, null, null);
	}
	
	public void deleteHistoryQuery() {
		mDB.delete(DATABASE_TABLE_HISTORY_QUERY, null, null);
	}
	
    /**
     * type is stored with the record so reads and deletes can work on one group at a time. Every
     * other field maps to a not-null column, so any null field makes the insert return -1.
     */
    public long insertDynamicExpo(DynamicExpo de, int type) {
    	ContentValues contentValues = new ContentValues();
    	contentValues.put(KEY_NAME, de.name);
    	contentValues.put(KEY_BRAND, de.brand);
    	contentValues.put(KEY_MANUFACTUROE, de.manufacturor);
    	contentValues.put(KEY_PRODUCE_TIME, de.produce_time);
    	contentValues.put(KEY_UNQUALITY_PART, de.unquality_part);
    	contentValues.put(KEY_SPEC, de.spec);
    	contentValues.put(KEY_GUILTY_PART, de.guilty_party);
    	contentValues.put(KEY_ORG, de.org);
    	contentValues.put(KEY_CHECK_TIME, de.check_time);
    	contentValues.put(KEY_TYPE, type);
    	return mDB.insert(DATABASE_TABLE_DYNAMIC_EXPO, null, contentValues);
    }
    
    public ArrayList<DynamicExpo> getAllDynamicExpo(int type) {
    	ArrayList<DynamicExpo> list = new ArrayList<DynamicExpo>();
    	// The where clause is built from the int, e.g. type 2 gives type=2; null columns selects
    	// every column in table order.
    	Cursor cur = mDB.query(DATABASE_TABLE_DYNAMIC_EXPO, null, KEY_TYPE + "=" + type, null, null, null, null);
    	while (cur.moveToNext()) {
    		// Column 0 is _id, so indexes 1 to 9 follow the create order from name to check_time;
    		// column 10 (type) is not read.
    		list.add(new DynamicExpo(cur.getString(1), cur.getString(2), 
    				cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6), 
    				cur.getString(7), cur.getString(8), cur.getString(9)));
    	}
		cur.close();
		return list;
    }
    
    public void deleteAllDynamicExpo(int type) {
    	// The delete is skipped without error when the handle is closed.
    	if (mDB.isOpen())
    		mDB.delete(DATABASE_TABLE_DYNAMIC_EXPO, KEY_TYPE + "=" + type, null);
    }
    
    public long insertFocusNews(FocusNews fn) {
    	ContentValues contentValues = new ContentValues();
    	contentValues.put(KEY_TOPIC_ID, fn.id);
    	contentValues.put(KEY_TITLE, fn.title);
    	contentValues.put(KEY_IMG_URL, fn.imgUrl);
    	return mDB.insert(DATABASE_TABLE_FOCUS_NEWS, null, contentValues);
    }

    public ArrayList<FocusNews> getAllFocusNews() {
    	ArrayList<FocusNews> list = new ArrayList<FocusNews>();
    	Cursor cur = mDB.query(DATABASE_TABLE_FOCUS_NEWS, null, null, null, null, null, null);
    	while (cur.moveToNext()) {
    		// Index 1 is topicId, read as a long, followed by title and imgUrl.
    		list.add(new FocusNews(cur.getLong(1), cur.getString(2), cur.getString(3)));
    	}
		cur.close();
		return list;
    }
    
    public void deleteAllFocusNews() {
    	if (mDB.isOpen())
    		mDB.delete(DATABASE_TABLE_FOCUS_NEWS, null, null);
    }
    
    /**
     * Hot-spot rows go into the shared news table with type fixed at 4, the value
     * getAllHotSpotNews filters on. They therefore also appear in getAllIndrustryNews(4) and are
     * removed by deleteNews(4). The digest field is stored in the abstract column.
     */
    public long insertHotSpotNews(HotSpot hs) {
    	ContentValues contentValues = new ContentValues();
    	contentValues.put(KEY_TOPIC_ID, hs.id);
    	contentValues.put(KEY_TITLE, hs.title);
    	contentValues.put(KEY_IMG_URL, hs.imgUrl);
    	contentValues.put(KEY_ABSTRACT, hs.digest);
    	contentValues.put(KEY_SOURCE, hs.source);
    	contentValues.put(KEY_TIME, hs.time);
    	contentValues.put(KEY_TYPE, 4);
    	return mDB.insert(DATABASE_TABLE_NEWS, null, contentValues);
    }
    
    public ArrayList<HotSpot> getAllHotSpotNews() {
    	ArrayList<HotSpot> list = new ArrayList<HotSpot>();
    	Cursor cur = mDB.query(DATABASE_TABLE_NEWS, null, KEY_TYPE + "=4", null, null, null, null);
    	
    	while (cur.moveToNext()) {
    		// Indexes 1 to 6 are topicId, title, imgUrl, abstract, source and time; type at index
    		// 7 is skipped.
    		list.add(new HotSpot(cur.getLong(1), cur.getString(2), 
    				cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6)));
    	}
    	cur.close();
    	return list;
    }
    
    /**
     * Same columns as insertHotSpotNews but with a caller-chosen type; type 4 puts these rows
     * among the hot-spot rows.
     */
    public long insertIndrustryNews(IndrustryNews in, int type) {
    	ContentValues contentValues = new ContentValues();
    	contentValues.put(KEY_TOPIC_ID, in.id);
    	contentValues.put(KEY_TITLE, in.title);
    	contentValues.put(KEY_IMG_URL, in.imgUrl);
    	contentValues.put(KEY_ABSTRACT, in.digest);
    	contentValues.put(KEY_SOURCE, in.source);
    	contentValues.put(KEY_TIME, in.time);
    	contentValues.put(KEY_TYPE, type);
    	return mDB.insert(DATABASE_TABLE_NEWS, null, contentValues);
    }
    
    public ArrayList<IndrustryNews> getAllIndrustryNews(int type) {
    	ArrayList<IndrustryNews> list = new ArrayList<IndrustryNews>();
    	Cursor cur = mDB.query(DATABASE_TABLE_NEWS, null, KEY_TYPE + "=" + type, null, null, null, null);
    	
    	while (cur.moveToNext()) {
    		list.add(new IndrustryNews(cur.getLong(1), cur.getString(2), 
    				cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6)));
    	}
    	cur.close();
    	return list;
    }
    
    /**
     * Removes every news row of one type, including hot-spot rows when type is 4.
     */
    public void deleteNews(int type) {
    	if (mDB.isOpen())
    		mDB.delete(DATABASE_TABLE_NEWS, KEY_TYPE + "=" + type, null);
    }
	
	/**
	 * Schema version given to SQLiteOpenHelper, which compares it with the stored version to
	 * decide whether onUpgrade runs.
	 */
	private static final int DATABASE_VERSION = 1;
	private static class MyDBHelper extends SQLiteOpenHelper {
		private static final String DATABASE_HISTORY_QUERY_CREATE = "create table " 
				+ DATABASE_TABLE_HISTORY_QUERY
				+ "(" 
				+ KEY_ID + " integer primary key autoincrement," 
				+ KEY_QUERY + " text not null);";
		
		/**
		 * topicId may be null; title and imgUrl must be present.
		 */
		private static final String DATABASE_FOCUS_NEWS_CREATE = "create table " 
			+ DATABASE_TABLE_FOCUS_NEWS
			+ "(" 
			+ KEY_ID + " integer primary key autoincrement," 
			+ KEY_TOPIC_ID + " long, "
			+ KEY_TITLE + " text not null, " 
			+ KEY_IMG_URL + " text not null);";
	
		/**
		 * One table for both news kinds; the integer type column separates them.
		 */
		private static final String DATABASE_NEWS_CREATE = "create table " 
			+ DATABASE_TABLE_NEWS
			+ "(" 
			+ KEY_ID + " integer primary key autoincrement," 
			+ KEY_TOPIC_ID + " long, "
			+ KEY_TITLE + " text not null, " 
			+ KEY_IMG_URL + " text not null, "
			+ KEY_ABSTRACT + " text not null, "
			+ KEY_SOURCE + " text not null, "
			+ KEY_TIME + " text not null, "
			+ KEY_TYPE + " integer);";
		
		/**
		 * Column order here fixes the cursor indexes 1 to 9 used in getAllDynamicExpo.
		 */
		private static final String DATABASE_DYNAMIC_EXPO_CREATE = "create table " 
			+ DATABASE_TABLE_DYNAMIC_EXPO
			+ "(" 
			+ KEY_ID + " integer primary key autoincrement," 
			+ KEY_NAME + " text not null, " 
			+ KEY_BRAND + " text not null, " 
			+ KEY_MANUFACTUROE + " text not null, " 
			+ KEY_PRODUCE_TIME + " text not null, " 
			+ KEY_UNQUALITY_PART + " text not null, " 
			+ KEY_SPEC + " text not null, " 
			+ KEY_GUILTY_PART + " text not null, " 
			+ KEY_ORG + " text not null, " 
			+ KEY_CHECK_TIME + " text not null, " 
			+ KEY_TYPE + " integer);";
		
		public MyDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Called once, when the file has no schema yet, and creates all four tables in one pass.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_HISTORY_QUERY_CREATE);
			db.execSQL(DATABASE_FOCUS_NEWS_CREATE);
			db.execSQL(DATABASE_NEWS_CREATE);
			db.execSQL(DATABASE_DYNAMIC_EXPO_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}

	}
}
