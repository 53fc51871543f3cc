/*
 * An app version. systemVersionApi.query returns a list of them (VersionManager.checkUpdate
 * compares vid with the running version code); the version service's checkVersion reply carries
 * one under data, whose public fields VersionUtils reads to offer the download.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class VersionModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 版本号，与versionCode比较 */
    private Integer vid;
    /** 版本包id，记录下载时使用 */
    public String packageID;
    /** "1"表示强制更新 */
    public String forceUpdate;
    /** 安装包下载地址 */
    public String url;
    /** 更新说明 */
    public String memo;

    public Integer getVid() {
        return vid;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }
}
