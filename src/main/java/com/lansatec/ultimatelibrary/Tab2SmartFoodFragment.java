/*
 * Computes a points value from nutrition figures typed into six fields and shows it on a button,
 * recalculating on every keystroke. onStart opens database slot 5 on the application object and
 * calls initCalcPoints to find and wire the views in the host activity. onResume, configuration
 * changes and setMenuVisibility(true) rebuild that wiring while keeping the user's field values
 * and spinner choice. onPause and onDestroy release the slot again. The diary and favourites
 * buttons pass the current figures in a Bundle to Form_AddEditFoodSmartValues, but only while
 * mIsCalcValid is true. A tooltip overlay is shown until it is dismissed once, and that dismissal
 * is remembered in the "eula" preferences.
 */
package com.lansatec.ultimatelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Both listener interfaces are used only for the help overlay; the calculator buttons use the
 * inner listener classes further down.
 */
public class Tab2SmartFoodFragment extends Fragment implements ToolTipView.OnToolTipViewClickedListener, View.OnClickListener {

	private FragmentActivity myActivity;
	private Context myContext;
	private MyApplication appState;
	private Button mBtnPoints;
	private Button buttonClear;
	private Button buttonAddToFavs;
	private Button buttonAddToDiary;
	private EditText edtCalories = null;
	private EditText edtSatFat;
	private EditText edtSugar;
	private EditText edtProtein;
	private EditText edPerSize;
	private EditText edPortionSize;
	/**
	 * Six field values held between saveValues and restoreValues, in the order calories, sat fat,
	 * sugar, protein, per-size and portion size at indices 0 to 5; the last four slots are not
	 * used.
	 */
	private float[] mSavedValues;
	/**
	 * Spinner position, loaded from the database measurement setting and overridden by the user's
	 * current selection when views are rebuilt.
	 */
	private int nTypeOfMeasurement;
	/**
	 * Cleared by each text change and set again once calculatePoints finishes; the diary and
	 * favourites actions refuse to run while it is false.
	 */
	private boolean mIsCalcValid;
	/**
	 * Parsed from the "keyboardPreference" default preference; 0 selects the phone keypad and any
	 * other value a decimal number keypad.
	 */
	private int mkeyBoard;
	private TextView mTextCaloriesLabel;
	private TextView mTextSatFatLabel;
	private TextView mTextSugarLabel;
	private TextView mTextProteinLabel;
	private ToolTipView helpText1 = null;
	private ToolTipView helpText2 = null;
	private ToolTipRelativeLayout toolTipRelativeLayout;
	private ViewGroup savedContainer;

	private Button btnTabBarLeft;
	private Button btnTabBarMiddle;
	private Button btnTabBarRight;

	private Spinner portion_spinner;
	private ArrayAdapter<CharSequence> portion_adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (container == null) {
			// With no parent container no layout is inflated.
			return null;
		} else {
			savedContainer = container;

			myActivity = getActivity();
			myContext = getActivity().getBaseContext();
			appState = ((MyApplication) myActivity.getApplication());

			initOpenDataBases();

			nTypeOfMeasurement = appState.DBaseManager[5].DBGeneral.returnMeasurementSetting();

			// Allocated here so that the first saveValues call has an array to write into.
			mSavedValues = new float[10];

			// attachToRoot is false because the fragment framework attaches the returned view
			// itself.
			return (inflater.inflate(R.layout.activity_calcpoints_propoints,
					savedContainer, false));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across activity re-creation, so its fields survive and
		// onConfigurationChanged can restore them.
		setRetainInstance(true);

		Log.d("Tab2Fragment", "onActivityCreated");
	}

