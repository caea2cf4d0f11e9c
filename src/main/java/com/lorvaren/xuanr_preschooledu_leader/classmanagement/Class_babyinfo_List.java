/*
 * Shows one child's detail page to a leader user: the child's profile, the main account holder's
 * details and a list of sub-account holders. onCreate reads the child and class ids from the
 * launching Intent and the session, user id and unit type from AccessTokenKeeper, then fires three
 * ServerDao requests. Each request's listener appends the response list into a field and posts
 * code 1002, 1003 or 1004 to handler, which fills the profile views, fills the main account views
 * or passes the sub-account rows to ListViewAdapter. Unit type Z or P selects a dedicated detail
 * call and shows the course block; any other type sends a generic JUDGEMETHOD request and shows
 * only a leave count. Three buttons open Student_consumed_detail with type A, B or D.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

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
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.lorvaren.xuanr_preschooledu_leader.util.Tools;
import com.lorvaren.xuanr_preschooledu_leader.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.class_babyinfo)
public class Class_babyinfo_List extends Activity {

	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;

	@ViewInject(R.id.llayout_01)
	private LinearLayout llayout_01;

	@ViewInject(R.id.baby_image)
	private ImageView baby_image;
	@ViewInject(R.id.baby_bigname)
	private TextView baby_bigname;
	@ViewInject(R.id.baby_smallname)
	private TextView baby_smallname;
	@ViewInject(R.id.baby_birth)
	private TextView baby_birth;
	@ViewInject(R.id.baby_age)
	private TextView baby_age;
	@ViewInject(R.id.course_baoming)
	private TextView course_baoming;
	@ViewInject(R.id.course_start)
	private TextView course_start;
	@ViewInject(R.id.course_end)
	private TextView course_end;
	@ViewInject(R.id.all_coursetime)
	private TextView all_coursetime;
	@ViewInject(R.id.course_yikai)
	private TextView course_yikai;
	@ViewInject(R.id.course_shengyu)
	private TextView course_shengyu;
	@ViewInject(R.id.course_qingjia)
	private TextView course_qingjia;
	@ViewInject(R.id.leaveNum)
    private TextView leaveNum_tv;
    
	@ViewInject(R.id.noScrollListView)
	private NoScrollListView noScrollListView;
	@ViewInject(R.id.Par_name)
	private TextView Par_name;
	@ViewInject(R.id.Par_link)
	private TextView Par_link;
	@ViewInject(R.id.Par_birth)
	private TextView Par_birth;
	@ViewInject(R.id.Par_job)
	private TextView Par_job;
	@ViewInject(R.id.Par_phone)
	private TextView Par_phone;
	@ViewInject(R.id.Par_address)
	private TextView Par_address;
	private String babyid;
	private String classid;
	private Map<String, Object> parameterMap;
	private ServerDao mServerDao;
	private Map<String, Object> map;
	private String session;
	private String userId;
	private String unittype;
	/**
	 * Positional profile values from BABYDETAILINFO, read by setview: 0 image source, 1 name, 2
	 * small name, 3 birth time, 4 age, then either course fields at 5 to 11 or a leave count at 5,
	 * depending on unittype.
	 */
	private ArrayList<String> listViewR;
	private ArrayList<Integer> listViewRes;
	private ListViewAdapter mListViewAdapter;
	/**
	 * Sub-account rows from SUBACCDETAILINFO; each inner list uses the same six positions as
	 * listViewR2 (name, link, birth, job, phone, address).
	 */
	private ArrayList<List<String>> listViewR3;
	/**
	 * Main account values from MAINACCDETAILINFO, read by setview2 at indexes 0 to 5.
	 */
	private ArrayList<String> listViewR2;
	/**
	 * Adapter's snapshot of the sub-account rows, replaced whole by setListRes; it stays null
	 * until the first 1004 message, and getCount reports zero rows while it is null.
	 */
	private ArrayList<List<String>> listRes;

	/**
	 * 跳转相关
	 */
	private Intent intent;
	private Button tvConsumed;
	private Button tvDealcheck;
	private Button tvReturned;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must run before findView and setListener, because both dereference the @ViewInject
		// fields, which are null until injection.
		ViewUtils.inject(this);
		babyid = getIntent().getStringExtra("babyid");
		classid = getIntent().getStringExtra("class_id");
		map = AccessTokenKeeper.readAccessToken(this);
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");
		unittype = (String) map.get("unit_type");
		mServerDao = new ServerDao(this, false);
		intent = new Intent();
		tvConsumed = (Button) findViewById(R.id.tv_consumed);
		tvDealcheck = (Button) findViewById(R.id.tv_dealcheck);
		tvReturned = (Button) findViewById(R.id.tv_returned);
		// findView creates the three result lists, so it has to run before any request below is
		// sent; otherwise a listener's addAll would hit a null list.
		findView();
		setListener();
		Log.i("INFO", "~~~~~"+babyid+"~~~~~"+classid+"~~~~~~~~~~"+unittype+"~~~~~~~~~");
		// The same Z/P test is repeated in setview, so the request chosen here and the indexes
		// read there stay matched.
		if ("Z".equalsIgnoreCase(unittype)||"P".equalsIgnoreCase(unittype)) {
			mServerDao.LeaderGetBabyDetailInfo(babyid, classid, userId,
					session, mRequestListener);
			llayout_01.setVisibility(View.VISIBLE);
		} else {
			llayout_01.setVisibility(View.GONE);
			parameterMap = new HashMap<String, Object>();
			parameterMap.put("JUDGEMETHOD", "LEADERCHILDBABY-DETAILINFO");
			parameterMap.put("ID", babyid);
			parameterMap.put("class_id", classid);
			parameterMap.put("USERID", userId);
			parameterMap.put("SESSION", session);
			// log the request without the session token
			Map<String, Object> logMap = new HashMap<String, Object>(parameterMap);
			logMap.remove("SESSION");
			Log.i("INFO", "" + logMap.toString());
			mServerDao.ServerRequestCallback(parameterMap, mRequestListener);
		}
		
		// Main and sub-account details are requested for every unit type; the three requests are
		// independent, so the three page sections can fill in any order.
		mServerDao.LeaderGetMainAccountDetailInfo(babyid, userId, session,
				mRequestListener2);
		mServerDao.LeaderGetSubAccountDetailInfo(babyid, userId, session,
				mRequestListener3);
	}

	private void findView() {
		// Gives the top image initial focus, so focus does not start on a view further down the
		// page.
		baby_image.setFocusable(true);
		baby_image.setFocusableInTouchMode(true);
		baby_image.requestFocus();
		mListViewAdapter = new ListViewAdapter();
		noScrollListView.setAdapter(mListViewAdapter);
		listViewR = new ArrayList<String>();
		listViewR2 = new ArrayList<String>();
		listViewR3 = new ArrayList<List<String>>();
	}

	private void setview() {
		// Needs at least 5 entries here, and get throws if the response list is shorter.
		BitmapHelp.getBitmapUtils(this).display(baby_image, listViewR.get(0));
		CharSequence text = getString(R.string.name, listViewR.get(1));
		baby_bigname.setText(text);

		text = getString(R.string.smallname,
				Tools.isEmptyOrNull(listViewR.get(2)));
		baby_smallname.setText(text);

		text = getString(R.string.birth,
				TimeManager.changeTimeType3(listViewR.get(3)));
		baby_birth.setText(text);
		text=getString(R.string.age, listViewR.get(4));
		baby_age.setText(text);

		// In the Z/P branch indexes 5 to 11 must exist; otherwise only index 5, the leave count,
		// is read, so that response needs at least six entries.
		if("Z".equalsIgnoreCase(unittype)||"P".equalsIgnoreCase(unittype)){
			leaveNum_tv.setVisibility(View.GONE);
    		text = getString(R.string.course, listViewR.get(5));
    		course_baoming.setText(text);

    		text = getString(R.string.coursestart,
    				TimeManager.changeTimeType4(listViewR.get(6)));
    		course_start.setText(text);

    		text = getString(R.string.courseend,
    				TimeManager.changeTimeType4(listViewR.get(7)));
    		course_end.setText(text);
    		
    		
    		// Course totals are shown as raw strings with no format resource, unlike the labelled
    		// fields above.
    		all_coursetime.setText(listViewR.get(8));
    		course_yikai.setText(listViewR.get(9));
    		course_shengyu.setText(listViewR.get(10));
    		course_qingjia.setText(listViewR.get(11));
    	}else{
    		leaveNum_tv.setVisibility(View.VISIBLE);
    		leaveNum_tv.setText("请假次数："+listViewR.get(5));
    	}
	}

	private void setview2() {
		CharSequence text = getString(R.string.name, listViewR2.get(0));
		Par_name.setText(text);

		text = getString(R.string.link,
				"null".equals(listViewR2.get(1)) ? "" : listViewR2.get(1));
		Par_link.setText(text);

		text = getString(R.string.birth,
				"null".equals(listViewR2.get(2)) ? "" : TimeManager
						.changeTimeType3(listViewR2.get(2)));
		Par_birth.setText(text);

		text = getString(R.string.job,
				"null".equals(listViewR2.get(3)) ? "" : listViewR2.get(3));
		Par_job.setText(text);
		// The job text is still filled in, but the view is hidden, so it never shows.
		Par_job.setVisibility(View.GONE);
		text = getString(R.string.phone,
				"null".equals(listViewR2.get(4)) ? "" : listViewR2.get(4));
		Par_phone.setText(text);

		text = getString(R.string.address,
				"null".equals(listViewR2.get(5)) ? "" : listViewR2.get(5));
		Par_address.setText(text);
	}

	private void setListener() {
		back_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Class_babyinfo_List.this.finish();

			}
		});

		// All three buttons reuse one Intent and overwrite the same extras. Only "type" (A, B or
		// D) differs between them.
		tvConsumed.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				intent.setClass(Class_babyinfo_List.this,
						Student_consumed_detail.class);
				intent.putExtra("babyid", babyid);
				intent.putExtra("classid", classid);
				intent.putExtra("type", "A");
				startActivity(intent);
			}
		});
		tvDealcheck.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				intent.setClass(Class_babyinfo_List.this,
						Student_consumed_detail.class);
				intent.putExtra("babyid", babyid);
				intent.putExtra("classid", classid);
				intent.putExtra("type", "B");
				startActivity(intent);
			}
		});
		tvReturned.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				intent.setClass(Class_babyinfo_List.this,
						Student_consumed_detail.class);
				intent.putExtra("babyid", babyid);
				intent.putExtra("classid", classid);
				intent.putExtra("type", "D");
				startActivity(intent);
			}
		});
	}

	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

		@Override
		public final void requestListener(Map<String, Object> mapsub) {
			// Only ERRORCODE 0000 (data) and 0001 (message) are handled; a null map or any other
			// code leaves the page unchanged.
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				List<String> listViewRess = (List<String>) mapsub
						.get("BABYDETAILINFO");
				// addAll appends, so setview always reads the first response's values at fixed
				// positions.
				listViewR.addAll(listViewRess);
				handler.sendEmptyMessage(1002);
			} else if (mapsub != null
					&& mapsub.get("ERRORCODE").equals("0001")) {
				String destription = (String) mapsub
						.get("ERRORDESTRIPTION");
				// The toast shows only when the server sent a description.
				if (destription != null) {
					InfoMessage.showMessage(Class_babyinfo_List.this, destription,
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private RequestListener mRequestListener2 = new RequestListener() {

		@Override
		public final void requestListener(Map<String, Object> mapsub) {
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				@SuppressWarnings("unchecked")
				List<String> listViewRess = (List<String>) mapsub
						.get("MAINACCDETAILINFO");
				listViewR2.addAll(listViewRess);
				handler.sendEmptyMessage(1003);
			} else if (mapsub != null
					&& mapsub.get("ERRORCODE").equals("0001")) {
				String destription = (String) mapsub
						.get("ERRORDESTRIPTION");
				if (destription != null) {
					InfoMessage.showMessage(Class_babyinfo_List.this, destription,
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private RequestListener mRequestListener3 = new RequestListener() {

		@Override
		public final void requestListener(Map<String, Object> mapsub) {
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {
				@SuppressWarnings("unchecked")
				List<List<String>> listViewRess = (List<List<String>>) mapsub
						.get("SUBACCDETAILINFO");
				listViewR3.addAll(listViewRess);
				handler.sendEmptyMessage(1004);
			} else if (mapsub != null
					&& mapsub.get("ERRORCODE").equals("0001")) {
				String destription = (String) mapsub
						.get("ERRORDESTRIPTION");
				if (destription != null) {
					// The prefix marks this toast as coming from the sub-account request, so it
					// can be told apart from the other two listeners' errors.
					InfoMessage.showMessage(Class_babyinfo_List.this, "子账号信息:" + destription,
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread's looper and can touch views even when a listener posts from elsewhere.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:
				setview();
				break;
			case 1003:
				setview2();
				break;
			case 1004:
				// Hands over the whole accumulated list; setListRes copies it before the adapter
				// uses it.
				mListViewAdapter.setListRes(listViewR3);
				break;
			}
		}
	};


	private final class ListViewHolder {
		private TextView Par_name;
		private TextView Par_link;
		private TextView Par_birth;
		private TextView Par_job;
		private TextView Par_phone;
		private TextView Par_address;
	}

	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater.from(Class_babyinfo_List.this);
		}

		public void setListRes(ArrayList<List<String>> mlistRes) {
			if (mlistRes != null) {
				// ArrayList.clone is shallow: the outer list is new, but the row lists are shared
				// with listViewR3. Later appends to listViewR3 do not show until setListRes is
				// called again.
				listRes = (ArrayList<List<String>>) mlistRes.clone();
				this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return listRes == null ? 0 : listRes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListViewHolder viewHolder;
			// Recycled rows reuse the holder stored in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.class_babyinfo_item,
						null);
				viewHolder = new ListViewHolder();

				viewHolder.Par_name = (TextView) convertView
						.findViewById(R.id.Par_name);
				viewHolder.Par_link = (TextView) convertView
						.findViewById(R.id.Par_link);
				viewHolder.Par_birth = (TextView) convertView
						.findViewById(R.id.Par_birth);
				viewHolder.Par_job = (TextView) convertView
						.findViewById(R.id.Par_job);
				viewHolder.Par_phone = (TextView) convertView
						.findViewById(R.id.Par_phone);
				viewHolder.Par_address = (TextView) convertView
						.findViewById(R.id.Par_address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			// Row fields are read by position 0 to 5, and every row must hold six entries. Unlike
			// setview2, these values are shown without the "null" check.
			CharSequence text = getString(R.string.name, listRes.get(position).get(0));
			viewHolder.Par_name.setText(text);

			text = getString(R.string.link, listRes.get(position).get(1));
			viewHolder.Par_link.setText(text);

			text = getString(R.string.birth,
					TimeManager.changeTimeType3((listRes.get(position).get(2))));
			viewHolder.Par_birth.setText(text);

			text = getString(R.string.job, listRes.get(position).get(3));
			viewHolder.Par_job.setText(text);
			// As in setview2, job is set but hidden.
			viewHolder.Par_job.setVisibility(View.GONE);

			text = getString(R.string.phone, listRes.get(position).get(4));
			viewHolder.Par_phone.setText(text);

			text = getString(R.string.address, listRes.get(position).get(5));
			viewHolder.Par_address.setText(text);

			return convertView;
		}

	}



	protected void onDestroy() {
		super.onDestroy();
		// Flags the single ServerDao that all three requests went through once the activity is
		// torn down.
		mServerDao.setExit(true);
	}
}
