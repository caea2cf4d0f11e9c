/*
 * Holds one read marker: which item it points at and whether that item has been read, with state
 * the only field given an accessor.
 */
package com.lorvaren.xuanr_preschooledu_leader.entities;

/**
 * 已读标记，activityid 如 "A"+活动id、"R"+推荐id、"Mail"+信件id，state "0" 未读 "1" 已读
 */
public class ActivityMessage {
	public int id;
	public String activityid;
	public String state;

	public String getState() {
		return state;
	}

	@Override
	public String toString() {
		return "ActivityMessage [id=" + id + ", activityid=" + activityid + ", state=" + state + "]";
	}
}
