/*
 * Binds a list of recommended users to rows that each show a portrait, nickname, follow-state
 * button and up to three trend pictures. getView turns each list element into a
 * RecommendUserEntity by parsing its toString as JSON, then fills a ViewHolder cached on the row.
 * The first row also shows a tip header, and the last row shows a link to the full recommendation
 * screen. Tapping the follow button posts a follow or unfollow request through RequestManager; on
 * a reply with state 1000 it flips the row's local flag and icon. Picture taps open the trend
 * detail through turnToTrendDetail.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.RecommendUserEntity;
import com.ralnevo.health.entity.Terminal;
import com.ralnevo.health.entity.Trend;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.activity.MainActivity;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
import com.ralnevo.health.ui.activity.RecommendUserActivity;
import com.ralnevo.health.ui.view.CircleImageView;
import com.ralnevo.health.utils.MessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐用户列表
 * 
 */
public class RecommendUserAdapter extends BaseListAdapter<RecommendUserEntity> {

	/**
	 * Backing list for every count and lookup. Its elements are read through toString, so each
	 * must print as JSON that maps onto RecommendUserEntity. addAll appends into this same list
	 * object, so a list a caller passed in is changed.
	 */
	private List dataSourceArray;
	LayoutInflater inflater;
	private Context activityContext;
	/**
	 * options uses the picture placeholder for trend images and portraitOptions the portrait
	 * placeholder; both cache in memory and on disk and decode as RGB_565, which takes two bytes
	 * per pixel instead of four.
	 */
	private DisplayImageOptions options, portraitOptions;

