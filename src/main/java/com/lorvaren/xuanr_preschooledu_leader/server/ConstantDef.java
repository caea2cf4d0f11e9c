package com.lorvaren.xuanr_preschooledu_leader.server;

/**
 * 逻辑层实现constant定义
 */
public class ConstantDef {

	/**
	 * 分隔符
	 */
	public static final String CSplitTextMark = "\\*\\*&&\\*\\*";

}
