/*
 * Shows notifications that someone praised a trend or followed the user, one row per PraiseInfo.
 * Each row has an avatar, a name, a time, a fixed message chosen by type, an optional course
 * source line and an optional trend photo. Rows reuse a ViewHolder stored in the view tag, and
 * each bind reparses the element from its JSON text. The list is held in dataSourceArray, which
 * updateDatas replaces and addAll appends to; getCount and getItem read that field.
 */
package com.ralnevo.health.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.PraiseInfo;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.DebugUtils;

import java.util.List;

public class PraiseAdapter extends BaseListAdapter<PraiseInfo>
{
	private Context activityContext;
	private List<PraiseInfo> dataSourceArray;

	public void updateDatas(List<PraiseInfo> list){
		dataSourceArray = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends to whatever list this adapter currently holds, then redraws. The caller's list
	 * object is therefore changed in place.
	 */
	@Override
	public void addAll(List<PraiseInfo> subDatas)
	{
		dataSourceArray.addAll(subDatas);
		notifyDataSetChanged();
	}
	
	private String TAG = PraiseAdapter.class.getSimpleName();

	public PraiseAdapter(Context ctx, List<PraiseInfo> datas)
	{
		super(ctx, datas);
		activityContext = ctx;
		dataSourceArray = datas;
	}

	@Override
	public int getCount()
	{
		return dataSourceArray.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataSourceArray.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			// The context must be an Activity, since its layout inflater is reached through a
			// cast.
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
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String json = getItem(position).toString();
		DebugUtils.d(TAG, json);
		PraiseInfo item = JSONObject.parseObject(json, PraiseInfo.class);
        
		// A portrait that contains the ConstUtil.wx text is used as a full URL. Any other value,
		// including an empty one, is appended to the picture host prefix.
		if (!TextUtils.isEmpty(item.userportrait) && item.userportrait.indexOf(ConstUtil.wx) != -1)
		{
			viewHolder.iv_recent_avatar.setImageUrl(item.userportrait, ImageCacheManager.getInstance().getImageLoader());
		}
		else
		{
			viewHolder.iv_recent_avatar.setImageUrl(ConstUtil.qiniu_picUrl + item.userportrait,
					ImageCacheManager.getInstance().getImageLoader());
		}
		
		viewHolder.tv_name.setText(item.username);
		viewHolder.recent_time_text.setText(item.favoritetime);
		// Only type "trends" gives the praise text. Every other type, null included, gives the
		// follow text.
		if("trends".equals(item.type)){
			viewHolder.recent_msg_text.setText("赞了您");
		}else{
			viewHolder.recent_msg_text.setText("关注您");
		}
		
		// Visibility of the source line and of the photo is set in both branches, so a recycled
		// row never keeps the previous item's line or picture.
		if(!TextUtils.isEmpty(item.coursetitle)) {
			viewHolder.reply_from.setVisibility(View.VISIBLE);
			viewHolder.reply_from.setText("来自 "+item.coursetitle);
		}
		else
			viewHolder.reply_from.setVisibility(View.GONE);
		
		// Hidden on every bind, so no row shows an unread marker.
		viewHolder.recent_unread.setVisibility(View.GONE);
		
		if(!TextUtils.isEmpty(item.trendphoto)){
			viewHolder.img_msg.setVisibility(View.VISIBLE);
			viewHolder.img_msg.setImageUrl(ConstUtil.qiniu_picUrl + item.trendphoto,
					ImageCacheManager.getInstance().getImageLoader());
		}else{
			viewHolder.img_msg.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder
	{
		ViewRoundImageView iv_recent_avatar;
		TextView recent_unread;
		TextView tv_name;
		TextView recent_msg_text;
		TextView reply_from;
		TextView recent_time_text;
		RoundCornerSmartImageView img_msg;
	}
}
