package com.lansatec.ultimatelibrary;

/**
 * The alternative camera mode as opened from the database screen (Tab3Fragment launched from the
 * tracker).
 */
public class Form_KindleScanActivityFromDatabase extends Form_KindleScanActivity {
}
