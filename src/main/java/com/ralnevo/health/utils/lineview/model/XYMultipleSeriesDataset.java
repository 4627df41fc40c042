package com.ralnevo.health.utils.lineview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart; series i is drawn with the renderer's series renderer i.
 */
public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
