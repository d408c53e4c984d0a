/*
 * Asks the user to confirm deleting one favourite through DBaseManager.DBFavourites. The
 * constructor only stores its arguments. onCreate later inflates the shared delete layout and
 * titles the dialog with delete_name followed by the name from column 2 of row mRowId. OK reads
 * that row's id from column 0, deletes the row with deleteRow, reports the deleted message and
 * dismisses. Cancel reports general_cancelled and dismisses.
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

public class Dialog_Delete_Favourite extends Dialog {
	
	/**
	 * The caller receives the outcome text here: delete_deleted plus the favourite's name, or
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
     * Static, so one value is shared by every instance of this class; it is assigned just before
     * each listener call.
     */
    private static String deleteMessageReturn;
    private DataBase_Manager DBaseManager;
    /**
     * Row index for the getters; the deleted id comes from column 0 of this row.
     */
    private int mRowId;
    private String mItemName;
	
	/**
	 * Only stores references; favName is not read, and the title text is fetched in onCreate.
	 */
	public Dialog_Delete_Favourite(Context context, String favName, ReadyListener readyListener, int iRowId, DataBase_Manager DBMan) {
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
        // Runs after setContentView so the window spans full width and wraps its content's height.
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        Window window = getWindow();
        window.setTitleColor(Color.BLACK);
        this.getWindow().setBackgroundDrawableResource(R.drawable.btn_white_matte);
        String titleString = myContext.getString(R.string.delete_name);
        // The name comes from column 2 here. If delete_name resolves to "Delete ", a stored name
        // "Tea" gives the title "Delete Tea".
        mItemName = DBaseManager.DBFavourites.getString(mRowId, 2);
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
			// The id is read before deleting, because deleteRow takes the stored id rather than
			// the row index.
			int id = DBaseManager.DBFavourites.getInteger(mRowId, 0) ;
			DBaseManager.DBFavourites.deleteRow(id);
			// The callback runs before dismiss, so the listener sees the deletion already applied.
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
