/*
 * A HorizontalScrollView that shows a left arrow while content is scrolled past on the left and a
 * right arrow while content remains beyond the right edge, updating on every scroll change.
 * setSomeParam must be called first; until then showAndHideArrow returns without touching the
 * arrows.
 */
package com.lorvaren.xuanr_preschooledu_leader.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 标签栏的水平滚动条：内容在左侧或右侧超出时显示对应的箭头
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View view;
	private ImageView leftImage;
	private ImageView rightImage;
	private Activity mContext;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSomeParam(View view, ImageView leftImage, ImageView rightImage, Activity context) {
		this.mContext = context;
		this.view = view;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
	}

	/** 按当前滚动位置显示或隐藏左右箭头 */
	public void showAndHideArrow() {
		// Also skips work once the hosting activity is finishing, or before the scroll content has
		// been added.
		if (mContext == null || mContext.isFinishing() || view == null || getChildCount() == 0) {
			return;
		}
		int scrollX = getScrollX();
		// Content width minus visible width minus scroll offset: a child of 800, a view of 480 and
		// scrollX 100 give 220, so both arrows show, while scrollX 320 gives 0 and hides the right
		// arrow.
		int hiddenRight = getChildAt(0).getWidth() - getWidth() - scrollX;
		leftImage.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		rightImage.setVisibility(hiddenRight > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showAndHideArrow();
	}
}
