/*
 * Lists club members using the same activity_clubadmin_item row layout as the admin list, binding
 * the nickname, the portrait and a trailing icon. The trailing icon depends only on whether
 * clubusertype is present, and the role label is not written here. Tapping a portrait opens
 * FriendPageActivity for the member keyed by clubmemberuserid, except on the logged-in user's own
 * row.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.ClubMember;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.view.ViewRoundImageView;

import java.util.List;

public class ClubMemberAdapter extends BaseAdapter {
	private Context activityContext;
	/**
	 * Kept by reference; elements must be ClubMember instances, and changes appear after
	 * notifyDataSetChanged.
	 */
	private List dataSourceArray;

	public ClubMemberAdapter(Context activityContext, List dataSourceArray) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated only when no recycled view is offered; the ViewHolder tag carries the
		// looked-up views across reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.activity_clubadmin_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.memeberType = (TextView) convertView.findViewById(R.id.memeberType);
			viewHolder.touxiang = (ViewRoundImageView) convertView.findViewById(R.id.touxiang);
			viewHolder.rootR=(RelativeLayout) convertView.findViewById(R.id.rootR);
			viewHolder.nextBtn=(ImageView) convertView.findViewById(R.id.nextBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ClubMember item = (ClubMember) getItem(position);
		// Set on every bind, so a null nickname clears a recycled row's text instead of keeping
		// it.
		viewHolder.nickname.setText(item.getNickname());
		// A portrait containing ConstUtil.wx is used as a full URL. Others are prefixed with
		// ConstUtil.qiniu_picUrl. An empty portrait clears a recycled row's image.
		if (!TextUtils.isEmpty(item.getPortrait())) {
			if(item.getPortrait().indexOf(ConstUtil.wx)!=-1){
				viewHolder.touxiang.setImageUrl(item.getPortrait(), ImageCacheManager.getInstance().getImageLoader());
			}else{
				viewHolder.touxiang.setImageUrl(ConstUtil.qiniu_picUrl + item.getPortrait(), ImageCacheManager.getInstance()
						.getImageLoader());
			}
		} else {
			viewHolder.touxiang.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
		}
		// Any non-empty clubusertype shows club_memeberlist_menu, and an empty or null one shows
		// signin_next. Both branches overwrite whatever icon a recycled row had.
		if (!TextUtils.isEmpty(item.getClubusertype())) {
			viewHolder.nextBtn.setImageResource(R.drawable.club_memeberlist_menu);
		}else{
			viewHolder.nextBtn.setImageResource(R.drawable.signin_next);
		}
		viewHolder.touxiang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String loginId = LoginInfo.getInstance(activityContext).getUserid();
				// Compared with the logged-in userid when tapped; equal ids start nothing.
				String id = item.getClubmemberuserid();
				if (!loginId.equals(id)) {
					Intent intent = new Intent(activityContext, FriendPageActivity.class);
					intent.putExtra("friendid", id);
					intent.putExtra("nickname", item.getNickname());
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when activityContext is
					// not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activityContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView nickname;
		TextView memeberType;
		RelativeLayout rootR;
		ViewRoundImageView touxiang;
		ImageView nextBtn;
	}
}
