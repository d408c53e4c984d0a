package com.lansatec.ultimatelibrary;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Second provider. It keeps its own static manager and settings, separate from WeightWidget, and
 * shares them between the provider and its UpdateService.
 */
public class Widget extends AppWidgetProvider {

	//Connections for database
	private static DataBase_Manager DBaseManager;
	
	//get vars for widget to calc
	private static int mFirstDayOfWeek;
	private static int mActivityDayIEarn;
	private static float mPointsType;

	//debugs
	private static final String TAG = "MyLogs";
	public static boolean bRefuseToRun = false;
	private static boolean bIfDebug = false;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (bIfDebug) Log.d(TAG, "onUpdate");
		// Perform the update in a service
		Intent widgetUpdateIntent = new Intent(context, UpdateService.class);
	    context.startService(widgetUpdateIntent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		if (bIfDebug) Log.d(TAG, "onDeleted");
	}

	@Override
	public void onEnabled(Context context) {
		if (bIfDebug) Log.d(TAG, "onEnabled");
	}
	
	/**********************************************************************************************************************
	 * Setup for the Widget
	 **********************************************************************************************************************/
	/** 
	 * Common code for widget when grabbing database info
	 * @param ctx : Application context
	 * @return if the app has ever been ran and need to show "no data" read out
	 */
	private static boolean setupForWidget(Context ctx) {
		
		boolean bWillRun = true; //to track if would run for database
		
		// Only the first call per process opens the databases and checks appHasRun(). Later
		// calls always report true.
		if (DBaseManager == null ) {
			DBaseManager = new DataBase_Manager();
			if (DBaseManager != null) {
				DBaseManager.initalOpenDataBases(null, ctx);
				//catch if this is just first time application has ever been run or not
		        //so that it doesn't crash the buildUpdate method
		        bWillRun = DBaseManager.DBGeneral.appHasRun();
			}
		}
		
		// When false, the three settings fields keep whatever an earlier call stored. They are
		// read only in the data branch.
		if (bWillRun) {
			/*************************************************************************************************************************
			 * Set up Widget
			 *************************************************************************************************************************/
			/*-------- Get First Day of Week -------*/
	    	mFirstDayOfWeek = (int) DBaseManager.DBGeneral.returnFirstDayOfWeek() - 1;
	    	// The diary stores a Calendar day; less one it counts from 0, and the switch moves it back
	    	// into Calendar's 1..7 day range, e.g. 0 becomes 1 (Calendar.SUNDAY). Any other value is kept.
	    	switch (mFirstDayOfWeek) {
	    	case 0: 
	    		mFirstDayOfWeek = 1;
	    		break;
	    	case 1: 
	    		mFirstDayOfWeek = 2;
	    		break;
	    	case 2: 
	    		mFirstDayOfWeek = 3;
	    		break;
	    	case 3: 
	    		mFirstDayOfWeek = 4;
	    		break;
	    	case 4: 
	    		mFirstDayOfWeek = 5;
	    		break;
	    	case 5: 
	    		mFirstDayOfWeek = 6;
	    		break;
	    	case 6: 
	    		mFirstDayOfWeek = 7;
	    		break;
			}
	    	
			/*-------- Get Activity Day Earn Value -------*/
			mActivityDayIEarn = (int) DBaseManager.DBShared.getGeneralData(1);

			/*-------- points type -------*/
			mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
		}
		
		return bWillRun;
	}

	@Override
	public void onDisabled(Context context) {
		if (bIfDebug) Log.d(TAG, "onDisabled");
		
		//Close Database
		if (DBaseManager != null) {
			DBaseManager.closeDataBases();
			DBaseManager = null;
		}
	}

	/**********************************************************************************************************************
	 * Update Widget View
	 ***********************************************************************************************************************/
	public static class UpdateService extends Service {
	    @Override
	    public void onStart(Intent intent, int startId) {
	    	if (bIfDebug) Log.d(TAG, "UpdateService");
	        // Build the widget update for today
	        RemoteViews updateViews = buildUpdate(this);

	        // Push update for this widget to the home screen
	        ComponentName thisWidget = new ComponentName(this, Widget.class);
	        AppWidgetManager manager = AppWidgetManager.getInstance(this);
	        manager.updateAppWidget(thisWidget, updateViews);
	    }

