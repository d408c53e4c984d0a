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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.sql.Date;

/**
 * Dialog for adding, editing or favouriting one activity diary entry. Which constructor is used
 * decides the mode: add, add with a prefilled name and intensity, edit an existing row, or copy a
 * row straight into the favourites.
 */
public class Dialog_Points_AddEditActivity extends Dialog {
	private EditText						etDuration;
	private EditText						etweightKgs;
	private EditText						etweightStones;
	private EditText						etweightLbs;
	private Spinner									spIntensity;
	private ArrayAdapter<CharSequence>				intensity_adapter;
	private EditText								edtNumPoints;
	private EditText								etName;
	private CheckBox								mChkBoxAddFavs;
	//
	private boolean									mbIsThisAAdd				= false;
	private boolean									mManualEntry				= false;
	//
	private Button									buttonOK;
	private Button									buttonCancel;
	private Button									buttonCalculate;
	//
	private Context			myContext;
	private Activity		myActivity;
	//
	private int				mDay;
	private int				mMonth;
	private int				mYear;
	private int				mRowID;
	private String			mActName;
	private Integer			mActInts;

	private boolean bPreFill = false;
	//
	private static String							messageReturn;
	private static String							messageSecondReturn;
	private int										mWeightType;
	private int										mTypeOfCalc;
	/**
	 * Cleared by any change to duration, weight or intensity, and set again by Calculate or by
	 * typing points directly. OK refuses to save while it is false.
	 */
	private boolean									mIsCalcValid;				//this is to ensure that we have calculated the data
	private int										mLastIntensityPos			= -1;
	/**
	 * Non-zero means manual entry: the points are typed in and the dialog has no duration, weight
	 * or intensity fields. onCreate forces it to 1 when an edited row has zero duration and zero
	 * intensity.
	 */
	private int										mOverride;
	//
	public interface ReadyListener {
		public void ready(String resultStr);
	} //end of interface
	//
	private ReadyListener							myReadyListener;
	private DataBase_Manager									DBaseManager;
	//
	//Construct for adding an existing record to the favourites
	public Dialog_Points_AddEditActivity(Activity act, Context context, String name, ReadyListener readyListener, DataBase_Manager iDBMan, int iRowId) {
		super(context);
		myReadyListener = readyListener;
		myContext = context;
		myActivity = act;
		DBaseManager = iDBMan;
		mRowID = iRowId;
		//get original entry
		String iString = DBaseManager.DBActivityDiary.getString(mRowID, 1);
		float tFloat = DBaseManager.DBActivityDiary.getFloat(mRowID, 4);
		int iIntensity = Math.round(tFloat);
		float iDuration = DBaseManager.DBActivityDiary.getFloat(mRowID, 3);
		//
		if (iDuration != 0) {
			//this was a calculated entry
			DBaseManager.DBFavourites.insertActItem(iString, iDuration, iIntensity);
		}
		else {
			//this was a manual entry
			float iPoints = DBaseManager.DBActivityDiary.getFloat(mRowID, 6);
			DBaseManager.DBFavourites.insertActItemManual(iString, iDuration, iIntensity, iPoints);
		}

		messageReturn = iString + " " + myContext.getString(R.string.message_addedtofavs);
		myReadyListener.ready(messageReturn);
		//hide the keyboard
		Utils.hideKeyboard(myActivity, etName);
		dismiss();
	} //end of constructor

	//Construct for editing record
	public Dialog_Points_AddEditActivity(Activity act, Context context, String name, ReadyListener readyListener, DataBase_Manager iDBMan, int iRowId, int iTypeOfCalc, int iWeightType) {
		super(context);
		myReadyListener = readyListener;
		myContext = context;
		myActivity = act;
		DBaseManager = iDBMan;
		mRowID = iRowId;
		mbIsThisAAdd = false;
		mTypeOfCalc = iTypeOfCalc;
		mWeightType = iWeightType;
		mOverride = 0;
		bPreFill = false;
	} //end of constructor

