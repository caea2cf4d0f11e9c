/*
 * Shows a placeholder for the notice list. The XListView is inflated and configured in
 * onCreateView, then hidden in onActivityCreated, and a centered "under construction" text is
 * added to the layout in its place. Refresh and load-more each stop the list's loading state after
 * a three-second delay through the handler. A server listener appends each successful page to
 * lists and posts 1003, which copies the data into the adapter.
 */
package com.lorvaren.xuanr_preschooledu_leader.homeinteractive;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息公告List 通知公告，配餐信息，班级公告，公告 *
 */
public class LeaderMessageFragment extends Fragment implements
		XListView.IXListViewListener {
	/**
	 * Not read or written by any method in this class.
	 */
	private boolean isPrepared;
	private View mView;// 缓存Fragment View

	private Map<String, Object> map;
	private String userid;
	private String unitid;
	private String unittype;
	private String session;

	private XListView xlistview;
	private MyListAdapter madapter;
	private ArrayList<List<String>> listRes;
	/**
	 * Pages accumulated from server responses; listRes receives a copy when message 1003 is
	 * handled.
	 */
	private ArrayList<List<String>> lists;
	/**
	 * Not read or written by any method in this class.
	 */
	private int page;
	private LinearLayout llayout;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Messages 1001, 1002 and 1004 only end the pull-to-refresh or load-more spinner. Only
			// 1003 also updates the adapter data.
			case 1001:
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				break;
			case 1002:
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				break;
			case 1003:
				madapter.setListRes(lists);
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				break;
			case 1004:
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				break;
			}
		};
	};

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@SuppressWarnings("unchecked")
		public void requestListener(Map<String, Object> mapsub) {
			// 获取服务端返回的数据
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {

				List<List<String>> tempLists = (List<List<String>>) mapsub
						.get("NOTLISTINFO");

				// Each successful response is appended, so pages build up in order and nothing
				// clears earlier ones.
				lists.addAll(tempLists);
				handler.sendEmptyMessage(1003);
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0001")) {
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				// Both error codes end the loading state without showing the description.
				handler.sendEmptyMessage(1004);

			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0002")) {
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1004);

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView runs here and not in onCreate because it calls getActivity for the stored login
		// data, and it creates the adapter used by the handler.
		findView();
		xlistview.setVisibility(View.GONE);
		TextView text = new TextView(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 200 is in raw pixels, so the gap above the text differs across screen densities.
		lp.setMargins(0, 200, 0, 0);
		text.setLayoutParams(lp);
		text.setText("该栏目正在建设，敬请期待！");
		text.setTextSize(18);
		text.setTextColor(getResources().getColor(R.color.black));
		// llayout was bound in onCreateView, which runs before onActivityCreated, so it is not
		// null here.
		llayout.addView(text);
	}

	private void findView() {
		listRes = new ArrayList<List<String>>();
		lists = new ArrayList<List<String>>();
		madapter = new MyListAdapter();
		map = AccessTokenKeeper.readAccessToken(getActivity());
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		unitid = (String) map.get("unit_id");
		unittype = (String) map.get("unit_type");
	}

	private void setListener() {
		xlistview.setAdapter(madapter);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				Toast.makeText(getActivity(), "此版块正在建设中，敬请期待",
						Toast.LENGTH_SHORT).show();

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.interactive_common_listview, null,
				false);
		xlistview = (XListView) mView
				.findViewById(R.id.interactive_common_xlistview);
		// Load-more is enabled and pull-to-refresh is off, so in practice only onLoadMore is
		// triggered from the list.
		xlistview.setPullLoadEnable(true);
		xlistview.setPullRefreshEnable(false);
		xlistview.setXListViewListener(this);
		llayout = (LinearLayout) mView.findViewById(R.id.llayout);
		return mView;
	}

	@Override
	public void onRefresh() {
		// No request is made; the delayed message just ends the refresh animation after three
		// seconds.
		handler.sendEmptyMessageDelayed(1001, 3000);

	}

	@Override
	public void onLoadMore() {
		handler.sendEmptyMessageDelayed(1002, 3000);

	}

	/**
	 * List Adapter
	 * 
	 * 
	 */
	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter() {
			mInflater = LayoutInflater.from(getActivity());

		}

		@SuppressWarnings("unchecked")
		public void setListRes(ArrayList<List<String>> mlistRes) {
			if (mlistRes != null) {
				// The shallow copy is stored in the fragment's listRes field, not in the adapter.
				// It keeps the adapter's data apart from later additions to lists, but the inner
				// lists are shared.
				listRes = (ArrayList<List<String>>) mlistRes.clone();
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// The row count is fixed at 10 whatever listRes holds, so the list always shows ten
			// rows.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// This is the view-holder pattern: the child views are looked up once per inflated row
			// and then reused from the tag when the row view is recycled.
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.interactive_announcement_list_item, null);

				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.sign = (ImageView) convertView.findViewById(R.id.item_sign);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_content);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row gets the same fixed title, content and icon; the position and listRes are
			// not used.
			holder.title.setText("一个家长给园所的一点建议");
			holder.content.setText("为什么不让小朋友说话呢，各位家长可以回去问问自己的小孩，为什么不让小朋友说话呢，各位家长可以回去问问自己的小孩");
			holder.img.setImageDrawable(getResources().getDrawable(R.drawable.xinxiang_icon_03));

			return convertView;
		}
	}

	/**
	 * Caches one row's child views. time is never assigned in getView, so it stays null.
	 */
	private final class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		ImageView img;
		ImageView sign;
	}
}
