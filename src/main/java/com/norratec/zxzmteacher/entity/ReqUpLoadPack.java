/*
 * Request bean sent when uploading a file, carrying the client type, user, file key, a maximum
 * image size and a device token. Every field carries @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation serializes all of them.
 */
package com.norratec.zxzmteacher.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 文件上传的时候的请求实体类
 */
public class ReqUpLoadPack implements Serializable{

    // 客户端名称
    @Expose
    private int clientType;
    // 用户UUID
    @Expose
    private String userUuid;
        // 文件ID
        @Expose
    private String fileKey;
    // 图片最大尺寸
    @Expose
    private int sizeLimit;

    /**
     * Exposed like the other fields, so it is included in that Gson output, under the field name
     * deviceToke.
     */
    @Expose
    private String deviceToke;

    public String getDeviceToke() {
        return deviceToke;
    }

    public void setDeviceToke(String deviceToke) {
        this.deviceToke = deviceToke;
    }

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

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    /**
     * As a primitive, sizeLimit is 0 unless set; nothing here checks its range.
     */
    public int getSizeLimit() {
        return sizeLimit;
    }

    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }
}
