/*
 * Binds a list of check-in posts to the rows of a friends feed, one row per entry in
 * dataSourceArray. For each row, getView parses the entry's string form into a PunchinEntity and
 * decides whether the viewer may see the post. It then shows or hides each optional section (text,
 * weight, food, exercise, picture) and sets the time and the click handlers. Rows are reused
 * through ViewHolder tags, so every branch resets the views it owns. Both click handlers cast
 * activityContext, so the adapter must be built with an Activity context of the kinds named there.
 */
package com.ralnevo.health.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.PunchinEntity;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.activity.MainActivity;
import com.ralnevo.health.ui.activity.PunchinDetailActivty;
import com.ralnevo.health.ui.activity.ShowBigPicActivity;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.utils.StringTrimUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 朋友圈adpter
 * 
 */
public class DailyFragmentAdapter extends BaseListAdapter<PunchinEntity> {

    /**
     * 更新
     */
    public static final int REFRESH = 1000;

    /**
     * Activity上下文对象
     */
    private Context activityContext;
    /**
     * 数据列表对象
     */
    private List<PunchinEntity> dataSourceArray;

    /** 登录者ID */
    private String loginId;

    /** usertoken */
    private String usertoken;

    /** 时间转换格式 */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The list is kept by reference, not copied, so later addAll calls write into the caller's
     * list. The login id and token are read once here from LoginInfo through the inherited ctx, so
     * the visibility check does not see a login change made after construction.
     */
    public DailyFragmentAdapter(Context context, List dataSourceArray) {
        super(context);
        this.activityContext = context;
        this.dataSourceArray = dataSourceArray;
        loginId = LoginInfo.getInstance(ctx).getUserid();
        usertoken = LoginInfo.getInstance(ctx).getUsertoken();
    }

    /**
     * Swaps in the new list reference instead of copying it, then redraws; later addAll calls
     * append to this new list.
     */
    public void updateDatas(List<PunchinEntity> list) {
        dataSourceArray = list;
        notifyDataSetChanged();
    }

    @Override
    public void addAll(List<PunchinEntity> subDatas) {
        // Appends to whichever list is currently held, so the caller's list object grows as well.
        // notifyDataSetChanged makes the list view call getCount again and rebind its rows.
        dataSourceArray.addAll(subDatas);
        notifyDataSetChanged();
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
        // Ids are plain positions, so they do not stay with a post across insertions or
        // updateDatas.
        return position;
    }

