/*
 * Binds a list of followed users to rows of R.layout.activity_fans_item, reusing row views through
 * ViewHolder tags. Each bind parses the list entry into a FavoriteItem, loads the portrait, and
 * shows the nickname, a sex icon and the birthday, then picks a follow-state icon from
 * isattention. The click listeners capture the parsed item, the raw map entry and a one-element
 * state array. The state icon's listener sends a POST through RequestManager. When the reply's
 * state is 1000, it moves isattention to its next value, swaps the icon and writes the value back
 * into the map so later binds see it.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.FavoriteItem;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.MessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one row per followed user. Each list item must be a map (a fastjson JSONObject) whose
 * toString() is FavoriteItem JSON; a follow or unfollow updates its isattention. Tapping
 * the portrait opens that user's page, and tapping the state icon follows or unfollows them.
 */
public class FavoriteListAdapter extends BaseAdapter {

    /**
     * getView casts each entry to Map and parses its toString() as FavoriteItem JSON. A successful
     * follow or unfollow changes the entry in place.
     */
    private List               dataSourceArray;

    /**
     * Used to inflate rows, load drawables, read LoginInfo and start FriendPageActivity.
     */
    private Context            activityContext;

    public FavoriteListAdapter(Context activityContext, List dataSourceArray){
        this.activityContext = activityContext;
        this.dataSourceArray = dataSourceArray;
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
        // The row id is the position itself, so an id follows the position, not the user, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Child views are looked up only for a freshly inflated row. A reused row carries its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activityContext).inflate(R.layout.activity_fans_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemR = (RelativeLayout) convertView.findViewById(R.id.itemR);
            viewHolder.portrait = (ViewRoundImageView) convertView.findViewById(R.id.portrait);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            viewHolder.age = (TextView) convertView.findViewById(R.id.age);
            viewHolder.fansstate = (ImageView) convertView.findViewById(R.id.fansstate);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The item is parsed again on every bind. The click listeners below read this parsed
        // copy and write a new follow state to the list entry.
        final Map item = (Map) getItem(position);
        final FavoriteItem data = JSONObject.parseObject(item.toString(), FavoriteItem.class);
        // 头像
        String imageUrl = data.getPortrait();
        // A portrait URL containing ConstUtil.wx is used as given. Any other value is treated as a
        // path and prefixed with ConstUtil.qiniu_picUrl.
        if (imageUrl.indexOf(ConstUtil.wx) != -1) {
            viewHolder.portrait.setImageUrl(imageUrl,
                    ImageCacheManager.getInstance().getImageLoader());
        } else {
            viewHolder.portrait.setImageUrl(ConstUtil.qiniu_picUrl + imageUrl,
                    ImageCacheManager.getInstance().getImageLoader());
        }
        viewHolder.portrait.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login id is read when the tap happens. Tapping the logged-in user's own
                // portrait does nothing.
                String loginId = LoginInfo.getInstance(activityContext).getUserid();
                String userId = data.getId();
                if (!loginId.equals(userId)) {
                    Intent intent = new Intent(activityContext, FriendPageActivity.class);
                    intent.putExtra("friendid", userId);
                    intent.putExtra("nickname", data.getNickname());
                    activityContext.startActivity(intent);
                }
            }
        });

        // 昵称
        viewHolder.nickname.setText(data.getNickname());

        // 性别与年龄
        String sex = data.getSex();
        // An empty or null sex stays 0. Like every value other than 1, it gets the show_woman
        // icon. A non-numeric value makes parseInt throw NumberFormatException.
        int usersex = 0;
        if (!TextUtils.isEmpty(sex)) {
            usersex = Integer.parseInt(sex);
        }
        if (usersex == 1) {
            Drawable img = activityContext.getResources().getDrawable(R.drawable.show_man);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size first.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            viewHolder.age.setCompoundDrawables(img, null, null, null); // 设置左图标
        } else {
            Drawable img = activityContext.getResources().getDrawable(R.drawable.show_woman);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            viewHolder.age.setCompoundDrawables(img, null, null, null); // 设置左图标
        }

        viewHolder.age.setText(data.getBirthday());

        final String isattention = data.getIsattention();
        // Anonymous listeners can only capture final locals, so the state lives in a one-element
        // array they can update. A new state is also written back to the list item, so the next
        // bind starts from it.
        final String[] attentionState = { isattention };

        // 关注状态
        String loginId = LoginInfo.getInstance(activityContext).getUserid();
        String userId = data.getId();
        // The state icon is set only when the row's user is not the logged-in user and isattention
        // is 1, 2, 3 or 4. Otherwise the image view keeps whatever it last showed.
        if (!loginId.equals(userId)) {
            // Mapping: 1 or 3 shows show_guanzhu, 4 shows show_yiguanzhu, and 2 shows
            // show_xianghuguanzhu. The click handler treats 2 and 4 as followed and every other
            // value as not followed.
            if ("1".equals(isattention) || "3".equals(isattention)) {
                viewHolder.fansstate.setImageResource(R.drawable.show_guanzhu);
            } else if ("4".equals(isattention)) {
                viewHolder.fansstate.setImageResource(R.drawable.show_yiguanzhu);
            } else if ("2".equals(isattention)) {
                viewHolder.fansstate.setImageResource(R.drawable.show_xianghuguanzhu);
            }
        }
        // A final copy of the holder that the response listeners use to change the icon after the
        // reply arrives.
        final ViewHolder holder = viewHolder;
        viewHolder.fansstate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // State 2 or 4 sends an unfollow to ConstUtil.delefans. Any other state sends a
                // follow to ConstUtil.fansCreate.
                if (attentionState[0].equals("2") || "4".equals(attentionState[0])) {
                    // 取消关注

                    if (!HealthApp.netWorkAbleUse) {
                        MessageUtils.showToast("请检查您的网络");
                        return;
                    }
                    RequestManager requestManager = RequestManager.getInstance(activityContext);
                    StringRequest request = new StringRequest(Request.Method.POST,
                            ConstUtil.delefans, new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    // An empty or null body is ignored, and the icon and state
                                    // stay unchanged.
                                    if (response == null || "".equals(response)) {
                                        return;
                                    }
                                    // The reply must be a JSON object with an integer state field.
                                    // 1000 means success, 1004 shows a try-later toast, and any
                                    // other value shows a no-permission toast.
                                    Integer state = (Integer) JSONObject
                                            .parseObject(response, Map.class).get("state");
                                    if (state == 1000) {// 成功
                                        holder.fansstate.setImageResource(R.drawable.show_guanzhu);
                                        // Unfollow moves 2 to 3 and 4 to 1, and both show
                                        // show_guanzhu. For example, a row at 2 goes to 3, and a
                                        // later follow tap on it brings it back to 2.
                                        if (attentionState[0].equals("2")) {
                                            attentionState[0] = "3";
                                        } else {
                                            attentionState[0] = "1";
                                        }
                                        // Writing to the shared map makes the next getView parse
                                        // the new value, so item must be a mutable Map.
                                        item.put("isattention", attentionState[0]);

                                    } else if (state == 1004) {
                                        MessageUtils.showToast("系统异常,稍后重试");
                                    } else {
                                        MessageUtils.showToast("您无此权限");
                                    }
                                }
                            }, new Response.ErrorListener() {

                                // Request errors are dropped with no toast and no state change.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            LoginInfo loginInfo = LoginInfo.getInstance(activityContext);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userid", loginInfo.getUserid());
                            params.put("usertoken", loginInfo.getUsertoken());
                            params.put("fansid", data.getId());
                            return params;
                        }
                    };
                    requestManager.addToRequestQueue(request, getClass().getSimpleName());
                } else {
                    // 关注
                    if (!HealthApp.netWorkAbleUse) {
                        MessageUtils.showToast("请检查您的网络");
                        return;
                    }
                    RequestManager requestManager = RequestManager.getInstance(activityContext);
                    StringRequest request = new StringRequest(Request.Method.POST,
                            ConstUtil.fansCreate, new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    if (response == null || "".equals(response)) {
                                        return;
                                    }
                                    Integer state = (Integer) JSONObject
                                            .parseObject(response, Map.class).get("state");
                                    if (state == 1000) {// 成功
                                        // Follow moves 3 to 2 with show_xianghuguanzhu, and any
                                        // other state to 4 with show_yiguanzhu. So 1→4 and 3→2
                                        // undo the unfollow moves 4→1 and 2→3.
                                        if (attentionState[0].equals("3")) {
                                            attentionState[0] = "2";
                                            holder.fansstate
                                                    .setImageResource(R.drawable.show_xianghuguanzhu);
                                        } else {
                                            attentionState[0] = "4";
                                            holder.fansstate
                                                    .setImageResource(R.drawable.show_yiguanzhu);
                                        }
                                        // Stored back for later binds, as in the unfollow branch.
                                        item.put("isattention", attentionState[0]);

                                    } else if (state == 1004) {
                                        MessageUtils.showToast("系统异常,稍后重试");
                                    } else {
                                        MessageUtils.showToast("您无此权限");
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            LoginInfo loginInfo = LoginInfo.getInstance(activityContext);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userid", loginInfo.getUserid());
                            params.put("usertoken", loginInfo.getUsertoken());
                            params.put("fansid", data.getId());
                            return params;
                        }
                    };
                    requestManager.addToRequestQueue(request, getClass().getSimpleName());
                }
            }
        });

        return convertView;
    }

    /**
     * Child views of one row, found once per inflated view and kept in that view's tag.
     */
    static class ViewHolder {
        RelativeLayout    itemR;
        ViewRoundImageView portrait;
        TextView          nickname;
        TextView          age;
        ImageView         fansstate;
    }
}
