/*
 * Adds a remove icon at the right edge of an auto-complete text field that empties the field when
 * tapped. Each constructor calls init, which installs the icon and a touch listener.
 * clrButtonHandler then shows the icon only while there is text, and a tap on it clears the text,
 * hides the icon and sets justCleared.
 */
package com.lansatec.ultimatelibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class ClearableAutoComplete extends AutoCompleteTextView {
	
	boolean justCleared = false;

	/**
	 * Java runs this field initializer after the superclass constructor and before init, so init
	 * can use the icon.
	 */
	public Drawable imgCloseButton = getResources().getDrawable(R.drawable.ic_action_remove);

	public ClearableAutoComplete(Context context) {
        super(context);
        init();
    }

    public ClearableAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCloseButton, null);
        clrButtonHandler();
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right slot in the left, top, right, bottom array that
                // getCompoundDrawables returns.
                final int DRAWABLE_RIGHT = 2;
                final ClearableAutoComplete et = ClearableAutoComplete.this;
                
                if (et.getCompoundDrawables()[DRAWABLE_RIGHT] != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts as on the icon when it lands in the icon-wide strip just inside
                    // the right padding; with width 400, right padding 10 and a 48-wide icon, any
                    // x above 342 clears the field.
                    if (event.getX() > et.getWidth() - et.getPaddingRight() - imgCloseButton.getIntrinsicWidth()) {
                    	et.setText("");
                        clrButtonHandler();
                        justCleared = true;
                    }
                }
                
              // Returning false lets the view's own touch handling run as usual.
              return false;
            }
         });
    }
    
    void clrButtonHandler()
    {
    	if (this == null ||
    			this.getText().toString().equals("") ||
    			this.getText().toString().length() == 0)
    	{
    		this.setCompoundDrawables(null, null, null, null);
    	}
    	else
    	{
    		this.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCloseButton, null);
    	}
    }

}
