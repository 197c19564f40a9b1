/*
 * Request value holding a user uuid, a push device token and a device type number, each with a
 * plain getter and setter.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 上报推送设备号的请求体，NetTool device_toke_ident。device 由 NetTool 固定为 2。
 */
public class LoadDevice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private String deviceToken;
	/**
	 * Primitive int, so it is 0 until setDevice is called.
	 */
	private int device;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public int getDevice() {
		return device;
	}

	public void setDevice(int device) {
		this.device = device;
	}
}
