/*
 * Serializable record of one class, with plain accessors and no logic.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 老师的一个班级（/AppSvr/TeacherClassInfo/ 回复逐键填入），点击后经 Intent 的 "classInfo" 传给 FindClassStuAct。
 */
public class ClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so it reads 0 when a reply never sets it.
	 */
	private int classId;	//班级 id，查班级学生时用
	private String className;	//班级名称
	/**
	 * Student count as an int, 0 until set.
	 */
	private int stuNum;	//学生人数
	/**
	 * Written only through setOrgName; this class has no getter for it.
	 */
	private String orgName;	//所属机构

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getStuNum() {
		return stuNum;
	}

	public void setStuNum(int stuNum) {
		this.stuNum = stuNum;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
