/*
 * Fetches daily step counts from the Fitbit web API on a background thread and stores each day as
 * a pedometer record. doInBackground refreshes the OAuth2 token pair from SharedPreferences, sends
 * one signed GET for a range of days, parses the "activities-steps" array and hands each day to
 * processItem. processItem turns steps into distance and points and saves them. Each step runs
 * only if the ones before it left bError false. onPostExecute dismisses the spinner, reports a
 * failure with a toast and always sends the "pedometer-event-name" local broadcast.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth20Service;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncWithFitbit extends AsyncTask<Object, Void, Void>
{
	protected static final String TAG = "SYNCWITHFITBIT"; 

	private OAuth20Service oAuth;
	private OAuth2AccessToken accessToken;
	private String accessTokenString, refreshTokenString;
	private ProgressDialog dialog;
	private Context mContext;
	private DataBase_Manager mDatabase;
	private DBase_DailyValues.PedometerConfig mPedConfig;
	private Calendar syncEndDate;
	private boolean bAutoAdd, bDoOneYear;
	private String spinnerMessage;
	private Activity mActivity;
	/**
	 * Set by any failing step in doInBackground and read afterwards on the UI thread by
	 * onPostExecute; it decides whether later steps run and whether the failure toast shows.
	 */
	private boolean bError = false;

	/**
	 * showLoading may be null, in which case no spinner is shown or dismissed; syncEndDate is used
	 * both to build the request range and, on failure, as the stored last-sync time.
	 */
	public SyncWithFitbit(boolean bOneYearSync, Calendar iSyncEndDate, ProgressDialog showLoading,  Context iContext, DataBase_Manager iDatabase, DBase_DailyValues.PedometerConfig iPedConfig, boolean iAutoAdd, String iMessage, OAuth20Service iService, Activity iActivity) {
		dialog = showLoading;
		mContext = iContext;
		mDatabase = iDatabase;
		mPedConfig = iPedConfig;
		bAutoAdd = iAutoAdd;
		spinnerMessage = iMessage;
		bDoOneYear = bOneYearSync;
		syncEndDate = iSyncEndDate;
		oAuth = iService;
		bError = false;
		accessToken = null;
		mActivity = iActivity;
	}

	protected void onPreExecute() {
		if (dialog != null) {
			dialog.setMessage(spinnerMessage);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
		}
	}	

	@Override
	protected Void doInBackground(Object... params) {
		Response response = null;


		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = settings.edit();


		accessTokenString = settings.getString("accessToken", null);
		refreshTokenString = settings.getString("refreshToken", null);

		try {
			// A new token pair is fetched from the refresh token on every run. If there is no
			// stored refresh token or the call throws, bError is set and no data request is made.
			accessToken = oAuth.refreshAccessToken(refreshTokenString);

			// The new pair is saved at once so the next run refreshes from the newest refresh
			// token rather than the one just used.
			editor.putString("accessToken", accessToken.getAccessToken());
			editor.putString("refreshToken", accessToken.getRefreshToken());
			editor.apply();	        
		} catch (Exception e) {
			Log.e("SyncWithFitBit", "exception", e);
			bError = true;
		}

		String requestUrl;

		// The one-year form asks for the last year ending today. Otherwise the range runs from
		// today to the date string built from syncEndDate.
		if (bDoOneYear)
			requestUrl = "https://api.fitbit.com/1/user/-/activities/steps/date/today/1y.json";
		else
			requestUrl = String.format("https://api.fitbit.com/1/user/-/activities/steps/date/today/%s.json", Utils.makeDateString(syncEndDate));

		if (!bError)
		{		
			try {
				OAuthRequest request = new OAuthRequest(Verb.GET, requestUrl, oAuth);
				oAuth.signRequest(accessToken, request);
				response = request.send();

				System.out.println();
				System.out.println(response.getCode());
				System.out.println(response.getBody());		    	
			} catch (Exception e) {
				bError = true; 
			}
		}

		// Reaching here means send() returned without throwing, so response is non-null.
		if (!bError) 
		{
			int numSteps = 0;

			String content = response.getBody();
			int returnCode = response.getCode();

			JSONArray dateTimeArray  = null;

			// A non-200 status or an empty body counts as a failed sync, even when the request
			// itself went through.
			if (returnCode != 200 || TextUtils.isEmpty(content)) {
				bError=true;
			}
			else
			{

				try {
					final JSONObject myObject;
					myObject = new JSONObject(content);
					dateTimeArray = myObject.getJSONArray("activities-steps");
				} catch (JSONException e) {
					e.printStackTrace();
					bError=true;
				}
				if (!bError && dateTimeArray != null)
				{
					// Days are saved one by one, so if parsing fails partway, the days already
					// processed stay stored and the rest are skipped.
					for (int i = 0; i < dateTimeArray.length(); i++) 
					{						   
						JSONObject obj;
						try {
							obj = dateTimeArray.getJSONObject(i);
							numSteps = obj.getInt("value");
							String dateString = obj.getString("dateTime");

							Calendar dateRead = Utils.dateString2Calendar(dateString);

							processItem(numSteps, dateRead);
						} catch (Exception e) {
							e.printStackTrace();
							bError = true;
							//break out of loop
							break;
						}
					}
				}}
		}
		return null;
	}

	/**
	 * Converts one day's step total with the pedometer config and saves it. When auto-add is on,
	 * it also writes a diary entry and refreshes that day's view.
	 */
	private void processItem(int numSteps, Calendar entryDate)
	{
		double distanceInMiles = 0;
		double distanceInKms = 0;

		if (numSteps > 0)
		{
			// 12 * 5280 = 63360 inches per mile and 100 * 1000 = 100000 cm per km. For example,
			// 10000 steps at 30 inches is about 4.73 miles, and at 75 cm it is 7.5 km. Zero steps
			// leaves both at 0.
			distanceInMiles = (numSteps * mPedConfig.strideLengthInches) / (double) (12 * 5280);
			distanceInMiles = DBase_DailyValues.round(distanceInMiles, 2);

			distanceInKms = (numSteps * mPedConfig.strideLengthCms) / (double) (100 * 1000);
			distanceInKms = DBase_DailyValues.round(distanceInKms, 2);
		}

		int pointsEarned = 0;

		// Points come only from steps past the threshold. For example, 10000 steps with a
		// threshold of 5000 and 1000 steps per exercise gives 5000 / 1000 = 5 points. Below the
		// threshold the result is 0.
		if (numSteps >= mPedConfig.numberStepsTillEarn)
		{
			int tempSteps = numSteps - mPedConfig.numberStepsTillEarn;
			double calcEarned = tempSteps / mPedConfig.numberStepsPerExercise;
			pointsEarned = (int) Math.floor(calcEarned);
		}

		double distance  = distanceInMiles;
		// Only one distance is stored, in the unit matching the configured stride type; miles are
		// the default.
		if (mPedConfig.strideType == Utils.PEDOMETER_STRIDE_CMS)
		{
			distance = distanceInKms;
		}

		mDatabase.DBDailyValues.savePedometerRecord(numSteps, mPedConfig.strideType, distance, pointsEarned, entryDate);

		if (bAutoAdd)
		{
			mDatabase.DBActivityDiary.savePedometerToDiary(numSteps, mPedConfig.strideType, distance, pointsEarned, entryDate, mPedConfig.numberStepsTillEarn, mPedConfig.numberStepsPerExercise);
			TabsFragmentActivity.refreshDaysValues(entryDate, mActivity, mContext);
		}
	}

	/**
	 * Runs on the UI thread, which the Toast needs.
	 */
	protected void onPostExecute(Void result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} 

		if (bError)
		{
			// The stored last-sync date goes back to this sync's start, so the next sync fetches
			// these days again.
			mContext.getSharedPreferences("pedometer", 0).edit().putLong("pedometerSyncLastDate", syncEndDate.getTimeInMillis()).commit();
			Toast.makeText(mContext, mContext.getText(R.string.pedometer_fitbit_sync_failed), Toast.LENGTH_SHORT).show();
		}

		// Sent after success and failure alike, so listeners reload pedometer data either way.
		Intent intent = new Intent("pedometer-event-name");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

	}


}
