/*
 * Keeps the app's settings in one row (id 1) of the general table and dated daily and weekly
 * allowances in the allowances table, both in the SQLite database that the nested DatabaseHelper
 * manages. Every public method reopens the shared SQLiteDatabase handle when it is null or closed,
 * so calls work in any order after construction. open() also seeds the settings row. Getters go
 * through retrieveData, which replaces the shared mCursor with a fresh query of row 1 and reads it
 * by the POS_ indexes, while setters update row 1 and then query again. Allowance lookups fall
 * back to SharedPreferences values when no matching row exists.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class DBase_General 
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_WEIGHT_SETTING = "weight";
	public static final String KEY_DAILY = "daily";
	/**
	 * The Java names and the SQL names differ here: KEY_WEEKLYPOINTS_LIMIT maps to the column
	 * curweight and KEY_FIRSTDAYOFWEEK to targetweight, so hand-written SQL must use the string
	 * values.
	 */
	public static final String KEY_WEEKLYPOINTS_LIMIT = "curweight";
	public static final String KEY_FIRSTDAYOFWEEK = "targetweight";
	public static final String KEY_FIRSTRUN_DATE = "firstrundate";
	public static final String KEY_MEASUREMENT_DEFAULT = "measurement";
	public static final String KEY_CARRYOVER_DEFAULT = "carryover";
	public static final String KEY_GENERIC_TYPEPOINTS = "typepoints";

	/**
	 * Each index is the position of its column in the projection array built in retrieveData.
	 * Reordering that array without changing these would make every getter read the wrong column.
	 */
	public static final int POS_ROWID = 0;
	public static final int POS_COUNTRY = 1;
	public static final int POS_WEIGHT_SETTING = 2;
	
	public static final int POS_DAILY = 3;
	public static final int POS_WEEKLYPOINTS_LIMIT = 4;
	public static final int POS_FIRSTDAYOFWEEK = 5;
	public static final int POS_FIRSTRUN_DATA = 6;
	public static final int POS_MEASUREMENT_DEFAULT = 7;
	public static final int POS_CARRYOVER_DEFAULT = 8;
	
	private static final String TAG = "DBase_General";
	
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
    private final Context myContext;
    private final Activity myActivity;
    private Cursor mCursor = null;
        
    private static final String DATABASE_NAME = "pointcalculator";
    private static final String DATABASE_TABLE = "general";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and the
     * migrations there are written only for a target of 4.
     */
    private static final int DATABASE_VERSION = 4;
    
    /**
     * Every settings column except firstrundate and carryover is real not null. So setters store
     * ints as floats and getters cast them back, and the insert in createDefaults must supply each
     * not-null column.
     */
    private static final String DATABASE_CREATE =
        "create table " + DATABASE_TABLE + " (" + KEY_ROWID + 
        			" integer primary key , " + KEY_COUNTRY  + " real not null," + KEY_WEIGHT_SETTING + " real not null," + KEY_DAILY + " real not null,"+
        			KEY_WEEKLYPOINTS_LIMIT + " real not null,"+KEY_FIRSTDAYOFWEEK + " real not null,"+KEY_FIRSTRUN_DATE + " text not null,"+
        			KEY_MEASUREMENT_DEFAULT + " real not null,"+KEY_CARRYOVER_DEFAULT + " int default 0"+");";

    //Allowances table columns
    public static final String ALLOWANCES_KEY_ROWID = "_id";
    public static final String ALLOWANCES_KEY_DATE = "entrydate";
    public static final String ALLOWANCES_KEY_DAILY = "dailyallowance";
    public static final String ALLOWANCES_KEY_WEEKLY = "weeklyallowance";
    
    /**
     * These positions follow the select * order in searchAllowances, which is the creation order,
     * with typepoints last at index 4.
     */
    public static final int ALLOWANCES_POS_ROWID = 0;
    public static final int ALLOWANCES_POS_DATE = 1;
    public static final int ALLOWANCES_POS_DAILY = 2;
    public static final int ALLOWANCES_POS_WEEKLY = 3;

    private static final String DATABASE_TABLE_ALLOWANCES = "allowances";
    /**
     * typepoints tags each allowance row with Utils.getValuesTypeForDataBase(). Every query,
     * insert and delete in this class filters on it, so rows of another type are never seen.
     */
    private static final String DATABASE_TABLE_ALLOWANCES_CREATE =
        "create table " + DATABASE_TABLE_ALLOWANCES + " ("+ALLOWANCES_KEY_ROWID+" INTEGER PRIMARY KEY AUTOINCREMENT" + 
        				", " + ALLOWANCES_KEY_DATE  + " date not null," + 
        				ALLOWANCES_KEY_DAILY + " real not null," + ALLOWANCES_KEY_WEEKLY + " real not null," +
        				KEY_GENERIC_TYPEPOINTS + " int default 0" + ");";
    
       
    
    /**
     * SQLiteOpenHelper runs onCreate or onUpgrade on the first getWritableDatabase call, not in
     * the constructor.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            // Both tables are created together, so a fresh install at version 4 needs no
            // migration.
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_TABLE_ALLOWANCES_CREATE);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        	// Only the exact jumps 1, 2 or 3 to 4 keep data, each by applying the schema changes it lacks.
        	// Any other pair of versions drops the settings table and rebuilds through onCreate.
        	if(oldVersion <= newVersion)
        	{
        		if(oldVersion == 1 && newVersion == 4)
        		{
        			Log.d(TAG, "From 1 to latest");
        			//Add table allowances tracker
                	db.execSQL(DATABASE_TABLE_ALLOWANCES_CREATE);
                	// Version 1 had no allowances table, so it is created from the current
                	// definition, which already includes typepoints; only general needs the
                	// carryover column added.
                	db.execSQL("ALTER TABLE general ADD carryover int default 0");
        		}
        		
        		else if(oldVersion == 2 && newVersion == 4)
        		{
        			Log.d(TAG, "2 to 3");
        			// Existing allowance rows from version 2 get typepoints 0 through the column
        			// default.
        			db.execSQL("ALTER TABLE allowances ADD typepoints int default 0");
        			db.execSQL("ALTER TABLE general ADD carryover int default 0");
        		}
        		else if(oldVersion == 3 && newVersion == 4)
        		{
        			Log.d(TAG, "3 to 4");
        			db.execSQL("ALTER TABLE general ADD carryover int default 0");
        		}
        		else
        		{
        			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
        			
        			//THE REST WE JUST NUKE AND GET ONBOARDED ALL OVER AGAIN
                    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
                    db.execSQL("DROP TABLE IF EXISTS fields");
                    onCreate(db);
        		}
        	}
            
        }
    }    
    
    public DBase_General(Activity iActivity,Context iContext)
    {
    	myContext = iContext;
    	myActivity = iActivity;
    	DBHelper = new DatabaseHelper(myContext);
    	db = null;
    	return;
    }
    public DBase_General open() throws SQLException
    {
    	// Reopens the shared handle if it was never opened or was closed by close(). Every method
    	// repeats this check before touching db.
    	if (db == null)
        {
            if (DBHelper == null)
            {
            	DBHelper = new DatabaseHelper(myContext);
            }
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }
    	// The arguments fill country, weight, daily, curweight, targetweight and measurement in
    	// that order, so a new row starts with 95 in targetweight and zeros elsewhere.
    	// createDefaults inserts only when row 1 is missing, so calling open() again never resets
    	// saved settings.
    	createDefaults(0,0,0,0,95,0);
    	return this;
    }
    /**
     * True when settings row 1 exists, which holds after any successful open().
     */
    public boolean appHasRun()
    {
    	return retrieveData(false);
    }
    public void close() 
    {
    	// Closing the helper also closes the shared db. Later calls then see isOpen() as false and
    	// reopen it, so the object stays usable after this.
    	if (mCursor != null)
    	{
    		mCursor.close();
    	}
        DBHelper.close();
    }
    /**
     * Does the same work as close().
     */
    public void onDestroy() 
    {
    	if (mCursor != null)
    	{
    		mCursor.close();
    	}
        DBHelper.close();
    }
    
    /**
     * Returns the insert's row id, -1 if SQLiteDatabase.insert fails, or 0 when row 1 already
     * exists and nothing is written. firstrundate holds the Date.toString() text of the moment of
     * insertion.
     */
    private long createDefaults(float country, float weight, float daily, float weeklypoints, float firstdayofweek,float measurement)
    {
    	long rowID = 0;
    	Date date = new Date();
    	if (db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }
    	if (retrieveData(true) == false)
    	{
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(KEY_ROWID, 1);
	        initialValues.put(KEY_COUNTRY, country);
	        initialValues.put(KEY_WEIGHT_SETTING, weight);
	        initialValues.put(KEY_DAILY, daily);
	        initialValues.put(KEY_WEEKLYPOINTS_LIMIT, weeklypoints);
	        initialValues.put(KEY_FIRSTDAYOFWEEK, firstdayofweek);
	        initialValues.put(KEY_FIRSTRUN_DATE, date.toString());
	        initialValues.put(KEY_MEASUREMENT_DEFAULT, measurement);
	        initialValues.put(KEY_CARRYOVER_DEFAULT, 0);
	        
	        rowID = db.insert(DATABASE_TABLE, null, initialValues);
    	}
    	return rowID;
    }

    /**
     * Only row 1 is updated, and the method returns false when that row is missing because update
     * then reports zero rows. The query afterwards refreshes mCursor.
     */
    public boolean changeCounty(int county)
    {
        final String ROWSTRING = "1";
        
        if (db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }
        ContentValues args = new ContentValues();
        // country is a real column, so 3 is stored as 3.0 and reads back as 3.
        args.put(KEY_COUNTRY, (float)county);
        
        boolean success = db.update(DATABASE_TABLE,args,KEY_ROWID + "=" + ROWSTRING, null) > 0;

        retrieveData(true);
        
        return success;
    }
    /**
     * Column index 1 is country in the projection, and its float value is truncated. 100 comes
     * back only when row 1 is absent.
     */
    public int returnTypeToLaunch() throws SQLException
    {
    	int nTypeToLaunch = 100;
    	if (retrieveData(true) == true)
        {
            mCursor.moveToPosition(0);
            nTypeToLaunch = (int)mCursor.getFloat(1); 
        }
    	return nTypeToLaunch;
    }
    
    public boolean changeCarryOver(int carryover)
    {
        final String ROWSTRING = "1";
        
        if (db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }
        ContentValues args = new ContentValues();
        // carryover is the one int column, so no float cast is needed.
        args.put(KEY_CARRYOVER_DEFAULT, carryover);
        
        boolean success = db.update(DATABASE_TABLE,args,KEY_ROWID + "=" + ROWSTRING, null) > 0;

        retrieveData(true);
        
        return success;
    }
    /**
     * Returns 0 both when row 1 is missing and when carryover holds 0.
     */
    public int returnCarryOver() throws SQLException
    {
    	int nCarryOver = 0;
    	if (retrieveData(true) == true)
        {
            mCursor.moveToPosition(0);
            nCarryOver = (int)mCursor.getInt(POS_CARRYOVER_DEFAULT);
        }
    	return nCarryOver;
    }
    public boolean changeWeightSetting(int weight)
    {
    	final String ROWSTRING = "1";
    	
    	if (db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }
        ContentValues args = new ContentValues();
        args.put(KEY_WEIGHT_SETTING, (float)weight);
        
        boolean success = db.update(DATABASE_TABLE,args,KEY_ROWID + "=" + ROWSTRING, null) > 0;

        retrieveData(true);
        return success;
    }
    public int returnWeightSetting() throws SQLException
    {
    	int nSetting = 0;
    	if (retrieveData(false) == true)
        {
            mCursor.moveToPosition(0);
            // Truncates the stored float, so 2.0 reads as 2. A missing row also yields 0.
            nSetting = (int)mCursor.getFloat(POS_WEIGHT_SETTING); 
        }
    	return nSetting;
    }
    public int returnWeightSettingForce() throws SQLException
    {
    	int nSetting = 0;
    	if (retrieveData(true) == true)
        {
            mCursor.moveToPosition(0);
            nSetting = (int)mCursor.getFloat(POS_WEIGHT_SETTING); 
        }
    	return nSetting;
    }
    
    public int returnMeasurementSetting() throws SQLException
    {
    	int nSetting = 0;
    	if (retrieveData(false) == true)
        {
            mCursor.moveToPosition(0);
            nSetting = (int)mCursor.getFloat(POS_MEASUREMENT_DEFAULT); 
        }
    	return nSetting;
    }
    
    public boolean changeMeasurement(int measurement)
    {
    	final String ROWSTRING = "1";
    	
    	if (db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }
        ContentValues args = new ContentValues();
        args.put(KEY_MEASUREMENT_DEFAULT, (float)measurement);
        
        boolean success = db.update(DATABASE_TABLE,args,KEY_ROWID + "=" + ROWSTRING, null) > 0;

        retrieveData(true);
        return success;
    }
    
    /**
     * Builds the current-value prefix string followed by the unit name for the stored code: 0
     * grams, 1 ozs, 2 tbsp, 3 items, 4 cups, 5 tsp, 6 ml, 7 floz, and anything else unknown. For
     * example, code 2 gives the prefix plus the tbsp string. A missing row reads as 0 and so shows
     * grams.
     */
    public String returnMeasurementSettingPreference()
    {
    	int curValue = returnMeasurementSetting();
    	String retString = myActivity.getString(R.string.settings_current_value);

    	switch(curValue)
    	{
	    	case 0:
	    		retString += myActivity.getString(R.string.general_grams);
	    		break;
	    	case 1:
	    		retString += myActivity.getString(R.string.general_ozs);
	    		break;
	    	case 2:
	    		retString += myActivity.getString(R.string.general_tbsp);
	    		break;
	    	case 3:
	    		retString += myActivity.getString(R.string.general_items);
	    		break;
	    	case 4:
	    		retString += myActivity.getString(R.string.general_cups);
	    		break;
	    	case 5:
	    		retString += myActivity.getString(R.string.general_tsp);
	    		break;
	    	case 6:
	    		retString += myActivity.getString(R.string.general_ml);
	    		break;
	    	case 7:
	    		retString += myActivity.getString(R.string.general_floz);
	    		break;
	    	default:
	    		retString += myActivity.getString(R.string.general_unknown); 
    	}
    	return retString;
    }
    /**
     * Returns the value at column posToReturn, truncated to int, from the allowance in force on
     * entryDate for the current points type. That is the latest row dated on or before entryDate;
     * failing that, the earliest row of the type. -1 means no row of this type exists, or the
     * query failed.
     */
    private int searchAllowances(Date entryDate, int posToReturn, boolean bAny)
    {
    	int returnValue = -1;
    	String dateString = Utils.makeDateString(entryDate);

      	if (db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }
      	
      	String sqlString = "";
      	if(bAny == true)
      	{
      		// Without the date filter, ascending order puts the earliest entry of the type first.
      		sqlString = "select * from " + DATABASE_TABLE_ALLOWANCES + " where "+
                      KEY_GENERIC_TYPEPOINTS+" = "+ Integer.toString(Utils.getValuesTypeForDataBase()) + " order by " + ALLOWANCES_KEY_DATE + " asc";
      	}
      	else
      	{
      		// The <= test and the ordering compare the stored date strings, so they pick rows by
      		// calendar date only if Utils.makeDateString output sorts chronologically. Descending
      		// order puts the nearest earlier entry first.
      		sqlString = "select * from " + DATABASE_TABLE_ALLOWANCES + " where "+ALLOWANCES_KEY_DATE +" <= '"+dateString+"'";
      		sqlString += " AND "+KEY_GENERIC_TYPEPOINTS+" = "+ Integer.toString(Utils.getValuesTypeForDataBase());
      		sqlString += " order by " + ALLOWANCES_KEY_DATE + " desc";
      	}
      	
      	db.beginTransaction();
      	Cursor searchAllowanceCursor = db.rawQuery(sqlString,null);
      	db.endTransaction();

      	if(searchAllowanceCursor != null)
      	{
	      	try 
	      	{
	      		if(searchAllowanceCursor.getCount() >= 1) 
          		{
	      			searchAllowanceCursor.moveToFirst();
	      			// Only the first row is read. For example, with rows for day 3 and day 5, a
	      			// query for day 6 returns day 5's value and a query for day 1 falls through to
	      			// the bAny pass, which returns day 3's.
	      			double dailyAllowance = searchAllowanceCursor.getDouble(posToReturn);
	      			returnValue = (int)dailyAllowance;
	      		}
	      		else
	      		{
	      			//Nothing on or before this date, fall back to searching all entries
	      			if(bAny == false)
	      			{
	      				if(searchAllowanceCursor != null)
				          	searchAllowanceCursor.close();
	      				// The cursor is closed before the retry and the result returned at once,
	      				// so the final close is skipped on this path. Recursion stops after one
	      				// level because the bAny pass never recurses.
	      				returnValue = searchAllowances(entryDate,posToReturn,true);
	      				return returnValue;
	      			}
	      			else
	      			{
	      				returnValue = -1;
	      			}
	      		}
	      	}
	      	catch(Exception e)
	      	{
	      		// The error is logged at verbose level and swallowed, leaving returnValue as it
	      		// was, which is -1 unless the read had already finished.
	      		Log.v(TAG,e.toString());
	      	}
      	}
      	if(searchAllowanceCursor != null)
      		searchAllowanceCursor.close();

        return returnValue;
    }
    public int getUsersWeeklyAllowance(Date entryDate,SharedPreferences defaultPreferences)
    {
    	// A stored weekly value of -1 is indistinguishable from no row and also leads to the
    	// preference fallback.
    	int returnedAllowance = searchAllowances(entryDate,ALLOWANCES_POS_WEEKLY,false);
    	if(returnedAllowance == -1)
    	{
    		//Not one, look at the Settings for a default value then
    		String prefString = defaultPreferences.getString("numberOfWeeklyPoints", "49");
    		int smWeeklyPoints = Utils.convertStringToInt(prefString);
    		returnedAllowance = smWeeklyPoints;
    	}
    	return returnedAllowance;    	
    	
    }
    /**
     * Writes both values to preferences first, so they become the fallback for dates that have no
     * row. It then replaces any row for the same date and points type, so this method leaves at
     * most one such row per date.
     */
    public void setUsersDailyAndWeeklyAllowance(Date entryDate,SharedPreferences defaultPreferences,int dailyAllowance, int weeklyAllowance)
    {
    	//Store as the defaults in the preferences
    	defaultPreferences.edit().putString("dailyPoints", Integer.toString(dailyAllowance)).commit();
    	// Each preference is committed synchronously in its own edit.
    	defaultPreferences.edit().putString("numberOfWeeklyPoints", Integer.toString(weeklyAllowance)).commit();
    	
    	
    	//Remove any entry for this date, then add the new one to the DB
    	deleteAllowanceWithDate(entryDate);
    	
    	ContentValues initialValues = new ContentValues();

        if (db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }

        initialValues.put(ALLOWANCES_KEY_DATE, Utils.makeDateString(entryDate));
        initialValues.put(ALLOWANCES_KEY_DAILY, dailyAllowance);
        initialValues.put(ALLOWANCES_KEY_WEEKLY,weeklyAllowance);
        // Tagging the row with the current points type lets searchAllowances and
        // deleteAllowanceWithDate find it.
        initialValues.put(KEY_GENERIC_TYPEPOINTS,Utils.getValuesTypeForDataBase());        
        db.insert(DATABASE_TABLE_ALLOWANCES, null, initialValues);       
    }
    private void deleteAllowanceWithDate(Date entryDate)
    {
    	String dateString = Utils.makeDateString(entryDate);
      	
    	if (db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }
    	// Matches the exact date string and the current points type, so rows of other types on the
    	// same day survive.
    	String where = ALLOWANCES_KEY_DATE+"='"+dateString+"' AND "+KEY_GENERIC_TYPEPOINTS+"="+Integer.toString(Utils.getValuesTypeForDataBase());
    	db.delete(DATABASE_TABLE_ALLOWANCES, where, null);
    }
    
    
    public int getUsersDailyAllowance(Date entryDate,SharedPreferences defaultPreferences)
    {
    	// Same lookup as the weekly one, but reading dailyallowance.
    	int returnedAllowance = searchAllowances(entryDate,ALLOWANCES_POS_DAILY,false);
    	if(returnedAllowance == -1)
    	{
    		//Not one, look at the Settings for a default value then
    		String prefString   = defaultPreferences.getString("dailyPoints", "0");
    		int smDailyPoints = Utils.convertStringToInt(prefString);
    		returnedAllowance = smDailyPoints;
    	}
    	return returnedAllowance;    	
    }
    public float returnFirstDayOfWeek() throws SQLException
    {
    	// Calendar.SUNDAY, which is 1, is used only when row 1 is missing. A freshly seeded row
    	// yields the 95 stored by open().
    	float nDayOfWeek = Calendar.SUNDAY;
    	if (retrieveData(false) == true)
        {
            mCursor.moveToPosition(0);
            nDayOfWeek = mCursor.getFloat(POS_FIRSTDAYOFWEEK); 
        }
    	
    	return nDayOfWeek;
    }
    public boolean SetFirstDayOfWeek(float firstdayofweek)
    {
        final String ROWSTRING = "1";
        boolean success;
        
        if (db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }
        ContentValues args = new ContentValues();
        // The float is stored as given, with no range check.
        args.put(KEY_FIRSTDAYOFWEEK, firstdayofweek);
        
        success = db.update(DATABASE_TABLE,args,KEY_ROWID + "=" + ROWSTRING, null) > 0;
        
        retrieveData(true);
        
        return success;
    }
    /**
     * Closes any earlier cursor and replaces mCursor with a distinct query for row 1 whose columns
     * follow the POS_ order, leaving it on its first row. Each getter must read mCursor straight
     * after its own call, because the next call closes that cursor.
     */
    private boolean retrieveData(boolean forceRefresh)
    {
        final String COUNTRYROWID = "1";
        boolean passed = false;
        
        if (db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (mCursor != null)
        	mCursor.close();
        
        try
        {	
        	  mCursor = db.query(
        	  true, DATABASE_TABLE,
        	   new String[] {KEY_ROWID,
        	  KEY_COUNTRY, KEY_WEIGHT_SETTING, KEY_DAILY,
        	  KEY_WEEKLYPOINTS_LIMIT,KEY_FIRSTDAYOFWEEK,
        	  KEY_FIRSTRUN_DATE,KEY_MEASUREMENT_DEFAULT,KEY_CARRYOVER_DEFAULT},
        	  KEY_ROWID + "=" + COUNTRYROWID,
        	  null, null, null, null, null);
        	
        	if(mCursor != null) 
        	{
        		if(mCursor.getCount() < 1) 
        		{
        			passed = false;
        		}
        		else
        		{
        			mCursor.moveToFirst();
        			// true only when row 1 exists. A query that throws is swallowed below and
        			// leaves this false.
        			passed = true;
        		}
        	}
        	else
        		passed= false; 
        }
        catch(Exception e)
        {
        }
        return passed;
    }
}
