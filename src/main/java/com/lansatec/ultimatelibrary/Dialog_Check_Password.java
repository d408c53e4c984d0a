/*
 * Shows a modal password prompt whose OK button is enabled only while the typed text exactly
 * matches the string held in mThePassword. OK and Cancel each set the static bPasswordContinue
 * flag, pass a localized result message to the ReadyListener and then dismiss. The back key is
 * swallowed, so it cannot close the prompt. Other code can read bPasswordContinue after the
 * callback to learn the outcome.
 */
package com.lansatec.ultimatelibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Calendar;

public class Dialog_Check_Password extends Dialog {
	private ReadyListener myReadyListener;
	private Button buttonOK;
	/**
	 * Static, so it is shared by every instance and keeps its value after the dialog is gone.
	 */
	public static boolean bPasswordContinue;
	private Calendar tCalendar;
	private Button buttonCancel;
	private Context myContext;
	private ImageView mTickIcon;
	private EditText mPasswordEntry;
	private String mThePassword;
	private static String messageReturn;
	/* Implement a call back interface to inform calling activity
    when the dialog is confirmed or cancelled*/
	public interface ReadyListener 
	{
		public void ready(String message);
	}
	
	/* Create a Dialog Box containing a title, a password entry, themed background, Dialog layout and 
	 * OK / Cancel buttons that report back through the callback*/
	public Dialog_Check_Password(ReadyListener readyListener, Context iContext)
	{
		super(iContext);
		this.myReadyListener = readyListener;
		this.myContext = iContext;
		this.mThePassword = "555429";
		// Reset at construction so a true left by an earlier prompt does not carry over into this
		// one.
		bPasswordContinue = false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
        View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_password, null);
        
        this.setContentView(viewToLoad);
        
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        
        Window window = getWindow();
		window.setTitleColor(Color.BLACK);
        
		window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
		
		String titleString = myContext.getString(R.string.title_enterpassword);
		
        setTitle(titleString);
        
        this.tCalendar = Calendar.getInstance();
        tCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        
        buttonOK = (Button)findViewById(R.id.dialog_password_okbtn);
        buttonOK.setOnClickListener(new OKListener());
        // OK starts disabled and stays so until a change to the text produces a match.
        buttonOK.setEnabled(false);
        
        this.buttonCancel = (Button)findViewById(R.id.dialog_password_cancelbtn);
		this.buttonCancel.setOnClickListener(new CancelListener());
		
		this.mTickIcon = (ImageView)findViewById(R.id.dialog_password_match);
		
		mPasswordEntry = (EditText)findViewById(R.id.dialog_password_entered);
		// The text is cleared before the watcher is attached, so this setText does not trigger a
		// check.
		mPasswordEntry.setText("");
		mPasswordEntry.addTextChangedListener(mOKPasswordEnabled);
		
	
    }
	
	// Enables OK only while the entered text matches the password
	private TextWatcher mOKPasswordEnabled = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable s) 
		{
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			String enterPassword = Utils.getStringFromEditText(mPasswordEntry);
			// compareTo returning 0 means an exact, case-sensitive match, and the check runs again
			// on every change. Any extra or missing character disables OK again and swaps the tick
			// for a cross.
			if (mThePassword.compareTo(enterPassword) == 0)
			{
				buttonOK.setEnabled(true);
				mTickIcon.setImageResource(R.drawable.icon_greenticksmall);
			}
			else
			{
				buttonOK.setEnabled(false);
				mTickIcon.setImageResource(R.drawable.icon_redcrosssmall);
			}
			
		}
		
	};
	private  class OKListener implements android.view.View.OnClickListener 
	{

 		@Override
		public void onClick(View v) 
		{
			Dialog_Check_Password.bPasswordContinue = true;
			messageReturn = myContext.getString(R.string.general_completeform);
			// The listener runs before dismiss, while the dialog is still showing and the static
			// flag is already set.
			myReadyListener.ready(messageReturn);
			Dialog_Check_Password.this.dismiss();
		}
	}
	
	private class CancelListener implements android.view.View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			Dialog_Check_Password.bPasswordContinue = false;
			messageReturn = myContext.getString(R.string.general_cancelled);
			myReadyListener.ready(messageReturn);
			Dialog_Check_Password.this.dismiss();
		}
		
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		
		boolean result = false;

		switch (keyCode) 
		{
        	// With no break, BACK falls into default. result stays true, so super.onKeyDown is
        	// never reached for it, while every other key goes to the superclass.
        	case KeyEvent.KEYCODE_BACK:
        		result = true; //stop the back key from closing the dialog
        	default:
        		break;
		}
		if (!result)
		{
			result = super.onKeyDown(keyCode, event);
		}	
    	return result;
		
    }

}