	//construct for adding new record
	public Dialog_Points_AddEditActivity(Activity act, Context context, String name, ReadyListener readyListener, DataBase_Manager iDBMan, int iDay, int iMonth, int iYear, int iTypeOfCalc, int iWeightType, int overrride) {
		super(context);
		myReadyListener = readyListener;
		myContext = context;
		myActivity = act;
		DBaseManager = iDBMan;
		mbIsThisAAdd = true;
		mDay = iDay;
		mMonth = iMonth;
		mYear = iYear;
		mTypeOfCalc = iTypeOfCalc;
		mWeightType = iWeightType;
		mOverride = overrride;
		bPreFill = false;

	} //end of constructor

	//construct for adding new record prefilled with an activity name and intensity
	public Dialog_Points_AddEditActivity(Activity act, Context context, String name, ReadyListener readyListener, DataBase_Manager iDBMan, int iDay, int iMonth, int iYear, int iTypeOfCalc, int iWeightType, int overrride, String actname, Integer intensity) {
		super(context);
		myReadyListener = readyListener;
		myContext = context;
		myActivity = act;
		DBaseManager = iDBMan;
		mbIsThisAAdd = true;
		mDay = iDay;
		mMonth = iMonth;
		mYear = iYear;
		mTypeOfCalc = iTypeOfCalc;
		mWeightType = iWeightType;
		mOverride = overrride;
		mActName = actname;
		mActInts = intensity;
		bPreFill = true;
	} //end of constructor

