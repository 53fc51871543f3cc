/*
 * Extends StationModel with the latest readings for one station: level Z, flow Q, RZ, inflow,
 * outflow, storage, time and two trend codes, plus an attached StationDetailModel. getWPTNString
 * and getRWPTNString turn the trend codes into one-character display labels, falling back to "-".
 */
package com.dalbevex.hydrology.Model;

import com.galbenia.Utils.YCTool;

import java.io.Serializable;

public class IndexFragmentItemModel extends StationModel implements Serializable {
    /**
     * Pins the serialized form of this class.
     */
    private static final long serialVersionUID = -7841897708514497252L;

    /** 水库站当前最新水库 */
    private StationDetailModel stationDetailModel;

    /**
     * Kept separately from whatever StationModel stores; the overriding accessors below read and
     * write only this field.
     */
    private String STCD;

    /** 水位 */
    private Double Z;

    /** 流量 */
    private Double Q;

    private Double RZ;

    /** 入库 */
    private Double INQ;

    /** 出库 */
    private Double OTQ;

    /** 蓄水 */
    private Double W;

    /** 时间 */
    private String TM;

    /** 水位趋势 */
    private String WPTN;

    private String RWPTN;

    public StationDetailModel getStationDetailModel() {
        return stationDetailModel;
    }

    public void setStationDetailModel(StationDetailModel stationDetailModel) {
        this.stationDetailModel = stationDetailModel;
    }

    /**
     * Overridden so that code holding a StationModel reference also reads this class's STCD field.
     */
    @Override
    public String getSTCD() {
        return STCD;
    }

    @Override
    public void setSTCD(String sTCD) {
        STCD = sTCD;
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

    public void setRZ(Double rZ) {
        RZ = rZ;
    }

    public Double getINQ() {
        return INQ;
    }

    public void setINQ(Double iNQ) {
        INQ = iNQ;
    }

    public Double getOTQ() {
        return OTQ;
    }

    public void setOTQ(Double oTQ) {
        OTQ = oTQ;
    }

    public Double getW() {
        return W;
    }

    public void setW(Double w) {
        W = w;
    }

    public String getTM() {
        return TM;
    }

    public void setTM(String tM) {
        TM = tM;
    }

    public String getWPTN() {
        return WPTN;
    }

    public void setWPTN(String wPTN) {
        WPTN = wPTN;
    }

    public String getRWPTN() {
        return RWPTN;
    }

    public void setRWPTN(String rWPTN) {
        RWPTN = rWPTN;
    }

    /**
     * Maps "6" to 平, "5" to 涨 and "4" to 落 by exact string match. Any value that
     * YCTool.isStringNull flags, or any other code such as "3" or "05", gives "-".
     */
    public String getWPTNString() {
        if(YCTool.isStringNull(WPTN)){
            return "-";
        } else if(WPTN.equals("6")){
            return "平";
        } else if(WPTN.equals("5")){
            return "涨";
        } else if(WPTN.equals("4")){
            return "落";
        }

        return "-";
    }

    /**
     * Applies the same mapping to RWPTN, so a new code must be added to both methods to keep them
     * alike.
     */
    public String getRWPTNString() {
        if(YCTool.isStringNull(RWPTN)){
            return "-";
        } else if(RWPTN.equals("6")){
            return "平";
        } else if(RWPTN.equals("5")){
            return "涨";
        } else if(RWPTN.equals("4")){
            return "落";
        }

        return "-";
    }
}
