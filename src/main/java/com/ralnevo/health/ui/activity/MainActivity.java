package com.ralnevo.health.ui.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The main screen.
 */
public class MainActivity extends BaseActivity {

    public static void goMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
