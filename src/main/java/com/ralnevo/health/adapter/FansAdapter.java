/*
 * Shows a list of fans; each row has a portrait, a nickname, a sex icon with birthday text, and a
 * follow-state button driven by the string flag on its Fans element. Rows read the list elements
 * directly. A click on the button sends a POST through RequestManager that either removes or
 * creates a follow. On a success state the callback rewrites item.flag and the row's icon, so the
 * next binding of that position shows the new state. Flags 1 and 3 show the follow icon, 2 the
 * mutual icon, 4 the followed icon, and 5 shows no button.
 */
package com.ralnevo.health.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralnevo.health.entity.Fans;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.FriendPageActivity;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 粉丝适配器
 */
public class FansAdapter extends BaseListAdapter<Fans> {

    /**
     * The adapter's own reference to the rows; getCount, getItem and getView read only this field,
     * and update replaces it without calling the superclass.
     */
    private List<Fans> dataSourceArray;

    private Context activityContext;

    /**
     * Tag used when logging server responses and the fansid values sent.
     */
    private String TAG = FansAdapter.class.getSimpleName();

    /**
     * Holds the same list reference that is handed to the BaseListAdapter constructor.
     * activityContext is used for inflation, resources, LoginInfo and starting activities.
     */
    public FansAdapter(Context context, List<Fans> dataSourceArray) {
        super(context, dataSourceArray);
        this.activityContext = context;
        this.dataSourceArray = dataSourceArray;
    }

    @Override
    public int getCount() {
        return dataSourceArray.size();
    }

