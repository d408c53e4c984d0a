// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): a client that always connects, on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final List<ConnectionCallbacks> mCallbacks;
	private boolean mConnecting;
	private boolean mConnected;

	private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
		mCallbacks = callbacks;
	}

	public void connect() {
		if (mConnecting || mConnected)
			return;
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// A disconnect before this ran cancels the connect
				if (!mConnecting)
					return;
				mConnecting = false;
				mConnected = true;
				for (ConnectionCallbacks callbacks : mCallbacks)
					callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		/**
		 * The API and scope are ignored, and build() here accepts a builder with no API, which the
		 * Google Play services builder rejects.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		// The stand-in never fails to connect, so this listener is never called.
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mCallbacks);
		}
	}
}
