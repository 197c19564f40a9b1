/*
 * Broad serializable lesson record with one setter per field and getters for only some of them. It
 * holds no logic and checks nothing, so any property a given source skips keeps null, 0 or false.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一节课的信息，用于课表、今日课程、直播课、上课提醒和学生详情中的课程列表。
 * 由各接口回复或本地提醒数据库逐键填入，各处只填自己用到的属性；经 Intent 传递，所以可序列化。
 * timeBegin、timeEnd、timeSigned 是秒；time_current、time_end 是提醒库中的文字时间。
 */
public class CourseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both the int id and the string uuid are kept; a source may fill one and not the other.
	 */
	private int scheduleId;	//课表项 id
	private String scheduleUuid;	//课表项唯一标识
	private int courseId;	//课程 id
	private String courseName;	//课程名称
	private String subject;	//科目
	private int method;	//上课方式
	private int orgId;	//机构 id
	private String orgName;	//机构名称
	private String orgPhotoURL;	//机构图标
	private String teacherName;	//老师姓名
	private String teacherPhotoURL;	//老师头像
	private String studentUuid;	//学生 uuid
	private String studentName;	//学生姓名
	private String studentIconURL;	//学生头像
	/**
	 * Reads 0 both when unset and when a course has no students.
	 */
	private int students;	//一对多课程的学生人数
	private String room;	//教室
	private String address;	//上课地址
	private String remark;	//备注
	private String content;	//请假、调课说明
	private String course_content;	//提醒中的课程内容
	private String leaveType;	//请假类型
	/**
	 * isHandle and is_read are ints, not booleans; this class gives their values no meaning.
	 */
	private int isHandle;	//请假是否已处理
	private int is_read;	//提醒是否已读
	private int status;	//课程状态
	/**
	 * Null until setStatuz runs; the given list is stored as it is, and this class has no getter
	 * for it.
	 */
	private List<Integer> statuz;	//某天各节课的状态（课表日历）
	private String date;	//日期或时间段文字
	/**
	 * An int with no range check, so values outside 0 to 2 pass through unchanged.
	 */
	private int condiction;	//今日课程分段：0 上午，1 下午，2 晚上
	private int sign;	//签到标记
	private int homeworkId;	//作业 id
	/**
	 * Seconds: a timeBegin of 1,700,000,000 is 1,700,000,000,000 ms as a java.util.Date value, and
	 * a 45-minute lesson has timeEnd - timeBegin = 2,700.
	 */
	private long timeBegin;	//上课时间
	private long timeEnd;	//下课时间
	/**
	 * Unset longs are 0, so a source that never calls setTimeSigned makes the lesson look
	 * unsigned.
	 */
	private long timeSigned;	//签到时间，0 表示未签到
	/**
	 * Text times, unlike the long second fields above, so they must be parsed before they can be
	 * compared.
	 */
	private String time_current;	//提醒时间
	private String time_end;	//提醒中的下课时间，形如 "MM/dd HH:mm"
	/**
	 * totalHours and beenHours are independent ints; nothing here keeps beenHours within
	 * totalHours.
	 */
	private int totalHours;	//总课时
	private int beenHours;	//已上课时
	/**
	 * An int, unlike the long time fields, so it can hold at most 2,147,483,647 seconds.
	 */
	private int expireTime;	//课时到期时间（秒），0 表示不限期
	/**
	 * Unset booleans read false, so a record that was never marked reads as not live, not
	 * replayable and not booked.
	 */
	private boolean bk;	//直播课是否可回看
	private boolean book;	//直播课是否已预约
	private boolean live;	//是否直播课

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getScheduleUuid() {
		return scheduleUuid;
	}

	public void setScheduleUuid(String scheduleUuid) {
		this.scheduleUuid = scheduleUuid;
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

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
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

	public String getOrgPhotoURL() {
		return orgPhotoURL;
	}

	public void setOrgPhotoURL(String orgPhotoURL) {
		this.orgPhotoURL = orgPhotoURL;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setTeacherPhotoURL(String teacherPhotoURL) {
		this.teacherPhotoURL = teacherPhotoURL;
	}

	public String getStudentUuid() {
		return studentUuid;
	}

	public void setStudentUuid(String studentUuid) {
		this.studentUuid = studentUuid;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentIconURL() {
		return studentIconURL;
	}

	public void setStudentIconURL(String studentIconURL) {
		this.studentIconURL = studentIconURL;
	}

	public int getStudents() {
		return students;
	}

	public void setStudents(int students) {
		this.students = students;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCourse_content(String course_content) {
		this.course_content = course_content;
	}

	public void setLeaveType(String leaveType) {
		this.leaveType = leaveType;
	}

	public void setIsHandle(int isHandle) {
		this.isHandle = isHandle;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatuz(List<Integer> statuz) {
		this.statuz = statuz;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getCondiction() {
		return condiction;
	}

	public void setCondiction(int condiction) {
		this.condiction = condiction;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(int homeworkId) {
		this.homeworkId = homeworkId;
	}

	public long getTimeBegin() {
		return timeBegin;
	}

	public void setTimeBegin(long timeBegin) {
		this.timeBegin = timeBegin;
	}

	public long getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(long timeEnd) {
		this.timeEnd = timeEnd;
	}

	public long getTimeSigned() {
		return timeSigned;
	}

	public void setTimeSigned(long timeSigned) {
		this.timeSigned = timeSigned;
	}

	public String getTime_current() {
		return time_current;
	}

	public void setTime_current(String time_current) {
		this.time_current = time_current;
	}

	public String getTime_end() {
		return time_end;
	}

	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}

	public int getTotalHours() {
		return totalHours;
	}

	public void setTotalHours(int totalHours) {
		this.totalHours = totalHours;
	}

	public int getBeenHours() {
		return beenHours;
	}

	public void setBeenHours(int beenHours) {
		this.beenHours = beenHours;
	}

	public int getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	public void setBk(boolean bk) {
		this.bk = bk;
	}

	/**
	 * isBook is the only getter among the three live-course flags.
	 */
	public boolean isBook() {
		return book;
	}

	public void setBook(boolean book) {
		this.book = book;
	}

	public void setLive(boolean live) {
		this.live = live;
	}
}
