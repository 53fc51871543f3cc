/*
 * Static date helpers that format to fixed patterns, parse server time texts, shift dates by an
 * hour or a day, count calendar days and describe elapsed time. Each call builds a new
 * SimpleDateFormat or Calendar in the device's default zone and locale, so nothing is shared
 * between calls.
 */
package com.galbenia.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间的格式化、解析与推算，均按设备时区。
 * 服务器的时间文本为 yyyy-MM-dd HH:mm:ss。
 */
public class DateTimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static String format(String pattern, Date date) {
		// A null date yields an empty string instead of an exception.
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** MM-dd HH:mm */
	public static String format_MM_dd_HH_mm(Date date) {
		return format("MM-dd HH:mm", date);
	}

	/** yyyy-MM-dd HH:mm */
	public static String format_yyyy_MM_dd_HH_mm(Date date) {
		return format("yyyy-MM-dd HH:mm", date);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String format_yyyy_MM_dd_HH_mm_ss(Date date) {
		return format("yyyy-MM-dd HH:mm:ss", date);
	}

	/** 与服务器时间同格式：yyyy-MM-dd HH:mm:ss */
	public static String getDateString(Date date) {
		return format("yyyy-MM-dd HH:mm:ss", date);
	}

	/** 不带年份的日期：MM-dd */
	public static String getShortDateString(Date date) {
		return format("MM-dd", date);
	}

	/** 今年，如 "2024" */
	public static String getThisYear() {
		return format("yyyy", new Date());
	}

	public static Date getNowDate() {
		return new Date();
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss（也接受 yyyy-MM-dd HH:mm、yyyy-MM-dd，'/'当作'-'）；
	 * 无法解析时返回 new Date(0)，保证可比较
	 */
	public static Date getDateByString(String str) {
		if (!YCTool.isStringNull(str)) {
			String s = str.trim().replace('/', '-');
			String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
			for (String p : patterns) {
				try {
					// SimpleDateFormat.parse ignores trailing text, so the longest pattern must be
					// tried first. If date-only came first, it would accept full timestamps and
					// drop their time.
					return new SimpleDateFormat(p).parse(s);
				} catch (ParseException e) {
					// 试下一种格式
				}
			}
		}
		// Empty or unparseable text yields the epoch, so the result never needs a null check.
		return new Date(0);
	}

	/**
	 * 时间文本是否正好是 hour 点整（如 hour=8 时 "2016-06-01 08:00:00" 为true）
	 */
	public static boolean isOnTime(String tm, int hour) {
		if (tm == null || tm.length() < 16)
			return false;
		try {
			// Reads fixed positions: hour at 11–12, minute at 14–15, seconds at 17–18. "2016-06-01
			// 08:00" has only 16 characters, so its seconds count as 0 and it matches hour 8.
			int h = Integer.parseInt(tm.substring(11, 13));
			int m = Integer.parseInt(tm.substring(14, 16));
			int s = tm.length() >= 19 ? Integer.parseInt(tm.substring(17, 19)) : 0;
			return h == hour && m == 0 && s == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 两个时间相隔的自然日数（end的日期减start的日期），同一天为0
	 */
	public static int getIntervalDays(Date start, Date end) {
		return (int) (localDay(end) - localDay(start));
	}

	private static long localDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		long offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
		// The zone and DST offset at that instant turn UTC time into a local day number, and
		// floorDiv keeps pre-epoch dates correct. At UTC+8, 23:30 and 00:30 the next day differ by
		// 1 day although they are an hour apart.
		return Math.floorDiv(date.getTime() + offset, DAY);
	}

	/** 当天 08:00:00 */
	public static Date getEightAM(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** 一小时后 */
	public static Date getNextHour(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Adding to the Calendar moves one real hour, even across a DST change.
		c.add(Calendar.HOUR_OF_DAY, 1);
		return c.getTime();
	}

	/** 一天后 */
	public static Date getNextDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, 1);
		return c.getTime();
	}

	/**
	 * 距今多久：刚刚 / N分钟前 / N小时前 / N天前，超过30天显示日期 yyyy-MM-dd
	 * @param time 毫秒时间
	 */
	public static String showTimeSpan(long time) {
		long span = System.currentTimeMillis() - time;
		// A future time gives a negative span and falls into the first case. For example, 90
		// minutes becomes 1 in the hour case, since the divisions truncate.
		if (span < MINUTE)
			return "刚刚";
		if (span < HOUR)
			return span / MINUTE + "分钟前";
		if (span < DAY)
			return span / HOUR + "小时前";
		if (span < 30 * DAY)
			return span / DAY + "天前";
		return format("yyyy-MM-dd", new Date(time));
	}
}
