/*
 * Shows comments on rows of item_comment, reading CommentItem objects directly from the list given
 * to the constructor. Each row gets a portrait, a nickname, a time, and either the plain comment
 * text or a reply line built as HTML. Tapping the portrait opens FriendPageActivity for the
 * comment's author, unless that author is the logged-in user.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.CommentItem;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.ArrayList;

//评论列表适配器
public class CommentAdapter extends BaseAdapter {
	private Context activityContext;
	/**
	 * Created once from the constructor's context and reused for every inflated row.
	 */
	private LayoutInflater li;
	private ArrayList<CommentItem> dataSourceArray;

	public CommentAdapter(Context context, ArrayList<CommentItem> mData) {
		this.activityContext = context;
		this.dataSourceArray = mData;
		li = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows. getItem has no such
		// guard.
		if (dataSourceArray == null) return 0;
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
		ViewHolder commentHolder;
		if (convertView == null) {
			commentHolder = new ViewHolder();
			convertView = li.inflate(R.layout.item_comment, null);

			commentHolder.portrait = (ViewRoundImageView) convertView.findViewById(R.id.portrait);
			commentHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			commentHolder.comment = (TextView) convertView.findViewById(R.id.comment);
			commentHolder.createtime = (TextView) convertView.findViewById(R.id.createtime);


			convertView.setTag(commentHolder);
		} else {
			commentHolder = (ViewHolder) convertView.getTag();
		}


		final CommentItem comment = (CommentItem) getItem(position);
		String type = StringTrimUtil.stringTrimUtil(comment.type);
		// The portrait string is trimmed before the ConstUtil.wx test. If it contains ConstUtil.wx
		// it is a full URL; otherwise it is a path appended to ConstUtil.qiniu_picUrl.
		String url = StringTrimUtil.stringTrimUtil(comment.userheadportrait);

		if (url.indexOf(ConstUtil.wx) != -1) {
			commentHolder.portrait.setImageUrl(url,
					ImageCacheManager.getInstance().getImageLoader());
		} else {
			commentHolder.portrait
					.setImageUrl(ConstUtil.qiniu_picUrl + url,
							ImageCacheManager.getInstance().getImageLoader());
		}
		// A new listener is set on each bind and replaces the one from the row's earlier use, so a
		// recycled row opens the current comment's author.
		commentHolder.portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logged-in id is read when the tap happens, not when the row is bound.
				String userid = LoginInfo.getInstance(activityContext).getUserid();
				String commentuserid = StringTrimUtil.stringTrimUtil(comment.getCommentuserid());
				//不是本人
				if (!userid.equals(commentuserid)) {
					Intent intent = new Intent(activityContext, FriendPageActivity.class);
					// FriendPageActivity receives the trimmed author id as "friendid" and the
					// author's nickname as "nickname".
					intent.putExtra("friendid", commentuserid);
					intent.putExtra("nickname", comment.getCommentusernickname());
					activityContext.startActivity(intent);
				}
			}
		});
		commentHolder.nickname.setText(comment.commentusernickname);

		commentHolder.createtime.setText(comment.created_time);

		// Type "1" is a direct comment and shows commentcontent. Any other type, including an
		// empty one, renders as 回复 + the replied-to nickname in #e6bb0d + ":" + replycontent. For
		// example, nickname "Tom" and content "ok" give 回复Tom:ok with Tom coloured.
		if (!TextUtils.isEmpty(type) && type.equals("1")) { //这个是 直接评论

			commentHolder.comment.setText(comment.commentcontent);
		} else {
			String showText = "回复<font color='#e6bb0d'>" + comment.commentreplyusernickname + "</font>:" + comment.replycontent;
			commentHolder.comment.setText(Html.fromHtml(showText));
		}

		return convertView;
	}

	/**
	 * Holds the four views that getView fills on each bind.
	 */
	static class ViewHolder {
		ViewRoundImageView portrait;
		TextView nickname;
		TextView comment;
		TextView createtime;
	}

}
