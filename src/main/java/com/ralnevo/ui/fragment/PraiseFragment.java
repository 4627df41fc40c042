/*
 * Loads the signed-in user's favorite list into a pull-to-refresh list and opens a trend, punch-in
 * or friend page for a tapped row. getInstance hands out one shared fragment until onDestroy
 * clears it. onActivityCreated builds the list and then calls onRefresh. Refresh and load-more
 * both go through requestData, which posts the user id and token and then either replaces or
 * appends the adapter's rows. Clicks parse the tapped row as a Message and choose a target screen
 * from its type fields.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.PraiseAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Message;
import com.ralnevo.health.entity.PraiseInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.FriendPageActivity;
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

public class PraiseFragment extends BaseFragment implements
		RListView.IXListViewListener, AdapterView.OnItemClickListener {

    private String TAG = PraiseFragment.class.getSimpleName();
    /**
     * Set from getActivity in initListView; requests, dialogs and click handlers all use it, so
     * none of them may run before onActivityCreated.
     */
    private Context ctx;
    private RefreshListView<PraiseInfo> praiseList;
    private View nomoredatatip;
    /**
     * The initial empty list given to the adapter; each successful answer rebinds this field to
     * the server's list.
     */
    private List<PraiseInfo> praise = new ArrayList<PraiseInfo>();
    private PraiseAdapter praiseAdapter;

    /**
     * Shared by every getInstance call, so callers get the same fragment object until it is
     * destroyed with the screen that held it; onDestroy clears it.
     */
    private static PraiseFragment instance;
    /**
     * Holds the "count" field of the last successful answer.
     */
    private int count;

    public static PraiseFragment getInstance() {
        if (instance == null) {
            instance = new PraiseFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared field only while it still refers to this object, so destroying an
        // older fragment leaves a newer shared one in place.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list must be built first, because onRefresh touches praiseList and the footer view.
        initListView();

        onRefresh();
    }

    private void initListView() {
        ctx = getActivity();
        // Inflated with no parent so it can be attached and detached as a list footer whenever an
        // answer has no rows.
        nomoredatatip = LayoutInflater.from(ctx).inflate(
                R.layout.activity_nomoredata, null);
        praiseList = (RefreshListView<PraiseInfo>) getView().findViewById(
                R.id.list_all);
        praiseList.setPullRefreshEnable(true);
        // Pull-to-load stays off here, so as configured the list itself only triggers onRefresh.
        praiseList.setPullLoadEnable(false);
        praiseList.setXListViewListener(this);
        praiseAdapter = new PraiseAdapter(getActivity(), praise);
        praiseList.setAdapter(praiseAdapter);
        praiseList.setOnItemClickListener(this);

        // Returning false hides the keyboard on any touch without consuming the event, so
        // scrolling and item clicks still work.
        praiseList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftInputView(getActivity());
                return false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // Removing the no-rows footer first means a refresh that does return data no longer shows
        // the tip.
        praiseList.removeFooterView(nomoredatatip);
        requestData(false, true);
    }

    /**
     * loadMore chooses between replacing the rows and appending them. With no network a toast is
     * shown, the refresh header is stopped and no request is queued.
     */
    private void requestData(final boolean loadMore, boolean animate) {
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            praiseList.stopRefresh();
        } else {

            Utility.showLoadingDialog(ctx, "加载中...");
            final RequestManager requestManager = RequestManager.getInstance(ctx);
            StringRequest request;
            request = new StringRequest(Request.Method.POST, ConstUtil.favoritelist,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Closed before the body is checked, and again in the error listener,
                            // so no outcome leaves the dialog or the refresh header open.
                            Utility.cancelLoadingDialog();
                            praiseList.stopRefresh();
                            if (!TextUtils.isEmpty(response)) {
                                DebugUtils.d(TAG, response);
                                Map returnData = JSON.parseObject(response,
                                        Map.class);
                                Integer state = (Integer) returnData.get("state");
                                // A state of 1000 takes the data and count, 1004 shows the
                                // retry-later toast, and any other value shows the permission
                                // toast.
                                if (state == 1000) {
                                    praise = (List<PraiseInfo>) returnData
                                            .get("data");
                                    count = (Integer) returnData.get("count");
                                    // For a null or empty list the footer is removed and then
                                    // added back, which keeps exactly one copy attached even after
                                    // several empty answers in a row.
                                    if (praise == null || praise.size() <= 0) {
                                        praiseList
                                                .removeFooterView(nomoredatatip);
                                        praiseList.addFooterView(nomoredatatip);
                                    }
                                    // A refresh hands the new list to updateDatas, while a
                                    // load-more appends it with addAll so that the earlier rows
                                    // stay.
                                    if (!loadMore) {
                                        praiseList.stopRefresh();

                                        praiseAdapter.updateDatas(praise);
                                    } else {
                                        praiseList.stopLoadMore();
                                        praiseAdapter.addAll(praise);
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
                    praiseList.stopRefresh();
                    MessageUtils.showToast("请检查您的网络");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid",
                            LoginInfo.getInstance(ctx).getUserid());
                    params.put("usertoken",
                            LoginInfo.getInstance(ctx).getUsertoken());
                    DebugUtils.d(TAG, "request:userid=" + params.get("userid"));
                    return params;
                }
            };
            requestManager.addToRequestQueue(request, getClass().getSimpleName());
        }
    }

    @Override
    public void onLoadMore() {
        DebugUtils.d(TAG, "onLoadMore===>");
        requestData(true, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A null item, such as the no-rows footer gives, is skipped.
        if (parent.getAdapter().getItem(position) != null) {
            String str = parent.getAdapter().getItem(position).toString();
            DebugUtils.d(TAG, str);
            // Rows are turned back into text and parsed as Message to read type, trendstype,
            // trendid and the user fields.
            Message item = JSONObject.parseObject(str, Message.class);
            String userId = item.userid;
            if (userId.equals(LoginInfo.getInstance(ctx).getUserid())) {

            }
            String sourceFrom = item.type;
            String trendstype = item.trendstype;
            // Type "trends" with trendstype "1" opens the trend detail, and "trends" with any
            // other non-empty trendstype opens the punch-in detail. "trends" with an empty
            // trendstype does nothing. Type "fans" opens the friend page, passing the row's user
            // id and name as "friendid" and "nickname". Any other type does nothing.
            if (sourceFrom.equals("trends")) {
                if (!TextUtils.isEmpty(trendstype)) {
                    if ("1".equals(trendstype)) {
                        MyTrendDetailActivity.goByTrendDetail(ctx, item.trendid);
                    } else {
                        PunchinDetailActivty.goByDeatil(ctx, item.trendid);
                    }
                }
            } else if (sourceFrom.equals("fans")) {
                Intent intent = new Intent(ctx, FriendPageActivity.class);
                intent.putExtra("friendid", item.getUserid());
                intent.putExtra("nickname", item.getUsername());
                startActivity(intent);
            }
        }
    }

    public void showDeleteDialog(final Message message) {
        // The cancel button has a null listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(ctx).setMessage(R.string.deleteContact)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(R.string.cancel, null).show();

    }
}
