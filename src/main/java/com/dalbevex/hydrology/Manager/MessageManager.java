/*
 * Wraps the system-message and hydrological-event requests for the screens. Each public method
 * builds one YCRequest that names a remote interface and adds its parameters, queues it on a fresh
 * Conn, and starts it with the caller's ViewCallBack and an anonymous ModelCallback. On a good
 * answer the ModelCallback picks its own response out of the returned list by interface name and
 * parses the JSON data with fastjson into one of the public fields. Only then does it call
 * onSuccess, so callers should read those fields after onSuccess fires. Calls do not coordinate
 * with each other, and each field is overwritten by whichever answer for it arrives last.
 */
package com.dalbevex.hydrology.Manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Model.MessageEventTypeModel;
import com.dalbevex.hydrology.Model.MessageModel;
import com.dalbevex.hydrology.Model.MsgEventModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @文件说明 消息管理器
 */
public class MessageManager extends BaseManager {

    /**
     * Filled by getEventType and replaced by the parse result on every successful answer.
     */
    public List<MessageEventTypeModel> messageEventTypeList;

    /**
     * Events of the page last fetched by getUserMsgEvent. It is reset to an empty list before each
     * parse, so it stays empty when an answer carries no data.
     */
    public List<MessageModel> messageNewList;

    //获取消息列表
    public static List<MessageModel> messageList;
    /**
     * Detail of one message. requestOneMessage and deleteMessage both replace it with a blank
     * MessageModel before sending, so it holds an empty object until a fetch answer fills it.
     */
    public MessageModel messageModel;

    //事件消息列表
    public MsgEventModel msgEventModel;

    SimpleStorageUtil simpleStorageUtil = new SimpleStorageUtil();


    /**
     * Left empty, so the load call in the constructor restores nothing, and every field starts
     * null until a request fills it.
     */
    public void load() {

    }

    public void save() {

    }

    public MessageManager() {
        super();
        this.load();
    }

    /**
     * 获取消息列表
     * @param viewCallBack
     */
    public void getMessages(ViewCallBack viewCallBack){
        // With no user model or no uid, the method returns before sending anything and never calls
        // either callback, so the view gets no answer at all.
        if (HydrologyApplication.userModel == null) {
            return;
        }
        final Integer userid = HydrologyApplication.userModel.getUid();
        if (userid == null) {
            return;
        }

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("systemMsgApi.query");

        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        // Limits the query to the current user's messages. The orders array carries one sort key,
        // passed through as written.
        joCriterias.put("userid",userid.intValue());
        JSONArray joOrders = new JSONArray();
        joOrders.add("msgid_1");
        joConditions.put("criterias",joCriterias);
        joConditions.put("orders",joOrders);
        request.addProperty("conditions",joConditions);
        // The device token goes alongside the conditions as a separate top-level property.
        request.addProperty("deviceToken",HydrologyApplication.device_token);
        conn.addRequest(request);

        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The callback receives a list of responses, so the one whose interface name
                // matches this request is picked out.
                YCResponse response = getResponse(request.getInterfaceName(),
                        respListOK);
                if (response != null && response.getData() != null) {
                    // The result is stored in the static messageList, which every MessageManager
                    // instance shares. When the response or its data is null, neither the list nor
                    // the view callback is touched.
                    messageList = JSONArray.parseArray(response.getData(),
                            MessageModel.class);
                    viewCallBack.onSuccess();
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // Always reports this fixed text and ignores any message carried in the error
                // responses.
                viewCallBack.onFailure("消息列表读取出错，请稍后再试");
            }
        };

