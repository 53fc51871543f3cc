/*
 * Serializable bean for a reservoir's flood-control characteristics: dam top, check and design
 * flood levels, normal and dead levels, dead capacity and the historic highest level.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class ReservoirFCCHB extends BaseModel implements Serializable {
    private Double DAMEL;//坝顶高程
    private Double CKFLZ;//校核洪水位
    private Double DSFLZ;//设计洪水位
    private Double NORMZ;//正常蓄水位
    private Double DDZ;//死水位
    private Double DDCP;//死库容
    private Double HHRZ;//历史最高库水位

    public Double getDAMEL() {
        return DAMEL;
    }

    public void setDAMEL(Double DAMEL) {
        this.DAMEL = DAMEL;
    }

    public Double getCKFLZ() {
        return CKFLZ;
    }

    public void setCKFLZ(Double CKFLZ) {
        this.CKFLZ = CKFLZ;
    }

    public Double getDSFLZ() {
        return DSFLZ;
    }

    public void setDSFLZ(Double DSFLZ) {
        this.DSFLZ = DSFLZ;
    }

    public Double getNORMZ() {
        return NORMZ;
    }

    public void setNORMZ(Double NORMZ) {
        this.NORMZ = NORMZ;
    }

    public Double getDDZ() {
        return DDZ;
    }

    public void setDDZ(Double DDZ) {
        this.DDZ = DDZ;
    }

    public Double getDDCP() {
        return DDCP;
    }

    public void setDDCP(Double DDCP) {
        this.DDCP = DDCP;
    }

    public Double getHHRZ() {
        return HHRZ;
    }

    public void setHHRZ(Double HHRZ) {
        this.HHRZ = HHRZ;
    }
}
