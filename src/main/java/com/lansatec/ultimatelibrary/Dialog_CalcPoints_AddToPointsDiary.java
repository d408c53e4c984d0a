/*
 * Records a food item's points in the points diary for a chosen day and meal, and can also save it
 * as a favourite. A constructor stores the one-portion points and nutrient values. onCreate builds
 * the view, titles it with the points, picks a meal slot from the clock when none was given, and
 * loads a date when one was passed. Editing the serving count, by typing or with the half-portion
 * buttons, recomputes mNumPoints through updatePointsValue and rewrites the title. OK writes the
 * entry through the database manager, refreshes the chosen day and reports a message to the
 * ReadyListener, while Cancel reports to the CancelListener; both then hide the keyboard and
 * dismiss.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.sql.Date;
import java.util.Calendar;

public class Dialog_CalcPoints_AddToPointsDiary extends Dialog{
	private int mTypeOfFav;
	/**
	 * mNumPoints is the running total shown in the title and changes with the serving count, while
	 * mOnePortionPoints keeps the value passed in and is what gets stored.
	 */
	private float mNumPoints, mOnePortionPoints, mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight;
	private float mNumberPortions;
	/**
	 * When this equals Utils.OVERRIDE_NONE, points are recomputed from nutrients; any other value
	 * scales mOnePortionPoints instead.
	 */
	private int mOverride;
	private ReadyListener myReadyListener;
	private CancelListener myCancelListener;
	private Context myContext;
	private Activity myActivity;
	private ArrayAdapter<CharSequence> timeofday_adapter;
	private Spinner timeofday_spinner;
	private String strPoints;
	private String mDescription;
	private EditText etName;
	private EditText mNumberOfServings;
	private Button mIncreaseServing, mDecreaseServing;
	/**
	 * Static, so the last message built is shared by every instance of the dialog.
	 */
	private static String messageReturn;
	private Button buttonOK;
	private CheckBox mFavCheckBox;
	/**
	 * -1 means no meal was given, and onCreate then chooses one from the current hour.
	 */
	private int mTimeOfDay;
	private DatePicker mAddDate;
	private int mDay=0;
	private int mMonth=0;
	private int mYear=0;
	/**
	 * Only true when the date constructor was used; otherwise the picker keeps its own initial
	 * date.
	 */
	private boolean mSetDate;
	private volatile DataBase_Manager DBaseManager;
	
	private float mCalories, mSatFat, mTotalFat, mKilojoules;
	
	//Constructor for without the date
	public Dialog_CalcPoints_AddToPointsDiary(Context context, Activity activity, String name, ReadyListener readyListener, CancelListener cancelListener, String description, float iPoints, float iProtein, float iCarbs, float iFat, float iFiber, float iPerSize, float iPortionSize, float iFoodWeight, int override, DataBase_Manager DBMang){
		super(context);
		this.myReadyListener = readyListener;
		this.myCancelListener = cancelListener;
		this.myContext = context;
		this.myActivity = activity;
		DBaseManager = DBMang;
		mTypeOfFav = Utils.PROPOINTS_POINTS_SELECTED;
		mNumPoints = iPoints;
		mOnePortionPoints = iPoints;
		mProtein = iProtein;
		mCarbs = iCarbs;
		mFat = iFat;
		mFiber = iFiber;
		mPerSize = iPerSize;
		mPortionSize = iPortionSize;
		mFoodWeight = iFoodWeight;
		mDescription = description;
		this.mOverride = override;
		// Initial title text, before any change to the serving count.
		this.strPoints = Float.toString(mNumPoints);
		// Without a time of day or date, the meal slot is left to be chosen automatically in
		// onCreate.
		this.mTimeOfDay = -1;
		this.mDay = 0;
		this.mMonth = 0;
		this.mYear = 0;
		this.mSetDate = false;
	}
	//Constructor for with date.
	public Dialog_CalcPoints_AddToPointsDiary(Context context, Activity activity, String name, ReadyListener readyListener, CancelListener cancelListener, String description, int iTimeOfDay, float iPoints, float iProtein, float iCarbs, float iFat, float iFiber, float iPerSize, float iPortionSize, float iFoodWeight, int override, int iDay, int iMonth, int iYear, DataBase_Manager DBMang){
		super(context);
		this.myReadyListener = readyListener;
		this.myCancelListener = cancelListener;
		this.myContext = context;
		this.myActivity = activity;
		DBaseManager = DBMang;
		mTypeOfFav = Utils.PROPOINTS_POINTS_SELECTED;
		mNumPoints = iPoints;
		mOnePortionPoints = iPoints;
		mProtein = iProtein;
		mCarbs = iCarbs;
		mFat = iFat;
		mFiber = iFiber;
		mPerSize = iPerSize;
		mPortionSize = iPortionSize;
		mFoodWeight = iFoodWeight;
		mDescription = description;
		this.mOverride = override;
		this.strPoints = Float.toString(mNumPoints);
		this.mTimeOfDay = iTimeOfDay;
		this.mDay = iDay;
		this.mMonth = iMonth;
		this.mYear = iYear;
		// The passed date is only applied, after range clamping, once onCreate has found the
		// picker.
		this.mSetDate = true;
	}
	//Constructor with a time of day but without the date.
	public Dialog_CalcPoints_AddToPointsDiary(Context context, Activity activity, String name, ReadyListener readyListener, CancelListener cancelListener, String description, int iTimeOfDay, float iPoints, float iProtein, float iCarbs, float iFat, float iFiber, float iPerSize, float iPortionSize, float iFoodWeight, int override, DataBase_Manager DBMang){
		super(context);
		this.myReadyListener = readyListener;
		this.myCancelListener = cancelListener;
		this.myContext = context;
		this.myActivity = activity;
		DBaseManager = DBMang;
		mTypeOfFav = Utils.PROPOINTS_POINTS_SELECTED;
		mNumPoints = iPoints;
		mOnePortionPoints = iPoints;
		mProtein = iProtein;
		mCarbs = iCarbs;
		mFat = iFat;
		mFiber = iFiber;
		mPerSize = iPerSize;
		mPortionSize = iPortionSize;
		mFoodWeight = iFoodWeight;
		mDescription = description;
		this.mOverride = override;
		this.strPoints = Float.toString(mNumPoints);
		// The caller's meal slot is kept, but the date is left to the picker.
		this.mTimeOfDay = iTimeOfDay;
		this.mDay = 0;
		this.mMonth = 0;
		this.mYear = 0;
		this.mSetDate = false;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(myActivity);
        View viewToLoad = inflater.inflate(R.layout.dialog_add_pointdiary, null);
        this.setContentView(viewToLoad);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Window window = this.getWindow();
        window.setTitleColor(Color.BLACK);
        window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
        String titleString;
        titleString = myContext.getString(R.string.add_to_diary);
        titleString = titleString + " " + this.strPoints + " ";
        titleString = titleString + myContext.getString(R.string.general_points);
        this.setTitle(titleString);
        //Now link onClickListeners. 
        etName = (EditText)findViewById(R.id.add_to_points_edttext);
        etName.setText(mDescription);
        etName.addTextChangedListener(mOKBTNEnabler);
        buttonOK = (Button)findViewById(R.id.add_to_points_okbtn);
        buttonOK.setOnClickListener(new OKListener());
        // OK starts enabled only if the description is non-empty; mOKBTNEnabler keeps it in step
        // after that.
        if (etName.length() > 0) this.buttonOK.setEnabled(true);
        else this.buttonOK.setEnabled(false);
        Button buttonCancel = (Button)findViewById(R.id.add_to_points_cancelbtn);
        buttonCancel.setOnClickListener(new btnCancelListener());
        this.mIncreaseServing = (Button)findViewById(R.id.btn_add_to_points_portions_plus);
        this.mIncreaseServing.setOnClickListener(new plusServingListener());
        this.mDecreaseServing = (Button)findViewById(R.id.btn_add_to_points_portions_minus);
        this.mDecreaseServing.setOnClickListener(new decreaseServingListener());
        // Starting at one portion means the first title shows exactly the points passed in.
        this.mNumberPortions = 1;
        this.mNumberOfServings = (EditText)findViewById(R.id.add_to_points_num_portions);
        this.mNumberOfServings.setText(Float.toString(this.mNumberPortions));
        // The watcher is attached after setText, so the initial "1.0" does not trigger a
        // recompute.
        this.mNumberOfServings.addTextChangedListener(mEditServingListener);
        this.timeofday_spinner = (Spinner)findViewById(R.id.spinner_add_to_points_timeofday);
		// Spinner entries come from a string array, so their order must match the time-of-day
		// constants used as positions below.
		this.timeofday_adapter = ArrayAdapter.createFromResource(myContext, R.array.spinner_text_timeofday, android.R.layout.simple_spinner_item);
		this.timeofday_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeofday_spinner.setAdapter(timeofday_adapter);
		//OK so mTimeOfDay, -1 is automatic so we choose based on the time of day.
		if(this.mTimeOfDay==-1){
			Calendar c = Calendar.getInstance();
			int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
			// Example: at 13:00 this picks lunch; at 23:00 or 02:00 none of the ranges match and
			// anytime is used.
			if(hourOfDay>=4 && hourOfDay<11) this.mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
			else if(hourOfDay>=11 && hourOfDay<16) this.mTimeOfDay = Utils.TIME_OF_DAY_LUNCH;
			else if(hourOfDay>=16 && hourOfDay<22) this.mTimeOfDay = Utils.TIME_OF_DAY_DINNER;
			else this.mTimeOfDay = Utils.TIME_OF_DAY_ANYTIME;
		}
	
		// The time-of-day value is used directly as the spinner position, and values outside
		// breakfast to anytime leave the spinner at its default.
		if(this.mTimeOfDay>=Utils.TIME_OF_DAY_BREAKFAST && this.mTimeOfDay<=Utils.TIME_OF_DAY_ANYTIME) this.timeofday_spinner.setSelection(this.mTimeOfDay);
		
		this.mFavCheckBox = (CheckBox)findViewById(R.id.add_to_points_fav_checkbox);
		mAddDate = (DatePicker)findViewById(R.id.add_to_points_datepicker);
		//If a date was passed in, then set it.
		if(this.mSetDate==true){
			// A passed date is clamped to years from 2010, months 0 to 11 and days of at least
			// 1 before it reaches the picker.
			if(this.mYear<2010) this.mYear = 2011;
			if(this.mMonth<0 || this.mMonth>11) this.mMonth = 0;
			if(this.mDay<1) this.mDay = 1;
			try{
				// If the picker rejects the date, only mDay is reset to 1 and the picker is not
				// updated again here.
				this.mAddDate.updateDate(mYear, mMonth, mDay);
			}
			catch(IllegalArgumentException e){
				this.mDay = 1;
			}
		}
		etName.setSelected(true);
    }
	/**
	 * Every edit of the serving box reparses it, rounds to two decimals and refreshes points and
	 * title; it never writes the text back, so it cannot re-trigger itself.
	 */
	private TextWatcher mEditServingListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
			mNumberPortions = Utils.floatToTwoDecPlace(mNumberPortions);
			updatePointsValue(mNumberPortions);
			updateTitle();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	private TextWatcher mOKBTNEnabler = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(etName.length() > 0) buttonOK.setEnabled(true);
			else buttonOK.setEnabled(false);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	/**
	 * With no override, ProPoints are recomputed from nutrients scaled by the portion count. With
	 * an override, the one-portion points are scaled and rounded: 3 points at 1.5 portions gives
	 * 4.5, which Math.round makes 5.
	 */
	private void updatePointsValue(float iNumPortions){
		if(this.mTypeOfFav==Utils.UK_POINTS_SELECTED) this.mNumPoints = Utils.calculateUKPoints((mCalories*iNumPortions), (mSatFat*iNumPortions), mPerSize, mPortionSize);
		if(this.mTypeOfFav==Utils.USA_POINTS_SELECTED) this.mNumPoints = Utils.calculateUSAPoint((mCalories*iNumPortions), (mTotalFat*iNumPortions), (mFiber*iNumPortions), mPerSize, mPortionSize);
		if(this.mTypeOfFav==Utils.OZ_POINTS_SELECTED) this.mNumPoints = Utils.calculateOzPoint((mKilojoules*iNumPortions), ((mTotalFat*iNumPortions)), mPerSize, mPortionSize);
		if(this.mTypeOfFav==Utils.PROPOINTS_POINTS_SELECTED){
			if(this.mOverride==Utils.OVERRIDE_NONE) this.mNumPoints = Utils.calculateProPoints((mProtein*iNumPortions), (mCarbs*iNumPortions), (mFat*iNumPortions), (mFiber*iNumPortions), mPerSize, mPortionSize);
			else this.mNumPoints = (float)Math.round(this.mOnePortionPoints*iNumPortions);
		}
	}
	/**
	 * Rebuilds the same title as onCreate from the current mNumPoints and sets the title colour to
	 * black again.
	 */
	private void updateTitle(){
		this.strPoints = Float.toString(mNumPoints);
		String titleString = myContext.getString(R.string.add_to_diary);
		titleString = titleString + " " + this.strPoints + " ";
		titleString = titleString + myContext.getString(R.string.general_points);
		this.setTitle(titleString);
			//Now set the title text to black.
		Window window = this.getWindow();
	     window.setTitleColor(Color.BLACK);
	}
	//Click listeners for the buttons.
	private class btnCancelListener implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			// The cancelled text is built and passed to the cancel listener before the dialog
			// closes.
			messageReturn = myContext.getString(R.string.general_cancelled);
			myCancelListener.ready(messageReturn);
			Utils.hideKeyboard(myActivity, mNumberOfServings);
			dismiss();
		}
	}
	private class OKListener implements View.OnClickListener{
		public void onClick(View v){
			messageReturn = String.valueOf(etName.getText());
			messageReturn = messageReturn+" "+myContext.getString(R.string.message_addedtodiary);
			String entryName = String.valueOf(etName.getText());
			// This local float hides the field, so the stored meal is the spinner's current
			// position, not the value chosen in onCreate.
			float mTimeOfDay = timeofday_spinner.getSelectedItemPosition();
			// java.sql.Date's deprecated constructor takes years since 1900 and a 0-based month,
			// which matches DatePicker's 0 to 11 months.
			Date date = new Date(mAddDate.getYear()-1900, mAddDate.getMonth(), mAddDate.getDayOfMonth());
			// Portions are read again from the box, so a typed value that has not gone through the
			// buttons is still used.
			mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);	
			//Now check that the DataBase is loaded if not start again.
			if(DBaseManager == null || DBaseManager.DBPointsDiary == null || DBaseManager.DBFavourites == null){
				DBaseManager = new DataBase_Manager();
				if(DBaseManager!=null) DBaseManager.initalOpenDataBases(myActivity, myContext);
			}
			CheckBox fillchk = (CheckBox)findViewById(R.id.chk_filling_food);
			int fillingfood;
			// The filling-food flag is stored as 1 or 0.
			if(fillchk.isChecked() == true) fillingfood = 1;
			else fillingfood = 0;
			// Only the ProPoints mode writes anything; the entry stores the one-portion points
			// with the portion count rather than the scaled total.
			if(mTypeOfFav==Utils.PROPOINTS_POINTS_SELECTED){
				DBaseManager.DBPointsDiary.insertProPointsEntry(entryName, date, mTimeOfDay, mOnePortionPoints, mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mOverride, mNumberPortions, fillingfood);
				addFavToProPointToDBase(fillingfood);
			}
			//Now refresh the values for the chosen day.
			Calendar iCal = Calendar.getInstance();
			// set(y, m, d) only changes the date fields, so the calendar keeps the current time of
			// day when the day's values are refreshed.
			iCal.setFirstDayOfWeek(Calendar.SUNDAY);
			iCal.set(mAddDate.getYear(),mAddDate.getMonth(),mAddDate.getDayOfMonth());
			TabsFragmentActivity.refreshDaysValues(iCal, myActivity, myContext);
			// The ready listener gets "<name> <added-to-diary text>" after the day has been
			// refreshed.
			myReadyListener.ready(messageReturn);
			Utils.hideKeyboard(myActivity, mNumberOfServings);
			dismiss();
		}
	}
	
	/**
	 * A favourite is written only when its checkbox is ticked, and it stores one-portion values
	 * without a portion count; a toast then confirms it by name.
	 */
	private void addFavToProPointToDBase(int fillingfood){
		if(mFavCheckBox.isChecked()==true){
			String favName = String.valueOf(etName.getText());
			DBaseManager.DBFavourites.insertProPointsEntry(favName, mOnePortionPoints, mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mOverride, fillingfood);
			favName = String.valueOf(etName.getText());
			favName = favName + " " + this.myContext.getString(R.string.message_addedtofavs);
			CustomToast toast = new CustomToast(myActivity, favName);
	     	 toast.show();
		}
	}
	//Now we add two onClickListeners for the buttons to increase and decrease mNumberPortions
	private class plusServingListener implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
			// Each press adds half a portion, for example 1.0 becomes 1.5. The setText below also
			// fires the serving watcher, which repeats the same recompute.
			mNumberPortions = (float)(mNumberPortions + 0.5);
			mNumberPortions = Utils.floatToTwoDecPlace(mNumberPortions);
			updatePointsValue(mNumberPortions);
			updateTitle();
			mNumberOfServings.setText(Float.toString(mNumberPortions));
		}
	}
	private class decreaseServingListener implements Button.OnClickListener{
		@Override
		public void onClick(View v) {
			mNumberPortions = Utils.getValueFromEditText(mNumberOfServings);
			// Decreasing stops at zero: 0.5 becomes 0.0, while 0.3 is below the step and is left
			// as it is.
			if(mNumberPortions>=0.5){
				mNumberPortions = (float)(mNumberPortions - 0.5);
				mNumberPortions = Utils.floatToTwoDecPlace(mNumberPortions);
				updatePointsValue(mNumberPortions);
				updateTitle();
				mNumberOfServings.setText(Float.toString(mNumberPortions));
			}
		}
		
	}
	
	//Classes - Interfaces of objects to be referenced back to the activity when oK or cancel is pressed
	public interface ReadyListener{
		/**
		 * Called on OK with the entry name followed by the added-to-diary text.
		 */
		public void ready(String message);
	}
	/**
	 * Called on Cancel with the cancelled text; it has the same shape as ReadyListener but is kept
	 * as a separate type.
	 */
	public interface CancelListener{
		public void ready(String message);
	}
}
