/*
 * Shows a message in a toast built from the custom_toast layout, centred vertically, after hiding
 * the soft keyboard. A constructor stores the activity and the text and rejects null for either.
 * show and showLong then inflate the layout, put the text into its toastText view and display it.
 * The two differ only in the value passed to setDuration.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {

	private String message = null;
	private Activity myActivity = null;
	
	/**
	 * Both constructors either leave the object fully set up or throw IllegalArgumentException, so
	 * show never works with a null activity or message.
	 */
	public CustomToast( Activity thisAct, String text)
	{
		if (thisAct != null)
		{
			myActivity = thisAct;
		}
		else
		{
			throw new IllegalArgumentException("Parameter thisAct can not be null.");
		}
    	if (text != null)
    	{
    		message = text;
    	}
    	else
    	{
    		throw new IllegalArgumentException("Parameter text can not be null.");
    	}
    	
	}
	
	public CustomToast( FragmentActivity thisAct, String text)
	{
		if (thisAct != null)
		{
			myActivity = thisAct;
		}
		else
		{
			throw new IllegalArgumentException("Parameter thisAct can not be null.");
		}
    	if (text != null)
    	{
    		message = text;
    	}
    	else
    	{
    		throw new IllegalArgumentException("Parameter text can not be null.");
    	}
    	
	}
	
	private void hideKeyboard()
	{
		try
	 	{
			InputMethodManager inputManager = (InputMethodManager)
                myActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
      
			// getCurrentFocus returns null when no view has focus, and the exception that follows
			// is swallowed by the catch below.
			inputManager.hideSoftInputFromWindow(myActivity.getCurrentFocus().
				getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	 	}
		catch(Exception e)
	 	{
	 		// Nothing to hide when no view has focus
	 	}
	}
	
    public void show()
    {
    	LayoutInflater inflater = myActivity.getLayoutInflater();
        
        hideKeyboard();
        
        View layout1 = null;
        
        try
        {
        	// If toast_layout_root is not in the activity's current view tree, findViewById
        	// returns null and the layout is inflated without a parent.
        	layout1 = inflater.inflate(R.layout.custom_toast,
 	               (ViewGroup) myActivity.findViewById(R.id.toast_layout_root));
        }
        catch (Exception e)
    	{
    		// Show nothing if the layout can't be inflated
    		return;
    	}

    	TextView text = (TextView) layout1.findViewById(R.id.toastText);
    	text.setText(message);

    	// The toast is built on the application context and takes its whole content from the
    	// inflated layout.
    	Toast t = new Toast(myActivity.getApplicationContext());
    	t.setDuration(2000);
    	t.setView(layout1);
    	t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    	t.show();

    }
    
    public void showLong()
    {
    	LayoutInflater inflater = myActivity.getLayoutInflater();
        
        hideKeyboard();
        
        View layout1 = null;
        
        try
        {
        	layout1 = inflater.inflate(R.layout.custom_toast,
 	               (ViewGroup) myActivity.findViewById(R.id.toast_layout_root));
        }
        catch (Exception e)
    	{
    		// Show nothing if the layout can't be inflated
    		return;
    	}

    	TextView text = (TextView) layout1.findViewById(R.id.toastText);
    	text.setText(message);

    	Toast t = new Toast(myActivity.getApplicationContext());
    	// This larger duration value is the only difference from show.
    	t.setDuration(4000);
    	t.setView(layout1);
    	t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    	t.show();

    }

}
