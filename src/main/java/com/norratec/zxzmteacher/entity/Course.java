/*
 * Serializable data holder for one course entry, with timing, classroom, organisation, teacher,
 * student, cost and status fields. Each field other than the serialVersionUID constant has a plain
 * getter and setter that neither checks nor copies values, so unset ints read as 0, booleans as
 * false and strings as null. Only toTag and toString derive anything: toTag joins courseWeek and
 * courseJs into a string, and toString returns courseName. Fields and accessors are mixed
 * together, so a field's accessors often sit far from the field itself.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

public class Course implements Serializable {
    /**
     * Fixed at 1L, so Java serialization keeps reading older streams after fields are added or
     * removed; any new fields then take their default values.
     */
    private static final long serialVersionUID = 1L;

    public boolean isOperatable() {
        return operatable;
    }

    public void setOperatable(boolean operatable) {
        this.operatable = operatable;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getScheduleUuid() {
        return scheduleUuid;
    }

    public void setScheduleUuid(String scheduleUuid) {
        this.scheduleUuid = scheduleUuid;
    }

    /**
     * startTime and endTime are longs, unlike the int timeBegin and timeEnd further down. Each
     * pair is stored separately, and neither is kept in step with the other.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getClassRoomId() {
        return classRoomId;
    }

    public void setClassRoomId(int classRoomId) {
        this.classRoomId = classRoomId;
    }

    public String getClassRoomName() {
        return classRoomName;
    }

    public void setClassRoomName(String classRoomName) {
        this.classRoomName = classRoomName;
    }

    public int getClassRoomStatus() {
        return classRoomStatus;
    }

    public void setClassRoomStatus(int classRoomStatus) {
        this.classRoomStatus = classRoomStatus;
    }

    /**
     * Returns the same constant as getSerialversionuid below; both are static and need no
     * instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }


    /**
     * Kept as a String, unlike the int hour and totalHours fields.
     */
    private String scheduledHours;
    private boolean isLive;

    public int getPurched() {
        return purched;
    }

    public void setPurched(int purched) {
        this.purched = purched;
    }

    /**
     * Defaults to false, so a Course counts as not operatable until setOperatable(true) is called.
     */
    private boolean operatable;
    private long startTime;
    private long endTime;
    private String serialNumber;
    private String scheduleUuid;
    private int classRoomId;
    private String classRoomName;
    private int classRoomStatus;
    private int purched;
    private int hour;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(int totalHours) {
        this.totalHours = totalHours;
    }

    /**
     * totalHours, hour and scheduledHours are three separate fields; none is computed from
     * another.
     */
    private int totalHours;
    private int shoppingCourseRecordId;
    /**
     * cost and costf are two independent doubles, and neither setter touches the other.
     */
    private double cost;
    public double getCostf() {
        return costf;
    }

    public void setCostf(double costf) {
        this.costf = costf;
    }

    private double costf;

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    private String teacherName;
    private String teacherPhotoURL;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherPhotoURL() {
        return teacherPhotoURL;
    }

    public void setTeacherPhotoURL(String teacherPhotoURL) {
        this.teacherPhotoURL = teacherPhotoURL;
    }
    public int getTimeSigned() {
        return timeSigned;
    }

    public void setTimeSigned(int timeSigned) {
        this.timeSigned = timeSigned;
    }

    private int timeSigned;

    public String getOrgPhotoURL() {
        return orgPhotoURL;
    }

    public void setOrgPhotoURL(String orgPhotoURL) {
        this.orgPhotoURL = orgPhotoURL;
    }

    private String orgPhotoURL;


    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private String subject;
    private String room;
    private String remark;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private int status;


    public String getStudentIconURL() {
        return studentIconURL;
    }

    public void setStudentIconURL(String studentIconURL) {
        this.studentIconURL = studentIconURL;
    }

    private String studentIconURL;


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Set only through setTag. toTag below builds its own string and neither reads nor writes this
     * field.
     */
    private String tag;

    public int getNewTimeNext() {
        return newTimeNext;
    }

    public void setNewTimeNext(int newTimeNext) {
        this.newTimeNext = newTimeNext;
    }

    private int newTimeNext;

    public int getNewTimePrev() {
        return newTimePrev;
    }

    public void setNewTimePrev(int newTimePrev) {
        this.newTimePrev = newTimePrev;
    }

    private int newTimePrev;


    public int getWeeklyDay() {
        return weeklyDay;
    }

    public void setWeeklyDay(int weeklyDay) {
        this.weeklyDay = weeklyDay;
    }

    private int weeklyDay;


    /**
     * timePrev/timeNext and newTimePrev/newTimeNext are separate pairs, so setting one pair leaves
     * the other unchanged.
     */
    public int getTimePrev() {
        return timePrev;
    }

    public void setTimePrev(int timePrev) {
        this.timePrev = timePrev;
    }

    private int timePrev;

    public int getTimeNext() {
        return timeNext;
    }

    public void setTimeNext(int timeNext) {
        this.timeNext = timeNext;
    }

    private int timeNext;

    public int getCourseId() {
        return courseId;
    }

    /**
     * Same value as getSerialVersionUID above; the two names differ only in letter case.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    private int courseId;

    public String getStudentUuid() {
        return studentUuid;
    }

    public void setStudentUuid(String studentUuid) {
        this.studentUuid = studentUuid;
    }

    private String studentUuid;

    public int getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(int homeworkId) {
        this.homeworkId = homeworkId;
    }

    private int homeworkId;

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    private int orgId;

    public int getTimeBegin() {
        return timeBegin;
    }

    public void setTimeBegin(int timeBegin) {
        this.timeBegin = timeBegin;
    }

    private int timeBegin;

    public int getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
    }

    private int timeEnd;

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    private int method;

    public String getToDay() {
        return toDay;
    }

    public void setToDay(String toDay) {
        this.toDay = toDay;
    }

    /**
     * Any String is accepted here; no format is checked.
     */
    private String toDay;


    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    /**
     * sign and timeSigned are independent ints, so setting one leaves the other unchanged.
     */
    private int sign;

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * Joins the decimal digits of courseWeek and courseJs with no separator. Week 3 with courseJs
     * 12 gives "312", and so do week 31 with courseJs 2, so the tag alone cannot tell such pairs
     * apart. Unset fields give "00".
     */
    public String toTag() {
        // Starting with a String literal makes both + operators concatenate. Without it the two
        // ints would be summed, so 3 and 12 would give 15.
        return "" + courseWeek + courseJs;
    }


    private String courseName;
    /**
     * courseWeek and courseJs feed toTag, so changing either changes the tag the next call
     * returns.
     */
    private int courseWeek;
    private int courseJs;

    private int scheduleId;

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getCourseWeek() {
        return courseWeek;
    }

    public void setCourseWeek(int courseWeek) {
        this.courseWeek = courseWeek;
    }

    public int getCourseJs() {
        return courseJs;
    }

    public void setCourseJs(int courseJs) {
        this.courseJs = courseJs;
    }


    /**
     * Returns courseName unchanged, which stays null until setCourseName runs.
     */
    @Override
    public String toString() {
        return courseName;
    }


    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getStudents() {
        return students;
    }

    public void setStudents(int students) {
        this.students = students;
    }

    private String orgName;
    private String studentName;
    /**
     * students is an int kept apart from the studentName and studentUuid strings; no setter keeps
     * them consistent.
     */
    private int students;

    public boolean isAttendance() {
        return attendance;
    }

    public void setAttendance(boolean attendance) {
        this.attendance = attendance;
    }

    private boolean attendance;

    public int getShoppingCourseRecordId() {
        return shoppingCourseRecordId;
    }

    public void setShoppingCourseRecordId(int shoppingCourseRecordId) {
        this.shoppingCourseRecordId = shoppingCourseRecordId;
    }

    /**
     * The boolean fields isLive and isSelect get the bean-style pairs isLive()/setLive and
     * isSelect()/setSelect, not names built on the full field name.
     */
    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getScheduledHours() {
        return scheduledHours;
    }

    public void setScheduledHours(String scheduledHours) {
        this.scheduledHours = scheduledHours;
    }

}
