/*
 * Shows a one-time notice about going back, with its text read from the GOBACK asset, until the
 * user accepts it. show checks the "eula.howtogoback" flag in the private "eula" preferences. If
 * the flag is unset, show opens the dialog and returns false, leaving the flag to the dialog's
 * listeners. If it is set, show returns true and shows nothing. Accepting stores true and notifies
 * the activity, while cancelling stores false so the notice comes back next time.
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

class howtogoback {
    static boolean show(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences("eula", Context.MODE_PRIVATE);

        // A missing key reads as false, so the notice appears on first run.
        if (!preferences.getBoolean("eula.howtogoback", false))
        {
            // Show the Eula
            String title = activity.getString(R.string.goback_title);
            String message = readEula(activity);

            AlertDialog.Builder builder = MyDialog.create(activity, activity.getLayoutInflater(), title, message);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.whatsnew_accept, new Dialog.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    accept(preferences);
                    // The cast resolves to this class's own nested OnEulaAgreedTo type. An
                    // activity that implements only a same-named interface from another class is
                    // not notified.
                    if (activity instanceof OnEulaAgreedTo) {
                        ((OnEulaAgreedTo) activity).onEulaAgreedTo();
                    }
                }
            });
            builder.setOnCancelListener(new AlertDialog.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    refuse(preferences);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            // The dialog does not block, so false comes back before the user answers.
            return false;
        }
        return true;
    }

    private static void accept(SharedPreferences preferences) {
        // commit() writes synchronously and returns only after the flag is stored.
        preferences.edit().putBoolean("eula.howtogoback", true).commit();
    }

    private static void refuse(SharedPreferences preferences) {
        preferences.edit().putBoolean("eula.howtogoback", false).commit();
    }

    private static String readEula(Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("GOBACK")));
            String line;
            StringBuilder buffer = new StringBuilder();
            // readLine drops line endings, so a '\n' is added back after each line, including the
            // last.
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer.toString();
        } catch (IOException e) {
            // A missing or unreadable asset yields an empty message, but the dialog is still
            // shown.
            return "";
        } finally {
            closeStream(in);
        }
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                // A failure on close is swallowed so it cannot replace the text already returned.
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
