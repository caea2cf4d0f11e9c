/*
 * Supplies a fixed list of ready-made intro page views to a ViewPager. Each view is added to the
 * container when the pager asks for it and removed when the pager drops it. The last page's
 * start_btn starts LoginActivity and finishes the hosting activity, so pressing back does not
 * return to the intro.
 */
package com.lorvaren.xuanr_preschooledu_leader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorvaren.xuanr_preschooledu_leader.usercenter.LoginActivity;

import java.util.List;

/**
 * 引导页的适配器，最后一页的按钮进入登录界面
 */
public class IntroductoryViewPagerAdapter extends PagerAdapter {
	private List<View> views;
	private Activity activity;

	public IntroductoryViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		// Only the last page gets the click handler, and its layout must contain R.id.start_btn,
		// because findViewById returns null otherwise.
		if (position == views.size() - 1) {
			view.findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, LoginActivity.class));
					activity.finish();
				}
			});
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
