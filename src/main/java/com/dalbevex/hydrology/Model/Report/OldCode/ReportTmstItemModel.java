/*
 * Pairs an item name with an integer report type; the accessors keep the upper-case field names,
 * as in getITEMNM and getRPTP.
 */
package com.dalbevex.hydrology.Model.Report.OldCode;

import com.dalbevex.hydrology.Base.BaseModel;

/**
 * TODO: report item
 */

public class ReportTmstItemModel extends BaseModel{
    private String ITEMNM;
    private Integer RPTP;

    public String getITEMNM() {
        return ITEMNM;
    }

    public void setITEMNM(String ITEMNM) {
        this.ITEMNM = ITEMNM;
    }

    public Integer getRPTP() {
        return RPTP;
    }

    public void setRPTP(Integer RPTP) {
        this.RPTP = RPTP;
    }
}
