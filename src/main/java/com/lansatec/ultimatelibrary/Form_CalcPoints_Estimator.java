package com.lansatec.ultimatelibrary;

import android.app.TabActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

public class Form_CalcPoints_Estimator extends BaseActivity{

	// activity instance for use inside listeners
	private BaseActivity 		myActivity;
	// context instance
	private Context				myContext;
	
	// app state
	private MyApplication 		appState;
	
	// layout inputs / outputs
	private Button	 			buttonClear;
	private Button	 			buttonAddToDiary;
	private Button	 			buttonAddToFavs;
	private EditText			edCalories = null;
	private CheckBox			mHighCheckBox;
	private TextView 			totalPoints;
	private float				mSavedValues[];
	private boolean 			mSaveCheckBox;
	private int					mDateDay = 0;
	private int					mDateMonth = 0;
	private int					mDateYear = 0;
	private int					mTimeOfDay;
	private boolean				mIsCalcValid;
	
	// preferences
	private int mkeyBoard;

	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{

    	super.onCreate(savedInstanceState);

    	// get our activity context 
		myActivity = this;
    	myContext = this;

		// get application which holds databases
		appState = ((MyApplication)myActivity.getApplication());    	

		// open necessary databases;
		initOpenDataBases();

		// arrays for values			
		mSavedValues = new float[10];
		
		// initialize the form
		initCalcPoints();

	    // With extras present, the time of day defaults to -1 when missing. The date fields
	    // default to 0 when missing.
	    Bundle extras = getIntent().getExtras(); 
	    if (extras != null)
	    {
	    	// set pull up values
			mTimeOfDay = extras.getInt("timeofday", -1);
			mDateYear = extras.getInt("dateValueYear");
			mDateMonth = extras.getInt("dateValueMonth");
			mDateDay = extras.getInt("dateValueDay");
	    }
	    else
	    {
	    	// init pull up values
			mTimeOfDay = -1;
			// get date/time
			Calendar mainCalendar = Calendar.getInstance();
			mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			mDateYear = mainCalendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so January is stored as 0, the same as the month read
			// from extras.
			mDateMonth = mainCalendar.get(Calendar.MONTH);
			mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);    	
	    }
	
