/*
 * Shows and edits the signed-in user's profile. On creation it binds the rows, then posts the user
 * id and token to ConstUtil.myInfo_detail; a reply with state 1000 is parsed into info and copied
 * into the views and into key, sex and user_tel. Tapping a row opens an input dialog, the date
 * picker, or another screen for the head picture or sex, and each writes its result back into a
 * view or field without contacting the server. The ensure menu item copies the view text into
 * fields, compares them with info, and posts the whole profile to ConstUtil.myInfo_modifyinfo only
 * if something differs, finishing on success. The log-off button clears the stored login and
 * finishes with LOG_OUT.
 */
package com.ralnevo.health.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.ChangeInfo;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.rong.DemoContext;
import com.ralnevo.health.ui.view.ViewRoundImageView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.health.utils.Utils;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for every row and the log-off button; the integer constants below
 * act as dialog ids for showDialog and as request codes for the screens it starts.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private ViewRoundImageView user_icon;
    private RelativeLayout rl_user_icon;
    private RelativeLayout rl_birthday;
    private TextView tv_birthday;
    private RelativeLayout rl_height;
    private TextView tv_height;
    private RelativeLayout rl_weight;
    private TextView tv_weight;
    private RelativeLayout rl_nickname;
    private TextView tv_nickname;
    private RelativeLayout rl_introduce;
    private TextView tv_introduce;
    private TextView tv_address;
    private RelativeLayout rl_sex;
    private TextView tv_sex;
    private Button loginOff;
    private String TAG = UserInfoActivity.class.getSimpleName();
    /**
     * Dialog ids matched in onCreateDialog; GENDER_UPDATE is used instead as the request code for
     * ChangeSexActivity, and must differ from CODE_TAKEPHOTO (3) because both are told apart in
     * onActivityResult.
     */
    private static final int DATE_DIALOG = 0;
    private static final int NICK_NAME = 2;
    private static final int USER_WEIGHT = 5;
    private static final int USER_HEIGHT = 4;
    private static final int USER_INTRODUCE = 6;
    private static final int GENDER_UPDATE = 7;
    /**
     * Result code set on log-off so the calling screen can tell it apart from an ordinary close.
     */
    public static final int LOG_OUT = 8;
    private static final int USER_TEL = 9;
    private Calendar calendar;
    /**
     * Sex code as the server uses it, "1" shown as 男 and "0" as 女; stays null until the server or
     * ChangeSexActivity supplies a non-empty value.
     */
    private String sex;
    private RelativeLayout rl_tel;
    /**
     * Head picture reference that is compared and sent on ensure: the server's userheadportrait,
     * or the picUrl left by ChangeHeadDialogActivity after a new picture; null while neither
     * exists.
     */
    private String key;
    private int CODE_TAKEPHOTO = 3;
    /**
     * Full phone number, unlike tv_tel which shows it masked; set to empty text when the server
     * has none, and replaced only by an 11-character entry from the phone dialog.
     */
    private String user_tel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        findView();
        // Must follow findView, because the reply is written straight into the views it binds.
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ensure_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.ensure:
                // Copies the visible text into the fields first, so edits made through the dialogs
                // are what gets compared.
                initdata();
                // Relies on info having been filled by getData's response, since every current
                // value is compared with what the server last returned. Before that, or after it
                // failed, the views hold no profile and nothing is sent. A field the server left
                // empty may be null there, and key and sex stay null for an empty one.
                if (info == null) {
                    break;
                }
                // Any single differing field is enough, and the request then sends every field,
                // not only the changed ones; changing only the height still posts nickname,
                // birthday, sex and the rest as read from the views.
                boolean isChanged = false;
                isChanged |= !StringTrimUtil.stringTrimUtil(info.userheadportrait).equals(StringTrimUtil.stringTrimUtil(key));
                isChanged |= !TextUtils.equals(info.nickname, nickname);
                isChanged |= !StringTrimUtil.stringTrimUtil(info.usersex).equals(StringTrimUtil.stringTrimUtil(sex));
                isChanged |= !TextUtils.equals(info.userbirthday, birthday);
                isChanged |= !TextUtils.equals(info.userheight, height);
                isChanged |= !TextUtils.equals(info.userweight, weight);
                isChanged |= !TextUtils.equals(info.userintroduce, introduce);
                isChanged |= !StringTrimUtil.stringTrimUtil(info.tel).equals(StringTrimUtil.stringTrimUtil(user_tel));
                if (isChanged) {
                    sendData();
                } else {
                    Utils.toast("没有改变内容！");
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findView() {
        initActionBar("个人资料");

        user_icon = (ViewRoundImageView) findViewById(R.id.user_icon);
        rl_user_icon = (RelativeLayout) findViewById(R.id.rl_user_icon);
        rl_user_icon.setOnClickListener(this);

        tv_birthday = (TextView) findViewById(R.id.birthday);
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        rl_birthday.setOnClickListener(this);

        tv_height = (TextView) findViewById(R.id.height);
        rl_height = (RelativeLayout) findViewById(R.id.rl_height);
        rl_height.setOnClickListener(this);

        tv_weight = (TextView) findViewById(R.id.weight);
        rl_weight = (RelativeLayout) findViewById(R.id.rl_weight);
        rl_weight.setOnClickListener(this);

        tv_nickname = (TextView) findViewById(R.id.nickname);
        rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rl_nickname.setOnClickListener(this);

        tv_introduce = (TextView) findViewById(R.id.introduce);
        rl_introduce = (RelativeLayout) findViewById(R.id.rl_introduce);
        rl_introduce.setOnClickListener(this);

        // The address is display only: it is filled from userarea but has no listener and is not
        // part of the change check or the request.
        tv_address = (TextView) findViewById(R.id.address);

        // Both the row and the number text open the phone dialog, so a tap on either reaches it.
        rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
        rl_tel.setOnClickListener(this);
        tv_tel = (TextView) findViewById(R.id.tel);
        tv_tel.setOnClickListener(this);

        tv_sex = (TextView) findViewById(R.id.sex);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_sex.setOnClickListener(this);
        loginOff = (Button) findViewById(R.id.loginOff);
        loginOff.setOnClickListener(this);
    }

    /**
     * Snapshots of the view text taken by initdata just before the change check; sendData's
     * getParams reads them when the request body is built.
     */
    private String nickname;
    private String birthday;
    private String height;
    private String weight;
    private String introduce;
    private TextView tv_tel;
    /**
     * Profile from the last successful detail reply, the baseline for the change check; null until
     * that reply arrives.
     */
    private ChangeInfo info;

    private void sendData() {
        // When HealthApp.netWorkAbleUse is false only a toast is shown and no request is queued,
        // so the screen stays open with its edits.
        if (HealthApp.netWorkAbleUse) {
            RequestManager requestManager = RequestManager
                    .getInstance(getBaseContext());
            StringRequest request = new StringRequest(Method.POST,
                    ConstUtil.myInfo_modifyinfo,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            DebugUtils.d(TAG, response);
                            // An empty reply is ignored, as are network errors through the empty
                            // ErrorListener, leaving the screen open with its edits.
                            if (!TextUtils.isEmpty(response)) {
                                Map userServer = JSONObject.parseObject(
                                        response, Map.class);
                                // The reply is a JSON object whose integer state decides the
                                // outcome: 1000 closes the screen, 1004 shows a retry-later toast,
                                // and any other value a no-permission toast.
                                Integer state = (Integer) userServer.get("state");
                                if (state == 1000) {// 成功
                                    // Closes only after the server accepts the change, so on a
                                    // refused save the edits stay on screen for another try.
                                    UserInfoActivity.this.finish();
                                } else if (state == 1004) {
                                    MessageUtils.showToast("系统异常,稍后重试");
                                } else {
                                    MessageUtils.showToast("您无此权限");
                                }
                            }
                        }
                    }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The id and token are fetched from LoginInfo when the body is built, the same
                    // pair getData sends.
                    params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                    params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                    // key and sex are null while the server's value was empty; a null value would
                    // fail the request, so they go as empty text.
                    params.put("userheadportrait", StringTrimUtil.stringTrimUtil(key));
                    params.put("userbirthday", birthday);
                    params.put("userheight", height);
                    // The phone is sent only when it has exactly 11 characters; otherwise the tel
                    // key is left out of the body, as with the empty text stored when the server
                    // had no number.
                    if (!TextUtils.isEmpty(user_tel) && user_tel.length() == 11) {
                        params.put("tel", user_tel);
                    }
                    // Weight is rounded to one decimal with the default HALF_EVEN mode, e.g.
                    // "65.26" becomes "65.3". Because the pattern has no required integer digit,
                    // "0.5" becomes ".5". The weight text must parse as a double, or parseDouble
                    // throws; the weight dialog takes only a number.
                    DecimalFormat df = new DecimalFormat(".#");
                    if (!TextUtils.isEmpty(weight)) {
                        params.put("userweight", df.format(Double.parseDouble(weight)));
                    }
                    params.put("usernickname", nickname);
                    params.put("usersex", StringTrimUtil.stringTrimUtil(sex));
                    params.put("userintroduce", introduce);
                    // keep the session token out of the log
                    HashMap<String, String> loggedParams = new HashMap<String, String>(params);
                    loggedParams.remove("usertoken");
                    DebugUtils.d(TAG, loggedParams.toString());
                    return params;
                }
            };
            // Both requests on this screen are queued with the class's simple name as their tag.
            requestManager.addToRequestQueue(request, getClass()
                    .getSimpleName());
        } else {
            MessageUtils.showToast("请检查您的网络");
        }

    }

    /**
     * Reads only what the views show; sex, head picture and phone are not taken from views here
     * but kept in sex, key and user_tel.
     */
    private void initdata() {
        nickname = tv_nickname.getText().toString();
        birthday = tv_birthday.getText().toString();
        height = tv_height.getText().toString();
        weight = tv_weight.getText().toString();
        introduce = tv_introduce.getText().toString();
    }

    private void getData() {
        if (HealthApp.netWorkAbleUse) {
            RequestManager requestManager = RequestManager
                    .getInstance(getBaseContext());
            // Posts only the user id and token; the reply's data member holds the profile.
            StringRequest request = new StringRequest(Method.POST,
                    ConstUtil.myInfo_detail, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Utility.cancelLoadingDialog();
                    if (!TextUtils.isEmpty(response)) {
                        DebugUtils.d(TAG, response);
                        Map userServer = JSONObject.parseObject(response, Map.class);
                        Integer state = (Integer) userServer.get("state");
                        if (state == 1000) {// 成功
                            // data is turned back into text with toString and parsed again to bind
                            // it to ChangeInfo.
                            info = JSONObject.parseObject(userServer.get("data").toString(), ChangeInfo.class);
                            // info is stored before the views are filled, so the change check
                            // compares against the same values that were displayed.
                            initData(info);
                        } else if (state == 1004) {
                            MessageUtils.showToast("系统异常,稍后重试");
                        } else {
                            MessageUtils.showToast("您无此权限");
                        }
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                    params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                    return params;
                }
            };
            requestManager.addToRequestQueue(request, getClass().getSimpleName());
        } else {
            MessageUtils.showToast("请检查您的网络");
        }

    }

    /**
     * Writes each non-empty server field into its view; an empty one leaves the view as it was,
     * and key and sex then stay unset, while user_tel becomes empty text.
     */
    private void initData(ChangeInfo info) {
        if (!TextUtils.isEmpty(info.userheadportrait)) {
            key = info.userheadportrait;
            // A reference containing ConstUtil.wx is loaded as a full URL; any other is prefixed
            // with ConstUtil.qiniu_picUrl. key keeps the unprefixed form, which is what sendData
            // posts back.
            if (info.userheadportrait.indexOf(ConstUtil.wx) != -1) {
                user_icon.setImageUrl(info.userheadportrait, ImageCacheManager.getInstance().getImageLoader());
            } else {
                user_icon.setImageUrl(ConstUtil.qiniu_picUrl + info.userheadportrait, ImageCacheManager.getInstance().getImageLoader());
            }
        }
        if (!TextUtils.isEmpty(info.nickname)) {
            tv_nickname.setText(info.nickname);
        }
        if (!TextUtils.isEmpty(info.usersex)) {
            sex = info.usersex;
            // Only "1" and "0" change the label; another non-empty code is still stored in sex,
            // but the label keeps its previous text.
            if (info.usersex.equals("1")) {
                tv_sex.setText("男");
            } else if (info.usersex.equals("0")) {
                tv_sex.setText("女");
            }
        }
        if (!TextUtils.isEmpty(info.userbirthday)) {
            tv_birthday.setText(info.userbirthday);
        }
        if (!TextUtils.isEmpty(info.userheight)) {
            tv_height.setText(info.userheight);
        }
        if (!TextUtils.isEmpty(info.userweight)) {
            tv_weight.setText(info.userweight);
        }
        if (!TextUtils.isEmpty(info.userintroduce)) {
            tv_introduce.setText(info.userintroduce);
        }
        if (!TextUtils.isEmpty(info.userarea)) {
            tv_address.setText(info.userarea);
        }
        if (!TextUtils.isEmpty(info.tel)) {
            user_tel = info.tel;
            // Masks the number for display: with 11 characters the first 3 (indexes 0 to 2) and
            // the last 3 (indexes 8 to 10) are kept, so 12345678901 shows as 123****901.
            String bf = user_tel.substring(0, user_tel.length() - 8);
            String af = user_tel.substring(8, user_tel.length());
            tv_tel.setText(bf + "****" + af);
        } else {
            // Empty text rather than null, so the trimmed comparison on ensure and the length
            // check in sendData always have a value.
            user_tel = "";
            tv_tel.setHint("请输入手机号");
        }
    }

    /**
     * Handles managed dialogs started by showDialog. The date dialog is returned, so the framework
     * keeps it and reuses it on later calls; the text dialogs are shown here and null is returned,
     * so each showDialog call builds a fresh one with an empty input.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DATE_DIALOG) {
            // The picker opens on the current date rather than the stored birthday, and since the
            // dialog is kept after creation, this date is taken only when it is first built.
            calendar = Calendar.getInstance();
            dialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            TextView birthdayView = (TextView) findViewById(R.id.birthday);
                            // monthOfYear counts from 0, hence the +1; no padding is added, so
                            // month index 2 and day 5 give "-3-5" after the year.
                            birthdayView.setText(year + "-" + (monthOfYear + 1)
                                    + "-" + dayOfMonth);
                        }
                    }, calendar.get(Calendar.YEAR), calendar
                    .get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.setCancelable(true);
        } else if (id == NICK_NAME || id == USER_WEIGHT || id == USER_INTRODUCE || id == USER_HEIGHT) {
            // Copied to a final local so the click handler knows which field this shared dialog
            // edits.
            final int type = id;
            final EditText input = new EditText(this);
            input.setFocusable(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("输入").setIcon(0).setView(input)
                    .setNegativeButton("取消", null);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String inputName = input.getText().toString();
                    // Any non-empty text is accepted here, but for the weight only a number, which
                    // sendData parses; the value only reaches the server on ensure.
                    if (!TextUtils.isEmpty(inputName)) {
                        if (type == NICK_NAME) {
                            tv_nickname.setText(inputName);
                        } else if (type == USER_WEIGHT) {
                            // Accepts digits with at most one dot, such as "65", "65.5" or "65.";
                            // a leading dot or a minus sign is refused and the old value is kept.
                            if (inputName.matches("^[0-9]+\\.?[0-9]*$")) {
                                tv_weight.setText(inputName);
                            } else {
                                Utils.toast("请输入正确的体重");
                            }
                        } else if (type == USER_INTRODUCE) {
                            tv_introduce.setText(inputName);
                        } else {
                            tv_height.setText(inputName);
                        }
                    } else {
                        Utils.toast("内容输入为空！");
                    }
                }
            });
            builder.show();
        } else if (id == GENDER_UPDATE) {


        } else if (id == USER_TEL) {
            // Unlike the other text dialogs, this one checks the entry's length before storing it.
            final EditText input = new EditText(this);
            input.setFocusable(true);
            input.setMaxLines(11);
            input.setInputType(192);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("输入").setIcon(0).setView(input)
                    .setNegativeButton("取消", null);
            builder.setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String inputName = input.getText().toString();
                            if (!TextUtils.isEmpty(inputName)) {
                                // This holds whenever this dialog was built.
                                if (id == USER_TEL) {
                                    System.out.println("---user_tel.length()-->" + inputName.length());
                                    // Only the length is checked, not that every character is a
                                    // digit; a rejected entry leaves user_tel and the display
                                    // unchanged.
                                    if (inputName.length() != 11) {
                                        Utils.toast("请输入正确的手机号！");
                                    } else {
                                        // Masked the same way as in initData, while user_tel keeps
                                        // the full number for sendData.
                                        user_tel = inputName;
                                        String bf = inputName.substring(0, inputName.length() - 8);
                                        String af = inputName.substring(8, inputName.length());
                                        tv_tel.setText(bf + "****" + af);
                                    }
                                }
                            } else {
                                Utils.toast("内容输入为空！");
                            }
                        }
                    });
            builder.show();
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Disconnects the chat client if present, then removes the stored LOGIN_TOKEN. commit
            // writes synchronously, so the token is gone before LoginInfo.logout runs and the
            // screen finishes with LOG_OUT, on which the main screen opens the login screen.
            case R.id.loginOff:
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().disconnect(false);
                SharedPreferences.Editor editor = DemoContext.getInstance().getSharedPreferences().edit();
                editor.remove("LOGIN_TOKEN");
                editor.commit();
                LoginInfo.getInstance(this).logout(this);
                setResult(LOG_OUT);
                finish();
                break;
            case R.id.rl_user_icon:
                // ChangeHeadDialogActivity hands back its result through its static tempfile and
                // picUrl, which onActivityResult reads.
                startActivityForResult(new Intent(this, ChangeHeadDialogActivity.class), CODE_TAKEPHOTO);
                break;
            case R.id.rl_nickname:
                showDialog(NICK_NAME);
                break;
            case R.id.rl_sex:
                // The chosen code comes back in the gender extra and is handled in
                // onActivityResult under GENDER_UPDATE.
                Intent intent = new Intent(this, ChangeSexActivity.class);
                startActivityForResult(intent, GENDER_UPDATE);
                break;
            case R.id.rl_birthday:
                showDialog(DATE_DIALOG);
                break;
            case R.id.rl_height:
                showDialog(USER_HEIGHT);
                break;
            case R.id.rl_weight:
                showDialog(USER_WEIGHT);
                break;
            case R.id.rl_tel:
                showDialog(USER_TEL);
                break;
            case R.id.tel:
                showDialog(USER_TEL);
                break;
            case R.id.rl_introduce:
                showDialog(USER_INTRODUCE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either request is acted on only with RESULT_OK; a cancelled pick keeps the current
        // picture and sex.
        if (CODE_TAKEPHOTO == requestCode) {
            // 拍照获取剪裁后的图片
            if (RESULT_OK == resultCode) {
                // The new picture is shown at once from the local file, while key takes the
                // uploaded reference that ensure will send.
                File file = ChangeHeadDialogActivity.tempfile;
                key = ChangeHeadDialogActivity.picUrl;
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(
                            file));
                    user_icon.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (GENDER_UPDATE == requestCode && RESULT_OK == resultCode) {
            // Same mapping as initData: sex stores the code, and only "1" or "0" change the label.
            String gender = data.getStringExtra("gender");
            if (!TextUtils.isEmpty(gender)) {
                sex = gender;
                if (gender.equals("1")) {
                    tv_sex.setText("男");
                } else if (gender.equals("0")) {
                    tv_sex.setText("女");
                }
            }
        }
    }

}
