/*
 * Keeps daily and weekly point totals, health-day counters, notes, goal entries and pedometer data
 * in one SQLite database of nine tables, for screens and widgets to read and change. Daily,
 * weekly, healthy and pedometer-record queries filter by the typepoints value from
 * Utils.getValuesTypeForDataBase(), so each value type has its own rows. Most reads take two
 * steps: a get or search method queries into a cached cursor field, often inserting a default row
 * first when the day, week or goal is missing, and positional getters then read that cursor by
 * POS_ index. Several writes then requery every open cached cursor. The inner DatabaseHelper
 * creates and migrates the schema.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * All state is per instance: one DatabaseHelper, one database handle opened lazily, and eleven
 * cached cursor fields that the query methods replace and the getters read. Only getHealthDayField
 * is synchronized; every other method reads and replaces the shared cursor fields without locking.
 */
public class DBase_DailyValues {

	/**
	 * Name of the primary key column in every table created below; deletePedometerEntry,
	 * getGoalRow, editGoalWeightEntry and deleteGoalRow select rows by it.
	 */
	public static final String KEY_ROWID = "_id";
	/**
	 * entrydate is the date column in daily, goaltracker, healthy, notes and pedometerRecords, so
	 * KEY_DAILY_DATE, KEY_HEALTHY_DATE, KEY_NOTES_DATE and KEY_PEDREC_ENTRYDATE all name the same
	 * column. The goal tracker queries use KEY_HEALTHY_DATE for it, and insertDefaultHealthDay
	 * uses KEY_DAILY_DATE.
	 */
	public static final String KEY_DAILY_DATE = "entrydate";
	public static final String KEY_DAILY_POINTSUSED = "pointsused";
	public static final String KEY_DAILY_POINTSREMAINING = "pointsremaining";
	public static final String KEY_DAILY_ACTIVITYEARNED = "activityearned";
	
	/**
	 * Value-type column present in daily, weekly, healthy and pedometerRecords, defaulting to 0.
	 * Inserts into those tables write Utils.getValuesTypeForDataBase() into it, and their queries
	 * and updates match it, so rows saved under one type are not seen while another type is
	 * active.
	 */
	public static final String KEY_GENERIC_TYPEPOINTS = "typepoints";
	
	/**
	 * Weekly table keys: one row per week number, year and typepoints value, created by
	 * insertDefaultWeek the first time getWeek or getWidgetWeek finds none.
	 */
	public static final String KEY_WEEKLY_WEEK = "week";
	public static final String KEY_WEEKLY_YEAR = "year";
		public static final String KEY_WEEKLY_REMAINING = "weeklyremaining";
		public static final String KEY_WEEKLY_ACTIVITYREMAINING = "activityremaining";
		

		
		public static final String KEY_WEEKLY_ACTIVITYEARNED_DAY_I = "activityearndayI";
		public static final String KEY_WEEKLY_ACTIVITYEARNED_DAY_II = "activityearndayII";
		public static final String KEY_WEEKLY_ACTIVITYEARNED_DAY_III = "activityearndayIII";
		public static final String KEY_WEEKLY_ACTIVITYEARNED_DAY_IV = "activityearndayIV";
		public static final String KEY_WEEKLY_ACTIVITYEARNED_DAY_V = "activityearndayV";
		public static final String KEY_WEEKLY_ACTIVITYEARNED_DAY_VI = "activityearndayVI";
		public static final String KEY_WEEKLY_ACTIVITYEARNED_DAY_VII = "activityearndayVII";
		
		public static final String KEY_WEEKLY_ACTIVITYUSED_DAY_I= "activityuseddayI";
		public static final String KEY_WEEKLY_ACTIVITYUSED_DAY_II= "activityuseddayII";
		public static final String KEY_WEEKLY_ACTIVITYUSED_DAY_III= "activityuseddayIII";
		public static final String KEY_WEEKLY_ACTIVITYUSED_DAY_IV= "activityuseddayIV";
		public static final String KEY_WEEKLY_ACTIVITYUSED_DAY_V= "activityuseddayV";
		public static final String KEY_WEEKLY_ACTIVITYUSED_DAY_VI= "activityuseddayVI";
		public static final String KEY_WEEKLY_ACTIVITYUSED_DAY_VII= "activityuseddayVII";		
		
		public static final String KEY_WEEKLY_WEEKLYUSED_DAY_I = "weeklyuseddayI"; 
		public static final String KEY_WEEKLY_WEEKLYUSED_DAY_II = "weeklyuseddayII"; 
		public static final String KEY_WEEKLY_WEEKLYUSED_DAY_III = "weeklyuseddayIII"; 
		public static final String KEY_WEEKLY_WEEKLYUSED_DAY_IV = "weeklyuseddayIV"; 
		public static final String KEY_WEEKLY_WEEKLYUSED_DAY_V = "weeklyuseddayV"; 
		public static final String KEY_WEEKLY_WEEKLYUSED_DAY_VI = "weeklyuseddayVI"; 
		public static final String KEY_WEEKLY_WEEKLYUSED_DAY_VII = "weeklyuseddayVII"; 		

		/**
		 * The carry-over columns are the last seven of the weekly table. The create statement
		 * declares them not null without a default, while onUpgrade adds them to older tables with
		 * default 0.
		 */
		public static final String KEY_WEEKLY_CARRYOVER_DAY_I = "carryoverdayI"; 
		public static final String KEY_WEEKLY_CARRYOVER_DAY_II = "carryoverdayII"; 
		public static final String KEY_WEEKLY_CARRYOVER_DAY_III = "carryoverdayIII"; 
		public static final String KEY_WEEKLY_CARRYOVER_DAY_IV = "carryoverdayIV"; 
		public static final String KEY_WEEKLY_CARRYOVER_DAY_V = "carryoverdayV"; 
		public static final String KEY_WEEKLY_CARRYOVER_DAY_VI = "carryoverdayVI"; 
		public static final String KEY_WEEKLY_CARRYOVER_DAY_VII = "carryoverdayVII";
		
	/**
	 * Goal tracker fields. primarytype and secondarytype are declared real, so goal types passed
	 * in as floats are stored as reals, and a primarytype filter such as "= 3" still matches a
	 * stored 3.0 because SQLite compares the two numerically.
	 */
	public static final String KEY_TRACKER_PRIMARYTYPE = "primarytype";
	public static final String KEY_TRACKER_SECONDARYTYPE = "secondarytype";
	public static final String KEY_TRACKER_VALUE = "value";
	
	/**
	 * Health-day counters are all integer columns; insertDefaultHealthDay starts each at 0 and
	 * getHealthDayField returns one of them by POS_HEALTHY_ index.
	 */
	public static final String KEY_HEALTHY_DATE = "entrydate";
	public static final String KEY_HEALTHY_LIQUIDS = "liquids";
	public static final String KEY_HEALTHY_MILK = "milk";
	public static final String KEY_HEALTHY_FRUIT = "fruit";
	public static final String KEY_HEALTHY_MULTI = "multi";
	public static final String KEY_HEALTHY_HEALTH = "health";
	public static final String KEY_HEALTHY_ACTIVITY = "activity";

	/**
	 * Notes hold a text per date; getNoteForDay creates an empty one on the first read for a date
	 * and setNoteString overwrites it by date.
	 */
	public static final String KEY_NOTES_DATE = "entrydate";
	public static final String KEY_NOTES_DATA = "note";
	
	/**
	 * userstats columns: a goal row found by goalid, with a set flag, two real goal values and an
	 * integer subtype; insertDefaultGoals writes all of them as 0.
	 */
	public static final String KEY_STATS_GOAL_PRIMARY = "goalprimary";
	public static final String KEY_STATS_GOAL_SECONDARY = "goalsecondary";	
	public static final String KEY_STATS_GOAL_SET = "goalset";
	public static final String KEY_STATS_GOAL_SUBTYPE = "goalsubtype";
	public static final String KEY_STATS_GOALID = "goalid";
	public static final String KEY_STATS_ROWID = "_id";	
	
	/**
	 * goaldates reuses the goalid and goalset column names of userstats, so
	 * KEY_STATS_GOALDATEGOALID and KEY_STATS_GOALID are the same string. The date itself is stored
	 * as hyphen-joined year, month and day text by saveUsersGoalDate.
	 */
	public static final String KEY_STATS_GOALDATEGOALID = "goalid";
	public static final String KEY_STATS_GOALDATE_DATESET = "goalset";
	public static final String KEY_STATS_GOALDATE_DATE = "goaldate";
	public static final String KEY_STATS_GOALDATEROWID = "_id";

	/**
	 * Pedometer settings columns. The table is used as a single row with _id 1: getPedometerConfig
	 * reads only that row and savePedometerConfig inserts or updates only that row.
	 */
	public static final String KEY_PED_NUMSTEPS = "numberOfSteps";
	public static final String KEY_PED_STRIDETYPE = "strideType";
	public static final String KEY_PED_STRIDELENGTH_CMS = "strideLengthCms";
	public static final String KEY_PED_STRIDELENGTH_INCHES = "strideLengthInches";
	public static final String KEY_PED_STEPSTILLEARN = "numberStepsTillEarn";
	public static final String KEY_PED_STEPSPEREXERCISE = "numberStepsPerExercise";
	public static final String KEY_PED_ROWID = "_id";	
	
	/**
	 * Per-day pedometer log columns. savePedometerRecord keeps one row per date and value type by
	 * updating the row it finds for that date instead of inserting another.
	 */
	public static final String KEY_PEDREC_NUMSTEPS = "numberofsteps";
	public static final String KEY_PEDREC_STRIDETYPE = "stridetype";
	public static final String KEY_PEDREC_DISTANCE = "distance";
	public static final String KEY_PEDREC_EXERCISEEARNED = "exerciseearned";
	public static final String KEY_PEDREC_ENTRYDATE = "entrydate";
	public static final String KEY_PEDREC_ROWID = "_id";

	/**
	 * Zero-based column indexes into rows returned by "select *". They follow the column order of
	 * the create statements below, so adding, removing or reordering a column in a create string,
	 * or appending one by ALTER in onUpgrade, shifts later indexes and has to be mirrored here.
	 */
	public static final int POS_ROWID = 0;
	public static final int POS_DAILY_DATE = 1;
	public static final int POS_DAILY_POINTSUSED = 2;
	public static final int POS_DAILY_POINTSREMAINING = 3;
	public static final int POS_DAILY_ACTIVITYEARNED = 4;
	
	/**
	 * Healthy indexes 1 to 7 follow the create order; typepoints sits at index 8 and has no
	 * constant.
	 */
	public static final int POS_HEALTHY_DATE = 1;
	public static final int POS_HEALTHY_LIQUIDS = 2;
	public static final int POS_HEALTHY_MILK = 3;
	public static final int POS_HEALTHY_FRUIT = 4;
	public static final int POS_HEALTHY_MULTI = 5;
	public static final int POS_HEALTHY_HEALTH = 6;
	public static final int POS_HEALTHY_ACTIVITY = 7;
	
	/**
	 * userstats indexes are listed out of order but match the create statement: _id 0, goalid 1,
	 * goalset 2, goalprimary 3, goalsecondary 4, goalsubtype 5. Callers read mUserStatsCursor
	 * through getCursorFloat or getCursorInteger with these.
	 */
	public static final int POS_STATS_GOAL_PRIMARY = 3;	
	public static final int POS_STATS_ROWID = 0;	
	public static final int POS_STATS_GOALID = 1;
	public static final int POS_STATS_GOAL_SET = 2;
	public static final int POS_STATS_GOAL_SECONDARY = 4;
	public static final int POS_STATS_GOAL_GOAL_SUBTYPE = 5;

	/**
	 * goaldates indexes: _id 0, goalid 1, goalset 2, goaldate 3, the last read with getCursorDate.
	 */
	public static final int POS_STATS_GOALDATEROWID = 0;	
	public static final int POS_STATS_GOALDATEGOALID = 1;
	public static final int POS_STATS_GOALDATE_DATESET = 2;
	public static final int POS_STATS_GOALDATE_DATE = 3;

	/**
	 * Tracker indexes start at 2 because index 0 is _id and index 1 is entrydate, which is read
	 * through getGoalArrayDate or getGoalArrayString.
	 */
	public static final int POS_TRACKER_PRIMARYTYPE = 2;
	public static final int POS_TRACKER_SECONDARYTYPE = 3;
	public static final int POS_TRACKER_VALUE = 4;

	/**
	 * Index 2 is the note text that getNoteForDay returns when given POS_NOTES_DATA.
	 */
	public static final int POS_NOTES_DATE = 1;
	public static final int POS_NOTES_DATA = 2;

	/**
	 * Settings indexes in create order; getPedometerConfig reads indexes 1 to 6 and ignores the id
	 * at 0.
	 */
	public static final int POS_PED_ROWID = 0;
	public static final int POS_PED_NUMSTEPS = 1;
	public static final int POS_PED_STRIDETYPE = 2;
	public static final int POS_PED_STRIDELENGTH_CMS = 3;
	public static final int POS_PED_STRIDELENGTH_INCHES = 4;
	public static final int POS_PED_STEPSTILLEARN = 5;
	public static final int POS_PED_STEPSPEREXERCISE = 6;

	/**
	 * Record indexes match the pedometerRecords create order; typepoints at index 6 is never read
	 * back into a PedometerRecord.
	 */
	public static final int POS_PEDREC_ROWID = 0;
	public static final int POS_PEDREC_NUMSTEPS = 1;
	public static final int POS_PEDREC_STRIDETYPE = 2;
	public static final int POS_PEDREC_DISTANCE = 3;
	public static final int POS_PEDREC_EXERCISEEARNED = 4;
	public static final int POS_PEDREC_ENTRYDATE = 5;

	/**
	 * Weekly indexes: week 1, year 2, weekly remaining 3, activity remaining 4, then groups of
	 * seven days for activity earned (5 to 11), activity used (12 to 18) and weekly used (19 to
	 * 25).
	 */
	public static final int POS_WEEKLY_WEEK = 1;
	public static final int POS_WEEKLY_YEAR = 2;
	public static final int POS_WEEKLY_REMAINING = 3;
	
	public static final int POS_WEEKLY_ACTIVITYREMAINING = 4;	

	
	public static final int POS_WEEKLY_ACTIVITYEARNED_DAY_I = 5;
	public static final int POS_WEEKLY_ACTIVITYEARNED_DAY_II = 6;
	public static final int POS_WEEKLY_ACTIVITYEARNED_DAY_III = 7;
	public static final int POS_WEEKLY_ACTIVITYEARNED_DAY_IV = 8;
	public static final int POS_WEEKLY_ACTIVITYEARNED_DAY_V= 9;
	public static final int POS_WEEKLY_ACTIVITYEARNED_DAY_VI = 10;
	public static final int POS_WEEKLY_ACTIVITYEARNED_DAY_VII = 11;	
	
