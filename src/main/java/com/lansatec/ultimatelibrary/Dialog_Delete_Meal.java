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

public class Dialog_Delete_Meal extends Dialog {
	
	public interface ReadyListener {
		public void ready(String message);
	}

	
    private Context myContext;
    private Button buttonOK;
    private Button buttonCancel;
    private ReadyListener  myReadyListener;
    private static String deleteMessageReturn;
    private DataBase_Manager DBaseManager;
    private int mRowId;
    private String mItemName;
	
	public Dialog_Delete_Meal(Context context, String itemName, ReadyListener readyListener, int iRowId, DataBase_Manager DBMan) {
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
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        Window window = getWindow();
        window.setTitleColor(Color.BLACK);
        this.getWindow().setBackgroundDrawableResource(R.drawable.btn_white_matte);
        String titleString = myContext.getString(R.string.delete_name);
        mItemName = DBaseManager.DBFavourites.getMealString(mRowId, 1);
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
			int id = DBaseManager.DBFavourites.getMealInteger(mRowId, 0) ;
			DBaseManager.DBFavourites.deleteMealRow(id);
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
