/*
 * Template for picture-and-name list screens: subclasses supply the request and the screen to open
 * for a tapped row. onCreateView builds the list, and onActivityCreated sends the request once
 * with the saved login map. A 0000 result is posted to the main-thread handler, which appends
 * SUCCESSFULINFO to the adapter. Any other result is ignored and the list stays empty.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.List;
import java.util.Map;

/**
 * 图片加名称的列表（教师、班级）：request 请求服务器，返回 SUCCESSFULINFO 中每项有 pic、name、id，
 * 点击一项由 open 进入下一界面
 */
public abstract class PicNameListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private PicNameAdapter mAdapter;
	private ServerDao mServerDao;

	/** 请求列表，map 为保存的登录信息 */
	protected abstract void request(ServerDao serverDao, Map<String, Object> map, ServerDao.RequestListener listener);

	/** 点击一项后进入的界面 */
	protected abstract void open(Map<String, Object> row);

	/**
	 * Created on the main thread, so rows are appended and the adapter notified on the thread that
	 * owns the list view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				mAdapter.getRows().addAll((List<Map<String, Object>>) msg.obj);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.assitantall_list, container, false);
		XListView xListView = (XListView) view.findViewById(R.id.xListView);
		// Both pull actions are off, so the list loads once and is not paged.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		mAdapter = new PicNameAdapter(getActivity());
		xListView.setAdapter(mAdapter);
		xListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Map<String, Object> map = AccessTokenKeeper.readAccessToken(getActivity());
		// mServerDao is only set here, so onDestroy checks it for null.
		mServerDao = new ServerDao(getActivity(), false);
		request(mServerDao, map, new ServerDao.RequestListener() {
			@Override
			public void requestListener(Map<String, Object> mMapObj) {
				if ("0000".equals(mMapObj.get("ERRORCODE"))) {
					mHandler.obtainMessage(1001, mMapObj.get("SUCCESSFULINFO")).sendToTarget();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表头部占位置0
		open(mAdapter.getRows().get(position - 1));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mServerDao != null) {
			mServerDao.setExit(true);
		}
	}
}
