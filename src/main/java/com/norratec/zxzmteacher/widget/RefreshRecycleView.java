/*
 * Builds, inside the SwipeRefreshLayout, a vertical LinearLayout that holds a RecyclerView and a
 * 40dp loading footer. The footer is normally gone, and the list takes the remaining height. A
 * downward scroll that can go no further calls loadMore. loadMore shows the footer and calls the
 * listener only when load-more is enabled, no load is running, no pull refresh is active and a
 * listener is set. loadingMore stays true until setRefreshing(false) or setLoadMoreEnable(false)
 * reaches finishLoadMore, which stops repeated callbacks while the list sits at the bottom.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉刷新 + 滑到底加载更多的 RecyclerView。
 * <p>
 * 下拉刷新沿用 SwipeRefreshLayout（setOnRefreshListener / setRefreshing）；列表滑到底且
 * setLoadMoreEnable(true) 时回调 OnLoadMoreListener.onLoadMore()，底部显示"正在加载"，
 * 直到 setRefreshing(false) 表示这次请求结束。
 */
public class RefreshRecycleView extends SwipeRefreshLayout {

	private final RecyclerView recyclerView;
	private final TextView footer;
	private boolean loadMoreEnable;
	private boolean loadingMore;
	private OnLoadMoreListener onLoadMoreListener;

	public RefreshRecycleView(Context context) {
		this(context, null);
	}

	public RefreshRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		recyclerView = new RecyclerView(context);
		content.addView(recyclerView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setTextColor(Color.GRAY);
		footer.setText("正在加载...");
		int footerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		footer.setVisibility(View.GONE);
		content.addView(footer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, footerHeight));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				// 向上滑到底了
				if (dy > 0 && !rv.canScrollVertically(1)) {
					// A positive dy with canScrollVertically(1) false means the last item is fully
					// shown. This fires on every such scroll event, so loadMore relies on its own
					// guards against repeated calls.
					loadMore();
				}
			}
		});
	}

	/**
	 * 子控件是包着列表的 LinearLayout，能否下拉要看列表本身是否已到顶
	 */
	@Override
	public boolean canChildScrollUp() {
		return recyclerView.canScrollVertically(-1);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
		recyclerView.setLayoutManager(layoutManager);
	}

	public void setAdapter(RefreshAdapter<?> adapter) {
		recyclerView.setAdapter(adapter);
	}

	/**
	 * 是否还有下一页；false 时滑到底不再加载
	 */
	public void setLoadMoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
		if (!loadMoreEnable) {
			// Turning load-more off also hides a footer still showing from a load in progress.
			finishLoadMore();
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * false 同时结束下拉刷新和加载更多
	 */
	@Override
	public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		if (!refreshing) {
			finishLoadMore();
		}
	}

	private void loadMore() {
		if (!loadMoreEnable || loadingMore || isRefreshing() || onLoadMoreListener == null) {
			return;
		}
		loadingMore = true;
		footer.setVisibility(View.VISIBLE);
		onLoadMoreListener.onLoadMore();
	}

	private void finishLoadMore() {
		loadingMore = false;
		// footer is assigned in the constructor only after super runs, and an overridden
		// setRefreshing called before that point would find it null.
		if (footer != null) {
			footer.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载更多回调
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * 配给 RefreshRecycleView 的适配器：子类实现 onCreateHolder / onBindHolder，
	 * 可直接用 inflater 加载条目布局。条目数默认是构造时给的列表长度。
	 */
	public abstract static class RefreshAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

		protected LayoutInflater inflater;
		private final List<?> data;

		public RefreshAdapter(Context context, List<?> data) {
			this.inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public VH onCreateViewHolder(ViewGroup parent, int viewType) {
			return onCreateHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(VH holder, int position) {
			onBindHolder(holder, position);
		}

		@Override
		public int getItemCount() {
			// A null list counts as zero items. The list is kept by reference, so items added to
			// it later count once the caller notifies the adapter.
			return data == null ? 0 : data.size();
		}

		public abstract VH onCreateHolder(ViewGroup parent, int viewType);

		public abstract void onBindHolder(VH holder, int position);
	}
}
