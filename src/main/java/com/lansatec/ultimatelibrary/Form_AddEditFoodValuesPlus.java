/*
 * Shows a form for entering one food's protein, carbs, fat and fiber, or a fixed value, and
 * computes a points total that is written to a diary table, a favourites table or both. The launch
 * type from the starting intent picks the title, which rows are shown, whether an existing row is
 * deleted first, and where the entry is saved. Edits to any numeric field run grabData then
 * showPoints, so the fields and the m* members stay in step. saveData runs the same two steps
 * before it writes. The free switch moves mOverride between four modes that decide which inputs
 * count.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Form_AddEditFoodValuesPlus extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    public static String TAG = "Form_AddEditFoodValuesPlus";

    /**
     * Total shown on the button: one-portion points scaled by the number of times, or 0 in a free
     * mode; it is never stored.
     */
    float iPointsVal;
    private int mMeasureType;
    private String[] measurementTypes;
    private int mTimeOfDay;
    private String[] timeOfDayTypes;
    private String mName;
    private double mProtein;
    private double mCarbs;
    private double mFat;
    private double mFiber;
    private double mPer;
    private double mPortion;
    /**
     * Points for a single portion as computed by showPoints; this, not the scaled total, is what
     * both tables store.
     */
    private float mOnePortionPoints;
    private double mFixedPoints;
    /**
     * Branches read 0 and 2 as diary add and edit, 1 and 3 as favourite add and edit, and 4 as
     * save-at-once without user input.
     */
    private int mLaunchType;
    private int mRowId;
    /**
     * One of Utils.OVERRIDE_NONE, OVERRIDE_ZERO, OVERRIDE_FIXED or OVERRIDE_FIXED_FREE. The two
     * fixed modes use mFixedPoints instead of the nutrients, and ZERO and FIXED_FREE force the
     * shown total to 0.
     */
    private int mOverride;
    private double mNumberOfTimes;
    private boolean mAddToFavs;
    private String mDescription;
    private boolean mAdvancedCalc;
    private Calendar mDate;

    /**
     * Step used by the plus and minus buttons, read from the "incrementOffset" preference at the
     * end of onCreate.
     */
    private double mIncrementValue;

    private MyApplication appState;

    private Button mBtnTotalPoints;
    private ClearableEditText mEdtName;
    private ClearableEditText mEdtFixedValue;
    private ClearableEditText mEdtNumTimes;
    private ClearableEditText mEdtProtein;
    private ClearableEditText mEdtCarbs;
    private ClearableEditText mEdtFat;
    private ClearableEditText mEdtFiber;
    private ClearableEditText mEdtPer;
    private ClearableEditText mEdtPortion;
    private TextView mTxtTotalPrompt;
    private TextView mTxtProteinLabel;
    private TextView mTxtCarbsLabel;
    private TextView mTxtFatLabel;
    private TextView mTxtFiberLabel;
    private Switch mSwitchAddToFavs;
    private TextView mTxtTimeOfDay;
    private TextView mTxtDate;
    private TextView mTxtMeasurement;
    private Switch mSwitchAdvanced;

    private LinearLayout mLayoutDateRow;
    private LinearLayout mAddToFavsRow;
    private LinearLayout mLayoutTimeOfDayRow;
    private LinearLayout mMeasurementRow;
    private LinearLayout mLayoutFixedRow;
    private LinearLayout mLayoutNumTimesRow;
    private Button mPlusButton;
    private Button mMinusButton;

    private LinearLayout mLayoutAdvancedSection;
    private LinearLayout mLayoutNutrionSection;

    private Switch mFreeSwitch;

    private Context myContext;
    private FragmentActivity myActivity;
    /**
     * When true, a successful save returns RESULT_OK to the caller and finishes, rather than going
     * back.
     */
    private boolean bResultExit;

    private MenuItem mSaveMenuItem;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the font settings of that library apply to
        // this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.myContext = this;
        this.myActivity = this;

        howtosave.show(this);

        //Do we have a calling intent ???
        if (getIntent().getExtras() != null) {
            // Every value is read from extras by a fixed key, so callers must use the same keys; a
            // missing numeric key reads as 0 and a missing "bResultExit" as false.
            Bundle bundle = getIntent().getExtras();
            mLaunchType = bundle.getInt("launchType");
            mRowId = bundle.getInt("rowId");
            mName = bundle.getString("mName");
            mAdvancedCalc = bundle.getBoolean("mAdvancedOn");

            //find out if we should exit after saving
            bResultExit = bundle.getBoolean("bResultExit",false);

            // Each nutrient and size is passed through Utils.DoubleToTwoDecPlace before display,
            // while quantity and fixed points are taken as they come.
            mProtein = Utils.DoubleToTwoDecPlace(bundle.getDouble("mProtein"));
            mCarbs = Utils.DoubleToTwoDecPlace(bundle.getDouble("mCarbs"));
            mFat = Utils.DoubleToTwoDecPlace(bundle.getDouble("mFat"));
            mFiber = Utils.DoubleToTwoDecPlace(bundle.getDouble("mFiber"));
            mPer = Utils.DoubleToTwoDecPlace(bundle.getDouble("mPerSize"));
            mPortion = Utils.DoubleToTwoDecPlace(bundle.getDouble("mPortionSize"));
            mMeasureType = bundle.getInt("mFoodWeight");
            mTimeOfDay = bundle.getInt("mTimeOfDay");
            mOverride = bundle.getInt("mOverride");
            mNumberOfTimes = bundle.getDouble("mNumberOfTimes");
            mFixedPoints = bundle.getDouble("mFixedPoints");
            // If "mDate" is absent, getLong returns 0, so the date becomes the epoch rather than
            // today.
            long getTime = bundle.getLong("mDate");
            mDate = Calendar.getInstance();
            mDate.setTimeInMillis(getTime);
        } else {
            mName = "";
            mProtein = 1;
            mCarbs = 2;
            mFat = 3;
            mFiber = 4;
            mPer = 5;
            mPortion = 6;
            mFixedPoints = 9;
            mNumberOfTimes = 1;
            mAdvancedCalc = false;
            // Without extras the form opens as a calculated diary add for today, measured in
            // items, with no override.
            mMeasureType = Utils.FOOD_WEIGHT_TYPE_ITEMS;
            mLaunchType = 0;
            mOverride = Utils.OVERRIDE_NONE;
            mDate = Calendar.getInstance();
        }

        //default settings
        mAddToFavs = false;

        // load description in to array
        Resources res = getResources();
        // Both arrays are indexed directly by mMeasureType and mTimeOfDay in initDisplay, so those
        // values must be valid positions in them.
        measurementTypes = res.getStringArray(R.array.measurementSettingArray);
        timeOfDayTypes = res.getStringArray(R.array.spinner_text_timeofday);

        // The database is opened before initDisplay, and saveData may run below for launch type 4,
        // so it must be ready first.
        openDataBases();
        initDisplay();

        // Favourites keep no quantity, so types 1 and 3 reset it to 1 whatever the caller sent;
        // saveData's grabData does the same.
        if (mLaunchType == 1) {
            this.setTitle(R.string.calc_propoints_addtofavs);

            //always use quantity of 1
            mNumberOfTimes = 1.0;
        } else if (mLaunchType == 3) {
            this.setTitle(R.string.edit_favourite);

            //always use quantity of 1
            mNumberOfTimes = 1.0;

        } else if (mLaunchType == 0) {
            this.setTitle(R.string.calc_propoints_adddiary);
        } else if (mLaunchType == 2) {
            this.setTitle(R.string.pedometer_title_edit_entry);
        }

        // Computes mOnePortionPoints from the loaded values so the button is right before any
        // field is edited.
        showPoints();

        //if we do not need to show form then save data away
        if (mLaunchType == 4) {
            // Launch type 4 saves the values from the intent straight away; saveData then finishes
            // the activity when the name is not empty.
            saveData();
        }

        //load increment offset value
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
        // Stored as a string preference, so it is parsed to a number below; "0.5" is the default
        // when unset.
        String iIncrementVal = prefs.getString("incrementOffset", "0.5");

        //convert to numeric increment value
        mIncrementValue = Utils.convertStringToFloat(iIncrementVal);
    }


    @Override
    protected void onResume() {
        //open database
        super.onResume();
        appState = ((MyApplication) getApplication());
        // Database slot 29 is opened on every resume and released in onPause and onDestroy, so
        // database calls are only made while the activity is resumed.
        appState.createAndResumeDbase(29, myActivity, myContext);

        if (mEdtName != null) {
            mEdtName.requestFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appState = ((MyApplication) myActivity.getApplication());
        // Releases the same slot 29 opened in onResume; onPause has already done so once on the
        // way to destroy.
        appState.pauseAndDestroyDbase(29);

        // Sends a local broadcast with action "pedometer-event-name" so any receiver registered in
        // this process for it is notified that this form has closed.
        Intent intent = new Intent("pedometer-event-name");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    @Override
    public void onPause() {
        //close database
        super.onPause();

        appState = ((MyApplication) myActivity.getApplication());
        appState.pauseAndDestroyDbase(29);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //rebuild the display
        super.onConfigurationChanged(newConfig);
        this.myActivity = this;
        this.myContext = this;

        appState = ((MyApplication) getApplication());
        // Reopens the database and rebuilds the whole layout; the members still hold the last
        // values read, so the new views are filled from them.
        appState.createAndResumeDbase(29, myActivity, myContext);

        initDisplay();
    }

    private void openDataBases() {
        appState = ((MyApplication) getApplication());
        appState.createAndResumeDbase(29, myActivity, myContext);
    }

    @Override
    public boolean onSearchRequested() {
        // When hosted in a TabActivity, search requests go to the tab host instead of this
        // activity.
        return getParent() instanceof TabActivity ? getParent().onSearchRequested() : super.onSearchRequested();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {

        getMenuInflater().inflate(R.menu.save_menu, menu1);
        // The save item is kept so onOptionsItemSelected can compare by identity, not by id.
        mSaveMenuItem = menu1.findItem(R.id.menu_save_entry);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = true;

        // The up arrow acts like back with nothing saved; only the save item writes data.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        } else if (item == mSaveMenuItem) {
            saveData();
        } else {
            // Returning false lets other handlers process items this activity does not own.
            bReturn = false;
        }

        return (bReturn);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null when no view has focus, and the resulting exception is
            // swallowed here.
            inputManager.hideSoftInputFromWindow(myActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // do nothing. Form could have been loaded with out keyboard
        }

    }

    private void grabData() {
        // get actual values from form
        mName = Utils.getStringFromEditText(mEdtName);

        // Only diary launches read the servings field; favourite launches keep the quantity at 1.
        if ((mLaunchType == 0) || (mLaunchType == 4) || (mLaunchType == 2)) {
            mNumberOfTimes = Utils.getValueFromEditText(mEdtNumTimes);
        } else {
            mNumberOfTimes = 1;
        }

        mAddToFavs = mSwitchAddToFavs.isChecked();

        // Fixed modes clear the nutrients and sizes and set the measure type to -1, so a fixed
        // entry stores only mFixedPoints. initDisplay never indexes measurementTypes for a fixed
        // entry.
        if ((mOverride == Utils.OVERRIDE_FIXED) || (mOverride == Utils.OVERRIDE_FIXED_FREE)) {
            mFixedPoints = Utils.getValueFromEditText(mEdtFixedValue);
            mProtein = 0;
            mCarbs = 0;
            mFat = 0;
            mFiber = 0;
            mPer = 0;
            mPortion = 0;
            mMeasureType = -1;
            mAdvancedCalc = false;
        } else {
            // For launch type 4 the nutrients and sizes keep the values from the intent, since the
            // form fields are not read.
            if (mLaunchType != 4) {
                if ((mOverride == Utils.OVERRIDE_NONE) || (mOverride == Utils.OVERRIDE_ZERO)) {
                    mProtein = Utils.getValueFromEditText(mEdtProtein);
                    mCarbs = Utils.getValueFromEditText(mEdtCarbs);
                    mFat = Utils.getValueFromEditText(mEdtFat);
                    mFiber = Utils.getValueFromEditText(mEdtFiber);
                }

                mPer = Utils.getValueFromEditText(mEdtPer);
                mPortion = Utils.getValueFromEditText(mEdtPortion);
            }

            // The switch state is read on every grab, so mAdvancedCalc follows the switch even
            // when its listener has not fired.
            mAdvancedCalc = mSwitchAdvanced.isChecked();
        }
    }


    private void saveData() {
        // grabData must come before showPoints, which must come before the inserts, because the
        // inserts store mOnePortionPoints as showPoints computes it from the grabbed fields.
        hideKeyboard();
        grabData();

        //if we are in one press mode then set values
        if (mLaunchType == 4) {
            // One-press mode always stores one serving and never copies to favourites, whatever
            // the hidden fields held.
            mNumberOfTimes = 1;
            mAddToFavs = false;
        }

        //update value on screen
        showPoints();

        appState = ((MyApplication) getApplication());

        // Reopened here because saveData can run from onCreate, before onResume has opened slot
        // 29.
        appState.createAndResumeDbase(29, myActivity, myContext);

        //check we have entered something to save
        if (mName.length() > 0) {
            appState = ((MyApplication) getApplication());

            //if we are editing then remove original first, once the name is known to be kept
            if (mLaunchType == 3) {
                // Editing is a delete followed by a fresh insert, and happens only after the name
                // check passes, so an empty name never loses the original row.
                appState.DBaseManager[29].DBFavourites.deleteRow(mRowId);
            }

            if (mLaunchType == 2) {
                appState.DBaseManager[29].DBPointsDiary.deleteRow(mRowId);
            }

            // With the advanced switch off, per and portion are stored as 0 even if the fields
            // hold numbers; showPoints ignored them in that case too.
            if (!mAdvancedCalc) {
                mPer = 0;
                mPortion = 0;
            }

            //save food data to diary
            if ((mLaunchType == 0) || (mLaunchType == 4) || (mLaunchType == 2)) {
                // Only the millisecond value is passed on, so the stored date keeps whatever time
                // of day mDate held.
                Date storeDate = new java.sql.Date(mDate.getTimeInMillis());
                // Diary rows store one-portion points plus the quantity, so a reader must multiply
                // to get the total shown here.
                appState.DBaseManager[29].DBPointsDiary.insertProPointsEntry(mName, storeDate, mTimeOfDay,
                        mOnePortionPoints, (float)mProtein, (float)mCarbs, (float)mFat, (float)mFiber, (float)mPer, (float)mPortion, mMeasureType, mOverride, (float)mNumberOfTimes, 0);
            }

            //save food to favourites
            if ((mLaunchType == 1) || (mLaunchType == 3) || (mAddToFavs)) {
                //don't store the number of times here, we need this just for the diary it does not mean anything for a favourite
                appState.DBaseManager[29].DBFavourites.insertProPointsEntry(mName, mOnePortionPoints, (float)mProtein, (float)mCarbs, (float)mFat, (float)mFiber, (float)mPer, (float)mPortion, mMeasureType, mOverride, 0);
            }

            // display pop up message
            String messageReturn;

            // The message follows the launch type only; an extra favourites copy made through the
            // switch is not mentioned.
            if (mLaunchType == 1) {
                messageReturn = mName + " " + myContext.getString(R.string.message_addedtofavs);
            } else if (mLaunchType == 3) {
                messageReturn = mName + " " + myContext.getString(R.string.message_editedinfavs);
            } else if ((mLaunchType == 0) || (mLaunchType == 4)) {
                messageReturn = mName + " " + myContext.getString(R.string.message_addedtodiary);
            } else if (mLaunchType == 2) {
                messageReturn = mName + " " + myContext.getString(R.string.message_editedindiary);
            } else {
                messageReturn = "N/A";
            }

            // The toast is shown before the activity finishes or goes back, so the user still sees
            // it on the previous screen.
            new CustomToast(myActivity, messageReturn).show();

            // exit back to the intent or activity that called this
            if ((mLaunchType == 4) || bResultExit) {
                //back to calling activity with a result
                Intent returnIntent = new Intent();
                // The result code is sent both as the result and as the "result" extra, so callers
                // may read either.
                returnIntent.putExtra("result", Activity.RESULT_OK);
                setResult(Activity.RESULT_OK, returnIntent);
                myActivity.finish();
            } else {
                super.onBackPressed();
            }

            // Applies the slide animation to the finish or back transition that was just started.
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

        } else {
            // Nothing is saved and the form stays open, so the user can add a name and save again.
            String text_message = this.myActivity.getString(R.string.add_food_name_short);
            new CustomToast(this.myActivity, text_message).show();
        }
    }

    private void initDisplay() {

        // view to load
        int view_to_load = R.layout.activity_addeditfoodpointsplus;

        // The layout is inflated afresh on each call, which is what lets onConfigurationChanged
        // rebuild all views and listeners.
        View vi = LayoutInflater.from(this).inflate(view_to_load, null, false);

        setContentView(vi);

        // The up arrow shown here is handled by the android.R.id.home branch of
        // onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mBtnTotalPoints = (Button) findViewById(R.id.addedit_button_num_points);

        mEdtName = (ClearableEditText) findViewById(R.id.edit_edt_scan_name);
        mEdtFixedValue = (ClearableEditText) findViewById(R.id.edit_edt_item_value);
        mEdtNumTimes = (ClearableEditText) findViewById(R.id.edit_edt_servings);
        mTxtTotalPrompt = (TextView) findViewById(R.id.text_calc_point_num_points);

        // The four nutrient slots are the same views in both cases; only which member points at
        // which slot changes. With US values selected, fat takes slot one and protein slot three.
        if (Utils.TYPEOFVALUES == Utils.USAPROVALUES_VALUES_SELECTED) {
            mEdtFat = (ClearableEditText) findViewById(R.id.edit_edt_food_nutrion_one);
            mEdtCarbs = (ClearableEditText) findViewById(R.id.edit_edt_food_nutrion_two);
            mEdtProtein = (ClearableEditText) findViewById(R.id.edit_edt_food_nutrion_three);
            mEdtFiber = (ClearableEditText) findViewById(R.id.edit_edt_food_nutrion_four);

            mTxtFatLabel = (TextView) findViewById(R.id.txt_food_nutrion_one);
            mTxtCarbsLabel = (TextView) findViewById(R.id.txt_food_nutrion_two);
            mTxtProteinLabel = (TextView) findViewById(R.id.txt_food_nutrion_three);
            mTxtFiberLabel = (TextView) findViewById(R.id.txt_food_nutrion_four);
        } else {
            mEdtProtein = (ClearableEditText) findViewById(R.id.edit_edt_food_nutrion_one);
            mEdtCarbs = (ClearableEditText) findViewById(R.id.edit_edt_food_nutrion_two);
            mEdtFat = (ClearableEditText) findViewById(R.id.edit_edt_food_nutrion_three);
            mEdtFiber = (ClearableEditText) findViewById(R.id.edit_edt_food_nutrion_four);

            mTxtProteinLabel = (TextView) findViewById(R.id.txt_food_nutrion_one);
            mTxtCarbsLabel = (TextView) findViewById(R.id.txt_food_nutrion_two);
            mTxtFatLabel = (TextView) findViewById(R.id.txt_food_nutrion_three);
            mTxtFiberLabel = (TextView) findViewById(R.id.txt_food_nutrion_four);
        }

        // Hints and labels are set after the mapping, so each label always matches the member that
        // reads its field.
        mEdtProtein.setHint(R.string.calc_propoints_protein);
        mTxtProteinLabel.setText(R.string.calc_propoints_protein);

        mEdtCarbs.setHint(R.string.calc_propoints_carbs);
        mTxtCarbsLabel.setText(R.string.calc_propoints_carbs);

        mEdtFat.setHint(R.string.calc_propoints_Fat);
        mTxtFatLabel.setText(R.string.calc_propoints_Fat);

        mEdtFiber.setHint(R.string.calc_propoints_Fiber);
        mTxtFiberLabel.setText(R.string.calc_propoints_Fiber);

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

        mFreeSwitch = (Switch) findViewById(R.id.freefood_switch);

        //on off text
        mSwitchAddToFavs.setTextOff("No");
        mSwitchAddToFavs.setTextOn("Yes");

        //on off text
        mFreeSwitch.setTextOff("No");
        mFreeSwitch.setTextOn("Yes");

        // ZERO and FIXED_FREE are the two free modes, so the free switch starts checked for both.
        if((mOverride == Utils.OVERRIDE_FIXED_FREE) || (mOverride == Utils.OVERRIDE_ZERO)) {
            mFreeSwitch.setChecked(true);
        } else {
            mFreeSwitch.setChecked(false);
        }

        // Toggling the switch goes through switchFree, which flips mOverride within the calculated
        // or fixed pair and recalculates.
        mFreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchFree();
            }
        });

        // "#.##" shows at most two decimals and no trailing zeros, so 2.5 shows as "2.5" and 3.0
        // as "3".
        DecimalFormat df = new DecimalFormat("#.##");

        mEdtName.setText(mName);

        // Calculated modes hide the fixed-value row and fill the nutrient and size fields; fixed
        // modes do the opposite in the else branch.
        if ((mOverride == Utils.OVERRIDE_ZERO) || (mOverride == Utils.OVERRIDE_NONE)) {
            mLayoutFixedRow.setVisibility(LinearLayout.GONE);

            double tProtein = mProtein;
            double tCarbs = mCarbs;
            double tFat = mFat;
            double tFiber = mFiber;

            mEdtProtein.setText(df.format(tProtein));
            mEdtCarbs.setText(df.format(tCarbs));
            mEdtFat.setText(df.format(tFat));
            mEdtFiber.setText(df.format(tFiber));

            mSwitchAdvanced.setChecked(mAdvancedCalc);
            mSwitchAdvanced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mAdvancedCalc = isChecked;
                    switchAdvanced();
                }
            });

            // Only reached in calculated modes, where mMeasureType is a list index; fixed entries
            // may carry -1 and never get here.
            mTxtMeasurement.setText(measurementTypes[mMeasureType]);

            mEdtPer.setText(df.format(mPer));
            mEdtPortion.setText(df.format(mPortion));

            // Applies the loaded mAdvancedCalc to the advanced section, since setChecked alone
            // does not change visibility.
            switchAdvanced();

        } else {
            // In fixed modes the nutrient and advanced sections are hidden, so only the value and
            // servings rows are used.
            mLayoutNutrionSection.setVisibility(LinearLayout.GONE);
            mLayoutAdvancedSection.setVisibility(LinearLayout.GONE);
            mEdtFixedValue.setText(df.format(mFixedPoints));
        }

        // Text listeners are attached only after the nutrient, size and fixed fields are filled,
        // so filling them does not run grabData.
        setupInputItems();

        // Only diary add and edit show servings, time of day, date and add-to-favs; other launch
        // types hide those rows.
        if (mLaunchType == 0 || mLaunchType == 2) { //adding to or editing the diary

            //set number of times this is called
            mEdtNumTimes.setText(df.format(mNumberOfTimes));

            //set the time of day
            mTxtTimeOfDay.setText(timeOfDayTypes[mTimeOfDay]);

            //set the date
            mTxtDate.setText(Utils.makePrettyDateString(mDate));

            //add to favs setting
            mSwitchAddToFavs.setChecked(mAddToFavs);

            //setup plus and minus buttons
            mPlusButton = (Button) findViewById(R.id.plusbutton);
            mMinusButton = (Button) findViewById(R.id.minusbutton);

            //move buttons to the top of the z order
            mPlusButton.bringToFront();
            mMinusButton.bringToFront();

            mPlusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DecimalFormat df = new DecimalFormat("#.##");

                    // Example: 1 with a step of 0.5 becomes 1.5 and is shown as "1.5".
                    mNumberOfTimes = mNumberOfTimes + mIncrementValue;

                    mEdtNumTimes.setText(df.format(mNumberOfTimes));
                }
            });

            mMinusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DecimalFormat df = new DecimalFormat("#.##");

                    mNumberOfTimes = mNumberOfTimes - mIncrementValue;
                    // Example: 0.25 minus 0.5 gives -0.25, which is clamped to 0 so the quantity
                    // never goes negative.
                    if (mNumberOfTimes < 0) {
                        mNumberOfTimes = 0;
                    }

                    mEdtNumTimes.setText(df.format(mNumberOfTimes));
                }
            });
        } else {
            //if not from main diary then disable number of times input
            mLayoutNumTimesRow.setVisibility(LinearLayout.GONE);

            //and disable time of day and date row
            mLayoutTimeOfDayRow.setVisibility(LinearLayout.GONE);
            mLayoutDateRow.setVisibility(LinearLayout.GONE);

            //and hide the add to favs row as well
            mAddToFavsRow.setVisibility(LinearLayout.GONE);
        }

        // The listener is attached even where the row is hidden; a gone row cannot be tapped.
        mLayoutDateRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //show date picker box
                showDatePicker();
            }
        });

        mLayoutTimeOfDayRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                final ArrayAdapter<String> adapterTimeOfDay = new ArrayAdapter<String>(myContext, android.R.layout.simple_selectable_list_item, timeOfDayTypes);

                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                // A checked position of -1 opens the list with nothing selected, and the tapped
                // position is stored as mTimeOfDay.
                builder.setSingleChoiceItems(adapterTimeOfDay, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTimeOfDay = which;

                        mTxtTimeOfDay.setText(timeOfDayTypes[mTimeOfDay]);
                        dialog.dismiss();
                    }
                }).setTitle(R.string.generate_timeofday);

                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        mMeasurementRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final ArrayAdapter<String> adapterMeasure = new ArrayAdapter<String>(myContext, android.R.layout.simple_selectable_list_item, measurementTypes);

                AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                // The tapped position becomes mMeasureType, an index into measurementTypes used
                // again when the layout is rebuilt.
                builder.setSingleChoiceItems(adapterMeasure, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMeasureType = which;

                        mTxtMeasurement.setText(measurementTypes[mMeasureType]);
                        dialog.dismiss();
                    }
                }).setTitle(R.string.database_enter_measuretype);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        //change to free if switch on
        if((mOverride == Utils.OVERRIDE_ZERO) || (mOverride == Utils.OVERRIDE_FIXED_FREE)) {
            // Restores the free prompt and green background that switchFree would set, because a
            // rebuilt layout starts with defaults.
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.kFreeGreen));
        }
    }

    private void showDatePicker() {
        // Calendar and DatePickerDialog both count months from 0, so the values pass across
        // unchanged.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                myContext,
                this,
                mDate.get(Calendar.YEAR), // Initial year selection
                mDate.get(Calendar.MONTH), // Initial month selection
                mDate.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        datePickerDialog.show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Update label
        this.mDate.set(year, monthOfYear, dayOfMonth);

        // Only the date parts were set above, so mDate keeps its hour and minute.
        mTxtDate.setText(Utils.makePrettyDateString(mDate));
    }

    private Activity getActivity() {
        return (myActivity);
    }

    /**
     * One shared watcher for all numeric fields: any change re-reads every field and redraws the
     * total, so the total follows each keystroke.
     */
    private TextWatcher mUpdatePointsListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            grabData();
            showPoints();
        }
    };

    private void setupInputItems() {
        //on text changed send for load data using this listener
        mEdtFixedValue.addTextChangedListener(mUpdatePointsListener);
        mEdtNumTimes.addTextChangedListener(mUpdatePointsListener);
        mEdtProtein.addTextChangedListener(mUpdatePointsListener);
        mEdtCarbs.addTextChangedListener(mUpdatePointsListener);
        mEdtFat.addTextChangedListener(mUpdatePointsListener);
        mEdtFiber.addTextChangedListener(mUpdatePointsListener);
        mEdtPer.addTextChangedListener(mUpdatePointsListener);
        mEdtPortion.addTextChangedListener(mUpdatePointsListener);

        //load keyboard type
        String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";

        //decide on numeric form
        int iKeyboard;
        int inputType;

        // "0" is the default, giving the phone keypad unless the user chose another keyboard.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String mInputString = prefs.getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");

        //convert to int value to see what position we are looking at
        iKeyboard = Utils.convertStringToInt(mInputString);

        //find which keyboard the user has choosen
        if (iKeyboard == 0) {
            inputType = InputType.TYPE_CLASS_PHONE;
        } else {
            // The flag bits are separate from the class bits, so adding them gives the same value
            // as OR-ing them.
            inputType = InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        // Next-field order follows the visible rows: fixed modes go name, value, servings.
        // Calculated modes go name then servings, and then through the nutrients in the slot order
        // chosen in initDisplay.
        if ((mOverride == Utils.OVERRIDE_FIXED) || (mOverride == Utils.OVERRIDE_FIXED_FREE)) {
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

            // Slot order is the same either way; only the member that owns each slot differs,
            // matching the swap in initDisplay.
            if (Utils.TYPEOFVALUES == Utils.USAPROVALUES_VALUES_SELECTED) {
                mEdtFat.setNextFocusDownId(R.id.edit_edt_food_nutrion_two);
                mEdtCarbs.setNextFocusDownId(R.id.edit_edt_food_nutrion_three);
                mEdtProtein.setNextFocusDownId(R.id.edit_edt_food_nutrion_four);
            } else {
                mEdtProtein.setNextFocusDownId(R.id.edit_edt_food_nutrion_two);
                mEdtCarbs.setNextFocusDownId(R.id.edit_edt_food_nutrion_three);
                mEdtFat.setNextFocusDownId(R.id.edit_edt_food_nutrion_four);
            }

            mEdtPer.setNextFocusDownId(R.id.edit_edt_advanced_nutrion_two);
            mEdtPer.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mEdtPortion.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // Input type is set after the ime options and applies to all numeric fields alike.
        mEdtFixedValue.setInputType(inputType);
        mEdtNumTimes.setInputType(inputType);
        mEdtProtein.setInputType(inputType);
        mEdtCarbs.setInputType(inputType);
        mEdtFat.setInputType(inputType);
        mEdtFiber.setInputType(inputType);
        mEdtPer.setInputType(inputType);
        mEdtPortion.setInputType(inputType);
    }

    private void showPoints () {

        float per = 0f;
        float portion = 0f;

        // Fixed modes ignore the nutrients: one portion is mFixedPoints, and the total is rounded
        // to a whole number. Example: 2.5 times 3 is 7.5, which rounds to 8.
        if ((mOverride == Utils.OVERRIDE_FIXED) || (mOverride == Utils.OVERRIDE_FIXED_FREE)) {
            mOnePortionPoints = (float)mFixedPoints;
            iPointsVal = (float)(mFixedPoints*mNumberOfTimes);
            iPointsVal = Math.round(iPointsVal);

        } else {
            // Per and portion only enter the calculation with advanced on; otherwise 0 is passed
            // for both.
            if (mAdvancedCalc) {
                per = (float)mPer;
                portion = (float) mPortion;
            }

            mOnePortionPoints = Utils.calculateProPoints((float)mProtein, (float)mCarbs, (float)mFat, (float)mFiber, per, portion);
            // The total is found by scaling every input by the quantity and recalculating, not by
            // multiplying mOnePortionPoints.
            iPointsVal = Utils.calculateProPoints((float)(mProtein*mNumberOfTimes), (float)(mCarbs*mNumberOfTimes), (float)(mFat*mNumberOfTimes), (float)(mFiber*mNumberOfTimes), (float)(per*mNumberOfTimes), (float)(portion*mNumberOfTimes));
        }

        //if freefood use in formations switch then set value to 0
        if((mOverride == Utils.OVERRIDE_ZERO) || (mOverride == Utils.OVERRIDE_FIXED_FREE)) {
            // Free modes show 0 but leave mOnePortionPoints as computed, so the stored per-portion
            // value is not zero.
            iPointsVal = 0;
        }

        // The "." pattern allows no fraction digits and grouping is off, so the total is shown as
        // a whole number.
        DecimalFormat decimalFormat = new DecimalFormat(".");
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setDecimalSeparatorAlwaysShown(false);

        mBtnTotalPoints.setText(decimalFormat.format(iPointsVal));
    }


    /**
     * Each mode has a free twin (NONE with ZERO, FIXED with FIXED_FREE), and toggling swaps to it,
     * so the free switch never moves between calculated and fixed.
     */
    private void switchFree() {

        //change mode to new mode to display correctly
        if (mOverride == Utils.OVERRIDE_NONE) {
            mOverride = Utils.OVERRIDE_ZERO;
        } else if (mOverride == Utils.OVERRIDE_ZERO) {
            mOverride = Utils.OVERRIDE_NONE;
        } else if (mOverride == Utils.OVERRIDE_FIXED) {
            mOverride = Utils.OVERRIDE_FIXED_FREE;
        } else if (mOverride == Utils.OVERRIDE_FIXED_FREE) {
            mOverride = Utils.OVERRIDE_FIXED;
        }

        //change labels accordingly
        if (mOverride == Utils.OVERRIDE_FIXED) {
            // The prompt and background show the new mode: green with the free prompt for both
            // free modes, white otherwise.
            mTxtTotalPrompt.setText(R.string.addeditfood_fixedfood);

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));

        } else if ((mOverride == Utils.OVERRIDE_ZERO) || (mOverride == Utils.OVERRIDE_FIXED_FREE)) {
            mTxtTotalPrompt.setText(R.string.addeditfood_freefood);

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.kFreeGreen));
        } else {
            mTxtTotalPrompt.setText(R.string.addeditfood_calculatedfood);

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // Re-reads fields under the new mode, so a move into a fixed mode clears the nutrients,
        // before the total is redrawn.
        grabData();
        showPoints();
    }

    private void switchAdvanced() {
        // Only visibility changes here; the callers set mAdvancedCalc first.
        if (mAdvancedCalc) {
            mLayoutAdvancedSection.setVisibility(LinearLayout.VISIBLE);
        } else {
            mLayoutAdvancedSection.setVisibility(LinearLayout.GONE);
        }
    }
}
