/*
 * Stand-in for Baidu's map SDK (not served by any registry; a map renderer, whose tiles come from
 * Baidu's servers). A plain view holding a BaiduMap: it draws no tiles, only the markers' icons,
 * placed around the view's centre by their distance from the map's centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	/** Pixels per degree, about street level. */
	private static final double PIXELS_PER_DEGREE = 100000;

	private final BaiduMap map = new BaiduMap(this);
	/** 暂停（onPause 到 onResume 之间）或已销毁时不绘制 */
	private boolean paused;
	private boolean destroyed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onPause() {
		paused = true;
	}

	/** 释放地图：之后不再绘制 */
	public void onDestroy() {
		destroyed = true;
		map.overlays.clear();
		map.center = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paused || destroyed) {
			return;
		}
		LatLng center = map.center;
		for (OverlayOptions o : map.overlays) {
			if (!(o instanceof MarkerOptions)) {
				continue;
			}
			MarkerOptions marker = (MarkerOptions) o;
			if (marker.position == null || marker.icon == null) {
				continue;
			}
			Drawable icon;
			try {
				icon = getResources().getDrawable(marker.icon.resourceId, null);
			} catch (RuntimeException e) {
				continue;
			}
			if (icon == null) {
				continue;
			}
			double dx = center == null ? 0 : (marker.position.longitude - center.longitude) * PIXELS_PER_DEGREE;
			double dy = center == null ? 0 : (center.latitude - marker.position.latitude) * PIXELS_PER_DEGREE;
			int w = Math.max(icon.getIntrinsicWidth(), 1);
			int h = Math.max(icon.getIntrinsicHeight(), 1);
			// 图标底边中点对准标注位置
			int x = (int) Math.round(getWidth() / 2.0 + dx - w / 2.0);
			int y = (int) Math.round(getHeight() / 2.0 + dy - h);
			icon.setBounds(x, y, x + w, y + h);
			icon.draw(canvas);
		}
	}
}
