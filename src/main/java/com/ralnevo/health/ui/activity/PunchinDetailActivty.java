/*
 * Shows one check-in post fetched from the server by its id and lets the signed-in user like or
 * unlike it, post a comment, reply to someone else's comment, delete the post if it is their own,
 * or open a report popup if it is not. The id comes from the launching Intent's extras, sometimes
 * together with a reply target. onCreate binds the views and calls getData. getData's success
 * handler parses the response into a PunchinDetailEntity and passes it to fillData, which fills
 * the whole screen. The comment/reply and like requests call getData again on a success state, so
 * the screen is rebuilt from the server rather than patched locally. The fields type, commentId,
 * commentuserId and hasPraise carry the state shared by the click handlers and the request
 * parameter builders.
 */
package com.ralnevo.health.ui.activity;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ralnevo.health.adapter.CommentAdapter;
import com.ralnevo.health.adapter.FavoriteAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.CommentItem;
import com.ralnevo.health.entity.FavoriteItem;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.PunchinDetailEntity;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.popupwindow.ComplaintsPop;
import com.ralnevo.health.ui.view.HorizontalListView;
import com.ralnevo.health.ui.view.MyListView;
import com.ralnevo.health.ui.view.PictureTagLayout2;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.health.utils.Utils;
import com.ralnevo.ui.fragment.PunchinFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打卡详情
 */
public class PunchinDetailActivty extends BaseActivity {
	/**
	 * Mode of the send button. IS_COMMENT posts a top-level comment and IS_NOT_COMMENT posts a
	 * reply aimed at commentuserId and commentId. It starts as a comment. onCreate's reply extras
	 * or a tap on a comment row switch it to reply, and the comment bar switches it back.
	 */
	private static final int IS_COMMENT = 0;
	private static final int IS_NOT_COMMENT = 1;
	private int type = IS_COMMENT;
	private TextView address;
	private LinearLayout foodsLayout, sportsLayout, weightLayout;
	public static final int REFRESH = 1000;
	private TextView usernickname,  commentNumTip,parseNumTip, weight, totalPunch, food, sports, content;
	private LinearLayout favoriteLayout, commentLayout;
	private TextView created_time, trainFrom, trainFromtip,sendBtn;
	/**
	 * Id of the post on screen. It is sent as trendid by every request here and is replaced in
	 * fillData by the id the server returns.
	 */
	private String punchinId;
	private EditText repayEdit;
	private MyListView commentListView;
	private InputMethodManager imm;
	private ImageView trendclear;
	private Context context;
	private RoundCornerSmartImageView punchPicture;
	private String url;
	private ViewRoundImageView userheadportrait;
	/**
	 * Read from the extras. When it is not empty, fillData makes the input field focusable after
	 * each load.
	 */
	private String commentFlag;
	private RelativeLayout ll_praise_list;
	private HorizontalListView praise_list;
	private PictureTagLayout2 layout_tag_image;
	private LinearLayout ll_comment;
	/**
	 * Reply target, set from the extras or from a tapped comment row. commentId is added to the
	 * send parameters whenever it is non-null, whatever the current type.
	 */
	private String commentuserId,commentId;
	
	/** 没有更多数据的提示 */
	private View nomoredatatip;
	
	/** 是否已经点赞 */
	private boolean hasPraise;
	private List comments_list = new ArrayList();
	
	/** 点赞数 */
	private TextView likenumber;

	/**
	 * Request code used by goByDeatil. The launching activity gets it back in its own
	 * onActivityResult, for example after the likes list ends with RESULT_OK.
	 */
	public static int REQUEST_PUNCHIN_DETAIL = 5000;

	/**
	 * Request code for the likes list, FavoriteActivity.
	 */
	public static int REQUEST_FAVORITE = 3000;

