/*
 * Fills the shared picture-and-name list from ClassListinfoExtra using only the saved user id and
 * session. A tapped row opens Class_TProgram_Activity, with the row's id passed as classId.
 */
package com.lorvaren.xuanr_preschooledu_leader.classmanagement;

import android.content.Intent;

import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;

import java.util.Map;

/**
 * 教学活动：本园的班级列表，点击班级查看该班教师的教学活动
 */
public class Manager_Teacher_Fragment1 extends PicNameListFragment {

	@Override
	protected void request(ServerDao serverDao, Map<String, Object> map, ServerDao.RequestListener listener) {
		serverDao.ClassListinfoExtra((String) map.get("USERID"), (String) map.get("SESSION"), listener);
	}

	@Override
	protected void open(Map<String, Object> row) {
		Intent intent = new Intent(getActivity(), Class_TProgram_Activity.class);
		intent.putExtra("classId", (String) row.get("id"));
		startActivity(intent);
	}
}
