/*
 * Shows a searchable list of restaurant names downloaded as a CSV file, trying a main server and
 * then a backup, and opens a results screen for the name the user taps. onCreate takes the date
 * and meal time from the intent, or uses today and breakfast. It then opens database 24 and builds
 * the screen, and readDataBase schedules mRetrieveDataResultsTask on a Handler 700 ms later while
 * a spinner dialog shows. The task fills RestaurantName through retrieveFromServer and
 * fetchFromServer, which set bReadFileOk, and onLineResultsFinalise then copies that list into
 * RestaurantNameSort, the list the adapter draws. Typing rebuilds RestaurantNameSort by
 * case-insensitive substring match, and bReadFileOk decides whether taps do anything.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.csvreader.CsvReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The lint suppression covers the locale-free toLowerCase calls that updateDisplayList uses for
 * search matching.
 */
@SuppressLint("DefaultLocale")
public class Form_RestaurantList extends BaseActivity {
    /**
     * Static so it can be read anywhere in the activity; onCreate and onResume both reset it to
     * the current instance before strings or database calls use it.
     */
    private static Context myContext;

    private EfficientAdapter myAdapter;
    private MyApplication appState;
    private ClearableAutoComplete edSearchBox;

    // Global variables
    public ArrayList<String> RestaurantName = null;
    /**
     * The list the adapter actually shows. The click handler indexes into it by row position, so
     * it must stay in step with what the ListView displays.
     */
    public ArrayList<String> RestaurantNameSort = null;

    private Integer selectedItem;
    private ListView l1;

    private FragmentActivity myActivity;

    /**
     * Suggestions for the search box dropdown; updateDisplayList replaces it with a new adapter on
     * every text change, so it only ever holds the current matches.
     */
    private ArrayAdapter<String> textViewAdapter;

    /**
     * When filled from Calendar in onCreate the month is zero-based (January is 0); all three date
     * fields are forwarded unchanged in the click bundle.
     */
    private int mDateDay = 0;
    private int mDateMonth = 0;
    private int mDateYear = 0;
    private int mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
    /**
     * Created in start_online_search and dismissed and set to null in retrieveFromServer once the
     * download attempt ends.
     */
    private ProgressDialog pd;
    private Handler onLineHandler = null;
    /**
     * Becomes true only when the CSV header row was read and no read error followed; it gates row
     * taps and selects the branch in onLineResultsFinalise.
     */
    private boolean bReadFileOk;

    private int mNumberRecordsRead;
    /**
     * Set by downloadUrl to the HTTP response code, or to -1 when the connection throws;
     * fetchFromServer checks it after each server attempt.
     */
    private int statusCode;

