/*
 * Lets the user pick which stored data to erase (food, activity and meal favourites, progress
 * records and diary entries) and wipes the chosen sets after a confirmation dialog. The activity
 * works on database slot 25 of the shared application object. It opens the slot in onResume and
 * releases it in onPause and onDestroy. The dialog's Yes handler opens it again before dropping
 * anything. The sixth checkbox acts as a select-all switch for the other five.
 */
package com.lansatec.ultimatelibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_Clear_Diary extends BaseActivity 
{
	private CheckBox chkBox1;
	private CheckBox chkBox2;
	private CheckBox chkBox3;
	private CheckBox chkBox4;
	private CheckBox chkBox5;
	/**
	 * Master box whose state toggleAll copies onto the other five; nothing here sets it back when
	 * a single box is ticked or cleared.
	 */
	private CheckBox chkBoxAll;

	private Context myContext;
	private FragmentActivity myActivity;
	private MyApplication appState;
	
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		myContext = this;
		myActivity = this;
		setContentView(R.layout.activity_clear_diary);
				
		getActionBar().setDisplayHomeAsUpEnabled(true); 
		
        chkBox1 = (CheckBox)findViewById(R.id.checkBox1);
		chkBox2 = (CheckBox)findViewById(R.id.checkBox2);
		chkBox3 = (CheckBox)findViewById(R.id.checkBox3);
		chkBox4 = (CheckBox)findViewById(R.id.checkBox4);
		chkBox5 = (CheckBox)findViewById(R.id.checkBox5);
		chkBoxAll = (CheckBox)findViewById(R.id.checkBox6);
		
		appState = ((MyApplication)this.getApplication());
		
		howtogoback.show(this); 
	}
	
	
	
	/** Handle Form Closing **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				super.onBackPressed();
				return true;
			
			default:
				return super.onOptionsItemSelected(item);    
		}
	}

	
	// Toggle all Checkboxes //
	private void toggleAll()
	{
		// A checkbox has already flipped its checked state by the time its click reaches
		// ButtonOnClick, so the five boxes follow the master's new state.
		boolean state = chkBoxAll.isChecked();
		
		chkBox1.setChecked(state);
		chkBox2.setChecked(state);
		chkBox3.setChecked(state);
		chkBox4.setChecked(state);
		chkBox5.setChecked(state);
	}
	
	
	
	/******************** Button handlers ********************/
	public void ButtonOnClick(View v)
	{
        // One handler serves the clear button and the master checkbox, told apart by view id;
        // clicks from any other view do nothing.
        if(v.getId() == R.id.btn_cleardiary_all)
        {
        	confirmDelete();
        }
        else if(v.getId() == R.id.checkBox6)
        {
        	toggleAll();
        }
	}

	
	@Override
	public void onPause() 
	{
		super.onPause();
		appState = ((MyApplication)myActivity.getApplication());
		// Releases the slot that onResume opens; onDestroy releases the same slot again.
		appState.pauseAndDestroyDbase(25); 
	}


	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		appState = ((MyApplication)myActivity.getApplication());
		appState.pauseAndDestroyDbase(25);
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();

		myActivity = this;
		myContext = this;
		
		appState = ((MyApplication)getApplication());
		appState.createAndResumeDbase(25, myActivity, myContext); 
	}
		
	
	
	
	/**
	 * Ask for confirmation, then clear the selected diary data
	 */
	private void confirmDelete()
	{
    	AlertDialog.Builder myDialog = MyDialog.create(this, this.getLayoutInflater(), getString(R.string.cleardiary_clear_title), 
    			getString(R.string.cleardiary_clear_areyousure));
		
    	myDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) 
    	    {
    			// Opens slot 25 again before any drop, so the drops below run on an open slot
    			// whatever state onPause and onResume left it in.
    			appState.createAndResumeDbase(25, myActivity, myContext); 

    			// Each checked box adds its own drop; with no box checked nothing is deleted, but
    			// the done toast is still shown.
    			if (chkBox1.isChecked())
    			{
        			appState.DBaseManager[25].DBFavourites.DBase_Drop_Food_Favs();
    			}

    			if (chkBox2.isChecked())
    			{
        			appState.DBaseManager[25].DBFavourites.DBase_Drop_Act_Favs();	
    			}

    			if (chkBox3.isChecked())
    			{
        			appState.DBaseManager[25].DBFavourites.DBase_Drop_Meal_Favs();
    			}
    			
    			if (chkBox4.isChecked())	// progress
    			{
    				appState.DBaseManager[25].DBDailyValues.DBase_Drop_Progress();
    			}
    			if (chkBox5.isChecked())	// diary
    			{
    				// Clearing the diary drops entries from three stores: daily values, activity
    				// diary and points diary.
    				appState.DBaseManager[25].DBDailyValues.DBase_Drop_DailyDiaryEntrys();
    				appState.DBaseManager[25].DBActivityDiary.DBase_Drop_DailyDiaryEntrys();
    				appState.DBaseManager[25].DBPointsDiary.DBase_Drop_DailyDiaryEntrys();
    			}
    			
    			new CustomToast(myActivity, myContext.getString(R.string.cleardiary_clear_done)).show();
    	    }
    	    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
	    		// No only dismisses the dialog and leaves every store untouched.
	    		public void onClick(DialogInterface dialog, int which) 
	    		{
    	    }
    	}).show();
	}
	

}
