/*
 * Keeps the signed-in session in one shared instance that mirrors seven values stored in
 * SecurePreferences. getInstance creates that instance on first use and loads it from storage.
 * update overwrites both memory and storage, and logout removes the stored keys, nulls the fields
 * and drops a valid WeChat authorization through ShareSDK. read, update, logout and isFirstLogin
 * must all use the same key names.
 */
package com.ralnevo.health.entity;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.ralnevo.health.HealthApp;
import com.ralnevo.health.utils.SecurePreferences;

public class LoginInfo {

    /**
     * Created lazily in getInstance and never reset, so after the first call every caller shares
     * this one object, even across logout.
     */
    private static LoginInfo sInstance;

    private String userid;

    private String isNewUser;//0：老用户  1：新用户

    private String type;

    private String usertoken;

    private String nickname;

    private String rongtoken;

    private String userheadportrait;

    private LoginInfo() {
    }

    /**
     * Returns null for a null context before creating anything; otherwise it loads from storage
     * once, and later calls only return the cached instance.
     */
    public static LoginInfo getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (sInstance == null) {
            sInstance = new LoginInfo();
            sInstance.read(context);
        }
        return sInstance;
    }

    private void read(Context context) {
        SecurePreferences sp = new SecurePreferences(context);

        // 读取登录id
        userid = sp.getString("_userid", null);
        // 读取登录类型
        type = sp.getString("_type", null);
        // 读取用户ｔｏｋｅｎ
        usertoken = sp.getString("_user_token", null);
        // 读取昵称
        nickname = sp.getString("_nick_name", null);
        // 读取融云token
        rongtoken = sp.getString("_rong_token", null);
        // 是否新用户
        isNewUser = sp.getString("_is_newer", null);
        //读取用户头像
        userheadportrait = sp.getString("_user_headportrait", null);
    }

    // 登录成功后调用
    public void update(Context context, String id, String _type, String _token, String _rongtoken, String _isNewUser, String _nickname, String _userheadportrait) {
        LoginInfo login = LoginInfo.getInstance(context);
        // 保留登录id
        login.userid = id;
        // 保留登录类型
        login.type = _type;
        // 保留usertoken
        login.usertoken = _token;
        // 融云token
        login.rongtoken = _rongtoken;
        // 新老用户标示
        login.isNewUser = _isNewUser;
        // 昵称
        login.nickname = _nickname;

        // 用户头像
        login.userheadportrait = _userheadportrait;

        SecurePreferences sp = new SecurePreferences(context);
        // All seven values are chained into one editor that ends in commit, under the same keys
        // read loads from.
        sp.edit().putString("_userid", id).putString("_type", _type).putString("_user_token", _token).
                putString("_rong_token", login.rongtoken).putString("_is_newer", _isNewUser).putString("_nick_name", login.nickname)
                .putString("_user_headportrait", login.userheadportrait).commit();
    }

    /**
     * 退出登录
     */
    public void logout(Context context) {
        // 删除登陆标识
        SecurePreferences sp = new SecurePreferences(context);
        sp.edit().remove("_userid").remove("_type").remove("_user_token")
                .remove("_rong_token").remove("_is_newer").remove("_nick_name")
                .remove("_user_headportrait")
                .commit();
        // The stored keys are removed before the fields are nulled; both must be cleared, or the
        // next process start would read the old session back.
        LoginInfo login = LoginInfo.getInstance(context);
        // 注销登录id
        login.userid = null;
        // 注销登录类型
        login.type = null;
        // 注销用户token
        login.usertoken = null;
        // 融云token
        login.rongtoken = null;
        // 注销新老用户
        login.isNewUser = null;
        // 昵称
        login.nickname = null;
        // 用户头像
        login.userheadportrait = null;
        // The WeChat account is removed only when ShareSDK reports that platform as valid.
        if (ShareSDK.getPlatform(Wechat.NAME).isValid()) {
            //移除微信authorizing
            ShareSDK.getPlatform(Wechat.NAME).removeAccount();
        }
    }

    /**
     * Signed in means the cached instance has a non-empty userid; the context must be non-null,
     * because getInstance returns null for a null context.
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(LoginInfo.getInstance(context).userid);
    }

    public String getUsertoken() {
        return usertoken;
    }

    public void setUsertoken(String _token) {
        usertoken = _token;
    }

    //是否首次登录
    public static String isFirstLogin() {
        // Reads storage directly through HealthApp.ctx instead of the cached field, and returns
        // "0" when the key is missing, for example after logout.
        SecurePreferences sp = new SecurePreferences(HealthApp.ctx);
        return sp.getString("_is_newer", "0");
    }

    public String getUserid() {
        return userid;
    }

    /**
     * This setter, setUsertoken and setRongtoken change memory only; the stored value stays until
     * the next update or logout.
     */
    public void setIsNewUser(String _isNewUser) {
        this.isNewUser = _isNewUser;
    }

    public String getIsNewUser() {
        return this.isNewUser;
    }

    public String getUserName() {
        return nickname;
    }

    public String getAvatar() {
        return userheadportrait;
    }

    public String getRongtoken() {
        return rongtoken;
    }

    public void setRongtoken(String rongtoken) {
        this.rongtoken = rongtoken;
    }

    public String getType() {
        return type;
    }
}
