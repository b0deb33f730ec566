/*
 * Converts epoch milliseconds into formatted strings and calendar fields, and turns calendar
 * fields back into milliseconds. Each call builds a fresh Calendar or SimpleDateFormat, so no
 * state is shared and the default time zone shapes most results. getDayMills chains getYear,
 * getMonth and getDay into getMillsFromDate to find local midnight.
 */
package callara.client.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 和时间有关的一些方法集合.
 *
 */
public class TimeUtils {
	
	/**
     * 一天的时间毫秒数
     */
	public static final long ONE_DAT_TIME_MILLS = 24 * 60 * 60 * 1000L;

    private TimeUtils() {}

    /**
	 * 此方法是返回一个GMT格式的时间字符串
	 * 
	 * @return GMT格式的时间字符串
	 */
	public static String formatGMTTime(long timeMills) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Formatting in GMT shows a duration as clock time with no zone shift: 3723000 ms
			// gives 01:02:03. HH wraps, so 90000000 ms (25 hours) gives 01:00:00.
			return formatter.format(timeMills);
		} catch (Exception e) {
			return "00:00:01";
		}
	}
	
	/**
	 * 时间戳转成时间
	 */
	public static String formatTime(long timeMills) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			// Uses the default zone, so the same value can print differently on devices in
			// different zones.
			return formatter.format(timeMills);
		} catch (Exception e) {
			return "00:00:01";
		}
	}
		
	
	/**
	 * 
	 * 
	 * 返回给定时间当天00:00的毫秒值
	 */
	public static long getDayMills(long timeMills) {
		// Round-trips through the local year, month and day, so the result is the start of that
		// local day as parsed by getMillsFromDate.
		return getMillsFromDate(getYear(timeMills), getMonth(timeMills), getDay(timeMills));
	}
	
	public static long getMillsFromDate(int year, int month, int dayOfMonth) {
		long timeMills = 0L;
		// The fields are joined without zero padding, and MM and dd still parse one-digit values.
		// Default lenient parsing rolls out-of-range parts over, so month 13 lands in January of
		// the next year.
		String dateStr = year + "-" + month + "-" + dayOfMonth;
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
			timeMills = date.getTime();
		} catch (ParseException e) {
			// A ParseException leaves timeMills at 0, so callers get the epoch instead of an
			// error.
			e.printStackTrace();
		}
		return timeMills;
	}

	/**
	 * 
	 * 此方法参数是时间的毫秒数
	 * 
	 * 返回一个格式为yyyy-MM-dd的时间格式字符串
	 * 
	 * @return 时间格式化字符串
	 */
	public static String timeFormat3(long timeMills) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMills);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			return formatter.format(calendar.getTime());
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String timeFormat5(long timeMills) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMills);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			return formatter.format(calendar.getTime());
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String timeFormat(String pattern, long timeMills) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMills);
			// An invalid pattern makes this constructor throw, which yields the empty string.
			SimpleDateFormat formatter = new SimpleDateFormat(pattern);
			return formatter.format(calendar.getTime());
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String timeFormat6(long timeMills) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeMills);
			SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
			return formatter.format(calendar.getTime());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 
	 * 此方法是返回给定时间的年份
	 */
	public static int getYear(long timeMills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMills);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 
	 * 此方法是返回给定时间的月份
	 */
	public static int getMonth(long timeMills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMills);
		// Calendar.MONTH counts from 0, so 1 is added to give a value from 1 to 12.
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 
	 * 此方法是返回给定时间是几号
	 */
	public static int getDay(long timeMills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMills);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getHour(long timeMills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMills);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 此方法返回当天的日期
	 * 
	 * @return yyyy-MM-dd格式的日期
	 */
	public static String timeFormatToday() {
		String currentTime = "";
		Calendar calendar = Calendar.getInstance();
	
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
	
		// Pads month and day to two digits by hand, matching the yyyy-MM-dd output of timeFormat3.
		currentTime = year + "-"
				+ (month < 10 ? "0" + month : "" + month)
				+ "-" + (day < 10 ? "0" + day : "" + day);
		return currentTime;
	}
	
	/**
	 * 获取间隔天
	 * @return 时间戳2的天数 - 时间戳1的天数
	 */
	public static long getIntervalDay(long mills1, long mills2) {
		// Shifts each time by the default zone's offset so the division counts local days.
		TimeZone zone = TimeZone.getDefault();
		long local1 = mills1 + zone.getOffset(mills1);
		long local2 = mills2 + zone.getOffset(mills2);
		// Division truncates each shifted value to a whole local day, so the result counts
		// midnights crossed, not elapsed 24-hour spans. At an offset of 28800000, mills1 0 and
		// mills2 57600000 are only 16 hours apart yet give 1.
		return local2/ONE_DAT_TIME_MILLS - local1/ONE_DAT_TIME_MILLS;
	}
	
}