		howtogoback.show(this);

	} // oncreate

		
	// catch for older api start managing cursor
    @Override
    public void startManagingCursor(Cursor c) {
        // The managed cursor is only passed to the framework on API 10 and below.
        if (Build.VERSION.SDK_INT <= 10) super.startManagingCursor(c);
    }


	@Override
	public void onPause()
	{
    	super.onPause();
		
		appState = ((MyApplication)myActivity.getApplication());
		// Slot 6 is the points estimator database. It is closed here and in onDestroy, and
		// reopened in onResume.
		appState.pauseAndDestroyDbase(6);// close database	
	}

	@Override
	public void onDestroy()
	{
    	super.onDestroy();
		
		appState = ((MyApplication)myActivity.getApplication());
		appState.pauseAndDestroyDbase(6);// close database	
	}

	
	@Override
	protected void onResume() {
	    super.onResume();  // Always call the superclass method first 
	    
		myActivity = this;
    	myContext = this;

		// get & open required databases
		appState = ((MyApplication)getApplication());
		// Reopens the database closed in onPause. Without this, dialogs that use DBaseManager[6]
		// would run after a resume with it closed.
		appState.createAndResumeDbase(6,myActivity, myContext); // points estimator 

		// save current values
		saveValues();
		
		// reload form layout
		initCalcPoints();

		// restore form values
		restoreValues();
		calculatePoints();
		
		// if calories box exists...
		if (edCalories != null)
		{
			// set input types
			setInputTypes();
			// set focus on calories box
			edCalories.requestFocus();
		}

		// hide keyboard
		hideKeyboard();
		
	}

	
	public void hideKeyboard()
    {
	    if (myActivity != null)
	    {
	        InputMethodManager inputManager = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputManager.hideSoftInputFromWindow(myActivity.getCurrentFocus().getWindowToken(), 0);
	    }
    }
		
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		
		// save current values
		saveValues();
		
		// reinitiate this
		initCalcPoints();
		
		// restore form values
		restoreValues();
		calculatePoints();
		
		super.onConfigurationChanged(newConfig);
	}

	
	
   	@Override
   	public boolean onSearchRequested() 
 	 {
 		// override search for activity within a tab 
 		if (getParent() instanceof TabActivity)
 			return(getParent().onSearchRequested());
 		else
 			return(super.onSearchRequested());
 	 }

   
	// save form settings
	private void saveValues()
	{
		// get user input
		mSavedValues[0] = Utils.getValueFromEditText(edCalories);
    	// high fat checkbox
    	mSaveCheckBox = mHighCheckBox.isChecked();

	}

	
	// restore form values
	private void restoreValues()
	{
		// set user input
		if (mSavedValues[0] == 0)
			edCalories.setText("");
		else
			edCalories.setText(Float.toString(mSavedValues[0]));
		
		// high fat checkbox
		mHighCheckBox.setChecked(mSaveCheckBox);

	}

	// open required databases here
	private void initOpenDataBases()
	{
		
		appState = ((MyApplication)myActivity.getApplication());
		appState.createAndResumeDbase(6,myActivity, myContext); // points estimator 
	
		
	}

	

	private TextWatcher mUpdatePointsListener = new TextWatcher()
	{

			@Override
			public void afterTextChanged(Editable s) 
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				// Marks the total as out of date, but calculatePoints below sets it green and
				// valid again within the same call. So after any edit, mIsCalcValid ends up true.
				totalPoints.setTextColor(Color.RED);
				mIsCalcValid = false;
				calculatePoints();				
			}
			
		};
		
	
	// set up the form layout and listeners
	private void initCalcPoints()
		{
			// get preferences
			String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
			// The preference is stored as a string. The default "0" selects the phone keypad in
			// setInputTypes.
			String mInputString = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
			mkeyBoard = Utils.convertStringToInt(mInputString);
	
			// layout main view
			LayoutInflater inflater = LayoutInflater.from(this);
			View viewToLoad = inflater.inflate(R.layout.activity_calcpoints_estimate, null, true);
	    	setContentView(viewToLoad);
	    	
	    	// actionbar options for back
	    	ActionBar bar = getSupportActionBar();
	    	bar.setDisplayHomeAsUpEnabled(true); 	
	    	
			// get total points set text
			totalPoints = (TextView) this.findViewById(R.id.text_calc_propoint_pointval);
	
			// get calories
			edCalories = (EditText) this.findViewById(R.id.input_calc_propoint_calories);
			// Every layout inflation creates a new EditText, so the watcher is attached again each
			// time.
			edCalories.addTextChangedListener(mUpdatePointsListener);
	
			// clear button
	   		buttonClear = (Button) this.findViewById(R.id.btn_propoints_clear);
			buttonClear.setOnClickListener(new OnClearClickListener());
	
			// add to diary button
			buttonAddToDiary = (Button) this.findViewById(R.id.btn_calc_propoints_adddiary);
			buttonAddToDiary.setOnClickListener(new OnClearClickListener());
	
			// add to favourites button
			buttonAddToFavs = (Button) this.findViewById(R.id.btn_calc_propoints_addfavs);
			buttonAddToFavs.setOnClickListener(new OnClearClickListener());
	
			// high fat/carbs checkbox recalculates on click
			mHighCheckBox = (CheckBox) this.findViewById(R.id.high_fat_carbs);
			mHighCheckBox.setOnClickListener(new OnCalcClickListener());
			
			// start unchecked
			mHighCheckBox.setChecked(false);
				
			// A freshly built form starts green and valid, so the add buttons work before any
			// edit.
			totalPoints.setTextColor(Color.rgb(0, 100, 0));
			mIsCalcValid = true;
							
			// set keyboard input types and focus
			setInputTypes();
			// Focus starts on the total; onResume moves it to the calories box afterwards.
			totalPoints.requestFocus();
	
		} // init calcpoints
	
		
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
  		 
           switch (item.getItemId()) {
           // The home icon navigates up to the parent activity.
           case android.R.id.home:
               // return home app
               NavUtils.navigateUpFromSameTask(this);
               return true;
           default:
               return super.onOptionsItemSelected(item);
           }
       }
	   
	// set keyboard preferences
	private void setInputTypes()
	{
		// 0 selects the phone keypad; any other value selects the decimal number keypad.
		if (mkeyBoard == 0)
		{
			// phone keypad
			 edCalories.setInputType(InputType.TYPE_CLASS_PHONE);

		}
		else
		{
			// decimal number keypad
			edCalories.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
	}

	
	
	// calculates an estimation of points for the user
	private float calculatePoints()
	{

		// calculate and add
		// round to nearest integer
		float alch_cals;
		// calulate the new alch value
		alch_cals = Utils.getValueFromEditText(edCalories) / 35.0f;

		
		// final rounding for points
		float flPurePoints,flIntermediatePoints,flFlooredPoints,flDecValues, retValue;
		
		// For example, 200 calories gives 200 / 35 = 5.71, rounded to 6, so 6.0 is shown.
		flPurePoints = alch_cals;
		
	    flFlooredPoints = (float) Math.floor(flPurePoints);
	    flDecValues = flPurePoints - flFlooredPoints;
	    if ( flDecValues < 0.5 )
	    	flDecValues = 0;
	    else
	    	flDecValues = 1;
	    flIntermediatePoints = flFlooredPoints + flDecValues; 
	    retValue = flIntermediatePoints;

		if (mHighCheckBox.isChecked())
		{
			// With the high fat/carbs box ticked, one point is added before rounding. For 200
			// calories the display shows 7.0 instead of 6.0.
			flIntermediatePoints = flPurePoints + 1;
		    flFlooredPoints = (float) Math.floor(flIntermediatePoints);
		    flDecValues = flIntermediatePoints - flFlooredPoints;
		    if ( flDecValues < 0.5 )
		    	flDecValues = 0;
		    else
		    	flDecValues = 1;
		    flIntermediatePoints = flFlooredPoints + flDecValues; 
		    retValue = flIntermediatePoints;
		}

		// set points val
		String pointsAsString = Float.toString(retValue);
		totalPoints.setText(pointsAsString);
		totalPoints.setTextColor(Color.rgb(0, 100, 0));
		mIsCalcValid = true;
		
		// The add-to-favourites and add-to-diary dialogs receive the displayed value.
		return retValue;
		
	}
	
	// listeners & typedefs
	

	private class OnCalcClickListener implements View.OnClickListener
	{
		public void onClick(View v) {
			// get total points & calories from input
			calculatePoints();	
		}
	}
	
	
	// clear, add to favourites and add to diary buttons
	private class OnClearClickListener implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			// One listener is shared by the clear, favourites and diary buttons. It picks the
			// action by comparing the clicked view with each button.
			if (buttonClear.equals(v))
			{
		   		// clear calories
				edCalories.setText("");
				// reset total points
				String myString = myContext.getString(R.string.general_zero_value);
				// Clearing the text fires the watcher, which writes a computed value first. This
				// line then replaces it with the zero string resource.
				totalPoints.setText(myString);
				totalPoints.setTextColor(Color.rgb(0, 100, 0));
				mIsCalcValid = true;
			}

			if (buttonAddToFavs.equals(v))
			{
				// validate
				if (mIsCalcValid == false)
					new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc)).show();
				else
				{
					// recalculate points
					float retPoints = calculatePoints();	

					// Passes the points returned by calculatePoints and the same database slot 6
					// used throughout this activity.
					Dialog_CalcPoints_AddToFavourites myDialog = new Dialog_CalcPoints_AddToFavourites(myActivity, myActivity, "", new addToDiaryListener(),"",retPoints,1,1,6,3,1,1,Utils.FOOD_WEIGHT_TYPE_ITEMS,Utils.OVERRIDE_FIXED,appState.DBaseManager[6]);									
					myDialog.show();
				}
			}

			
			if (buttonAddToDiary.equals(v))
			{
				// validate
				if (mIsCalcValid == false)
					new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc)).show();
				else
				{
					// recalculate points
					float retPoints = calculatePoints();	
					// popup dialog box with options for adding to diary
					new Dialog_CalcPoints_AddToPointsDiary(myActivity, myActivity, "", new addToPointsListener(), new cancelAddToPointsListener(), "", mTimeOfDay,retPoints,1,1,6,3,1,1,1,Utils.OVERRIDE_FIXED,mDateDay,mDateMonth,mDateYear,appState.DBaseManager[6]).show();
				}
			}
		}
	}
	
	// HELPER FASCADE CLASSES

	private class addToDiaryListener implements Dialog_CalcPoints_AddToFavourites.ReadyListener{
		
		@Override
		public void ready(String message) {
			// appState is refreshed from the application before the toast reports the result.
			appState = ((MyApplication)myActivity.getApplication());
			new CustomToast(myActivity, message).show();
		}

	}

	private class addToPointsListener implements Dialog_CalcPoints_AddToPointsDiary.ReadyListener{
		
		@Override
		public void ready(String message) {
			appState = ((MyApplication)myActivity.getApplication());
			new CustomToast(myActivity, message).show();
		}

	}

	private class cancelAddToPointsListener implements Dialog_CalcPoints_AddToPointsDiary.CancelListener{
		
		@Override
		public void ready(String message) {
			appState = ((MyApplication)myActivity.getApplication());
			new CustomToast(myActivity, message).show();
		}

	}
	
	

	
}
