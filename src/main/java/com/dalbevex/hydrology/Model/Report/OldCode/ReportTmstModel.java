/*
 * Describes one report template entry for a station. It holds display order, centre flag, item
 * name and keyword, a list of ReportTmstItemModel items, the station's code, name, type and type
 * name, and centre and system ids. Apart from the item list, every value is a String, and the
 * accessors mirror the upper-case field names.
 */
package com.dalbevex.hydrology.Model.Report.OldCode;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.ArrayList;

/**
 * TODO: report template
 */

public class ReportTmstModel extends BaseModel{

    /**
     * Stored as a String, so ordering by this field compares text, and "10" sorts before "2"
     * unless it is converted to a number first.
     */
    private String DISPLAYORDER; //displayOrder 显示序号

    /**
     * The flag is kept as text, and no particular values are interpreted here.
     */
    private  String ISCENTRALTS; // isCenterTs

    private String ITEM; // tmstItem

    private String ITEMKW; // tmstItemKeyWord

    /**
     * Typed as ArrayList, so setITEMs accepts only ArrayList instances. The list is stored and
     * returned as given, so a change through either reference is seen by both.
     */
    private ArrayList<ReportTmstItemModel> ITEMs;// tmstItems

    private String STCD; // stationKeyCode

    private String STNM; // stationName

    private String STTP; // stationType

    private String STTPNM; // stationTypeName

    /**
     * The centre and system ids are Strings here, unlike the Integer tcid in ReportCenterModel.
     */
    private String TCID; // tCenterId

    private String TSID; //tSystemId

    public String getDISPLAYORDER() {
        return DISPLAYORDER;
    }

    public void setDISPLAYORDER(String DISPLAYORDER) {
        this.DISPLAYORDER = DISPLAYORDER;
    }

    public String getISCENTRALTS() {
        return ISCENTRALTS;
    }

    public void setISCENTRALTS(String ISCENTRALTS) {
        this.ISCENTRALTS = ISCENTRALTS;
    }

    public String getITEM() {
        return ITEM;
    }

    public void setITEM(String ITEM) {
        this.ITEM = ITEM;
    }

    public String getITEMKW() {
        return ITEMKW;
    }

    public void setITEMKW(String ITEMKW) {
        this.ITEMKW = ITEMKW;
    }

    public ArrayList<ReportTmstItemModel> getITEMs() {
        return ITEMs;
    }

    public void setITEMs(ArrayList<ReportTmstItemModel> ITEMs) {
        this.ITEMs = ITEMs;
    }

    public String getSTCD() {
        return STCD;
    }

    public void setSTCD(String STCD) {
        this.STCD = STCD;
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

    public String getSTTPNM() {
        return STTPNM;
    }

    public void setSTTPNM(String STTPNM) {
        this.STTPNM = STTPNM;
    }

    public String getTCID() {
        return TCID;
    }

    public void setTCID(String TCID) {
        this.TCID = TCID;
    }

    public String getTSID() {
        return TSID;
    }

    public void setTSID(String TSID) {
        this.TSID = TSID;
    }
}
