/*
 * Searches an online food database by free text or barcode and lists the results inside a tab. The
 * search button, the keyboard search action, a passed term and a scanned barcode all start the
 * fetchFromDatabase task. Its worker thread calls fetchFromServer, which parses a CSV from a
 * primary or backup server into staging lists. onPostExecute copies the staged rows into the list
 * that DataBaseAdapter renders, and tapping a row opens a detail or barcode-submit screen. Scan
 * results arrive through onActivityResult or through static flags on TabsFragmentActivity that
 * resumeCode reads. Database slot 10 on MyApplication is opened on create and resume and released
 * on pause and destroy.
 */
package com.lansatec.ultimatelibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.csvreader.CsvReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class Tab3SmartFragment extends Fragment {
	/**
	 * myContext and myActivity both hold getActivity(). resumeCode refreshes them, because a
	 * retained instance can be attached to a newly created activity.
	 */
	private Context myContext;
	private FragmentActivity myActivity;

	private Button mSearchButton, mScanButton;

	private EditText edtSearchString;

	private ListView listView;

	/**
	 * First visible list row. saveValues captures it and restoreValues reapplies it whenever
	 * initScreen re-binds the views; onCreate resets it to 0.
	 */
	private int mSelectedPosition;

	private DataBaseAdapter myAdapter;

	/**
	 * Copy of the search box text, held across initScreen so the typed text carries over to the
	 * EditText it looks up again.
	 */
	private String theSearchString;

	/**
	 * Reset to false at the start of every fetchFromServer and set to true when a CSV row has
	 * onlineId -22345; that row itself is never listed or counted.
	 */
	private boolean bCheckNutrionix = false;

	/**
	 * The search task in flight. start_online_search, onPause and onDestroy cancel it through
	 * clearAsyncTask before it is replaced or the screen goes away.
	 */
	private fetchFromDatabase myFetchTask = null;

	/**
	 * Spinner shown by onPreExecute. onPostExecute dismisses it; onPause and onDestroy also null
	 * it, so a later onPostExecute skips it through its null check.
	 */
	private ProgressDialog pd;

	/**
	 * Outcome of the last fetch. retrieveFromServer and fetchFromServer write it on the worker
	 * thread, and onLineResultsFinalise reads it on the UI thread, where false shows an error
	 * toast instead of refreshing the list.
	 */
	private boolean bReadFileOk;
	private AlertDialog ad;

	/**
	 * True whenever the fragment has an arguments bundle. It selects the FromDatabase variants of
	 * the scanner and scanner-config screens, and it keeps the passed date instead of resetting to
	 * today.
	 */
	private boolean bLaunchedFromTracker;
	/**
	 * One-shot request from the arguments to open the scanner. resumeCode clears it after its
	 * first run, whether or not the scanner actually opened.
	 */
	private boolean bLaunchScanner = false;
	/**
	 * True when the arguments carry a non-empty search term; resumeCode runs that search once and
	 * then clears the flag.
	 */
	private boolean bAutoStartSearch;

	/**
	 * Target diary date. The month is zero-based as in Calendar.MONTH and is passed unchanged to
	 * Calendar.set in launchAddToCode and to the dining-out screen.
	 */
	private int mDateDay = 0;
	private int mDateMonth = 0;
	private int mDateYear = 0;

	/**
	 * Meal slot from the arguments, or -1 when absent. In that case launchAddToCode falls back to
	 * Utils.getTimeOfDay().
	 */
	private int mTimeofDay;
	private String mSentTerm;

	/**
	 * After resumeCode this holds only FOOD_WEIGHT_TYPE_GRAMS or FOOD_WEIGHT_TYPE_OZS.
	 */
	private int mDefaultFoodWeight;

	/**
	 * Read from the general database in resumeCode. checkForFreeItems adds built-in free items
	 * only when this value differs from CARRYOVER_DISABLED.
	 */
	private int iCarryOver = Utils.CARRYOVER_DISABLED;

	// check boolean, if true reload the page from the server.
	private boolean bReloadOnResume;

	private static final String TAG = Tab3SmartFragment.class.getSimpleName();

	private static final String BARCODE = "BARCODE";
	private static final String FORMAT = "format";
	private static final String PIC2SHOP_PACKAGE = "com.visionsmarts.pic2shop";
	private static final String ZXING_PACKAGE = "com.google.zxing.client.android";
	/**
	 * Request code passed to startActivityForResult for the external scanner apps and matched
	 * again in onActivityResult.
	 */
	private static final int REQUEST_CODE = 49374;

	/**
	 * Sent as the SCAN_FORMATS extra, so the external scanners accept only these product barcode
	 * formats.
	 */
	private static final String PRODUCT_CODE_TYPES = "UPC_A,UPC_E,EAN_8,EAN_13";

	/**
	 * HTTP status of the last downloadUrl call, or -1 when that call threw IOException.
	 * fetchFromServer reads it right after each download to decide on the backup server and on
	 * success.
	 */
	private int statusCode;

	private MyApplication appState;

	/**
	 * Scanner choice from the newScannerTypeII preference. 0 and 1 open in-app screens and 2 and 3
	 * external apps; any other value falls to the final branch of launchScanner.
	 */
	private int mScannerType;
	/**
	 * Rows counted by fetchFromServer, built-in free items included but marker rows excluded. A
	 * count of zero produces the "No entries found" row.
	 */
	private int mNumberRecordsRead;
	/**
	 * Copy of mNumberRecordsRead, taken in doInBackground after each fetch.
	 */
	private int mTotalItems;
	/**
	 * True when the URL-encoded search text parses as a number. It selects the barcode endpoint
	 * and adds the submit-barcode row.
	 */
	private boolean bAllNumbers;

	/**
	 * The list the adapter renders. It is refilled only on the UI thread in onPostExecute and
	 * emptied in clearArrays.
	 */
	private ArrayList<databaseEntry> databaseEntryArrayList;
	/**
	 * Staging list filled on the worker thread during a fetch and then copied into
	 * databaseEntryArrayList.
	 */
	private ArrayList<databaseEntry> tempDatabaseEntryArrayList;
	/**
	 * Rows that follow the -12345 marker in the CSV. They set bMorePortions on matching main rows
	 * and are handed whole to the detail screen as extraEntrys.
	 */
	private ArrayList<databaseEntry> databasExtraEntryArrayList;

	/**
	 * Inflates the merged search layout. initScreen wires its views later, looking them up through
	 * the activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// check to make sure not loading when container has no parent.
		if (container == null) {
			return null;
		}

		Log.d("Tab3Fragment", "onCreateView");

		// Replaces the calling thread's StrictMode policy with one that permits every operation,
		// so no thread-policy violation is flagged from here on.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		View view = inflater.inflate(R.layout.activity_smart_database_mergedview, container,
				false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained instance keeps its fields, such as the lists and dates, across activity
		// recreation, and onCreate does not run again. That is why resumeCode re-reads the
		// activity and re-binds the views.
		setRetainInstance(true);
		Log.d("Tab3Fragment", "onActivityCreated");
	}

	@Override
	public void onCreate(Bundle myBundle) {
		super.onCreate(myBundle);
		Log.d("Tab3Fragment", "onCreate");
		myContext = getActivity();
		myActivity = getActivity();
		appState = (MyApplication) myActivity.getApplication();

		// Any arguments bundle, even one without the expected keys, marks the launch as coming
		// from the tracker.
		Bundle bundle = this.getArguments();

		if (bundle != null) {
			Log.d("Tab3Fragment", "onCreateBUNDLE");
			bLaunchedFromTracker = true;
			bLaunchScanner = bundle.getBoolean("launchScanner", false);
			mTimeofDay = bundle.getInt("timeofday", -1);
			mSentTerm = bundle.getString("searchTerm");
			if (mSentTerm == null)
				mSentTerm = "";

			// For example, searchTerm "apple" sets bAutoStartSearch. A missing term has already
			// become "" above, which leaves the flag false.
			if (mSentTerm.length() > 0)
				bAutoStartSearch = true;
			else
				bAutoStartSearch = false;

			// Date keys missing from the bundle read as 0 through getInt's default.
			mDateYear = bundle.getInt("dateValueYear");
			mDateMonth = bundle.getInt("dateValueMonth");
			mDateDay = bundle.getInt("dateValueDay");
		} else {
			Log.d("Tab3Fragment", "NOBUNDLE");
			bLaunchedFromTracker = false;
			bLaunchScanner = false;
			bAutoStartSearch = false;
			mSentTerm = "";
			mTimeofDay = -1;

			// Without arguments, the target date is today, read from the device calendar.
			Calendar mainCalendar = Calendar.getInstance();
			mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			mDateYear = mainCalendar.get(Calendar.YEAR);
			mDateMonth = mainCalendar.get(Calendar.MONTH);
			mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);

		}

		mSelectedPosition = 0;

		// set up array list.
		databaseEntryArrayList = null;
		tempDatabaseEntryArrayList = null;
		databasExtraEntryArrayList = null;
		// The lists are nulled first so clearArrays allocates new empty ones. myAdapter is still
		// null at this point, so no notify happens.
		clearArrays();

		// The adapter reads databaseEntryArrayList directly, so that list must exist before
		// initScreen attaches the adapter.
		myAdapter = new DataBaseAdapter(getActivity());

		// Opens slot 10 early; resumeCode opens and loads it again on every resume.
		openDataBases();
		bReloadOnResume = false;
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d("Tab3Fragment", "onStart");
	}

	/**
	 * Becoming visible runs resumeCode, so the screen refreshes on tab switches as well as in
	 * onResume. Both paths may run for one appearance, which is why resumeCode clears every
	 * one-shot flag it uses.
	 */
	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (visible) {
			Log.d("Tab3Fragment", "VISIBLE NOW");
			resumeCode();
		} else {
			Log.d("Tab3Fragment", "Not visible anymore.");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Tab3Fragment", "onResume");
		resumeCode();
	}

	/**
	 * Re-binds everything to the current activity and then acts on pending work. A barcode result
	 * wins over an auto-start term, which wins over a cancelled scan.
	 */
	private void resumeCode() {
		Log.d("Tab3Fragment", "resumeCode");

		myActivity = getActivity();
		myContext = getActivity();
		appState = (MyApplication) myActivity.getApplication();

		// new database paradigm
		appState.createAndResumeDbase(10,myActivity,myContext);

		try {
			// loadDb and returnCarryOver share one try block, so an IOException from loadDb leaves
			// iCarryOver at its previous value.
			appState.DBaseManager[10].DBFoodData.loadDb(myContext);
			iCarryOver = appState.DBaseManager[10].DBGeneral.returnCarryOver();
		} catch (IOException e) {
			e.printStackTrace();
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(myContext);

		// The measurementSelected preference defaults to "0" when unset.
		String mPrefVal = prefs.getString("measurementSelected", "0");
		mDefaultFoodWeight = Utils.convertStringToInt(mPrefVal);

		mScannerType = Utils.convertStringToInt(prefs.getString(
				"newScannerTypeII", "99"));

		// only ounces and grams available for database.
		if ((mDefaultFoodWeight == Utils.FOOD_WEIGHT_TYPE_GRAMS)
				|| (mDefaultFoodWeight == Utils.FOOD_WEIGHT_TYPE_ML)) {
			// Millilitres collapse to grams, and every value other than grams or millilitres
			// becomes ounces.
			mDefaultFoodWeight = Utils.FOOD_WEIGHT_TYPE_GRAMS;
		} else
			mDefaultFoodWeight = Utils.FOOD_WEIGHT_TYPE_OZS;

		// Save before initScreen and restore after it, so typed text and scroll position move to
		// the views it looks up again.
		saveValues();
		initScreen();
		restoreValues();

		// Without tracker arguments, the date is reset to today on every resume, so a screen left
		// open past midnight targets the new day.
		if (!bLaunchedFromTracker) {

			Calendar mainCalendar = Calendar.getInstance();
			mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			mDateYear = mainCalendar.get(Calendar.YEAR);
			mDateMonth = mainCalendar.get(Calendar.MONTH);
			mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);

		}

		// The scanner opens only when neither static flag is set, so a pending result or
		// cancellation is handled further down instead.
		if (bLaunchScanner) {
			if ((!TabsFragmentActivity.bBarCodeResult)
					&& (!TabsFragmentActivity.bBarCodeCancelled)) {
				Log.d("Tab3Fragment", "remumeCodeLaunchScanner");
				launchScanner();
			}
		}

		bLaunchScanner = false;

		// Set by launchSubmitFood or by opening an OVERRIDE_OLD_DATA entry. The search then
		// repeats with the current text when the fragment comes back.
		if (bReloadOnResume == true) {
			bReloadOnResume = false;

			performSearch();
		}

		hideKeyboard();

		// Gives focus to the activity's content root, taking it away from the search box.
		View view = myActivity.findViewById(android.R.id.content);

		view.setFocusable(true);
		view.requestFocus();
		view.setFocusableInTouchMode(true);

		// handle barcode scans.
		if (TabsFragmentActivity.bBarCodeResult == true) {


			Log.d("Tab3Fragment", "TabsFragmentActivity.bBarCodeResult");


			// A scan result left in TabsFragmentActivity's static fields is searched here. The
			// flag is cleared afterwards so a later resumeCode does not search it again.
			edtSearchString.setText(TabsFragmentActivity.mBarCodeString);
			performSearch();

			TabsFragmentActivity.bBarCodeResult = false;

		}  else if (bAutoStartSearch) {
			// Cleared before searching, so another resumeCode in the same appearance does not
			// repeat the search.
			bAutoStartSearch = false;
			edtSearchString.setText(mSentTerm);
			performSearch();
		}else if (TabsFragmentActivity.bBarCodeCancelled == true) {
			// barcode scanning was cancelled, show tip bubble again.
			Log.d("Tab3Fragment", "TabsFragmentActivity.bBarCodeCancelled");
			// Reached only when no scan result and no auto-start term are pending; the flag is
			// cleared so the tip shows once per cancellation.
			TabsFragmentActivity.bBarCodeCancelled = false;

			scannerChange.show(getActivity());

		} 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appState = (MyApplication) myActivity.getApplication();
		// Cancelling the task keeps its onPostExecute from updating a screen that is going away.
		// onPause performs the same teardown.
		clearAsyncTask(myFetchTask);
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}

		// Releases slot 10. resumeCode reopens it when the screen returns.
		appState.pauseAndDestroyDbase(10);
	}

	@Override
	public void onPause() {
		super.onPause();
		appState = (MyApplication) myActivity.getApplication();
		clearAsyncTask(myFetchTask);
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}

		appState.pauseAndDestroyDbase(10);
	}

	/**
	 * Same open-and-load as resumeCode but without the carry-over read; any exception is only
	 * printed.
	 */
	private void openDataBases() {
		// new database paradigm
		appState.createAndResumeDbase(10,myActivity,myContext);
		try {
			appState.DBaseManager[10].DBFoodData.loadDb(myContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures, for example when the fragment has no view or activity yet, are logged rather than
	 * thrown.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		} catch (Exception e) {

			Log.e("Tab3Fragment", "hideKeyboard");
			Log.e("Tab3Fragment", "Exception", e);

		}
	}

	/**
	 * Views are looked up through the activity, not the fragment's own view. Every call attaches
	 * fresh listeners and re-attaches myAdapter to the list.
	 */
	private void initScreen() {

		edtSearchString = (EditText) myActivity.findViewById(R.id.smart_searchtext);
		edtSearchString.setOnEditorActionListener(new mSearchStringAction());

		mSearchButton = (Button) myActivity.findViewById(R.id.smart_searchdatabase);
		mSearchButton.setOnClickListener(new mSearchSelected());

		mScanButton = (Button) myActivity.findViewById(R.id.smart_barcodescanner);
		mScanButton.setOnClickListener(new mScanSelected());

		Button iDiningButton = (Button) myActivity.findViewById(R.id.smart_diningout);
		iDiningButton.setOnClickListener(new mDiningSelect());

		listView = (ListView) myActivity.findViewById(R.id.smart_mainListView);
		listView.setFastScrollEnabled(true);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(mMessageClickedHandler);
		// Divider is a horizontal gradient running from transparent at both ends to opaque black
		// in the middle, 2 pixels high.
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[] {0,0xFF000000,0}));
		listView.setDividerHeight(2);

	}

	/**
	 * Re-binds the views after a configuration change and carries over text and scroll position
	 * the same way resumeCode does.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		saveValues();
		initScreen();
		restoreValues();
	}

	/**
	 * getFirstVisiblePosition gives the top row; for example, 12 when rows 12 onward are showing.
	 * restoreValues scrolls back to that row.
	 */
	private void saveValues() {
		if (edtSearchString != null) {
			theSearchString = Utils.getStringFromEditText(edtSearchString);
		}

		// save list scroll position.
		if (listView != null)
			mSelectedPosition = listView.getFirstVisiblePosition();
	}

	private void restoreValues() {

		if (edtSearchString != null) {
			edtSearchString.setText(theSearchString);
		}

		// restore list scroll position.
		if (listView != null)
			listView.setSelection(mSelectedPosition);

	}

	/**
	 * Handles results only from the external scanners started with REQUEST_CODE. A result other
	 * than RESULT_OK is ignored without any message.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e("BARCODEDABASE","onActivityResult");
		if (requestCode == REQUEST_CODE) {

			if (resultCode == Activity.RESULT_OK) {

				// The code is looked up under "BARCODE" first and "SCAN_RESULT" second, so a reply
				// carrying either key is accepted.
				String barcode = data.getStringExtra("BARCODE");
				if (barcode == null) {
					barcode = data.getStringExtra("SCAN_RESULT");
				}

				if (barcode != null) {
					// Handle successful scan
					String barcodeFormat = data.getStringExtra("format");

					Log.d(TAG, "Scanned barcode: " + barcode + " of format: "
							+ barcodeFormat);

					if (edtSearchString != null) {
						edtSearchString.setText(barcode);

						// start_online_search is called directly, which skips performSearch's
						// two-character minimum.
						start_online_search();
					} else {
						new CustomToast(myActivity,
								myContext
										.getString(R.string.scan_error_badintent))
								.showLong();
					}

				} else {
					new CustomToast(myActivity,
							myContext
									.getString(R.string.scan_error_badintent))
							.showLong();
				}
			}
		}
	}

	/**
	 * Checks for a camera, then routes on mScannerType. Types 0 and 1 open in-app screens that
	 * need the CAMERA permission, and types 2 and 3 send a SCAN intent to an external app. The
	 * final branch either requests the permission or sends the user to scanner setup.
	 */
	private void launchScanner()
	{
		PackageManager pm = getActivity().getPackageManager();
		boolean frontCam, rearCam, hasCamera;
		// Either a front or a rear camera is enough to proceed.
		frontCam = pm.hasSystemFeature("android.hardware.camera.front");
		rearCam = pm.hasSystemFeature("android.hardware.camera");
		if(!frontCam && !rearCam)
			hasCamera = false;
		else
			hasCamera = true;

		if (!hasCamera) {
			AlertDialog.Builder downloadDialog = MyDialog.create(getActivity(),getActivity().getLayoutInflater(),"No camera", "Your device is reporting it does not have a camera.\nScanning requires your devices to have a camera.");
			downloadDialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					});
			downloadDialog.show();
		}
		else
		{
			// scanner not cancelled.
			TabsFragmentActivity.bBarCodeCancelled = false;

			boolean bFreeToLaunch = true;

			// Only the in-app scanners check the permission. When it is missing, bFreeToLaunch is
			// false and control reaches the final else.
			if ((mScannerType==0) || (mScannerType==1)) {
				int permissionCheck = ContextCompat.checkSelfPermission(myActivity,
						Manifest.permission.CAMERA);

				if (permissionCheck!=PackageManager.PERMISSION_GRANTED)
					bFreeToLaunch = false;
			}

			if ((mScannerType == 0) && bFreeToLaunch) {
				// Launch built in Scanner

				if (bLaunchedFromTracker == true) {
					// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the screen at the
					// top of the task instead of stacking another copy.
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
			} else if ((mScannerType == 1) && bFreeToLaunch) {

				if (bLaunchedFromTracker == true) {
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
				// pic2shop

				if (!Utils.isIntentAvailableBool(myActivity,
						PIC2SHOP_PACKAGE))
					scannerNotInstalled(myContext
							.getString(R.string.database_notinstalledscanner));
				else {
					// setPackage pins the scan intent to the chosen app, and CATEGORY_DEFAULT is
					// added so implicit-intent resolution matches it.
					Intent intentScan = new Intent("com.visionsmarts.pic2shop.SCAN");
					setPackage(intentScan,mScannerType);
					intentScan.addCategory(Intent.CATEGORY_DEFAULT);

					String stringDesiredBarCodeFormats = Tab3SmartFragment.PRODUCT_CODE_TYPES;

					if (stringDesiredBarCodeFormats != null) {
						intentScan.putExtra("SCAN_FORMATS",
								stringDesiredBarCodeFormats);
					}

					// If the app cannot be resolved at launch despite the earlier check, the
					// failure is handled like a missing scanner.
					try {
						startActivityForResult(intentScan, REQUEST_CODE);
					} catch (ActivityNotFoundException anfe) {
						scannerNotInstalled(myContext
								.getString(R.string.database_notinstalledscanner));
					}
				}
			} else if (mScannerType == 3) {
				// ZXing

				if (!Utils.isIntentAvailableBool(myActivity,
						ZXING_PACKAGE))
					scannerNotInstalled(myContext
							.getString(R.string.database_notinstalledscanner));
				else {
					Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
					setPackage(intentScan,mScannerType);

					intentScan.addCategory(Intent.CATEGORY_DEFAULT);

					String stringDesiredBarCodeFormats = Tab3SmartFragment.PRODUCT_CODE_TYPES;

					if (stringDesiredBarCodeFormats != null) {
						intentScan.putExtra("SCAN_FORMATS",
								stringDesiredBarCodeFormats);
					}

					try {
						startActivityForResult(intentScan, REQUEST_CODE);
					} catch (ActivityNotFoundException anfe) {
						scannerNotInstalled(myContext
								.getString(R.string.database_notinstalledscanner));
					}
				}
			} else {

				// Reached when an in-app scanner lacks the permission, or when mScannerType is
				// outside 0 to 3. In the second case the pick-a-scanner message is shown and the
				// settings screen opens.
				if (!bFreeToLaunch) {
					// When the system reports an earlier refusal, an explanation appears first and
					// the request follows on OK; otherwise the request is made at once. The answer
					// arrives in onRequestPermissionsResult.
					if (ActivityCompat.shouldShowRequestPermissionRationale(myActivity,
							Manifest.permission.CAMERA)) {
						AlertDialog.Builder builder = MyDialog.create(myActivity,myActivity.getLayoutInflater(),"Not granted permission","You have not granted permission to this app to access your devices camera so you can not scan. In order to scan you must allow the app to access the camera.");
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								requestPermissions(new String[] { Manifest.permission.CAMERA },MY_PERMISSIONS_REQUEST_CAMERA);
							}
						});

						AlertDialog alert = builder.create();
						alert.show();
					} else {
						requestPermissions(new String[]{Manifest.permission.CAMERA},MY_PERMISSIONS_REQUEST_CAMERA);
					}
				}
				else
					scannerNotInstalled(myContext.getString(R.string.database_pickscanner));
			}
		}
	}

	/**
	 * Request code that ties requestPermissions calls to onRequestPermissionsResult.
	 */
	private final static int MY_PERMISSIONS_REQUEST_CAMERA = 123;
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Granting does not start the scanner. The dialog asks the user to tap the
					// scan button again.
					AlertDialog.Builder builder = MyDialog.create(myActivity,myActivity.getLayoutInflater(),"Thank You","Now you have allowed us to use your camera, please press the scanner button again to get going.");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					AlertDialog alert = builder.create();
					alert.show();

				} else {
					AlertDialog.Builder builder = MyDialog.create(myActivity,myActivity.getLayoutInflater(),"Sorry","As you have declined to give us permission you will be unable to use the barcode scanner. If you did this by mistake selecting the scanner will give you another chance to say yes.");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
				return;
			}
		}
	}

	/**
	 * Shows the message, then opens the scanner settings screen, using the FromDatabase variant
	 * when the fragment was launched with arguments.
	 */
	private void scannerNotInstalled(String message) {

		if (bLaunchedFromTracker == true) {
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
	 * Intent.setPackage is looked up once, by reflection, when the class loads. The field is null
	 * if the method is absent, and setPackage then leaves intents untouched.
	 */
	public static final Method PACKAGE_SETTER;
	static {
		Method temp;
		try {
			temp = Intent.class.getMethod("setPackage", String.class);
		} catch (NoSuchMethodException nsme) {
			temp = null;
		}
		PACKAGE_SETTER = temp;
	}

	/**
	 * Only types 2 and 3 are passed in from launchScanner: 3 pins ZXING_PACKAGE and 2 pins
	 * PIC2SHOP_PACKAGE. Reflection failures are only logged.
	 */
	private static void setPackage(Intent intent, int scanner_selected) {
		Method method = PACKAGE_SETTER; // single read from static field
		try {
			if (method != null) {
				String PACKAGE = "";
				if (scanner_selected == 3)
					PACKAGE = ZXING_PACKAGE;
				else if (scanner_selected == 2)
					PACKAGE = PIC2SHOP_PACKAGE;

				method.invoke(intent, PACKAGE);
			}
		} catch (InvocationTargetException ite) {
			Log.w(TAG, ite.getTargetException());
		} catch (IllegalAccessException iae) {
			Log.w(TAG, iae);
		}
	}

	/**
	 * Checks the raw box length, spaces included. "a" shows the two-character toast, while "a " or
	 * "ab" starts a search.
	 */
	private void performSearch() {
		hideKeyboard();
		if ((edtSearchString != null) && (edtSearchString.length() >= 2)) {
			start_online_search();
		} else {
			new CustomToast(myActivity,
					myContext.getString(R.string.database_mintwochars))
					.show();
		}
	}

	// strips double quote, percent, apostrophe, asterisk and bracket characters.
	public String removeIllegalChars(String s) {
		char charA = '"';
		char charB = '%';
		char charC = '\'';
		char charD = '*';
		char charE = '(';
		char charF = ')';

		// The buffer starts at the input's length. Each kept character goes to the next slot and
		// each dropped one shortens the buffer by one, so the kept characters fill it exactly. For
		// "a%b", 'a' goes to slot 0, '%' cuts the length to 2 and 'b' goes to slot 1, giving "ab".
		StringBuffer r = new StringBuffer(s.length());
		r.setLength(s.length());
		int current = 0;
		for (int i = 0; i < s.length(); i++) {
			char cur = s.charAt(i);
			if (cur != charA && cur != charB && cur != charC && cur != charD
					&& cur != charE && cur != charF) {
				r.setCharAt(current++, cur);
			} else {
				r.setLength(r.length() - 1);
			}
		}
		return r.toString();
	}

	// ////////////////////////////////////////////////////////////////
	// ///////////// SEARCH SELECTED ///////////////////////////////
	// ///////////////////////////////////////////////////////////////
	private class mSearchSelected implements android.view.View.OnClickListener {

		public void onClick(View v) {
			hideKeyboard();

			performSearch();
		}
	}

	// ////////////////////////////////////////////////////////////////
	// ///////////// SCAN SELECTED ///////////////////////////////
	// ///////////////////////////////////////////////////////////////
	private class mScanSelected implements android.view.View.OnClickListener {

		public void onClick(View v) {

			launchScanner();
		}
	}

	// ////////////////////////////////////////////////////////////////
	// ///////////// SELECT DINING OUT SELECTED //////////////////
	// ///////////////////////////////////////////////////////////////
	private class mDiningSelect implements android.view.View.OnClickListener {

		public void onClick(View v) {

			// The dining-out screen receives the fragment's meal slot and target date, with
			// builtIn set to false.
			Intent setupActivity = new Intent(getActivity(),
					Form_RestaurantList.class);

			Bundle bundle = new Bundle();
			bundle.putBoolean("builtIn", false);
			bundle.putInt("timeofday", mTimeofDay);
			bundle.putInt("dateValueYear", mDateYear);
			bundle.putInt("dateValueMonth", mDateMonth);
			bundle.putInt("dateValueDay", mDateDay);

			setupActivity.putExtras(bundle);
			startActivity(setupActivity);
			myActivity.overridePendingTransition(R.anim.trans_left_in,
					R.anim.trans_left_out);
		}
	}

	// ////////////////////////////////////////////////////////////////
	// ///////////// SEARCH SELECTED ///////////////////////////////
	// ///////////////////////////////////////////////////////////////
	private class mSearchStringAction implements TextView.OnEditorActionListener {

		public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
			boolean handled = false;
			// Only the keyboard's search action is consumed. Returning false for other actions
			// leaves their default handling in place.
			if (arg1 == EditorInfo.IME_ACTION_SEARCH) {

				performSearch();

				handled = true;
			}
			return handled;
		}

	}

	private android.widget.AdapterView.OnItemClickListener mMessageClickedHandler = new android.widget.AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

		    int realposition = position;

			// Positions past the list belong to the placeholder row that getCount adds for an
			// empty list. For example, an empty list reports a count of 1, so a tap at position 0
			// is at least size 0 and shows the toast.
			if (realposition >= databaseEntryArrayList.size()) {
				new CustomToast(myActivity,
						myContext.getString(R.string.database_notsearched))
						.show();
			} else {
				databaseEntry item = databaseEntryArrayList.get(realposition);

				// launch submit food.
				if (item.onlineId == -1001) {
					// blank do nothing

				} else if (item.onlineId == -1000) {
					// -1001 is the "No entries found" row and is ignored, and -1000 is the "Submit
					// Missing Barcode" row. Every other row opens the detail screen.
					launchSubmitFood();
				} else {

				    boolean bReportItem = false;
					// Only positive ids, which come from server rows, are reportable. Built-in
					// free items use ids counting up from -2000 and are not.
					if (item.onlineId > 0) {
						bReportItem = true;
					}

					// open food item.
					launchAddToCode(realposition, 0, bReportItem);
				}

			}
		}
	};

	/**
	 * launchType 0, the only value used here, targets the fragment's date and meal slot; any other
	 * type would use the current time and Utils.getTimeOfDay(). The chosen entry and the whole
	 * extra-portion list travel as extras.
	 */
	private void launchAddToCode(int realposition, int launchType,
								 boolean bReportItem) {

		int iTimeOfDay = Utils.getTimeOfDay();
		long launchDateInMillis = Calendar.getInstance().getTimeInMillis();

		databaseEntry entry = databaseEntryArrayList.get(realposition);

		if (launchType == 0) {

			if (mTimeofDay != -1)
				iTimeOfDay = mTimeofDay;

			// Only year, month and day are replaced, so the millis sent as mDate keep the current
			// clock time of day.
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			tempCalendar.set(Calendar.YEAR, mDateYear);
			tempCalendar.set(Calendar.MONTH, mDateMonth);
			tempCalendar.set(Calendar.DAY_OF_MONTH, mDateDay);
			launchDateInMillis = tempCalendar.getTimeInMillis();
		}

		boolean bSubmitData = false;
		// OVERRIDE_OLD_DATA entries are sent with bSubmitData, and bReloadOnResume makes the
		// search rerun when this fragment resumes.
		if (entry.override == Utils.OVERRIDE_OLD_DATA) {
			bSubmitData = true;
			bReloadOnResume = true;
		}

		Intent intent = new Intent(myActivity,
				Form_DatabaseFoodSmartValues.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Bundle bundle = new Bundle();
		bundle.putInt("launchType", launchType);

		bundle.putBoolean("bReportItem", bReportItem);
		bundle.putInt("mTimeOfDay", iTimeOfDay);
		bundle.putLong("mDate", launchDateInMillis);

		bundle.putDouble("mNumberOfTimes", 1.0);
		bundle.putBoolean("bSubmitData", bSubmitData);

		intent.putExtras(bundle);
		intent.putExtra("dataBaseEntry", entry);

		intent.putParcelableArrayListExtra("extraEntrys", databasExtraEntryArrayList);

		startActivity(intent);

		myActivity.overridePendingTransition(R.anim.trans_left_in,
				R.anim.trans_left_out);
	}

	/**
	 * The search text is sent as the barcode. Index 1 is the row right after the submit row, which
	 * fetchFromServer puts at index 0; its name and description prefill the form, or the name is
	 * empty when there is no such row.
	 */
	private void launchSubmitFood() {
		bReloadOnResume = true;
		int totalCount = databaseEntryArrayList.size();

		Intent frequentMessages = new Intent(getActivity(),
				Form_Uploadbarcode.class);
		frequentMessages.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Bundle bundle = new Bundle();
		bundle.putString("upc", Utils.getStringFromEditText(edtSearchString));
		if (totalCount > 1) {
			bundle.putString("name", databaseEntryArrayList.get(1).name + " - "
					+ databaseEntryArrayList.get(1).desc);
		} else
			bundle.putString("name", "");

		frequentMessages.putExtras(bundle);
		startActivity(frequentMessages);
		myActivity.overridePendingTransition(R.anim.trans_left_in,
				R.anim.trans_left_out);

	}

	/**
	 * Any earlier task is cancelled before the new one starts, so only the newest task delivers
	 * onPostExecute into the shared lists.
	 */
	private void start_online_search() {

		hideKeyboard();

		String stringFromEditText = Utils.getStringFromEditText(edtSearchString);

		try {
			String mPhrase = URLEncoder.encode(stringFromEditText, "utf-8");
			// This value is recomputed in fetchFromServer after '%' is stripped. For example, "12
			// 34" encodes to "12+34", which does not parse as a number, so it is treated as a text
			// search.
			bAllNumbers = isNumeric(mPhrase);
		} catch (Exception e) {
			bAllNumbers = false;
		}

		clearAsyncTask(myFetchTask);
		myFetchTask = new fetchFromDatabase();
		myFetchTask.execute();

	}

	/**
	 * cancel(true) may interrupt the worker thread, and a cancelled task gets onCancelled instead
	 * of onPostExecute. Null and already-cancelled tasks are skipped.
	 */
	public static void clearAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
		if ((asyncTask != null) && (!asyncTask.isCancelled())) {
			asyncTask.cancel(true);
		}
	}

	private class fetchFromDatabase extends AsyncTask<String, Void, Void> {
	    /**
	     * Set in doInBackground and passed to onLineResultsFinalise, which uses it to decide on
	     * the portion-size hint.
	     */
	    boolean bFoundMulti = false;
		/**
		 * Runs on the UI thread. Any dialog still showing is replaced, and clearArrays empties all
		 * three lists, so the list shows its placeholder row while fetching.
		 */
		@Override
		protected void onPreExecute() {

			if ((pd != null) && (pd.isShowing())) {
				pd.dismiss();
			}
			pd = new ProgressDialog(myContext);
			pd.setMessage("Searching Online Database ...");

			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();

			clearArrays();

		}

		@Override
		protected Void doInBackground(String... args) {

			// Runs on the worker thread. The network access and CSV parsing happen here and fill
			// tempDatabaseEntryArrayList and databasExtraEntryArrayList.
			retrieveFromServer();

			mTotalItems = mNumberRecordsRead;

			// go through and make any secondary items visbile.
			databaseEntry currentEntry;
			int fatId;
			bFoundMulti = false;

			// An entry with a nonzero fatFoodId gets bMorePortions when any extra-portion row
			// shares that id. For example, a main row and an extra row both with fatFoodId 57 make
			// the main row show its '...' marker. The inner break stops at the first match.
			for (int k = 0; k < tempDatabaseEntryArrayList.size(); k++) {
				currentEntry = tempDatabaseEntryArrayList.get(k);

				fatId = currentEntry.fatFoodId;

				if (fatId != 0) {
					for (int j = 0; j < databasExtraEntryArrayList.size(); j++) {
						if (databasExtraEntryArrayList.get(j).fatFoodId == fatId) {
							currentEntry.bMorePortions = true;
							bFoundMulti = true;
							break;
						}
					}
				}
			}

			return null;
		}

		/**
		 * Runs on the UI thread after the worker finishes. The displayed list changes only here,
		 * so the adapter never reads a list that is still being filled.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			if ((pd != null) && (pd.isShowing())) {
				pd.dismiss();
			}
			databaseEntryArrayList.clear();
			for (int aa = 0; aa < tempDatabaseEntryArrayList.size(); aa++) {
				databaseEntry obj = tempDatabaseEntryArrayList.get(aa);
				databaseEntryArrayList.add(obj);
			}
			onLineResultsFinalise(bFoundMulti);
		}
	}

	private void onLineResultsFinalise(boolean bFoundMulti) {

		// On failure only a toast appears; the list keeps the cleared state from onPreExecute.
		if (!bReadFileOk) {

			new CustomToast(myActivity,
					myContext.getString(R.string.database_erroronline_smart))
					.show();

		} else {

			myAdapter.notifyDataSetChanged();
			// Scrolls back to the top so new results start at their first row.
			listView.setSelection(0);
			listView.invalidateViews();
			listView.requestLayout();

			if (bFoundMulti) {

				// The portion-size hint shows only while the "eula.showthedots" flag is unset. The
				// flag is written before the dialog shows, so the hint appears once.
				SharedPreferences preferences = getActivity().getSharedPreferences("eula", 0);
				boolean isLoaded = preferences.getBoolean("eula.showthedots", false);
				if(!isLoaded) {


					preferences.edit().putBoolean("eula.showthedots", true).apply();

					AlertDialog.Builder whatDotsMeanDialog = MyDialog.create(getActivity(),getActivity().getLayoutInflater(),"Different Portion Sizes","Some foods have multiple portion sizes. \n These are indicated in your search results with a '...' underneath the default value.\n To see these extra portion sizes simply choose the item and you can select between them on the next page.");
					whatDotsMeanDialog.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface,
													int i) {
								}
							});
					whatDotsMeanDialog.show();
				}

			}
		}

	}

	/**
	 * Needs an active network that reports both available and connected; a null active network
	 * means no connection.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) myActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// ARE WE CONNECTED TO THE NET
		boolean isNetwork = conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected();

		return isNetwork;
	}

	/**
	 * No network, or an IO exception escaping fetchFromServer, leaves bReadFileOk false, which
	 * onLineResultsFinalise turns into an error toast.
	 */
	private void retrieveFromServer() {

		boolean isNetwork = checkInternetConnection();

		if (!isNetwork) {
			bReadFileOk = false;
		} else {
			try {
				fetchFromServer();
			} catch (FileNotFoundException fefe) {
				bReadFileOk = false;
				fefe.printStackTrace();
			} catch (IOException ioe) {
				bReadFileOk = false;
				ioe.printStackTrace();
			}
		}

		if (bCheckNutrionix && bAllNumbers) {
		}
	}

	/**
	 * Adds built-in free items for text searches and returns how many were added. keys and objects
	 * are parallel arrays: a match on keys[i] inserts objects[i], and a key that appears several
	 * times inserts each of its objects.
	 */
	private int checkForFreeItems() {

		String mPhrase = Utils.getStringFromEditText(edtSearchString);


		boolean bHasNumbers = isNumeric(mPhrase);
		int addCount = 0;

		// Skipped when the raw search text parses as a number or when carry-over is disabled; the
		// count then stays 0.
		if (!bHasNumbers && (iCarryOver != Utils.CARRYOVER_DISABLED)) {

			String[] keys = {"egg", "bream", "cockle", "cod", "roe", "coley",
					"crab", "crayfish", "sole", "eel", "eel", "grouper",
					"haddock", "hake", "halibut", "herring", "hoki", "dory",
					"prawn", "sole", "lobster", "mackerel", "monkfish",
					"mullet", "mussels", "octopus", "roughy", "oysters",
					"pike", "plaice", "pollock", "prawn", "trout", "snapper",
					"bream", "salmon", "dogh", "roll", "salmon", "sardine",
					"scallop", "bass", "bream", "seafood", "shark", "shrimp",
					"skate", "roe", "sprat", "squid", "swordfish", "prawn",
					"tilapia", "trout", "tuna", "turbot", "whelk", "whiting",
					"winkle", "caviar", "clam", "cockle", "crab", "mackerel",
					"pilchard", "salmon", "salmon", "sardine", "tuna", "tuna",
					"chicken", "turkey", "chicken", "turkey", "chicken",
					"chicken", "turkey", "turkey", "aduki", "beansprout",
					"black", "borlotti", "broad", "beans", "cannellini",
					"chick", "flageolet", "beans", "beans", "haricot",
					"kidney", "lentil", "lentil", "mung", "pinto", "runner",
					"soya", "bean", "split", "tofu", "quorn", "quorn",
					"quorn", "tofu", "acorn", "apple", "apricot", "artichoke",
					"asparagu", "bamboo", "banana", "sprout", "beet", "pepper",
					"blackberrie", "blueberrie", "broccoli", "broccoli",
					"broth", "brussel", "butternut", "cabbage", "carrot",
					"cantaloupe", "melon", "cauliflower", "celery", "cherrie",
					"cherry", "clementine", "cranberrie", "cucumber", "date",
					"eggplant", "aubergine", "endive", "escarole", "fennel",
					"fig", "gelatin", "grapefruit", "grape", "palm", "honeydew",
					"melon", "horseradish", "pepper", "jalapeno", "jicama",
					"ketchup", "kim", "kimchee", "kiwi", "kohlrabi", "leek",
					"lemon", "lettuce", "lime", "mangoe", "mango", "green",
					"mushroom", "mustard", "nectarine", "okra", "orange",
					"papaya", "passion", "pear", "peache", "pickle", "pico",
					"melon", "pineapple", "plum", "radishe", "raspberrie",
					"raspberry", "rhubarb", "rutabaga", "salsa", "sauerkraut",
					"scallion", "seltzer", "soy", "pea", "squash", "squash",
					"strawberrie", "strawberry", "string", "spinach", "snap",
					"tangerine", "tomatoe", "turnip", "vinegar", "chestnut",
					"watercres", "watermelon", "zucchini", "courgette",
					"applesauce", "arrowroot", "artichoke", "arugula",
					"adzuki", "black", "cranberry", "cranberry", "grbanzo",
					"Lima", "Lupini", "Navy", "Pink", "Snap", "Soy", "Wax",
					"White", "Refried", "Berrie", "Berry", "blackberry",
					"blueberry", "broccolini", "chinese", "bok", "japanese",
					"green", "red", "napa", "savoy", "pickled", "Calamari",
					"Chard", "chickene", "coleslaw", "collard", "corn", "Corn",
					"Corn", "Corn", "Corn", "Daikon", "Dragon", "Edamame",
					"Egg", "Egg", "Anchovie", "char", "Bluefish", "Branzino",
					"Butterfish", "Carp", "Catfish", "Drum", "Flounder",
					"Mahimahi", "Dolphinfish", "Perch", "Pollack", "Pompano",
					"Steelhead", "Rock", "Roe", "Sablefish", "Smelt", "Sole",
					"Striped", "Sturgeon", "Sucker", "Sunfish", "Tilefish",
					"Whitefish", "cocktail", "Collard", "Dandelion", "Kale",
					"Guava", "Jackfruit", "Jerusalem", "Jicama", "Kumquat",
					"Litchi", "Lychee", "Portabella", "Shiitake", "Nori",
					"Seaweed", "Onion", "Pea", "Pepperoncini", "Persimmon",
					"Pomegrante", "Pomelo", "Pumpkin", "Pumpkin", "Radicchio",
					"Rutabaga", "Sashimi", "Satsuma", "Mandarin", "Shallot",
					"Abalone", "Cuttlefish", "Sprout", "Starfruit",
					"Succotash", "Tagelo", "Taro", "Tomato", "Tomato", "sauce",
					"Turkey", "Yogurt", "Yogurt", "Yogurt", "Pok", "egg",
					"pea", "sweetcorn", "corn", "corn", "sweet"};

			// free item now.
			String[] objects = {"Hens Eggs", "Bream Red Or Black", "Cockles",
					"Cod", "Cod Roe", "Coley", "Crab (All varieties)",
					"Crayfish", "Dover sole", "Eel", "Eels, jellied",
					"Grouper", "Haddock", "Hake", "Halibut", "Herring", "Hoki",
					"John Dory", "King prawns", "Lemon sole", "Lobster",
					"Mackerel", "Monkfish", "Mullet, grey,red or striped",
					"Mussels", "Octopus", "Orange roughy", "Oysters", "Pike",
					"Plaice", "Pollock", "Prawns", "Rainbow trout",
					"Red snapper", "Red sea bream", "Rock salmon",
					"Dog fish", "Roll mop herring", "Salmon", "Sardines",
					"Scallops", "Sea bass", "Sea bream", "Seafood selection",
					"Shark", "Shrimps", "Skate", "Soft herring roe", "Sprats",
					"Squid", "Swordfish", "Tiger prawns", "Tilapia", "Trout",
					"Tuna", "Turbot", "Whelks", "Whiting", "Winkles",
					"Tinned Caviar in brine, drained",
					"Tinned Clams in brine, drained", "Cockles in vinegar",
					"Crab in brine", "Mackerel in brine",
					"Pilchards in brine, drained", "Tinned Pink salmon",
					"Tinned Red salmon", "Sardines in brine, drained",
					"Tinned Tuna in brine, drained",
					"Tinned Tuna in springwater, drained", "Cooked deli Chicken",
					"Cooked deli Turkey", "Chicken breast",
					"Turkey breast", "Chicken breast mince, 99% fat free",
					"Chicken breast, skinless",
					"Turkey breast mince, 99% fat free",
					"Turkey breast, skinless", "Aduki beans", "Beansprouts",
					"Black eyed beans", "Borlotti beans", "Broad beans",
					"Butter beans", "Cannellini beans", "Chick peas",
					"Flageolet beans", "Fresh beans", "Green beans",
					"Haricot beans", "Kidney beans", "Lentils, green or brown",
					"Lentils, split red", "Mung beans", "Pinto beans",
					"Runner beans", "Soya beans", "Tinned beans",
					"Yellow split peas", "Plain tofu", "Quorn fillet",
					"Quorn mince", "Quorn pieces", "Smoked tofu",
					"Acorn squash", "Apples", "Apricots", "Artichoke hearts",
					"Asparagus", "Bamboo shoots", "Bananas", "Bean sprouts",
					"Beets", "Bell peppers", "Blackberries", "Blueberries",
					"Broccoli", "Broccoli rabe", "Broth", "Brussels sprouts",
					"Butternut squash", "Cabbage", "Carrots",
					"Cantaloupe Melon", "Cantaloupe Melon", "Cauliflower",
					"Celery", "Cherries", "Cherries", "Clementines",
					"Cranberries (fresh)", "Cucumber", "Dates (fresh)",
					"Eggplant", "Aubergine", "Endive", "Escarole", "Fennel",
					"Figs (fresh)", "Gelatin (sugar-free)", "Grapefruit",
					"Grapes", "Hearts of palm", "Honeydew",
					"Honeydew Melon", "Horseradish", "Hot peppers",
					"Jalapeno peppers", "Jicama", "Ketchup", "Kim chee",
					"Kimchee", "Kiwi", "Kohlrabi", "Leeks", "Lemons",
					"Lettuce (All Types)", "Limes", "Mangoes", "Mangoes",
					"Mixed greens", "Mushrooms", "Mustard", "Nectarines",
					"Okra", "Oranges", "Papaya", "Passion fruit", "Pears",
					"Peaches", "Pickles", "Pico de gallo", "Pico de gallo Melon",
					"Pineapple", "Plums", "Radishes", "Raspberries",
					"Raspberries", "Rhubarb", "Rutabaga", "Salsa (Fat free)",
					"Sauerkraut", "Scallions", "Seltzer", "Soy sauce",
					"Snow peas", "Spaghetti squash",
					"Squash (all types of winter and summer)",
					"Strawberries", "Strawberries", "String Beans",
					"Spinach", "Sugar snap peas", "Tangerines", "Tomatoes",
					"Turnips", "Vinegar", "Water chestnuts", "Watercress",
					"Watermelon", "Zucchini", "Courgette", "Applesauce",
					"Arrowroot", "Artichokes", "Arugula", "Adzuki Beans",
					"Black Beans", "Cranberry (Roman) Beans",
					"Cranberry (Roman) Beans", "Grbanzo (Chickpeas)",
					"Lima Beans", "Lupini Beans", "Navy Beans",
					"Pink Beans", "Snap Beans", "Soy Beans", "Wax Beans",
					"White Beans", "Refried Beans (Fat Free)",
					"Berries, Mixed (Berries)", "Berries, Mixed (Berrys)",
					"Blackberry", "Blueberry", "Broccolini", "Chinese Cabbage",
					"Bok Choy", "Japanese Cabbage", "Green Cabbage",
					"Red Cabbage", "Napa Cabbage", "Savoy Cabbage",
					"Pickled Cabbage", "Grilled Calamari", "Swiss Chard",
					"Chicken Tenderloin, Skinless", "Coleslaw Mix", "Collards",
					"Baby Corn", "White Corn", "Yellow Corn", "Corn Kernels", "Corn On The Cob",
					"Daikon", "Dragon Fruit", "Edamame", "Egg substitutes", "Egg Whites",
					"Anchovies", "Arctic Char", "Bluefish", "Branzino (Sea bass)", "Butterfish",
					"Carp", "Catfish", "Drum", "Flounder", "Mahimahi", "Dolphinfish", "Perch",
					"Pollack", "Pompano", "Steelhead (Rainbow Trout)", "Rock Fish", "Roe",
					"Sablefish (Including Smoked)", "Smelt", "Sole", "Striped Bass",
					"Sturgeon (Including Smoked)", "White Sucker", "Sunfish", "Tilefish",
					"Whitefish (Including smoked)", "Fruit cocktail", "Collard", "Dandelion",
					"Kale", "Guavas", "Jackfruit", "Jerusalem Artichokes", "Jicama (yam bean)",
					"Kumquats", "Litchis", "Lychees", "Portabella Mushrooms", "Shiitake Mushrooms",
					"Nori (Seaweed)", "Seaweed", "Onions", "Pea Shoots", "Pepperoncini",
					"Persimmons", "Pomegrantes", "Pomelo", "Pumpkin", "Pumpkin Puree", "Radicchio",
					"Rutabagas", "Sashimi", "Satsuma", "Mandarin", "Shallots", "Abalone",
					"Cuttlefish", "Sprouts", "Starfruit", "Succotash", "Tagelo", "Taro",
					"Tomato Puree", "Tomato", "Tomato Sauce", "Turkey Tenderloin",
					"Greek Yogurt (Plain, nonfat, unsweetened)",
					"Plain Yogurt (nonfat, unsweetened)", "Soy Yogurt (Plain)",
					"Pok Choi", "Eggs", "Peas",
					"Sweetcorn", "Sweetcorn", "Corn", "Sweetcorn"};

			// Free items get ids -2000, -1999 and upward in insertion order. Negative ids hide the
			// points button, and ids of zero or below are never reported.
			int fakeOffsetInc = -2000;

			try {
				// Read from the EditText on the worker thread, lowercased and split on runs of
				// whitespace.
				String searchTerm = Utils.getStringFromEditText(edtSearchString).toLowerCase();
				String[] displayNameComponents = searchTerm
						.trim().split("\\s+");

				String object;

				for (int i = 0; i < displayNameComponents.length; i++) {

					object = displayNameComponents[i];

					// Single-character words are skipped, and a trailing 's' is dropped before
					// comparing; keys are lowercased too, so case is ignored. For example, "Eels"
					// becomes "eel", which matches both "eel" keys and inserts "Eel" and "Eels,
					// jellied" with ids -2000 and -1999.
					if (object.length() > 1) {

						String compareString;
						if (object.charAt(object.length() - 1) == 's') {
							compareString = object.substring(0,
									object.length() - 1);
						} else
							compareString = object;

						for (int offset = 0; offset < keys.length; offset++) {
							String value = keys[offset];

							if (value != null) {
								if (value.length() > 0) {
									if (value.toLowerCase().equals(compareString)) {
										insertFreeItem(objects[offset],
												fakeOffsetInc);
										fakeOffsetInc++;

										addCount++;
									}

								}
							}

						}
					}

				}
			} catch (Exception e) {
			}

		}

		return addCount;
	}

	/**
	 * Free items carry zero nutrition, OVERRIDE_ZERO and fatFoodId 0. The adapter therefore shows
	 * "0" with the highlight background and never marks extra portions. They go into the staging
	 * list ahead of the CSV rows read afterwards.
	 */
	private void insertFreeItem(String name, int offset) {

		databaseEntry newItem = new databaseEntry();
		newItem.rowId = -1;
		newItem.onlineId = offset;
		newItem.name = name;
		newItem.desc = "All Servings";
		newItem.metricServing = 0.0;
		newItem.metricUnit = "g";
		newItem.protein = 0.0;
		newItem.carbs = 0.0;
		newItem.fat = 0.0;
		newItem.fiber = 0.0;
		newItem.calories = 0.0;
		newItem.sugar = 0.0;
		newItem.satfat = 0.0;
		newItem.fatFoodId = 0;
		newItem.userCreated = Utils.USER_CREATED_USER_SUBMITTED;
		newItem.override = Utils.OVERRIDE_ZERO;
		newItem.fixedValue = 0.0;
		newItem.per = 0.0;
		newItem.portion = 0.0;
		newItem.foodWeight = Utils.FOOD_WEIGHT_TYPE_ITEMS;
		newItem.upc = "";
		newItem.pointsValue = 0.0;

		tempDatabaseEntryArrayList.add(newItem);

	}

	/**
	 * parseDouble also accepts forms such as "1e5" or " 42 ", so those count as numeric too, while
	 * "12+34" does not.
	 */
	private boolean isNumeric(String str) {
		try {
			double d = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Reads databaseEntryArrayList directly. getCount reports at least 1, so an empty list shows
	 * one placeholder row, and getItem and getItemId both return the position.
	 */
	private class DataBaseAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DataBaseAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			int size = 0;
			if (databaseEntryArrayList != null) {
				size = databaseEntryArrayList.size();
			}

			if (size < 1) {
				size = 1;
			}
			return size;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call; the convertView passed in is not reused.
			convertView = mInflater.inflate(R.layout.row_diary_entry, null);

			RelativeLayout mainLayout = (RelativeLayout) convertView.findViewById(R.id.row_diary_entry);
			DecimalFormat df = new DecimalFormat("#.##");

			ViewHolder holder = new ViewHolder();

			if (holder != null) {

				holder.text = (TextView) convertView
						.findViewById(R.id.row_diary_item1);
				holder.text2 = (TextView) convertView
						.findViewById(R.id.row_diary_item2);

				holder.text3 = (TextView) convertView
						.findViewById(R.id.row_ellipses);

				holder.pointsButton = (Button) convertView
						.findViewById(R.id.row_button_num_points);

				// Placeholder row for an empty list, showing the not-searched title and message
				// with no points button.
				if (position >= databaseEntryArrayList.size()) {
					holder.text.setSingleLine(true);
					holder.text2.setSingleLine(false);
					holder.text.setText(myActivity.getString(R.string.database_notsearch_title));
					holder.text2.setText(myActivity.getString(R.string.database_notsearched));
					holder.pointsButton.setVisibility(View.GONE);
					mainLayout.setBackgroundColor(Color.TRANSPARENT);
				} else {
					holder.text.setText(databaseEntryArrayList.get(position).name);
					holder.text2.setText(databaseEntryArrayList.get(position).desc);

					// Negative ids hide the points button; these are the submit row, the "No
					// entries found" row and free items.
					if (databaseEntryArrayList.get(position).onlineId < 0) {
						holder.pointsButton.setVisibility(View.GONE);
					} else {
						holder.pointsButton.setVisibility(View.VISIBLE);
					}

					// OVERRIDE_FIXED shows fixedValue, OVERRIDE_ZERO shows "0" and anything else
					// shows the computed pointsValue. The "#.##" format drops trailing zeros, so
					// 2.50 shows as "2.5" and 3.0 as "3".
					int iOverride = databaseEntryArrayList.get(position).override;

					if (iOverride == Utils.OVERRIDE_FIXED) {
						holder.pointsButton.setText(df.format(databaseEntryArrayList.get(position).fixedValue));
					} else if (iOverride == Utils.OVERRIDE_ZERO) {
						holder.pointsButton.setText("0");
					} else {
						holder.pointsButton.setText(df.format(databaseEntryArrayList.get(position).pointsValue));
					}

					if (databaseEntryArrayList.get(position).bMorePortions == true)
						holder.text3.setVisibility(View.VISIBLE);
					else
						holder.text3.setVisibility(View.INVISIBLE);

					Drawable d = getResources().getDrawable(R.drawable.foodcirclebutton);
					holder.pointsButton.setBackgroundDrawable(d);

					// OVERRIDE_ZERO rows get a highlight background. OVERRIDE_OLD_DATA rows
					// replace the points with "?", join name and description into the title and
					// ask the user to complete the entry. The submit row (-1000) gets its own
					// colour.
					if (iOverride == Utils.OVERRIDE_ZERO) {
						mainLayout.setBackgroundColor(0xAA009900);
					} else if (databaseEntryArrayList.get(position).override == Utils.OVERRIDE_OLD_DATA) {

						holder.pointsButton.setText("?");

						String concatString = databaseEntryArrayList.get(position).name
								+ " - "
								+ databaseEntryArrayList.get(position).desc;

						holder.text.setText(concatString);

						String descString;
						descString = "Some nutritional info is missing for this plan, please select to complete entry";
						holder.text2.setText( descString);

					} else if (databaseEntryArrayList.get(position).onlineId == -1000) {

						mainLayout.setBackgroundColor(0xBBBBBBFF);
					} else
						mainLayout.setBackgroundColor(Color.TRANSPARENT);
				}

				convertView.setTag(holder);
			}

			return convertView;
		}

		/**
		 * Compares the text's drawn width with the view's measured width; the result is true when
		 * the text would fill or exceed the view.
		 */
		private boolean isTooLarge(TextView text, String newText) {
			float textWidth = text.getPaint().measureText(newText);
			return (textWidth >= text.getMeasuredWidth());
		}

		/**
		 * Holds the row's looked-up views and is stored as the row's tag.
		 */
		class ViewHolder {
			TextView text;
			TextView text2;
			TextView text3;
			TextView text4;
			TextView text5;
			TextView text6;
			Button pointsButton;
		}
	}

	@Nullable
	private InputStream downloadUrl(String myurl) throws IOException {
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
			Log.d("Tab3SmartFragment", "The response is: " + statusCode);
			if (statusCode == 200) {
				is = conn.getInputStream();
			}

			return is;
		} catch (IOException ioe) {
			statusCode = -1;
		}

		return null;
	}

	/**
	 * Returns 0 when the field is missing or not numeric, after printing the exception.
	 */
	private double getDoubleValue(JSONObject passedObject, String fieldName) {
		double retVal = 0;

		try {
			retVal = passedObject.getDouble(fieldName);
		} catch (Exception e) {
			// log error
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Returns "" when the field is missing, after printing the exception.
	 */
	private String getStringValue(JSONObject passedObject, String fieldName) {
		String retString = "";

		try {
			retString = passedObject.getString(fieldName);
		} catch (Exception e) {
			// log errors
			e.printStackTrace();
		}

		return retString;
	}

	/**
	 * UTF-8 overload. Every Java platform must support UTF-8, so the RuntimeException branch does
	 * not occur.
	 */
	private static String stringByAddingPercentEscapesUsingEncoding(
			String input) {
		try {
			return stringByAddingPercentEscapesUsingEncoding(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Java platforms are required to support UTF-8");
		}
	}

	private static String stringByAddingPercentEscapesUsingEncoding(
			String input, String charset) throws UnsupportedEncodingException {
		// Escapes byte by byte, reading each byte as unsigned 0 to 255. Control bytes, space,
		// bytes from 0x7F up and the listed punctuation become %XX in upper-case hex, and all
		// other bytes pass through. For example, "a b&é" becomes "a%20b%26%C3%A9".
		byte[] bytes = input.getBytes(charset);
		StringBuilder sb = new StringBuilder(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			int cp = bytes[i] < 0 ? bytes[i] + 256 : bytes[i];
			if (cp <= 0x20 || cp >= 0x7f || cp == '"' || cp == '#' || cp == '%' || cp == '&' || cp == '+' || cp == '=' || cp == '<'
					|| cp == '>' || cp == 0x20 || cp == '[' || cp == '\\'
					|| cp == ']' || cp == '^' || cp == '`' || cp == '{'
					|| cp == '|' || cp == '}') {
				sb.append(String.format("%%%02X", cp));
			} else {
				sb.append((char) cp);
			}
		}
		return sb.toString();
	}

	/**
	 * Sends an entry's values as GET parameters and discards the response; every exception is
	 * swallowed. Each '%' in name and serving becomes the text ZXAQ before escaping, while upc and
	 * the numbers are appended unescaped.
	 */
	private void submitNewNutrioItem(databaseEntry item) {
		String URIString;

		try {
			String name = "";
			String serving = "";

			URIString = "http://www.primary-food-server.example/iphone/smart/auto_submitv1.php?";

			name = item.name;
			serving = item.desc;

			name = name.replace("%", "ZXAQ");
			serving = serving.replace("%", "ZXAQ");

			URIString += "upc=" + item.upc;
			URIString += "&name="
					+ stringByAddingPercentEscapesUsingEncoding(name);
			URIString += "&serving="
					+ stringByAddingPercentEscapesUsingEncoding(serving);
			URIString += "&protein=" + Double.toString(item.protein);
			URIString += "&carbs=" + Double.toString(item.carbs);
			URIString += "&fat=" + Double.toString(item.fat);
			URIString += "&fiber=" + Double.toString(item.fiber);
			URIString += "&calories=" + Double.toString(item.calories);
			URIString += "&sugar=" + Double.toString(item.sugar);
			URIString += "&satfat=" + Double.toString(item.satfat);
			URIString += "&type=" + Integer.toString(Utils.OVERRIDE_NONE);

			downloadUrl(URIString);

		} catch (Exception mpe) {

		}

	}

	/**
	 * Resets the per-fetch state, builds the request URL, downloads it and parses the CSV into the
	 * staging lists. bReadFileOk ends true only when the header row was read and nothing failed
	 * afterwards.
	 */
	private void fetchFromServer() throws IOException {

		String urlToGet1;
		String urlToGet2;
		String mPhrase;

		bReadFileOk = false;
		mNumberRecordsRead = 0;
		bCheckNutrionix = false;
		int i = 0;

		InputStream inputStream = null;

		try {
			mPhrase = Utils.getStringFromEditText(edtSearchString);
			// '%' is removed before encoding. For example, "50% fat" becomes "50 fat" and then
			// "50+fat", which is a text search.
			mPhrase = mPhrase.replace("%", "");
			mPhrase = URLEncoder.encode(mPhrase, "utf-8");
			bAllNumbers = isNumeric(mPhrase);

			// Text searches query by food_item and numeric ones by upc, each against the two
			// servers.
			if (!bAllNumbers) {

				urlToGet1 = "http://www.primary-food-server.example/iphone/smart/request_foodv5_ozs.php?food_item="
						+ mPhrase;
				urlToGet2 = "http://www.backup-food-server.example/iphone/smart/request_foodv5_ozs.php?food_item="
						+ mPhrase;
			} else {
				urlToGet1 = "http://www.primary-food-server.example/iphone/smart/request_barcodev3.php/request_barcode.php?upc="
						+ mPhrase;
				urlToGet2 = "http://www.backup-food-server.example/iphone/smart/request_barcodev3.php/request_barcode.php?upc="
						+ mPhrase;
			}

			inputStream = downloadUrl(urlToGet1);

			// Falls back to the second URL when the first returns a non-200 status or no stream.
			if ((statusCode != 200) || (inputStream == null)) {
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

			CsvReader reader = null;

			// After a fallback, only the backup server's status is checked. Success then needs a
			// header row, read from a CSV decoded as ISO-8859-1.
			if (statusCode != 200) {
				bReadFileOk = false;
			} else {

				try {
					Charset charset = Charset.forName("ISO-8859-1");
					reader = new CsvReader(inputStream, charset);

					if (reader.readHeaders())
						bReadFileOk = true;
					else
						bReadFileOk = false;

				} catch (IOException ioe) {
					reader = null;
					ioe.printStackTrace();
					bReadFileOk = false;
				}
			}

			String sId, sName, sDesc, sFatFoodId, sUserCreated, sType, sFixedValue, sUPC;

			sUPC = "";

			boolean bTriggeredExtraPortion = false;

			if (bReadFileOk) {

				try {

					// if bAllNumbers to get upc argument then add 'submit'
					// manual entry.
					if (bAllNumbers) {
						// For barcode searches, the "Submit Missing Barcode" row goes in first, at
						// index 0, which launchSubmitFood relies on to read index 1.
						databaseEntry newItem = new databaseEntry();

						newItem.onlineId = -1000;
						newItem.name = "Submit Missing Barcode";
						newItem.desc = "Or Alternative Info";

						tempDatabaseEntryArrayList.add(newItem);
					}

					// add free items.
					mNumberRecordsRead += checkForFreeItems();

					// Free items were counted into mNumberRecordsRead just before this loop, so a
					// result made only of free items does not get the "No entries found" row.
					while (reader.readRecord()) {
						// Columns are read by header name, so their order in the CSV does not
						// matter.
						sId = reader.get("id");
						sName = reader.get("name");
						sDesc = reader.get("description");
						String sMetricServingAmount = reader.get("metricservingamount");
						String sMetricServingUnit = reader.get("metricservingunit");
						String sProtein = reader.get("protein");
						String sCarbs = reader.get("carbs");
						String sFat = reader.get("fat");
						String sFiber = reader.get("fiber");
						String sCalories = reader.get("calories");
						String sSugar = reader.get("sugar");
						String sSatFat = reader.get("satfat");
						sFatFoodId = reader.get("fatfoodid");
						sUserCreated = reader.get("usercreated");
						sType = reader.get("type");
						sFixedValue = reader.get("fixedvalue");
						sUPC = reader.get("barcode");

						// Rows whose barcode column is shorter than two characters take the
						// encoded search phrase as their barcode.
						if (sUPC.length() < 2) {
							sUPC = mPhrase;
						}

						databaseEntry newItem = new databaseEntry();

						newItem.rowId = -1;
						newItem.onlineId = Utils.convertStringToInt(sId);
						newItem.name = sName;
						newItem.desc = sDesc;
						newItem.metricServing = Utils.convertStringToDouble(sMetricServingAmount);
						newItem.metricUnit = sMetricServingUnit;
						newItem.protein = Utils.convertStringToDouble(sProtein);
						newItem.carbs = Utils.convertStringToDouble(sCarbs);
						newItem.fat = Utils.convertStringToDouble(sFat);
						newItem.fiber = Utils.convertStringToDouble(sFiber);
						newItem.calories = Utils.convertStringToDouble(sCalories);
						newItem.sugar = Utils.convertStringToDouble(sSugar);
						newItem.satfat = Utils.convertStringToDouble(sSatFat);
						newItem.fatFoodId = Utils.convertStringToInt(sFatFoodId);
						newItem.userCreated = Utils.convertStringToInt(sUserCreated);
						newItem.override = Utils.convertStringToInt(sType);
						newItem.fixedValue = Utils.convertStringToDouble(sFixedValue);
						newItem.per = 0.0;
						newItem.portion = 0.0;
						newItem.foodWeight = Utils.FOOD_WEIGHT_TYPE_ITEMS;
						newItem.upc = sUPC;

						// fix html formatting data.
						newItem.name = newItem.name.replace("&quot;", "\"");
						newItem.desc = newItem.desc.replace("&quot;", "\"");
						// "&quot;" is replaced before "&amp;", so "&amp;quot;" ends as "&quot;"
						// rather than a quote character.
						newItem.name = newItem.name.replace("&amp;", "&");
						newItem.desc = newItem.desc.replace("&amp;", "&");

						// handle kilojoule data.
						if (Utils.mValueType == Utils.SMARTKILOJOULES_VALUES_SELECTED)
							newItem.calories = newItem.calories * 4.1868;

						// When kilojoules are selected, calories were scaled by 4.1868 just above;
						// for example, 100 becomes 418.68. Points are computed only for non-fixed
						// rows, using the calorie or kilojoule formula chosen by the database
						// values setting.
						if (newItem.override != Utils.OVERRIDE_FIXED.intValue()) {

							if (Utils.getValuesTypeForDataBase() == Utils.SMARTCALORIE_VALUES_SELECTED) {
								// calculate SmartPoints
								newItem.pointsValue = Utils.calculateSmartPointsCalories(newItem.calories,
										newItem.satfat, newItem.sugar, newItem.protein, 1.0, 1.0);

							} else {
								// calculate SmartPoints
								newItem.pointsValue = Utils.calculateSmartPointsKilojoules(newItem.calories,
										newItem.satfat, newItem.sugar, newItem.protein, 1.0, 1.0);

							}
						}

						// Rows with onlineId 0 are dropped. -12345 switches all later rows into
						// the extra-portion list, and -22345 sets bCheckNutrionix; neither marker
						// is listed or counted. For example, ids 10, -12345, 11 put 10 in the main
						// list and 11 in the extras, counting 2.
						if (newItem.onlineId != 0) {

							if (newItem.onlineId == -12345) {
								bTriggeredExtraPortion = true;
							} else if (newItem.onlineId == -22345) {
								bCheckNutrionix = true;
							} else {

								if (!bTriggeredExtraPortion)
									tempDatabaseEntryArrayList.add(newItem);
								else
									databasExtraEntryArrayList.add(newItem);

								mNumberRecordsRead++;
							}
						}

					}

					// An empty result gets the -1001 placeholder row, which the click handler
					// ignores.
					if (mNumberRecordsRead == 0) {
						databaseEntry newItem = new databaseEntry();
						newItem.onlineId = -1001;
						newItem.name = "No entries found";
						newItem.desc = "";

						tempDatabaseEntryArrayList.add(newItem);

					}

				} catch (IOException ioe) {
					reader = null;
					bReadFileOk = false;
					ioe.printStackTrace();
				}

				if (reader != null) {
					reader.close();
				}
			}

		} catch (Exception e) {
			// Any other exception marks the fetch as failed; rows already staged stay in the
			// lists.
			bReadFileOk = false;
		} finally {
			if (i != 0) {
				try {
					inputStream.close();
				} catch (IOException e) {
					bReadFileOk = false;
				}
			}
		}

	}

	/**
	 * Creates the three lists on first use and empties them afterwards, keeping the same objects
	 * the adapter reads. The adapter is notified right after the displayed list is emptied.
	 */
	private void clearArrays() {

		if (databaseEntryArrayList == null) {
			databaseEntryArrayList = new ArrayList<databaseEntry>();
		} else {
			databaseEntryArrayList.clear();
		}

		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}

		if (tempDatabaseEntryArrayList == null) {
			tempDatabaseEntryArrayList = new ArrayList<databaseEntry>();
		} else {
			tempDatabaseEntryArrayList.clear();
		}

		if (databasExtraEntryArrayList == null) {
			databasExtraEntryArrayList = new ArrayList<databaseEntry>();
		} else {
			databasExtraEntryArrayList.clear();
		}

	}

}
