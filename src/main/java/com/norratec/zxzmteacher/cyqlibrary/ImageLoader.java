/*
 * Each instance owns a three-thread pool and an LRU bitmap cache sized to one eighth of the heap.
 * displayBmp answers at once from the cache when it can; otherwise it shows the placeholder,
 * decodes on a pool thread with decode, then stores the bitmap and calls the callback on the main
 * thread. The owning page calls destory when it closes; after that, requests that miss the cache
 * go no further than the placeholder.
 */
package com.norratec.zxzmteacher.cyqlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程读本地图片（可按目标大小缩小），结果放进内存缓存，在主线程交给 ImageCallback
 */
public class ImageLoader {

	/** 图片读好后在主线程回调；params[0] 是图片路径 */
	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/** 读图的目标大小；0×0 表示按原图大小读 */
	public static class ImageSize {
		private final int width;
		private final int height;

		public ImageSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public static ImageSize getZeroSize() {
			return new ImageSize(0, 0);
		}
	}

	private final Activity activity;
	/**
	 * At most three files are decoded at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final LruCache<String, Bitmap> cache;

	private ImageLoader(Activity activity) {
		this.activity = activity;
		// The cache limit is in kilobytes; a 64 MB heap gives 8192 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measured in kilobytes to match the limit set above.
				return value.getByteCount() / 1024;
			}
		};
	}

	/** 每个页面一个，页面销毁时调用 destory() */
	public static ImageLoader newIntacnce(Activity activity) {
		return new ImageLoader(activity);
	}

	/**
	 * 显示 path 处的图片：先显示 defaultResId，读好后回调 callback（由它决定是否设到 imageView 上）
	 */
	public void displayBmp(final ImageView imageView, final String path, int defaultResId, final ImageSize size,
			final ImageCallback callback) {
		// The key includes the target size, so one file at two sizes is cached twice, for example
		// "/a.jpg_200x200" and "/a.jpg_0x0".
		final String key = path + "_" + size.width + "x" + size.height;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			// A cache hit calls back right away on the caller's thread, and the placeholder is
			// never set.
			callback.imageLoad(imageView, cached, path);
			return;
		}
		imageView.setImageResource(defaultResId);
		// After destory no new work is queued, so the placeholder stays.
		if (executor.isShutdown()) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, size);
				// An unreadable file produces no callback, so the placeholder stays.
				if (bitmap == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Every cache write happens on the main thread.
						cache.put(key, bitmap);
						callback.imageLoad(imageView, bitmap, path);
					}
				});
			}
		});
	}

	private static Bitmap decode(String path, ImageSize size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size.width > 0 && size.height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Halves the image while both halved sides still reach the target; for example,
			// 4000×3000 aimed at 200×200 stops at sample 8 and decodes to 500×375.
			while (options.outWidth / (sample * 2) >= size.width && options.outHeight / (sample * 2) >= size.height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		// With a zero size, the options are left at their defaults and the file decodes at full
		// size.
		return BitmapFactory.decodeFile(path, options);
	}

	/** 停止后台读图，清空缓存 */
	public void destory() {
		// shutdownNow interrupts running decodes and drops queued ones; then the cache is cleared
		// to free its bitmaps.
		executor.shutdownNow();
		cache.evictAll();
	}
}
