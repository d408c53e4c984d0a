/*
 * Asks the user to confirm deleting one entry from the favourites data reached through
 * DBaseManager.DBFavourites, using the getAct* and deleteAct* calls. The constructor only stores
 * its arguments. onCreate later reads the entry's name for the title, so the manager must be
 * usable by the time the dialog is shown. OK looks up the row's stored id, deletes that row, sends
 * a deleted message to the ReadyListener and dismisses. Cancel sends a cancelled message and
 * dismisses.
 */
package com.lansatec.ultimatelibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

public class Dialog_Delete_ActivityFavourite extends Dialog {
	
	/**
	 * The caller receives the outcome text here: delete_deleted plus the item name, or
	 * general_cancelled alone.
	 */
	public interface ReadyListener {
		public void ready(String message);
	}

	
    private Context myContext;
    private Button buttonOK;
    private Button buttonCancel;
    private ReadyListener  myReadyListener;
    /**
     * Static, so one value is shared by every instance of this class; each handler overwrites it
     * right before handing it to the listener.
     */
    private static String deleteMessageReturn;
    private DataBase_Manager DBaseManager;
    /**
     * Row index passed to the getters; the id actually deleted is read from column 0 of this row.
     */
    private int mRowId;
    private String mItemName;
	
	public Dialog_Delete_ActivityFavourite(Context context, String itemName, ReadyListener readyListener, int iRowId, DataBase_Manager DBMan) {
		super(context);
		
		myReadyListener = readyListener;
        myContext = context;
        DBaseManager = DBMan;
        mRowId = iRowId;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View viewToLoad = LayoutInflater.from(myContext).inflate(R.layout.dialog_delete_favourite, null);
        this.setContentView(viewToLoad);
        // Runs after setContentView so the dialog fills the screen width while its height follows
        // the inflated content.
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        Window window = getWindow();
        window.setTitleColor(Color.BLACK);
        this.getWindow().setBackgroundDrawableResource(R.drawable.btn_white_matte);
        String titleString = myContext.getString(R.string.delete_name);
        // Column 1 of row mRowId; it is kept in mItemName so the OK handler can reuse it. For
        // example, a delete_name of "Delete " and a name of "Run" give the title "Delete Run".
        mItemName = DBaseManager.DBFavourites.getActString(mRowId, 1);
        titleString += mItemName;
        setTitle(titleString);
        
        
        buttonOK = (Button) findViewById(R.id.delete_favourite_okbtn);
        buttonOK.setOnClickListener(new OKListener());

        buttonCancel = (Button) findViewById(R.id.delete_favourite_cancelbtn);
        buttonCancel.setOnClickListener(new CancelListener());
        
        
    }
    
    private class OKListener implements android.view.View.OnClickListener {

		public void onClick(View v) {
			
			deleteMessageReturn = myContext.getString(R.string.delete_deleted);
			deleteMessageReturn += mItemName;
			// deleteActRow is given the stored id from column 0, not the row index mRowId.
			int id = DBaseManager.DBFavourites.getActInteger(mRowId, 0) ;
			DBaseManager.DBFavourites.deleteActRow(id);
			// The listener runs after the row is gone, so it can refresh its list straight away.
			myReadyListener.ready(deleteMessageReturn);
			dismiss();
			
		}
    	
    }

    private class CancelListener implements android.view.View.OnClickListener {

		public void onClick(View v) {
			
			deleteMessageReturn = myContext.getString(R.string.general_cancelled);
			myReadyListener.ready(deleteMessageReturn);
			dismiss();
		}
    	
    }
    
}
