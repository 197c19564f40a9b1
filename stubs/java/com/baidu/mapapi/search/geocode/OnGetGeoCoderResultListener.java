/*
 * Stand-in for Baidu's map SDK (not served by any registry; geocoding is answered by Baidu's
 * servers, which cannot be reached). Receives a GeoCoder's results.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
