/*
 * Shows a dialog for a premium-only feature. It picks one of two messages: a not-logged-in prompt,
 * or an upsell that names the feature through sMessage. Either way, the positive button opens
 * Form_Purchase_Premium, and the negative button and cancel just close the dialog. The method
 * always returns false, and it stores nothing.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.parse.ParseUser;

class paidFeature {
    static boolean show(final Activity activity, final String sMessage, final boolean partOfPaid) {

        boolean bForcedLoggedOut = false;

        final int loverUp = PreferenceManager.getDefaultSharedPreferences(
                activity).getInt("forcedLoggedOut", 0);

        // Only a stored value of exactly 1 counts as forced logout. The default 0, or any other
        // number, does not.
        if (loverUp == 1) bForcedLoggedOut = true;

        String sTitle, sMess;
        String sPosTxt;

        // The login prompt is chosen when there is no current ParseUser while
        // Utils.getValuesTypeForDataBase() is nonzero, or when the forced-logout flag is set.
        // Otherwise the upsell text is built.
        if ((ParseUser.getCurrentUser() == null && Utils.getValuesTypeForDataBase() != 0) || bForcedLoggedOut){
            sTitle = "Not logged in";
            sMess = "Sorry you are no longer logged into the app. To access PREMIUM features you need to log back in again to verify your subscription status.\nDo you want to log back in now?";
            sPosTxt = activity.getString(R.string.general_yes);
        }
        else {
            sTitle = activity.getString(R.string.paid_title);
            // For a feature text "X" the message is preamble, space, X, space, postamble, newline,
            // followed by one of the two closing sentences chosen by partOfPaid.
            sMess = activity.getString(R.string.paid_preamble)+" "+sMessage+" "+activity.getString(R.string.paid_postamble)+"\n";
            if (partOfPaid){
                sMess += activity.getString(R.string.paid_part_of_paid);
            }
            else{
                sMess += activity.getString(R.string.paid_not_paid);
            }
            sPosTxt = activity.getString(R.string.paid_thanks);
        }

        AlertDialog.Builder builder = MyDialog.create(activity, activity.getLayoutInflater(), sTitle, sMess);
        builder.setCancelable(true);

        // The label differs by branch (yes or thanks), but in both cases the button leads to the
        // purchase screen.
        builder.setPositiveButton(sPosTxt, new Dialog.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intentA = new Intent(activity, Form_Purchase_Premium.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing purchase screen in the task forward
                // and removes activities above it, rather than stacking another copy.
                intentA.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intentA);
            }
        });
        // Both this button and cancel have empty handlers, so declining only closes the dialog.
        builder.setNegativeButton(R.string.paid_nothanks, new Dialog.OnClickListener () {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setOnCancelListener(new AlertDialog.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        return false;
    }

    interface OnEulaAgreedTo {
        /**
         * Called when the user have agreed to the eula.
         */
        void onEulaAgreedTo();
    }
}
