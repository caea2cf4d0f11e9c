/*
 * Shows the detail page of one centre activity, identified by the "detailId" intent extra.
 * onCreate reads the stored user id and session and sends three server requests: top, middle and
 * bottom. Each RequestListener stores its result in a field and posts a message code to the
 * handler, which builds that part of the screen on the thread that created the handler. The top
 * part fills fixed text fields and reminder lines, the middle part appends text and images, and
 * the bottom part feeds a grid of participants. The buttons close the page, toggle the participant
 * panel, or open the sign-up info page with the same id.
 */
package com.lorvaren.xuanr_preschooledu_leader.centerdynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao.RequestListener;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 中心动态：活动详情
 */
public class CentreActionDetailActivity extends Activity implements
		OnClickListener {
	/**
	 * Built in onCreate and used for all three requests; onDestroy calls setExit(true) on it.
	 */
	private ServerDao mServerDao;
	/**
	 * Token map from AccessTokenKeeper; init reads its USERID and SESSION entries, so it must be
	 * loaded before init runs.
	 */
	private Map<String, Object> map;
	/**
	 * gridLists holds the raw participant rows from the bottom response; gridListsRes is the
	 * adapter's own copy, which it reads in getCount and getView.
	 */
	private ArrayList<List<String>> gridLists, gridListsRes;
	/**
	 * Top detail fields, addressed by position: initTopData reads indexes 1–4 and 6–12, so a
	 * non-empty list needs at least 13 entries.
	 */
	private List<String> lists;
	private List<String> midList;
	private MyGridAdapter gridAdapter;
	/**
	 * Sent with every request and passed on as the "id" extra to CentreActionBMInfoActivity.
	 */
	private String ID;
	private TextView actionTitle, schoolName, publishDate, publishTime,
			startTime, actionAddress, limit, babyNum, actionProcess, bmWay;
	private String userid, session;
	private ImageView actionImg;
	private LinearLayout reminder, detailLinear,linearDetailAll,MoreListImgAndTxt;
	public LinearLayout btnBack;
	public LinearLayout linearAll;
	public LinearLayout linearMore;
	public ImageView btnBMInfo;
	public ImageView btnMore;
	/**
	 * Tracks whether the participant panel is open; only onClick flips it.
	 */
	public boolean isShow = false;
	public NoScrollGridView moreGridView;
	/**
	 * Message codes: 1002 top data ready, 1004 participants ready, 1005 middle data ready; any
	 * other code, including 1003 from the error branches, falls to default and does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1002:
				initTopData();
				break;
			case 1004:
				// The copy is handed to the adapter before it is attached, so the grid has rows
				// the moment it gets its adapter.
				gridAdapter.setListRes(gridLists);
				initBottomData();
				break;
			case 1005:
				initMidData();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * ERRORCODE "0000" means success; "0001" and "0002" show the server's ERRORDESTRIPTION text as
	 * a toast; a null map or any other code does nothing, so the detail views stay invisible.
	 */
	private RequestListener mTopRequestListener = new RequestListener() {
		public void requestListener(Map<String, Object> mapsub) {
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				// Replaces the empty list made in init; initTopData reads it once message 1002 is
				// handled.
				lists = (List<String>) mapsub.get("ACTDETAILINFO");
				handler.sendEmptyMessage(1002);
			} else if (mapsub != null
					&& mapsub.get("ERRORCODE").equals("0001")) {
				String destription = (String) mapsub
						.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					InfoMessage.showMessage(CentreActionDetailActivity.this,
							destription, Toast.LENGTH_SHORT);
				}
			} else if (mapsub != null
					&& mapsub.get("ERRORCODE").equals("0002")) {
				String destription = (String) mapsub
						.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					InfoMessage.showMessage(CentreActionDetailActivity.this,
							destription, Toast.LENGTH_SHORT);
				}
			}
		}
	};
	/**
	 * Same error scheme as the top listener; on success ACTJOINLISTINFO is a list of rows of the
	 * form [image URL, name].
	 */
	private RequestListener mBottomRequestListener = new RequestListener() {
		public void requestListener(Map<String, Object> mapsub) {
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				gridLists = (ArrayList<List<String>>) mapsub
						.get("ACTJOINLISTINFO");
				handler.sendEmptyMessage(1004);
			} else if (mapsub != null
					&& mapsub.get("ERRORCODE").equals("0001")) {
				String destription = (String) mapsub
						.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					InfoMessage.showMessage(CentreActionDetailActivity.this,
							destription, Toast.LENGTH_SHORT);
				}
			} else if (mapsub != null
					&& mapsub.get("ERRORCODE").equals("0002")) {
				String destription = (String) mapsub
						.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					InfoMessage.showMessage(CentreActionDetailActivity.this,
							destription, Toast.LENGTH_SHORT);
				}
			}
		}
	};
	/**
	 * Same error scheme; on success ACTMOREINFO holds the prefixed entries that initMidData
	 * parses.
	 */
	private RequestListener mMidRequestListener = new RequestListener() {
		public void requestListener(Map<String, Object> mapsub) {
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				midList = (List<String>) mapsub.get("ACTMOREINFO");
				handler.sendEmptyMessage(1005);
			} else if (mapsub != null
					&& mapsub.get("ERRORCODE").equals("0001")) {
				String destription = (String) mapsub
						.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					InfoMessage.showMessage(CentreActionDetailActivity.this,
							destription, Toast.LENGTH_SHORT);
				}
			} else if (mapsub != null
					&& mapsub.get("ERRORCODE").equals("0002")) {
				String destription = (String) mapsub
						.get("ERRORDESTRIPTION");
				handler.sendEmptyMessage(1003);
				if (destription != null) {
					InfoMessage.showMessage(CentreActionDetailActivity.this,
							destription, Toast.LENGTH_SHORT);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so these lines must stay in
		// this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.centre_state_action_detail);

		map = AccessTokenKeeper.readAccessToken(this);
		mServerDao = new ServerDao(this, false);
		init();
	}

	public void init() {
		// The same id is used by all three requests below.
		ID = getIntent().getStringExtra("detailId");
		// Starting with empty lists means the fields are non-null before any response arrives.
		lists = new ArrayList<String>();
		gridLists = new ArrayList<List<String>>();
		gridListsRes = new ArrayList<List<String>>();
		linearDetailAll=(LinearLayout) findViewById(R.id.linear_detail);
		// Kept hidden until initTopData fills it, so the user never sees empty fields.
		linearDetailAll.setVisibility(View.INVISIBLE);
		btnMore = (ImageView) findViewById(R.id.centre_detail_more);
		moreGridView = (NoScrollGridView) findViewById(R.id.centre_detail_more_content_gridview);
		linearMore = (LinearLayout) findViewById(R.id.centre_detail_more_content);
		linearAll = (LinearLayout) findViewById(R.id.centre_detail_more_linear);
		btnBack = (LinearLayout) findViewById(R.id.centre_state_action_detail_back);
		btnBMInfo = (ImageView) findViewById(R.id.centre_state_action_detail_bminfo);
		btnBMInfo.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		moreGridView.setFocusable(false);
		moreGridView.setFocusableInTouchMode(false);
		actionTitle = (TextView) findViewById(R.id.action_title);
		schoolName = (TextView) findViewById(R.id.action_schoolname);
		publishDate = (TextView) findViewById(R.id.action_publish_date);
		publishTime = (TextView) findViewById(R.id.action_publish_time);
		actionImg = (ImageView) findViewById(R.id.action_image);
		startTime = (TextView) findViewById(R.id.action_starttime);
		actionAddress = (TextView) findViewById(R.id.action_address);
		limit = (TextView) findViewById(R.id.action_limit);
		babyNum = (TextView) findViewById(R.id.action_babyNum);
		actionProcess = (TextView) findViewById(R.id.action_process);
		bmWay = (TextView) findViewById(R.id.action_bmway);
		reminder = (LinearLayout) findViewById(R.id.action_reminder);
		// MoreListImgAndTxt and detailLinear refer to the same view, so middle content added early
		// stays hidden together with it until the top data makes it visible.
		MoreListImgAndTxt = (LinearLayout) findViewById(R.id.detail_linear);
		detailLinear = (LinearLayout) findViewById(R.id.detail_linear);
		detailLinear.setVisibility(View.INVISIBLE);
		gridAdapter = new MyGridAdapter();
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		// The three requests are sent one after another, and their answers can arrive in any
		// order; each handler case touches only its own views.
		mServerDao.getCentreActionDetailTop(ID, userid, session,
				mTopRequestListener);
		mServerDao.getCentreActionDetailMid(ID, userid, session,
				mMidRequestListener);
		mServerDao.getCentreActionDetailBottom(ID, "0", userid, session,
				mBottomRequestListener);
	}

	@SuppressLint("ResourceAsColor")
	public void initTopData() {
		// An empty list leaves the whole detail hidden.
		if (lists.size() > 0) {
			actionTitle.setText(lists.get(1));
			schoolName.setText(lists.get(2));
				publishDate.setText(TimeManager.getInstance().changeTimeType2(
						lists.get(3)));
				BitmapHelp.getBitmapUtils(this).display(actionImg, lists.get(4));
				startTime.setText(TimeManager.getInstance().changeTimeType2(
						lists.get(6)));
				actionAddress.setText(lists.get(7));
				limit.setText(lists.get(8));
				babyNum.setText(lists.get(9));
				actionProcess.setText(lists.get(10));
				bmWay.setText(lists.get(11));
				// 按全角或半角分号切分提示信息
				String[] tempStr = SplitStr(lists.get(12));

				TextView[] tViewArray = new TextView[tempStr.length];
				for (int i = 0; i < tempStr.length; i++) {

					// 动态新建TextView,一行一列显示
					tViewArray[i] = new TextView(this);

					tViewArray[i].setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					// Gives each generated line its index as its view id.
					tViewArray[i].setId(i);
					if (i != tempStr.length - 1) {
						tViewArray[i].setText(tempStr[i] + ";");
					} else {
						tViewArray[i].setText(tempStr[i]);
					}
					tViewArray[i].setPadding(8, 0, 0, 0);
					tViewArray[i].setTextColor(this.getResources().getColor(
							R.color.biaoti));
					tViewArray[i].setTextSize(15);
					reminder.addView(tViewArray[i]);
				}
				// 成功获取详情数据后，让详情视图可见
				detailLinear.setVisibility(View.VISIBLE);
				linearDetailAll.setVisibility(View.VISIBLE);
			}
	}

	/**
	 * 获得活动详情内容数组，类型0 字符串，类型1 图片地址
	 */
	public void initMidData() {
		// Entry 0 is skipped. An entry starting with "0:" becomes an indented text line, so
		// "0:Hello" shows as "    Hello"; one starting with "1:" is loaded as an image URL; any
		// other prefix is ignored.
		if (midList != null && midList.size() > 0) {
			for (int i = 1; i < midList.size(); i++) {
				if ("0:".equals(midList.get(i).substring(0, 2))) {
					TextView textView = new TextView(this);
					textView
							.setText("    " + midList.get(i).substring(2));
					textView.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					textView.setTextColor(this.getResources().getColor(
							R.color.biaoti));
					textView.setPadding(5, 0, 0, 0);
					textView.setTextSize(15);
					MoreListImgAndTxt.addView(textView);
				} else if ("1:".equals(midList.get(i).substring(0, 2))) {
					ImageView imageView = new ImageView(this);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					// 获取中部图片的地址
					BitmapHelp.getBitmapUtils(this).display(imageView, midList.get(i).substring(2));
					imageView.setPadding(10, 10, 10, 10);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					MoreListImgAndTxt.addView(imageView);
				}
			}
		}
	}

	/**
	 * Runs each time message 1004 is handled, attaching the adapter whose data setListRes has just
	 * replaced.
	 */
	public void initBottomData() {
		moreGridView.setAdapter(gridAdapter);
	}

	/**
	 * Caches the two child views of a grid cell so recycled cells skip findViewById.
	 */
	private final class GridViewHolder {
		ImageView headImg;
		TextView babyname;
	}

	class MyGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyGridAdapter() {
			mInflater = LayoutInflater.from(CentreActionDetailActivity.this);
		}

		/**
		 * A null argument keeps the previous rows; otherwise the adapter holds a shallow ArrayList
		 * copy, and later changes to the caller's outer list don't reach the grid.
		 */
		public void setListRes(ArrayList<List<String>> mlistRes) {
			if (mlistRes != null) {
				gridListsRes = (ArrayList<List<String>>) mlistRes.clone();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return gridListsRes == null ? 0 : gridListsRes.size();
		}

		@Override
		public Object getItem(int position) {
			return gridListsRes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.centre_state_action_detail_griditem, null);
				holder = new GridViewHolder();
				holder.headImg = (ImageView) convertView
						.findViewById(R.id.centre_state_action_detail_griditem_image);
				holder.babyname = (TextView) convertView
						.findViewById(R.id.centre_state_action_detail_griditem_name);
				// The holder is stored on the view so that a recycled convertView takes the else
				// branch.
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			List<String> temp = gridListsRes.get(position);
			BitmapHelp.getBitmapUtils(CentreActionDetailActivity.this).display(holder.headImg, temp.get(0));
			holder.babyname.setText(temp.get(1));
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.centre_state_action_detail_back:
			finish();
			break;
		case R.id.centre_detail_more:
			// Showing the panel also makes linearAll focusable and requests focus for it; hiding
			// the panel gives that focus up again.
			if (isShow == true) {
				linearMore.setVisibility(View.GONE);
				linearAll.setFocusable(false);
				linearAll.setFocusableInTouchMode(false);
				isShow = false;
			} else {
				linearMore.setVisibility(View.VISIBLE);
				linearAll.setFocusable(true);
				linearAll.setFocusableInTouchMode(true);
				linearAll.requestFocus();
				linearAll.requestFocusFromTouch();
				isShow = true;
			}
			break;
		case R.id.centre_state_action_detail_bminfo:
			// Opens the sign-up info page for the same activity id.
			Intent intent = new Intent(this, CentreActionBMInfoActivity.class);
			intent.putExtra("id", ID);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 按全角或半角分号切分字符串
	 * 
	 * @param str
	 * @return
	 */
	private String[] SplitStr(String str) {
		// The character class matches either the full-width "；" or the half-width ";". Two
		// separators in a row give an empty element, while String.split drops empty elements at
		// the end, so "a;;" yields ["a"].
		return str.split("[；;]");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the DAO that the screen has gone once it is destroyed.
		mServerDao.setExit(true);
	}
}
