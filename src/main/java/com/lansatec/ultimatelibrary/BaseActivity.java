package com.lansatec.ultimatelibrary;

import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the app's screens. Menu events reach both onOptionsItemSelected forms: the platform one
 * (android.view.MenuItem) and, through an ActionBarSherlock delegate, the Sherlock one, which the
 * screens that use getSupportActionBar() override.
 */
public class BaseActivity extends FragmentActivity implements ActionBarSherlock.OnOptionsItemSelectedListener {

	private ActionBarSherlock mSherlock = null;
	private boolean bSherlockMenu = false;

	protected final ActionBarSherlock getSherlock()
	{
		if (mSherlock == null)
		{
			mSherlock = ActionBarSherlock.wrap(this);
		}
		return mSherlock;
	}

	public ActionBar getSupportActionBar()
	{
		return getSherlock().getActionBar();
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, android.view.Menu menu)
	{
		boolean result = super.onCreatePanelMenu(featureId, menu);
		if (featureId == Window.FEATURE_OPTIONS_PANEL)
		{
			getSherlock().dispatchCreateOptionsMenu(menu);
			bSherlockMenu = true;
		}
		return result;
	}

	/**
	 * Screens that override this call super for items they do not handle; those items, and every
	 * item of screens that override only the Sherlock form, go on to onOptionsItemSelected(MenuItem).
	 */
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item)
	{
		// The delegate wraps only items of a menu it has seen, and the home item.
		if ((bSherlockMenu || item.getItemId() == android.R.id.home)
				&& getSherlock().dispatchOptionsItemSelected(item))
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}
}
