/*
 * Serializable record for one microblog post. It holds the author name, post time, avatar path,
 * text, and repost and comment counts, plus the author name, text and counts of a reposted post it
 * embeds. The accessors only read and write the fields.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

//微博实例
public class WeiBo implements Serializable {

    /**
     * A fixed serialVersionUID lets previously serialized instances still load after compatible
     * field changes, instead of failing on a computed ID mismatch.
     */
    private static final long serialVersionUID = 1L;
    private String name;//发布微博的昵称
    /**
     * time is kept as free text, so no parsing or ordering by time happens here.
     */
    private String time;//微博发布时间
    private String head_path;//头像路径
    private String content;//微博内容
    private int zhuanfaNum;//转发量
    private int pinglunNum;//评论量
    /**
     * Nothing links these repost fields to the main post fields; each one is set on its own and
     * stays null or 0 otherwise.
     */
    private String zhuanfaName;//转发的名字
    private String zhuanfaContent;//转发的微博内容
    private int _zhuanfaNum;//转发微博的转发量
    private int _pinglunNum;//转发微博的评论量

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getHead_path() {
        return head_path;
    }
    public void setHead_path(String head_path) {
        this.head_path = head_path;
    }

    public int getZhuanfaNum() {
        return zhuanfaNum;
    }
    public void setZhuanfaNum(int zhuanfaNum) {
        this.zhuanfaNum = zhuanfaNum;
    }
    public int getPinglunNum() {
        return pinglunNum;
    }
    public void setPinglunNum(int pinglunNum) {
        this.pinglunNum = pinglunNum;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getZhuanfaName() {
        return zhuanfaName;
    }
    public void setZhuanfaName(String zhuanfaName) {
        this.zhuanfaName = zhuanfaName;
    }
    public String getZhuanfaContent() {
        return zhuanfaContent;
    }
    public void setZhuanfaContent(String zhuanfaContent) {
        this.zhuanfaContent = zhuanfaContent;
    }
    /**
     * The accessors keep the leading underscore, as get_zhuanfaNum and get_pinglunNum, which makes
     * them easy to confuse with getZhuanfaNum and getPinglunNum when editing.
     */
    public int get_zhuanfaNum() {
        return _zhuanfaNum;
    }
    public void set_zhuanfaNum(int _zhuanfaNum) {
        this._zhuanfaNum = _zhuanfaNum;
    }
    public int get_pinglunNum() {
        return _pinglunNum;
    }
    public void set_pinglunNum(int _pinglunNum) {
        this._pinglunNum = _pinglunNum;
    }


}
