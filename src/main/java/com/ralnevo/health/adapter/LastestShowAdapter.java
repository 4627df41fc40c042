/*
 * Adapter that turns a list of trend posts into feed rows, with each row's view inflated once per
 * position and kept in a position-keyed cache. getView reparses each entry into a Trend and binds
 * the author, the photo with its tag overlay, text, address, likes and up to two comments. It also
 * attaches click handlers that open other activities or send Volley POST requests through
 * RequestManager. The delete and like responses edit the shared data list and then trigger a
 * redraw. Deletion depends on call order: the delete icon's click stores the row index in pos, and
 * deleteTrend's response later removes that index.
 */
package com.ralnevo.health.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.CommentItem;
import com.ralnevo.health.entity.FavoriteItem;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Trend;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.popupwindow.ComplaintsPop;
import com.ralnevo.health.ui.activity.FavoriteActivity;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.activity.MainActivity;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
import com.ralnevo.health.ui.view.HorizontalListView;
import com.ralnevo.health.ui.view.MyListView;
import com.ralnevo.health.ui.view.PictureTagLayout2;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.ShareUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页动态adapter
 */
public class LastestShowAdapter extends BaseListAdapter<Trend> {

	/**
	 * Row views keyed by list position; getView reuses the cached view for a position and ignores
	 * the convertView it is passed, so a position keeps the same view for the adapter's lifetime.
	 */
	private HashMap<Integer,View> viewHolderList = new HashMap<>();

	private String TAG = LastestShowAdapter.class.getSimpleName();
	public static final int REFRESH = 1000;
	private Context activityContext;
	private List<Trend> dataSourceArray;
	private String userid;
	private String usertoken;
	/**
	 * Snapshot taken in the constructor; it picks the row's delete or complaint icon, decides the
	 * avatar click, and is sent with the delete request.
	 */
	private String loginId;				//登陆用户id
	private String trendid;
	/**
	 * Index of the row whose delete icon was tapped last; it is set before the confirm dialog
	 * opens and read when the delete response arrives.
	 */
	private int pos;
	private String trendcontent;
	private String trendPhotoUrl;
	private List<CommentItem> comments;		//评论列表
	/**
	 * Request code for opening the like list, so the hosting activity can tell that result apart
	 * from others.
	 */
	public static int REQUEST_FAVORITE = 3000;		//喜欢界面返回标志

	private View.OnClickListener showallL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener praiseL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener shareL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener portraitL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private View.OnClickListener likeNumL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Keeps the caller's list reference itself, so addAll appends into the caller's list; the
	 * login id and token are read once here.
	 */
	public LastestShowAdapter(Context ctx,List<Trend>dataSourceArray) {
		super(ctx);
		this.activityContext = ctx;
		this.dataSourceArray = dataSourceArray;
		this.loginId = LoginInfo.getInstance(ctx).getUserid();
		this.usertoken = LoginInfo.getInstance(ctx).getUsertoken();

	}
	/**
	 * Swaps the list reference and redraws; the position view cache is kept, so rows are rebound
	 * onto the views already cached for their positions.
	 */
	public void updateDatas(List<Trend> list) {
		dataSourceArray = list;
		notifyDataSetChanged();
	}

	public void addAll(List<Trend> subDatas) {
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
		// The position doubles as the id, so ids follow index shifts after a removal.
		return position;
	}

