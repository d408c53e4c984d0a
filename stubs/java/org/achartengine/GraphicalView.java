// Stand-in for org.achartengine.GraphicalView (AChartEngine 1.1.0): a View that draws the dataset's series as lines.
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.DecimalFormat;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Handles no touch events, so the chart never pans or zooms as AChartEngine's view can; drawChart
 * draws no legend, no y-axis title and no point values.
 */
public class GraphicalView extends View {
	// Size of an export taken before the view has been laid out
	private static final int UNLAID_WIDTH = 800;
	private static final int UNLAID_HEIGHT = 600;
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint();
	private final DecimalFormat mLabelFormat = new DecimalFormat("0.#");

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	/** The chart as it looks now, drawn at the view's size. */
	public Bitmap toBitmap() {
		int width = getWidth() > 0 ? getWidth() : UNLAID_WIDTH;
		int height = getHeight() > 0 ? getHeight() : UNLAID_HEIGHT;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawChart(new Canvas(bitmap), width, height);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawChart(canvas, getWidth(), getHeight());
	}

	private void drawChart(Canvas canvas, int width, int height) {
		XYMultipleSeriesRenderer r = mRenderer;
		mPaint.reset();
		mPaint.setAntiAlias(r.isAntialiasing());
		int[] margins = r.getMargins();
		float labelSize = r.getLabelsTextSize();
		String title = r.getChartTitle();
		String xTitle = r.getXTitle();

		float left = margins[1] + labelSize * 3;
		float top = margins[0] + (isEmpty(title) ? 0 : r.getChartTitleTextSize() * 1.5f);
		float right = width - margins[3];
		float bottom = height - margins[2] - labelSize * 1.5f
				- (isEmpty(xTitle) ? 0 : r.getAxisTitleTextSize() * 1.5f);
		if (right <= left || bottom <= top)
			return;

		if (r.isApplyBackgroundColor()) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(r.getMarginsColor());
			canvas.drawRect(0, 0, width, height, mPaint);
			mPaint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, mPaint);
		}

		// Range: the renderer's axis limits where set, else the data's
		double[] range = { r.getXAxisMin(), r.getXAxisMax(), r.getYAxisMin(), r.getYAxisMax() };
		double[] data = dataRange();
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(range[i]) || Double.isInfinite(range[i]))
				range[i] = data[i];
		}
		if (range[1] <= range[0])
			range[1] = range[0] + 1;
		if (range[3] <= range[2])
			range[3] = range[2] + 1;
		float xScale = (float) ((right - left) / (range[1] - range[0]));
		float yScale = (float) ((bottom - top) / (range[3] - range[2]));

		// Grid and labels
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(labelSize);
		int xLabels = Math.max(1, r.getXLabels());
		int yLabels = Math.max(1, r.getYLabels());
		// Labels are spaced evenly over the range with unrounded values; AChartEngine picks
		// rounded label values instead.
		for (int i = 0; i <= xLabels; i++) {
			double value = range[0] + (range[1] - range[0]) * i / xLabels;
			float x = left + (float) (value - range[0]) * xScale;
			if (r.isShowGrid()) {
				mPaint.setColor(Color.LTGRAY);
				canvas.drawLine(x, top, x, bottom, mPaint);
			}
			mPaint.setColor(r.getXLabelsColor());
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.save();
			canvas.rotate(r.getXLabelsAngle(), x, bottom + labelSize);
			canvas.drawText(mLabelFormat.format(value), x, bottom + labelSize, mPaint);
			canvas.restore();
		}
		for (int i = 0; i <= yLabels; i++) {
			double value = range[2] + (range[3] - range[2]) * i / yLabels;
			float y = bottom - (float) (value - range[2]) * yScale;
			if (r.isShowGrid()) {
				mPaint.setColor(Color.LTGRAY);
				canvas.drawLine(left, y, right, y, mPaint);
			}
			// Every series uses scale 0's colour and one shared y range, whatever its scale
			// number; AChartEngine gives each scale its own range.
			mPaint.setColor(r.getYLabelsColor(0));
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mLabelFormat.format(value), left - 4, y + labelSize / 3, mPaint);
		}

		// Axes
		mPaint.setColor(r.getAxesColor());
		canvas.drawLine(left, top, left, bottom, mPaint);
		canvas.drawLine(left, bottom, right, bottom, mPaint);

		// Titles
		mPaint.setColor(r.getLabelsColor());
		mPaint.setTextAlign(Paint.Align.CENTER);
		if (!isEmpty(title)) {
			mPaint.setTextSize(r.getChartTitleTextSize());
			canvas.drawText(title, width / 2f, margins[0] + r.getChartTitleTextSize(), mPaint);
		}
		if (!isEmpty(xTitle)) {
			mPaint.setTextSize(r.getAxisTitleTextSize());
			canvas.drawText(xTitle, (left + right) / 2f, height - margins[2], mPaint);
		}

		// Series, each with the renderer of the same index
		canvas.save();
		canvas.clipRect(left, top - labelSize, right, bottom);
		int count = Math.min(mDataset.getSeriesCount(), r.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer sr = (XYSeriesRenderer) r.getSeriesRendererAt(s);
			int n = series.getItemCount();
			if (n == 0)
				continue;
			float[] xs = new float[n];
			float[] ys = new float[n];
			Path line = new Path();
			for (int i = 0; i < n; i++) {
				xs[i] = left + (float) (series.getX(i) - range[0]) * xScale;
				ys[i] = bottom - (float) (series.getY(i) - range[2]) * yScale;
				if (i == 0)
					line.moveTo(xs[i], ys[i]);
				else
					line.lineTo(xs[i], ys[i]);
			}
			if (sr.isFillBelowLine() && n > 1) {
				Path fill = new Path(line);
				fill.lineTo(xs[n - 1], bottom);
				fill.lineTo(xs[0], bottom);
				fill.close();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(sr.getFillBelowLineColor());
				canvas.drawPath(fill, mPaint);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(sr.getLineWidth());
			mPaint.setColor(sr.getColor());
			canvas.drawPath(line, mPaint);
			// Only CIRCLE draws markers; the other PointStyle values draw none here, unlike
			// AChartEngine.
			if (sr.getPointStyle() == PointStyle.CIRCLE) {
				mPaint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				for (int i = 0; i < n; i++)
					canvas.drawCircle(xs[i], ys[i], sr.getLineWidth() + 2, mPaint);
			}
			mPaint.setStrokeWidth(0);
		}
		canvas.restore();
	}

	/** Smallest and largest x and y of all series: minX, maxX, minY, maxY. */
	private double[] dataRange() {
		double[] range = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				range[0] = Math.min(range[0], series.getX(i));
				range[1] = Math.max(range[1], series.getX(i));
				range[2] = Math.min(range[2], series.getY(i));
				range[3] = Math.max(range[3], series.getY(i));
			}
		}
		if (range[0] > range[1])
			return new double[] { 0, 1, 0, 1 };
		return range;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
