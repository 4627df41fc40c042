/*
 * Shows one course discussion post with its comment list, and lets the user comment, reply to a
 * comment, delete their own post or open a complaints popup on someone else's. findView resolves
 * the discussion id from the intent, then getData posts it to the comment-list endpoint, stores
 * the parsed post in entity, refills commentList and calls fillData to bind the views. The send
 * button posts either a new comment or a reply, chosen by type; list item taps switch to reply
 * mode and record the target comment. A successful post clears those fields and calls getData
 * again.
 */
package com.ralnevo.health.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ralnevo.health.entity.CommentItem;
import com.ralnevo.health.entity.CourseDisEntity;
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

public class CourseDisDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Id of the comment being replied to; set by a list item tap and cleared after a successful
     * post.
     */
    private String commentId;

    /**
     * User id of the author of the comment being replied to; sent only when non-empty.
     */
    private String commentreplyuserid;

    /**
     * Discussion id sent to the list endpoint; taken from the "item" JSON extra when present,
     * otherwise from the "id" extra.
     */
    private String id;

    private TextView sendBtn;// 发送

    private EditText repayEdit;

    /**
     * Same list instance for the whole activity: getData clears and refills it in place, and the
     * adapter built in fillData keeps reading it, so reassigning it would leave the adapter
     * showing stale rows.
     */
    private ArrayList<CommentItem> commentList = new ArrayList<CommentItem>();

    private BaseAdapter adapter;

    private MyListView commentListView;

    private View viewId;

    private TextView nickname;// 用户昵称

    private TextView clubpoststitle;// 标题

    private TextView clubposcontent;// 内容

    private TextView createTime;// 创建时间

    private ViewRoundImageView portrait;// 头像

    private RoundCornerSmartImageView clubpostspicture;// 图片

    /**
     * Posting and replying are allowed only when this equals "1".
     */
    private String coursepayment;// 是否已加入训练营

    /**
     * Starts from the "loginUserType" extra but is overwritten by the "type" field of each
     * successful list response; a value of "1" also lets the user post.
     */
    private String clubuesrtype;//用户类型

    /**
     * Null until the first successful load; send and delete refuse to run while it is null.
     */
    private CourseDisEntity entity;// 讨论详情


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clubtopicdetail);
        findView();
        // Must follow findView, which sets the id that getData sends.
        getData();
    }

    private void findView() {
        initActionBar("详情");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
        // Both extras may be absent, in which case the permission checks below treat the user as
        // not joined.
        coursepayment = getIntent().getStringExtra("coursepayment");
        clubuesrtype = getIntent().getStringExtra("loginUserType");
        String entityJson = getIntent().getStringExtra("item");
        if (!TextUtils.isEmpty(entityJson)) {
            CourseDisEntity courseEntity = JSON.parseObject(entityJson, CourseDisEntity.class);
            // Only the id is kept from the passed entity; the full post is always refetched by
            // getData.
            id = courseEntity.getId();
        } else {
            id = getIntent().getStringExtra("id");
        }
    }

    /**
     * Modes for the send button: IS_COMMENT posts to the comment endpoint, IS_NOT_COMMENT to the
     * reply endpoint.
     */
    private static final int IS_COMMENT = 0, IS_NOT_COMMENT = 1;

    private int type = IS_COMMENT;// 默认为评论

    /**
     * 发表评论
     */
    private View.OnClickListener commentL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the input box returns to plain-comment mode and restores the default hint.
            type = IS_COMMENT;
            repayEdit.setHint(getString(R.string.inputrepaycontent));
            showKeyBoard();
        }
    };

    private void showKeyBoard() {
        // toggleSoftInput flips the keyboard state, and only runs while the input method manager
        // reports itself active.
        if (imm.isActive()) {
            repayEdit.requestFocus();
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Set in findView; used to show the keyboard and to hide it after a successful post.
     */
    InputMethodManager imm;

    /**
     * 发表留言
     */
    private View.OnClickListener sendBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!HealthApp.netWorkAbleUse) {
                MessageUtils.showToast("请检查您的网络");
            } else {// 网络没问题
                // Posting goes ahead when either coursepayment or clubuesrtype is "1"; for example
                // coursepayment null with a response type of 1 still allows it.
                if (!"1".equals(coursepayment) && !"1".equals(clubuesrtype)) {
                    if (!"1".equals(coursepayment)) {
                        MessageUtils.showToast("加入训练营才能评论或者回复");
                    } else {
                        MessageUtils.showToast("您无此权限");
                    }
                } else {
                    // Whitespace-only text is not empty, so it passes this check and is posted.
                    if (TextUtils.isEmpty(repayEdit.getText().toString())) {
                        MessageUtils.showToast("您还没输入内容哦");
                    } else if (entity == null) {
                        MessageUtils.showToast("请检查网络");
                    } else {
                        //是评论请求,还是回复请求
                        String url;
                        // type is left at IS_NOT_COMMENT by a successful reply tap, until the
                        // input box is tapped again.
                        if (type == IS_COMMENT) {// 普通评论
                            url = ConstUtil.courseCommentCreate;
                        } else {// 评论回复
                            url = ConstUtil.courseCpartakCreate;
                        }
                        RequestManager requestManager = RequestManager
                                .getInstance(getBaseContext());
                        StringRequest request = new StringRequest(Request.Method.POST,
                                url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                // A null or empty response body is ignored without any message.
                                if (result != null && !"".equals(result)) {
                                    Map resultMap = JSONObject.parseObject(result, Map.class);
                                    Integer state = (Integer) resultMap.get("state");
                                    // State 1000 means success, 1004 a server error; any other
                                    // state is reported as lacking permission.
                                    if (state == 1000) {
                                        repayEdit.setText("");
                                        repayEdit.setHint(getString(R.string.inputrepaycontent));
                                        commentreplyuserid = "";
                                        commentId = "";
                                        imm.hideSoftInputFromWindow(repayEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                        // Reloads the post and comments so the new entry appears.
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
                            public void onErrorResponse(VolleyError volleyError) {
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                //在这里设置需要post的参数
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                                params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                                params.put("discussionid", entity.getId());
                                params.put("discussionuserid", entity.getDiscussionuserid());
                                // The same text goes under both commentcontent and reply, so one
                                // parameter set serves both endpoints.
                                params.put("commentcontent", repayEdit.getText().toString());
                                params.put("reply", repayEdit.getText().toString());
                                // The reply target fields are added only when non-empty; they are
                                // cleared after each successful post.
                                if (!TextUtils.isEmpty(commentId)) {
                                    params.put("commentid", commentId);
                                }
                                if (!TextUtils.isEmpty(commentreplyuserid)) {
                                    params.put("commentreplyuserid", commentreplyuserid);
                                }
                                return params;
                            }
                        };
                        // Tagged with the activity's simple class name in the shared request
                        // queue.
                        requestManager.addToRequestQueue(request, getClass().getSimpleName());
                    }
                }
            }
        }
    };

    /**
     * 设置填充数据
     */
    private void fillData() {
        // When entity is still null, only the comment list is refreshed below.
        if (entity != null) {
            if (TextUtils.isEmpty(entity.getDiscussiontitle())) {
                clubpoststitle.setVisibility(View.GONE);
            } else {
                clubpoststitle.setVisibility(View.VISIBLE);
                // Turns literal backslash-n pairs in the server text into real line breaks, so
                // "a\nb" typed as six characters displays on two lines.
                clubpoststitle.setText(entity.getDiscussiontitle().replace("\\n", "\n"));
            }
            if (!TextUtils.isEmpty(entity.getPortrait())) {
                // Portrait URLs containing ConstUtil.wx are used unchanged; all others are treated
                // as paths and prefixed with ConstUtil.qiniu_picUrl.
                if (entity.getPortrait().indexOf(ConstUtil.wx) != -1) {
                    portrait.setImageUrl(entity.getPortrait(), ImageCacheManager.getInstance().getImageLoader());
                } else {
                    portrait.setImageUrl(ConstUtil.qiniu_picUrl + entity.getPortrait(), ImageCacheManager.getInstance().getImageLoader());
                }
                // The avatar becomes clickable only when a portrait is present, which routes taps
                // to onClick.
                portrait.setOnClickListener(this);
            }
            if (!TextUtils.isEmpty(entity.getNickname())) {
                nickname.setText(entity.getNickname());
            }
            if (!TextUtils.isEmpty(entity.getCreated_time())) {
                createTime.setText(entity.getCreated_time());
            }
            if (!TextUtils.isEmpty(entity.getDiscussphoto())) {
                clubpostspicture.setVisibility(View.VISIBLE);
                // The picture is sized as a square as wide as the screen; on a 1080-pixel-wide
                // display it becomes 1080 by 1080.
                WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                ViewGroup.LayoutParams para = clubpostspicture.getLayoutParams();
                para.width = width;
                para.height = width;
                clubpostspicture.setLayoutParams(para);
                clubpostspicture.setImageUrl(ConstUtil.qiniu_picUrl + entity.getDiscussphoto(), ImageCacheManager.getInstance().getImageLoader());
            } else {
                clubpostspicture.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(entity.getDiscussioncontent())) {
                clubposcontent.setVisibility(View.VISIBLE);
                clubposcontent.setText(entity.getDiscussioncontent().replace("\\n", "\n"));
            } else {
                clubposcontent.setVisibility(View.GONE);
            }
        }
        // The adapter is built once on the first fill; later fills only notify it, since
        // commentList was changed in place.
        if (adapter == null) {
            adapter = new CommentAdapter(this, commentList);
            commentListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        commentListView.setOnItemClickListener(repayClickListener);
    }

    private AdapterView.OnItemClickListener repayClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes commentList directly, in the same order as the adapter rows.
            CommentItem commentItem = commentList.get(position);
            // The target is recorded before the checks below, so it is stored whatever they decide
            // and is sent with the next post.
            commentId = commentItem.getId();
            commentreplyuserid = commentItem.getCommentuserid();
            // A missing coursepayment extra shows the network message rather than the join
            // message.
            if (TextUtils.isEmpty(coursepayment)) {
                MessageUtils.showToast("请检查您的网络");
            } else if (!"1".equals(coursepayment)) {
                MessageUtils.showToast("加入了训练营才能评论回复哦");
            } else {
                // The comment author's user id is compared with the logged-in id to block replies
                // to oneself.
                String commentuserid = commentItem.getCommentuserid();
                if (commentuserid.equals(LoginInfo.getInstance(getBaseContext()).getUserid())) {
                    MessageUtils.showToast("不能回复自己");
                } else {
                    // Switches send to the reply endpoint; commentId and commentreplyuserid then
                    // go with the post.
                    type = IS_NOT_COMMENT;
                    showKeyBoard();
                }
            }
        }
    };

    /**
     * 获取讨论详情及评论列表
     */
    private void getData() {
        // Neither a missing network nor an empty id sends a request, and both show the same
        // network toast.
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
        } else {// 网络没问题
            if (id == null || "".equals(id)) {
                MessageUtils.showToast("请检查您的网络");
            } else {
                // The loading dialog is cancelled by the error listener, or on success only when
                // the body is non-empty.
                Utility.showLoadingDialog(this, "加载中...");
                RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
                StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.courseCommentList, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null && !"".equals(result)) {
                            Utility.cancelLoadingDialog();
                            Map resultMap = JSONObject.parseObject(result, Map.class);
                            Integer state = (Integer) resultMap.get("state");
                            if (state.intValue() == 1000) {
                                Map dataMap = (Map) resultMap.get("data");
                                // A "type" field in the response replaces the user type, which
                                // changes the permission check in the send handler.
                                if (resultMap.get("type") != null) {
                                    clubuesrtype = String.valueOf(resultMap.get("type"));
                                }
                                // entity is replaced only when the discussion string is non-empty,
                                // so an empty one keeps the previously loaded post.
                                String discussionString = StringTrimUtil.stringTrimUtil(dataMap.get("discussion"));
                                if (!TextUtils.isEmpty(discussionString)) {
                                    entity = JSON.parseObject(discussionString, CourseDisEntity.class);
                                }
                                List comments = (List) dataMap.get("comment");
                                commentList.clear();
                                if (comments != null && comments.size() > 0) {
                                    // Walking from the last comment to the first and inserting
                                    // each at index 0 keeps server order: [A,B,C] builds [C], then
                                    // [B,C], then [A,B,C].
                                    for (int i = comments.size() - 1; i >= 0; i--) {
                                        String item = String.valueOf(comments.get(i));
                                        CommentItem commentItem = JSON.parseObject(item, CommentItem.class);
                                        commentList.add(0, commentItem);
                                    }
                                }
                                // Runs only on state 1000, so a failed load leaves the views as
                                // they were.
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
                    public void onErrorResponse(VolleyError volleyError) {
                        Utility.cancelLoadingDialog();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        //在这里设置需要post的参数
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                        params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                        // The discussion id is sent under the name trendid.
                        params.put("trendid", id);
                        return params;
                    }
                };
                requestManager.addToRequestQueue(request, getClass().getSimpleName());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.allclubdetail_actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 显示删除对话框
     */
    public void showDeleteDialog() {
        // Only the positive button triggers deleteIt; cancel just closes the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.deleteContact).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteIt();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    private void deleteIt() {
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
        } else {// 网络没问题
            // Delete needs entity for both the discussion id and the course id.
            if (entity == null) {
                MessageUtils.showToast("请检查网络");
            } else {
                RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
                StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.courseDiscussiondele, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null && !"".equals(result)) {
                            Map resultMap = JSONObject.parseObject(result, Map.class);
                            Integer state = (Integer) resultMap.get("state");
                            if (state.intValue() == 1000) {
                                // On success the activity returns RESULT_OK to the activity that
                                // launched it and closes.
                                setResult(RESULT_OK);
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
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        //在这里设置需要post的参数
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                        params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                        params.put("discussionid", entity.getId());
                        params.put("courseid", entity.getCourseid());
                        return params;
                    }
                };
                requestManager.addToRequestQueue(request, getClass().getSimpleName());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.showhide:
                // The menu item does nothing until the post has loaded.
                if (entity != null) {
                    String discussionuserid = entity.getDiscussionuserid();
                    String loginUserId = LoginInfo.getInstance(getBaseContext()).getUserid();
                    // The post's author gets the delete dialog; everyone else gets the complaints
                    // popup.
                    if (discussionuserid.equals(loginUserId)) {
                        showDeleteDialog();
                    } else {
                        ComplaintsPop complaintsPop = new ComplaintsPop();
                        complaintsPop.showPopup(clubuesrtype, clubposcontent, entity, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The popup reports back through this Handler: 1000 shows a
                                // success toast, 2000 closes the activity with RESULT_OK, and
                                // other codes are ignored.
                                int what = msg.what;
                                switch (what) {
                                    case 1000:
                                        MessageUtils.showToast("举报成功");
                                        break;
                                    case 2000:
                                        setResult(RESULT_OK);
                                        finish();
                                        break;
                                }
                                super.handleMessage(msg);
                            }
                        });
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.portrait://跳转到朋友页面
                // Opens the author's page with their id and nickname, but not when the author is
                // the logged-in user.
                if (!entity.getDiscussionuserid().equals(LoginInfo.getInstance(getBaseContext()).getUserid())) {
                    Intent intent = new Intent(this, FriendPageActivity.class);
                    intent.putExtra("friendid", entity.getDiscussionuserid());
                    intent.putExtra("nickname", entity.getNickname());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
