/*
 * Lists system messages in a pull-to-refresh list backed by SystemMessageAdapter. Once the host
 * activity exists, the list is wired up and a first refresh posts the stored user id and token. A
 * success state passes the returned items to the adapter, which replaces them on a refresh and
 * appends them on the load-more path. Tapping a row whose item carries a url opens ShowUrlActivity
 * with that url as intent data. No loading dialog is shown, and a static getInstance returns one
 * shared instance that onDestroy clears.
 */
package com.ralnevo.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.ralnevo.health.adapter.SystemMessageAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Message;
import com.ralnevo.health.entity.SysMessageItem;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.ShowUrlActivity;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息
 * 
 */
public class SystemFragment extends BaseFragment implements RListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private Context ctx;
	private String TAG = SystemFragment.class.getSimpleName();
	private RefreshListView<Message> messageList;
	private List<SysMessageItem> messages = new ArrayList<SysMessageItem>();
	private SystemMessageAdapter adapter;
	/**
	 * Total from the last successful response.
	 */
	private int count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_fragment, container, false);
	}

	private static SystemFragment instance;

	/**
	 * Lazily created and then shared: every later call returns the same object, until it is
	 * destroyed with the screen that held it; onDestroy clears it.
	 */
	public static SystemFragment getInstance() {
		if (instance == null) {
			instance = new SystemFragment();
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
		initListView();
		// initListView needs getView, which only returns the layout after onCreateView. It must
		// run before onRefresh, because the response callbacks use messageList and ctx.
		onRefresh();
	}

	private void initListView() {
		ctx = getActivity();
		messageList = (RefreshListView) getView().findViewById(R.id.list_all);
		messageList.setPullRefreshEnable(true);
		// Only pull-to-refresh is enabled; the append branch is reached through onLoadMore.
		messageList.setPullLoadEnable(false);
		messageList.setXListViewListener(this);
		adapter = new SystemMessageAdapter(ctx, messages);
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(this);
		messageList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸列表时隐藏键盘
				Utils.hideSoftInputView(getActivity());
				// Returning false lets the list handle the touch after the keyboard is hidden, so
				// scrolling and clicks still work.
				return false;
			}
		});

	}

	@Override
	public void onRefresh() {
		requestData(false, true);
	}

	private void requestData(final boolean loadMore, boolean anim) {
		RequestManager mgr = RequestManager.getInstance(ctx);
		String url = ConstUtil.systemMessage;
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The refresh header is closed before the body is checked, and in the
						// error listener too. An empty body leaves the list unchanged and shows no
						// toast.
						messageList.stopRefresh();
						if (!TextUtils.isEmpty(response)) {
							DebugUtils.d(TAG, "sys message:" + response);
							Map<String, Object> returnData = JSON.parseObject(
									response, Map.class);
							Integer state = (Integer) returnData.get("state");
							if (state == 1000) {
								// The cast is unchecked: parsing into a Map leaves the items as
								// generic JSON objects, so onItemClick reparses each one as a
								// SysMessageItem.
								messages = (List<SysMessageItem>) returnData
										.get("data");
								count = (Integer) returnData.get("count");
								// A refresh passes the items to updateDatas and closes the header;
								// a load-more passes them to addAll and closes the footer.
								if (!loadMore) {
									messageList.stopRefresh();
									adapter.updateDatas(messages);

								} else {
									messageList.stopLoadMore();
									adapter.addAll(messages);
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
						messageList.stopRefresh();
						MessageUtils.showToast("请检查您的网络");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Volley reads these while building the POST body, so the values sent are those
				// stored in LoginInfo at send time.
				params.put("userid", LoginInfo.getInstance(ctx).getUserid());
				params.put("usertoken",
						LoginInfo.getInstance(ctx).getUsertoken());
				DebugUtils.d(TAG, "request:userid=" + params.get("userid"));
				return params;
			}
		};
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
			// The item's JSON text is parsed as a SysMessageItem to read its url.
			SysMessageItem item = JSONObject.parseObject(itemString,
					SysMessageItem.class);
			String url = item.url;
			// A row with a null or empty url does nothing; otherwise the parsed url becomes the
			// intent data for ShowUrlActivity.
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(ctx, ShowUrlActivity.class);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}
	}

	/**
	 * Shows a confirm dialog with the deleteContact text; the cancel button has a null listener,
	 * so it only dismisses the dialog.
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