    private int pos;

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when the list view offers no recycled view. The holder stored
        // with setTag spares the findViewById calls each time the row is reused.
        if (convertView == null) {
            // Inflating with a null parent drops the root element's layout params, which the
            // InflateParams suppression accepts.
            convertView = LayoutInflater.from(activityContext).inflate(R.layout.activity_dailyfragment_item, null);
            viewHolder = new ViewHolder();

            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.food = (TextView) convertView.findViewById(R.id.food);
            viewHolder.punchPicture = (RoundCornerSmartImageView) convertView.findViewById(R.id.punchPicture);
            viewHolder.sports = (TextView) convertView.findViewById(R.id.sports);
            viewHolder.totalPunch = (TextView) convertView.findViewById(R.id.totalPunch);
            viewHolder.weight = (TextView) convertView.findViewById(R.id.weight);
            viewHolder.sportsLayout = (LinearLayout) convertView.findViewById(R.id.sportsLayout);
            viewHolder.foodsLayout = (LinearLayout) convertView.findViewById(R.id.foodsLayout);
            viewHolder.creatTime = (TextView) convertView.findViewById(R.id.creatTime);
            viewHolder.weightLayout = (LinearLayout) convertView.findViewById(R.id.weightLayout);

            viewHolder.rootView = (RelativeLayout) convertView.findViewById(R.id.rootView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The entry is turned into text and parsed into a fresh PunchinEntity, so each entry's
        // toString must produce JSON with PunchinEntity's fields. The click handlers capture this
        // parsed copy, and changes to it never reach dataSourceArray.
        String json = getItem(position).toString();
        final PunchinEntity item = JSONObject.parseObject(json, PunchinEntity.class);

        // 自己的帖子都可见，别人的可见性为1的可见; a row bound to a post it may not show is hidden, so
        // nothing of the post a recycled row showed before stays on it.
        if (item.getIspublic().equals("1") || loginId.equals(item.getUserid())) {
            viewHolder.rootView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getTrendcontent())) {
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.content.setText(item.getTrendcontent());
            } else {
                viewHolder.content.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getWeight())) {
                viewHolder.weightLayout.setVisibility(View.VISIBLE);
                // The weight goes through StringTrimUtil before the kg unit is appended.
                viewHolder.weight.setText(StringTrimUtil.stringTrimUtil(item.getWeight()) + "kg");
            } else {
                viewHolder.weightLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getPlaycard_food())) {
                viewHolder.foodsLayout.setVisibility(View.VISIBLE);
                // Example: food text "米饭" with food_num 300 gives "米饭共摄入300大卡"; the count is
                // appended exactly as stored.
                String foods_str = item.getPlaycard_food() + "共摄入" + item.getFood_num() + "大卡";
                viewHolder.food.setText(foods_str);
            } else {
                viewHolder.foodsLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getPlaycard_sport())) {
                viewHolder.sportsLayout.setVisibility(View.VISIBLE);
                // Built the same way as the food line, using 共消耗 and sport_num.
                String sports_str = item.getPlaycard_sport() + "共消耗" + item.getSport_num() + "大卡";
                viewHolder.sports.setText(sports_str);
            } else {
                viewHolder.sportsLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getTrendpicture())) {
                viewHolder.punchPicture.setVisibility(View.VISIBLE);
                // The stored picture value is a key appended to ConstUtil.qiniu_picUrl. The
                // resulting URL is used both to load the thumbnail and to open the viewer.
                final String trendPhotoUrl = ConstUtil.qiniu_picUrl + item.getTrendpicture();
                viewHolder.punchPicture.setImageUrl(trendPhotoUrl, ImageCacheManager.getInstance().getImageLoader());
                viewHolder.punchPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activityContext, ShowBigPicActivity.class);
                        intent.putExtra("picUrl", trendPhotoUrl);
                        intent.putExtra("picTag", item.getPicTag());
                        // The cast below requires activityContext to be an Activity.
                        // overridePendingTransition has to follow startActivity so the zoom
                        // animation applies to this transition.
                        activityContext.startActivity(intent);
                        ((Activity) activityContext).overridePendingTransition(R.anim.imageviewer_sacle_enter,
                                R.anim.imageviewer_page_state);
                    }
                });
            } else {
                // A GONE view receives no clicks, so a listener left over from an earlier binding
                // cannot fire.
                viewHolder.punchPicture.setVisibility(View.GONE);
            }
            // Only hour and minute are shown; an empty or unparsable time shows as blank text.
            viewHolder.creatTime.setText(getHourAndMinute(item.getCreated_time()));

            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activityContext, PunchinDetailActivty.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getId());
                    intent.putExtras(bundle);
                    // From MainActivity the detail screen is started for a result with request
                    // code 6000, so MainActivity can handle it on return. Any other context is
                    // cast to FriendPageActivity, and a context of another type throws
                    // ClassCastException.
                    if (activityContext instanceof MainActivity) {
                        ((MainActivity) activityContext).startActivityForResult(intent, 6000);
                    } else {
                        ((FriendPageActivity) activityContext).startActivity(intent);
                    }
                }
            });

        } else {
            viewHolder.rootView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Child views found once per inflated row and kept as that row's tag.
     */
    static class ViewHolder {
        TextView content;
        TextView food;
        RoundCornerSmartImageView punchPicture;
        TextView sports;
        TextView totalPunch;
        TextView weight;
        LinearLayout sportsLayout;
        LinearLayout foodsLayout;
        LinearLayout weightLayout;
        TextView creatTime;
        RelativeLayout rootView;

    }

    // 转换时间格式 hh:mm
    private String getHourAndMinute(String createTime) {
        // Returns "" for null or empty input, and also when parsing fails, after printing the
        // stack trace.
        String newCreatTime = "";
        if (TextUtils.isEmpty(createTime)) {
            return "";
        }
        try {
            Date d = sdf.parse(createTime);

            // Hours and minutes below 10 get a leading zero, and seconds are dropped. For example,
            // a time part of 09:05:30 gives "09:05" and 14:30:00 gives "14:30". getHours and
            // getMinutes read the default time zone, the same zone sdf parses in.
            newCreatTime = (d.getHours() < 10 ? ("0" + d.getHours()) : (d.getHours())) + ":"
                    + (d.getMinutes() < 10 ? ("0" + d.getMinutes()) : ("" + d.getMinutes()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newCreatTime;
    }

}
