// Stand-in for ShareSDK's OnekeyShare (not served). No share platforms or sign-in stand behind it:
// show() hands the title, text and link to the platform's share sheet (an ACTION_SEND chooser).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private boolean ssoDisabled;
    private int notificationIcon;
    private String notificationTitle;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;
    private String comment;

    /** Platform sign-in is not rebuilt, so there is no SSO to turn off; kept. */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setNotification(int icon, String title) {
        notificationIcon = icon;
        notificationTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Opens the share sheet: subject = title, text = text then the link (url, else titleUrl). */
    public void show(Context context) {
        String link = url != null ? url : titleUrl;
        String body = text == null ? "" : text;
        if (link != null && !body.contains(link)) {
            body = body.length() == 0 ? link : body + " " + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
