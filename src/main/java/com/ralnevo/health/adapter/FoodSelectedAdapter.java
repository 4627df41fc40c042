/*
 * Shows the foods already chosen as read-only rows, one per map in the list. Each map supplies
 * foodName, xiaohao, currentEnter and calury, and each value passes through StringTrimUtil into
 * its TextView. These are the same keys FoodAdapter puts in its outgoing Bundle. Rows are reused
 * through ViewHolder tags, and no click handling is attached.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.popupwindow.TimerPickerPop;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.List;
import java.util.Map;

public class FoodSelectedAdapter extends BaseAdapter {

    private List             dataSourceArray;
    private Context          activityContext;
    private TimerPickerPop   pop;
    public static final int  CANCEL = 0;
    public static final int  ENSURE = 1;

    public FoodSelectedAdapter(Context activityContext, List dataSourceArray){
        this.activityContext = activityContext;
        this.dataSourceArray = dataSourceArray;
    }

    @Override
    public int getCount() {
        return dataSourceArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activityContext).inflate(
                    R.layout.activity_sports_selected_item, null);
            viewHolder = new ViewHolder();
            viewHolder.calResultLayout = (LinearLayout) convertView
                    .findViewById(R.id.calResultLayout);
            viewHolder.caluri = (TextView) convertView.findViewById(R.id.caluri);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.unitTime = (TextView) convertView.findViewById(R.id.unitTime);
            viewHolder.xiaohao = (TextView) convertView.findViewById(R.id.xiaohao);
            viewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.rootView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each entry must be a Map, or this cast throws ClassCastException.
        Map data = (Map) this.dataSourceArray.get(position);
        String foodName = StringTrimUtil.stringTrimUtil(data.get("foodName"));
        viewHolder.name.setText(foodName);

        String xiaohao = StringTrimUtil.stringTrimUtil(data.get("xiaohao"));
        viewHolder.xiaohao.setText(xiaohao);

        String currentEnter = StringTrimUtil.stringTrimUtil(data.get("currentEnter"));
        viewHolder.unitTime.setText(currentEnter);

        String calury = StringTrimUtil.stringTrimUtil(data.get("calury"));
        viewHolder.caluri.setText(calury);

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout rootView;
        TextView       name;
        TextView       xiaohao;
        TextView       unitTime;
        TextView       caluri;
        LinearLayout   calResultLayout;
    }
}