	@Override
	public void onPause() {
		super.onPause();

		appState = ((MyApplication) myActivity.getApplication());
		// Releases slot 5, which onStart and resumeCode open again on the way back.
		appState.pauseAndDestroyDbase(5);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(5);

		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(myActivity).unregisterReceiver(
				mMessageReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();

		myActivity = getActivity();
		myContext = getActivity().getBaseContext();
		appState = ((MyApplication) getActivity().getApplication());
		// Opened before initCalcPoints, which reads the measurement setting from the same slot.
		appState.createAndResumeDbase(5, myActivity,
				myContext);

		// Views are looked up through the activity, so the layout must already be attached by this
		// point.
		initCalcPoints();

		// Register to receive messages.
		// We are registering an observer (mMessageReceiver) to receive Intents
		// with actions named "custom-event-name".
		LocalBroadcastManager.getInstance(myActivity).registerReceiver(
				mMessageReceiver,
				new IntentFilter("custom-event-name"));
	}

	// Our handler for received Intents. This will be called whenever an Intent
	// with an action named "custom-event-name" is broadcasted.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// Only logs the "message" extra; no calculator state changes.
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.d("Tab2Fragement", "Got message: " + message);
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		resumeCode();
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		// A visible tab in a pager can also be reported before the fragment is attached, which is
		// why resumeCode checks for a null activity.
		super.setMenuVisibility(visible);

		if (visible) {
			resumeCode();
		}
	}

	private void resumeCode() {

		myActivity = getActivity();
		if (myActivity != null) {

			myContext = getActivity().getBaseContext();
			appState = ((MyApplication) getActivity().getApplication());
			appState.createAndResumeDbase(5, myActivity,
					myContext);

			saveValues();
			int nSavedMeasurement = nTypeOfMeasurement;
			initCalcPoints();
			nTypeOfMeasurement = nSavedMeasurement;
			// Writing the texts back fires the TextWatcher, so the points button is recalculated
			// as a side effect.
			restoreValues();

			if (edtCalories != null) {
				setInputTypes();
				edtCalories.requestFocus();
			}

			// Close the keyboard
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Focus was just requested on the calories field, but the soft keyboard is closed so
			// that it does not cover the tooltips that follow.
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

			showHelp();
		}
	}

	@Override
	public void onToolTipViewClicked(ToolTipView toolTipView) {
		hideToolTips(true);
	}

	/**
	 * With bDone false it only clears any existing tooltips and the overlay, so showHelp does not
	 * stack duplicates. With bDone true it also stores the flag that stops showHelp from showing
	 * the help again.
	 */
	private void hideToolTips(boolean bDone) {
		if (helpText1 != null) {
			helpText1.remove();
		}
		if (helpText2 != null) {
			helpText2.remove();
		}
		if (toolTipRelativeLayout != null) {
			toolTipRelativeLayout.setOnClickListener(null);
			toolTipRelativeLayout.setClickable(false);
			toolTipRelativeLayout.setVisibility(View.GONE);
		}

		if (bDone) {
			SharedPreferences settings = getActivity()
					.getSharedPreferences(
							"eula",
							0);
			// apply() writes asynchronously; the in-memory preference value is updated at once, so
			// the next showHelp call sees it.
			settings.edit()
					.putBoolean("eula.calcspagehelp",
							true).apply();
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == toolTipRelativeLayout) {
			hideToolTips(true);
		}
	}

