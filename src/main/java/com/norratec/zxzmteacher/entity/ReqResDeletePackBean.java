/*
 * Request bean naming the uploaded file to delete by its key, together with the requesting user
 * and client type. Unlike its sibling request beans, it does not implement Serializable.
 */
package com.norratec.zxzmteacher.entity;

/**
 * 删除资源的时候的请求的实体类
 */
public class ReqResDeletePackBean {

    //请求的客户端类型
    private int clientType;
    //请求的用户的编号
    private String userUuid;
    //上传文件的唯一标识
    private String fileKey;

    /**
     * As a primitive int, clientType reads as 0 when it is never set.
     */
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
}
