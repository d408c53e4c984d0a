/*
 * Drives a food search screen where the user browses categories, searches a local food database,
 * or queries a remote server by name or barcode, then opens an entry form for the chosen row.
 * Results from every source go into six parallel DataBase* lists that DataBaseAdapter renders, so
 * those lists must stay the same length and in the same order. Online results also keep their raw
 * values in the scan* lists, indexed by the same row position. Local searches run from delayed
 * Runnables on the main thread, while online searches run in fetchFromDatabase: its background
 * step fills the scan* lists and its post step copies them into the display lists. Lifecycle
 * callbacks reopen database slot 10 on resume and release it on pause or destroy, and scanner
 * results come back either through onActivityResult or through static flags on
 * TabsFragmentActivity that resumeCode reads.
 */
package com.lansatec.ultimatelibrary;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import com.csvreader.CsvReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Tab3Fragment extends Fragment {
	private static final String TAG = Tab3Fragment.class.getSimpleName();
	/**
	 * bReloadOnResume is set before leaving for a submit form so that resumeCode reruns
	 * performSearch on return. bCategoryScreen selects which of the two list views
	 * switchVisibility shows.
	 */
	private boolean bReloadOnResume,bCategoryScreen;
	/**
	 * Category id copied from categoryIds for the tapped row; searchCategory reads this field when
	 * its delayed task fires, so the last tap wins.
	 */
	private int mCategoryToSearch = 0;
	/**
	 * Application object holding DBaseManager; slot 10 is the food database used by every query in
	 * this screen.
	 */
	private MyApplication appState;
	private Button mScanButton,mBtnBackToFirstScreen,mBuiltInButton,mBtnBuyPro;
	private Button mSearchButton;
	private Spinner builtin_spinner;
	private FragmentActivity myActivity;
	private Context myContext;
	/**
	 * bSearchType mirrors the spinner, true for position 1 (built-in). bAllNumbers is set when the
	 * encoded query parses as a number and turns the server request into a barcode lookup.
	 * bLimitResults turns on distance ranking in updateArrays and appendArrays. bReadFileOk
	 * reports whether the last server fetch produced readable CSV.
	 */
	private boolean bSearchType,bAllNumbers,bLimitResults,bReadFileOk;
	private TextView mTypeSearchTxtMsg;
	private String mSentTerm,theSearchString;
	private ArrayAdapter<CharSequence> builtin_adapter;
	/**
	 * One shared progress dialog. Each search path creates a new one, and the code that finishes
	 * that search dismisses it and sets it back to null.
	 */
	private ProgressDialog pd;
	private EditText edtSearchString;
	/**
	 * Parallel display lists: entry i of each list describes row i of l1. DataBaseWeightValue
	 * holds the ranking distance for local rows, 0 when ranking is off, and -1234.0f for rows
	 * copied from an online result.
	 */
	private ArrayList<Integer> DataBaseReadIds,DataBaseReadOverride;
	private ArrayList<String> DataBaseReadNames,DataBaseNumPointsString;
	private ArrayList<Float> DataBaseWeightValue;
	private ArrayList<Double> DataBasePointsValue;
	/**
	 * Raw values of online results, filled by fetchFromServer and indexed by the same position as
	 * the display rows. They stay null until clearArrays first runs, so readers either check for
	 * null or read them only for rows marked as online.
	 */
	private ArrayList<Integer> scandbaseId,scanUserCreated,scanOverRide,scanSource,scanType;
	private ArrayList<String> scanName,scanServing,scanPoints;
	private ArrayList<Float> scanProtein,scanCarbs,scanFat,scanFiber,scanNumPoints;
	/**
	 * bLaunchedFromTracker is true when the fragment received arguments; it selects the tracker
	 * variant of each scanner and setup screen and keeps the passed date instead of today.
	 */
	private boolean bLaunchedFromTracker,bAutoStartSearch,bLaunchScanner;
	/**
	 * l1 shows search results and categoryListView shows categories; switchVisibility keeps
	 * exactly one of them visible.
	 */
	private ListView l1,categoryListView;
	private int statusCode,mTimeofDay;
	/**
	 * mTotalItems is the row count that removeDuplicates walks. mNumberRecordsRead counts the rows
	 * fetchFromServer added, including the barcode placeholder. mScannerType is the preference
	 * value that launchScanner branches on.
	 */
	private int mSelectedPosition,mTotalItems,mNumberRecordsRead,mScannerType;
	/**
	 * Target date for a new entry; the month is zero based, as Calendar.MONTH returns it.
	 */
	private int mDateDay = 0;
	private int mDateMonth = 0;
	private int mDateYear = 0;
	private static final int ID_FOOD = 1;
	private static final int ID_ALCOHOL = 2;
	/**
	 * Millilitres per fluid ounce and grams per ounce, used to turn stored metric portions into
	 * ounces; e.g. 100 g / 28.349524 = 3.527, shown as 3.53 oz after two-decimal rounding.
	 */
	private static final float ONEFLOZINMLS = 29.57353f;
	private static final float ONEONCESINGRAMS = 28.349524f;
	/**
	 * Normalised in resumeCode to grams or ounces only; buildPointString derives ml or fluid
	 * ounces from it for soft drinks.
	 */
	private int mDefaultFoodWeight;
	/**
	 * Position in these two lists is the row position in categoryListView; categoryIds holds the
	 * id passed to the database query.
	 */
	private ArrayList<String> categoryNames;
	private ArrayList<Integer> categoryIds;
	private CategoryAdapter myCategoryAdapter;
	private DataBaseAdapter myAdapter;
	/**
	 * Current online search task. start_online_search cancels and replaces it, and onPause and
	 * onDestroy cancel it.
	 */
	private fetchFromDatabase myFetchTask = null;
	/**
	 * Row count of the local food table. It is zero after a failed load, and onCreate treats that
	 * as a broken install.
	 */
	private int mTotalFoodCount = 0;
	/**
	 * Handlers used to post the delayed local searches, so a later request can remove a pending
	 * earlier one before posting its own.
	 */
	private Handler mHandler = null;
	private Handler mCategoryHandler = null;
	/**
	 * When true, onCreate rebuilds the local tables from bundled CSV assets instead of reporting a
	 * database error.
	 */
	private boolean buildDatabases=false;
	/**
	 * Posted with a 700 ms delay after a category tap; searchCategory dismisses the progress
	 * dialog that was shown when it was posted.
	 */
	private Runnable mSearchCategoryTask = new Runnable() {
		public void run() {
			searchCategory();
		}
	};
	/**
	 * Checks the length again when it fires, because the box may have changed during the 700 ms
	 * delay; fewer than two characters skips the search.
	 */
	private Runnable mSearchStringTask = new Runnable() {
		public void run() {
			if (edtSearchString != null) {
				if (edtSearchString.length() >= 2) {
					searchItem();
				}
			}
		}
	};
	/**
	 * Keeps the visible button label, bSearchType and the prompt text in step with the hidden
	 * spinner; position 0 selects online search and position 1 the built-in database.
	 */
	private AdapterView.OnItemSelectedListener builtinSpinnerListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			Resources r = getResources();
			// The label comes from the same array that backs the spinner, so pos indexes it
			// directly.
			String[] items = r.getStringArray(R.array.yesnoArray);
			mBuiltInButton.setText(items[pos]);
			int temp;
			temp = builtin_spinner.getSelectedItemPosition();
			if (temp == 0) {
				bSearchType = false;
				mTypeSearchTxtMsg.setText(R.string.database_searchonline);
			} else {
				bSearchType = true;
				mTypeSearchTxtMsg.setText(R.string.database_searchbuiltin);
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	/**
	 * Routes a category tap three ways: the eating-out id opens a restaurant list, the branded id
	 * offers a brand picker that feeds a name search, and any other id schedules searchCategory.
	 */
	private OnItemClickListener mCategoryClickedLister = new OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			hideKeyboard();
	
			// categoryIds is in the same order as the category rows, so the tapped position maps
			// straight to its id.
			mCategoryToSearch = categoryIds.get(position);
			if (mCategoryToSearch == Utils.CATEGORY_EATING_OUT) {
				Intent setupActivity = new Intent(getActivity(),
						Form_RestaurantList.class);
				Bundle bundle = new Bundle();
				boolean bBuiltIn;
				// Spinner position 1 means built-in search; the flag is passed on so the
				// restaurant screen uses the same source.
				if (builtin_spinner.getSelectedItemPosition() == 1) {
					bBuiltIn = true;
				} else {
					bBuiltIn = false;
				}
				bundle.putBoolean("builtIn", bBuiltIn);
				bundle.putInt("timeofday", mTimeofDay);
				bundle.putInt("dateValueYear", mDateYear);
				bundle.putInt("dateValueMonth", mDateMonth);
				bundle.putInt("dateValueDay", mDateDay);
				setupActivity.putExtras(bundle);
				startActivity(setupActivity);
				myActivity.overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			} else if (mCategoryToSearch == Utils.CATEGORY_BRANDED) {
				// The chosen label is copied verbatim into the search box and searched as text.
				final CharSequence[] brandItems = { "Weight Watchers", "A&W",
						"Aunt Jemima", "Baskin-Robbins", "Betty Crocker",
						"Birds Eye", "Boca", "Cascadian Farm", "Campbells",
						"Carl Buddig", "Carvel", "Coca-cola", "Colombo",
						"Cracker Barrel", "Cream of Wheat", "Culvers", "C&W",
						"Dannon", "Del Monte", "Dole", "Durkee", "Eden",
						"Faraon", "Gatorade", "General Foods", "General Mills",
						"Glory", "Golden Spoon", "Green Giant", "Heinz",
						"Herdez", "Hersheys", "Houlihans", "Hormel", "Jell-O",
						"Kashi", "Kelloggs", "Keebler", "Kraft", "Lean Cuisine",
						"Louis Rich", "M&Ms", "Morningstar Farms", "Nabisco",
						"Newmans", "Oscar Mayer", "Pepsi", "Polaner", "Prego",
						"Progresso", "Pillsbury", "Quaker Oats", "Reeses",
						"Roman Meal", "Silk", "Sunkist", "Totinos",
						"VitaMuffin", "Vitasoy", "Williams", "Worthington",
						"Yoplait" };
	
				AlertDialog.Builder builder = new AlertDialog.Builder(
						myContext);
				builder.setTitle(Html
						.fromHtml("<font color='black'>Please select</font>"));
				builder.setItems(brandItems,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								String searchString = (String) brandItems[item];
								// bCategorySearch sends performSearch down the local path even
								// when the spinner says online. With bLimitResults off, searchItem
								// skips ranking and runs only its first starts-with query.
								if (edtSearchString != null) {
									edtSearchString.setText("");
									edtSearchString.append(searchString);
									bLimitResults = false;
									bCategorySearch = true;
									performSearch();
								}
							}
						});
				AlertDialog alert = builder.create();
	
				alert.show();
	
			} else {
				// The handler is normally created in onCreate; this recreates it if it is null.
				if (mCategoryHandler == null) {
					mCategoryHandler = new Handler();
				}
				if (mCategoryHandler != null) {
					// Removing any pending post first means rapid taps start only one search, for
					// the last category tapped.
					mCategoryHandler.removeCallbacks(mSearchCategoryTask);
					mCategoryHandler.postDelayed(mSearchCategoryTask,
							700L);
					// run the search after a short delay
					try {
						// searchCategory dismisses this dialog when the posted task runs; a
						// failure to show it is only logged.
						pd = new ProgressDialog(getActivity());
						pd.setMessage("Retrieving Items ...");
						pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						pd.show();
					} catch (Exception e) {
						Log.e("Tab3Fragment",
								"Could not show dialog mCategoryClickedLister");
					}
				}
			}
		}
	};
	/**
	 * Handles a tap on a result row. The online barcode placeholder opens a two-item submit menu;
	 * any other row opens the add screen, flagged for reporting when it came from the online
	 * results.
	 */
	private OnItemClickListener mMessageClickedHandler = new OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			int realposition = position;
			// A weight of -1234.0f marks a row that onLineResultsFinalise copied from online
			// results.
			float weightvalue = DataBaseWeightValue.get(realposition);
			int override;
			// scanOverRide is null before any online search and may be shorter than the displayed
			// list; positions outside it count as override 0.
			if ((scanOverRide != null) && (realposition < scanOverRide.size())) {
				override = scanOverRide.get(realposition);
			} else {
				override = 0;
			}
			// Override 1299 together with the online weight marker identifies the placeholder row
			// that fetchFromServer adds at index 0 for a numeric query.
			if ((override == 1299) && (weightvalue == -1234.0f)) {
				// barcode not found online, offer to submit it
				ActionItem submitFood = new ActionItem(ID_FOOD,
						"Submit Food Item", getResources().getDrawable(
								R.drawable.icn_pizza_grey));
				ActionItem submitDrink = new ActionItem(ID_ALCOHOL,
						"Submit Alcohol Item", getResources().getDrawable(
								R.drawable.icn_martini_grey));
				// The tapped action's id decides which upload form opens; both forms set
				// bReloadOnResume so the search reruns on return.
				final QuickAction quickAction = new QuickAction(myActivity, 1);
				quickAction.addActionItem(submitFood);
				quickAction.addActionItem(submitDrink);
				quickAction.show(v);
				quickAction.setAnimStyle(4);
				quickAction
						.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
							public void onItemClick(QuickAction source,
									int pos, int actionId) {
								ActionItem actionItem = quickAction
										.getActionItem(pos);
								if (actionItem.getActionId() == ID_FOOD) {
									launchSubmitFood();
								} else if (actionItem.getActionId() == ID_ALCOHOL) {
									launchSubmitBooze();
								}
							}
						});
			} else {
				boolean bReportItem = false;
				if (weightvalue == -1234.0f) {
					bReportItem = true;
				}
				// launchType 0 makes launchAddToCode use this screen's meal time and date rather
				// than the current ones.
				launchAddToCode(realposition, 0, bReportItem);
			}
		}
	};
	
	/**
	 * Set by the brand picker for a single search; searchItem clears it once that search has run.
	 */
	private boolean bCategorySearch;
	/**
	 * Inflates the merged layout only when a container is given; with a null container no view is
	 * returned. The thread policy is set to permit everything, so StrictMode raises nothing for
	 * disk or network work done on the main thread.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (container == null) {
	
		} else {
			Log.d(TAG, "onCreateView");
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
			view = inflater.inflate(R.layout.activity_database_mergedview,
					container, false);
		}
		return view;
	}
	/**
	 * Retaining the instance keeps the fields, including the result lists and the search state,
	 * across activity re-creation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		Log.d(TAG, "onActivityCreated");
	}
	/**
	 * Called to do initial creation of the fragment: reads the launch
	 * arguments, sets up the lists and opens the food database.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		myContext = getActivity();
		myActivity = getActivity();
		appState = ((MyApplication) myActivity.getApplication());
		// grab bundle
	
		Bundle bundle = getArguments();
		// Arguments mean the screen was opened for a diary slot: they give the meal time, an
		// optional term that starts a search on resume, and the target date. Without them today's
		// date is used, and mTimeofDay -1 makes launchAddToCode use the current time of day.
		if (bundle != null) {
			Log.d(TAG, "onCreateBUNDLE");
			bLaunchedFromTracker = true;
			bLaunchScanner = bundle.getBoolean("launchScanner", false);
			mTimeofDay = bundle.getInt("timeofday", -1);
			mSentTerm = bundle.getString("searchTerm");
			if (mSentTerm == null) {
				mSentTerm = "";
			}
			if (mSentTerm.length() > 0) {
				bAutoStartSearch = true;
			} else {
				bAutoStartSearch = false;
			}
			// A missing date key reads as 0.
			mDateYear = bundle.getInt("dateValueYear");
			mDateMonth = bundle.getInt("dateValueMonth");
			mDateDay = bundle.getInt("dateValueDay");
	
		} else {
			Log.d(TAG, "NOBUNDLE");
			bLaunchedFromTracker = false;
			bLaunchScanner = false;
			bAutoStartSearch = false;
			mSentTerm = "";
			mTimeofDay = -1;
			Calendar mainCalendar = Calendar.getInstance();
			mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			mDateYear = mainCalendar.get(Calendar.YEAR);
			mDateMonth = mainCalendar.get(Calendar.MONTH);
			mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);
	
		}
		mSelectedPosition = 0;
		DataBaseReadIds = new ArrayList<Integer>();
		DataBaseReadNames = new ArrayList<String>();
		DataBaseReadOverride = new ArrayList<Integer>();
		DataBaseNumPointsString = new ArrayList<String>();
		DataBaseWeightValue = new ArrayList<Float>();
		DataBasePointsValue = new ArrayList<Double>();
		categoryIds = new ArrayList<Integer>();
		categoryNames = new ArrayList<String>();
		// The order of these calls sets the on-screen order: ids 22 and 23 come first, then 1 to
		// 21.
		categoryIds.clear();
		categoryNames.clear();
		categoryIds.add(22);
		categoryNames.add(myContext.getString(R.string.database_cat22));
		categoryIds.add(23);
		categoryNames.add(myContext.getString(R.string.database_cat23));
		categoryIds.add(1);
		categoryNames.add(myContext.getString(R.string.database_cat1));
		categoryIds.add(2);
		categoryNames.add(myContext.getString(R.string.database_cat2));
		categoryIds.add(3);
		categoryNames.add(myContext.getString(R.string.database_cat3));
		categoryIds.add(4);
		categoryNames.add(myContext.getString(R.string.database_cat4));
		categoryIds.add(5);
		categoryNames.add(myContext.getString(R.string.database_cat5));
		categoryIds.add(6);
		categoryNames.add(myContext.getString(R.string.database_cat6));
		categoryIds.add(7);
		categoryNames.add(myContext.getString(R.string.database_cat7));
		categoryIds.add(8);
		categoryNames.add(myContext.getString(R.string.database_cat8));
		categoryIds.add(9);
		categoryNames.add(myContext.getString(R.string.database_cat9));
		categoryIds.add(10);
		categoryNames.add(myContext.getString(R.string.database_cat10));
		categoryIds.add(11);
		categoryNames.add(myContext.getString(R.string.database_cat11));
		categoryIds.add(12);
		categoryNames.add(myContext.getString(R.string.database_cat12));
		categoryIds.add(13);
		categoryNames.add(myContext.getString(R.string.database_cat13));
		categoryIds.add(14);
		categoryNames.add(myContext.getString(R.string.database_cat14));
		categoryIds.add(15);
		categoryNames.add(myContext.getString(R.string.database_cat15));
		categoryIds.add(16);
		categoryNames.add(myContext.getString(R.string.database_cat16));
		categoryIds.add(17);
		categoryNames.add(myContext.getString(R.string.database_cat17));
		categoryIds.add(18);
		categoryNames.add(myContext.getString(R.string.database_cat18));
		categoryIds.add(19);
		categoryNames.add(myContext.getString(R.string.database_cat19));
		categoryIds.add(20);
		categoryNames.add(myContext.getString(R.string.database_cat20));
		categoryIds.add(21);
		categoryNames.add(myContext.getString(R.string.database_cat21));
	
		// Null scan lists mark that no online search has run yet; clearArrays creates them on
		// first use.
		scandbaseId = null;
		scanName = null;
		scanServing = null;
		scanProtein = null;
		scanCarbs = null;
		scanFat = null;
		scanFiber = null;
		scanUserCreated = null;
		scanOverRide = null;
		scanSource = null;
		scanPoints = null;
		scanNumPoints = null;
		scanType = null;
		myAdapter = new DataBaseAdapter(getActivity());
		myCategoryAdapter = new CategoryAdapter(getActivity());
		mHandler = new Handler();
		mCategoryHandler = new Handler();
	
		// Opens slot 10 and sets mTotalFoodCount, which the check below relies on.
		openDataBases();
	
		bReloadOnResume = false;
		bCategoryScreen = true;
		bSearchType = false;
	
		// An empty food table counts as a failed install. The database file and its -shm and -wal
		// companions are deleted, then the tables are either rebuilt from assets or the user is
		// told to restart and the activity closes.
		if ((mTotalFoodCount == 0) || (buildDatabases == true)) {
			// Kill old databases
			File file = new File(DBase_FoodData.DB_PATH + "fooddata");
			file.delete();	
			File fileTest = myContext.getFileStreamPath("fooddata");
			fileTest.delete();
			fileTest = myContext.getFileStreamPath("fooddata-shm");
			fileTest.delete();
			fileTest = myContext.getFileStreamPath("fooddata-wal");
			fileTest.delete();
			if (buildDatabases == true) {
				// -------- DATABASE FOR FOOD
				appState.DBaseManager[10]
						.DBFoodData.openDataBase();
				// The rebuild runs as a background task that fills both tables and refreshes
				// mTotalFoodCount when it is done.
				new buildDataBase().execute();
			} else {
				AlertDialog.Builder builder = MyDialog
						.create(myActivity,
								myActivity.getLayoutInflater(),
								"Database error",
								"The food database did not install correctly, please restart the program to correct this, if error persists please reinstall the application and contact support at :\n\n support@helpdesk.example");
				// Not cancelable, so the only way out is the button, which finishes the activity.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.eula_accept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								myActivity.finish();
							}
						});
				AlertDialog eulaDialog = builder.create();
				eulaDialog.show();
			}
		} // no records
	}
	/**
	 * Called just before the fragment becomes visible to the user.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}
	/**
	 * Called when a fragment's visibility is changed.
	 */
	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		// Becoming visible reruns resumeCode, so the screen is rebuilt each time its tab is shown,
		// in addition to onResume.
		if (visible) {
			Log.d(TAG, "VISIBLE NOW");
			resumeCode();
		} else {
			Log.d(TAG, "Not visible anymore.");
			// fragment not visible
		}
	}
	/**
	 * Called when the fragment will start interacting with the user.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		resumeCode();
	}
	/**
	 * Shared by onResume and setMenuVisibility. It reopens slot 10, reloads the unit and scanner
	 * preferences, and rebinds every view, with saveValues before initScreen and restoreValues
	 * after so the query, spinner choice and scroll position survive. It then acts on pending
	 * scanner, reload, barcode and auto-search requests and toggles the upgrade overlays.
	 */
	private void resumeCode() {
		Log.d(TAG, "resumeCode");
		myActivity = getActivity();
		myContext = getActivity();
		appState = ((MyApplication) myActivity.getApplication());
		// Must come before loadDb, because onPause and onDestroy release slot 10.
		appState.createAndResumeDbase(10,
				myActivity, myContext);
		try {
			appState.DBaseManager[10].DBFoodData.loadDb(myContext);
			mTotalFoodCount = appState.DBaseManager[10]
                    .DBFoodData.count();
		} catch (IOException e) {
			e.printStackTrace();
			mTotalFoodCount = 0;
		} catch (SQLiteException e) {
			e.printStackTrace();
			mTotalFoodCount = 0;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		String mPrefVal = prefs.getString("measurementSelected", "0");
		// A missing preference reads as "0"; below, any value other than grams or ml collapses to
		// ounces.
		mDefaultFoodWeight = Utils.convertStringToInt(mPrefVal); // "0"g, "1"oz
		String mScannertpePrefVal = prefs.getString("newScannerTypeII","99"); // "0"Alfa, "1"Kindke,"2" Orig,"3" Zxing,"99" not selected
		mScannerType = Utils.convertStringToInt(mScannertpePrefVal); // "0"Alfa, "1"Kindke,"2" Orig,"3" Zxing,"99" not selected

		if ((mDefaultFoodWeight == Utils.FOOD_WEIGHT_TYPE_GRAMS)
				|| (mDefaultFoodWeight == Utils.FOOD_WEIGHT_TYPE_ML)) {
			mDefaultFoodWeight = Utils.FOOD_WEIGHT_TYPE_GRAMS;
		} else {
			mDefaultFoodWeight = Utils.FOOD_WEIGHT_TYPE_OZS;
		}

		saveValues();
		initScreen();
		restoreValues();
		// Only a screen opened without arguments follows the current day; one opened from the
		// tracker keeps its passed date.
		if (bLaunchedFromTracker == false) {
			Calendar mainCalendar = Calendar.getInstance(); // get dates
			mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			mDateYear = mainCalendar.get(Calendar.YEAR);
			mDateMonth = mainCalendar.get(Calendar.MONTH);
			mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);
		}
	
		// The scanner starts at most once per request, because bLaunchScanner is cleared right
		// after. It is not started while a barcode result or a cancellation is still waiting to be
		// handled.
		if ((bLaunchScanner) && (TabsFragmentActivity.bBarCodeResult == false)
				&& (TabsFragmentActivity.bBarCodeCancelled == false)) {
			Log.d(TAG, "remumeCodeLaunchScanner");
			launchScanner();
		}
		bLaunchScanner = false;
		if (bReloadOnResume == true) {
			bReloadOnResume = false;
			performSearch();
		}
	
		hideKeyboard();
		View view = myActivity.findViewById(android.R.id.content);
		// hack fix to move focus from search box
		view.setFocusable(true);
		view.requestFocus();
		view.setFocusableInTouchMode(true);
	
		// A barcode result takes priority over an auto-start term, and a cancelled scan offers a
		// scanner change instead. Each flag is cleared once handled, so each branch runs once per
		// event.
		if (TabsFragmentActivity.bBarCodeResult == true) {
			Log.d(TAG, "TabsFragmentActivity.bBarCodeResult");
			// bBarCodeResult is cleared only after performSearch, which reads it to refuse a
			// barcode search while the built-in source is selected.
			edtSearchString.setText(TabsFragmentActivity.mBarCodeString);
			performSearch();
			TabsFragmentActivity.bBarCodeResult = false;
		} else if (bAutoStartSearch == true) {
			bAutoStartSearch = false;
			edtSearchString.setText(mSentTerm);
			performSearch();
		} else if (TabsFragmentActivity.bBarCodeCancelled == true) {
			Log.d(TAG, "TabsFragmentActivity.bBarCodeCancelled");
			TabsFragmentActivity.bBarCodeCancelled = false;
			scannerChange.show(getActivity());
		}
		RelativeLayout mBuyProLayout = (RelativeLayout) myActivity
				.findViewById(R.id.free_not_bought_overlay);
		RelativeLayout mBoughtOverlay = (RelativeLayout) myActivity
				.findViewById(R.id.bought_overlay);
		// The upgrade prompt shows only when TabsFragmentActivity reports the free version as
		// locked; otherwise the bought overlay shows. Nothing changes if either layout is missing.
		boolean bHideIt = true;
		if ((mBuyProLayout != null) && (mBoughtOverlay != null)) {
			if (TabsFragmentActivity.bFreeLocked()) {
				bHideIt = false;
			}
			if (bHideIt == true) {
				mBuyProLayout.setVisibility(RelativeLayout.GONE);
				mBoughtOverlay.setVisibility(RelativeLayout.VISIBLE);
			} else {
				mBuyProLayout.setVisibility(RelativeLayout.VISIBLE);
				mBoughtOverlay.setVisibility(RelativeLayout.GONE);
			}
	
		}
	
	}
	/**
	 * Same teardown as onPause: it removes pending delayed searches, cancels the online task,
	 * dismisses the progress dialog and releases slot 10.
	 */
	public void onDestroy() {
		super.onDestroy();
		appState = ((MyApplication) myActivity.getApplication());
	
		if (mHandler != null) {
			mHandler.removeCallbacks(mSearchStringTask);
		}
		if (mCategoryHandler != null) {
			mCategoryHandler.removeCallbacks(mSearchCategoryTask);
		}
		clearAsyncTask(myFetchTask);
	
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	
		appState.pauseAndDestroyDbase(10);
	}
	/**
	 * Called when the fragment loses foreground state, is no longer focusable
	 * or before transition to stopped/hidden or destroyed state.
	 */
	@Override
	public void onPause() {
		super.onPause();
		appState = ((MyApplication) myActivity.getApplication());
		// Pending delayed searches are removed before slot 10 is released, because searchItem
		// reads that slot when it fires.
		if (mHandler != null) {
			mHandler.removeCallbacks(mSearchStringTask);
		}
		if (mCategoryHandler != null) {
			mCategoryHandler.removeCallbacks(mSearchCategoryTask);
		}
		clearAsyncTask(myFetchTask);
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	
		appState.pauseAndDestroyDbase(10);
	}
	/**
	 * Same load as in resumeCode, except that any exception leaves the count at zero, which
	 * onCreate then reads as a missing database.
	 */
	private void openDataBases() {
		appState.createAndResumeDbase(10,
				myActivity, myContext);
		try {
			appState.DBaseManager[10].DBFoodData.loadDb(myContext);
			mTotalFoodCount = appState.DBaseManager[10]
                    .DBFoodData.count();
		} catch (Exception e) {
			e.printStackTrace();
			mTotalFoodCount = 0;
		}
	}
	/**
	 * Single entry point for redrawing after bCategoryScreen changes.
	 */
	private void refreshDisplay() {
		switchVisibility();
	}
	/**
	 * The exception is caught and only logged when there is no view or window token yet, for
	 * example before onCreateView has run.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		} catch (Exception e) // this is non-fatal
		{
			Log.e("Tab3Fragment", "hideKeyboard");
			Log.e("Tab3Fragment", "Exception", e);
		}
	}
	/**
	 * Looks up every widget through the activity rather than the fragment view and attaches fresh
	 * listeners, so it can rerun on each resume and configuration change. It ends by applying the
	 * current screen mode. Callers wrap it in saveValues and restoreValues to carry the query,
	 * spinner choice and scroll position across the rebinding.
	 */
	private void initScreen() {

		builtin_spinner = (Spinner) myActivity
				.findViewById(R.id.spinner_spinner_builtin);
		builtin_adapter = ArrayAdapter.createFromResource(myActivity,
				R.array.yesnoArray, android.R.layout.simple_spinner_item);
		builtin_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		builtin_spinner.setAdapter(builtin_adapter);
		mBuiltInButton = (Button) myActivity
				.findViewById(R.id.btn_spinner_builtin);
		// The visible button stands in for the spinner: a tap opens the spinner's own dropdown.
		mBuiltInButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				builtin_spinner.performClick();
			}
		});

		mBtnBuyPro = (Button) myActivity.findViewById(R.id.prompt_buy_button);
		mBtnBuyPro.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Form_Purchase_Premium.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				myActivity.overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}

		});

		builtin_spinner.setOnItemSelectedListener(builtinSpinnerListener);

		edtSearchString = (EditText) myActivity
				.findViewById(R.id.activity_database_search);
		edtSearchString.setOnEditorActionListener(new mSearchStringAction());

		mSearchButton = (Button) myActivity
				.findViewById(R.id.activity_database_search_go_btn);
		mSearchButton.setOnClickListener(new mSearchSelected());
		mScanButton = (Button) myActivity
				.findViewById(R.id.activity_database_barcode_btn);
		mScanButton.setOnClickListener(new mScanSelected());

		mTypeSearchTxtMsg = (TextView) myActivity
				.findViewById(R.id.activity_database_typesearch_prompt);
		mBtnBackToFirstScreen = (Button) myActivity
				.findViewById(R.id.database_back_button);
		mBtnBackToFirstScreen
				.setOnClickListener(new mReturnToCategorys());
		l1 = (ListView) myActivity.findViewById(R.id.database_mainListView);
		categoryListView = (ListView) myActivity
				.findViewById(R.id.database_category_mainListView);
		l1.setFastScrollEnabled(true);
		categoryListView.setFastScrollEnabled(true);
		switchVisibility();
	}
	/**
	 * Rebinds the widgets in the same save, init, restore order that resumeCode uses.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// save data
		saveValues();
		initScreen();
		restoreValues();
	}
	/**
	 * Copies the spinner choice, query text and first visible row into fields. Each widget is
	 * checked for null because none is bound on the first resume.
	 */
	private void saveValues() {
		int position;
		if (builtin_spinner != null) {
			position = builtin_spinner.getSelectedItemPosition();
			if (position == 0) {
				bSearchType = false;
			} else {
				bSearchType = true;
			}
		}
		if (edtSearchString != null) {
			theSearchString = Utils.getStringFromEditText(edtSearchString);
		}
		if (l1 != null) {
			mSelectedPosition = l1.getFirstVisiblePosition();
		}
	
	}
	/**
	 * Writes the saved values back to the freshly bound widgets; spinner position 0 is online and
	 * 1 is built-in.
	 */
	private void restoreValues() {
		if (edtSearchString != null) {
			edtSearchString.setText(theSearchString);
		}
		if (builtin_spinner != null) {
			if (bSearchType == false) {
				builtin_spinner.setSelection(0);
			} else {
				builtin_spinner.setSelection(1);
			}
		}
	
		if (l1 != null) {
			l1.setSelection(mSelectedPosition);
		}
	}
	/**
	 * Shows exactly one of the two lists. Entering category mode clears the query box, and each
	 * mode binds its adapter and click handler when it becomes visible. Nothing happens until
	 * initScreen has bound the search box and the result list.
	 */
	private void switchVisibility() {

		if ((edtSearchString != null) && (l1 != null)) {
	
			int categoryVisibility;
			int searchVisibility;
			if (bCategoryScreen == true) {
				categoryVisibility = View.VISIBLE;
				searchVisibility = View.INVISIBLE;
				edtSearchString.setText("");
				categoryListView.setAdapter(myCategoryAdapter);
				categoryListView
						.setOnItemClickListener(mCategoryClickedLister);
			} else {
				categoryVisibility = View.INVISIBLE;
				searchVisibility = View.VISIBLE;
				l1.setAdapter(myAdapter);
				l1.setOnItemClickListener(mMessageClickedHandler);
			}
	
			categoryListView.setVisibility(categoryVisibility);
	
			l1.setVisibility(searchVisibility);
		}
	}
	/**
	 * Receives results from the external scanner apps that launchScanner starts. The code is read
	 * from the BARCODE extra, falling back to SCAN_RESULT, put into the search box and searched
	 * online directly, without going through performSearch's source check.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("BARCODEDABASE", "onActivityResult");
		if (requestCode == REQUEST_CODE) {
			if (resultCode == FragmentActivity.RESULT_OK) {
				String barcode = data.getStringExtra(BARCODE);
				if (barcode == null) {
					barcode = data.getStringExtra("SCAN_RESULT");
				}
				if (barcode != null) {
					String barcodeFormat = data.getStringExtra(FORMAT);
					Log.d(TAG, "Scanned barcode: " + barcode + " of format: "
							+ barcodeFormat);
					if (edtSearchString != null) {
						edtSearchString.setText(barcode);
						start_online_search();
					} else {
						new CustomToast(myActivity,
								myContext.getString(R.string.scan_error_badintent))
								.showLong();
					}
				} else {
					new CustomToast(myActivity,
							myContext.getString(R.string.scan_error_badintent))
							.showLong();
				}
	
			}
		}
	}
	
	private static final String BARCODE = "BARCODE";
	private static final String FORMAT = "format";
	private static final int REQUEST_CODE = 0xc0de; // Only use bottom 16 bits
	private static final String ZXING_PACKAGE = "com.google.zxing.client.android";
	private static final String PIC2SHOP_PACKAGE = "com.visionsmarts.pic2shop";
	/**
	 * Comma-separated barcode formats passed to the scanner app as the SCAN_FORMATS extra.
	 */
	private static final String PRODUCT_CODE_TYPES = "UPC_A,UPC_E,EAN_8,EAN_13";
	
	/**
	 * Chooses how to scan from mScannerType: 0 and 1 start in-app scanner screens after a camera
	 * permission check, and 2 and 3 start external scanner apps for a result. Any other value,
	 * including the unset 99, sends the user to scanner setup. bLaunchedFromTracker selects the
	 * tracker or standalone variant of each screen.
	 */
	private void launchScanner() {
		// -------- TEST FOR CAMERA
		PackageManager pm = getActivity().getPackageManager();
		boolean hasCamera;
		boolean frontCam = pm
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		boolean rearCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		// A device reporting either a front or a rear camera counts as having one.
		if (frontCam || rearCam) {
			hasCamera = true;
		} else {
			hasCamera = false;
		}
		if (hasCamera == false) {
			AlertDialog.Builder downloadDialog = MyDialog
					.create(getActivity(),
							getActivity().getLayoutInflater(), "No camera",
							"Your device is reporting it does not have a camera.\n"
									+ "Scanning requires your devices to have a camera.");
			downloadDialog.setPositiveButton(
					"Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
	
						}
					});
			downloadDialog.show();
		} else { // has camera
			// Clearing the cancelled flag here means resumeCode reacts only to a cancellation of
			// this new scan.
			TabsFragmentActivity.bBarCodeCancelled = false;
			boolean bFreeToLaunch = true;
			// Only the two in-app scanner types check the runtime camera permission; the external
			// app types skip it.
			if ((mScannerType == 0)
					|| (mScannerType == 1)) {
				int permissionCheck = ContextCompat.checkSelfPermission(myActivity, Manifest.permission.CAMERA);
	
				if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
					bFreeToLaunch = false;
				}
			}
			if ((mScannerType == 0)
					&& (bFreeToLaunch == true)) {
				if (bLaunchedFromTracker) {
					Intent intent = new Intent(getActivity(),
							Form_ScanActivityFromDatabase.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					myActivity.overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				} else {
					Intent intent = new Intent(getActivity(),
							Form_ScanActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					myActivity.overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				}
			} else if ((mScannerType == 1)
					&& (bFreeToLaunch == true)) {
				if (bLaunchedFromTracker) {
					Intent intent = new Intent(getActivity(),
							Form_KindleScanActivityFromDatabase.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					myActivity.overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				} else {
					Intent intent = new Intent(getActivity(),
							Form_KindleScanActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					myActivity.overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				}
			} else if (mScannerType == 2) {
				// The scan intent is sent only when a handler for the package is available;
				// otherwise, or if starting it throws, the user is sent to scanner setup.
				if (Utils.isIntentAvailableBool(myActivity, PIC2SHOP_PACKAGE) == false) {
					scannerNotInstalled(myContext
							.getString(R.string.database_notinstalledscanner));
				} else {
					Intent intentScan = new Intent(
							"com.visionsmarts.pic2shop.SCAN");
					Tab3Fragment.setPackage(intentScan, mScannerType);
					intentScan.addCategory(Intent.CATEGORY_DEFAULT);
					String stringDesiredBarCodeFormats = Tab3Fragment.PRODUCT_CODE_TYPES;
					if (stringDesiredBarCodeFormats != null) {
						intentScan.putExtra("SCAN_FORMATS",
								stringDesiredBarCodeFormats);
					}
					// check whether a bar code scanning app is available
					try {
						startActivityForResult(intentScan,
								Tab3Fragment.REQUEST_CODE);
					}
					// if not, send the user to the scanner settings
					catch (ActivityNotFoundException e1) {
						scannerNotInstalled(myContext
								.getString(R.string.database_notinstalledscanner));
	
					}
				}
			} else if (mScannerType == 3) {
				if (Utils.isIntentAvailableBool(myActivity, ZXING_PACKAGE) == false) {
					scannerNotInstalled(myContext
							.getString(R.string.database_notinstalledscanner));
				} else {
					Intent intentScan = new Intent(
							"com.google.zxing.client.android.SCAN");
					Tab3Fragment.setPackage(intentScan, mScannerType);
					intentScan.addCategory(Intent.CATEGORY_DEFAULT);
					String stringDesiredBarCodeFormats = Tab3Fragment.PRODUCT_CODE_TYPES;
					if (stringDesiredBarCodeFormats != null) {
						intentScan.putExtra("SCAN_FORMATS",
								stringDesiredBarCodeFormats);
					}
					// check whether a bar code scanning app is available
					try {
						startActivityForResult(intentScan,
								Tab3Fragment.REQUEST_CODE);
					}
					// if not, send the user to the scanner settings
					catch (ActivityNotFoundException e1) {
						scannerNotInstalled(myContext
								.getString(R.string.database_notinstalledscanner));
	
					}
				} // launch scanner
			} else if (bFreeToLaunch == false) {
	
	
				// Reached only for types 0 and 1 without permission. When the system suggests a
				// rationale, the explanation dialog's button asks again; otherwise the permission
				// is requested at once. Either way the answer arrives in
				// onRequestPermissionsResult.
				if (ActivityCompat.shouldShowRequestPermissionRationale(myActivity,
						Manifest.permission.CAMERA)) {
					AlertDialog.Builder builder1 = MyDialog.create(myActivity,myActivity.getLayoutInflater(), "Not granted permission",
							"You have not granted permission to this app to access your devices camera so you can not scan. " +
									"In order to scan you must allow the app to access the camera.");
					builder1.setCancelable(false);
					builder1.setPositiveButton(R.string.general_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									requestPermissions(
											new String[]{Manifest.permission.CAMERA},
											MY_PERMISSIONS_REQUEST_CAMERA);
								}
							});
					AlertDialog alert11 = builder1.create();
					alert11.show();
				} else {
					// No explanation needed, we can request the permission.
					requestPermissions(
							new String[]{Manifest.permission.CAMERA},
							MY_PERMISSIONS_REQUEST_CAMERA);
				}
	
			} else {
				// Any other scanner type, such as the unset preference value, sends the user to
				// pick a scanner.
				scannerNotInstalled(myContext
						.getString(R.string.database_pickscanner));
			}
		}
	}
	/**
	 * Request code that onRequestPermissionsResult matches.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 123;
	/**
	 * Does not start scanning itself: on a grant it asks the user to press the scan button again,
	 * and on a denial or an empty result it explains that scanning stays unavailable.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	
					AlertDialog.Builder builder = MyDialog.create(myActivity,myActivity.getLayoutInflater(), "Thank You",
							"Now you have allowed us to use your camera, please press the scanner button again to get going.");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.general_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							});
					AlertDialog alert11 = builder.create();
					alert11.show();
	
				} else {
					AlertDialog.Builder builder = MyDialog.create(myActivity,myActivity.getLayoutInflater(), "Sorry",
							"As you have declined to give us permission you will be unable to use the barcode scanner. If you did this by mistake selecting the scanner will give you another chance to say yes.");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.general_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
								}
							});
					AlertDialog alert11 = builder.create();
					alert11.show();
				}
				return;
			}
		}
	}
	/**
	 * Shows the message, then opens the scanner setup screen that matches how this screen was
	 * opened.
	 */
	private void scannerNotInstalled(String message) {
		if (bLaunchedFromTracker) {
			new CustomToast(myActivity, message).showLong();
			Intent intent = new Intent(getActivity(),
					Form_ScannerConfigFromDatabase.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			myActivity.overridePendingTransition(R.anim.trans_left_in,
					R.anim.trans_left_out);
		} else {
			new CustomToast(myActivity, message).showLong();
			Intent intent = new Intent(getActivity(),
					Form_ScannerConfig.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			myActivity.overridePendingTransition(R.anim.trans_left_in,
					R.anim.trans_left_out);
		}
	}
	/**
	 * Looked up once by reflection; it stays null when Intent has no setPackage(String), and
	 * setPackage then does nothing.
	 */
	public static final Method PACKAGE_SETTER;
	static {
		Method temp = null;
		try {
			temp = Intent.class.getMethod("setPackage", String.class);
		} catch (NoSuchMethodException e) {
			// not available, leave as null
		}
		PACKAGE_SETTER = temp;
	}
	/**
	 * Sets the package of the selected scanner in the specified
	 * {@link Intent}, via reflection, if the method is available.
	 * 
	 * @param intent
	 *            Intent to set package on
	 * @param scanner_selected
	 *            scanner whose package is set
	 */
	private static void setPackage(Intent intent, int scanner_selected) {

		// launchScanner calls this only with types 2 and 3, and each maps to its own scanner
		// package.
		Method method = PACKAGE_SETTER; // may be null
		try {
			if (method != null) {
				String PACKAGE;
				if (scanner_selected == 3) {
					PACKAGE = ZXING_PACKAGE;
				} else {
					if (scanner_selected == 2) {
						PACKAGE = PIC2SHOP_PACKAGE;
					} else {
						PACKAGE = "";
					}
				}
				PACKAGE_SETTER.invoke(intent, PACKAGE);
			}
		} catch (InvocationTargetException ite) {
			// Shouldn't happen, but we'll log just in case
			Log.w(TAG, ite.getTargetException());
		} catch (IllegalAccessException iae) {
			// Shouldn't happen, but we'll log just in case
			Log.w(TAG, iae);
		}
	}
	/**
	 * Validates the query and picks a path. A barcode result while the built-in source is selected
	 * is refused, and fewer than two characters shows a hint. The built-in source or a brand pick
	 * schedules searchItem after 700 ms with a progress dialog; anything else starts the online
	 * task at once.
	 */
	private void performSearch() {
		boolean bProperSearch;
		hideKeyboard();
		if ((builtin_spinner.getSelectedItemPosition() == 1)
				&& (TabsFragmentActivity.bBarCodeResult == true)) {
			new CustomToast(myActivity,
					myContext.getString(R.string.database_mustbeonline)).show();
		} else {
			if ((edtSearchString != null) && (edtSearchString.length() >= 2)) {
				bProperSearch = true;
	
			} else {
				bProperSearch = false;
				new CustomToast(myActivity,
						myContext.getString(R.string.database_mintwochars))
						.show();
			}
			if (bProperSearch == true) {
				if ((builtin_spinner.getSelectedItemPosition() == 1)
						|| (bCategorySearch == true)) {
					if (mHandler == null) {
						mHandler = new Handler();
					}
					if (mHandler != null) {
						// Removing any pending post means only the last of several quick searches
						// runs.
						mHandler.removeCallbacks(mSearchStringTask);
						mHandler.postDelayed(mSearchStringTask,
								700L);
						// run the search after a short delay
						try {
							pd = new ProgressDialog(myActivity);
							pd.setMessage("Retrieving Items ...");
							pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							pd.show();
						} catch (Exception e) {
							Log.e("Tab3Fragment",
									"Could not show dialog performSearch");
						}
					}
	
				} else {
					start_online_search();
				}
	
			}
		}
	}
	/**
	 * Runs on the main thread from the delayed task. With ranking on, it merges a starts-with
	 * query and a contains query. With ranking off, it runs a starts-with query with its last flag
	 * set and, for a non-brand search, the same two queries as well. Each query's rows are read
	 * right after it, before the next query is issued. Duplicates by row id are then dropped and
	 * the list is shown from the top.
	 */
	private void searchItem() {
		int numitems;
		if ((edtSearchString != null) && (appState.DBaseManager[10] != null)
				&& (myAdapter != null) && (l1 != null)) {
			theSearchString = Utils.getStringFromEditText(edtSearchString);
			// theSearchString, after filtering, feeds both the database queries and the distance
			// ranking.
			theSearchString = removeIllegalChars(theSearchString);
			if (bLimitResults == true) {
				numitems = appState.DBaseManager[10].DBFoodData
						.searchStartWildCardItem(theSearchString, false,
								bLimitResults, false);
				// updateArrays replaces the display lists and appendArrays adds after them, so
				// mTotalItems ends as the sum of all batches before duplicates are removed.
				mTotalItems = updateArrays(numitems);
				numitems = appState.DBaseManager[10].DBFoodData
						.searchFullWildCardItem(theSearchString, false, true,
								bLimitResults);
				mTotalItems += appendArrays(numitems);
	
			} else {
				numitems = appState.DBaseManager[10].DBFoodData
						.searchStartWildCardItem(theSearchString, false,
								bLimitResults, true);
				mTotalItems = updateArrays(numitems);
				if (bCategorySearch == false) {
					numitems = appState.DBaseManager[10].DBFoodData
							.searchStartWildCardItem(theSearchString, false,
									bLimitResults, false);
					mTotalItems += appendArrays(numitems);
	
					numitems = appState.DBaseManager[10].DBFoodData
							.searchFullWildCardItem(theSearchString, false,
									true, bLimitResults);
					mTotalItems += appendArrays(numitems);
				}
			}
			removeDuplicates();
			bCategorySearch = false;
			// pd was shown by whichever caller posted this task, performSearch or
			// onLineResultsFinalise.
			pd.dismiss();
			pd = null;
			// The first result switches from category to result mode; later searches keep that
			// mode and only refresh the list.
			if (bCategoryScreen == true) {
				bCategoryScreen = false;
				refreshDisplay();
			}
			myAdapter.notifyDataSetChanged();
			l1.setSelection(0);
			l1.requestLayout();
	
		}
	}
	/**
	 * Returns input with every character matching one of the six codes below removed, in the
	 * original order. The buffer starts at full length and shrinks by one for each removed
	 * character, so at the end it holds exactly the kept characters. E.g. a 5-character input with
	 * one match ends at length 4, with the kept characters written at positions 0 to 3.
	 */
	public String removeIllegalChars(String input) {
		char removeChar1 = 34;
		char removeChar2 = 37;
		char removeChar3 = 39;
		char removeChar4 = 42;
		char removeChar5 = 40;
		char removeChar6 = 41;
		int current, length;
		char cur;
		StringBuffer r = new StringBuffer(input.length());
		r.setLength(input.length());
		current = 0;
		for (int i = 0; i < input.length(); i++) {
			cur = input.charAt(i);
			if ((cur != removeChar1) && (cur != removeChar2)
					&& (cur != removeChar3) && (cur != removeChar4)
					&& (cur != removeChar5) && (cur != removeChar6)) {
				r.setCharAt(current++, cur);
			} else {
				length = r.length() - 1;
				r.setLength(length);
			}
		}
		return r.toString();
	}
	/**
	 * Runs from the delayed task after a category tap. It reopens slot 10 before querying, as
	 * resumeCode does, ignores the search box, and clears theSearchString before the rows are
	 * copied in database order.
	 */
	private void searchCategory() {
		int numItems;
		myActivity = getActivity();
		myContext = getActivity();
		appState = ((MyApplication) myActivity.getApplication());
		appState.createAndResumeDbase(10,
				myActivity, myContext);
		numItems = appState.DBaseManager[10].DBFoodData
				.searchCategory(mCategoryToSearch);
		theSearchString = "";
		mTotalItems = updateArrays(numItems);
		bCategoryScreen = false;
		refreshDisplay();
		myAdapter.notifyDataSetChanged();
		l1.requestLayout();
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	/**
	 * Replaces the six display lists with num rows read from DBFoodData. Rows are built in
	 * temporary lists first. With ranking on, each row gets its distance to the query and the
	 * lists are sorted together by that distance, ascending; every swap moves all six entries,
	 * which keeps the rows aligned. Returns num unchanged.
	 */
	private int updateArrays(int num) {
		int i;
	
		DataBaseReadIds.clear();
		DataBaseReadNames.clear();
		DataBaseReadOverride.clear();
		DataBaseNumPointsString.clear();
		DataBaseWeightValue.clear();
		DataBasePointsValue.clear();
		ArrayList<Integer> tmpDataBaseReadIds = new ArrayList<Integer>();
		ArrayList<String> tmpDataBaseReadNames = new ArrayList<String>();
		ArrayList<Integer> tmpDataBaseReadOverride = new ArrayList<Integer>();
		ArrayList<String> tmpDataBaseNumPointsString = new ArrayList<String>();
		ArrayList<Float> tmpDataBaseWeightValue = new ArrayList<Float>();
		ArrayList<Double> tmpDataBasePointsValue = new ArrayList<Double>();
		for (i = 0; i < num; i++) {
			tmpDataBaseReadIds
					.add(appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(i, 0));
			String name = appState.DBaseManager[10].DBFoodData
					.getFoodArrayString(i, 2);
			float asda;
			// Example: query "cat" against name "cart" needs one insertion, and the shorter length
			// is 3, so the weight is 0.333; an exact match weighs 0 and sorts first.
			if (bLimitResults == true) {
				asda = computeLevenshteinDistance(theSearchString,
						levenString(name));
			} else {
				asda = 0;
			}
			tmpDataBaseReadNames.add(name);
			tmpDataBaseReadOverride
					.add(appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(i, 13));
			tmpDataBaseWeightValue.add(asda);
			tmpDataBaseNumPointsString.add(buildPointString(i));
			tmpDataBasePointsValue.add(getPointsValue(i));
	
		}
	
		if (bLimitResults == true) {
			// Bubble sort: passes repeat until one makes no swap. Equal distances never swap, so
			// ties keep database order.
			boolean swapped = true;
			while (swapped) {
				swapped = false;
				for (i = 0; i < (tmpDataBaseReadIds.size() - 1); i++) {
					if (tmpDataBaseWeightValue.get(i) > tmpDataBaseWeightValue
							.get(i + 1)) {
						swapped = true;
						int tmpId = tmpDataBaseReadIds.get(i);
						String tmpName = tmpDataBaseReadNames.get(i);
						int tmpOverride = tmpDataBaseReadOverride.get(i);
						String tmpNumPntString = tmpDataBaseNumPointsString
								.get(i);
						float tmpWeightVal = tmpDataBaseWeightValue.get(i);
						double tmpPointVal = tmpDataBasePointsValue.get(i);
	
						tmpDataBaseReadIds.set(i, tmpDataBaseReadIds.get(i + 1));
						tmpDataBaseReadNames.set(i,
								tmpDataBaseReadNames.get(i + 1));
						tmpDataBaseReadOverride.set(i,
								tmpDataBaseReadOverride.get(i + 1));
						tmpDataBaseNumPointsString.set(i,
								tmpDataBaseNumPointsString.get(i + 1));
						tmpDataBaseWeightValue.set(i,
								tmpDataBaseWeightValue.get(i + 1));
						tmpDataBasePointsValue.set(i,
								tmpDataBasePointsValue.get(i + 1));
	
						tmpDataBaseReadIds.set(i + 1, tmpId);
						tmpDataBaseReadNames.set(i + 1, tmpName);
						tmpDataBaseReadOverride.set(i + 1, tmpOverride);
						tmpDataBaseNumPointsString.set(i + 1, tmpNumPntString);
						tmpDataBaseWeightValue.set(i + 1, tmpWeightVal);
						tmpDataBasePointsValue.set(i + 1, tmpPointVal);
					}
				}
			}
		}
	
		// The temporary lists are copied into the display lists only after sorting.
		for (i = 0; i < tmpDataBaseReadIds.size(); i++) {
			DataBaseReadIds.add(tmpDataBaseReadIds.get(i));
			DataBaseReadNames.add(tmpDataBaseReadNames.get(i));
			DataBaseReadOverride.add(tmpDataBaseReadOverride.get(i));
			DataBaseNumPointsString.add(tmpDataBaseNumPointsString.get(i));
			DataBaseWeightValue.add(tmpDataBaseWeightValue.get(i));
			DataBasePointsValue.add(tmpDataBasePointsValue.get(i));
		}
		return num;
	}
	/**
	 * Returns points value of food item passed in
	 * 
	 */
	private double getPointsValue(int position) {
		// Three cases by the override in column 13. The zero override gives 0. The fixed override
		// takes the whole number from column 11 when TYPEOFVALUES is one of the two PRO selections
		// and from column 12 otherwise, falling back to the other column when the preferred one is
		// 0. Any other override computes points from columns 3 to 6 with the per size in column 7
		// and the portion in column 8.
		double pointsValue;
		int iOverride = appState.DBaseManager[10].DBFoodData
				.getFoodArrayInteger(position, 13);
		if (iOverride == Utils.OVERRIDE_ZERO) {
			pointsValue = 0;
	
		} else if (iOverride == Utils.OVERRIDE_FIXED) {
	
			int iUKValue = appState.DBaseManager[10].DBFoodData
					.getFoodArrayInteger(position, 11);
			int iUSAValue = appState.DBaseManager[10].DBFoodData
					.getFoodArrayInteger(position, 12);
			if ((Utils.TYPEOFVALUES == Utils.PROVALUES_VALUES_SELECTED)
					|| (Utils.TYPEOFVALUES == Utils.OZPROVALUES_VALUES_SELECTED)) {
				// Example with a PRO selection: column 11 = 0 and column 12 = 4 gives 4, while 3
				// and 4 gives 3.
				if ((iUKValue == 0) && (iUSAValue != 0)) {
					pointsValue = iUSAValue;
				} else {
					pointsValue = iUKValue;
				}
			} else {
				if ((iUSAValue == 0) && (iUKValue != 0)) {
					pointsValue = iUKValue;
				} else {
					pointsValue = iUSAValue;
				}
			}
	
		} else {
			float iProteinGrams = appState.DBaseManager[10].DBFoodData
					.getFoodArrayFloat(position, 3);
			float iCarbsGrams = appState.DBaseManager[10].DBFoodData
					.getFoodArrayFloat(position, 4);
			float iFatGrams = appState.DBaseManager[10].DBFoodData
					.getFoodArrayFloat(position, 5);
			float iFiberGrams = appState.DBaseManager[10].DBFoodData
					.getFoodArrayFloat(position, 6);
			float iPortionGrams = appState.DBaseManager[10].DBFoodData
					.getFoodArrayInteger(position, 8);
			float iPerGrams = appState.DBaseManager[10].DBFoodData
					.getFoodArrayInteger(position, 7);
			pointsValue = Utils.calculateProPoints(iProteinGrams, iCarbsGrams,
					iFatGrams, iFiberGrams, iPerGrams, iPortionGrams);
	
		}
	
		return pointsValue;
	
	}
	/**
	 * Builds the second line of a result row. Non-fixed rows show the portion from column 8 in the
	 * user's unit: grams or ml as stored, or ounces and fluid ounces after dividing by the
	 * constants and rounding to two decimals. Fixed rows show count x size with optional weight
	 * and serving labels, or an empty string when both count and size are 0.
	 */
	private String buildPointString(int position) {
		// ------------Fix numpoints
	
		String numPointsString;
	
		int iOverride = appState.DBaseManager[10].DBFoodData
				.getFoodArrayInteger(position, 13);
		int foodweight;
		// Soft drinks are measured by volume, so grams becomes ml and ounces becomes fluid ounces.
		int iCategory = appState.DBaseManager[10].DBFoodData
				.getFoodArrayInteger(position, 9);
		if (iCategory == Utils.CATEGORY_SOFTDRINKS) {
	
			if (mDefaultFoodWeight == Utils.FOOD_WEIGHT_TYPE_GRAMS) {
				foodweight = Utils.FOOD_WEIGHT_TYPE_ML;
			} else {
				foodweight = Utils.FOOD_WEIGHT_TYPE_FLOZ;
			}
	
		} else { // all other types of food
			if (mDefaultFoodWeight == Utils.FOOD_WEIGHT_TYPE_GRAMS) {
				foodweight = Utils.FOOD_WEIGHT_TYPE_GRAMS;
			} else {
				foodweight = Utils.FOOD_WEIGHT_TYPE_OZS;
			}
		} // soft drinks
	
		if (iOverride != Utils.OVERRIDE_FIXED) {
			float iPortionSizeTemp1 = appState.DBaseManager[10].DBFoodData
					.getFoodArrayInteger(position, 8);
			float iPortionGrams = iPortionSizeTemp1;
			numPointsString = myContext.getString(R.string.database_portionsize)
					+ " ";
			if ((foodweight == Utils.FOOD_WEIGHT_TYPE_ML)
					|| (foodweight == Utils.FOOD_WEIGHT_TYPE_GRAMS)) {
				numPointsString += Float.toString(iPortionGrams) + " ";
			} else {
				float iPortionOzs;
				if (iCategory == Utils.CATEGORY_SOFTDRINKS) {
					// Example: a 330 ml drink shown in fluid ounces is 330 / 29.57353 = 11.158,
					// rounded to 11.16.
					iPortionOzs = Utils.floatToTwoDecPlace(iPortionGrams
							/ ONEFLOZINMLS);
				} else {
					iPortionOzs = Utils.floatToTwoDecPlace(iPortionGrams
							/ ONEONCESINGRAMS);
				}
				numPointsString += Float.toString(iPortionOzs) + " ";
	
			}
	
			// Appends the unit label for the numeric unit value; a value matching no case adds no
			// label.
			switch (foodweight) {
			case 0: {
				// portion in grams
				numPointsString += myContext.getString(R.string.general_grams);
				break;
			}
			case 1: {
	
				// portion in ozs
				numPointsString += myContext.getString(R.string.general_ozs);
				break;
			}
			case 6: {
				// portion in ml
				numPointsString += myContext.getString(R.string.general_ml);
				break;
			}
			case 7: {
				// portion in fl ozs
				numPointsString += myContext.getString(R.string.general_floz);
				break;
			}
	
			case 2: {
				// portion in tbsp
				numPointsString += myContext.getString(R.string.general_tbsp);
				break;
			}
			case 5: {
				// portion in tsp
	
				numPointsString += myContext.getString(R.string.general_tsp);
				break;
			}
	
			case 3: {
				// items
				numPointsString += myContext.getString(R.string.general_items);
				break;
			}
	
			case 4: {
				// portion in cups
				numPointsString += myContext.getString(R.string.general_cups);
				break;
			}
			}
	
		} else { // fixed
	
			// For fixed rows, columns 3, 4 and 5 are read as integers for item count, weight index
			// and serving type, not as nutrient grams.
			int iNumItems = appState.DBaseManager[10].DBFoodData
					.getFoodArrayInteger(position, 3);
			int iPortionSize = appState.DBaseManager[10].DBFoodData
					.getFoodArrayInteger(position, 8);
			int iFoodWeight = appState.DBaseManager[10].DBFoodData
					.getFoodArrayInteger(position, 4);
			int iPortionType = appState.DBaseManager[10].DBFoodData
					.getFoodArrayInteger(position, 5);
			Resources res = myContext.getResources();
			if ((iNumItems == 0) && (iPortionSize == 0)) {
				numPointsString = "";
			} else {
				// E.g. count 2 and size 30 give "2 x 30", followed by the weight and serving
				// labels when their indexes are in range.
				numPointsString = Integer.toString(iNumItems) + " x "
						+ Integer.toString(iPortionSize); // mNumItems
															// mOrigPortionSize
				String[] foodWeights = res.getStringArray(R.array.fixedFoodWeights);
				// Indexes at or above the totals add no label, so the resource arrays are never
				// indexed past those totals.
				if (iFoodWeight < Utils.TOTALFIXEDFOODWEIGHTS) {
					numPointsString = numPointsString + " "
							+ foodWeights[iFoodWeight] + " "; // mFoodWeight
				}
				String[] servingTypes = res.getStringArray(R.array.fixedServingTypes);
				if (iPortionType < Utils.TOTALFIXEDFOODTYPES) {
					numPointsString = numPointsString + " "
							+ servingTypes[iPortionType]; // mPortionType
				}
			}
	
		} // fixed
		return numPointsString;
	}
	/**
	 * Drops later rows whose id matches an earlier one, removing that index from all six lists and
	 * decrementing mTotalItems, so the first occurrence and its ranked position win. Example: ids
	 * [5, 8, 5, 5] become [5, 8] with mTotalItems 2.
	 */
	private void removeDuplicates() {
		int i, k;
		int rowid1, rowid2;
		for (i = 0; i < (mTotalItems - 1); i++) {
			rowid1 = DataBaseReadIds.get(i);
			for (k = i + 1; k < mTotalItems; k++) {
				rowid2 = DataBaseReadIds.get(k);
				if (rowid1 == rowid2) {
					DataBaseReadNames.remove(k);
					DataBaseReadIds.remove(k);
					DataBaseReadOverride.remove(k);
					DataBaseNumPointsString.remove(k);
					DataBaseWeightValue.remove(k);
					DataBasePointsValue.remove(k);
					mTotalItems--;
					// recheck the entry that moved into this slot
					k--;
				}
			} // from i end for
		} // all items end for
	}
	/**
	 * Get minimum of three values
	 * 
	 */
	private int minimum(int a, int b, int c) {
		return Math.min(Math.min(a, b), c);
	}
	/**
	 * Compute Levenshtein distance, normalised by the shorter string length
	 * 
	 */
	public float computeLevenshteinDistance(CharSequence str1,
			CharSequence str2) {
		// Fills the edit-distance table, where cell [i][j] is the cost of turning the first i
		// characters of str1 into the first j of str2, then divides the final cost by the shorter
		// length. The comparison is case sensitive. Example: "Cat" against "cat" costs 1, giving 1
		// / 3 = 0.333.
		int[][] distance = new int[str1.length() + 1][str2.length() + 1];
	
		for (int i = 0; i <= str1.length(); i++)
			distance[i][0] = i;
		for (int j = 0; j <= str2.length(); j++)
			distance[0][j] = j;
	
		for (int i = 1; i <= str1.length(); i++)
			for (int j = 1; j <= str2.length(); j++)
				distance[i][j] = minimum(distance[i - 1][j] + 1, // deletion
						distance[i][j - 1] + 1, // insertion
						distance[i - 1][j - 1] // characters
								+ ((str1.charAt(i - 1) == str2.charAt(j - 1)) ? 0
										: 1));
	
		float values = distance[str1.length()][str2.length()];
	
		if (str1.length() > str2.length()) {
			values = values / str2.length(); // normalise
		} else {
			values = values / str1.length(); // normalise
		}
	
		return values;
	}
	/**
	 * Uses the same row build and ranking sort as updateArrays, but adds the new rows after the
	 * existing display rows. Each batch is sorted on its own, so a ranked batch from an earlier
	 * query stays ahead of this one.
	 */
	private int appendArrays(int num) {
		int i;
	
		ArrayList<Integer> tmpDataBaseReadIds = new ArrayList<Integer>();
		ArrayList<String> tmpDataBaseReadNames = new ArrayList<String>();
		ArrayList<Integer> tmpDataBaseReadOverride = new ArrayList<Integer>();
		ArrayList<String> tmpDataBaseNumPointsString = new ArrayList<String>();
		ArrayList<Float> tmpDataBaseWeightValue = new ArrayList<Float>();
		ArrayList<Double> tmpDataBasePointsValue = new ArrayList<Double>();
		for (i = 0; i < num; i++) {
			tmpDataBaseReadIds
					.add(appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(i, 0));
	
			String name = appState.DBaseManager[10].DBFoodData
					.getFoodArrayString(i, 2);
			float asda;
			if (bLimitResults == true) {
				asda = computeLevenshteinDistance(theSearchString,
						levenString(name));
			} else {
				asda = 0;
			}
			tmpDataBaseReadNames.add(name);
			tmpDataBaseReadOverride
					.add(appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(i, 13));
			tmpDataBaseWeightValue.add(asda);
			tmpDataBaseNumPointsString.add(buildPointString(i));
			tmpDataBasePointsValue.add(getPointsValue(i));
	
		}
	
		if (bLimitResults == true) {
			boolean swapped = true;
			while (swapped) {
				swapped = false;
				for (i = 0; i < (tmpDataBaseReadIds.size() - 1); i++) {
					if (tmpDataBaseWeightValue.get(i) > tmpDataBaseWeightValue
							.get(i + 1)) {
						swapped = true;
						int tmpId = tmpDataBaseReadIds.get(i);
						String tmpName = tmpDataBaseReadNames.get(i);
						int tmpOverride = tmpDataBaseReadOverride.get(i);
						String tmpNumPntString = tmpDataBaseNumPointsString
								.get(i);
						float tmpWeightVal = tmpDataBaseWeightValue.get(i);
						double tmpPointVal = tmpDataBasePointsValue.get(i);
	
						tmpDataBaseReadIds.set(i, tmpDataBaseReadIds.get(i + 1));
						tmpDataBaseReadNames.set(i,
								tmpDataBaseReadNames.get(i + 1));
						tmpDataBaseReadOverride.set(i,
								tmpDataBaseReadOverride.get(i + 1));
						tmpDataBaseNumPointsString.set(i,
								tmpDataBaseNumPointsString.get(i + 1));
						tmpDataBaseWeightValue.set(i,
								tmpDataBaseWeightValue.get(i + 1));
						tmpDataBasePointsValue.set(i,
								tmpDataBasePointsValue.get(i + 1));
	
						tmpDataBaseReadIds.set(i + 1, tmpId);
						tmpDataBaseReadNames.set(i + 1, tmpName);
						tmpDataBaseReadOverride.set(i + 1, tmpOverride);
						tmpDataBaseNumPointsString.set(i + 1, tmpNumPntString);
						tmpDataBaseWeightValue.set(i + 1, tmpWeightVal);
						tmpDataBasePointsValue.set(i + 1, tmpPointVal);
					}
				}
			}
		}
	
		for (i = 0; i < tmpDataBaseReadIds.size(); i++) {
			DataBaseReadIds.add(tmpDataBaseReadIds.get(i));
			DataBaseReadNames.add(tmpDataBaseReadNames.get(i));
			DataBaseReadOverride.add(tmpDataBaseReadOverride.get(i));
			DataBaseNumPointsString.add(tmpDataBaseNumPointsString.get(i));
			DataBaseWeightValue.add(tmpDataBaseWeightValue.get(i));
			DataBasePointsValue.add(tmpDataBasePointsValue.get(i));
		}
		return num;
	}
	/**
	 * Returns the name up to, and not including, the first opening bracket, or the whole name when
	 * there is none; spaces are kept, so "Bread (white)" gives "Bread " with its trailing space.
	 */
	private String levenString(String input) {
		int location;
		input.trim();
		location = input.indexOf("(");
		String retStr;
		if (location == -1) {
			retStr = input;
		} else {
			retStr = input.substring(0, location);
		}
		return retStr;
	}
	/**
	 * Collects the chosen row's values and hands them to launchAddScreen. launchType 0 uses the
	 * stored date and this screen's meal time when it is not -1; other types use the current time
	 * and time of day. Online rows read from the scan lists, while local rows are reloaded by id
	 * and split into fixed-value items and computed items.
	 */
	private void launchAddToCode(int position, int launchType,
			boolean bReportItem) {
		int iTimeOfDay = Utils.getTimeOfDay();
		long launchDateInMillis = Calendar.getInstance().getTimeInMillis();
		int onlineId = -1;
		// For a reported row, onlineId is the server id stored for this position in scandbaseId.
		if (bReportItem == true) {
			onlineId = scandbaseId.get(position);
		}
		if (launchType == 0) {
			// time of day?
			if (mTimeofDay != -1) {
				iTimeOfDay = mTimeofDay;
			}
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			tempCalendar.set(Calendar.YEAR, mDateYear);
			tempCalendar.set(Calendar.MONTH, mDateMonth);
			tempCalendar.set(Calendar.DAY_OF_MONTH, mDateDay);
			launchDateInMillis = tempCalendar.getTimeInMillis();
		}
	
		if (DataBaseWeightValue.get(position) == -1234.0f) {
			// not in local db
	
			String name = scanName.get(position);
			String serving = scanServing.get(position);
			String finalName;
			if (serving.length() > 0) {
				finalName = name + " - " + serving;
			} else {
				finalName = name;
			}
			// Per size and portion of 0 keep mAdvancedOn false in launchAddScreen.
			double per = 0;
			double portion = 0;
			// For online rows the fixed points come from the protein field, matching
			// fetchFromServer, which also takes a fixed row's points from it.
			double fixedPoints = scanProtein.get(position);
	
			launchAddScreen(launchType, finalName,
					scanProtein.get(position), scanCarbs.get(position),
					scanFat.get(position), scanFiber.get(position), per,
					portion, Utils.FOOD_WEIGHT_TYPE_ITEMS,
					scanOverRide.get(position), fixedPoints,
					launchDateInMillis, iTimeOfDay, onlineId, bReportItem);
		} else {
			int mRowID = DataBaseReadIds.get(position);
	
			// getSearchRow reloads the single row by id, so every read below uses index 0; a count
			// of 0 only shows an error toast.
			int num = appState.DBaseManager[10].DBFoodData
					.getSearchRow(mRowID);
			if (num == 0) { // not found in db
	
				new CustomToast(myActivity,
						myContext.getString(R.string.database_internalerror))
						.show();
			} else {
				// -----Get Data
				int iOverride = appState.DBaseManager[10].DBFoodData
						.getFoodArrayInteger(0, 13);
				if (iOverride == Utils.OVERRIDE_FIXED) {
					String mDescription = appState.DBaseManager[10].DBFoodData
							.getFoodArrayString(0, 2);
					int mNumItems = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 3);
					int mPortionSize = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 8);
					int mFoodWeight = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 4);
					int mPortionType = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 5); // mPortionType

					String finalName;

					// With count and size both 0 the name is the bare description; otherwise e.g.
					// "Crackers - 2 x 30" followed by any in-range labels.
					if ((mNumItems == 0) && (mPortionSize == 0)) {
						finalName = mDescription;
					} else { // Item size not zero
						String mItemDetails = Integer.toString(mNumItems) + " x "
								+ Integer.toString(mPortionSize); // mNumItems
																	// mOrigPortionSize
						Resources res = myContext.getResources();
						String[] foodWeights = res.getStringArray(R.array.fixedFoodWeights);
							if (mFoodWeight < Utils.TOTALFIXEDFOODWEIGHTS) {
							mItemDetails += " " + foodWeights[mFoodWeight] + " "; // mFoodWeight
							}
						String[] servingTypes = res.getStringArray(R.array.fixedServingTypes);
						if (mPortionType < Utils.TOTALFIXEDFOODTYPES) {
							mItemDetails += " " + servingTypes[mPortionType];
							}

						finalName = mDescription + " - " + mItemDetails;
						}

					int iUKValue = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 11);
					int iUSAValue = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 12);
					int pointsValue;
					// Same column preference and zero fallback as the fixed case in
					// getPointsValue.
					if ((Utils.TYPEOFVALUES == Utils.PROVALUES_VALUES_SELECTED)
							|| (Utils.TYPEOFVALUES == Utils.OZPROVALUES_VALUES_SELECTED)) {
						if ((iUKValue == 0) && (iUSAValue != 0)) {
							pointsValue = iUSAValue;
						} else {
							pointsValue = iUKValue;
						}
					} else {
						if ((iUSAValue == 0) && (iUKValue != 0)) {
							pointsValue = iUKValue;
						} else {
							pointsValue = iUSAValue;
						}
					}
					launchAddScreen(launchType, finalName, 0, 0, 0, 0, 0, 0,
							Utils.FOOD_WEIGHT_TYPE_ITEMS,
							Utils.OVERRIDE_FIXED, pointsValue,
							launchDateInMillis, iTimeOfDay, onlineId,
							bReportItem);
				} else { // points
					int mCategory = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 9);
					String iDescription = appState.DBaseManager[10].DBFoodData
							.getFoodArrayString(0, 2);
					double iProtein = appState.DBaseManager[10].DBFoodData
							.getFoodArrayFloat(0, 3);
					double iCarbs = appState.DBaseManager[10].DBFoodData
							.getFoodArrayFloat(0, 4);
					double iFat = appState.DBaseManager[10].DBFoodData
							.getFoodArrayFloat(0, 5);
					double iFiber = appState.DBaseManager[10].DBFoodData
							.getFoodArrayFloat(0, 6);
					double iPortion = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 8);
					double iPer = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 7);
					int iUKValue = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 11);
					int iUSAValue = appState.DBaseManager[10].DBFoodData
							.getFoodArrayInteger(0, 12);

					double fixedPointsValue;
					// Here the column is picked by TYPEOFVALUES alone, with no fallback to the
					// other column.
					if ((Utils.TYPEOFVALUES == Utils.PROVALUES_VALUES_SELECTED)
							|| (Utils.TYPEOFVALUES == Utils.OZPROVALUES_VALUES_SELECTED)) {
						fixedPointsValue = iUKValue;
					} else {
						fixedPointsValue = iUSAValue;
					}

					// The unit is read fresh from preferences. Grams or ml keep the metric values;
					// any other choice converts portion and per size to ounces or fluid ounces at
					// two decimals, e.g. per 100 g becomes 3.53 oz.
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(myContext);
					String mPrefVal = prefs.getString("measurementSelected", "0");
					mDefaultFoodWeight = Utils.convertStringToInt(mPrefVal); // "0"g, "1"oz
					int mFoodType;
					if ((mDefaultFoodWeight == Utils.FOOD_WEIGHT_TYPE_GRAMS)
							|| (mDefaultFoodWeight == Utils.FOOD_WEIGHT_TYPE_ML)) {
						if (mCategory == Utils.CATEGORY_SOFTDRINKS) {
							mFoodType = Utils.FOOD_WEIGHT_TYPE_ML;
						} else {
							mFoodType = Utils.FOOD_WEIGHT_TYPE_GRAMS;
						}
					} else {
						mFoodType = Utils.FOOD_WEIGHT_TYPE_OZS;
						if (mCategory == Utils.CATEGORY_SOFTDRINKS) {
							iPortion = Utils.DoubleToTwoDecPlace(iPortion
									/ ONEFLOZINMLS);
							iPer = Utils.DoubleToTwoDecPlace(iPer
									/ ONEFLOZINMLS);
							mFoodType = Utils.FOOD_WEIGHT_TYPE_FLOZ;
						} else {
							iPortion = Utils.DoubleToTwoDecPlace(iPortion
									/ ONEONCESINGRAMS);
							iPer = Utils.DoubleToTwoDecPlace(iPer
									/ ONEONCESINGRAMS);
						}
					}
					launchAddScreen(launchType, iDescription, iProtein, iCarbs,
							iFat, iFiber, iPer, iPortion, mFoodType, iOverride,
							fixedPointsValue, launchDateInMillis, iTimeOfDay,
							onlineId, bReportItem);
	
				} // check override
			} // get data
		} // check online
	}
	/**
	 * Packs every value into the entry form's extras and opens it; rowId is always -1 and the
	 * entry starts at one serving. mAdvancedOn is true only when both the per size and the portion
	 * are positive.
	 */
	private void launchAddScreen(int iLaunchType, String iName,
			double iProtein, double iCarbs, double iFat, double iFiber,
			double iPer, double iPortion, int iFoodWeight, int iOverride,
			double iFixedPoints, long dateInMillis, int iTimeOfDay,
			int onlineId, boolean bReportItem) {
		Intent intent = new Intent(myActivity,
				Form_DatabaseFoodValuesPlus.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		bundle.putInt("launchType", iLaunchType);
		bundle.putInt("rowId", -1); // new item got from online
									// database, not local
		bundle.putInt("onelineId", onlineId);
		bundle.putBoolean("bReportItem", bReportItem);
		bundle.putString("mName", iName);
		bundle.putString("mDescription", "");
		bundle.putDouble("mProtein", iProtein);
		bundle.putDouble("mCarbs", iCarbs);
		bundle.putDouble("mFat", iFat);
		bundle.putDouble("mFiber", iFiber);
		bundle.putDouble("mPerSize", iPer);
		bundle.putDouble("mPortionSize", iPortion);
		bundle.putInt("mFoodWeight", iFoodWeight);
		bundle.putInt("mTimeOfDay", iTimeOfDay);
		bundle.putInt("mOverride", iOverride);
		bundle.putDouble("mFixedPoints", iFixedPoints);
		bundle.putDouble("mNumberOfTimes", 1);
		boolean mAdvancedOn = false;
		if ((iPer > 0) && (iPortion > 0)) {
			mAdvancedOn = true;
		}
		bundle.putBoolean("mAdvancedOn", mAdvancedOn);
		bundle.putLong("mDate", dateInMillis);
		intent.putExtras(bundle);
		startActivity(intent);
		myActivity.overridePendingTransition(R.anim.trans_left_in,
				R.anim.trans_left_out);
	}
	/**
	 * Opens the food barcode upload form with the searched code. When a server record follows the
	 * placeholder at index 0, that record's name is passed as well; otherwise the name is empty.
	 * bReloadOnResume makes the search rerun on return.
	 */
	private void launchSubmitFood() {
		bReloadOnResume = true;
	
		int totalCount = scanOverRide.size();
	
		Intent frequentMessages = new Intent(getActivity(),
				Form_Uploadbarcode.class);
		frequentMessages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
	
		bundle.putString("upc", Utils.getStringFromEditText(edtSearchString));
		if (totalCount > 1) {
			bundle.putString("name", scanName.get(1));
		} else {
			bundle.putString("name", "");
		}
		frequentMessages.putExtras(bundle);
		startActivity(frequentMessages);
		myActivity.overridePendingTransition(R.anim.trans_left_in,
				R.anim.trans_left_out);
	
	}
	/**
	 * Same as launchSubmitFood, but opens the drink upload form.
	 */
	private void launchSubmitBooze() {
		bReloadOnResume = true;
	
		int totalCount = scanOverRide.size();
	
		Intent frequentMessages = new Intent(getActivity(),
				Form_UploadAlchBarcode.class);
		frequentMessages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
	
		bundle.putString("upc", Utils.getStringFromEditText(edtSearchString));
		if (totalCount > 1) {
			bundle.putString("name", scanName.get(1));
		} else {
			bundle.putString("name", "");
		}
		frequentMessages.putExtras(bundle);
		startActivity(frequentMessages);
		myActivity.overridePendingTransition(R.anim.trans_left_in,
				R.anim.trans_left_out);
	
	}
	/**
	 * Cancels any running online task before starting a fresh one, because an AsyncTask instance
	 * can execute only once and a cancelled task's onPostExecute does not run.
	 */
	private void start_online_search() {
		hideKeyboard();
		clearAsyncTask(myFetchTask);
		myFetchTask = new fetchFromDatabase();
		myFetchTask.execute();
	}
	/**
	 * Null safe; tasks already cancelled are left alone, and cancel(true) also interrupts the
	 * worker thread if the task is running.
	 */
	public static void clearAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
		if (asyncTask != null && !asyncTask.isCancelled()) {
			asyncTask.cancel(true);
		}
	}
	/**
	 * Handles on line search results
	 * Asynchronous Task: fetchFromDatabase
	 */
	private void onLineResultsFinalise() {
		// Runs on the main thread after the online fetch. On failure it shows an error, switches
		// the spinner to built-in and schedules the local search instead. On success it appends
		// each scan row to the display lists with weight -1234.0f, which marks it as online for
		// the click handler and launchAddToCode.
		hideKeyboard();
		int i;
	
		if (bReadFileOk == false) {
			new CustomToast(myActivity,
					myContext.getString(R.string.database_erroronline))
					.show();
			// Changing the spinner selection also runs builtinSpinnerListener, which updates the
			// label and bSearchType.
			builtin_spinner.setSelection(1);
			if (mHandler == null) {
				mHandler = new Handler();
			}
			if (mHandler != null) {
				mHandler.removeCallbacks(mSearchStringTask);
				mHandler.postDelayed(mSearchStringTask,
						700L);
				// run the search after a short delay
				try {
					pd = new ProgressDialog(getActivity());
					pd.setMessage("Retrieving Items ...");
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.show();
				} catch (Exception e) {
					Log.e("Tab3Fragment",
							"Could not show dialog onLineResultsFinalise");
				}
			}
	
		} else { // data read ok
	
			for (i = 0; i < mNumberRecordsRead; i++) {
				DataBaseReadNames.add(scanName.get(i));
				DataBaseReadOverride.add(scanOverRide.get(i));
				DataBaseNumPointsString.add(scanServing.get(i));
				DataBaseWeightValue.add(-1234.0f);
				DataBasePointsValue.add(((double) (scanNumPoints.get(i))));
				// Row ids for online rows are list indexes, 0 to mNumberRecordsRead - 1, not
				// database ids.
				DataBaseReadIds.add(i);
				myAdapter.notifyDataSetChanged();
			}
			mTotalItems = mNumberRecordsRead;
			if (bCategoryScreen == true) {
				bCategoryScreen = false;
				refreshDisplay();
			}
			l1.setSelection(0);
			l1.requestLayout();
		}
	
	}
	/**
	 * Requires the Android Manifest permission:
	 * <uses-permission
	 * android:name="android.permission.ACCESS_NETWORK_STATE"></uses-permission>
	 * 
	 */
	private boolean checkInternetConnection() {
		// True only when an active network exists and reports itself both available and connected.
		ConnectivityManager conMgr = (ConnectivityManager) myActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ARE WE CONNECTED TO THE NET
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Runs on the background thread. With no network the request is skipped and bReadFileOk is
	 * false; I/O errors are caught and recorded the same way.
	 */
	private void retrieveFromServer() {
		boolean isNetwork = checkInternetConnection();
		if (isNetwork == false) {
			bReadFileOk = false;
		} else {
			try {
				fetchFromServer();
			} catch (FileNotFoundException e) {
				bReadFileOk = false;
				e.printStackTrace();
			} catch (IOException e) {
				bReadFileOk = false;
				e.printStackTrace();
			}
		}
	}
	/**
	 * Any text Double.parseDouble accepts counts, including decimals and signs; e.g.
	 * "5012345678900" is numeric and "milk" is not.
	 */
	private boolean isNumeric(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
	// Given a string representation of a URL, sets up a connection and gets
	// an input stream.
	private InputStream downloadUrl(String myurl) throws IOException {
		// Returns the body stream only for HTTP 200 and null otherwise. statusCode is left in the
		// field for the caller and is -1 after an I/O error. The connect timeout is 15 s and the
		// read timeout 10 s.
		InputStream is = null;
	
		try {
	
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	
			conn.setReadTimeout(10000 /* milliseconds */);
	
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			statusCode = conn.getResponseCode();
			Log.d(TAG, "The response is: " + statusCode);
			if (statusCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
			}
		} catch (IOException e) {
			statusCode = -1; // exception
		}
		return is;
	}
	/**
	 * Builds the query URL, tries the main server and on failure the backup, then parses CSV rows
	 * by header name into the scan lists. A numeric query is treated as a barcode and gets a
	 * placeholder row first, so a submit option is offered whatever the server returns.
	 * bReadFileOk ends true only when the headers were read and no exception was raised
	 * afterwards.
	 */
	private void fetchFromServer() throws FileNotFoundException, IOException {
		String urlToGet1, urlToGet2;
		bReadFileOk = false;
		int i = 0;
		BufferedReader bufferedReader = null;
		mNumberRecordsRead = 0;
		try {
			String mPhrase = Utils.getStringFromEditText(edtSearchString);
			// Percent signs are removed before URL encoding; the encoded text is then both tested
			// for a barcode and placed in the URL.
			mPhrase = mPhrase.replace("%", "");
			mPhrase = URLEncoder.encode(mPhrase, "utf-8");
			bAllNumbers = isNumeric(mPhrase);
	
			if (bAllNumbers == false) {
				// search menu items by name
				if (Utils.TYPEOFVALUES == Utils.USAPROVALUES_VALUES_SELECTED) {
					urlToGet1 = "http://www.mainserver.example/androidII/request_foodv2_ozs.php?food_item="
							+ mPhrase;
					urlToGet2 = "http://www.backupserver.example/androidII/request_foodv2_ozs.php?food_item="
							+ mPhrase;
				} else {
					urlToGet1 = "http://www.mainserver.example/androidII/request_foodv2_grams.php?food_item="
							+ mPhrase;
					urlToGet2 = "http://www.backupserver.example/androidII/request_foodv2_grams.php?food_item="
							+ mPhrase;
				}
	
			} else {
				// search menu items by barcode
				urlToGet1 = "http://www.mainserver.example/androidII/request_barcode.php?upc="
						+ mPhrase;
				urlToGet2 = "http://www.backupserver.example/androidII/request_barcode.php?upc="
						+ mPhrase;
			}
	
			InputStream inputStream;
			Charset charset;
			CsvReader reader = null;
			inputStream = downloadUrl(urlToGet1);
			if ((statusCode == HttpURLConnection.HTTP_OK)
					&& (inputStream != null)) {
	
			} else { // cannot hit main server try backup server
				// The toast is shown on the screen's thread: doInBackground runs on a worker.
				myActivity.runOnUiThread(new Runnable() {
					public void run() {
						new CustomToast(myActivity,
								"Error connecting to main server, trying backup server")
								.show();
					}
				});
				inputStream = downloadUrl(urlToGet2);
	
			}
			// statusCode holds the result of the last request, so after a fallback it is the
			// backup server's status.
			if (statusCode != HttpURLConnection.HTTP_OK) { // fail
				bReadFileOk = false;
			} else { // hit server
				try {
					// The stream is decoded as ISO-8859-1, and readHeaders must succeed before any
					// record can be read by column name.
					charset = Charset.forName("ISO-8859-1");
					reader = new CsvReader(inputStream, charset);
					if (reader.readHeaders()) {
						bReadFileOk = true;
					} else {
						bReadFileOk = false;
					}
	
				} catch (IOException e1) {
					reader = null;
					e1.printStackTrace();
					bReadFileOk = false;
				}
			} // server hit ok
	
			if (bReadFileOk) {
				try {
					String sUserCreate, sProtein, sCarbs, sFat, sFiber;
					String sOverride, sSource, sId;
					String pointsString;
					String sName, sServingSize;
					float iProtein, iCarbs, iFat, iFiber;
					int iUserCreate, iOverride, iSource;
					int iId;
					// Placeholder row with override 1299 and -1000 values. onLineResultsFinalise
					// gives it the online weight marker, and mMessageClickedHandler opens the
					// submit menu for that pair.
					if (bAllNumbers == true) {
						sName = "Submit Missing Barcode";
						sServingSize = "";
						mNumberRecordsRead += 1;
						iProtein = -1000;
						iCarbs = -1000;
						iFat = -1000;
						iFiber = -1000;
						iUserCreate = -1000;
						iOverride = 1299;
						iSource = -1000;
						iId = -1000;
	
						scanName.add(sName);
						scanServing.add(sServingSize);
						scandbaseId.add(iId);
						scanProtein.add(iProtein);
						scanCarbs.add(iCarbs);
						scanFat.add(iFat);
						scanFiber.add(iFiber);
						scanUserCreated.add(iUserCreate);
						scanOverRide.add(iOverride);
						scanSource.add(iSource);
						scanType.add(1);
						float pointsVal = -1000;
						scanNumPoints.add(pointsVal);
						pointsString = "Or Alternative Info";
						scanPoints.add(pointsString);

					}
					// Each record adds one entry to every scan list, so they all stay at
					// mNumberRecordsRead entries.
					while (reader.readRecord()) {
						sName = reader.get("name");
						sServingSize = reader.get("servingsize");
						sProtein = reader.get("protein");
						sCarbs = reader.get("carbs");
						sFat = reader.get("fat");
						sFiber = reader.get("fiber");
						sUserCreate = reader.get("usercreated");
						sOverride = reader.get("override");
						sSource = reader.get("source");
						sId = reader.get("id");
	
						mNumberRecordsRead += 1;
	
						iProtein = Utils.convertStringToFloat(sProtein);
						iCarbs = Utils.convertStringToFloat(sCarbs);
						iFat = Utils.convertStringToFloat(sFat);
						iFiber = Utils.convertStringToFloat(sFiber);
	
						iUserCreate = Utils.convertStringToInt(sUserCreate);
						iOverride = Utils.convertStringToInt(sOverride);
						iSource = Utils.convertStringToInt(sSource);
						iId = Utils.convertStringToInt(sId);
	
						scanName.add(sName);
						scanServing.add(sServingSize);
						scanProtein.add(iProtein);
						scanCarbs.add(iCarbs);
						scanFat.add(iFat);
						scanFiber.add(iFiber);
						scanUserCreated.add(iUserCreate);
						scanOverRide.add(iOverride);
						scanSource.add(iSource);
						scanType.add(1);
						scandbaseId.add(iId);
						float pointsVal;
						// Fixed-value rows take their points from the protein field, rounded to
						// one decimal; other rows are computed from the four nutrients with per
						// size and portion both 1.
						if (iOverride == Utils.OVERRIDE_FIXED) {
							pointsVal = Utils.floatToOneDecPlace(iProtein);
						} else {
							pointsVal = Utils.calculateProPoints(iProtein, iCarbs,
									iFat, iFiber, 1, 1);
	
						}
						scanNumPoints.add(pointsVal);
						pointsString = myContext
								.getString(R.string.manager_favourites_propoints)
								+ " "
								+ Float.toString(pointsVal);
						scanPoints.add(pointsString);
	
					}
				} catch (IOException e) {
					reader = null;
					bReadFileOk = false;
					e.printStackTrace();
				}
	
				if (reader != null) {
					reader.close();
				}
			} // read ok
	
			if (i != 0) {
				bufferedReader.close();
			}
		} catch (Exception e) {
			bReadFileOk = false;
		} finally
	
		{
			if (i != 0) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					bReadFileOk = false;
				}
			}
		}
	
	}
	/**
	 * Empties every display and scan list, creating any that are null; it runs before each online
	 * fetch so results never mix with the previous search. Notifying right after DataBaseReadIds
	 * is cleared sets the adapter's count to 0 before the other lists are emptied.
	 */
	private void clearArrays() {
		if (DataBaseReadIds == null) {
			DataBaseReadIds = new ArrayList<Integer>();
		} else {
			DataBaseReadIds.clear();
		}
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		if (DataBaseReadNames == null) {
			DataBaseReadNames = new ArrayList<String>();
		} else {
			DataBaseReadNames.clear();
		}
	
		if (DataBaseReadOverride == null) {
			DataBaseReadOverride = new ArrayList<Integer>();
		} else {
			DataBaseReadOverride.clear();
		}
		if (DataBaseNumPointsString == null) {
			DataBaseNumPointsString = new ArrayList<String>();
		} else {
			DataBaseNumPointsString.clear();
		}
		if (DataBaseWeightValue == null) {
			DataBaseWeightValue = new ArrayList<Float>();
		} else {
			DataBaseWeightValue.clear();
		}
	
		if (DataBasePointsValue == null) {
			DataBasePointsValue = new ArrayList<Double>();
		} else {
			DataBasePointsValue.clear();
		}
	
		if (scandbaseId == null) {
			scandbaseId = new ArrayList<Integer>();
		} else {
			scandbaseId.clear();
		}
		if (scanName == null) {
			scanName = new ArrayList<String>();
		} else {
			scanName.clear();
		}
		if (scanServing == null) {
			scanServing = new ArrayList<String>();
		} else {
			scanServing.clear();
		}
		if (scanProtein == null) {
			scanProtein = new ArrayList<Float>();
		} else {
			scanProtein.clear();
		}
		if (scanCarbs == null) {
			scanCarbs = new ArrayList<Float>();
		} else {
			scanCarbs.clear();
		}
		if (scanFat == null) {
			scanFat = new ArrayList<Float>();
		} else {
			scanFat.clear();
		}
		if (scanFiber == null) {
			scanFiber = new ArrayList<Float>();
		} else {
			scanFiber.clear();
		}
		if (scanOverRide == null) {
			scanOverRide = new ArrayList<Integer>();
		} else {
			scanOverRide.clear();
		}
		if (scanSource == null) {
			scanSource = new ArrayList<Integer>();
		} else {
			scanSource.clear();
		}
		if (scanUserCreated == null) {
			scanUserCreated = new ArrayList<Integer>();
		} else {
			scanUserCreated.clear();
		}
		if (scanPoints == null) {
			scanPoints = new ArrayList<String>();
		} else {
			scanPoints.clear();
		}
		if (scanNumPoints == null) {
			scanNumPoints = new ArrayList<Float>();
		} else {
			scanNumPoints.clear();
		}
		if (scanType == null) {
			scanType = new ArrayList<Integer>();
		} else {
			scanType.clear();
		}
	}
	/**
	 * Explicit searches from this button or the keyboard turn ranking on; a brand pick turns it
	 * off.
	 */
	private class mSearchSelected implements OnClickListener {
		public void onClick(View v) {
			bLimitResults = true;
			hideKeyboard();
			performSearch();
		}
	}
	private class mScanSelected implements OnClickListener {
		public void onClick(View v) {
			launchScanner();
		}
	}
	/**
	 * Returns to category mode, which also clears the query box.
	 */
	private class mReturnToCategorys implements OnClickListener {
		public void onClick(View v) {
			bCategoryScreen = true;
			refreshDisplay();
		}
	}
	/**
	 * Only the keyboard's search action is consumed; any other action returns false and is passed
	 * on.
	 */
	private class mSearchStringAction implements OnEditorActionListener {
		public boolean onEditorAction(TextView textView, int actionId,
				KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				bLimitResults = true;
				performSearch();
				handled = true;
			}
			return handled;
		}
	}
	/**
	 * Renders result rows from the six display lists, with the count taken from DataBaseReadIds; a
	 * new row view is inflated on each call.
	 */
	private class DataBaseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
	
		public DataBaseAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return DataBaseReadIds != null ? DataBaseReadIds.size() : 0;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			int iOverride;
			// guard against positions past the end of the list
			if (position >= DataBaseReadIds.size()) {
				view = null;
			} else {
				iOverride = DataBaseReadOverride.get(position);
				view = mInflater.inflate(R.layout.row_diary_entry, null);
				RelativeLayout layout1 = (RelativeLayout) view
						.findViewById(R.id.row_diary_entry);

				DecimalFormat df = new DecimalFormat("#.##");
				ViewHolder holder = new ViewHolder();
				if (holder != null) {
					holder.text = (TextView) view
							.findViewById(R.id.row_diary_item1);
					holder.text2 = (TextView) view
							.findViewById(R.id.row_diary_item2);
					holder.pointsButton = (Button) view
							.findViewById(R.id.row_button_num_points);
					view.setTag(holder);
					holder.text.setSingleLine(true);
					holder.text.setText(DataBaseReadNames.get(position));
					holder.text2.setText(DataBaseNumPointsString.get(position));
	
					// Measures the name against the label's current width and allows wrapping when
					// it does not fit; a label that has not been measured yet reports width 0, so
					// any name counts as too large.
					boolean bIsIt = isTooLarge(holder.text,
							DataBaseReadNames.get(position));
					if (bIsIt) {// too large
						holder.text.setSingleLine(false);
	
					}
	
					// Points are shown with at most two decimals, e.g. 3.456 as 3.46 and 4.0 as 4.
					holder.pointsButton.setText(df.format(DataBasePointsValue.get(position)));
	
					Drawable d = getResources().getDrawable(R.drawable.foodcirclebutton);
					holder.pointsButton.setBackgroundDrawable(d);
	
					// The placeholder row (override 1299) hides its points button and gets its own
					// background, rows with override 1 get another, and all other rows are
					// transparent.
					if (iOverride == 1299) {
						view.setBackgroundColor(-1145324545);
						holder.pointsButton.setVisibility(View.INVISIBLE);
	
					} else if (iOverride == 1) {
						view.setBackgroundColor(-1442801408);
						holder.pointsButton.setVisibility(View.VISIBLE);
					} else {
						view.setBackgroundColor(0);
						holder.pointsButton.setVisibility(View.VISIBLE);
	
					}
				}
			}
			return view;
		}
		class ViewHolder {
			TextView text;
			TextView text2;
			TextView text3;
			TextView text4;
			TextView text5;
			TextView text6;
			Button pointsButton;
		}
		private boolean isTooLarge(TextView text, String newText) {
			float textWidth = text.getPaint().measureText(newText);
			return (textWidth >= text.getMeasuredWidth());
		}
	}
	/**
	 * One text row per category, in categoryNames order.
	 */
	private class CategoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public CategoryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return categoryIds != null ? categoryIds.size() : 0;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (position >= categoryIds.size()) {
				view = null;
			} else {
				view = mInflater.inflate(R.layout.row_diary_category, null);
				ViewHolder holder = new ViewHolder();
				view.setTag(holder);
				holder.text = (TextView) view.findViewById(R.id.row_category_text);
				holder.text.setText(categoryNames.get(position));
			}
			return view;
		}
		class ViewHolder {
			TextView text;
		}
	}
	/**
	 * Fills the local tables from two bundled CSV files, food rows first and then fixed rows, read
	 * by header name as ISO-8859-1. The horizontal dialog advances one step after every 251 rows;
	 * the counter carries over between the two files.
	 */
	private class buildDataBase extends AsyncTask<String, Void, Void> {
		private final ProgressDialog dialog = new ProgressDialog(getActivity());
	
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Building Ready Favourites ...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
		}
	
		@Override
		protected Void doInBackground(final String... args) {
			float numPasses;
			float onePercent;
			CsvReader reader = null;
			onePercent = 250;
			numPasses = 0;
			Charset charset = Charset.forName("ISO-8859-1");
	
			try {
				reader = new CsvReader(myActivity.getAssets().open(
						"fooddatabase.csv"), charset);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				reader = null;
			} catch (IOException e) {
				e.printStackTrace();
				reader = null;
			}
			try {
				reader.readHeaders();
			} catch (IOException e) {
				reader = null;
				e.printStackTrace();
			}
	
			try {
				String sName, sProtein, sCarbs, sFat, sFiber, sPer, sPortion;
				String sCateogry, sCateogryII, sukval, susaval, soverride;
				float iProtein, iCarbs, iFat, iFiber;
				int iPer, iPortion, iCategory, iCategoryII, iUKVal, iUSAVal, iOverride;
				while (reader.readRecord()) {
	
					sName = reader.get("Name");
					sProtein = reader.get("Protein");
					sCarbs = reader.get("Carbs");
					sFat = reader.get("Fat");
					sFiber = reader.get("Fiber");
					sPer = reader.get("Per");
					sPortion = reader.get("Portion");
					sCateogry = reader.get("Cateogry");
					sCateogryII = reader.get("Secondcat");
					sukval = reader.get("ukval");
					susaval = reader.get("usaval");
					soverride = reader.get("override");
	
					iProtein = Utils.convertStringToFloat(sProtein);
					iCarbs = Utils.convertStringToFloat(sCarbs);
					iFat = Utils.convertStringToFloat(sFat);
					iFiber = Utils.convertStringToFloat(sFiber);
					iPer = Utils.convertStringToInt(sPer);
					iPortion = Utils.convertStringToInt(sPortion);
					iCategory = Utils.convertStringToInt(sCateogry);
					iCategoryII = Utils.convertStringToInt(sCateogryII);
					iUKVal = Utils.convertStringToInt(sukval);
					iUSAVal = Utils.convertStringToInt(susaval);
					iOverride = Utils.convertStringToInt(soverride);
	
					appState.DBaseManager[10].DBFoodData
							.insertEntry(sName, iProtein, iCarbs, iFat, iFiber,
									iPer, iPortion, iCategory, iCategoryII,
									iUKVal, iUSAVal, iOverride);
					numPasses += 1;
					if (numPasses > onePercent) {
						dialog.incrementProgressBy(1);
						numPasses = 0;
					}
				}
			} catch (IOException e) {
				reader = null;
				e.printStackTrace();
			}
			if (reader != null) {
				reader.close();
			}
	
			try {
				reader = new CsvReader(myActivity.getAssets().open(
						"fixeddatabase.csv"), charset);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				reader = null;
			} catch (IOException e) {
				e.printStackTrace();
				reader = null;
			}
			try {
				reader.readHeaders();
			} catch (IOException e) {
				reader = null;
				e.printStackTrace();
			}
	
			try {
				String sDescription, sNumItems, sPoritionSize, sFoodWeight;
				String sPortionType, sUSAPoints, sUKPoints, sCateogry, sCateogryII;
	
				int iNumItems, iPoritionSize, iFoodWeight;
				int iPortionType, iUSAPoints, iUKPoints, iCateogry, iCateogryII;
				while (reader.readRecord()) {
	
					sDescription = reader.get("description");
					sNumItems = reader.get("numitems");
					sPoritionSize = reader.get("portionsize");
					sFoodWeight = reader.get("foodweight");
					sPortionType = reader.get("portiontype");
					sUSAPoints = reader.get("usapoints");
					sUKPoints = reader.get("ukpoints");
					sCateogry = reader.get("category");
					sCateogryII = reader.get("categoryII");
	
					iNumItems = Utils.convertStringToInt(sNumItems);
					iPoritionSize = Utils.convertStringToInt(sPoritionSize);
					iFoodWeight = Utils.convertStringToInt(sFoodWeight);
					iPortionType = Utils.convertStringToInt(sPortionType);
					iUSAPoints = Utils.convertStringToInt(sUSAPoints);
					iUKPoints = Utils.convertStringToInt(sUKPoints);
					iCateogry = Utils.convertStringToInt(sCateogry);
					iCateogryII = Utils.convertStringToInt(sCateogryII);
	
					appState.DBaseManager[10].DBFoodData
							.insertFixedEntry(sDescription, iNumItems,
									iPoritionSize, iFoodWeight, iPortionType,
									iUSAPoints, iUKPoints, iCateogry, iCateogryII);
	
					numPasses += 1;
					if (numPasses > onePercent) {
						dialog.incrementProgressBy(1);
						numPasses = 0;
					}
				}
			} catch (IOException e) {
				reader = null;
				e.printStackTrace();
			}
			if (reader != null) {
				reader.close();
			}
			return null;
	
		}
		@Override
		protected void onPostExecute(final Void unused) {
			// The count is refreshed only when the dialog is still showing at the end.
			if (dialog.isShowing()) {
				dialog.dismiss();
				mTotalFoodCount = appState.DBaseManager[10]
						.DBFoodData.count();
			}
		}
	}
	/**
	 * Online search task. onPreExecute replaces any progress dialog and clears all lists on the
	 * main thread, doInBackground does the network work, and onPostExecute dismisses the dialog
	 * and hands the results to onLineResultsFinalise.
	 */
	private class fetchFromDatabase extends AsyncTask<String, Void, Void> {
	
		@Override
		protected void onPreExecute() {
	
			if (pd != null) {
	
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
	
			pd = new ProgressDialog(myContext);
	
			pd.setMessage("Searching Online Database ...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			// Clearing on the main thread before the fetch starts leaves the list empty while the
			// worker fills the scan lists.
			clearArrays();
	
		}
		@Override
		protected Void doInBackground(final String... args) {
			retrieveFromServer();
			return null;
		}
		@Override
		protected void onPostExecute(final Void unused) {
			if (pd != null) {
	
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			onLineResultsFinalise();
		}
	}
	
}
