/*
 * Lists the class circles visible to the leader's unit and shows, per circle, how many locally
 * stored push messages of type "9" name it in their comefrom field. onCreate reads credentials,
 * reports the stored message count to the host activity, and requests the circle list. The
 * response appends rows to lists and posts 1003, which registers push tags for the unit and each
 * circle and copies lists into listRes for the adapter. Message 1005, posted on resume and on a
 * "circle-action-name" broadcast, reloads stored messages into circleIdArray so each row's badge
 * is recounted. Rows hold an image address at index 0, a name at 1, content at 3, a time at 4 and
 * a circle id at 5.
 */
package com.lorvaren.xuanr_preschooledu_leader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.circle.ClassExchangeActivity;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CircleFragment extends LazyFragment implements View.OnClickListener, XListView.IXListViewListener{
	private View mView;    
	private XListView xListView;
	private Map<String, Object> map;
	private String unitid, userid, session;
	/**
	 * listRes is the adapter's copy, replaced from lists in message 1003; lists accumulates server
	 * rows and is also read by the item click handler.
	 */
	private ArrayList<List<String>> listRes;
	private boolean isPrepared;
	private MyListAdapter adapter;
	private ArrayList<List<String>> lists;//传班级id的集合
	private ArrayList<String> circleIdArray;//班级消息Id集合
	private ServerDao mServerDao;
	private List<PushMessage> jsonArray;
	private OnCircleNumChangeListener mOnCircleNumChangeListener;
	private int page = 0;
	
	/**
	 * The Handler runs on the thread that created the fragment, so the network callback, the
	 * broadcast receiver and onResume route UI work through these codes. 1001, 1002 and 1004 only
	 * end the pull indicators, 1003 installs fetched rows, and 1005 recounts message badges.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1002:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1003:
				// The tag set holds the unit id, the unit id with "_leader" appended, and the
				// circle id at index 5 of each row; duplicates collapse. For unit "u1" and circles
				// "c1", "c2", "c1" the tags are {u1, u1_leader, c1, c2}, registered with the user
				// id as alias.
				Set<String> set = new HashSet<String>();
				set.add(unitid);
				set.add(unitid+"_leader");
				for (int i = 0; i < lists.size(); i++) {
					set.add(lists.get(i).get(5));
				}
				JPushInterface.setAliasAndTags(getActivity(), userid, set, new TagAliasCallback() {
							@Override
							public void gotResult(int code, String arg1, Set<String> arg2) {
								// Code 0 means the registration succeeded; failures are only
								// logged, and the list is still installed below.
								if (code == 0) {
									Log.i("INFO","别名和标签设置成功,原别名："+arg1+",原标签："+arg2);
								}else {
									Log.i("INFO","别名和标签设置失败，错误代码："+code);
								}
							}
						});
				// The adapter gets its own shallow copy, so later additions to lists do not show
				// until the next 1003.
				adapter.setListRes(lists);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1004:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1005:
				// Stored type "9" messages are reloaded each time and their count is reported to
				// the host. circleIdArray is then rebuilt from each message's comefrom value so
				// isExist can count per circle, and the redraw refreshes the badges.
				List<PushMessage> jsonArray = DbMessageDao.getInstance(getActivity())
				.getMessagesByType("9");

				mOnCircleNumChangeListener.onCircleNumChangeListener(jsonArray.size());

				circleIdArray.clear();
				for (int i = 0; i < jsonArray.size(); i++) {
					PushMessage pushMessage = jsonArray
							.get(i);
					circleIdArray.add(pushMessage.comefrom);
				}

				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	public interface OnCircleNumChangeListener {
		public void onCircleNumChangeListener(int number);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
		jsonArray = DbMessageDao.getInstance(getActivity())
				.getMessagesByType("9");
		// findView must run first: it reads the credentials and creates the list view and adapter
		// that setListener and the request below use.
		findView();
		setListener();
		// mOnCircleNumChangeListener is set in onAttach, which the framework calls before
		// onCreate, so the host receives the initial stored count here.
		mOnCircleNumChangeListener.onCircleNumChangeListener(jsonArray.size());
		mServerDao = new ServerDao(getActivity(), false);
		mServerDao.GetLeaderCircleListInfo(unitid, userid, session, mRequestListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Badge counts are rebuilt each time the fragment resumes, so messages stored while it was
		// not in front are counted.
		circleIdArray.clear();
		handler.sendEmptyMessage(1005);
	}
	
	private void findView() {
		mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_circle, null, false);
		xListView = (XListView) mView.findViewById(R.id.xListView);
		listRes = new ArrayList<List<String>>();
		lists = new ArrayList<List<String>>();
		circleIdArray = new ArrayList<String>();
		map = AccessTokenKeeper.readAccessToken(getActivity());
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		unitid = (String) map.get("unit_id");
		adapter = new MyListAdapter();
	}

	private void setListener() {
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		// 注册监听器
		xListView.setXListViewListener(this);
		xListView.setAdapter(adapter);
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ClassExchangeActivity.class);
				// The position is reduced by one, so position 1 maps to index 0 of lists. The
				// circle id at index 5 and the name at index 1 are passed to
				// ClassExchangeActivity.
				intent.putExtra("circleid", lists.get(position-1).get(5));
				intent.putExtra("circleName", lists.get(position-1).get(1));
				startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isPrepared = true;
		lazyLoad();
		return mView;
	}
	
	@Override
	public void onClick(View v) {
	}
	@Override
	protected void lazyLoad() {
		if(isPrepared && isVisible) {
		}else if (isPrepared) {
		}
	}

	private class MyListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		public MyListAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}
		@SuppressWarnings("unchecked")
		public void setListRes(ArrayList<List<String>> templists) {
			if (templists != null) {
				// Only the outer list is copied; the rows stay shared with lists.
				listRes = (ArrayList<List<String>>) templists.clone();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.centre_state_classquan_item, null);
				holder = new ViewHolder();
				holder.classImage = (ImageView) convertView.findViewById(R.id.class_headimg);
				holder.class_dot = (ImageView) convertView.findViewById(R.id.class_dot);
				holder.title = (TextView) convertView.findViewById(R.id.class_name);
				holder.content = (TextView) convertView.findViewById(R.id.class_content);
				holder.number = (TextView) convertView.findViewById(R.id.class_number);
				holder.time = (TextView) convertView.findViewById(R.id.class_time);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			List<String> temp = listRes.get(position);
			BitmapHelp.getBitmapUtils(getActivity()).display(holder.classImage, temp.get(0));				//加载图像
			holder.title.setText(temp.get(1));
			holder.content.setText(temp.get(3));
			String time = temp.get(4);
			TimeManager manager=new TimeManager();
			
			// The badge shows how many stored messages have this row's circle id as their
			// comefrom; a count of zero hides it.
			int num = isExist(temp.get(5));
			if(num>0){
				holder.number.setVisibility(View.VISIBLE);
				holder.number.setText("" + num);
			}else{
				holder.number.setVisibility(View.GONE);
			}
			
			// One of two TimeManager formats is chosen, depending on whether isToday reports the
			// time string from index 4 as today's.
			if(manager.isToday(time)){
				time = manager.changeTimeType_time_noSec(time);
			}else{
				time = manager.changeTimeType_year(time);
			}
			
			holder.time.setText(time);
			return convertView;
		}

		private class ViewHolder{
			ImageView classImage;
			ImageView class_dot;
			TextView title;
			TextView content;
			TextView number;
			TextView time;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails fast when the host does not implement the interface, rethrowing with
			// the activity's text in the message. onCreate and message 1005 depend on this field
			// being set.
			mOnCircleNumChangeListener = (OnCircleNumChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnCircleNumChangeListener");
		}
	}
	/**
	 * No reload happens; after 3000 ms message 1001 only ends the indicators, and setListener
	 * disables both pull gestures.
	 */
	@Override
	public void onRefresh() {
		handler.sendEmptyMessageDelayed(1001,3000);
	}

	@Override
	public void onLoadMore() {
		handler.sendEmptyMessageDelayed(1001,3000);
	}

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener()
	{
		@Override
		@SuppressWarnings("unchecked")
		public void requestListener(final Map<String, Object> mapsub){
			// On success code "0000" the rows are appended to lists and installed through message
			// 1003. Otherwise message 1004 ends the indicators and the server's error description,
			// if present, is shown as a short toast.
			if (null != mapsub && mapsub.get("ERRORCODE").equals("0000")) {
				final ArrayList<List<String>> tempLists;
				tempLists = (ArrayList<List<String>>) mapsub.get("LEADERCICLELISTINFO");
				lists.addAll(tempLists);
				handler.sendEmptyMessage(1003);
			}else {
				String destription = mapsub == null ? null : (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1004);
				if (destription != null) {
					InfoMessage.showMessage(getActivity(), destription, Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * Occurrences of str in circleIdArray are counted with equals, so a circle named by several
	 * messages gets a larger badge. For ["c1","c2","c1"], "c1" gives 2, "c2" gives 1 and "c3"
	 * gives 0.
	 */
	private int isExist(String str) {
		int num = 0;
		for (int i = 0; i < circleIdArray.size(); i++) {
			if(str.equals(circleIdArray.get(i))){
				num++;
			}
		}
		return num;
	}
	
	protected void registerBoradcastReceiver(){ 
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("circle-action-name");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// setExit(true) is sent to the ServerDao created in onCreate, before the receiver
		// registered there is released.
		mServerDao.setExit(true);
		// 取消广播
		getActivity().unregisterReceiver(mBroadcastReceiver);
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
		@Override
		public void onReceive(Context arg0, Intent arg1) {  
			String action = arg1.getAction(); 
			if("circle-action-name".equals(action)){
			// This triggers the same badge recount that onResume posts.
			handler.sendEmptyMessage(1005);
			}
		}  		  
	};
}
