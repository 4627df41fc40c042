/*
 * Lists the discussions of a course with two row layouts. Pinned discussions use item_clubarticle
 * with only a title; the rest use item_clubtopic with a portrait, text, nickname, time and a
 * count. Each element is trimmed to a string and parsed as JSON into a CourseDisEntity, once in
 * getItemViewType and again in getView. getItemViewType decides the type, and getView then
 * inflates or reuses the matching layout and holder before filling it. What a row shows also
 * depends on a check of the discussion's public flag and author against the logged-in user's id.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.ralnevo.health.entity.CourseDisEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.List;

/**
 * 课程详情中的课程讨论列表
 */
public class CourseDisListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and raw. Each element goes through StringTrimUtil before parsing, so it must turn
     * into CourseDisEntity JSON.
     */
    public List data;
    /**
     * View-type ids returned by getItemViewType. ListView hands a recycled view only to a row with
     * the same id, which is what keeps the holder casts in getView valid.
     */
    private final int ZHI_DING = 1;
    private final int FEI_ZHI_DING = 2;

    public CourseDisListAdapter(Context context, List data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every type id to be below this count. A count of 3 admits ids 1 and 2 and
        // leaves id 0 unused.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        String json = StringTrimUtil.stringTrimUtil(data.get(position));
        CourseDisEntity courseDisEntity = JSON.parseObject(json, CourseDisEntity.class);

        // Any non-null discussoverhead marks the row as pinned, whatever its value. Only a missing
        // field makes it a normal row.
        if (courseDisEntity.getDiscussoverhead() != null) // 置顶
            return ZHI_DING;
        else
            // 非置顶
            return FEI_ZHI_DING;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        CourseDisHolder coursedis_holder = null;
        // Parsed here as well as inside getItemViewType, so each drawn row is parsed twice.
        String json = StringTrimUtil.stringTrimUtil(data.get(position));
        CourseDisEntity courseDisEntity = JSON.parseObject(json, CourseDisEntity.class);
        // The type is taken before inflating, so a reused convertView already carries the holder
        // type that this branch casts to.
        int type = getItemViewType(position); // 区别置顶和非置顶
        switch (type) {
            case ZHI_DING:
                if (convertView == null) {
                    // Inflating with parent and false applies the layout's own root parameters
                    // without attaching the row to the list.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_clubarticle, parent, false);
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            case FEI_ZHI_DING:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_clubtopic, parent, false);
                    coursedis_holder = new CourseDisHolder();
                    coursedis_holder.clubposcontent = (TextView) convertView.findViewById(R.id.clubposcontent);
                    coursedis_holder.clubpostsnumber = (TextView) convertView.findViewById(R.id.clubpostsnumber);
                    coursedis_holder.created_time = (TextView) convertView.findViewById(R.id.created_time);
                    coursedis_holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                    coursedis_holder.portrait = (ViewRoundImageView) convertView.findViewById(R.id.portrait);
                    convertView.setTag(coursedis_holder);
                } else {
                    coursedis_holder = (CourseDisHolder) convertView.getTag();
                }
                break;

            default:
                break;
        }


        // 置顶
        if (type == ZHI_DING) {
            String loginId = LoginInfo.getInstance(context).getUserid();
            // A pinned row is filled only when the discussion is public ("1") or was posted by the
            // logged-in user. Otherwise its title is left empty, without the pin icon.
            if ("1".equals(courseDisEntity.getDiscussionpublic()) || loginId.equals(courseDisEntity.getDiscussionuserid())) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first. Without that step the bounds stay empty and the pin icon
                // does not show.
                Drawable drawable = context.getResources().getDrawable(R.drawable.square_mycoursedetail_overhead);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                holder.title.setCompoundDrawables(drawable, null, null, null);

                // The title wins over the content, and both get backslash-n sequences turned into
                // newlines. Setting an empty string clears any text left by a reused row.
                if (!TextUtils.isEmpty(courseDisEntity.getDiscussiontitle())) {
                    holder.title.setText(courseDisEntity.getDiscussiontitle().replace("\\n", "\n"));
                } else if (!TextUtils.isEmpty(courseDisEntity.getDiscussioncontent())) {
                    holder.title.setText(courseDisEntity.getDiscussioncontent().replace("\\n", "\n"));
                } else {
                    holder.title.setText("");
                }
            } else {
                // Removing the icon matters here because a recycled pinned row may still carry it
                // from an earlier bind.
                holder.title.setCompoundDrawables(null, null, null, null);
                holder.title.setText("");
            }


        }
        // 非置顶
        if (type == FEI_ZHI_DING) {
            String loginId = LoginInfo.getInstance(context).getUserid();

            // Only the portrait depends on the discussion being public or the user's own. The text
            // fields below are set for every non-pinned row. The portrait is cleared first, as the
            // row may be reused.
            coursedis_holder.portrait.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
            if ("1".equals(courseDisEntity.getDiscussionpublic()) || loginId.equals(courseDisEntity.getDiscussionuserid())) {
                if (!TextUtils.isEmpty(courseDisEntity.getPortrait())) {
                    // The portrait is a full URL when it contains ConstUtil.wx; otherwise it is a
                    // path appended to ConstUtil.qiniu_picUrl.
                    if (courseDisEntity.getPortrait().indexOf(ConstUtil.wx) != -1) {
                        coursedis_holder.portrait.setImageUrl(courseDisEntity.getPortrait(),
                                ImageCacheManager.getInstance().getImageLoader());
                    } else {
                        coursedis_holder.portrait.setImageUrl(ConstUtil.qiniu_picUrl
                                        + courseDisEntity.getPortrait(),
                                ImageCacheManager.getInstance().getImageLoader());
                    }
                }
            }
            // The same title-then-content fallback as for pinned rows, written into the
            // clubposcontent view.
            if (!TextUtils.isEmpty(courseDisEntity.getDiscussiontitle())) {
                coursedis_holder.clubposcontent.setText(courseDisEntity.getDiscussiontitle().replace("\\n", "\n"));
            } else if (!TextUtils.isEmpty(courseDisEntity.getDiscussioncontent())) {
                coursedis_holder.clubposcontent.setText(courseDisEntity.getDiscussioncontent().replace("\\n", "\n"));
            } else {
                coursedis_holder.clubposcontent.setText("");
            }
            if (!TextUtils.isEmpty(courseDisEntity.getNickname())) {
                coursedis_holder.nickname.setVisibility(View.VISIBLE);
                coursedis_holder.nickname.setText(courseDisEntity.getNickname());

            } else {
                coursedis_holder.nickname.setVisibility(View.GONE);
            }
            // The time and the discussion count are written only when non-empty. discussnumber
            // goes into the view named clubpostsnumber.
            if (!TextUtils.isEmpty(courseDisEntity.getCreated_time())) {
                coursedis_holder.created_time
                        .setText(courseDisEntity.getCreated_time());
            }
            if (!TextUtils.isEmpty(courseDisEntity.getDiscussnumber())) {

                coursedis_holder.clubpostsnumber.setText(courseDisEntity.getDiscussnumber());
            }


        }


        return convertView;
    }

    /**
     * Holder for pinned rows, which show only a title.
     */
    class ViewHolder {
        TextView title;
    }

    /**
     * Holder for normal rows. Its fields match the item_clubtopic views that getView looks up.
     */
    class CourseDisHolder {
        RelativeLayout myClubR;
        TextView clubposcontent;
        TextView created_time;
        TextView clubpostsnumber;
        TextView nickname;
        ViewRoundImageView portrait;
    }
}
