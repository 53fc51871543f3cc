/*
 * Plain record linking the station code stcd to the ids hid and hgid. All three fields are
 * objects, so each reads as null until its setter runs, and nothing checks them.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

/**
 * 关注站点 -- gid热点组
 */
public class HotspotModel extends BaseModel implements Serializable {
    private Integer hgid;
    private Integer hid;
    private String stcd;

    public Integer getHgid() {
        return hgid;
    }

    public void setHgid(Integer hgid) {
        this.hgid = hgid;
    }

    public Integer getHid() {
        return hid;
    }

    public void setHid(Integer hid) {
        this.hid = hid;
    }

    public String getStcd() {
        return stcd;
    }

    public void setStcd(String stcd) {
        this.stcd = stcd;
    }
}
