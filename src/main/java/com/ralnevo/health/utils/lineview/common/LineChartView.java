/*
 * Turns a dataset and its renderer settings into a drawn line chart and lets the user drag the
 * visible range. The constructor sets the starting range from the renderer's axis bounds or, where
 * those are NaN, from the extremes of all points. onDraw maps data to pixels through toX and toY
 * against that range and paints in a fixed order, so later layers cover earlier ones. Touch
 * handling changes the same four range fields through pan and shift, then invalidates so the next
 * onDraw uses them. A single Paint serves every drawing step, so each step first sets the style,
 * colour and size it needs.
 */
package com.ralnevo.health.utils.lineview.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.ralnevo.health.utils.lineview.chart.PointStyle;
import com.ralnevo.health.utils.lineview.model.XYMultipleSeriesDataset;
import com.ralnevo.health.utils.lineview.model.XYSeries;
import com.ralnevo.health.utils.lineview.renderer.XYMultipleSeriesRenderer;
import com.ralnevo.health.utils.lineview.renderer.XYSeriesRenderer;
import com.ralnevo.health.utils.lineview.tools.PanListener;
import com.ralnevo.health.utils.lineview.tools.ZoomListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Draws the series of a dataset as lines with points inside the renderer's margins: background
 * and margin colours, grid, axes, numeric y (and x) labels, x text labels, axis titles, the area
 * under each line, the lines, the points and, when asked, each point's value.
 * <p>
 * Dragging moves the visible range on the axes whose panning is enabled, kept within the pan
 * limits. The chart does not zoom, so zoom listeners are kept but never called.
 */
public class LineChartView extends View implements ITouchHandler {

    /** Opacity (0-255) of the fill under each line. */
    private static final int AREA_ALPHA = 60;
    /**
     * Semi-transparent light grey used for every grid line, horizontal and vertical, whatever the
     * renderer's colours.
     */
    private static final int GRID_COLOR = Color.argb(75, 200, 200, 200);
    /**
     * Pixel gap between a label and the plot or view edge, and between a point and its value text.
     */
    private static final float LABEL_PADDING = 4;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    /**
     * Clamped to 0..1 in the constructor; drawSeries divides it by 4 to get the control-point
     * factor of each curve segment.
     */
    private final float smoothness;

    /** The visible range; panning moves it. */
    private double xMin, xMax, yMin, yMax;

    /**
     * Its style, colour, width, text size and alignment persist from one drawing step to the next,
     * so every step resets the ones it relies on.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Notified after every pan step, including drags that the pan limits fully absorb.
     */
    private final List<PanListener> panListeners = new ArrayList<PanListener>();
    private final List<ZoomListener> zoomListeners = new ArrayList<ZoomListener>();
    /**
     * Touch position of the previous event; each move pans by the difference and then stores the
     * new position.
     */
    private float lastX, lastY;

    public LineChartView(Context context, XYMultipleSeriesDataset dataset,
                         XYMultipleSeriesRenderer renderer, float smoothness) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        // For example 1.5 becomes 1 and -0.2 becomes 0.
        this.smoothness = Math.max(0, Math.min(1, smoothness));

