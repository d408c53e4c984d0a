/*
 * Lets the user add or edit a food entry from nutrition values or a fixed value, showing its
 * points and saving it to a diary table, a favourites table or both. onCreate loads launch extras
 * or defaults into member fields, initDisplay builds the form from them, and one TextWatcher runs
 * grabData then showPoints on each edit so the fields and the total stay current. saveData repeats
 * that read, recomputes and writes through MyApplication database slot 29, which is opened on
 * create, resume and configuration change and released on pause and destroy. mLaunchType picks the
 * title, rows and tables; mOverride picks fixed or calculated points, and free.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that keeps every entry value in member fields and keeps them in step with the form;
 * DatePickerDialog callbacks arrive in onDateSet on this instance because showDatePicker passes
 * this as the listener.
 */
public class Form_AddEditFoodSmartValues extends BaseActivity
    implements DatePickerDialog.OnDateSetListener
{

    private static String TAG = "Form_AddEditFoodSmartPoints";

    /**
     * Points for one serving, computed by showPoints from the unscaled inputs; this is the value
     * written to both tables, not the total.
     */
    private float mOnePortionPoints;
    /**
     * Step added or removed by the plus and minus buttons, read in onCreate from the
     * incrementOffset preference with a default of 0.5.
     */
    private double mIncrementValue;
    /**
     * Per-serving value used when the override is fixed; multiplied by mNumberOfTimes for the
     * displayed total.
     */
    private double mFixedPoints;

    private String mName;

    /**
     * Holds calories or kilojoules depending on Utils.getValuesTypeForDataBase(); saveData routes
     * it into the matching column and writes 0 to the other.
     */
    private double mCalories;
    private double mAProtein;
    private double mSatFat;
    private double mSugar;
    /**
     * mPer and mPortion only count toward points while mAdvancedCalc is on; saveData writes them
     * as 0 otherwise.
     */
    private double mPer;
    private double mPortion;
    private boolean mAdvancedCalc;
    /**
     * Chooses title, visible rows and target tables: 0 add to diary, 1 add to favourites, 2 edit
     * diary entry, 3 edit favourite, 4 save immediately from onCreate and return a result.
     */
    private int mLaunchType;
    /**
     * Row deleted before the re-insert when editing, for launch types 2 and 3.
     */
    private int mRowId;
    /**
     * Total for all servings shown on the points button; set to 0 for free overrides.
     */
    private float iPointsVal;
    private int mTimeOfDay;
    /**
     * Servings multiplier; grabData forces it to 1 for launch types other than 0, 2 and 4, so
     * favourites are always computed at one serving.
     */
    private double mNumberOfTimes;
    /**
     * Index into measurementTypes; set to -1 when a fixed override clears the nutrition data.
     */
    private int mMeasureType;
    /**
     * Entry date; onDateSet changes only its day fields, and saveData converts its millisecond
     * value to a java.sql.Date.
     */
    private Calendar mDate;

    private Context myContext;
    private FragmentActivity myActivity;
    private MyApplication appState;

    private ClearableEditText mEdtName;
    private ClearableEditText mEditCalories;
    private ClearableEditText mEdtFixedValue;
    private ClearableEditText mEdtNumTimes;
    private ClearableEditText mEditSatFat;
    private ClearableEditText mEditSugar;
    private ClearableEditText mEditProtein;
    private ClearableEditText mEdtPer;
    private ClearableEditText mEdtPortion;
    private LinearLayout mLayoutDateRow;
    private LinearLayout mAddToFavsRow;
    private LinearLayout mMeasurementRow;
    private LinearLayout mLayoutTimeOfDayRow;
    private LinearLayout mLayoutFixedRow;
    private LinearLayout mLayoutNumTimesRow;
    private LinearLayout mLayoutNutrionSection;
    private LinearLayout mLayoutAdvancedSection;
    private Button mBtnTotalPoints;
    private Button mPlusButton;
    private Button mMinusButton;
    private TextView mTxtDate;
    private TextView mTxtTimeOfDay;
    private TextView mTxtMeasurement;
    private TextView mTxtTotalPrompt;
    private Switch mSwitchAddToFavs;
    private Switch mSwitchAdvanced;
    private boolean mAddToFavs;
    private String[] measurementTypes;
    private String[] timeOfDayTypes;

    private TextView mTextCaloriesLabel;
    private TextView mTextSatFatLabel;
    private TextView mTextSugarLabel;
    private TextView mTextProteinLabel;

    private Switch mFreeSwitch;

    /**
     * One of the four codes switchFree toggles between: the FIXED variants take points from the
     * fixed value, while ZERO and FIXED_FREE mark the food free and zero the total.
     */
    private int mOverride;

    /**
     * When true, a successful save finishes with RESULT_OK instead of navigating back, the same as
     * launch type 4.
     */
    private boolean bResultExit;

    @Override
    protected void attachBaseContext(Context newBase){
        // Wraps the base context with Calligraphy so its font settings apply to views inflated in
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        myContext = this;
        myActivity = this;
        // show how to save
        howtosave.show(this);

        // Extras come from the caller; without them the form starts as a new diary entry with no
        // override, one serving and the current date.
        if (getIntent().getExtras() != null) {
            // get bundle
            Bundle bundle = this.getIntent().getExtras();
            mLaunchType = bundle.getInt("launchType");
            mRowId = bundle.getInt("rowId");
            mName = bundle.getString("mName");
            mAdvancedCalc = bundle.getBoolean("mAdvancedOn");
            bResultExit = bundle.getBoolean("bResultExit",false);
            mAProtein = Utils.DoubleToTwoDecPlace(bundle.getDouble("mProtein"));
            mSugar = Utils.DoubleToTwoDecPlace(bundle.getDouble("mSugar"));
            mSatFat = Utils.DoubleToTwoDecPlace(bundle.getDouble("mSatFat"));
            mCalories = Utils.DoubleToTwoDecPlace(bundle.getDouble("mCalories"));
            mPer = Utils.DoubleToTwoDecPlace(bundle.getDouble("mPerSize"));
            mPortion = Utils.DoubleToTwoDecPlace(bundle.getDouble("mPortionSize"));
            // In kilojoule mode the energy field is loaded from mKilojoules, overwriting the
            // calorie value read just above, so mCalories holds whichever unit is active.
            if(Utils.getValuesTypeForDataBase() == Utils.SMARTKILOJOULES_VALUES_SELECTED) mCalories = Utils.DoubleToTwoDecPlace(bundle.getDouble("mKilojoules"));
            mMeasureType = bundle.getInt("mFoodWeight");
            mTimeOfDay = bundle.getInt("mTimeOfDay");

            mOverride = bundle.getInt("mOverride");

            mNumberOfTimes = bundle.getDouble("mNumberOfTimes");
            mFixedPoints = bundle.getDouble("mFixedPoints");
            // The date travels as epoch milliseconds and is rebuilt into a Calendar in the
            // device's default time zone.
            long getTime = bundle.getLong("mDate");
            mDate = Calendar.getInstance();
            mDate.setTimeInMillis( getTime );
        }
        else
        {
            mName = "";
            mCalories = 1;
            mSatFat = 2;
            mSugar = 3;
            mAProtein = 4;
            mPer = 5;
            mPortion = 6;
            mFixedPoints = 9;
            mNumberOfTimes = 1;
            mAdvancedCalc = false;
            mMeasureType = Utils.FOOD_WEIGHT_TYPE_ITEMS;
            mLaunchType = 0;
            mOverride = Utils.OVERRIDE_NONE;
            mDate = Calendar.getInstance();
        }
        mAddToFavs = false;
        // get strings
        Resources res = getResources();
        // Both arrays are indexed directly by mMeasureType and mTimeOfDay when labels are set, and
        // by the dialog positions when the user picks a new value.
        measurementTypes = res.getStringArray(R.array.measurementSettingArray);
        timeOfDayTypes = res.getStringArray(R.array.spinner_text_timeofday);

        // create app context and set it to resume
        openDataBases();
        // init the display
        initDisplay();

        // Launch types 1 and 3 reset servings after initDisplay; their servings row is hidden, and
        // grabData also forces 1 for them.
        if (mLaunchType == 1) // Add To Favs
        {
            setTitle(R.string.calc_propoints_addtofavs);
            mNumberOfTimes = 1;
        }
        else if (mLaunchType == 3) // Edit Fav
        {
            setTitle(R.string.edit_favourite);
            mNumberOfTimes = 1;
        }
        else if (mLaunchType == 0) // Add To Diary
        {
            setTitle(R.string.calc_propoints_adddiary);
        }
        else if (mLaunchType == 2)
        {
            setTitle(R.string.pedometer_title_edit_entry);
        }

        // show the points
        showPoints();

        // Launch type 4 saves from the extras: grabData skips the nutrition, per and portion
        // fields for this type, and saveData finishes the activity with RESULT_OK.
        if (mLaunchType == 4)
        {
            // save straight away on launch
            saveData();
        }

        // The increment preference is stored as a string; it is read after initDisplay, so the
        // plus and minus listeners use it when clicked, not when created.
        String iIncrementVal = PreferenceManager.getDefaultSharedPreferences(myContext).getString("incrementOffset", "0.5");
        mIncrementValue = Utils.convertStringToFloat(iIncrementVal);
    }

    protected void onResume()
    {
        super.onResume();
        // set MyApplication to resume
        appState = ((MyApplication)getApplication());
        // Reopens database slot 29 after onPause released it, so saves made after returning to the
        // screen have an open database.
        appState.createAndResumeDbase(29, myActivity, myContext);

        // Puts the cursor in the name field each time the screen comes back to the foreground.
        if(mEdtName != null) mEdtName.requestFocus();
    }

    public void onDestroy()
    {
        super.onDestroy();

        appState = ((MyApplication)myActivity.getApplication());
        // Releases the database slot, then sends a local broadcast with the pedometer-event-name
        // action so any receiver registered on LocalBroadcastManager for it is told that this
        // screen has closed.
        appState.pauseAndDestroyDbase(29);

        Intent intent = new Intent("pedometer-event-name");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void onPause()
    {
        super.onPause();
        // set MyApplication to pause
        appState = ((MyApplication)myActivity.getApplication());
        // Slot 29 is released on every pause and reopened in onResume.
        appState.pauseAndDestroyDbase(29);

    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        // initDisplay reinflates the layout for the new configuration and refills it from the
        // member fields, which the TextWatcher has kept in step with the views, so typed values
        // carry over.
        super.onConfigurationChanged(newConfig);

        myActivity = this;
        myContext = this;
        // create app context and set resume
        appState = ((MyApplication)getApplication());
        appState.createAndResumeDbase(29, myActivity, myContext);
        // init the display
        initDisplay();
    }

    /**
     * Opens database slot 29 before initDisplay runs in onCreate.
     */
    private void openDataBases()
    {
        // set global application context
        appState = ((MyApplication)getApplication());
        appState.createAndResumeDbase(29, myActivity, myContext);
    }

    @Override
    public boolean onSearchRequested() {
        // When hosted inside a TabActivity the search request is handed to the parent so its
        // search handling is used.
        if (getParent() instanceof TabActivity) {
            return getParent().onSearchRequested();
        } else {
            return super.onSearchRequested();
        }
    }

    //Save Button
    private MenuItem mSaveMenuItem;
    /**
     * Keeps the save item so onOptionsItemSelected can identify it by reference rather than by id.
     */
    public boolean onCreateOptionsMenu(Menu menu1) {
        // Called first time menu is accessed, so place actions on action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_menu, menu1);
        // Save reference to menu items
        mSaveMenuItem = menu1.findItem(R.id.menu_save_entry);

        // Inform system menu has been created
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for unrecognised items lets the framework continue handling them.
        boolean itemClicked = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like Back, leaving without saving.
                super.onBackPressed();
                break;
            default:

                if(item == mSaveMenuItem) {
                    saveData();
                }
                else {
                    itemClicked = false;
                }
                break;
        }
        return itemClicked;
    }

    private void hideKeyboard()
    {
        try {
            // getCurrentFocus returns null when no view has focus; the catch swallows the
            // resulting exception so saveData carries on.
            InputMethodManager inputManager = (InputMethodManager)
                    myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(myActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Copies the views into the member fields; it runs on every text change and before each save,
     * so the fields are the source for showPoints and the database.
     */
    private void grabData()
    {
        mName = Utils.getStringFromEditText(mEdtName);

        // Only diary launch types read the servings field; favourites always use one serving.
        if((mLaunchType == 0) || (mLaunchType == 2) || (mLaunchType == 4)) // diary entries use the servings field
        {
            mNumberOfTimes = Utils.getValueFromEditText(mEdtNumTimes);
        }
        else
        {
            mNumberOfTimes = 1;
        }

        mAddToFavs = mSwitchAddToFavs.isChecked();

        // A fixed override discards all nutrition data so the saved row carries only the fixed
        // value, with measurement -1 and advanced calculation off.
        if(  (mOverride == Utils.OVERRIDE_FIXED) || (mOverride == Utils.OVERRIDE_FIXED_FREE) )
        {
            mFixedPoints = Utils.getValueFromEditText(mEdtFixedValue);
            mAProtein = 0;
            mSatFat = 0;
            mSugar = 0;
            mCalories = 0;
            mPer = 0;
            mPortion = 0;
            mMeasureType = -1;
            mAdvancedCalc = false;
        }
        else
        {
            // launch type 4 keeps the passed-in values
            if(mLaunchType != 4)
            {
                // Energy, fat, sugar and protein are read only for calculated overrides; per and
                // portion are read for every non-fixed entry outside launch type 4.
                if( (mOverride == Utils.OVERRIDE_NONE) || (mOverride == Utils.OVERRIDE_ZERO) )
                {
                    mAProtein = Utils.getValueFromEditText(mEditProtein);
                    mSugar = Utils.getValueFromEditText(mEditSugar);
                    mSatFat = Utils.getValueFromEditText(mEditSatFat);
                    mCalories = Utils.getValueFromEditText(mEditCalories);
                }

                mPer = Utils.getValueFromEditText(mEdtPer);
                mPortion = Utils.getValueFromEditText(mEdtPortion);
            }

            // Advanced state is taken from the switch for all non-fixed entries, including launch
            // type 4.
            mAdvancedCalc = mSwitchAdvanced.isChecked();
        }
    }

    private void saveData()
    {
        // hide keyboard
        hideKeyboard();

        // Fields are refreshed from the views before anything is checked or stored.
        grabData();

        // Without a subscription nothing is written and the paid plan prompt is shown instead.
        if (TabsFragmentActivity.bHasSubscription() == true)
        {
            // Launch type 4 stores a single serving and never also writes a favourite, whatever
            // the form held.
            if (mLaunchType == 4) { mNumberOfTimes = 1; mAddToFavs = false; }
            // generate the points
            showPoints();

            // showPoints above refreshed mOnePortionPoints, the value the inserts store; reopening
            // slot 29 here keeps it open for the inserts below even if onPause released it
            // earlier.
            appState = ((MyApplication)getApplication());
            appState.createAndResumeDbase(29, myActivity, myContext);

            // check there is some entry
            if (mName.length() > 0)
            {
                // put data into dbase
                appState = ((MyApplication)getApplication());

                // Editing works as delete then insert, once the name is known to be kept, so the
                // edited row gets a new row rather than keeping mRowId.
                if (mLaunchType == 3) // Edit Fav
                {
                    // The old favourite row is removed only after the name check passed, so an
                    // empty name leaves it intact.
                    appState.DBaseManager[29].DBFavourites.deleteRow(mRowId);
                }

                if (mLaunchType == 2) // Editing Diary Entry
                {
                    // Diary edits follow the same order: the old row goes first, then a new row is
                    // inserted below.
                    appState.DBaseManager[29].DBPointsDiary.deleteRow(mRowId);
                }
                double iCalories, iKilojoules;

                // Per and portion are stored as 0 when advanced calculation is off, matching how
                // showPoints ignored them.
                if(!mAdvancedCalc){
                    mPer = 0;
                    mPortion = 0;
                }
                // Example: in kilojoule mode an entry of 500 in the energy field is saved as
                // calories 0 and kilojoules 500.
                if (Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED)
                {
                    iCalories = mCalories;
                    iKilojoules = 0;
                }
                else
                {
                    iCalories = 0;
                    iKilojoules = mCalories;
                }

                // Diary launch types write one dated row with the time of day, the single-serving
                // points and the servings count.
                if ( (mLaunchType == 0) || (mLaunchType == 2) || (mLaunchType == 4))
                {
                    Date tDate;
                    tDate = new Date(mDate.getTimeInMillis());

                    appState.DBaseManager[29].DBPointsDiary.insertSmartPointsEntry(mName, tDate, mTimeOfDay,
                            mOnePortionPoints, iCalories, iKilojoules, mSatFat, mSugar, mAProtein, mPer, mPortion,
                            mMeasureType, mOverride, mNumberOfTimes);
                }

                // Favourites are written for the favourite launch types, or from a diary entry
                // when the add-to-favourites switch is on, so one save can create two rows.
                if ((mLaunchType == 1) || (mLaunchType == 3) || mAddToFavs) {
                    // add to favourites
                    appState.DBaseManager[29].DBFavourites.insertSmartPointsEntry(mName,
                            mOnePortionPoints, iCalories, iKilojoules, mSatFat, mSugar, mAProtein, mPer, mPortion,
                            mMeasureType, mOverride);
                }

                // show user feedback
                String messageReturn = "N/A";
                // The message is chosen by launch type; any other type leaves the N/A text.
                if (mLaunchType == 1) {
                    messageReturn = mName + " " + myContext.getString(R.string.message_addedtofavs);
                } else if (mLaunchType == 3) {
                    messageReturn = mName + " " + myContext.getString(R.string.message_editedinfavs);
                } else if ((mLaunchType == 0) || (mLaunchType == 4)) {
                    messageReturn = mName + " " + myContext.getString(R.string.message_addedtodiary);
                } else if (mLaunchType == 2) {
                    messageReturn = mName + " " + myContext.getString(R.string.message_editedindiary);
                }
                // new toast
                new CustomToast(myActivity, messageReturn).show();

                // Callers that asked for a result get RESULT_OK and the activity finishes;
                // otherwise the save behaves like Back.
                if ((mLaunchType == 4) || bResultExit) // return a result to the caller
                {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", Activity.RESULT_OK);
                    setResult(Activity.RESULT_OK, returnIntent);
                    myActivity.finish();
                } else {
                    //go back to previous screen
                    super.onBackPressed();
                }
                // the exit transAction
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
            else // name has no been entered
            {
                // show error message
                new CustomToast(myActivity, myActivity.getString(R.string.add_food_name_short)).show();
                // Returning keeps the form open so the user can enter a name.
                return;
            }
        }
        else
        {
            paidFeature.show(this, myContext.getString(R.string.paid_plan), false);
        }
    }

    private void initDisplay()
    {

        // Inflating and calling setContentView again replaces every view, so all references and
        // listeners below are rebuilt each time this runs.
        View viewToLoad = LayoutInflater.from(this).inflate(
                R.layout.activity_addeditfoodpointsplus, null, false);
        setContentView(viewToLoad);
        getActionBar().setDisplayHomeAsUpEnabled(true);


        mBtnTotalPoints = (Button) findViewById(R.id.addedit_button_num_points);

        mEdtName = (ClearableEditText) findViewById(R.id.edit_edt_scan_name);

        mEdtFixedValue = (ClearableEditText) findViewById(R.id.edit_edt_item_value);
        mEdtNumTimes = (ClearableEditText) findViewById(R.id.edit_edt_servings);

        mTxtTotalPrompt = (TextView) findViewById(R.id.text_calc_point_num_points);
        //Nutritional Section
        //------------------------------------------------------------------------------------------------------------
        mEditCalories = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_one);
        // getActivity returns this activity, so these lookups are the same as plain findViewById.
        mEditSatFat = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_two);
        mEditSugar = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_three);
        mEditProtein = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_four);

        mTextCaloriesLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_one);
        mTextSatFatLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_two);
        mTextSugarLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_three);
        mTextProteinLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_four);

        // The first nutrition field is labelled calories or kilojoules to match the unit saveData
        // will store.
        if(Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED){
            mEditCalories.setHint(R.string.calc_points_numcals);
            mTextCaloriesLabel.setText( R.string.calc_points_numcals );
        }
        else {
            mEditCalories.setHint(R.string.calc_points_kjs);
            mTextCaloriesLabel.setText( R.string.calc_points_kjs );
        }

        mEditSatFat.setHint(R.string.calc_points_satfat);
        mTextSatFatLabel.setText( R.string.calc_points_satfat );

        mEditSugar.setHint(R.string.calc_points_sugar);
        mTextSugarLabel.setText( R.string.calc_points_sugar );

        mEditProtein.setHint(R.string.calc_propoints_protein);
        mTextProteinLabel.setText( R.string.calc_propoints_protein );
        //------------------------------------------------------------------------------------------------------------
        //Advanced Section
        mEdtPer = (ClearableEditText) findViewById(R.id.edit_edt_advanced_nutrion_one);
        mEdtPortion = (ClearableEditText) findViewById(R.id.edit_edt_advanced_nutrion_two);

        mTxtTimeOfDay = (TextView) findViewById(R.id.time_of_day);
        mTxtDate = (TextView) findViewById(R.id.selected_date);
        mTxtMeasurement = (TextView) findViewById(R.id.measurement);

        mSwitchAddToFavs = (Switch) findViewById(R.id.add_to_favs);
        mSwitchAdvanced = (Switch) findViewById(R.id.advancedcalc_switch);

        mLayoutDateRow = (LinearLayout) findViewById(R.id.dateselect_row);
        mAddToFavsRow = (LinearLayout) findViewById(R.id.addtofavs_row);
        mLayoutTimeOfDayRow = (LinearLayout) findViewById(R.id.timeofday_row);
        mMeasurementRow = (LinearLayout) findViewById(R.id.measurement_row);
        mLayoutFixedRow = (LinearLayout) findViewById(R.id.itemvalue_row);
        mLayoutNumTimesRow = (LinearLayout) findViewById(R.id.servings_row);
        mLayoutNutrionSection = (LinearLayout) findViewById(R.id.nutrionial_section);
        mLayoutAdvancedSection = (LinearLayout) findViewById(R.id.advanced_section);
        //Free Switch
        mFreeSwitch = (Switch) findViewById(R.id.freefood_switch);
        // switch labels
        mSwitchAddToFavs.setTextOff("No");
        mSwitchAddToFavs.setTextOn("Yes");
        mFreeSwitch.setTextOff("No");
        mFreeSwitch.setTextOn("Yes");
        // The free switch starts on for both free overrides, ZERO and FIXED_FREE.
        if( (mOverride == Utils.OVERRIDE_FIXED_FREE) || (mOverride == Utils.OVERRIDE_ZERO) ){
            mFreeSwitch.setChecked(true);
        }
        else{
            mFreeSwitch.setChecked(false);
        }

        // The listener is attached after setChecked, so the initial state does not toggle
        // mOverride through switchFree.
        mFreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchFree();
            }
        });

        // init edit texts
        DecimalFormat df = new DecimalFormat("#.##");

        mEdtName.setText(mName);

        // Calculated overrides show the nutrition and advanced sections and hide the fixed row;
        // fixed overrides hide those sections and fill the fixed value instead.
        if(  (mOverride == Utils.OVERRIDE_NONE) || (mOverride == Utils.OVERRIDE_ZERO) ) {
            mLayoutFixedRow.setVisibility(View.GONE);

            double tCalories = mCalories;
            double tSatFat = mSatFat;
            double tSugar = mSugar;
            double tProtein = mAProtein;

            mEditCalories.setText(df.format(tCalories));
            mEditSatFat.setText(df.format(tSatFat));
            mEditSugar.setText(df.format(tSugar));
            mEditProtein.setText(df.format(tProtein));

            // Set before the listener is attached, so restoring the state does not fire the
            // listener.
            mSwitchAdvanced.setChecked(mAdvancedCalc);

            mSwitchAdvanced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                           @Override
                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                               mAdvancedCalc = isChecked;
                               switchAdvanced();
                           }
                       }
            );

            // mMeasureType must be a valid index into measurementTypes here.
            mTxtMeasurement.setText(measurementTypes[mMeasureType]);

            mEdtPer.setText(df.format(mPer));
            mEdtPortion.setText(df.format(mPortion));
            // Applies the advanced section's visibility for the restored state.
            switchAdvanced();
        }
        else {
            mLayoutNutrionSection.setVisibility(View.GONE);
            mLayoutAdvancedSection.setVisibility(View.GONE);
            mEdtFixedValue.setText(df.format(mFixedPoints));
        }

        // Listeners are attached here, after the nutrition, per, portion and fixed fields have
        // been filled, so those setText calls trigger no recalculation; the servings setText below
        // does trigger one.
        setupInputItems();

        if ((mLaunchType == 0) || (mLaunchType == 2)) // Add Food to Diary
        {
            mEdtNumTimes.setText(df.format(mNumberOfTimes));

            // mTimeOfDay must be a valid index into timeOfDayTypes.
            mTxtTimeOfDay.setText(timeOfDayTypes[mTimeOfDay]);

            //set textview to string of date selected
            mTxtDate.setText(Utils.makePrettyDateString(mDate));

            mSwitchAddToFavs.setChecked(mAddToFavs);

            mPlusButton = (Button) findViewById(R.id.plusbutton);
            mMinusButton = (Button) findViewById(R.id.minusbutton);
            // have all visible
            mPlusButton.bringToFront();
            mMinusButton.bringToFront();

            mPlusButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    DecimalFormat df = new DecimalFormat("#.##");
                    // Changing the text fires the TextWatcher, which reads the servings back
                    // through grabData and refreshes the total; with the default step, 1 becomes
                    // 1.5.
                    mNumberOfTimes = mNumberOfTimes + mIncrementValue;
                    mEdtNumTimes.setText(df.format(mNumberOfTimes));
                }
            });

            mMinusButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    DecimalFormat df = new DecimalFormat("#.##");
                    mNumberOfTimes = mNumberOfTimes - mIncrementValue;
                    // Clamped at zero: with a step of 0.5, 0.3 would give -0.2 and is shown as 0.
                    if (mNumberOfTimes < 0) mNumberOfTimes = 0;
                    mEdtNumTimes.setText(df.format(mNumberOfTimes));
                }
            });
        }
        else
        {
            // Favourite launch types hide the servings, time of day, date and add-to-favourites
            // rows; their listeners below are still attached, but the rows cannot be tapped while
            // gone.
            mLayoutNumTimesRow.setVisibility(View.GONE);
            mLayoutTimeOfDayRow.setVisibility(View.GONE);
            mLayoutDateRow.setVisibility(View.GONE);
            mAddToFavsRow.setVisibility(View.GONE);
        }


        mLayoutDateRow.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // show the datepicker dialog
                showDatePicker();
            }
        });

        mLayoutTimeOfDayRow.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Create adapter object
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_selectable_list_item, timeOfDayTypes);
                // class needed to add custom settings
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                // set the adapter
                builder.setSingleChoiceItems(dataAdapter, -1,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // store selection
                                mTimeOfDay = which;
                                // update text view
                                mTxtTimeOfDay.setText(timeOfDayTypes[mTimeOfDay]);
                                dialog.dismiss();
                            }
                        }).setTitle(R.string.generate_timeofday);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        mMeasurementRow.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Create adapter object
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_selectable_list_item, measurementTypes);
                // class needed to add custom settings
                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                // set the adapter
                builder.setSingleChoiceItems(dataAdapter, -1,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // store selection
                                mMeasureType = which;
                                // update text view
                                mTxtMeasurement.setText(measurementTypes[mMeasureType]);
                                dialog.dismiss();
                            }
                        }).setTitle(R.string.database_enter_measuretype);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Free entries get the free prompt and a green background; switchFree updates both when
        // the switch changes.
        if( (mOverride == Utils.OVERRIDE_ZERO) || (mOverride == Utils.OVERRIDE_FIXED_FREE) )
        {
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);
            // free so change background to green
            LinearLayout a = (LinearLayout) findViewById(R.id.main_layout);
            a.setBackgroundColor(getResources().getColor(R.color.kFreeGreen));
        }
    }

    private void showDatePicker() {

        // Opens on the currently selected date; the chosen date comes back through onDateSet.
        DatePickerDialog datePickerDialog = new DatePickerDialog(myContext,
                this, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH),
                mDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Gets called when the user Selects a date from the datePicker
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // change the date and update the date text
        mDate.set(year, monthOfYear, dayOfMonth);
        // mDate.set above changes only year, month and day, keeping the hours and minutes the
        // Calendar already had.
        mTxtDate.setText(Utils.makePrettyDateString(mDate));
    }

    /**
     * Returns myActivity, which onCreate and onConfigurationChanged set to this activity.
     */
    private Activity getActivity() {
        return myActivity;
    }

    private void setupInputItems()
    {
        // One shared watcher is attached to every numeric field, so any edit recomputes the whole
        // entry.
        mEdtFixedValue.addTextChangedListener(mUpdatePointsListener);
        mEdtNumTimes.addTextChangedListener(mUpdatePointsListener);

        mEditCalories.addTextChangedListener(mUpdatePointsListener);
        mEditSatFat.addTextChangedListener(mUpdatePointsListener);
        mEditSugar.addTextChangedListener(mUpdatePointsListener);
        mEditProtein.addTextChangedListener(mUpdatePointsListener);

        mEdtPer.addTextChangedListener(mUpdatePointsListener);
        mEdtPortion.addTextChangedListener(mUpdatePointsListener);

        String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
        String mInputString = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
        int iKeyboard = Utils.convertStringToInt(mInputString);
        int inputType;


        // Preference value 0 selects the phone keypad; any other value selects a numeric keypad
        // allowing decimals.
        if( iKeyboard == 0) inputType = InputType.TYPE_CLASS_PHONE;
        else inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

        // Only OVERRIDE_FIXED chains name, fixed value and servings; every other override,
        // including OVERRIDE_FIXED_FREE, uses the name, servings and nutrition chain.
        if(mOverride == Utils.OVERRIDE_FIXED){
            mEdtName.setNextFocusDownId(R.id.edit_edt_item_value);
            mEdtName.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mEdtFixedValue.setNextFocusDownId(R.id.edit_edt_servings);
            mEdtFixedValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mEdtNumTimes.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        else{
            mEdtName.setNextFocusDownId(R.id.edit_edt_servings);
            mEdtName.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mEdtNumTimes.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mEditCalories.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEditSatFat.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEditSugar.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEditProtein.setImeOptions(EditorInfo.IME_ACTION_DONE);

            mEditCalories.setNextFocusDownId(R.id.edit_edt_food_nutrion_two);
            mEditSatFat.setNextFocusDownId(R.id.edit_edt_food_nutrion_three);
            mEditSugar.setNextFocusDownId(R.id.edit_edt_food_nutrion_four);

            mEdtPer.setNextFocusDownId(R.id.edit_edt_advanced_nutrion_two);
            mEdtPer.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mEdtPortion.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        mEdtFixedValue.setInputType(inputType);
        mEdtNumTimes.setInputType(inputType);
        mEditCalories.setInputType(inputType);
        mEditSatFat.setInputType(inputType);
        mEditSugar.setInputType(inputType);
        mEditProtein.setInputType(inputType);
        mEdtPer.setInputType(inputType);
        mEdtPortion.setInputType(inputType);
    }

    // recalculates the points whenever an input changes
    private TextWatcher mUpdatePointsListener = new TextWatcher() {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) { }
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            grabData();
            showPoints();
        }
    };


    private void showPoints()
    {
        float per = 0;
        float ptns = 0;

        // if fixed value
        if(  (mOverride == Utils.OVERRIDE_FIXED) || (mOverride == Utils.OVERRIDE_FIXED_FREE) )
        {
            // Fixed entries: one serving is the fixed value and the total is rounded to a whole
            // number, e.g. 2.5 times 3 servings is 7.5, rounded to 8.
            mOnePortionPoints = (float)mFixedPoints;
            iPointsVal =  (float) (mFixedPoints * mNumberOfTimes);

            iPointsVal = Math.round(iPointsVal);
        }
        else // standard calculation
        {
            // Per and portion stay 0 unless advanced calculation is on.
            if(mAdvancedCalc){
                per = (float) mPer;
                ptns = (float) mPortion;
            }

            // Two calls are made: one with the raw inputs for mOnePortionPoints, and one with
            // every input multiplied by the servings for the total, e.g. 100 calories at 2
            // servings is passed as 200.
            if ( Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED)
            {
                // calculate points individually using single portion values
                mOnePortionPoints = (float) Utils.calculateSmartPointsCalories(mCalories, mSatFat, mSugar, mAProtein, per, ptns);
                // use no of servings and calculate points
                iPointsVal = Utils.calculateSmartPointsCalories((float) (mCalories * mNumberOfTimes), (float) (mSatFat * mNumberOfTimes),
                        (float) (mSugar * mNumberOfTimes), (float) (mAProtein * mNumberOfTimes),(float)(per * mNumberOfTimes),(float) (ptns * mNumberOfTimes));
            }
            else {
                //getPoints Here
                mOnePortionPoints = (float) Utils.calculateSmartPointsKilojoules(mCalories, mSatFat, mSugar, mAProtein ,per , ptns);
                // use no of servings and calculate points
                iPointsVal = Utils.calculateSmartPointsKilojoules((float) (mCalories * mNumberOfTimes), (float) (mSatFat * mNumberOfTimes),
                        (float) (mSugar * mNumberOfTimes), (float) (mAProtein  * mNumberOfTimes),(float)(per * mNumberOfTimes) ,(float) (ptns * mNumberOfTimes));
            }

        }
        //if free food
        if( (mOverride == Utils.OVERRIDE_ZERO) || (mOverride == Utils.OVERRIDE_FIXED_FREE) )
        {
            // Free overrides zero the total only; mOnePortionPoints keeps its computed value and
            // is what gets saved.
            iPointsVal = 0;
        }
        // format the points string appropriately
        DecimalFormat decimalFormat = new DecimalFormat( "." );
        // The "." pattern allows no fraction digits, so the total is rounded half-even to a whole
        // number: 3.4 shows 3, 6.5 shows 6 and 7.5 shows 8; hiding the separator avoids a trailing
        // point.
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setDecimalSeparatorAlwaysShown(false);
        // format the string and show points
        mBtnTotalPoints.setText(decimalFormat.format(iPointsVal));
    }


    /**
     * Toggles the free flag while keeping whether the value is fixed: NONE and ZERO swap, and
     * FIXED and FIXED_FREE swap; any other value is left unchanged.
     */
    private void switchFree()
    {
        if(mOverride == Utils.OVERRIDE_NONE) mOverride = Utils.OVERRIDE_ZERO;
        else if(mOverride == Utils.OVERRIDE_ZERO) mOverride = Utils.OVERRIDE_NONE;
        else if( mOverride == Utils.OVERRIDE_FIXED ) mOverride = Utils.OVERRIDE_FIXED_FREE;
        else if( mOverride == Utils.OVERRIDE_FIXED_FREE ) mOverride = Utils.OVERRIDE_FIXED;

        // The prompt and background follow the new state: fixed or calculated entries get a white
        // background, free ones green.
        if( mOverride == Utils.OVERRIDE_FIXED) {
            mTxtTotalPrompt.setText(R.string.addeditfood_fixedfood);
            // fixed so set back to white
            LinearLayout a = (LinearLayout) findViewById(R.id.main_layout);
            a.setBackgroundColor(getResources().getColor(R.color.white));
        }
        else if( (mOverride != Utils.OVERRIDE_ZERO) && (mOverride != Utils.OVERRIDE_FIXED_FREE) ) {
            mTxtTotalPrompt.setText(R.string.addeditfood_calculatedfood);

            // calc so set back to white
            LinearLayout a = (LinearLayout) findViewById(R.id.main_layout);
            a.setBackgroundColor( getResources().getColor(R.color.white));
        }
        else
        {
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);

            // free so change background to green
            LinearLayout a = (LinearLayout) findViewById(R.id.main_layout);
            a.setBackgroundColor( getResources().getColor(R.color.kFreeGreen));
        }

        // Re-reads the form and recomputes so the total reflects the new free state immediately.
        grabData();
        showPoints();
    }

    /**
     * Only shows or hides the advanced section; mAdvancedCalc is set by the caller beforehand.
     */
    private void switchAdvanced()
    {
        if(mAdvancedCalc){
            mLayoutAdvancedSection.setVisibility(View.VISIBLE);
        }
        else {
            mLayoutAdvancedSection.setVisibility(View.GONE);
        }



    }

}
