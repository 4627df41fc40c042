/*
 * Holds app-wide values in one class: fixed key strings, a toast duration, and public static
 * fields that any code can read and overwrite. The writable fields are a login-state flag,
 * location strings, a machine id and several message counters. There are no instances and no
 * methods, so all state lives on the class itself and is shared for the life of the process.
 */
package com.ralnevo.health.constvalues;

/**
 * 通用配置
 */
public class CommonConfig {
    public static final int TOAST_DURATION = 3000; // toast显示时间（ms）
    /**
     * Each key string is fixed; the user-related keys below it all begin with an underscore.
     */
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_NICK_NAME = "_nick_name";
    public static final String KEY_USER_HEADPORTRAIT = "_user_headportrait";
    public static final String KEY_USER_ID = "_userid";
    public static final String KEY_RONG_TOKEN = "_rong_token";
    public static final String KEY_TYPE = "_type";
    public static final String KEY_IS_NEWER = "_is_newer";
    public static final String KEY_USER_TOKEN = "_user_token";
    /**
     * Each of these keys has a value identical to its constant name.
     */
    public static final String IS_FIRST_DAILYFRAGMENT = "IS_FIRST_DAILYFRAGMENT";
    public static final String IS_FIRST_MAINACTIVITY = "IS_FIRST_MAINACTIVITY";
    public static final String IS_FIRST_SIGNINACTIVITY = "IS_FIRST_SIGNINACTIVITY";
    public static final String IS_FIRST_SIGNINMAINACTIVITY = "IS_FIRST_SIGNINMAINACTIVITY";

    /**
     * 是否是融云服务器登陆状态
     */
    public static boolean isRongCloudSuccess = false;
    public static String leancloudAppid = "YOUR_LEANCLOUD_APP_ID";
    public static String leancloudAppkey = "YOUR_LEANCLOUD_APP_KEY";
    /**
     * Latitude and longitude stay null until some code assigns them, unlike address, which starts
     * with a default.
     */
    public static String latitude;
    public static String longitude;
    public static String address = "示例市示例区示例路";
    /**
     * Each of these constants holds its own field name as its value, so the name and the string
     * can be used interchangeably.
     */
    public static final String openid = "openid";
    public static final String unionid = "unionid";
    public static final String nickname = "nickname";
    public static final String headimgurl = "headimgurl";

    /**
     * Null until assigned, because it has no initializer.
     */
    public static String machineId;
    public static final String data = "data";
    public static final String ispublic = "ispublic";
    public static final String introduce = "introduce";
    public static final String portrait = "portrait";
    public static final String sex = "sex";
    public static final String systemType = "systemType";
    // 系统消息的数量
    public static int systemnum;
    /**
     * Both counters start at 0 as int defaults and change only when other code writes them.
     */
    public static int unread;
    public static int total;
    // 圈子收到的讨论的数量
    public static int replynum;
    // 圈子收到的赞的数量
    public static int favoritenum;
}
