package com.ralnevo.health.utils.lineview.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Settings of a whole line chart: axes, labels, text sizes, margins, colours, panning, and one
 * XYSeriesRenderer per series. An axis bound left unset (NaN) is taken from the data.
 * <p>
 * Stored but not drawn (the chart has no title, legend, zoom or scale line): chart title and
 * legend text sizes, zoom flags and buttons, scale line and scale rectangle, explain text sizes.
 */
public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

    private float pointSize = 3;
    private float axisTitleTextSize = 12;
    private float labelsTextSize = 10;
    /** top, left, bottom, right, in pixels. */
    private int[] margins = new int[]{20, 30, 10, 20};

    private String xTitle = "";
    private String yTitle = "";

    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;

    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private final SortedMap<Double, String> xTextLabels = new TreeMap<Double, String>();

    private String textTypefaceName = "sans-serif";
    private int textTypefaceStyle = Typeface.NORMAL;

    private int xLabels = 5;
    private int yLabels = 5;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.RIGHT;

    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    /** xMin, xMax, yMin, yMax the visible range may be panned to; null for no limits. */
    private double[] panLimits;

    private boolean showGrid;
    private boolean displayValue0 = true;

    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private int marginsColor = Color.TRANSPARENT;

    private float chartTitleTextSize = 15;
    private float legendTextSize = 12;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private boolean zoomButtonsVisible;
    private boolean scaleLineEnabled;
    private int scaleRectHeight;
    private int scaleRectWidth;
    private int explainTextSize1;
    private int explainTextSize2;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    /** Radius of the drawn points, in pixels. */
    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setAxisTitleTextSize(float axisTitleTextSize) {
        this.axisTitleTextSize = axisTitleTextSize;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public int[] getMargins() {
        return margins;
    }

    /** Margins around the plot area: {top, left, bottom, right}. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double xAxisMin) {
        this.xAxisMin = xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double xAxisMax) {
        this.xAxisMax = xAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double yAxisMin) {
        this.yAxisMin = yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double yAxisMax) {
        this.yAxisMax = yAxisMax;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int axesColor) {
        this.axesColor = axesColor;
    }

    /** Colour of the axis titles. */
    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setXLabelsColor(int xLabelsColor) {
        this.xLabelsColor = xLabelsColor;
    }

    public int getYLabelsColor() {
        return yLabelsColor;
    }

    /** The chart has a single y scale, so the colour applies whatever the scale index. */
    public void setYLabelsColor(int scale, int yLabelsColor) {
        this.yLabelsColor = yLabelsColor;
    }

    /** Text labels on the x axis, by x value; drawn in addition to the numeric x labels. */
    public SortedMap<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** The typeface of every text of the chart. */
    public Typeface getTextTypeface() {
        return Typeface.create(textTypefaceName, textTypefaceStyle);
    }

    public void setTextTypeface(String typefaceName, int style) {
        this.textTypefaceName = typefaceName;
        this.textTypefaceStyle = style;
    }

    /** About how many numeric x labels to draw; 0 draws none (text labels are still drawn). */
    public int getXLabels() {
        return xLabels;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    /** About how many numeric y labels (and horizontal grid lines) to draw. */
    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setXLabelsAlign(Paint.Align xLabelsAlign) {
        this.xLabelsAlign = xLabelsAlign;
    }

    /** Alignment of the y labels within the left margin. */
    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align yLabelsAlign) {
        this.yLabelsAlign = yLabelsAlign;
    }

    public boolean isPanXEnabled() {
        return panXEnabled;
    }

    public boolean isPanYEnabled() {
        return panYEnabled;
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        this.panXEnabled = enabledX;
        this.panYEnabled = enabledY;
    }

    public double[] getPanLimits() {
        return panLimits;
    }

    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    /** Whether a value of 0 is written too when the series displays its values. */
    public boolean isDisplayValue0() {
        return displayValue0;
    }

    public void setDisplayValue0(boolean displayValue0) {
        this.displayValue0 = displayValue0;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean applyBackgroundColor) {
        this.applyBackgroundColor = applyBackgroundColor;
    }

    /** Fills the whole chart when isApplyBackgroundColor(). */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** Fills the margins around the plot area. */
    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public void setChartTitleTextSize(float chartTitleTextSize) {
        this.chartTitleTextSize = chartTitleTextSize;
    }

    public void setLegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        this.zoomXEnabled = enabledX;
        this.zoomYEnabled = enabledY;
    }

    public void setZoomButtonsVisible(boolean zoomButtonsVisible) {
        this.zoomButtonsVisible = zoomButtonsVisible;
    }

    public void setScaleLineEnabled(boolean scaleLineEnabled) {
        this.scaleLineEnabled = scaleLineEnabled;
    }

    public void setScaleRectHeight(int scaleRectHeight) {
        this.scaleRectHeight = scaleRectHeight;
    }

    public void setScaleRectWidth(int scaleRectWidth) {
        this.scaleRectWidth = scaleRectWidth;
    }

    public void setExplainTextSize1(int explainTextSize1) {
        this.explainTextSize1 = explainTextSize1;
    }

    public void setExplainTextSize2(int explainTextSize2) {
        this.explainTextSize2 = explainTextSize2;
    }
}
