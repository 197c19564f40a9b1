/*
 * Stand-in for Baidu's location SDK (not served by any registry; a device). How a LocationClient
 * should locate.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType;
	String coorType;
	boolean disableCache;

	/** 是否打开 GPS */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "all"：结果带地址 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** 坐标系，如 "bd09ll" */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 是否禁用缓存的定位结果 */
	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}
}
