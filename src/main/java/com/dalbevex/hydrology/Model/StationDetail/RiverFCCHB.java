/*
 * Serializable bean for a river station's flood-control characteristics: warning and guaranteed
 * levels and flows, and the historic highest and lowest levels with their times as strings.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class RiverFCCHB extends BaseModel implements Serializable {
    private Double WRZ;//警戒水位
    private Double WRQ;//警戒流量
    private Double GRZ;//保证水位
    private Double GRQ;//保证流量
    private Double OBHTZ;//实测最高水位
    private String OBHTZTM;//实测最高水位出现时间
    private Double HLZ;//历史最低水位
    private String HLZTM;//历史最低水位出现时间

    public Double getWRZ() {
        return WRZ;
    }

    public void setWRZ(Double WRZ) {
        this.WRZ = WRZ;
    }

    public Double getWRQ() {
        return WRQ;
    }

    public void setWRQ(Double WRQ) {
        this.WRQ = WRQ;
    }

    public Double getGRZ() {
        return GRZ;
    }

    public void setGRZ(Double GRZ) {
        this.GRZ = GRZ;
    }

    public Double getGRQ() {
        return GRQ;
    }

    public void setGRQ(Double GRQ) {
        this.GRQ = GRQ;
    }

    public Double getOBHTZ() {
        return OBHTZ;
    }

    public void setOBHTZ(Double OBHTZ) {
        this.OBHTZ = OBHTZ;
    }

    public String getOBHTZTM() {
        return OBHTZTM;
    }

    public void setOBHTZTM(String OBHTZTM) {
        this.OBHTZTM = OBHTZTM;
    }

    public Double getHLZ() {
        return HLZ;
    }

    public void setHLZ(Double HLZ) {
        this.HLZ = HLZ;
    }

    public String getHLZTM() {
        return HLZTM;
    }

    public void setHLZTM(String HLZTM) {
        this.HLZTM = HLZTM;
    }
}
