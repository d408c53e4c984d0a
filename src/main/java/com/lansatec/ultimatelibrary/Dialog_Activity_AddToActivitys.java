/*
 * Shows a dialog that records a finished activity in the activity diary under a name the user
 * types, for a day picked on a date picker, and can also save it as a favourite. The constructor
 * stores the duration, intensity, points and weight values, and onCreate then builds the view and
 * wires the listeners. A text watcher keeps OK disabled while the name is empty. OK writes the
 * diary row, refreshes the per-day values for the picked day, optionally adds a favourite, reports
 * status strings through ReadyListener and dismisses. Cancel only reports a cancelled string and
 * dismisses.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import java.sql.Date;
import java.util.Calendar;

public class Dialog_Activity_AddToActivitys extends Dialog{

	  private ReadyListener myReadyListener;
      private Context myContext;
      private Activity myActivity;
      /**
       * Static, so one value is shared by every instance of this dialog; it is always overwritten
       * just before it is passed to ready.
       */
      private static String messageReturn; 

      /**
       * These values are stored unchanged and forwarded to the diary insert; duration and
       * intensity also feed the favourites insert.
       */
      private float mDuration;
      private float mIntensity;
      private float mTypeOfPoints;
      private float mTotalPoints;
      private float mWeight;
      private float mTypeOfWeight;
    
      
	  /**
	   * Built with Float.toString, so a total of 3 appears in the title as "3.0".
	   */
	  private String strPoints;
	  
	  private EditText etName;
	  private DataBase_Manager DBaseManager;
	  private Button buttonOK;
	  private CheckBox mAddFavsChk;
	  private DatePicker mAddDate;
	  
      public Dialog_Activity_AddToActivitys(Context context, String name,
         ReadyListener readyListener, float iDuration, float iIntensity, float iTypeOfPoints, 
         float iTotalPoints, float iWeight, float iTypeOfWeight, DataBase_Manager DBManager, Activity activity) {
         super(context);
         myReadyListener = readyListener;
         myContext = context;
         myActivity = activity;
         
         DBaseManager = DBManager;
         mDuration = iDuration;
         mIntensity = iIntensity;
         mTypeOfPoints = iTypeOfPoints;
         mTotalPoints = iTotalPoints;
         mWeight = iWeight;
         mTypeOfWeight = iTypeOfWeight;
         
         
         strPoints = Float.toString(iTotalPoints);
                 
      }
      
      /**
       * Receives status text; on OK with the favourites box checked it is called twice, favourites
       * message first.
       */
      public interface ReadyListener {
         public void ready(String message);
      }
 
      /**
       * Runs when the dialog is first shown, so the constructor's fields are already set; the
       * views looked up here are what the listeners below use.
       */
      public void onCreate(Bundle savedInstanceState) {      
         super.onCreate(savedInstanceState);
       
         // Inflated with a null parent, so the root's layout params are dropped; the window size
         // is therefore set explicitly to full width and wrapped height.
         View viewToLoad = LayoutInflater.from(myActivity).inflate(
        		 R.layout.dialog_add_activitydiary, null);
         
         this.setContentView(viewToLoad); 
         this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
         final Window window = getWindow();
         window.setTitleColor(Color.BLACK);
         window.setBackgroundDrawableResource(R.drawable.btn_white_matte);

         // Title is the add-to-activity string, the points, then the points label, for example
         // "<add> 3.0 <points>".
         String titleString = myContext.getString(R.string.add_to_activity);
         titleString += " " + strPoints + " ";
         titleString += myContext.getString(R.string.general_points);
         
         this.setTitle(titleString);
         
         mAddFavsChk = (CheckBox) findViewById(R.id.add_to_activity_fav_checkbox);
         etName = (EditText) findViewById(R.id.add_to_activity_edttext);
         etName.addTextChangedListener(mOKBTNEnabler);
         buttonOK = (Button) findViewById(R.id.add_to_activity_okbtn);
         buttonOK.setOnClickListener(new OKListener());
         
         // OK starts disabled whatever the layout preloads, and is only enabled once the watcher
         // sees an edit that leaves a non-empty name.
         buttonOK.setEnabled(false);
         
                 
         Button buttonCancel = (Button) findViewById(R.id.add_to_activity_cancelbtn);
         buttonCancel.setOnClickListener(new CancelListener());
              
         mAddDate = (DatePicker) findViewById(R.id.add_to_activity_datepicker);

    
      }
      
      
      //Enable or disable the OKbtn depending on edit text state
      private TextWatcher mOKBTNEnabler = new TextWatcher(){
          @Override
          public void afterTextChanged(Editable s) {}

          @Override
          public void beforeTextChanged(CharSequence s, int start, 
                int count, int after) {}
          
          @Override
          public void onTextChanged(CharSequence s, int start, 
                  int before, int count) {
        	  // Reads the field's length rather than s; both hold the same text at this point.
        	  if (etName.length() > 0) { buttonOK.setEnabled(true);}
              else buttonOK.setEnabled(false);
          }
      };
      
      
      //when cancel is pressed
      private class CancelListener implements android.view.View.OnClickListener {

         @Override
         public void onClick(View v) {
            // The cancel path writes nothing to the database.
            messageReturn= myContext.getString(R.string.general_cancelled);
            myReadyListener.ready(messageReturn);
            Utils.hideKeyboard(myActivity,etName);
            dismiss();
         }
         
      }
      
      //when ok is pressed
      private class OKListener implements android.view.View.OnClickListener {
         @Override
         public void onClick(View v) {                              

        	 
        	 //ADD TO ACTIVITIES
        	 messageReturn = String.valueOf(etName.getText());
        	 // Message is the typed name, a space, then the confirmation string.
        	 messageReturn += " " + myContext.getString(R.string.message_addedtoactivity);  
        	 
       		 // The picked date goes through the java.sql.Date(int,int,int) constructor, which
       		 // counts years from 1900, so the picker year is reduced by 1900. Months are 0-based
       		 // in both the picker and Date, so they pass through unchanged.
       		 String entryName = String.valueOf(etName.getText());       		                           	
            //check day of insertion    	 	                         		                                		
       		 Date date = new Date(mAddDate.getYear()-1900, mAddDate.getMonth(), mAddDate.getDayOfMonth());                			
       		 //Save the data
       		 DBaseManager.DBActivityDiary.insertEntry(entryName, date, mDuration, mIntensity, mTypeOfPoints, mTotalPoints, mWeight, mTypeOfWeight);                		                        		                        	  
       		 //refresh days values
       		 Calendar iCal = Calendar.getInstance();
       		 //This is custom of US
       		 iCal.setFirstDayOfWeek(Calendar.SUNDAY);      		 
       		 // Calendar.set takes the real year and a 0-based month, so no offset is needed here;
       		 // the time-of-day fields keep the current time.
       		 iCal.set(mAddDate.getYear(), mAddDate.getMonth(), mAddDate.getDayOfMonth());                		
       		 // Called only after the diary insert has been made.
       		 TabsFragmentActivity.refreshDaysValues(iCal, myActivity, myContext); 
       		         		 
       		 // The intensity is cast to int for the favourites table, which truncates it, so 2.7
       		 // becomes 2.
       		 if(mAddFavsChk.isChecked()){
       			 //Add to Favourites
            	 DBaseManager.DBFavourites.insertActItem(entryName, mDuration, (int) mIntensity);                    		 
            	 String messageReturnII = String.valueOf(etName.getText());                		 
            	 messageReturnII += " " + myContext.getString(R.string.message_addedtofavs); 
            	 myReadyListener.ready(messageReturnII);                    		 
       		 }      		 
       		
        	 // Diary confirmation is reported last; the keyboard is hidden before dismiss.
        	 myReadyListener.ready(messageReturn);            	
             Utils.hideKeyboard(myActivity,etName);
             dismiss();
         }
         
      }
      
      
}
