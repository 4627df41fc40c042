/*
 * Shows a list of courses as rows of item_my_page_couse, each with a photo and a start-state
 * badge. getView parses each element's string form as JSON into a Course. When a photo path
 * exists, it stretches the photo to screen width at a 2:1 ratio. It picks the badge from
 * DateUtil.compareWithCurrentDate. The adapter keeps its own list reference for the count and
 * items, and update swaps that reference and refreshes the list.
 */
package com.ralnevo.health.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Course;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.utils.DateUtil;

import java.util.List;

public class CourseHisPageAdapter extends BaseListAdapter<Course> {
    private Context activityContext;
    /**
     * The list used by getCount and getItem. update replaces it, while the constructor also passes
     * the first list to BaseListAdapter.
     */
    private List<Course> dataSourceArray;

    /**
     * Read once in the constructor from the default display, in pixels. Photo rows are sized from
     * it.
     */
    private int screenWidth;

    public void update(List<Course> datas) {
        this.dataSourceArray = datas;
        // Needed after swapping the reference so the ListView re-queries the count and rows.
        notifyDataSetChanged();
    }

    public CourseHisPageAdapter(Context context, List<Course> dataSourceArray) {
        super(context, dataSourceArray);
        this.activityContext = context;
        this.dataSourceArray = dataSourceArray;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();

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
        ViewHolder holder = null;
        if (convertView == null) {
            // The context must be an Activity because its layout inflater is used here. Any other
            // Context fails on this cast.
            convertView = ((Activity) activityContext).getLayoutInflater()
                    .inflate(R.layout.item_my_page_couse, null);
            holder = new ViewHolder();
            holder.coursephoto = (RoundCornerSmartImageView) convertView
                    .findViewById(R.id.coursephoto);
            holder.coursestate = (ImageView) convertView.findViewById(R.id.coursestate);
            holder.coursetitleL = (RelativeLayout) convertView.findViewById(R.id.coursetitleL);
            holder.pingjiarenshu = (TextView) convertView.findViewById(R.id.pingjiarenshu);
            holder.coursestar = (RatingBar) convertView.findViewById(R.id.coursestar);
            holder.coursescore = (TextView) convertView.findViewById(R.id.coursescore);
            holder.courseFrag = (FrameLayout) convertView.findViewById(R.id.courseFrag);
            // Captured before any resize, so these hold the sizes from the layout file. A reused
            // row without a photo goes back to them.
            holder.photoWidth = holder.coursephoto.getLayoutParams().width;
            holder.photoHeight = holder.coursephoto.getLayoutParams().height;
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Relies on Course.toString() producing JSON that parses back into a Course.
        String json = getItem(position).toString();
        Course course = JSONObject.parseObject(json, Course.class);

        // The photo is resized and loaded only when a path exists; otherwise a recycled row takes
        // back its inflated size, and its image is cleared.
        if (!TextUtils.isEmpty(course.coursephoto)) {

            android.view.ViewGroup.LayoutParams paras = holder.coursephoto.getLayoutParams();
            paras.width = screenWidth;
            // The height is half the width with integer division, so 1080 px gives 1080×540 and
            // 1081 px gives 1081×540.
            paras.height = screenWidth / 2;
            holder.coursephoto.setLayoutParams(paras);

            holder.coursephoto
                    .setImageUrl(ConstUtil.qiniu_picUrl
                                    + course.coursephoto,
                            ImageCacheManager.getInstance().getImageLoader());
        } else {
            android.view.ViewGroup.LayoutParams paras = holder.coursephoto.getLayoutParams();
            paras.width = holder.photoWidth;
            paras.height = holder.photoHeight;
            holder.coursephoto.setLayoutParams(paras);
            holder.coursephoto.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
        }

        // The returned string is matched against three ConstUtil states. A value that matches none
        // sets no badge on this bind.
        String ifStartCourse = DateUtil.compareWithCurrentDate(course);
        if (ConstUtil.NO_START.equals(ifStartCourse)) {  //未开课
            holder.coursestate.setImageResource(R.drawable.square_mycourse_weikaike);
        } else if (ConstUtil.HAS_START.equals(ifStartCourse)) {    //已开课
            holder.coursestate.setImageResource(R.drawable.square_mycourse_yikaike);
        } else if (ConstUtil.HAS_FINISH.equals(ifStartCourse)) {   //已完成
            holder.coursestate.setImageResource(R.drawable.square_mycourse_yiwancheng);
        }


        // The title block of the shared layout is hidden on every row of this list.
        holder.coursetitleL.setVisibility(View.GONE);


        return convertView;
    }

    /**
     * Caches the row's views plus the photo's original layout size.
     */
    static class ViewHolder {
        RoundCornerSmartImageView coursephoto;
        int photoWidth;
        int photoHeight;
        ImageView coursestate;
        RelativeLayout coursetitleL;
        TextView pingjiarenshu;
        RatingBar coursestar;
        TextView coursescore;
        FrameLayout courseFrag;

    }
}
