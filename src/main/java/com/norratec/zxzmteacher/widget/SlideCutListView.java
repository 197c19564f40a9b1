/*
 * Lets a row be dragged sideways by scrolling that row view's own contents, then animates the row
 * off screen or back with a Scroller driven from computeScroll. dispatchTouchEvent records the
 * down point and row, decides when a move becomes a horizontal slide, and feeds the shared
 * VelocityTracker. While isSlide is set, onTouchEvent takes over the row; on release it picks the
 * outcome from velocity first and displacement second. When a slide-out ends, the row is scrolled
 * back to 0 and the RemoveListener receives the direction and the position found at the down.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 左右滑动删除的 ListView：横向拖动一行超过半屏宽或快速甩出，该行滑出屏幕，
 * 然后回调 RemoveListener.removeItem(方向, 位置)；真正删不删由回调决定，
 * 回调之后这一行复位（没删就原样留着）。拖动不到半屏松手则弹回。
 */
public class SlideCutListView extends ListView {

	/** 甩动速度超过它（像素/秒）即滑出 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;

	private int slidePosition = INVALID_POSITION;
	private View itemView;
	private int downX;
	private int downY;
	private int lastX;
	private boolean isSlide;
	/** 正在滑出的方向，弹回时为 null */
	private RemoveDirection removeDirection;
	private RemoveListener removeListener;

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SlideCutListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 一行被滑出后的回调
	 */
	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 上一行还在动画时不接新的拖动
			if (!scroller.isFinished()) {
				return false;
			}
			addVelocityTracker(event);
			downX = lastX = (int) event.getX();
			downY = (int) event.getY();
			isSlide = false;
			slidePosition = pointToPosition(downX, downY);
			itemView = slidePosition == INVALID_POSITION ? null
					: getChildAt(slidePosition - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			addVelocityTracker(event);
			int dx = (int) event.getX() - downX;
			int dy = (int) event.getY() - downY;
			// A slide starts only once horizontal travel exceeds the touch slop and beats vertical
			// travel. With a slop of 16, dx 20 and dy 8 counts, while dx 20 and dy 25 leaves the
			// list to scroll vertically.
			if (!isSlide && itemView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				isSlide = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// When a slide is active, onTouchEvent still needs the tracker for the release
			// velocity and recycles it there instead.
			if (!isSlide) {
				recycleVelocityTracker();
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isSlide || itemView == null) {
			return super.onTouchEvent(ev);
		}
		addVelocityTracker(ev);
		int x = (int) ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 让列表放弃按下、长按和上下滚动
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			// The row content follows the finger. Moving right by 10px makes x grow, so
			// scrollBy(-10) shifts the content right, and a negative scrollX means the row was
			// dragged right.
			itemView.scrollBy(lastX - x, 0);
			lastX = x;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int velocityX = getScrollVelocity();
			int width = getWidth();
			// Velocity is checked first, so a quick flick goes out even when the row is far from
			// half width. Otherwise the row must be dragged at least half the list width, such as
			// 540px of a 1080px list.
			if (velocityX > SNAP_VELOCITY) {
				scrollOut(RemoveDirection.RIGHT);
			} else if (velocityX < -SNAP_VELOCITY) {
				scrollOut(RemoveDirection.LEFT);
			} else if (itemView.getScrollX() <= -width / 2) {
				scrollOut(RemoveDirection.RIGHT);
			} else if (itemView.getScrollX() >= width / 2) {
				scrollOut(RemoveDirection.LEFT);
			} else {
				scrollBack();
			}
			recycleVelocityTracker();
			isSlide = false;
			return true;
		}
		return true;
	}

	/**
	 * 把当前行滑出屏幕，动画结束后回调删除
	 */
	private void scrollOut(RemoveDirection direction) {
		removeDirection = direction;
		int scrollX = itemView.getScrollX();
		// 向右滑出时 scrollX 变到 -width，向左滑出时变到 +width
		int target = direction == RemoveDirection.RIGHT ? -getWidth() : getWidth();
		int delta = target - scrollX;
		// Duration equals the distance in milliseconds. A row at scrollX -600 sliding right on a
		// 1080px list travels -480 over 480ms.
		scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta));
		postInvalidate();
	}

	/**
	 * 弹回原位
	 */
	private void scrollBack() {
		removeDirection = null;
		int scrollX = itemView.getScrollX();
		scroller.startScroll(scrollX, 0, -scrollX, 0, Math.abs(scrollX));
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// computeScroll runs on every redraw of the list, including before any row has been
		// touched.
		if (itemView == null) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			// computeScrollOffset still returns true on the frame where it reaches the end and
			// marks the scroller finished, so onScrollFinished runs on that last frame.
			if (scroller.isFinished()) {
				onScrollFinished();
			}
		}
	}

	private void onScrollFinished() {
		View finishedView = itemView;
		RemoveDirection direction = removeDirection;
		removeDirection = null;
		// Only a slide-out sets a direction, so a finished scroll-back, which left removeDirection
		// null, triggers no callback.
		if (direction != null) {
			// 先复位这一行（没删时保持原样），再交给回调决定删不删
			finishedView.scrollTo(0, 0);
			if (removeListener != null) {
				// slidePosition stays as pointToPosition found it at the down, because no new down
				// is accepted while the animation runs.
				removeListener.removeItem(direction, slidePosition);
			}
		}
	}

	private void addVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private int getScrollVelocity() {
		if (velocityTracker == null) {
			return 0;
		}
		// An argument of 1000 gives pixels per second, the unit SNAP_VELOCITY uses; a positive
		// value means moving right.
		velocityTracker.computeCurrentVelocity(1000);
		return (int) velocityTracker.getXVelocity();
	}

	/**
	 * 滑出的方向
	 */
	public enum RemoveDirection {
		RIGHT, LEFT
	}

	/**
	 * 一行滑出后的回调
	 */
	public interface RemoveListener {
		void removeItem(RemoveDirection direction, int position);
	}
}
