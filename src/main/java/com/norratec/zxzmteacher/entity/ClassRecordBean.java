/*
 * Serializable record of one lesson's attendance. Setters fill it, and getters expose the course,
 * the times, signing and status.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 学生某一科目的一条上课记录（/AppSvr/ChildClassRecord/ 回复 classes 的一项）。
 * 时间都是秒。
 */
public class ClassRecordBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String org;	//机构
	private String room;	//教室
	private String course;	//课程名称
	private String teacher;	//老师
	private long timeBegin;	//上课时间
	private long timeEnd;	//下课时间
	/**
	 * Example: a timeBegin of 1,500,000,000 becomes 1,500,000,000,000 ms for java.util.Date, and
	 * timeEnd minus timeBegin of 5,400 is 90 minutes.
	 */
	private long timeSigned;	//签到时间，0 表示未签到
	/**
	 * false until set.
	 */
	private boolean manualSign;	//是否手动签到
	/**
	 * An int code; this class gives its values no meaning.
	 */
	private int status;	//课程状态

	/**
	 * org, room and teacher can only be set in this class; they have no getters.
	 */
	public void setOrg(String org) {
		this.org = org;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public long getTimeBegin() {
		return timeBegin;
	}

	public void setTimeBegin(long timeBegin) {
		this.timeBegin = timeBegin;
	}

	public long getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(long timeEnd) {
		this.timeEnd = timeEnd;
	}

	public long getTimeSigned() {
		return timeSigned;
	}

	public void setTimeSigned(long timeSigned) {
		this.timeSigned = timeSigned;
	}

	public boolean isManualSign() {
		return manualSign;
	}

	public void setManualSign(boolean manualSign) {
		this.manualSign = manualSign;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
