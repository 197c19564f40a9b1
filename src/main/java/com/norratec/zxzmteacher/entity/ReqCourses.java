/*
 * Request value with fourteen boxed or string fields: organization, teacher, student, course,
 * times, hours, schedule, log message, serial number, end date, new start time, room and remark.
 * Each accessor stores or returns its value unchanged. No field depends on another, so each call
 * sets only the subset it needs.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 课程查询和修改共用的请求体（Course_Name、Course_Student、Course_ClassRoom、
 * Course_ChangeMulti、Course_PreTime、Teacher_Course、Delete_AllCourse 等）。
 * 时间是毫秒的 Long，各分支只填自己的字段，其余为 null 不输出。
 */
public class ReqCourses implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer orgId;
	private String teacherUuid;
	private String studentUuid;
	private Integer courseId;
	/**
	 * Boxed Long: assigning getStartTime() to a long throws NullPointerException when it was never
	 * set.
	 */
	private Long startTime;
	private Long endTime;
	/**
	 * Text, unlike the numeric fields, so a value such as 2 is set as "2"; nothing here parses it.
	 */
	private String hours;
	private String scheduleUuid;
	private String logMsg;
	private String serialNumber;
	/**
	 * endDate and endTime are separate fields; setting one does not fill the other.
	 */
	private Long endDate;
	private Long newStartTime;
	/**
	 * Integer here, while ReqChangeSingleCourse and ReqCourseStudentsPack hold roomId as a String.
	 */
	private Integer roomId;
	private String remark;

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public String getTeacherUuid() {
		return teacherUuid;
	}

	public void setTeacherUuid(String teacherUuid) {
		this.teacherUuid = teacherUuid;
	}

	public String getStudentUuid() {
		return studentUuid;
	}

	public void setStudentUuid(String studentUuid) {
		this.studentUuid = studentUuid;
	}

	public Integer getCourseId() {
		return courseId;
	}

	public void setCourseId(Integer courseId) {
		this.courseId = courseId;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getScheduleUuid() {
		return scheduleUuid;
	}

	public void setScheduleUuid(String scheduleUuid) {
		this.scheduleUuid = scheduleUuid;
	}

	public String getLogMsg() {
		return logMsg;
	}

	public void setLogMsg(String logMsg) {
		this.logMsg = logMsg;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public Long getEndDate() {
		return endDate;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	public Long getNewStartTime() {
		return newStartTime;
	}

	public void setNewStartTime(Long newStartTime) {
		this.newStartTime = newStartTime;
	}

	public Integer getRoomId() {
		return roomId;
	}

	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
