/*
 * Holds a station's forecast: the single forecast points fzQ and fzZ, the time series ybDateQ and
 * ybDateZ, and the reference values grz, wrz, obhtz and obmxq. Fz carries one point as q, z and
 * tm, where q or z may be null, as the sample data shows. The station type exists twice:
 * stationType is a plain field that callers set, while getType derives the type from sttp.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.ArrayList;

/**
 ----yb_date_z
 * [{"z":302.915,"q":null,"tm":"2016-02-17 12:00:00"},{"z":306.02,"q":null,"tm":"2016-02-17 20:00:00"}, ...]


 ----q_fz   q预报

 {
 "q":1310,
 "tm":"05-08 20:00"
 }

 ----z_fz  z预报


 "yb_date_q": [
 {
 "q": null,
 "tm": "2016-02-17 12:00:00"
 }

 ----wrz 警戒

 ----grz
 ----OBHTZ
 ----OBMXQ
 */
public class StationForcastingModel extends BaseModel {
    //站点类型
    public static int STATION_TYPE_RIVER = 1;
    /**
     * A separate set of mutable statics from StationDetailModel's, so changing one class's values
     * does not affect the other's.
     */
    public static int STATION_TYPE_RESERVOIR = 2;
    public static int STATION_TYPE_ZZ = 3;
    public static int STATION_TYPE_TT = 4;
    public static int STATION_TYPE_DD = 5;

    /**
     * Independent of sttp. It stays 0 until setStationType is called, and getType never reads it.
     */
    int stationType;


    private String stcd;
    private String stnm;
    private String sttp;
    private Fz fzQ;
    private Fz fzZ;

    private Double grz;
    private Double obhtz;
    private Double obmxq;
    private Double wrz;
    private ArrayList<Fz> ybDateQ;
    private ArrayList<Fz> ybDateZ;

    public int getStationType() {
        return stationType;
    }

    public void setStationType(int stationType) {
        this.stationType = stationType;
    }

    public Fz getFzQ() {
        return fzQ;
    }

    public void setFzQ(Fz fzQ) {
        this.fzQ = fzQ;
    }

    public Fz getFzZ() {
        return fzZ;
    }

    public void setFzZ(Fz fzZ) {
        this.fzZ = fzZ;
    }


    public Double getGrz() {
        return grz;
    }

    public void setGrz(Double grz) {
        this.grz = grz;
    }

    public Double getObhtz() {
        return obhtz;
    }

    public void setObhtz(Double obhtz) {
        this.obhtz = obhtz;
    }

    public Double getObmxq() {
        return obmxq;
    }

    public void setObmxq(Double obmxq) {
        this.obmxq = obmxq;
    }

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

    public String getSttp() {
        return sttp;
    }

    public void setSttp(String sttp) {
        this.sttp = sttp;
    }

    public Double getWrz() {
        return wrz;
    }

    public void setWrz(Double wrz) {
        this.wrz = wrz;
    }

    public ArrayList<Fz> getYbDateQ() {
        return ybDateQ;
    }

    public void setYbDateQ(ArrayList<Fz> ybDateQ) {
        this.ybDateQ = ybDateQ;
    }

    public ArrayList<Fz> getYbDateZ() {
        return ybDateZ;
    }

    public void setYbDateZ(ArrayList<Fz> ybDateZ) {
        this.ybDateZ = ybDateZ;
    }

    public int getType() {
        // Same mapping as StationDetailModel.getStationType, but it reads sttp and this class's
        // statics. "RR" gives reservoir, while "ZQ", null or an unknown code such as "PP" give
        // river.
        return sttp == null ? STATION_TYPE_RIVER : sttp.equals("ZQ") ? STATION_TYPE_RIVER : sttp.equals("RR") ? STATION_TYPE_RESERVOIR : sttp.equals("ZZ") ? STATION_TYPE_ZZ : sttp.equals("TT") ? STATION_TYPE_TT : sttp.equals("DD") ? STATION_TYPE_DD : STATION_TYPE_RIVER;
    }

    /**
     * Inner class, so each instance is tied to an enclosing StationForcastingModel. tm stays as
     * text in whatever format the source sends, which differs between the series and the
     * single-forecast samples above.
     */
    public class Fz {
        private Double q;
        private Double z;
        private String tm;

        public Double getQ() {
            return q;
        }

        public void setQ(Double q) {
            this.q = q;
        }

        public Double getZ() {
            return z;
        }

        public void setZ(Double z) {
            this.z = z;
        }

        public String getTm() {
            return tm;
        }

        public void setTm(String tm) {
            this.tm = tm;
        }
    }


}
