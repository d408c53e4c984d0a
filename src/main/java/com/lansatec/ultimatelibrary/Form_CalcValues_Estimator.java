package com.lansatec.ultimatelibrary;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_CalcValues_Estimator extends BaseActivity {

	//*******************************************************************************************************/
	//* Constants 	
	//*******************************************************************************************************/
	private static final String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";

	

	//*******************************************************************************************************/
	//* Activity Variables 	
	//*******************************************************************************************************/

	// Vars used to store information about the activity, some of
	// them saved when paused and restored when resumed
	private FragmentActivity myActivity;
	private Context myContext;
	private MyApplication appState;

	private int mkeyBoard, mTimeOfDay;

	private boolean mIsCalcValid;

	// Edit text boxes
	private EditText edCalories = null;

	// Other widgets
	private Button buttonClear, buttonAddToFavs, buttonAddToDiary;
	private TextView totalPoints;
	private CheckBox mHighCheckBox;
	private int mDateDay = 0, mDateMonth = 0, mDateYear = 0;

	// Some values that need to be stored and restored when the screen is rebuilt
	private float[] mSavedValues;
	private boolean mSaveCheckBox;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		myActivity = this;
		myContext = this;

		appState = (MyApplication) myActivity.getApplication();

		//Open the databases required
		initOpenDataBases();

		//Create the array that is used for storing the values
		//from the editboxes
		mSavedValues = new float[10];

		// Inflates the layout and wires the widgets before any extras are read. onResume rebuilds
		// it again, so this first build holds no user values.
		initCalcPoints();

		Bundle extras = getIntent().getExtras();
		if (extras!=null)
		{
			// Without a "timeofday" extra, -1 is stored and later passed on unchanged as
			// mTimeOfDay when adding to the diary.
			mTimeOfDay = extras.getInt("timeofday", -1);
			mDateYear = extras.getInt("dateValueYear");
			mDateMonth = extras.getInt("dateValueMonth");
			mDateDay = extras.getInt("dateValueDay");
		} else {
			mTimeOfDay = -1;
			//Calendar used to add values to the database 
			Calendar mainCalendar = Calendar.getInstance();
			mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			mDateYear = mainCalendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero based, which is the same form that is written back with
			// Calendar.set when adding to the diary.
			mDateMonth = mainCalendar.get(Calendar.MONTH);
			mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);
		}

		//Display a message letting the user know that if they want 
		//to go back they need to use the actionbar (custom toast message)
		howtogoback.show(this);
	}

	@Override
	public void startManagingCursor(Cursor c) {
		// The base cursor management is only used up to SDK 10; on later versions the call is
		// ignored.
		if(Build.VERSION.SDK_INT <= 10) {
			super.startManagingCursor(c);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		appState = ((MyApplication)myActivity.getApplication());
		// Uses database slot 6, the same slot that onResume and initOpenDataBases open with
		// createAndResumeDbase.
		appState.pauseAndDestroyDbase(6);

		//Save the output values
		saveValues();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		appState = ((MyApplication)myActivity.getApplication());
		appState.pauseAndDestroyDbase(6);
	}

	@Override
	protected void onResume() {
		super.onResume();

		myActivity = this;
		myContext = this;

		appState = (MyApplication)getApplication();

		//Create and resume database objects
		appState.createAndResumeDbase(6, myActivity, myContext);

		// The view is rebuilt on every resume, so the saved values must be restored afterwards or
		// the fields come back empty and unchecked.
		initCalcPoints();

		restoreValues();

		if(edCalories != null) {

			setInputTypes();

			edCalories.requestFocus();
		}

		//Make sure the keyboard is currently hidden
		hideKeyboard();

		//make sure there is always a total
		calculatePoints();
	}


	// Hide the keyboard if its being shown
	public void hideKeyboard() {
		if(myActivity != null) {
			InputMethodManager inputManager =
					(InputMethodManager) myActivity.
					getSystemService(Context.INPUT_METHOD_SERVICE);

			// Hides using the window of whichever view currently has focus.
			inputManager.hideSoftInputFromWindow(myActivity.getCurrentFocus().getWindowToken(), 0);
		}
	}


	// This method is called whenever the device is rotated
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Save settings
		saveValues();
		//Reload the screen
		initCalcPoints();
		// Restore the settings
		restoreValues();
		//make sure the total includes the restored check box
		calculatePoints();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onSearchRequested() {
		// If this activity is inside a tab view, use the
		// parent activity, otherwise use this activity
		// to do the search from
		if (getParent() instanceof TabActivity) {
			return (getParent().onSearchRequested());
		} else {
			return super.onSearchRequested();
		}
	}



	/**
	 * Captures the calories field and check box before the layout is rebuilt. Both onPause and
	 * onConfigurationChanged rely on this running before initCalcPoints replaces the widgets.
	 */
	private void saveValues(){

		//Edit texts
		mSavedValues[0] = Utils.getValueFromEditText(edCalories);

		//Check box
		mSaveCheckBox = mHighCheckBox.isChecked();
	}

	/**
	 * A saved value of exactly 0 is shown as an empty field rather than "0.0". Setting the text
	 * fires mUpdatePointsListener, so the total is recalculated before the check box is restored.
	 */
	private void restoreValues(){

		//Edit texts
		if(mSavedValues[0] == 0)
		{
			edCalories.setText("");
		} else {
			edCalories.setText(Float.toString(mSavedValues[0]));
		}

		//Check box
		mHighCheckBox.setChecked(mSaveCheckBox);
	}

	private void initOpenDataBases()
	{
		// Gets or creates resume the databases		
		appState = ((MyApplication) myActivity.getApplication());
		appState.createAndResumeDbase(6, myActivity, myContext);

	}

	private void initCalcPoints()
	{

		//Get the keyboard preference
		String mInputString = "0";
		// Any value other than "0" selects the numeric decimal keyboard in setInputTypes; "0",
		// which is also the default, selects the phone pad.
		mInputString = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
		mkeyBoard = Utils.convertStringToInt(mInputString);


		LayoutInflater liFlater = LayoutInflater.from(this);
		View myLayout = liFlater.inflate(R.layout.activity_calcpoints_estimate, null, true);
		setContentView(myLayout);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		//Setup all the objects to ensure they will operate correctly
		//**************************************************************

		//Text view objects that only display information

		totalPoints = (TextView) findViewById(R.id.text_calc_propoint_pointval);

		//Edit text objects
		edCalories = (EditText) findViewById(R.id.input_calc_propoint_calories);

		//Add the listener that checks for text change and instigates calculation.
		edCalories.addTextChangedListener(mUpdatePointsListener);

		//Button object for clearing the values
		//**************************************************************
		buttonClear = (Button) findViewById(R.id.btn_propoints_clear);
		buttonClear.setOnClickListener(new OnClearClickListener());

		//Button objects for adding values to the diary or favourites
		buttonAddToDiary = (Button) findViewById(R.id.btn_calc_propoints_adddiary);
		buttonAddToDiary.setOnClickListener(new OnClearClickListener());
		buttonAddToFavs = (Button) findViewById(R.id.btn_calc_propoints_addfavs);
		buttonAddToFavs.setOnClickListener(new OnClearClickListener());

		//Check box to indicate whether high fat or carbs
		mHighCheckBox = (CheckBox) findViewById(R.id.high_fat_carbs);
		// The box always starts unchecked after a rebuild; its saved state is only applied by
		// restoreValues.
		mHighCheckBox.setChecked(false);
		mHighCheckBox.setOnClickListener(new OnCalcClickListener());


		//Display the initial point value
		totalPoints.setTextColor(Color.rgb(0, 100, 0));

		mIsCalcValid = true;

		//setup the textbox input types
		setInputTypes();

		//move focus from default edit box elsewhere
		totalPoints.requestFocus();

	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId())
		{
		case android.R.id.home:
			// Go back to the parent activity
			NavUtils.navigateUpFromSameTask(this);
			// Trigger the transition to animate going back
			this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}


	private void setInputTypes ()
	{
		if (mkeyBoard==0)
		{
			edCalories.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			edCalories.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
	}

	private float calculatePoints()
	{
		float flPurePoints = 0, flFlooredPoints = 0;
		float flDecValues = 0;
		float retValue = 0;
		String pointsAsString;

		// Step 1 take user input and calculate the points
		flPurePoints = (Utils.getValueFromEditText(edCalories) / 35);
		
		

		flFlooredPoints = (float) Math.floor(flPurePoints);
		flDecValues = flPurePoints - flFlooredPoints;

		if (flDecValues < .50)
		{
			flDecValues = 0;
		} else {
			flDecValues = 1;
		}

		retValue = flFlooredPoints + flDecValues;

		// A ticked high fat or carbs box adds one point to the rounded value, so 100 calories with
		// the box ticked gives 4.
		if (mHighCheckBox.isChecked())
		{
			retValue = retValue + 1;
		}

		pointsAsString = Float.toString(retValue);

		totalPoints.setText(pointsAsString);

		totalPoints.setTextColor(Color.rgb(0, 100, 0));

		// Marks the total as current again. The add buttons check this flag before launching.
		mIsCalcValid = true;

		return retValue;
	}




	//*******************************************************************************************************/
	//* Input Validation Methods 	
	//*******************************************************************************************************/

	private TextWatcher mUpdatePointsListener = new TextWatcher() {

		public void afterTextChanged(final Editable s) {
		}

		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {

		}

		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
			//Adjust the colours
			totalPoints.setTextColor(Color.RED);
			mIsCalcValid = false;
			calculatePoints();
		}
	};



	//*******************************************************************************************************/
	//* Button Click listeners 	
	//*******************************************************************************************************/


	/**
	 * Listener for the clear, add to favourites and add to diary buttons.
	 */
	private class OnClearClickListener implements View.OnClickListener{

		public void onClick(final View view) {

			if(buttonClear.equals(view))
			{

				// Clearing the text fires the watcher, which recalculates. The total is then
				// overwritten with the zero string, and the check box is left as it is.
				edCalories.setText("");
				String myString = myContext.getString(R.string.general_zero_value);
				totalPoints.setText(myString);
				totalPoints.setTextColor(Color.rgb(0, 100, 0));
				mIsCalcValid = true;
			}
			
			if(buttonAddToFavs.equals(view))
			{		
				// Stops the add from going ahead with an out of date total. A fresh
				// calculatePoints is still run before launching.
				if (!mIsCalcValid) {
					new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc)).show();
				} else {

					int pointId = -1;
					String mName = "";
					float fixValue = 0;

					fixValue = calculatePoints();

					//Call up the add/edit food activity with the fixed points value
					Intent myIntent = new Intent(myActivity, Form_AddEditFoodValuesPlus.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing add/edit screen in the task
					// instead of stacking another copy.
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Bundle myBundle = new Bundle();

					//This tells it to launch in favourites mode
					myBundle.putInt("launchType", 1);
					myBundle.putInt("rowId", pointId);
					myBundle.putString("mName", mName);
					myBundle.putString("mDescription", "");
					myBundle.putBoolean("mAdvancedOn", false);
					myBundle.putDouble("mProtein", 0);
					myBundle.putDouble("mCarbs", 0);
					myBundle.putDouble("mFat", 0);
					myBundle.putDouble("mFiber", 0);
					myBundle.putDouble("mPerSize", 0);
					myBundle.putDouble("mPortionSize", 0);
					myBundle.putInt("mFoodWeight", Utils.FOOD_WEIGHT_TYPE_ITEMS);

					//Set the time to now!
					myBundle.putInt("mTimeOfDay", Utils.TIME_OF_DAY_BREAKFAST);
					Calendar c = Calendar.getInstance();
					myBundle.putLong("mDate", c.getTimeInMillis());


					// The fixed override carries the estimated points in mFixedPoints, while every
					// nutrient value is sent as 0.
					myBundle.putInt("mOverride", Utils.OVERRIDE_FIXED);
					myBundle.putDouble("mFixedPoints", fixValue);
					myBundle.putDouble("mNumberOfTimes", 1);

					myIntent.putExtras(myBundle);
					startActivity(myIntent);

					//Set the new transition
					myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			}
				
			if(buttonAddToDiary.equals(view))
			{
				if (!mIsCalcValid) {
					new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc)).show();
				} else {

					int pointId = -1;
					String mName = "";
					float fixValue = 0;

					fixValue = calculatePoints();

					//Call up the add/edit food activity with the fixed points value
					Intent myIntent = new Intent(myActivity, Form_AddEditFoodValuesPlus.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Bundle myBundle = new Bundle();
					
					//This tells it to launch in diary mode
					myBundle.putInt("launchType", 0);
					myBundle.putInt("rowId", pointId);
					myBundle.putString("mName", mName);
					myBundle.putString("mDescription", "");
					myBundle.putBoolean("mAdvancedOn", false);
					myBundle.putDouble("mProtein", 0);
					myBundle.putDouble("mCarbs", 0);
					myBundle.putDouble("mFat", 0);
					myBundle.putDouble("mFiber", 0);
					myBundle.putDouble("mPerSize", 0);
					myBundle.putDouble("mPortionSize", 0);
					myBundle.putInt("mFoodWeight", Utils.FOOD_WEIGHT_TYPE_ITEMS);

					//Prepare information about the day selected
					final Calendar tempCalendar = Calendar.getInstance();
					tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
					//Set to the date selected
					tempCalendar.set(Calendar.YEAR, mDateYear);
					tempCalendar.set(Calendar.MONTH, mDateMonth);
					tempCalendar.set(Calendar.DAY_OF_MONTH, mDateDay);
					myBundle.putLong("mDate", tempCalendar.getTimeInMillis());
					// This is -1 when the screen was opened without extras.
					myBundle.putInt("mTimeOfDay", mTimeOfDay);

					myBundle.putInt("mOverride", Utils.OVERRIDE_FIXED);
					myBundle.putDouble("mFixedPoints", fixValue);
					myBundle.putDouble("mNumberOfTimes", 1);

					myIntent.putExtras(myBundle);
					startActivity(myIntent);

					//Set the new transition
					myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			}
			
	}
	}

	/**
	 * Listener for the high fat/carbs check box, recalculates the points.
	 */
	private class OnCalcClickListener implements View.OnClickListener{


		public void onClick(final View view) {
			// Recalculates immediately when the box is toggled, since toggling it does not fire
			// the text watcher.
			calculatePoints();
		}
	}

} // eof class
