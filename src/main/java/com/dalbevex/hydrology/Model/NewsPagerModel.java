/*
 * Serializable bean for one entry of a news channel's page list: id, title, publish time,
 * author and topkind ("1" marks a top story, shown in red).
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class NewsPagerModel extends BaseModel implements Serializable {
    private String id;//新闻id
    private String title;//标题
    private String pubtime;//发布时间
    private String author;//作者
    private String topkind;//置顶 1是

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTopkind() {
        return topkind;
    }

    public void setTopkind(String topkind) {
        this.topkind = topkind;
    }
}
