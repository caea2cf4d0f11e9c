/*
 * Lists one teacher's teaching plans, with the teacher id arriving as the "id" extra, and opens
 * TeachingProgramDetialActivity for a tapped row. Each plan is a positional List<Object>: index 0
 * is the id, 1 is year and month joined, 2 is the week number, 4 and 5 are start and end times as
 * four digits, and 6 is the class name. onCreate requests page 0, and pulling up calls onLoadMore
 * for the next page. mRequestListener appends each page to listViewRes, then message 1001 hands
 * the adapter a fresh copy and 1002 stops the indicators.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 教学计划
 */
public class ManagerTeachingProgramActivity extends Activity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView xListView;
	private ListViewAdapter mListViewAdapter;
	/**
	 * listViewRes grows with each page received. listRes is the adapter's copy and stays null
	 * until the first success.
	 */
	private ArrayList<List<Object>> listViewRes, listRes;

	private ServerDao mServerDao;
	private String session, userId;
	private Map<String, Object> map;
	private int pages;
	private Intent intent;
	private String teacherid;
	private String titleStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assitantall_list);
		// TITLE is not used on this screen; it is only passed on unchanged to the detail screen.
		titleStr = getIntent().getStringExtra("TITLE");
		teacherid = getIntent().getStringExtra("id");
		findView();
		setListener();
		mServerDao = new ServerDao(ManagerTeachingProgramActivity.this, false);
		intent = new Intent();
		map = AccessTokenKeeper
				.readAccessToken(ManagerTeachingProgramActivity.this);
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");

		pages = 0;
		mServerDao.getTeacherPlanListInfo(userId, session, teacherid, pages
				+ "", mRequestListener);
	}

	private void findView() {
		xListView = (XListView) this.findViewById(R.id.xListView);
		mListViewAdapter = new ListViewAdapter();
		listViewRes = new ArrayList<List<Object>>();
	}

	private void setListener() {
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		// Registering this class is what makes a pull-up call onLoadMore. Refresh stays off.
		xListView.setXListViewListener(this);
		xListView.setAdapter(mListViewAdapter);
		xListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// List positions run one ahead of listRes, so position 1 maps to index 0. Field 1 is split
		// after four characters: the first four are the year and the rest is the month.
		String year = ((String) listRes.get(position - 1).get(1))
				.substring(0, 4);
		String month = ((String) listRes.get(position - 1).get(1)).substring(4);
		String weekNum = (String) listRes.get(position - 1).get(2);
		String className = (String) listRes.get(position - 1).get(6);
		// The single intent field is reused for every tap. Each extra is rewritten under the same
		// keys, so nothing carries over from an earlier row.
		intent.setClass(ManagerTeachingProgramActivity.this,
				TeachingProgramDetialActivity.class);

		intent.putExtra("ID", (String) listRes.get(position - 1).get(0));
		intent.putExtra("ClassName", className);
		String time = (String) listRes.get(position - 1).get(4);
		String time2 = (String) listRes.get(position - 1).get(5);
		// Times are four-digit strings cut after two characters. For example, start "0830" and end
		// "0915" give "08:30-09:15". A string shorter than two characters throws.
		intent.putExtra("ClassTime", time.substring(0, 2) + ":"
				+ time.substring(2) + "-" + time2.substring(0, 2) + ":"
				+ time2.substring(2));
		intent.putExtra("TITLE", titleStr);
		// This title is built the same way as the row text in getView.
		intent.putExtra("item_title", year + "年" + month + "月第" + weekNum
				+ "周" + className + "教学计划");
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// pages advances before the request, whatever that request returns, so each pull asks for
		// the following page. An empty page only stops the indicator.
		pages++;
		mServerDao.getTeacherPlanListInfo(userId, session, teacherid, pages
				+ "", mRequestListener);

	}

	protected void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	};

	/**
	 * 列表项的控件
	 */
	private final class ListViewHolder {
		public TextView item_title;
	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater
					.from(ManagerTeachingProgramActivity.this);
		}

		public void setListRes(ArrayList<List<Object>> mlistRes) {
			if (null != mlistRes) {
				// Shallow copy: the rows are shared, but appends to listViewRes show only after
				// the next 1001 message.
				listRes = (ArrayList<List<Object>>) mlistRes.clone();
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return (null == listRes ? 0 : listRes.size());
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
			ListViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.teacher_program_item,
						null);
				viewHolder = new ListViewHolder();
				viewHolder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			// Row text joins the year, month, week number and class name with fixed Chinese
			// wording. It matches the title the detail screen receives.
			String year = ((String) listRes.get(position).get(1))
					.substring(0, 4);
			String month = ((String) listRes.get(position).get(1))
					.substring(4);
			String weekNum = (String) listRes.get(position).get(2);
			String className = (String) listRes.get(position).get(6);
			viewHolder.item_title.setText(year + "年" + month + "月第" + weekNum
					+ "周" + className + "教学计划");
			return convertView;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1001:
				// Runs on the UI thread that built the handler. Each time, it swaps in a copy of
				// all pages gathered so far.
				mListViewAdapter.setListRes(listViewRes);
				break;
			case 1002:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			}
		}
	};

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// Plan rows arrive under TEACHERPLANLISTINFO. Any other ERRORCODE shows
			// ERRORDESTRIPTION as a long toast.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				ArrayList<List<Object>> listViewRes = (ArrayList<List<Object>>) mMapObj
						.get("TEACHERPLANLISTINFO");
				ManagerTeachingProgramActivity.this.listViewRes
						.addAll(listViewRes);
				mHandler.sendEmptyMessage(1001);
			} else {
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(ManagerTeachingProgramActivity.this, errortext,
						Toast.LENGTH_LONG);
			}
			// Sent on both branches, so a failed page still ends the load-more indicator.
			mHandler.sendEmptyMessage(1002);

		}
	};
}