	/**
	 * 显示删除动态提示框
	 */
	public void showDeleteDialog(final ViewHolder viewHolder,final String trendid){
		// Only the positive button calls deleteTrend; the negative button just closes the dialog.
		new AlertDialog.Builder(ctx).setMessage(R.string.deleteContact)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						deleteTrend(viewHolder,trendid);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 删除自己动态
	 * @param id
	 */
	public void deleteTrend(final ViewHolder viewHolder,final String id){
		// With no network only a toast is shown and no request is queued.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			RequestManager mRequestManager = RequestManager.getInstance(activityContext);
			// Form POST whose body comes from getParams below: the login id and token captured at
			// construction plus the trend id.
			StringRequest mStringRequest = new StringRequest(Request.Method.POST, ConstUtil.trendDelete,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							if (!TextUtils.isEmpty(s)) {
								  // The response is a JSON object whose state code chooses the
								  // outcome: 1000 success, 1004 system error, any other code the
								  // no-permission toast.
								  Map<String,Object> info = JSONObject.parseObject(s,Map.class);
								  Integer state = (Integer) info.get("state");
								if(state == 1000){
									Utils.toast("刪除成功！");
									// Removes by the stored index pos rather than by trend id,
									// then empties that holder's tag layer before the redraw.
									dataSourceArray.remove(pos);
									viewHolder.layout_tag_image.removeAllViews();
									LastestShowAdapter.this.notifyDataSetChanged();
                                } else if(state == 1004){
									MessageUtils.showToast("系统异常,稍后重试");
								} else {
									MessageUtils.showToast("您无此权限");
								}
							}
						}
					}, new Response.ErrorListener() {
				// Volley errors produce no message to the user.
				@Override
				public void onErrorResponse(VolleyError volleyError) {
				}


			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", loginId);
					params.put("usertoken", usertoken);
					params.put("trendid", id);
					return params;
				}
			};
			// Tagged with the adapter's simple class name in the request queue.
			mRequestManager.addToRequestQueue(mStringRequest, getClass().getSimpleName());
		}
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 // The entry's string form is parsed again with fastjson into a Trend, so item is a
		 // separate copy and edits to it never reach the list.
		 String strTrend = getItem(position).toString();
		 final Trend item = JSONObject.parseObject(strTrend,Trend.class);
		ViewHolder viewHolder ;
		// On first display of a position, the row layout is inflated, its children are stored in a
		// ViewHolder set as the view's tag, and the view is cached; later calls fetch the view and
		// holder from the cache.
		if(viewHolderList.get(position) == null){
			LayoutInflater mInflater = LayoutInflater.from(activityContext);
			convertView = mInflater.inflate(R.layout.item_lastest_show, null);
			viewHolder = new ViewHolder();
			viewHolder.portrait = (ViewRoundImageView) convertView.findViewById(R.id.portrait);
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.createTime = (TextView) convertView.findViewById(R.id.createTime);
			viewHolder.trendPhoto = (RoundCornerSmartImageView) convertView.findViewById(R.id.trendPhoto);
			viewHolder.trendcontent = (TextView) convertView.findViewById(R.id.trendcontent);
			viewHolder.trendpoint = (TextView)convertView.findViewById(R.id.trendpoint);
			viewHolder.trendclear = (ImageView)convertView.findViewById(R.id.trendclear);
			viewHolder.comment = (TextView)convertView.findViewById(R.id.comment);
			viewHolder.praise = (TextView)convertView.findViewById(R.id.praise);
			viewHolder.share = (TextView)convertView.findViewById(R.id.share);
			viewHolder.ll_praise_list =(RelativeLayout)convertView.findViewById(R.id.ll_praise_list);
			viewHolder.praise_list=(HorizontalListView)convertView.findViewById(R.id.praise_list);
			viewHolder.likenumber = (TextView)convertView.findViewById(R.id.likenumber);
			viewHolder.showallcomments = (TextView)convertView.findViewById(R.id.showallcomments);
			viewHolder.commentListView = (MyListView)convertView.findViewById(R.id.commentListView);
			viewHolder.ll_comment = (LinearLayout)convertView.findViewById(R.id.ll_comment);
			viewHolder.praiseLayout =(LinearLayout)convertView.findViewById(R.id.praiseLayout);
			viewHolder.layout_tag_image = (PictureTagLayout2)convertView.findViewById(R.id.layout_tag_image);
			viewHolder.imgarea = (RelativeLayout) convertView.findViewById(R.id.imgarea);
			viewHolder.rootView = (LinearLayout)convertView.findViewById(R.id.rootView);
			convertView.setTag(viewHolder);
			viewHolderList.put(position, convertView);
		}else{
			convertView = viewHolderList.get(position);
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A trend that is not public ("1") and not written by the logged-in user collapses its
		// root and returns early, so none of the listeners below are attached to that row.
		if(!item.getIspublic().equals("1") && !item.getUserid().equals(LoginInfo.getInstance(activityContext).getUserid())){
			viewHolder.rootView.setVisibility(View.GONE);
			return viewHolderList.get(position);
		}else{
			viewHolder.rootView.setVisibility(View.VISIBLE);
		}
		// Avatar values containing ConstUtil.wx are used as full URLs; all others are treated as
		// keys appended to the picture base URL.
		if(!TextUtils.isEmpty(item.userheadportrait) && item.userheadportrait.indexOf(ConstUtil.wx) != -1){
			viewHolder.portrait.setImageUrl(item.userheadportrait, ImageCacheManager.getInstance().getImageLoader());
		}else{
			viewHolder.portrait.setImageUrl(ConstUtil.qiniu_picUrl+item.userheadportrait, ImageCacheManager.getInstance().getImageLoader());
		}
		viewHolder.nickname.setText(item.usernickname);
		viewHolder.createTime.setText(item.created_time);
		// The photo becomes a square as wide as the display, and the tag layer gets the same
		// params so tag coordinates line up; on a 1080-px-wide screen both are 1080×1080.
		if(!TextUtils.isEmpty(item.trendpicture)){
			WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
			Display dm = wm.getDefaultDisplay();
			int picBgWidth = dm.getWidth();
			android.view.ViewGroup.LayoutParams para = viewHolder.trendPhoto.getLayoutParams();
			para.width = picBgWidth;
			para.height = picBgWidth;
			viewHolder.trendPhoto.setLayoutParams(para);
			viewHolder.layout_tag_image.setLayoutParams(para);
			trendPhotoUrl = ConstUtil.qiniu_picUrl+item.trendpicture;
			viewHolder.trendPhoto.setImageUrl(trendPhotoUrl, ImageCacheManager.getInstance().getImageLoader());

			//解析标签
			String picTag = item.getPicTag();
			// The layer is cleared before tags are added because the same cached view is bound
			// again on every call for this position.
			viewHolder.layout_tag_image.removeAllViews();
			if(!TextUtils.isEmpty(picTag)){
				// picTag is a JSON array of objects holding tagX and tagY as fractions and
				// tagText; both fractions scale by the width because the photo is square, so tagX
				// 0.25 and tagY 0.5 on 1080 px put the tag at (270, 540).
				List<Map<String,String>> pictagAry = (List<Map<String, String>>) JSONArray.parse(picTag);
				if(pictagAry!=null && pictagAry.size()>0){
					for(int i=0;i<pictagAry.size();i++){
						Map<String, String> map = pictagAry.get(i);	//キャストが発生
						double widthX = Double.parseDouble(StringTrimUtil.stringTrimUtil(map.get("tagX")));
						double heightY = Double.parseDouble(StringTrimUtil.stringTrimUtil(map.get("tagY")));
						viewHolder.layout_tag_image.addItem(widthX * picBgWidth, heightY * picBgWidth, StringTrimUtil.stringTrimUtil(map.get("tagText")));
					}

					final ViewHolder holder = viewHolder;
					// Tags start visible, and each tap on the photo toggles the layer between
					// VISIBLE and INVISIBLE, with holder.showTag tracking the state; this listener
					// is attached only when at least one tag was parsed.
					viewHolder.showTag = true;
					viewHolder.trendPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(holder.showTag){
								holder.showTag = false;
								holder.layout_tag_image.setVisibility(View.INVISIBLE);
							}else{
								holder.showTag = true;
								holder.layout_tag_image.setVisibility(View.VISIBLE);
							}

						}
					});
				}
			}

		}else{
			// With no picture the image is cleared and any earlier tags are removed from the
			// cached view.
			viewHolder.trendPhoto.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
			viewHolder.layout_tag_image.removeAllViews();
		}

		trendcontent = item.trendcontent;
		if(!TextUtils.isEmpty(item.trendcontent)){
			viewHolder.trendcontent.setVisibility(View.VISIBLE);
			// Turns literal backslash-n pairs in the stored text into real line breaks.
			String t = item.trendcontent.replace("\\n", "\n");
			viewHolder.trendcontent.setText(t);
		}else viewHolder.trendcontent.setVisibility(View.GONE);
		if(!TextUtils.isEmpty(item.trendaddress)){
			viewHolder.trendpoint.setVisibility(View.VISIBLE);
			viewHolder.trendpoint.setText(item.trendaddress);
		}else {viewHolder.trendpoint.setVisibility(View.GONE);}

		// Own trends show the delete icon; other users' trends show the icon that opens the
		// complaint popup.
		if(loginId.equals(item.userid)){
			viewHolder.trendclear.setImageResource(R.drawable.signin_cleartrend);
		}else {
			viewHolder.trendclear.setImageResource(R.drawable.signinlist_clear);
		}
		trendid = item.id;

		//删除trend
		viewHolder.trendclear.setTag(position);
		final ViewHolder holder = viewHolder;
		viewHolder.trendclear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Compares the trimmed author id with the login id read at click time; a match
				// records pos and asks for confirmation, otherwise the complaint popup opens and
				// its handler shows a toast when the message code is 1000.
				String userId =StringTrimUtil.stringTrimUtil(item.getUserid());
				String loginId = LoginInfo.getInstance(activityContext).getUserid();
				if (userId.equals(loginId)) {
					pos =Integer.parseInt(view.getTag().toString());
					showDeleteDialog(holder, item.getId());
				} else {
					ComplaintsPop complaintPop = new ComplaintsPop();
					complaintPop.showPopup(holder.trendclear, userId, new Handler(){
						public void handleMessage(Message msg) {
							switch (msg.what) {

								case 1000:
									MessageUtils.showToast("举报成功");
									break;
								default:
									break;
							}

							super.handleMessage(msg);
						}
					});
				}

			}
		});

		//点赞头像列表
		ArrayList<FavoriteItem> tempList=new ArrayList<FavoriteItem>();
		//限定动态中点赞记录只取前n
		if(0!=item.likenumber) {
			// The like strip shows only for a non-zero likenumber and passes at most the first
			// four likers to the avatar list; with seven likers four avatars appear beside "7人点赞",
			// and with fewer than four the favorite list is passed as it is.
			viewHolder.ll_praise_list.setVisibility(View.VISIBLE);
			ArrayList<FavoriteItem> favorite=item.favorite;
			if(favorite!=null && favorite.size() >= 4){
				for (int i = 0; i < 4; i++) {
					tempList.add(favorite.get(i));
				}
			}else {
				tempList=favorite;
			}
			FavoriteAdapter favoriteAdapter=new FavoriteAdapter(activityContext, tempList);
			viewHolder.praise_list.setAdapter(favoriteAdapter);
			viewHolder.likenumber.setText(item.likenumber+"人点赞");
		}else{
			viewHolder.ll_praise_list.setVisibility(View.GONE);
		}

		// Attached whatever the like count; the context is cast to MainActivity, so this click
		// needs the adapter built with that activity.
		viewHolder.likenumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MainActivity ac = (MainActivity) activityContext;
				Intent intent = new Intent(ac, FavoriteActivity.class);
				intent.putExtra("trendid", item.getId());
				ac.startActivityForResult(intent, REQUEST_FAVORITE);
			}
		});

		//點贊
		if (item.isfavorite.equals("2")) {
			// An isfavorite value of "2" means the user has not liked the trend and any other
			// value counts as liked; hasPraise records which, so that praise() picks the endpoint.
			viewHolder.praise.setText("点赞");
			Drawable img_off = activityContext.getResources().getDrawable(R.drawable.signinlist_prasie);
			// setCompoundDrawables does not size the drawable, so its bounds are set to its
			// minimum size first.
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
			viewHolder.praise.setCompoundDrawables(img_off, null, null, null);
			viewHolder.hasPraise = false;//未点赞
		} else {
			viewHolder.praise.setText("已赞");
			Drawable img_on = activityContext.getResources().getDrawable(R.drawable.show_hasparise);
			img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
			viewHolder.praise.setCompoundDrawables(img_on, null, null, null);
			viewHolder.hasPraise = true;//已点赞
		}

		ArrayList<CommentItem> comments = item.comments;
		if (comments == null || comments.size() <= 0) {
			viewHolder.ll_comment.setVisibility(View.GONE);
		} else {
			viewHolder.ll_comment.setVisibility(View.VISIBLE);
			// The header shows the full comment count while the list below holds at most two; with
			// five comments the header says five and only the first two are listed.
			viewHolder.showallcomments.setText(activityContext.getString(R.string.num_comment_text, comments.size()));

			final ArrayList<CommentItem> tmpList = new ArrayList<CommentItem>();
			if (comments.size() > 2) {
				viewHolder.commentListView.setVisibility(View.VISIBLE);
				//只显示2条评论记录
				for(int i=0;i<2;i++){
					tmpList.add(comments.get(i));
				}
			} else {
				tmpList.addAll(comments);

			}
			viewHolder.commentListView.setAdapter(new CommentAdapter(activityContext, tmpList));

			// Tapping another user's comment opens the detail screen with that commenter's id,
			// nickname and comment id as the reply target; tapping one's own comment only shows a
			// toast.
			viewHolder.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// 评论的用户
					CommentItem comment_item = tmpList.get(position);
					String commentusernickname = comment_item.commentusernickname;
					String commentuserid = comment_item.commentuserid;
					String loginId = LoginInfo.getInstance(activityContext).getUserid();
					String commentId = comment_item.id;	//评论的id
					if(commentuserid.equals(loginId)){
						MessageUtils.showToast("不能回复自己哦!");
					} else{
						Intent intent = new Intent(activityContext,MyTrendDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("trendid", item.getId());
						bundle.putString("commentuserid", commentuserid);
						bundle.putString("commentusernickname", commentusernickname);
						bundle.putString("commentId", commentId);
						intent.putExtras(bundle);
						activityContext.startActivity(intent);
					}
				}

			});
		}

		viewHolder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share link carries the logged-in user's id and the trend id as query
				// parameters, and it goes to ShareUtils together with the text and the photo URL.
				String photoUrl = ConstUtil.qiniu_picUrl+item.trendpicture;
				String httpUrl = "https://health-app.example/Health/Trends/detail?userid="+ LoginInfo.getInstance(activityContext).getUserid()
						+"&trendid="+item.getId();
				ShareUtils.showShare(activityContext, item.trendcontent, photoUrl, httpUrl);
			}
		});

		viewHolder.portrait.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userId =StringTrimUtil.stringTrimUtil(item.getUserid());
				DebugUtils.d(TAG, "userid:"+item.getUserid());
				DebugUtils.d(TAG, "username: "+item.getUsernickname());
				DebugUtils.d(TAG, "user avatar:"+item.getUserheadportrait());
				// Tapping one's own avatar switches MainActivity to its own tab, which needs the
				// context to be MainActivity; any other avatar opens the friend page with that
				// user's id and nickname.
				if (userId.equals(loginId)) {//我	//选中我的导航
					MainActivity ac = (MainActivity) activityContext;
					ac.selectMe();
				} else{	//朋友
					Intent intent = new Intent(activityContext, FriendPageActivity.class);
					intent.putExtra("friendid", item.getUserid());	 //UserId
					intent.putExtra("nickname", item.getUsernickname());
					activityContext.startActivity(intent);
				}
			}
		});

		viewHolder.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The commentFlag extra marks that the detail screen is opened in order to write a
				// comment.
				Intent intent = new Intent(activityContext,MyTrendDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("trendid",item.getId());
				bundle.putString("commentFlag", "commentFlag");
				intent.putExtras(bundle);
				activityContext.startActivity(intent);
			}
		});

		viewHolder.showallcomments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userid = item.getUserid();
				String type = "";
				// type is "1" when the trend belongs to the logged-in user and empty otherwise;
				// showall marks the request to list every comment.
				if(userid.equals(LoginInfo.getInstance(activityContext).getUserid())){
					type = "1";
				}
				Intent intent = new Intent(activityContext,MyTrendDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("trendid", item.getId());
				bundle.putString("type",type);
				bundle.putString("showall", "showall");	//所有评论的标识
				intent.putExtras(bundle);
				activityContext.startActivity(intent);
			}
		});
		viewHolder.praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // holder is the final copy taken for the delete handler, and position lets
                // praise() edit that list entry.
                praise(holder, activityContext, item.getId(), position);
            }
        });
		// Returns the cached view that was just bound, not the convertView passed in.
		return viewHolderList.get(position);
	}

	/**
	 * 点赞/取消点赞
	 */
	private void praise(final ViewHolder holder ,final Context context, final String trendId, final int position){
		String url;
		// The holder's current like state picks the endpoint: liked sends to the delete-favorite
		// URL, not liked to the create-favorite URL.
		if(holder.hasPraise){
			url = ConstUtil.delefavorite;
		} else {
			url = ConstUtil.favoriteCreate;
		}

		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else {
			RequestManager mRequestManager = RequestManager.getInstance(context);
			StringRequest praiseRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (!TextUtils.isEmpty(response)) {
								DebugUtils.d(TAG, "praise:"+response);
								 Map<String,Object> info = JSONObject.parseObject(response,Map.class);
								Integer state = (Integer) info.get("state");
								if (state == 1000) {
									// On success the list entry is read as a map and edited in
									// place, then updateDatas redraws and getView parses the
									// changed entry again; unliking a trend with likenumber "3"
									// stores "2".
									Map<String,Object> item = (Map<String, Object>) dataSourceArray.get(position);
									if (holder.hasPraise) {	//已点赞
										item.put("isfavorite", "2");
										 String likenumberStr = StringTrimUtil.stringTrimUtil(item.get("likenumber"));
										if (!"".equals(likenumberStr)) {
											item.put("likenumber",String.valueOf(Integer.parseInt(likenumberStr)-1));
										}

										List<Map<String,Object>> favoriteList = (List<Map<String, Object>>) item.get("favorite");
										// Drops every favorite entry whose trimmed id equals the
										// logged-in user's id.
										for (int i = 0; i < favoriteList.size(); i++) {
											 Map<String,Object> fa_item = favoriteList.get(i);
											String loginId = LoginInfo.getInstance(context).getUserid();
											if (StringTrimUtil.stringTrimUtil(fa_item.get("id")).equals(loginId)) {
												favoriteList.remove(i);
											}
										}
									} else {//未点赞
										item.put("isfavorite", "1");
										List<Map<String,Object>> favoriteList = (List<Map<String, Object>>) item.get("favorite");
										// The new liker entry stores the user's id and their
										// avatar under "portrait", and it is appended to the end
										// of the favorite list.
										Map<String,Object> fa_item = new HashMap<String, Object>();
										String loginId = LoginInfo.getInstance(context).getUserid();
										fa_item.put("id", loginId);
										fa_item.put("portrait", LoginInfo.getInstance(context).getAvatar());
										favoriteList.add(fa_item);
										String likenumberStr = StringTrimUtil.stringTrimUtil(item.get("likenumber"));
										if (!"".equals(likenumberStr)) {
											item.put("likenumber",String.valueOf(Integer.parseInt(likenumberStr)+1));
										}
									}
									// Passing the same list back only triggers
									// notifyDataSetChanged, which rebinds the rows.
									updateDatas(dataSourceArray);
								} else if(state == 1004){
									MessageUtils.showToast("系统异常,稍后重试");
								} else {
									MessageUtils.showToast("您无此权限");
								}
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {}
			}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// The id and token are read from LoginInfo when the request is sent, unlike
					// deleteTrend, which uses the values captured in the constructor.
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid", LoginInfo.getInstance(context).getUserid());
					map.put("usertoken", LoginInfo.getInstance(context).getUsertoken());
					map.put("trendid",trendId);
					return map;
				}
			};
			mRequestManager.addToRequestQueue(praiseRequest, getClass().getSimpleName());
		}

	}

	/**
	 * Besides the row's child views, showTag and hasPraise carry per-row state from binding to the
	 * click handlers.
	 */
	static class ViewHolder {
		ViewRoundImageView portrait;
		TextView nickname;
		TextView createTime;
		TextView trendcontent;
		RoundCornerSmartImageView trendPhoto;
		TextView trendpoint;//标记的位置
		ImageView trendclear;//清空动态或举报
		TextView comment;//评论
		TextView praise;//赞
		TextView share;//分享
		TextView showallcomments;
		TextView likenumber;
		RelativeLayout ll_praise_list;
		private MyListView commentListView;
		private LinearLayout ll_comment;//评论区域
		private LinearLayout praiseLayout;//点赞区域
		private PictureTagLayout2 layout_tag_image;//标签显示区域
		boolean showTag;
		RelativeLayout imgarea;
		boolean hasPraise;	//判断是否点赞
		LinearLayout rootView;
		HorizontalListView praise_list;
	}
}
