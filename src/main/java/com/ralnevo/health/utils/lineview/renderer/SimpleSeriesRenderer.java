package com.ralnevo.health.utils.lineview.renderer;

import android.graphics.Color;

/**
 * Colour and value-text settings of one series.
 */
public class SimpleSeriesRenderer {

    private int color = Color.BLUE;
    private float chartValuesTextSize = 10;
    private boolean displayChartValues;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getChartValuesTextSize() {
        return chartValuesTextSize;
    }

    public void setChartValuesTextSize(float chartValuesTextSize) {
        this.chartValuesTextSize = chartValuesTextSize;
    }

    /** Whether each point's value is written above it, in the series colour. */
    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }
}
