/*
 * Groups one parent's id, nickname and head image path with a list of Child records. The par_
 * fields keep their underscores, so serializers that go by field name use the keys par_nickName
 * and par_headPath.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;
import java.util.List;

public class Parents implements Serializable {
    private String parentsId;
    private String par_nickName;
    private String par_headPath;

    private List<Child> childs;

    /**
     * Returns the stored list itself rather than a copy; it is null until setChilds is called, and
     * Java serialization requires each Child to be Serializable.
     */
    public List<Child> getChilds() {
        return childs;
    }

    public void setChilds(List<Child> childs) {
        this.childs = childs;
    }

    public String getParentsId() {
        return parentsId;
    }

    public void setParentsId(String parentsId) {
        this.parentsId = parentsId;
    }

    public String getPar_nickName() {
        return par_nickName;
    }

    public void setPar_nickName(String par_nickName) {
        this.par_nickName = par_nickName;
    }

    public String getPar_headPath() {
        return par_headPath;
    }

    public void setPar_headPath(String par_headPath) {
        this.par_headPath = par_headPath;
    }
}
