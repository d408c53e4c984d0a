/*
 * Shows a dialog for adding a new dated measurement or editing an existing one, shown in either
 * centimetres or inches. The add constructor only stores its arguments, while the edit constructor
 * also looks up the row id for the chosen position in DBaseManager.DBDailyValues. onCreate builds
 * the view, starts the date picker at today and then, for an edit, loads the stored value and
 * date. The OK button stays disabled until the entry is above zero, refuses dates after today and
 * otherwise inserts or edits the entry. OK and Cancel both report a message through ReadyListener,
 * hide the keyboard and dismiss.
 */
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Dialog_GoalTracker_AddEditMeasurement extends Dialog 
{
	// Defaults...
	private Activity myActivity;
	private Context myContext;
	// Buttons...
	private Button buttonOK,buttonCancel;
		
	// Primary Objects...
	private EditText edtPrimaryWeight;
	private TextView txtPrimaryWeightValue;
	
	// Other Display Stuff..
	private DatePicker dpckDate;
	private int mYear, mMonth, mDay;
	/**
	 * Holds the current time taken in onCreate; it is the reference the date listener compares the
	 * picked date against.
	 */
	private Calendar tCalendar;
	/**
	 * Set by dateChangeListener and read by OKListener, which refuses to save while it is true;
	 * onCreate resets it after starting the picker at today.
	 */
	private boolean bDateInTheFuture=false;
	
	// Measurement Values
	private int mMeasurementType;
	/**
	 * Only passed on to insertGoalEntry when adding.
	 */
	private int mTypeOfMeasure;
	
	
	//Various DataBase Stuff
	private DataBase_Manager DBaseManager;
	/**
	 * Row index into the goal array, set only by the edit constructor and used by
	 * readManualDataIntoDisplay.
	 */
	private int mPosition;
	private int mRowID;
	private boolean mbIsThisAAdd=false; 	//Is this a Add or an Edit?
	private ReadyListener myReadyListener;
	
		
	// Return Pointer....
	private static String messageReturn;
	/**
	 * Callback the OK and Cancel listeners call once with a result message before the dialog
	 * dismisses.
	 */
	public interface ReadyListener 
  	{
  	  public void ready(String message);
  	}
   // Date Changed
 	private DatePicker.OnDateChangedListener dateChangeListener = new DatePicker.OnDateChangedListener(){
      @Override
      public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth){
          // Compares year, then month, then day against tCalendar; month values from the picker
          // and Calendar.MONTH are both zero-based, so they compare directly. For example, the
          // same year and month with a day one past today's sets the flag, while any earlier year
          // clears it.
          if (year > tCalendar.get(Calendar.YEAR))
          	bDateInTheFuture=true;
          else
      	  if (year == tCalendar.get(Calendar.YEAR) && monthOfYear > tCalendar.get(Calendar.MONTH))
      		  bDateInTheFuture=true;
          else
          if (year == tCalendar.get(Calendar.YEAR) && monthOfYear == tCalendar.get(Calendar.MONTH) &&
       				dayOfMonth > tCalendar.get(Calendar.DATE))
           	bDateInTheFuture=true;        
          else
           	bDateInTheFuture=false;
      }
	};
	
	
	//*****************************TEXT WATCHER*******************************

    // Making sure the buttonOK never enables on no text
	// The ok button is only enabled while the value is above zero
    private TextWatcher mOKBTNEnablerLbsKgs = new TextWatcher()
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
			
			// Runs on every edit, so clearing the field or typing a value of zero or less disables
			// OK at once.
			float value = Utils.getValueFromEditText(edtPrimaryWeight);
			int length = edtPrimaryWeight.length();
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
	public Dialog_GoalTracker_AddEditMeasurement(Activity activ, Context context, String SpecialName, int iMeasureMentType, int iTypeOfMeasure,
			ReadyListener readyListener,DataBase_Manager iDBaseManager) 
	{
		super(context);
    	myReadyListener=readyListener;
    	myContext=context;
    	myActivity=activ;
    	DBaseManager=iDBaseManager;
    	// No position or row id is set on this path, so OKListener takes the insert branch.
    	mbIsThisAAdd=true;
    	mMeasurementType=iMeasureMentType;
    	mTypeOfMeasure=iTypeOfMeasure;
	}
	public Dialog_GoalTracker_AddEditMeasurement(Activity activ, Context context, String SpecialName, 
									ReadyListener readyListener, int iPosition,int iMeasureMentType, int iTypeOfMeasure,DataBase_Manager iDBaseManager) 
	{
		super(context);
    	myReadyListener=readyListener;
    	myContext=context;
    	myActivity=activ;
    	DBaseManager=iDBaseManager;
    	mPosition=iPosition;
    	// Column 0 of the goal array holds the row id
    	mRowID=DBaseManager.DBDailyValues.getGoalArrayInteger(iPosition,0);
    	mMeasurementType=iMeasureMentType;
    	mTypeOfMeasure=iTypeOfMeasure;
    	mbIsThisAAdd=false;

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
        View viewToLoad = LayoutInflater.from(myContext).inflate(
    			R.layout.dialog_addedit_goalmeasure, null);
    	setContentView(viewToLoad);
    	// Dialog Sizer...
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Set title and values
        Window window = getWindow();
     	window.setTitleColor(Color.BLACK);
     	window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
   	    String titleString;
   	 if (mbIsThisAAdd)
        titleString = myContext.getString(R.string.goal_measure_addentry);
   	 else
  	         titleString = myContext.getString(R.string.goal_measure_editentry);
        setTitle(titleString);

        // Keyboard type from our preferences
        String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
        String mPrefVal = PreferenceManager.getDefaultSharedPreferences(myContext).getString(KEY_LIST_KEYBOARD_PREFERENCE,"0");
		int mkeyBoard = Utils.convertStringToInt(mPrefVal);
        int iKeyType;
    	// Only the preference value "0", which is also the default when none is stored, gives the
    	// phone keypad; any other value gives a decimal number keypad.
    	if (mkeyBoard == 0) 
    	   iKeyType = InputType.TYPE_CLASS_PHONE ;
    	else
    	   iKeyType = InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL;
    		
                
        /*
         *  Measurement value and its unit prompt
         */
        edtPrimaryWeight = (EditText) findViewById(R.id.addedit_goalweight_weight_lbskgs);
        // Set before the text watcher and before any value is loaded, so the keyboard type also
        // applies to the edit case.
        edtPrimaryWeight.setInputType(iKeyType);
        // Added before readManualDataIntoDisplay runs, so setting the stored value in edit mode
        // fires the watcher and enables OK for a positive value.
        edtPrimaryWeight.addTextChangedListener(mOKBTNEnablerLbsKgs);
    	txtPrimaryWeightValue=(TextView)findViewById(R.id.addedit_goalweight_weight_lbskgs_prompt_value);
		// Any type other than Utils.GOAL_MEASURE_CM is shown with the inches hint and prompt.
		if (mMeasurementType == Utils.GOAL_MEASURE_CM)
       	{
	        edtPrimaryWeight.setHint(R.string.firstime_calc_cms); 
		    String measurementValue = myContext.getString(R.string.firstime_calc_cms);
	    	measurementValue += "     ";
	    	txtPrimaryWeightValue.setText(measurementValue);
       	} else
    	{
	        edtPrimaryWeight.setHint(R.string.firstime_calc_inches);
		    String measurementValue = myContext.getString(R.string.firstime_calc_inches);
	    	measurementValue += "     ";
	    	txtPrimaryWeightValue.setText(measurementValue);
    	}
       // Our Date Picker
     	tCalendar=Calendar.getInstance();
     	tCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
       	dpckDate = (DatePicker)findViewById(R.id.add_favs_to_points_datepicker);
     	// The picker starts at today, and the listener is attached here so each later change
     	// updates bDateInTheFuture.
     	dpckDate.init(tCalendar.get(Calendar.YEAR), tCalendar.get(Calendar.MONTH),tCalendar.get(Calendar.DATE),
     	dateChangeListener);	
        bDateInTheFuture=false;

        /*
         * Set up the BUTTONS
         */    
        buttonOK = (Button) findViewById(R.id.addedit_goalweight_okbtn);
        // Set up the OK Button
	    buttonOK.setOnClickListener(new OKListener());
	    // Starts disabled because the field is empty; the text watcher is what enables it.
	    buttonOK.setEnabled(false);
        // Set up the cancel button
        buttonCancel = (Button) findViewById(R.id.addedit_goalweight_cancelbtn);
        buttonCancel.setOnClickListener(new CancelListener());
        
        
      	// Edit mode fills the fields last, after the buttons exist, because the text watcher it
      	// triggers uses buttonOK.
      	if (mbIsThisAAdd)
      	{
      	 setupDefaultData();
      	} else 
      	 // Edit So Read in Data
      	 readManualDataIntoDisplay();
        
    }
    
    private void readManualDataIntoDisplay()
    {
    	// Local Variables
    	int iSecondaryRead;
    	float iValueRead;
    	String iDateRead;
    	
    	//Primary Stuff: unit (3), value (4) and date (1) columns of the goal array
		iSecondaryRead  = DBaseManager.DBDailyValues.getGoalArrayInteger(mPosition,3);
    	iValueRead 		= DBaseManager.DBDailyValues.getGoalArrayFloat(mPosition,4);
    	iDateRead		= DBaseManager.DBDailyValues.getGoalArrayString(mPosition,1);
		// The stored unit may differ from the displayed one, so the value is converted first: 10
		// stored inches shown as centimetres becomes 10 × 2.54 = 25.4 before
		// Utils.floatToOneDecPlace.
		if (mMeasurementType == Utils.GOAL_MEASURE_CM && iSecondaryRead  == Utils.GOAL_MEASURE_INCHES)
			iValueRead=Utils.floatToOneDecPlace(iValueRead*2.54f);
		if (mMeasurementType == Utils.GOAL_MEASURE_INCHES && iSecondaryRead  == Utils.GOAL_MEASURE_CM)
			iValueRead=Utils.floatToOneDecPlace(iValueRead*0.3937f);
		edtPrimaryWeight.setText(Float.toString(iValueRead));
		
		
		//Date Processing
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		Date dateObj=null;
		try {
			// Stored dates use the yyyy-MM-dd pattern with the US locale, so parsing does not
			// depend on the device locale.
			dateObj = curFormater.parse(iDateRead);
			
		} catch (ParseException e) {
			// An unparsable stored date falls back to the current date instead of leaving the
			// picker unchanged.
			dateObj = new Date();
		}
     	mDay = dateObj.getDate();
       	mMonth = dateObj.getMonth();
       	// Date.getYear counts from 1900 and getMonth is zero-based, which matches what updateDate
       	// expects once 1900 is added back to the year.
       	mYear = dateObj.getYear()+1900;
     	dpckDate.updateDate(mYear, mMonth,mDay);        
        
    }
    
    // Nothing to preload for a new entry
    private void setupDefaultData()
    {
    }
    
