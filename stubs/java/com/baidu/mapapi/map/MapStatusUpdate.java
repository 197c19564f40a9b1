/*
 * Stand-in for Baidu's map SDK (not served by any registry; a map renderer). A change of the
 * map's state: here, a new centre.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
