/*
 * Stand-in for Baidu's map SDK (not served by any registry; geocoding is answered by Baidu's
 * servers, which cannot be reached). What a point-to-address search asks for.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	LatLng location;

	/** 要反查地址的坐标 */
	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
