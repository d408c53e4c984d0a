/*
 * Lets the user enter a weight goal in kilograms, pounds or stones-and-pounds, with an optional
 * target date, and saves or clears it in the daily-values database. onCreate picks a layout by
 * weight type and wires text watchers that enable OK only for valid input. It then calls
 * readManualDataIntoDisplay, which loads any stored goal, its row id and its date. OK, Cancel and
 * Delete each send a message through ReadyListener, hide the keyboard and dismiss the dialog. OK
 * and Delete write to the row id read at creation, and OK first checks the past-date flag kept by
 * the date picker listener.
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
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class Dialog_GoalTracker_SetGoalWeight extends Dialog
{
	/**
	 * Static, so every instance of this dialog shares it; it holds the last message passed to
	 * ready.
	 */
	static private String messageReturn;
	private Context myContext;
	private Activity myActivity;
	private EditText edtPrimaryValue;
	private EditText edtSecondaryValue;
	private Button buttonOK;
	private Button buttonCancel;
	/**
	 * The goal date that OK and Delete save. readManualDataIntoDisplay sets it in every branch,
	 * either from the stored date or to today, so it is non-null once onCreate finishes.
	 */
	private Calendar mActualGoalDate;
	private Button buttonDelete;
	private DatePicker dpckDate;
	/**
	 * Today, captured once in onCreate; the past-date check compares picked dates against this
	 * moment.
	 */
	private Calendar tCalendar;
	private boolean bDateInThePast;
	/**
	 * Assigned only when a stored goal row is found; OK and Delete both pass it to updateGoal.
	 */
	private int mRowID;
	private ReadyListener myReadyListener;
	private CheckBox mSetGoalDateChk;
	private DataBase_Manager DBaseManager;
	/**
	 * Any value other than the kilograms or pounds constants is handled as stones with a second
	 * pounds field.
	 */
	private int mTypeOfWeight;

	public Dialog_GoalTracker_SetGoalWeight(Context context, Activity activity, String itextView, ReadyListener readyListener, DataBase_Manager iDBaseManager, int iTypeOfWeight)
	{
		super(context);
		myReadyListener = readyListener;
		myContext = context;
		myActivity = activity;
		DBaseManager = iDBaseManager;
		// The manager passed in may be missing or not yet opened; in that case a new one is
		// created and opened with this activity and context.
		if ( (DBaseManager == null) || (DBaseManager.DBDailyValues == null) )
		{
			DBaseManager = new DataBase_Manager();
			if (DBaseManager != null)
			{
				DBaseManager.initalOpenDataBases(myActivity, myContext );
			}
		}
		mTypeOfWeight = iTypeOfWeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (mTypeOfWeight == Utils.WEIGHT_TYPE_KGS)
		{
			View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_goal_kgs, null);
			setContentView(viewToLoad);
		}
		else
		{
			if (mTypeOfWeight == Utils.WEIGHT_TYPE_LBS)
			{
				View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_goal_lbs, null);
				setContentView(viewToLoad);
			}
			else
			{
				View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_goal_stones, null);
				setContentView(viewToLoad);
			}
		}
		// Stretches the dialog to the screen width while keeping its height fitted to the content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Window window = getWindow();
		window.setTitleColor(Color.BLACK);
		window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
		String titleString = myContext.getString(R.string.general_entergoal);
		setTitle(titleString);
		int iKeyType;
		// A stored value of 0, which is also the default when the key is absent, selects the phone
		// keypad; any other value selects a numeric keypad that allows decimals.
		final String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		String mPrefVal = prefs.getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
		int mkeyBoard = Utils.convertStringToInt(mPrefVal);
		if (mkeyBoard == 0)
		{
			iKeyType = InputType.TYPE_CLASS_PHONE;
		}
		else
		{
			iKeyType = InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER;
		}
		// Kilograms and pounds need one field; stones also needs the pounds field, and both fields
		// share one watcher.
		if ( (mTypeOfWeight == Utils.WEIGHT_TYPE_KGS) || (mTypeOfWeight == Utils.WEIGHT_TYPE_LBS) )
		{
			edtPrimaryValue = (EditText) findViewById(R.id.goal_weight_value);
			edtPrimaryValue.setInputType(iKeyType);
			edtPrimaryValue.addTextChangedListener(mOKBTNEnablerKgsAndLbs);
		}
		else
		{
			edtPrimaryValue = (EditText) findViewById(R.id.goal_weight_value);
			edtPrimaryValue.setInputType(iKeyType);
			edtPrimaryValue.addTextChangedListener(mOKBTNEnablerStonesAndLbs);
			edtSecondaryValue = (EditText) findViewById(R.id.goal_weight_value_II);
			edtSecondaryValue.setInputType(iKeyType);
			edtSecondaryValue.addTextChangedListener(mOKBTNEnablerStonesAndLbs);
		}
		mSetGoalDateChk = (CheckBox) findViewById(R.id.goal_with_date);
		mSetGoalDateChk.setOnClickListener(new onSetGoalListener());
		tCalendar = Calendar.getInstance();
		tCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
		buttonOK = (Button) findViewById(R.id.goal_weight_okbtn);
		buttonOK.setOnClickListener(new OKListener());
		// OK starts disabled. When a stored goal is loaded, its setText calls fire the watchers,
		// which can enable OK again.
		buttonOK.setEnabled(false);
		buttonCancel = (Button) findViewById(R.id.goal_weight_cancelbtn);
		buttonCancel.setOnClickListener(new CancelListener());
		buttonDelete = (Button) findViewById(R.id.goal_weight_deletegoal);
		buttonDelete.setOnClickListener(new DeleteListener());
		dpckDate = (DatePicker) findViewById(R.id.goal_set_datepicker);
		// The picker starts on today; readManualDataIntoDisplay may then move it to a stored goal
		// date.
		dpckDate.init(tCalendar.get(Calendar.YEAR), tCalendar.get(Calendar.MONTH), tCalendar.get(Calendar.DATE), dateChangeListener);
		bDateInThePast = false;
		readManualDataIntoDisplay();
	}
	
	private class onSetGoalListener implements android.view.View.OnClickListener
	{
		public onSetGoalListener()
		{

		}

		@Override
		public void onClick(View arg0)
		{
			// The checkbox only enables or disables the picker. OK still saves the picker's date
			// and stores the checkbox state as the enabled flag.
			if (mSetGoalDateChk.isChecked())
			{
				dpckDate.setEnabled(true);
			}
			else
			{
				dpckDate.setEnabled(false);
			}
		}
	}

	private DatePicker.OnDateChangedListener dateChangeListener = new DatePicker.OnDateChangedListener()
	{

		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// If today is day 15 of month index 2, picking day 10 of the same month and year sets
			// the flag. Picking day 1 of month index 3 clears it.
			if (year < tCalendar.get(Calendar.YEAR))
			{
				bDateInThePast = true;	
			}
			else
			{
				if ( (year == tCalendar.get(Calendar.YEAR)) && (monthOfYear < tCalendar.get(Calendar.MONTH)) )
				{
					bDateInThePast = true;	
				}
				else
				{
					if ( (year == tCalendar.get(Calendar.YEAR)) && (monthOfYear == tCalendar.get(Calendar.MONTH)) && (dayOfMonth < tCalendar.get(Calendar.DAY_OF_MONTH)) )
					{
						bDateInThePast = true;	
					}
					else
					{
						bDateInThePast = false;	
					}
				}
			}
		}
	};
	
	private TextWatcher mOKBTNEnablerKgsAndLbs = new TextWatcher()
	{
		

		public void afterTextChanged(Editable s)
		{


		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		// OK is enabled only when the field is non-empty and its parsed value is above zero, so
		// "0" keeps it disabled.
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			float iValue;
			iValue = Utils.getValueFromEditText(edtPrimaryValue);
			int iLength = (int) edtPrimaryValue.length();
			if (iLength > 0)
			{
				if (iValue > 0)
				{
					buttonOK.setEnabled(true);
				}
				else
				{
					buttonOK.setEnabled(false);
				}
			}
			else
			{
				buttonOK.setEnabled(false);
			}

		}
	};
	
	private TextWatcher mOKBTNEnablerStonesAndLbs = new TextWatcher()
	{

		public void afterTextChanged(Editable s)
		{


		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		// Both fields must be non-empty, the stones value above zero, and the pounds value from 0
		// up to but not including 14. So 10 and 13.5 enable OK, while 10 and 14, or 0 and 5,
		// disable it.
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			float iValue;
			float iSecondValue;
			iValue = Utils.getValueFromEditText(edtPrimaryValue);
			iSecondValue = Utils.getValueFromEditText(edtSecondaryValue);
			int iLength = (int) edtPrimaryValue.length();
			int iLengthSecond = (int) edtSecondaryValue.length();		
			if (iLength > 0)
			{	
				if (iLengthSecond > 0)
				{	
					if (iValue > 0)
					{
						// the pounds part of a stones value must stay below one stone (14 lbs)
						if ( (iSecondValue >=0)  && (iSecondValue < 14) )
						{
							buttonOK.setEnabled(true);
						}
						else
						{
							buttonOK.setEnabled(false);
						}
					}
					else
					{
						buttonOK.setEnabled(false);
					}
				}
				else
				{
					buttonOK.setEnabled(false);
				}
			}
			else
			{
				buttonOK.setEnabled(false);
			}
		}
	};
	
	/**
	 * Fills the fields from a stored weight goal. A goal stored in a unit other than the current
	 * one is not shown; it stays in the database until the user saves or deletes.
	 */
	private void readManualDataIntoDisplay()
	{
		float iValueReadPrimary;
		float iValueReadSecondary;
		int iSubType;
		int bGoalSet;
		int dateSet;
		// A result of 1 means a goal row is available in mUserStatsCursor. The columns read below
		// are 0 for the row id, 2 for the set flag, 3 and 4 for the values, and 5 for the unit.
		if (DBaseManager.DBDailyValues.getUsersGoal(Utils.GOAL_TYPE_WEIGHT) == 1)
		{
			iValueReadPrimary = DBaseManager.DBDailyValues.getCursorFloat(0,3,DBaseManager.DBDailyValues.mUserStatsCursor);
			iValueReadSecondary = DBaseManager.DBDailyValues.getCursorFloat(0,4,DBaseManager.DBDailyValues.mUserStatsCursor);
			iSubType = DBaseManager.DBDailyValues.getCursorInteger(0,5,DBaseManager.DBDailyValues.mUserStatsCursor);
			// mRowID is used later by OK and Delete.
			mRowID = DBaseManager.DBDailyValues.getCursorInteger(0,0,DBaseManager.DBDailyValues.mUserStatsCursor);
			bGoalSet = DBaseManager.DBDailyValues.getCursorInteger(0,2,DBaseManager.DBDailyValues.mUserStatsCursor);
			// A stored goal is shown only when its unit matches the current weight type.
			if (bGoalSet == Utils.GOAL_SET)
			{
				if ( (mTypeOfWeight == Utils.WEIGHT_TYPE_KGS) || (mTypeOfWeight == Utils.WEIGHT_TYPE_LBS) )
				{
					if (mTypeOfWeight == iSubType)
					{
						edtPrimaryValue.setText(Float.toString(iValueReadPrimary));
					}
					else
					{
						// Shown values have no unit conversion, so a goal set in another unit is
						// treated as not set rather than displayed with the wrong unit.
						bGoalSet = Utils.GOAL_NOT_SET;
					}
				}
				else
				{
					if (mTypeOfWeight == iSubType)
					{
						edtPrimaryValue.setText(Float.toString(iValueReadPrimary));
						edtSecondaryValue.setText(Float.toString(iValueReadSecondary));
					}
					else
					{
						bGoalSet = Utils.GOAL_NOT_SET;
					}
				}
			}
			// This is checked again because the unit-mismatch branch above may have just set it
			// to not set.
			if (bGoalSet == Utils.GOAL_SET)
			{
				// A non-zero result means a date row is available in mUserGoalDateCursor, with its
				// enabled flag in column 2 and its date in column 3.
				int goaldatenum = DBaseManager.DBDailyValues.getUsersGoalDate(Utils.GOAL_TYPE_WEIGHT);
				if (goaldatenum != 0)
				{
					dateSet = DBaseManager.DBDailyValues.getCursorInteger(0, 2, DBaseManager.DBDailyValues.mUserGoalDateCursor);
					// A stored date that is not enabled is ignored, and the picker shows today.
					if (dateSet == 0)
					{
						mSetGoalDateChk.setChecked(false);
						dpckDate.setEnabled(false);	
						setGoalDateToToday();
						setGoalDateButton();
					}
					else
					{
						mSetGoalDateChk.setChecked(true);
						dpckDate.setEnabled(true);	
						mActualGoalDate = DBaseManager.DBDailyValues.getCursorDate(0,3,DBaseManager.DBDailyValues.mUserGoalDateCursor);
						setGoalDateButton();
					}
				}
				else
				{
					mSetGoalDateChk.setChecked(false);
					dpckDate.setEnabled(false);	
					setGoalDateToToday();
					setGoalDateButton();
				}
			}
			else
			{
				// No usable goal: the checkbox is cleared, the picker disabled and set to today,
				// and the fields stay empty.
				mSetGoalDateChk.setChecked(false);
				dpckDate.setEnabled(false);	
				setGoalDateToToday();
				setGoalDateButton();
			}
		}
		else
		{
			// No goal row at all: only the saved date is set, and the checkbox and picker keep
			// their layout defaults.
			setGoalDateToToday();
		}
	}
	
	private void setGoalDateToToday()
	{
		mActualGoalDate = Calendar.getInstance();
		mActualGoalDate.setFirstDayOfWeek(Calendar.SUNDAY);
	}
	/**
	 * Copies mActualGoalDate into the date picker.
	 */
	private void setGoalDateButton()
	{
		dpckDate.updateDate(mActualGoalDate.get(Calendar.YEAR), mActualGoalDate.get(Calendar.MONTH), mActualGoalDate.get(Calendar.DATE));	
	}
	
	private class DeleteListener implements android.view.View.OnClickListener
	{
		public DeleteListener()
		{

		}

		@Override
		public void onClick(View arg0)
		{
			if ( (DBaseManager == null) || (DBaseManager.DBDailyValues == null) )
			{
				DBaseManager = new DataBase_Manager();
				if (DBaseManager != null)
				{
					DBaseManager.initalOpenDataBases(myActivity, myContext );
				}
			}
			// Clears the same row by writing zero values, the not-set flag and unit 0. It saves
			// mActualGoalDate, the loaded date or today, with enabled 0, not the picker's current
			// date.
			DBaseManager.DBDailyValues.updateGoal(mRowID, 0, 0, Utils.GOAL_NOT_SET, 0);
			DBaseManager.DBDailyValues.saveUsersGoalDate(Utils.GOAL_TYPE_WEIGHT, mActualGoalDate, 0);
			messageReturn = myContext.getString(R.string.general_goal_deleted);
			myReadyListener.ready(messageReturn);
			Utils.hideKeyboard(myActivity, edtPrimaryValue);
			dismiss();

		}
	}
	
	private class CancelListener implements android.view.View.OnClickListener
	{
		public CancelListener()
		{

		}

		@Override
		public void onClick(View arg0)
		{
			// Cancel writes nothing to the database; it only reports and closes.
			messageReturn = myContext.getString(R.string.general_cancelled);
			myReadyListener.ready(messageReturn);
			Utils.hideKeyboard(myActivity, edtPrimaryValue);
			dismiss();
		}
	}
	
	private class OKListener implements android.view.View.OnClickListener
	{
		public OKListener()
		{

		}

		@Override
		public void onClick(View arg0)
		{
			float iPrimaryVal;
			float iSecondaryVal;
			// A past date blocks the save, shows a toast and leaves the dialog open for
			// correction.
			if (bDateInThePast)
			{
				CustomToast toastWind = new CustomToast(myActivity, myContext.getString(R.string.generate_generate_past_date));
				toastWind.show();
			}
			else
			{
				// Kilograms and pounds store only the primary value, with 0 as the secondary
				// value.
				if (mTypeOfWeight == Utils.WEIGHT_TYPE_KGS)
				{
					iPrimaryVal = Utils.getValueFromEditText(edtPrimaryValue);
					iSecondaryVal = 0;
				}
				else
				{
					if (mTypeOfWeight == Utils.WEIGHT_TYPE_LBS)
					{
						iPrimaryVal = Utils.getValueFromEditText(edtPrimaryValue);
						iSecondaryVal = 0;
					}
					else
					{
						iPrimaryVal = Utils.getValueFromEditText(edtPrimaryValue);
						iSecondaryVal = Utils.getValueFromEditText(edtSecondaryValue);
					}
				}
				if ( (DBaseManager == null) || (DBaseManager.DBDailyValues == null) )
				{
					DBaseManager = new DataBase_Manager();
					if (DBaseManager != null)
					{
						DBaseManager.initalOpenDataBases(myActivity, myContext );
					}
				}
				// The current weight type is stored as the unit, so readManualDataIntoDisplay can
				// later reject a goal saved in another unit.
				DBaseManager.DBDailyValues.updateGoal(mRowID, iPrimaryVal, iSecondaryVal, Utils.GOAL_SET, mTypeOfWeight);
				int enabledChk;
				if (mSetGoalDateChk.isChecked())
				{
					enabledChk = 1;
				}
				else
				{
					enabledChk = 0;
				}
				// The picker's date is copied even when the checkbox is off; enabledChk records
				// whether the date applies.
				mActualGoalDate.set(Calendar.YEAR, dpckDate.getYear());
				mActualGoalDate.set(Calendar.MONTH, dpckDate.getMonth());
				mActualGoalDate.set(Calendar.DAY_OF_MONTH, dpckDate.getDayOfMonth());
				DBaseManager.DBDailyValues.saveUsersGoalDate(Utils.GOAL_TYPE_WEIGHT, mActualGoalDate, enabledChk);
				messageReturn = myContext.getString(R.string.set_goal_goal_set);
				myReadyListener.ready(messageReturn);
				Utils.hideKeyboard(myActivity, edtPrimaryValue);
				dismiss();
			}

		}
	}
	
	/**
	 * Receives a localized status message after OK, Cancel or Delete is pressed.
	 */
	public interface ReadyListener
	{
		public void ready(String message);
	}
}
