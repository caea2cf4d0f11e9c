/*
 * Shows the comments and star ratings left on one teacher, paging them in from the server as the
 * user pulls to load more. onCreate takes the page title and teacher id from the launching Intent,
 * initView wires up the list and asks ServerDao.teacherEvaluation for page 0, and onLoadMore asks
 * for each following page. Every response goes to mRequestListener, which appends rows to
 * listViewRes and posts messages to mHandler. The handler hands a copy of the rows to
 * ListViewAdapter and ends the list's loading state. The adapter draws one row per record: photo,
 * name, comment text, reformatted time and up to five stars.
 */
package com.lorvaren.xuanr_preschooledu_leader.homeinteractive;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Map;

/**
 * 教师点评
 * 
 */
@ContentView(R.layout.manager_teacher_activity)
public class TeacherEvaluationActivity extends Activity implements XListView.IXListViewListener{
	
	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	private String titleStr;
		
	@ViewInject(R.id.xListView)
	private XListView xListView;
	
	private ListViewAdapter mListViewAdapter;
	
	/**
	 * The adapter's own copy of listViewRes. It stays null until the first successful page
	 * arrives, and getCount reports that as zero rows.
	 */
	private ArrayList<Map<String, Object>> listRes;
	/**
	 * Every record received so far, in arrival order. Each successful page is appended here and
	 * nothing is removed.
	 */
	private ArrayList<Map<String, Object>> listViewRes;
	/**
	 * Index of the last requested page, sent as a decimal string: 0 on open, then 1, 2 and so on
	 * for each load-more.
	 */
	private int pages;
	
	private ServerDao mServerDao;
	private Intent intent;
	private Map<String, Object> map;
	private String session;
	private String userId;
	
	private String teacherid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ViewUtils.inject(this);
		
		titleStr = getIntent().getStringExtra("TITLE");
		teacherid = getIntent().getStringExtra("id");
		initView();
	}
	
	private void initView() {
		title_tv.setText(titleStr);
		
		mListViewAdapter=new ListViewAdapter();
		listViewRes = new ArrayList<Map<String, Object>>();
		
		// Only load-more is enabled here; onRefresh is left empty because pull-to-refresh is
		// switched off.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(mListViewAdapter);
		
		mServerDao = new ServerDao(TeacherEvaluationActivity.this, false);
		intent = new Intent();
		// Session and user id come from the stored token map and are sent with every page request.
		map = AccessTokenKeeper.readAccessToken(this);
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");
		
		pages = 0;
		mServerDao.teacherEvaluation(teacherid, ""+pages, userId, session, mRequestListener);
	}

	@OnClick(R.id.back_btn)
	private void backOnClickListener(View v) {
		finish();
	}
	
	/**
	 * Adapter and list widget changes go through this handler so that they run on the thread that
	 * created the activity, whichever thread delivers the server response.
	 */
	private Handler mHandler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// Hands over a snapshot of all rows so far, not only the new page, so the list
				// redraws in full.
				mListViewAdapter.setListRes(listViewRes);
				break;
			case 1002:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			}
		};
	};
	
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// "0000" marks success. Any other code shows the server's error text in a long toast
			// instead of adding rows.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				ArrayList<Map<String, Object>> listViewRes2 = (ArrayList<Map<String, Object>>)mMapObj.get("SUCCESSFULINFO");
				listViewRes.addAll(listViewRes2);
				mHandler.sendEmptyMessage(1001);
			} else {
				String errortext = (String)mMapObj.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(TeacherEvaluationActivity.this, errortext, Toast.LENGTH_LONG);
			}
			// Sent on success and on failure, so the loading indicator stops after every finished
			// request.
			mHandler.sendEmptyMessage(1002);
		}
	};

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The counter is bumped before the request, so a failed page is not asked for again; the
		// next load-more requests the page after it.
		pages ++;
		mServerDao.teacherEvaluation(teacherid, ""+pages, userId, session, mRequestListener);
	}
	
	private final class ListViewHolder{
		public ImageView item_img;
		public TextView item_name;
		public TextView item_content;
		public TextView item_time;
		
		public ImageView item_star1;
		public ImageView item_star2;
		public ImageView item_star3;
		public ImageView item_star4;
		public ImageView item_star5;
		/**
		 * The five star views, kept in order so that getView can switch them on by index.
		 */
		public ImageView[] stars = new ImageView[5];
	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater.from(TeacherEvaluationActivity.this);
		}
		
		@SuppressWarnings("unchecked")
		public void setListRes(ArrayList<Map<String, Object>> mlistRes){
			if (mlistRes!= null) {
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
			// A recycled row already carries its holder in the tag, so the findViewById lookups
			// happen only once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate( R.layout.manager_teacher_pingjia_item, null);
				viewHolder = new ListViewHolder();
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.item_content = (TextView) convertView.findViewById(R.id.item_content);
				viewHolder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				viewHolder.item_star1 = (ImageView) convertView.findViewById(R.id.item_star1);
				viewHolder.item_star2 = (ImageView) convertView.findViewById(R.id.item_star2);
				viewHolder.item_star3 = (ImageView) convertView.findViewById(R.id.item_star3);
				viewHolder.item_star4 = (ImageView) convertView.findViewById(R.id.item_star4);
				viewHolder.item_star5 = (ImageView) convertView.findViewById(R.id.item_star5);
				viewHolder.stars[0] = viewHolder.item_star1;
				viewHolder.stars[1] = viewHolder.item_star2;
				viewHolder.stars[2] = viewHolder.item_star3;
				viewHolder.stars[3] = viewHolder.item_star4;
				viewHolder.stars[4] = viewHolder.item_star5;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			Map<String, Object> mapp = listRes.get(position);
		    BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(TeacherEvaluationActivity.this);
		    bitmapUtils.display(viewHolder.item_img, (String)mapp.get("pic"));
			viewHolder.item_name.setText((String)mapp.get("name"));
			viewHolder.item_content.setText((String)mapp.get("comments"));
			String time = (String) mapp.get("time");
			// The raw "time" value is rewritten by TimeManager before it is shown.
			time = TimeManager.getInstance().changeTimeType2(time);
			viewHolder.item_time.setText(time);
			// The "star" value must be a numeric string; anything else makes parseInt throw
			// NumberFormatException.
			int numStar = Integer.parseInt((String)mapp.get("star"));
			// Shows the first numStar stars and hides the rest. For "3", stars 0 to 2 are visible
			// and 3 to 4 are gone; 0 or less hides all five, and 5 or more shows all five.
			for (int i=0;i<5;i++) {
				viewHolder.stars[i].setVisibility(i<numStar ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the ServerDao as exiting once the activity is torn down.
		mServerDao.setExit(true);
	}
}
