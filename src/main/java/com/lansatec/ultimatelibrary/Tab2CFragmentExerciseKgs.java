/*
 * Drives a kilogram-based exercise points calculator: the weight and duration fields and a low,
 * moderate or high intensity choice feed calculatePoints, which converts the weight to pounds and
 * writes the result onto a points button after each text edit or radio click. Views are looked up
 * on the host activity rather than on the fragment's own view, so initActivityScreen must run
 * before any method that reads them. onStart and onResume open the app database through
 * MyApplication and onPause and onDestroy release it, while saveValues and restoreValues carry the
 * inputs across pauses and configuration changes. Both add buttons open
 * Form_AddEditExerciseValuesPlus with the inputs packed into a Bundle.
 */
package com.lansatec.ultimatelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Tab2CFragmentExerciseKgs extends Fragment {
	private Context myContext;
	private FragmentActivity myActivity;
	private MyApplication appState;

    // Views for the screen
    private Button mBtnPoints;
    private Button buttonClear;
    private Button buttonAddToDiary;
    private Button buttonAddToFavs;
    private RadioButton radio_high;
    private RadioButton radio_moderate;
    private RadioButton radio_low;
	private EditText edWeight_kgs = null;
	private EditText edDuration;

    // Tab bar buttons
	private Button btnTabBarLeft;
    private Button btnTabBarMiddle;
    private Button btnTabBarRight;

    /**
     * Copies of the inputs taken by saveValues so restoreValues can put them back after the view
     * references are looked up again.
     */
    private float weightValue;
	private float minutesValue;
	private int intensityValue;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		// With no container the fragment has no UI, so it returns null and skips the database
		// setup.
		if (container == null) {
			view = null;
		} else {
			// Set an instance variable for our Activity
			myActivity = getActivity();    	
			myContext = getActivity().getBaseContext();    	
			appState = ((MyApplication)myActivity.getApplication());

			// Attempt to initialise the DBAdapters for this activity type
			initOpenDataBases();
			view = inflater.inflate(R.layout.activity_calc_activity, container, false);
		}
		return view;		
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);

		Log.d("Tab2CFragExerciseKgs", "onActivityCreated");
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Re-reads the application before releasing database index 1; saveValues runs afterwards
		// so the inputs are captured before the fragment leaves the screen.
		appState =((MyApplication)myActivity.getApplication());
		appState.pauseAndDestroyDbase(1);
		
		saveValues();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		appState =((MyApplication)myActivity.getApplication());
		appState.pauseAndDestroyDbase(1);

		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(myActivity).unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Set an instance variable for our Activity
		myActivity = getActivity();    	
		myContext = getActivity().getBaseContext();    	
		appState = ((MyApplication)getActivity().getApplication());

		// Reopens the database before initActivityScreen, because the text watchers it attaches
		// call calculatePoints, and setWeightFromDiary reads the database next.
		appState.createAndResumeDbase(1, myActivity, myContext);

		initActivityScreen();   	
		setWeightFromDiary();
		
		// Register to receive messages.
		LocalBroadcastManager.getInstance(myActivity).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set an instance variable for our Activity
		myActivity = getActivity();    	
		myContext = getActivity().getBaseContext();    	
		appState = ((MyApplication)getActivity().getApplication());

		appState.createAndResumeDbase(1, myActivity, myContext);

		// initActivityScreen resets the radio choice to low, so restoreValues must follow it to
		// bring back the saved intensity and field values.
		initActivityScreen();
		restoreValues();
		
		// Runs after restoreValues, so a nonzero stored diary weight replaces the restored weight;
		// a zero diary weight leaves the restored value in place.
		if (edWeight_kgs != null) {
			edWeight_kgs.requestFocus();
			setWeightFromDiary();
		}

		// Hide the soft keyboard
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Values are saved before initActivityScreen runs, because that call rechecks the low
		// radio button and would otherwise lose the chosen intensity.
		saveValues();
		initActivityScreen();
		restoreValues();

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only logs the "message" extra of each "custom-event-name" broadcast.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    // Get extra data included in the Intent
	    String message = intent.getStringExtra("message");
	    Log.d("Tab2CKgsFragement", "Got message: " + message);
	  }	  
	};	
	
	
	private void saveValues() {
		weightValue = Utils.getValueFromEditText(edWeight_kgs);
		minutesValue = Utils.getValueFromEditText(edDuration);
		
		// Any state that is neither low nor moderate, including no radio checked, is stored as
		// high.
		if (radio_low.isChecked()) {
			intensityValue = Utils.ACTIVITY_LOW;
		} else {
			if (radio_moderate.isChecked()) {
				intensityValue = Utils.ACTIVITY_MEDIUM;
			} else {
				intensityValue = Utils.ACTIVITY_HIGH;
			}
		}		
	}

	private void restoreValues() {
		// "#.##" prints at most two decimals and no trailing zeros, e.g. 72.456 becomes "72.46"
		// and 80.0 becomes "80"; setting the text also fires the text watcher, which recalculates
		// the points.
		DecimalFormat   df		= new DecimalFormat("#.##");

		edWeight_kgs.setText(df.format(weightValue));
		edDuration.setText(df.format(minutesValue));
		
		// An intensity value that is neither low nor medium is shown as high, mirroring
		// saveValues.
		if (intensityValue == Utils.ACTIVITY_LOW) {
			radio_low.setChecked(true);
			radio_moderate.setChecked(false);
			radio_high.setChecked(false);			
		} else {
			if (intensityValue == Utils.ACTIVITY_MEDIUM) {
				radio_low.setChecked(false);
				radio_moderate.setChecked(true);
				radio_high.setChecked(false);		
			} else {
				radio_low.setChecked(false);
				radio_moderate.setChecked(false);
				radio_high.setChecked(true);		
			}
		}		
	}

	private void initActivityScreen() {
		mBtnPoints 			=  (Button) myActivity.findViewById(R.id.calc_exercise_button_num_points);
		radio_low			=  (RadioButton) myActivity.findViewById(R.id.radio_activity_low);
		radio_moderate		=  (RadioButton) myActivity.findViewById(R.id.radio_activity_moderate);
		radio_high			=  (RadioButton) myActivity.findViewById(R.id.radio_activity_high);
		buttonClear			=  (Button) myActivity.findViewById(R.id.btn_activity_clear);
		edWeight_kgs  		=  (EditText) myActivity.findViewById(R.id.input_activity_weight_fullline);
		edDuration  		=  (EditText) myActivity.findViewById(R.id.input_activity_duration);
		buttonAddToDiary 	=  (Button) myActivity.findViewById(R.id.btn_activity_adddiary);
		buttonAddToFavs 	=  (Button) myActivity.findViewById(R.id.btn_activity_addfavs);

		// Low is the default intensity each time the screen is initialised.
		radio_low.setChecked(true);
		
		// Initialise our tab buttons 
		btnTabBarLeft		=  (Button) myActivity.findViewById(R.id.btn_seg_left);
		btnTabBarMiddle 	=  (Button) myActivity.findViewById(R.id.btn_seg_middle);
		btnTabBarRight 	=  (Button) myActivity.findViewById(R.id.btn_seg_right);

		btnTabBarLeft.setOnClickListener(new TabBarListener());			
		btnTabBarMiddle.setOnClickListener(new TabBarListener());			
		btnTabBarRight.setOnClickListener(new TabBarListener());			
				
		// if we're using SmartPoints hide the middle tab
		if (Utils.getValuesTypeForDataBase() != 0) {
			btnTabBarMiddle.setVisibility(View.GONE);
		}
		
		// Input Listeners for Fields
		edWeight_kgs.addTextChangedListener(mUpdateActivityPointsListener);
		edDuration.addTextChangedListener(mUpdateActivityPointsListener);
		
	    radio_low.setOnClickListener(new OnRadioClickListner());
		radio_moderate.setOnClickListener(new OnRadioClickListner());
		radio_high.setOnClickListener(new OnRadioClickListner());

		buttonClear.setOnClickListener(new OnClearClickListener());
		buttonAddToDiary.setOnClickListener(new OnActivityClickListener());
		buttonAddToFavs.setOnClickListener(new OnAddToFavsClickListener());
		
		// Stonlbs doesn't make sense for kgs so hide.
		LinearLayout stonesLayout = (LinearLayout) myActivity.findViewById(R.id.exercise_row_stones_weight);
		stonesLayout.setVisibility(View.GONE);

		// Alter the layout to reflect the change
		TextView weightType = (TextView) myActivity.findViewById(R.id.txt_fullline_weight_type);
		weightType.setText(myActivity.getString(R.string.activity_weight_kgs));

		edWeight_kgs.setHint( myActivity.getString(R.string.activity_weight_kgs) );
		
		// The keyboard's action key moves from weight to duration and then finishes input.
		edWeight_kgs.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edDuration.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edWeight_kgs.setNextFocusDownId(edDuration.getId());
		
		 // Now pick the keyboard type depending on our preference
    	String 	KEY_LIST_KEYBOARD_PREFERENCE		= "keyboardPreference";

	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myActivity);
	    // The setting is stored as a string with default "0"; 0 picks the phone keypad and any
	    // other number picks the numeric keypad with a decimal point.
	    String  mInputString = prefs.getString(KEY_LIST_KEYBOARD_PREFERENCE,"0");
	    int mkeyBoard = Utils.convertStringToInt(mInputString);
		
	    if (mkeyBoard != 0) {
		    edWeight_kgs.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		    edDuration.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	    } else {
		    edWeight_kgs.setInputType( InputType.TYPE_CLASS_PHONE );			    	
		    edDuration.setInputType( InputType.TYPE_CLASS_PHONE );			    	
	    }	
	}

	private void initOpenDataBases() {
    	appState.createAndResumeDbase(1, myActivity, myContext);		
	}

	private void setWeightFromDiary() {
		float 	curWeight;
		float 	curWeightMeasure;
		
		// A stored weight of 0 is treated as no diary weight and leaves the field untouched.
		curWeight = appState.DBaseManager[1].DBShared.getGeneralData(2);
		curWeightMeasure =  appState.DBaseManager[1].DBGeneral.returnWeightSettingForce();
		
		// 1st get our current weight
		if (curWeight != 0) {
			// Weights stored in any unit other than kilograms are taken as pounds and multiplied
			// by 0.453, e.g. 150 becomes 67.95.
			if (curWeightMeasure != Utils.WEIGHT_TYPE_KGS) {
				// Convert to KGS
				curWeight = curWeight * 0.453f;
			}

			DecimalFormat   df		= new DecimalFormat("#.##");
			edWeight_kgs.setText(df.format(curWeight));
			
		}
	}

    // onClick listener for buttons from radio buttons
    private class OnRadioClickListner implements OnClickListener {
        public void onClick(View v) {
        	calculatePoints();
        }
    }
    
    // onClick listener for add to diary button
    private class OnActivityClickListener implements OnClickListener {
        public void onClick(View v) {
            float 		mDuration;
            int			mIntensity;
            float 		iWeightinkgs;
            float 		iWeightInLbs;
            
            // Intensity follows the same rule as saveValues: neither low nor moderate counts as
            // high.
            mDuration = (float) Utils.getValueFromTextView(edDuration);

            if (radio_low.isChecked()) {
            	mIntensity = Utils.ACTIVITY_LOW;
            } else {
            	if (radio_moderate.isChecked()) {
            		mIntensity = Utils.ACTIVITY_MEDIUM;
                } else {
                	mIntensity = Utils.ACTIVITY_HIGH;                	
                }
            }
            
            // Weight is passed to the ADD/Edit screen as kgs and as LBS
            iWeightinkgs = Utils.getValueFromEditText(edWeight_kgs);
            // 2.204 converts kilograms to pounds, e.g. 70 kg gives 154.28 before Utils.truncate.
            iWeightInLbs = Utils.truncate((float)(iWeightinkgs * 2.204));

    	    // CLEAR_TOP with SINGLE_TOP reuses a form already on top of the stack instead of
    	    // stacking a second copy.
    	    final Intent intent = new Intent(getActivity(), Form_AddEditExerciseValuesPlus.class);

    	    // Means we create a new Activity if it was not running.
    	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    	    Bundle bundle = new Bundle();
        	// The form gets launchType 0 here and 1 from the favourites button; rowId -1 and
        	// mFixedPoints -1 are passed with an empty name and no override.
        	bundle.putInt("launchType",0);
            bundle.putInt("rowId",-1);
        	bundle.putString("mName","");
            bundle.putDouble("mDuration",mDuration);
            bundle.putInt("mIntensity",mIntensity);
            bundle.putInt("mOverride",Utils.OVERRIDE_NONE);
            bundle.putDouble("mFixedPoints",-1);
            bundle.putFloat("mWeight",iWeightinkgs);
            bundle.putFloat("mTypeOfWeight",Utils.WEIGHT_TYPE_KGS);
            bundle.putFloat("mWeightInLbs",iWeightInLbs);
            bundle.putLong("mDate", Calendar.getInstance().getTimeInMillis());

    	    intent.putExtras(bundle);
    	    startActivity(intent);    	    

            // The slide animation is applied right after startActivity so it governs this
            // transition.
            myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
    }
    
    // onClick listener for CLEAR button
    private class OnClearClickListener implements OnClickListener {
        public void onClick(View v) {
            // Clear our inputs
            edWeight_kgs.setText("");
            edDuration.setText("");
        }
    }

    // onClick listener Add to fav from radio buttons
    private class OnAddToFavsClickListener implements OnClickListener {
        public void onClick(View v) {
	        // When checkNumFavs reports the limit, paidFeature is shown in place of the form and
	        // nothing is passed on.
	        boolean bFavsLimitReached = checkNumFavs.getLimitResult(myActivity);
	        if (bFavsLimitReached == true) {
	        	// Offer to buy the extra library
	 			paidFeature.show(myActivity, myContext.getString(R.string.paid_more_favs),true);
	 		} else {
	            float 		mDuration;
	            int			mIntensity;
	            float 		iWeightInkgs;
	            
	            mDuration = (float) Utils.getValueFromTextView(edDuration);
	
	            if (radio_low.isChecked()) {
	            	mIntensity = Utils.ACTIVITY_LOW;
	            } else {
	            	if (radio_moderate.isChecked()) {
	            		mIntensity = Utils.ACTIVITY_MEDIUM;
	                } else {
	                	mIntensity = Utils.ACTIVITY_HIGH;                	
	                }
	            }
	            
	            // Weight is passed to the ADD/Edit screen as kgs and as LBS
	            iWeightInkgs = Utils.getValueFromEditText(edWeight_kgs);
	
	    	    final Intent intent = new Intent(getActivity(), Form_AddEditExerciseValuesPlus.class);
	
	    	    // Means we create a new Activity if it was not running.
	    	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
	    	    Bundle bundle = new Bundle();
	        	// Same Bundle as the diary button except launchType is 1.
	        	bundle.putInt("launchType",1);
	            bundle.putInt("rowId",-1);
	        	bundle.putString("mName","");
	            bundle.putDouble("mDuration",mDuration);
	            bundle.putInt("mIntensity",mIntensity);
	            bundle.putInt("mOverride",Utils.OVERRIDE_NONE);
	            bundle.putDouble("mFixedPoints",-1);
	            bundle.putFloat("mWeight",iWeightInkgs);
	            bundle.putFloat("mTypeOfWeight",Utils.WEIGHT_TYPE_KGS);
	            float iWeightInLbs = Utils.truncate((float)(iWeightInkgs * 2.204));
	            bundle.putFloat("mWeightInLbs",iWeightInLbs);
	            bundle.putLong("mDate", Calendar.getInstance().getTimeInMillis());
	    	    intent.putExtras(bundle);
	            
	    	    startActivity(intent);    	    
	            myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	        	}
        }
    }
        
    private void calculatePoints() {
    	// Returns early while the application or the general database is missing; the watcher can
    	// fire during setup, before the database is open.
    	if (appState == null){return;}
    	if (appState.DBaseManager[1].DBGeneral == null) {return;}

        int iIntensity;
        if (radio_low.isChecked()) {
        	iIntensity = Utils.ACTIVITY_LOW;
        } else {
        	if (radio_moderate.isChecked()) {
        		iIntensity = Utils.ACTIVITY_MEDIUM;
            } else {
            	iIntensity = Utils.ACTIVITY_HIGH;                	
            }
        }

    	double weightInKgs 	= Utils.getValueFromEditText(edWeight_kgs);
        float iDuration 	= Utils.getValueFromEditText(edDuration);
    	// Both points formulas take the weight in pounds, so the kilogram input is converted with
    	// the same 2.204 factor the add buttons use.
    	double iWeightInLbs = Utils.truncate((float)(weightInKgs * 2.204));
    	
    	double pointsCalculatedValue;
    	if (Utils.getValuesTypeForDataBase() == 0) {
    		pointsCalculatedValue = Utils.calculateActivityProPoints(iIntensity, iDuration, iWeightInLbs);
    	} else {
    		pointsCalculatedValue = Utils.calculateActivitySmartPoints(iIntensity, iDuration, iWeightInLbs);
    	}

    	// With no digits after the point, the result is rounded to a whole number and shown
    	// without a decimal point or grouping, e.g. 4.6 displays as "5".
    	DecimalFormat df = new DecimalFormat(".");
        df.setGroupingUsed(false);
        df.setDecimalSeparatorAlwaysShown(false);
        mBtnPoints.setText((String)df.format (pointsCalculatedValue));             
    }

    // Respond to button clicks
    private class TabBarListener implements OnClickListener {
        public void onClick(View v) {

    	    // The weight setting is read on each click and handed to replaceCalcTab with the tab
    	    // index, 0 for left and 1 for middle; the right tab is the current screen and does
    	    // nothing.
    	    int actType = appState.DBaseManager[1].DBGeneral.returnWeightSetting();
            if(btnTabBarLeft.equals(v)) {
            	TabsFragmentActivity.group.replaceCalcTab(0, actType, Utils.getValuesTypeForDataBase());
            } else if(btnTabBarMiddle.equals(v)) {
            	TabsFragmentActivity.group.replaceCalcTab(1, actType, Utils.getValuesTypeForDataBase());
            } else if(btnTabBarRight.equals(v)) {
            }
        }
    }
    
	private TextWatcher  mUpdateActivityPointsListener = new TextWatcher() {
	    @Override
	    public void afterTextChanged(Editable s) {
	    }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
	    	// Regardless display the update points
			calculatePoints();
        }
	};	    
}
