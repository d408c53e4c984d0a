/*
 * Lets the user set up a pedometer: a daily step target, a stride length in inches or centimetres,
 * and two tick-box options, then saves them. On creation it records the pedometer type in the
 * "pedometer" preferences and opens database slot 28. calcData then builds a PedometerConfig from
 * the user's sex and height in the default preferences and the goal weight in that database. The
 * single pedConfig object is the shared state: the unit toggle, plus/minus buttons and stride text
 * watcher all change it, recompute the two step figures and redraw through setData. Saving writes
 * the tick boxes to preferences and the config to the database, then asks a yes/no question whose
 * answer is stored before the screen closes.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("DefaultLocale")
public class Form_Pedometer_FitBitConfig extends BaseActivity
{
	/**
	 * Static, but reassigned to the current instance in onCreate and onResume; used for string
	 * lookups, preferences and toasts.
	 */
	private static Context myContext;
	private Button btn_pedometer_save, btn_inche_seg_left, btn_cms_seg_right;
	private Button btn_num_steps_plus, btn_num_steps_minus, btn_num_stride_plus, btn_num_stride_minus;
	private EditText edt_num_steps_daily, edt_stride_length;
	private TextView txt_steps_required, txt_steps_per_exercise, txt_stride_in;
	private CheckBox chk_autoadd, chk_autosync;
	private FragmentActivity myActivity;
	private MyApplication appState;
	/**
	 * Null until calcData runs inside initActivityScreen; every click handler and the text watcher
	 * dereference it, so they rely on calcData having already built it.
	 */
	private DBase_DailyValues.PedometerConfig pedConfig;
	private boolean autoAdd, autoSync;
	private final int WEIGHT_TYPE = 0;
	private int sex = 0;
	/**
	 * Both are derived in calcData; weightInLbs is passed to every steps-till-earn and
	 * steps-per-exercise recalculation.
	 */
	private double weightInLbs, heightInCms = 0;

	@Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its font handling to views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		SharedPreferences.Editor editor;
		super.onCreate(savedInstanceState);
		myActivity = this;
		myContext = this;
		appState = ((MyApplication) this.getApplication());
		
		// Mode 0 is MODE_PRIVATE. The type is written on every creation, before the screen is
		// built, so it is recorded even if the user leaves without saving; commit writes
		// synchronously.
		SharedPreferences prefs = getSharedPreferences("pedometer", 0);
		editor = prefs.edit();
		editor.putInt("pedometerType", Utils.PEDOMETER_TYPE_FITBIT_NEW);
		editor.commit();
		// Both options default to true when the keys are absent, so a first visit shows both boxes
		// ticked.
		autoAdd = prefs.getBoolean("pedometerAutoAdd", true);
		autoSync = prefs.getBoolean("pedometerAutoSync", true);	
		pedConfig = null;
		
		// The database must be open before initActivityScreen, because calcData reads the goal and
		// the pedometer config from slot 28.
		initOpenDataBases();
		initActivityScreen();
		// Keeps the soft keyboard hidden on entry even though the layout holds edit fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		howtogoback.show(this);
	}
	
	private void initActivityScreen()
	{
		this.setContentView(R.layout.activity_pedometer_fitbit_config);
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        String titleString = myContext.getString(R.string.pedometer_title_fitbit);
        this.setTitle(titleString);
        this.getWindow().setTitleColor(Color.BLACK);
        
		txt_steps_required = (TextView) findViewById(R.id.txt_steps_required);
		txt_steps_per_exercise = (TextView) findViewById(R.id.txt_steps_per_exercise);
		txt_stride_in = (TextView) findViewById(R.id.txt_stride_in);
		edt_num_steps_daily = (EditText) findViewById(R.id.edt_num_steps_daily);
		edt_stride_length = (EditText) findViewById(R.id.edt_stride_length);
		btn_inche_seg_left = (Button) findViewById(R.id.btn_inche_seg_left);
		btn_cms_seg_right = (Button) findViewById(R.id.btn_cms_seg_right);
		btn_inche_seg_left.setOnClickListener(new strideTypeButton());
		btn_cms_seg_right.setOnClickListener(new strideTypeButton());
		btn_num_steps_plus = (Button) findViewById(R.id.btn_num_steps_plus);
		btn_num_steps_minus = (Button) findViewById(R.id.btn_num_steps_minus);
		btn_num_stride_plus = (Button) findViewById(R.id.btn_num_stride_plus);
		btn_num_stride_minus = (Button) findViewById(R.id.btn_num_stride_minus);
		btn_num_steps_plus.setOnClickListener(new buttonHandler());
		btn_num_steps_minus.setOnClickListener(new buttonHandler());
		btn_num_stride_plus.setOnClickListener(new buttonHandler());
		btn_num_stride_minus.setOnClickListener(new buttonHandler());

		
		chk_autoadd = (CheckBox)findViewById(R.id.chk_autoadd);
		chk_autoadd.setChecked(autoAdd);
		chk_autosync = (CheckBox)findViewById(R.id.chk_autosync);
		chk_autosync.setChecked(autoSync);	
		
		btn_pedometer_save = (Button) findViewById(R.id.btn_pedometer_save);
		btn_pedometer_save.setOnClickListener(new buttonHandler());
		// Order matters: calcData creates pedConfig, and only then can setData(true) fill every
		// field, including the stride box.
		readDataBase();
		calcData();
		setData(true);
		
		// The watcher is attached after the first setData, so the initial stride text does not
		// fire it; later setData(true) calls from the buttons do fire it, and it re-reads the
		// one-decimal value just written.
		edt_stride_length.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The typed value is taken in the selected unit and converted to the other, e.g.
				// 30 inches gives 76.2 cm; setData(false) then leaves the stride box alone, since
				// rewriting it here would fire this watcher again.
				if (pedConfig.strideType == Utils.PEDOMETER_STRIDE_INCHES)
				{
					pedConfig.strideLengthInches = Utils.getValueFromEditText(edt_stride_length);
					pedConfig.strideLengthCms = pedConfig.strideLengthInches * 2.54;
				}
				else
				{
					pedConfig.strideLengthCms = Utils.getValueFromEditText(edt_stride_length);
					pedConfig.strideLengthInches = pedConfig.strideLengthCms/2.54;
				}
				pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);				
				pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
				setData(false);
			}
		});
	}
	
	/**
	 * Refreshes every display from pedConfig; bSetStrideLength says whether the stride box is
	 * rewritten, formatted to one decimal, e.g. 76.2.
	 */
	private void setData(boolean bSetStrideLength)
	{
		txt_steps_required.setText(String.format("%d",pedConfig.numberStepsTillEarn));
		txt_steps_per_exercise.setText(String.format("%d",pedConfig.numberStepsPerExercise));
		edt_num_steps_daily.setText(String.format("%d",pedConfig.numberOfSteps));
		if (pedConfig.strideType == Utils.PEDOMETER_STRIDE_INCHES)
		{
			if (bSetStrideLength)
				edt_stride_length.setText(String.format("%1.1f",pedConfig.strideLengthInches));
			txt_stride_in.setText(R.string.pedometer_your_stride_inches);
		}
		else
		{
			if (bSetStrideLength)
				edt_stride_length.setText(String.format("%1.1f",pedConfig.strideLengthCms));
			txt_stride_in.setText(R.string.pedometer_your_stride_cms);			
		}
		setStrideState();
	}
	
	/**
	 * Shows the selected unit as a filled button with white text and the other as an outlined
	 * button with blue text.
	 */
	private void setStrideState()
	{ 
		if (pedConfig.strideType == Utils.PEDOMETER_STRIDE_INCHES)
		{
			btn_inche_seg_left.setBackgroundResource(R.drawable.btn_standard);
			btn_cms_seg_right.setBackgroundResource(R.drawable.outlinebutton);
			btn_inche_seg_left.setTextColor(Color.WHITE);
			btn_cms_seg_right.setTextColor(this.getResources().getColor(R.color.blueButtonColor));
		}
		else
		{
			btn_cms_seg_right.setBackgroundResource(R.drawable.btn_standard);
			btn_inche_seg_left.setBackgroundResource(R.drawable.outlinebutton);
			btn_cms_seg_right.setTextColor(Color.WHITE);
			btn_inche_seg_left.setTextColor(this.getResources().getColor(R.color.blueButtonColor));			
		}
	}
	
	/**
	 * Rebuilds pedConfig from scratch, so any unsaved edits in the old object are discarded.
	 */
	private void calcData()
	{
		if (pedConfig != null)
			pedConfig = null;
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		String prefString;
		int smWeighYourSelfSetting, smHeightSetting;
		double smHeightPrimary, smHeightSecondary;

		prefString = myPrefs.getString("weightSelected", "0");
		smWeighYourSelfSetting = Utils.convertStringToInt(prefString);
		smHeightSetting = Utils.convertStringToInt(myPrefs.getString("heightMeasure", "0"));
		smHeightPrimary = Utils.convertStringToFloat(myPrefs.getString("heightPrimary", "0"));
		smHeightSecondary = Utils.convertStringToFloat(myPrefs.getString("heightSecondary", "0"));
		// A height not in centimetres is read as feet plus inches, e.g. 5 ft 10 in gives (60 + 10)
		// * 2.54 = 177.8 cm, rounded to two places.
		if (smHeightSetting == Utils.HEIGHT_TYPE_CM)
			heightInCms = smHeightPrimary;
		else
		{
			heightInCms = (((smHeightPrimary*12) + smHeightSecondary)*2.54);
			heightInCms = DBase_DailyValues.round(heightInCms, 2);
		}
		// A positive count means a goal row exists; the float read is the weight and the integer
		// read is compared against the weight unit codes.
		int totalNum = appState.DBaseManager[28].DBDailyValues.searchGoalDatabase(0, true);
		if (totalNum > 0) // Ok, got a weight goal. If it is not pounds, convert to lbs
		{
			float iValueRead = appState.DBaseManager[28].DBDailyValues.getGoalArrayFloat(0, 4);
			float iSecondaryRead = appState.DBaseManager[28].DBDailyValues.getGoalArrayInteger(0, 3);
			// A goal stored in kilograms is converted, for example 80 kg * 2.204 = 176.3 lbs; one
			// stored in pounds is used unchanged.
			if ((smWeighYourSelfSetting == Utils.WEIGHT_TYPE_STONES) || (smWeighYourSelfSetting == Utils.WEIGHT_TYPE_LBS))
			{
				if (iSecondaryRead == Utils.WEIGHT_TYPE_KGS)
					weightInLbs = Utils.floatToOneDecPlace(iValueRead * 2.204F);
				else
					weightInLbs = iValueRead;
			}
			else
				weightInLbs = (iSecondaryRead == Utils.WEIGHT_TYPE_KGS) ? Utils.floatToOneDecPlace(iValueRead * 2.204F) : iValueRead;
		}
		else
		{
			// With no goal row an error toast is shown and a weight of 999 is used for all later
			// step calculations.
			new CustomToast(myActivity, myContext.getString(R.string.database_internalerror)).show();
			weightInLbs = 999;
		}
		sex = Utils.convertStringToInt(myPrefs.getString("usersSex", "0"));
		// Strides are rounded to one decimal before the step figures are computed, so the figures
		// match the lengths shown.
		pedConfig = appState.DBaseManager[28].DBDailyValues.getPedometerConfig(sex, heightInCms, weightInLbs);
		pedConfig.strideLengthCms = DBase_DailyValues.round(pedConfig.strideLengthCms, 1);
		pedConfig.strideLengthInches = DBase_DailyValues.round(pedConfig.strideLengthInches, 1);
		pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
		pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);		
	}
	
	private void saveData()
	{
	    AlertDialog.Builder alertDialogBuilder; // Dialog box Builder
	    SharedPreferences.Editor editor;
		
		/**********************************************
		 * First, save the pedometer tickbox options
		 **********************************************/
		autoAdd = chk_autoadd.isChecked();
		// The tick-box options are stored before the config itself.
		SharedPreferences prefs = getSharedPreferences("pedometer", 0);
		editor = prefs.edit();
		editor.putBoolean("pedometerAutoAdd", autoAdd);
		editor.commit();	
		autoSync = chk_autosync.isChecked();	
		editor.putBoolean("pedometerAutoSync", autoSync);
		editor.commit();
		
		// Rounded again because the plus/minus buttons add or subtract 0.1, which leaves binary
		// rounding noise such as 76.30000000000001.
		pedConfig.strideLengthCms = DBase_DailyValues.round(pedConfig.strideLengthCms, 1);
		pedConfig.strideLengthInches = DBase_DailyValues.round(pedConfig.strideLengthInches, 1);		
		// The daily steps come from the edit box, so a typed value overrides the plus/minus
		// changes, which setData had already written into that box.
		pedConfig.numberOfSteps = Utils.getIntFromEditText(edt_num_steps_daily);
		appState.DBaseManager[28].DBDailyValues.savePedometerConfig(pedConfig, false);
		
		// The dialog cannot be cancelled, so the user must pick a button; both store
		// pedometerSyncTwelve, show a completion toast and finish with a slide animation.
		alertDialogBuilder = new AlertDialog.Builder(myActivity);
 		alertDialogBuilder.setMessage(myContext.getText(R.string.pedometer_sync_last_twelve)).setCancelable(false)
 		.setPositiveButton(myContext.getText(R.string.pedometer_sync_yes),new DialogInterface.OnClickListener()
 		{
       	    //if this button is clicked, enable syncing of the last twelve and finish
 		    public void onClick(DialogInterface dialog,int id)
  		    { 
				SharedPreferences prefs = getSharedPreferences("pedometer", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("pedometerSyncTwelve", true);
				editor.commit();				
				new CustomToast(myActivity, myContext.getString(R.string.pedometer_setup_complete)).show();				
				// Finishing leads to onPause and onDestroy, which release database slot 28.
				Form_Pedometer_FitBitConfig.this.finish();
				Form_Pedometer_FitBitConfig.this.overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);					
  		    }
  		}).setNegativeButton(myContext.getText(R.string.pedometer_sync_no),new DialogInterface.OnClickListener()
  		{
       	    //if this button is clicked, disable syncing of the last twelve and finish
		    public void onClick(DialogInterface dialog,int id)
		    { 
		    	SharedPreferences prefs = getSharedPreferences("pedometer", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("pedometerSyncTwelve", false);
				editor.commit();				
				new CustomToast(myActivity, myContext.getString(R.string.pedometer_setup_complete)).show();
				Form_Pedometer_FitBitConfig.this.finish();
				Form_Pedometer_FitBitConfig.this.overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);	
		    }
		});
 		//create and display the box
		AlertDialog alert = alertDialogBuilder.create();
		alert.show(); // Show it
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retVal;
		
		// The home arrow enabled in initActivityScreen acts exactly like the back key.
		if(item.getItemId() == android.R.id.home)
		{
			super.onBackPressed();
			retVal = true;
		}
		else
			retVal = super.onOptionsItemSelected(item);
		return retVal;		
	}
	

	/**
	 * Only switches the unit; lengths in both units are already held, so setData(true) shows the
	 * existing stride in the new unit and redraws the toggle.
	 */
	private class strideTypeButton implements View.OnClickListener
	{
		public void onClick(View v)
		{
			if (v == btn_inche_seg_left)
				pedConfig.strideType = Utils.PEDOMETER_STRIDE_INCHES;
			else
				pedConfig.strideType = Utils.PEDOMETER_STRIDE_CMS;
			setData(true);
		}
	}

	/**
	 * Shared by the save button and all four plus/minus buttons; it tells them apart by comparing
	 * the clicked view with the stored fields.
	 */
	private class buttonHandler implements View.OnClickListener
	{
		public void onClick(View v)
		{
			if (v == btn_pedometer_save)
			{
				saveData();
			}
			else
			{
				// The daily step target moves in steps of 100 per press.
				if (v == btn_num_steps_plus)
					pedConfig.numberOfSteps = pedConfig.numberOfSteps + 100;
				else if (v == btn_num_steps_minus)
					pedConfig.numberOfSteps = pedConfig.numberOfSteps - 100;
				else if (v == btn_num_stride_plus)
				{
					// Each press adds 0.1 to both stored lengths and recomputes the two step
					// figures before the display is refreshed.
					pedConfig.strideLengthCms = pedConfig.strideLengthCms + 0.1;
					pedConfig.strideLengthInches = pedConfig.strideLengthInches + 0.1;
					pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
					pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
				}
				else
				{
					// Any other view reaching this branch is treated as the stride-minus button.
					pedConfig.strideLengthCms = pedConfig.strideLengthCms - 0.1;
					pedConfig.strideLengthInches = pedConfig.strideLengthInches - 0.1;
					pedConfig.numberStepsTillEarn = appState.DBaseManager[28].DBDailyValues.getStepsTillEarn(pedConfig, weightInLbs);
					pedConfig.numberStepsPerExercise = appState.DBaseManager[28].DBDailyValues.getStepsPerExercise(pedConfig, weightInLbs);
				}
				setData(true);
			}
		}
	}
	
	/**
	 * Opens slot 28 again after initOpenDataBases; called from initActivityScreen just before
	 * calcData.
	 */
	private void readDataBase()
	{
		appState.createAndResumeDbase(28, myActivity, myContext);
	}

	private void initOpenDataBases()
	{
		appState.createAndResumeDbase(28, myActivity, myContext);
	}
	
	/**
	 * On newer API levels the call is ignored, so cursors passed here are not closed by the
	 * activity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void startManagingCursor(Cursor c)
	{
		// Only let the activity manage cursors on old API levels
		if (Build.VERSION.SDK_INT <= 10)
			super.startManagingCursor(c);
	}
	
	/**
	 * Slot 28 is released whenever the activity leaves the foreground, so database calls are only
	 * valid between onResume and onPause.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		// Re-fetches the application object through the activity before releasing the slot.
		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(28);
	}

	@Override
	public void onDestroy()
	{
		// Releases slot 28 again on destruction, after onPause has already done so.
		super.onDestroy();
		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(28);
	}	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		myActivity = this;
		myContext = this;
		appState = ((MyApplication) this.getApplication());
		// Reopens the slot released in onPause, so clicks after returning to the screen still
		// reach the database.
		appState.createAndResumeDbase(28, myActivity, myContext);
	}
	
    /**
     * Only delegates to the superclass; nothing on this screen is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

}
