/*
 * Month view drawn by hand: a weekday row plus a 6x7 grid that starts on the Sunday on or before
 * the 1st, so days of the neighbouring months fill the edges. Cell geometry comes from the view
 * size and padding and is shared by onDraw and dateAt, so a tap maps to the same cell that was
 * drawn. Taps, not drags, pick a day and update the start and end selection for single or range
 * mode; the view then redraws, and the listener fires once a selection is complete. showMonth is
 * held at the 1st at midnight, and cell dates are day offsets from it, so they compare equal to
 * stored selections.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：一个月六行七列（周日起），点日期选中。
 * <p>
 * 单选模式下点一天即回调 (这天, 这天, 这天)；多选（区间）模式下先点起始日、再点结束日，
 * 第二下才回调 (起始日, 结束日, 最后点的那天)，起止按先后排好；再点则重新开始选。
 * clickLeftMonth()/clickRightMonth() 翻到上/下一个月，返回该月 1 日的 "yyyy-M-d"。
 * 返回的日期都是当天 0 点。
 */
public class CalendarView extends View {

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	private static final int TEXT_COLOR = Color.parseColor("#333333");
	private static final int OTHER_MONTH_COLOR = Color.parseColor("#BBBBBB");
	private static final int WEEK_COLOR = Color.parseColor("#888888");
	private static final int TODAY_COLOR = Color.parseColor("#3399FF");
	private static final int SELECTED_BG = Color.parseColor("#3399FF");
	private static final int RANGE_BG = Color.parseColor("#CCE5FF");

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The largest finger movement, in pixels, that still counts as a tap.
	 */
	private final int touchSlop;

	/** 当前显示的月份（该月 1 日 0 点） */
	private final Calendar showMonth = Calendar.getInstance();
	/**
	 * Null when nothing is chosen. Both hold the same day in single mode; in range mode the end
	 * stays null after the first tap.
	 */
	private Date selectedStartDate;
	private Date selectedEndDate;
	/**
	 * The day tapped last, passed as the listener's third argument.
	 */
	private Date downDate;
	/** 区间选择模式 */
	private boolean selectMore;

	private float downX;
	private float downY;
	private OnItemClickListener onItemClickListener;

