/*
 * Wraps a remote inspection service and hydrological query interfaces for the app. Each public
 * method builds one YCRequest that names an interface and its properties, adds it to a new Conn
 * and starts it with the caller's ViewCallBack plus a ModelCallback. On success the handler finds
 * its own response by interface name, parses the JSON data with fastjson into model objects and
 * stores them in a public field, then calls onSuccess. On error it forwards the response message
 * to onFailure. Callers read results from the fields after onSuccess, and a later call to any
 * method that shares a field overwrites it.
 */
package com.dalbevex.hydrology.Manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.Model.InspectionTeamModel;
import com.dalbevex.hydrology.Model.StationBaseModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.SurroundingStationGroupModel;
import com.dalbevex.hydrology.Model.UserModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionManager extends BaseManager {
    /**
     * Replaced by a new list, not cleared, on every successful response of getEvents,
     * getEventsAll, getEventsByUid, getEventsByLocation and getEventsByInspectionTeam. It
     * therefore holds only the last query to finish, and a caller that kept the old reference
     * still sees the old events.
     */
    public List<InspectionEventModel> eventModelList;
    /**
     * Rebuilt by getInspectionTeams on every success, and left as an empty list when the response
     * data is null.
     */
    public List<InspectionTeamModel> inspectionTeamModelList;
    /**
     * Attachments returned by uploadFile and uploadFileVideoThumbnail, whose aids putEvent sends.
     * putEvent and the upload handlers create this list when it is null, so an upload that
     * finishes before any putEvent is still recorded.
     */
    public List<InspectionAttachmentModel> uploadedList;
    /**
     * Replaced only when getInspectionTeamMember gets non-null data; otherwise the previous
     * members stay.
     */
    public List<UserModel> userList;//巡检小组成员列表

    /**
     * Filled by getSurroundingStations with the same list and map instances stored in the three
     * fields below, so a change made through either path is seen by both.
     */
    public SurroundingStationGroupModel surroundingStationGroupModel;
    /**
     * Station codes in the order the server listed them, duplicates included.
     */
    public List<String> surroundingStationsList;
    public List<StationBaseModel> surroundingStationModel;
    /**
     * Keyed by station code; a code that appears twice keeps only the later model here, while both
     * entries remain in the two lists.
     */
    public Map<String, StationBaseModel> stationBaseModelMap;
    /**
     * Set by getReservoirtationZQ to whatever JSONArray.parseArray returns for the whole data
     * string.
     */
    public List<StationDetailReservoirZQModel> reservoirZQModels; //水文站调用获取水位流量历史信息接口
    /**
     * Set by getRiverStationZQ in the same way from the whole data string.
     */
    public List<StationDetailRiverZQModel> riverZQModels; //水文站调用获取水位流量历史信息接口
    /**
     * Actually set by putEventComment, deleteEventComment and eventLike to the event the server
     * returns, and left unchanged when the response has no event object.
     */
    public InspectionEventModel inspectionEventModel; // 提交接口返回的eventmodel
    /**
     * Filled by getReservoirtationZQMap; the keys are the top-level keys of the response data.
     */
    public Map<String,StationDetailRiverZQModel> stationMap; // 按站点号索引的水位流量信息
    StationManager stationManager = new StationManager();
    /**
     * Last count returned by getUnreadEventCount; it stays 0 until that call succeeds.
     */
    public int eventCount;

    /**
     * Every result field starts null (eventCount at 0) until the matching request succeeds, so
     * readers must check for null before the first callback.
     */
    public InspectionManager(Context mActivity) {

    }

    /**
     * Filters by a point, a range and a time window; startTime and endTime are sent as given,
     * unformatted, and only page 1 with a page size of 1000 is asked for.
     */
    public void getEvents(final double longitude, final double latitude, final int range,
                          final String startTime, final String endTime, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // getEvents, getEventsAll, getEventsByUid and getEventsByLocation all call this same
        // interface and differ only in the filter properties they add.
        request.setInterface("inspectionApi.getEvents");
        request.addProperty("userLongi", longitude);
        request.addProperty("userLati", latitude);
        request.addProperty("range", range);
        request.addProperty("startTime", startTime);
        request.addProperty("endTime", endTime);
        request.addProperty("pageNumber", 1);
        request.addProperty("pageSize", 1000);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The list is assigned before parsing, so a response without an events array still
                // ends with an empty list rather than the previous results.
                eventModelList = new ArrayList<InspectionEventModel>();
                // Picks this request's entry out of the response list by its interface name.
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                getData.getInteger("events_count");
                JSONArray events = getData.getJSONArray("events");
                // A missing events array is treated as zero events, and onSuccess still fires.
                if (events != null) {
                    for (int i = 0; i < events.size(); i++) {
                        JSONObject element = events.getJSONObject(i);
                        // Each element is turned back into a JSON string and bound to
                        // InspectionEventModel by fastjson's field mapping.
                        InspectionEventModel model = JSONObject.parseObject(element.toString(), InspectionEventModel.class);
                        eventModelList.add(model);
                    }
                }
                // The no-argument onSuccess carries no data; the caller reads eventModelList.
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                // The error path touches no field, so the results of the last successful query
                // remain readable.
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * Uses a default page size of 1000.
     */
    public void getEventsAll(int pageNumber, ViewCallBack viewCallBack) {
        getEventsAll( pageNumber, 1000,  viewCallBack) ;
    }

    /**
     * Sends only paging, with no location, time or user filter, so the server decides the scope;
     * pageNumber and pageSize go out unchecked.
     */
    public void getEventsAll(int pageNumber, int pageSize, ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.getEvents");
        request.addProperty("pageNumber", pageNumber);
        request.addProperty("pageSize", pageSize);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                eventModelList = new ArrayList<InspectionEventModel>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                getData.getInteger("events_count");
                JSONArray events = getData.getJSONArray("events");
                if (events != null) {
                    for (int i = 0; i < events.size(); i++) {
                        JSONObject element = events.getJSONObject(i);
                        InspectionEventModel model = JSONObject.parseObject(element.toString(), InspectionEventModel.class);
                        eventModelList.add(model);
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * Same as getEventsAll but adds the uid filter, with the page size fixed at 1000.
     */
    public void getEventsByUid(int pageNumber, int uid, ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.getEvents");
        request.addProperty("uid", uid);
        request.addProperty("pageNumber", pageNumber);
        request.addProperty("pageSize", 1000);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                eventModelList = new ArrayList<InspectionEventModel>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                getData.getInteger("events_count");
                JSONArray events = getData.getJSONArray("events");
                if (events != null) {
                    for (int i = 0; i < events.size(); i++) {
                        JSONObject element = events.getJSONObject(i);
                        InspectionEventModel model = JSONObject.parseObject(element.toString(), InspectionEventModel.class);
                        eventModelList.add(model);
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    //获取指定地点范围内巡查事件
    public void getEventsByLocation(final double longitude, final double latitude, final int range,
                                    final ViewCallBack viewCallBack) {
        // Same request as getEvents without startTime and endTime, so only the point and range
        // limit the results, for the first page of 1000.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.getEvents");
        request.addProperty("userLongi", longitude);
        request.addProperty("userLati", latitude);
        request.addProperty("range", range);
        request.addProperty("pageNumber", 1);
        request.addProperty("pageSize", 1000);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                eventModelList = new ArrayList<InspectionEventModel>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                getData.getInteger("events_count");
                JSONArray events = getData.getJSONArray("events");
                if (events != null) {
                    for (int i = 0; i < events.size(); i++) {
                        JSONObject element = events.getJSONObject(i);
                        InspectionEventModel model = JSONObject.parseObject(element.toString(), InspectionEventModel.class);
                        eventModelList.add(model);
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    //获取指定巡查小组的事件列表
    public void getEventsByInspectionTeam(int pageNumber, final int itId, final ViewCallBack viewCallBack) {
        // Uses a different interface keyed by itId, but its results go into the same
        // eventModelList as the other event queries.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.getInspectionTeamEvent");
        request.addProperty("itId", itId);
        request.addProperty("pageNumber", pageNumber);
        request.addProperty("pageSize", 1000);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                eventModelList = new ArrayList<InspectionEventModel>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                // Unlike the other event queries, this handler reads only the events array.
                JSONObject joData = JSONObject.parseObject(resp.getData());
                JSONArray events = joData.getJSONArray("events");
                if (events != null) {
                    for (int i = 0; i < events.size(); i++) {
                        JSONObject element = events.getJSONObject(i);
                        InspectionEventModel model = JSONObject.parseObject(element.toString(), InspectionEventModel.class);
                        eventModelList.add(model);
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }


    //获取指定地点范围内的站点
    public void getSurroundingStations(final double longitude, final double latitude, final int range,
                                       final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // The interface name is sent exactly as spelled here and must match the server's.
        request.setInterface("inspectionApi.getSurroudingStationsWithBPRP");
        request.addProperty("longitude", longitude);
        request.addProperty("latitude", latitude);
        request.addProperty("range", range);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // All four containers are recreated before parsing, so an absent STs array leaves
                // an empty group rather than stale stations.
                surroundingStationGroupModel = new SurroundingStationGroupModel();
                surroundingStationsList = new ArrayList<String>();
                surroundingStationModel = new ArrayList<StationBaseModel>();
                stationBaseModelMap = new HashMap<String, StationBaseModel>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject joData = JSONObject.parseObject(resp.getData());
                JSONArray STCDs = joData.getJSONArray("STs");
                if (STCDs != null) {
                    for (int i = 0; i < STCDs.size(); i++) {
                        String element = STCDs.getString(i);
                        // Each array element is read as a string and bound to StationBaseModel.
                        // For example, elements with codes A, B and A give the list [A, B, A],
                        // while the map keeps two keys and A points to the third model.
                        StationBaseModel model = JSONObject.parseObject(element, StationBaseModel.class);
                        surroundingStationModel.add(model);
                        String stcd = model.getStcd();
                        surroundingStationsList.add(stcd);
                        stationBaseModelMap.put(stcd, model);
                    }
                }
                // The group receives the very instances held in the fields above, not copies.
                surroundingStationGroupModel.stationBaseModelMap = stationBaseModelMap;
                surroundingStationGroupModel.surroundingStationModel = surroundingStationModel;
                surroundingStationGroupModel.surroundingStationsList = surroundingStationsList;
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }


    //获取时间段内巡查小组 StartTime EndTime 为时间段
    public void getInspectionTeams(Date dateStart, Date dateEnd, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.getInspectionTeams");
        // Both bounds are formatted with YCTool.getTimeStringyyyyMMddHHmmss before sending, unlike
        // getEvents, which takes ready-made strings.
        request.addProperty("startTime", YCTool.getTimeStringyyyyMMddHHmmss(dateStart));
        request.addProperty("endTime", YCTool.getTimeStringyyyyMMddHHmmss(dateEnd));
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);

                // Reset before the null check, so null data yields an empty list and still reports
                // success.
                inspectionTeamModelList = new ArrayList<InspectionTeamModel>();
                JSONObject joData = JSONObject.parseObject(resp.getData());
                if (joData != null) {
                    JSONArray jaInspectionteamlist = joData.getJSONArray("inspectionteamlist");
                    // A missing inspectionteamlist array leaves the list empty.
                    if (jaInspectionteamlist != null) {
                        for (int i = 0; i < jaInspectionteamlist.size(); i++) {
                            String elementStr = jaInspectionteamlist.getString(i);
                            InspectionTeamModel model = JSONObject.parseObject(elementStr, InspectionTeamModel.class);
                            inspectionTeamModelList.add(model);
                        }
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    //获取巡查小组当前坐标
    public void getInspectionTeamLocation(final int itId, final ViewCallBack viewCallBack) {
        // Stores no field; the result goes back only through the map overload of onSuccess.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.getInspectionTeamLocation");
        request.addProperty("itId", itId);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                // The map stays empty when the data is null, and is still delivered to the caller.
                Map<String, Object> resultData = new HashMap<String, Object>();
                if (getData != null) {
                    JSONObject joLocation = getData.getJSONObject("location");
                    Integer radius = getData.getInteger("radius");
                    Double latitude = joLocation != null ? joLocation.getDouble("latitude") : null;
                    Double longitude = joLocation != null ? joLocation.getDouble("longitude") : null;
                    // radius comes from the top level of the data, and the coordinates from its
                    // nested location object; itId echoes the argument so a caller tracking
                    // several teams can tell the replies apart.
                    resultData.put("radius", radius);
                    resultData.put("longitude", longitude);
                    resultData.put("latitude", latitude);
                    resultData.put("itId", itId);
                }
                // Both callback forms fire in this order, the plain one first and then the one
                // carrying resultData, so a view that handles both runs twice.
                viewCallBack.onSuccess();
                viewCallBack.onSuccess(resultData);
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }


    /**
     * Queries river water level and flow history for one station over a time span, storing the
     * rows in riverZQModels.
     */
    public void getRiverStationZQ(String stationCode, Date dateStart, Date dateEnd, final ViewCallBack viewCallback) {

        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("sTRIVERRApi.query");

        // Builds conditions shaped as
        // {"criterias":{"STCD":code,"TM_12":[start,end],"TM_8":"00"},"orders":["TM"]}, sent as one
        // request property.
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        // 站点号EQ
        joCriterias.put("STCD", stationCode);
        JSONArray TM_12 = new JSONArray();
        // Start must come before end in this two-element array, so the pair keeps the argument
        // order.
        TM_12.add(startTime);
        TM_12.add(endTime);
        joCriterias.put("TM_12", TM_12);//时间
        joCriterias.put("TM_8", "00");//目前固定为00
        joConditions.put("criterias", joCriterias);

        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM");
        joConditions.put("orders", jaOrders);
        request.addProperty("conditions", joConditions);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                // A null lookup means the success list had no entry for this interface; the fixed
                // message then goes to onFailure, and riverZQModels keeps its previous value.
                if (null != response) {
                    riverZQModels = JSONArray.parseArray(response.getData(), StationDetailRiverZQModel.class);
                    viewCallback.onSuccess();
                } else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * Mirrors getRiverStationZQ on a different interface with no TM_8 criterion, and stores
     * StationDetailReservoirZQModel rows in reservoirZQModels.
     */
    public void getReservoirtationZQ(String stationCode, Date dateStart, Date dateEnd, final ViewCallBack viewCallback) {

        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("sTRSVRRApi.query");

        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        // 站点号EQ
        joCriterias.put("STCD", stationCode);
        JSONArray TM_12 = new JSONArray();
        TM_12.add(startTime);
        TM_12.add(endTime);
        joCriterias.put("TM_12", TM_12);//时间

        joConditions.put("criterias", joCriterias);

        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM");
        joConditions.put("orders", jaOrders);
        request.addProperty("conditions", joConditions);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (null != response) {
                    // The whole data string is parsed as an array; rows are kept in the server's
                    // order, which the orders entry TM requests.
                    reservoirZQModels = JSONArray.parseArray(response.getData(),StationDetailReservoirZQModel.class);
                    viewCallback.onSuccess();
                } else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    // 上传附件文件
    public void uploadFile(File targetFile, final ViewCallBack viewCallBack) {
        // The existence check runs before any network work; on a missing file onFailure is called
        // at once on the caller's thread and no request is sent.
        if (!targetFile.exists()) {
            viewCallBack.onFailure("该文件不存在");
            return;
        }
        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.uploadRes");
        request.addProperty("token", "YOUR_UPLOAD_TOKEN");
        conn.addRequest(request);
        // Unlike the other methods, this starts the call with the file passed alongside the
        // request.
        conn.startUpdateFileWithCallbacks(viewCallBack, targetFile, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                // The server's attachment object, when present, becomes the model whose aid
                // putEvent later submits.
                JSONObject attach = getData.getJSONObject("attachment");
                if (attach != null) {
                    // Creates uploadedList when it does not exist yet, then appends the model.
                    if (uploadedList == null) {
                        uploadedList = new ArrayList<InspectionAttachmentModel>();
                    }
                    if (uploadedList != null) {
                        InspectionAttachmentModel model = JSON.parseObject(attach.toString(), InspectionAttachmentModel.class);
                        if (model != null) {
                            uploadedList.add(model);
                        }
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    // 上传视频缩略图
    public void uploadFileVideoThumbnail(int aid, File targetFile, final ViewCallBack viewCallBack) {
        // Same file check as uploadFile, with the same immediate failure.
        if (!targetFile.exists()) {
            viewCallBack.onFailure("该文件不存在");
            return;
        }
        final Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.uploadRes");
        request.addProperty("token", "YOUR_UPLOAD_TOKEN");
        // Beyond uploadFile, this request also sends the given aid and the act value uvideo; the
        // response handling is identical, so the returned attachment is appended to uploadedList
        // too.
        request.addProperty("aid", aid);
        request.addProperty("act", "uvideo");
        conn.addRequest(request);
        conn.startUpdateFileWithCallbacks(viewCallBack, targetFile, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                JSONObject attach = getData.getJSONObject("attachment");
                if (attach != null) {
                    if (uploadedList == null) {
                        uploadedList = new ArrayList<InspectionAttachmentModel>();
                    }
                    if (uploadedList != null) {
                        InspectionAttachmentModel model = JSON.parseObject(attach.toString(), InspectionAttachmentModel.class);
                        if (model != null) {
                            uploadedList.add(model);
                        }
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    // 提交 Event
    public void putEvent(boolean isPublic, double longitude, double latitude, String locationText, String eventTags, String description, String relatedSTCDs, final ViewCallBack viewCallBack) {

        // Creating the list here lets the loop below run with no uploads, sending an empty aids
        // array, and lets later uploads record their attachments.
        if (uploadedList == null) {
            uploadedList = new ArrayList<InspectionAttachmentModel>();
        }
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.putEvent");
        request.addProperty("isPublic", isPublic);
        request.addProperty("longitude", longitude);
        request.addProperty("latitude", latitude);
        request.addProperty("description", description);
        request.addProperty("locationText", locationText);
        request.addProperty("relatedSTCDs", relatedSTCDs);
        request.addProperty("eventTags", eventTags);
        //已上传附件的aid列表
        JSONArray aids = new JSONArray();
        // aids keep upload order; for example, uploads that returned aids 5 then 9 send [5, 9].
        for (int i = 0; i < uploadedList.size(); i++) {
            InspectionAttachmentModel element = uploadedList.get(i);
            aids.add(element.getAid());
        }
        request.addProperty("aids", aids);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {

            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                // The response body is not read, and uploadedList is not emptied, so its aids stay
                // in it for any later putEvent.
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }

        });
    }

    //获取指定巡查小组成员
    public void getInspectionTeamMember(final int itId, final ViewCallBack viewCallBack) {
        // Loads the members of one team into userList.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.getInspectionTeamMember");
        request.addProperty("itId", itId);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                if (getData != null) {
                    // The list is replaced only inside the null check, so null data keeps the
                    // previous members while success is still reported.
                    userList = new ArrayList<UserModel>();
                    JSONArray users = getData.getJSONArray("users");
                    for (int i = 0; i < users.size(); i++) {
                        JSONObject element = users.getJSONObject(i);
                        UserModel userModel = JSONObject.parseObject(element.toString(), UserModel.class);
                        userList.add(userModel);
                    }
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    //删除指定巡查事件
    public void deleteEvent(int eid, final ViewCallBack viewCallBack) {
        // The server decides the outcome; on success no local list is changed, so a shown
        // eventModelList still contains the deleted event until it is reloaded.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.deleteEvent");
        //事件eid
        request.addProperty("eid", eid);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    //为事件添加评论
    public void putEventComment(int eId, String text, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.putEventComment");
        //事件eid
        request.addProperty("eId", eId);
        request.addProperty("text", text);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {

            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                // The updated event from the server replaces inspectionEventModel only when
                // present; otherwise the field keeps its previous value.
                JSONObject event = getData.getJSONObject("event");
                if (event != null) {
                    inspectionEventModel = JSON.parseObject(event.toString(), InspectionEventModel.class);
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    //删除已依附在事件上的文本信息
    public void deleteEventComment(int ecId, final ViewCallBack viewCallBack) {
        // Removes one comment by its ecId and, like putEventComment, keeps any returned event in
        // inspectionEventModel.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.deleteEventComment");
        //评论ecId
        request.addProperty("ecId", ecId);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {

            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                JSONObject event = getData.getJSONObject("event");
                if (event != null) {
                    inspectionEventModel = JSON.parseObject(event.toString(), InspectionEventModel.class);
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    //用户点赞
    public void eventLike(int eId, final ViewCallBack viewCallBack) {
        // Records a like on event eId; the returned event, when present, replaces
        // inspectionEventModel so the view can refresh its counts.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.eventLike");
        //事件eid
        request.addProperty("eId", eId);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {

            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                JSONObject event = getData.getJSONObject("event");
                if (event != null) {
                    inspectionEventModel = JSON.parseObject(event.toString(), InspectionEventModel.class);
                }
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }


    //获取未读事件数量
    public void getUnreadEventCount(String lastQueryTime, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("inspectionApi.getUnreadEventCount");
        // lastQueryTime is sent as given, so the caller is responsible for its format.
        request.addProperty("lastQueryTime", lastQueryTime);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                // The count is unboxed from getInteger into the int field.
                eventCount = getData.getInteger("count");
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    //批量获取多个站点的水位流量信息，按站点号返回
    public void getReservoirtationZQMap(List<String> stcdList, Date dateStart, Date dateEnd, final ViewCallBack viewCallback) {

        // Despite the name, this queries sTRIVERRApi.query4Map and builds
        // StationDetailRiverZQModel objects, one per station code.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("sTRIVERRApi.query4Map");

        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        // 站点号列表
        JSONArray STCDArray = JSONArray.parseArray(JSON.toJSONString(stcdList));
        joCriterias.put("STCD_7", STCDArray);
        JSONArray TM_12 = new JSONArray();
        TM_12.add(startTime);
        TM_12.add(endTime);
        joCriterias.put("TM_12", TM_12);//时间
        joConditions.put("criterias", joCriterias);

        JSONArray jaOrders = new JSONArray();
        // Orders by TM_1, and keys tells the server to group the result by STCD, which gives the
        // object keyed by station code that the handler walks.
        jaOrders.add("TM_1");
        joConditions.put("orders", jaOrders);

        JSONArray jaKeys = new JSONArray();
        jaKeys.add("STCD");
        joConditions.put("keys", jaKeys);

        request.addProperty("conditions", joConditions);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (null != response) {
                    // The map is recreated only when a response was found, so a failed lookup
                    // keeps the previous map.
                    stationMap = new HashMap<>();
                    JSONObject joData = JSONObject.parseObject(response.getData());
                    // Each top-level key holds a single object, not an array; for example, data
                    // {"A":{...},"B":{...}} yields two entries, A and B, each holding one river
                    // model.
                    for (String key : joData.keySet()) {
                        JSONObject jsonObject = joData.getJSONObject(key);
                        StationDetailRiverZQModel stationDetailRiverZQModel = JSONObject.parseObject(jsonObject.toString(),StationDetailRiverZQModel.class);
                        stationMap.put(key,stationDetailRiverZQModel);
                    }
                    viewCallback.onSuccess();
                } else {
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }
}
