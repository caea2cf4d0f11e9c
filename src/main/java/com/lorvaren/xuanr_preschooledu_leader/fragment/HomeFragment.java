/*
 * Builds the home grid from the MODULES table. Each row holds a label, an icon resource, the
 * activity class to open and the page that activity should start on. The grid position is the row
 * index, so ModuleAdapter and onItemClick read the same row for a cell. A tap starts that row's
 * activity and passes its page as the "currentPosition" extra. Reordering rows moves both the cell
 * and its target, but each row must keep the same four-column layout because the casts depend on
 * it.
 */
package com.lorvaren.xuanr_preschooledu_leader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.centerdynamic.CenterDynamicActivity;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.CenterManagerFragmentActivity;
import com.lorvaren.xuanr_preschooledu_leader.homeinteractive.HomeInteractiveActivity;
import com.lorvaren.xuanr_preschooledu_leader.teacherassistant.TeacherAssistantActivity;

/**
 * 首页：各模块的入口，点击进入模块界面的对应页
 */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

	/** 模块名称、图标、模块界面、界面中的页（currentPosition） */
	private static final Object[][] MODULES = {
			{ "中心活动", R.drawable.home_centre, CenterDynamicActivity.class, 0 },
			{ "中心通知", R.drawable.home_centre, CenterDynamicActivity.class, 1 },
			{ "每日食谱", R.drawable.home_centre, CenterDynamicActivity.class, 2 },
			{ "班级花名册", R.drawable.home_manager, CenterManagerFragmentActivity.class, 0 },
			{ "各班考勤", R.drawable.home_manager, CenterManagerFragmentActivity.class, 1 },
			{ "教学计划", R.drawable.home_manager, CenterManagerFragmentActivity.class, 2 },
			{ "教师评价", R.drawable.home_interactive, HomeInteractiveActivity.class, 0 },
			{ "成长档案", R.drawable.home_interactive, HomeInteractiveActivity.class, 1 },
			{ "家长推荐", R.drawable.home_interactive, HomeInteractiveActivity.class, 2 },
			{ "内部交流", R.drawable.home_assistant, TeacherAssistantActivity.class, 0 },
			{ "教学百科", R.drawable.home_assistant, TeacherAssistantActivity.class, 1 },
	};

	/**
	 * The adapter and the click listener are both attached here, and both index MODULES by grid
	 * position.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		GridView grid = (GridView) view.findViewById(R.id.home_grid);
		grid.setAdapter(new ModuleAdapter());
		grid.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Column 2 is the target class and column 3 its page. For example, position 4 opens
		// CenterManagerFragmentActivity with currentPosition 1.
		Intent intent = new Intent(getActivity(), (Class<?>) MODULES[position][2]);
		// The cast to Integer needs column 3 to be boxed int; a different type there throws
		// ClassCastException when the cell is tapped.
		intent.putExtra("currentPosition", (Integer) MODULES[position][3]);
		startActivity(intent);
	}

	private class ModuleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return MODULES.length;
		}

		@Override
		public Object getItem(int position) {
			return MODULES[position];
		}

		@Override
		public long getItemId(int position) {
			// The id is the row index itself, matching the position that onItemClick uses.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as is, and both the icon and the label are set on every
			// call so it never keeps a previous module's content.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_grid_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.home_item_icon)).setImageResource((Integer) MODULES[position][1]);
			((TextView) convertView.findViewById(R.id.home_item_name)).setText((String) MODULES[position][0]);
			return convertView;
		}
	}
}
