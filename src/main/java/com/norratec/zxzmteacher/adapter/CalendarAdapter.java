/*
 * Computes the year, month and day of all 42 cells once in the constructor, so getView, findCourse
 * and getDateByClickItem only index into the three cell arrays. The shown month comes from
 * counting months and splitting the total with floor division, so forward and backward jumps of
 * any size land on a valid month. getView colours each cell by whether it is in the shown month,
 * is today or is selected, and looks up a course mark only for in-month cells. selection starts at
 * todayPosition and changes only through setSeclection.
 */
package com.norratec.zxzmteacher.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.utils.SpecialCalendar;

import java.util.List;

/**
 * 月课表的月历：6 行 7 列共 42 格，星期日在第一列。本月之前和之后的格子是上月末和下月初的日期（灰色）。
 * 显示的月份是今天所在月（year_c/month_c）加上 jumpYear 年、jumpMonth 月。
 * 有课的日子（courses 中 date 为该日的项）下面显示一个点；courses 由调用方异步填充后 notifyDataSetChanged。
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int CELLS = 42;

	private final Activity context;
	private final Resources res;
	private final List<CourseInfo> courses;
	private final SpecialCalendar sc = new SpecialCalendar();

	private final int showYear;
	private final int showMonth; // 1 到 12
	private final int dayOfWeek; // 本月 1 号所在列，0 为星期日
	private final int daysOfMonth;
	private final int lastDaysOfMonth; // 上月天数
	private final int todayPosition; // 今天所在格，不在本月为 -1
	private int selection;

	// 每格的年、月、日
	private final int[] cellYear = new int[CELLS];
	private final int[] cellMonth = new int[CELLS];
	private final int[] cellDay = new int[CELLS];

	public CalendarAdapter(Activity context, Resources res, int jumpMonth, int jumpYear,
			int year_c, int month_c, int day_c, List<CourseInfo> courses) {
		this.context = context;
		this.res = res;
		this.courses = courses;

		// 以月为单位计算，向前跳过年初时年份减一：如 3 月跳 -3 个月得上一年 12 月
		int months = (year_c + jumpYear) * 12 + (month_c - 1) + jumpMonth;
		// Example: year_c 2024, month_c 3, jumpMonth -3 gives 24287 months; floorDiv gives 2023,
		// and 24287 - 2023*12 + 1 gives month 12.
		showYear = floorDiv(months, 12);
		showMonth = months - showYear * 12 + 1;

		// daysOfMonth and dayOfWeek decide where the shown month starts and ends in the grid;
		// every later index test depends on them.
		daysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(showYear), showMonth);
		dayOfWeek = sc.getWeekdayOfMonth(showYear, showMonth);
		int lastYear = showMonth == 1 ? showYear - 1 : showYear;
		int lastMonth = showMonth == 1 ? 12 : showMonth - 1;
		lastDaysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(lastYear), lastMonth);
		int nextYear = showMonth == 12 ? showYear + 1 : showYear;
		int nextMonth = showMonth == 12 ? 1 : showMonth + 1;

		for (int i = 0; i < CELLS; i++) {
			if (i < dayOfWeek) {
				cellYear[i] = lastYear;
				cellMonth[i] = lastMonth;
				// Leading cells count back from the previous month's last day; for example, with
				// dayOfWeek 5 and a 29-day previous month, cells 0 to 4 show 25 to 29.
				cellDay[i] = lastDaysOfMonth - dayOfWeek + i + 1;
			} else if (i < dayOfWeek + daysOfMonth) {
				cellYear[i] = showYear;
				cellMonth[i] = showMonth;
				// With dayOfWeek 5, cell 5 shows day 1 and cell 35 shows day 31 of a 31-day month.
				cellDay[i] = i - dayOfWeek + 1;
			} else {
				cellYear[i] = nextYear;
				cellMonth[i] = nextMonth;
				// The trailing cells start again at 1; in that example, cell 36 is day 1 of the
				// next month.
				cellDay[i] = i - dayOfWeek - daysOfMonth + 1;
			}
		}

		// Today is marked only when the shown month is the current one; for example, day_c 15 with
		// dayOfWeek 5 gives cell 19.
		if (showYear == year_c && showMonth == month_c && day_c >= 1 && day_c <= daysOfMonth) {
			todayPosition = dayOfWeek + day_c - 1;
		} else {
			todayPosition = -1;
		}
		// 本月默认选中今天，其他月份不选
		selection = todayPosition;
	}

	private static int floorDiv(int x, int y) {
		int q = x / y;
		// Java's division truncates toward zero, so for a non-zero remainder with mixed signs the
		// quotient is lowered by one; for example, -1 / 12 becomes -1 rather than 0.
		if ((x % y != 0) && ((x < 0) != (y < 0))) {
			q--;
		}
		return q;
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return getDateByClickItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_calendar_item, parent, false);
			holder = new ViewHolder();
			holder.day = (TextView) convertView.findViewById(R.id.adapter_calendar_day);
			holder.mark = convertView.findViewById(R.id.adapter_calendar_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		boolean inMonth = isInMonth(position);
		holder.day.setText(String.valueOf(cellDay[position]));
		// Out-of-month grey takes priority over the today colour, although todayPosition always
		// lies inside the month.
		if (!inMonth) {
			holder.day.setTextColor(res.getColor(R.color.adapter_calendar_other_month));
		} else if (position == todayPosition) {
			holder.day.setTextColor(res.getColor(R.color.adapter_calendar_today));
		} else {
			holder.day.setTextColor(res.getColor(R.color.adapter_calendar_day));
		}
		// A selection that points outside the shown month is never highlighted; the else branch
		// clears the background left over on recycled cells.
		if (inMonth && position == selection) {
			convertView.setBackgroundColor(res.getColor(R.color.adapter_calendar_selected));
		} else {
			convertView.setBackgroundColor(res.getColor(android.R.color.transparent));
		}

		// Leading and trailing cells never get a mark, even when a course falls on that date.
		CourseInfo info = inMonth ? findCourse(position) : null;
		if (info != null) {
			holder.mark.setVisibility(View.VISIBLE);
			// The mark's colour follows the status of the first course found for that day.
			holder.mark.setBackgroundColor(res.getColor(markColor(info.getStatus())));
		} else {
			holder.mark.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/** 点的颜色：8 旷课红色，1 已上绿色，其他（未上、未考勤等）蓝色 */
	private static int markColor(int status) {
		switch (status) {
		case 8:
			return R.color.adapter_calendar_mark_absent;
		case 1:
			return R.color.adapter_calendar_mark_done;
		default:
			return R.color.adapter_calendar_mark;
		}
	}

	/** courses 中日期为该格的一项；日期为 "yyyy-MM-dd"（月、日可不补零） */
	private CourseInfo findCourse(int position) {
		if (courses == null) {
			return null;
		}
		for (CourseInfo info : courses) {
			String date = info.getDate();
			if (date == null) {
				continue;
			}
			// A date such as "2024-3-5" splits into three numbers; any parts after the third are
			// ignored.
			String[] parts = date.trim().split("-");
			if (parts.length < 3) {
				continue;
			}
			// The whole list is scanned for every in-month cell and the first matching course
			// wins.
			try {
				if (Integer.parseInt(parts[0].trim()) == cellYear[position]
						&& Integer.parseInt(parts[1].trim()) == cellMonth[position]
						&& Integer.parseInt(parts[2].trim()) == cellDay[position]) {
					return info;
				}
			} catch (NumberFormatException e) {
				// 不是日期，跳过
			}
		}
		return null;
	}

	private boolean isInMonth(int position) {
		return position >= dayOfWeek && position < dayOfWeek + daysOfMonth;
	}

	/**
	 * 本月 1 号所在格再加 7。调用方按“格前有一行 7 个星期格”的算法比较：
	 * startPosition <= position + 7 即 position 不在 1 号之前。
	 */
	public int getStartPositon() {
		return dayOfWeek + 7;
	}

	/** 本月最后一天所在格再加 7，与 getStartPositon 相同的算法 */
	public int getEndPosition() {
		// With dayOfWeek 5 and a 31-day month this gives 5 + 31 - 1 + 7 = 42.
		return dayOfWeek + daysOfMonth - 1 + 7;
	}

	/** 该格的日期，写成 "日.月.年"，如 "5.3.2024"；点号前是日 */
	public String getDateByClickItem(int position) {
		return cellDay[position] + "." + cellMonth[position] + "." + cellYear[position];
	}

	/** 显示的年份，如 "2024" */
	public String getShowYear() {
		return String.valueOf(showYear);
	}

	/** 显示的月份，不补零，如 "3" */
	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	/** 选中第 position 格（只有本月的格子显示为选中） */
	public void setSeclection(int position) {
		// The position is not range-checked; -1 clears the selection, and positions outside the
		// month are stored but never drawn as selected.
		selection = position;
	}

	static class ViewHolder {
		TextView day;
		View mark;
	}
}
