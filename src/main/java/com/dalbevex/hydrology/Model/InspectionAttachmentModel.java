/*
 * Describes one attachment of an inspection event: aid, a type number, and four relative paths for
 * the thumbnail, raw, preview and watermarked versions. Each URL getter prefixes
 * Conn.getDomainAndPort() to the stored path on every call, so the setters must receive relative
 * paths.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;
import com.galbenia.Utils.connection.Conn;

import java.io.Serializable;

/**
 * 巡检事件_附件
 */
public class InspectionAttachmentModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = -1844902566284084346L;

    private Integer aid;

    /** 字节8表示视频资源，子节1表示图片资源  都为Integer */
    private Integer type;

    /** 缩略图 */
    private String url_thumb;

    /** 原图 */
    private String url_raw;

    /** 预览图 */
    private String url_preview;

    /** 水印图 */
    private String url_marker;

    /**
     * Static accessor for the serialization constant; it does not depend on any instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Integer getAid() {
        return aid;
    }

    public void setAid(Integer aid) {
        this.aid = aid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Prepends the prefix without any empty check, so a null url_thumb becomes the prefix followed
     * by "null" through Java string concatenation. The other three URL getters behave the same
     * way.
     */
    public String getUrl_thumb() {
        return Conn.getDomainAndPort() + url_thumb;
    }

    public void setUrl_thumb(String url_thumb) {
        this.url_thumb = url_thumb;
    }

    public String getUrl_raw() {
        return Conn.getDomainAndPort() + url_raw;
    }

    public void setUrl_raw(String url_raw) {
        this.url_raw = url_raw;
    }

    public String getUrl_preview() {
        return Conn.getDomainAndPort() + url_preview;
    }

    public void setUrl_preview(String url_preview) {
        this.url_preview = url_preview;
    }

    public String getUrl_marker() {
        return Conn.getDomainAndPort() + url_marker;
    }

    public void setUrl_marker(String url_marker) {
        this.url_marker = url_marker;
    }
}
