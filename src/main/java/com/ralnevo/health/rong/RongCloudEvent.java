/*
 * Keeps one lazily created listener for the whole process; init creates it and getInstance returns
 * null until then. setOtherListener registers it with RongIM, after which onChanged runs on every
 * status change.
 */
package com.ralnevo.health.rong;

import android.content.Context;

import com.ralnevo.health.constvalues.CommonConfig;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Listens to the chat connection once it is open, so CommonConfig.isRongCloudSuccess follows it.
 */
public class RongCloudEvent implements RongIMClient.ConnectionStatusListener {

    private static RongCloudEvent instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new RongCloudEvent();
        }
    }

    public static RongCloudEvent getInstance() {
        return instance;
    }

    public void setOtherListener() {
        RongIM.getInstance().setConnectionStatusListener(this);
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatus status) {
        // Any status but CONNECTED clears the flag.
        CommonConfig.isRongCloudSuccess = status == RongIMClient.ConnectionStatus.CONNECTED;
    }
}
