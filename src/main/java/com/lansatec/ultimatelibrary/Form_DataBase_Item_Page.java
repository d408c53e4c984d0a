/*
 * Shows one food-database row and lets the user add it to favourites or to the points diary.
 * onCreate takes the row id and the diary date and time of day from the intent extras, loads the
 * row through database slot 9, and reads column 13 as the override mode. initScreen then builds
 * one of two layouts: a read-only fixed-points screen, or a calculator that shows nutrient values
 * in grams or ounces and computes points for a portion. In the calculator, any edit to the portion
 * marks the shown points stale, and the add buttons refuse to act until Calc recomputes them.
 * mIsCalcValid, the unit fields and the converted nutrient fields are shared between the
 * listeners, so they must be filled before a button handler reads them.
 */
package com.lansatec.ultimatelibrary;

import android.app.TabActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

public class Form_DataBase_Item_Page extends BaseActivity {
    /**
     * Grams in one avoirdupois ounce; used for solid foods when the ounce unit is chosen.
     */
    private static final float ONEONCESINGRAMS  = 28.349524f;
    /**
     * Millilitres in one US fluid ounce; used instead of the gram factor when the category is soft
     * drinks.
     */
    private static final float ONEFLOZINMLS  = 29.57353f;
    /**
     * Sentinel compared with the row's portion column; when they are equal, the entry is treated
     * as counted in items rather than by weight.
     */
    private static final int ITEMCHECK = 40000;
    /**
     * Opaque colours in ARGB form: green is the background of the zero-points prompt and figure,
     * red marks the locked fixed-portion field and its prompt.
     */
    private static final int COLORGREEN = 0xFF00AA00;
    private static final int COLORRED = 0xFFAA0000;

    private MyApplication appState;
    private BaseActivity myActivity;
    private Context myContext;

    private ArrayAdapter<CharSequence> food_weight_adapter;
    private Spinner food_weight_spinner;
    private Button mbtnAddToFavourites;
    private Button mbtnAddToDiary;
    private Button mbtnCalc;
    private Button mbtnClear;
    private TextView mTxtNumPoints, mTxtZeroPointsPrompt, mTxtItemDescription, mTxtDescription;

    private String mDescription;
    private String mItemDetails;
    private int mNumItems, mPortionSize, mFoodWeight, mPortionType;
    private int mCategory;

    /**
     * Set only when a fixed row carries the item sentinel; the add handlers then send the items
     * weight type with per-value and portion both forced to 1.
     */
    private boolean mIsThisAnItem = false;
    /**
     * Starts true, and the first spinner selection callback clears it without acting, so the
     * set-up selection does not rewrite the table or the portion.
     */
    private boolean mbIgnoreFirstSpinner = true;
    /**
     * False while the points figure no longer matches the portion entered; both add buttons refuse
     * to open their dialogs until it is true again.
     */
    private boolean mIsCalcValid;

    /**
     * Unit now shown in the nutrient table. updateNutTable treats FOOD_WEIGHT_TYPE_GRAMS as metric
     * and any other value as ounces.
     */
    private int mDefaultFoodWeight;
    /**
     * Meal slot passed to the diary dialog; -1 when the intent omits it.
     */
    private int mTimeOfDay;

    /**
     * Raw nutrient values from the row, given per iPerGrams of food. They are rounded to two
     * decimals only after the ounce copies have been derived from them.
     */
    private float iProteinGrams, iCarbsGrams, iFatGrams, iFiberGrams;
    private int iPerGrams;
    private int iPortionGrams;
    /**
     * Ounce (or fluid-ounce) versions of the nutrient, per and portion values, each rounded to two
     * decimals by fillInCalcDetails.
     */
    private float iProteinOzs, iCarbsOzs, iFatOzs, iFiberOzs, iPerOzs;
    private float iPortionOzs;

    /**
     * Row mode read from column 13; it is compared with OVERRIDE_FIXED, OVERRIDE_ZERO and
     * OVERRIDE_NONE to choose the layout and the validity rules.
     */
    private int iOverride;

    private EditText mEdtPortion;

    private TextView mTxtProteinGrams, mTxtCarbsGrams, mTxtFatGrams, mTxtFiberGrams, mTxtPerGrams, mTxtFoodWeight;

    /**
     * Diary date forwarded unchanged to the diary dialog; each part stays 0 when the extra is
     * absent.
     */
    private int mDateDay = 0;
    private int mDateMonth = 0;
    private int mDateYear = 0;

    /*recreation variables */
    private String mPortionRestore;
    /**
     * Spinner position saved alongside the portion; saveValues clamps it to 0 or 1.
     */
    private int mSpinnerRestore;


