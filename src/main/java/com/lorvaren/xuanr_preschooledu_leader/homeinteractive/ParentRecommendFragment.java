package com.lorvaren.xuanr_preschooledu_leader.homeinteractive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists recommendation entries for the unit. An entry gets a dot while a stored push message of
 * type "14" refers to its id.
 */
public class ParentRecommendFragment extends Fragment implements
		XListView.IXListViewListener {
	private View mView;
	private XListView xListView;
	private List<Map<String, Object>> lists;
	private List<Map<String, Object>> listRes;
	private String session, userid, unitid;
	private MyListAdapter mlistAdapter;
	private int page;
	private ServerDao mServerDao;
	private ArrayList<String> teacherIdArray;
	private boolean isPrepared = false; 
	/** 缓存Map */
	private Map<String, Object> map;
	/**
	 * Network callbacks only post codes, and every list and adapter change runs here on the main
	 * thread. 1001 and 1004 stop the loading indicators, 1002 reloads, 1003 publishes lists to the
	 * adapter, and 1005 rebuilds the dot ids from the database.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1002:
				// Clearing first makes a load-more replace the data with a fresh full copy instead
				// of appending a page.
				lists.clear();
				mServerDao.getFriendRecommend(unitid, userid, session,
						mRequestListener);
				break;
			case 1003:
				// The adapter keeps its own copy, so clear() in 1002 leaves what it shows until the
				// next response.
				mlistAdapter.setListRes(lists);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1004:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1005:
				// Each imgurl is a comma-separated string, and only its first field is compared to
				// an entry id. For example, "42,x" matches id "42".
				teacherIdArray.clear();
				List<PushMessage> jsonArray = DbMessageDao
						.getInstance(getActivity()).getMessagesByType("14");
				PushMessage pushMessage;
				for (int i = 0; i < jsonArray.size(); i++) {
					pushMessage = jsonArray.get(i);
					teacherIdArray.add(pushMessage.imgurl);
				}

				mlistAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.interactive_common_listview, null, false);
		xListView = (XListView) mView.findViewById(R.id.interactive_common_xlistview);
		xListView.setPullLoadEnable(true);
		// Pull-down refresh is off, so only pull-up loading reaches onLoadMore.
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		isPrepared = true;
		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the dots on every resume, so rows whose messages were deleted from the detail
		// screen lose their dot.
		handler.sendEmptyMessage(1005);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before any 1003 or 1005 is handled, since it creates lists, the adapter and
		// teacherIdArray. setListener needs the adapter.
		findView();
		setListener();
		registerBoradcastReceiver();
		mServerDao = new ServerDao(getActivity(), false);
		page = 0;
		map = AccessTokenKeeper.readAccessToken(getActivity());
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		unitid = (String) map.get("unit_id");
		mServerDao.getFriendRecommend(unitid, userid, session, mRequestListener);
	}

	private void findView() {
		// 存放接口返回的数据
		lists = new ArrayList<Map<String, Object>>();
		listRes = new ArrayList<Map<String, Object>>();
		mlistAdapter = new MyListAdapter();
		teacherIdArray = new ArrayList<String>();
	}

	private void setListener() {
		xListView.setAdapter(mlistAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						RecommendDetailActivity.class);
				// Position 0 is the list header row, so row 1 maps to the adapter's listRes[0].
				intent.putExtra("classid", (String) listRes.get(position - 1).get("id"));
				intent.putExtra("title", (String) listRes.get(position - 1).get("name"));
				startActivity(intent);
				// Deletes every stored type-"14" message whose first comma field equals the
				// clicked id. teacherIdArray is not touched here, and the dot clears on the next
				// 1005.
				for (int i = 0; i < teacherIdArray.size(); i++) {
					if (((String) listRes.get(position - 1).get("id"))
							.equals(teacherIdArray.get(i).split(",")[0])) {
						DbMessageDao.getInstance(getActivity())
								.deleteMessageByTypeAndImageUrl("14",
										teacherIdArray.get(i));
					}
				}
			}
		});
	}

	private final class ViewHolder {
		ImageView headimg;
		ImageView item_dot;
		TextView title;
		TextView content;
	}

	private class MyListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyListAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		public void setListRes(List<Map<String, Object>> mlistRes) {
			if (mlistRes != null) {
				listRes = new ArrayList<Map<String, Object>>(mlistRes);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return listRes.size();
		}

		@Override
		public Object getItem(int position) {
			return listRes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.interactive_personal_item, null);
				holder = new ViewHolder();
				holder.headimg = (ImageView) convertView
						.findViewById(R.id.personal_image);
				holder.item_dot = (ImageView) convertView
						.findViewById(R.id.item_dot);
				holder.title = (TextView) convertView
						.findViewById(R.id.personal_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.personal_content);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> temp = listRes.get(position);

			{
				BitmapHelp.getBitmapUtils(getActivity()).display(
						holder.headimg, (String) temp.get("pic"));
			}

			holder.title.setText((String) temp.get("name"));
			holder.content.setText((String) temp.get("label"));

			// The dot is shown only when the entry id matches the first field of a stored imgurl.
			if (isExist((String) temp.get("id"))) {
				holder.item_dot.setVisibility(View.VISIBLE);
			} else {
				holder.item_dot.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * 下拉刷新接口方法
	 */
	@Override
	public void onRefresh() {
		// Stops the indicators after 3 seconds without reloading anything.
		handler.sendEmptyMessageDelayed(1001, 3000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Waits 3 seconds, then 1002 clears and refetches the whole list.
		handler.sendEmptyMessageDelayed(1002, 3000);
	}

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

		@Override
		public void requestListener(Map<String, Object> mapsub) {
			// Only ERRORCODE "0000" counts as success. A null map or any other code just stops the
			// indicators.
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> tempLists = (List<Map<String, Object>>) mapsub
						.get("SUCCESSFULINFO");
				lists.addAll(tempLists);
				handler.sendEmptyMessage(1003);

			} else {
				String errorMessage = mapsub != null ? (String) mapsub.get("ERRORDESTRIPTION") : null;
				handler.sendEmptyMessage(1004);
			}
		}
	};

	/**
	 * Returns true if any stored imgurl's first comma field equals str. Each comparison is logged.
	 */
	private boolean isExist(String str) {

		for (int i = 0; i < teacherIdArray.size(); i++) {
			Log.i("INFO", "str:" + str + "  teacherIdArray.get(i)"
					+ teacherIdArray.get(i).split(",")[0]);
			if (str.equals(teacherIdArray.get(i).split(",")[0])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Another screen can send this action to have the dots rebuilt.
			if ("home-interactive-manager-action-name".equals(action)) {
				handler.sendEmptyMessage(1005);
			}
		}
	};

	protected void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("home-interactive-manager-action-name");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

}
