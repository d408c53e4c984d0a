// Stand-in for org.achartengine.chart.PointStyle (AChartEngine 1.1.0): the point styles Form_Chart_Display uses.
package org.achartengine.chart;

public enum PointStyle {
	X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
