/*
 * Serializable bean for one reading of a sluice/dam station (upstream and downstream levels and
 * total discharge). The pump, sediment and temperature readings are parsed into the same class;
 * their values sit in the public fields, named as the server sends them.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class StationDetailSluiceDamDDModel extends BaseModel implements Serializable {
    // STCD	测站编码	String
    // TM	时间	String
    // UPZ	闸上水位	Double
    // DWZ	闸下水位	Double
    // TGTQ	总过闸流量	Double

    private String STCD;
    private String TM;
    private Double UPZ;
    private Double DWZ;
    private Double TGTQ;

    public Double PPUPZ;//泵站站上水位
    public Double PPDWZ;//泵站站下水位
    public Double PMPQ;//抽水流量
    public Double s;//含沙量
    public Double ATMP;//气温
    public Double WTMP;//水温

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

    public Double getUPZ() {
        return UPZ;
    }

    public void setUPZ(Double UPZ) {
        this.UPZ = UPZ;
    }

    public Double getDWZ() {
        return DWZ;
    }

    public void setDWZ(Double DWZ) {
        this.DWZ = DWZ;
    }

    public Double getTGTQ() {
        return TGTQ;
    }

    public void setTGTQ(Double TGTQ) {
        this.TGTQ = TGTQ;
    }
}