	public static final int POS_WEEKLY_ACTIVITYUSED_DAY_I= 12;
	public static final int POS_WEEKLY_ACTIVITYUSED_DAY_II = 13;
	public static final int POS_WEEKLY_ACTIVITYUSED_DAY_III = 14;
	public static final int POS_WEEKLY_ACTIVITYUSED_DAY_IV = 15;
	public static final int POS_WEEKLY_ACTIVITYUSED_DAY_V= 16;
	public static final int POS_WEEKLY_ACTIVITYUSED_DAY_VI = 17;
	public static final int POS_WEEKLY_ACTIVITYUSED_DAY_VII = 18;		

	public static final int POS_WEEKLY_WEEKLYUSED_DAY_I = 19; 
	public static final int POS_WEEKLY_WEEKLYUSED_DAY_II = 20; 
	public static final int POS_WEEKLY_WEEKLYUSED_DAY_III = 21; 
	public static final int POS_WEEKLY_WEEKLYUSED_DAY_IV = 22; 
	public static final int POS_WEEKLY_WEEKLYUSED_DAY_V = 23; 
	public static final int POS_WEEKLY_WEEKLYUSED_DAY_VI = 24; 
	public static final int POS_WEEKLY_WEEKLYUSED_DAY_VII = 25; 	

	/**
	 * Carry-over indexes start at 27, not 26, because the weekly create statement places
	 * typepoints at index 26 between the weekly-used and carry-over groups.
	 */
	public static final int POS_WEEKLY_CARRYOVER_DAY_I = 27; 
	public static final int POS_WEEKLY_CARRYOVER_DAY_II = 28; 
	public static final int POS_WEEKLY_CARRYOVER_DAY_III = 29; 
	public static final int POS_WEEKLY_CARRYOVER_DAY_IV = 30; 
	public static final int POS_WEEKLY_CARRYOVER_DAY_V = 31; 
	public static final int POS_WEEKLY_CARRYOVER_DAY_VI = 32; 
	public static final int POS_WEEKLY_CARRYOVER_DAY_VII = 33;
	
	/**
	 * Table names for the insert, update and delete calls. The raw query strings and the create
	 * and drop statements spell the same names out literally, so renaming a table means changing
	 * both.
	 */
	private static final String DATABASE_TABLE_DAILY = "daily";
	private static final String DATABASE_TABLE_WEEKLY = "weekly";
	private static final String DATABASE_TABLE_GOALTRACKER = "goaltracker";
	private static final String DATABASE_TABLE_NOTES = "notes";
	private static final String DATABASE_TABLE_HEALTHY = "healthy";
	private static final String DATABASE_TABLE_ALLOWANCES = "allowances";
	private static final String DATABASE_TABLE_USERSTATS = "userstats";
	private static final String DATABASE_TABLE_GOALDATES = "goaldates";
	private static final String DATABASE_TABLE_PEDOMETER = "pedometer";
	private static final String DATABASE_TABLE_PEDOMETER_RECORD = "pedometerRecords";
	
	/**
	 * One daily row per date and value type, holding points used, points remaining and activity
	 * earned as reals. typepoints falls back to 0 for rows inserted without it.
	 */
	private static final String DATABASE_DAILY_CREATE =
		"create table daily (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	        				+ "entrydate date not null,"
	        				+ "pointsused real not null,"
	        				+ "pointsremaining real not null,"
	        				+ "activityearned real not null,"
	        				+ "typepoints int default 0);";

	/**
	 * Every weekly value column is real not null with no default, so any insert has to supply each
	 * one; insertDefaultWeek does so with zeros plus the allowance.
	 */
	private static final String DATABASE_WEEKLY_CREATE =
		"create table weekly (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	    				+ "week int not null," 
	    				+ "year int not null," 
	    				+ "weeklyremaining real not null," 
	    				+ "activityremaining real not null," 
	    				+ "activityearndayI real not null," 
	    				+ "activityearndayII real not null," 
	    				+ "activityearndayIII real not null," 
	    				+ "activityearndayIV real not null," 
	    				+ "activityearndayV real not null," 
	    				+ "activityearndayVI real not null," 
	    				+ "activityearndayVII real not null," 
	    				+ "activityuseddayI real not null," 
	    				+ "activityuseddayII real not null," 
	    				+ "activityuseddayIII real not null," 
	    				+ "activityuseddayIV real not null," 
	    				+ "activityuseddayV real not null," 
	    				+ "activityuseddayVI real not null," 
	    				+ "activityuseddayVII real not null," 
	    				+ "weeklyuseddayI real not null," 
	    				+ "weeklyuseddayII real not null," 
	    				+ "weeklyuseddayIII real not null," 
	    				+ "weeklyuseddayIV real not null," 
	    				+ "weeklyuseddayV real not null," 
	    				+ "weeklyuseddayVI real not null," 
	    				+ "weeklyuseddayVII real not null," 
	    				+ "typepoints int default 0," 
	    				+ "carryoverdayI real not null," 
	    				+ "carryoverdayII real not null," 
	    				+ "carryoverdayIII real not null," 
	    				+ "carryoverdayIV real not null," 
	    				+ "carryoverdayV real not null," 
	    				+ "carryoverdayVI real not null," 
	    				+ "carryoverdayVII real not null);";
    /**
     * One goal measurement per row: a date, a primary type, a secondary type and a value, all
     * required.
     */
    private static final String DATABASE_GOALTRACKER_CREATE = " create table goaltracker (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "entrydate date not null," 
		+ "primarytype real not null," 
		+ "secondarytype real not null," 
		+ "value real not null);";
   
    private static final String DATABASE_HEALTHY_CREATE = " create table healthy (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "entrydate date not null," 
		+ "liquids integer not null," 
		+ "milk integer not null," 
		+ "fruit integer not null," 
		+ "multi integer not null," 
		+ "health integer not null," 
		+ "activity integer not null,"
    	+ "typepoints int default 0);";
   
    private static final String DATABASE_NOTES_CREATE = " create table notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "entrydate date not null," 
		+ "note test);";
    
    private static final String DATABASE_USERSTATS_CREATE = "create table userstats (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ "goalid integer not null,"
    	+ "goalset integer not null,"
    	+ "goalprimary real not null,"
    	+ "goalsecondary real not null,"
    	+ "goalsubtype integer not null);";

    private static final String DATABASE_GOALDATES_CREATE = "create table goaldates (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ "goalid integer not null,"
    	+ "goalset integer not null,"
    	+ "goaldate date not null);";
    
    /**
     * _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT here; savePedometerConfig sets it
     * to 1 explicitly when inserting.
     */
    private static final String DATABASE_PEDOMETER_CREATE = " create table pedometer (_id INTEGER PRIMARY KEY, "
		+ "numberOfSteps int not null," 
		+ "strideType int not null," 
		+ "strideLengthCms real not null," 
		+ "strideLengthInches real not null," 
		+ "numberStepsTillEarn int not null," 
		+ "numberStepsPerExercise int not null);";

    /**
     * exerciseearned is an int column and distance a real; savePedometerRecord passes an int and a
     * double for them.
     */
    private static final String DATABASE_PEDOMETER_RECORDS_CREATE = " create table pedometerRecords (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "numberofsteps int not null," 
		+ "stridetype int not null," 
		+ "distance real not null," 
		+ "exerciseearned int not null," 
		+ "entrydate date not null," + "typepoints int default 0);";
    
    private static final String DATABASE_NAME = "tracker";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. Each
	 * migration branch tests newVersion == 11 literally, so a new number sends every older
	 * database to the final branch, which drops tables, unless the branches are changed along with
	 * it.
	 */
	private static final int DATABASE_VERSION = 11;

	private static final String TAG = "DBase_DailyValues";

	/**
	 * DBHelper is created once in the constructor. db stays null until open() or a method that
	 * opens it lazily, and is fetched again from DBHelper whenever it is found closed.
	 */
	private final Context context; 
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    
    /**
     * Cached query results, one field per query family. Each query method closes its own field's
     * previous cursor before replacing it, and the matching getters read whatever that field
     * holds, so calling a getter before its query, or after close(), reaches a null or closed
     * cursor.
     */
    private Cursor mCursor = null;
    private Cursor mSearchCursor = null;
    private Cursor mDayCursor = null;
    private Cursor mWeekCursor = null;
    /**
     * The two widget cursors are never registered with an Activity, so only closeWidgetCursors,
     * close or onDestroy release them.
     */
    private Cursor mWidgetCursorDay = null;
    private Cursor mWidgetCursorWeek = null;    
    private Cursor mGoalCursor = null;
    /**
     * Public so callers can pass them to getCursorFloat, getCursorInteger and getCursorDate after
     * getUsersGoal or getUsersGoalDate has filled them.
     */
    public Cursor mUserStatsCursor = null;
    public Cursor mUserGoalDateCursor = null;
    private Cursor mPedometerCursor = null;
    private Cursor mPedometerRecordCursor = null;   

    /**
     * May be null. It is only used to start and stop managing cursors, and every such call is
     * skipped when it is null.
     */
    private final Activity myActivity; 
    /**
     * Creates the helper but does not open the database; the first open() call, or the first
     * method that checks db, opens it. Only the Context reaches SQLiteOpenHelper; the Activity is
     * kept for cursor management.
     */
    public DBase_DailyValues(Activity atv, Context ctx)
    {      
    	this.context = ctx;
    	this.myActivity = atv;
		DBHelper = new DatabaseHelper(context);
		db = null;
    }
 
    
    /**
     * Empties the goal tracker, user stats, goal dates and pedometer records by dropping and
     * recreating each table; pedometer settings, daily, weekly, healthy and notes are kept. It
     * uses db without the lazy open check, so open() must already have run, and the goal and
     * pedometer record queries should be run again before their getters are used.
     */
    public void DBase_Drop_Progress()
    {
        db.execSQL("DROP TABLE IF EXISTS goaltracker");
        db.execSQL("DROP TABLE IF EXISTS userstats");
        db.execSQL("DROP TABLE IF EXISTS goaldates");

		db.execSQL(DATABASE_GOALTRACKER_CREATE);
        db.execSQL(DATABASE_USERSTATS_CREATE);
        db.execSQL(DATABASE_GOALDATES_CREATE);
        
        //clear pedometer records
        db.execSQL("DROP TABLE IF EXISTS pedometerRecords");
        db.execSQL(DATABASE_PEDOMETER_RECORDS_CREATE); 
    }
    
    /**
     * Resets diary data: healthy and notes are dropped and recreated here, then dropDailyTable and
     * dropWeeklyTable do the same for daily and weekly after closing every cached cursor. It calls
     * db before any null check, so open() must have run.
     */
    public void DBase_Drop_DailyDiaryEntrys()
    {
    	db.execSQL("DROP TABLE IF EXISTS healthy");
        db.execSQL("DROP TABLE IF EXISTS notes");
        db.execSQL(DATABASE_HEALTHY_CREATE);
        db.execSQL(DATABASE_NOTES_CREATE);
        dropDailyTable();
        dropWeeklyTable();
    }
    
    
    /**
     * Opens or reopens the writable database and returns this so calls can chain, as in new
     * DBase_DailyValues(activity, context).open(). A second call while the database is open does
     * nothing. SQLiteOpenHelper runs onCreate or onUpgrade inside getWritableDatabase when the
     * file is new or older.
     */
    public DBase_DailyValues open() throws SQLException {
    	if (db == null)
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	else if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
        return this;
    }

    /**
     * Closes every cached cursor and then the helper, which closes its database. The fields keep
     * their closed cursors and db keeps a closed handle; methods that check db.isOpen() fetch a
     * new one, and reQuery skips closed cursors.
     */
    public void close() {
    	closeAllCursors();
    	if (DBHelper != null)
    		DBHelper.close();
    }
    
    /**
     * Same steps as close(), for callers that tie this object's lifetime to an Activity's
     * onDestroy.
     */
    public void onDestroy()
    {
    	closeAllCursors();
        if (DBHelper != null)
            DBHelper.close();
    }
    
    /**
     * Stops Activity management before closing each cursor, so the Activity no longer tracks a
     * cursor this class has closed. The fields are not set to null, and each query method closes
     * its field again before replacing it.
     */
    private void closeAllCursors()
    {
        if (mCursor != null)
        {
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mCursor);
        	mCursor.close();
        }
        
