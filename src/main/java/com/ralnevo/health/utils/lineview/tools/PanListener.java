package com.ralnevo.health.utils.lineview.tools;

/**
 * interface class that should be implemented by all the objects wanting to listen to the Pan
 * changes
 */
public interface PanListener {

    /**
     * Takes no arguments, so the pan amount is not passed to listeners.
     */
    public void panApplied();
}