	public RecommendUserAdapter(Context c, List mlist) {
		super(c);
		this.activityContext = c;
		this.dataSourceArray = mlist;
		inflater = LayoutInflater.from(c);
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(c);
		// The ImageLoader singleton is shared across the app, so it is initialised with the
		// default configuration only if no earlier caller has done so.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(config);
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_pic_fail)
				.showImageOnFail(R.drawable.load_pic_fail).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		portraitOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_portait)
				.showImageOnFail(R.drawable.load_portait).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Swaps in the new list object rather than copying it, then redraws; later addAll calls append
	 * to this new list.
	 */
	public void updateDatas(List<RecommendUserEntity> list) {
		this.dataSourceArray = list;
		notifyDataSetChanged();
	}

	@Override
	public void addAll(List<RecommendUserEntity> subDatas) {
		dataSourceArray.addAll(subDatas);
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
		// The row position doubles as the id, so an id changes whenever items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views are looked up once into a ViewHolder kept as the
		// tag. A recycled row reuses that holder, so every branch below must reset anything a
		// previous user's row may have set.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.activity_recommenduser_item,
					null, false);
			holder = new ViewHolder();
			holder.fansstate = (ImageView) convertView.findViewById(R.id.attention_state);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.portrait = (CircleImageView) convertView.findViewById(R.id.portrait);
			holder.picture_one = (ImageView) convertView.findViewById(R.id.picture_one);
			holder.picture_two = (ImageView) convertView.findViewById(R.id.picture_two);
			holder.picture_three =(ImageView) convertView.findViewById(R.id.picture_three);
			holder.recommendUserTip = (TextView) convertView.findViewById(R.id.recommendUserTip);
			holder.look_more_layout = (RelativeLayout) convertView.findViewById(R.id.look_more_layout);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The tip header shows only above the first row. Example: with 5 users, row 0 shows it and
		// rows 1 to 4 hide it.
		if(position==0){
			holder.recommendUserTip.setVisibility(View.VISIBLE);
		}else{
			holder.recommendUserTip.setVisibility(View.GONE);
		}
		// The 'look more' footer shows only on the last row. With 5 users that is position 4; with
		// a single user, row 0 shows both the header and the footer.
		if(position==dataSourceArray.size()-1){
			holder.look_more_layout.setVisibility(View.VISIBLE);
			holder.look_more_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(activityContext, RecommendUserActivity.class);
					activityContext.startActivity(intent);
				}
			});
		}else{
			holder.look_more_layout.setVisibility(View.GONE);
		}
		
		// Each element is reparsed from its JSON text on every bind, so the entity and its
		// terminal are new objects on each call and nothing set on them here survives to the next
		// bind.
		String json = getItem(position).toString();
		RecommendUserEntity item = JSON.parseObject(json,RecommendUserEntity.class);
		final Terminal terminal = item.terminal;
		
		//头像
		if (!TextUtils.isEmpty(terminal.getPortrait())) {
			// A portrait value containing ConstUtil.wx is used as a full URL; any other value is
			// treated as a key and prefixed with ConstUtil.qiniu_picUrl.
			if (terminal.getPortrait().indexOf(ConstUtil.wx) != -1) {
				ImageLoader.getInstance().displayImage(terminal.getPortrait(),holder.portrait, portraitOptions);
			} else {
				ImageLoader
						.getInstance()
						.displayImage(ConstUtil.qiniu_picUrl+ terminal.getPortrait(),holder.portrait, portraitOptions);
			}
			
			holder.portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping your own portrait does nothing; tapping any other user's opens
					// FriendPageActivity with their id and nickname.
					String loginUserId = LoginInfo.getInstance(ctx).getUserid();
					String hisid = terminal.getUserid();
					if(!loginUserId.equals(hisid)){
						Intent intent=new Intent(activityContext, FriendPageActivity.class);
						intent.putExtra("friendid", hisid);
						intent.putExtra("nickname", terminal.getNickname());
						activityContext.startActivity(intent);
					}
				}
			});
		} else {
			// With no portrait, any pending load for this recycled view is cancelled so a late
			// image of the previous user cannot land here, and the placeholder and a null listener
			// replace the old ones.
			ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
			holder.portrait.setImageResource(R.drawable.load_portait);
			holder.portrait.setOnClickListener(null);
		}
		if (!TextUtils.isEmpty(terminal.getNickname())) {
			holder.nickname.setText(terminal.getNickname());
		} else {
			holder.nickname.setText("");
		}
		
		/**
		 * 是不是关注了
		 */
		final String [] attentionState={terminal.getFlag()};
		// attentionState is a one-element array so the click listener and the response callbacks
		// below can all read and rewrite the same flag for this row. The follow icon is hidden
		// when the row's user is the logged-in user.
		String loginUserId = LoginInfo.getInstance(activityContext).getUserid();
		String hisid = terminal.getUserid();
		if(!loginUserId.equals(hisid)){
			holder.fansstate.setVisibility(View.VISIBLE);
			// Flags "1" and "3" show show_guanzhu, "4" shows show_yiguanzhu and "2" shows
			// show_xianghuguanzhu; the click handler below switches between these same four
			// values.
			if("1".equals(attentionState[0])||"3".equals(attentionState[0])){
				holder.fansstate.setImageResource(R.drawable.show_guanzhu);
			}else if("4".equals(attentionState[0])){
				holder.fansstate.setImageResource(R.drawable.show_yiguanzhu);
			}else if("2".equals(attentionState[0])){
				holder.fansstate.setImageResource(R.drawable.show_xianghuguanzhu);
			}
		}else{
			
			holder.fansstate.setVisibility(View.GONE);
		}
		// holder2 is a final copy so the anonymous callbacks can update this row's icon.
		final ViewHolder holder2=holder;
		holder.fansstate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flags "2" and "4" send an unfollow request to ConstUtil.delefans; any other
				// flag, null included, sends a follow request to ConstUtil.fansCreate. Either
				// request is skipped with a toast when HealthApp.netWorkAbleUse is false.
				if("2".equals(attentionState[0])||"4".equals(attentionState[0])){
					if (!HealthApp.netWorkAbleUse) {
						MessageUtils.showToast("请检查您的网络");
					} else {
						RequestManager requestManager = RequestManager.getInstance(activityContext);
						StringRequest request = new StringRequest(
								Request.Method.POST, ConstUtil.delefans,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										// A null or empty body is ignored. A state of 1000 counts
										// as success, 1004 shows a retry toast, and any other
										// state shows a no-permission toast.
										if (response != null && !"".equals(response)) {
											Map<String, Integer> result = JSONObject
													.parseObject(response,
															Map.class);
											Integer state = result.get("state");
											if (state == 1000) {
												System.out.println("删除成功...........");
												// On unfollow success the icon always becomes
												// show_guanzhu, and the flag moves from "2" to "3"
												// or from "4" to "1", so the next tap sends a follow
												// request.
												holder2.fansstate.setImageResource(R.drawable.show_guanzhu);
												if(attentionState[0].equals("2")){
													attentionState[0]="3";
												}else{
													attentionState[0]="1";
												}
											}else if(state == 1004){
												MessageUtils.showToast("系统异常,稍后重试");
											}else{
												MessageUtils.showToast("您无此权限");
											}
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										
									}
								}) {
							@Override
							protected Map<String, String> getParams()
									throws AuthFailureError {
								// Both requests send the same three form fields: the logged-in
								// user's id and token, and the row user's id as fansid.
								LoginInfo loginInfo = LoginInfo.getInstance(activityContext);
								Map<String, String> map = new HashMap<String, String>();
								map.put("userid", loginInfo.getUserid());
								map.put("usertoken",loginInfo.getUsertoken());
								map.put("fansid", terminal.getUserid());
								return map;
							}

						};
						// The request runs asynchronously on RequestManager's queue. If the row is
						// recycled before the reply arrives, holder2 then belongs to whichever
						// user now uses that view.
						requestManager.addToRequestQueue(request,getClass().getSimpleName());
					}
				}else{
					if (!HealthApp.netWorkAbleUse) {
						MessageUtils.showToast("请检查您的网络");
					} else {
						RequestManager requestManager = RequestManager.getInstance(activityContext);
						StringRequest request = new StringRequest(
								Request.Method.POST, ConstUtil.fansCreate,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										System.out.println(".........."+response);
										if (response != null && !"".equals(response)) {
											Map<String, Integer> result = JSONObject
													.parseObject(response,
															Map.class);
											Integer state = result.get("state");
											if (state == 1000) {
												System.out.println("成功...........");
												// On follow success a flag of "3" becomes "2" with
												// show_xianghuguanzhu, and any other flag becomes
												// "4" with show_yiguanzhu.
												if("3".equals(attentionState[0])){
													attentionState[0]="2";
													holder2.fansstate.setImageResource(R.drawable.show_xianghuguanzhu);
												}else{
													attentionState[0]="4";
													holder2.fansstate.setImageResource(R.drawable.show_yiguanzhu);
												}
											}else if(state == 1004){
												MessageUtils.showToast("系统异常,稍后重试");
											}else{
												MessageUtils.showToast("您无此权限");
											}
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										
									}
								}) {
							@Override
							protected Map<String, String> getParams()
									throws AuthFailureError {
								LoginInfo loginInfo = LoginInfo.getInstance(activityContext);
								Map<String, String> map = new HashMap<String, String>();
								map.put("userid", loginInfo.getUserid());
								map.put("usertoken",loginInfo.getUsertoken());
								map.put("fansid", terminal.getUserid());
								return map;
							}
							
						};
						requestManager.addToRequestQueue(request,getClass().getSimpleName());
					}
				}
			}
		});
		
		//图片
		List<Trend> pictureList = item.trends;
		// A recycled row is cleared first, so slots this user does not fill show nothing.
		for (ImageView picture : new ImageView[]{holder.picture_one, holder.picture_two, holder.picture_three}) {
			ImageLoader.getInstance().displayImage(null, picture, options);
			picture.setOnClickListener(null);
		}
		// Only the first three trends are shown. Example: two trends fill picture_one and
		// picture_two while picture_three stays cleared; five trends fill all three slots and the
		// last two are not shown.
		if(pictureList!=null&&pictureList.size()>0){
			if (pictureList.size() == 1) {
				initImageOne(pictureList.get(0),holder);
			}else if(pictureList.size() == 2) {
				initImageOne(pictureList.get(0),holder);
				initImageTwo(pictureList.get(1),holder);
			}else if (pictureList.size() >= 3) {
				initImageOne(pictureList.get(0),holder);
				initImageTwo(pictureList.get(1),holder);
				initImageThree(pictureList.get(2),holder);
			}
		}
		return convertView;
	}
	/**
	 * Opens MyTrendDetailActivity for the given trend id with request code 4000. The context is
	 * cast to MainActivity, so picture taps need an adapter built with a MainActivity.
	 */
	private void turnToTrendDetail(String trendid) {
		Intent intent = new Intent(activityContext, MyTrendDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("trendid", trendid);
		intent.putExtras(bundle);
		((MainActivity) activityContext).startActivityForResult(intent, 4000);
	}
	
	/**
	 * Binds the trend only when it has a picture key, which is prefixed with
	 * ConstUtil.qiniu_picUrl; a tap opens the detail only if the trend id is non-empty.
	 * initImageTwo and initImageThree do the same for the second and third slots.
	 */
	private void initImageOne(final Trend trend_one,ViewHolder holder) {
		if(!TextUtils.isEmpty(trend_one.getTrendpicture())){
			ImageLoader.getInstance().displayImage(ConstUtil.qiniu_picUrl+ trend_one.getTrendpicture(),holder.picture_one, options);
			holder.picture_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(trend_one.getId())){
						turnToTrendDetail(trend_one.getId());
					}
				}
			});
		}
	}
	
	private void initImageTwo(final Trend trend_two,ViewHolder holder) {
		if(!TextUtils.isEmpty(trend_two.getTrendpicture())){
			ImageLoader.getInstance().displayImage(ConstUtil.qiniu_picUrl+ trend_two.getTrendpicture(),holder.picture_two, options);
			holder.picture_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(trend_two.getId())){
						turnToTrendDetail(trend_two.getId());
					}
				}
			});
		}
	}
	
	private void initImageThree(final Trend trend_three,ViewHolder holder) {
		if(!TextUtils.isEmpty(trend_three.getTrendpicture())){
			ImageLoader.getInstance().displayImage(ConstUtil.qiniu_picUrl+ trend_three.getTrendpicture(),holder.picture_three, options);
			holder.picture_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(trend_three.getId())){
						turnToTrendDetail(trend_three.getId());
					}
				}
			});
		}
	}

	/**
	 * Holds the row's views, found once at inflation, so that rebinding a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView fansstate,picture_one,picture_two,picture_three;
		TextView nickname,recommendUserTip;
		CircleImageView portrait;
		RelativeLayout look_more_layout;
	}

}
