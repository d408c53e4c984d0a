/*
 * Stores and reads a user's favourite foods, activities and meals in one SQLite database with
 * three tables: favourites, actfavs and mealsfavs. DatabaseHelper creates the schema and moves
 * older stored versions to version 9. Each table has insert and delete methods. Reads go through a
 * counting method that runs a sorted query and keeps its cursor in a field. The get methods then
 * read cells from that cached cursor by row index and column position, building it first if it is
 * still null. Because the cursor is cached, call the counting method again after inserts or
 * deletes before reading.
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

import java.util.ArrayList;

public class DBase_Favourites {

	/**
	 * These names are used both as ContentValues keys and inside SQL strings, so each must match a
	 * column name in DATABASE_CREATE exactly.
	 */
	public static final String KEY_ROWID 				= "_id";
	public static final String KEY_TYPEOFPOINTS 		= "typeofpoints";
	public static final String KEY_DESCRIPTION			= "description";
	public static final String KEY_POINTS				= "points";
	public static final String KEY_PROTEIN				= "protein";
	public static final String KEY_CARBS				= "carbs";
	public static final String KEY_FAT					= "fat";
	public static final String KEY_FIBER				= "fiber";
	public static final String KEY_CALS					= "cals";
	public static final String KEY_SATFAT				= "satfat";
	public static final String KEY_TOTALFAT				= "totalfat";
	public static final String KEY_DIETRYFIBER			= "dietryfiber";
	public static final String KEY_KILOJOULES			= "kilojoules";
	public static final String KEY_PERSIZE				= "persize";
	public static final String KEY_PORTIONSIZE			= "portionsize";
	public static final String KEY_FOODWEGIHT			= "foodweight";
	public static final String KEY_OVERRIDE				= "override";
	public static final String KEY_FILLINGFOOD			= "fillingfood";
	public static final String KEY_SUGAR				= "sugar";
	
	private static final String DATABASE_NAME 			= "favouritesdb";
	private static final String DATABASE_TABLE 			= "favourites";
	private static final String DATABASE_TABLE_II		= "actfavs";
	private static final String DATABASE_TABLE_III		= "mealsfavs";
	
	//POSITIONS IN Cursor
	public static final int POS_ROWID					= 0;
	/**
	 * Every read uses "select *", so these indexes follow the column order of the create
	 * statement: _id 0, typeofpoints 1, description 2, up to sugar 18. Reordering the create
	 * statement shifts every index.
	 */
	public static final int POS_DESCRIPTION				= 2;
	public static final int POS_TYPEOFPOINTS			= 1;
	public static final int POS_POINTS					= 3;
	public static final int POS_PROTEIN					= 4;
	public static final int POS_CARBS					= 5;
	public static final int POS_FAT						= 6;
	public static final int POS_FIBER					= 7;
	public static final int POS_CALS					= 8;
	public static final int POS_SATFAT					= 9;
	public static final int POS_TOTALFAT				= 10;
	public static final int POS_DIETRYFIBER				= 11;
	public static final int POS_KILOJOULES				= 12;
	public static final int POS_PERSIZE					= 13;
	public static final int POS_PORTIONSIZE				= 14;
	public static final int POS_FOODWEIGHT				= 15;
	public static final int POS_OVERRIDE				= 16;
	public static final int POS_FILLINGFOOD				= 17;
	public static final int POS_SUGAR					= 18;
	

	/**
	 * SQLiteOpenHelper compares this with the version stored on the device. Every incremental
	 * branch in onUpgrade tests for newVersion == 9, so raising this value sends all existing
	 * databases to the drop-and-recreate branch.
	 */
	private static final int DATABASE_VERSION 			= 9;

	/**
	 * The defaults on override, fillingfood and sugar mean that rows from before those columns
	 * existed read back as 0.
	 */
	private static final String DATABASE_CREATE =
		"create table favourites (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		"typeofpoints real not null," +
		"description text not null," +
		"points real not null," +
		"protein real," +
		"carbs real," +
		"fat real," +
		"fiber real," +
		"cals real," +
		"satfat real," +
		"totalfat real," +
		"dietryfiber real," +
		"kilojoules real," +
		"persize real," +
		"portionsize real," +
		"foodweight real," +
		"override int default 0," +
		"fillingfood int default 0," +
		"sugar real default 0" +
		");";

// TYPE II DB INFO
	public static final String KEY_ACT_ROWID			= "_id";
	/**
	 * Activity favourites share the _id and description column names with the food table, but
	 * their positions differ, so use the POS_ACT_ constants with this table.
	 */
	public static final String KEY_ACT_DESC				= "description";
	public static final String KEY_ACT_DURATION			= "duration";
	public static final String KEY_ACT_INTENSITY		= "intensity";
	public static final String KEY_ACT_OVERRIDE			= "override";
	public static final String KEY_ACT_POINTS			= "points";
	
	//POSITIONS IN Cursor
	public static final int POS_ACT_ROWID				= 0;
	/**
	 * These follow the DATABASE_CREATE_II order: _id, description, duration, intensity, override,
	 * points.
	 */
	public static final int POS_ACT_DESC				= 1;
	public static final int POS_ACT_DURATION			= 2;
	public static final int POS_ACT_INTENSITY			= 3;
	public static final int POS_ACT_OVERRIDE			= 4;
	public static final int POS_ACT_POINTS				= 5;
	
	/**
	 * All five data columns are not null, so an insert that leaves any of them out fails.
	 * insertActItem and insertActItemManual both supply all five.
	 */
	private static final String DATABASE_CREATE_II =
		"create table actfavs (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		"description text not null," +
		"duration real not null," +
		"intensity int not null," +
		"override int not null," +
		"points real not null" +
		");";

