/*
 * Lets the user write a text topic and post it to the circle named by the "circleid" extra.
 * onCreate reads the session values, wires the cancel and send buttons, focuses the input and
 * toggles the soft keyboard. Sending non-empty text builds an id from the user id and the current
 * time and calls addParentComment. A successful reply clears the input, sends the
 * "quanzi-action-name" broadcast and closes the screen. Cancel and the back key close the screen
 * without posting.
 */
package com.lorvaren.xuanr_preschooledu_leader.centerdynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

//发帖
public class PublishTopicActivity extends Activity implements View.OnClickListener {

	private View cancel_btn, send_btn;
	private ServerDao mServerDao;
	private Map<String, Object> map;
	private String circleid;
	/**
	 * userid, session, nickName and headpic come from the stored token map.
	 */
	private String userid, session, nickName,headpic,classid;
	private EditText content_edt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.centre_quanzi_send);
		mServerDao = new ServerDao(this, false);
		circleid = getIntent().getStringExtra("circleid");
		map = AccessTokenKeeper.readAccessToken(PublishTopicActivity.this);
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		nickName = (String) map.get("nick_name");
		headpic = (String)map.get("picture");
		// findView must run before setListener and the content_edt calls below, or they hit null
		// views.
		findView();
		setListener();
		// The keyboard's action key is set to GO, and the input is focused with the keyboard
		// toggled so typing can start at once.
		content_edt.setImeOptions(EditorInfo.IME_ACTION_GO);
		content_edt.requestFocus();
		InputMethodManager imm = (InputMethodManager) content_edt
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void findView() {
		cancel_btn = findViewById(R.id.cancel_btn);
		send_btn = findViewById(R.id.send_btn);
		content_edt = (EditText) findViewById(R.id.content_edt);
	}

	private void setListener() {
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			String content = content_edt.getText().toString();
			// 判断内容是否为空
			if (!(TextUtils.isEmpty(content))) {
				// The pattern adds 18 digits after the user id: four for the year, two each for
				// month, day, hour, minute and second, and the milliseconds padded to four.
				String fileName = userid
						+ new SimpleDateFormat("yyyyMMddHHmmssSSSS")
								.format(new Date());
					// The same generated id is used as both the action type id and the event id.
					String actiontypeid = fileName,eventsid = fileName;
					// The result comes back to mSendRequestListener, not as a return value.
					mServerDao.addParentComment(actiontypeid, eventsid, circleid,
							userid, nickName, "1", "1", content, userid, session,
							mSendRequestListener);
			} else {
				// Only an empty string lands here; text of only spaces counts as content and is
				// posted.
				Toast.makeText(this, "不能为空！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.cancel_btn:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and returns false. Every other key goes to the default
		// handling, and its result is returned.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success the input is cleared, the broadcast is sent and then the screen closes,
			// in that order.
			case 1001:
				content_edt.setText("");
				Intent intent = new Intent("quanzi-action-name");
				sendBroadcast(intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	private ServerDao.RequestListener mSendRequestListener = new ServerDao.RequestListener() {
		@Override
		public void requestListener(Map<String, Object> mapsub) {
			// A null reply is ignored. On success, 1001 is posted and any description is shown. On
			// failure only the description is shown, and the screen stays open with the text so
			// the user can retry.
			if (mapsub != null) {
				if (mapsub.get("ERRORCODE").equals("0000")) {
					String destription = (String) mapsub.get("ERRORDESTRIPTION");
					handler.sendEmptyMessage(1001);
					if (destription != null) {
						InfoMessage.showMessage(PublishTopicActivity.this, destription,
								Toast.LENGTH_SHORT);
					}
				} else {
					String destription = (String) mapsub.get("ERRORDESTRIPTION");
					if (destription != null) {
						InfoMessage.showMessage(PublishTopicActivity.this, destription,
								Toast.LENGTH_SHORT);
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells mServerDao to exit when the screen closes.
		mServerDao.setExit(true);
	}
}
