/*
 * Serializable request holder for a client type, a user uuid and a schedule uuid, set and read
 * through plain accessors.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and any change to
 * the members changes it.
 */
public class  GetRoomData implements Serializable {

    /**
     * clientType : int
     * userUuid : string
     * scheduleUuid : string
     */

    private int clientType;
    private String userUuid;
    private String scheduleUuid;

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

    public String getScheduleUuid() {
        return scheduleUuid;
    }

    public void setScheduleUuid(String scheduleUuid) {
        this.scheduleUuid = scheduleUuid;
    }

}