	    /**
	     * Build a widget update to show the current days stats in usage.
	     */
		public RemoteViews buildUpdate(Context ctxUS) {
	    	
	        /*************************************************************************************************************************
			 * If user hasn't opened application, set defaults and return
			 *************************************************************************************************************************/
	        //Connect and open databases
	        boolean bAppHasRun = Widget.setupForWidget(ctxUS);
			
			// Get resources
			Resources res = ctxUS.getResources();
			
			RemoteViews updateViews = new RemoteViews(ctxUS.getPackageName(),R.layout.widget);

			// Get Day Name Array
			String[] dayNames = res.getStringArray(R.array.day_names);
	        
	        //Check to see if user has never opened application
			if (!bAppHasRun || bRefuseToRun) { //if app has never been ran
				
				if (bIfDebug) Log.d(TAG, "not running");
				
				//initial setting of widget to show app hasn't been run yet
				/*-------- Setup Calendar to today -------*/
				Calendar myCal = Calendar.getInstance(); 
				// Does not change DAY_OF_WEEK, which always returns 1 = Sunday through 7 =
				// Saturday.
				myCal.setFirstDayOfWeek(Calendar.SUNDAY);
		    	
				int mDayOfWeek = myCal.get(Calendar.DAY_OF_WEEK); //Calendar -- day of the week -- Gets 1 = Sun, 2 = Mon, 3 = Tue, etc
		    	int mDayOfMonth = myCal.get(Calendar.DAY_OF_MONTH); //Calendar -- day of the month -- Gets 1-31
		    	
		    	//Set textviews
				updateViews.setTextViewText(R.id.widget_widget_date, Integer.toString(mDayOfMonth));
				// dayNames is indexed directly by DAY_OF_WEEK (1..7), so the array needs at least
				// eight entries, and index 0 is never read.
				updateViews.setTextViewText(R.id.widget_dayofweek, dayNames[mDayOfWeek]);
				updateViews.setTextViewText(R.id.widget_dailyused_value, "n/a");
				updateViews.setTextViewText(R.id.widget_dailyremaining_value, "n/a");
				updateViews.setTextViewText(R.id.widget_weeklyremaining_value, "n/a");
				updateViews.setTextViewText(R.id.widget_activityearned_value, "n/a");
				updateViews.setTextViewText(R.id.widget_activityremaining_value, "n/a");
				
				bRefuseToRun = true; //to make sure doesn't read database more than it needs to if there is no data yet
				
			} else { //user has data

				/*--------- Set Up Values --------*/
				/*-------- Setup Calendar -------*/
				Calendar myCal = Calendar.getInstance(); //Calendar -- current date
				myCal.setFirstDayOfWeek(Calendar.SUNDAY);
				
				int mDayOfWeek = myCal.get(Calendar.DAY_OF_WEEK); //Calendar -- day of the week -- Gets 1 = Sun, 2 = Mon, 3 = Tue, etc
		    	// Year and week number use the user's first day of week, so the rows searched
		    	// match how entries were filed.
		    	int mYear = Utils.getYearNum(myCal, mFirstDayOfWeek); //Calendar -- year number -- used to search database rows
		    	int mDayOfMonth = myCal.get(Calendar.DAY_OF_MONTH); //Calendar -- day of the month -- Gets 1-31
		    	int weekNumber = Utils.getWeekNum(myCal, mFirstDayOfWeek); //Calendar -- week number -- used to search database rows

				
				/*-------- Update widget with values from today -------*/
				//get the Daily and Weekly values set by user from the database
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctxUS); //set the default preferences

				int todaysDaily = DBaseManager.DBGeneral.getUsersDailyAllowance(myCal.getTime(), prefs);
				int weeklyAllowance = DBaseManager.DBGeneral.getUsersWeeklyAllowance(myCal.getTime(), prefs);
				
				//load today's day and week entries
				DBaseManager.DBDailyValues.getWidgetDay(myCal, todaysDaily);
				// Both day and week rows must be loaded before any getWidget* read below. They
				// stay open until the cursors are closed after the last read.
				DBaseManager.DBDailyValues.getWidgetWeek(weekNumber, mYear, weeklyAllowance);
				
				/*------ Carry Over check ---------*/
				//check if the carry over check is set. If so, add the carry over number to the 
				//prefrence weekly allowance
				int iCarryOver = DBaseManager.DBGeneral.returnCarryOver();
				//if enabled, carry it over
				if (iCarryOver == Utils.CARRYOVER_ENABLED) {
					
					//get the carry over of the week
					int carryOverWeekly = DBaseManager.DBDailyValues.getWidgetCarryOverWeek();
					//add it to the weekly allowance from prefrences
					weeklyAllowance += carryOverWeekly;
				}
				
				/*-------- Get Today's Values from database -------*/
				//Used
				float mDailyUsed =  DBaseManager.DBDailyValues.getWidgetDayArrayFloat(0, 2);
				//Remaining
				float mDailyRemaining = DBaseManager.DBDailyValues.getWidgetDayArrayFloat(0, 3);						 
				//Earned
				float mActivityEarned = DBaseManager.DBDailyValues.getWidgetDayArrayFloat(0, 4);
				
				/*-------- Get values from Week -------*/
				
				float mWeeklyRemaining = DBaseManager.DBDailyValues.getWidgetWeeklyValueArrayUsedTotal(weeklyAllowance);
				
				float nWeeklyActivityEarned, nWeeklyActivityUsed;
				// Mode 1 reads earned and used activity for today's slot in the week only. Any
				// other mode reads the week's total line.
				if (mActivityDayIEarn == 1) {
					// get the day number in database week
					int nDBaseDayWeek = Utils.getDayNum(myCal);
					
					//get if the activity is earned on current day
					nWeeklyActivityEarned = DBaseManager.DBDailyValues.getWidgetWeekArrayEarnedDay(nDBaseDayWeek);
					nWeeklyActivityUsed = DBaseManager.DBDailyValues.getWidgetWeekArrayUsedDay(nDBaseDayWeek);
				} else {
					//get if the activity is earned on Total line
					nWeeklyActivityEarned = DBaseManager.DBDailyValues.getWidgetWeekArrayEarnedTotal();
					nWeeklyActivityUsed = DBaseManager.DBDailyValues.getWidgetWeekArrayUsedTotal();
				}
				
				//create activityleft value
				float mActivityLeft = nWeeklyActivityEarned - nWeeklyActivityUsed; //earned - used = remaining

				/*--------- Close cursors -----*/
				DBaseManager.DBDailyValues.closeWidgetCursors();
				
				/*--------- Set up Widget values to display ----------*/
				//date number
				updateViews.setTextViewText(R.id.widget_widget_date, Integer.toString(mDayOfMonth));
				//day of week
				updateViews.setTextViewText(R.id.widget_dayofweek, dayNames[mDayOfWeek]);
				//daily points used
				updateViews.setTextViewText(R.id.widget_dailyused_value, Integer.toString((int) mDailyUsed));
				// Colors are set explicitly on each value alongside its text.
				updateViews.setTextColor(R.id.widget_dailyused_value, Color.BLACK);
				//daily points remaining
				updateViews.setTextViewText(R.id.widget_dailyremaining_value, Integer.toString((int) mDailyRemaining));
				updateViews.setTextColor(R.id.widget_dailyremaining_value, Color.BLACK);
				//weekly points remaining
				updateViews.setTextViewText(R.id.widget_weeklyremaining_value, Integer.toString((int) mWeeklyRemaining));
				updateViews.setTextColor(R.id.widget_weeklyremaining_value, Color.BLACK);
				//activity points earned
				updateViews.setTextViewText(R.id.widget_activityearned_value, Integer.toString((int) mActivityEarned));
				updateViews.setTextColor(R.id.widget_activityearned_value, Color.BLACK);
				//weekly activity remaining
				if (mActivityDayIEarn == 2) {
					updateViews.setTextViewText(R.id.widget_activityremaining_value, "--");
					updateViews.setTextColor(R.id.widget_activityremaining_value, Color.BLACK);
				} else { //otherwise show remaining
					updateViews.setTextViewText(R.id.widget_activityremaining_value, Integer.toString((int) mActivityLeft));
					updateViews.setTextColor(R.id.widget_activityremaining_value, Color.BLACK);
				}

				/**********************************************************************************************************************
				 * Create onClick intent so when clicked it opens the application
				 **********************************************************************************************************************/
	            PackageManager pm = ctxUS.getPackageManager();
	            String appPackageName = getApplicationContext().getPackageName(); 
	        	Intent appStartIntent = pm.getLaunchIntentForPackage(appPackageName);
	        	if (appStartIntent != null) {
	        	    PendingIntent pendingIntent = PendingIntent.getActivity(ctxUS, 0, appStartIntent, 0);
	        	    // A click action is attached only in the data branch. The "n/a" layout has
	        	    // none.
	        	    updateViews.setOnClickPendingIntent(R.id.Widget, pendingIntent);
	        	}
			} //end if
				
			/**********************************************************************************************************************
			 * Return widget view to run
			 **********************************************************************************************************************/
			return updateViews;
		} // end buildUpdate

		@Override
		public IBinder onBind(Intent intent) {
			if (bIfDebug) Log.d(TAG, "onBind");
			// We don't need to bind to this service
			return null;
		}
	}
}
