package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Dialog that builds or edits a meal from a list of favourites. Every per-item list is filled in
 * the same order as mRowIds, so index i means the same favourite in all of them.
 */
public class Dialog_SmartMeal_AddMeal extends Dialog {

	/** Reference to parents activity */
	private Activity myActivity;
	
	/** Listener to to return value to parent */
	private ReadyListener myReadyListener;
	
	/** Context of parent */
	private static Context myContext;
	
	/** Instance of databases */
	private DataBase_Manager DBaseManager;
	
	private static float mIncrementValue;
	
	/** The title Of Dialog */
	private static TextView mTitleText;
	private static String messageReturn;

	private boolean bisEdit;
	
	/** pointer to list view */
	private ListView l1;

	/** Buttons of the dialog */
	private Button buttonOK, mIncreaseServing, mDecreaseServing;

	private EfficientAdapter myAdapter;

	private EditText itemName, edtNumServings;

	private Float mNumberOfServings;
	private float mTotalNumberOfPoints;
	private String mEditMealName;
	
	private ArrayList<Integer> mArrayRowIds, mRowIds;
	private static ArrayList<Integer> mArrayOverRide;
	private ArrayList<Integer> mArrayTypeOfFavs, mArrayFilling;
	private ArrayList<Double> mArrayNumberPortions, mArrayNumPoints,  
							mArrayProtein, mArrayCalories, mArraySatFat,
							mArraySugar, mArrayKilojoules;
	
	private ArrayList<Double> mArrayPerSize, mArrayPortionSize, mArrayOnePortionPoints;
	
	private ArrayList<String> mArrayDescription;
	private ArrayList<Float> mArrayFoodWeight;
	
	public ArrayList<Boolean> FavouriteChecked;

	private ArrayList<Integer> mEditRealRowIds;
	private ArrayList<Float> mEditRealNumberItems;
	

	/**
	 * CONSTRUCTOR for a new meal
	 * @param activity - Calling Activity
	 * @param context - Context of calling Activity
	 * @param itemName - Name passed by the caller (not used)
	 * @param readyListener - Parent's listener to read pressed
	 * @param iRowIds - Array of favourites row ids
	 * @param DBMan - Handle to the DataBase_Manager
	 */
	public Dialog_SmartMeal_AddMeal(Activity activity, Context context, 
			String itemName, ReadyListener readyListener, 
			ArrayList<Integer> iRowIds, DataBase_Manager DBMan) {
		
		super(context);
				
		myReadyListener = readyListener;
		myContext = context;
		myActivity = activity;
		
		DBaseManager = DBMan;
		
		//clone the array
		if (iRowIds != null &&
				iRowIds.size() > 0) {
			// The caller's list is cloned so later changes by the caller do not alter this
			// dialog's items.
			mRowIds = (ArrayList<Integer>) iRowIds.clone();
		} else {
			mRowIds = new ArrayList<Integer>();
		}
		
		bisEdit = false;
		mEditMealName = "";
		mNumberOfServings = 1f;
		// readData must run before recalculatePoints, since the latter reads every per-item list
		// that readData fills.
		readData();
		recalculatePoints();
	}
	
	/**
	 * CONSTRUCTOR for editing an existing meal
	 * @param activity - Calling Activity
	 * @param context - Context of calling Activity
	 * @param itemName - Name passed by the caller (not used)
	 * @param readyListener - Parent's listener to read pressed
	 * @param iRowIds - Array of favourites row ids
	 * @param mealName - Name of the meal being edited
	 * @param iNumberOfServings - Number of servings of the meal
	 * @param iRealRowIds - Real row ids of the meal's items
	 * @param iRealRowNumTimes - Number of portions of each real row id
	 * @param DBMan - Handle to the DataBase_Manager
	 */
	public Dialog_SmartMeal_AddMeal(Activity activity, Context context, 
			String itemName, ReadyListener readyListener, 
			ArrayList<Integer> iRowIds, String mealName,
			Float iNumberOfServings, 
			ArrayList<Integer> iRealRowIds, 
			ArrayList<Float> iRealRowNumTimes,
			DataBase_Manager DBMan) {
	
		super(context);
				
		myReadyListener = readyListener;
		myContext = context;
		myActivity = activity;
		
		DBaseManager = DBMan;
		
		//clone the array
		if (iRowIds != null &&
				iRowIds.size() > 0) {
			mRowIds = (ArrayList<Integer>) iRowIds.clone();
		} else {
			mRowIds = new ArrayList<Integer>();
		}
	
		// Real row ids and their portion counts are paired by index; a missing or empty list
		// becomes empty, so every item falls back to one portion.
		if (iRealRowIds != null &&
				iRealRowIds.size() > 0) {
			mEditRealRowIds = (ArrayList<Integer>) iRealRowIds.clone();
		} else {
			mEditRealRowIds = new ArrayList<Integer>();
		}
		
		if (iRealRowNumTimes != null &&
				iRealRowNumTimes.size() > 0) {
			mEditRealNumberItems = (ArrayList<Float>) iRealRowNumTimes.clone();
		} else {
			mEditRealNumberItems = new ArrayList<Float>();
		}
		
		
		mEditMealName = mealName;
		// Unlike the other constructor, the servings value is not checked, so a null here fails
		// when onCreate converts it to text.
		mNumberOfServings = iNumberOfServings;
		
		bisEdit = true;
		readData();
		recalculatePoints();	
	}
	
