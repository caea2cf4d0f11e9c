/*
 * Builds a full-width bottom popup from the centre_state_sounder layout over a translucent dark
 * background. Its record button, chronometer and hint text are public fields that the caller wires
 * up and updates.
 */
package com.lorvaren.xuanr_preschooledu_leader.record;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;

/**
 * 发布留言--音频对话框
 * 
 * 
 */
public class PublishAudioPopupWindow extends PopupWindow {

	private View mMenuView;

	// 发布留言--音频--录音按钮
	public RecordButton sounderBtn;
	// 发布留言--音频--时间显示倒计时
	public Chronometer timedown;
	// 发布留言--音频--时间提示
	public TextView sounderTxt;

	/**
	 * Takes an Activity because the popup is inflated and shown in that Activity's window.
	 */
	public PublishAudioPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入对话框布局
		mMenuView = inflater.inflate(R.layout.centre_state_sounder, null);
		// 实例化按钮文本控件
		sounderTxt = (TextView) mMenuView.findViewById(R.id.sounder_text);
		// 实例化倒计时时间控件
		timedown = (Chronometer) mMenuView.findViewById(R.id.timedown);
		// 实例化音频录音按钮控件
		sounderBtn = (RecordButton) mMenuView.findViewById(R.id.sounder_btn);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// The AnimBottom style animates the popup when it is shown and dismissed.
		this.setAnimationStyle(R.style.AnimBottom);// 设置动画效果
		// Focusable but not dismissed by outside touches, so the popup stays open until the code
		// closes it.
		this.setOutsideTouchable(false);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// The background is black at alpha 0xb0 (176 of 255); adjustResize lets the popup make
		// room when the soft keyboard opens.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
