/*
 * Keeps twenty numeric settings in a one-row SQLite table (row _id 1) inside the "shareddata"
 * database. Callers name a column by its KEY_ constant when writing and by its POS_ index when
 * reading. Every read or write first runs searchGeneralData, which opens the database if needed,
 * replaces the shared cursor and inserts an all-zero row when row 1 is missing. Calling open()
 * beforehand is therefore not required for the accessors to work. close() or onDestroy() releases
 * the cursor and the helper.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBase_SharedData {
	
	//Log Tag
	private static final String TAG = "DBase_SharedData";

	
	//Database Table Names
	private static final String DATABASE_TABLE_GENERAL_FIELDS = "fields";
	
	//Fields
	public static final String KEY_ROWID = "_id";
	
	public static final String KEY_ACTIVITYDAYIEARN ="generalI";
	public static final String KEY_CURRENTWEIGHT="generalII";
	public static final String KEY_CURRENTWEIGHT_MEASUREMENT = "generalIII";
	public static final String KEY_HEIGHTMEASURESETTING ="generalIV";
	public static final String KEY_SWAPPINGPREFSETTING="generalV";
	public static final String KEY_BODYMEASUREMENT ="generalVI";
	public static final String KEY_NURSINGMOTHER = "generalVII";
	public static final String KEY_EXTRABOOST = "generalVIII";
	public static final String KEY_TOTALLOST = "generalIX";
	public static final String KEY_LASTLOST = "generalX";
	public static final String KEY_WEIGHTSET = "generalXI";
	public static final String KEY_GOALLOST ="generalXII";
	public static final String KEY_MANUALALLOWANCE = "generalXIII";
	public static final String KEY_GENERALXIV = "generalXIV";
	public static final String KEY_GENERALXV = "generalXV";
	public static final String KEY_GENERALXVI ="generalXVI";
	public static final String KEY_GENERALXVII = "generalXVII";
	public static final String KEY_GENERALXVIII = "generalXVIII";
	public static final String KEY_GENERALXIX = "generalXIX";
	public static final String KEY_GENERALXX = "generalXX";
	
	/**
	 * Each POS_ value is the column's index in a "select *" result, so it must equal that column's
	 * place in DATABASE_CREATE_II. For example, POS_TOTALLOST 9 reads generalIX, with _id at index
	 * 0. Adding or reordering columns means renumbering these.
	 */
	public static final int POS_ROWID = 0;
	public static final int POS_ACTIVITYDAYIEARN = 1;
	public static final int POS_CURRENTWEIGHT =2;
	public static final int POS_CURRENTWEIGHT_MEASUREMENT = 3;
	public static final int POS_HEIGHTMEASURESETTING = 4;
	public static final int POS_SWAPPINGPREFSETTING = 5;
	public static final int POS_BODYMEASUREMENT = 6;
	public static final int POS_NURSINGMOTHER = 7;
	public static final int POS_EXTRABOOST = 8;
	public static final int POS_TOTALLOST = 9;
	public static final int POS_LASTLOST = 10;
	public static final int POS_WEIGHTSET = 11;
	public static final int POS_GOALLOST = 12;
	public static final int POS_MANUALALLOWANCE = 13;
	public static final int POS_GENERALXIV = 14;
	public static final int POS_GENERALXV = 15;
	public static final int POS_GENERALXVI = 16;
	public static final int POS_GENERALXVII = 17;
	public static final int POS_GENERALXVIII = 18;
	public static final int POS_GENERALXIX = 19;
	public static final int POS_GENERALXX = 20;

	


	
	/**
	 * Every data column is real and not null, so an insert must supply all twenty values, as
	 * insertDefaultGeneral does. Text written through setGeneralString lands in a real-affinity
	 * column, where SQLite keeps it as a number if it looks numeric and as text otherwise.
	 */
	private static final String DATABASE_CREATE_II =
			"create table " + DATABASE_TABLE_GENERAL_FIELDS +
			" (" + KEY_ROWID + " integer primary key "
			+ ", " + KEY_ACTIVITYDAYIEARN + " real not null "
			+ "," + KEY_CURRENTWEIGHT + " real not null"
			+ "," + KEY_CURRENTWEIGHT_MEASUREMENT + " real not null "
			+ "," + KEY_HEIGHTMEASURESETTING + " real not null "
			+ "," + KEY_SWAPPINGPREFSETTING + " real not null "
			+ "," + KEY_BODYMEASUREMENT + " real not null "
			+ "," + KEY_NURSINGMOTHER + " real not null "
			+ "," + KEY_EXTRABOOST + " real not null "
			+ "," + KEY_TOTALLOST + " real not null "
			+ "," + KEY_LASTLOST + " real not null "
			+ "," + KEY_WEIGHTSET + " real not null "
			+ "," + KEY_GOALLOST + " real not null "
			+ "," + KEY_MANUALALLOWANCE + " real not null "
			+ "," + KEY_GENERALXIV + " real not null "
			+ "," + KEY_GENERALXV + " real not null "
			+ "," + KEY_GENERALXVI + " real not null "
			+ "," + KEY_GENERALXVII + " real not null "
			+ "," + KEY_GENERALXVIII + " real not null "
			+ "," + KEY_GENERALXIX + " real not null "
			+ "," + KEY_GENERALXX + " real not null "
			+ ");";
	
	//*************************************************** Constructor******************************************************    
	//open - Constructor - takes the context to allow database to be opened/created
	private final Context context;
	private final Activity activity; 
	//
	private DatabaseHelper DBHelper;
	/**
	 * Null until open() or the first accessor call, and it stays assigned after close(). That is
	 * why each entry point checks isOpen() and fetches a new handle rather than trusting a
	 * non-null value.
	 */
	private SQLiteDatabase db;

	public DBase_SharedData(Activity atv, Context ctx)
	{
		this.context = ctx;
		this.activity = atv;
		DBHelper = new DatabaseHelper(this.context);
		db = null;
	}
	//open database if available else with error throw sql exception (opens writable database as default)
	public DBase_SharedData open() throws SQLException
	{
		// Fetches a writable handle only when none exists or the last one was closed, so repeated
		// calls reuse one connection. Returning this lets a caller chain construction and open().
		// getWritableDatabase throws when the file cannot be opened or created.
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		else if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();
		}
		
		return DBase_SharedData.this;
	}
	
	/**
	 * Creates the table on first open. With DATABASE_VERSION at 1, onUpgrade only runs once the
	 * version is raised; it then drops the table and recreates it empty, so every stored setting
	 * is lost and the next search inserts a fresh zeroed row.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "shareddata";

		
		//CONSTRUCTOR - NEED CONTEXT TO CREATE DATABASE
		DatabaseHelper (Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		//Method called to create database if one does not already exist
		
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE_II);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GENERAL_FIELDS);
			onCreate(db);
		}
		
	}
	//close the database method
	public void close()
	{
		// Closing the helper also closes the database it handed out, which is why later accessors
		// see isOpen() false and reopen.
		if (mGeneralCursor!=null)
		{
			mGeneralCursor.close();
		}
		DBHelper.close();
	}
	/**
	 * Does the same work as close(), so either one may be called when the owner finishes.
	 */
	public void onDestroy()
	{
		if (mGeneralCursor!=null)
		{
			mGeneralCursor.close();
		}
		DBHelper.close();
	}
	
	//==============================================GENERAL DATABASE METHODS=========================================
	private Cursor mGeneralCursor = null;
	
	//General Search Data - inserts the default row if it does not exist yet
	public void searchGeneralData()
	{
		// Every query and update in this class targets row 1 only.
		int rowId = 1;
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();	
		}
		// The previous cursor is closed before being replaced, so only one cursor is held at a
		// time across all accessors.
		if (mGeneralCursor != null)
		{
			mGeneralCursor.close();				
		}
		String sqlQuery = "select * from "+ DATABASE_TABLE_GENERAL_FIELDS + " where " + KEY_ROWID  +" =" + Integer.toString(rowId);
		mGeneralCursor = db.rawQuery(sqlQuery, null);
		
		if  (mGeneralCursor != null)
		{
			mGeneralCursor.moveToFirst();
			int num = mGeneralCursor.getCount();
			// A cursor's row count is fixed when it is built, so after inserting the default row
			// the old cursor must be closed and the query run again to see the new row.
			if (num == 0)
			{
				insertDefaultGeneral();
				mGeneralCursor.close();
				mGeneralCursor = db.rawQuery(sqlQuery, null);
				mGeneralCursor.moveToFirst();
			}
		}
		else
		{
			insertDefaultGeneral();
			mGeneralCursor = db.rawQuery(sqlQuery, null);
			mGeneralCursor.moveToFirst();
		}
	}
	
	//Set General Data (float)
	public boolean setGeneralData(String keyvalue, float storevalue)
	{
		String rowId = "1";
  		// keyvalue must be one of the KEY_ column names because it becomes the updated column; an
  		// unknown name makes update throw. The result is true when row 1 was changed, and the
  		// search just before guarantees that row exists.
  		searchGeneralData();
  		// Create row's content
 		ContentValues args = new ContentValues();
 		args.put(keyvalue,Float.valueOf(storevalue));

 		return db.update(DATABASE_TABLE_GENERAL_FIELDS, args, KEY_ROWID + "=" + rowId, null) > 0;
  		
	}
	public float getGeneralData(int position)
	{
		
		// position is a POS_ index, not a KEY_ name. For example, getGeneralData(POS_WEIGHTSET)
		// returns column 11 (generalXI), which reads 0 until it is set.
		searchGeneralData();
  		float val = 0;
  		mGeneralCursor.moveToFirst();
  		
  		val = mGeneralCursor.getFloat(position);

  		return val;
  		
	}
	
	//Set General Data (boolean, stored as 1 or 0)
	public boolean setGeneralData(String keyvalue, boolean storevalue)
	{
		String rowId = "1";
  		searchGeneralData();
  		// Reading this setting back through getGeneralData gives 1.0 for true and 0.0 for false.
  		float storeFloat;
  		if (storevalue)
  		{
  			storeFloat = 1;
  		}
  		else
  		{
  			storeFloat = 0;
  		}
  		// Create row's content
 		ContentValues args = new ContentValues();
 		args.put(keyvalue,Float.valueOf(storeFloat));

 		return db.update(DATABASE_TABLE_GENERAL_FIELDS, args, KEY_ROWID + "=" + rowId, null) > 0;
  		
	}
	//Set General Data (String)
	public boolean setGeneralString(String keyvalue, String storevalue)
	{
		String rowId = "1";
  		searchGeneralData();
  		// Create row's content
 		ContentValues args = new ContentValues();
 		// getGeneralString at the matching POS_ index reads the value back through getString.
 		args.put(keyvalue,storevalue);

 		return db.update(DATABASE_TABLE_GENERAL_FIELDS, args, KEY_ROWID + "=" + rowId, null) > 0;
  		
	}
	
	public String getGeneralString(int position)
	{
		searchGeneralData();
  		mGeneralCursor.moveToFirst();;
  		String val = mGeneralCursor.getString(position);

  		return val;
  		
	}
	
	private void insertDefaultGeneral()
	{
		// The row id is set explicitly so the inserted row is the _id 1 that every query and
		// update looks for.
		int rowId = 1;
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();	
		}
		// Create row's content
 		ContentValues initialValues = new ContentValues();
 		initialValues.put(KEY_ROWID, rowId);
 		// Every column starts at 0, which reads back as false for boolean settings and zero for
 		// numeric ones.
 		initialValues.put(KEY_ACTIVITYDAYIEARN, 0f);
 		initialValues.put(KEY_CURRENTWEIGHT, 0f);
 		initialValues.put(KEY_CURRENTWEIGHT_MEASUREMENT, 0f);
 		initialValues.put(KEY_HEIGHTMEASURESETTING, 0f);
 		initialValues.put(KEY_SWAPPINGPREFSETTING, 0f);
 		initialValues.put(KEY_BODYMEASUREMENT, 0f);
 		initialValues.put(KEY_NURSINGMOTHER, 0f);
 		initialValues.put(KEY_EXTRABOOST, 0f);
 		initialValues.put(KEY_TOTALLOST, 0f);
 		initialValues.put(KEY_LASTLOST, 0f);
 		initialValues.put(KEY_WEIGHTSET, 0f);
 		initialValues.put(KEY_GOALLOST, 0f);
 		initialValues.put(KEY_MANUALALLOWANCE, 0f);
 		initialValues.put(KEY_GENERALXIV, 0f);
 		initialValues.put(KEY_GENERALXV, 0f);
 		initialValues.put(KEY_GENERALXVI, 0f);
 		initialValues.put(KEY_GENERALXVII, 0f);
 		initialValues.put(KEY_GENERALXVIII, 0f);
 		initialValues.put(KEY_GENERALXIX, 0f);
 		initialValues.put(KEY_GENERALXX, 0f);
 		db.insert(DATABASE_TABLE_GENERAL_FIELDS, null, initialValues);
	}
	
	
}
