package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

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

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 图片加名称的列表（教师、班级）：request 请求服务器，返回 SUCCESSFULINFO 中每项有 pic、name、id，
 * 点击一项由 open 进入下一界面
 */
public abstract class PicNameListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private XListView xListView;
	private ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private ListViewAdapter mListViewAdapter = new ListViewAdapter();
	private ServerDao mServerDao;

	/** 请求列表，map 为保存的登录信息 */
	protected abstract void request(ServerDao serverDao, Map<String, Object> map, ServerDao.RequestListener listener);

	/** 点击一项后进入的界面 */
	protected abstract void open(Map<String, Object> row);

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				rows = (ArrayList<Map<String, Object>>) msg.obj;
				mListViewAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.assitantall_list, container, false);
		xListView = (XListView) view.findViewById(R.id.xListView);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setAdapter(mListViewAdapter);
		xListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Map<String, Object> map = AccessTokenKeeper.readAccessToken(getActivity());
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
		open(rows.get(position - 1));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mServerDao != null) {
			mServerDao.setExit(true);
		}
	}

	private class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.manager_teacher_item, null);
			}
			Map<String, Object> row = rows.get(position);
			BitmapHelp.getBitmapUtils(getActivity()).display((ImageView) convertView.findViewById(R.id.item_img),
					(String) row.get("pic"));
			((TextView) convertView.findViewById(R.id.item_name)).setText((String) row.get("name"));
			convertView.findViewById(R.id.item_dot).setVisibility(View.GONE);
			return convertView;
		}
	}
}
