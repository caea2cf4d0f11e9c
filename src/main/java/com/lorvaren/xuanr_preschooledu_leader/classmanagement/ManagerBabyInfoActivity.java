/*
 * Shows one child's record for a class. onCreate reads the ids from the launching Intent and the
 * session from AccessTokenKeeper, then asks ServerDao for the child's detail. mRequestListener
 * stores the returned detail rows, photo URLs and age in fields and posts message 1001 to
 * mHandler. mHandler then calls setview, which fills the header, the three styled comment lines,
 * an optional parent reply with face images, and the photo grid. Tapping a photo opens
 * ImagePagerActivity at that index, and onDestroy flags the ServerDao as exited.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.Intent;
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
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.enlargepicture.ImagePagerActivity;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;
import com.lorvaren.xuanr_preschooledu_leader.util.AnimatedGifDrawable;
import com.lorvaren.xuanr_preschooledu_leader.util.AnimatedImageSpan;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.NoScrollGridView;
import com.lorvaren.xuanr_preschooledu_leader.widget.NoScrollListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本页面实现的是管理班级的宝贝信息
 * @function  显示宝贝的基本信息
 */

public class ManagerBabyInfoActivity extends Activity {
	private View back_btn;
	private TextView title_tv, baby_bigname, baby_smallname, baby_birth,baby_age, biaoxian_tv, yanshen_tv, duinishuo_tv,history_replay;
	private ImageView baby_image;
	
	/**
	 * Filled from the launching Intent in onCreate. babyid, teacherid, classid, year_month and
	 * weekNum go unchanged into the detail request, and classname becomes the title text.
	 */
	private String babyid, classid, classname, year_month, weekNum, titleStr, teacherid,age;
	private String session, userId;
	/**
	 * Backs ListViewAdapter; while it is null the adapter reports zero rows.
	 */
	private String[] listRes;
	/**
	 * Detail rows from the server; setview reads only row 0, using columns 0 to 7 and an optional
	 * column 8.
	 */
	private ArrayList<List<String>> listViewRes;
	private ArrayList<String> piclists;
	private ListViewAdapter mListViewAdapter;
	private ServerDao mServerDao;
	private NoScrollListView mNoScrollListView;
	private LinearLayout layout_01;
	private Map<String, Object> map;
	private float density;

