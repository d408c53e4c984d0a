/*
 * Lets the user choose how pedometer data will be entered: manually, through Fitbit, or through
 * Google Fit. The manual and Fitbit buttons start their setup activity and close this one. The
 * Google Fit button builds a GoogleApiClient for the Fitness History API with activity-read scope
 * and connects it. A successful connection offers a dialog that leads to
 * Form_Pedometer_GoogleConfig. A failed one shows a message, a Play services error dialog, or a
 * resolution flow whose result comes back through onActivityResult and retries the connection.
 * authInProgress survives activity recreation via the saved state, and onStop disconnects the
 * client.
 */
package com.lansatec.ultimatelibrary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint("DefaultLocale")
public class Form_Pedometer_Choice extends BaseActivity
{
	protected static final String TAG = "PEDCONFIG";
	/**
	 * Request code for the resolution flow; onActivityResult acts only on this value.
	 */
	private static final int REQUEST_OAUTH = 1;
	private static final String AUTH_PENDING = "auth_state_pending";
	/**
	 * Set while a resolution activity is showing, so that further connection failures do not
	 * launch another.
	 */
	private boolean authInProgress = false;

	private Button btnManual;
	private Button btnGoogleFit;
	private Button btnFitbit;

	private FragmentActivity myActivity = null;
	private Context myContext = null;
	
	/**
	 * Stays null until the Google Fit button is tapped; each tap replaces it with a newly built
	 * client.
	 */
	private GoogleApiClient mClient = null;

    @Override
    protected void attachBaseContext(Context newBase)
    {
    	super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    } 

	@Override
    public void onCreate (Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
		myActivity = this;
		myContext = this;
		
    	initActivityScreen();

    	howtogoback.show(this);
    	
    	// Restores the pending-resolution flag so a recreated activity does not start the consent
    	// flow twice.
    	if(savedInstanceState != null)
    		authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
    }
	
