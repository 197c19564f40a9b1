/*
 * Response bean for homework pushes within a date range: a result code plus a list of
 * HomeworkInfo.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 获取一定日期内空间和课后作业的推送的json
 */
public class RespTeacherDateHomeworksPack implements Serializable{

    //code
    private int code;
    private List<HomeworkInfo> homeworks;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public List<HomeworkInfo> getHomeworks() {
        return homeworks;
    }

    public void setHomeworks(List<HomeworkInfo> homeworks) {
        this.homeworks = homeworks;
    }
}
