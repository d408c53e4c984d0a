/*
 * Shows one food entry's nutrition values, works out a points value from them and saves the result
 * to the diary table, the favourites table or both. onCreate copies the intent extras into the
 * m-fields, and initDisplay then builds the views, fills them from those fields and attaches the
 * listeners. Each edit runs grabData to copy the views back into the fields, then showPoints to
 * recompute the displayed total. saveData writes the rows and then either closes the screen or
 * sends the item to a web service on a delayed runnable. Database slot 29 is opened in onCreate,
 * onResume and onConfigurationChanged, and released in onPause and onDestroy.
 */
package com.lansatec.ultimatelibrary;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that acts as the add/edit form; it also listens for date picks so the diary date row
 * can open a DatePickerDialog with this as its callback.
 */
public class Form_DatabaseFoodSmartValues extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Log tag for the report request; fetchFromServer logs under its own literal tag instead.
     */
    public static String TAG = "DatabaseFoodSmartValues";
    private MyApplication appState;

    /**
     * Built in onCreate only when the passed entry has more portions; it runs parallel to
     * servingsAvailable, so the same index gives an entry and its description.
     */
    private ArrayList<databaseEntry> entryList;
    private ArrayList<databaseEntry> extraDataBaseEntrys;
    private ArrayList<String> servingsAvailable;
    /**
     * Index into entryList and servingsAvailable for the serving shown in the serving picker row;
     * it starts at 0, which is the passed entry.
     */
    private int mCurrentServing;
    private databaseEntry passedEntry;
    private Button mBtnAddToDiary;
    private Button mBtnAddToFavs;
    private Button mBtnReport;
    private Handler mHandler = null;
    private ProgressDialog pd;

    //input items
    private Calendar mDate;
    private String mName;
    private String mDescription;
    /**
     * Total for the whole quantity, shown on the points button; it is forced to 0 for free
     * overrides and is not stored.
     */
    private double iPointsVal;
    /**
     * Points for a single serving; this is the value written to the diary and favourites rows,
     * with the number of servings stored beside it.
     */
    private double mOnePortionPoints;
    private double mFixedPoints;
    /**
     * Step used by the plus and minus buttons, read from preferences at the end of onCreate.
     */
    private double mIncrementValue;
    /**
     * Number of servings; only the diary launch types read it from the servings edit, and the
     * other types pin it to 1.
     */
    private double mNumberOfTimes;
    private double mSmartProtein;
    private double mSmartCalories;
    private double mSmartSugar;
    private double mSmartSatFat;
    /**
     * Per and portion feed the points calculation only while mAdvancedCalc is set; otherwise
     * showPoints passes 0 for both.
     */
    private double mPer;
    private double mPortion;
    private boolean bReportItem;
    private int mTimeOfDay;
    private int mOnlineId;
    private int mMeasureType;
    private int mRowId;
    /**
     * Selects the screen's mode: 0, 2 and 4 write a diary row, 1 and 3 write a favourite, 2 and 3
     * first delete the row being edited, and 4 saves as soon as the screen is created.
     */
    private int mLaunchType;
    /**
     * One of the Utils.OVERRIDE_* states; FIXED and FIXED_FREE use the typed fixed value, NONE and
     * ZERO use the nutrition calculation, and ZERO and FIXED_FREE show a total of 0.
     */
    private int mOverride;
    private boolean mAdvancedCalc;
    /**
     * When set, a successful save returns RESULT_OK to the caller instead of acting like a back
     * press.
     */
    private boolean bResultExit;
    /**
     * When set, a successful save also sends the item to the web service before the screen closes.
     */
    private boolean bSubmitNewData;
    private boolean mAddToFavs;

    private TextView mTxtTotalPrompt;
    private TextView mTxtTimeOfDay;
    private TextView mTxtDate;
    private TextView mTxtMeasurement;
    private TextView mTxtAttribute;
    private TextView mTxtServingSelected;

    private ClearableEditText mEdtFixedValue;
    private ClearableEditText mEdtNumTimes;
    private ClearableEditText mEdtName;
    private ClearableEditText mEdtServing;

    private ClearableEditText mEdtSmartCalories;
    private ClearableEditText mEdtSmartSugar;
    private ClearableEditText mEdtSmartSatFat;
    private ClearableEditText mEdtSmartProtein;
    private TextView mTxtSmartCalories;
    private TextView mTxtSmartSugar;
    private TextView mTxtSmartSatFat;
    private TextView mTxtSmartProtein;

    private ClearableEditText mEdtPortion;
    private ClearableEditText mEdtPer;

    private Button mBtnTotalPoints;
    private Button mMinusButton;
    private Button mPlusButton;

    private Switch mSwitchAdvanced;
    private Switch mFreeSwitch;
    private Switch mSwitchAddToFavs;

    private LinearLayout mAddToFavsRow;
    private LinearLayout mLayoutDateRow;
    private LinearLayout mLayoutTimeOfDayRow;
    private LinearLayout mMeasurementRow;
    private LinearLayout mLayoutFixedRow;
    private LinearLayout mLayoutNumTimesRow;
    private LinearLayout mLayoutNutrionSection;
    private LinearLayout mLayoutAdvancedSection;

    private MenuItem mSaveMenuItem;
    private String[] timeOfDayTypes;
    private String[] measurementTypes;
    private Context myContext;
    private FragmentActivity myActivity;

    private boolean bTypedData = true;  //only allow user to update points when they have typed something

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order here matters: the fields must be filled before initDisplay reads them, and
        // initDisplay must create the views before showPoints and saveData use them.
        super.onCreate(savedInstanceState);

        myContext = this;
        myActivity = this;
        // The report and the submission are sent on the main thread, so network access is
        // allowed there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //Grab any details passed in the intent
        if(getIntent().getExtras() != null)
        {
        Bundle bundle = getIntent().getExtras();
            // Missing int, long and double extras come back as 0, so a bundle without a date gives
            // the epoch and one without mNumberOfTimes gives 0 servings.
            mLaunchType = bundle.getInt("launchType");
            bReportItem = bundle.getBoolean("bReportItem", false);
            mTimeOfDay = bundle.getInt("mTimeOfDay");
            long getTime = bundle.getLong("mDate");
            mNumberOfTimes = bundle.getDouble("mNumberOfTimes");
            bResultExit = bundle.getBoolean("bResultExit", false);
            bSubmitNewData = bundle.getBoolean("bSubmitData", false);

            mDate = Calendar.getInstance( );
            mDate.setTimeInMillis(getTime);

            // The entry is required from here on; its fields seed every value the form shows.
            passedEntry = bundle.getParcelable("dataBaseEntry");
            extraDataBaseEntrys = bundle.getParcelableArrayList("extraEntrys");

            mRowId = passedEntry.rowId;
            mOnlineId = passedEntry.onlineId;
            mName = passedEntry.name;
            mDescription = passedEntry.desc;
            mSmartCalories = passedEntry.calories;
            mSmartSugar = passedEntry.sugar;
            mSmartSatFat = passedEntry.satfat;
            mSmartProtein = passedEntry.protein;
            mPer = passedEntry.per;
            mPortion = passedEntry.portion;
            mMeasureType = passedEntry.foodWeight;
            mOverride = passedEntry.override;

            // An entry flagged as old data is treated as a fresh submission: reporting is hidden,
            // it becomes a normal calculated item, and bTypedData is cleared so the calorie, sugar
            // and sat fat edits are blanked and saving is refused until all four nutrition fields
            // are typed.
            if (passedEntry.override == Utils.OVERRIDE_OLD_DATA) {
                bSubmitNewData = true;
                bReportItem = false;
                mOverride = Utils.OVERRIDE_NONE;
                bTypedData = false;
            }

            // Advanced mode is inferred from the data: both per and portion must be above zero, so
            // per 100 with portion 0 leaves it off.
            mFixedPoints = passedEntry.fixedValue;

            //see if for any reason the advanced calculations are enabled
            if(mPer > 0 && mPortion > 0)
                mAdvancedCalc = true;
            else
                mAdvancedCalc = false;

            //check to see if we need to launch the select item attribute
            if(passedEntry.bMorePortions == true)
            {
                // Alternative servings are matched to the passed entry by sharing its fatFoodId.
                int fatId = passedEntry.fatFoodId;

                entryList = new ArrayList<databaseEntry>();
                servingsAvailable = new ArrayList<String>();

                //first add in the item from the search
                entryList.add(passedEntry);
                // The passed entry always takes index 0, so the picker opens on the serving that
                // came from the search.
                servingsAvailable.add(passedEntry.desc);

                // Only extra entries with the same fatFoodId are added, keeping the two lists in
                // step; the list must not be null when bMorePortions is set.
                for(int k = 0 ; k < extraDataBaseEntrys.size() ; k++)
                {
                    if(extraDataBaseEntrys.get(k).fatFoodId == fatId)
                    {
                        entryList.add(extraDataBaseEntrys.get(k));
                        servingsAvailable.add(extraDataBaseEntrys.get(k).desc);
                    }
                }
            }

        }//end Bundle
        else
        {
            // Without extras the form starts as a calculated item with fixed default values, one
            // serving, no online id and no submission.
            mName = "";
            mDescription = "";
            //set some default values
            mSmartCalories = 1.0;
            mSmartSugar = 2.0;
            mSmartSatFat = 3.0;
            mSmartProtein = 4.0;
            mPer = 5.0;
            mPortion = 6.0;

            mFixedPoints = 9.0;
            mNumberOfTimes = 1.0;
            mAdvancedCalc = false;
            mMeasureType = Utils.FOOD_WEIGHT_TYPE_ITEMS;
            mLaunchType = 0;
            mOverride = Utils.OVERRIDE_NONE;
            bReportItem = false;
            mOnlineId = -1;
            bSubmitNewData = false;

            extraDataBaseEntrys = null;
        }

        // The add-to-favourites switch always starts off; grabData reads its state back on every
        // edit.
        mAddToFavs = false;

        //set up dialog labels for timeOfDay picker
        Resources res = getResources();
        // Both arrays are indexed directly by mMeasureType and mTimeOfDay, so those values must
        // lie within the array lengths.
        measurementTypes = res.getStringArray(R.array.measurementSettingArray);
        timeOfDayTypes = res.getStringArray(R.array.spinner_text_timeofday);

        //opens any dbases required by the loading process
        openDataBases();

        //initialise the display
        initDisplay();

        //set the title
        setTitle(R.string.addeditfood_details);

        //set the points value
        if(mLaunchType == 1)
        {
            // Launch types 1 and 3 have no servings row, so the total is computed for exactly one
            // serving.
            mNumberOfTimes = 1;
        }
        else if (mLaunchType == 3)
        {
            mNumberOfTimes = 1;
        }

        //force a calculation
        showPoints();

        //auto add the item
        if(mLaunchType == 4)
        {
            // Launch type 4 saves immediately with the passed values; saveData also forces one
            // serving and no favourite for this type.
            saveData(false);
        }

        //needed to get increment value
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(myContext);
        // The preference is stored as a string; with no preference set, each plus or minus press
        // moves the servings by 0.5.
        String iIncrementVal = settings.getString("incrementOffset", "0.5");
        mIncrementValue = Utils.convertStringToFloat(iIncrementVal);

        // Keeps the soft keyboard closed when the screen opens, even though the form is full of
        // edits.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens database slot 29 each time the screen returns, because onPause releases it.
        appState = ((MyApplication)getApplication());
        appState.createAndResumeDbase(29, myActivity, myContext);
        hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the delayed submission stops it from running, and from closing the screen,
        // after the activity has gone; the progress dialog is dismissed for the same reason.
        if(mHandler != null)
        {
            mHandler.removeCallbacks(mRetrieveUPCResultsTask);
        }
        if( pd!=null ) {pd.dismiss( ); pd=null;}
        appState = ((MyApplication)myActivity.getApplication());
        appState.pauseAndDestroyDbase(29);

        //tell the main screen to refresh anything it needs to
        Intent intent = new Intent("pedometer-event-name");
        // Sends a local broadcast so that listeners on other screens can refresh once this form
        // closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending submission and releases the database slot; onResume opens it again.
        if(mHandler != null)
        {
            mHandler.removeCallbacks(mRetrieveUPCResultsTask);
        }
        if( pd!=null ) {pd.dismiss( ); pd=null;}
        appState = ((MyApplication)myActivity.getApplication());
        appState.pauseAndDestroyDbase(29);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation is handled in place: the layout is inflated again and every field value is
        // pushed back into the new views, so no values are lost.
        super.onConfigurationChanged(newConfig);     //used for screen rotation
        myActivity = this;
        myContext = this;
        appState = ((MyApplication)getApplication());
        appState.createAndResumeDbase(29, myActivity, myContext);
        initDisplay();
    }

    private void openDataBases()
    {
        // Creates or resumes database slot 29 for the save path; the same call is repeated in
        // onResume and saveData.
        appState = ((MyApplication)getApplication());
        appState.createAndResumeDbase(29, myActivity, myContext);
    }

    /**
     * When hosted inside a tab activity, search requests are passed up to that parent.
     */
    public boolean onSearchRequested() { return getParent() instanceof TabActivity ? getParent().onSearchRequested() : super.onSearchRequested(); }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as a back press; any item not handled here returns false so the framework can
        // deal with it.
        boolean retval = true;
        //handle the menu items
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        else if (item == mSaveMenuItem) {
            saveData(false);
        }
        else {
            retval = false;
        }
        return retval;
    }

    private void hideKeyboard()
    {
        // getCurrentFocus returns null when no view has focus; the resulting exception is caught
        // and ignored, so hiding the keyboard can quietly do nothing.
        try {
            InputMethodManager inputManager = (InputMethodManager)  myActivity.getSystemService(myActivity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(myActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch(Exception e)  { }
    }


    private void grabData()
    {
        // Copies the current view contents into the fields; showPoints and saveData read only the
        // fields, so this must run before either of them.
        mName = Utils.getStringFromEditText(mEdtName);
        mDescription = Utils.getStringFromEditText(mEdtServing);

        // Only the diary launch types have a visible servings edit; the others use a single
        // serving.
        if(mLaunchType == 0
                || mLaunchType == 2
                || mLaunchType == 4 )
            mNumberOfTimes = Utils.getValueFromEditText(mEdtNumTimes);
        else
            mNumberOfTimes = 1;

        // The switch is read on every pass, so a save uses its state at the time of saving.
        mAddToFavs = (mSwitchAddToFavs.isChecked());

        //now grab the items
        if( mOverride != Utils.OVERRIDE_FIXED    &&    mOverride != Utils.OVERRIDE_FIXED_FREE) {
            // Launch type 4 skips reading the nutrition and per/portion edits and keeps the values
            // that were passed in; nutrition fields are read only for NONE and ZERO overrides.
            if (mLaunchType != 4) {
                if (mOverride == Utils.OVERRIDE_NONE || mOverride == Utils.OVERRIDE_ZERO) {
                    mSmartCalories = Utils.getValueFromEditText(mEdtSmartCalories);
                    mSmartSugar = Utils.getValueFromEditText(mEdtSmartSugar);
                    mSmartSatFat = Utils.getValueFromEditText(mEdtSmartSatFat);
                    mSmartProtein = Utils.getValueFromEditText(mEdtSmartProtein);
                }
                mPer = Utils.getValueFromEditText(mEdtPer);
                mPortion = Utils.getValueFromEditText(mEdtPortion);
            }
            mAdvancedCalc = (mSwitchAdvanced.isChecked());
        }//end if not fixed
        else //otherwise grab the simple value
        {
            // Fixed items use only the typed value; nutrition, per and portion are zeroed and the
            // measure type is set to -1, so the stored row records no nutrition data.
            mFixedPoints = Utils.getValueFromEditText(mEdtFixedValue);
            //set some defaults
            mSmartCalories = 0;
            mSmartSugar = 0;
            mSmartSatFat = 0;
            mSmartProtein = 0;
            mPer = 0;
            mPortion = 0;
            mMeasureType = -1;
            mAdvancedCalc = false;
        }

    }


    private void saveData(boolean bJustFav)
    {
        // grabData runs before the subscription check so that the fields match the screen whatever
        // branch follows.
        hideKeyboard();

        //first grab the data in case it has not been grabbed yet
        grabData();

        //check to see if it is a paid for service
        if(!TabsFragmentActivity.bHasSubscription())
        {
            // Without a subscription nothing is saved; the paid-feature prompt is shown instead.
            paidFeature.show(this, myContext.getString(R.string.paid_plan), false);
        }
        else if(!bTypedData)
        {
            // bTypedData is false when the text watcher found an empty required field, or for an
            // old-data entry before any typing.
            new CustomToast(myActivity, "Please complete all fields for the entry below").show();
        }
        else
        {
            //some entries have no info to input
            if(mLaunchType == 4)
            {
                // Auto-add entries have no servings or favourites input, so both are fixed here
                // before the calculation.
                mNumberOfTimes = 1;
                mAddToFavs = false;
            }

            //need a calculation
            showPoints();

            //grab database, will automatically open
            appState = ((MyApplication)getApplication());
            // The database is resumed again in case it was released since onCreate.
            appState.createAndResumeDbase(29, myActivity, myContext);

            //if we've started via an edit from favs, remove the item, once it can be saved again
            if(mLaunchType == 3 && mName.length() > 0 && mDescription.length() > 0)
            {
                // The old favourite is deleted only when the new row will be inserted, which needs
                // the same name and description check, so a save refused for empty fields keeps
                // the original.
                appState.DBaseManager[29].DBFavourites.deleteRow(mRowId);
            }

            //if we've started via an edit from diary, remove the item, unless only a favourite is added
            if(mLaunchType == 2 && !bJustFav && mName.length() > 0 && mDescription.length() > 0)
            {
                // Editing a diary row replaces it, but a favourites-only save from that screen
                // leaves the diary row in place.
                appState.DBaseManager[29].DBPointsDiary.deleteRow(mRowId);
            }

            // Both the name and the serving description must be non-empty; the stored name joins
            // them with " - ".
            if(mName.length() > 0 && mDescription.length() > 0)
            {
                //grab database again
                appState = ((MyApplication)getApplication());
                double iCalories;
                double iKilojoules;

                //as we aren't using the advanced calc, set these two values to zero
                if(!mAdvancedCalc)
                {
                    // Per and portion are stored as 0 when advanced mode is off, matching what
                    // showPoints used in its calculation.
                    mPer = 0;
                    mPortion = 0;
                }

                //set the correct units now
                if(Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED)
                {
                    // The energy edit holds calories or kilojoules depending on the database value
                    // type, so its value goes into one column and the other is stored as 0.
                    iCalories = mSmartCalories;
                    iKilojoules = 0;
                }
                else
                {
                    iCalories = 0;
                    iKilojoules = mSmartCalories;
                }

                // For example, name "Oats" with serving "40g" is stored as "Oats - 40g".
                String finalName = mName + " - " + mDescription;
                boolean bDoneAdd = false;
                boolean bDoneFav = false;

                if((mLaunchType == 0) ||
                   (mLaunchType == 2) ||
                   mLaunchType == 4)
                {
                    //add the entry to the diary
                    if(!bJustFav) {
                        // The diary row stores the one-serving points together with the number of
                        // servings; a java.sql.Date is built from the picked calendar time.
                        bDoneAdd = true;
                        java.sql.Date storeDate = new java.sql.Date(mDate.getTimeInMillis());
                        appState.DBaseManager[29]
                                .DBPointsDiary.insertSmartPointsEntry(finalName,
                                storeDate,
                                mTimeOfDay,
                                mOnePortionPoints,
                                iCalories,
                                iKilojoules,
                                mSmartSatFat,
                                mSmartSugar,
                                mSmartProtein,
                                mPer,
                                mPortion,
                                mMeasureType,
                                mOverride,
                                mNumberOfTimes);
                    }
                }

                //do the entries that need to be added to favs
                if(mLaunchType == 1 ||
                        mLaunchType == 3 ||
                        mAddToFavs ||
                        bJustFav)
                {
                    // A favourite is written for the favourites launch types, when the switch is
                    // on, or when the favourites button was pressed; favourites hold no date, time
                    // of day or servings.
                    bDoneFav = true;
                    appState.DBaseManager[29]
                            .DBFavourites.insertSmartPointsEntry(finalName,
                            mOnePortionPoints,
                            iCalories,
                            iKilojoules,
                            mSmartSatFat,
                            mSmartSugar,
                            mSmartProtein,
                            mPer,
                            mPortion,
                            mMeasureType,
                            mOverride);
                }


                String messageReturn;
                // The toast reports which tables were written, for example "Oats - 40g" followed
                // by the added-to-diary text; "N/A" is shown when neither was written.
                if(bDoneAdd && bDoneFav)
                    messageReturn = finalName + " " + myContext.getString(R.string.message_addedtodiary_and_favs);
                else if(bDoneAdd && !bDoneFav)
                    messageReturn = finalName + " " + myContext.getString(R.string.message_addedtodiary);
                else if(!bDoneAdd && bDoneFav)
                    messageReturn = finalName + " " + myContext.getString(R.string.message_addedtofavs);
                else
                    messageReturn = "N/A";

                new CustomToast(myActivity, messageReturn).show();

                //submit the item to the cloud
                if(bSubmitNewData)
                {
                    // When submitting, closing the screen waits for the delayed submission to
                    // finish.
                    submitTheItem();
                }
                else
                {
                    closeScreenOnSuccess();
                }

            }//end if the fields have data
            else    //let the user know not all fields have been filled out
            {
                new CustomToast(myActivity, myActivity.getString(R.string.addedit_nodata_warning)).show();
            }
        }//else the paid for service is running
    }

    private void closeScreenOnSuccess()
    {
        // Auto-add and result launches hand RESULT_OK back to the caller; the other launches
        // simply go back.
        if(mLaunchType == 4 || bResultExit)
        {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result",RESULT_OK);
            setResult(RESULT_OK,returnIntent);
            myActivity.finish();
        }
        else
            super.onBackPressed();
        // The slide animation runs on either exit path.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }


    private void initDisplay()
    {
        // Inflates the layout again on every call, so all view references and listeners are set up
        // from scratch; it relies on passedEntry being set.
        LayoutInflater lf = LayoutInflater.from(this);
        View viewToLoad = lf.inflate(R.layout.activity_databasefoodpointsplus, null, false);
        setContentView(viewToLoad);

        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        mBtnTotalPoints = (Button)findViewById(R.id.database_button_num_points);

        mEdtName = (ClearableEditText)findViewById(R.id.edit_edt_scan_name);
        mEdtServing = (ClearableEditText)findViewById(R.id.edit_edt_serving_desc);
        mBtnAddToDiary = (Button)findViewById(R.id.btn_track_item);
        mBtnAddToFavs = (Button)findViewById(R.id.btn_fav_item);
        mBtnReport = (Button)findViewById(R.id.btn_report_item);
        mTxtAttribute = (TextView)findViewById(R.id.text_attribution);
        mTxtServingSelected = (TextView)findViewById(R.id.selected_serving);

        LinearLayout descRow = (LinearLayout)findViewById(R.id.row_serving_desc);
        LinearLayout servingPickRow = (LinearLayout)findViewById(R.id.serving_select_row);

        //check to see if we need to launch the select item attribute
        if(passedEntry.bMorePortions == false)
        {
            // A single-serving entry gets a free-text serving description; an entry with more
            // portions gets a picker row instead.
            descRow.setVisibility(View.VISIBLE);
        }
        else
        {
            servingPickRow.setVisibility(View.VISIBLE);
            mCurrentServing = 0;
            // The picker starts on index 0, the passed entry's own description.
            mTxtServingSelected.setText(servingsAvailable.get(mCurrentServing));
            servingPickRow.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(myContext,android.R.layout.simple_selectable_list_item, servingsAvailable);
                    AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                    builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking a serving copies its description and four nutrition values
                            // into the edits; because those edits have the text watcher, the total
                            // is recalculated. Per and portion stay as they were.
                            mCurrentServing = which;
                            DecimalFormat df=new DecimalFormat("#.##");
                            databaseEntry selectedEntry = entryList.get(mCurrentServing);
                            mEdtServing.setText(selectedEntry.desc);
                            mEdtSmartCalories.setText(df.format(selectedEntry.calories));
                            mEdtSmartSatFat.setText(df.format(selectedEntry.satfat));
                            mEdtSmartSugar.setText(df.format(selectedEntry.sugar));
                            mEdtSmartProtein.setText(df.format(selectedEntry.protein));
                            mTxtServingSelected.setText(servingsAvailable.get(mCurrentServing));
                            dialog.dismiss();
                        }
                    }).setTitle(R.string.database_select_serving);

                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            });
        }

        //add in the user attribution
        if(passedEntry.userCreated == Utils.USER_CREATED_SEED_DATA)
        {
            // Seed data shows no source line; every other origin shows an HTML attribution whose
            // links are made clickable below.
            mTxtAttribute.setVisibility(View.GONE);
        }
        else {
            if(passedEntry.userCreated == Utils.USER_CREATED_NUTRIONIX)
            {
                mTxtAttribute.setText(Html.fromHtml(getResources().getString(R.string.database_attribute_nutrionix)));
            }
            else if(passedEntry.userCreated == Utils.USER_CREATED_FROM_FATSECRET)
            {
                mTxtAttribute.setText(Html.fromHtml(getResources().getString(R.string.database_attribute_fatsecret)));
            }
            else
            {
                mTxtAttribute.setText(Html.fromHtml(getResources().getString(R.string.database_attribute_user)));
            }
            mTxtAttribute.setVisibility(View.VISIBLE);
            mTxtAttribute.setMovementMethod(LinkMovementMethod.getInstance());
        }

        //see if we need to show the report button
        if(!bReportItem)
        {
            // The report button appears only when the caller asked for it and the entry is not old
            // data.
            mBtnReport.setVisibility(View.GONE);
        }


        mEdtFixedValue = (ClearableEditText)findViewById(R.id.edit_edt_item_value);

        mEdtNumTimes = (ClearableEditText)findViewById(R.id.edit_edt_servings);
        mTxtTotalPrompt = (TextView)findViewById(R.id.text_calc_point_num_points);

        mEdtSmartCalories = (ClearableEditText)findViewById(R.id.edit_edt_food_nutrion_one);
        mEdtSmartSatFat = (ClearableEditText)findViewById(R.id.edit_edt_food_nutrion_two);
        mEdtSmartSugar = (ClearableEditText)findViewById(R.id.edit_edt_food_nutrion_three);
        mEdtSmartProtein = (ClearableEditText)findViewById(R.id.edit_edt_food_nutrion_four);
        mTxtSmartCalories = (TextView)findViewById(R.id.txt_food_nutrion_one);
        mTxtSmartSatFat = (TextView)findViewById(R.id.txt_food_nutrion_two);
        mTxtSmartSugar = (TextView)findViewById(R.id.txt_food_nutrion_three);
        mTxtSmartProtein = (TextView)findViewById(R.id.txt_food_nutrion_four);
        // The first nutrition field's label follows the database value type, calories or
        // kilojoules, matching how saveData and showPoints read it.
        if(Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED) {
            mEdtSmartCalories.setHint(R.string.calc_points_numcals);
            mTxtSmartCalories.setText(R.string.calc_points_numcals);
        }
        else {
            mEdtSmartCalories.setHint(R.string.calc_points_kjs);
            mTxtSmartCalories.setText(R.string.calc_points_kjs);
        }
        mEdtSmartSatFat.setHint(R.string.calc_points_satfat);
        mTxtSmartSatFat.setText(R.string.calc_points_satfat);
        mEdtSmartSugar.setHint(R.string.calc_points_sugar);
        mTxtSmartSugar.setText(R.string.calc_points_sugar);
        mEdtSmartProtein.setHint(R.string.calc_propoints_protein);
        mTxtSmartProtein.setText(R.string.calc_propoints_protein);

        mEdtPer = (ClearableEditText)findViewById(R.id.edit_edt_advanced_nutrion_one);
        mEdtPortion = (ClearableEditText)findViewById(R.id.edit_edt_advanced_nutrion_two);

        mTxtTimeOfDay = (TextView)findViewById(R.id.time_of_day);
        mTxtDate = (TextView)findViewById(R.id.selected_date);
        mTxtMeasurement = (TextView)findViewById(R.id.measurement);
        mSwitchAddToFavs = (Switch)findViewById(R.id.add_to_favs);
        mSwitchAdvanced = (Switch)findViewById(R.id.advancedcalc_switch);

        mLayoutDateRow = (LinearLayout)findViewById(R.id.dateselect_row);
        mAddToFavsRow = (LinearLayout)findViewById(R.id.addtofavs_row);
        mLayoutTimeOfDayRow = (LinearLayout)findViewById(R.id.timeofday_row);
        mMeasurementRow = (LinearLayout)findViewById(R.id.measurement_row);
        mLayoutFixedRow = (LinearLayout)findViewById(R.id.itemvalue_row);
        mLayoutNumTimesRow = (LinearLayout)findViewById(R.id.servings_row);
        mLayoutNutrionSection = (LinearLayout)findViewById(R.id.nutrionial_section);
        mLayoutAdvancedSection = (LinearLayout)findViewById(R.id.advanced_section);
        mFreeSwitch = (Switch)findViewById(R.id.freefood_switch);

        mSwitchAddToFavs.setTextOff("No");
        mSwitchAddToFavs.setTextOn("Yes");
        mFreeSwitch.setTextOff("No");
        mFreeSwitch.setTextOn("Yes");

        // The free switch starts on for both free overrides; its listener is attached after
        // setChecked, so setting the initial state does not toggle mOverride.
        if( mOverride == Utils.OVERRIDE_FIXED_FREE || mOverride == Utils.OVERRIDE_ZERO) {
            mFreeSwitch.setChecked(true);
        }
        else {
            mFreeSwitch.setChecked(false);
        }
        mFreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                switchFree();
            }});

        // "#.##" shows at most two decimals and drops trailing zeros, so 2.50 shows as "2.5" and
        // 3.0 as "3".
        DecimalFormat df=new DecimalFormat("#.##");

        //---- set the name and serving -----//
        mEdtName.setText(mName);
        mEdtServing.setText(mDescription);

        //---- calculated item ----//
        if( mOverride == Utils.OVERRIDE_ZERO || mOverride == Utils.OVERRIDE_NONE) {
            // Calculated items hide the fixed-value row and show the nutrition edits and the
            // advanced section.
            mLayoutFixedRow.setVisibility(View.GONE);

            //set the item values
            double tCalories = mSmartCalories;
            double tSatFat = mSmartSatFat;
            double tSugar = mSmartSugar;
            double tProtein = mSmartProtein;

            mEdtSmartCalories.setText(df.format(tCalories));
            mEdtSmartSatFat.setText(df.format(tSatFat));
            mEdtSmartSugar.setText(df.format(tSugar));
            mEdtSmartProtein.setText(df.format(tProtein));

            mSwitchAdvanced.setChecked(mAdvancedCalc);
            mSwitchAdvanced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Is the toggle on?
                    mAdvancedCalc = b;
                    switchAdvanced();
                }});
            // mMeasureType must be a valid index here; a fixed item's -1 never reaches this
            // branch.
            mTxtMeasurement.setText(measurementTypes[mMeasureType]);

            mEdtPer.setText(df.format(mPer));
            mEdtPortion.setText(df.format(mPortion));

            // Shows or hides the per/portion section to match the switch state just set.
            switchAdvanced();
        }
        else
        {
            mLayoutNutrionSection.setVisibility(View.GONE);
            mLayoutAdvancedSection.setVisibility(View.GONE);

            // Fixed items hide both nutrition sections and show only the fixed value.
            mEdtFixedValue.setText(df.format(mFixedPoints));
        }
        // The prompt reads fixed, free or calculated depending on the override.
        if( mOverride == Utils.OVERRIDE_FIXED)
        {
            mTxtTotalPrompt.setText(R.string.addeditfood_fixedfood);
        }
        else if( mOverride == Utils.OVERRIDE_ZERO || mOverride == Utils.OVERRIDE_FIXED_FREE)
        {
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);
        }
        else
        {
            mTxtTotalPrompt.setText(R.string.addeditfood_calculatedfood);
        }

        //---- what page was it loaded from? ----//
        if((mLaunchType == 0) ||
                (mLaunchType == 2))
        {
            // Only the diary launch types show servings, date, time of day and the favourites
            // switch; their plus and minus buttons are looked up here.
            mEdtNumTimes.setText(df.format(mNumberOfTimes));

            mTxtTimeOfDay.setText(timeOfDayTypes[mTimeOfDay]);
            mTxtDate.setText(Utils.makePrettyDateString(mDate));
            mSwitchAddToFavs.setChecked(mAddToFavs);

            // grab the buttons and attach listener to them
            mPlusButton = (Button)findViewById(R.id.plusbutton);
            mMinusButton = (Button)findViewById(R.id.minusbutton);
            mPlusButton.bringToFront();
            mMinusButton.bringToFront();

            mPlusButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) { //code for incrementing the value
                    DecimalFormat df=new DecimalFormat("#.##");
                    // Each press adds the preference step, for example 1 + 0.5 shows "1.5"; the
                    // changed text triggers the watcher, which recalculates.
                    mNumberOfTimes = mNumberOfTimes + mIncrementValue;
                    mEdtNumTimes.setText(df.format(mNumberOfTimes));
                }
            });

            mMinusButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) { //code for decrementing the value
                    DecimalFormat df=new DecimalFormat("#.##");
                    // Servings are clamped at zero, so 0.25 minus a step of 0.5 shows "0".
                    mNumberOfTimes = mNumberOfTimes - mIncrementValue;
                    if(mNumberOfTimes < 0)
                        mNumberOfTimes = 0;
                    mEdtNumTimes.setText(df.format(mNumberOfTimes));
                }
            });

        }
        else
        {
            // Favourites launches hide the diary-only rows, so their values stay at whatever
            // onCreate set.
            mLayoutNumTimesRow.setVisibility(View.GONE);
            mLayoutTimeOfDayRow.setVisibility(View.GONE);
            mLayoutDateRow.setVisibility(View.GONE);
            mAddToFavsRow.setVisibility(View.GONE);
        }

        // The date row opens a picker seeded from mDate; onDateSet writes the result back.
        mLayoutDateRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        mLayoutTimeOfDayRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(myContext,android.R.layout.simple_selectable_list_item, timeOfDayTypes);
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index goes straight into mTimeOfDay and is read again on
                        // save.
                        mTimeOfDay = which;
                        mTxtTimeOfDay.setText(timeOfDayTypes[mTimeOfDay]);
                        dialog.dismiss();
                    }
                }).setTitle(R.string.generate_timeofday);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        mMeasurementRow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(myContext,android.R.layout.simple_selectable_list_item, measurementTypes);
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Changing the measure type updates only the field and label; it does not
                        // recalculate points.
                        mMeasureType = which;
                        mTxtMeasurement.setText(measurementTypes[mMeasureType]);
                        dialog.dismiss();
                    }
                }).setTitle(R.string.database_enter_measuretype);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Free items get a green background; switchFree sets it back to white when they stop being
        // free.
        if( mOverride == Utils.OVERRIDE_ZERO || mOverride == Utils.OVERRIDE_FIXED_FREE) {
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);
            LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.kFreeGreen));
        }

        //the plus button is only looked up when the servings row is shown
        if(mPlusButton != null) {
            // This replaces the increment listener set above with an identical one, because a view
            // keeps only its most recent click listener.
            mPlusButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) { //code for incrementing the value
                    DecimalFormat df=new DecimalFormat("#.##");
                    mNumberOfTimes = mNumberOfTimes + mIncrementValue;
                    mEdtNumTimes.setText(df.format(mNumberOfTimes));
                }
            });
        }

        mBtnAddToDiary.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Saves normally: a diary row for the diary launch types, plus a favourite when
                // that applies.
                saveData(false);
            }
        });

        mBtnAddToFavs.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // bJustFav forces a favourite and skips the diary insert.
                saveData(true);
            }
        });

        mBtnReport.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                launchReportItem();
            }
        });

        if(!bTypedData) {
            // Old-data entries start with these three edits empty so the user has to type them.
            mEdtSmartSugar.setText("");
            mEdtSmartCalories.setText("");
            mEdtSmartSatFat.setText("");
        }

        //enforce grab info and set the points value
        grabData();
        // The listeners are attached last so that the setText calls above do not trigger
        // recalculations while the views are only partly set up.
        showPoints();
        setupInputItems();
    }

    private void showDatePicker() {
        // DatePickerDialog uses 0-based months, the same as Calendar.MONTH, so no conversion is
        // needed.
        DatePickerDialog datePickerDialog = new DatePickerDialog(myContext,this,
                mDate.get(Calendar.YEAR),
                mDate.get(Calendar.MONTH),
                mDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change; the time of day already in mDate is kept.
        mDate.set(year,monthOfYear,dayOfMonth);
        mTxtDate.setText(Utils.makePrettyDateString(mDate));
    }

    private Activity getActivity() {
        // Returns the activity reference stored in onCreate and onConfigurationChanged.
        return myActivity;
    }


    //recalculate the points whenever a value is typed
    private TextWatcher mUpdatePointsListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Calculated items need all four nutrition edits to be non-empty, fixed items need
            // only the fixed value; this flag gates both the displayed total and saving.
            if(mOverride != Utils.OVERRIDE_FIXED && mOverride != Utils.OVERRIDE_FIXED_FREE) {
                if((mEdtSmartSatFat.getText().length() > 0) && (mEdtSmartCalories.getText().length() > 0) && (mEdtSmartProtein.getText().length() > 0) && (mEdtSmartSugar.getText().length() > 0))
                    bTypedData = true;
                else
                    bTypedData = false;
            }
            else
            {
                if(mEdtFixedValue.getText().length() > 0)
                    bTypedData = true;
                else
                    bTypedData = false;
            }
            // Any change, including to servings or per/portion, copies every field and redraws the
            // total.
            grabData();
            showPoints();
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    //attach the points listener and set up the keyboard for each edit
    private void setupInputItems() {
        // The same watcher instance is added to all eight edits, so a change in any of them
        // triggers a recalculation.
        mEdtFixedValue.addTextChangedListener(mUpdatePointsListener);
        mEdtNumTimes.addTextChangedListener(mUpdatePointsListener);

        //nutritional values
        mEdtSmartProtein.addTextChangedListener(mUpdatePointsListener);
        mEdtSmartCalories.addTextChangedListener(mUpdatePointsListener);
        mEdtSmartSugar.addTextChangedListener(mUpdatePointsListener);
        mEdtSmartSatFat.addTextChangedListener(mUpdatePointsListener);

        //advanced vals
        mEdtPer.addTextChangedListener(mUpdatePointsListener);
        mEdtPortion.addTextChangedListener(mUpdatePointsListener);

        //grab the keyboard preference
        final String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The keyboard preference is stored as a string; "0", or no preference, gives the phone
        // keypad.
        String mInputString = defaultSharedPreferences.getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
        int iKeyboard = Utils.convertStringToInt(mInputString);
        int inputType;
        // Other values give a numeric keyboard that allows a decimal point.
        if(iKeyboard == 0) {
            inputType = InputType.TYPE_CLASS_PHONE;
        }
        else {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        //hit save button at the end of the flow
        if( mOverride != Utils.OVERRIDE_FIXED    &&    mOverride != Utils.OVERRIDE_FIXED_FREE) {
            // Calculated items chain focus from name to serving to servings; the nutrition edits
            // and the per/portion pair each form their own chain, ending in Done.
            mEdtName.setNextFocusDownId(R.id.edit_edt_serving_desc);
            mEdtName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtServing.setNextFocusDownId(R.id.edit_edt_servings);
            mEdtServing.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtNumTimes.setImeOptions(EditorInfo.IME_ACTION_DONE);

            //nutritional edits
            mEdtSmartCalories.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtSmartSatFat.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtSmartSugar.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtSmartProtein.setImeOptions(EditorInfo.IME_ACTION_DONE);

            mEdtSmartCalories.setNextFocusDownId(R.id.edit_edt_food_nutrion_two);
            mEdtSmartSatFat.setNextFocusDownId(R.id.edit_edt_food_nutrion_three);
            mEdtSmartSugar.setNextFocusDownId(R.id.edit_edt_food_nutrion_four);

            mEdtPer.setNextFocusDownId(R.id.edit_edt_advanced_nutrion_two);
            mEdtPer.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtPortion.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        else {
            //main screen fixed value entry
            mEdtName.setNextFocusDownId(R.id.edit_edt_serving_desc);
            // Fixed items chain focus from name to serving to the fixed value to servings.
            mEdtName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtServing.setNextFocusDownId(R.id.edit_edt_item_value);
            mEdtServing.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtFixedValue.setNextFocusDownId(R.id.edit_edt_servings);
            mEdtFixedValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtNumTimes.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        //set the correct input types for all of the edits
        mEdtFixedValue.setInputType(inputType);
        // Every numeric edit gets the same input type; the name and serving edits keep their
        // layout defaults.
        mEdtNumTimes.setInputType(inputType);
        mEdtSmartCalories.setInputType(inputType);
        mEdtSmartSatFat.setInputType(inputType);
        mEdtSmartSugar.setInputType(inputType);
        mEdtSmartProtein.setInputType(inputType);
        mEdtPer.setInputType(inputType);
        mEdtPortion.setInputType(inputType);
    }

    /**
     * Toggles the free flag within its pair: NONE and ZERO swap, FIXED and FIXED_FREE swap, so the
     * fixed-or-calculated choice never changes here.
     */
    private void switchFree() {

        //toggle the free state of the override
        if(mOverride == Utils.OVERRIDE_NONE)
            mOverride = Utils.OVERRIDE_ZERO;
        else if(mOverride == Utils.OVERRIDE_ZERO)
            mOverride = Utils.OVERRIDE_NONE;
        else if(mOverride == Utils.OVERRIDE_FIXED)
            mOverride = Utils.OVERRIDE_FIXED_FREE;
        else if(mOverride == Utils.OVERRIDE_FIXED_FREE)
            mOverride = Utils.OVERRIDE_FIXED;

        //set the correct labels
        if( mOverride == Utils.OVERRIDE_FIXED)
        {
            // Fixed items go back to the white background and the fixed prompt.
            mTxtTotalPrompt.setText(R.string.addeditfood_fixedfood);
            //unset the style
            LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
        else if( mOverride == Utils.OVERRIDE_ZERO || mOverride == Utils.OVERRIDE_FIXED_FREE)
        {
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);
            //set the style with a green background
            LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
            // Both free overrides use the green background and the free prompt, matching the
            // startup styling in initDisplay.
            mainLayout.setBackgroundColor(getResources().getColor(R.color.kFreeGreen));
        }
        else
        {
            mTxtTotalPrompt.setText(R.string.addeditfood_calculatedfood);
            //unset the style
            LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
        //Update the Points Value
        grabData();
        // Recalculates, so a free item's total drops to 0 and a non-free item's total is restored.
        showPoints();
    }

    //This function will update both sets the points value
    private void showPoints() {

        //set the main points button at the bottom of the screen
        //on the entry page
        if(!bTypedData) {
            // While required fields are empty, the total shows "?" and mOnePortionPoints keeps its
            // last value.
            mBtnTotalPoints.setText("?");
        }
        else {
            // Per and portion stay 0 unless advanced mode is on, so the calculation ignores any
            // typed values.
            float per = 0;
            float portion = 0;
            //This is the SP math bit where we calculate the correct points value
            if( mOverride == Utils.OVERRIDE_FIXED || mOverride == Utils.OVERRIDE_FIXED_FREE) {
                // Fixed: one serving is the typed value and the total is rounded, for example 3
                // points times 1.5 servings gives 4.5, which Math.round makes 5.
                mOnePortionPoints = (float)(mFixedPoints);
                iPointsVal = (float) (mFixedPoints * mNumberOfTimes);
                iPointsVal = Math.round(iPointsVal);
            }
            else {

                // Advanced values are taken from the fields here, not from the edits.
                if (mAdvancedCalc) {
                    per = (float) mPer;
                    portion = (float) mPortion;
                }

                // The single-serving value is calculated from the unscaled nutrition values, using
                // the calorie or kilojoule formula that matches the energy field.
                if (Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED) {
                    mOnePortionPoints = Utils.calculateSmartPointsCalories(mSmartCalories, mSmartSatFat, mSmartSugar, mSmartProtein, per, portion);
                } else {
                    mOnePortionPoints = Utils.calculateSmartPointsKilojoules(mSmartCalories, mSmartSatFat, mSmartSugar, mSmartProtein, per, portion);
                }

                //create total points
                //---- sort out the smartpoints calculation -----//
                if (Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED) {
                    // The total scales every input by the number of servings and calculates again,
                    // rather than multiplying the single-serving result.
                    iPointsVal = Utils.calculateSmartPointsCalories(mSmartCalories * mNumberOfTimes, mSmartSatFat * mNumberOfTimes, mSmartSugar * mNumberOfTimes, mSmartProtein * mNumberOfTimes, per * mNumberOfTimes, portion * mNumberOfTimes);
                } else {
                    iPointsVal = Utils.calculateSmartPointsKilojoules(mSmartCalories * mNumberOfTimes, mSmartSatFat * mNumberOfTimes, mSmartSugar * mNumberOfTimes, mSmartProtein * mNumberOfTimes, per * mNumberOfTimes, portion * mNumberOfTimes);
                }
            }

            //Deal with the free override
            if( mOverride == Utils.OVERRIDE_ZERO || mOverride == Utils.OVERRIDE_FIXED_FREE) {
                // Free overrides show 0, but mOnePortionPoints keeps its calculated value and is
                // saved alongside the override.
                iPointsVal = 0;
            }

            //show the points
            DecimalFormat decimalFormat = new DecimalFormat(".");
            // The pattern "." allows no fraction digits, so the total is shown as a whole number,
            // for example 3.6 shows as "4".
            decimalFormat.setGroupingUsed(false);
            decimalFormat.setDecimalSeparatorAlwaysShown(false);
            mBtnTotalPoints.setText(decimalFormat.format(iPointsVal));
        }
    }

    /**
     * Shows the per/portion section only while advanced mode is on.
     */
    private void switchAdvanced() {
        if(mAdvancedCalc)
            mLayoutAdvancedSection.setVisibility(View.VISIBLE);
        else
            mLayoutAdvancedSection.setVisibility(View.GONE);
    }

    //------------ new report item dialog box ---------//
    private void launchReportItem()
    {
        // The dialog shows itself from its constructor and reports against the entry's online id.
        new MyAlertDialog(myContext, mOnlineId);
    }
    /**
     * Report dialog whose "Send Report" button has no click listener: pressing it just dismisses
     * the dialog, and onDismiss then validates and sends the text unless the dialog was cancelled.
     */
    class MyAlertDialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
        private final AlertDialog alertDialog;
        private final EditText editText;
        /**
         * Set to false each time the dialog is shown, and to true by Cancel, back or an outside
         * touch, so onDismiss can tell a send from a cancel.
         */
        private Boolean canceled;
        private int dbaseReadDatabaseId;

        /**
         * The context argument is unused; the dialog and its edit are built on myActivity.
         */
        MyAlertDialog(Context context, int dbaseId) {
            dbaseReadDatabaseId = dbaseId;

            editText = new EditText(myActivity);
            // Multi-line text with sentence capitalisation, showing up to four lines.
            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setMaxLines(4);
            InputFilter[] FilterArray = new InputFilter[1];
            // Input is capped at 2000 characters.
            FilterArray[0] = new InputFilter.LengthFilter(2000);
            editText.setHint("");
            editText.setFilters(FilterArray);
            editText.setHeight(200);

            alertDialog = buildAlertDialog(myActivity);

            alertDialog.setOnDismissListener(this);
            alertDialog.setOnCancelListener(this);
            alertDialog.setCancelable(true);

            show();
        }

        /**
         * The title and message are HTML with a black font colour.
         */
        private AlertDialog buildAlertDialog(Context context) {
            return new AlertDialog.Builder(context)
                    .setTitle(Html.fromHtml("<font color='black'>Report Item</font>"))
                    .setMessage(Html.fromHtml("<font color='black'>Please use this to report items that you feel that should be brought to our attention. If you have the nutrionial information on the packet in front of you, please enter it here to speed up the process.</font> "))
                    .setView(editText)
                    .setNeutralButton("Send Report", null)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // Cancel sets the flag before the dialog dismisses, so onDismiss sends
                        // nothing.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            canceled = true;
                        }
                    })
                    .create();
        }

        public void show() {
            // Resetting the flag here lets a dialog reopened after a validation failure be sent
            // again.
            canceled = false;
            alertDialog.show();
        }

        /**
         * Runs on any dismissal; only a non-cancelled one goes on to validation.
         */
        public void onDismiss(DialogInterface dialog) {
            if (!canceled) {
                //user has clicked the done button
                String name  = editText.getText().toString();
                // Fewer than 10 characters reopens the same dialog with an error on the edit,
                // keeping the typed text.
                if(name.length() < 10) {
                    editText.setError("Not enoungh information, please enter at least 10 characters.");
                    show();
                }
                else {

                    try {
                        // Sends the report synchronously on the main thread.
                        submitReportToServer(name, dbaseReadDatabaseId);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
            }//end if canceled
        }

        /**
         * Back or an outside touch counts as a cancel as well.
         */
        public void onCancel(DialogInterface dialog) {
            canceled = true; // user has pressed the 'CANCEL' button
        }
    }


    /**
     * Sends the comment and online id in a GET query and shows a success toast only for HTTP 200;
     * other status codes and any exception show the failure toast.
     */
    private void submitReportToServer(String comment, int dbaseReadDatabaseId) throws FileNotFoundException, IOException {
        boolean bSuccess = true;
        HttpURLConnection client = null;
        try {

            // The term parameter is always "na".
            String term = "na";

            // URLEncoder form-encodes the comment, so "bad label & info" becomes
            // "bad+label+%26+info"; the id is inserted as a plain integer.
            String URIString =
                    String.format(
                            "http://www.foodtracker.example/iphone/smart/report_item.php?term=%s&comment=%s&id=%d",
                            term, URLEncoder.encode(comment, "UTF-8"), dbaseReadDatabaseId);
            String urlPath = Uri.parse(URIString).buildUpon().build().toString();
            URL url = new URL(urlPath);
            client = (HttpURLConnection) url.openConnection();
            // Waits up to 15 seconds to connect and 10 seconds to read.
            client.setReadTimeout(10000 /* milliseconds */);
            client.setConnectTimeout(15000 /* milliseconds */);
            client.setRequestMethod("GET");
            client.setDoInput(true);
            // Starts the query
            client.connect();
            int statusCode = client.getResponseCode();
            Log.d(TAG,"Response is: "+ statusCode );
            // Only the status code is checked; the response body is not read.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                bSuccess = false;
            }
        } catch (Exception error) {
            error.printStackTrace();
            bSuccess = false;
        } finally {
            if (client != null) { // Make sure the connection is not null.
                client.disconnect();
            }
        }

        if(bSuccess) {

            new CustomToast(myActivity, myContext.getString(R.string.general_reportsuccess)).show();
        }
        else {
            new CustomToast(myActivity, myContext.getString(R.string.general_reportfail)).show();
        }
    }


    //------------ submitting the upc code  ---------//
    private void submitTheItem()
    {
        //no more info required
        if (passedEntry.override == Utils.OVERRIDE_FIXED)
        {
            // An entry that arrived as a fixed item is not sent; the screen closes straight away.
            closeScreenOnSuccess();
        }
        else
        {
            // The handler is created once, on the main thread, and reused for later submissions.
            if(mHandler == null)
            {
                mHandler = new Handler();
            }

            if(mHandler != null)
            {
                //first clear up and messages that are set
                mHandler.removeCallbacks( mRetrieveUPCResultsTask );
                // Any pending submission is removed first, so repeated saves run a single send
                // about 700 ms later, while the progress dialog is showing.
                mHandler.postDelayed( mRetrieveUPCResultsTask, 700L );
                pd = new ProgressDialog(this);
                pd.setMessage("Submitting Item ...");
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.show();
            }
        }
    }

    /**
     * Runs on the main thread: sends the item, dismisses the progress dialog, then closes the
     * screen whatever the upload result.
     */
    private Runnable mRetrieveUPCResultsTask = new Runnable()
    {
        public void run()
        {
            retrieveFromServer();
            closeScreenOnSuccess();
        }
    };


    /**
     * The progress dialog is dismissed only after the request returns or fails.
     */
    private void retrieveFromServer() {
        fetchFromServer();
        if( pd!=null ) {pd.dismiss( ); pd=null;}
    }


    /**
     * Escapes a string byte by byte in the given encoding; for example "a b&c" becomes "a%20b%26c"
     * and "é" in UTF-8 becomes "%C3%A9".
     */
    public static String stringByAddingPercentEscapesUsingEncoding(String s, String enc)
            throws UnsupportedEncodingException {
        byte[] bytes = s.getBytes(enc);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (int i=0; i<bytes.length; i++) {
            int cp;
            // Java bytes are signed, so adding 256 maps negative values to 128–255 for the range
            // checks and the hex output.
            if (bytes[i]<0) {
                cp=bytes[i]+256;
            }
            else {
                cp=bytes[i];
            }

            // Printable ASCII from 33 to 126 passes through unchanged except " # % & + = < > [ \ ]
            // ^ ` { | }, which are escaped; space (32), control bytes and every byte of a
            // multi-byte character are escaped as %XX.
            if (cp > 32 && cp < 127 && cp !=34 && cp !=35 && cp !=37 && cp !=38 && cp !=43 && cp !=61 && cp !=60 && cp !=62 && cp !=32 && cp !=91 && cp !=92 && cp !=93 && cp !=94 && cp !=96 && cp !=123 && cp !=124 && cp !=125) {
                sb.append((char)cp);
            }
            else {
                // "%%%02X" writes a literal percent sign and then two uppercase hex digits.
                sb.append(String.format("%%%02X",cp));
            }
        }
        return sb.toString();
    }
    /**
     * UTF-8 support is required on every Java platform, so the checked exception is turned into an
     * unchecked one.
     */
    public static String stringByAddingPercentEscapesUsingEncoding(String s) {
        try {
            return stringByAddingPercentEscapesUsingEncoding(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Java platforms are required to support UTF-8");
        }
    }



    /**
     * Builds a GET query from the current edits and the passed entry and sends it; the response
     * code is only logged and does not change the outcome.
     */
    private void fetchFromServer() {
        //Nutritional Values
        String typeString = "0";
        // The type follows the override the entry arrived with, not the current free switch.
        if (passedEntry.override == Utils.OVERRIDE_ZERO) {
            typeString = "1";
        }
        String URIString = "http://www.foodtracker.example/iphone/submitv2.php?";

        // Name and serving are read straight from the edits rather than from the saved fields.
        String name = Utils.getStringFromEditText(mEdtName);
        String serving = Utils.getStringFromEditText(mEdtServing);

        //replace percent signs before escaping
        name = name.replace("%", "ZXAQ");
        // After the substitution the escaper never sees a percent sign, so the query holds no %25
        // for it.
        serving = serving.replace("%", "ZXAQ");

        double iCalories = Utils.getValueFromEditText(mEdtSmartCalories);

        if(Utils.getValuesTypeForDataBase() == Utils.SMARTKILOJOULES_VALUES_SELECTED)
        {
            // Kilojoule databases are converted to calories before sending, for example 418.68 kJ
            // becomes 100 calories.
            iCalories = iCalories / 4.1868;
        }

        // The query values come from three places: the UPC, carbs, fat and fiber from the passed
        // entry; name and serving escaped; protein, sugar and sat fat as typed numbers.
        URIString = URIString + "upc=" + passedEntry.upc;
        URIString = URIString + "&name=" + stringByAddingPercentEscapesUsingEncoding(name);
        URIString = URIString + "&serving=" + stringByAddingPercentEscapesUsingEncoding(serving);
        URIString = URIString + "&protein=" + Utils.getValueFromEditText(mEdtSmartProtein);
        URIString = URIString + "&carbs=" + Double.toString(passedEntry.carbs);
        URIString = URIString + "&fat=" + Double.toString(passedEntry.fat);
        URIString = URIString + "&fiber=" + Double.toString(passedEntry.fiber);
        URIString = URIString + "&calories=" + Double.toString(iCalories);
        URIString = URIString + "&sugar=" + Utils.getValueFromEditText(mEdtSmartSugar);
        URIString = URIString + "&satfat=" + Utils.getValueFromEditText(mEdtSmartSatFat);
        // Type "1" marks an item that arrived as free, "0" any other item.
        URIString = URIString + "&type=" + typeString;

        HttpURLConnection client = null;
        try {
            String urlPath = Uri.parse(URIString).buildUpon().build().toString();
            URL url = new URL(urlPath);
            client = (HttpURLConnection) url.openConnection();
            client.setReadTimeout(10000 /* milliseconds */);
            client.setConnectTimeout(15000 /* milliseconds */);
            client.setRequestMethod("GET");
            client.setDoInput(true);
            // Starts the query
            client.connect();
            // The response code is logged and the connection closed; failures are printed but not
            // shown to the user.
            int statusCode = client.getResponseCode();
            Log.d("DatabaseFoodSmartPoints","Upload response is: "+ statusCode );
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            if (client != null) { // Make sure the connection is not null.
                client.disconnect();
            }
        }
    }

}
