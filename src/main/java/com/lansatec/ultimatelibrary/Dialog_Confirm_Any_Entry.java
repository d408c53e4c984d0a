/*
 * A generic yes/no dialog that shows a caller-supplied title and message, reports true for Confirm
 * or false for Cancel through its ReadyListener, then dismisses. It reuses the delete-favourite
 * layout, relabelling that layout's OK button and making its message scroll view visible.
 */
package com.lansatec.ultimatelibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class Dialog_Confirm_Any_Entry extends Dialog {
	private String mTitle;
	private ReadyListener myReadyListener;
	private Button buttonOK;
	private Button buttonCancel;
	private Context myContext;
	private String mMessage;
	/* Implement a call back interface to inform calling activity
    whether the entry was confirmed or cancelled*/
	public interface ReadyListener 
	{
		public void ready(boolean confirm);
	}
	
	/* Create a Dialog Box containing a title, message, themed background, Dialog layout and 
	 * Confirm / Cancel buttons that report back through the callback*/
	public Dialog_Confirm_Any_Entry(Context context, String title, String message, ReadyListener readyListener)
	{
		super(context);
		this.myReadyListener = readyListener;
		this.myContext = context;
		this.mMessage = message;
		this.mTitle = title;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
        // The ids looked up below must exist in this layout; findViewById would return null
        // otherwise and the following calls would throw.
        View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_delete_favourite, null);
        
        this.setContentView(viewToLoad);
        
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        
        Window window = getWindow();
		window.setTitleColor(Color.BLACK);
        
		window.setBackgroundDrawableResource(R.drawable.btn_white_matte);
		
        setTitle(this.mTitle);
        
        TextView mMessageBox = (TextView)this.findViewById(R.id.txt_dialog_any_message);
        mMessageBox.setText(mMessage);
        //set scrollview visible
        ScrollView scrollView = (ScrollView)this.findViewById(R.id.message_dialog_scrollview);
        scrollView.setVisibility(View.VISIBLE);
        
        this.buttonOK = (Button)findViewById(R.id.delete_favourite_okbtn);
        this.buttonOK.setOnClickListener(new OKListener());
        // Only the OK button is relabelled as confirm; the Cancel button keeps the layout's own
        // text.
        this.buttonOK.setText(R.string.general_confirm);
        
        this.buttonCancel = (Button)findViewById(R.id.delete_favourite_cancelbtn);
		this.buttonCancel.setOnClickListener(new CancelListener());
		
	
    }
	
	private  class OKListener implements android.view.View.OnClickListener 
	{

 		@Override
		public void onClick(View v) 
		{
 			
			// The callback runs before dismiss. Nothing in this class calls the listener when the
			// dialog is closed another way, such as with the back key.
			myReadyListener.ready(true);
			Dialog_Confirm_Any_Entry.this.dismiss();
		}
	}
	
	private class CancelListener implements android.view.View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			myReadyListener.ready(false);
			Dialog_Confirm_Any_Entry.this.dismiss();
		}
		
	}

}
