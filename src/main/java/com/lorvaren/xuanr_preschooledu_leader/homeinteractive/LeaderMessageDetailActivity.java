/*
 * Shows a notice detail screen: it reads the stored login data and the notice id passed in the
 * intent, then binds the title, content, time and name views. A server response listener reads the
 * result map by its ERRORCODE. On "0000" it stores the NOTMOREINFO list and posts 1002, so
 * initData runs on the main thread. On "0001" or "0002" it posts 1003 and shows ERRORDESTRIPTION,
 * if present, through InfoMessage.
 */
package com.lorvaren.xuanr_preschooledu_leader.homeinteractive;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息公告详情界面
 * 
 */
public class LeaderMessageDetailActivity extends Activity implements
		View.OnClickListener {

	private TextView messageTitle;
	private LinearLayout messageContent;
	private RelativeLayout relativeAll;
	private TextView time;
	private TextView name;
	private List<String> lists;
	private LinearLayout btnBack;
	/**
	 * Login data read from AccessTokenKeeper in onCreate.
	 */
	private Map<String, Object> map;

	/**
	 * Notice id taken from the "id" intent extra in initView.
	 */
	private String ID;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only 1002 has work to do; 1003 from the error branches falls to the default case and
			// does nothing.
			case 1002:
				initData();
				break;

			default:
				break;
			}
		};
	};

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@SuppressWarnings("unchecked")
		public void requestListener(Map<String, Object> mapsub) {
			// 获取服务端返回的数据
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				// This replaces the empty list created in initView, so initData checks the
				// server's list.
				lists = (List<String>) mapsub.get("NOTMOREINFO");

				handler.sendEmptyMessage(1002);
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0001")) {
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					// 在子线程中：
					InfoMessage.showMessage(LeaderMessageDetailActivity.this,
							destription, Toast.LENGTH_SHORT);
				}
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0002")) {
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					// 在子线程中：
					InfoMessage.showMessage(LeaderMessageDetailActivity.this,
							destription, Toast.LENGTH_SHORT);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.interactive_leadermessage_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		map = AccessTokenKeeper.readAccessToken(LeaderMessageDetailActivity.this);

		initView();
	}

	private void initView() {

		lists = new ArrayList<String>();

		ID = this.getIntent().getStringExtra("id");

		btnBack = (LinearLayout) findViewById(R.id.interactive_back);
		btnBack.setOnClickListener(this);

		messageTitle = (TextView) findViewById(R.id.message_title);
		messageContent = (LinearLayout) findViewById(R.id.message_content);
		relativeAll = (RelativeLayout) findViewById(R.id.relative_all);
		time = (TextView) findViewById(R.id.message_time);
		name = (TextView) findViewById(R.id.message_name);
	}

	private void initData() {
		if (lists.size() > 0) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interactive_back:
			this.finish();
			break;
		}
	}
}
