/*
 * Builds a two-tab screen: a horizontally scrolling RadioGroup of tab titles with a sliding
 * indicator, above a ViewPager holding two fragments. onCreate reads the start tab from the
 * "currentPosition" extra, looks up the views, sizes the indicator and the buttons to the screen
 * width divided by the title count, creates the pager adapter, attaches the listeners and then
 * clicks the start tab's button. Swiping the pager clicks the matching button, and checking a
 * button moves the indicator, the pager and the scroll view, so both widgets stay in step through
 * each other's listeners.
 */
package com.lorvaren.xuanr_preschooledu_leader.teacherassistant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.util.FragPagerAdapter;
import com.lorvaren.xuanr_preschooledu_leader.widget.SyncHorizontalScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 个人助手界面
 */
@ContentView(R.layout.interactive)
public class TeacherAssistantActivity extends FragmentActivity {

	public static final String ARGUMENTS_NAME = "arg";
	private LayoutInflater mInflater;
	/**
	 * The title count sets indicatorWidth and the number of buttons; with these two titles each
	 * tab is half the screen wide. The order must match the fragment order in initView, since
	 * button index equals page index.
	 */
	public static String[] tabTitle = { "内部交流", "教学百科" };
	/**
	 * 带有指示器的horizontalScrollView
	 */
	private SyncHorizontalScrollView mHsv;
	/**
	 * RadioGroup for mHsv
	 */
	private RadioGroup rg_nav_content;
	/**
	 * ViewPager
	 */
	private ViewPager mViewPager;
	/**
	 * FragmentPagerAdapter
	 */
    private FragPagerAdapter  mAdapter;
	/**
	 * 指示器的左边距，在radiogroup checked改变时实时更新
	 */
	private int currentIndicatorLeft = 0;
	/**
	 * 指示器
	 */
	private ImageView iv_nav_indicator;
	/**
	 * 导航模块外层RelativeLayout
	 */
	private RelativeLayout rl_nav;
	/**
	 * iv_nav_left
	 */
	private ImageView iv_nav_left;
	/**
	 * iv_nav_right
	 */
	private ImageView iv_nav_right;
	/**
	 * 返回
	 */
	private LinearLayout back_btn;
	/**
	 * 指示器的宽度
	 */
	private int indicatorWidth;
	/**
	 * 从前一个界面传递过来的currentPosition参数
	 */
	private int currentPosition;
	private float density;
	private String unittype;
	private int planDot;
	private int quanDot;
	private Map<String, Object> map;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//禁止横屏
		//传递过来的当前页
		currentPosition = getIntent().getIntExtra("currentPosition", 0);
		DisplayMetrics dm=getResources().getDisplayMetrics();
		density=dm.density;
		//获取保存的token信息
		map = AccessTokenKeeper.readAccessToken(TeacherAssistantActivity.this);
	    unittype=(String) map.get("unit_type");
		// findViewById must run first because initView and setListener use the views it stores;
		// setListener must run before the click at the end so that the click reaches the
		// checked-change listener.
		findViewById();
		initView(tabTitle);
		setListener();
		// currentPosition较大时，滚动到对应位置
		if (currentPosition >= 3) {
			// Scrolls a later tab into view, e.g. position 3 with 540 px tabs targets x = 1620;
			// the scroll view clamps targets that lie past its content.
			mHsv.smoothScrollTo(currentPosition * indicatorWidth, 0);
		}
		// Clicking the button checks it, which fires onCheckedChanged to move the indicator and
		// select the same page in the pager.
		rg_nav_content.getChildAt(currentPosition).performClick();

	}

	/**
	 * 设置监听
	 */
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
				// The guard skips pages that have no button. The radio listener then calls
				// setCurrentItem with the page already shown, which selects no new page, so the
				// two listeners do not call each other in a loop.
				if (null != rg_nav_content && rg_nav_content.getChildCount() > position) {
				((RadioButton) rg_nav_content.getChildAt(position)).performClick();
				}
				// Only pages 0 and 1 update currentPosition; any other index leaves it unchanged.
				switch (position) {
				case 0:
					currentPosition = 0;
					break;
				case 1:
					currentPosition = 1;
					break;

				default:
					break;
				}

			}

		});

		rg_nav_content.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId doubles as the child index because initNavigationHSV gives each button
				// its index as id; a cleared group reports -1, for which getChildAt returns null
				// and nothing moves.
				if (null != group.getChildAt(checkedId)) {
					group.getChildAt(checkedId).setFocusable(true);
					group.getChildAt(checkedId).setFocusableInTouchMode(true);
					// 请求焦点
					group.getChildAt(checkedId).requestFocus();

					// Animates from the last recorded left edge to the new tab's edge, e.g. from 0
					// to 540 px when going from tab 0 to tab 1 on a 1080 px screen. fillAfter
					// keeps the indicator at the end point because its layout position never
					// changes, which is why currentIndicatorLeft is updated below.
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft, indicatorWidth * checkedId,
							0f, 0f);
					animation.setDuration(100);
					animation.setFillAfter(true);
					// 执行位移动画
					iv_nav_indicator.startAnimation(animation);

					mViewPager.setCurrentItem(checkedId);// ViewPager 滑动

					// 记录当前 下标的距最左侧的 距离
					currentIndicatorLeft = (indicatorWidth * checkedId);
					// For checkedId above 1 the target is two tabs left of the checked one, e.g.
					// tab 3 scrolls to one tab width; tabs 0 and 1 give minus two tab widths,
					// which the scroll view clamps to 0.
					mHsv.smoothScrollTo(((checkedId > 1) ? (checkedId
							* indicatorWidth)
							: 0)
							- indicatorWidth * 2, 0); // HSView 滑动
				}
			}
		});

	}

	/**
	 * 初始化多个UI控件
	 * 
	 * @param tabTitle
	 */
	private void initView(String[] tabTitle) {

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		/**
		 * 获取指示器的宽度,平分屏幕的宽度
		 */
		indicatorWidth = dm.widthPixels / tabTitle.length;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();// 设置下标宽度
		cursor_Params.width = indicatorWidth;
		// 给下标设置宽度
		iv_nav_indicator.setLayoutParams(cursor_Params);
		// 给HorizontalScrollView设置相关参数
		mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, this);
		// The inflater must be set before initNavigationHSV, which inflates every button with it.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 初始化RadioGroup
		initNavigationHSV(tabTitle);

		// List order defines page indices: 0 is TeacherTalkFragment and 1 is EducateBaikeFragment,
		// matching tabTitle.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		TeacherTalkFragment teacherTalkFragment = new TeacherTalkFragment();
		fragments.add(teacherTalkFragment);

		EducateBaikeFragment educateBaikeFragment = new EducateBaikeFragment();
		fragments.add(educateBaikeFragment);

		mAdapter = new FragPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);

	}

	/**
	 * 初始化水平滚动的RadioGroup,添加RadioButton到RadioGroup中
	 */
	private void initNavigationHSV(String[] tab) {
		rg_nav_content.removeAllViews();
		RadioButton rb = null;
		for (int i = 0; i < tab.length; i++) {
			rb = (RadioButton) mInflater.inflate(
					R.layout.interactive_radiogroup_item, null);// 动态从布局文件中加载RadioButton
			// The index is used as id so onCheckedChanged can find the button with
			// getChildAt(checkedId) and compute indicator offsets from it.
			rb.setId(i); // 设置id属性值
			rb.setText(tab[i]);
			// Each button is exactly indicatorWidth wide, so button edges line up with the
			// indicator's translation steps.
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);// 为RadioGroup添加RadioButton
		}

	}

	/**
	 * find view by id
	 */
	private void findViewById() {
		back_btn = (LinearLayout) findViewById(R.id.interactive_back);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title_tv = (TextView) findViewById(R.id.title);
		title_tv.setText("个人助手");

		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
		mViewPager = (ViewPager) findViewById(R.id.interactive_viewpager);

	}
	
	

}
