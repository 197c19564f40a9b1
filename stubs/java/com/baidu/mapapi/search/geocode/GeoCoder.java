/*
 * Stand-in for Baidu's map SDK (not served by any registry; geocoding is answered by Baidu's
 * servers, which cannot be reached). Searches run asynchronously and answer the listener on the
 * main thread, as the real ones do; with no geocoding service, a point-to-address search finds
 * no address and answers RESULT_NOT_FOUND (and an invalid point the same).
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * 反地理编码：结果异步交给监听者的 onGetReverseGeoCodeResult。
	 * 返回 false 表示没有发起（已销毁或缺少坐标）。
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener l = listener;
				if (!destroyed && l != null) {
					ReverseGeoCodeResult result = new ReverseGeoCodeResult();
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					l.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** 释放：之后不再回调 */
	public void destroy() {
		destroyed = true;
		listener = null;
		main.removeCallbacksAndMessages(null);
	}
}
