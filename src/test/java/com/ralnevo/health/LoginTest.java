/*
 * Robolectric tests for the account-picker login screen, which lists the backend's test accounts
 * and logs in the one tapped. launcher opens the screen and waits for the list to fill, and tap
 * clicks a row by position, so each test runs in that order. The tests check that every user is
 * listed once, that an existing user reaches the main screen with the stored session filled in,
 * that a new user goes to the guide and that a wrong password leaves the screen and the session
 * empty.
 */
package com.ralnevo.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import backend.Backend;

import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.TestAccount;
import com.ralnevo.health.ui.activity.AccountLoginActivity;
import com.ralnevo.health.ui.activity.LeaderActivity;
import com.ralnevo.health.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

public class LoginTest extends AppTest {

    /**
     * Returns only once the account list has at least one row, so tap never indexes an empty
     * adapter.
     */
    private AccountLoginActivity launcher() throws Exception {
        final AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_account);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    private static void tap(AccountLoginActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_account);
        // Builds a fresh row view for the position and clicks it, so the click works without the
        // list ever being laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void listsEachTestAccountOnce() throws Exception {
        ListView list = (ListView) launcher().findViewById(R.id.lv_account);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TestAccount) list.getAdapter().getItem(i)).name);
        }
        // The row count equals the size of the users table, and the set of names is the same size,
        // so no account appears twice.
        assertEquals(Backend.store.table("users").size(), list.getAdapter().getCount());
        assertEquals(list.getAdapter().getCount(), names.size());
        assertTrue(names.contains("test01"));
    }

    @Test
    public void tappingAnAccountLogsInAndOpensTheMainScreen() throws Exception {
        AccountLoginActivity activity = launcher();
        tap(activity, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        LoginInfo info = LoginInfo.getInstance(activity);
        assertEquals("1", info.getUserid());
        assertEquals("小明", info.getUserName());
        assertEquals(Backend.store.find("users", "userid", "1").getString("usertoken"), info.getUsertoken());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // assertEquals on the whole flags value means the intent carries exactly these two flags,
        // clearing the back stack under the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void aNewUserGoesToTheGuide() throws Exception {
        AccountLoginActivity activity = launcher();
        // Position 3 is the account these tests treat as a new user, whose login leads to the
        // guide instead of the main screen.
        tap(activity, 3);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", LoginInfo.getInstance(activity).getIsNewUser());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheScreenStays() throws Exception {
        AccountLoginActivity activity = launcher();
        // The stored password is changed after the list has loaded, so the tapped account's saved
        // password no longer matches.
        Backend.store.find("users", "name", "test01").put("password", "changed");
        tap(activity, 0);
        // The test waits until the latest dialog has closed, so the refused login has finished
        // before the session and next activity are checked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(LoginInfo.getInstance(activity).getUserid());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
