/*
 * Lets the user add one favourite food to the points diary, either through a dialog or immediately
 * with no dialog. Each constructor stores the database manager and row id and then calls readData,
 * which loads the favourite's stored values into fields. When the dialog is shown, onCreate binds
 * the controls. The portion buttons and the text watcher then recompute the points shown in the
 * title through updatePointsValue. On OK, or on a quick add, the entry is inserted with the insert
 * method that matches the favourite's type. The day's totals are refreshed and a message is passed
 * back through ReadyListener.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;
import java.util.Calendar;

/**
 * Every constructor must leave DBaseManager non-null and set mRowId before readData runs, because
 * readData dereferences both.
 */
public class Dialog_Favourites_AddToPointsDiary extends Dialog {

	
	// Declare the callback to return data to the calling fragment or activity
	public interface ReadyListener {
		/**
		 * Receives the "added to diary" message after an insert, or the cancelled string when
		 * Cancel is pressed.
		 */
		void ready(String msg);
	}
	
	private Context myContext;
	private Activity myActivity;
	// Returning message to the activity or fragment that launches dialog
	static private String messageReturn;

	// Buttons and other controls
	private Button buttonOK;
	private Button mIncreaseServing;
	private Button mDecreaseServing;
	private EditText mNumberOfServings;
	private DatePicker mAddDate;
	/**
	 * Text form of the current points value, appended to the title in onCreate and again in
	 * updatePointsValue.
	 */
	private String strPoints;
	private String titleString;
	private ReadyListener myReadyListener;
	private DataBase_Manager DBaseManager;
	// Whether to allow a set date, or use today's date
	private boolean mSetDate;
	// Local variables to hold the date values
	private int mDay = 0;
	// DatePicker uses 0-11 rather than 1-12
	private int mMonth = 0;
	private int mYear = 0;

	private TextView txtInfo;
	/**
	 * Portion count. It starts at 1 and changes in steps of 0.5 from the buttons, or to any value
	 * typed in the servings field.
	 */
	private float mNumberPortions;
	// All the values that need to be copied from fav
	private float mNumPoints;
	private String mDescription;
	private float mCalories;
	private float mSatFat;
	private float mPerSize;
	private float mPortionSize;
	private float mFoodWeight;
	private int mRowId;
	/**
	 * Holds a time-of-day constant. The OK handler overwrites it with the spinner position, so
	 * spinner positions and these constants are used interchangeably.
	 */
	private float mTimeOfDay;
	private float mProtein;
	private float mCarbs;
	private float mFat;
	private float mFiber;
	private int mOverRide;
	/**
	 * Points for a single portion, copied from the stored value. This, and not the scaled
	 * mNumPoints, is the value passed to every diary insert, together with mNumberPortions.
	 */
	private float mOnePortionPoints;
	private float mTotalFat;
	private float mKilojoules;
	/**
	 * Favourite type read from the row. It picks both the nutrient fields read in readData and the
	 * insert method used when saving.
	 */
	private int mTypeOfFav;
	private Spinner timeofday_spinner;
	private ArrayAdapter<CharSequence> timeofday_adapter;
	/**
	 * Used only by the manual-points calculation in updatePointsValue.
	 */
	private int mPointsType;
	private CheckBox mChkFilling;
	/**
	 * Stored as 0 or 1. It comes from the favourite, and on OK it is replaced by the checkbox
	 * state.
	 */
	private int mFilling;
	private Button btnTimeButton;
	
	
	// Constructor that picks the time of day from the current hour
	public Dialog_Favourites_AddToPointsDiary(Activity activity, Context context, String name, ReadyListener readyListener, int iRowId, DataBase_Manager DBMan) {
		super(context);
		myReadyListener = readyListener;
		myContext = context;
		myActivity = activity;
		DBaseManager = DBMan;		
		// Needs DBaseManager to be non-null already, since DBGeneral is read straight away.
		mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
		mRowId = iRowId;
		mSetDate = false;
		Calendar currentTime = Calendar.getInstance();
		int hour = currentTime.get(Calendar.HOUR_OF_DAY);
		
		// Hours 4–10 map to breakfast, 11–15 to lunch and 16–21 to dinner. Anything else maps to
		// anytime; for example, hour 23 or hour 3 gives anytime.
		if (hour >= 4 && hour < 11) {
			mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
		} else {
			if (hour >= 11 && hour < 16) {
				mTimeOfDay = Utils.TIME_OF_DAY_LUNCH;
			} else {
				if (hour >= 16 && hour < 22) {
					mTimeOfDay = Utils.TIME_OF_DAY_DINNER;
				} else {
					mTimeOfDay = Utils.TIME_OF_DAY_ANYTIME;
				}
			}
		}
		// The dialog is not built yet at this point, so readData only fills fields that onCreate
		// later shows.
		readData();
	}

