/*
 * Lists the teachers of the user's unit with their photos and names, and opens a teacher's comment
 * page when a row is tapped. onCreate reads the session, user id and unit id from the stored token
 * map. onActivityCreated then builds the adapter and lists, attaches them to the list view,
 * registers a broadcast receiver and requests page 0 through ServerDao.teacherManager. Responses
 * are appended to listViewRes and passed to the adapter via mHandler. The receiver and onResume
 * both post message 1003, which empties teacherIdArray and redraws, so each row's dot shows only
 * for ids present in that list.
 */
package com.lorvaren.xuanr_preschooledu_leader.homeinteractive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 教师点评
 * 
 */
public class TeacherEvaluationFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private View mView;
	
	private XListView xListView;
	
	private ListViewAdapter mListViewAdapter;
	
	/**
	 * The adapter's copy of the received teachers; onItemClick reads the tapped teacher's name and
	 * id from it.
	 */
	private ArrayList<Map<String, Object>> listRes;
	private ArrayList<List<String>> listRes2;
	private ArrayList<Map<String, Object>> listViewRes;
	/**
	 * Page index sent as a string with each teacherManager call, starting at 0.
	 */
	private int pages;
	
	private ServerDao mServerDao;
	private Intent intent;
	private Map<String, Object> map;
	private String session;
	private String userId;
	/**
	 * The unit whose teachers are listed, taken from the "unit_id" entry of the token map.
	 */
	private String unitid;
	
	/**
	 * Teacher ids whose rows show the dot; isExist searches it for each drawn row.
	 */
	private ArrayList<String> teacherIdArray;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.assitantall_list, container, false);
		xListView = (XListView) mView.findViewById(R.id.xListView);
		return mView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before onCreateView and onActivityCreated, so the token values are ready by the
		// time the first request is sent.
		super.onCreate(savedInstanceState);
		map = AccessTokenKeeper.readAccessToken(getActivity());
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");
		unitid = (String) map.get("unit_id");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// findView must run before setListener and the first request, because both use the adapter
		// and lists it creates.
		findView();
		setListener();
		
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment.
		registerBoradcastReceiver();
		
		intent = new Intent();
		mServerDao=new ServerDao(getActivity() ,false);
		pages = 0;
		mServerDao.teacherManager(unitid, pages+"", userId, session, mRequestListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityCreated precedes onResume, so teacherIdArray and the adapter already exist
		// when 1003 is handled.
		mHandler.sendEmptyMessage(1003);
	}

	private Handler mHandler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// Stops the loading indicator in the same step as the data change, because the
				// success path sends no 1002.
				mListViewAdapter.setListRes(listViewRes);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1002:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1003:
				teacherIdArray.clear();
				mListViewAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				ArrayList<Map<String, Object>> listViewRes2 = (ArrayList<Map<String, Object>>)mMapObj.get("SUCCESSFULINFO");
				listViewRes.addAll(listViewRes2);
				mHandler.sendEmptyMessage(1001);
			} else {
				// On failure only the loading state ends; no message is shown and the rows stay as
				// they were.
				mHandler.sendEmptyMessage(1002);
			}
		}
	};

	private void findView() {
		mListViewAdapter=new ListViewAdapter();
		teacherIdArray = new ArrayList<String>();
		listViewRes = new ArrayList<Map<String, Object>>();
		listRes2 = new ArrayList<List<String>>();
	}
	
	private void setListener() {
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(mListViewAdapter);
		xListView.setOnItemClickListener(this);
	}

	/**
	 * Linear search by equals over teacherIdArray, so str must not be null. For ids ["7","9"], "9"
	 * returns true after two comparisons and "8" returns false after checking both.
	 */
	private boolean isExist(String str) {
		boolean now = false;
		for (int i=0;i< this.teacherIdArray.size();i++) {
			if (str.equals(this.teacherIdArray.get(i))) {
				now = true;
				break;
			}
		}
		return now;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same Intent object is reused for every tap, and its extras are overwritten each
		// time.
		intent.setClass(getActivity(), TeacherEvaluationActivity.class);
		// The list position is shifted down by one before indexing listRes, so position 1 opens
		// the first teacher. The name becomes the next screen's title, and the id selects whose
		// comments it loads.
		intent.putExtra("TITLE", (String)listRes.get(position-1).get("name"));
		intent.putExtra("id", (String)listRes.get(position-1).get("id"));
		startActivity(intent);
	}

	private final class ListViewHolder{
		public ImageView item_img;
		public TextView item_name;
		public ImageView item_dot;
	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}
		
		@SuppressWarnings("unchecked")
		public void setListRes(ArrayList<Map<String, Object>> mlistRes){
			if (mlistRes!= null) {
				// Shallow copy, so appending to listViewRes does not change the shown rows until
				// the next 1001 message.
				listRes = (ArrayList<Map<String, Object>>)mlistRes.clone();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return listRes == null ? 0 : listRes.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ListViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate( R.layout.manager_teacher_item, null);
				viewHolder = new ListViewHolder();
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				viewHolder.item_dot = (ImageView) convertView.findViewById(R.id.item_dot);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			Map<String, Object> mapp = listRes.get(position);
		    BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		    bitmapUtils.display(viewHolder.item_img, (String)mapp.get("pic"));
			viewHolder.item_name.setText((String)mapp.get("name"));
			String teacherid = (String)mapp.get("id");
			// Dot visibility is set on both branches because a recycled row may still carry the
			// state of an earlier teacher.
			if (isExist(teacherid)) {
				viewHolder.item_dot.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item_dot.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void onRefresh() {		
		return;
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the request, so successive calls ask for page 1, then 2, and so
		// on.
		pages ++;
		mServerDao.teacherManager(unitid, pages+"", userId, session, mRequestListener);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends ServerDao use and removes the receiver registered in onActivityCreated.
		mServerDao.setExit(true);
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * 注册广播
	 */
	protected void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("center-manager-action-name");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 定义广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			// Only the "center-manager-action-name" action, the single action in the filter,
			// triggers a dot reset.
			if ("center-manager-action-name".equals(action)) {
				mHandler.sendEmptyMessage(1003);
			}
		}
	};
}
