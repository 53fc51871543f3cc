/*
 * Serializable bean for one flood-season rule of a reservoir: the period's begin and end as
 * month-day strings (BGMD, EDMD, e.g. "615" or "1001") and the flood-limit level and storage.
 * getBeginDate and getEndDate turn the month-day strings into dates of the current year.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class ReservoirFSRB extends BaseModel implements Serializable {
    private String BGMD;//开始月日
    private String EDMD;//结束月日
    private Double FSLTDZ;//汛限水位
    private Double FSLTDW;//汛限库容

    public String getBGMD() {
        return BGMD;
    }

    public void setBGMD(String BGMD) {
        this.BGMD = BGMD;
    }

    public String getEDMD() {
        return EDMD;
    }

    public void setEDMD(String EDMD) {
        this.EDMD = EDMD;
    }

    public Double getFSLTDZ() {
        return FSLTDZ;
    }

    public void setFSLTDZ(Double FSLTDZ) {
        this.FSLTDZ = FSLTDZ;
    }

    public Double getFSLTDW() {
        return FSLTDW;
    }

    public void setFSLTDW(Double FSLTDW) {
        this.FSLTDW = FSLTDW;
    }

    public Date getBeginDate() {
        return getDate(BGMD);
    }

    public Date getEndDate() {
        return getDate(EDMD);
    }

    /**
     * The last two digits are the day and the rest the month; the year and time of day are
     * today's. Null, blank, shorter than three characters or not numeric gives null.
     */
    private static Date getDate(String MD) {
        if (MD == null || MD.trim().length() < 3) {
            return null;
        }
        String md = MD.trim();
        try {
            int month = Integer.parseInt(md.substring(0, md.length() - 2));
            int day = Integer.parseInt(md.substring(md.length() - 2));
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.DAY_OF_MONTH, day);
            return cal.getTime();
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
