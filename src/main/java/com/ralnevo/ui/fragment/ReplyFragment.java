/*
 * Loads message rows from the replylist address into a pull-to-refresh list backed by
 * ReplyAdapter. Once the host activity exists, the list is wired up and a first refresh posts the
 * stored user id and token. A success state hands the returned items to the adapter: a refresh
 * replaces them and the load-more path appends. Tapping a row parses it back into a Message and
 * opens the detail screen that matches its type. A static getInstance returns one shared instance,
 * which onDestroy clears.
 */
package com.ralnevo.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.ReplyAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Message;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.ClubTopicDetailActivity;
import com.ralnevo.health.ui.activity.CourseDisDetail;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
import com.ralnevo.health.ui.activity.PunchinDetailActivty;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.health.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回复和@我的消息
 * 
 */
public class ReplyFragment extends BaseFragment implements RListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private View rootView;
	private Context ctx;
	private String TAG = ReplyFragment.class.getSimpleName();
	private RefreshListView<Message> messageList;
	private List<Message> messages = new ArrayList<Message>();
	private ReplyAdapter messageAdapter;
	/**
	 * Total reported by the server in the last successful response, read from the same payload as
	 * the list.
	 */
	private int count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.list_fragment, container, false);
		return rootView;
	}

	/**
	 * Lazily created and then shared: every later call returns the same object, until it is
	 * destroyed with the screen that held it; onDestroy clears it.
	 */
	private static ReplyFragment instance;

	public static ReplyFragment getInstance() {
		if (instance == null) {
			instance = new ReplyFragment();
		}
		return instance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView only returns the layout after onCreateView, and the list must be wired before
		// onRefresh, because the response callbacks use messageList and ctx set here.
		initListView();
		onRefresh();
	}

	private void initListView() {
		ctx = getActivity();
		messageList = (RefreshListView) getView().findViewById(R.id.list_all);
		messageList.setPullRefreshEnable(true);
		// Only pull-to-refresh is turned on; the append branch in requestData is reached through
		// onLoadMore.
		messageList.setPullLoadEnable(false);
		messageList.setXListViewListener(this);
		messageAdapter = new ReplyAdapter(getActivity(), messages);
		messageList.setAdapter(messageAdapter);
		messageList.setOnItemClickListener(this);
		messageList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸列表时隐藏键盘
				Utils.hideSoftInputView(getActivity());
				// Returning false leaves the touch to the list after the keyboard is hidden, so
				// scrolling and item clicks still work.
				return false;
			}
		});

	}

	@Override
	public void onRefresh() {
		requestData(false, true);
	}

	private void requestData(final boolean loadMore, boolean anim) {
		Utility.showLoadingDialog(ctx, "加载中...");
		RequestManager mgr = RequestManager.getInstance(ctx);
		String url = ConstUtil.replylist;
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The dialog and the refresh header are closed before the body is checked,
						// so an empty response also closes them; the error listener does too.
						Utility.cancelLoadingDialog();
						messageList.stopRefresh();
						if (!TextUtils.isEmpty(response)) {
							DebugUtils.d(TAG, response);
							Map<String, Object> returnData = JSON.parseObject(
									response, Map.class);
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {
								// The cast is unchecked: parsing into a Map does not turn the
								// items into Message objects, so onItemClick reparses each item
								// from its JSON text.
								messages = (List<Message>) returnData
										.get("data");
								count = (Integer) returnData.get("count");
								// A refresh passes the items to updateDatas and closes the header;
								// a load-more passes them to addAll and closes the footer.
								if (!loadMore) {
									messageList.stopRefresh();
									messageAdapter.updateDatas(messages);

								} else {
									messageList.stopLoadMore();
									messageAdapter.addAll(messages);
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
						messageList.stopRefresh();
						MessageUtils.showToast("请检查您的网络");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Volley reads these when it builds the POST body, so the user id and token sent
				// are the ones stored in LoginInfo at send time.
				params.put("userid", LoginInfo.getInstance(ctx).getUserid());
				params.put("usertoken",
						LoginInfo.getInstance(ctx).getUsertoken());
				DebugUtils.d(TAG, "request:userid=" + params.get("userid"));
				return params;
			}
		};
		// The request is tagged with the class name; Volley delivers both callbacks later on the
		// main thread.
		mgr.addToRequestQueue(request, this.getClass().getSimpleName());
	}

	@Override
	public void onLoadMore() {
		DebugUtils.d(TAG, "onLoadMore===>");
		requestData(true, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getAdapter().getItem(position) != null) {
			// 解析出当前Item的数据
			String itemString = parent.getAdapter().getItem(position).toString();
			DebugUtils.d(TAG, itemString);
			// The adapter item is turned into its JSON text and parsed as a Message, which exposes
			// userid, type, trendstype and trendid.
			Message item = JSONObject.parseObject(itemString, Message.class);
			String userId = item.userid;
			if (!userId.equals(LoginInfo.getInstance(ctx).getUserid())) {
			}
			String sourceFrom = item.type;
			String trendtype = item.trendstype;
			// A trendscomment opens MyTrendDetailActivity when trendstype is "1",
			// PunchinDetailActivty for any other non-empty trendstype, and nothing when trendstype
			// is empty. A coursecomment or clubcomment opens its detail activity with the item's
			// trendid as "id". Any other type does nothing.
			if (sourceFrom.equals("trendscomment")) {//说说评论类型
				if (!TextUtils.isEmpty(trendtype)) {
					if ("1".equals(trendtype)) {
						MyTrendDetailActivity.goByTrendDetail(ctx,
								item.trendid);
					} else {
						PunchinDetailActivty.goByDeatil(ctx,
								item.trendid);
					}
				}
			} else if (sourceFrom.equals("coursecomment")) { 
				Intent intent = new Intent(rootView.getContext(),
						CourseDisDetail.class);
				intent.putExtra("coursepayment", "1");
				intent.putExtra("id", item.trendid);
				startActivity(intent);
			} else if (sourceFrom.equals("clubcomment")) {
				Intent intent = new Intent(rootView.getContext(),
						ClubTopicDetailActivity.class);
				intent.putExtra("id", item.getTrendid());
				intent.putExtra("isTaken", true);
				startActivity(intent);
			}
		}
	}

	/**
	 * Shows a confirm dialog with the deleteContact text and sure and cancel buttons; the cancel
	 * button has a null listener, so it only dismisses the dialog.
	 */
	public void showDeleteDialog(final Message message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(R.string.deleteContact).setPositiveButton(
				R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
