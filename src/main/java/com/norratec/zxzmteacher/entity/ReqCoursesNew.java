/*
 * Collects the values for a course schedule request: organization, student, teacher, course and
 * room ids, the schedule record id, a remark and log message, start, end and new start times,
 * cost, hz, a purchase record id, weeks and total hours. Every field, including ids, times, cost
 * and counts, is a String, so this bean neither parses nor validates anything. The caller decides
 * the text format, and an unset field is null rather than 0.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

public class ReqCoursesNew implements Serializable {

    /**
     * orgId and studentScheduleId have the same names and String type as in ReqDeleteCourse and
     * ReqPendingCourse, so one value can be passed to all of them without conversion.
     */
    private String orgId;
    private String studentUuid;
    private String teacherUuid;
    private String courseId;
    private String roomId;
    private String studentScheduleId;
    private String remark;
    private String logMsg;
    /**
     * startTime, endTime and newStartTime are text, so compareTo orders them by characters: for
     * example, "9" sorts after "10" unless the values are padded to equal length.
     */
    private String startTime;
    private String endTime;
    private String newStartTime;
    /**
     * Kept as text, so no rounding or numeric arithmetic happens in this class.
     */
    private String cost;
    private String hz;
    private String shoppingCourseRecordId;
    /**
     * weeks and totalHours are counts held as Strings. Integer.parseInt on them throws
     * NumberFormatException when the value is null or not made of digits.
     */
    private String weeks;
    private String totalHours;

    public String getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(String totalHours) {
        this.totalHours = totalHours;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getHz() {
        return hz;
    }

    public void setHz(String hz) {
        this.hz = hz;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getShoppingCourseRecordId() {
        return shoppingCourseRecordId;
    }

    public void setShoppingCourseRecordId(String shoppingCourseRecordId) {
        this.shoppingCourseRecordId = shoppingCourseRecordId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStudentUuid() {
        return studentUuid;
    }

    public void setStudentUuid(String studentUuid) {
        this.studentUuid = studentUuid;
    }

    public String getTeacherUuid() {
        return teacherUuid;
    }

    public void setTeacherUuid(String teacherUuid) {
        this.teacherUuid = teacherUuid;
    }

    public String getStudentScheduleId() {
        return studentScheduleId;
    }

    public void setStudentScheduleId(String studentScheduleId) {
        this.studentScheduleId = studentScheduleId;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getNewStartTime() {
        return newStartTime;
    }

    public void setNewStartTime(String newStartTime) {
        this.newStartTime = newStartTime;
    }
}
