/*
 * Lists food types with their calorie rate and lets the user enter an amount for each through a
 * NumberKeyBoardPop. Each bind parses the entry into a FoodType. If tempList holds a map with the
 * same trimmed foodName, the row shows that map's stored calury and currentEnter in place of the
 * add button. Confirming an amount computes calories with CalculateUtil, shows them on the row and
 * sends a Bundle to the caller's handler. This adapter never writes to tempList, so a row keeps
 * its entered result across binds only once the caller has added a matching map.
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
import com.ralnevo.health.entity.FoodType;
import com.ralnevo.health.popupwindow.NumberKeyBoardPop;
import com.ralnevo.health.utils.CalculateUtil;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodAdapter extends BaseAdapter {

    private NumberKeyBoardPop pop;
    /**
     * Codes used in the popup handler's messages, where ENSURE carries the entered amount in arg1.
     * Messages sent out to the caller's handler use CANCEL as their what.
     */
    public static final int CANCEL = 0;
    public static final int ENSURE = 1;
    private List             dataSourceArray;
    private Context          activityContext;
    /**
     * Maps with foodName, calury and currentEnter values describing amounts already entered. The
     * list is scanned on every bind.
     */
    private List             tempList;
    /**
     * Receives one Message for each confirmed amount, posted from inside the popup's handler.
     */
    private Handler          handler;

    public FoodAdapter(List tempList, Context activityContext, List dataSourceArray, Handler handler){
        this.activityContext = activityContext;
        this.dataSourceArray = dataSourceArray;
        this.handler = handler;
        this.tempList = tempList;

    }

    @Override
    public int getCount() {
        return dataSourceArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one inflated row per position for the adapter's lifetime. getView ignores convertView
     * and returns the cached row for a position it has seen before.
     */
    private HashMap<Integer, View> viewHolderList = new HashMap<Integer, View>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        final ViewHolder viewHolder;
        if (viewHolderList.get(position) == null) {
            rowView = LayoutInflater.from(activityContext).inflate(R.layout.activity_food_item,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.calImgBtn = (ImageView) rowView.findViewById(R.id.calImgBtn);
            viewHolder.calResultLayout = (LinearLayout) rowView.findViewById(R.id.calResultLayout);
            viewHolder.caluri = (TextView) rowView.findViewById(R.id.caluri);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.unitTime = (TextView) rowView.findViewById(R.id.unitTime);
            viewHolder.xiaohao = (TextView) rowView.findViewById(R.id.xiaohao);
            viewHolder.rootView = (RelativeLayout) rowView.findViewById(R.id.rootView);

            rowView.setTag(viewHolder);
            viewHolderList.put(position, rowView);
        } else {
            rowView = viewHolderList.get(position);
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Every bind resets the row to the not-entered look. The tempList scan below switches it
        // back only when it finds a match.
        viewHolder.calImgBtn.setVisibility(View.VISIBLE);
        viewHolder.calResultLayout.setVisibility(View.GONE);

        final FoodType data = JSONObject.parseObject(dataSourceArray.get(position).toString(), FoodType.class);

        // 食物名称
        String foodName = StringTrimUtil.stringTrimUtil(data.getName());
        viewHolder.name.setText(foodName);

        // Matching is by trimmed name, not id, and the first match wins.
        for (int i = 0; i < tempList.size(); i++) {
            Map m = (Map) tempList.get(i);
            String enteredFoodName = StringTrimUtil.stringTrimUtil(m.get("foodName"));
            if (foodName.equals(enteredFoodName)) {
                viewHolder.calImgBtn.setVisibility(View.GONE);
                viewHolder.calResultLayout.setVisibility(View.VISIBLE);
                viewHolder.caluri.setText(StringTrimUtil.stringTrimUtil(m.get("calury")));
                viewHolder.unitTime.setText(StringTrimUtil.stringTrimUtil(m.get("currentEnter")));
                break;
            }
        }

        final String foodId = StringTrimUtil.stringTrimUtil(data.getId());
        final String calory = StringTrimUtil.stringTrimUtil(data.getCalorie());
        final String unit = StringTrimUtil.stringTrimUtil(data.getUnit());
        // For example, calorie 52 and unit 100 display as 52大卡/100克.
        viewHolder.xiaohao.setText(calory + "大卡/" + unit + "克");

        final ViewHolder holder = viewHolder;
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap creates a new popup, and pop keeps only the latest one.
                pop = new NumberKeyBoardPop();
                pop.showPopup(holder.rootView, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                        // 保存当前输入的食物数量
                            case ENSURE:
                                // arg1 is the amount typed on the keyboard. calCalOrie turns it
                                // into calories using this food's calorie and unit strings.
                                int currentEnter = msg.arg1;
                                holder.calImgBtn.setVisibility(View.GONE);
                                holder.calResultLayout.setVisibility(View.VISIBLE);
                                double calories = CalculateUtil.getInstance().calCalOrie(currentEnter,
                                        calory, unit);
                                holder.caluri.setText(StringTrimUtil.stringTrimUtil(Double.valueOf(calories)));
                                holder.unitTime.setText(StringTrimUtil.stringTrimUtil(Integer.valueOf(currentEnter)));

                                // 通过handler传出所选数据
                                Message message = new Message();
                                message.what = CANCEL;
                                Bundle bundle = new Bundle();
                                bundle.putString("calury", StringTrimUtil.stringTrimUtil(calories));
                                bundle.putString("foodName", foodName);
                                bundle.putString("currentEnter",
                                        StringTrimUtil.stringTrimUtil(currentEnter));
                                bundle.putString("xiaohao", holder.xiaohao.getText().toString());
                                bundle.putString("playcard_food", foodId);
                                message.setData(bundle);
                                handler.sendMessage(message);
                                break;

                        }
                        super.handleMessage(msg);
                    }
                });

            }
        });
        return rowView;
    }

    static class ViewHolder {
        RelativeLayout rootView;
        TextView       name;
        ImageView      calImgBtn;
        TextView       xiaohao;
        TextView       unitTime;
        TextView       caluri;
        LinearLayout   calResultLayout;
    }

}
