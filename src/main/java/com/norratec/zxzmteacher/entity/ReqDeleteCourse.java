/*
 * Carries the organization id, schedule record id and log message for a course deletion request.
 * All three are Strings that default to null, and ReqCoursesNew uses the same names.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

public class ReqDeleteCourse implements Serializable {

    private String orgId;
    private String studentScheduleId;
    private String logMsg;

    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getStudentScheduleId() {
        return studentScheduleId;
    }

    public void setStudentScheduleId(String studentScheduleId) {
        this.studentScheduleId = studentScheduleId;
    }

}
