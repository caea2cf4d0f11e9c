/*
 * Shows a unit's attendance summary and a list of its classes, fetched once when the activity is
 * created. onCreate reads the session, user and unit ids from AccessTokenKeeper, and
 * onActivityCreated builds the views and adapter and then calls CLASSATTENDANCE with
 * mRequestListener. On a 0000 reply the listener stores the unit fields, appends the class rows to
 * listViewRes and posts 1001 to mHandler, which fills the header and hands a copy of the rows to
 * the adapter. It then posts 1002 to stop the list indicators. Tapping a class that has leave
 * records passes those records through DataTransfer to Manger_KaoQinInfo_Activity.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.DataTransfer;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

public class Mannager_KaoQin_Fragment extends Fragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private View mView;
	private XListView xListView;
	private ListViewAdapter mListViewAdapter;

	/**
	 * listViewRes collects the rows from replies; listRes is the adapter's cloned copy, and both
	 * getView and onItemClick read it.
	 */
	private ArrayList<Map<String, Object>> listViewRes, listRes;

	private ImageView unit_img;
	private RelativeLayout rel_layout;
	private TextView unit_name_tv, unit_num_tv2, unit_num_tv3;

	private String unitname, unitimgurl, unitnum2, unitnum3;

	private ServerDao mServerDao;

	private String session, userId,unitid;

	private Map<String, Object> map;

	private int pages;

	private Intent intent;

	/**
	 * 1001 binds the reply data and 1002 stops the indicators. The listener posts them in that
	 * order on success, so the data is bound before the indicators stop.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1001:
				initUnitInfo();
				mListViewAdapter.setListRes(listViewRes);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The header (rel_layout) is made visible only once data has arrived. The counts are strings
	 * from the reply, so a sign value of "42" shows as 今日总出勤：42人.
	 */
	private void initUnitInfo() {
		rel_layout.setVisibility(View.VISIBLE);
		BitmapHelp.getBitmapUtils(getActivity()).display(unit_img, unitimgurl);
		unit_name_tv.setText(unitname);
		unit_num_tv2.setText("今日总出勤：" + unitnum2 + "人");
		unit_num_tv3.setText("请假：" + unitnum3 + "人");
	}

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// Only ERRORCODE 0000 updates state; any other code leaves the fields and rows as they
			// were. The 1002 below is still sent.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				unitname = (String) mMapObj.get("unitname");
				unitimgurl = (String) mMapObj.get("unitpic");
				unitnum2 = (String) mMapObj.get("sign");
				unitnum3 = (String) mMapObj.get("leave");
				ArrayList<Map<String, Object>> listViewRes2 = (ArrayList<Map<String, Object>>) mMapObj
						.get("CLASSINFO");
				// addAll appends, so a second reply would add its classes after those of the
				// first.
				listViewRes.addAll(listViewRes2);
				mHandler.sendEmptyMessage(1001);
			} else {
				String errorDescription = (String) mMapObj.get("ERRORDESTRIPTION");
			}
			// This is sent for every reply, so the indicators stop on either outcome.
			mHandler.sendEmptyMessage(1002);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the list view is looked up here; the header views are found later in findView
		// through mView.
		mView = inflater.inflate(R.layout.assitantall_list, container, false);
		xListView = (XListView) mView.findViewById(R.id.xListView);
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the stored login map; its SESSION, USERID and unit_id strings go with the request.
		map = AccessTokenKeeper.readAccessToken(getActivity());
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");
		unitid=(String) map.get("unit_id");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView must run before the request so that listViewRes and mListViewAdapter exist when
		// the listener and handler use them.
		findView();
		setListener();
		intent = new Intent();
		mServerDao = new ServerDao(getActivity(), false);
		pages = 0;
		// The request is made only once. Pull to refresh and load more are turned off in
		// setListener, and their callbacks are empty.
		mServerDao.CLASSATTENDANCE(userId, session, unitid, mRequestListener);
	}

	private void findView() {
		mListViewAdapter = new ListViewAdapter();
		listViewRes = new ArrayList<Map<String, Object>>();
		rel_layout = (RelativeLayout) mView.findViewById(R.id.rel_layout);
		unit_img = (ImageView) mView.findViewById(R.id.item_img);
		unit_name_tv = (TextView) mView.findViewById(R.id.item_name);
		unit_num_tv2 = (TextView) mView.findViewById(R.id.item_num2);
		unit_num_tv3 = (TextView) mView.findViewById(R.id.item_num3);
	}

	private void setListener() {
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setAdapter(mListViewAdapter);
		xListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is one more than the row index, so position 1 reads listRes index 0.
		// A classleave of "0" shows a toast instead of opening the details.
		Map<String, Object> mapp = listRes.get(position - 1);
		if ("0".equals((String) mapp.get("classleave"))) {
			Toast.makeText(getActivity(), "没有人请假哟！", Toast.LENGTH_SHORT).show();
		} else {
			intent.setClass(getActivity(), Manger_KaoQinInfo_Activity.class);
			intent.putExtra("TITLE", (String) mapp.get("classname"));
			// The leave records travel through the DataTransfer singleton; only the class name
			// goes in the intent, as the TITLE extra. The same intent instance is reused for every
			// tap.
			DataTransfer.getInstance().setMap(
					(ArrayList<Map<String, Object>>) mapp.get("babyapplyinfo"));
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	private final class ListViewHolder {
		public ImageView item_img;
		public TextView item_name;
		public TextView item_num1;
		public TextView item_num2;
		public TextView item_num3;
	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		{
			mInflater = LayoutInflater.from(Mannager_KaoQin_Fragment.this
					.getActivity());
		}

		@SuppressWarnings("unchecked")
		public void setListRes(ArrayList<Map<String, Object>> mlistRes) {
			if (mlistRes != null) {
				listRes = (ArrayList<Map<String, Object>>) mlistRes.clone();
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// listRes stays null until the first setListRes, which gives zero rows.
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
			// A recycled row's ListViewHolder is taken from its tag; a new one is inflated and
			// cached only when convertView is null.
			ListViewHolder viewHolder = null;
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
			BitmapHelp.getBitmapUtils(getActivity()).display(
					viewHolder.item_img, (String) mapp.get("classpic"));
			viewHolder.item_name.setText((String) mapp.get("classname"));
			// Values are concatenated as objects, so a missing field shows as "null人".
			viewHolder.item_num1.setText(mapp.get("classnums") + "人");
			viewHolder.item_num2.setText("本周出勤：" + mapp.get("classsign") + "人");
			viewHolder.item_num3.setText("请假：" + mapp.get("classleave") + "次");
			return convertView;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Flags mServerDao with setExit(true) when the fragment is destroyed.
		mServerDao.setExit(true);
	}

}
