/*
 * Sets up a manual pedometer: when the screen opens it writes the manual pedometer type to the
 * "pedometer" preferences and opens database slot 28. calcData then builds a default config in
 * pedConfig from the user's sex, their height (from the default preferences) and their goal weight
 * (from the goal database). Stride edits, the inch/cm toggle and the plus/minus buttons all change
 * the one shared pedConfig. The stride changes also recompute both step counts through
 * DBDailyValues using weightInLbs, and each change redraws the screen through setData. Save stores
 * the auto-add flag and the config, then closes the screen. calcData must have filled pedConfig
 * before any listener or setData runs.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("DefaultLocale")
public class Form_Pedometer_ManualConfig extends BaseActivity {
	
	private FragmentActivity 		myActivity;
    /**
     * Static, so every instance shares it; onCreate and onResume reassign it to the current
     * activity.
     */
    private static Context 			myContext;
    
    private MyApplication			appState;
    
    private final int 				WEIGHT_TYPE = 0;
    /**
     * Read from the "usersSex" preference in calcData and passed only to getPedometerConfig.
     */
    private int						sex = 0;
    /**
     * Always held in centimetres, whichever height unit the preferences use.
     */
    private double					heightInCms = 0.00;
    /**
     * Goal weight in pounds, passed to every steps calculation; set to 999 when the goal database
     * returns no rows.
     */
    private double					weightInLbs;
    
    private Button 					btn_cms_seg_right;
    private Button 					btn_inche_seg_left;

    private Button 					btn_num_steps_plus;
    private Button 					btn_num_steps_minus;
    
    private Button 					btn_num_stride_plus;
    private Button 					btn_num_stride_minus;
    
    private Button 					btn_pedometer_save;
    
    private TextView       			txt_stride_in;
    private TextView 				txt_steps_required;
    private TextView 				txt_steps_per_exercise;
    
    private EditText 				edt_num_steps_daily;
    private EditText 				edt_stride_length;
    
    private CheckBox 				chk_autoadd;
    /**
     * Mirrors "pedometerAutoAdd" and is written back only when the user saves.
     */
    private boolean					autoAdd;
    
    /**
     * Null until calcData builds it; every handler and setData dereference it without a check.
     */
    private DBase_DailyValues.PedometerConfig 		pedConfig;
    
 	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    myActivity = this;
	    myContext = this;
	    
	    appState = ((MyApplication) this.getApplication());	    
	    
		//Set state of pedometer to manual and read auto add flag.
		final SharedPreferences sp = getSharedPreferences("pedometer", 0);
		final SharedPreferences.Editor spEditor = sp.edit();
		// commit() writes synchronously, so simply opening this screen switches the pedometer to
		// manual, even if the user never saves.
		spEditor.putInt("pedometerType", Utils.PEDOMETER_TYPE_MANUAL);
		spEditor.commit();		
		// An auto-add flag that was never saved reads as true.
		autoAdd = sp.getBoolean("pedometerAutoAdd", true);
		pedConfig =  null;
		
		// Must run before initActivityScreen, because calcData queries DBaseManager[28].
		initOpenDataBases();
		
		initActivityScreen();			
        
        howtogoback.show(this);
        // Keeps the soft keyboard closed on entry, even though the screen has edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
   

   
	/**
	 * Binds views and listeners, then runs readDataBase, calcData and setData(true) in that order.
	 * The stride watcher is attached last, so the first fill of the field does not fire it. Later
	 * setData(true) calls from the unit and plus/minus buttons do fire it, and it reads the shown
	 * one-decimal value back into pedConfig.
	 */
	private void initActivityScreen() {
	    /***** SET OUR CONTENT VIEW *****/
	    setContentView(R.layout.activity_pedometer_manual_config);
	    
	    
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
	    
	    
	    String displayStr = myContext.getString(R.string.pedometer_title_manual);
	    setTitle(displayStr);
		getWindow().setTitleColor(Color.BLACK);		


	    txt_steps_required = (TextView)findViewById(R.id.txt_steps_required);
	    txt_steps_per_exercise = (TextView)findViewById(R.id.txt_steps_per_exercise);
	    txt_stride_in = (TextView)findViewById(R.id.txt_stride_in);
	    
	    edt_num_steps_daily = (EditText)findViewById(R.id.edt_num_steps_daily);
	    edt_stride_length = (EditText)findViewById(R.id.edt_stride_length);
		
	    btn_inche_seg_left = (Button)findViewById(R.id.btn_inche_seg_left);
	    btn_cms_seg_right = (Button)findViewById(R.id.btn_cms_seg_right);
	    // Both segment buttons get their own listener instance; onClick tells them apart by
	    // comparing the view with btn_inche_seg_left.
	    btn_inche_seg_left.setOnClickListener(new strideTypeButton());
	    btn_cms_seg_right.setOnClickListener(new strideTypeButton());
	    
	    btn_num_steps_plus = (Button)findViewById(R.id.btn_num_steps_plus);
	    btn_num_steps_minus = (Button)findViewById(R.id.btn_num_steps_minus);
	    
	    btn_num_stride_plus = (Button)findViewById(R.id.btn_num_stride_plus);
	    btn_num_stride_minus = (Button)findViewById(R.id.btn_num_stride_minus);
	    
	    btn_num_steps_plus.setOnClickListener(new buttonHandler());
	    btn_num_steps_minus.setOnClickListener(new buttonHandler());
	    btn_num_stride_plus.setOnClickListener(new buttonHandler());
	    btn_num_stride_minus.setOnClickListener(new buttonHandler());
	    
	    chk_autoadd = (CheckBox)findViewById(R.id.chk_autoadd);	    
	    chk_autoadd.setChecked(autoAdd);
	    //Save Button
	    btn_pedometer_save = (Button)findViewById(R.id.btn_pedometer_save);
	    btn_pedometer_save.setOnClickListener(new buttonHandler());
	    
	    
	    // Calls createAndResumeDbase(28) again with the same arguments that initOpenDataBases
	    // uses.
	    readDataBase();
	    
	    calcData();
	    
	    setData(true);
	    
        // Takes the typed value as the selected unit and derives the other with 2.54 cm per inch
        // (30 in becomes 76.2 cm), then recomputes both step counts from the new stride.
        edt_stride_length.addTextChangedListener(new TextWatcher(){
        	public void afterTextChanged(Editable s) {
        		if (pedConfig.strideType == Utils.PEDOMETER_STRIDE_INCHES){
        			pedConfig.strideLengthInches = Utils.getValueFromEditText(edt_stride_length);
					pedConfig.strideLengthCms = pedConfig.strideLengthInches * 2.54;
        		}
        		else{
					pedConfig.strideLengthCms = Utils.getValueFromEditText(edt_stride_length);
					pedConfig.strideLengthInches = pedConfig.strideLengthCms / 2.54;        			
        		}
        		pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
        		pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
	            // Passes false so the field being typed in is not rewritten; rewriting it would
	            // fire this watcher again.
	            setData(false);
        	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {    
			}
        });
	 }
	 
	/**
	 * Step counts are shown as whole numbers. The stride is shown only in the selected unit, to
	 * one decimal, so 76.23 displays as "76.2". When bSetStrideLength is false the stride field is
	 * left untouched and only its label and the segment buttons change.
	 */
	private void setData(boolean bSetStrideLength){
        txt_steps_required.setText(String.format("%d" , pedConfig.numberStepsTillEarn));
        txt_steps_per_exercise.setText(String.format("%d", pedConfig.numberStepsPerExercise));        
	    edt_num_steps_daily.setText(String.format("%d" , pedConfig.numberOfSteps));
	    
        if (pedConfig.strideType == Utils.PEDOMETER_STRIDE_INCHES){
        	if (bSetStrideLength)
        		edt_stride_length.setText(String.format("%1.1f", pedConfig.strideLengthInches));
        	txt_stride_in.setText(R.string.pedometer_your_stride_inches);
        }
        else{
        	if (bSetStrideLength)
        		edt_stride_length.setText(String.format("%1.1f", pedConfig.strideLengthCms));
        	txt_stride_in.setText(R.string.pedometer_your_stride_cms);            	
        }
        
        setStrideState();
	 }
	
	
	/**
	 * The selected unit gets the filled background with white text; the other gets the outline
	 * background with blue text.
	 */
	private void setStrideState(){
        if (pedConfig.strideType == Utils.PEDOMETER_STRIDE_INCHES){
        	btn_inche_seg_left.setBackgroundResource(R.drawable.btn_standard);
        	btn_cms_seg_right.setBackgroundResource(R.drawable.outlinebutton);
        	btn_inche_seg_left.setTextColor(Color.WHITE);
        	btn_cms_seg_right.setTextColor(getResources().getColor(R.color.blueButtonColor));            	            	
        }
        else{
        	btn_cms_seg_right.setBackgroundResource(R.drawable.btn_standard);
        	btn_inche_seg_left.setBackgroundResource(R.drawable.outlinebutton);
        	btn_cms_seg_right.setTextColor(Color.WHITE);
        	btn_inche_seg_left.setTextColor(getResources().getColor(R.color.blueButtonColor));            	
        }		
	}
	
	/**
	 * Replaces pedConfig with a fresh default. For a non-cm height setting, heightPrimary is feet
	 * and heightSecondary is inches, so 5 and 10 give 70 in, which is 177.8 cm.
	 */
	private void calcData(){
	        
	    if (pedConfig != null){
	    	pedConfig = null;
	    }
	    
	    //must retrieve from daily goals database which is running while this is open.

	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
	    String prefString = prefs.getString("weightSelected", "0");
	    
	    int smWeighYourSelfSetting = Utils.convertStringToInt(prefString);
	    
	    int smHeightSetting = Utils.convertStringToInt(prefs.getString("heightMeasure", "0"));
	    double smHeightPrimary = Utils.convertStringToFloat(prefs.getString("heightPrimary", "0"));
	    double smHeightSecondary = Utils.convertStringToFloat(prefs.getString("heightSecondary", "0"));
	    
	    if (smHeightSetting == Utils.HEIGHT_TYPE_CM){
	    	heightInCms = smHeightPrimary;
	    }else{
	    	//convert height to cms
	    	double heightInInches = (smHeightPrimary * 12) + smHeightSecondary;
	    	//One inch is equal to 2.54 cms
	    	heightInCms = heightInInches * 2.54;
	    	heightInCms = DBase_DailyValues.round(heightInCms, 2);	    	
	    }
	
		// A positive count means row 0 of the goal array can be read; column 4 holds the weight
		// and column 3 its unit.
		int totalNum =  appState.DBaseManager[28].DBDailyValues.searchGoalDatabase(0, true);
		
		if (totalNum > 0){
		    //goal weight and the unit it was stored in
		    float iValueRead = appState.DBaseManager[28].DBDailyValues.getGoalArrayFloat(0, 4);
		    float iSecondaryRead = appState.DBaseManager[28].DBDailyValues.getGoalArrayInteger(0, 3);
		    
		    //convert a weight stored in kgs to lbs
		    if (iSecondaryRead == Utils.WEIGHT_TYPE_KGS)
			{
		    	// Kilograms to pounds at 2.204, rounded to one decimal: 70 kg gives 154.28, shown
		    	// as 154.3.
		    	weightInLbs = Utils.floatToOneDecPlace(iValueRead * 2.204F);
			}
		    else		    
				weightInLbs = iValueRead;
		}else{
			CustomToast messageBox = new CustomToast((Activity) myActivity,myContext.getString(R.string.database_internalerror));
			messageBox.show();		        
			weightInLbs = 999; // senseless weight but will scream out that something is wrong
		}
		    


	        
        sex =  Utils.convertStringToInt(prefs.getString("usersSex", "0"));
	    
		// Both strides are rounded to one decimal before the step counts are computed, so the
		// counts match the stride the user sees.
		pedConfig = appState.DBaseManager[28].DBDailyValues.getPedometerConfig(sex, heightInCms, weightInLbs);
		
		pedConfig.strideLengthCms = DBase_DailyValues.round(pedConfig.strideLengthCms, 1);
		pedConfig.strideLengthInches = DBase_DailyValues.round(pedConfig.strideLengthInches, 1);
		pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
		pedConfig.numberStepsPerExercise  = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
	
	}
	
	/**
	 * Changes only the display unit. pedConfig already holds the stride in both units, so
	 * setData(true) just shows the other value.
	 */
	private class strideTypeButton implements Button.OnClickListener {
		public void onClick(View v) {
		    if (v == btn_inche_seg_left){
			    pedConfig.strideType = Utils.PEDOMETER_STRIDE_INCHES;				    	
		    }else{
			    pedConfig.strideType = Utils.PEDOMETER_STRIDE_CMS;
		    }
		    setData(true);
		}
	}
	
	/**
	 * The steps buttons change numberOfSteps by 100 per tap (10000 becomes 10100) and leave the
	 * step counts alone. Any other button besides save and the three named ones is treated as
	 * stride minus.
	 */
	private class buttonHandler implements Button.OnClickListener {
		public void onClick(View v) {
			if (v == btn_pedometer_save){
		    	saveData();
		    }else{
				if (v == btn_num_steps_plus){
					pedConfig.numberOfSteps += 100;											
				}else{
					if (v == btn_num_steps_minus){
						pedConfig.numberOfSteps -= 100;
					}else if (v == btn_num_stride_plus){
						pedConfig.strideLengthCms += 0.1;
						pedConfig.strideLengthInches += 0.1;
						// The step counts depend on the stride, so they are recomputed after each
						// stride change.
						pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
						pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
					}else{
						pedConfig.strideLengthCms -= 0.1;
						pedConfig.strideLengthInches -= 0.1;	
						pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
						pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
					}
					// Rewriting the stride field fires the stride watcher, which reads the shown
					// value back in, derives the other unit from it and recomputes both step
					// counts again.
					setData(true);
				}
			}
		}
	};
	
    /**
     * Daily steps are taken from the edit field rather than from pedConfig, so a typed value is
     * what gets saved. The screen then shows a confirmation, closes and slides out.
     */
    private void saveData(){
	    autoAdd = chk_autoadd.isChecked();
	    
		//Save auto add flag.
		final SharedPreferences sp = getSharedPreferences("pedometer", 0);
		final SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putBoolean("pedometerAutoAdd", autoAdd);
		spEditor.commit();
	    
		pedConfig.strideLengthCms = DBase_DailyValues.round(pedConfig.strideLengthCms, 1);
		pedConfig.strideLengthInches = DBase_DailyValues.round(pedConfig.strideLengthInches, 1);
		pedConfig.numberOfSteps = Utils.getIntFromEditText(edt_num_steps_daily);
		appState.DBaseManager[28].DBDailyValues.savePedometerConfig(pedConfig, false);
		
	    CustomToast messageBox = new CustomToast((Activity) myActivity, myContext.getString(R.string.pedometer_setup_complete));
		messageBox.show();		        

		finish();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		// The action-bar Up arrow behaves exactly like Back.
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}	
	






	private FragmentActivity getActivity() {
    	return myActivity;
    }


	//************************ DATABASE calls ***********************
    private void readDataBase() {
    	appState.createAndResumeDbase(28, (Activity) myActivity, (Context) myContext);
    }
    
    /**
     * Hides the keyboard for whichever view has focus; any exception is logged, not thrown.
     */
    private void hideKeyboard() {   
        try {
        	View view = getCurrentFocus();
        	if (view != null) {  
        	    InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); 
        	    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	}
        }
        catch (Exception iEx) { 
        	Log.e("Tab3Fragment", "hideKeyboard");
            Log.e("Tab3Fragment", "Exception", iEx);
        }
    }    
    
    private void initOpenDataBases(){
    	appState.createAndResumeDbase(28, (Activity) myActivity, (Context) myContext);   
    }
    
    /**
     * Passes the cursor to the activity only on SDK 10 or lower; on newer versions it is not
     * managed here.
     */
    public void startManagingCursor(Cursor c) {
        if (Build.VERSION.SDK_INT <= 10) {
            super.startManagingCursor(c);
        }
    }

    /**
     * Paired with onResume: slot 28 is released when the screen leaves the foreground and reopened
     * when it returns.
     */
    public void onPause() {  
		super.onPause();
		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(28);
	}

	/**
	 * Calls pauseAndDestroyDbase(28) again, after onPause has already called it.
	 */
	public void onDestroy() {      
		super.onDestroy();
		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(28);
	}
	
	/**
	 * Refreshes the activity, context and application references and reopens slot 28, which the
	 * listeners use after a resume.
	 */
	protected void onResume() {
		super.onResume();

		myActivity = this;
		myContext = this;
		
		appState = ((MyApplication) this.getApplication());
		appState.createAndResumeDbase(28, (Activity) myActivity, (Context) myContext);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
}