// TYPE III DB INFO
	public static final String KEY_MEAL_ROWID			= "_id";
	/**
	 * A meal row holds up to 30 pairs. Each refN is an int and its matching numN is a real.
	 * insertMeal fills pairs from 1 upward, and unused pairs stay null.
	 */
	public static final String KEY_MEAL_DESC			= "description";
	public static final String KEY_MEAL_REFID1			= "ref1";
	public static final String KEY_MEAL_NUMID1			= "num1";
	public static final String KEY_MEAL_REFID2			= "ref2";
	public static final String KEY_MEAL_NUMID2			= "num2";
	public static final String KEY_MEAL_REFID3			= "ref3";
	public static final String KEY_MEAL_NUMID3			= "num3";
	public static final String KEY_MEAL_REFID4			= "ref4";
	public static final String KEY_MEAL_NUMID4			= "num4";
	public static final String KEY_MEAL_REFID5			= "ref5";
	public static final String KEY_MEAL_NUMID5			= "num5";
	public static final String KEY_MEAL_REFID6			= "ref6";
	public static final String KEY_MEAL_NUMID6			= "num6";
	public static final String KEY_MEAL_REFID7			= "ref7";
	public static final String KEY_MEAL_NUMID7			= "num7";
	public static final String KEY_MEAL_REFID8			= "ref8";
	public static final String KEY_MEAL_NUMID8			= "num8";
	public static final String KEY_MEAL_REFID9			= "ref9";
	public static final String KEY_MEAL_NUMID9			= "num9";
	public static final String KEY_MEAL_REFID10			= "ref10";
	public static final String KEY_MEAL_NUMID10			= "num10";
	public static final String KEY_MEAL_REFID11			= "ref11";
	public static final String KEY_MEAL_NUMID11			= "num11";
	public static final String KEY_MEAL_REFID12			= "ref12";
	public static final String KEY_MEAL_NUMID12			= "num12";
	public static final String KEY_MEAL_REFID13			= "ref13";
	public static final String KEY_MEAL_NUMID13			= "num13";
	public static final String KEY_MEAL_REFID14			= "ref14";
	public static final String KEY_MEAL_NUMID14			= "num14";
	public static final String KEY_MEAL_REFID15			= "ref15";
	public static final String KEY_MEAL_NUMID15			= "num15";
	public static final String KEY_MEAL_REFID16			= "ref16";
	public static final String KEY_MEAL_NUMID16			= "num16";
	public static final String KEY_MEAL_REFID17			= "ref17";
	public static final String KEY_MEAL_NUMID17			= "num17";
	public static final String KEY_MEAL_REFID18			= "ref18";
	public static final String KEY_MEAL_NUMID18			= "num18";
	public static final String KEY_MEAL_REFID19			= "ref19";
	public static final String KEY_MEAL_NUMID19			= "num19";
	public static final String KEY_MEAL_REFID20			= "ref20";
	public static final String KEY_MEAL_NUMID20			= "num20";
	public static final String KEY_MEAL_REFID21			= "ref21";
	public static final String KEY_MEAL_NUMID21			= "num21";
	public static final String KEY_MEAL_REFID22			= "ref22";
	public static final String KEY_MEAL_NUMID22			= "num22";
	public static final String KEY_MEAL_REFID23			= "ref23";
	public static final String KEY_MEAL_NUMID23			= "num23";
	public static final String KEY_MEAL_REFID24			= "ref24";
	public static final String KEY_MEAL_NUMID24			= "num24";
	public static final String KEY_MEAL_REFID25			= "ref25";
	public static final String KEY_MEAL_NUMID25			= "num25";
	public static final String KEY_MEAL_REFID26			= "ref26";
	public static final String KEY_MEAL_NUMID26			= "num26";
	public static final String KEY_MEAL_REFID27			= "ref27";
	public static final String KEY_MEAL_NUMID27			= "num27";
	public static final String KEY_MEAL_REFID28			= "ref28";
	public static final String KEY_MEAL_NUMID28			= "num28";
	public static final String KEY_MEAL_REFID29			= "ref29";
	public static final String KEY_MEAL_NUMID29			= "num29";
	public static final String KEY_MEAL_REFID30			= "ref30";
	public static final String KEY_MEAL_NUMID30			= "num30";
	public static final String KEY_MEAL_NUMPORTIONS		= "numportions";
	/**
	 * This column tags each meal with the value type returned by Utils.getValuesTypeForDataBase()
	 * when the meal was saved. numberOfMealItemsSorted filters on it, and checkAndFixMealColumn
	 * searches for it by this exact name.
	 */
	public static final String KEY_GENERIC_TYPEPOINTS	= "typepoints";
	

	//POSITIONS IN Cursor
	public static final int POS_MEAL_ROWID				= 0;
	/**
	 * Pair N lies at index 2N for refN and 2N+1 for numN. For example, ref7 is at 14 and num7 at
	 * 15. numportions follows at 62, and typepoints sits at 63 with no POS_ constant.
	 */
	public static final int POS_MEAL_DESC				= 1;
	public static final int POS_MEAL_REFID1				= 2;
	public static final int POS_MEAL_NUMID1				= 3;
	public static final int POS_MEAL_REFID2				= 4;
	public static final int POS_MEAL_NUMID2				= 5;
	public static final int POS_MEAL_REFID3				= 6;
	public static final int POS_MEAL_NUMID3				= 7;
	public static final int POS_MEAL_REFID4				= 8;
	public static final int POS_MEAL_NUMID4				= 9;
	public static final int POS_MEAL_REFID5				= 10;
	public static final int POS_MEAL_NUMID5				= 11;
	public static final int POS_MEAL_REFID6				= 12;
	public static final int POS_MEAL_NUMID6				= 13;
	public static final int POS_MEAL_REFID7				= 14;
	public static final int POS_MEAL_NUMID7				= 15;
	public static final int POS_MEAL_REFID8				= 16;
	public static final int POS_MEAL_NUMID8				= 17;
	public static final int POS_MEAL_REFID9				= 18;
	public static final int POS_MEAL_NUMID9				= 19;
	public static final int POS_MEAL_REFID10			= 20;
	public static final int POS_MEAL_NUMID10			= 21;
	public static final int POS_MEAL_REFID11			= 22;
	public static final int POS_MEAL_NUMID11			= 23;
	public static final int POS_MEAL_REFID12			= 24;
	public static final int POS_MEAL_NUMID12			= 25;
	public static final int POS_MEAL_REFID13			= 26;
	public static final int POS_MEAL_NUMID13			= 27;
	public static final int POS_MEAL_REFID14			= 28;
	public static final int POS_MEAL_NUMID14			= 29;
	public static final int POS_MEAL_REFID15			= 30;
	public static final int POS_MEAL_NUMID15			= 31;
	public static final int POS_MEAL_REFID16			= 32;
	public static final int POS_MEAL_NUMID16			= 33;
	public static final int POS_MEAL_REFID17			= 34;
	public static final int POS_MEAL_NUMID17			= 35;
	public static final int POS_MEAL_REFID18			= 36;
	public static final int POS_MEAL_NUMID18			= 37;
	public static final int POS_MEAL_REFID19			= 38;
	public static final int POS_MEAL_NUMID19			= 39;
	public static final int POS_MEAL_REFID20			= 40;
	public static final int POS_MEAL_NUMID20			= 41;
	public static final int POS_MEAL_REFID21			= 42;
	public static final int POS_MEAL_NUMID21			= 43;
	public static final int POS_MEAL_REFID22			= 44;
	public static final int POS_MEAL_NUMID22			= 45;
	public static final int POS_MEAL_REFID23			= 46;
	public static final int POS_MEAL_NUMID23			= 47;
	public static final int POS_MEAL_REFID24			= 48;
	public static final int POS_MEAL_NUMID24			= 49;
	public static final int POS_MEAL_REFID25			= 50;
	public static final int POS_MEAL_NUMID25			= 51;
	public static final int POS_MEAL_REFID26			= 52;
	public static final int POS_MEAL_NUMID26			= 53;
	public static final int POS_MEAL_REFID27			= 54;
	public static final int POS_MEAL_NUMID27			= 55;
	public static final int POS_MEAL_REFID28			= 56;
	public static final int POS_MEAL_NUMID28			= 57;
	public static final int POS_MEAL_REFID29			= 58;
	public static final int POS_MEAL_NUMID29			= 59;
	public static final int POS_MEAL_REFID30			= 60;
	public static final int POS_MEAL_NUMID30			= 61;
	public static final int POS_MEAL_NUMPORTIONS		= 62;
	
	/**
	 * mealsfavs has 64 columns: _id, description, 30 ref/num pairs, numportions and typepoints.
	 * Only description is required.
	 */
	private static final String DATABASE_CREATE_III =
		"create table mealsfavs (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		"description text not null," +
		"ref1 int," +
		"num1 real," +
		"ref2 int," +
		"num2 real," +
		"ref3 int," +
		"num3 real," +
		"ref4 int," +
		"num4 real," +
		"ref5 int," +
		"num5 real," +
		"ref6 int," +
		"num6 real," +
		"ref7 int," +
		"num7 real," +
		"ref8 int," +
		"num8 real," +
		"ref9 int," +
		"num9 real," +
		"ref10 int," +
		"num10 real," +
		"ref11 int," +
		"num11 real," +
		"ref12 int," +
		"num12 real," +
		"ref13 int," +
		"num13 real," +
		"ref14 int," +
		"num14 real," +
		"ref15 int," +
		"num15 real," +
		"ref16 int," +
		"num16 real," +
		"ref17 int," +
		"num17 real," +
		"ref18 int," +
		"num18 real," +
		"ref19 int," +
		"num19 real," +
		"ref20 int," +
		"num20 real," +
		"ref21 int," +
		"num21 real," +
		"ref22 int," +
		"num22 real," +
		"ref23 int," +
		"num23 real," +
		"ref24 int," +
		"num24 real," +
		"ref25 int," +
		"num25 real," +
		"ref26 int," +
		"num26 real," +
		"ref27 int," +
		"num27 real," +
		"ref28 int," +
		"num28 real," +
		"ref29 int," +
		"num29 real," +
		"ref30 int," +
		"num30 real," +
		"numportions real," +
		"typepoints int default 0" +
		");";
	

