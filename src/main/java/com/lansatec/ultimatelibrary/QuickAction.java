/*
 * Wraps a PopupWindow around a LinearLayout track. Each addActionItem call appends one TextView
 * and records that item's position, so items must be added before show. The click listener field
 * is read only at tap time, so listeners may be set or changed at any point. Every way of closing
 * the pop-up (an item tap, an outside touch or dismiss()) goes through the window's dismiss
 * callback and on to OnDismissListener.
 */
package com.lansatec.ultimatelibrary;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Pop-up list of ActionItems shown below the view that was tapped. Tapping an item reports it to
 * the OnActionItemClickListener and then closes the pop-up.
 */
public class QuickAction {

	/**
	 * Any orientation value other than HORIZONTAL produces a vertical track.
	 */
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	/** Lets the pop-up grow in as a dialog does. */
	public static final int ANIM_AUTO = 4;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	/**
	 * Protected so that subclasses can adjust the window directly.
	 */
	protected final PopupWindow mWindow;
	private final LinearLayout mTrack;
	private final int mOrientation;
	/**
	 * Items and their views are appended together, so an item's index here equals its view's index
	 * in mTrack.
	 */
	private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener = null;
	private OnDismissListener mDismissListener = null;

	public QuickAction(FragmentActivity activity, int orientation)
	{
		mOrientation = orientation;
		mTrack = new LinearLayout(activity);
		mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

		// Focusable, so the back key closes the pop-up. The background drawable set next is what
		// lets outside touches dismiss it on older platforms.
		mWindow = new PopupWindow(mTrack, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(final ActionItem action)
	{
		// Captured before the add, so the first item reports 0 and the second reports 1.
		final int pos = actionItems.size();
		actionItems.add(action);

		// Converts 8 dp to pixels; at a density of 2.0 this gives 16 px.
		int pad = (int) (8 * mTrack.getResources().getDisplayMetrics().density);
		TextView item = new TextView(mTrack.getContext());
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(pad, pad, pad, pad);
		item.setCompoundDrawablePadding(pad);
		Drawable icon = action.getIcon();
		// A horizontal track puts the icon above the text; a vertical track puts it to the left.
		if (mOrientation == HORIZONTAL) {
			item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		} else {
			item.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}

		// pressed items show lighter than the pop-up
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.GRAY));
		// The empty state set matches every state, so it must come after the pressed entry,
		// because StateListDrawable uses the first match.
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		item.setBackgroundDrawable(background);

		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				// Runs after the listener, so the listener still sees the pop-up open; closing it
				// fires OnDismissListener.
				dismiss();
			}
		});
		// MATCH_PARENT width makes the pressed highlight span the whole pop-up in a vertical
		// track.
		mTrack.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public ActionItem getActionItem(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside 0 to the item count minus one.
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener)
	{
		mDismissListener = listener;
	}

	public void setAnimStyle(int animStyle)
	{
		// Any value other than ANIM_AUTO maps to -1, the platform's default pop-up animation.
		mWindow.setAnimationStyle(animStyle == ANIM_AUTO ? android.R.style.Animation_Dialog : -1);
	}

	public void show(View anchor)
	{
		// Places the pop-up under the anchor's bottom-left corner.
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss()
	{
		mWindow.dismiss();
	}
}
