/*
 * Stand-in for Baidu's location SDK (not served by any registry; a device: positioning needs GPS,
 * cell and Wi-Fi data and Baidu's servers). A location report. No position source exists here,
 * so a report carries no fix and no address: city and street are null.
 */
package com.baidu.location;

public class BDLocation {

	private String city;
	private String street;

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}
}
