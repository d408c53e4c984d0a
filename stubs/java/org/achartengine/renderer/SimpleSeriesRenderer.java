// Stand-in for org.achartengine.renderer.SimpleSeriesRenderer (AChartEngine 1.1.0): a series' colour.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}
}
