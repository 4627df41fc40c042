/*
 * Binds a list of punch-in posts to recycled row views, and handles the row's like, delete, report
 * and navigation taps. Each getView call parses the raw list element into a PunchinEntity through
 * fastjson and fills or hides each section depending on which fields are empty. The like and
 * delete actions send Volley POST requests through RequestManager. On success they edit the shared
 * backing list in place and call notifyDataSetChanged, so the next getView pass shows the change.
 * Deletion depends on the pos field, which the trash-icon tap sets before the confirm dialog
 * opens.
 */
package com.ralnevo.health.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.PunchinEntity;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.popupwindow.ComplaintsPop;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.activity.MyClubDetailActivity;
import com.ralnevo.health.ui.activity.PunchinDetailActivty;
import com.ralnevo.health.ui.activity.ShowBigPicActivity;
import com.ralnevo.health.ui.view.PictureTagLayout2;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInFragmentAdapter extends BaseListAdapter<PunchinEntity> {
	/**
	 * Untyped backing list; praise casts elements to Map and getView parses each element's
	 * toString as JSON, so elements must satisfy both uses.
	 */
	private List  dataSourceArray;
	private Context activityContext;
	/**
	 * Read once at construction; deleteTrend sends these cached values, while praise re-reads
	 * LoginInfo on every request.
	 */
	private String loginId;
	private String usertoken;
	/**
	 * Message code that the report popup's Handler matches before showing the success toast.
	 */
	public static final int REFRESH=1000;
	
	/**
	 * ctx is inherited from BaseListAdapter and is set by super(context), so the LoginInfo lookups
	 * must come after that call.
	 */
	public SignInFragmentAdapter(Context context, List  data) {
		super(context);
		this.activityContext = context;
		this.dataSourceArray = data;
		loginId = LoginInfo.getInstance(ctx).getUserid();
		usertoken = LoginInfo.getInstance(ctx).getUsertoken();
	}

	
	/**
	 * Replaces the list reference rather than copying into it; praise passes the same list back
	 * here only to trigger a redraw.
	 */
	public void updateDatas(List<PunchinEntity> data) {
		this.dataSourceArray = data;
		notifyDataSetChanged();
	}

    @Override
    public void addAll(List<PunchinEntity> subDatas) {
        this.dataSourceArray.addAll(subDatas);
        notifyDataSetChanged();
    }


	@Override
	public int getCount() {
		return dataSourceArray.size();
	}

	@Override
	public Object getItem(int position) {
		return  dataSourceArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across deletes.
		return position;
	}

	/**
	 * Row index of the post chosen for deletion, written by the trash-icon click and read by
	 * deleteTrend's success callback.
	 */
	private int pos;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewhHolder;
		// Inflate and look up child views only for a fresh row; recycled rows reuse the ViewHolder
		// stored in the tag.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater
					.from(activityContext));

			convertView = inflater.inflate(R.layout.activity_signin_item, null);
			viewhHolder = new ViewHolder();
			
			viewhHolder.address = (TextView) convertView.findViewById(R.id.address);
			viewhHolder.commentNum = (TextView) convertView.findViewById(R.id.commentNum);
			viewhHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewhHolder.created_time = (TextView) convertView.findViewById(R.id.created_time);
			
			viewhHolder.food = (TextView) convertView.findViewById(R.id.food);	
			viewhHolder.parseNum = (TextView) convertView.findViewById(R.id.parseNum);
			viewhHolder.punchPicture = (RoundCornerSmartImageView) convertView.findViewById(R.id.punchPicture);
			viewhHolder.sports = (TextView) convertView.findViewById(R.id.sports);
			viewhHolder.totalPunch = (TextView) convertView.findViewById(R.id.totalPunch);	
			viewhHolder.trainFrom = (TextView) convertView.findViewById(R.id.trainFrom);	
			viewhHolder.trainFromtip = (TextView) convertView.findViewById(R.id.trainFromtip);	
			viewhHolder.userheadportrait = (ViewRoundImageView) convertView.findViewById(R.id.userheadportrait);
			viewhHolder.usernickname = (TextView) convertView.findViewById(R.id.usernickname);
			viewhHolder.trendclear = (ImageView) convertView.findViewById(R.id.trendclear);	
			viewhHolder.weight = (TextView) convertView.findViewById(R.id.weight);	
			viewhHolder.sportsLayout = (LinearLayout) convertView.findViewById(R.id.sportsLayout);
			viewhHolder.foodsLayout = (LinearLayout) convertView.findViewById(R.id.foodsLayout);
			viewhHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
			viewhHolder.favoriteLayout = (LinearLayout) convertView.findViewById(R.id.favoriteLayout);
			viewhHolder.layout_tag_image = (PictureTagLayout2) convertView.findViewById(R.id.layout_tag_image);
			viewhHolder.parseNumTip = (TextView) convertView.findViewById(R.id.parseNumTip);	
			viewhHolder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);	
			viewhHolder.weightLayout = (LinearLayout) convertView.findViewById(R.id.weightLayout);
			
			convertView.setTag(viewhHolder);
		} else {
			viewhHolder = (ViewHolder) convertView.getTag();
		}
		// The position is stored on the icon so its click handler can read the row index back from
		// the view.
		viewhHolder.trendclear.setTag(position);
		final String json = getItem(position).toString();
		// The element is serialized and re-parsed for each bind, so a field changed in the backing
		// map, such as likenumber, appears on the next redraw.
		final  PunchinEntity item = JSONObject.parseObject(json, PunchinEntity.class);
		DebugUtils.d("devlog","dataSourceArray" +dataSourceArray.get(position).toString());
	// Only public posts ("1") or the viewer's own posts are shown; any other row stays in the list
	// but its root view is collapsed.
	if(item.getIspublic().equals("1")||item.getUserid().equals(LoginInfo.getInstance(activityContext).getUserid())){
		viewhHolder.rootView.setVisibility(View.VISIBLE);
		// URLs containing ConstUtil.wx are used unchanged; any other value is treated as a key and
		// prefixed with the qiniu base URL.
		if(!TextUtils.isEmpty(item.getUserheadportrait()) && item.getUserheadportrait().indexOf(ConstUtil.wx)!= -1){
			viewhHolder.userheadportrait.setImageUrl(item.getUserheadportrait(),
					ImageCacheManager.getInstance().getImageLoader());
		}else{
			viewhHolder.userheadportrait.setImageUrl(ConstUtil.qiniu_picUrl+item.getUserheadportrait(),
					ImageCacheManager.getInstance().getImageLoader());
		}

		// Listeners are reattached on every bind so the closures capture this row's item rather
		// than the one the recycled view last showed.
		viewhHolder.userheadportrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId =StringTrimUtil.stringTrimUtil(item.getUserid());
				// Tapping your own avatar does nothing; other users open their friend page with id
				// and nickname.
				if(!userId.equals(loginId)){
					Intent intent_portrait = new Intent(activityContext,FriendPageActivity.class);
					intent_portrait.putExtra("friendid",item.getUserid());
					intent_portrait.putExtra("nickname",item.getUsernickname());					
					activityContext.startActivity(intent_portrait);
					
				}
			}
		});
		// The icon tells apart the delete action on your own posts from the report action on
		// others' posts.
		if(loginId.equals(item.getUserid())){
			viewhHolder.trendclear.setImageResource(R.drawable.signin_cleartrend);
		}else{
			viewhHolder.trendclear.setImageResource(R.drawable.signinlist_clear);
		}
		viewhHolder.trendclear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String userId =StringTrimUtil.stringTrimUtil(item.getUserid());
				String  loginId = LoginInfo.getInstance(activityContext).getUserid();
				if(userId.equals(loginId)){
					// pos must be set before the dialog opens, because the delete response removes
					// whatever index pos holds when it arrives.
					pos = Integer.parseInt(v.getTag().toString());
					showDeleteDialog(item.getId());
				}else{
					final ComplaintsPop pop = new ComplaintsPop();
					// The popup reports back through this Handler; only the REFRESH code produces
					// a toast.
					pop.showPopup(viewhHolder.trendclear, userId, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							 switch (msg.what) {
			                    case REFRESH:
			                    	MessageUtils.showToast("举报成功");
			                    	
			                 default:
			                	 break;
							 }
						super.handleMessage(msg);
						}
					});
					
				}
				
			}
		});					
			viewhHolder.usernickname.setText(item.getUsernickname());
			viewhHolder.created_time.setText(item.getCreated_time());
			
			if(!TextUtils.isEmpty(item.getTrendcontent())){
				viewhHolder.content.setVisibility(View.VISIBLE);
				viewhHolder.content.setText(item.getTrendcontent());
			}else{
				viewhHolder.content.setVisibility(View.GONE);
			}
			// Weight is trimmed and suffixed with "kg"; an empty value hides the whole weight row.
			if(!TextUtils.isEmpty(item.getWeight())){
				viewhHolder.weightLayout.setVisibility(View.VISIBLE);
				viewhHolder.weight.setText(StringTrimUtil.stringTrimUtil(item.getWeight())+"kg");
			}else{
				viewhHolder.weightLayout.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(item.getPlaycard_food())){
				viewhHolder.foodsLayout.setVisibility(View.VISIBLE);
				// Food text is the food list followed by the calorie total, e.g. "rice" and 300
				// give "rice共摄入300大卡".
				String foods_str = item.getPlaycard_food()+"共摄入"+item.getFood_num()+"大卡";
				viewhHolder.food.setText(foods_str);
			}else {
				viewhHolder.foodsLayout.setVisibility(View.GONE);

			}
			if(!TextUtils.isEmpty(item.getPlaycard_sport())){
				viewhHolder.sportsLayout.setVisibility(View.VISIBLE);
				String sports_str = item.getPlaycard_sport()+"共消耗"+item.getSport_num()+"大卡";
				viewhHolder.sports.setText(sports_str);
			}else {
				viewhHolder.sportsLayout.setVisibility(View.GONE);	
			}
			// The tag-image container is shown only when there is a picture key; tapping it opens
			// the full-size viewer with the key and its tags.
			if(!TextUtils.isEmpty(item.getTrendpicture())){
				viewhHolder.layout_tag_image.setVisibility(View.VISIBLE);
				final String trendPicture = item.getTrendpicture();
				viewhHolder.punchPicture.setImageUrl(ConstUtil.qiniu_picUrl+trendPicture, ImageCacheManager.getInstance()
						.getImageLoader());

				viewhHolder.punchPicture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(activityContext,
								ShowBigPicActivity.class);
						intent.putExtra("picUrl", trendPicture);
						intent.putExtra("picTag",item.getPicTag());
						activityContext.startActivity(intent);
						((Activity) activityContext).overridePendingTransition(R.anim.imageviewer_sacle_enter, R.anim.imageviewer_page_state);
					}
				});
			}else {
				viewhHolder.layout_tag_image.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(item.getTrendaddress())){
				viewhHolder.address.setVisibility(View.VISIBLE);
				viewhHolder.address.setText(item.getTrendaddress());

			}else{
				viewhHolder.address.setVisibility(View.GONE);

			}
			// courseTitle holds "title:id" entries separated by ';'; only the first one is shown
			String courseTitle = item.getCoursetitle();
			if(!TextUtils.isEmpty(courseTitle)){				

				String[] titles =courseTitle.split(";");
				
				 if(titles!=null&& titles.length>0){
					String courseStr = titles[0];
					// For "Yoga:42;Run:7" the first entry is "Yoga:42", so "Yoga" is shown and
					// "42" is stored as courseid in the holder's map.
					if(!TextUtils.isEmpty(courseStr)&&courseStr.length()>1){
						String []course =courseStr.split(":");
						if(!TextUtils.isEmpty(course[0])&& course[0].length() > 0){		
							viewhHolder.trainFrom.setVisibility(View.VISIBLE);
							viewhHolder.trainFromtip.setVisibility(View.VISIBLE);

							Map map =  new HashMap<>();
							map.put("courseid", course[1]);
							viewhHolder.map = map;
							viewhHolder.trainFrom.setText(course[0]);
						}
					}
				}
		}else{
			viewhHolder.trainFrom.setVisibility(View.GONE);
			viewhHolder.trainFromtip.setVisibility(View.GONE);
		}
			// The course id is read from the holder's map at tap time, and the club detail screen
			// receives it as "clubid".
			viewhHolder.trainFrom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String courseid = StringTrimUtil.stringTrimUtil(viewhHolder.map.get("courseid")); 
					Intent intent = new Intent(activityContext, MyClubDetailActivity.class);
					intent.putExtra("clubid", courseid);
					activityContext.startActivity(intent);
				}
			});
			// Blank counts, after trimming, are shown as "0"; the same rule applies to comments
			// and likes below.
			String countday = StringTrimUtil.stringTrimUtil(item.getCountday());
			if ("".equals(countday)) {
				viewhHolder.totalPunch.setText("0");
			} else {
				viewhHolder.totalPunch.setText(countday);
			}
			String commentNum = StringTrimUtil.stringTrimUtil(item.getCommentnumber());
			if ("".equals(commentNum)) {
				viewhHolder.commentNum.setText("0");
			} else {
				viewhHolder.commentNum.setText(commentNum);
			}

		

			// Only "2" means not yet liked; any other value shows the liked state, and hasPraise
			// records the choice for praise().
			if (item.getIsfavorite().equals("2")) {
				viewhHolder.parseNumTip.setText("点赞");
				Drawable img = activityContext.getResources().getDrawable(
						R.drawable.signinlist_prasie);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				viewhHolder.parseNumTip.setCompoundDrawables(img, null, null, null);
				viewhHolder.hasPraise = false;
			} else {
				viewhHolder.parseNumTip.setText("已赞");
				Drawable img = activityContext.getResources().getDrawable(
						R.drawable.show_hasparise);
				img.setBounds(0, 0, img.getMinimumWidth(),
						img.getMinimumHeight());
				viewhHolder.parseNumTip.setCompoundDrawables(img, null, null, null);
				viewhHolder.hasPraise = true;
			}

			String parseNum = StringTrimUtil.stringTrimUtil(item.getLikenumber());
			if ("".equals(parseNum)) {
				viewhHolder.parseNum.setText("0");
			} else {
				viewhHolder.parseNum.setText(parseNum);
			}

			// Opens the post detail with commentFlag set, unlike other entry points to that
			// screen.
			viewhHolder.commentLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activityContext,
									PunchinDetailActivty.class);
							Bundle bundle = new Bundle();
							bundle.putString("id", item.getId());
							bundle.putString("commentFlag", "commentFlag");
							intent.putExtras(bundle);
							activityContext.startActivity(intent);
						}
					});
			viewhHolder.favoriteLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							praise(viewhHolder, activityContext,
									item.getId(),
									position);
						}
					});
			
	}else{
		viewhHolder.rootView.setVisibility(View.GONE);
	}
		return convertView;
	}
	
	/**
	 * Caches child views per row; map and hasPraise also carry per-row state between bind and
	 * click handlers.
	 */
	static class ViewHolder {
		TextView address;
		TextView trainFrom;
		TextView trainFromtip;
		TextView content;
		PictureTagLayout2 layout_tag_image;
		TextView created_time;
		TextView weight;
		TextView sports;
		TextView food;
		ViewRoundImageView userheadportrait;
		TextView usernickname;
		TextView parseNumTip;
		
		ImageView trendclear;
		TextView parseNum;
		RoundCornerSmartImageView punchPicture;
		LinearLayout sportsLayout;
		LinearLayout foodsLayout;
		LinearLayout commentLayout;
		TextView commentNum;
		TextView totalPunch;
		LinearLayout favoriteLayout;
		LinearLayout weightLayout;
		LinearLayout rootView;
		boolean hasPraise;
		/**
		 * Holds only the course id of the last bound course row; the course click handler reads it
		 * from here.
		 */
		Map map = new HashMap<>();
	}
	
	/**
	 * Toggles the like on a post: the endpoint and the local count change both follow the
	 * hasPraise value set during the last bind.
	 */
	private void praise(final ViewHolder viewhHolder,
			final Context context, final String trendId, final int position) {
		String url;
		if (viewhHolder.hasPraise) {
			url = ConstUtil.delefavorite;
		} else {
			url = ConstUtil.favoriteCreate;
		}
		// With no network a toast is shown and no request is queued.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		RequestManager requestManager = RequestManager.getInstance(context);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!TextUtils.isEmpty(response)) {
							Integer state = (Integer) JSONObject.parseObject(response,
									Map.class).get("state");
							// State 1000 is success, 1004 a system error; any other state is shown
							// as missing permission.
							if (state.intValue() == 1000) {
								// The row is edited in place as a Map, using the position captured
								// when the row was bound.
								Map item =(Map) dataSourceArray.get(position);
								
								if (viewhHolder.hasPraise) {
									item.put("isfavorite","2");
									// e.g. an unlike on "5" stores "4"; a blank count is left as
									// it is rather than parsed.
									String likenumberStr = StringTrimUtil.stringTrimUtil(item.get("likenumber"));
									if (!"".equals(likenumberStr)) {
										item.put("likenumber",String.valueOf(Integer.parseInt(likenumberStr) - 1));
									}
								} else {
									item.put("isfavorite","1");
									String likenumberStr = StringTrimUtil.stringTrimUtil(item.get("likenumber"));
									if (!"".equals(likenumberStr)) {
										item.put("likenumber",String.valueOf(Integer.parseInt(likenumberStr) + 1));
									}
								}
								// Hands the same list back, which only calls notifyDataSetChanged
								// so the row re-parses the edited map.
								updateDatas(dataSourceArray);
								
							} else if (state.intValue() == 1004) {
								MessageUtils.showToast("系统异常,稍后重试");
							} else {
								MessageUtils
										.showToast("您无此权限");
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}

		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid",LoginInfo.getInstance(context).getUserid());
				params.put("usertoken",LoginInfo.getInstance(context).getUsertoken());
				params.put("trendid", trendId);
				return params;
			}
		};
		// Requests are tagged with the adapter's simple class name.
		requestManager.addToRequestQueue(request, this.getClass()
				.getSimpleName());
	}
	
	/**
	 * Deletion runs only after the user confirms; cancel just closes the dialog.
	 */
	public void showDeleteDialog(final String trendid) {
		new AlertDialog.Builder(ctx)
				.setMessage(R.string.deleteContact)
				.setPositiveButton(R.string.sure,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteTrend(trendid);
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}
  /**
   * Deletes a post on the server and, if that succeeds, removes the row at pos from the backing
   * list.
   */
  public void deleteTrend(final String id) {
    	if(!HealthApp.netWorkAbleUse){
			MessageUtils.showToast("请检查您的网络");
			return;
		}
	RequestManager requestManager = RequestManager
			.getInstance(activityContext);
	StringRequest request = new StringRequest(Request.Method.POST,
			ConstUtil.trendDelete, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if (!TextUtils.isEmpty(response)) {

						Integer state = (Integer) JSONObject.parseObject(response, Map.class).get("state");
						if (state.intValue() == 1000) {
							Utils.toast("刪除成功！");
							// Removes by the index saved at tap time, not by id, so the list must
							// keep that index until this response arrives.
							dataSourceArray.remove(pos);
							notifyDataSetChanged();
							
						} else if (state.intValue() == 1004) {
							MessageUtils.showToast("系统异常,稍后重试");
						} else {
							MessageUtils.showToast("您无此权限");
						}
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}

	) {

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> params = new HashMap<String, String>();
			// Uses the user id and token cached in the constructor.
			params.put("userid", loginId);
			params.put("usertoken", usertoken);
			params.put("trendid", id);
			return params;
		}

	};
	requestManager.addToRequestQueue(request, this.getClass()
			.getSimpleName());
    }
	
}
