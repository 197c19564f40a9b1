/*
 * Getter-only reply. success is false both when the reply says so and when it omits the key, and
 * data stays null if absent.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * /app/schedule/getStudentList 的回复（Gson 解析）：success 为 false 表示该课程没有学生。
 */
public class StudentMuchInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private List<StudentData> data;

	public boolean isSuccess() {
		return success;
	}

	public List<StudentData> getData() {
		return data;
	}
}
