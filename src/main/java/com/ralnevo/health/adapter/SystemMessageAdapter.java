/*
 * Shows system messages as list rows that reuse the recent-conversation layout, with a fixed
 * avatar and sender name and only the message text and time taken from each item. It keeps its own
 * reference to the message list. updateDatas swaps that reference and addAll appends to it, and
 * both refresh the list afterwards. getCount and getItem read from that same reference.
 */
package com.ralnevo.health.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.R;
import com.ralnevo.health.entity.SysMessageItem;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.DebugUtils;

import java.util.List;

public class SystemMessageAdapter extends BaseListAdapter<SysMessageItem> {
	private Context activityContext;
	private List<SysMessageItem> dataSourceArray;
	/**
	 * Log tag used when each row's JSON is written out in getView.
	 */
	private String TAG = SystemMessageAdapter.class.getSimpleName();

	public SystemMessageAdapter(Context ctx, List<SysMessageItem> datas) {
		super(ctx, datas);
		this.activityContext = ctx;
		this.dataSourceArray = datas;
	}

	/**
	 * Replaces the list reference without copying, so later changes the caller makes to that list
	 * show up here after the next refresh.
	 */
	public void updateDatas(List<SysMessageItem> list) {
		this.dataSourceArray = list;
		this.notifyDataSetChanged();
	}

	@Override
	public void addAll(List<SysMessageItem> subDatas) {
		this.dataSourceArray.addAll(subDatas);
		this.notifyDataSetChanged();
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The context is cast to Activity to reach its inflater, so the adapter must be built
			// with an Activity context or this cast fails.
			convertView = ((Activity) activityContext).getLayoutInflater().inflate(R.layout.item_message, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_recent_avatar = (ViewRoundImageView) convertView.findViewById(R.id.iv_recent_avatar);
			viewHolder.recent_unread = (TextView) convertView.findViewById(R.id.recent_unread);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.recent_msg_text = (TextView) convertView.findViewById(R.id.recent_msg_text);
			viewHolder.reply_from = (TextView) convertView.findViewById(R.id.reply_from);
			viewHolder.recent_time_text = (TextView) convertView.findViewById(R.id.recent_time_text);
			viewHolder.img_msg = (RoundCornerSmartImageView) convertView.findViewById(R.id.img_msg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each element is turned into text and parsed back into a SysMessageItem by fastjson, so
		// its toString must give JSON with those fields.
		String json = getItem(position).toString();
		DebugUtils.d(TAG, json);
		SysMessageItem item = JSONObject.parseObject(json, SysMessageItem.class);
		// 头像
		viewHolder.iv_recent_avatar.setDefaultImageResId(R.drawable.icon);
		// 名字
		viewHolder.tv_name.setText("健身坊");
		// 信息from
		viewHolder.reply_from.setVisibility(View.GONE);
		// 时间
		viewHolder.recent_time_text.setText(item.created_time);
		// 信息
		viewHolder.recent_msg_text.setText(item.content);
		// 消息数目
		viewHolder.recent_unread.setVisibility(View.GONE);
		// 是否是图片
		viewHolder.img_msg.setVisibility(View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ViewRoundImageView iv_recent_avatar;
		TextView recent_unread;
		TextView tv_name;
		TextView recent_msg_text;
		TextView reply_from;
		TextView recent_time_text;
		RoundCornerSmartImageView img_msg;
	}
}
