// Stand-in for org.achartengine.ChartFactory (AChartEngine 1.1.0): makes the line chart view.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	private ChartFactory() {
	}

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// Nothing checks that the series count and the renderer count match.
		return new GraphicalView(context, dataset, renderer);
	}
}
