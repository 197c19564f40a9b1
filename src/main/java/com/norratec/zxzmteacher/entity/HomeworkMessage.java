/*
 * Carries a homework message thread: the teacher's name, a teacher picture URL, a parent picture
 * URL and a list of HomeworkMessageSection entries, each behind a plain getter and setter with no
 * checks.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes messages along with this object, so HomeworkMessageSection must be
 * Serializable too.
 */
public class HomeworkMessage implements Serializable {
    private String teacherName;
    private String teacherPicURL;
    private String parentPicURL;
    private List<HomeworkMessageSection> messages;

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherPicURL() {
        return teacherPicURL;
    }

    public void setTeacherPicURL(String teacherPicURL) {
        this.teacherPicURL = teacherPicURL;
    }

    public String getParentPicURL() {
        return parentPicURL;
    }

    public void setParentPicURL(String parentPicURL) {
        this.parentPicURL = parentPicURL;
    }

    /**
     * Returns the stored list rather than a copy; it is null until setMessages is called.
     */
    public List<HomeworkMessageSection> getMessages() {
        return messages;
    }

    public void setMessages(List<HomeworkMessageSection> messages) {
        this.messages = messages;
    }
}
