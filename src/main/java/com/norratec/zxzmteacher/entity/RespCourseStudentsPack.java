/*
 * Response bean listing the students of one lesson as SubHomeworkInfo entries, alongside a result
 * code.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取一节课上课的学生的json
 */
public class RespCourseStudentsPack implements Serializable{

    //code
    private int code;
    private List<SubHomeworkInfo> students;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public List<SubHomeworkInfo> getStudents() {
        return students;
    }

    public void setStudents(List<SubHomeworkInfo> students) {
        this.students = students;
    }
}
