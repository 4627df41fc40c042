/*
 * Shows one club's courses in a pull-to-refresh list and pages them from the server. onCreate
 * parses the club from the "item" extra, wires the list to the adapter and calls onRefresh.
 * onRefresh and onLoadMore both go through requestData, which posts the user, token, club id and
 * current limit. The response handler clears the shared clubCourse list only on refresh, appends
 * the page and keeps the server's limit for the next request. It turns off load-more once limit
 * reaches total or a page comes back empty, and a tapped row opens a screen chosen by its course's
 * flag and payment codes.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ralnevo.health.adapter.MyCourseAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its list's refresh/load listener and item-click listener; onClick and
 * onItemLongClick do nothing.
 */
public class ClubCourseActivity extends BaseActivity implements View.OnClickListener,
		RListView.IXListViewListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	private RefreshListView<Training>lastestList;

	private String itemStr;
	private String TAG = ClubCourseActivity.class.getSimpleName();
    /**
     * The adapter is built over this same list, so adding or clearing rows shows up after
     * notifyDataSetChanged.
     */
    private List<Training> clubCourse = new ArrayList<>();
    private MyCourseAdapter adapter;
	/**
	 * Set when a page comes back with no rows; onRefresh clears it.
	 */
	private boolean isLast;
    private View nomoredatatip;
    private View hideView;

    /**
     * Paging offset from the last response; 0 means the first page, and getParams then leaves the
     * parameter out.
     */
    private Integer limit = 0;
    /**
     * Stays null when the "item" extra is missing, and then requestData only shows a toast.
     */
    private AllClubEntity item;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment);
		findView();
	}
	private void findView(){
		// Without the extra, the title is not set and no request is sent.
		itemStr = getIntent().getStringExtra("item");
		if(itemStr!=null) {
            item = JSON.parseObject(itemStr, AllClubEntity.class);
            if (item.getClubname() != null) {
                initActionBar(item.getClubname());
            }
        }
        hideView = findViewById(R.id.hideView);
        hideView.setVisibility(View.VISIBLE);
		lastestList = (RefreshListView) findViewById(R.id.list_all);
        lastestList.setPullRefreshEnable(true);
        lastestList.setPullLoadEnable(true);
        lastestList.setXListViewListener(this);
        adapter = new MyCourseAdapter(ClubCourseActivity.this, clubCourse);
        lastestList.setAdapter(adapter);
        lastestList.setOnItemClickListener(this);

        // Inflated once so that the same view can be removed and re-added as the footer without
        // being shown twice.
        nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata, null);
        // The first page loads as soon as the views are wired.
        onRefresh();
	}
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // Rows whose adapter item is null are ignored.
        if(parent.getAdapter().getItem(position)!=null) {
            // The row item is turned into text and parsed back into a Training, and that same JSON
            // text is passed to the detail screen as "item".
            String str = parent.getAdapter().getItem(position).toString();
            Training entity = JSON.parseObject(str, Training.class);
            Course item = entity.course;
            if (item != null) {
                // Flag "3" and flag "1" route the same way: payment "1" opens GroupCourseActivity
                // with the course id and title, and payments "2", "3" and "4" open
                // HotCourseDetailActivity. Any other flag or payment does nothing.
                if (item.getFlag() != null && "3".equals(item.getFlag())) {
                    if (item.getCoursepayment() != null && "1".equals(item.getCoursepayment())) {
                        // Only flag "3" shows this toast, and the group course screen still opens
                        // after it.
                        MessageUtils.showToast("课程还未开始");
                        Intent intent = new Intent(ctx, GroupCourseActivity.class);
                        intent.putExtra("courseid", item.courseid);
                        intent.putExtra("coursename", item.coursetitle);
                        startActivity(intent);
                    } else if (item.getCoursepayment() != null && "2".equals(item.getCoursepayment())) {
                        Intent intent = new Intent(this, HotCourseDetailActivity.class);
                        intent.putExtra("item", str);
                        startActivity(intent);
                    } else if (item.getCoursepayment() != null && "3".equals(item.getCoursepayment())) {
                        Intent intent = new Intent(this, HotCourseDetailActivity.class);
                        intent.putExtra("item", str);
                        startActivity(intent);
                    } else if (item.getCoursepayment() != null && "4".equals(item.getCoursepayment())) {
                        Intent intent = new Intent(this, HotCourseDetailActivity.class);
                        intent.putExtra("item", str);
                        startActivity(intent);
                    }
                } else if (item.getFlag() != null && "1".equals(item.getFlag())) {
                    if (item.getCoursepayment() != null && "1".equals(item.getCoursepayment())) {
                        Intent intent = new Intent(ctx, GroupCourseActivity.class);
                        intent.putExtra("courseid", item.courseid);
                        intent.putExtra("coursename", item.coursetitle);
                        startActivity(intent);
                    } else if (item.getCoursepayment() != null && "2".equals(item.getCoursepayment())) {
                        Intent intent = new Intent(this, HotCourseDetailActivity.class);
                        intent.putExtra("item", str);
                        startActivity(intent);
                    } else if (item.getCoursepayment() != null && "3".equals(item.getCoursepayment())) {
                        Intent intent = new Intent(this, HotCourseDetailActivity.class);
                        intent.putExtra("item", str);
                        startActivity(intent);
                    } else if (item.getCoursepayment() != null && "4".equals(item.getCoursepayment())) {
                        Intent intent = new Intent(this, HotCourseDetailActivity.class);
                        intent.putExtra("item", str);
                        startActivity(intent);
                    }
                }
            }

        }
    }


	@Override
	public void onRefresh() {
        // Turns load-more back on, since an earlier last page may have turned it off.
        lastestList.setPullLoadEnable(true);
        isLast = false;
        // With limit at 0 the first page is requested and the response handler clears the list.
        limit = 0;
		requestData(false);
	}

	@Override
	public void onLoadMore() {
        // The offset sent is the limit kept from the previous response.
        requestData(true);
	}
	private void requestData(final boolean loadMore) {
        // With no network nothing is sent; the pull indicators are stopped so the list does not
        // stay in its loading state.
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            lastestList.stopRefresh();
            lastestList.stopLoadMore();
        } else if (item == null) {
            MessageUtils.showToast("请检查网络");
            lastestList.stopRefresh();
            lastestList.stopLoadMore();
        } else {
			// Both the success and the error listener close this dialog.
			Utility.showLoadingDialog(ClubCourseActivity.this, "加载中...");
			RequestManager requestManager = RequestManager
					.getInstance(getBaseContext());
			StringRequest request_course = new StringRequest(Request.Method.POST, ConstUtil.clubCourse,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The loading dialog and the pull indicators are closed whatever the body
							// holds.
                            Utility.cancelLoadingDialog();
                            lastestList.stopRefresh();
                            lastestList.stopLoadMore();
							if (!TextUtils.isEmpty(response)) {
								// Parsed as a plain Map, so the "data" rows are fastjson JSON
								// objects and not Training instances, which is why onItemClick
								// parses them again from their text.
								Map returnData = JSONObject.parseObject(response, Map.class);
								// 1000 is success, 1004 shows a system-error toast, and any other
								// state shows a no-permission toast.
								Integer state = (Integer) returnData.get("state");
								if (state == 1000) {
                                    // A refresh replaces the rows; a load-more appends to them.
                                    if(!loadMore) {
                                        clubCourse.clear();
                                    }
									List<Training> data = (List<Training>) returnData.get("data");
                                    Integer total = Integer.parseInt(String.valueOf(returnData.get("total")));
                                    // A response without "limit" sets the offset back to 0.
                                    if(returnData.get("limit")!=null){
                                        limit = Integer.parseInt(String.valueOf(returnData.get("limit")));
                                    }else{
                                        limit=0;
                                    }
                                    if (data != null && data.size()> 0) {
										clubCourse.addAll(data);
									}else {
                                        // Removing before adding keeps exactly one "no more data"
                                        // footer after repeated empty pages.
                                        lastestList.removeFooterView(nomoredatatip);
                                        lastestList.addFooterView(nomoredatatip);
                                        isLast = true;
                                    }
                                    // For example, total 25 with limit 20 keeps load-more on;
                                    // limit 25, or any empty page, turns it off.
                                    if(limit >= total || isLast) {
                                        lastestList.setPullLoadEnable(false);
                                    }
									adapter.notifyDataSetChanged();
								} else if (state == 1004) {
                                    MessageUtils.showToast("系统异常,稍后重试");
								}else{
                                    MessageUtils.showToast("您无此权限");
                                }
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
                            // On a failed request the rows already shown stay as they are.
                            Utility.cancelLoadingDialog();
                            lastestList.stopRefresh();
                            lastestList.stopLoadMore();
                            MessageUtils.showToast("请检查您的网络");
						}
					}) {

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The login identity is read when Volley builds the body, not when the request
                    // is created.
                    params.put("userid", LoginInfo.getInstance(ctx).getUserid());
                    params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
                     params.put("clubid",item.getId());
                    // The rows already shown; onRefresh sets it back to 0 for the first page.
                    if (limit > 0) {
                        params.put("limit", String.valueOf(limit));
                    }
					return params;
				}
			};

			// Queued under the activity's simple class name as its tag.
			requestManager.addToRequestQueue(request_course, getClass()
					.getSimpleName());

		}
	}

    @Override
    public void onClick(View v) {

    }
}
