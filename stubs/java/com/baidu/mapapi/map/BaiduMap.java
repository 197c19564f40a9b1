/*
 * Stand-in for Baidu's map SDK (not served by any registry; a map renderer). The map shown by a
 * MapView: it keeps its overlays and its centre, and asks the view to redraw when they change.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class BaiduMap {

	private final MapView view;
	final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	LatLng center;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** 添加覆盖物（标注等） */
	public void addOverlay(OverlayOptions options) {
		if (options != null) {
			overlays.add(options);
			view.invalidate();
		}
	}

	/** 改变地图状态（中心点） */
	public void setMapStatus(MapStatusUpdate update) {
		if (update != null && update.target != null) {
			center = update.target;
			view.invalidate();
		}
	}
}
