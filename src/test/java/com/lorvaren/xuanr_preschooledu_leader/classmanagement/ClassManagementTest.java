/*
 * Robolectric tests of the class management screens that CenterManagerFragmentActivity hosts,
 * reached through home grid entries 3 (roster) and 4 (attendance). Users leader01 and leader02
 * belong to different units, which show different pages. Each test resets the StandIn data, logs
 * in through open() and waits through list() for a list to fill. It then follows clicks into
 * profile, class-hour, leave and history activities, picking up each new activity with Ui.next.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import static com.lorvaren.xuanr_preschooledu_leader.Ui.row;
import static com.lorvaren.xuanr_preschooledu_leader.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;
import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;

@RunWith(AppTestRunner.class)
public class ClassManagementTest {

    @Before
    public void startBackend() throws Exception {
        // Runs before every test, so records changed by one test do not carry into the next.
        StandIn.fresh();
    }

    /** Logs in and opens the class management tab at position through its home entry. */
    private CenterManagerFragmentActivity open(String user, int entry) {
        HomeActivity home = Ui.login(user, "123456");
        // entry is a position in home_grid; here 3 opens the roster page and 4 the attendance
        // page.
        Ui.clickItem((GridView) home.findViewById(R.id.home_grid), entry);
        return Ui.next(home, CenterManagerFragmentActivity.class);
    }

    /**
     * Waits until the adapter holds rows + 2 entries, because the lists carry two entries that are
     * not data (data is read from row 1); for example, rows 2 waits for a count of 4.
     */
    private ListView list(final View page, final int id, final int rows) {
        final ListView list = (ListView) page.findViewById(id);
        Ui.waitFor(() -> list.getAdapter().getCount() == rows + 2);
        return list;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rosterBabyProfileAndClassHours() throws Exception {
        CenterManagerFragmentActivity host = open("leader01", 3);
        // the more button belongs to the attendance page
        assertEquals(View.GONE, host.findViewById(R.id.more_btn).getVisibility());
        ListView roster = list(Ui.page(host, R.id.interactive_viewpager), R.id.xListView, 2);
        assertEquals("4人", text(row(roster, 1), R.id.student_num));
        // Clicking a class row expands its childrenInfo panel, which holds the class's babies in
        // rows.
        Ui.clickItem(roster, 1);
        assertEquals(View.VISIBLE, row(roster, 1).findViewById(R.id.childrenInfo).getVisibility());
        // Settle so the expanded layout is finished before the screenshot.
        Ui.settle();
        Ui.screenshot(host, "roster");
        ListView babies = (ListView) row(roster, 1).findViewById(R.id.noScrollListView);
        // a full row of three reused for the last row of one keeps none of its students
        View reused = babies.getAdapter().getView(1, row(babies, 0), babies);
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.layout3).getVisibility());
        // layout2 is the second baby slot in the first row of babies.
        row(babies, 0).findViewById(R.id.layout2).performClick();

        Class_babyinfo_List profile = Ui.next(host, Class_babyinfo_List.class);
        Ui.waitForText(Ui.root(profile), "姓名：李乐乐");
        Ui.waitForText(Ui.root(profile), "开始时间：2026-09-01");
        Ui.waitForText(Ui.root(profile), "关系：奶奶");
        // The remaining hours text fills only after the reply, so it is waited on and not asserted
        // at once.
        Ui.waitFor(() -> "18".equals(text(Ui.root(profile), R.id.course_shengyu)));
        // leaveNum is hidden for this unit; the leader02 test instead shows a leave count.
        assertEquals(View.GONE, profile.findViewById(R.id.leaveNum).getVisibility());
    }

    @Test
    public void agreeingAPendingClassHourReturnsIt() {
        CenterManagerFragmentActivity host = open("leader01", 3);
        ListView roster = list(Ui.page(host, R.id.interactive_viewpager), R.id.xListView, 2);
        Ui.clickItem(roster, 1);
        ListView babies = (ListView) row(roster, 1).findViewById(R.id.noScrollListView);
        row(babies, 0).findViewById(R.id.layout1).performClick();
        Class_babyinfo_List profile = Ui.next(host, Class_babyinfo_List.class);

        // tv_dealcheck opens the pending class hours in Student_consumed_detail.
        profile.findViewById(R.id.tv_dealcheck).performClick();
        Student_consumed_detail pending = Ui.next(profile, Student_consumed_detail.class);
        assertEquals("待处理课时", text(Ui.root(pending), R.id.title));
        ListView records = list(Ui.root(pending), R.id.xl_studemt_detail, 2);
        assertEquals("签到时间:2026-12-08 09:10:00", text(row(records, 1), R.id.tv_time));
        row(records, 1).findViewById(R.id.tv_agree).performClick();
        Ui.waitForToast("同意成功");
        // Wait for the agree reply to finish so the returned and pending lists below show the
        // changed record.
        Ui.waitForRepliesToEnd();

        profile.findViewById(R.id.tv_returned).performClick();
        Student_consumed_detail returned = Ui.next(profile, Student_consumed_detail.class);
        records = list(Ui.root(returned), R.id.xl_studemt_detail, 2);
        assertEquals("签到时间:2026-12-08 09:10:00", text(row(records, 1), R.id.tv_time));
        profile.findViewById(R.id.tv_dealcheck).performClick();
        // The agreed record has left the pending list, which shrinks from two data rows to one.
        list(Ui.root(Ui.next(profile, Student_consumed_detail.class)), R.id.xl_studemt_detail, 1);
    }

    @Test
    public void todaysAttendanceOpensTheLeaveList() {
        CenterManagerFragmentActivity host = open("leader01", 4);
        View page = Ui.page(host, R.id.interactive_viewpager);
        ListView classes = list(page, R.id.xListView, 2);
        assertEquals("今日总出勤：6人", text(page, R.id.item_num2));
        // Class row 1 reports 2 leaves, and its leave list below has exactly 2 entries; that
        // list's count carries no extra rows.
        assertEquals("请假：2次", text(row(classes, 1), R.id.item_num3));
        Ui.clickItem(classes, 2);
        // Class row 2 has no leaves, so a toast shows and no list opens.
        Ui.waitForToast("没有人请假哟！");

        Ui.clickItem(classes, 1);
        Manger_KaoQinInfo_Activity leaves = Ui.next(host, Manger_KaoQinInfo_Activity.class);
        assertEquals("亲子一班", text(Ui.root(leaves), R.id.title));
        ListView records = (ListView) leaves.findViewById(R.id.kaoqin_list);
        assertEquals(2, records.getAdapter().getCount());
        assertEquals("感冒发烧", text(row(records, 0), R.id.item_reason));
    }

    @Test
    public void historyOpensTheLeaveList() {
        CenterManagerFragmentActivity host = open("leader01", 4);
        list(Ui.page(host, R.id.interactive_viewpager), R.id.xListView, 2);
        // a teachers' plan push puts the dot on the plans tab
        assertEquals(null, ((android.widget.RadioButton) host.findViewById(2)).getCompoundDrawables()[2]);
        Ui.push("11", "10", "", "PL3");
        assertNotNull(((android.widget.RadioButton) host.findViewById(2)).getCompoundDrawables()[2]);

        // The more button opens a popup menu; its llayout02 item opens the attendance history.
        host.findViewById(R.id.more_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.llayout02).performClick();
        LookHistoryActivity history = Ui.next(host, LookHistoryActivity.class);
        ListView classes = list(Ui.root(history), R.id.xListView, 2);
        assertEquals("出勤：116人", text(Ui.root(history), R.id.item_num2));
        Ui.clickItem(classes, 1);
        Manger_KaoQinInfo_Activity leaves = Ui.next(history, Manger_KaoQinInfo_Activity.class);
        assertEquals(3, ((ListView) leaves.findViewById(R.id.kaoqin_list)).getAdapter().getCount());
    }

    @Test
    public void otherUnitAttendanceTotalsAndClassDetail() {
        CenterManagerFragmentActivity host = open("leader02", 4);
        assertEquals("园所管理", text(Ui.root(host), R.id.title));
        final View page = Ui.page(host, R.id.interactive_viewpager);
        // For leader02 the attendance page shows unit totals; the wait on allNum covers the reply,
        // after which 6 = 5 arrived + 1 on leave.
        Ui.waitFor(() -> "6".equals(text(page, R.id.allNum_tv)));
        assertEquals("5", text(page, R.id.arriveNum_tv));
        assertEquals("1", text(page, R.id.leaveNum_tv));
        assertEquals("4", text(page, R.id.atschoolNum_tv));
        GridView small = (GridView) page.findViewById(R.id.small_class_gv);
        assertEquals("1", text(row(small, 0), R.id.item_atschoolNum));
        Ui.clickItem(small, 0);
        ManagerClassAttendanceInfoActivity detail = Ui.next(host, ManagerClassAttendanceInfoActivity.class);
        Ui.waitFor(() -> "1人".equals(text(Ui.root(detail), R.id.leaveNum)));
        assertEquals("0人", text(Ui.root(detail), R.id.noArriveNum));
        // The class detail lists the children at school in atschool_gv.
        assertEquals("冯一一", text(row((GridView) detail.findViewById(R.id.atschool_gv), 0), R.id.item_name));
        Ui.assertSessionNotLogged();
    }

    @Test
    public void otherUnitBabyProfileShowsLeavesWithoutCourse() {
        CenterManagerFragmentActivity host = open("leader02", 3);
        // This unit's roster has three classes, so the adapter count is 5.
        ListView roster = list(Ui.page(host, R.id.interactive_viewpager), R.id.xListView, 3);
        Ui.clickItem(roster, 1);
        ListView babies = (ListView) row(roster, 1).findViewById(R.id.noScrollListView);
        row(babies, 0).findViewById(R.id.layout1).performClick();
        Class_babyinfo_List profile = Ui.next(host, Class_babyinfo_List.class);
        Ui.waitForText(Ui.root(profile), "请假次数：0");
        Ui.assertSessionNotLogged();
        // For this unit the course section llayout_01 is hidden and the leave count shows instead.
        assertEquals(View.GONE, profile.findViewById(R.id.llayout_01).getVisibility());
    }
}
