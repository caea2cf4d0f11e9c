/*
 * Carries one push message's fields as plain public fields with no behaviour, filled and read
 * directly by other code.
 */
package com.lorvaren.xuanr_preschooledu_leader.entities;

/**
 * 推送消息，字段名即 DbBaseParams 中的列名
 */
public class PushMessage {
	public int id;
	public String type;
	public String imgurl;
	public String title;
	public String content;
	public String comefrom;
	public String state;
	public String datetime;
}
