package com.ralnevo.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralnevo.health.R;
import com.ralnevo.health.entity.RecArticleEntity;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.List;

/**
 * Lists a club's links (articles, schedules, activities) by title. Callers fill the list with the
 * parsed response rows, so an item may be a JSON object rather than a RecArticleEntity; its
 * toString() is then parsed again as RecArticleEntity JSON.
 */
public class ClubRecArticleAdapter extends BaseAdapter {
	private Context activityContext;
	private List<RecArticleEntity> dataSourceArray;

	public ClubRecArticleAdapter(Context activityContext, List<RecArticleEntity> dataSourceArray) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_clubarticle, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Object obj = getItem(position);
		RecArticleEntity item;
		if (obj instanceof RecArticleEntity) {
			item = (RecArticleEntity) obj;
		} else {
			item = JSON.parseObject(String.valueOf(obj), RecArticleEntity.class);
		}
		// A link saved without a title (a schedule link) shows its address instead.
		String title = StringTrimUtil.stringTrimUtil(item == null ? null : item.getTitle());
		if (TextUtils.isEmpty(title) && item != null) {
			title = StringTrimUtil.stringTrimUtil(item.getUrl());
		}
		viewHolder.title.setText(title);
		return convertView;
	}

	static class ViewHolder {
		TextView title;
	}
}