// fixed-points entries reuse these columns of the favourites table
	public static final String KEY_DBASE_FIXED_NUMITEMS		= "protein";
	public static final String KEY_DBASE_FIXED_PORTIONSIZE	= "carbs";
	public static final String KEY_DBASE_FIXED_FOODWEIGHT	= "fat";
	public static final String KEY_DBASE_FIXED_PORTIONTYPE	= "fiber";
	
	/**
	 * These match POS_PROTEIN through POS_FIBER because they name the same four columns.
	 */
	public static final int POS_DBASE_FIXED_NUMITEMS		= 4;
	public static final int POS_DBASE_FIXED_PORTIONSIZE		= 5;
	public static final int POS_DBASE_FIXED_FOODWEIGHT		= 6;
	public static final int POS_DBASE_FIXED_PORTIONTYPE		= 7;


	private static final String TAG = "DBase_Favourites";

	/**
	 * Database helper class
	 *
	 */
	
	
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context)
		{
			// The first getWritableDatabase call compares DATABASE_VERSION with the stored
			// version. It then runs onCreate for a new file or onUpgrade for an older one before
			// returning the database.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{	
			db.execSQL(DATABASE_CREATE);
			// In a brand-new database actfavs cannot exist yet, so this drop does nothing.
			// onUpgrade's fallback branch calls onCreate after dropping all three tables itself.
			db.execSQL("DROP TABLE IF EXISTS actfavs");
			db.execSQL(DATABASE_CREATE_II);
			db.execSQL(DATABASE_CREATE_III);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{		
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Each branch takes one known older schema straight to version 9 and adds only what
			// that version lacks. For example, from 7 it adds only mealsfavs.typepoints and
			// favourites.sugar, and from 8 only typepoints. The statements run in the order shown,
			// so added favourites columns land after the existing ones, matching POS_OVERRIDE,
			// POS_FILLINGFOOD and POS_SUGAR.
			if(oldVersion == 2 && newVersion == 9)
			{
				//add the column override to the DATABASE_TABLE
				db.execSQL("ALTER TABLE favourites ADD override int default 0");
				//drop and re-create DATABASE_TABLE_II, create DATABASE_TABLE_III
				db.execSQL("DROP TABLE IF EXISTS actfavs");
				// Coming from version 2 or 3, actfavs is rebuilt rather than altered, so any
				// activity favourites saved before are discarded. mealsfavs is created new.
				db.execSQL(DATABASE_CREATE_II);
				db.execSQL(DATABASE_CREATE_III);
				db.execSQL("ALTER table favourites ADD fillingfood int default 0");
				db.execSQL("ALTER table favourites ADD sugar real default 0");
				
			}
			else if(oldVersion == 3 && newVersion == 9) {
				db.execSQL("DROP TABLE IF EXISTS actfavs");
				db.execSQL(DATABASE_CREATE_II);
				db.execSQL(DATABASE_CREATE_III);
				db.execSQL("ALTER table favourites ADD fillingfood int default 0");
				db.execSQL("ALTER table favourites ADD sugar real default 0");
				
			}
			else if(oldVersion == 4 && newVersion == 9) {
				// From version 4, actfavs already has the current layout and is kept, while
				// mealsfavs did not exist yet.
				db.execSQL(DATABASE_CREATE_III);
				db.execSQL("ALTER table favourites ADD fillingfood int default 0");
				db.execSQL("ALTER table favourites ADD sugar real default 0");

			} else if(oldVersion == 5 && newVersion == 9) {
				// Existing meals from version 5 read back numportions 1 and typepoints 0 through
				// the column defaults.
				db.execSQL("ALTER TABLE mealsfavs ADD numportions real default 1");
				db.execSQL("ALTER TABLE mealsfavs ADD typepoints int default 0");
				db.execSQL("ALTER table favourites ADD fillingfood int default 0");
				db.execSQL("ALTER table favourites ADD sugar real default 0");
				
			} else if(oldVersion == 6 && newVersion == 9) {
				db.execSQL("ALTER TABLE mealsfavs ADD typepoints int default 0");
				db.execSQL("ALTER table favourites ADD fillingfood int default 0");
				db.execSQL("ALTER table favourites ADD sugar real default 0");
				
			} else if(oldVersion == 7 && newVersion == 9) {
				db.execSQL("ALTER TABLE mealsfavs ADD typepoints int default 0");
				db.execSQL("ALTER table favourites ADD sugar real default 0");
				
			} else if(oldVersion == 8 && newVersion == 9) {
				db.execSQL("ALTER TABLE mealsfavs ADD typepoints int default 0");
				
			} else {
				// Any other version pair, such as version 1, loses all favourites, activities and
				// meals before the empty tables are recreated.
				db.execSQL("DROP TABLE IF EXISTS favourites");
				db.execSQL("DROP TABLE IF EXISTS actfavs");
				db.execSQL("DROP TABLE IF EXISTS mealsfavs");
				onCreate(db);
			}
		}
	}            
	
	/**
	 * Passed to DatabaseHelper, which uses it to locate and open the database file.
	 */
	private final Context context; 
	private final Activity activity;
	/**
	 * db is null until first opened. After close() it still refers to a closed database, which is
	 * why every opener also checks isOpen().
	 */
	private DatabaseHelper DBHelper = null;
	private SQLiteDatabase db = null;
	/**
	 * Holds the result of numberOfItemsSorted and is read by getString, getInteger, getFloat and
	 * getDouble.
	 */
	private Cursor mCursor = null;
	/**
	 * Holds the result of numberOfActItemsSorted and is read by getActString, getActInteger and
	 * getActFloat.
	 */
	private Cursor mFavCursor = null;
	/**
	 * Holds the result of numberOfMealItemsSorted and is read by getMealString, getMealInteger and
	 * getMealFloat.
	 */
	private Cursor mMealsCursor = null;

	/**
	 * The database is not opened here. It opens on open() or on the first insert or counting call.
	 */
	public DBase_Favourites(Activity atv, Context ctx) 
	{
		this.context = ctx;
		this.activity = atv;
		DBHelper = new DatabaseHelper(context);
		db = null;
	}
	
	/**
	 * Opens the database if it is null or closed and returns this, so calls can be chained.
	 * Calling it while the database is already open changes nothing.
	 */
	public DBase_Favourites open() throws SQLException 
	{
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
	    return this;
	}

	/**
	 * Closes the three cached cursors and then the helper, which closes db. The fields keep their
	 * references, so a later open() finds db closed and fetches a new one.
	 */
	public void close() 
	{
		if(mCursor != null)
		{
			mCursor.close();
		}
		if(mFavCursor != null)
		{
			mFavCursor.close();
		}
		if(mMealsCursor != null)
		{
			mMealsCursor.close();
		}
	    if(DBHelper != null)
	    {
	    	DBHelper.close();
	    }
	    
	}
	
	/**
	 * Does the same as close(), so either one can be called from a screen's teardown.
	 */
	public void onDestroy()
	{
		if(mCursor != null)
		{
			mCursor.close();
		}
		if(mFavCursor != null)
		{
			mFavCursor.close();
		}
		if(mMealsCursor != null)
		{
			mMealsCursor.close();
		}
	    if(DBHelper != null)
	    {
	    	DBHelper.close();
	    }
	}

