/*
 * Mutable holder for one homework under review, filled one property at a time through its setters.
 * The identifiers, the multi flag and setTime are only written here, while the four grades, the
 * purchased and passed hours, the two attachments and the sub-homework list are both written and
 * read. Because it is Serializable, the whole object can go through Java serialization only if the
 * referenced attachments, the list and its elements are serializable too.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 点评界面中正在编辑的作业：评分、老师点评（attachment）、家长反馈（feedback），
 * 一对多作业时还有各学生的分作业（subHomeworks）。由 /AppSvr/GetHomework/ 等回复逐键填入。
 * attachment、feedback、subHomeworks 在设置之前为 null。setTime 是秒。
 */
public class ReqHomeworkPack implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized copies readable after recompiling as long as no
	 * field changes type; changing a field's type while keeping 1L makes deserializing older data
	 * fail.
	 */
	private static final long serialVersionUID = 1L;

	private int homeworkId;	//作业 id
	private int scheduleId;	//课表项 id
	private String scheduleUuid;	//课表项唯一标识
	private int orgId;	//机构 id
	private String teacherName;	//老师姓名
	private boolean multi;	//是否一对多
	private long setTime;	//布置时间
	/**
	 * The grades are primitive ints, so an unset grade reads as 0 rather than null and cannot be
	 * told apart from a grade really set to 0.
	 */
	private int grade1;
	private int grade2;
	private int grade3;
	private int grade4;
	private int purchHours;	//购买课时
	private int passHours;	//已上课时
	private HomeworkAttachment attachment;	//老师点评
	private HomeworkAttachment feedback;	//家长反馈
	/**
	 * setSubHomeworks keeps the caller's list itself, not a copy, so later edits to that list show
	 * up here.
	 */
	private List<SubHomeworkInfo> subHomeworks;	//一对多时各学生的作业

	public void setHomeworkId(int homeworkId) {
		this.homeworkId = homeworkId;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public void setScheduleUuid(String scheduleUuid) {
		this.scheduleUuid = scheduleUuid;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	public void setSetTime(long setTime) {
		this.setTime = setTime;
	}

	public int getGrade1() {
		return grade1;
	}

	public void setGrade1(int grade1) {
		this.grade1 = grade1;
	}

	public int getGrade2() {
		return grade2;
	}

	public void setGrade2(int grade2) {
		this.grade2 = grade2;
	}

	public int getGrade3() {
		return grade3;
	}

	public void setGrade3(int grade3) {
		this.grade3 = grade3;
	}

	public int getGrade4() {
		return grade4;
	}

	public void setGrade4(int grade4) {
		this.grade4 = grade4;
	}

	public int getPurchHours() {
		return purchHours;
	}

	public void setPurchHours(int purchHours) {
		this.purchHours = purchHours;
	}

	public int getPassHours() {
		return passHours;
	}

	public void setPassHours(int passHours) {
		this.passHours = passHours;
	}

	public HomeworkAttachment getAttachment() {
		return attachment;
	}

	public void setAttachment(HomeworkAttachment attachment) {
		this.attachment = attachment;
	}

	public HomeworkAttachment getFeedback() {
		return feedback;
	}

	public void setFeedback(HomeworkAttachment feedback) {
		this.feedback = feedback;
	}

	public List<SubHomeworkInfo> getSubHomeworks() {
		return subHomeworks;
	}

	public void setSubHomeworks(List<SubHomeworkInfo> subHomeworks) {
		this.subHomeworks = subHomeworks;
	}
}
