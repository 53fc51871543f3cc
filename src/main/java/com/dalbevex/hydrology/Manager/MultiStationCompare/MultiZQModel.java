/*
 * Holds one station reading: a station code, a time string and nullable level and flow values,
 * with getters that fall back to whichever field of a pair is filled.
 */
package com.dalbevex.hydrology.Manager.MultiStationCompare;

import android.text.TextUtils;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MultiZQModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = -3011647782358207958L;
    private String STCD;
    private String TM;
    private Double Z;
    private Double Q;
    private Double OTQ;
    private Double INQ;
    private Double RZ;

    public Double getAnyZ() {
        // Falls back to RZ when Z is null; null only when both are missing.
        return Z != null ? Z : RZ;
    }
    public Double getAnyQ() {
        // Falls back to INQ when Q is null.
        return Q != null ? Q : INQ;
    }
    public Double getAnyOtQ() {
        return OTQ;
    }

    public String getTM() {
        return TM;
    }

    public void setRZ(Double RZ) {
        this.RZ = RZ;
    }

    public void setINQ(Double INQ) {
        this.INQ = INQ;
    }

    public void setOTQ(Double OTQ) {
        this.OTQ = OTQ;
    }

    public void setQ(Double q) {
        Q = q;
    }

    public void setZ(Double z) {
        Z = z;
    }

    public void setTM(String TM) {
        this.TM = TM;
    }

    public String getSTCD() {
        return STCD;
    }

    public void setSTCD(String STCD) {
        this.STCD = STCD;
    }

    public Double getQ() {
        return Q;
    }

    public Double getZ() {
        return Z;
    }

    public long getTimeStamp() {
        long timeStamp = 0;

        // TextUtils.isEmpty is true for null or empty text, so a missing TM gives 0 without
        // parsing.
        if (!TextUtils.isEmpty(TM)) {
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                // Parses in the device's default time zone; a TM not in yyyy-MM-dd HH:mm:ss form
                // throws ParseException, which is swallowed so the result stays 0.
                date = simple.parse(TM);
                timeStamp = date.getTime();
            } catch (ParseException e) {
            }
        }

        return timeStamp;
    }
}
