/*
 * Serializable bean for the page content of one hydrological event, fetched by heid: title and
 * the HTML content.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class HydrologicalEventHTMLContent extends BaseModel implements Serializable {
    private Integer heid;//事件id
    private String title;//标题
    private String content;//HTML内容

    public Integer getHeid() {
        return heid;
    }

    public void setHeid(Integer heid) {
        this.heid = heid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
