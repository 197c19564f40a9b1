/*
 * LinearLayout that shows a ListAdapter as rows of NUM_COLUMNS equal-weight cells and rebuilds all
 * its children on every adapter change, through a registered DataSetObserver. notifyChange
 * detaches the previous item views so adapter.getView can reuse them by position. It then lays out
 * the rows, optional dividers at least 1px thick between rows and cells, and blank filler cells on
 * the last row. Each item's click goes to ItemClickListener with its position and
 * adapter.getItem(position).
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 不滚动的网格：按固定列数把适配器的全部条目铺成若干行（可放进 ScrollView），
 * 行与列之间可画分隔线。数据变了调用 notifyChange()（适配器 notifyDataSetChanged 亦可）。
 */
public class CustomGridView extends LinearLayout implements ICustomListView {

	/** 每行的列数 */
	private static final int NUM_COLUMNS = 4;
	/** 分隔线颜色 */
	private static final int DIVIDER_COLOR = Color.parseColor("#E5E5E5");

	private ListAdapter adapter;
	private ItemClickListener itemClickListener;
	private boolean dividerVisible = true;
	/** 上一次铺开的条目，按位置复用为 convertView */
	private SparseArray<View> itemViews = new SparseArray<View>();

	/**
	 * A single observer instance, so it can be unregistered from the previous adapter.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyChange();
		}

		@Override
		public void onInvalidated() {
			notifyChange();
		}
	};

	public CustomGridView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// Cached views came from the old adapter, so they must not reach the new one as
		// convertView.
		itemViews.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		notifyChange();
	}

	@Override
	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 是否画行列之间的分隔线，立即按新设置重铺
	 */
	public void setDividerVisiable(boolean visible) {
		this.dividerVisible = visible;
		notifyChange();
	}

	@Override
	public void notifyChange() {
		// 先把条目从旧的行里拿下来，才能作为 convertView 复用
		for (int i = 0; i < itemViews.size(); i++) {
			View old = itemViews.valueAt(i);
			if (old.getParent() instanceof ViewGroup) {
				((ViewGroup) old.getParent()).removeView(old);
			}
		}
		// Removes the rows and dividers. Item views were detached above; a view that still had a
		// parent would make the later addView throw IllegalStateException.
		removeAllViews();
		if (adapter == null) {
			itemViews.clear();
			return;
		}
		int count = adapter.getCount();
		// Thickness is density rounded: 2.75 gives 3px, and 0.4 rounds to 0 but is raised to 1 by
		// the max.
		int dividerSize = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
		SparseArray<View> newViews = new SparseArray<View>();
		LinearLayout row = null;
		for (int position = 0; position < count; position++) {
			int column = position % NUM_COLUMNS;
			// Column 0 starts a new row; a horizontal divider goes between rows but never above
			// the first.
			if (column == 0) {
				if (position > 0 && dividerVisible) {
					addView(createDivider(), new LayoutParams(LayoutParams.MATCH_PARENT, dividerSize));
				}
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else if (dividerVisible) {
				// Vertical dividers go only between cells, before columns 1 to 3.
				row.addView(createDivider(), new LayoutParams(dividerSize, LayoutParams.MATCH_PARENT));
			}
			// Passes the view shown at this position last time, or null on the first layout, as
			// convertView.
			View child = adapter.getView(position, itemViews.get(position), row);
			bindClick(child, position);
			// 每格等宽
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			row.addView(child, lp);
			newViews.put(position, child);
		}
		// 最后一行不满时补空格，保持各格等宽
		if (row != null && count % NUM_COLUMNS != 0) {
			// With 10 items the last row has 2 cells, so columns 2 and 3 get blank fillers, each
			// after a divider-width gap when dividers are shown.
			for (int c = count % NUM_COLUMNS; c < NUM_COLUMNS; c++) {
				if (dividerVisible) {
					View gap = new View(getContext());
					row.addView(gap, new LayoutParams(dividerSize, LayoutParams.MATCH_PARENT));
				}
				row.addView(new View(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
		}
		// Only views from this pass are kept, so positions past a smaller count are dropped.
		itemViews = newViews;
	}

	private void bindClick(final View child, final int position) {
		child.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// position is fixed when the listener is bound; every notifyChange binds again, so
				// it matches the adapter after each rebuild.
				if (itemClickListener != null && adapter != null) {
					itemClickListener.onItemClick(CustomGridView.this, v, position, adapter.getItem(position));
				}
			}
		});
	}

	private View createDivider() {
		View divider = new View(getContext());
		divider.setBackgroundColor(DIVIDER_COLOR);
		return divider;
	}
}
