/*
 * Shows one trend in detail and lets the signed-in user comment on it, reply to a comment, like or
 * unlike it, share it, and delete or report it. onCreate reads the trend id and an optional reply
 * target from the intent extras, binds the views, then calls getData. getData posts to the
 * trend-detail endpoint and hands the parsed Trend to initData, which fills the views. Sending
 * text or toggling the like calls getData again on state 1000, so counts, like state and comments
 * are redrawn from a fresh server copy. The fields type, commentId and commentuserId hold the
 * current reply target, which the click listeners set and the send request reads.
 */
package com.ralnevo.health.ui.activity;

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
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.ralnevo.health.adapter.CommentAdapter;
import com.ralnevo.health.adapter.FavoriteAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.CommentItem;
import com.ralnevo.health.entity.FavoriteItem;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Trend;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.popupwindow.ComplaintsPop;
import com.ralnevo.health.ui.view.HorizontalListView;
import com.ralnevo.health.ui.view.MyListView;
import com.ralnevo.health.ui.view.PictureTagLayout2;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.ShareUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.health.utils.Utils;
import com.ralnevo.ui.fragment.LastestFragment;
import com.ralnevo.ui.fragment.RecommendFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTrendDetailActivity extends BaseActivity implements
		OnClickListener {

	private String TAG = MyTrendDetailActivity.class.getSimpleName();

	/**
	 * Request code that goByTrendDetail passes to startActivityForResult.
	 */
	public static int REQUEST_MYTREND_DETAIL = 2000;
	/**
	 * Request code for the likes list, FavoriteActivity.
	 */
	public static int REQUEST_FAVORITE = 3000;
	private Context context;

	private String trendId;

	private ViewRoundImageView portrait;
	private TextView nickname;
	private TextView createTime;
	private RoundCornerSmartImageView trendPhoto;
	private TextView trendcontent;
	private TextView trendpoint;
	private ImageView trendclear;

	private TextView comment;
	private TextView praise;
	private TextView share;
	private TextView dianzan;

	private RelativeLayout ll_praise_list;
	private HorizontalListView praise_list;
	private TextView likenumber;

	private TextView showallcomments;
	private MyListView commentListView;
	/**
	 * Holds the same comments given to the current CommentAdapter, so a clicked list position
	 * indexes the matching CommentItem in repayClickListener.
	 */
	private List comments_list = new ArrayList();
	private LinearLayout ll_comment;

	private TextView sendBtn;
	private EditText repayEdit; // 回复文本框
	private String isfavorite;

	/**
	 * Id of the comment being replied to, set from the intent extras or by repayClickListener.
	 * commentL does not clear it, so commentid is sent with any later request once one has been
	 * set.
	 */
	private String commentId;
	private String commentuserId;

	/**
	 * Whether the tag overlay on the photo is visible; initData sets it true after adding tags,
	 * and each photo click flips it.
	 */
	boolean showTag;

	private Map trendDetail;
	private String commentFlag; // 区别不同进入方式
	private boolean showALLComments = false;
	// -----------点赞分享-------
	private String from;
	private boolean hasPraise;// 是否点赞

	/**
	 * Selects the send endpoint and whether commentuserid is sent: IS_COMMENT posts to the trend,
	 * IS_NOT_COMMENT replies to commentId.
	 */
	private int type = 0;
	private static final int IS_COMMENT = 0; // 对动态进行评论
	private static final int IS_NOT_COMMENT = 1; // 针对评论进行回复

	InputMethodManager imm;
	/**
	 * Static, so the width measured in onCreate is shared by every instance; initData uses it to
	 * size the square photo and to place tags.
	 */
	static int screenWidth = 0;
	/**
	 * Last trend parsed by getData; share reads it, so sharing does nothing until a load has
	 * succeeded.
	 */
	Trend trend;
	private View viewId;
	/**
	 * Written by praise on every call to pick between the unlike and like endpoints.
	 */
	private String url;

	private RelativeLayout pinglunR;
	private RelativeLayout fenxiangR;
	private PictureTagLayout2 layout_tag_image;

	private int imageHeight;
	private int imageWith;

	private int REFRESH = 0;

	/**
	 * Stays true until text has been sent once; this keeps initData from reopening the keyboard
	 * for a commentFlag entry on each reload after sending.
	 */
	private boolean isFirst = true;

	/**
	 * Opens this screen for one trend; the context must be a MainActivity because it is cast to
	 * start the activity for a result.
	 */
	public static void goByTrendDetail(Context from, String trendid) {
		Intent i = new Intent(from, MyTrendDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("trendid", trendid);
		i.putExtras(bundle);
		((MainActivity) from).startActivityForResult(i,
				REQUEST_MYTREND_DETAIL);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytrenddetail);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取屏幕宽度
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		// Display.getWidth gives the display width in pixels, for example 1080, which becomes the
		// side of the square photo.
		screenWidth = d.getWidth();

		// Application context used for LoginInfo lookups and the FavoriteAdapter, independent of
		// this activity's lifetime.
		context = getApplicationContext();
		repayEdit = (EditText) findViewById(R.id.repayEdit);
		repayEdit.setOnClickListener(commentL);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			from = bundle.getString("from");
			trendId = bundle.getString("trendid", "");
			// Extras are trimmed with StringTrimUtil; a non-empty commentusernickname means the
			// screen was opened to reply to one comment.
			String commentusernickname = StringTrimUtil
					.stringTrimUtil(bundle.get("commentusernickname"));
			String commentuserid = StringTrimUtil.stringTrimUtil(bundle
					.get("commentuserid"));
			String commentId_tmp = StringTrimUtil.stringTrimUtil(bundle
					.get("commentId"));
			String trendid = StringTrimUtil.stringTrimUtil(bundle
					.get("trendid"));

			// In reply mode the trend id is replaced by the trimmed extra, the hint names the
			// comment author, and the keyboard opens at once.
			if (!"".equals(commentusernickname)) {
				repayEdit.setHint("回复 " + commentusernickname);
				commentuserId = commentuserid;
				commentId = commentId_tmp;
				trendId = trendid;
				type = IS_NOT_COMMENT;
				showKeyBoard();
			}

			// A blank trend id ends the screen before any view is bound or any request is sent.
			if (TextUtils.isEmpty(trendId)) {
				Utils.toast(R.string.no_trend);
				finish();
				return;
			}
			commentFlag = bundle.getString("commentFlag", ""); // 区别不同进入方式
			DebugUtils.d(TAG, "trendid:" + trendId);
		}
		// findView must run before getData because the response handlers fill the views it looks
		// up.
		findView();
		getData();
	}

	/**
	 * Shows the keyboard for repayEdit; calling this while it is already shown keeps it shown.
	 */
	private void showKeyBoard() {
		// Acts only when the input method manager reports it is active; otherwise neither focus
		// nor keyboard changes.
		if (imm.isActive()) {
			repayEdit.requestFocus();
			imm.showSoftInput(repayEdit, 0);
		}
	}

	/**
	 * Looks up the views that initData fills and attaches the listeners that do not depend on the
	 * loaded trend; list, photo and portrait listeners are attached later in initData.
	 */
	private void findView() {
		initActionBar("详情");
		portrait = (ViewRoundImageView) findViewById(R.id.portrait);
		nickname = (TextView) findViewById(R.id.nickname);
		createTime = (TextView) findViewById(R.id.createTime);
		trendPhoto = (RoundCornerSmartImageView) findViewById(R.id.trendPhoto);
		layout_tag_image = (PictureTagLayout2) findViewById(R.id.layout_tag_image);
		trendcontent = (TextView) findViewById(R.id.trendcontent);
		trendpoint = (TextView) findViewById(R.id.trendpoint);
		trendclear = (ImageView) findViewById(R.id.trendclear);
		comment = (TextView) findViewById(R.id.comment);
		praise = (TextView) findViewById(R.id.praise);
		share = (TextView) findViewById(R.id.share);
		ll_praise_list = (RelativeLayout) findViewById(R.id.ll_praise_list);
		praise_list = (HorizontalListView) findViewById(R.id.praise_list);
		likenumber = (TextView) findViewById(R.id.likenumber);
		showallcomments = (TextView) findViewById(R.id.showallcomments);
		commentListView = (MyListView) findViewById(R.id.commentListView);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		share.setOnClickListener(this);
		comment.setOnClickListener(commentL);
		praise.setOnClickListener(praiseL);
		sendBtn.setOnClickListener(sendBtnClickListener);
	}

	private OnClickListener sendBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!HealthApp.netWorkAbleUse) {
				MessageUtils.showToast("请检查您的网络");
				return;
			}

			// Text made only of spaces trims to empty and is rejected before any request is built.
			if ("".equals(StringTrimUtil.stringTrimUtil(repayEdit.getText()
					.toString()))) {
				MessageUtils.showToast("内容不能为空！");
				return;
			}
			String url = "";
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
							if (response != null && !"".equals(response)) {
								Map returnData = JSONObject.parseObject(
										response, Map.class);
								Integer state = (Integer) returnData
										.get("state");
								// State 1000 resets the input to the default hint, hides the
								// keyboard, clears isFirst and reloads the trend so the new text
								// shows in the list; 1004 and every other state only show a toast.
								if (state == 1000) {

									repayEdit.setText("");
									repayEdit
											.setHint(getString(R.string.inputrepaycontent));
									repayEdit.clearFocus();
									imm.hideSoftInputFromWindow(
											repayEdit.getWindowToken(), 2);
									isFirst = false;
									getData();

								} else if (state == 1004) {
									MessageUtils.showToast("系统异常,稍后重试");
								} else {
									MessageUtils.showToast("您无此权限");
								}
							}
						}
					}, new Response.ErrorListener() {
						// Network errors are dropped without a message, and the typed text stays
						// in the box.
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(context)
							.getUserid());
					params.put("usertoken", LoginInfo.getInstance(context)
							.getUsertoken());
					// The same trimmed text goes out as both commentcontent and cpartakcontent,
					// whichever endpoint was chosen.
					params.put(
							"commentcontent",
							StringTrimUtil.stringTrimUtil(repayEdit.getText()
									.toString()));

					if (commentId != null) {
						params.put("commentid", commentId);
					}
					// commentuserid is sent only in reply mode, while commentid is sent whenever
					// it is non-null.
					if (type != IS_COMMENT) {
						params.put("commentuserid", commentuserId);
					}
					params.put(
							"cpartakcontent",
							StringTrimUtil.stringTrimUtil(repayEdit.getText()
									.toString()));
					params.put("trendid", trendId);
					return params;
				}
			};

			requestManager.addToRequestQueue(request, getClass().getSimpleName());
		}
	};

	// 发表评论
	private OnClickListener commentL = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switches to comment mode; commentId and commentuserId keep their earlier values.
			type = IS_COMMENT;
			repayEdit.setHint(getString(R.string.inputrepaycontent));
			showKeyBoard();
		}
	};

	// 点赞
	private OnClickListener praiseL = new OnClickListener() {

		@Override
		public void onClick(View v) {
			praise();
		}
	};

	// 点赞 数字
	private TextView.OnClickListener likenumberList = new TextView.OnClickListener() {
		// Opens the full likes list; a RESULT_OK from it also closes this screen, see
		// onActivityResult.
		public void onClick(View v) {
			Intent intent = new Intent(MyTrendDetailActivity.this,
					FavoriteActivity.class);
			intent.putExtra("trendid", trendId);
			startActivityForResult(intent, REQUEST_FAVORITE);
		}
	};

	// 回复
	private AdapterView.OnItemClickListener repayClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CommentItem trendItem = (CommentItem) comments_list.get(position);
			// 自己不能回复自己: the early return keeps commentId, commentuserId and the mode of the
			// earlier reply target.
			if (StringTrimUtil.stringTrimUtil(trendItem.getCommentuserid()).equals(LoginInfo.getInstance(context).getUserid())) {
				MessageUtils.showToast("不能回复自己哦!");
				return;
			} else {
				type = IS_NOT_COMMENT;
			}
			// The trimmed ids of the clicked comment become the reply target used by the next
			// send.
			commentId = StringTrimUtil.stringTrimUtil(trendItem.getId());
			commentuserId = StringTrimUtil.stringTrimUtil(trendItem
					.getCommentuserid());
			repayEdit.setHint("回复 " + trendItem.getCommentusernickname());
			showKeyBoard();
		}

	};

	/**
	 * Toggles the like: hasPraise from the last load chooses the unlike or like endpoint. State
	 * 1000 reloads the trend, and initData then redraws the button, hasPraise and the avatar row
	 * from the server. Until that reload ends, another tap sends the same request again because
	 * hasPraise has not changed.
	 */
	private void praise() {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		// 已经点赞的情况 进行删除赞
		if (hasPraise) {
			url = ConstUtil.delefavorite;
		} else {//没有点赞 创建赞
			url = ConstUtil.favoriteCreate;
		}

		RequestManager requestManager = RequestManager
				.getInstance(getBaseContext());
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!TextUtils.isEmpty(response)) {
							DebugUtils.d(TAG, "praise:" + response);
							Map returnData = JSONObject.parseObject(response,
									Map.class);
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {
								// 清除重新刷新
								getData();

							} else if (state == 1004) {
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
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(context).getUserid());
				params.put("usertoken",
						LoginInfo.getInstance(context).getUsertoken());
				params.put("trendid", trendId);
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	/**
	 * Loads the trend with the login's userid and usertoken; the loading dialog is cancelled on
	 * both the response and the error path.
	 */
	private void getData() {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		Utility.showLoadingDialog(MyTrendDetailActivity.this, "加载中...");
		RequestManager requestManager = RequestManager
				.getInstance(getBaseContext());
		StringRequest request = new StringRequest(Request.Method.POST,
				ConstUtil.trendDetail, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						DebugUtils.d(TAG, response);
						Utility.cancelLoadingDialog();
						if (!TextUtils.isEmpty(response)) {
							Map returnData = JSONObject.parseObject(response,
									Map.class);
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {
								// State 1000 with no data is treated as a deleted trend: a toast
								// is shown and the screen closes.
								if (returnData.get("data") == null) {
									MessageUtils.showToast("该动态已经被删除");
									finish();
								} else {
									// The data object is turned back into a string and parsed
									// again into a Trend, which is kept in the trend field for
									// share.
									String str = returnData.get("data")
											.toString();
									trend = JSONObject.parseObject(str,
											Trend.class);
									initData(trend);
								}
							} else if (state == 1004) {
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
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(context).getUserid());
				params.put("usertoken",
						LoginInfo.getInstance(context).getUsertoken());
				params.put("trendid", trendId);
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	/**
	 * Asks for confirmation; only the positive button runs deleteTrend, and the negative one just
	 * dismisses.
	 */
	public void showDeleteDialog(final String trendid) {
		new AlertDialog.Builder(ctx).setMessage(R.string.deleteContact)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteTrend(trendid);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 
	 * 删除趋势
	 * 
	 * @param trendId
	 */
	private void deleteTrend(final String trendId) {
		// The parameter shadows the field of the same name, so the id passed in from the dialog is
		// the one deleted.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		// A blank id returns silently, without a toast.
		if (TextUtils.isEmpty(trendId)) {
			return;
		}
		String url = ConstUtil.trendDelete;
		RequestManager requestManager = RequestManager
				.getInstance(getBaseContext());
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null && !"".equals(response)) {
							Map returnData = JSONObject.parseObject(response,
									Map.class);
							Integer state = (Integer) returnData.get("state");
							// On state 1000 the isFirst flags of both feed fragments are set false
							// before this screen closes.
							if (state == 1000) {
								LastestFragment.isFirst = false;
								RecommendFragment.isFirst = false;
								finish();

							} else if (state == 1004) {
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
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(context).getUserid());
				params.put("usertoken",
						LoginInfo.getInstance(context).getUsertoken());
				params.put("trendid", trendId);
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	/**
	 * Runs after each successful reload, so it replaces listeners and clears old tag views rather
	 * than adding to them.
	 */
	private void initData(final Trend trend) {
		if (trend == null) {
			Utils.toast(R.string.no_trend);
			return;
		}
		// The server's id replaces the one from the intent, and later requests use it.
		trendId = trend.getId();
		String userid = trend.userid;
		DebugUtils.d(TAG, "userid:" + userid);
		// The ownership test picks the icon; the click handler repeats it so the owner gets the
		// delete dialog and anyone else the complaints popup.
		if (userid.equals(LoginInfo.getInstance(getBaseContext()).getUserid())) {
			trendclear.setImageResource(R.drawable.signin_cleartrend);
		} else {
			trendclear.setImageResource(R.drawable.signinlist_clear);
		}
		trendclear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String userid = trend.getUserid();
				String loginId = LoginInfo.getInstance(getBaseContext())
						.getUserid();
				if (userid.equals(loginId)) {
					showDeleteDialog(trend.getId());
				} else {
					ComplaintsPop pop = new ComplaintsPop();
					// The popup reports back through this handler, and only a message whose what
					// is 1000 shows a toast.
					pop.showPopup(trendclear, userid, new Handler() {

						@Override
						public void handleMessage(Message msg) {
							int what = msg.what;
							switch (what) {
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

		// Avatar urls that contain ConstUtil.wx are used as they are; any other value, an empty
		// one included, gets ConstUtil.qiniu_picUrl in front.
		if (!TextUtils.isEmpty(trend.userheadportrait)
				&& trend.userheadportrait.indexOf(ConstUtil.wx) != -1) {
			portrait.setImageUrl(trend.userheadportrait, ImageCacheManager
					.getInstance().getImageLoader());
		} else {
			portrait.setImageUrl(
					ConstUtil.qiniu_picUrl + trend.userheadportrait,
					ImageCacheManager.getInstance().getImageLoader());
		}

		portrait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginId = LoginInfo.getInstance(getBaseContext())
						.getUserid();
				String userId = StringTrimUtil.stringTrimUtil(trend.getUserid());
				// Tapping your own avatar does nothing; any other user's avatar opens
				// FriendPageActivity with that id.
				if (!loginId.equals(userId)) {
					Intent intent = new Intent(getBaseContext(),
							FriendPageActivity.class);
					intent.putExtra("friendid", userId);
					startActivity(intent);
				}
			}
		});

		nickname.setText(trend.usernickname);

		createTime.setText(trend.created_time);

		if (!TextUtils.isEmpty(trend.trendpicture)) {
			// 通过http获取网络上的图片并缓存
			trendPhoto.setImageUrl(
					ConstUtil.qiniu_picUrl + trend.trendpicture,
					ImageCacheManager.getInstance().getImageLoader());
			// 重置tagImage大小
			ViewGroup.LayoutParams paras = trendPhoto.getLayoutParams();
			// The photo and the tag layer share one params object, so the tags sit exactly over a
			// screenWidth square.
			paras.width = screenWidth;
			paras.height = screenWidth;
			trendPhoto.setLayoutParams(paras);
			layout_tag_image.setLayoutParams(paras);
			// Cleared first so a reload does not stack a second copy of every tag.
			layout_tag_image.removeAllViews();

			String picTag = trend.getPicTag();
			if (!TextUtils.isEmpty(picTag)) {
				List pictagAry = (List) JSONArray.parse(picTag);
				if (pictagAry != null && pictagAry.size() > 0) {
					for (int i = 0; i < pictagAry.size(); i++) {
						Map map = (Map) pictagAry.get(i);
						// tagX and tagY are fractions of the square's side: with screenWidth 1080,
						// tagX 0.25 and tagY 0.5, the tag is placed at 270, 540.
						double widthX = Double.parseDouble(StringTrimUtil
								.stringTrimUtil(map.get("tagX")));
						double heightY = Double.parseDouble(StringTrimUtil
								.stringTrimUtil(map.get("tagY")));
						layout_tag_image.addItem(screenWidth * widthX, screenWidth
								* heightY, StringTrimUtil
								.stringTrimUtil(map.get("tagText")));
					}
					showTag = true;
					// The photo becomes a show and hide toggle only when the tag list had at least
					// one entry.
					trendPhoto.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (showTag) {
								layout_tag_image.setVisibility(View.INVISIBLE);
								showTag = false;
							} else {
								layout_tag_image.setVisibility(View.VISIBLE);
								showTag = true;
							}
						}
					});
				}
			}
		} else {
			trendPhoto.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(trend.trendcontent)) {
			// Turns each literal backslash-n pair in the stored text into a real line break.
			trendcontent.setText(trend.trendcontent.replace("\\n", "\n"));
		} else {
			trendcontent.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(trend.trendaddress)) {
			trendpoint.setText(trend.trendaddress);
		} else {
			trendpoint.setVisibility(View.GONE);
		}

		// 获取点赞好友头像
		ArrayList<FavoriteItem> tempList = new ArrayList<FavoriteItem>();
		// Shows at most the first four liker avatars; with fewer than four, the server list is
		// passed as it is. With likenumber 7 and seven favorites, four avatars appear beside the
		// text 7人点赞.
		if (trend.likenumber != 0) {
			ll_praise_list.setVisibility(View.VISIBLE);
			ArrayList<FavoriteItem> favorite = trend.favorite;
			if (favorite != null && favorite.size() >= 4) {
				for (int i = 0; i < 4; i++) {
					tempList.add(favorite.get(i));
				}
			} else {
				tempList = favorite;
			}
			FavoriteAdapter favoriteAdapter = new FavoriteAdapter(context,
					tempList);
			praise_list.setAdapter(favoriteAdapter);
			likenumber.setText(trend.likenumber + "人点赞");
			ll_praise_list.setOnClickListener(likenumberList);// 其他区域进入点赞列表
		} else {
			ll_praise_list.setVisibility(View.GONE);
		}

		isfavorite = trend.isfavorite;
		// 判断是否点赞
		if (trend.isfavorite.equals("2")) {
			hasPraise = false;
			Drawable img = getResources().getDrawable(R.drawable.signinlist_prasie);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			praise.setCompoundDrawables(img, null, null, null);
			praise.setText("点赞");
		} else {
			hasPraise = true;
			Drawable img = getResources().getDrawable(
					R.drawable.show_hasparise);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			praise.setCompoundDrawables(img, null, null, null);
			praise.setText("已赞");
		}

		ArrayList<CommentItem> comments = trend.comments;
		// comments_list is refilled only when there are comments; with none the section is hidden.
		if (comments != null && comments.size() > 0) {
			comments_list.clear();
			comments_list.addAll(comments);
			ll_comment.setVisibility(View.VISIBLE);
			showallcomments.setText(R.string.all_comment_text);
			commentListView.setAdapter(new CommentAdapter(this, comments));
			commentListView.setOnItemClickListener(repayClickListener);
		} else {
			ll_comment.setVisibility(View.GONE);
		}

		// 点赞点评区分显示
		if (!TextUtils.isEmpty(commentFlag) && isFirst) {
			showKeyBoard();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A RESULT_OK from the likes list is passed on to this screen's caller and the screen
		// closes; other results are ignored.
		if (requestCode == REQUEST_FAVORITE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 动态设定列表的高度
	 * 
	 * @param listView
	 */

	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		// Without an adapter the height is left unchanged.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;

		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目

			// Each row is built fresh with no recycled view and measured with an unspecified spec,
			// so its natural height is counted.
			View listItem = listAdapter.getView(i, null, listView);

			listItem.measure(0, 0); // 计算子项View 的宽高

			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// Sums the row heights and adds one divider between each pair: three rows of 100 px with a
		// 2 px divider give 304. With no rows the divider term is negative, giving minus one
		// divider height.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		// listView.getDividerHeight()获取子项间分隔符占用的高度

		// params.height最后得到整个ListView完整显示需要的高度

		listView.setLayoutParams(params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			// Sharing needs a loaded trend with an id; the web link carries the login userid and
			// trendId, and the text and picture come from the trend.
			if (trend != null && trend.id != null
					&& !TextUtils.isEmpty(trend.id)) {
				String webUrl = "http://trends.example/Health/Trends/detail?userid="
						+ LoginInfo.getInstance(getBaseContext()).getUserid()
						+ "&trendid=" + trendId;
				ShareUtils.showShare(getBaseContext(), trend.trendcontent,
						trend.trendpicture, webUrl);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home button closes the screen, and super is still called afterwards.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