    private int mRowID;
    @Override
    public void onCreate(Bundle savedInstanceState){
        // Each path below either fills the screen or shows an error toast and calls finish();
        // finish() does not leave onCreate, so nothing else may follow these branches.
        super.onCreate(savedInstanceState);

        myContext = this;
        myActivity = this;
        appState = (MyApplication) getApplication();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The row must be loaded before initScreen, because both fill methods read the current
            // row through getFoodArray* with index 0.
            mRowID = extras.getInt("rowid");
            mTimeOfDay = extras.getInt("timeofday", -1);
            mDateYear = extras.getInt("dateValueYear");
            mDateMonth = extras.getInt("dateValueMonth");
            mDateDay = extras.getInt("dateValueDay");
            openDataBases();

            // A result of 0 means the row could not be loaded; the activity then closes instead of
            // drawing an empty screen.
            int iSuccess = appState.DBaseManager[9].DBFoodData.getSearchRow(mRowID);

            if (iSuccess == 0){
                new CustomToast(myActivity, myContext.getString(R.string.database_internalerror)).show();
                myActivity.finish();
            }
            else {
                // The override mode must be known before initScreen, because it decides which
                // layout is inflated.
                iOverride = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 13);
                initScreen();
                howtogoback.show(this);
            }
        } else {
            new CustomToast(myActivity, myContext.getString(R.string.database_internalerror)).show();
            myActivity.finish();
        }
    }

    @Override
    protected void onResume() {
        // Re-acquires and reloads database slot 9 on each resume, matching the release in
        // onDestroy. Load errors are only printed, so a failed load leaves the screen as it was.
        super.onResume();

        myActivity = this;
        myContext = this;
        appState = (MyApplication) getApplication();
        appState.createAndResumeDbase(9, myActivity, myContext);

        try {
            appState.DBaseManager[9].DBFoodData.loadDb(myContext);
            appState.DBaseManager[9].DBFoodData.count();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
        }
    }

    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases database slot 9 that onCreate and onResume opened.
        super.onDestroy();
        appState = (MyApplication) myActivity.getApplication();
        appState.pauseAndDestroyDbase(9);
    }

    @Override
    public void startManagingCursor(Cursor c) {
        // Passes the cursor on only on API 10 and lower; on later versions the call does nothing,
        // so cursors handed here are not closed by the activity.
        if (Build.VERSION.SDK_INT <= 10 ) {
            super.startManagingCursor(c);
        }
    }

    public void onPause() {
        super.onPause();
        // Only refreshes the application reference; the database stays open until onDestroy.
        appState = (MyApplication) myActivity.getApplication();
    }

    private void openDataBases() {
        // Same open-and-load sequence as onResume, but any exception is caught and printed here.
        appState.createAndResumeDbase(9, myActivity, myContext);
        try {
            appState.DBaseManager[9].DBFoodData.loadDb(myContext);
            appState.DBaseManager[9].DBFoodData.count();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**************************************************************************************************************************
     **************************************************************************************************************************
     *****                 C I  C L E   H  A N D L I N G    L O G I C
     **************************************************************************************************************************
     **************************************************************************************************************************/

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is rebuilt in place, so the user's portion and unit are saved first, the
        // views are recreated and refilled from the row, and then the saved input is written back
        // over the row's default portion.
        super.onConfigurationChanged(newConfig);
        saveValues();
        if (appState != null){
            // Reopens slot 9 if its food data is missing, because the fill methods read the
            // current row from it.
            if (appState.DBaseManager[9].DBFoodData == null || appState.DBaseManager[9] == null) {
                openDataBases();
            }
        }
        initScreen();
        restoreValues();
    }

    @Override
    public boolean onSearchRequested() {
        // When hosted inside a TabActivity, the search request goes to the tab host instead of
        // this activity.
        return getParent() instanceof TabActivity ? getParent().onSearchRequested() : super.onSearchRequested();
    }

    private void saveValues(){
        // Only the calculator layout binds the portion field and the spinner, so the fixed mode
        // saves nothing.
        if (iOverride != Utils.OVERRIDE_FIXED){
            mPortionRestore = mEdtPortion.getText().toString();
            mSpinnerRestore = food_weight_spinner.getSelectedItemPosition();
            // A position outside 0..1, such as -1 when nothing is selected, falls back to 0.
            if ((mSpinnerRestore < 0) || (mSpinnerRestore > 1)){
                mSpinnerRestore = 0;
            }
        }
    }

    private void restoreValues(){
        // Writing the portion text fires the TextWatcher, so after a restore the points show as
        // stale (red) until Calc is pressed again.
        if (iOverride != Utils.OVERRIDE_FIXED){
            mEdtPortion.setText(mPortionRestore);
            if (mSpinnerRestore == Utils.FOOD_WEIGHT_TYPE_GRAMS || mSpinnerRestore == Utils.FOOD_WEIGHT_TYPE_OZS){
                food_weight_spinner.setSelection(mSpinnerRestore);
            }
        }
    }

    /**************************************************************************************************************************
     **************************************************************************************************************************
     *****                 I N I T    S C R E E N    L O G I C
     **************************************************************************************************************************
     **************************************************************************************************************************/

    private void fillInFixedDetails(){

        // Fills the fixed layout from the current row: column 2 is the description, 3 the item
        // count, 8 the portion size, 4 the weight index, 5 the serving-type index, 9 the category,
        // and 11 and 12 the two regional point values.
        mDescription = appState.DBaseManager[9].DBFoodData.getFoodArrayString(0, 2);
        mNumItems = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 3);

        mPortionSize = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 8);
        mFoodWeight = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 4);
        mPortionType = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 5);

        mCategory = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 9);

        int iUKValue = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 11);
        int iUSAValue = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 12);

        int iFixed_NumPoints;

        // Under the PROPOINTS or OZPROPOINTS systems the UK value wins and the USA value is used
        // only when UK is 0 and USA is not; otherwise the roles swap. Example: UK 0, USA 3 under
        // PROPOINTS gives 3.
        if ((Utils.TYPEOFPROPOINTS == Utils.PROPOINTS_POINTS_SELECTED) || (Utils.TYPEOFPROPOINTS) == Utils.OZPROPOINTS_POINTS_SELECTED){
            if ((iUKValue == 0) && (iUSAValue != 0)){
                iFixed_NumPoints = iUSAValue;
            } else{
                iFixed_NumPoints = iUKValue;
            }
        } else{
            if ((iUSAValue == 0) && (iUKValue != 0)){
                iFixed_NumPoints = iUKValue;
            } else{
                iFixed_NumPoints = iUSAValue;
            }
        }

        // Example: 2 items of size 100 give "2 x 100" followed by the weight and serving labels. A
        // weight or serving index at or beyond its table size adds no label instead of indexing
        // past the array.
        if ((mNumItems == 0) && (mPortionSize == 0)){
            mItemDetails = "No Additional Details";
        } else{
            mItemDetails = Integer.toString(mNumItems) + " x " + Integer.toString(mPortionSize);
            Resources res = myContext.getResources();
            String[] foodweights = res.getStringArray(R.array.fixedFoodWeights);
            if (mFoodWeight < Utils.TOTALFIXEDFOODWEIGHTS){
                mItemDetails = mItemDetails + " " + foodweights[mFoodWeight] + " ";
            }

            String[] servingtypes = res.getStringArray(R.array.fixedServingTypes);
            if (mPortionType < Utils.TOTALFIXEDFOODTYPES){
                mItemDetails = mItemDetails + " " + servingtypes[mPortionType];
            }
        }
        mTxtDescription.setText(mDescription);
        mTxtNumPoints.setText(Integer.toString(iFixed_NumPoints));
        mTxtItemDescription.setText(mItemDetails);
        // Fixed points need no calculation, so the add buttons are enabled at once.
        mIsCalcValid = true;
    }

    private void initScreen(){
        // Each screen builder calls setContentView and binds the views that the matching fill
        // method writes to, so it must run first.
        if (iOverride == Utils.OVERRIDE_FIXED){
            calcFixedScreen();
            fillInFixedDetails();
        } else{
            calcPointsScreen();
            fillInCalcDetails();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**************************************************************************************************************************
     ********FIXED SCREEN CLICK LOGIC START

     **************************************************************************************************************************
     *******CALCULATOR SCREEN CLICK LOGIC START*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The home button behaves like the back button.
            super.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fixed layout: shows description, points and details, and wires only the two add buttons;
     * there is no portion field, spinner, Calc or Clear here.
     */
    private void calcFixedScreen(){
        LayoutInflater mInflater = LayoutInflater.from(this);
        View viewToLoad = mInflater.inflate(R.layout.activity_database_fixedpoints, null);
        setContentView(viewToLoad);
        mbtnAddToDiary = (Button) findViewById(R.id.btn_database_entry_adddiary);
        mbtnAddToFavourites = (Button) findViewById(R.id.btn_database_entry_addfavs);
        mTxtNumPoints = (TextView) findViewById(R.id.txt_value_numpoints);
        mTxtDescription = (TextView) findViewById(R.id.txt_items_name);
        mTxtItemDescription = (TextView) findViewById(R.id.txt_fixed_details);
        mbtnAddToFavourites.setOnClickListener(new onAddToFavsListener());
        mbtnAddToDiary.setOnClickListener(new onAddToDiaryListener());
        mIsCalcValid = true;
    }

    /**
     * Calculator layout: binds the nutrient table, portion field and unit spinner, and wires every
     * button; the text watcher is attached last, so every later write to the portion field marks
     * the result stale.
     */
    private void calcPointsScreen(){
        LayoutInflater mInflater = LayoutInflater.from(this);
        View viewToLoad = mInflater.inflate(R.layout.activity_database_calcpoints, null);
        setContentView(viewToLoad);

        final String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
        // Preference "0" (the default) gives a phone keypad; any other value gives a numeric
        // keyboard that accepts a decimal point.
        String mPrefVal = PreferenceManager.getDefaultSharedPreferences(myContext).getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
        int mkeyBoard = Utils.convertStringToInt(mPrefVal);
        int iKeyType;
        if (mkeyBoard == 0){
            iKeyType = InputType.TYPE_CLASS_PHONE;
        }else{
            iKeyType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        };

        mbtnAddToDiary = (Button) findViewById(R.id.btn_database_entry_adddiary);
        mbtnCalc = (Button) findViewById(R.id.btn_database_entry_calc);
        mbtnClear = (Button) findViewById(R.id.btn_database_entry_clear);
        mbtnAddToFavourites = (Button) findViewById(R.id.btn_database_entry_addfavs);
        mTxtDescription = (TextView) findViewById(R.id.txt_items_name);
        mTxtNumPoints = (TextView) findViewById(R.id.txt_value_numpoints);
        mTxtZeroPointsPrompt = (TextView) findViewById(R.id.txt_prompt_zeropoints);

        mTxtProteinGrams = (TextView) findViewById(R.id.database_protein_grams);
        mTxtCarbsGrams = (TextView) findViewById(R.id.database_carbs_grams);
        mTxtFatGrams = (TextView) findViewById(R.id.database_fat_grams);
        mTxtFiberGrams = (TextView) findViewById(R.id.database_fiber_grams);
        mTxtPerGrams = (TextView) findViewById(R.id.database_per_grams);
        mTxtFoodWeight = (TextView) findViewById(R.id.activity_database_typeofweight);
        mEdtPortion = (EditText) findViewById(R.id.input_calc_propoint_portionsize);
        mEdtPortion.setInputType(iKeyType);
        food_weight_spinner = (Spinner) findViewById(R.id.spinner_database_portiontype);

        food_weight_adapter = ArrayAdapter.createFromResource(this, R.array.databaseEntrySettingArray, android.R.layout.simple_spinner_item);
        food_weight_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        food_weight_spinner.setAdapter(food_weight_adapter);

        food_weight_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The visible unit button mirrors the spinner: its label is the
                // databaseEntrySettingArray entry at the selected position, and clicking it opens
                // the spinner.
                Resources r = getResources();
                Button btnSpinner1 = (Button) findViewById(R.id.btn_database_measuretype);
                String[] items = r.getStringArray(R.array.databaseEntrySettingArray);
                btnSpinner1.setText(items[pos]);

                if (mbIgnoreFirstSpinner) {
                    mbIgnoreFirstSpinner = false;
                } else {
                    // The spinner position becomes the table unit, and updateNutTable then
                    // rewrites the table and the portion field in that unit.
                    mDefaultFoodWeight = food_weight_spinner.getSelectedItemPosition();
                    updateNutTable();
                    if (iOverride == Utils.OVERRIDE_FIXED){
                        // fixedEntryConvert writes the portion text, which fires the watcher and
                        // clears mIsCalcValid, so validity is set back to true only after the
                        // conversion.
                        fixedEntryConvert();
                        mIsCalcValid = true;
                        updatePointsColors();
                    }else if (iOverride == Utils.OVERRIDE_ZERO){
                        mIsCalcValid = true;
                        updatePointsColors();
                    }else{
                        // In plain calculator mode a unit change leaves the old points figure
                        // stale until Calc is pressed.
                        mIsCalcValid = false;
                        updatePointsColors();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btnSpinner1 = (Button) findViewById(R.id.btn_database_measuretype);

        btnSpinner1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                food_weight_spinner.performClick();
            }
        });

        mbtnCalc.setOnClickListener(new OnCalcClickListener());
        mbtnClear.setOnClickListener(new OnClearClickListener());
        mbtnAddToFavourites.setOnClickListener(new onAddToFavsListener());
        mbtnAddToDiary.setOnClickListener(new onAddToDiaryListener());
        mEdtPortion.addTextChangedListener(mUpdatePointsListener);
    }

    private void fixedEntryConvert(){
        // Position 0 shows the per-serving size in grams; other positions convert it to ounces or
        // fluid ounces, rounded to one decimal. Example: 100 g of a solid is about 3.527 oz and is
        // shown as 3.5.
        if (food_weight_spinner.getSelectedItemPosition() == 0){
            mEdtPortion.setText(Integer.toString(iPerGrams));
        } else {
            float onces;
            if (mCategory != Utils.CATEGORY_SOFTDRINKS){
                onces = ((float) iPerGrams)/ ONEONCESINGRAMS;
            } else{
                onces = ((float) iPerGrams) / ONEFLOZINMLS;
            }
            onces = Utils.floatToOneDecPlace(onces);
            mEdtPortion.setText(Float.toString(onces));
        }
    }


    /**
     * Runs the calculation; calculatePoints itself refuses zero and fixed rows.
     */
    private class OnCalcClickListener implements View.OnClickListener {
        public void onClick(View v) {
            calculatePoints();
        }
    }

    private class OnClearClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // A fixed row's portion cannot change, so Clear only shows a toast; otherwise the
            // field is reset to the zero string, which marks the points stale.
            if (iOverride == Utils.OVERRIDE_FIXED){
                new CustomToast(myActivity, myContext.getString(R.string.database_fixederrorclearportion)).show();
            }else {
                mEdtPortion.setText(R.string.general_zero_value);
            }
        }
    }

    private class onAddToFavsListener implements View.OnClickListener {
        public void onClick(View v) {
            // A stale figure is refused, so a saved favourite always carries points that match its
            // portion.
            if (!mIsCalcValid){
                String invalidCalcMessage = myContext.getString(R.string.message_outofdatecalc);
                new CustomToast(myActivity, invalidCalcMessage).show();
            } else {
                if (iOverride == Utils.OVERRIDE_FIXED) {
                    // Fixed rows pass counts, weight and serving indexes and the shown points,
                    // with 1.0 for the three remaining values.
                    Dialog_CalcPoints_AddToFavourites myDialog =
                            new Dialog_CalcPoints_AddToFavourites(myActivity, myActivity, "", new addToFavsListener(), mDescription, Utils.getValueFromTextView(mTxtNumPoints), mNumItems,  mPortionSize,  mFoodWeight, mPortionType, 1.0f, 1.0f, 1.0f, iOverride, appState.DBaseManager[9]);
                    myDialog.show();
                } else {

                    float libraryiProteinValue = iProteinGrams;
                    float libraryiCarbsValue = iCarbsGrams;
                    float libraryiFatValue = iFatGrams;
                    float libraryiFiberValue = iFiberGrams;
                    float libraryiPerValue = iPerGrams;
                    float librarystrPortionValue;
                    int libraryfoodweighttype;

                    // The stored portion is always in grams or millilitres. Position 1 means
                    // ounces, so the entry is converted to two decimals; for example, 4 oz of a
                    // solid is stored as about 113.4 g. The points sent are the figure on screen,
                    // not a new calculation.
                    librarystrPortionValue = Utils.getValueFromEditText(mEdtPortion);
                    float spinnervalue = (float) food_weight_spinner.getSelectedItemPosition();

                    // Item rows ignore the entered portion and store one item per one.
                    if ((mIsThisAnItem)) {
                        libraryfoodweighttype = Utils.FOOD_WEIGHT_TYPE_ITEMS;
                        libraryiPerValue = 1;
                        librarystrPortionValue = 1;
                    } else {
                        if (mCategory != Utils.CATEGORY_SOFTDRINKS) {
                            if (spinnervalue == 1) {
                                librarystrPortionValue = Utils.floatToTwoDecPlace(librarystrPortionValue * ONEONCESINGRAMS);
                            }
                            libraryfoodweighttype = Utils.FOOD_WEIGHT_TYPE_GRAMS;
                        } else {
                            if (spinnervalue == 1) {
                                librarystrPortionValue = Utils.floatToTwoDecPlace(librarystrPortionValue * ONEFLOZINMLS);
                            }
                            libraryfoodweighttype = Utils.FOOD_WEIGHT_TYPE_ML;
                        }
                    }

                    Dialog_CalcPoints_AddToFavourites myDialog =
                            new Dialog_CalcPoints_AddToFavourites(myActivity, myActivity, "", new addToFavsListener(), mDescription, Utils.getValueFromTextView(mTxtNumPoints), libraryiProteinValue, libraryiCarbsValue, libraryiFatValue, libraryiFiberValue, libraryiPerValue, librarystrPortionValue, libraryfoodweighttype, iOverride, appState.DBaseManager[9]);
                    myDialog.show();
                }
            }
        }
    }

    private void calculatePoints(){
        // Only OVERRIDE_NONE rows are computed; zero and fixed rows keep their preset figure and
        // show a toast explaining why.
        if (iOverride != Utils.OVERRIDE_NONE){
            if (iOverride == Utils.OVERRIDE_ZERO){
                new CustomToast(myActivity, myContext.getString(R.string.database_errorzerovalue)).show();
            } else{
                new CustomToast(myActivity, myContext.getString(R.string.database_fixeddoesnotcomply)).show();
            }
        } else {
            float iSizeForPortion;
            float iProteinValue;
            float iCarbsValue;
            float iFatValue;
            float iFiberValue;
            float iPerServing;
            float iSpinnerValue;

            iSizeForPortion = Utils.getValueFromEditText(mEdtPortion);
            iSpinnerValue = food_weight_spinner.getSelectedItemPosition();

            // Both branches use the same nutrient values per iPerGrams; only the portion changes,
            // since an ounce entry is turned into grams or millilitres so that it matches them.
            // Example: 2 oz of a solid becomes about 56.7 g.
            if (iSpinnerValue == 0) {
                iProteinValue = iProteinGrams;
                iCarbsValue = iCarbsGrams;
                iFatValue = iFatGrams;
                iFiberValue = iFiberGrams;
                iPerServing = (float) iPerGrams;
            } else {
                iProteinValue = iProteinGrams;
                iCarbsValue = iCarbsGrams;
                iFatValue = iFatGrams;
                iFiberValue = iFiberGrams;
                iPerServing = (float) iPerGrams;
                if (mCategory != Utils.CATEGORY_SOFTDRINKS) {
                    iSizeForPortion = iSizeForPortion * ONEONCESINGRAMS;
                } else {
                    iSizeForPortion = iSizeForPortion * ONEFLOZINMLS;
                }
            }

            // The figure is shown as the float's plain text and marked valid, which turns it
            // green.
            float iPointsVal = Utils.calculateProPoints(iProteinValue, iCarbsValue, iFatValue, iFiberValue, iPerServing, iSizeForPortion);

            String strPoints = Float.toString(iPointsVal);

            mTxtNumPoints.setText(strPoints);
            mIsCalcValid = true;
            updatePointsColors();
        }
    }

    /**
     * Colours apply only in calculator mode: dark green for a current figure, red for a stale one.
     * Zero and fixed rows keep their own styling.
     */
    private void updatePointsColors(){
        if (iOverride == Utils.OVERRIDE_NONE){
            if (mIsCalcValid){
                mTxtNumPoints.setTextColor(Color.rgb(0, 100, 0));
            }else{
                mTxtNumPoints.setTextColor(Color.RED);
            }
        }
    }

    private class onAddToDiaryListener implements View.OnClickListener {
        public void onClick(View v) {
            // Stale figures are refused here for the same reason as in the favourites handler.
            if (!mIsCalcValid){
                String invalidCalcMessage = myContext.getString(R.string.message_outofdatecalc);
                new CustomToast(myActivity, invalidCalcMessage).show();
            } else {
                if (iOverride == Utils.OVERRIDE_FIXED) {
                    // The fixed branch forwards the same values as the favourites dialog, plus
                    // meal slot and diary date.
                    Dialog_CalcPoints_AddToPointsDiary myDialog =
                            new Dialog_CalcPoints_AddToPointsDiary(myActivity, myActivity, "", new addToPointsListener(),
                                    new addToPointsCancelListener(), mDescription, mTimeOfDay, Utils.getValueFromTextView(mTxtNumPoints), mNumItems,  mPortionSize,  mFoodWeight, mPortionType, 1.0f, 1.0f, 1.0f, iOverride, mDateDay, mDateMonth, mDateYear, appState.DBaseManager[9]);
                    myDialog.show();
                } else {
                    float libraryiProteinValue = iProteinGrams;
                    float libraryiCarbsValue = iCarbsGrams;
                    float libraryiFatValue = iFatGrams;
                    float libraryiFiberValue = iFiberGrams;
                    float libraryiPerValue = iPerGrams;
                    float librarystrPortionValue;
                    int libraryfoodweighttype;
                    // The portion suffix goes only into this diary entry, not into the stored description
                    String diaryDescription = mDescription;

                    librarystrPortionValue = Utils.getValueFromEditText(mEdtPortion);
                    float spinnervalue = (float) food_weight_spinner.getSelectedItemPosition();

                    // Item rows ignore the entered portion and record one item per one.
                    if ((mIsThisAnItem)) {
                        libraryfoodweighttype = Utils.FOOD_WEIGHT_TYPE_ITEMS;
                        libraryiPerValue = 1;
                        librarystrPortionValue = 1;
                    } else {
                        if (mCategory != Utils.CATEGORY_SOFTDRINKS) {
                            // For an ounce entry the entered amount is appended to the diary text
                            // before conversion. Example: "Apple" with 4 oz becomes "Apple (4.0 "
                            // plus the ozs label and ")", and the portion is stored as about 113.4
                            // g.
                            if (spinnervalue == 1) {
                                String strPortion = Float.toString(Utils.floatToTwoDecPlace(librarystrPortionValue));
                                diaryDescription = diaryDescription + " (" + strPortion + " " + myContext.getString(R.string.general_ozs) + ")";
                                librarystrPortionValue = Utils.floatToTwoDecPlace(librarystrPortionValue * ONEONCESINGRAMS);
                            }
                            libraryfoodweighttype = Utils.FOOD_WEIGHT_TYPE_GRAMS;
                        } else {
                            if (spinnervalue == 1) {
                                String strPortion = Float.toString(Utils.floatToTwoDecPlace(librarystrPortionValue));
                                diaryDescription = diaryDescription + " (" + strPortion + " " + myContext.getString(R.string.general_floz) + ")";
                                librarystrPortionValue = Utils.floatToTwoDecPlace(librarystrPortionValue * ONEFLOZINMLS);
                            }
                            libraryfoodweighttype = Utils.FOOD_WEIGHT_TYPE_ML;
                        }
                    }

                    Dialog_CalcPoints_AddToPointsDiary myDialog =
                            new Dialog_CalcPoints_AddToPointsDiary(myActivity, myActivity, "", new addToPointsListener(), new addToPointsCancelListener(), diaryDescription, mTimeOfDay, Utils.getValueFromTextView(mTxtNumPoints), libraryiProteinValue, libraryiCarbsValue, libraryiFatValue, libraryiFiberValue, libraryiPerValue, librarystrPortionValue, libraryfoodweighttype, iOverride, mDateDay, mDateMonth, mDateYear, appState.DBaseManager[9]);
                    myDialog.show();

                }
            }
        }
    }

    private class addToPointsCancelListener implements Dialog_CalcPoints_AddToPointsDiary.CancelListener {
        /**
         * The dialog's message is shown and the screen stays open so the user can try again.
         */
        public void ready(String name) {
            appState = (MyApplication) myActivity.getApplication();
            new CustomToast(myActivity, name).show();
        }
    }

    private class addToPointsListener implements Dialog_CalcPoints_AddToPointsDiary.ReadyListener {
        /**
         * After a successful diary entry the message is shown and the activity closes, returning
         * to its caller.
         */
        public void ready(String name) {
            appState = (MyApplication) myActivity.getApplication();
            new CustomToast(myActivity, name).show();
            myActivity.finish();
        }
    }

    private class addToFavsListener implements Dialog_CalcPoints_AddToFavourites.ReadyListener {
        /**
         * Favourites leave the screen open so the item can still be added to the diary.
         */
        public void ready(String name) {
            appState = (MyApplication) myActivity.getApplication();
            new CustomToast(myActivity, name).show();
        }
    }


    /**************************************************************************************************************************
     *******CALCULATOR SCREEN CLICK LOGIC END
     **************************************************************************************************************************
     **************************************************************************************************************************
     *******CALCULATOR SCREEN UPDATE TABLE FUNCTIONS    START    */

    private void fillInCalcDetails(){

        // Reads the calculator fields from the current row: column 2 is the description, 9 the
        // category, 3 to 6 the protein, carbs, fat and fiber, 7 the per-serving size and 8 the
        // default portion.
        mDescription = appState.DBaseManager[9].DBFoodData.getFoodArrayString(0, 2);
        mCategory = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 9);
        iProteinGrams = appState.DBaseManager[9].DBFoodData.getFoodArrayFloat(0, 3);
        iCarbsGrams = appState.DBaseManager[9].DBFoodData.getFoodArrayFloat(0, 4);
        iFatGrams = appState.DBaseManager[9].DBFoodData.getFoodArrayFloat(0, 5);
        iFiberGrams = appState.DBaseManager[9].DBFoodData.getFoodArrayFloat(0, 6);
        iPortionGrams = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 8);
        iPerGrams = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 7);

        int iUKValue = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 11);
        int iUSAValue = appState.DBaseManager[9].DBFoodData.getFoodArrayInteger(0, 12);

        // Soft drinks swap the spinner entries for the liquid unit list, replacing the adapter set
        // by calcPointsScreen.
        if (mCategory == Utils.CATEGORY_SOFTDRINKS){
            food_weight_adapter = ArrayAdapter.createFromResource(this, R.array.databaseLiquidEntrySettingArray, android.R.layout.simple_spinner_item);
            food_weight_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            food_weight_spinner.setAdapter(food_weight_adapter);
        }

        // A stored measurement of grams or millilitres selects the metric position; anything else,
        // including an unreadable value, selects ounces.
        String mPrefVal = PreferenceManager.getDefaultSharedPreferences(myContext).getString("measurementSelected", "0");
        mDefaultFoodWeight = Utils.convertStringToInt(mPrefVal);

        if ((mDefaultFoodWeight != Utils.FOOD_WEIGHT_TYPE_GRAMS) && (mDefaultFoodWeight != Utils.FOOD_WEIGHT_TYPE_ML)){
            mDefaultFoodWeight = Utils.FOOD_WEIGHT_TYPE_OZS;
        } else {
            mDefaultFoodWeight = Utils.FOOD_WEIGHT_TYPE_GRAMS;
        }

        if (food_weight_spinner != null) {
            // The selection is applied only if the adapter has that many entries, so an index
            // beyond the list is ignored rather than passed to the spinner.
            if (food_weight_spinner.getCount() > mDefaultFoodWeight) {
                food_weight_spinner.setSelection(mDefaultFoodWeight);
            }
        }

        // Ounce values are derived from the unrounded gram values, which is why the gram fields
        // are rounded only afterwards. Example: 10 g of protein in a solid gives 0.3527, stored as
        // 0.35.
        if (mCategory == Utils.CATEGORY_SOFTDRINKS){
            iProteinOzs = Utils.floatToTwoDecPlace(iProteinGrams / ONEFLOZINMLS);
            iCarbsOzs = Utils.floatToTwoDecPlace(iCarbsGrams / ONEFLOZINMLS);
            iFatOzs = Utils.floatToTwoDecPlace(iFatGrams / ONEFLOZINMLS);
            iFiberOzs = Utils.floatToTwoDecPlace(iFiberGrams / ONEFLOZINMLS);
            iPortionOzs = Utils.floatToTwoDecPlace((float) iPortionGrams / ONEFLOZINMLS);
            iPerOzs = Utils.floatToTwoDecPlace((float) iPerGrams / ONEFLOZINMLS);
        } else {
            iProteinOzs = Utils.floatToTwoDecPlace(iProteinGrams / ONEONCESINGRAMS);
            iCarbsOzs = Utils.floatToTwoDecPlace(iCarbsGrams / ONEONCESINGRAMS);
            iFatOzs = Utils.floatToTwoDecPlace(iFatGrams / ONEONCESINGRAMS);
            iFiberOzs = Utils.floatToTwoDecPlace(iFiberGrams / ONEONCESINGRAMS);
            iPortionOzs = Utils.floatToTwoDecPlace((float) iPortionGrams / ONEONCESINGRAMS);
            iPerOzs = Utils.floatToTwoDecPlace((float) iPerGrams / ONEONCESINGRAMS);
        }

        iProteinGrams = Utils.floatToTwoDecPlace(iProteinGrams);
        iCarbsGrams = Utils.floatToTwoDecPlace(iCarbsGrams);
        iFatGrams = Utils.floatToTwoDecPlace(iFatGrams);
        iFiberGrams = Utils.floatToTwoDecPlace(iFiberGrams);

        mTxtDescription.setText(mDescription);

        // updateNutTable writes the portion field and so fires the watcher, which clears validity;
        // it is set back to true right after.
        updateNutTable();
        mIsCalcValid = true;

        // Zero rows show a fixed 0 in white on green along with a prompt; no calculation runs.
        if (iOverride == Utils.OVERRIDE_ZERO){
            mTxtNumPoints.setBackgroundColor(COLORGREEN);
            mTxtNumPoints.setTextColor(Color.WHITE);
            mTxtNumPoints.setText(R.string.general_zero_value);
            mTxtZeroPointsPrompt.setVisibility(View.VISIBLE);
            mTxtZeroPointsPrompt.setBackgroundColor(COLORGREEN);
            mTxtZeroPointsPrompt.setTextColor(Color.WHITE);
            mTxtZeroPointsPrompt.setText(R.string.database_enter_zeropoints);
        } else if (iOverride == Utils.OVERRIDE_FIXED){
            // Rows carrying the item sentinel display the items label in place of a weight and
            // lock the unit spinner.
            if (iPortionGrams == ITEMCHECK){
                mTxtPerGrams.setText(myContext.getString(R.string.general_items));
                mEdtPortion.setText(myContext.getString(R.string.general_items));
                food_weight_spinner.setEnabled(false);
                mIsThisAnItem = true;
            }
            mEdtPortion.setEnabled(false);
            mEdtPortion.setBackgroundColor(COLORRED);
            mEdtPortion.setTextColor(Color.WHITE);
            mEdtPortion.setGravity(Gravity.CENTER_HORIZONTAL);
            mTxtZeroPointsPrompt.setVisibility(View.VISIBLE);
            mTxtZeroPointsPrompt.setBackgroundColor(COLORRED);
            mTxtZeroPointsPrompt.setTextColor(Color.WHITE);
            mTxtZeroPointsPrompt.setText(R.string.database_enter_fixedportion);
            // Unlike fillInFixedDetails, there is no fallback between regions here: the UK value
            // is shown for PROPOINTS and OZPROPOINTS, and the USA value for USAPROPOINTS.
            if ((Utils.TYPEOFPROPOINTS == Utils.PROPOINTS_POINTS_SELECTED) || (Utils.TYPEOFPROPOINTS) == Utils.OZPROPOINTS_POINTS_SELECTED){
                mTxtNumPoints.setText(Integer.toString(iUKValue));
            }
            if ((Utils.TYPEOFPROPOINTS == Utils.USAPROPOINTS_POINTS_SELECTED)){
                mTxtNumPoints.setText(Integer.toString(iUSAValue));
            }
            mIsCalcValid = true;
            updatePointsColors();
        } else {
            // Plain rows compute at once with the row's default portion in the chosen unit.
            mTxtZeroPointsPrompt.setVisibility(View.INVISIBLE);
            calculatePoints();
        }
    }

    private void updateNutTable(){
        String strTemp;
        // Metric shows whole-number per and portion sizes; the ounce branch shows the two-decimal
        // converted values. Either branch overwrites the portion field, so any value the user
        // typed is lost on a unit change.
        if (mDefaultFoodWeight == Utils.FOOD_WEIGHT_TYPE_GRAMS){
            if (mCategory == Utils.CATEGORY_SOFTDRINKS){
                mTxtFoodWeight.setText(R.string.general_mls);
            } else {
                mTxtFoodWeight.setText(R.string.general_grams);
            }
            mTxtProteinGrams.setText(Float.toString(iProteinGrams));
            mTxtCarbsGrams.setText(Float.toString(iCarbsGrams));

            mTxtFatGrams.setText(Float.toString(iFatGrams));

            mTxtFiberGrams.setText(Float.toString(iFiberGrams));

            strTemp = Integer.toString(iPerGrams);
            mTxtPerGrams.setText(strTemp);
            mEdtPortion.setText(Integer.toString(iPortionGrams));
        } else {
            if (mCategory == Utils.CATEGORY_SOFTDRINKS){
                mTxtFoodWeight.setText(R.string.general_floz);
            } else {
                mTxtFoodWeight.setText(R.string.general_ozs);
            }
            mTxtProteinGrams.setText(Float.toString(iProteinOzs));
            mTxtCarbsGrams.setText(Float.toString(iCarbsOzs));
            mTxtFatGrams.setText(Float.toString(iFatOzs));
            mTxtFiberGrams.setText(Float.toString(iFiberOzs));
            strTemp = Float.toString(iPerOzs);
            mTxtPerGrams.setText(strTemp);
            mEdtPortion.setText(Float.toString(iPortionOzs));
        }
    }

    /**
     * Only onTextChanged acts: any edit, including writes made by the code itself, marks the
     * figure stale, except in zero mode where the figure never changes.
     */
    private TextWatcher mUpdatePointsListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,int before, int count) {
            if (iOverride == Utils.OVERRIDE_ZERO){
                mIsCalcValid = true;
            }else{
                mIsCalcValid = false;
            }
            updatePointsColors();
        }
    };
}
