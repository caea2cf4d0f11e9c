/*
 * Shows two tabs, posts and replies, as pages of a ViewPager, with a thin bar under the active tab
 * label. onCreate locks the screen to portrait, wires the tab labels and sizes the bar. onResume
 * rebuilds the pager with new fragments every time the screen returns, reopening the page kept in
 * currIndex. Both tapping a label and swiping end in the page change listener, which slides the
 * bar, recolors the labels and updates currIndex. InitImageView must run before InitViewPager,
 * because the listener reads offset and bmpW when it is constructed.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.util.FragPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的帖子展示类
 */
public class MyNotesActivity extends FragmentActivity {

    private TextView my_post, my_thread;// 我的发帖、我的回帖

    private ImageView imageView;
    private int offset = 0;// 图片移动的偏移量
    private int bmpW;// 待设置图片的宽度
    /**
     * Page shown last, 0 or 1. It survives across onResume calls, so the rebuilt pager reopens the
     * same tab, and it is the start point of each bar animation.
     */
    private int currIndex = 0;// 当前页卡编号
    private ViewPager viewPager;
    private List<Fragment> fragments;// Tab页面列表
    private AlertDialog dlg;
    private String loginname;
    /**
     * Display density read in onCreate. It turns the bar's 2 dp height into pixels; for example,
     * density 3 gives 6 px.
     */
    private float density;
    private FragPagerAdapter mFragPagerAdapter;
    private String session;
    private Map<String, Object> map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_notes);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dlg = new AlertDialog.Builder(MyNotesActivity.this).create();
        density = getResources().getDisplayMetrics().density;
        findView();
        InitImageView();// 滚动条ImageView设置
    }

    /**
     * 初始化控件
     */
    private void findView() {
        my_post = (TextView) findViewById(R.id.my_post);
        my_thread = (TextView) findViewById(R.id.my_thread);
        viewPager = (ViewPager) findViewById(R.id.vPager);

        // 设置我的发帖以及我的回帖页面的监听事件
        my_post.setOnClickListener(new MyOnClick(0));
        my_thread.setOnClickListener(new MyOnClick(1));
    }

    /**
     * ViewPage控件点击监听事件
     */
    class MyOnClick implements View.OnClickListener {
        /**
         * Page this label opens: 0 for posts, 1 for replies. setCurrentItem then triggers
         * onPageSelected, which moves the bar and recolors the labels.
         */
        int index = 0;

        MyOnClick(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * 页面恢复显示时调用
     */
    @Override
    protected void onResume() {
        super.onResume();
        InitViewPager();
    }

    /**
     * 初始化ViewPager控件
     */
    private void InitViewPager() {
        // The posts label starts green because a new adapter opens on page 0. If currIndex is 1,
        // the setCurrentItem call below fires onPageSelected, which resets both colors.
        my_post.setTextColor(getResources().getColor(R.color.green));
        fragments = new ArrayList<Fragment>();
        Fragment my_post = new MyPostFragment();
        Fragment my_thread = new MyThreadFragment();
        fragments.add(my_post);
        fragments.add(my_thread);
        mFragPagerAdapter = new FragPagerAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(mFragPagerAdapter);
        // With two pages, a limit of 2 keeps both fragments alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The new adapter starts on page 0, so the tab that was open is shown again.
        viewPager.setCurrentItem(currIndex);
    }

    private void showAlert() {
        dlg.show();
        Window window = dlg.getWindow();
        // The window content is replaced after show(), so the exit_dialog layout is used and its
        // views must be looked up on the window.
        window.setContentView(R.layout.exit_dialog);
        TextView exitText = (TextView) window.findViewById(R.id.tv_info);
        exitText.setText("您还没有登录，请先登录...");
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * 初始化滚动条图片信息
     */
    private void InitImageView() {
        imageView = (ImageView) findViewById(R.id.iv_bottom_line);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // The bar is one tab wide, half the screen. With bmpW equal to screenW/2, offset is
        // (screenW/2 - bmpW)/2 = 0, so the bar starts flush left; a 1080 px screen gives bmpW 540.
        bmpW = screenW/2;
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(bmpW,
                (int) (2 * density));
        imageView.setLayoutParams(para);
        offset = (screenW / 2 - bmpW) / 2;// 计算偏移量

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * ViewPager页面切换监听
     *
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Distance between the bar's positions on adjacent pages. With offset 0 it equals bmpW,
         * for example 540 px on a 1080 px screen.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = offset * 2;

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int pagerIndex) {
            // Slides the bar from currIndex*one to pagerIndex*one; going from page 0 to page 1 on
            // a 1080 px screen moves it from 0 to 540 px. currIndex must be read here, before it
            // is overwritten below.
            Animation animation = new TranslateAnimation(one * currIndex,
                    one * pagerIndex, 0, 0);// 数越大,偏移幅度越大
            currIndex = pagerIndex;
            // Keeps the bar at its end position after the 300 ms animation instead of snapping
            // back.
            animation.setFillAfter(true);
            animation.setDuration(300);
            imageView.startAnimation(animation);

            // Both labels go black first, so only the selected page's label ends up green.
            my_post.setTextColor(getResources().getColor(R.color.black));
            my_thread.setTextColor(getResources().getColor(R.color.black));

            switch (pagerIndex) {
                case 0:
                    my_post.setTextColor(getResources().getColor(R.color.green));
                    break;
                case 1:
                    my_thread
                            .setTextColor(getResources().getColor(R.color.green));
                    break;
                default:
                    break;
            }
        }
    }

}
