/*
 * Shows a one-time note about making meals, with text from the MEALMAKE asset, until the user
 * accepts it. The answer is stored under "eula.important2a" in the private "eula" preferences.
 * show returns true and does nothing once that flag is true; otherwise it opens the dialog and
 * returns false. Unlike the similar notices, this one has a refuse button as well as cancel, and
 * both store false so the note reappears. Only the accept button stores true and calls
 * onEulaAgreedTo on an activity that implements the nested interface.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class mealnote {
    static boolean show(final Activity context) {
        final SharedPreferences preferences = context.getSharedPreferences("eula", Context.MODE_PRIVATE);

        // With no stored value the default false shows the note, which covers first use.
        if (!preferences.getBoolean("eula.important2a", false))
        {
            // Show the Eula
            String title = context.getString(R.string.important_meal);
            String message = readEula(context);

            AlertDialog.Builder builder = MyDialog.create(context, context.getLayoutInflater(), title, message);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.whatsnew_accept, new Dialog.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    accept(preferences);
                    // The test uses mealnote.OnEulaAgreedTo. An activity that implements only
                    // another class's interface of the same name is skipped.
                    if (context instanceof OnEulaAgreedTo) {
                        ((OnEulaAgreedTo) context).onEulaAgreedTo();
                    }
                }
            });
            // Refuse and cancel give the same outcome, so the flag stays false and the next call
            // shows the note again.
            builder.setNegativeButton(R.string.whatsnew_refuse, new Dialog.OnClickListener () {
                public void onClick(DialogInterface dialogInterface, int i) {
                    refuse(preferences);
                }
            });
            builder.setOnCancelListener(new AlertDialog.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    refuse(preferences);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            // The dialog is asynchronous, so false means "showing now", not "refused".
            return false;
        }
        return true;
    }

    private static void accept(SharedPreferences preferences) {
        // commit() stores the value synchronously on the calling thread.
        preferences.edit().putBoolean("eula.important2a", true).commit();
    }

    private static void refuse(SharedPreferences preferences) {
        preferences.edit().putBoolean("eula.important2a", false).commit();
    }

    private static String readEula(Activity context) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open("MEALMAKE")));
            String line;
            StringBuilder buffer = new StringBuilder();
            // readLine strips newlines, so one is appended per line to rebuild the text with a
            // trailing '\n'.
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer.toString();
        } catch (IOException e) {
            // When the asset cannot be opened or read, the note shows with an empty message.
            return "";
        } finally {
            closeStream(in);
        }
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                // Close failures are ignored so they do not override the returned message.
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    interface OnEulaAgreedTo {
        /**
         * Called when the user have agreed to the eula.
         */
        void onEulaAgreedTo();
    }
}