        // The view callback and the model callback are handed over together. In this class the
        // model callback is the one that forwards to the view callback after filling fields.
        conn.startWithCallbacks(viewCallBack, modelCallback);
    }


    /**
     * 消息详情
     * @param viewCallback
     */
    public void requestOneMessage(Integer msgid,

                                  ViewCallBack viewCallback){
        // Cleared before sending, so a screen that reads messageModel during the request sees a
        // blank object, not the previous message.
        messageModel = new MessageModel();
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("systemMsgApi.fetch");

        Map<String, Object> map = new HashMap<>();

        // The msgid is wrapped in a map sent as the data property. deleteOne instead sends msgid
        // as a top-level property.
        map.put("msgid", msgid);
        request.addProperty("data", map);

        conn.addRequest(request);
        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListOK);
                MessageModel model = JSON.parseObject(resp.getData(),
                        MessageModel.class);
                // A null parse keeps the blank model set before sending, and onSuccess still runs,
                // so the view shows an empty message rather than an error.
                if (model != null)
                    messageModel = model;
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListError);
                // Passes on the message text of the matching error response.
                viewCallback.onFailure(resp.getMsg());
            }
        };

        conn.startWithCallbacks(viewCallback, modelCallback);

    }


    /**
     * 删除消息
     * @param viewCallback
     */
    public void deleteMessage(Integer msgid,

              ViewCallBack viewCallback){
        // Also clears messageModel, so a detail loaded earlier is dropped as soon as a delete
        // starts.
        messageModel = new MessageModel();
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("systemMsgApi.delete");

        Map<String, Object> map = new HashMap<>();

        map.put("msgid", msgid);
        request.addProperty("data", map);

        conn.addRequest(request);
        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The response body is not read; success only means the request completed.
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        };

        conn.startWithCallbacks(viewCallback, modelCallback);

    }


    /**
     * Takes a primitive int and sends msgid as a top-level property, not inside data as
     * deleteMessage does.
     */
    public void deleteOne(int msgid, ViewCallBack viewCallback){
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("systemMsgApi.deleteOne");

        request.addProperty("msgid", msgid);
        conn.addRequest(request); //增加指令

        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        };
        conn.startWithCallbacks(viewCallback, modelCallback);
    }


    public void deleteAll( ViewCallBack viewCallback){
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // The request carries only the interface name, with no user id or message id.
        request.setInterface("systemMsgApi.deleteAll");

        conn.addRequest(request); //增加指令

        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        };
        conn.startWithCallbacks(viewCallback, modelCallback);
    }


    public void isReadAll( ViewCallBack viewCallback){
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Like deleteAll, it sends no parameters and stores nothing; the view is told only whether
        // the call succeeded.
        request.setInterface("systemMsgApi.isReadAll");
        conn.addRequest(request); //增加指令
        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        };
        conn.startWithCallbacks(viewCallback, modelCallback);
    }


    /**
     * 查询事件类型
     */
    public void getEventType(final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("hydrologicalEventApi.getEventType");
        conn.addRequest(request);

        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The empty list is replaced straight away by the parse result.
                messageEventTypeList = new ArrayList<>();
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListOK);
                messageEventTypeList = JSONArray.parseArray(resp.getData(), MessageEventTypeModel.class);
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        };
        conn.startWithCallbacks(viewCallBack, modelCallback);
    }


    /**
     * 获取事件列表
     * @param viewCallback
     */
    public void getUserMsgEvent(String evtp, int pagenumber,ViewCallBack viewCallback){
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("hydrologicalEventApi.getUserMsgEvent");
        // evtp is added only when it is non-null and non-empty; otherwise the filter is left out
        // of the request entirely.
        if(!TextUtils.isEmpty(evtp)){
            request.addProperty("evtp",evtp);
        }
        // The page number is sent exactly as given, with no range check.
        request.addProperty("pageNumber",pagenumber);
        conn.addRequest(request);
        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // Reset first, so an answer without data still ends in onSuccess, with an empty
                // event list.
                messageNewList = new ArrayList<>();
                YCResponse response = getResponse(request.getInterfaceName(),
                        respListOK);
                if (response != null && response.getData() != null) {

                    // msgEventModel keeps the whole page object, and messageNewList is then
                    // pointed at its events list, so both fields refer to the same list.
                    msgEventModel = JSONObject.parseObject(response.getData(),MsgEventModel.class);

                    messageNewList = msgEventModel.events;
                }
                viewCallback.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        };
        conn.startWithCallbacks(viewCallback, modelCallback);
    }


    /**
     * 修改事件状态
     * @param viewCallback
     */
    public void updateMsgStatus(Integer msgid, ViewCallBack viewCallback){
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // Only msgid is sent; no status value travels with it.
        request.setInterface("hydrologicalEventApi.updateMsgStatus");
        request.addProperty("msgid",msgid);
        conn.addRequest(request);
        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                viewCallback.onSuccess();

            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        };

        conn.startWithCallbacks(viewCallback, modelCallback);
    }

}
