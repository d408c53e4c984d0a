/*
 * Runs the OAuth 2.0 authorization-code login for Fitbit. onCreate builds a scribejava service
 * whose state comes from getOAuthState. It then either handles a redirect URI carried by the
 * launching intent or, on a fresh start, sends the user to the browser. A redirect arriving
 * through onCreate or onNewIntent goes to handleRedirect, which needs a code and a matching state
 * before it starts getTokens. getTokens exchanges the code off the UI thread, then stores both
 * tokens and moves on to the config screen.
 */
package com.lansatec.ultimatelibrary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.OAuth20Service;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Connects Fitbit: opens Fitbit's authorization page in the browser, which redirects to
 * ufvdfitbit://handleoauthlogin?code=... back to this screen. The code is traded for a token pair,
 * stored in the default preferences as accessToken and refreshToken (read by Form_PedometerRoot
 * and SyncWithFitbit), and the Fitbit config screen is opened.
 */
public class Form_Pedometer_FitBitConnect extends BaseActivity
{
	protected static final String TAG = "FITBITCONNECT";
	private OAuth20Service oAuth;
	private TextView txtStatus;
	private Button btnConnect;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context so the Calligraphy font setup made in MyApplication applies to
		// this screen's views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pedometer_fitbit_connect);
		setTitle(getString(R.string.pedometer_title_fitbit));
		// The action bar can be null depending on the theme; the home arrow is handled in
		// onOptionsItemSelected.
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		txtStatus = (TextView) findViewById(R.id.txt_fitbit_connect_status);
		btnConnect = (Button) findViewById(R.id.btn_fitbit_connect);
		// Lets the user start authorization again, for example after a failure or after closing
		// the browser.
		btnConnect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openAuthorization();
			}
		});

		// The same settings as the service Form_PedometerRoot builds to sync, apart from the state.
		oAuth = new ServiceBuilder()
			.apiKey("YOUR_FITBIT_CLIENT_ID")
			.apiSecret("YOUR_FITBIT_CLIENT_SECRET")
			.scope("activity")
			.callback("ufvdfitbit://handleoauthlogin")
			.state(getOAuthState())
			.build(FitBitApi20.instance());

		// A redirect in the launch intent takes priority; the savedInstanceState check stops a
		// recreated screen, such as after rotation, from opening the browser again.
		if (getIntent().getData() != null)
			handleRedirect(getIntent().getData());
		else if (savedInstanceState == null)
			openAuthorization();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Makes later getIntent() calls return this redirect instead of the original launch
		// intent.
		setIntent(intent);
		if (intent.getData() != null)
			handleRedirect(intent.getData());
	}

	private void openAuthorization()
	{
		txtStatus.setText(R.string.label_fitbit_connect_info);
		try {
			// The URL carries the client id, scope, callback and state set on the builder.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(oAuth.getAuthorizationUrl())));
		} catch (ActivityNotFoundException e) {
			// Thrown when no installed app handles ACTION_VIEW for the URL.
			Log.e(TAG, "no browser", e);
			txtStatus.setText(R.string.label_fitbit_connect_failed);
		}
	}

	// A refused authorization comes back with an error parameter and no code.
	private void handleRedirect(Uri data)
	{
		String code = data.getQueryParameter("code");
		// A missing state parameter gives null, which never equals the stored value. If the stored
		// state is "abc" and the redirect brings "xyz", no token request is made.
		if (code == null || !getOAuthState().equals(data.getQueryParameter("state"))) {
			txtStatus.setText(R.string.label_fitbit_connect_failed);
			return;
		}
		txtStatus.setText(R.string.label_fitbit_connecting);
		// Blocks a new authorization while the exchange runs; onPostExecute enables the button
		// again whatever the outcome.
		btnConnect.setEnabled(false);
		new getTokens().execute(code);
	}

	private String getOAuthState()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String state = prefs.getString("fitbitOAuthState", null);
		if (state == null) {
			// Draws 130 random bits and writes them in base 32, which gives at most 26 characters.
			// This class never removes the stored value, so later logins reuse it.
			state = new BigInteger(130, new SecureRandom()).toString(32);
			prefs.edit().putString("fitbitOAuthState", state).commit();
		}
		return state;
	}

	private class getTokens extends AsyncTask<String, Void, OAuth2AccessToken>
	{
		@Override
		protected OAuth2AccessToken doInBackground(String... params)
		{
			try {
				// Any failure of the token request turns into null, which onPostExecute reports as
				// the generic failure.
				return oAuth.getAccessToken(params[0]);
			} catch (Exception e) {
				Log.e(TAG, "exception", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(OAuth2AccessToken token)
		{
			btnConnect.setEnabled(true);
			// A token without a refresh token counts as a failure, and nothing is stored.
			if ((token == null) || (token.getAccessToken() == null) || (token.getRefreshToken() == null)) {
				txtStatus.setText(R.string.label_fitbit_connect_failed);
				return;
			}
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Form_Pedometer_FitBitConnect.this).edit();
			editor.putString("accessToken", token.getAccessToken());
			editor.putString("refreshToken", token.getRefreshToken());
			// commit writes synchronously, so the tokens are saved before the next screen starts.
			editor.commit();
			// If the user has already left, the tokens are still saved but no navigation happens.
			if (isFinishing())
				return;
			Intent intent = new Intent(Form_Pedometer_FitBitConnect.this, Form_Pedometer_FitBitConfig.class);
			// If the config screen is already in the back stack, the screens above it close and
			// that instance is reused.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home) {
			// Makes the home arrow act like the back key.
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
