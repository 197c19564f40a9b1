/*
 * Serializable request bean shared by several course actions. The class comment lists the fields
 * each action reads (check-in, leave, class transfer, homework), so for any one call most fields
 * stay unset. The field declarations sit after the accessors, at the end of the class.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/***
 *1签到(scheduleUuid,shopRecordId)
2请假(studentUuids,scheduleUuid,startTime)
3调课(studentUuids,scheduleUuid,startTime)	请假删除调课
4作业(scheduleUuid,serialNumber)
 */
public class StudentCourse implements Serializable {
    private String studentUuid;//学生uuid
    private int shopRecordId;//上课记录id

    public String getStudentUuid() {
        return studentUuid;
    }

    public void setStudentUuid(String studentUuid) {
        this.studentUuid = studentUuid;
    }

    public int getShopRecordId() {
        return shopRecordId;
    }

    public void setShopRecordId(int shopRecordId) {
        this.shopRecordId = shopRecordId;
    }

    /**
     * This array holds several selected students. It is separate from the single studentUuid
     * field, and each is set on its own.
     */
    public String[] getStudentUuids() {
        return studentUuids;
    }

    public void setStudentUuids(String[] studentUuids) {
        this.studentUuids = studentUuids;
    }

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

    /**
     * startTime is a long with no unit stated here, and it reads as 0 when unset.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    /**
     * The array is stored and returned by reference, so changes made to it after setting show
     * through this bean.
     */
    private String[] studentUuids;//转课用 选中学生的uuid
    private String scheduleUuid;//课表项唯一标识
    private String serialNumber;//上课书籍
    private long startTime;//开始时间
    //机构号
    private int orgId;
}
