/*
 * Robolectric tests of the app's first run and main screen, driven by helpers inherited from
 * AppTest such as login, startMain, settle and waitFor. One test walks a new user through the
 * guide pages to MainActivity, checks the user row the backend stored, and then logs in again from
 * the account list. The other tests cover tab switching, the post menu's result and the chat
 * connection. Screens are started by taking the intent a page asked for and building the target
 * activity from that intent.
 */
package com.ralnevo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.alibaba.fastjson.JSONObject;
import com.ralnevo.health.constvalues.CommonConfig;
import com.ralnevo.health.ui.activity.AccountLoginActivity;
import com.ralnevo.health.ui.activity.LeaderActivity;
import com.ralnevo.health.ui.activity.LeaderActivity2;
import com.ralnevo.health.ui.activity.LeaderActivity3;
import com.ralnevo.health.ui.activity.LeaderFinish;
import com.ralnevo.health.ui.activity.MainActivity;
import com.ralnevo.health.ui.activity.SignInMainActivity;
import com.ralnevo.health.ui.activity.UserInfoActivity;
import com.ralnevo.ui.fragment.ShowFragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppTest {

    /** Taps next on a guide page and starts the page it opens, as the platform would. */
    private static Activity next(Activity page, int button, Class<? extends Activity> expected) throws Exception {
        page.findViewById(button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void aNewUserGoesThroughTheGuideToTheMainScreenAndLaterLogsInStraightThere() throws Exception {
        login("4");
        Activity page = Robolectric.buildActivity(LeaderActivity.class).setup().get();
        // Picking womanBtn here is what the later checks of usersex "0" and the profile's sex text
        // rely on.
        page.findViewById(R.id.womanBtn).performClick();
        page = next(page, R.id.nextbtn, LeaderActivity2.class);
        page = next(page, R.id.nextbtn, LeaderActivity3.class);
        // The third page's button id is nextBtn, unlike the nextbtn on the first two.
        page = next(page, R.id.nextBtn, LeaderFinish.class);
        page.findViewById(R.id.jianfei).performClick();
        final Activity finish = page;
        finish.findViewById(R.id.nextbtn).performClick();
        // The finish page starts MainActivity only after an asynchronous step. peek waits without
        // consuming the intent, which the next line then takes.
        waitFor(() -> shadowOf(finish).peekNextStartedActivity() != null);
        Intent home = shadowOf(finish).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Together the two flags make MainActivity the root of a fresh task, so the guide pages
        // are no longer on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        JSONObject user = Backend.store.find("users", "userid", "4");
        assertEquals("1", user.getString("isNewUser"));
        assertEquals("0", user.getString("usersex"));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> "女".equals(((TextView) info.findViewById(R.id.sex)).getText().toString()));
        assertEquals("170", user.getString("userheight"));
        assertEquals("11", user.getString("parts"));

        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ListView list = (ListView) login.findViewById(R.id.lv_account);
        // The account list fills asynchronously. The fourth entry (position 3) is clicked, and
        // with the guide done the test expects MainActivity rather than the guide.
        waitFor(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFourTabsSwitch() throws Exception {
        login("1");
        MainActivity main = startMain();
        int[] tabs = {R.id.tab_show, R.id.tab_square, R.id.tab_message, R.id.tab_me};
        int[] pages = {R.id.bnav_rg_enlargeroadmap_progress, R.id.fragment_area, R.id.rl_reply, R.id.me_frag};
        // Walks the tabs from last to first. After each click exactly the matching page is shown,
        // so tabs[i] and pages[i] must stay index-aligned.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            settle();
            assertTrue(main.findViewById(tabs[i]).isSelected());
            assertTrue(main.findViewById(pages[i]).isShown());
            for (int j = 0; j < pages.length; j++) {
                assertEquals(i == j, main.findViewById(pages[j]).isShown());
            }
        }
    }

    @Test
    public void plusOpensThePostMenuAndAPunchInShowsThePunchInFeed() throws Exception {
        login("1");
        MainActivity main = startMain();
        main.findViewById(R.id.tab_me).performClick();
        main.findViewById(R.id.tab_post).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInMainActivity.class.getName(), menu.getComponent().getClassName());
        // receiveResult stands in for SignInMainActivity finishing with type "3". The show tab and
        // its punchin filter must end up selected, and ShowFragment.type must be back to the empty
        // string.
        shadowOf(main).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("type", "3"));
        settle();
        assertTrue(main.findViewById(R.id.tab_show).isSelected());
        assertTrue(main.findViewById(R.id.punchin).isSelected());
        assertEquals("", ShowFragment.type);
    }

    @Test
    public void chatConnectsAndTheCourseGroupsAreSynced() throws Exception {
        login("1");
        // The flag is cleared first, so the wait below can only pass once this startMain has
        // connected.
        CommonConfig.isRongCloudSuccess = false;
        startMain();
        waitFor(() -> CommonConfig.isRongCloudSuccess && RongIM.getInstance().getGroups().size() == 2);
        RongIMClient.Group group = RongIM.getInstance().getGroups().get(0);
        // Either id is accepted, so the test does not depend on the order getGroups returns.
        assertTrue(group.getId().equals("101") || group.getId().equals("103"));
    }

    @Test
    public void aTokenTheBackendDidNotIssueIsRefusedByTheChatService() throws Exception {
        login("1");
        Backend.store.login(Backend.store.find("users", "userid", "1"));
        // The flag starts true, so the final assertFalse passes only if connecting fails after the
        // second backend login above.
        CommonConfig.isRongCloudSuccess = true;
        startMain();
        settle();
        assertFalse(CommonConfig.isRongCloudSuccess);
    }
}
