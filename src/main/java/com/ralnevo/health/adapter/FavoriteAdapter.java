/*
 * Shows one round portrait for each user who liked a post, from a list of FavoriteItem held by
 * reference. Rows are reused through ViewHolder tags, and getView only sets each position's image
 * URL.
 */
package com.ralnevo.health.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.FavoriteItem;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.ArrayList;

/**
 * 点赞用户头像适配器
 */
public class FavoriteAdapter extends BaseAdapter {
    /**
     * Stored by reference, not copied. Changes the caller makes appear only once the adapter is
     * told to redraw, which this class never does itself.
     */
    private ArrayList<FavoriteItem> dataSourceArray;
    private Context activityContext;// Activity上下文对象

    public FavoriteAdapter(Context context, ArrayList<FavoriteItem> list) {
        activityContext = context;
        this.dataSourceArray = list;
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

        // Ids are plain positions.
        return position;
    }

    @SuppressLint({ "Recycle", "InflateParams" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with a null parent drops the root element's layout params, which the
            // suppression above accepts.
            convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_praise_icon, null);
            viewHolder = new ViewHolder();
            viewHolder.portrait = (ViewRoundImageView) convertView.findViewById(R.id.portrait);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem returns the list element itself, cast back to FavoriteItem.
        FavoriteItem item = (FavoriteItem) getItem(position);
        // Trimming comes first, so a value of only whitespace counts as empty and clears the
        // image.
        String imageUrl = StringTrimUtil.stringTrimUtil(item.portrait);
        // An empty portrait clears the image view, which may be a recycled row. Values containing
        // ConstUtil.wx are used as full URLs; others get the ConstUtil.qiniu_picUrl prefix.
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.indexOf(ConstUtil.wx) != -1) {
                viewHolder.portrait.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader());
            } else {
                viewHolder.portrait.setImageUrl(ConstUtil.qiniu_picUrl + imageUrl, ImageCacheManager.getInstance()
                        .getImageLoader());
            }
        } else {
            viewHolder.portrait.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
        }
        return convertView;
    }

    static class ViewHolder {
        ViewRoundImageView portrait;
    }

}