	// Constructor with the date at present passed in to set the date
	public Dialog_Favourites_AddToPointsDiary(Activity activity, Context context, String name, ReadyListener readyListener, int iRowId, DataBase_Manager DBMan, int iDay, int iMonth, int iYear, int iTimeOfDay) {
		super(context);
		myReadyListener = readyListener;
		myContext = context;
		myActivity = activity;
		DBaseManager = DBMan;
		mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
		mRowId = iRowId;
		// Marks that the caller supplied a date, so onCreate pushes it into the DatePicker.
		mSetDate = true;
		mDay = iDay;
		mMonth = iMonth;
		mYear = iYear;
		mTimeOfDay = iTimeOfDay;
		readData();
	}

	
	// Store bQuickAdd so there is something unique to switch on; not actually
	// used
	// Quick add adds the item without bringing up the dialog
	public Dialog_Favourites_AddToPointsDiary(Activity activity, Context context, String name, ReadyListener readyListener, boolean bQuickAdd, int iRowId, DataBase_Manager DBMan, int iDay, int iMonth, int iYear, int iTimeOfDay) {
		// Unlike the other constructors, this one writes to the diary before returning. onCreate
		// never needs to run for the entry to be saved.
		super(context);
		myReadyListener = readyListener;
		myContext = context;
		myActivity = activity;
		DBaseManager = DBMan;
		mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
		mRowId = iRowId;
		mSetDate = true;
		mDay = iDay;
		mMonth = iMonth;
		mYear = iYear;
		mTimeOfDay = iTimeOfDay;
		readData();
		// Must follow readData, because the insert uses the description, points and nutrient
		// fields it loads.
		writeQuickToDbase();
	}

	private void writeQuickToDbase() {
		// Quick Add one portion to the points diary with the given date and
		// time of day

		String strTitle;

		// messageReturn is static, so every instance shares the last message built.
		messageReturn = mDescription;
		messageReturn += " " + myContext.getString(R.string.message_addedtodiary);
		strTitle = mDescription;
		

		// The java.sql.Date constructor takes the year minus 1900 and a 0-based month. For
		// example, year 2012, month 2, day 5 gives Date(112, 2, 5), which is 5 March 2012.
		Date addDate = new Date(mYear - 1900, mMonth, mDay);
		// A quick add always records exactly one portion.
		mNumberPortions = 1;
		// If the manager or its diary table is missing, a new manager is created and opened before
		// the insert is attempted.
		if (DBaseManager == null || DBaseManager.DBPointsDiary == null) {
			DBaseManager = new DataBase_Manager();
			if (DBaseManager != null) {
				DBaseManager.initalOpenDataBases(myActivity, myContext);
			}
		}
		// Any type that is not manual, UK, USA or Oz falls through to the ProPoints insert.
		if (mTypeOfFav == Utils.MANUAL_POINTS_SELECTED) {
			DBaseManager.DBPointsDiary.insertManualPointsEntry(strTitle, addDate, mTimeOfDay, mOnePortionPoints, mNumberPortions, mFilling);
		} else if (mTypeOfFav == Utils.UK_POINTS_SELECTED) {
			DBaseManager.DBPointsDiary.insertUKPointsEntry(strTitle, addDate, mTimeOfDay, mOnePortionPoints, mCalories, mSatFat, mPerSize, mPortionSize, mFoodWeight, mNumberPortions, mFilling);
		} else if (mTypeOfFav == Utils.USA_POINTS_SELECTED) {
			DBaseManager.DBPointsDiary.insertUSAPointsEntry(strTitle, addDate, mTimeOfDay, mOnePortionPoints, mCalories, mTotalFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mNumberPortions, mFilling);
		} else if (mTypeOfFav == Utils.OZ_POINTS_SELECTED) {
			DBaseManager.DBPointsDiary.insertOzPointsEntry(strTitle, addDate, mTimeOfDay, mOnePortionPoints, mKilojoules, mTotalFat, mPerSize, mPortionSize, mFoodWeight, mNumberPortions, mFilling);
		} else {
			// ProPoints
			DBaseManager.DBPointsDiary.insertProPointsEntry(strTitle, addDate, mTimeOfDay, mOnePortionPoints, mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mOverRide, mNumberPortions, mKilojoules, mFilling);
		}

		// Refresh days points list
		Calendar iCal = Calendar.getInstance();
		iCal.setFirstDayOfWeek(Calendar.SUNDAY);
		// Undoes the 1900 offset so the Calendar gets the same day that was written to the diary.
		iCal.set(addDate.getYear() + 1900, addDate.getMonth(), addDate.getDate());
		TabsFragmentActivity.refreshDaysValues(iCal, myActivity, myContext);

		// The listener is called from inside the constructor, before the caller receives the new
		// instance.
		myReadyListener.ready(messageReturn);
	}

