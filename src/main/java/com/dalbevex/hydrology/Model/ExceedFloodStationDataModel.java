/*
 * Holds one station record in the exceed-flood listing, with every value as a public string.
 * getStationType maps the sttp code to a numeric station type.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

public class ExceedFloodStationDataModel extends BaseModel {
    public String hnnm;
    public String province;
    public String islong;
    public String rn;
    public String rvhm;
    public String stcd;
    public String sttp;
    public String stnm;
    public String fsltdz;
    public String tm;
    public String rz;
    public String disz;
    public String rectification;
    public String disposal;
    public String rtype;
    public String reason;

    /**
     * Type numbers returned by getStationType. RIVER also serves as the fallback for missing or
     * unrecognised codes.
     */
    public static int STATION_TYPE_RIVER = 1;
    public static int STATION_TYPE_RESERVOIR = 2;
    public static int STATION_TYPE_ZZ = 3;
    public static int STATION_TYPE_TT = 4;
    public static int STATION_TYPE_DD = 5;

    /**
     * Display labels for station kinds. getStationType handles only the ZQ, ZZ, RR, TT and DD
     * codes; PP and UNKNOW have no matching branch there.
     */
    public static String TYPE_NAME_ZQ = "水文站";
    public static String TYPE_NAME_ZZ = "水位站";
    public static String TYPE_NAME_RR = "水库站";
    public static String TYPE_NAME_TT = "潮位站";
    public static String TYPE_NAME_DD = "闸坝站";
    public static String TYPE_NAME_PP = "雨量站";
    public static String TYPE_NAME_UNKNOW = "未知类型";

    /**
     * Starts false on every new instance, and nothing in this class changes it.
     */
    public boolean isVisible = false;

    /**
     * Compares sttp case-sensitively against five codes. For example, "RR" returns 2, while null,
     * "rr" or "PP" all fall back to 1.
     */
    public int getStationType(){
        if(sttp == null){

            return STATION_TYPE_RIVER;
        }

        if(sttp.equals("ZQ")){
            return STATION_TYPE_RIVER;
        } else if(sttp.equals("RR")){
            return STATION_TYPE_RESERVOIR;
        } else if(sttp.equals("ZZ")){
            return STATION_TYPE_ZZ;
        } else if(sttp.equals("TT")){
            return STATION_TYPE_TT;
        } else if(sttp.equals("DD")){
            return STATION_TYPE_DD;
        }

        return STATION_TYPE_RIVER;
    }

}
