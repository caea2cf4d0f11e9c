package com.lorvaren.xuanr_preschooledu_leader.homeinteractive;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the details of one recommendation, fetched by the "Recommend_id" extra.
 */
public class RecommendInfoActivity extends Activity {
	private ServerDao mServerDao;
	private LinearLayout btnBack;
	private TextView recommender, friendName, friendPhone, friendBabyBirth,
			friendAddress;
	private ImageView shenhe;
	private List<String> lists;
	private String recommend_id, userid, session;

	/** 缓存Map */
	private Map<String, Object> map;
	/**
	 * Only 1001 has a case here: it fills the views on the main thread once the response arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				initData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.interactive_recommend_info);
		mServerDao = new ServerDao(this, false);
		// Must run before the request, since it reads the id extra, userid and session.
		initView();
		setListener();
		mServerDao.getRecommendDetail(recommend_id, userid, session,
				mRequestListener);

	}

	private void initView() {
		btnBack = (LinearLayout) findViewById(R.id.interactive_back);
		friendName = (TextView) findViewById(R.id.recommend_name);
		friendPhone = (TextView) findViewById(R.id.recommend_phone);
		friendBabyBirth = (TextView) findViewById(R.id.recommend_birth);
		friendAddress = (TextView) findViewById(R.id.recommend_address);
		recommender = (TextView) findViewById(R.id.recommender);
		shenhe = (ImageView) findViewById(R.id.recommend_isshenhe);
		lists = new ArrayList<String>();
		map = AccessTokenKeeper.readAccessToken(RecommendInfoActivity.this);
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		recommend_id = getIntent().getStringExtra("Recommend_id");
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * PARTUIJIAN_INFO is positional: 0 name, 1 phone, 2 baby birthday, 3 address, 4 review flag, 5
	 * recommender. It needs at least six entries.
	 */
	private void initData() {
		friendName.setText("好友姓名："+lists.get(0));
		friendPhone.setText("联系方式："+lists.get(1));
		friendBabyBirth.setText("宝宝生日："+TimeManager.changeTimeType3(lists.get(2)));
		friendAddress.setText("家庭住址："+lists.get(3));
		recommender.setText("推荐人："+lists.get(5));
		// "Y" and "N" each select their own drawable. Any other value, including null, falls
		// through to butongguo_03.
		if ("Y".equals(lists.get(4))) {
			shenhe.setImageDrawable(getResources().getDrawable(
					R.drawable.shenhe_03));
		} else if ("N".equals(lists.get(4))) {
			shenhe.setImageDrawable(getResources().getDrawable(
					R.drawable.daishenhe));
		} else {
			shenhe.setImageDrawable(getResources().getDrawable(
					R.drawable.butongguo_03));
		}
	}

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void requestListener(Map<String, Object> mapsub) {

			// On success the list is replaced with the server's and the views are filled via 1001.
			// Codes "0001" and "0002" post 1002 and show the description. A null map or any other
			// code does nothing.
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				lists = (List<String>) mapsub.get("PARTUIJIAN_INFO");
				handler.sendEmptyMessage(1001);

			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0001")) {
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1002);
				if (destription != null) {

					InfoMessage.showMessage(RecommendInfoActivity.this, destription,
							Toast.LENGTH_SHORT);
				}
			} else if (mapsub != null && mapsub.get("ERRORCODE").equals("0002")) {
				String destription = (String) mapsub.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1002);
				if (destription != null) {
					InfoMessage.showMessage(RecommendInfoActivity.this, destription,
							Toast.LENGTH_SHORT);
				}
			}

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	}

}
