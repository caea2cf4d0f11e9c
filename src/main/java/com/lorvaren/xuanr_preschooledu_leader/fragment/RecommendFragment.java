/*
 * Shows stored push messages of type "2" in a list and keeps the activity told how many of them
 * still have state "0". onCreate loads the rows from DbMessageDao, builds the list view and
 * reports the first count. Two events reload the data through the main-thread handler (message
 * 1002): tapping a row, which first saves that message with state "1", and a "msg-action-name"
 * broadcast. The host activity must implement OnRecommendNumChangeListener, because onAttach casts
 * the activity to it and onCreate already calls it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends LazyFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Rows come from DbMessageDao and the whole list is replaced on each reload; the adapter reads
	 * this field directly, so swapping it and then calling notifyDataSetChanged is all a refresh
	 * needs.
	 */
	private List<PushMessage> jsonArray;
	private XListView xListView;
	private View mView;
	private boolean isPrepared;
	private ListViewAdapter mListViewAdapter;
	private ArrayList<List<String>> listRes;
	/**
	 * Message 1001 ends the list's refresh and load-more indicators. Message 1002 reloads the
	 * rows, re-reports the state "0" count and redraws the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1002:
				jsonArray = DbMessageDao.getInstance(getActivity()).getMessagesByType("2");		
				// The count comes from a separate state "0" query, so the number reported always
				// matches the rows drawn with the sign icon.
				mOnRecommendNumChangeListener.onRecommendNumChangeListener(DbMessageDao.getInstance(getActivity()).getMessagesByTypeAndState("2", "0").size());
				mListViewAdapter.notifyDataSetChanged();
				break;
			}
		}

	};

	/**
	 * onAttach runs before onCreate, so the listener is already set when the first count is
	 * reported here. findView must run before setListener because setListener uses the xListView
	 * and adapter that findView creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
		jsonArray = DbMessageDao.getInstance(getActivity()).getMessagesByType("2");		
		findView();
		setListener();
		mOnRecommendNumChangeListener.onRecommendNumChangeListener(DbMessageDao.getInstance(getActivity()).getMessagesByTypeAndState("2", "0").size());
	}

	private void findView() {
		mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_circle, null, false);
		xListView = (XListView) mView.findViewById(R.id.xListView);
		mListViewAdapter = new ListViewAdapter();
		
	}

	private void setListener() {
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(mListViewAdapter);
		xListView.setOnItemClickListener(this);
	}

	/**
	 * The view was inflated in onCreate, so every call returns that same view instead of inflating
	 * a new one.
	 */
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
		if (!isPrepared || !isVisible) {
			return;
		} else {
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity without this interface fails here at once, with the activity's name
			// in the message.
			mOnRecommendNumChangeListener = (OnRecommendNumChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnRecommendNumChangeListener");
		}
	}

	public interface OnRecommendNumChangeListener {
		public void onRecommendNumChangeListener(int Num);
	}

	private OnRecommendNumChangeListener mOnRecommendNumChangeListener;

	private final class ListViewHolder {
		public ImageView item_sign;
		public TextView item_name;
		public TextView item_phone;
		public TextView item_address;
		public TextView item_birthday;
	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return jsonArray == null ? 0 : jsonArray.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recommend_list_item,
						null);
				viewHolder = new ListViewHolder();
				viewHolder.item_sign = (ImageView) convertView
						.findViewById(R.id.item_sign);
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.item_phone = (TextView) convertView
						.findViewById(R.id.item_phone);
				viewHolder.item_address = (TextView) convertView
						.findViewById(R.id.item_address);
				viewHolder.item_birthday = (TextView) convertView
						.findViewById(R.id.item_birthday);				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			// imgurl carries the row's fields joined by "$$". For example, "Li$$139$$T$$Road 5"
			// gives name "Li", phone "139", time "T" (formatted by TimeManager.changeTimeType3)
			// and address "Road 5".
			PushMessage pushMessage=jsonArray.get(position);
			String[] message=pushMessage.imgurl.split("\\$\\$");
			// With fewer than four parts, all four text views show the error text, so a recycled
			// row never keeps another message's values.
			if (message.length >= 4) {
				viewHolder.item_name.setText(message[0]);
				viewHolder.item_phone.setText(message[1]);
				viewHolder.item_birthday
						.setText(TimeManager.changeTimeType3(message[2]));
				viewHolder.item_address.setText(message[3]);
			} else {
				viewHolder.item_name.setText("消息错误！");
				viewHolder.item_phone.setText("消息错误！");
				viewHolder.item_address.setText("消息错误！");
				viewHolder.item_birthday.setText("消息错误！");
			}
			// Only state "0" shows the sign, so after a tap sets state "1" and the list reloads,
			// that row's sign is hidden.
			if ("0".equals(pushMessage.state)) {
				viewHolder.item_sign.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item_sign.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is taken as one past the list index, so position 1 opens the first
		// message.
		PushMessage pushMessage=jsonArray.get(position-1);
		pushMessage.state="1";
		DbMessageDao.getInstance(getActivity()).updateMessage(pushMessage);	
		handler.sendEmptyMessage(1002);
	}

	/**
	 * Both pull modes are turned off in setListener; if they are turned on, either gesture only
	 * ends its indicator after 3000 ms and loads nothing.
	 */
	@Override
	public void onRefresh() {
		handler.sendEmptyMessageDelayed(1001, 3000);
	}

	@Override
	public void onLoadMore() {
		handler.sendEmptyMessageDelayed(1001, 3000);	
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts reload the list for the
	 * fragment's whole life.
	 */
	protected void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("msg-action-name");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("msg-action-name".equals(action)) {
				handler.sendEmptyMessage(1002);	
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}
