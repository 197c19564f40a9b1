/*
 * Carries only the client type and user UUID, which several other request beans here also declare
 * as their first two fields. It does not implement Serializable.
 */
package com.norratec.zxzmteacher.entity;

public class ReqCommonPackBean {

	private int clientType;
	private String userUuid;

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}
}
