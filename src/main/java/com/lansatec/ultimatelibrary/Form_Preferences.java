/*
 * Shows the settings from R.xml.preferences, writes the current values into their summaries, and
 * passes some changes on to the general database in slot 14. Slot 14 is opened in onCreate and
 * onResume and released in onPause and onDestroy. The screen listens for preference changes only
 * between onResume and onPause. When the measurement, daily points or weekly points preference
 * changes, onSharedPreferenceChanged updates its summary and writes the new value through
 * DBGeneral. The two points changes also refresh the tab screens.
 */
package com.lansatec.ultimatelibrary;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Both allowances are cached, so that a change to one can be saved together with the current
     * value of the other; onResume loads them.
     */
    private int							smDailyAllowance;
    private int							smWeeklyAllowance;    
    
    private MyApplication				appState;    
    
    private Activity 					myActivity;
    private Context 					myContext;
    
    private ListPreference 				mMeasurementSettingPreference;    
	private ListPreference				mkeyboardPreference;
    private EditTextPreference			mIncrementValue;
    private EditTextPreference			mDailyPoints;
    private EditTextPreference			mNumWeeklyActivity;

    @Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        ActionBar actionbar = getActionBar();
        if (actionbar != null){
        	actionbar.setDisplayHomeAsUpEnabled(true);
        }
        
        myActivity = this;
        myContext = this;
         
        appState = ((MyApplication) this.getApplication());
        
		appState.createAndResumeDbase(14, (Activity) myActivity, (Context) myContext);
        
        // findPreference returns null for a key that the preference XML does not define, and
        // onResume would then fail on these fields.
        mMeasurementSettingPreference = (ListPreference) getPreferenceScreen().findPreference("measurementSelected");
        mkeyboardPreference = (ListPreference) getPreferenceScreen().findPreference("keyboardPreference");
        
        mIncrementValue = (EditTextPreference) getPreferenceScreen().findPreference("incrementOffset");
        
        mDailyPoints = (EditTextPreference) getPreferenceScreen().findPreference("dailyPoints");
                
        mNumWeeklyActivity = (EditTextPreference) getPreferenceScreen().findPreference("numberOfWeeklyPoints");
        
        
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		if (item.getItemId() == android.R.id.home) {
			// Goes to the declared parent activity instead of just finishing, and plays the
			// slide-out animation.
			NavUtils.navigateUpFromSameTask(this);
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}    

    @Override
    /**
     * Releases the general database.
     */
    public void onDestroy() {

  		super.onDestroy();
        
  		appState = ((MyApplication) myActivity.getApplication());
    	appState.pauseAndDestroyDbase(14);

    }
    
    @Override
    /**
     * 	Reopens the general database and refreshes the preference summaries.
     */
    protected void onResume() {
    	
    	
    	super.onResume();
        
  		myActivity = this;
  		myContext = this; 
  		
        appState = ((MyApplication) this.getApplication());
        
		appState.createAndResumeDbase(14, (Activity) myActivity, (Context) myContext);
        
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();

    	// This runs outside the null check below, because the summary comes from DBGeneral rather
    	// than from sharedPreferences.
    	mMeasurementSettingPreference.setSummary(appState.DBaseManager[14].DBGeneral.returnMeasurementSettingPreference());

        if (sharedPreferences != null) {
        	mkeyboardPreference.setSummary(mkeyboardPreference.getEntry());
        	String tmpString = myContext.getString(R.string.settings_current_value);
        	// Reads today's daily allowance from DBGeneral, so the summary reflects the stored
        	// value rather than the raw preference string.
        	smDailyAllowance = appState.DBaseManager[14].DBGeneral.getUsersDailyAllowance(Utils.getTodaysDate(),sharedPreferences);
        	String strPointVal = Integer.toString(smDailyAllowance);
        	tmpString += strPointVal;
        	mDailyPoints.setSummary(tmpString);
        	smWeeklyAllowance = appState.DBaseManager[14].DBGeneral.getUsersWeeklyAllowance(Utils.getTodaysDate(), sharedPreferences);
        	tmpString = Integer.toString(smWeeklyAllowance);
        	// The summary is the weekly-points label followed by the number, for example the label
        	// plus "49".
        	tmpString = myContext.getString(R.string.settings_weekly_points) + tmpString;
            mNumWeeklyActivity.setSummary(tmpString);
            
    	    String increment = sharedPreferences.getString("incrementOffset", "0.5");
    	    mIncrementValue.setSummary(increment);	        	       
        }
 
        // Registered here and unregistered in onPause, so edits are handled only while the screen
        // is in the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
	public void startManagingCursor(Cursor c){
		if (Build.VERSION.SDK_INT <= 10) {
			super.startManagingCursor(c);
		}
	}
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onPause() {
		super.onPause();
		
    	appState = ((MyApplication) myActivity.getApplication());
    	appState.pauseAndDestroyDbase(14);
    	
        // Checks getPreferenceScreen() for null before unregistering the listener.
        if (getPreferenceScreen() != null)
               getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
	

	@SuppressWarnings("deprecation")
	@Override
	public boolean onSearchRequested() {
		
		// When this screen sits inside a TabActivity, the parent handles the search request;
		// otherwise the default behaviour applies.
		boolean state = true;
	    Activity parent = getParent();
	    if (parent instanceof TabActivity) {
	        // //
	        // If there's a parent then let the parent handle this
	        // //
	    	state = ((TabActivity) parent).onSearchRequested();
	    }
	    else
	    {
	    	state = super.onSearchRequested();
	    }
	    
	    return state;
		
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	    
	    // set the corresponding summary for the preference according to its key
	    
	    if (key.equals("incrementOffset")) {
	        String increment = sharedPreferences.getString("incrementOffset", "0.1");
	        mIncrementValue.setSummary(increment);
	    }	    
	    
	    if (key.equals("measurementSelected")) {
	    	String measureMent = sharedPreferences.getString("measurementSelected", "0");
	    	// The string value is parsed to an int before DBGeneral applies it, and the summary is
	    	// then read back from DBGeneral.
	    	appState.DBaseManager[14].DBGeneral.changeMeasurement(Utils.convertStringToInt(measureMent));
	    	mMeasurementSettingPreference.setSummary(appState.DBaseManager[14].DBGeneral.returnMeasurementSettingPreference());
	    }

	    if (key.equals("keyboardPreference")) {
	    	mkeyboardPreference.setSummary(mkeyboardPreference.getEntry());	    	
	    }	    

	    if (key.equals("dailyPoints")) {
        	String mStrNumPoints = myContext.getString(R.string.settings_current_value);
	        String strPointVal = sharedPreferences.getString("dailyPoints","0");
	        smDailyAllowance = Utils.convertStringToInt(strPointVal);
	        // Saves the new daily allowance together with the cached weekly one, so both are
	        // stored for today's date.
	        appState.DBaseManager[14].DBGeneral.setUsersDailyAndWeeklyAllowance(Utils.getTodaysDate(),sharedPreferences, smDailyAllowance, smWeeklyAllowance);
	        mStrNumPoints += strPointVal;
	        mDailyPoints.setSummary(mStrNumPoints);
	        // Tells the tab screens to reload, so the new allowance shows up there.
	        TabsFragmentActivity.refreshAllData();    
	    }
	    
	    
	    if (key.equals("numberOfWeeklyPoints")) {
	        // An unset weekly value reads as "49".
	        String tmpString = sharedPreferences.getString("numberOfWeeklyPoints", "49");
        	String strPointVal = myContext.getString(R.string.settings_weekly_points) + tmpString;
	        smWeeklyAllowance = Utils.convertStringToInt(tmpString);
	        // Saves the new weekly allowance together with the cached daily one.
	        appState.DBaseManager[14].DBGeneral.setUsersDailyAndWeeklyAllowance(Utils.getTodaysDate(),sharedPreferences, smDailyAllowance, smWeeklyAllowance);
	        mNumWeeklyActivity.setSummary(strPointVal);
	        TabsFragmentActivity.refreshAllData();	        	        
	    }	    
	}
}
