/*
 * Draws an AnimatedGifDrawable inside text, one frame at a time. When there is more than one
 * frame, the constructor starts a main-thread timer that advances the frame and schedules itself
 * again after that frame's delay. The drawable's UpdateListener is what prompts the text to
 * redraw.
 */
package com.lorvaren.xuanr_preschooledu_leader.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;

/**
 * 文字中的动态表情：绘制 AnimatedGifDrawable 的当前帧，并按帧时长切换到下一帧
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {
	private final AnimatedGifDrawable mDrawable;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public AnimatedImageSpan(Drawable drawable) {
		// The cast needs an AnimatedGifDrawable; any other Drawable throws ClassCastException
		// here.
		mDrawable = (AnimatedGifDrawable) drawable;
		if (mDrawable.getNumberOfFrames() > 1) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mDrawable.nextFrame();
					// Each step waits for the new frame's own duration, so frames with different
					// delays keep their timing.
					mHandler.postDelayed(this, mDrawable.getFrameDuration());
				}
			}, mDrawable.getFrameDuration());
		}
	}

	@Override
	public Drawable getDrawable() {
		// Returns the current frame, so the span's measured size comes from that frame's bounds,
		// which are the same for every frame.
		return mDrawable.getDrawable();
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable frame = getDrawable();
		canvas.save();
		// Moves the origin to x and lifts the frame so its bottom rests on the line's bottom.
		canvas.translate(x, bottom - frame.getBounds().bottom);
		frame.draw(canvas);
		canvas.restore();
	}
}