    private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener()
    {
        public void onItemClick (AdapterView parent, View v, int position, long id)
        {
            selectedItem = position;
            // Until a download has succeeded, taps are ignored, so a failed fetch never opens the
            // results screen.
            if (bReadFileOk == true) {

                String restName = RestaurantNameSort.get(selectedItem);

                Intent setupActivity;
                // A database value type of 0 selects the standard results screen; any other value
                // selects the smart variant. Both receive the same bundle.
                if (Utils.getValuesTypeForDataBase() == 0) {
                    setupActivity = new Intent(getActivity(),Form_RestaurantOnlineResults.class);
                } else {
                    setupActivity = new Intent(getActivity(),Form_Smart_RestaurantOnlineResults.class);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("timeofday", mTimeOfDay);
                bundle.putInt("dateValueYear", mDateYear);
                bundle.putInt("dateValueMonth", mDateMonth);
                bundle.putInt("dateValueDay", mDateDay);
                bundle.putString("restName", restName);
                setupActivity.putExtras(bundle);
                startActivity(setupActivity);
                // Called after startActivity so the slide-left animation applies to this
                // transition.
                myActivity.overridePendingTransition(R.anim.trans_left_in,
                        R.anim.trans_left_out);
            }
        }
    };

    private TextWatcher mSearchBoxListener = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Runs the clear-button handler on every keystroke before filtering, and the
            // justCleared flag is reset here so it lasts only until the next text change.
            edSearchBox.clrButtonHandler();

            if (edSearchBox.justCleared == true) {
                edSearchBox.justCleared = false;
            }
            updateDisplayList();

        }


    };

    private Runnable mRetrieveDataResultsTask = new Runnable () {
        // The order matters: onLineResultsFinalise reads bReadFileOk and RestaurantName, which
        // retrieveFromServer has just set.
        public void run () {
            // Fetch the list from the server and refresh the display
            retrieveFromServer();
            onLineResultsFinalise();
        }
    };


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the library can apply its custom fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        myActivity  = this;
        myContext   = this;

        appState = ((MyApplication) myActivity.getApplication());

        // If extras are present but a key is missing, getInt returns 0 for that field, so there is
        // no fallback to today's date in that case.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            mDateYear = bundle.getInt("dateValueYear");
            mDateMonth = bundle.getInt("dateValueMonth");
            mDateDay = bundle.getInt("dateValueDay");
            mTimeOfDay = bundle.getInt("timeofday");
        }
        else {
            // Setting Sunday as the first day of the week has no effect on the year, month and day
            // fields read below.
            Calendar mainCalendar = java.util.Calendar.getInstance();
            mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);

            mDateYear = mainCalendar.get(Calendar.YEAR);
            mDateMonth = mainCalendar.get(Calendar.MONTH);
            mDateDay = mainCalendar.get(Calendar.DAY_OF_MONTH);
            mTimeOfDay = Utils.TIME_OF_DAY_BREAKFAST;
        }

        // Databases are opened before the screen is built, because initActivityScreen ends by
        // calling readDataBase, which opens database 24 again and schedules the download.
        initOpenDataBases();
        initActivityScreen();

        // Show the how-to-go-back tip
        howtogoback.show(this);
        // The fetch runs on the main thread through a Handler, so network access is allowed
        // there.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The policy is set after initActivityScreen, but the download runs 700 ms later through
        // the Handler, so the permissive policy is already in place when it starts.
        StrictMode.setThreadPolicy(policy);
    }

    private void initActivityScreen () {

        setContentView(R.layout.activity_manage_favourites);

        final ActionBar bar = getActionBar();
        // Shows the up arrow; its press is turned into a back navigation in onOptionsItemSelected.
        bar.setDisplayHomeAsUpEnabled(true);

        String titleString = myContext.getString(R.string.restaurantlist_title);
        setTitle(titleString);
        getWindow().setTitleColor(Color.BLACK);

        edSearchBox = (ClearableAutoComplete) findViewById(R.id.activity_manage_favourites_search);

        textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
        // -1 is the value of MATCH_PARENT, so the suggestion dropdown spans the full width.
        edSearchBox.setDropDownWidth(-1);
        edSearchBox.setAdapter(textViewAdapter);
        edSearchBox.addTextChangedListener(mSearchBoxListener);


        l1 = (ListView)findViewById(R.id.favourites_mainListView);
        // RestaurantNameSort is still null here, and getCount treats null as zero rows, so the
        // list starts empty.
        myAdapter = new EfficientAdapter(this);

        l1.setAdapter(myAdapter);
        l1.setOnItemClickListener(mMessageClickedHandler);

        // Setup fast scrolling
        l1.setFastScrollEnabled(true);

        l1.requestFocus();


        // Runs last so that the list, adapter and search box all exist before the download results
        // come back.
        readDataBase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean menuSelected = false;

        // The home (up) button acts as back, returning to the previous screen.
        if (item.getItemId() == android.R.id.home)
        {
            menuSelected = true;
            super.onBackPressed(); // Go back to previous screen rather than calling up menu structure
        }
        else if (item instanceof MenuItem)
        {
            menuSelected = super.onOptionsItemSelected(item);
        }

        return menuSelected;
    }



    private FragmentActivity getActivity() {
        return myActivity;
    }

    /**
     * Filters RestaurantName into RestaurantNameSort by case-insensitive substring. For example,
     * the query "bur" (length 3) keeps "Burger Barn" and drops any name shorter than 3 characters.
     * An empty query matches every name, so the whole list shows.
     */
    private void updateDisplayList() {
        String myInputString = edSearchBox.getText().toString();
        String favName;
        String upperFavName;

        Integer iNumberAdded = 0;
        Integer searchLength = myInputString.length();

        myInputString = myInputString.toLowerCase();

        if (RestaurantNameSort == null) {
            RestaurantNameSort = new ArrayList<String>();
        }

        // Cleared before the null check, so when no data has been loaded the list ends up empty
        // rather than stale.
        RestaurantNameSort.clear();

        if (RestaurantName == null) {
            // no items just return
            return;
        }

        textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
        edSearchBox.setAdapter(textViewAdapter);

        for (int i = 0; i < RestaurantName.size(); i++)
        {
            favName = RestaurantName.get(i);

            // A name shorter than the query cannot contain it, so it is skipped without a string
            // search.
            if (searchLength > favName.length()) {
                continue;
            }

            upperFavName = favName.toLowerCase();

            if (upperFavName.contains(myInputString) == true) {
                RestaurantNameSort.add(favName);
                textViewAdapter.add(favName);

                iNumberAdded++;
            }
        }

        if (iNumberAdded == 0) {
            textViewAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
            edSearchBox.setAdapter(textViewAdapter);
        }

        // Tells the ListView to call getCount and getView again against the rebuilt
        // RestaurantNameSort.
        myAdapter.notifyDataSetChanged();
    }

    private void readDataBase () {
        // Resets the master list before the download so a new fetch starts from empty.
        RestaurantName = new ArrayList<String>();
        appState.createAndResumeDbase(24,myActivity, myContext);

        start_online_search();
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Guards against null because the ListView can ask for a count before any download has
            // finished.
            return RestaurantNameSort == null ? 0 : RestaurantNameSort.size();
        }

        public Object getItem(int position) {
            // Returns the position rather than the name; the click handler looks the name up in
            // RestaurantNameSort itself.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row and shows the name at this position of
            // RestaurantNameSort. The second text is emptied and hidden so that only the name
            // appears.
            View rowView = mInflater.inflate(R.layout.row_favourites, null);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) rowView.findViewById(R.id.row_favourites_item1);
            holder.text2 = (TextView) rowView.findViewById(R.id.row_favourites_item2);

            rowView.setTag(holder);

            holder.text.setText(RestaurantNameSort.get(position));
            holder.text2.setText("");
            holder.text2.setVisibility(View.GONE);

            return rowView;
        }

        class ViewHolder {
            TextView text;
            TextView text2;
        }
    }

    private void hideKeyboard ()
    {
        try {
            InputMethodManager inputManager;

            View view = this.getCurrentFocus();
            // With nothing focused there is no window token to pass, so the keyboard is left
            // alone.
            if (view != null) {

                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        catch (Exception e)
        {
            // Failures are logged and swallowed, so a keyboard problem never stops the search from
            // starting.
            Log.e("Tab3Fragment", "hideKeyboard");
            Log.e("Tab3Fragment", "Exception", e);
        }
    }

    private void start_online_search () {

        hideKeyboard();

        // The Handler is created once and reused for every later search.
        if (onLineHandler == null) {
            onLineHandler = new Handler();
        }

        // Schedule the download shortly and show a progress dialog meanwhile
        if (onLineHandler != null) {
            // Removing any pending task first means a repeated start leaves only one download
            // queued.
            onLineHandler.removeCallbacks(mRetrieveDataResultsTask);
            // The 700 ms delay gives the progress dialog time to appear before the task runs and
            // blocks the main thread.
            onLineHandler.postDelayed(mRetrieveDataResultsTask, 700);
            try {
                // If the dialog cannot be shown, the error is only logged and the download still
                // runs; retrieveFromServer skips the dismiss when pd is null.
                pd = new ProgressDialog(this.getActivity());
                pd.setMessage("Retrieving Online Restaurant List");
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.show();
            }
            catch ( Exception e ) {
                Log.e("Form_RestaurantList","Could not show dialog start_online_search");
            }

        }
    }

    private void onLineResultsFinalise () {


        hideKeyboard();

        // On failure the user sees an error toast and the list is refreshed from whatever
        // RestaurantNameSort holds. On success RestaurantNameSort becomes a shallow copy of
        // RestaurantName, so later filtering that clears the copy leaves the full list intact.
        if (bReadFileOk == false) {
            new CustomToast(myActivity, myContext.getString(R.string.database_erroronline)).show();

            myAdapter.notifyDataSetChanged();
            l1.setSelection(0);
            l1.requestLayout();

        } else {

            // Online list read successfully, show all entries
            RestaurantNameSort = (ArrayList<String>) RestaurantName.clone();

            myAdapter.notifyDataSetChanged();
            l1.setSelection(0);
            l1.requestLayout();

        }
    }

    private boolean checkInternetConnection () {
        ConnectivityManager conMgr = (ConnectivityManager) myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Network access counts as present only when an active network exists and reports itself
        // both available and connected.
        if ( conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected() )
        {
            return Boolean.TRUE;
        }
        else
        {
            return Boolean.FALSE;
        }
    }

    private void retrieveFromServer () {

        boolean isNetwork = checkInternetConnection ();
        // With no network the fetch is not attempted at all and the result counts as a failure.
        if (!isNetwork) {
            // No network
            bReadFileOk = false;
        } else {
            try {
                fetchFromServer();
            } catch (IOException e) {
                bReadFileOk = false;
                e.printStackTrace();
            }
        }

        // The dismiss comes after the try/catch, so the dialog closes whether the fetch succeeded,
        // failed or was skipped.
        if (pd != null) {
            // Dismiss the progressdialog
            pd.dismiss();
            pd = null;
        }
    }

    private void clearArrays () {
        // Makes sure both lists exist and are empty before they are refilled, whichever of them is
        // still null.
        if (RestaurantName == null) {
            RestaurantName = new ArrayList<String>();
        }
        else {
            RestaurantName.clear();
        }

        if (RestaurantNameSort == null) {
            RestaurantNameSort = new ArrayList<String>();
        }
        else {
            RestaurantNameSort.clear();
        }

    }

    /**
     * Opens a GET connection with a 15 s connect timeout and a 10 s read timeout. It returns the
     * body stream only for status 200. Any other status, such as 404, returns null with statusCode
     * holding that code, and an IOException returns null with statusCode set to -1.
     */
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
            Log.d("Form_RestaurantList", "The response is: " + statusCode);
            if (statusCode == 200) {
                is = conn.getInputStream();
            }

        } catch (IOException e) {
                statusCode = -1;
        }
        return is;
    }

    private void fetchFromServer() throws IOException {
        // Reset at the start so that every early return or caught exception leaves the result
        // marked as failed.
        bReadFileOk = false;
        mNumberRecordsRead = 0;

        InputStream inputStream = null;

        BufferedReader reader = null;
        CsvReader csvReaderFile = null;

        try {

            clearArrays();

            // Read the text file
            Random r = new Random();
            // The random number is appended as a query parameter, so each request URL differs and
            // an intermediate cache cannot return an old copy of the list.
            int value = r.nextInt();
            String urlToGet1;
            String urlToGet2;

            // The selected value type picks one of three list files; each has a main and a backup
            // URL that share the same random value.
            if (Utils.mValueType == Utils.UK_VALUES_SELECTED) {
                urlToGet1 = "http://www.mainserver.example/iphone/brestaurantlist-uk.txt?rand="
                        + Integer.toString(value);
                urlToGet2 = "http://www.backupserver.example/iphone/brestaurantlist-uk.txt?rand="
                        + Integer.toString(value);
            } else if (Utils.mValueType == Utils.SMARTKILOJOULES_VALUES_SELECTED || Utils.mValueType == Utils.SMARTCALORIE_VALUES_SELECTED) {
                urlToGet1 = "http://www.mainserver.example/iphone/smart/smartlist.txt?rand="
                        + Integer.toString(value);
                urlToGet2 = "http://www.backupserver.example/iphone/smart/smartlist.txt?rand="
                        + Integer.toString(value);
            } else {
                urlToGet1 = "http://www.mainserver.example/iphone/brestaurantlist-usa.txt?rand="
                        + Integer.toString(value);
                urlToGet2 = "http://www.backupserver.example/iphone/brestaurantlist-usa.txt?rand="
                        + Integer.toString(value);
            }

            inputStream = null;
            inputStream = downloadUrl(urlToGet1);

            // When the main server fails, a toast tells the user and the backup is tried. That
            // second call overwrites statusCode, so the next check judges only the backup.
            if (statusCode != 200 || inputStream == null) {
                new CustomToast(myActivity, "Error connecting to main server, trying backup server").show();
                inputStream = downloadUrl(urlToGet2);
            }

            // If both servers fail the method returns with bReadFileOk still false from its reset,
            // and the finally block still runs.
            if (statusCode != 200 || inputStream == null) {
                bReadFileOk = false;
                return;
            }

            if (inputStream != null) {

                try {
                    // ISO-8859-1 maps each byte to exactly one character, so any byte sequence
                    // decodes without error.
                    Charset charset = Charset.forName("ISO-8859-1");
                    csvReaderFile = new CsvReader(inputStream, charset);
                    // readHeaders returns false when no header row can be read, for example on an
                    // empty response body, and that is treated as a failed download.
                    if (csvReaderFile.readHeaders() == true) {
                        bReadFileOk = true;
                    }
                    else {
                        bReadFileOk = false;
                    }
                } catch (IOException e) {
                    csvReaderFile = null;
                    e.printStackTrace();
                    bReadFileOk = false;
                }

                if (bReadFileOk == true) {
                    try {
                        while (csvReaderFile.readRecord()) {
                            // All records loop around here

                            String sName = csvReaderFile.get(" name ");
                            // Values are looked up under the header " name ", spaces included, so
                            // the file's header must match it exactly. The two regular expressions
                            // strip all leading and trailing whitespace, so "  Pizza Place \t"
                            // becomes "Pizza Place".
                            sName = sName.replaceAll("^\\s+", "");
                            sName = sName.replaceAll("\\s+$", "");

                            // Trim any spaces
                            if (sName.startsWith(" ")) {
                                sName = sName.substring(1);
                            }
                            // The length check stops charAt(-1) from being called when the name is
                            // empty after trimming.
                            if ((sName.length() > 0) && (sName.charAt(sName.length() - 1) == ' ')) {
                                sName = sName.substring(0, sName.length() - 1);
                            }

                            // Each record is counted, including those whose name ends up empty.
                            mNumberRecordsRead++;

                            // Add detail to the list
                            RestaurantName.add(sName);

                        }
                    } catch (IOException e) {
                        // After a mid-file read error, the names already added stay in
                        // RestaurantName, but bReadFileOk is false, so onLineResultsFinalise takes
                        // the failure branch.
                        csvReaderFile = null;
                        bReadFileOk = false;
                        e.printStackTrace();
                    }


                    // The CSV reader is set to null after a read error, so in that case only the
                    // input stream is closed here.
                    if (csvReaderFile != null) {
                        csvReaderFile.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }

                }
            }

        } catch (Exception ex){
            // Any other exception during the fetch, including runtime errors, is caught and
            // recorded as a failed read instead of being thrown.
            bReadFileOk = false;

        } finally{
            if (reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    bReadFileOk = false;
                }
            }
        }
    }



    // ################################################################################################
    //
    // DATABASE ACCESS HERE
    //
    private void initOpenDataBases () {
        // Create a handle on the array of databases that are open
        appState.createAndResumeDbase(24,myActivity, myContext);
    }

    @Override
    public void startManagingCursor(Cursor c) {
        // Only let the activity manage cursors on old platform versions
        if (Build.VERSION.SDK_INT <= 10) {
            // The activity manages cursors only on API level 10 and below; on newer versions this
            // call is ignored.
            super.startManagingCursor(c);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        appState = ((MyApplication) myActivity.getApplication());
        // The database opened in onResume and onCreate is released on every pause.
        appState.pauseAndDestroyDbase(24);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appState = ((MyApplication) myActivity.getApplication());
        // The database is released again on destroy, in case onPause did not release it.
        appState.pauseAndDestroyDbase(24);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The static context and activity reference are refreshed here before the database is
        // reopened with them.
        myActivity = this;
        myContext = this;

        appState = ((MyApplication) myActivity.getApplication());
        // Reopens database 24 after the pause that released it.
        appState.createAndResumeDbase(24,myActivity, myContext);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The override adds nothing; it only passes the change to the superclass.
        super.onConfigurationChanged(newConfig);
    }
}
