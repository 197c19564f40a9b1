/*
 * Stand-in for Baidu's map SDK (not served by any registry; a map renderer). A marker's icon:
 * the drawable resource it is made from.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
