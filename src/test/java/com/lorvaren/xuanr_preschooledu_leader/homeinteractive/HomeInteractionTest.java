/*
 * Robolectric tests of the home interaction screens that HomeInteractiveActivity hosts, reached
 * through home grid entries 6, 7 and 8. Most tests call openFirst, which logs in, waits for the
 * tab's list and taps its first row. The caller then takes the launched activity with
 * Ui.next(host, ...), reads rows through Ui.row and Ui.text and follows further taps. StandIn data
 * is reset before each test.
 */
package com.lorvaren.xuanr_preschooledu_leader.homeinteractive;

import static com.lorvaren.xuanr_preschooledu_leader.Ui.row;
import static com.lorvaren.xuanr_preschooledu_leader.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;
import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.Ui;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.ManagerBabyFilesActivity;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.ManagerBabyInfoActivity;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.ManagerTeacherBabyActivity;
import com.lorvaren.xuanr_preschooledu_leader.enlargepicture.ImagePagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.StandIn;

@RunWith(AppTestRunner.class)
public class HomeInteractionTest {

    @Before
    public void startBackend() throws Exception {
        StandIn.fresh();
    }

    /** Logs in, opens the home entry and taps the first row of the tab's list. */
    private Activity openFirst(int entry, int rows, int listId) {
        HomeActivity home = Ui.login("leader01", "123456");
        Ui.clickItem((GridView) home.findViewById(R.id.home_grid), entry);
        HomeInteractiveActivity host = Ui.next(home, HomeInteractiveActivity.class);
        final ListView list = (ListView) Ui.page(host, R.id.interactive_viewpager).findViewById(listId);
        Ui.waitFor(() -> list.getAdapter().getCount() == rows + 2);
        Ui.clickItem(list, 1);
        return host;
    }

    /** A pull-up reloads the list: its rows stay shown until the reply replaces them. */
    private static void reloadKeepsTheRows(ListView list) {
        Ui.loadMore(list);
        // Advance the main looper by three seconds while the reply is still pending; the count
        // must stay 4, so the old rows are not cleared before the new ones arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, list.getAdapter().getCount());
        // Let the reload's reply finish and settle the list, so later checks see the replaced
        // rows.
        Ui.waitForRepliesToEnd();
        Ui.settle();
    }

    /**
     * Blocks through Ui.waitFor until the adapter holds rows + 2 entries.
     */
    private static ListView waitRows(Activity activity, int listId, int rows) {
        final ListView list = (ListView) activity.findViewById(listId);
        Ui.waitFor(() -> list.getAdapter().getCount() == rows + 2);
        return list;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherEvaluationsPageByPage() throws Exception {
        Activity host = openFirst(6, 2, R.id.xListView);
        TeacherEvaluationActivity evaluations = Ui.next(host, TeacherEvaluationActivity.class);
        assertEquals("张老师", text(Ui.root(evaluations), R.id.title_tv));
        ListView list = waitRows(evaluations, R.id.xListView, 5);
        Ui.settle();
        Ui.screenshot(evaluations, "evaluations");
        assertEquals("张老师非常耐心", text(row(list, 1), R.id.item_content));
        // The first evaluation shows a fifth star and the second does not, so the stars follow
        // each evaluation's rating.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_star5).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.item_star5).getVisibility());
        // Loading more appends the next page, growing the rows from 5 to 7; row 7 is then the last
        // one loaded.
        Ui.loadMore(list);
        waitRows(evaluations, R.id.xListView, 7);
        assertEquals("天天奶奶", text(row(list, 7), R.id.item_name));
    }

    @Test
    public void growthFilesOfATeachersWeek() {
        Activity host = openFirst(7, 2, R.id.xListView);
        ManagerBabyFilesActivity weeks = Ui.next(host, ManagerBabyFilesActivity.class);
        ListView list = waitRows(weeks, R.id.xListView, 2);
        assertEquals("2026年12月第3周成长档案", text(row(list, 1), R.id.item_title));
        Ui.clickItem(list, 1);

        ManagerTeacherBabyActivity babies = Ui.next(weeks, ManagerTeacherBabyActivity.class);
        assertEquals("张老师 2026年12月第3周", text(Ui.root(babies), R.id.title));
        list = waitRows(babies, R.id.xListView, 4);
        Ui.clickItem(list, 1);

        ManagerBabyInfoActivity baby = Ui.next(babies, ManagerBabyInfoActivity.class);
        Ui.waitForText(Ui.root(baby), "课堂表现：上课认真，积极举手");
        assertEquals("亲子一班", text(Ui.root(baby), R.id.title));
        assertEquals("老师对你说：明明进步很大！", text(Ui.root(baby), R.id.duinishuo_tv));
        GridView photos = (GridView) baby.findViewById(R.id.noScrollgridview);
        assertEquals(2, photos.getAdapter().getCount());
        // Tapping photo index 1 of two opens the pager on "2/2".
        Ui.clickItem(photos, 1);
        ImagePagerActivity pager = Ui.next(baby, ImagePagerActivity.class);
        assertEquals("2/2", text(Ui.root(pager), R.id.indicator));
    }

    @Test
    public void recommendationPushMarksTheTabAndTheClass() {
        HomeActivity home = Ui.login("leader01", "123456");
        Ui.clickItem((GridView) home.findViewById(R.id.home_grid), 8);
        HomeInteractiveActivity host = Ui.next(home, HomeInteractiveActivity.class);
        final ListView list = (ListView) Ui.page(host, R.id.interactive_viewpager).findViewById(R.id.interactive_common_xlistview);
        // A count of 4 means two data rows, as in openFirst with rows 2.
        Ui.waitFor(() -> list.getAdapter().getCount() == 4);
        reloadKeepsTheRows(list);
        // The push names K1 and R2; the dot appears on tab 2 but not tab 1, and on row 1 only.
        Ui.push("14", "14", "K1,R2", "R2");
        assertNotNull(((RadioButton) host.findViewById(2)).getCompoundDrawables()[2]);
        assertEquals(null, ((RadioButton) host.findViewById(1)).getCompoundDrawables()[2]);
        Ui.waitFor(() -> row(list, 1).findViewById(R.id.item_dot).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.item_dot).getVisibility());
    }

    @Test
    public void parentRecommendationsOfAClass() {
        Activity host = openFirst(8, 2, R.id.interactive_common_xlistview);
        RecommendDetailActivity recommendations = Ui.next(host, RecommendDetailActivity.class);
        assertEquals("亲子一班", text(Ui.root(recommendations), R.id.title));
        ListView list = waitRows(recommendations, R.id.history_babyrecord_xlistview, 2);
        assertEquals("豆豆妈妈推荐刘女士", text(row(list, 1), R.id.recommend_name));
        // islook is shown while the recommendation is unopened; after its info screen opens, it is
        // hidden.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.recommend_show_islook).getVisibility());
        reloadKeepsTheRows(list);
        Ui.clickItem(list, 1);

        RecommendInfoActivity info = Ui.next(recommendations, RecommendInfoActivity.class);
        Ui.waitForText(Ui.root(info), "好友姓名：刘女士");
        assertEquals("宝宝生日：2023年05月06日", text(Ui.root(info), R.id.recommend_birth));
        // The status image must come from the shenhe_03 drawable.
        assertEquals(R.drawable.shenhe_03,
                shadowOf(((ImageView) info.findViewById(R.id.recommend_isshenhe)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.recommend_show_islook).getVisibility());
    }
}
