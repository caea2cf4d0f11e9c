/*
 * Handles broadcasts from the push SDK, branching on the intent action. For custom messages and
 * pushed notifications, it first checks that a user ID is saved. It then shows a local
 * notification unless do-not-disturb is set, stores the message in the local message table with
 * state "0", and sends one in-app broadcast chosen by content type. When a notification is opened,
 * it starts HomeActivity if the app is on top; registration, rich-push and connection events are
 * only logged. onReceive stores its context in a field first, and the notification helpers read
 * that field, so they work only after it is set.
 */
package com.lorvaren.xuanr_preschooledu_leader.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorvaren.xuanr_preschooledu_leader.HomeActivity;
import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.db.DbMessageDao;
import com.lorvaren.xuanr_preschooledu_leader.entities.PushMessage;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.util.ApplicationStatus;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	/**
	 * Reassigned at the start of every onReceive; setNotification, getDefalutIntent, getSound and
	 * getSystemDefultRingtoneUri read it instead of taking a context parameter.
	 */
	private Context context ;
	private MediaPlayer mMediaPlayer;

	/**
	 * Compares the action against each known string in turn and logs anything unmatched. The whole
	 * extras bundle is dumped to the log before any branch runs.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Must happen before any helper below is called, because they all read this field rather
		// than the parameter.
		this.context = context ;

		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			// The registration ID is only logged, not kept anywhere.
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 自定义消息标题: " + bundle.getString("cn.jpush.android.TITLE"));
			Log.d(TAG, "[MyReceiver] 自定义消息内容: " + bundle.getString("cn.jpush.android.MESSAGE"));
			Log.d(TAG, "[MyReceiver] 自定义消息附加字段: " + bundle.getString("cn.jpush.android.EXTRA"));
			Log.d(TAG, "[MyReceiver] 自定义消息内容类型: " +bundle.getString("cn.jpush.android.CONTENT_TYPE"));
			// Nothing is shown, stored or broadcast while no user ID is saved; the push is then
			// only logged.
			String userid = AccessTokenKeeper.readUserID(context);
			if (!TextUtils.isEmpty(userid)) {
				Log.i("INFO", "MyReceiver");
				// The notification is raised before the extras are parsed, so it still appears
				// when the JSON step below fails and the message is neither stored nor broadcast.
				if (!AccessTokenKeeper.readDisturb(context)) {
					Log.i("INFO", "notification");
					setNotification(bundle.getString("cn.jpush.android.TITLE"),bundle.getString("cn.jpush.android.MESSAGE"));
				}
				try {
					DbMessageDao dao = DbMessageDao.getInstance(context);
					PushMessage pushMsg = new PushMessage();
					// The receive time is kept as text in the default time zone and locale, in the
					// given pattern.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String datestr = sdf.format(new Date());
					pushMsg.title = bundle.getString("cn.jpush.android.TITLE");
					pushMsg.content = bundle.getString("cn.jpush.android.MESSAGE");
					pushMsg.datetime = datestr;
					// org.json's getString throws JSONException for an absent key, so extras
					// lacking any of imgurl, comefrom or type jump to the catch, skipping both the
					// insert and the broadcast; a key that is present but empty keeps the default
					// "".
					JSONObject tempObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					String imgurl = "";
					String comefrom = "";
					String type = "";
					if (tempObject != null) {
						if (tempObject.getString("imgurl") != null && !"".equals(tempObject.getString("imgurl"))) {
							imgurl = tempObject.getString("imgurl");
						}
						if (tempObject.getString("comefrom") != null && !"".equals(tempObject.getString("comefrom"))) {
							comefrom = tempObject.getString("comefrom");
						}
						if (tempObject.getString("type") != null && !"".equals(tempObject.getString("type"))) {
							type = tempObject.getString("type");
						}
					}
					pushMsg.imgurl = imgurl;
					pushMsg.comefrom = comefrom;
					pushMsg.state = "0";
					pushMsg.type = type;
					dao.insertMessage(pushMsg);

					// 按内容类型通知对应界面
					if ("7".equals(bundle.getString("cn.jpush.android.CONTENT_TYPE")) || "8".equals(bundle.getString("cn.jpush.android.CONTENT_TYPE"))) {
						// Exactly one broadcast follows the insert, picked by CONTENT_TYPE: "7" or
						// "8" comes here, "9" sends circle-action-name, "11"
						// center-manager-action-name, "14" home-interactive-manager-action-name.
						// Any other value, for example "3" or a missing type, sends
						// msg-action-name.
						Intent mIntent = new Intent("center-dynamic-action-name");
						context.sendBroadcast(mIntent);

					} else if ("9".equals(bundle.getString("cn.jpush.android.CONTENT_TYPE"))) {
						Intent mIntent = new Intent("circle-action-name");
						context.sendBroadcast(mIntent);

					} else if ("11".equals(bundle.getString("cn.jpush.android.CONTENT_TYPE"))) {
						Intent mIntent = new Intent("center-manager-action-name");
						context.sendBroadcast(mIntent);

					} else if ("14".equals(bundle.getString("cn.jpush.android.CONTENT_TYPE"))) {
						Intent mIntent = new Intent("home-interactive-manager-action-name");
						context.sendBroadcast(mIntent);

					} else {
						Intent mIntent = new Intent("msg-action-name");
						context.sendBroadcast(mIntent);
					}

				} catch (JSONException e) {
					// Only JSON errors are caught here; the message is lost from the local table,
					// though its notification was already shown.
					e.printStackTrace();
				}
			}
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// NOTIFICATION_ID is an int extra, so it is read with getInt; getString would give
			// null.
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(TAG, "[MyReceiver] 通知的ID: " + notifactionId);
			Log.d(TAG, "[MyReceiver] 通知的标题: " + bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
			Log.d(TAG, "[MyReceiver] 通知的内容: " + bundle.getString("cn.jpush.android.ALERT"));
			Log.d(TAG, "[MyReceiver] 通知的附加字段: " + bundle.getString("cn.jpush.android.EXTRA"));
			// Same flow as the custom-message branch, except the title comes from
			// NOTIFICATION_CONTENT_TITLE and the content from ALERT.
			String userid = AccessTokenKeeper.readUserID(context);
			if (!TextUtils.isEmpty(userid)) {
				Log.i("INFO", "MyReceiver");
				if (!AccessTokenKeeper.readDisturb(context)) {
					Log.i("INFO", "notification");
					setNotification(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"),
							bundle.getString("cn.jpush.android.ALERT"));
				}
				try {
					DbMessageDao dao = DbMessageDao.getInstance(context);
					PushMessage pushMsg = new PushMessage();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String datestr = sdf.format(new Date());
					pushMsg.title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
					pushMsg.content = bundle.getString("cn.jpush.android.ALERT");
					pushMsg.datetime = datestr;
					// Missing imgurl, comefrom or type keys throw here as well, skipping the
					// insert and the broadcast below.
					JSONObject tempObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					String imgurl = "";
					String comefrom = "";
					String type = "";
					if (tempObject != null) {
						if (tempObject.getString("imgurl") != null && !""
								.equals(tempObject.getString("imgurl"))) {
							imgurl = tempObject.getString("imgurl");
						}
						if (tempObject.getString("comefrom") != null && !""
								.equals(tempObject.getString("comefrom"))) {
							comefrom = tempObject.getString("comefrom");
						}
						if (tempObject.getString("type") != null && !""
								.equals(tempObject.getString("type"))) {
							type = tempObject.getString("type");
						}
					}
					pushMsg.imgurl = imgurl;
					pushMsg.comefrom = comefrom;
					pushMsg.state = "0";
					pushMsg.type = type;
					dao.insertMessage(pushMsg);

					// 按内容类型通知对应界面
					if ("7".equals(bundle.getString("cn.jpush.android.CONTENT_TYPE"))
							|| "8".equals(bundle.getString("cn.jpush.android.CONTENT_TYPE"))) {
						// Copy of the custom-message routing; a change to the content-type mapping
						// has to be made in both branches to keep them consistent.
						Intent mIntent = new Intent("center-dynamic-action-name");
						context.sendBroadcast(mIntent);

					} else if ("9".equals(bundle.getString("cn.jpush.android.CONTENT_TYPE"))) {
						Intent mIntent = new Intent("circle-action-name");
						context.sendBroadcast(mIntent);

					} else if ("11".equals(bundle.getString("cn.jpush.android.CONTENT_TYPE"))) {
						Intent mIntent = new Intent("center-manager-action-name");
						context.sendBroadcast(mIntent);

					} else if ("14".equals(bundle.getString("cn.jpush.android.CONTENT_TYPE"))) {
						Intent mIntent = new Intent("home-interactive-manager-action-name");
						context.sendBroadcast(mIntent);

					} else {
						Intent mIntent = new Intent("msg-action-name");
						context.sendBroadcast(mIntent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			// Hard-coded package name; it has to match the app's real package for isTopActivity to
			// report true.
			String packageName = "com.lorvaren.xuanr_preschooledu_leader" ;
			// 判断app进程是否存活
			if (ApplicationStatus.isTopActivity(context, packageName)){
				// Reached only when the app is on top; otherwise opening the notification starts
				// nothing from this receiver.
				Intent i = new Intent(context, HomeActivity.class);
				// Forwards all push extras so HomeActivity can read the opened notification's
				// data.
				i.putExtras(bundle);
				// NEW_TASK is required because the activity is started from a receiver context,
				// not from an activity. CLEAR_TOP reuses an existing HomeActivity and removes the
				// activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// Falls back to false when the extra is absent.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Each key is read with the getter matching its stored type. Bundle.getString returns null
		// for a non-string value, which is why the int and boolean keys are special-cased; any
		// other typed extra would print as null.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 前台时将自定义消息广播出去
	private void processCustomMessage(Context context, Bundle bundle) {
		if (HomeActivity.isForeground) {
			String message = bundle.getString("cn.jpush.android.MESSAGE");
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			if (!JPushUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (null != extraJson && extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {

				}

			}
			context.sendBroadcast(msgIntent);
		}
	}
	/**
	 * Builds the notification through the deprecated public-field API with a custom RemoteViews
	 * layout showing icon, title, content and current time. Vibration and sound each depend on a
	 * stored user switch read through AccessTokenKeeper.
	 */
	@SuppressWarnings("deprecation")
	private void setNotification(String title,String content){
		Log.i("INFO", "setNotification");
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The constructor's ticker text is later replaced by the tickerText assignment below; the
		// third argument is the post time.
		Notification notification = new Notification(R.drawable.app_20, "有新消息啦", System.currentTimeMillis());
		notification.contentView = new RemoteViews(context
				.getPackageName(), R.layout.notification_custom);
		notification.contentView.setImageViewResource(R.id.custom_icon,
				R.drawable.app_20);
		notification.contentView.setTextViewText(R.id.tv_custom_title, title);
		notification.contentView.setTextViewText(R.id.tv_custom_content, content);
		notification.contentView.setTextViewText(R.id.tv_custom_time,
				TimeManager.getCurrentTime());
		notification.icon=R.drawable.app_20;
		if(AccessTokenKeeper.readShake(context)){
			// Pattern in milliseconds: start at once, vibrate 300, pause 500, vibrate 700.
			notification.vibrate = new long[] { 0, 300, 500, 700 };
		}
		notification.contentIntent = getDefalutIntent(Notification.FLAG_AUTO_CANCEL);
		// Sound is added only when mute is off; vibration only when the vibrate switch is on.
		if(!AccessTokenKeeper.readMute(context)){
			Log.i("INFO", "sound:"+getSound());
			notification.sound= getSound();
		}
		notification.tickerText="您有新消息啦";
		// AUTO_CANCEL removes the notification when tapped. ONLY_ALERT_ONCE, combined with the
		// fixed ID below, means a new push that replaces a notification still showing updates it
		// without sounding or vibrating again.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		// Fixed ID 1, so each push replaces the previous notification and only the latest message
		// stays visible.
		mNotificationManager.notify(1, notification);
	}


	/**
	 * Uses the stored sound setting when it is non-empty, parsed as a URI; an empty or missing
	 * setting falls back to the system default notification sound.
	 */
	private Uri getSound() {
		String MusicUrl=AccessTokenKeeper.readSound(context);
		Uri myUri;
		if(!TextUtils.isEmpty(MusicUrl)){
			myUri = Uri.parse(MusicUrl);
		}else{
			myUri =getSystemDefultRingtoneUri();
		}
		return myUri;
	
	}

	/**
	 * Wraps an activity intent with request code 1. HomeActivity is set as the target only when
	 * isTopActivity reports the app on top; otherwise the intent carries no class.
	 */
	private PendingIntent getDefalutIntent(int flags) {
		Intent intent = new Intent();
		String packageName = "com.lorvaren.xuanr_preschooledu_leader" ;

		// 判断app进程是否存活
		if (ApplicationStatus.isTopActivity(context, packageName)){
			intent.setClass(context, HomeActivity.class);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
				intent, flags);
		return pendingIntent;
	}

	private void startAlarm() {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		String MusicUrl=AccessTokenKeeper.readSound(context);
		Uri myUri;
		if(!TextUtils.isEmpty(MusicUrl)){
			myUri = Uri.parse(MusicUrl);
		}else{
			myUri =getSystemDefultRingtoneUri();
		}
		Log.i("INFO", "~~~~"+MusicUrl+"~~~~~~"+myUri+"~~~~~~~~");
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(context, myUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mMediaPlayer != null && audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.setLooping(false);
			try {
				mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mMediaPlayer.start();
		}
	}
	 /**
	  * Asks for TYPE_NOTIFICATION, so this is the default notification sound rather than the phone
	  * ringtone; the platform returns null when none is set.
	  */
	 private Uri getSystemDefultRingtoneUri() {
	        return RingtoneManager.getActualDefaultRingtoneUri(context,
	                RingtoneManager.TYPE_NOTIFICATION);
	    }
}
