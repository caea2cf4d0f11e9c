/*
 * Fetches three lists of children from the server for the class id passed in the intent, then
 * shows each list's size and its entries in three grids. onCreate binds the views and calls init,
 * which sends one request with the stored credentials. The listener stores the lists and posts
 * message 1001 to a handler, which runs setViews. Each grid uses its own adapter instance over one
 * list, and each cell shows a picture and a name. onDestroy calls setExit(true) on the request
 * object.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.lorvaren.xuanr_preschooledu_leader.widget.NoScrollGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.class_attendance_info)
public class ManagerClassAttendanceInfoActivity extends Activity {

	@ViewInject(R.id.leave_gv)
	private NoScrollGridView leave_gv;
	@ViewInject(R.id.atschool_gv)
	private NoScrollGridView atschool_gv;

	@ViewInject(R.id.notarrice_gv)
	private NoScrollGridView notarrive_gv;
	private Map<String, Object> resMap;

	@ViewInject(R.id.leaveNum)
	private TextView leaveNum;

	@ViewInject(R.id.atSchoolNum)
	private TextView atSchoolNum;

	@ViewInject(R.id.noArriveNum)
	private TextView noArriveNum;
	@ViewInject(R.id.title)
	private TextView title;
	private String userid;
	private String unitid;
	private Map<String, Object> parameterMap;
	private String session;
	private Map<String, Object> map;
	private ServerDao mServerDao;
	/**
	 * These three lists are set only by a successful response and are read by setViews, so they
	 * stay null until then.
	 */
	private ArrayList<Map<String, Object>> leaveArray;
	private ArrayList<Map<String, Object>> atSchoolArray;
	private ArrayList<Map<String, Object>> noArriveArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Sets the content view from the @ContentView layout and binds the @ViewInject fields and
		// the @OnClick method, so it must run before any of those views are used.
		ViewUtils.inject(this);
		init();

	}

	/**
	 * Reached only through the handler after a success, and it calls size() on each list, so every
	 * one of the three response keys must hold a list; for example, 3 entries under SAVELEFT
	 * format childrenNum with "3".
	 */
	protected void setViews() {
		CharSequence text = getString(R.string.childrenNum, "" + leaveArray.size());
		leaveNum.setText(text);
		text = getString(R.string.childrenNum, "" + atSchoolArray.size());
		atSchoolNum.setText(text);
		text = getString(R.string.childrenNum, "" + noArriveArray.size());
		noArriveNum.setText(text);
		leave_gv.setAdapter(new MyGridViewAdapter(leaveArray));
		atschool_gv.setAdapter(new MyGridViewAdapter(atSchoolArray));
		notarrive_gv.setAdapter(new MyGridViewAdapter(noArriveArray));
	}

	@OnClick(R.id.back)
	private void backOnCLick(View v) {
		finish();
	}

	/**
	 * Reads session, user id and unit id from the stored token map and sends them with the class
	 * id under a fixed JUDGEMETHOD; the answer arrives at mRequestListener.
	 */
	private void init() {
		map = AccessTokenKeeper.readAccessToken(this);
		mServerDao = new ServerDao(this, false);
		session = (String) map.get("SESSION");
		userid = (String) map.get("USERID");
		unitid = (String) map.get("unit_id");
		// This is null when the intent has no CLASSID extra, and it is sent as it is.
		String classid = getIntent().getStringExtra("CLASSID");
		parameterMap = new HashMap<String, Object>();
		parameterMap.put("JUDGEMETHOD", "LEADER-CHILDPARK-KAOQININFO");
		parameterMap.put("UNITID", unitid);
		parameterMap.put("USERID", userid);
		parameterMap.put("SESSION", session);
		parameterMap.put("CLASSID", classid);
		// log the request without the session token
		Map<String, Object> logMap = new HashMap<String, Object>(parameterMap);
		logMap.remove("SESSION");
		Log.i("INFO", logMap.toString());
		mServerDao.ServerRequestCallback(parameterMap, mRequestListener);
	}
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// Only "0000" counts as success, and equals is called on the ERRORCODE value, so the
			// response must carry that key.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				resMap = mMapObj;
				leaveArray = (ArrayList<Map<String, Object>>) mMapObj.get("SAVELEFT");
				atSchoolArray = (ArrayList<Map<String, Object>>) mMapObj.get("NOWATPARK");
				noArriveArray = (ArrayList<Map<String, Object>>) mMapObj.get("NOARRIVEPARK");
				// The lists are stored on the callback's thread, and the views are filled only
				// after message 1001 reaches the handler.
				handler.sendEmptyMessage(1001);
			} else {
				// Message 1002 matches no case in the handler, so the grids and counts stay as
				// they were, and only the error text is shown.
				handler.sendEmptyMessage(1002);
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
				// the callback runs off the main thread, so a looper is needed for the toast
				InfoMessage.showMessage(ManagerClassAttendanceInfoActivity.this, errortext, Toast.LENGTH_LONG);
			}
		}

	};
	/**
	 * Created without a looper argument, so it is bound to the thread that builds the activity,
	 * and setViews therefore runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				setViews();
				break;
			}

		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	}

	/**
	 * Adapter over one list of child maps, where each entry supplies a "pic" value for the image
	 * and a "name" for the label; getItem and getItemId return fixed values, so item lookups carry
	 * no data.
	 */
	private class MyGridViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<Map<String, Object>> picArrayList;

		public MyGridViewAdapter(ArrayList<Map<String, Object>> picArrayList) {
			this.mInflater = LayoutInflater.from(ManagerClassAttendanceInfoActivity.this);
			this.picArrayList = picArrayList;
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid rather than an exception.
			return picArrayList == null ? 0 : picArrayList.size();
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
			GridViewHolder viewHolder = null;
			// New cells inflate the item layout and keep their two views in the tag, while
			// recycled cells reuse that tag and skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.class_attendance_info_item, null);
				viewHolder = new GridViewHolder();
				viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GridViewHolder) convertView.getTag();
			}

			Map<String, Object> mmap = picArrayList.get(position);
			// The BitmapUtils comes from BitmapHelp, and display loads the "pic" value into this
			// cell's image view.
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(ManagerClassAttendanceInfoActivity.this);
			bitmapUtils.display(viewHolder.item_img, (String) mmap.get("pic"));
			viewHolder.item_name.setText((String) mmap.get("name"));

			return convertView;
		}

	}

	/**
	 * Holds the image and name views of one grid cell so they are looked up only once.
	 */
	private final class GridViewHolder {
		public ImageView item_img;
		public TextView item_name;

	}

}
