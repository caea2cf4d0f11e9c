/*
 * Shows four introductory pages in a ViewPager, with a row of dot indicators beneath them.
 * findView must run before initViews, which uses viewPager, and initViews before initDots, which
 * sizes the dot array from the page list. Page changes come back through onPageSelected, which
 * hides the dot row on the last page and calls setCurrentDot to enlarge the selected page's dot
 * and shrink the previous one. Dot sizes scale with screen density: 7 dp normally and 12 dp for
 * the current page.
 */
package com.lorvaren.xuanr_preschooledu_leader;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class IntroductoryActivity extends Activity implements ViewPager.OnPageChangeListener
{
	private List<View> views;
	private IntroductoryViewPagerAdapter vpAdapter;
	private ViewPager viewPager;
	/** 底部小点图片 */
	private ImageView[] dots;
	/** 记录当前选中位置 */
	private int currentIndex = 0;
	private LinearLayout ll;
	/**
	 * Scales dot sizes from dp to pixels; for example, a density of 2.0 turns 7 into 14 px and 12
	 * into 24 px.
	 */
	private float density;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.introductory);
		
		DisplayMetrics DM = getResources().getDisplayMetrics(); 
		density = DM.density; 

		findView();

		initViews();
		initDots();
	}

	/**
	 * 初始化视图
	 */
	private void initViews()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();

		// 初始化引导图片列表
		views.add(inflater.inflate(R.layout.introductory_page1, null));
		views.add(inflater.inflate(R.layout.introductory_page2, null));
		views.add(inflater.inflate(R.layout.introductory_page3, null));
		views.add(inflater.inflate(R.layout.introductory_page4, null));

		// 初始化Adapter
		vpAdapter = new IntroductoryViewPagerAdapter(views, this);

		viewPager.setAdapter(vpAdapter);

		// 绑定回调
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 初始化底部小点
	 */
	private void initDots()
	{
		ll = (LinearLayout) findViewById(R.id.ll_piont);

		// One dot is made per page, so dots and views always have the same length and
		// setCurrentDot can index both by page position.
		dots = new ImageView[views.size()];

		for (int i = 0; i < views.size(); i++)
		{
			ImageView pointView = (ImageView)LayoutInflater.from(this).inflate(R.layout.point2, null);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(7 * density),(int) (7 * density));

			// Unlike the size, the margins are raw pixels and are not scaled by density.
			lp.setMargins(10, 5, 10, 5);
			pointView.setLayoutParams(lp);

			dots[i] = pointView;

			ll.addView(pointView);
		}
		
		// Page 0 is shown first, so its dot starts enlarged. currentIndex must match that dot, or
		// setCurrentDot would shrink the wrong one.
		currentIndex = 0;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(12 * density),(int) (12 * density));

		lp.setMargins(10, 5, 10, 5);

		dots[0].setLayoutParams(lp);
	}

	private void findView()
	{
		viewPager = (ViewPager) findViewById(R.id.introductory_vp);
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurrentDot(int position)
	{
		// Positions out of range, or equal to the current page, are ignored, so dot sizes change
		// only on a real move.
		if (position < 0 || position > views.size() - 1 || currentIndex == position)
		{
			return;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(12 * density),(int) (12 * density));

		lp.setMargins(10, 5, 10, 5);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int)(7 * density),(int) (7 * density));

		lp2.setMargins(10, 5, 10, 5);

		// Each call builds fresh LayoutParams, so the two dots never share one params object.
		dots[position].setLayoutParams(lp);
		dots[currentIndex].setLayoutParams(lp2);

		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int arg0)
	{
		// With four pages, selecting position 3 hides the dot row; swiping back to any earlier
		// page shows it again.
		if (arg0 == views.size() - 1)
		{
			ll.setVisibility(View.GONE);
		}
		else
		{
			ll.setVisibility(View.VISIBLE);
		}
		setCurrentDot(arg0);
	}
}
