/*
 * Stand-in for Baidu's map SDK (not served by any registry; geocoding is answered by Baidu's
 * servers, which cannot be reached). The result of a point-to-address search.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
