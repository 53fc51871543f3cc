/*
 * Serializable bean for one product image: its address and its time text ctime (24 characters,
 * e.g. "2017年07月03日08时至07月04日08时").
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class ProductImageModel extends BaseModel implements Serializable {
    private String url;//图片地址
    private String ctime;//产品时间

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
