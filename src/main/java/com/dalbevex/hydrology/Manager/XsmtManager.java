/*
 * Wraps the wRApi cross-section endpoints. Each public method builds one YCRequest named after an
 * interface, adds its parameters and sends it through a new Conn. On reply it looks up the
 * matching response by interface name, parses its data into one of the public model fields and
 * then calls the caller's ViewCallBack. Those fields are shared by all callers and overwritten by
 * every reply, so a screen reads the field tied to the method it called, and only after onSuccess.
 * Most methods turn a null parse into a failure with a fixed message, xSMTS and XsNullDateList
 * always report success, and error replies forward the server's message.
 */
package com.dalbevex.hydrology.Manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Model.xsmts.CountDefModel;
import com.dalbevex.hydrology.Model.xsmts.XSDataModel;
import com.dalbevex.hydrology.Model.xsmts.XSInfoModel;
import com.dalbevex.hydrology.Model.xsmts.XsConditionModel;
import com.dalbevex.hydrology.Model.xsmts.XsmtsCountModel;
import com.dalbevex.hydrology.Model.xsmts.XsmtsSortModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.List;

public class XsmtManager extends BaseManager {

    /**
     * Filled only by xSMTSCount with type 0.
     */
    public CountDefModel countDefModel;
    /**
     * Shared by xSMTSCount types 1 and 2, so whichever reply arrives later replaces the other.
     */
    public XsmtsCountModel xsmtsCountModel;
    public XSInfoModel xSInfoModel;
    public XsConditionModel xsConditionModel;
    /**
     * Set by xSDataQ; xSDataModelQDA below is set by xSDataQDA, and both use the same XSDataModel
     * type.
     */
    public XSDataModel xSDataModelQ;
    public XSDataModel xSDataModelQDA;
    public XsmtsSortModel xsmtsSortModel;
    /**
     * Rebuilt as a fresh list on every XsNullDateList reply, so after any reply it is empty rather
     * than null.
     */
    public List<XSDataModel> XSDataList;

