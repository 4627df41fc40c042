/*
 * Publishes a link to a club as an article, a course or an activity, depending on the "type"
 * extra. findView parses the "item" extra into the club entity and relabels the form for the
 * chosen kind. onClick validates the fields, and postLink sends them as a form POST through the
 * shared Volley request queue. A response state of 1000 returns RESULT_OK and closes the screen;
 * other states only show a toast.
 */
package com.ralnevo.health.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;

import java.util.HashMap;
import java.util.Map;

public class ClubArticleActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout title_layout;
	private TextView		 title_tip;
	private TextView		 link_tip;
	private RelativeLayout title_tip_layout;
	private TextView articletitle_error;
	private TextView article_linkerror;
	private TextView   sendBtn;
	private EditText   title;
	private EditText   linkIt;
	private String itemStr;
	private AllClubEntity  item;
	private String type;//type =1 发布课程  2=发布活动 其他是发布文章

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_createarticle);
		findView();
	}

	private void findView() {
		itemStr = getIntent().getStringExtra("item");
		type = getIntent().getStringExtra("type");
		if (!TextUtils.isEmpty(itemStr)) {
			// Without an "item" extra, item stays null, and both send paths stop with a network
			// toast before checking any field.
			item = JSON.parseObject(itemStr, AllClubEntity.class);
		}
		title_tip_layout = (RelativeLayout) findViewById(R.id.title_tip_layout);
		title_layout = (LinearLayout) findViewById(R.id.title_layout);
		title_tip = (TextView) findViewById(R.id.title_tip);
		link_tip = (TextView) findViewById(R.id.link_tip);
		articletitle_error = (TextView) findViewById(R.id.articletitle_error);
		article_linkerror = (TextView) findViewById(R.id.article_linkerror);
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		title = (EditText) findViewById(R.id.title);
		linkIt = (EditText) findViewById(R.id.linkIt);
		
		sendBtn.setOnClickListener(this);
		// Course mode hides the title row, so only the link is entered. Activity mode relabels the
		// title and link fields. Any other type, including none, keeps the article layout.
		if(type != null && type.equals("1")){
			initActionBar( "添加课程");
			title_tip_layout.setVisibility(View.GONE);
			title_layout.setVisibility(View.GONE);
			link_tip.setText("课表链接");
			article_linkerror.setText("*请输入课表链接");
			linkIt.setHint("请输入课表链接");
		}else if(type != null && type.equals("2")){
			initActionBar("添加活动");
			title_tip.setText("活动标题");
			title.setHint("请输入活动标题");
			articletitle_error.setText("*请输入活动标题");
			link_tip.setText("活动链接");
			article_linkerror.setText("*请输入活动链接");
			linkIt.setHint("请输入活动链接");
		}else{
			initActionBar("发布文章");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendBtn:
			// 发布
			if(type != null && type.equals("1")){
				sendCourse();
			}else if(type != null && type.equals("2")){
				sendData();
			}else{
				sendData();
			}
			
			break;

		default:
			break;
		}

	}

	// 发布课程（type=2）
	private void sendCourse() {
		if(item == null){
			MessageUtils.showToast("请检查网络");
			return;
		}
		
		if (TextUtils.isEmpty(linkIt.getText().toString())) {
			article_linkerror.setVisibility(View.VISIBLE);
		} else {
			if (linkIt.getText().toString().indexOf("http") == -1 && linkIt.getText().toString().indexOf("https") == -1 ) {
				MessageUtils.showToast("请输入有效的链接地址(含http或者https)");
			}else{
				article_linkerror.setVisibility(View.GONE);
				postLink();
			}
		}

	}

	// 发布文章
	private void sendData() {
		if(item == null){
			MessageUtils.showToast("请检查网络");
			return;
		}else if (TextUtils.isEmpty(title.getText().toString())) {
			articletitle_error.setVisibility(View.VISIBLE);
		} else {
			articletitle_error.setVisibility(View.GONE);
			if (TextUtils.isEmpty(linkIt.getText().toString())) {
				article_linkerror.setVisibility(View.VISIBLE);
			}else{
				article_linkerror.setVisibility(View.GONE);
				postLink();
			}
		}
	}

	//发布网络数据
	private void postLink() {
		// Offline, nothing is sent and no loading dialog appears.
		if(!HealthApp.netWorkAbleUse){ //暂无网络
			MessageUtils.showToast("请检查您的网络");
		}else{
			Utility.showLoadingDialog(this,
					"加载中...");
			
			RequestManager requestManager = RequestManager.getInstance(getBaseContext());
			StringRequest request = new StringRequest(
					Request.Method.POST,
					ConstUtil.clubHtmlAdd,
					new Response.Listener<String>() {
						
						@Override
						public void onResponse(String response) {
							if(response != null && !"".equals(response)){
								Utility.cancelLoadingDialog();
								Map maps = JSONObject
										.parseObject(response, Map.class);
								// State codes map to toasts. 1000 reports success, sets RESULT_OK
								// and closes the screen. 1007 asks for a valid address, 1004
								// reports a system error, and any other value shows a
								// no-permission message.
								Integer state = (Integer) maps.get("state");
								if (state == 1000) {
									MessageUtils.showToast("添加成功！");
									setResult(RESULT_OK);
									finish();
								} else if (state == 1007) {
									MessageUtils.showToast("请输入有效的网络地址");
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
							// Network errors only dismiss the loading dialog; no message is shown
							// and the form keeps its input for another try.
							Utility.cancelLoadingDialog();
						}
					}){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// The form fields are the user id and token from LoginInfo, the club id when
					// item has one, the mapped type, the title when it is non-empty, and the url.
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
					params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
					if(!TextUtils.isEmpty(item.getId())){
						params.put("clubid", item.getId());
					}
					
					// Server type codes differ from the intent's. Intent "1" (course) is sent as
					// "2", intent "2" (activity) as "3", and anything else as "1" (article).
					if (type != null && type.equals("1")) {
						// 发布课程
						params.put("type", "2");
					}else if (type != null && type.equals("2")) {
						// 发布活动
						params.put("type", "3");
					}else{
						// 发布文档
						params.put("type", "1");
					}
					
					// In course mode the title row is hidden, so the title is normally empty and
					// is not sent.
					if (!TextUtils.isEmpty(title.getText())) {
						params.put("title", title.getText().toString());
					}
					params.put("url", linkIt.getText().toString());
					
					return params;
				}
			};
			// The simple class name is passed as the request tag.
			requestManager.addToRequestQueue(request, getClass().getSimpleName());
		}
	}
}
