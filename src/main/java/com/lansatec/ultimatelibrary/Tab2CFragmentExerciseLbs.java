/*
 * Exercise calculator screen that turns a weight in pounds, a duration and a low, moderate or high
 * intensity into a points value shown on a button, and opens an add/edit exercise form to store it
 * in the diary or favourites. Database slot 2 is opened in onCreateView, onStart and onResume and
 * closed in onPause and onDestroy. Widgets are looked up on the host activity each time onStart,
 * onResume or a configuration change calls initActivityScreen. Field values are copied into plain
 * fields on pause and written back on resume. Every text edit or radio click recalculates the
 * points, using the formula chosen by the database value type.
 */
package com.lansatec.ultimatelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Keeps no view references between lifecycle passes beyond these fields; every widget field is
 * reassigned by initActivityScreen before use.
 */
public class Tab2CFragmentExerciseLbs extends Fragment {
	
	private FragmentActivity myActivity;
    private Context myContext;
    private MyApplication appState;
    /**
     * Snapshot of the form taken by saveValues and written back by restoreValues, so entered
     * values survive tab changes and pauses.
     */
    private float minutesValue;
    private float weightValue;
    private int intensityValue;

	private EditText edWeight_lbs = null;

	private EditText edDuration;
	private RadioButton radio_low;
	private RadioButton radio_moderate;
	private RadioButton radio_high;
	private Button buttonClear;
	private Button buttonAddToDiary;
	private Button buttonAddToFavs;

	private Button mBtnTotalPoints;
	
	 //Tab bar buttons
    
    private Button btnTabBarLeft;
    private Button btnTabBarMiddle;
    private Button btnTabBarRight;

