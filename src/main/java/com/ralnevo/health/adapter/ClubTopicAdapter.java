/*
 * Binds club-section posts to rows of item_clubtopic. Each list element is turned into a string
 * and parsed as JSON into a ClubTopicEntity every time its row is drawn. The parsed fields are
 * then written into views cached in a ViewHolder, which is stored as the row's tag. Portraits go
 * through the shared ImageCacheManager loader, either as given or prefixed with
 * ConstUtil.qiniu_picUrl.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.ClubTopicEntity;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.ViewRoundImageView;

import java.util.List;

/**
 * 圈子板块帖子列表
 */
public class ClubTopicAdapter extends BaseAdapter {
	private Context activityContext;
	/**
	 * Held as passed, not copied. Each element's toString() must yield JSON that parses into a
	 * ClubTopicEntity.
	 */
	private List dataSourceArray;

	public ClubTopicAdapter(Context context, List mData) {
		this.activityContext = context;
		this.dataSourceArray = mData;

	}

	@Override
	public int getCount() {
		// Reads the list directly, so it must not be null.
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
		notifyDataSetChanged();
		ViewHolder holder = null;
		// A new row is inflated only when the ListView offers no recycled view. The tag set below
		// lets a reused row skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(activityContext).inflate(
					R.layout.item_clubtopic, null);
			holder = new ViewHolder();
			holder.clubposcontent = (TextView) convertView
					.findViewById(R.id.clubposcontent);
			holder.clubpostsnumber = (TextView) convertView
					.findViewById(R.id.clubpostsnumber);
			holder.created_time = (TextView) convertView
					.findViewById(R.id.created_time);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			holder.portrait = (ViewRoundImageView) convertView
					.findViewById(R.id.portrait);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String json = getItem(position).toString();
		ClubTopicEntity clubTopicEntity = JSON.parseObject(json,
				ClubTopicEntity.class);
		if (!TextUtils.isEmpty(clubTopicEntity.getPortrait())) {
			// A portrait containing ConstUtil.wx is used as a full URL. Any other value is treated
			// as a path and appended to ConstUtil.qiniu_picUrl, so "a.jpg" becomes qiniu_picUrl +
			// "a.jpg".
			if (clubTopicEntity.getPortrait().indexOf(ConstUtil.wx) != -1) {
				holder.portrait.setImageUrl(clubTopicEntity.getPortrait(),
						ImageCacheManager.getInstance().getImageLoader());
			} else {
				holder.portrait
						.setImageUrl(ConstUtil.qiniu_picUrl
								+ clubTopicEntity.getPortrait(),
								ImageCacheManager.getInstance().getImageLoader());
			}
		}
		// The title is preferred over the content. In either one, the two-character sequence
		// backslash-n is replaced by a real newline, so "a\nb" shows on two lines. The entity is
		// updated too, but it is discarded after this call.
		if (!TextUtils.isEmpty(clubTopicEntity.getClubpoststitle())) {
			String clubpoststitle = clubTopicEntity.getClubpoststitle()
					.replace("\\n", "\n");
			clubTopicEntity.setClubpoststitle(clubpoststitle);
			holder.clubposcontent.setText(clubTopicEntity.getClubpoststitle());
		} else {
			String clubposcontent = clubTopicEntity.getClubposcontent()
					.replace("\\n", "\n");
			clubTopicEntity.setClubposcontent(clubposcontent);
			holder.clubposcontent.setText(clubTopicEntity.getClubposcontent());
		}
		// Hiding the nickname view when it is empty keeps a reused row from showing the previous
		// post's name.
		if (!TextUtils.isEmpty(clubTopicEntity.getNickname())) {
			holder.nickname.setVisibility(View.VISIBLE);
			holder.nickname.setText(clubTopicEntity.getNickname());

		} else {
			holder.nickname.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(clubTopicEntity.getCreated_time())) {
			holder.created_time.setText(clubTopicEntity.getCreated_time());
		}
		if (!TextUtils.isEmpty(clubTopicEntity.getClubpostsnumber())) {
			holder.clubpostsnumber.setText(clubTopicEntity.getClubpostsnumber());
		}

		return convertView;
	}

	/**
	 * Caches the row's views so that getView looks each one up once per inflated row.
	 */
	static class ViewHolder {
		RelativeLayout myClubR;
		TextView clubposcontent;
		TextView created_time;
		TextView clubpostsnumber;
		TextView nickname;
		ViewRoundImageView portrait;
	}
}