public void DBase_Drop_Food_Favs()
{
	// Erases every food favourite of every points type and leaves an empty table. db is used
	// without the open check here, so open() must have run first. mCursor still holds old results
	// until numberOfItemsSorted runs again.
	db.execSQL("DROP TABLE IF EXISTS favourites");
	db.execSQL(DATABASE_CREATE);
}

public void DBase_Drop_Act_Favs()
{
	// Erases all activity favourites and recreates the empty table. It needs db already open, as
	// with the food version.
	db.execSQL("DROP TABLE IF EXISTS actfavs");
	db.execSQL(DATABASE_CREATE_II);
}

/////////////////////////Meals FAVS functions///////////////////////////

public void DBase_Drop_Meal_Favs()
{
	// Erases all saved meals of every points type and recreates mealsfavs with the typepoints
	// column.
	db.execSQL("DROP TABLE IF EXISTS mealsfavs");
	db.execSQL(DATABASE_CREATE_III);
}

////////////////////////////Activities FAVS functions//////////////////////////

    /**
	 * A count of the lines currently in the database
	 * also sorts in alphabetical order
	 * @return
	 */
	public int numberOfActItemsSorted()
	{
		//close previous cursor
		int num = 0;
		
		// Only one activity cursor is kept, so the previous one is closed before it is replaced.
		if(mFavCursor != null)
		{
			mFavCursor.close();
		}
			
		String sqlQuery = "select * from " + DATABASE_TABLE_II;
		// lower() makes the order ignore case, so "apple" sorts before "Banana", whereas a plain
		// sort would put all capitals first.
		sqlQuery += " ORDER BY lower(`description`) ASC";
		
		// rawQuery below needs an open database, so db is reopened if the instance was never
		// opened or was closed.
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		db.beginTransaction()	;
		
		mFavCursor = db.rawQuery(sqlQuery, null);
		
		db.endTransaction();

		if (mFavCursor != null)
		{
			// The count is the number of activity favourites, or 0 for an empty table.
			// getActString and the other act getters then index rows 0 to count-1 of this same
			// cursor.
			mFavCursor.moveToFirst();
			num = mFavCursor.getCount();
		}
		
	return num;
		
	}

	/**
	 * Builds the cursor first if it is missing. position is a row index in the sorted list and
	 * nValue is a POS_ACT_ constant.
	 */
	public String getActString(int position, int nValue)
	{
		if(mFavCursor == null)
		{ 
			numberOfActItemsSorted();
		}
		
		// moveToPosition returns false when position is outside 0 to count-1. Its result is not
		// checked, so callers must stay within the count that numberOfActItemsSorted returned.
		mFavCursor.moveToPosition(position);
		
		return mFavCursor.getString(nValue);
		
	}
	
	/**
	 * Same lookup as getActString, but the cell is read as an int, for example intensity or
	 * override.
	 */
	public Integer getActInteger(int position, int nValue)
	{
		if(mFavCursor == null)
		{ 
			numberOfActItemsSorted();
		}
		
		mFavCursor.moveToPosition(position);
		
		return mFavCursor.getInt(nValue);
		
	}
	
	/**
	 * Same lookup, but the cell is read as a float, for example duration or points.
	 */
	public float getActFloat(int position, int nValue)
	{
		if(mFavCursor == null)
		{ 
			numberOfActItemsSorted();
		}
		
		mFavCursor.moveToPosition(position);
		
		return mFavCursor.getFloat(nValue);
		
	}

	public void deleteActRow(int position) 
	{
		// The argument is compared with _id, not with a list index. Pass a row id, for example
		// getActInteger(i, POS_ACT_ROWID). db must already be open.
		db.delete(DATABASE_TABLE_II, KEY_ACT_ROWID + "=" + position, null);
	}
	
	/**
	 * Stores a favourite with override 0 and points 0, so only description, duration and intensity
	 * carry data.
	 */
	public void insertActItem(String description, float duration, int intensity)
	{
			ContentValues initialValues = new ContentValues();
			
			if(db == null)
			{ db = DBHelper.getWritableDatabase(); }
			else
			{
				if(db.isOpen() != true)
				{ db = DBHelper.getWritableDatabase(); }
			}
			
			initialValues.put(KEY_ACT_DESC, description);
			initialValues.put(KEY_ACT_DURATION, duration);
			initialValues.put(KEY_ACT_INTENSITY, intensity);
			initialValues.put(KEY_ACT_OVERRIDE, 0);
			initialValues.put(KEY_ACT_POINTS, 0);
		
			db.insert(DATABASE_TABLE_II, null, initialValues);
	}
	
	/**
	 * Unlike insertActItem, this stores override 1 together with the given points value.
	 */
	public void insertActItemManual(String description, float duration, int intensity, float points)
	{
		ContentValues initialValues = new ContentValues();
		
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		initialValues.put(KEY_ACT_DESC, description);
		initialValues.put(KEY_ACT_DURATION, duration);
		initialValues.put(KEY_ACT_INTENSITY, intensity);
		initialValues.put(KEY_ACT_OVERRIDE, 1);
		initialValues.put(KEY_ACT_POINTS, points);
	
		db.insert(DATABASE_TABLE_II, null, initialValues);
	}
	
	
	////////////////////////////Meals FAVS functions//////////////////////////
	
	/**
	 * Checks whether the cursor's column exists and holds a non-null value of a known type.
	 * @param c the cursor
	 * @param columnName the string name of the column
	 * @return true for integer, float, string or blob values, false otherwise
	 */
	private boolean checkForColumnFailure(Cursor c, String columnName)
	{
		//returns -1 if the column is not found
		boolean result = false;
		
		// getColumnIndex is looked up by name, so this check works whatever position the column
		// has in the cursor.
		int index = c.getColumnIndex(columnName);
		if(index == -1)
		{
			//return false if column doesn't exist
			return false;
		}
		else
		{
			//a null value also returns false
			if(c.isNull(index))
				return false;
			else
			{
				int type = c.getType(index);
				switch(type)
				{
					//for 1 -> Cursor.FIELD_TYPE_INTEGER
					//for 2 -> Cursor.FIELD_TYPE_FLOAT
					//for 3 -> Cursor.FIELD_TYPE_STRING
					//for 4 -> Cursor.FIELD_TYPE_BLOB
					//for 0 -> Cursor.FIELD_TYPE_NULL
					case 1: result = true;
						break;
					case 2: result = true;
						break;
					case 3: result = true;
						break;
					case 4: result = true;
						break;
					case 0: result = false;
						break;
					default: result = false;
						break;
				}
				
			}
		}
		return result;
	}
	
	private void checkAndFixMealColumn()
	{
		open();
		Cursor c = db.rawQuery("PRAGMA table_info(" + DATABASE_TABLE_III + ")", null);
		boolean bFound = false;
		try
		{
			// The do-while reads the first row before testing, which relies on mealsfavs existing.
			// onCreate and every upgrade branch that reaches version 9 create it.
			c.moveToFirst();
			//Columns of the table are read from the returned cursor, the second one is the name of the column
			do
			{
				System.out.println("name: " + c.getString(1) + " type: " + c.getString(2));
				if(c.getString(1).equals(KEY_GENERIC_TYPEPOINTS))
				{
					bFound = true;
				}
			}while(c.moveToNext());
			
			//if column name not found, drops and re-creates the table
			if(bFound != true)
			{
				// Dropping here loses every saved meal of every points type. This runs only when
				// typepoints is missing, and afterwards the table has the full current layout.
				db.execSQL("DROP TABLE IF EXISTS mealsfavs");
				db.execSQL(DATABASE_CREATE_III);
				return;
			}
			c.close();
		}
		finally
		{
			c.close();
		}
	}
	
	/**
	 * Counts the saved meals for the current value type and sorts them by description without
	 * regard to case. It replaces mMealsCursor, which the getMeal methods read.
	 */
	public int numberOfMealItemsSorted()
	{
		//close previous cursor
		int num = 0;
		
		if(mMealsCursor != null)
		{
			mMealsCursor.close();
		}
		
		//makes sure the typepoints column is present, otherwise drops the table and creates a new one
		checkAndFixMealColumn();
			
		String sqlQuery = "select * from " + DATABASE_TABLE_III;
		// Only meals whose typepoints equals Utils.getValuesTypeForDataBase() are listed. Meals
		// saved under another type stay in the table but are hidden.
		sqlQuery += " where " + KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase());
		sqlQuery += " ORDER BY lower(`description`) ASC";
		
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		db.beginTransaction()	;
		
		mMealsCursor = db.rawQuery(sqlQuery, null);
		
		db.endTransaction();

		if (mMealsCursor != null)
		{
			mMealsCursor.moveToFirst();
			num = mMealsCursor.getCount();
		}
		
	return num;
		
	}
	//////////////END OF MEAL FAV FUNCTIONS/////////////////////////////////
	
	/**
	 * A count of the lines currently in the database
	 * also sorts in alphabetical order
	 * @return
	 */
	public int numberOfItemsSorted()
	{
		//close previous cursor
		int num = 0;
		
		if( mCursor != null )
		{
			mCursor.close();
		}

		// A pointsType of 0 lists every row whose typeofpoints is below
		// Utils.SMARTCALORIE_VALUES_SELECTED, so several stored types share one list. Any other
		// value, for example 3, lists only rows whose typeofpoints is exactly 3.
		int pointsType = Utils.getValuesTypeForDataBase();
		String sqlQuery = "";
		if( pointsType == 0 )
		{
			sqlQuery = "select * from " + DATABASE_TABLE
			+ " where " + KEY_TYPEOFPOINTS + " < "
			+ Integer.toString(Utils.SMARTCALORIE_VALUES_SELECTED);
			sqlQuery += " ORDER BY lower(`description`) ASC";
		}
		else
		{
			sqlQuery = "select * from " + DATABASE_TABLE
				+ " where " + KEY_TYPEOFPOINTS + " = "
				+ Integer.toString(pointsType);
			sqlQuery += " ORDER BY lower(`description`) ASC";
		}
		
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		db.beginTransaction()	;
		
		mCursor = db.rawQuery(sqlQuery, null);
		
		db.endTransaction();

		if (mCursor != null)
		{
			// The count returned is the number of rows the filter matched. The getters read rows 0
			// to count-1 in description order.
			mCursor.moveToFirst();
			num = mCursor.getCount();
		}
		
	return num;
		
	}

	/**
	 * Reads from mCursor, building it first when it is null. position is an index into the
	 * filtered, sorted list and nValue is a POS_ constant, for example POS_DESCRIPTION.
	 */
	public String getString(int position, int nValue)
	{
		if(mCursor == null)
		{ 
			numberOfItemsSorted();
		}
		
		// The return value of moveToPosition is ignored, so position must be below the count that
		// numberOfItemsSorted last returned.
		mCursor.moveToPosition(position);
		
		return mCursor.getString(nValue);
		
	}
	
	/**
	 * Same lookup, read as an int. This is used for columns such as _id, override or fillingfood.
	 */
	public Integer getInteger(int position, int nValue)
	{
		if(mCursor == null)
		{ 
			numberOfItemsSorted();
		}
		
		mCursor.moveToPosition(position);
		
		return mCursor.getInt(nValue);
		
	}
	
	/**
	 * Same lookup, read as a float from real columns such as points or protein.
	 */
	public float getFloat(int position, int nValue)
	{
		if(mCursor == null)
		{ 
			numberOfItemsSorted();
		}
		
		mCursor.moveToPosition(position);
		
		return mCursor.getFloat(nValue);
		
	}
	
	/**
	 * Same lookup, read as a double, which keeps more precision than getFloat for real columns.
	 */
	public double getDouble(int position, int nValue)
	{
		if(mCursor == null)
		{ 
			numberOfItemsSorted();
		}
		
		mCursor.moveToPosition(position);
		
		return mCursor.getDouble(nValue);
		
	}
	
	public void deleteRow(int position) 
	{
		// Deletes the food favourite whose _id equals the argument, for example a value read
		// through getInteger(i, POS_ROWID). db must already be open.
		db.delete(DATABASE_TABLE, KEY_ROWID + "=" + position, null);
		
	}
	
	/**
	 * typeofpoints is always Utils.PROVALUES_VALUES_SELECTED here, whatever the current type.
	 * cals, satfat, totalfat, dietryfiber and sugar are stored as 0. The method returns the new
	 * row id, or -1 if SQLite rejects the insert.
	 */
	public long insertProPointsEntry(String mDescription,
										float mNumPoints,
										float mProtein,
										float mCarbs,
										float mFat,
										float mFiber,
										float mPerSize,
										float mPortionSize,
										float foodweight,
										int override,
										int filling)
	{
		ContentValues initialValues = new ContentValues();
		long val;
		
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		initialValues.put(KEY_TYPEOFPOINTS, Utils.PROVALUES_VALUES_SELECTED);
		initialValues.put(KEY_DESCRIPTION, mDescription);
		initialValues.put(KEY_POINTS, mNumPoints);
		initialValues.put(KEY_PROTEIN, mProtein);
		initialValues.put(KEY_CARBS, mCarbs);
		initialValues.put(KEY_FAT, mFat);
		initialValues.put(KEY_FIBER, mFiber);
		initialValues.put(KEY_CALS, 0);
		initialValues.put(KEY_SATFAT, 0);
		initialValues.put(KEY_TOTALFAT, 0);
		initialValues.put(KEY_DIETRYFIBER, 0);
		if(override == Utils.OVERRIDE_FIXED)
		{
			//fixed entries are stored with 40000 kilojoules
			initialValues.put(KEY_KILOJOULES, 40000);
		}
		else
		{
			initialValues.put(KEY_KILOJOULES, 0);
		}
		initialValues.put(KEY_PERSIZE, mPerSize);
		initialValues.put(KEY_PORTIONSIZE, mPortionSize);
		initialValues.put(KEY_FOODWEGIHT, foodweight);
		initialValues.put(KEY_OVERRIDE, override);
		initialValues.put(KEY_FILLINGFOOD, filling);
		initialValues.put(KEY_SUGAR, 0);
		
		val = db.insert(DATABASE_TABLE, null, initialValues);
		
		return val;
	}
	
	/**
	 * typeofpoints is always Utils.UK_VALUES_SELECTED. Only cals and satfat carry nutrient values,
	 * and override is 0. Like the other inserts, it returns the row id or -1.
	 */
	public long insertUKPointsEntry(String mDescription,
										float mNumPoints,
										float mCalories,
										float mSatFat,
										float mPerSize,
										float mPortionSize,
										float foodweight,
										int filling)
	{
		ContentValues initialValues = new ContentValues();
		long val;
		
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		initialValues.put(KEY_TYPEOFPOINTS, Utils.UK_VALUES_SELECTED);
		initialValues.put(KEY_DESCRIPTION, mDescription);
		initialValues.put(KEY_POINTS, mNumPoints);
		initialValues.put(KEY_PROTEIN, 0);
		initialValues.put(KEY_CARBS, 0);
		initialValues.put(KEY_FAT, 0);
		initialValues.put(KEY_FIBER, 0);
		initialValues.put(KEY_CALS, mCalories);
		initialValues.put(KEY_SATFAT, mSatFat);
		initialValues.put(KEY_TOTALFAT, 0);
		initialValues.put(KEY_DIETRYFIBER, 0);
		initialValues.put(KEY_KILOJOULES, 0);
		initialValues.put(KEY_PERSIZE, mPerSize);
		initialValues.put(KEY_PORTIONSIZE, mPortionSize);
		initialValues.put(KEY_FOODWEGIHT, foodweight);
		initialValues.put(KEY_OVERRIDE, 0);
		initialValues.put(KEY_FILLINGFOOD, filling);
		initialValues.put(KEY_SUGAR, 0);
		
		val = db.insert(DATABASE_TABLE, null, initialValues);
		
		return val;
	}
	
	/**
	 * typeofpoints is always Utils.USA_VALUES_SELECTED. The nutrients stored are cals, totalfat
	 * and dietryfiber, and all other nutrient columns are 0.
	 */
	public long insertUSAPointsEntry(String mDescription,
										float mNumPoints,
										float mCalories,
										float mTotalFat,
										float mDietryFiber,
										float mPerSize,
										float mPortionSize,
										float foodweight,
										int filling)
	{
		ContentValues initialValues = new ContentValues();
		long val;
		
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		initialValues.put(KEY_TYPEOFPOINTS, Utils.USA_VALUES_SELECTED);
		initialValues.put(KEY_DESCRIPTION, mDescription);
		initialValues.put(KEY_POINTS, mNumPoints);
		initialValues.put(KEY_PROTEIN, 0);
		initialValues.put(KEY_CARBS, 0);
		initialValues.put(KEY_FAT, 0);
		initialValues.put(KEY_FIBER, 0);
		initialValues.put(KEY_CALS, mCalories);
		initialValues.put(KEY_SATFAT, 0);
		initialValues.put(KEY_TOTALFAT, mTotalFat);
		initialValues.put(KEY_DIETRYFIBER, mDietryFiber);
		initialValues.put(KEY_KILOJOULES, 0);
		initialValues.put(KEY_PERSIZE, mPerSize);
		initialValues.put(KEY_PORTIONSIZE, mPortionSize);
		initialValues.put(KEY_FOODWEGIHT, foodweight);
		initialValues.put(KEY_OVERRIDE, 0);
		initialValues.put(KEY_FILLINGFOOD, filling);
		initialValues.put(KEY_SUGAR, 0);
		
		val = db.insert(DATABASE_TABLE, null, initialValues);
		
		return val;
	}
	
	/**
	 * typeofpoints is always Utils.OZ_VALUES_SELECTED. The nutrients stored are kilojoules and
	 * totalfat, and override is 0.
	 */
	public long insertOzPointsEntry(String mDescription,
										float mNumPoints,
										float mKilojoules,
										float mTotalFat,
										float mPerSize,
										float mPortionSize,
										float foodweight,
										int filling)
	{
		ContentValues initialValues = new ContentValues();
		long val;
		
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		initialValues.put(KEY_TYPEOFPOINTS, Utils.OZ_VALUES_SELECTED);
		initialValues.put(KEY_DESCRIPTION, mDescription);
		initialValues.put(KEY_POINTS, mNumPoints);
		initialValues.put(KEY_PROTEIN, 0);
		initialValues.put(KEY_CARBS, 0);
		initialValues.put(KEY_FAT, 0);
		initialValues.put(KEY_FIBER, 0);
		initialValues.put(KEY_CALS, 0);
		initialValues.put(KEY_SATFAT, 0);
		initialValues.put(KEY_TOTALFAT, mTotalFat);
		initialValues.put(KEY_DIETRYFIBER, 0);
		initialValues.put(KEY_KILOJOULES, mKilojoules);
		initialValues.put(KEY_PERSIZE, mPerSize);
		initialValues.put(KEY_PORTIONSIZE, mPortionSize);
		initialValues.put(KEY_FOODWEGIHT, foodweight);
		initialValues.put(KEY_OVERRIDE, 0);
		initialValues.put(KEY_FILLINGFOOD, filling);
		initialValues.put(KEY_SUGAR, 0);
		
		val = db.insert(DATABASE_TABLE, null, initialValues);
		
		return val;
	}
	
	/**
	 * Unlike the other inserts, typeofpoints comes from Utils.getValuesTypeForDataBase(), so the
	 * row appears in whichever list numberOfItemsSorted builds for that type. fillingfood is
	 * always 0, and foodweight and override come from the caller.
	 */
	public long insertSmartPointsEntry(String mDescription, 
										double mNumPoints,
										double mCalories,
										double mKilojoules,
										double mSatFat,
										double mSugar,
										double mProtein, 
										double mPerSize,
										double mPortionSize,
										int mFoodWeight,
										int mOverRide)
	{		
		ContentValues initialValues = new ContentValues();
		long val;
		
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		initialValues.put(KEY_TYPEOFPOINTS, Utils.getValuesTypeForDataBase());
		initialValues.put(KEY_DESCRIPTION, mDescription);
		initialValues.put(KEY_POINTS, mNumPoints);
		initialValues.put(KEY_PROTEIN, mProtein);
		initialValues.put(KEY_CARBS, 0);
		initialValues.put(KEY_FAT, 0);
		initialValues.put(KEY_FIBER, 0);
		initialValues.put(KEY_CALS, mCalories);
		initialValues.put(KEY_SATFAT, mSatFat);
		initialValues.put(KEY_TOTALFAT, 0);
		initialValues.put(KEY_DIETRYFIBER, 0);
		initialValues.put(KEY_KILOJOULES, mKilojoules);
		initialValues.put(KEY_PERSIZE, mPerSize);
		initialValues.put(KEY_PORTIONSIZE, mPortionSize);
		initialValues.put(KEY_FOODWEGIHT, mFoodWeight);
		initialValues.put(KEY_OVERRIDE, mOverRide);
		initialValues.put(KEY_FILLINGFOOD, 0);
		initialValues.put(KEY_SUGAR, mSugar);
		
		val = db.insert(DATABASE_TABLE, null, initialValues);
		
		return val;
	}
	
	
	/**
	 * gets meals from the mMealsCursor
	 * @param position
	 * @param nValue
	 * @return
	 */
	public String getMealString(int position, int nValue)
	{
		// Builds mMealsCursor first if it is null, which also runs the typepoints column check.
		// position must be below the count that numberOfMealItemsSorted last returned.
		if(mMealsCursor == null)
		{ 
			numberOfMealItemsSorted();
		}
		
		mMealsCursor.moveToPosition(position);
		
		return mMealsCursor.getString(nValue);
		
	}
	
	// stores up to one ref/num column pair per item, tagged with the current points type
	public long insertMeal(String mDescription, 
					ArrayList<Integer> mStoreArrayRowIds, 
					ArrayList<Float> mArrayNumberPortions,
					float numportions
					)
	{		
		// The two lists are read at the same indexes, so mArrayNumberPortions must be at least as
		// long as mStoreArrayRowIds. With more than 30 items the key ref31 has no column, and
		// insert returns -1.
		ContentValues initialValues = new ContentValues();
		long val;
		String tempKey1 = "", tempKey2 = "";
		
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		initialValues.put(KEY_MEAL_DESC, mDescription);
		
		// Item i goes into pair i+1. For example, two items fill ref1, num1, ref2 and num2, and
		// pairs 3 to 30 stay null.
		for(int i = 0; i < mStoreArrayRowIds.size(); i++)
		{
			tempKey1 = "ref"+ Integer.toString((i + 1));
			tempKey2 = "num"+ Integer.toString((i + 1));
			initialValues.put(tempKey1, mStoreArrayRowIds.get(i));
			initialValues.put(tempKey2, mArrayNumberPortions.get(i));
		}
		
		initialValues.put(KEY_MEAL_NUMPORTIONS, numportions);
		// This tag decides which list shows the meal. numberOfMealItemsSorted lists it only while
		// Utils.getValuesTypeForDataBase() returns the same value.
		initialValues.put(KEY_GENERIC_TYPEPOINTS, Utils.getValuesTypeForDataBase());
		
		val = db.insert(DATABASE_TABLE_III, null, initialValues);
		
		return val;
	}
	
	// same as above, with the portion numbers given as doubles
	public long insertMeal(float numportions, String mDescription, 
					ArrayList<Integer> mStoreArrayRowIds, 
					ArrayList<Double> mArrayNumberPortions
)
	{		
		// This overload differs only in argument order and in taking Double amounts. Each numN
		// column is real, so both overloads store the same kind of value.
		ContentValues initialValues = new ContentValues();
		long val;
		String tempKey1 = "", tempKey2 = "";
		
		if(db == null)
		{ db = DBHelper.getWritableDatabase(); }
		else
		{
			if(db.isOpen() != true)
			{ db = DBHelper.getWritableDatabase(); }
		}
		
		initialValues.put(KEY_MEAL_DESC, mDescription);
		
		for(int i = 0; i < mStoreArrayRowIds.size(); i++)
		{
			tempKey1 = "ref"+ Integer.toString((i + 1));
			tempKey2 = "num"+ Integer.toString((i + 1));
			initialValues.put(tempKey1, mStoreArrayRowIds.get(i));
			initialValues.put(tempKey2, mArrayNumberPortions.get(i));
		}
		
		initialValues.put(KEY_MEAL_NUMPORTIONS, numportions);
		initialValues.put(KEY_GENERIC_TYPEPOINTS, Utils.getValuesTypeForDataBase());
		
		val = db.insert(DATABASE_TABLE_III, null, initialValues);
		
		return val;
	}
	
	/**
	 * gets an integer from the mMealsCursor
	 * @param position
	 * @param nValue
	 * @return
	 */
	public Integer getMealInteger(int position, int nValue)
	{
		// Reads a cell of the meal cursor as an int, for example refN at index 2N or _id at
		// POS_MEAL_ROWID.
		if(mMealsCursor == null)
		{ 
			numberOfMealItemsSorted();
		}
		
		mMealsCursor.moveToPosition(position);
		
		return mMealsCursor.getInt(nValue);
		
	}
	
	/**
	 * Reads a cell as a float, boxed as a Float. It is used for numN at index 2N+1 and for
	 * numportions at POS_MEAL_NUMPORTIONS.
	 */
	public Float getMealFloat(int position, int nValue)
	{
		if(mMealsCursor == null)
		{ 
			numberOfMealItemsSorted();
		}
		
		mMealsCursor.moveToPosition(position);
		
		return mMealsCursor.getFloat(nValue);
		
	}
	
	public void deleteMealRow(int position) 
	{
		// The argument is matched against _id, so pass a value read at POS_MEAL_ROWID, not a list
		// index. db must already be open.
		db.delete(DATABASE_TABLE_III, KEY_MEAL_ROWID + "=" + position, null);
	}
}
