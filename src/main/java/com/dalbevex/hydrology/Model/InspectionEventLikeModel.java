/*
 * Serializable bean for one like on an inspection event: the user's id and name, and isDeleted
 * (0 an active like, 1 a withdrawn one).
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

/** 巡检事件点赞 */
public class InspectionEventLikeModel extends BaseModel implements Serializable {
    private int uid;//点赞人id
    private String userName;//点赞人
    private int isDeleted;//1：取消的赞、0：赞

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}