	/**
	 * Shows the help only while "eula.calcspagehelp" is false. The overlay is made clickable, so a
	 * tap on the overlay or on either tooltip goes through hideToolTips(true) and sets the flag.
	 */
	private void showHelp() {
		SharedPreferences settings = getActivity().getSharedPreferences(
				"eula", 0);
		if (!settings.getBoolean("eula.calcspagehelp",
				false)) {

			hideToolTips(false);

			toolTipRelativeLayout = (ToolTipRelativeLayout) myActivity
					.findViewById(R.id.activity_calc_tooltipRelativeLayout);
			toolTipRelativeLayout.setOnClickListener(this);
			toolTipRelativeLayout.setClickable(true);
			toolTipRelativeLayout.setVisibility(View.VISIBLE);
			toolTipRelativeLayout.setBackgroundColor(0xaac0c0c0);
			// First tooltip points at the left tab button.
			this.helpText1 = toolTipRelativeLayout
					.showToolTipForView(
							new ToolTip().withText(
									"Select between food and exercise calculators")
									.withColor(
											getResources().getColor(
													R.color.holo_blue)),
							myActivity.findViewById(R.id.btn_seg_left));
			this.helpText1.setOnToolTipViewClickedListener(this);

			toolTipRelativeLayout = (ToolTipRelativeLayout) myActivity
					.findViewById(R.id.activity_calc_tooltipRelativeLayout);
			ToolTip myTooltip = new ToolTip()
					.withText("Press anywhere to dismiss")
					.withColor(getResources().getColor(R.color.holo_orange))
					.withShadow()
					.withAnimationType(
							com.nhaarman.supertooltips.ToolTip.AnimationType.FROM_TOP);
			// Second tooltip is anchored to the calories label; its text tells the user how to
			// dismiss the help.
			this.helpText2 = toolTipRelativeLayout.showToolTipForView(
					myTooltip, myActivity.findViewById(R.id.txt_food_nutrion_one));
			this.helpText2.setOnToolTipViewClickedListener(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		myActivity = getActivity();
		myContext = getActivity().getBaseContext();
		appState = ((MyApplication) getActivity().getApplication());
		appState.createAndResumeDbase(5, myActivity,
				myContext);

		// Same save, rebuild and restore sequence as resumeCode, run before the superclass call.
		saveValues();
		int nSavedMeasurement = nTypeOfMeasurement;
		initCalcPoints();
		nTypeOfMeasurement = nSavedMeasurement;
		restoreValues();
		super.onConfigurationChanged(newConfig);
	}

	/* *********************************************************************** */

	private void saveValues() {
		// Must run only after initCalcPoints has assigned the spinner and fields at least once.
		nTypeOfMeasurement = portion_spinner.getSelectedItemPosition();
		mSavedValues[0] = Utils.getValueFromEditText(edtCalories);
		mSavedValues[1] = Utils.getValueFromEditText(edtSatFat);
		mSavedValues[2] = Utils.getValueFromEditText(edtSugar);
		mSavedValues[3] = Utils.getValueFromEditText(edtProtein);
		mSavedValues[4] = Utils.getValueFromEditText(edPerSize);
		mSavedValues[5] = Utils.getValueFromEditText(edPortionSize);

	}

	private void restoreValues() {
		// "#.##" shows at most two decimals and drops trailing zeros, so 3.456 becomes "3.46" and
		// 5.0 becomes "5".
		DecimalFormat df = new DecimalFormat("#.##");

		// Out-of-range positions are ignored, so the spinner keeps whatever initCalcPoints
		// selected.
		if (nTypeOfMeasurement >= Utils.FOOD_WEIGHT_TYPE_MIN
				&& nTypeOfMeasurement <= Utils.FOOD_WEIGHT_TYPE_MAX) {
			portion_spinner.setSelection(nTypeOfMeasurement);
		}

		// When the six values sum to zero the fields are left blank so their hints show instead of
		// "0".
		if ((mSavedValues[0] + mSavedValues[1] + mSavedValues[2]
				+ mSavedValues[3] + mSavedValues[4] + mSavedValues[5]) == 0) {
			edtCalories.setText("");
			edtSatFat.setText("");
			edtSugar.setText("");
			edtProtein.setText("");
			edPerSize.setText("");
			edPortionSize.setText("");
		} else {
			edtCalories.setText(df.format(mSavedValues[0]));
			edtSatFat.setText(df.format(mSavedValues[1]));
			edtSugar.setText(df.format(mSavedValues[2]));
			edtProtein.setText(df.format(mSavedValues[3]));
			edPerSize.setText(df.format(mSavedValues[4]));
			edPortionSize.setText(df.format(mSavedValues[5]));
		}
	}

	/* *********************************************************************** */
	private void initOpenDataBases() {
		appState = ((MyApplication) myActivity.getApplication());
		appState.createAndResumeDbase(5, myActivity,
				myContext);
	}

	/**
	 * Can run many times per view instance: it re-reads preferences and the database setting,
	 * rebinds the adapter and listeners, and relabels the fields for calories or kilojoules.
	 */
	private void initCalcPoints() {
		// ------------------------------------
		String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
		String mInputString = PreferenceManager.getDefaultSharedPreferences(
				myActivity).getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
		// The default "0" means the phone keypad is used when the preference was never set.
		mkeyBoard = Utils.convertStringToInt(mInputString);

		portion_spinner = (Spinner) getActivity().findViewById(
				R.id.spinner_calc_propoints_portionsize);

		nTypeOfMeasurement = appState.DBaseManager[5].DBGeneral
				.returnMeasurementSetting();
		if (nTypeOfMeasurement > Utils.FOOD_WEIGHT_TYPE_MAX) {
			nTypeOfMeasurement = Utils.FOOD_WEIGHT_TYPE_GRAMS;
		}

		// ------------------------------------
		portion_adapter = ArrayAdapter.createFromResource(myActivity,
				R.array.measurement_array_grams,
				android.R.layout.simple_spinner_item);
		portion_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		portion_spinner.setAdapter(portion_adapter);
		LinearLayout mMeasurementRow = (LinearLayout) getActivity()
				.findViewById(R.id.measurement_row);
		// A tap anywhere on the measurement row opens the spinner's dropdown.
		mMeasurementRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				portion_spinner.performClick();
			}
		});
		// The listener is attached before the selection is set, so the measurement label follows
		// the initial selection.
		portion_spinner.setOnItemSelectedListener(portionSpinnerListener);
		if (nTypeOfMeasurement >= Utils.FOOD_WEIGHT_TYPE_MIN
				&& nTypeOfMeasurement <= Utils.FOOD_WEIGHT_TYPE_MAX) {
			portion_spinner.setSelection(nTypeOfMeasurement);
		}

