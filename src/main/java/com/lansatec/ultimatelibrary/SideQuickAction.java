package com.lansatec.ultimatelibrary;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.TableLayout;

/**
 * A QuickAction shown at the right-hand side, level with the top of a table, rather than below
 * a tapped view. Its OnDismissListener is QuickAction's.
 */
public class SideQuickAction extends QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(SideQuickAction source, int pos, int actionId);
	}

	public SideQuickAction(FragmentActivity activity, int orientation)
	{
		super(activity, orientation);
	}

	public void setOnActionItemClickListener(final OnActionItemClickListener listener)
	{
		// Wraps the listener so callers get this SideQuickAction, not the base QuickAction, as the
		// source.
		super.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				listener.onItemClick(SideQuickAction.this, pos, actionId);
			}
		});
	}

	public void show(TableLayout anchor)
	{
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// With RIGHT gravity an x of 0 puts the window against the right edge; y is the table's
		// top on screen.
		mWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1]);
	}
}
