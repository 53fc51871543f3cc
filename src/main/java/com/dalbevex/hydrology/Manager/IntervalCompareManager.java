/*
 * Fetches one station's time series for a month-day window of a given year from two query
 * interfaces, keeping the rows in listBaseData and list30YearsData. The station code is fixed at
 * construction. The window comes from monthDayStart and monthDayEnd, which setMonthDay changes and
 * later requests read. Both request methods build the same conditions object (STCD criteria, a
 * two-element TM_12 range and ordering by TM) and differ only in the interface and the field they
 * fill. The class is marked @Deprecated.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Model.StationDetail.IntervalCompareZQModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.List;

@Deprecated
public class IntervalCompareManager extends BaseManager {
    /**
     * Sent as the STCD criterion in every request this instance makes.
     */
    String stationCode;
    /**
     * Month-day strings placed after the year. Both default to the same value, so without
     * setMonthDay both bounds are the same string, year-01-01.
     */
    String monthDayStart = "01-01";
    String monthDayEnd = "01-01";

    public List<IntervalCompareZQModel> list30YearsData;
    public List<IntervalCompareZQModel> listBaseData;

    /**
     * The station cannot be changed after construction. Only the window can, through setMonthDay.
     */
    public IntervalCompareManager(String stationCode) {
        this.stationCode = stationCode;
        monthDayEnd = "01-01";
        monthDayStart = "01-01";
    }

    /**
     * Affects only requests built afterwards, because each request copies these strings into its
     * TM_12 array when it is built.
     */
    public void setMonthDay(String start, String end) {
        this.monthDayStart = start;
        this.monthDayEnd = end;
    }

    //请求一个年份的数据
    public void requestBaseData(final int year, final ViewCallBack viewCallBack) {

        Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        request.setInterface("sTRIVERRApi.query");

        // The conditions object nests criterias (STCD and TM_12) and orders (TM) and is sent as a
        // single conditions property.
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("STCD", "" + stationCode);

        // A [start, end] pair formed as year-monthDay. For example, setMonthDay("03-01", "05-31")
        // with year Y gives ["Y-03-01", "Y-05-31"].
        JSONArray TM_12 = new JSONArray();
        TM_12.add(year + "-" + monthDayStart);
        TM_12.add(year + "-" + monthDayEnd);
        joCriterias.put("TM_12", TM_12);

        // Asks for the rows ordered by TM.
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM");//日期

        joConditions.put("criterias", joCriterias);
        joConditions.put("orders", jaOrders);

        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                // The response is looked up by interface name, like the other managers do.
                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);

                // Failure here means the parse returned null. An empty array still counts as
                // success.
                listBaseData = JSONArray.parseArray(resp.getData(), IntervalCompareZQModel.class);
                if (listBaseData != null) {
                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure("获取基准信息失败，请稍后重试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }

        });
    }

    //请求30年数据
    public void request30YearsData(final int year, final ViewCallBack viewCallBack) {

        Conn conn = new Conn();

        final YCRequest request = new YCRequest();
        // Same conditions as requestBaseData, including the given year, but sent to
        // hISTORYTHIRTYApi.query.
        request.setInterface("hISTORYTHIRTYApi.query");

        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("STCD", "" + stationCode);

        JSONArray TM_12 = new JSONArray();
        TM_12.add(year + "-" + monthDayStart);
        TM_12.add(year + "-" + monthDayEnd);
        joCriterias.put("TM_12", TM_12);

        JSONArray jaOrders = new JSONArray();
        jaOrders.add("TM");//日期

        joConditions.put("criterias", joCriterias);
        joConditions.put("orders", jaOrders);

        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                YCResponse resp = getResponse(request.getInterfaceName(), respListOK);

                // Fills list30YearsData with the same null-means-failure check and message as the
                // base request.
                list30YearsData = JSONArray.parseArray(resp.getData(), IntervalCompareZQModel.class);
                if (list30YearsData != null) {
                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure("获取基准信息失败，请稍后重试。");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }

        });
    }

    public void requestOneYearZData(final int year, final ViewCallBack viewCallBack) {

    }

    public void requestOneYearQData(final int year, final ViewCallBack viewCallBack) {

    }
}
