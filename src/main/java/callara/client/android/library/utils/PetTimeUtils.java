/*
 * Formats epoch-millisecond times and durations into display strings, and derives ages, day-part
 * checks and a zodiac index from calendar fields. Most formatters read fields from a Calendar in
 * the default time zone and return an empty string if formatting throws. The relative-time text
 * comes from timeFormatForDynamic, which sorts the elapsed seconds into buckets using the
 * second-based constants; timeFormat(long) adds an English suffix to it. Age helpers compare year,
 * month and day fields of now and the birth time rather than dividing elapsed milliseconds.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import dravidor.client.android.controller.R;

public class PetTimeUtils {

	/**
	 * Units are seconds, not milliseconds, so callers must convert first; MONTH and YEAR are fixed
	 * 30- and 365-day lengths, not calendar months or years.
	 */
	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long WEEK = 7 * DAY;
	private static final long MONTH = 30 * DAY;
	private static final long YEAR = 365 * DAY;

	/**
	 * 按 date_format_5 格式化时间
	 */
	public static String timeFormat5(long time) {
		try {
			Calendar cl = Calendar.getInstance();
			cl.setTimeInMillis(time);
			// The pattern comes from a string resource, so the output can differ by locale; an
			// invalid pattern makes SimpleDateFormat throw, and the catch turns that into "".
			SimpleDateFormat format = new SimpleDateFormat(PetStringUtil.getString(R.string.date_format_5));
			return format.format(cl.getTime());
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Formats with a pattern the caller supplies; a null or malformed pattern returns "" instead
	 * of throwing.
	 */
	public static String timeFormat(String format, long time) {
		try {
			Calendar cl = Calendar.getInstance();
			cl.setTimeInMillis(time);
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			return dateFormat.format(cl.getTime());
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * 按 date_format_6 格式化时间
	 */
	public static String timeFormat6(long time) {
		try {
			Calendar cl = Calendar.getInstance();
			cl.setTimeInMillis(time);
			SimpleDateFormat format = new SimpleDateFormat(PetStringUtil.getString(R.string.date_format_6));
			return format.format(cl.getTime());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 将时间格式化月日
	 */
	public static String timeFormat7(long time) {
		try {
			Calendar cl = Calendar.getInstance();
			cl.setTimeInMillis(time);
			SimpleDateFormat format = new SimpleDateFormat("MM-dd");
			return format.format(cl.getTime());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 将时间格式化时:分:秒
	 */
	public static String timeFormat8(long time) {
		// Takes milliseconds and truncates to whole seconds; hours are not capped at 24. Example:
		// 3725000 ms gives 3725 s, which is 1 h, 2 min, 5 s, so the result is "01:02:05". Zero,
		// negative values and values under 1000 give "00:00:00".
		long timeTemp = time / 1000;
		if (timeTemp > 0) {
			long hour = timeTemp / 3600;
	        long minute = timeTemp % 3600 / 60;
	        long second = timeTemp % 60;
	        return (hour<10?"0"+hour:""+hour) + ":" + (minute<10?"0"+minute:""+minute) + ":" + (second<10?"0"+second:""+second);
		}
		return "00:00:00";
	}
	
	/**
	 * 将时间格式化月日时分
	 */
	public static String timeFormat9(long time) {
		try {
			Calendar cl = Calendar.getInstance();
			cl.setTimeInMillis(time);
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
			return format.format(cl.getTime());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取对应的时间
	 */
	public static String timeFormat(long createtime) {
		String timeFormat = timeFormatForDynamic(createtime);
		// The " ago" suffix is added only when the app language is English, and never to the
		// "right now" text, because that text already stands alone.
		if (LanguageUtil.isCurrentUseEnglish() && !PetStringUtil.getString(R.string.right_now).equals(timeFormat)) {
			String time = timeFormat + " ago";
			return time;
		} else {
			return timeFormat;
		}
	}

	/**
	 * 获取年份
	 */
	public static int getYear(long createtime) {
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(createtime);
		int y = cl.get(Calendar.YEAR);
		return y;
	}

	/**
	 * 获取对应的时间
	 * 刚刚，1小时内显示x分钟前，24小时内显示x小时前,一周内显示x天前,30天内显示x周前,365天内显示x月前,超过365天显示x年前
	 */
	public static String timeFormatForDynamic(long createtime) {
		// delta is in whole seconds. A creation time in the future gives a negative delta, which
		// falls into the "right now" bucket.
		long nowTime = System.currentTimeMillis();
		long delta = (nowTime - createtime) / 1000;

		final String str;
		if (delta < 1 * MINUTE) {
			str = PetStringUtil.getString(R.string.right_now);
		} else if (delta < 60 * MINUTE) { //1小时内显示x分钟前
			str = delta / MINUTE + PetStringUtil.getString(R.string.m_ago);
		} else if (delta < 24 * HOUR) { //24小时内显示x小时前
			// Example: 90 minutes ago gives delta 5400, which is not under 3600 but is under
			// 86400, so the text is 5400 / 3600 = 1 followed by the hours-ago suffix.
			str = delta / HOUR + PetStringUtil.getString(R.string.h_ago);
		} else if (delta < 7 * DAY) { //一周内显示x天前
			str = delta / DAY + PetStringUtil.getString(R.string.d_ago);
		} else if (delta < 30 * DAY) {
			long weekNum = delta / WEEK;
			// Delta from 28 up to 30 days gives weekNum 4, which shows the single "a month ago"
			// text instead of "4 weeks".
			if(weekNum >= 4){
				str = PetStringUtil.getString(R.string.a_month_ago);
			} else {
				str = weekNum + PetStringUtil.getString(R.string.week_ago);
			}
		} else if (delta < 365 * DAY) {
			// Uses 30-day months, so 45 days gives 1; 364 days gives 12.
			str = delta / MONTH + PetStringUtil.getString(R.string.month_agp);
		} else {
			str = delta / YEAR + PetStringUtil.getString(R.string.year_ago);
		}
		return str;
	}

	/**
	 * 判断手机系统的时间设置
	 * 是否为24小时制
	 */
	public static boolean isTime24(Context context) {
		String result = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
		// If the system setting is null or empty, the method treats the clock as 12-hour.
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		return result.equals("24");
	}

	/**
	 * 将时间转换成聊天用的文本信息，16:04格式
	 */
	public static String timeFormatToChat(Context context, long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		int minute = calendar.get(Calendar.MINUTE);
		String strHour = "";
		// In 24-hour mode the hour is zero-padded to two digits. Otherwise the hour gets a morning
		// or afternoon prefix. Hours 13 to 21 become "下午0" plus hour minus 12, so 15 gives "下午03".
		// Hour 12 stays in the morning branch as "上午12".
		if (isTime24(context)) {
			if (hour < 10) {
				strHour = "0" + hour;
			} else {
				strHour = hour + "";
			}
		} else if (hour < 10) {
			strHour = "上午0" + hour;
		} else if (hour <= 12) {
			strHour = "上午" + hour;
		} else if (hour < 22) {
			strHour = "下午0" + (hour - 12);
		} else {
			strHour = "下午" + (hour - 12);
		}

		String strMinute = "";
		if (minute < 10) {
			strMinute = "0" + minute;
		} else {
			strMinute = minute + "";
		}
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		if (currentYear == year) {
			int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
			if (currentMonth == month) {
				int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				if (currentDay == day) {
					return strHour + ":" + strMinute;
				}
				// The "yesterday" case is reached only inside the same year and month, when
				// today's day of month is exactly one more than the message's day.
				int yestoryDay = day + 1;
				if (currentDay == yestoryDay) {
					return "昨天 " + strHour + ":" + strMinute;
				}
				// Calendar.MONTH is zero-based, so one is added before it is shown.
				return (month + 1) + "月" + day + "日 " + strHour + ":" + strMinute;
			} else {
				return (month + 1) + "月" + day + "日 " + strHour + ":" + strMinute;
			}
		} else {
			return year + "年" + (month + 1) + "月" + day + "日 " + strHour + ":" + strMinute;
		}
	}

	public static String getPetAge(long birthDay) {
		String ageText = "";
		// A zero birth time is treated as unset and shown as one month old.
		if (birthDay == 0) {
			return String.format(PetStringUtil.getString(R.string.pet_text_1127), 1);
		}
		Calendar calendar = Calendar.getInstance();
		int cYear = calendar.get(Calendar.YEAR);
		int cMonth = calendar.get(Calendar.MONTH);
		int cDay = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.setTimeInMillis(birthDay);
		int bYear = calendar.get(Calendar.YEAR);
		int bMonth = calendar.get(Calendar.MONTH);
		int bDay = calendar.get(Calendar.DAY_OF_MONTH);
		int ageYear = cYear - bYear;
		int ageMonth = cMonth - bMonth;
		int ageDay = cDay - bDay;

		// The year difference drops by one when this year's birthday has not come yet. That
		// happens when the current month is earlier than the birth month, or is the same month
		// with an earlier day.
		if (cMonth <= bMonth) {
			if (cMonth == bMonth) {
				if (ageDay < 0) {
					--ageYear;
				}
			} else {
				--ageYear;
			}
		}

		// A birth time in the future leaves a negative age and is shown as one month.
		if (ageYear < 0) {
			ageText = String.format(PetStringUtil.getString(R.string.pet_text_1127), 1);
		} else if (ageYear == 0) {
			// Example with Calendar month indexes: birth month 10, day 20, and now month 1, day 5
			// of the next year. ageYear falls to 0. ageDay is -15, so ageMonth is 1 - 10 - 1 =
			// -10, then +12 gives 2. A result of 0 is raised to 1.
			if (ageDay < 0) {
				--ageMonth;
			}
			if(ageMonth < 0 ){
				ageMonth += 12;
			}
			if(ageMonth <= 0){
				ageMonth = 1;
			}
			ageText = String.format(PetStringUtil.getString(R.string.pet_text_1127), ageMonth);
		} else {
			ageText = String.format(PetStringUtil.getString(R.string.pet_text_812), ageYear);
		}
		return ageText;
	}

	public static String getPetAge(int ageMonth) {
		String ageYear;
		// Ages of 1 to 11 months are shown in months. Above 12, whole years are shown, so 30 gives
		// 2. Exactly 12, zero and negative values all fall through to "1 year".
		if(ageMonth >= 1 && ageMonth < 12){
			ageYear = String.format(PetStringUtil.getString(R.string.pet_text_1127), ageMonth);
		} else if(ageMonth > 12){
			ageYear = String.format(PetStringUtil.getString(R.string.pet_text_1189), ageMonth/12);
		} else {
			ageYear = String.format(PetStringUtil.getString(R.string.pet_text_1189), 1);
		}

		return ageYear;
	}

	public static int getPetAgeJustMonth(long birthDay){
		int ageMonth = 1;
		Calendar calendar = Calendar.getInstance();
		int cYear = calendar.get(Calendar.YEAR);
		int cMonth = calendar.get(Calendar.MONTH);
		calendar.setTimeInMillis(birthDay);
		int bYear = calendar.get(Calendar.YEAR);
		int bMonth = calendar.get(Calendar.MONTH);
		// Counts month boundaries and ignores the day of month. Example with month indexes: birth
		// month 10 of last year and now month 1 gives 1 - 10 + 12 = 3. The absolute value makes
		// future births positive, and a result of 0 becomes 1.
		ageMonth = cMonth - bMonth;

		ageMonth += (cYear - bYear) * 12;
		if(ageMonth != 0) {
			ageMonth = Math.abs(ageMonth);
		}else {
			ageMonth = 1 ;
		}
		return ageMonth;
	}

	public static String getPlayTime(long time) {
		String formate;

		// time is in seconds here, compared against HOUR (3600) and then scaled to milliseconds
		// for formatting. Using GMT makes the formatter print the duration itself, not a local
		// clock time. Example: 3725 gives "01:02:05", and 125 gives "02:05".
		boolean isHourValid = (time > (HOUR)) ? true : false;
		if (isHourValid) {
			formate = "HH:mm:ss";
		} else {
			formate = "mm:ss";
		}

		SimpleDateFormat format = new SimpleDateFormat(formate);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		return format.format(time * 1000);
	}
	
	public static String getVideoTimeString(long time) {
		String formate;

		// Unlike getPlayTime, time here is already in milliseconds, so the one-hour threshold is
		// multiplied by 1000.
		boolean isHourValid = (time > (HOUR * 1000)) ? true : false;
		if (isHourValid) {
			formate = "HH:mm:ss";
		} else {
			formate = "mm:ss";
		}

		SimpleDateFormat format = new SimpleDateFormat(formate);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		return format.format(time);
	}
	
	public static boolean isNight() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Night means local hours 0 to 5 and 18 to 23.
		return hour < 6 || hour >= 18;
	}
	
	public static String getMonthAndDate(Calendar calendar) {
		String monthAndDate = "";
		int month = calendar.get(Calendar.MONTH);
		month = month + 1;
		// The month is made one-based, and neither part is padded. Example: month index 2 and day
		// 7 give "3.7".
		monthAndDate += month + ".";
		int day = calendar.get(Calendar.DATE);
		monthAndDate += day;
		return monthAndDate;
	}

	public static String getMonthAndDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));

		return getMonthAndDate(calendar);
	}

	/**
	 * 秀翔榜的时间格式
	 */
	public static String timeFormatSquareRank(long time) {
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(time);
		int day = cl.get(Calendar.DAY_OF_MONTH);
		int month = cl.get(Calendar.MONTH);
		int year = cl.get(Calendar.YEAR);
		String strDay = "";
		String strMouth = "";
		// Builds a zero-padded year-month-day text by hand, in the local time zone.
		if(day<10){
			strDay = "0" + day;
		} else {
			strDay = day +"";
		}

		int temp = month+1;
		if(temp<10){
			strMouth = "0" + temp;
		} else {
			strMouth = temp +"";
		}
		return year+"-"+strMouth+"-"+strDay;
	}

	public static int getUserAge(long birthDay) {
		int ageYear = 0;
		// An unset zero birth time returns 0, while any real birth time returns at least 1.
		if (birthDay == 0) {
			return ageYear;
		}
		Calendar calendar = Calendar.getInstance();
		int cYear = calendar.get(Calendar.YEAR);
		int cMonth = calendar.get(Calendar.MONTH);
		int cDay = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.setTimeInMillis(birthDay);
		int bYear = calendar.get(Calendar.YEAR);
		int bMonth = calendar.get(Calendar.MONTH);
		int bDay = calendar.get(Calendar.DAY_OF_MONTH);
		ageYear = cYear - bYear;
		int ageDay = cDay - bDay;

		if (cMonth <= bMonth) {
			if (cMonth == bMonth) {
				if (ageDay < 0) {
					--ageYear;
				}
			} else {
				--ageYear;
			}
		}
		if(ageYear <= 0 ){
			ageYear = 1;
		}
		return ageYear;
	}

	public static boolean isHarassTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Covers local hours 0 through 8 and hour 23.
		return hour <= 8 || hour >= 23;
	}

	public static int getHoroscope(int month, int day) {
		int result = 0;
		/*
		* 水瓶:1.20~2.18
		* 双鱼:2.19~3.20
		* 牧羊:3.21~4.19
		* 金牛:4.20~5.20
		* 双子:5.21~6.21
		* 巨蟹:6.22~7.22
		* 狮子:7.23~8.22
		* 处女:8.23~9.22
		* 天平:9.23~10.23
		* 天蝎:10.24~11.22
		* 射手:11.23~12.21
		* 魔羯:12.22~1.19
		* */
		switch (month) {
			// month is 1-based. Results 1 to 12 follow the order of the list above, with 12
			// covering both late December and early January. A month outside 1 to 12 returns 0,
			// and day is not range-checked.
			case 1:
				if(day < 20) {
					result = 12;
				} else {
					result = 1;
				}
				break;
			case 2:
				if(day < 19) {
					result = 1;
				} else {
					result = 2;
				}
				break;
			case 3:
				if(day < 21) {
					result = 2;
				} else {
					result = 3;
				}
				break;
			case 4:
				if(day < 20) {
					result = 3;
				} else {
					result = 4;
				}
				break;
			case 5:
				if(day < 21) {
					result = 4;
				} else {
					result = 5;
				}
				break;
			case 6:
				if(day < 22) {
					result = 5;
				} else {
					result = 6;
				}
				break;
			case 7:
				if(day < 23) {
					result = 6;
				} else {
					result = 7;
				}
				break;
			case 8:
				if(day < 23) {
					result = 7;
				} else {
					result = 8;
				}
				break;
			case 9:
				if(day < 23) {
					result = 8;
				} else {
					result = 9;
				}
				break;
			case 10:
				if(day < 24) {
					result = 9;
				} else {
					result = 10;
				}
				break;
			case 11:
				if(day < 23) {
					result = 10;
				} else {
					result = 11;
				}
				break;
			case 12:
				if(day < 22) {
					result = 11;
				} else {
					result = 12;
				}
				break;
			default:
				break;
		}
		return result;
	}
}
