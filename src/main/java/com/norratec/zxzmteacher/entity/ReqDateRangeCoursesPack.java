/*
 * One request bean that holds many kinds of parameters: a date range and a single date, homework,
 * contest, course, schedule and sub-item ids, the client type, user, student and other UUIDs, a
 * start index and count, the organization id and several int type codes. The first ten fields
 * carry @Expose and the last eight do not. With a Gson built with
 * excludeFieldsWithoutExposeAnnotation, only homeworkId through orgId reach the JSON, and setting
 * any later field changes nothing in it.
 */
package com.norratec.zxzmteacher.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ReqDateRangeCoursesPack implements Serializable {

    @Expose
	private int homeworkId;
	@Expose
	private int clientType;
	@Expose
	private String userUuid;
	/**
	 * dateBegin and dateEnd are plain Strings, and nothing here checks their format or that the
	 * begin comes before the end.
	 */
	@Expose
	private String dateBegin;
	@Expose
	private String dateEnd;
    @Expose
    private String uuid;
	@Expose
	private String date;
	/**
	 * indexBegin and indexCount default to 0 and have no range checks, so a negative value is
	 * stored as given.
	 */
	@Expose
	private int indexBegin;
	@Expose
	private int indexCount;
	@Expose
	private int orgId;
	/**
	 * This is where the unexposed fields start: attendanceType, opType and handleType are int
	 * codes that default to 0, and their meanings are not defined in this class.
	 */
	private int attendanceType;
	/**
	 * getCourseIds returns the same array that setCourseIds stored, so writing into it changes
	 * this request; it is null until set.
	 */
	private int[] courseIds;
	private int contestId;
	private String scheduleUuid;
	private int opType;
	private int handleType;
	private String studentUuid;
	private int subItemId;

	public int getSubItemId() {
		return subItemId;
	}

	public void setSubItemId(int subItemId) {
		this.subItemId = subItemId;
	}

	public int getContestId() {
		return contestId;
	}

	public void setContestId(int contestId) {
		this.contestId = contestId;
	}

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

	public String getDateBegin() {
		return dateBegin;
	}

	public void setDateBegin(String dateBegin) {
		this.dateBegin = dateBegin;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(int homeworkId) {
		this.homeworkId = homeworkId;
	}

	public int getIndexBegin() {
		return indexBegin;
	}

	public void setIndexBegin(int indexBegin) {
		this.indexBegin = indexBegin;
	}

	public int getIndexCount() {
		return indexCount;
	}

	public void setIndexCount(int indexCount) {
		this.indexCount = indexCount;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public int getAttendanceType() {
		return attendanceType;
	}

	public void setAttendanceType(int attendanceType) {
		this.attendanceType = attendanceType;
	}

	public int[] getCourseIds() {
		return courseIds;
	}

	public void setCourseIds(int[] courseIds) {
		this.courseIds = courseIds;
	}

	public String getScheduleUuid() {
		return scheduleUuid;
	}

	public void setScheduleUuid(String scheduleUuid) {
		this.scheduleUuid = scheduleUuid;
	}

	public int getOpType() {
		return opType;
	}

	public void setOpType(int opType) {
		this.opType = opType;
	}

	public int getHandleType() {
		return handleType;
	}

	public void setHandleType(int handleType) {
		this.handleType = handleType;
	}

	public String getStudentUuid() {
		return studentUuid;
	}

	public void setStudentUuid(String studentUuid) {
		this.studentUuid = studentUuid;
	}
}
