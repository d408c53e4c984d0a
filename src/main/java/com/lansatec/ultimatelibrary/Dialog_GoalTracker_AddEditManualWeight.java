/*
 * Shows a dialog for adding a weight goal entry or editing an existing one, in kilograms, pounds,
 * or stones plus pounds. The constructor chosen sets add or edit mode. onCreate then picks a
 * layout by unit, wires up the text watchers, the date picker and the buttons, and in edit mode
 * copies the stored row into the fields. On OK, the entry is stored as a single number: stones are
 * folded into pounds. If the checkbox is ticked, daily and weekly allowances are recalculated from
 * the user's saved profile. Results go back to the caller as strings through ReadyListener.ready.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Dialog_GoalTracker_AddEditManualWeight extends Dialog {
    /**
     * Static, so every instance of this dialog shares it; it holds the last status text passed to
     * the listener.
     */
    private static String messageReturn;
    /**
     * Also static; holds either the recalculated points message or the last profile-validation
     * error, and is sent to the listener before the main status.
     */
    private static String mSecondString;

    private Context myContext;
    private Activity myActivity;
    private ReadyListener myReadyListener;

    private DataBase_Manager DBaseManager;
    private boolean mbIsThisAAdd = false;
    private EditText edtPrimaryWeight;
    private EditText edtSecondaryWeight;
    private Button buttonCancel;
    private Button buttonOK;
    private DatePicker dpckDate;
    private int mWeightType;
    private int mPosition;
    /**
     * Row id of the entry being edited, read from column 0 of the goal array; left at zero in add
     * mode.
     */
    private int mRowID;
	private int mYear, mMonth, mDay;
    private Calendar tCalendar;
    /**
     * Set by dateChangeListener whenever the picker changes; OK refuses to save while it is true.
     */
    private boolean bDateInTheFuture = false;
    private CheckBox chkCalcPointsChkBox; 
    private Boolean mbHideCheckBox;
    private TextView txtPrimaryWeightValue;

	private DatePicker.OnDateChangedListener dateChangeListener = new DatePicker.OnDateChangedListener()
	{
		// Compares the picked date with tCalendar (captured in onCreate) by year, then month, then
		// day, so any later day counts as future. Only changes made after onCreate are compared,
		// against the time the dialog was built.
		public void onDateChanged (DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
	        if (year > tCalendar.get(Calendar.YEAR)) {
	        	bDateInTheFuture = true;
	        } else if ((year == tCalendar.get(Calendar.YEAR))&&(monthOfYear > tCalendar.get(Calendar.MONTH))) {
	        	bDateInTheFuture = true;
	        } else if ((year == tCalendar.get(Calendar.YEAR))&&(monthOfYear == tCalendar.get(Calendar.MONTH))&&
	        		(dayOfMonth > tCalendar.get(Calendar.DAY_OF_MONTH))) {
	        	bDateInTheFuture = true;
	        } else {
	        	bDateInTheFuture = false;
	        }
		}
	};		
    
    /**
     * Callback through which the dialog reports status strings back to its caller; it may be
     * called once or twice per OK press.
     */
    public interface ReadyListener {
        public void ready(String message);
    }

    /**
     * Add mode: the checkbox for recalculating points is shown or hidden as the caller asks; no
     * row is looked up.
     */
    public Dialog_GoalTracker_AddEditManualWeight(Context context, String name, int iWeightType , ReadyListener readyListener, 
    		DataBase_Manager iDBaseManager, Activity activ, boolean bHideCheckBox)
    {
        super(context);
    	myReadyListener = readyListener;
        myContext = context;
        myActivity = activ;
        DBaseManager = iDBaseManager;
        mbIsThisAAdd = true;
        mWeightType = iWeightType;
        mbHideCheckBox = bHideCheckBox;
    }

    /**
     * Edit mode: the row id is read from the database manager at once, so DBaseManager must be
     * non-null here. The recalculate-points checkbox is always hidden.
     */
    public Dialog_GoalTracker_AddEditManualWeight(Context context, String name, ReadyListener readyListener, 
    		int iPosition, int iWeightType, DataBase_Manager iDBaseManager, Activity activ) {
        super(context);
    	myReadyListener = readyListener;
        myContext = context;
        myActivity = activ;
        DBaseManager = iDBaseManager;
        mPosition = iPosition;
        mRowID = DBaseManager.DBDailyValues.getGoalArrayInteger(iPosition, 0);
        mWeightType = iWeightType;
        mbIsThisAAdd = false;
        mbHideCheckBox = true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String titleString = "";
        if (mbIsThisAAdd == true){
        	titleString = myContext.getString(R.string.goal_weight_addentry);
        }else{
        	titleString = myContext.getString(R.string.goal_weight_editentry);
        }
        setTitle(titleString);
    	View viewToLoad;
        // KGS and LBS share one single-field layout; any other weight type gets the two-field
        // stones layout.
        if ((mWeightType == Utils.WEIGHT_TYPE_KGS)||(mWeightType == Utils.WEIGHT_TYPE_LBS)){
        	viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_addedit_goalweight_kgslbs, null);
            setContentView(viewToLoad);
        }else{
        	viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_addedit_goalweight_stones, null);
            setContentView(viewToLoad);
        }
    	
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	Window window = this.getWindow(); 
    	window.setTitleColor(Color.BLACK); 

    	window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
        
        final String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
        // Keyboard preference "0", which is also the default, gives a phone keypad; any other
        // value gives a decimal number keypad.
        String mPrefVal = PreferenceManager.getDefaultSharedPreferences(myContext).getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
        int mkeyBoard = Utils.convertStringToInt(mPrefVal);
        int iKeyType;
        if (mkeyBoard == 0){
             iKeyType = InputType.TYPE_CLASS_PHONE;		            
        }else{
             iKeyType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL; 			            
        }

        if ((mWeightType == Utils.WEIGHT_TYPE_KGS)||(mWeightType == Utils.WEIGHT_TYPE_LBS)){
            edtPrimaryWeight = (EditText) findViewById(R.id.addedit_goalweight_weight_lbskgs);
            edtPrimaryWeight.setInputType(iKeyType);
            edtSecondaryWeight = null;
            // Only one field exists in this layout, so the single-field watcher alone decides
            // whether OK is enabled.
            edtPrimaryWeight.addTextChangedListener(mOKBTNEnablerLbsKgs);
            
            txtPrimaryWeightValue = (TextView) findViewById(R.id.addedit_goalweight_weight_lbskgs_prompt_value);
            
            if (mWeightType == Utils.WEIGHT_TYPE_KGS){
	            edtPrimaryWeight.setHint(R.string.activity_weight_kgs);
	            txtPrimaryWeightValue.setText(R.string.activity_weight_kgs);
            }else{
	            edtPrimaryWeight.setHint(R.string.activity_weight_lbs);
	            txtPrimaryWeightValue.setText(R.string.activity_weight_lbs);
            }
        }else{
            edtPrimaryWeight = (EditText) findViewById(R.id.addedit_goalweight_weight_stones);
            edtSecondaryWeight = (EditText) findViewById(R.id.addedit_goalweight_weight_lbs);
                        
            edtPrimaryWeight.setInputType(iKeyType);
            edtSecondaryWeight.setInputType(iKeyType);                        
            
            // Both fields share one watcher, which reads both values on every keystroke, so
            // editing either one re-checks the pair.
            edtPrimaryWeight.addTextChangedListener(mOKBTNEnablerStones);
            edtSecondaryWeight.addTextChangedListener(mOKBTNEnablerStones);
        }
                
        // tCalendar snapshots "today" for the future-date test; the picker starts on that same
        // day, so the flag starts false.
        tCalendar = Calendar.getInstance();
        tCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        dpckDate = (DatePicker) findViewById(R.id.add_favs_to_points_datepicker);
        dpckDate.init(tCalendar.get(Calendar.YEAR), tCalendar.get(Calendar.MONTH), tCalendar.get(Calendar.DAY_OF_MONTH), 
        		dateChangeListener);
        bDateInTheFuture = false;
        
        buttonOK = (Button) findViewById(R.id.addedit_goalweight_okbtn);
        buttonOK.setOnClickListener(new OKListener());
        // OK starts disabled; only a text watcher can enable it, including when edit mode fills
        // the fields with setText.
        buttonOK.setEnabled(false);

        buttonCancel = (Button) findViewById(R.id.addedit_goalweight_cancelbtn);
        buttonCancel.setOnClickListener(new CancelListener());
                
        chkCalcPointsChkBox = (CheckBox) findViewById(R.id.addedit_goalweight_calcpoints_chk);
        if (mbHideCheckBox == true){
        	chkCalcPointsChkBox.setVisibility(View.INVISIBLE);	
        }
        
        // Must run after the fields and picker are found, because it writes into them and its
        // setText calls trigger the watchers.
        if (mbIsThisAAdd == false){
            readManualDataIntoDisplay();
        }else{
            setupDefaultData();
        }        
    }
    
    private class OKListener implements android.view.View.OnClickListener 
    {
        @Override
		public void onClick(View v) 
        {
        	// java.sql.Date takes years since 1900 and a zero-based month, which matches
        	// DatePicker's getMonth.
        	java.sql.Date iDate = new java.sql.Date (dpckDate.getYear ()-1900, dpckDate.getMonth(),  dpckDate.getDayOfMonth());

        	// Reopens the databases if the manager or its daily-values table is missing before any
        	// insert or edit is made.
        	if (DBaseManager == null || DBaseManager.DBDailyValues == null){
        		DBaseManager = new DataBase_Manager();
        		if (DBaseManager!= null){
        			DBaseManager.initalOpenDataBases((Activity)myActivity, (Context)myContext);
        		}
        	}
        	// A future date only shows a toast; the dialog stays open and nothing is saved.
        	if (bDateInTheFuture == true){
                CustomToast curToast = new CustomToast(myActivity, myContext.getString(R.string.goal_weight_date_future));	
                curToast.show();	        		
        	}else{
               	float iWeight;
            	if (mbIsThisAAdd == true){            	
                	if ((mWeightType == Utils.WEIGHT_TYPE_KGS)||(mWeightType == Utils.WEIGHT_TYPE_LBS)){
                    	iWeight = Utils.getValueFromEditText(edtPrimaryWeight);	            		
                	}else{
                    	// Stones are stored as total pounds: 10 stones and 6 lbs gives 10*14+6 =
                    	// 146, saved with the stones type.
                    	iWeight = Utils.getValueFromEditText(edtPrimaryWeight) * 14;	            		
                    	iWeight+= Utils.getValueFromEditText(edtSecondaryWeight);	            		            		            		
                	}            		            		
                	DBaseManager.DBDailyValues.insertGoalEntry(iDate, Utils.GOAL_TYPE_WEIGHT.intValue(), mWeightType, iWeight);            		
                	messageReturn = myContext.getString(R.string.goal_weight_addentry_entry);
            	}else{
                	if ((mWeightType == Utils.WEIGHT_TYPE_KGS)||(mWeightType == Utils.WEIGHT_TYPE_LBS)){
                    	iWeight = Utils.getValueFromEditText(edtPrimaryWeight);	            		
                	}else{
                    	iWeight = Utils.getValueFromEditText(edtPrimaryWeight) * 14;	            		
                    	iWeight+= Utils.getValueFromEditText(edtSecondaryWeight);	            		            		            		
                	}            		            		
            		// Edit rewrites the row found in the constructor, with the unit now shown, the
            		// picked date and the new value.
            		DBaseManager.DBDailyValues.editGoalWeightEntry(mRowID, mWeightType, iDate, iWeight);
                	messageReturn = myContext.getString(R.string.goal_weight_editentry_msg);
            	}
               	if (chkCalcPointsChkBox.isChecked() == true){           		
               		// user wants points calculated
               		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
               		
               		float kgs = 0;
               		float weightInLbs = 0;
               		// Weight is needed in both systems: 80 kg gives 176.3 lbs, and 170 lbs (or
               		// stones stored as lbs) gives 77.0 kg. Any other type leaves both at 0.
               		if (mWeightType == Utils.WEIGHT_TYPE_KGS){
               			kgs = iWeight;
               			weightInLbs = iWeight * 2.204f;
               		}else if (mWeightType == Utils.WEIGHT_TYPE_LBS || mWeightType == Utils.WEIGHT_TYPE_STONES){
               			kgs = iWeight * 0.453f;
               			weightInLbs = iWeight;
               		}                		
           			float cms = 0.0f, heightInInches = 0.0f;
                	int typeOfHeight = Utils.convertStringToInt(prefs.getString("heightMeasure", "9999"));
                	// Centimetres come straight from heightPrimary; otherwise feet and inches are
                	// combined, e.g. 5 ft 10 in gives 70 in and 177.8 cm.
                	if (typeOfHeight == Utils.HEIGHT_TYPE_CM){
                		cms = Utils.convertStringToFloat(prefs.getString("heightPrimary", "9999"));
                		heightInInches = cms / 2.54f;
                	}else{
                		float feet = Utils.convertStringToFloat(prefs.getString("heightPrimary", "9999"));
                		float inches = Utils.convertStringToFloat(prefs.getString("heightSecondary", "9999"));
                		heightInInches = 12*feet + inches;
                		cms = heightInInches * 2.54f;
                	}                		
           			int sexOfUser = Utils.convertStringToInt(prefs.getString("usersSex", "99"));
           			int age = Utils.convertStringToInt(prefs.getString("usersAge", "99"));
           			// Only CALC_DAILY_LOSEWEIGHT switches to losing; any other stored value means
           			// maintain.
           			int smLoseOrMaintain = Utils.convertStringToInt(prefs.getString("loseMaintain", "0"));
           			boolean bMaintain = true;
           			if (smLoseOrMaintain == Utils.CALC_DAILY_LOSEWEIGHT){
           				bMaintain = false;
           			}
					// Each failed check overwrites mSecondString, so when several fail the height
					// message wins over age, and age over sex. The defaults used when a preference
					// is absent (sex 99, age 99, height 9999) all fail these checks.
					boolean bAreInputsValid = true;
					if ((sexOfUser < 0)||(sexOfUser > 1)){
						bAreInputsValid = false;
						mSecondString = myContext.getString(R.string.goal_weight_sexnotset);
					}
					if ((age < 18)||(age > 90)){
						bAreInputsValid = false;
						mSecondString = myContext.getString(R.string.goal_weight_agenotset);
					}
					if ((cms < 0.0f)||(cms > 1000.0f)||(cms == 0.0f)){
						bAreInputsValid = false;
						mSecondString = myContext.getString(R.string.goal_weight_heightnotset);
					}
					
					if (bAreInputsValid == true){
		           		// General data slot 8 greater than zero turns on the extra boost in every
		           		// allowance formula below.
		           		int iReadBoost = (int) DBaseManager.DBShared.getGeneralData(8);
		        		boolean bExtraBoost = false;
		        		if (iReadBoost > 0){
		        			bExtraBoost = true;
		        		}
		           		
		        		int iNursingMother = 0;
		        		boolean bUserMale = false;
           			   if (sexOfUser == Utils.MALE_USER){
           				iNursingMother = 0;
           				bUserMale = true;
       				}else{
       					// Only non-male users read general data slot 7 as the nursing value; male
       					// users always pass 0.
       					iNursingMother = (int) DBaseManager.DBShared.getGeneralData(7);
       				}
           			   
					int currentWeekly = DBaseManager.DBGeneral.getUsersWeeklyAllowance(Utils.getTodaysDate(), prefs);
					int iCarryover = DBaseManager.DBGeneral.returnCarryOver();					 
					int smDailyPoints = 0;
					// Values type 0 uses the DPA formulas, chosen by sex, with metric inputs. Any
					// other type uses the smart daily allowance with pounds, inches and the
					// carryover.
					if (Utils.getValuesTypeForDataBase() == 0){
						if (bUserMale == true){
		           			smDailyPoints = Utils.calculateMaleDPA(age, cms, kgs, bMaintain, bExtraBoost);
		        		}else{
		           			smDailyPoints = Utils.calculateFemaleDPA(age, cms, kgs, iNursingMother, bMaintain, bExtraBoost);
		        		}
					}
					else{
						smDailyPoints = Utils.calculateSmartDailyAllowance(weightInLbs, heightInInches, age, bMaintain, bExtraBoost, bUserMale, iNursingMother, iCarryover);
					}					
					// The weekly allowance is always computed from imperial inputs, and the values
					// type is passed in so the formula can branch itself.
					int smWeeklyPoints = Utils.calculateWeeklyAllowance(weightInLbs, heightInInches, age, Utils.getValuesTypeForDataBase(), bUserMale, currentWeekly, 
							iNursingMother, iCarryover);
					// The new allowances are stored against the entry's date, not today, although
					// currentWeekly above was read for today.
					DBaseManager.DBGeneral.setUsersDailyAndWeeklyAllowance(iDate, prefs, smDailyPoints, smWeeklyPoints);
					if (bExtraBoost == true){
		       			mSecondString = myContext.getString(R.string.goal_weight_dailypointsupdateboost) + Integer.toString(smDailyPoints);
					}else{
		       			mSecondString = myContext.getString(R.string.goal_weight_dailypointsupdate) + Integer.toString(smDailyPoints);          		            			
					}
	       			// Static refresh so the tabbed screens show the new allowance.
	       			TabsFragmentActivity.refreshAllData(); 
					}
					// Sent whenever the box is ticked, carrying either the new daily points or the
					// validation error.
					myReadyListener.ready(mSecondString);		            		
               	}
           		// Always sent after a save, following the points message when there is one.
           		myReadyListener.ready(messageReturn);		            		
           		// The keyboard is hidden before dismiss so it does not stay open over the
           		// activity.
           		Utils.hideKeyboard(myActivity, edtPrimaryWeight);
            	dismiss();		        	
        	}        	
        }
    }    

    private class CancelListener implements android.view.View.OnClickListener 
    {
        @Override
		public void onClick(View v) 
        {
        	// Cancelling saves nothing and reports the cancelled string, then closes like OK does.
        	messageReturn = myContext.getString(R.string.general_cancelled);
        	myReadyListener.ready(messageReturn);
        	Utils.hideKeyboard(myActivity, edtPrimaryWeight);
        	dismiss();
        }
    }

    /**
     * Reads columns 1 (date text), 3 (unit the entry was saved in) and 4 (value) from the cached
     * goal array at mPosition, converts the value to the unit now shown, and fills the fields and
     * picker.
     */
    private void readManualDataIntoDisplay(){
    	// We need to read everything from the database and display it
    	// read in secondary type (i.e. what the entry was entered in, stones, kgs or lbs)	    	
    	int iSecondaryRead = DBaseManager.DBDailyValues.getGoalArrayInteger(mPosition, 3);		
    	float iValueRead = DBaseManager.DBDailyValues.getGoalArrayFloat(mPosition, 4); 
    	String iDateRead = DBaseManager.DBDailyValues.getGoalArrayString(mPosition, 1); 
    	// if the user is viewing in stones or lbs and the value says kgs
    	if (((mWeightType == Utils.WEIGHT_TYPE_STONES)||(mWeightType == Utils.WEIGHT_TYPE_LBS))&&
    			(iSecondaryRead == Utils.WEIGHT_TYPE_KGS)){
    		// Stored kilograms shown in lbs or stones: 70 kg times 2.204 gives 154.28, kept to one
    		// decimal place.
    		iValueRead = Utils.floatToOneDecPlace(iValueRead * 2.204f);
    	}
    	// if the user is viewing in kgs and the value is in lbs or stones
    	if ((mWeightType == Utils.WEIGHT_TYPE_KGS)&&((iSecondaryRead == Utils.WEIGHT_TYPE_STONES) ||
    			(iSecondaryRead == Utils.WEIGHT_TYPE_LBS))){
    		// Stones entries are stored as pounds, so both lbs and stones convert by the same
    		// 0.453 factor, e.g. 154.3 lbs gives 69.9 kg.
    		iValueRead = Utils.floatToOneDecPlace(iValueRead * 0.453f);
    	}
    	
    	if ((mWeightType == Utils.WEIGHT_TYPE_KGS)||(mWeightType == Utils.WEIGHT_TYPE_LBS)){
            edtPrimaryWeight = (EditText) findViewById(R.id.addedit_goalweight_weight_lbskgs);
            edtPrimaryWeight.setText(Float.toString(iValueRead));
    	}else{
            float curWeight = iValueRead; 
    		float tStones = 0, tLbs = 0;
		    // Whole stones come from integer division of the truncated weight: 150.5 gives 150/14
		    // = 10 stones and 150.5-140 = 10.5 lbs. Below 14, everything goes into pounds.
		    if (curWeight >= 14) {
            	tStones = (int)curWeight / 14;
		        tLbs = curWeight - (tStones*14);
	            tLbs = Utils.floatToOneDecPlace(tLbs);
		    }else{
		        tStones = 0;
		        tLbs = curWeight;
	            tLbs = Utils.floatToOneDecPlace(tLbs);
		    }
            tStones = Utils.floatToOneDecPlace(tStones);		            
            tLbs = Utils.floatToOneDecPlace(tLbs);            
    		edtPrimaryWeight.setText(Float.toString(tStones));
    		edtSecondaryWeight.setText(Float.toString(tLbs));
	    	}
    	
    	
    	/* Now split the date into dpckDate children*/
    	SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd"); 
    	Date dateObj;
    	try 
    	{
    	    // Dates are stored as yyyy-MM-dd text; if parsing fails, the picker falls back to the
    	    // current date rather than throwing.
    	    dateObj = curFormater.parse(iDateRead);
    	} catch ( ParseException e ) 
    	{
    		dateObj = new Date();
    	}	    	    	

		// Insert the dates into the picker
		mDay = dateObj.getDate();
		mMonth = dateObj.getMonth();
		// Date.getYear counts from 1900 and getMonth is zero-based, matching what
		// DatePicker.updateDate expects.
		mYear = dateObj.getYear()+1900;
		
		dpckDate.updateDate(mYear, mMonth, mDay);	    	
    }
    
    private void setupDefaultData(){
    			
    }

	private TextWatcher mOKBTNEnablerStones = new TextWatcher() {    
	    public void afterTextChanged(Editable s) {}    
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}    
	    // Needs both fields non-empty, stones above zero and pounds under 14: "10" and "6" enables
	    // OK, while "0" and "12" or "10" and "14" disable it.
	    public void onTextChanged(CharSequence s, int start, int before,int count) {
	    	float Stvalue = Utils.getValueFromEditText(edtPrimaryWeight);
	    	float LbsValue = Utils.getValueFromEditText(edtSecondaryWeight);
			int Stlength = edtPrimaryWeight.length();
			int Lbslength = edtSecondaryWeight.length();
			if ((Stlength > 0)&&(Lbslength > 0))
	        {
				if ((Stvalue > 0)&&(LbsValue < 14)){
					buttonOK.setEnabled(true);
				}else{
					buttonOK.setEnabled(false);
				}
	        }
			else
	        {
		        buttonOK.setEnabled(false);
	        }      
	    }
	};

	private TextWatcher mOKBTNEnablerLbsKgs = new TextWatcher() {    
	    public void afterTextChanged(Editable s) {}    
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}    
	    // Enables OK only for a non-empty field whose parsed value is above zero, so "0" keeps OK
	    // disabled.
	    public void onTextChanged(CharSequence s, int start, int before,int count) {
	    	float value = Utils.getValueFromEditText(edtPrimaryWeight);	    	
	    	int length = edtPrimaryWeight.length();
			if (length > 0)
	        {
				if (value > 0){
					buttonOK.setEnabled(true);
				}else{
					buttonOK.setEnabled(false);
				}
	        }
			else
	        {
		        buttonOK.setEnabled(false);
	        }      
	    }
	};
	
}
