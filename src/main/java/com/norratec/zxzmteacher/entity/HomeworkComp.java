/*
 * Holds one homework row as a mutable serializable record: ids for the homework, schedule item and
 * student, the student's display details, the organization and course, class times, and flags for
 * one-to-many and live lessons. Every accessor stores or returns its field unchanged with no
 * checks. A caller fills the fields one by one, and any field it never sets keeps the Java
 * default: 0 for numbers, false for flags, null for strings.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 待点评或已点评的一份作业（作业列表中的一行，由 /AppSvr/ 作业列表接口的回复逐键填入）。
 * 经 Intent 传给点评界面。startTime、endTime 是秒。
 */
public class HomeworkComp implements Serializable {

	/**
	 * Keeping this fixed lets a serialized copy be read back after compatible field changes;
	 * changing it makes reading older serialized forms throw InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int homeworkId;	//作业 id
	private String scheduleUuid;	//课表项唯一标识
	private String uuid;	//学生 uuid
	private String name;	//学生姓名
	private String iconURL;	//学生头像
	private boolean regApp;	//家长是否已注册 App
	private int orgId;	//机构 id
	private String orgName;	//机构名称
	private int courseId;	//课程 id
	private String courseName;	//课程名称
	/**
	 * Stored as given, with no ordering check against endTime.
	 */
	private long startTime;	//上课时间
	private long endTime;	//下课时间
	/**
	 * Kept as text beside the numeric times; nothing here parses it or checks it against
	 * startTime.
	 */
	private String workDate;	//作业日期
	private boolean multi;	//是否一对多
	/**
	 * Plain int that stays 0 unless set; setMulti does not touch it, so the two fields stay in
	 * step only if whoever fills them sets both.
	 */
	private int students;	//一对多的学生人数
	private boolean live;	//是否直播课

	public int getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(int homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getScheduleUuid() {
		return scheduleUuid;
	}

	public void setScheduleUuid(String scheduleUuid) {
		this.scheduleUuid = scheduleUuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public boolean isRegApp() {
		return regApp;
	}

	public void setRegApp(boolean regApp) {
		this.regApp = regApp;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getWorkDate() {
		return workDate;
	}

	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}

	public boolean isMulti() {
		return multi;
	}

	public void setMulti(boolean multi) {
		this.multi = multi;
	}

	public int getStudents() {
		return students;
	}

	public void setStudents(int students) {
		this.students = students;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}
}
