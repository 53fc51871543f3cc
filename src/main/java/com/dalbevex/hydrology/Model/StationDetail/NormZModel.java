/*
 * Serializable bean for one point of a reservoir's level–storage curve near the normal level:
 * the level rz and the storage w, both nullable.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class NormZModel extends BaseModel implements Serializable {
    private Double rz;//库水位
    private Double w;//蓄水量

    public Double getRz() {
        return rz;
    }

    public void setRz(Double rz) {
        this.rz = rz;
    }

    public Double getW() {
        return w;
    }

    public void setW(Double w) {
        this.w = w;
    }
}
