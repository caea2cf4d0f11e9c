/*
 * Lists the entries the server returns for the signed-in user's unit_id, each row showing a
 * picture, a name and a count. The fragment callbacks set things up in order. onCreate reads
 * SESSION, USERID and unit_id, then onCreateView inflates the layout and finds xListView.
 * onActivityCreated builds the adapter and requests page 0. mRequestListener appends the rows to
 * listViewRes and posts message 1001, whose handler copies them into the adapter and stops the
 * loading indicators. On failure only a toast appears, and the handler gets no message.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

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
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 幼儿园花名册
 */
public class Manager_HuaMing_Fragment extends Fragment implements
AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private View mView;
	private XListView xListView;
	private ListViewAdapter mListViewAdapter;
	/**
	 * listViewRes collects the rows received. listRes is the adapter's copy and is null, so shown
	 * as empty, until the first success.
	 */
	private ArrayList<Map<String, Object>> listViewRes, listRes;

	private ServerDao mServerDao;
	private String session, userId, unitid;
	private Map<String, Object> map;
	private int pages;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.assitantall_list, container, false);
		// xListView is found here because the layout exists only from this point. setListener,
		// which runs later in onActivityCreated, relies on it.
		xListView = (XListView) mView.findViewById(R.id.xListView);
		return mView; 
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = AccessTokenKeeper.readAccessToken(getActivity());
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");
		// unit_id selects whose list is requested. It is read here, before onActivityCreated sends
		// the request.
		unitid = (String) map.get("unit_id");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		setListener();
		intent = new Intent();
		mServerDao = new ServerDao(getActivity(), false);
		pages = 0;
		// Only page 0 is requested. Both pulls are off and no XListView or item-click listener is
		// registered, so nothing asks for more.
		mServerDao.getCenterHuaMingListInfo(unitid, pages + "", userId, session,
				mRequestListener);
	}

	private void findView() {
		mListViewAdapter = new ListViewAdapter();
		listViewRes = new ArrayList<Map<String, Object>>();
	}

	private void setListener() {
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setAdapter(mListViewAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	}

	private void toActivity(int isposition,int mPosition){
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Marks mServerDao as exited. mServerDao is created in onActivityCreated.
		mServerDao.setExit(true);
	};
	/**
	 * 列表项的控件
	 */
	private final class ListViewHolder {
		public TextView item_name, item_num;
		public ImageView item_img;
	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}

		public void setListRes(ArrayList<Map<String, Object>> mlistRes) {
			if (null != mlistRes) {
				// Shallow copy: the row maps are shared, but the adapter's list changes only on a
				// 1001 message.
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
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.manager_huaming_item, null);
				viewHolder = new ListViewHolder();
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.item_num = (TextView) convertView
						.findViewById(R.id.item_num);
				viewHolder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			Map<String, Object> mapp = listRes.get(position);
			// The "pic" URL goes to the shared bitmap loader, which fills item_img.
			BitmapHelp.getBitmapUtils(getActivity()).display(
					viewHolder.item_img, (String) mapp.get("pic"));
			viewHolder.item_name.setText((String) mapp.get("name"));
			// The "nums" value is shown with 人 appended. A missing value is concatenated as
			// "null".
			viewHolder.item_num.setText((String) mapp.get("nums") + "人");
			return convertView;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1001:
				// In this screen the indicators are stopped only here, after a successful
				// response.
				mListViewAdapter.setListRes(listViewRes);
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
			// The response must carry ERRORCODE. "0000" appends the SUCCESSFULINFO rows, and any
			// other code shows ERRORDESTRIPTION as a long toast.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				ArrayList<Map<String, Object>> listViewRes = (ArrayList<Map<String, Object>>) mMapObj
						.get("SUCCESSFULINFO");
				Manager_HuaMing_Fragment.this.listViewRes
						.addAll(listViewRes);
				mHandler.sendEmptyMessage(1001);
			} else {
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(getActivity(), errortext,
						Toast.LENGTH_LONG);
			}

		}
	};
}
