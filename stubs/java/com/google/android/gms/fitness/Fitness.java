// Stand-in for com.google.android.gms.fitness.Fitness (Google Fit): its history answers from step counts a test gives it.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class Fitness {
	public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
	// Steps taken, keyed by the time (ms) they were taken
	private static final TreeMap<Long, Integer> sSteps = new TreeMap<Long, Integer>();

	public static final HistoryApi HistoryApi = new HistoryApi() {
		// The client is not used, so a read answers even before onConnected has run; the counts
		// come only from setStepsForTest, not from stored Google Fit history.
		public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
			long start = request.getStartTime(TimeUnit.MILLISECONDS);
			long end = request.getEndTime(TimeUnit.MILLISECONDS);
			long bucket = request.getBucketDuration(TimeUnit.MILLISECONDS);
			if (bucket <= 0)
				bucket = Math.max(1, end - start);
			List<Bucket> buckets = new ArrayList<Bucket>();
			for (long from = start; from < end; from += bucket) {
				long to = Math.min(from + bucket, end);
				List<DataPoint> points = new ArrayList<DataPoint>();
				synchronized (sSteps) {
					SortedMap<Long, Integer> inBucket = sSteps.subMap(from, to);
					if (!inBucket.isEmpty()) {
						int steps = 0;
						for (Integer value : inBucket.values())
							steps += value;
						points.add(new DataPoint(request.getAggregatedOutputType(), from, to, Field.FIELD_STEPS, steps));
					}
				}
				List<DataSet> dataSets = new ArrayList<DataSet>();
				dataSets.add(new DataSet(request.getAggregatedOutputType(), points));
				buckets.add(new Bucket(dataSets));
			}
			return new PendingResult<DataReadResult>(new DataReadResult(buckets));
		}
	};

	private Fitness() {
	}

	/** For tests: the steps Google Fit holds, keyed by the time (ms) they were taken; null clears them. */
	public static void setStepsForTest(Map<Long, Integer> stepsByTime) {
		synchronized (sSteps) {
			sSteps.clear();
			if (stepsByTime != null)
				sSteps.putAll(stepsByTime);
		}
	}
}
