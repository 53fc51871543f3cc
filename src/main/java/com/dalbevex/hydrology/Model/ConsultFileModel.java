/*
 * Describes an uploaded reference file through its identifiers, upload and data times, type,
 * original and converted file names, and node type. getFileUrl and getTNameUrl build download
 * links by appending a converted file name to one fixed server prefix, so HTMLNAME and TNAME must
 * be set before those links are read.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class ConsultFileModel extends BaseModel implements Serializable {
    /**
     * Fixes the serialized form so that stored or passed instances survive class edits.
     */
    private static final long serialVersionUID = -4263336352541120712L;

    /** 标识 */
    private String IDX;

    /** 上传者标识 */
    private String USERCODE;

    /** 入库时间 */
    private String TM;

    /** 资料日期 */
    private String FTM;

    /** 资料类型 */
    private String FTYPE;

    /** 原文件名 */
    private String SNAME;

    /** 转换后文件名 */
    private String TNAME;

    /** 转换后HTML文件名 */
    private String HTMLNAME;

    /** 站点类型 */
    private String NODENAME;

    /** 大图 */
    public String imageUrl;

    /**
     * Appends HTMLNAME to the fixed prefix without any check. A null HTMLNAME gives the prefix
     * followed by the text "null", by Java string concatenation.
     */
    public String getFileUrl() {
        return "http://203.0.113.67:9999/fhybdd/resources/consoltFileTemp/"
                + HTMLNAME;
    }

    /**
     * Built the same way as getFileUrl but from TNAME, so the two links differ only in their last
     * path segment. Changing the prefix means editing both methods.
     */
    public String getTNameUrl() {
        return "http://203.0.113.67:9999/fhybdd/resources/consoltFileTemp/"
                + TNAME;
    }

    public String getIDX() {
        return IDX;
    }

    public void setIDX(String iDX) {
        IDX = iDX;
    }

    public String getUSERCODE() {
        return USERCODE;
    }

    public void setUSERCODE(String uSERCODE) {
        USERCODE = uSERCODE;
    }

    public String getTM() {
        return TM;
    }

    public void setTM(String tM) {
        TM = tM;
    }

    public String getFTM() {
        return FTM;
    }

    public void setFTM(String fTM) {
        FTM = fTM;
    }

    public String getFTYPE() {
        return FTYPE;
    }

    public void setFTYPE(String fTYPE) {
        FTYPE = fTYPE;
    }

    public String getSNAME() {
        return SNAME;
    }

    public void setSNAME(String sNAME) {
        SNAME = sNAME;
    }

    public String getTNAME() {
        return TNAME;
    }

    public void setTNAME(String tNAME) {
        TNAME = tNAME;
    }

    public String getHTMLNAME() {
        return HTMLNAME;
    }

    public void setHTMLNAME(String hTMLNAME) {
        HTMLNAME = hTMLNAME;
    }

    public String getNODENAME() {
        return NODENAME;
    }

    public void setNODENAME(String nODENAME) {
        NODENAME = nODENAME;
    }

}
