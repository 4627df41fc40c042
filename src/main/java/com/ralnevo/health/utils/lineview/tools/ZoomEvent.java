package com.ralnevo.health.utils.lineview.tools;

/**
 * The object carrying the Zoom event information
 */
public class ZoomEvent {

    /**
     * Both fields are set only in the constructor and have no setters, so an event never changes
     * once built.
     */
    private boolean mZoomIn;

    private float mZoomRate;

    public ZoomEvent(boolean zoomIn, float zoomRate) {
        mZoomIn = zoomIn;
        mZoomRate = zoomRate;
    }

    /**
     * return true if it is a zoom in event, false if it is a zoom out
     */
    public boolean isZoomIn() {
        return mZoomIn;
    }

    /**
     * return the rate of the zoom event
     */
    public float getZoomRate() {
        return mZoomRate;
    }

}
