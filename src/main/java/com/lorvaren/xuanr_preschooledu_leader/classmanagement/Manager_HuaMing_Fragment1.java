/*
 * Shows a paged list of classes for the stored unit, where tapping a class row expands a grid of
 * its students, three to a row, and tapping a student cell opens Class_babyinfo_List.
 * onActivityCreated builds the adapter and lists, wires the XListView, reads the session from
 * AccessTokenKeeper and asks ServerDao for page 0, and onLoadMore asks for each next page. Each
 * successful reply is appended to listViewRes and handed to the adapter through mHandler.
 * isClickArray holds one expand flag per class and grows by one flag for each class received.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.widget.NoScrollListView;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Manager_HuaMing_Fragment1 extends Fragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private ListViewAdapter mListViewAdapter;
	private XListView xListView;
	/**
	 * Every class row received so far, across all pages; the adapter sees it only through the copy
	 * made in setListRes.
	 */
	private ArrayList<List<Object>> listViewRes;
	/**
	 * The adapter's copy of listViewRes, null until the first successful reply; getView and
	 * toActivity index into it. In a class row, index 0 is the image URL, 1 the name, 2 the second
	 * text line, 3 the class id and 5 the student list.
	 */
	private ArrayList<List<Object>> listRes;
	/**
	 * One expand flag per class, indexed like listRes; false means the student grid is hidden.
	 */
	private ArrayList<Boolean> isClickArray;

	private ServerDao mServerDao;

	private String userId;
	private Map<String, Object> map;
	private String session;
	private String unitid;
	private Intent intent;

	/**
	 * Zero-based page number, sent to the server as a string.
	 */
	private int pages;

	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.assitantall_list, container, false);
		xListView = (XListView) mView.findViewById(R.id.xListView);

		return mView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView must run before setListener, because setListener hands the adapter that
		// findView creates to the list.
		findView();
		setListener();

		mServerDao = new ServerDao(getActivity(), false);
		intent = new Intent();

		map = AccessTokenKeeper.readAccessToken(getActivity());
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");
		unitid = (String) map.get("unit_id");
		pages = 0;
		// Requests the first page; the reply arrives in mRequestListener.
		mServerDao.CLASSROSTERS(unitid, pages + "", userId, session, mRequestListener);
	}

	private void findView() {
		mListViewAdapter = new ListViewAdapter();
		listViewRes = new ArrayList<List<Object>>();
		isClickArray = new ArrayList<Boolean>();
	}

	private void setListener() {
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(mListViewAdapter);
		xListView.setOnItemClickListener(this);
	}

	/**
	 * Opens the detail screen for student itemPosition of class isposition, taking the student id
	 * from index 1 of that student's entry and the class id from index 3 of the class row. The
	 * single intent field is reused, so its target and extras are overwritten on each tap.
	 */
	private void toActivity(int isposition, int itemPosition) {
		intent.setClass(getActivity(), Class_babyinfo_List.class);
		intent.putExtra("babyid", (String) ((ArrayList<List<Object>>) listRes.get(isposition).get(5)).get(itemPosition).get(1));
		intent.putExtra("class_id", (String) listRes.get(isposition).get(3));
		startActivity(intent);
	}

	@SuppressWarnings("unused")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		@SuppressWarnings("unused")
		ListViewHolder mListViewHolder = (ListViewHolder) arg1.getTag();
		// List positions run one ahead of isClickArray, so arg2 - 1 is the tapped class. Flipping
		// its flag and notifying the adapter makes getView redraw that row expanded or collapsed.
		if (isClickArray.get(arg2 - 1)) {
			isClickArray.set(arg2 - 1, false);
		} else {
			isClickArray.set(arg2 - 1, true);
		}
		mListViewAdapter.notifyDataSetChanged();

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The counter is raised before the request, so the first load-more asks for page 1.
		pages++;
		mServerDao.CLASSROSTERS(unitid, pages + "", userId, session, mRequestListener);
	}

	@SuppressWarnings("unchecked")
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// Only code "0000" counts as success; any other reply just stops the loading
			// indicators.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				ArrayList<List<Object>> listViewRes2 = (ArrayList<List<Object>>) mMapObj.get("CLASSLISTINFO");
				listViewRes.addAll(listViewRes2);

				// One false flag per new class keeps isClickArray in step with the list, so newly
				// loaded classes start collapsed.
				for (int i = 0; i < listViewRes2.size(); i++) {
					isClickArray.add(false);
				}
				// 1001 pushes the grown list into the adapter, then 1002 ends the load-more state;
				// the handler runs them in that order.
				mHandler.sendEmptyMessage(1001);
				mHandler.sendEmptyMessage(1002);
			} else {
				mHandler.sendEmptyMessage(1002);
				@SuppressWarnings("unused")
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
			}
		}
	};

	/**
	 * Carries updates from the request callback to the thread that created the fragment, which is
	 * where the list views are changed.
	 */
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
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	}

	// 班级列表项的控件
	private final class ListViewHolder {
		public TextView class_name, class_talk, student_num;
		public ImageView class_image, class_up, class_down;
		public NoScrollListView noScrollListView;
		public LinearLayout childrenInfo;
	}

	/**
	 * Holds the three student cells of one grid row.
	 */
	private final class ListViewHolder2 {
		public ImageView item_image1, item_image2, item_image3;
		public TextView item_name1, item_name2, item_name3;
		public LinearLayout layout1, layout2, layout3;
	}

	private class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater = LayoutInflater.from(getActivity());

		/**
		 * Stores a shallow clone, so the adapter keeps its own list object, and rows added to
		 * listViewRes later appear only after the next call.
		 */
		public void setListRes(ArrayList<List<Object>> mlistRes) {
			if (mlistRes != null) {
				listRes = (ArrayList<List<Object>>) mlistRes.clone();
				notifyDataSetChanged();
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
			// 显示所有数据的Item
			convertView = mInflater.inflate(R.layout.classmanage_item_list, null);
			// A fresh row is inflated on every call and convertView is never reused, so each view
			// starts from the layout's defaults.
			ListViewHolder mListViewHolder = new ListViewHolder();
			mListViewHolder.class_name = (TextView) convertView.findViewById(R.id.class_name);
			mListViewHolder.class_talk = (TextView) convertView.findViewById(R.id.class_talk);
			mListViewHolder.student_num = (TextView) convertView.findViewById(R.id.student_num);
			mListViewHolder.class_image = (ImageView) convertView.findViewById(R.id.class_image);
			mListViewHolder.class_up = (ImageView) convertView.findViewById(R.id.class_up);
			mListViewHolder.class_down = (ImageView) convertView.findViewById(R.id.class_down);
			mListViewHolder.noScrollListView = (NoScrollListView) convertView.findViewById(R.id.noScrollListView);
			mListViewHolder.childrenInfo = (LinearLayout) convertView.findViewById(R.id.childrenInfo);
			convertView.setTag(mListViewHolder);

			BitmapHelp.getBitmapUtils(getActivity()).display(mListViewHolder.class_image, (String) listRes.get(position).get(0));
			mListViewHolder.class_name.setText((String) listRes.get(position).get(1));
			mListViewHolder.class_talk.setText((String) listRes.get(position).get(2));
			// Each row is first set collapsed with the down arrow showing; the flag check below
			// switches it to expanded.
			mListViewHolder.childrenInfo.setVisibility(View.GONE);
			mListViewHolder.class_down.setVisibility(View.VISIBLE);
			mListViewHolder.class_up.setVisibility(View.GONE);
			mListViewHolder.student_num.setVisibility(View.VISIBLE);
			// A row with fewer than six entries has no student list, so it shows 0 people and gets
			// no grid adapter.
			if (listRes.get(position).size() >= 6) {
				mListViewHolder.student_num.setText((((ArrayList<?>) listRes.get(position).get(5)).size()) + "人");
				// The grid adapter is given the class position so that its cells can open the
				// right student.
				mListViewHolder.noScrollListView.setAdapter(new ListViewAdapter2((ArrayList<List<String>>) listRes.get(position).get(5), position));
			} else {
				mListViewHolder.student_num.setText("0人");
			}
			// If isClickArray is empty while rows exist, it is filled with one false flag per row
			// before being read.
			if (isClickArray.size() == 0) {
				for (int i = 0; i < listRes.size(); i++) {
					isClickArray.add(false);
				}
			}
			if (isClickArray.get(position)) {
				mListViewHolder.childrenInfo.setVisibility(View.VISIBLE);
				mListViewHolder.class_down.setVisibility(View.GONE);
				mListViewHolder.class_up.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * Lays out one class's students three to a row; in a student entry, index 0 is the image URL
	 * and index 2 the name.
	 */
	private class ListViewAdapter2 extends BaseAdapter {

		private LayoutInflater mInflater = LayoutInflater.from(getActivity());
		private ArrayList<List<String>> arrayList;
		private int mposition;

		public ListViewAdapter2(ArrayList<List<String>> arrayList, int position) {
			this.arrayList = arrayList;
			mposition = position;
		}

		@Override
		public int getCount() {
			// Rounds up to whole rows: 7 students give (7 + 2) / 3 = 3 rows, and zero students
			// give no rows.
			return (arrayList.size() + 2) / 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListViewHolder2 mListViewHolder2;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.classmanage_huaming_item, null);
				mListViewHolder2 = new ListViewHolder2();
				mListViewHolder2.item_image1 = (ImageView) convertView.findViewById(R.id.item_image1);
				mListViewHolder2.item_image2 = (ImageView) convertView.findViewById(R.id.item_image2);
				mListViewHolder2.item_image3 = (ImageView) convertView.findViewById(R.id.item_image3);
				mListViewHolder2.item_name1 = (TextView) convertView.findViewById(R.id.item_name1);
				mListViewHolder2.item_name2 = (TextView) convertView.findViewById(R.id.item_name2);
				mListViewHolder2.item_name3 = (TextView) convertView.findViewById(R.id.item_name3);
				mListViewHolder2.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
				mListViewHolder2.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
				mListViewHolder2.layout3 = (LinearLayout) convertView.findViewById(R.id.layout3);
				convertView.setTag(mListViewHolder2);
			} else {
				mListViewHolder2 = (ListViewHolder2) convertView.getTag();
			}

			// Cell one is always filled; the first student of grid row position is at index
			// position * 3.
			mListViewHolder2.layout1.setVisibility(View.VISIBLE);
			// Cells two and three are hidden until a student fills them, so a reused row shows none
			// of an earlier row's students.
			mListViewHolder2.layout2.setVisibility(View.INVISIBLE);
			mListViewHolder2.layout3.setVisibility(View.INVISIBLE);
			BitmapHelp.getBitmapUtils(getActivity()).display(mListViewHolder2.item_image1, arrayList.get(position * 3).get(0));
			mListViewHolder2.item_name1.setText(arrayList.get(position * 3).get(2));
			ItemOnClickListener mItemOnClickListener = new ItemOnClickListener(mposition, position * 3);
			mListViewHolder2.layout1.setOnClickListener(mItemOnClickListener);

			// Fills cells two and three when the row's third student exists, otherwise only cell
			// two when the second exists. With 7 students, row 1 covers indices 3 to 5 and fills
			// all three cells, while row 2 starts at index 6 and, since 7 and 8 are out of range,
			// shows only cell one.
			if (position * 3 + 2 < arrayList.size()) {
				mListViewHolder2.layout2.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getActivity()).display(mListViewHolder2.item_image2, arrayList.get(position * 3 + 1).get(0));
				mListViewHolder2.item_name2.setText(arrayList.get(position * 3 + 1).get(2));
				mListViewHolder2.layout3.setVisibility(View.VISIBLE);

				mListViewHolder2.item_name3.setText(arrayList.get(position * 3 + 2).get(2));
				BitmapHelp.getBitmapUtils(getActivity()).display(mListViewHolder2.item_image3, arrayList.get(position * 3 + 2).get(0));
				ItemOnClickListener mItemOnClickListener2 = new ItemOnClickListener(mposition, position * 3 + 1);
				mListViewHolder2.layout2.setOnClickListener(mItemOnClickListener2);
				ItemOnClickListener mItemOnClickListener3 = new ItemOnClickListener(mposition, position * 3 + 2);
				mListViewHolder2.layout3.setOnClickListener(mItemOnClickListener3);
			} else if (position * 3 + 1 < arrayList.size()) {
				mListViewHolder2.layout2.setVisibility(View.VISIBLE);
				BitmapHelp.getBitmapUtils(getActivity()).display(mListViewHolder2.item_image2, arrayList.get(position * 3 + 1).get(0));
				mListViewHolder2.item_name2.setText(arrayList.get(position * 3 + 1).get(2));
				ItemOnClickListener mItemOnClickListener2 = new ItemOnClickListener(mposition, position * 3 + 1);
				mListViewHolder2.layout2.setOnClickListener(mItemOnClickListener2);
			}

			return convertView;
		}

	}

	@SuppressWarnings("unused")
	class ItemOnClickListener implements View.OnClickListener {
		private int itemPosition;
		private int isposition;

		public ItemOnClickListener(int position, int itemPosition) {
			this.itemPosition = itemPosition;
			isposition = position;
		}

		@Override
		public void onClick(View arg0) {
			int count1 = 0;
			int count3 = 0;
			switch (arg0.getId()) {
			case R.id.layout1:
				count1++;
				toActivity(isposition, itemPosition);
				break;
			case R.id.layout2:
				toActivity(isposition, itemPosition);
				break;
			case R.id.layout3:
				count3++;
				toActivity(isposition, itemPosition);
				break;
			}
		}

	}

}
