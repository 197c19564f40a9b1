/*
 * Serializable holder for a homework record: content text, start and end times, a work flag, four
 * int fields, a teacher message, a send time, jigou_name, the student's name and head path, and a
 * list of WorkContent items. Every instance field carries @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation still reads and writes all of them, under JSON keys spelled
 * exactly like the fields. The accessors store and return values as given, including the list
 * itself.
 */
package com.norratec.zxzmteacher.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class HomeWork implements Serializable {

    /**
     * Because the field is static, Gson skips it and only Java serialization uses it. The fixed
     * 2002L keeps older serialized streams readable after fields change.
     */
    private static final long serialVersionUID = 2002L;
    @Expose
    private String work_content;
    /**
     * Times are kept as Strings exactly as received; nothing here parses or checks their format.
     */
    @Expose
    private String start_time;
    @Expose
    private String end_time;
    @Expose
    private boolean is_work;
    @Expose
    private int feedback;
    @Expose
    private int attention;
    @Expose
    private int communication;
    @Expose
    private int knowledge;
    @Expose
    private String teacherMessage;
    @Expose
    private String sendWorkTime;
    @Expose
    private String jigou_name;
    /**
     * Gson fills this from a JSON array as a list of WorkContent objects. A missing key leaves it
     * null, not empty.
     */
    @Expose
    private List<WorkContent> allContent;
    @Expose
    private String stu_head_path;
    @Expose
    private String stu_name;

    public String getStu_head_path() {
        return stu_head_path;
    }

    public void setStu_head_path(String stu_head_path) {
        this.stu_head_path = stu_head_path;
    }

    public String getStu_name() {
        return stu_name;
    }

    public void setStu_name(String stu_name) {
        this.stu_name = stu_name;
    }

    public String getWork_content() {
        return work_content;
    }

    public void setWork_content(String work_content) {
        this.work_content = work_content;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * The boolean field is_work gets the accessor pair isIs_work/setIs_work. Gson binds JSON
     * through the field itself, not through these methods.
     */
    public boolean isIs_work() {
        return is_work;
    }

    public void setIs_work(boolean is_work) {
        this.is_work = is_work;
    }

    public int getFeedback() {
        return feedback;
    }

    public void setFeedback(int feedback) {
        this.feedback = feedback;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public int getCommunication() {
        return communication;
    }

    public void setCommunication(int communication) {
        this.communication = communication;
    }

    public int getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(int knowledge) {
        this.knowledge = knowledge;
    }

    public String getTeacherMessage() {
        return teacherMessage;
    }

    public void setTeacherMessage(String teacherMessage) {
        this.teacherMessage = teacherMessage;
    }

    public String getSendWorkTime() {
        return sendWorkTime;
    }

    public void setSendWorkTime(String sendWorkTime) {
        this.sendWorkTime = sendWorkTime;
    }

    public List<WorkContent> getAllContent() {
        return allContent;
    }

    public void setAllContent(List<WorkContent> allContent) {
        this.allContent = allContent;
    }

    public String getJigou_name() {
        return jigou_name;
    }

    public void setJigou_name(String jigou_name) {
        this.jigou_name = jigou_name;
    }
}
