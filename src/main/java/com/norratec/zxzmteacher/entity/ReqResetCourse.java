/*
 * Request to restore a course in which even the organisation id, schedule id and cost are Strings,
 * so the caller must format numbers itself, and any field left unset stays null.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 还原课程的请求体，NetTool resetcourse。所有字段都是字符串。
 */
public class ReqResetCourse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orgId;
	private String studentScheduleId;
	private String remark;
	/**
	 * cost is text, so no rounding or numeric check happens here.
	 */
	private String cost;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getStudentScheduleId() {
		return studentScheduleId;
	}

	public void setStudentScheduleId(String studentScheduleId) {
		this.studentScheduleId = studentScheduleId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}
}
