/*
 * Confirms deleting one row from either the points diary or the activity diary, selected by a
 * boolean. The constructor stores its arguments and calls showDialog immediately. If no manager
 * was given, or its DBPointsDiary is null, showDialog first builds and opens a new
 * DataBase_Manager. It then shows a non-cancelable AlertDialog with black HTML-styled text. OK
 * reads the row's stored id from the chosen table, deletes it, reports the deleted message and
 * dismisses. Cancel reports general_cancelled.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

public class Dialog_Delete_PointsOrActivity extends Dialog {
	
	/**
	 * The caller receives the outcome text here: the deleted message with the item name, or the
	 * cancelled message.
	 */
	public interface ReadyListener {
		public void ready(String message);
	}

	
    private Context myContext;
    private Activity myActivity;
    private ReadyListener  myReadyListener;
    /**
     * Static, so one value is shared by every instance of this class; it is set immediately before
     * each listener call.
     */
    private static String deleteMessageReturn;
    private DataBase_Manager DBaseManager;
    private int mRowId;
    private String mItemName;
    /**
     * true selects DBPointsDiary and false selects DBActivityDiary, in both showDialog and
     * OKAction.
     */
    private boolean mTypeOfDelete;
	
	public Dialog_Delete_PointsOrActivity(Context context, String itemName, ReadyListener readyListener, int iRowId, DataBase_Manager iDBMan,
			boolean bType, Activity act) {
		super(context);
		
		myReadyListener = readyListener;
        myContext = context;
        myActivity = act;
        DBaseManager = iDBMan;
        mTypeOfDelete = bType;
        mRowId = iRowId;
        // mRowId and mTypeOfDelete are assigned first, because showDialog reads them at once.
        showDialog();
        
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    private void showDialog() {
    	String titleString = myContext.getString(R.string.delete_name);
    	// Open the databases here if no usable manager was passed in
    	if (DBaseManager == null || DBaseManager.DBPointsDiary == null) {
    		DBaseManager = new DataBase_Manager();
    		if (DBaseManager != null) {
    			// The new manager is opened with both the activity and the context. That is why
    			// the activity is stored before showDialog runs.
    			DBaseManager.initalOpenDataBases(myActivity, myContext);
    		}
    		
    	}
    		
        // The name comes from a different column per table: column 4 for points and column 1 for
        // activities.
        if (mTypeOfDelete) {
        	mItemName = DBaseManager.DBPointsDiary.getString(mRowId, 4);
        }
        else {
        	mItemName = DBaseManager.DBActivityDiary.getString(mRowId, 1);
        }
        titleString += mItemName;
        
        AlertDialog alert;
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(myContext);
        // setCancelable(false) blocks the back key and outside taps, so the dialog closes only
        // through Ok or Cancel, and one of the two actions always reports to the listener.
        alt_bld.setMessage(Html.fromHtml("<font color='black'>Are you sure ?</font>")).setCancelable(false)
          .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
             
			public void onClick(DialogInterface dialog, int id) {
        	   OKAction();
               }
           })
           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
           	   CancelAction();
                  dialog.cancel();
              }
          });
        alert = alt_bld.create();
        // The title is wrapped in a black font tag and converted with Html.fromHtml. For example,
        // a title "Delete Walk" becomes <font color='black'>Delete Walk</font>.
        String formatTitle = String.format("<font color='black'>%s</font>", titleString);
        alert.setTitle(Html.fromHtml(formatTitle));
        alert.setIcon(R.drawable.ic_menu_help_info);
        alert.show();
    
        
    }
    
    private void OKAction() {
			
		deleteMessageReturn = myContext.getString(R.string.delete_deleted);
		deleteMessageReturn += mItemName;
		int id;
		if (mTypeOfDelete) {
			// The id comes from column 0 of row mRowId, and deleteRow receives that id, not the
			// row index.
			id = DBaseManager.DBPointsDiary.getInteger(mRowId, 0);
			DBaseManager.DBPointsDiary.deleteRow(id);
		}
		else {
			id = DBaseManager.DBActivityDiary.getInteger(mRowId, 0);
			DBaseManager.DBActivityDiary.deleteRow(id);
		}
			
		myReadyListener.ready(deleteMessageReturn);
		dismiss();
			
	}

    private void CancelAction() {
			
		deleteMessageReturn = myContext.getString(R.string.general_cancelled);
		// The dialog is closed by the negative-button handler, which calls dialog.cancel() after
		// this returns.
		myReadyListener.ready(deleteMessageReturn);
		
	}
    
}
