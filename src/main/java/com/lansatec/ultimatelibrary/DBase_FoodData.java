/*
 * Wraps one SQLite table of foods that holds nutrient entries and fixed-value entries in the same
 * columns, and runs searches over it through one shared cursor. Each search method closes the
 * previous search cursor, builds SQL text, reopens the database if needed, stores the new cursor
 * in mSearchCursor, moves it to the first row and returns the row count. The getFoodArray getters
 * then read from that cursor by position and column index, so they only see the most recent
 * search. The database comes either from the nested SQLiteOpenHelper, which creates an empty
 * table, or from loadDb, which assembles a prebuilt copy from assets in the app files directory;
 * close or onDestroy releases the cursor, helper and handle.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Holds an Activity only to hand search cursors to its managed-cursor lifecycle; with a null
 * Activity, cursors are closed only by this class.
 */
public class DBase_FoodData {

    public static final String KEY_ROWID = "_id";

    /**
     * Column indexes into rows from select *, which follow the column order of the create
     * statement, so _id is 0 and override is 13.
     */
    public static final int POS_ROWID = 0;
    public static final int POS_DBASE_TYPEFAV = 1;
    public static final int POS_DBASE_NAME = 2;
    public static final int POS_DBASE_PROTEIN = 3;
    public static final int POS_DBASE_CARBS = 4;
    public static final int POS_DBASE_FAT = 5;
    public static final int POS_DBASE_FIBER = 6;
    public static final int POS_DBASE_PER = 7;
    public static final int POS_DBASE_PORTION = 8;
    public static final int POS_DBASE_CATEGORY = 9;
    public static final int POS_DBASE_CATEGORYII = 10;
    public static final int POS_DBASE_UKVAL = 11;
    public static final int POS_DBASE_USAVAL = 12;
    public static final int POS_DBASE_OVERRIDE = 13;
    public final static String KEY_DBASE_TYPEFAV = "typefav";
    public final static String KEY_DBASE_NAME = "name";
    public final static String KEY_DBASE_PROTEIN = "protein";
    public final static String KEY_DBASE_CARBS = "carbs";
    public final static String KEY_DBASE_FAT = "fat";
    public final static String KEY_DBASE_FIBER = "fiber";
    public final static String KEY_DBASE_PER = "per";
    public final static String KEY_DBASE_PORTION = "portion";
    public final static String KEY_DBASE_CATEGORY = "category";
    public final static String KEY_DBASE_CATEGORYII = "categoryII";
    public final static String KEY_DBASE_UKVAL = "ukval";
    public final static String KEY_DBASE_USAVAL = "usaval";
    public final static String KEY_DBASE_OVERRIDE = "override";
    /**
     * Fixed entries reuse the nutrient columns: description in name, item count in protein, food
     * weight in carbs, portion type in fat and country usage in fiber. Each index and key below
     * therefore equals that of the matching nutrient column; for example, index 3 is both protein
     * and item count.
     */
    public static final int POS_DBASE_FIXED_DESCRIPTION = 2;
    public static final int POS_DBASE_FIXED_NUMITEMS = 3;
    public static final int POS_DBASE_FIXED_FOODWEIGHT = 4;
    public static final int POS_DBASE_FIXED_PORTIONTYPE = 5;
    public static final int POS_DBASE_FIXED_COUNTRYUSAGE = 6;
    public static final int POS_DBASE_FIXED_PORTIONSIZE = 8;
    public static final int POS_DBASE_FIXED_CATEGORY = 9;
    public static final int POS_DBASE_FIXED_CATEGORYII = 10;
    public static final int POS_DBASE_FIXED_UKVAL = 11;
    public static final int POS_DBASE_FIXED_USAVAL = 12;
    public final static String KEY_DBASE_FIXED_DESCRIPTION = "name";
    public final static String KEY_DBASE_FIXED_NUMITEMS = "protein";
    public final static String KEY_DBASE_FIXED_FOODWEIGHT = "carbs";
    public final static String KEY_DBASE_FIXED_PORTIONTYPE = "fat";
    public final static String KEY_DBASE_FIXED_COUNTRYUSAGE = "fiber";
    public final static String KEY_DBASE_FIXED_PORTIONSIZE = "portion";
    public final static String KEY_DBASE_FIXED_CATEGORY = "category";
    public final static String KEY_DBASE_FIXED_CATEGORYII = "categoryII";
    public final static String KEY_DBASE_FIXED_UKVAL = "ukval";
    public final static String KEY_DBASE_FIXED_USAVAL = "usaval";
    public static String debugString;
    /**
     * Built from the device data directory and AppRater.APP_PNAME; loadDb places its copy in the
     * app files directory instead and does not read this path.
     */
    public static String DB_PATH = Environment.getDataDirectory() + "/data/"
            + AppRater.APP_PNAME + "/databases/";
    private static final String TAG = "DBase_FoodData";
    private final static int TYPE_FAV_NUTRION = 1;
    private final static int TYPE_FAV_FIXED = 1;
    /**
     * Every column is not null, so each insert must supply all thirteen non-key columns, and both
     * insert methods put all of them; _id is left for SQLite to assign.
     */
    private static final String DATABASE_CREATE_FOODDBASE = "create table foods (_id integer primary key , "
            + "typefav integer not null ,"
            + "name text not null ,"
            + "protein real not null,"
            + "carbs real not null ,"
            + "fat real not null ," + "fiber real not null ," + "per integer not null ,"
            + "portion integer not null ,"
            + "category integer not null ,"
            + "categoryII integer not null ,"
            + "ukval integer not null ,"
            + "usaval integer not null ," + "override integer not null" + ");";
    private static final String DATABASE_TABLE_GENERAL_FIELDS = "foods";
    public static final String DATABASE_NAME = "fooddata";
    /**
     * Raising this makes the helper's onUpgrade drop and recreate the table, discarding all rows.
     */
    private static final int DATABASE_VERSION = 1;
    private final Context myContext;
    private final Activity myActivity;
    private Cursor mGeneralCursor = null;
    /**
     * Shared by every search method and the three getters; each new search closes the cursor
     * before it.
     */
    private Cursor mSearchCursor = null;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    /**
     * Opens nothing; the handle is obtained later by open or by the first insert or search. _act
     * may be null.
     */
    public DBase_FoodData(Activity _act, Context ctx) {
        this.myContext = ctx;
        this.myActivity = _act;
        DBHelper = new DatabaseHelper(myContext);
        db = null;
    }

