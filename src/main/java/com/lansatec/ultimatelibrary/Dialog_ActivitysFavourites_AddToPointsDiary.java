/*
 * Shows a dialog that takes one saved favourite activity row and lets the user change its duration
 * and intensity, or a manually entered points value, then either inserts it into the activity
 * diary or rewrites the favourite. Each constructor stores its inputs and calls readData, which
 * loads the row, the user's weight and the calculation type before onCreate builds any views. In
 * calculated mode the spinner, plus/minus buttons and duration text all recompute points through
 * updatePointsValue and calcActivityPoints; in manual mode only the points text feeds it. The OK
 * and Cancel listeners report a message through ReadyListener and then dismiss.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;
import java.util.Calendar;

public class Dialog_ActivitysFavourites_AddToPointsDiary extends Dialog {

	/**
	 * Callback given a user-facing message: the cancelled notice, the weigh-in error, or the entry
	 * name followed by an added or edited notice.
	 */
	public interface ReadyListener {
		public void ready(String addedFoodName);
	}
	
	private ReadyListener 	myReadyListener;
	private Context			myContext;
	private Activity		myActivity;
	private DataBase_Manager DBaseManager;
	
	/**
	 * mRowId is the key passed to every favourites getter, while mRealRowId is the value read from
	 * that row's index 0 and is what the edit calls receive.
	 */
	private int				mRowId;
	private int 			mRealRowId;
	private boolean			mSetDate;
	
	private boolean			bEditItem;
	/**
	 * Set by setWeightAndTypeFromDiary when the stored weight is zero; onCreate then reports an
	 * error instead of building the layout.
	 */
	private boolean 		bShutDown = false;
	
	//Date
	private int mDay=0;
	/**
	 * Read only when mSetDate is true; the month is zero-based, as onCreate checks it against 0 to
	 * 11 before passing it to the DatePicker.
	 */
	private int mMonth=0;
	private int mYear=0;
	
	//Text
	private static String	messageReturn;
	
	 //Widgets
	private ArrayAdapter<CharSequence> 	intensity_adapter;
	private TextView					txtInfo;
	private DatePicker					mAddDate;
	private EditText					mEditDesc;
	private Spinner						intensity_spinner;
	
	private Button mIncreaseDuration,mDecreaseDuration,buttonOK;
	private EditText mDurationPeriod,mManualPoints;
	private TextView mManualPrompt;
	private boolean  bManualEntry;
	//Data
	private int			  nTypeOfCalc, mTypeOfPoints;
	private String		  mDescription;
	private int	 		  mIntensity;
	/**
	 * Always pounds once setWeightAndTypeFromDiary has run, so calcActivityPoints needs no unit
	 * check.
	 */
	private float		  mDuration,mNumPoints,mWeightInLbs;
	private String 		  strPoints;
	
	 /**
	  * Adds to the diary with the picker left at its own default date.
	  */
	 public Dialog_ActivitysFavourites_AddToPointsDiary(Activity iAct,Context context,String file,ReadyListener readyListener,int nRowId,DataBase_Manager DBMan) {
    	super(context);
    	this.myReadyListener = readyListener;
    	myContext = context;
    	myActivity = iAct;
    	DBaseManager = DBMan;
    	mRowId = nRowId;
    	mSetDate = false;
    	bEditItem = false;
    	this.readData();
    }
	 
	/**
	 * Adds to the diary with the picker preset to the given day, month and year.
	 */
	public Dialog_ActivitysFavourites_AddToPointsDiary(Activity iAct,Context context,String file,ReadyListener readyListener,int nRowId,DataBase_Manager DBMan,int iDay,int iMonth,int iYear) {
	    super(context);
	    this.myReadyListener = readyListener;
	    myContext = context;
	    myActivity = iAct;
	    DBaseManager = DBMan;
	    mRowId = nRowId;
	    mSetDate = true;
	    mDay = iDay;
	    mMonth = iMonth;
	    mYear = iYear;
	    bEditItem = false;
	    this.readData();
	}
	
	/**
	 * Passing true for bEdit switches the dialog to editing the favourite instead of adding a
	 * diary entry.
	 */
	public Dialog_ActivitysFavourites_AddToPointsDiary(Activity iAct,Context context,String file,ReadyListener readyListener,int nRowId,DataBase_Manager DBMan,boolean bEdit) {
	    super(context);
	    this.myReadyListener = readyListener;
	    myContext = context;
	    myActivity = iAct;
	    DBaseManager = DBMan;
	    mRowId = nRowId;
	    mSetDate = false;
	    bEditItem = bEdit;
	    this.readData();
	}
	
	private void readData(){
		mRealRowId = DBaseManager.DBFavourites.getActInteger(mRowId, 0);
		mIntensity = DBaseManager.DBFavourites.getActInteger(mRowId, 3);
		mDuration = DBaseManager.DBFavourites.getActFloat(mRowId, 2);
		mNumPoints = DBaseManager.DBFavourites.getActFloat(mRowId, 5);
		mDescription = DBaseManager.DBFavourites.getActString(mRowId, 1);
		// Any nonzero value here selects manual points entry, which hides the duration and
		// intensity controls.
		int iOverride = DBaseManager.DBFavourites.getActInteger(mRowId, 4);
		if (iOverride == 0){
			bManualEntry = false;
		}
		else
			bManualEntry = true;
		this.setWeightAndTypeFromDiary();
		// Prefills the manual points box; in calculated mode updatePointsValue overwrites it.
		strPoints = Float.toString(mNumPoints);
	}
	
	private void setWeightAndTypeFromDiary(){
		 float curWeight = DBaseManager.DBShared.getGeneralData(2);   //Get your weight
		 float curWeightMeasure = DBaseManager.DBShared.getGeneralData(3); //0 = kgs , 1 = lbs
		 mTypeOfPoints = DBaseManager.DBGeneral.returnTypeToLaunch();
		 // Type values above 2 select the second multiplier set in calcActivityPoints; 2 and below
		 // select the first.
		 if (mTypeOfPoints > 2)
			 nTypeOfCalc = 1;
		 else
			 nTypeOfCalc = 0;
		if (curWeight == 0){
			bShutDown = true;
		}
		else{
			switch((int)curWeightMeasure){
				case 0: //kilos
					// Converts kilograms to pounds, e.g. 70 kg becomes 70 × 2.204 = 154.28 lbs.
					curWeight = curWeight * 2.204f;
					mWeightInLbs = curWeight;
					break;
				default:  //lbs
					mWeightInLbs = curWeight;
					break;
			}
		}
	}
	
	 @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The layout is never inflated on this path, so none of the widget fields are set.
    	if (bShutDown){
    		this.myReadyListener.ready(myContext.getString(R.string.error_activitypleaseweightin));
    	}
    	else{
    		
	    	View viewToLoad  = LayoutInflater.from(myContext).inflate(R.layout.dialog_activitysfavourites_adddiary, null);
			this.setContentView(viewToLoad);
			getWindow().setLayout(LayoutParams.FILL_PARENT,
			LayoutParams.WRAP_CONTENT);
			Window window = getWindow();
			window.setTitleColor(Color.BLACK);
			window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
			
			//Activity name..
			txtInfo = (TextView) findViewById(R.id.add_favs_to_points_nameandval);
			txtInfo.setText(mDescription);
	    	
	    	buttonOK = (Button) findViewById(R.id.add_favs_to_points_okbtn);
	    	buttonOK.setOnClickListener(new OKListener());
	    	Button buttonCancel = (Button) findViewById(R.id.add_favs_to_points_cancelbtn);
	    	buttonCancel.setOnClickListener(new CancelListener());
	    	
	    	
	    	mIncreaseDuration = (Button) findViewById(R.id.btn_favs_add_to_points_portions_plus);
	    	mIncreaseDuration.setOnClickListener(new plusServingListener());
	    	mDecreaseDuration = (Button) findViewById(R.id.btn_favs_add_to_points_portions_minus);
	    	mDecreaseDuration.setOnClickListener(new decreaseServingListener());
	    	
	    	
	    	
	    	mDurationPeriod = (EditText) findViewById(R.id.add_favs_to_points_num_portions);
	    	mDurationPeriod.setText(Float.toString(mDuration));
	    	mDurationPeriod.addTextChangedListener(mEditServingListener);
	    	
	    	
	    	intensity_spinner = (Spinner) findViewById(R.id.spinner_favs_add_to_points_timeofday);
	    	intensity_adapter = ArrayAdapter.createFromResource(
	                myContext, R.array.activityIntensityOptions, android.R.layout.simple_spinner_item);
	    	intensity_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	intensity_spinner.setAdapter(intensity_adapter);
	    	// Out-of-range stored intensities are ignored and the spinner keeps its first item.
	    	if ( (mIntensity >= Utils.ACTIVITY_LOW) && (mIntensity <= Utils.ACTIVITY_HIGH))
	    		intensity_spinner.setSelection(mIntensity);
	    	
	    	
	    	//Manual Activity Entry..
	    	mManualPrompt = (TextView) findViewById(R.id.txt_num_points_msg);
	    	mManualPoints = (EditText) findViewById(R.id.add_favs_manual_points);
	    	mManualPoints.setText(strPoints);
	    	
	    	//Edit item in database..
	    	mEditDesc = (EditText) findViewById(R.id.edit_favs_edit_name);
	    	
	    	//Calculate points, or use manual
	    	if (bManualEntry == false){
	    		mManualPrompt.setVisibility(View.INVISIBLE);
	    		mManualPoints.setVisibility(View.INVISIBLE);
	    		
	    		// The listener also fires once when the spinner first lays out, recomputing the
	    		// title from the stored intensity.
	    		intensity_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		            	mIntensity = intensity_spinner.getSelectedItemPosition();
		            	updatePointsValue(false);
		            }
		
		            public void onNothingSelected(AdapterView<?> parent) {
		            }
		        });	
	    		updatePointsValue(false);
	    	}
	    	else{
	    		mIncreaseDuration.setVisibility(View.INVISIBLE);
	    		mDecreaseDuration.setVisibility(View.INVISIBLE);
	    		mDurationPeriod.setVisibility(View.INVISIBLE);
	    		intensity_spinner.setVisibility(View.INVISIBLE);
	    		TextView textIntes = (TextView) findViewById(R.id.txt_instens_msg);
	    		textIntes.setVisibility(View.INVISIBLE);
	    		TextView duration_prompt = (TextView) findViewById(R.id.txt_num_portions_message);
	    		duration_prompt.setVisibility(View.INVISIBLE);
	    		
	    		
	    		// The points watcher is attached only in manual mode, so typing in the hidden box
	    		// in calculated mode changes nothing.
	    		mManualPoints.addTextChangedListener(mEditPointsListener);
	    		updatePointsValue(true);
	    	}
	    	
	    	//See if were adding to diary, or editing favourites..
	    	if (bEditItem == true){
	    		mAddDate = (DatePicker) findViewById(R.id.add_favs_to_points_datepicker);
	    		mAddDate.setVisibility(View.GONE);
	    		
	    		txtInfo.setVisibility(View.INVISIBLE);
	    		mEditDesc.setText(mDescription);
	    	}
	    	else{
	    		//Add it to diary..
	    		mAddDate = (DatePicker) findViewById(R.id.add_favs_to_points_datepicker);
	    		mEditDesc.setVisibility(View.INVISIBLE);
	    		
	    		// Clamps the preset date before updateDate: a year before 2010 becomes 2011, a
	    		// month outside 0 to 11 becomes 0 and a day below 1 becomes 1.
	    		if (mSetDate){
					//Date valid?
					if (mYear < 2010)
						mYear = 2011;
					if ((mMonth < 0) || (mMonth > 11))
						mMonth = 0;
					if (mDay < 1){
						mDay = 1;
					}
				    try {
				    	mAddDate.updateDate(mYear, mMonth, mDay);
				    } catch (IllegalArgumentException e) {
				        //Date invalid, reset to day 1
				    	mDay = 1;
				    }	
				}
	    	}
    	}
    	
    }
	
	/**
	 * Recomputes mNumPoints from the manual text or from calcActivityPoints, caches it in
	 * strPoints and writes it into the dialog title, so the title is the only live display of the
	 * points.
	 */
	private void updatePointsValue(boolean bIsManual){
		String titleUpdate;
		
		if (bIsManual)
			mNumPoints = Utils.getValueFromEditText(mManualPoints);
		else
			mNumPoints = calcActivityPoints();
		
		strPoints = Float.toString(mNumPoints);
		if (bEditItem == true)
			titleUpdate = myContext.getString(R.string.edit_favourite) + " : " + strPoints + " " + myContext.getString(R.string.general_points); //Edit item
		else
			titleUpdate = myContext.getString(R.string.add_to_diary) + strPoints + " " + myContext.getString(R.string.general_points);  //ADD to diary..
		this.setTitle(titleUpdate);
		getWindow().setTitleColor(Color.BLACK);
	}
	
	private TextWatcher mEditPointsListener = new TextWatcher(){
		 public void afterTextChanged(Editable s) {
	        	
	         }

	         public void beforeTextChanged(CharSequence s, 
	          int start, int count, int after) {}

	         @Override
	         public void onTextChanged(CharSequence s, 
	           int start, int before, int count) {
	        	// Each edit of the manual box re-reads it, so mNumPoints always matches the text
	        	// when OK is pressed.
	        	updatePointsValue(true);
	         }
		};

	/**
	 * Points are weight × duration × an intensity multiplier chosen by intensity and nTypeOfCalc,
	 * rounded to a whole number. For example, 200 lbs and duration 60 at low intensity with
	 * nTypeOfCalc 1 gives 12000 × 0.000329 = 3.948, which rounds to 4.
	 */
	private float calcActivityPoints(){
		float mIntensityMultipler;
		// Reads the spinner directly, so this must run only after onCreate has assigned
		// intensity_spinner.
		mIntensity = intensity_spinner.getSelectedItemPosition(); //Get latest spinner value..
		if (mIntensity == Utils.ACTIVITY_LOW){
			//Low
			if (nTypeOfCalc == 0)  //USApro
				mIntensityMultipler = 0.00023320f;
			else					//PointsPlus - Lowest
				mIntensityMultipler = 0.000329f;
		}
		else if (mIntensity == Utils.ACTIVITY_MEDIUM){
			//Medium
			if (nTypeOfCalc == 0)  //USApro
				mIntensityMultipler = 0.000327f;
			else					//PointsPlus - Middle
				mIntensityMultipler = 0.000457f;
		}
		else{
			//High
			if (nTypeOfCalc == 0)  //USApro
				mIntensityMultipler = 0.00080770f;
			else					//PointsPlus - Highest
				mIntensityMultipler = 0.001161f;
		}
		
		float weight = mWeightInLbs;
		float duration = mDuration;
		
		// Uses the mDuration field, so callers must update it from the duration text before
		// calling.
		float flPurePoints = weight * duration * mIntensityMultipler;
		float flFlooredPoints = (float)Math.floor(flPurePoints);
		float flDecValues = flPurePoints - flFlooredPoints;
		// The fraction must exceed 0.5 to round up: 2.5 gives 2 and 2.51 gives 3.
		if (flDecValues > 0.5)
			flDecValues = 1;
		else
			flDecValues = 0;
		float pointsCalculatedValue = flFlooredPoints + flDecValues;  
		return pointsCalculatedValue;
	}
	
	private class CancelListener implements android.view.View.OnClickListener{

		public void onClick(View v) {
			// Stored in a static field, so the message is shared by every instance of this dialog.
			messageReturn = myContext.getString(R.string.general_cancelled);
			myReadyListener.ready(messageReturn);
			Utils.hideKeyboard(myActivity, mEditDesc);
			dismiss();
		}
	}
	
	

	private class OKListener implements android.view.View.OnClickListener { 
	
		public void onClick(View v) {
			messageReturn = mDescription;
			messageReturn += " " + myContext.getString(R.string.message_addedtodiary);
			
			String entryName;
			entryName = mDescription;
			mIntensity = intensity_spinner.getSelectedItemPosition();
			// java.sql.Date's year constructor counts years from 1900, hence the subtraction; the
			// month stays zero-based, matching the picker.
			Date date = new Date(mAddDate.getYear()-1900, mAddDate.getMonth(), mAddDate.getDayOfMonth());
			
			mDuration = Utils.getValueFromEditText(mDurationPeriod);
		
		 	// Reopens the databases when the manager or its points diary is missing, before any
		 	// write below uses them.
		 	if (DBaseManager == null || DBaseManager.DBPointsDiary == null) {
		 		DBaseManager = new DataBase_Manager();
		 		if (DBaseManager != null){
		 			DBaseManager.initalOpenDataBases((Activity)myActivity, (Context)myContext);
		 		}
		 	}
			if (bEditItem == true){
				try{
					mDescription = mEditDesc.getText().toString();
				}catch (NumberFormatException e){
					mDescription = "";
				}
				if (bManualEntry == true)
					DBaseManager.DBFavourites.editActItemManual(mRealRowId, mDescription, mDuration, mIntensity, mNumPoints);
				else
					DBaseManager.DBFavourites.editActItem(mRealRowId, mDescription, mDuration, mIntensity);
				messageReturn = mDescription;
				messageReturn += " " + myContext.getString(R.string.message_editedinfavs);
			}
			else{
				// A manual diary entry stores zero duration, intensity and weight with a fixed
				// points type, keeping only the entered points.
				if (bManualEntry == true)
					DBaseManager.DBActivityDiary.insertEntry(entryName, date, 0, 0, Utils.USAPROPOINTS_POINTS_SELECTED, mNumPoints, 0 ,0);
				else
					DBaseManager.DBActivityDiary.insertEntry(entryName, date, mDuration, mIntensity,mTypeOfPoints, mNumPoints, mWeightInLbs, Utils.WEIGHT_TYPE_LBS);
				
				Calendar iCal = Calendar.getInstance();
				iCal.setFirstDayOfWeek(Calendar.SUNDAY);
				// Adds 1900 back because getYear returns years since 1900, giving the Calendar the
				// real year of the new entry.
				iCal.set(date.getYear()+1900, date.getMonth(), date.getDate());
				// Refreshes that day's totals in the tab activity so the new entry shows at once.
				TabsFragmentActivity.refreshDaysValues(iCal, myActivity, myContext);
			}
			
			myReadyListener.ready(messageReturn);
			Utils.hideKeyboard(myActivity, mEditDesc);
			dismiss();
		}
	}
	
	private class plusServingListener implements View.OnClickListener {

		public void onClick(View v) {
			// Reads the text first so a value the user typed is the base for the step of 5.
			mDuration = Utils.getValueFromEditText(mDurationPeriod);
			mDuration +=5;
			updatePointsValue(false);
			mDuration = Utils.floatToTwoDecPlace(mDuration);
			// setText fires mEditServingListener, which re-reads and rounds the duration and
			// recomputes points again.
			mDurationPeriod.setText(Float.toString(mDuration));
		
		}
		
	}
	private class decreaseServingListener implements View.OnClickListener {

		public void onClick(View v) {
			mDuration = Utils.getValueFromEditText(mDurationPeriod);
			// Only steps down when at least 5 remains, so the buttons never make the duration
			// negative.
			if (mDuration >=5){
				mDuration -=5;
				updatePointsValue(false);
				mDuration = Utils.floatToTwoDecPlace(mDuration);
				mDurationPeriod.setText(Float.toString(mDuration));
			}
		}
		
	}
	
	private TextWatcher mEditServingListener = new TextWatcher(){
		
		 public void afterTextChanged(Editable s) {
        	
         }

         public void beforeTextChanged(CharSequence s, 
          int start, int count, int after) {}

         @Override
         public void onTextChanged(CharSequence s, 
           int start, int before, int count) {
        	
        	// Keeps mDuration in step with each keystroke, rounded to two decimal places, before
        	// calcActivityPoints reads it.
        	mDuration = Utils.getValueFromEditText(mDurationPeriod);
        	mDuration = Utils.floatToTwoDecPlace(mDuration);
        	updatePointsValue(false);
         }
	};
}
