/*
 * Keeps a food and points diary in one SQLite table, with one row per entry holding a date, a time
 * of day, a values-type code, a description, points and a set of nutrient columns. A nested
 * SQLiteOpenHelper creates or migrates the table, and open() gets a writable handle and adds any
 * of four later columns that are still missing. Each insert method fills every column, putting
 * zero in the columns its values type does not use. Reads go two ways: a day search leaves the
 * shared mSearchCursor holding that day's rows, which getArrayString/Float/Integer then index by
 * result position and column number. getString/getInteger/getFloat instead look up a single row by
 * its _id through mCursor and close it afterwards.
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

import java.sql.Date;
import java.util.Calendar;

public class DBase_PointsDiary
{
 
	/**
	 * Tag used only by the upgrade log message.
	 */
	private static final String TAG = "DBase_Points";
    // Column numbers
    public static final int POS_ROWID    = 0;
    /**
     * These positions hold for "select *" because they follow the column order of DATABASE_CREATE;
     * on an upgraded table the four ALTER-added columns are appended in the order override,
     * numitems, fillingfood, sugar, which again gives positions 18 to 21.
     */
    public static final int POS_DATE = 1;
    public static final int POS_TIMEOFDAY = 2;
    public static final int POS_TYPEOFPOINTS = 3;
    public static final int POS_DESCRIPTION = 4;
    public static final int POS_POINTS = 5;
    public static final int POS_PROTEIN = 6;
    public static final int POS_CARBS = 7;
    public static final int POS_FAT = 8;
    public static final int POS_FIBER = 9;
    public static final int POS_CALS = 10;
    public static final int POS_SATFAT = 11;
    public static final int POS_TOTALFAT = 12;
    public static final int POS_DIETRYFIBER = 13;
    public static final int POS_KILOJOULES = 14;
    public static final int POS_PERSIZE = 15;
    public static final int POS_PORTIONSIZE = 16;
    public static final int POS_FOODWEIGHT = 17;
    public static final int POS_OVERRIDE = 18;
    public static final int POS_NUMITEMS = 19;
    public static final int POS_FILLINGFOOD = 20;
    public static final int POS_SUGAR = 21;

    /**
     * These positions reuse the protein, carbs, fat and fiber columns (6 to 9) for a second
     * meaning, matching the KEY_DBASE_FIXED names below; for example POS_DBASE_FIXED_NUMITEMS 6
     * reads the same value as POS_PROTEIN.
     */
    public static final int POS_DBASE_FIXED_NUMITEMS = 6;
    public static final int POS_DBASE_FIXED_PORTIONSIZE = 7;
    public static final int POS_DBASE_FIXED_FOODWEIGHT = 8;
    public static final int POS_DBASE_FIXED_PORTIONTYPE = 9;

    // Column names
    public static final String KEY_ROWID = "_id";
    public static final String KEY_DATE = "entrydate";
    public static final String KEY_TIMEOFDAY = "timeofday";
    public static final String KEY_TYPEOFPOINTS = "typeofpoints";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_POINTS = "points";
    public static final String KEY_PROTEIN = "protein";
    public static final String KEY_CARBS = "carbs";
    public static final String KEY_FAT = "fat";
    public static final String KEY_FIBER = "fiber";
    public static final String KEY_CALS = "cals";
    public static final String KEY_SATFAT = "satfat";
    public static final String KEY_TOTALFAT = "totalfat";
    public static final String KEY_DIETRYFIBER = "dietryfiber";
    public static final String KEY_KILOJOULES = "kilojoules";
    public static final String KEY_PERSIZE = "persize";
    public static final String KEY_PORTIONSIZE = "portionsize";
    public static final String KEY_FOODWEIGHT = "foodweight";
    public static final String KEY_OVERRIDE = "override";
    public static final String KEY_NUMITEMS = "numitems";
    public static final String KEY_FILLINGFOOD = "fillingfood";
    public static final String KEY_SUGAR = "sugar";
    
    /**
     * Alternate names for existing columns, not new ones; writing KEY_DBASE_FIXED_PORTIONSIZE
     * writes the carbs column.
     */
    public static final String KEY_DBASE_FIXED_PORTIONSIZE = "carbs";
    public static final String KEY_DBASE_FIXED_FOODWEIGHT = "fat";
    public static final String KEY_DBASE_FIXED_NUMITEMS = "protein";
    public static final String KEY_DBASE_FIXED_PORTIONTYPE = "fiber";
    
    private static final String DATABASE_NAME = "pointsdb";
    private static final String DATABASE_TABLE = "points";
    /**
     * Passed to the helper; a stored database with a lower version makes the first
     * getWritableDatabase call run onUpgrade.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Holds the single row fetched by getRow; replaced and closed on each by-id lookup.
     */
    private Cursor mCursor = null;
    /**
     * Holds the rows of the latest day search; the getArray* readers depend on it having been set
     * by a search first.
     */
    private Cursor mSearchCursor = null;
    

    /**
     * Stays null until open() or the first query or insert, each of which fetches a writable
     * handle when this is null or closed.
     */
    private SQLiteDatabase db;
    private DatabaseHelper DBHelper;
    
   

    private final Context context; 
    private final Activity activity;

    // Database creation SQL statement
    private static final String DATABASE_CREATE =
        "create table " + DATABASE_TABLE +
        " ("
        +  KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
        +  KEY_DATE + " date not null,"
        +  KEY_TIMEOFDAY + " real not null,"
        +  KEY_TYPEOFPOINTS + " real not null,"
        +  KEY_DESCRIPTION + " real not null,"
        +  KEY_POINTS + " real not null,"
        +  KEY_PROTEIN + " real,"
        +  KEY_CARBS + " real,"
        +  KEY_FAT + " real,"
        +  KEY_FIBER + " real,"
        +  KEY_CALS + " real,"
        +  KEY_SATFAT + " real,"
        +  KEY_TOTALFAT + " real,"
        +  KEY_DIETRYFIBER + " real,"
        +  KEY_KILOJOULES + " real,"
        +  KEY_PERSIZE + " real,"
        +  KEY_PORTIONSIZE + " real,"
        +  KEY_FOODWEIGHT + " real,"
        +  KEY_OVERRIDE + " int default 0,"
        +  KEY_NUMITEMS + " real default 1,"
        +  KEY_FILLINGFOOD + " int default 0,"
        +  KEY_SUGAR + " real default 0"
        + ");";


    /**
     * Only builds the helper; no database file is opened until open() or a first query or insert.
     */
    public DBase_PointsDiary(Activity atv, Context ctx)
    {
        this.context = ctx;
        this.activity = atv;
        DBHelper = new DatabaseHelper(context);
        db = null;
    }
    
    /**
     * Removes every diary entry by dropping and recreating the table; db must already have been
     * set by open() or an earlier query or insert.
     */
    public void DBase_Drop_DailyDiaryEntrys()
    {
		db.execSQL("DROP TABLE IF EXISTS points");
		db.execSQL(DATABASE_CREATE);
    	
    }


    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            // Name, null cursor factory and version; onCreate or onUpgrade runs on the first
            // getWritableDatabase call, not here.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Runs only when the database file has no tables yet, and creates the full 22-column
            // schema at once.
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Each supported path to version 6 adds just the columns that version lacked, so
            // existing rows survive; for example going from 4 adds only fillingfood and sugar,
            // each row getting the column default.
            if ((oldVersion == 2) && (newVersion == 6)) {  
            	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_OVERRIDE + " int default 0");
            	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_NUMITEMS + " real default 1");
            	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_FILLINGFOOD + " int default 0");
            	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_SUGAR + " real default 0");
            }else if ((oldVersion == 3) && (newVersion == 6)) {  
             	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_NUMITEMS + " real default 1");
             	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_FILLINGFOOD + " int default 0");
             	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_SUGAR + " real default 0");
            }else if ((oldVersion == 4) && (newVersion == 6)) {  
             	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_FILLINGFOOD + " int default 0");
             	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_SUGAR + " real default 0");
            }else if ((oldVersion == 5) && (newVersion == 6)) {  
             	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_SUGAR + " real default 0");
            }else {
                // Any other version pair, such as 1 to 6, ends here and recreates an empty table,
                // so all stored entries are lost.
                db.execSQL("DROP TABLE IF EXISTS "+ DATABASE_TABLE);
                onCreate(db);
            }
        }
    }    

    //---opens the database---
    public DBase_PointsDiary open() throws SQLException 
    {
        // Reuses a live handle and fetches a new one only when none exists yet or the previous one
        // was closed.
        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        else if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }

        // Both cursor references are reset here; cursors held before this call are not closed by
        // it.
        mCursor = null;
        mSearchCursor = null;
        
        
        // Runs on every open and adds whichever of the four later columns is missing, so positions
        // 18 to 21 exist before any query reads them; an added column always goes at the end of
        // the table.
        boolean doesColExist = false;
        doesColExist = existsColumnInTable(db, DATABASE_TABLE, KEY_OVERRIDE);
        if(false == doesColExist)
        {
        	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_OVERRIDE + " int default 0");
        }
        
        doesColExist = false;
        doesColExist = existsColumnInTable(db, DATABASE_TABLE, KEY_NUMITEMS);
        if(false == doesColExist)
        {
        	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_NUMITEMS + " real default 1");
        }
        
        doesColExist = false;
        doesColExist = existsColumnInTable(db, DATABASE_TABLE, KEY_FILLINGFOOD);
        if(false == doesColExist)
        {
        	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_FILLINGFOOD + " int default 0");
        }

        doesColExist = false;
        doesColExist = existsColumnInTable(db, DATABASE_TABLE, KEY_SUGAR);
        if(false == doesColExist)
        {
        	db.execSQL("ALTER TABLE "+ DATABASE_TABLE +" ADD " + KEY_SUGAR + " real default 0");
        }

    	
        return this;
    }

    // Checks whether the given table has the given column
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) 
    {
        // Local cursor that shadows the field of the same name, so closing it leaves the class's
        // own cursors alone.
        Cursor mCursor = null;
        try 
        {
            // Query no rows, only the column layout
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() will return the index of the column in the returned data, 
            // or -1 if the column doesn't exist. If we have the column so it should return
            // another value and the column exists.
            int columnIndex = mCursor.getColumnIndex(columnToCheck);

            if(columnIndex != -1)
            {
            	return true;
            }
    	}
        catch (Exception Exp) 
        {
            // Something went wrong. Missing the database? The table?
            Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
        }     
        finally 
        {
            if (mCursor != null) mCursor.close();
        }    
        return false;
    }
    
    /**
     * Also drops the helper reference, so this object cannot be opened again afterwards; create a
     * new instance instead.
     */
    public void close()
    {
        if (mCursor != null)
        {
            mCursor.close();
            mCursor = null;
        }
        
        if (mSearchCursor != null)
        {
            mSearchCursor.close();
            mSearchCursor = null;
        }

        if (DBHelper != null)
        {
            DBHelper.close();
            DBHelper = null;
        }
    }
    
    /**
     * Closes the same resources as close() but keeps the references.
     */
    public void onDestroy(){
        if (mCursor != null)
        {
            mCursor.close();
        }
        
        if (mSearchCursor != null)
        {
            mSearchCursor.close();
        }

        if (DBHelper != null)
        {
            DBHelper.close();
        }
    }
    
    /**
     * Loads one day's entries into mSearchCursor and returns how many there are, leaving the
     * cursor on the first row when any exist.
     */
    public int searchDatabaseGrabDay(Calendar mCalDate)
    {
        String myQuery = "";
        int numRows = 0;
        String theDate = "";

        if(mSearchCursor != null)
        {
            mSearchCursor.close();
        }

        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }
        
    	// Matching is a plain text comparison with entrydate, so rows are found only if this
    	// string has the same form that Date.toString() produced at insert time (yyyy-mm-dd).
    	theDate = Utils.makeDateString(mCalDate);
    	myQuery = "select * from "+ DATABASE_TABLE +" where " + KEY_DATE + " = '" + theDate + "'";        

        int type = Utils.getValuesTypeForDataBase();
        
        // A values type of 0 selects every row whose typeofpoints is below
        // SMARTCALORIE_VALUES_SELECTED; any other type selects only rows stored with exactly that
        // code.
        if(type == 0)
        {
        	myQuery += " AND typeofpoints < " + Integer.toString(Utils.SMARTCALORIE_VALUES_SELECTED);
        }
        else
        {
        	myQuery += " AND typeofpoints = " + Integer.toString(type);
        }
        


        db.beginTransaction();
        mSearchCursor = db.rawQuery(myQuery, null);
        db.endTransaction();
        
        numRows = 0;
        try
        {
	        if(mSearchCursor != null)
	        {
	    		// getCount runs the query; an exception while reading is reported to the caller as
	    		// 0 rows.
	    		numRows = mSearchCursor.getCount();
	    		if (numRows > 0)
	            { 
	            	mSearchCursor.moveToFirst();
	    
	            }
	        }
        }
        catch(Exception E)
        {
        	numRows = 0;
        }
		return(numRows);        
	}

    /**
     * Same day and type filter as searchDatabaseGrabDay, but rows come back sorted by time of day
     * and read errors are not caught.
     */
    public int searchDatabaseGrabForExport(Calendar mCalDate)
    {
        String myQuery = "";
        int numRows = 0;
        String theDate = "";


        if(mSearchCursor != null)
        {
            mSearchCursor.close();
        }

        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }
        
    	theDate = Utils.makeDateString(mCalDate);
    	myQuery = "select * from "+ DATABASE_TABLE +" where " + KEY_DATE + " = '" + theDate + "'";        

        int type = Utils.getValuesTypeForDataBase();
        
        if(type == 0)
        {
        	myQuery += " AND typeofpoints < " + Integer.toString(Utils.SMARTCALORIE_VALUES_SELECTED);
        }
        else
        {
        	myQuery += " AND typeofpoints = " + Integer.toString(type);
        }
        

        // Ascending order means a row with time of day 1 comes before one with time of day 3 in
        // the exported list.
        myQuery += " order by " + DBase_PointsDiary.KEY_TIMEOFDAY + " asc"; 
       

        db.beginTransaction();

        mSearchCursor = db.rawQuery(myQuery, null);

        db.endTransaction();
        numRows = 0;

        if(mSearchCursor != null)
        {
            mSearchCursor.moveToFirst();
        
        	numRows = mSearchCursor.getCount();
        }
        return(numRows);
        
    }

    //move cursor to specifc row #
    private int getRow(int mRowID)
    {
        String myQuery = "";
        int numRows = 0;

        if (mCursor != null)
        {
           mCursor.close();
        }
        
    	myQuery = "select * from "+ DATABASE_TABLE +" where " + KEY_ROWID + " =" + Integer.toString(mRowID);

        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }
        
        db.beginTransaction();
        mCursor = db.rawQuery(myQuery, null);
        db.endTransaction();

        numRows = 0;
        
        if (mCursor != null)
        {
            // Position the cursor on the first row before reading from it
        	mCursor.moveToFirst();
        	numRows = mCursor.getCount();

        }
       
        return(numRows);
    }

    /**
     * rowID here is a position within the last search's results, not a table _id, and nValue is a
     * column position such as POS_DESCRIPTION; an out-of-range row or column gives an empty
     * string.
     */
    public String getArrayString(int rowID, int nValue)
    {
    	if(rowID < mSearchCursor.getCount())
        {
    		mSearchCursor.moveToPosition(rowID);
            if(nValue < mSearchCursor.getColumnCount())
            {
            	return(mSearchCursor.getString(nValue));
            }
        } 
        return("");
    }

    /**
     * Same lookup as getArrayString but returns the column as a float, or 0.0 when the row or
     * column is out of range.
     */
    public float getArrayFloat(int rowID, int nValue)
    {
    	if(rowID < mSearchCursor.getCount())
        {
    		mSearchCursor.moveToPosition(rowID);
            if(nValue < mSearchCursor.getColumnCount())
            {
            	return(mSearchCursor.getFloat(nValue));
            }
        } 
        return(0.0f);

    }

    /**
     * Integer form of the search-result lookup; out-of-range input gives 0.
     */
    public int getArrayInteger(int rowID, int nValue)
    {
    	if(rowID < mSearchCursor.getCount())
        {
    		mSearchCursor.moveToPosition(rowID);
            if(nValue < mSearchCursor.getColumnCount())
            {
            	return(mSearchCursor.getInt(nValue));
            }
        } 
        return 0;
    }
    
    /**
     * rowID is the table _id here; when no such row exists the literal text "null" is returned
     * rather than a null reference.
     */
    public String getString(int rowID, int nValue)
    {
        String retString = "null";
        
        if (getRow(rowID) > 0)
        {
        	retString = mCursor.getString(nValue);
        }
        mCursor.close();
        
        return retString; 

    }

    /**
     * Returns 9999 when no row has this _id, so callers can tell a missing row from a stored 0
     * only when 9999 cannot be a real value.
     */
    public Integer getInteger(int rowID, int nValue)
    {
        int retInt = 9999;
        if (getRow(rowID) > 0)
        {
        	retInt = mCursor.getInt(nValue);
        }
        mCursor.close();
  
        return retInt; 

    }

    /**
     * Returns 9999.0 when no row has this _id; the cursor is closed in both cases.
     */
    public float getFloat(int rowID, int nValue)
    {
        float retFloat = 9999.0f;
        if(getRow(rowID) > 0)
        {
        	retFloat = mCursor.getFloat(nValue);
        }
        mCursor.close();

        return retFloat; 
    }
    
    /**
     * Deletes by _id, so use the value from POS_ROWID and not the position within a search result.
     */
    public void deleteRow(int rowID)
    {
   	 db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowID, null);
    }

    /**
     * Stores a points-only entry under the manual values type; every nutrient column is 0 and
     * override is 0, while item count and filling flag come from the caller.
     */
    public long insertManualPointsEntry(String mDescription, Date mDate, float mtimeofday, float mNumPoints, float numitems, int filling)
    {
        ContentValues initialValues = new ContentValues();

        long val = -1;
        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }

        // java.sql.Date.toString gives yyyy-mm-dd, the text the day searches compare against.
        initialValues.put(KEY_DATE, mDate.toString());
        initialValues.put(KEY_TIMEOFDAY, mtimeofday);
        initialValues.put(KEY_TYPEOFPOINTS,Utils.MANUAL_VALUES_SELECTED);
        initialValues.put(KEY_DESCRIPTION,mDescription);
        initialValues.put(KEY_POINTS,mNumPoints);
        initialValues.put(KEY_PROTEIN,0);
        initialValues.put(KEY_CARBS,0);
        initialValues.put(KEY_FAT,0);
        initialValues.put(KEY_FIBER,0);
        initialValues.put(KEY_CALS,0);
        initialValues.put(KEY_SATFAT,0);
        initialValues.put(KEY_TOTALFAT,0);
        initialValues.put(KEY_DIETRYFIBER,0);
        initialValues.put(KEY_KILOJOULES,0);
        initialValues.put(KEY_PERSIZE,0);
        initialValues.put(KEY_PORTIONSIZE,0);
        initialValues.put(KEY_FOODWEIGHT,0);
        initialValues.put(KEY_OVERRIDE, 0);
        initialValues.put(KEY_NUMITEMS, numitems);
        initialValues.put(KEY_FILLINGFOOD, filling);
        initialValues.put(KEY_SUGAR,0);
        // SQLiteDatabase.insert returns the new row's _id, or -1 when the insert fails.
        val = db.insert(DATABASE_TABLE, null, initialValues);

        return(val);
    }
    /**
     * Overload that records kilojoules from the caller; calories and the UK and USA fat and fiber
     * columns are set to 0.
     */
    public long insertProPointsEntry(String mDescription, Date mDate, float mtimeofday, float mNumPoints, float mProtein, float mCarbs, float mFat, float mFiber, float mPerSize, float mPortionSize, float mfoodweight, int mOverRide, float numitems, float kiloJoules, int filling)
    {
        ContentValues initialValues = new ContentValues();
        long val = -1;

        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }
        String theDate = mDate.toString();
        initialValues.put(KEY_DATE, theDate);
        initialValues.put(KEY_TIMEOFDAY, mtimeofday);
        initialValues.put(KEY_TYPEOFPOINTS,Utils.PROVALUES_VALUES_SELECTED);
        initialValues.put(KEY_DESCRIPTION,mDescription);
        initialValues.put(KEY_POINTS,mNumPoints);
        initialValues.put(KEY_PROTEIN,mProtein);
        initialValues.put(KEY_CARBS,mCarbs);
        initialValues.put(KEY_FAT,mFat);
        initialValues.put(KEY_FIBER,mFiber);
        initialValues.put(KEY_CALS,0);
        initialValues.put(KEY_SATFAT,0);
        initialValues.put(KEY_TOTALFAT,0);
        initialValues.put(KEY_DIETRYFIBER,0);
        initialValues.put(KEY_KILOJOULES,kiloJoules);
        initialValues.put(KEY_PERSIZE,mPerSize);
        initialValues.put(KEY_PORTIONSIZE,mPortionSize);
        initialValues.put(KEY_FOODWEIGHT,mfoodweight);
        initialValues.put(KEY_OVERRIDE, mOverRide);
        initialValues.put(KEY_NUMITEMS, numitems);
        initialValues.put(KEY_FILLINGFOOD, filling);
        initialValues.put(KEY_SUGAR,0);
        
        val = db.insert(DATABASE_TABLE, null, initialValues);

        return(val);
    }

    /**
     * Overload without a kilojoule argument, so the kilojoule column is filled from the override
     * flag instead.
     */
    public long insertProPointsEntry(String mDescription, Date mDate, float mtimeofday, float mNumPoints, float mProtein, float mCarbs, float mFat, float mFiber, float mPerSize, float mPortionSize, float mfoodweight, int mOverRide, float numitems, int filling)
    {
        ContentValues initialValues = new ContentValues();
        long val = -1;

        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }

        
        initialValues.put(KEY_DATE, mDate.toString());
        initialValues.put(KEY_TIMEOFDAY, mtimeofday);
        initialValues.put(KEY_TYPEOFPOINTS,Utils.PROVALUES_VALUES_SELECTED);
        initialValues.put(KEY_DESCRIPTION,mDescription);
        initialValues.put(KEY_POINTS,mNumPoints);
        initialValues.put(KEY_PROTEIN,mProtein);
        initialValues.put(KEY_CARBS,mCarbs);
        initialValues.put(KEY_FAT,mFat);
        initialValues.put(KEY_FIBER,mFiber);
        initialValues.put(KEY_CALS,0);
        initialValues.put(KEY_SATFAT,0);
        initialValues.put(KEY_TOTALFAT,0);
        initialValues.put(KEY_DIETRYFIBER,0);
        // Fixed-override entries store a marker kilojoule value
        if(mOverRide == Utils.OVERRIDE_FIXED)
        {
        	initialValues.put(KEY_KILOJOULES, 40000);
        }
        else
        {
        	initialValues.put(KEY_KILOJOULES,0);
        }
        initialValues.put(KEY_PERSIZE,mPerSize);
        initialValues.put(KEY_PORTIONSIZE,mPortionSize);
        initialValues.put(KEY_FOODWEIGHT,mfoodweight);
        initialValues.put(KEY_OVERRIDE, mOverRide);
        initialValues.put(KEY_NUMITEMS, numitems);
        initialValues.put(KEY_FILLINGFOOD, filling);
        initialValues.put(KEY_SUGAR,0);
        
        val = db.insert(DATABASE_TABLE, null, initialValues);

        return(val);
    }

    /**
     * UK entries keep calories and saturated fat; the protein, carbs, fat and fiber columns stay 0
     * and override is always 0.
     */
    public long insertUKPointsEntry(String mDescription, Date mDate, float mtimeofday, float mNumPoints, float mCalories, float mSatFat, float mPerSize, float mPortionSize, float mfoodweight, float numitems, int filling)
    {
        ContentValues initialValues = new ContentValues();
        long val = -1;

        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }

        initialValues.put(KEY_DATE, mDate.toString());
        initialValues.put(KEY_TIMEOFDAY, mtimeofday);
        initialValues.put(KEY_TYPEOFPOINTS,Utils.UK_VALUES_SELECTED);
        initialValues.put(KEY_DESCRIPTION,mDescription);
        initialValues.put(KEY_POINTS,mNumPoints);
        initialValues.put(KEY_PROTEIN,0);
        initialValues.put(KEY_CARBS,0);
        initialValues.put(KEY_FAT,0);
        initialValues.put(KEY_FIBER,0);
        initialValues.put(KEY_CALS,mCalories);
        initialValues.put(KEY_SATFAT,mSatFat);
        initialValues.put(KEY_TOTALFAT,0);
        initialValues.put(KEY_DIETRYFIBER,0);
        initialValues.put(KEY_KILOJOULES,0);
        initialValues.put(KEY_PERSIZE,mPerSize);
        initialValues.put(KEY_PORTIONSIZE,mPortionSize);
        initialValues.put(KEY_FOODWEIGHT,mfoodweight);
        initialValues.put(KEY_OVERRIDE, 0);
        initialValues.put(KEY_NUMITEMS, numitems);
        initialValues.put(KEY_FILLINGFOOD, filling);
        initialValues.put(KEY_SUGAR,0);
        
        val = db.insert(DATABASE_TABLE, null, initialValues);

        return(val);
    }

    /**
     * USA entries keep calories, total fat and dietary fiber; all other nutrient columns are 0.
     */
    public long insertUSAPointsEntry(String mDescription, Date mDate, float mtimeofday, float mNumPoints, float mCalories, float mTotalFat, float mDietryFiber, float mPerSize, float mPortionSize, float mfoodweight, float numitems, int filling)
    {
        ContentValues initialValues = new ContentValues();
        long val = -1;

        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }

        initialValues.put(KEY_DATE, mDate.toString());
        initialValues.put(KEY_TIMEOFDAY, mtimeofday);
        initialValues.put(KEY_TYPEOFPOINTS,Utils.USA_VALUES_SELECTED);
        initialValues.put(KEY_DESCRIPTION,mDescription);
        initialValues.put(KEY_POINTS,mNumPoints);
        initialValues.put(KEY_PROTEIN,0);
        initialValues.put(KEY_CARBS,0);
        initialValues.put(KEY_FAT,0);
        initialValues.put(KEY_FIBER,0);
        initialValues.put(KEY_CALS,mCalories);
        initialValues.put(KEY_SATFAT,0);
        initialValues.put(KEY_TOTALFAT,mTotalFat);
        initialValues.put(KEY_DIETRYFIBER,mDietryFiber);
        initialValues.put(KEY_KILOJOULES,0);
        initialValues.put(KEY_PERSIZE,mPerSize);
        initialValues.put(KEY_PORTIONSIZE,mPortionSize);
        initialValues.put(KEY_FOODWEIGHT,mfoodweight);
        initialValues.put(KEY_OVERRIDE, 0);
        initialValues.put(KEY_NUMITEMS, numitems);
        initialValues.put(KEY_FILLINGFOOD, filling);
        initialValues.put(KEY_SUGAR,0);
        
        val = db.insert(DATABASE_TABLE, null, initialValues);

        return(val);
    }

    /**
     * Oz entries keep kilojoules and total fat; the other nutrient columns are 0 and override is
     * 0.
     */
    public long insertOzPointsEntry(String mDescription, Date mDate, float mtimeofday, float mNumPoints, float mKilojoules, float mTotalFat, float mPerSize, float mPortionSize, float mfoodweight, float numitems, int filling)
    {
        ContentValues initialValues = new ContentValues();
        long val = -1;

        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }

        initialValues.put(KEY_DATE, mDate.toString());
        initialValues.put(KEY_TIMEOFDAY, mtimeofday);
        initialValues.put(KEY_TYPEOFPOINTS,Utils.OZ_VALUES_SELECTED);
        initialValues.put(KEY_DESCRIPTION,mDescription);
        initialValues.put(KEY_POINTS,mNumPoints);
        initialValues.put(KEY_PROTEIN,0);
        initialValues.put(KEY_CARBS,0);
        initialValues.put(KEY_FAT,0);
        initialValues.put(KEY_FIBER,0);
        initialValues.put(KEY_CALS,0);
        initialValues.put(KEY_SATFAT,0);
        initialValues.put(KEY_TOTALFAT,mTotalFat);
        initialValues.put(KEY_DIETRYFIBER,0);
        initialValues.put(KEY_KILOJOULES,mKilojoules);
        initialValues.put(KEY_PERSIZE,mPerSize);
        initialValues.put(KEY_PORTIONSIZE,mPortionSize);
        initialValues.put(KEY_FOODWEIGHT,mfoodweight);
        initialValues.put(KEY_OVERRIDE, 0);
        initialValues.put(KEY_NUMITEMS, numitems);
        initialValues.put(KEY_FILLINGFOOD, filling);
        initialValues.put(KEY_SUGAR,0);
        
        val = db.insert(DATABASE_TABLE, null, initialValues);

        return(val);
    }
    
    /**
     * Unlike the other inserts, the values type is read from the current Utils setting, so a row
     * written here is found by a day search made under that same setting; the filling flag is
     * always 0 and sugar is the only insert path that stores a non-zero sugar value.
     */
    public long insertSmartPointsEntry(String mDescription, 
    		Date mDate,
    		int mTimeOfDay,
    		double mNumPoints,
    		double mCalories,
    		double mKilojoules,
    		double mSatFat,
    		double mSugar,
    		double mProtein,
    		double mPerSize,
    		double mPortionSize,
    		int mFoodWeight,
    		int mOverRide,
    		double numItems)
    {
        ContentValues initialValues = new ContentValues();
        long val = -1;
        if(db == null)
        {
            db = DBHelper.getWritableDatabase();
        }
        if (db.isOpen() == false)
        {
        	db = DBHelper.getWritableDatabase(); 
        }

        
        initialValues.put(KEY_DATE, mDate.toString());
        // The int time of day goes into the same real column the float versions write.
        initialValues.put(KEY_TIMEOFDAY, mTimeOfDay);
        initialValues.put(KEY_TYPEOFPOINTS,Utils.getValuesTypeForDataBase());
        initialValues.put(KEY_DESCRIPTION,mDescription);
        initialValues.put(KEY_POINTS,mNumPoints);
        initialValues.put(KEY_PROTEIN,mProtein);
        initialValues.put(KEY_CARBS,0);
        initialValues.put(KEY_FAT,0);
        initialValues.put(KEY_FIBER,0);
        initialValues.put(KEY_CALS,mCalories);
        initialValues.put(KEY_SATFAT,mSatFat);
        initialValues.put(KEY_TOTALFAT,0);
        initialValues.put(KEY_DIETRYFIBER,0);
        initialValues.put(KEY_KILOJOULES,mKilojoules);
        initialValues.put(KEY_PERSIZE,mPerSize);
        initialValues.put(KEY_PORTIONSIZE,mPortionSize);
        initialValues.put(KEY_FOODWEIGHT,mFoodWeight);
        initialValues.put(KEY_OVERRIDE, mOverRide);
        initialValues.put(KEY_NUMITEMS, numItems);
        initialValues.put(KEY_FILLINGFOOD, 0);
        initialValues.put(KEY_SUGAR,mSugar);
        
        val = db.insert(DATABASE_TABLE, null, initialValues);

        return(val);
    }
    
}
