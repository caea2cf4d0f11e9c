/*
 * Each test logs in as leader01 on freshly reseeded backend data and switches the home screen to
 * the user-centre tab, whose indicator view carries tag 4. It then drives one area: header and
 * coin balance, settings and logout, the letter box, feedback, profile edits, or password change.
 * The backend field lets a test read the server's tables to confirm what the app sent. context is
 * the Robolectric application and is used to read and write AccessTokenKeeper's stored values.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;
import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.Ui;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import standin.BackendServer;
import standin.StandIn;

@RunWith(AppTestRunner.class)
public class UserCentreTest {
    /**
     * StandIn.fresh hands back the same server each time with its data reseeded, so table reads
     * see only this test's writes.
     */
    private BackendServer backend;
    private HomeActivity home;
    private Context context;

    @Before
    public void loginAndOpenUserCentre() throws Exception {
        backend = StandIn.fresh();
        context = RuntimeEnvironment.getApplication();
        home = Ui.login("leader01", "123456");
        // findViewWithTag compares with equals, so the tab's tag must be the Integer 4, not the
        // string "4".
        home.findViewById(R.id.indicator).findViewWithTag(4).performClick();
        Ui.settle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headerAndCoinBalance() {
        assertEquals("王老师", text(home, R.id.usernickname));
        assertEquals("用心陪伴每一个孩子", text(home, R.id.signname_tv));
        home.findViewById(R.id.mycollection_layout).performClick();
        // The collection entry answers with this toast.
        Ui.waitForToast("您好！该板块正在建设，敬请期待。");
        // a later login replaces the session this screen was made with
        Ui.login("leader01", "123456");
        home.findViewById(R.id.mytongbi).performClick();
        // The condition also requires cur_num in the latest dialog, so a dialog without the coin
        // view does not satisfy it.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.cur_num) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前剩余童币：120", ((TextView) dialog.findViewById(R.id.cur_num)).getText().toString());
    }

    @Test
    public void settingsAreKeptAndLogoutQuits() {
        // a stored sound that cannot be opened
        AccessTokenKeeper.writeSound(context, "content://media/internal/audio/media/404");
        home.findViewById(R.id.setting_btn).performClick();
        SettingActivity setting = Ui.next(home, SettingActivity.class);
        // The stored sound cannot be opened, and the screen shows 无 for it.
        assertEquals("无", text(setting, R.id.music_name));
        ToggleButton disturb = (ToggleButton) setting.findViewById(R.id.miandarao_btn);
        ToggleButton mute = (ToggleButton) setting.findViewById(R.id.jingyin_btn);
        ToggleButton sound = (ToggleButton) setting.findViewById(R.id.shengyin_btn);
        ToggleButton shake = (ToggleButton) setting.findViewById(R.id.zhendong_btn);
        assertTrue(sound.isChecked());
        assertTrue(shake.isChecked());
        disturb.performClick();
        mute.performClick();
        shake.performClick();
        // Each toggle is written to AccessTokenKeeper as soon as it is clicked, while the screen
        // is still open.
        assertTrue(AccessTokenKeeper.readDisturb(context));
        assertTrue(AccessTokenKeeper.readMute(context));
        // Sound was never clicked; switching mute on also cleared it.
        assertFalse(sound.isChecked());
        assertFalse(AccessTokenKeeper.readShake(context));

        setting.findViewById(R.id.exit).performClick();
        // Logout goes through the confirm dialog that the exit button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Ui.waitFor(() -> home.isFinishing());
        // After logout the stored SESSION reads as an empty string.
        assertEquals("", AccessTokenKeeper.readAccessToken(context).get("SESSION"));
        // Robolectric's ShadowProcess records the kill of this process id instead of ending the
        // test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // logged out, the user centre's login view opens the login
        HomeActivity again = Ui.start(HomeActivity.class, null);
        again.findViewById(R.id.indicator).findViewWithTag(4).performClick();
        Ui.settle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.login).getVisibility());
        again.findViewById(R.id.login).performClick();
        Ui.next(again, LoginActivity.class);
    }

    @Test
    public void letterBoxMarksLettersRead() {
        home.findViewById(R.id.letterbox_layout).performClick();
        LeaderLetterBoxActivity box = Ui.next(home, LeaderLetterBoxActivity.class);
        final ListView list = (ListView) box.findViewById(R.id.xListView);
        // Count 4 is two letters plus the list's two extra positions.
        Ui.waitFor(() -> list.getAdapter().getCount() == 4);
        // A null convertView makes the adapter build a fresh row, so the row reflects the
        // adapter's current data rather than a view on screen.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("关于午睡时间的建议", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_sign).getVisibility());

        Ui.clickItem(list, 1);
        LeaderLetterInfoActivity letter = Ui.next(box, LeaderLetterInfoActivity.class);
        Ui.waitForText(Ui.root(letter), "希望中午的午睡时间能延长半小时。");
        assertEquals("豆豆妈妈", text(letter, R.id.name));
        // Opening the first letter hides its mark while the second keeps its own, so only the
        // opened letter changes.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.item_sign).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.item_sign).getVisibility());
        Ui.assertSessionNotLogged();
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsText() {
        home.findViewById(R.id.about_tongmi).performClick();
        // The activity is built from the intent the click started, through a controller the test
        // keeps so it can pause and resume the screen below.
        ActivityController<AboutTongMiActivity> controller = Robolectric.buildActivity(AboutTongMiActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AboutTongMiActivity about = controller.get();
        ((ViewPager) about.findViewById(R.id.vPager)).setCurrentItem(1);
        Ui.settle();
        // leaving and coming back keeps the feedback page
        controller.pause().resume();
        Ui.settle();
        assertEquals(1, ((ViewPager) about.findViewById(R.id.vPager)).getCurrentItem());
        final EditText suggest = (EditText) about.findViewById(R.id.suggest_edt);
        about.findViewById(R.id.btn_send).performClick();
        Ui.waitForToast("建议不能为空!");

        suggest.setText("希望增加家长开放日");
        about.findViewById(R.id.btn_send).performClick();
        Ui.waitForToast("提交成功，感谢您的反馈！");
        Ui.waitForRepliesToEnd();
        // The field must then be empty, and the backend must hold the sent text as the first row
        // of its suggestions table.
        Ui.waitFor(() -> suggest.getText().length() == 0);
        List<Map<String, Object>> sent = backend.backend().table("suggestions");
        assertEquals("希望增加家长开放日", sent.get(0).get("content"));
    }

    @Test
    public void profileUpdatesNameAndHeadPicture() throws Exception {
        home.findViewById(R.id.personal_profile).performClick();
        PersonalProfileActivity profile = Ui.next(home, PersonalProfileActivity.class);
        ((EditText) profile.findViewById(R.id.nickname_edt)).setText("王妈妈");
        profile.findViewById(R.id.btn_save).performClick();
        Ui.waitForToast("修改成功");
        // The home header, in a separate activity, shows the new nickname too.
        Ui.waitFor(() -> "王妈妈".equals(text(home, R.id.usernickname)));
        assertEquals("王妈妈", backend.backend().table("leaders").get(0).get("nick_name"));

        // A 40 by 40 PNG is registered at a content URI in Robolectric's content resolver, so the
        // app reads real image bytes when the pick returns that URI.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        profile.findViewById(R.id.head_layout).performClick();
        // Tapping the head starts an ACTION_PICK for a result, and receiveResult hands back the
        // registered URI as if it had been chosen.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Ui.waitForToast("头像修改成功");
        String url = (String) AccessTokenKeeper.readAccessToken(context).get("picture");
        // The stored picture address points at the local backend and ends in .jpg, even though a
        // PNG was picked.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith(".jpg"));
    }

    @Test
    public void changePasswordFromProfile() throws Exception {
        home.findViewById(R.id.personal_profile).performClick();
        PersonalProfileActivity profile = Ui.next(home, PersonalProfileActivity.class);
        profile.findViewById(R.id.change_password).performClick();
        Changepassword change = Ui.next(profile, Changepassword.class);
        ((EditText) change.findViewById(R.id.oldPwd_edt)).setText("123456");
        ((EditText) change.findViewById(R.id.newPwd_edt)).setText("654321");
        ((EditText) change.findViewById(R.id.newPwd_edt2)).setText("654320");
        change.findViewById(R.id.btn_ok).performClick();
        Ui.waitForToast("两次密码输入不一致，请重新输入...");
        // A mismatch clears the first new-password field.
        assertEquals("", ((EditText) change.findViewById(R.id.newPwd_edt)).getText().toString());

        ((EditText) change.findViewById(R.id.oldPwd_edt)).setText("000000");
        ((EditText) change.findViewById(R.id.newPwd_edt)).setText("654321");
        ((EditText) change.findViewById(R.id.newPwd_edt2)).setText("654321");
        change.findViewById(R.id.btn_ok).performClick();
        Ui.waitForToast("原密码错误");
        Ui.waitForRepliesToEnd();
        // With a wrong old password the screen stays open; checking after the replies end means a
        // late finish would also be caught.
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.oldPwd_edt)).setText("123456");
        change.findViewById(R.id.btn_ok).performClick();
        Ui.waitForToast("密码修改成功");
        Ui.waitFor(() -> change.isFinishing());
        assertEquals("654321", backend.backend().table("leaders").get(0).get("password"));
    }
}
