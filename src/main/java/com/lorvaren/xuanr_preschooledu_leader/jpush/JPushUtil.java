/*
 * Offers isEmpty, which counts null, "" and whitespace-only text such as "  " as empty.
 */
package com.lorvaren.xuanr_preschooledu_leader.jpush;

/**
 * 推送相关的工具方法
 */
public class JPushUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
