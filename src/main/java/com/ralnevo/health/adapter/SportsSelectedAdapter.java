/*
 * Displays the sports already chosen, one row per map in the list, reading the "sportName",
 * "xiaohao", "unitTime" and "calury" keys and trimming each value before it is shown. Rows are
 * recycled through convertView with a tag-held ViewHolder, and nothing in this adapter reacts to
 * taps.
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

public class SportsSelectedAdapter extends BaseAdapter {
	private Context activityContext;
	private List dataSourceArray;
	private TimerPickerPop pop;	
	public static final int ENSURE = 1;
	public static final int CANCEL = 0;
	
	public SportsSelectedAdapter(Context activityContext, List dataSourceArray) {
		this.activityContext = activityContext;
		this.dataSourceArray = dataSourceArray;
	}

	@Override
	public int getCount() {
		return dataSourceArray.size();
	}

	/**
	 * Returns the position itself rather than the map; getView reads the list directly instead.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates the row and looks up its views only for a fresh row; a recycled row already
		// carries its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.activity_sports_selected_item, null);
			viewHolder = new ViewHolder();
			viewHolder.calResultLayout = (LinearLayout) convertView.findViewById(R.id.calResultLayout);
			viewHolder.caluri = (TextView) convertView.findViewById(R.id.caluri);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.unitTime = (TextView) convertView.findViewById(R.id.unitTime);
			viewHolder.xiaohao = (TextView) convertView.findViewById(R.id.xiaohao);
			viewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.rootView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each element must be a Map; its keys match the Bundle keys that SportsAdapter sends for
		// a chosen duration.
		Map map = (Map) dataSourceArray.get(position);
		
		String sportName = StringTrimUtil.stringTrimUtil(map.get("sportName"));
		viewHolder.name.setText(sportName);
		
		String xiaohao =StringTrimUtil.stringTrimUtil(map.get("xiaohao"));
		viewHolder.xiaohao.setText(xiaohao);
		
		String unitTime = StringTrimUtil.stringTrimUtil(map.get("unitTime"));
		viewHolder.unitTime.setText(unitTime);
		
		// Every text field is set on each call, so a recycled row never keeps values from its
		// previous position.
		String calury = StringTrimUtil.stringTrimUtil(map.get("calury"));
		viewHolder.caluri.setText(calury);
		return convertView;
	}

	static class ViewHolder {
		LinearLayout calResultLayout;
		TextView caluri;
		TextView name;
		TextView unitTime;
		TextView xiaohao;
		RelativeLayout rootView;
	}
}