        if (mPedometerCursor != null)
        {
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mPedometerCursor);
        	mPedometerCursor.close();
        }

        if (mPedometerRecordCursor != null)
        {
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mPedometerRecordCursor);
        	mPedometerRecordCursor.close();
        }
        
        if (mGoalCursor != null)
        {
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mGoalCursor);
        	mGoalCursor.close();
        }
        
        if (mUserStatsCursor != null)
        {
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mUserStatsCursor);
        	 mUserStatsCursor.close();
        }
        
        if (mUserGoalDateCursor != null)
        {
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mUserGoalDateCursor);
        	mUserGoalDateCursor.close();
        }

        if (mSearchCursor != null)
        {
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mSearchCursor);
        	mSearchCursor.close();
        }

        if (mDayCursor != null)
        {
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mDayCursor);
        	mDayCursor.close();
        }

        if (mWeekCursor != null)
        {
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mWeekCursor);
        	mWeekCursor.close();
        }
        
        // The widget cursors were never managed, so they are closed without stopManagingCursor.
        if (mWidgetCursorDay != null)
        {
        	mWidgetCursorDay.close();
        }
        
        if (mWidgetCursorWeek != null)
        {
        	mWidgetCursorWeek.close();
        }
        
    }
    
    
    /**
     * Returns the single settings row (_id 1) as a PedometerConfig, or null when that row does not
     * exist. Unlike the three-argument overload it never creates the row. The cursor stays in
     * mPedometerCursor until the next settings query or close.
     */
    public PedometerConfig getPedometerConfig() {
    	PedometerConfig readData = null;

    	if (mPedometerCursor != null)
    	{
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mPedometerCursor);
    		mPedometerCursor.close();
    	}
    	
    	String sqlQuery = "select * from pedometer where _id = 1";
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		mPedometerCursor = db.rawQuery(sqlQuery, null);
    	if (myActivity != null)
    		myActivity.startManagingCursor(mPedometerCursor);

    	if (mPedometerCursor != null)
		{
    		// moveToFirst on an empty cursor returns false and leaves it before the first row,
    		// which is why the count is checked before any column is read.
    		mPedometerCursor.moveToFirst();
			final int num = mPedometerCursor.getCount();
			
			if (num != 0)
			{
				readData = new PedometerConfig();
				readData.numberOfSteps = mPedometerCursor.getInt(POS_PED_NUMSTEPS);
				readData.strideType = mPedometerCursor.getInt(POS_PED_STRIDETYPE);
				readData.strideLengthCms = mPedometerCursor.getDouble(POS_PED_STRIDELENGTH_CMS);
				readData.strideLengthInches = mPedometerCursor.getDouble(POS_PED_STRIDELENGTH_INCHES);
				readData.numberStepsTillEarn = mPedometerCursor.getInt(POS_PED_STEPSTILLEARN);
				readData.numberStepsPerExercise = mPedometerCursor.getInt(POS_PED_STEPSPEREXERCISE);
			}
		}
		
		return readData;
    }

    /**
     * Returns the saved settings or, when row 1 is missing, builds defaults from sex, height and
     * weight, inserts them as row 1 and returns them. Both branches return defaultRead, which is
     * set in each of them, so the caller receives a config in either case.
     */
    public PedometerConfig getPedometerConfig(int userSex, double heightInCms, double weightInLbs) {
    	PedometerConfig readData = null;
    	PedometerConfig defaultRead;
    	
    	if (mPedometerCursor != null)
    	{
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mPedometerCursor);
    		mPedometerCursor.close();
    	}
    	
    	String sqlQuery = "select * from pedometer where _id = 1";
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		mPedometerCursor = db.rawQuery(sqlQuery, null);
    	if (myActivity != null)
    		myActivity.startManagingCursor(mPedometerCursor);

    	if (mPedometerCursor != null)
		{
    		mPedometerCursor.moveToFirst();
			final int num = mPedometerCursor.getCount();
			
			// First use: defaults are saved with insert set to true, which writes _id 1 so the
			// next call finds the row.
			if (num == 0)
			{
				defaultRead = getDefaultConfig(userSex, heightInCms, weightInLbs);
				savePedometerConfig(defaultRead, true);
			}
			else
			{
				readData = new PedometerConfig();
				readData.numberOfSteps = mPedometerCursor.getInt(POS_PED_NUMSTEPS);
				readData.strideType = mPedometerCursor.getInt(POS_PED_STRIDETYPE);
				readData.strideLengthCms = mPedometerCursor.getDouble(POS_PED_STRIDELENGTH_CMS);
				readData.strideLengthInches = mPedometerCursor.getDouble(POS_PED_STRIDELENGTH_INCHES);
				readData.numberStepsTillEarn = mPedometerCursor.getInt(POS_PED_STEPSTILLEARN);
				readData.numberStepsPerExercise = mPedometerCursor.getInt(POS_PED_STEPSPEREXERCISE);
				defaultRead = readData;
			}
		}
		else
		{
			defaultRead = getDefaultConfig(userSex, heightInCms, weightInLbs);
			savePedometerConfig(defaultRead, true);
		}
		
		return defaultRead;
    }
    
    /**
     * Default settings: a 10000-step figure, stride type Utils.PEDOMETER_STRIDE_INCHES, stride
     * lengths from sex and height, and the two step thresholds from weight and the inch stride.
     */
    private PedometerConfig getDefaultConfig(int userSex, double heightInCms, double weightInLbs)
    {
    	PedometerConfig defaultCreatedConfig = new PedometerConfig();
    	defaultCreatedConfig.numberOfSteps = 10000;
    	defaultCreatedConfig.strideType = Utils.PEDOMETER_STRIDE_INCHES;
    	defaultCreatedConfig.strideLengthCms = calcStrideLengthCms(userSex, heightInCms);
    	defaultCreatedConfig.strideLengthInches = calcStrideLengthInches(userSex, heightInCms);
    	// The inch stride has to be set before these two calls because both divide the 63360
    	// inches of a mile by latest.strideLengthInches.
    	defaultCreatedConfig.numberStepsTillEarn = getStepsTillEarn(defaultCreatedConfig, weightInLbs);
    	defaultCreatedConfig.numberStepsPerExercise = getStepsPerExercise(defaultCreatedConfig, weightInLbs);
    	return defaultCreatedConfig;
    }
    
    /**
     * Writes the settings into row 1. With insert true the id is put explicitly and db.insert is
     * used; SQLiteDatabase.insert reports a constraint failure, such as row 1 already existing, by
     * returning -1 rather than throwing. With insert false the same values update row 1, which
     * changes nothing when that row is missing.
     */
    public void savePedometerConfig(PedometerConfig latest, boolean insert) {

    	ContentValues initialValues = new ContentValues();
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
    	if (insert)
    	{
    		initialValues.put(KEY_PED_ROWID, 1);
    	}
        initialValues.put(KEY_PED_NUMSTEPS, latest.numberOfSteps);
        initialValues.put(KEY_PED_STRIDETYPE, latest.strideType);
        initialValues.put(KEY_PED_STRIDELENGTH_CMS, latest.strideLengthCms);
        initialValues.put(KEY_PED_STRIDELENGTH_INCHES, latest.strideLengthInches);
        initialValues.put(KEY_PED_STEPSTILLEARN, latest.numberStepsTillEarn);
        initialValues.put(KEY_PED_STEPSPEREXERCISE, latest.numberStepsPerExercise);

    	if (insert)
    	{
    		db.insert(DATABASE_TABLE_PEDOMETER, null, initialValues);
    	}
    	else
    	{
    		String where = KEY_PED_ROWID+"=?";
    		String whereArgs[] = { String.valueOf(1) };
    		db.update(DATABASE_TABLE_PEDOMETER, initialValues, where, whereArgs);
    	}
    }
    
    /**
     * Estimates stride from height: 0.4141 of the height for Utils.MALE_USER and 0.412 for any
     * other value, rounded to one decimal. Example: 180 cm for a male gives 180 * 0.4141 = 74.538,
     * rounded to 74.5; 165 cm otherwise gives 67.98, rounded to 68.0.
     */
    public double calcStrideLengthCms(int userSex, double heightInCms)
    {
    	double stride = 0;
    	if (userSex == Utils.MALE_USER)
    	{
    		stride = heightInCms * 0.4141;
    	}
    	else
    	{
    		stride = heightInCms * 0.412;
    	}
    	return round(stride, 1);		
    }
    
    /**
     * Converts the already rounded centimetre stride at 2.54 cm per inch and rounds again to one
     * decimal. Example: 74.5 / 2.54 = 29.33, returned as 29.3 inches.
     */
    public double calcStrideLengthInches(int userSex, double heightInCms)
    {
    	double inches = calcStrideLengthCms(userSex, heightInCms)/2.54;
    	return round(inches, 1);
    }
    
    /**
     * Half-up rounding to a number of decimal places: scale by 10^places, round to a long, divide
     * back. Example: round(74.538, 1) goes 745.38, then 745, then 74.5. A negative places throws
     * IllegalArgumentException, and Math.round clamps a scaled value beyond the long range to
     * Long.MAX_VALUE or Long.MIN_VALUE.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        long tmp = Math.round(value * factor);
        return (double) tmp / factor;
    }

    /**
     * Steps needed to earn one unit, computed only when Utils.getValuesTypeForDataBase() returns
     * 0; any other type returns the fixed 3000. Calories per step come from weight and stride:
     * kilos = pounds / 2.1915, steps per mile = 63360 / stride inches, calories per mile = 3 *
     * kilos / 2.5, and the result is 210 divided by calories per step.
     */
    public int getStepsTillEarn(PedometerConfig latest, double weightInLbs)
    {
    	double weightKilos = 0;
		int stepsTillEarn = 3000;
    	if (Utils.getValuesTypeForDataBase() == 0)
    	{
    		weightKilos = weightInLbs/2.1915;
    		double stepsPerMile = 63360/latest.strideLengthInches;
    		double totalCaloriesPerMile = 3 * weightKilos/2.5;
    		double totalCaloriesPerStep = totalCaloriesPerMile/stepsPerMile;
    		
    		double stepsTillEarnCST;
    		if (Utils.getValuesTypeForDataBase() == 0)
    		{
    			// Example: 180 lb and a 29.3 inch stride give 82.14 kg, 2162.46 steps per mile,
    			// 98.56 calories per mile and 0.04558 calories per step, so 210 / 0.04558 = 4607.4
    			// steps, three times the getStepsPerExercise value for the same inputs.
    			stepsTillEarnCST = 210 / totalCaloriesPerStep;
    		}
    		else
    		{
    			stepsTillEarnCST = 0 / totalCaloriesPerStep;
    		}
    		double floored = Math.floor(stepsTillEarnCST);
    		// Rounds down except when the fraction exceeds 0.9: 4607.4 stays 4607, while 4607.95
    		// becomes 4608. A zero stride or zero weight makes calories per step 0 and the
    		// quotient infinite, and the int cast then yields Integer.MAX_VALUE.
    		if (stepsTillEarnCST - floored > 0.9)
    		{
    			floored = floored + 1;
    		}
    		stepsTillEarn = (int)floored;
    	}
    	return stepsTillEarn;
    }
    
    /**
     * Same weight and stride formula as getStepsTillEarn, but with 70 in the numerator and no
     * value-type check, so the initial 3000 is always overwritten. Example: 180 lb and a 29.3 inch
     * stride give 70 / 0.04558 = 1535.8, which floors to 1535.
     */
    public int getStepsPerExercise(PedometerConfig latest, double weightInLbs)
    {
    	double weightKilos = 0;
		int stepsPerExercise = 3000;
		weightKilos = weightInLbs/2.1915;
		double stepsPerMile = 63360/latest.strideLengthInches;
		double totalCaloriesPerMile = 3 * weightKilos/2.5;
		double totalCaloriesPerStep = totalCaloriesPerMile/stepsPerMile;
		
    	    		
		double stepsPerExerciseCST = 70 / totalCaloriesPerStep;
    	double floored = Math.floor(stepsPerExerciseCST);
    	// Same rounding rule: only a fraction above 0.9 rounds up, so 1535.8 stays 1535.
    	if (stepsPerExerciseCST - floored > 0.9)
    	{
    		floored = floored + 1;
    	}
    	stepsPerExercise = (int)floored;
    	return stepsPerExercise;
    }
    
    
    
    /**
     * Saves one pedometer record per date and current value type: it looks up the existing row for
     * entryDate and updates it by id, or inserts a new row when none is found. Every field is
     * overwritten, so callers pass the day's full totals rather than an increment. No cached
     * cursor is requeried.
     */
    public void savePedometerRecord(int numSteps, int strideType, double distance, int pointsEarned, Calendar entryDate)
    {
    	ContentValues initialValues = new ContentValues();
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
        // This lookup replaces mPedometerRecordCursor, closing whatever earlier record query
        // result was held there.
        PedometerRecord item = getPedometerRecordForDate(entryDate); 
        String nDateString = Utils.makeDateString(entryDate);
        
		if (item != null)
		{
			// Putting the existing id into the values keeps _id unchanged by the update below.
			initialValues.put(KEY_PEDREC_ROWID, item.entryId);
		}
        
        initialValues.put(KEY_PEDREC_NUMSTEPS, numSteps);
        initialValues.put(KEY_PEDREC_STRIDETYPE, strideType);
        initialValues.put(KEY_PEDREC_DISTANCE, distance);
        initialValues.put(KEY_PEDREC_EXERCISEEARNED, pointsEarned);
        initialValues.put(KEY_PEDREC_ENTRYDATE, nDateString);
        initialValues.put(KEY_GENERIC_TYPEPOINTS, Utils.getValuesTypeForDataBase());

    	if (item == null)
    	{
    		db.insert(DATABASE_TABLE_PEDOMETER_RECORD, null, initialValues);
    	}
    	else
    	{
    		// The update is also limited to the current value type; the lookup already filtered by
    		// the same type, so it matches the found row.
    		String where = KEY_PEDREC_ROWID+"=? AND "+KEY_GENERIC_TYPEPOINTS+"=?";
    		String whereArgs[] = { String.valueOf(item.entryId),  Integer.toString(Utils.getValuesTypeForDataBase()) };
    		db.update(DATABASE_TABLE_PEDOMETER_RECORD, initialValues, where, whereArgs);
    	}
        
    }
    
    /**
     * Deletes a pedometer record by its row id; the parameter is an id, not a list position. It
     * uses db without the lazy open check, so the database must already be open.
     */
    public void deletePedometerEntry(int position)
    {
    	db.delete(DATABASE_TABLE_PEDOMETER_RECORD,
                KEY_ROWID + "=" + position,
                null);
    }
    
    
    /**
     * Loads one record by row id regardless of value type, or returns null when no row has that
     * id. The row stays in mPedometerRecordCursor, replacing any earlier record query.
     */
    public PedometerRecord getPedometerRecord(int entryId)
    {
    	PedometerRecord entryRecord = new PedometerRecord();
    	
    	if (mPedometerRecordCursor != null)
    	{
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mPedometerRecordCursor);
    		mPedometerRecordCursor.close();
    	}
    	
    	String sqlQuery = "select * from pedometerRecords where _id=" + Integer.toString(entryId);
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		mPedometerRecordCursor = db.rawQuery(sqlQuery, null);
    	if (myActivity != null)
    		myActivity.startManagingCursor(mPedometerRecordCursor);

    	if (mPedometerRecordCursor != null)
		{
    		mPedometerRecordCursor.moveToFirst();
			final int num = mPedometerRecordCursor.getCount();
			
			if (num == 0)
			{
				entryRecord = null;
			}
			else
			{
				entryRecord.entryId = mPedometerRecordCursor.getInt(POS_PEDREC_ROWID);
				entryRecord.numberofsteps = mPedometerRecordCursor.getInt(POS_PEDREC_NUMSTEPS);
				entryRecord.stridetype = mPedometerRecordCursor.getInt(POS_PEDREC_STRIDETYPE);
				entryRecord.distance = mPedometerRecordCursor.getDouble(POS_PEDREC_DISTANCE);
				entryRecord.exerciseearned = mPedometerRecordCursor.getInt(POS_PEDREC_EXERCISEEARNED);
				String tString = mPedometerRecordCursor.getString(POS_PEDREC_ENTRYDATE);
				// entrydate is split on hyphens and spaces, and the first three tokens are taken
				// as year, month and day, so any trailing time token is ignored. A month token of
				// 3 becomes Calendar month 2 because Calendar months start at 0.
				StringTokenizer strDateTok = new StringTokenizer(tString, "- ");
				final int year = Integer.parseInt(strDateTok.nextToken());
				final int month = Integer.parseInt(strDateTok.nextToken());
				final int day = Integer.parseInt(strDateTok.nextToken());

				// Calendar.getInstance starts from the current moment, so the returned date keeps
				// the current time of day; only year, month and day are replaced.
				entryRecord.entrydate = Calendar.getInstance();	
				entryRecord.entrydate.set(Calendar.YEAR, year);
				entryRecord.entrydate.set(Calendar.MONTH, month-1);
				entryRecord.entrydate.set(Calendar.DAY_OF_MONTH, day);
			} 

			
		}
		else
		{
			entryRecord = null;
		}
		
		return entryRecord;
    }
    
    /**
     * Returns this week's pedometer records for the current value type, or null when there are
     * none. The week's first and last dates are found by stepping from today through eight days in
     * each direction and keeping the last day that Utils.getWeekNum places in the same week as
     * today.
     */
    public ArrayList<PedometerRecord> getThisWeeksPedometerRecords(int mFirstDayOfWeek)
    {
    	ArrayList<PedometerRecord> pedometerRecordsList = new ArrayList<PedometerRecord>();
 
     	if (mPedometerRecordCursor != null)
    	{
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mPedometerRecordCursor);
    		mPedometerRecordCursor.close();
    	}
     	
     	Calendar workingDate = Calendar.getInstance();
     	workingDate.setFirstDayOfWeek(mFirstDayOfWeek);
     	Calendar firstDate = Calendar.getInstance();
     	firstDate.setFirstDayOfWeek(mFirstDayOfWeek); 
     	Calendar lastDate = Calendar.getInstance();
     	lastDate.setFirstDayOfWeek(mFirstDayOfWeek);

		final int startWeekNum = Utils.getWeekNum(workingDate, mFirstDayOfWeek);
		// Walking backwards, each match overwrites firstDate, so it ends on the earliest same-week
		// day. Example: if getWeekNum puts Sunday to Saturday in one week and today is a
		// Wednesday, the matches are Wednesday, Tuesday, Monday and Sunday, and firstDate ends on
		// that Sunday.
		for (int i=0; i<8 ; i++)
		{
			int thisWeekNum = Utils.getWeekNum(workingDate, mFirstDayOfWeek);
			if (thisWeekNum == startWeekNum)
			{
				firstDate.setTimeInMillis(workingDate.getTimeInMillis());
			}
			Log.d("d", workingDate.toString());
			workingDate.add(Calendar.DAY_OF_MONTH, -1);
		}
		
		workingDate = Calendar.getInstance();
		// Walking forwards from a fresh "now", the last match is the latest same-week day; in the
		// same example that is the Saturday. Eight steps cover today plus seven days, enough to
		// pass the end of any seven-day week.
		for (int i=0; i<8 ; i++)
		{
			int thisWeekNum = Utils.getWeekNum(workingDate, mFirstDayOfWeek);
			if (thisWeekNum == startWeekNum)
			{
				lastDate.setTimeInMillis(workingDate.getTimeInMillis());
			}
			workingDate.add(Calendar.DAY_OF_MONTH, +1);
		}
		
		String startDate = Utils.makeDateString(firstDate);
		String endDate = Utils.makeDateString(lastDate);
		
    	// The range test compares entrydate as text with both bounds inclusive, so it depends on
    	// Utils.makeDateString producing strings that sort in date order.
    	String sqlQuery = "select * from pedometerRecords where " + KEY_PEDREC_ENTRYDATE + " >= '" + startDate + "'" + " AND " + KEY_PEDREC_ENTRYDATE + " <='" + endDate + "'";
    	sqlQuery = sqlQuery + " AND " + KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase());
		
		
		
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		mPedometerRecordCursor = db.rawQuery(sqlQuery, null);
    	if (myActivity != null)
    		myActivity.startManagingCursor(mPedometerRecordCursor);

    	if (mPedometerRecordCursor != null)
		{
    		mPedometerRecordCursor.moveToFirst();
			final int num = mPedometerRecordCursor.getCount();
			
			if (num == 0)
			{
				// An empty result gives null, not an empty list, so callers have to check for null
				// before iterating.
				pedometerRecordsList = null;
			}
			else
			{
				for (int i=0; i<num; i++)
				{				
					mPedometerRecordCursor.moveToPosition(i);
					PedometerRecord todaysRecord = new PedometerRecord();
					todaysRecord.entryId = mPedometerRecordCursor.getInt(POS_PEDREC_ROWID);
					todaysRecord.numberofsteps = mPedometerRecordCursor.getInt(POS_PEDREC_NUMSTEPS);
					todaysRecord.stridetype = mPedometerRecordCursor.getInt(POS_PEDREC_STRIDETYPE);
					todaysRecord.distance = mPedometerRecordCursor.getDouble(POS_PEDREC_DISTANCE);
					todaysRecord.exerciseearned = mPedometerRecordCursor.getInt(POS_PEDREC_EXERCISEEARNED);
					String tString = mPedometerRecordCursor.getString(POS_PEDREC_ENTRYDATE);
					StringTokenizer strDateTok = new StringTokenizer(tString, "- ");
					final int year = Integer.parseInt(strDateTok.nextToken());
					final int month = Integer.parseInt(strDateTok.nextToken());
					final int day = Integer.parseInt(strDateTok.nextToken());


					todaysRecord.entrydate = Calendar.getInstance();
					todaysRecord.entrydate.set(Calendar.YEAR, year);
					todaysRecord.entrydate.set(Calendar.MONTH, month-1);
					todaysRecord.entrydate.set(Calendar.DAY_OF_MONTH, day);
					pedometerRecordsList.add(todaysRecord);
				}
				// The cursor is left on its first row once every row has been copied out.
				mPedometerRecordCursor.moveToFirst();
			}
		}
		else
		{
			pedometerRecordsList = null;
		}
		
		return pedometerRecordsList;    	
    }
    
    /**
     * Returns up to numRecords records of the current value type, newest entrydate first, or null
     * when there are none. numRecords goes straight into the LIMIT clause; in SQLite a negative
     * limit means no limit, and 0 returns no rows, which this method reports as null.
     */
    public ArrayList<PedometerRecord> getPedometerRecords(int numRecords)
    {
    	ArrayList<PedometerRecord> pedometerRecordsList = new ArrayList<PedometerRecord>();
    	
    	if (mPedometerRecordCursor != null)
    	{
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mPedometerRecordCursor);
    		mPedometerRecordCursor.close();
    	}
    	
    	// Ordering by entrydate text gives newest first only while the stored strings sort in date
    	// order.
    	String sqlQuery = "select * from pedometerRecords where "+ KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase()) + " order by entrydate desc limit " + Integer.toString(numRecords);
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		mPedometerRecordCursor = db.rawQuery(sqlQuery, null);
    	if (myActivity != null)
    		myActivity.startManagingCursor(mPedometerRecordCursor);

    	if (mPedometerRecordCursor != null)
		{
    		mPedometerRecordCursor.moveToFirst();
			final int num = mPedometerRecordCursor.getCount();
			
			if (num == 0)
			{
				pedometerRecordsList = null;
			}
			else
			{
				for (int i=0; i<num; i++)
				{				
					mPedometerRecordCursor.moveToPosition(i);
					PedometerRecord todaysRecord = new PedometerRecord();
					todaysRecord.entryId = mPedometerRecordCursor.getInt(POS_PEDREC_ROWID);
					todaysRecord.numberofsteps = mPedometerRecordCursor.getInt(POS_PEDREC_NUMSTEPS);
					todaysRecord.stridetype = mPedometerRecordCursor.getInt(POS_PEDREC_STRIDETYPE);
					todaysRecord.distance = mPedometerRecordCursor.getDouble(POS_PEDREC_DISTANCE);
					todaysRecord.exerciseearned = mPedometerRecordCursor.getInt(POS_PEDREC_EXERCISEEARNED);
					String tString = mPedometerRecordCursor.getString(POS_PEDREC_ENTRYDATE);
					StringTokenizer strDateTok = new StringTokenizer(tString, "- ");
					final int year = Integer.parseInt(strDateTok.nextToken());
					final int month = Integer.parseInt(strDateTok.nextToken());
					final int day = Integer.parseInt(strDateTok.nextToken());


					todaysRecord.entrydate = Calendar.getInstance();
					todaysRecord.entrydate.set(Calendar.YEAR, year);
					todaysRecord.entrydate.set(Calendar.MONTH, month-1);
					todaysRecord.entrydate.set(Calendar.DAY_OF_MONTH, day);
					pedometerRecordsList.add(todaysRecord);
				}
				mPedometerRecordCursor.moveToFirst();
			}
		}
		else
		{
			pedometerRecordsList = null;
		}
    	
    	return pedometerRecordsList;
    }
    
    
    /**
     * Holder for one pedometerRecords row. It is a non-static inner class, so outside code needs a
     * DBase_DailyValues instance to create one. The boxed Integer fields stay null until a query
     * fills them.
     */
    public class PedometerRecord
    {
    	public Integer entryId;
    	public Integer numberofsteps;
    	public Integer stridetype;
    	public double distance;
    	public Integer exerciseearned;
    	public Calendar entrydate;
    }
    
    /**
     * Today's record for the current value type, or null when none has been saved yet.
     */
    public PedometerRecord getTodaysPedometerRecord()
    {
        Calendar todayDate = Calendar.getInstance();
        return getPedometerRecordForDate(todayDate);
    }
    
    /**
     * Finds the record whose entrydate string equals makeDateString(todayDate) for the current
     * value type; when several match, the first row the query returns is used. Replaces
     * mPedometerRecordCursor.
     */
    private PedometerRecord getPedometerRecordForDate(Calendar todayDate)
    {
    	PedometerRecord todaysRecord = new PedometerRecord();
   
        String nDateString = Utils.makeDateString(todayDate);
    	if (mPedometerRecordCursor != null)
    	{
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mPedometerRecordCursor);
    		mPedometerRecordCursor.close();
    	}
    	
    	String sqlQuery = "select * from pedometerRecords where entrydate='" + nDateString + "'";
    	sqlQuery = sqlQuery + " AND " + KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase());
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		mPedometerRecordCursor = db.rawQuery(sqlQuery, null);
    	if (myActivity != null)
    		myActivity.startManagingCursor(mPedometerRecordCursor);

    	if (mPedometerRecordCursor != null)
		{
    		mPedometerRecordCursor.moveToFirst();
			final int num = mPedometerRecordCursor.getCount();
			
			if (num == 0)
			{
				todaysRecord = null;
			}
			else
			{
				todaysRecord.entryId = mPedometerRecordCursor.getInt(POS_PEDREC_ROWID);
				todaysRecord.numberofsteps = mPedometerRecordCursor.getInt(POS_PEDREC_NUMSTEPS);
				todaysRecord.stridetype = mPedometerRecordCursor.getInt(POS_PEDREC_STRIDETYPE);
				todaysRecord.distance = mPedometerRecordCursor.getDouble(POS_PEDREC_DISTANCE);
				todaysRecord.exerciseearned = mPedometerRecordCursor.getInt(POS_PEDREC_EXERCISEEARNED);
				String tString = mPedometerRecordCursor.getString(POS_PEDREC_ENTRYDATE);
				StringTokenizer strDateTok = new StringTokenizer(tString, "- ");
				final int year = Integer.parseInt(strDateTok.nextToken());
				final int month = Integer.parseInt(strDateTok.nextToken());
				final int day = Integer.parseInt(strDateTok.nextToken());


				todaysRecord.entrydate = Calendar.getInstance();
				todaysRecord.entrydate.set(Calendar.YEAR, year);
				todaysRecord.entrydate.set(Calendar.MONTH, month-1);
				todaysRecord.entrydate.set(Calendar.DAY_OF_MONTH, day);
			}
		}
		else
		{
			todaysRecord = null;
		}
		
		return todaysRecord;
    }
    
    /**
     * Reads column nValue of row position from the cursor getWidgetDay left, using POS_DAILY_
     * indexes; getWidgetDay has to run first.
     */
    public float getWidgetDayArrayFloat(int position, int nValue)
    {
    	(mWidgetCursorDay).moveToPosition(position);
        return (mWidgetCursorDay).getFloat(nValue);
    }
    
    /**
     * Same positional read for the cursor getWidgetWeek left, using POS_WEEKLY_ indexes.
     */
    public float getWidgetWeekArrayFloat(int position, int nValue)
    {
    	(mWidgetCursorWeek).moveToPosition(position);
        return (mWidgetCursorWeek).getFloat(nValue);
    }
    
    
    /**
     * Loads the weekly row for weekNum, yearNum and the current value type into mWidgetCursorWeek,
     * inserting a default row with weeklyAllowance remaining when none exists. Nothing is
     * returned; the widget getters read the cursor afterwards.
     */
    public void getWidgetWeek(int weekNum, int yearNum, int weeklyAllowance)
    {

	    if (mWidgetCursorWeek != null)
		{
			mWidgetCursorWeek.close();
		}
	
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		
		String sqlQuery = "select * from weekly where week =" + Integer.toString(weekNum);
		sqlQuery = sqlQuery + " and year="+Integer.toString(yearNum);
		sqlQuery = sqlQuery + " AND " + KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase());
		
		mWidgetCursorWeek = db.rawQuery(sqlQuery, null);

		if (mWidgetCursorWeek != null)
		{
			mWidgetCursorWeek.moveToFirst();
			final int num = mWidgetCursorWeek.getCount();
			
			// No row yet: the empty cursor is closed, a default week is inserted, and the same
			// query runs again so the cursor now holds the new row.
			if (num == 0)
			{
				CloseCursor(mWidgetCursorWeek);
				insertDefaultWeek(weekNum, yearNum, weeklyAllowance);
				mWidgetCursorWeek.close();
				mWidgetCursorWeek = db.rawQuery(sqlQuery, null);
				mWidgetCursorWeek.moveToFirst();
			}
		}
		else
		{
			// do this anyway as we havent been able to query
			CloseCursor(mWidgetCursorWeek);
			insertDefaultWeek(weekNum, yearNum, weeklyAllowance);
			mWidgetCursorWeek = db.rawQuery(sqlQuery, null);
			mWidgetCursorWeek.moveToFirst();
		} 
    }
    
    /**
     * Closes both widget cursors without clearing the fields, so the widget getters must not be
     * used again until getWidgetDay or getWidgetWeek runs.
     */
    public void closeWidgetCursors()
    {
        if (mWidgetCursorDay != null)
    	{
    		(mWidgetCursorDay).close();	
    	}
        if (mWidgetCursorWeek != null)
    	{
    		(mWidgetCursorWeek).close();	
    	}
    }
    
    /**
     * Loads the daily row for mDate and the current value type into mWidgetCursorDay, inserting
     * one with mDailyAmount remaining when it is missing. Unlike getDay, the cursor is not managed
     * by the Activity.
     */
    public void getWidgetDay(Calendar mDate, float mDailyAmount)
    {
        
        String nDateString = Utils.makeDateString(mDate);

		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
        if ((mWidgetCursorDay) != null)
    	{
    		(mWidgetCursorDay).close();	
    	}	
		
		String sqlQuery = "select * from daily where entrydate='" + nDateString + "'";
    	sqlQuery = sqlQuery + " AND " + KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase());

		mWidgetCursorDay = db.rawQuery(sqlQuery, null);
		
		if (mWidgetCursorDay != null)
		{
			mWidgetCursorDay.moveToFirst();
			final int num = mWidgetCursorDay.getCount();
		
			if (num == 0)
			{
				//day is not available
				CloseCursor(mWidgetCursorDay);
				insertDefaultDay(mDate, mDailyAmount);
				mWidgetCursorDay.close();
				mWidgetCursorDay = db.rawQuery(sqlQuery, null);
				mWidgetCursorDay.moveToFirst();
			}
		}
		else
		{
			CloseCursor(mWidgetCursorDay);
			insertDefaultDay(mDate, mDailyAmount);
			mWidgetCursorDay = db.rawQuery(sqlQuery, null);
			mWidgetCursorDay.moveToFirst();
		}
		
    }
    
    /**
     * Drops and recreates the weekly table, discarding every week of every value type. All cached
     * cursors are closed first, so each get method has to run again before its getters.
     */
    public void dropWeeklyTable() 
    {
    	closeAllCursors();
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		db.execSQL("DROP TABLE IF EXISTS weekly");
        db.execSQL(DATABASE_WEEKLY_CREATE);
    }
    
    /**
     * Same reset for the daily table: all cached cursors are closed, then every daily row of every
     * value type is discarded.
     */
    public void dropDailyTable() 
    {
    	closeAllCursors();
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
		db.execSQL("DROP TABLE IF EXISTS daily");
        db.execSQL(DATABASE_DAILY_CREATE);
    }
    

    /**
     * Reads column nValue of row position from the cursor getDay left in mDayCursor; position 0 is
     * the first row for that date.
     */
    public float getDayArrayFloat(int position, int nValue)
    {
        (mDayCursor).moveToPosition(position);
        return (mDayCursor).getFloat(nValue);
    }

    /**
     * Loads the daily row for mDate and the current value type into mDayCursor, creating it with 0
     * points used, mDailyAmount remaining and 0 activity when it is missing. Callers then read it
     * with getDayArrayFloat and write it with setDayValues.
     */
    public void getDay(Calendar mDate, float mDailyAmount)
    {
        String nDateString = Utils.makeDateString(mDate);

		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
        if (mDayCursor != null)
    	{
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mDayCursor);
    		mDayCursor.close();	
    	}	
		
		String sqlQuery = "select * from daily where entrydate='" + nDateString + "'";
		sqlQuery = sqlQuery + " AND " + KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase());
		mDayCursor = db.rawQuery(sqlQuery, null);
		if (myActivity != null)
    		myActivity.startManagingCursor(mDayCursor);
		
		if (mDayCursor != null)
		{
			mDayCursor.moveToFirst();
			final int num = mDayCursor.getCount();
		
			if (num == 0)
			{
				//day is not available
				if (myActivity != null)
					myActivity.stopManagingCursor(mDayCursor);
				CloseCursor(mDayCursor);
				// After the insert the query runs again; this second cursor is not passed to
				// startManagingCursor.
				insertDefaultDay(mDate, mDailyAmount);
				mDayCursor = db.rawQuery(sqlQuery, null);
				mDayCursor.moveToFirst();
			}
		}
		else
		{
			CloseCursor(mDayCursor);
			insertDefaultDay(mDate, mDailyAmount);
			mDayCursor = db.rawQuery(sqlQuery, null);
			mDayCursor.moveToFirst();
		} 
    }
    
    /**
     * Inserts a daily row with 0 points used, mDailyAmount remaining and 0 activity for the
     * current value type. It does not look for an existing row, so calling it directly for a date
     * that already has one adds a second row; getDay and getWidgetDay call it only after their
     * query found none.
     */
    public void insertDefaultDay(Calendar mDate, float mDailyAmount) 
    {
        String nDateString = Utils.makeDateString(mDate);
        
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DAILY_DATE, nDateString);
        initialValues.put(KEY_DAILY_POINTSUSED, 0);
        initialValues.put(KEY_DAILY_POINTSREMAINING, mDailyAmount);
        initialValues.put(KEY_DAILY_ACTIVITYEARNED, 0);
        initialValues.put(KEY_GENERIC_TYPEPOINTS, Utils.getValuesTypeForDataBase());
        
        db.insert(DATABASE_TABLE_DAILY, null, initialValues);
    }


    
    /**
     * Overwrites the three totals of the daily row for mCal and the current value type, then
     * requeries every open cached cursor so getDayArrayFloat returns the new values.
     */
    public void setDayValues(Calendar mCal, float iTotalPointsCounted, float iDailyPointsLeft, float iTotalActivityCounted)
    {
    	ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_DAILY_POINTSUSED, iTotalPointsCounted);
        updateValues.put(KEY_DAILY_POINTSREMAINING, iDailyPointsLeft);
        updateValues.put(KEY_DAILY_ACTIVITYEARNED, iTotalActivityCounted);

		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
        String nDateString = Utils.makeDateString( mCal);
        String where = KEY_DAILY_DATE + "=? AND "+KEY_GENERIC_TYPEPOINTS+"=?";
		String whereArgs[] = { nDateString, Integer.toString(Utils.getValuesTypeForDataBase()) };
		// When no row exists for that date and type the update matches nothing and changes
		// nothing; getDay is what creates the row.
		db.update(DATABASE_TABLE_DAILY, updateValues, where, whereArgs);
		
		reQuery();
   }    
    
    
    /**
     * Re-runs the query of every cached cursor that is still open, so getters see values written
     * since the last query. Null and closed cursors are skipped. Each requery runs on the calling
     * thread, one query per open cursor.
     */
    private void reQuery()
    {
        if (mCursor != null)
    	{
    		if (!mCursor.isClosed())
    		{
    			mCursor.requery();	
    		}
    	}
        
        if (mPedometerCursor != null)
    	{
    		if (!mPedometerCursor.isClosed())
    		{
    			mPedometerCursor.requery();	
    		}
    	}
	    if (mPedometerRecordCursor != null)
		{
			if (!mPedometerRecordCursor.isClosed())
			{
				mPedometerRecordCursor.requery();	
			}
		}
	    if (mGoalCursor != null)
		{
			if (!mGoalCursor.isClosed())
			{
				mGoalCursor.requery();	
			}
		}  
	    if (mUserStatsCursor != null)
		{
			if (!mUserStatsCursor.isClosed())
			{
				mUserStatsCursor.requery();	
			}
		}
	    if (mUserGoalDateCursor != null)
		{
			if (!mUserGoalDateCursor.isClosed())
			{
				mUserGoalDateCursor.requery();	
			}
		}
		if (mSearchCursor != null)
		{
			if (!mSearchCursor.isClosed())
			{
				mSearchCursor.requery();
			}
		}
		if (mDayCursor != null)
		{
			if (!mDayCursor.isClosed())
			{
				mDayCursor.requery();
			}
		}
		if (mWeekCursor != null)
		{
			if (!mWeekCursor.isClosed())
			{
				mWeekCursor.requery();
			}
		}
		if (mWidgetCursorDay != null)
		{
			if (!mWidgetCursorDay.isClosed())
			{
				mWidgetCursorDay.requery();
			}
		}
		if (mWidgetCursorWeek != null)
		{
			if (!mWidgetCursorWeek.isClosed())
			{
				mWidgetCursorWeek.requery();	
			}
		}
    }
    
    /**
     * Loads the weekly row for weekNum, yearNum and the current value type into mWeekCursor,
     * inserting a default row with weeklyAllowance remaining and zero day values when it is
     * missing. The weekly getters that follow all read this cursor.
     */
    public void getWeek(int weekNum, int yearNum, int weeklyAllowance)
    {
	    if (mWeekCursor != null)
		{
        	if (myActivity != null)
        		myActivity.stopManagingCursor(mWeekCursor);
			mWeekCursor.close();
		}
	
		String sqlQuery = "select * from weekly where week =" + Integer.toString(weekNum);
		sqlQuery = sqlQuery + " and year="+Integer.toString(yearNum);
		sqlQuery = sqlQuery + " AND " + KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase());
		
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		
		mWeekCursor = db.rawQuery(sqlQuery, null);
		if (myActivity != null)
    		myActivity.startManagingCursor(mWeekCursor);

		if (mWeekCursor != null)
		{
			mWeekCursor.moveToFirst();
			final int num = mWeekCursor.getCount();
			
			if (num == 0)
			{
				if (myActivity != null)
					myActivity.stopManagingCursor(mWeekCursor);
				CloseCursor(mWeekCursor);
				insertDefaultWeek(weekNum, yearNum, weeklyAllowance);
				mWeekCursor = db.rawQuery(sqlQuery, null);
				mWeekCursor.moveToFirst();
			}


		}
		else
		{
			// do this anyway as we havent been able to query
			CloseCursor(mWeekCursor);
			insertDefaultWeek(weekNum, yearNum, weeklyAllowance);
			mWeekCursor = db.rawQuery(sqlQuery, null);
			mWeekCursor.moveToFirst();
		} 
    }
    
    /**
     * Builds a full weekly row: every column except _id is supplied, because the weekly create
     * statement declares them not null without defaults and an insert missing one would fail.
     */
    private void insertDefaultWeek(int weekNum, int year, int weeklyAllowance) 
    {
        ContentValues initialValues = new ContentValues();

		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
        initialValues.put(KEY_WEEKLY_WEEK, weekNum);
        initialValues.put(KEY_WEEKLY_YEAR, year);
        // Example: an allowance of 49 gives weeklyremaining 49 while activity remaining and all 28
        // per-day values start at 0.
        initialValues.put(KEY_WEEKLY_REMAINING, weeklyAllowance);
        initialValues.put(KEY_WEEKLY_ACTIVITYREMAINING, 0);
        
        initialValues.put(KEY_WEEKLY_ACTIVITYEARNED_DAY_I, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYEARNED_DAY_II, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYEARNED_DAY_III, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYEARNED_DAY_IV, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYEARNED_DAY_V, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYEARNED_DAY_VI, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYEARNED_DAY_VII, 0); 
        
        initialValues.put(KEY_WEEKLY_ACTIVITYUSED_DAY_I, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYUSED_DAY_II, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYUSED_DAY_III, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYUSED_DAY_IV, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYUSED_DAY_V, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYUSED_DAY_VI, 0);
        initialValues.put(KEY_WEEKLY_ACTIVITYUSED_DAY_VII, 0);   
        
        initialValues.put(KEY_WEEKLY_WEEKLYUSED_DAY_I, 0);
        initialValues.put(KEY_WEEKLY_WEEKLYUSED_DAY_II, 0);
        initialValues.put(KEY_WEEKLY_WEEKLYUSED_DAY_III, 0);
        initialValues.put(KEY_WEEKLY_WEEKLYUSED_DAY_IV, 0);
        initialValues.put(KEY_WEEKLY_WEEKLYUSED_DAY_V, 0);
        initialValues.put(KEY_WEEKLY_WEEKLYUSED_DAY_VI, 0);
        initialValues.put(KEY_WEEKLY_WEEKLYUSED_DAY_VII, 0);  
        initialValues.put(KEY_GENERIC_TYPEPOINTS, Utils.getValuesTypeForDataBase());
        
        initialValues.put(KEY_WEEKLY_CARRYOVER_DAY_I, 0);
        initialValues.put(KEY_WEEKLY_CARRYOVER_DAY_II, 0);
        initialValues.put(KEY_WEEKLY_CARRYOVER_DAY_III, 0);
        initialValues.put(KEY_WEEKLY_CARRYOVER_DAY_IV, 0);
        initialValues.put(KEY_WEEKLY_CARRYOVER_DAY_V, 0);
        initialValues.put(KEY_WEEKLY_CARRYOVER_DAY_VI, 0);
        initialValues.put(KEY_WEEKLY_CARRYOVER_DAY_VII, 0);          
        
        db.insert(DATABASE_TABLE_WEEKLY, null, initialValues);
    }
    
    /**
     * Stores the weekly points used on one day of the week in the weekly row for weekNum, yearNum
     * and the current value type, then requeries cached cursors. Example: nDayWeek =
     * Calendar.WEDNESDAY (4) writes weeklyuseddayIV.
     */
    public void setWeeklyUsedAmount(int weekNum, int yearNum, int nDayWeek, float iWeeklyUsed)
    {
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	} 
    	
    	ContentValues updateValues = new ContentValues();
    	String mKey;
    	switch (nDayWeek)
    	{
    		case Calendar.SUNDAY:
    			mKey =  KEY_WEEKLY_WEEKLYUSED_DAY_I;
    			break;
    		case Calendar.MONDAY:
    			mKey =  KEY_WEEKLY_WEEKLYUSED_DAY_II;
    			break;
    		case Calendar.TUESDAY:
    			mKey =  KEY_WEEKLY_WEEKLYUSED_DAY_III;
    			break;
    		case Calendar.WEDNESDAY:
    			mKey =  KEY_WEEKLY_WEEKLYUSED_DAY_IV;
    			break;   			
    		case Calendar.THURSDAY:
    			mKey =  KEY_WEEKLY_WEEKLYUSED_DAY_V;
    			break; 
    		case Calendar.FRIDAY:
    			mKey =  KEY_WEEKLY_WEEKLYUSED_DAY_VI;
    			break;    			
    		// Saturday, and any value outside Calendar.SUNDAY to Calendar.FRIDAY, writes day VII.
    		default:
    			mKey =  KEY_WEEKLY_WEEKLYUSED_DAY_VII; 			
    	}
        
    	updateValues.put(mKey, iWeeklyUsed);

    	String where = KEY_WEEKLY_WEEK + "=? AND "+KEY_WEEKLY_YEAR+" =? AND "+KEY_GENERIC_TYPEPOINTS+"=?";
		String whereArgs[] = { Integer.toString(weekNum), Integer.toString(yearNum), Integer.toString(Utils.getValuesTypeForDataBase()) };

		db.update(DATABASE_TABLE_WEEKLY, updateValues, where, whereArgs);

		reQuery();
    }
    
    
    /**
     * Reads one day's weekly-used value from mWeekCursor with the same day mapping as
     * setWeeklyUsedAmount. It has no null or empty check, so getWeek must have run.
     */
    public float getWeeklyUsedAmount(int nDayWeek)
    {
		(mWeekCursor).moveToFirst();
    	float iVal = 0;
    	switch (nDayWeek)
    	{
    		case Calendar.SUNDAY:
    			iVal= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_I);
    			break;
    		case Calendar.MONDAY:
    			iVal= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_II);
    			break;
    		case Calendar.TUESDAY:
    			iVal= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_III);
    			break;
    		case Calendar.WEDNESDAY:
    			iVal= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_IV);
    			break;   			
    		case Calendar.THURSDAY:
    			iVal= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_V);
    			break; 
    		case Calendar.FRIDAY:
    			iVal= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_VI);
    			break;    			
    		default:
    			iVal= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_VII);    			
    	}
    	return iVal;
    }
   
    /**
     * Returns weeklyAllowance minus the seven weekly-used values of the row in mWeekCursor.
     * Example: an allowance of 49 with 5 used on each day gives 49 - 35 = 14; the result goes
     * negative when more than the allowance is used.
     */
    public float getWeeklyValueArrayUsedTotal(float weeklyAllowance)
    {
    	float nTotalVal = weeklyAllowance;
		(mWeekCursor).moveToFirst();
		nTotalVal-= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_I);
		nTotalVal-= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_II);
		nTotalVal-= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_III);
		nTotalVal-= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_IV);
		nTotalVal-= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_V);
		nTotalVal-= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_VI);
		nTotalVal-= (mWeekCursor).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_VII); 		
    	return nTotalVal;
    }
        
    /**
     * Stores a carry-over amount for one day of the week, selected and mapped as in
     * setWeeklyUsedAmount, then requeries cached cursors.
     */
    public void setCarryOverAmount(int weekNum, int yearNum, int nDayWeek, float carryOver)
    {
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
    	ContentValues updateValues = new ContentValues();
    	String mKey;
    	switch (nDayWeek)
    	{
    		case Calendar.SUNDAY:
    			mKey =  KEY_WEEKLY_CARRYOVER_DAY_I;
    			break;
    		case Calendar.MONDAY:
    			mKey =  KEY_WEEKLY_CARRYOVER_DAY_II;
    			break;
    		case Calendar.TUESDAY:
    			mKey =  KEY_WEEKLY_CARRYOVER_DAY_III;
    			break;
    		case Calendar.WEDNESDAY:
    			mKey =  KEY_WEEKLY_CARRYOVER_DAY_IV;
    			break;   			
    		case Calendar.THURSDAY:
    			mKey =  KEY_WEEKLY_CARRYOVER_DAY_V;
    			break; 
    		case Calendar.FRIDAY:
    			mKey =  KEY_WEEKLY_CARRYOVER_DAY_VI;
    			break;    			
    		default:
    			mKey =  KEY_WEEKLY_CARRYOVER_DAY_VII; 			
    	}
        
    	updateValues.put(mKey, carryOver);

    	String where = KEY_WEEKLY_WEEK + "=? AND "+KEY_WEEKLY_YEAR+" =? AND "+KEY_GENERIC_TYPEPOINTS+"=?";
		String whereArgs[] = { Integer.toString(weekNum), Integer.toString(yearNum), Integer.toString(Utils.getValuesTypeForDataBase()) };

		db.update(DATABASE_TABLE_WEEKLY, updateValues, where, whereArgs);
		
		reQuery();
    }
    
    /**
     * Reads one day's carry-over from mWeekCursor as an int. It takes day numbers 1 to 6, which
     * equal Calendar.SUNDAY to Calendar.FRIDAY, and any other number reads day VII. Returns 0 when
     * getWeek has not run or its cursor has no row.
     */
    public int getCarryOverDay(int day)
    {
    	int iVal = 0;
    	
        if (mWeekCursor != null)
        {
       	
			boolean bSuccess = (mWeekCursor).moveToFirst();
	        if (bSuccess)
	        {
	        	float vSuccess = 0; 
	        	switch (day)
	        	{
	        	case 1:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_I);
	        		break;
	        	case 2:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_II);
	        		break;
	        	case 3:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_III);
	        		break;
	        	case 4:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_IV);
	        		break;

	        	case 5:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_V);
	        		break;
	        	case 6:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_VI);
	        		break;
	        	default:	
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_VII);
	        	}
	        	// The cast truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2.
	        	iVal = (int)vSuccess;
	        }
        }
        
    	return iVal;
    }

    /**
     * Sums the seven carry-over values as a float and truncates once at the end, so 2.5 + 1.6 with
     * the rest 0 gives 4.1 and returns 4. Requires getWeek first.
     */
    public int getCarryOverWeek()
    {
    	float nTotalVal = 0;

		(mWeekCursor).moveToFirst();
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_I);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_II);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_III);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_IV);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_V);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_VI);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_CARRYOVER_DAY_VII);
    	return (int)nTotalVal;
    }
    
    /**
     * Same sum over mWidgetCursorWeek; getWidgetWeek has to run first.
     */
    public int getWidgetCarryOverWeek()
    {
    	float nTotalVal = 0;

		(mWidgetCursorWeek).moveToFirst();
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_CARRYOVER_DAY_I);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_CARRYOVER_DAY_II);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_CARRYOVER_DAY_III);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_CARRYOVER_DAY_IV);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_CARRYOVER_DAY_V);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_CARRYOVER_DAY_VI);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_CARRYOVER_DAY_VII);
    	return (int)nTotalVal;
    }

    

    /**
     * Stores the activity earned on one day of the week, with the same row selection and day
     * mapping as setWeeklyUsedAmount, then requeries.
     */
    public void setActivityEarnedAmount(int weekNum, int yearnum, int nDayWeek, float iActivityEarned)
    {
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
    	ContentValues updateValues = new ContentValues();
    	String mKey;
    	switch (nDayWeek)
    	{
    		case Calendar.SUNDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYEARNED_DAY_I;
    			break;
    		case Calendar.MONDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYEARNED_DAY_II;
    			break;
    		case Calendar.TUESDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYEARNED_DAY_III;
    			break;
    		case Calendar.WEDNESDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYEARNED_DAY_IV;
    			break;   			
    		case Calendar.THURSDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYEARNED_DAY_V;
    			break; 
    		case Calendar.FRIDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYEARNED_DAY_VI;
    			break;    			
    		default:
    			mKey =  KEY_WEEKLY_ACTIVITYEARNED_DAY_VII; 			
    	}
        
    	updateValues.put(mKey, iActivityEarned);

    	String where = KEY_WEEKLY_WEEK + "=? AND "+KEY_WEEKLY_YEAR+" =? AND "+KEY_GENERIC_TYPEPOINTS+"=?";
		String whereArgs[] = { Integer.toString(weekNum), Integer.toString(yearnum), Integer.toString(Utils.getValuesTypeForDataBase()) };

		db.update(DATABASE_TABLE_WEEKLY, updateValues, where, whereArgs);
		
		reQuery();
    }

    /**
     * Reads one day's activity-used value from mWeekCursor, returning 0 when getWeek has not run
     * or its cursor is empty.
     */
    public float getActivityUsedAmount(int nDayWeek)
    {
    	float iVal = 0;
    	
        if (mWeekCursor != null)
        {
			boolean bSuccess = (mWeekCursor).moveToFirst();
	        if (bSuccess)
	        {
	        	float vSuccess = 0; 
	        	switch (nDayWeek)
	        	{
	        	case Calendar.SUNDAY:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_I);
	        		break;
	        	case Calendar.MONDAY:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_II);
	        		break;
	        	case Calendar.TUESDAY:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_III);
	        		break;
	        	case Calendar.WEDNESDAY:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_IV);
	        		break;   			
	        	case Calendar.THURSDAY:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_V);
	        		break; 
	        	case Calendar.FRIDAY:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_VI);
	        		break;    			
	        	default:
	        		vSuccess = (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_VII);
	        	}
	        	iVal = vSuccess;
	        }
        }
        
    	return iVal;
    }
    
    
    
    /**
     * Stores the activity used on one day of the week, with the same row selection and day mapping
     * as the other weekly setters, then requeries.
     */
    public void setActivityUsedAmount(int weekNum, int yearnum, int nDayWeek, float iActivityUsed)
    {
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
    	ContentValues updateValues = new ContentValues();
    	String mKey;
    	switch (nDayWeek)
    	{
    		case Calendar.SUNDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYUSED_DAY_I;
    			break;
    		case Calendar.MONDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYUSED_DAY_II;
    			break;
    		case Calendar.TUESDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYUSED_DAY_III;
    			break;
    		case Calendar.WEDNESDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYUSED_DAY_IV;
    			break;   			
    		case Calendar.THURSDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYUSED_DAY_V;
    			break; 
    		case Calendar.FRIDAY:
    			mKey =  KEY_WEEKLY_ACTIVITYUSED_DAY_VI;
    			break;    			
    		default:
    			mKey =  KEY_WEEKLY_ACTIVITYUSED_DAY_VII; 			
    	}
        
    	updateValues.put(mKey, iActivityUsed);

    	String where = KEY_WEEKLY_WEEK + "=? AND "+KEY_WEEKLY_YEAR+" =? AND "+KEY_GENERIC_TYPEPOINTS+"=?";
		String whereArgs[] = { Integer.toString(weekNum), Integer.toString(yearnum), Integer.toString(Utils.getValuesTypeForDataBase()) };

		db.update(DATABASE_TABLE_WEEKLY, updateValues, where, whereArgs);
		
		reQuery();
    }
    
    /**
     * Reads one day's activity earned from mWeekCursor with no null or empty check; getWeek has to
     * run first.
     */
    public float getWeekArrayEarnedDay(int day)
    {
    	float nTotalVal = 0;
		(mWeekCursor).moveToFirst();
    	switch (day)
    	{
    		case Calendar.SUNDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_I);
    			break;
    		case Calendar.MONDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_II);
    			break;
    		case Calendar.TUESDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_III);
    			break;
    		case Calendar.WEDNESDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_IV);
    			break;   			
    		case Calendar.THURSDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_V);
    			break; 
    		case Calendar.FRIDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_VI);
    			break;    			
    		default:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_VII);    			
    	}
    	return nTotalVal;    	
    }
    
    /**
     * Reads the same activity-used columns as getActivityUsedAmount but without its null and empty
     * guards.
     */
    public float getWeekArrayUsedDay(int day)
    {
    	float nTotalVal = 0;
		(mWeekCursor).moveToFirst();
    	switch (day)
    	{
    		case Calendar.SUNDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_I);
    			break;
    		case Calendar.MONDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_II);
    			break;
    		case Calendar.TUESDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_III);
    			break;
    		case Calendar.WEDNESDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_IV);
    			break;   			
    		case Calendar.THURSDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_V);
    			break; 
    		case Calendar.FRIDAY:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_VI);
    			break;    			
    		default:
    			nTotalVal= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_VII);    			
    	}
    	return nTotalVal;    	
    }
    
    
    /**
     * Widget version of getWeekArrayEarnedDay, reading mWidgetCursorWeek with the same day
     * mapping.
     */
    public float getWidgetWeekArrayEarnedDay(int day)
    {
    	float nTotalVal = 0;
		(mWidgetCursorWeek).moveToFirst();
    	switch (day)
    	{
    		case Calendar.SUNDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_I);
    			break;
    		case Calendar.MONDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_II);
    			break;
    		case Calendar.TUESDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_III);
    			break;
    		case Calendar.WEDNESDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_IV);
    			break;   			
    		case Calendar.THURSDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_V);
    			break; 
    		case Calendar.FRIDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_VI);
    			break;    			
    		default:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_VII);    			
    	}
    	return nTotalVal;    	
    }
    
    public float getWidgetWeekArrayUsedDay(int day)
    {
    	float nTotalVal = 0;
		(mWidgetCursorWeek).moveToFirst();
    	switch (day)
    	{
    		case Calendar.SUNDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_I);
    			break;
    		case Calendar.MONDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_II);
    			break;
    		case Calendar.TUESDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_III);
    			break;
    		case Calendar.WEDNESDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_IV);
    			break;   			
    		case Calendar.THURSDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_V);
    			break; 
    		case Calendar.FRIDAY:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_VI);
    			break;    			
    		default:
    			nTotalVal= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_VII);    			
    	}
    	return nTotalVal;    	
    }
    
    /**
     * Sums the seven activity-earned values of the week row in mWeekCursor.
     */
    public float getWeekArrayEarnedTotal()
    {
    	float nTotalVal = 0;
		(mWeekCursor).moveToFirst();
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_I);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_II);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_III);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_IV);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_V);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_VI);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_VII); 	
    	return nTotalVal;
    }
    
    /**
     * Sums the seven activity-used values of the week row in mWeekCursor.
     */
    public float getWeekArrayUsedTotal()
    {
    	float nTotalVal = 0;
		(mWeekCursor).moveToFirst();
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_I);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_II);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_III);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_IV);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_V);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_VI);
		nTotalVal+= (mWeekCursor).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_VII); 	
    	return nTotalVal;
    }
    
    
    public float getWidgetWeekArrayEarnedTotal()
    {
    	float nTotalVal = 0;
		(mWidgetCursorWeek).moveToFirst();
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_I);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_II);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_III);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_IV);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_V);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_VI);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYEARNED_DAY_VII); 	
    	return nTotalVal;
    }
    
    public float getWidgetWeekArrayUsedTotal()
    {
    	float nTotalVal = 0;
		(mWidgetCursorWeek).moveToFirst();
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_I);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_II);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_III);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_IV);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_V);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_VI);
		nTotalVal+= (mWidgetCursorWeek).getFloat(POS_WEEKLY_ACTIVITYUSED_DAY_VII); 	
    	return nTotalVal;
    }

    /**
     * Widget version of getWeeklyValueArrayUsedTotal: nWeeklyTotal minus the seven weekly-used
     * values of mWidgetCursorWeek.
     */
    public float getWidgetWeeklyValueArrayUsedTotal(float nWeeklyTotal)
    {
    	float nTotalVal = nWeeklyTotal;
		(mWidgetCursorWeek).moveToFirst();
		nTotalVal-= (mWidgetCursorWeek).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_I);
		nTotalVal-= (mWidgetCursorWeek).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_II);
		nTotalVal-= (mWidgetCursorWeek).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_III);
		nTotalVal-= (mWidgetCursorWeek).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_IV);
		nTotalVal-= (mWidgetCursorWeek).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_V);
		nTotalVal-= (mWidgetCursorWeek).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_VI);
		nTotalVal-= (mWidgetCursorWeek).getFloat(POS_WEEKLY_WEEKLYUSED_DAY_VII); 		
    	return nTotalVal;
    }
    
	/**
	 * Loads every daily row dated on or after nDate for the current value type, oldest first, into
	 * mSearchCursor and returns how many there are. The getArray getters then read rows 0 to count
	 * minus one.
	 */
	public int searchDatabaseDayEntries(String nDate) 
	{
		int num = 0;
		
	    if (mSearchCursor != null)
		{
			if (myActivity != null)
				myActivity.stopManagingCursor(mSearchCursor);
			mSearchCursor.close();
		}
	
		String sqlQuery = "select * from daily where "+KEY_DAILY_DATE+" >= ?";
		sqlQuery = sqlQuery + " AND " + KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase());
		sqlQuery = sqlQuery + " order by "+KEY_DAILY_DATE+" ASC";
		
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		// The date is bound as a parameter, while the value-type number is written into the SQL
		// text.
		mSearchCursor = db.rawQuery(sqlQuery, new String[] { String.valueOf(nDate) });
		
		if (myActivity != null)
			myActivity.startManagingCursor(mSearchCursor);
		if (mSearchCursor != null)
		{
			mSearchCursor.moveToFirst();
			num = mSearchCursor.getCount();
		}
		return num;
	}
	
	/**
	 * Same as searchDatabaseDayEntries without the date bound: all daily rows of the current value
	 * type, oldest first.
	 */
	public int searchAllDatabaseDayEntries() 
	{
		int num = 0;

	    if (mSearchCursor != null)
		{
			if (myActivity != null)
				myActivity.stopManagingCursor(mSearchCursor);
			mSearchCursor.close();
		}
	
		String sqlQuery = "select * from daily where " + KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase());
		
		sqlQuery = sqlQuery + " order by "+KEY_DAILY_DATE+" ASC";
		
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
		mSearchCursor = db.rawQuery(sqlQuery, null);
		if (myActivity != null)
			myActivity.startManagingCursor(mSearchCursor);
		if (mSearchCursor != null)
		{
			mSearchCursor.moveToFirst();
			num = mSearchCursor.getCount();
		}
		return num;
	}
	
    /**
     * Reads column nValue of row position from mSearchCursor as a string; the float and integer
     * versions below read the same cursor.
     */
    public String getArrayString(int position, int nValue)
    {
        mSearchCursor.moveToPosition(position);
        return mSearchCursor.getString(nValue);
    }

    public float getArrayFloat(int position, int nValue)
    {
        mSearchCursor.moveToPosition(position);
        return mSearchCursor.getFloat(nValue);
    }

    public int getArrayInteger(int position, int nValue)
    {
    	mSearchCursor.moveToPosition(position);
        return mSearchCursor.getInt(nValue);
    }

	/**
	 * Loads goal tracker rows of one primary type on one date into mGoalCursor and returns their
	 * count. There is no value-type filter; goaltracker has no typepoints column.
	 */
	public int getGoalForDate(int typeOfGoal, Calendar iCal)
	{
		int num = 0;

		if (mGoalCursor != null)
		{
			if (myActivity != null)
				myActivity.stopManagingCursor(mGoalCursor);
			mGoalCursor.close();
		}

		String dateString = Utils.makeDateString(iCal);
		
		String  sqlQuery = "select * from goaltracker where " + KEY_TRACKER_PRIMARYTYPE + "= " 
							+ Integer.toString(typeOfGoal) 
							+ " AND " + KEY_HEALTHY_DATE + " = '" + dateString + "'";        			

		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();
		}
		mGoalCursor = db.rawQuery(sqlQuery, null);
		if (myActivity != null)
			myActivity.startManagingCursor(mGoalCursor);
		if (mGoalCursor != null)
		{
			mGoalCursor.moveToFirst();
			num = mGoalCursor.getCount();
		}


		return num;
	}

	/**
	 * Loads all goal tracker rows of one primary type into mGoalCursor, newest date first when
	 * bDesc is true and oldest first otherwise, and returns the count. Rows sharing a date come
	 * highest _id first in both orders.
	 */
	public int searchGoalDatabase(int iPrimary, boolean bDesc)
	{
		int num = 0;

		if (mGoalCursor != null)
		{
			if (myActivity != null)
				myActivity.stopManagingCursor(mGoalCursor);
			mGoalCursor.close();
		}

		String  sqlQuery;
		if (bDesc)
		{
			sqlQuery = "select * from goaltracker where " + KEY_TRACKER_PRIMARYTYPE + "= " + Integer.toString(iPrimary) 
			+ " order by " + KEY_HEALTHY_DATE + " desc,"+KEY_ROWID+" desc ";        			
		}
		else
		{
			sqlQuery = "select * from goaltracker where " + KEY_TRACKER_PRIMARYTYPE + "= " + Integer.toString(iPrimary) 
			+ " order by " + KEY_HEALTHY_DATE + " asc,"+KEY_ROWID+" desc ";        			
		}

		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();
		}
		mGoalCursor = db.rawQuery(sqlQuery, null);
		if (myActivity != null)
			myActivity.startManagingCursor(mGoalCursor);
		if (mGoalCursor != null)
		{
			mGoalCursor.moveToFirst();
			num = mGoalCursor.getCount();
		}


		return num;
	}
	
	/**
	 * Loads one goal tracker row by id into mGoalCursor; returns 1 when found and 0 otherwise,
	 * since _id is the primary key.
	 */
	public int getGoalRow(int mRowID)
	{
		int num = 0;

		if (mGoalCursor != null)
		{
			if (myActivity != null)
				myActivity.stopManagingCursor(mGoalCursor);
			mGoalCursor.close();
		}

		String  sqlQuery = "select * from goaltracker where " + KEY_ROWID + " =" + Integer.toString(mRowID);
		      			
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();
		}

		mGoalCursor = db.rawQuery(sqlQuery, null);
		if (myActivity != null)
    		myActivity.startManagingCursor(mGoalCursor);		
		
		if (mGoalCursor != null)
		{
			mGoalCursor.moveToFirst();
			num = mGoalCursor.getCount();
		}
		
		return num;
	}
	
	/**
	 * Row count of whatever mGoalCursor holds from the last goal query, or 0 before the first one.
	 */
	public int getGoalCount()
	{
		int iVal = 0;
		if (mGoalCursor == null)
		{
			iVal = 0;
		}
		else
		{
			iVal = mGoalCursor.getCount();
		}
		return iVal;
	}
	
	/**
	 * Replaces the entry for one date and primary type: rows matching both are deleted, then one
	 * row is inserted, so repeated saves for a day keep a single row. java.sql.Date.toString
	 * writes the date as yyyy-mm-dd, the text stored in entrydate. Cached cursors are not
	 * requeried.
	 */
	public void insertGoalEntry(java.sql.Date mDate, float iPrimary, float iSecondary, float iValue)
	{
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}

    	// The delete compares entrydate with the same toString text that the insert below stores,
    	// so a matching earlier save is found.
    	db.delete(DATABASE_TABLE_GOALTRACKER, KEY_HEALTHY_DATE+"=? AND "+KEY_TRACKER_PRIMARYTYPE +"=?", new String[] { mDate.toString(), Float.toString(iPrimary) });
    	
        ContentValues initialValues = new ContentValues();
        
        initialValues.put(KEY_HEALTHY_DATE, mDate.toString());
        initialValues.put(KEY_TRACKER_PRIMARYTYPE, iPrimary);
        initialValues.put(KEY_TRACKER_SECONDARYTYPE, iSecondary);
        initialValues.put(KEY_TRACKER_VALUE, iValue);
        
        db.insert(DATABASE_TABLE_GOALTRACKER, null, initialValues);    	
	}
	
	/**
	 * Changes the value, secondary type and date of one goal tracker row by id, then requeries
	 * cached cursors so mGoalCursor shows the edit.
	 */
	public void editGoalWeightEntry(int mRowID, float mWeightType, java.sql.Date iDate, float iWeight)
	{
        ContentValues updateValues = new ContentValues();

        updateValues.put(KEY_TRACKER_VALUE, iWeight);
        updateValues.put(KEY_TRACKER_SECONDARYTYPE, mWeightType);
        updateValues.put(KEY_HEALTHY_DATE, iDate.toString());
      
    	if (db == null)
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	} 
        
		String where = KEY_ROWID + "=?";
		String whereArgs[] = { Integer.toString(mRowID) };

		db.update(DATABASE_TABLE_GOALTRACKER, updateValues, where, whereArgs);
		reQuery();		
	}
	
	/**
	 * Goal getters read column nValue of row position in mGoalCursor, as filled by getGoalForDate,
	 * searchGoalDatabase or getGoalRow.
	 */
	public float getGoalArrayFloat(int position, int nValue)
	{
		mGoalCursor.moveToPosition(position);
		return mGoalCursor.getFloat(nValue);
	}
	
	public int getGoalArrayInteger(int position, int nValue)
	{
		mGoalCursor.moveToPosition(position);
		return mGoalCursor.getInt(nValue);
	}
	
	public String getGoalArrayString(int position, int nValue)
	{
		mGoalCursor.moveToPosition(position);
		return mGoalCursor.getString(nValue);		
	}
	
	/**
	 * Parses column nValue of row position in mGoalCursor as year, month and day tokens. A null
	 * cursor or a position outside the result gives the current date instead.
	 */
	public java.sql.Date getGoalArrayDate(int position, int nValue)
	{
		java.sql.Date retDate = null;
		if (mGoalCursor == null)
		{
			Log.e(TAG, "mGoalCursor on date NULL cursor");
			java.sql.Date nowDate = new java.sql.Date(System.currentTimeMillis());
			retDate = nowDate;
		}
		else
		{
			// moveToPosition returns false for a position below 0 or at or past the count, which
			// leads to the current-date fallback.
			boolean bCusorMove = mGoalCursor.moveToPosition(position); 
			if (bCusorMove)
			{
				String tString = mGoalCursor.getString(nValue);
				StringTokenizer strDateTok = new StringTokenizer(tString, "- ");
				final int year = Integer.parseInt(strDateTok.nextToken());
				final int month = Integer.parseInt(strDateTok.nextToken());
				final int day = Integer.parseInt(strDateTok.nextToken());			

				// This constructor takes a 0-based month
				retDate = new java.sql.Date((year - 1900), month - 1, day);

			}
			else
			{
				java.sql.Date nowDate = new java.sql.Date(System.currentTimeMillis());
				retDate = nowDate;				
			}
		}
		return retDate;
	}

	/**
	 * Deletes a goal tracker row by id; db has to be open already since no open check runs here.
	 */
	public void deleteGoalRow(int position)
	{
	    db.delete(DATABASE_TABLE_GOALTRACKER,
	              KEY_ROWID + "=" + position,
	              null);
	}

	
	/**
	 * Returns one integer column of the healthy row for mDate and the current value type, creating
	 * a zeroed row first when none exists. A local cursor is used and closed before returning, so
	 * no cached cursor changes. Example: nValue = POS_HEALTHY_FRUIT (4) returns the fruit count.
	 */
	public synchronized int getHealthDayField(Calendar mDate, int nValue)
	{
		Cursor mHealthyCursor = null;
		 
		
        String nDateString = Utils.makeDateString(mDate);
        
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
		String sqlQuery = "select * from healthy where entrydate='" + nDateString + "'";
		sqlQuery = sqlQuery + " AND " + KEY_GENERIC_TYPEPOINTS + " = " + Integer.toString(Utils.getValuesTypeForDataBase());
		mHealthyCursor = db.rawQuery(sqlQuery, null);
		
		if (mHealthyCursor != null)
		{
			mHealthyCursor.moveToFirst();
			final int num = mHealthyCursor.getCount();
		
			if (num == 0)
			{
				//day is not available
				CloseCursor(mHealthyCursor);
				insertDefaultHealthDay(mDate);
				mHealthyCursor = db.rawQuery(sqlQuery, null);
				mHealthyCursor.moveToFirst();
			}
		}
		else
		{
			CloseCursor(mHealthyCursor);
			insertDefaultHealthDay(mDate);
			mHealthyCursor = db.rawQuery(sqlQuery, null);
			mHealthyCursor.moveToFirst();
		}
		
		mHealthyCursor.moveToFirst();
		int val = mHealthyCursor.getInt(nValue);
		CloseCursor(mHealthyCursor);
		return val;		
	}
	
	/**
	 * Closes the given cursor when it is not null; any field that held it still refers to the
	 * closed cursor.
	 */
	private void CloseCursor(Cursor myCursor)
	{
	    if (myCursor!= null)
		{
			myCursor.close();
		}		
	}
	
	
	/**
	 * Inserts a healthy row of zeros for mDate and the current value type, without checking for an
	 * existing row; KEY_DAILY_DATE works here because it is the same entrydate column name.
	 */
	public void insertDefaultHealthDay(Calendar mDate) 
	{
        String nDateString = Utils.makeDateString(mDate);
        
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DAILY_DATE, nDateString);
        initialValues.put(KEY_HEALTHY_LIQUIDS, 0);
        initialValues.put(KEY_HEALTHY_MILK, 0);
        initialValues.put(KEY_HEALTHY_FRUIT, 0);
        initialValues.put(KEY_HEALTHY_MULTI, 0);
        initialValues.put(KEY_HEALTHY_HEALTH, 0);
        initialValues.put(KEY_HEALTHY_ACTIVITY, 0);
        initialValues.put(KEY_GENERIC_TYPEPOINTS, Utils.getValuesTypeForDataBase());
        
        db.insert(DATABASE_TABLE_HEALTHY, null, initialValues);
    }

	   /**
	    * Overwrites all six counters of the healthy row for mCal and the current value type, then
	    * requeries. When that row does not exist nothing changes, so getHealthDayField has to have
	    * run for the date.
	    */
	   public void setHealthyValues(Calendar mCal, int liquids, int milk, int fruit, int multi, int health, int activity)
	    {
	    	ContentValues updateValues = new ContentValues();
	        updateValues.put(KEY_HEALTHY_LIQUIDS, liquids);
	        updateValues.put(KEY_HEALTHY_MILK, milk);
	        updateValues.put(KEY_HEALTHY_FRUIT, fruit);
	        updateValues.put(KEY_HEALTHY_MULTI, multi);
	        updateValues.put(KEY_HEALTHY_HEALTH, health);
	        updateValues.put(KEY_HEALTHY_ACTIVITY, activity);

			if (db == null)
			{
				db = DBHelper.getWritableDatabase();
			}
	    	if (!db.isOpen())
	    	{
	    		db = DBHelper.getWritableDatabase();
	    	} 
	        
	        String nDateString = Utils.makeDateString( mCal);
	        String where = KEY_DAILY_DATE + "=? AND "+KEY_GENERIC_TYPEPOINTS+"=?";
			String whereArgs[] = { nDateString, Integer.toString(Utils.getValuesTypeForDataBase()) };
			db.update(DATABASE_TABLE_HEALTHY, updateValues, where, whereArgs);
			
			reQuery();
	   }
	
	
	/**
	 * Returns column nValue of the note row for mDate, inserting an empty note first when none
	 * exists. Notes have no typepoints column, so one note serves every value type. The local
	 * cursor is closed before returning.
	 */
	public String getNoteForDay(Calendar mDate, int nValue)
	{
		Cursor mNotesCursor = null;
		 
        String nDateString = Utils.makeDateString(mDate);
        
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
		String sqlQuery = "select * from notes where " + KEY_NOTES_DATE + "='" + nDateString + "'";
		mNotesCursor = db.rawQuery(sqlQuery, null);
		
		if (mNotesCursor != null)
		{
			mNotesCursor.moveToFirst();
			
			final int num = mNotesCursor.getCount();
		
			if (num == 0)
			{
				//day is not available
				CloseCursor(mNotesCursor);
				insertDefaultNote(mDate);
				mNotesCursor = db.rawQuery(sqlQuery, null);
				mNotesCursor.moveToFirst();
			}
		}
		else
		{
			CloseCursor(mNotesCursor);
			insertDefaultNote(mDate);
			mNotesCursor = db.rawQuery(sqlQuery, null);
			mNotesCursor.moveToFirst();
		}
		
		mNotesCursor.moveToFirst();
		String retString = mNotesCursor.getString(nValue);
		CloseCursor(mNotesCursor);
		return retString;

	}
	
	/**
	 * Inserts an empty-string note for mDate without checking for an existing one.
	 */
	public void insertDefaultNote(Calendar mDate)
	{
        String nDateString = Utils.makeDateString(mDate);
        
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}
    	
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NOTES_DATE, nDateString);
        initialValues.put(KEY_NOTES_DATA, "");
        
        db.insert(DATABASE_TABLE_NOTES, null, initialValues);
	}
	
	/**
	 * Overwrites the text of every notes row with mCal's date string, then requeries. Only isOpen
	 * is checked, so db must not be null when this runs.
	 */
	public void setNoteString(Calendar mCal, String note)
	{
    	ContentValues updateValues = new ContentValues();
        updateValues.put(KEY_NOTES_DATA, note);

		if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();
		} 
        
        String nDateString = Utils.makeDateString( mCal);
        String where = KEY_NOTES_DATE + "=?";
		String whereArgs[] = { nDateString };
		db.update(DATABASE_TABLE_NOTES, updateValues, where, whereArgs);
		
		reQuery();
	}
	

	

	/**
	 * Keeps one date per goal id in goaldates: it counts existing rows through getUsersGoalDate,
	 * which also replaces mUserGoalDateCursor, and updates them when there are any, otherwise
	 * inserts one. mEnabled goes into goalset. getUsersGoalDate calls db.isOpen() first, so the
	 * database must already be open.
	 */
	public void saveUsersGoalDate(int mGoalId, Calendar mAddDate, int mEnabled)
	{
		// check if we have already added a goaldate
		int num = getUsersGoalDate(mGoalId);
        ContentValues initialValues ;
		
		if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();
		}

        // The formatted text joins year, month and day with hyphens, the layout getCursorDate
        // splits apart when reading it back.
        String currentDate = (String) DateFormat.format("yyyy-MM-dd",mAddDate);		
		if (num != 0)
		{		
			ContentValues updateValues = new ContentValues();

			updateValues.put(KEY_STATS_GOALDATE_DATESET, mEnabled);
			updateValues.put(KEY_STATS_GOALDATE_DATE, currentDate);

			if (!db.isOpen())
			{
				db = DBHelper.getWritableDatabase();
			} 

			String where = KEY_STATS_GOALDATEGOALID + "=?";
			String whereArgs[] = { Integer.toString(mGoalId) };

			// When more than one row has this goal id, every one of them is updated.
			db.update(DATABASE_TABLE_GOALDATES, updateValues, where, whereArgs);
		}
		else
		{
	        initialValues = new ContentValues();

			if (db == null)
			{
				db = DBHelper.getWritableDatabase();
			}
	    	if (!db.isOpen())
	    	{
	    		db = DBHelper.getWritableDatabase();
	    	}		

	        initialValues.put(KEY_STATS_GOALDATEGOALID, mGoalId);
	        initialValues.put(KEY_STATS_GOALDATE_DATESET, mEnabled);
	        initialValues.put(KEY_STATS_GOALDATE_DATE, currentDate);

	        db.insert(DATABASE_TABLE_GOALDATES, null, initialValues);			
		}
		
	}

	/**
	 * Loads the goaldates rows of goalid into the public mUserGoalDateCursor and returns their
	 * count, without creating a default. The date can then be read with getCursorDate(0,
	 * POS_STATS_GOALDATE_DATE, mUserGoalDateCursor).
	 */
	public int getUsersGoalDate(int goalid)
	{
		// get its value

		if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();
		}
		if (mUserGoalDateCursor != null)
		{
			if (myActivity != null)
				myActivity.stopManagingCursor(mUserGoalDateCursor);
			 mUserGoalDateCursor.close();
		}

		String  sqlQuery = "select * from goaldates where " + KEY_STATS_GOALDATEGOALID + " = " + Integer.toString(goalid);
		mUserGoalDateCursor = db.rawQuery(sqlQuery, null);
		if (myActivity != null)
			myActivity.startManagingCursor(mUserGoalDateCursor);

		int num = 0;
		if (mUserGoalDateCursor != null)
		{
			mUserGoalDateCursor.moveToFirst();
			num = mUserGoalDateCursor.getCount();
		}
		return num;
	}

	
	/**
	 * Leaves the user's goal row in the public mUserStatsCursor, creating a zeroed one if it is
	 * missing. Returns the number of rows now there.
	 */
	public int getUsersGoal(int goalid)
	{
		// get its value

		if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();
		}
		if (mUserStatsCursor != null)
		{
			if (myActivity != null)
				myActivity.stopManagingCursor(mUserStatsCursor);
			 mUserStatsCursor.close();
		}
		
		String  sqlQuery = "select * from userstats where " + KEY_STATS_GOALID + " = " + Integer.toString(goalid);
		mUserStatsCursor = db.rawQuery(sqlQuery, null);
		if (myActivity != null)
			myActivity.startManagingCursor(mUserStatsCursor);
		
		int num = 0;
		if (mUserStatsCursor != null)
		{
			mUserStatsCursor.moveToFirst();
			num = mUserStatsCursor.getCount();
			// No stats row yet: the cursor is released, a zeroed row is inserted and the query
			// rerun, so the count returned from this path is the new row's 1.
			if (num == 0)
			{
				if (myActivity != null)
					myActivity.stopManagingCursor(mUserStatsCursor);
				CloseCursor(mUserStatsCursor);
				insertDefaultGoals(goalid);
				mUserStatsCursor = db.rawQuery(sqlQuery, null);
				mUserStatsCursor.moveToFirst();
				num = mUserStatsCursor.getCount();
			}
		}

		else
		{
			// do this anyway as we havent been able to query
			CloseCursor(mUserStatsCursor);
			// In this branch num is not updated and stays 0 even though a row is inserted.
			insertDefaultGoals(goalid);
			mUserStatsCursor = db.rawQuery(sqlQuery, null);
			mUserStatsCursor.moveToFirst();
		}
		return num;		
		
	}
	
	/**
	 * Inserts a userstats row for goalid with every value 0. getUsersGoal calls it only when the
	 * goal has no row; calling it directly adds another row.
	 */
	public void insertDefaultGoals(int goalid)
	{
		if (db == null)
		{
			Log.e(TAG, "insertDefaultGoals null db");
			db = DBHelper.getWritableDatabase();
		}
    	if (!db.isOpen())
    	{
    		db = DBHelper.getWritableDatabase();
    	}

    	
    	ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATS_GOALID, goalid);
		initialValues.put(KEY_STATS_GOAL_SET, 0);
		initialValues.put(KEY_STATS_GOAL_PRIMARY, 0);
		initialValues.put(KEY_STATS_GOAL_SECONDARY, 0);
		initialValues.put(KEY_STATS_GOAL_SUBTYPE, 0);

		db.insert(DATABASE_TABLE_USERSTATS, null, initialValues); 
	}
	
	/**
	 * Updates the set flag, both goal values and the subtype of one userstats row selected by _id,
	 * not by goalid; the id can be read at POS_STATS_ROWID from mUserStatsCursor. Cached cursors
	 * are not requeried.
	 */
	public void updateGoal(int mRowId, float iValuePrimary, float iValueSecondary, int goalset, int subtype)
	{
		ContentValues updateValues = new ContentValues();
		
		updateValues.put(KEY_STATS_GOAL_SET, goalset);
		updateValues.put(KEY_STATS_GOAL_PRIMARY, iValuePrimary);   
		updateValues.put(KEY_STATS_GOAL_SECONDARY, iValueSecondary);
		updateValues.put(KEY_STATS_GOAL_SUBTYPE, subtype);
		
		if (!db.isOpen())
		{
			db = DBHelper.getWritableDatabase();
		}  
		String where = KEY_STATS_ROWID + "=?";
		String whereArgs[] = { Integer.toString(mRowId) };
		db.update(DATABASE_TABLE_USERSTATS, updateValues, where, whereArgs);
	}

	/**
	 * Reads column nValue of row position from any cursor, such as mUserStatsCursor. Returns 0
	 * when the cursor is null or the position is outside its rows.
	 */
	public float getCursorFloat(int position, int nValue, Cursor mCursor)
	{
		float retFloat = 0;
		if (mCursor == null)
		{
			Log.e(TAG, "getCursorFloat NULL cursor");
			retFloat = 0;
		}
		else
		{
			boolean bCusorMove = mCursor.moveToPosition(position); 
			if (bCusorMove)
			{
				retFloat = mCursor.getFloat(nValue);
			}
			else
			{
				retFloat = 0;
			}
		}
		return retFloat;
	}

	/**
	 * Integer version of getCursorFloat, with the same 0 result for a null cursor or an
	 * out-of-range position.
	 */
	public int getCursorInteger(int position, int nValue, Cursor mCursor)
	{
		int retInt = 0;
		if (mCursor == null)
		{
			Log.e(TAG, "getCursorInteger NULL cursor");
			retInt = 0;
		}
		else
		{
			boolean bCusorMove = mCursor.moveToPosition(position); 
			if (bCusorMove)
			{
				retInt = mCursor.getInt(nValue);
			}
			else
			{
				retInt = 0;
			}
		}
		
		return retInt;

	}
	
	/**
	 * Parses year, month and day tokens from column nValue into a Calendar that keeps the current
	 * time of day. A null cursor or out-of-range position returns the current date and time.
	 */
	public Calendar getCursorDate(int position, int nValue, Cursor mCursor)
	{
		Calendar retDate = null;
		if (mCursor == null)
		{
			Log.e(TAG, "getCursorDate NULL cursor");
			retDate = Calendar.getInstance();
		}
		else
		{

			boolean bCusorMove = mCursor.moveToPosition(position); 
			if (bCusorMove)
			{

				String tString = mCursor.getString(nValue);
				StringTokenizer strDateTok = new StringTokenizer(tString, "- ");
				final int year = Integer.parseInt(strDateTok.nextToken());
				final int month = Integer.parseInt(strDateTok.nextToken());			
				final int day = Integer.parseInt(strDateTok.nextToken());			
				retDate = Calendar.getInstance();
				retDate.set(Calendar.YEAR, year);
				retDate.set(Calendar.MONTH, month-1);
				retDate.set(Calendar.DAY_OF_MONTH, day);
			}
			else
			{
				retDate = Calendar.getInstance();				
			}
		}
		return retDate;
	}
	
    /**
     * SQLiteOpenHelper subclass for the "tracker" database file at DATABASE_VERSION. It is static,
     * so it holds no reference to the outer instance.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs when the database file does not exist yet and creates all nine tables in their
         * current column order, the order the POS_ indexes assume.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_DAILY_CREATE);
            db.execSQL(DATABASE_WEEKLY_CREATE);
    		db.execSQL(DATABASE_GOALTRACKER_CREATE);
    		db.execSQL(DATABASE_HEALTHY_CREATE);
    		db.execSQL(DATABASE_NOTES_CREATE);
    		db.execSQL(DATABASE_USERSTATS_CREATE);
    		db.execSQL(DATABASE_GOALDATES_CREATE);
    		db.execSQL(DATABASE_PEDOMETER_CREATE);
    		db.execSQL(DATABASE_PEDOMETER_RECORDS_CREATE);
        }

        /**
         * Migrates an existing database to version 11. Each branch handles one old version: it
         * creates the tables its statements treat as absent and adds typepoints and carry-over
         * columns with ALTER TABLE, whose default 0 fills existing rows. Any other pair of
         * versions drops tables and rebuilds them through onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	       	if (oldVersion <= newVersion) 
	        {

		       	// The version 1 branch creates the seven tables other than daily and weekly, then
		       	// adds the new columns to those two.
		       	if (oldVersion == 1 && newVersion == 11)
		        {
		       		Log.d(TAG, "From 1 to latest");
		    		db.execSQL(DATABASE_GOALTRACKER_CREATE);
		    		db.execSQL(DATABASE_HEALTHY_CREATE);
		    		db.execSQL(DATABASE_NOTES_CREATE);
		    		db.execSQL(DATABASE_USERSTATS_CREATE);
		    		db.execSQL(DATABASE_GOALDATES_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_RECORDS_CREATE);
		    		// ALTER TABLE ADD appends a column at the end of the table, so in migrated
		    		// tables the new columns land after whatever columns the old table ended with.
		    		db.execSQL("ALTER TABLE daily ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVII real default 0");

		        }
		        else if (oldVersion == 2 && newVersion == 11)
		        {
		       		Log.d(TAG, "From 2 to latest");
		    		db.execSQL(DATABASE_HEALTHY_CREATE);
		    		db.execSQL(DATABASE_NOTES_CREATE);
		    		db.execSQL(DATABASE_USERSTATS_CREATE);
		    		db.execSQL(DATABASE_GOALDATES_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_RECORDS_CREATE);
		    		db.execSQL("ALTER TABLE daily ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVII real default 0");
		        }
		        else if (oldVersion == 3 && newVersion == 11)
		        {
		       		Log.d(TAG, "From 3 to latest");
		    		db.execSQL(DATABASE_NOTES_CREATE);
		    		db.execSQL(DATABASE_USERSTATS_CREATE);
		    		db.execSQL(DATABASE_GOALDATES_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_RECORDS_CREATE);
		    		db.execSQL("ALTER TABLE daily ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD typepoints int default 0");	 
		    		// From the version 3 branch on, healthy is not created but only gains its
		    		// typepoints column.
		    		db.execSQL("ALTER TABLE healthy ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVII real default 0");
		        }
		        else if (oldVersion == 4 && newVersion == 11)
		        {
		       		Log.d(TAG, "From 4 to latest");
		    		db.execSQL(DATABASE_USERSTATS_CREATE);
		    		db.execSQL(DATABASE_GOALDATES_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_RECORDS_CREATE);
		    		db.execSQL("ALTER TABLE daily ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE healthy ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVII real default 0");
		        }
		        else if (oldVersion == 5 && newVersion == 11)
		        {
		       		Log.d(TAG, "From 5 to latest");
		    		db.execSQL(DATABASE_GOALDATES_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_RECORDS_CREATE);
		    		db.execSQL("ALTER TABLE daily ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE healthy ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVII real default 0");
		        }
		        else if (oldVersion == 6 && newVersion == 11)
		        {
		       		Log.d(TAG, "From 6 to latest");
		    		db.execSQL(DATABASE_PEDOMETER_CREATE);
		    		db.execSQL(DATABASE_PEDOMETER_RECORDS_CREATE);
		    		db.execSQL("ALTER TABLE daily ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE healthy ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVII real default 0");
		        }
		        else if (oldVersion == 7 && newVersion == 11)
		        {
		    		db.execSQL(DATABASE_PEDOMETER_RECORDS_CREATE);
		    		db.execSQL("ALTER TABLE daily ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE healthy ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVII real default 0");
		        }
		        else if (oldVersion == 8 && newVersion == 11)
		        {
		    		db.execSQL("ALTER TABLE daily ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD typepoints int default 0");	 
		    		// The version 8 and 9 branches also add typepoints to pedometerRecords, a
		    		// table they do not create.
		    		db.execSQL("ALTER TABLE pedometerRecords ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE healthy ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVII real default 0");
		        }
		        else if (oldVersion == 9 && newVersion == 11)
		        {
		    		db.execSQL("ALTER TABLE daily ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE weekly ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE pedometerRecords ADD typepoints int default 0");
		    		db.execSQL("ALTER TABLE healthy ADD typepoints int default 0");	 
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVII real default 0");
		        }		        
		        else if (oldVersion == 10 && newVersion == 11)
		        {
		    		// The version 10 branch adds only the seven carry-over columns to weekly.
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIII real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayIV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayV real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVI real default 0");
		    		db.execSQL("ALTER TABLE weekly ADD carryoverdayVII real default 0");
		        }
		        else
		        {
		            // Fallback for any version pair without its own branch: the five listed tables
		            // are dropped and onCreate runs, discarding their data.
		            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
		                    + newVersion + ", which will destroy all old data");
		            db.execSQL("DROP TABLE IF EXISTS daily");
		            db.execSQL("DROP TABLE IF EXISTS weekly");
		            db.execSQL("DROP TABLE IF EXISTS goaltracker");
		            db.execSQL("DROP TABLE IF EXISTS healthy");
		            db.execSQL("DROP TABLE IF EXISTS userstats");
		            onCreate(db);

		        }   
	        }
       	

        }
    }

    
    /**
     * Holder for the pedometer settings row. getDefaultConfig sets numberOfSteps to 10000 and
     * fills the two step thresholds from getStepsTillEarn and getStepsPerExercise; the boxed
     * Integer fields stay null until set.
     */
    public class PedometerConfig
    {
    	public Integer numberOfSteps;
    	public Integer strideType;
    	public double strideLengthCms;
    	public double strideLengthInches;
    	public Integer numberStepsTillEarn;
    	public Integer numberStepsPerExercise;		
    }
	
	
    
    
}
