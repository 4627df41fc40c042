/*
 * Binds a list of fan and follow entries to activity_fans_item rows, each showing a portrait, a
 * nickname, a sex icon beside the birthday and a follow-state icon. Tapping the portrait opens
 * FriendPageActivity for any user other than the logged-in one. Tapping the state icon posts to
 * ConstUtil.delefans or ConstUtil.fansCreate depending on the row's current flag. A success
 * response updates both the icon and the item's "flag", so later binds agree with the server.
 * ViewHolder caches each row's views so recycled rows skip the lookups.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Fans;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.MessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionAdapter extends BaseAdapter {
	private Context activityContext;
	/**
	 * Kept by reference: getCount and getItem read it live, so the owner changes this list and
	 * then calls notifyDataSetChanged.
	 */
	private List dataSourceArray;

	public AttentionAdapter(Context activityContext, List dataSourceArray) {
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
		// Ids are positions, so an item's id changes when items before it are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered. Because rows are reused, the
		// code below sets or clears each view's state so a row does not show the previous item's
		// data.
		if (convertView == null) {
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.activity_fans_item, null);
			viewHolder = new ViewHolder();
			viewHolder.itemR = (RelativeLayout) convertView.findViewById(R.id.itemR);
			viewHolder.portrait = (ViewRoundImageView) convertView.findViewById(R.id.portrait);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.age = (TextView) convertView.findViewById(R.id.age);
			viewHolder.fansstate = (ImageView) convertView.findViewById(R.id.fansstate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each list item's toString() must yield Fans JSON. It is parsed again on every bind; a
		// follow's new flag is written back into the item, so the items are JSON objects.
		final Object listItem = getItem(position);
		String json = listItem.toString();
		final Fans data = JSONObject.parseObject(json, Fans.class);
		String imageUrl = data.getPortrait();
		if (!TextUtils.isEmpty(imageUrl)) {
			// A portrait containing ConstUtil.wx is a full URL and is used as is. Anything else is
			// a key appended to ConstUtil.qiniu_picUrl. An empty portrait clears the image and the
			// click listener that a recycled row may hold.
			if(imageUrl.indexOf(ConstUtil.wx)!=-1){
				viewHolder.portrait.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader());
			}else{
				viewHolder.portrait.setImageUrl(ConstUtil.qiniu_picUrl + imageUrl, ImageCacheManager.getInstance()
						.getImageLoader());
			}
			// The listener captures this bind's data, and the own-user check runs at click time,
			// so tapping your own portrait does nothing.
			viewHolder.portrait.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String loginId = LoginInfo.getInstance(activityContext).getUserid();
					String userId = data.getId();
					// The target id is id, falling back to userid when id is empty; getParams
					// below chooses fansid the same way.
					if (TextUtils.isEmpty(userId)) {
						userId = data.getUserid();
					}
					if (!loginId.equals(userId)) {
						Intent intent = new Intent(activityContext, FriendPageActivity.class);
						intent.putExtra("friendid", userId);
						intent.putExtra("nickname", data.getNickname());
						activityContext.startActivity(intent);
					}
				}
			});
		} else {
			viewHolder.portrait.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
			viewHolder.portrait.setOnClickListener(null);
		}
		viewHolder.nickname.setText(data.getNickname());
		
		// sex must be empty or an integer string. "1" picks the man icon; anything else, including
		// empty (usersex stays 0) or "2", picks the woman icon. A non-numeric value makes parseInt
		// throw NumberFormatException.
		String sex = data.getSex();
		int usersex = 0;
		if(!TextUtils.isEmpty(sex)){
			usersex = Integer.parseInt(sex);
		}
		if(usersex == 1){
			Drawable img = activityContext.getResources().getDrawable(R.drawable.show_man);
			// setCompoundDrawables draws with the bounds as given, so they are set to the
			// drawable's minimum size first; without bounds the icon would not show.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			viewHolder.age.setCompoundDrawables(img, null, null, null);
		}else{
			Drawable img = activityContext.getResources().getDrawable(R.drawable.show_woman);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			viewHolder.age.setCompoundDrawables(img, null, null, null);
		}
		// The birthday string is shown as is in the age view, after the sex icon.
		viewHolder.age.setText(data.getBirthday());
		final String isattention =data.getFlag();
		// Mutable holder so the click callbacks can track the follow state after each request
		final String[] fansState = new String[]{isattention};
		// Same id resolution as the portrait click; it decides whether this row is the logged-in
		// user's own.
		String loginId = LoginInfo.getInstance(activityContext).getUserid();
		String userId = data.getId();
		if (TextUtils.isEmpty(userId)) {
			userId = data.getUserid();
		}
		// No follow icon is set on your own row or for flags outside 1 to 4; the icon a recycled
		// row holds is cleared first.
		viewHolder.fansstate.setImageDrawable(null);
		if (!loginId.equals(userId)) {
			if ("1".equals(isattention)||"3".equals(isattention)) {
				viewHolder.fansstate.setImageResource(R.drawable.show_guanzhu);
			} else if ("4".equals(isattention)) {
				viewHolder.fansstate.setImageResource(R.drawable.show_yiguanzhu);
			} else if ("2".equals(isattention)) {
				viewHolder.fansstate.setImageResource(R.drawable.show_xianghuguanzhu);
			}
		}
		final ViewHolder holder=viewHolder;
		// Example: a row bound with flag 3 is followed, so fansCreate succeeds and the flag
		// becomes 2. A second tap unfollows, so delefans succeeds and the flag goes back to 3.
		viewHolder.fansstate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Flag 2 or 4 takes the unfollow path through ConstUtil.delefans. Any other flag,
				// including null, posts to ConstUtil.fansCreate.
				if ("2".equals(fansState[0]) || "4".equals(fansState[0])) {
					// When HealthApp.netWorkAbleUse is false, only a check-your-network toast is
					// shown and no request is queued.
					if (!HealthApp.netWorkAbleUse) {
						MessageUtils.showToast("请检查您的网络");
					} else {
						RequestManager requestManager = RequestManager.getInstance(activityContext);

						StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.delefans,
								new Response.Listener<String>() {
									public void onResponse(String response) {
										if (null != response && !"".equals(response)) {
											Map<String, Object> map = JSONObject.parseObject(response, Map.class);
											Integer state = (Integer) map.get("state");
											// On state 1000 the icon returns to show_guanzhu and
											// the flag steps back: 2 becomes 3 and 4 becomes 1.
											// State 1004 shows a retry-later toast, and any other
											// state shows a no-permission toast; both leave the
											// flag unchanged.
											if (state == 1000) {
												holder.fansstate.setImageResource(R.drawable.show_guanzhu);
												if(fansState[0].equals("2")){
													fansState[0] = "3";
												}else{
													fansState[0] = "1";
												}
												((Map<String, Object>) listItem).put("flag", fansState[0]);
											} else if (state == 1004) {
												MessageUtils.showToast("系统异常,稍后重试");
											}else{
												MessageUtils.showToast("您无此权限");
											}
										}
									}
								}, new Response.ErrorListener() {
									// Network errors are ignored, so the icon and flag stay as
									// they were and no message appears.
									public void onErrorResponse(VolleyError error) {
									}
								}) {
							// Volley calls getParams while building the POST body, so the login
							// userid and usertoken are read at send time.
							protected Map<String, String> getParams() throws AuthFailureError {
								LoginInfo loginInfo = LoginInfo.getInstance(activityContext);
								Map<String, String> params = new HashMap<String, String>();
								params.put("userid", loginInfo.getUserid());
								params.put("usertoken", loginInfo.getUsertoken());
								if (!TextUtils.isEmpty(data.getId())) {
									params.put("fansid", data.getId());
								} else {
									params.put("fansid", data.getUserid());
								}
								return params;
							}
						};
						requestManager.addToRequestQueue(request, getClass().getSimpleName());
					}
				} else {
					if (!HealthApp.netWorkAbleUse) {
						MessageUtils.showToast("请检查您的网络");
					} else {
						RequestManager requestManager = RequestManager.getInstance(activityContext);

						StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.fansCreate,
								new Response.Listener<String>() {
									public void onResponse(String response) {
										if (null != response && !"".equals(response)) {
											Map<String, Object> map = JSONObject.parseObject(response, Map.class);
											Integer state = (Integer) map.get("state");
											// On state 1000, flag 3 becomes 2 with
											// show_xianghuguanzhu. Any other flag, for example 1
											// or null, becomes 4 with show_yiguanzhu.
											if (state == 1000) {
												if ("3".equals(fansState[0])) {
													fansState[0] = "2";
													holder.fansstate.setImageResource(R.drawable.show_xianghuguanzhu);
												} else {
													fansState[0] = "4";
													holder.fansstate.setImageResource(R.drawable.show_yiguanzhu);
												}
												((Map<String, Object>) listItem).put("flag", fansState[0]);

											} else if (state == 1004) {
												MessageUtils.showToast("系统异常,稍后重试");
											}else{
												MessageUtils.showToast("您无此权限");
											}
										}
									}
								}, new Response.ErrorListener() {
									public void onErrorResponse(VolleyError error) {
									}
								}) {
							// Same parameters as the unfollow request: fansid is the row's id, or
							// its userid when id is empty.
							protected Map<String, String> getParams() throws AuthFailureError {
								LoginInfo loginInfo = LoginInfo.getInstance(activityContext);
								Map<String, String> params = new HashMap<String, String>();
								params.put("userid", loginInfo.getUserid());
								params.put("usertoken", loginInfo.getUsertoken());
								if (!TextUtils.isEmpty(data.getId())) {
									params.put("fansid", data.getId());
								} else {
									params.put("fansid", data.getUserid());
								}
								return params;
							}
						};
						requestManager.addToRequestQueue(request, getClass().getSimpleName());
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Views of one inflated row, stored as the row's tag by getView and read back when the row is
	 * recycled.
	 */
	static class ViewHolder {
		RelativeLayout itemR;
		ViewRoundImageView portrait;
		
		TextView nickname;
		TextView age;
		ImageView fansstate;
	}
}
