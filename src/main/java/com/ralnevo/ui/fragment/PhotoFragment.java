/*
 * Shows the signed-in user's trend pictures in a grid and opens a trend's detail screen when a
 * cell is tapped. getData posts the user id and token to the picture endpoint through the shared
 * request queue, and a success answer replaces the adapter's data. getData runs from
 * onActivityCreated and again from every onResume, so the grid reloads each time the fragment
 * comes back to the front. The inherited ctx is set in initView, which onCreateView calls before
 * either a load or a click can use it.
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

public class PhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private String TAG = PhotoFragment.class.getSimpleName();
    /**
     * 图片
     */
    private GridView gv_photos;
    private List<Map> photoList;
    private View nomoredatatip;
    private PhotoAdapter adapter;
    /**
     * Starts empty and is handed to the adapter in initView; the success handler later points this
     * field at the list from the server.
     */
    private List<Trend> trendPicList = new ArrayList<Trend>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_page_photos, container,
                false);
        initView(view);
        return view;
    }

    /**
     * Binds the grid to an adapter over trendPicList and registers this fragment as the grid's
     * click listener.
     */
    private void initView(View v) {
        ctx = getActivity();
        gv_photos = (GridView) v.findViewById(R.id.gv_photo);
        adapter = new PhotoAdapter(ctx, trendPicList);
        gv_photos.setAdapter(adapter);
        gv_photos.setOnItemClickListener(this);
        nomoredatatip = v.findViewById(R.id.nomoredatatip);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    /**
     * With no network a toast is shown and nothing is sent. Otherwise a loading dialog opens and a
     * POST is queued, tagged with this class's simple name, and both its success and error
     * handlers close the dialog.
     */
    private void getData() {
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
        } else {
            Utility.showLoadingDialog(ctx, "加载中...");
            final RequestManager requestManager = RequestManager.getInstance(ctx);
            StringRequest request_trendpic;
            request_trendpic = new StringRequest(Request.Method.POST,
                    ConstUtil.trendpicture, new Response.Listener<String>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResponse(String response) {
                    Utility.cancelLoadingDialog();
                    DebugUtils.d(TAG, "response:" + response);
                    if (!TextUtils.isEmpty(response)) {
                        Map returnData = JSONObject.parseObject(response,
                                Map.class);
                        // A state of 1000 takes the new list, 1004 shows the retry-later toast,
                        // and any other value shows the permission toast; an empty body shows
                        // nothing.
                        Integer state = (Integer) returnData.get("state");
                        if (state == 1000) {
                            trendPicList.clear();
                            // The cast is unchecked, so the elements stay as the JSON parser built
                            // them; this is why onItemClick turns an item back into text and
                            // parses it as Trend.
                            trendPicList = (List<Trend>) returnData.get("data");
                            adapter.updateDatas(trendPicList);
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
                // Volley calls this while building the POST body, so the id and token are read
                // from LoginInfo at send time, not when the request is created.
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", LoginInfo.getInstance(ctx)
                            .getUserid());
                    params.put("usertoken", LoginInfo.getInstance(ctx)
                            .getUsertoken());
                    DebugUtils.d(TAG, "request:userid=" + params.get("userid"));
                    return params;
                }
            };
            requestManager.addToRequestQueue(request_trendpic,
                    getClass().getSimpleName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped item's text is parsed as Trend to get its id, which the detail screen
        // receives as "trendid" together with a "from" value naming this fragment.
        Intent intent = new Intent(ctx, MyTrendDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("trendid", JSONObject
                .parseObject(parent.getAdapter().getItem(position)
                                .toString(), Trend.class).id);
        bundle.putString("from", "PhotoFragment");
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }
}
