/*
 * Binds to Google Play's billing service and tracks one purchase at a time through shared flags.
 * startSetup must succeed before any query or purchase, and each of those checks for it first.
 * Only one async operation runs at once: flagStartAsync marks it, flagEndAsync clears it, and a
 * disposeWhenFinished call made in between is carried out at that end. launchPurchaseFlow records
 * the request code, item type and listener, and the operation stays open until
 * handleActivityResult gets a result with that request code, sorts it, verifies the signature and
 * calls the listener. Inventory queries are answered on the main thread with a failure and no
 * inventory.
 */
package com.lansatec.ultimatelibrary.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * In-app billing through Google Play's billing service. Setup binds to the service as Play's
 * own helper does; where no service answers, setup fails with BILLING_UNAVAILABLE and nothing
 * can be bought. Play's answer to a purchase comes back to the activity, which hands it to
 * handleActivityResult; the purchase data is accepted only if its signature verifies with the
 * public key this helper was made with.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	// Google Play's response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// Codes of this helper
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
	// Keys of Play's purchase answer
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String ITEM_TYPE_SUBS = "subs";

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Handler on the main looper, so posted inventory results reach listeners on the UI thread and
	 * never before queryInventoryAsync returns.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	/**
	 * True only between onServiceConnected with a binder and a disconnect or dispose; every query
	 * and purchase requires it.
	 */
	private boolean mSetupDone;
	private boolean mDisposed;
	/**
	 * Set by disposeWhenFinished while an async operation is open; flagEndAsync then disposes.
	 */
	private boolean mDisposeAfterAsync;
	private boolean mAsyncInProgress;
	/**
	 * Name of the open async operation, used only in the IabAsyncInProgressException message;
	 * empty when none is open.
	 */
	private String mAsyncOperation = "";
	/**
	 * Non-null only after a bind call returned true, so dispose unbinds only what was bound.
	 */
	private ServiceConnection mServiceConn;
	// The purchase waiting for Play's answer
	private int mRequestCode;
	private String mPurchasingItemType;
	/**
	 * Non-null while a purchase waits for its answer; handleActivityResult ignores every result
	 * while it is null, and dispose clears it.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept, so the helper holds no reference to the calling
		// activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (mSetupDone)
			throw new IllegalStateException("IAB helper is already set up.");
		logDebug("Starting in-app billing setup.");
		// The explicit package limits binding to Play's store app; Android rejects implicit
		// intents for binding services.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored, and its listener is never
				// called.
				if (mDisposed)
					return;
				// Without a binder, setup is reported unavailable and mSetupDone stays false.
				if (service == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service gave no binder."));
					return;
				}
				logDebug("Billing service connected.");
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Once the service is lost, later queries and purchases throw
				// IllegalStateException until setup succeeds again.
				mSetupDone = false;
			}
		};
		boolean bound = false;
		// Binding is tried only when some service resolves the intent. On a device without Play
		// the list is empty and setup fails at once.
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services != null && !services.isEmpty()) {
			try {
				bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				logDebug("Billing service refused binding: " + e);
			}
		}
		// Failure is reported synchronously, before startSetup returns; success comes later
		// through onServiceConnected.
		if (!bound) {
			// Cleared so dispose does not try to unbind a connection that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Subscriptions can be bought only once Play's billing service is bound. */
	public boolean subscriptionsSupported() {
		checkNotDisposed();
		return mSetupDone;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}

	/**
	 * Owned purchases and listings are asked of Play's billing service through its AIDL interface,
	 * which this build does not hold, so the query reports a failure.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		// The query is marked open before posting, so a second query or purchase started before
		// the post runs throws IabAsyncInProgressException.
		flagStartAsync("refresh inventory");
		mHandler.post(new Runnable() {
			public void run() {
				// The flag is cleared first, so a pending disposeWhenFinished disposes here, and
				// the mDisposed check then skips the listener.
				flagEndAsync();
				if (!mDisposed && listener != null)
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Error refreshing inventory (querying owned items)."), null);
			}
		});
	}

	/**
	 * Starts buying a SKU. Google Play shows its purchase screen and answers the activity with
	 * requestCode; the activity passes that answer to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		checkNotDisposed();
		checkSetupDone("launchPurchaseFlow");
		// After a normal return, the flag opened here stays set until handleActivityResult takes
		// the matching result.
		flagStartAsync("launchPurchaseFlow");
		if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported()) {
			// The flag is closed before the listener runs, so the listener can start another
			// operation.
			flagEndAsync();
			if (listener != null)
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
						"Subscriptions are not available."), null);
			return;
		}
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		// These three fields make up the pending purchase. The open flag blocks any later launch,
		// so they are not overwritten before handleActivityResult clears the listener.
		mRequestCode = requestCode;
		mPurchasingItemType = itemType;
		mPurchaseListener = listener;
	}

	/**
	 * Takes Google Play's answer to the purchase launched with requestCode: RESULT_OK with
	 * RESPONSE_CODE 0, the purchase data JSON and its signature. Returns false for any other
	 * request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request code, or one arriving with no pending purchase, is left to
		// the caller and changes no state.
		if (mPurchaseListener == null || requestCode != mRequestCode)
			return false;
		checkNotDisposed();
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared and the flag closed before the callback, so the listener may
		// launch another purchase. A deferred dispose also happens here, yet the saved listener is
		// still called.
		mPurchaseListener = null;
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		// A null intent counts as a bad response whatever the result code, even RESULT_CANCELED.
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode == Activity.RESULT_OK && getResponseCode(data) == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (purchaseData == null || dataSignature == null) {
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
			} else {
				try {
					// The Purchase is built before verification, so a failed signature still hands
					// the listener a Purchase along with a failure result. Unparsable JSON leaves
					// purchase null.
					purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
					if (verifyPurchase(mSignatureBase64, purchaseData, dataSignature))
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
					else
						result = new IabResult(IABHELPER_VERIFICATION_FAILED,
								"Signature verification failed for sku " + purchase.getSku());
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK with a nonzero Play code passes that code through; for example,
			// RESPONSE_CODE 7 gives a result whose getResponse is 7.
			result = new IabResult(getResponseCode(data), "Problem purchashing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		logDebug("Purchase result: " + result);
		if (listener != null)
			listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void disposeWhenFinished() {
		// While an operation is open, disposal is deferred to flagEndAsync so that operation can
		// end first.
		if (mAsyncInProgress)
			mDisposeAfterAsync = true;
		else
			dispose();
	}

	private void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		if (mServiceConn != null) {
			try {
				// unbindService throws IllegalArgumentException for a connection that is not
				// bound; the exception is logged and dispose carries on.
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				logDebug("Billing service was not bound.");
			}
			mServiceConn = null;
		}
		mDisposed = true;
		mPurchaseListener = null;
	}

	/** Security-style check: a SHA1withRSA signature over the data, by the base64 X.509 RSA public key. */
	private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// A null or empty key rejects every purchase.
		if (base64PublicKey == null || base64PublicKey.length() == 0)
			return false;
		try {
			// The key text is base64 of an X.509 public key. A bad key, bad base64 or a signature
			// that does not match all end in false through the catches below, not in an exception.
			byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "Signature verification failed: " + e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Key or signature is not valid base64: " + e);
		} catch (java.io.UnsupportedEncodingException e) {
			Log.e(TAG, "No UTF-8: " + e);
		}
		return false;
	}

	private static int getResponseCode(Intent data) {
		// RESPONSE_CODE may be absent, an Integer or a Long; reading it as a Number accepts both
		// number types.
		Object o = data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE);
		if (o instanceof Number)
			return ((Number) o).intValue();
		// A missing code counts as success (0), and a non-numeric one as IABHELPER_BAD_RESPONSE;
		// for example, the string "0" gives -1002.
		return o == null ? BILLING_RESPONSE_RESULT_OK : IABHELPER_BAD_RESPONSE;
	}

	private void checkNotDisposed() {
		if (mDisposed)
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// Only one async operation may be open at a time; a second start throws, naming both
		// operations.
		if (mAsyncInProgress)
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	private void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
		// A disposal requested during the operation is carried out now, after the flag is cleared.
		if (mDisposeAfterAsync)
			dispose();
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
