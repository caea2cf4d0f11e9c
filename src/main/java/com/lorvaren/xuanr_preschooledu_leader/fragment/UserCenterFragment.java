/*
 * Runs the user centre screen: it fills the profile header from the token map kept by
 * AccessTokenKeeper, opens the settings, login, profile, letter box and about screens, and shows
 * the leader's coin balance in a dialog. Screen updates go through mHandler: message 1001 redraws
 * the header, and it is sent once from init and again on each "login-action-name" broadcast. The
 * balance request goes to ServerDao; its listener saves the result and sends message 1002, and the
 * handler then opens the dialog. The views are set by xUtils injection in onCreateView, so they
 * are ready only after that call.
 */
package com.lorvaren.xuanr_preschooledu_leader.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.usercenter.AboutTongMiActivity;
import com.lorvaren.xuanr_preschooledu_leader.usercenter.LeaderLetterBoxActivity;
import com.lorvaren.xuanr_preschooledu_leader.usercenter.LoginActivity;
import com.lorvaren.xuanr_preschooledu_leader.usercenter.PersonalProfileActivity;
import com.lorvaren.xuanr_preschooledu_leader.usercenter.SettingActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Map;

public class UserCenterFragment extends LazyFragment implements View.OnClickListener {
	@ViewInject(R.id.letterbox_layout)
	private View letterbox_layout;
	@ViewInject(R.id.personal_profile)
	private View personal_profile;
	@ViewInject(R.id.mycollection_layout)
	private View mycollection_layout;
	@ViewInject(R.id.mytongbi)
	private View mytongbi;
	@ViewInject(R.id.buytongbi)
	private View buytongbi;
	@ViewInject(R.id.about_tongmi)
	private View about_tongmi;
	@ViewInject(R.id.setting_btn)
	private View setting_btn;
	@ViewInject(R.id.head_img1)
	private ImageView head_img1;
	@ViewInject(R.id.head_img2)
	private ImageView head_img2;
	@ViewInject(R.id.usernickname)
	private TextView usernickname;
	@ViewInject(R.id.name_tv)
	private TextView name_tv;
	@ViewInject(R.id.signname_tv)
	private TextView signname_tv;
	@ViewInject(R.id.letterbox_tv)
	private TextView letterbox_tv;
	@ViewInject(R.id.login)
	private View head_login;
	private Intent mIntent;
	private AlertDialog dlg;
	private boolean isPrepared;
	/**
	 * The token map read from AccessTokenKeeper. Message 1001 and the coin button replace it with
	 * a fresh read, so later logins are picked up.
	 */
	private Map<String, Object> map;
	private String session;
	private String userId;
	private ServerDao mServerDao;
	private List<String> tongBiList;
	/**
	 * A message with any other code does nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				map = AccessTokenKeeper.readAccessToken(getActivity());
				// An empty SESSION leaves the header as it is, so the login view stays visible
				// until a login broadcast brings a session.
				if (!TextUtils.isEmpty((String) map.get("SESSION"))) {
					head_login.setVisibility(View.GONE);
					String nickname = (String) map.get("nick_name");
					String name = (String) map.get("name");
					// The display name falls back from nick_name to name to USERID. For example,
					// an empty nick_name with name "Wang" shows "Wang".
					if (!TextUtils.isEmpty(nickname)) {
						usernickname.setText(nickname);
					} else if (!TextUtils.isEmpty(name)) {
						usernickname.setText(name);
					} else {
						usernickname.setText((String) map.get("USERID"));
					}
					usernickname.setVisibility(View.VISIBLE);
					signname_tv.setText((String) map.get("signup_name"));
					name_tv.setText((String) map.get("name"));
					// Both memory and disk caches are turned off, so the avatar is fetched again
					// each time the header is redrawn.
					BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
					bitmapUtils.configDefaultLoadingImage(R.drawable.geren_touxiang_03);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.geren_touxiang_03);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					bitmapUtils.configMemoryCacheEnabled(false);
					bitmapUtils.configDiskCacheEnabled(false);
					String headimg_url = (String) map.get("picture");
					String headimg_str = (String) map.get("headimg_str");
					// A picture URL takes priority. Otherwise the Base64 string in headimg_str is
					// decoded into a bitmap. If both are empty, the avatars keep their current
					// image.
					if (!TextUtils.isEmpty(headimg_url)) {
						bitmapUtils.display(head_img1, headimg_url);
						bitmapUtils.display(head_img2, headimg_url);
					} else if (!TextUtils.isEmpty(headimg_str)) {
						byte[] decode = Base64.decode(headimg_str, Base64.DEFAULT);
						Bitmap dBitmap = BitmapFactory.decodeByteArray(decode,
								0, decode.length);
						Drawable drawable = new BitmapDrawable(dBitmap);
						head_img1.setImageDrawable(drawable);
						head_img2.setImageDrawable(drawable);
					}
				}
				break;
			case 1002:
				// The balance is the second element of the list that the server returned, so that
				// list needs at least two entries.
				showTongBiAlert(tongBiList.get(1));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ViewUtils.inject must run before init, because init's setListener and message 1001 use
		// the injected views.
		View rootView = inflater.inflate(R.layout.fragment_usercenter,
				container, false);
		ViewUtils.inject(this, rootView);
		isPrepared = true;
		lazyLoad();
		init();
		return rootView;
	}

	/**
	 * The receiver is registered here and unregistered in onDestroy. Sending 1001 instead of
	 * redrawing directly puts the header update on the handler's queue, so it runs after this
	 * method returns.
	 */
	private void init() {
		registerBoradcastReceiver();
		mServerDao = new ServerDao(getActivity(), false);
		mIntent = new Intent();
		dlg = new AlertDialog.Builder(getActivity()).create();
		map = AccessTokenKeeper.readAccessToken(getActivity());
		userId = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		setListener();
		mHandler.sendEmptyMessage(1001);	
	}

