package com.lorvaren.xuanr_preschooledu_leader.homeinteractive;

import android.content.Intent;

import com.lorvaren.xuanr_preschooledu_leader.classmanagement.ManagerBabyFilesActivity;
import com.lorvaren.xuanr_preschooledu_leader.classmanagement.PicNameListFragment;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;

import java.util.Map;

/**
 * 学生成长档案：本园教师列表，点击查看该教师各周的成长档案
 */
public class BabyFilesFragment extends PicNameListFragment {

	@Override
	protected void request(ServerDao serverDao, Map<String, Object> map, ServerDao.RequestListener listener) {
		serverDao.teacherManager((String) map.get("unit_id"), "0", (String) map.get("USERID"),
				(String) map.get("SESSION"), listener);
	}

	@Override
	protected void open(Map<String, Object> row) {
		Intent intent = new Intent(getActivity(), ManagerBabyFilesActivity.class);
		intent.putExtra("TITLE", (String) row.get("name"));
		intent.putExtra("id", (String) row.get("id"));
		startActivity(intent);
	}
}
