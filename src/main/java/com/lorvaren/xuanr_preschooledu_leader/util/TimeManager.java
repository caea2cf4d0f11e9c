/*
 * Reformats server time strings for display: every converter funnels into change, which cuts the
 * input to the pattern's length, parses it strictly and prints it with the target pattern.
 * Unparseable input comes back unchanged and null becomes an empty string, so callers always get a
 * non-null String. isToday reuses the same path to compare a server time with today's date in
 * yyyyMMdd form.
 */
package com.lorvaren.xuanr_preschooledu_leader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换。服务器的时间为 yyyy-MM-dd HH:mm:ss，食谱日期为 yyyyMMdd；
 * 无法解析的时间原样返回，null 返回空串
 */
public class TimeManager {
	private static final String SERVER = "yyyy-MM-dd HH:mm:ss";
	private static final String DAY = "yyyyMMdd";
	private static TimeManager instance;

	public static TimeManager getInstance() {
		if (instance == null) {
			instance = new TimeManager();
		}
		return instance;
	}

	private static String change(String time, String from, String to) {
		if (time == null) {
			return "";
		}
		try {
			SimpleDateFormat in = new SimpleDateFormat(from, Locale.CHINA);
			// Strict parsing makes impossible values such as month 13 fail, so they come back
			// unchanged instead of rolling over into the next year.
			in.setLenient(false);
			// The cut works because each pattern letter matches one character: "2026-12-17
			// 08:30:00.0" becomes "2026-12-17 08:30:00", and changeTimeType2 then yields
			// "2026-12-17 08:30". Input shorter than the pattern is parsed whole, fails, and is
			// returned as given.
			Date date = in.parse(time.length() > from.length() ? time.substring(0, from.length()) : time);
			return new SimpleDateFormat(to, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}

	/** 发布时间、开始时间：yyyy-MM-dd HH:mm */
	public String changeTimeType2(String time) {
		return change(time, SERVER, "yyyy-MM-dd HH:mm");
	}

	/** 生日：yyyy年MM月dd日 */
	public static String changeTimeType3(String time) {
		return change(time, SERVER, "yyyy年MM月dd日");
	}

	/** 日期：yyyy-MM-dd */
	public static String changeTimeType4(String time) {
		return change(time, SERVER, "yyyy-MM-dd");
	}

	/** yyyyMMdd 转 yyyy年MM月dd日 */
	public static String changeTimeType6(String time) {
		return change(time, DAY, "yyyy年MM月dd日");
	}

	/** 以 yyyyMMdd 开头的条目转 yyyy年MM月dd日 */
	public static String changeTimeType7(String time) {
		return change(time, DAY, "yyyy年MM月dd日");
	}

	/** 评论时间：MM-dd HH:mm */
	public static String changeTimeType_MMddHHmm(String time) {
		return change(time, SERVER, "MM-dd HH:mm");
	}

	public boolean isToday(String time) {
		// Null input gives "", which never equals today's date, so the result is false.
		return change(time, SERVER, DAY).equals(new SimpleDateFormat(DAY, Locale.CHINA).format(new Date()));
	}

	/** 今天的时间：HH:mm */
	public String changeTimeType_time_noSec(String time) {
		return change(time, SERVER, "HH:mm");
	}

	/** 其他日期：yyyy-MM-dd */
	public String changeTimeType_year(String time) {
		return change(time, SERVER, "yyyy-MM-dd");
	}

	/** 当前时间：HH:mm */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
	}
}
