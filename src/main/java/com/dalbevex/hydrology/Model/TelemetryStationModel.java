/*
 * Serializable bean for one telemetry station of a telemetry center: the center id, station code
 * and station name.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class TelemetryStationModel extends BaseModel implements Serializable {
    private Integer tcid;//遥测中心id
    private String stcd;//站码
    private String stnm;//站名

    public Integer getTcid() {
        return tcid;
    }

    public void setTcid(Integer tcid) {
        this.tcid = tcid;
    }

    public String getStcd() {
        return stcd;
    }

    public void setStcd(String stcd) {
        this.stcd = stcd;
    }

    public String getStnm() {
        return stnm;
    }

    public void setStnm(String stnm) {
        this.stnm = stnm;
    }
}
