package com.ralnevo.health.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: ctx for inflating rows, and a list that addAll and clear change.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context ctx;
    protected List<T> datas;

    public BaseListAdapter(Context ctx) {
        this(ctx, new ArrayList<T>());
    }

    public BaseListAdapter(Context ctx, List<T> datas) {
        this.ctx = ctx;
        this.datas = datas;
    }

    public void addAll(List<T> subDatas) {
        datas.addAll(subDatas);
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }
}
