/*
 * Request value of five strings: the student schedule id, teacher uuid, room id, new start time
 * and a remark, each stored unchanged.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 单次调课的请求体，NetTool Course_ChangeSingle。所有字段都是字符串。
 */
public class ReqChangeSingleCourse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studentScheduleId;
	private String teacherUuid;
	private String roomId;
	/**
	 * Text rather than a number, so any conversion of a time into this string has to happen before
	 * setNewStartTime; nothing here parses or checks it.
	 */
	private String newStartTime;
	private String remark;

	public String getStudentScheduleId() {
		return studentScheduleId;
	}

	public void setStudentScheduleId(String studentScheduleId) {
		this.studentScheduleId = studentScheduleId;
	}

	public String getTeacherUuid() {
		return teacherUuid;
	}

	public void setTeacherUuid(String teacherUuid) {
		this.teacherUuid = teacherUuid;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getNewStartTime() {
		return newStartTime;
	}

	public void setNewStartTime(String newStartTime) {
		this.newStartTime = newStartTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
