/*
 * A points calculator screen built as a support-library fragment: six numeric fields (protein,
 * carbs, fat, fiber, per-size, portion size) and a portion-unit spinner feed
 * Utils.calculateProPoints on every keystroke, and the rounded result is shown on mBtnPoints.
 * initCalcPoints looks up every widget in the host activity and wires listeners; it runs from
 * onStart, resumeCode and onConfigurationChanged. resumeCode and onConfigurationChanged wrap it in
 * saveValues/restoreValues so typed values and the spinner choice survive. The Add buttons bundle
 * the current values and start Form_AddEditFoodValuesPlus. First-run help tooltips stay up until
 * dismissed, and the dismissal is stored in the "eula" preferences.
 */
package com.lansatec.ultimatelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Implements the tooltip and plain click listeners only so that a tap on a tooltip or on the grey
 * overlay can dismiss the help; the calculator buttons use the inner listener classes instead.
 */
public class Tab2Fragment extends Fragment implements ToolTipView.OnToolTipViewClickedListener, View.OnClickListener {
	// UI variables
    private Button mBtnPoints;
 
    /**
     * Reassigned on every initCalcPoints; which layout slot each field points at depends on
     * Utils.TYPEOFVALUES (USA puts fat in slot one, otherwise protein).
     */
    private EditText edCarbs;
    private EditText edProtein = null;
    private EditText edFat;
    private EditText edFiber;
    private EditText edPerSize;
    private EditText edPortionSize;
  
    
    /**
     * Labels follow the same slot mapping as the edit fields so each caption sits above its
     * matching field.
     */
    private TextView mTxtCarbsLabel;
    private TextView mTxtProteinLabel;
    private TextView mTxtFatLabel;
    private TextView mTxtFiberLabel;
    
    /**
     * All three share OnClearClickListener, which decides what to do by comparing the clicked view
     * against these references.
     */
    private Button buttonClear;
    private Button buttonAddToDiary;
    private Button buttonAddToFavs;
    
	/**
	 * Segmented bar that switches between calculators through TabsFragmentActivity.group.
	 */
	private Button btnTabBarLeft;
	private Button btnTabBarMiddle;
	private Button btnTabBarRight;
	
    /**
     * The selected position doubles as the measurement type stored in nTypeOfMeasurement.
     */
    private Spinner portion_spinner;
    private  ArrayAdapter<CharSequence> portion_adapter;

    // activity variables
	private int mkeyBoard;
    /**
     * The Add buttons refuse to launch the form while this is false; the text watcher clears it
     * and calculatePoints sets it again.
     */
    private boolean mIsCalcValid;
    private MyApplication appState;
    private FragmentActivity myActivity;
    private Context myContext;
    
    // system variables
    private int nTypeOfMeasurement;

    private ViewGroup savedContainer;
    
    /**
     * Holds field values between saveValues and restoreValues in the order protein, carbs, fat,
     * fiber, per-size, portion size; only indices 0 to 5 are used.
     */
    private float[] mSavedValues;
    
    /* Tooltips variables */
	private ToolTipRelativeLayout toolTipRelativeLayout;
    /**
     * Kept so hideToolTips can remove the tooltips that showHelp created.
     */
    private ToolTipView helpText1 = null;
    private ToolTipView helpText2 = null;
	
    // called when creating the fragment. Inflate XML into a view object
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {


		// Stays null when there is no container, so no view hierarchy is built.
		View view = null;

		if (container == null) {
	        // We have different layouts, and in one of them this
	        // fragment's containing frame doesn't exist.  The fragment
	        // may still be created from its saved state, but there is
	        // no reason to try to create its view hierarchy because it
	        // won't be displayed.
	        return view;
	    } else {
	    	// The activity, context and app state are cached first because initOpenDataBases reads
	    	// myActivity and myContext.
	    	savedContainer = container;
	    	myActivity = getActivity();
			myContext = getActivity().getBaseContext();
			appState = ((MyApplication)myActivity.getApplication());
			
			// open any databse that are closed
			initOpenDataBases();
					
			// Read here once; initCalcPoints re-reads it each time the widgets are rebound.
			nTypeOfMeasurement = appState.DBaseManager[5].DBGeneral.returnMeasurementSetting();
			
			// Allocated before any saveValues call writes into it.
			mSavedValues = new float[10];
	    	
	    	// attachToRoot is false because the fragment manager adds the returned view to the
	    	// container itself.
	    	view = inflater.inflate(R.layout.activity_calcpoints_propoints, savedContainer, false);
	    }
	   	   
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Keeps this fragment instance, and so its fields and saved values, across activity
	    // recreation.
	    setRetainInstance(true);
		
		Log.d("Tab2Fragment",  "onActivityCreated");
	}

