/*
 * Shows and edits one day's healthy-habit tallies for liquids, milk, fruit and veg, multivitamin,
 * oils and exercise. Each tally sits on a seek bar with its own minus and plus buttons. The day
 * comes from the launching intent's year, month and day extras, and the stored tallies are read
 * once from database slot 15 of the application state. Every progress change, whether dragged or
 * from a button, goes through one shared listener into setSmiles, which redraws the "n/max" labels
 * and emoticons. Tallies are written back on pause, on up-navigation and on back, and across a
 * configuration change the rebuilt layout gets its progress back through savedDetails.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_TrackHealthyChecks  extends BaseActivity {
	
	/**
	 * Holds this activity; it and myContext are passed in when the database slot is opened.
	 */
	private FragmentActivity myActivity;
	/**
	 * Static, so it is shared by every instance of this screen; it is reassigned in onCreate and
	 * onResume.
	 */
	private static Context myContext;
	private MyApplication appState;
	/**
	 * Date parts from the intent extras; the month goes straight into Calendar.set, so it must be
	 * zero-based (0 is January).
	 */
	private int mDateYear,mDateMonth,mDateDay;
	/**
	 * Day key passed to every database read and write on this screen.
	 */
	private Calendar iCal;	
	private SeekBar mLiquidsSeekbar,mMilkSeekbar,mFruitVegSeekbar,mMultiSeekBar,mOilSeekbar,mActivitySeekBar;
	private TextView mLiquidsStats,mMilkStats,mFruitStats,mMultiStats,mOilStats,mActivityStats;
	private ImageView liqSmile,milkSmile,vegSmile,oilSmile,multiSmile,activitySmile;
	private boolean bPerformSave=true;//flag so the stored details are only loaded once
	/**
	 * The six progress values carried across a configuration change, filled by saveValues and read
	 * by restoreValues.
	 */
	private int[] savedDetails;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its font settings apply to this screen's
		// views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// Extras are read only when present; otherwise the activity is asked to finish.
		if (getIntent().getExtras()!=null){
			Bundle extras = getIntent().getExtras();
			mDateYear = extras.getInt("dateValueYear");
			mDateMonth = extras.getInt("dateValueMonth");
			mDateDay = extras.getInt("dateValueDay");
		}else{
			this.finish();
		}

		this.myActivity = this;
		myContext = this;
        appState = ((MyApplication)this.getApplication());
		// Only year, month and day are set below; the time-of-day fields keep the current time
		// from getInstance.
		iCal = Calendar.getInstance();
		iCal.setFirstDayOfWeek(Calendar.SUNDAY);
		iCal.set(mDateYear, mDateMonth, mDateDay);
		// Order matters here: the slot must be open before setDetails reads it, and initScreen
		// must have found the seek bars before setDetails and setSmiles use them.
		initOpenDataBases();
        initScreen();
		setDetails();//set up values
		// Called directly because setProgress fires the listener only when the value changes, so a
		// day stored as all zeros would otherwise not refresh the labels.
		setSmiles();
		howtogoback.show(this);
	}

    private void initOpenDataBases() {
        // Opens slot 15 for this activity; setDetails and saveDetails both reach the data through
        // appState.DBaseManager[15].
        appState.createAndResumeDbase(15,myActivity,myContext);
    }

    @Override
	public void onStop() {
		super.onStop();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startManagingCursor(Cursor c) {
		// On API level 11 and later the call is swallowed, so cursors are not handed to the
		// activity to manage.
		if (Build.VERSION.SDK_INT <=10) {
			super.startManagingCursor(c);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves before slot 15 is closed on the next line, so the write goes through the
		// still-open slot.
		saveDetails();
		this.appState = ((MyApplication)myActivity.getApplication());
        appState.pauseAndDestroyDbase(15);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.myActivity = this;
		myContext = this;
		this.appState = ((MyApplication)this.getApplication());
        // Reopens slot 15 each time the screen returns to the foreground, matching the close in
        // onPause.
        appState.createAndResumeDbase(15,myActivity,myContext);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.appState = ((MyApplication)myActivity.getApplication());
        // Closes slot 15 on destroy, as onPause does.
        appState.pauseAndDestroyDbase(15);
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs for configuration changes this activity handles itself; the activity instance is
		// kept, so onCreate and setDetails do not run again.
		super.onConfigurationChanged(newConfig);
        // Must come before initScreen, because setContentView there replaces every seek bar with a
        // fresh one and the progress would be lost.
        saveValues();
        initScreen();
		// Copies the six saved values onto the new seek bars found by initScreen.
		restoreValues();//set up values
		setSmiles();
	}
	
	@Override
    public boolean onSearchRequested() {
        // When hosted as a tab, the search request is handed to the parent TabActivity and its
        // result returned.
        if (this.getParent() instanceof TabActivity) {
    		Activity parentActivity = this.getParent();
    		return parentActivity.onSearchRequested();
    	}else{
    		return super.onSearchRequested();
    	}
    }
	
	/**
	 * One listener serves all six seek bars and ignores which bar changed, so any change redraws
	 * every label and emoticon.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	setSmiles();
        }
        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    
	
	/**
	 * Reads all six progress values, writes each as a count over its daily cap, and picks an
	 * emoticon per category from fixed bands.
	 */
	private void setSmiles(){
    	int iLiqs, iMilk, iVeg, iVit, iOils, iActive;
        iLiqs = mLiquidsSeekbar.getProgress();
        iMilk = mMilkSeekbar.getProgress();
        iVeg = mFruitVegSeekbar.getProgress();
        iVit = mMultiSeekBar.getProgress();
        iOils = mOilSeekbar.getProgress();
        iActive = mActivitySeekBar.getProgress();
        
        // The denominators match the caps the plus buttons enforce in initScreen: 8, 3, 8, 1, 3
        // and 1.
        mLiquidsStats.setText(Integer.toString(iLiqs) + "/8");
        mMilkStats.setText(Integer.toString(iMilk) + "/3" );
        mFruitStats.setText(Integer.toString(iVeg) + "/8");
        mMultiStats.setText(Integer.toString(iVit) + "/1");
        mOilStats.setText(Integer.toString(iOils) + "/3");
        mActivityStats.setText(Integer.toString(iActive) + "/1");
        
        // Liquids bands: below 3 hidden, 3 to 5 "just", 6 to 7 "ok", 8 or more "happy"; for
        // example 7 shows the ok face.
        if (iLiqs < 3 ){
        	this.liqSmile.setVisibility(View.INVISIBLE);
        }else{
        	if (iLiqs >= 3 && iLiqs < 6){
        		this.liqSmile.setVisibility(View.VISIBLE);
        		this.liqSmile.setImageResource(R.drawable.emoticon_just);
        	}else{
        		if (iLiqs >= 6 && iLiqs < 8){
        			this.liqSmile.setVisibility(View.VISIBLE);
        			this.liqSmile.setImageResource(R.drawable.emoticon_ok);
        		}else{
            		this.liqSmile.setVisibility(View.VISIBLE);
            		this.liqSmile.setImageResource(R.drawable.emoticon_happy);
            	}        		
        	}
        }
        //milk
        if (iMilk == 0 ){
        	// Milk, and oils below, use one step per band: 0 hidden, 1 "just", 2 "ok", 3 or more
        	// "happy".
        	this.milkSmile.setVisibility(View.INVISIBLE);
        }else{
        	if (iMilk == 1){
        		this.milkSmile.setVisibility(View.VISIBLE);
        		this.milkSmile.setImageResource(R.drawable.emoticon_just);
        	}else{
        		if (iMilk == 2){
        			this.milkSmile.setVisibility(View.VISIBLE);
        			this.milkSmile.setImageResource(R.drawable.emoticon_ok);
        		}else{
            		this.milkSmile.setVisibility(View.VISIBLE);
            		this.milkSmile.setImageResource(R.drawable.emoticon_happy);
            	}        		
        	}
        }
        //veg
        if (iVeg < 3 ){
        	// Fruit and veg bands: below 3 hidden, 3 to 4 "just", 5 to 7 "ok", 8 or more "happy";
        	// for example 5 shows the ok face.
        	this.vegSmile.setVisibility(View.INVISIBLE);
        }else{
        	if (iVeg >= 3 && iVeg < 5){
        		this.vegSmile.setVisibility(View.VISIBLE);
        		this.vegSmile.setImageResource(R.drawable.emoticon_just);
        	}else{
        		if (iVeg >= 5 && iVeg < 8){
        			this.vegSmile.setVisibility(View.VISIBLE);
        			this.vegSmile.setImageResource(R.drawable.emoticon_ok);
        		}else{
            		this.vegSmile.setVisibility(View.VISIBLE);
            		this.vegSmile.setImageResource(R.drawable.emoticon_happy);
            	}        		
        	}
        }       
        
        //oils
        if (iOils == 0 ){
        	this.oilSmile.setVisibility(View.INVISIBLE);
        }else{
        	if (iOils == 1){
        		this.oilSmile.setVisibility(View.VISIBLE);
        		this.oilSmile.setImageResource(R.drawable.emoticon_just);
        	}else{
        		if (iOils == 2){
        			this.oilSmile.setVisibility(View.VISIBLE);
        			this.oilSmile.setImageResource(R.drawable.emoticon_ok);
        		}else{
            		this.oilSmile.setVisibility(View.VISIBLE);
            		this.oilSmile.setImageResource(R.drawable.emoticon_happy);
            	}        		
        	}
        }

        // Multivitamin and exercise are yes or no: any value of 1 or more shows the happy face,
        // and 0 hides it.
        if (iVit >= 1 ){
        	this.multiSmile.setVisibility(View.VISIBLE);
        	this.multiSmile.setImageResource(R.drawable.emoticon_happy);
        }else{
        	this.multiSmile.setVisibility(View.INVISIBLE);
        }
        
        if (iActive >= 1 ){
        	this.activitySmile.setVisibility(View.VISIBLE);
        	this.activitySmile.setImageResource(R.drawable.emoticon_happy);
        }else{
            this.activitySmile.setVisibility(View.INVISIBLE);
        }

        
	}

	/**
	 * Snapshots current progress into savedDetails in index order liquids, milk, fruit and veg,
	 * multivitamin, oils, exercise; restoreValues reads the same indices.
	 */
	private void saveValues(){
		int iLiqs, iMilk, iVeg, iVit, iOils, iActive;
        iLiqs = mLiquidsSeekbar.getProgress();
        iMilk = mMilkSeekbar.getProgress();
        iVeg = mFruitVegSeekbar.getProgress();
        iVit = mMultiSeekBar.getProgress();
        iOils = mOilSeekbar.getProgress();
        iActive = mActivitySeekBar.getProgress();
		this.savedDetails = new int[10];
		savedDetails[0] = iLiqs;
		savedDetails[1] = iMilk;
		savedDetails[2] = iVeg;
		savedDetails[3] = iVit;
		savedDetails[4] = iOils;
		savedDetails[5] = iActive;
	}
	
	/**
	 * Expects saveValues to have run first, since savedDetails is null until then.
	 */
	private void restoreValues(){
    	int iLiqs, iMilk, iVeg, iVit, iOils, iActive;
        iLiqs = savedDetails[0];
        iMilk = savedDetails[1];
        iVeg = savedDetails[2];
        iVit = savedDetails[3];
        iOils = savedDetails[4];
        iActive = savedDetails[5] ;
        // Each setProgress fires the shared listener when the value differs, and
        // onConfigurationChanged also calls setSmiles afterwards.
        mLiquidsSeekbar.setProgress(iLiqs);
        mMilkSeekbar.setProgress(iMilk);
        mFruitVegSeekbar.setProgress(iVeg);
        mMultiSeekBar.setProgress(iVit );
        mOilSeekbar.setProgress(iOils);
        mActivitySeekBar.setProgress(iActive);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	// Stores the tallies before navigation to the parent starts.
	        	saveDetails();
	            // app icon in action bar clicked; go up to the parent activity
	            NavUtils.navigateUpFromSameTask(this);
				// Plays the slide-right transition for the return to the parent.
				overridePendingTransition( R.anim.trans_right_in, R.anim.trans_right_out );
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stores the current tallies; onPause saves them again as the activity leaves.
		saveDetails();
	}
	
	private void initScreen(){
		// Inflating the layout again creates new views, so every view field and listener below is
		// looked up and attached again on each call.
		setContentView(R.layout.activity_health_choices);
		getActionBar().setDisplayHomeAsUpEnabled(true);
        liqSmile = (ImageView) this.findViewById(R.id.health_liquids_icon_ok);
        milkSmile = (ImageView) this.findViewById(R.id.health_milk_icon_ok);
        vegSmile = (ImageView) this.findViewById(R.id.health_veg_icon_ok);
        multiSmile = (ImageView) this.findViewById(R.id.health_multi_icon_ok);
        oilSmile = (ImageView) this.findViewById(R.id.health_oils_icon_ok);
        activitySmile = (ImageView) this.findViewById(R.id.health_exercise_icon_ok); 
        
        mLiquidsSeekbar = (SeekBar) this.findViewById(R.id.liquids_seekbar);
        mMilkSeekbar = (SeekBar) this.findViewById(R.id.milk_seekbar);
        mFruitVegSeekbar = (SeekBar) this.findViewById(R.id.veg_seekbar);
        mMultiSeekBar = (SeekBar) this.findViewById(R.id.multi_seekbar);
        mOilSeekbar = (SeekBar) this.findViewById(R.id.oils_seekbar);
        mActivitySeekBar = (SeekBar) this.findViewById(R.id.exercise_seekbar);
        mLiquidsStats = (TextView) this.findViewById(R.id.health_liquids_txt_stats);
        mMilkStats = (TextView) this.findViewById(R.id.health_milk_txt_stats);
        mFruitStats = (TextView) this.findViewById(R.id.health_veg_txt_stats);
        mMultiStats = (TextView) this.findViewById(R.id.health_multi_txt_stats); 
        mOilStats = (TextView) this.findViewById(R.id.health_oils_txt_stats);
        mActivityStats = (TextView) this.findViewById(R.id.health_exercise_txt_stats);
		
		//Add button functions
        Button button = (Button) findViewById(R.id.btn_minus_liquids);
        // Each minus button steps its bar down by one and stops at 0.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mLiquidsSeekbar.getProgress();
            	if (iVal>=1){
            		mLiquidsSeekbar.setProgress(iVal-1);
            	}
            }
        });

        button = (Button) findViewById(R.id.btn_plus_liquids);
        // Each plus button steps its bar up by one and stops at its cap; for liquids the cap is 8,
        // so a press at 8 does nothing.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mLiquidsSeekbar.getProgress();
            	if (iVal<8){
            		mLiquidsSeekbar.setProgress(iVal+1);
            	}
            }
        });

        //MILK
        button = (Button) findViewById(R.id.btn_minus_milk);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mMilkSeekbar.getProgress();
            	if (iVal>=1){
            		mMilkSeekbar.setProgress(iVal-1);
            	}
            }
        });

        button = (Button) findViewById(R.id.btn_plus_milk);
        // The milk cap is 3, as is the oils cap below.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mMilkSeekbar.getProgress();
            	if (iVal<3){
            		mMilkSeekbar.setProgress(iVal+1);
            	}
            }
        });

        //veg
        button = (Button) findViewById(R.id.btn_minus_veg);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mFruitVegSeekbar.getProgress();
            	if (iVal>=1){
            		mFruitVegSeekbar.setProgress(iVal-1);
            	}
            }
        });

        button = (Button) findViewById(R.id.btn_plus_veg);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mFruitVegSeekbar.getProgress();
            	if (iVal<8){
            		mFruitVegSeekbar.setProgress(iVal+1);
            	}
            }
        });

        //vit
        button = (Button) findViewById(R.id.btn_minus_multivit);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mMultiSeekBar.getProgress();
            	if (iVal>=1){
            		mMultiSeekBar.setProgress(iVal-1);
            	}
            }
        });

        button = (Button) findViewById(R.id.btn_plus_multivit);
        // The multivitamin cap is 1, so the pair works as a yes or no toggle; exercise below works
        // the same way.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mMultiSeekBar.getProgress();
            	if (iVal<1){
            		mMultiSeekBar.setProgress(iVal+1);
            	}
            }
        });

        //oils
        button = (Button) findViewById(R.id.btn_minus_oils);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mOilSeekbar.getProgress();
            	if (iVal>=1){
            		mOilSeekbar.setProgress(iVal-1);
            	}
            }
        });

        button = (Button) findViewById(R.id.btn_plus_oils);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mOilSeekbar.getProgress();
            	if (iVal<3){
            		mOilSeekbar.setProgress(iVal+1);
            	}
            }
        });       

        button = (Button) findViewById(R.id.btn_minus_exercise);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mActivitySeekBar.getProgress();
            	if (iVal>=1){
            		mActivitySeekBar.setProgress(iVal-1);
            	}
            }
        });

        button = (Button) findViewById(R.id.btn_plus_exercise);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int iVal;
            	iVal = mActivitySeekBar.getProgress();
            	if (iVal<1){
            		mActivitySeekBar.setProgress(iVal+1);
            	}
            }
        });
        
        //set up change listeners
        mLiquidsSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        // All six bars share seekBarChangeListener, so a setProgress from any button also reaches
        // setSmiles.
        mMilkSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        mFruitVegSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        mMultiSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        mOilSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        mActivitySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

	}
	
	/**
	 * Loads the day's stored tallies into the seek bars, but only on its first call.
	 */
	private void setDetails(){
        int iVal1, iVal2, iVal3, iVal4, iVal5, iVal6 ;
        if (bPerformSave){
            bPerformSave = false;
            // Fields 2 to 7 of the day's health record map in order to liquids, milk, fruit and
            // veg, multivitamin, oils and exercise, the same order saveDetails passes to
            // setHealthyValues.
            iVal1 = appState.DBaseManager[15].DBDailyValues.getHealthDayField(iCal, 2);
            iVal2 = appState.DBaseManager[15].DBDailyValues.getHealthDayField(iCal, 3);
            iVal3 = appState.DBaseManager[15].DBDailyValues.getHealthDayField(iCal, 4);
            iVal4 = appState.DBaseManager[15].DBDailyValues.getHealthDayField(iCal, 5);
            iVal5 = appState.DBaseManager[15].DBDailyValues.getHealthDayField(iCal, 6);
            iVal6 = appState.DBaseManager[15].DBDailyValues.getHealthDayField(iCal, 7);
            mLiquidsSeekbar.setProgress(iVal1);
            mMilkSeekbar.setProgress(iVal2);
            mFruitVegSeekbar.setProgress(iVal3);
            mMultiSeekBar.setProgress(iVal4);
            mOilSeekbar.setProgress(iVal5);
            mActivitySeekBar.setProgress(iVal6);

		}
	}

	
	/**
	 * Writes the six current progress values for the day held in iCal.
	 */
	private void saveDetails(){
		int iLiqs, iMilk, iVeg, iVit, iOils, iActive;
        iLiqs = mLiquidsSeekbar.getProgress();
        iMilk = mMilkSeekbar.getProgress();
        iVeg = mFruitVegSeekbar.getProgress();
        iVit = mMultiSeekBar.getProgress();
        iOils = mOilSeekbar.getProgress();
        iActive = mActivitySeekBar.getProgress() ;
		// If slot 15 or its DBDailyValues is null, the write is skipped without any error.
		if (appState.DBaseManager[15] != null){
			if (appState.DBaseManager[15].DBDailyValues != null){
                appState.DBaseManager[15].DBDailyValues.setHealthyValues(iCal, iLiqs, iMilk, iVeg, iVit, iOils, iActive);				
			}
		}
	}
	
    
}
