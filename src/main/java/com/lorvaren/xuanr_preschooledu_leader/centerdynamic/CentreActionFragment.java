/*
 * Shows a paged list of centre activities in an XListView, fetched from ServerDao page by page and
 * marked read or unread through DbMessageDao. onActivityCreated reads the stored credentials,
 * binds the adapter and requests page 0. Each successful reply is appended to lists and stores an
 * unread record for every unseen activity id. The reply then posts 1002 to handler, which copies
 * lists into the adapter's listRes. Load-more posts 1004, which bumps page and requests the next
 * page. Tapping a row opens its detail screen and stores the row as read, so its unread sign
 * disappears on redraw.
 */
package com.lorvaren.xuanr_preschooledu_leader.centerdynamic;

import android.content.Intent;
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
import com.lorvaren.xuanr_preschooledu_leader.entities.ActivityMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CentreActionFragment extends Fragment implements
		XListView.IXListViewListener {

	private ServerDao mServerDao;

	private XListView xListView;
	private MyListAdapter mlistAdapter;
	
	/**
	 * Zero-based number of the last requested page, sent to the server as a string. It is raised
	 * before each load-more request and lowered again when that request fails.
	 */
	private int page;

	/**
	 * Snapshot of every stored ActivityMessage, reloaded on each successful reply. It is used only
	 * to test which activity ids already have a record.
	 */
	private List<ActivityMessage> jsonArray;// 数据库通知的链表

	private View mView;

	/**
	 * Credentials read once in findView and passed unchanged with every list request.
	 */
	private Map<String, Object> map;
	private String userid;
	private String session;
	private String unitid;
	private String unittype;

	// 要显示的网络请求
	private ArrayList<List<String>> lists;

	// 要显示的链表
	private ArrayList<List<String>> listRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.center_state_action_listview,
				container, false);
		xListView = (XListView) mView.findViewById(R.id.centre_action_xlistview);
		// Pull-to-refresh is off, so only onLoadMore drives paging.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView must run first: it creates lists and the adapter that setListener binds, and it
		// fills unitid, userid and session, which the request below needs.
		findView();
		setListener();

		mServerDao = new ServerDao(getActivity(), false);
		page = 0;
		mServerDao.getCentreActionList(unitid, unittype, page + "", userid,
				session, mRequestListener);
	}

	private void findView() {
		lists = new ArrayList<List<String>>();
		listRes = new ArrayList<List<String>>();
		mlistAdapter = new MyListAdapter();

		map = AccessTokenKeeper.readAccessToken(getActivity());
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		unitid = (String) map.get("unit_id");
		unittype = (String) map.get("unit_type");
	}

	private void setListener() {
		xListView.setAdapter(mlistAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到活动详情界面
				Intent intent = new Intent(getActivity(),
						CentreActionDetailActivity.class);
				// Data row k sits at list position k + 1, so position 0 is not a data row here and
				// lists is indexed with position - 1.
				intent.putExtra("detailId", lists.get(position-1).get(1));

				startActivity(intent);
				
				// 将标志位更换为已读
				DbMessageDao mDbMessageDao = DbMessageDao
						.getInstance(getActivity());
				// The record key is "A" plus the activity id at index 1. The response listener
				// inserted this record when the page arrived. Setting state "1" and notifying
				// makes getView look it up again and hide the unread sign.
				ActivityMessage actvityMessage = mDbMessageDao
						.getActivityMessages("A" + lists.get(position-1).get(1));
				actvityMessage.state = "1";
				mDbMessageDao.updateActivityMessage(actvityMessage);
				mlistAdapter.notifyDataSetChanged();
			}
		});

	}

	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(getActivity());

		public void setListRes(ArrayList<List<String>> mlistRes) {
			if (mlistRes != null) {
				// ArrayList.clone is a shallow copy. Rows appended to lists later stay hidden
				// until the next call here.
				listRes = (ArrayList<List<String>>) mlistRes.clone();
				notifyDataSetChanged();
			}
		}

		public MyListAdapter() {

		}

		@Override
		public int getCount() {
			return listRes == null ? 0 : listRes.size();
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
			// Rows are recycled: a new layout is inflated only when there is no convertView, and
			// its views are cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.center_state_action_newitem, null);
				holder = new ViewHolder();
				holder.headimg = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.isOver = (ImageView) convertView
						.findViewById(R.id.item_isover);
				holder.signimg = (ImageView) convertView
						.findViewById(R.id.item_sign);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.time = (TextView) convertView
						.findViewById(R.id.item_time);
				holder.currentNumber = (TextView) convertView
						.findViewById(R.id.item_number_current);
				holder.totalNumber = (TextView) convertView
						.findViewById(R.id.item_number_all);
				holder.address = (TextView) convertView
						.findViewById(R.id.item_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 获得该项的数据
			List<String> temp = listRes.get(position);
			// 设置该项头像
			BitmapHelp.getBitmapUtils(getActivity()).display(holder.headimg,
					temp.get(0));
			// Each row is a list of strings by position: 0 the image source given to BitmapHelp, 1
			// activity id, 2 title, 3 time, 4 current count, 5 total count, 6 address, 8 status
			// code. Index 7 is not read here.
			holder.title.setText(temp.get(2));
			holder.time.setText(TimeManager.getInstance().changeTimeType2(
					temp.get(3)));
			holder.currentNumber.setText(temp.get(4));
			holder.currentNumber.setTextColor(getActivity().getResources()
					.getColor(R.color.red));
			// Together with the count in red, this reads as for example "12" then "/30".
			holder.totalNumber.setText("/" + temp.get(5));
			holder.address.setText(temp.get(6));

			// The status code at index 8 picks the badge below: "1" shows weikaishi_03, "4" shows
			// yiguoqi_03, and "2" hides the badge.
			Log.i("INFO",
					"======================================================="
							+ temp.get(8));
			// 设置是否是已经结束
			if ("1".equals(temp.get(8))) {
				holder.isOver.setVisibility(View.VISIBLE);
				holder.isOver.setImageDrawable(getResources().getDrawable(
						R.drawable.weikaishi_03));

			} else if ("4".equals(temp.get(8))) {
				holder.isOver.setVisibility(View.VISIBLE);
				holder.isOver.setImageDrawable(getResources().getDrawable(
						R.drawable.yiguoqi_03));

			} else if ("2".equals(temp.get(8))) {

				holder.isOver.setVisibility(View.GONE);
			}
			// 设置是否是已读信息
			if ("1".equals(DbMessageDao.getInstance(getActivity())
					.getActivityMessagesByActivityID("A" + temp.get(1)))) {
				// The read state is queried from the database for every drawn row. Only "1", set
				// by the click handler, hides the unread sign; any other returned value shows it.
				holder.signimg.setVisibility(View.GONE);
			} else {
				holder.signimg.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	private final class ViewHolder {
		ImageView headimg;// 头像
		ImageView isOver;// 是否已经结束
		ImageView signimg;// 是否是已读信息
		TextView title;
		TextView time;// 活动时间
		TextView address;// 活动地点
		TextView currentNumber;
		TextView totalNumber;
	}

	/**
	 * Message codes: 1001 only stops the list's loading indicators, 1002 shows the merged data,
	 * 1003 rolls page back after a server error, and 1004 requests the next page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1002:
				// 获取成功，刷新列表
				mlistAdapter.setListRes(lists);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			// Example: if page 0 fails, page becomes -1, and the next load-more raises it to 0 and
			// asks for page 0 again.
			case 1003:
				// 得到错误代码
				// The failed page is asked for again by the next load-more.
				page = page - 1;
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1001:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1004:
				// 请求下一页
				page = page + 1;
				// The reply arrives in mRequestListener, which appends it to lists rather than
				// replacing them.
				mServerDao.getCentreActionList(unitid, unittype, page + "",
						userid, session, mRequestListener);
				break;
			default:
				break;
			}
		}
	};

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mapsub) {
			// Only "0000" counts as success. "0001" and "0002" both post 1003. A null map or any
			// other code posts no message.
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				List<List<String>> tempLists = (List<List<String>>) mapsub
						.get("ACTLISTINFO");

				// 放入报名中的信息
				lists.addAll(tempLists);

				// 获取数据库中已存储的活动，未存储的新增为未读
				jsonArray = DbMessageDao.getInstance(getActivity())
						.getAllActivityMessages();
				// Each incoming activity id is keyed as "A" plus index 1, for example id 17 gives
				// "A17". A key with no stored record is inserted with state "0" (unread). Existing
				// records keep their state, so read marks survive later pages.
				for (int i = 0; i < tempLists.size(); i++) {
					String activityid = "A"
							+ tempLists.get(i).get(1);
					boolean isflag = true;
					for (int j = 0; j < jsonArray.size(); j++) {
						// 获得一条活动信息
						ActivityMessage activityMessage = jsonArray.get(j);
						// 获取活动信息的id
						if (activityid.equals(activityMessage.activityid)) {
							isflag = false;
						}
					}

					// 新建一个数据库对象，插入
					if (isflag) {
						ActivityMessage activityMessage = new ActivityMessage();
						activityMessage.activityid = activityid;
						activityMessage.state = "0";
						DbMessageDao.getInstance(getActivity())
								.insertActivityMessage(activityMessage);
					}
				}
				// Posted only after the inserts, so getView finds a record for every new row.
				handler.sendEmptyMessage(1002);
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0001")) {
				String s = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0002")) {
				String s = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
			}
		}

	};

	@Override
	public void onRefresh() {
		// Pull-to-refresh is disabled in onCreateView. If this is called, it only stops the
		// indicators after 500 ms.
		handler.sendEmptyMessageDelayed(1001, 500);
	}

	@Override
	public void onLoadMore() {
		// The page request is posted with a 500 ms delay through handler instead of being sent
		// directly.
		handler.sendEmptyMessageDelayed(1004, 500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets the exit flag on the ServerDao created in onActivityCreated.
		mServerDao.setExit(true);
	}

}
