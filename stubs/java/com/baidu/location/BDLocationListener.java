/*
 * Stand-in for Baidu's location SDK (not served by any registry; a device). Receives a
 * LocationClient's reports.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
