/*
 * Shows one mail in full. init, called from onCreate, sends a single "LEADER-POSTLISTINFO" request
 * whose POSTID is the "MAILID" extra, along with the stored user id and session. On "0000" the
 * listener keeps the "LEADERPOSTINFO" rows and sends 1001. The handler then calls setViews on the
 * main thread, which fills the title, content, formatted deal time and sender name from the first
 * row. Any other code shows the server's error text as a toast.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.leaderletterinfo)
public class LeaderLetterInfoActivity extends Activity {

	@ViewInject(R.id.title)
	private TextView title_tv;
	@ViewInject(R.id.content)
	private TextView content_tv;
	@ViewInject(R.id.time)
	private TextView time_tv;
	@ViewInject(R.id.name)
	private TextView name_tv;
	
	
	private String userid;
	private String session;
	private String unitid;
	private String unittype;
	private ArrayList<Map<String, Object>> resArrayList;
	private Map<String, Object> parameterMap;
	private ServerDao mServerDao;
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ViewUtils.inject(this);
		init();
	}
	protected void setViews() {
		// An empty result leaves the views as the layout set them. Rows after the first are
		// ignored.
		if(resArrayList.size() >= 1){
			Map<String, Object> temp = resArrayList.get(0);
			title_tv.setText((String) temp.get("title"));
			content_tv.setText((String) temp.get("content"));
			// The raw dealtime string is converted by TimeManager.changeTimeType4 before it is
			// shown.
			time_tv.setText(TimeManager.changeTimeType4((String) temp.get("dealtime")));
			name_tv.setText((String) temp.get("user_name"));
		}
	}

	@OnClick(R.id.back_IB)
	private void backOnClickListener(View v) {
		finish();
	}

	private void init() {
		map = AccessTokenKeeper.readAccessToken(LeaderLetterInfoActivity.this);
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		unitid = (String) map.get("unit_id");
		unittype = (String) map.get("unit_type");
		// The list screen passes the bare mail id here, without the "Mail" prefix it uses for
		// local keys.
		String mailid = getIntent().getStringExtra("MAILID");
		mServerDao = new ServerDao(LeaderLetterInfoActivity.this, false);
		parameterMap = new HashMap<String, Object>();
		parameterMap.put("JUDGEMETHOD", "LEADER-POSTLISTINFO");
		parameterMap.put("POSTID", mailid);
		parameterMap.put("USERID", userid);
		parameterMap.put("SESSION", session);
		mServerDao.ServerRequestCallback(parameterMap, mRequestListener);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				setViews();
				break;
			default:
				break;
			}
		}
	};
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				resArrayList = (ArrayList<Map<String, Object>>) mMapObj
						.get("LEADERPOSTINFO");
				handler.sendEmptyMessage(1001);
			} else {
				// The handler has no case for 1002, so it falls to default, and the toast below is
				// the only feedback.
				handler.sendEmptyMessage(1002);
				String errortext = (String) mMapObj
						.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(LeaderLetterInfoActivity.this, errortext,
						Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the ServerDao the screen is gone once the activity is destroyed.
		mServerDao.setExit(true);
	}
}
