/*
 * Shows one club post with its comments, and lets a member comment on the post, reply to a
 * comment, delete their own post or report someone else's. The post id comes from the intent,
 * either inside a JSON "item" extra or as a plain "id" extra. getData posts that id, and on state
 * 1000 it stores the returned post in entity, refills commentList and calls fillData to bind the
 * views and the adapter. Sending, deleting and reporting all read entity, so until a detail load
 * succeeds they only show a toast. The fields type, commentId and commentreplyuserid decide
 * whether the next send is a comment or a reply: tapping a list item sets them, tapping the input
 * box resets type, and a successful send clears all three.
 */
package com.ralnevo.health.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.CommentAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.ClubTopicEntity;
import com.ralnevo.health.entity.CommentItem;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.popupwindow.ComplaintsPop;
import com.ralnevo.health.ui.view.MyListView;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 俱乐部主题详情页面
 */
public class ClubTopicDetailActivity extends BaseActivity implements
		View.OnClickListener
{

	/**
	 * Values of type: IS_COMMENT sends to the comment endpoint, and IS_NOT_COMMENT sends to the
	 * reply endpoint.
	 */
	private static final int IS_COMMENT = 0;
	private static final int IS_NOT_COMMENT = 1;
	// 显示头像
	private ViewRoundImageView portrait;
	// 帖子配图
	private RoundCornerSmartImageView clubpostspicture;
	// 昵称
	private TextView nickname;
	// 帖子标题
	private TextView clubpoststitle;
	// 帖子内容
	private TextView clubposcontent;
	// 帖子创建时间
	private TextView createTime;
	// 加载评论的listview
	private MyListView commentListView;
	// 回复框
	private EditText repayEdit;
	// 发送按钮
	private TextView sendBtn;
	// 评论列表
	private ArrayList<CommentItem> commentList = new ArrayList<CommentItem>();
	// 俱乐部主题id
	private String id;
	// 俱乐部用户类型
	private String clubuesrtype;
	// 帖子内容
	private ClubTopicEntity entity;
	// 评论列表适配器
	private BaseAdapter adapter;
	// 评论用户的id
	private String commentreplyuserid;
	// 评论Id
	private String commentId;
	// 是否参加了本俱乐部
	private boolean isTaken;
	// 默认评论
	private int type = IS_COMMENT;
	private View viewId;
	// 输入键盘
	InputMethodManager imm;

	public static void goByDetail(Context from, String str, boolean isTaken, String clubuesrtype) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clubtopicdetail);
		findView();
		getData();
	}

	/** 找到界面中的控件 */
	private void findView() {
		initActionBar("详情");
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 nickname = (TextView) findViewById(R.id.nickname);
		 clubposcontent = (TextView) findViewById(R.id.clubposcontent);
		 clubpoststitle = (TextView) findViewById(R.id.clubpoststitle);
		 createTime = (TextView) findViewById(R.id.createTime);
		 sendBtn = (TextView) findViewById(R.id.sendBtn);
		 portrait = (ViewRoundImageView) findViewById(R.id.portrait);
		 clubpostspicture = (RoundCornerSmartImageView) findViewById(R.id.clubpostspicture);
		 commentListView = (MyListView) findViewById(R.id.commentListView);
		 repayEdit = (EditText) findViewById(R.id.repayEdit);
		 repayEdit.setOnClickListener(commentL);
		 sendBtn.setOnClickListener(sendBtnClickListener);

		// May be replaced by the membertype value from a detail response; it is passed to the
		// complaint popup.
		clubuesrtype = getIntent().getStringExtra("clubuesrtype");
		String str = getIntent().getStringExtra("item");
		// Defaults to false when the extra is absent, which blocks both sending and replying.
		isTaken = getIntent().getBooleanExtra("isTaken", false);
		if (!TextUtils.isEmpty(str)) {
			ClubTopicEntity item = JSON.parseObject(str, ClubTopicEntity.class);
			// Only the id of the passed post is kept; everything displayed comes from the
			// clubpostsDetail response.
			id = item.getId();
		} else {
			id = getIntent().getStringExtra("id");
		}
	}

	/**
	 * 评论
	 */
	private View.OnClickListener commentL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only type and the hint are reset here; commentId and commentreplyuserid keep their
			// last values until a send succeeds, and getParams sends them whenever they are
			// non-empty.
			type = IS_COMMENT;
			repayEdit.setHint(getString(R.string.inputrepaycontent));
			showKeyBoard();
		}
	};

	/**
	 * 弹出评论框
	 */
	private void showKeyBoard() {
		// toggleSoftInput flips the keyboard between shown and hidden; it does not force the
		// keyboard open.
		if (imm.isActive()) {
			repayEdit.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);  
		}
	}

	/**
	 * sendBtn监听
	 */
	private View.OnClickListener sendBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in this order: network, club membership, non-empty input, then the post
			// that comes with the detail. Each failure shows a toast and sends nothing.
			if (!HealthApp.netWorkAbleUse) {
				MessageUtils.showToast("请检查您的网络");
				return;
			}
			if (!isTaken) {
				MessageUtils.showToast("加入了俱乐部才能评论回复哦");
				return;
			}
			if (TextUtils.isEmpty(repayEdit.getText().toString())) {
				MessageUtils.showToast("您还没输入内容哦");
				return;
			}
			if (entity == null) {
				MessageUtils.showToast("请检查网络");
				return;
			}
			// The endpoint depends on type, while the parameters built below are the same for both
			// endpoints.
			String url = "";
			if (type == IS_COMMENT) {
				// 评论
				url = ConstUtil.clubpostsCommentCreate;
			} else {
				// 回复
				url = ConstUtil.clubpostsCpartakCreate;
			}
			RequestManager requestManager = RequestManager
					.getInstance(getBaseContext());
			StringRequest request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Unlike getData, sending shows no loading dialog, so nothing needs
							// closing here.
							if (response != null && !("").equals(response)) {
								Map returnData = JSONObject.parseObject(response, Map.class);
								Integer state = (Integer) returnData.get("state");
								// On success the input, hint, reply target and send type are reset,
								// the keyboard is toggled away, and the detail is reloaded so the
								// new entry appears.
								if (state == 1000) {
									// 评论成功，重置控件数据，获取评论数据
									repayEdit.setText("");
									repayEdit.setHint(getString(R.string.inputrepaycontent));
									commentreplyuserid = "";
									commentId = "";
									type = IS_COMMENT;
									imm.toggleSoftInput(0,  
									                       InputMethodManager.HIDE_IMPLICIT_ONLY);  
									 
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
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid",
							LoginInfo.getInstance(getBaseContext()).getUserid());
					params.put(
							"usertoken",
							LoginInfo.getInstance(getBaseContext())
									.getUsertoken());
					// Both ids come from the post stored by the last successful detail load.
					params.put("clubposid", entity.getId());// 俱乐部帖子id
					params.put("clubposuserid", entity.getClubpostsuserid());// 发帖用户id

					params.put("commentcontent", repayEdit.getText().toString()); // 评论内容
					params.put("reply", repayEdit.getText().toString()); // 回复与评论的内容一样

					// After a successful send these fields are empty and are left out. For
					// example, after tapping a comment written by another user, the request
					// carries that comment's id and its author's id.
					if (!TextUtils.isEmpty(commentId)) {
						params.put("commentid", commentId);// 回复时上传commentid
					}
					if (!TextUtils.isEmpty(commentreplyuserid)) {
						params.put("commentreplyuserid", commentreplyuserid); // 回复时上传commentreplyuserid
					}
					return params;
				}
			};
			requestManager.addToRequestQueue(request, getClass()
					.getSimpleName());
		}
	};

	/**
	 * 更新布局数据 获取帖子评论数据
	 */
	private void getData() {
		// Without a post id no request is made.
		if (TextUtils.isEmpty(id)){
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		Utility.showLoadingDialog(this, "加载中...");
		RequestManager requestManager = RequestManager
				.getInstance(getApplicationContext());
		StringRequest request = new StringRequest(Request.Method.POST,
				ConstUtil.clubpostsDetail, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null && !"".equals(response)) {
							Utility.cancelLoadingDialog();
							Map returnData = JSONObject.parseObject(response,
									Map.class);
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {

								// When the response has membertype, it overrides the user type
								// taken from the intent; String.valueOf turns a numeric value into
								// text.
								if (returnData.get("membertype") != null) {
									clubuesrtype = String.valueOf(returnData.get("membertype"));
								}
								Map data = (Map) returnData.get("data");
								// If clubposts is empty, entity keeps its previous value and stays
								// null on a first load.
								String clubpostStr = StringTrimUtil.stringTrimUtil(data.get("clubposts"));
								if (!TextUtils.isEmpty(clubpostStr)) {
									entity = JSON.parseObject(clubpostStr,
											ClubTopicEntity.class);
								}
								// 评论
								List<CommentItem> comments = (List<CommentItem>) data.get("comment");
								// The list is cleared in place because the adapter keeps a
								// reference to this same list object.
								commentList.clear();
								if (comments != null && comments.size() > 0) {
									// The loop walks backwards and inserts each item at index 0,
									// so the final order matches the response: for [a, b, c], c is
									// added first, then b goes before it, then a, giving [a, b,
									// c].
									for (int i = comments.size() - 1; i >= 0; i--) {
										String commentJson = String.valueOf(comments.get(i));
										CommentItem item = JSON.parseObject(commentJson,CommentItem.class);
										commentList.add(0, item);
									}
								}
								fillData();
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
				params.put("userid",
						LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext())
						.getUsertoken());
				params.put("clubpostsid", id);
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	/**
	 * 填充数据
	 */
	private void fillData() {
		if (entity != null) {
			if (TextUtils.isEmpty(entity.getClubpoststitle())) {
				clubpoststitle.setVisibility(View.GONE);
			} else {
				clubpoststitle.setVisibility(View.VISIBLE);
				clubpoststitle.setText(entity.getClubpoststitle());
			}
			if (!TextUtils.isEmpty(entity.getPortrait())) {
				// A portrait value that contains ConstUtil.wx is used as a full URL; any other
				// value is treated as a path and prefixed with qiniu_picUrl.
				if(entity.getPortrait().indexOf(ConstUtil.wx)!=-1){
					portrait.setImageUrl(entity.getPortrait(), ImageCacheManager.getInstance().getImageLoader());	
				}else{
					portrait.setImageUrl(ConstUtil.qiniu_picUrl+entity.getPortrait(), ImageCacheManager.getInstance().getImageLoader());
				}			
			}
			if (!TextUtils.isEmpty(entity.getNickname())) {
				nickname.setText(entity.getNickname());
			}
			if (!TextUtils.isEmpty(entity.getCreated_time())) {
				createTime.setText(entity.getCreated_time());
			}
			if (!TextUtils.isEmpty(entity.getClubpostspicture())) {
				clubpostspicture.setVisibility(View.VISIBLE);
				// The post picture is always a path, so it always gets the qiniu_picUrl prefix.
				clubpostspicture.setImageUrl(ConstUtil.qiniu_picUrl + entity.getClubpostspicture(), ImageCacheManager.getInstance().getImageLoader());
			} else {
				clubpostspicture.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(entity.getClubposcontent())) {
				clubposcontent.setVisibility(View.VISIBLE);
				clubposcontent.setText(entity.getClubposcontent());
			} else {
				clubposcontent.setVisibility(View.GONE);
			}
		}

		// The first load creates the adapter over commentList; later loads only notify it, because
		// commentList was refilled in place.
		if (adapter == null) {
			adapter = new CommentAdapter(this, commentList);
			commentListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The listener is set again on every fill.
		commentListView.setOnItemClickListener(repayClickListener);
	}
	/**
	 * 回复监听
	 */
	private AdapterView.OnItemClickListener repayClickListener = new AdapterView.OnItemClickListener() {

		@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// position is used directly as an index into commentList.
				CommentItem item = commentList.get(position);
				// The reply target is recorded before the membership and self-reply checks, so it
				// stays set even when the reply is refused.
				commentId = item.getId();
				commentreplyuserid = item.getCommentuserid();

				if (!isTaken) {
					MessageUtils.showToast("加入了俱乐部才能评论回复哦");
					return;
				}
				String commentuserid = item.getCommentuserid();
				if (commentuserid.equals(LoginInfo
						.getInstance(getBaseContext()).getUserid())) {
					MessageUtils.showToast("不能回复自己");
					return;
				}
				// Only a permitted reply switches to reply mode and opens the keyboard; the next
				// send then goes to the reply endpoint.
				type = IS_NOT_COMMENT;
				showKeyBoard();
			}
	};

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/** 是否确定删除弹框 */
	public void showDeleteDialog() {
		// deleteIt runs only when the positive button is pressed; the negative button just closes
		// the dialog.
		new AlertDialog.Builder(this)
				.setMessage(R.string.deleteContact)
				.setPositiveButton(R.string.sure,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								deleteIt();
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}
	/**
	 * 弹框点击是后删除
	 */
	private void deleteIt() {
		// The delete request needs both the post id and its club id from the loaded post.
		if(entity==null){
			MessageUtils.showToast("请检查网络");
			return;
		}
		RequestManager requestManager = RequestManager
				.getInstance(getApplicationContext());
		StringRequest request = new StringRequest(Request.Method.POST,
				ConstUtil.clubpostsdele, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null && !"".equals(response)) {
							Map returnData = JSONObject.parseObject(response,Map.class);
							Integer state = (Integer) returnData.get("state");
							// 1000.删除成功
							if (state == 1000) {
								// Any state other than 1000 is ignored without a message, and the
								// screen stays open.
								setResult(Activity.RESULT_OK);
								finish();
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
				params.put("userid",
						LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext())
						.getUsertoken());
				params.put("clubpostsid", entity.getId());
				params.put("clubid", entity.getClubid());
				return params;
			}
		};
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.showhide:// 删除
			// If the post author is the logged-in user, a delete confirmation is shown; otherwise
			// the complaint popup opens. Both need the post, which comes with the detail.
			if (entity == null) {
				MessageUtils.showToast("请检查网络");
				break;
			}
			String userId = entity.getClubpostsuserid();
			String loginId = LoginInfo.getInstance(getBaseContext()).getUserid();
			// The post author's id is compared with the logged-in user's id to choose between
			// deleting and reporting.
			if (userId.equals(loginId)) {
				showDeleteDialog();
			} else {
				// 举报
					ComplaintsPop pop = new ComplaintsPop();
					pop.showPopup(
							clubuesrtype,
							clubposcontent,
							entity,
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// The popup reports back through this Handler: what 1000 shows
									// a toast, 2000 closes the screen with RESULT_OK, and other
									// values are ignored.
									switch (msg.what) {
									case 1000:// 举报成功
										MessageUtils.showToast("举报成功");
										break;
									case 2000:// 删除关闭
										setResult(Activity.RESULT_OK);
										finish();
										break;
									default:
										break;
									}
									super.handleMessage(msg);
								}
							});
				
			
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载menu布局
		getMenuInflater().inflate(R.menu.allclubdetail_actionbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

}
