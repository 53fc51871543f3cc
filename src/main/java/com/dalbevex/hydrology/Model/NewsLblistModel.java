/*
 * Serializable bean for one carousel entry of the news index: the image path (subpath, relative
 * to the site), the link url (absolute or site-relative) and the title.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class NewsLblistModel extends BaseModel implements Serializable {
    private String subpath;//图片路径
    private String url;//链接
    private String title;//标题

    public String getSubpath() {
        return subpath;
    }

    public void setSubpath(String subpath) {
        this.subpath = subpath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
