/*
 * One image of a graphic product, as the product interfaces return it: its file name and its
 * address. setUrl also fills hostUrl, the address the image pager loads, so a caller that builds
 * the address itself (the satellite images: base path plus name) reads hostUrl afterwards.
 */
package com.dalbevex.hydrology.Manager.GraphicProduct;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class GraphicProduct extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 文件名 */
    private String name;
    /** 图片地址 */
    private String url;
    /** 加载用的完整地址，随setUrl更新 */
    public String hostUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        this.hostUrl = url;
    }
}
