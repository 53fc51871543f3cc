/*
 * Sends flood-page queries to the server through Conn and keeps the parsed results in public
 * fields for the caller to read once its ViewCallBack fires. Each method builds one YCRequest that
 * names a remote interface, adds time-range, station or paging properties, and starts the
 * connection with an anonymous ModelCallback. That callback finds its own response by interface
 * name. The summary queries fill pageModel. All three rain queries write to the one shared
 * rainStationListModels field, so each success replaces what an earlier query left there. Read the
 * fields only after onSuccess, because they are assigned just before it is called.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Model.Flood.FloodPageModel;
import com.dalbevex.hydrology.Model.RainStationListModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.Date;
import java.util.List;

public class FloodPageManager extends BaseManager {
    /**
     * Latest summary parsed from accountApi.realTimeQuery. It starts null and is replaced by each
     * successful summary request, with or without a time range.
     */
    public FloodPageModel pageModel;
    /**
     * Latest rain list from either queryRainDetail overload or from querySingleRainfallAll. Each
     * success replaces the whole list instead of appending, so pages of a paged query are never
     * accumulated here.
     */
    public List<RainStationListModel> rainStationListModels;

    /**
     * Summary query for the window from start to end. Both dates are turned into strings by YCTool
     * before they are sent as startTime and endTime.
     */
    public void requestFloodGeneralByStartEnd(Date start, Date end, ViewCallBack viewCallBack) {

        final String startTime = YCTool.getTimeStringyyyyMMddHHmmss(start);
        final String endTime = YCTool.getTimeStringyyyyMMddHHmmss(end);

        Conn conn = new Conn();

        // Final because the anonymous callback reads its interface name to pick this request's
        // entry out of the response list.
        final YCRequest request = new YCRequest();
        request.setInterface("accountApi.realTimeQuery");
        request.addProperty("startTime", startTime);
        request.addProperty("endTime", endTime);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                // A null result means the OK list held nothing for this interface. That case is
                // reported as a failure with a fixed message, not as success.
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null) {
                    // Assigned before onSuccess so the view can read pageModel from inside its
                    // success handler.
                    pageModel = JSONObject.parseObject(response.getData(), FloodPageModel.class);
                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // On the error path the server's own message is passed straight through to the
                // view.
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }

        });
    }

    /**
     * Same interface and parsing as requestFloodGeneralByStartEnd, but it sends no startTime or
     * endTime property at all.
     */
    public void requestFloodGeneralForInit(ViewCallBack viewCallBack) {

        Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        // Only the interface name is set. No properties are added to this request.
        request.setInterface("accountApi.realTimeQuery");

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null) {
                    pageModel = JSONObject.parseObject(response.getData(), FloodPageModel.class);
                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure("数据请求失败，请稍后再试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }

        });
    }
    /**
     * 雨情查询
     */
    public void queryRainDetail(Date start, Date end, int sid, ViewCallBack viewCallBack) {

        // Rain detail for the single station sid over start to end. The result overwrites
        // rainStationListModels.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(start);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(end);

        Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        // Same interface as the paged overload below. The only difference is that this one sends
        // no pageNumber.
        request.setInterface("accountApi.queryRainDetail");
        request.addProperty("sid", sid);
        request.addProperty("startTime", startTime);
        request.addProperty("endTime", endTime);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null) {
                    // The data is parsed as a JSON array of RainStationListModel, not as a single
                    // object as in the summary queries.
                    rainStationListModels = JSON.parseArray(response.getData(), RainStationListModel.class);
                    viewCallBack.onSuccess();
                } else {
                    // Unlike the summary queries, this missing-response failure carries an empty
                    // message.
                    viewCallBack.onFailure("");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response.getMsg());
            }

        });
    }

    /**
     * Paged form of queryRainDetail with the same sid and time range. The list then holds only the
     * page that was returned.
     */
    public void queryRainDetail(Date start, Date end, int sid, int pageNumber,ViewCallBack viewCallBack) {

        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(start);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(end);

        Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("accountApi.queryRainDetail");
        request.addProperty("sid", sid);
        request.addProperty("startTime", startTime);
        request.addProperty("endTime", endTime);
        // pageNumber is the one property this overload adds over the three-argument one.
        request.addProperty("pageNumber", pageNumber);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null) {
                    rainStationListModels = JSON.parseArray(response.getData(), RainStationListModel.class);
                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure("");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response.getMsg());
            }

        });
    }

    /**
     * 单次强降雨查询
     */
    public void querySingleRainfallAll(Date start, Date end,Integer pageSize, Integer pageNumber, ViewCallBack viewCallBack) {

        // Heavy-rain query over all stations in the window. Paging comes from the boxed pageSize
        // and pageNumber, which are passed to addProperty unchanged.
        String startTime = YCTool.getTimeStringyyyyMMddHHmmss(start);
        String endTime = YCTool.getTimeStringyyyyMMddHHmmss(end);

        Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        // Uses queryRainDetailAll and sends no sid, so the results are not limited to one station.
        // They still land in the same rainStationListModels field as the per-station queries.
        request.setInterface("accountApi.queryRainDetailAll");
        request.addProperty("startTime", startTime);
        request.addProperty("endTime", endTime);
        request.addProperty("pageSize", pageSize);
        request.addProperty("pageNumber", pageNumber);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null) {
                    // Replaces any per-station list left by queryRainDetail.
                    rainStationListModels = JSON.parseArray(response.getData(), RainStationListModel.class);
                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure("");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response.getMsg());
            }

        });
    }

}
