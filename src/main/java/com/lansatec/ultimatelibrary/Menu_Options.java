/*
 * Builds an options menu holding one Help item and runs the action for a selected item id.
 * populateMenu adds the items, and applyMenuChoice, given the selected item, reports whether it
 * handled it so the caller can fall back to its own handling.
 */
package com.lansatec.ultimatelibrary;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

class Menu_Options {
	
	//Main Menu
	public static final int Main_Menu_1 = Menu.FIRST + 1 ;
    /**
     * Ids are consecutive offsets from Menu.FIRST; applyMenuChoice acts only on Main_Menu_1 and
     * Main_Menu_2.
     */
    public static final int Main_Menu_2 = Menu.FIRST + 2 ;
    public static final int Main_Menu_3 = Menu.FIRST + 3 ;
    public static final int Main_Menu_4 = Menu.FIRST + 4 ;
    public static final int Main_Menu_5 = Menu.FIRST + 5 ;
    public static final int Main_Menu_6 = Menu.FIRST + 6 ;
    public static final int Main_Menu_7 = Menu.FIRST + 7 ;
    public static final int Main_Menu_8 = Menu.FIRST + 8 ;
    public static final int Main_Menu_9 = Menu.FIRST + 9 ;
    public static final int Main_Menu_10 = Menu.FIRST + 10 ;
    public static final int Main_Menu_11 = Menu.FIRST + 11 ;
    public static final int Main_Menu_12 = Menu.FIRST + 12 ;
    public static final int Main_Menu_13 = Menu.FIRST + 13 ;
    public static final int Main_Menu_14 = Menu.FIRST + 14 ;
    public static final int Main_Menu_15 = Menu.FIRST + 15 ;

    
    public static void populateMenu(final Menu menu, FragmentActivity myActivity, boolean bInFavourites) {
    	// Qwerty mode lets the menu match items by their alphabetic shortcuts.
    	menu.setQwertyMode(true);
		
		// Help is added in group 0 with order 1 and shown with the help icon.
		int order = 1;
		MenuItem item ;
		

		//--------------------------------------------------------------
    	//	ACTION BAR
    	//--------------------------------------------------------------   
    	item = menu.add(0, Main_Menu_1, order, "Help");
        item.setIcon(R.drawable.ic_menu_help);

    }

	public static boolean applyMenuChoice(MenuItem item,FragmentActivity myActivity,int iHelpScreenId, boolean bDontUseParent) {
		switch (item.getItemId()) {
		case Main_Menu_1:
            // Opens the help web page through ACTION_VIEW, so whichever app handles the link shows
            // it.
            myActivity.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.sample-app.example/?page_id=26")));
            break;
        case Main_Menu_2:
            myActivity.finish();
            break;
		default:
			// Returning false tells the caller the item was not handled here.
			return false;
		}

		return true;
	}

    
}