	/** When dialog is created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		// "0", which is also the default, gives a phone keypad on the numeric fields. Any other
		// value gives a decimal number keypad.
		String mPrefVal = sharedPrefs.getString("keyboardPreference", "0");
		int mkeyBoard = Utils.convertStringToInt(mPrefVal);

		//
		//check to see if a manual entry
		if (!mbIsThisAAdd) {
			int iDuration = DBaseManager.DBActivityDiary.getInteger(mRowID, 3);
			int iIntensity = DBaseManager.DBActivityDiary.getInteger(mRowID, 4);
			if (iDuration == 0 && iIntensity == 0) {
				//no intensity or duration, so must be manual
				mOverride = 1;
			}
		} //end of check to see if manual

		//
		if (mOverride == 0) {
			// Weight type 0 is kgs and 1 is lbs. Any other value gets the stones layout, but the
			// stones fields are only wired up below for exactly 2.
			switch (mWeightType) {
			case 0:
				{
					//KGS
					View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_addedit_activity_kgs, null);
					this.setContentView(viewToLoad);
					break;
				}
			case 1:
				{
					//LBS
					View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_addedit_activity_lbs, null);
					this.setContentView(viewToLoad);
					break;
				}
			default:
				{
					//Stones
					View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_addedit_activity_stones, null);
					this.setContentView(viewToLoad);
					break;
				}
			} //end of switch

		} //end of is automatic
		else {
			//manual entry rather than automatic calculated
			View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_addedit_manualexercise, null);
			this.setContentView(viewToLoad);
		}
		//
		this.getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		//
		Window window = this.getWindow();
		window.setTitleColor(Color.BLACK);
		window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
		//
		String titleString;
		//
		if (mbIsThisAAdd) {
			titleString = myContext.getString(R.string.pdiary_addactivityentry);
		}
		else {
			titleString = myContext.getString(R.string.pdiary_editactivityentry);
		}
		//
		setTitle(titleString);
		//
		int iKeyType;
		//
		if (mkeyBoard == 0) {
			//
			iKeyType = InputType.TYPE_CLASS_PHONE;
		}
		else {
			//
			iKeyType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
		//
		etName = (EditText) findViewById(R.id.add_activity_edttext);
		etName.addTextChangedListener(mOKBTNEnabler);
		//
		mChkBoxAddFavs = (CheckBox) findViewById(R.id.add_to_activity_fav_checkbox);
		//
		if (!mbIsThisAAdd) {
			mChkBoxAddFavs.setVisibility(CheckBox.INVISIBLE);
		}
		//
		if (mOverride == 0) {
			//
			spIntensity = (Spinner) findViewById(R.id.spinner_add_activity_intensity);
			intensity_adapter = ArrayAdapter.createFromResource(myContext, R.array.activityIntensityOptions, android.R.layout.simple_spinner_item);
			intensity_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spIntensity.setAdapter(intensity_adapter);
			spIntensity.setOnItemSelectedListener(new spSelectedListener());
			//
			etDuration = (EditText) findViewById(R.id.input_activity_duration);
			etDuration.setInputType(iKeyType);
			etDuration.addTextChangedListener(mUpdatePointsListener);
			//
			//
			switch (mWeightType) {
			case 0:
				//kgs
				etweightKgs = (EditText) findViewById(R.id.input_activity_weight_kgs);
				etweightKgs.setInputType(iKeyType);
				etweightKgs.addTextChangedListener(mUpdatePointsListener);
				break;
			case 1:
				//Lbs
				etweightLbs = (EditText) findViewById(R.id.input_activity_weight_lbs);
				etweightLbs.setInputType(iKeyType);
				etweightLbs.addTextChangedListener(mUpdatePointsListener);
				break;
			case 2:
				//stone
				etweightStones = (EditText) findViewById(R.id.input_activity_weight_stones);
				etweightStones.setInputType(iKeyType);
				etweightStones.addTextChangedListener(mUpdatePointsListener);
				etweightLbs = (EditText) findViewById(R.id.input_activity_weight_lbs);
				etweightLbs.setInputType(iKeyType);
				etweightLbs.addTextChangedListener(mUpdatePointsListener);
				break;
			} //end of switch
			//
			buttonCalculate = (Button) findViewById(R.id.add_activity_calculate);
			buttonCalculate.setOnClickListener(new CalculateListener());

		} //end of check for override

		//Num Points
		edtNumPoints = (EditText) findViewById(R.id.add_activity_txt_numpoints);
		edtNumPoints.setInputType(iKeyType);
		edtNumPoints.addTextChangedListener(mManualUpdatePointsListener);

		//
		buttonOK = (Button) findViewById(R.id.add_activity_okbtn);
		buttonOK.setOnClickListener(new OKListener());
		// Stays disabled until the name field has text, through mOKBTNEnabler. Filling in the name
		// while editing or prefilling enables it.
		buttonOK.setEnabled(false);
		//
		buttonCancel = (Button) findViewById(R.id.add_activity_cancelbtn);
		buttonCancel.setOnClickListener(new CancelListener());
		//
		if (mbIsThisAAdd) {
			//
			//ADD NEW ENTRY
			//
			if (mOverride == 0) {
				// Only the weight is prefilled for a new entry. Duration and points start empty.
				setWeightFromDiary(); //sets up the correct text fields for the type of measurement/points being used
			}
		} //ADD NEW RECORD
		else {
			//
			//EDIT EXISTING ENTRY
			//
			readManualDataIntoDisplay();
		} //EDIT RECORD

		edtNumPoints.setTextColor(Color.rgb(0, 100, 0));
		// This must come after the fields are filled. Filling duration or weight fires
		// mUpdatePointsListener, which clears mIsCalcValid, so the loaded or empty points are
		// treated as current.
		mIsCalcValid = true;
		if (mOverride == 0) {
			mLastIntensityPos = spIntensity.getSelectedItemPosition();
		}
		//if were given data to start with
		if (bPreFill == true) {
			//
			//set up activity name
			etName.setText(mActName);
			//set up the intensity spinner
			if (mActInts == 1) {
				spIntensity.setSelection(Utils.ACTIVITY_LOW);
			}
			else if (mActInts == 2) {
				spIntensity.setSelection(Utils.ACTIVITY_MEDIUM);
			}
			else {
				spIntensity.setSelection(Utils.ACTIVITY_HIGH);
			}

		} //end of were given data to start with
	} //end of oncreate

	//////////////////////////////////////////////////////////////////////////////
	//		Method Name: setWeightFromDiary
	//		Description: Sets up the correct weight measurement as selected by the user
	//
	//////////////////////////////////////////////////////////////////////////////
	private void setWeightFromDiary() {
		float curWeight;
		float curWeightMeasure;
		float tWeight;
		//
		curWeight = DBaseManager.DBShared.getGeneralData(2);
		curWeightMeasure = DBaseManager.DBShared.getGeneralData(3);
		if (curWeight != 0) {
			switch (mWeightType) {
			case 0:
				//
				//KGs
				//
				if (curWeightMeasure == Utils.WEIGHT_TYPE_KGS) {
					tWeight = curWeight;
				}
				else {
					// Pounds to kgs at 0.453 kg per lb. For example, 150 lb gives 67.95 kg.
					tWeight = (curWeight * (float) (0.453));
				}
				etweightKgs.setText(Float.toString(tWeight));
				break;
			case 1:
				//
				//LBS
				//
				if (curWeightMeasure == Utils.WEIGHT_TYPE_KGS) {
					// Kgs to pounds at 2.204 lb per kg. For example, 70 kg gives 154.28 lb.
					tWeight = curWeight * (float) (2.204);
				}
				else {
					tWeight = curWeight;
				}
				etweightLbs.setText(Float.toString(tWeight));
				break;
			case 2:
				//
				//Stones
				//
				float tStone;
				float tLbs;
				if (curWeightMeasure == Utils.WEIGHT_TYPE_KGS) {
					tWeight = curWeight * (float) (2.204); //weight in pounds
				}
				else {
					tWeight = curWeight;
				}
				//convert weight into stones/lbs
				tStone = (int) tWeight / (int) 14;
				tLbs = (int) tWeight - (int) (14 * tStone);
				etweightStones.setText(Float.toString(tStone));
				etweightLbs.setText(Float.toString(tLbs));
				break;
			} //end of switch
		} //end of ensure that we do have a weight to work with
	}

	//key board override
	public void hideKeyboard() {
		if (myActivity != null) {
			InputMethodManager inputManager = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// nothing to do if no view has focus
			View focusView = myActivity.getCurrentFocus();
			if (focusView != null) {
				inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			}
		}
	} //end of hide keyboard

	/////////////////////////////////////////////////////////////////////
	//		Method Name: readManualDataIntoDisplay
	//		Description: takes the stored entry and slots it into the display.
	//
	////////////////////////////////////////////////////////////////////

	private void readManualDataIntoDisplay() {
		//
		//Name
		String tString = DBaseManager.DBActivityDiary.getString(mRowID, 1);
		etName.setText(tString);
		//
		if (mOverride == 0) {
			//
			//Intensity
			Float tFloat = DBaseManager.DBActivityDiary.getFloat(mRowID, 4);
			int tInt = Math.round(tFloat);
			// set up the selected choice in the spinner
			if (tInt >= Utils.ACTIVITY_LOW && tInt <= Utils.ACTIVITY_HIGH) {
				spIntensity.setSelection(tInt);
			}
			// Duration
			tString = DBaseManager.DBActivityDiary.getString(mRowID, 3);
			etDuration.setText(tString);
		} //end of those only for use in automatic calculation
		//Points
		tString = DBaseManager.DBActivityDiary.getString(mRowID, 6);
		edtNumPoints.setText(tString);
		//
		if (mOverride == 0) {
			//
			Float tFloat = DBaseManager.DBActivityDiary.getFloat(mRowID, 8);

			int iTypeOfWeight = Math.round(tFloat);
			//
			float tWeight;
			//
			//weight
			tFloat = DBaseManager.DBActivityDiary.getFloat(mRowID, 7);
			switch (mWeightType) {
			case 0:
				// Anything not stored as kgs is treated as pounds here.
				if (iTypeOfWeight != Utils.WEIGHT_TYPE_KGS) {
					//its pounds
					tWeight = (float) (tFloat * (float) (0.453));
				}
				else {
					tWeight = tFloat;
				}
				//
				etweightKgs.setText(Float.toString(tWeight));
				break;
			case 1:
				if (iTypeOfWeight == Utils.WEIGHT_TYPE_KGS) {
					//its kgs
					tWeight = (float) (tFloat * (float) (2.204));
				}
				else {
					tWeight = tFloat; //its lbs
				}
				etweightLbs.setText(Float.toString(tWeight));
				break;
			case 2:
				if (iTypeOfWeight == Utils.WEIGHT_TYPE_KGS) {
					//its kgs
					tWeight = (float) (tFloat * (float) (2.204));
				}
				else {
					tWeight = tFloat; //its lbs
				}
				//
				float tStone;
				float tLbs;
				//convert weight into stones/lbs
				tStone = (int) tWeight / (int) 14;
				tLbs = (int) tWeight - (int) (14 * tStone);
				etweightStones.setText(Float.toString(tStone));
				etweightLbs.setText(Float.toString(tLbs));
				break;
			} //end of switch
		} //end of do not do if override
		//
	} //end of readManualDataIntoDisplay

	//////////////////////////////////////////////////////////////////////////////
	//		Method Name: calculateLbsPoints
	//		Description: does the calculation based on lbs (does NOT conver to kgs)
	//
	//////////////////////////////////////////////////////////////////////////////
	private float calculateLbsPoints(float weight, float duration, int intensity, int nTypeOfCalc) {
		// Points = weight * duration * intensity multiplier, rounded
		float mIntensityMultipler;
		if (intensity == 0) {
			if (nTypeOfCalc == 0) {
				mIntensityMultipler = (float) .0002332;

			}
			else {
				mIntensityMultipler = (float) .000329;

			}
		}
		else if (intensity == 1) {
			if (nTypeOfCalc == 0) {
				mIntensityMultipler = (float) .000327;

			}
			else {
				mIntensityMultipler = (float) .000457;

			}
		}
		else {
			if (nTypeOfCalc == 0) {
				mIntensityMultipler = (float) .0008077;

			}
			else {
				mIntensityMultipler = (float) .001161;
			}
		}
		//
		float flPurePoints = (float) (weight * duration * mIntensityMultipler);
		float flFlooredPoints = (float) Math.floor(flPurePoints);
		float flDecValues = flPurePoints - flFlooredPoints;
		//
		if (flDecValues > 0.5) {
			flDecValues = 1;
		}
		else {
			flDecValues = 0;

		}
		//
		float pointsCalculatedValue = flFlooredPoints + flDecValues;
		return pointsCalculatedValue;
		//
	} //end of calculateLbsPoints

	//////////////////////////////////////////////////////////////////////////////
	//		Method Name: calculateKgsPoints
	//		Description: does the calculation based on kgs - automatically converts to lbs
	//
	//////////////////////////////////////////////////////////////////////////////
	private float calculateKgsPoints(float weight, float duration, int intensity, int nTypeOfCalc) {
		// Points = weight in lbs * duration * intensity multiplier, rounded
		float mIntensityMultipler;
		if (intensity == 0) {
			if (nTypeOfCalc == 0) {
				mIntensityMultipler = (float) .0002332;

			}
			else {
				mIntensityMultipler = (float) .000329;

			}
		}
		else if (intensity == 1) {
			if (nTypeOfCalc == 0) {
				mIntensityMultipler = (float) .000327;

			}
			else {
				mIntensityMultipler = (float) .000457;

			}
		}
		else {
			if (nTypeOfCalc == 0) {
				mIntensityMultipler = (float) .0008077;

			}
			else {
				mIntensityMultipler = (float) .001161;
			}
		}
		//
		//convert weight to lbbs
		weight = (float) (weight * 2.2);
		weight = Utils.truncate(weight);
		//
		float flPurePoints = (float) (weight * duration * mIntensityMultipler);
		float flFlooredPoints = (float) Math.floor(flPurePoints);
		float flDecValues = flPurePoints - flFlooredPoints;
		//
		if (flDecValues > 0.5) {
			flDecValues = 1;
		}
		else {
			flDecValues = 0;

		}
		//
		float pointsCalculatedValue = flFlooredPoints + flDecValues;
		return pointsCalculatedValue;
		//
	} //end of calculateKgsPoints

	//////////////////////////////////////////////////////////////////////////////
	//		Method Name: mManualUpdatePointsListener
	//		Description: textchangedlistener for the points fields
	//
	//////////////////////////////////////////////////////////////////////////////
	private TextWatcher	mManualUpdatePointsListener	= new TextWatcher() {
														@Override
														public void afterTextChanged(Editable s) {
															edtNumPoints.setTextColor(Color.rgb(0, 100, 0));
															mIsCalcValid = true;
															mManualEntry = true;
														}

														@Override
														public void beforeTextChanged(CharSequence s, int start, int count, int after) {
														}

														@Override
														public void onTextChanged(CharSequence s, int start, int before, int count) {
														}
													};

	//////////////////////////////////////////////////////////////////////////////
	//		Method Name: mUpdatePointsListener
	//		Description: textchangedlistener for the points fields
	//
	//////////////////////////////////////////////////////////////////////////////
	private TextWatcher	mUpdatePointsListener	= new TextWatcher() {
													@Override
													public void afterTextChanged(Editable s) {
														edtNumPoints.setTextColor(Color.RED);
														mIsCalcValid = false;
													}

													@Override
													public void beforeTextChanged(CharSequence s, int start, int count, int after) {
													}

													@Override
													public void onTextChanged(CharSequence s, int start, int before, int count) {
													}
												};

	//////////////////////////////////////////////////////////////////////////////
	//		Method Name: mOKBTNEnabler
	//		Description: textwatcher listener for the activity name
	//
	/////////////////////////////////////////////////////////////////////////////
	private TextWatcher	mOKBTNEnabler	= new TextWatcher() {
											@Override
											public void afterTextChanged(Editable s) {
											}

											@Override
											public void beforeTextChanged(CharSequence s, int start, int count, int after) {
											}

											@Override
											public void onTextChanged(CharSequence s, int start, int before, int count) {
												//listen for a change in the edit text
												//if theres text present, enable the OK button
												if (etName.length() > 0) {
													buttonOK.setEnabled(true);
												}
												else {
													buttonOK.setEnabled(false);
												}
											}
										};

	//////////////////////////////////////////////////////////////////////////////
	//		Method Name: spSelectedListener
	//		Description: activity listener for the spinner
	//
	//////////////////////////////////////////////////////////////////////////////
	private class spSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (pos == mLastIntensityPos) {
				return;
			}
			mLastIntensityPos = pos;
			//indicate that we need to calculate
			edtNumPoints.setTextColor(Color.RED);
			mIsCalcValid = false;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	} //end of spSelectedListener

	//////////////////////////////////////////////////////////////////////////////
	//		Method Name: OKListener
	//		Description: listener for the OK Button
	//
	//////////////////////////////////////////////////////////////////////////////
	private class OKListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			//ensure that the points are not out of date
			if (!mIsCalcValid) {
				CustomToast ct;
				ct = new CustomToast((Activity) myActivity, myContext.getString(R.string.message_outofdatecalc));
				ct.show();
			}
			else {
				//save details
				String entryName = String.valueOf(etName.getText());
				float mNumPoints = Utils.getValueFromEditText(edtNumPoints);
				float mIntensity;
				float mDuration;
				float mWeight;
				//
				if (mOverride == 0) {
					// Intensity is stored as the spinner position.
					mIntensity = spIntensity.getSelectedItemPosition();
					mDuration = Utils.getValueFromEditText(etDuration);
					mWeight = 0;
					switch (mWeightType) {
					case 0:
						mWeight = Utils.getValueFromEditText(etweightKgs);
						break;
					case 1:
						mWeight = Utils.getValueFromEditText(etweightLbs);
						break;
					case 2:
						// For stones the stored weight is total pounds. For example, 11 st 6 lb is
						// stored as 160.
						mWeight = (Utils.getValueFromEditText(etweightStones) * 14) + Utils.getValueFromEditText(etweightLbs);
						break;
					} //end of switch
				}
				else {
					// Manual entries store zero duration, intensity and weight. The edit path
					// relies on that to recognise them.
					mDuration = 0;
					mIntensity = 0;
					mWeight = 0;

				}
				//NOW, SAVE DETAILS ************************************************************************************************************************
				if (mbIsThisAAdd) {
					//
					//ADD NEW ENTRY
					//
					Date date = new Date((mYear - 1900), mMonth, mDay);
					DBaseManager.DBActivityDiary.insertEntry(entryName, date, mDuration, mIntensity, mTypeOfCalc, mNumPoints, mWeight, mWeightType);
					//tell the user that the record has been added
					messageReturn = String.valueOf(etName.getText());
					messageReturn = messageReturn + " " + myContext.getString(R.string.message_addedtoactivity);
				}
				else {
					DBaseManager.DBActivityDiary.editManualPointsEntry(mRowID, entryName, mDuration, mIntensity, mTypeOfCalc, mNumPoints, mWeight, mWeightType);
					//tell the user that record been updated
					messageReturn = String.valueOf(etName.getText());
					messageReturn = messageReturn + " " + myContext.getString(R.string.message_editedindiary);
				}

				//************************************************************************************************************************************************
				//update fav if required
				if (mChkBoxAddFavs.isChecked()) {
					// A calculated favourite keeps duration and intensity. A manual one keeps only
					// the typed points.
					if (!mManualEntry) {
						DBaseManager.DBFavourites.insertActItem(entryName, mDuration, (int) mIntensity);
					}
					else {
						float iPoints = Utils.getValueFromEditText(edtNumPoints);
						DBaseManager.DBFavourites.insertActItemManual(entryName, 0, 0, iPoints);
					}
					messageSecondReturn = String.valueOf(etName.getText());
					messageSecondReturn = messageSecondReturn + " " + myContext.getString(R.string.message_addedtofavs);

					CustomToast ct;
					ct = new CustomToast((Activity) myActivity, messageSecondReturn);
					ct.show();

				}

				hideKeyboard();
				// The listener gets the add or edit message. The favourites message is shown
				// separately as a toast.
				myReadyListener.ready(messageReturn);
				Utils.hideKeyboard(myActivity, etName);
				dismiss();
			}
		}
	} //end of OKListener

	/////////////////////////////////////////////////////////////////////
	//		Method Name: CalculateListener
	//		Description: Calculates the points from the parameters entered
	//
	////////////////////////////////////////////////////////////////////
	private class CalculateListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			float nPoints = 0;
			float weight;
			float duration;
			//
			duration = Utils.getValueFromEditText(etDuration);
			//
			switch (mWeightType) {
			case 0:
				weight = Utils.getValueFromEditText(etweightKgs);
				// ArrayAdapter item ids equal their positions, so this is the intensity index 0 to
				// 2.
				nPoints = calculateKgsPoints(weight, duration, (int) spIntensity.getSelectedItemId(), mTypeOfCalc);
				break;
			case 1:
				weight = Utils.getValueFromEditText(etweightLbs);
				nPoints = calculateLbsPoints(weight, duration, (int) spIntensity.getSelectedItemId(), mTypeOfCalc);
				break;
			case 2:
				// Stones and pounds are combined into total pounds, which the lbs formula then
				// uses.
				weight = (Utils.getValueFromEditText(etweightStones) * 14);
				weight = weight + Utils.getValueFromEditText(etweightLbs);
				nPoints = calculateLbsPoints(weight, duration, (int) spIntensity.getSelectedItemId(), mTypeOfCalc);
				break;
			} //end of switch

			edtNumPoints.setText(Float.toString(nPoints));
			edtNumPoints.setTextColor(Color.rgb(0, 100, 0));
			mIsCalcValid = true;
			// Calculated points make the entry non-manual again. This also covers edited entries,
			// which start out flagged manual.
			mManualEntry = false;
		} //end of onclick
	} //end of CalculateListener

	/////////////////////////////////////////////////////////////////////
	//		Method Name: CancelListener
	//		Description: closes the dialogue without saving anything
	//
	////////////////////////////////////////////////////////////////////
	private class CancelListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cancel saves nothing but still calls the listener, with the cancelled message.
			messageReturn = myContext.getString(R.string.general_cancelled);
			myReadyListener.ready(messageReturn);
			//hide the keyboard
			Utils.hideKeyboard(myActivity, etName);
			dismiss();
		}
	} //end

}
