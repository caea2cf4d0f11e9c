/*
 * Shows the exchange list for one class circle and sends the leader's posts to the server.
 * onCreate locks portrait, builds a ServerDao and registers a broadcast receiver for two actions.
 * It then reads the stored login map and intent extras, wires the list, sends message 1007 to the
 * handler and asks for the circle's class info. Server replies go to listener objects built with
 * this activity, and delayed UI work runs through the shared handler. Face markers in text become
 * image spans, and photos are Base64-encoded before upload.
 */
package com.lorvaren.xuanr_preschooledu_leader.record;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.dialog.LoadingDialog;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.util.AudioRecorder;
import com.lorvaren.xuanr_preschooledu_leader.util.GifDrawable;
import com.lorvaren.xuanr_preschooledu_leader.util.GifImageSpan;
import com.lorvaren.xuanr_preschooledu_leader.util.PathUtil;
import com.lorvaren.xuanr_preschooledu_leader.widget.InputPanel;
import com.lorvaren.xuanr_preschooledu_leader.widget.PullRefreshListener;
import com.lorvaren.xuanr_preschooledu_leader.widget.XListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassExchangeActivity extends Activity implements
		PullRefreshListener {
	AnimationDrawable animationDrawable;
	ViewHelper viewHelper;
	ItemHelper itemHelper;
	InputPanel popupWindow;
	private float density;
	private LinearLayout loadingLayout2;
	private LinearLayout errorLayout;
	private AudioRecorder recordHelper;
	PlayerHelper playerHelper;

	ServerDao serverDao;

	List circleList;
	List memberList;
	List contentList;
	List pendingList;
	ArrayList tempList;
	ArrayList excludedList;

	ClassAdapter adapter;
	LoadingDialog progressDialog1;
	XListView listView;
	MediaPlayer mediaPlayer;
	private int leftIndex = 0, rightIndex = 1;
	boolean initialized;
	private long timeout = 60, lastTime = 0, lastClickTime = 0;
	String userId, sessionId, userName, userPicture, pictureFileName,
			circleId, pendingFileName, pendingFileContent;
	int pageIndex, pendingIndex;

	private LinearLayout backLayout;

	private TextView titleView;

	private ImageView backImage;

	private String circleName;

	private ImageView iv_background;
	private Map tk;

	String shareText = "这是我的分享测试数据！~我只是来酱油的！~请不要在意 好不好？？？？？";
	String shareImageUrl = "http://share-image.example/wp-content/uploads/2014/02/10060381306b675f5c5.jpg";
	String shareTitle = "示例公司";
	String shareUrl = "www.baidu.com";// url

	InputMethodManager inputMM;// 软键盘

	/**
	 * Finds each marker of exactly three digits in str, such as "#[face/png/f_static_012.png]#".
	 * It spans the marker with an animated gif from assets, or with a static png if the gif fails,
	 * so the marker text itself stays in the builder under the image.
	 */
	private SpannableStringBuilder buildFaceText(TextView textView, String str) {
		SpannableStringBuilder spanStr = new SpannableStringBuilder(str);
		String topicPatternString = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern pattern = Pattern.compile(topicPatternString);
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()) {
			String key = matcher.group();
			InputStream is = null;
			GifDrawable gifDrawable = null;
			// Strips the fixed prefix and suffix, so "#[face/png/f_static_012.png]#" gives "012"
			// and the asset "face/gif/f012.gif".
			String tempText = key.substring("#[face/png/f_static_".length(),
					key.length() - ".png]#".length());
			String gif = "face/gif/f" + tempText + ".gif";
			try {
				is = getAssets().open(gif);
				// FaceLoadCallback is bound to textView, so each animated face holds the view it
				// was built for.
				gifDrawable = new GifDrawable(density, is,
						new FaceLoadCallback(this, textView));
				spanStr.setSpan(new GifImageSpan(gifDrawable),
						matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				is.close();

			} catch (Exception e) {
				// no gif for this face, fall back to the static png
				String png = key.substring("#[".length(),
						key.length() - "]#".length());
				// The png path is the marker without "#[" and "]#", for example
				// "face/png/f_static_012.png".
				try {
					is = getAssets().open(png);
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					Drawable drawable = new BitmapDrawable(bitmap);
					// A square of 25 dp, so on a density of 2.0 it is 50 by 50 pixels.
					drawable.setBounds(0, 0, (int) (25 * density),
							(int) (25 * density));
					spanStr.setSpan(new ImageSpan(drawable,
							ImageSpan.ALIGN_BOTTOM), matcher.start(),
							matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				} catch (IOException e1) {
					// If the png also fails, no span is set and the raw marker text shows.
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return spanStr;
	}

	/**
	 * Decodes the whole string before opening the file, so bad Base64 throws
	 * IllegalArgumentException to the caller. Write errors are only printed, and the File is still
	 * returned. A null filePath makes new File throw inside the try, which leaves the result null.
	 */
	public static File saveBase64ToFile(String content, String filePath) {
		BufferedOutputStream bos = null;
		byte[] bytes = Base64.decode(content, Base64.DEFAULT);
		File file = null;
		try {
			file = new File(filePath);
			FileOutputStream fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					// Closing the buffered stream flushes it and also closes the FileOutputStream
					// under it.
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	public static String fileToBase64(File file) throws IOException {
		FileInputStream inputFile = new FileInputStream(file);
		// The buffer is sized from file.length() and filled by a single read call. Base64.DEFAULT
		// adds line breaks to the encoded text.
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	/** 发说说时传递照片 **/
	private void addPhotoToServer(final int index, final String path) {
		// Builds the file from PathUtil.getFilePath(path). It encodes that file, deletes it, then
		// posts it with the class id taken from the "id" entry of circleList at index.
		String timestamp = PathUtil.getFilePath(path);
		File file = new File(timestamp);
		// Drops the extension, so "123.jpg" becomes "123". A path with no "." throws
		// StringIndexOutOfBoundsException here, outside the try.
		String str = path.substring(0, path.lastIndexOf("."));
		String classid = (String) ((Map) circleList.get(index)).get("id");
		try {
			String fileStr = fileToBase64(file);
			file.delete();
			// The name, content and index are kept in fields so they outlive this call while
			// circleListener waits for the reply.
			pendingFileName = str;
			pendingFileContent = fileStr;
			pendingIndex = index;
			List frlist = new ArrayList();
			List flist = new ArrayList();
			serverDao.UserBabySpeakCircle(str, classid, circleId, userId,
					userName, "2", "2", fileStr, "2", pictureFileName, frlist,
					flist, userId, sessionId, circleListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshLater(final Context context) {
		// A zero delay still defers the refresh until the handler's looper reaches it, after the
		// current message finishes.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		}, 0);
	}

	/**
	 * Linear scan with equals. An empty excludedList gives false, and a null classId throws
	 * NullPointerException.
	 */
	private boolean isClassExcluded(String classId) {
		boolean isExcluded = false;
		for (int i = 0; i < excludedList.size(); i++) {
			if (classId.equals(excludedList.get(i))) {
				isExcluded = true;
				break;
			}
		}
		return isExcluded;
	}

	/**
	 * These listeners are built when the activity object is constructed, before onCreate sends any
	 * request.
	 */
	ServerDao.RequestListener classListListener = new ClassListListener(this);
	ServerDao.RequestListener circleListener = new CircleListener(this);
	ServerDao.RequestListener memberListener = new MemberListener(this);

	/**
	 * Must run after setContentView, since it looks up views, and before any request that needs
	 * userId, sessionId or circleId.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		listView = (XListView) findViewById(R.id.class_exchange_listView);
		backImage = (ImageView) findViewById(R.id.img_back);
		backLayout = (LinearLayout) findViewById(R.id.title_back);
		loadingLayout2 = (LinearLayout) findViewById(R.id.loading_2);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		iv_background = (ImageView) findViewById(R.id.titlebar_bg);
		recordHelper = new AudioRecorder();

		circleList = new ArrayList();
		memberList = new ArrayList();
		contentList = new ArrayList();
		pendingList = new ArrayList();
		tempList = new ArrayList();
		excludedList = new ArrayList();
		adapter = new ClassAdapter(this);
		tk = AccessTokenKeeper.readAccessToken(this);
		userId = (String) tk.get("USERID");
		sessionId = (String) tk.get("SESSION");
		userName = (String) tk.get("name");
		userPicture = (String) tk.get("picture");
		// Keeps the part after the last "/", so ".../img/a.png" gives "a.png". Without a "/",
		// lastIndexOf is -1 and the whole string is kept.
		int index1 = userPicture.lastIndexOf("/") + 1;
		pictureFileName = userPicture.substring(index1);
		circleId = this.getIntent().getStringExtra("circleid");
		circleName = this.getIntent().getStringExtra("circleName");
		titleView.setText(circleName);

		// Set only once views, lists, adapter and identity are all ready.
		initialized = true;
	}

	private void setListeners() {
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});
		// Pull-to-load and pull-to-refresh are off, so onRefresh and onLoadMore run only if
		// something else enables them.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);// XListView上拉下拉
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));

	}

	/**
	 * The receiver is registered in onCreate and unregistered in onDestroy, so it only gets
	 * broadcasts while the activity exists.
	 */
	private BroadcastReceiver updateReceiver = new UpdateReceiver(this);

	/** 隐藏键盘 **/
	public void hideKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not the hidden state and
		// some view has focus. It uses the token of popupWindow.inputView, so popupWindow must
		// already be set.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(popupWindow.inputView
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onRefresh() {
		// Sends message 1001 after three seconds, and onLoadMore sends 1002 the same way.
		handler.sendEmptyMessageDelayed(1001, 3000);
	}

	@Override
	public void onLoadMore() {
		handler.sendEmptyMessageDelayed(1002, 3000);
	}

	protected void registerActionReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The one receiver takes both actions, so UpdateReceiver has to tell them apart.
		myIntentFilter.addAction("quanzi-action-name");
		myIntentFilter.addAction("circle-action-name");
		// 注册广播
		registerReceiver(updateReceiver, myIntentFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.class_exchange_activity);
		// Created before registerActionReceiver and initViews, so serverDao exists before any
		// later step runs.
		serverDao = new ServerDao(ClassExchangeActivity.this, false);
		density = getResources().getDisplayMetrics().density;
		registerActionReceiver();// 注册广播来监听quanzi-action-name变化
		// 初始化sdk
		ShareSDK.initSDK(this);
		initViews();
		setListeners();
		// Message 1007 is queued before the class request is sent.
		handler.sendEmptyMessage(1007);
		// Needs circleId, userId and sessionId, which initViews sets just above.
		serverDao.Leaderclasscircleinfo(circleId, "2", userId, sessionId,
				classListListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ServerDao is flagged to exit before the receiver is unregistered and the SDK is
		// stopped.
		serverDao.setExit(true);
		unregisterReceiver(updateReceiver);// 广播注销
		ShareSDK.stopSDK(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// progressDialog1 is null until some code creates it, so the null check is needed.
		if (progressDialog1 != null) {
			progressDialog1.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The player is stopped, released and nulled, so later playback must build a new one.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/** 显示内容 **/
	public void showContent(ItemHolder holder) {
		// showContent and showLoading set opposite visibility on the same three views of the
		// holder.
		holder.loadingView.setVisibility(View.GONE);
		holder.contentView.setVisibility(View.VISIBLE);
		holder.detailView.setVisibility(View.VISIBLE);
	}

	/** 显示loading **/
	public void showLoading(ItemHolder holder) {
		holder.loadingView.setVisibility(View.VISIBLE);
		holder.contentView.setVisibility(View.GONE);
		holder.detailView.setVisibility(View.GONE);
	}

	/**
	 * Built at construction, so the handler already exists when onCreate sends message 1007.
	 */
	Handler handler = new UiHandler(this);
}
