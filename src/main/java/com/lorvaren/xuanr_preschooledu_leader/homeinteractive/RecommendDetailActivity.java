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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.ActivityMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the recommendations for one classid. Each row's read state is kept locally under the key
 * "R" + id, where "0" means unread and "1" means read.
 */
public class RecommendDetailActivity extends Activity implements
		XListView.IXListViewListener {
	private TextView title_tv;
	private XListView xListView;
	private List<Map<String, Object>> lists;
	private List<Map<String, Object>> listRes;
	private MyListAdapter adapter;
	private LinearLayout btnBack;
	private ServerDao mServerDao;
	private List<ActivityMessage> jsonArray;
	/** 缓存Map */
	private Map<String, Object> map;
	private String userid, session;
	private String classid, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interactive_recommend_history);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Both extras come from ParentRecommendFragment, and the extras bundle must be present.
		classid = getIntent().getExtras().getString("classid");
		title = getIntent().getExtras().getString("title");
		mServerDao = new ServerDao(this, false);
		// Must run before setText and the request, since it finds title_tv and reads userid and
		// session.
		init();
		title_tv.setText(title);
		mServerDao.getFriendList(classid, userid, session, mRequestListener);
	}

	private void init() {
		map = AccessTokenKeeper.readAccessToken(RecommendDetailActivity.this);
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		title_tv = (TextView) findViewById(R.id.title);
		// 存放接口返回的数据
		lists = new ArrayList<Map<String, Object>>();
		listRes = new ArrayList<Map<String, Object>>();
		xListView = (XListView) findViewById(R.id.history_babyrecord_xlistview);
		btnBack = (LinearLayout) findViewById(R.id.interactive_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);

		xListView.setXListViewListener(this);
		adapter = new MyListAdapter();
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(RecommendDetailActivity.this,
						RecommendInfoActivity.class);
				// Position 0 is the list header row, so row 1 maps to listRes[0].
				intent.putExtra("Recommend_id", (String) listRes.get(position - 1).get("id"));
				startActivity(intent);

				DbMessageDao mDbMessageDao = DbMessageDao
						.getInstance(RecommendDetailActivity.this);
				// The response handler inserts a record for every received id before the list is
				// published, so a listed row has one to update.
				ActivityMessage actvityMessage = mDbMessageDao
						.getActivityMessages("R"
								+ listRes.get(position - 1).get("id"));
				// Marking it read and notifying hides this row's unread icon on redraw.
				actvityMessage.state = "1";
				mDbMessageDao.updateActivityMessage(actvityMessage);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private final class ViewHolder {
		TextView title;
		TextView time;
		ImageView arrow;
		ImageView islook;
	}

	private class MyListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyListAdapter() {
			mInflater = LayoutInflater.from(RecommendDetailActivity.this);
		}

		public void setListRes(List<Map<String, Object>> mlistRes) {
			if (mlistRes != null) {
				listRes = new ArrayList<Map<String, Object>>(mlistRes);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return listRes.size();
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

				convertView = mInflater.inflate(
						R.layout.interactive_recommend_history_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.recommend_name);

				holder.time = (TextView) convertView
						.findViewById(R.id.recommend_time);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.recommend_show_arrow);
				holder.islook = (ImageView) convertView
						.findViewById(R.id.recommend_show_islook);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> temp = listRes.get(position);
			TimeManager manager = new TimeManager();
			holder.title.setText((String) temp.get("name"));
			// Formats the server "time" string through TimeManager for display.
			holder.time.setText(manager.changeTimeType2((String) temp.get("time")));
			// Read state is looked up on every bind. Only "1" hides the icon, and any other value,
			// including no record, shows it.
			String isread = DbMessageDao.getInstance(RecommendDetailActivity.this).getActivityMessagesByActivityID("R"+temp.get("id"));
			if ("1".equals(isread)) {
				holder.islook.setVisibility(View.GONE);
			} else {
				holder.islook.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * 下拉刷新接口方法
	 */
	@Override
	public void onRefresh() {
		handler.sendEmptyMessageDelayed(1001, 3000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		handler.sendEmptyMessageDelayed(1002, 3000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1002:
				// A reload replaces all entries rather than appending.
				lists.clear();
				mServerDao.getFriendList(classid, userid, session,
						mRequestListener);
				break;
			case 1003:
				// The adapter keeps its own copy, so clear() in 1002 leaves its rows until then.
				adapter.setListRes(lists);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			case 1004:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			default:
				break;
			}
		}
	};

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mapsub) {
			// For each received id with no stored "R" + id record, a record with state "0" is
			// inserted so the row starts unread. Existing records keep their state, so read marks
			// survive reloads. Duplicate ids are checked against the table as read before the
			// loop, so each can be inserted more than once.
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {

				List<Map<String, Object>> tempLists = (List<Map<String, Object>>) mapsub
						.get("SUCCESSFULINFO");
				lists.addAll(tempLists);
				jsonArray = DbMessageDao.getInstance(
						RecommendDetailActivity.this).getAllActivityMessages();
				for (int i = 0; i < tempLists.size(); i++) {
					String activityid = "R" + tempLists.get(i).get("id");
					boolean isflag = true;
					for (int j = 0; j < jsonArray.size(); j++) {
						ActivityMessage activityMessage = jsonArray.get(j);
						if (activityid.equals(activityMessage.activityid)) {
							isflag = false;
						}

					}
					
					if (isflag) {
						ActivityMessage activityMessage = new ActivityMessage();
						activityMessage.activityid = activityid;
						activityMessage.state = "0";
						DbMessageDao dao = DbMessageDao
								.getInstance(RecommendDetailActivity.this);
						dao.insertActivityMessage(activityMessage);
					}
				}
				// Posted after the inserts, so getView finds a record for every row.
				handler.sendEmptyMessage(1003);
			} else {
				String destription = mapsub != null ? (String) mapsub.get("ERRORDESTRIPTION") : null;
				handler.sendEmptyMessage(1004);
				if (destription != null) {

					InfoMessage.showMessage(RecommendDetailActivity.this, destription,
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	}

}
