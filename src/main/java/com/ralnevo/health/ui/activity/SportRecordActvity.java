/*
 * Lets the user pick sports from a server-supplied list and build a calorie tally, then hands the
 * tally back to the screen that started it. getData posts the search text to the sport list
 * endpoint and refills sportList in place. The first reply builds a SportsAdapter through
 * fillData, and later replies just refresh it. The adapter reports each entered value to a
 * Handler, which keeps tempList, totalItem and the two summary labels in step. Save, or a save
 * made in SportSelectedActivity, returns the total text, the entry list and the count as the
 * activity result; the confirmed back action finishes without calling setResult.
 */
package com.ralnevo.health.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.SportsAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.SportType;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportRecordActvity extends BaseActivity implements View.OnClickListener, RListView.IXListViewListener,AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener{

    private ImageView lookMySelect;
    private TextView cancelSearch;
    private EditText searchIt;
    private RefreshListView listView;
    private TextView dakashu, xiangshu, hasUsed;
    private View nomoredatatip;
    private BaseAdapter adapter;
    /**
     * Filled in place rather than reassigned, so the adapter built in fillData keeps seeing the
     * same list and notifyDataSetChanged is enough after a new search.
     */
    private List< SportType> sportList = new ArrayList< SportType>();
    /**
     * Count shown in xiangshu; seeded from the totalItem extra in fillData and moved by one each
     * time the Handler removes or adds an entry.
     */
    private Integer totalItem = 0;
    /**
     * Chosen sports as maps keyed sportName, calury, xiaohao, unitTime and playcard_sport;
     * replaced by the incoming tempList_sports list when that is non-empty.
     */
    private List<Map> tempList = new ArrayList<Map>();
    /**
     * Request code matched in onActivityResult for the SportSelectedActivity launch.
     */
    public int LOOK_SPORT_SELECTED = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record_actvity);
        findView();
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addrecordactivity_actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Back from the action bar asks first; the confirm path clears the working list
                // and closes without calling setResult, so the caller receives no data.
                builder.setTitle("确认不保存返回").setIcon(android.R.drawable.ic_dialog_info)
                        .setNegativeButton("取消", null);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tempList.clear();
                        finish();
                    }
                });
                builder.show();
                break;
            case R.id.save:
                // Outgoing keys differ from the incoming ones read in fillData (sportCaluriStr,
                // tempList_sports): here the total goes under sportCaluri and the list under
                // tempList, and the count is sent as a string.
                Intent intent = new Intent();
                intent.putExtra("sportCaluri", dakashu.getText().toString());
                intent.putExtra("tempList", (Serializable) tempList);
                intent.putExtra("totalItem", totalItem.toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findView() {
        initActionBar("运动计算");
        lookMySelect = (ImageView) findViewById(R.id.lookMySelect);
        lookMySelect.setOnClickListener(this);
        searchIt = (EditText) findViewById(R.id.searchIt);
        searchIt.setHint(getString(R.string.searchsporttypetip));

        cancelSearch = (TextView) findViewById(R.id.cancelSearch);
        cancelSearch.setOnClickListener(this);
        dakashu = (TextView) findViewById(R.id.dakashu);
        xiangshu = (TextView) findViewById(R.id.xiangshu);
        hasUsed = (TextView) findViewById(R.id.hasUsed);
        hasUsed.setText(getString(R.string.yixiaohao));
        listView = (RefreshListView) findViewById(R.id.listView);
        // Both pull gestures are off; the list only reloads through getData, from an editor action
        // or the cancel button.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.activity_nomoredata, null);

         // Any editor action, not only Done, re-runs the search with the current text; returning
         // false leaves the default handling in place.
         searchIt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                getData();
                return false;
            }
        });
    }

    private void getData() {
        // Without a usable network only a toast is shown and the list keeps its current contents.
        if(!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
        } else {
            Utility.showLoadingDialog(this,"处理中...");
            RequestManager requestManager = RequestManager.getInstance(getBaseContext());
            StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.sign_sportList, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Utility.cancelLoadingDialog();
                    if (!TextUtils.isEmpty(response)) {
                        Map<String, List<SportType>> sportTypeMapList = JSONObject
                                .parseObject(response, Map.class);
                        // The list holds whatever fastjson parsed for an untyped map.
                        List<SportType> temp = sportTypeMapList.get("data");
                        // An empty or missing data list leaves the previous results on screen, so
                        // a search with no hits shows the last list rather than an empty one.
                        if (temp != null && temp.size() > 0) {
                            sportList.clear();
                            sportList.addAll(temp);
                        }
                        // Only the first reply builds the adapter; fillData also reads the
                        // starting totals from the intent and sets the labels from them, so
                        // running it again would reset them.
                        if(adapter == null) {
                            fillData();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request only dismisses the loading dialog; the list and totals stay
                    // as they were.
                    Utility.cancelLoadingDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                    params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                    // The like filter is sent only when the search box has text, so an empty box
                    // asks for the full list.
                    if (!TextUtils.isEmpty(searchIt.getText().toString()))
                        params.put("like", searchIt.getText().toString());
                    return params;
                }
            } ;
            // Tagged with the activity's class name in the shared queue.
            requestManager.addToRequestQueue(request, getClass().getSimpleName());
        }
    }

    private void fillData() {
        // The no-more-data footer is added only if the first reply carried no sports, and nothing
        // here removes it later.
        if (sportList.size() <= 0) {
            listView.addFooterView(nomoredatatip);
        }
        String totalItemStr = StringTrimUtil.stringTrimUtil(getIntent().getStringExtra(
                "totalItem"));
        // With no totalItem extra the count stays at 0 and xiangshu is left unchanged.
        if (!TextUtils.isEmpty(totalItemStr)) {
            xiangshu.setText(totalItemStr);
            totalItem = Integer.parseInt(totalItemStr);
        }

        dakashu.setText(StringTrimUtil.stringTrimUtil(getIntent().getStringExtra("sportCaluriStr")));
        if (adapter == null) {
            // A non-empty list from the caller becomes tempList itself, so the adapter and the
            // Handler below work on the same List object; an empty or null one is still passed to
            // the adapter while tempList stays the activity's own list.
            List tempList_sports = (List) getIntent().getSerializableExtra("tempList_sports");
            if (tempList_sports != null && tempList_sports.size() > 0)
                tempList = tempList_sports;
            adapter = new SportsAdapter(tempList_sports, getBaseContext(), sportList,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Only what 0 is handled; its Bundle carries calury, sportName and the
                            // other entry fields from the adapter.
                            int what = msg.what;
                            switch (what) {
                                case 0:
                                    Double totalCalury = 0.00;
                                    String preCalury = StringTrimUtil.stringTrimUtil(dakashu
                                            .getText());
                                    String tmp_calury = StringTrimUtil.stringTrimUtil(msg
                                            .getData().get("calury"));
                                    String sportName = StringTrimUtil.stringTrimUtil(msg.getData()
                                            .get("sportName"));
                                    // An empty label counts as a running total of 0.
                                    if (!"".equals(preCalury))
                                        totalCalury = Double.parseDouble(preCalury);

                                    // Replace an earlier entry for the same sport
                                    for (int i = 0; i < tempList.size(); i++) {
                                        Map m = tempList.get(i);
                                        if (sportName.equals(m.get("sportName"))) {
                                            // Example: label 150.0, count 2, an existing entry for
                                            // sport A at 100.0 and a new message for A with calury
                                            // 80: this step leaves 50.0 and count 1, and the step
                                            // below adds 80 for 130.0 and count 2; a calury of 0
                                            // would stop at 50.0 and count 1 with no entry added.
                                            totalCalury -= Double.parseDouble(StringTrimUtil
                                                    .stringTrimUtil(m.get("calury")));
                                            totalItem--;
                                            tempList.remove(i);
                                            // Stops at the first match, so the index shift from
                                            // remove never affects the loop.
                                            break;
                                        }
                                    }

                                    // An empty value only takes the earlier entry out; the
                                    // total and count shown below follow either way.
                                    if (!"".equals(tmp_calury)) {
                                        Double newCalury = Double.parseDouble(tmp_calury);
                                        totalCalury += newCalury;
                                        // A zero or negative value still adjusts the total but is
                                        // neither stored nor counted as an entry.
                                        if (newCalury > 0) {
                                            totalItem++;

                                            Map obj = new HashMap();
                                            obj.put("sportName", StringTrimUtil.stringTrimUtil(msg
                                                    .getData().get("sportName")));
                                            obj.put("calury", newCalury.toString());
                                            obj.put("xiaohao", StringTrimUtil.stringTrimUtil(msg
                                                    .getData().get("xiaohao")));
                                            obj.put("unitTime", StringTrimUtil.stringTrimUtil(msg
                                                    .getData().get("unitTime")));
                                            obj.put("playcard_sport", StringTrimUtil
                                                    .stringTrimUtil(msg.getData().get(
                                                            "playcard_sport")));
                                            tempList.add(obj);
                                        }
                                    }
                                    // Double.toString shapes the label, so whole numbers show as,
                                    // for example, 130.0, and this text is later parsed back as
                                    // the running total.
                                    dakashu.setText(totalCalury.toString());
                                    xiangshu.setText(totalItem.toString());
                                    break;
                            }
                            super.handleMessage(msg);
                        }
                    });
        }

        listView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelSearch:
                // Clearing the box and then reloading drops the like filter and brings back the
                // full list.
                searchIt.setText("");
                searchIt.clearFocus();
                getData();
                break;
            case R.id.lookMySelect:
                Intent intent = new Intent(this, SportSelectedActivity.class);
                // The detail screen gets the live tempList and the two label texts; its result
                // comes back to onActivityResult.
                intent.putExtra("sportList", (Serializable) tempList);
                intent.putExtra("xiangshu", xiangshu.getText().toString());
                intent.putExtra("dakashu", dakashu.getText().toString());
                startActivityForResult(intent, LOOK_SPORT_SELECTED);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A save on the detail screen finishes this screen too, returning the same three extras as
        // the Save menu item; a back from there leaves this screen open.
        if(LOOK_SPORT_SELECTED == requestCode && RESULT_OK == resultCode) {
            Intent intent = new Intent();
            intent.putExtra("totalItem", totalItem.toString());
            intent.putExtra("sportCaluri", dakashu.getText().toString());
            intent.putExtra("tempList", (Serializable) tempList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return  false;
    }
}