	/**
	 * Reads in All the Data
	 */

	@SuppressWarnings("unchecked")
	private void readData() {
		
		// The portion step comes from the "incrementOffset" preference and falls back to "0.5"
		// when it is not set.
		String iIncrementVal = PreferenceManager.getDefaultSharedPreferences(myContext).getString("incrementOffset","0.5");
		mIncrementValue = Utils.convertStringToFloat(iIncrementVal);
		
		mArrayTypeOfFavs = new ArrayList<Integer>();
		mArrayRowIds = new ArrayList<Integer>();
		mArrayNumPoints = new ArrayList<Double>();
		mArrayOnePortionPoints = new ArrayList<Double>();
		mArrayProtein = new ArrayList<Double>();
		mArrayCalories = new ArrayList<Double>();
		mArraySatFat = new ArrayList<Double>();
		mArraySugar = new ArrayList<Double>();
		mArrayKilojoules = new ArrayList<Double>();
		
		mArrayPerSize = new ArrayList<Double>();
		mArrayPortionSize = new ArrayList<Double>();

		mArrayNumberPortions = new ArrayList<Double>();

		mArrayDescription = new ArrayList<String>();
		mArrayFoodWeight = new ArrayList<Float>();
		// This list is static, so opening a second instance of the dialog replaces the override
		// values the first instance reads.
		mArrayOverRide = new ArrayList<Integer>();
		
		FavouriteChecked = new ArrayList<Boolean>();
		
		for (int i=0; i < mRowIds.size(); i++) {
			int mRowId = mRowIds.get(i).intValue();
			
			// Column 0 of a favourite holds the real row id; that id is what gets stored with the
			// meal and what edit data is matched against.
			mArrayRowIds.add(DBaseManager.DBFavourites.getInteger(mRowId,0));
		
			int mRealRowId = DBaseManager.DBFavourites.getInteger(mRowId,0);
						
			mArrayTypeOfFavs.add(DBaseManager.DBFavourites.getInteger(mRowId, 1));
			
			// Only smart calorie and smart kilojoule favourites keep nutrition values; every other
			// type gets zeros so all lists stay the same length.
			if (mArrayTypeOfFavs.get(i) == Utils.SMARTCALORIE_VALUES_SELECTED || 
					mArrayTypeOfFavs.get(i) == Utils.SMARTKILOJOULES_VALUES_SELECTED) {
				mArrayProtein.add(DBaseManager.DBFavourites.getDouble(mRowId, 4));
				mArrayKilojoules.add(DBaseManager.DBFavourites.getDouble(mRowId, 12));
				mArrayCalories.add(DBaseManager.DBFavourites.getDouble(mRowId, 8));
				mArraySatFat.add(DBaseManager.DBFavourites.getDouble(mRowId, 9));
				mArraySugar.add(DBaseManager.DBFavourites.getDouble(mRowId, 18));
			} else {
				mArrayProtein.add(0.0);
				mArrayKilojoules.add(0.0);
				mArrayCalories.add(0.0);
				mArraySatFat.add(0.0);
				mArraySugar.add(0.0);
			}
			
			mArrayFoodWeight.add(DBaseManager.DBFavourites.getFloat(mRowId, 15));
			
			double mNumPoints;
			mNumPoints = DBaseManager.DBFavourites.getDouble(mRowId, 3);
			// The stored points for one portion are kept before any override is applied, so an
			// overridden item can later be scaled from them.
			mArrayOnePortionPoints.add(mNumPoints);
			
			mArrayPerSize.add(DBaseManager.DBFavourites.getDouble(mRowId, 13));
			mArrayPortionSize.add(DBaseManager.DBFavourites.getDouble(mRowId, 14));
			
			mArrayDescription.add(DBaseManager.DBFavourites.getString(mRowId, 2));
			int iOverride = DBaseManager.DBFavourites.getInteger(mRowId, 16);

			mArrayOverRide.add(iOverride);
			// Fixed free and zero overrides always show zero points, whatever was stored.
			if (iOverride == Utils.OVERRIDE_FIXED_FREE.intValue() || 
					iOverride == Utils.OVERRIDE_ZERO.intValue()) {
				mNumPoints = 0.0;
			}
			
			mArrayNumPoints.add(mNumPoints);
			
			//assume checked
			FavouriteChecked.add(true);
		
			// When editing, an item's portion count comes from the first matching real row id. If
			// there is no match, or the counts list is shorter than the ids list, it defaults to
			// 1.0.
			if (bisEdit) {
				//go thru array until we find this id
				boolean bFoundIt = false;
				int kk;
							
				for (kk=0; kk < mEditRealRowIds.size(); kk++) {
					int editrealreadrowid = mEditRealRowIds.get(kk);
					
					if (mRealRowId == editrealreadrowid) {
						if (kk < mEditRealNumberItems.size()) {
							double numitems = mEditRealNumberItems.get(kk);
							mArrayNumberPortions.add(numitems);
							bFoundIt = true;
						}
						break;
					}
				}
				if (!bFoundIt) {
					mArrayNumberPortions.add(1.0);
				}
				
			} else {
				mArrayNumberPortions.add(1.0);
			}	
		}
	}
	
