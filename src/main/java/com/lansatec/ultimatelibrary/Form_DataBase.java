package com.lansatec.ultimatelibrary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The food database opened from the diary: hosts Tab3Fragment (values type 0) or
 * Tab3SmartFragment, handing this screen's extras (launchScanner, timeofday, dateValueYear,
 * dateValueMonth, dateValueDay) on as the fragment's arguments.
 */
public class Form_DataBase extends BaseActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_database_host);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// A restored screen gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			Fragment fragment;
			if (Utils.getValuesTypeForDataBase() == 0) {
				fragment = new Tab3Fragment();
			} else {
				fragment = new Tab3SmartFragment();
			}
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.database_fragment_container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
