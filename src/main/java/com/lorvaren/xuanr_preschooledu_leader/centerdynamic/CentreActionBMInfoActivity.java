/*
 * Shows one activity's details and a paged list of the people who signed up, both loaded through
 * ServerDao using the user id and session read from AccessTokenKeeper. init starts two requests:
 * the header details and page 0 of the sign-up list. Their listeners store results in fields and
 * post message codes to a Handler, which updates the views and stops the XListView's refresh and
 * load indicators. Load-more waits 2 s, increments page and requests the next page, whose rows are
 * appended to lists. Pull-to-refresh only stops the indicators after 2 s. onDestroy calls
 * setExit(true) on the ServerDao.
 */
package com.lorvaren.xuanr_preschooledu_leader.centerdynamic;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CentreActionBMInfoActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Taken from the "id" Intent extra and sent with every request.
	 */
	private String ID;//该活动的ID
	private String actNum;//参加人数
	private LinearLayout btnBack;
	private XListView bmListView;
	
	private MyListAdapter adapter;
	
	/**
	 * lists accumulates the rows of every page loaded; listRes is the adapter's copy, replaced on
	 * each 1001 message.
	 */
	private ArrayList<List<String>> lists,listRes;//报名人员列表
	private List<String> bmInfoList;//报名信息
	
	private TextView actionTitle, actionTime, actionNum, actionAddress, bmNum;
	private ImageView headImg;
	
	private ServerDao mServerDao;
	
	private Map<String, Object> map;
	
	/**
	 * The page index sent to the server; it starts at 0 and rises by one per load-more.
	 */
	private int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//竖屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.centre_state_action_bminfo);
		// The map must hold "USERID" and "SESSION"; both are cast to String for each request.
		map = AccessTokenKeeper.readAccessToken(this);
		mServerDao = new ServerDao(this, false);
		init();
		// The request results reach the views only through Handler messages, which are queued and
		// handled after onCreate returns, so the adapter is attached by the time 1001 arrives.
		initListData();
	}
	
	public void init(){
		ID = getIntent().getStringExtra("id");
		lists = new ArrayList<List<String>>();
		listRes = new ArrayList<List<String>>();
		bmInfoList = new ArrayList<String>();
		btnBack = (LinearLayout) findViewById(R.id.centre_state_action_bminfo_back);
		bmListView = (XListView) findViewById(R.id.centre_detail_bminfo_listview);
		headImg = (ImageView) findViewById(R.id.centre_state_action_bminfo_image);
		actionTitle = (TextView) findViewById(R.id.centre_state_action_bminfo_title);
		actionTime = (TextView) findViewById(R.id.centre_state_action_bminfo_time);
		actionNum = (TextView) findViewById(R.id.centre_state_action_bminfo_person);
		actionAddress = (TextView) findViewById(R.id.centre_state_action_bminfo_address);
		bmNum = (TextView) findViewById(R.id.bminfo_bmnum);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		adapter = new MyListAdapter();
		// page + "" sends "0" for the first page.
		mServerDao.getCentreActionDetailBottomList(ID, page + "", (String) map.get("USERID"), (String) map.get("SESSION"), mListViewRequestListener);
		mServerDao.getCentreActionDetailTop(ID, (String) map.get("USERID"), (String) map.get("SESSION"), mRequestListener);
	}
	
	public void initBMInfoData(){
		// The list stays empty until the detail request succeeds. Positions 1, 5, 6, 7 and 9 are
		// read, so a successful result needs at least ten entries: 5 is the image passed to
		// display, 6 the time converted by changeTimeType2.
		if(bmInfoList.size() > 0){
			BitmapHelp.getBitmapUtils(this).display(headImg, bmInfoList.get(5));
			actionTitle.setText(bmInfoList.get(1));
			actionTime.setText(TimeManager.getInstance().changeTimeType2(bmInfoList.get(6)));
			actionNum.setText(bmInfoList.get(9));
			actionAddress.setText(bmInfoList.get(7));
		}
	}
	
	public void initListData(){
		bmListView.setPullLoadEnable(true);
		bmListView.setPullRefreshEnable(true);
		bmListView.setXListViewListener(this);
		bmListView.setAdapter(adapter);
	}
	
	/**
	 * Caches the three TextViews of a row so getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	private final class ViewHolder{
		TextView name, classroom, phone;
	}
	
	private class MyListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater = LayoutInflater.from(CentreActionBMInfoActivity.this);
		
		@SuppressWarnings("unchecked")
		public void setListRes(ArrayList<List<String>> mlistRes){
			if(mlistRes != null){
				// A null argument is ignored. clone makes a shallow copy: the new outer ArrayList
				// shares the row lists with lists, and later pages reach the screen only through
				// the next setListRes call.
				listRes = (ArrayList<List<String>>) mlistRes.clone();
				notifyDataSetChanged();
			}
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
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.centre_state_action_bminfo_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.centre_state_bminfo_name);
				holder.classroom = (TextView) convertView.findViewById(R.id.centre_state_bminfo_class);
				holder.phone = (TextView)convertView.findViewById(R.id.centre_state_bminfo_phone);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row list must hold name, class and phone at positions 0, 1 and 2.
			List<String> temp = listRes.get(position);
			holder.name.setText(temp.get(0));
			holder.classroom.setText(temp.get(1));
			holder.phone.setText(temp.get(2));
			return convertView;
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The codes mean: 1001 list page loaded, 1002 header loaded, 1003 server error, 1004
			// refresh delay elapsed, 1005 load-more delay elapsed.
			switch (msg.what) {
			case 1001: // 返回活动报名信息
				adapter.setListRes(lists);
				bmNum.setText("("+actNum+")");
				bmListView.stopLoadMore();
				bmListView.stopRefresh();
				break;
			case 1002:// 返回活动信息
				initBMInfoData();
				bmListView.stopLoadMore();
				bmListView.stopRefresh();
				break;
			case 1003:
				bmListView.stopLoadMore();
				bmListView.stopRefresh();
				break;
			case 1004:
				bmListView.stopLoadMore();
				bmListView.stopRefresh();
				break;
			case 1005:
				// page is incremented before the request, so the first load-more asks for "1".
				page++;
				mServerDao.getCentreActionDetailBottomList(ID, ""+page, (String) map.get("USERID"), (String) map.get("SESSION"), mListViewRequestListener);
				break;
			}

		}
	};
	
	private ServerDao.RequestListener mListViewRequestListener = new ServerDao.RequestListener() {
		@Override
		public void requestListener(Map<String, Object> mapsub) {
			// ERRORCODE is compared as a String. "0000" means success; "0001" and "0002" stop the
			// indicators and show ERRORDESTRIPTION if present.
			if(mapsub!=null&&mapsub.get("ERRORCODE").equals("0000")){
				@SuppressWarnings("unchecked")
				ArrayList<List<String>> temp  = (ArrayList<List<String>>) mapsub.get("ACTJOINLISTINFO");
				// addAll appends the new page to the rows already loaded, and the whole
				// accumulated list is then handed to the adapter.
				lists.addAll(temp);
				// Shown in brackets beside the list, for example "(12)".
				actNum = (String) mapsub.get("ACTIVITYJOINNUMS");
				handler.sendEmptyMessage(1001);
			}else if(mapsub!=null&&mapsub.get("ERRORCODE").equals("0001")){
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					InfoMessage.showMessage(CentreActionBMInfoActivity.this,destription, Toast.LENGTH_SHORT);
				}
			}else if(mapsub!=null&&mapsub.get("ERRORCODE").equals("0002")){
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					InfoMessage.showMessage(CentreActionBMInfoActivity.this,destription, Toast.LENGTH_SHORT);
				}
			}
		}
	};
	
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mapsub) {
			if(mapsub!=null&&mapsub.get("ERRORCODE").equals("0000")){
				// Replaces the earlier empty list; initBMInfoData reads it when 1002 is handled.
				bmInfoList = (List<String>) mapsub.get("ACTDETAILINFO");
				handler.sendEmptyMessage(1002);
			}else if(mapsub!=null&&mapsub.get("ERRORCODE").equals("0001")){
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					InfoMessage.showMessage(CentreActionBMInfoActivity.this,destription, Toast.LENGTH_SHORT);
				}
			}else if(mapsub!=null&&mapsub.get("ERRORCODE").equals("0002")){
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					InfoMessage.showMessage(CentreActionBMInfoActivity.this,destription, Toast.LENGTH_SHORT);
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		// Refresh sends no new request; it only stops the indicators after 2000 ms.
		handler.sendEmptyMessageDelayed(1004, 2000);
	}

	@Override
	public void onLoadMore() {
		// The request itself is made when 1005 is handled, 2000 ms later.
		handler.sendEmptyMessageDelayed(1005, 2000);//加载更多
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	}
}