	/**
	 * Created on the thread that constructs the activity, so setview runs there. Message 1001 is
	 * the only case handled; any other what is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				setview();
				break;
			default:
				break;
			}
		}

	};

	private NoScrollGridView noScrollgridview;
	private ServerDao.RequestListener mRequestListener = 
			new ServerDao.RequestListener() {

		@Override
		public void requestListener(Map<String, Object> mMapObj) {
			
			// Only when ERRORCODE equals "0000" are the fields replaced. Drawing is then deferred
			// to mHandler instead of being done inside the callback. Otherwise the
			// ERRORDESTRIPTION text is shown as a long toast and the views keep their layout
			// values.
			if (mMapObj.get("ERRORCODE").equals("0000")) {
				listViewRes = (ArrayList<List<String>>) mMapObj.get("BABYDETAILINFO");
				piclists=(ArrayList<String>) mMapObj.get("SCHOOL_RECORDPIC");
				age=(String) mMapObj.get("age");
				mHandler.sendEmptyMessage(1001);
			} else {
				String errortext = (String) mMapObj.get("ERRORDESTRIPTION");

				InfoMessage.showMessage(ManagerBabyInfoActivity.this, errortext,
						Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manager_teacherbaby_info);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mServerDao = new ServerDao(this, false);
		// Used by spanhandler to size face images in dp; at density 2.0 a static face becomes 50
		// px square.
		density = getResources().getDisplayMetrics().density; 
		
		babyid = getIntent().getStringExtra("babyid");
		classid = getIntent().getStringExtra("Classid");
		classname = getIntent().getStringExtra("ClassName");
		year_month = getIntent().getStringExtra("year&month");
		weekNum = getIntent().getStringExtra("weekNum");
		titleStr = getIntent().getStringExtra("TITLE");
		teacherid = getIntent().getStringExtra("TEACHERID");

		// Session and user id are read once here and passed to the single detail request below.
		map = AccessTokenKeeper.readAccessToken(this);
		session = (String) map.get("SESSION");
		userId = (String) map.get("USERID");

		findView();
		setListenter();
		// Makes the outer layout focusable and gives it the initial focus, so no child view holds
		// focus when the screen opens.
		layout_01.setFocusable(true);
		layout_01.setFocusableInTouchMode(true);
		layout_01.requestFocus();
        title_tv.setText(classname);
		
		// Sent last, after findView and setListenter, so the views that setview touches are
		// already bound when the result arrives.
		mServerDao.GetBabyHostoryDetailInfo(userId, session, babyid, teacherid,
				classid, year_month, weekNum, mRequestListener);

	}

	private void findView() {
		back_btn = findViewById(R.id.back_btn);
		mNoScrollListView = (NoScrollListView) findViewById(R.id.noScrollListView);
		mListViewAdapter = new ListViewAdapter();
		
		layout_01 =(LinearLayout)findViewById(R.id.layout_01);
		title_tv = (TextView) findViewById(R.id.title);
		baby_bigname = (TextView) findViewById(R.id.baby_bigname);
		baby_smallname = (TextView) findViewById(R.id.baby_smallname);
		baby_birth = (TextView) findViewById(R.id.baby_birth);
		baby_age = (TextView) findViewById(R.id.baby_age);
		biaoxian_tv = (TextView) findViewById(R.id.biaoxian_tv);
		yanshen_tv = (TextView) findViewById(R.id.yanshen_tv);
		duinishuo_tv = (TextView) findViewById(R.id.duinishuo_tv);
		baby_image = (ImageView) findViewById(R.id.baby_image);
		history_replay = (TextView) findViewById(R.id.history_replay);	
		noScrollgridview = (NoScrollGridView) findViewById(R.id.noScrollgridview);

	}

	// 设置宝贝信息
	private void setview() {
		 // Column layout of row 0 as read here: 0 name, 1 nickname, 2 birth time (converted by
		 // TimeManager.changeTimeType3), 3 age, 4 photo URL, 5 to 7 comment texts, 8 parent reply.
		 BitmapHelp.getBitmapUtils(this).display(baby_image,listViewRes.get(0).get(4));
		CharSequence text = getString(R.string.name,listViewRes.get(0).get(0));
		baby_bigname.setText(text);
		text = getString(R.string.smallname,listViewRes.get(0).get(1));
		baby_smallname.setText(text);
		text = getString(R.string.birth,TimeManager.changeTimeType3(listViewRes.get(0).get(2)));
		baby_birth.setText(text);
		text = getString(R.string.age,listViewRes.get(0).get(3));
		baby_age.setText(text);
		
		
		// "课堂表现：" is five characters, so the span range 0 to 5 styles exactly the label and leaves
		// the server text plain. "老师对你说：" below is six characters, hence 0 to 6.
		String strs1 = "课堂表现：" + listViewRes.get(0).get(5);
		biaoxian_tv.setText(changeTextStyle(strs1, 0, 5));
		
		strs1 = "课后延伸：" + listViewRes.get(0).get(6);
		yanshen_tv.setText(changeTextStyle(strs1, 0, 5));
		
		strs1 = "老师对你说：" + listViewRes.get(0).get(7);
		duinishuo_tv.setText(changeTextStyle(strs1, 0, 6));
		
		// Column 8 may be absent. Checking the size first avoids an IndexOutOfBoundsException on
		// an eight-entry row, and an empty reply hides the view instead of showing a bare label.
		if (listViewRes.get(0).size() > 8 && !TextUtils.isEmpty(listViewRes.get(0).get(8))) {
			String strs4 = "家长回复：" + listViewRes.get(0).get(8);
			// spanhandler first replaces face tags with image spans. changeSpanStyle then adds the
			// label style to that same builder, so the image spans are kept.
			final SpannableStringBuilder sb = spanhandler(history_replay,strs4);
			history_replay.setText(changeSpanStyle(sb,0, 5));
			
		} else {
			history_replay.setVisibility(View.GONE);
		}
		// The list view is hidden after every load, whatever listRes holds.
		mNoScrollListView.setVisibility(View.GONE);
		 
		
		// Only visibility depends on the photo count. The adapter below is still set, and a null
		// list simply yields zero cells.
		if (piclists == null || piclists.size() == 0) { 
			noScrollgridview.setVisibility(View.GONE);
		}else{
			noScrollgridview.setVisibility(View.VISIBLE);
		}
		MyGridViewAdapter mGridViewAdapter = new MyGridViewAdapter(piclists);
		noScrollgridview.setAdapter(mGridViewAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int gposition, long id) {
				Intent intent = new Intent(ManagerBabyInfoActivity.this, ImagePagerActivity.class);
				// 图片url列表及点击位置
				intent.putExtra("image_urls", piclists);
				intent.putExtra("image_index", gposition);
				startActivity(intent);

			}
		});
				
	}

	/**
	 * Builds a new builder from strs and applies blue colour, 16 dp size (the true argument means
	 * dip units) and bold over the range from begin up to end. The EXCLUSIVE_EXCLUSIVE flags keep
	 * text inserted at either edge unstyled.
	 */
	private SpannableStringBuilder changeTextStyle(String strs, int begin,
			int end) {
		SpannableStringBuilder style = new SpannableStringBuilder(strs);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.blue)), begin, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(16, true), begin, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), begin,
				end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;

	}

	/**
	 * Same three spans as changeTextStyle, but added to an existing builder so that spans already
	 * on it survive. The same instance is returned.
	 */
	private SpannableStringBuilder changeSpanStyle(
			SpannableStringBuilder style, int begin, int end) {
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.blue)), begin, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(16, true), begin, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), begin,
				end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;

	}

	private void setListenter() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mNoScrollListView.setAdapter(mListViewAdapter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flags the ServerDao as exited when the activity is destroyed.
		mServerDao.setExit(true);
	}

	private final class ListViewHolder {
		public ImageView item_img;
	}

	/**
	 * Rows inflate manager_teacherbaby_info_item and load the URL at listRes[position] through
	 * BitmapHelp. getItem and getItemId return fixed placeholders, so item lookups by id are not
	 * supported.
	 */
	private class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater = LayoutInflater.from(ManagerBabyInfoActivity.this);

		@Override
		public int getCount() {

			return listRes == null ? 0 : listRes.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ListViewHolder viewHolder = null;
			// Inflates and caches the ImageView in a ListViewHolder tag only for new rows;
			// recycled rows reuse the cached lookup.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.manager_teacherbaby_info_item, null);

				viewHolder = new ListViewHolder();

				viewHolder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ListViewHolder) convertView.getTag();
			}
			// 加载图片
			BitmapHelp.getBitmapUtils(ManagerBabyInfoActivity.this).display(viewHolder.item_img, listRes[position]);

			return convertView;
		}
	}

	// 记录内容显示表情
	private SpannableStringBuilder spanhandler(final TextView gifTextView,String content) {
		// Returns the content wrapped in a builder, with each face tag covered by an animated GIF
		// span when a matching GIF asset exists, otherwise by a static PNG span. Unmatched text is
		// left as it is.
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// 正则表达式匹配字符串里的表情标记，如：#[face/png/f_static_000.png]#
		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			//tempText例如：#[face/png/f_static_000.png]#
			String tempText = m.group();
			try {
				// 取出表情编号，拼出对应的gif路径
				String num = tempText.substring("#[face/png/f_static_".length(),tempText.length() - ".png]#".length());
				String gif = "face/gif/f" + num + ".gif";
				/** 
                 * 如果open这里不抛异常说明存在gif，则显示该gif 
                 */ 
				InputStream is = getAssets().open(gif);
				sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(density,is,new AnimatedGifDrawable.UpdateListener() {
							@Override
							public void update() {
								// Each frame update asks the TextView to redraw; postInvalidate
								// can be called from a non-UI thread.
								gifTextView.postInvalidate();
							}
						})), m.start(), m.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				is.close();
			} catch (Exception e) {
				//否则，说明后缀名不是gif,应该是png  
                String png = tempText.substring("#[".length(), tempText.length() - "]#".length());
                try {
					Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(png));
					Drawable drawable = new BitmapDrawable(bitmap);      
					// Static faces are drawn as a 25 dp square aligned to the text bottom,
					// whatever the bitmap's own size.
					drawable.setBounds(0, 0, (int) (25*density), (int) (25*density));
					ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM); 
					sb.setSpan(span, m.start(), m.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IOException e1) {
					e1.printStackTrace();
				}   
				e.printStackTrace();
			} 
		}
		return sb;
	}
	
	private final class GridViewHolder {
		public ImageView item_grida_image;
	}
	//照片墙
	private class MyGridViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater = LayoutInflater.from(ManagerBabyInfoActivity.this);
		private ArrayList<String> picArrayList;

		public MyGridViewAdapter(ArrayList<String> picArrayList) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			GridViewHolder viewHolder = null;
			// Holder recycling works the same way as in ListViewAdapter: the lookup is done once
			// per inflated cell.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.interactive_publish_grida, null);

				viewHolder = new GridViewHolder();

				viewHolder.item_grida_image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GridViewHolder) convertView.getTag();
			}
			// 加载图片
			BitmapHelp.getBitmapUtils(ManagerBabyInfoActivity.this)
					.display(viewHolder.item_grida_image,
							picArrayList.get(position));

			return convertView;
		}
	}

}
