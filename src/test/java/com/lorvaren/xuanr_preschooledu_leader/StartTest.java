/*
 * Walks a first launch end to end. The launcher intent must open the intro pager, whose start
 * button leads to login; login rejects empty and wrong input, then succeeds with the remember
 * switch on and lands on home. The test then checks the remembered fields on a fresh login screen
 * and that each bottom tab shows only its own fragment. It also checks that a login with remember
 * off leaves the switch off, and that two back presses finish home and kill the process.
 */
package com.lorvaren.xuanr_preschooledu_leader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.lorvaren.xuanr_preschooledu_leader.usercenter.LoginActivity;

import org.junit.BeforeClass;
import standin.StandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.Callable;

/**
 * The custom runner keeps the com.caucho classes outside the sandbox; native graphics lets
 * Ui.screenshot draw the home screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // StandIn.fresh is called once, before the class's only test.
        StandIn.fresh();
    }

    @Test
    public void launcherPagesToLoginLogsInAndSwitchesAllTabs() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms the manifest's launcher entry is the intro screen before building it from that
        // same intent.
        assertEquals(IntroductoryActivity.class.getName(), launch.getComponent().getClassName());
        IntroductoryActivity intro = Robolectric.buildActivity(IntroductoryActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.introductory_vp);
        // Moves through the intro pages 1 to 3 before pressing start.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
        }
        intro.findViewById(R.id.start_btn).performClick();
        assertTrue(intro.isFinishing());
        // Ui.next waits for the intent the intro started and builds that activity.
        final LoginActivity login = Ui.next(intro, LoginActivity.class);

        final EditText account = (EditText) login.findViewById(R.id.login_edt_useraccount);
        final EditText password = (EditText) login.findViewById(R.id.login_edt_pwd);
        login.findViewById(R.id.login_btn_login).performClick();
        Ui.waitForToast("请将登录信息输入完整！");

        account.setText("leader01");
        password.setText("wrong");
        login.findViewById(R.id.login_btn_login).performClick();
        Ui.waitForToast("用户名或密码错误");
        // After the failed reply, the wait ends only once the password is cleared and the button
        // accepts clicks again, so the next attempt is not lost.
        Ui.waitForRepliesToEnd();
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return password.getText().length() == 0 && login.findViewById(R.id.login_btn_login).isClickable();
            }
        });

        password.setText("123456");
        ((ToggleButton) login.findViewById(R.id.remember_tBtn)).setChecked(true);
        login.findViewById(R.id.login_btn_login).performClick();
        // Follows to home first, then checks that login finished itself.
        HomeActivity home = Ui.next(login, HomeActivity.class);
        assertTrue(login.isFinishing());
        Ui.waitForToast("登录成功！");
        Ui.waitForRepliesToEnd();
        // the remembered account fills the next login
        LoginActivity again = Ui.start(LoginActivity.class, null);
        assertEquals("leader01", ((EditText) again.findViewById(R.id.login_edt_useraccount)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.login_edt_pwd)).getText().toString());

        ViewGroup indicator = (ViewGroup) home.findViewById(R.id.indicator);
        // The order ends on tab 0, so the first tab is shown again after being hidden; each click
        // must leave exactly the clicked fragment of the five visible.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            indicator.getChildAt(tab).performClick();
            Ui.settle();
            for (int i = 0; i < 5; i++) {
                assertEquals("tab " + tab + " shows fragment " + i, i == tab, !HomeActivity.mFragments[i].isHidden());
            }
        }
        assertFalse(home.isFinishing());
        Ui.screenshot(home, "home");
        // a login with remember off leaves the switch off on the next login
        ((ToggleButton) again.findViewById(R.id.remember_tBtn)).setChecked(false);
        again.findViewById(R.id.login_btn_login).performClick();
        Ui.next(again, HomeActivity.class);
        // A fresh login screen reads the saved switch state back.
        assertFalse(((ToggleButton) Ui.start(LoginActivity.class, null).findViewById(R.id.remember_tBtn)).isChecked());

        // back twice leaves the app
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only warns and leaves home open; the second press on the same home
        // finishes it and kills the process.
        Ui.waitForToast("再按一次退出程序");
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
