package com.lansatec.ultimatelibrary;

/**
 * The built-in scanner as opened from the database screen (Tab3Fragment launched from the tracker).
 */
public class Form_ScanActivityFromDatabase extends Form_ScanActivity {
}
