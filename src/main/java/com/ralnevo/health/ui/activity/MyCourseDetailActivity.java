/*
 * Shows one training course: a header with the course picture, the current day number and that
 * day's start status, above a paged list of course discussions. The course and its Training item
 * come either from the intent's "item" JSON or, when only a course or a course id is given, from a
 * courseDetail request whose reply fills the header through fillBaseInfo. onCreate must run
 * findView before fillBaseInfo and onRefresh, since both use the list and header views it binds.
 * The previous and next arrows move taskDay, which indexes flagArray to choose the status text and
 * picture, and the centre button opens that day's tasks. Pages of discussions come from getData,
 * and a RESULT_OK from any page opened here reloads them.
 */
package com.ralnevo.health.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.CourseDisListAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.entity.CourseDisEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.SubCourseP;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.utils.DateUtil;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class MyCourseDetailActivity extends BaseActivity implements RListView.IXListViewListener,AdapterView.OnItemClickListener,View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Shows the header view, attached in fillBaseInfo, above the discussion rows, which the
     * adapter draws from list.
     */
    private RefreshListView<CourseDisEntity> listView;
    private View headerView;
    /**
     * Discussion rows: cleared on each refresh reply and appended to on each load-more reply, then
     * redrawn through adapter.
     */
    private List<CourseDisEntity> list = new ArrayList<CourseDisEntity>();
    private CourseDisListAdapter adapter;

	private TextView whichdaytask,courseday,starttime;
	private ImageView previewbtn,nextBtn,yuanxingbc;
	private RoundCornerSmartImageView coursephoto;//课程题目图片
	
	int [] flagArray;// 每日状态：>0 未开始；<0 已开始；0 今日
	
	private View nomoredatatip;
	/**
	 * Set when a reply brings no discussions; it keeps load-more off until onRefresh clears it.
	 */
	private boolean isLast;
	/**
	 * Parsed from itemStr; its course replaces course, and its coursesub entries hold the tasks
	 * for each day.
	 */
	private Training item;
	/**
	 * Raw Training JSON, kept as text so it can be forwarded unchanged to TrainTaskActivity and
	 * CourseDisCreateActivity; it stays null until an item is known, and that gates the
	 * create-topic menu.
	 */
	private String itemStr;
	private Course course;
	/**
	 * Value of "type" from the last discussion-list reply; "1" allows creating topics, and it is
	 * passed on to the detail and create pages.
	 */
	private String loginUserType;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_fans);
        // findView binds the views and sets course and item. fillBaseInfo needs both and returns
        // early while either is null (when the detail is still being fetched), and onRefresh needs
        // listView.
        findView();
        fillBaseInfo();
        onRefresh();
    }
    
   /**
    * Fills the header from course and item and attaches it to the list. It is called from onCreate
    * and again when the course detail reply arrives, and does nothing while either value is null.
    */
   private void fillBaseInfo() {
	   if (course==null || item==null) {
			return;
		}
	   
	   // courseday is a day count held as text; Integer.parseInt throws if it is empty or not
	   // numeric.
	   coursetotalday = Integer.parseInt(course.getCourseday());
	   	
	   //计算每一天的状态
	   if (flagArray==null) {
		   flagArray = new int[coursetotalday];
		   for (int i = 0; i < coursetotalday; i++) {
			   // Entry i is DateUtil's comparison of the start date moved by i days against now,
			   // so day 1 sits at index 0.
			   Date startTime = DateUtil.calculateEndDate(course.coursestarttime, i);
			   int result = DateUtil.compareDate(startTime, new Date(System.currentTimeMillis()));
			   flagArray[i]=result;
		   }
	   }
	   
	   // Flags "3" and "2" give a message for the whole course; only "1" looks at the state of a
	   // single day.
	   if ("3".equals(course.flag)) {//未开课
		   starttime.setText("课程尚未开始");
	   }else if ("2".equals(course.flag)) {
		   starttime.setText("课程已结束");
	   }else if ("1".equals(course.flag)) {
		   // taskDay starts at 1, so the header first shows day 1's state, read from index 0.
		   int currentDay_taskState = flagArray[0];
		   if (currentDay_taskState>0) {
			   starttime.setText("该日课程尚未开始");
		   }else if (currentDay_taskState<0) {//开课
			   starttime.setText("该日课程已经开始");
		   }else{
			   starttime.setText("今日课程");
		   }
	   }

		// The picture is sized to full screen width at a 2:1 ratio; for example, a 1080 px wide
		// display gives 1080×540. The day count and current-day texts are set only in this branch,
		// so a course without a picture leaves them unchanged.
		if (!TextUtils.isEmpty(course.coursephoto)) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		    Display display = windowManager.getDefaultDisplay();
		    int width = display.getWidth();
			ViewGroup.LayoutParams para = coursephoto.getLayoutParams();
			para.width = width;
			para.height = width/2;
			coursephoto.setLayoutParams(para);
			coursephoto.setImageUrl(ConstUtil.qiniu_picUrl + course.coursephoto,
					ImageCacheManager.getInstance().getImageLoader());
			courseday.setText(StringTrimUtil.stringTrimUtil(coursetotalday));
			whichdaytask.setText(String.valueOf(taskDay));
		}
		
        // The header is added only after the guard above, so in the fetched paths it appears when
        // the detail reply arrives.
        listView.addHeaderView(headerView);
	}

	/**
	 * Decides where course and item come from, then binds the list and header views. With
	 * "request_from" set, "item" holds a Course rather than a Training, so item stays null until
	 * getCourseDetail answers.
	 */
	private void findView() {
        initActionBar("课堂");
    	
    	 // The header is inflated here but attached later in fillBaseInfo; its child views are
    	 // looked up from it, not from the activity layout.
    	 headerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_mycoursedetail_top, null);
    	 
    	 String request_from  = getIntent().getStringExtra("request_from");
    	 if (!TextUtils.isEmpty(request_from)) {
    		String str = getIntent().getStringExtra("item");//course
    		if (!TextUtils.isEmpty(str)) {
    			course = JSON.parseObject(str, Course.class);
			}
    		// Runs even when "item" was empty; getCourseDetail then only shows a toast, because
    		// course is still null.
    		getCourseDetail();//补充course信息
		}else{
			itemStr = getIntent().getStringExtra("item");
			//无item时用courseid获取详情
			if(!TextUtils.isEmpty(itemStr)){
				item = JSON.parseObject(itemStr, Training.class);
				course = item.course;
			}else {	
				String courseid = getIntent().getStringExtra("courseid");
				// Without a courseid either, course stays null, and the views below are bound all
				// the same.
				if (TextUtils.isEmpty(courseid)) {
					MessageUtils.showToast("请检查您的网络");
				} else {
					course = new Course();
					course.setId(courseid);
					getCourseDetail();
				}
			}
		}
    	 
    	// Same per-day calculation as in fillBaseInfo, done here when the Training arrived in the
    	// intent, so it is ready before any click.
    	if (course!=null && item!=null) {
    		coursetotalday = Integer.parseInt(course.getCourseday());
    		flagArray = new int[coursetotalday];
    		for (int i = 0; i < coursetotalday; i++) {
    			Date startTime = DateUtil.calculateEndDate(course.coursestarttime, i);
    			int result = DateUtil.compareDate(startTime, new Date(System.currentTimeMillis()));
    			flagArray[i]=result;
    		}
    	}
        
        listView = (RefreshListView) findViewById(R.id.listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new CourseDisListAdapter(this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        
        // Footer shown once a page returns no discussions.
        nomoredatatip = LayoutInflater.from(ctx).inflate(R.layout.activity_nomoredata, null);
        
		starttime=(TextView) headerView.findViewById(R.id.starttime);
		courseday=(TextView) headerView.findViewById(R.id.courseday);
		coursephoto = (RoundCornerSmartImageView) headerView.findViewById(R.id.coursephoto);
		whichdaytask=(TextView) headerView.findViewById(R.id.whichdaytask);
		previewbtn=(ImageView) headerView.findViewById(R.id.previewbtn);
		nextBtn=(ImageView) headerView.findViewById(R.id.nextBtn);
		yuanxingbc=(ImageView) headerView.findViewById(R.id.yuanxingbc);
		
		previewbtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		yuanxingbc.setOnClickListener(this);
	}

	
	/**
	 * Posts userid, usertoken and the course id to courseDetail. On state 1000 the "data" text
	 * becomes itemStr and item, course is replaced by item.course, and fillBaseInfo redraws the
	 * header. States 1004 and others only show a toast, and network errors or empty replies change
	 * nothing.
	 */
	private void getCourseDetail() {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else if (course == null) {
			MessageUtils.showToast("请检查网络");
		} else {
			RequestManager requestManager = RequestManager.getInstance(ctx);
			StringRequest request_coursedetail = new StringRequest(Method.POST,
					ConstUtil.courseDetail,new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (!TextUtils.isEmpty(response)) {
								Map returnData = JSONObject.parseObject(response, Map.class);
								   Integer state = (Integer) returnData.get("state");
								   if (state == 1000) {
									   itemStr = StringTrimUtil.stringTrimUtil(returnData.get("data"));
									   if (!TextUtils.isEmpty(itemStr)) {
										   item = JSON.parseObject(itemStr, Training.class);
										   course = item.course;
										   fillBaseInfo();
									   }
										
									}else if (state == 1004) {
										MessageUtils.showToast("系统异常,稍后重试");
									} else {
										MessageUtils.showToast("您无此权限");
									}
							}
					     }
		     }, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(ctx).getUserid());
					params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
					// Uses getId, unlike getData, which prefers getCourseid; when the intent
					// carried only a courseid, setId holds that value.
					params.put("courseid", String.valueOf(course.getId()));
					return params;
				}
			};
			requestManager.addToRequestQueue(request_coursedetail, getClass().getSimpleName());
		}
	}
	
	
	/**
	 * Paging value from the last reply; 0 means the first page, and then it is not sent. For
	 * example, a reply with total 25 and limit 10 leaves load-more on, and the next call sends
	 * limit=10; a reply with limit 25 turns load-more off.
	 */
	private int limit = 0;
	/**
	 * With loadMore false the reply replaces list; with true it is appended. Either way, the
	 * matching stop call ends the list's pull animation.
	 */
	private void getData(final boolean loadMore) {
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
		} else if (course == null) {
			MessageUtils.showToast("请检查网络");
		} else {
			Utility.showLoadingDialog(this, "加载中...");
			RequestManager requestManager = RequestManager.getInstance(ctx);
			StringRequest request_course = new StringRequest(Method.POST,
					ConstUtil.courseDiscussionList,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Runs before the body check, so the refresh or load-more animation
							// ends even on an empty reply.
							if (!loadMore) {
								list.clear();
								listView.stopRefresh();
							} else {
								listView.stopLoadMore();
							}
							if (!TextUtils.isEmpty(response)) {
								Utility.cancelLoadingDialog();
								Map returnData = JSONObject.parseObject(response, Map.class);
								Integer state = (Integer) returnData.get("state");
								if (state == 1000) {
									loginUserType=StringTrimUtil.stringTrimUtil(returnData.get("type"));
									Integer total = Integer.parseInt(String.valueOf(returnData.get("total")));
									if (returnData.get("limit")!=null) {
										limit = Integer.parseInt(String.valueOf(returnData.get("limit")));
									}else{
										limit=0;
									}
									List<CourseDisEntity> discussions = (List)returnData.get("data");
									if (discussions!=null && discussions.size()>0) {
										list.addAll(discussions);
									}else{
										// Empty page: the footer is removed first so repeated
										// empty pages keep a single copy, then the end of the list
										// is marked.
										listView.removeFooterView(nomoredatatip);
									    listView.addFooterView(nomoredatatip);
									    isLast=true;
									}
									// Load-more turns off when the returned limit reaches total or
									// when no rows came; only onRefresh turns it back on.
									if (limit >= total || isLast) {
										listView.setPullLoadEnable(false);
									}
									adapter.notifyDataSetChanged();
								}else if (state == 1004) {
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
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", LoginInfo.getInstance(ctx).getUserid());
					params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
					// Prefers the course's courseid and falls back to its id, which covers both a
					// Training's course and a Course built from a bare id.
					if(!TextUtils.isEmpty(course.getCourseid())){
						params.put("courseid", course.getCourseid());
					}else{
						params.put("courseid", course.getId());
					}
					if (limit > 0) {
						params.put("limit",String.valueOf(limit));						
					}
					return params;
				}
			};
			requestManager.addToRequestQueue(request_course,getClass().getSimpleName());
		}
	}

	@Override
	public void onRefresh() {
		// Resets paging so the request leaves out limit and the reply replaces the list.
		isLast=false;
		listView.setPullLoadEnable(true);
		limit = 0;
		getData(false);
	}

	@Override
	public void onLoadMore() {
		getData(true);
	}

	/**
	 * coursetotalday is the upper bound for taskDay; taskDay is the 1-based day shown and is read
	 * as flagArray[taskDay-1].
	 */
	Integer coursetotalday=0;
	private Integer taskDay = 1;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		   // Moves back one day; at day 1 it only refreshes the status text and shows a toast.
		   case R.id.previewbtn:{
			   if (course==null) {
				   return;
			   }
			   if (taskDay == 1) {
				   calCourseState();
				 MessageUtils.showToast("已经是第一天课程了");
				 return;
			   }else{
			      taskDay--;
			      whichdaytask.setText(taskDay.toString());
			   }
			   
			   // A value above 0 means the chosen day has not started, so a placeholder replaces
			   // the course picture. Courses whose flag is not "1" get -1 here and fall through to
			   // the course picture.
			   int result = calCourseState();
			   if (result > 0) {
				   coursephoto.setImageResource(R.drawable.task_unstart);
				   return;
			   }
			   
				if (!TextUtils.isEmpty(course.coursephoto)) {
					coursephoto.setImageUrl(ConstUtil.qiniu_picUrl + course.coursephoto,
							ImageCacheManager.getInstance().getImageLoader());
					courseday.setText(course.courseday);
				}
		      break;
		   }
		   case R.id.nextBtn:{
			   if (course == null || item==null) {
				   return;
			   }
			   // Forward counterpart of the previous arrow, capped at coursetotalday. It also
			   // needs item, since flagArray is built only once item is known.
			   if (taskDay == coursetotalday) {
				   calCourseState();
				   MessageUtils.showToast("已经是最后一天课程了");
				   return;
			   }else{
				   taskDay++;
				   whichdaytask.setText(StringTrimUtil.stringTrimUtil(taskDay));
			   }
				   
				   int result = calCourseState();
				   if (result > 0) {
					   coursephoto.setImageResource(R.drawable.task_unstart);
					   return;
				   }
				   
			       if (!TextUtils.isEmpty(course.coursephoto)) {
				      coursephoto.setImageUrl(ConstUtil.qiniu_picUrl + course.coursephoto,
									ImageCacheManager.getInstance().getImageLoader());
				      courseday.setText(course.courseday);
			       }
			break;
		 }
		   // Opens the chosen day's tasks, unless the course flag is "3" or that day's flagArray
		   // entry is still positive.
		   case R.id.yuanxingbc:
			   if (course!=null && item!=null) {	
				if ("3".equals(course.flag)) {//未开课
					MessageUtils.showToast("课程尚未开始");
					return;
				}
				   
				   int result = flagArray[taskDay-1];
				   if (result > 0) {
					   MessageUtils.showToast("该日课程尚未开始");
					   return;
				   }
				   SubCourseP todayTask=null;
				   // Takes the first coursesub entry whose day text equals taskDay and skips null
				   // entries; for example, taskDay 3 matches an entry whose day is "3".
				   ArrayList<SubCourseP> coursesubpList = item.coursesub;
				   for (int i = 0; i < coursesubpList.size(); i++) {
				      SubCourseP subcoursep = coursesubpList.get(i);
				      if (subcoursep!=null) {
					     if (StringTrimUtil.stringTrimUtil(subcoursep.getDay()).equals(String.valueOf(taskDay))) {
						     todayTask=subcoursep;
						     break;
					     }
				      }
				   }
				   // A day with no entry, or with an empty data list, has nothing to open.
				   if (todayTask==null || todayTask.getData()==null || todayTask.getData().size()<=0) {
					  MessageUtils.showToast("该日无任务");
					  return;
				   }
				   Intent intent = new Intent(this,TrainTaskActivity.class);
			       // Passes the whole Training JSON plus the day number; request code 1000 reloads
			       // the discussions when that page returns RESULT_OK.
			       intent.putExtra("item", itemStr);
			       intent.putExtra("day", String.valueOf(taskDay));
			       startActivityForResult(intent, 1000);
			   }else {
				   MessageUtils.showToast("请检查网络");
			   }
			   break;
		}
	}

	
	
	/**
	 * The codes match the launches in this class: 1000 from the task button, 2000 from a
	 * discussion row and 3000 from the create-topic menu item.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any of the three child pages reporting RESULT_OK reloads the discussion list.
		if (1000 == requestCode) {
			if (RESULT_OK == resultCode) {//训练任务页
				onRefresh();
			}
		}else if (2000 == requestCode) {//帖子详情页
			if (RESULT_OK == resultCode) {
				onRefresh();
			}
		}else if (3000 == requestCode) {
			if (RESULT_OK == resultCode) {
				onRefresh();
			}
		}

	}

	/**
	 * Sets the header status for taskDay and returns that day's flagArray value. For flags "3" and
	 * "2" it shows the message for the whole course and returns -1, which callers treat as already
	 * started.
	 */
	private int calCourseState() {
		int result=-1;
		if ("3".equals(course.flag)) {//未开课
		   starttime.setText("课程尚未开始");
	    }else if ("2".equals(course.flag)) {
		   starttime.setText("课程已结束");
	    }else if ("1".equals(course.flag)) {
	    	result = flagArray[taskDay-1];
		    if (result > 0) {
			  starttime.setText("该日课程尚未开始");
		    }else if (result < 0) {//开课
			  starttime.setText("该日课程已经开始");
		    }else{
			  starttime.setText("今日课程");
		    }
	   }
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are rows ahead of the discussions, so discussion i sits at position
        // i+2. The footer rows come after the last discussion.
        if (position >= 2) {
			// The bound check skips taps on footer rows.
			if (position - 2 < list.size()) {
				String str = StringTrimUtil.stringTrimUtil(list.get(position-2));
				Intent intent = new Intent(this,CourseDisDetail.class);
				intent.putExtra("item",str);
				// The course payment flag and the user type travel with the row; request code 2000
				// reloads the discussions on RESULT_OK.
				intent.putExtra("coursepayment", course.getCoursepayment());
				intent.putExtra("loginUserType", loginUserType);
			    startActivityForResult(intent, 2000);
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns false, so long presses are not consumed.
		return false;
	}
	
	     @Override
		 public boolean onCreateOptionsMenu(Menu menu) {
		        getMenuInflater().inflate(R.menu.mycoursedetail_actionbar_menu, menu);
		        return super.onCreateOptionsMenu(menu);
		 }
		 
	     @Override
	     public boolean onOptionsItemSelected(MenuItem item) {
	          switch(item.getItemId()) {
	               case R.id.createtopic:
	                    // itemStr is set from the intent or from the detail reply; until then
	                    // there is no course to post to.
	                    if (itemStr==null) {
							MessageUtils.showToast("请检查网络");
							return super.onOptionsItemSelected(item);
						}
	                    
	                    // Posting is allowed when the list reply gave user type "1" or the course
	                    // payment flag is "1".
	                    if("1".equals(loginUserType) || "1".equals(course.getCoursepayment())){
	                    	 Intent intent = new Intent(this,CourseDisCreateActivity.class);
						     intent.putExtra("item", itemStr);
						     intent.putExtra("loginUserType", loginUserType);
					    	 startActivityForResult(intent, 3000);	                    
						}else{
							MessageUtils.showToast("您还未参加该训练营");
						}
	                    
	               break;          
	          }
	          return super.onOptionsItemSelected(item);
	     }
}
