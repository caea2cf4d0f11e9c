/*
 * Shows one centre notice. The notice id comes from the launching intent's "id" extra, and the
 * user id and session come from AccessTokenKeeper. A detail request goes out as soon as the views
 * are bound. On success the listener stores the NOTMOREINFO list and posts 1002, and the handler
 * then calls initData to fill title, time, address and content lines. Error replies show the
 * server's description as a toast, and the back button finishes the activity.
 */
package com.lorvaren.xuanr_preschooledu_leader.centerdynamic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CentreNoticeDetailActivity extends Activity implements
		View.OnClickListener {
	// 私有属性
	private LinearLayout btnBack;
	private TextView noticeTitle;
	private TextView noticeTime;
	private TextView noticeAddress;
	private LinearLayout layoutContent;
	
	private ServerDao mServerDao;
	private Map<String, Object> map;
	private String userid;
	private String session;
	/**
	 * Empty until a successful reply replaces it with the server's NOTMOREINFO list. Index 0 is
	 * never read.
	 */
	private List<String> lists;
	private String ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.centre_state_notice_detail);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  

		mServerDao = new ServerDao(CentreNoticeDetailActivity.this, false);
		map = AccessTokenKeeper.readAccessToken(this);
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		// initView must run after mServerDao, userid and session are set, because it sends the
		// detail request.
		initView();
	}

	private void initView() {
		lists = new ArrayList<String>();
		Intent intent = getIntent();
		ID = intent.getStringExtra("id");
		btnBack = (LinearLayout) findViewById(R.id.centre_notice_bminfo_back);
		btnBack.setOnClickListener(this);
		noticeTitle = (TextView) findViewById(R.id.centre_nptice_detail_title);
		noticeTime = (TextView) findViewById(R.id.notice_time);
		noticeAddress = (TextView) findViewById(R.id.notice_address);
		layoutContent = (LinearLayout) findViewById(R.id.notice_linear);
		
		mServerDao.getCentreNoticeDetail(ID, userid, session,
				mRequestListener);
	}

	@SuppressWarnings("deprecation")
	private void initData()
	{
		// A non-empty list must hold at least five entries: 1 title, 2 time, 3 address, and from 4
		// on the content lines, each at least two characters long.
		if (lists.size()>0)
		{
			noticeTitle.setText(lists.get(1));
			noticeTime.setText(TimeManager.getInstance().changeTimeType2(lists.get(2)));
			noticeAddress.setText(lists.get(3));
			
			TextView view = new TextView(CentreNoticeDetailActivity.this);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lParams);
			view.setTextColor(getResources().getColor(R.color.biaoti));
			// The first content line drops its first two characters and gets 10 px left padding.
			view.setText(lists.get(4).substring(2));
			view.setTextSize(15);
			view.setPadding(10, 0, 0, 0);
			layoutContent.addView(view);
			// Every further line also drops two characters, gains two full-width spaces as an
			// indent and uses 20 px padding. For example, a list of size 7 yields three content
			// views, from indexes 4, 5 and 6.
			for (int i = 5; i < lists.size(); i++) {

				TextView tview = new TextView(CentreNoticeDetailActivity.this);
				LinearLayout.LayoutParams tlParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tview.setLayoutParams(tlParams);
				tview.setTextColor(getResources().getColor(R.color.biaoti));
				tview.setText("　　"+lists.get(i).substring(2));
				tview.setTextSize(15);
				tview.setPadding(20, 0, 0, 0);
				layoutContent.addView(tview);
			}
		}
		
	}
	
	/**
	 * Only 1002 is acted on. The 1003 sent for error replies matches no case and does nothing
	 * here.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1002:
				//获取成功
				//获取数据
				initData();
				break;
			}
		}
	};
	
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mapsub) {
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				// The whole list is replaced rather than appended to before initData runs.
				lists = (List<String>) mapsub.get("NOTMOREINFO");
				handler.sendEmptyMessage(1002);
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0001")) {
				String s = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				// The toast appears only when the server sent a description.
				if (s != null) {
					InfoMessage.showMessage(CentreNoticeDetailActivity.this, s, Toast.LENGTH_SHORT);

				}
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0002")) {
				String s = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (s != null) {
					InfoMessage.showMessage(CentreNoticeDetailActivity.this, s, Toast.LENGTH_SHORT);

				}

			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centre_notice_bminfo_back:
			CentreNoticeDetailActivity.this.finish();
			break;

		default:
			break;

		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the exit flag on the ServerDao created in onCreate.
		mServerDao.setExit(true);
	}
}
