/*
 * Shows an editable, ruled note for one calendar day and writes it back to the daily-values store
 * in database slot 20. onCreate fixes the day from the launching intent or from today, opens slot
 * 20 and reads that day's note into todaysNote. Only then does it build the editor, so the text is
 * ready when the view is filled. todaysNote carries the note between lifecycle steps: onPause
 * copies the editor into it and onResume puts it back. The Save button, the Up arrow and the Back
 * key each save the note and then leave the screen.
 */
package com.lansatec.ultimatelibrary;

import android.app.TabActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Form_DailyNotes extends BaseActivity 
{
	private Calendar iCal;
	/**
	 * Editor that draws a ruled line under each line of text and then lets EditText draw the text
	 * on top.
	 */
	public static class LinedEditText extends EditText
	{
		private Rect mRect;
		private Paint mPaint;

		public LinedEditText(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			mRect = new Rect();
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			// ARGB colour for the rules: half-transparent black.
			mPaint.setColor(0x80000000);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// Rules follow the text's line count, so only lines the text occupies get one, not the
			// empty space below.
			int count = getLineCount();
			Rect r = mRect;
			Paint paint = mPaint;

			for (int i = 0; i < count; i++) 
			{
				// getLineBounds fills r with the line's box and returns its baseline y; the rule
				// is drawn one pixel below the baseline across the box's width.
				int baseline = getLineBounds(i, r);

				canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
			}

			super.onDraw(canvas);
		}
	}

	private String todaysNote;

	private Button btnSubmit;
	private EditText mText;
	
	private Context myContext;
	private FragmentActivity myActivity;
	private MyApplication appState;
	private int mDateYear;
	private int mDateMonth;
	private int mDateDay;
	

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		myActivity = this;
		myContext = this;

		appState = ((MyApplication)this.getApplication());
		
		if (this.getIntent().getExtras() != null)
		{
			Bundle extras = getIntent().getExtras();

			// The passed date is used only when startOption is true; a missing or false flag falls
			// back to today, as does an intent with no extras.
			if (!(extras.getBoolean("startOption")))
			{
				Calendar mainCalendar = Calendar.getInstance();
				mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);

				mDateYear = mainCalendar.get(Calendar.YEAR);
				mDateMonth = mainCalendar.get(Calendar.MONTH);
				mDateDay = mainCalendar.get(Calendar.DATE);
			}
			else
			{
				// Get the values passed in //				
				mDateYear = extras.getInt("dateValueYear");
				mDateMonth = extras.getInt("dateValueMonth");
				mDateDay = extras.getInt("dateValueDay");
			}
		}
		else
		{
			Calendar mainCalendar = Calendar.getInstance();
			mainCalendar.setFirstDayOfWeek(Calendar.SUNDAY);

			mDateYear = mainCalendar.get(Calendar.YEAR);
			mDateMonth = mainCalendar.get(Calendar.MONTH);
			mDateDay = mainCalendar.get(Calendar.DATE);
		}

        iCal = Calendar.getInstance();
		iCal.setFirstDayOfWeek(Calendar.SUNDAY);
		// set takes a 0-based month, so dateValueMonth must be 0-based too, e.g. 11 for December;
		// the time of day stays at the moment of creation.
		iCal.set(mDateYear, mDateMonth, mDateDay);
        
        initOpenDataBases();
        loadNote();
        initNoteScreen();
        
        howtogoback.show(this); 
	}

	
	
	// Handle hiding the keyboard //
	public void hideKeyboard() 
	{   
	    try
	    {
	    	if (myActivity != null)
	    	{
	    		InputMethodManager inputManager = (InputMethodManager)myActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		        // getCurrentFocus returns null when no view has focus; the exception that follows
		        // is swallowed by the catch below.
		        inputManager.hideSoftInputFromWindow(myActivity.getCurrentFocus().getWindowToken(), 0); 
	    	}
	    }
	    catch(Exception ignored){ } 
	}

	
	
    private class SubmitListener implements View.OnClickListener 
    {
		public void onClick(View v) 
		{
            // Opens slot 20 again if appState was never set, since saveTheNote reads from it.
            if (appState == null)
            {
                initOpenDataBases();
            }
	
            // Save the current note //
            saveTheNote();
            myActivity.finish();
        }
    }

	
	
    /**
     * Initialize the note editor screen.
     */
	private void initNoteScreen() 
	{
        // Must run after loadNote, because the editor is filled from todaysNote here.
        setContentView(R.layout.note_editor);
        mText = (EditText) findViewById(R.id.note);
        btnSubmit = (Button) findViewById(R.id.notes_save_btn);
        btnSubmit.setOnClickListener(new SubmitListener());

        mText.setTextColor(Color.BLACK); 
        mText.setText(todaysNote);
        
		getActionBar().setDisplayHomeAsUpEnabled(true);  

	}
	
	
	
	/** Handle Form Closing **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case android.R.id.home:
                // Save the current note //
				saveTheNote();
				// Up saves first, then returns to the parent activity with the right-side slide
				// animation.
				NavUtils.navigateUpFromSameTask(this);  
				overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
				return true;
	
			default:
				return super.onOptionsItemSelected(item);    
		}
	}
	
	
	
	private void loadNote()
	{
        if (appState == null)
        {
            initOpenDataBases();
        }
 
        // Reads the stored note for iCal's day; initNoteScreen or onResume then puts it into the
        // editor.
        todaysNote = appState.DBaseManager[20].DBDailyValues.getNoteForDay(iCal, 2);
	}
	
	
	
	private void initOpenDataBases()
	{
		appState = ((MyApplication)myActivity.getApplication());
        appState.createAndResumeDbase(20, myActivity, myContext); 
	}
	
	
	
	@Override
	public void startManagingCursor(Cursor c)
	{
	    // Cursor management is passed to the platform only on API level 10 or below; on later
	    // levels this override does nothing.
	    if (Build.VERSION.SDK_INT <= 10)
	    {
	    	super.startManagingCursor(c);  
	    }
	}
	
	

	@Override
	public void onPause() 
	{
		super.onPause();

		// An empty editor keeps "" rather than null, so onResume does not reload the note from the
		// database.
		if (mText.length() > 0)
		{
			todaysNote = mText.getText().toString();
		}
		else
		{
			todaysNote = "";
		}
		
		hideKeyboard();
		
		appState = ((MyApplication)myActivity.getApplication());
		// Slot 20 is released on pause and reopened in onResume, which puts the kept note back
		// in the editor.
		appState.pauseAndDestroyDbase(20); 
	}


	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		hideKeyboard();
		appState = ((MyApplication)myActivity.getApplication());
		// Releases slot 20 the same way onPause does.
		appState.pauseAndDestroyDbase(20);
	}
	
	
	
	@Override
	protected void onResume()
	{
		super.onResume();

		myActivity = this;
		myContext = this;
		appState = ((MyApplication)getApplication());

		appState.createAndResumeDbase(20, myActivity, myContext); 
		
		// todaysNote is null only if nothing was loaded or kept; loadNote then fetches it before
		// the editor is refilled.
		if (todaysNote == null)
		{
			loadNote();
		}
		
		// setTextKeepState keeps the cursor and selection while replacing the text with the kept
		// note.
		mText.setTextKeepState(todaysNote);
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    
	}

	
	
	@Override
	public boolean onSearchRequested() 
	{
	    // When this screen is hosted in a TabActivity, the search request goes to the tab host
	    // instead.
	    return (getParent() instanceof TabActivity) 
		    	? ((TabActivity) getParent()).onSearchRequested()
				: super.onSearchRequested();
	}

	
	
	/**
	 * Save the typed note in the database
	 */
	private void saveTheNote()
	{
		if (mText.length() > 0)
		{
			todaysNote = mText.getText().toString();
		}
		else
		{
			todaysNote = "";
		}

		// PUT THE ROWS IN THE DATABASE //
		appState.DBaseManager[20].DBDailyValues.setNoteString(iCal, todaysNote);
		
		new CustomToast(myActivity, myContext.getString(R.string.notes_saved)).show();
		hideKeyboard();
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // Back saves and navigates up with the same animation as the Up arrow, replacing the
	    // default back behaviour; other keys get the default handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK) 
	    {
            if (appState == null)
            {
                initOpenDataBases();
            }
	    	// Save the note and lose the screen //
			saveTheNote();
			NavUtils.navigateUpFromSameTask(this);
			overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
			return true;
	    }    

	    return super.onKeyDown(keyCode, event);
	}

	
}
