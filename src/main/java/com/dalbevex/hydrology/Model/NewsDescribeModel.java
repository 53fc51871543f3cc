/*
 * Serializable bean for a news item's like state for the user: like ("1" liked, "0" not) and
 * liketotal, the number of likes as text.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class NewsDescribeModel extends BaseModel implements Serializable {
    private String like;//是否已赞 1是 0否
    private String liketotal;//点赞总数

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getLiketotal() {
        return liketotal;
    }

    public void setLiketotal(String liketotal) {
        this.liketotal = liketotal;
    }
}
