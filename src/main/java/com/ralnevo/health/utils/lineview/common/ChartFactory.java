package com.ralnevo.health.utils.lineview.common;

import android.content.Context;
import android.view.View;

import com.ralnevo.health.utils.lineview.model.XYMultipleSeriesDataset;
import com.ralnevo.health.utils.lineview.renderer.XYMultipleSeriesRenderer;

/**
 * Builds chart views.
 */
public final class ChartFactory {

    private ChartFactory() {
    }

    /**
     * A line chart whose lines are curved by smoothness (0 = straight segments, 1 = the roundest)
     * and whose area below each line is lightly filled with the series colour. Series i is drawn
     * with the renderer's series renderer i; the x range can be panned by touch when enabled.
     */
    public static View getAreaChartView(Context context, XYMultipleSeriesDataset dataset,
                                        XYMultipleSeriesRenderer renderer, float smoothness) {
        return new LineChartView(context, dataset, renderer, smoothness);
    }
}
