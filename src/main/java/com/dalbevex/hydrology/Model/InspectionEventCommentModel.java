/*
 * Serializable bean for one comment on an inspection event: who wrote it, when (cTime, sent as
 * "yyyy-MM-dd HH:mm:ss" and read into a Date) and its text.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;
import java.util.Date;

/** 巡检事件评论 */
public class InspectionEventCommentModel extends BaseModel implements Serializable {
    private String userName;//评论人
    private Date cTime;//评论时间
    private String text;//评论内容

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getcTime() {
        return cTime;
    }

    public void setcTime(Date cTime) {
        this.cTime = cTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
