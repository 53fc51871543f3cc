/*
 * Wraps a set of remote report interfaces, split between the submittedApi and chReportApi groups.
 * Each public method builds one YCRequest naming an interface, sends it through a fresh Conn, and
 * gets back a ModelCallback. On success the callback picks its response out of the batch by
 * interface name and, for read calls, parses the data into one of the public fields before calling
 * onSuccess. Callers are expected to read that field from inside onSuccess, since the next call of
 * the same method overwrites it. Write and delete calls store nothing, and every error path
 * forwards the response message to onFailure.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportCenterModel;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportDetailDataModel;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportRecordModel;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportTmstModel;
import com.dalbevex.hydrology.Model.Report.ReportAuthStModel;
import com.dalbevex.hydrology.Model.Report.ReportDataModel;
import com.dalbevex.hydrology.Model.Report.ReportRecordListPageModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ReportManager extends BaseManager {
    /**
     * Filled by getReportRecord, which builds a new list on every successful response; it is
     * empty, not null, when the response data parses to no array.
     */
    public ArrayList<ReportRecordModel> reportRecordList;
    /**
     * Filled by getPermittedTelemetryCenter, replaced on each successful call.
     */
    public ArrayList<ReportCenterModel> reportCenterList;
    /**
     * Filled by getTMSTs for the last tcid requested.
     */
    public ArrayList<ReportTmstModel> reportTmstList;
    /**
     * Set by getReportData to the whole response data parsed as one object.
     */
    public ReportDetailDataModel reportDetailDataModel;

    /**
     * Filled by getAuthSt, empty rather than null when the data holds no array.
     */
    public ArrayList<ReportAuthStModel> reportAuthStList;
    /**
     * Set by getRecordListPage; it stays null after a response with no data, and that case is
     * reported through onFailure.
     */
    public ReportRecordListPageModel reportRecordListPageModel;
    /**
     * Set by getRecordData, with the same null handling as reportRecordListPageModel.
     */
    public ReportDataModel reportDataModel;

    /**
     * The page size is fixed at 20, so the server gets pageNumber only as a page index. The rvst
     * array is sent as a single property. The page key is spelled "PageNumber" here, while
     * getRecordListPage uses "pageNo"; each key has to match what its interface expects.
     */
    public void getReportRecord(Integer actor, int[] rvst, Integer pageNumber, ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("submittedApi.getReportRecord");
        request.addProperty("actor", actor);
        request.addProperty("rvst", rvst);
        request.addProperty("pageSize", 20);
        request.addProperty("PageNumber", pageNumber);
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                // getResponse selects, from the batch, the response whose interface matches this
                // request; the other handlers do the same.
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                JSONArray joReportRecordList = JSONObject.parseArray(response.getData());
                // The list is created before the null check, so a null array still ends in an
                // empty list and onSuccess.
                reportRecordList = new ArrayList<>();
                if (joReportRecordList != null) {
                    for (int i = 0; i < joReportRecordList.size(); i++) {
                        JSONObject jsonObject1 = joReportRecordList.getJSONObject(i);
                        // Each element is turned back into a JSON string and then bound to
                        // ReportRecordModel, one model per array element, in server order.
                        ReportRecordModel model = JSONObject.parseObject(jsonObject1.toString(), ReportRecordModel.class);
                        reportRecordList.add(model);
                    }
                }
                // onSuccess runs only after reportRecordList is fully rebuilt, so the view never
                // sees a half-filled list.
                callBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                 callBack.onFailure(response.getMsg());
            }
        });

    }

    /**
     * rpid selects the report, and rptp and sttp are passed through unchanged to the server.
     */
    public void getReportData(Integer rpid, int rptp, String sttp, ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("submittedApi.getReportData");
        request.addProperty("rpid", rpid);
        request.addProperty("rptp", rptp);
        request.addProperty("sttp", sttp);
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                reportDetailDataModel = new ReportDetailDataModel();
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                JSONObject jsonObject = JSONObject.parseObject(response.getData());
                if (jsonObject == null) {
                    callBack.onFailure("数据为空");
                    return;
                }
                // The data is parsed to a JSONObject, re-serialized, and then bound to
                // ReportDetailDataModel.
                reportDetailDataModel = JSONObject.parseObject(jsonObject.toString(), ReportDetailDataModel.class);
                callBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    /**
     * Takes no parameters, so the returned set of centers depends only on the server side of the
     * session.
     */
    public void getPermittedTelemetryCenter(ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("submittedApi.getPermittedTelemetryCenter");
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                JSONArray joReportCenterList = JSONObject.parseArray(response.getData());
                // As in getReportRecord, the list is rebuilt each time and stays empty when the
                // data holds no array.
                reportCenterList = new ArrayList<>();
                if (joReportCenterList != null) {
                    for (int i = 0; i < joReportCenterList.size(); i++) {
                        JSONObject jsonObject1 = joReportCenterList.getJSONObject(i);
                        ReportCenterModel model = JSONObject.parseObject(jsonObject1.toString(), ReportCenterModel.class);
                        reportCenterList.add(model);
                    }
                }
                callBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    /**
     * tcid identifies the center whose entries are wanted; a center id returned by
     * getPermittedTelemetryCenter would fit this parameter.
     */
    public void getTMSTs(Integer tcid, ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("submittedApi.getTMSTs");
        request.addProperty("tcid", tcid);
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                JSONArray joReportTmstList = JSONObject.parseArray(response.getData());
                reportTmstList = new ArrayList<>();
                if (joReportTmstList != null) {
                    for (int i = 0; i < joReportTmstList.size(); i++) {
                        JSONObject jsonObject1 = joReportTmstList.getJSONObject(i);
                        ReportTmstModel model = JSONObject.parseObject(jsonObject1.toString(), ReportTmstModel.class);
                        reportTmstList.add(model);
                    }
                }
                callBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    /**
     * paramsMap is flattened into request properties, with one exception: the "reportData" entry
     * must be a HashMap, or the cast throws ClassCastException. It is copied key by key into a
     * JSONObject so it travels as a nested object. For example, {rpid=5, reportData={z=1.2}}
     * becomes the properties rpid=5 and reportData={"z":1.2}.
     */
    public void putReportRecord(HashMap<String, Object> paramsMap, ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("submittedApi.putReportRecord");
        Set<String> keys = paramsMap.keySet();
        for (String k : keys) {
            if ("reportData".equals(k)) {
                JSONObject joReportData = new JSONObject();
                // Only the top level of reportData is copied; nested values are put into the
                // JSONObject as they are.
                HashMap<String, Object> reportMap = (HashMap)paramsMap.get(k);
                Set<String> reportKeys = reportMap.keySet();
                for (String rKey : reportKeys) {
                    Object obj = reportMap.get(rKey);
                    joReportData.put(rKey, obj);
                }
                request.addProperty("reportData", joReportData);
            } else {
                Object value = paramsMap.get(k);
                // Every key other than reportData becomes a top-level property carrying its
                // original value.
                request.addProperty(k, value);
            }
        }
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                // The response body is not read, and success is signalled as soon as the server
                // accepts the call.
                callBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    /**
     * Unlike getReportRecord, a single rvst int is sent here, together with the note rvnt for
     * record rrid.
     */
    public void putReportReview(int rrid, int rvst, String rvnt, ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("submittedApi.putReportReview");
        request.addProperty("rrid", rrid);
        request.addProperty("rvst", rvst);
        request.addProperty("rvnt", rvnt);
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                callBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    /**
     * Same list-filling pattern as the submittedApi reads, but against the chReportApi group.
     */
    public void getAuthSt(ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("chReportApi.getAuthSt");
        conn.addRequest(request);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                JSONArray joReportAuthStList = JSONObject.parseArray(response.getData());
                reportAuthStList = new ArrayList<>();
                if (joReportAuthStList != null) {
                    for (int i = 0; i < joReportAuthStList.size(); i++) {
                        JSONObject jsonObject1 = joReportAuthStList.getJSONObject(i);
                        ReportAuthStModel model = JSONObject.parseObject(jsonObject1.toString(), ReportAuthStModel.class);
                        reportAuthStList.add(model);
                    }
                }
                callBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    /**
     * The request is registered with conn before its properties are set; all three are still added
     * before startWithCallbacks sends anything.
     */
    public void getRecordListPage(String stcd, String chtype, int pageNo, ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("chReportApi.getRecordListPage");
        conn.addRequest(request);
        request.addProperty("stcd", stcd);
        request.addProperty("chtype", chtype);
        request.addProperty("pageNo", pageNo);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                // The whole data string is bound directly to the page model, with no intermediate
                // JSONArray step.
                reportRecordListPageModel = JSONObject.parseObject(response.getData(), ReportRecordListPageModel.class);
                 // Here, unlike the list methods, empty data counts as failure: a null model leads
                 // to onFailure with a fixed message, so the view never gets onSuccess with
                 // nothing to show.
                 if (reportRecordListPageModel != null) {
                     callBack.onSuccess();
                 } else {
                     callBack.onFailure("数据为空");
                 }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    /**
     * Fetches one record identified by the stcd, chtype and tm triple, the same triple
     * delRecordData uses.
     */
    public void getRecordData(String stcd, String chtype, String tm, ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("chReportApi.getRecordData");
        conn.addRequest(request);
        request.addProperty("stcd", stcd);
        request.addProperty("chtype", chtype);
        request.addProperty("tm", tm);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                reportDataModel = JSONObject.parseObject(response.getData(), ReportDataModel.class);
                 // A null parse result is reported as a failure with the same fixed message as
                 // getRecordListPage.
                 if (reportDataModel != null) {
                     callBack.onSuccess();
                 } else {
                     callBack.onFailure("数据为空");
                 }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    /**
     * params become top-level properties, and data is copied into a JSONObject sent under the
     * single key "data". For example, params {stcd=A1, chtype=x} with data {v=3} produce stcd=A1,
     * chtype=x and data={"v":3}.
     */
    public void putRecordData(HashMap<String, Object> params, HashMap<String, Object> data, ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("chReportApi.putRecordData");
        conn.addRequest(request);
        Set<String> paramsKeySet = params.keySet();
        for (String  key : paramsKeySet) {
            request.addProperty(key, params.get(key));
        }
        // The data map is copied one level deep; nested values are placed into the JSONObject
        // unchanged.
        JSONObject JsonData = new JSONObject();
        Set<String> dataKeySet = data.keySet();
        for (String key : dataKeySet) {
            JsonData.put(key, data.get(key));
        }
        request.addProperty("data", JsonData);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                 // The response content is ignored, so callers that need the saved state should
                 // read it back with getRecordData.
                 callBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

    /**
     * Removes the record named by the same stcd, chtype and tm triple that getRecordData reads;
     * the response body is not used.
     */
    public void delRecordData(String stcd, String chtype, String tm, ViewCallBack callBack) {
        Conn conn = new Conn();
        YCRequest request = new YCRequest();
        request.setInterface("chReportApi.delRecordData");
        conn.addRequest(request);
        request.addProperty("stcd", stcd);
        request.addProperty("chtype", chtype);
        request.addProperty("tm", tm);
        conn.startWithCallbacks(callBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> resps) {
                callBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> resps) {
                YCResponse response = getResponse(request.getInterfaceName(), resps);
                callBack.onFailure(response.getMsg());
            }
        });
    }

}
