/*
 * Picks a tag for the caller, either from a list fetched from the server or typed by the user, and
 * returns it as the tagText extra with RESULT_OK. getData posts the user id and token to the tag
 * list endpoint and refills tagList in place; the first reply builds the adapter, and later ones
 * refresh it. A text watcher flips the cancel button between cancel and save. Both the keyboard
 * Done action and that button run the same checks on typed text before returning it.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.TagTypeAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.TagType;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagTypeActivity extends BaseActivity implements View.OnClickListener,RListView.IXListViewListener,AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private TextView cancel;
    private RefreshListView listView;
    private View nomoredatatip;
    private BaseAdapter adapter;
    private EditText tagType;
    /**
     * Refilled in place so the TagTypeAdapter built in fillData keeps pointing at the same list.
     */
    private List< TagType > tagList = new ArrayList<TagType>();
    /**
     * True while the box is empty and the button reads cancel; set by the text watcher and read in
     * onClick.
     */
    private boolean isCancel = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_type);
        findView();
        getData();
    }

    private void getData() {
        // Offline, only a toast appears and nothing is fetched.
        if(!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
        } else {
            Utility.showLoadingDialog(ctx,"加载中...");
            RequestManager requestManager = RequestManager.getInstance(getBaseContext());
            StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.sign_tagList, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Utility.cancelLoadingDialog();
                    if(!TextUtils.isEmpty(response)) {
                        Map<String, List<TagType>> tagListMapList = JSONObject.parseObject(response, Map.class);
                        // The elements are whatever fastjson parsed for an untyped map, and
                        // onItemClick relies on that.
                        List<TagType> temp = tagListMapList.get("data");

                        // An empty or missing data list keeps any earlier tags rather than
                        // clearing them.
                        if(temp != null && temp.size() > 0) {
                            tagList.clear();
                            tagList.addAll(temp);
                        }

                        // The first reply creates the adapter; any later one only refreshes it.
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
                    // Failure just closes the loading dialog; the list stays empty or as before.
                    Utility.cancelLoadingDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Unlike the sport search, no filter is sent, so the whole tag list is
                    // requested.
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                    params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                    return params;
                }


            };
            requestManager.addToRequestQueue(request,getClass().getSimpleName());
        }
    }

    private void findView() {
        initActionBar("");
        cancel = (TextView)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        listView = (RefreshListView) findViewById(R.id.listView);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // Taps go to onItemClick, which returns the picked tag.
        listView.setOnItemClickListener(this);
        tagType = (EditText) findViewById(R.id.tagType);
        tagType.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only Done is acted on; other actions fall through to the false return and the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(TextUtils.isEmpty(tagType.getText().toString())) {
                        MessageUtils.showToast("标签内容不能为空");
                    } else if(tagType.getText().toString().length() > 5){
                        MessageUtils.showToast("自定义标签过长,请重新输入");
                    } else {
                        Intent data = new Intent();
                        data.putExtra("tagText",tagType.getText().toString());
                        // The typed text goes back exactly as entered, without trimming.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                return false;
            }
        });
        tagType.addTextChangedListener(new TextWatcher() {
                                           @Override
                                           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                           }

                                           @Override
                                           public void onTextChanged(CharSequence s, int start, int before, int count) {

                                           }

                                           @Override
                                           public void afterTextChanged(Editable s) {
                                                String tagTypeStr = tagType.getText().toString();
                                                // Example: typing one letter shows save and sets
                                                // isCancel false; deleting back to empty restores
                                                // cancel and true.
                                                if(TextUtils.isEmpty(tagTypeStr)) {
                                                    isCancel = true;
                                                    cancel.setText(getString(R.string.cancel));
                                                } else {
                                                    cancel.setText(getString(R.string.save));
                                                    isCancel = false;
                                                }
                                           }
                                       });
        nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.activity_nomoredata, null);
    }

    private void fillData() {
        // Footer added only when the first reply held no tags.
        if(tagList.size() <= 0) {
            listView.addFooterView(nomoredatatip);
        }

        adapter = new TagTypeAdapter(getBaseContext(), tagList);
        listView.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's toString is parsed back as JSON to read the tag name, so items must print as
        // JSON objects carrying a name field. The header and the no-more-data footer have no item
        // and are ignored.
        if (parent.getAdapter().getItem(position) == null) {
            return;
        }
        String str = parent.getAdapter().getItem(position).toString();
        TagType tagType = JSONObject.parseObject(str, TagType.class);
        // Same tagText key as the typed paths, so the caller receives a picked tag and a typed one
        // the same way.
        Intent data = new Intent();
        data.putExtra("tagText",tagType.getName());
        setResult(RESULT_OK, data);
        finish();

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                if(isCancel) {
                    // isCancel = true 表示此刻正在显示"取消"而不是"保存"
                    finish();
                } else {
                    // Same checks as the Done action: empty text, or more than five chars, shows a
                    // toast and keeps the screen open.
                    if(TextUtils.isEmpty(tagType.getText().toString())) {
                        MessageUtils.showToast("标签内容不能为空");
                    } else if(tagType.getText().toString().length() > 5){
                        MessageUtils.showToast("自定义标签过长,请重新输入");
                    } else {
                        Intent data = new Intent();
                        data.putExtra("tagText",tagType.getText().toString());
                        setResult(RESULT_OK, data);
                        finish();
                    }

                }
                break;
        }
    }
}
