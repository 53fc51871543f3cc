/*
 * Serializable bean for one point of a stage–discharge line: point number, level and flow, all
 * kept as the server's strings. bgtm and index are filled by the screen when it copies a point
 * into its table (the line's start time and the row position).
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class LineNodeModel extends BaseModel implements Serializable {
    private String PTNO;//点序号
    private String Z;//水位
    private String Q;//流量
    private String bgtm;

    public int index;

    public String getPTNO() {
        return PTNO;
    }

    public void setPTNO(String PTNO) {
        this.PTNO = PTNO;
    }

    public String getZ() {
        return Z;
    }

    public void setZ(String Z) {
        this.Z = Z;
    }

    public String getQ() {
        return Q;
    }

    public void setQ(String Q) {
        this.Q = Q;
    }

    public String getBgtm() {
        return bgtm;
    }

    public void setBgtm(String bgtm) {
        this.bgtm = bgtm;
    }
}
