/*
 * Shows the detail page for an article reached from the knowledge list, an advert or the home news
 * list. onCreate reads the "baikeid" and "type" extras and the saved session and user id, then
 * asks ServerDao for that type's detail. The listener takes the string list stored under that
 * type's key, keeps entries 0 to 3 as header data and appends the rest as body rows, then posts
 * message 1002 so the main-thread handler fills the header and hands the rows to the adapter. As
 * rows are drawn, the first text row and first image row replace the default share text and image.
 */
package com.lorvaren.xuanr_preschooledu_leader.teacherassistant;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.share.ShareModel;
import com.lorvaren.xuanr_preschooledu_leader.share.SharePopupWindow;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * 百科详情界面，园长查看百科和查看资讯都可以点击进来
 */
public class Baikeinfo extends Activity implements AdapterView.OnItemClickListener {

	// 标题
	private TextView title;
	private ListView workcase_lv;
	private ListViewAdapter mListViewAdapter;
	private LinearLayout baike_back_btn;
	private ServerDao mServerDao;
	// 想要查看百科A的id，带参数
	private String baikeid;
	// listview的数据源
	private ArrayList<String> listRes;
	/**
	 * Body rows collected from index 4 of listViewRes2 onward; the adapter works on its own copy.
	 */
	private ArrayList<String> listViewRes;
	/**
	 * Whole list from the last successful response: index 1 is the title, 2 the author, 3 the
	 * time, then body rows.
	 */
	private ArrayList<String> listViewRes2;
	/**
	 * Both start true and turn false in getView when the first text or image row is drawn, so only
	 * that first row feeds the share content.
	 */
	private boolean isImageFirst, isContentFirst;

	private TextView authorName;

	private String session;
	private String username;

	private TextView time;

	private String type;
	private View baike_head;

	// 分享界面basic内容
	// 默认分享文字内容，接口数据有就会替换掉
	private String text = "这是我的分享测试数据！~我只是来酱油的！~请不要在意 好不好？？？？？";
	// 默认分享图片
	private String imageurl = "http://images.example/wp-content/uploads/2014/02/10060381306b675f5c5.jpg";

	private Map<String, Object> map;

	private SharePopupWindow share;

	// 默认分享文字标题内容
	private String titleStr = "示例科技";
	// 默认分享链接
	private String url = "www.baidu.com";

