/*
 * Lays out every adapter item in one horizontal LinearLayout inside the scroll view, reusing only
 * the previous view at the same position. setAdapter moves the data-set observer to the new
 * adapter, drops the old views and refills. After that, each onChanged or onInvalidated from the
 * adapter rebuilds the row through the same fillItems path.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的条目从左到右排成一行，超出宽度时可横向滑动。
 * 适配器 notifyDataSetChanged 后按新数据重排。
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout container;
	private ListAdapter adapter;
	/** 上一次排出的条目，按位置复用为 convertView */
	private SparseArray<View> itemViews = new SparseArray<View>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The old views were made by the previous adapter, so they must not be offered as
		// convertView to the new one.
		itemViews.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillItems();
		scrollTo(0, 0);
	}

	private void fillItems() {
		container.removeAllViews();
		SparseArray<View> newViews = new SparseArray<View>();
		if (adapter != null) {
			for (int position = 0; position < adapter.getCount(); position++) {
				// The view that held this position last time is passed as convertView. When 3
				// items shrink to 2, only positions 0 and 1 are reused, and the third view is
				// dropped when itemViews is replaced.
				View child = adapter.getView(position, itemViews.get(position), container);
				container.addView(child);
				newViews.put(position, child);
			}
		}
		itemViews = newViews;
	}
}
