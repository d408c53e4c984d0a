package com.lansatec.ultimatelibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Edit field that shows a clear button at its right edge while it holds text; tapping that
 * button empties the field. The EditText twin of ClearableAutoComplete, which also refreshes the
 * button itself whenever the text changes.
 */
public class ClearableEditText extends EditText {

	boolean justCleared = false;

	public Drawable imgCloseButton = getResources().getDrawable(R.drawable.ic_action_remove);

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	void init() {
		clrButtonHandler();
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int DRAWABLE_RIGHT = 2;
				final ClearableEditText et = ClearableEditText.this;

				if (et.getCompoundDrawables()[DRAWABLE_RIGHT] != null && event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() > et.getWidth() - et.getPaddingRight() - imgCloseButton.getIntrinsicWidth()) {
						et.setText("");
						clrButtonHandler();
						justCleared = true;
					}
				}
				return false;
			}
		});
		this.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				clrButtonHandler();
			}
		});
	}

	void clrButtonHandler()
	{
		if (this.getText().toString().length() == 0)
		{
			this.setCompoundDrawables(null, null, null, null);
		}
		else
		{
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, imgCloseButton, null);
		}
	}

}
