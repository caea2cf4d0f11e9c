/*
 * Robolectric tests of push messages and the message tab. A push is stored through DbMessageDao,
 * raises a notification unless do-not-disturb is set, and adds to tab 1's badge. Opening an inbox
 * row shows its detail and lowers the badge. The StandIn data is reset once for the whole class in
 * @BeforeClass, while each test logs in again in @Before.
 */
package com.lorvaren.xuanr_preschooledu_leader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;
import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.MessageDetails;
import com.lorvaren.xuanr_preschooledu_leader.R;
import standin.StandIn;
import com.lorvaren.xuanr_preschooledu_leader.Ui;
import com.lorvaren.xuanr_preschooledu_leader.centerdynamic.CentreNoticeDetailActivity;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(AppTestRunner.class)
public class MessagesTest {
    private HomeActivity home;
    private Context context;

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.fresh();
    }

    @Before
    public void login() {
        context = RuntimeEnvironment.getApplication();
        home = Ui.login("leader01", "123456");
    }

    /**
     * Returns the badge text of the tab's num_tag view when it is visible, otherwise an empty
     * string, so a hidden badge compares as "".
     */
    private String badge(int tab) {
        View number = home.findViewById(R.id.indicator).findViewWithTag("num_tag_" + tab);
        return number.getVisibility() == View.VISIBLE ? ((android.widget.TextView) number).getText().toString() : "";
    }

    @Test
    public void pushIsStoredNotifiedAndCounted() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This call also passes the receiver action first; the later four-argument calls leave it
        // out.
        Ui.push("cn.jpush.android.intent.MESSAGE_RECEIVED", "1", "1", "", "N2");
        List<PushMessage> stored = DbMessageDao.getInstance(context).getMessagesByType("1");
        assertEquals(1, stored.size());
        assertEquals("N2", stored.get(0).comefrom);
        // State 0 marks the stored message unread.
        assertEquals("0", stored.get(0).state);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("1", badge(1));
        // With vibration left on, the notification carries a vibrate pattern.
        assertNotNull(shadowOf(notifications).getAllNotifications().get(0).vibrate);
        // vibrate switched off: notified without vibration
        AccessTokenKeeper.writeShake(context, false);
        Ui.push("1", "1", "", "N3");
        assertNull(shadowOf(notifications).getAllNotifications().get(0).vibrate);

        // do-not-disturb: stored and counted, no notification
        notifications.cancelAll();
        AccessTokenKeeper.writeDisturb(context, true);
        Ui.push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "1", "0", "", "王老师");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // This push is still stored and counted: three type 1 pushes so far give a badge of 3.
        assertEquals("3", badge(1));

        // opening the notification brings the home screen back
        Ui.push("cn.jpush.android.intent.NOTIFICATION_OPENED", "1", "0", "", "");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void inboxOpensMessageDetailsAndNoticeDetail() {
        PushMessage message = new PushMessage();
        message.type = "0";
        message.title = "家长留言";
        message.content = "明天孩子请假一天";
        message.comefrom = "豆豆妈妈";
        message.state = "0";
        message.datetime = "2026-12-17 08:00:00";
        // The same object is changed and inserted again, so the second message keeps the content
        // and state set above.
        DbMessageDao.getInstance(context).insertMessage(message);
        message.type = "1";
        message.title = "冬季体检安排";
        message.comefrom = "N2";
        message.datetime = "2026-12-17 09:00:00";
        DbMessageDao.getInstance(context).insertMessage(message);
        // The broadcast makes the message tab reload its list from the database.
        context.sendBroadcast(new Intent("msg-action-name"));
        home.findViewById(R.id.indicator).findViewWithTag(1).performClick();
        Ui.waitFor(() -> "2".equals(badge(1)));

        ListView list = (ListView) home.findViewById(R.id.fragment_message).findViewById(R.id.xListView);
        Ui.clickItem(list, 1);
        MessageDetails details = Ui.next(home, MessageDetails.class);
        Ui.waitForText(Ui.root(details), "明天孩子请假一天");
        // Opening the message marks it read, so the badge drops from 2 to 1.
        Ui.waitFor(() -> "1".equals(badge(1)));

        Ui.clickItem(list, 2);
        CentreNoticeDetailActivity notice = Ui.next(home, CentreNoticeDetailActivity.class);
        // The notice detail shows text and an address that the stored message does not hold.
        Ui.waitForText(Ui.root(notice), "12月20日上午为全体幼儿进行冬季体检。");
        assertEquals("保健室", ((android.widget.TextView) notice.findViewById(R.id.notice_address)).getText().toString());
        // Once both messages are read, no badge text of 1 remains on the indicator.
        assertNull(Ui.findText(home.findViewById(R.id.indicator), "1"));
    }
}