	private void initActivityScreen()
	{
		setContentView(R.layout.activity_pedometer_choice);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
    
		String titleString = myContext.getString(R.string.pedometer_title_choose);
		setTitle(titleString);

		int titleColor = Color.BLACK;
		
		getWindow().setTitleColor(titleColor);
        
        btnManual = (Button)findViewById(R.id.btn_manual_choice);
        btnGoogleFit = (Button)findViewById(R.id.btn_manual_googlefit);
        btnFitbit = (Button)findViewById(R.id.btn_manual_fitbit);

        btnManual.setOnClickListener(new manualButton());
        btnGoogleFit.setOnClickListener(new googleFitButton());
        btnFitbit.setOnClickListener(new fitbitButton());
        
        // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
        if(Utils.GOOGLE_RELEASE == 0)
        	btnGoogleFit.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStop()
	{
	      super.onStop();
	      
	      // Guards the case where the Google Fit button was never used and no client exists.
	      if(mClient != null)
	      {
	         if (mClient.isConnected())
	         {
	            mClient.disconnect();
	         }
	      }
	}
	
	// When a dialog is displayed to request permissions from the user, this method will
    // be called, then onConnected() or onConnectionFailed() will be called depending on the
    // user's choice.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The flag is cleared whatever the result, so a cancelled resolution can be retried by
        // tapping the button again.
        if (requestCode == REQUEST_OAUTH)
        {
            authInProgress = false;
            
            if (resultCode == RESULT_OK)
            {
                // Make sure the app is not already connected or attempting to connect
                if (!mClient.isConnecting() && !mClient.isConnected())
                {
                    // Reconnecting calls onConnected or onConnectionFailed again, this time with
                    // permission granted.
                    mClient.connect();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // Pairs with the read in onCreate under the same key.
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }

    /**
     * Builds the client only; the caller must call connect, after which one of the callbacks below
     * reports the result.
     */
    private void buildFitnessClient()
    {
    	try
    	{
    		// Create the Google API Client        
    		mClient = new GoogleApiClient.Builder(this)
    				.addApi(Fitness.HISTORY_API)
    				.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
    				.addConnectionCallbacks(
    						new GoogleApiClient.ConnectionCallbacks()
    						{
    							@Override
    							public void onConnected(Bundle bundle)
    							{
    								Log.i(TAG, "Connected!!!");

    							    // The dialog cannot be cancelled, so its only way out is the
    							    // button that moves on to the Google Fit setup screen.
    							    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
    							    builder.setMessage(myContext.getText(R.string.pedometer_google_fit_found))
    							           .setCancelable(false)
    							           .setPositiveButton(myContext.getText(R.string.pedometer_lets_go), new DialogInterface.OnClickListener() 
    							           {
    							               public void onClick(DialogInterface dialog, int id) 
    							               {
    							            		// Uses the same flags and transition as the other
    							            		// choice buttons, and finishes so that back does not
    							            		// return here.
    							            		Intent intent = new Intent(getActivity(), Form_Pedometer_GoogleConfig.class);
    							            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    							            		startActivity(intent);
    							            		myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    							            		finish();
    							               }
    							           });
    							    AlertDialog alert = builder.create();
    							    alert.show();
    							}

								// Only logs the two known causes; any other cause is ignored and
								// the client is left as it is.
								@Override
								public void onConnectionSuspended(int cause)
								{
	    							// If your connection to the sensor gets lost at some point,
	    							// you'll be able to determine the reason and react to it here.
	    							if(cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST)
	    							{
	    								Log.i(TAG, "Connection lost.  Cause: Network Lost.");
	    							}
	    							else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED)
	    							{
	    								Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
	    							}
								}
    						}
    				)
    				.addOnConnectionFailedListener(
    						new GoogleApiClient.OnConnectionFailedListener()
    						{
    							@Override
    							public void onConnectionFailed(ConnectionResult result)
    							{
    								Log.i(TAG, "Connection failed. Cause: " + result.toString());
    								Log.i(TAG, "Connection failed. Code: " + result.getErrorCode());
    								
    								// Error code 1 takes this branch, whose OK button just closes
    								// the dialog.
    								if(result.getErrorCode()==1)
    								{
    									// Not installed
				    				    AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
				    				    builder.setMessage(myContext.getText(R.string.pedometer_no_google_fit))
				    				           .setCancelable(false)
				    				           .setPositiveButton(myContext.getText(R.string.ok_button), new DialogInterface.OnClickListener() 
				    				           {
				    				               public void onClick(DialogInterface dialog, int id) 
				    				               {
				    				               }
				    				           });
				    				    AlertDialog alert = builder.create();
				    				    alert.show();
    								}
									else if (!result.hasResolution())
    								{
    									// show the localized error dialog.
    									GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), myActivity, 0).show();
    								}
									else if (!authInProgress)
    								{
    									// The flag is set before the resolution starts, so a
    									// failure callback arriving while the consent screen is up
    									// skips this branch.
    									try
    									{
    										Log.i(TAG, "Attempting to resolve failed connection");
    										authInProgress = true;
    										result.startResolutionForResult(myActivity, REQUEST_OAUTH);
    									}
    									catch(IntentSender.SendIntentException e)
    									{
    										Log.e(TAG, "Exception while starting resolution activity", e);
    									}
    								}    								
    						    }
    						}
    				)
    				.build();
    	}
    	catch(IllegalStateException e)
    	{
    		// If build throws, mClient keeps its previous value, which is null on the first tap.
    		e.printStackTrace();
    	}	
    }
    
   	/**
   	 * The up arrow acts as back; other items go to the superclass.
   	 */
   	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case android.R.id.home:
				super.onBackPressed();
				handled = true;
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}
	
	private FragmentActivity getActivity()
	{
		return (myActivity);
	}
	
    /**
     * Opens manual pedometer setup and finishes this chooser.
     */
    private class manualButton implements OnClickListener 
    {
    	public void onClick(View v)
    	{
    		Intent intent = new Intent(getActivity(), Form_Pedometer_ManualConfig.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    		myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    		finish();
    	}
    }
    
    /**
     * Opens the Fitbit connection screen and finishes this chooser.
     */
    private class fitbitButton implements OnClickListener 
    {
    	public void onClick(View v)
    	{
    		Intent intent = new Intent(getActivity(), Form_Pedometer_FitBitConnect.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    		myActivity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    		finish();
    	}
    }
    
    private class googleFitButton implements OnClickListener 
    {
    	public void onClick(View v)
    	{
    		// Builds a fresh client on every tap before connecting it.
    		buildFitnessClient();
    		
      		// Null only when building failed before any client had been created.
      		if(mClient != null)
      		{
      			Log.i(TAG, "Connecting...");
      			mClient.connect();
      		}
    	}
    }

    /* ##################################################################################################
     * DataBase Administration
     * ##################################################################################################  */
    
    @Override
    public void startManagingCursor(Cursor c) 
    {
        // Passes through only on Gingerbread MR1 or older; elsewhere the call does nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            super.startManagingCursor(c);
        }
    }
    
    /**
     * The lifecycle overrides below only delegate; the client is disconnected in onStop instead.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override 
    public void onDestroy() 
    {    
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }
    
    @Override 
    public void onConfigurationChanged( Configuration newConfig ) 
    {    
    	super.onConfigurationChanged( newConfig );
    }
    
}
