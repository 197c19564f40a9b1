/*
 * Stand-in for Baidu's map SDK (not served by any registry; a map renderer). Makes marker icons.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** 以资源图片做图标 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
