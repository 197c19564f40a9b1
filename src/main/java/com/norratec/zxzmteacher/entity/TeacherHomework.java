/*
 * One recent homework with id, date, organisation, course, student and a message flag. Every field
 * has a getter and a setter, and the whole object travels through Java serialization.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 老师最近布置的一份作业（/AppSvr/TeacherLastHomeworks/ 回复逐键填入），经 Bundle 传给作业详情。
 * messageFlag 为 2 或 3 表示有未读的家长留言。
 */
public class TeacherHomework implements Serializable {

	private static final long serialVersionUID = 1L;

	private int homeworkId;	//作业 id
	/**
	 * date is a String stored as given, so comparing or sorting dates depends on its text format.
	 */
	private String date;	//作业日期
	private int orgId;	//机构 id
	private String courseName;	//课程名称
	private String studentUuid;	//学生 uuid
	private String studentName;	//学生姓名
	/**
	 * Only 2 and 3 mean unread messages, so 0 (the unset default), 1 and any other value all count
	 * as nothing unread.
	 */
	private int messageFlag;	//留言标记

	public int getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(int homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getStudentUuid() {
		return studentUuid;
	}

	public void setStudentUuid(String studentUuid) {
		this.studentUuid = studentUuid;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public int getMessageFlag() {
		return messageFlag;
	}

	public void setMessageFlag(int messageFlag) {
		this.messageFlag = messageFlag;
	}
}
