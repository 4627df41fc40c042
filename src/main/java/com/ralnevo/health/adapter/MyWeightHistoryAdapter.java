/*
 * Shows a list of weight records, one row per element, where each element is a Map whose "day" and
 * "weight" values fill two text views. Rows are recycled through a ViewHolder kept in the view
 * tag, and each call reads the list given to the constructor directly.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevo.health.R;

import java.util.List;
import java.util.Map;

public class MyWeightHistoryAdapter extends BaseAdapter
{
	private Context activityContext;

	private List dataSourceArray;
	public static final int CANCEL = 0, ENSURE = 1;


	public MyWeightHistoryAdapter(Context activityContext, List dataSourceArray)
	{
		this.activityContext = activityContext;
		this.dataSourceArray = dataSourceArray;
	}

	@Override
	public int getCount()
	{
		return dataSourceArray.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.activity_weight_history_item, null);
			viewHolder = new ViewHolder();
			viewHolder.day = (TextView) convertView.findViewById(R.id.day);
			viewHolder.weight = (TextView) convertView.findViewById(R.id.weight);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Elements must be Maps, or the cast throws ClassCastException. String.valueOf and string
		// concatenation turn a missing key into the text "null", so an absent weight shows
		// "nullkg".
		Map itemData = (Map) dataSourceArray.get(position);
		viewHolder.day.setText(String.valueOf(itemData.get("day")));
		viewHolder.weight.setText(itemData.get("weight") + "kg");
        
		return convertView;
	}


	static class ViewHolder
	{
		TextView day;
		TextView weight;

	}



}
