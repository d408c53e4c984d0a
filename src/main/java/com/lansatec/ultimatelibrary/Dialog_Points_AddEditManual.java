/*
 * Shows and handles a dialog for manually entering a named points value, which is saved to a
 * points diary, to favourites, or to both, or is edited in place in an existing diary row. Each
 * constructor picks a mode by setting the two mode flags and the row, date or time-of-day context.
 * onCreate then builds the view with initDisplay, fills or hides widgets for that mode, and
 * attaches the serving watchers in setupFinalListeners. Servings and points feed
 * updatePointsValue, which shows a calculated total. OK writes through DBaseManager, reports a
 * message to the ReadyListener and dismisses the dialog; rotateDisplay rebuilds the view while
 * keeping what was typed.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;

public class Dialog_Points_AddEditManual extends Dialog {
	

	/**
	 * Type read from DBGeneral in each UI constructor; it is only passed to Utils.calcManualPoints
	 * to turn points and servings into the displayed total.
	 */
	private int mPointsType;
	/**
	 * The two flags select the mode: add plus favourite means add to favourites only, add alone
	 * means add to the diary on mDay/mMonth/mYear, and neither means edit row mRowID.
	 */
	private boolean mbIsThisAAdd = false;
	private boolean mbJustFavourite = false;
	private EditText etName;
	private EditText etPoints;
	private CheckBox mFavCheckBox;
	private CheckBox mFillingCheckBox;
	private Spinner timeofday_spinner;
	private ArrayAdapter<CharSequence> timeofday_adapter;
	private Button buttonOK;
	private Button buttonCancel;
	private int mDay;
	private int mMonth;
	private int mYear;
	private int mTimeOfDay;
	private Button mIncreaseServing;
	private Button mDecreaseServing;
	private EditText mNumberOfServings;
	private TextView mTxtServingsDesc;
	private TextView mCumulativeDesc;
	private TextView mCumulativePoints;
	
	private int mRowID;
	/**
	 * Holds the last calculated total from updatePointsValue; OKListener declares its own local of
	 * the same name and saves the raw typed points instead.
	 */
	private float mNumPoints;
	/**
	 * Current serving count, starting at 1 for adds and read from the row when editing; it is kept
	 * in step with the servings field by the watcher and the plus and minus buttons.
	 */
	private float mNumberPortions;

	private ReadyListener myReadyListener;
	private DataBase_Manager DBaseManager;
	private Context myContext;
	private Activity myActivity;

	/**
	 * Snapshot of widget state taken by saveValues and written back by restoreValues across a
	 * re-inflated layout.
	 */
	private boolean saveCheckBox;
	private boolean saveFillingBox;
	private String saveName;
	private String savePoints;
	private int saveTimeOfDay;
	private int saveChkVisible;
	private String saveNumOfServings;
	private String saveTxtServingsDec;
	private String saveCumulativeDesc;
	private String saveCumulativePoints;
	
	/**
	 * Static, so the last message is shared by every instance of this dialog.
	 */
	private static String messageReturn;
	private static String messageSecondReturn;
	public interface ReadyListener {
		void ready(String message);
	}
	
	
	/**
	 * Order matters: values are captured before initDisplay replaces the widgets, and favourite
	 * hiding happens before restoring so the saved fav-checkbox visibility wins. Listeners are
	 * attached last, so restoring the text does not trigger a recalculation; setupFinalListeners
	 * then recalculates once itself.
	 */
	public void rotateDisplay(){
		
		saveValues();
		initDisplay();
		if(mbJustFavourite==true){
			hideForFavourite();
		}
		restoreValues();
		setupFinalListeners();

	}
	
	/**
	 * Setting etName fires mOKBTNEnabler, which was added in initDisplay, so the OK button comes
	 * back enabled when a name was saved.
	 */
	private void restoreValues() {
		
		etName.setText(saveName);
		etPoints.setText(savePoints);
        
        mFavCheckBox.setChecked(saveCheckBox);
        mFavCheckBox.setVisibility(saveChkVisible);
		
        mFillingCheckBox.setChecked(saveFillingBox);
        
        // The spinner is only set when the saved position lies within the Utils time-of-day range;
        // otherwise it keeps its default.
        if (saveTimeOfDay >= Utils.TIME_OF_DAY_BREAKFAST & saveTimeOfDay <= Utils.TIME_OF_DAY_ANYTIME)
        {
        	timeofday_spinner.setSelection(saveTimeOfDay);
        }
        
        mNumberOfServings.setText(saveNumOfServings);
        
        mTxtServingsDesc.setText(saveTxtServingsDec);
        mCumulativeDesc.setText(saveCumulativeDesc);
        mCumulativePoints.setText(saveCumulativePoints);
        

	}

	/**
	 * Each widget is null-checked because the dialog may not have built its view yet; in that case
	 * the previous snapshot value is kept.
	 */
	private void saveValues() {
		
		if(etName!=null){
			saveName = Utils.getStringFromEditText(etName);
		}
		if(etPoints != null){
			savePoints =  Utils.getStringFromEditText(etPoints);
		}
		
		if(mFavCheckBox!=null){
			saveCheckBox = mFavCheckBox.isChecked();
		}
		if(mFillingCheckBox!=null){
			saveFillingBox = mFillingCheckBox.isChecked();
		}
		if(timeofday_spinner!=null){
			saveTimeOfDay = timeofday_spinner.getSelectedItemPosition();
		}
		if(mFavCheckBox!=null){
			saveChkVisible = mFavCheckBox.getVisibility();
		}
		if(mNumberOfServings!=null){
			saveNumOfServings = Utils.getStringFromEditText(mNumberOfServings);
		}
		if(mTxtServingsDesc!=null){
			saveTxtServingsDec = Utils.getStringFromTextView(mTxtServingsDesc);
		}
		if(mCumulativeDesc!=null){
			saveCumulativeDesc = Utils.getStringFromTextView(mCumulativeDesc);
		}
		if(mCumulativePoints!=null){
			saveCumulativePoints = Utils.getStringFromTextView(mCumulativePoints);
		}
		
		
	}

	/**
	 * Shows no UI: it copies diary row iRowID straight into favourites and reports the result to
	 * the listener while still being constructed.
	 */
	public Dialog_Points_AddEditManual(Activity activity, Context mcontext, String mTitle, final ReadyListener readyListener, int iRowID, DataBase_Manager DBMang) { //Called for add existing points diary to favourites
        super(mcontext);
        //Create dataBases if needed
		myReadyListener = readyListener;
		myContext = mcontext;
		myActivity = activity;
		
		DBaseManager = DBMang;
		// When no usable manager is passed, a new one is created and its databases are opened with
		// the activity and context.
		if(DBaseManager==null || DBaseManager.DBPointsDiary	==null){
			DBaseManager = new DataBase_Manager();
			if(DBaseManager!=null){
				DBaseManager.initalOpenDataBases(activity, myContext);
			}
		}
		
		// The name comes from column 4, the points from column 5 and the filling flag from column
		// 20 of the diary row.
		String nDesc = DBaseManager.DBPointsDiary.getString(iRowID, 4);
		float nValue = DBaseManager.DBPointsDiary.getFloat(iRowID, 5);
		int fillingfood = DBaseManager.DBPointsDiary.getInteger(iRowID, 20);
		
		DBaseManager.DBFavourites.insertManualPointsEntry(nDesc, nValue, fillingfood); 
		messageReturn = nDesc;
		messageReturn = messageReturn + " " +  mcontext.getString(R.string.message_addedtofavs);
		myReadyListener.ready(messageReturn);

    }
	
	/**
	 * Favourites-only add; the date and row fields stay unset because this mode never uses them.
	 */
	public Dialog_Points_AddEditManual(Activity activity, Context mcontext, String mTitle, final ReadyListener readyListener, DataBase_Manager DBMang) { //Called for add favourite
        super(mcontext);
        //Create dataBases if needed
		myReadyListener = readyListener;
		myContext = mcontext;
		myActivity = activity;

		DBaseManager = DBMang;
		if(DBaseManager==null || DBaseManager.DBPointsDiary	==null){
			DBaseManager = new DataBase_Manager();
			if(DBaseManager!=null){
				DBaseManager.initalOpenDataBases(activity, myContext);
			}
		}
		mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
		
		mbIsThisAAdd = true;
		mbJustFavourite = true;

    }

	/**
	 * Edit mode: onCreate loads row iRowID into the widgets and OK updates that same row.
	 */
	public Dialog_Points_AddEditManual(Activity activity, Context mcontext, String mTitle, final ReadyListener readyListener, DataBase_Manager DBMang, int iRowID) { //Called for edit diary
        super(mcontext);
        //Create dataBases if needed
		myReadyListener = readyListener;
		myContext = mcontext;
		myActivity = activity;
		
		DBaseManager = DBMang;
		if(DBaseManager==null || DBaseManager.DBPointsDiary	==null){
			DBaseManager = new DataBase_Manager();
			if(DBaseManager!=null){
				DBaseManager.initalOpenDataBases(activity, myContext);
			}
		}
		
		mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
			
		mRowID = iRowID;
		mbIsThisAAdd = false;
		mbJustFavourite = false;

    }

	/**
	 * Diary add; iMonth is later passed unchanged to java.sql.Date, whose month argument is
	 * zero-based.
	 */
	public Dialog_Points_AddEditManual(Activity activity, Context mcontext, String mTitle, final ReadyListener readyListener, DataBase_Manager DBMang, int iDay, int iMonth, int iYear, int iTimeofday) { //Called for add to diary
        super(mcontext);
        //Create dataBases if needed
		myReadyListener = readyListener;
		myContext = mcontext;
		myActivity = activity;
		
		DBaseManager = DBMang;
		if(DBaseManager==null || DBaseManager.DBPointsDiary	==null){
			DBaseManager = new DataBase_Manager();
			if(DBaseManager!=null){
				DBaseManager.initalOpenDataBases(activity, myContext);
			}
		}
		
		mPointsType = DBaseManager.DBGeneral.returnTypeToLaunch();
		
		mDay = iDay;
		mMonth = iMonth;
		mYear = iYear;
		mTimeOfDay = iTimeofday;
		
		mbIsThisAAdd = true;
		mbJustFavourite = false;

    }
	
    /**
     * Inflates a fresh layout and re-finds every widget, so any field reference taken before a
     * call refers to the old view afterwards.
     */
    private void initDisplay(){
    	
    	View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_addedit_manual, null);
        this.setContentView(viewToLoad);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Window window = getWindow();
        window.setTitleColor(Color.BLACK);
        window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
        
        String titleString;
        
        if(mbIsThisAAdd){
        	if(mbJustFavourite){
    			titleString = myContext.getString(R.string.pdiary_addmantofavs);
        	}else{
        		titleString = myContext.getString(R.string.pdiary_manualpointsentry);
        	}
        }else{
        	titleString = myContext.getString(R.string.pdiary_editpointsentry);
        }
        
        setTitle(titleString);
        
        int iKeyType;
        String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
        String mPrefVal = PreferenceManager.getDefaultSharedPreferences(myContext).getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
        // A keyboard preference of "0", which is also the default, gives a phone keypad for the
        // points field; any other value gives a decimal number keyboard.
        int mkeyBoard = Utils.convertStringToInt(mPrefVal);
        
     // set keyboard    
        if(mkeyBoard==0){
        	iKeyType = InputType.TYPE_CLASS_PHONE;
        }else{
        	iKeyType  = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
         
        etName = (EditText)findViewById(R.id.add_manual_edttext);
        etName.addTextChangedListener(mOKBTNEnabler);
        etPoints = (EditText)findViewById(R.id.add_manual_edtpoints);
        etPoints.setInputType(iKeyType);
        mFavCheckBox = (CheckBox) findViewById (R.id.add_manual_fav_checkbox);
        timeofday_spinner = (Spinner) findViewById(R.id.spinner_add_manual_points_timeofday);
        timeofday_adapter = ArrayAdapter.createFromResource(myContext, R.array.spinner_text_timeofday, android.R.layout.simple_spinner_item);
    	timeofday_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	timeofday_spinner.setAdapter(timeofday_adapter);

    	
        buttonOK = (Button)findViewById(R.id.add_manual_okbtn);
        buttonOK.setOnClickListener(new OKListener());
        // OK starts disabled and is only enabled by mOKBTNEnabler once the name has text.
        buttonOK.setEnabled(false);
        
        buttonCancel = (Button)findViewById(R.id.add_manual_cancelbtn);
        buttonCancel.setOnClickListener(new CancelListener());
        
        mIncreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_plus);
        mIncreaseServing.setOnClickListener(new plusServingListener());
        
        mDecreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_minus);
        mDecreaseServing.setOnClickListener(new decreaseServingListener());
        
        mNumberOfServings = (EditText) findViewById(R.id.add_to_points_num_portions); 
        mTxtServingsDesc =  (TextView) findViewById(R.id.txt_num_portions_message);
        mCumulativeDesc = (TextView) findViewById(R.id.txt_number_of_point_manual);
        mCumulativePoints = (TextView) findViewById(R.id.txt_cumulative_points);
        mFillingCheckBox = (CheckBox) findViewById(R.id.chk_filling_food);
        
    }
    
	/**
	 * Favourite entries have no time of day or servings, so these controls are removed from the
	 * layout.
	 */
	private void hideForFavourite() {
		
		timeofday_spinner.setVisibility(View.GONE);
		mNumberOfServings.setVisibility(View.GONE);
		mDecreaseServing.setVisibility(View.GONE);
		mIncreaseServing.setVisibility(View.GONE);
		mTxtServingsDesc.setVisibility(View.GONE);
		mCumulativeDesc.setVisibility(View.GONE);
		mCumulativePoints.setVisibility(View.GONE);
		
	}
    
    /**
     * Reports the cancelled message before hiding the keyboard and dismissing.
     */
    private class CancelListener implements android.view.View.OnClickListener{
	    public void onClick(View arg0) {
			messageReturn = myContext.getString(R.string.general_cancelled);
			myReadyListener.ready(messageReturn);
			Utils.hideKeyboard(myActivity, etName);
			dismiss();
	    }
    }
    
    /**
     * Builds the saved record from the widgets, and the mode flags decide the target table.
     */
    private class OKListener implements android.view.View.OnClickListener{
	    public void onClick(View arg0) {
	    	float mNumPoints;
	    	
	    	// The raw typed points are stored together with mNumberPortions, not the calculated
	    	// total shown on screen.
	    	mNumPoints = Utils.getValueFromEditText(etPoints);
	    	int filling;
	    	if(mFillingCheckBox.isChecked()){
	    		filling = 1;
	    	}else{
	    		filling = 0; 
	    	}
	    	
	    	if(mbIsThisAAdd){
	    		String entryName = String.valueOf(etName.getText());
	    		// The spinner position is the time-of-day value stored with the entry.
	    		float mTimeOfDay = timeofday_spinner.getSelectedItemPosition();
	    		if(mbJustFavourite == true){
	    			DBaseManager.DBFavourites.insertManualPointsEntry(entryName, mNumPoints, filling); 
	    			messageReturn = entryName;
	    			messageReturn = messageReturn + " " +  myContext.getString(R.string.message_addedtofavs);
	    		}else{
	    			// The deprecated Date constructor takes years since 1900 and a zero-based
	    			// month, e.g. 2024, month 0, day 5 becomes year argument 124.
	    			Date date = new Date( mYear - 1900, mMonth, mDay); //gets year from 1900
	    			DBaseManager.DBPointsDiary.insertManualPointsEntry(entryName, date, mTimeOfDay, mNumPoints, mNumberPortions, filling);
	    			messageReturn = String.valueOf(etName.getText());
	    			messageReturn = messageReturn + " " + myContext.getString(R.string.message_addedtodiary);
	    			// With the favourite box ticked the listener is called twice, first with the
	    			// favourites message and then, below, with the diary message.
	    			if (mFavCheckBox.isChecked() == true){
	    				DBaseManager.DBFavourites.insertManualPointsEntry(entryName, mNumPoints, filling); 
	    				messageSecondReturn = entryName;
	    				messageSecondReturn = messageSecondReturn + " " +  myContext.getString(R.string.message_addedtofavs);
	    				myReadyListener.ready(messageSecondReturn);
	    				}
	    		}
	    	}else{ // edit points diary
	    		String entryName = String.valueOf(etName.getText());
	    		float mTimeOfDay = timeofday_spinner.getSelectedItemPosition();
	    		// Only the name, time of day, points, servings and filling flag are rewritten; the
	    		// row's date is left as it is.
	    		DBaseManager.DBPointsDiary.editManualPointsEntry(mRowID, entryName, mTimeOfDay, mNumPoints, mNumberPortions, filling);
	    		messageReturn = String.valueOf(etName.getText());
	    		messageReturn = messageReturn + " " + myContext.getString(R.string.message_editedindiary);
	    	}
	    	// Every OK path reaches this call, so the listener always gets a final message before
	    	// the dialog closes.
	    	myReadyListener.ready(messageReturn);
			Utils.hideKeyboard(myActivity, etName);
    		dismiss();
	    }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
 
        initDisplay();
        
        // Diary add preselects the requested time of day and starts at one serving; edit and
        // favourite modes hide the favourite box first.
        if(mbIsThisAAdd==true&&mbJustFavourite==false){
        	if (mTimeOfDay >= Utils.TIME_OF_DAY_BREAKFAST & mTimeOfDay <= Utils.TIME_OF_DAY_ANYTIME) // initialise spinner
            {
            	timeofday_spinner.setSelection(mTimeOfDay);
            }
        	mNumberPortions = 1;
        }else{
        	
        	mFavCheckBox.setVisibility(View.INVISIBLE);
        	if(mbJustFavourite==false){
            	// Loads the row, which also sets mNumberPortions before setupFinalListeners uses
            	// it.
            	readManualDataIntoDisplay();
        	}else{
        		hideForFavourite();
        		mNumberPortions = 1;
        	}
        }
        setupFinalListeners();
      
    }
    

	/**
	 * Runs after the mode-specific setup because it shows mNumberPortions and calculates the total
	 * from the points already in the field.
	 */
	private void setupFinalListeners() {

        updatePointsValue(mNumberPortions);
        
        // This setText runs before the watcher is added, so it does not recalculate a second time.
        mNumberOfServings.setText(Float.toString(mNumberPortions));
        mNumberOfServings.addTextChangedListener(mEditServingListener);
        etPoints.addTextChangedListener(mEditServingListener);
		
	}

	/**
	 * Reads the points text again each time, so changes to points or servings both lead here; e.g.
	 * 3 points and 1.5 servings go to calcManualPoints with the current type.
	 */
	private void updatePointsValue(float iNumPortions){
    	
		mNumPoints = Utils.getValueFromEditText(etPoints);
		mNumPoints = Utils.calcManualPoints(mPointsType, mNumPoints, iNumPortions);
		
    	String tString = Float.toString(mNumPoints);
    	
    	mCumulativePoints.setText(tString);
    	
    }
    
    /**
     * setText("") followed by append places the cursor at the end of the loaded text, and the name
     * change fires mOKBTNEnabler so OK becomes usable.
     */
    private void readManualDataIntoDisplay() {
    	String tString;
    	Float tFloat;
    	int tInt;

    	tString = DBaseManager.DBPointsDiary.getString(mRowID, 4);
    	etName.setText("");
    	etName.append(tString);
    	// The serving count comes from column 19 and the points from column 5.
    	mNumberPortions = DBaseManager.DBPointsDiary.getFloat(mRowID, 19); 
    	tFloat = DBaseManager.DBPointsDiary.getFloat(mRowID, 5);
    	tString = Float.toString(tFloat);
    	etPoints.setText("");
    	etPoints.append(tString);
    	
		// Column 2 is stored as a float and rounded to a spinner position, then range-checked like
		// the other spinner setters.
		tInt = Math.round(Float.valueOf(DBaseManager.DBPointsDiary.getFloat(mRowID, 2)));
    	
		if (tInt >= Utils.TIME_OF_DAY_BREAKFAST & tInt <= Utils.TIME_OF_DAY_ANYTIME) // initialise spinner
        {
        	timeofday_spinner.setSelection(tInt);
        }
    	
    	// Only the value 1 ticks the filling box; any other value clears it.
    	int filling = DBaseManager.DBPointsDiary.getInteger(mRowID, 20);
    	if(filling == 1){
    		mFillingCheckBox.setChecked(true);
    	}else{
    		mFillingCheckBox.setChecked(false);
    	}
    	
    	return;
	}
	
	/**
	 * Shared by the servings and points fields, so typing in either recalculates the total.
	 */
	private TextWatcher mEditServingListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The servings text is rounded to one decimal before use, e.g. 1.26 becomes a
			// one-decimal value.
			mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
            mNumberPortions = Utils.floatToOneDecPlace(mNumberPortions);
            updatePointsValue(mNumberPortions);
			
		}
	};
	
	/**
	 * Adds half a serving, e.g. 1.0 becomes 1.5.
	 */
	private class plusServingListener implements android.view.View.OnClickListener{
	    public void onClick(View arg0) {
	    	mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
	        mNumberPortions = (float) (mNumberPortions + 0.5);
	        mNumberPortions = Utils.floatToOneDecPlace(mNumberPortions);
	        updatePointsValue(mNumberPortions);
	        // This setText also fires mEditServingListener, which recalculates from the new text.
	        mNumberOfServings.setText(Float.toString(mNumberPortions));
	    }
	}

	/**
	 * Removes half a serving, but never below zero.
	 */
	private class decreaseServingListener implements android.view.View.OnClickListener{
	    public void onClick(View arg0) {
	    	mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
	    	// A value under 0.5, e.g. 0.4, is left unchanged; 0.5 becomes 0.0.
	    	if (mNumberPortions >= 0.5) {
	    		mNumberPortions = (float) (mNumberPortions - 0.5);
	    		mNumberPortions = Utils.floatToOneDecPlace(mNumberPortions);
	    		updatePointsValue(mNumberPortions);
	    		mNumberOfServings.setText(Float.toString(mNumberPortions));
		    }
	    }
	}
	
	/**
	 * Keeps OK enabled only while the name field is non-empty, whatever the points field holds.
	 */
	private TextWatcher mOKBTNEnabler = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){
	        if (etName.length()>0){
	        	buttonOK.setEnabled(true);
	        }else{
	        	buttonOK.setEnabled(false);
	        }
		}
	};


    
}
