/*
 * Two helpers that open the ShareSDK one-key share dialog. Each one initialises ShareSDK, disables
 * SSO during authorisation, and sets the notification icon and app name before showing the dialog.
 * They differ only in where the share content comes from.
 */
package com.ralnevo.health.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnevo.health.R;

public class ShareUtils {
    /**
     * The text, image URL and target URL come from the caller, while the title and title link are
     * fixed.
     */
    public static void showShare(Context context, String text, String imgurl, String url) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
        // title标题
        oks.setTitle("健身坊-掌上私教");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText(text);
        // imageUrl是图片的网络地址
        oks.setImageUrl(imgurl);
        // url是分享链接
        oks.setUrl(url);
        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Every field, including the comment and site link, is filled with fixed sample values, so
     * callers cannot change what is shared.
     */
    public static void showShare(Context context) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
        // title标题
        oks.setTitle("健身坊-私人教练");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText("我是分享文本");
        // imageUrl是图片的网络地址
        oks.setImageUrl("http://dh10.kimg.cn/www/meinv/b/8c/bf8c10fe0969b908c4aa8969d179cc14-71bbde");
        // url是分享链接
        oks.setUrl("http://sharesdk.cn");
        // comment是对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(context);
    }
}
