/*
 * Holds how one series' curve and points look; the line chart reads it for the series at the same
 * index to get the stroke width, the point shape and whether points are filled.
 */
package com.ralnevo.health.utils.lineview.renderer;

import com.ralnevo.health.utils.lineview.chart.PointStyle;

/**
 * Line and point settings of one line series. A null point style draws no points.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

    /**
     * Chooses a filled or outlined circle; it has no effect while the point style is null.
     */
    private boolean fillPoints;
    private PointStyle pointStyle;
    private float lineWidth = 1;

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
