/*
 * Shows a teacher's plan calendar and the leader comments for the displayed month. onCreate binds
 * the views through ViewUtils and registers a receiver; init reads the stored session values,
 * builds three CalendarViews that report back to this activity, and sets up the calendar pager,
 * the drawer listeners and the comment list. When a CalendarView calls changeDate, the month is
 * sent to the server through ServerDao; the RequestListener stores the rows and posts to handler,
 * which shows either the list or the empty hint. clickDate opens the day detail screen while the
 * drawer is closed, and an ADD_LEADER_COMMENTS_ACTION_NAME broadcast resends the last request.
 */
package com.lorvaren.xuanr_preschooledu_leader.teachingprogram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.AddLeaderCommentActivity;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.AnimatedGifDrawable;
import com.lorvaren.xuanr_preschooledu_leader.util.AnimatedGifDrawable.UpdateListener;
import com.lorvaren.xuanr_preschooledu_leader.util.AnimatedImageSpan;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 老师教学计划界面
 */
@ContentView(R.layout.preteachingprogram)
@SuppressLint("SimpleDateFormat")
public class PreTeachingProgramActivity extends Activity implements
		CalendarView.OnCellClickListener {
	/**
	 * 教学计划的列表框
	 */
	@ViewInject(R.id.xListView)
	private ListView xListView;
	/**
	 * 自定义布局的Adapter
	 */
	private ListViewAdapter mListViewAdapter;
	/**
	 * ListView 中存放消息列表 tiemStamp 和 content
	 */
	private ArrayList<List<String>> listViewRes;
	/**
	 * 当前的年月
	 */
	@ViewInject(R.id.year_month_tv)
	private TextView year_month_tv;
	/**
	 * 当前的日历界面的年月
	 */
	private String yearmonth;
	/**
	 * 当前的老师的id
	 */
	private String teacherid;
	/**
	 * 标题
	 */
	@ViewInject(R.id.title)
	private TextView title_tv;
	/**
	 * 左边的箭头
	 */
	@ViewInject(R.id.left_arrow)
	private View left_arrow;
	/**
	 * 右边的箭头
	 */
	@ViewInject(R.id.right_arrow)
	private View right_arrow;
	/**
	 * 日历的ViewPager
	 */
	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;
	/**
	 * 抽屉
	 */
	@ViewInject(R.id.sildingDrawer)
	private SlidingDrawer mSlidingDrawer;
	/**
	 * 抽屉内的内容的View
	 */
	@ViewInject(R.id.contentPager)
	private View mContentPager;
	/**
	 * 没有评论时显示的提示
	 */
	@ViewInject(R.id.noneComment)
	private TextView noneComment;
	/**
	 * 展开和关闭的图片
	 */
	@ViewInject(R.id.upOrDownImg)
	private ImageView upOrDownImg;

	/**
	 * 填充ViewPager页面的适配器
	 */
	private CalendarViewAdapter<CalendarView> adapter;

	/**
	 * 抽屉是否展开的标识
	 */
	private boolean isOpen;

	/**
	 * 发送、加载、更新对象
	 */
	private ServerDao mServerDao;
	/**
	 * userid
	 */
	private String userid;
	/**
	 * session
	 */
	private String session;
	/**
	 * unitid
	 */
	private String unitid;
	/**
	 * parameterMap 一切请求的参数MAP
	 */
	private Map<String, Object> parameterMap;
	/**
	 * 当前的密度
	 */
	private float density;
	/**
	 * CLASS_ID and TEACHER_ID come from intent extras and are only forwarded by clickDate to the
	 * detail screen; the plan request and the add-comment screen use teacherid, read from the "id"
	 * extra, instead.
	 */
	private String CLASS_ID;
	private String TEACHER_ID;
	/**
	 * 存放于本地的用户信息
	 */
	private Map<String, Object> map;
	/**
	 * onclick
	 */
	@OnClick(R.id.left_arrow)
	private void leftArrowOnClickListener(View v) {
		// Steps the calendar back one page; the page change is handled by the
		// CalendarViewPagerLisenter set in setViewPager.
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
	}

	/**
	 * onclick
	 */
	@OnClick(R.id.right_arrow)
	private void rightArrowOnClickListener(View v) {
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
	}

	/**
	 * 返回键
	 */
	@OnClick(R.id.back_btn)
	private void backOnClickListener(View v) {
		finish();
	}

	/**
	 * 添加评论按钮的监听器
	 */
	@OnClick(R.id.addLeaderCommentImg)
	private void addCommentOnClickListener(View v) {
		// yearmonth is the yyyyMM string set by changeDate, so it is null if no month has been
		// reported yet.
		Intent intent = new Intent(PreTeachingProgramActivity.this,AddLeaderCommentActivity.class);
		intent.putExtra("yearmonth", yearmonth);
		intent.putExtra("teacherid", teacherid);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection sets the content view from @ContentView and fills the @ViewInject fields and
		// @OnClick handlers, so it must precede init, which uses title_tv, mViewPager and
		// xListView.
		ViewUtils.inject(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 禁止横屏
		// 注册广播 用于监听 界面的刷新
		registerBoradcastReceiver();
		// The receiver is registered before any request is made and is unregistered in onDestroy.
		init();
		//获取班级ID
		Intent intent = getIntent();
		// These extras are read after init and are used only later, when a day is clicked.
		CLASS_ID = intent.getStringExtra("CLASS_ID");
		TEACHER_ID = intent.getStringExtra("TEACHER_ID");
	}

	/**
	 * 设置日历的ViewPager
	 */
	private void setViewPager() {
		mViewPager.setAdapter(adapter);
		// 设置当前页
		mViewPager.setCurrentItem(498);
		// 设置监听器
		mViewPager.setOnPageChangeListener(new CalendarViewPagerLisenter(adapter));
	}

	/**
	 * 设置抽屉的形式
	 */
	private void setOnDrawListener() {
		// The open and close callbacks keep isOpen and the arrow icon in step with the drawer;
		// clickDate reads isOpen to ignore day taps while the drawer is open. The scroll callbacks
		// do nothing.
		mSlidingDrawer
				.setOnDrawerOpenListener(new OnDrawerOpenListener() {

					@Override
					public void onDrawerOpened() {
						upOrDownImg
								.setImageResource(R.drawable.down_icon_03);
						isOpen = true;
					}
				});

		mSlidingDrawer
				.setOnDrawerCloseListener(new OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						upOrDownImg
								.setImageResource(R.drawable.up_icon_03);
						isOpen = false;
					}
				});
		mSlidingDrawer
				.setOnDrawerScrollListener(new OnDrawerScrollListener() {

					@Override
					public void onScrollStarted() {

					}

					@Override
					public void onScrollEnded() {

					}

				});

	}

	/**
	 * 事先要有的数据的初始化
	 */
	private void init() {
		isOpen = false; 
		// density scales the emoji images drawn by spanhandler.
		density=getResources().getDisplayMetrics().density;
		mServerDao = new ServerDao(this, false);
		// The user id, session and unit id read here are sent with every plan request built in
		// changeDate.
		map = AccessTokenKeeper.readAccessToken(this);
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		unitid = (String) map.get("unit_id");
		// 获取传递过来的数据
		String titleStr = getIntent().getStringExtra("TITLE");
		//老师id
		teacherid=getIntent().getStringExtra("id");
		title_tv.setText(titleStr);

		// Each CalendarView gets this activity both as context and as its OnCellClickListener, so
		// clickDate, changeDate and onMesureCellHeight all arrive here.
		CalendarView[] views = new CalendarView[3];
		for (int i = 0; i < 3; i++) {
			views[i] = new CalendarView(PreTeachingProgramActivity.this,
					PreTeachingProgramActivity.this);
		}
		adapter = new CalendarViewAdapter<CalendarView>(views);
		setViewPager();
		setOnDrawListener();
		// 为listView设置Adapter
		mListViewAdapter = new ListViewAdapter();
		xListView.setAdapter(mListViewAdapter);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void clickDate(CustomDate date) {
		if (!isOpen) {
			// 点击日历界面中的某天跳转到详情页
			Intent intent = new Intent(PreTeachingProgramActivity.this,
					PreTeachingProgramDetialActivity.class);
			String month;
			String day;
			// Month and day are zero-padded so the time extra is year, month and day run together,
			// e.g. 2015, 3 and 7 give "20150307".
			if (date.month < 10) {
				month = "0" + date.month;
			} else {
				month = "" + date.month;
			}
			if (date.day < 10) {
				day = "0" + date.day;
			} else {
				day = "" + date.day;
			}
			intent.putExtra("time", date.year + month + day);
			intent.putExtra("CLASS_ID", CLASS_ID);
			intent.putExtra("TEACHER_ID", TEACHER_ID);
			Log.e("dbgtag","teacherId:CLASS_ID:time "+TEACHER_ID+CLASS_ID+date.year + month + day);
			startActivity(intent);
		}
	}

	/**
	 * date
	 */
	private String getDateStr(int year, int month, int day) {
		String dateStr = "";
		if (month > 10) {
			if (day > 10) {
				dateStr = "" + year + month + day;
			} else {
				dateStr = "" + year + month + "0" + day;
			}
		} else {
			if (day > 10) {
				dateStr = "" + year + "0" + month + day;
			} else {
				dateStr = "" + year + "0" + month + "0" + day;
			}

		}
		return dateStr;
	}

	@Override
	public void changeDate(CustomDate date) {
		// 更改listView获取数据
		yearmonth = getDateStr(date.year, date.month);
		year_month_tv.setText(date.year + "年" + date.month + "月");
		// 实例化请求参数的Map
		parameterMap = new HashMap<String, Object>();
		// JUDGEMETHOD names the server operation, and the yearmonthday key carries only the yyyyMM
		// month string. parameterMap is kept in a field so message 1003 can resend the same
		// request later.
		parameterMap.put("JUDGEMETHOD", "LEADER-PLAN-LEFT");
		parameterMap.put("yearmonthday", yearmonth);
		parameterMap.put("UNITID", unitid);
		parameterMap.put("USERID", userid);
		parameterMap.put("SESSION", session);
		parameterMap.put("teacherid", teacherid);
		mServerDao.ServerRequestCallback(parameterMap, mRequestListener);

	}

	/**
	 * date
	 */
	private String getDateStr(int year, int month) {
		// Pads single-digit months, e.g. 2015 and 3 give "201503", while 2015 and 11 give
		// "201511".
		String dateStr = "";

		if (month >= 10) {
			dateStr = "" + year + month;
		} else {
			dateStr = "" + year + "0" + month;
		}

		return dateStr;
	}

	/**
	 * 从Server获取数据的 CallBack
	 */
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			// ERRORCODE 0000 means rows exist, 0001 means none, and 0002 shows ERRORDESTRIPTION in
			// a toast; any other code is ignored. listViewRes is replaced before the message is
			// sent, so the adapter sees the new rows when notifyDataSetChanged runs.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				listViewRes = (ArrayList<List<String>>) mMapObj.get("TEACHERPLANLISTINFO");
				handler.sendEmptyMessage(1001);// 存在评论
			} else if (mMapObj.get("ERRORCODE").equals("0001")) {
				handler.sendEmptyMessage(1002);// 不存在评论
			} else if (mMapObj.get("ERRORCODE").equals("0002")) {
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
				InfoMessage.showMessage(PreTeachingProgramActivity.this, errortext,
						Toast.LENGTH_LONG);
			}
		}
	};

	/**
	 * 使用Handler处理UI的改变
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created as a field, so it runs these cases on the main thread; the
			// request listener routes list changes here.
			switch (msg.what) {
			case 1001:
				xListView.setVisibility(View.VISIBLE);
				noneComment.setVisibility(View.GONE);
				mListViewAdapter.notifyDataSetChanged();
				break;
			case 1002:
				noneComment.setVisibility(View.VISIBLE);
				xListView.setVisibility(View.GONE);
				break;
			case 1003:
				// Resends the parameterMap from the last changeDate, so the refresh fetches the
				// month currently shown.
				mServerDao.ServerRequestCallback(parameterMap,
						mRequestListener);
				break;
			}
		};
	};

	/**
	 * listView的自定义的Adapter
	 */
	private class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ListViewAdapter() {
			mInflater = LayoutInflater.from(PreTeachingProgramActivity.this);
		}

		@Override
		public int getCount() {
			// listViewRes stays null until the first 0000 response, so the list shows no rows
			// before that.
			return listViewRes == null ? 0 : listViewRes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each row is a list of strings read by index: 3 is the name, 1 the timestamp
			// formatted by TimeManager, and 0 the content, whose face codes spanhandler turns into
			// images.
			ListViewHolder viewHolder = null;

			// A row is inflated only when no recycled view is given; the holder stored as tag
			// saves the three lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.preteachingprogramcomment_item, null);
				viewHolder = new ListViewHolder();
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.item_time = (TextView) convertView
						.findViewById(R.id.item_time);
				viewHolder.item_content = (TextView) convertView
						.findViewById(R.id.item_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}

			// item中的数据的设置
			// 获取教师姓名显示
			viewHolder.item_name.setText(listViewRes.get(position).get(3));
			// 获取时间
			viewHolder.item_time.setText(TimeManager
					.changeTimeType_MMddHHmm(listViewRes.get(position).get(1)));
			//将表情字符串转为表情
			SpannableStringBuilder sb=spanhandler(viewHolder.item_content, listViewRes.get(
					position).get(0));
			
			// 获取评论内容
			viewHolder.item_content.setText(sb);
			return convertView;
		}
	}

	/**
	 * 列表项的ViewHolder
	 */
	private final class ListViewHolder {
		/**
		 * item_name
		 */
		public TextView item_name;
		/**
		 * item_time
		 */
		public TextView item_time;
		/**
		 * item_content
		 */
		public TextView item_content;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
		// Pairs with registerBoradcastReceiver in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onMesureCellHeight(int cellSpace) {
		// Sets the drawer's height to the content pager's current height whenever the calendar
		// reports its cell size; the new value applies on the next layout pass.
		mSlidingDrawer.getLayoutParams().height = mContentPager.getHeight();
	}

	/**
	 * 广播接收 接受其他界面发来的 广播 用于更新评论
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the action is checked; no extras are read, and the refresh goes through
			// handler.
			if ("ADD_LEADER_COMMENTS_ACTION_NAME".equals(action)) {
				// 发送消息更新界面
				handler.sendEmptyMessage(1003);
			}
		}
	};

	protected void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ADD_LEADER_COMMENTS_ACTION_NAME");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/**
	 * 设置表情处理
	 * 
	 * @param gifTextView
	 * @param content
	 * @return
	 */
	private SpannableStringBuilder spanhandler(final TextView gifTextView,
			String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// Matches face codes of the form #[face/png/f_static_NNN.png]# with exactly three digits;
		// for example "#[face/png/f_static_012.png]#" yields the digits "012" and the asset
		// "face/gif/f012.gif".
		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);

		while (m.find()) {
			String tempText = m.group();
			// 如果是自带表情fxxx
			try {

				String num = tempText.substring(
						"#[face/png/f_static_".length(), tempText.length()
								- ".png]#".length());
				// If opening the GIF asset or building the animated drawable throws, the catch
				// falls back to a static image at the path between "#[" and "]#", e.g.
				// "face/png/f_static_012.png".
				String gif = "face/gif/f" + num + ".gif";
				// 建立InputStream将GIF图片以流的形式输入

				InputStream is = getAssets().open(gif);

				sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(
						density, is, new UpdateListener() {
							@Override
							public void update() {
								// Each frame update invalidates the TextView so the animation
								// redraws; postInvalidate may be called from any thread.
								gifTextView.postInvalidate();
							}
						})), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				is.close();
			} catch (Exception e) {
				String png = tempText.substring("#[".length(),
						tempText.length() - "]#".length());
				try {
					// 建立InputStream将图片以流的形式输入
					Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(
							png));
					Drawable drawable = new BitmapDrawable(bitmap);
					// Static faces are drawn 25 dp square, e.g. 50 px at density 2.0.
					drawable.setBounds(0, 0, (int) (25 * density),
							(int) (25 * density));
					// 将bitmap转化为 ImageSpan 在布局文件显示
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
					// The span covers the whole code, so the image replaces the code text on
					// screen; a code whose two assets both fail stays as plain text.
					sb.setSpan(span, m.start(), m.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				e.printStackTrace();
			}
		}
		return sb;
	}
}
