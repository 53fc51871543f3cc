/*
 * Serializable bean for one point of a reservoir's level–storage curve: point number PTNO, the
 * curve's measuring time MSTM (curves are grouped by it), level RZ and storage W.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class ReservoirWModel extends BaseModel implements Serializable {
    private Integer PTNO;//点序号
    private String MSTM;//施测时间
    private Double RZ;//库水位
    private Double W;//蓄水量

    public Integer getPTNO() {
        return PTNO;
    }

    public void setPTNO(Integer PTNO) {
        this.PTNO = PTNO;
    }

    public String getMSTM() {
        return MSTM;
    }

    public void setMSTM(String MSTM) {
        this.MSTM = MSTM;
    }

    public Double getRZ() {
        return RZ;
    }

    public void setRZ(Double RZ) {
        this.RZ = RZ;
    }

    public Double getW() {
        return W;
    }

    public void setW(Double W) {
        this.W = W;
    }
}
