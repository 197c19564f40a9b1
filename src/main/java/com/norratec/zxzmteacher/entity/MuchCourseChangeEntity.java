/*
 * Describes moving a schedule entry: the schedule and student it applies to, the original start
 * time and the changed start time, a week count, the teacher, room, hours, end time and a remark.
 * Every field is an independent plain value. No method checks that the new start comes before
 * endTime or that weeks and hours are positive, so callers must supply values that fit together.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

public class MuchCourseChangeEntity implements Serializable{
    private String scheduleUuid;
    private String studentUuid;
    /**
     * weeks and hours are ints that stay 0 when unset, which is also a value a caller can set on
     * purpose.
     */
    private int weeks;
    private long startTime;//原上课时间
    private long newStartTime;//改后上课时间
    private String teacherUuid;
    /**
     * roomId is an int here, while ReqCoursesNew keeps roomId as a String, so copying between them
     * needs a conversion: for example, String.valueOf(3) gives "3".
     */
    private int roomId;
    private int hours;
    /**
     * Stored separately from both start times, so calling setNewStartTime does not shift endTime;
     * callers must set both.
     */
    private long endTime;//结束时间
    private String remark;

    public String getScheduleUuid() {
        return scheduleUuid;
    }

    public void setScheduleUuid(String scheduleUuid) {
        this.scheduleUuid = scheduleUuid;
    }

    public String getTeacherUuid() {
        return teacherUuid;
    }

    public void setTeacherUuid(String teacherUuid) {
        this.teacherUuid = teacherUuid;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getNewStartTime() {
        return newStartTime;
    }

    public void setNewStartTime(long newStartTime) {
        this.newStartTime = newStartTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStudentUuid() {
        return studentUuid;
    }

    public void setStudentUuid(String studentUuid) {
        this.studentUuid = studentUuid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getWeeks() {
        return weeks;
    }

    public void setWeeks(int weeks) {
        this.weeks = weeks;
    }
}
