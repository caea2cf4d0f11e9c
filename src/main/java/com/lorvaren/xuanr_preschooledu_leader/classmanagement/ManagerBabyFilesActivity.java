/*
 * Lists the weekly growth-record periods for the teacher in the "id" extra, paged through
 * XListView load-more, and puts a dot on periods with unread pushes. onCreate requests page 0, and
 * each onLoadMore requests the next page. Every response is appended to listViewRes and copied
 * into the adapter through message 1001. Message 1003 is sent on every onResume and on each
 * "center-manager-action-name" broadcast. It rebuilds recordIdArray from stored push messages,
 * whose keys getView compares against each row's year-month plus week number. Tapping a row opens
 * ManagerTeacherBabyActivity for that period and teacher.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManagerBabyFilesActivity extends Activity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView xListView;
	private ListViewAdapter mListViewAdapter;
	/**
	 * Each row is a List: element 0 is a year-month string whose first four characters are the
	 * year and the rest the month, and element 1 is the week number.
	 */
	private ArrayList<List<Object>> listViewRes;
	private ArrayList<List<Object>> listRes;
	private Map<String, Object> map;
	private Intent intent;
	private String session;
	private String userId;
	private int pages;
	private String titleStr;
	private String teacherid;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				mListViewAdapter.setListRes(listViewRes);
				break;
			case 1002:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1003:
				// The set is cleared and rebuilt from the database, so a push that is no longer
				// returned stops showing its dot.
				recordIdArray.clear();
				// 是否有新红点推送
				List<PushMessage> jsonArray = DbMessageDao.getInstance(
						ManagerBabyFilesActivity.this).getMessagesByType("11",
						"15");
				for (int i = 0; i < jsonArray.size(); i++) {
					PushMessage pushMessage = jsonArray.get(i);
					String str = pushMessage.comefrom;// 推送来源：推送消息ID$$档案ID
					// Splitting on the escaped "$$" regex keeps the part after the separator, the
					// record key that isExist compares with element 0 followed by the week number.
					recordIdArray.add(str.split("\\$\\$")[1]);
				}
				// No rows change here, so the refresh only redraws the dots on visible rows.
				mListViewAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	private ServerDao mServerDao;
	/**
	 * Created in findView, which onCreate calls before onResume sends the first 1003.
	 */
	private ArrayList<String> recordIdArray;
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// Sent before the result check, so the indicators stop after every response.
			mHandler.sendEmptyMessage(1002);
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				ArrayList<List<Object>> listViewRes2 = (ArrayList<List<Object>>) mMapObj
						.get("BABY_GROW_LIST");
				// Pages accumulate: page 0 comes from onCreate and each later page from
				// onLoadMore, in the order responses arrive.
				listViewRes.addAll(listViewRes2);
				mHandler.sendEmptyMessage(1001);
			} else {
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(ManagerBabyFilesActivity.this, errortext,
						Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assitantall_list);
		titleStr = getIntent().getStringExtra("TITLE");
		teacherid = getIntent().getStringExtra("id");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerBoradcastReceiver();
		findView();
		setListener();
		mServerDao = new ServerDao(this, false);
		intent = new Intent();
		map = AccessTokenKeeper.readAccessToken(this);
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");
		pages = 0;
		// The page index is sent as a string, starting at "0".
		mServerDao.getClassListFenqiInfo(userId, session, teacherid, pages + "",
				mRequestListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.sendEmptyMessage(1003);
	}

	private void findView() {
		xListView = (XListView) findViewById(R.id.xListView);
		mListViewAdapter = new ListViewAdapter();
		listViewRes = new ArrayList<List<Object>>();
		recordIdArray = new ArrayList<String>();
	}

	private void setListener() {
		// Load-more is the only pull action; pull-to-refresh stays off, which is why onRefresh is
		// empty.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(mListViewAdapter);
		xListView.setOnItemClickListener(this);
	}

	/**
	 * Scans linearly and stops at the first match; with an empty recordIdArray it returns false,
	 * so no dots show.
	 */
	private boolean isExist(String str) {
		boolean flag = false;
		for (int i = 0; i < recordIdArray.size(); i++) {
			if (str.equals(recordIdArray.get(i))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private final class ListViewHolder {
		public TextView item_title;
		public ImageView item_dot;
	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater.from(ManagerBabyFilesActivity.this);
		}

		@SuppressWarnings("unchecked")
		public void setListRes(ArrayList<List<Object>> mlistRes) {
			if (mlistRes != null) {
				listRes = (ArrayList<List<Object>>) mlistRes.clone();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.teacher_program_item,
						null);
				viewHolder = new ListViewHolder();
				viewHolder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				viewHolder.item_dot = (ImageView) convertView
						.findViewById(R.id.item_dot);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			String year = (String) listRes.get(position).get(0);// 年月
			// The first four characters become the year and the remainder the month, so week "3"
			// appears as the third week of that month.
			String year_str = year.substring(0, 4);
			String month_str = year.substring(4);
			String weekNum = (String) listRes.get(position).get(1);// 周次
			viewHolder.item_title.setText(year_str + "年" + month_str + "月第"
					+ weekNum + "周成长档案");// xxxx年xx月第x周成长档案
			// The key joins element 0 and the week number with no separator. For example, week "3"
			// appends "3" to the year-month string, and this must equal the part after "$$" in a
			// push's comefrom.
			if (isExist((String) listRes.get(position).get(0) + weekNum)) {
				viewHolder.item_dot.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item_dot.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent.setClass(this, ManagerTeacherBabyActivity.class);
		// As in the other list screens, the click position is one ahead: position 1 reads
		// listRes.get(0).
		intent.putExtra("year&month", (String) listRes.get(position - 1).get(0));
		intent.putExtra("weekNum", (String) listRes.get(position - 1).get(1));
		intent.putExtra("TITLE", titleStr);
		intent.putExtra("ID", teacherid);
		startActivity(intent);
	}

	/**
	 * Left empty because setListener disables pull-to-refresh.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The counter advances before the request, so each load-more asks for the page after the
		// last one requested.
		pages++;
		mServerDao.getClassListFenqiInfo(userId, session, teacherid, pages + "",
				mRequestListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 注册广播,监听新推送以刷新红点
	 */
	protected void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Broadcasts must use this exact action string to trigger a dot refresh.
		myIntentFilter.addAction("center-manager-action-name");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("center-manager-action-name".equals(action)) {
				// Uses the same 1003 path as onResume, so a new push redraws the dots while the
				// screen is open.
				mHandler.sendEmptyMessage(1003);
			}
		}
	};
}
