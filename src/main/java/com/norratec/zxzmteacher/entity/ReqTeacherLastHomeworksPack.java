/*
 * Request bean for fetching one page of a user's historical homework check-in records between two
 * dates. The dates travel as strings, and the page is given as a start index plus a count.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 获取家长提交的历史作业的打卡信息的请求实体
 */
public class ReqTeacherLastHomeworksPack implements Serializable{
    //开始时间
    private String dateBegin;
    //结束时间
    private String dateEnd;
    //客户端类型
    private int clientType;
    //用户uuid
    private String userUuid;
    //从开始的索引
    private int indexBegin;
    //获取的数量
    private int indexCount;

    /**
     * Both dates are stored as unparsed strings, and nothing here checks their format or that
     * begin comes before end.
     */
    public String getDateBegin() {
        return dateBegin;
    }

    public void setDateBegin(String dateBegin) {
        this.dateBegin = dateBegin;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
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

    /**
     * indexBegin and indexCount together form the window: begin 20 and count 10 describe entries
     * 20 through 29. Both read as 0 when unset.
     */
    public int getIndexBegin() {
        return indexBegin;
    }

    public void setIndexBegin(int indexBegin) {
        this.indexBegin = indexBegin;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public void setIndexCount(int indexCount) {
        this.indexCount = indexCount;
    }
}
