/*
 * Gathers one check-in post (text, privacy flag, optional tagged photo, weight, sport and food
 * entries, address, date and time) and sends it to the server as a form POST. Weight is kept in
 * the "LEAD_DATA" preferences as two separate parts: the whole number and the tenths. Sport, food
 * and photo choices come back from child activities through onActivityResult and are held in
 * fields until the post is published. Publishing from the action bar first calls readInput();
 * getParams() then reads those fields and the on-screen texts when Volley builds the request body.
 * A first-run overlay stays visible until it is tapped, and a preference flag that onResume()
 * re-checks tracks whether it has been dismissed.
 */
package com.ralnevo.health.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.CommonConfig;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

/**
 * @category 签到
 */
public class SignInActivity extends BaseActivity implements OnClickListener {

    /**
     * layout_pop is the first-run overlay; tapping it hides it and stores the flag that keeps it
     * hidden afterwards.
     */
    private RelativeLayout weightLayout, sportLayout, foodLayout,layout_pop;
    private TextView weight, date, time, foodCaluri, sportCaluri, foodCaluriTip, sportCaluriTip,
            editContent;
    private ImageView takephoto, ifprivate;
    private EditText address;
    /**
     * The IDs passed to showDialog() and matched in onCreateDialog().
     */
    private static final int TIME_DIALOG = 0;
    private static final int DATE_DIALOG = 1;
    private Calendar c;
    /**
     * The numeric weight sent as "weight". It is built from the whole and tenths parts, and it
     * stays 0 until it is restored from preferences or chosen in the weight dialog.
     */
    private double dWeight;
    /**
     * readInput() fills these just before publishing, and getParams() reads them.
     */
    private String content, isPublic;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Request codes that tell the three child-activity results apart in onActivityResult().
     */
    private int REQUEST_SPORT = 1000, REQUEST_FOOD = 2000, CODE_TAKEPHOTO = 3000;
    /**
     * Entries returned by the sport and food screens. Each map's "playcard_sport" or
     * "playcard_food" value becomes one ID in a comma-separated parameter, and the lists are
     * passed back as extras when those screens are reopened.
     */
    private List<Map> tempList_sports = new ArrayList<>(), tempList_foods = new ArrayList<>();
    /**
     * Totals returned by the child screens. They default to "0" and are handed back to those
     * screens on the next launch.
     */
    private String sportCaluriStr = "0", totalItem_sports = "0", totalItem_food = "0", foodCaluriStr = "0";
    /**
     * Photo URL sent as "trendpicture". It stays an empty string when no photo has been taken.
     */
    private String takePhotoUrl = "";
    /**
     * Tags for the photo. They are sent as "picTag" only when the list is non-null and non-empty.
     */
    private List listTagBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        findView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.signinactivity_actionbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        case R.id.fabu:
            readInput();// 是否公开
            // At least one sport or food entry is required; a weight or a photo alone does not
            // allow publishing.
            if ((tempList_sports.size()) <= 0 && (tempList_foods.size()) <= 0) {
                MessageUtils.showToast("请输入运动或者饮食");
                break;
            }
            if (!HealthApp.netWorkAbleUse) {
                MessageUtils.showToast("请检查您的网络");
                break;
            }