	/**
	 * Opens the database before inflating so that slot 2 exists once the widgets are bound in
	 * onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
     
        // With no parent container there is nothing to attach to, so no view is built and the
        // database is not opened.
        if (container == null) {
            return null;
        }
        
        myActivity = getActivity();
		myContext = getActivity().getBaseContext();
        
        appState = ((MyApplication)myActivity.getApplication());
        
        initOpenDataBases();
        
		
        v = inflater.inflate(R.layout.activity_calc_activity, container, false);
        
        return v;
	}
	
	/**
	 * Only marks the fragment as retained and logs; widget binding waits for onStart.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	
    	// A retained fragment keeps its instance across activity recreation, so the saved
    	// minutesValue, weightValue and intensityValue fields are kept too.
    	setRetainInstance(true);

    	Log.d("Tab2CFragExerciseLbs", "onActivityCreated");
    	
	}
	
	/**
	 * Closes database slot 2 and then snapshots the form; saveValues only reads widgets, so it
	 * does not need the database.
	 */
	@Override
	public void onPause() {
		
		super.onPause();

	        // myActivity is refreshed here because the fragment may have been reattached to a new
	        // activity.
	        appState = ((MyApplication)myActivity.getApplication());
	        appState.pauseAndDestroyDbase(2);

	        //save values so screen can be redrawn after tab change
	        saveValues();
	}
	/**
	 * Closes slot 2 again and drops the local broadcast receiver registered in onStart.
	 */
	@Override
	public void onDestroy() {
		
			super.onDestroy();
			
			
			appState = ((MyApplication)myActivity.getApplication());
	        appState.pauseAndDestroyDbase(2);

	        
	        // Unregister since the activity is about to be closed.
	        LocalBroadcastManager.getInstance(myActivity).unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Runs before onResume, so the database slot and widget references are ready before any
	 * restore or recalculation.
	 */
	@Override
    public void onStart() {
        super.onStart();
        
        myActivity = getActivity();
        myContext = this.getActivity().getBaseContext();
        appState = ((MyApplication)this.getActivity().getApplication());
        
        // Must come before setWeightFromDiary, which reads through appState.DBaseManager[2].
        appState.createAndResumeDbase(2,myActivity, myContext);

        //creates links too all items and drawin basic screen
    	initActivityScreen();
    	// Prefills the weight from stored data; onResume repeats this after restoring values.
    	setWeightFromDiary();
 
     // Register to receive messages.
        LocalBroadcastManager.getInstance(myActivity).registerReceiver(mMessageReceiver,
            new IntentFilter("custom-event-name"));
        
    }

	/**
	 * Rebinds widgets, restores the snapshot, then overwrites the weight from stored data when a
	 * non-zero weight exists, and finally hides the soft keyboard.
	 */
	@Override
	public void onResume() {
		super.onResume();

		myActivity = getActivity();
		myContext = getActivity().getBaseContext();
		appState = ((MyApplication) getActivity().getApplication());

		appState.createAndResumeDbase(2, myActivity, myContext);

		// creates links too all items and drawin basic screen
		initActivityScreen();

		// Needed after initActivityScreen because that method always checks the low radio button,
		// which would otherwise discard the saved intensity.
		restoreValues();
		
		// Weight from the diary replaces the restored weight only when the stored weight is
		// non-zero, so a typed weight survives when none is stored.
		if (edWeight_lbs != null) {
			edWeight_lbs.requestFocus();
			setWeightFromDiary();
		}

		// Focus goes to the weight field, but the keyboard is hidden until the user taps a field.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

	}
	
	/**
	 * Uses the same save, rebind, restore order as a pause and resume, so the form contents and
	 * intensity survive the rebuild.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		saveValues();
		
		initActivityScreen();
		
		restoreValues();

		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Reads numbers through Utils.getValueFromEditText; if no radio button is checked, intensity
	 * falls through to high.
	 */
	private void saveValues() {
		weightValue = Utils.getValueFromEditText(edWeight_lbs);
		minutesValue = Utils.getValueFromEditText(edDuration);
		
		if (radio_low.isChecked()) {
			intensityValue = Utils.ACTIVITY_LOW;
		} else if (radio_moderate.isChecked()) {
			intensityValue = Utils.ACTIVITY_MEDIUM;
		} else {
			intensityValue = Utils.ACTIVITY_HIGH;
		}
	}
	/**
	 * Each setText fires the text watcher, so restoring also recalculates the points shown.
	 */
	private void restoreValues() {
		// Shows up to two decimals with no trailing zeros: 150.456 is shown as "150.46" and 150.0
		// as "150".
		DecimalFormat df = new DecimalFormat("#.##");
		edWeight_lbs.setText(df.format(weightValue));
		edDuration.setText(df.format(minutesValue));
		
		
		// Sets all three buttons explicitly; any value other than low or medium selects high.
		if (intensityValue == Utils.ACTIVITY_LOW) {
			radio_low.setChecked(true);
			radio_moderate.setChecked(false);
			radio_high.setChecked(false);
		} else if (intensityValue == Utils.ACTIVITY_MEDIUM) {
			radio_low.setChecked(false);
			radio_moderate.setChecked(true);
			radio_high.setChecked(false);
		} else {
			radio_low.setChecked(false);
			radio_moderate.setChecked(false);
			radio_high.setChecked(true);
		}
	}
	/**
	 * Looks widgets up on the host activity, not on this fragment's view, so it only works once
	 * the inflated layout is attached; it also adds text and click listeners each time it runs.
	 */
	private void initActivityScreen() {
		

		// Button used as a read-only display for the calculated points.
		mBtnTotalPoints = (Button) myActivity.findViewById(R.id.calc_exercise_button_num_points);

		radio_low = (RadioButton) myActivity.findViewById(R.id.radio_activity_low);
		radio_moderate = (RadioButton) myActivity.findViewById(R.id.radio_activity_moderate);
		radio_high = (RadioButton) myActivity.findViewById(R.id.radio_activity_high);
		
		buttonClear = (Button) myActivity.findViewById(R.id.btn_activity_clear);
		
		edWeight_lbs = (EditText) myActivity.findViewById(R.id.input_activity_weight_fullline);
		edDuration = (EditText) myActivity.findViewById(R.id.input_activity_duration);
		
		
		buttonAddToDiary = (Button) myActivity.findViewById(R.id.btn_activity_adddiary);
		buttonAddToFavs = (Button) myActivity.findViewById(R.id.btn_activity_addfavs);
		
		
        // Resets intensity to low on every call; callers that need the previous choice must call
        // restoreValues afterwards.
        radio_low.setChecked(true);
        
        
        btnTabBarLeft = (Button) myActivity.findViewById(R.id.btn_seg_left);
	    btnTabBarMiddle = (Button) myActivity.findViewById(R.id.btn_seg_middle);
	    btnTabBarRight = (Button) myActivity.findViewById(R.id.btn_seg_right);
	    
	        btnTabBarLeft.setOnClickListener(new TabBarListener());
	        btnTabBarMiddle.setOnClickListener(new TabBarListener());
	        btnTabBarRight.setOnClickListener(new TabBarListener());
	        
	        //middle button only shown for the ProPoints database
	        if (Utils.getValuesTypeForDataBase() != 0) {
	        	btnTabBarMiddle.setVisibility(View.GONE);
	        }



		// Attached after the radio buttons are bound, because calculatePoints reads them on every
		// text change.
		edWeight_lbs.addTextChangedListener(mUpdateActivityPointsListener);
		edDuration.addTextChangedListener(mUpdateActivityPointsListener);
		
		radio_low.setOnClickListener(new OnRadioClickListner());
		radio_moderate.setOnClickListener(new OnRadioClickListner());
		radio_high.setOnClickListener(new OnRadioClickListner());
		
		buttonClear.setOnClickListener(new OnClearClickListener());
		buttonAddToDiary.setOnClickListener(new OnActivityClickListener());
		buttonAddToFavs.setOnClickListener(new OnAddToFavsClickListener());
		
		
		//stones row is not used on the lbs screen
        LinearLayout stonesLayout = (LinearLayout) myActivity.findViewById(R.id.exercise_row_stones_weight);
        stonesLayout.setVisibility(View.GONE);
       
        TextView weightType = (TextView) myActivity.findViewById(R.id.txt_fullline_weight_type);
        weightType.setText(myActivity.getString(R.string.activity_weight_lbs));
        edWeight_lbs.setHint(myActivity.getString(R.string.activity_weight_lbs)); 
                
        // The weight field's keyboard shows Next and moves to the duration field; the duration
        // field's keyboard shows Done.
        edWeight_lbs.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edDuration.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edWeight_lbs.setNextFocusDownId(edDuration.getId());
		
		// keyboard preference from settings: 0 = phone keypad, otherwise decimal number keyboard
       String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
        // A missing preference defaults to "0", which selects the phone keypad.
        String mInputString = PreferenceManager.getDefaultSharedPreferences(myActivity)
        							.getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
        int mkeyBoard= Utils.convertStringToInt(mInputString);
		if (mkeyBoard == 0) {
			edWeight_lbs.setInputType(EditorInfo.TYPE_CLASS_PHONE);
			edDuration.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		} else {
	        	edWeight_lbs.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
	    		edDuration.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
	    }
	}
	
	/**
	 * Fills the weight field in pounds from stored data; a stored value of zero leaves the field
	 * untouched.
	 */
	private void setWeightFromDiary() {
    	float curWeight = appState.DBaseManager[2].DBShared.getGeneralData(2);
    	
    	float curWeightMeasure = appState.DBaseManager[2].DBGeneral.returnWeightSettingForce();
        	
    	//weight could be zero if non has been entered
    	if (curWeight != 0f) {
            	
            	// Converts when the stored setting is kilograms, for example 70 kg becomes about
            	// 154.28 lbs.
            	if (curWeightMeasure == Utils.WEIGHT_TYPE_KGS) {
            		//kgs to lbs
            		curWeight = curWeight * 2.204f;
            	}
            	
            	// Float.toString shows the unrounded value, unlike the two-decimal format used by
            	// restoreValues.
            	edWeight_lbs.setText(Float.toString(curWeight));
    	}

    }
	
	
	/**
	 * Opens slot 2 early; onStart and onResume open it again because onPause closes it.
	 */
	private void initOpenDataBases() {
		//open database
	    appState.createAndResumeDbase(2,myActivity, myContext);
	    
	}

	/***************************************************/
	/*
	 * get values from widgets calculate points and
	 * write back in widget
	 */
	private void calculatePoints() {
		// Called from the text watcher and the radio listeners, so it runs on every keystroke and
		// every programmatic setText.
		int iIntensity;
		
		// Skips the calculation while the database's general data is not open, for example between
		// onPause and the next onStart.
		if (appState != null && appState.DBaseManager[2].DBGeneral != null) {
		
		if (radio_low.isChecked()) {
			iIntensity = Utils.ACTIVITY_LOW;
		} else if (radio_moderate.isChecked()) {
			iIntensity = Utils.ACTIVITY_MEDIUM;
		} else {
			iIntensity = Utils.ACTIVITY_HIGH;
		}
		
		
		double iWeightInLbs = Utils.getValueFromEditText(edWeight_lbs);
		double iDuration = Utils.getValueFromEditText(edDuration);
	    
		double pointsCalculatedValue;
		
		//calculate points for the current database type
		if (Utils.getValuesTypeForDataBase() == 0) {
			// Value type 0 selects the ProPoints formula; any other type selects the SmartPoints
			// formula. Both take intensity, minutes and pounds.
			pointsCalculatedValue = Utils.calculateActivityProPoints(iIntensity, iDuration, iWeightInLbs);
		} else {
			pointsCalculatedValue = Utils.calculateActivitySmartPoints(iIntensity, iDuration, iWeightInLbs);
		}

		
		
		// Pattern "." allows no fraction digits, so the points are rounded to a whole number with
		// no separators; 3.6 is shown as "4".
		DecimalFormat decimalFormat = new DecimalFormat(".");
	
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setDecimalSeparatorAlwaysShown(false);
		
		mBtnTotalPoints.setText(decimalFormat.format(pointsCalculatedValue));
		}
	}
	
	
	/*
	 * Listeners
	 */
	
	private class OnRadioClickListner implements View.OnClickListener {
		/**
		 * Changing intensity does not change any text, so the radio buttons trigger the
		 * recalculation themselves.
		 */
		@Override
		public void onClick(View v) {
			calculatePoints();
		}
		
	} // End class
	
	/**
	 * Opens the exercise form with launchType 0 and the current duration, intensity and weight.
	 */
	private class OnActivityClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
	    	//get values and save as required
	    	
			float mDuration;
			int mIntensity;
			float mWeightInKg;
			
	    	mDuration = Utils.getValueFromTextView(edDuration);
	    	
	    	if (radio_low.isChecked()) {
	    		mIntensity = Utils.ACTIVITY_LOW;
	    	} else if (radio_moderate.isChecked()) {
	    		mIntensity = Utils.ACTIVITY_MEDIUM;
	    	} else {
	    		mIntensity = Utils.ACTIVITY_HIGH;
	    	}
	    	
	    	
	    	
	    	// Despite the name, this holds the number typed in the pounds field, and it is sent as
	    	// both mWeight and mWeightInLbs with the type set to pounds.
	    	mWeightInKg = Utils.getValueFromEditText(edWeight_lbs);
	    	
	    	Intent it=new Intent(Tab2CFragmentExerciseLbs.this.getActivity(),Form_AddEditExerciseValuesPlus.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing form instance on the back stack and
            // drops the activities above it, instead of stacking a second copy.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Bundle b = new Bundle();
            // The favourites handler builds the same bundle except for launchType 1.
            b.putInt("launchType", 0);
        	b.putInt("rowId", -1);
	    	b.putString("mName", "");
    		b.putDouble("mDuration", mDuration);
    		b.putInt("mIntensity", mIntensity);
    		b.putInt("mOverride", Utils.OVERRIDE_NONE );
    		b.putDouble("mFixedPoints",-1);
    		b.putFloat("mWeight", mWeightInKg);
            b.putFloat("mTypeOfWeight", Utils.WEIGHT_TYPE_LBS);
            b.putFloat("mWeightInLbs", mWeightInKg);
    		b.putLong("mDate",Calendar.getInstance().getTimeInMillis());
            it.putExtras(b);
            
            startActivity(it);
            myActivity.overridePendingTransition( R.anim.trans_left_in, R.anim.trans_left_out );
		
		}
	} // end class
	
