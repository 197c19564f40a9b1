/*
 * Wraps any PagerAdapter so that ViewPager gets a real page only for the current item; every other
 * position it instantiates receives a bare Placeholder with no view. When scrolling settles, or
 * setPrimaryItem is handed a placeholder while idle, one runnable is posted. That runnable calls
 * notifyDataSetChanged on the wrapper, the placeholder reports POSITION_NONE, and ViewPager
 * destroys it and instantiates the position again. This time the position equals getCurrentItem,
 * so the call reaches the real adapter. The page-change listener, the runnable and the inner
 * adapter share scrollState, primaryItem and loadPosted.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 不预加载相邻页的 ViewPager：只有当前页向适配器要真正的页面，左右两页先占一个空位，
 * 翻到并停稳后才加载。
 * <p>
 * ViewPager 的预加载页数至少为 1，所以这里把设进来的适配器包一层：非当前位置返回空占位，
 * 当前页停下来还是占位时通知一次数据变化，ViewPager 就把它换成真正的页面。
 */
public class LazyViewPager extends ViewPager {

	/** 滑动状态（ViewPager 不对外提供） */
	private int scrollState = SCROLL_STATE_IDLE;
	/** 最近一次设为当前页的对象 */
	private Object primaryItem;
	private LazyAdapter lazyAdapter;
	/**
	 * Keeps at most one loadCurrentPage pending; the runnable clears it when it runs.
	 */
	private boolean loadPosted;

	private final Runnable loadCurrentPage = new Runnable() {
		@Override
		public void run() {
			loadPosted = false;
			// Checked again when the runnable runs, because between posting and running the user
			// may have started dragging or the current page may already be real.
			if (scrollState == SCROLL_STATE_IDLE && primaryItem instanceof Placeholder && lazyAdapter != null) {
				// 占位返回 POSITION_NONE，ViewPager 重新实例化当前位置，这次拿到真页面
				lazyAdapter.notifyDataSetChanged();
			}
		}
	};

	public LazyViewPager(Context context) {
		super(context);
		init();
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
				if (state == SCROLL_STATE_IDLE) {
					postLoadCurrentPage();
				}
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (lazyAdapter != null) {
			lazyAdapter.detach();
		}
		// A placeholder left over from the old adapter must not trigger a reload against the new
		// one.
		primaryItem = null;
		lazyAdapter = adapter == null ? null : new LazyAdapter(adapter);
		super.setAdapter(lazyAdapter);
	}

	private void postLoadCurrentPage() {
		if (!loadPosted && primaryItem instanceof Placeholder) {
			loadPosted = true;
			post(loadCurrentPage);
		}
	}

	/**
	 * 尚未加载的页面
	 */
	private static final class Placeholder {
	}

	/**
	 * 包在真正适配器外面：只有当前位置交给它实例化，其余位置给占位
	 */
	private final class LazyAdapter extends PagerAdapter {

		private final PagerAdapter real;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetChanged();
			}
		};

		LazyAdapter(PagerAdapter real) {
			this.real = real;
			// Changes in the real adapter are forwarded as changes of the wrapper, because
			// ViewPager only observes the wrapper.
			real.registerDataSetObserver(observer);
		}

		void detach() {
			real.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return real.getCount();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			real.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// At item 2, ViewPager also instantiates items 1 and 3. Those get placeholders until
			// one of them becomes current and is reloaded.
			if (position == getCurrentItem()) {
				return real.instantiateItem(container, position);
			}
			return new Placeholder();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Placeholders never reached the real adapter, so passing them to it would hand it
			// objects it never created.
			if (!(object instanceof Placeholder)) {
				real.destroyItem(container, position, object);
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			primaryItem = object;
			if (!(object instanceof Placeholder)) {
				real.setPrimaryItem(container, position, object);
			} else if (scrollState == SCROLL_STATE_IDLE) {
				// 直接跳页（不带动画）时没有滑动状态回调，在这里补上
				postLoadCurrentPage();
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			real.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// No view belongs to a placeholder, so ViewPager finds no page view for it and that
			// slot stays empty.
			return !(object instanceof Placeholder) && real.isViewFromObject(view, object);
		}

		@Override
		public int getItemPosition(Object object) {
			if (object instanceof Placeholder) {
				return POSITION_NONE;
			}
			return real.getItemPosition(object);
		}

		@Override
		public Parcelable saveState() {
			return real.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			real.restoreState(state, loader);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return real.getPageTitle(position);
		}

		@Override
		public float getPageWidth(int position) {
			return real.getPageWidth(position);
		}
	}
}