	/**
	 * Recalculates the points of each item for its number of portions
	 */
	private void recalculatePoints() {

		// This is reset for each item, so an item that is neither a smart calorie nor a
		// smart kilojoule type uses its own stored points for one portion, scaled by its portions.
		double mNumPoints = 0.0;
		
		for (int i=0; i < mArrayNumPoints.size(); i++) {
			
			int mTypeOfFav = mArrayTypeOfFavs.get(i).intValue();
			int mOverRide = mArrayOverRide.get(i).intValue();

			double iNumPortions = mArrayNumberPortions.get(i).doubleValue();
			mNumPoints = mArrayOnePortionPoints.get(i).doubleValue() * iNumPortions;
			
			if (mTypeOfFav == Utils.SMARTCALORIE_VALUES_SELECTED.intValue() || 
					mTypeOfFav == Utils.SMARTKILOJOULES_VALUES_SELECTED.intValue()) {

				//overridden items scale their stored one portion points
				if (mOverRide != Utils.OVERRIDE_NONE.intValue() && 
						mOverRide != Utils.OVERRIDE_ZERO.intValue()) {
					double mOnePortionPoints = mArrayOnePortionPoints.get(i).doubleValue();
					mNumPoints = Math.round(mOnePortionPoints*iNumPortions);
				} else {
				
					double mPerSize = mArrayPerSize.get(i).doubleValue();
					double mPortionSize = mArrayPortionSize.get(i).doubleValue();
					double mProtein = mArrayProtein.get(i).doubleValue();
					double mCalories = mArrayCalories.get(i).doubleValue();
					double mSugar = mArraySugar.get(i).doubleValue();
					double mSatFat = mArraySatFat.get(i).doubleValue();
					double mKilojoules = mArrayKilojoules.get(i).doubleValue();
		
					// The global values type picks the formula. The nutrients are scaled by the
					// portion count, but the per size and portion size values are passed unscaled.
					if (Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED.intValue()) {
						mNumPoints = Utils.calculateSmartPointsCalories(mCalories*iNumPortions,
								mSatFat*iNumPortions, mSugar*iNumPortions, mProtein*iNumPortions,
								mPerSize, mPortionSize);
					} else {
						mNumPoints = Utils.calculateSmartPointsKilojoules(mKilojoules*iNumPortions,
								mSatFat*iNumPortions, mSugar*iNumPortions, mProtein*iNumPortions,
								mPerSize, mPortionSize);
					}
				} 	
			}
			// This check runs after the type branch, so free and zero overrides are zeroed for
			// every favourite type.
			if (mOverRide == Utils.OVERRIDE_FIXED_FREE.intValue() || 
					mOverRide == Utils.OVERRIDE_ZERO.intValue()) {
				mNumPoints = 0.0;
			}
			mArrayNumPoints.set(i, Double.valueOf(mNumPoints));
		}
	}
	
