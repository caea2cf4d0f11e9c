/*
 * Holds a calendar date with a 1-based month and derives month facts from java.util.Calendar. Each
 * method clears a fresh Calendar and sets day 1 of the month, converting month to Calendar's
 * 0-based form. Calendar rolls out-of-range months into neighbouring years.
 */
package com.lorvaren.xuanr_preschooledu_leader.teachingprogram;

import java.util.Calendar;

/**
 * 日历中的日期，month 为 1-12
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** 今天 */
	public static CustomDate today() {
		Calendar c = Calendar.getInstance();
		return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** 前后相隔 offset 个月的那个月的第一天 */
	public CustomDate addMonths(int offset) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Month overflow is absorbed here. Month 12 with offset 1 sets Calendar month 12, which
		// becomes month 1 of the next year, and offset -1 from month 1 gives month 12 of the year
		// before.
		c.set(year, month - 1 + offset, 1);
		return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
	}

	/** 本月的天数 */
	public int daysOfMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// getActualMaximum accounts for the length of the month and leap years, so February gives
		// 28 or 29.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 本月第一天是星期几，星期日为0 */
	public int firstWeekday() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting SUNDAY gives 0..6 with
		// Sunday as 0, which is the column CalendarView uses.
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}
}
