/*
 * Shows a three-page management screen whose tab strip is a RadioGroup built at runtime. onCreate
 * reads the login unit type to pick the tab titles and the fragment set. After that, the
 * RadioGroup and ViewPager listeners keep the checked tab and the visible page in step, and an
 * indicator one third of the screen wide slides under the checked tab. A broadcast or onResume
 * posts message 1001, and the handler then checks stored push messages of type "10" to show or
 * clear a red dot on the third tab. A menu button, visible on page 1, toggles a popup whose two
 * entries open LookHistoryActivity.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.util.FragPagerAdapter;
import com.lorvaren.xuanr_preschooledu_leader.widget.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 园所管理界面
 */
public class CenterManagerFragmentActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Used when the unit type is Z or P. The order must match the fragments added in initView,
	 * since the tab index is the page index.
	 */
	public static String[] tabTitle = { "学校花名册", "各班考勤","教师计划"};
	/**
	 * Titles for every other unit type, paired with the second fragment set in initView.
	 */
	public static String[] tabTitle2 = {  "园所花名册","各班考勤", "教学活动" };
	private ViewPager mViewPager;
	private SyncHorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	private ImageView iv_nav_left;
	private ImageView iv_nav_right;
	private RelativeLayout rl_nav;
	/**
	 * One third of the screen width in pixels, set in initView. It is both the tab width and the
	 * indicator width, so tab n starts at n * indicatorWidth.
	 */
	private int indicatorWidth;
	public static final String ARGUMENTS_NAME = "arg";
	private FragPagerAdapter mAdapter;
	private LayoutInflater mInflater;
	private int currentPosition;
	private Intent intent;
	/**
	 * The x offset the indicator was last animated to, used as the start of the next animation.
	 */
	private int currentIndicatorLeft = 0;
	private LinearLayout back_btn;
	private View more_btn;
	private PopupWindow popupwindow;
	private Map<String, Object> map;
	private String unittype;
	private float density;
	/**
	 * 1 when stored messages of type "10" exist, otherwise 0; read by hideOrDisplayDot.
	 */
	private int teacherDot;// 教师计划
	
	private Handler mHandler = new Handler(){
		@Override
  		public void handleMessage(Message msg) {
  			switch (msg.what) {
  				case 1001:
  					DbMessageDao db = DbMessageDao.getInstance(CenterManagerFragmentActivity.this);
  					// Any stored message of this type turns the dot on; an empty list turns it
  					// off.
  					List<PushMessage> jsonArray = db.getMessagesByType("10");
  					if (jsonArray.size()>0) {
  						teacherDot = 1;
  					}else {
  						teacherDot =0;
  					}
  					hideOrDisplayDot();
  					break;
  				default:
  					break;
  			}
		};
	};
	
	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	            String action = intent.getAction();  
	            if("center-manager-action-name".equals(action)) {   
	            	// Goes through the same handler path as onResume, so both triggers refresh the
	            	// dot the same way.
	            	mHandler.sendEmptyMessage(1001);
	            } 
	        }  
	    };  
	    
	    /**
		 * 控制小红点的显示和隐藏
		 */
		private void hideOrDisplayDot(){
			Drawable drawable= getResources().getDrawable(R.drawable.circle_show);
			// The bounds place the dot left of and above its slot. With density 3 they are (-30,
			// -15, -9, 6), a 21 by 21 pixel square.
			drawable.setBounds(-(int)(10*density), -(int)(5*density), -(int)(3*density), (int)(2*density));
			if (teacherDot == 1) {
				// Id 2 is the third tab, because initNavigationHSV gives each button its index as
				// its id.
				RadioButton rb= (RadioButton) findViewById(2);
				rb.setCompoundDrawables(null, null, drawable, null);
			}else{
				RadioButton rb= (RadioButton) findViewById(2);
				rb.setCompoundDrawables(null, null, null, null);
			}
		}
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	// Rechecks the dot each time the screen returns, since the message store may have
	    	// changed in the meantime.
	    	mHandler.sendEmptyMessage(1001);
	    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_activity);
		/** 设置竖屏显示 **/
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The page to open first, 0 by default. It must be below the tab count, because it indexes
		// the RadioGroup's children further down.
		currentPosition = getIntent().getIntExtra("currentPosition", 0);
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		density = displayMetrics.density;
		map = AccessTokenKeeper.readAccessToken(this);
		unittype = (String) map.get("unit_type");// 获取登录时的单位类型
		registerBoradcastReceiver();
		intent = new Intent();
		// Views must be bound before initView and setListener, which both use them.
		findViewById();
		TextView title_tv = (TextView) findViewById(R.id.title);
		// A unit type other than Z or P, including null, takes the second title and fragment set.
		if ("Z".equalsIgnoreCase(unittype) || "P".equalsIgnoreCase(unittype)) {
			initView(tabTitle);
			
		}else{
			initView(tabTitle2);
			title_tv.setText("园所管理");
		}
		setListener();
		// Clicking the start tab fires the checked-change listener, which moves the pager and the
		// indicator, so setListener must already have run.
		rg_nav_content.getChildAt(currentPosition).performClick();
		if (currentPosition == 1) {
			more_btn.setVisibility(View.VISIBLE);
		}
	}

	private void setListener() {
		back_btn.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// A swipe checks the matching tab. The child-count guard skips any page without a
				// button.
				if (rg_nav_content != null
						&& rg_nav_content.getChildCount() > position) {
					((RadioButton) rg_nav_content.getChildAt(position))
							.performClick();
				}
				switch (position) {
				case 0:
					more_btn.setVisibility(View.GONE);
					break;
				case 1:
					more_btn.setVisibility(View.VISIBLE);
					break;
				case 2:
					more_btn.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is also the child index because ids equal indexes. A cleared check
				// gives -1, getChildAt returns null, and the event is ignored.
				if(group.getChildAt(checkedId)==null){
					return;
				}
				group.getChildAt(checkedId).setFocusable(true);
				group.getChildAt(checkedId).setFocusableInTouchMode(true);
				group.getChildAt(checkedId).requestFocus();
				// Slides from the old offset to the new tab's offset. For example, on a 1080 px
				// screen indicatorWidth is 360, so checking tab 2 from tab 0 animates from 0 to
				// 720. Fill-after keeps the indicator there, since its layout position never
				// moves.
				TranslateAnimation animation = new TranslateAnimation(
						currentIndicatorLeft, indicatorWidth * checkedId, 0, 0);
				animation.setDuration(100);
				animation.setFillAfter(true);
				iv_nav_indicator.startAnimation(animation);
				mViewPager.setCurrentItem(checkedId);
				currentIndicatorLeft = indicatorWidth * checkedId;
				// The scroll target is (checkedId - 2) * indicatorWidth for tabs past 1, else -2 *
				// indicatorWidth. With 360 px that gives 0 for tab 2 and -720 for tabs 0 and 1.
				mHsv.smoothScrollTo((checkedId > 1 ? checkedId * indicatorWidth
						: 0)
						- 2 * indicatorWidth, 0);
			}
		});
	}

	private void initView(String[] tab) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		indicatorWidth = dm.widthPixels / 3;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
				.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);
		mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, this);
		mHsv.showAndHideArrow();
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initNavigationHSV(tab);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Uses the same unit type test as onCreate, so the fragments line up with the chosen
		// titles.
		if ("Z".equalsIgnoreCase(unittype) || "P".equalsIgnoreCase(unittype)) {
			fragments.add(new Manager_HuaMing_Fragment1());
			fragments.add(new Mannager_KaoQin_Fragment());
			fragments.add(new Manager_Teacher_Fragment());
		}else{
			
			fragments.add(new Manager_HuaMing_Fragment1());
			fragments.add(new ManagerClassAttendanceFragment());
			fragments.add(new Manager_Teacher_Fragment1());
		}

		mAdapter = new FragPagerAdapter(getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapter);
	}

	private void initNavigationHSV(String[] tab) {
		// Clears earlier buttons so a repeated call does not append a second set.
		rg_nav_content.removeAllViews();
		for (int i = 0; i < tab.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.interactive_radiogroup_item, null);
			// The index doubles as the view id, which onCheckedChanged and hideOrDisplayDot rely
			// on.
			rb.setId(i);
			rb.setText(tab[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
		}
	}

	private void findViewById() {
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		 more_btn = findViewById(R.id.more_btn);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
		mViewPager = (ViewPager) findViewById(R.id.interactive_viewpager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.more_btn:
			
			// The button toggles. A showing popup is dismissed; otherwise a new one is built and
			// shown 80 px right of and 10 px above the button's bottom edge.
			if(popupwindow!=null&&popupwindow.isShowing()){
				popupwindow.dismiss();
			}else{
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 80, -10);
				popupwindow.setFocusable(true);
				popupwindow.setOutsideTouchable(true);
				popupwindow.update();
				popupwindow.setBackgroundDrawable(new PaintDrawable());
			}
			
			break;
		case R.id.llayout01:
			// Reuses the shared intent field, overwriting TYPE: 1 for the first menu entry and 2
			// for the second.
			intent.setClass(this, LookHistoryActivity.class);
			intent.putExtra("TYPE", "1");
			startActivity(intent);
			break;
		case R.id.llayout02:
			intent.setClass(this, LookHistoryActivity.class);
			intent.putExtra("TYPE", "2");
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	/**
	 * Builds a new popup on each call, sized 100 by 80 dp scaled by the screen density. Its two
	 * entries send their clicks back to onClick.
	 */
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.popu_menu, null, false);
		customView.setFocusable(true);
		customView.setFocusableInTouchMode(true);
		popupwindow = new PopupWindow(customView, (int)(100*density), (int)(80*density));
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		customView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Dismissing also drops the reference, so the next menu-button click builds a
				// fresh popup. Returning false leaves the touch unconsumed.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		customView.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean result = false;
						// Back closes the popup and consumes the key, so the activity itself does
						// not receive it.
						if ((keyCode == KeyEvent.KEYCODE_BACK)) {
							popupwindow.dismiss();
							popupwindow =null;
							result = true;
						}

						return result;
					}
				});
		View llayout01 = customView.findViewById(R.id.llayout01);
		View llayout02 = customView.findViewById(R.id.llayout02);
		customView.findViewById(R.id.view_01);
		llayout01.setOnClickListener(this);
		llayout02.setOnClickListener(this);
	}
	
	protected void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("center-manager-action-name");
        //注册广播        
        registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
}
