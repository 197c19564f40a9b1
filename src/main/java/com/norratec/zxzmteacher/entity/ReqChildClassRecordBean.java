/*
 * Request value holding a client type, the user's uuid, a second uuid, an optional subject id, and
 * a start index with a count.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 学生上课记录的请求体，NetTool Child_Class_Record。uuid 是学生的 uuid。
 */
public class ReqChildClassRecordBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive int, so it always has a value, 0 if unset.
	 */
	private int clientType;
	private String userUuid;
	private String uuid;
	private Integer subjectId;
	/**
	 * Boxed Integers that can stay null; a caller reading them into an int must check for null
	 * first, or auto-unboxing throws NullPointerException.
	 */
	private Integer indexBegin;
	private Integer indexCount;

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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public Integer getIndexBegin() {
		return indexBegin;
	}

	public void setIndexBegin(Integer indexBegin) {
		this.indexBegin = indexBegin;
	}

	public Integer getIndexCount() {
		return indexCount;
	}

	public void setIndexCount(Integer indexCount) {
		this.indexCount = indexCount;
	}
}
