/*
 * Serializable bean for one precipitation level of the flood page: its id sid, the range text
 * shown for it (e.g. "10-25mm") and its colour as "#RRGGBB" for Color.parseColor.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class PrecipitationLevelModel extends BaseModel implements Serializable {
    private Integer sid;//等级id
    private String sectionDescribe;//区间描述
    private String sectionColor;//区间颜色

    public Integer getSid() {
        return sid;
    }

    public void setSid(Integer sid) {
        this.sid = sid;
    }

    public String getSectionDescribe() {
        return sectionDescribe;
    }

    public void setSectionDescribe(String sectionDescribe) {
        this.sectionDescribe = sectionDescribe;
    }

    public String getSectionColor() {
        return sectionColor;
    }

    public void setSectionColor(String sectionColor) {
        this.sectionColor = sectionColor;
    }
}
