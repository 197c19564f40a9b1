/*
 * Response item describing one class resource: its ids, title, source URL, source type, duration
 * and organization, plus a nested ResClassDetailFoot. If a reflection-based JSON mapper fills it,
 * the exact field spellings (resoureId, tiltle, sourseUrl) are the keys it matches, so renaming a
 * field changes the expected input.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

public class ResClassDetailList implements Serializable{

    /**
     * id and resoureId are separate ints, and each reads as 0 when absent.
     */
    private int id;
    private int resoureId;
    private String tiltle;
    private String sourseUrl;
    private int sourseType;
    private int duration;
    private int orgId;
    /**
     * The nested object stays null until setResourseFoot is called or a mapper fills it.
     */
    private ResClassDetailFoot resourseFoot;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResoureId() {
        return resoureId;
    }

    public void setResoureId(int resoureId) {
        this.resoureId = resoureId;
    }

    public String getTiltle() {
        return tiltle;
    }

    public void setTiltle(String tiltle) {
        this.tiltle = tiltle;
    }

    public String getSourseUrl() {
        return sourseUrl;
    }

    public void setSourseUrl(String sourseUrl) {
        this.sourseUrl = sourseUrl;
    }

    public int getSourseType() {
        return sourseType;
    }

    public void setSourseType(int sourseType) {
        this.sourseType = sourseType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public ResClassDetailFoot getResourseFoot() {
        return resourseFoot;
    }

    public void setResourseFoot(ResClassDetailFoot resourseFoot) {
        this.resourseFoot = resourseFoot;
    }
}
