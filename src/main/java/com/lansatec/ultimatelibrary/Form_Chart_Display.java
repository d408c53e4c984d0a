/*
 * Shows the goal tracker's recorded values as a line chart drawn with AChartEngine, reading
 * entries, goal and graph settings from static fields on Form_GoalTracker. Each time the screen
 * resumes, the configuration changes or the show-goal spinner changes, buildDataSets rebuilds the
 * dataset and renderer from scratch and drawGraph swaps a new chart view into the layout. The
 * points are split into runs of rising, falling or flat segments, each drawn as its own series
 * with a red, green or grey fill, plus an optional yellow goal line. A snapshot button renders the
 * chart to a PNG on external storage, adds it to the media store and plays a click sound.
 */
package com.lansatec.ultimatelibrary;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * State is shared between initData, drawGraph and the listeners through the fields below; the
 * chart data itself lives in static fields of Form_GoalTracker and is only read here.
 */
public class Form_Chart_Display extends BaseActivity {
	   /**
	    * Direction of the segment between two consecutive points, stored per segment and per
	    * series to pick the fill colour; WEIGHT_GOAL tags the goal line series and lands in the
	    * final else branch of the colour loop.
	    */
	   private static final int WEIGHT_DOWN = -1;
	   private static final int WEIGHT_SAME = 0;
	   private static final int WEIGHT_UP = 1;
	   private static final int WEIGHT_GOAL = 99;
	   // Colours
	   private static final int COLORGREEN = 0xAA009900;
	   /**
	    * ARGB fill colours sharing one alpha byte, so the area under each run is drawn partly
	    * see-through; green is used for falling runs, red for rising and grey for flat.
	    */
	   private static final int COLORRED = 0xAA990000;
	   private static final int COLORGREY = 0xAA666666;
	   // Variables
	   private FragmentActivity myActivity;
	   /**
	    * Both myActivity and myContext are set to this activity in onCreate, before initScreen or
	    * any listener uses them.
	    */
	   private Context myContext;
	   private String mDateFormat;
	   /**
	    * Current chart view; replaced by drawGraph and read by the snapshot listener to produce
	    * the bitmap.
	    */
	   private GraphicalView mChartView;
	   /**
	    * Click sound made in onResume, and made again in the snapshot listener if still null.
	    */
	   private MediaPlayer mp;
	   private Button mSaveChart;
	   private Button mBuiltInButton;
	   private Spinner builtin_spinner;
	   private ArrayAdapter<CharSequence> builtin_adapter;
	   /**
	    * Whether the goal line is drawn; follows the spinner (position 0 means off) and is cleared
	    * by checkGoalStatus when no goal is set.
	    */
	   private boolean mShowGoal;
	   // XYMultipleSeriesDataset series
	   private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	   /**
	    * Both are replaced with new instances on every initData call, so drawGraph has to build a
	    * new chart view to pick them up.
	    */
	   private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