    /**
     * Opens a writable handle only when none exists or the current one is closed, and returns this
     * so calls can be chained.
     */
    public DBase_FoodData open() throws SQLException {
        if (db == null) {
            db = DBHelper.getWritableDatabase();
        } else if (!db.isOpen()) {
            db = DBHelper.getWritableDatabase();
        }
        return this;
    }

    /**
     * Each cursor is removed from the Activity's management before it is closed, so the Activity
     * does not later act on a cursor this class has already closed. The helper is closed before
     * the handle, which is closed only if it is still open.
     */
    public void close() {
        if (mGeneralCursor != null) {
            if (myActivity != null) {
                myActivity.stopManagingCursor(mGeneralCursor);
            }
            mGeneralCursor.close();
        }
        if (mSearchCursor != null) {
            if (myActivity != null) {
                myActivity.stopManagingCursor(mSearchCursor);
            }
            mSearchCursor.close();
        }
        if (DBHelper != null)
            DBHelper.close();
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Same release steps as close, except that the general cursor is closed without first being
     * removed from the Activity's management.
     */
    public void onDestroy() {

        if (mGeneralCursor != null)
            mGeneralCursor.close();
        if (mSearchCursor != null) {
            if (myActivity != null) {
                myActivity.stopManagingCursor(mSearchCursor);
            }

            mSearchCursor.close();
        }
        if (DBHelper != null) {
            DBHelper.close();
        }
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Counts rows through the current handle, so open, an insert or a search must have set db
     * first; the long returned by SQLite is narrowed to int.
     */
    public int count() {
        long recordcount = DatabaseUtils.longForQuery(db,
                "SELECT COUNT(_id) FROM foods", null);

        return (int) recordcount;
    }

    /**
     * Stores a fixed entry in the shared columns by the FIXED mapping, with fiber and per forced
     * to 0 and override set to Utils.OVERRIDE_FIXED. Callers pass USA points before UK points, the
     * reverse of the column order. Returns the new row id, or -1 if SQLite rejects the insert.
     */
    public long insertFixedEntry(String sDescription, int iNumItems,
                                 int iPoritionSize, int iFoodWeight, int iPortionType, int iUSAPoints,
                                 int iUKPoints, int iCateogry, int iCateogryII) {

        ContentValues initialValues = new ContentValues();
        // Reopens the writable handle if it was never opened or has been closed, for example after
        // closedb.
        if (db == null) {
            db = DBHelper.getWritableDatabase();
        }
        if (!db.isOpen()) {
            db = DBHelper.getWritableDatabase();
        }

        initialValues.put(KEY_DBASE_TYPEFAV, TYPE_FAV_FIXED);
        initialValues.put(KEY_DBASE_FIXED_DESCRIPTION, sDescription);
        initialValues.put(KEY_DBASE_FIXED_NUMITEMS, iNumItems);
        initialValues.put(KEY_DBASE_FIXED_FOODWEIGHT, iFoodWeight);
        initialValues.put(KEY_DBASE_FIXED_PORTIONTYPE, iPortionType);
        initialValues.put(KEY_DBASE_FIBER, 0);
        initialValues.put(KEY_DBASE_PER, 0);
        initialValues.put(KEY_DBASE_FIXED_PORTIONSIZE, iPoritionSize);
        initialValues.put(KEY_DBASE_FIXED_CATEGORY, iCateogry);
        initialValues.put(KEY_DBASE_FIXED_CATEGORYII, iCateogryII);
        initialValues.put(KEY_DBASE_FIXED_UKVAL, iUKPoints);
        initialValues.put(KEY_DBASE_FIXED_USAVAL, iUSAPoints);

        initialValues.put(KEY_DBASE_OVERRIDE, Utils.OVERRIDE_FIXED);

        long rowId = db.insert(DATABASE_TABLE_GENERAL_FIELDS, null,
                initialValues);

        return rowId;
    }

    /**
     * Stores a nutrient entry with every field taken from the arguments. Here the caller chooses
     * override, which sets the entry's sort position in searches and whether
     * searchFullWildCardItem filters it out. Returns the row id, or -1 on failure.
     */
    public long insertEntry(String mDescription, float mProtein, float mCarbs,
                            float mFat, float mFiber, int mPer, int mPortion, int mCategory,
                            int mCategoryII, int mUKVal, int mUSAVal, int mOverride) {

        ContentValues initialValues = new ContentValues();
        if (db == null) {
            db = DBHelper.getWritableDatabase();
        }
        if (!db.isOpen()) {
            db = DBHelper.getWritableDatabase();
        }

        initialValues.put(KEY_DBASE_TYPEFAV, TYPE_FAV_NUTRION);
        initialValues.put(KEY_DBASE_NAME, mDescription);
        initialValues.put(KEY_DBASE_PROTEIN, mProtein);
        initialValues.put(KEY_DBASE_CARBS, mCarbs);
        initialValues.put(KEY_DBASE_FAT, mFat);
        initialValues.put(KEY_DBASE_FIBER, mFiber);
        initialValues.put(KEY_DBASE_PER, mPer);
        initialValues.put(KEY_DBASE_PORTION, mPortion);
        initialValues.put(KEY_DBASE_CATEGORY, mCategory);
        initialValues.put(KEY_DBASE_CATEGORYII, mCategoryII);
        initialValues.put(KEY_DBASE_UKVAL, mUKVal);
        initialValues.put(KEY_DBASE_USAVAL, mUSAVal);
        initialValues.put(KEY_DBASE_OVERRIDE, mOverride);

        long rowId = db.insert(DATABASE_TABLE_GENERAL_FIELDS, null,
                initialValues);

        return rowId;
    }

    /**
     * Loads every row, sorted by name, into the shared cursor and returns the row count; on an
     * empty table the count is 0 and the cursor has no current row.
     */
    public int searchAllFood() {

        int foundcounter = 0;

        if (mSearchCursor != null) {
            if (myActivity != null) {
                myActivity.stopManagingCursor(mSearchCursor);
            }

            mSearchCursor.close();
        }

        String sqlQuery = "select * from foods" + " order by name asc";

        if (db == null) {
            db = DBHelper.getWritableDatabase();
        }
        if (!db.isOpen()) {
            db = DBHelper.getWritableDatabase();
        }

        mSearchCursor = db.rawQuery(sqlQuery, null);

        if (myActivity != null) {
            myActivity.startManagingCursor(mSearchCursor);
        }

        if (mSearchCursor != null) {
            mSearchCursor.moveToFirst();
            foundcounter = mSearchCursor.getCount();
        }

        return foundcounter;

    }

    /**
     * Prefix search on name. With wholeWord the whole input, spaces included, must begin the name;
     * otherwise each token must begin it, and the token clauses are joined by AND or OR. Results
     * sort by override, then name, and bLimitResults caps them at 75 rows.
     */
    public int searchStartWildCardItem(String mSearchString, boolean withOr,
                                       boolean bLimitResults, boolean wholeWord) {

        String[] tokens;
        int foundcounter = 0;

        if (mSearchCursor != null) {
            if (myActivity != null) {
                myActivity.stopManagingCursor(mSearchCursor);
            }

            mSearchCursor.close();
        }
        String joiner;
        if (withOr)
            joiner = " OR ";
        else
            joiner = " AND ";

        String searchText = mSearchString;
        // Surrounding and repeated spaces are ignored, since an empty token would become like
        // '%', which matches every row.
        tokens = searchText.trim().split(" +");

        // Single quotes are doubled so the text stays inside the SQL string literal.
        String likeStringPart = "";
        if (wholeWord)
            likeStringPart = "lower(" + KEY_DBASE_NAME + ")" + " like "
                    + "'" + mSearchString.replace("'", "''") + "%'";
        else
            for (int i = 0; i < tokens.length; i++) {
                if (i > 0)
                    likeStringPart = likeStringPart + joiner;

                // A few tokens are swapped before matching. For example, "ww eggs" with AND
                // becomes lower(name) like 'weight watchers%' AND lower(name) like 'egg%'.
                if ("WW".compareToIgnoreCase(tokens[i]) == 0) {
                    tokens[i] = "weight watchers";
                }
                if ("eggs".compareToIgnoreCase(tokens[i]) == 0) {
                    tokens[i] = "egg";
                }
                if ("apples".compareToIgnoreCase(tokens[i]) == 0) {
                    tokens[i] = "apple";
                }
                likeStringPart = likeStringPart + "lower(" + KEY_DBASE_NAME
                        + ")" + " like " + "'" + tokens[i].replace("'", "''") + "%'";

            }

        // Sorting by override first puts rows with lower override values ahead, so those are the
        // rows the 75-row limit keeps.
        String sqlQuery;
        if (bLimitResults)
            sqlQuery = "select * from foods" + " where " + likeStringPart
                    + " order by override,name asc limit 75";
        else
            sqlQuery = "select * from foods" + " where " + likeStringPart
                    + " order by override,name asc";

        if (db == null) {
            db = DBHelper.getWritableDatabase();
        }
        if (!db.isOpen()) {
            db = DBHelper.getWritableDatabase();
        }

        mSearchCursor = db.rawQuery(sqlQuery, null);

        if (myActivity != null) {
            myActivity.startManagingCursor(mSearchCursor);
        }

        if (mSearchCursor != null) {
            mSearchCursor.moveToFirst();
            foundcounter = mSearchCursor.getCount();
        }

        return foundcounter;

    }

    /**
     * Substring search: each space-separated token becomes lower(name) like '%token%', joined by
     * AND or OR. Unlike the prefix search, the input is not trimmed, and with OR any token of
     * three characters or fewer is dropped after the swaps. For example, "ww eggs soup" with OR
     * keeps "weight watchers" and "soup" only, because "eggs" becomes the three-letter "egg".
     */
    public int searchFullWildCardItem(String mSearchString, boolean withOr,
                                      boolean bFixedOnly, boolean bLimitResults) {

        String[] tokens;
        int foundcounter = 0;

        if (mSearchCursor != null) {
            if (myActivity != null) {
                myActivity.stopManagingCursor(mSearchCursor);
            }

            mSearchCursor.close();
        }

        String joiner;
        if (withOr)
            joiner = " OR ";
        else
            joiner = " AND ";

        String searchText = mSearchString;
        tokens = searchText.split(" ");

        String likeStringPart = "";
        // Counts the clauses actually added, so the joiner goes only between clauses and never
        // before the first, even when skipped tokens leave gaps in i.
        int numpartsadded = 0;
        for (int i = 0; i < tokens.length; i++) {

            if ("WW".compareToIgnoreCase(tokens[i]) == 0) {
                tokens[i] = "weight watchers";
            }
            if ("eggs".compareToIgnoreCase(tokens[i]) == 0) {
                tokens[i] = "egg";
            }
            if ("apples".compareToIgnoreCase(tokens[i]) == 0) {
                tokens[i] = "apple";
            }
            // with OR, short words are skipped so they don't match almost everything
            if (withOr && tokens[i].length() > 3) {
                if (numpartsadded > 0)
                    likeStringPart = likeStringPart + joiner;
                numpartsadded = numpartsadded + 1;
                likeStringPart = likeStringPart + "lower(" + KEY_DBASE_NAME
                        + ")" + " like " + "'%" + tokens[i].replace("'", "''") + "%'";

            } else if (!withOr) {
                if (numpartsadded > 0)
                    likeStringPart = likeStringPart + joiner;
                numpartsadded = numpartsadded + 1;
                likeStringPart = likeStringPart + "lower(" + KEY_DBASE_NAME
                        + ")" + " like " + "'%" + tokens[i].replace("'", "''") + "%'";
            }
        }

        // With OR and only short tokens no clause is built, and the method returns 0 without
        // running a query.
        if (likeStringPart.length() == 0)
            return 0;

        String sqlQuery;
        // When bFixedOnly is false, rows with override 2 or more are excluded; when it is true, no
        // override filter applies. The match clauses sit in parentheses so an OR list does not
        // bind with the added and.
        if (!bFixedOnly) {
            if (bLimitResults)
                sqlQuery = "select * from foods" + " where ("
                        + likeStringPart + ") and override < 2" + " order by override,name asc limit 75";
            else
                sqlQuery = "select * from foods" + " where ("
                        + likeStringPart + ") and override < 2" + " order by override,name asc";
        } else {
            if (bLimitResults)
                sqlQuery = "select * from foods" + " where ("
                        + likeStringPart + ") order by override,name asc limit 75";
            else
                sqlQuery = "select * from foods" + " where ("
                        + likeStringPart + ") order by override,name asc";
        }
        if (db == null) {
            db = DBHelper.getWritableDatabase();
        }
        if (!db.isOpen()) {
            db = DBHelper.getWritableDatabase();
        }

        mSearchCursor = db.rawQuery(sqlQuery, null);

        if (myActivity != null) {
            myActivity.startManagingCursor(mSearchCursor);
        }

        if (mSearchCursor != null) {
            mSearchCursor.moveToFirst();
            foundcounter = mSearchCursor.getCount();
        }

        return foundcounter;

    }


    /**
     * Loads the single row with this _id into the shared cursor; because _id is the primary key,
     * the count is 1 or 0.
     */
    public int getSearchRow(int rowid) {

        String sqlQuery;
        int foundcounter = 0;

        if (mSearchCursor != null) {
            if (myActivity != null) {
                myActivity.stopManagingCursor(mSearchCursor);
            }

            mSearchCursor.close();
        }

        sqlQuery = "select * from foods where _id = " + Integer.toString(rowid);

        if (db == null) {
            db = DBHelper.getWritableDatabase();
        }
        if (!db.isOpen()) {
            db = DBHelper.getWritableDatabase();
        }

        mSearchCursor = db.rawQuery(sqlQuery, null);

        if (myActivity != null) {
            myActivity.startManagingCursor(mSearchCursor);
        }

        if (mSearchCursor != null) {
            mSearchCursor.moveToFirst();
            foundcounter = mSearchCursor.getCount();
        }

        return foundcounter;

    }

    /**
     * Matches rows whose first or second category equals categoryId, sorted by name.
     */
    public int searchCategory(int categoryId) {

        int foundcounter = 0;

        if (mSearchCursor != null) {
            if (myActivity != null) {
                myActivity.stopManagingCursor(mSearchCursor);
            }

            mSearchCursor.close();
        }

        String sqlQuery;
        sqlQuery = "select * from foods" + " where " + KEY_DBASE_CATEGORY + " = " + Integer.toString(categoryId)
                + " OR " + KEY_DBASE_CATEGORYII + " = " + Integer.toString(categoryId) + " order by name asc";

        if (db == null) {
            db = DBHelper.getWritableDatabase();
        }
        if (!db.isOpen()) {
            db = DBHelper.getWritableDatabase();
        }

        mSearchCursor = db.rawQuery(sqlQuery, null);

        if (myActivity != null) {
            myActivity.startManagingCursor(mSearchCursor);
        }

        if (mSearchCursor != null) {
            mSearchCursor.moveToFirst();
            foundcounter = mSearchCursor.getCount();
        }

        return foundcounter;

    }

    /**
     * Reads column nValue, one of the POS_ constants, at row position of the last search's cursor
     * and leaves the cursor on that row; position must be below the count that search returned.
     */
    public float getFoodArrayFloat(int position, int nValue) {
        mSearchCursor.moveToPosition(position);
        return mSearchCursor.getFloat(nValue);
    }

    /**
     * Same positioning as the float getter, for integer columns such as category or override.
     */
    public int getFoodArrayInteger(int position, int nValue) {
        mSearchCursor.moveToPosition(position);
        return mSearchCursor.getInt(nValue);
    }

    /**
     * Same positioning as the float getter, for text columns such as name.
     */
    public String getFoodArrayString(int position, int nValue) {
        mSearchCursor.moveToPosition(position);
        return mSearchCursor.getString(nValue);
    }

    /**
     * Drops the table through the current handle, so db must already be open; the table is not
     * recreated here.
     */
    public void dropTables() {

        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GENERAL_FIELDS);
    }

    /**
     * Prints the throwable's stack trace into a string writer and returns the text.
     */
    public static String getStackTrace(Throwable aThrowable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }

    /**
     * Closes only the database handle and leaves the cursors and helper as they are; the next
     * insert or search reopens a handle through the helper.
     */
    public void closedb() {
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Uses the app-files copy of the database, not the helper's database path. The copy is built
     * only when the file is missing, and is written to a temporary file that takes its place only
     * once complete.
     */
    public SQLiteDatabase loadDb(final Context context)
            throws IOException, SQLiteException {

        // copy db to files dir
        if (db != null) {
            // The current handle is closed first because db is replaced below by the handle opened
            // on the copied file.
            if (db.isOpen()) {
                db.close();
            }
        }
        // getFileStreamPath resolves the name inside the app files directory, the same place
        // openFileOutput writes to.
        File fileTest = context.getFileStreamPath(DATABASE_NAME);
        boolean exists = fileTest.exists();
        // An existing copy is reused as it stands and is never refreshed from the assets.
        if (!exists) {

            // the database ships as three asset parts that are joined into one file
            InputStream myInput = context.getAssets().open("fooddata.dat.001",
                    Activity.MODE_PRIVATE);
            // Writing to a .tmp name keeps an interrupted copy from appearing under the final
            // name, so the exists check above never finds a partial file. A leftover .tmp is
            // truncated on the next attempt because MODE_PRIVATE overwrites it.
            FileOutputStream myOutput = context.openFileOutput(DATABASE_NAME + ".tmp",
                    Context.MODE_PRIVATE);
            myInput.available();
            // One 1024-byte buffer serves all three parts; each loop ends when read returns -1 at
            // the end of its part.
            byte[] buffer = new byte[1024];
            int length;

            // transfer bytes from the inputfile to the outputfile
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myInput.close();

            // The parts must be appended in the order .001, .002, .003 to rebuild the file.
            myInput = context.getAssets().open("fooddata.dat.002",
                    Activity.MODE_PRIVATE);

            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myInput.close();

            myInput = context.getAssets().open("fooddata.dat.003",
                    Activity.MODE_PRIVATE);

            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // close the streams
            myOutput.flush();
            myInput.close();
            // Forces the written bytes to storage before the rename, so the file that takes the
            // final name is complete on disk.
            myOutput.getFD().sync();
            myOutput.close();
            // If the rename fails, an IOException is thrown and the temporary file stays; the next
            // call rebuilds the copy because the final file still does not exist.
            if (!context.getFileStreamPath(DATABASE_NAME + ".tmp").renameTo(fileTest)) {
                throw new IOException("Could not move database copy into place");
            }

        }

        File databaseFileobj = context.getFileStreamPath(DATABASE_NAME);
        String mpath = databaseFileobj.getAbsolutePath();
        // Opens the copy read-write with NO_LOCALIZED_COLLATORS, so no locale setup runs on the
        // file. The handle is kept in db and also returned, so later searches and inserts use this
        // copy.
        db = SQLiteDatabase.openDatabase(mpath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        return db;

    }

    /**
     * Unlike open, this always asks the helper for a writable handle and replaces db, even when db
     * already points at the loadDb copy.
     */
    public void openDataBase() throws SQLException {

        // Open the database
        db = DBHelper.getWritableDatabase();

    }

    /**
     * Creates the foods table when the helper first opens a database file that does not exist yet.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_FOODDBASE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");

            // The table is dropped before onCreate so its plain create table statement does not
            // fail on an existing table.
            db.execSQL("DROP TABLE IF EXISTS foods");
            onCreate(db);
        }

    }

}
