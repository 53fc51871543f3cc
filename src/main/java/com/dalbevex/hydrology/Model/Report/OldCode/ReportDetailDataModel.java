/*
 * Serializable bean for the data of one submitted report, as read back to fill the report form.
 * Rainfall reports use tm, drp, intv, pdr, dyp and wth; river level reports tm, z, q, wptn,
 * flwchrcd, the cross-section values and the measuring methods; reservoir level reports tm, rz,
 * blrz, inq, otq, w, rwptn, rwchrcd, msqmt and inqdr. Field names are the report table columns.
 */
package com.dalbevex.hydrology.Model.Report.OldCode;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class ReportDetailDataModel extends BaseModel implements Serializable {
    private String tm;//时间
    private Double drp;//时段降水量
    private Double intv;//时段长
    private Double pdr;//降水历时
    private Double dyp;//日降水量
    private String wth;//天气状况
    private Double z;//水位
    private Double q;//流量
    private String wptn;//水势
    private String flwchrcd;//河水特征码
    private Double xsa;//断面过水面积
    private Double xsavv;//断面平均流速
    private Double xsmxv;//断面最大流速
    private String msqmt;//测流方法
    private String msamt;//测积方法
    private String msvmt;//测速方法
    private Double rz;//库上水位
    private Double blrz;//库下水位
    private Double inq;//入库流量
    private Double otq;//出库流量
    private Double w;//蓄水量
    private String rwptn;//库水水势
    private String rwchrcd;//库水特征码
    private Double inqdr;//入流时段长

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public Double getDrp() {
        return drp;
    }

    public void setDrp(Double drp) {
        this.drp = drp;
    }

    public Double getIntv() {
        return intv;
    }

    public void setIntv(Double intv) {
        this.intv = intv;
    }

    public Double getPdr() {
        return pdr;
    }

    public void setPdr(Double pdr) {
        this.pdr = pdr;
    }

    public Double getDyp() {
        return dyp;
    }

    public void setDyp(Double dyp) {
        this.dyp = dyp;
    }

    public String getWth() {
        return wth;
    }

    public void setWth(String wth) {
        this.wth = wth;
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

    public String getWptn() {
        return wptn;
    }

    public void setWptn(String wptn) {
        this.wptn = wptn;
    }

    public String getFlwchrcd() {
        return flwchrcd;
    }

    public void setFlwchrcd(String flwchrcd) {
        this.flwchrcd = flwchrcd;
    }

    public Double getXsa() {
        return xsa;
    }

    public void setXsa(Double xsa) {
        this.xsa = xsa;
    }

    public Double getXsavv() {
        return xsavv;
    }

    public void setXsavv(Double xsavv) {
        this.xsavv = xsavv;
    }

    public Double getXsmxv() {
        return xsmxv;
    }

    public void setXsmxv(Double xsmxv) {
        this.xsmxv = xsmxv;
    }

    public String getMsqmt() {
        return msqmt;
    }

    public void setMsqmt(String msqmt) {
        this.msqmt = msqmt;
    }

    public String getMsamt() {
        return msamt;
    }

    public void setMsamt(String msamt) {
        this.msamt = msamt;
    }

    public String getMsvmt() {
        return msvmt;
    }

    public void setMsvmt(String msvmt) {
        this.msvmt = msvmt;
    }

    public Double getRz() {
        return rz;
    }

    public void setRz(Double rz) {
        this.rz = rz;
    }

    public Double getBlrz() {
        return blrz;
    }

    public void setBlrz(Double blrz) {
        this.blrz = blrz;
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

    public Double getW() {
        return w;
    }

    public void setW(Double w) {
        this.w = w;
    }

    public String getRwptn() {
        return rwptn;
    }

    public void setRwptn(String rwptn) {
        this.rwptn = rwptn;
    }

    public String getRwchrcd() {
        return rwchrcd;
    }

    public void setRwchrcd(String rwchrcd) {
        this.rwchrcd = rwchrcd;
    }

    public Double getInqdr() {
        return inqdr;
    }

    public void setInqdr(Double inqdr) {
        this.inqdr = inqdr;
    }
}