	/**
	 * Updates the title of the Dialog
	 */
	private void updateTitle() {
		// Only ticked items count toward the total; an unticked item keeps its points but is left
		// out.
		mTotalNumberOfPoints = 0;
		
		for (int i=0; i < mArrayNumPoints.size(); i++) {
			if (FavouriteChecked.get(i)) {
				mTotalNumberOfPoints += mArrayNumPoints.get(i).doubleValue();
			}
		}
		//update total
		String newTitle = myContext.getString(R.string.create_meal_points_title) + Float.toString(mTotalNumberOfPoints) + " "+ myContext.getString(R.string.general_points_cap);
		// mTitleText is static and is only set in onCreate, so calling this before onCreate fails.
		mTitleText.setText(newTitle);
	}
	
	/**
	 * Overrides Oncreate, all commands initially happen here
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		LayoutInflater li = LayoutInflater.from(myContext);
		View viewToLoad = li.inflate(R.layout.dialog_meal_makemeal, null);

		setContentView(viewToLoad);

		this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		Window window = getWindow();
		window.setTitleColor(0xFF000000);

		window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
		
		// The title view has to be found before updateTitle runs, because updateTitle writes to
		// it.
		mTitleText = (TextView) findViewById(R.id.total_points);
		updateTitle();
		
		
		buttonOK = (Button) findViewById(R.id.add_favs_to_points_okbtn);
		buttonOK.setOnClickListener(new OKListener());

		Button buttonCancel = (Button) findViewById(R.id.add_favs_to_points_cancelbtn);
		buttonCancel.setOnClickListener(new CancelListener()); 

		itemName = (EditText) findViewById(R.id.add_meal_name);
		itemName.setText(mEditMealName);
		
		edtNumServings = (EditText) findViewById(R.id.meal_make_num_portions);
		edtNumServings.setText(Float.toString(mNumberOfServings));
		
		mIncreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_plus);
		mDecreaseServing = (Button) findViewById(R.id.btn_add_to_points_portions_minus);
		
		mIncreaseServing.setOnClickListener(new plusServingListener());
		mDecreaseServing.setOnClickListener(new decreaseServingListener());
		
		l1 = (ListView) findViewById(R.id.multi_select_mainListView);

		myAdapter = new EfficientAdapter(myContext);
		l1.setAdapter(myAdapter);
		l1.requestFocus();
		
	}
	
	/**
	 * This class inflates the rows of the meal's favourites
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}


		public int getCount() {
			// The row count follows mArrayNumPoints, which is always the same length as the other
			// per-item lists.
			return mArrayNumPoints == null ? 0 : mArrayNumPoints.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated each time; the ViewHolder is stored as its tag.
			convertView = mInflater.inflate(R.layout.row_add_multi_favourites,
					null);
			ViewHolder holder = new ViewHolder();

			holder.text = (TextView) convertView
					.findViewById(R.id.row_favourites_item1);
			final TextView txtPointsVal = (TextView) convertView
					.findViewById(R.id.row_favourites_item2);
			holder.text2 = txtPointsVal;
			
			final TextView txtPortions = (TextView) convertView
					.findViewById(R.id.add_to_points_num_portions);
			holder.textPortions = txtPortions;
			
			Button btnIncPortion = (Button) convertView.findViewById(R.id.btn_add_to_points_portions_plus);
			holder.btnIncPortion = btnIncPortion;
			
			btnIncPortion.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					// The step size is the portion preference, not the 0.1 step used for servings.
					double numP = mArrayNumberPortions.get(position);
					//increment by the increment preference
					numP += mIncrementValue;
					mArrayNumberPortions.set(position, numP);
					// All items are recalculated, not just this one, and then the title total is
					// refreshed.
					recalculatePoints();

					txtPortions.setText(Double.toString(mArrayNumberPortions.get(position).doubleValue()));
					
					String numPoints;
					
					int iOverride = mArrayOverRide.get(position).intValue();
					if (iOverride == Utils.OVERRIDE_FIXED_FREE.intValue() ||
							iOverride == Utils.OVERRIDE_ZERO.intValue()) {
						numPoints = "Free Food";
					} else {
						numPoints = myContext.getString(R.string.pdiary_points)
						+ " "
						+ Double.toString(mArrayNumPoints.get(position).doubleValue());
					}
					txtPointsVal.setText(numPoints);
					updateTitle();
				}
			});
			
			Button btnDecPortion = (Button) convertView.findViewById(R.id.btn_add_to_points_portions_minus);
			holder.btnDecPortion = btnDecPortion;
			
			btnDecPortion.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					double numP = mArrayNumberPortions.get(position);
					//decrement by the increment preference, not below zero
					numP -= mIncrementValue;
					// The portion count is clamped at zero, so it never goes negative; zero
					// portions still keep the item in the meal.
					if (numP < 0) {
						numP = 0;
					}
					mArrayNumberPortions.set(position, numP);
					recalculatePoints();
					
					txtPortions.setText(Double.toString(mArrayNumberPortions.get(position).doubleValue()));
					
					String numPoints;
					
					int iOverride = mArrayOverRide.get(position).intValue();
					if (iOverride == Utils.OVERRIDE_FIXED_FREE.intValue() ||
							iOverride == Utils.OVERRIDE_ZERO.intValue()) {
						numPoints = "Free Food";
					} else {
						numPoints = myContext.getString(R.string.pdiary_points)
						+ " "
						+ Double.toString(mArrayNumPoints.get(position).doubleValue());
					}
					
					txtPointsVal.setText(numPoints);
					updateTitle();
				}
			});
			
			
			final CheckBox cb1Recup = (CheckBox) convertView.findViewById(R.id.row_favourites_chkbox);
			holder.chkBox = cb1Recup;
			
			// A click only changes the ticked state and the total. Unticked items are left out
			// when the meal is saved.
			cb1Recup.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if ((cb1Recup).isChecked()) {
						FavouriteChecked.set(position, true);
					} else {
						FavouriteChecked.set(position, false);
					}
					updateTitle();
				}

			});
			
			convertView.setTag(holder);
			
			int iOverride = mArrayOverRide.get(position).intValue();
			if (iOverride == Utils.OVERRIDE_ZERO.intValue() || iOverride == Utils.OVERRIDE_FIXED_FREE.intValue()) {
				// Free items get a translucent green background; every other row is reset to
				// transparent.
				convertView.setBackgroundColor(0xAA009900);
			} else {
				convertView.setBackgroundColor(0);
			}
			
			holder.text.setText(mArrayDescription.get(position));
			String numPoints;
			if (iOverride == Utils.OVERRIDE_FIXED_FREE.intValue() ||
					iOverride == Utils.OVERRIDE_ZERO.intValue()) {	
				numPoints = "Free Food";
			} else {
				numPoints = myContext.getString(R.string.pdiary_points) + " "
				+ Double.toString(mArrayNumPoints.get(position).doubleValue());
			}
			
			holder.text2.setText(numPoints);
			holder.chkBox.setChecked(FavouriteChecked.get(position));
			holder.textPortions.setText(Double.toString(mArrayNumberPortions.get(position).doubleValue()));
			
			return convertView;
		}

		
		/**
		 * Holds the views of one row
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

	/**
	 * Cancel listener
	 */
	private class CancelListener implements android.view.View.OnClickListener {
		/**
		 * Shows a cancelled message and closes the dialog
		 */
		public void onClick(View v) {

			new CustomToast((Activity) myActivity,
					myContext.getString(R.string.general_cancelled)).show();

			Utils.hideKeyboard(myActivity, edtNumServings);
	
			Dialog_SmartMeal_AddMeal.this.dismiss();
		}
	}
	
