/*
 * Request body for student and class lookups, holding a client type, a user uuid and an optional
 * class id.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 查找学生和班级的请求体，NetTool find_students、find_class（名字虽是 Resp，实为请求）。
 */
public class RespResultPack implements Serializable {

	private static final long serialVersionUID = 1L;

	private int clientType;
	private String userUuid;
	/**
	 * classId is an Integer, so it stays null until set, unlike clientType, which reads as 0.
	 */
	private Integer classId;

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

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}
}