		// ------------------------------------

		mBtnPoints = (Button) getActivity().findViewById(
				R.id.calc_points_button_num_points);

		edtCalories = (ClearableEditText) getActivity().findViewById(
				R.id.edit_edt_food_nutrion_one);
		edtSatFat = (ClearableEditText) getActivity().findViewById(
				R.id.edit_edt_food_nutrion_two);
		edtSugar = (ClearableEditText) getActivity().findViewById(
				R.id.edit_edt_food_nutrion_three);
		edtProtein = (ClearableEditText) getActivity().findViewById(
				R.id.edit_edt_food_nutrion_four);
		mTextCaloriesLabel = (TextView) getActivity().findViewById(
				R.id.txt_food_nutrion_one);
		mTextSatFatLabel = (TextView) getActivity().findViewById(
				R.id.txt_food_nutrion_two);
		mTextSugarLabel = (TextView) getActivity().findViewById(
				R.id.txt_food_nutrion_three);
		mTextProteinLabel = (TextView) getActivity().findViewById(
				R.id.txt_food_nutrion_four);

		// The same mode test in calculatePoints picks the calorie or kilojoule formula, so these
		// labels and the formula always agree.
		if (Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED) {
			// Set and handle the Calorie textedit in the main view!
			edtCalories.setHint(R.string.calc_points_numcals);
			mTextCaloriesLabel.setText(R.string.calc_points_numcals);
		} else {
			edtCalories.setHint(R.string.calc_points_kjs);
			mTextCaloriesLabel.setText(R.string.calc_points_kjs);
		}

		edtSatFat.setHint(R.string.calc_points_satfat);
		mTextSatFatLabel.setText(R.string.calc_points_satfat);

		edtSugar.setHint(R.string.calc_points_sugar);
		mTextSugarLabel.setText(R.string.calc_points_sugar);

		edtProtein.setHint(R.string.calc_propoints_protein);
		mTextProteinLabel.setText(R.string.calc_propoints_protein);

		edPerSize = (ClearableEditText) getActivity().findViewById(
				R.id.edit_edt_advanced_nutrion_one);
		edPortionSize = (ClearableEditText) getActivity().findViewById(
				R.id.edit_edt_advanced_nutrion_two);

		// The same watcher on all six fields means any edit recalculates the points.
		edtCalories.addTextChangedListener(mUpdatePointsListener);
		edtSatFat.addTextChangedListener(mUpdatePointsListener);
		edtSugar.addTextChangedListener(mUpdatePointsListener);
		edtProtein.addTextChangedListener(mUpdatePointsListener);
		edPerSize.addTextChangedListener(mUpdatePointsListener);
		edPortionSize.addTextChangedListener(mUpdatePointsListener);

