/*
 * Request value with the same six fields as ReqChildClassRecordBean plus a list of course ids and
 * a live flag; every accessor stores or returns its value unchanged.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 已完成/未完成课程的请求体，NetTool Finished_Courses、Unfinished_Courses。
 * courseIds 是课程 id 列表，live 区分直播课。
 */
public class ReqCourseStatsPackBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int clientType;
	private String userUuid;
	private String uuid;
	private Integer subjectId;
	private Integer indexBegin;
	private Integer indexCount;
	/**
	 * Kept by reference, not copied, so changing the list after setCourseIds changes this request
	 * too.
	 */
	private List<Integer> courseIds;
	/**
	 * Boolean allows three states: null, true and false. Code such as if (getLive()) throws
	 * NullPointerException when the field is null.
	 */
	private Boolean live;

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

	public List<Integer> getCourseIds() {
		return courseIds;
	}

	public void setCourseIds(List<Integer> courseIds) {
		this.courseIds = courseIds;
	}

	public Boolean getLive() {
		return live;
	}

	public void setLive(Boolean live) {
		this.live = live;
	}
}