	/**
	 * OK listener
	 */
	private class OKListener implements android.view.View.OnClickListener {
		/**
		 * Stores the meal with its items and portions and returns a message
		 * to the parent
		 */
		public void onClick(View v) {

			String mealName = Utils.getStringFromEditText(itemName);
			
			// A meal name shorter than two characters is rejected and the dialog stays open.
			if (mealName.length() < 2) {
				new CustomToast((Activity) myActivity,
						myContext.getString(R.string.scan_mealnamenotenoughchars)).show();
		
			} else {
				mNumberOfServings = Utils.getValueFromEditText(edtNumServings);
				
				if (!bisEdit) {
					messageReturn = "Meal : " + mealName + " added";
				} else {
					messageReturn = "Meal : " + mealName + " edited";
					
				}
				
				// If the database handle is missing, a new manager is opened before saving.
				if (DBaseManager == null ||
						DBaseManager.DBPointsDiary == null) {
					DBaseManager = new DataBase_Manager();
					
					if (DBaseManager != null) {
						DBaseManager.initalOpenDataBases((Activity) myActivity, myContext);
					}
				}
				
				//need to put the row ids into a list and the num values into a second list of same size
				
				//we need to make arrays that are the size of maximum number of elements
				ArrayList<Integer> mStoreArrayRowIds = new ArrayList<Integer>();
				ArrayList<Double> mStoreArrayNumItems = new ArrayList<Double>();
				
				// The meal is always stored as exactly 30 slots, with unused slots padded with -1.
				// Only ticked items are stored, and those beyond the thirtieth are dropped. For
				// example, 4 ticked items give 4 real ids followed by 26 values of -1.
				for (int i=0; i < mArrayNumPoints.size() && mStoreArrayRowIds.size() < 30; i++) {
					if (FavouriteChecked.get(i)) {
						mStoreArrayRowIds.add(mArrayRowIds.get(i));
						mStoreArrayNumItems.add(mArrayNumberPortions.get(i));
					}
				}
				while (mStoreArrayRowIds.size() < 30) {
					mStoreArrayRowIds.add(-1);
					mStoreArrayNumItems.add(-1.0);
				}
				
				// Ticked state is not passed to the store; only the real ids and portion counts
				// are saved.
				DBaseManager.DBFavourites.insertMeal(
						mNumberOfServings,
						mealName,
						mStoreArrayRowIds, 
						mStoreArrayNumItems);
				
				// The parent is told only after the insert, and then the keyboard is hidden before
				// the dialog closes.
				myReadyListener.ready(messageReturn);
				
				Utils.hideKeyboard(myActivity, edtNumServings);
				Dialog_SmartMeal_AddMeal.this.dismiss();
			}
		}
	}
	
