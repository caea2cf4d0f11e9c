/*
 * Shows a list of announcement items fetched once from the server for the leader's unit, and opens
 * a detail screen when one is tapped. onCreate reads the stored unit id, session and user id,
 * builds the view, and starts the request. The response callback appends rows to the shared lists
 * field and posts message 1003, and the handler for that message hands the rows to the adapter.
 * The adapter and the click handler both read that same lists field, where each row holds an id at
 * index 0 and a title at index 1. A "msg-action-name" broadcast only triggers a redraw.
 */
package com.lorvaren.xuanr_preschooledu_leader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.teacherassistant.Baikeinfo;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnouncementFragment extends LazyFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private View mView;    
	private XListView xListView;
	private ListViewAdapter mListViewAdapter;
	private Map<String, Object> map;
	private String unitId, session, userid;
	private boolean isPrepared;
	private ArrayList<List<String>> lists = new ArrayList<List<String>>();
	private ServerDao mServerDao;
	
	/**
	 * The Handler is bound to the thread that creates the fragment, so UI changes requested by the
	 * network callback and the broadcast receiver run there. 1001 ends the pull indicators, 1002
	 * redraws, and 1003 installs the fetched rows and ends the indicators.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1002:
				mListViewAdapter.notifyDataSetChanged();
				break;
			case 1003:
				// setListRes replaces lists with a shallow clone of itself, so lists stays the one
				// collection read by getCount, getView and onItemClick.
				mListViewAdapter.setListRes(lists);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			}
		}
	};

	public interface OnAnnouncementNumChangeListener {
		public void onAnnouncementNumChangeListener(int number);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver registered here is unregistered in onDestroy; both calls go through
		// getActivity(), so the fragment must be attached at both points.
		registerBoradcastReceiver();
		// findView must run before setListener, which needs the list view and adapter it creates.
		findView();
		setListener();
		new Intent();
		new Bundle();
		// Credentials come from AccessTokenKeeper; the unit id, user id and session read here are
		// passed to the request below.
		map = AccessTokenKeeper.readAccessToken(getActivity());
		unitId = (String) map.get("unit_id");
		session = (String) map.get("SESSION");
		userid = (String) map.get("USERID");
		mServerDao = new ServerDao(getActivity(), false);
		mServerDao.LEADER_ZIXUNLIST(unitId, "0", userid,
				session, mRequestListener);

	}
	
	private void findView() {
		mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_announcement, null, false);
		xListView = (XListView)mView.findViewById(R.id.xListView);
		mListViewAdapter = new ListViewAdapter();
	}
	
	private void setListener() {
		// Both pull gestures are switched off, so the list shows only what the single request in
		// onCreate returns.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		// 注册监听器
		xListView.setXListViewListener(this);
		xListView.setAdapter(mListViewAdapter);
		
		xListView.setOnItemClickListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isPrepared = true;
		lazyLoad();
		return mView;
	}
	
	@Override
	public void onClick(View v) {
	}
	@Override
	protected void lazyLoad() {
		if(isPrepared && isVisible) {
		}else if (isPrepared) {
		}
	}

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener()
	{
		@Override
		@SuppressWarnings("unchecked")
		public void requestListener(final Map<String, Object> mapsub){
			// On success code "0000" the rows are appended to lists rather than replacing it, and
			// the update is posted to the handler instead of touching views here. Otherwise the
			// server's error description, if any, is shown as a short toast.
			if (null != mapsub && mapsub.get("ERRORCODE").equals("0000")) {
				Log.e("devtrace", "   "+mapsub);
				final ArrayList<List<String>> tempLists;
				tempLists = (ArrayList<List<String>>) mapsub.get("LEADER_ZIXUNLIST");
				lists.addAll(tempLists);
				handler.sendEmptyMessage(1003);
			}else {
				String destription = mapsub == null ? null : (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1004);
				if (destription != null) {
					InfoMessage.showMessage(getActivity(), destription, Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private final class ListViewHolder
	{
		public ImageView item_sign;
		public TextView item_title;
	}

	private class ListViewAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		public ListViewAdapter()
		{
			mInflater = LayoutInflater.from(getActivity());
		}

		@SuppressWarnings("unchecked")
		public void setListRes(ArrayList<List<String>> templists){
			if (templists != null) {
				// clone copies only the outer list; the row lists inside stay shared with the
				// argument.
				lists = (ArrayList<List<String>>) templists.clone();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the view shows no rows.
			return lists == null?0:lists.size();
		}

		@Override
		public Object getItem(int arg0) {
			return lists.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ListViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.assbaike_item_list, null);
				viewHolder = new ListViewHolder();
				viewHolder.item_sign = (ImageView) convertView.findViewById(R.id.item_sign);
				viewHolder.item_title = (TextView) convertView.findViewById(R.id.show_tip);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			// Only the title at row index 1 is shown; the sign icon is hidden for every row.
			viewHolder.item_title.setText(lists.get(position).get(1));
			viewHolder.item_sign.setVisibility(View.GONE);
			return convertView;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), Baikeinfo.class);
		// The list position is reduced by one, so position 1 maps to lists index 0. The row's id
		// at index 0 is sent as "baikeid" together with type "zixun".
		intent.putExtra("baikeid", lists.get(position-1).get(0));
		intent.putExtra("type", "zixun");
		startActivity(intent);
		handler.sendEmptyMessage(1002);
	}

	/**
	 * No data is fetched; after 3000 ms message 1001 only ends the refresh and load-more
	 * indicators.
	 */
	@Override
	public void onRefresh() {
		handler.sendEmptyMessageDelayed(1001,3000);
	}

	@Override
	public void onLoadMore() {
		handler.sendEmptyMessageDelayed(1001,3000);
	}

	protected void registerBoradcastReceiver(){ 
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("msg-action-name");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消广播
		getActivity().unregisterReceiver(mBroadcastReceiver);
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
		@Override
		public void onReceive(Context arg0, Intent arg1) {  
			String action = arg1.getAction(); 
			// When the registered action arrives, a redraw is triggered through message 1002.
			if("msg-action-name".equals(action)){
				handler.sendEmptyMessage(1002);
			}
		}  		  
	};
}
