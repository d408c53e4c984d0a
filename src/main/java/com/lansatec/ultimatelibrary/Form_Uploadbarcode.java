/*
 * Collects a product's name, serving and nutrient values for a scanned barcode, shows a live
 * points value computed from them, and submits the entry to a web service, optionally with a label
 * photo. The barcode and default name arrive as intent extras in onCreate. The form itself is
 * built in initScreen, which onResume and onConfigurationChanged call, and saveValues and
 * restoreValues carry the typed text across each rebuild. Submitting runs the add-button checks,
 * then a confirmation dialog, then a Handler-posted task that sends an HTTP GET, uploads the photo
 * to Parse when the request succeeded and a photo attempt was made, and finishes the activity.
 * Storage and camera permissions gate the photo button, and the photo's file path survives process
 * death through the saved instance state.
 */
package com.lansatec.ultimatelibrary;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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

public class Form_Uploadbarcode extends BaseActivity
{
	/**
	 * Static, so it holds whichever instance last ran onCreate or onResume; every use in this
	 * class treats it as the current activity's context.
	 */
	private static Context myContext;
	private MyApplication appState;


	private EditText mEdtName;
	/**
	 * Barcode taken from the "upc" extra; it is sent unescaped as the upc query parameter and
	 * stored as the barcode field of the Parse object.
	 */
	private String mUPCValue;

	private TextView mTxtPoints;
	private EditText mEdtServing,mEdtProtein,mEdtCarbs,mEdtFat,mEdtFiber,mEdtCalories,mEdtSugar,mEdtSatFat;
	private Button mBtnTakePhoto;
	private Button mBtnAdd;
	/**
	 * Created lazily by submitTheItem, so it is null until the first submission; that is why
	 * onPause and onDestroy check it before removing the pending task.
	 */
	private Handler mHandler = null;

	private int photoWidth,photoHeight;
	/**
	 * Outcome of the last server request: fetchFromServer sets it false first and true only on
	 * HTTP 200. It decides both the closing toast and whether the photo is uploaded.
	 */
	private boolean bReadFileOk;
	private FragmentActivity myActivity;
	private ProgressDialog pd;
	/**
	 * Both request codes equal 1, so the REQUEST_IMAGE_CAPTURE launch in onScanClickListener is
	 * matched by the REQUEST_TAKE_PHOTO test in onActivityResult.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int MY_PERMISSIONS_REQUEST_SDCARD = 111;
		private static final int MY_PERMISSIONS_REQUEST_CAMERA = 123;

		private static final int REQUEST_IMAGE_CAPTURE = 1;
	private ImageView photoImage;
	private boolean bImageHidden = true;
	/**
	 * Reduced-size preview decoded in onActivityResult; initScreen puts it back into the freshly
	 * inflated ImageView after every rebuild.
	 */
	private Bitmap scannerImage = null;
	/**
	 * Absolute path of the file the camera writes to, set by createImageFile before launch. It is
	 * kept in the instance state under STATE_PATH because the process may be killed while the
	 * camera app is in front, and it is read again for the preview and the upload.
	 */
	private String mCurrentPhotoPath;

