/*
 * Serves a ViewPager's pages straight from a list of fragments, page n being the nth fragment.
 */
package com.lorvaren.xuanr_preschooledu_leader.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面即给定的 Fragment 列表
 */
public class FragPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public FragPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Only called when no fragment for the position is attached yet; the adapter tags it
		// "android:switcher:<pager id>:<position>", which Ui.page looks up.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
