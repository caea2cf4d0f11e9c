/*
 * Shows a unit's list of daily menus, one row per entry, starting with a request that sends
 * GETTIMES "0". Each pull-to-load-more resends the same parameter map with a higher GETTIMES
 * count. mRequestListener stores each successful reply's list and posts to the handler, which
 * replaces the adapter's rows with that list and stops the list's loading indicators. Tapping a
 * row opens DailyDietInfoActivity with the first eight characters of that entry as DATE. When the
 * fragment is destroyed, mServerDao is told to exit.
 */
package com.lorvaren.xuanr_preschooledu_leader.centerdynamic;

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
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is also the list's pull listener, so onRefresh and onLoadMore below are called by
 * xListView.
 */
public class DailyDietFragment extends Fragment implements XListView.IXListViewListener{
	
	@ViewInject(R.id.xListView)
	private XListView xListView;
	private ServerDao mServerDao;
	private ListViewAdapter mListViewAdapter;
	/**
	 * Latest list from a successful reply: the request listener writes it and the handler passes
	 * it to the adapter.
	 */
	private ArrayList<String> listViewRes;
	private String userid,session,unitid;
	private Map<String, Object> map;
	private Map<String, Object> parameterMap;
	/**
	 * Number of load-more requests made so far, sent as GETTIMES.
	 */
	private int pages;
	/**
	 * The adapter's copy of the rows; getCount, getView and item clicks all index into it, and it
	 * stays null until the first successful reply.
	 */
	private ArrayList<String> listRes;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = null;
		rootview = inflater.inflate(R.layout.assitantall_list, container,
				false);
		// Injection must run before init, which uses xListView.
		ViewUtils.inject(this, rootview);
		init();
		return rootview;
	}
	
	/**
	 * Session, user and unit ids come from the stored token map; pull-to-refresh is disabled while
	 * load-more is enabled.
	 */
	private void init(){
		pages = 0;
		map = AccessTokenKeeper.readAccessToken(getActivity());
		mServerDao = new ServerDao(getActivity(),false);
		session = (String)map.get("SESSION");
		userid = (String)map.get("USERID");
		unitid = (String)map.get("unit_id");
		mListViewAdapter = new ListViewAdapter();
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(mListViewAdapter);
		parameterMap = new HashMap<String, Object>();
		parameterMap.put("JUDGEMETHOD", "LEADER-TODAYMENU-LEFT");
		parameterMap.put("GETTIMES", 0+"");
		parameterMap.put("UNITID", unitid);
		parameterMap.put("USERID", userid);
		parameterMap.put("SESSION", session);
		mServerDao.ServerRequestCallback(parameterMap, mRequestListener);
	}
	@OnItemClick(R.id.xListView)
	private void xListViewOnItemClick(AdapterView<?> parent, View view,int position, long id) {
		Intent intent = new Intent(getActivity(),DailyDietInfoActivity.class);
		// the list's header view takes position 0
		intent.putExtra("DATE", listRes.get(position-1).substring(0, 8));
		startActivity(intent);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Tells mServerDao to exit once the fragment is gone.
		mServerDao.setExit(true);
	}

	private final class ListViewHolder {
		public ImageView read_or_not;
		public TextView show_tip,wenhou;
	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		/**
		 * A null list is ignored, so the current rows stay. Otherwise a copy of the list is
		 * stored, and later changes to the passed list do not reach the adapter.
		 */
		public void setListRes(ArrayList<String> lists){
			if(lists!=null){
				listRes = (ArrayList<String>) lists.clone();
				notifyDataSetChanged();
			}
		}
		
		public int getCount() {
			return listRes == null ? 0 : listRes.size();
		}

		/**
		 * Rows are read straight from listRes, so no item object is returned.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.assbaike_item_list,
						null);
				viewHolder = new ListViewHolder();
				viewHolder.read_or_not = (ImageView) convertView
						.findViewById(R.id.read_or_not);
				viewHolder.show_tip = (TextView) convertView
						.findViewById(R.id.show_tip);
				viewHolder.wenhou = (TextView) convertView
						.findViewById(R.id.wenhou);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			// Each row shows the entry converted by TimeManager.changeTimeType7, followed by a
			// fixed label.
			viewHolder.show_tip.setText(TimeManager.changeTimeType7(listRes.get(position)) + "	宝贝食谱安排");
			return convertView;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1001 is the success path. Both paths stop the load-more and refresh indicators, so
			// the list does not stay in a loading state.
			case 1001:
				mListViewAdapter.setListRes(listViewRes);
				xListView.stopLoadMore();
				xListView.stopRefresh();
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
			// "0000" marks success, and the menu list is read from LEADERTODAYMENULIST.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				listViewRes = (ArrayList<String>) mMapObj.get("LEADERTODAYMENULIST");
				handler.sendEmptyMessage(1001);
			}else {
				handler.sendEmptyMessage(1002);
				String description = (String) mMapObj.get("ERRORDESTRIPTION");
				
			}
		}
	};

	/**
	 * Left empty because pull-to-refresh is disabled in init.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The first load-more sends GETTIMES "1" and the second sends "2". The map is reused, so
		// UNITID, USERID and SESSION carry over unchanged.
		pages++;
		parameterMap.put("GETTIMES", pages+"");
		mServerDao.ServerRequestCallback(parameterMap, mRequestListener);
	}

}
