/*
 * Stand-in for Baidu's map SDK (not served by any registry; a map renderer). What is put on the
 * map by BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
