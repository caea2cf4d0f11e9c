/*
 * Keeps the months of the reused calendar views consistent as pages change. On each selection, the
 * view for the new page keeps its month, the next view in the array gets the following month and
 * the previous one gets the month before. Then the current view reports its month through
 * notifyShown.
 */
package com.lorvaren.xuanr_preschooledu_leader.teachingprogram;

import android.support.v4.view.ViewPager;

/**
 * 日历翻页：翻到的一页显示相邻的月，前后两页再排成它的上个月和下个月，并通知显示的月份
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {
	private CalendarView[] views;

	public CalendarViewPagerLisenter(CalendarViewAdapter<CalendarView> adapter) {
		views = adapter.getAllItems();
	}

	/** position 页成为当前页 */
	static void select(CalendarView[] views, int position) {
		// With three views at position 7, index 1 is current, index 2 gets month +1 and index 0
		// gets month -1.
		CalendarView current = views[position % views.length];
		views[(position + 1) % views.length].showMonth(current.getShowDate().addMonths(1));
		// Adding views.length before the modulo keeps the index non-negative at position 0. With
		// three views, 0 + 3 - 1 gives index 2.
		views[(position + views.length - 1) % views.length].showMonth(current.getShowDate().addMonths(-1));
		current.notifyShown();
	}

	@Override
	public void onPageSelected(int position) {
		select(views, position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
