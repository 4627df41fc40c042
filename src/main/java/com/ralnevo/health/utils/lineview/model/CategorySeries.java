package com.ralnevo.health.utils.lineview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of values, one per category, in the order they were added.
 */
public class CategorySeries {

    private final String title;
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    /**
     * Adds one value. The colour and the category text are accepted for the caller's sake but not
     * kept: the line and its points take their colour from the series renderer, and the x labels
     * come from the multiple-series renderer's text labels.
     */
    public void add(double value, int color, String category) {
        values.add(value);
    }

    /**
     * The values as points at x = 1, 2, 3, ... in order, so the k-th value (from 0) sits at x = k + 1.
     */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
