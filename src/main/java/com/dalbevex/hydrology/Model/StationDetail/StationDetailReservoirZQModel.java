/*
 * Serializable bean for one reservoir reading: time, reservoir level RZ, inflow INQ, outflow OTQ,
 * storage W and level trend RWPTN. Forecast rows copied into this type carry their time in YMDH.
 * isReal starts true; only rows flagged real are shown.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;
import com.galbenia.Utils.YCTool;

import java.io.Serializable;
import java.util.Date;

public class StationDetailReservoirZQModel extends BaseModel implements Serializable {
    // STCD	测站编码	String
    // TM	时间	String
    // RZ	库水位	Double
    // INQ	入库流量	Double
    // OTQ	出库流量	Double
    // W	蓄水量	Double
    // RWPTN	库水水势 6平，5涨，4落	String

    private String STCD;
    private String TM;
    private Double RZ;
    private Double INQ;
    private Double OTQ;
    private Double W;
    private String RWPTN;
    private String YMDH;
    private Boolean isReal = true;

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

    public Double getW() {
        return W;
    }

    public void setW(Double W) {
        this.W = W;
    }

    public String getRWPTN() {
        return RWPTN;
    }

    public void setRWPTN(String RWPTN) {
        this.RWPTN = RWPTN;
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
    public String getRWPTNString() {
        return YCTool.isStringNull(RWPTN) ? "-" : RWPTN.equals("6") ? "平" : RWPTN.equals("5") ? "涨" : RWPTN.equals("4") ? "落" : "-";
    }

    /**
     * TM as a Date, read like the river model's; null when absent or unreadable.
     */
    public Date getTMDate() {
        return StationDetailRiverZQModel.parse(TM);
    }
}
