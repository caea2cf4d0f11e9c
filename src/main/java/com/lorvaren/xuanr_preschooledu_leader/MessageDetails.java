/*
 * Displays one notice whose title, time, address and content arrive as Intent string extras.
 * onCreate reads the extras before initView binds the views and initData fills them. The content
 * goes into a TextView created in code and appended to the notice_linear container. Tapping the
 * back bar finishes the activity.
 */
package com.lorvaren.xuanr_preschooledu_leader;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDetails extends Activity implements View.OnClickListener{
	private LinearLayout btnBack;//返回按钮
	private String titleStr,addressStr,timeStr,contentStr;//标题，时间，地点，内容
	
	private TextView noticeTitle, noticeTime, noticeAddress;
	private LinearLayout layoutContent;//活动内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//竖屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.centre_state_notice_detail);
		//经过Intent传过来的信息
		titleStr = getIntent().getStringExtra("TITLE");
		timeStr = getIntent().getStringExtra("TIME");
		addressStr = getIntent().getStringExtra("ADDRESS");
		contentStr = getIntent().getStringExtra("CONTENT");
		initView();
		initData();
	}
	private void initView(){
		btnBack = (LinearLayout) findViewById(R.id.centre_notice_bminfo_back);
		btnBack.setOnClickListener(this);
		
		noticeTitle= (TextView) findViewById(R.id.centre_nptice_detail_title);
		noticeTime = (TextView) findViewById(R.id.notice_time);
		noticeAddress = (TextView) findViewById(R.id.notice_address);
		layoutContent = (LinearLayout) findViewById(R.id.notice_linear);
	}
	private void initData(){
		noticeTitle.setText(titleStr);
		noticeTime.setText(timeStr);
		noticeAddress.setText(addressStr);
		// Each initData call appends another TextView to the container; it runs once, from
		// onCreate.
		TextView textView = new TextView(this);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		textView.setTextColor(getResources().getColor(R.color.biaoti));
		textView.setText(contentStr);
		// setTextSize(float) takes scaled pixels, so this is 15 sp.
		textView.setTextSize(15);
		layoutContent.addView(textView);
	}

	@Override
	public void onClick(View v) {
		// Only the back bar's id is handled; other clicks do nothing.
		switch(v.getId()){
		case R.id.centre_notice_bminfo_back://返回
			finish();
			break;
		}
	}

}
