/*
 * Confirms deleting one goal entry, either a weight or a measurement, from
 * DBaseManager.DBDailyValues. The constructor stores its arguments and then calls showDialog at
 * once. showDialog builds an AlertDialog from the builder returned by MyDialog.create and shows
 * it. OK deletes the goal row by mRowId and reports a deleted message. Cancel reports
 * general_cancelled. onCreate adds no content of its own.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class Dialog_Delete_GoalEntry extends Dialog {
	
	/**
	 * The caller receives the outcome text here, either after a deletion or after a cancel.
	 */
	public interface ReadyListener {
		public void ready(String message);
	}

	
    private Context myContext;
    private Activity myActivity;
    private ReadyListener  myReadyListener;
    /**
     * Static, so one value is shared by every instance of this class; each action sets it before
     * calling the listener.
     */
    private static String deleteMessageReturn;
    private DataBase_Manager DBaseManager;
    private int mRowId;
    private String mItemName;
    /**
     * Date text placed in the title; it is used only for display.
     */
    private String mStrDate;
    /**
     * Compared with Utils.GOAL_TYPE_WEIGHT; any other value is titled as a measurement.
     */
    private int mTypeOfGoal;
	
	public Dialog_Delete_GoalEntry(Activity activity, Context context, String itemName, ReadyListener readyListener, int iRowId, String iStrDate, 
			int typeOfGoal, DataBase_Manager iDBMan) {
		super(context);
		
		myReadyListener = readyListener;
        myContext = context;
        myActivity = activity;
        DBaseManager = iDBMan;
        mRowId = iRowId;
        mStrDate = iStrDate;
        mTypeOfGoal = typeOfGoal;
        // Every field must be assigned before this call, since showDialog reads mTypeOfGoal,
        // mStrDate and the context immediately.
        showDialog();
        
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    private void showDialog() {
    	String titleString = myContext.getString(R.string.delete_name);
        // For a weight goal with date text D, the title becomes delete_name + "Weight added on D".
        // Otherwise the middle part reads "Measurement added on ".
        if (mTypeOfGoal == Utils.GOAL_TYPE_WEIGHT) {
 	        mItemName = "Weight added on " + mStrDate;
        }
        else {
        	mItemName = "Measurement added on " + mStrDate;
        }
        
        titleString += mItemName;
        
        // The built title is passed to MyDialog.create, and "Are you sure ?" is passed alongside
        // it.
        AlertDialog.Builder myDialog = MyDialog.create(myContext, myActivity.getLayoutInflater(), "Are you sure ?", titleString);

        // Set up the buttons
        myDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
               public void onClick(DialogInterface dialog, int id) {
            	   OKAction();
               }
           });
        
        myDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   CancelAction();
	               dialog.cancel();
	           }
	       });
        
        AlertDialog alert = myDialog.create();
        alert.show();
        
    }
    
    private void OKAction() {
			
		deleteMessageReturn = myContext.getString(R.string.delete_deleted);
		deleteMessageReturn += mItemName;
		// mRowId is passed straight to deleteGoalRow, with no id lookup from a column first.
		DBaseManager.DBDailyValues.deleteGoalRow(mRowId);			
		myReadyListener.ready(deleteMessageReturn);
		// This dismisses the wrapper Dialog; the AlertDialog shown by showDialog closes through
		// its own positive-button handling.
		dismiss();
			
	}

    private void CancelAction() {
			
		deleteMessageReturn = myContext.getString(R.string.general_cancelled);
		// The dialog is not closed here; the negative-button handler calls dialog.cancel() right
		// after this.
		myReadyListener.ready(deleteMessageReturn);
		
	}
    
}
