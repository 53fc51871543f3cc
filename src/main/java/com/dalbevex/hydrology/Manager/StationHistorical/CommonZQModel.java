/*
 * One reading as the river (sTRIVERRApi), reservoir (sTRSVRRApi) and 30-year average
 * (hISTORYTHIRTYApi) tables return it. River rows fill Z and Q, reservoir rows RZ, INQ and OTQ;
 * the "Any" getters fall back from one kind to the other so either row gives a level and a flow.
 */
package com.dalbevex.hydrology.Manager.StationHistorical;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class CommonZQModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String STCD;
    private String TM;
    private Double Z;
    private Double Q;
    private Double RZ;
    private Double INQ;
    private Double OTQ;

    /** 时间 yyyy-MM-dd HH:mm:ss */
    public String getAnyTM() {
        return TM;
    }

    /** 水位：Z，没有时取库水位RZ */
    public Double getAnyZ() {
        return Z != null ? Z : RZ;
    }

    /** 流量：Q，没有时取入库流量INQ */
    public Double getAnyQ() {
        return Q != null ? Q : INQ;
    }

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

    public void setZ(Double z) {
        Z = z;
    }

    public Double getQ() {
        return Q;
    }

    public void setQ(Double q) {
        Q = q;
    }

    public Double getRZ() {
        return RZ;
    }

    public void setRZ(Double RZ) {
        this.RZ = RZ;
    }

    public Double getINQ() {
        return INQ;
    }

    public void setINQ(Double INQ) {
        this.INQ = INQ;
    }

    public Double getOTQ() {
        return OTQ;
    }

    public void setOTQ(Double OTQ) {
        this.OTQ = OTQ;
    }
}
