/*
 * Edits one food entry's nutrient values or fixed value, recomputes its points as the user types,
 * and saves it to the diary table, the favourites table or both, through the database manager at
 * index 29. onCreate loads the entry from the launch extras, or from built-in defaults when there
 * are none. initDisplay then builds the form from those members, and a shared text watcher runs
 * grabData and then showPoints on every numeric edit, so the members and the points button stay in
 * step. mOverride selects calculated, free, fixed or fixed-free behaviour and the free switch
 * toggles it; mLaunchType decides which rows are shown, which table saveData writes and whether an
 * old row is deleted first. A report dialog sends free text and the online id to a server with an
 * HTTP GET on the calling thread.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements OnDateSetListener so showDatePicker can pass the activity itself as the dialog
 * callback; onDateSet then writes the picked day into mDate.
 */
public class Form_DatabaseFoodValuesPlus extends BaseActivity implements

        DatePickerDialog.OnDateSetListener {

    public static String TAG = "Form_DatabaseFoodPointsPlus";

    private FragmentActivity myActivity;

    private Context myContext;

    private MyApplication appState;

    /**
     * Read from the launch extras; when false, initDisplay hides the report button.
     */
    private boolean bReportItem;

    private ClearableEditText mEdtPortion;

    private ClearableEditText mEdtPer;

    private ClearableEditText mEdtFiber;

    private ClearableEditText mEdtFat;

    private ClearableEditText mEdtCarbs;

    private ClearableEditText mEdtProtein;

    private ClearableEditText mEdtNumTimes;

    private ClearableEditText mEdtName;

    private ClearableEditText mEdtFixedValue;

    private Button mBtnReport;

    private Button mBtnTotalPoints;

    private String mName;

    private double mProtein;

    private double mCarbs;

    private double mFat;

    private double mFiber;

    private double mPer;

    private boolean mAddToFavs;

    private double mPortion;

    private LinearLayout mLayoutDateRow;

    private LinearLayout mLayoutTimeOfDayRow;

    private LinearLayout mMeasurementRow;

    private LinearLayout mLayoutFixedRow;

    private LinearLayout mLayoutNumTimesRow;

    private LinearLayout mLayoutNutrionSection;

    private LinearLayout mLayoutAdvancedSection;

    private LinearLayout mAddToFavsRow;

    private Button mBtnAddToFavs;

    private TextView mTxtDate;

    private TextView mTxtProteinLabel;

    private TextView mTxtCarbsLabel;

    private TextView mTxtFatLabel;

    private TextView mTxtFiberLabel;

    private TextView mTxtTimeOfDay;

    private TextView mTxtMeasurement;

    private Switch mSwitchAdvanced;

    private Switch mSwitchAddToFavs;

    private TextView mTxtTotalPrompt;

    private Switch mFreeSwitch;

    /**
     * setupInputItems attaches this watcher to every numeric field but not to the name field, so
     * mName changes only when a numeric field changes or grabData runs from saving or switchFree.
     */
    private TextWatcher mUpdatePointsListener = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            grabData(); // grab data into the object
            showPoints(); // just show the points
        }

    };

    /**
     * Day the diary entry is stored under; onDateSet changes only its year, month and day, and
     * saveData stores its millisecond time.
     */
    private Calendar mDate;

    private Button mPlusButton;

    private Button mMinusButton;

    private Button mBtnAddToDiary;

    /**
     * Labels from R.array.measurementSettingArray; mMeasureType is used as an index into this
     * array.
     */
    private String[] measurementTypes;

    /**
     * Labels from R.array.spinner_text_timeofday; mTimeOfDay is used as an index into this array.
     */
    private String[] timeOfDayTypes;

    private int mMeasureType;

    private int mTimeOfDay;

    /**
     * The code handles four values: OVERRIDE_NONE and OVERRIDE_ZERO take points from the
     * nutrients, OVERRIDE_FIXED and OVERRIDE_FIXED_FREE from the fixed field. ZERO and FIXED_FREE
     * also show a total of 0 and a green background.
     */
    private int mOverride;

    /**
     * Servings multiplier. It is forced to 1 for launch types 1 and 3 and for a type 4 save, and
     * the minus button never takes it below 0.
     */
    private double mNumberOfTimes;

    /**
     * Step used by the plus and minus buttons, read from the "incrementOffset" preference with a
     * default of "0.5".
     */
    private double mIncrementValue;

    private MenuItem mSaveMenuItem;

    /**
     * Total points for all servings, shown on the points button; free overrides set it to 0, and
     * it is never stored.
     */
    float iPointsVal;

    /**
     * Points for one serving; this is the value stored in both tables, and free overrides do not
     * zero it.
     */
    private float mOnePortionPoints;

    /**
     * Per-serving value for the fixed overrides, read from mEdtFixedValue by grabData.
     */
    private double mFixedPoints;

    /**
     * Launch types 0, 2 and 4 write to the diary and 1 and 3 to favourites; 2 and 3 first delete
     * the row at mRowId, and 4 saves straight from onCreate.
     */
    private int mLaunchType;

    /**
     * When true, per and portion feed the points calculation and are stored; when false, saveData
     * stores them as 0.
     */
    private boolean mAdvancedCalc;

    /**
     * Row deleted from the diary (type 2) or from favourites (type 3) before the edited entry is
     * inserted again.
     */
    private int mRowId;

    /**
     * When true, a successful save finishes with RESULT_OK instead of going back.
     */
    private boolean bResultExit;

    /**
     * Id sent with a report; it is -1 when the activity starts without extras.
     */
    private int mOnlineId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so that library's font handling
        // applies to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myContext = this;
        // Kept in fields so the anonymous listeners and the inner dialog class can reach the
        // activity and its context.
        myActivity = this;
        // The report is sent on the main thread, so network access is allowed there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // load up the passed in variables

        if (getIntent().getExtras() != null)
        {
            Bundle bundle = getIntent().getExtras();
            mLaunchType = bundle.getInt("launchType");
            mRowId = bundle.getInt("rowId");
            mName = bundle.getString("mName");
            mAdvancedCalc = bundle.getBoolean("mAdvancedOn");

            // by default, do we exit or go back to the last screen?

            bResultExit = bundle.getBoolean("bResultExit", false);

            mProtein = Utils.DoubleToTwoDecPlace(bundle.getDouble("mProtein"));
            mCarbs = Utils.DoubleToTwoDecPlace(bundle.getDouble("mCarbs"));
            mFat = Utils.DoubleToTwoDecPlace(bundle.getDouble("mFat"));
            mFiber = Utils.DoubleToTwoDecPlace(bundle.getDouble("mFiber"));
            mPer = Utils.DoubleToTwoDecPlace(bundle.getDouble("mPerSize"));
            mPortion = Utils.DoubleToTwoDecPlace(bundle
                    .getDouble("mPortionSize"));
            mMeasureType = bundle.getInt("mFoodWeight");
            mTimeOfDay = bundle.getInt("mTimeOfDay");
            mOverride = bundle.getInt("mOverride");
            mNumberOfTimes = bundle.getDouble("mNumberOfTimes");
            mFixedPoints = bundle.getDouble("mFixedPoints");

            // The entry date arrives as epoch milliseconds; a missing key reads as 0.
            long getTime = bundle.getLong("mDate");
            mDate = Calendar.getInstance();
            mDate.setTimeInMillis(getTime);

            // for reporting.

            mOnlineId = bundle.getInt("onelineId");
            bReportItem = bundle.getBoolean("bReportItem", false);

        } else // otherwise defaults
        {
            // Without extras the form starts as a new calculated entry: launch type 0,
            // OVERRIDE_NONE, one serving, advanced calculation off and today's date.
            mName = "";
            mProtein = 1.00;
            mCarbs = 2.00;
            mFat = 3.00;
            mFiber = 4.00;
            mPer = 5.00;
            mPortion = 6.00;
            mFixedPoints = 9.00;
            mNumberOfTimes = 1;
            mAdvancedCalc = false;
            mMeasureType = Utils.FOOD_WEIGHT_TYPE_ITEMS;
            mLaunchType = 0;
            mOverride = Utils.OVERRIDE_NONE;
            mDate = Calendar.getInstance();

            // for reporting.

            bReportItem = false;
            mOnlineId = -1;

        }

        // Always starts false, whatever the extras say; initDisplay seeds the favourites switch
        // from it.
        mAddToFavs = false;

        Resources res = getResources();
        // Loaded before initDisplay, which indexes both arrays with mMeasureType and mTimeOfDay.
        measurementTypes = res
                .getStringArray(R.array.measurementSettingArray);
        timeOfDayTypes = res.getStringArray(R.array.spinner_text_timeofday);

        // Opens the database here because the launch type 4 save below runs before onResume.
        openDataBases();

        initDisplay();

        // style the form up

        setTitle(R.string.addeditfood_details);

        // launch types.

        if (mLaunchType == 1)
            mNumberOfTimes = 1;
        else if (mLaunchType == 3)
            mNumberOfTimes = 1;
        else if (mLaunchType == 0)
        {

        } else if (mLaunchType == 2)
        {
        }

        // First points computation for launch types 1, 3 and 4. For types 0 and 2, the servings
        // setText in initDisplay has already fired the watcher.
        showPoints();

        // A type 4 save uses the passed-in values without user input; when the name is not empty,
        // saveData finishes the activity, but the rest of onCreate still runs.
        if (mLaunchType == 4) // automated.
            saveData(false);

        // get the offset.

        String iIncrementVal = PreferenceManager
                .getDefaultSharedPreferences(myContext).getString(
                        "incrementOffset", "0.5");

        // Set after initDisplay, which is fine because the plus and minus handlers read it only
        // when clicked.
        mIncrementValue = Utils.convertStringToFloat(iIncrementVal);

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the database that onPause closed.
        appState = ((MyApplication) this.getApplication());
        appState.createAndResumeDbase(29, myActivity, myContext);
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appState = ((MyApplication) myActivity.getApplication());
        appState.pauseAndDestroyDbase(29);

        // Sends a local broadcast with the action "pedometer-event-name" to receivers in this app
        // once the form is torn down.
        Intent intent = new Intent("pedometer-event-name");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        appState = ((MyApplication) myActivity.getApplication());
        // Closes the database at index 29. Any database call made after this must reopen it first,
        // as saveData does.
        appState.pauseAndDestroyDbase(29);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // initDisplay inflates a fresh layout and refills every field from the members, so only
        // the values grabData last copied into them carry over.
        myActivity = this;
        myContext = this;
        appState = (MyApplication) getApplication();
        appState.createAndResumeDbase(29, myActivity, myContext);

        initDisplay();

    }

    private void openDataBases() {
        appState = ((MyApplication) this.getApplication());
        appState.createAndResumeDbase(29, myActivity, myContext);
    }

    @Override
    public boolean onSearchRequested() {
        // Hands the search request to a hosting TabActivity when there is one.
        if (getParent() instanceof TabActivity) {
            return ((TabActivity) getParent()).onSearchRequested();
        }

        return super.onSearchRequested();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled = false;

        // The action bar's up arrow behaves like the Back key.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            bHandled = true;

        } else if (item == mSaveMenuItem) {
            saveData(false);
            bHandled = true;
        }

        return bHandled;
    }

    /**
     * Any exception is swallowed, including the NullPointerException raised when getCurrentFocus
     * returns null because no view has focus.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) myActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(myActivity.getCurrentFocus()
                    .getWindowToken(), 2);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the form into the members. Which fields it reads depends on mOverride and
     * mLaunchType, and it must run before showPoints or saveData use the members.
     */
    private void grabData() {

        mName = Utils.getStringFromEditText(mEdtName);
        // Launch types 1 and 3 hide the servings row and always count one serving.
        if (mLaunchType == 0 || mLaunchType == 2 || mLaunchType == 4) // new
            mNumberOfTimes = Utils.getValueFromEditText(mEdtNumTimes);
        else
            mNumberOfTimes = 1;

        // finally the favs

        mAddToFavs = mSwitchAddToFavs.isChecked();

        // if I am a fixed item, then grab the fixed item points.

        if (mOverride == Utils.OVERRIDE_FIXED
                || mOverride == Utils.OVERRIDE_FIXED_FREE) {
            // Fixed items keep no nutrient data: the nutrients, per and portion become 0, the
            // measurement becomes -1 and advanced is turned off, so the saved row carries only the
            // fixed value.
            mFixedPoints = Utils.getValueFromEditText(mEdtFixedValue);
            mProtein = 0.0;
            mCarbs = 0.0;
            mFat = 0.0;
            mFiber = 0.0;
            mPer = 0.0;
            mPortion = 0.0;
            mMeasureType = -1;
            mAdvancedCalc = false;

        } else // otherwise, grab data in other scenarios.
        {

            // when automated (launch type 4), keep the passed-in values
            // instead of reading the fields.

            if (mLaunchType != 4) {
                // Nutrients are read only for the calculated overrides. Per and portion are read
                // for every non-fixed item even when the advanced section is hidden; showPoints
                // ignores them unless mAdvancedCalc is set.
                if (mOverride == Utils.OVERRIDE_NONE
                        || mOverride == Utils.OVERRIDE_ZERO) {
                    mProtein = Utils.getValueFromEditText(mEdtProtein);
                    mCarbs = Utils.getValueFromEditText(mEdtCarbs);
                    mFat = Utils.getValueFromEditText(mEdtFat);
                    mFiber = Utils.getValueFromEditText(mEdtFiber);
                }

                mPer = Utils.getValueFromEditText(mEdtPer);
                mPortion = Utils.getValueFromEditText(mEdtPortion);
            }
            // advanced calc

            mAdvancedCalc = mSwitchAdvanced.isChecked();
        }
    }

    /**
     * Saves the entry and leaves the screen. Launch type 3 replaces the old favourites row and type
     * 2 the old diary row; an empty name shows a toast and stays on screen with the old row kept.
     * bJustFav true skips the diary insert, keeps the old diary row, and forces the favourites
     * insert.
     */
    private void saveData(boolean bJustFav) {

        // Hides the keyboard before the toast and before the screen is left.
        hideKeyboard();
        grabData();

        // grabData reads the hidden servings field for launch type 4, so the servings count and
        // the favourites flag are forced here before the points are recomputed.
        if (mLaunchType == 4) {
            mNumberOfTimes = 1;
            mAddToFavs = false;
        }

        // Recomputes mOnePortionPoints so the stored points match the data being stored.
        showPoints();

        // delete the old record, if needed

        appState = ((MyApplication) getApplication());
        // Ensures the database at index 29 is open, since onPause may have closed it, before the
        // delete and insert calls.
        appState.createAndResumeDbase(29, myActivity, myContext);

        // Storing an edit means deleting the old row at mRowId and then writing a new one below.
        if (mLaunchType == 3 && mName.length() > 0)
            appState.DBaseManager[29].DBFavourites
                    .deleteRow(mRowId);
        if (mLaunchType == 2 && !bJustFav && mName.length() > 0)
            appState.DBaseManager[29].DBPointsDiary
                    .deleteRow(mRowId);

        if (mName.length() > 0) {
            appState = (MyApplication) this.getApplication();

            // remove entries of per and portion.

            if (mAdvancedCalc == false) {
                // Cleared after showPoints has run, so the stored points are unchanged; the row
                // simply records no advanced values.
                mPer = 0.0;
                mPortion = 0.0;

            }

            boolean bDoneAdd = false;
            boolean bDoneFav = false;

            if (mLaunchType == 0 || mLaunchType == 2 || mLaunchType == 4) // add.
            {

                if (bJustFav == false) {
                    bDoneAdd = true;
                    // Built from mDate's full millisecond value, so the time held in mDate is
                    // passed along as well.
                    Date storeDate = new Date(mDate.getTimeInMillis());

                    // add to the database.

                    appState.DBaseManager[29].DBPointsDiary
                            .insertProPointsEntry(mName, storeDate, mTimeOfDay,
                                    mOnePortionPoints, (float) mProtein,
                                    (float) mCarbs, (float) mFat,
                                    (float) mFiber, (float) mPer,
                                    (float) mPortion, mMeasureType,
                                    mOverride, (float) mNumberOfTimes, 0);
                }
            }

            // A type 4 save always passes bJustFav false and has mAddToFavs cleared above, so it
            // never writes a favourite.
            if (mLaunchType == 1 || mLaunchType == 3 || mAddToFavs == true
                    || bJustFav == true) // also add to fav?
            {
                bDoneFav = true;

                // add to the database.

                appState.DBaseManager[29].DBFavourites
                        .insertProPointsEntry(mName, mOnePortionPoints,
                                (float) mProtein, (float) mCarbs,
                                (float) mFat, (float) mFiber, (float) mPer,
                                (float) mPortion, mMeasureType, mOverride, 0);
            }

            // show a message, saying what was done
            String messageReturn;
            // "N/A" appears only when neither insert ran, which requires a launch type outside 0
            // to 4 together with no favourites request.
            if (bDoneAdd == true && bDoneFav == true)
                messageReturn = new String(mName
                        + " "
                        + myContext
                        .getString(R.string.message_addedtodiary_and_favs));
            else if (bDoneAdd == true && bDoneFav == false)
                messageReturn = new String(mName + " "
                        + myContext.getString(R.string.message_addedtodiary));
            else if (bDoneAdd == false && bDoneFav == true)
                messageReturn = new String(mName + " "
                        + myContext.getString(R.string.message_addedtofavs));
            else
                messageReturn = new String("N/A");

            new CustomToast(myActivity, messageReturn).show();

            // Type 4 saves, and callers that set bResultExit, return RESULT_OK with a "result"
            // extra of -1; all other saves go back as the Back key would.
            if (mLaunchType == 4 || bResultExit) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", -1);
                setResult(RESULT_OK, returnIntent);
                myActivity.finish();
            } else
                super.onBackPressed();

            // Plays the right-slide transition after the screen is left.
            overridePendingTransition(R.anim.trans_right_in,
                    R.anim.trans_right_out);

        } else {

            // An empty name blocks the save, and the form stays open.
            new CustomToast(
                    myActivity,
                    myActivity
                            .getString(R.string.add_food_name_short)).show();
        }
    }

    /**
     * Inflates the layout, binds the views, fills them from the members and wires the listeners.
     * It runs from onCreate and again on a configuration change, so every lookup and listener is
     * redone on a fresh view tree. Fields filled before setupInputItems do not fire the points
     * watcher; fields filled after it do.
     */
    private void initDisplay() {

        final LayoutInflater inflater = LayoutInflater.from(this);
        View viewToLoad = inflater.inflate(R.layout.activity_databasefoodpointsplus,
                null, false);
        this.setContentView(viewToLoad);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // button points total

        mBtnTotalPoints = (Button) this.findViewById(R.id.database_button_num_points);
        mEdtName = (ClearableEditText) this.findViewById(R.id.edit_edt_scan_name);
        mBtnAddToDiary = (Button) this.findViewById(R.id.btn_track_item);
        mBtnAddToFavs = (Button) this.findViewById(R.id.btn_fav_item);
        mBtnReport = (Button) this.findViewById(R.id.btn_report_item);
        // The report button is shown only when the extras ask for it.
        if (bReportItem == false)
            mBtnReport.setVisibility(View.GONE);

        mEdtFixedValue = (ClearableEditText) this
                .findViewById(R.id.edit_edt_item_value);
        mEdtNumTimes = (ClearableEditText) this
                .findViewById(R.id.edit_edt_servings);

        // total points label

        mTxtTotalPrompt = (TextView) this
                .findViewById(R.id.text_calc_point_num_points);

        // Maps nutrients to the four slots. The USA selection puts fat in slot one and protein in
        // slot three; otherwise protein is first and fat third.
        if (Utils.TYPEOFVALUES == Utils.USAPROVALUES_VALUES_SELECTED) {
            mEdtFat = (ClearableEditText) this
                    .findViewById(R.id.edit_edt_food_nutrion_one);
            mEdtCarbs = (ClearableEditText) this
                    .findViewById(R.id.edit_edt_food_nutrion_two);
            mEdtProtein = (ClearableEditText) this
                    .findViewById(R.id.edit_edt_food_nutrion_three);
            mEdtFiber = (ClearableEditText) this
                    .findViewById(R.id.edit_edt_food_nutrion_four);

            mTxtFatLabel = (TextView) this
                    .findViewById(R.id.txt_food_nutrion_one);
            mTxtCarbsLabel = (TextView) this
                    .findViewById(R.id.txt_food_nutrion_two);
            mTxtProteinLabel = (TextView) this
                    .findViewById(R.id.txt_food_nutrion_three);
            mTxtFiberLabel = (TextView) this
                    .findViewById(R.id.txt_food_nutrion_four);

        } else {
            mEdtProtein = (ClearableEditText) this
                    .findViewById(R.id.edit_edt_food_nutrion_one);
            mEdtCarbs = (ClearableEditText) this
                    .findViewById(R.id.edit_edt_food_nutrion_two);
            mEdtFat = (ClearableEditText) this
                    .findViewById(R.id.edit_edt_food_nutrion_three);
            mEdtFiber = (ClearableEditText) this
                    .findViewById(R.id.edit_edt_food_nutrion_four);

            mTxtProteinLabel = (TextView) this
                    .findViewById(R.id.txt_food_nutrion_one);
            mTxtCarbsLabel = (TextView) this
                    .findViewById(R.id.txt_food_nutrion_two);
            mTxtFatLabel = (TextView) this
                    .findViewById(R.id.txt_food_nutrion_three);
            mTxtFiberLabel = (TextView) this
                    .findViewById(R.id.txt_food_nutrion_four);

        }

        // set the values for these

        mEdtProtein.setHint(R.string.calc_propoints_protein);
        // Hints and labels are set per nutrient after the slot mapping, so each label stays beside
        // its own field in either order.
        mTxtProteinLabel.setText(R.string.calc_propoints_protein);

        mEdtCarbs.setHint(R.string.calc_propoints_carbs);
        mTxtCarbsLabel.setText(R.string.calc_propoints_carbs);

        mEdtFat.setHint(R.string.calc_propoints_Fat);
        mTxtFatLabel.setText(R.string.calc_propoints_Fat);

        mEdtFiber.setHint(R.string.calc_propoints_Fiber);
        mTxtFiberLabel.setText(R.string.calc_propoints_Fiber);

        // others

        mEdtPer = (ClearableEditText) this
                .findViewById(R.id.edit_edt_advanced_nutrion_one);
        mEdtPortion = (ClearableEditText) this
                .findViewById(R.id.edit_edt_advanced_nutrion_two);
        mTxtTimeOfDay = (TextView) this.findViewById(R.id.time_of_day);
        mTxtDate = (TextView) this.findViewById(R.id.selected_date);
        mTxtMeasurement = (TextView) this.findViewById(R.id.measurement);

        mSwitchAddToFavs = (Switch) this.findViewById(R.id.add_to_favs);
        mSwitchAdvanced = (Switch) this.findViewById(R.id.advancedcalc_switch);

        mLayoutDateRow = (LinearLayout) this
                .findViewById(R.id.dateselect_row);
        mAddToFavsRow = (LinearLayout) this.findViewById(R.id.addtofavs_row);
        mLayoutTimeOfDayRow = (LinearLayout) this
                .findViewById(R.id.timeofday_row);
        mMeasurementRow = (LinearLayout) this
                .findViewById(R.id.measurement_row);
        mLayoutFixedRow = (LinearLayout) this
                .findViewById(R.id.itemvalue_row);
        mLayoutNumTimesRow = (LinearLayout) this
                .findViewById(R.id.servings_row);

        mLayoutNutrionSection = (LinearLayout) this
                .findViewById(R.id.nutrionial_section);
        mLayoutAdvancedSection = (LinearLayout) this
                .findViewById(R.id.advanced_section);

        mFreeSwitch = (Switch) this.findViewById(R.id.freefood_switch);

        mSwitchAddToFavs.setTextOff("No");
        mSwitchAddToFavs.setTextOn("Yes");

        mFreeSwitch.setTextOff("No");
        mFreeSwitch.setTextOn("Yes");

        // Set before the listener below is attached, so seeding the switch does not call
        // switchFree.
        if (mOverride == Utils.OVERRIDE_FIXED_FREE
                || mOverride == Utils.OVERRIDE_ZERO)
            mFreeSwitch.setChecked(true);
        else
            mFreeSwitch.setChecked(false);

        mFreeSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        switchFree();
                    }
                });

        // "#.##" shows at most two decimals and drops a zero fraction: 2.5 shows as "2.5" and 3.0
        // as "3".
        DecimalFormat df = new DecimalFormat("#.##");

        mEdtName.setText(mName);

        // deal with display turning of fixed etc.

        if (mOverride == Utils.OVERRIDE_ZERO
                || mOverride == Utils.OVERRIDE_NONE)
        {
            // Calculated items hide the fixed-value row and show their nutrients instead.
            mLayoutFixedRow.setVisibility(View.GONE);
            double tProtein = mProtein;
            double tCarbs = mCarbs;
            double tFat = mFat;
            double tFiber = mFiber;
            mEdtProtein.setText(df.format(tProtein));
            mEdtCarbs.setText(df.format(tCarbs));
            mEdtFat.setText(df.format(tFat));
            mEdtFiber.setText(df.format(tFiber));
            // Seeded before its listener is attached, so switchAdvanced is called explicitly below
            // to set the section's visibility.
            mSwitchAdvanced.setChecked(mAdvancedCalc);

            mSwitchAdvanced
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView, boolean isChecked) {

                            mAdvancedCalc = isChecked;
                            switchAdvanced();
                        }
                    });

            // mMeasureType indexes the label array here. Fixed items store -1, but they take the
            // other branch.
            mTxtMeasurement.setText(measurementTypes[mMeasureType]);
            mEdtPer.setText(df.format(mPer));
            mEdtPortion.setText(df.format(mPortion));
            switchAdvanced();
        } else {
            // Fixed items hide the nutrient and advanced sections and show only the fixed value.
            mLayoutNutrionSection.setVisibility(View.GONE);
            mLayoutAdvancedSection.setVisibility(View.GONE);
            mEdtFixedValue.setText(df.format(mFixedPoints));
        }

        // change the prompt text depending on fixed, free or calculated

        if (mOverride == Utils.OVERRIDE_FIXED)
            mTxtTotalPrompt.setText(R.string.addeditfood_fixedfood);
        else if (mOverride == Utils.OVERRIDE_ZERO
                || mOverride == Utils.OVERRIDE_FIXED_FREE)
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);
        else
            mTxtTotalPrompt.setText(R.string.addeditfood_calculatedfood);

        // setup input types.

        setupInputItems();

        // bottom part depending on launch type

        if (mLaunchType == 0 || mLaunchType == 2) // add or to the diary
        {
            // setupInputItems has already attached the watcher, so this setText also runs grabData
            // and showPoints.
            mEdtNumTimes.setText(df.format(mNumberOfTimes));
            mTxtTimeOfDay.setText(timeOfDayTypes[mTimeOfDay]);
            mTxtDate.setText(Utils.makePrettyDateString(mDate));
            mSwitchAddToFavs.setChecked(mAddToFavs);

            // issue the plus and minus listener.

            mPlusButton = (Button) this.findViewById(R.id.plusbutton);
            mMinusButton = (Button) this.findViewById(R.id.minusbutton);

            mPlusButton.bringToFront();
            mMinusButton.bringToFront();

            mPlusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    DecimalFormat df = new DecimalFormat("#.##");
                    // With a step of 0.5, one serving becomes 1.5 and the field's change refreshes
                    // the points.
                    mNumberOfTimes += mIncrementValue;
                    mEdtNumTimes.setText(df.format(mNumberOfTimes));

                }
            });

            mMinusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    DecimalFormat df = new DecimalFormat("#.##");
                    // Clamped at zero: with a step of 0.5, 0.3 servings would become -0.2 and is
                    // set to 0.
                    mNumberOfTimes -= mIncrementValue;
                    if (mNumberOfTimes < 0)
                        mNumberOfTimes = 0;
                    mEdtNumTimes.setText(df.format(mNumberOfTimes));

                }
            });

        } else {
            // Other launch types hide the servings, time-of-day, date and favourites rows; the
            // click listeners below are still attached to the hidden rows.
            mLayoutNumTimesRow.setVisibility(View.GONE);
            mLayoutTimeOfDayRow.setVisibility(View.GONE);
            mLayoutDateRow.setVisibility(View.GONE);
            mAddToFavsRow.setVisibility(View.GONE);
        }

        // listeners

        mLayoutDateRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                showDatePicker();
            }
        });

        mLayoutTimeOfDayRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {

                // Opens with no item preselected (-1); tapping an item stores its position as
                // mTimeOfDay and closes the dialog.
                ArrayAdapter simpleadapter = new ArrayAdapter(myContext,
                        android.R.layout.simple_selectable_list_item,
                        timeOfDayTypes);

                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);

                builder.setSingleChoiceItems(simpleadapter, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mTimeOfDay = which;
                                mTxtTimeOfDay.setText(timeOfDayTypes[mTimeOfDay]);

                                dialog.dismiss();
                            }
                        }).setTitle(R.string.generate_timeofday);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        mMeasurementRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                ArrayAdapter simpleadapter = new ArrayAdapter(myContext,
                        android.R.layout.simple_selectable_list_item,
                        measurementTypes);

                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);

                builder.setSingleChoiceItems(simpleadapter, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The chosen position becomes the measurement index stored with
                                // the entry.
                                mMeasureType = which;
                                mTxtMeasurement
                                        .setText(measurementTypes[mMeasureType]);

                                dialog.dismiss();
                            }
                        }).setTitle(R.string.database_enter_measuretype);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // free items get a green background

        if (mOverride == Utils.OVERRIDE_ZERO) // no cost
        {
            // Free overrides get the green background when the form is built; switchFree resets it
            // when the override changes.
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);
            LinearLayout a = (LinearLayout) this.findViewById(R.id.main_layout);
            a.setBackgroundColor(getResources().getColor(R.color.kFreeGreen));
        } else if (mOverride == Utils.OVERRIDE_FIXED_FREE) // no cost
        {
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);
            LinearLayout a = (LinearLayout) this.findViewById(R.id.main_layout);
            a.setBackgroundColor(getResources().getColor(R.color.kFreeGreen));
        }

        // mPlusButton is looked up only for launch types 0 and 2, so for other types it is null
        // here. setOnClickListener replaces the listener set earlier.
        if (mPlusButton != null) {
            mPlusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    DecimalFormat df = new DecimalFormat("#.##");
                    mNumberOfTimes += mIncrementValue;
                    mEdtNumTimes.setText(df.format(mNumberOfTimes));

                }
            });
        }

        mBtnAddToDiary.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Saves to the diary, and also to favourites when the switch is on or the launch
                // type calls for it.
                saveData(false);

            }
        });

        mBtnAddToFavs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Saves to favourites only; the diary row is left untouched.
                saveData(true);

            }
        });

        mBtnReport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the report dialog for mOnlineId.
                launchReportItem();

            }
        });

    }

    private void switchFree()

    {
        // Toggles within each pair: NONE and ZERO swap, and FIXED and FIXED_FREE swap. Calculated
        // and fixed are never switched here.
        if (mOverride == Utils.OVERRIDE_NONE)
            mOverride = Utils.OVERRIDE_ZERO;
        else if (mOverride == Utils.OVERRIDE_ZERO)
            mOverride = Utils.OVERRIDE_NONE;
        else if (mOverride == Utils.OVERRIDE_FIXED)
            mOverride = Utils.OVERRIDE_FIXED_FREE;
        else if (mOverride == Utils.OVERRIDE_FIXED_FREE)
            mOverride = Utils.OVERRIDE_FIXED;

        // reset the background and text

        if (mOverride == Utils.OVERRIDE_FIXED) {
            // The background follows the new override: white for paying items and green for free
            // ones.
            mTxtTotalPrompt.setText(R.string.addeditfood_fixedfood);
            LinearLayout a = (LinearLayout) this.findViewById(R.id.main_layout);
            a.setBackgroundColor(getResources().getColor(R.color.white));
        } else if (mOverride == Utils.OVERRIDE_ZERO
                || mOverride == Utils.OVERRIDE_FIXED_FREE) {
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);
            LinearLayout a = (LinearLayout) this.findViewById(R.id.main_layout);
            a.setBackgroundColor(getResources().getColor(R.color.kFreeGreen));
        } else {
            mTxtTotalPrompt.setText(R.string.addeditfood_calculatedfood);
            LinearLayout a = (LinearLayout) this.findViewById(R.id.main_layout);
            a.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // show the new values.

        grabData();
        // grabData runs first so the new override decides which fields are read; ZERO and
        // FIXED_FREE then show a total of 0.
        showPoints();
    }

    private void showDatePicker() {
        // Opens on mDate's current day and reports the chosen day back to this activity's
        // onDateSet.
        DatePickerDialog datePickerDialog = new DatePickerDialog(myContext, this,
                mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
                mDate.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // Calendar.set with year, month and day keeps mDate's time of day, and the month is
        // zero-based as DatePicker delivers it.
        mDate.set(year, monthOfYear, dayOfMonth);
        mTxtDate.setText(Utils.makePrettyDateString(mDate));
    }

    private Activity getActivity() {
        return myActivity;
    }

    /**
     * Attaches the points watcher and sets the keyboard type and the Next/Done chain on each
     * numeric field. It runs inside initDisplay, so any setText after it fires the watcher.
     */
    private void setupInputItems() {

        // edit items

        mEdtFixedValue.addTextChangedListener(mUpdatePointsListener);
        mEdtNumTimes.addTextChangedListener(mUpdatePointsListener);

        mEdtProtein.addTextChangedListener(mUpdatePointsListener);
        mEdtCarbs.addTextChangedListener(mUpdatePointsListener);
        mEdtFat.addTextChangedListener(mUpdatePointsListener);
        mEdtFiber.addTextChangedListener(mUpdatePointsListener);
        mEdtPer.addTextChangedListener(mUpdatePointsListener);
        mEdtPortion.addTextChangedListener(mUpdatePointsListener);

        // establish which input type

        String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";

        String mInputString = PreferenceManager.getDefaultSharedPreferences(
                this).getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");

        // The keyboardPreference value "0", which is also the default, gives a phone keypad; any
        // other value gives a numeric keyboard with a decimal point.
        int iKeyboard = Utils.convertStringToInt(mInputString);

        int inputType;

        if (iKeyboard == 0) {
            inputType = InputType.TYPE_CLASS_PHONE;

        } else {
            inputType = InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        // For fixed items Next goes from the name to the fixed value to the servings. Otherwise it
        // goes from the name to the servings, through the four nutrient slots, and from per to
        // portion.
        if (mOverride == Utils.OVERRIDE_FIXED
                || mOverride == Utils.OVERRIDE_FIXED_FREE) {
            mEdtName.setNextFocusDownId(R.id.edit_edt_item_value);
            mEdtName.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mEdtFixedValue.setNextFocusDownId(R.id.edit_edt_servings);
            mEdtFixedValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mEdtNumTimes.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            mEdtName.setNextFocusDownId(R.id.edit_edt_servings);
            mEdtName.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mEdtNumTimes.setImeOptions(EditorInfo.IME_ACTION_DONE);

            mEdtProtein.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtCarbs.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtFat.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtFiber.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // The focus chain follows slot order one, two, three, four in either nutrient mapping.
            if (Utils.TYPEOFVALUES == Utils.USAPROVALUES_VALUES_SELECTED) {

                mEdtFat.setNextFocusDownId(R.id.edit_edt_food_nutrion_two);
                mEdtCarbs
                        .setNextFocusDownId(R.id.edit_edt_food_nutrion_three);
                mEdtProtein
                        .setNextFocusDownId(R.id.edit_edt_food_nutrion_four);
            } else {

                mEdtProtein.setNextFocusDownId(R.id.edit_edt_food_nutrion_two);
                mEdtCarbs.setNextFocusDownId(R.id.edit_edt_food_nutrion_three);
                mEdtFat.setNextFocusDownId(R.id.edit_edt_food_nutrion_four);
            }

            mEdtPer.setNextFocusDownId(R.id.edit_edt_advanced_nutrion_two);
            mEdtPer.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mEdtPortion.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        mEdtFixedValue.setInputType(inputType);
        mEdtNumTimes.setInputType(inputType);

        mEdtProtein.setInputType(inputType);
        mEdtCarbs.setInputType(inputType);
        mEdtFat.setInputType(inputType);
        mEdtFiber.setInputType(inputType);
        mEdtPer.setInputType(inputType);
        mEdtPortion.setInputType(inputType);

    }

    /**
     * Recomputes mOnePortionPoints (stored in the diary and favourites) and iPointsVal (shown on
     * the button). Fixed items multiply the fixed value by the servings and round, so 2.5
     * fixed x 3 servings = 7.5, which shows as 8. Calculated items scale every input by the
     * servings before the calculation instead of multiplying the one-portion result.
     */
    private void showPoints()

    {

        if (mOverride == Utils.OVERRIDE_FIXED
                || mOverride == Utils.OVERRIDE_FIXED_FREE) {
            mOnePortionPoints = (float) mFixedPoints;
            iPointsVal = (float) (mFixedPoints * mNumberOfTimes);
            iPointsVal = (float) Math.round(iPointsVal);

        } else {
            // Per and portion count only when advanced calculation is on; otherwise they are
            // passed as 0.
            float per = 0.0f;
            float portion = 0.0f;

            if (mAdvancedCalc) {
                per = (float) mPer;
                portion = (float) mPortion;
            }

            // just calculate the values for one portion

            mOnePortionPoints = Utils.calculateProPoints((float) mProtein,
                    (float) mCarbs, (float) mFat, (float) mFiber, per, portion);

            // and this is weighted against the number of times

            iPointsVal = Utils.calculateProPoints(
                    (float) (mProtein * mNumberOfTimes),
                    (float) (mCarbs * mNumberOfTimes),
                    (float) (mFat * mNumberOfTimes),
                    (float) (mFiber * mNumberOfTimes),
                    (float) (per * mNumberOfTimes),
                    (float) (portion * mNumberOfTimes));
        }

        // override for free

        if (mOverride == Utils.OVERRIDE_ZERO
                || mOverride == Utils.OVERRIDE_FIXED_FREE) {
            // Only the displayed total is zeroed; mOnePortionPoints still holds the computed value
            // and is stored.
            iPointsVal = 0.0f;
        }

        // The pattern "." prints no decimals and rounds half-even, so 2.5 shows as "2", 3.5 as "4"
        // and 0.4 as "0"; fixed totals were already rounded with Math.round.
        DecimalFormat decimalFormat = new DecimalFormat(".");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        mBtnTotalPoints.setText(decimalFormat.format(iPointsVal));

    }

    private void switchAdvanced() {
        // The advanced section is visible only while mAdvancedCalc is true.
        if (this.mAdvancedCalc)
            mLayoutAdvancedSection.setVisibility(View.VISIBLE);
        else
            mLayoutAdvancedSection.setVisibility(View.GONE);

    }

    private void launchReportItem() {

        // The dialog shows itself from its constructor, so creating it is enough.
        new MyAlertDialog(myContext, mOnlineId);
    }

    /**
     * Validates on dismiss. Send Report has no listener, so pressing it just dismisses the dialog,
     * and onDismiss then either shows it again for text that is too short or sends the report.
     * canceled tells a send apart from Cancel or Back.
     */
    class MyAlertDialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

        private final EditText editText;

        private final AlertDialog alertDialog;

        /**
         * Reset to false by every show, and set to true by Cancel or Back before onDismiss runs.
         */
        private Boolean canceled;

        private int dbaseReadDatabaseId;

        MyAlertDialog(Context context, int dbaseId) {
            this.dbaseReadDatabaseId = dbaseId;
            this.editText = new EditText(myActivity);

            this.editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

            this.editText.setMaxLines(4);

            InputFilter[] FilterArray = new InputFilter[1];
            // Limits the report text to 2000 characters.
            FilterArray[0] = new InputFilter.LengthFilter(2000);
            this.editText.setHint("");
            this.editText.setFilters(FilterArray);
            this.editText.setHeight(200);

            // Registers this object for cancel and dismiss so onDismiss can act on every close.
            this.alertDialog = buildAlertDialog(myActivity);
            this.alertDialog.setOnDismissListener(this);
            this.alertDialog.setOnCancelListener(this);
            this.alertDialog.setCancelable(true);

            show();
        }

        private AlertDialog buildAlertDialog(Context context) {
            return new AlertDialog.Builder(context)
                    .setTitle(Html
                            .fromHtml("<font color='black'>Report Item</font>"))

                    .setMessage(
                            Html.fromHtml("<font color='black'>Please use this to report items that you feel that should be brought to our attention. If you have the nutrionial information on the packet in front of you, please enter it here to speed up the process.</font> "))

                    .setView(editText).setNeutralButton("Send Report", null)
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Runs before the button's automatic dismiss, so onDismiss
                                    // sees canceled true and sends nothing.
                                    canceled = true;
                                }
                            }).create();
        }

        public void show() {
            // Resets the flag on every show, so a dialog shown again after a failed length check
            // still validates on its next close.
            canceled = false;
            this.alertDialog.show();
        }

        public void onDismiss(DialogInterface dialog) {
            if (!canceled) {

                String name = editText.getText().toString();

                // Text under 10 characters, such as "bad item" at 8, sets an error and shows the
                // same dialog again with the text kept.
                if (name.length() < 10) {
                    // too short, ask again
                    editText.setError("Not enoungh information, please enter at least 10 characters.");
                    show();
                } else {
                    try {
                        // Sends on the calling thread, which here is the UI thread, relying on the
                        // StrictMode policy set in onCreate.
                        submitReportToServer(name, dbaseReadDatabaseId);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void onCancel(DialogInterface dialog) {
            // Back cancels the dialog; the cancel listener is notified before the dismiss
            // listener, so onDismiss then skips sending.
            canceled = true;
        }

    }

    // submit the report to the server.

    private void submitReportToServer(String report, int id)
            throws FileNotFoundException, IOException {
        // Starts true and turns false on a non-200 status or on any exception.
        boolean bSuccess = true;
        HttpURLConnection client = null;

        try {
            String requestString = "";

            // The term is always "na". The report text is URL-encoded as UTF-8, so "Fat 5g &
            // sugar" becomes "Fat+5g+%26+sugar" and cannot break the query.
            String term = "na";
            requestString = "http://reports.example/iphone/report_item.php?term=%s&comment=%s&id=%d";

            String URIString = String.format(requestString, term, URLEncoder
                    .encode(report, "UTF-8"), id);

            // Parses and rebuilds the string through Uri before it is opened as a URL.
            Uri uri = Uri.parse(URIString);
            String urlPath = uri.buildUpon().build().toString();

            URL url = new URL(urlPath);
            client = (HttpURLConnection) url.openConnection();

            // The read timeout is 10 seconds and the connect timeout 15 seconds; the calling
            // thread blocks for up to these limits.
            client.setReadTimeout(10000);
            client.setConnectTimeout(15000);
            client.setRequestMethod("GET");
            client.setDoInput(true);
            client.connect();

            int statusCode = client.getResponseCode();

            Log.d("TAB3Fragment", "Report response is: " + statusCode);

            // Only status 200 counts as success; every other code, including other 2xx codes,
            // shows the failure toast.
            if (statusCode != 200)
                bSuccess = false;

        } catch (Exception error) {
            error.printStackTrace();
            // Any error while connecting or reading is logged and reported to the user as a
            // failure.
            bSuccess = false;
        } finally {
            // Disconnects in finally whether the request succeeded or threw.
            if (client != null) // Make sure the connection is not null.
                client.disconnect();
        }

        // Shows a success or failure toast through the activity.
        if (bSuccess)
            new CustomToast(myActivity, myContext
                    .getString(R.string.general_reportsuccess)).show();

        else
            new CustomToast(myActivity, myContext
                    .getString(R.string.general_reportfail)).show();
    }

}
