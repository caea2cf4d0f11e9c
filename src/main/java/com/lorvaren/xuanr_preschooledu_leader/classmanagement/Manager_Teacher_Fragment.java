/*
 * Fills the shared picture-and-name list with this unit's teachers, requested by unit_id with a
 * fixed "0" argument and the saved login. A tapped teacher opens Manager_Teacher_Activity with its
 * name as TITLE and its id.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.content.Intent;

import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;

import java.util.Map;

/**
 * 教师计划：本园教师列表，点击查看该教师的教学计划
 */
public class Manager_Teacher_Fragment extends PicNameListFragment {

	@Override
	protected void request(ServerDao serverDao, Map<String, Object> map, ServerDao.RequestListener listener) {
		serverDao.teacherManager((String) map.get("unit_id"), "0", (String) map.get("USERID"),
				(String) map.get("SESSION"), listener);
	}

	@Override
	protected void open(Map<String, Object> row) {
		Intent intent = new Intent(getActivity(), Manager_Teacher_Activity.class);
		intent.putExtra("TITLE", (String) row.get("name"));
		intent.putExtra("id", (String) row.get("id"));
		startActivity(intent);
	}
}
