/*
 * Settings screen for notification behaviour and logout. Toggle states and the chosen sound are
 * read from and written to AccessTokenKeeper. onCreate restores them and shows the sound's title,
 * each toggle change writes its value back, and the system ringtone picker's result is stored as a
 * URI string. The sound toggle cannot be tapped; it is set to the opposite of the mute toggle.
 * Logging out clears stored data, resets the push alias and tags, and exits the app once the push
 * service replies.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.exit.ExitApplication;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;

import java.util.HashSet;
import java.util.Set;

public class SettingActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private ToggleButton miandarao_btn,jingyin_btn,shengyin_btn,zhendong_btn;
	private View back_btn,exit,select_music;
	private TextView music_name;
	/**
	 * Currently selected sound. It preselects the picker and is replaced by each picker result.
	 */
	private Uri myUri;//铃声的路径
	/**
	 * Stored string form of the chosen sound; an empty string means none is saved.
	 */
	private  String MusicUrl;//铃声的URI
	/**
	 * Created once here and reused each time the logout prompt opens.
	 */
	private AlertDialog dlg;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.setting);
        dlg = new AlertDialog.Builder(SettingActivity.this).create();
        findView();
        // setListener restores the toggles from storage before the sound label is filled below.
        setListener();
        // An empty stored value means no sound has been saved. The label then falls back to the
        // system default ringtone. It is "无" if there is none or it cannot be opened.
        MusicUrl = AccessTokenKeeper.readSound(getApplicationContext());
        if(!TextUtils.isEmpty(MusicUrl)){
        	myUri = Uri.parse(MusicUrl);
        	Ringtone rt = RingtoneManager.getRingtone(this, myUri); // 通过URI获取到Ringtone.
        	music_name.setText(rt == null ? "无" : rt.getTitle(this));
        }else{
        	myUri  = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        	if(null != myUri){
        		Ringtone rt = RingtoneManager.getRingtone(this, myUri); // 通过URI获取到Ringtone.
	        	music_name.setText(rt == null ? "无" : rt.getTitle(this)); 
        	}else{
        		 music_name.setText("无");
        	}
        }
    }
    
    private void findView(){
    	//返回
    	back_btn = findViewById(R.id.back_btn);
    	exit = findViewById(R.id.exit);
    	//开启免打扰
    	miandarao_btn = (ToggleButton) findViewById(R.id.miandarao_btn);
    	//开启静音
    	jingyin_btn = (ToggleButton) findViewById(R.id.jingyin_btn);
    	//开启声音
    	shengyin_btn = (ToggleButton) findViewById(R.id.shengyin_btn);
    	//开启震动
    	zhendong_btn = (ToggleButton) findViewById(R.id.zhendong_btn);
    	//选择铃声
    	select_music = findViewById(R.id.select_music);
    	//铃声名称
    	music_name = (TextView) findViewById(R.id.music_name);
    }
    
    private void setListener(){
    	//返回
    	back_btn.setOnClickListener(this);
    	//退出
    	exit.setOnClickListener(this);
    	//开启免打扰
    	miandarao_btn.setOnCheckedChangeListener(this);
    	//开启静音
    	jingyin_btn.setOnCheckedChangeListener(this);
    	//开启声音
    	shengyin_btn.setClickable(false);
    	//开启震动
    	zhendong_btn.setOnCheckedChangeListener(this);
    	// The listeners are already attached, so each setChecked below that changes a toggle's
    	// state calls onCheckedChanged. That writes the same value back to storage, and restoring
    	// mute this way also sets the sound toggle again.
    	Context context = getApplicationContext();
    	// Sound is shown as the inverse of mute: a stored mute of true shows sound off.
    	if(AccessTokenKeeper.readMute(context)){
    		shengyin_btn.setChecked(false);
    	}else{
    		shengyin_btn.setChecked(true);
    	}
    	jingyin_btn.setChecked(AccessTokenKeeper.readMute(context));
    	zhendong_btn.setChecked(AccessTokenKeeper.readShake(context));
    	//免打扰的按钮
    	miandarao_btn.setChecked(AccessTokenKeeper.readDisturb(context));
    	//选择铃声
    	select_music.setOnClickListener(this);
    	//铃声名字
    	music_name.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.select_music://设置铃声
			onChooseSound();
			break;
		case R.id.exit://退出当前账户
			showExitAlert();
			break;
		default:
			break;
		}
	}
	
	  /**
     * 退出当前的登录账号
     */
    private void showExitAlert() {
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.exit_dialog);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored data is cleared first, then JPush is given an empty alias and an empty
				// tag set. The app exits only inside the callback, so it stays open until JPush
				// answers, whatever the result code.
				AccessTokenKeeper.clear(getApplicationContext());
				Set<String> tagSet3 = new HashSet<String>();
				JPushInterface.setAliasAndTags(SettingActivity.this, "",
						tagSet3, new TagAliasCallback() {
							@Override
							public void gotResult(int resCode, String alias,
									Set<String> tags) {
								// Result code 0 means the alias and tags were set; any other code
								// is logged as a failure.
								if (0 == resCode) {
									Log.i("INFO", "别名和标签设置成功,原别名：" + alias
											+ ",原标签：" + tags);
								} else {
									Log.i("INFO", "别名和标签设置失败，错误代码：" + resCode);
								}
								// 退出应用
								ExitApplication.getInstance().exit();
							}
						});
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.miandarao_btn://免打扰
			AccessTokenKeeper.writeDisturb(getApplicationContext(), isChecked);
			break;
		case R.id.jingyin_btn://静音
			Log.i("INFO", "writeMute:"+isChecked);
			AccessTokenKeeper.writeMute(getApplicationContext(),isChecked);
			// Turning mute on turns the sound toggle off, and turning it off turns the sound
			// toggle on.
			if(isChecked){
				shengyin_btn.setChecked(false);
			}else{
				shengyin_btn.setChecked(true);
			}
			break;
		case R.id.shengyin_btn://声音
			if(isChecked){
				select_music.setClickable(true);
			}else{
				select_music.setClickable(false);
			}
			break;
		case R.id.zhendong_btn://震动
			AccessTokenKeeper.writeShake(getApplicationContext(), isChecked);
			break;
		default:
			break;
		}
		
	}
	
	 /**
     * 选择铃声
     */
    private void onChooseSound() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);// 调用android自带的铃声选择框
        // 设置显示为通知铃声类型
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置通知铃声");

        if (myUri != null) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, myUri);// 默认选好的
        }
        // Request code 0. onActivityResult checks neither the request code nor the result code, so
        // any returning result is read as a picker result.
        startActivityForResult(intent, 0);// 以等待返回结果的方式启动选择框
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        try {// 通过getParcelableExtra方法来取出铃声信息。并且根据是否有返回值来做相应的处理。
            // A null picked URI means no sound was chosen: the label shows "无" and an empty string
            // is stored, which onCreate later reads as no saved sound. Any exception in this block
            // is caught and only printed.
            myUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (myUri != null) {
            	MusicUrl = myUri.toString();
            	AccessTokenKeeper.writeSound(getApplicationContext(), MusicUrl);
            	Ringtone rt = RingtoneManager.getRingtone(this, myUri); // 通过URI获取到Ringtone.
	        	music_name.setText(rt.getTitle(this)); 
            } else {
            	music_name.setText("无");
            	AccessTokenKeeper.writeSound(getApplicationContext(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
