/*
 * Lists the class-hour records of one student in one of four modes, chosen by the type extra A, B,
 * C or D. onCreate injects the layout and views with xUtils. init then reads the intent extras and
 * the login map, sets the title and requests page 1 with StudentKKDetails. mRequestListener
 * replaces listViewRes with the reply's records and posts to handler, which gives a copy to the
 * adapter and stops the list indicators. In mode B each row has agree and refuse buttons that call
 * TeacherAgree or TeacherRefuse with the row's record id; their listeners toast the outcome and
 * re-bind the current rows.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.student_consumed_detail)
public class Student_consumed_detail extends Activity implements
		XListView.IXListViewListener {

	private ListViewAdapter mListViewAdapter;
	/**
	 * Each record is a List<String> read by index: index 1 is the id sent with agree or refuse,
	 * and index 3 is the sign-in time shown.
	 */
	private ArrayList<List<String>> listViewRes, listRes;
	@ViewInject(R.id.xl_studemt_detail)
	private XListView xListView;
	private ServerDao mServerDao;
	private String type, classid, babyid, session, username, unitid;
	private Map<String, Object> map;
	private LinearLayout back_btn;
	/**
	 * Set to 1 in init. onLoadMore raises it before requesting, and onRefresh reuses it as it is.
	 */
	private int page;
	@ViewInject(R.id.title)
	private TextView title;

	/**
	 * 1001 and 1003 only stop the refresh and load-more indicators; 1002 also pushes listViewRes
	 * to the adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1002:
				mListViewAdapter.setListRes(listViewRes);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				mListViewAdapter.notifyDataSetChanged();
				break;
			case 1003:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// inject sets the @ContentView layout and fills the @ViewInject fields. It must come
		// before init, which uses title and xListView.
		ViewUtils.inject(this);
		init();
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
	}

	private void init() {
		babyid = getIntent().getStringExtra("babyid");
		classid = getIntent().getStringExtra("classid");
		type = getIntent().getStringExtra("type");
		mServerDao = new ServerDao(this, false);
		map = AccessTokenKeeper.readAccessToken(getApplicationContext());
		session = (String) map.get("SESSION");
		username = (String) map.get("USERID");
		unitid = (String) map.get("unit_id");
		page = 1;

		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each of the four type codes selects a title; any other value leaves the title as laid
		// out.
		if (type.equals("A")) {
			title.setText("已消耗课时");
		} else if (type.equals("B")) {
			title.setText("待处理课时");
		} else if (type.equals("C")) {
			title.setText("待审核课时");
		} else if (type.equals("D")) {
			title.setText("已返还课时");
		}

		// The adapter and list are created before the request so the reply has a list to fill.
		mListViewAdapter = new ListViewAdapter();
		listViewRes = new ArrayList<List<String>>();
		xListView.setAdapter(mListViewAdapter);
		Log.e("taohhe", "init: " + username + "gfds" + "dfdas"
				+ classid + "dfas" + babyid + "fdsaf" + page);
		mServerDao.StudentKKDetails(username, session, classid, babyid, page
				+ "", type, mRequestListener);
	}

	@Override
	public void onRefresh() {
		// Re-requests the current page; after two load-mores it asks for page 3 again.
		mServerDao.StudentKKDetails(username, session, classid, babyid, page
				+ "", type, mRequestListener);
	}

	@Override
	public void onLoadMore() {
		// Increments before the call, so the first load more asks for page 2.
		page++;
		mServerDao.StudentKKDetails(username, session, classid, babyid, page
				+ "", type, mRequestListener);
	}

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

		@Override
		public void requestListener(Map<String, Object> mapsub) {
			// Clears before adding, so each reply replaces the shown rows rather than appending to
			// them. After a load more, only that page's records are listed.
			listViewRes.clear();
			// Stops the indicators whatever the response; a success then also sends 1002.
			handler.sendEmptyMessage(1003);
			// Comparing with the constant first means a reply without ERRORCODE does not count as
			// success.
			if (mapsub != null && "0000".equals(mapsub.get("ERRORCODE"))) {
				List<List<String>> tempLists = (List<List<String>>) mapsub
						.get("CLASSHOURCONSUMPTIONRECORD");
				listViewRes.addAll(tempLists);
				handler.sendEmptyMessage(1002);
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0001")) {
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				if (destription != null) {
					InfoMessage.showMessage(Student_consumed_detail.this, destription,
							Toast.LENGTH_SHORT);

				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a repeat count of 0 finishes the activity. The method returns false for every
		// key, so it never reports a key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flags mServerDao with setExit(true) when the activity is destroyed.
		mServerDao.setExit(true);
	}

	private final class ListViewHolder {
		public TextView tvTime;
		public TextView tvAgree;
		public TextView tvRefuse;
		/**
		 * view1 and view2 are shown and hidden together with the two buttons.
		 */
		public View view1;
		public View view2;
	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		{
			mInflater = LayoutInflater.from(Student_consumed_detail.this);
		}

		@SuppressWarnings("unchecked")
		public void setListRes(ArrayList<List<String>> mlistRes) {
			if (mlistRes != null) {
				// Keeps a shallow clone, so the adapter's rows change only through this call; a
				// null list is ignored.
				listRes = (ArrayList<List<String>>) mlistRes.clone();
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
			// Returns the position itself as the id, while getItem returns null.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.consumed_detai_item,
						null);
				viewHolder = new ListViewHolder();
				viewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.tvAgree = (TextView) convertView
						.findViewById(R.id.tv_agree);
				viewHolder.tvRefuse = (TextView) convertView
						.findViewById(R.id.tv_refuse);
				viewHolder.view1 = convertView.findViewById(R.id.view1);
				viewHolder.view2 = convertView.findViewById(R.id.view2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}

			// Index 3 of the row's record is the sign-in time.
			viewHolder.tvTime.setText("签到时间:" + listRes.get(position).get(3));
			// Mode B is the only one that shows the separators and the agree and refuse buttons;
			// A, C and D hide all four views.
			if (type.equals("A")) {
				viewHolder.view1.setVisibility(View.GONE);
				viewHolder.view2.setVisibility(View.GONE);
				viewHolder.tvAgree.setVisibility(View.GONE);
				viewHolder.tvRefuse.setVisibility(View.GONE);
			} else if (type.equals("B")) {
				viewHolder.view1.setVisibility(View.VISIBLE);
				viewHolder.view2.setVisibility(View.VISIBLE);
				viewHolder.tvAgree.setVisibility(View.VISIBLE);
				viewHolder.tvRefuse.setVisibility(View.VISIBLE);
				viewHolder.tvAgree.setText("同意");
				viewHolder.tvRefuse.setText("拒绝");
				// The listeners are set again on each getView, so a recycled row's buttons act on
				// the record at its current position, which is captured through the final
				// parameter.
				viewHolder.tvAgree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mServerDao.TeacherAgree(username, session, listRes
								.get(position).get(1), mRequestListener2);
					}
				});
				viewHolder.tvRefuse.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Refuse sends babyid as well as the record id from index 1; agree sends
						// only the record id.
						mServerDao.TeacherRefuse(username, session, listRes
								.get(position).get(1), babyid,
								mRequestListener3);
					}
				});
			} else if (type.equals("C")) {
				viewHolder.view1.setVisibility(View.GONE);
				viewHolder.view2.setVisibility(View.GONE);
				viewHolder.tvAgree.setVisibility(View.GONE);
				viewHolder.tvRefuse.setVisibility(View.GONE);
			} else if (type.equals("D")) {
				viewHolder.view1.setVisibility(View.GONE);
				viewHolder.view2.setVisibility(View.GONE);
				viewHolder.tvAgree.setVisibility(View.GONE);
				viewHolder.tvRefuse.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * On 0000 it shows a success toast and sends 1002; on 0001 it shows a failure toast. Any other
	 * reply shows nothing.
	 */
	private ServerDao.RequestListener mRequestListener1 = new ServerDao.RequestListener() {

		@Override
		public void requestListener(Map<String, Object> mapsub) {
			if (mapsub != null && "0000".equals(mapsub.get("ERRORCODE"))) {
				InfoMessage.showMessage(getApplicationContext(), "申请成功",
						Toast.LENGTH_SHORT);
				handler.sendEmptyMessage(1002);
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0001")) {
				InfoMessage.showMessage(getApplicationContext(), "申请失败",
						Toast.LENGTH_SHORT);
			}
		}
	};

	private ServerDao.RequestListener mRequestListener2 = new ServerDao.RequestListener() {

		@Override
		public void requestListener(Map<String, Object> mapsub) {
			// On success, 1002 re-binds the current listViewRes without a new request, so the
			// listed rows stay as they were until the next refresh.
			if (mapsub != null && "0000".equals(mapsub.get("ERRORCODE"))) {
				InfoMessage.showMessage(getApplicationContext(), "同意成功",
						Toast.LENGTH_SHORT);
				handler.sendEmptyMessage(1002);
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0001")) {
				InfoMessage.showMessage(getApplicationContext(), "同意失败",
						Toast.LENGTH_SHORT);
			}
		}
	};

	private ServerDao.RequestListener mRequestListener3 = new ServerDao.RequestListener() {

		@Override
		public void requestListener(Map<String, Object> mapsub) {
			// Handles a refuse reply the same way agree replies are handled, with refuse messages.
			if (mapsub != null && "0000".equals(mapsub.get("ERRORCODE"))) {
				InfoMessage.showMessage(getApplicationContext(), "拒绝成功",
						Toast.LENGTH_SHORT);
				handler.sendEmptyMessage(1002);
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0001")) {
				InfoMessage.showMessage(getApplicationContext(), "拒绝失败",
						Toast.LENGTH_SHORT);
			}
		}
	};
}
