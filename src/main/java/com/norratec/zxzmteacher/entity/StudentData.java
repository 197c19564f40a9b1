/*
 * Pairs a student name with a student uuid. Both are plain Strings, null until set, and nothing
 * checks that they belong together.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 一节一对多课上的一个学生（StudentMuchInfo.data 的一项，Gson 解析；也由界面手工构造），经 Intent 传给调课界面。
 */
public class StudentData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;	//学生姓名
	private String studentUuid;	//学生 uuid

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStudentUuid() {
		return studentUuid;
	}

	public void setStudentUuid(String studentUuid) {
		this.studentUuid = studentUuid;
	}
}
