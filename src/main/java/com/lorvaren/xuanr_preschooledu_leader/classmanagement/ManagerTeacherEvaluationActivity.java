/*
 * Shows the evaluations of one teacher, whose id arrives as the "id" intent extra, as rows with a
 * photo, name, comment text, time and star count. onCreate reads the session and user id from
 * AccessTokenKeeper and asks ServerDao for page 0. mRequestListener appends the returned rows to
 * listViewRes and posts message 1001, whose handler gives the adapter a shallow copy to draw.
 * Message 1002 follows every response, success or not, and stops the list's loading indicators.
 * Pull-to-refresh and load-more are both switched off and no XListView listener is registered, so
 * only the first page is fetched.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 老师评价
 */
public class ManagerTeacherEvaluationActivity extends Activity implements
		XListView.IXListViewListener {
	private XListView xListView;
	private ListViewAdapter mListViewAdapter;
	/**
	 * listViewRes gathers every row received, while listRes is the adapter's own copy, replaced on
	 * each 1001 message. listRes stays null until the first successful response, and getCount
	 * treats that as an empty list.
	 */
	private ArrayList<Map<String, Object>> listViewRes, listRes;
	
	private ServerDao mServerDao;
	private String session, userId, unitid;
	private Map<String, Object> map;
	/**
	 * Page index sent to the server as a decimal string; nothing here changes it from 0.
	 */
	private int pages;
	private Intent intent;
	private String teacherid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assitantall_list);
		// findView must run before setListener, because setListener hands the list the adapter
		// that findView creates.
		findView();
		setListener();
		mServerDao = new ServerDao(ManagerTeacherEvaluationActivity.this, false);
		intent = new Intent();
		// The token map has to hold SESSION and USERID as strings, since both go with the request.
		map = AccessTokenKeeper
				.readAccessToken(ManagerTeacherEvaluationActivity.this);
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");
		
		teacherid=getIntent().getStringExtra("id");
		pages = 0;
		// The call returns nothing useful; the list is filled later, when ServerDao calls
		// mRequestListener with the parsed response.
		mServerDao.teacherEvaluation(teacherid, pages + "", userId, session,
				mRequestListener);
	}

	private void findView() {
		xListView = (XListView) this.findViewById(R.id.xListView);
		mListViewAdapter = new ListViewAdapter();
		listViewRes = new ArrayList<Map<String, Object>>();
	}

	private void setListener() {
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setAdapter(mListViewAdapter);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	protected void onDestroy() {
		super.onDestroy();
		// Marks mServerDao as exited once the screen is destroyed.
		mServerDao.setExit(true);
	};

	/**
	 * 列表项的控件
	 */
	private final class ListViewHolder {
		public TextView item_name, item_content, item_time;
		public ImageView item_img, item_star1, item_star2, item_star3,
				item_star4, item_star5;

		/**
		 * Holds the same five star views as item_star1 to item_star5, in order, so getView can set
		 * them by index.
		 */
		public ImageView[] stars = new ImageView[5];

	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater.from(ManagerTeacherEvaluationActivity.this);
		}

		public void setListRes(ArrayList<Map<String, Object>> mlistRes) {
			if (null != mlistRes) {
				// ArrayList.clone is shallow, so the adapter gets its own list of the same row
				// maps. Later appends to listViewRes show only after the next 1001 message.
				listRes = (ArrayList<Map<String, Object>>) mlistRes.clone();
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
			// A new row is inflated and its child views looked up once, then the holder is kept in
			// the tag. A recycled row takes its holder back from the tag, which skips the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.manager_teacher_pingjia_item, null);
				viewHolder = new ListViewHolder();
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.item_content = (TextView) convertView
						.findViewById(R.id.item_content);
				viewHolder.item_time = (TextView) convertView
						.findViewById(R.id.item_time);
				viewHolder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				viewHolder.item_star1 = (ImageView) convertView
						.findViewById(R.id.item_star1);
				viewHolder.item_star2 = (ImageView) convertView
						.findViewById(R.id.item_star2);
				viewHolder.item_star3 = (ImageView) convertView
						.findViewById(R.id.item_star3);
				viewHolder.item_star4 = (ImageView) convertView
						.findViewById(R.id.item_star4);
				viewHolder.item_star5 = (ImageView) convertView
						.findViewById(R.id.item_star5);
				
				viewHolder.stars[0]=viewHolder.item_star1;
				viewHolder.stars[1]=viewHolder.item_star2;
				viewHolder.stars[2]=viewHolder.item_star3;
				viewHolder.stars[3]=viewHolder.item_star4;
				viewHolder.stars[4]=viewHolder.item_star5;
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			Map<String, Object> mapp = listRes.get(position);
			// The photo URL under "pic" is handed to the shared bitmap loader, which fills
			// item_img.
			BitmapHelp.getBitmapUtils(ManagerTeacherEvaluationActivity.this).display(
					viewHolder.item_img, (String) mapp.get("pic"));

			viewHolder.item_name.setText((String) mapp.get("name"));

			viewHolder.item_content.setText((String) mapp.get("comments"));
			// The raw "time" string is reformatted by TimeManager before it is shown.
			String time = TimeManager.getInstance().changeTimeType2(
					(String) mapp.get("time"));
			viewHolder.item_time.setText(time);
			// "star" must be a decimal string, and a non-numeric value throws. Each of the five stars
			// is shown only below the count, so a reused row drops the stars of an earlier one.
			for (int i = 0; i < 5; i++) {
				viewHolder.stars[i].setVisibility(i < Integer.parseInt((String) mapp.get("star")) ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1001:
				// The handler was built during activity construction on the UI thread, so the
				// adapter and list are only touched on that thread.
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
			// "0000" means success. Any other code shows ERRORDESTRIPTION as a long toast. The
			// response must carry ERRORCODE, or this line throws.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				// The local name shadows the field. The page is appended to the field through the
				// qualified this, so earlier rows are kept.
				ArrayList<Map<String, Object>> listViewRes = (ArrayList<Map<String, Object>>) mMapObj
						.get("SUCCESSFULINFO");
				ManagerTeacherEvaluationActivity.this.listViewRes
						.addAll(listViewRes);
				mHandler.sendEmptyMessage(1001);
			} else {
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(ManagerTeacherEvaluationActivity.this, errortext,
						Toast.LENGTH_LONG);
			}
			// Sent on both branches, so the indicators stop even after an error.
			mHandler.sendEmptyMessage(1002);

		}
	};
}
