/*
 * Supplies rows for a share-platform picker: each row inflates share_item and shows the icon and
 * label at the same position in two parallel arrays. The constructor flag chooses the six-entry
 * arrays or the seven-entry ones that add a delete entry at the end.
 */
package com.lorvaren.xuanr_preschooledu_leader.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;

public class ShareAdapter extends BaseAdapter {

	// 分享平台名称的数组
	private static String[] shareNames = new String[] { "腾讯微博", "微信", "微信朋友圈", "QQ",
			"QQ空间", "新浪微博" };
	private static String[] shareNames2 = new String[] { "腾讯微博", "微信", "微信朋友圈", "QQ",
		"QQ空间", "新浪微博", "删除"};

	// 默认位图的数组
	private int[] shareIcons = new int[] { R.drawable.share_icon_39,
			R.drawable.share_icon_45, R.drawable.share_icon_42,
			R.drawable.share_icon_50, R.drawable.share_icon_51,
			R.drawable.share_icon_52 };
	
	private int[] shareIcons2 = new int[] { R.drawable.share_icon_39,
			R.drawable.share_icon_45, R.drawable.share_icon_42,
			R.drawable.share_icon_50, R.drawable.share_icon_51,
			R.drawable.share_icon_52, R.drawable.del_03 };

	private LayoutInflater inflater;
	
	
	/**
	 * Set once in the constructor; getCount and getView both read it, so every position below
	 * getCount indexes the matching pair of arrays.
	 */
	private boolean isFlag;

	public ShareAdapter(Context context, boolean isFlag) {
		inflater = LayoutInflater.from(context);
		this.isFlag = isFlag;
	}

	@Override
	public int getCount() {
		return !isFlag ? shareNames.length : shareNames2.length;
	}

	/**
	 * getItem returns null and getItemId returns 0 for every row, so click handlers must act on
	 * the position alone.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		
		// A recycled view is reused and both its icon and title are overwritten, so nothing from
		// the earlier row remains.
		if (convertView == null) 
			convertView = inflater.inflate(R.layout.share_item, null);
		
		ImageView shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
		TextView shareTitle=(TextView) convertView.findViewById(R.id.share_title);
		shareIcon.setImageResource(!isFlag ? shareIcons[position] : shareIcons2[position]);
		shareTitle.setText(!isFlag ? shareNames[position] : shareNames2[position]);
	
		return convertView;
	}
}
