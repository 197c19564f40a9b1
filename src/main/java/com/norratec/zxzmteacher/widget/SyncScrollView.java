/*
 * Keeps every attached instance at one vertical offset, held in static fields shared by the whole
 * class. A user scroll in one instance stores its offset and scrolls the others through followTo,
 * whose syncing flag stops them passing it on again. An instance that cannot yet reach the shared
 * offset, because it was just attached or its content is too short, keeps pendingSync and retries
 * after each layout. While pendingSync is set, it ignores its own scroll changes until it reaches
 * the offset or the user touches it.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动的竖向 ScrollView：同时挂在界面上的各个 SyncScrollView 保持同一滚动位置，
 * 一个滚动，其余跟着滚；新挂上的一个先滚到大家当前的位置。
 * 课表按周翻页时，每页的课表都停在同一时段。
 */
public class SyncScrollView extends ScrollView {

	/** 当前挂在窗口上的全部实例 */
	private static final List<SyncScrollView> GROUP = new ArrayList<SyncScrollView>();
	/** 共同的滚动位置 */
	private static int sharedScrollY;

	/** 正在被别的实例带着滚，此时不再往外传 */
	private boolean syncing;
	/** 还没滚到共同位置（内容没撑开时会被截短），布局后再试 */
	private boolean pendingSync;

	public SyncScrollView(Context context) {
		super(context);
	}

	public SyncScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (GROUP.isEmpty()) {
			// The first instance attached after all others were detached starts the group again
			// from the top.
			sharedScrollY = 0;
		}
		if (!GROUP.contains(this)) {
			GROUP.add(this);
		}
		pendingSync = sharedScrollY != 0;
	}

	@Override
	protected void onDetachedFromWindow() {
		GROUP.remove(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingSync) {
			followTo(sharedScrollY);
			// ScrollView clamps to its content: with a shared offset of 800 and only 500
			// scrollable, the view stays at 500 and retries after the next layout.
			pendingSync = getScrollY() != sharedScrollY;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 用户自己动手后就以他为准（按在可点的子格子上时 onTouchEvent 收不到按下，所以在这里清掉）
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			pendingSync = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (syncing || pendingSync) {
			return;
		}
		sharedScrollY = t;
		for (SyncScrollView other : new ArrayList<SyncScrollView>(GROUP)) {
			if (other != this) {
				other.followTo(t);
				// 内容还不够高时先停在能到的位置，撑开后再补
				other.pendingSync = other.getScrollY() != t;
			}
		}
	}

	/**
	 * 跟随到 y，不再往外传
	 */
	private void followTo(int y) {
		syncing = true;
		scrollTo(getScrollX(), y);
		syncing = false;
	}
}