	/**
	 * Clearing fires the text watcher, so the points display is recalculated for the empty fields.
	 */
	private class OnClearClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			edWeight_lbs.setText("");
			edDuration.setText("");
		}
	} // End class
	
	/**
	 * Checks the favourites limit first; only when it is not reached does it open the exercise
	 * form with launchType 1.
	 */
	private class OnAddToFavsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
	    	boolean bFavsLimitReached; 
	    	
	    	//check if limit has been reached
	    	bFavsLimitReached = checkNumFavs.getLimitResult(myActivity);
	    	// At the limit, a paid-feature prompt is shown and no form is opened.
	    	if(bFavsLimitReached == true) {
	    		
	    		paidFeature.show(myActivity, myContext.getString(R.string.paid_more_favs),true);
	    	} else {
	        	
	    	float mDuration;
			int mIntensity;
			float mWeightInKg;
			
	    	mDuration = Utils.getValueFromTextView(edDuration);
	    	
	    	if (radio_low.isChecked()) {
	    		mIntensity = Utils.ACTIVITY_LOW;
	    	} else if (radio_moderate.isChecked()) {
	    		mIntensity = Utils.ACTIVITY_MEDIUM;
	    	} else {
	    		mIntensity = Utils.ACTIVITY_HIGH;
	    	}
	    	mWeightInKg = Utils.getValueFromEditText(edWeight_lbs);
	    	
	    	Intent it=new Intent(Tab2CFragmentExerciseLbs.this.getActivity(),Form_AddEditExerciseValuesPlus.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Bundle b = new Bundle();
            b.putInt("launchType", 1);
        	b.putInt("rowId", -1);
	    	b.putString("mName", "");
    		b.putDouble("mDuration", mDuration);
    		b.putInt("mIntensity", mIntensity);
    		b.putInt("mOverride", Utils.OVERRIDE_NONE );
    		b.putDouble("mFixedPoints",-1);
    		b.putFloat("mWeight", mWeightInKg);
            b.putFloat("mTypeOfWeight", Utils.WEIGHT_TYPE_LBS);
            b.putFloat("mWeightInLbs", mWeightInKg);
    		b.putLong("mDate",Calendar.getInstance().getTimeInMillis());
            it.putExtras(b);
            startActivity(it);
            myActivity.overridePendingTransition( R.anim.trans_left_in, R.anim.trans_left_out );
	    	}
		
		}
	} // end class
	
	/**
	 * Swaps the calculator tab, passing the stored weight setting and the database value type
	 * along with the tab index.
	 */
	private class TabBarListener implements View.OnClickListener {


		@Override
		public void onClick(View v) {

	    	// Read on every click, so a weight setting changed elsewhere is picked up on the next
	    	// tab switch.
	    	int actType = appState.DBaseManager[2].DBGeneral.returnWeightSetting() ;
	    	
	    	// Left maps to tab 0 and middle to tab 1; clicking the right button does nothing.
	    	if (btnTabBarLeft.equals(v)) {
	    		
	    		//Create new tab changed Intel and Display it
	    		TabsFragmentActivity.group.replaceCalcTab(0, actType, Utils.getValuesTypeForDataBase());
	    		
	    	} else if (btnTabBarMiddle.equals(v)){
	    		
	    		//Create new tab changed Intel and Display it
	    		TabsFragmentActivity.group.replaceCalcTab(1, actType, Utils.getValuesTypeForDataBase());

	    	} else if (btnTabBarRight.equals(v)){
	    		 
	    	}

			
		}
	} // end class
	
	/**
	 * Only onTextChanged does work, so points are recalculated on every character typed or set in
	 * code.
	 */
	private TextWatcher mUpdateActivityPointsListener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			calculatePoints();
		}
	};

	
	
	/**
	 * Registered in onStart for "custom-event-name" local broadcasts; it only logs the "message"
	 * extra.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      // Get extra data included in the Intent
	      String message = intent.getStringExtra("message");
	      Log.d("Tab2CLbsFragement", "Got message: " + message);
	    }
	};
}
