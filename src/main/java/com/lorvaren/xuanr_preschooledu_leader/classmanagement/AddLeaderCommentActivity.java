/*
 * Lets the leader write a comment for one teacher's month, using the teacherid and yearmonth
 * extras and the saved login details. Send posts a LEADER-PLAN-COMMENT request through ServerDao,
 * and the callback passes results to the main-thread handler. There, 1001 broadcasts
 * ADD_LEADER_COMMENTS_ACTION_NAME and closes the screen, and 1002 toasts the server's error
 * description.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;

import java.util.HashMap;
import java.util.Map;

/**
 * 园长给教师某月的教学写评语，成功后通知日历界面刷新评语
 */
public class AddLeaderCommentActivity extends Activity implements View.OnClickListener {

	private EditText comment_edt;
	private ServerDao mServerDao;
	/**
	 * Saved login details, read once in onCreate; they supply unit_id, USERID and SESSION for the
	 * request.
	 */
	private Map<String, Object> map;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				sendBroadcast(new Intent("ADD_LEADER_COMMENTS_ACTION_NAME"));
				finish();
				break;
			case 1002:
				Toast.makeText(AddLeaderCommentActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.add_leader_comment);
		mServerDao = new ServerDao(this, false);
		map = AccessTokenKeeper.readAccessToken(this);
		comment_edt = (EditText) findViewById(R.id.comment_edt);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_btn:
			String content = comment_edt.getText().toString();
			// Empty text is rejected locally and no request is sent.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "评语不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			// JUDGEMETHOD names the request. yearmonth and teacherid are read from the launching
			// intent when Send is pressed, so they must be present in its extras.
			parameterMap.put("JUDGEMETHOD", "LEADER-PLAN-COMMENT");
			parameterMap.put("yearmonth", getIntent().getStringExtra("yearmonth"));
			parameterMap.put("teacherid", getIntent().getStringExtra("teacherid"));
			parameterMap.put("content", content);
			parameterMap.put("UNITID", map.get("unit_id"));
			parameterMap.put("USERID", map.get("USERID"));
			parameterMap.put("SESSION", map.get("SESSION"));
			mServerDao.ServerRequestCallback(parameterMap, new ServerDao.RequestListener() {
				@Override
				public void requestListener(Map<String, Object> mMapObj) {
					// A 0000 ERRORCODE marks success.
					if ("0000".equals(mMapObj.get("ERRORCODE"))) {
						handler.sendEmptyMessage(1001);
					}
					handler.obtainMessage(1002, mMapObj.get("ERRORDESTRIPTION")).sendToTarget();
				}
			});
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	}
}
