/*
 * Bottom pop-up for sharing. The caller stores content with initShareParams, and showShareWindow
 * builds the grid, the cancel button and the window settings. Tapping any grid item sends the
 * stored title, text, optional image URL and link to the system share chooser as one plain-text
 * intent, then closes the pop-up.
 */
package com.lorvaren.xuanr_preschooledu_leader.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lorvaren.xuanr_preschooledu_leader.R;

/**
 * 底部弹出的分享窗口：选择平台后把分享内容交给系统的分享
 */
public class SharePopupWindow extends PopupWindow {
	private Activity activity;
	private ShareModel model;

	public SharePopupWindow(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Must be called before an item can be tapped, because share reads model without a null check.
	 */
	public void initShareParams(ShareModel model) {
		this.model = model;
	}

	public void showShareWindow() {
		View view = activity.getLayoutInflater().inflate(R.layout.share_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		gridView.setAdapter(new ShareAdapter(activity, false));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				share();
				dismiss();
			}
		});
		view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the window take touches and the back key. The transparent
		// background drawable lets it be dismissed by touching outside.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.AnimBottom);
	}

	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, model.getTitle() + "\n" + model.getText() + "\n"
				+ (model.getImageUrl() == null ? "" : model.getImageUrl() + "\n") + model.getUrl());
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