	private View share_btn;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.baikeinfo);
		
		mServerDao = new ServerDao(Baikeinfo.this,false);
		// 首先通过getIntent()获得传递的Intent意图。通过Intent意图的getStringExtra()返回想要的字符串数据，其中的参数，一定要和上一个activity的传递intent的时候用到的参数一样。
		baikeid = getIntent().getStringExtra("baikeid");
		type = getIntent().getStringExtra("type");
		// listview初始化设置
		findView();
		// 点击监听等等
		setListener();
		// 默认要重新给分享界面，前两个数据分别赋值，方便第一段赋值完之后用到，这里先定义2个flag
		isImageFirst = true;
		isContentFirst = true;
		
		ShareSDK.initSDK(this);

		// Supplies SESSION and USERID, the latter saved by writeUserId; values never saved come
		// back as empty strings and are sent as they are.
		map = AccessTokenKeeper.readAccessToken(this.getApplicationContext());

		session = (String) map.get("SESSION");

		

		username = (String) map.get("USERID");

		// Each type calls a different ServerDao method, and the listener reads a different result
		// key for it; any other type sends no request and the page stays empty. The knowledge call
		// takes the id first, while the advert and news calls take it last.
		if ("baike".equals(type)) { // 分类的
			// 传递的三个参数，一个是用户名，一个是session，一个是baikeid，都是String类型
			mServerDao.getTecherKnowledgeDetailInfo(baikeid, username, session,mRequestListener);

		} else if ("AD".equals(type)) {// AD广告的详情1
			mServerDao.getBusinssAdvertDetailInfo(username, session, baikeid,mRequestListener);

		} else if ("zixun".equals(type)) {// 首页资讯的详情2
			share_btn.setVisibility(View.VISIBLE); // 分享按钮可见	
			mServerDao.getLeaderZiXunListInfo(username, session, baikeid,mRequestListener);


		}

	}

	private void findView() {
		// listview找到
		workcase_lv = (ListView) findViewById(R.id.workcase_lv);
		// 关闭窗体
		baike_back_btn = (LinearLayout) findViewById(R.id.baike_back_btn);

		mListViewAdapter = new ListViewAdapter();
		// listview 数据源的集合
		listViewRes = new ArrayList<String>();

		baike_head = getLayoutInflater().inflate(R.layout.baike_head, null);
		// The header is added before setListener attaches the adapter, an order older ListView
		// versions require.
		workcase_lv.addHeaderView(baike_head);

		title = (TextView) baike_head.findViewById(R.id.title);
		time = (TextView) baike_head.findViewById(R.id.time);
		authorName = (TextView) baike_head.findViewById(R.id.authorName);
		
		share_btn=findViewById(R.id.share_btn);

	}

	private void setListener() {
		workcase_lv.setAdapter(mListViewAdapter);
		workcase_lv.setOnItemClickListener(this);
		// 关闭本窗体
		baike_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new popup is built on each tap from the current share fields, so it carries
				// whatever title, text and image have been picked up so far, or the defaults if no
				// rows were drawn yet.
				share = new SharePopupWindow(Baikeinfo.this);
				ShareModel model = new ShareModel();
				model.setImageUrl(imageurl);
				model.setText(text);
				model.setTitle(titleStr);
				model.setUrl(url);
				share.initShareParams(model);
				share.showShareWindow();
				share.showAtLocation((View) Baikeinfo.this.findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}			
		});
		

	}
	
	/**
	 * Created with the activity on the main thread, so the listener can post to it and the view
	 * updates run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Only 1002 is handled; 1001, sent after a failed request, reaches default and changes
			// nothing.
			switch (msg.what) {

			case 1002:

			
				// The list must have at least four entries here. The header title also becomes the
				// share title.
				titleStr = listViewRes2.get(1);
				// 标题文字
				title.setText(listViewRes2.get(1));
				TextPaint tp = title.getPaint();
				// 设置粗体 标题文字粗体
				tp.setFakeBoldText(true);
				authorName.setText(listViewRes2.get(2));
				authorName.setTextColor(getResources().getColor(R.color.blue));
				time.setText(TimeManager.getInstance().changeTimeType2(
						listViewRes2.get(3)));

				// listview 数据
				mListViewAdapter.setListRes(listViewRes);

				break;
			default:
				break;
			}
		}
	};

	// 请求的回调接口监听
	private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {

		// 返回数据
		@Override
		public void requestListener(Map<String, Object> map) {

			String errorCode = null;
			String errorDestription = null;

			// Only "0000" counts as success. For any other code the "ERRORDESTRIPTION" text is
			// kept for a toast, and a null map leaves both values null, so no toast appears.
			if (map != null && map.get("ERRORCODE").equals("0000")) {
				errorCode = (String) map.get("ERRORCODE");
			} else {
				errorCode = map == null ? null : (String) map.get("ERRORCODE");
				errorDestription = map == null ? null : (String) map.get("ERRORDESTRIPTION");

			}

			// 给listViewRes添加数据
			if ("0000".equals(errorCode)) {

				// 先来的数据，就是把详细的总数据取出来
				if ("baike".equals(type)) { // 分类的
					listViewRes2 = (ArrayList<String>) map
							.get("TEACHKNOWLEDGEDETAILINFO");

				} else if ("AD".equals(type)) {// AD广告的详情
					listViewRes2 = (ArrayList<String>) map
							.get("ADVERTDETAILINFO");

				} else if ("zixun".equals(type)) {// 首页资讯的详情
					listViewRes2 = (ArrayList<String>) map
							.get("LEADER_ZIXUNLISTINFO");

				}

				// 前四项是头部信息，之后才是正文内容
				for (int i = 4; i < listViewRes2.size(); i++) {
					// listViewRes is never cleared, so a second successful response would add its
					// rows after the first.
					listViewRes.add(listViewRes2.get(i));
				}

				handler.sendEmptyMessage(1002);
			} else {
				handler.sendEmptyMessage(1001);
				if (errorDestription != null) {
					InfoMessage.showMessage(Baikeinfo.this, errorDestription, Toast.LENGTH_SHORT);
				}

			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	// 界面销毁时通知ServerDao退出
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mServerDao.setExit(true);
		
	}

	/**
	 * Draws body rows from its copy listRes. Each row string begins with a one-character kind
	 * code, "0" for text and "1" for an image URL, and its content starts at index 2.
	 */
	class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ListViewAdapter() {

			mInflater = LayoutInflater.from(Baikeinfo.this);
		}

		// 初始化数据
		public void setListRes(ArrayList<String> mlistRes) {
			if (mlistRes != null) {
				// clone() makes a shallow copy, so later additions to listViewRes do not show
				// until setListRes is called again; a null argument is ignored and the current
				// rows stay.
				listRes = (ArrayList<String>) mlistRes.clone();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return listRes == null ? 0 : listRes.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ListViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(Baikeinfo.this,
						R.layout.baikeinfo_lv_item, null);
				viewHolder = new ListViewHolder();
				// 解析
				viewHolder.baike_text = (TextView) convertView
						.findViewById(R.id.baike_text);
				viewHolder.baike_img = (ImageView) convertView
						.findViewById(R.id.baike_img);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}

			// Each row needs at least two characters: for "0:Hello", temp is "0", temp1 is
			// "Hello", and the character at index 1 is skipped. A row of exactly two characters
			// has empty content.
			String temp = listRes.get(position).substring(0, 1);
			String temp1 = listRes.get(position).substring(2);

			// A code other than "0" or "1" matches neither branch, so a recycled row keeps the
			// visibility and content it showed before.
			Boolean is = "0".equals(temp);
			Boolean is2 = "1".equals(temp);

			if (is) {

				// Because this runs while drawing, the share text comes from the first text row
				// drawn, and only once per activity.
				if (isContentFirst) { // 正文第一次出现
					text = temp1;
					isContentFirst = false;
				}

				viewHolder.baike_text.setVisibility(View.VISIBLE);
				viewHolder.baike_img.setVisibility(View.GONE);
				String str = temp1;
				// Two ideographic spaces indent the first line of the paragraph.
				viewHolder.baike_text.setText("　　" + str);
			}

			if (is2) {

				if (isImageFirst) { // 图片第一次出现
					imageurl = temp1;
					isImageFirst = false;
				}

				viewHolder.baike_text.setVisibility(View.GONE);
				viewHolder.baike_img.setVisibility(View.VISIBLE);

				// 三方图片加载框架
				BitmapHelp.getBitmapUtils(Baikeinfo.this).display(
						viewHolder.baike_img, temp1);

			}

			return convertView;
		}

	}

	/**
	 * Holds a row's two views as its tag, so recycled rows skip findViewById.
	 */
	private final class ListViewHolder {
		public ImageView baike_img;
		public TextView baike_text;
	}

}
