/*
 * Shows one unit's attendance summary, for the current month or for its history depending on the
 * TYPE extra, above a list of its classes. onCreate reads the session, user id and unit id from
 * AccessTokenKeeper and sends a single CLASSATTENDANCETWO request. On success the listener stores
 * the unit header fields, appends the CLASSINFO rows and posts message 1001; the handler then
 * fills the header and gives the adapter a copy of the rows. Message 1002 then stops the list
 * indicators. Tapping a class that has leave records hands its babyapplyinfo list to
 * Manger_KaoQinInfo_Activity through the DataTransfer singleton.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.DataTransfer;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

public class LookHistoryActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private XListView xListView;
	private ListViewAdapter mListViewAdapter;
	private ArrayList<Map<String, Object>> listViewRes;
	private ArrayList<Map<String, Object>> listRes;
	private Map<String, Object> map;
	private Intent intent;
	private String session;
	private String userId;
	private String unitid;
	private int pages;
	private View back_btn;
	private TextView title_tv;
	private RelativeLayout rel_layout;
	private ImageView unit_img;
	private TextView unit_name_tv;
	private TextView unit_num_tv2;
	private TextView unit_num_tv3;
	private String unitname;
	private String unitimgurl;
	private String unitnum2;
	private String unitnum3;
	/**
	 * The TYPE extra: "1" and "2" pick the label wording in both the header and the rows, and any
	 * other value leaves those attendance labels and the title unset.
	 */
	private String type;
	/**
	 * The handler runs on the main thread because the activity is constructed there. 1001 applies
	 * a successful response to the views, and 1002 stops the load-more and refresh indicators.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// 1001 is sent only after the listener has assigned the unit fields, so the header
				// shows values from the same response as the rows.
				initUnitInfo();
				mListViewAdapter.setListRes(listViewRes);
				break;
			case 1002:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			}
		}
	};
	private ServerDao mServerDao;
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// The callback runs on a worker thread, so views are updated through the handler.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				unitname = (String) mMapObj.get("unitname");
				unitimgurl = (String) mMapObj.get("unitpic");
				unitnum2 = (String) mMapObj.get("sign");
				unitnum3 = (String) mMapObj.get("leave");
				ArrayList<Map<String, Object>> listViewRes2 = (ArrayList<Map<String, Object>>) mMapObj
						.get("CLASSINFO");
				// Rows are appended, not replaced; since onCreate sends the only request, the list
				// holds the rows of that one response.
				listViewRes.addAll(listViewRes2);
				mHandler.sendEmptyMessage(1001);
			} else {
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(LookHistoryActivity.this, errortext,
						Toast.LENGTH_LONG);
			}
			// Sent on both branches, and after 1001 on success, so the indicators stop whether or
			// not the request succeeded.
			mHandler.sendEmptyMessage(1002);
		}
	};

	/**
	 * Called only from message 1001, so the header becomes visible only once a successful response
	 * has arrived.
	 */
	private void initUnitInfo() {
		rel_layout.setVisibility(View.VISIBLE);
		BitmapHelp.getBitmapUtils(this).display(unit_img, unitimgurl);
		unit_name_tv.setText(unitname);
		if ("1".equals(type)) {
			unit_num_tv2.setText("本月总出勤：" + unitnum2 + "人");
		} else if ("2".equals(type)) {
			unit_num_tv2.setText("出勤：" + unitnum2 + "人");
		}
		unit_num_tv3.setText("请假：" + unitnum3 + "人");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_kaoqin_lookhistory);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 屏幕竖屏
		mServerDao = new ServerDao(this, false);
		type = getIntent().getStringExtra("TYPE");
		intent = new Intent();
		// The stored login values are read once here and reused for the request below.
		map = AccessTokenKeeper.readAccessToken(this);
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");
		unitid = (String) map.get("unit_id");
		pages = 0;
		// findView must run before setListener, which uses the list view, back button and adapter
		// that findView creates.
		findView();
		setListener();
		if ("1".equals(type)) {
			title_tv.setText("查看本月");
		} else if ("2".equals(type)) {
			title_tv.setText("查看历史");
		}
		// This is the only fetch; setListener disables both pull-to-load and pull-to-refresh.
		mServerDao.CLASSATTENDANCETWO(userId, session, unitid, type,
				mRequestListener);
	}

	private void findView() {
		xListView = (XListView) findViewById(R.id.xListView);
		mListViewAdapter = new ListViewAdapter();
		// listViewRes collects the server rows, and the adapter keeps its own copy in listRes.
		listViewRes = new ArrayList<Map<String, Object>>();
		title_tv = (TextView) findViewById(R.id.title);
		back_btn = findViewById(R.id.back_btn);
		// 单位信息
		rel_layout = (RelativeLayout) findViewById(R.id.rel_layout);
		unit_img = (ImageView) findViewById(R.id.item_img);
		unit_name_tv = (TextView) findViewById(R.id.item_name);
		unit_num_tv2 = (TextView) findViewById(R.id.item_num2);
		unit_num_tv3 = (TextView) findViewById(R.id.item_num3);
	}

	private void setListener() {
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setAdapter(mListViewAdapter);
		xListView.setOnItemClickListener(this);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is one ahead of listRes. For example, tapping the first class arrives
		// as position 1 and reads listRes.get(0).
		Map<String, Object> mapp = listRes.get(position - 1);
		// A class whose classleave is "0" has no leave records to open, so only a toast is shown.
		if ("0".equals((String) mapp.get("classleave"))) {
			Toast.makeText(this, "没有人请假哟！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The same Intent object is reused across taps, and putExtra replaces the TITLE set by any
		// earlier tap.
		intent.setClass(this, Manger_KaoQinInfo_Activity.class);
		intent.putExtra("TITLE", (String) mapp.get("classname"));
		// The applicant list travels through the DataTransfer singleton rather than as an intent
		// extra, so the next screen must read it from there.
		DataTransfer.getInstance().setMap(
				(ArrayList) mapp.get("babyapplyinfo"));
		startActivity(intent);
	}

	private final class ListViewHolder {
		public ImageView item_img;
		public TextView item_name;
		public TextView item_num1;
		public TextView item_num2;
		public TextView item_num3;
	}

	/**
	 * The adapter reads the outer listRes directly, and getItem and getItemId are placeholders, so
	 * click handling indexes listRes itself.
	 */
	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater.from(LookHistoryActivity.this);
		}

		@SuppressWarnings("unchecked")
		public void setListRes(ArrayList<Map<String, Object>> mlistRes) {
			if (mlistRes != null) {
				// ArrayList.clone is shallow: the adapter gets a new list, but its row maps are
				// the same objects as in listViewRes.
				listRes = (ArrayList<Map<String, Object>>) mlistRes.clone();
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return listRes == null ? 0 : listRes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder viewHolder;
			// A view is inflated only when none is recycled, and its child views are cached in the
			// holder tag so later rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.manager_kaoqin_item,
						null);
				viewHolder = new ListViewHolder();
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.item_num1 = (TextView) convertView
						.findViewById(R.id.item_num1);
				viewHolder.item_num2 = (TextView) convertView
						.findViewById(R.id.item_num2);
				viewHolder.item_num3 = (TextView) convertView
						.findViewById(R.id.item_num3);
				viewHolder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			Map<String, Object> mapp = listRes.get(position);
			BitmapHelp.getBitmapUtils(LookHistoryActivity.this).display(
					viewHolder.item_img, (String) mapp.get("classpic"));
			viewHolder.item_name.setText((String) mapp.get("classname"));
			if ("1".equals(type)) {
				viewHolder.item_num2.setText("本月出勤："
						+ (String) mapp.get("classsign") + "人");
			} else if ("2".equals(type)) {
				viewHolder.item_num2.setText("出勤："
						+ (String) mapp.get("classsign") + "人");
			}
			viewHolder.item_num3
					.setText("请假：" + (String) mapp.get("classleave") + "人");
			// classnums is the class size shown next to the attendance and leave counts.
			viewHolder.item_num1.setText((String) mapp.get("classnums") + "人");
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 makes a held back key finish the activity once, on the
		// first event.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	}
}
