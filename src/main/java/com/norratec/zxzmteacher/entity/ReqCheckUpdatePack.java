/*
 * Request value pairing a client type with a version string; both accessors store and return
 * values unchanged.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 检查更新的请求体，NetTool find_checkupdate。
 */
public class ReqCheckUpdatePack implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until set, since it is a primitive int.
	 */
	private int clientType;
	private String version;

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
