/*
 * Serializable bean for one scheme file of a station: its type FTYPE ("PF" marks a dispatch
 * approval), upload time UPTIME ("yyyy-MM-dd HH:mm:ss"), file name and the address to download
 * it from.
 */
package com.dalbevex.hydrology.Model.StationDetail;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class ApprovalModel extends BaseModel implements Serializable {
    private String FTYPE;//文件类型
    private String UPTIME;//上传时间
    private String FILENAME;//文件名
    private String url;//下载地址

    public String getFTYPE() {
        return FTYPE;
    }

    public void setFTYPE(String FTYPE) {
        this.FTYPE = FTYPE;
    }

    public String getUPTIME() {
        return UPTIME;
    }

    public void setUPTIME(String UPTIME) {
        this.UPTIME = UPTIME;
    }

    public String getFILENAME() {
        return FILENAME;
    }

    public void setFILENAME(String FILENAME) {
        this.FILENAME = FILENAME;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
