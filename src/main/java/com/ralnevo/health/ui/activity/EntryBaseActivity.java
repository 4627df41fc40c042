package com.ralnevo.health.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the entry screens (login and the guide pages), which show no title bar.
 */
public class EntryBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
