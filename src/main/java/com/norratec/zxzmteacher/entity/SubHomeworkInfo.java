/*
 * Per-student homework record for one lesson. It holds the student and parent identity, two
 * attachments, a message list, a schedule reference, status values, four grades, a teacher score
 * and two timestamps. It is a plain serializable holder: fields and accessors are interleaved, and
 * no value is computed or validated. Several fields are declared after their own accessors.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

public class SubHomeworkInfo implements Serializable{

    /**
     * attachment and feedback share the HomeworkAttachment type. Each is set and read only through
     * its own accessor pair, and either may be null.
     */
    private HomeworkAttachment attachment;
    private HomeworkAttachment feedback;
    private int homeworkId;
    /**
     * messageFlag is a bare int whose values are not interpreted anywhere in this class.
     */
    private int messageFlag;
    private List<HomeworkMessageParent> messages;
    private String studentUuid;

    /**
     * scheduleId is a numeric key kept apart from the string scheduleUuid field. The two are set
     * independently, and nothing keeps them consistent.
     */
    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    private int scheduleId;
    private String studentName;
    /**
     * status and scheduleStatus are two separate ints, so updating one leaves the other unchanged.
     */
    private int status;
    private String studentIconURL;

    /**
     * The getter and setter for sortLetters appear before the field, which is declared further
     * down.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    private String parentName;
    private String parentPhotoURL;
    /**
     * setTime and feedbackTime are longs with no unit stated here, and each reads as 0 when never
     * set.
     */
    private long setTime;
    private long feedbackTime;
    private String scheduleUuid;
    /**
     * reviewId and teacherScore default to 0, so a missing value looks the same as a real zero.
     */
    private int reviewId;
    private int teacherScore;

    public int getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(int scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    private int scheduleStatus;
    private String sortLetters;

    //grade4:表示反馈
    private int grade1;
    /**
     * All four grades are primitives defaulting to 0, so an unset grade cannot be told apart from
     * a grade of 0.
     */
    private int grade2;
    private int grade3;
    private int grade4;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getGrade1() {
        return grade1;
    }

    public void setGrade1(int grade1) {
        this.grade1 = grade1;
    }

    public int getGrade2() {
        return grade2;
    }

    public void setGrade2(int grade2) {
        this.grade2 = grade2;
    }

    public int getGrade3() {
        return grade3;
    }

    public void setGrade3(int grade3) {
        this.grade3 = grade3;
    }

    public int getGrade4() {
        return grade4;
    }

    public void setGrade4(int grade4) {
        this.grade4 = grade4;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * chatId is declared after its accessors. It is null until set.
     */
    private String chatId;

    public HomeworkAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(HomeworkAttachment attachment) {
        this.attachment = attachment;
    }

    public HomeworkAttachment getFeedback() {
        return feedback;
    }

    public void setFeedback(HomeworkAttachment feedback) {
        this.feedback = feedback;
    }

    public int getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(int homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getMessageFlag() {
        return messageFlag;
    }

    public void setMessageFlag(int messageFlag) {
        this.messageFlag = messageFlag;
    }

    /**
     * Returns the stored list itself, not a copy, or null when none was set.
     */
    public List<HomeworkMessageParent> getMessages() {
        return messages;
    }

    public void setMessages(List<HomeworkMessageParent> messages) {
        this.messages = messages;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentPhotoURL() {
        return parentPhotoURL;
    }

    public void setParentPhotoURL(String parentPhotoURL) {
        this.parentPhotoURL = parentPhotoURL;
    }

    public long getSetTime() {
        return setTime;
    }

    public void setSetTime(long setTime) {
        this.setTime = setTime;
    }

    public String getStudentIconURL() {
        return studentIconURL;
    }

    public void setStudentIconURL(String studentIconURL) {
        this.studentIconURL = studentIconURL;
    }

    public String getStudentUuid() {
        return studentUuid;
    }

    public void setStudentUuid(String studentUuid) {
        this.studentUuid = studentUuid;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public long getFeedbackTime() {
        return feedbackTime;
    }

    public void setFeedbackTime(long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public String getScheduleUuid() {
        return scheduleUuid;
    }

    public void setScheduleUuid(String scheduleUuid) {
        this.scheduleUuid = scheduleUuid;
    }

    public int getReviewId() {
        return reviewId;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public int getTeacherScore() {
        return teacherScore;
    }

    public void setTeacherScore(int teacherScore) {
        this.teacherScore = teacherScore;
    }
}
