/*
 * Hands out one lazily created BitmapUtils image loader shared across the app.
 */
package com.lorvaren.xuanr_preschooledu_leader.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用一个图片加载器
 */
public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// The application context keeps the shared loader from holding the first caller's
			// Activity.
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
