/*
 * Covers the screens reached from the home grid: the activity list with paging and unread marks,
 * an activity's detail and sign-up list, the diet date list with one day's meals, and a push that
 * refreshes the activity tab. Each test logs in again on a fresh backend, so first pages hold the
 * same rows in every test. Adapter counts of the opened lists include a header at position 0 and a
 * load-more footer, hence the "+ 2" in the waits.
 */
package com.lorvaren.xuanr_preschooledu_leader.centerdynamic;

import static com.lorvaren.xuanr_preschooledu_leader.Ui.row;
import static com.lorvaren.xuanr_preschooledu_leader.Ui.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;
import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import standin.BackendServer;
import standin.StandIn;

@RunWith(AppTestRunner.class)
public class CentreDynamicTest {
    private BackendServer backend;
    private HomeActivity home;

    /**
     * Runs before every test; the returned BackendServer lets a test edit server tables directly.
     */
    @Before
    public void login() throws Exception {
        backend = StandIn.fresh();
        home = Ui.login("leader01", "123456");
    }

    /** Opens the home entry at position and waits for the list id of the page to fill. */
    private ListView open(int entry, int listId, int rows) {
        // Clicks the home grid entry, follows the started CenterDynamicActivity and finds the list
        // inside its view pager. Waiting for rows + 2 means the first page has arrived: 5 rows
        // give a count of 7.
        Ui.clickItem((GridView) home.findViewById(R.id.home_grid), entry);
        CenterDynamicActivity host = Ui.next(home, CenterDynamicActivity.class);
        View page = host.findViewById(R.id.interactive_viewpager);
        final ListView list = (ListView) page.findViewById(listId);
        Ui.waitFor(() -> list.getAdapter().getCount() == rows + 2);
        return list;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void activityListPagesAndClearsTheUnreadMark() throws Exception {
        // Only this test uses native graphics, which the screenshot needs.
        final ListView list = open(0, R.id.centre_action_xlistview, 5);
        Ui.screenshot((android.app.Activity) list.getContext(), "centre_activities");
        assertEquals("亲子运动会", text(row(list, 1), R.id.item_title));
        assertEquals("/30", text(row(list, 1), R.id.item_number_all));
        // The over mark shows on row 1 and is hidden on row 3.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_isover).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.item_isover).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_sign).getVisibility());
        Ui.loadMore(list);
        // A count of 9 means two more rows arrived after the first five; row 7 is the last of
        // them.
        Ui.waitFor(() -> list.getAdapter().getCount() == 9);
        assertEquals("中秋灯笼制作", text(row(list, 7), R.id.item_title));

        // Opening row 2's detail must clear only that row's unread sign, while row 1 keeps it.
        Ui.clickItem(list, 2);
        Ui.next((android.app.Activity) list.getContext(), CentreActionDetailActivity.class);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.item_sign).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_sign).getVisibility());
    }

    @Test
    public void activityDetailAndItsSignUps() {
        ListView list = open(0, R.id.centre_action_xlistview, 5);
        Ui.clickItem(list, 1);
        CentreActionDetailActivity detail = Ui.next((android.app.Activity) list.getContext(), CentreActionDetailActivity.class);
        Ui.waitForText(Ui.root(detail), "亲子运动会");
        Ui.waitForText(Ui.root(detail), "欢迎宝宝和家长一起参加亲子运动会。");
        // The detail's count of 7 matches the 7 cells in the grid below and the 7 entries of the
        // sign-up list.
        assertEquals("7", text(Ui.root(detail), R.id.action_babyNum));
        assertEquals("阳光早教中心", text(Ui.root(detail), R.id.action_schoolname));
        final GridView babies = (GridView) detail.findViewById(R.id.centre_detail_more_content_gridview);
        Ui.waitFor(() -> babies.getAdapter() != null && babies.getAdapter().getCount() == 7);
        assertEquals("王小明", text(row(babies, 0), R.id.centre_state_action_detail_griditem_name));

        detail.findViewById(R.id.centre_state_action_detail_bminfo).performClick();
        CentreActionBMInfoActivity signups = Ui.next(detail, CentreActionBMInfoActivity.class);
        final ListView names = (ListView) signups.findViewById(R.id.centre_detail_bminfo_listview);
        Ui.waitFor(() -> names.getAdapter().getCount() == 7);
        Ui.waitForText(Ui.root(signups), "(7)");
        assertEquals("亲子一班", text(row(names, 1), R.id.centre_state_bminfo_class));
        assertEquals("13800000001", text(row(names, 1), R.id.centre_state_bminfo_phone));
        // The sign-up list pages the same way: 7 before loading more, 9 after, with row 7 the new
        // last entry.
        Ui.loadMore(names);
        Ui.waitFor(() -> names.getAdapter().getCount() == 9);
        assertEquals("吴天天", text(row(names, 7), R.id.centre_state_bminfo_name));
    }

    @Test
    public void dietDatesAndOneDaysMeals() {
        // Grid entry 2 opens the diet dates: 7 rows on the first page, 10 after loading more, for
        // a count of 12.
        final ListView dates = open(2, R.id.xListView, 7);
        // Dates show as yyyy年MM月dd日, then a tab and a label. The opened row 2 holds 12-16 and row
        // 1 holds 12-17, so the newest date comes first.
        assertEquals("2026年12月17日\t宝贝食谱安排", text(row(dates, 1), R.id.show_tip));
        Ui.loadMore(dates);
        Ui.waitFor(() -> dates.getAdapter().getCount() == 12);

        Ui.clickItem(dates, 2);
        DailyDietInfoActivity day = Ui.next((android.app.Activity) dates.getContext(), DailyDietInfoActivity.class);
        assertEquals("2026年12月16日\t宝贝食谱", text(Ui.root(day), R.id.title));
        final GridView lunch = (GridView) day.findViewById(R.id.lunch_gv);
        Ui.waitFor(() -> lunch.getAdapter() != null && lunch.getAdapter().getCount() == 3);
        assertEquals("清蒸鱼", text(row(lunch, 1), R.id.item_name));
        // The dinner extra-meal grid holds a single dish for that day.
        assertEquals(1, ((GridView) day.findViewById(R.id.dinner_extra_meal_gv)).getAdapter().getCount());
        // After these requests, no log line may contain the stored session token.
        Ui.assertSessionNotLogged();
    }

    @Test
    public void activityPushRefreshesTheActivityTab() {
        final ListView list = open(0, R.id.centre_action_xlistview, 5);
        // Copies the first activity row, gives it a new id and title, and puts it at the top of
        // the server table, so only a reload can show it.
        Map<String, Object> added = new HashMap<String, Object>(backend.backend().table("activities").get(0));
        added.put("id", "A8");
        added.put("title", "新年音乐会");
        backend.backend().table("activities").add(0, added);

        // The push names the new id A8 in comefrom; contentType and type are both "7".
        Ui.push("7", "7", "", "A8");
        // The list is looked up again on every poll because the refresh may replace the tab's
        // view; the array lets the lambda keep the latest reference.
        final ListView[] current = {list};
        Ui.waitFor(() -> {
            current[0] = (ListView) ((android.app.Activity) list.getContext()).findViewById(R.id.centre_action_xlistview);
            // A count of 7 means six rows plus header and footer, with the new activity in row 1.
            return current[0].getAdapter().getCount() == 7
                    && "新年音乐会".equals(text(row(current[0], 1), R.id.item_title));
        });
    }
}
