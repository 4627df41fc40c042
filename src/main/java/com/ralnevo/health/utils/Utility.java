package com.ralnevo.health.utils;

import android.content.Context;

/**
 * Keeps the one loading dialog of the app: a new one replaces the one showing.
 */
public class Utility {

    private static LoadingDialog loadingDialog;

    public static void showLoadingDialog(Context context, String msg) {
        cancelLoadingDialog();
        loadingDialog = new LoadingDialog(context, msg);
        loadingDialog.show();
    }

    public static void cancelLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}
