/*
 * Holds the client type, user UUID and an organization id. Unlike the String orgId in
 * ReqCoursesNew and ReqDeleteCourse, this orgId is an int that defaults to 0. It does not
 * implement Serializable.
 */
package com.norratec.zxzmteacher.entity;

public class ReqOrgAlbumsPackBean {

	private int clientType;
	private String userUuid;
	private int orgId;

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

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}
}
