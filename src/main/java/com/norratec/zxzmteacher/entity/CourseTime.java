/*
 * Serializable row with two uses: a selectable lesson time, and a line in a batch reschedule
 * preview. The two uses fill different fields, and nothing here links them.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 调课时可选的一个上课时间，或批量调课预览中的一行（原时间与新时间）。
 * startTime、endTime 是毫秒（由服务器给出，直接当作新的上课时间提交）。
 */
public class CourseTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date;	//日期
	private String time;	//时间段
	/**
	 * A text form of the start time; it is not derived from startTime here.
	 */
	private String start;	//开始时间文字
	/**
	 * Reads 0 both when unset and when no room is free.
	 */
	private int nums;	//该时段可用教室数
	private int roomId;	//教室 id
	private String roomName;	//教室名称
	private String teacherName;	//老师姓名
	private String orgName;	//机构名称
	private String courseName;	//课程名称
	/**
	 * Held as a string, not a number.
	 */
	private String courseHours;	//课时
	/**
	 * Milliseconds, unlike the second-based times in CourseInfo, so a 45-minute slot has endTime -
	 * startTime = 2,700,000.
	 */
	private long startTime;	//开始时间
	private long endTime;	//结束时间
	/**
	 * The old* fields hold the values before the change, shown beside date, time, roomName and
	 * teacherName.
	 */
	private String oldDate;	//原日期
	private String oldTime;	//原时间段
	private String oldRoomName;	//原教室
	private String oldTeacherName;	//原老师
	/**
	 * preCourseTime and newCourseTime are text, separate from the millisecond startTime and
	 * endTime.
	 */
	private String preCourseTime;	//原上课时间（批量调课预览）
	private String newCourseTime;	//新上课时间（批量调课预览）
	/**
	 * false until set, so a row reads as unavailable until its source marks it.
	 */
	private boolean flag;	//新时间是否可用
	/**
	 * Starts unselected; nothing here clears the other rows when one is selected.
	 */
	private boolean state;	//选中状态

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * start, nums, roomId, orgName and courseName can only be set in this class; they have no
	 * getters.
	 */
	public void setStart(String start) {
		this.start = start;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseHours() {
		return courseHours;
	}

	public void setCourseHours(String courseHours) {
		this.courseHours = courseHours;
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

	public String getOldDate() {
		return oldDate;
	}

	public void setOldDate(String oldDate) {
		this.oldDate = oldDate;
	}

	public String getOldTime() {
		return oldTime;
	}

	public void setOldTime(String oldTime) {
		this.oldTime = oldTime;
	}

	public String getOldRoomName() {
		return oldRoomName;
	}

	public void setOldRoomName(String oldRoomName) {
		this.oldRoomName = oldRoomName;
	}

	public String getOldTeacherName() {
		return oldTeacherName;
	}

	public void setOldTeacherName(String oldTeacherName) {
		this.oldTeacherName = oldTeacherName;
	}

	public String getPreCourseTime() {
		return preCourseTime;
	}

	public void setPreCourseTime(String preCourseTime) {
		this.preCourseTime = preCourseTime;
	}

	public String getNewCourseTime() {
		return newCourseTime;
	}

	public void setNewCourseTime(String newCourseTime) {
		this.newCourseTime = newCourseTime;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
