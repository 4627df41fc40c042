/*
 * Binds StarEntity items to item_star rows showing a name and a round portrait. The name view is
 * hidden when the name is empty. A portrait tap opens FriendPageActivity with only the friendid
 * extra, taken from the item's userid. Each bind sets or clears the name visibility, the image and
 * the click listener, so recycled rows do not carry them over.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.StarEntity;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.view.ViewRoundImageView;

import java.util.List;

public class ClubStarAdapter extends BaseAdapter {
	private Context activityContext;
	/**
	 * Kept by reference; elements must be StarEntity instances, and changes appear after
	 * notifyDataSetChanged.
	 */
	private List dataSourceArray;

	public ClubStarAdapter(Context activityContext, List dataSourceArray) {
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
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_star, null);
			viewHolder = new ViewHolder();
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.portrait = (ViewRoundImageView) convertView.findViewById(R.id.portrait);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The cast throws ClassCastException if the list holds anything other than StarEntity.
		final StarEntity item = (StarEntity) getItem(position);
		// An empty or null name hides the view with GONE, so it takes no space. A later non-empty
		// name on a recycled row makes it visible again.
		if (!TextUtils.isEmpty(item.getName())) {
			viewHolder.nickname.setVisibility(View.VISIBLE);
			viewHolder.nickname.setText(item.getName());
		} else {
			viewHolder.nickname.setVisibility(View.GONE);
		}

		// A portrait containing ConstUtil.wx is used as a full URL. Others are prefixed with
		// ConstUtil.qiniu_picUrl. With no portrait, a recycled row's image and click listener
		// are cleared.
		if (!TextUtils.isEmpty(item.getPortrait())) {
			if(!TextUtils.isEmpty(item.getPortrait())&&item.getPortrait().indexOf(ConstUtil.wx)!=-1){
				viewHolder.portrait.setImageUrl(item.getPortrait(), ImageCacheManager.getInstance().getImageLoader());
			}else{
				viewHolder.portrait.setImageUrl(ConstUtil.qiniu_picUrl + item.getPortrait(), ImageCacheManager.getInstance()
						.getImageLoader());
			}
		
			// Only rows with a portrait get a tap target. On the logged-in user's own row the tap
			// does nothing.
			viewHolder.portrait.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!LoginInfo.getInstance(activityContext).getUserid().equals(item.getUserid())) {
						Intent intent = new Intent(activityContext, FriendPageActivity.class);
						intent.putExtra("friendid", item.getUserid());
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when activityContext
						// is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activityContext.startActivity(intent);
					}
				}
			});
		} else {
			viewHolder.portrait.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
			viewHolder.portrait.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Holds the two views each row binds; stored as the row's tag so recycling skips findViewById.
	 */
	static class ViewHolder {
		TextView nickname;
		ViewRoundImageView portrait;
	}
}
