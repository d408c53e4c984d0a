/*
 * Shows a calories field and a points label, and converts the entered calories into estimated
 * exercise points as the user types. Every keystroke marks the result stale and then recalculates
 * it at once. The clear button resets the form. The diary and favourites buttons open
 * Form_AddEditExerciseValuesPlus, passing the estimate, the user's weight from database slot 6 and
 * the chosen date. The layout is rebuilt on resume and on configuration change. Each rebuild saves
 * the field value first and restores it afterwards, because setContentView replaces the EditText.
 * Slot 6 is opened in onCreate and onResume and released in onPause and onDestroy.
 */
package com.lansatec.ultimatelibrary;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_CalcValues_ExerciseEstimator extends BaseActivity {
	
	private FragmentActivity myActivity;
	private Context myContext;
	private EditText edCalories = null;
	private TextView totalPoints;
	
	private Button buttonClear;
	private Button buttonAddToDiary;
	private Button buttonAddToFavs;
	
	/**
	 * False while the points label may not match the field; the diary and favourites buttons
	 * refuse to launch and show a toast while it is false.
	 */
	private boolean mIsCalcValid;
	/**
	 * Only index 0 is used, holding the calories value across layout rebuilds.
	 */
	private float[] mSavedValues;
	
	private MyApplication appState;  // global data
	/**
	 * Parsed from the keyboardPreference setting: 0 selects a phone keypad and any other value a
	 * decimal number pad.
	 */
	private int mkeyBoard;
	
	/**
	 * Filled from the launching intent's extras or from today in onCreate; the fallback month uses
	 * Calendar.MONTH, which is zero-based.
	 */
	private int mDateDay = 0;
    private int mDateMonth = 0;
    private int mDateYear = 0;
    
    @Override
	protected void attachBaseContext(Context newBase) {
		// Calligraphy wraps the base context so its font handling applies to the views this
		// activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		myActivity = this;
		myContext  = this;
		
		appState = ((MyApplication) myActivity.getApplication());  
		
		// This must come after myActivity and myContext are set, because initOpenDataBases passes
		// both to createAndResumeDbase.
		initOpenDataBases();
		mSavedValues = new float[10];
    	// initCalcPoints calls setContentView, so edCalories and the buttons exist only after this
    	// call.
    	initCalcPoints();
    	
    	Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	// getInt returns 0 for a missing key, so a bundle without these keys gives year, month
        	// and day 0.
        	mDateYear = bundle.getInt("dateValueYear");
	    	mDateMonth = bundle.getInt("dateValueMonth");
	    	mDateDay = bundle.getInt("dateValueDay");
        }
        else {
        	 Calendar mainCalendar = Calendar.getInstance();
    	     mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
    	     mDateYear = mainCalendar.get(Calendar.YEAR);
    	     mDateMonth = mainCalendar.get(Calendar.MONTH);
    	     mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);
        }
    	
    	howtogoback.show(this);
		
	}
	
	@Override
    public void startManagingCursor(Cursor c) {
        // only managed on pre-Honeycomb versions
        if (Build.VERSION.SDK_INT <= 10) {
            super.startManagingCursor(c);
        }
    }
	@Override
    public void onPause(){
        super.onPause();
        
        // Slot 6 is released here and again in onDestroy; onResume reopens it before launchAdd
        // reads DBaseManager[6].
        appState = ((MyApplication) myActivity.getApplication());  //we need to reget it
         
        //back or exit app so close app
	    appState.pauseAndDestroyDbase(6);
    }
	@Override
    public void onDestroy(){
        super.onDestroy();
        
        appState = ((MyApplication) myActivity.getApplication());  //we need to reget it
        
        appState.pauseAndDestroyDbase(6);  //just incase
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		myActivity = this;
		myContext  = this;
		
		appState = ((MyApplication) getApplication());  
	    
		appState.createAndResumeDbase(6,myActivity,myContext);
		
	    //change keyboard to use it after reorientation
	    saveValues();
		// saveValues must run before this, because inflating replaces edCalories. Calling setText
		// in restoreValues fires the new watcher, which refreshes the points label.
		initCalcPoints();
		restoreValues();
		
		if(edCalories != null) {
			setInputTypes();
			edCalories.requestFocus();
		}
		
		//attempt to hide the virtual keyboard when starting the activity
    	hideKeyboard();
	}
	
	public void hideKeyboard() {  
		if(myActivity != null) {
	    	InputMethodManager inputManager = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    	inputManager.hideSoftInputFromWindow(myActivity.getCurrentFocus().getWindowToken(), 0); 
		}
	}  
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        //rebuild the layout, keeping the entered value
		
		saveValues();
    	initCalcPoints();
    	restoreValues();
		
		super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public boolean onSearchRequested() {
	    // When hosted inside a TabActivity, the search request goes to the parent tab host.
	    if (getParent() instanceof TabActivity) {
	      return getParent().onSearchRequested();
	    } else {
	      return super.onSearchRequested();
	    }
	}
	
	private void saveValues() {
		mSavedValues[0] = Utils.getValueFromEditText(edCalories);
	}
	
	private void restoreValues() {
		
		// A zero value restores an empty field instead of "0.0". Any other value is shown through
		// Float.toString, so 250 becomes "250.0".
		if(mSavedValues[0] == 0) {
			edCalories.setText("");
		}
		else {
			edCalories.setText(Float.toString(mSavedValues[0]));
		}
		
	}
	private void initOpenDataBases() {
		appState = ((MyApplication) myActivity.getApplication());  
	    appState.createAndResumeDbase(6,myActivity,myContext);
	}
	
	private void initCalcPoints() {
		
		String mInputString;
		
		final String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string; the default "0" gives the phone keypad.
		mInputString = prefs.getString(KEY_LIST_KEYBOARD_PREFERENCE,"0");
		mkeyBoard = Utils.convertStringToInt(mInputString);	
		
		LayoutInflater inflator = LayoutInflater.from(this);
        View viewToLoad = inflator.inflate(R.layout.activity_calcpoints_exercise_estimate, null, true);
       
		setContentView(viewToLoad);
        
		
		//simply pass null as root to the view, with the true as attachtoroot true
        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        
        totalPoints = (TextView) findViewById(R.id.text_calc_propoint_pointval);
		edCalories = (EditText) findViewById(R.id.input_calc_propoint_calories);
		
		// The watcher is attached to each newly inflated EditText, so it survives every rebuild.
		edCalories.addTextChangedListener(mUpdatePointsListener);
		
		buttonClear = (Button) findViewById(R.id.btn_propoints_clear);
	    // One listener class serves all three buttons; onClick tells them apart by comparing the
	    // clicked view with each button field.
	    buttonClear.setOnClickListener(new OnClearClickListener());
	    
	    buttonAddToDiary= (Button) findViewById(R.id.btn_calc_propoints_adddiary);
	    buttonAddToDiary.setOnClickListener(new OnClearClickListener());
	    
	    buttonAddToFavs= (Button) findViewById(R.id.btn_calc_propoints_addfavs);
	    buttonAddToFavs.setOnClickListener(new OnClearClickListener());
	    
	    totalPoints.setTextColor(Color.rgb(0, 100, 0));
	    
	    // A freshly built layout starts green and valid until the user edits the field.
	    mIsCalcValid = true;
	    
	    setInputTypes();
	    
	    // Focus starts on the label; onResume then moves it to the calories field.
	    totalPoints.requestFocus();
	    
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;

	    if (item.getItemId() == android.R.id.home) {
	        NavUtils.navigateUpFromSameTask(this); 
	        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	    	handled = true;
	    }

	    if (!handled) {
	        handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
	}
	private TextWatcher mUpdatePointsListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
           
        }
        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
        	// The label turns red and invalid first. calculatePoints sets it back to green and
        	// valid when it finishes.
        	totalPoints.setTextColor(Color.RED);
        	mIsCalcValid = false;
        	calculatePoints();	
               
        }
    };

    /**
     * Sets the keyboard type chosen in the preferences.
     */
    private void setInputTypes() {
    	
    	// 0 uses TYPE_CLASS_PHONE; any other preference value gets a number keyboard that accepts
    	// a decimal point.
    	if(mkeyBoard == 0) {
    		edCalories.setInputType(InputType.TYPE_CLASS_PHONE);
        	
    	}
    	else {
    		//[QWERTY] style
    		edCalories.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
    		
    	}	
    	
    }
    private class OnClearClickListener implements View.OnClickListener {
    	
		@Override
		public void onClick(View v) {
			
			if(buttonClear.equals(v)) {
			    
				    edCalories.setText("");
			        
					//insert a zero value
					String myString = myContext.getString(R.string.general_zero_value);
					totalPoints.setText(myString);
					
					totalPoints.setTextColor(Color.rgb(0, 100, 0));
					
					mIsCalcValid = true;
			}
			if(buttonAddToFavs.equals(v)) {
				
				if(mIsCalcValid != true) {
					
					CustomToast toast = new CustomToast(myActivity,myContext.getString(R.string.message_outofdatecalc));
					toast.show();
					return;
				}
				
				//get the estimated points for the entered calories
				double valueEstimated = calculatePoints();
				// Launch type 1 is used for favourites; the diary button below passes 0.
				launchAdd(1,valueEstimated);
				
			}
			if(buttonAddToDiary.equals(v)) {
				
				if(mIsCalcValid != true) {
					CustomToast toast = new CustomToast(myActivity,myContext.getString(R.string.message_outofdatecalc));
					toast.show();
					return;
				}
				
				//get the estimated points for the entered calories
				double valueEstimated = calculatePoints();
				launchAdd(0,valueEstimated);
				
			}
		}	
    }
	private void launchAdd(int typeOfLaunch,double valueEstimated) {
		
		// General data index 2 is read as the current weight and index 3 as its measure type.
		float iCurWeight = appState.DBaseManager[6].DBShared.getGeneralData(2);	
		float curWeightMeasure = appState.DBaseManager[6].DBShared.getGeneralData(3);
		
		float iWeightInLbs = iCurWeight;
		if(curWeightMeasure == Utils.WEIGHT_TYPE_KGS) {
			// For kilograms the weight is converted at 2.204 per kg and passed through
			// Utils.truncate; 80 kg gives 176.32 before truncation.
			iWeightInLbs = Utils.truncate((float) (iCurWeight*2.204));	
		}
		
		Intent intent = new Intent(myActivity, Form_AddEditExerciseValuesPlus.class);
		Bundle bundle = new Bundle();
	
		bundle.putInt("launchType", typeOfLaunch);
		// Row id -1, an empty name and zero duration are passed, with the estimate carried as
		// fixed points under OVERRIDE_FIXED.
		bundle.putInt("rowId",-1);
		bundle.putString("mName","");
		bundle.putDouble("mDuration", 0);
		bundle.putInt("mIntensity", Utils.ACTIVITY_LOW);
		bundle.putInt("mOverride", Utils.OVERRIDE_FIXED);
		bundle.putDouble("mFixedPoints", valueEstimated);
		bundle.putInt("mTypeOfPoints", Utils.mValueType);
		bundle.putFloat("mWeight", iCurWeight);
		bundle.putFloat("mTypeOfWeight", (int) curWeightMeasure);
		bundle.putFloat("mWeightInLbs", iWeightInLbs);
		
		Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
		// Only year, month and day are replaced, so the time of day in the resulting millis comes
		// from the current clock.
		tempCalendar.set(Calendar.YEAR,mDateYear);	
		tempCalendar.set(Calendar.MONTH,mDateMonth);
	    tempCalendar.set(Calendar.DAY_OF_MONTH,mDateDay);
		
		bundle.putLong("mDate", tempCalendar.getTimeInMillis());
				
		intent.putExtras(bundle);	
		startActivity(intent);
		
		// Slide-left transition, the opposite of the slide-right used for up navigation.
		myActivity.overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);    	
	}
	
	private float calculatePoints() {

		float alch_cals = Utils.getValueFromEditText(edCalories);
		
		
		// Type 0 divides by 70 and any other type by 35, then floors. For 250 calories this gives
		// floor(3.57) = 3 or floor(7.14) = 7.
		if(Utils.getValuesTypeForDataBase() == 0) {
			alch_cals = (float) Math.floor((alch_cals/70.0));
		}
		else {
			alch_cals = (float) Math.floor((alch_cals/35.0));
		}
		
		float flPurePoints = alch_cals;
		float flFlooredPoints = (float) Math.floor(flPurePoints);
		
		float flDecValues = flPurePoints - flFlooredPoints;
		// Fractions below 0.5 are dropped and 0.5 or more adds one whole point.
		if(flDecValues < 0.5) {
			flDecValues = 0;
		}
		else {
			flDecValues = 1.0f;
		}
		
		float retValue = flFlooredPoints + flDecValues;
		
		String pointsAsString = Float.toString(retValue);
		// The label shows Float.toString of the result, e.g. "3.0".
		totalPoints.setText(pointsAsString);
		
		totalPoints.setTextColor(Color.rgb(0, 100, 0));
		
		mIsCalcValid = true;
		
		return alch_cals;
	}

}
