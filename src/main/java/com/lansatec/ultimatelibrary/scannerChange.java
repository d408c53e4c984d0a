/*
 * Shows a one-time notice about a scanner change, with text read from the SCANNERCHANGE asset,
 * until the user accepts it. The flag is "eula.picscannerII" in the private "eula" preferences. If
 * it is unset, show opens the dialog and returns false. If it is already true, show returns true
 * and does nothing. Accepting stores true and notifies an activity that implements the nested
 * interface. Cancelling stores false, so the next call shows it again. show takes a
 * FragmentActivity, which is still an Activity, so readEula and MyDialog.create accept it.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class scannerChange {
    static boolean show(final FragmentActivity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences("eula", Context.MODE_PRIVATE);

        // The key defaults to false, so a fresh install sees the notice.
        if (!preferences.getBoolean("eula.picscannerII", false))
        {
            // Show the Eula
            String title = activity.getString(R.string.scannerChange_title);
            String message = readEula(activity);

            AlertDialog.Builder builder = MyDialog.create(activity, activity.getLayoutInflater(), title, message);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.whatsnew_accept, new Dialog.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    accept(preferences);
                    // Matches only scannerChange.OnEulaAgreedTo. A same-named interface in another
                    // class is a separate type and is not called.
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

            // Returns before the user decides, because show() does not wait for the dialog.
            return false;
        }
        return true;
    }

    private static void accept(SharedPreferences preferences) {
        // commit() writes the flag synchronously, so it is stored before onEulaAgreedTo runs.
        preferences.edit().putBoolean("eula.picscannerII", true).commit();
    }

    private static void refuse(SharedPreferences preferences) {
        preferences.edit().putBoolean("eula.picscannerII", false).commit();
    }

    private static String readEula(Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("SCANNERCHANGE")));
            String line;
            StringBuilder buffer = new StringBuilder();
            // Each line is re-terminated with '\n' since readLine removes line breaks.
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer.toString();
        } catch (IOException e) {
            // If the asset is missing or unreadable the message is empty, but the dialog still
            // opens.
            return "";
        } finally {
            closeStream(in);
        }
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                // Any IOException on close is dropped so the returned text is unaffected.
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
