/*
 * Reports whether the favourites limit has been reached. It only counts favourites when
 * Utils.FREE_VERSION is nonzero and TabsFragmentActivity.bHasSubscription() is false, and then
 * compares the count with Utils.TOTAL_FAVS_ALLOWED.
 */
package com.lansatec.ultimatelibrary;

import android.app.Activity;
import android.database.sqlite.SQLiteException;

class checkNumFavs {

    static boolean getLimitResult(Activity activity){
        boolean bResult = false;

        if (Utils.FREE_VERSION != 0){
            if (!TabsFragmentActivity.bHasSubscription()) {
                int iTotal = readNumFavs(activity);
                // The test is >=, so with a limit of 10 a total of exactly 10 already counts as
                // reached.
                if (iTotal >= Utils.TOTAL_FAVS_ALLOWED) bResult = true;
            }
        }

        return bResult;
    }

    /**
     * Adds the two item counts from DBase_Favourites. If opening throws SQLiteException it returns
     * 0, so the caller reports the limit as not reached.
     */
    private static int readNumFavs(Activity activity){
        int iTotal = 0;
        DBase_Favourites DBFavourites;

        try {
            DBFavourites = new DBase_Favourites(activity, activity);
            DBFavourites.open();
        } catch (SQLiteException e) {
            return iTotal;
        }

        iTotal = DBFavourites.numberOfItemsSorted();
        iTotal += DBFavourites.numberOfActItemsSorted();

        if(DBFavourites != null) {
            DBFavourites.close();
        }
        return iTotal;
    }

    interface OnEulaAgreedTo {
        /**
         * Called when the user have agreed to the eula.
         */
        void onEulaAgreedTo();
    }
}
