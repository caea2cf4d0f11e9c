/*
 * Lists the babies returned for one teacher page by page in an XListView with only load-more
 * enabled. The title is built from the teacher name, year, month and week passed in. Page 0 loads
 * in onCreate, and each load-more raises the page number and appends the next result to the
 * adapter rows; an error only ends the load-more state. Tapping a baby opens
 * ManagerBabyInfoActivity with the baby, its class and the same week details.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.List;
import java.util.Map;

/**
 * 某教师某周的成长档案：教师所带的宝宝，点击查看宝宝这一周的档案
 */
public class ManagerTeacherBabyActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView xListView;
	private PicNameAdapter mAdapter;
	private ServerDao mServerDao;
	private String userId, session, teacherid, yearMonth, weekNum, titleStr;
	/**
	 * Zero-based index of the last page requested.
	 */
	private int pages;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// Appends instead of replacing, so earlier pages stay in the list.
				mAdapter.getRows().addAll((List<Map<String, Object>>) msg.obj);
				mAdapter.notifyDataSetChanged();
				xListView.stopLoadMore();
				break;
			case 1002:
				xListView.stopLoadMore();
				break;
			}
		}
	};

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// A 0000 ERRORCODE marks success; any other code only ends the load-more.
			if ("0000".equals(mMapObj.get("ERRORCODE"))) {
				mHandler.obtainMessage(1001, mMapObj.get("SUCCESSFULINFO")).sendToTarget();
			} else {
				mHandler.sendEmptyMessage(1002);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.teacher_baby_list);
		// Must have at least four characters: the first four are shown as the year and the rest as
		// the month, so a six-character value splits into four plus two.
		yearMonth = getIntent().getStringExtra("year&month");
		weekNum = getIntent().getStringExtra("weekNum");
		titleStr = getIntent().getStringExtra("TITLE");
		teacherid = getIntent().getStringExtra("ID");
		((TextView) findViewById(R.id.title)).setText(titleStr + " " + yearMonth.substring(0, 4) + "年"
				+ yearMonth.substring(4) + "月第" + weekNum + "周");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xListView = (XListView) findViewById(R.id.xListView);
		// Only load-more is enabled; onRefresh has no body.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		mAdapter = new PicNameAdapter(this);
		xListView.setAdapter(mAdapter);
		xListView.setOnItemClickListener(this);

		Map<String, Object> map = AccessTokenKeeper.readAccessToken(this);
		userId = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		mServerDao = new ServerDao(this, false);
		pages = 0;
		// The page number is sent as a string, starting from 0.
		mServerDao.getClassListInfo(userId, session, teacherid, pages + "", mRequestListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表头部占位置0
		Map<String, Object> baby = mAdapter.getRows().get(position - 1);
		Intent intent = new Intent(this, ManagerBabyInfoActivity.class);
		intent.putExtra("babyid", (String) baby.get("id"));
		intent.putExtra("Classid", (String) baby.get("classid"));
		intent.putExtra("ClassName", (String) baby.get("classname"));
		intent.putExtra("year&month", yearMonth);
		intent.putExtra("weekNum", weekNum);
		intent.putExtra("TITLE", titleStr);
		intent.putExtra("TEACHERID", teacherid);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, so the first load-more asks for page 1.
		pages++;
		mServerDao.getClassListInfo(userId, session, teacherid, pages + "", mRequestListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	}
}