        // Defaults that stay when no series has any point, giving the range 0..1 on both axes.
        double minX = 0, maxX = 1, minY = 0, maxY = 1;
        boolean any = false;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            for (int k = 0; k < s.getItemCount(); k++) {
                double x = s.getX(k), y = s.getY(k);
                // The first point replaces the defaults, so they don't stretch the range; points
                // with y from 60 to 70 give 60..70, not 0..70.
                if (!any) {
                    minX = maxX = x;
                    minY = maxY = y;
                    any = true;
                }
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        // A set bound wins even when points lie outside it; those points are then drawn outside
        // the plot area or clipped.
        xMin = Double.isNaN(renderer.getXAxisMin()) ? minX : renderer.getXAxisMin();
        xMax = Double.isNaN(renderer.getXAxisMax()) ? maxX : renderer.getXAxisMax();
        yMin = Double.isNaN(renderer.getYAxisMin()) ? minY : renderer.getYAxisMin();
        yMax = Double.isNaN(renderer.getYAxisMax()) ? maxY : renderer.getYAxisMax();
        // Keeps both spans positive so toX and toY never divide by zero or flip; a single point at
        // x = 5 gives the x range 5..6.
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        int[] m = renderer.getMargins();
        // Margins are top, left, bottom, right; the default {20, 30, 10, 20} on a 300 by 200 view
        // gives a plot from x 30 to 280 and y 20 to 190.
        float top = m[0], left = m[1], bottom = h - m[2], right = w - m[3];
        // Draws nothing at all when the margins leave no room for the plot area.
        if (right <= left || bottom <= top) {
            return;
        }
        Typeface typeface = renderer.getTextTypeface();
        paint.setTypeface(typeface);

        // Background, then the margins around the plot area.
        paint.setStyle(Paint.Style.FILL);
        // The background covers the whole view first; the margin strips are painted over it next,
        // and with the default transparent margin colour they leave it visible.
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(0, 0, w, h, paint);
        }
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, bottom, w, h, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, w, bottom, paint);

        // Y labels and horizontal grid lines.
        paint.setTextSize(renderer.getLabelsTextSize());
        // Returns 0 when yLabels is 0 or less, which skips both the y labels and the horizontal
        // grid lines.
        double yStep = niceStep(yMax - yMin, renderer.getYLabels());
        if (yStep > 0) {
            paint.setTextAlign(renderer.getYLabelsAlign());
            // LEFT anchors the text at the view's left edge, CENTER in the middle of the left
            // margin, RIGHT just inside the plot's left edge.
            float labelX = renderer.getYLabelsAlign() == Paint.Align.LEFT ? LABEL_PADDING
                    : renderer.getYLabelsAlign() == Paint.Align.CENTER ? left / 2 : left - LABEL_PADDING;
            // Starts at the first multiple of the step at or above yMin; the tolerance of a
            // thousandth of a step keeps the top label when rounding leaves yMax a hair below the
            // last multiple. Example: 60..70 with 5 labels gives step 2 and labels 60, 62, 64, 66,
            // 68, 70.
            for (double v = Math.ceil(yMin / yStep) * yStep; v <= yMax + yStep / 1000; v += yStep) {
                float py = toY(v, top, bottom);
                if (renderer.isShowGrid()) {
                    drawGridLine(canvas, left, py, right, py);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(renderer.getYLabelsColor());
                // A third of the text size is added to the baseline so the label sits roughly
                // centred on its grid line.
                canvas.drawText(formatStep(v, yStep), labelX, py + renderer.getLabelsTextSize() / 3, paint);
            }
        }

        // X labels: numeric ones (if asked for) and text ones, with vertical grid lines.
        paint.setTextAlign(renderer.getXLabelsAlign());
        // Baseline one text height plus padding below the plot bottom, shared by numeric and text
        // x labels.
        float labelY = bottom + renderer.getLabelsTextSize() + LABEL_PADDING;
        double xStep = niceStep(xMax - xMin, renderer.getXLabels());
        if (xStep > 0) {
            // Same stepping as the y labels; drawXLabel also draws the vertical grid line for each
            // numeric label.
            for (double v = Math.ceil(xMin / xStep) * xStep; v <= xMax + xStep / 1000; v += xStep) {
                drawXLabel(canvas, toX(v, left, right), formatStep(v, xStep), top, bottom, labelY);
            }
        }
        // Text labels outside the current visible x range are skipped, so panning reveals or hides
        // them; they are drawn over any numeric label at the same position.
        for (Map.Entry<Double, String> e : renderer.getXTextLabels().entrySet()) {
            double x = e.getKey();
            if (x >= xMin && x <= xMax) {
                drawXLabel(canvas, toX(x, left, right), e.getValue(), top, bottom, labelY);
            }
        }

        // Axes.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        // Axis titles.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(renderer.getAxisTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        if (renderer.getXTitle() != null && renderer.getXTitle().length() > 0) {
            // Baseline raised by the descent so descenders stay inside the view.
            canvas.drawText(renderer.getXTitle(), (left + right) / 2, h - paint.descent(), paint);
        }
        if (renderer.getYTitle() != null && renderer.getYTitle().length() > 0) {
            // The y title is turned a quarter turn anticlockwise about a point one title size in
            // from the left, halfway down the plot.
            float tx = renderer.getAxisTitleTextSize(), ty = (top + bottom) / 2;
            // Saving and restoring keeps the rotation from affecting everything drawn afterwards.
            canvas.save();
            canvas.rotate(-90, tx, ty);
            canvas.drawText(renderer.getYTitle(), tx, ty, paint);
            canvas.restore();
        }

        // Series, kept horizontally inside the plot area.
        canvas.save();
        // Clips only left and right, so points panned out of the x range are hidden, while points
        // and value texts above or below the plot can still show in the margins.
        canvas.clipRect(left, 0, right, h);
        // A series without a matching series renderer, or a renderer without a series, is skipped.
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int i = 0; i < count; i++) {
            drawSeries(canvas, dataset.getSeriesAt(i), renderer.getSeriesRendererAt(i), top, left, bottom, right);
        }
        canvas.restore();
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer sr,
                            float top, float left, float bottom, float right) {
        int n = series.getItemCount();
        if (n == 0) {
            return;
        }
        // Pixel positions are computed once and shared by the line, the area, the points and the
        // value texts.
        float[] xs = new float[n], ys = new float[n];
        for (int k = 0; k < n; k++) {
            xs[k] = toX(series.getX(k), left, right);
            ys[k] = toY(series.getY(k), top, bottom);
        }
        Path line = new Path();
        line.moveTo(xs[0], ys[0]);
        for (int k = 0; k + 1 < n; k++) {
            // Neighbours are clamped at the ends, so the first and last segments use the end point
            // itself as the missing neighbour.
            int prev = Math.max(k - 1, 0), next = Math.min(k + 2, n - 1);
            // The tangent at each point is the vector between its neighbours times smoothness/4;
            // at smoothness 0 the control points coincide with the endpoints and segments are
            // straight. With smoothness 1 and x at 0, 10, 20, the first segment's control x values
            // are 0 + 10/4 = 2.5 and 10 - 20/4 = 5.
            float f = smoothness / 4;
            line.cubicTo(xs[k] + (xs[k + 1] - xs[prev]) * f, ys[k] + (ys[k + 1] - ys[prev]) * f,
                    xs[k + 1] - (xs[next] - xs[k]) * f, ys[k + 1] - (ys[next] - ys[k]) * f,
                    xs[k + 1], ys[k + 1]);
        }

        int color = sr.getColor();
        // A single point has no area to fill; its path holds only the move, so the stroke below
        // draws nothing visible either.
        if (n > 1) {
            // Starts from the curve and closes down to the plot bottom, so the fill follows the
            // smoothed line rather than straight segments.
            Path area = new Path(line);
            area.lineTo(xs[n - 1], bottom);
            area.lineTo(xs[0], bottom);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            // Set after the colour, so it replaces the series colour's own alpha for the fill.
            paint.setAlpha(AREA_ALPHA);
            canvas.drawPath(area, paint);
        }

        // Setting the colour again restores the series colour's own alpha after the lighter area
        // fill.
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(sr.getLineWidth());
        canvas.drawPath(line, paint);

        float pointSize = renderer.getPointSize();
        // Any point style other than CIRCLE, including null, draws no points.
        if (sr.getPointStyle() == PointStyle.CIRCLE) {
            paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            // Outline width for stroked circles; without it the series line width would carry
            // over.
            paint.setStrokeWidth(1);
            for (int k = 0; k < n; k++) {
                canvas.drawCircle(xs[k], ys[k], pointSize, paint);
            }
        }

        // Value texts keep the series colour left in the paint by the line and the points.
        if (sr.isDisplayChartValues()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(sr.getChartValuesTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            for (int k = 0; k < n; k++) {
                double v = series.getY(k);
                // Zero values are left out only when the renderer turns off displayValue0.
                if (v == 0 && !renderer.isDisplayValue0()) {
                    continue;
                }
                // Baseline sits above the point by its radius plus padding.
                canvas.drawText(formatValue(v), xs[k], ys[k] - pointSize - LABEL_PADDING, paint);
            }
        }
    }

    /**
     * Shared by numeric and text x labels; it resets style, colour and size because drawGridLine
     * leaves the paint stroking, and relies on onDraw having already set the x label alignment.
     */
    private void drawXLabel(Canvas canvas, float px, String text, float top, float bottom, float labelY) {
        if (renderer.isShowGrid()) {
            drawGridLine(canvas, px, top, px, bottom);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextSize(renderer.getLabelsTextSize());
        canvas.drawText(text, px, labelY, paint);
    }

    private void drawGridLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(GRID_COLOR);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * Linear map with xMin on left and xMax on right; with range 1..7 over 30..280, x = 4 lands at
     * 30 + 3 * 250 / 6 = 155.
     */
    private float toX(double x, float left, float right) {
        return (float) (left + (x - xMin) * (right - left) / (xMax - xMin));
    }

    /**
     * Inverted because pixel y grows downwards: yMin lands on bottom and yMax on top.
     */
    private float toY(double y, float top, float bottom) {
        return (float) (bottom - (y - yMin) * (bottom - top) / (yMax - yMin));
    }

    /** A step of 1, 2 or 5 times a power of ten giving about count labels over range; 0 for none. */
    private static double niceStep(double range, int count) {
        if (count <= 0 || range <= 0) {
            return 0;
        }
        // Example: range 10 with 5 labels gives raw 2, magnitude 1, step 2; range 37 with 5 gives
        // raw 7.4, normalised 7.4, step 10.
        double raw = range / count;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double norm = raw / mag;
        double nice = norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10;
        return nice * mag;
    }

    /** A label value rounded to the decimals of its step, e.g. 45 for step 5, 0.2 for step 0.1. */
    private static String formatStep(double v, double step) {
        // Decimals follow the step's power of ten: step 2 gives 0, step 0.5 gives 1, step 0.05
        // gives 2; rounding half up also hides the floating error built up by repeatedly adding
        // the step.
        int decimals = Math.max(0, (int) -Math.floor(Math.log10(step)));
        return BigDecimal.valueOf(v).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** A point value: 65 for 65.0, 65.5 for 65.5. */
    private static String formatValue(double v) {
        // Whole finite values print without a decimal point by way of long; the infinity check
        // keeps infinite values away from that cast.
        if (v == Math.rint(v) && !Double.isInfinite(v)) {
            return String.valueOf((long) v);
        }
        return String.valueOf(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the chart doesn't take, for example every event while both pan axes are off, fall
        // through to the default View handling.
        return handleTouch(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // With both axes locked the chart takes no touches, leaving them to the parent.
        if (!renderer.isPanXEnabled() && !renderer.isPanYEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag until the finger lifts or the
                // gesture is cancelled.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move pans by the change since the last event, so the range follows the
                // finger step by step.
                pan(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return false;
        }
    }

    /** Moves the visible range by a drag of dx, dy pixels; the content follows the finger. */
    private void pan(float dx, float dy) {
        int[] m = renderer.getMargins();
        // Same plot size as onDraw computes, from the current view size and margins.
        float plotWidth = getWidth() - m[1] - m[3], plotHeight = getHeight() - m[0] - m[2];
        if (plotWidth <= 0 || plotHeight <= 0) {
            return;
        }
        double[] limits = renderer.getPanLimits();
        if (renderer.isPanXEnabled()) {
            // Pixels become data units by the visible span per plot width, with the sign flipped
            // so dragging right shows smaller x; a span of 6 over 250 px dragged 50 px right moves
            // the range by -1.2.
            double[] r = shift(xMin, xMax, -dx * (xMax - xMin) / plotWidth, limits, 0);
            xMin = r[0];
            xMax = r[1];
        }
        if (renderer.isPanYEnabled()) {
            // No sign flip here because pixel y grows downwards: dragging down raises the visible
            // values, so the content moves down with the finger.
            double[] r = shift(yMin, yMax, dy * (yMax - yMin) / plotHeight, limits, 2);
            yMin = r[0];
            yMax = r[1];
        }
        // Iterates over a copy so a listener may remove itself or others while being notified.
        for (PanListener l : new ArrayList<PanListener>(panListeners)) {
            l.panApplied();
        }
        // The next onDraw uses the new range.
        invalidate();
    }

    /**
     * Moves [min, max] by d, then keeps it inside limits[i]..limits[i + 1] when those form a
     * range; a visible range wider than the limits stays at the lower limit.
     */
    private static double[] shift(double min, double max, double d, double[] limits, int i) {
        min += d;
        max += d;
        // Indices 0 and 1 bound x, 2 and 3 bound y; null, too short or non-increasing limits leave
        // the range unclamped.
        if (limits != null && limits.length >= i + 2 && limits[i] < limits[i + 1]) {
            // The top is clamped first and then the bottom, each keeping the span; with limits
            // 0..10, the range 8..12 becomes 6..10.
            if (max > limits[i + 1]) {
                min -= max - limits[i + 1];
                max = limits[i + 1];
            }
            if (min < limits[i]) {
                max += limits[i] - min;
                min = limits[i];
            }
        }
        return new double[]{min, max};
    }

    @Override
    public void addPanListener(PanListener panListener) {
        // Duplicates are allowed; a listener added twice is called twice per pan step.
        panListeners.add(panListener);
    }

    @Override
    public void removePanListener(PanListener panListener) {
        // Removes one occurrence only.
        panListeners.remove(panListener);
    }

    @Override
    public void addZoomListener(ZoomListener zoomListener) {
        zoomListeners.add(zoomListener);
    }

    @Override
    public void removeZoomListener(ZoomListener zoomListener) {
        zoomListeners.remove(zoomListener);
    }
}
