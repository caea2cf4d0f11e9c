/*
 * Shows the about screen as two swipeable tabs, contact us and feedback, with a green tab label
 * and a sliding underline. onCreate finds the views and sizes the underline to half the screen
 * width. onResume builds the fragment list and adapter again on every resume. Taps on a tab label
 * and swipes both end in a page selection, and MyOnPageChangeListener then moves the underline
 * from the old index to the new one and recolours the labels. currIndex is the state the listener
 * and the resume path share.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.annotation.SuppressLint;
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
 * 关于智教云
 *
 */
@SuppressLint("ResourceAsColor")
public class AboutTongMiActivity extends FragmentActivity {
    private String loginname,  session;

    // 联系我们 意见反馈切换
    private TextView my_post, my_thread;
    // 标签下面的滚动条
    private ImageView imageView;
    // 滚动条的宽度
    private int bmpW, offset = 0;
    // 滚动条切换跟随滚动的变量
    private int currIndex = 0;

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private FragPagerAdapter mFragPagerAdapter;

    /**
     * Created once in onCreate and reused by showAlert on each call.
     */
    private AlertDialog dlg;
    private Map<String, Object> map;
    
    private TextView title;
    /**
     * Screen density turns the underline's 2 dp height into pixels.
     */
    private float density;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_notes);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dlg = new AlertDialog.Builder(this).create();
        density = this.getResources().getDisplayMetrics().density;
        findView();
        InitImageView();
    }

    /**
     * 初始化子控件
     */
    private void findView() {
        my_post = (TextView) findViewById(R.id.my_post);
        my_post.setText("联系我们");
        my_thread = (TextView) findViewById(R.id.my_thread);
        my_thread.setText("意见反馈");
        viewPager = (ViewPager) findViewById(R.id.vPager);

        my_post.setOnClickListener(new MyOnClick(0));
        my_thread.setOnClickListener(new MyOnClick(1));

	    title = (TextView) findViewById(R.id.title);
	    title.setText("关于智教云");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return builds a new fragment list and adapter and
        // recolours the first tab green before the open tab is selected again.
        InitViewPager();
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        // Before the pager is rebuilt, the first tab label is set green here.
        my_post.setTextColor(getResources().getColor(R.color.green));
        fragments = new ArrayList<Fragment>();
        fragments.add(new ContactTongMiFragment());
        fragments.add(new FeedbackFragment());
        mFragPagerAdapter = new FragPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mFragPagerAdapter);
        // A limit of 2 covers both pages, so neither fragment's view is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);// 设置要预加载的页面数量。如果加载的页面多于这个数，视图树将会销毁它们，并在需要时从相同的状态恢复/重新初始化它们的实例，而不是全部保持在内存中
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The new adapter starts on page 0, so the tab that was open is shown again.
        viewPager.setCurrentItem(currIndex);
    }

    /**
     * 提示登录的对话框
     */
    private void showAlert() {
        // The dialog is shown first so that its window exists before the custom layout replaces
        // its content.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.exit_dialog);
        ((TextView) window.findViewById(R.id.tv_info)).setText("您还没有登录，请先登录...");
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

    private void InitImageView() {
        imageView = (ImageView) findViewById(R.id.iv_bottom_line);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Each tab takes half the screen, so the underline is as wide as a tab: on a 1080 px wide
        // screen bmpW is 540.
        bmpW = screenW / 2;// 滚动条宽度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bmpW, (int) (2 * density));
        imageView.setLayoutParams(lp);
        // Because bmpW is exactly half the screen, this is always 0; for 1080 px it is (540 - 540)
        // / 2 = 0.
        offset = ((screenW / 2) - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        // 给imageview设置动态图片的位置
        imageView.setImageMatrix(matrix);
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance between the underline's positions on the two tabs. It is computed when the
         * listener is built in InitViewPager, which runs after InitImageView has set bmpW; with
         * offset 0 and bmpW 540 it is 540.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageSelected(int arg0) {
            // 滚动条和页卡标题的切换
            Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
            currIndex = arg0;
            animation.setFillAfter(true);
            animation.setDuration(300);
            imageView.startAnimation(animation);
            // Both labels go black first, so that only the selected tab ends up green.
            my_post.setTextColor(getResources().getColor(R.color.black));
            my_thread.setTextColor(getResources().getColor(R.color.black));
            switch (arg0) {
                case 0:
                    my_post.setTextColor(getResources().getColor(R.color.green));
                    break;
                case 1:
                    my_thread.setTextColor(getResources().getColor(R.color.green));
                    break;
            }
        }
    }

    /**
     * 顶部的TextView切换的点击监听
     */
    class MyOnClick implements View.OnClickListener {
        /**
         * Page index this listener selects: 0 for contact us, 1 for feedback.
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
}
