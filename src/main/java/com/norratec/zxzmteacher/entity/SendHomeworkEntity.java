/*
 * Request body for assigning homework: sender, organisation, course, schedule, the four grades,
 * the book sections, the teacher's attachment and a homeworks value. Primitive ids read as 0 when
 * unset, while multi, the grades and homeworks are boxed and stay null until set.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 老师布置作业的请求体，NetTool send_homework_ident。
 * sections 是书本章节列表（Sections），attachment 是老师的点评附件。
 */
public class SendHomeworkEntity implements Serializable {

	/**
	 * Fixed at 1L so serialized copies stay readable while the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;

	private int clientType;
	private String userUuid;
	private String uuid;
	private int orgId;
	private int courseId;
	/**
	 * multi is a Boolean rather than a boolean, so getMulti returns null until set, and using it
	 * directly in a condition then throws NullPointerException.
	 */
	private Boolean multi;
	private String scheduleUuid;
	private int homeworkId;
	/**
	 * date is a String, so its format is whatever the caller puts in.
	 */
	private String date;
	/**
	 * The grades are boxed here, unlike the int grades of ReqHomeworkPack. Passing one of those
	 * ints to setGrade1 autoboxes it, so an unset 0 there becomes a non-null 0 here.
	 */
	private Integer grade1;
	private Integer grade2;
	private Integer grade3;
	private Integer grade4;
	/**
	 * Typed List<?>, so any list is accepted, and getSections yields its elements only as Object;
	 * readers must cast them.
	 */
	private List<?> sections;
	private HomeworkTeaAttachment attachment;
	private Integer homeworks;

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public Boolean getMulti() {
		return multi;
	}

	public void setMulti(Boolean multi) {
		this.multi = multi;
	}

	public String getScheduleUuid() {
		return scheduleUuid;
	}

	public void setScheduleUuid(String scheduleUuid) {
		this.scheduleUuid = scheduleUuid;
	}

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

	public Integer getGrade1() {
		return grade1;
	}

	public void setGrade1(Integer grade1) {
		this.grade1 = grade1;
	}

	public Integer getGrade2() {
		return grade2;
	}

	public void setGrade2(Integer grade2) {
		this.grade2 = grade2;
	}

	public Integer getGrade3() {
		return grade3;
	}

	public void setGrade3(Integer grade3) {
		this.grade3 = grade3;
	}

	public Integer getGrade4() {
		return grade4;
	}

	public void setGrade4(Integer grade4) {
		this.grade4 = grade4;
	}

	public List<?> getSections() {
		return sections;
	}

	public void setSections(List<?> sections) {
		this.sections = sections;
	}

	public HomeworkTeaAttachment getAttachment() {
		return attachment;
	}

	public void setAttachment(HomeworkTeaAttachment attachment) {
		this.attachment = attachment;
	}

	public Integer getHomeworks() {
		return homeworks;
	}

	public void setHomeworks(Integer homeworks) {
		this.homeworks = homeworks;
	}
}
