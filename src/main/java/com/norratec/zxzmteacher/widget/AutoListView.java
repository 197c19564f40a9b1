/*
 * ListView that adds its own pull-to-refresh header and auto-loading footer. Touch events drive a
 * small state machine (NONE, PULL, RELEASE, REFRESHING) that slides the header by changing its
 * negative top padding. Scroll callbacks track the first visible row and start a load when the
 * list comes to rest on its last row. isLoading and isLoadFull gate that trigger; the host clears
 * them through onLoadComplete and setResultSize, and ends a refresh with onRefreshComplete.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底自动加载更多的 ListView。
 * <p>
 * 下拉超过头部高度后松手回调 OnRefreshListener.onRefresh()，刷新完调 onRefreshComplete()；
 * 滑到最后一行时回调 OnLoadListener.onLoad()，加载完调 onLoadComplete()。
 * 每次取到一页后用 setResultSize(本页条数) 告诉列表：少于一页（含 0）说明没有更多了，
 * 不再自动加载，直到再次 setResultSize 一个整页的数目。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	/** 一页的条数，少于它说明已经加载完 */
	private static final int PAGE_SIZE = 20;
	/** 手指移动距离与头部拉出距离之比 */
	private static final int RATIO = 3;

	/** 头部状态 */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private LinearLayout header;
	private TextView headerText;
	private TextView footer;
	private int headerHeight;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	/**
	 * Only touch handling moves the state forward, and only onRefreshComplete takes it out of
	 * REFRESHING.
	 */
	private int state = NONE;
	/**
	 * Set once the start Y of a pull has been captured while the header row is the first visible
	 * item; cleared on up or cancel.
	 */
	private boolean isRecorded;
	private int startY;
	/**
	 * Updated from onScroll; 0 means the header view is at the top of the list.
	 */
	private int firstVisibleItem;
	private boolean isLoading;
	/** 已加载全部数据 */
	private boolean isLoadFull;

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		headerText = createText(context);
		header.addView(headerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// 头部平时藏在列表上方
		header.setPadding(0, -headerHeight, 0, 0);
		// isSelectable false keeps the header from being clicked as a list item.
		addHeaderView(header, null, false);

		footer = createText(context);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
		footer.setText("上拉加载更多");
		addFooterView(footer, null, false);

		setOnScrollListener(this);
	}

	private TextView createText(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/**
	 * 刷新结束：收起头部
	 */
	public void onRefreshComplete() {
		state = NONE;
		refreshHeader();
	}

	/**
	 * 加载更多结束：可以再次触发加载
	 */
	public void onLoadComplete() {
		isLoading = false;
		updateFooter();
	}

	/**
	 * 本次取到的条数。少于一页说明已经全部加载，不再自动加载更多；整页则重新打开加载更多。
	 */
	public void setResultSize(int resultSize) {
		// With PAGE_SIZE 20, a page of 20 turns loading back on, while 7 or 0 marks the list as
		// full.
		isLoadFull = resultSize < PAGE_SIZE;
		updateFooter();
	}

	private void updateFooter() {
		// Full takes priority, so the loading text never shows after the last page.
		if (isLoadFull) {
			footer.setText("已加载全部");
		} else if (isLoading) {
			footer.setText("正在加载...");
		} else {
			footer.setText("上拉加载更多");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行（页脚可见）时自动加载下一页
		if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && !isLoading
				&& !isLoadFull && state != REFRESHING
				&& getLastVisiblePosition() == getCount() - 1 && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			// The count check skips lists holding only the header and footer. isLoading is set
			// before onLoad, so another idle event cannot start a second load.
			isLoading = true;
			updateFooter();
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored for onTouchEvent and whenMove, which only begin a pull when this is 0.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down event records a pull start only when the list is at its top; otherwise
			// whenMove records it once scrolling reaches the top.
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			whenMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released short of the threshold, the header snaps back; past it, the list enters
			// REFRESHING and calls onRefresh once.
			if (state == PULL) {
				state = NONE;
				refreshHeader();
			} else if (state == RELEASE) {
				state = REFRESHING;
				refreshHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			isRecorded = false;
			break;
		}
		// Always passed on, so normal scrolling and item clicks keep working during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * 顶部下拉时按拉出的距离移动头部并切换提示
	 */
	private void whenMove(MotionEvent ev) {
		if (!isRecorded) {
			// 列表从中间滑回顶部后才开始记下拉起点
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			return;
		}
		if (state == REFRESHING) {
			return;
		}
		// Dividing by RATIO moves the header a third of the finger distance. At density 2,
		// headerHeight is 100px: a 330px drag gives 110 > 100 and RELEASE, while 240px gives 80
		// and PULL.
		int space = ((int) ev.getY() - startY) / RATIO;
		if (space <= 0) {
			if (state != NONE) {
				state = NONE;
				refreshHeader();
			}
			return;
		}
		state = space > headerHeight ? RELEASE : PULL;
		// Padding goes from -headerHeight up to 0 and beyond, so the header is pulled out in step
		// with the drag.
		header.setPadding(0, space - headerHeight, 0, 0);
		headerText.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
	}

	private void refreshHeader() {
		switch (state) {
		case REFRESHING:
			// Zero padding keeps the whole header visible while refreshing.
			header.setPadding(0, 0, 0, 0);
			headerText.setText("正在刷新...");
			break;
		default:
			header.setPadding(0, -headerHeight, 0, 0);
			headerText.setText("下拉刷新");
			break;
		}
	}

	/**
	 * 下拉刷新回调
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * 加载更多回调
	 */
	public interface OnLoadListener {
		void onLoad();
	}
}
