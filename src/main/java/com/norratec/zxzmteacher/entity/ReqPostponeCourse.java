/*
 * Request bean naming the student schedule relation to postpone and by how many weeks, kept as
 * plain serializable fields with getters and setters.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 课程延期的请求实体类
 */
public class ReqPostponeCourse implements Serializable{

    //课程关系Uuid
    private String studentScheduleId;
    //课程延期的周数
    private String weeks;

    public String getStudentScheduleId() {
        return studentScheduleId;
    }

    public void setStudentScheduleId(String studentScheduleId) {
        this.studentScheduleId = studentScheduleId;
    }

    public String getWeeks() {
        return weeks;
    }

    /**
     * No check is made that the value is numeric or positive; any string, including null, is
     * stored as given.
     */
    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }
}