	/**
	 * Starts this screen for a result, with the post id under the "id" extra. ctx is cast to
	 * Activity, so passing any other kind of Context throws ClassCastException.
	 */
	public static void goByDeatil(Context ctx, String punchinId) {
		Intent intent = new Intent(ctx, PunchinDetailActivty.class);
		Bundle b = new Bundle();
		b.putString("id", punchinId);
		intent.putExtras(b);
		Activity activity = (Activity) ctx;
		activity.startActivityForResult(intent, REQUEST_PUNCHIN_DETAIL);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_punchin_detail_activty);
		// The application context is used for the LoginInfo lookups in the request builders and
		// for the likes adapter.
		context = PunchinDetailActivty.this.getApplicationContext();
		// Looked up before the extras are read, because the reply branch below sets a hint on this
		// field.
		repayEdit = (EditText) this.findViewById(R.id.repayEdit);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			punchinId = b.getString("id", "");

			// All four extras are read as raw objects and passed through StringTrimUtil. The reply
			// branch is skipped only when the nickname comes back as exactly the empty string.
			String commentusernickname = StringTrimUtil.stringTrimUtil(b
					.get("commentusernickname"));
			String commentuserid = StringTrimUtil.stringTrimUtil(b
					.get("commentuserid"));
			String commentId_tmp = StringTrimUtil.stringTrimUtil(b
					.get("commentId"));
			String id = StringTrimUtil.stringTrimUtil(b.get("id"));
			
			// A nickname extra turns the screen into reply mode. The hint names the person being
			// answered, the reply target ids are stored, and punchinId is replaced by the trimmed
			// "id" extra.
			if (!"".equals(commentusernickname)) {
				repayEdit.setHint("回复 " + commentusernickname);
				commentuserId = commentuserid;
				commentId = commentId_tmp;
				punchinId = id;
				type = IS_NOT_COMMENT;
			}

			// Runs after the reply branch, so it checks whichever id ended up in punchinId. With
			// no id the screen closes before any view is bound or any request is queued.
			if (TextUtils.isEmpty(punchinId)) {
				Utils.toast(R.string.no_trend);
				finish();
				return;
			}

