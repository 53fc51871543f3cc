/*
 * Message group type with an id, a name and an order, all held as public strings.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

/**
 * 消息中心  消息分组类型
 *  {"evtpNm":"雨情信息","evtpId":2,"odr":2}
 */
public class MessageEventTypeModel extends BaseModel {
    public String evtpId;
    public String evtpNm;
    public String odr;
}
