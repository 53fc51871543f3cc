/*
 * Carries one report-centre entry made of Integer ids, an enabled value and a tcnm name, through
 * plain getters and setters. Every number is a boxed Integer, so any field left unset reads back
 * as null rather than zero.
 */
package com.dalbevex.hydrology.Model.Report.OldCode;

import com.dalbevex.hydrology.Base.BaseModel;

/**
 * TODO: report center
 */

public class ReportCenterModel extends BaseModel{
    /**
     * enabled is an Integer rather than a boolean, and this class gives no meaning to its values.
     */
    private Integer enabled;
    private Integer spid;
    private Integer tcid;
    private String tcnm;
    private Integer uid;

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public Integer getSpid() {
        return spid;
    }

    public void setSpid(Integer spid) {
        this.spid = spid;
    }

    public Integer getTcid() {
        return tcid;
    }

    public void setTcid(Integer tcid) {
        this.tcid = tcid;
    }

    public String getTcnm() {
        return tcnm;
    }

    public void setTcnm(String tcnm) {
        this.tcnm = tcnm;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }
}
