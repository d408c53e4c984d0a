package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Dialog for setting, replacing or deleting the goal value for one unit type. It always saves into
 * the row id read in readManualDataIntoDisplay.
 */
public class Dialog_GoalTracker_SetGoalMeasurement extends Dialog 
{
	// Defaults...
	private Activity myActivity;
	private Context myContext;
	// Buttons...
	private Button buttonOK,buttonCancel,buttonDelete;
		
	// Primary Objects...
	private EditText edtPrimaryValue;
	private int mRowID;
	private  int mGoalId;
	// Other Display Stuff..
	private Calendar tCalendar;
	
	// Measurement Values
	private int mTypeOfMeasure;
	
	private DataBase_Manager DBaseManager; 
	private ReadyListener myReadyListener;
	
		
	// Return Pointer....
	private static String messageReturn;
	public interface ReadyListener 
  	{
  	  public void ready(String message);
  	}
	
	//*****************************TEXT WATCHER*******************************
   
 // Making sure the buttonOK never enables on no text
 	// The ok button is only enabled while the value is above zero
    private TextWatcher mOKBTNEnabler = new TextWatcher()
    {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{
			
			float value = Utils.getValueFromEditText(edtPrimaryValue);
			int length = edtPrimaryValue.length();
			if (length > 0)
			{
				if (value > 0)
					buttonOK.setEnabled(true);
				else
					buttonOK.setEnabled(false);
			} else buttonOK.setEnabled(false);
		}   
    };		
	
   /*-------------------------------------------
    * Dialog Constructor
    */
	public Dialog_GoalTracker_SetGoalMeasurement(Context context, Activity activity, String SpecialString, ReadyListener readyListener, 
												DataBase_Manager iDBaseManager,int iTypeOfMeasure, int iGoalId)
	{
		super(context);
    	myReadyListener=readyListener;
    	myContext=context;
    	myActivity=activity;
    	DBaseManager=iDBaseManager;
    	mTypeOfMeasure=iTypeOfMeasure;
    	mGoalId=iGoalId;

	}

    /*------------------------------------------
     * Dialog OnCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
 
        /*
         * Set the layout for the dialog
         */
        if (mTypeOfMeasure == Utils.GOAL_MEASURE_CM)
        {
            View viewToLoad = LayoutInflater.from(myContext).inflate(
        			R.layout.dialog_goal_cms, null);
        	setContentView(viewToLoad);
        } else
        {
            View viewToLoad = LayoutInflater.from(myContext).inflate(
        			R.layout.dialog_goal_inches, null);
        	setContentView(viewToLoad);
        }
    	// Dialog Sizer...
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Set title and values
        Window window = getWindow();
     	window.setTitleColor(Color.BLACK);
     	window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
		String titleString;
        titleString = myContext.getString(R.string.goal_weight_set_goal);
        setTitle(titleString);

        // Keyboard type from our preferences
        String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
        String mPrefVal = PreferenceManager.getDefaultSharedPreferences(myContext).getString(KEY_LIST_KEYBOARD_PREFERENCE,"0");
		int mkeyBoard = Utils.convertStringToInt(mPrefVal);
        int iKeyType;
    	// A stored preference of "0", or the "0" default, gives the phone keypad. Anything else
    	// gives a decimal number keyboard.
    	if (mkeyBoard == 0) 
    	   iKeyType = InputType.TYPE_CLASS_PHONE ;
    	else
    	   iKeyType = InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL;
    		
                
        /*
         *  Goal value entry
         */
        edtPrimaryValue = (EditText) findViewById(R.id.goal_measurement_value);
        edtPrimaryValue.setInputType(iKeyType);
        edtPrimaryValue.addTextChangedListener(mOKBTNEnabler);
    
    	
       /*
        * Calendar for today's date, not used further here
        */
       tCalendar=Calendar.getInstance();
       tCalendar.setFirstDayOfWeek(Calendar.SUNDAY);