    /**
     * Replaces the list reference and redraws; flag changes made on elements of the previous list
     * do not carry over.
     */
    public void update(List<Fans> list) {
        this.dataSourceArray = list;
        notifyDataSetChanged();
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
        // The element of dataSourceArray itself, so flag changes made by the follow button are
        // still there when the row is bound again.
        final Fans item = dataSourceArray.get(position);

        // A portrait value containing ConstUtil.wx is used as a complete URL. Any other value,
        // empty included, is treated as a key and prefixed with ConstUtil.qiniu_picUrl.
        if (!TextUtils.isEmpty(item.portrait) && item.portrait.indexOf(ConstUtil.wx) != -1) {
            viewHolder.portrait.setImageUrl(item.portrait, ImageCacheManager.getInstance().getImageLoader());
        } else {
            viewHolder.portrait.setImageUrl(ConstUtil.qiniu_picUrl + item.portrait,
                    ImageCacheManager.getInstance().getImageLoader());
        }

        viewHolder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login id is read at click time, so it reflects the current login; tapping
                // your own portrait does nothing.
                String loginId = LoginInfo.getInstance(activityContext).getUserid();
                // The item id is trimmed so surrounding whitespace does not break the comparison
                // with the login id.
                String userId = StringTrimUtil.stringTrimUtil(item.getId());
                if (!loginId.equals(userId)) {
                    Intent intent = new Intent(activityContext, FriendPageActivity.class);
                    intent.putExtra("friendid", userId);
                    intent.putExtra("nickname", item.nickname);
                    // Starting an activity from a context that is not an Activity requires this
                    // flag, so the call works whichever context the adapter was given.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityContext.startActivity(intent);
                }
            }
        });
        viewHolder.nickname.setText(item.nickname);
        // sex defaults to 0 when empty. Only the value 1 selects the male icon; any other number,
        // 0 and 2 included, selects the female icon.
        int usersex = 0;
        if (!TextUtils.isEmpty(item.sex)) {
            usersex = Integer.parseInt(item.sex);
        }

        if (usersex == 1) {
            Drawable drawable = activityContext.getResources().getDrawable(R.drawable.show_man);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.age.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = activityContext.getResources().getDrawable(R.drawable.show_woman);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.age.setCompoundDrawables(drawable, null, null, null);
        }

        // The birthday text lives on the same view as the sex icon, so an empty birthday hides the
        // icon too.
        if (!TextUtils.isEmpty(item.birthday)) {
            viewHolder.age.setVisibility(View.VISIBLE);
            viewHolder.age.setText(item.birthday);
        } else {
            viewHolder.age.setVisibility(View.GONE);
        }
        // Made visible first so that a recycled row hidden for flag 5 shows again. A flag outside
        // 1 to 5 keeps whatever icon the reused view last had.
        viewHolder.fansstate.setVisibility(View.VISIBLE);
        if ("1".equals(item.flag) || "3".equals(item.flag)) {
            viewHolder.fansstate.setImageResource(R.drawable.show_guanzhu);
        } else if ("2".equals(item.flag)) {
            viewHolder.fansstate.setImageResource(R.drawable.show_xianghuguanzhu);
        } else if ("4".equals(item.flag)) {
            viewHolder.fansstate.setImageResource(R.drawable.show_yiguanzhu);
        } else if ("5".equals(item.flag)) {
            viewHolder.fansstate.setVisibility(View.GONE);
        }
        // 点击添加关注按钮加关注，再次点击取消关注
        final ViewHolder holder = viewHolder;
        // The listener captures this row's holder and item, and the response callbacks update
        // both.
        viewHolder.fansstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no network is usable, only a toast is shown and nothing changes.
                if (HealthApp.netWorkAbleUse) {
                    RequestManager requestManager = RequestManager.getInstance(activityContext);
                    StringRequest request = null;
                    // Flags 2 and 4 send delefans; every other flag, a missing one included, sends
                    // fansCreate.
                    if ("2".equals(item.flag) || "4".equals(item.flag)) {
                        // 删除关注
                        request = new StringRequest(Request.Method.POST, ConstUtil.delefans,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        DebugUtils.d(TAG, response);
                                        if (!TextUtils.isEmpty(response)) {
                                            // The response is parsed as JSON into a Map. State
                                            // 1000 is success, 1004 shows a system error toast,
                                            // and any other state a no-permission toast; an empty
                                            // response is ignored.
                                            Map maps = JSONObject.parseObject(response, Map.class);
                                            Integer state = (Integer) maps.get("state");
                                            if (state == 1000) {
                                                holder.fansstate.setImageResource(R.drawable.show_guanzhu);
                                                // Removing a follow turns 2 (mutual) into 3 and 4
                                                // into 1, so the next tap sends fansCreate again.
                                                if (item.flag.equals("2")) {
                                                    item.flag = "3";
                                                } else {
                                                    item.flag = "1";
                                                }
                                            } else if (state == 1004) {
                                                MessageUtils.showToast("系统异常,稍后重试");
                                            } else {
                                                MessageUtils.showToast("您无此权限");
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    // Volley errors are dropped here: flag and icon stay as they
                                    // were and no message appears.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                // Form fields for the POST body: the current user's id and token,
                                // plus the target's id as fansid. They are read from LoginInfo
                                // when Volley builds the body.
                                LoginInfo loginInfo = LoginInfo.getInstance(activityContext);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("userid", loginInfo.getUserid());
                                map.put("usertoken", loginInfo.getUsertoken());
                                map.put("fansid", item.id);
                                DebugUtils.d(TAG, "delefans:fansid=" + item.id);
                                return map;
                            }
                        };
                    } else {
                        // 添加关注
                        request = new StringRequest(Request.Method.POST, ConstUtil.fansCreate,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        DebugUtils.d(TAG, response);
                                        if (!TextUtils.isEmpty(response)) {
                                            Map maps = JSONObject.parseObject(response, Map.class);
                                            Integer state = (Integer) maps.get("state");
                                            // On success, flag 3 becomes 2 with the mutual icon,
                                            // and any other starting flag, null included, becomes
                                            // 4. Example: flag 1 goes to 4 on one tap, then back
                                            // to 1 through delefans on the next; flag 3 goes to 2
                                            // and then back to 3. States other than 1000 show
                                            // nothing here.
                                            if (state == 1000) {
                                                if ("3".equals(item.flag)) {
                                                    item.flag = "2";
                                                    holder.fansstate.setImageResource(R.drawable.show_xianghuguanzhu);
                                                } else {
                                                    item.flag = "4";
                                                    holder.fansstate.setImageResource(R.drawable.show_yiguanzhu);
                                                }
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                // Same fields as the removal request, logged under the fansCreate
                                // label.
                                LoginInfo loginInfo = LoginInfo.getInstance(activityContext);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("userid", loginInfo.getUserid());
                                map.put("usertoken", loginInfo.getUsertoken());
                                map.put("fansid", item.id);
                                DebugUtils.d(TAG, "fansCreate:fansid=" + item.id);
                                return map;
                            }
                        };
                    }
                    // Volley delivers its callbacks on the main thread by default, which lets them
                    // change the holder's views directly.
                    requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
                } else {
                    MessageUtils.showToast("请检查您的网络");
                }
            }
        });
        return convertView;
    }

    /**
     * Child views found once per inflated row and kept as that row's tag.
     */
    static class ViewHolder {
        RelativeLayout itemR;
        TextView nickname;
        TextView age;
        ImageView fansstate;
        ViewRoundImageView portrait;
    }

}
