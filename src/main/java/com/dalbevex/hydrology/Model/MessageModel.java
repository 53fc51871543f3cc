/*
 * Serializable bean for one message: a system message (msgid, title, content, sendTime, type,
 * isread, action: 0 none, 1 over-warning, 2 analysis result) or an event message of the message
 * centre, whose list reads the public fields directly (he_time the send/handle time, icon_url,
 * detail_url the page to open, isopen "0" unread / "1" opened).
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

/**
 * 消息
 */
public class MessageModel extends BaseModel implements Serializable {
    public Integer msgid;//消息id
    public String title;//标题
    public String content;//内容
    public String he_time;//发送与处理时间
    public String icon_url;//图标
    public String detail_url;//详情页
    public String isopen;//是否已读 0未读 1已读

    private String sendTime;//发送时间 yyyy-MM-dd HH:mm:ss
    private String type;//消息类型
    private String action;//动作类型（0：无，1：超警，2：分析成果）
    private Integer isread;//是否已读 0未读 1已读

    public Integer getMsgid() {
        return msgid;
    }

    public void setMsgid(Integer msgid) {
        this.msgid = msgid;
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

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getIsread() {
        return isread;
    }

    public void setIsread(Integer isread) {
        this.isread = isread;
    }
}
