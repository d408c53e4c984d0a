/*
 * Reads daily step totals from the Google Fit History API on a background thread and saves each
 * day as a pedometer record. doInBackground builds one read request over startDate to endDate,
 * bucketed by day, and blocks for up to 30 seconds on the result. dumpBucket logs every returned
 * data point, then converts its steps into distance and points using the pedometer config and
 * saves them, also adding a diary entry when auto-add is on. onPostExecute dismisses the spinner
 * and always sends the "pedometer-event-name" local broadcast.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SyncWithGoogleFit extends AsyncTask<Object, Void, Void>
{
	protected static final String TAG = "SYNCWITHGFIT"; 

	private ProgressDialog dialog;
	private Context mContext;
	private DataBase_Manager mDatabase;
	private DBase_DailyValues.PedometerConfig mPedConfig;
	private Calendar startDate, endDate;
	private	boolean bAutoAdd;
	private String spinnerMessage;
	private GoogleApiClient myClient;
	/**
	 * Chooses the data source: the PEDOMETER_GOOGLE_READ_TYPE_ACTUAL value aggregates the plain
	 * step-count-delta type, and any other value reads the derived "estimated_steps" stream.
	 */
	private int mSyncType;
	private Activity mActivity;

	public SyncWithGoogleFit(Calendar iStartDate, Calendar iEndDate, ProgressDialog showLoading,  Context iContext, int iSyncType, DataBase_Manager iDatabase, GoogleApiClient iClient, DBase_DailyValues.PedometerConfig iPedConfig, boolean iAutoAdd, String iMessage, Activity iActivity) {
		dialog = showLoading;
		mContext = iContext;
		mSyncType = iSyncType;
		mDatabase = iDatabase;
		myClient = iClient;
		mPedConfig = iPedConfig;
		startDate = iStartDate;
		endDate = iEndDate;
		bAutoAdd = iAutoAdd;
		spinnerMessage = iMessage;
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

		PendingResult<DataReadResult> results;

		// Both branches ask for one bucket per day over the same time range, so each returned data
		// point holds one day's aggregated steps.
		if (mSyncType == Utils.PEDOMETER_GOOGLE_READ_TYPE_ACTUAL)
		{
			results =
					Fitness.HistoryApi.readData(myClient, new DataReadRequest.Builder()
							.setTimeRange(startDate.getTimeInMillis(), endDate.getTimeInMillis(), TimeUnit.MILLISECONDS)
							.bucketByTime(1, TimeUnit.DAYS)						   
							.aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
							.build());
		}
		else
		{

			// Names the derived estimated-steps stream published by the Google Play services
			// package, so the aggregate comes from that one source instead of every source of step
			// deltas.
			DataSource ESTIMATED_STEP_DELTAS = new DataSource.Builder()
			.setDataType(DataType.TYPE_STEP_COUNT_DELTA)
			.setType(DataSource.TYPE_DERIVED)
			.setStreamName("estimated_steps")
			.setAppPackageName("com.google.android.gms")
			.build();

			results = Fitness.HistoryApi.readData( myClient, new DataReadRequest.Builder()
			.aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
			.bucketByTime(1, TimeUnit.DAYS)
			.setTimeRange(startDate.getTimeInMillis(), endDate.getTimeInMillis(), TimeUnit.MILLISECONDS)
			.build());
		}

		// Blocking is allowed here because doInBackground runs off the UI thread; the wait is
		// capped at 30 seconds.
		DataReadResult totalResult = results.await(30, TimeUnit.SECONDS);
		dumpBucket(totalResult);


		return null;
	}

	private void dumpBucket(DataReadResult dataReadResult)
	{
		// With no buckets, nothing is saved and no error is reported, though the broadcast is
		// still sent.
		if (dataReadResult.getBuckets().size() > 0) {
			Log.i(TAG, "Number of returned buckets of DataSets is: " + dataReadResult.getBuckets().size());
			for (Bucket bucket : dataReadResult.getBuckets()) {
				List<DataSet> dataSets = bucket.getDataSets();
				for (DataSet dataSet : dataSets) {
					Log.i(TAG, "Data returned for Data type: " + dataSet.getDataType().getName());
					// Used only for the log lines, in day/month/year form.
					final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
					for (DataPoint dp : dataSet.getDataPoints()) {
						Log.i(TAG, "Data point:");
						Log.i(TAG, "\tType: " + dp.getDataType().getName());
						Log.i(TAG, "\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
						Log.i(TAG, "\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
						for (Field field : dp.getDataType().getFields()) {
							Log.i(TAG, "\tField: " + field.getName() +
							" Value: " + dp.getValue(field));
						}

						// The step total for the day's bucket; the fields logged above are for
						// inspection only and do not affect what gets saved.
						int numSteps = dp.getValue(Field.FIELD_STEPS).asInt();

						// The record is dated by the data point's start time, which is the start
						// of its one-day bucket.
						Calendar entryDate = Calendar.getInstance();

						entryDate.setTimeInMillis(dp.getStartTime(TimeUnit.MILLISECONDS));

						double distanceInMiles = 0;
						double distanceInKms = 0;

						// Uses the same conversion as the Fitbit sync. For example, 63360 inches
						// per mile: 10000 steps at 30 inches gives about 4.73 miles before
						// rounding.
						if (numSteps > 0)
						{
							distanceInMiles = (numSteps * mPedConfig.strideLengthInches) / (double) (12 * 5280);
							distanceInMiles = DBase_DailyValues.round(distanceInMiles, 2);

							distanceInKms = (numSteps * mPedConfig.strideLengthCms) / (double) (100 * 1000);
							distanceInKms = DBase_DailyValues.round(distanceInKms, 2);
						}

						int pointsEarned = 0;

						// Points count only steps past numberStepsTillEarn. For example, 8000
						// steps with a threshold of 5000 and 1000 per exercise gives 3.
						if (numSteps >= mPedConfig.numberStepsTillEarn)
						{
							int tempSteps = numSteps - mPedConfig.numberStepsTillEarn;
							pointsEarned = (int) Math.floor(tempSteps / mPedConfig.numberStepsPerExercise);
						}

						double distance  = distanceInMiles;
						if (mPedConfig.strideType == Utils.PEDOMETER_STRIDE_CMS)
						{
							distance = distanceInKms;
						}

						// Called once per data point. When auto-add is on, each day also gets a
						// diary entry and a UI refresh.
						mDatabase.DBDailyValues.savePedometerRecord(numSteps, mPedConfig.strideType, distance, pointsEarned, entryDate);

						if (bAutoAdd)
						{
							mDatabase.DBActivityDiary.savePedometerToDiary(numSteps, mPedConfig.strideType, distance, pointsEarned, entryDate, mPedConfig.numberStepsTillEarn, mPedConfig.numberStepsPerExercise);
							TabsFragmentActivity.refreshDaysValues(entryDate, mActivity, mContext);
						}
					}
				}
			}
		} 

	}

	/**
	 * No failure toast is shown here; the broadcast goes out whatever the read returned.
	 */
	protected void onPostExecute(Void result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} 

		Intent intent = new Intent("pedometer-event-name");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

	}
}
