/*
 * Lists tag types by name, parsing each list element's text form as JSON into a TagType and
 * showing its trimmed name in the single TextView of a recycled row.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.R;
import com.ralnevo.health.entity.TagType;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.List;

public class TagTypeAdapter extends BaseAdapter {
	private Context activityContext;
	private List dataSourceArray;

	public TagTypeAdapter(Context activityContext, List dataSourceArray) {
		this.activityContext = activityContext;
		this.dataSourceArray = dataSourceArray;
	}

	@Override
	public int getCount() {
		return dataSourceArray.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSourceArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a fresh row is inflated and given a holder; a recycled one already carries it in
		// its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.activity_tagtype_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tagname = (TextView) convertView.findViewById(R.id.tagname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reads the list directly; each element's toString must be JSON that fastjson can map to
		// TagType.
		String json = dataSourceArray.get(position).toString();
		TagType item = JSONObject.parseObject(json, TagType.class);
		viewHolder.tagname.setText(StringTrimUtil.stringTrimUtil(item.getName()));
		return convertView;
	}

	static class ViewHolder {
		TextView tagname;
	}
}