	/**
	 * Decrease servings listener
	 */
	private class decreaseServingListener implements android.view.View.OnClickListener {
		/**
		 * Lowers the number of servings by 0.1 if it is at least 0.1
		 */
		public void onClick(View v) {

			 mNumberOfServings = Utils.getValueFromEditText(edtNumServings);
			 
			 // Servings drop by 0.1 only when at least 0.1 remains, so the value never goes below
			 // about zero.
			 if (mNumberOfServings >= 0.1) {
				
			mNumberOfServings = mNumberOfServings - 0.1f;
			
			// The value is rounded to one decimal place to stop float drift. For example, 1.0
			// minus 0.1 could become 0.90000004 without it.
			mNumberOfServings =  Utils.floatToOneDecPlace(mNumberOfServings);
			
			edtNumServings.setText(Float.toString(mNumberOfServings));
			// Servings do not feed into any per-item points, so these calls only redraw the same
			// total.
			recalculatePoints();
			updateTitle();
			 }
		}
	}
	
	/**
	 * Increase servings listener
	 */
	private class plusServingListener implements android.view.View.OnClickListener {
		/**
		 * Raises the number of servings by 0.1
		 */
		public void onClick(View v) {

			 // The current text is read first, so a value the user typed by hand is the one that
			 // gets stepped.
			 mNumberOfServings = Utils.getValueFromEditText(edtNumServings);
			 mNumberOfServings = mNumberOfServings + 0.1f;
			 mNumberOfServings =  Utils.floatToOneDecPlace(mNumberOfServings);
			edtNumServings.setText(Float.toString(mNumberOfServings));
			recalculatePoints();
			updateTitle();
		}
	}
	
	/**
	 * Listener interface to return the result message to the parent
	 */
	public interface ReadyListener {
		public void ready(String message);
	}


}