	/**
	 * Loads the favourite's fields by row id. Only the nutrient fields that belong to its type are
	 * read; the others keep their default of 0.
	 */
	private void readData() {

		mTypeOfFav = DBaseManager.DBFavourites.getInteger(mRowId, 1);

		if (mTypeOfFav == Utils.UK_POINTS_SELECTED) {
			mCalories = DBaseManager.DBFavourites.getFloat(mRowId, 8);
			mSatFat = DBaseManager.DBFavourites.getFloat(mRowId, 9);
		}
		if (mTypeOfFav == Utils.USA_POINTS_SELECTED) {
			mCalories = DBaseManager.DBFavourites.getFloat(mRowId, 8);
			mTotalFat = DBaseManager.DBFavourites.getFloat(mRowId, 10);
			mFiber = DBaseManager.DBFavourites.getFloat(mRowId, 11);
		}
		if (mTypeOfFav == Utils.OZ_POINTS_SELECTED) {
			mKilojoules = DBaseManager.DBFavourites.getFloat(mRowId, 12);
			mTotalFat = DBaseManager.DBFavourites.getFloat(mRowId, 10);
		}
		if (mTypeOfFav == Utils.PROPOINTS_POINTS_SELECTED) {
			// Get the nutritional info
			mProtein = DBaseManager.DBFavourites.getFloat(mRowId, 4);
			mCarbs = DBaseManager.DBFavourites.getFloat(mRowId, 5);
			mFat = DBaseManager.DBFavourites.getFloat(mRowId, 6);
			mFiber = DBaseManager.DBFavourites.getFloat(mRowId, 7);
			mKilojoules = DBaseManager.DBFavourites.getFloat(mRowId, 12);
		}
		// Food weight, points, sizes, description, override and filling are read for every type.
		// After this, mNumPoints and mOnePortionPoints both hold the stored single-portion points.
		mFoodWeight = DBaseManager.DBFavourites.getFloat(mRowId, 15);
		mNumPoints = DBaseManager.DBFavourites.getFloat(mRowId, 3);
		mOnePortionPoints = mNumPoints;
		mPerSize = DBaseManager.DBFavourites.getFloat(mRowId, 13);
		mPortionSize = DBaseManager.DBFavourites.getFloat(mRowId, 14);
		mDescription = DBaseManager.DBFavourites.getString(mRowId, 2);
		mOverRide = DBaseManager.DBFavourites.getInteger(mRowId, 16);
		mFilling = DBaseManager.DBFavourites.getInteger(mRowId, 17);
		strPoints = Float.toString(mNumPoints);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater factory = LayoutInflater.from(myContext);
		// The dialog_favourites_adddiary layout supplies the control ids looked up below.
		View viewToLoad = factory.inflate(R.layout.dialog_favourites_adddiary, null);
		this.setContentView(viewToLoad);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Window a = getWindow();
		a.setTitleColor(Color.BLACK);
		a.setBackgroundDrawableResource(R.drawable.btn_white_matte);

		titleString = myContext.getString(R.string.add_to_diary);
		setTitle(titleString);

		txtInfo = (TextView) findViewById(R.id.add_favs_to_points_nameandval);
		txtInfo.setText(mDescription);
		// The title becomes the "add to diary" text followed by the points and the points label.
		// updatePointsValue rebuilds it in the same way.
		String titleUpdate = titleString + strPoints + " " + myContext.getString(R.string.general_points);
		setTitle(titleUpdate);

		buttonOK = (Button) findViewById(R.id.add_favs_to_points_okbtn);
		buttonOK.setOnClickListener(new OKListener());

		Button buttonCancel = (Button) findViewById(R.id.add_favs_to_points_cancelbtn);
		buttonCancel.setOnClickListener(new CancelListener());

		mIncreaseServing = (Button) findViewById(R.id.btn_favs_add_to_points_portions_plus);
		mIncreaseServing.setOnClickListener(new plusServingListener());

		mDecreaseServing = (Button) findViewById(R.id.btn_favs_add_to_points_portions_minus);
		mDecreaseServing.setOnClickListener(new decreaseServingListener());

		// Serving starts at 1
		mNumberPortions = 1;
		// setText runs before the watcher is attached, so this first value does not trigger a
		// recalculation.
		mNumberOfServings = (EditText) findViewById(R.id.add_favs_to_points_num_portions);
		mNumberOfServings.setText(Float.toString(mNumberPortions));
		mNumberOfServings.addTextChangedListener(mEditServingListener);

		mChkFilling = (CheckBox) findViewById(R.id.chk_filling_food);
		// Any non-zero stored value shows as checked.
		if (mFilling == 0) {
			mChkFilling.setChecked(false);
		} else {
			mChkFilling.setChecked(true);
		}

		// Time of day spinner
		timeofday_spinner = (Spinner) findViewById(R.id.spinner_favs_add_to_points_timeofday);
		// The order of items in spinner_text_timeofday must match the time-of-day constants,
		// because a position is later saved as the time of day.
		timeofday_adapter = ArrayAdapter.createFromResource(myContext, R.array.spinner_text_timeofday, android.R.layout.simple_spinner_item);
		timeofday_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeofday_spinner.setAdapter(timeofday_adapter);
		timeofday_spinner.setOnItemSelectedListener(timeDaySpinnerListener);

		btnTimeButton = (Button) findViewById(R.id.btn_spinner_timeofday);
		btnTimeButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The visible button opens the spinner's drop-down, and the spinner listener
				// copies the chosen label back onto the button.
				timeofday_spinner.performClick();
			}
		});
		
		// bound check mTimeOfDay
		if (mTimeOfDay >= Utils.TIME_OF_DAY_BREAKFAST && mTimeOfDay <= Utils.TIME_OF_DAY_ANYTIME) {
			// Values outside the breakfast-to-anytime range leave the spinner at its default
			// position.
			timeofday_spinner.setSelection((int) mTimeOfDay);
		}

		// Bind the date
		mAddDate = (DatePicker) findViewById(R.id.add_favs_to_points_datepicker);
		// Without a supplied date, the DatePicker keeps its own initial date, and that is what OK
		// saves.
		if (mSetDate == true) {
			// Bound check the date values first of all
			if (mYear < 2010) {
				// Arbitrary default year
				mYear = 2011;
			}
			// Month is 0-based, so any value outside 0–11 is reset to 0.
			if (mMonth < 0 || mMonth > 11) {
				mMonth = 0;
			}
			if (mDay < 1) {
				mDay = 1;
			}

			// If the day does not exist in that month, updateDate throws. Only mDay is reset, and
			// the picker keeps whatever date it had before.
			try {
				// This will throw an exception if the day is not valid for the
				// month
				mAddDate.updateDate(mYear, mMonth, mDay);
			} catch (IllegalArgumentException e) {
				// Day for this month not found if we get this - so reset
				mDay = 1;
			}
		}
	}

	// ****************Controls with responses*************//
	// Decrease serving size button
	private class decreaseServingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Decrease the number of servings
			mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
			// The count never drops below zero. For example, 1.0 becomes 0.5 and then 0.0, while
			// 0.3 is left unchanged.
			if (mNumberPortions >= .5) {
				// Only ever decrease by .5 or more
				mNumberPortions = (float) (mNumberPortions - .5);
				updatePointsValue(mNumberPortions);
				// Reduce inaccurate values
				mNumberPortions = Utils.floatToTwoDecPlace(mNumberPortions);
				mNumberOfServings.setText(Float.toString(mNumberPortions));
			}
		}
	}

	// Increase serving size button
	private class plusServingListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Increase the number of servings
			mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
			// There is no upper limit; each press adds 0.5 to whatever number is in the field.
			mNumberPortions = (float) (mNumberPortions + .5);
			updatePointsValue(mNumberPortions);
			// Reduce inaccurate values
			mNumberPortions = Utils.floatToTwoDecPlace(mNumberPortions);
			mNumberOfServings.setText(Float.toString(mNumberPortions));
		}
	}

	/**
	 * Shows the selected label on btnTimeButton. It reads the same string array the adapter was
	 * built from, so pos indexes both.
	 */
	private OnItemSelectedListener timeDaySpinnerListener = new OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Resources r = myActivity.getResources();
			String[] items = r.getStringArray(R.array.spinner_text_timeofday);
			btnTimeButton.setText(items[pos]);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	};

	// Update the points value as user changes number of servings
	private void updatePointsValue(float iNumPortions) {
		// Nutrient values are scaled by the portion count before calculating, while the per-size
		// and portion-size values are passed unchanged.
		if (mTypeOfFav == Utils.UK_POINTS_SELECTED) {
			mNumPoints = Utils.calculateUKPoints(mCalories * iNumPortions, mSatFat * iNumPortions, mPerSize, mPortionSize);
		}
		if (mTypeOfFav == Utils.USA_POINTS_SELECTED) {
			mNumPoints = Utils.calculateUSAPoint(mCalories * iNumPortions, mTotalFat * iNumPortions, mFiber * iNumPortions, mPerSize, mPortionSize);
		}
		if (mTypeOfFav == Utils.OZ_POINTS_SELECTED) {
			mNumPoints = Utils.calculateOzPoint(mKilojoules * iNumPortions, mTotalFat * iNumPortions, mPerSize, mPortionSize);
		}
		if (mTypeOfFav == Utils.PROPOINTS_POINTS_SELECTED) {
			// With an override, only the stored points are scaled and then rounded. For example, 3
			// points × 1.5 = 4.5, which rounds to 5.
			if (mOverRide == Utils.OVERRIDE_NONE) {
				mNumPoints = Utils.calculateProPoints(mProtein * iNumPortions, mCarbs * iNumPortions, mFat * iNumPortions, mFiber * iNumPortions, mPerSize, mPortionSize);
			} else {
				// Override points, points needs multiplying by serving size
				mNumPoints = Math.round(mOnePortionPoints * iNumPortions);
			}
		}
		if (mTypeOfFav == Utils.MANUAL_POINTS_SELECTED) {
			// The manual calculation also depends on mPointsType, read from DBGeneral in the
			// constructor.
			mNumPoints = Utils.calcManualPoints(mPointsType, mOnePortionPoints, iNumPortions);
		}

		// Force value to display - to be displayed in the points column
		strPoints = Float.toString(mNumPoints);

		String titleUpdate = titleString + strPoints + " " + myContext.getString(R.string.general_points);
		setTitle(titleUpdate);
		// The title colour is set again after each title change, in the same way onCreate sets it.
		this.getWindow().setTitleColor(Color.BLACK);
	}

	// Points value is changed when the number of portions changed
	private TextWatcher mEditServingListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// This also fires when the buttons call setText, so a button press recalculates the points
		// twice: once before rounding and once after.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
			// Reduce inaccurate values
			mNumberPortions = Utils.floatToTwoDecPlace(mNumberPortions);
			updatePointsValue(mNumberPortions);
		}
	};

	/**
	 * Saves the entry using the date, time of day, portion count and filling flag currently shown
	 * in the dialog.
	 */
	private class OKListener implements android.view.View.OnClickListener {
		// When the user presses the OK button
		@Override
		public void onClick(View v) {
			String strTitle;
			messageReturn = mDescription;
			messageReturn += " " + myContext.getString(R.string.message_addedtodiary);
			strTitle = mDescription;
			// Get the time of day
			mTimeOfDay = timeofday_spinner.getSelectedItemPosition();

			// The DatePicker month is already 0-based, which is what the Date constructor expects.
			Date addDate = new Date(mAddDate.getYear() - 1900, mAddDate.getMonth(), mAddDate.getDayOfMonth());
			// The portion count is read again from the field here, so the saved value is whatever
			// is typed at the moment OK is pressed.
			mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
			if (DBaseManager == null || DBaseManager.DBPointsDiary == null) {
				DBaseManager = new DataBase_Manager();
				if (DBaseManager != null) {
					DBaseManager.initalOpenDataBases((Activity) myActivity, (Context) myContext);
				}
			}

			// Determine if filling or not
			if (mChkFilling.isChecked()) {
				mFilling = 1;
			} else {
				mFilling = 0;
			}

			// Uses the same dispatch by favourite type as writeQuickToDbase.
			if (mTypeOfFav == Utils.MANUAL_POINTS_SELECTED) {
				DBaseManager.DBPointsDiary.insertManualPointsEntry(strTitle, addDate, mTimeOfDay, mOnePortionPoints, mNumberPortions, mFilling);
			} else if (mTypeOfFav == Utils.UK_POINTS_SELECTED) {
				DBaseManager.DBPointsDiary.insertUKPointsEntry(strTitle, addDate, mTimeOfDay, mOnePortionPoints, mCalories, mSatFat, mPerSize, mPortionSize, mFoodWeight, mNumberPortions, mFilling);
			} else if (mTypeOfFav == Utils.USA_POINTS_SELECTED) {
				DBaseManager.DBPointsDiary.insertUSAPointsEntry(strTitle, addDate, mTimeOfDay, mOnePortionPoints, mCalories, mTotalFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mNumberPortions, mFilling);
			} else if (mTypeOfFav == Utils.OZ_POINTS_SELECTED) {
				DBaseManager.DBPointsDiary.insertOzPointsEntry(strTitle, addDate, mTimeOfDay, mOnePortionPoints, mKilojoules, mTotalFat, mPerSize, mPortionSize, mFoodWeight, mNumberPortions, mFilling);
			} else {
				// ProPoints
				DBaseManager.DBPointsDiary.insertProPointsEntry(strTitle, addDate, mTimeOfDay, mOnePortionPoints, mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mOverRide,
						mNumberPortions, mKilojoules, mFilling);
			}

			// Refresh days points list
			Calendar iCal = Calendar.getInstance();
			iCal.setFirstDayOfWeek(Calendar.SUNDAY);
			// Refreshes the day that was actually saved, which may differ from today.
			iCal.set(addDate.getYear() + 1900, addDate.getMonth(), addDate.getDate());
			TabsFragmentActivity.refreshDaysValues(iCal, (Activity) myActivity, myContext);

			// The listener is called before the keyboard is hidden and the dialog is dismissed.
			myReadyListener.ready(messageReturn);
			
			// Hide the keyboard if it is showing for the servings field
			Utils.hideKeyboard((Activity) myActivity, mNumberOfServings);

			Dialog_Favourites_AddToPointsDiary.this.dismiss();
		}
	}

	// Cancel button on Add to diary
	private class CancelListener implements android.view.View.OnClickListener {
		public void onClick(View v) {			
			// User cancelled
			messageReturn = myContext.getString(R.string.general_cancelled);

			// Cancel writes nothing to the database; it only reports the cancelled message and
			// closes the dialog.
			myReadyListener.ready(messageReturn);
			
			// Hide the keyboard if it is showing for the servings field
			Utils.hideKeyboard((Activity) myActivity, (View) mNumberOfServings);

			Dialog_Favourites_AddToPointsDiary.this.dismiss();
		}
	}


}
