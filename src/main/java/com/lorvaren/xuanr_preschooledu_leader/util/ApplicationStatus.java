/*
 * Checks whether a process whose name exactly equals the given package name is in the system's
 * list of running app processes.
 */
package com.lorvaren.xuanr_preschooledu_leader.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用状态
 */
public class ApplicationStatus {

	/**
	 * 应用进程是否存活
	 */
	public static boolean isTopActivity(Context context, String packageName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses may return null, which counts as not running; a process named
		// with a suffix such as ":remote" never matches.
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (packageName.equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
