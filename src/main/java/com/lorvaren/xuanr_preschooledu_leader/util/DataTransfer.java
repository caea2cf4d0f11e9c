/*
 * Holds one list of row maps in a lazily created shared instance, so one screen can set it and the
 * next screen can read it back.
 */
package com.lorvaren.xuanr_preschooledu_leader.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * 在界面之间传递不便放入Intent的数据（请假记录列表）
 */
public class DataTransfer {
	private static DataTransfer instance;
	private ArrayList<Map<String, Object>> map;

	public static DataTransfer getInstance() {
		if (instance == null) {
			instance = new DataTransfer();
		}
		return instance;
	}

	public void setMap(ArrayList<Map<String, Object>> map) {
		// Keeps the caller's list itself, so later edits to it show through.
		this.map = map;
	}

	public ArrayList<Map<String, Object>> getMap() {
		return map;
	}
}