	   @Override
	   protected void attachBaseContext(Context newBase) {
	      // Wraps the base context with Calligraphy so the views inflated for this activity get
	      // its font handling.
	      super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	   }

	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);

	      myActivity = this;
	      myContext = this;

	      // Must be set before initScreen, which reads it to choose the spinner's starting
	      // position.
	      mShowGoal = false;
	      initScreen();

			howtogoback.show(this);

	   }


	   /**
	    * Function called to build the 2 vectors used to draw the chart
	    */
		private void initData() {
			// Number of days the x axis covers; x positions are day offsets ending near zero, with
			// the axis running from minus this value to 2.
			final int totalNumberOfPlaces = Form_GoalTracker.GraphDaysToShow;
			// Starting bounds for the value range; the scanning loop lowers the low bound for any
			// value under 9999 and raises the high bound for any value over 0.
			float lowestValue = (float) 9999;
			float highestValue = (float) 0;
			boolean bDoLeadIn = false;
			
			// Init
			mDataset = new XYMultipleSeriesDataset();
			// Renderer with two y scales; both get black labels further down.
			mRenderer = new XYMultipleSeriesRenderer(2);

			// Placeholders
			float tmpValue;
			ArrayList<Float> EntryValue = new ArrayList<Float>();
			// Direction of each segment between consecutive points, so it holds one element fewer
			// than the point lists.
			ArrayList<Integer> NextEntryUpOrDown = new ArrayList<Integer>();
			// X position of each point, kept index-aligned with EntryValue.
			ArrayList<Integer> NumberOfDays = new ArrayList<Integer>();

			// Work out days from showing days backwards
			Calendar tmpCalendar = Calendar.getInstance();
			tmpCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			// The start date is GraphDaysToShow + 1 days before now; for example with 30 days
			// shown the start is 31 days ago.
			tmpCalendar.add(Calendar.DAY_OF_MONTH, 0 - Form_GoalTracker.GraphDaysToShow - 1 );

			// Storage for weight and value to do extrapolation of lead in
			float iLeadInValue = 0;
			// Value and x position of the last entry visited that falls on or before the start
			// date; each such entry overwrites the previous one.
			float iLeadInDay = 0;

			// Error from memory locations
			if ((Form_GoalTracker.GoalRowId == null) || (Form_GoalTracker.GoalDate == null)
					|| (Form_GoalTracker.GoalValue == null)) {
				
				// Any of the three shared lists being null ends the activity with a message
				// instead of building the chart.
				new CustomToast(myActivity, myContext.getString(R.string.not_enough_mem)).show();
				myActivity.finish();
				return;
			}

			// Calculate date differences
			for (int i = 0; i < Form_GoalTracker.GoalRowId.size(); i++) {
				// Entries after the start date get the x position numberOfDaysSinceStart -
				// totalNumberOfPlaces, e.g. 10 days in with 30 shown gives -20; earlier entries
				// are not plotted but their value and position are kept for the lead-in.
				String dateString = Form_GoalTracker.GoalDate.get(i);
				Calendar entryDateCalendar;
				try {
					entryDateCalendar = Utils.dateString2Calendar(dateString);
				} catch (ParseException e) {
					// An unparsable date is treated as now, so that entry is placed at the current
					// day.
					entryDateCalendar = Calendar.getInstance();
				}

				// How many days to this position ?
				int numberOfDaysSinceStart = Utils.daysBetween(tmpCalendar.getTime(), entryDateCalendar.getTime());

				// If between now and graph start
				if (numberOfDaysSinceStart > 0) {

					// Place relative to today
					NumberOfDays.add(0 - (totalNumberOfPlaces - numberOfDaysSinceStart));

					// Value of this entry
					tmpValue = Form_GoalTracker.GoalValue.get(i).floatValue();

					// Store positions made above
					EntryValue.add(tmpValue);
				}
				else {
					// This data will be needed for lead in
					bDoLeadIn = true;

					// Added so lead in can extrapolate correctly
					iLeadInValue = Form_GoalTracker.GoalValue
							.get(i).floatValue();

					// Last known place
					iLeadInDay = 0 - (totalNumberOfPlaces-numberOfDaysSinceStart);
				}
			}
			
			// Do we need to lead in ?
			if (bDoLeadIn) {
				// No entries in range, so draw a flat line at the lead in value
				if (EntryValue.size() < 1 ) {
					// With only entries before the range, a flat line at the lead-in value is
					// drawn across the whole axis between 0 and -totalNumberOfPlaces.
					NumberOfDays.add(0);
					EntryValue.add(iLeadInValue);
					NumberOfDays.add(-totalNumberOfPlaces);
					EntryValue.add(iLeadInValue);
				}
				else
				{
					// Extrapolate back to just before the start of the graph
					float B1 = iLeadInValue;
					// B1 and B3 are the lead-in value and x, B2 and B4 the first in-range point's
					// value and x, and B5 the target x two days left of the axis minimum.
					float B2 = EntryValue.get(0);
					float B3 = iLeadInDay;
					float B4 = NumberOfDays.get(0);
					float B5 = 0-(totalNumberOfPlaces+2);
					
					// Straight-line extrapolation through the two points evaluated at B5, equal to
					// B1 + (B2-B1)*(B5-B3)/(B4-B3); e.g. lead-in 200 at -35, first point 190 at
					// -20 and 30 days shown give B5 = -32 and 200 + (-10)*3/15 = 198.
					float result = B1 + (B2 - B1) / ((B4 - B3) / (B5 - B3));
					
					// Insert the extrapolated point at the front
					NumberOfDays.add(0,0-(totalNumberOfPlaces+2));
					EntryValue.add(0,result);					
				}				
				
			}
							
			// A single entry has no segment below to take the range from
			if (EntryValue.size() == 1) {
				// With one point the segment loop below does not run, so the range is taken from
				// the point itself.
				lowestValue = EntryValue.get(0);
				highestValue = lowestValue;
			}

			// Build up the up or down table
			for (int i = 0; i < NumberOfDays.size() - 1; i++) {
				float value1 = (float) EntryValue.get(i);
				float value2 = (float) EntryValue.get(i + 1);
				if (value1 > highestValue)
				    highestValue = value1;
				if (value2 > highestValue)
				    highestValue = value2;
				if(value1 < lowestValue)
				    lowestValue = value1;
				if(value2 < lowestValue)
				    lowestValue = value2;					
				if (value2 > value1)
					NextEntryUpOrDown.add(WEIGHT_UP);
				else if (value2 < value1)
					NextEntryUpOrDown.add(WEIGHT_DOWN);
				else
					NextEntryUpOrDown.add(WEIGHT_SAME);
			}
			
			// Placeholders
			List<double[]> x = new ArrayList<double[]>();
			// x and y hold one array per series, index-aligned with upOrDown.
			List<double[]> y = new ArrayList<double[]>();

			ArrayList<Integer> upOrDown = new ArrayList<Integer>();
			// Counts the series built; x, y and upOrDown each gain one entry per series.
			int numberOfRenderingSets = 0 ;
			// Temp placeholders
			int curUpOrDown = 0;
			int numtoadd = 0;

			// Go through and add the number of vectors required
			int result = NumberOfDays.size()-1;
			// Each pass takes a maximal run of segments with the same direction and then steps to
			// the run's last point, so adjacent series share that point and the line stays joined.
			for (int i = 0; i < result ; i = i + ( numtoadd - 1 ) ) {
				
				// numtoadd is the run's point count: 2 for the first segment plus 1 per following
				// segment in the same direction; for values 200, 198, 197, 199 the directions are
				// down, down, up, so the first pass takes points 0-2 (numtoadd 3) and moves i to
				// 2, and the second takes points 2-3.
				numtoadd = 2;
				boolean bdonefinding = false;
				curUpOrDown = (int) NextEntryUpOrDown.get(i);
				// Stops at the first segment with a different direction or at the end of the
				// segment list.
				for (int j = i + 1; (!bdonefinding) ; j++) {
				if (j >= result)
					bdonefinding = true;
				else 
				if (curUpOrDown == (int) NextEntryUpOrDown.get(j)) {
					numtoadd++;
				}
				else {
					bdonefinding = true;
				}
				}
				
				// Build the vector
				int arraysize = numtoadd;
				double[] xvalues = new double[arraysize];
				double[] yvalues = new double[arraysize];

				// Add values
				if (numtoadd == 1) {
					xvalues[0] = (int) NumberOfDays.get(i);
					xvalues[1] = (int) NumberOfDays.get(i + 1);
					yvalues[0] = (float) EntryValue.get(i);
					yvalues[1] = (float) EntryValue.get(i + 1);
				} else {
					// Copies the run's points from index i through i+numtoadd-1 into the series
					// arrays.
					int arrayplace = 0;
					for (int k = i; k < i + numtoadd; k++) {
						xvalues[arrayplace] = (int) NumberOfDays.get(k);
						yvalues[arrayplace] = (float) EntryValue.get(k);
						arrayplace++;
					}
				}

				// Add to rendering
				upOrDown.add(curUpOrDown);
				x.add(xvalues);
				y.add(yvalues);
				numberOfRenderingSets++;
			}
			
			// Do we need to extend to today
			int iLastPositionValue = NumberOfDays.get(result);
			if (iLastPositionValue < 0) { 
				
				// If so add the data for it
				NextEntryUpOrDown.add(WEIGHT_SAME);
				NumberOfDays.add(0);
				float entryValue = (float) EntryValue.get(result);
				EntryValue.add(entryValue);

				// Add values
				x.add(new double[] {
						(int) NumberOfDays.get(result),
						(int) NumberOfDays.get(result + 1) });
				y.add(new double[] {
						(float) EntryValue.get(result),
						(float) EntryValue.get(result + 1) });

				// Added for rendering
				upOrDown.add(WEIGHT_SAME);
				numberOfRenderingSets++;
			}
			
			// Add the goal line if required
			boolean bGoalAdded = false;
			// The goal line spans -GraphDaysToShow to 0 at the goal value, is tagged WEIGHT_GOAL,
			// and widens the y range so it lies inside the axis.
			if (mShowGoal && Form_GoalTracker.bGoalSet) {
				x.add(new double[] { -Form_GoalTracker.GraphDaysToShow,
						0 });
				y.add(new double[] { Form_GoalTracker.mGoalValue,
						Form_GoalTracker.mGoalValue });
				upOrDown.add(WEIGHT_GOAL);
				
				if(Form_GoalTracker.mGoalValue > highestValue)
				    highestValue = Form_GoalTracker.mGoalValue;
				if(Form_GoalTracker.mGoalValue < lowestValue)
				    lowestValue = Form_GoalTracker.mGoalValue;					

				
				// Marks that the goal is the last entry in x and y, so the dataset loop can add it
				// under its own name.
				bGoalAdded = true;
				numberOfRenderingSets++;
			}
			
			// Setup for rendering loops
			for (int i = 0; i< numberOfRenderingSets; i++) {
				// One renderer per series, in the same order the series are later added to
				// mDataset; AChartEngine pairs renderers and series by index.
				XYSeriesRenderer r = new XYSeriesRenderer();	
				
				// Add it
				mRenderer.addSeriesRenderer(r);
				mRenderer.setChartValuesTextSize(14);
				
			}	
			
			// Calc chart colors
			for(int i = 0; i< numberOfRenderingSets; i++)
			{
				((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setLineWidth(4);
				((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLine(true);
				((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setColor(Color.BLACK);
				((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setPointStyle(PointStyle.CIRCLE);
				((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillPoints(true);
				// Falling runs are filled green, rising red and flat grey; the goal line is drawn
				// yellow with no fill.
				if(upOrDown.get(i).intValue() == WEIGHT_DOWN)
				{
					((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLineColor(COLORGREEN);
				}
				else if(upOrDown.get(i).intValue() == WEIGHT_UP)
				{
					((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLineColor(COLORRED);
				}
				else if(upOrDown.get(i).intValue() == WEIGHT_SAME)
				{
					((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLineColor(COLORGREY);
				}
				else
				{
					((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLine(false);
					((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setColor(Color.YELLOW);
				}
			}

			// Build the title of the chart
			String titleString;
			// TypeOfGraph selects the title and unit strings: 0, 1 and 2 each have their own pair
			// and any other value falls to the last pair; the snapshot listener repeats this same
			// choice.
			if (Form_GoalTracker.TypeOfGraph == 0) {
				titleString = myContext.getString(R.string.activity_weightin_title);
				titleString = titleString +" "+	myContext.getString(R.string.activity_weight_lbs);
			} else if (Form_GoalTracker.TypeOfGraph == 1) {
				titleString = myContext.getString(R.string.activity_weightin_title);
				titleString = titleString +" "+	myContext.getString(R.string.activity_weight_kgs);				
			} else if (Form_GoalTracker.TypeOfGraph == 2) {
				titleString = myContext.getString(R.string.activity_measurement_title);
				titleString = titleString +" "+	myContext.getString(R.string.firstime_calc_cms);				
			} else {
				titleString = myContext.getString(R.string.activity_measurement_title);
				titleString = titleString +" "+	myContext.getString(R.string.firstime_calc_inch);							
			}

			// Title
			ActionBar bar = getActionBar();
			bar.setTitle(titleString);

			// Setup the chart
			setChartSettings("", myContext.getString(R.string.activity_days_title), "", 
					-totalNumberOfPlaces, 2, lowestValue - ((lowestValue / 100)* 2),
					highestValue + ((highestValue / 100) * 2), Color.BLACK,
					Color.BLACK);
			
		    mRenderer.setApplyBackgroundColor(true);
		    mRenderer.setBackgroundColor(Color.WHITE);
			mRenderer.setMarginsColor(Color.WHITE);
			mRenderer.setXLabelsColor(Color.BLACK);
			mRenderer.setYLabelsColor(0, Color.BLACK);
			mRenderer.setYLabelsColor(1, Color.BLACK);
			mRenderer.setAxesColor(Color
					.BLACK);
		    mRenderer.setXLabels(12);
		    mRenderer.setYLabels(10);
		    mRenderer.setShowGrid(true);
		    mRenderer.setShowLegend(false);
		    int [] margins = {20,20, 0,20};
		    mRenderer.setMargins(margins);
		    
		    // Same bounds as the axes: x from -totalNumberOfPlaces to 2 and y padded by 2% of each
		    // bound's own value, e.g. a low of 150 and a high of 200 give 147 to 204.
		    double [] panlimits = 
		    {
		    		-totalNumberOfPlaces,
		    		2,
	    			lowestValue - ((lowestValue / 100) * 2),
	    			highestValue + ((highestValue / 100) * 2)
		    };
		    
		    mRenderer.setPanLimits(panlimits);
		    mRenderer.setXLabelsAngle(90);
		    mRenderer.setZoomRate(1.1f);
		    mRenderer.setPanEnabled(false, false);
		    mRenderer.setZoomEnabled(false, false);
		    if((Form_GoalTracker.TypeOfGraph == 0) ||(Form_GoalTracker.TypeOfGraph == 1) )
		        mRenderer.setChartTitleTextSize(18);

		    else
		        mRenderer.setChartTitleTextSize(14);
   
			// Rendering loop
		    int goalOwnLegendoffset;
		    // The goal series, when present, is left out of the main loop and added after it, so
		    // it stays the last series and matches the last renderer.
		    if(bGoalAdded)
		        goalOwnLegendoffset = 1;
		    else
		        goalOwnLegendoffset = 0;
		        
			for (int i = 0; i < (numberOfRenderingSets - goalOwnLegendoffset); i++) {
				// Every direction run becomes its own series on y scale 0; all share one name
				// since the legend is hidden.
				XYSeries series = new XYSeries("Weight", 0);
				double[] xV = x.get(i);
				double[] yV = y.get(i);
				int seriesLength = xV.length;
				for (int k = 0; k < seriesLength; k++) {
					series.add(xV[k], yV[k]);
				}
				mDataset.addSeries(series);
			}	 
			
			
			if(bGoalAdded)
			{
				XYSeries series = new XYSeries(" Goal", 0);
				double[] xV = x.get(numberOfRenderingSets - 1);
				double[] yV = y.get(numberOfRenderingSets - 1);
				int seriesLength = xV.length;
				for (int k = 0; k < seriesLength; k++) {
					series.add(xV[k], yV[k]);
				}
				mDataset.addSeries(series);
			}
		}


	   /**
	    * Applies axis ranges, colours and text sizes to mRenderer; the on-screen x title is set
	    * blank here regardless of xTitle, and the snapshot listener sets one only for the image.
	    */
	   private void setChartSettings(String title, String xTitle, String yTitle,
	         double xMin, double xMax, double yMin, double yMax, int axesColor,
	         int labelsColor) {
	      mRenderer.setChartTitle(title);
	      mRenderer.setChartTitleTextSize(18);
	      mRenderer.setXTitle("");
	      mRenderer.setYTitle(yTitle);
	      mRenderer.setXAxisMin(xMin);
	      mRenderer.setXAxisMax(xMax);
	      mRenderer.setYAxisMin(yMin);
	      mRenderer.setYAxisMax(yMax);
	      mRenderer.setAxesColor(axesColor);
	      mRenderer.setLabelsColor(labelsColor);
	      mRenderer.setAxisTitleTextSize(16);
	      mRenderer.setAntialiasing(true);
	      mRenderer.setLabelsTextSize(16);
	   }

	   @Override
	   public void onStop() {
	      super.onStop();
	   }

	   @Override
	   protected void onPause() {
	      super.onPause();
	   }

	   @Override
	   protected void onResume() {
	      super.onResume();
	      // The chart is rebuilt on every resume so it reflects the current shared
	      // Form_GoalTracker data.
	      mp = MediaPlayer.create(myContext, R.raw.camera_click);
	      buildDataSets();
	      drawGraph(true);
	   }

	   @Override
	   public void onDestroy() {
	      super.onDestroy();
	   }

	   @Override
	   public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	      // Rebuilds the data and swaps in a new chart view for the new configuration.
	      buildDataSets();
	      drawGraph(true);
	   }

	   @Override
	   public boolean onSearchRequested() {
	      // Is this running in a TabActivity?
	      if (getParent() instanceof TabActivity) {
	         // Search from the top level by passing it to our parent
	         return this.getParent().onSearchRequested();
	      } else {
	         // Just search from here
	         return super.onSearchRequested();
	      }
	   }

	   /**
	    * With bForce false an existing view is only repainted; each caller here passes true
	    * because initData replaces mDataset and mRenderer, and a view built over the old objects
	    * would keep drawing those.
	    */
	   private void drawGraph(boolean bForce) {
	      if ((mChartView == null) || bForce) {
	         LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
	         // Clears the previous chart view before adding the new one so the layout holds a
	         // single chart.
	         layout.removeAllViews();

	         mChartView = ChartFactory.getLineChartView(Form_Chart_Display.this, mDataset,
	               mRenderer);
	         layout.addView(mChartView, new ViewGroup.LayoutParams(
	               ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	      }
	      mChartView.repaint();
	   }

	   /**
	    * Inflates the layout and wires the snapshot button and the show-goal spinner; the visible
	    * button shows the spinner's current text and opens the spinner when tapped.
	    */
	   private void initScreen() {
	      setContentView(R.layout.chart_mainview);
			ActionBar bar;			
			bar = getActionBar();
			bar.setDisplayHomeAsUpEnabled(true);
	      
	      mSaveChart = (Button) findViewById(R.id.chart_snapshot);
	      mSaveChart.setOnClickListener(new mSaveChartListener());  

			builtin_spinner = (Spinner) findViewById(R.id.spinner_showgoal);
			builtin_adapter = ArrayAdapter.createFromResource(this,
					R.array.goalYesNoArray, android.R.layout.simple_spinner_item);
			builtin_adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			builtin_spinner.setAdapter(builtin_adapter);

			mBuiltInButton = (Button) findViewById(R.id.btn_chart_showgoal);
			mBuiltInButton.setOnClickListener(new View.OnClickListener() {
			 @Override
				public void onClick(View v) {
				builtin_spinner.performClick();
					}
			});

			// The selection is set before the listener is attached further down.
			if(mShowGoal)
				builtin_spinner.setSelection(1);
			else
				builtin_spinner.setSelection(0);

			// Get goal yes no text and update text in button
			Resources r = getResources();
			String[] items = r.getStringArray(R.array.goalYesNoArray);
			// Starts with the first item's text, matching position 0 while mShowGoal is false.
			mBuiltInButton.setText(items[0]);

			// Add listener on builtin spinner
			builtin_spinner.setOnItemSelectedListener(builtinSpinnerListener);  

	   }

	   /**
	    * Sets the button text to the chosen item, sets mShowGoal from the position (0 hides the
	    * goal, any other shows it) and rebuilds the chart.
	    */
	   private AdapterView.OnItemSelectedListener builtinSpinnerListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				Resources r = getResources();
				String[] items = r.getStringArray(R.array.goalYesNoArray);
				mBuiltInButton.setText(items[pos]);

				final int temp = builtin_spinner.getSelectedItemPosition();
				if (temp == 0) {
					mShowGoal = false;
				} else {
					mShowGoal = true;
				}
				buildDataSets();
				drawGraph(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

	   /**
	    * Temporarily gives the chart a title, x title, horizontal labels and wider margins,
	    * renders it to a bitmap, writes it as a PNG and registers it in the media store, then puts
	    * back the blank titles and vertical labels.
	    */
	   private class mSaveChartListener implements View.OnClickListener {
	      @Override
	      public void onClick(View v) {
	    	
	    	 boolean bCreationError = false;
	    	 new CustomToast(myActivity, myContext.getString(R.string.chart_saving)).show();
	         
	    	 String yAxisTitle;
	         if (Form_GoalTracker.TypeOfGraph == 0) {
	            yAxisTitle = myContext.getString(R.string.activity_weightin_title);
	            yAxisTitle = yAxisTitle +" "+	myContext.getString(R.string.activity_weight_lbs);
	         } else if (Form_GoalTracker.TypeOfGraph == 1) {
	   	      yAxisTitle = myContext.getString(R.string.activity_weightin_title);
	   		  yAxisTitle = yAxisTitle +" "+	myContext.getString(R.string.activity_weight_kgs);				
	         
	         } else if(Form_GoalTracker.TypeOfGraph == 2) {
	   	      yAxisTitle = myContext.getString(R.string.activity_measurement_title);
	   		  yAxisTitle = yAxisTitle +" "+	myContext.getString(R.string.firstime_calc_cms);				
	         
	         } else  {
	   	      yAxisTitle = myContext.getString(R.string.activity_measurement_title);
	   		  yAxisTitle = yAxisTitle +" "+	myContext.getString(R.string.firstime_calc_inch);	         
	         }
	         
	         
	         String graphTitle = yAxisTitle;
	         mRenderer.setChartTitle(graphTitle);
	         mRenderer.setXTitle(myContext.getString(R.string.activity_days_title));
	         mRenderer.setXLabelsAngle(0);
	         int [] margins = {20,35,40,35};
	         mRenderer.setMargins(margins);
	         
	         Bitmap chartImage  = mChartView.toBitmap();
	         Calendar iToday = Calendar.getInstance();
	    	 // The file name is the lower-cased title, a dash, the current time in this pattern
	    	 // and .png; kk is the hour counted 1 to 24.
	    	 String dateFileName = (String) DateFormat.format("dd-MMMM-yyyy-kk-mm-ss",iToday);
	        
	    	 // Create the final filenames
	    	 String typeFileName = yAxisTitle.toLowerCase();    
	    	 String extension = ".png";
	    	 String totalFileName = typeFileName + "-" + dateFileName + extension;
             // The folder under external storage is created when missing, and the file path is
             // built from the same folder name.
             String path = Environment.getExternalStorageDirectory().toString() + "/com.lansatec.upcp/";
             File exportDir = new File(Environment.getExternalStorageDirectory(), "com.lansatec.upcp");
             if (!exportDir.exists()) {
             exportDir.mkdirs();
            }
             File file = new File(path, totalFileName);
             
    
             // Write the chart image to the file
             try {
	    		 OutputStream fOut = new FileOutputStream(file);
	    		 // PNG is lossless, so the quality argument of 100 has no effect on the output.
	    		 chartImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	    		 fOut.flush();
	    		 fOut.close();

         
	    	 } catch (FileNotFoundException e) {
    			 new CustomToast(myActivity, myContext.getString(R.string.chart_error_saveerror)).show();
		    	 bCreationError = true;	    			 
	    	 } catch (IOException e) {
    			 new CustomToast(myActivity, myContext.getString(R.string.chart_error_saveerror)).show();
		    	 bCreationError = true;
	    	 }
            
	    	 // Add the gallery link
	    	 try {
				// The gallery insert runs even if writing failed; either failure sets
				// bCreationError, which suppresses the sound and the saved message.
				MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
			} catch (FileNotFoundException e) {				
	    		new CustomToast(myActivity, myContext.getString(R.string.chart_error_nogallery)).show();
	    		bCreationError = true;		 
	    		
			} 	    	
	    	 
			// Reset the chart
	    	mRenderer.setMargins(new int[] { 20, 35, 20, 35 });
	    	// Puts back vertical x labels and the blank title and x title used on screen.
	    	mRenderer.setXLabelsAngle(90);
	    	mRenderer.setChartTitle("");
	    	mRenderer.setXTitle("");
	    	 
	    	 // Play Sound effect
	    	if(!bCreationError)
	    	{
	    		// Sound effect
		    	if (mp == null)	
		    		mp = MediaPlayer.create(myContext, R.raw.camera_click);   
		    	// The player is created here when onResume has not made one.
		    	mp.start();
		    		
		    	// Show user a toast
		    	String ToastString = totalFileName + " "+ myContext.getString(R.string.chart_saved_message);		    		
		    	new CustomToast(myActivity, ToastString).show();
	    	}
	      }

	   }

	   @Override
		public boolean onOptionsItemSelected(MenuItem item) {

			boolean retVal = false;

			switch (item.getItemId()) {

			// Up
			case android.R.id.home:
				// Up returns to the parent activity in the same task and overrides the transition
				// with the right-in and right-out animations.
				NavUtils.navigateUpFromSameTask(this);
				overridePendingTransition(R.anim.trans_right_in,	R.anim.trans_right_out);
				retVal = true;
				break;

			default:
				retVal = super.onOptionsItemSelected(item);
				break;
			}

			return retVal;
		}
	   
	   	/**
	   	 * initData runs first, so a build that asked for an unset goal simply draws no goal line,
	   	 * and checkGoalStatus then resets the spinner and flag.
	   	 */
	   	private void buildDataSets() {

			initData();    	

			checkGoalStatus();
		}

		private void checkGoalStatus() {
			
			// Warn on goal not set
			if(mShowGoal && !(Form_GoalTracker.bGoalSet))
			{
				// Asking to show the goal without one set warns the user and puts the spinner and
				// flag back to the no-goal choice.
				new CustomToast(myActivity, myContext.getString(R.string.right_goal_not_set)).show();
				builtin_spinner.setSelection(0);
				mShowGoal = false;
			}
		}
	}
