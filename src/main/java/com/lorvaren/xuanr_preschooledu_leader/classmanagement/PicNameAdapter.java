/*
 * Backs the picture-and-name lists with a mutable list of row maps. Callers fill that list through
 * getRows and then call notifyDataSetChanged. Each row reads pic for the image, loaded through
 * BitmapHelp, and name for the text.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片加名称的列表项（教师、班级、宝宝），每项取 pic 和 name
 */
public class PicNameAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty and is never reassigned, so the list returned by getRows is always the one the
	 * adapter reads.
	 */
	private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	public PicNameAdapter(Context context) {
		this.context = context;
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and both fields are reset for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.manager_teacher_item, null);
		}
		Map<String, Object> row = rows.get(position);
		BitmapHelp.getBitmapUtils(context).display((ImageView) convertView.findViewById(R.id.item_img),
				(String) row.get("pic"));
		((TextView) convertView.findViewById(R.id.item_name)).setText((String) row.get("name"));
		return convertView;
	}
}
