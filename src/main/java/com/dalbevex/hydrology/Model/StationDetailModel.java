/*
 * Holds one station's latest readings plus its flood-control tables, and derives display values
 * from them. Raw fields are filled by setters or deserialization. getStationType maps the STTP
 * code onto the shared static type numbers, and the WPTN and RWPTN string getters turn trend codes
 * into display text. Reservoir periods in rsvrFsrbs carry month-day strings that RsvrFsrb turns
 * into Dates, which getReservoirFSRB and getNearestFSRB match against DateTimeUtil.getNowDate().
 * getRsvrNORMW interpolates a w value at the reservoir's NORMZ level from the normzH and normzL
 * points, and records in isNormWReliable whether both points were available.
 */
package com.dalbevex.hydrology.Model;

import android.text.TextUtils;

import com.dalbevex.hydrology.Base.BaseModel;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.YCTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class StationDetailModel extends BaseModel implements Serializable {
    //站点类型
    public static int STATION_TYPE_RIVER = 1;
    /**
     * These type numbers are mutable statics shared by every instance. The static setters below
     * change them for all callers, and getStationType returns whatever values they hold at call
     * time.
     */
    public static int STATION_TYPE_RESERVOIR = 2;
    public static int STATION_TYPE_ZZ = 3;
    public static int STATION_TYPE_TT = 4;
    public static int STATION_TYPE_DD = 5;
    //水位状态 6平，5涨，4落
    private String TM;
    private String STCD;
    private Double Z;
    private Double Q;
    private String WPTN;
    private Double AIRP;
    private Double RZ;
    private Double INQ;
    private Double OTQ;
    private Double W;
    private String RWPTN;
    private String SDWWPTN;
    private String SUPWPTN;
    private Double TGTQ;
    private Double UPZ;
    private Double TDZ;
    private String TDPTN;
    private Double DWZ;

    /**
     * Starts false. Only setNormWReliable and getRsvrNORMW write it: getRsvrNORMW sets it false
     * when just one of normzH and normzL exists, true when both exist, and leaves it unchanged
     * when neither exists.
     */
    private Boolean isNormWReliable = false;

    public String getWPTNString() {
        // When YCTool.isStringNull reports WPTN as null the result is "-". Otherwise "6", "5" and
        // "4" map to 平, 涨 and 落, and any other code, e.g. "7", also gives "-". The comparison is
        // exact, so " 5" with a space gives "-".
        return YCTool.isStringNull(WPTN) ? "-" : WPTN.equals("6") ? "平" : WPTN.equals("5") ? "涨" : WPTN.equals("4") ? "落" : "-";
    }


    public String getRWPTNString() {
        // Same mapping as getWPTNString, applied to RWPTN instead.
        return YCTool.isStringNull(RWPTN) ? "-" : RWPTN.equals("6") ? "平" : RWPTN.equals("5") ? "涨" : RWPTN.equals("4") ? "落" : "-";
    }

    public Double getDWZ() {
        return DWZ;
    }

    public void setDWZ(Double dwz) {
        this.DWZ = dwz;
    }

    public String getSDWWPTN() {
        return SDWWPTN;
    }

    public void setSDWWPTN(String sdwwptn) {
        this.SDWWPTN = sdwwptn;
    }

    public String getSUPWPTN() {
        return SUPWPTN;
    }

    public void setSUPWPTN(String supwptn) {
        this.SUPWPTN = supwptn;
    }

    public Double getTGTQ() {
        return TGTQ;
    }

    public void setTGTQ(Double tgtq) {
        this.TGTQ = tgtq;
    }

    public Double getUPZ() {
        return UPZ;
    }

    public void setUPZ(Double upz) {
        this.UPZ = upz;
    }

    public Double getAIRP() {
        return AIRP;
    }

    public void setAIRP(Double airp) {
        this.AIRP = airp;
    }

    public String getTDPTN() {
        return TDPTN;
    }

    public void setTDPTN(String tdptn) {
        this.TDPTN = tdptn;
    }

    public Double getTDZ() {
        return TDZ;
    }

    public void setTDZ(Double tdz) {
        this.TDZ = tdz;
    }

    public String getTM() {
        return TM;
    }

    public void setTM(String tm) {
        this.TM = tm;
    }

    public String getSTCD() {
        return STCD;
    }

    public void setSTCD(String stcd) {
        this.STCD = stcd;
    }

    public Double getZ() {
        return Z;
    }

    public void setZ(Double z) {
        this.Z = z;
    }

    public Double getQ() {
        return Q;
    }

    public void setQ(Double q) {
        this.Q = q;
    }

    public String getWPTN() {
        return WPTN;
    }

    public void setWPTN(String WPTN) {
        this.WPTN = WPTN;
    }

    public Double getRZ() {
        return RZ;
    }

    public void setRZ(Double rz) {
        this.RZ = rz;
    }

    public Double getINQ() {
        return INQ;
    }

    public void setINQ(Double inq) {
        this.INQ = inq;
    }

    public Double getOTQ() {
        return OTQ;
    }

    public void setOTQ(Double otq) {
        this.OTQ = otq;
    }

    public Double getW() {
        return W;
    }

    public void setW(Double w) {
        this.W = w;
    }

    public String getRWPTN() {
        return RWPTN;
    }

    public void setRWPTN(String rwptn) {
        this.RWPTN = rwptn;
    }


    public static int getStationTypeRiver() {
        return STATION_TYPE_RIVER;
    }

    /**
     * Writes the shared static, so every instance's getStationType sees the new value, including
     * where it is used as the fallback for a null or unknown STTP.
     */
    public static void setStationTypeRiver(int stationTypeRiver) {
        STATION_TYPE_RIVER = stationTypeRiver;
    }

    public static int getStationTypeReservoir() {
        return STATION_TYPE_RESERVOIR;
    }

    public static void setStationTypeReservoir(int stationTypeReservoir) {
        STATION_TYPE_RESERVOIR = stationTypeReservoir;
    }

    public static int getStationTypeZz() {
        return STATION_TYPE_ZZ;
    }

    public static void setStationTypeZz(int stationTypeZz) {
        STATION_TYPE_ZZ = stationTypeZz;
    }

    public static int getStationTypeTt() {
        return STATION_TYPE_TT;
    }

    public static void setStationTypeTt(int stationTypeTt) {
        STATION_TYPE_TT = stationTypeTt;
    }

    public static int getStationTypeDd() {
        return STATION_TYPE_DD;
    }

    public static void setStationTypeDd(int stationTypeDd) {
        STATION_TYPE_DD = stationTypeDd;
    }

    public boolean isExpanded = false;

    public Boolean getNormWReliable() {
        return isNormWReliable;
    }

    public void setNormWReliable(Boolean normWReliable) {
        isNormWReliable = normWReliable;
    }

    public Date edtm;
    public Date sttm;

    // 扩展字段
    public String showtmp;
    public String showsed;
    public Double PMPQ;
    public Double dp;
    public Double PPDWZ;
    public Double PPUPZ;

    /**
     * Flood-season periods, each with month-day bounds. getReservoirFSRB and getNearestFSRB read
     * them in list order, so the first matching entry wins.
     */
    private ArrayList<RsvrFsrb> rsvrFsrbs;
    private String RVNM;
    private String STNM;
    private String STTP;
    private Integer fid;
    private Double orderNumber;

    /**
     * Separate from upper-case STCD; getStcd falls back to STCD when this one is empty.
     */
    private String stcd;
    /**
     * The two (rz, w) points that getRsvrNORMW interpolates between; either or both may be null.
     */
    private Normz normzH;
    private Normz normzL;
    private RiverFcchb riverFcchb;
    private RsvrFcchb rsvrFcchb;

    public ArrayList<RsvrFsrb> getRsvrFsrbs() {
        return rsvrFsrbs;
    }

    public void setRsvrFsrbs(ArrayList<RsvrFsrb> rsvrFsrbs) {
        this.rsvrFsrbs = rsvrFsrbs;
    }

    public String getRVNM() {
        return RVNM;
    }

    public void setRVNM(String RVNM) {
        this.RVNM = RVNM;
    }

    public String getSTNM() {
        return STNM;
    }

    public void setSTNM(String STNM) {
        this.STNM = STNM;
    }

    public String getSTTP() {
        return STTP;
    }

    public void setSTTP(String STTP) {
        this.STTP = STTP;
    }

    public Integer getFid() {
        return fid;
    }

    public void setFid(Integer fid) {
        this.fid = fid;
    }

    public Double getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Double orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Copies STCD into stcd the first time stcd is empty, so later calls return that copy even if
     * STCD changes afterwards. For example, stcd null and STCD "A1" returns "A1" and leaves stcd
     * set to "A1". If both are empty, STCD is returned as it is.
     */
    public String getStcd() {
        if (TextUtils.isEmpty(stcd)) {
            stcd = STCD;
        }
        return stcd;
    }

    public void setStcd(String stcd) {
        this.stcd = stcd;
    }

    public Normz getNormzH() {
        return normzH;
    }

    public void setNormzH(Normz normzH) {
        this.normzH = normzH;
    }

    public Normz getNormzL() {
        return normzL;
    }

    public void setNormzL(Normz normzL) {
        this.normzL = normzL;
    }

    public RiverFcchb getRiverFcchb() {
        return riverFcchb;
    }

    public void setRiverFcchb(RiverFcchb riverFcchb) {
        this.riverFcchb = riverFcchb;
    }

    public RsvrFcchb getRsvrFcchb() {
        return rsvrFcchb;
    }

    public void setRsvrFcchb(RsvrFcchb rsvrFcchb) {
        this.rsvrFcchb = rsvrFcchb;
    }

    public int getStationType() {
        // With the default values, "ZQ" maps to river (1), "RR" to reservoir (2), "ZZ" to 3, "TT"
        // to 4 and "DD" to 5. A null STTP or any other code, e.g. "PP", falls back to river. The
        // comparisons are case-sensitive, so "rr" also gives river.
        return STTP == null ? STATION_TYPE_RIVER : STTP.equals("ZQ") ? STATION_TYPE_RIVER : STTP.equals("RR") ? STATION_TYPE_RESERVOIR : STTP.equals("ZZ") ? STATION_TYPE_ZZ : STTP.equals("TT") ? STATION_TYPE_TT : STTP.equals("DD") ? STATION_TYPE_DD : STATION_TYPE_RIVER;
    }

    /**
     * Scans rsvrFsrbs in order and returns the first entry whose begin or end date is missing, or
     * whose range strictly contains date. The bounds are exclusive: with BGMD "601" and EDMD "915"
     * a July date matches, but a date exactly at either bound does not. Returns null when the list
     * is null or empty, or when nothing matches.
     */
    public RsvrFsrb getReservoirFSRB(Date date) {
        if (rsvrFsrbs != null) {
            for (RsvrFsrb object : rsvrFsrbs) {
                Date bDate = object.getBeginDate();
                // A period without a usable bound is treated as open and returned at once, before
                // any later entry is tried.
                if (bDate == null) {
                    return object;
                }
                Date eDate = object.getEndDate();
                if (eDate == null) {
                    return object;
                }
                if (date.after(bDate) && date.before(eDate)) {
                    return object;
                }
            }

        } else {
            return null;
        }

        return null;
    }

    /**
     * 返回今日汛控水位极值
     */
    public RsvrFsrb getCurrentReservoirFSRB() {
        // Passes DateTimeUtil.getNowDate() as the date, so the result is null when no period
        // matches it.
        return getReservoirFSRB(DateTimeUtil.getNowDate());
    }

    /**
     * Null both when no current period exists and when the matched period has no FSLTDZ value.
     */
    public Double getCurrentFSLTDZvalue() {
        RsvrFsrb rsvrFsrb = getCurrentReservoirFSRB();
        if (rsvrFsrb != null) {
            return rsvrFsrb.getFSLTDZ();
        }
        return null;
    }

    /**
     * Same lookup as getCurrentFSLTDZvalue, but returns the period's FSLTDW.
     */
    public Double getCurrentFSLTDWvalue() {
        RsvrFsrb rsvrFsrb = getCurrentReservoirFSRB();
        if (rsvrFsrb != null) {
            return rsvrFsrb.getFSLTDW();
        }
        return null;
    }


    /**
     * 返回当前时间尚未结束的第一个时段，没有则返回第一条
     */
    public RsvrFsrb getNearestFSRB() {
        Date nowDate = DateTimeUtil.getNowDate();

        // Stays an empty RsvrFsrb, not null, when rsvrFsrbs is null or empty, so callers then get
        // null fields and null dates.
        RsvrFsrb resultFRSB = new RsvrFsrb();

        if (rsvrFsrbs == null) {
            return resultFRSB;
        }
        if (rsvrFsrbs.size() >= 1) {
            resultFRSB = rsvrFsrbs.get(0);
        }
        // The first entry whose begin or end still lies after now wins. For example, with periods
        // ending "531" and "915" and now in July, the second one is returned. If no entry
        // qualifies, the first entry chosen above is kept.
        for (RsvrFsrb object : rsvrFsrbs) {
            Date bDate = object.getBeginDate();
            Date eDate = object.getEndDate();
            if ((bDate != null && nowDate.before(bDate)) || (eDate != null && nowDate.before(eDate))) {
                resultFRSB = object;
                break;
            }
        }

        return resultFRSB;
    }

    /**
     * One flood-season period with month-day bounds and two values. As a non-static inner class,
     * each instance belongs to a StationDetailModel, and serializing it also serializes that
     * enclosing object.
     */
    public class RsvrFsrb implements Serializable {
        private String BGMD;//Date
        private String EDMD;//Date
        private Double FSLTDW;
        private Double FSLTDZ;
        private String STCD;

        /**
         * Hold the bounds last parsed by getBeginDate and getEndDate.
         */
        Date beginDate, endDate;

        public String getBGMD() {
            return BGMD;
        }

        public void setBGMD(String BGMD) {
            this.BGMD = BGMD;
        }

        public String getEDMD() {
            return EDMD;
        }

        public void setEDMD(String EDMD) {
            this.EDMD = EDMD;
        }

        public Double getFSLTDW() {
            return FSLTDW;
        }

        public void setFSLTDW(Double FSLTDW) {
            this.FSLTDW = FSLTDW;
        }

        public Double getFSLTDZ() {
            return FSLTDZ;
        }

        public void setFSLTDZ(Double FSLTDZ) {
            this.FSLTDZ = FSLTDZ;
        }

        public String getSTCD() {
            return STCD;
        }

        public void setSTCD(String STCD) {
            this.STCD = STCD;
        }

        public Date getBeginDate() {
            // Parses BGMD again on every call and also stores the result in beginDate.
            beginDate = getDate(BGMD);
            return getDate(BGMD);
        }

        public Date getEndDate() {
            endDate = getDate(EDMD);
            return getDate(EDMD);
        }

        /**
         * Reads MD as month digits followed by a two-digit day: "615" gives month 6, day 15, and
         * "1001" gives month 10, day 1. Null or empty strings, and strings shorter than three
         * characters after trimming, give null. Non-digit text makes Integer.parseInt throw
         * NumberFormatException.
         */
        private Date getDate(String MD) {
            Date retDate = null;
            if (!YCTool.isStringNull(MD)) {
                if (MD.trim().length() < 3) {
                    return null;
                }
                String date = MD.trim();
                String yue = date.substring(0, date.length() - 2);
                String day = date.substring(date.length() - 2);

                int y = Integer.parseInt(yue);
                int d = Integer.parseInt(day);
                // Only the month and day are set, so the year and time of day come from the
                // current moment, with the zone set to GMT+8. The Calendar is lenient by default,
                // so a day of 31 in a 30-day month rolls over into the next month.
                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                // Calendar months are zero-based, hence y - 1.
                cal.set(Calendar.MONTH, y - 1);
                cal.set(Calendar.DAY_OF_MONTH, d);
                retDate = cal.getTime();
            } else {
                return null;
            }
            return retDate;
        }

    }


    /**
     * River characteristics for the station, held as numeric values, each with a companion time
     * string in the fields ending in TM.
     */
    public class RiverFcchb implements Serializable {
        private Double GRQ;
        private Double GRZ;
        private Double HLZ;
        private String HLZTM;//Date
        private Double HMNQ;
        private String HMNQTM;//Date
        private Double OBHTZ;
        private String OBHTZTM;//Date
        private Double OBMXQ;
        private String OBMXQTM;//Date
        private String STCD;
        private Double WRQ;
        private Double WRZ;

        public Double getGRQ() {
            return GRQ;
        }

        public void setGRQ(Double GRQ) {
            this.GRQ = GRQ;
        }

        public Double getWRQ() {
            return WRQ;
        }

        public void setWRQ(Double WRQ) {
            this.WRQ = WRQ;
        }

        public Double getGRZ() {
            return GRZ;
        }

        public void setGRZ(Double GRZ) {
            this.GRZ = GRZ;
        }

        public Double getHLZ() {
            return HLZ;
        }

        public void setHLZ(Double HLZ) {
            this.HLZ = HLZ;
        }

        public String getHLZTM() {
            return HLZTM;
        }

        public void setHLZTM(String HLZTM) {
            this.HLZTM = HLZTM;
        }

        public Double getHMNQ() {
            return HMNQ;
        }

        public void setHMNQ(Double HMNQ) {
            this.HMNQ = HMNQ;
        }

        public String getHMNQTM() {
            return HMNQTM;
        }

        public void setHMNQTM(String HMNQTM) {
            this.HMNQTM = HMNQTM;
        }

        public Double getOBHTZ() {
            return OBHTZ;
        }

        public void setOBHTZ(Double OBHTZ) {
            this.OBHTZ = OBHTZ;
        }

        public String getOBHTZTM() {
            return OBHTZTM;
        }

        public void setOBHTZTM(String OBHTZTM) {
            this.OBHTZTM = OBHTZTM;
        }

        public Double getOBMXQ() {
            return OBMXQ;
        }

        public void setOBMXQ(Double OBMXQ) {
            this.OBMXQ = OBMXQ;
        }

        public String getOBMXQTM() {
            return OBMXQTM;
        }

        public void setOBMXQTM(String OBMXQTM) {
            this.OBMXQTM = OBMXQTM;
        }

        public String getSTCD() {
            return STCD;
        }

        public void setSTCD(String STCD) {
            this.STCD = STCD;
        }

        public Double getWRZ() {
            return WRZ;
        }

        public void setWRZ(Double WRZ) {
            this.WRZ = WRZ;
        }
    }

    /**
     * Reservoir characteristics. getRsvrNORMW reads NORMZ from here as the level at which to
     * interpolate.
     */
    public class RsvrFcchb implements Serializable {
        private Double CKFLZ;
        private Double DAMEL;
        private Double DDCP;
        private Double DDZ;
        private Double DSFLZ;
        private Double HHRZ;
        private Double NORMW;
        private Double NORMZ;
        private String STCD;

        public Double getCKFLZ() {
            return CKFLZ;
        }

        public void setCKFLZ(Double CKFLZ) {
            this.CKFLZ = CKFLZ;
        }

        public Double getDAMEL() {
            return DAMEL;
        }

        public void setDAMEL(Double DAMEL) {
            this.DAMEL = DAMEL;
        }

        public Double getDDCP() {
            return DDCP;
        }

        public void setDDCP(Double DDCP) {
            this.DDCP = DDCP;
        }

        public Double getDDZ() {
            return DDZ;
        }

        public void setDDZ(Double DDZ) {
            this.DDZ = DDZ;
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

        public String getSTCD() {
            return STCD;
        }

        public void setSTCD(String STCD) {
            this.STCD = STCD;
        }

        public Double getHHRZ() {
            return HHRZ;
        }

        public void setHHRZ(Double HHRZ) {
            this.HHRZ = HHRZ;
        }

        public Double getNORMW() {
            return NORMW;
        }

        public void setNORMW(Double NORMW) {
            this.NORMW = NORMW;
        }
    }


    /**
     * Computes a w value at the level rsvrFcchb.NORMZ from the normzH and normzL points. With only
     * one point, that point's w is returned and isNormWReliable is set to false; with both it is
     * set to true; with neither point the result is null.
     */
    public Double getRsvrNORMW() {
        // 正常蓄水位对应的库容计算

        //判断有没有normzH，normzL
        RsvrFcchb rsvrFcchb = getRsvrFcchb();
        Double retVal = null;
        Double normz = rsvrFcchb.getNORMZ();


        if (normzH == null && normzL != null) {//只有一个

            isNormWReliable = false;
            retVal = normzL.getW();
        } else if (normzH != null && normzL == null) {//只有一个
            isNormWReliable = false;
            retVal = normzH.getW();
        } else if (normzH != null && normzL != null) {// 都有的情况
            isNormWReliable = true;

            //先进行范围判断.
            if (normzH.getRz() == normzL.getRz()) {
                // When this test holds, the two w values are averaged instead of fitting a line.
                retVal = (normzH.getW() + normzL.getW()) / 2d;

            } else {
                // One variable linear function:   y=ax+b
                Double k = (normzH.getW() - normzL.getW()) / (normzH.getRz() - normzL.getRz());  //a

                // A NaN or infinite slope, e.g. when the rz difference is 0, falls back to the
                // average and returns at once.
                if (k.isNaN() || k.isInfinite()) {
                    return (normzH.getW() + normzL.getW()) / 2d;

                }

                // Straight-line interpolation through the lower point. With normzL (100, 50),
                // normzH (110, 70) and NORMZ 104, k = 20 / 10 = 2 and the result is 2 × 4 + 50 =
                // 58. A NORMZ outside the two rz values extrapolates along the same line.
                retVal = k * (normz - normzL.getRz()) + normzL.getW();

            }


        }

        return retVal;
    }


    /**
     * One (rz, w) point used by getRsvrNORMW. rz is an Integer, so the subtractions there unbox it
     * to int.
     */
    public class Normz implements Serializable {
        private Integer range;
        private Integer rz;
        private String stcd;
        private Double w;

        public Integer getRange() {
            return range;
        }

        public void setRange(Integer range) {
            this.range = range;
        }

        public Integer getRz() {
            return rz;
        }

        public void setRz(Integer rz) {
            this.rz = rz;
        }

        public String getStcd() {
            return stcd;
        }

        public void setStcd(String stcd) {
            this.stcd = stcd;
        }

        public Double getW() {
            return w;
        }

        public void setW(Double w) {
            this.w = w;
        }
    }
}