	/**
	 * Bound through the xUtils OnClick annotation during injection, which is why setListener skips
	 * letterbox_layout.
	 */
	@OnClick(R.id.letterbox_layout)
	private void letterBoxOnClickListener(View v) {
		Intent intent = new Intent(getActivity(), LeaderLetterBoxActivity.class);
		startActivity(intent);
	}

	private void setListener() {
		setting_btn.setOnClickListener(this);
		personal_profile.setOnClickListener(this);
		buytongbi.setOnClickListener(this);
		about_tongmi.setOnClickListener(this);
		mytongbi.setOnClickListener(this);
		head_login.setOnClickListener(this);
		mycollection_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_btn:
			mIntent.setClass(getActivity(), SettingActivity.class);
			startActivity(mIntent);
			break;
		case R.id.login:
			mIntent.setClass(getActivity(), LoginActivity.class);
			startActivity(mIntent);
			break;
		case R.id.personal_profile:
			mIntent.setClass(getActivity(), PersonalProfileActivity.class);
			startActivity(mIntent);
			break;
		case R.id.mytongbi:
			// The token is read again, so a login after this view was made sends its session.
			map = AccessTokenKeeper.readAccessToken(getActivity());
			userId = (String) map.get("USERID");
			session = (String) map.get("SESSION");
			mServerDao.GetLeaderChildMoney(userId, session, mRequestListener);
			break;
		case R.id.buytongbi:
			Toast.makeText(getActivity(), "您好！该板块正在建设，敬请期待。",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.mycollection_layout:
			Toast.makeText(getActivity(), "您好！该板块正在建设，敬请期待。",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.about_tongmi:
			mIntent.setClass(getActivity(), AboutTongMiActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * The layout is set after show(), once the dialog has built its own content, so it replaces
	 * that content. For example, a balance of "12" shows the prefix text followed by 12.
	 */
	private void showTongBiAlert(String cur_num) {
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.tongbi);
		TextView cur_num_tv = (TextView) window.findViewById(R.id.cur_num);
		cur_num_tv.setText("当前剩余童币：" + cur_num);
	}

	protected void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("login-action-name");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("login-action-name".equals(action)) {
				mHandler.sendEmptyMessage(1001);
			}
		}
	};
	/**
	 * An ERRORCODE of "0000" means success; the balance list is saved and 1002 is sent so the
	 * dialog opens from the handler. Any other code shows ERRORDESTRIPTION as a long toast.
	 */
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				tongBiList = (List<String>) mMapObj.get("LEADER_CHILDMONEY_NUM");
				mHandler.sendEmptyMessage(1002);
			} else {
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(getActivity(), errortext, Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		} else {
		}
	}

	/**
	 * Undoes the receiver registration from init and calls setExit(true) on the ServerDao used for
	 * the balance request.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBroadcastReceiver);
		mServerDao.setExit(true);
	}
}
