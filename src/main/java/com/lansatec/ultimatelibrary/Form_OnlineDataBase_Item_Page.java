/*
 * Shows one food item received through intent extras from an online lookup: its protein, carbs,
 * fat and fiber, a computed points value, and buttons to add it to the diary or favourites or to
 * report it. onCreate reads the extras and opens database slot 9 on the application object.
 * initScreen then inflates the layout, and fillInCalcDetails copies the extras into working
 * fields, rounds them, fills the nutrition table, and either shows a fixed zero value or calls
 * calculatePoints. The add buttons hand those working fields, the displayed points text and slot 9
 * to the diary or favourites dialogs, whose callbacks toast the outcome; a diary add also closes
 * the screen. The report button opens an inner dialog that sends the typed text and the item id
 * over HTTP, while onResume reopens slot 9 and onPause and onDestroy release it.
 */
package com.lansatec.ultimatelibrary;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class Form_OnlineDataBase_Item_Page extends BaseActivity  {

    private MyApplication appState;

    // main values for the calculation
    private float iProteinGrams;
    private float iCarbsGrams;
    private float iFatGrams;
    private float iFiberGrams;
    private String iPerValue;
    private String mDescription;
    /**
     * True once the shown points match the working grams; both add buttons refuse to open their
     * dialogs while it is false.
     */
    private boolean mIsCalcValid;
    /**
     * Time-of-day slot passed unchanged to the diary dialog; -1 when the extra is absent.
     */
    private int mTimeOfDay;
    /**
     * Override mode from the extras, 0 when absent: Utils.OVERRIDE_ZERO shows a fixed zero value,
     * and any value other than OVERRIDE_NONE keeps calculatePoints from computing.
     */
    private int iOverride;

    private Button mbtnAddToDiary;
    private Button mbtnAddToFavourites;
    private Button mbtnReportItem;
    private TextView mTxtDescription;
    private TextView mTxtNumPoints;
    private TextView mTxtZeroPointsPrompt;

    private TextView mTxtProteinGrams;
    private TextView mTxtCarbsGrams;
    private TextView mTxtFatGrams;
    private TextView mTxtFiberGrams;
    private TextView mTxtPerGrams;

    /**
     * Raw values copied from the intent extras; numeric ones are 0 when their key is missing,
     * because the Bundle getters default to zero.
     */
    private String dbaseReadName;
    private String dbaseReadServing;
    private Float dbaseReadProtein;
    private Float dbaseReadCarbs;
    private Float dbaseReadFat;
    private Float dbaseReadFiber;
    private Integer dbaseReadSource;
    private Integer dbaseReadDatabaseId;

    /**
     * Opaque ARGB green used as the background of the zero value and its prompt.
     */
    private static final int COLORGREEN = 0xFF009900;
    /**
     * Diary date from the extras, forwarded unchanged to the diary dialog.
     */
    private int mDateDay                                = 0;
    private int mDateMonth                              = 0;
    private int mDateYear                               = 0;
    private Context myContext;
    private BaseActivity myActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myContext = this;
        myActivity = this;

        appState = ((MyApplication) this.getApplication());

        // Without extras there is nothing to display, so the else branch toasts an internal error
        // and finishes the activity.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dbaseReadName = extras.getString("name");
            dbaseReadServing = extras.getString("serving");
            dbaseReadProtein = extras.getFloat("protein");
            dbaseReadCarbs = extras.getFloat("carbs");
            dbaseReadFat = extras.getFloat("fat");
            dbaseReadFiber = extras.getFloat("fiber");
            dbaseReadSource = extras.getInt("source");
            dbaseReadDatabaseId = extras.getInt("databaseid");

            // where is the incoming request from ?
            mTimeOfDay = extras.getInt("timeofday", -1);
            iOverride = extras.getInt("override");

             // date values
            mDateYear = extras.getInt("dateValueYear");
            mDateMonth = extras.getInt("dateValueMonth");
            mDateDay = extras.getInt("dateValueDay");
            // Slot 9 is opened before the screen is built; both add buttons later pass
            // appState.DBaseManager[9] into their dialogs.
            openDataBases();
            initScreen();
            howtogoback.show(this);

            // allow network access on the main thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // submitToServer runs its blocking HTTP request straight from the dialog callback on
            // this thread, so the policy must allow it.
            StrictMode.setThreadPolicy(policy);
        }
        else{
            new CustomToast(myActivity, myContext.getString(R.string.database_internalerror)).show();
            myActivity.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        myActivity = this;
        myContext = this;

        appState = (MyApplication) getApplication();

        // Reopens the same slot 9 that onPause releases, so returning to the foreground restores
        // the connection.
        appState.createAndResumeDbase(9, this.myActivity, this.myContext);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Close the database
        super.onDestroy();

        appState = (MyApplication) myActivity.getApplication();
        // Slot 9 is released on destroy as well as on pause.
        appState.pauseAndDestroyDbase(9);
    }

    @Override
    public void startManagingCursor(Cursor c) {
        // Cursor management goes to the base activity only on API level 10 and below; on newer
        // levels this override does nothing.
        if (Build.VERSION.SDK_INT <= 10) {
            super.startManagingCursor(c);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        appState = (MyApplication) myActivity.getApplication();

        // Releasing here pairs with the reopen in onResume.
        appState.pauseAndDestroyDbase(9);
    }

    private void openDataBases() {

        //do database stuff in the application
        appState.createAndResumeDbase(9, this.myActivity, this.myContext);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // save all the screens values
        saveValues();

        // are all the databases in use open ?
        if (appState != null && appState.DBaseManager != null) {

            // if the main dBaseData has not been intialised then open it up
            if (appState.DBaseManager[9] == null) {
                openDataBases();
            }

            // Just one more check to ensure that the database connection is sound !
            else if (appState.DBaseManager[9].DBFoodData == null) {
                openDataBases();
            }
        }

        // re-initialise the screen fields
        initScreen();

        restoreValues();
    }

	@Override
	public boolean onSearchRequested() {
		// When this activity is hosted inside a TabActivity, the search request is passed to that
		// parent so the tab host handles it.
		if (getParent() instanceof TabActivity) {
			return getParent().onSearchRequested();
		} else {
			return super.onSearchRequested();
		}
	}
	
    private void saveValues() {
    }

    private void restoreValues() {
    }

    /**
     * Order matters: calcPointsScreen inflates the layout and binds the views that
     * fillInCalcDetails writes into. Calling this again after a configuration change replaces
     * every view reference and listener, and recalculates the points from the extras.
     */
    private void initScreen() {
        calcPointsScreen();
        fillInCalcDetails();
    }

    private void calcPointsScreen() {

        setContentView(R.layout.activity_database_onlinepoints);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mbtnAddToDiary = (Button) this.findViewById(R.id.btn_database_entry_adddiary); 
        mbtnAddToFavourites = (Button) this.findViewById(R.id.btn_database_entry_addfavs);
        mbtnReportItem = (Button) this.findViewById(R.id.btn_database_entry_report);

        mTxtDescription = (TextView) this.findViewById(R.id.txt_items_name);
        mTxtNumPoints = (TextView) this.findViewById(R.id.txt_value_numpoints);
        mTxtZeroPointsPrompt = (TextView) this.findViewById(R.id.txt_prompt_zeropoints);

        mTxtProteinGrams = (TextView) this.findViewById(R.id.database_protein_grams);
        mTxtCarbsGrams = (TextView) this.findViewById(R.id.database_carbs_grams);
        mTxtFatGrams = (TextView) this.findViewById(R.id.database_fat_grams);
        mTxtFiberGrams = (TextView) this.findViewById(R.id.database_fiber_grams);
        mTxtPerGrams = (TextView) this.findViewById(R.id.database_per_grams);

        TextView displayFatSecretAttrib = (TextView) this.findViewById(R.id.txt_fatsecret_attrib);

        // display the fat secret attribution only for items from that source
        if (dbaseReadSource == Utils.DATASOURCE_FATSECRET){
            displayFatSecretAttrib.setVisibility(View.VISIBLE);
        }
        else{
            displayFatSecretAttrib.setVisibility(View.INVISIBLE);
        }

        mbtnAddToFavourites.setOnClickListener(new onAddToFavsListener());

         mbtnAddToDiary.setOnClickListener(new onAddToDiaryListener());

        // The report button is null-checked, so a layout without it still loads; the other two
        // buttons are used without a check.
        if(mbtnReportItem!=null) {
            mbtnReportItem.setOnClickListener(new onReportItemListener());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        // The action bar's home (up) item acts like the back button; any other item falls through
        // to the base handler.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            handled = true;
        }

        // carry on processing if not handled
        if (!handled){
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Report dialog with a text box limited to 2000 characters and four visible lines, shown as
     * soon as it is constructed. Send Report has no click listener, so pressing it only dismisses
     * the dialog, and onDismiss decides whether to send. The Cancel button and a back-key cancel
     * set canceled, which makes onDismiss skip sending.
     */
    class MyAlertDialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener  {
        private final EditText editText = new EditText(myActivity);
        private final AlertDialog alertDialog;
        private Boolean canceled;

        MyAlertDialog(Context context) {

            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setMaxLines(4);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(2000); //Filter to 2000 chars.
            editText.setHint("");
            editText.setFilters(FilterArray);
            editText.setHeight(200);

            alertDialog = buildAlertDialog(myActivity);
            alertDialog.setOnDismissListener(this);
            alertDialog.setOnCancelListener(this);
            alertDialog.setCancelable(true);

            show();
        }

        private AlertDialog buildAlertDialog(Context context) {
            return new AlertDialog.Builder(context)
                    .setTitle(Html.fromHtml("<font color='black'>Report Item</font>"))
                    .setMessage(Html.fromHtml("<font color='black'>Please use this to report items that you feel that should be brought to our attention. If you have the nutrionial information on the packet in front of you, please enter it here to speed up the process.</font> "))
                    .setView(editText)
                    .setNeutralButton("Send Report", null)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            canceled = true;
                        }
                    })
                    .create();
        }

        /**
         * Resets canceled on every show, so the re-show after a too-short entry can still send.
         */
        public void show(){
            canceled = false;
            alertDialog.show();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

            // Example: "bad label" is 9 characters, so the field gets an error and the dialog
            // reappears with the text kept. At 10 or more characters the text goes to
            // submitToServer with the item's database id.
            if (!canceled){
                String name = editText.getText().toString();
                if (name.length() < 10){
                    editText.setError("Not enoungh information, please enter at least 10 characters.");
                    show();
                }
                else{
                    try {
                        submitToServer(name, dbaseReadDatabaseId);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Runs when the dialog is cancelled, setting the flag that makes the dismiss callback
            // skip sending.
            canceled = true;
        }
    }

    /**
     * Sends the report as query parameters of a blocking GET. term is fixed to "na", the comment
     * is URL-encoded as UTF-8 (so "5g fat" becomes "5g+fat"), and id is the item's database id.
     * Only status 200 gives the success toast; any other status, and any exception including a
     * timeout, gives the failure toast.
     */
    private void submitToServer(String report, int id) throws FileNotFoundException, IOException {
        boolean bSuccess = false;
        String URIString;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();
            String term = "na";

            URIString = String.format("http://www.reports.example/iphone/report_item.php?term=%s&comment=%s&id=%d", term, URLEncoder.encode(report, "UTF-8"), id);
            URI website = new URI(new String(URIString));

            httpGet.setURI(website);
            HttpParams params = httpGet.getParams();
            // 4000 ms connect and socket read timeouts limit how long the UI thread stays blocked
            // waiting for a reply.
            params.setParameter("http.socket.timeout", 4000);
            params.setParameter("http.connection.timeout", 4000);
            HttpResponse response = httpClient.execute(httpGet);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                bSuccess = false;
            }
            else{
                bSuccess = true;
            }

        } catch (Exception e) {
        }

        if (bSuccess){
            new CustomToast(myActivity, myContext.getString(R.string.general_reportsuccess)).show();
        }
        else{
            new CustomToast(myActivity, myContext.getString(R.string.general_reportfail)).show();
        }
    }

    /**
     * With no override, passes the rounded grams to Utils.calculateProPoints with fiber as the
     * fourth argument and the last two arguments fixed at 0. It writes the result with
     * Float.toString, so 4.0f shows as "4.0", then marks the calculation valid and colours it.
     * With any other override it only shows a toast and leaves the points text unchanged.
     */
    private void calculatePoints() {

        if (iOverride!=Utils.OVERRIDE_NONE){
            if (iOverride==Utils.OVERRIDE_ZERO){
                new CustomToast(myActivity, myContext.getString(R.string.database_errorzerovalue)).show();
            }
            else{
                new CustomToast(myActivity, myContext.getString(R.string.database_fixeddoesnotcomply)).show();
            }
        }
        else{

            float protein = 0;
            float carbs = 0;
            float fat = 0;
            float ewc = 0;
            float mPointsVal = 0;

            protein = iProteinGrams;
            carbs = iCarbsGrams;
            fat = iFatGrams;
            ewc = iFiberGrams;

            // Calculate the points value
            mPointsVal = Utils.calculateProPoints(protein, carbs, fat, ewc, 0, 0);

            // Set the overall points value as a string
            String pointsAsString = Float.toString(mPointsVal);
            mTxtNumPoints.setText(pointsAsString);

            mIsCalcValid = true;
            updatePointsColors();
        }
    }

    private void updatePointsColors() {

        // Dark green (0,100,0) means valid and red means invalid; in this file calculatePoints
        // sets mIsCalcValid to true just before calling here.
        if (mIsCalcValid) {
            mTxtNumPoints.setTextColor(Color.rgb(0, 100, 0));
        }
        else {
            mTxtNumPoints.setTextColor(Color.RED);
        }
    }

    /**
     * Unboxes the Float extras into the working fields used by the calculation, the nutrition
     * table and both add dialogs.
     */
    private void fillInCalcDetails() {

        mDescription = dbaseReadName;
        iProteinGrams = dbaseReadProtein;
        iCarbsGrams = dbaseReadCarbs;
        iFatGrams = dbaseReadFat;
        iFiberGrams = dbaseReadFiber;
        iPerValue = dbaseReadServing;


        // Correct to two decimal places
        iProteinGrams = Utils.floatToTwoDecPlace(iProteinGrams);
        iCarbsGrams = Utils.floatToTwoDecPlace(iCarbsGrams);
        iFatGrams = Utils.floatToTwoDecPlace(iFatGrams);
        iFiberGrams = Utils.floatToTwoDecPlace(iFiberGrams);

        mTxtDescription.setText(mDescription);
        updateNutTable();

        // Valid in both branches below, so the add buttons also work for a fixed zero value; the
        // dialogs then read back the general_zero_value text as the points.
        mIsCalcValid = true;

        // OVERRIDE_ZERO skips the calculation and shows the zero text and prompt on the green
        // background; any other mode hides the prompt and computes the points.
        if (iOverride==Utils.OVERRIDE_ZERO){
            mTxtNumPoints.setBackgroundColor(COLORGREEN);
            mTxtNumPoints.setTextColor(Color.WHITE);
            mTxtNumPoints.setText(R.string.general_zero_value);
            mTxtZeroPointsPrompt.setVisibility(View.VISIBLE);
            mTxtZeroPointsPrompt.setBackgroundColor(COLORGREEN);
            mTxtZeroPointsPrompt.setTextColor(Color.WHITE);
            mTxtZeroPointsPrompt.setText(R.string.database_enter_zeropoints);
        }
        else{
            mTxtZeroPointsPrompt.setVisibility(View.INVISIBLE);
            calculatePoints();
        }
    }

    private void updateNutTable(){

        // Float.toString renders 12.5f as "12.5"; the serving text is shown exactly as received.
        mTxtProteinGrams.setText(Float.toString(iProteinGrams));
        mTxtCarbsGrams.setText(Float.toString(iCarbsGrams));
        mTxtFatGrams.setText(Float.toString(iFatGrams));
        mTxtFiberGrams.setText(Float.toString(iFiberGrams));
        mTxtPerGrams.setText(iPerValue);
    }
    // --------------------------------
    // Inner class for the add to favs
    // --------------------------------
    private class onAddToFavsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (!mIsCalcValid) {
                new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc)).show();
            } else {

                // Example of what the dialog receives: the description "name - serving", such as
                // "Apple - 100 g", and the points parsed back from the shown text. It also gets
                // the rounded grams, quantities 1 and 1, weight type FOOD_WEIGHT_TYPE_ITEMS, the
                // override and database slot 9.
                float mProtein = iProteinGrams;
                float mCarbs = iCarbsGrams;
                float mFat = iFatGrams;
                float mFiber = iFiberGrams;
                final int foodweighttype = Utils.FOOD_WEIGHT_TYPE_ITEMS;

                Dialog_CalcPoints_AddToFavourites myDialog = new Dialog_CalcPoints_AddToFavourites(myActivity, myActivity, "",
                        new addToFavsListener(), mDescription + " - " + iPerValue, Utils.getValueFromTextView(mTxtNumPoints),
                        mProtein, mCarbs, mFat, mFiber, 1, 1, foodweighttype, iOverride, appState.DBaseManager[9]);
                myDialog.show();
            }
        }
    }
    // =============================================================================
    // The add to favourites comes here also after the add has been done
    // =============================================================================
    private class addToFavsListener implements Dialog_CalcPoints_AddToFavourites.ReadyListener {

        @Override
        public void ready(String description) {

            // Re-instate the current instance of the application
            appState = (MyApplication) myActivity.getApplication();

            new CustomToast(myActivity, description).show();
        }
    }
    // -------------------------------------------
    // Inner class for the add to points diary
    // -------------------------------------------
    private class onAddToDiaryListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (!mIsCalcValid) {
                new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc)).show();
            } else {

                // Same values as the favourites path, plus the time of day, the diary date from
                // the extras and a cancel listener.
                float mProtein = iProteinGrams;
                float mCarbs = iCarbsGrams;
                float mFat = iFatGrams;
                float mFiber = iFiberGrams;
                final int foodweighttype = Utils.FOOD_WEIGHT_TYPE_ITEMS;

                Dialog_CalcPoints_AddToPointsDiary myDialog = new Dialog_CalcPoints_AddToPointsDiary(myActivity, myActivity, "",
                        new addToPointsListener(), new cancelAddToPointsListener(), mDescription + " - " + iPerValue,
                        mTimeOfDay,
                        Utils.getValueFromTextView(mTxtNumPoints), mProtein, mCarbs, mFat, mFiber, 1, 1, foodweighttype, iOverride, mDateDay, mDateMonth, mDateYear, appState.DBaseManager[9]);
                myDialog.show();
            }
        }
    }
    
    // =============================================================================
    // The add to points diary comes here also after the add has been done
    // which closes this screen
    // =============================================================================
    private class addToPointsListener implements Dialog_CalcPoints_AddToPointsDiary.ReadyListener {

        @Override
        public void ready(String description) {

            // Re-instate the current instance of the application
            appState = (MyApplication) myActivity.getApplication();

            new CustomToast(myActivity, description).show();

            // A completed diary add finishes this activity, returning to the previous screen.
            myActivity.finish();
        }
    }
    // =============================================================================
    // The safety code comes here if user cancels add to points
    // =============================================================================
    private class cancelAddToPointsListener implements Dialog_CalcPoints_AddToPointsDiary.CancelListener {

        @Override
        public void ready(String description) {

            // Re-instate the current instance of the application
            appState = (MyApplication) myActivity.getApplication();

            // Only the dialog's message is shown; the screen stays open.
            new CustomToast(myActivity, description).show();

        }
    }

    private class onReportItemListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The constructor shows the dialog itself, so nothing else is called here.
            MyAlertDialog mad = new MyAlertDialog(myContext);
        }
    }

}