private class CancelListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			
		   // Cancel writes nothing to the database; it only reports the cancelled message.
		   messageReturn = myContext.getString(R.string.general_cancelled);
	       myReadyListener.ready(messageReturn);
	       // Cancel Means, just go back
	       Utils.hideKeyboard(myActivity,edtPrimaryWeight);
		   dismiss();
		}
	}

private class OKListener implements View.OnClickListener
	{
	/*
	 *  OKListener Button 
	 *  Adds or edits the entry, unless the date is in the future
	 */
		@Override
		public void onClick(View v) 
		{
			// The java.sql.Date constructor takes years since 1900 and a zero-based month, so the
			// picker's year is reduced by 1900 and its month is used as is.
			java.sql.Date iDate = new java.sql.Date(dpckDate.getYear()-1900,dpckDate.getMonth(),dpckDate.getDayOfMonth());
			// Reopen the databases if the manager is missing
			 if (DBaseManager==null || DBaseManager.DBDailyValues == null)
			 {
					DBaseManager= new DataBase_Manager();
					if (DBaseManager!=null)
						DBaseManager.initalOpenDataBases(myActivity, myContext);
			 }
				 
				// When the date is in the future, only a toast is shown and the dialog stays open,
				// so the user can pick another date.
				if (bDateInTheFuture)
				{
					// Show our toast and do nothing...
					new CustomToast(myActivity,myContext.getString(R.string.goal_weight_date_future)).show();
				} else
				{
				   float iWeight;
					if (mbIsThisAAdd)
					{
						// Else Save the Values...
						iWeight=Utils.getValueFromEditText(edtPrimaryWeight);
						// A new entry stores the value exactly as typed, together with the unit
						// currently displayed.
						DBaseManager.DBDailyValues.insertGoalEntry(iDate, mTypeOfMeasure, mMeasurementType, iWeight);
						messageReturn = myContext.getString(R.string.goal_measure_addentry_entry);
					} else
					{
					   // Query DB Manager to Edit Stuff
						iWeight=Utils.getValueFromEditText(edtPrimaryWeight);
					    // An edit saves the typed value with the displayed unit, so a value
					    // converted on load is saved in the new unit.
					    DBaseManager.DBDailyValues.editGoalWeightEntry(mRowID, mMeasurementType, iDate, iWeight);
					    messageReturn = myContext.getString(R.string.goal_measure_editentry_msg);
					} // Edit or Add
			     
		
					// Return the Message!
			        myReadyListener.ready(messageReturn);
			        // The listener is told the result first, and the keyboard is hidden before
			        // dismiss removes the dialog's views.
			        Utils.hideKeyboard(myActivity,edtPrimaryWeight);
		        
				// And get out    
				dismiss();
			} // Date OK
		} // On Click
	}
}
