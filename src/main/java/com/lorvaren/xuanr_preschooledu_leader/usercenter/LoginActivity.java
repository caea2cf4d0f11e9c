/*
 * Signs the user in. onCreate fills the account field, password field and remember toggle from the
 * saved account, and shows the hint layout only while the account field has focus. Pressing login
 * greys out and disables the button, then calls ServerDao.UserLogin when both fields are filled.
 * On success the listener saves the token and user id, saves or blanks the remembered credentials,
 * sets the logged-in flag and prepares the user's database. It then registers a JPush alias and
 * tags, and replaces this screen with HomeActivity. On failure mHandler clears the password and
 * enables the button again.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.db.DbUtilsHelper;
import com.lorvaren.xuanr_preschooledu_leader.exit.ExitApplication;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@ContentView(R.layout.login)
public class LoginActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.login_edt_useraccount)
	private EditText login_edt_useraccount;
	@ViewInject(R.id.login_edt_pwd)
	private EditText login_edt_pwd;
	@ViewInject(R.id.remember_tBtn)
	private ToggleButton remember_tBtn;
	@ViewInject(R.id.login_btn_login)
	private Button login_btn_login;
	@ViewInject(R.id.relayout)
	private  RelativeLayout relayout ;
	@ViewInject(R.id.hintllayout)
	private LinearLayout hintllayout ;

	private String userid;
	private String pwd;
	private Map<String, Object> map;
	private ServerDao mServerDao;
	private Animation shake;
	private Intent mIntent;
	/**
	 * Read when login is pressed, so changing the toggle while the request is pending does not
	 * change what is saved.
	 */
	private boolean isChecked;
	private Context context;
	public static final int REQUESTCODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ViewUtils.inject(this);
		
		map = AccessTokenKeeper.readAccount(LoginActivity.this);
		mServerDao = new ServerDao(LoginActivity.this, false);
		ExitApplication.getInstance().addActivity(this);
		
		mIntent = new Intent();
		isChecked = (Boolean) map.get("FLAG");
		remember_tBtn.setChecked((Boolean) map.get("FLAG"));
		login_edt_useraccount.setText((String) map.get("USERID"));
		login_edt_pwd.setText((String) map.get("PASSWORD"));
		
		
		// The root layout takes focus, so the account field starts unfocused and the hint stays
		// hidden until the user taps the field.
		relayout.setFocusable(true);
		relayout.setFocusableInTouchMode(true);
		relayout.requestFocus(); 
		login_edt_useraccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hintllayout.setVisibility(View.VISIBLE);
				} else {
					hintllayout.setVisibility(View.GONE);
				}
			}
		});

	}

	@OnClick(R.id.login_back_IB)
	private void backOnClick(View v) {
		finish();
	}

	@OnClick(R.id.login_btn_login)
	private void loginOnClick(View v) {
		userid = login_edt_useraccount.getText().toString();
		pwd = login_edt_pwd.getText().toString();
		isChecked = remember_tBtn.isChecked();
		// Disabled before the input check so a second tap cannot send another login. It is enabled
		// again below on empty input, or by mHandler when the login fails.
		login_btn_login.setClickable(false);
		login_btn_login.setBackgroundColor(getResources().getColor(R.color.gray));
		if (!TextUtils.isEmpty(userid)
				&& !TextUtils.isEmpty(pwd)) {
			mServerDao.UserLogin(userid, pwd, mRequestListener);
		} else {
			login_btn_login.setClickable(true);
			login_btn_login.setBackgroundColor(getResources().getColor(R.color.orange3));
			Toast.makeText(LoginActivity.this, "请将登录信息输入完整！",
					Toast.LENGTH_LONG).show();
		}
	}

	@OnClick(R.id.qq_IV)
	private void qqOnClick(View v) {
	}

	@OnClick(R.id.weixin_IV)
	private void weixinOnClick(View v) {
	}

	@OnClick(R.id.register_tv)
	private void registerOnClick(View v) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back_btn:
			finish();
			break;
		case R.id.login_btn_login:
			userid = login_edt_useraccount.getText().toString();
			pwd = login_edt_pwd.getText().toString();
			if (!TextUtils.isEmpty(userid)
					&& !TextUtils.isEmpty(pwd)) {
				mServerDao.UserLogin(userid, pwd, mRequestListener);
			} else {
				
				Toast.makeText(LoginActivity.this, "请将登录信息输入完整！",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				AccessTokenKeeper.writeAccessToken(
						LoginActivity.this.getApplicationContext(), mMapObj);
				AccessTokenKeeper.writeUserId(
						LoginActivity.this.getApplicationContext(), userid);
				// With the toggle off, the saved id and password become empty strings and FLAG
				// becomes false, so the next visit shows blank fields.
				if (isChecked) {
					map.put("USERID", userid);
					map.put("PASSWORD", pwd);
					map.put("FLAG", true);
					AccessTokenKeeper.writeAccount(LoginActivity.this, map);
				} else {
					map.put("USERID", "");
					map.put("PASSWORD", "");
					map.put("FLAG", false);
					AccessTokenKeeper.writeAccount(LoginActivity.this, map);
				}
				AccessTokenKeeper.writeFlag(LoginActivity.this, true);
				
				// Uses the stored user id when it is non-empty, and the typed id otherwise.
				DbUtilsHelper.getInstens(
						LoginActivity.this,
						TextUtils.isEmpty(AccessTokenKeeper
								.readUserID(context)) ? userid
								: AccessTokenKeeper.readUserID(context), true);

				// Tags the device with the unit id and with the unit id plus "_leader". For
				// example, unit_id "12" gives {"12", "12_leader"}. The typed user id becomes the
				// alias.
				Set<String> set =new HashSet<String>();
				set.add((String) mMapObj.get("unit_id"));
				set.add((String) mMapObj.get("unit_id")+"_leader");
				JPushInterface.setAliasAndTags(LoginActivity.this, userid, set, new TagAliasCallback() {
					
					@Override
					public void gotResult(int code, String arg1, Set<String> arg2) {
						// Code 0 means JPush accepted the alias and tags. The result is only
						// logged, and login goes on either way.
						if (code==0) {
							Log.i("INFO", "别名和标签设置成功,原别名："+arg1+",原标签："+ arg2);
						} else {
							Log.i("INFO", "别名和标签设置失败，错误代码："+ code);
						}
					}
				});
				
				mIntent.setClass(LoginActivity.this, HomeActivity.class);
				startActivity(mIntent);
				// Finishing removes the login screen, so Back from the home screen does not return
				// here.
				finish();
				InfoMessage.showMessage(LoginActivity.this, "登录成功！",
						Toast.LENGTH_LONG);

			} else {
				String errortext = (String) mMapObj
						.get("ERRORDESTRIPTION");
				// Resets the password field and the button through mHandler, before the error
				// toast is shown.
				mHandler.sendEmptyMessage(1001);
				InfoMessage.showMessage(LoginActivity.this, errortext,
						Toast.LENGTH_LONG);
			}
		}
	};
	

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				login_edt_pwd.setText("");
				login_btn_login.setClickable(true);
				login_btn_login.setBackgroundColor(getResources().getColor(R.color.orange3));
				break;

			default:
				break;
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
