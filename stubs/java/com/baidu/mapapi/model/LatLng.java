/*
 * Stand-in for Baidu's map SDK (not served by any registry; a map renderer). A point given by
 * latitude and longitude, in that order.
 */
package com.baidu.mapapi.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "latitude: " + latitude + ", longitude: " + longitude;
	}
}
