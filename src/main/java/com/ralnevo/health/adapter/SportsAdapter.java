/*
 * Lists sport types from JSON entries and lets the user pick a duration for one, turning it into a
 * calorie figure shown in the row and passed on to the owning screen. getView parses each entry
 * into a SportType. It then checks tempList, a list of maps keyed "sportName", "calury" and
 * "unitTime", to show a result already entered for that sport by name. Tapping a row opens a
 * TimerPickerPop. Its ENSURE reply updates the row and sends a Bundle with the same keys, plus
 * "xiaohao" and "playcard_sport", to the handler given at construction.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.R;
import com.ralnevo.health.entity.SportType;
import com.ralnevo.health.popupwindow.TimerPickerPop;
import com.ralnevo.health.utils.CalculateUtil;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportsAdapter extends BaseAdapter {
	private Context activityContext;
	LayoutInflater inflater;
	private List dataSourceArray;
	private List tempList;
	/**
	 * One inflated row per position, kept for the adapter's lifetime; getView returns the cached
	 * view instead of using convertView, so a row's holder always belongs to the same position.
	 */
	private HashMap<Integer,View> viewHolderList=new HashMap<Integer,View>();
	private TimerPickerPop pop;
	private Handler handler;
	public static final int ENSURE = 1;
	public static final int CANCEL = 0;
	/**
	 * tempList holds the results already entered and is only read here; dataSourceArray holds the
	 * entries to list, and each element's toString must be JSON that maps to SportType.
	 */
	public SportsAdapter(List tempList,Context activityContext, List dataSourceArray,Handler handler) {
		this.activityContext = activityContext;
		this.dataSourceArray = dataSourceArray;
		this.handler=handler;
		this.tempList = tempList;
		inflater = LayoutInflater.from(activityContext);
	}

	@Override	
	public int getCount() {
		return dataSourceArray.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSourceArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View holderView=null;
		ViewHolder viewHolder=null;
		if (viewHolderList.get(position) == null) {
			holderView = inflater.inflate(R.layout.activity_sports_item, null);
			viewHolder = new ViewHolder();
			viewHolder.calImgBtn = (ImageView) holderView.findViewById(R.id.calImgBtn);
			viewHolder.calResultLayout = (LinearLayout) holderView.findViewById(R.id.calResultLayout);
			viewHolder.caluri = (TextView) holderView.findViewById(R.id.caluri);
			viewHolder.name = (TextView) holderView.findViewById(R.id.name);
			viewHolder.unitTime = (TextView) holderView.findViewById(R.id.unitTime);
			viewHolder.xiaohao = (TextView) holderView.findViewById(R.id.xiaohao);
			viewHolder.rootView = (RelativeLayout) holderView.findViewById(R.id.rootView);
			holderView.setTag(viewHolder);
			viewHolderList.put(position, holderView);
		}else{
			holderView=viewHolderList.get(position);
			viewHolder=(ViewHolder)holderView.getTag();
		}
		
		// Resets the row to the not-yet-calculated state first, because the cached view may still
		// show an earlier result; the loop below switches it back only on a match.
		viewHolder.calImgBtn.setVisibility(View.VISIBLE);
		viewHolder.calResultLayout.setVisibility(View.GONE);
		String json = getItem(position).toString();
		SportType item = JSONObject.parseObject(json, SportType.class);
		final String sportName = StringTrimUtil.stringTrimUtil(item.getName());
		viewHolder.name.setText(sportName);
		// The first map whose trimmed "sportName" equals this row's trimmed name wins; with no
		// match, or an empty tempList, the row keeps the picker button.
		for (int i = 0; i < tempList.size(); i++) {
			Map map = (Map) tempList.get(i);
			String enteredSportName = StringTrimUtil.stringTrimUtil(map.get("sportName"));
			if (sportName.equals(enteredSportName)) {
				viewHolder.calImgBtn.setVisibility(View.GONE);
				viewHolder.calResultLayout.setVisibility(View.VISIBLE);
				viewHolder.caluri.setText(StringTrimUtil.stringTrimUtil(map.get("calury")));
				viewHolder.unitTime.setText(StringTrimUtil.stringTrimUtil(map.get("unitTime")));
				break;
			}
		}
		
		final String  playcard_sport = StringTrimUtil.stringTrimUtil(item.getId());
		final String calury =  StringTrimUtil.stringTrimUtil(item.getCalorie());
		final String unit_time =StringTrimUtil.stringTrimUtil(item.getTime());
		viewHolder.xiaohao.setText(calury+"大卡/"+unit_time+"分钟");
		// Final copy so the popup callback can write to this row's views after getView has
		// returned.
		final ViewHolder holder = viewHolder;
		/** 理论参数 ： 定时（分钟）消耗的大卡 */
		viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is created for each tap; the field holds only the latest one.
				pop = new TimerPickerPop();
				pop.showPopup(v, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case ENSURE:	
							int currentHour = msg.arg1;
							int currentMinute = msg.arg2;
							// The picker gives hours in arg1 and minutes in arg2, folded into
							// whole minutes; for example, 1 hour and 30 minutes gives 90.
							int tmp_minute =	currentHour * 60 + currentMinute;
							holder.calImgBtn.setVisibility(View.GONE);
							holder.calResultLayout.setVisibility(View.VISIBLE);
							double calories = CalculateUtil.getInstance().calCalOrie(tmp_minute,calury, unit_time);
							holder.caluri.setText(StringTrimUtil.stringTrimUtil(calories));
							holder.unitTime.setText(StringTrimUtil.stringTrimUtil(tmp_minute));
							// The result goes out as what 0; the bundle carries the computed
							// calories and minutes as strings, the row's per-unit text, the sport
							// name and its trimmed id.
							Message message = new Message();
							message.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("calury", StringTrimUtil.stringTrimUtil(calories));
							bundle.putString("sportName", sportName);
							bundle.putString("unitTime",  StringTrimUtil.stringTrimUtil(tmp_minute));
							bundle.putString("xiaohao",  holder.xiaohao.getText().toString());
							bundle.putString("playcard_sport", playcard_sport);
							message.setData(bundle);
							handler.sendMessage(message);
							break;
						// Cancelling leaves both the row and the outer handler untouched.
						case CANCEL:
							break;
						}
						super.handleMessage(msg);
					}
				});
			}
		});
		return holderView;
	}
	

	class ViewHolder {
		ImageView calImgBtn;
		LinearLayout calResultLayout;
		TextView caluri;
		TextView name;
		TextView unitTime;
		TextView xiaohao;
		RelativeLayout rootView;
	}
}