		buttonClear = (Button) getActivity().findViewById(
				R.id.btn_propoints_clear);
		// One listener instance type serves the clear, diary and favourites buttons and tells them
		// apart by identity.
		buttonClear.setOnClickListener(new OnClearClickListener());

		buttonAddToDiary = (Button) getActivity().findViewById(
				R.id.btn_calc_propoints_adddiary);
		buttonAddToDiary.setOnClickListener(new OnClearClickListener());

		buttonAddToFavs = (Button) getActivity().findViewById(
				R.id.btn_calc_propoints_addfavs);
		buttonAddToFavs.setOnClickListener(new OnClearClickListener());

		btnTabBarLeft = (Button) getActivity().findViewById(R.id.btn_seg_left);
		btnTabBarMiddle = (Button) getActivity().findViewById(
				R.id.btn_seg_middle);
		btnTabBarRight = (Button) getActivity()
				.findViewById(R.id.btn_seg_right);
		btnTabBarLeft.setOnClickListener(new TabBarListener());
		btnTabBarMiddle.setOnClickListener(new TabBarListener());
		btnTabBarRight.setOnClickListener(new TabBarListener());
		// Only the left and right segment buttons stay visible.
		btnTabBarMiddle.setVisibility(View.GONE);

		// Fields and result are consistent right after a rebuild.
		mIsCalcValid = true;

