/*
 * Serializable carrier for a schedule uuid, a serial number, a list of StudentCourse entries, an
 * orgId and an hour count, read and written through plain getters and setters that do no checks.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

public class AddStudentBean implements Serializable {

    private String scheduleUuid;
    private String serialNumber;
    /**
     * Despite its name, the list holds StudentCourse objects. The getter hands back this same
     * list, so changes made through it reach the bean.
     */
    private List<StudentCourse> studentUuids;
    private int orgId;
    private int hours;

    public String getScheduleUuid() {
        return scheduleUuid;
    }

    public void setScheduleUuid(String scheduleUuid) {
        this.scheduleUuid = scheduleUuid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public List<StudentCourse> getStudentUuids() {
        return studentUuids;
    }

    public void setStudentUuids(List<StudentCourse> studentUuids) {
        this.studentUuids = studentUuids;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }
}
