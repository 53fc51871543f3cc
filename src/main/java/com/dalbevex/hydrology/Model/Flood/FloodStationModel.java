/*
 * Serializable bean for one station row of the flood summary page. River rows use z, q and upz;
 * reservoir rows use rz, drange (level change, a numeric string), inq, otq and upz.
 */
package com.dalbevex.hydrology.Model.Flood;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class FloodStationModel extends BaseModel implements Serializable {
    private String stcd;//站码
    private String stnm;//站名
    private String tm;//yyyy-MM-dd HH:mm:ss
    private Double z;//水位
    private Double q;//流量
    private Double upz;
    private Double rz;//库水位
    private String drange;//水位增量
    private Double inq;//入库流量
    private Double otq;//出库流量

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

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public Double getZ() {
        return z;
    }

    public void setZ(Double z) {
        this.z = z;
    }

    public Double getQ() {
        return q;
    }

    public void setQ(Double q) {
        this.q = q;
    }

    public Double getUpz() {
        return upz;
    }

    public void setUpz(Double upz) {
        this.upz = upz;
    }

    public Double getRz() {
        return rz;
    }

    public void setRz(Double rz) {
        this.rz = rz;
    }

    public String getDrange() {
        return drange;
    }

    public void setDrange(String drange) {
        this.drange = drange;
    }

    public Double getInq() {
        return inq;
    }

    public void setInq(Double inq) {
        this.inq = inq;
    }

    public Double getOtq() {
        return otq;
    }

    public void setOtq(Double otq) {
        this.otq = otq;
    }
}
