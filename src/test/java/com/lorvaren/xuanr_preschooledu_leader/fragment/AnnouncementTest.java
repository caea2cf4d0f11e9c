/*
 * Robolectric tests of the news tab of HomeActivity. The first test lists the unit's news, opens
 * one in Baikeinfo and shares it through the popup platform grid. The second test spoils the
 * stored session, restarts the home screen and checks that the refused requests show the server's
 * reason. StandIn data is reset before each test.
 */
package com.lorvaren.xuanr_preschooledu_leader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;
import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.Ui;
import com.lorvaren.xuanr_preschooledu_leader.teacherassistant.Baikeinfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandIn;

@RunWith(AppTestRunner.class)
public class AnnouncementTest {

    @Before
    public void startBackend() throws Exception {
        StandIn.fresh();
    }

    @Test
    public void newsOfTheUnitOpenInDetailAndShare() {
        HomeActivity home = Ui.login("leader01", "123456");
        // Tag 3 on the indicator selects the news tab.
        home.findViewById(R.id.indicator).findViewWithTag(3).performClick();
        final ListView list = (ListView) home.findViewById(R.id.fragment_announcement).findViewById(R.id.xListView);
        // news for every unit and for this unit; the other unit's stays out
        Ui.waitFor(() -> list.getAdapter().getCount() == 4);
        Ui.clickItem(list, 1);
        Baikeinfo detail = Ui.next(home, Baikeinfo.class);
        Ui.waitForText(Ui.root(detail), "冬季如何预防幼儿感冒");
        Ui.waitForText(Ui.root(detail), "家长要根据气温为孩子增减衣物。");

        detail.findViewById(R.id.share_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView platforms = (GridView) popup.getContentView().findViewById(R.id.share_gridview);
        // The popup offers six platforms; choosing item 1 starts a chooser and closes the popup.
        assertEquals(6, platforms.getAdapter().getCount());
        Ui.clickItem(platforms, 1);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser's EXTRA_INTENT is the send intent, whose text carries the news content.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("天气转凉，幼儿园要做好通风和晨检。"));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void aRefusedNewsRequestShowsTheServersReason() {
        HomeActivity home = Ui.login("leader01", "123456");
        // Finish the first home screen so the restart below creates a new HomeActivity that reads
        // the changed token.
        home.finish();
        java.util.Map<String, Object> token = com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper
                .readAccessToken(RuntimeEnvironment.getApplication());
        // Replacing the SESSION value makes the server refuse the next requests.
        token.put("SESSION", "ended");
        com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(), token);
        // Only toasts shown after this count are counted, so earlier toasts from the login cannot
        // satisfy the wait.
        final int before = org.robolectric.shadows.ShadowToast.shownToastCount();
        Ui.start(HomeActivity.class, null);
        // the circle and news tabs each toast the reason, never the bare error code
        Ui.waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == before + 2);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("登录已失效，请重新登录"));
        assertTrue(!org.robolectric.shadows.ShadowToast.showedToast("0002"));
        // Let the remaining replies finish so none lands after the test ends.
        Ui.waitForRepliesToEnd();
    }
}
