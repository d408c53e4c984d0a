/*
 * Builds an AChartEngine line-chart intent of the goal tracker's readings over the last
 * GraphDaysToShow days. Values are read from Form_GoalTracker's static parallel lists. Each
 * reading is placed on an x axis of days counted backwards, so today is near 0. A reading older
 * than the window is used to interpolate a starting point at the left edge. Consecutive segments
 * that rise, fall or stay level are grouped into separate series, each filled red, green or grey.
 * A flat segment is appended when the last reading is before today. The title unit follows
 * Form_GoalTracker.TypeOfGraph.
 */
package com.lansatec.ultimatelibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class Form_Chart_GoalWeight extends AbstractChart {
	/**
	 * Direction codes recorded for each segment, from one reading to the next.
	 */
	private final static int WEIGHT_UP=1;
	private final static int WEIGHT_DOWN=-1;
	private final static int WEIGHT_SAME=0;
	
	/**
	 * ARGB colours with 0xAA alpha: green fills falling segments, red rising ones and grey level
	 * ones.
	 */
	private final static int COLORGREEN=0xAA009900;
	private final static int COLORRED=0xAA990000;
	private final static int COLORGREY=0xAA666666;
	
	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	public String getName() {
		return "Weight Graph";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	public String getDesc() {
		return "Weight Graph";
	}

	/**
	   * Builds the chart intent.
	   * 
	   * @param context the context
	   * @return the built intent
	   */
	public Intent execute(Context context) {
		
		int totalNumberOfPlaces = Form_GoalTracker.GraphDaysToShow;
		
		// These seeds are replaced by real readings in the segment loop or the single-point
		// branch.
		float lowestValue = 9999;
		float highestValue = 0;
		
		boolean bDoLeadIn = false;
		float iLeadInValue = 0;
		float iLeadInDay = 0;
		
		ArrayList<Float> EntryValue = new ArrayList<Float>();
		ArrayList<Integer> NextEntryUpOrDown = new ArrayList<Integer>();
		
		ArrayList<Integer> NumberOfDays = new ArrayList<Integer>();
		
		Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // The window starts GraphDaysToShow + 1 days before today; the day counts below are
        // measured from this date.
        tmpCalendar.add(Calendar.DAY_OF_MONTH, -Form_GoalTracker.GraphDaysToShow - 1);
		
		// GoalDate and GoalValue are read at the same index i, so the lists must stay aligned and
		// in the same order.
		for (int i = 0; i < Form_GoalTracker.GoalRowId.size(); i++) {
				
				//get the date and decide if it is within the range of dates
				//if so add to a Array
	          	Calendar entryDateCalendar;
				String dateString = Form_GoalTracker.GoalDate.get(i);
				
				try {
					entryDateCalendar = Utils.dateString2Calendar( dateString );
				} catch (ParseException e) {
					// An unparseable date is treated as the current moment.
					entryDateCalendar = Calendar.getInstance();
				}
				
				int numberOfDaysSinceStart = Utils.daysBetween(tmpCalendar.getTime(), entryDateCalendar.getTime());
				
				if(numberOfDaysSinceStart > 0) {
					// Days after the window start become negative offsets. With 30 days shown, a
					// reading 10 days in lands at -(30 - 10) = -20.
					NumberOfDays.add(0-(totalNumberOfPlaces-numberOfDaysSinceStart));
					
					float tmpValue = Form_GoalTracker.GoalValue.get(i).floatValue();
					EntryValue.add(tmpValue);
				}
				else {
					// Readings on or before the window start are not plotted. Only the last one
					// met in list order is kept as the lead-in.
					bDoLeadIn = true;
					iLeadInValue = Form_GoalTracker.GoalValue.get(i).floatValue();
					iLeadInDay = 0-(totalNumberOfPlaces-numberOfDaysSinceStart);
				}
		}//end for
       
		if(bDoLeadIn && !EntryValue.isEmpty()) {
			
			//interpolate the value at the start of the chart from the older entry
			float B1 = iLeadInValue;
			// This needs at least one entry inside the window, which the condition above ensures.
			float B2 = EntryValue.get(0);
			float B3 = iLeadInDay;
			float B4 = NumberOfDays.get(0);
			float B5 = 0-(totalNumberOfPlaces+2);
			// Linear interpolation between the lead-in (B3, B1) and the first in-window point (B4,
			// B2), evaluated at x = B5. This equals B1 + (B2 - B1) * (B5 - B3) / (B4 - B3).
			float foutValue = B1 + (B2 - B1) / ((B4 - B3) / (B5 - B3));
			
			// The interpolated point is inserted at the front so both lists stay in x order.
			NumberOfDays.add(0,0-(totalNumberOfPlaces+2));
			EntryValue.add(0,foutValue);
			
		}
		
		//get the values for going up down or stays the same
		int numberOfItems = NumberOfDays.size()-1;
		
		// numberOfItems counts segments, one less than points. With exactly one point there are no
		// segments to set min and max, so that point sets both.
		if(numberOfItems == 0) {
			lowestValue = EntryValue.get(0);
			highestValue = lowestValue;
		}
		
		for ( int i=0;i < numberOfItems;i++ ) {
			
			float value1 = EntryValue.get(i);
			float value2 = EntryValue.get(i+1);
			
			// The minimum and maximum are collected from segment endpoints; a single point is
			// handled above.
			if(value1 > highestValue) {
				highestValue = value1;
			}
			if(value2 > highestValue) {
				highestValue = value2;
			}
			if(value1 < lowestValue) {
				lowestValue = value1;
			}
			if(value2 < lowestValue) {
				lowestValue = value2;
			}
			// Each segment is classed by comparing its end value with its start value.
			if(value2 > value1) {
				NextEntryUpOrDown.add(WEIGHT_UP);
			}
			else if(value2 < value1) {
				NextEntryUpOrDown.add(WEIGHT_DOWN);
			}
			else {
				NextEntryUpOrDown.add(WEIGHT_SAME);
			}
	
		}
		
		//group consecutive segments with the same direction into one series
	    List<double[]> x = new ArrayList<double[]>();
	    List<double[]> y = new ArrayList<double[]>();
	    
	    ArrayList<Integer> upOrDown = new ArrayList<Integer>();
	    
	    int upordown;
		int place;
	    int i = 0;
	    int numtoadd;
	    int numberOfRenderingSets = 0;
	    
	    // For directions UP, UP, DOWN: the first pass takes points 0 to 2 (numtoadd 3) and the
	    // next takes points 2 to 3. Neighbouring series share an endpoint, so the line has no
	    // gaps.
	    while (i < numberOfItems)
	    {
	        numtoadd = 2;
	        boolean bdonefinding=false;
	        
	        int curUpOrDown = NextEntryUpOrDown.get(i);
	            
	        place=i+1;
	        while (!bdonefinding)
	        {
	            if (place >= numberOfItems) {
	                bdonefinding=true;
	            }
	            else if (curUpOrDown == NextEntryUpOrDown.get(place)) {
	                numtoadd++;
	            }
	            else {
	                bdonefinding=true;
	            }
	                
	            place++;
	        }    
	        
	        int arraysize = numtoadd;
	        
	        double[] xvalues = new double[arraysize];
	        double[] yvalues = new double[arraysize];
	        
	        if (numtoadd == 1) {
	        	xvalues[0] = NumberOfDays.get(i);
	        	xvalues[1] = NumberOfDays.get(i+1);
	        	yvalues[0] = EntryValue.get(i);
	        	yvalues[1] = EntryValue.get(i+1);
	        }
	        else {
	        	 
	        	place=0;
	            for ( int k=i;k < i+numtoadd;k++,place++ ) {
	                xvalues[place] = NumberOfDays.get(k);
	                yvalues[place] = EntryValue.get(k);
	            } 
	        
	        }
	        
	        upordown = curUpOrDown;
	        
	        upOrDown.add(upordown);
	        x.add(xvalues);
	        y.add(yvalues);
	        
	        // Advancing by numtoadd - 1 makes the next run start on this run's last point.
	        i+=numtoadd-1;
	        numberOfRenderingSets++;
	    }
	   
	    // An empty list is treated as ending at 0, so no extension is added.
	    int iLastPositionValue = NumberOfDays.isEmpty() ? 0 : NumberOfDays.get(NumberOfDays.size()-1);
	    // A last reading before today is extended level to x = 0 with its own value, as an extra
	    // grey series.
	    if(iLastPositionValue < 0) {
	    	//the last entry is before today, so extend the line to today
	    	NextEntryUpOrDown.add(WEIGHT_SAME);
			NumberOfDays.add(0);
			float entryValue = EntryValue.get(numberOfItems);
			EntryValue.add(entryValue);
	    	
	    	x.add(new double[] {NumberOfDays.get(numberOfItems),NumberOfDays.get(numberOfItems+1)});
	    	y.add(new double[] {EntryValue.get(numberOfItems),EntryValue.get(numberOfItems+1)});
	    	upOrDown.add(WEIGHT_SAME);
	    	numberOfRenderingSets++;
	    	
	    }
		    
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    
	    //dynamic datasets
	    for(int y1 = 0; y1 < numberOfRenderingSets;y1++) {
	    	XYSeriesRenderer r = new XYSeriesRenderer();
	    	renderer.addSeriesRenderer(r);
	    	// The series renderers are created first so that the next loop can fetch each one by
	    	// index.
	    	renderer.setChartValuesTextSize(14);
	    }
    	
    	//changing renderings of the datasets
	    for(int y1 = 0; y1 < numberOfRenderingSets;y1++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(y1)).setLineWidth(4);
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(y1)).setFillBelowLine(true);
	   	    ((XYSeriesRenderer) renderer.getSeriesRendererAt(y1)).setColor(0xFFFFFFFF);
	   	    ((XYSeriesRenderer) renderer.getSeriesRendererAt(y1)).setPointStyle(PointStyle.CIRCLE);
	   	    ((XYSeriesRenderer) renderer.getSeriesRendererAt(y1)).setFillPoints(true);
	   	 
	   	    if(upOrDown.get(y1) == WEIGHT_DOWN) {
	   	    	((XYSeriesRenderer) renderer.getSeriesRendererAt(y1)).setFillBelowLineColor(COLORGREEN);
	   	    }
	   	    else if(upOrDown.get(y1) == WEIGHT_UP) {
	   	    	((XYSeriesRenderer) renderer.getSeriesRendererAt(y1)).setFillBelowLineColor(COLORRED);
	   	    }
	   	    else {
	   	    	((XYSeriesRenderer) renderer.getSeriesRendererAt(y1)).setFillBelowLineColor(COLORGREY);
	   	    }
	    }
	  	
	  	String titleString; 
	  	if(Form_GoalTracker.TypeOfGraph == 0) {
	  		titleString = context.getString(R.string.activity_weightin_title);
	  		titleString = titleString + " " + context.getString(R.string.activity_weight_lbs)+ " "
	  			  	+ context.getString(R.string.activity_overlast_title) + " "
	  		  		+ Integer.toString(Form_GoalTracker.GraphDaysToShow) + " "
	  	   		    + context.getString(R.string.activity_days_title);
	  	}
	  	else if(Form_GoalTracker.TypeOfGraph == 1) {
	  	   	titleString = context.getString(R.string.activity_weightin_title);
	  	   	titleString = titleString + " " + context.getString(R.string.activity_weight_kgs)+ " "
		  			    + context.getString(R.string.activity_overlast_title) + " "
		  		  		+ Integer.toString(Form_GoalTracker.GraphDaysToShow) + " "
		  		   	    + context.getString(R.string.activity_days_title);
	  	}
	  	else if(Form_GoalTracker.TypeOfGraph == 2) {
	  	   	titleString = context.getString(R.string.activity_measurement_title);
	  	   	titleString = titleString + " " + context.getString(R.string.firstime_calc_cms)+ " "
		  			    + context.getString(R.string.activity_overlast_title) + " "
		  		  		+ Integer.toString(Form_GoalTracker.GraphDaysToShow) + " "
		  		   	    + context.getString(R.string.activity_days_title);
	  	}
	  	else {
	  	   	titleString = context.getString(R.string.activity_measurement_title);
	  	   	titleString = titleString + " " + context.getString(R.string.firstime_calc_inch)+ " "
		  			    + context.getString(R.string.activity_overlast_title) + " "
		  		  		+ Integer.toString(Form_GoalTracker.GraphDaysToShow) + " " 
		  		   	    + context.getString(R.string.activity_days_title);
	  	}
	    
	    // X spans -totalNumberOfPlaces to 2. Y is padded by 2% of each bound: a range of 80 to 90
	    // becomes 78.4 to 91.8.
	    setChartSettings(
	    		renderer, 
	    		titleString, context.getString(R.string.activity_days_title), "",
	    	    -totalNumberOfPlaces, 2, lowestValue-(((lowestValue)/100.0f)*2),highestValue + (((highestValue)/100.0f)*2),
	    	    Color.LTGRAY, Color.WHITE);
	    renderer.setXLabels(12);
	    renderer.setYLabels(10);
	    renderer.setShowGrid(true);
	    renderer.setShowLegend(false);
	    renderer.setMargins(new int[] {20, 20, 60, 20});
	    
	    // The pan limits match the initial view, so panning cannot leave the plotted range.
	    renderer.setPanLimits(new double[] {-totalNumberOfPlaces, 2, lowestValue-(((lowestValue)/100.0f)*2),highestValue + (((highestValue)/100.0f)*2)});
	    
	    renderer.setXLabelsAngle((float) 90.0f);
	    
	    renderer.setPanEnabled(true, true);
	    renderer.setZoomEnabled(true, true);
	    renderer.setZoomRate(1.0f);
	    // Weight titles use 18 and measurement titles 14, as the measurement titles differ in
	    // wording and unit.
	    if(Form_GoalTracker.TypeOfGraph == 0 || Form_GoalTracker.TypeOfGraph == 1) {
	    	renderer.setChartTitleTextSize(18.0f);
	    }
	    else {
	    	renderer.setChartTitleTextSize(14.0f);
	    }
	    
	    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	    
	    for(int y1 = 0; y1 < numberOfRenderingSets;y1++) {
	    	
	    	// Each grouped run becomes its own series so it can carry its own fill colour. The
	    	// legend is hidden, so the shared name is not shown.
	    	XYSeries series = new XYSeries("Weight");
	    	
	    	double[] xV = x.get(y1);
	    	double[] yV = y.get(y1);
	    	
	    	for (int k = 0, seriesLength = xV.length; k < seriesLength; k++) {
	    			series.add(xV[k], yV[k]);
		    }
	    	dataset.addSeries(series);
	    }

	    // The caller starts the returned intent to display the chart.
	    return ChartFactory.getLineChartIntent(context, dataset, renderer, "Weight Loss Chart");
	}
}
