package com.lorvaren.xuanr_preschooledu_leader.util;

/**
 * 工具方法
 */
public class Tools {

	/**
	 * 服务器对空值返回 null 或 "null"，显示为空串
	 */
	public static String isEmptyOrNull(String str) {
		return str == null || "null".equals(str) ? "" : str;
	}
}
