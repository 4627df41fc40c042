package com.ralnevo.health.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ralnevo.health.refreshList.RListView;

/**
 * The pull-to-refresh list under the name most screens use. T is the type of the rows the
 * screen shows; the list itself does not use it.
 */
public class RefreshListView<T> extends RListView {

    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
