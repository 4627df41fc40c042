/*
 * Hosts four tab pages in one container and switches between them by hiding and showing rather
 * than replacing; current tracks the shown tab. onCreate also opens the chat connection with the
 * stored token, loads group info and fetches unread counts into CommonConfig. onActivityResult
 * sorts incoming results: a logout ends the screen, and the post menu sets the Show feed type.
 * Other results mark the feeds for reload and are passed to every page and nested page.
 */
package com.ralnevo.health.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.R;
import com.ralnevo.health.constvalues.CommonConfig;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.rong.RongManager;
import com.ralnevo.ui.fragment.LastestFragment;
import com.ralnevo.ui.fragment.MeFragment;
import com.ralnevo.ui.fragment.MessageFragment;
import com.ralnevo.ui.fragment.PunchinFragment;
import com.ralnevo.ui.fragment.ShowFragment;
import com.ralnevo.ui.fragment.SquareFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the Show, Square, Message and Me tabs and the "+" that opens the post menu.
 * Adapters and detail screens start screens for result through it; it hands the results on to
 * the pages.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the post menu, matched in onActivityResult before results are passed on.
     */
    private static final int REQUEST_POST = 7000;
    /**
     * The order matches tabButtons and the tags "tab0" to "tab3"; index 3 is the Me tab that
     * selectMe opens.
     */
    private final Fragment[] tabs = {new ShowFragment(), new SquareFragment(), new MessageFragment(), new MeFragment()};
    private TextView[] tabButtons;
    /**
     * -1 means no tab is shown yet, so the first select hides nothing and skips the refresh.
     */
    private int current = -1;

    public static void goMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every screen beneath, leaving this as the only
        // screen in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabButtons = new TextView[]{(TextView) findViewById(R.id.tab_show), (TextView) findViewById(R.id.tab_square),
                (TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_me)};
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabButtons[i].setOnClickListener(this);
            // after a recreate the manager has restored the tabs; they are taken back, not added again
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                tabs[i] = restored;
                // All tabs start hidden, and select(0) then shows the first one.
                ft.hide(restored);
            } else {
                ft.add(R.id.main_content, tabs[i], "tab" + i).hide(tabs[i]);
            }
        }
        ft.commit();
        findViewById(R.id.tab_post).setOnClickListener(this);
        select(0);
        RongManager rongManager = RongManager.getInstance(this);
        rongManager.open(this, LoginInfo.getInstance(this).getRongtoken());
        rongManager.getGroupInfo();
        loadNotReadNum();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_post) {
            startActivityForResult(new Intent(this, SignInMainActivity.class), REQUEST_POST);
            return;
        }
        for (int i = 0; i < tabButtons.length; i++) {
            if (tabButtons[i] == v) {
                select(i);
            }
        }
    }

    /** 打开"我"页 */
    public void selectMe() {
        select(3);
    }

    private void select(int index) {
        // Tapping the tab already shown does nothing, not even a refresh.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(tabs[current]);
            tabButtons[current].setSelected(false);
        }
        ft.show(tabs[index]).commit();
        if (current >= 0) {
            // a tab shown again refreshes what it shows, as on a resume (the Message tab's badges)
            tabs[index].onResume();
        }
        tabButtons[index].setSelected(true);
        current = index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This check comes before the request codes, so a logout result from any screen started
        // here ends this one.
        if (resultCode == UserInfoActivity.LOG_OUT) {
            // logged out on the profile screen: the login screen replaces this one
            startActivity(new Intent(this, AccountLoginActivity.class));
            finish();
            return;
        }
        if (requestCode == REQUEST_POST) {
            if (resultCode == RESULT_OK && data != null) {
                // The chosen type goes into a static field on ShowFragment, and the Show tab is
                // brought to the front.
                ShowFragment.type = data.getStringExtra("type");
                LastestFragment.isFirst = false;
                PunchinFragment.isFirst = false;
                select(0);
            }
            return;
        }
        // Requests started by a page carry that page's index in the upper 16 bits; for example
        // 0x10005 shifted right by 16 gives 1, so such a result is skipped here and is not
        // delivered twice.
        if ((requestCode >> 16) != 0) {
            // started by a page itself: the support library already handed it back
            return;
        }
        if (resultCode == RESULT_OK) {
            // a detail screen changed something: the feeds reload when they show again
            LastestFragment.isFirst = false;
            PunchinFragment.isFirst = false;
        }
        // Results of requests this activity started reach every page, hidden ones included, so a
        // page that started a request through the activity still receives its result.
        passOn(getSupportFragmentManager().getFragments(), requestCode, resultCode, data);
    }

    /**
     * Walks the pages depth-first, giving each page its result before its child pages; null lists
     * and null entries are skipped.
     */
    private static void passOn(List<Fragment> fragments, int requestCode, int resultCode, Intent data) {
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                passOn(fragment.getChildFragmentManager().getFragments(), requestCode, resultCode, data);
            }
        }
    }

    /** 未读的回复、赞和关注、系统消息数，给消息页的角标 */
    private void loadNotReadNum() {
        StringRequest request = new StringRequest(Request.Method.POST, ConstUtil.notreadnum, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject map = JSON.parseObject(response);
                JSONObject data = map.getJSONObject("data");
                // Counts are stored only when the state is 1000 and data is present; getIntValue
                // gives 0 for a missing key.
                if (map.getIntValue("state") == 1000 && data != null) {
                    CommonConfig.replynum = data.getIntValue("replynum");
                    CommonConfig.favoritenum = data.getIntValue("favoritenum");
                    CommonConfig.systemnum = data.getIntValue("systemnum");
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the previous counts in CommonConfig unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", LoginInfo.getInstance(ctx).getUserid());
                params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
                return params;
            }
        };
        RequestManager.getInstance(this).addToRequestQueue(request, getClass().getSimpleName());
    }
}
