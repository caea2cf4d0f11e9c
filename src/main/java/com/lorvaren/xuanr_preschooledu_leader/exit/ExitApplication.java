/*
 * Keeps one process-wide list of activities passed to addActivity. exit finishes every listed
 * activity, empties the list and then kills the app's own process. getInstance creates the shared
 * instance on first use.
 */
package com.lorvaren.xuanr_preschooledu_leader.exit;

import android.app.Activity;
import android.os.Process;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用管理工具类：记录打开的Activity，退出时全部关闭并结束进程
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * The list is cleared before the process is killed, so nothing keeps the finished activities
	 * reachable if killProcess is ever delayed.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		Process.killProcess(Process.myPid());
	}
}
