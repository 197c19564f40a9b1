/*
 * Pairs a schedule record id with a remark, both Strings that default to null. The id has the same
 * name and type as in ReqCoursesNew and ReqDeleteCourse, so one value can fill all three.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

public class ReqPendingCourse implements Serializable {

    private String remark;
    private String studentScheduleId;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStudentScheduleId() {
        return studentScheduleId;
    }

    public void setStudentScheduleId(String studentScheduleId) {
        this.studentScheduleId = studentScheduleId;
    }
}
