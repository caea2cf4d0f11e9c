/*
 * Pager adapter that appears to have Integer.MAX_VALUE pages but reuses a small fixed array of
 * views, with page p showing views[p % length]. Month content is set on the views by
 * CalendarViewPagerLisenter.select, not by the adapter. That method runs once here for the first
 * primary page, and after that from page changes.
 */
package com.lorvaren.xuanr_preschooledu_leader.teachingprogram;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 日历的页：几乎无限多页，循环使用给定的几个视图（第 position 页为 views[position % 长度]）
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {
	private V[] views;
	private boolean shown;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
	}

	public V[] getAllItems() {
		return views;
	}

	@Override
	public int getCount() {
		// Near-endless paging lets the user keep swiping either way. Start the pager at a large
		// middle position so there is room to go back.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		V view = views[position % views.length];
		// A reused view may still be attached at its old page slot, and it has to be detached
		// before addView, which rejects a view that already has a parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 视图循环使用，由 instantiateItem 移出旧的位置
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// 第一次显示时排好前后两个月，并通知当前月
		if (!shown && object instanceof CalendarView) {
			shown = true;
			CalendarViewPagerLisenter.select((CalendarView[]) views, position);
		}
	}
}
