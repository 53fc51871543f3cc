/*
 * Serializable bean for one river (or level-only) station reading: time, level Z, flow Q, trend
 * WPTN and flow measuring method/state. Forecast rows carry their time in YMDH instead of TM.
 * isReal starts true; filler rows that only pad a chart are marked false. The lower-case public
 * fields are the daily flow and limit values that cross-section records add.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;
import com.galbenia.Utils.YCTool;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StationDetailRiverZQModel extends BaseModel implements Serializable {
    // STCD	测站编码	String
    // TM	时间	String
    // Z	水位	Double
    // Q	流量	Double
    // WPTN	水势 6平，5涨，4落	String
    // MSQMT	测流方法	String
    // MSQNM	流态	String
    // YMDH	预报时间	String

    private String STCD;
    private String TM;
    private Double Z;
    private Double Q;
    private String WPTN;
    private String MSQMT;
    private String MSQNM;
    private String YMDH;
    private Boolean isReal = true;

    public Double q_da;//日均流量
    public String q_da_src;//日均流量来源，"2"为插补
    public String limit_qrt;//瞬时流量限值
    public String limit_qda;//日均流量限值
    public String mts;//是否达标 1达标 0未达标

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

    public void setZ(Double Z) {
        this.Z = Z;
    }

    public Double getQ() {
        return Q;
    }

    public void setQ(Double Q) {
        this.Q = Q;
    }

    public String getWPTN() {
        return WPTN;
    }

    public void setWPTN(String WPTN) {
        this.WPTN = WPTN;
    }

    public String getMSQMT() {
        return MSQMT;
    }

    public void setMSQMT(String MSQMT) {
        this.MSQMT = MSQMT;
    }

    public String getMSQNM() {
        return MSQNM;
    }

    public void setMSQNM(String MSQNM) {
        this.MSQNM = MSQNM;
    }

    public String getYMDH() {
        return YMDH;
    }

    public void setYMDH(String YMDH) {
        this.YMDH = YMDH;
    }

    public Boolean getIsReal() {
        return isReal;
    }

    public void setIsReal(Boolean isReal) {
        this.isReal = isReal;
    }

    /**
     * "6" 平, "5" 涨, "4" 落; anything else, or nothing, gives "-".
     */
    public String getWPTNString() {
        return YCTool.isStringNull(WPTN) ? "-" : WPTN.equals("6") ? "平" : WPTN.equals("5") ? "涨" : WPTN.equals("4") ? "落" : "-";
    }

    /**
     * TM as a Date; null when absent or unreadable.
     */
    public Date getTMDate() {
        return parse(TM);
    }

    /**
     * YMDH read the same way as TM.
     */
    public Date getYMDHDate() {
        return parse(YMDH);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", or the same text without seconds or without the time of day.
     */
    static Date parse(String time) {
        if (time == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(time.trim());
            } catch (ParseException e) {
                // try the next, shorter pattern
            }
        }
        return null;
    }
}