            Utility.showLoadingDialog(SignInActivity.this, "处理中...");
            RequestManager requestManager = RequestManager.getInstance(getBaseContext());
            // Because getParams() is overridden, the parameters are read when Volley builds the
            // body, not at the moment of the tap.
            StringRequest request = new StringRequest(Method.POST, ConstUtil.trendCreate,
            new Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (null == response || "".equals(response)) {
                        return;
                    }

                    Utility.cancelLoadingDialog();
                    // The response is parsed as a JSON map. A "state" of 1000 means published,
                    // 1004 means a system error, and any other value shows the no-permission
                    // message.
                    Map<String, Integer> map = JSONObject.parseObject(response, Map.class);
                    Integer state = map.get("state");
                    if (state == 1000) { // 发布成功
                        MessageUtils.showToast("发布成功！");
                        // RESULT_OK tells SignInMainActivity to finish in turn and report type
                        // "3".
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (state == 1004) { // 异常
                        MessageUtils.showToast("系统异常,稍后重试");
                    } else { // 失败
                        MessageUtils.showToast("您无此权限");
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the loading dialog is closed with no message.
                    Utility.cancelLoadingDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    params.put("userid", LoginInfo.getInstance(SignInActivity.this.getBaseContext()).getUserid());
                    params.put("usertoken",
                               LoginInfo.getInstance(SignInActivity.this.getBaseContext()).getUsertoken());
                    params.put("trendpicture", takePhotoUrl);
                    params.put("ispublic", isPublic);
                    params.put("trendcontent", content);

                    // An empty address field falls back to the stored CommonConfig.address.
                    if (TextUtils.isEmpty(address.getText().toString())) {
                        params.put("trendaddress", CommonConfig.address);
                    } else {
                        params.put("trendaddress", address.getText().toString());
                    }
                    // Missing coordinates are sent as empty strings, not left out.
                    params.put("positionX", CommonConfig.longitude == null ? "" : CommonConfig.longitude);
                    params.put("positionY", CommonConfig.latitude == null ? "" : CommonConfig.latitude);
                    params.put("type", "2");

                    if (listTagBean != null && listTagBean.size() > 0) {
                        params.put("picTag", JSON.toJSONString(listTagBean, true));
                    }

                    // 运动、饮食消耗
                    if (!StringTrimUtil.stringTrimUtil(sportCaluri.getText().toString()).equals("")) {
                        // The trimmed calorie text is parsed as a double and truncated toward
                        // zero, so "123.8" is sent as "123".
                        String str = StringTrimUtil.stringTrimUtil(sportCaluri.getText().toString());
                        double d = Double.parseDouble(str);
                        int i = (int)d;
                        params.put("sport_num", "" + i);
                    }

                    if (!StringTrimUtil.stringTrimUtil(foodCaluri.getText().toString()).equals("")) {
                        String str = StringTrimUtil.stringTrimUtil(foodCaluri.getText().toString());
                        double d = Double.parseDouble(str);
                        int i = (int)d;

                        params.put("food_num", "" + i);
                    }
                    // 体重
                    DecimalFormat df = new DecimalFormat(".#");
                    // The ".#" pattern keeps at most one decimal and drops a trailing zero, so
                    // 65.0 becomes "65" and 65.5 stays "65.5". Weight is sent only when the weight
                    // text is non-empty.
                    if (!TextUtils.isEmpty(weight.getText().toString())) {
                        params.put("weight", df.format(dWeight));
                    }

                    // 运动、饮食编号
                    String sportId = "";
                    // Joins the IDs with commas and adds none after the last one, so entries 3 and
                    // 7 give "3,7".
                    for (int i = 0; i < tempList_sports.size(); i++) {
                        Map t = tempList_sports.get(i);
                        if (i == tempList_sports.size() - 1) {
                            sportId += t.get("playcard_sport");
                        } else {
                            sportId += (t.get("playcard_sport") + ",");
                        }
                    }
                    // With no entries the string stays empty and the parameter is left out.
                    if (!TextUtils.isEmpty(sportId)) {
                        params.put("playcard_sport", sportId);
                    }

                    // The food IDs are joined the same way into "playcard_food".
                    String foodId = "";
                    for (int i = 0; i < tempList_foods.size(); i++) {
                        Map t = tempList_foods.get(i);
                        if (i == tempList_foods.size() - 1) {
                            foodId += t.get("playcard_food");
                        } else {
                            foodId += (t.get("playcard_food") + ",");
                        }
                    }
                    if (!TextUtils.isEmpty(foodId)) {
                        params.put("playcard_food", foodId);
                    }

                    // 时间
                    params.put("time", date.getText().toString() + time.getText().toString());

                    // The "time" value set above joins the date and time texts with no separator,
                    // giving the form yyyy-MM-ddHH:mm.
                    return params;
                }
            };
            // The request is queued with the activity's simple class name as its tag.
            requestManager.addToRequestQueue(request, getClass().getSimpleName());

            break;

        default:
            break;
        }
        // The superclass handler runs for every item, after this method's own handling.
        return super.onOptionsItemSelected(item);
    }

    private void readInput() {
        // Reads the post text and turns the selected state of the lock icon into "0" (private) or
        // "1" (public).
        content = editContent.getText().toString();
        if (ifprivate.isSelected()) {
            isPublic = "0";
        } else {
            isPublic = "1";
        }
    }

    private void findView() {
        initActionBar("");

        layout_pop = (RelativeLayout)findViewById(R.id.layout_pop);
        layout_pop.setOnClickListener(this);
        // "LEAD_DATA" holds the stored weight parts and this screen's overlay flag;
        // SignInMainActivity keeps its own flag in the same file.
        sp = getSharedPreferences("LEAD_DATA", Context.MODE_PRIVATE);
        editor = sp.edit();
        String we = sp.getString("weight", "");
        String wedot = sp.getString("weightdot", "");
        weight = (TextView)findViewById(R.id.weight);
        // Weight is restored only when both parts exist; for example, "65" and "5" give the text
        // "65.5" and dWeight 65.5.
        if (!TextUtils.isEmpty(we) && !TextUtils.isEmpty(wedot)) {
            weight.setText(we + "." + wedot);
            dWeight = Double.parseDouble(we + "." + wedot);
        }

        address = (EditText)findViewById(R.id.address);
        editContent = (TextView)this.findViewById(R.id.editContent);
        weightLayout = (RelativeLayout)findViewById(R.id.weightLayout);
        ifprivate = (ImageView)findViewById(R.id.ifprivate);
        ifprivate.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        takephoto = (ImageView)findViewById(R.id.takephoto);
        takephoto.setOnClickListener(this);
        sportCaluri = (TextView)findViewById(R.id.sportCaluri);
        sportCaluriTip = (TextView)findViewById(R.id.sportCaluriTip);
        foodCaluriTip = (TextView)findViewById(R.id.foodCaluriTip);
        foodCaluri = (TextView)findViewById(R.id.foodCaluri);
        sportLayout = (RelativeLayout)findViewById(R.id.sportLayout);
        sportLayout.setOnClickListener(this);
        foodLayout = (RelativeLayout)findViewById(R.id.foodLayout);
        foodLayout.setOnClickListener(this);
        date = (TextView)this.findViewById(R.id.date);
        date.setOnClickListener(this);
        time = (TextView)this.findViewById(R.id.time);
        time.setOnClickListener(this);

        // The address field starts with the stored location text, and the user can change it
        // before publishing.
        address.setText(CommonConfig.address);

        // android.text.format.Time counts months from 0, so 1 is added; month and day are padded
        // to two digits, so index 2 is shown as "03".
        Time time_tmp = new Time();
        time_tmp.setToNow();
        String currentDate = time_tmp.year + "-" + (time_tmp.month + 1 < 10 ? "0" + (time_tmp.month + 1)
                                                            : (time_tmp.month + 1)) + "-"

                + (time_tmp.monthDay < 10 ? "0" + time_tmp.monthDay : time_tmp.monthDay);

        date.setText(currentDate);

        // The current time is shown in 24-hour form with padding, so 9:05 becomes "09:05".
        time.setText((time_tmp.hour < 10 ? "0" + time_tmp.hour : time_tmp.hour) + ":"

                + (time_tmp.minute < 10 ? "0" + time_tmp.minute : time_tmp.minute));

        // 首次进入弹出蒙板
        if (sp.getString("IS_FIRST_SIGNINACTIVITY", "true").equals("true")) {
            // The flag is stored as the string "true" or "false", and it counts as "true" when it
            // is absent.
            layout_pop.setVisibility(View.VISIBLE);
        } else {
            layout_pop.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.layout_pop:
            layout_pop.setVisibility(View.GONE);
            // commit() writes the value synchronously, so the next onResume() already reads
            // "false".
            sp.edit().putString("IS_FIRST_SIGNINACTIVITY", "false").commit();
            break;

        // 体重
        case R.id.weightLayout:
            showWeightDialog();
            break;

        // 调用摄像头
        case R.id.takephoto:
            // This opens the photo screen; the picture URL and tags are collected under
            // CODE_TAKEPHOTO.
            Intent intent_takePhoto = new Intent(this, ChangeHeadDialogActivity.class);
            startActivityForResult(intent_takePhoto, CODE_TAKEPHOTO);
            break;

        // 时间选择
        case R.id.time:
            // showDialog() uses managed dialogs: onCreateDialog() runs only the first time for
            // each ID, and later calls reopen the same dialog.
            showDialog(TIME_DIALOG);
            break;
        case R.id.date:
            showDialog(DATE_DIALOG);
            break;

        // 运动
        case R.id.sportLayout:
            // The current total, item count and entry list are passed so the sport screen opens
            // with the present selection; its result returns "sportCaluri", "totalItem" and
            // "tempList".
            Intent intent = new Intent(this, SportRecordActvity.class);
            intent.putExtra("sportCaluriStr", sportCaluriStr);
            intent.putExtra("totalItem", totalItem_sports);
            intent.putExtra("tempList_sports", (Serializable)tempList_sports);
            startActivityForResult(intent, REQUEST_SPORT);
            break;

        // 饮食

        case R.id.foodLayout:
            // The same exchange happens for food: the result returns "foodCaluri", "totalItem" and
            // "tempList".
            Intent intent2 = new Intent(this, AddRecordActvity.class);
            intent2.putExtra("foodCaluriStr", foodCaluriStr);
            intent2.putExtra("totalItem", totalItem_food);
            intent2.putExtra("tempList_foods", (Serializable)tempList_foods);
            startActivityForResult(intent2, REQUEST_FOOD);
            break;

        // This only flips the selected state. readInput() turns it into the "ispublic" value when
        // the post is published.
        case R.id.ifprivate:
            if (ifprivate.isSelected()) {
                ifprivate.setSelected(false);
            } else {
                ifprivate.setSelected(true);
            }
        default:
            break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case TIME_DIALOG:
            c = Calendar.getInstance();
            // The final false argument makes the picker 12-hour, while the text written back stays
            // 24-hour with zero padding.
            dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    time.setText((hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":"

                            + (minute < 10 ? ("0" + minute) : minute));

                }

            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);

            break;
        case DATE_DIALOG:
            c = Calendar.getInstance();
            dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

                    // The picker's month starts at 0, so it is shifted by 1 and padded, the same
                    // way as the initial date text.
                    date.setText(year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-"

                            + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));

                }

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            break;

        default:
            break;

        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_SPORT == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                sportCaluriStr = StringTrimUtil.stringTrimUtil(data.getStringExtra("sportCaluri"));
                // An empty returned total becomes "0", both for display and for the next launch of
                // the child screen.
                if ("".equals(sportCaluriStr)) {
                    sportCaluriStr = "0";
                }
                totalItem_sports = StringTrimUtil.stringTrimUtil(data.getStringExtra("totalItem"));
                List list = (List)data.getSerializableExtra("tempList");
                // A null or empty returned list leaves the earlier entries unchanged, so the
                // publish check still sees them.
                if (list != null && list.size() > 0) {
                    tempList_sports.clear();
                    tempList_sports.addAll(list);
                }
                sportCaluri.setText(sportCaluriStr);
                sportCaluriTip.setVisibility(View.VISIBLE);

            }

        } else if (REQUEST_FOOD == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                foodCaluriStr = StringTrimUtil.stringTrimUtil(data.getStringExtra("foodCaluri"));
                if ("".equals(foodCaluriStr)) {
                    foodCaluriStr = "0";
                }
                totalItem_food = StringTrimUtil.stringTrimUtil(data.getStringExtra("totalItem"));
                List list = (List)data.getSerializableExtra("tempList");
                if (list != null && list.size() > 0) {
                    tempList_foods.clear();
                    tempList_foods.addAll(list);
                }
                foodCaluri.setText(foodCaluriStr);
                foodCaluriTip.setVisibility(View.VISIBLE);
            }

        } else if (CODE_TAKEPHOTO == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The URL and the temporary file are read from static fields of
                // ChangeHeadDialogActivity; only the tags arrive in the result intent.
                takePhotoUrl = ChangeHeadDialogActivity.picUrl;
                listTagBean = (List)data.getSerializableExtra("listTagBean");
                // The preview is set only when a URL exists and the temporary file is non-null.
                if (!TextUtils.isEmpty(takePhotoUrl) && null != ChangeHeadDialogActivity.tempfile) {
                    Uri uri = Uri.fromFile(ChangeHeadDialogActivity.tempfile);
                    takephoto.setImageURI(uri);
                }
            }

        }
    }

    /**
     * Opens a dialog that cannot be cancelled by tapping outside it, with two pickers: a whole
     * part from 0 to 300 and a tenths digit from 0 to 9. Confirm updates dWeight, the text and the
     * preferences; Cancel leaves them unchanged.
     */
    private void showWeightDialog() {
        final Dialog dialog = new Dialog(this, R.style.SampleTheme_Light);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sigin);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        final NumberPicker weightPicker, weightdotPicker;
        String strweight = sp.getString("weight", "");
        String strweightdot = sp.getString("weightdot", "");

        weightPicker = (NumberPicker)dialog.findViewById(R.id.goalweight);
        weightPicker.setMaxValue(300);
        weightPicker.setMinValue(0);
        if (!TextUtils.isEmpty(strweight)) {
            // The stored whole part is parsed as a double and truncated; with nothing stored, the
            // picker starts at 50.
            weightPicker.setValue((int)Double.parseDouble(strweight));
        } else {
            weightPicker.setValue(50);
        }
        weightPicker.setFocusable(true);
        weightPicker.setFocusableInTouchMode(true);

        weightdotPicker = (NumberPicker)dialog.findViewById(R.id.goalweightdot);
        weightdotPicker.setMaxValue(9);
        weightdotPicker.setMinValue(0);
        if (!TextUtils.isEmpty(strweightdot)) {
            weightdotPicker.setValue(Integer.valueOf(strweightdot));
        } else {
            weightdotPicker.setValue(0);
        }
        weightdotPicker.setFocusable(true);
        weightdotPicker.setFocusableInTouchMode(true);

        Button btn_cancel = (Button)window.findViewById(R.id.cancel);
        Button btn_confirm = (Button)window.findViewById(R.id.confirm);
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whole part 65 and tenths 5 give "65.5" and so 65.5. The shown text is the
                // double's string form, so a tenths value of 0 displays as "65.0".
                String mWeight = weightPicker.getValue() + "." + weightdotPicker.getValue();
                dWeight = Double.valueOf(mWeight);
                weight.setText(dWeight + "");
                // Both parts are saved separately, in the same two-key form that findView() and
                // showWeightDialog() read back.
                editor.putString("weight", weightPicker.getValue() + "");
                editor.putString("weightdot", weightdotPicker.getValue() + "");
                editor.commit();

                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        
        sp = getSharedPreferences("LEAD_DATA", Context.MODE_PRIVATE);

        // 首次进入弹出蒙板
        if (sp.getString("IS_FIRST_SIGNINACTIVITY", "true").equals("true")) {
            layout_pop.setVisibility(View.VISIBLE);
        } else {
            layout_pop.setVisibility(View.GONE);
        }
    }

}