	public CalendarView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	private void init() {
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		// Sets showMonth to the 1st at midnight, so month steps and cell dates start from a fixed
		// point.
		toFirstDay(showMonth);
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	/**
	 * true 为区间选择，false 为单选；切换时清掉已选的日期
	 */
	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
		selectedStartDate = null;
		selectedEndDate = null;
		downDate = null;
		invalidate();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 翻到上一个月
	 *
	 * @return 该月 1 日，格式 yyyy-M-d
	 */
	public String clickLeftMonth() {
		// Because showMonth is on day 1, stepping one month back always lands on that month's 1st,
		// with no day clamping.
		showMonth.add(Calendar.MONTH, -1);
		invalidate();
		return monthString();
	}

	/**
	 * 翻到下一个月
	 *
	 * @return 该月 1 日，格式 yyyy-M-d
	 */
	public String clickRightMonth() {
		showMonth.add(Calendar.MONTH, 1);
		invalidate();
		return monthString();
	}

	private String monthString() {
		// MONTH is zero-based, hence the +1. No zero padding is added, so the third month's 1st
		// ends in "-3-1".
		return showMonth.get(Calendar.YEAR) + "-" + (showMonth.get(Calendar.MONTH) + 1) + "-"
				+ showMonth.get(Calendar.DAY_OF_MONTH);
	}

	private static void toFirstDay(Calendar c) {
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * 第一格（第 0 行第 0 列）的日期：本月 1 日所在那周的周日
	 */
	private Calendar firstCell() {
		Calendar c = (Calendar) showMonth.clone();
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so stepping back DAY_OF_WEEK-1 days lands
		// on a Sunday. If the 1st is a Wednesday (4), the first cell is 3 days earlier; if it is a
		// Sunday, there is no shift.
		c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return c;
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
	}

	private float weekRowHeight() {
		return cellHeight() * 0.7f;
	}

	private float cellHeight() {
		// Content height is split into 6 day rows plus a weekday row 0.7 rows tall: 670px gives
		// 100px cells and a 70px weekday row.
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// 星期那一行占 0.7 格
		return h / (ROWS + 0.7f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int defaultWidth = (int) (320 * density);
		int width = resolveSize(defaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// Width follows the spec, by default 320dp plus padding. The requested height makes each
		// cell 0.8 as tall as it is wide: 700px of content width gives 100px cells, so 80 × 6.7 =
		// 536 plus vertical padding.
		float cellW = (width - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
		// 每格高为宽的 0.8
		int desiredHeight = (int) (cellW * 0.8f * (ROWS + 0.7f)) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = cellWidth();
		float cellH = cellHeight();
		float weekH = weekRowHeight();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// ascent is negative, so this offset moves the baseline to put each glyph's vertical
		// middle on the cell centre.
		float textOffset = -(fm.ascent + fm.descent) / 2f;

		// 星期行
		textPaint.setColor(WEEK_COLOR);
		for (int i = 0; i < COLUMNS; i++) {
			canvas.drawText(WEEK_NAMES[i], left + cellW * i + cellW / 2f, top + weekH / 2f + textOffset, textPaint);
		}

		Date today = todayDate();
		Calendar c = firstCell();
		int month = showMonth.get(Calendar.MONTH);
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				Date date = c.getTime();
				float cx = left + cellW * col + cellW / 2f;
				float cy = top + weekH + cellH * row + cellH / 2f;
				// Date.equals compares millisecond times; cells match selections because both are
				// midnight values built the same way.
				boolean isEdge = date.equals(selectedStartDate) || date.equals(selectedEndDate);
				if (isEdge) {
					bgPaint.setColor(SELECTED_BG);
					// Start and end days get a filled circle inset by 2px. Days strictly between
					// them get a band, so a one-day selection draws only the circle.
					canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2f - 2, bgPaint);
				} else if (inRange(date)) {
					bgPaint.setColor(RANGE_BG);
					canvas.drawRect(left + cellW * col, cy - cellH / 2f + 2, left + cellW * (col + 1),
							cy + cellH / 2f - 2, bgPaint);
				}
				// Colour precedence: selected edge, then other-month days, then today, then normal
				// text.
				if (isEdge) {
					textPaint.setColor(Color.WHITE);
				} else if (c.get(Calendar.MONTH) != month) {
					textPaint.setColor(OTHER_MONTH_COLOR);
				} else if (date.equals(today)) {
					textPaint.setColor(TODAY_COLOR);
				} else {
					textPaint.setColor(TEXT_COLOR);
				}
				canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), cx, cy + textOffset, textPaint);
				// c moves forward one day per cell, so the 42 cells cover consecutive days from
				// firstCell.
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	/**
	 * 严格落在已选区间内（不含起止两天）
	 */
	private boolean inRange(Date date) {
		return selectedStartDate != null && selectedEndDate != null
				&& date.after(selectedStartDate) && date.before(selectedEndDate);
	}

	private static Date todayDate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Returning true on down is what lets the view receive the matching up event.
			return true;
		case MotionEvent.ACTION_UP:
			// 只认点击，不认滑动
			if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
				Date date = dateAt(event.getX(), event.getY());
				if (date != null) {
					onDayClick(date);
				}
				// Called for every tap, even outside the grid, so click listeners and
				// accessibility services see the click.
				performClick();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 坐标处那一格的日期，不在日期格上则为 null
	 */
	private Date dateAt(float x, float y) {
		float cellW = cellWidth();
		float cellH = cellHeight();
		float dayTop = getPaddingTop() + weekRowHeight();
		// Taps on the weekday row or the left padding are rejected; cells of zero size mean the
		// view has not been laid out yet.
		if (cellW <= 0 || cellH <= 0 || y < dayTop || x < getPaddingLeft()) {
			return null;
		}
		int col = (int) ((x - getPaddingLeft()) / cellW);
		int row = (int) ((y - dayTop) / cellH);
		// Taps in the right or bottom padding give a column or row past the grid: an x at 7.2
		// cells gives col 7, which is rejected.
		if (col >= COLUMNS || row >= ROWS) {
			return null;
		}
		Calendar c = firstCell();
		// The cell lies row*7+col days after firstCell; row 2, col 3 is 17 days later.
		c.add(Calendar.DAY_OF_MONTH, row * COLUMNS + col);
		return c.getTime();
	}

	private void onDayClick(Date date) {
		downDate = date;
		if (selectMore) {
			// A new range starts when nothing is chosen or a range is already complete, so a third
			// tap starts over. A tap that only sets the start does not call the listener.
			if (selectedStartDate == null || selectedEndDate != null) {
				// 开始一次新的区间：先只记起始日
				selectedStartDate = date;
				selectedEndDate = null;
				invalidate();
				return;
			}
			// A second tap before the start swaps the two, so start is never after end; tapping
			// the start day again gives a one-day range.
			if (date.before(selectedStartDate)) {
				selectedEndDate = selectedStartDate;
				selectedStartDate = date;
			} else {
				selectedEndDate = date;
			}
		} else {
			selectedStartDate = date;
			selectedEndDate = date;
		}
		invalidate();
		if (onItemClickListener != null) {
			// In single mode all three arguments are the same Date object.
			onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
		}
	}

	/**
	 * 选好日期（单选一天或区间两头）后的回调
	 */
	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}
}