			commentFlag = b.getString("commentFlag", "");
		}

		// findView binds the views and listeners that fillData later writes to when the response
		// arrives.
		findView();
		getData();
	}

	private void findView() {
		initActionBar("打卡详情");
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		favoriteLayout = (LinearLayout) findViewById(R.id.favoriteLayout);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		address = (TextView) findViewById(R.id.address);
		commentNumTip = (TextView) findViewById(R.id.commentNumTip);
		content = (TextView) findViewById(R.id.content);
		created_time = (TextView) findViewById(R.id.created_time);
		food = (TextView) findViewById(R.id.food);
		parseNumTip = (TextView) findViewById(R.id.parseNumTip);
		punchPicture = (RoundCornerSmartImageView) findViewById(R.id.punchPicture);
		sports = (TextView) findViewById(R.id.sports);
		totalPunch = (TextView) findViewById(R.id.totalPunch);
		trainFrom = (TextView) findViewById(R.id.trainFrom);
		trainFromtip = (TextView) findViewById(R.id.trainFromtip);
		userheadportrait = (ViewRoundImageView) findViewById(R.id.userheadportrait);
		usernickname = (TextView) findViewById(R.id.usernickname);
		trendclear = (ImageView) findViewById(R.id.trendclear);
		weight = (TextView) findViewById(R.id.weight);
		sportsLayout = (LinearLayout) findViewById(R.id.sportsLayout);
		foodsLayout = (LinearLayout) findViewById(R.id.foodsLayout);
		weightLayout = (LinearLayout) findViewById(R.id.weightLayout);
		layout_tag_image = (PictureTagLayout2) findViewById(R.id.layout_tag_image);
		ll_praise_list = (RelativeLayout) findViewById(R.id.ll_praise_list);
		praise_list = (HorizontalListView) findViewById(R.id.praise_list);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		commentListView = (MyListView) findViewById(R.id.commentListView);
		likenumber = (TextView) findViewById(R.id.likenumber);
		
		// The "no more data" footer is inflated once and reused. fillData removes it before adding
		// it, so repeated reloads leave exactly one footer.
		nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata, null);
		commentLayout.setOnClickListener(commentL);
		favoriteLayout.setOnClickListener(praiseL);
		sendBtn.setOnClickListener(sendBtnClickListener);
	}
	
	/**
	 * 点击发送回复按钮
	 */
	private final View.OnClickListener sendBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both checks stop before a request is built: no network, or text that is empty after
			// trimming.
			if (!HealthApp.netWorkAbleUse) {
				MessageUtils.showToast("请检查您的网络");
				return;
			}else if("".equals(StringTrimUtil.stringTrimUtil(repayEdit.getText().toString()))){
				MessageUtils.showToast("内容不能为空！");
				return;
			}

			String url;
			// The endpoint depends only on type. Comment mode posts to commentCreate and reply
			// mode posts to cpartakCreate.
			if (type == IS_COMMENT) {
				url = ConstUtil.commentCreate;
			} else {
				url = ConstUtil.cpartakCreate;
			}
			RequestManager requestManager = RequestManager
					.getInstance(getBaseContext());
			StringRequest request = new StringRequest(Request.Method.POST,
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response == null || "".equals(response)) {
								return;
							}
							// The response is a JSON object whose "state" field decides the
							// outcome. 1000 means success, 1004 shows a retry-later message, and
							// any other value shows a no-permission message.
							Map map = JSONObject.parseObject(response,
									Map.class);
							Integer code = (Integer) map.get("state");
							if (code == 1000) {
								// On success the text is cleared and the field is made unfocusable
								// again, so the keyboard is hidden. The user must tap the comment
								// bar or a row to type again. getData then reloads so the new
								// comment shows up.
								repayEdit.setText("");
								repayEdit.setHint(getString(R.string.inputrepaycontent));
								repayEdit.setFocusable(false);
								repayEdit.setFocusableInTouchMode(false);
								imm.hideSoftInputFromWindow(
										repayEdit.getWindowToken(), 0);
								getData();
							} else if (code == 1004){
								MessageUtils.showToast("系统异常,稍后重试");
							}else {
								MessageUtils.showToast("您无此权限");
							}
						}
					}, new Response.ErrorListener() {
						// Network failures show nothing, and the typed text stays in the field.
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {

				// Volley calls this when it builds the request body, so it reads the field and the
				// reply ids at that moment, not at click time. The same trimmed text is sent under
				// both commentcontent and cpartakcontent, whichever endpoint is used.
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid",
							LoginInfo.getInstance(context).getUserid());
					map.put("usertoken",
							LoginInfo.getInstance(context).getUsertoken());

					map.put("commentcontent", StringTrimUtil.stringTrimUtil(repayEdit.getText().toString()));
					if (commentId != null) {
						map.put("commentid", commentId);
					}
					// commentuserid is sent only in reply mode.
					if (type != IS_COMMENT) {
						map.put("commentuserid", commentuserId);
					}
					map.put("cpartakcontent",StringTrimUtil.stringTrimUtil(repayEdit.getText().toString()));
					map.put("trendid", punchinId);
					return map;
				}
			};
			requestManager.addToRequestQueue(request, getClass()
					.getSimpleName());

		}
	};
	
	private final View.OnClickListener commentL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switches back to top-level comment mode, restores the default hint, focuses the
			// field and opens the keyboard. commentId and commentuserId keep their last values.
			type = IS_COMMENT;
			repayEdit.setHint(getString(R.string.inputrepaycontent));
			repayEdit.setFocusable(true);
			repayEdit.setFocusableInTouchMode(true);
			repayEdit.requestFocus();
			repayEdit.findFocus();
			popupInputMethodWindow();
		}
	};
	
	private final View.OnClickListener praiseL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Likes or unlikes depending on hasPraise; see praise().
			praise();
		}
	};
	
	private final View.OnClickListener likenumberList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the full likes list for this post. If that screen ends with RESULT_OK,
			// onActivityResult closes this one too.
			Intent it = new Intent(PunchinDetailActivty.this,FavoriteActivity.class);
			it.putExtra("trendid", punchinId);
			startActivityForResult(it,REQUEST_FAVORITE);
		}
	};
	
	/**
	 * 评论列表中点击某一个评论，进行回复
	 */
	private final AdapterView.OnItemClickListener repayClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows with no item are ignored.
			if (parent.getAdapter().getItem(position) != null) {
				CommentItem trendItem = (CommentItem) parent.getAdapter().getItem(position);
				// Both ids are taken only past the self-check, so a refused reply keeps the earlier
				// reply target.
				if(StringTrimUtil.stringTrimUtil(trendItem.getCommentuserid()).equals(LoginInfo.getInstance(context).getUserid())){
					MessageUtils.showToast("不能回复自己哦!");
				}else{
					// Stores the tapped comment's id and author as the reply target and switches
					// to reply mode. The next send goes to the reply endpoint with these ids.
					commentId = StringTrimUtil.stringTrimUtil(trendItem.getId());
					commentuserId = StringTrimUtil.stringTrimUtil(trendItem.getCommentuserid());
					type = IS_NOT_COMMENT;
					repayEdit.setHint("回复 " + trendItem.getCommentusernickname());
					repayEdit.setFocusable(true);
					repayEdit.setFocusableInTouchMode(true);
					repayEdit.requestFocus();
					repayEdit.findFocus();
					popupInputMethodWindow();
				}
			}
		}
	};
	
	/**
	 * 点赞
	 */
	private void praise(){
		//判断网络是否可用
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		} else{
			// hasPraise was set by the last fillData from isfavorite. A post already liked is
			// unliked through delefavorite, and any other post is liked through favoriteCreate.
			// The chosen URL is kept in the url field.
			if(hasPraise){
				url = ConstUtil.delefavorite;
			}else{
				url = ConstUtil.favoriteCreate;
			}
			RequestManager requestManager = RequestManager.getInstance(getBaseContext());
			StringRequest request = new StringRequest(Request.Method.POST, url ,
					new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if(! TextUtils.isEmpty(response)){
						Map map = JSONObject.parseObject(response , Map.class);
						Integer code = (Integer) map.get("state");
						if(code == 1000){
							// A success reloads the post, so the like count, the liker list and
							// the button state all come from the server.
							getData();
						}else if (code == 1004){
							MessageUtils.showToast("系统异常,稍后重试");
						}else {
							MessageUtils.showToast("您无此权限");
						}
					} 
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}) {
				
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String,String> map = new HashMap<String,String>();
					map.put("userid",LoginInfo.getInstance(context).getUserid());
					map.put("usertoken",LoginInfo.getInstance(context).getUsertoken());
					map.put("trendid", punchinId);
					return map;
				}
			};
			requestManager.addToRequestQueue(request,getClass().getSimpleName());
		}
	}

	/**
	 * 获取打卡的详细信息
	 */
	private void getData() {
		// 判断网络是否可用
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		} else
			Utility.showLoadingDialog(this, "加载中...");
		// The loading dialog opened just above is closed in both the success listener and the
		// error listener.
		RequestManager requestManager = RequestManager
				.getInstance(getBaseContext());
		StringRequest request = new StringRequest(Request.Method.POST,
				ConstUtil.trendDetail, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.cancelLoadingDialog();
						if (!TextUtils.isEmpty(response)) {
							Map map = JSONObject.parseObject(response,
									Map.class);
							Integer code = (Integer) map.get("state");
							if (code == 1000) {
								// A success state with no data means the post no longer exists.
								// The user is told it was deleted and the screen closes.
								if (map.get("data") == null) {
									MessageUtils.showToast("该数据已经被删除");
									finish();
								} else {
									// The "data" object is turned back into JSON text with
									// toString and parsed a second time into the entity type.
									String str = map.get("data").toString();
									PunchinDetailEntity punchinEntity = JSONObject
											.parseObject(
													str,
													PunchinDetailEntity.class);
									fillData(punchinEntity);
								}

							} else if (code == 1004){
								MessageUtils.showToast("系统异常,稍后重试");
							} else {
								MessageUtils.showToast("您无此权限");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Utility.cancelLoadingDialog();
					}
				}) {

			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid",
						LoginInfo.getInstance(context).getUserid());
				map.put("usertoken",
						LoginInfo.getInstance(context).getUsertoken());
				map.put("trendid", punchinId);
				return map;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	/**
	 * 软键盘弹出
	 */
	private void popupInputMethodWindow() {
		// Posting the call, even with zero delay, runs it on a later pass of the main looper. By
		// then the click handling and the focus request that come before it have finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(repayEdit, 0);
			}
		}, 0);
	}

	private String isfavorite;
	/**
	 * Holds only "courseid", taken from the first course entry of the last loaded post. The
	 * trainFrom click listener reads it.
	 */
	private Map courseMap;
	/**
	 * 填写打卡详情数据
	 * 
	 * @param entity
	 */
	private void fillData(final PunchinDetailEntity entity) {

		// A null entity leaves the screen as it was and shows the no-post message.
		if (entity == null) {
			Utils.toast(R.string.no_trend);
			return;
		}

		// 判断是否显示用户头像
		if (entity.getIspublic().equals("1")) {
			String headUrl = "";
			// An avatar value that contains ConstUtil.wx is used as a full URL. Any other value,
			// including an empty one, is appended to the image base URL constant.
			if (TextUtils.isEmpty(entity.getUserheadportrait())) {
				headUrl = ConstUtil.qiniu_picUrl + entity.getUserheadportrait();
			} else {
				if (entity.getUserheadportrait().indexOf(ConstUtil.wx) != -1) {
					headUrl = entity.getUserheadportrait();

				} else {
					headUrl = ConstUtil.qiniu_picUrl
							+ entity.getUserheadportrait();
				}
			}
			userheadportrait.setImageUrl(headUrl, ImageCacheManager
					.getInstance().getImageLoader());
			userheadportrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userId = StringTrimUtil.stringTrimUtil(entity.getUserid());
					String loginId = LoginInfo.getInstance(PunchinDetailActivty.this.getBaseContext()).getUserid();
					// Tapping the avatar opens the author's friend page, except on the user's own
					// post.
					if (!userId.equals(loginId)) {
						Intent intent = new Intent(PunchinDetailActivty.this.getBaseContext(),FriendPageActivity.class);
						intent.putExtra("friendid", userId);
						intent.putExtra("nickname", entity.getUsernickname());
						startActivity(intent);
					}
				}
			});
		}

		// From here on, requests use the id the server returned.
		punchinId = entity.getId();
		String userid = entity.getUserid();
		// The icon shows whether the post is the user's own. The click listener below makes the
		// same check again at tap time.
		if (userid.equals(LoginInfo.getInstance(
				PunchinDetailActivty.this.getBaseContext()).getUserid())) {
			trendclear.setImageResource(R.drawable.signin_cleartrend);
		} else {
			trendclear.setImageResource(R.drawable.signinlist_clear);
		}
		trendclear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userid = entity.getUserid();
				String loginId = LoginInfo.getInstance(
						PunchinDetailActivty.this.getBaseContext())
						.getUserid();
				// On the user's own post the icon asks to delete it. On anyone else's post it
				// opens the report popup for the author.
				if (userid.equals(loginId)) {
					showDeleteDialog(entity.getId());
				} else {
					ComplaintsPop pop = new ComplaintsPop();
					pop.showPopup(trendclear, userid,
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									int what = msg.what;
									switch (what) {
									// Only what 1000 from the popup gets a success toast. Every
									// message still goes on to the default handler.
									case 1000:
										MessageUtils.showToast("举报成功");
										break;
									}
									super.handleMessage(msg);
								}
							});
				}
			}
		});

		usernickname.setText(entity.getUsernickname());
		created_time.setText(entity.getCreated_time());
		if (!TextUtils.isEmpty(entity.getTrendcontent())) {
			content.setVisibility(View.VISIBLE);
			// The server text contains literal backslash-n pairs, which are turned into real line
			// breaks here.
			content.setText(entity
					.getTrendcontent().replace("\\n", "\n"));
		} else {
			content.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(entity.getWeight())) {
			weightLayout.setVisibility(View.GONE);
		} else {
			weightLayout.setVisibility(View.VISIBLE);
			// Shows the trimmed weight with a kg suffix, for example "60.5" becomes "60.5kg".
			weight.setText(StringTrimUtil.stringTrimUtil(entity.getWeight())
					+ "kg");
		}

		if (!TextUtils.isEmpty(entity.getPlaycard_food())) {
			foodsLayout.setVisibility(View.VISIBLE);
			// Builds the food line from the food text and calorie total. For example, food "Apple"
			// with food_num 120 gives "Apple共摄入120大卡". The sports line below follows the same
			// pattern.
			String foods_str = entity.getPlaycard_food() + "共摄入"
					+ entity.getFood_num() + "大卡";
			food.setText(foods_str);
		} else {
			foodsLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(entity.getPlaycard_sport())) {
			sportsLayout.setVisibility(View.VISIBLE);
			String sports_str = entity.getPlaycard_sport() + "共消耗"
					+ entity.getSport_num() + "大卡";
			sports.setText(sports_str);

		} else {
			sportsLayout.setVisibility(View.GONE);
		}

		// The thumbnail loads from the base URL plus the picture path. Tapping it passes the raw
		// path and the picture tags to ShowBigPicActivity.
		if (!TextUtils.isEmpty(entity.getTrendpicture())) {
			layout_tag_image.setVisibility(View.VISIBLE);
			final String trendPhotoUrl = ConstUtil.qiniu_picUrl
					+ entity.getTrendpicture();
			punchPicture.setImageUrl(trendPhotoUrl, ImageCacheManager
					.getInstance().getImageLoader());
			
			punchPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PunchinDetailActivty.this,ShowBigPicActivity.class);
					intent.putExtra("picUrl", entity.getTrendpicture());
					intent.putExtra("picTag", entity.getPicTag());
					startActivity(intent);
					// 展示大图滑动动画
					overridePendingTransition(R.anim.imageviewer_sacle_enter, R.anim.imageviewer_page_state);		
				}
			});

		} else {
			layout_tag_image.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(entity.getTrendaddress())) {
			address.setVisibility(View.VISIBLE);
			address.setText(entity.getTrendaddress());
		} else {
			address.setVisibility(View.GONE);
		}
		// coursetitle holds ';'-separated "title:id" entries, and only the first is used. For
		// example, "Yoga:12;Run:30" gives t[0] = "Yoga:12" and course = ["Yoga","12"], so
		// trainFrom shows Yoga and courseMap holds courseid 12.
		String courseTitle = entity.getCoursetitle();
		
		if(!TextUtils.isEmpty(courseTitle)){
			String[] t =  courseTitle.split(";");
        	if(t != null && t.length > 0){
        		String courseStr =t[0];
        		// A first entry of one character or less is skipped, and trainFrom keeps its
        		// current text.
        		if(!TextUtils.isEmpty(courseStr) && courseStr.length()>1){
        			String[] course = courseStr.split(":");
        			if(!TextUtils.isEmpty(course[0]) && course[0].length()>0){
        				courseMap = new HashMap();
            			courseMap.put("courseid", course[1]);
            			trainFrom.setText(course[0]);
	            	}
        		}
        	}
		}else{
			trainFrom.setVisibility(View.GONE);
			trainFromtip.setVisibility(View.GONE);
		}

		// The listener is attached whether or not a course was parsed. It does nothing while
		// courseMap is null, and otherwise opens MyClubDetailActivity with the id as "clubid".
		trainFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(courseMap != null){
					String courseid = StringTrimUtil.stringTrimUtil(courseMap.get("courseid"));
					Intent intent = new Intent(PunchinDetailActivty.this.getBaseContext(),MyClubDetailActivity.class);
					intent.putExtra("clubid",courseid);
					startActivity(intent);
				}

			}
		});
		// A missing or blank count shows as "0".
		String countday = StringTrimUtil.stringTrimUtil(entity.getCountday());
		if ("".equals(countday)) {
			totalPunch.setText("0");
		} else {
			totalPunch.setText(countday);
		}
		ArrayList<FavoriteItem> tmpList = new ArrayList<FavoriteItem>();
		// Integer.parseInt throws on non-numeric text. A count of zero or a missing count hides
		// the liker strip.
		if(entity.getLikenumber() != null && !"".equals(entity.getLikenumber())){
			// 点赞数
			int likeNumberInt = Integer.parseInt(entity.getLikenumber());
			if(likeNumberInt == 0 ){
				ll_praise_list.setVisibility(View.GONE);
			}else{
				ll_praise_list.setVisibility(View.VISIBLE);
				ArrayList<FavoriteItem> mFavoriteItem = entity.getFavorite();
				// At most four likers are shown. With six favorites, the first four are copied
				// into tmpList. With three, or with a null list, the server list is passed as it
				// is.
				if(mFavoriteItem != null && mFavoriteItem.size() >= 4){
					for (int i = 0; i < 4; i++) {
						tmpList.add(mFavoriteItem.get(i));
					}
				}else{
					tmpList = mFavoriteItem;
				}
				// The caption uses the server's count, not the number of likers shown.
				likenumber.setText(likeNumberInt + "人点赞");
				FavoriteAdapter favoriteAdapter = new FavoriteAdapter(context, tmpList);
				praise_list.setAdapter(favoriteAdapter);
				ll_praise_list.setOnClickListener(likenumberList);
			}
		}else {
			ll_praise_list.setVisibility(View.GONE);
		}

		// An isfavorite of "2" means not liked. Any other value, null included, counts as liked
		// and sets hasPraise, which decides the endpoint in praise().
		isfavorite = entity.getIsfavorite();
		if (isfavorite != null && isfavorite.equals("2")) {
			hasPraise = false;
			parseNumTip.setText("点赞");
			Drawable img = getResources().getDrawable(
					R.drawable.signinlist_prasie);
			// 这一步必须要做,否则不会显示.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			parseNumTip.setCompoundDrawables(img, null, null, null);
		} else {
			hasPraise = true;
			parseNumTip.setText("已赞");
			Drawable img = getResources().getDrawable(
					R.drawable.show_hasparise);
			// 这一步必须要做,否则不会显示.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			parseNumTip.setCompoundDrawables(img, null, null, null);
		}
		

		// The adapter is rebuilt from the server list on every load, and comments_list holds a
		// copy of it. With no comments the section is hidden.
		ArrayList<CommentItem> comments = entity.getComments();

		if (comments != null && comments.size() > 0) {
			comments_list.clear();
			comments_list.addAll(comments);
			ll_comment.setVisibility(View.VISIBLE);
			commentListView.setAdapter(new CommentAdapter(PunchinDetailActivty.this,comments));
			// Removing before adding keeps a single footer when fillData runs again after a
			// reload.
			commentListView.removeFooterView(nomoredatatip);
			commentListView.addFooterView(nomoredatatip);
			commentListView.setOnItemClickListener(repayClickListener);
		} else {
			ll_comment.setVisibility(View.GONE);
		}

		// Only makes the field focusable. Focus and the keyboard still need the user to tap.
		if (!TextUtils.isEmpty(commentFlag)) {
			repayEdit.setFocusable(true);
			repayEdit.setFocusableInTouchMode(true);
		}
	}

	/**
	 * Asks for confirmation. Only the positive button calls deleteTrend, and cancel just closes
	 * the dialog.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the likes list is handled. This screen passes RESULT_OK on to its
		// own caller and closes, and the caller receives it under REQUEST_PUNCHIN_DETAIL.
		if(requestCode == REQUEST_FAVORITE && resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK);
			finish();
		}
		
	}

	/**
	 * With an empty trendId nothing is sent and nothing is shown.
	 */
	private void deleteTrend(final String trendId) {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		} else if (!TextUtils.isEmpty(trendId)) {

			RequestManager requestManager = RequestManager
					.getInstance(getBaseContext());
			StringRequest request = new StringRequest(Request.Method.POST,
					ConstUtil.trendDelete, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (response == null || "".equals(response)) {
								return;
							}
							Map map = JSONObject.parseObject(response,
									Map.class);
							Integer code = (Integer) map.get("state");
							if (code == 1000) {
								// On success, PunchinFragment.isFirst is set to false before the
								// screen closes. No result is set here.
								PunchinFragment.isFirst = false;
								finish();
							} else if (code == 1004){
								MessageUtils.showToast("系统异常,稍后重试");
							} else {
								MessageUtils.showToast("您无此权限");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {

				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userid",
							LoginInfo.getInstance(context).getUserid());
					map.put("usertoken",
							LoginInfo.getInstance(context).getUsertoken());
					map.put("trendid", trendId);
					return map;
				}
			};
			requestManager.addToRequestQueue(request, getClass()
					.getSimpleName());

		}
	}
}