	@Override
	public void onPause() {
		super.onPause();
		
		appState = ((MyApplication)myActivity.getApplication());
  		// Releases database slot 5 whenever the fragment leaves the foreground; onStart and
  		// resumeCode reopen it.
  		appState.pauseAndDestroyDbase(5);
	}
	
	// called when this fragment is being destroyed. 
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		appState = ((MyApplication)myActivity.getApplication());
  		appState.pauseAndDestroyDbase(5);
  		
  		// Unregister since the activity is about to be closed.
	    LocalBroadcastManager.getInstance(myActivity).unregisterReceiver(mMessageReceiver);
	}

	
	@Override
	public void onStart() {  
	    super.onStart(); 
		myActivity = getActivity();
		myContext = getActivity().getBaseContext();
		appState = ((MyApplication) getActivity().getApplication());
		
		// The database must be open before initCalcPoints, which reads the measurement setting
		// through DBaseManager[5].
		appState.createAndResumeDbase(5, myActivity, myContext);
		// Widgets are found with getActivity().findViewById, so the activity's layout, including
		// this fragment's view, must already exist.
		initCalcPoints();
		// The receiver only logs; it listens for local broadcasts with the action
		// "custom-event-name".
		LocalBroadcastManager.getInstance(myActivity).registerReceiver(mMessageReceiver,
			      new IntentFilter("custom-event-name"));
	}
  
	// called when this fragment is accessible to the user. 
	@Override
    public void onResume() {
        super.onResume();
        // resumeCode is shared with setMenuVisibility so the same refresh runs when the screen
        // resumes and when this tab becomes visible.
        resumeCode();
    }
	
	// called when this fragment's visibility to the user changes 
	@Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only a change to visible triggers the refresh; hiding the tab does nothing.
        if (menuVisible) {
            resumeCode();
        }
    }
	
	private void resumeCode() {
	    // if the activity is null we can exit add quietly
		myActivity = getActivity();
	    // getActivity returns null while the fragment is detached, which can happen when
	    // visibility changes before attachment.
	    if (myActivity == null) return;
	    
	    myContext = getActivity().getBaseContext();
	    appState = ((MyApplication) getActivity().getApplication());
	    
		appState.createAndResumeDbase(5, myActivity, myContext);
		
		// Values are captured before initCalcPoints rebinds the widgets, and the measurement type
		// is kept aside because initCalcPoints reloads it from the database. Example: the user
		// picked spinner position 2 while the stored setting is 0; saveValues records 2,
		// initCalcPoints selects 0, and the restore puts 2 back and restoreValues reselects it.
		saveValues();
		int nSavedMeasurement = nTypeOfMeasurement;
		initCalcPoints();
		nTypeOfMeasurement = nSavedMeasurement;
		restoreValues();

		// Set the focus on the first item rather than blinking cursor
		if(Utils.TYPEOFVALUES == Utils.USAPROVALUES_VALUES_SELECTED) {
			if(edFat != null) {
				// Input types are reapplied before focusing the field that sits first in the
				// current slot order.
				setInputTypes();
			    edFat.requestFocus();					
			}
		}
		else {// UK user so default to proytein
			if(edProtein != null) {
				setInputTypes();
				edProtein.requestFocus();
			}
		}
		
		// Hides the soft keyboard that requestFocus could otherwise bring up; getView must be
		// non-null here.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		
		showHelp();
	}

	@Override
	public void onToolTipViewClicked(ToolTipView toolTipView) {
        // Tapping either tooltip counts as a finished dismissal, so the help is not shown again.
        hideToolTips(true);
	}
	
	/**
	 * With bDone false it only clears tooltips on screen; with true it also stores the flag that
	 * showHelp checks.
	 */
	private void hideToolTips(boolean bDone) {
		if (helpText1 != null) {
			helpText1.remove();
		}
		if (helpText2 != null) {
			helpText2.remove();
		}
		if(toolTipRelativeLayout != null) {
			toolTipRelativeLayout.setOnClickListener(null);
			toolTipRelativeLayout.setClickable(false);
			// GONE also stops the overlay from blocking touches on the calculator underneath.
			toolTipRelativeLayout.setVisibility(View.GONE);
		}
		
		if(bDone) {
			// Set to true so we don't show help again.
			SharedPreferences eulaPrefs = getActivity().getSharedPreferences("eula", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = eulaPrefs.edit();
			editor.putBoolean("eula.calcspagehelp", true).apply();
		}	
	}
	
	@Override
	public void onClick(View view) {
		if(view == toolTipRelativeLayout) {
			hideToolTips(true);
		}
	}
	
	private void showHelp() {
		SharedPreferences eulaPrefs = getActivity().getSharedPreferences("eula", Context.MODE_PRIVATE);
		// Defaults to false, so the help appears on first use until a dismissal saves true.
		boolean bShown = eulaPrefs.getBoolean("eula.calcspagehelp", false);
		
		if(!bShown) {
			// Hide any tool tips that are already showing. Set the done flag to false so we can show again.
			hideToolTips(false);
			
			// Made clickable with this fragment as listener so a tap anywhere on the overlay
			// reaches onClick and dismisses the help.
			toolTipRelativeLayout = (ToolTipRelativeLayout) myActivity.findViewById(R.id.activity_calc_tooltipRelativeLayout);
			toolTipRelativeLayout.setOnClickListener(this);
			toolTipRelativeLayout.setClickable(true);
			toolTipRelativeLayout.setVisibility(View.VISIBLE);
			int transGrey = 0xAAC0C0C0;
			toolTipRelativeLayout.setBackgroundColor(transGrey);

			ToolTip toolTip = new ToolTip()
			.withText("Select between food, alcohol and exercise calculators")
			.withColor(getResources().getColor(R.color.holo_blue));
			// The first tooltip points at the left segment button.
			helpText1 = toolTipRelativeLayout.showToolTipForView(toolTip, myActivity.findViewById(R.id.btn_seg_left));
			helpText1.setOnToolTipViewClickedListener(this);
					
			toolTipRelativeLayout = (ToolTipRelativeLayout) myActivity.findViewById(R.id.activity_calc_tooltipRelativeLayout);
			ToolTip toolTipB = new ToolTip()
			.withText("Press anywhere to dismiss")
			.withColor(getResources().getColor(R.color.holo_orange))
			.withShadow()
			.withAnimationType(ToolTip.AnimationType.FROM_TOP);
			// The second tooltip is anchored to the label in slot one, whichever nutrient that
			// slot holds.
			helpText2 = toolTipRelativeLayout.showToolTipForView(toolTipB, myActivity.findViewById(R.id.txt_food_nutrion_one));
			helpText2.setOnToolTipViewClickedListener(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Repeats the reopen, save, rebind and restore sequence of resumeCode, without the focus
		// change or help.
		myActivity = getActivity();
	    myContext = getActivity().getBaseContext();
	    appState = ((MyApplication) getActivity().getApplication());
	    
	    appState.createAndResumeDbase(5, myActivity, myContext);
	    
		saveValues();
		int nSavedMeasurement = nTypeOfMeasurement;
		initCalcPoints();
		nTypeOfMeasurement = nSavedMeasurement;
		restoreValues();
		
	    super.onConfigurationChanged(newConfig);
	}
	
	private void saveValues() {
		// Reads the spinner position into nTypeOfMeasurement before the text fields.
		nTypeOfMeasurement = portion_spinner.getSelectedItemPosition();
		
		mSavedValues[0] = Utils.getValueFromEditText(edProtein);
		mSavedValues[1] = Utils.getValueFromEditText(edCarbs);
		mSavedValues[2] = Utils.getValueFromEditText(edFat);
		mSavedValues[3] = Utils.getValueFromEditText(edFiber);
		mSavedValues[4] = Utils.getValueFromEditText(edPerSize);
		mSavedValues[5] = Utils.getValueFromEditText(edPortionSize);
	}
	
	private void restoreValues() {
		DecimalFormat df = new DecimalFormat("#.##");
		
		// Out-of-range values are skipped so setSelection is never given a bad position.
		if (nTypeOfMeasurement >= Utils.FOOD_WEIGHT_TYPE_MIN && nTypeOfMeasurement <= Utils.FOOD_WEIGHT_TYPE_MAX) {
			portion_spinner.setSelection(nTypeOfMeasurement);
		}
		
		
        // When all six saved values add up to zero the fields are blanked so their hints show
        // instead of "0". Otherwise "#.##" keeps at most two decimals, so 3.456 becomes "3.46" and
        // 5.0 becomes "5". Each setText fires the text watcher, which recomputes the points.
        if((mSavedValues[0] + mSavedValues[1] + mSavedValues[2] + mSavedValues[3] + mSavedValues[4] + mSavedValues[5]) == 0){
        	edProtein.setText("");
            edCarbs.setText("");
            edFat.setText("");
            edFiber.setText("");
            edPerSize.setText("");
            edPortionSize.setText("");
    	}
        else {
        	edProtein.setText(df.format(mSavedValues[0]));
            edCarbs.setText(df.format(mSavedValues[1]));
            edFat.setText(df.format(mSavedValues[2]));
            edFiber.setText(df.format(mSavedValues[3]));
            edPerSize.setText(df.format(mSavedValues[4]));
            edPortionSize.setText(df.format(mSavedValues[5]));
     	}
    }

	private void initOpenDataBases() {
		// Re aquire the application state
		appState = ((MyApplication) myActivity.getApplication());
		
		appState.createAndResumeDbase(5, myActivity, myContext);
	}
	
	private void initCalcPoints() {
		// Get the keyboard setting from preferences			
		final String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
		// With no stored preference the default "0" selects the phone keypad in setInputTypes.
		final String mInputString = PreferenceManager.getDefaultSharedPreferences(myActivity).getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
		mkeyBoard = Utils.convertStringToInt(mInputString);
		
		//--------------------------- Measurement Setup -----------------------------------------
		portion_spinner = (Spinner) getActivity().findViewById(R.id.spinner_calc_propoints_portionsize);
			
		nTypeOfMeasurement = (int) appState.DBaseManager[5].DBGeneral.returnMeasurementSetting();

		// A stored setting above the maximum falls back to grams before the spinner is set.
		if (nTypeOfMeasurement > Utils.FOOD_WEIGHT_TYPE_MAX) {
			nTypeOfMeasurement = Utils.FOOD_WEIGHT_TYPE_GRAMS;
		}

		portion_adapter = ArrayAdapter.createFromResource(
			myActivity, R.array.measurement_array_grams, android.R.layout.simple_spinner_item);
		portion_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		portion_spinner.setAdapter(portion_adapter);

		LinearLayout mMeasurementRow = (LinearLayout) getActivity().findViewById(R.id.measurement_row);
		
		// Taps anywhere on the measurement row open the spinner's dropdown.
		mMeasurementRow.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	portion_spinner.performClick();
		    }

		});
			
		// setSelection below can fire this listener, which refreshes the measurement caption.
		portion_spinner.setOnItemSelectedListener(portionSpinnerListener);

		if (nTypeOfMeasurement >= Utils.FOOD_WEIGHT_TYPE_MIN && nTypeOfMeasurement <= Utils.FOOD_WEIGHT_TYPE_MAX) {
			portion_spinner.setSelection(nTypeOfMeasurement);
		}

		// Get a handle to the Points button
		mBtnPoints = (Button) getActivity().findViewById(R.id.calc_points_button_num_points);
		
		// Get handles to the views objects in our layout - Top row
		if(Utils.TYPEOFVALUES == Utils.USAPROVALUES_VALUES_SELECTED) { // USA
			edFat = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_one);
			edCarbs = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_two);
			edProtein = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_three);
			edFiber = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_four);
				
			mTxtFatLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_one);
			mTxtCarbsLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_two);
			mTxtProteinLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_three);
			mTxtFiberLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_four);
			
		}
		else { // UK
			edProtein = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_one);
			edCarbs = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_two);
			edFat = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_three);
			edFiber = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_food_nutrion_four);
			
			mTxtProteinLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_one);
			mTxtCarbsLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_two);
			mTxtFatLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_three);
			mTxtFiberLabel = (TextView) getActivity().findViewById(R.id.txt_food_nutrion_four);
		}

		
		//Insure header is set
		edProtein.setHint(R.string.calc_propoints_protein);
		mTxtProteinLabel.setText(R.string.calc_propoints_protein);
		
		edCarbs.setHint(R.string.calc_propoints_carbs);
		mTxtCarbsLabel.setText(R.string.calc_propoints_carbs);
		
		edFat.setHint(R.string.calc_propoints_Fat);
		mTxtFatLabel.setText(R.string.calc_propoints_Fat);
		
		edFiber.setHint(R.string.calc_propoints_Fiber);
		mTxtFiberLabel.setText(R.string.calc_propoints_Fiber);
		
		// Get handles to the views objects in our layout - Bottom row
		edPerSize = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_advanced_nutrion_one);
		edPortionSize = (ClearableEditText) getActivity().findViewById(R.id.edit_edt_advanced_nutrion_two);
		
		// Set watch for edit fields
		edProtein.addTextChangedListener(mUpdatePointsListener);
		edCarbs.addTextChangedListener(mUpdatePointsListener);
		edFat.addTextChangedListener(mUpdatePointsListener);
		edFiber.addTextChangedListener(mUpdatePointsListener);

		edPerSize.addTextChangedListener(mUpdatePointsListener);
		edPortionSize.addTextChangedListener(mUpdatePointsListener);
		
		buttonClear = (Button) getActivity().findViewById(R.id.btn_propoints_clear);
		// Each button gets its own listener instance, but all run the same dispatch on the clicked
		// view.
		buttonClear.setOnClickListener(new OnClearClickListener());
		
		buttonAddToDiary = (Button) getActivity().findViewById(R.id.btn_calc_propoints_adddiary);
		buttonAddToDiary.setOnClickListener(new OnClearClickListener());
		
		buttonAddToFavs = (Button) getActivity().findViewById(R.id.btn_calc_propoints_addfavs);
		buttonAddToFavs.setOnClickListener(new OnClearClickListener());
		
		btnTabBarLeft = (Button) getActivity().findViewById(R.id.btn_seg_left);
		btnTabBarMiddle = (Button) getActivity().findViewById(R.id.btn_seg_middle);
		btnTabBarRight = (Button) getActivity().findViewById(R.id.btn_seg_right);
		
		btnTabBarLeft.setOnClickListener(new TabBarListener());
		btnTabBarMiddle.setOnClickListener(new TabBarListener());
		btnTabBarRight.setOnClickListener(new TabBarListener());
		
		// Starts valid so the Add buttons work before anything is typed.
		mIsCalcValid = true;
		
		setInputTypes();
	}
	
	private void setInputTypes(){
		// Set Keyboard Style
		if(mkeyBoard == 0) {
			edProtein.setInputType(InputType.TYPE_CLASS_PHONE);
			edCarbs.setInputType(InputType.TYPE_CLASS_PHONE);
			edFat.setInputType(InputType.TYPE_CLASS_PHONE);
			edFiber.setInputType(InputType.TYPE_CLASS_PHONE);
			edPerSize.setInputType(InputType.TYPE_CLASS_PHONE);
			edPortionSize.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		else {
			edProtein.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			edCarbs.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			edFat.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			edFiber.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			edPerSize.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			edPortionSize.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		}
		
		// Set Keyboard scroll options
		edProtein.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edCarbs.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edFat.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// Fiber is the last field of the top row, so its key reads Done rather than Next.
		edFiber.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// Set focus options - Call next EditText on Enter
		if(Utils.TYPEOFVALUES == Utils.USAPROVALUES_VALUES_SELECTED) {
			edFat.setNextFocusDownId(R.id.edit_edt_food_nutrion_two);
			edCarbs.setNextFocusDownId(R.id.edit_edt_food_nutrion_three);
			edProtein.setNextFocusDownId(R.id.edit_edt_food_nutrion_four);
		}
		else {
			edProtein.setNextFocusDownId(R.id.edit_edt_food_nutrion_two);
			edCarbs.setNextFocusDownId(R.id.edit_edt_food_nutrion_three);
			edFat.setNextFocusDownId(R.id.edit_edt_food_nutrion_four);
		}
		
		edPerSize.setNextFocusDownId(R.id.edit_edt_advanced_nutrion_two);
		edPerSize.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		edPortionSize.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}
	
	private void calculatePoints() {
		// Initialize values to extract from the number fields
		float protein = 0;
		float carbs = 0;
		float fat = 0;
		float fiber = 0;
		float persize = 0;
		float portionsize = 0;
		
		// Get values from Edit views
		protein = Utils.getValueFromEditText(edProtein);
		carbs = Utils.getValueFromEditText(edCarbs);
		fat = Utils.getValueFromEditText(edFat);
		fiber = Utils.getValueFromEditText(edFiber);
		
		persize = Utils.getValueFromEditText(edPerSize);
		portionsize = Utils.getValueFromEditText(edPortionSize);

		// The points formula lives in Utils; this method only gathers inputs and formats the
		// result.
		float iPointsVal = Utils.calculateProPoints(protein,  carbs,  fat,  fiber,  persize,  portionsize);

		// The "." pattern with the separator hidden prints no fraction digits, rounding half-even:
		// 3.7 shows "4", 4.5 shows "4", 5.5 shows "6".
		DecimalFormat decimalFormat=new DecimalFormat(".");
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setDecimalSeparatorAlwaysShown(false);

		mBtnPoints.setText(decimalFormat.format(iPointsVal));
		
		mIsCalcValid = true;
	}

	// Event Handels
    // Listeners events.  Inner classes
    private class OnClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	// Clear empties all six fields; each setText fires the watcher, so the points text is
        	// overwritten by the zero string afterwards.
        	if(buttonClear.equals(v)) {
        		edCarbs.setText("");
            	edFiber.setText("");
            	edPerSize.setText("");
            	edPortionSize.setText("");
            	// Focus returns to whichever field sits in slot one under the current mapping.
            	if(Utils.TYPEOFVALUES == Utils.USAPROVALUES_VALUES_SELECTED) {
            		edProtein.setText("");
            		edFat.setText("");            	
            		edFat.requestFocus();
            	}
            	else {
            		edFat.setText("");
            		edProtein.setText("");
            		edProtein.requestFocus();
            	}
            	
            	//Set the points back to default text
            	String myString = myContext.getString(R.string.general_zero_value_nodp);
            	mBtnPoints.setText(myString);
    
            	
            	mIsCalcValid = true;
        	}
        	
        	if(buttonAddToFavs.equals(v)) {
            	// The favourites limit is checked first; when it is reached a paid-feature prompt
            	// shows and nothing is added.
            	boolean bFavsLimitReached = checkNumFavs.getLimitResult(myActivity);
				
				if(bFavsLimitReached) {
					paidFeature.show(myActivity, myContext.getString(R.string.paid_more_favs), true);
				}
				else {//------------------------------------
					if(mIsCalcValid == false) {
        				new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc)).show();
        			}
					else {
						// Initialize values to extract from the number fields
						float mProtein = 0;
						float mCarbs = 0;
						float mFat = 0;
						float mFiber = 0;
						
						// Initialize values to extract from the number fields
						float mPerSize = 0;
						float mPortionSize = 0;
						float mFoodWeight = 0;
						boolean mAdvancedOn = false;
						
						// Get values from Edit views
						mProtein = Utils.getValueFromTextView(edProtein);
						mCarbs = Utils.getValueFromTextView(edCarbs);
						mFat = Utils.getValueFromTextView(edFat);
						mFiber = Utils.getValueFromTextView(edFiber);
						
						mPerSize = Utils.getValueFromTextView(edPerSize);
						mPortionSize = Utils.getValueFromTextView(edPortionSize);
					
						// For an ArrayAdapter the item id equals the position, so this is the
						// selected spinner position.
						mFoodWeight = portion_spinner.getSelectedItemId();
						
						// Advanced mode is only flagged when both per-size and portion size are
						// positive; for example per-size 100 with portion 0 gives false.
						if(mPerSize > 0 && mPortionSize > 0) {mAdvancedOn = true;}
						else {mAdvancedOn = false;}
						
						// Create the Intent for the add/edit form
						Intent intent = new Intent(getActivity(), Form_AddEditFoodValuesPlus.class);
						// CLEAR_TOP with SINGLE_TOP reuses an existing form instance in the task
						// instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								      | Intent.FLAG_ACTIVITY_SINGLE_TOP);

						// Create a bundle object to pass to the called Activity
						Bundle bundle = new Bundle();
						// Favourites use launch type 1 and a fixed breakfast time of day; the
						// diary path below uses 0 and the current time of day.
						bundle.putInt("launchType", 1);
						bundle.putInt("rowId", -1);
						bundle.putString("mName", "");
						bundle.putString("mDescription", "");
						bundle.putBoolean("mAdvancedOn", mAdvancedOn);
						bundle.putDouble("mProtein", mProtein);
						bundle.putDouble("mCarbs", mCarbs);
						bundle.putDouble("mFat", mFat);
						bundle.putDouble("mFiber", mFiber);

						bundle.putDouble("mPerSize", mPerSize);
						bundle.putDouble("mPortionSize", mPortionSize);
						bundle.putInt("mFoodWeight", (int)mFoodWeight);

						bundle.putInt("mTimeOfDay", Utils.TIME_OF_DAY_BREAKFAST);
						bundle.putLong("mDate", Calendar.getInstance().getTimeInMillis());
						
						// Put the override setting
						bundle.putInt("mOverride", Utils.OVERRIDE_NONE);
						bundle.putDouble("mFixedPoints", -1);
						bundle.putDouble("mNumberOfTimes", 1);
						
						// Set the bundle data to the Intent
						intent.putExtras(bundle);

						// Start the new Activity
						startActivity(intent);		
						// The transition must be set right after startActivity to apply to this
						// launch.
						myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        			}
        		}
        	}
        	
        	// The diary path has no favourites-limit check; it only requires a valid calculation.
        	if(buttonAddToDiary.equals(v)) {
				if(mIsCalcValid == false) {
      				new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc)).show();
      			}
				else {
					// Initialize values to extract from the number fields
					float mProtein = 0;
					float mCarbs = 0;
					float mFat = 0;
					float mFiber = 0;
					
					// Initialize values to extract from the number fields
					float mPerSize = 0;
					float mPortionSize = 0;
					float mFoodWeight = 0;
					boolean mAdvancedOn = false;
					
					// Get values from Edit views
					mProtein = Utils.getValueFromTextView(edProtein);
					mCarbs = Utils.getValueFromTextView(edCarbs);
					mFat = Utils.getValueFromTextView(edFat);
					mFiber = Utils.getValueFromTextView(edFiber);
					
					mPerSize = Utils.getValueFromTextView(edPerSize);
					mPortionSize = Utils.getValueFromTextView(edPortionSize);
				
					mFoodWeight = portion_spinner.getSelectedItemId();
					
					if(mPerSize > 0 && mPortionSize > 0) {mAdvancedOn = true;}
					else {mAdvancedOn = false;}
					
					// Create the Intent for the add/edit form
					Intent intent = new Intent(getActivity(), Form_AddEditFoodValuesPlus.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							      | Intent.FLAG_ACTIVITY_SINGLE_TOP);

					// Create a bundle object to pass to the called Activity
					Bundle bundle = new Bundle();
					bundle.putInt("launchType", 0);
					bundle.putInt("rowId", -1);
					bundle.putString("mName", "");
					bundle.putString("mDescription", "");
					bundle.putBoolean("mAdvancedOn", mAdvancedOn);
					bundle.putDouble("mProtein", mProtein);
					bundle.putDouble("mCarbs", mCarbs);
					bundle.putDouble("mFat", mFat);
					bundle.putDouble("mFiber", mFiber);

					bundle.putDouble("mPerSize", mPerSize);
					bundle.putDouble("mPortionSize", mPortionSize);
					bundle.putInt("mFoodWeight", (int)mFoodWeight);

					// Utils picks the time-of-day slot for the diary entry instead of the fixed
					// breakfast used for favourites.
					bundle.putInt("mTimeOfDay", Utils.getTimeOfDay());
					bundle.putLong("mDate", Calendar.getInstance().getTimeInMillis());
					
					// Put the override setting
					bundle.putInt("mOverride", Utils.OVERRIDE_NONE);
					bundle.putDouble("mFixedPoints", -1);
					bundle.putDouble("mNumberOfTimes", 1);
					
					// Set the bundle data to the Intent
					intent.putExtras(bundle);

					// Start the new Activity
					startActivity(intent);		
					myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
      			}
        	}
        }
    }
	
	/**
	 * Shows the caption for the chosen unit; pos indexes measurementSettingArray, so that array
	 * needs at least as many entries as the spinner.
	 */
	private AdapterView.OnItemSelectedListener portionSpinnerListener = new AdapterView.OnItemSelectedListener()
	{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
        	TextView mTxtMeasurement = (TextView) getActivity().findViewById(R.id.measurement);
        	Resources res =getResources();
			String[] measurementTypes = res.getStringArray(R.array.measurementSettingArray);
			mTxtMeasurement.setText(measurementTypes[pos]);
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent){}
	};
	
	private class TabBarListener implements View.OnClickListener {
	    @Override
	    public void onClick(View v) {
	    	// The weight setting is read on every tap and passed on to the replacement calculator
	    	// tab.
	    	int actType = (int) appState.DBaseManager[5].DBGeneral.returnWeightSetting();
	    	
	    	// The left segment is this calculator, so tapping it does nothing.
	    	if(btnTabBarLeft.equals(v)) { // switch to Propoints Calc
	    		// Do nothing, we are already here
	    	}
	    	else if(btnTabBarMiddle.equals(v)) {
	    		// Middle loads calculator 1 and right loads calculator 2 in place of this tab,
	    		// along with the values type for the database.
	    		TabsFragmentActivity.group.replaceCalcTab(1, actType, Utils.getValuesTypeForDataBase());	
	    	}
	    	else if(btnTabBarRight.equals(v)) { // switch to Exercise Calc
	    		TabsFragmentActivity.group.replaceCalcTab(2, actType, Utils.getValuesTypeForDataBase());	
	    	}
	    }
	}
	
	//---------------------- Common methods --------------------------------------
	// Listener for changes to the edit text views. We want to do immediate pints calculation of even empty values.
	// Empty values are treated as zeros
	private TextWatcher mUpdatePointsListener = new TextWatcher() {
		@Override
	    public void afterTextChanged(Editable s) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// Clears the flag, then recalculates at once; calculatePoints sets it back to true
	    	// after updating the points button.
	    	mIsCalcValid = false;
	    	calculatePoints();
	    }
    };
    
    /**
     * Only logs the "message" extra from the local broadcast; it triggers no UI change.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Get extra data included in the Intent
          String message = intent.getStringExtra("message");
          Log.d("Tab2Fragement", "Got message: " + message);
        }
      };

 }
