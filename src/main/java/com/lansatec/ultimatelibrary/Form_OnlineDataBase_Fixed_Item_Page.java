/*
 * Shows one fixed food item whose name, serving and value arrive as intent extras, and lets the
 * user add it to the diary or favourites or send a report about it to a remote server. The item
 * data is read once in onCreate, and every view is built and filled from it again whenever
 * initScreen runs. Database slot 9 of the application object is opened in onCreate, onResume and
 * when needed on configuration change, and released in onPause and onDestroy. Reporting goes from
 * the report button to a self-validating dialog, whose dismissal calls submitToServer.
 */
package com.lansatec.ultimatelibrary;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Form_OnlineDataBase_Fixed_Item_Page extends BaseActivity {

	private BaseActivity myActivity;
	private Context myContext;
	
	private MyApplication appState;
	
	/**
	 * Sent as the id parameter of the report request.
	 */
	private int dbaseReadDatabaseId;
	
	private String mPointsVal; 
	private String mDescription; 
	private String mItemDetails;
	/**
	 * Passed unchanged to both the diary and favourites dialogs.
	 */
	private int iOverride;
	/**
	 * Both add listeners check this and show an out-of-date toast while it is false. The shown
	 * code only ever sets it to true.
	 */
	private boolean mIsCalcValid;

	/**
	 * Defaults of 0 are replaced in onCreate by the date extras, which also yield 0 when missing.
	 */
	private int mDateDay = 0;
	private int mDateMonth = 0;
	private int mDateYear = 0;
	
	private String dbaseReadName;
	private String dbaseReadServing;
	/**
	 * Boxed from extras.getFloat, which gives 0 when the key is absent. It is shown as the points
	 * value and passed to the diary dialog.
	 */
	private Float dbaseReadProtein;
	private int dbaseReadSource;
	private TextView mTxtNumPoints;
	private TextView mTxtDescription;
	private TextView mTxtItemDescription;
	private Button mbtnAddToDiary;
	private Button mbtnAddToFavourites;
	private Button mbtnReportItem;
	/**
	 * Set to -1 when the extra is missing.
	 */
	private int mTimeOfDay;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	   	myContext = this;
	   	myActivity = this;

		appState = ((MyApplication)this.getApplication());
        
	    Bundle extras = this.getIntent().getExtras();    
		// Without extras there is no item to show, so the activity reports an internal error and
		// finishes without building its screen.
		if(extras != null){
			
			dbaseReadName = extras.getString("name");			
			dbaseReadServing = extras.getString("serving");
			dbaseReadProtein = extras.getFloat("protein");
			
			dbaseReadSource = extras.getInt("source");
		
			iOverride = extras.getInt("override");
			
			dbaseReadDatabaseId  = extras.getInt("databaseid");
				
			mTimeOfDay = extras.getInt("timeofday", -1);
			
			mDateYear = extras.getInt("dateValueYear");
			mDateMonth = extras.getInt("dateValueMonth");
			mDateDay = extras.getInt("dateValueDay");
			
		    openDataBases();  
	        initScreen();
	        howtogoback.show(this);
	        // A permit-all thread policy lets submitToServer make its blocking HTTP request from
	        // dialog callbacks on the main thread without StrictMode reporting it.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
		}
		else
		{
			CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.database_internalerror));   
	        toast.show(); 
        	myActivity.finish();
		}        
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume(); 
		myActivity = this;
	   	myContext = this;
        appState = ((MyApplication)this.getApplication());
		// Reacquires slot 9, which onPause releases, so the diary and favourites dialogs can use
		// it whenever the activity is in the foreground.
		appState.createAndResumeDbase(9, myActivity, myContext);	
    }

	@Override
	public void onStop() {
	    super.onStop();
	    
	}

    
    @Override
	public void onDestroy() {
		super.onDestroy();		
		// Uses the stored activity reference to reach the application before releasing slot 9.
		appState = ((MyApplication)myActivity.getApplication());
		
		appState.pauseAndDestroyDbase(9);
	}

    // Cursors are only managed by the activity on old API levels
    @Override
    public void startManagingCursor(Cursor c)
    {
    	if (Build.VERSION.SDK_INT <= 10)
    	{
    		super.startManagingCursor(c);
    	}
    }
	 
    @Override
    public void onPause() 
    {
    	super.onPause();
		appState = ((MyApplication)myActivity.getApplication());
        appState.pauseAndDestroyDbase(9);
    }    
    
    private void openDataBases()
    {
		
        appState.createAndResumeDbase(9, myActivity, myContext);	
     }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		saveValues();

		// Reopens slot 9 only when the manager array entry or its DBFoodData is null.
		if(appState != null)
		{
			if(appState.DBaseManager != null)
			{
				if(appState.DBaseManager != null)
				{
					if(appState.DBaseManager[9] == null)
	        		{
	        			openDataBases();
	        		}
		        	else 
		        	{
		        		if(appState.DBaseManager[9].DBFoodData == null)	        		
		        		{
		        			openDataBases();
		        		}		        		
		        	}
				}
			}
        } 
        
		// Re-inflates the layout for the new configuration and binds the listeners and item text
		// again, because setContentView replaces every earlier view.
		initScreen();
		restoreValues();
	}	


	@Override
	public boolean onSearchRequested() {
		// When hosted inside a TabActivity, the search request goes to the parent tab host.
		if (this.getParent() instanceof TabActivity){        
	        return this.getParent().onSearchRequested();
	    } else {
	        return super.onSearchRequested();
	    }    
	} 
    private void saveValues()
    {
    	
    }
    
    private void restoreValues()
    {
		
    }
	    
	private void initScreen()
	{
        // Must run before fillInCalcDetails, because it calls setContentView, and the later
        // findViewById lookups need that layout.
        calcPointsScreen();     
        
		fillInCalcDetails();

	}
	
	private void calcPointsScreen() {
		
		this.setContentView(R.layout.activity_database_fixedpoints_online);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.getThemedContext();

		mbtnAddToDiary = (Button)findViewById(R.id.btn_database_entry_adddiary);
		mbtnAddToFavourites = (Button)findViewById(R.id.btn_database_entry_addfavs);

	   	mTxtNumPoints = (TextView)findViewById(R.id.txt_value_numpoints);
	   	mTxtDescription = (TextView)findViewById(R.id.txt_items_name);
	   	mTxtItemDescription = (TextView)findViewById(R.id.txt_fixed_details);
	   	mbtnReportItem = (Button)findViewById(R.id.btn_database_entry_report);

		mbtnAddToFavourites.setOnClickListener(new onAddToFavsListener());
	   	mbtnAddToDiary.setOnClickListener(new onAddToDiaryListener());
		// The layout may have no report button, so its listener is attached only when the view
		// exists.
		if(mbtnReportItem != null)
		{
		   	mbtnReportItem.setOnClickListener(new onReportItemListener());		
		}	
		
		TextView displayFatSecretAttrib;
		displayFatSecretAttrib = (TextView)findViewById(R.id.txt_fatsecret_attrib);

		// The attribution shows only for the FatSecret data source. INVISIBLE keeps its space in
		// the layout.
		if(dbaseReadSource == Utils.DATASOURCE_FATSECRET.intValue())
		{
			displayFatSecretAttrib.setVisibility(View.VISIBLE);
		}
		else
		{
			displayFatSecretAttrib.setVisibility(View.INVISIBLE);		
		}
		mIsCalcValid = true;	
	}    


	private class onReportItemListener implements Button.OnClickListener
	{
		public void onClick(View v) 
		{
			// The dialog shows itself from its constructor, so no reference is kept.
			new MyAlertDialog(myContext);
		}
	}

	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retval = false;
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		// The action bar's up arrow acts as the back button.
    		super.onBackPressed();
    		retval = true;
    		break;
    	default:
    		retval = super.onOptionsItemSelected(item);
    		break;
    	}

    	return retval;
    }

    
    private void submitToServer(String Message, int DatabaseId) throws FileNotFoundException,
			IOException 
	{
		HttpClient httpClient;
		HttpGet httpGet;
		HttpResponse httpResponse;
		String strURI;
		URI myURI;
		boolean bSuccess = false;
		
		try 
		{
			httpClient = new DefaultHttpClient();
			httpGet = new HttpGet();

			String SearchTerm = "na";
			
			// The term is always "na". The comment is URL-encoded as UTF-8, so "Wrong fat" becomes
			// "Wrong+fat", and the id is written in decimal.
			strURI = String.format("http://reports.example/iphone/report_item.php?term=%s&comment=%s&id=%d",
					SearchTerm, URLEncoder.encode(Message, "UTF-8"), DatabaseId);
			
			myURI = new URI(strURI);
			httpGet.setURI(myURI);

			// Sets 4000 ms connect and socket read timeouts for this request only. Any exception, including a
			// timeout, counts as failure.
			httpGet.getParams().setParameter("http.socket.timeout", 4000); //wait 4 seconds for internet to search...
			httpGet.getParams().setParameter("http.connection.timeout", 4000);
			httpResponse = httpClient.execute(httpGet);

			// Only status 200 counts as success, so for example 404 or 500 leads to the failure
			// toast.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				bSuccess = false;
			} else {
				bSuccess = true;
			}

		} catch (Exception ex) {
			bSuccess = false;
		} 
	
		if(bSuccess)
		{
			CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.general_reportsuccess));  
			toast.show(); 
		}
		else
		{
			CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.general_reportfail));  
			toast.show();
		}
	}

	/**
	 * Collects a report comment and re-shows itself until it gets at least 10 characters or the
	 * user cancels. Sending happens in onDismiss.
	 */
	class MyAlertDialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
	{		
		private final AlertDialog alertDialog;
        /**
         * One EditText is reused each time the dialog is shown again, so the typed text and the
         * error hint carry over.
         */
        private final EditText editText = new EditText(myActivity);
        /**
         * Decides in onDismiss whether the dismissal means Send or Cancel.
         */
        private Boolean canceled;
        
        MyAlertDialog(Context context)
        {
        	// Multi-line text with capitalised sentences, four visible lines, and a LengthFilter
        	// that cuts input off at 2000 characters.
        	editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        	editText.setMaxLines(4);
        	InputFilter[] FilterArray = new InputFilter[1];
        	FilterArray[0] = new InputFilter.LengthFilter(2000);
        	editText.setHint("");
        	editText.setFilters(FilterArray);
        	editText.setHeight(200);
            
            this.alertDialog = this.buildAlertDialog(myActivity);
            this.alertDialog.setOnDismissListener(this);
            this.alertDialog.setOnCancelListener(this);
          	show();
            
        }
        private AlertDialog buildAlertDialog(Context context) 
        {
            return new AlertDialog.Builder(context)
                    .setTitle(Html.fromHtml("<font color='black'>Report Item</font>"))            		
                    .setMessage(Html.fromHtml("<font color='black'>Please use this to report items that you feel that should be brought to our attention. If you have the nutrionial information on the packet in front of you, please enter it here to speed up the process.</font> "))
                    .setView(editText)
                    .setNeutralButton("Send Report", null)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Set before the automatic dismissal, so onDismiss skips sending.
                            canceled = true;
                        }
                    })
                    .create();
        }


        
        public void show() 
        {
        	// Reset on every show, so a dialog shown again after a validation error is treated as
        	// a new send attempt.
        	canceled = false;
            alertDialog.show();
        }
        @Override
        public void onDismiss(DialogInterface dialog) 
        {			        		
            // Dismissal happens for Send, Cancel and the back key. Back fires onCancel first,
            // which sets canceled before this runs.
            if (! canceled) 
            {
            	String Message = editText.getText().toString();
            	// "bad item" (8 characters) re-opens the dialog with an error, while "bad item!!"
            	// (10 characters) is sent.
            	if(Message.length() < 10)
            	{
            		editText.setError("Not enoungh information, please enter at least 10 characters.");
            		show();
            	}
            	else
            	{
	                try 
            		{ 
	            		// Blocks until the response arrives or a 4000 ms timeout expires, then
	            		// shows a success or failure toast.
	            		submitToServer(Message, dbaseReadDatabaseId);
					}
	            	catch (FileNotFoundException e) 
					{
						e.printStackTrace();
					} 
	            	catch (IOException e) 
					{
						e.printStackTrace();
					}
            	}
            }
        }
        @Override
		public void onCancel(DialogInterface dialog) {
			canceled = true;
			
		}
		
    }         

    private class onAddToDiaryListener implements Button.OnClickListener 
	{
		public void onClick(View v) 
		{
			// Refuses to open the dialog until the screen has been filled in.
			if(!mIsCalcValid)
			{
           	   CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc));   
              	   toast.show(); 			
			}
			else
			{
	        	// The label joins name and serving, as in "Apple - 1 medium". The fixed float
	        	// constants, the time of day, the date, the override flag and slot 9 are passed
	        	// through to the dialog.
	        	Dialog_CalcPoints_AddToPointsDiary myDialog = new Dialog_CalcPoints_AddToPointsDiary(myActivity, myActivity, "", new addToPointsListener(), new cancelAddToPointsListener(),mDescription + " - " + mItemDetails,  
	        			mTimeOfDay, dbaseReadProtein,  1f, 1f, 6f, 3f, 1f, 1f, 1f, iOverride, mDateDay, mDateMonth, mDateYear, appState.DBaseManager[9]);
	        	myDialog.show(); 
			} 
		}
	}    
	
    private class onAddToFavsListener implements Button.OnClickListener 
	{
		public void onClick(View v) 
		{
			if(!mIsCalcValid)
			{
           	   CustomToast toast = new CustomToast(myActivity, myContext.getString(R.string.message_outofdatecalc));   
              	   toast.show(); 			
			}
			else
			{
				// Fixed macro values are sent with the points figure, which is parsed back from
				// the displayed points TextView.
				float Protein = 1;
				float Carbs = 1;
				float Fat = 6;
				float Fibre = 3;
				// The item is counted in whole items, not by weight.
				int foodweighttype = Utils.FOOD_WEIGHT_TYPE_ITEMS;
			   	
				Dialog_CalcPoints_AddToFavourites myDialog = new Dialog_CalcPoints_AddToFavourites(myActivity, myActivity, "", new addToFavsListener(), mDescription + " - " + mItemDetails,  
	        			Utils.getValueFromTextView(mTxtNumPoints), Protein, Carbs, Fat, Fibre, 1f, 1f, foodweighttype, iOverride, appState.DBaseManager[9]);
	        	myDialog.show(); 
			} 
		}
	}    
	
	private class addToFavsListener implements Dialog_CalcPoints_AddToFavourites.ReadyListener
	{
	    public void ready(String prompt)
	    {
			// Refreshes the cached application reference before showing the result message.
			appState = ((MyApplication)myActivity.getApplication()); 
		
			CustomToast toast = new CustomToast(myActivity, prompt);   
	        toast.show(); 
	    }
	} 

	
	private class addToPointsListener implements Dialog_CalcPoints_AddToPointsDiary.ReadyListener
	{
	    public void ready(String prompt)
	    {
	
			appState = ((MyApplication)myActivity.getApplication()); 
			
			CustomToast toast = new CustomToast(myActivity, prompt);   
	        toast.show();  

	        // A successful diary add closes this page. The favourites and cancel listeners only
	        // show their message.
	        myActivity.finish();  
	        
	       
	    }
	} 
	private class cancelAddToPointsListener implements Dialog_CalcPoints_AddToPointsDiary.CancelListener
	{
	    public void ready(String prompt)
	    {
			appState = ((MyApplication)myActivity.getApplication()); 
			CustomToast toast = new CustomToast(myActivity, prompt);   
	        toast.show(); 
	    }
	} 

	private void fillInCalcDetails() 
	{   	
	   	// Description and details come directly from the name and serving extras.
	   	mDescription = dbaseReadName;
	   	mItemDetails = dbaseReadServing; 
	   	
	   	// The displayed points value is the protein extra as text, so 3.5f shows as "3.5" and a
	   	// missing extra shows as "0.0".
	   	mPointsVal = Float.toString(dbaseReadProtein);

	   	// Looks up the same views as calcPointsScreen, which works only after its setContentView.
	   	mTxtNumPoints = (TextView)findViewById(R.id.txt_value_numpoints);
	   	mTxtDescription = (TextView)findViewById(R.id.txt_items_name);
	   	mTxtItemDescription = (TextView)findViewById(R.id.txt_fixed_details);

		mTxtDescription.setText(mDescription);
		mTxtItemDescription.setText(mItemDetails);
					
		mTxtNumPoints.setText(mPointsVal);
	
		
	   	mIsCalcValid = true;

	}
	
	
}
