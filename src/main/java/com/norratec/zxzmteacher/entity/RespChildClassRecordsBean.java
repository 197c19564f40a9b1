/*
 * Response bean holding a result code with two lists, one of SubjectCompBean and one of
 * ClassRecordBean, describing a student's subjects.
 */
package com.norratec.zxzmteacher.entity;

import java.util.List;

/**
 * 获取学生学科信息的java实体bean
 */
public class RespChildClassRecordsBean {

    private int code;
    private List<SubjectCompBean> subjects;
    private List<ClassRecordBean> classes;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The getters return the stored lists themselves, not copies, and return null when a list was
     * never set.
     */
    public List<SubjectCompBean> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<SubjectCompBean> subjects) {
        this.subjects = subjects;
    }

    public List<ClassRecordBean> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassRecordBean> classes) {
        this.classes = classes;
    }
}
