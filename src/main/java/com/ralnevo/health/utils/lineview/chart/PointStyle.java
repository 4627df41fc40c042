package com.ralnevo.health.utils.lineview.chart;

/**
 * How the points of a line series are drawn.
 */
public enum PointStyle {
    /** A circle of the renderer's point size as radius, filled or outlined. */
    CIRCLE
}
