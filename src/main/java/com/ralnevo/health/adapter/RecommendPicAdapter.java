/*
 * Shows recommended trend pictures, and tapping one opens that trend's detail screen. The list
 * passed to the constructor is kept only in dataSourceArray, which updateDatas replaces and addAll
 * extends; getCount, getItem and getView read it. Each bind reparses the element's JSON text into
 * a Trend, loads its picture through the shared image loader, and then attaches or clears the
 * click listener.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Trend;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.MainActivity;
import com.ralnevo.health.ui.activity.MyTrendDetailActivity;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;

import java.util.List;

public class RecommendPicAdapter extends BaseListAdapter<Trend>
{

	private Context activityContext;

	private List dataSourceArray;

	public void updateDatas(List<Trend> list){
		dataSourceArray = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends in place to the held list and redraws, so earlier rows stay and the new ones follow
	 * them.
	 */
	@Override
	public void addAll(List<Trend> subDatas)
	{
		dataSourceArray.addAll(subDatas);
		notifyDataSetChanged();
	}
	
	public RecommendPicAdapter(Context activityContext, List dataSourceArray)
	{
		// Only the context goes to the superclass; the list is kept in this class's own field.
		super(activityContext);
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
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.activity_recommendpic_item, null);
			viewHolder = new ViewHolder();
			viewHolder.picUrl = (RoundCornerSmartImageView) convertView.findViewById(R.id.picUrl);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String json = getItem(position).toString();
		
		// Final so that the click listener below can capture the item bound to this row at bind
		// time.
		final Trend item = JSON.parseObject(json,Trend.class);
		if(!TextUtils.isEmpty(item.getTrendpicture())){
			viewHolder.picUrl.setImageUrl(ConstUtil.qiniu_picUrl + item.getTrendpicture(), ImageCacheManager.getInstance()
					.getImageLoader());
			// The listener is attached only when a picture exists. A recycled view whose new item
			// has no picture is cleared below, so it neither shows nor opens the earlier trend.
			viewHolder.picUrl.setOnClickListener(
	                new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	        				// The trend id travels under the key "trendid". The detail screen is
	        				// started for a result with request code 4000 through a cast, so the
	        				// context must be a MainActivity when the image is tapped.
	        				Intent intent = new Intent(activityContext,MyTrendDetailActivity.class);
	        				Bundle bundle = new Bundle();
	        				bundle.putString("trendid", item.getId());
	        				intent.putExtras(bundle);
	        				((MainActivity)activityContext).startActivityForResult(intent, 4000);                
	                    }
	                }
	           );
		}
		else
		{
			viewHolder.picUrl.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
			viewHolder.picUrl.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	
	static class ViewHolder
	{
		RoundCornerSmartImageView picUrl;
	}

}
