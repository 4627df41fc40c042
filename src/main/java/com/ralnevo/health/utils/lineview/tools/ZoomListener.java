package com.ralnevo.health.utils.lineview.tools;

/**
 * interface class that should be implemented by all the objects wanting to listen to the Zoom
 * changes
 */
public interface ZoomListener {

    public void zoomApplied(ZoomEvent event);

    /**
     * Receives no ZoomEvent, so listeners get no direction or rate on a reset.
     */
    public void zoomReset();

}
