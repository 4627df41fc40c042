/*
 * Binds a list of Message replies to item_message rows that show the sender's avatar, name, time
 * and text, a source label and an optional attached picture. getView reparses each element's
 * toString as JSON into a Message, then fills a ViewHolder cached on the row. Images load through
 * the loader from the shared ImageCacheManager.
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
import com.ralnevo.health.entity.Message;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.DebugUtils;

import java.util.List;

/**
 * 回复适配器
 * 
 */
public class ReplyAdapter extends BaseListAdapter<Message>{
	private String TAG = ReplyAdapter.class.getSimpleName();
	/**
	 * This adapter's own reference to the list. updateDatas replaces it and addAll appends into
	 * it, so a list passed in by a caller is changed.
	 */
	private List<Message> dataSourceArray;
	private Context activityContext;

	public ReplyAdapter(Context ctx, List<Message> datas) {
		super(ctx,datas);
		this.activityContext = ctx;
		this.dataSourceArray = datas;
	}
	
	public void updateDatas(List<Message> list) {
		this.dataSourceArray = list;
		notifyDataSetChanged();
	}
	
	@Override
	public void addAll(List<Message> subDatas) {
		this.dataSourceArray.addAll(subDatas);
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			// The inflater comes from the context cast to Activity, so the adapter must be built
			// with an Activity.
			convertView = ((Activity)activityContext).getLayoutInflater().inflate(R.layout.item_message, null);
			holder = new ViewHolder();
			holder.iv_recent_avatar = (ViewRoundImageView) convertView.findViewById(R.id.iv_recent_avatar);
			holder.recent_unread = (TextView) convertView.findViewById(R.id.recent_unread);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.recent_msg_text = (TextView) convertView.findViewById(R.id.recent_msg_text);
			holder.reply_from = (TextView) convertView.findViewById(R.id.reply_from);
			holder.recent_time_text = (TextView) convertView.findViewById(R.id.recent_time_text);
			holder.img_msg = (RoundCornerSmartImageView) convertView.findViewById(R.id.img_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String json = getItem(position).toString();
		DebugUtils.d(TAG, "reply item:" +json);
		Message item = JSONObject.parseObject(json, Message.class);
		
		// An avatar containing ConstUtil.wx is loaded as a full URL; any other value, an empty one
		// included, gets the ConstUtil.qiniu_picUrl prefix.
		if (!TextUtils.isEmpty(item.userportrait) && item.userportrait.indexOf(ConstUtil.wx) != -1) {
			holder.iv_recent_avatar.setImageUrl(item.userportrait,  ImageCacheManager.getInstance().getImageLoader());
		} else {
			holder.iv_recent_avatar.setImageUrl(ConstUtil.qiniu_picUrl+item.userportrait,  ImageCacheManager.getInstance().getImageLoader());
		}
		holder.tv_name.setText(item.username);
		holder.recent_time_text.setText(item.trendscommenttime);
		holder.recent_msg_text.setText(item.trendscommentcontent);
		// The unread badge is always hidden in this list.
		holder.recent_unread.setVisibility(View.GONE);

		//来自
		String sourceFrom=item.type;
		// The label is shown whenever type is non-empty; its text is set only for "trendscomment",
		// "coursecomment" and "clubcomment".
		if(!TextUtils.isEmpty(sourceFrom)){
			holder.reply_from.setVisibility(View.VISIBLE);
			if(sourceFrom.equals("trendscomment")){
				holder.reply_from.setText("来自秀一秀");
			}else if(sourceFrom.equals("coursecomment")){
				holder.reply_from.setText("来自训练营话题");
			}else if(sourceFrom.equals("clubcomment")){
				holder.reply_from.setText("来自俱乐部帖子");
			}
		}else{
			holder.reply_from.setVisibility(View.GONE);
		}
		
		//图片
		if(!TextUtils.isEmpty(item.trendphoto)){
			// A picture key is prefixed with ConstUtil.qiniu_picUrl. With no key the view is
			// hidden, so a recycled row does not show an old picture.
			holder.img_msg.setVisibility(View.VISIBLE);
			holder.img_msg.setImageUrl(ConstUtil.qiniu_picUrl+ item.trendphoto,ImageCacheManager.getInstance().getImageLoader());
		}else{
			holder.img_msg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation, so that rebinding skips findViewById.
	 */
	static class ViewHolder {
		ViewRoundImageView iv_recent_avatar;
		TextView recent_unread,tv_name,recent_msg_text,recent_time_text;
		RoundCornerSmartImageView img_msg;
		TextView reply_from;
	}
}
