/*
 * Shows trend pictures in a list, one image per Trend. Each image is loaded from the picture host
 * prefix plus the trend's picture path, through the shared image loader. The list comes from the
 * two-argument constructor or from updateDatas. getCount, getItem and getView all read the field
 * datas, so the one-argument constructor leaves it null until updateDatas is called.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Trend;
import com.ralnevo.health.images.ImageCacheManager;

import java.util.List;

public class PhotoAdapter extends BaseListAdapter<Trend>
{
	private Context context;
	private List<Trend> datas;
	private String TAG = PhotoAdapter.class.getSimpleName();
	
	public PhotoAdapter(Context ctx)
	{
		super(ctx);
		context = ctx;
	}

	public PhotoAdapter(Context ctx, List<Trend> datas)
	{
		super(ctx, datas);
		this.datas = datas;
		context = ctx;
	}
	
	@Override
	public int getCount()
	{
		return datas.size();
	}
	
	/**
	 * Replaces the list reference and redraws. From then on the adapter reads the new list
	 * directly, not a copy.
	 */
	public void updateDatas(List<Trend> list){
		datas = list;
		notifyDataSetChanged();
	}



	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_page_photos, null);
			holder = new ViewHolder();
			holder.img_trend = (NetworkImageView) convertView.findViewById(R.id.img_trend);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each element's toString() must be JSON text that fastjson can map to a Trend, because
		// the row reparses it on every bind.
		String json = getItem(position).toString();
		Trend item = JSONObject.parseObject(json, Trend.class);
		if (!TextUtils.isEmpty(item.trendpicture) && !TextUtils.isEmpty(item.trendpicture)){ 
			holder.img_trend.setImageUrl(ConstUtil.qiniu_picUrl + item.trendpicture, ImageCacheManager.getInstance().getImageLoader());
		}
		
		return convertView;
	}

	static class ViewHolder
	{
		NetworkImageView img_trend;
	}

	@Override
	public void clear()
	{
		super.clear();
	}
	
	
}
