/*
 * Turns two different visibility signals into one callback. Pages in a ViewPager are told through
 * setUserVisibleHint, and fragments shown or hidden by a transaction are told through
 * onHiddenChanged. Both set isVisible, and lazyLoad runs each time the fragment becomes visible,
 * not only the first time.
 */
package com.lorvaren.xuanr_preschooledu_leader.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：可见时调用 lazyLoad。ViewPager 中由 setUserVisibleHint 通知，
 * 首页中由 hide/show 的 onHiddenChanged 通知
 */
public abstract class LazyFragment extends Fragment {
	/** Fragment当前状态是否可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		onVisibilityChanged(isVisibleToUser);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		onVisibilityChanged(!hidden);
	}

	/**
	 * Hiding and showing again calls lazyLoad again, so subclasses must tolerate repeated loads.
	 */
	private void onVisibilityChanged(boolean visible) {
		isVisible = visible;
		if (visible) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
