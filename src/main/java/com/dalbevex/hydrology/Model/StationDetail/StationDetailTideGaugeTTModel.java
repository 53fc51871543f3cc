/*
 * Serializable bean for one tide-gauge reading: pressure and tide level are boxed Doubles that may
 * be null, and the station code, trend code and time are strings. One helper turns the trend code
 * into display text.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;
import com.galbenia.Utils.YCTool;

import java.io.Serializable;

public class StationDetailTideGaugeTTModel extends BaseModel implements Serializable {
    // AIRP	实时气压	Double
    // STCD	测站编码	String
    // TDPTN	潮位变化趋势名	String
    // TDZ	潮位	Double
    // TM	时间	String

    private Double AIRP;
    private String STCD;
    private String TDPTN;
    private Double TDZ;
    private String TM;

    public Double getAIRP() {
        return AIRP;
    }

    public void setAIRP(Double AIRP) {
        this.AIRP = AIRP;
    }

    public String getSTCD() {
        return STCD;
    }

    public void setSTCD(String STCD) {
        this.STCD = STCD;
    }

    public String getTDPTN() {
        return TDPTN;
    }

    public void setTDPTN(String TDPTN) {
        this.TDPTN = TDPTN;
    }

    public Double getTDZ() {
        return TDZ;
    }

    public void setTDZ(Double TDZ) {
        this.TDZ = TDZ;
    }

    public String getTM() {
        return TM;
    }

    public void setTM(String TM) {
        this.TM = TM;
    }

    /**
     * Reads TDPTN despite the method name. YCTool.isStringNull is checked first, so equals only
     * runs on values it lets through. Code "6" gives 平 (steady), "5" gives 涨 (rising) and "4"
     * gives 落 (falling); any other code, such as "3", falls back to "-".
     */
    public String getWPTNString() {
        if (YCTool.isStringNull(TDPTN)) {
            return "-";
        }
        if (TDPTN.equals("6")) {
            return "平";
        } else if (TDPTN.equals("5")) {
            return "涨";
        } else if (TDPTN.equals("4")) {
            return "落";
        }
        return "-";
    }
}
