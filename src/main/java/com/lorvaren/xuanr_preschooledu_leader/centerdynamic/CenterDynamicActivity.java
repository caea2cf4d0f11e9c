/*
 * Hosts three tabbed pages in a ViewPager, under a RadioGroup tab bar with a sliding indicator
 * image. onCreate builds the tabs and fragments, wires the listeners and registers a receiver,
 * then clicks the tab given by the currentPosition extra to open that page. Tab and page stay in
 * step both ways: a swipe clicks the matching radio button, and a check change animates the
 * indicator and sets the pager item. A center-dynamic-action-name broadcast detaches and
 * reattaches the first fragment to rebuild its view.
 */
package com.lorvaren.xuanr_preschooledu_leader.centerdynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.homeinteractive.LeaderMessageFragment;
import com.lorvaren.xuanr_preschooledu_leader.util.FragPagerAdapter;
import com.lorvaren.xuanr_preschooledu_leader.widget.SyncHorizontalScrollView;

import java.util.ArrayList;

/**
 * 中心动态：中心活动、中心通知、每日食谱。收到中心动态的推送时刷新活动列表
 */
public class CenterDynamicActivity extends FragmentActivity {

	/**
	 * Titles in pager order. Their count sets the indicator width and the number of radio buttons,
	 * and must match the three fragments added in initView.
	 */
	public static String[] tabTitle = { "中心活动", "中心通知", "每日食谱" };
	private SyncHorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private ViewPager mViewPager;
	private ImageView iv_nav_indicator;
	private int indicatorWidth;
	/**
	 * Pixel offset where the indicator last stopped, used as the start point of the next slide
	 * animation.
	 */
	private int currentIndicatorLeft = 0;
	/**
	 * 从前一个界面传递过来的currentPosition参数
	 */
	private int currentPosition;
	private CentreActionFragment centreActionFragment;

	/**
	 * Registered in onCreate and unregistered in onDestroy. With no handler given, it runs on the
	 * main thread, so the fragment transaction can be issued directly.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("center-dynamic-action-name".equals(intent.getAction())) {
				// 重建活动页的视图，重新获取第一页
				getSupportFragmentManager().beginTransaction().detach(centreActionFragment)
						.attach(centreActionFragment).commit();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		currentPosition = getIntent().getIntExtra("currentPosition", 0);

		findViewById(R.id.interactive_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("中心动态");
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mViewPager = (ViewPager) findViewById(R.id.interactive_viewpager);
		initView();
		setListener();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("center-dynamic-action-name");
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		// Comes after setListener so that the click reaches onCheckedChanged, which moves the
		// indicator and selects the page. currentPosition must be 0, 1 or 2, since getChildAt
		// returns null for other indexes.
		rg_nav_content.getChildAt(currentPosition).performClick();
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 指示器的宽度,平分屏幕的宽度
		indicatorWidth = dm.widthPixels / tabTitle.length;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);
		mHsv.setSomeParam((RelativeLayout) findViewById(R.id.rl_nav), (ImageView) findViewById(R.id.iv_nav_left),
				(ImageView) findViewById(R.id.iv_nav_right), this);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clears whatever children the layout declared before adding one button per title.
		rg_nav_content.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.interactive_radiogroup_item, null);
			// Each button's id is its index, so onCheckedChanged can use checkedId both as a child
			// index and as a page number.
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
		}

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		centreActionFragment = new CentreActionFragment();
		fragments.add(centreActionFragment);
		fragments.add(new LeaderMessageFragment());
		fragments.add(new DailyDietFragment());
		mViewPager.setAdapter(new FragPagerAdapter(getSupportFragmentManager(), fragments));
		// A limit of 2 keeps all three fragments alive, so switching tabs does not recreate their
		// views.
		mViewPager.setOffscreenPageLimit(2);
	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Clicking the matching button keeps the tab bar in step with a swipe; the count
				// check skips positions that have no button.
				if (rg_nav_content.getChildCount() > position) {
					((RadioButton) rg_nav_content.getChildAt(position)).performClick();
				}
			}
		});

		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The animation slides from the last offset to indicatorWidth * checkedId, e.g.
				// from 0 to 720 when tab 2 is chosen on a 1080-pixel screen. setFillAfter keeps
				// the image at the end point.
				if (group.getChildAt(checkedId) != null) {
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
							indicatorWidth * checkedId, 0f, 0f);
					animation.setDuration(100);
					animation.setFillAfter(true);
					iv_nav_indicator.startAnimation(animation);
					mViewPager.setCurrentItem(checkedId);
					// Stored only after the animation starts, because the animation needs the
					// previous offset as its start.
					currentIndicatorLeft = indicatorWidth * checkedId;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
