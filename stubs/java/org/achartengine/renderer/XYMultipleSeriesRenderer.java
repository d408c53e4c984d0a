// Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer (AChartEngine 1.1.0): axes, labels and ranges of an XY chart.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private String mXTitle = "";
	private float mAxisTitleTextSize = 12;
	private double mXMin = Double.NaN;
	private double mXMax = Double.NaN;
	private double mYMin = Double.NaN;
	private double mYMax = Double.NaN;
	private int mXLabels = 5;
	private int mYLabels = 5;
	private float mXLabelsAngle;
	private int mXLabelsColor = Color.LTGRAY;
	private final int[] mYLabelsColor;
	private int mMarginsColor = Color.TRANSPARENT;

	public XYMultipleSeriesRenderer() {
		this(1);
	}

	public XYMultipleSeriesRenderer(int scaleNumber) {
		mYLabelsColor = new int[scaleNumber];
		for (int i = 0; i < scaleNumber; i++)
			mYLabelsColor[i] = Color.LTGRAY;
	}

	public String getXTitle() {
		return mXTitle;
	}

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public float getAxisTitleTextSize() {
		return mAxisTitleTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public double getXAxisMin() {
		return mXMin;
	}

	public void setXAxisMin(double min) {
		mXMin = min;
	}

	public double getXAxisMax() {
		return mXMax;
	}

	public void setXAxisMax(double max) {
		mXMax = max;
	}

	public double getYAxisMin() {
		return mYMin;
	}

	public void setYAxisMin(double min) {
		mYMin = min;
	}

	public double getYAxisMax() {
		return mYMax;
	}

	public void setYAxisMax(double max) {
		mYMax = max;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setYLabels(int yLabels) {
		mYLabels = yLabels;
	}

	public float getXLabelsAngle() {
		return mXLabelsAngle;
	}

	public void setXLabelsAngle(float angle) {
		mXLabelsAngle = angle;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getYLabelsColor(int scale) {
		return mYLabelsColor[scale];
	}

	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor[scale] = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	// Not drawn by the stand-in: y title, value labels, panning and zooming.
	public void setYTitle(String title) {
	}

	public void setChartValuesTextSize(float size) {
	}

	/**
	 * The limits are dropped, so nothing keeps a pan inside them. AChartEngine stores them and
	 * stops panning at them.
	 */
	public void setPanLimits(double[] panLimits) {
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}
}
