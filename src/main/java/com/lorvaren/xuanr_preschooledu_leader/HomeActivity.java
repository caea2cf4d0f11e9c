/*
 * Hosts five fragments declared in the home_page layout and switches between them by hiding all
 * five and showing one whenever the bottom FragmentIndicator reports a tap. Three of the fragments
 * report unread counts through listener interfaces this activity implements, and these are routed
 * to indicator positions 1, 2 and 3. The activity registers itself with ExitApplication, so a
 * second back press within two seconds finishes it and calls exit on that registry. mFragments and
 * isForeground are static, so every instance shares them.
 */
package com.lorvaren.xuanr_preschooledu_leader;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.exit.ExitApplication;
import com.lorvaren.xuanr_preschooledu_leader.fragment.AnnouncementFragment;
import com.lorvaren.xuanr_preschooledu_leader.fragment.CircleFragment;
import com.lorvaren.xuanr_preschooledu_leader.fragment.FragmentIndicator;
import com.lorvaren.xuanr_preschooledu_leader.fragment.MessageFragment;

public class HomeActivity extends FragmentActivity implements MessageFragment.OnMessageNumChangeListener, AnnouncementFragment.OnAnnouncementNumChangeListener, CircleFragment.OnCircleNumChangeListener {

	private FragmentManager fm;
	private FragmentTransaction ft;
	private FragmentIndicator mIndicator;
	private long exitTime = 0;
	/**
	 * Static, so every instance shares it and each setFragmentIndicator call replaces it; the
	 * index is the tab position used by onIndicate and setNum.
	 */
	public static Fragment[] mFragments;
	/** 界面是否在前台，推送接收器读取 */
	public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//竖屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.home_page);

		fm = getSupportFragmentManager();
		// This transaction is committed once, inside setFragmentIndicator; a transaction cannot be
		// committed twice, so each tab switch opens a new one.
		ft = fm.beginTransaction();
		setFragmentIndicator(0);

		//向应用管理工具类添加该Activity
		ExitApplication.getInstance().addActivity(HomeActivity.this);
	}

	/**
	 * whichIsdefault must be 0 to 4. The fragments are looked up by id from the layout, so this
	 * must run after setContentView.
	 */
	private void setFragmentIndicator(int whichIsdefault) {
		mFragments = new Fragment[5];
		mFragments[0] = fm.findFragmentById(R.id.fragment_home);
		mFragments[1] = fm.findFragmentById(R.id.fragment_message);
		mFragments[2] = fm.findFragmentById(R.id.fragment_circle);
		mFragments[3] = fm.findFragmentById(R.id.fragment_announcement);
		mFragments[4] = fm.findFragmentById(R.id.fragment_usercenter);
		
		ft.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]).show(mFragments[whichIsdefault]).commit();

		mIndicator = (FragmentIndicator) findViewById(R.id.indicator);
		// setIndicator is called on the class, not on mIndicator, to mark the starting tab before
		// the listener is attached.
		FragmentIndicator.setIndicator(whichIsdefault);
		mIndicator.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {
			@Override
			public void onIndicate(View v, int which) {
				getSupportFragmentManager().beginTransaction().hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]).show(mFragments[which]).commit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 系统back 按钮退出提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, so only back does anything here; returning false
		// reports every key as not handled by this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  //监听单击手机Return按钮
			  exitApp();
			}
		return false;
	}
	
	
	/**
	 * 双击back键确定退出应用
	 */
	public void exitApp() {
		// exitTime starts at 0, so the first press always exceeds 2000 ms and only shows the hint;
		// a second press 1500 ms later takes the else branch and exits.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(HomeActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			Toast.makeText(HomeActivity.this, "第二次", Toast.LENGTH_SHORT).show();
			finish();
			// 获取应用管理工具类实例
			ExitApplication.getInstance().exit();
		}
	}

	@Override
	public void onMessageNumChangeListener(int num) {
		// Message counts go to indicator position 1, circle counts to 2 and announcement counts to
		// 3.
		setNum(1, num);
	}
	
	/**
	 * If a fragment reports a count before mIndicator is assigned, the call re-posts itself every
	 * 50 ms until the indicator exists. new Handler() binds to the calling thread's Looper, so the
	 * caller needs one.
	 */
	private void setNum(final int position,final int num){
		if(mIndicator == null){
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					setNum(position, num);
				}
			}, 50);
		}else{
			mIndicator.setNum(position, num);
		}
	}
	
	@Override
	public void onAnnouncementNumChangeListener(int num) {
		setNum(3, num);
	}
	
	@Override
	public void onCircleNumChangeListener(int num) {
		setNum(2, num);
	}

}
