/*
 * Carries one submitted report record: its ids and type, review status, submitter note and user,
 * the station, and the reviewer's note, time and user. All state is private, with one getter and
 * setter per field and no logic, so values are whatever the caller or deserializer sets. The
 * fields are declared after the accessors; Java allows this, and the order has no effect.
 */
package com.dalbevex.hydrology.Model.Report.OldCode;

import com.dalbevex.hydrology.Base.BaseModel;

/**
 * TODO: report record
 */

public class ReportRecordModel extends BaseModel{
    /**
     * rpid, rptp, rrid and rvst are boxed Integers, so an unset value is null, and the class gives
     * no meaning to particular rvst values.
     */
    private Integer rpid; // reportRecordId
    private Integer rptp; // reportType
    private Integer rrid; //tempId
    private Integer rvst; //reviewStatus

    public Integer getRpid() {
        return rpid;
    }

    public void setRpid(Integer rpid) {
        this.rpid = rpid;
    }

    public Integer getRptp() {
        return rptp;
    }

    public void setRptp(Integer rptp) {
        this.rptp = rptp;
    }

    public Integer getRrid() {
        return rrid;
    }

    public void setRrid(Integer rrid) {
        this.rrid = rrid;
    }

    public Integer getRvst() {
        return rvst;
    }

    public void setRvst(Integer rvst) {
        this.rvst = rvst;
    }

    public String getSmnt() {
        return smnt;
    }

    public void setSmnt(String smnt) {
        this.smnt = smnt;
    }

    public String getSmtm() {
        return smtm;
    }

    public void setSmtm(String smtm) {
        this.smtm = smtm;
    }

    public Integer getSmuid() {
        return smuid;
    }

    public void setSmuid(Integer smuid) {
        this.smuid = smuid;
    }

    public String getSmunm() {
        return smunm;
    }

    public void setSmunm(String smunm) {
        this.smunm = smunm;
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

    public String getSttp() {
        return sttp;
    }

    public void setSttp(String sttp) {
        this.sttp = sttp;
    }

    public String getRvnt() {
        return rvnt;
    }

    public void setRvnt(String rvnt) {
        this.rvnt = rvnt;
    }

    public String getRvtm() {
        return rvtm;
    }

    public void setRvtm(String rvtm) {
        this.rvtm = rvtm;
    }

    public String getRvuid() {
        return rvuid;
    }

    public void setRvuid(String rvuid) {
        this.rvuid = rvuid;
    }

    public String getRvunm() {
        return rvunm;
    }

    public void setRvunm(String rvunm) {
        this.rvunm = rvunm;
    }

    private String smnt; // submitNote
    /**
     * Submit and review times are plain strings; no format is parsed or checked here.
     */
    private String smtm; // submit Time
    private Integer smuid; // submitUserId
    private String smunm; // submit UserName

    private String stcd; // stationCod
    private String stnm; // stationName

    private String sttp; // stationType

    private String rvnt; // reviewNote
    private String rvtm; //reviewTime
    /**
     * The reviewer id is a String while the submitter id smuid is an Integer, so comparing the two
     * needs a conversion first.
     */
    private String rvuid; // reviewUserId
    private String rvunm; // reviewUserName


}
