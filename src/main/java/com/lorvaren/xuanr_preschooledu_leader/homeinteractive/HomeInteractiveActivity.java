/*
 * Shows a three-tab interaction screen (teacher evaluation, student growth file, parent
 * recommendation) where a row of radio buttons inside a horizontal scroll view and a ViewPager of
 * fragments stay in step. onCreate binds views, sizes each tab to a third of the screen width,
 * fills the pager, wires the listeners, and then clicks the starting tab so the indicator and page
 * move to it. Each tab button's view id equals its index, and the handlers use it both as a pager
 * position and as an indicator offset. On resume, and whenever the local broadcast arrives, the
 * handler queries the message database and shows or hides unread dots on the tab buttons.
 */
package com.lorvaren.xuanr_preschooledu_leader.homeinteractive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.FragPagerAdapter;
import com.lorvaren.xuanr_preschooledu_leader.widget.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动模块：教师评价、学生成长档案、家长推荐
 *
 */
public class HomeInteractiveActivity extends FragmentActivity {
    private ImageView btnHistory;
    private LinearLayout  btnBack; 
    private ImageView btnAdd;
    public static String[] tabTitle = new String[] { "教师评价", "学生成长档案", "家长推荐" };
    private RelativeLayout rl_nav;
    private ImageView iv_nav_left;
    private ImageView iv_nav_right;
    private SyncHorizontalScrollView mHsv;
    private RadioGroup rg_nav_content;
    private ImageView iv_nav_indicator;
    private LayoutInflater mInflater;
    private ViewPager mViewPager;
    private FragPagerAdapter mAdapter;
    /**
     * Width in pixels of one tab button and of the sliding indicator, set in initView to a third
     * of the screen width; it must be set before the buttons are built.
     */
    private int indicatorWidth;
    /**
     * Pixel offset where the indicator currently sits; it is the start point of the next slide
     * animation.
     */
    private int currentIndicatorLeft = 0;
    private int currentPosition;//要显示的界面的位置
    private float density;
    private int teacherDot,babyfilesDot;
    /**
     * Runs on the main thread. Message 1001 is posted from onResume and from the broadcast
     * receiver, and it recomputes both unread flags from the database before redrawing the dots.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1001:
                // Type "14" messages set the flag shown on the button with id 2, and types "11"
                // and "15" set the flag shown on the button with id 1; ids are tab indices from
                // initNavigationHSV.
                List<PushMessage> jsonArray = DbMessageDao.getInstance(HomeInteractiveActivity.this).getMessagesByType("14");
                List<PushMessage> jsonArray2 = DbMessageDao.getInstance(HomeInteractiveActivity.this).getMessagesByType("11","15");
                Log.i("INFO", "jsonArray.size():"+jsonArray.size());
                if (jsonArray.size()>0) {
                    teacherDot=1;
                }else {
                    teacherDot=0;
                }
                if (jsonArray2.size()>0) {
                    babyfilesDot=1;
                }else {
                    babyfilesDot=0;
                }
                hideOrDisplayDot();
            break;
            default:
            break;
            }
        };
    };
    /**
     * 隐藏或者显示未读消息的图标
     */
    private void hideOrDisplayDot() {
        // One drawable instance is shared by both buttons when both flags are 1.
        Drawable dotImage = getResources().getDrawable(R.drawable.circle_show);
        // The bounds are scaled by density so the dot looks the same size on every screen. With
        // density 2 they become left -20, top -10, right -6, bottom 4: a 14x14 pixel dot moved
        // left and up into the button's right drawable slot.
        dotImage.setBounds(-(int)(10*density),-(int)(5*density), -(int)(3*density), (int)(2*density));
        if (teacherDot == 1) {
            RadioButton rb = (RadioButton) findViewById(2);
            rb.setCompoundDrawables(null,null, dotImage, null);
        }else {
            RadioButton rb = (RadioButton) findViewById(2);
            // Passing null for all four drawables clears the dot that an earlier refresh may have
            // set.
            rb.setCompoundDrawables(null,null, null, null);
        }
        if (babyfilesDot == 1) {
            RadioButton rb = (RadioButton) findViewById(1);
            rb.setCompoundDrawables(null,null, dotImage, null);
        }else {
            RadioButton rb = (RadioButton) findViewById(1);
            rb.setCompoundDrawables(null,null, null, null);
        }
    }
    /**
     * Only the action also registered in registerBoradcastReceiver is handled; it just posts 1001,
     * so the database work runs through the handler.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("home-interactive-manager-action-name".equals(action)) {
                mHandler.sendEmptyMessage(1001);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the dots each time the screen returns to the foreground, not only when a
        // broadcast arrives.
        mHandler.sendEmptyMessage(1001);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interactive);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The tab index to open, passed by the caller; it is used as a child index of the radio
        // group.
        currentPosition = getIntent().getIntExtra("currentPosition", 0);//默认显示位置,默认为教师评价
        density = getResources().getDisplayMetrics().density;
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerBoradcastReceiver();//注册广播
        // The order matters: views must be bound before initView sizes them, and initView must
        // create the buttons and adapter before setListener and the click below use them.
        findViewById();
        initView();
        setListener();
        if (currentPosition ==3) {//动态显示给定的位置
            // Scrolls the tab strip three indicator widths to the right before the starting tab is
            // clicked.
            mHsv.smoothScrollTo(this.indicatorWidth * 3, 0);
        }
        // Clicking rather than just checking makes the checked-change listener run, so the
        // indicator, pager and scroll position all move to the starting tab.
        rg_nav_content.getChildAt(currentPosition).performClick();
            
    }
    private void setListener() {
        //为Viewpager添加滑动的监听事件
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A swipe in the pager clicks the matching tab button, which sends control through
                // onCheckedChanged. Clicking a button that is already checked does not change the
                // check, so the loop with setCurrentItem ends there.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    ((RadioButton)rg_nav_content.getChildAt(position)).performClick();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
            
        });
        //获取item 来改变指示条的位置
        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is used as a child index because each button's id was set to its
                // index.
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    group.getChildAt(checkedId).setFocusable(true);
                    group.getChildAt(checkedId).setFocusableInTouchMode(true);
                    // Focusable-in-touch-mode lets requestFocus succeed on a touch device.
                    group.getChildAt(checkedId).requestFocus();  //强制获取焦点
                    // Slides from the last recorded offset to the new tab's offset. With a
                    // 1080-pixel screen, indicatorWidth is 360, so selecting tab 2 after tab 0
                    // animates from 0 to 720.
                    TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, 
                            indicatorWidth * checkedId, 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    // Keeps the indicator drawn at its end position after the animation, because
                    // the animation does not move the view itself.
                    animation.setFillAfter (true);
                    //执行位移动画
                    iv_nav_indicator.startAnimation(animation);
                    //ViewPager 跟随一起 切换
                    mViewPager.setCurrentItem(checkedId);
                    //记录当前 下标的距最左侧的 距离
                    currentIndicatorLeft = indicatorWidth * checkedId;
                    
                    // For tab 2, scrollX is 2 * indicatorWidth, so the strip scrolls to 0. Tabs 0
                    // and 1 give a target of -2 * indicatorWidth.
                    int scrollX = checkedId > 1 ? indicatorWidth * checkedId : 0;
                    mHsv.smoothScrollTo(scrollX - indicatorWidth * 2, 0);
                    
                }
            }
        });
    }
    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);//获取分辨率
        // The integer division drops the remainder: a 1080-pixel screen gives 360 per tab, and
        // 1081 would also give 360.
        this.indicatorWidth = dm.widthPixels / 3;
        //设置indicatorWidth的大小
        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
        cursor_Params.width = indicatorWidth;
        iv_nav_indicator.setLayoutParams(cursor_Params);
        // Hands the nav container and the left and right arrow images to the custom scroll view.
        mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, this);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //初始化HorizontalScrollViewItem
        initNavigationHSV();
        //把fragment放在集合中
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // The fragment order must match tabTitle, because pager positions and tab indices are
        // treated as the same number.
        fragments.add(new TeacherEvaluationFragment());
        fragments.add(new BabyFilesFragment());
        fragments.add(new ParentRecommendFragment());
        //adapter中有几个item 取决于fragments中有几个fragment
        mAdapter = new FragPagerAdapter(getSupportFragmentManager(),fragments);
        //为ViewPager 绑定adapter
        mViewPager.setAdapter(mAdapter);
    }
    private void initNavigationHSV() {
        // Clears any earlier buttons so that calling this again does not duplicate the tabs.
        this.rg_nav_content.removeAllViews();
        for (int i = 0; i < tabTitle.length; i++) {
            //动态加载item
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.interactive_radiogroup_item, null);
            if (i == 0) {
                // The first button is checked here, before setListener installs the change
                // listener, so no animation or page switch runs for it.
                rb.setChecked(true);
            }
            // Setting the id to the loop index ties the button ids to the indices used by
            // hideOrDisplayDot and onCheckedChanged.
            rb.setId(i);
            rb.setText(tabTitle[i]);
            // Each button is exactly one indicator width wide, so button i starts at i *
            // indicatorWidth, the same offset the indicator animates to.
            rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,ViewGroup.LayoutParams.MATCH_PARENT));
            rg_nav_content.addView(rb);
        }
    }
    private void findViewById() {
        btnBack = (LinearLayout) findViewById(R.id.interactive_back);
        btnBack.setOnClickListener(new View.OnClickListener() {//返回
            
            @Override
            public void onClick(View v) {
                HomeInteractiveActivity.this.finish();
            }
        });
        btnHistory = (ImageView) findViewById(R.id.interactive_history);
        btnAdd = (ImageView) findViewById(R.id.interactive_add);
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
        rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
        iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
        mViewPager = (ViewPager) findViewById(R.id.interactive_viewpager);
    }
    /**
     * 注册广播
     */
    protected void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("home-interactive-manager-action-name");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }
}
