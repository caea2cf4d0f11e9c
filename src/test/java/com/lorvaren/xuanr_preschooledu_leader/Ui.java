package com.lorvaren.xuanr_preschooledu_leader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.usercenter.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Drives the app's screens in tests: waits for server replies, follows started activities. */
public final class Ui {

    /**
     * Runs the main looper until the condition holds (server replies arrive on other threads); the
     * looper's clock moves on with the time waited.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until no thread that carried a server reply is still running a message loop. */
    public static void waitForRepliesToEnd() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    boolean loop = false;
                    boolean reply = false;
                    for (StackTraceElement frame : stack) {
                        loop |= frame.getClassName().equals("android.os.Looper") && frame.getMethodName().endsWith("loop");
                        reply |= frame.getClassName().startsWith("com.lorvaren.xuanr_preschooledu_leader.server.ServerDao");
                    }
                    if (loop && reply) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Fails if a log line holds the stored session. */
    public static void assertSessionNotLogged() {
        String session = (String) AccessTokenKeeper.readAccessToken(RuntimeEnvironment.getApplication()).get("SESSION");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertTrue(item.msg, item.msg == null || !item.msg.contains(session));
        }
    }

    /** Lets the app run for a moment of its own time: posted and shortly delayed work is done. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void waitForText(final View root, final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return findText(root, text) != null;
            }
        });
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The first TextView under root whose text contains text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the list row at position (the header of an XListView is position 0). */
    public static void clickItem(android.widget.AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The view of the page a ViewPager of fragments shows now. */
    public static View page(android.support.v4.app.FragmentActivity activity, int pagerId) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(pagerId);
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pagerId + ":" + pager.getCurrentItem()).getView();
    }

    /** Taps the "load more" footer of an XListView. */
    public static void loadMore(android.widget.ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** A row of a list as its adapter draws it now. */
    public static View row(android.widget.AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of the TextView id in view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The next activity the app started, waiting for it, created and resumed. */
    public static <T extends Activity> T next(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertTrue("started " + started[0].getComponent(),
                started[0].getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        settle();
        return activity;
    }

    /** Logs in through LoginActivity as the seed leader and returns the home screen. */
    public static HomeActivity login(String user, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_edt_useraccount)).setText(user);
        ((EditText) login.findViewById(R.id.login_edt_pwd)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        return next(login, HomeActivity.class);
    }

    /** Sends a JPush custom message as the push service delivers it to the app's receiver. */
    public static void push(String contentType, String type, String imgurl, String comefrom) {
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", contentType, type, imgurl, comefrom);
    }

    /** Sends a JPush broadcast of the action with the extras the app's receiver reads. */
    public static void push(String action, String contentType, String type, String imgurl, String comefrom) {
        Intent push = new Intent(action);
        push.putExtra("cn.jpush.android.TITLE", "新通知");
        push.putExtra("cn.jpush.android.MESSAGE", "冬季体检安排");
        push.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "新通知");
        push.putExtra("cn.jpush.android.ALERT", "冬季体检安排");
        push.putExtra("cn.jpush.android.CONTENT_TYPE", contentType);
        push.putExtra("cn.jpush.android.EXTRA",
                "{\"imgurl\":\"" + imgurl + "\",\"comefrom\":\"" + comefrom + "\",\"type\":\"" + type + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        settle();
    }

    /** Saves the screen of the activity as a PNG under target/screenshots (native graphics only). */
    public static void screenshot(Activity activity, String name) throws Exception {
        View view = root(activity);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
