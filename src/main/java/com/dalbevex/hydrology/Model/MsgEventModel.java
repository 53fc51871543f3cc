/*
 * Wraps the unread count, held as a string, together with an events list of MessageModel entries.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.List;

/**   未读的消息数在 unread
 * 消息分组 包装
 * {"unread":0,"events":[{"evtpId":7,"realTime":0,"evtpNm":"水库概况","odr":7},{"evtpId":9,"realTime":0,"evtpNm":"水文信息","odr":9}]}
 */
public class MsgEventModel extends BaseModel {

    public String unread;
    public List<MessageModel> events;

}
