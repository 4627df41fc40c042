package com.ralnevo.health.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.entity.Training;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;

import java.util.List;

/**
 * Lists the user's courses. Each row is a Training whose course is shown, with a section header
 * above the first row of a flag "2" group.
 */
public class MyCourseAdapter extends BaseListAdapter<Training>
{

	private Context activityContext;

	private List<Training> dataSourceArray;

	/**
	 * Swaps in the given list reference. getCount and getItem read this field, so the new list
	 * takes effect with this notify.
	 */
	public void update(List<Training> datas){
		dataSourceArray = datas;
		notifyDataSetChanged();
	}
	
	public MyCourseAdapter(Context activityContext, List<Training> dataSourceArray)
	{
		super(activityContext, dataSourceArray);
		this.activityContext = activityContext;
		this.dataSourceArray = dataSourceArray;
	}

	@Override
	public int getCount()
	{
		return dataSourceArray.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataSourceArray.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		if (convertView == null)
		{
			// activityContext must be an Activity, or this cast throws ClassCastException. With a
			// null parent, the layout params on the item layout's root are ignored.
			convertView = ((Activity) activityContext).getLayoutInflater().inflate(R.layout.item_my_course, null);
			viewHolder = new ViewHolder();

			viewHolder.coursephoto = (RoundCornerSmartImageView) convertView.findViewById(R.id.coursephoto);
			viewHolder.courseType = (TextView) convertView.findViewById(R.id.courseType);
			viewHolder.coursestate = (ImageView) convertView.findViewById(R.id.coursestate);
			viewHolder.coursetitle = (TextView) convertView.findViewById(R.id.coursetitle);
			viewHolder.coursedifficulty = (TextView) convertView.findViewById(R.id.coursedifficulty);
			viewHolder.coursedifficultImg = (ImageView) convertView.findViewById(R.id.coursedifficultImg);
			viewHolder.courseday = (TextView) convertView.findViewById(R.id.courseday);
			viewHolder.coursetarget = (TextView) convertView.findViewById(R.id.coursetarget);
			viewHolder.courseoldprice = (TextView) convertView.findViewById(R.id.courseoldprice);
			viewHolder.courseprice = (TextView) convertView.findViewById(R.id.courseprice);
			viewHolder.coursestarttime = (TextView) convertView.findViewById(R.id.coursestarttime);
			viewHolder.coursecount = (TextView) convertView.findViewById(R.id.coursecount);
			
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each item is turned into a string and parsed back as a Training, so toString must
		// produce JSON that fastjson can map. A row whose course is null throws
		// NullPointerException at the flag check below.
		String json = getItem(position).toString();
		Training train = JSONObject.parseObject(json, Training.class);
		Course item = train.course;
		
		// The row above is parsed as well, because the header depends on the two neighbouring
		// flags. Position 0 has no row above, so it never shows the header.
		Course pre_course = null;
		if(position - 1 >= 0 && position -1 < dataSourceArray.size()){
			String preJson = getItem(position - 1).toString();
			Training pre_train = JSONObject.parseObject(preJson, Training.class);
			pre_course = pre_train.course;
		}
		// The header shows only where the flag changes to "2". For flags 1,1,2,2 it appears at
		// index 2 only. Rows must arrive grouped by flag to get one header per group; a missing
		// flag counts as a different one.
		if(pre_course != null){
			if(!TextUtils.equals(pre_course.getFlag(), item.getFlag()) && "2".equals(item.getFlag())){
				viewHolder.title.setVisibility(View.VISIBLE);
			}else{
				viewHolder.title.setVisibility(View.GONE);
			}
			// The text is set even while the header is hidden, so a recycled view keeps matching
			// text. A seetype other than "0" or "1" leaves the previous row's text in place.
			if("2".equals(item.getFlag())){
				if("0".equals(item.getSeetype())) viewHolder.title.setText("待评价的训练营");
				else if("1".equals(item.getSeetype())) viewHolder.title.setText("历史训练营");
			}
		}else{
			viewHolder.title.setVisibility(View.GONE);
		}

		// Views are recycled, so every field is cleared first and written below only when it has
		// a value: an empty field or an unknown code shows nothing, not the previous row's value.
		viewHolder.coursestate.setImageDrawable(null);
		viewHolder.coursetitle.setText("");
		viewHolder.coursedifficulty.setText("");
		viewHolder.coursedifficultImg.setImageDrawable(null);
		viewHolder.courseday.setText("");
		viewHolder.coursetarget.setText("");
		viewHolder.courseoldprice.setText("");
		viewHolder.courseprice.setText("");
		viewHolder.coursestarttime.setText("");
		viewHolder.coursecount.setText("");
		if (!TextUtils.isEmpty(item.coursephoto))
		{
			// A null qiniu_picUrl would become the text "null" in the concatenation.
			String photoUrl = ConstUtil.qiniu_picUrl + item.coursephoto;
			viewHolder.coursephoto.setImageUrl(photoUrl, ImageCacheManager.getInstance().getImageLoader());
		}
		else
		{
			viewHolder.coursephoto.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
		}
		
		// Flags "3" and "1" each pick one state icon. Flag "2" is split again by seetype, "0" or
		// "1", as noted on coursestate. Any other combination shows no icon.
		if(!TextUtils.isEmpty(item.flag)){
			if("3".equals(item.flag)){
				viewHolder.coursestate.setImageResource(R.drawable.square_mycourse_weikaike);
			}else if("1".equals(item.flag)){
				viewHolder.coursestate.setImageResource(R.drawable.square_mycourse_yikaike);
			}else if("2".equals(item.flag) && !TextUtils.isEmpty(item.seetype)){
				if("0".equals(item.seetype)){
					viewHolder.coursestate.setImageResource(R.drawable.square_mycourse_daipingjia);
				}else if("1".equals(item.seetype)){
					viewHolder.coursestate.setImageResource(R.drawable.square_mycourse_yiwancheng);
				}
			}
		}
		
		if(!TextUtils.isEmpty(item.coursetitle)){
			viewHolder.coursetitle.setText(item.coursetitle + "");
		}
		
		// Difficulty 1 to 5 falls into three levels: 1 or 2, 3 or 4, and 5. Other values show
		// neither a text nor an icon.
		if(!TextUtils.isEmpty(item.coursedifficulty)){
			String difficult = item.coursedifficulty;
			if("1".equals(difficult) || "2".equals(difficult)){
				viewHolder.coursedifficulty.setText("简单");
				viewHolder.coursedifficultImg.setImageResource(R.drawable.square_mycourse_difficult1);
			}else if("3".equals(difficult) || "4".equals(difficult)){
				viewHolder.coursedifficulty.setText("普通");
				viewHolder.coursedifficultImg.setImageResource(R.drawable.square_mycourse_difficult2);
			}else if("5".equals(difficult)){
				viewHolder.coursedifficulty.setText("困难");
				viewHolder.coursedifficultImg.setImageResource(R.drawable.square_mycourse_difficult3);
			}
		}
		
		if(!TextUtils.isEmpty(item.courseday)){
			viewHolder.courseday.setText(item.courseday + "天");
		}
		
		if(!TextUtils.isEmpty(item.parts)){
			// parseInt throws NumberFormatException on a non-numeric parts value, so getView fails
			// for that row. Only codes 10 to 16 set a target label.
			int parts = Integer.parseInt(item.parts);
			if(parts == 10){
				viewHolder.coursetarget.setText("增肌");
			}else if(parts == 11){
				viewHolder.coursetarget.setText("健美");
			}else if(parts == 12){
				viewHolder.coursetarget.setText("减肥");
			}else if(parts == 13){
				viewHolder.coursetarget.setText("塑形");
			}else if(parts == 14){
				viewHolder.coursetarget.setText("产后恢复");
			}else if(parts == 15){
				viewHolder.coursetarget.setText("健体");
			}else if(parts == 16){
				viewHolder.coursetarget.setText("其他");
			}
		}
		
		if(!TextUtils.isEmpty(item.courseoldprice)) {
			viewHolder.courseoldprice.setText(item.courseoldprice);
			// setFlags replaces the whole flag set, so strike-through becomes the only paint flag.
			// A recycled view keeps it for a row without an old price, whose text is empty.
			viewHolder.courseoldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		}
		
		if(!TextUtils.isEmpty(item.courseprice)) viewHolder.courseprice.setText(item.courseprice);
		if(!TextUtils.isEmpty(item.coursestarttime)){
			viewHolder.coursestarttime.setText(item.coursestarttime+"开课");
		}
		
		if(!TextUtils.isEmpty(item.coursecount)){
			viewHolder.coursecount.setText(item.coursecount+"人班");
		}
		return convertView;
	}

	static class ViewHolder
	{
		RoundCornerSmartImageView coursephoto;// 封面
		TextView courseType;
		ImageView coursestate;//1 已开课 2 待评价/已完成 3 未开课
		TextView coursetitle;//课程标题
		TextView coursedifficulty;//课程难度 1、2 简单 3、4 普通 5 困难
		ImageView coursedifficultImg;
		TextView courseday;//天 
		TextView coursetarget;//训练目标
		TextView courseoldprice;//课程原价
		TextView courseprice;
		TextView coursestarttime;//开课日期 
		TextView coursecount;//人班
		
		TextView title;
	}
}
