/*
 * Carries a homework message request: the client type, user UUID, homework id, message text and a
 * uuid, each behind a plain getter and setter with no checks.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

public class ReqGetHomeworkMessagePack implements Serializable {

    private int clientType;
    private String userUuid;
    /**
     * An int, like homeworkId in HomeworkInfo, so the value copies across directly; it is 0 when
     * unset.
     */
    private int homeworkId;
    private String message;
    /**
     * Separate from userUuid; HomeworkInfo holds the same pair of uuid and userUuid fields.
     */
    private String uuid;

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public int getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(int homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
