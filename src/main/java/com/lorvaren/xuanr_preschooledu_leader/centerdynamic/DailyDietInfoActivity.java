/*
 * Shows one day's menu as six grids, one for each meal and extra meal. onCreate injects the views,
 * locks portrait and calls init. init reads the session values and the DATE extra, sets the title
 * and sends a LEADER-TODAYMENU-INFO request for that date. On success the listener stores six
 * lists from the reply and posts 1001, and the handler then gives each grid a new adapter. On
 * failure it posts 1002, which the handler ignores, and shows the reply's error description. Each
 * grid cell loads its image from the item's "pic" value and shows its "name".
 */
package com.lorvaren.xuanr_preschooledu_leader.centerdynamic;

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
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.NoScrollGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The layout set here is applied when ViewUtils.inject(this) runs in onCreate.
 */
@ContentView(R.layout.daily_diet)
public class DailyDietInfoActivity extends Activity{
	
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.breakfast_gv)
	private NoScrollGridView breakfast_gv;//早餐gv
	@ViewInject(R.id.breakfast_extra_meal_gv)
	private NoScrollGridView breakfast_extra_meal_gv;//早点gv
	@ViewInject(R.id.lunch_gv)
	private NoScrollGridView lunch_gv;//午餐gv
	@ViewInject(R.id.lunch_extra_meal_gv)
	private NoScrollGridView lunch_extra_meal_gv;//午点gv
	@ViewInject(R.id.dinner_gv)
	private NoScrollGridView dinner_gv;//晚餐gv
	@ViewInject(R.id.dinner_extra_meal_gv)
	private NoScrollGridView dinner_extra_meal_gv;//晚点gv
	@ViewInject(R.id.repices_title)
	private TextView repices_title;
	private ServerDao mServerDao;
	private Map<String, Object> parameterMap;
	private String userid,session,unitid;
	private Map<String, Object> map;
	private String yearmonthday;
	/**
	 * Each of these six lists feeds one grid and stays null until a successful reply. A null list
	 * gives an empty grid through getCount.
	 */
	private ArrayList<Map<String, Object>> breakfastArray;
	private ArrayList<Map<String, Object>> breakfastExtraMealArray;
	private ArrayList<Map<String, Object>> lunchArray;
	private ArrayList<Map<String, Object>> lunchExtraMealArray;
	private ArrayList<Map<String, Object>> dinnerArray;
	private ArrayList<Map<String, Object>> dinnerExtraMealArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come before init, which writes to title.
		ViewUtils.inject(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init();
	}

	private void init() {
		map = AccessTokenKeeper.readAccessToken(this);
		mServerDao = new ServerDao(this, false);
		session = (String) map.get("SESSION");
		userid = (String) map.get("USERID");
		unitid = (String) map.get("unit_id");
		// DATE is the eight-character prefix passed by DailyDietFragment, and it is sent to the
		// server as yearmonthday.
		yearmonthday = getIntent().getStringExtra("DATE");
		Log.i("INFO", "yearmonthday:"+yearmonthday);
		parameterMap = new HashMap<String, Object>();
		parameterMap.put("JUDGEMETHOD", "LEADER-TODAYMENU-INFO");
		parameterMap.put("yearmonthday", yearmonthday);
		parameterMap.put("UNITID", unitid);
		parameterMap.put("USERID", userid);
		parameterMap.put("SESSION", session);
		// log the request without the session token
		Map<String, Object> logMap = new HashMap<String, Object>(parameterMap);
		logMap.remove("SESSION");
		Log.i("INFO", logMap.toString());
		// The title is the date converted by TimeManager.changeTimeType6, followed by a fixed
		// label.
		title.setText(TimeManager.changeTimeType6(yearmonthday)+"	宝贝食谱");
		mServerDao.ServerRequestCallback(parameterMap, mRequestListener);
	}
	
	/**
	 * A fresh adapter is built for every grid, so each grid shows whatever list the latest
	 * successful reply left in its field.
	 */
	private void setViews() {
		breakfast_gv.setAdapter(new MyGridViewAdapter(breakfastArray));
		breakfast_extra_meal_gv.setAdapter(new MyGridViewAdapter(breakfastExtraMealArray));
		lunch_gv.setAdapter(new MyGridViewAdapter(lunchArray));
		lunch_extra_meal_gv.setAdapter(new MyGridViewAdapter(lunchExtraMealArray));
		dinner_gv.setAdapter(new MyGridViewAdapter(dinnerArray));
		dinner_extra_meal_gv.setAdapter(new MyGridViewAdapter(dinnerExtraMealArray));
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only 1001 is handled; the failure message 1002 needs no view change, because the
			// listener shows the error itself.
			switch (msg.what){
			case 1001:
				setViews();
				break;
			}
		}
	};
	
	@OnClick(R.id.back_iv)
	private void backOnCLick(View v){
		finish();
	}
	
	
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// "0000" means success; any other code goes to the error branch.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				breakfastArray = (ArrayList<Map<String, Object>>)mMapObj.get("breakfast");
				breakfastExtraMealArray = (ArrayList<Map<String, Object>>)mMapObj.get("breakfastadd");
				lunchArray = (ArrayList<Map<String, Object>>)mMapObj.get("lunch");
				lunchExtraMealArray = (ArrayList<Map<String, Object>>)mMapObj.get("lunchadd");
				// The server's "super" and "superadd" keys fill the dinner and dinner extra-meal
				// grids.
				dinnerArray = (ArrayList<Map<String, Object>>)mMapObj.get("super");
				dinnerExtraMealArray = (ArrayList<Map<String, Object>>)mMapObj.get("superadd");
				handler.sendEmptyMessage(1001);
			}else{
				handler.sendEmptyMessage(1002);
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(DailyDietInfoActivity.this, errortext, Toast.LENGTH_LONG);
			}
		}

	};
	
	
	private final class GridViewHolder {
		public ImageView item_img;
		public TextView item_name;
	}

	/**
	 * Holds the list it is given, not a copy, and returns 0 as the id for every cell.
	 */
	private class MyGridViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Map<String, Object>> picArrayList;

		public MyGridViewAdapter(ArrayList<Map<String, Object>> picArrayList) {
			mInflater = LayoutInflater.from(DailyDietInfoActivity.this);
			this.picArrayList = picArrayList;
		}

		public int getCount() {
			return picArrayList == null ? 0 : picArrayList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridview_item, null);
				viewHolder = new GridViewHolder();
				viewHolder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (GridViewHolder) convertView.getTag();
			}
			// Every map is expected to hold String values under "pic" and "name". A value of
			// another type makes the casts below throw.
			Map<String, Object> mmap = picArrayList.get(position);
			// The bitmap utility from BitmapHelp loads the "pic" value into the cell's image view.
			BitmapHelp.getBitmapUtils(DailyDietInfoActivity.this).display(viewHolder.item_img,(String)mmap.get("pic"));
			viewHolder.item_name.setText((String)mmap.get("name"));
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells mServerDao to exit when the screen closes.
		mServerDao.setExit(true);
	}
	

}