		setInputTypes();
	}

	/**
	 * mkeyBoard 0 gives the phone keypad and any other value a number keypad that accepts a
	 * decimal point. The Next action chains calories to sat fat, sugar and then protein, which
	 * ends with Done; per-size moves on to portion size, which also ends with Done.
	 */
	private void setInputTypes() {
		// use inputtype.phone if is plain keyboard
		// else use inputtype.numberdecimal
		if (mkeyBoard == 0) {
			edtCalories.setInputType(InputType.TYPE_CLASS_PHONE);
			edtSatFat.setInputType(InputType.TYPE_CLASS_PHONE);
			edtSugar.setInputType(InputType.TYPE_CLASS_PHONE);
			edtProtein.setInputType(InputType.TYPE_CLASS_PHONE);
			edPerSize.setInputType(InputType.TYPE_CLASS_PHONE);
			edPortionSize.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			// Numbers plus ability to handle a "."
			edtCalories
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			edtSatFat
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			edtSugar
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			edtProtein
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			edPerSize
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			edPortionSize
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

		// IMEs

		edtCalories.setImeOptions(EditorInfo.IME_ACTION_NEXT
				| EditorInfo.IME_ACTION_NONE);
		edtSatFat.setImeOptions(EditorInfo.IME_ACTION_NEXT
				| EditorInfo.IME_ACTION_NONE);
		edtSugar.setImeOptions(EditorInfo.IME_ACTION_NEXT
				| EditorInfo.IME_ACTION_NONE);
		edtProtein.setImeOptions(EditorInfo.IME_ACTION_DONE);

		edtCalories.setNextFocusDownId(R.id.edit_edt_food_nutrion_two);
		edtSatFat.setNextFocusDownId(R.id.edit_edt_food_nutrion_three);
		edtSugar.setNextFocusDownId(R.id.edit_edt_food_nutrion_four);
		edPerSize.setNextFocusDownId(R.id.edit_edt_advanced_nutrion_two);

		edPerSize.setImeOptions(EditorInfo.IME_ACTION_NEXT
				| EditorInfo.IME_ACTION_NONE);
		edPortionSize.setImeOptions(EditorInfo.IME_ACTION_DONE);

	}

	/* *********************************************************************** */
	private AdapterView.OnItemSelectedListener portionSpinnerListener = new AdapterView.OnItemSelectedListener() {
		// The label text comes from measurementSettingArray at the same position as the adapter
		// built from measurement_array_grams, so the two arrays must stay in the same order.
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			TextView mTxtMeasurement = (TextView) getActivity().findViewById(R.id.measurement);
			Resources res = getResources();
			String[] measurementTypes = res.getStringArray(R.array.measurementSettingArray);
			mTxtMeasurement.setText(measurementTypes[pos]);
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	};

	private TextWatcher mUpdatePointsListener = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The flag is set back to true at the end of calculatePoints, so it stays false only
			// if that calculation fails partway.
			mIsCalcValid = false;
			calculatePoints();
		}
	};

	private void calculatePoints() {
		// ------------------------------------
		double calories = Utils.getValueFromEditText(edtCalories);
		double satFat = Utils.getValueFromEditText(edtSatFat);
		double sugar = Utils.getValueFromEditText(edtSugar);
		double protein = Utils.getValueFromEditText(edtProtein);
		double perSize = Utils.getValueFromEditText(edPerSize);
		double portionSize = Utils.getValueFromEditText(edPortionSize);

		double iPointsVal;
		if (Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED) {
			iPointsVal = Utils.calculateSmartPointsCalories(calories, satFat,
					sugar, protein, perSize, portionSize);
		} else {
			iPointsVal = Utils.calculateSmartPointsKilojoules(calories, satFat,
					sugar, protein, perSize, portionSize);
		}

		// The pattern "." allows no fraction digits, so the result is rounded to a whole number
		// with DecimalFormat's default half-even rounding: 3.7 shows "4" and 2.5 shows "2".
		DecimalFormat decimalFormat = new DecimalFormat(".");
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setDecimalSeparatorAlwaysShown(false);

		mBtnPoints.setText(decimalFormat.format(iPointsVal));

		mIsCalcValid = true;
	}

	/* *********************************************************************** */
	private class OnClearClickListener implements View.OnClickListener {
		public void onClick(View v) {

			// Clearing the texts also fires the watcher; the zero string and the valid flag are
			// then set explicitly.
			if (buttonClear.equals(v)) {
				edtCalories.setText("");
				edtCalories.requestFocus();
				edtSatFat.setText("");
				edtSugar.setText("");
				edtProtein.setText("");
				edPerSize.setText("");
				edPortionSize.setText("");
				String myString = myContext
						.getString(R.string.general_zero_value_nodp);
				mBtnPoints.setText(myString);
				mIsCalcValid = true;
			}

			if (buttonAddToFavs.equals(v)) {
				// The limit check comes before the validity check, so a full favourites list shows
				// the paid-feature prompt even when the result is stale.
				boolean bFavsLimitReached = checkNumFavs.getLimitResult(myActivity);
				if (bFavsLimitReached) {
					paidFeature.show(myActivity, myContext.getString(R.string.paid_more_favs), true);
				} else if (!mIsCalcValid) {
					new CustomToast(myActivity,
							myContext.getString(R.string.message_outofdatecalc))
							.show();
				} else {

					float mCalories = Utils
							.getValueFromTextView(edtCalories);
					float mSatFat = Utils.getValueFromTextView(edtSatFat);
					float mSugar = Utils.getValueFromTextView(edtSugar);
					float mProtein = Utils.getValueFromTextView(edtProtein);

					float mPerSize = Utils.getValueFromTextView(edPerSize);
					float mPortionSize = Utils.getValueFromTextView(edPortionSize);
					// With an ArrayAdapter the item id equals the selected position.
					float mFoodWeight = portion_spinner.getSelectedItemId();
					boolean mAdvancedOn = false;
					// Advanced mode is passed on only when both per-size and portion size are
					// above zero.
					if (mPerSize > 0 && mPortionSize > 0) {
						mAdvancedOn = true;
					}
					Intent i = new Intent(Tab2SmartFoodFragment.this
							.getActivity(), Form_AddEditFoodSmartValues.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Bundle bundle = new Bundle();
					// launchType 1 is used for favourites, while the diary branch uses 0. rowId -1
					// and empty name and description are sent in both branches.
					bundle.putInt("launchType", 1);
					bundle.putInt("rowId", -1);
					bundle.putString("mName", "");
					bundle.putString("mDescription", "");
					bundle.putBoolean("mAdvancedOn", mAdvancedOn);
					bundle.putDouble("mCalories", mCalories);
					bundle.putDouble("mKilojoules", mCalories);
					bundle.putDouble("mSatFat", mSatFat);
					bundle.putDouble("mSugar", mSugar);
					bundle.putDouble("mProtein", mProtein);
					bundle.putDouble("mPerSize", mPerSize);
					bundle.putDouble("mPortionSize", mPortionSize);
					bundle.putInt("mFoodWeight", (int) mFoodWeight);
					// Favourites always use the breakfast time slot; the diary branch asks
					// Utils.getTimeOfDay instead.
					bundle.putInt("mTimeOfDay", Utils.TIME_OF_DAY_BREAKFAST);
					bundle.putLong("mDate", Calendar.getInstance()
							.getTimeInMillis());
					bundle.putInt("mOverride", Utils.OVERRIDE_NONE);
					bundle.putDouble("mFixedPoints", -1);
					bundle.putDouble("mNumberOfTimes", 1);
					i.putExtras(bundle);
					startActivity(i);
					// Replaces the default activity transition with the left slide animations.
					myActivity.overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				}
			}

			if (buttonAddToDiary.equals(v)) {
				// The diary action has no favourites limit check; only a stale result blocks it.
				if (!mIsCalcValid) {
					new CustomToast(myActivity,
							myContext.getString(R.string.message_outofdatecalc))
							.show();
				} else {

					float mCalories = Utils
							.getValueFromTextView(edtCalories);
					float mSatFat = Utils.getValueFromTextView(edtSatFat);
					float mSugar = Utils.getValueFromTextView(edtSugar);
					float mProtein = Utils.getValueFromTextView(edtProtein);

					float mPerSize = Utils.getValueFromTextView(edPerSize);
					float mPortionSize = Utils.getValueFromTextView(edPortionSize);
					float mFoodWeight = portion_spinner.getSelectedItemId();
					boolean mAdvancedOn = false;
					if (mPerSize > 0 && mPortionSize > 0) {
						mAdvancedOn = true;
					}
					Intent i = new Intent(Tab2SmartFoodFragment.this
							.getActivity(), Form_AddEditFoodSmartValues.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					Bundle bundle = new Bundle();
					bundle.putInt("launchType", 0);
					bundle.putInt("rowId", -1);
					bundle.putString("mName", "");
					bundle.putString("mDescription", "");
					bundle.putBoolean("mAdvancedOn", mAdvancedOn);
					bundle.putDouble("mCalories", mCalories);
					bundle.putDouble("mKilojoules", mCalories);
					bundle.putDouble("mSatFat", mSatFat);
					bundle.putDouble("mSugar", mSugar);
					bundle.putDouble("mProtein", mProtein);
					bundle.putDouble("mPerSize", mPerSize);
					bundle.putDouble("mPortionSize", mPortionSize);
					bundle.putInt("mFoodWeight", (int) mFoodWeight);
					// The time of day comes from Utils rather than being fixed.
					bundle.putInt("mTimeOfDay", Utils.getTimeOfDay());
					bundle.putLong("mDate", Calendar.getInstance()
							.getTimeInMillis());
					bundle.putInt("mOverride", Utils.OVERRIDE_NONE);
					bundle.putDouble("mFixedPoints", -1);
					bundle.putDouble("mNumberOfTimes", 1);
					i.putExtras(bundle);
					startActivity(i);
					myActivity.overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				}
			}
		}
	}

	/* *********************************************************************** */
	private class TabBarListener implements View.OnClickListener {
		public void onClick(View v) {
			// The weight setting is read on every click and passed with index 1 or 2 and the
			// values type to replaceCalcTab; a click on the left button does nothing.
			int actType = appState.DBaseManager[5].DBGeneral
					.returnWeightSetting();

			if (btnTabBarLeft.equals(v)) {
			} else if (btnTabBarMiddle.equals(v)) {
				TabsFragmentActivity.group.replaceCalcTab(
						1,
						actType,
						Utils.getValuesTypeForDataBase());
			} else if (btnTabBarRight.equals(v)) {
				TabsFragmentActivity.group.replaceCalcTab(
						2,
						actType,
						Utils.getValuesTypeForDataBase());
			}
		}
	}

	/* *********************************************************************** */

}
