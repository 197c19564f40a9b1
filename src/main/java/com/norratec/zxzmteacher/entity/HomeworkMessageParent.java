/*
 * Pairs a student name with a list of message sections; neither field has a setter.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个学生家长与老师之间的一组留言。sections 一开始就是空列表，
 * 界面可以直接往里追加刚发出的留言。
 */
public class HomeworkMessageParent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studentName;	//学生姓名
	private List<HomeworkMessageSection> sections = new ArrayList<HomeworkMessageSection>();	//留言，按时间先后

	public String getStudentName() {
		return studentName;
	}

	/**
	 * Returns the stored list itself, not a copy, so callers' changes alter this object.
	 */
	public List<HomeworkMessageSection> getSections() {
		return sections;
	}
}
