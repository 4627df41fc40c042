package com.ralnevo.health.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ralnevo.health.HealthApp;

/**
 * Toasts and confirm dialogs shown to the user.
 */
public class MessageUtils {

    public static void showToast(String msg) {
        showToast(HealthApp.ctx, msg);
    }

    public static void showToast(int resId) {
        showToast(HealthApp.ctx.getString(resId));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, String title, String msg,
                                  DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
    }
}
