/*
 * Drives the class-management screens reached from home grid item 5 on freshly seeded backend
 * data. As leader01 the list holds teachers, which lead to a teacher's weekly plans and one plan's
 * detail. As leader02 it holds classes, which lead to a class's teachers, a teacher's month
 * calendar, one day's activities and the leader comments under that calendar. thirdTab and
 * calendar hold the shared navigation, and calendar leaves the view on December 2026, the month
 * whose data the tests check.
 */
package com.lorvaren.xuanr_preschooledu_leader.teachingprogram;

import static com.lorvaren.xuanr_preschooledu_leader.Ui.row;
import static com.lorvaren.xuanr_preschooledu_leader.Ui.text;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lorvaren.xuanr_preschooledu_leader.AppTestRunner;
import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.Ui;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.AddLeaderCommentActivity;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.CenterManagerFragmentActivity;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.Class_TProgram_Activity;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.Manager_Teacher_Activity;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.TeachingProgramDetialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

import standin.StandIn;

@RunWith(AppTestRunner.class)
public class TeacherPlansTest {

    @Before
    public void startBackend() throws Exception {
        StandIn.fresh();
    }

    /** Logs in and opens the third tab of class management, waiting for its list of rows. */
    private ListView thirdTab(String user, int rows) {
        HomeActivity home = Ui.login(user, "123456");
        Ui.clickItem((GridView) home.findViewById(R.id.home_grid), 5);
        CenterManagerFragmentActivity host = Ui.next(home, CenterManagerFragmentActivity.class);
        final ListView list = (ListView) Ui.page(host, R.id.interactive_viewpager).findViewById(R.id.xListView);
        // The adapter counts two positions besides the rows, so data row n sits at position n and
        // 2 rows mean a count of 4.
        Ui.waitFor(() -> list.getAdapter().getCount() == rows + 2);
        return list;
    }

    @Test
    public void teachersPlansAndPlanDetail() {
        ListView teachers = thirdTab("leader01", 2);
        assertEquals("张老师", text(row(teachers, 1), R.id.item_name));
        Ui.clickItem(teachers, 1);
        // thirdTab returns only the list, so the host activity is recovered from the list's
        // context.
        Manager_Teacher_Activity plans = Ui.next((android.app.Activity) teachers.getContext(), Manager_Teacher_Activity.class);
        assertEquals("张老师", text(Ui.root(plans), R.id.title_tv));
        final ListView list = (ListView) plans.findViewById(R.id.xListView);
        Ui.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("2026年12月第3周亲子一班教学计划", text(row(list, 1), R.id.item_title));
        Ui.clickItem(list, 1);
        TeachingProgramDetialActivity detail = Ui.next(plans, TeachingProgramDetialActivity.class);
        assertEquals("09:00-10:00", text(Ui.root(detail), R.id.classTime_tv));
        // The class time must be there when the screen opens, while the plan content is only
        // required to appear later.
        Ui.waitForText(Ui.root(detail), "认识冬天的自然现象");
        Ui.waitForText(Ui.root(detail), "集体朗读儿歌《雪花》");
        assertEquals("课后延伸：回家和家长一起观察窗上的霜花", text(Ui.root(detail), R.id.ed_TextView));
    }

    /** Opens the calendar of the first teacher of the first class and shows December 2026. */
    private PreTeachingProgramActivity calendar() {
        ListView classes = thirdTab("leader02", 3);
        Ui.clickItem(classes, 1);
        Class_TProgram_Activity teachers = Ui.next((android.app.Activity) classes.getContext(), Class_TProgram_Activity.class);
        final ListView list = (ListView) teachers.findViewById(R.id.xl_studemt_detail);
        // Count 3 is one teacher plus the two extra positions.
        Ui.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("教师名称:陈老师", text(row(list, 1), R.id.tv_time));
        Ui.clickItem(list, 1);
        PreTeachingProgramActivity calendar = Ui.next(teachers, PreTeachingProgramActivity.class);
        assertEquals("陈老师", text(Ui.root(calendar), R.id.title));
        Calendar now = Calendar.getInstance();
        // This is the number of whole months from now to December 2026, with Calendar.MONTH
        // counted from 0 so that 11 is December. In March 2025 it is 24323 - 24302 = 21
        // right-arrow clicks; a later current month gives a negative count and left-arrow clicks,
        // and December 2026 itself gives none.
        int months = 2026 * 12 + 11 - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        for (int i = 0; i < Math.abs(months); i++) {
            calendar.findViewById(months > 0 ? R.id.right_arrow : R.id.left_arrow).performClick();
        }
        Ui.waitFor(() -> "2026年12月".equals(text(Ui.root(calendar), R.id.year_month_tv)));
        return calendar;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void classTeachersCalendarAndDayDetail() throws Exception {
        PreTeachingProgramActivity calendar = calendar();
        final ListView comments = (ListView) calendar.findViewById(R.id.xListView);
        Ui.waitFor(() -> comments.getAdapter().getCount() == 1);
        Ui.screenshot(calendar, "calendar");

        ViewPager pager = (ViewPager) calendar.findViewById(R.id.viewpager);
        // The adapter keeps three CalendarView objects for its pages, and the current page index
        // modulo 3 picks the one shown, so page 7 would use item 1.
        CalendarView month = ((CalendarViewAdapter<CalendarView>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 3];
        // This is the grid cell of 16 December: day 1 sits at the cell firstWeekday gives and
        // later days follow seven to a row. If that value were 2, day 16 falls in cell 17.
        int cell = new CustomDate(2026, 12, 1).firstWeekday() + 16 - 1;
        // This is the centre of that cell in a 7-column, 6-row grid. Cell 17 is column 3, row 2,
        // so x is 3.5 sevenths of the width and y 2.5 sixths of the height.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7;
        float y = (cell / 7 + 0.5f) * month.getHeight() / 6;
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and sharing one down time, form a tap
        // dispatched straight to the month view.
        month.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        PreTeachingProgramDetialActivity day = Ui.next(calendar, PreTeachingProgramDetialActivity.class);
        final ListView activities = (ListView) day.findViewById(R.id.xl_studemt_detail);
        // Count 4 is two activities for that day, in the order asserted below.
        Ui.waitFor(() -> activities.getAdapter().getCount() == 4);
        assertEquals("语言-教学活动", text(row(activities, 1), R.id.tv_name));
        assertEquals("体育-户外游戏", text(row(activities, 2), R.id.tv_name));
        assertEquals("陈老师", text(row(activities, 1), R.id.tv_tname));
    }

    @Test
    public void addedCommentShowsInTheCalendar() {
        PreTeachingProgramActivity calendar = calendar();
        final ListView comments = (ListView) calendar.findViewById(R.id.xListView);
        Ui.waitFor(() -> comments.getAdapter().getCount() == 1);
        calendar.findViewById(R.id.addLeaderCommentImg).performClick();
        AddLeaderCommentActivity add = Ui.next(calendar, AddLeaderCommentActivity.class);
        ((EditText) add.findViewById(R.id.comment_edt)).setText("请多组织户外活动");
        add.findViewById(R.id.send_btn).performClick();
        // The comment is looked for only after the add screen has finished. The calendar's list
        // must then grow to 2, with the new comment at position 1.
        Ui.waitFor(() -> add.isFinishing());
        Ui.waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("请多组织户外活动", text(row(comments, 1), R.id.item_content));
        // The author shown is the name of leader02, the account calendar() logs in with.
        assertEquals("李园长", text(row(comments, 1), R.id.item_name));
    }
}
