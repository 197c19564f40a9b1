/*
 * Request body for creating a multi-student schedule. Apart from teacherUuid, type and remark,
 * every scalar is a boxed Integer or Long, so each stays null until set and can be told apart from
 * 0. students is a list of StudentCourse entries kept by reference.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 创建多人课的请求体，NetTool many_schedule。students 是 StudentCourse 列表
 * （学生 uuid 和购课记录 id）。
 */
public class ReqManySchedule implements Serializable {

	/**
	 * Fixed at 1L so serialized copies stay readable while the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;

	private String teacherUuid;
	private Integer orgId;
	/**
	 * setStudents stores the caller's list, not a copy; for the object to serialize, that list and
	 * each StudentCourse in it must be serializable.
	 */
	private List<StudentCourse> students;
	private Integer courseId;
	/**
	 * startTime and endTime are Long, so unboxing either into a long while it is still null throws
	 * NullPointerException.
	 */
	private Long startTime;
	private Long endTime;
	private Integer totalHours;
	private Integer roomId;
	private Integer hz;
	private String type;
	private String remark;

	public String getTeacherUuid() {
		return teacherUuid;
	}

	public void setTeacherUuid(String teacherUuid) {
		this.teacherUuid = teacherUuid;
	}

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public List<StudentCourse> getStudents() {
		return students;
	}

	public void setStudents(List<StudentCourse> students) {
		this.students = students;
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

	public Integer getTotalHours() {
		return totalHours;
	}

	public void setTotalHours(Integer totalHours) {
		this.totalHours = totalHours;
	}

	public Integer getRoomId() {
		return roomId;
	}

	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}

	public Integer getHz() {
		return hz;
	}

	public void setHz(Integer hz) {
		this.hz = hz;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
