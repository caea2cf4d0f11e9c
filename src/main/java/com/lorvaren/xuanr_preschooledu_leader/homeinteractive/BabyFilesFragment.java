/*
 * Reuses the teacher list of Manager_Teacher_Fragment and only replaces what a tapped row does.
 * The row's name and id go to ManagerBabyFilesActivity as the TITLE and id extras.
 */
package com.lorvaren.xuanr_preschooledu_leader.homeinteractive;

import android.content.Intent;

import com.lorvaren.xuanr_preschooledu_leader.classmanagement.ManagerBabyFilesActivity;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.Manager_Teacher_Fragment;

import java.util.Map;

/**
 * 学生成长档案：本园教师列表，点击查看该教师各周的成长档案
 */
public class BabyFilesFragment extends Manager_Teacher_Fragment {

	@Override
	protected void open(Map<String, Object> row) {
		Intent intent = new Intent(getActivity(), ManagerBabyFilesActivity.class);
		// The name and id values in the row map must be Strings, or these casts throw when the row
		// is tapped.
		intent.putExtra("TITLE", (String) row.get("name"));
		intent.putExtra("id", (String) row.get("id"));
		startActivity(intent);
	}
}
