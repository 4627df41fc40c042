package com.ralnevo.health.utils.lineview.common;

import android.view.MotionEvent;

import com.ralnevo.health.utils.lineview.tools.PanListener;
import com.ralnevo.health.utils.lineview.tools.ZoomListener;

/**
 * Touch handling contract: handleTouch reports whether the event was consumed, and pan and zoom
 * listeners can be added and removed.
 */
public interface ITouchHandler {

    /**
     * The method for handling the Touch event
     * 
     * @param event
     * @return true if the event is processed, otherwise false
     */
    public boolean handleTouch(MotionEvent event);

    public void addPanListener(PanListener panListener);

    public void removePanListener(PanListener panListener);

    public void addZoomListener(ZoomListener zoomListener);

    public void removeZoomListener(ZoomListener zoomListener);
}
