/*
 * Shows a friend's trend pictures in a grid and opens the trend detail page for a tapped picture.
 * After the view is built, getData posts the friendid from the fragment's arguments, with the
 * stored user id and token, to the friend-picture endpoint. A state 1000 reply replaces
 * trendPicList, shows or hides the in-layout no-data tip, and hands the list to the adapter.
 * onItemClick re-parses the tapped cell as a Trend and passes its id on. ctx, set in initView, is
 * shared by the request, the adapter and the click handler.
 */
package com.ralnevo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.PhotoAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Trend;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendPhotoFragment extends BaseFragment implements
AdapterView.OnItemClickListener{
	
	private String TAG = FriendPhotoFragment.class.getSimpleName();
	private GridView gv_photos;
	private PhotoAdapter adapter;
	private List<Map> photoList;
	/**
	 * Created empty so the adapter has a list when it is constructed; a successful reply reassigns
	 * this field to the server's data array.
	 */
	private List<Trend> trendPicList = new ArrayList<Trend>();
	/**
	 * Part of the inflated layout, shown or hidden through its visibility instead of being
	 * attached to the grid.
	 */
	private View nomoredatatip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_page_photos, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getData();
	}

	private void initView(View v) {
		ctx = getActivity();
		gv_photos = (GridView) v.findViewById(R.id.gv_photo);
		adapter = new PhotoAdapter(ctx, trendPicList);
		gv_photos.setAdapter(adapter);
		gv_photos.setOnItemClickListener(this);
		nomoredatatip = v.findViewById(R.id.nomoredatatip);
	}
	private void getData() {
		 // When the app-wide network flag is false, only a toast is shown, with no request and no
		 // loading dialog.
		 if(!HealthApp.netWorkAbleUse){
			 MessageUtils.showToast("请检查您的网络");
	    }else{
	    	final Bundle data = getArguments();
			final String friendid= data.getString("friendid");
			// An empty or null friendid ends the method without a dialog or a request.
			if (!TextUtils.isEmpty(friendid)) {
				Utility.showLoadingDialog(ctx, "加载中...");
				RequestManager requestManager = RequestManager.getInstance(ctx);
				StringRequest request_trendpic = new StringRequest(Request.Method.POST,	ConstUtil.trendfriendpicture,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// Both listeners cancel the loading dialog first, so a failed
									// request also closes it.
									Utility.cancelLoadingDialog();
									DebugUtils.d(TAG, "response:" + response);
									if (!TextUtils.isEmpty(response)) {
										Map returnData = JSONObject.parseObject(response, Map.class);
										Integer state = (Integer) returnData.get("state");
										if (state == 1000) {
											// The unchecked cast leaves parsed JSON objects in the
											// list, which onItemClick rebuilds as Trend values
											// from their text.
											trendPicList = (List<Trend>) returnData.get("data");
											// Example: two pictures hide the tip and show two
											// cells, while an empty array shows the tip.
											if(trendPicList != null && trendPicList.size()>0){
												nomoredatatip.setVisibility(View.GONE);
											}else{
												nomoredatatip.setVisibility(View.VISIBLE);
											}
											// The adapter is given the new list whether or not it
											// is empty.
											adapter.updateDatas(trendPicList);
										} else if(state == 1004){
											MessageUtils.showToast("系统异常,稍后重试");
										}else {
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
						/**
						 * 添加请求参数
						 */
						@Override
						protected Map<String, String> getParams()throws AuthFailureError {
							// Built when Volley sends the request; friendid comes from the
							// arguments captured in getData.
							Map<String,String> params = new HashMap<String, String>();
							params.put("userid", LoginInfo.getInstance(ctx).getUserid());
							params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
							params.put("friendid", friendid.toString());
							// log without the user token
							DebugUtils.d(TAG, "request friendid:" + friendid);
							return params;
						}
					};
					// Queued under this class's simple name as its tag, and the listeners above
					// run when it completes.
					requestManager.addToRequestQueue(request_trendpic,getClass().getSimpleName());
			}
	    }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ctx, MyTrendDetailActivity.class);
		Bundle bundle = new Bundle();
		// The tapped cell's JSON text is parsed as a Trend, and only its id is forwarded, as
		// trendid, in the extras bundle.
		Trend item = JSONObject.parseObject(parent.getAdapter().getItem(position).toString(),Trend.class);
		bundle.putString("trendid", item.id);
		intent.putExtras(bundle);
		// Started through ctx, the hosting activity stored in initView.
		ctx.startActivity(intent);
	}
}
