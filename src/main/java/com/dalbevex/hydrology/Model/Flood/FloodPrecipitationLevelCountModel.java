/*
 * Serializable bean for the number of rainfall stations in one precipitation level (sid) on the
 * flood summary page.
 */
package com.dalbevex.hydrology.Model.Flood;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class FloodPrecipitationLevelCountModel extends BaseModel implements Serializable {
    private Integer sid;//降水等级id
    private Integer number;//站点数量

    public Integer getSid() {
        return sid;
    }

    public void setSid(Integer sid) {
        this.sid = sid;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }
}
