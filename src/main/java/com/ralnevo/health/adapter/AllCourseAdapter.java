/*
 * Adapter for course rows. Each item's toString() is parsed as JSON into a Training, and the row
 * shows fields of its course. Coded fields become labels and images: the flag picks a start-state
 * image, the difficulty level a label and icon, and the parts number a goal label. Days, start
 * time and class size get unit suffixes, and the old price is struck through. update() swaps in a
 * new list and redraws. Rows are inflated with the Activity's inflater, so the context passed in
 * must be an Activity.
 */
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

public class AllCourseAdapter extends BaseListAdapter<Training> {
    private Context activityContext;
    /**
     * getCount, getItem and update() all read or write this field, so it is the list the rows come
     * from.
     */
    private List<Training> dataSourceArray;

    public AllCourseAdapter(Context _context, List<Training> _list) {
        super(_context, _list);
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
        TextView courseType;
        TextView coursecount;
        TextView courseday;
        ImageView coursedifficultImg;
        TextView coursedifficulty;
        TextView courseoldprice;
        RoundCornerSmartImageView coursephoto;
        TextView courseprice;
        TextView coursestarttime;
        ImageView coursestate;
        TextView coursetarget;
        TextView coursetitle;

        ViewHolder() {
        }
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Casts the context to Activity; any other Context throws ClassCastException here.
            convertView = ((Activity) this.activityContext).getLayoutInflater().inflate(R.layout.item_my_course, null);
            holder = new ViewHolder();
            holder.coursephoto = (RoundCornerSmartImageView) convertView.findViewById(R.id.coursephoto);
            holder.courseType = (TextView) convertView.findViewById(R.id.courseType);
            holder.coursestate = (ImageView) convertView.findViewById(R.id.coursestate);
            holder.coursetitle = (TextView) convertView.findViewById(R.id.coursetitle);
            holder.coursedifficulty = (TextView) convertView.findViewById(R.id.coursedifficulty);
            holder.coursedifficultImg = (ImageView) convertView.findViewById(R.id.coursedifficultImg);
            holder.courseday = (TextView) convertView.findViewById(R.id.courseday);
            holder.coursetarget = (TextView) convertView.findViewById(R.id.coursetarget);
            holder.courseoldprice = (TextView) convertView.findViewById(R.id.courseoldprice);
            holder.courseprice = (TextView) convertView.findViewById(R.id.courseprice);
            holder.coursestarttime = (TextView) convertView.findViewById(R.id.coursestarttime);
            holder.coursecount = (TextView) convertView.findViewById(R.id.coursecount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Parsed fresh on every draw of the row.
        String json = getItem(position).toString();
        Training training = JSONObject.parseObject(json, Training.class);
        // The Training must carry a non-null course, or the first field read below throws
        // NullPointerException.
        Course course = training.course;
        // Views are recycled, so every field is cleared first and written below only when it has
        // a value: an empty field or an unknown code shows nothing, not another course's value.
        holder.coursestate.setImageDrawable(null);
        holder.coursetitle.setText("");
        holder.coursedifficulty.setText("");
        holder.coursedifficultImg.setImageDrawable(null);
        holder.courseday.setText("");
        holder.coursetarget.setText("");
        holder.courseoldprice.setText("");
        holder.courseprice.setText("");
        holder.coursestarttime.setText("");
        holder.coursecount.setText("");
        if (!TextUtils.isEmpty(course.coursephoto)) {
            String path = ConstUtil.qiniu_picUrl + course.coursephoto;
            holder.coursephoto.setImageUrl(path, ImageCacheManager.getInstance().getImageLoader());
        } else {
            // A blank photo key passes null rather than the bare base URL.
            holder.coursephoto.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
        }
        // Only flags "3" and "1" pick a state image. Any other value shows none.
        if (!TextUtils.isEmpty(course.flag)) {
            if ("3".equals(course.flag)) {
                holder.coursestate.setImageResource(R.drawable.square_mycourse_weikaike);
            } else if ("1".equals(course.flag)) {
                holder.coursestate.setImageResource(R.drawable.square_mycourse_yikaike);
            }
        }
        if (!TextUtils.isEmpty(course.coursetitle)) {
            holder.coursetitle.setText(String.valueOf(course.coursetitle));
        }
        if (!TextUtils.isEmpty(course.coursedifficulty)) {
            String courseLevel = course.coursedifficulty;
            // Levels 1–2, 3–4 and 5 map to three labels and images; other values show none.
            if ("1".equals(courseLevel) || "2".equals(courseLevel)) {
                holder.coursedifficulty.setText("简单");
                holder.coursedifficultImg.setImageResource(R.drawable.square_mycourse_difficult1);
            } else if ("3".equals(courseLevel) || "4".equals(courseLevel)) {
                holder.coursedifficulty.setText("普通");
                holder.coursedifficultImg.setImageResource(R.drawable.square_mycourse_difficult2);
            } else if ("5".equals(courseLevel)) {
                holder.coursedifficulty.setText("困难");
                holder.coursedifficultImg.setImageResource(R.drawable.square_mycourse_difficult3);
            }
        }
        if (!TextUtils.isEmpty(course.courseday)) {
            // For example, courseday "7" shows "7天".
            holder.courseday.setText(course.courseday + "天");
        }
        if (!TextUtils.isEmpty(course.parts)) {
            // parts must be a numeric string or parseInt throws NumberFormatException. Only codes
            // 10 to 16 have a label; other numbers leave the text empty.
            int parts = Integer.parseInt(course.parts);
            // For example, parts "12" parses to 12 and shows 减肥.
            if (parts == 10) {
                holder.coursetarget.setText("增肌");
            } else if (parts == 11) {
                holder.coursetarget.setText("健美");
            } else if (parts == 12) {
                holder.coursetarget.setText("减肥");
            } else if (parts == 13) {
                holder.coursetarget.setText("塑形");
            } else if (parts == 14) {
                holder.coursetarget.setText("产后恢复");
            } else if (parts == 15) {
                holder.coursetarget.setText("健体");
            } else if (parts == 16) {
                holder.coursetarget.setText("其他");
            }
        }
        if (!TextUtils.isEmpty(course.courseoldprice)) {
            holder.courseoldprice.setText(course.courseoldprice);
            // STRIKE_THRU_TEXT_FLAG strikes out the old price. setFlags
            // replaces every other paint flag as well.
            holder.courseoldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (!TextUtils.isEmpty(course.courseprice)) {
            // Shown exactly as stored, with no currency sign added.
            holder.courseprice.setText(course.courseprice);
        }
        if (!TextUtils.isEmpty(course.coursestarttime)) {
            // The suffix is appended straight after the stored time text.
            holder.coursestarttime.setText(course.coursestarttime + "开课");
        }
        if (!TextUtils.isEmpty(course.coursecount)) {
            // For example, coursecount "20" shows "20人班".
            holder.coursecount.setText(course.coursecount + "人班");
        }
        return convertView;
    }

    /**
     * Replaces the list reference without copying. The old list is no longer read, and getCount
     * and getItem use the new one from the next redraw.
     */
    public void update(List<Training> list) {
        this.dataSourceArray = list;
        notifyDataSetChanged();
    }
}