    /**
     * type picks the interface: 0, 1 or 2. time goes out as tm only when non-empty, so null or ""
     * sends a request with no time at all.
     */
    public void xSMTSCount(final int type, String time, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        if (type == 0) {
            request.setInterface("wRApi.XSMTSCountDefV2");
        } else if (type == 1) {
            request.setInterface("wRApi.XSMTSCountAddvDa");
        } else if (type == 2) {
            request.setInterface("wRApi.XSMTSCountRvDa  ");
        }
        if (!TextUtils.isEmpty(time)) {
            request.addProperty("tm", time);
        }

        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                // The type test is repeated so that each reply is parsed into the model that
                // matches the interface chosen above.
                if (type == 0) {
                    countDefModel = JSONObject.parseObject(resp.getData(), CountDefModel.class);
                    if (countDefModel != null) {
                        viewCallBack.onSuccess();
                    }else {
                        viewCallBack.onFailure("请求数据为空");
                    }
                } else {
                    xsmtsCountModel = JSONObject.parseObject(resp.getData(), XsmtsCountModel.class);
                    if (xsmtsCountModel != null) {
                        viewCallBack.onSuccess();
                    }else {
                        viewCallBack.onFailure("请求数据为空");
                    }
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // Looks up the failed response by the same interface name and passes its message
                // to the caller.
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 得到断面信息
     */
    public void xSInfo(String xsid, final ViewCallBack viewCallBack) {
        // Parses the data into xSInfoModel; a null result becomes a failure with a fixed message
        // instead of an empty success.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("wRApi.XSInfo");
        request.addProperty("xsid", xsid);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                xSInfoModel = JSONObject.parseObject(resp.getData(), XSInfoModel.class);
                if (xSInfoModel != null) {
                    viewCallBack.onSuccess();
                }else {
                    viewCallBack.onFailure("请求数据为空");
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
     * 获取断面信息带下级断面与上游/下游区分关系
     */

    public void xSMTS(String xsid, final ViewCallBack viewCallBack){
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("wRApi.XSMTS");
        request.addProperty("xsid", xsid);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                // Only the condition object inside the data is kept; the rest of the reply is not
                // stored.
                JSONObject jsonObject=JSONObject.parseObject(resp.getData());
                JSONObject conditionJson = jsonObject != null ? jsonObject.getJSONObject("condition") : null;
                // When condition is absent, xsConditionModel keeps its previous value, yet
                // onSuccess still fires below.
                if(conditionJson != null){
                    xsConditionModel = JSON.parseObject(conditionJson.toString(), XsConditionModel.class);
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
     * 根据断面 ID 返回断面 XSID 实时数据
     */
    public void xSDataQ(String xsid, String sttm, String edtm, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("wRApi.XSDataQ");
        request.addProperty("xsid", xsid);
        // Both bounds are sent together or not at all: sttm set with edtm empty sends neither,
        // leaving only xsid in the query.
        if (!TextUtils.isEmpty(sttm) && !TextUtils.isEmpty(edtm)) {
            request.addProperty("sttm", sttm);
            request.addProperty("edtm", edtm);
        }
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                // Overwrites the previous real-time result whether or not the caller still needs
                // it.
                xSDataModelQ = JSONObject.parseObject(resp.getData(), XSDataModel.class);
                if (xSDataModelQ != null) {
                    viewCallBack.onSuccess();
                }else {
                    viewCallBack.onFailure("请求数据为空");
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
     * 根据断面 ID 返回断面 XSID日数据和月累积降雨量
     */
    public void xSDataQDA(String xsid, String sttm, String edtm, final ViewCallBack viewCallBack) {
        // Follows the same time rule as xSDataQ, but the result goes to xSDataModelQDA and leaves
        // xSDataModelQ untouched.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("wRApi.XSDataQDA");
        request.addProperty("xsid", xsid);
        if (!TextUtils.isEmpty(sttm) && !TextUtils.isEmpty(edtm)) {
            request.addProperty("sttm", sttm);
            request.addProperty("edtm", edtm);
        }
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                xSDataModelQDA = JSONObject.parseObject(resp.getData(), XSDataModel.class);
                if(xSDataModelQDA != null){
                    viewCallBack.onSuccess();
                }else {
                    viewCallBack.onFailure("请求数据为空");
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
     * 根据关键字搜索断面，并对结果进行分页
     * @param pagenumber 页码
     */
    public void XSSearch(String kw,int pagenumber, final ViewCallBack viewCallBack) {
        // pagenumber is sent as given, with no range check here, and each page reply fully
        // replaces xsmtsSortModel.
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("wRApi.XSSearch");
        request.addProperty("kw", kw);
        request.addProperty("pagenumber", pagenumber);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                xsmtsSortModel = JSONObject.parseObject(resp.getData(), XsmtsSortModel.class);
                if(xsmtsSortModel != null){
                    viewCallBack.onSuccess();
                }else {
                    viewCallBack.onFailure("请求数据为空");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    public void XsNullDateList(String xsid, String strDateStart, String strDateEnd, final ViewCallBack viewCallBack){
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("wRApi.XsNullDateList");
        request.addProperty("xsid", xsid);
        // Unlike xSDataQ, sttm and edtm are always sent here, even when they are null or empty.
        request.addProperty("sttm", strDateStart);
        request.addProperty("edtm", strDateEnd);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The reset happens before parsing, so earlier results are dropped even when this
                // reply holds no list.
                XSDataList = new ArrayList<>();
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
                JSONObject getData = JSONObject.parseObject(resp.getData());
                if(getData != null) {
                    JSONArray list = getData.getJSONArray("list");
                    if(list != null){
                        // Each entry of the data's list array becomes one XSDataModel, in the
                        // order the server sent them.
                        for (int i=0;i<list.size();i++){
                            XSDataModel xsDataModel;
                            JSONObject element = list.getJSONObject(i);
                            xsDataModel = JSONObject.parseObject(element.toString(), XSDataModel.class);
                            XSDataList.add(xsDataModel);
                        }
                    }
                }
                // Success is reported whether or not a list was found, so an empty XSDataList
                // simply means there were no entries.
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

}
