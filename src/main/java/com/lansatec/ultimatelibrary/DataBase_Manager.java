/*
 * Owns one instance of each of seven database wrappers and hands them out through public fields.
 * initalOpenDataBases stores the activity and context and opens every wrapper. reOpenDataBases
 * opens again using those stored values, so it needs an earlier initial call, and it only rebuilds
 * wrappers whose field is null. closeDataBases closes each wrapper and nulls its field, which lets
 * a later reopen create it again; a wrapper that fails to open stays null and a toast reports the
 * failure.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

class DataBase_Manager {
	
	public DBase_FoodData DBFoodData = null;
	public DBase_General DBGeneral = null;
	public DBase_ActivityDiary DBActivityDiary = null;
	public DBase_Favourites DBFavourites = null;
	public DBase_PointsDiary DBPointsDiary = null;
	public DBase_SharedData DBShared = null;
	public DBase_DailyValues DBDailyValues = null;
	
	private Activity myActivity = null;
	private Context myContext = null;
	
	
	DataBase_Manager()
	{
		
	}
	
	 //open and close DB 
    public void initalOpenDataBases(FragmentActivity iActivity, Context iContext)
    {
    	// The FragmentActivity and Activity overloads store the same two fields and do the same
    	// work.
    	this.myActivity = iActivity;
    	this.myContext = iContext;
    	openDataBases();
    }
    public void initalOpenDataBases(Activity iActivity, Context iContext)
    {
    	this.myActivity = iActivity;
    	this.myContext = iContext;
    	openDataBases();
    }
    
    public void reOpenDataBases()
    {
    	openDataBases();
    }
    
    private void openDataBases()
    {

    		// Each database opens in its own try block, so one failure does not stop the others. A
    		// wrapper whose open() throws is set back to null so a later reopen retries it.
    		if (DBGeneral == null)
    		{
    			try
    			{
    				DBGeneral = new DBase_General(myActivity, myContext);
        			DBGeneral.open();
    			}
    			catch (SQLiteException e)
	        	{
    				DBGeneral = null;
    				unableToOpenDatabase(myContext.getString(R.string.error_unableopengeneraldbase));
	        	}
    		}
    		
    		if (DBActivityDiary == null)
    		{
    			try
    			{
	    			DBActivityDiary = new DBase_ActivityDiary(myActivity, myContext);
	    			DBActivityDiary.open();
    			}
    			catch (SQLiteException e)
	        	{
    				DBActivityDiary = null;
    				unableToOpenDatabase(myContext.getString(R.string.error_unableopenactivitydbase));
	        	}
    		}
    		
    		if (DBFavourites == null)
    		{
    			try
    			{
	    			DBFavourites = new DBase_Favourites(myActivity, myContext);
	    			DBFavourites.open();
    			}
    			catch (SQLiteException e)
	        	{
    				DBFavourites = null;
    				unableToOpenDatabase(myContext.getString(R.string.error_unableopenfavouritesdbase));
	        	}
    		}
    		
    		if (DBPointsDiary == null)
    		{
    			try
    			{
	    			DBPointsDiary = new DBase_PointsDiary(myActivity, myContext);
	    			DBPointsDiary.open();
    			}
    			catch (SQLiteException e)
	        	{
    				DBPointsDiary = null;
    				unableToOpenDatabase(myContext.getString(R.string.error_unableopenpointsdiarydbase));
	        	}
    		}
    		
    		if (DBShared == null)
    		{
    			try
    			{
	    			DBShared = new DBase_SharedData(myActivity, myContext);
	    			DBShared.open();
    			}
    			catch (SQLiteException e)
	        	{
    				DBShared = null;
    				unableToOpenDatabase(myContext.getString(R.string.error_unableopenshareddbase));
	        	}
    		}
    		
    		if (DBDailyValues == null)
    		{
    			try
    			{
	    			DBDailyValues = new DBase_DailyValues(myActivity, myContext);
	    			DBDailyValues.open();
    			}
    			catch (SQLiteException e)
	        	{
    				DBDailyValues = null;
    				unableToOpenDatabase(myContext.getString(R.string.error_unableopendailydbase));
	        	}
    		}
    		
    		// DBFoodData is only constructed, with no open() call. If its constructor throws, the
    		// assignment never happens, so the field is already null and needs no reset, unlike
    		// the others whose open() can fail after assignment.
    		if (DBFoodData == null)
    		{
    			try
    			{
    				DBFoodData = new DBase_FoodData(myActivity, myContext);
    			}
    			catch (SQLiteException e)
	        	{
    				unableToOpenDatabase(myContext.getString(R.string.error_unableopenfooddatadbase));
	        	}
    		}
    }
    
    public void closeDataBases()
    {
    	// Fields already null, such as a wrapper that failed to open, are skipped, so a second
    	// call does nothing.
    	if (DBActivityDiary != null)
    	{
    		DBActivityDiary.close();
    		DBActivityDiary = null;
    	}
    	if (DBDailyValues != null)
    	{
    		DBDailyValues.close();
    		DBDailyValues = null;
    	}
    	if (DBFavourites != null)
    	{
    		DBFavourites.close();
    		DBFavourites = null;
    	}
    	if (DBFoodData != null)
    	{
    		DBFoodData.close();
    		DBFoodData = null;
    	}
    	if (DBGeneral != null)
    	{
    		DBGeneral.close();
    		DBGeneral = null;
    	}
    	if (DBPointsDiary != null)
    	{
    		DBPointsDiary.close();
    		DBPointsDiary = null;
    	}
    	if (DBShared != null)
    	{
    		DBShared.close();
    		DBShared = null;
    	}
    }
    
    /**
     * Shows the failure message, naming the database that could not be opened.
     */
    private void unableToOpenDatabase(final String databaseName)
    {
    	// The widgets and the tabs' main slot have no activity here, so the plain toast is used,
    	// posted to the main thread since the report export opens its slot in the background.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
    		public void run() {
    			// The parameter holds the whole localized error string chosen in openDataBases,
    			// shown as is for the long toast duration.
    			Toast.makeText(myContext, databaseName, Toast.LENGTH_LONG).show();
    		}
    	});
    }

}
