/*
 * Shows the leader's mailbox list and keeps a local read or unread state for each mail. Each
 * onResume posts the "LEADER-POSTLIST" request that init built from the stored user, session and
 * unit ids. On success the listener keeps the "LEADERPOST" rows and adds a state "0" record, keyed
 * "Mail" plus the row id, for each row that has none yet. It then signals the handler, which gives
 * the adapter a copy of the rows. The adapter hides a row's marker when its stored state is "1".
 * Tapping a row opens the detail screen and sets that state to "1".
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.ActivityMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.leader_letter_box)
public class LeaderLetterBoxActivity extends Activity {

	@ViewInject(R.id.title)
	private TextView title_tv;
	@ViewInject(R.id.mail_add)
	private ImageView mail_add;

	@ViewInject(R.id.xListView)
	private XListView xListView;

	/**
	 * Local read-state records, reloaded from DbMessageDao on every successful response.
	 */
	private List<ActivityMessage> jsonArray;

	private String userid;
	private String session;
	private Map<String, Object> parameterMap;
	private ServerDao mServerDao;
	private Map<String, Object> map;

	private String unitid;
	private String unittype;
	/**
	 * The adapter's own copy of the rows, which getView draws from, while listViewRes holds the
	 * latest server rows that clicks index into.
	 */
	private ArrayList<Map<String, Object>> listRes;
	private ArrayList<Map<String, Object>> listViewRes;
	private ListViewAdapter mListViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		map = AccessTokenKeeper.readAccessToken(LeaderLetterBoxActivity.this);
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		unitid = (String) map.get("unit_id");
		unittype = (String) map.get("unit_type");
		
		mListViewAdapter = new ListViewAdapter();
		// Both pull gestures are off, so the list only reloads through onResume.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setAdapter(mListViewAdapter);
		mServerDao = new ServerDao(LeaderLetterBoxActivity.this, false);

		// Built once and reused by every onResume request.
		parameterMap = new HashMap<String, Object>();
		parameterMap.put("JUDGEMETHOD", "LEADER-POSTLIST");
		parameterMap.put("USERID", userid);
		parameterMap.put("SESSION", session);
		parameterMap.put("UNITID", unitid);
		// log the request without the session token
		Map<String, Object> logMap = new HashMap<String, Object>(parameterMap);
		logMap.remove("SESSION");
		Log.i("INFO", logMap.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the detail screen reloads the rows and redraws
		// their markers.
		mServerDao.ServerRequestCallback(parameterMap, mRequestListener);
	}

	/**
	 * Created along with the activity, so list updates run on the main thread rather than in the
	 * request callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				mListViewAdapter.setListRes(listViewRes);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			// On failure only the loading indicators are stopped, and the rows already shown stay.
			case 1002:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;
			default:
				break;
			}
		}
	};

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// "0000" marks success. Any other code shows the server's ERRORDESTRIPTION text as a
			// long toast.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				listViewRes = (ArrayList<Map<String, Object>>) mMapObj
						.get("LEADERPOST");
				jsonArray = DbMessageDao.getInstance(LeaderLetterBoxActivity.this)
						.getAllActivityMessages();
				
				// Existing records keep their state, so mail already read stays read after a
				// reload. For example, with rows 7 and 9 and a stored "Mail7" at state "1", only
				// "Mail9" is inserted, with state "0".
				for (int i = 0; i < listViewRes.size(); i++) {
					String activityid = "Mail" + listViewRes.get(i).get("id");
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
						DbMessageDao.getInstance(LeaderLetterBoxActivity.this)
								.insertActivityMessage(activityMessage);
					}

				}
				
				handler.sendEmptyMessage(1001);
			} else {
				handler.sendEmptyMessage(1002);
				String errortext = (String) mMapObj
						.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(LeaderLetterBoxActivity.this, errortext,
						Toast.LENGTH_LONG);
			}
		}
	};

	@OnItemClick(R.id.xListView)
	private void xListViewOnItemClickListener(AdapterView<?> parent,
			View view, int position, long id) {
		Intent intent = new Intent(LeaderLetterBoxActivity.this,
				LeaderLetterInfoActivity.class);
		// the list's header row takes position 0
		String mailid = (String) listViewRes.get(position - 1).get("id");
		// The extra carries the bare id. The "Mail" prefix is added only for the local key.
		intent.putExtra("MAILID", mailid);
		mailid = "Mail" + mailid;
		startActivity(intent);
		DbMessageDao mDbMessageDao = DbMessageDao
				.getInstance(LeaderLetterBoxActivity.this);
		ActivityMessage actvityMessage = mDbMessageDao
				.getActivityMessages(mailid);
		actvityMessage.state = "1";
		mDbMessageDao.updateActivityMessage(actvityMessage);
		// Redraws the rows so getView reads the new state "1" and hides this row's marker.
		mListViewAdapter.notifyDataSetChanged();
	}

	@OnClick(R.id.back_IB)
	private void backOnClickListener(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the ServerDao the screen is gone once the activity is destroyed.
		mServerDao.setExit(true);
	}

	/**
	 * Caches a row's child views in its tag, so a recycled row view skips findViewById.
	 */
	private final class ViewHolder {
		TextView item_title;
		ImageView item_sign;
	}

	private class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater = LayoutInflater
				.from(LeaderLetterBoxActivity.this);

		/**
		 * A null list is ignored and the current rows stay. ArrayList.clone copies the list but
		 * shares the row maps.
		 */
		public void setListRes(ArrayList<Map<String, Object>> mlistRes) {
			if (mlistRes != null) {
				LeaderLetterBoxActivity.this.listRes = (ArrayList<Map<String, Object>>) mlistRes
						.clone();
				notifyDataSetChanged();
			}
		}

		public int getCount() {
			// Before the first response listRes is null, so the list shows no rows.
			return LeaderLetterBoxActivity.this.listRes == null ? 0
					: LeaderLetterBoxActivity.this.listRes.size();
		}

		public Object getItem(int position) {
			return LeaderLetterBoxActivity.this.listRes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.leader_letter_box_item,
						null);
				holder = new ViewHolder();
				holder.item_sign = (ImageView) convertView
						.findViewById(R.id.item_sign);
				holder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> temp = LeaderLetterBoxActivity.this.listRes
					.get(position);
			holder.item_title.setText((String) temp.get("title"));
			// Looks up the stored state on every draw. Using "1".equals means a missing record or
			// null state still shows the unread marker.
			if ("1".equals(DbMessageDao.getInstance(
					LeaderLetterBoxActivity.this).getActivityMessagesByActivityID(
					"Mail" + temp.get("id")))) {
				holder.item_sign.setVisibility(View.GONE);
			} else {
				holder.item_sign.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

}
