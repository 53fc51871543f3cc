/*
 * Serializable bean for one river reading used by the (deprecated) interval comparison: time,
 * level and flow of a station.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class IntervalCompareZQModel extends BaseModel implements Serializable {
    private String STCD;
    private String TM;
    private Double Z;//水位
    private Double Q;//流量

    public String getSTCD() {
        return STCD;
    }

    public void setSTCD(String STCD) {
        this.STCD = STCD;
    }

    public String getTM() {
        return TM;
    }

    public void setTM(String TM) {
        this.TM = TM;
    }

    public Double getZ() {
        return Z;
    }

    public void setZ(Double Z) {
        this.Z = Z;
    }

    public Double getQ() {
        return Q;
    }

    public void setQ(Double Q) {
        this.Q = Q;
    }
}
