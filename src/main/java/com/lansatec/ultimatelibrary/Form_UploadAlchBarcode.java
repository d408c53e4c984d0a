/*
 * Lets the user submit a scanned barcode as a new alcohol item by entering name, serving,
 * calories, carbs and fat, with a points value recomputed on every edit and an optional label
 * photo taken with the camera. The launching intent must carry the "upc" and "name" extras, or the
 * screen shows an error and closes. A submission passes field validation, then a confirmation
 * dialog, then a delayed Handler task. That task sends the values as a GET query, uploads the
 * photo to a Parse object if the request returned 200 and a photo step happened, and finishes the
 * activity. Form text and the photo path are kept in fields so they survive onPause, configuration
 * changes and recreation of the activity.
 */
package com.lansatec.ultimatelibrary;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Most state lives in the fields declared near the bottom of the class, and initScreen rebuilds
 * the layout from scratch on every resume and configuration change, so view references must never
 * be cached across those calls.
 */
public class Form_UploadAlchBarcode  extends BaseActivity
{
	private Button mBtnAdd;
	/**
	 * Barcode from the "upc" extra; it goes into the query unescaped as the upc parameter and is
	 * also stored as the barcode field of the Parse object.
	 */
	private String mUPCValue;
	/**
	 * Prefill for the name field from the "name" extra; initScreen reapplies it every time it
	 * runs, so restoreValues must run afterwards to keep what the user typed.
	 */
	private String mDefaultName;
	/**
	 * Absolute path of the file the camera app writes to, set by createImageFile; it is saved
	 * under STATE_PATH because the activity can be recreated while the camera app is in front.
	 */
	private String mCurrentPhotoPath;
	/**
	 * These request codes are matched by the literal case labels 123 and 111 in
	 * onRequestPermissionsResult, so changing one here means changing its case label as well.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 123;
	private static final int MY_PERMISSIONS_REQUEST_SDCARD = 111;

	
	@Override
	protected void attachBaseContext(Context newBase) {
	   // Wrapping the base context lets the Calligraphy library apply its font handling to every
	   // view this activity inflates.
	   super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restores the photo path after recreation, so onActivityResult can still find the file
		// the camera wrote.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString(STATE_PATH);
		}

		myActivity = this;
		myContext = this;
		appState =(MyApplication) getApplication();
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mUPCValue = extras.getString("upc");
			mDefaultName =  extras.getString("name");
			// Stays false until calculatePoints runs, which happens at the end of each initScreen
			// call.
			mCalcIsValid = false;
			scannerImage = null;

			initOpenDataBases();
            howtogoback.show(this);

			// The permissive thread policy lets the blocking HTTP request in fetchFromServer run
			// on the main thread, where the Handler created in submitTheItem posts it.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
			int permissionCheck = ContextCompat.checkSelfPermission(myActivity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// A missing storage grant clears bWritePermission, which makes the photo button show a
			// refusal toast instead of opening the camera.
			if (permissionCheck != PackageManager.PERMISSION_GRANTED){
				bWritePermission = false;
				// Whether or not a rationale is expected, the same explanatory dialog is shown;
				// only its OK button requests write and read storage access under code 111.
				if (ActivityCompat.shouldShowRequestPermissionRationale(myActivity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					AlertDialog.Builder builder = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Taking Photos", "In order to take photos of labels when submitting new items the app needs your permission to write to your storage. Please consider allowing this so you can submit photos with your submissions.");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.general_ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(myActivity,
									new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
											android.Manifest.permission.READ_EXTERNAL_STORAGE},
									MY_PERMISSIONS_REQUEST_SDCARD);

						}
					});
					builder.create().show();
				}
				else{
					AlertDialog.Builder builder = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Taking Photos", "In order to take photos of labels when submitting new items the app needs your permission to write to your storage. Please consider allowing this so you can submit photos with your submissions.");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.general_ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(myActivity,
									new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
											android.Manifest.permission.READ_EXTERNAL_STORAGE},
									MY_PERMISSIONS_REQUEST_SDCARD);

						}
					});
					builder.create().show();
				}
			}
		}
		else
		{
			// Without extras there is no barcode to submit, so the screen reports an internal
			// error and closes at once.
			new CustomToast(myActivity, myContext.getString(R.string.database_internalerror)).show();
			myActivity.finish();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeps the camera output path so a recreated activity can still decode the captured
		// photo.
		savedInstanceState.putString(STATE_PATH, mCurrentPhotoPath);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Field text is read before setContentView replaces the EditTexts; restoring afterwards
		// undoes the name reset that initScreen performs.
		saveValues();
		initScreen();
		restoreValues();
	    super.onConfigurationChanged(newConfig);
	}
	private void saveValues()
	{
		saveName = Utils.getStringFromEditText(mEdtName);
		saveServing= Utils.getStringFromEditText(mEdtServing); 
		saveCalories = Utils.getStringFromEditText(mEdtCalories);
		saveCarbs = Utils.getStringFromEditText(mEdtCarbs);
		saveFat = Utils.getStringFromEditText(mEdtFat);
	}
	private void restoreValues() 
	{
		mEdtName.setText(saveName);
		mEdtServing.setText(saveServing);
		mEdtCalories.setText(saveCalories);
		mEdtCarbs.setText(saveCarbs);
		mEdtFat.setText(saveFat);
	}
	@Override
	public boolean onSearchRequested() {
	    // When this screen is hosted inside a TabActivity, the search request is handled by the
	    // tab host instead.
	    if ( getParent() instanceof TabActivity)
	    	return getParent().onSearchRequested();
	    else
	    	return super.onSearchRequested();
	}

	private void initOpenDataBases()
	{
		// Opens the database slot this screen uses; onPause and onDestroy release the same slot
		// with pauseAndDestroyDbase.
		appState.createAndResumeDbase(23, myActivity, myContext);
	}

	@Override 
	protected void onResume() 
	{
		super.onResume();
		myActivity = this;
		myContext = this;
		appState =(MyApplication) getApplication();
		// The database is reopened on each resume because onPause releases it.
		appState.createAndResumeDbase(23, myActivity, myContext);
		initScreen();
		// saveName is non-null only after onPause or a configuration change has stored the fields,
		// so a first start keeps the default name.
		if (saveName != null) restoreValues();
	}
	@Override
	public void startManagingCursor(Cursor c) 
	{
		// Cursor management is delegated only on API level 10 and below; on newer devices the call
		// does nothing.
		if (Build.VERSION.SDK_INT <= 10)
	    {
	        super.startManagingCursor(c);
	    }
	}
	@Override 
	protected void onPause() 
	{
		super.onPause();
		if (mHandler != null)
		{
			// Drops a submission task that has not yet run, so the request and finish() cannot
			// fire after the screen has left the foreground.
			mHandler.removeCallbacks(mRetrieveUPCResultsTask);
		}
		if (pd != null)
		{
			// Dismissing the progress dialog here keeps it from outliving the activity window.
			pd.dismiss();
			pd = null;
		}
		appState = (MyApplication)myActivity.getApplication();
		appState.pauseAndDestroyDbase(23);
		// Field text is captured last so that onResume can put it back after initScreen has
		// rebuilt the views.
		saveValues();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mRetrieveUPCResultsTask);
		}
		if (pd != null)
		{
			pd.dismiss();
			pd = null;
		}
		appState = (MyApplication)myActivity.getApplication();
		appState.pauseAndDestroyDbase(23);
	}
	private void initScreen()
	{
		setContentView(R.layout.activity_addalchitemtoscanner);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		int iKeyType;
		String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference";
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The keyboard preference defaults to "0", which selects the phone keypad for the numeric
		// fields; any other value selects a decimal number keyboard.
		String mPrefVal = prefs.getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
		int mkeyBoard = Utils.convertStringToInt(mPrefVal);

		if (mkeyBoard == 0)
			iKeyType = InputType.TYPE_CLASS_PHONE;
		else
			iKeyType = InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL;
		mEdtName = (EditText) findViewById(R.id.edit_edt_scan_name);
		mEdtServing = (EditText) findViewById(R.id.edit_edt_portion_name);
		mEdtCalories = (EditText) findViewById(R.id.edit_scan_edt_calories);
		mEdtCarbs = (EditText) findViewById(R.id.edit_scan_edt_carbs);
		mEdtFat = (EditText) findViewById(R.id.edit_scan_edt_fat);
		mTxtPoints = (TextView) findViewById(R.id.text_calc_propoint_pointval);
		mBtnAdd = (Button) findViewById(R.id.edit_scan_favourites_okbtn);
		mBtnAdd.setOnClickListener(new onAddClickListener());
		mEdtCalories.setInputType(iKeyType);
		mEdtCarbs.setInputType(iKeyType);
		mEdtFat.setInputType(iKeyType);

		// Clearing and then appending the default name leaves the cursor at the end of the text.
		mEdtName.setText("");
		mEdtName.append(mDefaultName);

		// Each edit to calories, carbs or fat recomputes the points label through
		// mUpdatePointsListener.
		mEdtCalories.addTextChangedListener(mUpdatePointsListener);
		mEdtCarbs.addTextChangedListener(mUpdatePointsListener);
		mEdtFat.addTextChangedListener(mUpdatePointsListener);
		String titleString;
		titleString = "Upload Barcode ";
		setTitle(titleString);
		photoImage = (ImageView) findViewById(R.id.scanImage);
		if (bImageHidden)
			photoImage.setVisibility(View.INVISIBLE);
		else
			photoImage.setVisibility(View.VISIBLE);

		photoImage.setVisibility(View.VISIBLE);

		// The decoded photo is kept in a field so a rebuilt layout shows it again.
		if (scannerImage != null){
			photoImage.setImageBitmap(scannerImage);
		}

		mBtnTakePhoto = (Button) findViewById(R.id.edit_scan_favourites_photobtn);
		mBtnTakePhoto.setOnClickListener(new onScanClickListener());

		// Fills the points label for the current text and sets mCalcIsValid, so it must run after
		// every view lookup above.
		calculatePoints();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The Up button returns to the parent screen with a right-slide animation instead of the
		// default transition.
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("UploadBarcode", "onActivityResult");
		// The camera app was given EXTRA_OUTPUT, so the photo is read from mCurrentPhotoPath and
		// the returned intent is not used.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			Log.d("UploadBarcode", "All Ok");
			int targetW = 200;
			int targetH = 200;
			try {
				// Get the dimensions of the bitmap
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
				int photoW = bmOptions.outWidth;
				int photoH = bmOptions.outHeight;

				// Determine how much to scale down the image
				// Integer division: 1200x1600 gives min(6, 8) = 6 and 1600x1200 gives min(8, 6) = 6.
				// BitmapFactory treats an inSampleSize below 1 as 1, which decodes at full size.
				int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

				// Decode the image file into a Bitmap sized to fill the view
				bmOptions.inJustDecodeBounds = false;
				bmOptions.inSampleSize = scaleFactor;
				bmOptions.inPurgeable = true;
				scannerImage = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
				if (photoImage != null)
				{
					photoImage.setImageBitmap(scannerImage);
					photoImage.setVisibility(View.VISIBLE);
					// Toggling the visibility in a posted runnable makes the view go through
					// layout again after the new bitmap is set.
					photoImage.post(new Runnable() {
						public void run() {
							photoImage.setVisibility(View.GONE);
							photoImage.setVisibility(View.VISIBLE);
						}
					});
				}
				bImageHidden = false;
				bGotPhoto = true;

			}catch (Exception e) {
				e.printStackTrace();
				new CustomToast(myActivity, myContext.getString(R.string.scan_processerror)).show();
				// bGotPhoto is set even when decoding fails, so retrieveFromServer must handle a
				// missing or unreadable file.
				bGotPhoto = true;
			}
		}
		else{
			Log.d("UploadBarcode", "Data null");
		}
	}

	private static final int REQUEST_IMAGE_CAPTURE = 1;

	private File createImageFile()throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir /* directory */);

		// Remember the path so the photo can be loaded later
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);

		// 111 is the storage request from onCreate and 123 is the camera request from getPhoto.
		switch (requestCode) {
			case 111: {

				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(myActivity,"Thank you.",Toast.LENGTH_LONG).show();
					bWritePermission = true;
					// Schedule a restart of this screen and exit the process
					int mPendingIntentId = 0;
					PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
					System.exit(0);
				} else {
					Toast.makeText(myActivity,"The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",Toast.LENGTH_LONG).show();
				}
				break;
			}
			// A camera grant only shows a confirmation; the user must tap the photo button again
			// to open the camera.
			case 123:{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					AlertDialog.Builder builder = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Thank You", "Now you have allowed us to use your camera, you can now take photos of items.");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.general_ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();
				} else {
					AlertDialog.Builder builder = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Sorry", "As you have declined to give us permission you will be unable to take photos. If you did this by mistake selecting the option again will give you another chance to say yes.");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.general_ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();
				}
				break;
			}
		}
	}
	/**
	 * Defaults to true and is cleared in onCreate only when storage access is missing.
	 */
	private boolean bWritePermission = true;
	private void getPhoto(){
		boolean bFreeToLaunch = true;
		int permissionCheck = ContextCompat.checkSelfPermission(myActivity,Manifest.permission.CAMERA);

		// Only the camera permission is checked here; storage access is checked before this method
		// is called, by onScanClickListener.
		if (permissionCheck == PackageManager.PERMISSION_GRANTED){
			bFreeToLaunch = true;
		}
		else{
			bFreeToLaunch = false;
		}

		if (bFreeToLaunch)
		{
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With no app able to handle the capture intent, the user gets a toast and no file is
			// created.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null)
			{
				// Create the File where the photo should go
				File photoFile = null;
				try {
					photoFile = createImageFile();
				} catch (IOException ex) {
					new CustomToast(myActivity, myContext.getString(R.string.scan_novalidcameraapp)).show();
					// bGotPhoto is set on this failure path as well, with no file written at
					// mCurrentPhotoPath.
					bGotPhoto = true;
					// Error occurred while creating the File
				}
				// Continue only if the File was successfully created
				if (photoFile != null)
				{
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
					startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
					myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			}
			else
			{
				new CustomToast(myActivity, myContext.getString(R.string.scan_novalidcameraapp)).show();
				bGotPhoto = true;
			}
		}
		else {
			// When the system expects an explanation, the request is made only after the user
			// confirms the dialog; otherwise it is made directly with code 123.
			if (ActivityCompat.shouldShowRequestPermissionRationale(myActivity,
					Manifest.permission.CAMERA)) {
				AlertDialog.Builder builder = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Not granted permission", "You have not granted permission to this app to access your devices camera so you can not take photos. In order to take photos you must allow the app to access the camera.");
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.general_ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissions(new String[]{Manifest.permission.CAMERA},
								MY_PERMISSIONS_REQUEST_CAMERA);

					}
				});
				builder.create().show();
			}
			else {
				requestPermissions(new String[]{Manifest.permission.CAMERA},
						MY_PERMISSIONS_REQUEST_CAMERA);
			}
		}
	}

	private class onAddClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// The checks run in order and stop at the first failure: name and serving need at
			// least four characters each, then calories, carbs and fat each need at least one
			// character.
			if (mEdtName.length() < 4 || mEdtServing.length() < 4)
				new CustomToast(myActivity,myContext.getString(R.string.scan_errornotenoughchars)).show();
			else
			{
				if (mEdtCalories.length() < 1)
					new CustomToast(myActivity,myContext.getString(R.string.submit_no_cals)).show();
				else if (mEdtCarbs.length() < 1)
					new CustomToast(myActivity,myContext.getString(R.string.submit_no_carbs)).show();
				else if (mEdtFat.length() < 1)
					new CustomToast(myActivity,myContext.getString(R.string.submit_no_fat)).show();
				else
				{
					// Shows an out-of-date message when no points calculation has run since
					// onCreate cleared the flag.
					if (!mCalcIsValid)
					{
						new CustomToast(myActivity,myContext.getString(R.string.message_outofdatecalc)).show();
					}
					else
					{
						int iPoints = calculatePoints();
						// The points are truncated to int, so a value such as 0.8 becomes 0 and is
						// rejected; both dialog buttons only cancel.
						if (iPoints < 1)
						{
							AlertDialog.Builder alt_bld = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Invalid Data", "The values you have entered calculates to ZERO value. Alcohol items can not be zero in value.\n" + "Please Note: This is the alcohol calculator and can't be used to calculate food items for that please cancel and choose submit again choosing the appropiate option.");
							alt_bld.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											CancelAction();
											dialog.cancel();
										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											CancelAction();
											dialog.cancel();
										}
									});
							AlertDialog alert = alt_bld.create();
							alert.show();
						}else
							OKAction();
					}
				}
			}
		}
	}
	private void CancelAction()
	{
		new CustomToast(myActivity,myContext.getString(R.string.general_cancelled)).show();
	}
	private void OKAction()
	{
		// Builds a summary of every field plus the recomputed points for the confirmation dialog;
		// confirmationCallBack receives the user's answer.
		String mPointsString = Integer.toString(calculatePoints());
		String messageString = myContext.getString(R.string.scan_addtoonline_name) + " - " +mEdtName.getText() + "\n";
		messageString += myContext.getString(R.string.generate_serving) + " - " +mEdtServing.getText() +"\n";
		messageString += myContext.getString(R.string.generate_totalpoints) + " - " +mPointsString +"\n";
		messageString += myContext.getString(R.string.calc_propoints_calories) + " - " +mEdtCalories.getText() +"\n";
		messageString += myContext.getString(R.string.calc_propoints_carbs) + " - " +mEdtCarbs.getText() +"\n";
		messageString += myContext.getString(R.string.calc_propoints_Fat) + " - " +mEdtFat.getText() +"\n";
		Dialog_Confirm_Any_Entry myDialog = new Dialog_Confirm_Any_Entry(myActivity, myContext.getString(R.string.confirm_new_entry), messageString, new confirmationCallBack());
		myDialog.show();
	}
	private class confirmationCallBack implements Dialog_Confirm_Any_Entry.ReadyListener
	{
		@Override
		public void ready(boolean bResult) 
		{
			// Only an explicit confirmation starts the submission; any other answer shows the
			// cancelled toast.
			if (bResult)
			{
				submitTheItem();
			}
			else
			{
				new CustomToast(myActivity,myContext.getString(R.string.general_cancelled)).show();
			}
		}
	}
	private void submitTheItem()
	{
		// The Handler is created once on the main thread, so the task posted below also runs on
		// the main thread.
		if (mHandler == null)
			mHandler = new Handler();
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mRetrieveUPCResultsTask);
			// Removing any earlier post before posting again keeps a second confirmation from
			// queuing two submissions; the 700 ms delay lets the progress dialog appear before the
			// blocking request starts.
			mHandler.postDelayed(mRetrieveUPCResultsTask, 700);

			pd = new ProgressDialog(this);
			pd.setMessage("Submitting Item ...");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
		}
	}
	private Runnable mRetrieveUPCResultsTask = new Runnable() 
	{
		@Override
		public void run() 
		{
			// The screen is finished after the request whether it succeeded or not; only the toast
			// differs.
			retrieveFromServer();
			closeScreenOnSuccess();
		}
	};
	private int calculatePoints()
	{
		float alch_cals = Utils.getValueFromEditText(mEdtCalories);
		float alch_carbs = Utils.getValueFromEditText(mEdtCarbs);
		float alch_fat = Utils.getValueFromEditText(mEdtFat);
		// Example: 150 calories and 10 carbs give 40 carb calories, and (150 - 40) / 7 ≈ 15.71 is
		// added to the fat value before Utils.calculateProPoints is called with zero protein and
		// fibre.
		float carbCalories = alch_carbs * 4;
		float calsAfterCarbs = (alch_cals - carbCalories)/7;
		alch_fat += calsAfterCarbs;
		alch_cals = Utils.calculateProPoints(0, alch_carbs, alch_fat, 0, 1, 1);
		String pointsAsString = Float.toString(alch_cals);
		// The label shows the full float, while callers get the value truncated by the int cast.
		mTxtPoints.setText(pointsAsString);
		mCalcIsValid = true;
		return (int) alch_cals; 
	}
	private TextWatcher mUpdatePointsListener = new TextWatcher()
	{
		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
		{
			// Recalculating on every keystroke keeps the label and mCalcIsValid current, so the
			// add button never sees an outdated value.
			calculatePoints();
			mCalcIsValid = true;
		}
	};
	private void closeScreenOnSuccess()
	{
		// bReadFileOk reflects only the HTTP status; the photo upload runs in the background and
		// does not affect this toast.
		if (bReadFileOk)
			new CustomToast(myActivity,myContext.getString(R.string.thankyou_message)).showLong();
		else
			new CustomToast(myActivity,myContext.getString(R.string.scan_databaseerror)).show();
		myActivity.finish();
	}
	private void retrieveFromServer()
	{
		fetchFromServer();
		// The progress dialog is closed once the blocking request returns, before any photo work
		// starts.
		if (pd != null)
		{
			pd.dismiss();
			pd = null;
		}
		// The photo is uploaded only when the server answered 200 and a photo step ran; because
		// failure paths also set bGotPhoto, a null decode is handled below.
		if (bReadFileOk && bGotPhoto)
		{
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = false;
			// A sample size of 4 decodes at a quarter of the width and height, keeping the upload
			// small.
			bmOptions.inSampleSize = 4;
			bmOptions.inPurgeable = true;
			Bitmap scannerImage = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
			// The photo file may be missing if taking the photo failed
			if (scannerImage != null)
			{
				// PNG is lossless, so the quality value of 90 has no effect on the bytes produced.
				scannerImage.compress(Bitmap.CompressFormat.PNG, 90, outStream);

				ParseFile imageFile = new ParseFile("image.png", outStream.toByteArray());
				ParseObject barcodeItem = new ParseObject("barcodeitems");
				barcodeItem.put("barcode",mUPCValue);
				barcodeItem.put("image", imageFile);
				// The save is not awaited; the activity finishes right after, regardless of
				// whether the upload succeeds.
				barcodeItem.saveInBackground();
			}

		}

	}

	public static String stringByAddingPercentEscapesUsingEncoding(String input, String charset) throws UnsupportedEncodingException
	{
		final byte[] bytes = input.getBytes(charset);
		final StringBuilder sb = new StringBuilder(bytes.length);
		for (int i = 0; i < bytes.length; ++i)
		{
			// Java bytes are signed, so adding 256 to negative values maps them to 0..255; for
			// example, byte -61 becomes 195 and is written as %C3.
			final int cp = (int)(bytes[i] < 0 ? bytes[i] + 256 : bytes[i]);
			
			// Printable ASCII bytes from 33 to 126 pass through unchanged except " # % & + = < > [ \
			// ] ^ ` { | }. Everything else, including space and every byte of multi-byte UTF-8,
			// becomes %XX. For example, "é" is sent as %C3%A9.
			if ((cp > 32) && (cp < 127) && (cp != 34) && (cp != 35) && (cp != 37) && (cp != 38) && (cp != 43) && (cp != 61) && (cp != 60) && (cp != 62) && (cp != 32)
				      && (cp != 91) && (cp != 92) && (cp != 93) && (cp != 94) && (cp != 96)
				      && (cp != 123) && (cp != 124) && (cp != 125))
				      sb.append((char)cp);
				 else
				      sb.append(String.format("%%%02X", cp));
		}


		return sb.toString();
	}
	public static String stringByAddingPercentEscapesUsingEncoding(String input)
	{
		try {
			return stringByAddingPercentEscapesUsingEncoding(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// should never happen, as Java platforms ARE required to support UTF-8
			throw new RuntimeException("Java platforms are required to support UTF-8");
		}
	}
	private void fetchFromServer()
	{
		// Cleared first so that any exception or non-200 response leaves the submission marked as
		// failed.
		bReadFileOk = false;
		String URIString = "http://www.submit-service.example/iphone/submit_fixed.php?";
		String name = Utils.getStringFromEditText(mEdtName);
		String serving = Utils.getStringFromEditText(mEdtServing);
		// Every "%" in user text is replaced by the literal token ZXAQ before escaping, so the
		// escaper never emits %25 for these fields.
		name = name.replace("%", "ZXAQ");
		serving = serving.replace("%", "ZXAQ");
		int currentPoints = calculatePoints();
		String pointString = Integer.toString(currentPoints);
		URIString += "upc=" + mUPCValue;
		URIString += "&name=" + stringByAddingPercentEscapesUsingEncoding(name);
		URIString += "&serving=" + stringByAddingPercentEscapesUsingEncoding(serving);
		// The computed points travel in the protein parameter, while carbs, fat and fiber are
		// always sent as "0".
		URIString += "&protein=" +pointString;
		URIString += "&carbs=" +"0";
		URIString += "&fat=" +"0";
		URIString += "&fiber=" +"0";
		HttpURLConnection client = null;
		try
		{
			// Uri.parse and rebuild leave the already-escaped query in place; the connection waits
			// at most 10 seconds to connect and 10 seconds to read.
			String myURL = Uri.parse(URIString).buildUpon().build().toString();
			URL url = new URL(myURL);
			client = (HttpURLConnection) url.openConnection();
			client.setReadTimeout(10000 );
			client.setConnectTimeout(10000);
			client.setRequestMethod("GET");
			client.setDoInput(true);
			client.connect();
			int statusCode = client.getResponseCode();
			Log.d("Form_UploadAlchBarcode", "Upload response is: " +statusCode);
			// Any status other than 200, including other 2xx codes, counts as failure.
			if (statusCode != 200)
				bReadFileOk = false;
			else
			{
				bReadFileOk = true;
			}
		}
		catch(Exception error) 
		{
			error.printStackTrace();
			bReadFileOk = false;
		}
		finally 
        {
   		 // The connection is released whether the request succeeded or threw.
   		 if (client != null) 
   		 {
   			 client.disconnect();
   		 }
         }
	}

	/**
	 * Bundle key for mCurrentPhotoPath, used by onSaveInstanceState and onCreate.
	 */
	private static final String STATE_PATH = "playerScore";
	/**
	 * Set to true after a camera result or after a failed photo attempt; it gates the Parse photo
	 * upload.
	 */
	private boolean bGotPhoto = false;
	private  ImageView photoImage;
	/**
	 * The photo decoded in onActivityResult, kept so initScreen can redisplay it;
	 * retrieveFromServer decodes its own copy from the file.
	 */
	private Bitmap scannerImage = null;
	private Button mBtnTakePhoto;
	private boolean bImageHidden = true;
	private Handler mHandler = null;
	/**
	 * Result of the last fetchFromServer call; true only for an HTTP 200 response.
	 */
	private boolean bReadFileOk;
	private FragmentActivity myActivity; 
	private static Context myContext;
	private MyApplication appState;
	private EditText mEdtName;
	private EditText mEdtServing;
	private EditText mEdtCalories;
	private EditText mEdtCarbs;
	private EditText mEdtFat;
	private TextView mTxtPoints;
	private boolean mCalcIsValid;
	private ProgressDialog pd;
	private String saveName;
	private String saveServing;
	private String saveCalories;
	private String saveCarbs;
	private String saveFat;


	private class onScanClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Without storage permission, the camera is never launched and the refusal message is
			// shown instead.
			if (bWritePermission)
				getPhoto();
			else
				Toast.makeText(myActivity,"The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",Toast.LENGTH_LONG).show();
		}
	}
	
}
