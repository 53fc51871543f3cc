/*
 * Serializable bean for one station comparison group: its ID, its NAME and the codes of its
 * stations (stcds, comma separated).
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class StationGroupModel extends BaseModel implements Serializable {
    private Integer ID;//站点组id
    private String NAME;//站点组名称
    private String stcds;//组内站码

    public Integer getID() {
        return ID;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getStcds() {
        return stcds;
    }

    public void setStcds(String stcds) {
        this.stcds = stcds;
    }
}
