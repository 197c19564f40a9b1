package com.norratec.zxzmteacher.utils;

import java.util.Calendar;

/**
 * 月历计算：闰年、某月天数、某月 1 号是星期几
 */
public class SpecialCalendar {

	/** 公历闰年：能被 4 整除且不能被 100 整除，或能被 400 整除 */
	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/** month 为 1 到 12 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 2:
			return isLeapyear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/** 某月 1 号是星期几：0 为星期日，6 为星期六；month 为 1 到 12 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
