/*
 * Adds or edits one food entry in either the points diary or the favourites list, working out its
 * points from the nutrient figures of one of several schemes (UK, USA, Australian, ProPoints/Plus)
 * or taking a value typed in by hand. Each constructor sets the mode flags mbAddEntry and
 * mbFavouritesEntry, then loads a stored row with readData or seeds defaults with initialiseData;
 * one constructor instead copies a diary row straight into favourites and reports back without
 * ever being shown. onCreate builds either the manual layout or the nutrient layout, and text
 * watchers, the serving buttons and the Calculate button keep mNumPoints and mIsCalcValid in step
 * with the screen. The OK handler refuses to save while mIsCalcValid is false; otherwise it
 * re-reads the fields, writes through the DataBase_Manager tables, dismisses, and passes result
 * strings to the ReadyListener.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;
import java.util.Calendar;

public class Dialog_General_AddEdit_Point_Entries extends Dialog {
    private Spinner weightSpinner, timeofday_spinner;
    private Button buttonOK, buttonCalculate, buttonCancel;
    private DataBase_Manager DBaseManager;
    /**
     * Row position handed to the table getters; the key used for every later edit call is
     * mRawRowId, which readData reads from field 0 of this row.
     */
    private int mRowId;
    /**
     * 1 when the filling-food box is ticked, 0 otherwise; loaded from the stored row and
     * overwritten from the checkbox on OK.
     */
    private int fillingfood;
    /**
     * Scheme returned by DBGeneral.returnTypeToLaunch; it is only consulted when computing points
     * for a manual entry.
     */
    private int mPointsType;
    private int mTypeOfEntry; //what type of entry we are editing, manual, UK, Oz...
    private int mRawRowId;
    /**
     * One of Utils.OVERRIDE_NONE, OVERRIDE_ZERO or OVERRIDE_FIXED; any value other than NONE makes
     * updatePortion keep the stored one-portion value instead of recomputing it from nutrients.
     */
    private int mOverRide;
    /**
     * Index of the unit of measure, used directly as the weight spinner position and stored back
     * from the spinner's selected id.
     */
    private int mFoodWeight;
    /**
     * Cleared when a nutrient field changes and set again by updateCalculation; OK will not save
     * while it is false.
     */
    private boolean mIsCalcValid;
    private boolean mbFavouritesEntry; //Whether we want to edit int the database which is a favourites view, or points diary view
    private boolean mbAddEntry; //Add entries to Points Diary.
    private TextView txtNumPoints;
    private ArrayAdapter<CharSequence> per_adapter, timeofday_adapter;
    private EditText mNumberOfServings;
    private Button mIncreaseServing, mDecreaseServing;
    private CheckBox mAddToFavsCheckBox;
    private CheckBox edFillingFood;
    private EditText edProtein, edCarbs, edFat, edFiber, edPer, edPortion, edDescription, edNumPoints, edCalories, edSatFat, edTotalFat, edKilojoules;
    /**
     * Only set by the add constructor; it supplies the diary date for the insert and the day to
     * refresh afterwards.
     */
    private Date mDate;
    /**
     * mNumPoints is the total for mNumberPortions portions, while mOnePortionPoints is the value
     * for a single portion; with 3 points per portion and 2 portions, mNumPoints is 6.
     */
    private float mProtein, mCarbs, mFat, mFiber, mCalories, mSatFat, mTotalFat, mKilojoules, mNumPoints, mOnePortionPoints, mNumberPortions, mPerSize, mPortionSize;
    private String mDescription;
    private int mTimeOfDay;
    /**
     * Time-of-day slot given to the add constructor, copied into mTimeOfDay by initialiseData.
     */
    private int mTimeOfDayPassed;
    /**
     * Static, so every instance shares them; each is filled just before it is passed to the
     * listener.
     */
    private static String messageReturn, secondMessageReturn;

    /**
     * ARGB colours with 0xaa alpha, used as the banner and points-text background for
     * fixed-portion (red) and zero-point (green) items.
     */
    private static final int COLORRED = 0xaa990000;
    private static final int COLORGREEN = 0xaa009900;
    private TextView txtOverRideMessage;

    //context
    private ReadyListener myReadyListener;
    private Context myContext;
    private Activity myActivity;

    //interface for returning messages to host activity of progress
    public interface ReadyListener {
        /**
         * Receives a readable result message: once on cancel, once or twice on OK, and once from
         * the copy-to-favourites constructor.
         */
        public void ready(String s);
    }

    /**
     * Never shown: mbFavouritesEntry keeps its default false, so readData loads the points-diary
     * row at mRowIdParam, which is then inserted as a new favourite of the same scheme. Unlike the
     * other constructors this one uses DBMan as given, so it must already have its tables open.
     */
    public Dialog_General_AddEdit_Point_Entries(Activity activity, Context context, String s,
                                                ReadyListener rl, int mRowIdParam, DataBase_Manager DBMan) {
        super(context);

        myReadyListener = rl;
        myContext = context;
        myActivity = activity;
        DBaseManager = DBMan;
        mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
        mRowId = mRowIdParam;
        readData();

        //add entry to favourites here
        if (mTypeOfEntry == Utils.UK_POINTS_SELECTED) {
            // Favourites get the one-portion points, not the total for the diary's portion count,
            // so the favourite stands for a single portion.
            DBaseManager.DBFavourites.insertUKPointsEntry(mDescription, mOnePortionPoints, mCalories, mSatFat, mPerSize, mPortionSize, mFoodWeight, fillingfood);
        } else if (mTypeOfEntry == Utils.USA_POINTS_SELECTED) {
            DBaseManager.DBFavourites.insertUSAPointsEntry(mDescription, mOnePortionPoints, mCalories, mTotalFat, mFiber, mPerSize, mPortionSize, mFoodWeight, fillingfood);
        } else if (mTypeOfEntry == Utils.OZ_POINTS_SELECTED) {
            DBaseManager.DBFavourites.insertOzPointsEntry(mDescription, mOnePortionPoints, mKilojoules, mTotalFat, mPerSize, mPortionSize, mFoodWeight, fillingfood);
        } else {
            // Every type other than UK, USA and Oz, manual included, goes through the ProPoints
            // insert, which is also the only one that carries mOverRide.
            DBaseManager.DBFavourites.insertProPointsEntry(mDescription, mOnePortionPoints, mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mOverRide, fillingfood);
        }
        // The dialog was never shown; dismiss comes before the listener is told the row was added.
        dismiss();
        secondMessageReturn = mDescription;
        secondMessageReturn += " ";
        secondMessageReturn += myContext.getString(R.string.message_addedtofavs);
        myReadyListener.ready(secondMessageReturn);
    }

    /**
     * Opens an existing row for editing; bFavourites picks whether readData reads the favourites
     * table or the points diary.
     */
    public Dialog_General_AddEdit_Point_Entries(Activity activity, Context context, String s,
                                                ReadyListener rl, int mRowIdParam, DataBase_Manager DBMan, boolean bFavourites) {
        super(context);

        myReadyListener = rl;
        myContext = context;
        myActivity = activity;
        DBaseManager = DBMan;
        // If the manager or its diary or general table is missing, a new manager is created and
        // opened with the activity and context, because returnTypeToLaunch below dereferences
        // DBGeneral.
        if ((DBaseManager == null) || (DBaseManager.DBPointsDiary == null) || (DBaseManager.DBGeneral == null)) {
            DBaseManager = new DataBase_Manager();
            if (DBaseManager != null) {
                DBaseManager.initalOpenDataBases(myActivity, myContext);
            }
        }
        mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
        mRowId = mRowIdParam;
        mbFavouritesEntry = bFavourites;
        mbAddEntry = false;
        readData();
    }

    /**
     * Starts a new diary entry for the given day and time-of-day slot, so nothing is read from a
     * table.
     */
    public Dialog_General_AddEdit_Point_Entries(Activity activity, Context context, String s,
                                                ReadyListener rl, DataBase_Manager DBMan, int mEntryType, int iDay, int iMonth, int iYear, int iTimeOfDay) {
        super(context);

        myReadyListener = rl;
        myContext = context;
        myActivity = activity;
        DBaseManager = DBMan;
        if ((DBaseManager == null) || (DBaseManager.DBPointsDiary == null) || (DBaseManager.DBGeneral == null)) {
            DBaseManager = new DataBase_Manager();
            if (DBaseManager != null) {
                DBaseManager.initalOpenDataBases(myActivity, myContext);
            }
        }
        mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
        mbFavouritesEntry = false;
        mbAddEntry = true;
        mTypeOfEntry = mEntryType;
        mDate = new Date(iYear - 1900, iMonth, iDay);
        mTimeOfDayPassed = iTimeOfDay;
        // initialiseData replaces readData here because there is no stored row to load.
        initialiseData();
    }

    /**
     * Edits an existing points-diary row; the add flag and favourites flag are both false.
     */
    public Dialog_General_AddEdit_Point_Entries(Activity activity, Context context, String s,
                                                ReadyListener rl, DataBase_Manager DBMan, int iRowID) {
        super(context);

        myReadyListener = rl;
        myContext = context;
        myActivity = activity;
        DBaseManager = DBMan;
        if ((DBaseManager == null) || (DBaseManager.DBPointsDiary == null) || (DBaseManager.DBGeneral == null)) {
            DBaseManager = new DataBase_Manager();
            if (DBaseManager != null) {
                DBaseManager.initalOpenDataBases(myActivity, myContext);
            }
        }
        mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
        mRowId = iRowID;
        mbFavouritesEntry = false;
        mbAddEntry = false;
        // Placeholder only; readData overwrites mTypeOfEntry from field 3 of the diary row
        // straight away.
        mTypeOfEntry = 99;
        readData();
    }

    /**
     * Seeds a blank entry for the add flow: nutrient figures of the chosen scheme are zeroed, one
     * portion is assumed, no override applies, and the unit comes from the saved preference.
     */
    private void initialiseData() {
        if (mTypeOfEntry == Utils.UK_POINTS_SELECTED) {
            mCalories = 0;
            mSatFat = 0;
        } else if (mTypeOfEntry == Utils.USA_POINTS_SELECTED) {
            mCalories = 0;
            mTotalFat = 0;
            mFiber = 0;
        } else if (mTypeOfEntry == Utils.OZ_POINTS_SELECTED) {
            mKilojoules = 0;
            mTotalFat = 0;
        } else {
            mProtein = 0;
            mCarbs = 0;
            mFat = 0;
            mFiber = 0;
        }
        mNumPoints = 0;
        mOnePortionPoints = 0;
        // A new entry starts at one portion so the first calculation gives the single-portion
        // value.
        mNumberPortions = 1;
        mPerSize = 0;
        mPortionSize = 0;
        mFoodWeight = 0;
        mTimeOfDay = mTimeOfDayPassed;
        mOverRide = Utils.OVERRIDE_NONE;
        // A slot above Utils.TIME_OF_DAY_ANYTIME falls back to breakfast, keeping the later
        // spinner selection inside its range.
        if (mTimeOfDay > Utils.TIME_OF_DAY_ANYTIME) {
            mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
        }
        mDescription = "";

        //get the default preference for units of measure
        final String KEY_LIST_WEIGHTS_PREFERENCE = "measurementSelected";
        // The preference is stored as a string; when it is unset the default "0" is used, and
        // Utils.convertStringToInt turns it into the spinner index.
        String mPrefVal = PreferenceManager.getDefaultSharedPreferences(myContext)
                .getString(KEY_LIST_WEIGHTS_PREFERENCE, "0");
        mFoodWeight = Utils.convertStringToInt(mPrefVal);
    }

    /**
     * Copies every field of the row at mRowId into the member variables, using different field
     * positions for the favourites table and the points diary, and then recomputes the points
     * through updatePortion.
     */
    private void readData() {
        if (mbFavouritesEntry) {
            // Favourites layout: 0 raw id, 1 type, 2 description, 3 one-portion points, 4 to 7
            // protein/carbs/fat/fibre, 8 calories, 9 saturated fat, 10 total fat, 11 fibre for
            // USA, 12 kilojoules, 13 per size, 14 portion size, 15 unit, 16 override, 17 filling
            // flag.
            mTypeOfEntry = DBaseManager.DBFavourites.getInteger(mRowId, 1);
            if (mTypeOfEntry == Utils.UK_POINTS_SELECTED) {
                mCalories = DBaseManager.DBFavourites.getFloat(mRowId, 8);
                mSatFat = DBaseManager.DBFavourites.getFloat(mRowId, 9);

            } else if (mTypeOfEntry == Utils.USA_POINTS_SELECTED) {
                mCalories = DBaseManager.DBFavourites.getFloat(mRowId, 8);
                mTotalFat = DBaseManager.DBFavourites.getFloat(mRowId, 10);
                mFiber = DBaseManager.DBFavourites.getFloat(mRowId, 11);
            } else if (mTypeOfEntry == Utils.OZ_POINTS_SELECTED) {
                mKilojoules = DBaseManager.DBFavourites.getFloat(mRowId, 12);
                mTotalFat = DBaseManager.DBFavourites.getFloat(mRowId, 10);
            } else {
                mProtein = DBaseManager.DBFavourites.getFloat(mRowId, 4);
                mCarbs = DBaseManager.DBFavourites.getFloat(mRowId, 5);
                mFat = DBaseManager.DBFavourites.getFloat(mRowId, 6);
                mFiber = DBaseManager.DBFavourites.getFloat(mRowId, 7);
            }
            mOnePortionPoints = DBaseManager.DBFavourites.getFloat(mRowId, 3);
            // Favourites always stand for one portion, and the serving controls are hidden for
            // them in initEditProPoints.
            mNumberPortions = 1;
            mPerSize = DBaseManager.DBFavourites.getFloat(mRowId, 13);
            mPortionSize = DBaseManager.DBFavourites.getFloat(mRowId, 14);
            mDescription = DBaseManager.DBFavourites.getString(mRowId, 2);
            mRawRowId = DBaseManager.DBFavourites.getInteger(mRowId, 0);
            mFoodWeight = DBaseManager.DBFavourites.getInteger(mRowId, 15);
            fillingfood = DBaseManager.DBFavourites.getInteger(mRowId, 17);
            // An out-of-range unit is replaced by grams so the spinner gets a valid position.
            if (mFoodWeight > Utils.FOOD_WEIGHT_TYPE_MAX) {
                mFoodWeight = Utils.FOOD_WEIGHT_TYPE_GRAMS;
            }
            mOverRide = DBaseManager.DBFavourites.getInteger(mRowId, 16);
            // Recomputes mNumPoints and, for nutrient schemes, mOnePortionPoints from the loaded
            // figures, so the shown total comes from the calculation rather than a stored total.
            updatePortion(mNumberPortions);
        } else {
            // Diary layout: 0 raw id, 2 time of day, 3 type, 4 description, 5 one-portion points,
            // 6 to 9 protein/carbs/fat/fibre, 10 calories, 11 saturated fat, 12 total fat, 13
            // fibre, 14 kilojoules, 15 per size, 16 portion size, 17 unit, 18 override, 19
            // portions, 20 filling flag.
            mTypeOfEntry = DBaseManager.DBPointsDiary.getInteger(mRowId, 3);
            if (mTypeOfEntry == Utils.UK_POINTS_SELECTED) {
                mCalories = DBaseManager.DBPointsDiary.getFloat(mRowId, 10);
                mSatFat = DBaseManager.DBPointsDiary.getFloat(mRowId, 11);

            } else if (mTypeOfEntry == Utils.USA_POINTS_SELECTED) {
                mCalories = DBaseManager.DBPointsDiary.getFloat(mRowId, 10);
                mTotalFat = DBaseManager.DBPointsDiary.getFloat(mRowId, 12);
                mFiber = DBaseManager.DBPointsDiary.getFloat(mRowId, 13);
            } else if (mTypeOfEntry == Utils.OZ_POINTS_SELECTED) {
                mKilojoules = DBaseManager.DBPointsDiary.getFloat(mRowId, 14);
                mTotalFat = DBaseManager.DBPointsDiary.getFloat(mRowId, 12);
            } else {
                mProtein = DBaseManager.DBPointsDiary.getFloat(mRowId, 6);
                mCarbs = DBaseManager.DBPointsDiary.getFloat(mRowId, 7);
                mFat = DBaseManager.DBPointsDiary.getFloat(mRowId, 8);
                mFiber = DBaseManager.DBPointsDiary.getFloat(mRowId, 9);
            }
            mOnePortionPoints = DBaseManager.DBPointsDiary.getFloat(mRowId, 5);
            // Unlike favourites, the diary keeps how many portions were eaten, and it feeds
            // straight into updatePortion.
            mNumberPortions = DBaseManager.DBPointsDiary.getFloat(mRowId, 19);
            mPerSize = DBaseManager.DBPointsDiary.getFloat(mRowId, 15);
            mPortionSize = DBaseManager.DBPointsDiary.getFloat(mRowId, 16);
            mDescription = DBaseManager.DBPointsDiary.getString(mRowId, 4);
            mFoodWeight = DBaseManager.DBPointsDiary.getInteger(mRowId, 17);
            mTimeOfDay = DBaseManager.DBPointsDiary.getInteger(mRowId, 2);
            mOverRide = DBaseManager.DBPointsDiary.getInteger(mRowId, 18);
            fillingfood = DBaseManager.DBPointsDiary.getInteger(mRowId, 20);

            // Same clamp as in initialiseData: a slot above anytime becomes breakfast.
            if (mTimeOfDay > Utils.TIME_OF_DAY_ANYTIME) {
                mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
            }

            // Field 0 is the key that the editUK/USA/OZ/ProPoints and manual edit calls expect, as
            // opposed to the position in mRowId.
            mRawRowId = DBaseManager.DBPointsDiary.getInteger(mRowId, 0);
            updatePortion(mNumberPortions);
        }
    }

    //setup the dialog initialization.
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        //OK, if we are editing on screen values to calculate new points use standard format, user enters in own value or is editing a fixed portion item.
        if ((mTypeOfEntry == Utils.MANUAL_POINTS_SELECTED) || (mOverRide == Utils.OVERRIDE_FIXED)) {
            initManualPoints();
        } else {
            initEditProPoints();
        }

        // Looked up after the layout has been set; if the layout has no such box, fillingfood
        // keeps its loaded value and OK writes it back unchanged.
        edFillingFood = (CheckBox) findViewById(R.id.chk_filling_food);//OK, set the filling food option.
        if (edFillingFood != null) {
            if (fillingfood == 1) {
                edFillingFood.setChecked(true);
            } else {
                edFillingFood.setChecked(false);
            }
        }

        //setup up listeners, that is the ok button and cancel button.
        buttonCancel.setOnClickListener(new CancelListener());
        buttonOK.setOnClickListener(new OKListener());

        // OK is enabled only while the description is non-empty; mOKBTNEnabler keeps this true as
        // the user types.
        if (edDescription.length() > 0) {
            buttonOK.setEnabled(true);
        } else {
            buttonOK.setEnabled(false);
        }

        String titleString;
        //set to valid calculation.
        mIsCalcValid = true;
        // Title order: favourites edit first, then add, otherwise diary edit; this replaces the
        // title set inside initManualPoints.
        if (mbFavouritesEntry) {
            titleString = myContext.getString(R.string.edit_favourite);
        } else if (mbAddEntry) {
            titleString = myContext.getString(R.string.pdiary_addpointsentry);
        } else {
            titleString = myContext.getString(R.string.pdiary_editpointsentry);
        }
        setTitle(titleString);
        getWindow().setTitleColor(Color.BLACK);
    }

    /**
     * Builds the single-number layout used for manual entries and fixed-portion items: a
     * description box and a points box filled with the current total.
     */
    private void initManualPoints() {

        final String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
        // Keyboard preference: "0", also the default when unset, selects the phone keypad, and any
        // other value selects a numeric keyboard that accepts a decimal point.
        String mPrefVal = PreferenceManager.getDefaultSharedPreferences(myContext)
                .getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
        int mkeyBoard = Utils.convertStringToInt(mPrefVal);

        final View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_edit_favourite_manualpoints, null);

        setContentView(viewToLoad);
        Window window = getWindow();
        window.setTitleColor(Color.BLACK);
        window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
        // Widens the dialog to the screen width while letting its height follow the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        String titleString = myContext.getString(R.string.edit_favourite);
        setTitle(titleString);

        //find the various views/elements we will use.
        buttonOK = (Button) findViewById(R.id.edit_fav_favourites_okbtn);
        buttonCancel = (Button) findViewById(R.id.edit_fav_favourites_cancelbtn);
        edNumPoints = (EditText) findViewById(R.id.edit_fav_edt_numpoints);
        edDescription = (EditText) findViewById(R.id.edit_edt_fav_name);

        //which keyboard are we using?
        int iKeyType;
        if (mkeyBoard == 0) {
            iKeyType = InputType.TYPE_CLASS_PHONE;
        } else {
            iKeyType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        //NumBox only allows Numeric Values and Decimal Point
        edNumPoints.setInputType(iKeyType);
        edDescription.setText("");
        edDescription.append(mDescription);

        edNumPoints.setText("");
        // Shows the total for the current portion count as computed by updatePortion;
        // Float.toString gives text such as "3.0".
        edNumPoints.append(Float.toString(mNumPoints));

        // Only the description is watched here; the points box has no watcher, so typed points
        // never mark the calculation stale.
        edDescription.addTextChangedListener(mOKBTNEnabler);
    }

    /**
     * Builds the nutrient layout: fills the inputs, sets up the unit and time-of-day spinners and
     * the serving buttons, attaches the watchers, and adjusts the screen for zero-point and
     * fixed-portion items.
     */
    private void initEditProPoints() {

        //OK, a bit more complex for ProPoints initialization.
        final String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
        String mPrefVal = PreferenceManager.getDefaultSharedPreferences(myContext)
                .getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
        int mkeyBoard = Utils.convertStringToInt(mPrefVal);


        // The global Utils.TYPEOFPROPOINTS picks the layout: the ProPoints and Oz ProPoints
        // schemes share one, and every other scheme uses the Plus layout.
        if (Utils.TYPEOFPROPOINTS == Utils.PROPOINTS_POINTS_SELECTED || Utils.TYPEOFPROPOINTS == Utils.OZPROPOINTS_POINTS_SELECTED) {
            final View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_edit_favourite_propoints, null);
            setContentView(viewToLoad);
        } else {
            final View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_edit_favourite_pluspoints, null);
            setContentView(viewToLoad);
        }
        Window window = getWindow();
        window.setTitleColor(Color.BLACK);
        window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //find all the various views/elements on the screen, edit text, spinners and text views.
        txtOverRideMessage = (TextView) findViewById(R.id.txt_override_information);

        buttonOK = (Button) findViewById(R.id.edit_fav_favourites_okbtn);
        buttonCancel = (Button) findViewById(R.id.edit_fav_favourites_cancelbtn);
        buttonCalculate = (Button) findViewById(R.id.edit_fav_favourites_calculate);
        weightSpinner = (Spinner) findViewById(R.id.edit_fav_per_spinner);
        timeofday_spinner = (Spinner) findViewById(R.id.edit_fav_timeofday_spinner);
        txtNumPoints = (TextView) findViewById(R.id.edit_fav_txt_numpoints);
        edDescription = (EditText) findViewById(R.id.edit_edt_fav_name);
        edProtein = (EditText) findViewById(R.id.edit_fav_edt_protein);
        edCarbs = (EditText) findViewById(R.id.edit_fav_edt_carbs);
        edFat = (EditText) findViewById(R.id.edit_fav_edt_fat);
        edFiber = (EditText) findViewById(R.id.edit_fav_edt_fiber);
        edPer = (EditText) findViewById(R.id.edit_fav_edt_per);
        edPortion = (EditText) findViewById(R.id.edit_fav_edt_portion);
        mAddToFavsCheckBox = (CheckBox) findViewById(R.id.edit_fav_add_fav_checkbox);

        //which keyboard are we using?
        int iKeyType;
        if (mkeyBoard == 0) {
            iKeyType = InputType.TYPE_CLASS_PHONE;
        } else {
            iKeyType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        //NumBox only allows Numeric Values and Decimal Point
        edProtein.setInputType(iKeyType);
        edCarbs.setInputType(iKeyType);
        edFat.setInputType(iKeyType);
        edFiber.setInputType(iKeyType);
        edPer.setInputType(iKeyType);
        edPortion.setInputType(iKeyType);

        // ArrayAdapter reports each item's position as its id, so weightSpinner.getSelectedItemId
        // on OK yields the same index that is stored in mFoodWeight.
        per_adapter = ArrayAdapter.createFromResource(myContext, R.array.measurement_array_grams, android.R.layout.simple_spinner_item);
        per_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weightSpinner.setAdapter(per_adapter);
        // Only a unit index within the defined range is applied; otherwise the spinner keeps its
        // first item.
        if ((mFoodWeight >= Utils.FOOD_WEIGHT_TYPE_MIN) && (mFoodWeight <= Utils.FOOD_WEIGHT_TYPE_MAX)) {
            weightSpinner.setSelection(mFoodWeight);
        }

        //fill the edit texts with the stored values when editing an entry.
        if (!mbAddEntry) {
            //setup for editing
            edDescription.setText("");
            edProtein.setText("");
            edCarbs.setText("");
            edFat.setText("");
            edFiber.setText("");

            edPer.setText("");
            edPortion.setText("");

            edDescription.append(mDescription);

            edProtein.append(Float.toString(mProtein));
            edCarbs.append(Float.toString(mCarbs));
            edFat.append(Float.toString(mFat));
            edFiber.append(Float.toString(mFiber));

            edPer.append(Float.toString(mPerSize));
            edPortion.append(Float.toString(mPortionSize));
        }

        // Shows mNumPoints, the total for the current number of portions.
        txtNumPoints.setText("");
        txtNumPoints.append(Float.toString(mNumPoints));

        //listeners
        edProtein.addTextChangedListener(mUpdatePointsListener);
        edCarbs.addTextChangedListener(mUpdatePointsListener);
        edFat.addTextChangedListener(mUpdatePointsListener);
        edFiber.addTextChangedListener(mUpdatePointsListener);
        edPer.addTextChangedListener(mUpdatePointsListener);
        edPortion.addTextChangedListener(mUpdatePointsListener);

        edDescription.addTextChangedListener(mOKBTNEnabler);

        mAddToFavsCheckBox = (CheckBox) findViewById(R.id.edit_fav_add_fav_checkbox);
        mIncreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_plus);
        mDecreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_minus);
        mNumberOfServings = (EditText) findViewById(R.id.add_to_points_num_portions);

        // Offering to also save as a favourite only makes sense when a new diary entry is being
        // added.
        if (!mbAddEntry) {
            mAddToFavsCheckBox.setVisibility(View.GONE);
        }

        // Favourites have no meal slot or portion count: the time-of-day spinner is made
        // invisible, which keeps its space, while the serving controls are removed from the
        // layout.
        if (mbFavouritesEntry) {
            timeofday_spinner.setVisibility(View.INVISIBLE);
            mIncreaseServing.setVisibility(View.GONE);
            mDecreaseServing.setVisibility(View.GONE);
            mNumberOfServings.setVisibility(View.GONE);
            TextView tPortMsg = (TextView) findViewById(R.id.txt_num_portions_message);
            tPortMsg.setVisibility(View.GONE);
        } else {
            timeofday_adapter = ArrayAdapter.createFromResource(myContext, R.array.spinner_text_timeofday, android.R.layout.simple_spinner_item);
            timeofday_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            timeofday_spinner.setAdapter(timeofday_adapter);
            // The stored slot is applied only when it lies between breakfast and anytime.
            if ((mTimeOfDay >= Utils.TIME_OF_DAY_BREAKFAST) && (mTimeOfDay <= Utils.TIME_OF_DAY_ANYTIME)) {
                timeofday_spinner.setSelection(mTimeOfDay);
            }
        }

        // The plus and minus buttons only change the servings text; the recalculation happens in
        // mEditServingListener.
        mIncreaseServing.setOnClickListener(new plusServingListener());
        mDecreaseServing.setOnClickListener(new decreaseServingListener());
        // The text is set before the watcher is attached, so the initial value triggers no
        // recalculation.
        mNumberOfServings.setText(Float.toString(mNumberPortions));
        mNumberOfServings.addTextChangedListener(mEditServingListener);

        buttonCalculate.setOnClickListener(new CalculateListener());


        //if we have valid numpoints then set text to colour green, else set text to colour red (invalid entry)
        txtNumPoints.setTextColor(Color.rgb(0x0, 0x64, 0x0));
        //can set to over ride calcs if we have a special food/portion.
        if (mOverRide != Utils.OVERRIDE_NONE) { //not a normal food/portion, some enhanced game play rules apply.
            // Fixed-portion branch: every nutrient, per-size and portion input and its label are
            // removed, and the banner and points turn red.
            if (mOverRide == Utils.OVERRIDE_FIXED) { //fixed portion food item.
                edProtein.setVisibility(View.GONE);
                edCarbs.setVisibility(View.GONE);
                edFat.setVisibility(View.GONE);
                edFiber.setVisibility(View.GONE);
                edPortion.setVisibility(View.GONE);
                edPer.setVisibility(View.GONE);
                weightSpinner.setVisibility(View.GONE);
                TextView tExtra;
                tExtra = (TextView) findViewById(R.id.edit_fav_txt_fat);
                tExtra.setVisibility(View.GONE);
                tExtra = (TextView) findViewById(R.id.edit_fav_txt_carbs);
                tExtra.setVisibility(View.GONE);
                tExtra = (TextView) findViewById(R.id.edit_fav_txt_protein);
                tExtra.setVisibility(View.GONE);
                tExtra = (TextView) findViewById(R.id.edit_fav_txt_fiber);
                tExtra.setVisibility(View.GONE);
                tExtra = (TextView) findViewById(R.id.edit_fav_txt_per);
                tExtra.setVisibility(View.GONE);
                tExtra = (TextView) findViewById(R.id.edit_fav_txt_portion);
                tExtra.setVisibility(View.GONE);
                // This if has no braces and governs the next one, so the portions message is
                // hidden only when a diary entry is being edited.
                if (!mbFavouritesEntry)
                if (!mbAddEntry) {
                    TextView tPortMsg = (TextView) findViewById(R.id.txt_num_portions_message);
                    tPortMsg.setVisibility(View.GONE);
                }
                // With its neighbours gone, the time-of-day spinner is pinned to the right edge of
                // the parent.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeofday_spinner.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                timeofday_spinner.setLayoutParams(params);
                edDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
                //set the color of the message
                txtOverRideMessage.setBackgroundColor(COLORRED);
                txtOverRideMessage.setTextColor(Color.WHITE);
                txtOverRideMessage.setText(R.string.database_enter_fixedportion);
                txtNumPoints.setBackgroundColor(COLORRED);
                txtNumPoints.setTextColor(Color.WHITE);
            } else {//zero point item
                edProtein.setEnabled(false);
                edCarbs.setEnabled(false);
                edFat.setEnabled(false);
                edFiber.setEnabled(false);
                //setup the information
                //set the color of the message
                txtOverRideMessage.setBackgroundColor(COLORGREEN);
                txtOverRideMessage.setTextColor(Color.WHITE);
                txtOverRideMessage.setText(R.string.database_enter_zeropoints);
                txtNumPoints.setBackgroundColor(COLORGREEN);
                txtNumPoints.setTextColor(Color.WHITE);
                edDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the banner's space, so the other views keep their
            // positions.
            txtOverRideMessage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Manual entries have no nutrients to calculate from; for zero and fixed items
     * updateCalculation(true) shows a notice instead of recomputing.
     */
    private class CalculateListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mTypeOfEntry != Utils.MANUAL_POINTS_SELECTED) {
                updateCalculation(true);
            }
        }
    }

    /**
     * Reports a cancelled message, hides the soft keyboard through Utils.hideKeyboard, and closes
     * the dialog without writing anything.
     */
    private class CancelListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            messageReturn = myContext.getString(R.string.general_cancelled);
            myReadyListener.ready(messageReturn);
            Utils.hideKeyboard(myActivity, edDescription);
            dismiss();
        }
    }

    /**
     * Saves according to the mode: favourites edit, diary edit, or diary add with an optional
     * favourite. Each branch recalculates normal items first, then re-reads the fields into the
     * members before the database call.
     */
    private class OKListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Reopens the databases if the manager or its diary table is missing when OK is
            // pressed.
            if ((DBaseManager == null) || (DBaseManager.DBPointsDiary == null)) {
                DBaseManager = new DataBase_Manager();
                if (DBaseManager != null) {
                    DBaseManager.initalOpenDataBases(myActivity, myContext);
                }
            }

            //re-map checkbox
            if (edFillingFood != null) {
                if (edFillingFood.isChecked()) {
                    fillingfood = 1;
                } else {
                    fillingfood = 0;
                }
            }

            //can only complete transaction if we have a valid calculation
            if (!mIsCalcValid) {
                String invalidCalcMessage = myContext.getString(R.string.message_outofdatecalc);
                new CustomToast(myActivity,
                        invalidCalcMessage).show();
            } else {

                // Edit of an existing favourite.
                if (!mbAddEntry && mbFavouritesEntry) {
                    messageReturn = mDescription;
                    messageReturn += " ";
                    messageReturn += myContext.getString(R.string.message_editedinfavs);

                    // Only normal nutrient entries are recomputed; zero and fixed items keep their
                    // stored value.
                    if ((mTypeOfEntry != Utils.MANUAL_POINTS_SELECTED) && (mOverRide == Utils.OVERRIDE_NONE)) {
                        updateCalculation(false);
                    }

                    // Each scheme branch also requires a non-fixed item, so fixed-portion items
                    // fall through to the last branch and save the number typed in the manual
                    // layout.
                    if ((mTypeOfEntry == Utils.UK_POINTS_SELECTED) && (mOverRide != Utils.OVERRIDE_FIXED)) {
                        mCalories = Utils.getValueFromEditText(edCalories);
                        mSatFat = Utils.getValueFromEditText(edSatFat);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        // Favourites store mNumPoints; since favourites are kept at one portion,
                        // this equals the one-portion value.
                        DBaseManager.DBFavourites.editUKPointsEntry(mRawRowId, mDescription, mNumPoints, mCalories, mSatFat, mPerSize, mPortionSize, mFoodWeight, fillingfood);
                    } else if ((mTypeOfEntry == Utils.USA_POINTS_SELECTED) && (mOverRide != Utils.OVERRIDE_FIXED)) {
                        mCalories = Utils.getValueFromEditText(edCalories);
                        mTotalFat = Utils.getValueFromEditText(edTotalFat);
                        mFiber = Utils.getValueFromEditText(edFiber);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        DBaseManager.DBFavourites.editUSAPointsEntry(mRawRowId, mDescription, mNumPoints, mCalories, mTotalFat, mFiber, mPerSize, mPortionSize, mFoodWeight, fillingfood);
                    } else if ((mTypeOfEntry == Utils.OZ_POINTS_SELECTED) && (mOverRide != Utils.OVERRIDE_FIXED)) {
                        mKilojoules = Utils.getValueFromEditText(edKilojoules);
                        mTotalFat = Utils.getValueFromEditText(edTotalFat);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        DBaseManager.DBFavourites.editOZPointsEntry(mRawRowId, mDescription, mNumPoints, mKilojoules,
                                mTotalFat, mPerSize, mPortionSize, mFoodWeight, fillingfood);
                    } else if ((mTypeOfEntry != Utils.MANUAL_POINTS_SELECTED) && (mOverRide != Utils.OVERRIDE_FIXED)) {
                        mProtein = Utils.getValueFromEditText(edProtein);
                        mCarbs = Utils.getValueFromEditText(edCarbs);
                        mFat = Utils.getValueFromEditText(edFat);
                        mFiber = Utils.getValueFromEditText(edFiber);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        DBaseManager.DBFavourites.editProPointsEntry(mRawRowId, mDescription, mNumPoints, mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, fillingfood);
                    } else { //manual
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mNumPoints = Utils.getValueFromEditText(edNumPoints);

                        DBaseManager.DBFavourites.editManualPointsEntry(mRawRowId, mDescription, mNumPoints, fillingfood);
                    }
                }

                // Edit of an existing diary entry; unlike favourites it stores the one-portion
                // points together with mNumberPortions and the meal slot.
                if (!mbAddEntry && !mbFavouritesEntry) {
                    messageReturn = mDescription;
                    messageReturn += " ";
                    messageReturn += myContext.getString(R.string.message_editedindiary);

                    if ((mTypeOfEntry != Utils.MANUAL_POINTS_SELECTED) && (mOverRide == Utils.OVERRIDE_NONE)) {
                        updateCalculation(false);
                    }
                    //database entry to Points diary
                    if (mTypeOfEntry == Utils.UK_POINTS_SELECTED) {
                        mCalories = Utils.getValueFromEditText(edCalories);
                        mSatFat = Utils.getValueFromEditText(edSatFat);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        // The spinner's position is stored as the time-of-day slot, in the same
                        // order as the array it was built from.
                        mTimeOfDay = (int) timeofday_spinner.getSelectedItemId();
                        DBaseManager.DBPointsDiary.editUKPointsEntry(mRawRowId, mDescription, mOnePortionPoints, mCalories, mSatFat,
                                mPerSize, mPortionSize, mFoodWeight, mTimeOfDay, mNumberPortions, fillingfood);

                    } else if (mTypeOfEntry == Utils.USA_POINTS_SELECTED) {
                        mCalories = Utils.getValueFromEditText(edCalories);
                        mTotalFat = Utils.getValueFromEditText(edTotalFat);
                        mFiber = Utils.getValueFromEditText(edFiber);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        mTimeOfDay = (int) timeofday_spinner.getSelectedItemId();
                        DBaseManager.DBPointsDiary.editUSAPointsEntry(mRawRowId, mDescription, mOnePortionPoints, mCalories, mTotalFat, mFiber,
                                mPerSize, mPortionSize, mFoodWeight, mTimeOfDay, mNumberPortions, fillingfood);
                    } else if (mTypeOfEntry == Utils.OZ_POINTS_SELECTED) {
                        mKilojoules = Utils.getValueFromEditText(edKilojoules);
                        mTotalFat = Utils.getValueFromEditText(edTotalFat);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        mTimeOfDay = (int) timeofday_spinner.getSelectedItemId();
                        DBaseManager.DBPointsDiary.editOZPointsEntry(mRawRowId, mDescription, mOnePortionPoints, mKilojoules,
                                mTotalFat, mPerSize, mPortionSize, mFoodWeight, mTimeOfDay, mNumberPortions, fillingfood);
                    } else {
                        mProtein = Utils.getValueFromEditText(edProtein);
                        mCarbs = Utils.getValueFromEditText(edCarbs);
                        mFat = Utils.getValueFromEditText(edFat);
                        mFiber = Utils.getValueFromEditText(edFiber);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        mTimeOfDay = (int) timeofday_spinner.getSelectedItemId();
                        DBaseManager.DBPointsDiary.editProPointsEntry(mRawRowId, mDescription, mOnePortionPoints, mProtein, mCarbs,
                                mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mTimeOfDay, mNumberPortions, fillingfood);
                    }
                }

                // New diary entry, inserted under mDate, optionally copied into favourites.
                if (mbAddEntry && !mbFavouritesEntry) {
                    // The messages use the description as typed at this moment, read before the
                    // fields are copied into the members.
                    messageReturn = Utils.getStringFromEditText(edDescription);
                    messageReturn += " ";
                    messageReturn += myContext.getString(R.string.message_addedtodiary);

                    if (mAddToFavsCheckBox != null) {
                        if (mAddToFavsCheckBox.isChecked()) {
                            secondMessageReturn = Utils.getStringFromEditText(edDescription);
                            secondMessageReturn += " ";
                            secondMessageReturn += myContext.getString(R.string.message_addedtofavs);
                        }
                    }

                    // Recomputes normal nutrient entries so the inserted one-portion value matches
                    // the fields.
                    if ((mTypeOfEntry != Utils.MANUAL_POINTS_SELECTED) && (mOverRide == Utils.OVERRIDE_NONE)) {
                        updateCalculation(false);
                    }
                    //database entry to Points diary
                    if (mTypeOfEntry == Utils.UK_POINTS_SELECTED) {
                        mCalories = Utils.getValueFromEditText(edCalories);
                        mSatFat = Utils.getValueFromEditText(edSatFat);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        mTimeOfDay = (int) timeofday_spinner.getSelectedItemId();
                        DBaseManager.DBPointsDiary.insertUKPointsEntry(mDescription, mDate, mTimeOfDay, mOnePortionPoints,
                                mCalories, mSatFat, mPerSize, mPortionSize, mFoodWeight, mNumberPortions, fillingfood);

                        // The favourite copy gets the same one-portion figures but no date, slot
                        // or portion count.
                        if (mAddToFavsCheckBox != null) {
                            if (mAddToFavsCheckBox.isChecked()) {
                                DBaseManager.DBFavourites.insertUKPointsEntry(mDescription, mOnePortionPoints, mCalories, mSatFat,
                                        mPerSize, mPortionSize, mFoodWeight, fillingfood);
                            }
                        }
                    } else if (mTypeOfEntry == Utils.USA_POINTS_SELECTED) {
                        mCalories = Utils.getValueFromEditText(edCalories);
                        mTotalFat = Utils.getValueFromEditText(edTotalFat);
                        mFiber = Utils.getValueFromEditText(edFiber);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        mTimeOfDay = (int) timeofday_spinner.getSelectedItemId();

                        DBaseManager.DBPointsDiary.insertUSAPointsEntry(mDescription, mDate, mTimeOfDay, mOnePortionPoints,
                                mCalories, mTotalFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mNumberPortions, fillingfood);

                        if (mAddToFavsCheckBox != null) {
                            if (mAddToFavsCheckBox.isChecked()) {
                                DBaseManager.DBFavourites.insertUSAPointsEntry(mDescription, mOnePortionPoints, mCalories, mTotalFat,
                                        mFiber, mPerSize, mPortionSize, mFoodWeight, fillingfood);
                            }
                        }
                    } else if (mTypeOfEntry == Utils.OZ_POINTS_SELECTED) {
                        mKilojoules = Utils.getValueFromEditText(edKilojoules);
                        mTotalFat = Utils.getValueFromEditText(edTotalFat);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        mTimeOfDay = (int) timeofday_spinner.getSelectedItemId();
                        DBaseManager.DBPointsDiary.insertOzPointsEntry(mDescription, mDate, mTimeOfDay, mOnePortionPoints,
                                mKilojoules, mTotalFat, mPerSize, mPortionSize, mFoodWeight, mNumberPortions, fillingfood);


                        if (mAddToFavsCheckBox != null) {
                            if (mAddToFavsCheckBox.isChecked()) {
                                DBaseManager.DBFavourites.insertOzPointsEntry(mDescription, mOnePortionPoints, mKilojoules, mTotalFat,
                                        mPerSize, mPortionSize, mFoodWeight, fillingfood);
                            }
                        }
                    } else {
                        mProtein = Utils.getValueFromEditText(edProtein);
                        mCarbs = Utils.getValueFromEditText(edCarbs);
                        mFat = Utils.getValueFromEditText(edFat);
                        mFiber = Utils.getValueFromEditText(edFiber);
                        mPerSize = Utils.getValueFromEditText(edPer);
                        mPortionSize = Utils.getValueFromEditText(edPortion);
                        mDescription = Utils.getStringFromEditText(edDescription);
                        mFoodWeight = (int) weightSpinner.getSelectedItemId();
                        mTimeOfDay = (int) timeofday_spinner.getSelectedItemId();
                        // Passes Utils.OVERRIDE_NONE rather than mOverRide, so a newly added entry
                        // is always stored as a normal food, and the favourite copy is stored the
                        // same way.
                        DBaseManager.DBPointsDiary.insertProPointsEntry(mDescription, mDate, mTimeOfDay, mOnePortionPoints,
                                mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, Utils.OVERRIDE_NONE,
                                mNumberPortions, fillingfood);
                        if (mAddToFavsCheckBox != null) {
                            if (mAddToFavsCheckBox.isChecked()) {
                                DBaseManager.DBFavourites.insertProPointsEntry(mDescription, mOnePortionPoints, mProtein, mCarbs, mFat, mFiber,
                                        mPerSize, mPortionSize, mFoodWeight, Utils.OVERRIDE_NONE, fillingfood);
                            }
                        }
                    }

                    // Rebuilds the entry's day as a Calendar, adding 1900 back to the year; the
                    // month is already zero-based in both classes. refreshDaysValues then updates
                    // the totals for that day.
                    Calendar iCal = Calendar.getInstance();
                    iCal.setFirstDayOfWeek(Calendar.SUNDAY);
                    iCal.set(mDate.getYear() + 1900, mDate.getMonth(), mDate.getDate());
                    //refresh day
                    TabsFragmentActivity.refreshDaysValues(iCal, myActivity, myContext);
                }
                // The keyboard is hidden and the dialog dismissed before the callbacks; the
                // favourites message is reported first, then the main message.
                Utils.hideKeyboard(myActivity, edDescription);
                dismiss();
                if (mAddToFavsCheckBox != null) {
                    if (mAddToFavsCheckBox.isChecked()) {
                        myReadyListener.ready(secondMessageReturn);
                    }
                }
                myReadyListener.ready(messageReturn);
            }
        }
    }

    /**
     * Enables OK whenever the description has at least one character and disables it when it is
     * empty.
     */
    private TextWatcher mOKBTNEnabler = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (edDescription.length() > 0) {
                buttonOK.setEnabled(true);
            } else {
                buttonOK.setEnabled(false);
            }
        }
    };

    /**
     * Marks the shown points stale in red on any nutrient, per-size or portion edit. Zero-point
     * items are skipped because their value cannot change, and manual entries are skipped because
     * they have no calculation.
     */
    private TextWatcher mUpdatePointsListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if ((mOverRide != Utils.OVERRIDE_ZERO) && (mTypeOfEntry != Utils.MANUAL_POINTS_SELECTED)) {
                txtNumPoints.setTextColor(Color.RED);
                mIsCalcValid = false;
            }
        }
    };

    /**
     * Each edit of the servings box re-reads it, rounds it to one decimal place with
     * Utils.floatToOneDecPlace, and calls updateCalculation(false). That also re-reads the
     * nutrient fields, so a serving change brings the whole calculation up to date and valid
     * again.
     */
    private TextWatcher mEditServingListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
            mNumberPortions = Utils.floatToOneDecPlace(mNumberPortions);
            updateCalculation(false);
        }
    };

    /**
     * Adds half a portion, for example 1.0 to 1.5; setText then fires mEditServingListener, which
     * recomputes the total.
     */
    private class plusServingListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
            mNumberPortions += 0.5;
            mNumberPortions = Utils.floatToOneDecPlace(mNumberPortions);
            mNumberOfServings.setText(Float.toString(mNumberPortions));
        }
    }

    /**
     * Removes half a portion only when at least 0.5 remains, so the count never goes below zero:
     * 1.0 becomes 0.5, while 0.3 is left unchanged and no text change fires.
     */
    private class decreaseServingListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
            if (mNumberPortions >= 0.5) {
                mNumberPortions -= 0.5;
                mNumberPortions = Utils.floatToOneDecPlace(mNumberPortions);
                mNumberOfServings.setText(Float.toString(mNumberPortions));
            }
        }
    }

    //update the portion memory variables.
    private void updatePortion(float iNumPortions) {
        if (mTypeOfEntry == Utils.MANUAL_POINTS_SELECTED) { //manual entry of points, easy to calculate.
            // Manual entries scale the typed one-portion value through Utils.calcManualPoints
            // using the scheme in mPointsType.
            mNumPoints = Utils.calcManualPoints(mPointsType, mOnePortionPoints, iNumPortions);
        } else if (mTypeOfEntry == Utils.UK_POINTS_SELECTED) { //UK Points
            // The nutrient amounts are multiplied by the portion count while per-size and portion
            // size stay unscaled; the second call uses unscaled amounts to get the single-portion
            // value.
            mNumPoints = Utils.calculateUKPoints(mCalories * iNumPortions, mSatFat * iNumPortions, mPerSize, mPortionSize);
            mOnePortionPoints = Utils.calculateUKPoints(mCalories, mSatFat, mPerSize, mPortionSize);
        } else if (mTypeOfEntry == Utils.USA_POINTS_SELECTED){ //USA Points
            mNumPoints = Utils.calculateUSAPoint(mCalories * iNumPortions, mTotalFat * iNumPortions, mFiber * iNumPortions, mPerSize, mPortionSize);
            mOnePortionPoints = Utils.calculateUSAPoint(mCalories, mTotalFat, mFiber, mPerSize, mPortionSize);
        } else if (mTypeOfEntry == Utils.OZ_POINTS_SELECTED){ //Australian Points
            mNumPoints = Utils.calculateOzPoint(mKilojoules * iNumPortions, mTotalFat * iNumPortions, mPerSize, mPortionSize);
            mOnePortionPoints = Utils.calculateOzPoint(mKilojoules, mTotalFat, mPerSize, mPortionSize);
        } else { //pro points
            if (mOverRide == Utils.OVERRIDE_NONE) { //normal food/portion.
                mNumPoints = Utils.calculateProPoints(mProtein * iNumPortions, mCarbs * iNumPortions, mFat * iNumPortions, mFiber * iNumPortions, mPerSize, mPortionSize);
                mOnePortionPoints = Utils.calculateProPoints(mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize);
            }else { //zero or fixed portion food item.
                //just work out current value based on number of servings entered.
                mNumPoints = Math.round(mOnePortionPoints * iNumPortions);
            }
        }
    }

    /**
     * Copies the current nutrient, per-size and portion fields into the members, recomputes
     * through updatePortion, shows the new total and marks the calculation valid. When called from
     * the Calculate button for a zero or fixed item, it only shows a notice.
     */
    private void updateCalculation(boolean bfromCalcButton) {

        //if coming from calculate button press, can only calculate points for normal foods
        //zero point and fixed portion items keep their value.
        if (bfromCalcButton && (mOverRide != Utils.OVERRIDE_NONE)) { //not a normal food/portion, some enhanced game play rules apply.
            String message;
            if (mOverRide == Utils.OVERRIDE_ZERO) {
                message = "Zero Points Item - Value Is Always Zero";
            } else {
                message = "This is a fixed portion item with a fixed value as the value does not comply with normal calculations, can not calculate a new value";
            }
            new CustomToast(myActivity, message).show();
        } else {
            // Only the fields belonging to the entry's scheme are read; the other nutrient members
            // keep their values.
            if (mTypeOfEntry == Utils.UK_POINTS_SELECTED) { //UK Points
                mCalories = Utils.getValueFromEditText(edCalories);
                mSatFat = Utils.getValueFromEditText(edSatFat);
            } else if (mTypeOfEntry == Utils.USA_POINTS_SELECTED) { //USA Points
                mCalories = Utils.getValueFromEditText(edCalories);
                mTotalFat = Utils.getValueFromEditText(edTotalFat);
                mFiber = Utils.getValueFromEditText(edFiber);
            } else if (mTypeOfEntry == Utils.OZ_POINTS_SELECTED) {//Oz Point
                mKilojoules = Utils.getValueFromEditText(edKilojoules);
                mTotalFat = Utils.getValueFromEditText(edTotalFat);
            } else {
                //OK, pro points just use values for protein, carbs, fat and fibre
                mProtein = Utils.getValueFromEditText(edProtein);
                mCarbs = Utils.getValueFromEditText(edCarbs);
                mFat = Utils.getValueFromEditText(edFat);
                mFiber = Utils.getValueFromEditText(edFiber);
            }
            // Per-size and portion size are read for every scheme.
            mPerSize = Utils.getValueFromEditText(edPer);
            mPortionSize = Utils.getValueFromEditText(edPortion);
            //calc the number of points for the current number of portions
            updatePortion(mNumberPortions);
            String pointsAsString = Float.toString(mNumPoints);
            txtNumPoints.setText(pointsAsString);
            // White text for fixed items, which sit on the red background; otherwise dark green
            // marks the value as current.
            if (mOverRide == Utils.OVERRIDE_FIXED) { // have a fixed portion food item.
                txtNumPoints.setTextColor(Color.rgb(0xff, 0xff, 0xff));
            } else {
                txtNumPoints.setTextColor(Color.rgb(0x0, 0x64, 0x0));
            }
            // Clears the stale flag set by mUpdatePointsListener, letting OK save.
            mIsCalcValid = true;
        }
    }

}
