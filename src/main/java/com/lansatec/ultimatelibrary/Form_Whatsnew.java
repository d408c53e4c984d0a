/*
 * Shows the bundled whatsnew.html page from the app's assets in a WebView, with an up button that
 * acts like back. Database slot 25 of the application state is opened in onResume and closed in
 * onPause and onDestroy.
 */
package com.lansatec.ultimatelibrary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_Whatsnew extends BaseActivity {
	
	private FragmentActivity myActivity;
	private Context myContext;
	private MyApplication appState;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its font settings apply here.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);	
		this.myContext = this;
		this.myActivity = this;		
		setContentView(R.layout.activity_webview);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		appState = ((MyApplication)this.getApplication());
        WebView myWebView = (WebView) findViewById(R.id.webView);
        myWebView.loadUrl("file:///android_asset/whatsnew.html");
        howtogoback.show(this);	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; goto parent activity.
	            super.onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
    	this.appState = ((MyApplication)myActivity.getApplication());
        appState.pauseAndDestroyDbase(25);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
    	this.appState = ((MyApplication)myActivity.getApplication());
        appState.pauseAndDestroyDbase(25);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.myActivity = this;
        this.myContext = this;
        this.appState = ((MyApplication)this.getApplication());
        // Reopens slot 25 with this activity as both activity and context.
        this.appState.createAndResumeDbase(25,myActivity,myContext);
	}	
	
}
