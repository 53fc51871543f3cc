/*
 * Serializable bean for a river station's chart reference lines (sTRVFCCHB): warning level,
 * guaranteed level, historic highest and lowest levels.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class StationDetailRiverBaselineModel extends BaseModel implements Serializable {
    private String STCD;
    private Double WRZ;//警戒水位
    private Double GRZ;//保证水位
    private Double OBHTZ;//实测最高水位
    private Double HLZ;//历史最低水位

    public String getSTCD() {
        return STCD;
    }

    public void setSTCD(String STCD) {
        this.STCD = STCD;
    }

    public Double getWRZ() {
        return WRZ;
    }

    public void setWRZ(Double WRZ) {
        this.WRZ = WRZ;
    }

    public Double getGRZ() {
        return GRZ;
    }

    public void setGRZ(Double GRZ) {
        this.GRZ = GRZ;
    }

    public Double getOBHTZ() {
        return OBHTZ;
    }

    public void setOBHTZ(Double OBHTZ) {
        this.OBHTZ = OBHTZ;
    }

    public Double getHLZ() {
        return HLZ;
    }

    public void setHLZ(Double HLZ) {
        this.HLZ = HLZ;
    }
}
