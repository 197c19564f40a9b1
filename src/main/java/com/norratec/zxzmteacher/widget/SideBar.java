/*
 * Draws 27 index labels in equal slots down the padded height and maps touches to the label under
 * the finger. dispatchTouchEvent handles every event itself. While the finger is down, it tints
 * the background and, each time the slot index changes, stores the index in choose, calls the
 * listener, shows the label in the optional TextView and redraws so onDraw bolds that label. On up
 * or cancel, it clears choose and the tint and hides the TextView.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 排好序的列表旁的字母索引条（A-Z 和 #）。手指按住或滑过时回调当前字母，
 * 并在 setTextView 给的 TextView 里放大显示该字母，抬手后隐藏。
 */
public class SideBar extends View {

	/** 索引字母，# 收拢非字母开头的条目 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };

	private static final int TEXT_COLOR = Color.parseColor("#666666");
	private static final int CHOSEN_COLOR = Color.parseColor("#3399FF");
	private static final int PRESSED_BG = Color.parseColor("#33000000");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 当前按住的字母下标，-1 表示没有 */
	private int choose = -1;
	private TextView textDialog;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/**
	 * 按住时放大显示当前字母的 TextView（一般在列表中间，初始隐藏）
	 */
	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 30dp of width and 18dp of height per label, plus padding. resolveSize still
		// lets an exact or smaller parent size win, and onDraw then shrinks the slots to fit.
		int desiredWidth = (int) (30 * density) + getPaddingLeft() + getPaddingRight();
		int desiredHeight = (int) (LETTERS.length * 18 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Slot height comes from the height actually drawn; for example, 486px over 27 labels
		// gives 18px per slot.
		float singleHeight = height / (float) LETTERS.length;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? CHOSEN_COLOR : TEXT_COLOR);
			paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			// 每个字母在自己那一格里垂直居中
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			// With no drawable height, the index division below has no meaning, so touches go to
			// the normal View handling.
			return super.dispatchTouchEvent(event);
		}
		// 触点落在第几个字母上
		int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(PRESSED_BG);
			// Moves within the same slot do nothing, so the listener fires once each time the
			// finger enters a new letter.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textDialog != null) {
					textDialog.setText(LETTERS[index]);
					textDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Returning true on the down keeps the gesture on this view. Later moves and the up
		// therefore arrive here even after the finger leaves the bar.
		return true;
	}

	/**
	 * 按住的字母变化时回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
