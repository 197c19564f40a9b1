/*
 * Mutable serializable record for one reminder: course, teacher, student and organization names
 * with icons, the lesson's original and new start and end, and the message's creation time. id and
 * type can be set but have no getters; every other field has a plain getter and setter.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 请假、调课提醒消息中的一条。时间都是毫秒。
 */
public class QingJiaTXBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;	//消息 id
	/**
	 * Plain int, 0 until set; no constants or checks here limit its values.
	 */
	private int type;	//消息类型
	private String courseName;	//课程名称
	private String teacherName;	//老师姓名
	private String studentName;	//学生姓名
	private String studentIcon;	//学生头像
	private String orgName;	//机构名称
	private String orgIcon;	//机构图标
	/**
	 * The original and new start/end pairs are independent fields and nothing compares them. A new
	 * time equal to the old one, or an end before a start, is stored as given.
	 */
	private long originalStart;	//原上课时间
	private long originalEnd;	//原下课时间
	private long newStart;	//新上课时间
	private long newEnd;	//新下课时间
	private long createTime;	//消息时间

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentIcon() {
		return studentIcon;
	}

	public void setStudentIcon(String studentIcon) {
		this.studentIcon = studentIcon;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgIcon() {
		return orgIcon;
	}

	public void setOrgIcon(String orgIcon) {
		this.orgIcon = orgIcon;
	}

	public long getOriginalStart() {
		return originalStart;
	}

	public void setOriginalStart(long originalStart) {
		this.originalStart = originalStart;
	}

	public long getOriginalEnd() {
		return originalEnd;
	}

	public void setOriginalEnd(long originalEnd) {
		this.originalEnd = originalEnd;
	}

	public long getNewStart() {
		return newStart;
	}

	public void setNewStart(long newStart) {
		this.newStart = newStart;
	}

	public long getNewEnd() {
		return newEnd;
	}

	public void setNewEnd(long newEnd) {
		this.newEnd = newEnd;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
