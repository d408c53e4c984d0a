// Stand-in for org.achartengine.renderer.XYSeriesRenderer (AChartEngine 1.1.0): how one line series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Plain fields for line-series drawing settings; each setter just stores its value, each getter
 * returns it.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private float mLineWidth = 1;
	private boolean mFillBelowLine;
	private int mFillBelowLineColor;
	private PointStyle mPointStyle = PointStyle.POINT;
	private boolean mFillPoints;

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public boolean isFillBelowLine() {
		return mFillBelowLine;
	}

	public void setFillBelowLine(boolean fill) {
		mFillBelowLine = fill;
	}

	public int getFillBelowLineColor() {
		return mFillBelowLineColor;
	}

	public void setFillBelowLineColor(int color) {
		mFillBelowLineColor = color;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}
}
