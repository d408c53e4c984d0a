/*
 * Records or edits one day's pedometer step count, showing the exercise points and distance it is
 * worth, and saves it. onCreate picks add or edit mode from the intent extras and reads the
 * auto-add preference. It then opens database slot 28 and builds the screen, and readDataBase
 * loads the pedometer config and, when editing, the stored record. Typing steps or picking a date
 * re-runs setData, which fills the display fields. saveData recomputes the same values, stores the
 * record, optionally copies it to the activity diary, shows a toast and closes the screen.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("DefaultLocale")
public class Form_Pedometer_AddEditEntry extends BaseActivity
{
	/**
	 * Static, so every instance shares it; onCreate and onResume point it back at the current
	 * activity.
	 */
	private static Context myContext = null;
	private FragmentActivity myActivity = null;
	private MyApplication appState;

	private final int WEIGHT_TYPE = 0;
    /**
     * Only read in edit mode; a missing "entryId" key in a non-null extras bundle reads as 0.
     */
    private int entryId;
    private boolean bEditEntry;
    /**
     * Record loaded for editing; it seeds the step field and the entry date.
     */
    private DBase_DailyValues.PedometerRecord entryRecord;
    /**
     * Starts from the "pedometerAutoAdd" preference (default true) and is overwritten from the
     * checkbox on save.
     */
    private boolean bAutoAdd;
    /**
     * Stride lengths, stride unit and point thresholds used by every calculation; setData
     * dereferences it, so it must be loaded before any text change fires.
     */
    private DBase_DailyValues.PedometerConfig pedConfig;
    
    /**
     * Output of the last calculation; setData and saveData both recompute these from scratch.
     */
    private int pointsEarned;
    private double distanceInMiles, distanceInKms;

    private Button btn_pedometer_addedit_save;
    private EditText edt_num_steps;
    private CheckBox chk_pedometer_add_to_diary;
    private Button btn_pedometer_addedit_datepicker;
    private TextView txt_distance_travelled;
    private TextView txt_exercise_earned;
    
	private Calendar entryDate;
	
    @Override
    protected void attachBaseContext(Context newBase)
    {
    	super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    } 

	@Override
    public void onCreate (Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		myActivity = this;
		myContext = this;
		appState = ((MyApplication) this.getApplication());
		
		// Defaults to now; in edit mode readDataBase replaces it with the stored record's date.
		entryDate = Calendar.getInstance();
		
        Bundle extras = getIntent().getExtras(); 
    	// Any extras bundle at all switches the screen into edit mode.
    	if(extras !=null)
        {
    		entryId = extras.getInt("entryId");

    		bEditEntry = true;
        }
        else
        	bEditEntry = false;

    	// Get the saved SharedPreference information
    	SharedPreferences pedometerPreferences = this.getSharedPreferences("pedometer", Context.MODE_PRIVATE);
    	bAutoAdd = pedometerPreferences.getBoolean("pedometerAutoAdd", true);
    	
    	pedConfig = null;
    	
    	// Slot 28 is opened here and again in readDataBase and onResume; onPause and onDestroy
    	// release it.
    	initOpenDataBases();

    	initActivityScreen();

    	howtogoback.show(this);
    }
	
	private void initActivityScreen()
	{
		setContentView(R.layout.activity_pedometer_addedit);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        String titleString;
        if(!bEditEntry)
    		titleString = myContext.getString(R.string.pedometer_title_add_entry);
    	else
    		titleString = myContext.getString(R.string.pedometer_title_edit_entry);
		setTitle(titleString);

		int titleColor = Color.BLACK;
		
		getWindow().setTitleColor(titleColor);
        
        btn_pedometer_addedit_save = (Button)findViewById(R.id.btn_pedometer_addedit_save);
        edt_num_steps = (EditText)findViewById(R.id.edt_num_steps);
        btn_pedometer_addedit_datepicker = (Button)findViewById(R.id.btn_pedometer_addedit_datepicker);
        chk_pedometer_add_to_diary = (CheckBox)findViewById(R.id.chk_pedometer_add_to_diary);
        txt_distance_travelled = (TextView)findViewById(R.id.txt_distance_travelled);
        txt_exercise_earned = (TextView)findViewById(R.id.txt_exercise_earned);
        
        // Every edit of the step text recomputes points and distance through setData.
        edt_num_steps.addTextChangedListener(
        	new TextWatcher()
			{  
            	public void afterTextChanged(Editable s)
            	{ 
            		setData();
            	}
            	public void beforeTextChanged(CharSequence s, int start, int count, int after)
            	{
            		// do nothing
            	}
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
            		// do nothing
				}
         	}
         );
        
        btn_pedometer_addedit_save.setOnClickListener(new buttonHandler());
        btn_pedometer_addedit_datepicker.setOnClickListener(new buttonHandler());
        
        // Must run after the views are found; the user can change it before saving.
        chk_pedometer_add_to_diary.setChecked(bAutoAdd);
        
        // Runs after the text watcher is attached, so setting the stored step count in edit mode
        // already triggers setData, with pedConfig loaded first.
        readDataBase();
        
        // Fills the display in add mode, where no text change has happened yet.
        setData();
	}
	
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() 
    {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
        {
        	// Calendar months are zero-based, the same as DatePicker's, so no conversion is
        	// needed.
        	entryDate.set(selectedYear, selectedMonth, selectedDay);
        	setData();
        }
    };

    /**
     * Derives the displayed values from the step field, the config and entryDate; an empty field
     * counts as 0 steps.
     */
    private void setData()
    {
    	int numSteps;
    	if(edt_num_steps.getText().length()>0)
    		numSteps = Utils.getIntFromEditText(edt_num_steps);
    	else
    		numSteps = 0;

    	pointsEarned = 0;
    	// Points accrue only past the threshold: with numberStepsTillEarn 10000 and
    	// numberStepsPerExercise 1000, 12000 steps gives 2000 extra steps and floor(2) = 2 points,
    	// while 9999 steps gives 0.
    	if(numSteps>=pedConfig.numberStepsTillEarn)
    	{
    		int tempSteps = numSteps - pedConfig.numberStepsTillEarn;
    		double calcEarned = tempSteps / pedConfig.numberStepsPerExercise;
    		pointsEarned = (int)Math.floor(calcEarned);
    	}
    	
    	txt_exercise_earned.setText(String.format("%d", pointsEarned));
    	
		if(numSteps>0)
		{
			// 63360 inches make a mile and 100000 cm a kilometre: 2000 steps at a 30-inch stride
			// is 60000/63360 ≈ 0.947 miles, and at 76 cm it is 1.52 km, each passed to round with
			// 2 places.
			distanceInMiles = ((numSteps * pedConfig.strideLengthInches) / 63360.0);
			distanceInMiles = DBase_DailyValues.round(distanceInMiles, 2);
			distanceInKms = ((numSteps * pedConfig.strideLengthCms) / 100000.0);
			distanceInKms = DBase_DailyValues.round(distanceInKms, 2);
		}
		else
		{
			distanceInMiles = 0.0;
			distanceInKms = 0.0;
		}
		
		// Only the unit matching the configured stride type is shown, although both are computed.
		if(pedConfig.strideType==Utils.PEDOMETER_STRIDE_CMS)
			txt_distance_travelled.setText(String.format("%1.2f Kms", distanceInKms));
  		else
  			txt_distance_travelled.setText(String.format("%1.2f Miles", distanceInMiles));
		
		String currentDate = "  ";
		currentDate += DateFormat.format("MMMM dd, yyyy EEEE", entryDate);
		currentDate += "  ";
		btn_pedometer_addedit_datepicker.setText(currentDate);
    }
 
    /**
     * Shared by the save and date buttons; any view other than the save button opens the date
     * picker.
     */
    private class buttonHandler implements OnClickListener 
    {
    	public void onClick(View v)
    	{
    		if (v == btn_pedometer_addedit_save)
    		{
    			saveData();
    		}
    		else // must be the date
    		{
    			// show returns at once, so the picked date reaches the screen through
    			// datePickerListener, not the setData call below.
    			DatePickerDialog dialog = new DatePickerDialog(getActivity(), datePickerListener, entryDate.get(Calendar.YEAR), entryDate.get(Calendar.MONTH), entryDate.get(Calendar.DAY_OF_MONTH));
    			dialog.show();
    			setData();
    		}
    	}
    }
    
    /**
     * Repeats setData's calculations instead of trusting the fields, so the saved values match the
     * current text and date.
     */
    private void saveData()
    {
    	// Need to hide the keyboard
    	hideKeyboard();

    	String toastMessage;
    	
    	bAutoAdd = chk_pedometer_add_to_diary.isChecked();
    	
    	int numSteps;
    	if(edt_num_steps.getText().length()>0)
    		numSteps = Integer.parseInt(edt_num_steps.getText().toString());
    	else
    		numSteps = 0;
    	
    	if(numSteps>0)
		{
			distanceInMiles = ((numSteps * pedConfig.strideLengthInches) / 63360.0);
			distanceInMiles = DBase_DailyValues.round(distanceInMiles, 2);
			distanceInKms = ((numSteps * pedConfig.strideLengthCms) / 100000.0);
			distanceInKms = DBase_DailyValues.round(distanceInKms, 2);
		}
		else
		{
			distanceInMiles = 0.0;
			distanceInKms = 0.0;
		}
    	
    	pointsEarned = 0;
    	if(numSteps>=pedConfig.numberStepsTillEarn)
    	{
    		int tempSteps = numSteps - pedConfig.numberStepsTillEarn;
    		double calcEarned = tempSteps / pedConfig.numberStepsPerExercise;
    		pointsEarned = (int)Math.floor(calcEarned);
    	}
    	
    	// The stored distance is in the unit chosen by the config's stride type.
    	double distance;
    	if(pedConfig.strideType==Utils.PEDOMETER_STRIDE_CMS)
    		distance = distanceInKms;
    	else
    		distance = distanceInMiles;
    	
    	// The record is written in both add and edit modes before the diary step runs.
    	appState.DBaseManager[28].DBDailyValues.savePedometerRecord(numSteps, pedConfig.strideType, distance, pointsEarned, entryDate );
    	
    	// Now we have to do what is needed to build the message depending on autoAdd and add to the Diary if we need to
    	if(!bEditEntry) // entered new item
    	{
    		if(bAutoAdd) // user wants new entry added to diary
    		{
    			toastMessage = myContext.getString(R.string.pedometer_new_entry_and_diary);
    			appState.DBaseManager[28].DBActivityDiary.savePedometerToDiary(numSteps, pedConfig.strideType, distance, pointsEarned, entryDate, pedConfig.numberStepsTillEarn, pedConfig.numberStepsPerExercise);
    		}
    		else 
    			toastMessage = myContext.getString(R.string.pedometer_new_entry);
    	}
    	else // edit
    	{
    		if(bAutoAdd) // user wants entry added to diary
    		{
    			toastMessage = myContext.getString(R.string.pedometer_edit_entry_and_diary);
    			appState.DBaseManager[28].DBActivityDiary.savePedometerToDiary(numSteps, pedConfig.strideType, distance, pointsEarned, entryDate, pedConfig.numberStepsTillEarn, pedConfig.numberStepsPerExercise);
    		}
    		else
    			toastMessage = myContext.getString(R.string.pedometer_edit_entry);
    	}
    	
    	// The toast is one of four messages, chosen by mode and by whether the entry also went to
    	// the diary.
    	CustomToast customToast = new CustomToast(myActivity, toastMessage);
    	customToast.show();
    	
    	finish();
    }
     
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			// The action bar's up arrow behaves like the back key.
			case android.R.id.home:
				super.onBackPressed();
				handled = true;
				break;
		}
		return handled || super.onOptionsItemSelected(item);
	}
	
	private FragmentActivity getActivity()
	{
		return (myActivity);
	}

	/**
	 * Loads the pedometer config and, in edit mode, the record named by entryId; on a missing
	 * value it shows an internal-error toast and calls finish.
	 */
	private void readDataBase()
    {
    	appState.createAndResumeDbase(28, myActivity, myContext);

    	if(pedConfig!=null)
    		pedConfig = null;
    	pedConfig = appState.DBaseManager[28].DBDailyValues.getPedometerConfig();
    	if(pedConfig==null)
    	{
    		CustomToast customToast = new CustomToast(myActivity, myContext.getString(R.string.database_internalerror));
        	customToast.show();

    		finish();
    	}
    	
    	if(bEditEntry)
    	{
        	entryRecord = appState.DBaseManager[28].DBDailyValues.getPedometerRecord(entryId);
        	if(entryRecord==null)
        	{
        		CustomToast customToast = new CustomToast(myActivity, myContext.getString(R.string.database_internalerror));
            	customToast.show();

        		finish();
        	}
        	else
        	{
				edt_num_steps.setText(Integer.toString(entryRecord.numberofsteps));

				entryDate = entryRecord.entrydate;
        	}
    	}
    }  
    
    /**
     * Does nothing when no view has focus; any exception is logged rather than thrown.
     */
    private void hideKeyboard() 
    {   
    	// Check if no view has focus:
    	try
    	{
    		View view = this.getCurrentFocus();
    		if (view != null) 
    		{
    			InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
    			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		}
    	}
    	catch(Exception e)
    	{
            Log.e("Tab3Fragment", "hideKeyboard");    	
            Log.e("Tab3Fragment", "Exception", e);
    	}
    }
    
    /* ##################################################################################################
     * DataBase Administration
     * ##################################################################################################  */

    private void initOpenDataBases()
    {
        appState.createAndResumeDbase(28, myActivity, myContext);
    }
    
    @Override
    public void startManagingCursor(Cursor c) 
    {
        // Gingerbread MR1 or older only; on newer systems the call does nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            super.startManagingCursor(c);
        }
    }
    
    /**
     * Releases database slot 28, which onResume opens again.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        appState = ((MyApplication)myActivity.getApplication());
        appState.pauseAndDestroyDbase(28);
    }

    /**
     * Releases slot 28 again on the way out, matching the open in onCreate.
     */
    @Override 
    public void onDestroy() 
    {    
    	super.onDestroy();

        appState = ((MyApplication)myActivity.getApplication());
        appState.pauseAndDestroyDbase(28);
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();

        myActivity = this;
        myContext = this;
    	appState = ((MyApplication)this.getApplication());

        appState.createAndResumeDbase(28, myActivity, myContext);
    }
    
    /**
     * Only delegates to the superclass.
     */
    @Override 
    public void onConfigurationChanged( Configuration newConfig ) 
    {    
    	super.onConfigurationChanged( newConfig );
    }
    
}
