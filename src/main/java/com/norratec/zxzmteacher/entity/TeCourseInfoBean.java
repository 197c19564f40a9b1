/*
 * One course's monthly figures: name, subject, method, lesson length, frequency, and scheduled and
 * taught hours; id has a setter only. Every number is an int that reads as 0 when unset.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 老师在某机构本月的一门课程统计（课程统计接口回复 courses 的一项）。method：1 一对一，其他为一对多。
 */
public class TeCourseInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;	//课程 id
	private String name;	//课程名称
	private String subject;	//科目
	/**
	 * Only 1 means one-to-one, so an unset method (0) counts as one-to-many.
	 */
	private int method;	//上课方式
	private int length;	//每节时长
	private int frequency;	//上课频率
	/**
	 * The two counts are independent: schedules 12 with signeds 9 leaves 3 scheduled hours not yet
	 * taught, and nothing here keeps signeds at or below schedules.
	 */
	private int schedules;	//本月已排课时
	private int signeds;	//本月已上课时

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getSchedules() {
		return schedules;
	}

	public void setSchedules(int schedules) {
		this.schedules = schedules;
	}

	public int getSigneds() {
		return signeds;
	}

	public void setSigneds(int signeds) {
		this.signeds = signeds;
	}
}
