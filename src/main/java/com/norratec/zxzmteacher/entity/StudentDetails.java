/*
 * Mutable student record filled field by field. setStudentUuid is a second setter for uuid, so a
 * reply keyed studentUuid lands in the same field. Organisation and course fields are only written
 * here, while the remaining fields are read and written. Primitive fields read as 0 or false when
 * unset.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 老师的一个学生（我的学生、班级学生、考勤名单、学生详情），由各接口回复逐键填入。
 * 经 Intent 传递，选中的学生列表还由 Utils.writeList 写入文件，所以可序列化（courses 里的 CourseInfo 也是）。
 * sex：1 男，2 女。
 */
public class StudentDetails implements Serializable {

	/**
	 * Fixed at 1L so serialized copies stay readable while the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;	//学生 uuid
	private String name;	//姓名
	private String pinyin;	//姓名拼音，用于检索
	/**
	 * sex is an int that is 0 when unset, a value that falls into neither the 1 nor the 2 case.
	 */
	private int sex;	//性别
	private String birthday;	//生日
	private String description;	//简介
	private String iconURL;	//头像
	private boolean regApp;	//家长是否已注册 App
	private int orgId;	//机构 id
	private String orgName;	//机构名称
	private int courseId;	//课程 id
	private String courseName;	//课程名称
	private int scheduleId;	//考勤名单中的课表项 id
	/**
	 * setCourses keeps the caller's list itself; for Java serialization, that list and each
	 * CourseInfo in it must be serializable.
	 */
	private List<CourseInfo> courses;	//学生在老师这里的课程
	/**
	 * flag defaults to false, so a newly built student starts unselected. It is not transient, so
	 * a written-out list keeps each selection.
	 */
	private boolean flag;	//列表中的选中状态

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

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public List<CourseInfo> getCourses() {
		return courses;
	}

	public void setCourses(List<CourseInfo> courses) {
		this.courses = courses;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * 考勤名单以 studentUuid 给出学生 uuid，与 uuid 是同一个值。
	 */
	public void setStudentUuid(String studentUuid) {
		// Whichever of setUuid and setStudentUuid runs last wins: setUuid("a") followed by
		// setStudentUuid("b") leaves getUuid() returning "b".
		this.uuid = studentUuid;
	}
}
