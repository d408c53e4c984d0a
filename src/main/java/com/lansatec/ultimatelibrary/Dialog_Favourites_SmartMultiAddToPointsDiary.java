/*
 * Shows a full-screen dialog that adds several saved favourites to the points diary in one step,
 * each with its own portion count and free-food toggle. The constructor copies the chosen
 * favourite row ids, and readData loads each favourite into a set of parallel lists indexed by row
 * position. onCreate then builds the list, the time-of-day spinner and the date button. Each
 * portion or checkbox change updates that row's entries in the lists, reruns recalculatePoints
 * over all rows, and refreshes the row and the total in the title. OK writes one diary entry per
 * favourite for the chosen date and time of day, refreshes that day's totals and reports back
 * through ReadyListener; Cancel only reports a cancelled message.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Dialog_Favourites_SmartMultiAddToPointsDiary extends Dialog {
	

	/**
	 * Receives the result message on OK or Cancel; it is called before dismiss, and not at all
	 * when the subscription check fails.
	 */
	private ReadyListener myReadyListener;
	private String messageReturn;
	private Context myContext;
	private Activity myActivity;
	private DataBase_Manager DBaseManager;
	/**
	 * Holds the time of day as a spinner position; it starts from the constructor argument and is
	 * overwritten with the spinner selection when OK is pressed.
	 */
	private float mTimeOfDay;

	private Spinner timeofday_spinner;
	private ArrayAdapter<CharSequence> timeofday_adapter;
	private ListView l1;
	private EfficientAdapter myAdapter;
	/**
	 * Step added or removed by the plus and minus buttons, read from the incrementOffset
	 * preference with a default of 0.5.
	 */
	private float mIncrementValue;

	/**
	 * These lists are parallel: index i in each of them describes the favourite with row id
	 * mRowIds.get(i). Entries are only added together in readData and are replaced in place
	 * afterwards, so the lists keep the same length.
	 */
	private ArrayList<String> mArrayDescription;
	private ArrayList<Double> mArrayPerSize;
	private ArrayList<Double> mArrayPortionSize;
	private ArrayList<Double> mArrayCalories;
	private ArrayList<Double> mArrayKilojoules;
	private ArrayList<Double> mArrayFat;
	private ArrayList<Double> mArrayProtein;
	private ArrayList<Double> mArrayCarbs;
	private ArrayList<Double> mArrayFiber;
	private ArrayList<Double> mArrayTotalFat;
	private ArrayList<Double> mArraySatFat;
	private ArrayList<Double> mArraySugar;	
	/**
	 * Stored points for a single portion; recalculatePoints always multiplies from this value, so
	 * repeated portion changes never compound.
	 */
	private ArrayList<Double> mArrayOnePortionPoints;
	private ArrayList<Double> mArrayNumberPortions;
	/**
	 * Points currently shown for each row; its size drives getCount, updateTitle and the OK loop.
	 */
	private ArrayList<Double> mArrayNumPoints;
	/**
	 * Override state per row, toggled by the checkbox; the zero and fixed-free states mark the row
	 * as free.
	 */
	private ArrayList<Integer> mArrayOverRide;
	private ArrayList<Integer> mArrayTypeOfFavs;
	private ArrayList<Integer> mRowIds;
	private ArrayList<Integer> mArrayFilling;
	private ArrayList<Integer> mArrayFoodWeight;
	private float mTotalNumberOfPoints;
	private TextView mTitleText;
	/**
	 * The pattern #.0# keeps one or two decimals, so 4.567 shows as 4.57 and 2 as 2.0.
	 */
	private DecimalFormat df;
	
	
	/**
	 * Date the entries will be written for; the date picker changes it, and the button label and
	 * OK read it.
	 */
	private Calendar mainCalendar;
	private Button mAddDate;
	/**
	 * One flag per row mirroring the checkbox; it starts true for rows whose stored override is
	 * already zero or fixed-free.
	 */
	public  ArrayList<Boolean> FavouriteChecked;

	
	
	public Dialog_Favourites_SmartMultiAddToPointsDiary(Activity activity,
			Context context, String pointsDiary,
			ReadyListener readyListener,
			ArrayList<Integer> iRowIds,
			DataBase_Manager DBMan,
			int iDay, int iMonth, int iYear, int iTimeOfDay) {
		
		super(context);

		// Get references to the parent activity
		myReadyListener = readyListener;
		myContext = context;
		myActivity = activity;
		DBaseManager = DBMan;
		
		// If no usable manager was passed, a new one is opened here so readData can query
		// favourites before the dialog is shown.
		if (DBaseManager==null || DBaseManager.DBGeneral==null){
			DBaseManager = new DataBase_Manager();
			if (DBaseManager != null){
				DBaseManager.initalOpenDataBases(myActivity, myContext);
			}
		}

		
		// The id list is cloned as a shallow ArrayList copy, so later changes to the caller's list
		// do not shift rows; null or empty input gives a dialog with no rows.
		if (iRowIds != null && iRowIds.size()>0){
			mRowIds = (ArrayList<Integer>) iRowIds.clone();
		} else {
			mRowIds = new ArrayList<Integer>();
		}

		
		// iMonth goes straight into Calendar.MONTH, so it must already be zero-based; the time
		// fields keep the current clock time.
		mainCalendar = Calendar.getInstance();
		mainCalendar.set(Calendar.YEAR, iYear);
		mainCalendar.set(Calendar.MONTH, iMonth);
		mainCalendar.set(Calendar.DAY_OF_MONTH, iDay);
		
		mTimeOfDay = iTimeOfDay;
		
		// Data is loaded in the constructor, before onCreate, because onCreate calls updateTitle,
		// which sums mArrayNumPoints.
		readData();
		
	}

	private void readData() {
		
		df = new DecimalFormat("#.0#");	
		// Get the Offset Value
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(myActivity);

		// The preference is stored as a string, so it is converted to a float here.
		String iIncrementVal = prefs.getString("incrementOffset", "0.5");
		mIncrementValue = Utils.convertStringToFloat(iIncrementVal);

		// Initialise Data

		mArrayTypeOfFavs = new ArrayList<Integer>();
		mArrayNumPoints = new ArrayList<Double>();
		mArrayOnePortionPoints = new ArrayList<Double>();

		mArrayProtein = new ArrayList<Double>();
		mArrayCarbs = new ArrayList<Double>();
		mArrayFat = new ArrayList<Double>();
		mArrayFiber = new ArrayList<Double>();
		
		mArrayTotalFat = new ArrayList<Double>();
		
		mArrayCalories = new ArrayList<Double>();
		mArraySatFat = new ArrayList<Double>();
		
		mArrayKilojoules = new ArrayList<Double>();
		mArraySugar = new ArrayList<Double>();
		
		mArrayPerSize = new ArrayList<Double>();
		mArrayPortionSize = new ArrayList<Double>();
		mArrayNumberPortions = new ArrayList<Double>();
		mArrayDescription = new ArrayList<String>();
		mArrayFoodWeight= new ArrayList<Integer>();

		mArrayOverRide = new ArrayList<Integer>();
		mArrayFilling = new ArrayList<Integer>();
		
		FavouriteChecked = new ArrayList<Boolean>();
		
		

		// Read each selected favourite from the database.

		for (int i = 0; i < mRowIds.size(); i++) {

			int mRowId = mRowIds.get(i);

			// The favourite type decides whether the nutrient values below are read; other types
			// get zeros so every list stays the same length.
			mArrayTypeOfFavs.add(DBaseManager.DBFavourites.getInteger(mRowId,
					1));

			if (mArrayTypeOfFavs.get(i) == Utils.SMARTCALORIE_VALUES_SELECTED
					|| mArrayTypeOfFavs.get(i) == Utils.SMARTKILOJOULES_VALUES_SELECTED)  {				
				mArrayProtein.add(DBaseManager.DBFavourites.getDouble(mRowId,
						4));
				mArrayCarbs.add(DBaseManager.DBFavourites.getDouble(mRowId,
						5));
				mArrayFat.add(DBaseManager.DBFavourites.getDouble(mRowId,
						6));
				mArrayFiber.add(DBaseManager.DBFavourites.getDouble(mRowId,
						7));

				mArrayKilojoules.add(DBaseManager.DBFavourites.getDouble(mRowId,  
						12));
				mArrayTotalFat
						.add(DBaseManager.DBFavourites.getDouble(mRowId,
								10));
				mArrayCalories.add(DBaseManager.DBFavourites.getDouble(mRowId,
						8));
				mArraySatFat.add(DBaseManager.DBFavourites.getDouble(mRowId,
						9));
				mArraySugar.add(DBaseManager.DBFavourites.getDouble(mRowId,
						18));
			} else {		
				mArrayProtein.add(0.0);
				mArrayCarbs.add(0.0);
				mArrayFat.add(0.0);
				mArrayFiber.add(0.0);

				mArrayKilojoules.add(0.0);
				mArrayTotalFat.add(0.0);
				mArrayCalories.add(0.0);
				mArraySatFat.add(0.0);
				mArraySugar.add(0.0);
			}
			mArrayFoodWeight.add(DBaseManager.DBFavourites.getInteger(mRowId, 15));
			
			double mNumPoints = DBaseManager.DBFavourites.getDouble(mRowId,
					3);
			
			
			// The stored points are kept twice: once as the one-portion base and once as the shown
			// value, which is zeroed below for free rows.
			mArrayOnePortionPoints.add(mNumPoints);
			
			mArrayPerSize
					.add(DBaseManager.DBFavourites.getDouble(mRowId,
							13));
			mArrayPortionSize.add(DBaseManager.DBFavourites.getDouble(mRowId,
					14));
			mArrayDescription.add(DBaseManager.DBFavourites.getString(mRowId,
					2));
	

			int iOverride = DBaseManager.DBFavourites.getInteger(mRowId,
					16);
			mArrayOverRide.add(iOverride);
			
			// Next - the Number of Portions - Assume 1 to start
			mArrayNumberPortions.add(1.0);  
			
			// Is it really free?
			if (iOverride == Utils.OVERRIDE_FIXED_FREE
					|| iOverride == Utils.OVERRIDE_ZERO) {
				FavouriteChecked.add(true); // checked
				mNumPoints = 0.0;
			} else {
				FavouriteChecked.add(false); // Not checked
			}
			// Until a row's buttons or checkbox run recalculatePoints, each non-free row shows its
			// stored points unchanged rather than a value recomputed from nutrients.
			mArrayNumPoints.add(mNumPoints);
			
		} 	
	}
	
	/**
	 * Rebuilds every entry of mArrayNumPoints from that row's one-portion points, portion count,
	 * nutrients and override.
	 */
	private void recalculatePoints(){
		// A favourite that is not a calorie or kilojoule type uses its stored points for one
		// portion scaled by its own portion count.
		for (int i = 0; i < mArrayNumPoints.size(); i++){
			
			int mTypeOfFav = mArrayTypeOfFavs.get(i);
			int mOverRide = mArrayOverRide.get(i);
			double iNumPortions = mArrayNumberPortions.get(i);
			double mNumPoints = mArrayOnePortionPoints.get(i) * iNumPortions;
			
			if (mTypeOfFav == Utils.SMARTCALORIE_VALUES_SELECTED ||
					mTypeOfFav == Utils.SMARTKILOJOULES_VALUES_SELECTED){
				// A fixed override on a calorie or kilojoule favourite scales the stored points
				// and rounds them; for example, 3.0 points times 1.5 portions is 4.5, which
				// Math.round turns into 5.
				if (mOverRide != Utils.OVERRIDE_NONE &&
						mOverRide != Utils.OVERRIDE_ZERO){
					double mOnePortionPoints = mArrayOnePortionPoints.get(i);
					// Round to the nearest whole point
					mNumPoints = Math.round(mOnePortionPoints*iNumPortions);
				} else {
					// With no override or the zero override, points are recomputed from the
					// nutrients, each scaled by the portion count, while per size and portion size
					// stay as stored.
					double mPerSize = mArrayPerSize.get(i);
					double mPortionSize = mArrayPortionSize.get(i);
					double mProtein = mArrayProtein.get(i);
					double mCalories = mArrayCalories.get(i);
					double mSugar = mArraySugar.get(i);
					double mSatFat = mArraySatFat.get(i);
					double mKilojoules = mArrayKilojoules.get(i);
					
					// The formula follows the app-wide unit setting from Utils, not the
					// favourite's own type, so a kilojoule favourite is scored with the calorie
					// formula when calories are selected.
					if (Utils.getValuesTypeForDataBase()==Utils.SMARTCALORIE_VALUES_SELECTED.intValue()){				
						mNumPoints = Utils.calculateSmartPointsCalories(mCalories*iNumPortions, mSatFat*iNumPortions,mSugar*iNumPortions, mProtein*iNumPortions, 
								mPerSize, mPortionSize);
					} else {				
						mNumPoints = Utils.calculateSmartPointsKilojoules(mKilojoules*iNumPortions, mSatFat*iNumPortions,mSugar*iNumPortions, mProtein*iNumPortions, 
								mPerSize, mPortionSize);
					}
				}
			} 	
			
			
			
			// Free overrides win over every calculation above, so a free row always ends at 0
			// whatever its portion count.
			if (mOverRide == Utils.OVERRIDE_FIXED_FREE ||
					mOverRide == Utils.OVERRIDE_ZERO){
				mNumPoints = 0.0;
			}
			mArrayNumPoints.set(i, mNumPoints);			
		}		
	}
	
	/**
	 * Sums the shown points of all rows and writes the title; mTitleText must already be set,
	 * which is why it is first called from onCreate after findViewById.
	 */
	private void updateTitle(){
		mTotalNumberOfPoints=0;
		for (int i = 0; i < mArrayNumPoints.size(); i++){
			mTotalNumberOfPoints += mArrayNumPoints.get(i);
		}
		String newTitle = myContext.getString(R.string.add_to_diary);
		newTitle += df.format(mTotalNumberOfPoints)+ " "+myContext.getString(R.string.general_points_cap);
		mTitleText.setText(newTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(myContext).inflate(
				R.layout.dialog_favourites_multiadddiary, null);
		setContentView(viewToLoad);

		// Stretches the dialog to fill the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		Window window = this.getWindow();

		window.setTitleColor(Color.BLACK);
		window.setBackgroundDrawableResource(R.drawable.btn_white_matte);

		
		mTitleText = (TextView) findViewById(R.id.total_points);
		updateTitle();
		
		// Handle the OK Button
		buttonOK = (Button) findViewById(R.id.add_favs_to_points_okbtn);
		buttonOK.setOnClickListener(new OKListener());

		// Handle the Cancel Button
		Button buttonCancel = (Button) findViewById(R.id.add_favs_to_points_cancelbtn);
		buttonCancel.setOnClickListener(new CancelListener());
		
		// Fill Time of Day Spinner
		timeofday_spinner = (Spinner) findViewById(R.id.spinner_favs_add_to_points_timeofday);

		timeofday_adapter = ArrayAdapter.createFromResource(myContext,
				R.array.spinner_text_timeofday,
				android.R.layout.simple_spinner_item);
		timeofday_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeofday_spinner.setAdapter(timeofday_adapter);

		// Now Override with the existing Value, if it is in range
		if (mTimeOfDay >= Utils.TIME_OF_DAY_BREAKFAST && mTimeOfDay <= Utils.TIME_OF_DAY_ANYTIME){
			timeofday_spinner.setSelection((int) mTimeOfDay);
		}
		
		mAddDate = (Button) findViewById(R.id.add_favs_to_points_datepicker);		
		mAddDate.setOnClickListener(new changeDateListener());	
		
		// Needs mAddDate, which is assigned just above.
		updateDateButton();
		
		l1 = (ListView) findViewById(R.id.multi_select_mainListView);

		myAdapter = new EfficientAdapter(myContext);
		l1.setAdapter(myAdapter);

		l1.requestFocus();
	}
	

	// The callback received when the user "sets" the dispatched date in the
	// dialog.
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked date in mainCalendar, which OK reads later, then refreshes the button
		// label; the picked month is zero-based like Calendar.MONTH.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mainCalendar.set(Calendar.YEAR, year);
			mainCalendar.set(Calendar.MONTH, monthOfYear);
			mainCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateDateButton();

		}
	};

	private void updateDateButton() {


		String currentDate="  ";
		// The label shows the full month name, two-digit day, year and weekday name, padded with
		// two spaces on each side.
		currentDate+=DateFormat.format("MMMM dd, yyyy EEEE", mainCalendar);
		currentDate+="  ";
		
		mAddDate.setText(currentDate);

	}

	private class changeDateListener implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View v) {

			// The picker opens on the date currently held in mainCalendar; Calendar.DATE is the
			// same field as DAY_OF_MONTH.
			Dialog myDialog = new DatePickerDialog(myContext, mDateSetListener,
					mainCalendar.get(Calendar.YEAR),
					mainCalendar.get(Calendar.MONTH),
					mainCalendar.get(Calendar.DATE));
			myDialog.show();
		}

	}
	
	private Button buttonOK;

	private class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		// Given the Context (Current Activity) create a new Inflator
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * One row per loaded favourite.
		 */
		public int getCount() {
			return mArrayNumPoints == null ? 0 : mArrayNumPoints.size();
		}

		/**
		 * Items are identified by position only; the row data lives in the outer class's lists.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Refreshes one row's portion count, points text and background from the lists. Free rows
		 * show the text Free Food on a semi-transparent green background instead of a points
		 * figure; others get a transparent background.
		 */
		private void updateMyItem(final int position, final TextView txtPortions, final TextView txtPointsVal, final View convertView){
			txtPortions.setText(df.format(mArrayNumberPortions.get(position)));			
			String numPoints = myContext.getString(R.string.pdiary_points)+ " " + df.format(mArrayNumPoints.get(position));
			if (mArrayOverRide.get(position)== Utils.OVERRIDE_FIXED_FREE ||
					mArrayOverRide.get(position)== Utils.OVERRIDE_ZERO) {
				numPoints = "Free Food";				
			}
			txtPointsVal.setText(numPoints);

			int iOverride = mArrayOverRide.get(position).intValue();

			if (iOverride == Utils.OVERRIDE_ZERO
					|| iOverride == Utils.OVERRIDE_FIXED_FREE) {
				// Set the colour to green
				convertView.setBackgroundColor(0xAA009900);
			} else {
				convertView.setBackgroundColor(0x00000000);
			}		
		}

		// Here we create a Row for the Listview. It gets functionality that is determined
		// by how user interacts with the control.
		// In this case, tapping the checkbox toggles the free food override
		
		
		public View getView(final int position, View passedView, ViewGroup parent) {
			
			
			// Inflate the Convert View - this is call for every row.	
			final View convertView = mInflater.inflate(
					R.layout.row_add_multi_favourites, null);
			// A new row is inflated on every call and passedView is ignored, so each row gets
			// fresh listeners that capture its position; the holder is filled and then set as the
			// row's tag.
			final ViewHolder holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.row_favourites_item1);
			final TextView txtPointsVal = (TextView) convertView.findViewById(R.id.row_favourites_item2);
			holder.text2 = txtPointsVal;
			final TextView txtPortions = (TextView) convertView.findViewById(R.id.add_to_points_num_portions);
			holder.textPortions = txtPortions;
			Button btnIncPortion = (Button) convertView.findViewById(R.id.btn_add_to_points_portions_plus);
			holder.btnIncPortion = btnIncPortion;			
			holder.btnIncPortion.setOnClickListener(new android.view.View.OnClickListener() {			
				public void onClick(View arg0) {
					// Each tap adds mIncrementValue, so 1.0 portions becomes 1.5 with the default
					// step. All points are then recalculated, and this row and the title are
					// redrawn.
					double numP = mArrayNumberPortions.get(position);
					numP += mIncrementValue;
					mArrayNumberPortions.set(position, numP);					
					recalculatePoints();
					updateMyItem(position, txtPortions, txtPointsVal,convertView);
					updateTitle();
				}
			});
						
			Button btnDecPortion = (Button) convertView.findViewById(R.id.btn_add_to_points_portions_minus);
			holder.btnDecPortion = btnDecPortion;
			holder.btnDecPortion.setOnClickListener(new android.view.View.OnClickListener() {			
				public void onClick(View arg0) {
					double numP = mArrayNumberPortions.get(position);
					numP -= mIncrementValue;
					// Portions are clamped at zero: 0.25 minus a 0.5 step gives -0.25, which
					// becomes 0.
					if (numP < 0){
						numP = 0;
					}
					mArrayNumberPortions.set(position, numP);					
					recalculatePoints();
					updateMyItem(position, txtPortions, txtPointsVal,convertView);
					updateTitle();					
				}
			});
			
			final CheckBox cb1Recup = (CheckBox) convertView.findViewById(R.id.row_favourites_chkbox);
			holder.chkBox = cb1Recup;
			
			holder.chkBox.setOnClickListener(new android.view.View.OnClickListener() {			
				public void onClick(View arg0) {
					// To get the status of the checkbox.
					boolean checked= cb1Recup.isChecked();					
					// The flag records the new checkbox state, while the override is toggled from
					// its previous value rather than set from checked.
					FavouriteChecked.set(position, checked);
					int overRide = mArrayOverRide.get(position);
					// Toggling maps none to zero and back, fixed to fixed-free, and any other
					// value, including fixed-free, to fixed.
					if (overRide == Utils.OVERRIDE_NONE){
						overRide = Utils.OVERRIDE_ZERO;
					} else if (overRide == Utils.OVERRIDE_ZERO){
						overRide = Utils.OVERRIDE_NONE;
					} else if (overRide == Utils.OVERRIDE_FIXED){
						overRide = Utils.OVERRIDE_FIXED_FREE;
					} else {
						overRide = Utils.OVERRIDE_FIXED;
					}				
					mArrayOverRide.set(position, overRide);					
					recalculatePoints();
					updateMyItem(position, txtPortions, txtPointsVal,convertView);
					updateTitle();
				}
			});

			
			// Attach the holder to the new view
			convertView.setTag(holder);				

			holder.text.setText(mArrayDescription.get(position));	
			updateMyItem(position, txtPortions, txtPointsVal,convertView);
	
			// The checkbox state is restored from FavouriteChecked after the listeners are set;
			// setChecked does not fire the click listener, so the override is not toggled here.
			holder.chkBox.setChecked(FavouriteChecked.get(position).booleanValue());

			return convertView;
			
		}

		/**
		 * Groups the row's views; it is stored as the row's tag.
		 */
		class ViewHolder {
			TextView text;
			TextView text2;
			TextView textPortions;
			Button btnIncPortion;
			Button btnDecPortion;
			CheckBox chkBox;
		}
	}

	private class OKListener implements android.view.View.OnClickListener {

		public void onClick(View v) {
			// Entries are only written when TabsFragmentActivity reports a subscription; otherwise
			// the paid-plan notice is shown and the dialog closes without calling the listener.
			if (TabsFragmentActivity.bHasSubscription()){
				// The deprecated java.sql.Date constructor takes years since 1900 and a zero-based
				// month, which is why 1900 is subtracted here and added back below.
				Date TodayDate = new Date(mainCalendar.get(Calendar.YEAR)-1900, mainCalendar.get(Calendar.MONTH), 
						mainCalendar.get(Calendar.DAY_OF_MONTH));
				messageReturn=myContext.getString(R.string.message_addedtodiary);

				// The spinner position is read when OK is pressed, so changes made after the
				// dialog opened are used.
				mTimeOfDay = timeofday_spinner.getSelectedItemPosition();


				// Check to See if the Database has been inited.
				if (DBaseManager==null || DBaseManager.DBPointsDiary==null){
					DBaseManager = new DataBase_Manager();
					if (DBaseManager != null){
						DBaseManager.initalOpenDataBases(myActivity, myContext);
					}
				}

				// Every row is written, including free rows and rows lowered to zero portions;
				// each entry stores one-portion points, nutrients, override and portion count, not
				// the shown total.
				for (int i=0; i<mArrayNumPoints.size(); i++){

					// mArrays to grab the Values we need.

					int iOverRide = mArrayOverRide.get(i);
					double iNumPortions = mArrayNumberPortions.get(i);
					double iOnePortionPoints = mArrayOnePortionPoints.get(i);					
					String entryName = mArrayDescription.get(i);
					double iPerSize = mArrayPerSize.get(i);
					double iPortionSize = mArrayPortionSize.get(i);
					double iProtein = mArrayProtein.get(i);
					double iKilojoules = mArrayKilojoules.get(i);
					double iCalories = mArrayCalories.get(i);
					double iSatFat = mArraySatFat.get(i);
					double iSugar = mArraySugar.get(i);
					int mFoodWeight = mArrayFoodWeight.get(i);
					
					DBaseManager.DBPointsDiary.insertSmartPointsEntry(
							entryName, TodayDate, (int)mTimeOfDay, 
							iOnePortionPoints, iCalories, iKilojoules, iSatFat, iSugar, iProtein,
							iPerSize, iPortionSize,	mFoodWeight, iOverRide, iNumPortions);
					

				}
				// Refresh the totals for the chosen day
				Calendar iCal = Calendar.getInstance();
				// Rebuilds a Calendar for the same day from TodayDate, so the totals are refreshed
				// for the date just written.
				iCal.setFirstDayOfWeek(Calendar.SUNDAY);
				iCal.set(TodayDate.getYear()+1900,TodayDate.getMonth(),TodayDate.getDate());
				TabsFragmentActivity.refreshDaysValues(iCal,myActivity, myContext);

				// The listener is told before the dialog is dismissed.
				myReadyListener.ready(messageReturn);
				dismiss();
			} else {
				paidFeature.show(myActivity, myContext.getString(R.string.paid_plan), false);
				dismiss();
			}
		}

	}

	private class CancelListener implements android.view.View.OnClickListener {
		public void onClick(View v) {
			// Cancel writes nothing but still reports back with the cancelled message.
			messageReturn=myContext.getString(R.string.general_cancelled);
			myReadyListener.ready(messageReturn);
			dismiss();
		}

	}

	/**
	 * Callback for the opener; ready receives the added-to-diary message after OK or the cancelled
	 * message after Cancel.
	 */
	public interface ReadyListener {
		public void ready(String string);
	}

}
