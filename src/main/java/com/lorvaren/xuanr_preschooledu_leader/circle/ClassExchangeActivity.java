package com.lorvaren.xuanr_preschooledu_leader.circle;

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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.centerdynamic.PublishTopicActivity;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.enlargepicture.ImagePagerActivity;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao.RequestListener;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.share.ShareModel;
import com.lorvaren.xuanr_preschooledu_leader.share.SharePopupWindow;
import com.lorvaren.xuanr_preschooledu_leader.util.AnimatedGifDrawable;
import com.lorvaren.xuanr_preschooledu_leader.util.AnimatedImageSpan;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.ParcelableMap;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.NoScrollGridView;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView.IXListViewListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 班级交流
 */
@ContentView(R.layout.interactive_exchange)
public class ClassExchangeActivity extends Activity implements
		IXListViewListener {

	@ViewInject(R.id.interactive_title)
	private TextView title;

	@ViewInject(R.id.exchange_xlistview)
	private XListView xListView;

	private ServerDao mServerDao;
	private MyListAdapter mlistAdapter;

	private float density;

	private ArrayList<String> circleIdArray;

	private Map<String, Object> map;
	private String session, headpic, userid, nickName;
	private String headpicName;

	private String circleid;
	private String circleName;

	private List<Map<String, Object>> lists;
	private List<Map<String, Object>> listRes;
	private List<Boolean> isGood;

	private String text = "这是我的分享测试数据！~我只是来酱油的！~请不要在意 好不好？？？？？";
	private String imageurl = "http://share-image.example/uploads/sample.jpg";
	private String titleStr = "示例科技";
	private String url = "www.baidu.com";
	private SharePopupWindow share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClassExchangeActivity.this
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 固定为竖屏
		ViewUtils.inject(this);
		ShareSDK.initSDK(this);
		mServerDao = new ServerDao(this, false);

		density = getResources().getDisplayMetrics().density;
		map = AccessTokenKeeper.readAccessToken(ClassExchangeActivity.this);

		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		nickName = (String) map.get("nick_name");
		headpic = (String) map.get("picture");

		int indexHeadpic = headpic.lastIndexOf("/");
		headpicName = headpic.substring(indexHeadpic + 1);

		circleid = getIntent().getStringExtra("circleid");
		circleName = getIntent().getStringExtra("circleName");
		title.setText(circleName);

		registerBoradcastReceiver();

		init();
		setListener();

		handler.sendEmptyMessage(1007);

	}

	private void init() {
		lists = new ArrayList<Map<String, Object>>();
		listRes = new ArrayList<Map<String, Object>>();
		isGood = new ArrayList<Boolean>();
		circleIdArray = new ArrayList<String>();

		mlistAdapter = new MyListAdapter();
	}

	private void isExistCircleID() {

		for (int i = 0; i < circleIdArray.size(); i++) {
			boolean isExist = false;
			String circleid = circleIdArray.get(i);

			for (int j = 0; lists != null && j < lists.size(); j++) {
				if (lists.get(j).get("id").equals(circleid)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				DbMessageDao.getInstance(this).deleteMessageByTypeAndImageUrl(
						"9", circleid);
				circleIdArray.set(i, "");
			}

		}
	}

	@OnItemClick(R.id.exchange_xlistview)
	private void xlistviewOnItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		String str = (String) lists.get(position - 1).get("id");

		for (int i = 0; i < circleIdArray.size(); i++) {
			if (str.equals(circleIdArray.get(i))) {
				DbMessageDao.getInstance(this).deleteMessageByTypeAndImageUrl(
						"9", str);
				circleIdArray.set(i, "");
			}

		}

		@SuppressWarnings("unchecked")
		HashMap<String, Object> temp = (HashMap<String, Object>) lists
				.get(position - 1);
		Intent intent = new Intent(ClassExchangeActivity.this,
				ClassExchangeInfoActivity.class);
		Bundle bundle = new Bundle();
		ParcelableMap parcelable = new ParcelableMap(temp);
		bundle.putParcelable("CIRCLEINFO", parcelable);
		bundle.putString("CIRCLEID", circleid);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@OnClick(R.id.back)
	private void backOnCLick(View v) {
		finish();
	}

	@OnClick(R.id.interactive_classexchange_add_btn)
	private void btnAddOnCLick(View v) {
		Intent intent = new Intent(ClassExchangeActivity.this,
				PublishTopicActivity.class);
		intent.putExtra("circleid", circleid);
		startActivity(intent);
	}

	private void setListener() {
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setXListViewListener(this);
		xListView.setAdapter(mlistAdapter);
		xListView.setOnScrollListener(new PauseOnScrollListener(BitmapHelp
				.getBitmapUtils(this), false, true));

	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		handler.sendEmptyMessageDelayed(1001, 3000);
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		handler.sendEmptyMessageDelayed(1002, 3000);
	}

	private boolean isExist(String str) {
		for (int i = 0; i < circleIdArray.size(); i++) {
			if (str.equals(circleIdArray.get(i))) {
				return true;
			}
		}
		return false;
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 下拉刷新
			case 1001:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;

			// 发帖后重新获取列表
			case 1002:
				mServerDao.Leaderclasscircleinfo(circleid, "2", userid, session,
						mRequestListener);
				break;

			case 1003:
				isExistCircleID();
				mlistAdapter.setListRes(lists);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;

			case 1004:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;

			case 1006:
				xListView.stopLoadMore();
				xListView.stopRefresh();
				break;

			case 1007:
			{

				circleIdArray.clear();

				List<PushMessage> jsonArray = DbMessageDao.getInstance(
						ClassExchangeActivity.this).getMessagesByType("9");

				for (int i = 0; i < jsonArray.size(); i++) {
					PushMessage pushMessage = jsonArray.get(i);
					circleIdArray.add(pushMessage.imgurl);
				}
				
				mlistAdapter.notifyDataSetChanged();
			}

				break;
			}
		};
	};

	private RequestListener mRequestListener = new RequestListener() {

		@Override
		public void requestListener(Map<String, Object> mapsub) {

			String destription;
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {

				// 获取服务器数据
				lists = (List<Map<String, Object>>) mapsub.get("SUCCESSFULINFO");

				isGood.clear();

				if (lists != null) {
					for (int i = 0; i < lists.size(); i++) {
						isGood.add(false);
					}
				}

				handler.sendEmptyMessage(1003);

			} else {
				destription = mapsub == null ? null : (String) mapsub.get("ERRORDESTRIPTION");

				handler.sendEmptyMessage(1004);

				if (destription != null) {
					InfoMessage.showMessage(ClassExchangeActivity.this, destription,
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private RequestListener mZanRequestListener = new RequestListener() {

		@Override
		public void requestListener(Map<String, Object> mapsub) {

			String destription;
			if (mapsub != null && mapsub.get("ERRORCODE").equals("0000")) {

				destription = (String) mapsub.get("ERRORDESTRIPTION");

				handler.sendEmptyMessage(1006);

				if (destription != null) {
					InfoMessage.showMessage(ClassExchangeActivity.this, "赞 +1",
							Toast.LENGTH_SHORT);
				}

			} else {
				destription = mapsub == null ? null : (String) mapsub.get("ERRORDESTRIPTION");

				handler.sendEmptyMessage(1004);

				if (destription != null) {
					InfoMessage.showMessage(ClassExchangeActivity.this, destription,
							Toast.LENGTH_SHORT);
				}
			}
		}
	};

	// 接收圈子相关广播，刷新未读标记
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if ("quanzi-action-name".equals(action)) {
				handler.sendEmptyMessage(1002);
			}
			if ("circle-action-name".equals(action)) {
				handler.sendEmptyMessage(1007);
			}
		}
	};

	protected void onStop() {
		super.onStop();

	}

	protected void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("quanzi-action-name");

		myIntentFilter.addAction("circle-action-name");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);

		unregisterReceiver(mBroadcastReceiver);

		ShareSDK.stopSDK(this);
	}

	protected void onResume() {
		super.onResume();
		if (share != null) {
			share.dismiss();
		}
		
		mServerDao.Leaderclasscircleinfo(circleid, "2", userid, session,
				mRequestListener);
	}

	private final class ViewHolder {
		LinearLayout btnVoice;
		LinearLayout btnComment;
		LinearLayout btnTransmit;
		LinearLayout btnShare;

		TextView time;
		ImageView exchange_dot;

		ImageView headimg;
		TextView classname;
		TextView date;
		TextView content;
		ImageView zanImg;
		TextView zanNum;
		TextView commentNum;

		NoScrollGridView noScrollgridview;
	}

	private final class GridViewHolder {

		public ImageView item_grida_image;
	}

	private class MyGridViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<String> picArrayList;

		public MyGridViewAdapter(ArrayList<String> picArrayList) {
			this.mInflater = LayoutInflater.from(ClassExchangeActivity.this);
			this.picArrayList = picArrayList;
		}

		@Override
		public int getCount() {
			return picArrayList == null ? 0 : picArrayList.size();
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

			GridViewHolder mhHolder;

			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.interactive_publish_grida, null);
				mhHolder = new GridViewHolder();

				mhHolder.item_grida_image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);

				convertView.setTag(mhHolder);

			} else {
				mhHolder = (GridViewHolder) convertView.getTag();
			}

			BitmapHelp.getBitmapUtils(ClassExchangeActivity.this).display(
					mhHolder.item_grida_image, picArrayList.get(position));

			return convertView;
		}

	}

	/**
	 * Item 的点击监听器
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.exchange_share:

				share = new SharePopupWindow(ClassExchangeActivity.this);

				// 分享该话题的内容
				Map<String, Object> post = lists.get(position);
				titleStr = (String) post.get("name");
				text = (String) post.get("content");
				ArrayList<String> pics = (ArrayList<String>) post.get("subjectpic");
				imageurl = pics != null && pics.size() > 0 ? pics.get(0) : null;

				// 设置分享内容
				final ShareModel model = new ShareModel();
				model.setImageUrl(imageurl);
				model.setText(text);
				model.setTitle(titleStr);
				model.setUrl(url);

				share.initShareParams(model);
				share.showShareWindow();

				share.showAtLocation((View) ClassExchangeActivity.this
						.findViewById(R.id.main), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);

				break;

			}
		}
	}

	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyListAdapter() {
			this.mInflater = LayoutInflater.from(ClassExchangeActivity.this);
		}

		public void setListRes(List<Map<String, Object>> mlistRes) {
			if (mlistRes != null) {
				listRes = mlistRes;
				notifyDataSetChanged();
			}

		}

		@Override
		public int getCount() {
			return listRes == null ? 0 : listRes.size();
		}

		@Override
		public Object getItem(int position) {
			return listRes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_exchange_item,
						null);

				holder = new ViewHolder();
				holder.headimg = (ImageView) convertView
						.findViewById(R.id.exchange_headimg);
				holder.exchange_dot = (ImageView) convertView
						.findViewById(R.id.exchange_dot);

				holder.classname = (TextView) convertView
						.findViewById(R.id.exchange_classname);

				holder.date = (TextView) convertView
						.findViewById(R.id.exchange_date);
				holder.time = (TextView) convertView
						.findViewById(R.id.exchange_time);
				holder.content = (TextView) convertView
						.findViewById(R.id.exchange_content);

				holder.btnComment = (LinearLayout) convertView
						.findViewById(R.id.exchange_comment);

				holder.btnTransmit = (LinearLayout) convertView
						.findViewById(R.id.exchange_transmit);

				holder.btnShare = (LinearLayout) convertView
						.findViewById(R.id.exchange_share);

				holder.btnVoice = (LinearLayout) convertView
						.findViewById(R.id.exchange_voice);

				holder.zanImg = (ImageView) convertView
						.findViewById(R.id.exchange_transmit_img);
				holder.zanNum = (TextView) convertView
						.findViewById(R.id.exchange_transmit_num);

				holder.commentNum = (TextView) convertView
						.findViewById(R.id.exchange_comment_num);

				holder.noScrollgridview = (NoScrollGridView) convertView
						.findViewById(R.id.noScrollgridview);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, Object> temp = lists.get(position);
			
			if (isExist((String) temp.get("id"))) {
				holder.exchange_dot.setVisibility(View.VISIBLE);

			} else {
				holder.exchange_dot.setVisibility(View.GONE);
			}

			final ArrayList<String> picArray = (ArrayList<String>) temp
					.get("subjectpic");
			if (picArray == null || picArray.size() == 0
					) {
				holder.noScrollgridview.setVisibility(View.GONE);
			} else {
				holder.noScrollgridview.setVisibility(View.VISIBLE);
			}

			holder.noScrollgridview.setAdapter(new MyGridViewAdapter(picArray));

			holder.noScrollgridview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int gposition, long id) {

							Intent intent = new Intent(
									ClassExchangeActivity.this,
									ImagePagerActivity.class);

							intent.putExtra("image_urls",
									picArray);
							intent.putExtra("image_index", gposition);
							startActivity(intent);
						}
					});

			BitmapHelp.getBitmapUtils(ClassExchangeActivity.this).display(holder.headimg,
					(String) temp.get("pic"));
			holder.classname.setText((String) temp.get("name"));
			TimeManager manager = new TimeManager();
			holder.date.setText(manager.changeTimeType2((String) temp
					.get("time")));
			holder.time.setVisibility(View.GONE);

			SpannableStringBuilder sb = spanhandler(holder.content,
					(String) temp.get("content"));

			holder.content.setText(sb);

			final String goodnums = (String) temp.get("goodnums");
			if ("Y".equals((String) temp.get("zanflag")) || isGood.get(position)) {

				if ("0".equals(goodnums)) {
					holder.zanNum.setText("赞");
				} else {
					holder.zanNum.setText(goodnums);
				}

				holder.zanImg
						.setImageDrawable(getResources().getDrawable(
								R.drawable.zan_icon_pre));
				holder.zanNum
						.setTextColor(getResources().getColor(R.color.zan));

			} else {

				if ("0".equals(goodnums)) {
					holder.zanNum.setText("赞");
				} else {
					holder.zanNum.setText(goodnums);
				}
				holder.zanImg
						.setImageDrawable(getResources().getDrawable(
								R.drawable.zan_icon));
				holder.zanNum
						.setTextColor(getResources().getColor(R.color.gray));

			}

			holder.btnTransmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if ("Y".equals((String) temp.get("zanflag"))
							|| isGood.get(position)) {
						Toast.makeText(ClassExchangeActivity.this, "已经点过赞",
								Toast.LENGTH_SHORT).show();
					} else {
						holder.zanImg.setImageDrawable(getResources()
								.getDrawable(R.drawable.zan_icon_pre));

						int tempNum = Integer.valueOf(goodnums);
						++tempNum;
						lists.get(position).put("zanflag", "Y");
						lists.get(position).put("goodnums", tempNum + "");

						holder.zanNum.setText(tempNum + "");
						holder.zanNum.setTextColor(getResources().getColor(
								R.color.zan));

						isGood.set(position, true);

						mServerDao.LeaderSomePraise((String) temp.get("id"),
								userid, session, mZanRequestListener);

					}

				}
			});

			holder.btnShare.setOnClickListener(new MyOnClickListener(position));

			if ("0".equals((String) temp.get("innums"))) {
				holder.commentNum.setText("评论");
			} else {
				holder.commentNum.setText((String) temp.get("innums"));
			}

			return convertView;
		}
	}

	private SpannableStringBuilder spanhandler(final TextView gifTextView,
			String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);

		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {

			final String tempText = m.group();
			try {
				String num = tempText.substring("#[face/png/f_static_".length(),
						tempText.length() - ".png]#".length());

				String gif = "face/gif/f" + num + ".gif";
				/**
				 * 如果open这里不抛异常说明存在gif，则显示对应的gif
				 * 否则说明gif找不到，则显示png
				 * */
				InputStream is = getAssets().open(gif);

				sb.setSpan(
						new AnimatedImageSpan(new AnimatedGifDrawable(density,
								is, new AnimatedGifDrawable.UpdateListener() {
									@Override
									public void update() {
										gifTextView.postInvalidate();
									}
								})), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				is.close();
			} catch (Exception e) {
				String png = tempText.substring("#[".length(), tempText.length()
						- "]#".length());
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(getAssets()
							.open(png));
					Drawable drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(0, 0, (int) (25 * density),
							(int) (25 * density));
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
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
