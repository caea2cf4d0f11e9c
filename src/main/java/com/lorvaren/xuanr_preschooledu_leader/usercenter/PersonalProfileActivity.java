/*
 * Profile editor. onCreate fills the name, nickname, signature and avatar from the stored token
 * map, which also supplies USERID and SESSION for every request. Save sends a separate request for
 * each text field that differs from the map. A picked image is shrunk, JPEG-encoded,
 * Base64-encoded and uploaded. On each success the map and the stored token are updated and
 * "login-action-name" is broadcast. UI work from the request callbacks goes through mHandler.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * 个人资料：修改头像、姓名、昵称、签名，进入修改密码。修改成功后通知“我的”页刷新
 */
public class PersonalProfileActivity extends Activity implements View.OnClickListener {

	private static final int PICK_IMAGE = 1;

	private ImageView head_img;
	private EditText name_edt, nickname_edt, signname_edt;
	private ServerDao mServerDao;
	private Map<String, Object> map;
	private String userId, session;

	/**
	 * Created as the activity is built, this Handler runs its messages on the UI thread whatever
	 * thread a callback used. Message 1001 carries the new avatar URL, and 1002 carries text to
	 * toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// 头像上传成功
				BitmapHelp.getBitmapUtils(PersonalProfileActivity.this).display(head_img, (String) msg.obj);
				break;
			case 1002:
				Toast.makeText(PersonalProfileActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.personal_profile);
		mServerDao = new ServerDao(this, false);
		map = AccessTokenKeeper.readAccessToken(this);
		// map is the token store's copy and stays the reference point: save compares against it
		// and successful callbacks write back into it.
		userId = (String) map.get("USERID");
		session = (String) map.get("SESSION");

		head_img = (ImageView) findViewById(R.id.head_img);
		name_edt = (EditText) findViewById(R.id.name_edt);
		nickname_edt = (EditText) findViewById(R.id.nickname_edt);
		signname_edt = (EditText) findViewById(R.id.signname_edt);
		name_edt.setText((String) map.get("name"));
		nickname_edt.setText((String) map.get("nick_name"));
		signname_edt.setText((String) map.get("signup_name"));
		if (!TextUtils.isEmpty((String) map.get("picture"))) {
			BitmapHelp.getBitmapUtils(this).display(head_img, (String) map.get("picture"));
		}

		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.head_layout).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.change_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.head_layout:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE);
			break;
		// The three fields are checked independently, so one tap can send zero to three requests,
		// and each reports its own toast.
		case R.id.btn_save:
			save(name_edt, "name");
			save(nickname_edt, "nick_name");
			save(signname_edt, "signup_name");
			break;
		case R.id.change_password:
			startActivity(new Intent(this, Changepassword.class));
			break;
		}
	}

	/**
	 * 只提交改动过的项
	 */
	private void save(EditText edit, String key) {
		String value = edit.getText().toString();
		// A key missing from the map never equals the text, so that field is always sent;
		// unchanged text sends nothing.
		if (value.equals(map.get(key))) {
			return;
		}
		if ("name".equals(key)) {
			mServerDao.UpdateTeacherNameInfo(userId, session, value, new UpdateListener(key, value));
		} else if ("nick_name".equals(key)) {
			mServerDao.UpdateTeacherNickNameInfo(userId, session, value, new UpdateListener(key, value));
		} else {
			mServerDao.UpdateTeacherSignupInfo(userId, session, value, new UpdateListener(key, value));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaves on any other request code, on a cancelled pick, or when no data came back.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// decodeStream returns null for data it cannot decode. The size calls below then
			// throw, and the catch turns that into the toast.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// 头像缩到边长不超过200像素再上传
			float scale = Math.min(1f, 200f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
			// Math.max(1, …) keeps thin images valid, since 1000x2 would otherwise scale to a
			// height of 0.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			final String headimg = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
			mServerDao.UpdateCustomHeadPicture(userId, session, headimg, new ServerDao.RequestListener() {
				@Override
				public void requestListener(Map<String, Object> mMapObj) {
					// Only a "0000" code updates the stored avatar, the map and the "我的"
					// broadcast. The 1002 toast below is sent for success and failure alike.
					if ("0000".equals(mMapObj.get("ERRORCODE"))) {
						String picture = (String) mMapObj.get("picture");
						AccessTokenKeeper.writeHeadImg(PersonalProfileActivity.this, headimg);
						AccessTokenKeeper.writeHeadUrl(PersonalProfileActivity.this, picture);
						map.put("picture", picture);
						sendBroadcast(new Intent("login-action-name"));
						mHandler.obtainMessage(1001, picture).sendToTarget();
					}
					mHandler.obtainMessage(1002, mMapObj.get("ERRORDESTRIPTION")).sendToTarget();
				}
			});
		} catch (Exception e) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
		}
	}

	private class UpdateListener implements ServerDao.RequestListener {
		private String key, value;

		UpdateListener(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			if ("0000".equals(mMapObj.get("ERRORCODE"))) {
				// Locking on map keeps a write and its save to storage together when several save
				// callbacks land on different threads.
				synchronized (map) {
					map.put(key, value);
					AccessTokenKeeper.writeAccessToken(PersonalProfileActivity.this, map);
				}
				sendBroadcast(new Intent("login-action-name"));
			}
			// The server's description is toasted whatever the outcome, so failures are reported
			// only through that text.
			mHandler.obtainMessage(1002, mMapObj.get("ERRORDESTRIPTION")).sendToTarget();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	}
}
