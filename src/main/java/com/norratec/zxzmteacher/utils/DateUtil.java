/*
 * Converts between date strings, Date objects and epoch timestamps, and builds Chinese display
 * text such as weekday names and relative times like minutes or days ago. All methods are static
 * and keep no state apart from the shared SimpleDateFormat fields, which many methods use to parse
 * or print, so changing one of those patterns changes every method that uses it. Timestamps come
 * in two units: some overloads take seconds and multiply by 1000, others take milliseconds, so
 * callers must pick the overload that matches their unit. Parse failures are caught and mostly
 * become 0, null or an empty string, depending on the method.
 */
package com.norratec.zxzmteacher.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * The long suffix on the last factor makes the final multiplication run in long arithmetic.
	 * The result is 2,592,000,000 ms, which is above the int maximum.
	 */
	private static final long thirtyDays = 30 * 24 * 60 * 60 * 1000l;
	/**
	 * These formatters are shared static instances. The public ones can be used or reassigned by
	 * any caller, and the private ones are used only inside this class.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dfCN = new SimpleDateFormat("yyyy年MM月dd日");
	private static SimpleDateFormat df3 = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat df4 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static SimpleDateFormat df5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	public static SimpleDateFormat df6 = new SimpleDateFormat("yyyy/MM/dd");
	public static SimpleDateFormat df7 = new SimpleDateFormat("yyyy/M");
	private static SimpleDateFormat df8 = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat df9 = new SimpleDateFormat("MM-dd HH:mm");
	public static SimpleDateFormat df10 = new SimpleDateFormat("MM月dd号 HH:mm");
	public static SimpleDateFormat df11 = new SimpleDateFormat("yyyy年MM月dd号 HH:mm");
	public static SimpleDateFormat df12 = new SimpleDateFormat("MM/dd HH:mm");
	public static SimpleDateFormat df13 = new SimpleDateFormat("MM/dd");
	public static SimpleDateFormat df14 = new SimpleDateFormat("yyyy-M-d");
    public static SimpleDateFormat df15 = new SimpleDateFormat("yyyy-MM-dd EEE HH:mm");

	/**
	 * @param brithday  传入"2015-01-01"格式的年月日
	 * @return 到今天为止的整年数
	 */
	public static Integer getYear(String brithday) {
		String nowTime = now();
		// now() has already run, so a null or empty birthday still costs one formatting call
		// before returning 0.
		if ("".equals(brithday) || brithday == null) {
			return 0;
		}
		try {
			Date d1 = df.parse(brithday);
			Date d2 = df.parse(nowTime);
			// 日期相差的毫秒数换算为年数
			long years = (d2.getTime() - d1.getTime() + 1000000l) / (1000 * 60 * 60 * 24 * 365l);
			return (int) years;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}


	public static long formatDateLong(String date) {
		long l = 0;
		try {
			// The single-letter M and d accept one- or two-digit month and day when parsing. The
			// result is in seconds, and it stays 0 if parsing fails.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
			Date d = sdf.parse(date);
			l = d.getTime() / 1000l;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}

	public static String formatDateLong(SimpleDateFormat sdf, long seconds) {
		// formatDateLongSec takes milliseconds.
		Date date = new Date(1000l * seconds);
		return sdf.format(date);
	}

	public static String formatDateLongSec(SimpleDateFormat sdf, long millis) {
		Date date = new Date(millis);
		return sdf.format(date);
	}

	public static String formatDate(long millsTime) {
		return df.format(new Date(millsTime));
	}

	public static String formatThirtyDaysBefore(long millsTime) {
		// Subtracts a fixed 30 × 24 hours in milliseconds, not one calendar month.
		long thirtyDaysBefore = millsTime - thirtyDays;
		return df.format(new Date(thirtyDaysBefore));
	}

	public static int formatDate(String date) {
		int dateInt = 0;
		try {
			Date date1 = df2.parse(date);
			// Converts milliseconds to whole seconds. On a ParseException the method returns 0.
			dateInt = (int) (date1.getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateInt;
	}

	/**
	 * 获取昨日时间
	 */
	public static String getYestoryDate() {
		Calendar calendar = Calendar.getInstance();
		// Steps back one calendar day in the default zone. getYesterday instead subtracts a fixed
		// 24 hours.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return df.format(calendar.getTime());

	}

	public static String getTomorrowDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return df.format(calendar.getTime());
	}

	public static String formatDateLong(long seconds) {
		Date date = new Date(1000l * seconds);
		// Characters 8 to 10 of the yyyy-MM-dd text are the two-digit day of the month, such as
		// "09".
		return df.format(date).substring(8, 10);
	}

	public static String[] getFormatDate(Date date) {
		// Gives three strings in order: year, month, day.
		return df.format(date).split("-");
	}

	/**
	 * 获得当天0点0分0秒时间戳（单位：秒）
	 */
	public static long getTimeZoro() {
		long current = System.currentTimeMillis();
		long offset = TimeZone.getDefault().getOffset(current);
		// Shifts to local time, cuts off to a whole day, then shifts back. For example, with
		// current = 100,000,000 and offset = 28,800,000, the sum 128,800,000 divided by 86,400,000
		// is 1, giving 86,400,000 − 28,800,000 = 57,600,000 ms, which is 57,600 seconds.
		return ((current + offset) / (1000 * 3600 * 24) * (1000 * 3600 * 24) - offset) / 1000;
	}

    public static String now_1() {
		return df14.format(new Date());
	}

    public static boolean isNullOrBlank(String s) {
		return s == null || s.trim().equals("");
	}

	public static boolean isNullOrBlank(Short s) {
		// A value of -1 counts as blank, the same as null.
		return s == null || s == -1;
	}

	public static Date parseDate(String date) {
		Date ret = null;
		try {
			// Only the time of day is parsed with HH:mm:ss. A ParseException makes the method
			// return null.
			ret = df3.parse(date);
		} catch (ParseException e) {
		}
		return ret;
	}

	public static java.sql.Date parseSqlDate(String date) {
		java.sql.Date result = null;
		try {
			Date ret = df.parse(date);
			// Parses as yyyy-MM-dd. On failure the method returns null.
			result = new java.sql.Date(ret.getTime());
		} catch (ParseException e) {

		}
		return result;
	}

	public static Date parseUtilDate(String date) {
		Date result = null;
		try {
			Date ret = df3.parse(date);
			result = new Date(ret.getTime());
		} catch (ParseException e) {

		}
		return result;
	}

	public static void main(String[] args) {
	}

	public static String formatDate(Date date) {
		String ret = "";
		try {
			ret = df3.format(date);
		} catch (Exception e) {
		}
		return ret;
	}

	public static String formatDateCN(Date date) {
		String ret = "";
		try {
			ret = dfCN.format(date);
		} catch (Exception e) {
		}
		return ret;
	}

	public static String formatTime(Date date) {
		String ret = "";
		try {
			ret = df2.format(date);
		} catch (Exception e) {
		}
		return ret;
	}

	public static Date StringformatDate(String date) {

		Date ret = null;
		try {
			ret = df2.parse(date);

		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Rewrites yyyy-MM-dd as yyyy/MM/dd. Returns null if parsing fails.
	 */
	public static String stringFormat(String date) {
		String date1 = null;
		try {
			Date ret = df.parse(date);
			date1 = df6.format(ret);

		} catch (Exception e) {
		}
		return date1;
	}

	public static String formatDateCN(String date) {
		String ret = "";
		try {
			Date date1 = df.parse(date);
			ret = dfCN.format(date1);

		} catch (Exception e) {
		}
		return ret;
	}

	public static String formatDateKeGiao(String date) {
		String ret = "";
		try {
			Date date1 = df.parse(date);
			// yyyy/M prints the month without padding, so month 3 comes out as 3 rather than 03.
			ret = df7.format(date1);

		} catch (Exception e) {
		}
		return ret;
	}

	public static String formatDateKeGiaoForMonth(String date) {
		String ret = "";
		try {
			Date date1 = df.parse(date);
			ret = df14.format(date1);

		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 单位换算（毫秒->日期）
	 */
	public static String formatTimeToDateString(long time, SimpleDateFormat dateFormat) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Date date = calendar.getTime();

		return dateFormat.format(date);
	}

	public static String formatTimeToDateString(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Date date = calendar.getTime();
		return df8.format(date);
	}

	public static String formatTimeToDateStringCurr(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Date date = calendar.getTime();
		return df4.format(date);
	}

	public static String getWeekNameCN(Date date) {
		String ret;
		try {
			ret = "星期";
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so w − 1 indexes the character
			// table. For example, Wednesday is 4, which gives index 3 and the text 星期三. Any
			// exception gives an empty string.
			int w = cal.get(Calendar.DAY_OF_WEEK);
			String ws = "日一二三四五六";
			ret = ret + ws.charAt(w - 1);
		} catch (Exception e) {
			ret = "";
		}
		return ret;
	}

	public static String getWeekNameCN(long seconds,String formate) {
        SimpleDateFormat sdf = new SimpleDateFormat(formate);
        // The input is in seconds, and the text is prefixed with 周 rather than 星期.
        Date date = new Date(1000l * seconds);
		String ret;
		try {
			ret = "周";
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int w = cal.get(Calendar.DAY_OF_WEEK);
			String ws = "日一二三四五六";
			ret = ret + ws.charAt(w - 1);
		} catch (Exception e) {
			ret = "";
		}
		return ret;

	}

    public static String getWeekNameCN_1(Date date) {
        String ret;
        try {
            ret = "周";
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int w = cal.get(Calendar.DAY_OF_WEEK);
            String ws = "日一二三四五六";
            ret = ret + ws.charAt(w - 1);
        } catch (Exception e) {
            ret = "";
        }
        return ret;

    }

	public static boolean isNotNullOrEmpty(String str) {
		return (str != null) && !str.trim().equals("");
	}

	public static boolean isNotNullOrEmpty(Integer i) {
		// A value of -1 counts as empty, the same as null.
		return (i != null) && i != -1;
	}

	/**
	 * A String argument resolves to the String overload, so only other static types come here. Any
	 * non-null value counts as present.
	 */
	public static boolean isNotNullOrEmpty(Object obj) {
		boolean type = false;
		if (obj != null) {
			type = true;
		}
		return type;
	}

	public static String now() {
		return df.format(new Date());
	}

	public static boolean computeTime(Date current, Date target) {
		// Returns false when the two instants are equal.
		return current.after(target);
	}

	public static String formatTimeToDateString(long seconds,String formate) {
		SimpleDateFormat sdf = new SimpleDateFormat(formate);
		// The input is in seconds and is multiplied by 1000 before formatting.
		Date date = new Date(1000l * seconds);
		return sdf.format(date);
	}

	public static boolean isDifferentDay(Calendar calendar1, Calendar calendar2) {

		// The comparison uses each Calendar's own zone, which is the default zone for calendars
		// from Calendar.getInstance().
		if (calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)
				|| calendar1.get(Calendar.DAY_OF_YEAR) != calendar2
						.get(Calendar.DAY_OF_YEAR))
			return true;
		else
			return false;
	}

	public static boolean isDifferentDay(long millis0, long millis1) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(millis0);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(millis1);

		return isDifferentDay(cal1, cal2);

	}

	/**
	 * 时间戳显示时间格式，ms单位是毫秒
	 *
	 * @param ms
	 * @return
	 */
	public static String friendly_time(long ms) {

		int hour;
		String ftime = "";

		Calendar cal = Calendar.getInstance();

		if (isDifferentDay(System.currentTimeMillis(), ms)) {
			// Whole hours elapsed. When this is 0, the text falls back to minutes, with a floor of
			// 1.
			hour = (int) ((cal.getTimeInMillis() - ms) / (1000 * 60 * 60));
			if (hour == 0)
				ftime = Math.max(
						(cal.getTimeInMillis() - ms) / (1000 * 60), 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
		}

		// These day numbers count local calendar days since the epoch in the default zone. If ms is in
		// the future, days is negative and no branch below matches, so the text from the block
		// above is returned.
		long lt = (ms + TimeZone.getDefault().getOffset(ms)) / 86400000;
		long ct = (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis())) / 86400000;
		int days = (int) (ct - lt);

		// For an input 20 seconds ago, hour is 0 and minutes is 0, so the max gives "1分钟前". For 90
		// minutes ago on the same day, the text is "1小时前".
		if (days == 0) {
			hour = (int) ((cal.getTimeInMillis() - ms) / (1000 * 60 * 60));
			if (hour == 0)
				ftime = Math.max(
						(cal.getTimeInMillis() - ms) / (1000 * 60), 1)
						+ "分钟前";
			else
				ftime = hour + "小时前";
		} else if (days == 1) {
			ftime = "昨天";
		} else if (days == 2) {
			ftime = "前天";
		} else if (days > 2 && days <= 10) {
			ftime = days + "天前";
		} else if (days > 10) {
			// The two-argument overload with a formatter treats ms as milliseconds, so more than
			// ten days back prints as yyyy-MM-dd.
			ftime = formatTimeToDateString(ms, df);
		}
		return ftime;
	}

    /**
     * Runs the same steps as friendly_time and gives the same text for the same input.
     */
    public static String friendly_time1(long ms) {

        int hour;
        String ftime = "";

        Calendar cal = Calendar.getInstance();

        if (isDifferentDay(System.currentTimeMillis(), ms)) {
            hour = (int) ((cal.getTimeInMillis() - ms) / (1000 * 60 * 60));
            if (hour == 0)
                ftime = Math.max(
                        (cal.getTimeInMillis() - ms) / (1000 * 60), 1)
                        + "分钟前";
            else
                ftime = hour + "小时前";
        }

        long lt = (ms + TimeZone.getDefault().getOffset(ms)) / 86400000;
        long ct = (cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis())) / 86400000;
        int days = (int) (ct - lt);

        if (days == 0) {
            hour = (int) ((cal.getTimeInMillis() - ms) / (1000 * 60 * 60));
            if (hour == 0)
                ftime = Math.max(
                        (cal.getTimeInMillis() - ms) / (1000 * 60), 1)
                        + "分钟前";
            else
                ftime = hour + "小时前";
        } else if (days == 1) {
            ftime = "昨天";
        } else if (days == 2) {
            ftime = "前天";
        } else if (days > 2 && days <= 10) {
            ftime = days + "天前";
        } else if (days > 10) {
            ftime = formatTimeToDateString(ms, df);
        }
        return ftime;
    }

	public static String getAddDaysDate(String format, String date, int days) {
		SimpleDateFormat sdf = new SimpleDateFormat(format.toString());

		Calendar calendar = Calendar.getInstance();
		try {
			// If parsing fails, the calendar keeps the current time, so the result is today
			// shifted by the given number of days.
			calendar.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Adding to DATE carries over into month and year. For example, adding 1 to the 31st gives
		// the 1st of the next month.
		calendar.add(Calendar.DATE, days);

		return sdf.format(calendar.getTime());
	}

	/**
	 * 获取昨天
	 */
	public static String getYesterday() {
		String time = null;
		Date date = new Date();
		// A fixed 86,400,000 ms step, not one calendar day.
		long oneDay = 24 * 60 * 60 * 1000;
		Date yesterday = new Date(date.getTime() - oneDay);
		try {
			time = df.format(yesterday);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public static int getDaysByYearMonth(int year, int month) {

		Calendar a = Calendar.getInstance();
		a.set(Calendar.YEAR, year);
		// The month argument is 1-based, while Calendar.MONTH is 0-based.
		a.set(Calendar.MONTH, month - 1);
		a.set(Calendar.DATE, 1);
		// Rolling the first day back by one wraps within the same month to its last day without
		// changing the month. For example, February of a leap year gives 29.
		a.roll(Calendar.DATE, -1);
		return a.get(Calendar.DATE);
	}

}
