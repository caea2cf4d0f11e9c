/*
 * Shows one circle post with its author, time, emoji-rendered text and picture grid in a list
 * header, followed by its comments. The user can add a comment or delete the post. The post
 * arrives as a ParcelableMap extra and the login details come from AccessTokenKeeper. Server
 * callbacks pass results to the main-thread Handler as what codes: 1001 replaces the comment list,
 * 1002 clears the input and reloads comments, 1003 closes the screen, and 1004 shows a toast.
 * After a comment or a delete it broadcasts quanzi-action-name.
 */
package com.lorvaren.xuanr_preschooledu_leader.circle;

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
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.enlargepicture.ImagePagerActivity;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.util.AnimatedGifDrawable;
import com.lorvaren.xuanr_preschooledu_leader.util.AnimatedImageSpan;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.ParcelableMap;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;
import com.lorvaren.xuanr_preschooledu_leader.widget.NoScrollGridView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 话题详情：话题内容和评论，可评论、删除话题
 */
public class ClassExchangeInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Post map from the CIRCLEINFO extra; its id, pic, name, time, content and subjectpic keys
	 * fill the header.
	 */
	private HashMap<String, Object> post;
	private String circleid, postid;
	private String userid, session, name, headpicName;
	private ServerDao mServerDao;
	/**
	 * Screen density, used to size emoji images.
	 */
	private float density;

	private EditText comment_edt;
	private TextView comment_num;
	/**
	 * Each 1001 message replaces this list whole instead of appending to it. CommentAdapter reads
	 * the field on every call, so it sees the new list.
	 */
	private List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	private CommentAdapter adapter;

	/**
	 * Built on the main thread, so server results routed through it can update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// 评论列表
				comments = (List<Map<String, Object>>) msg.obj;
				// The label is followed by the size of the received list, e.g. 3 for three
				// comments.
				comment_num.setText("评论 " + comments.size());
				adapter.notifyDataSetChanged();
				break;
			case 1002:
				// 评论成功，重新获取评论
				comment_edt.setText("");
				sendBroadcast(new Intent("quanzi-action-name"));
				// Reloads with the same arguments as onCreate, so the new comment appears in the
				// list.
				mServerDao.Leaderclasscirclehuatiinfo(userid, session, "2", postid, mInfoListener);
				break;
			case 1003:
				// 删除成功
				sendBroadcast(new Intent("quanzi-action-name"));
				finish();
				break;
			case 1004:
				Toast.makeText(ClassExchangeInfoActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.class_exchange_info);
		density = getResources().getDisplayMetrics().density;
		mServerDao = new ServerDao(this, false);

		Bundle bundle = getIntent().getExtras();
		// Expects the extras to hold a ParcelableMap under CIRCLEINFO; a missing bundle or key
		// throws here.
		post = ((ParcelableMap) bundle.getParcelable("CIRCLEINFO")).getMap();
		circleid = bundle.getString("CIRCLEID");
		postid = (String) post.get("id");

		Map<String, Object> map = AccessTokenKeeper.readAccessToken(this);
		userid = (String) map.get("USERID");
		session = (String) map.get("SESSION");
		name = (String) map.get("name");
		String headpic = (String) map.get("picture");
		// Keeps only the text after the last slash, e.g. a/b/c.jpg gives c.jpg. With no slash,
		// lastIndexOf gives -1 and the whole string is kept.
		headpicName = headpic.substring(headpic.lastIndexOf("/") + 1);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		findViewById(R.id.comment_send).setOnClickListener(this);
		comment_edt = (EditText) findViewById(R.id.comment_edt);

		ListView listView = (ListView) findViewById(R.id.comment_list);
		// The header is added before setAdapter and is not selectable, so comment rows follow it.
		listView.addHeaderView(initHead(), null, false);
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);

		// First load; the result arrives through mInfoListener.
		mServerDao.Leaderclasscirclehuatiinfo(userid, session, "2", postid, mInfoListener);
	}

	@SuppressWarnings("unchecked")
	private View initHead() {
		View head = getLayoutInflater().inflate(R.layout.class_exchange_info_head, null);
		BitmapHelp.getBitmapUtils(this).display((ImageView) head.findViewById(R.id.info_headimg),
				(String) post.get("pic"));
		((TextView) head.findViewById(R.id.info_name)).setText((String) post.get("name"));
		((TextView) head.findViewById(R.id.info_time)).setText(TimeManager.getInstance().changeTimeType2(
				(String) post.get("time")));
		TextView content = (TextView) head.findViewById(R.id.info_content);
		content.setText(spanhandler(content, (String) post.get("content")));
		comment_num = (TextView) head.findViewById(R.id.info_comment_num);

		// subjectpic may be absent; a null or empty list hides the grid, and getCount then gives
		// 0.
		final ArrayList<String> pics = (ArrayList<String>) post.get("subjectpic");
		NoScrollGridView gridView = (NoScrollGridView) head.findViewById(R.id.info_gridview);
		gridView.setVisibility(pics == null || pics.size() == 0 ? View.GONE : View.VISIBLE);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return pics == null ? 0 : pics.size();
			}

			@Override
			public Object getItem(int position) {
				return pics.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.interactive_publish_grida, null);
				}
				BitmapHelp.getBitmapUtils(ClassExchangeInfoActivity.this).display(
						(ImageView) convertView.findViewById(R.id.item_grida_image), pics.get(position));
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClassExchangeInfoActivity.this, ImagePagerActivity.class);
				// Passes the whole list together with the tapped index, so the viewer opens on
				// that picture.
				intent.putExtra("image_urls", pics);
				intent.putExtra("image_index", position);
				startActivity(intent);
			}
		});
		return head;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.comment_send:
			String content = comment_edt.getText().toString();
			// Empty input only shows a toast, and no request is sent.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "不能为空！", Toast.LENGTH_SHORT).show();
				break;
			}
			// The name is the user id followed by a timestamp; SSSS pads milliseconds to four
			// digits, so 45 ms prints as 0045.
			String fileName = userid + new SimpleDateFormat("yyyyMMddHHmmssSSSS").format(new Date());
			// On success the ResultListener posts 1002, which clears the input and reloads the
			// comments.
			mServerDao.UserBabySpeakCircle(fileName, postid, circleid, userid, name, "2", "1", content, "2",
					headpicName, new ArrayList<String>(), new ArrayList<String>(), userid, session,
					new ResultListener(1002));
			break;
		case R.id.delete_btn:
			// On success the ResultListener posts 1003, which broadcasts and finishes.
			mServerDao.DelectLeaderParentQuan(userid, session, postid, new ResultListener(1003));
			break;
		}
	}

	/**
	 * Shared by the first load and the reload after a comment, and only posts messages. A 0000
	 * ERRORCODE sends SUCCESSFULINFO as 1001; any other code sends ERRORDESTRIPTION as a 1004
	 * toast.
	 */
	private ServerDao.RequestListener mInfoListener = new ServerDao.RequestListener() {
		@Override
		public void requestListener(Map<String, Object> mapsub) {
			if ("0000".equals(mapsub.get("ERRORCODE"))) {
				handler.obtainMessage(1001, mapsub.get("SUCCESSFULINFO")).sendToTarget();
			} else {
				handler.obtainMessage(1004, mapsub.get("ERRORDESTRIPTION")).sendToTarget();
			}
		}
	};

	/**
	 * 成功时发出 what，失败时提示
	 */
	private class ResultListener implements ServerDao.RequestListener {
		/**
		 * Message code posted when ERRORCODE is 0000.
		 */
		private int what;

		ResultListener(int what) {
			this.what = what;
		}

		@Override
		public void requestListener(Map<String, Object> mapsub) {
			if ("0000".equals(mapsub.get("ERRORCODE"))) {
				handler.sendEmptyMessage(what);
			}
			handler.obtainMessage(1004, mapsub.get("ERRORDESTRIPTION")).sendToTarget();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mServerDao.setExit(true);
	}

	/**
	 * Rows come from the comments field, so after that field is replaced only notifyDataSetChanged
	 * is needed.
	 */
	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again for each position so no old
			// values show.
			if (convertView == null) {
				convertView = LayoutInflater.from(ClassExchangeInfoActivity.this).inflate(
						R.layout.class_exchange_comment_item, null);
			}
			Map<String, Object> comment = comments.get(position);
			BitmapHelp.getBitmapUtils(ClassExchangeInfoActivity.this).display(
					(ImageView) convertView.findViewById(R.id.comment_headimg), (String) comment.get("pic"));
			((TextView) convertView.findViewById(R.id.comment_name)).setText((String) comment.get("name"));
			((TextView) convertView.findViewById(R.id.comment_time)).setText(
					TimeManager.getInstance().changeTimeType2((String) comment.get("time")));
			TextView content = (TextView) convertView.findViewById(R.id.comment_content);
			// Comment text goes through the same emoji conversion as the post body.
			content.setText(spanhandler(content, (String) comment.get("content")));
			return convertView;
		}
	}

	/**
	 * 将表情字符串转为表情：有gif显示动态表情，否则显示png
	 */
	private SpannableStringBuilder spanhandler(final TextView gifTextView, String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// Matches tokens such as #[face/png/f_static_012.png]#, with exactly three digits between
		// the fixed prefix and suffix.
		Matcher m = Pattern.compile("(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)").matcher(content);
		while (m.find()) {
			String tempText = m.group();
			try {
				// Cuts off the prefix and suffix to leave the three digits, e.g. 012, then opens
				// face/gif/f012.gif from assets.
				String num = tempText.substring("#[face/png/f_static_".length(), tempText.length() - ".png]#".length());
				InputStream is = getAssets().open("face/gif/f" + num + ".gif");
				// The update callback invalidates the TextView whenever the drawable reports a
				// change, so the gif redraws.
				sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(density, is,
						new AnimatedGifDrawable.UpdateListener() {
							@Override
							public void update() {
								gifTextView.postInvalidate();
							}
						})), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				is.close();
			} catch (Exception e) {
				// Strips #[ and ]# to get the asset path, e.g. face/png/f_static_012.png.
				String png = tempText.substring("#[".length(), tempText.length() - "]#".length());
				try {
					Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(png));
					Drawable drawable = new BitmapDrawable(bitmap);
					// Sizes the png to 25 dp square, e.g. 50 by 50 pixels at density 2.
					drawable.setBounds(0, 0, (int) (25 * density), (int) (25 * density));
					sb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IOException e1) {
					// If the png also fails to open, the token stays as plain text.
					e1.printStackTrace();
				}
			}
		}
		return sb;
	}
}
