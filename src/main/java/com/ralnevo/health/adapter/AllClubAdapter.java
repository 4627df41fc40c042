/*
 * List adapter for club rows. Each item's toString() is parsed as JSON into an AllClubEntity every
 * time the row is drawn. A row shows the cover image through the shared image loader, the trimmed
 * club name, a member count and, when present, the address. Views are recycled through a
 * ViewHolder kept in the view's tag, so every field is rewritten for each position.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.List;

public class AllClubAdapter extends BaseAdapter {
    private Context activityContext;
    /**
     * Raw list: items may be of any type, as long as toString() returns JSON that fits
     * AllClubEntity.
     */
    private List dataSourceArray;

    public AllClubAdapter(Context _context, List _list) {
        this.activityContext = _context;
        this.dataSourceArray = _list;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.dataSourceArray.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.dataSourceArray.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView clubnum;
        TextView clubposition;
        TextView clubtitle;
        RelativeLayout myClubR;
        RoundCornerSmartImageView myclubphoto;

        ViewHolder() {
        }
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        notifyDataSetChanged();
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activityContext).inflate(R.layout.item_clubitem, null);
            holder = new ViewHolder();
            holder.myclubphoto = (RoundCornerSmartImageView) convertView.findViewById(R.id.myclubphoto);
            holder.clubtitle = (TextView) convertView.findViewById(R.id.clubtitle);
            holder.clubnum = (TextView) convertView.findViewById(R.id.clubnum);
            holder.clubposition = (TextView) convertView.findViewById(R.id.clubposition);
            holder.myClubR = (RelativeLayout) convertView.findViewById(R.id.myClubR);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Parsed again on every draw; nothing is cached per position.
        String json = getItem(position).toString();
        AllClubEntity entity = JSON.parseObject(json, AllClubEntity.class);
        String coverImg = entity.getClubcoverImg();
        if (!TextUtils.isEmpty(json)) {
            // The cover key is appended directly to the image base URL, with no separator added.
            String path = ConstUtil.qiniu_picUrl + coverImg;
            holder.myclubphoto.setImageUrl(path, ImageCacheManager.getInstance().getImageLoader());
        }
        holder.clubtitle.setText(StringTrimUtil.stringTrimUtil(entity.getClubname()));
        // Trimmed text of clubnumber. An empty result leaves the count at 0.
        String str_clubnum = StringTrimUtil.stringTrimUtil(entity.getClubnumber());
        Integer memberCount = 0;
        if (!"".equals(str_clubnum)) {
            // The count shown is one more than clubnumber: "4" parses to 4 and shows "5人".
            // Non-numeric text throws NumberFormatException.
            memberCount = Integer.parseInt(str_clubnum) + 1;
        }
        holder.clubnum.setText(String.valueOf(memberCount) + "人");
        if (!TextUtils.isEmpty(entity.getClubaddress())) {
            // GONE also frees the space the address line would take.
            holder.clubposition.setVisibility(View.VISIBLE);
            holder.clubposition.setText(StringTrimUtil.stringTrimUtil(entity.getClubaddress()));
        } else {
            holder.clubposition.setVisibility(View.GONE);
        }
        return convertView;
    }
}
