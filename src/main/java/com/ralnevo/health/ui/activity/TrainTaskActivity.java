/*
 * Plays the video of one training sub course for a chosen day and lets the user mark that sub
 * course as finished. onCreate creates the MediaPlayer, findView wires the views and player
 * listeners, and initView parses the "item" JSON extra and selects the day's first sub course
 * whose flag is "0", or the last one if none has that flag. Pressing start runs a six-second
 * countdown; play then hands off through mediaThread to handler, which loads the source, and
 * PreparedListener starts playback and the cache download. upDateSeekBar polls through mHandler
 * once a second to move the seek bar. initView must run before the event, finish, result and menu
 * paths, because they all read currentDayTaskList, motionId and coursesubid.
 */
package com.ralnevo.health.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.SubCourse;
import com.ralnevo.health.entity.SubCourseP;
import com.ralnevo.health.entity.Teacher;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.event.FirstEvent;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.DrawerViewUtil;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.RoundProgressBar;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.TimeCount;
import com.ralnevo.ui.fragment.TrainTaskFrag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainTaskActivity extends BaseActivity implements View.OnClickListener

{
	/**
	 * Tag naming this screen; it is passed to TimeCount and DrawerViewUtil.
	 */
	private final String type = "TrainTaskActivity";
	private SlidingMenu slidingmenu;
	/**
	 * Seek-bar poll; each run posts to mHandler and reschedules itself after 1000 ms while flag is
	 * true.
	 */
	private upDateSeekBar update;
	private SurfaceView surfaceView;
	private SeekBar seekbar;
	private RelativeLayout videoR, courseInfoR;
	private ImageView allscreen;
	private MediaPlayer music = null;
	private TextView coursesubtitle, coursesubintroduce;

	private String motionId = "", teacherid = "";
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private String path;
	private MediaPlayer player;
	/**
	 * Playback position in ms, saved when the surface is destroyed during playback and replayed in
	 * surfaceCreated.
	 */
	private int position;
	/**
	 * Keeps the seek-bar poll alive; mHandler sets it false once the player has been released.
	 */
	private boolean flag = true;
	/**
	 * Countdown ring value, raised by 2 every 100 ms by the countdown thread.
	 */
	private int progress = 0;
	private RoundProgressBar startLogo;
	/**
	 * iStart stays true until playback is first requested; pause is true after a pause or
	 * completion, so the next toggle resumes.
	 */
	private Boolean iStart = true, pause = true;
	private ImageView finishLogo, hudongying;
	private ScrollView scrollViewId;
	/**
	 * Whether landscape full-screen mode is on; set by the full-screen button and by
	 * onConfigurationChanged.
	 */
	private boolean allscreen_flag = false;

	private ArrayList<SubCourseP> coursesub;
	/**
	 * Sub courses of the selected day, held as a raw List whose items are cast to SubCourse; it is
	 * passed by Bundle to the fragment and the finish screen.
	 */
	private List currentDayTaskList;
	private Teacher teacher;
	private Course course;
	private String coursesubid;
	private String day, coursehastake;

	/**
	 * readSize starts at the cached file's size, and mediaLength is that plus the remaining length
	 * the server reports. For example, 1,000 bytes cached and 9,000 reported gives 10,000.
	 */
	private long mediaLength = 0;
	private long readSize = 0;
	private String localUrl;
	private Training item;
	private String itemStr;

	/**
	 * Runs the same start/toggle logic as a tap on videoR; a message with what 1000 also hides the
	 * seek bar.
	 */
	@SuppressLint("HandlerLeak")
	Handler startHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1000) {
				seekbar.setVisibility(View.GONE);
			}
			// The first message starts loading and the seek-bar poll; later messages pause, or
			// resume only if pause is set.
			if (iStart) {
				play(0);
				iStart = false;
				new Thread(update).start();

			} else {
				if (player.isPlaying()) {
					player.pause();
					pause = true;
				} else {
					if (pause) {
						player.start();
						pause = false;
					}
				}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for the whole screen, not only while the surface is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_traintask);
		// The player must exist before findView, which attaches the completion and error listeners
		// to it.
		player = new MediaPlayer();
		update = new upDateSeekBar();

		findView();
		initView();
	}

	private void findView() {
		courseInfoR = (RelativeLayout) findViewById(R.id.courseInfoR);
		coursesubtitle = (TextView) findViewById(R.id.coursesubtitle);
		coursesubintroduce = (TextView) findViewById(R.id.coursesubintroduce);
		scrollViewId = (ScrollView) findViewById(R.id.scrollViewId);

		finishLogo = (ImageView) findViewById(R.id.finishLogo);
		hudongying = (ImageView) findViewById(R.id.hudongying);
		// With external storage mounted, a cached copy under VideoCache is used if present;
		// otherwise the remote prefix is prepended. Without storage, path is left unchanged.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String localpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoCache/" + path;
			File f = new File(localpath);
			if (!f.exists()) {
				path = ConstUtil.qiniu_picUrl + path;
			} else {
				path = localpath;
			}
		} else {
			MessageUtils.showToast("SD卡不存在！");
		}

		startLogo = (RoundProgressBar) findViewById(R.id.startLogo);
		startLogo.setOnClickListener(this);
		allscreen = (ImageView) findViewById(R.id.allscreen);
		videoR = (RelativeLayout) findViewById(R.id.videoR);
		surfaceView = (SurfaceView) findViewById(R.id.video);
		seekbar = (SeekBar) findViewById(R.id.seekbar);

		allscreen.setOnClickListener(this);
		// The video takes the full width and a third of the height; a 1080x1920 display gives
		// 1080x640.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mSurfaceViewWidth = dm.widthPixels;
		int mSurfaceViewHeight = dm.heightPixels;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		lp.width = mSurfaceViewWidth;// 调整视频的宽高
		lp.height = 1 * mSurfaceViewHeight / 3;
		surfaceView.setLayoutParams(lp);
		surfaceView.getHolder().setFixedSize(lp.width, lp.height);// 调整surfaceView的宽、高
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new surfaceCallBack());
		surfaceView.setOnClickListener(this);
		seekbar.setOnSeekBarChangeListener(new surfaceSeekBar());
		// On completion it rewinds to 0, resets the bar and pauses with pause set, so the next tap
		// replays from the start.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				pause = true;
				player.seekTo(0);
				seekbar.setProgress(0);
				player.pause();

			}
		});
		// A source that fails while preparing ends here; returning true skips the completion
		// listener.
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				playFailed();
				return true;
			}
		});
		initActionBar("课程");
	}

	/**
	 * Switches the shown sub course to the one whose motion id matches the event, and once playback
	 * has started, loads its video into the player. If none matches, the title, text and path stay
	 * as they were. This needs currentDayTaskList to be set and every entry to have a motion id.
	 */
	public void onEventMainThread(FirstEvent event) {
		motionId = event.getMotionId();
		coursesubid = event.getMsg();
		SubCourse item = null;
		// The scan stops at the first match, so later entries with the same motion id are ignored.
		for (int i = 0; i < currentDayTaskList.size(); i++) {
			@SuppressWarnings("unchecked")
			SubCourse sc = (SubCourse) currentDayTaskList.get(i);
			String subMotionId = sc.getMotionid();

			if (subMotionId.equals(motionId)) {
				item = sc;
				break;
			}
		}
		if (item != null) {
			coursesubtitle.setText(item.getCoursesubmotiontitle());
			coursesubintroduce.setText(item.getCoursesubintroduce());
			path = item.getCoursesubcontent();
			// Before the first start only the text and path change; the new path is loaded when
			// playback begins.
			if (!iStart) {
				play(0);
			}
		}

	}

	private void initView()

	{
		// Drops entries left from an earlier list before it is replaced.
		if (currentDayTaskList != null) {
			currentDayTaskList.clear();
		}
		day = this.getIntent().getStringExtra("day");
		itemStr = this.getIntent().getStringExtra("item");
		// Without an item extra, course, coursesub and teacher stay null and the else branch below
		// shows the network toast.
		if (!TextUtils.isEmpty(itemStr)) {
			item = JSON.parseObject(itemStr, Training.class);
			course = item.course;
			coursesub = item.coursesub;
			teacher = item.teacher;
		}

		if (coursesub != null && coursesub.size() > 0) {
			SubCourseP currentDayTask = null;
			int i = 0;
			// Picks the first non-null SubCourseP whose day equals the extra; the code after this
			// loop needs such an entry to exist.
			for (i = 0; i < coursesub.size(); i++) {
				SubCourseP subcourse = coursesub.get(i);
				if (subcourse != null && subcourse.getDay().equals(day)) {
					currentDayTask = subcourse;
					break;
				}
			}

			List<SubCourse> subCourseList = currentDayTask.getData();
			currentDayTaskList = subCourseList;
			SubCourse item = null;
			// Picks the first entry with flag "0", or else the last one. Flags 1,1,0,0 pick the
			// third entry; flags 1,1,1 pick the last.
			for (i = 0; i < subCourseList.size(); i++) {
				SubCourse sc = subCourseList.get(i);
				if (sc != null) {
					if ("0".equals(sc.getCoursesubflag())) {
						item = sc;
						break;
					}
				}
			}
			if (item == null) {
				item = subCourseList.get(subCourseList.size() - 1);
			}
			coursesubid = item.getCoursesubid();
			motionId = item.getMotionid();
			// These local views are the same widgets the fields hold, looked up again by id.
			TextView coursesubtitle = (TextView) findViewById(R.id.coursesubtitle);
			coursesubtitle.setText(StringTrimUtil.stringTrimUtil(item.getCoursesubmotiontitle()));
			TextView coursesubintroduce = (TextView) findViewById(R.id.coursesubintroduce);
			coursesubintroduce.setText(StringTrimUtil.stringTrimUtil(item.getCoursesubintroduce()));
			path = StringTrimUtil.stringTrimUtil(item.getCoursesubcontent());
			finishLogo.setOnClickListener(this);
			hudongying.setOnClickListener(this);
		} else {
			MessageUtils.showToast("网络错误");
		}

	}

	/**
	 * Creates the sound player once for the given resource and reuses it on later calls.
	 */
	private void PlayMusic(int MusicId) {
		if (music == null)
			music = MediaPlayer.create(this, MusicId);
		music.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video:
			// A tap on the video toggles the full-screen button and the seek bar, each on its own.
			if (allscreen.getVisibility() == View.VISIBLE) {
				allscreen.setVisibility(View.GONE);
			} else {
				allscreen.setVisibility(View.VISIBLE);
			}

			if (seekbar.getVisibility() == View.VISIBLE) {
				seekbar.setVisibility(View.GONE);
			} else {
				seekbar.setVisibility(View.VISIBLE);
			}
			break;
		// Same start/pause/resume logic as startHandler, after hiding the seek bar.
		case R.id.videoR:
			seekbar.setVisibility(View.GONE);
			if (iStart) {
				play(0);
				iStart = false;
				new Thread(update).start();
			} else {
				if (player.isPlaying()) {
					player.pause();
					pause = true;
				} else {
					if (pause) {
						player.start();
						pause = false;
					}
				}
			}

			break;
		case R.id.allscreen:
			// Entering full screen requests landscape and hides the action bar;
			// onConfigurationChanged then resizes the surface. The second branch reverses this.
			if (!allscreen_flag) {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {// 当前为竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				allscreen.setImageResource(R.drawable.traintask_noallscreen);
				allscreen_flag = true;
				ActionBar actionBar = getActionBar();
				actionBar.hide();
			} else {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 当前为横屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				allscreen.setImageResource(R.drawable.traintask_allscreen);
				allscreen_flag = false;
				ActionBar actionBar = getActionBar();
				actionBar.show();
			}
			break;
		case R.id.hudongying:
			// Opens the discussion screen with request code 1000; onActivityResult shows the
			// success toast.
			Intent intent = new Intent(this, CourseDisCreateActivity.class);
			intent.putExtra("coursesubid", coursesubid);
			intent.putExtra("item", itemStr);

			startActivityForResult(intent, 1000);

			break;
		// Hides the text and controls, starts a 6 s TimeCount that ticks every 1 s on
		// timecountView, and plays the ring sound.
		case R.id.startLogo:
			coursesubtitle.setVisibility(View.GONE);
			coursesubintroduce.setVisibility(View.GONE);
			allscreen.setVisibility(View.GONE);
			seekbar.setVisibility(View.GONE);

			startLogo.setBackgroundResource(R.drawable.traintask_daojishi);
			final Button timecountView = (Button) findViewById(R.id.timecountView);
			TimeCount timeCount = new TimeCount(6000L, 1000L, timecountView, type);

			timeCount.start();
			PlayMusic(R.drawable.ring);

			// Advances the countdown ring until the timer shows "0s", then starts playback
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Polls the timer text every 100 ms. Over about 6 s that is about 60 passes,
					// which take the ring to about 120.
					while (!"0s".equalsIgnoreCase(timecountView.getText().toString())) {
						progress += 2;
						startLogo.setProgress(progress);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The iStart check stops a second load if playback was already started from
					// another path; the start button is then disabled until playFailed enables it
					// again.
					if ("0s".equalsIgnoreCase(timecountView.getText().toString()) && iStart) {
						play(0);
						iStart = false;
						new Thread(update).start();
						startLogo.setClickable(false);
					}
				}

			}).start();

			break;

		case R.id.finishLogo:
			finishLook();
			break;
		default:
			break;
		}

	}

	private void finishLook() {
		// Both checks show the same toast, and no request is sent.
		if (!HealthApp.netWorkAbleUse) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}

		if (TextUtils.isEmpty(day)) {
			MessageUtils.showToast("请检查您的网络");
			return;
		}
		RequestManager requestManager = RequestManager.getInstance(getBaseContext());
		// POST to ConstUtil.finishT; the form fields come from getParams below.
		StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.finishT, new Response.Listener<String>() {
			@SuppressLint("NewApi")
			@Override
			public void onResponse(String response) {
				if (response != null && !"".equals(response)) {
					Map jsonMap = JSONObject.parseObject(response, Map.class);
					Integer state = (Integer) jsonMap.get("state");
					// States 1000 and 1016 both count as success; 1004 shows a system-error toast,
					// and any other state a permission toast.
					if (state == 1000 || state == 1016) {
						// 更改
						for (int i = 0; i < currentDayTaskList.size(); i++) {
							SubCourse sc = (SubCourse) currentDayTaskList.get(i);
							String subMotionId = sc.getMotionid();

							if (subMotionId.equals(motionId)) {
								sc.setCoursesubflag("1");
							}
						}

						SubCourse item = null;
						for (int i = 0; i < currentDayTaskList.size(); i++) {
							SubCourse sc = (SubCourse) currentDayTaskList.get(i);
							if ("0".equals(sc.getCoursesubflag())) {
								item = sc;
								break;
							}
						}
						if (item == null) {
							item = (SubCourse) (currentDayTaskList.get(currentDayTaskList.size() - 1));
						}
						coursesubid = item.getCoursesubid();
						motionId = item.getMotionid();

						// The finish screen gets the updated list, course id, next motion id,
						// teacher id and day; its result comes back under 2000.
						Bundle bundle = new Bundle();
						bundle.putSerializable("currentDayTaskList", (Serializable) currentDayTaskList);
						bundle.putString("courseid", course.getCourseid());
						bundle.putString("motionId", motionId);
						bundle.putString("courseownerid", teacher.getTeacherid());
						bundle.putString("day", day);
						Intent intent = new Intent(TrainTaskActivity.this, TrainTaskFinish.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, 2000);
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
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
				params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
				params.put("courseid", course.getCourseid());
				params.put("day", day);
				params.put("motionid", motionId);
				params.put("campcourseid", coursesubid);
				return params;
			}
		};
		// Tagged with the class name in the shared request queue.
		requestManager.addToRequestQueue(request, getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		// A null player makes mHandler clear flag, which ends the seek-bar poll; iStart is reset
		// as well.
		if (player != null) {
			player.release();
			player = null;
			iStart = true;
		}

		super.onDestroy();
	}

	/**
	 * Posts MEDIATHREAD to handler, so the player is set up on the thread that owns the handler,
	 * with the position to resume from in arg2.
	 */
	private class mediaThread implements Runnable {
		private final int position;

		mediaThread(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			Message msgMessage = new Message();
			msgMessage.arg1 = MEDIATHREAD;
			msgMessage.arg2 = position;
			handler.sendMessage(msgMessage);
		}
	}

	/**
	 * Tag in Message.arg1 that handler switches on; any other arg1 is ignored.
	 */
	private final static int MEDIATHREAD = 17;

	// Appends the video to the local cache file, resuming from the bytes already stored
	private void writeMedia() {

		// The Range header starts at the cached length, so the download resumes a partial file.
		// With 1,000 bytes cached it asks for "bytes=1000-" and appends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url;
				HttpURLConnection httpConnection;
				InputStream is = null;
				FileOutputStream out = null;
				try {
					url = new URL(ConstUtil.qiniu_picUrl + path);
					httpConnection = (HttpURLConnection) url.openConnection();
					// Computed on the first download and reused after that.
					if (localUrl == null) {
						localUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoCache/" + path;
					}

					File cacheFile = new File(localUrl);

					// On first use, creates the parent folders and an empty file so that length()
					// returns 0.
					if (!cacheFile.exists()) {
						cacheFile.getParentFile().mkdirs();
						cacheFile.createNewFile();
					}

					readSize = cacheFile.length();
					out = new FileOutputStream(cacheFile, true);
					httpConnection.setRequestProperty("User-Agent", "NetFox");
					httpConnection.setRequestProperty("RANGE", "bytes=" + readSize + "-");
					is = httpConnection.getInputStream();
					mediaLength = httpConnection.getContentLength();
					// If the server reports no length (-1), it returns before writing; finally
					// still closes both streams.
					if (mediaLength == -1)
						return;
					mediaLength += readSize;
					byte[] buf = new byte[4096];// 每次从缓冲区读取的大小

					int size = 0;
					// Copies in 4096-byte chunks until end of stream; a failed write is printed
					// and the loop goes on.
					while ((size = is.read(buf)) != -1) {
						try {
							out.write(buf, 0, size);
							readSize += size;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		).start();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// After onDestroy the player is null; flag false makes upDateSeekBar stop
			// rescheduling.
			if (player == null) {
				flag = false;
				return;

			}
			// Scales the position to the bar's range: 30,000 ms of 120,000 with max 100 gives 25.
			// While paused, the bar is left unchanged.
			if (player.isPlaying()) {
				flag = true;
				int position = player.getCurrentPosition();
				int mMax = player.getDuration();
				int sMax = seekbar.getMax();
				seekbar.setProgress(position * sMax / mMax);
			}

		};
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Only MEDIATHREAD messages do work; arg2 carries the position to resume from.
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case MEDIATHREAD:
				try {
					// The player is reused, so it is reset back to idle before a new data source
					// is set. It prepares in the background; onPrepared starts it.
					player.reset();
					player.setDataSource(ConstUtil.qiniu_picUrl + path);
					player.setDisplay(surfaceView.getHolder());
					player.setOnPreparedListener(new PreparedListener(msg.arg2));
					player.prepareAsync();
				} catch (Exception e) {
					playFailed();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * flag is read right after the message is queued, before mHandler has handled it, so a stop
	 * takes effect one tick later.
	 */
	class upDateSeekBar implements Runnable {
		public void run() {
			mHandler.sendMessage(Message.obtain());
			if (flag)
				mHandler.postDelayed(update, 1000);
		}
	}

	/**
	 * Starts playback, starts the cache download, then seeks to the saved position if it is above
	 * 0.
	 */
	private final class PreparedListener implements MediaPlayer.OnPreparedListener {
		private int position;

		public PreparedListener(int position) {
			this.position = position;
		}

		public void onPrepared(MediaPlayer mp) {
			player.start();
			writeMedia();
			if (position > 0) {
				player.seekTo(position);
			}
		}
	}

	/**
	 * The new thread only posts to handler, so the player is set up on the thread that owns
	 * handler.
	 */
	private void play(int position) {
		mediaThread mediaTask = new mediaThread(position);
		new Thread(mediaTask).start();
	}

	/** The video could not be loaded: says so, and lets the start button try again. */
	private void playFailed() {
		MessageUtils.showToast("网络错误");
		iStart = true;
		startLogo.setClickable(true);
	}

	/**
	 * Saves the position on surface loss and resumes there later. Leaving at 45,000 ms stores it,
	 * surfaceCreated calls play(45000), then clears it so a later recreation starts fresh.
	 */
	private final class surfaceCallBack implements SurfaceHolder.Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			if (position > 0) {
				play(position);
				position = 0;
			}

		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (player != null && player.isPlaying()) {
				position = player.getCurrentPosition();
				player.stop();
			}
		}
	}

	/**
	 * Seeks only when the drag ends, mapping progress back to ms. Progress 25 of max 100 on a
	 * 120,000 ms video gives 30,000.
	 */
	private final class surfaceSeekBar implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int value = seekbar.getProgress() * player.getDuration() / seekbar.getMax();
			player.seekTo(value);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The fullscreen window flag is set in both orientations.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Landscape hides the scroll area and lets the surface fill the display; portrait restores
		// the one-third height used in findView.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			scrollViewId.setVisibility(View.GONE);
			allscreen.setImageResource(R.drawable.traintask_noallscreen);
			allscreen_flag = true;

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mSurfaceViewWidth = dm.widthPixels;
			int mSurfaceViewHeight = dm.heightPixels;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			lp.width = mSurfaceViewWidth;// 调整视频的宽高
			lp.height = mSurfaceViewHeight;
			surfaceView.setLayoutParams(lp);
			surfaceView.getHolder().setFixedSize(mSurfaceViewWidth, mSurfaceViewHeight);// 调整surfaceView的宽、高
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			allscreen.setImageResource(R.drawable.traintask_allscreen);
			scrollViewId.setVisibility(View.VISIBLE);
			allscreen_flag = false;

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mSurfaceViewWidth = dm.widthPixels;
			int mSurfaceViewHeight = dm.heightPixels;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			lp.width = mSurfaceViewWidth;
			lp.height = mSurfaceViewHeight * 1 / 3;
			surfaceView.setLayoutParams(lp);
			surfaceView.getHolder().setFixedSize(lp.width, lp.height);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the finish screen returns OK, it selects the next "0" entry or the last, as
		// initView does, and updates the ids, text and path. The new path is not loaded into the
		// player here.
		if (2000 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				MessageUtils.showToast("发布成功");

				SubCourse item = null;
				for (int i = 0; i < currentDayTaskList.size(); i++) {
					@SuppressWarnings("unchecked")
					SubCourse sc = (SubCourse) currentDayTaskList.get(i);
					sc.getCoursesubid();
					if ("0".equals(sc.getCoursesubflag())) {
						item = sc;
						break;
					}
				}
				if (item == null) {
					item = (SubCourse) (currentDayTaskList.get(currentDayTaskList.size() - 1));
				}
				coursesubid = item.getCoursesubid();
				motionId = item.getMotionid();
				coursesubtitle.setText(item.getCoursesubmotiontitle());
				coursesubintroduce.setText(item.getCoursesubintroduce());
				path = item.getCoursesubcontent();
			}
		} else if (1000 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				MessageUtils.showToast("提问成功");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.traintask_actionbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Each tap replaces TrainTaskFrag in traintaskR with the current list, coursesubid and
		// motionId. The first tap builds the sliding menu and shows it only if the list is
		// non-empty; later taps toggle it.
		case R.id.showhide:
			if (fragmentManager == null) {
				fragmentManager = getFragmentManager();
			}
			fragmentTransaction = fragmentManager.beginTransaction();
			TrainTaskFrag trainTask = new TrainTaskFrag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("currentDayTaskList", (Serializable) currentDayTaskList);
			bundle.putString("coursesubid", coursesubid);
			bundle.putString("motionId", motionId);
			trainTask.setArguments(bundle);

			fragmentTransaction.replace(R.id.traintaskR, trainTask);
			// Allows the commit even after the activity's state has been saved, instead of
			// throwing.
			fragmentTransaction.commitAllowingStateLoss();
			if (slidingmenu == null) {
				DrawerViewUtil drawerViewUtil = new DrawerViewUtil(this, type);
				slidingmenu = drawerViewUtil.initSlidingMenu();
				if (currentDayTaskList != null && currentDayTaskList.size() > 0) {
					slidingmenu.setMenu(R.layout.activity_traintask_drawer_frag);
					slidingmenu.showMenu();
				}

			} else {
				slidingmenu.toggle();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
