/*
 * Shows a read-only list in which each row has a picture, a name, a formatted time and a reason.
 * The rows come from the DataTransfer singleton rather than from the intent; only the title is
 * read from the TITLE extra.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.util.BitmapHelp;
import com.lorvaren.xuanr_preschooledu_leader.util.DataTransfer;
import com.lorvaren.xuanr_preschooledu_leader.util.TimeManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 班级请假记录：标题为班级名称，记录由 DataTransfer 传入
 */
public class Manger_KaoQinInfo_Activity extends Activity {
	private ArrayList<Map<String, Object>> leaves;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.kaoqin_info);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("TITLE"));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Read once when the screen is created, so the caller must store the list in DataTransfer
		// before starting this activity. A null list shows as empty, because getCount then returns
		// 0.
		leaves = DataTransfer.getInstance().getMap();
		((ListView) findViewById(R.id.kaoqin_list)).setAdapter(new LeaveAdapter());
	}

	private class LeaveAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return leaves == null ? 0 : leaves.size();
		}

		@Override
		public Object getItem(int position) {
			return leaves.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and all four fields are set again for each position so no
			// old values show.
			if (convertView == null) {
				convertView = LayoutInflater.from(Manger_KaoQinInfo_Activity.this).inflate(R.layout.kaoqin_info_item, null);
			}
			Map<String, Object> leave = leaves.get(position);
			BitmapHelp.getBitmapUtils(Manger_KaoQinInfo_Activity.this).display(
					(ImageView) convertView.findViewById(R.id.item_img), (String) leave.get("pic"));
			((TextView) convertView.findViewById(R.id.item_name)).setText((String) leave.get("name"));
			((TextView) convertView.findViewById(R.id.item_time)).setText(
					TimeManager.changeTimeType4((String) leave.get("time")));
			((TextView) convertView.findViewById(R.id.item_reason)).setText((String) leave.get("reason"));
			return convertView;
		}
	}
}
