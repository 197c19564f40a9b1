/*
 * Stand-in for Baidu's map SDK (not served by any registry; geocoding is answered by Baidu's
 * servers, which cannot be reached). The result of an address-to-point search.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
