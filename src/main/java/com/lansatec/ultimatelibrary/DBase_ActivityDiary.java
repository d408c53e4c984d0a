/*
 * Keeps a diary of activity entries in a single SQLite table and reads them back for the current
 * plan type. A private SQLiteOpenHelper creates the table and rebuilds it on a version change.
 * Most methods reopen the shared db handle whenever it is null or closed. A date search fills
 * mSearchCursor, whose rows the getArray methods then read by position. getInteger, getFloat and
 * getString instead query by row id into mCursor and close it after each read. Pedometer totals
 * are kept as one text entry per day that is replaced on each save.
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

public class DBase_ActivityDiary {

	/**
	 * The matching POS_ constants below give each column's index in a select * row, in the order
	 * of DATABASE_CREATE.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_DATE = "entrydate";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_INTENSITY = "intensity";
	public static final String KEY_TYPEOFPOINTS = "typeofpoints";
	public static final String KEY_TOTALPOINTS = "totalpoints";
	public static final String KEY_WEIGHT = "weight";
	public static final String KEY_TYPEOFWEIGHT = "typeofweight";

	public static final int POS_ROWID = 0;
	public static final int POS_DESCRIPTION = 1;
	public static final int POS_DATE = 2;
	public static final int POS_DURATION = 3;
	public static final int POS_INTENSITY = 4;
	public static final int POS_TYPEOFPOINTS = 5;
	public static final int POS_TOTALPOINTS = 6;
	public static final int POS_WEIGHT = 7;
	public static final int POS_TYPEOFWEIGHT = 8;

	private static final String TAG = "DBase_Activity";
	private static final String DATABASE_NAME = "activitydb";
	private static final String DATABASE_TABLE = "activity";
	/**
	 * Raising this number makes onUpgrade drop and rebuild the table on existing installs.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_CREATE =
			"create table activity (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "description real not null,"
					+ "entrydate date not null,"
					+ "duration real not null,"
					+ "intensity real not null,"
					+ "typeofpoints real not null,"
					+ "totalpoints real,"
					+ "weight real not null,"
					+ "typeofweight real not null)";

	/**
	 * mCursor holds the result of getRow and mSearchCursor the result of the last date search;
	 * each is closed before it is replaced.
	 */
	private Cursor mCursor = null;
	private Cursor mSearchCursor = null;

	private final Context context;
	private final Activity activity;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBase_ActivityDiary(Activity atv, Context ctx) {
		this.context = ctx;
		this.activity = atv;
		DBHelper = new DatabaseHelper(context);
		db = null;
	}

	/**
	 * Unlike most methods here this uses db directly, so open or another call that opens the
	 * database must come first.
	 */
	public void DBase_Drop_DailyDiaryEntrys()
	{
		db.execSQL("DROP TABLE IF EXISTS activity");
		db.execSQL(DATABASE_CREATE);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS activity");
			onCreate(db);
		}
	}

	public DBase_ActivityDiary open() throws SQLException {
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		else
		{
			if (db.isOpen() == false)
			{
				db = DBHelper.getWritableDatabase();
			}
		}

		return this;
	}

	/**
	 * Closing the helper closes the database it handed out, so db then reports isOpen false and
	 * later calls reopen it.
	 */
	public void close() {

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
	 * Does the same as close.
	 */
	public void onDestroy()
	{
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
	 * Returns how many rows have date text equal to the string from Utils.makeDateString, limited
	 * to the current plan type, and leaves mSearchCursor on the first row. Matching is by exact
	 * text, so that string must equal the java.sql.Date.toString form that insertEntry stores.
	 */
	public int searchDatabaseTimeOfDay(Calendar mCalDate)
	{
		if (mSearchCursor != null)
		{
			mSearchCursor.close();
		}

		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		if (db.isOpen() == false)
		{
			db = DBHelper.getWritableDatabase();
		}

		String dateString = Utils.makeDateString(mCalDate);

		// The query line is assembled here
		String sqlQuery = "select * from " + DATABASE_TABLE + " where " + KEY_DATE + " = '" + dateString + "'";

		int planType = Utils.getValuesTypeForDataBase();

		// Plan type 0 selects every points type below SMARTCALORIE_VALUES_SELECTED; any other plan
		// type selects only rows stored with exactly that type.
		if (planType == 0)
		{
			sqlQuery += " AND " + KEY_TYPEOFPOINTS + " < " + Integer.toString(Utils.SMARTCALORIE_VALUES_SELECTED);
		}
		else
		{
			sqlQuery += " AND " + KEY_TYPEOFPOINTS + " = " + Integer.toString(planType);
		}


		int num = 0;

		db.beginTransaction();
		mSearchCursor = db.rawQuery(sqlQuery, null);
		db.endTransaction();

		try
		{
			if (mSearchCursor != null)
			{
				num = mSearchCursor.getCount();
				if (num > 0)
				{
					mSearchCursor.moveToFirst();
				}
			}
		}
		catch (Exception e) {
			num = 0;
		}

		return num;
	}

	/**
	 * Needs an earlier searchDatabaseTimeOfDay call to set mSearchCursor; a position at or past
	 * the row count gives an empty string, and nValue is a column index such as POS_DESCRIPTION.
	 */
	public String getArrayString(int position, int nValue)
	{
		if (position < mSearchCursor.getCount())
		{
			mSearchCursor.moveToPosition(position);
			String string1 = mSearchCursor.getString(nValue);
			return string1;
		}
		else
		{
			String string1 = "";
			return string1;
		}
	}

	/**
	 * Follows the same rules as getArrayString and returns 0 past the last row.
	 */
	public float getArrayFloat(int position, int nValue)
	{
		if (position < mSearchCursor.getCount())
		{
			mSearchCursor.moveToPosition(position);
			float retFloat = mSearchCursor.getFloat(nValue);
			return retFloat;
		}
		else
		{
			float retFloat = 0;
			return retFloat;
		}
	}

	public int getArrayInteger(int position, int nValue)
	{
		if (position < mSearchCursor.getCount())
		{
			mSearchCursor.moveToPosition(position);
			int retInt = mSearchCursor.getInt(nValue);
			return retInt;
		}
		else
		{
			int retInt = 0;
			return retInt;
		}
	}

	/**
	 * Finds the row by its id through getRow and returns 9999 when no row of the current plan type
	 * has that id; the cursor is closed before returning, so every call queries again.
	 */
	public Integer getInteger(int position, int nValue)
	{
		int retInt;

		if (getRow(position) > 0)
		{
			retInt = mCursor.getInt(nValue);
		}
		else
		{
			retInt = 9999;
		}

		mCursor.close();
		return retInt;
	}

	public float getFloat(int position, int nValue)
	{
		float retFloat;

		if (getRow(position) > 0)
		{
			retFloat = mCursor.getFloat(nValue);
		}
		else
		{
			retFloat = (float) 9999;
		}

		mCursor.close();
		return retFloat;
	}

	/**
	 * When no row matches, the four-letter text null is returned, not a null reference.
	 */
	public String getString(int position, int nValue)
	{
		String retString;

		if (getRow(position) > 0)
		{
			retString = mCursor.getString(nValue);
		}
		else
		{
			retString = "null";
		}

		mCursor.close();
		return retString;
	}

	public void deleteRow(int position)
	{
		// Using rowID as the primary key, position is the same as rowID.
		db.delete(DATABASE_TABLE, KEY_ROWID + "=" + position, null);
	}

	/**
	 * Returns 0 or 1 because _id is the primary key, with mCursor moved to the row when it exists;
	 * the same plan-type filter as the date search applies, so a row of another type counts as
	 * missing.
	 */
	private int getRow(int mRowID)
	{
		int num = 0;

		if (mCursor != null)
		{
			mCursor.close();
		}

		// The query line is assembled here
		String sqlQuery =  "select * from " + DATABASE_TABLE + " where " + KEY_ROWID + " =" + Integer.toString(mRowID);

		int planType = Utils.getValuesTypeForDataBase();

		if (planType == 0)
		{
			sqlQuery += " AND " + KEY_TYPEOFPOINTS + " < " + Integer.toString(Utils.SMARTCALORIE_VALUES_SELECTED);
		}
		else
		{
			sqlQuery += " AND " + KEY_TYPEOFPOINTS + " = " + Integer.toString(planType);
		}


		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		if (db.isOpen() == false)
		{
			db = DBHelper.getWritableDatabase();
		}

		db.beginTransaction();
		mCursor = db.rawQuery(sqlQuery, null);
		db.endTransaction();

		if (mCursor != null) {
			mCursor.moveToFirst();
			num = mCursor.getCount();
		}

		return num;
	}

	public long insertEntry(String entryName, Date mDate, float mDuration,
			float mIntensity, float mTypeOfPoints, float mTotalPoints,
			float mWeight, float mTypeOfWeight)
	{
		long val;

		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		if (db.isOpen() == false)
		{
			db = DBHelper.getWritableDatabase();
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DESCRIPTION, entryName);
		initialValues.put(KEY_DATE, mDate.toString());
		initialValues.put(KEY_DURATION, mDuration);
		initialValues.put(KEY_INTENSITY, mIntensity);
		initialValues.put(KEY_TYPEOFPOINTS, mTypeOfPoints);
		initialValues.put(KEY_TOTALPOINTS, mTotalPoints);
		initialValues.put(KEY_WEIGHT, mWeight);
		initialValues.put(KEY_TYPEOFWEIGHT, mTypeOfWeight);

		val = db.insert(DATABASE_TABLE, null, initialValues);

		return val;
	}

	/**
	 * Replaces the day's pedometer entry: the old one is deleted by date, then a row is written
	 * whose text gives steps, distance and steps to go, with the -1 duration and intensity that
	 * deletePedometerRecord looks for.
	 */
	public void savePedometerToDiary(
			int numSteps,
			int strideType,
			double distance,
			int pointsEarned,
			Calendar entryDate,
			int numberStepsTillEarn,
			int numberStepsPerExercise)
	{
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		if (db.isOpen() == false)
		{
			db = DBHelper.getWritableDatabase();
		}


		deletePedometerRecord(entryDate);

		String strDistanceWalked = "";
		if (strideType == Utils.PEDOMETER_STRIDE_CMS)
		{
			strDistanceWalked = String.format("steps, %1.2f km", distance);
		}
		else
		{
			strDistanceWalked = String.format("steps, %1.2f mi", distance);
		}

		int tempSteps;
		String strStepsUntil = "";
		// Before the first earning threshold the count is the steps left to reach it; for example,
		// 600 steps against a threshold of 1000 gives 400.
		if (numSteps <= numberStepsTillEarn)
		{
			tempSteps = numberStepsTillEarn-numSteps;
			strStepsUntil = String.format("%d %s", tempSteps, context.getString(R.string.pedometer_untilearning));
		}
		else
		{
			tempSteps = numSteps;
			tempSteps = tempSteps-numberStepsTillEarn;


			// Past the threshold, the steps beyond it minus those already spent on earned points
			// are taken from one exercise's worth; with 1500 steps, threshold 1000, 2 points and
			// 200 steps each, 500 - 400 = 100 and 200 - 100 = 100 steps to the next point.
			tempSteps = tempSteps-(pointsEarned*numberStepsPerExercise);
			tempSteps = numberStepsPerExercise-tempSteps;

			strStepsUntil = String.format("%d %s", tempSteps, context.getString(R.string.pedometer_untilnext));
		}


		String mainString = String.format("Pedometer : %d %s, %s", numSteps, strDistanceWalked, strStepsUntil);


		java.util.Date utilDate = entryDate.getTime();

		Date sqlDate = new java.sql.Date(utilDate.getTime());


		// Duration and intensity of -1 mark the row as a pedometer entry, and the points earned go
		// into totalpoints.
		insertEntry(mainString, sqlDate, -1, -1, Utils.getValuesTypeForDataBase(), pointsEarned, 0, 0);
	}

	/**
	 * Deletes the entries for that date whose duration and intensity are -1 and whose points type
	 * is the current plan type, which are the rows savePedometerToDiary writes.
	 */
	public void deletePedometerRecord(Calendar entryDate)
	{
		if (db == null)
		{
			db = DBHelper.getWritableDatabase();
		}
		if (db.isOpen() == false)
		{
			db = DBHelper.getWritableDatabase();
		}

		String nWhereClause = KEY_DATE + "=? AND " + KEY_DURATION + "=? AND " + KEY_INTENSITY + "=? AND " + KEY_TYPEOFPOINTS + "=?";

		String nDateString = Utils.makeDateString(entryDate);

		String[] nWhereArgs = new String[] {nDateString,
				Integer.toString(-1),
				Integer.toString(-1),
				Integer.toString(Utils.getValuesTypeForDataBase()) };

		db.delete(DATABASE_TABLE,  nWhereClause, nWhereArgs);
	}

}
