package com.lansatec.ultimatelibrary;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Provider that hands each update to UpdateService. The database manager and the display strings
 * are static, so the provider and the service share them within one process.
 */
public class WeightWidget extends AppWidgetProvider {

	//Connections for database
	private static DataBase_Manager DBaseManager;
	
	//debugs
	private static final String TAG = "MyLogs";
	public static boolean bRefuseToRun = false;
	private static boolean bIfDebug = false;
	
	//passed from trying to setup for the widget
	static String totalLost;
	static String lastLost;
	static String goalString;
	static boolean bShowErrMsg;
	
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
	 * @param context : Application context
	 * @return if the app has ever been ran and need to show "no data" read out
	 */
	private static boolean setupForWidget(Context context) {
			
		boolean bOkToContinue = true; //to track if application needs to stop here            
		// Reset on every call, so a message state from an earlier update does not carry into this
		// one.
		bShowErrMsg = false; //to track if need to display error message about the application having never been used yet
        
		Resources res = context.getResources();

		// The manager is created only once per process. Only on that first creation is
		// bOkToContinue taken from appHasRun(). Later calls keep it true and go straight to
		// reading shared data.
		if (DBaseManager == null ) {
			DBaseManager = new DataBase_Manager();
			if (DBaseManager != null) {
				DBaseManager.initalOpenDataBases(null, context);
				
				//make sure there IS something to display on widget
				bOkToContinue = DBaseManager.DBGeneral.appHasRun();
			}
		}
		
		if (bOkToContinue) {
			// A positive value at general slot 11 selects the stored strings from slots 9, 10 and
			// 12. Zero or less leaves those strings untouched and switches the widget to its
			// message layout.
			if (DBaseManager.DBShared.getGeneralData(11) > 0) {
								
				//Set textviews
				totalLost = DBaseManager.DBShared.getGeneralString(9);
				lastLost = DBaseManager.DBShared.getGeneralString(10);
				goalString = DBaseManager.DBShared.getGeneralString(12);

				bShowErrMsg = false;
			} else {
				bShowErrMsg = true;
			}
		} else { 
			//set values if app hasn't been opened to widget values
			totalLost = res.getString(R.string.general_na);
			lastLost = res.getString(R.string.general_na);
			goalString = res.getString(R.string.general_na);
			bShowErrMsg = false;
		}
		
		return bOkToContinue;
	}
	
	@Override
	public void onDisabled(Context context) {
		if (bIfDebug) Log.d(TAG, "onDisabled");
		
		//Close Database if app isn't being used
		if (DBaseManager != null) {
			DBaseManager.closeDataBases();
			// Cleared so the next update after the widget is re-enabled builds and opens a new
			// manager.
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
	        ComponentName thisWidget = new ComponentName(this, WeightWidget.class);
	        AppWidgetManager manager = AppWidgetManager.getInstance(this);
	        // Addressing the provider's ComponentName pushes the same views to every placed
	        // instance of this widget.
	        manager.updateAppWidget(thisWidget, updateViews);
	    }
	
	    /**
	     * Build a widget update to show the current days stats in usage.
	     */
	    public RemoteViews buildUpdate(Context context) {
	    
	        //Call common code for setting up for drawing widget
	        //returns false if app has yet to be launched
	        WeightWidget.setupForWidget(context);

	        //Resource Setups
	        Resources res = context.getResources();
			
	        //create object to return
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.weightwidget);

	        //Set values to display
	        //Check to see if user has never opened application
			if (bShowErrMsg) { //if need to show error message 
				//turn off visable objects
				updateViews.setViewVisibility(R.id.weightwidget_totallost_value, View.GONE);
		        updateViews.setViewVisibility(R.id.weightwidget_lastlost_value, View.GONE);
		        updateViews.setViewVisibility(R.id.weightwidget_togoal_value, View.GONE);
		        updateViews.setViewVisibility(R.id.weightwidget_togoal_info, View.GONE);
						            
		        //set messages
		        updateViews.setTextViewText(R.id.weightwidget_totallost_info, res.getString(R.string.weightwidget_initI));
		        updateViews.setTextViewText(R.id.weightwidget_lastlost_info, res.getString(R.string.weightwidget_initII));
				
			} else {
				//turn on views
				updateViews.setViewVisibility(R.id.weightwidget_totallost_value, View.VISIBLE);
				updateViews.setViewVisibility(R.id.weightwidget_lastlost_value, View.VISIBLE);
				updateViews.setViewVisibility(R.id.weightwidget_togoal_value, View.VISIBLE);
		        updateViews.setViewVisibility(R.id.weightwidget_togoal_info, View.VISIBLE);
				
				//set info
		        updateViews.setTextViewText(R.id.weightwidget_totallost_info, res.getString(R.string.weightwidget_total));
		        updateViews.setTextViewText(R.id.weightwidget_lastlost_info, res.getString(R.string.weightwidget_last));
				
				//set values
		        updateViews.setTextViewText(R.id.weightwidget_totallost_value, totalLost);
		        updateViews.setTextViewText(R.id.weightwidget_lastlost_value, lastLost);
		        updateViews.setTextViewText(R.id.weightwidget_togoal_value, goalString);
			}

			/**********************************************************************************************************************
			 * Create onClick intent so when clicked it opens the application
			 **********************************************************************************************************************/
            PackageManager pm = context.getPackageManager();
            String appPackageName = getApplicationContext().getPackageName();
        	Intent appStartIntent = pm.getLaunchIntentForPackage(appPackageName);
        	// getLaunchIntentForPackage can return null. The widget is then still updated, just
        	// without a click action.
        	if (appStartIntent != null) {
        	    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appStartIntent, 0);
        	    updateViews.setOnClickPendingIntent(R.id.weightwidget, pendingIntent);
        	}

			/**********************************************************************************************************************
			 * Close cursors
			 **********************************************************************************************************************/
            WeightWidget.DBaseManager.DBDailyValues.closeWidgetCursors();
      	
	        return updateViews;
	    }
		
		@Override
		public IBinder onBind(Intent intent) {
			if (bIfDebug) Log.d(TAG, "onBind");
			// We don't need to bind to this service
			return null;
		}
	}
}
