/*
 * Shows a dialog for adding several favourites to the points diary in one step. The constructor
 * loads each favourite's stored values into parallel lists that share one index per row. The list
 * rows let the user change portions and toggle free status; each change recalculates every row and
 * refreshes that row and the total in the title. OK writes one diary entry per row for the chosen
 * date and time of day, refreshes that day's values, reports through ReadyListener and closes;
 * Cancel only reports and closes.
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
import android.view.ViewGroup.LayoutParams;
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

public class Dialog_Favourites_MultiAddToPointsDiary extends Dialog {

	/**
	 * Callback that receives the outcome message: the "added to diary" string after OK, or the
	 * "cancelled" string after Cancel.
	 */
	public interface ReadyListener {
		public void ready(String resultCode);
	}

	private String messageReturn;
	private Context myContext;
	private Activity myActivity;
	private DataBase_Manager DBaseManager;
	/**
	 * Favourite row ids to load, copied from the caller; their order fixes the index used by every
	 * parallel list below.
	 */
	private ArrayList<Integer> mRowIds;
    /**
     * From here to mArrayDescription, every list is filled by readData with exactly one element
     * per row id, so index i refers to the same favourite in all of them.
     */
    private ArrayList<Integer>  mArrayTypeOfFavs;
    private ArrayList<Float>  mArrayNumPoints;
    private ArrayList<Float>  mArrayOnePortionPoints;
	private ArrayList<Float>  mArrayProtein;
	private ArrayList<Float>  mArrayCarbs;
	private ArrayList<Float>  mArrayFat;
	private ArrayList<Float>  mArrayFiber;
	private ArrayList<Float>  mArrayTotalFat;
	private ArrayList<Float>  mArrayCalories;
	private ArrayList<Float>  mArraySatFat;
	private ArrayList<Float>  mArrayKilojoules;
	private ArrayList<Float>  mArrayPerSize;
	private ArrayList<Float>  mArrayPortionSize;
	private ArrayList<Float>  mArrayNumberPortions;
	private ArrayList<Float>  mArrayFoodWeight;
	private ArrayList<Integer> mArrayOverRide;
	private ArrayList<String> mArrayDescription;
	private DecimalFormat     df;
    /**
     * Checkbox state per row: true at load time when the override is fixed-free or zero, and
     * flipped by the row checkbox afterwards.
     */
    public ArrayList<Boolean> FavouriteChecked;
    private ListView          l1;  
	private EfficientAdapter  myAdapter;
	/**
	 * Step added or removed by the portion buttons, read from the "incrementOffset" preference
	 * with a default of 0.5.
	 */
	private float             mIncrementValue;
	private ReadyListener     myReadyListener;
	private float             mTotalNumberOfPoints;
	/**
	 * Holds the time-of-day spinner position as a float; it starts with the caller's value and is
	 * replaced by the spinner's selection on OK.
	 */
	private float             mTimeOfDay;
	private Calendar          mainCalendar; 
	private Button            buttonOK;
	private ArrayAdapter<CharSequence> timeofday_adapter;
    private Spinner           timeofday_spinner;  
	private TextView          mTitleText;
    private Button            mAddDate;

	public Dialog_Favourites_MultiAddToPointsDiary(Activity activity, Context context, String message, ReadyListener readyListener, ArrayList<Integer> iRowIds, DataBase_Manager DBMan, int iDay, int iMonth, int iYear, int iTimeOfDay) {
		super(context);
		myReadyListener  = readyListener;
		myContext        = context;
		myActivity       = activity;
		DBaseManager     = DBMan;
		
		// When the caller passes no manager, or one whose general database is not open, a new
		// manager is created and its databases are opened here.
		if ((DBaseManager == null) || (DBaseManager.DBGeneral == null)) {
			// No database open yet, so open one here
			DBaseManager = new DataBase_Manager();
			if (DBaseManager != null) 
				DBaseManager.initalOpenDataBases(myActivity, myContext);
		}
		
		// A null or empty id list gives an empty list and so a dialog with no rows; otherwise the
		// caller's list is cloned, so later changes to it do not affect this dialog.
		if ((iRowIds == null) || (iRowIds.size() <= 0)) {
			mRowIds = new ArrayList<Integer>(); 
		} else {
			mRowIds = (ArrayList<Integer>)iRowIds.clone(); 
		}
		
		// Calendar.getInstance gives the current moment; only year, month (zero-based, as Calendar
		// expects) and day are replaced, so the time of day stays the current one.
		mainCalendar = Calendar.getInstance();
		mainCalendar.set(Calendar.YEAR,  iYear);
		mainCalendar.set(Calendar.MONTH, iMonth);
		mainCalendar.set(Calendar.DATE,  iDay);
		
		mTimeOfDay = iTimeOfDay;
		
		// The lists must be filled before onCreate, because the title and the adapter read them
		// straight away.
		readData();
	}

	//======================================================================
	private void readData() {
		// Two-decimal pattern with an optional second digit, used for portions and points: 4.5
		// gives "4.5", 5 gives "5.0", 3.25 gives "3.25".
		df = new DecimalFormat("#.0#");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myActivity);
        String  iIncrementVal = prefs.getString("incrementOffset", "0.5");
        
        mIncrementValue = Utils.convertStringToFloat(iIncrementVal);
        
        // Create Arrays
		mArrayTypeOfFavs      = new ArrayList<Integer>();
		mArrayNumPoints       = new ArrayList<Float>();
		mArrayOnePortionPoints= new ArrayList<Float>();
	 	mArrayProtein         = new ArrayList<Float>();
	 	mArrayCarbs           = new ArrayList<Float>();
		mArrayFat             = new ArrayList<Float>();
		mArrayFiber           = new ArrayList<Float>();
		mArrayTotalFat        = new ArrayList<Float>();
		mArrayCalories        = new ArrayList<Float>();
		mArraySatFat          = new ArrayList<Float>();
		mArrayKilojoules      = new ArrayList<Float>();
		mArrayPerSize         = new ArrayList<Float>();
		mArrayPortionSize     = new ArrayList<Float>();
		mArrayNumberPortions  = new ArrayList<Float>();
		mArrayDescription     = new ArrayList<String>();
		mArrayFoodWeight   	  = new ArrayList<Float>();
		mArrayOverRide        = new ArrayList<Integer>();

		FavouriteChecked = new ArrayList<Boolean>();
		
        // Reads one favourite per row id and appends one value to every list, keeping all lists
        // the same length.
        for (int i = 0; i<mRowIds.size(); i++) {
        	int mRowId = mRowIds.get(i);

        	mArrayTypeOfFavs.add(DBaseManager.DBFavourites.getInteger(mRowId, 1));        	
        	// Protein, carbs, fat, fibre and kilojoules come from the database only for this type;
        	// every other type gets zeros. Total fat, calories and saturated fat are always zero.
        	if (mArrayTypeOfFavs.get(i) == Utils.PROVALUES_VALUES_SELECTED) {
        		mArrayProtein.add(DBaseManager.DBFavourites.getFloat(mRowId, 4));
    	 		mArrayCarbs.add(DBaseManager.DBFavourites.getFloat(mRowId, 5));
    			mArrayFat.add  (DBaseManager.DBFavourites.getFloat(mRowId, 6));
    			mArrayFiber.add(DBaseManager.DBFavourites.getFloat(mRowId, 7));
        		mArrayKilojoules.add(DBaseManager.DBFavourites.getFloat(mRowId, 12));

        		mArrayTotalFat.add(0.0f);
	        	mArrayCalories.add(0.0f);
        		mArraySatFat.add(0.0f);
        	} else {
        		mArrayProtein.add(0.0f);
	 			mArrayCarbs.add(0.0f);
				mArrayFat.add  (0.0f);
				mArrayFiber.add(0.0f);
				mArrayKilojoules.add(0.0f);
				
				mArrayTotalFat.add(0.0f);
				mArrayCalories.add(0.0f);
				mArraySatFat.add(0.0f);
        	}

			mArrayFoodWeight.add(DBaseManager.DBFavourites.getFloat(mRowId, 15));
						
			float tempO  = DBaseManager.DBFavourites.getFloat(mRowId, 3);
        	mArrayOnePortionPoints.add(tempO);

			mArrayPerSize.add   (DBaseManager.DBFavourites.getFloat  (mRowId, 13));
			mArrayPortionSize.add(DBaseManager.DBFavourites.getFloat  (mRowId, 14));
			mArrayDescription.add(DBaseManager.DBFavourites.getString (mRowId, 2));
			int iOverride = DBaseManager.DBFavourites.getInteger(mRowId, 16);
			mArrayOverRide.add(iOverride);
			// Every row starts at one portion.
			mArrayNumberPortions.add(1f);
			float iPts = 0.0f;
			// Rows whose override is fixed-free or zero start checked and at 0 points; all others
			// start unchecked with the stored one-portion points (column 3) as is, since
			// recalculatePoints does not run before the first click.
			if ((iOverride == Utils.OVERRIDE_FIXED_FREE) || (iOverride == Utils.OVERRIDE_ZERO)) {
				FavouriteChecked.add(true);
			} else {
				iPts = tempO;
				FavouriteChecked.add(false);
			}
			mArrayNumPoints.add(iPts);
        	
		}
	}

	//======================================================================
	private void recalculatePoints() {				
    	float iPts = 0.0f;
        for (int i = 0; i<mArrayNumPoints.size(); i++) {
        	int   mTypeOfFav   = mArrayTypeOfFavs.get(i);
        	int   mOverRide    = mArrayOverRide.get(i);
        	float iNumPortions = mArrayNumberPortions.get(i);
        	
			// With override none or zero, points come from the nutrients scaled by portions. Any
			// other override scales the stored one-portion points and rounds them, e.g. 3 points ×
			// 1.5 portions = 4.5, which rounds to 5.
			if (mTypeOfFav == Utils.PROVALUES_VALUES_SELECTED) {
				if ((mOverRide == Utils.OVERRIDE_NONE) || (mOverRide == Utils.OVERRIDE_ZERO)) {
					float mPerSize      = mArrayPerSize.get(i);
					float mPortionSize  = mArrayPortionSize.get(i);
					float mProtein      = mArrayProtein.get(i);
					float mCarbs		= mArrayCarbs.get(i);
					float mFat 			= mArrayFat.get(i);
					float mFiber 		= mArrayFiber.get(i);
					
					iPts = Utils.calculateProPoints(mProtein*iNumPortions, mCarbs*iNumPortions, mFat*iNumPortions, mFiber*iNumPortions, mPerSize, mPortionSize);
				} else {
					float tempO  = mArrayOnePortionPoints.get(i);
		        	iPts = (float)Math.round(tempO*iNumPortions);
				}
			}
			
			// Manual favourites compute points from the one-portion value and the portion count
			// with the global value type.
			if (mTypeOfFav == Utils.MANUAL_VALUES_SELECTED) {
				float tempO  = mArrayOnePortionPoints.get(i);

				iPts = Utils.calcManualPoints(Utils.mValueType,tempO,iNumPortions);							
			}
					
			// Free states always end at 0 points, even after being computed above.
			if ((mOverRide == Utils.OVERRIDE_FIXED_FREE) || (mOverRide == Utils.OVERRIDE_ZERO))
				iPts = 0;
			
			mArrayNumPoints.set(i, iPts);
		}
	}
	
	//======================================================================
    private void updateTitle() {
        mTotalNumberOfPoints = 0;

        for (int i = 0; i<mArrayNumPoints.size(); i++) 
            mTotalNumberOfPoints+=mArrayNumPoints.get(i);
        	
		String newTitle = myContext.getString(R.string.add_to_diary) + df.format(mTotalNumberOfPoints) + " " + myContext.getString(R.string.general_points_cap);
		mTitleText.setText(newTitle);       
    }


	//======================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(myContext);
		View viewToLoad = inflater.inflate(R.layout.dialog_favourites_multiadddiary, null);
		this.setContentView(viewToLoad);
		// The dialog window is stretched to fill the parent in both directions.
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);		
		Window window = this.getWindow();
		window.setTitleColor(Color.BLACK);
		window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
		
		mTitleText    = (TextView) findViewById(R.id.total_points);
		updateTitle();

	    buttonOK  = (Button) findViewById(R.id.add_favs_to_points_okbtn);
		buttonOK.setOnClickListener(new OKListener());

		Button myButton = (Button) findViewById(R.id.add_favs_to_points_cancelbtn);
		myButton.setOnClickListener(new CancelListener()); 

		timeofday_spinner  = (Spinner)findViewById(R.id.spinner_favs_add_to_points_timeofday);
	    timeofday_adapter = ArrayAdapter.createFromResource(myContext, R.array.spinner_text_timeofday, android.R.layout.simple_spinner_item); 
	    timeofday_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    timeofday_spinner.setAdapter(timeofday_adapter);

	    // The spinner is preselected only when the stored time of day lies in the
	    // breakfast-to-anytime range; otherwise it keeps its default first position.
	    if ((mTimeOfDay >= Utils.TIME_OF_DAY_BREAKFAST) && (mTimeOfDay <= Utils.TIME_OF_DAY_ANYTIME))
	    	timeofday_spinner.setSelection((int) mTimeOfDay);
    	       			
	    //**** Date button ****
    	mAddDate = (Button) findViewById(R.id.add_favs_to_points_datepicker);
    	mAddDate.setOnClickListener(new changeDateListener());
        updateDateButton();
		
        l1 = (ListView) findViewById(R.id.multi_select_mainListView);
		myAdapter = new EfficientAdapter(myContext);
		l1.setAdapter(myAdapter);
		l1.requestFocus();
	}

	/**
	 * Shows the calendar date with the full month name, day, year and weekday, padded with two
	 * spaces on each side.
	 */
	private void updateDateButton() {
    	String temp= "  ";
        temp += DateFormat.format("MMMM dd, yyyy EEEE", mainCalendar);
        temp += "  ";
        mAddDate.setText(temp);
     }

    //======================================================================
	private class changeDateListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the platform date picker starting at the dialog's current date; the chosen
			// date comes back through mDateSetListener.
			Dialog myDialog = new DatePickerDialog(myContext, mDateSetListener, 
					mainCalendar.get(Calendar.YEAR),
					mainCalendar.get(Calendar.MONTH),
					mainCalendar.get(Calendar.DATE));
			myDialog.show();
		}        
    }
 
    //====================================================================== 
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Stores the picked date in mainCalendar and relabels the button; nothing is
                // written until OK.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                	mainCalendar.set(Calendar.YEAR, year);
                	mainCalendar.set(Calendar.MONTH, monthOfYear);
                	mainCalendar.set(Calendar.DATE, dayOfMonth);
                	updateDateButton();
                }
            };

	//======================================================================
	private class OKListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The deprecated java.sql.Date constructor takes the year minus 1900 and a zero-based
			// month, so the calendar fields are converted here and converted back with +1900
			// below.
			Date date = new Date(mainCalendar.get(Calendar.YEAR) - 1900, mainCalendar.get(Calendar.MONTH), mainCalendar.get(Calendar.DATE));
			
			messageReturn = myContext.getString(R.string.message_addedtodiary);
			
			// The spinner position is taken as the time of day, replacing the value given to the
			// constructor.
			mTimeOfDay = timeofday_spinner.getSelectedItemPosition();

			// A new manager is created and opened when the diary database is not open.
			if ((DBaseManager == null) || (DBaseManager.DBPointsDiary == null)) {
				DBaseManager = new DataBase_Manager();
				if (DBaseManager != null) 
					DBaseManager.initalOpenDataBases(myActivity, myContext);
			}
	        //Add Entries
	        for (int i = 0; i<mArrayNumPoints.size(); i++) {
				boolean iChecked         = FavouriteChecked.get(i);

	        	int   mTypeOfFav         = mArrayTypeOfFavs.get(i);
	        	int   mOverRide          = mArrayOverRide.get(i);
	        	float iNumPortions       = mArrayNumberPortions.get(i);
	        	float iOnePortionPoints  = mArrayOnePortionPoints.get(i);
				String entryName         = mArrayDescription.get(i);
		    	
		    	if (mTypeOfFav == Utils.MANUAL_VALUES_SELECTED) {
		    		// Manual favourites store only the name, date, time of day, one-portion points
		    		// and portion count.
		    		DBaseManager.DBPointsDiary.insertManualPointsEntry(entryName, date, mTimeOfDay, iOnePortionPoints, iNumPortions, 0);
		    	} else {
				
					float mPerSize      = mArrayPerSize.get(i);
					float mPortionSize  = mArrayPortionSize.get(i);
					float mProtein      = mArrayProtein.get(i);
					float mCarbs		= mArrayCarbs.get(i);
					float mFat 			= mArrayFat.get(i);
					float mFiber 		= mArrayFiber.get(i);
					float mKilojoules 	= mArrayKilojoules.get(i);
					float mFoodWeight   = mArrayFoodWeight.get(i);

					// All other types also store the nutrients, sizes, weight, override and
					// kilojoules, so the diary can work from them rather than from the points
					// shown here.
					DBaseManager.DBPointsDiary.insertProPointsEntry(entryName, date, mTimeOfDay, iOnePortionPoints, mProtein, mCarbs, mFat, mFiber, mPerSize, mPortionSize, mFoodWeight, mOverRide, iNumPortions, mKilojoules, 0);
		    	}
	        }

	        // Rebuilds a calendar for the entry date, with Sunday as the first day of the week, so
	        // the refresh covers the day the entries were added to.
	        Calendar iCal = Calendar.getInstance();
	        iCal.setFirstDayOfWeek(Calendar.SUNDAY);
	        iCal.set(date.getYear() + 1900, date.getMonth(), date.getDate());
	        TabsFragmentActivity.refreshDaysValues(iCal, myActivity, myContext);

			// The listener is told before the dialog is dismissed.
			myReadyListener.ready(messageReturn);			
	        dismiss();
		}
	}

	//======================================================================
	private class CancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cancel writes nothing to the database; it only reports the cancelled message and
			// closes.
			messageReturn =  myContext.getString(R.string.general_cancelled);
			myReadyListener.ready(messageReturn);
			dismiss();
		}
	}
	
	//======================================================================
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		//======================================================================
		public int getCount() {
			// Row count is the number of loaded favourites, or zero if the points list has not
			// been created yet.
			return (mArrayNumPoints == null) ? 0 : mArrayNumPoints.size();
		}

		/**
		 * Item and item id are both just the position; row data is read from the dialog's lists by
		 * that index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder {
			TextView text;
			TextView text2;
			TextView textPortions;
			Button   btnIncPortion;
			Button   btnDecPortion;
			CheckBox chkBox;
		}

		/**
		 * Redraws one row's portions and points. Free rows show "Free Food" in place of a number
		 * and get a semi-transparent green background; other rows get a transparent background.
		 */
		private void updateMyItem(final int position, TextView txtPortions, TextView txtPointsVal, View convertView) {
			txtPortions.setText(df.format(mArrayNumberPortions.get(position)));
				
			String numPoints = myContext.getString(R.string.pdiary_points) + " " + df.format(mArrayNumPoints.get(position));
			
			if ((mArrayOverRide.get(position) == Utils.OVERRIDE_FIXED_FREE) || (mArrayOverRide.get(position) == Utils.OVERRIDE_ZERO)) {					
				numPoints =  "Free Food";
			}
			
			txtPointsVal.setText(numPoints);
						
			int iOverride = mArrayOverRide.get(position);
			if ((iOverride == Utils.OVERRIDE_ZERO) || (iOverride == Utils.OVERRIDE_FIXED_FREE)) {
				convertView.setBackgroundColor(Color.argb(170,0,153,0));
			} else {
				convertView.setBackgroundColor(0);
			} 
		}

		
		//======================================================================
		public View getView(final int position, View passedView, ViewGroup parent) {
			// A fresh row view is inflated on every call, so each row gets its own listeners bound
			// to its position and its own text views.
			final View convertView = mInflater.inflate(R.layout.row_add_multi_favourites, null);
			
			final ViewHolder holder = new ViewHolder();
			holder.text       = (TextView) convertView.findViewById(R.id.row_favourites_item1);

			final TextView txtPointsVal = (TextView) convertView.findViewById(R.id.row_favourites_item2);
			holder.text2      = txtPointsVal;
			
			final TextView txtPortions = (TextView) convertView.findViewById(R.id.add_to_points_num_portions);
			holder.textPortions = txtPortions;
			
			Button btnIncPortion = (Button) convertView.findViewById(R.id.btn_add_to_points_portions_plus);
			holder.btnIncPortion = btnIncPortion;
			btnIncPortion.setOnClickListener(new View.OnClickListener() {
    	           @Override
    	           public void onClick(View v) {
         			  // Adds the increment to this row's portions; for example the default 0.5
         			  // takes 1 portion to 1.5. All rows are then recalculated, this row is
         			  // redrawn and the title total is updated.
         			  float numP = mArrayNumberPortions.get(position);
         			  numP+=mIncrementValue;
         			  mArrayNumberPortions.set(position, numP);   
         			  recalculatePoints();
          			  updateMyItem(position, txtPortions, txtPointsVal, convertView);
         			  
         			  updateTitle();
    	           }
       		});

			Button btnDecPortion = (Button) convertView.findViewById(R.id.btn_add_to_points_portions_minus);
			holder.btnDecPortion = btnDecPortion;
			btnDecPortion.setOnClickListener(new View.OnClickListener() {
    	           @Override
    	           public void onClick(View v) {
         			  float numP = mArrayNumberPortions.get(position);
         			  numP-=mIncrementValue;
         			  // Portions never go below zero: from 0.5 with a step of 0.5, two clicks give
         			  // 0 and then -0.5, which is clamped back to 0.
         			  if (numP<0) numP = 0;
           			  mArrayNumberPortions.set(position, numP);   
         			  recalculatePoints();
          			  updateMyItem(position, txtPortions, txtPointsVal, convertView);
         			  
         			  updateTitle();
    	           }
       		});

			final CheckBox cb1Recup = (CheckBox) convertView.findViewById(R.id.row_favourites_chkbox);
			holder.chkBox = cb1Recup;
			cb1Recup.setOnClickListener(new View.OnClickListener() {
    	           @Override
    	           public void onClick(View v) {
    	        	          	        	   
         			  // Records the checkbox state and flips the row between free and not free.
         			  boolean iChecked = cb1Recup.isChecked();
         			  FavouriteChecked.set(position, iChecked);
         			  
         			  int iOverride = mArrayOverRide.get(position);

	            	  // Toggle cycle: none becomes zero and zero becomes none; fixed becomes
	            	  // fixed-free, and any other value, including fixed-free, becomes fixed.
	            	  if (iOverride == Utils.OVERRIDE_NONE)
	            		  iOverride = Utils.OVERRIDE_ZERO;
	            	  else if (iOverride == Utils.OVERRIDE_ZERO)
	            		  iOverride = Utils.OVERRIDE_NONE;
	            	  else if (iOverride == Utils.OVERRIDE_FIXED)
	            		  iOverride = Utils.OVERRIDE_FIXED_FREE;
	            	  else
	            		  iOverride = Utils.OVERRIDE_FIXED;

         			  mArrayOverRide.set(position, iOverride);
         			  
         			  recalculatePoints();
          			  updateMyItem(position, txtPortions, txtPointsVal, convertView);
         			  
         			  updateTitle();
    	           }
       		});
			
			convertView.setTag(holder);			
			
			holder.text.setText(mArrayDescription.get(position));
			
			updateMyItem(position, txtPortions, txtPointsVal, convertView);
							
			// The checkbox is set after the listeners are attached; setChecked does not fire the
			// click listener, so this does not toggle the override.
			holder.chkBox.setChecked(FavouriteChecked.get(position));
			
			return convertView;
		} 

	}

 }