	//Save Instance State Keys
	private static final String STATE_PATH = "playerScore";
	/**
	 * Name from the "name" extra; initScreen writes it into the name field as the starting text.
	 */
	private String mDefaultName;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so Calligraphy can apply its font handling to the views this
		// activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		myActivity = this;
		myContext = this;
		appState = ((MyApplication) myActivity.getApplication());
		// Only the photo path is restored here; the form text is carried by the save* fields, not
		// by this bundle.
		if (savedInstanceState != null)
		{
			mCurrentPhotoPath = savedInstanceState.getString(STATE_PATH);
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			mUPCValue = extras.getString("upc");
			mDefaultName = extras.getString("name");
			mCalcIsValid = false; //Initially Set to false to make sure a calc happens before submit.
			scannerImage = null;//Initially set to null to make sure we don't transfer a bitmap from previous item.
			initOpenDataBases();//Open and see if the database is open. If not then check/create necessary files and resume.
			howtogoback.show(this);
			// Relaxes the thread policy of the thread running onCreate, so the blocking HTTP
			// request in fetchFromServer is not rejected by StrictMode if it runs on that same
			// thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
//Check if we have permission to write to the storage. If not then show message that tells user what is happening.
			int permissionCheck = ContextCompat.checkSelfPermission(Form_Uploadbarcode.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// Missing storage permission clears bWritePermission, which blocks the photo button.
			// The dialog's OK button then requests write and read together under
			// MY_PERMISSIONS_REQUEST_SDCARD, and onRequestPermissionsResult handles the answer.
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				bWritePermission = false;
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(myActivity,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// Show an explanation to the user *asynchronously* -- don't block
					// this thread waiting for the user's response! After the user
					// sees the explanation, try again to request the permission.

					AlertDialog.Builder alert;
					alert = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Taking Photos", "In order to take photos of labels when submitting new items the app needs your permission to write to your storage. Please consider allowing this so you can submit photos with your submissions.");
					alert.setCancelable(false);
					alert.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							ActivityCompat.requestPermissions(myActivity,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
									MY_PERMISSIONS_REQUEST_SDCARD);

						}
					});
					Dialog dialog = alert.create();
					dialog.show();

				} else {

					AlertDialog.Builder alert;
					alert = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Taking Photos", "In order to take photos of labels when submitting new items the app needs your permission to write to your storage. Please consider allowing this so you can submit photos with your submissions.");
					alert.setCancelable(false);
					alert.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							ActivityCompat.requestPermissions(myActivity,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
									MY_PERMISSIONS_REQUEST_SDCARD);

						}
					});
					Dialog dialog = alert.create();
					dialog.show();
					// No explanation needed, we can request the permission.

				}
			}


		}
		else
		{
			// Without extras there is no barcode to submit, so the activity shows an error and
			// closes. None of the setup above runs in that case, including the database open.
			new CustomToast(myActivity, myContext	.getString(R.string.database_internalerror)).show();
			myActivity.finish();
		}

	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putString(STATE_PATH, mCurrentPhotoPath);
		super.onSaveInstanceState(savedInstanceState);


	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	//Use amazing save and restore values trick.
	saveValues();
    // setContentView inside initScreen replaces every widget, so the text captured by saveValues
    // just before must be written into the new views afterwards. When this callback runs the
    // activity is not recreated, so nothing else restores it.
    initScreen();
    restoreValues();

	super.onConfigurationChanged(newConfig);


	}

	private String saveName, saveServing, saveProtein, saveCarbs, saveFat;
	private String saveFiber, saveCalories, saveSugar,saveSatFat;
	/**
	 * Copies the nine text fields into the save* strings. onPause and onConfigurationChanged call
	 * it, and restoreValues writes the same values back field by field.
	 */
	private void saveValues()
	{
		//Save the variables to be preserved.
		saveName = Utils.getStringFromEditText(mEdtName);
		saveServing = Utils.getStringFromEditText(mEdtServing);
		saveProtein = Utils.getStringFromEditText(mEdtProtein);
		saveCarbs = Utils.getStringFromEditText(mEdtCarbs);
		saveFat = Utils.getStringFromEditText(mEdtFat);
		saveFiber = Utils.getStringFromEditText(mEdtFiber);
		saveCalories = Utils.getStringFromEditText(mEdtCalories);
		saveSatFat = Utils.getStringFromEditText(mEdtSatFat);
		saveSugar = Utils.getStringFromEditText(mEdtSugar);
	}

	/**
	 * Must run after initScreen has bound the m* fields to the current layout, or the text goes
	 * into views that are no longer shown. setText fires mUpdatePointsListener on the nutrient
	 * fields, so the points value is recomputed as a side effect.
	 */
	private void restoreValues()
	{
		//Restore the variables
		mEdtName.setText(saveName); 
		mEdtServing.setText(saveServing);
		mEdtProtein.setText(saveProtein);
		mEdtCarbs.setText(saveCarbs);
		mEdtFat.setText(saveFat);
		mEdtFiber.setText(saveFiber);
		mEdtCalories.setText(saveCalories);
		mEdtSatFat.setText(saveSatFat);
		mEdtSugar.setText(saveSugar);
		
	}

	@Override
	public boolean onSearchRequested()
	{
		// When the activity is hosted inside a TabActivity, the search request goes to the host;
		// otherwise the default handling applies.
		if (getParent() instanceof TabActivity)
		{
			return getParent().onSearchRequested();
		}
		else
		{
			return super.onSearchRequested();
		}
	}



	/**
	 * Called once from onCreate. onResume repeats the same call, so the database is reopened after
	 * every pause as well.
	 */
	private void initOpenDataBases()
	{
		// TODO Create database only if we don't already have one
		appState.createAndResumeDbase(23, myActivity, myContext);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		myActivity = this;
		myContext = this;
		appState = ((MyApplication) myActivity.getApplication());
		//Check and maybe create database, then resume.
		appState.createAndResumeDbase(23, myActivity, myContext);
		// initScreen replaces the layout, so restoreValues must follow it. The saved values come
		// from onPause; the first resume has none and keeps the passed-in name.
		initScreen(); //Refresh and Restore the screen.
		if (saveName != null) restoreValues();
	}
	@Override
	public void startManagingCursor(Cursor c)
	{
		// On versions above GINGERBREAD_MR1 the call is ignored, so the activity does not manage
		// the cursor's lifecycle there.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			super.startManagingCursor(c);
		}
		else
		{
			//Do nothing if we have API > 10. //TODO need to write proper loaders code.
			
		}

	}
	@Override
	protected void onPause()
	{
		super.onPause();
		//Remove runnable
		if (mHandler != null)
		{
			// Drops a submission still waiting out its 700 ms delay, so no request is sent once
			// the activity leaves the foreground.
			mHandler.removeCallbacks(mRetrieveUPCResultsTask);
		}
		if (pd != null)
		{
				pd.dismiss();
				pd = null;		
		}
		appState = ((MyApplication) myActivity.getApplication());
		appState.pauseAndDestroyDbase(23);//Pause and destroy the database.
		// Runs on every pause, so the next onResume has values to restore after initScreen
		// rebuilds the layout.
		saveValues(); //Save all the changing values shown on screen.
		//TODO Maybe more resources to release ?

	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		//Remove runnable
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mRetrieveUPCResultsTask);
		}
		if (pd != null) {
				pd.dismiss();
				pd = null;			
		}
		appState = ((MyApplication) myActivity.getApplication());
		// Repeats the onPause cleanup in case a submission was queued after the last pause; pd is
		// already null if onPause dismissed it.
		appState.pauseAndDestroyDbase(23);//Pause and destroy the database.
	}
	private void initScreen()
	{
		int kType;//Keyboard Type
		setContentView(R.layout.activity_additemtoscanner);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    String KEY_LIST_KEYBOARD_PREFERENCE = "keyboardPreference"; //TODO move to strings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		
		String mPrefVal = prefs.getString(KEY_LIST_KEYBOARD_PREFERENCE, "0");
		int mkeyBoard = Utils.convertStringToInt(mPrefVal);
		// A stored preference of 0, which is also the default when unset, selects kType 3; any
		// other number selects 8194. The chosen type goes to the seven nutrient fields only, not
		// to name or serving.
		if (mkeyBoard == 0)
		{
			kType = 3;
		}
		else
		{
			kType = 8194;
		}
        mEdtName = (EditText) findViewById(R.id.edit_edt_scan_name);
        mEdtServing = (EditText) findViewById(R.id.edit_edt_portion_name);
        mEdtProtein = (EditText) findViewById(R.id.edit_scan_edt_protein);
        mEdtCarbs = (EditText) findViewById(R.id.edit_scan_edt_carbs);
        mEdtFat = (EditText) findViewById(R.id.edit_scan_edt_fat);
        mEdtFiber = (EditText) findViewById(R.id.edit_scan_edt_fiber);
        mTxtPoints = (TextView) findViewById(R.id.text_calc_propoint_pointval);   
        mEdtCalories = (EditText) findViewById(R.id.edit_scan_edt_calories);
        mEdtSatFat = (EditText) findViewById(R.id.edit_scan_edt_satfat);
        mEdtSugar = (EditText) findViewById(R.id.edit_scan_edt_sugar);
        mBtnAdd = (Button) findViewById(R.id.edit_scan_favourites_okbtn);
        mZeroBox = (CheckBox) findViewById(R.id.upload_free_food);
        mZeroBox.setOnClickListener(new OnCalcClickListener());
        mBtnAdd.setOnClickListener(new onAddClickListener());
        mEdtProtein.setInputType(kType);
        mEdtCarbs.setInputType(kType);
        mEdtFat.setInputType(kType);
        mEdtFiber.setInputType(kType);
        mEdtCalories.setInputType(kType);
        mEdtSatFat.setInputType(kType);
        mEdtSugar.setInputType(kType);
		// Clearing and then appending leaves the cursor after the default name. On later resumes
		// restoreValues overwrites this text with what the user typed.
		mEdtName.setText("");
		mEdtName.append(mDefaultName);

		// One shared watcher on all seven nutrient fields recalculates on every keystroke. Name
		// and serving have no watcher because they do not feed the points.
		mEdtProtein.addTextChangedListener(mUpdatePointsListener);
		mEdtCarbs.addTextChangedListener(mUpdatePointsListener);
		mEdtFat.addTextChangedListener(mUpdatePointsListener);
		mEdtFiber.addTextChangedListener(mUpdatePointsListener);
        mEdtCalories.addTextChangedListener(mUpdatePointsListener);
        mEdtSatFat.addTextChangedListener(mUpdatePointsListener);
        mEdtSugar.addTextChangedListener(mUpdatePointsListener);
		String titleString = "Upload Barcode ";//TODO Add an R.string

		setTitle(titleString);


        
        photoImage = (ImageView) findViewById(R.id.scanImage);
        photoWidth = photoImage.getWidth();
        photoHeight = photoImage.getHeight();
        //TODO repeated code --2 SAME
        if (bImageHidden)
        {
        	photoImage.setVisibility(View.INVISIBLE);
        	
        }
        else
        {
        	photoImage.setVisibility(View.VISIBLE);
        	
        }
        //Make visible always. Needed when screen is rotated to view again
        photoImage.setVisibility(View.VISIBLE);
        // Reapplies the preview after a rebuild; stays empty until a photo has been decoded.
        if (scannerImage != null)
        {
        	photoImage.setImageBitmap(scannerImage);
        }
        mBtnTakePhoto = (Button) findViewById(R.id.edit_scan_favourites_photobtn);
		mBtnTakePhoto.setOnClickListener(new onScanClickListener());
		// Fills the points label for the new layout and marks the calculation valid.
		calculatePoints();
 	}
	/**
	 * Starts true and is cleared only in onCreate when storage permission is missing. While false,
	 * the photo button shows a toast instead of opening the camera.
	 */
	private boolean bWritePermission = true;
	/**
	 * Set by every photo attempt, including failed ones. retrieveFromServer uploads an image only
	 * when this and bReadFileOk are both true and the file decodes.
	 */
	private boolean bGotPhoto;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Index 0 of grantResults is the write permission, the first one requested, so only
			// that grant is checked. An empty array from a cancelled request counts as a denial.
			case MY_PERMISSIONS_REQUEST_SDCARD: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted, yay!
					Toast.makeText(myActivity, "Thank you.", Toast.LENGTH_LONG).show();
					bWritePermission = true;
					// Restart the activity
					PendingIntent pi = PendingIntent.getActivity(this, 0,
							getIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
					// On grant, the same launch intent is scheduled one second ahead through
					// AlarmManager and the process is then killed. The form reopens in a fresh
					// process where bWritePermission starts out true again.
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);
					System.exit(0);
				} else {
					// On denial bWritePermission stays false, so later taps on the photo button
					// show the same refusal.
					Toast.makeText(myActivity, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();

				}
				return;
			}
			// Either outcome only shows a dialog; the camera is not opened here, so the user must
			// tap the photo button again.
			case MY_PERMISSIONS_REQUEST_CAMERA:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					AlertDialog.Builder alert = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Thank You", "Now you have allowed us to use your camera, you can now take photos of items.");


					alert.setCancelable(false);
					alert.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					Dialog dialog = alert.create();
					dialog.show();
				}
				else
				{
					AlertDialog.Builder alert = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Sorry", "As you have declined to give us permission you will be unable to take photos. If you did this by mistake selecting the option again will give you another chance to say yes.");

					alert.setCancelable(false);
					alert.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					Dialog dialog = alert.create();
					dialog.show();

				}
				break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		boolean bResult = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Returns to the parent activity declared for this one and plays the slide-right
				// animation.
				NavUtils.navigateUpFromSameTask(this);
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				break;
			default:
				bResult = super.onOptionsItemSelected(item);
				break;
		}
		return bResult;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("UploadBarcode","onActivityResult");
		// A cancelled capture or any other result code falls to the else branch and leaves
		// bGotPhoto and the preview unchanged.
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK)
		{
			Log.d("UploadBarcode","All Ok");
			try 
			{
				// The camera wrote the photo to mCurrentPhotoPath (EXTRA_OUTPUT); shown at a quarter size.
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// A sample size of 4 keeps one pixel in four along each side. For example a 4000 x
				// 3000 photo decodes to 1000 x 750, a sixteenth of the pixels.
				bmOptions.inSampleSize = 4;
				scannerImage = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

				if (photoImage != null)
				{
					photoImage.setImageBitmap(scannerImage);
   					photoImage.setVisibility(View.VISIBLE);
   					//TODO repeated code.
   					photoImage.post(new Runnable() {
						@Override
						public void run()
						{
							// Hiding and reshowing the view on a later pass of the message loop
							// forces it to be measured and laid out again around the new bitmap.
							photoImage.setVisibility(View.GONE);
	   						photoImage.setVisibility(View.VISIBLE);
						}
					});

				}
				// Marks that a preview now exists and that retrieveFromServer should try the
				// upload.
				bImageHidden = false;
				bGotPhoto = true;

			}
			catch (Exception error)
			{
				error.printStackTrace();
				new CustomToast(myActivity, myContext.getString(R.string.scan_processerror)).show();
				// A decode failure still counts as an attempt. The upload step later skips it when
				// the file does not decode.
				bGotPhoto = true;
			}
		}
		else
		{
			Log.d("UploadBarcode","Data null");
			}

	}
	/**
	 * Creates an empty, uniquely named .jpg in the shared Pictures directory and records its path
	 * in mCurrentPhotoPath before the camera starts. The name is JPEG_, the yyyyMMdd_HHmmss
	 * timestamp and an underscore; createTempFile adds its own random digits before the suffix, so
	 * two photos in the same second still get different files. Throws IOException when the file
	 * cannot be created.
	 */
	private File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName,  /* prefix */".jpg",  /* suffix */storageDir  /* directory */
		);

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

    //TODO See if can be improved/altered.
	private class onScanClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// bFreeToLaunch goes false only when camera permission is missing. The storage check
			// before it stops the whole flow when write permission was refused.
			boolean bFreeToLaunch = true;


			if (!bWritePermission) {
				Toast.makeText(myActivity, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
			} else {
				int permissionCheck = ContextCompat.checkSelfPermission(Form_Uploadbarcode.this,
						Manifest.permission.CAMERA);

				if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
					bFreeToLaunch = false;

				}
				if (bFreeToLaunch) {
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Without an app that can handle the capture intent, the toast is shown and
					// bGotPhoto is still set, so submission treats it as an attempt.
					if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
						// Create the File where the photo should go
						File photoFile = null;
						try {
							photoFile = createImageFile();

						} catch (IOException ex) {
							// Error occurred while creating the File
							Log.e("UploadBarcode", ex.toString());
							new CustomToast(myActivity, myContext.getString(R.string.scan_novalidcameraapp)).show();
							// When the file cannot be created photoFile stays null, so the camera
							// is not launched below.
							bGotPhoto = true;
						}
						// Continue only if the File was successfully created
						if (photoFile != null) {
							// With EXTRA_OUTPUT the camera writes the full image to that file and
							// returns no bitmap in the result intent, which is why
							// onActivityResult decodes mCurrentPhotoPath instead of reading data.
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
							myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
						}
					} else {
						new CustomToast(myActivity, myContext.getString(R.string.scan_novalidcameraapp)).show();
						bGotPhoto = true;
					}


				} else {

					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(myActivity,
							Manifest.permission.CAMERA)) {
						// Show an explanation to the user *asynchronously* -- don't block
						// this thread waiting for the user's response! After the user
						// sees the explanation, try again to request the permission.

						AlertDialog.Builder alert;
						alert = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Not granted permission", "You have not granted permission to this app to access your devices camera so you can not take photos. In order to take photos you must allow the app to access the camera.");
						alert.setCancelable(false);
						alert.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The answer arrives in onRequestPermissionsResult under
								// MY_PERMISSIONS_REQUEST_CAMERA.
								requestPermissions(new String[]{Manifest.permission.CAMERA},
										MY_PERMISSIONS_REQUEST_CAMERA);

							}
						});
						Dialog dialog = alert.create();
						dialog.show();
					} else {

						// No explanation needed, we can request the permission.
						requestPermissions(new String[]{Manifest.permission.CAMERA},
								MY_PERMISSIONS_REQUEST_CAMERA);
					}

				}


			}
		}

	}
	

	private void CancelAction()
	{
		new CustomToast(myActivity, myContext.getString(R.string.general_cancelled)).show();
	}
	/**
	 * Recomputes the points and builds a summary with one "label - value" line per field, then
	 * hands it to Dialog_Confirm_Any_Entry. Nothing is submitted until confirmationCallBack
	 * receives ready(true).
	 */
	private void OKAction()
	{
	    	String mPointsString = Integer.toString(calculatePoints());
			String messageString = myContext.getString(R.string.scan_addtoonline_name)	+ " - " + mEdtName.getText() + "\n";
			messageString = messageString + myContext.getString(R.string.generate_serving) + " - " + mEdtServing.getText()+ "\n";
			messageString = messageString + myContext.getString(R.string.generate_totalpoints)	+ " - " + mPointsString + "\n";
			messageString = messageString + myContext.getString(R.string.calc_propoints_calories) +  " - " + mEdtCalories.getText()	+ "\n";
			messageString = messageString + myContext.getString(R.string.calc_propoints_protein) +  " - " + mEdtProtein.getText()	+ "\n";
			messageString = messageString + myContext.getString(R.string.calc_propoints_carbs)  	+  " - " + mEdtCarbs.getText()	+ "\n";
			messageString = messageString + myContext.getString(R.string.calc_propoints_Fat)		+  " - " + mEdtFat.getText()		+ "\n";
			messageString = messageString + myContext.getString(R.string.calc_points_satfat_abbr) +  " - " + mEdtSatFat.getText()	+ "\n";
			messageString = messageString + myContext.getString(R.string.calc_propoints_Fiber)	+  " - " + mEdtFiber.getText()	+ "\n";
			messageString = messageString + myContext.getString(R.string.calc_points_sugar)		+  " - " + mEdtSugar.getText()	+ "\n";

		Dialog_Confirm_Any_Entry myDialog = new Dialog_Confirm_Any_Entry(
				myActivity, myContext.getString(R.string.confirm_new_entry),messageString,new confirmationCallBack());
		myDialog.show();
		
	}
	private class confirmationCallBack implements Dialog_Confirm_Any_Entry.ReadyListener
	{

		@Override
		public void ready(boolean bResult)
		{
			
			if (bResult)
			{
				//user has confirmed the ok choice. So go ahead and submit the entry.
				submitTheItem();
			}
			else
			{
				new CustomToast(myActivity, myContext.getString(R.string.general_cancelled)).show();
			}
			
		}
		
	}
	/**
	 * Queues the network task 700 ms ahead and shows a spinner that stays up until
	 * retrieveFromServer dismisses it. Removing any earlier post first means repeated
	 * confirmations leave only one request queued. The task runs on the thread whose looper
	 * mHandler was created with.
	 */
	private void submitTheItem()
	{

		if (mHandler == null)
		{
			mHandler = new Handler();
		}
		if (mHandler != null)
		{
				mHandler.removeCallbacks(mRetrieveUPCResultsTask);//Remove any posts that are still running.
				mHandler.postDelayed(mRetrieveUPCResultsTask, 700); //Short delay before connecting.
				pd = new ProgressDialog(this); //TODO a better style here and a nicer message
				pd.setMessage("Submitting Item ...");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.show();
			
		}
	}
	private class onAddClickListener implements OnClickListener
	{
		/**
		 * Checks run in a fixed order and only the first failure is reported. Name and serving
		 * need at least 4 characters each, every nutrient field needs at least one, and the
		 * calculation must be marked valid before the zero-value check.
		 */
		@Override
		public void onClick(View v)
		{
			//Check if all the necessary fields have been entered before allowing submit.
			
			if (mEdtName.length() < 4)
			{
				new CustomToast(myActivity, myContext.getString(R.string.scan_errornotenoughchars))
				.show();
			}
			else if (mEdtServing.length() < 4)
			{
				new CustomToast(myActivity, myContext.getString(R.string.scan_errornotenoughchars))
				.show();
			}
			
			else if (mEdtProtein.length() < 1)
			{
				new CustomToast(myActivity, myContext.getString(R.string.submit_no_protein))
				.show();
			}
			else if (mEdtCarbs.length() < 1)
			{
				new CustomToast(myActivity, myContext.getString(R.string.submit_no_carbs))
				.show();
			}			
			else if (mEdtFat.length() < 1)
			{
				new CustomToast(myActivity, myContext.getString(R.string.submit_no_fat))
				.show();
			}			
			else if (mEdtFiber.length() < 1)
			{
				new CustomToast(myActivity, myContext.getString(R.string.submit_no_fiber))
				.show();
			}			
			else if (mEdtCalories.length() < 1)
			{
				new CustomToast(myActivity, myContext.getString(R.string.submit_no_cals))
				.show();
			}			
			else if (mEdtSatFat.length() < 1)
			{
				new CustomToast(myActivity, myContext.getString(R.string.submit_no_satfat))
				.show();
			}			
			else if (mEdtSugar.length() < 1)
			{
				new CustomToast(myActivity, myContext.getString(R.string.submit_no_sugar))
				.show();
			}
			else if (!mCalcIsValid)
			{

				new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc))
				.show();
			}
			else if ((calculatePoints() < 1 ) && !mZeroBox.isChecked())
			{
				// A truncated points value below 1 without the free-food box asks for
				// confirmation. For example a calculated 0.7 displays as 0.7 but returns 0, so
				// this dialog appears. Yes continues to OKAction; Cancel shows the cancelled toast
				// and closes the dialog.
				AlertDialog.Builder alert;


				alert = MyDialog.create(myActivity, myActivity.getLayoutInflater(), "Double Check - Are You Sure ?", "The value you have entered calculates to ZERO value and you have not indicated it is a free food.\nAre you sure this is correct?\nPlease Note: This is the food calculator and can't be used to calculate alcoholic beverage for that please cancel and choose submit again choosing the appropiate option.");

				alert.setCancelable(false)
					.setPositiveButton("Yes, it's Correct", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							OKAction();

						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							CancelAction();
							dialog.cancel();
						}
					});
				AlertDialog alert2 = alert.create();
				alert2.show();

					
			}
			else
			{
				OKAction();
			}
			
		}
	}

	/**
	 * Gate checked by the add button: cleared in onCreate and set true by every calculatePoints
	 * call and every nutrient edit.
	 */
	private boolean mCalcIsValid;
	/**
	 * Free-food flag: forces the points to 0, skips the zero-value prompt and sends type=1 to the
	 * server.
	 */
	private CheckBox mZeroBox;

	/**
	 * Only onTextChanged does work; the label is refreshed after each character inserted or
	 * deleted in any nutrient field.
	 */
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
			// Call the Pop Calculator code. Fairly Easy.
			calculatePoints();
			mCalcIsValid = true;
		}
	};
	
	  /**
	   * Attached to the free-food box, so toggling it recalculates at once, dropping the shown
	   * value to 0 or bringing back the computed one.
	   */
	  private class OnCalcClickListener implements OnClickListener
	  {

			@Override
			public void onClick(View v)
			{
				calculatePoints();
			}  
	  }
	 /**
	  * Reads the seven nutrient fields as floats and picks the formula from
	  * Utils.getValuesTypeForDataBase: 0 uses protein, carbs, fat and fiber, and any other value
	  * uses calories, saturated fat, sugar and protein. persize and portionsize are always 0 here.
	  * The label shows the full float, but the returned int truncates toward zero.
	  */
	 private int calculatePoints()
	 {
		float   protein,carbs,fat,fiber,calories,sugar,satfat;
		protein = Utils.getValueFromEditText(mEdtProtein);
		carbs = Utils.getValueFromEditText(mEdtCarbs);
		fat = Utils.getValueFromEditText(mEdtFat);
		fiber = Utils.getValueFromEditText(mEdtFiber);
		calories = Utils.getValueFromEditText(mEdtCalories);
		sugar = Utils.getValueFromEditText(mEdtSugar); //TODO - Need to convert this in to grams and log base 2.
		satfat = Utils.getValueFromEditText(mEdtSatFat);
		float persize=0;
		float portionsize=0;//TODO - Maybe add input field ?
		//Always Fixed Values for this page -
		float iPointsVal;

		//Int 0 has set of variables for Weight Watchers points.
		//Int 1 has set of variables for Smart Points points.
		int iCalcMethod = Utils.getValuesTypeForDataBase();
		if (iCalcMethod == 0)
		{
			 iPointsVal = Utils.calculateProPoints(protein,carbs,fat,fiber,persize, portionsize);
		}
		else
		{
			 iPointsVal = Utils.calculateSmartPointsCalories(calories,satfat,sugar,protein,persize, portionsize);
		}
		// The free-food override is applied after the formula, so the label and the return value
		// are both 0 whatever the fields contain.
		if (mZeroBox.isChecked())
		{
			iPointsVal = 0;
		}
			String pointsAsString = Float.toString(iPointsVal);
			mTxtPoints.setText(pointsAsString);


		 mCalcIsValid = true; //Just in case
		 return (int)iPointsVal;//Mainly used to test for 0 from calling get.
	 }
	/**
	 * Finishes the activity whatever the outcome; bReadFileOk only chooses between the thank-you
	 * toast and the error toast.
	 */
	private void closeScreenOnSuccess()
	{
		//Should we close the screen ? 
		if(bReadFileOk)
		{
			new CustomToast(myActivity, myContext.getString(R.string.thankyou_message)).showLong();
		}
		else
		{
			new CustomToast(myActivity, myContext.getString(R.string.scan_databaseerror)).show();
		}
		myActivity.finish();
	} 

	/**
	 * Runs on mHandler's thread. The request blocks that thread for up to the connect and read
	 * timeouts before the screen closes.
	 */
	private Runnable mRetrieveUPCResultsTask = new Runnable()
	{
		@Override
		public void run()
		{
			retrieveFromServer();// Submit the item details to the server.
			closeScreenOnSuccess();

		}
	};

	/**
	 * Sends the entry and dismisses the progress dialog. Only after HTTP 200 with a photo attempt
	 * on record does it decode the photo file again and upload it.
	 */
	private void retrieveFromServer()
	{

		fetchFromServer();
		if (pd != null)
		{
				pd.dismiss();
				pd = null;



		}

		//All done and if we got the image then save it up.
		if (bReadFileOk && bGotPhoto)
		{
			//Convert the cottage cheese that is the image in to a ByteArray.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

						//Resize the image first.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = false;
			// Same 4x reduction as the preview, so the uploaded image has a sixteenth of the
			// original pixel count.
			bmOptions.inSampleSize = 4;
			bmOptions.inPurgeable = true;

			// Local variable, separate from the scannerImage field; a null result means the file
			// could not be decoded and the upload is skipped.
			Bitmap scannerImage = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
			if (scannerImage != null) {
				try {
					// The image goes to a "barcodeitems" Parse object together with the barcode.
					// saveInBackground returns at once, so the activity finishes while the save
					// continues; exceptions thrown while building the object are swallowed.
					scannerImage.compress(Bitmap.CompressFormat.PNG, 90, outStream);
					byte[] yourByteArray = outStream.toByteArray();
					ParseFile imageFile = new ParseFile("image.png", yourByteArray);
					ParseObject jobApplication = new ParseObject("barcodeitems");
					jobApplication.put("barcode", mUPCValue);
					jobApplication.put("image", imageFile);
					jobApplication.saveInBackground();
				} catch (Exception ep) {
					//Skip the exception and return already
				}
			}
		}
	}

	/**
	 * Percent-encodes input by its bytes in the given charset. A byte stays as a character only
	 * when its unsigned value is strictly between 32 and 127 and is not one of the listed codes;
	 * every other byte becomes % and two uppercase hex digits. For example byte -56 maps to 256 +
	 * -56 = 200 and is written as %C8, and byte 32 fails the range test and becomes %20.
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String input, String charset) throws UnsupportedEncodingException
	{
		byte[] bytes = input.getBytes(charset);
		StringBuilder sb = new StringBuilder(bytes.length);
		for (int i = 0, len = bytes.length; i < len; ++i)
		{
			// Java bytes are signed, so negative values are shifted into 0..255 before the tests.
			int cp = (0 > bytes[i]) ? (256 + bytes[i]) : bytes[i];
			if ((32 < cp && cp < 127)
							&& (34 != cp && 35 != cp && 37 != cp && 38 != cp && 43 != cp && 61 != cp && 60 != cp && 62 != cp && 32 != cp
									&& 91 != cp && 92 != cp && 93 != cp && 94 != cp
									&& 96 != cp && 123 != cp && 124 != cp && 125 != cp))
			{
				sb.append((char) cp);
			}
			else
			{
				sb.append(String.format("%%%02X", cp));
			}
		}
		return sb.toString();
	}

	/**
	 * Every Java platform must support UTF-8, so the checked exception is rethrown unchecked
	 * rather than declared.
	 */
	public static String stringByAddingPercentEscapesUsingEncoding(String input)
	{
		try
		{
			return stringByAddingPercentEscapesUsingEncoding(input, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Java platforms are required to support UTF-8");
		}
	}


	/**
	 * Builds a GET query from the form and sets bReadFileOk true only when the server answers 200.
	 * Any other status, or any exception including a timeout, leaves it false.
	 */
	private void fetchFromServer()
	{
		bReadFileOk = false;
		String typeString = "0";
		if (mZeroBox.isChecked())
		{
			typeString = "1";
		}
		String URIString = "http://www.barcode-submit.example/iphone/submitv2.php?";
		String name = Utils.getStringFromEditText(mEdtName);
		String serving = Utils.getStringFromEditText(mEdtServing);
		// Percent signs typed in name and serving are swapped for a fixed token before escaping,
		// so no % from user text reaches the encoder.
		name = name.replace("%", "ZXAQ");
		serving = serving.replace("%","ZXAQ");
		// The barcode and the nutrient values are appended as typed, without escaping; only name
		// and serving go through the encoder.
		URIString = URIString + "upc=" + mUPCValue;
		URIString = URIString + "&name=" + stringByAddingPercentEscapesUsingEncoding(name);
		URIString =  URIString + "&serving=" + stringByAddingPercentEscapesUsingEncoding(serving);
		URIString = URIString + "&protein=" + Utils.getStringFromEditText(mEdtProtein);
		URIString = URIString + "&carbs=" + Utils.getStringFromEditText(mEdtCarbs);
		URIString = URIString + "&fat=" + Utils.getStringFromEditText(mEdtFat);
		URIString = URIString + "&fiber=" + Utils.getStringFromEditText(mEdtFiber);
		URIString = URIString + "&calories=" + Utils.getStringFromEditText(mEdtCalories);
		URIString = URIString + "&sugar=" + Utils.getStringFromEditText(mEdtSugar);
		URIString = URIString + "&satfat=" + Utils.getStringFromEditText(mEdtSatFat);
		URIString = URIString + "&type=" + typeString;
		URL _url;
		HttpURLConnection client = null;
		try
		{
			//Open a connection to the upc URL and attempt to get the stuff.
			String urlPath = Uri.parse(URIString).buildUpon().build().toString();
			_url = new URL(urlPath);
			client = (HttpURLConnection)
					_url.openConnection();


			// The request can wait up to 15 seconds to connect and 10 seconds for data, and runs
			// on the calling thread the whole time.
			client.setReadTimeout(10000 /* milliseconds */);
			client.setConnectTimeout(15000 /* milliseconds */);
			client.setRequestMethod("GET");
			client.setDoInput(true);

			client.connect();
			int statusCode = client.getResponseCode();
			Log.d("Form_UploadBarcode", "Upload response is: " + statusCode);
			// Only status 200 counts as success; any other code, redirects included, sets failure.
			if (statusCode != HttpURLConnection.HTTP_OK)
			{

				bReadFileOk = false;
			}
			else
			{

				bReadFileOk = true;
			}

			
		}
		catch (Exception error)
		{
			error.printStackTrace();
			bReadFileOk = false;
		}
		finally
		{
			if (client != null)
			{
				// Runs on success and failure alike, releasing the connection once the status has
				// been read.
				client.disconnect();
			}
		}
	}

}