        /*
         * Set up the BUTTONS
         */    
        buttonOK = (Button) findViewById(R.id.goal_weight_okbtn);
        // Set up the OK Button
	    buttonOK.setOnClickListener(new OKListener());
	    // Stays disabled until the text watcher sees a positive value, including the one set when
	    // an existing goal is loaded.
	    buttonOK.setEnabled(false);
        // Set up the cancel button
        buttonCancel = (Button) findViewById(R.id.goal_weight_cancelbtn);
        buttonCancel.setOnClickListener(new CancelListener());
        
        /*
         * Set up the delete button, then read in the current goal
         */
        
		buttonDelete = (Button) findViewById(R.id.goal_weight_deletegoal);
		buttonDelete.setOnClickListener(new DeleteListener());
		
		// Must come after the buttons are set up, because setText triggers the watcher, which uses
		// buttonOK.
		readManualDataIntoDisplay();
        
    }
      
    private void readManualDataIntoDisplay()
    {
    	/*
    	Loads the user's goal row from the stats cursor
    	Columns: 0 row id, 2 goal set flag, 3 value, 5 unit type
    	If a goal is set in this unit it is shown, otherwise the field is left empty
    	*/
    	float iValPrimary;
		int iUnitType,iGoalSet;
    	if (DBaseManager.DBDailyValues.getUsersGoal(mGoalId)==1)
    	{
    		iValPrimary=DBaseManager.DBDailyValues.getCursorFloat(0, 3, DBaseManager.DBDailyValues.mUserStatsCursor);
    		iUnitType=DBaseManager.DBDailyValues.getCursorInteger(0, 5, DBaseManager.DBDailyValues.mUserStatsCursor);
    		mRowID = DBaseManager.DBDailyValues.getCursorInteger(0, 0, DBaseManager.DBDailyValues.mUserStatsCursor);
    		iGoalSet = DBaseManager.DBDailyValues.getCursorInteger(0, 2, DBaseManager.DBDailyValues.mUserStatsCursor);
        	if (iGoalSet  == Utils.GOAL_SET)
       		{
        		// A goal stored in another unit is not shown; it stays in the database until the
        		// user saves or deletes.
        		if (mTypeOfMeasure == iUnitType)
        			edtPrimaryValue.setText(Float.toString(iValPrimary));
        			
       		}
    	}
    	
    }
    
    
	private class DeleteListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Deleting marks the goal as not set with zeroed values and unit, rather than removing
			// the row.
			DBaseManager.DBDailyValues.updateGoal(mRowID, 0, 0, Utils.GOAL_NOT_SET, 0);
			messageReturn = myContext.getString(R.string.general_goal_deleted);
		    myReadyListener.ready(messageReturn);
		    Utils.hideKeyboard(myActivity,edtPrimaryValue);
		    dismiss();
			
		}
	
	}
	
private class CancelListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			
		   messageReturn = myContext.getString(R.string.general_cancelled);
	       myReadyListener.ready(messageReturn);
	       // Cancel Means, just go back
	       Utils.hideKeyboard(myActivity,edtPrimaryValue);
		   dismiss();
		}
	}

private class OKListener implements View.OnClickListener
	{
	/*
	 *  OKListener Button 
	 *  Saves the entered value as the goal
	 */
		@Override
		public void onClick(View v) 
		{
			float iPrimaryVal;
			float iSecondaryVal;
			
			iPrimaryVal= Utils.getValueFromEditText(edtPrimaryValue);
			// No secondary value exists for a measurement goal, so 0 is always stored.
			iSecondaryVal=0;
			
			// Stores the value in the dialog's unit type, so a later open in the same unit shows
			// it again.
			DBaseManager.DBDailyValues.updateGoal(mRowID,iPrimaryVal, iSecondaryVal, Utils.GOAL_SET, mTypeOfMeasure);
			messageReturn = myContext.getString(R.string.set_goal_goal_set);
			// Return the Message!
	        myReadyListener.ready(messageReturn);
	        Utils.hideKeyboard(myActivity,edtPrimaryValue);
				
			// And get out    
			dismiss();
		} // On Click
	}
}
