/*
 * Hour counts for one subject, each an int defaulting to 0. The counts are set independently, and
 * nothing here computes one from the others or checks that been + remain == total (for example 8 +
 * 12 = 20).
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 学生某一科目的课时统计（/AppSvr/ChildClassRecord/ 回复 subjects 的一项）。
 */
public class SubjectCompBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;	//科目 id，查该科目的上课记录时用
	private String name;	//科目名称
	private int been;	//已上课时
	private int remain;	//剩余课时
	private int total;	//总课时

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBeen() {
		return been;
	}

	public void setBeen(int been) {
		this.been = been;
	}

	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
