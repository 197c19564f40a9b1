/*
 * Request body for a teacher's course records and course prices, carrying the client type, two
 * uuids, an optional organisation id and a time range.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 老师课程记录和课程价格的请求体，NetTool Teach_Courses、teacher_course_price。
 */
public class ReqTeachCoursesPackBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * clientType is a primitive int and reads as 0 unless set.
	 */
	private int clientType;
	private String userUuid;
	private String uuid;
	/**
	 * orgId, timeBegin and timeEnd are boxed, so each stays null until set and can be told apart
	 * from 0.
	 */
	private Integer orgId;
	private Long timeBegin;
	private Long timeEnd;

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

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public Long getTimeBegin() {
		return timeBegin;
	}

	public void setTimeBegin(Long timeBegin) {
		this.timeBegin = timeBegin;
	}

	public Long getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(Long timeEnd) {
		this.timeEnd = timeEnd;
	}
}
