/*
 * Shows a dialog that saves an activity, given as a duration and an integer intensity, as a named
 * favourite. The constructor stores these values, the database manager and the listener. onCreate
 * inflates the layout, hides a checkbox the layout carries, and wires a text watcher so OK is only
 * enabled while the name is non-empty. OK inserts the favourite, reports a confirmation through
 * ReadyListener and dismisses. Cancel reports a cancelled string and dismisses.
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
import android.widget.EditText;

//DIALOG ADD FAVS - ACTIVITY
public class Dialog_Activity_AddToFavourites extends Dialog{

      private ReadyListener myReadyListener;
      private Activity myActivity;
      private Context myContext;

      /**
       * Static, so it is shared across instances; it is set right before each ready call.
       */
      private static String messageReturn;

      private float mDuration;
      /**
       * Stored as an int and passed to insertActItem unchanged.
       */
      private int mIntensity;


      private EditText etName;
      private DataBase_Manager DBaseManager;

      private Button buttonOK;

      /**
       * The activity is only used to hide the keyboard; the context drives inflation, strings and
       * the Dialog itself.
       */
      public Dialog_Activity_AddToFavourites(Activity activity, Context context, String name,
         ReadyListener readyListener, float iDuration, int iIntensity, DataBase_Manager DBMang) {
         super(context);
         myReadyListener = readyListener;
         myActivity = activity;
         myContext = context;

         DBaseManager = DBMang;

         mDuration = iDuration;
         mIntensity = iIntensity;


      }

      public interface ReadyListener {
         public void ready(String message);
      }

      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         View viewToLoad = LayoutInflater.from(myContext).inflate(
                 R.layout.dialog_add_favs, null);
         this.setContentView(viewToLoad);
         this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
         final Window window = getWindow();
         window.setTitleColor(Color.BLACK);
         window.setBackgroundDrawableResource(R.drawable.btn_white_matte);

         this.setTitle(R.string.add_to_favourites);

         // INVISIBLE rather than GONE, so the checkbox keeps its space in the layout.
         final CheckBox mFavsLast = (CheckBox) findViewById(R.id.chk_filling_food);
         mFavsLast.setVisibility(View.INVISIBLE);

         etName = (EditText) findViewById(R.id.add_to_favourites_edttext);
         // Cleared before the watcher is attached, so the clear itself does not run the watcher.
         etName.setText("");
         etName.addTextChangedListener(mOKBTNEnabler);

         buttonOK = (Button) findViewById(R.id.add_to_favourites_okbtn);
         buttonOK.setOnClickListener(new OKListener());

         // Computes the starting state; after the clear the length is 0, so OK starts disabled.
         if (etName.length() > 0) { buttonOK.setEnabled(true);}
         else buttonOK.setEnabled(false);

         Button buttonCancel = (Button) findViewById(R.id.add_to_favourites_cancelbtn);
         buttonCancel.setOnClickListener(new CancelListener());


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
            // Recomputed on every edit; deleting the last character disables OK again.
            if (etName.length() > 0) { buttonOK.setEnabled(true);}
            else buttonOK.setEnabled(false);
         }
      };


      private class CancelListener implements android.view.View.OnClickListener {

         @Override
         public void onClick(View v) {
            // Nothing is written on cancel.
            messageReturn= myContext.getString(R.string.general_cancelled);
            myReadyListener.ready(messageReturn);
            Utils.hideKeyboard(myActivity,etName);
            dismiss();
         }

      }

      private class OKListener implements android.view.View.OnClickListener {
         @Override
         public void onClick(View v) {

            // Message is the typed name, a space, then the added-to-favourites string.
            messageReturn = String.valueOf(etName.getText());
            messageReturn += " " + myContext.getString(R.string.message_addedtofavs);
            //ADD TO FAVOURITES
            String favName = String.valueOf(etName.getText());
            // The insert runs before ready, so the listener is called after the row has been
            // written.
            DBaseManager.DBFavourites.insertActItem(favName, mDuration, mIntensity);
            myReadyListener.ready(messageReturn);
            // The keyboard is hidden before dismiss, while etName is still attached.
            Utils.hideKeyboard(myActivity,etName);
            dismiss();
         }

      }


   }
