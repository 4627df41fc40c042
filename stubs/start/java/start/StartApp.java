// Starts the app in Robolectric, its host here: the backend replacement runs on loopback,
// Robolectric creates HealthApp and the launcher activity that the manifest names, and what the
// screen shows is printed. Then it goes on as a user would: it taps the account named by the
// system property account (test01 by default) and prints the next screen.
// Run: mvn -q test -Dtest=StartApp
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startBackend() throws Exception {
        System.out.println("backend replacement at " + Backend.start());
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        settle();
        print(screen);
        ListView accounts = (ListView) find(screen.getWindow().getDecorView(), ListView.class);
        String wanted = System.getProperty("account", "test01");
        for (int i = 0; accounts != null && i < accounts.getAdapter().getCount(); i++) {
            View row = accounts.getAdapter().getView(i, null, accounts);
            if (text(row).contains(wanted)) {
                System.out.println("> tap " + wanted);
                accounts.performItemClick(row, i, i);
                break;
            }
        }
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            settle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("(no next screen)");
            return;
        }
        Activity nextScreen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        settle();
        print(nextScreen);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName() + " " + (screen.getTitle() == null ? "" : screen.getTitle()));
        System.out.println(text(screen.getWindow().getDecorView()));
    }

    /** The text of the views that show, one line a text view, lists as their rows. */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.append(text(list.getAdapter().getView(i, null, list)).replace("\n", "  ").trim()).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        return out.toString();
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
