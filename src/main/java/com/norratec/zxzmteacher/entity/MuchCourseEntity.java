/*
 * Wraps a single schedule UUID in a serializable bean; scheduleUuid is null until setScheduleUuid
 * is called.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

public class MuchCourseEntity implements Serializable {
    private String scheduleUuid;

    public String getScheduleUuid() {
        return scheduleUuid;
    }

    public void setScheduleUuid(String scheduleUuid) {
        this.scheduleUuid = scheduleUuid;
    }
}
