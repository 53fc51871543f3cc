/*
 * Serializable bean for one station of a station-group comparison: code, name and its readings
 * (rdata), each a MultiZQModel.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;
import com.dalbevex.hydrology.Manager.MultiStationCompare.MultiZQModel;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupItemDataModel extends BaseModel implements Serializable {
    private String stcd;//站码
    private String stnm;//站名
    private ArrayList<MultiZQModel> rdata;//站点数据

    public String getStcd() {
        return stcd;
    }

    public void setStcd(String stcd) {
        this.stcd = stcd;
    }

    public String getStnm() {
        return stnm;
    }

    public void setStnm(String stnm) {
        this.stnm = stnm;
    }

    public ArrayList<MultiZQModel> getRdata() {
        return rdata;
    }

    public void setRdata(ArrayList<MultiZQModel> rdata) {
        this.rdata = rdata;
    }
}
