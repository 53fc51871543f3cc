/*
 * Loads one station's daily readings for up to four chosen years, or a 30-year average series,
 * over the same month-day window, and turns them into LineNode curves for drawing.
 * initDataContainer builds dateValueList with one DateValueNode per day from startDate to endDate;
 * queryData then sends one request per selection not yet loaded, and its callback files each
 * returned reading into the matching day under a year key. getLineNodeList reads those nodes back
 * for one key in the current display mode. setStartEndDate must be called before addYear or
 * getLineNodeList, since both the request windows and dateValueList depend on the dates.
 */
package com.dalbevex.hydrology.Manager.StationHistorical;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Model.StationModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class StationHistoricalManager extends BaseManager {
    /**
     * Null until initDataContainer runs; rebuilt, dropping all earlier data, on each range change.
     */
    public List<DateValueNode> dateValueList;

    // 当前的显示模式
    public final static int DISPLAY_MODE_Z = 0;
    public final static int DISPLAY_MODE_Q = 1;
    public final static int DISPLAY_MODE_Q_OUT = 2;
    /**
     * Chooses which ZQNode value getLineNodeList plots: Z, Q or Q2.
     */
    private int displayMode = DISPLAY_MODE_Z;

    Date startDate, endDate;

    /**
     * Compared with StationModel.STATION_TYPE_RIVER to choose the interface and which record
     * fields are read; any other value takes the reservoir path.
     */
    private int stationType = 1;

    private String STCD;
    private final int MAX_YEAR_SUPPORTED = 4;
    /**
     * Selection key for the 30-year series; queryData matches it with contains, and its data is
     * stored under exactly this key.
     */
    private final String KW30Year = "30年均值";
    /**
     * Public, so callers can change it directly, outside the four-year limit that addYear applies.
     */
    public List<String> selectedYear = new ArrayList<>();
    /**
     * Keys whose data is already loaded for the current range. Entries come from the year parsed
     * out of the response (or KW30Year), not from the selection string, so a selection counts as
     * loaded only when it equals that year text.
     */
    HashSet<String> queriedYear = new HashSet<>();
    /**
     * Added to the start and end day so the requested window covers both whole days.
     */
    private String startTimeSurfix = " 00:00:00";
    private String endTimeSurfix = " 23:59:59";
    public StationHistoricalManager(String STCD, int stationType) {
        this.STCD = STCD;
        this.stationType = stationType;

        // 初始化
        selectedYear = new ArrayList<>();
        queriedYear = new HashSet<>();
    }

    // 获取显示曲线的站点
    public String getSTCD() { return STCD; }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Rebuilding the container clears queriedYear, so queryData then refetches every selected year
     * for the new window.
     */
    public void setStartEndDate(Date startDate, Date endDate, ViewCallBack viewCallBack) {
        this.startDate = startDate;
        this.endDate = endDate;

        initDataContainer();

        queryData(viewCallBack);
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Returns false without calling the callback when the year is already selected or four are
     * selected; a year loaded earlier in this range succeeds at once without a network call.
     */
    public Boolean addYear(String year, ViewCallBack viewCallBack) {
        Boolean success = false;

        if (! selectedYear.contains(year) && selectedYear.size() < MAX_YEAR_SUPPORTED) {
            selectedYear.add(year);

            if (!queriedYear.contains(year))             // 只能查询一次
                queryData(viewCallBack);
            else {
                viewCallBack.onSuccess();
            }

            success = true;
        }

        return success;
    }

    /**
     * Only the selection changes; the year's data stays in dateValueList and queriedYear, so
     * adding it back is served without a query.
     */
    public Boolean removeYear(String year, ViewCallBack viewCallBack) {
        Boolean success = false;

        if (selectedYear.contains(year)) {
            selectedYear.remove(year);
            viewCallBack.onSuccess();

            success = true;
        }

        return success;
    }

    public void initDataContainer() {
        // 先初始化数据
        dateValueList = new ArrayList<DateValueNode>();
        // Steps a day at a time with getNextDate; the do-while always makes at least one node,
        // even when endDate precedes startDate. Dates are stored without a year (requests add one
        // as a prefix), which lets readings from any year share the same slots.
        Date cursorDate = startDate;
        do {
            DateValueNode dvn = new DateValueNode();
            dvn.setDate(DateTimeUtil.getShortDateString(cursorDate));
            dateValueList.add(dvn);

            cursorDate = DateTimeUtil.getNextDate(cursorDate);
        } while (cursorDate.getTime() <= endDate.getTime());

        // Cleared because the new dateValueList holds no data yet.
        queriedYear.clear();
    }

    public List<LineNode> getLineNodeList(String year) {
        List<LineNode> result = new ArrayList<>();

        for (DateValueNode dvn: dateValueList) {
            LineNode ln = new LineNode();
            ln.setDate(dvn.getDate());
            // A day with no reading for this key gets a fresh ZQNode, so every day still yields
            // one point in date order.
            ZQNode zqn = dvn.getZQNodeByYear(year);
            if (zqn == null)
                zqn = new ZQNode();

            // A displayMode other than the three constants leaves the point's value unset.
            if (displayMode == DISPLAY_MODE_Z) {
                ln.setValue(zqn.getZ());
            } else if (displayMode == DISPLAY_MODE_Q) {
                ln.setValue(zqn.getQ());
            } else if (displayMode == DISPLAY_MODE_Q_OUT) {
                ln.setValue(zqn.getQ2());
            }

            result.add(ln);
        }

        return result;
    }

    public void queryData(final ViewCallBack viewCallBack) {
        // Only selections missing from queriedYear are fetched; with nothing new, no request is
        // sent and viewCallBack is never called.
        List<String> yearsToQuery = new ArrayList<>();

        // 遍历当前选中的年份得到还没有绘制的曲线
        for (String year: selectedYear) {
            if (!queriedYear.contains(year)) {
                yearsToQuery.add(year);
            }
        }

        if (yearsToQuery.size() > 0) {
            for (String year: yearsToQuery) {
                // Each selection gets its own Conn and callback, so viewCallBack hears once per
                // fetched year, not once per queryData call.
                Conn conn = new Conn();

                // 水文历史查询接口
                final YCRequest requestBase = new YCRequest();
                // requestBase has the same interface name as requestZ for river stations and as
                // requestQ otherwise, so the first branch of the response handler is the one
                // matching those responses.
                if (stationType == StationModel.STATION_TYPE_RIVER) {
                    requestBase.setInterface("sTRIVERRApi.query");
                } else {
                    requestBase.setInterface("sTRSVRRApi.query");
                }

                // 30年均值查询接口
                YCRequest request30Avg = new YCRequest();
                request30Avg.setInterface("hISTORYTHIRTYApi.query");

                // 河道站查询接口
                YCRequest requestZ = new YCRequest();
                requestZ.setInterface("sTRIVERRApi.query");
                // 水库站查询接口
                YCRequest requestQ = new YCRequest();
                requestQ.setInterface("sTRSVRRApi.query");

                // Checked first, so a selection contained in the getThisYear() text never reaches
                // the KW30Year test.
                if (DateTimeUtil.getThisYear().contains(year)) {
                    JSONArray jaTM = new JSONArray();
                    // The window runs from the start day at 00:00:00 to the end day at 23:59:59,
                    // prefixed with the current year.
                    jaTM.add(DateTimeUtil.getThisYear() + "-" + DateTimeUtil.getShortDateString(startDate) + startTimeSurfix);
                    jaTM.add(DateTimeUtil.getThisYear() + "-" + DateTimeUtil.getShortDateString(endDate) + endTimeSurfix);

                    JSONObject joCriterias =new JSONObject();
                    joCriterias.put("STCD", STCD);
                    joCriterias.put("TM_12", jaTM);
                    joCriterias.put("TM_8", "00");

                    JSONArray jaOrders =new JSONArray();
                    jaOrders.add("TM");

                    JSONObject joConditions =new JSONObject();
                    joConditions.put("criterias", joCriterias);
                    joConditions.put("orders", jaOrders);

                    requestBase.addProperty("conditions", joConditions);

                    conn.addRequest(requestBase);
                } else if (year.contains(KW30Year)) {
                    JSONArray jaTM = new JSONArray();
                    jaTM.add("2016" + "-" + DateTimeUtil.getShortDateString(startDate) + startTimeSurfix);
                    jaTM.add("2016" + "-" + DateTimeUtil.getShortDateString(endDate) + endTimeSurfix);

                    JSONObject joCriterias =new JSONObject();
                    joCriterias.put("STCD", STCD);
                    joCriterias.put("TM_12", jaTM);

                    JSONArray jaOrders =new JSONArray();
                    jaOrders.add("TM");

                    JSONObject joConditions =new JSONObject();
                    joConditions.put("criterias", joCriterias);
                    joConditions.put("orders", jaOrders);

                    request30Avg.addProperty("conditions", joConditions);

                    conn.addRequest(request30Avg);

                } else {
                    // The selection text itself becomes the year prefix here, so it must be a
                    // plain year for the timestamps to be well formed.
                    JSONArray jaTM = new JSONArray();
                    jaTM.add(year + "-" + DateTimeUtil.getShortDateString(startDate) + startTimeSurfix);
                    jaTM.add(year + "-" + DateTimeUtil.getShortDateString(endDate) + endTimeSurfix);

                    JSONObject joCriterias =new JSONObject();
                    joCriterias.put("STCD", STCD);
                    joCriterias.put("TM_12", jaTM);
                    joCriterias.put("TM_8", "00");

                    JSONArray jaOrders =new JSONArray();
                    jaOrders.add("TM");

                    JSONObject joConditions =new JSONObject();
                    joConditions.put("criterias", joCriterias);
                    joConditions.put("orders", jaOrders);

                    requestZ.addProperty("conditions", joConditions);

                    JSONArray jaTM2 = new JSONArray();
                    jaTM2.add(year + "-" + DateTimeUtil.getShortDateString(startDate));
                    jaTM2.add(year + "-" + DateTimeUtil.getShortDateString(endDate));

                    JSONObject joCriterias2 =new JSONObject();
                    joCriterias2.put("STCD", STCD);
                    joCriterias2.put("TM_12", jaTM);
                    joCriterias2.put("TM_8", "00");

                    JSONArray jaOrders2 =new JSONArray();
                    jaOrders2.add("TM");

                    JSONObject joConditions2 =new JSONObject();
                    joConditions2.put("criterias", joCriterias2);
                    joConditions2.put("orders", jaOrders2);

                    requestQ.addProperty("conditions", joConditions2);

                    // Only one of the two prepared requests is sent, chosen by station type.
                    if (stationType == StationModel.STATION_TYPE_RIVER) {
                        conn.addRequest(requestZ);
                    } else {
                        conn.addRequest(requestQ);
                    }
                }

                // Each branch above adds exactly one request, so this always starts the Conn.
                if (conn.getRequestCount() > 0) {
                    conn.startWithCallbacks(viewCallBack, new ModelCallback() {
                        @Override
                        public void handleResponse(List<YCResponse> respListOK) {
                            for (YCResponse response: respListOK) {

                                if (response.getInterfaceName().equals(requestBase.getInterfaceName())) {
                                    if (response.getData() != null) {
                                        // fastjson maps each element of the data array onto a
                                        // CommonZQModel.
                                        List<CommonZQModel> list = JSONArray.parseArray(response.getData(), CommonZQModel.class);

                                        if (list != null && list.size() > 0) {
                                            // The key is the first four characters of the first
                                            // record's TM, the year part of a YYYY-MM-DD HH:mm:ss
                                            // time, and every record in this response is stored
                                            // under it.
                                            String year = list.get(0).getAnyTM().substring(0, 4);

                                            for (CommonZQModel czqm: list) {
                                                // Keeps only records whose time contains 08:00:00,
                                                // so each day contributes at most its 08:00:00
                                                // reading.
                                                if (czqm.getAnyTM() != null && czqm.getAnyTM().contains("08:00:00")) {

                                                    ZQNode zqNode = new ZQNode();

                                                    // River stations use the fallback getters getAnyZ
                                                    // and getAnyQ; reservoirs map RZ to Z, INQ to Q and
                                                    // OTQ to Q2, the value DISPLAY_MODE_Q_OUT plots.
                                                    if (stationType == StationModel.STATION_TYPE_RIVER) {
                                                        Double Z = czqm.getAnyZ();
                                                        if (Z != null)
                                                            zqNode.setZ(Z);

                                                        Double Q = czqm.getAnyQ();
                                                        if (Q != null)
                                                            zqNode.setQ(Q);
                                                    } else {
                                                        Double Z = czqm.getRZ();
                                                        if (Z != null)
                                                            zqNode.setZ(Z);

                                                        Double Q = czqm.getINQ();
                                                        if (Q != null)
                                                            zqNode.setQ(Q);

                                                        Double Q2 = czqm.getOTQ();
                                                        if (Q2 != null)
                                                            zqNode.setQ2(Q2);
                                                    }

                                                    // A record whose month-day has no node in the window
                                                    // finds no index and is dropped.
                                                    Integer location = getLocationInDateValueList(czqm.getAnyTM());
                                                    if (location != null) {
                                                        dateValueList.get(location).setZQNode(year, zqNode);
                                                    }
                                                }
                                            }

                                            // Marked loaded only when the response had records; a
                                            // null or empty result leaves the year unloaded, so
                                            // the next queryData asks again.
                                            queriedYear.add(year);
                                        }
                                    }

                                } else if (response.getInterfaceName().equals(request30Avg.getInterfaceName())) {
                                    if (response.getData() != null) {
                                        List<CommonZQModel> list = JSONArray.parseArray(response.getData(), CommonZQModel.class);
                                        if (list != null && list.size() > 0) {
                                            String year = list.get(0).getAnyTM().substring(0, 4);

                                            // Unlike the station branch, every record is kept,
                                            // with no 08:00:00 filter.
                                            for (CommonZQModel czqm : list) {

                                                ZQNode zqNode = new ZQNode();

                                                Double Z = czqm.getAnyZ();
                                                if (Z != null)
                                                    zqNode.setZ(Z);

                                                Double Q = czqm.getAnyQ();
                                                if (Q != null)
                                                    zqNode.setQ(Q);

                                                Integer location = getLocationInDateValueList(czqm.getAnyTM());
                                                if (location != null) {
                                                    // Stored under KW30Year rather than the parsed year,
                                                    // so getLineNodeList(KW30Year) finds it.
                                                    dateValueList.get(location).setZQNode(KW30Year, zqNode);
                                                }
                                            }

                                            queriedYear.add(KW30Year);
                                        }
                                    }

                                } else if (response.getInterfaceName().equals(requestZ.getInterfaceName())) {
                                    if (response.getData() != null) {
                                        List<CommonZQModel> list = JSONArray.parseArray(response.getData(), CommonZQModel.class);
                                        if (list != null && list.size() > 0) {
                                            String year = list.get(0).getAnyTM().substring(0, 4);

                                            for (CommonZQModel czqm : list) {
                                                if (czqm.getAnyTM() != null && czqm.getAnyTM().contains("08:00:00")) {
                                                    ZQNode zqNode = new ZQNode();

                                                    if (stationType == StationModel.STATION_TYPE_RIVER) {
                                                        Double Z = czqm.getAnyZ();
                                                        if (Z != null)
                                                            zqNode.setZ(Z);

                                                        Double Q = czqm.getAnyQ();
                                                        if (Q != null)
                                                            zqNode.setQ(Q);
                                                    } else {
                                                        Double Z = czqm.getRZ();
                                                        if (Z != null)
                                                            zqNode.setZ(Z);

                                                        Double Q = czqm.getINQ();
                                                        if (Q != null)
                                                            zqNode.setQ(Q);

                                                        Double Q2 = czqm.getOTQ();
                                                        if (Q2 != null)
                                                            zqNode.setQ2(Q2);
                                                    }

                                                    Integer location = getLocationInDateValueList(czqm.getAnyTM());
                                                    if (location != null) {
                                                        dateValueList.get(location).setZQNode(year, zqNode);
                                                    }
                                                }
                                            }

                                            queriedYear.add(year);
                                        }
                                    }

                                } else if (response.getInterfaceName().equals(requestQ.getInterfaceName())) {
                                    if (response.getData() != null) {
                                        List<CommonZQModel> list = JSONArray.parseArray(response.getData(), CommonZQModel.class);
                                        if (list != null && list.size() > 0) {
                                            String year = list.get(0).getAnyTM().substring(0, 4);

                                            for (CommonZQModel czqm: list) {
                                                if (czqm.getAnyTM() != null && czqm.getAnyTM().contains("08:00:00")) {
                                                    ZQNode zqNode = new ZQNode();

                                                    if (stationType == StationModel.STATION_TYPE_RIVER) {
                                                        Double Z = czqm.getAnyZ();
                                                        if (Z != null)
                                                            zqNode.setZ(Z);

                                                        Double Q = czqm.getAnyQ();
                                                        if (Q != null)
                                                            zqNode.setQ(Q);
                                                    } else {
                                                        Double Z = czqm.getRZ();
                                                        if (Z != null)
                                                            zqNode.setZ(Z);

                                                        Double Q = czqm.getINQ();
                                                        if (Q != null)
                                                            zqNode.setQ(Q);

                                                        Double Q2 = czqm.getOTQ();
                                                        if (Q2 != null)
                                                            zqNode.setQ2(Q2);
                                                    }

                                                    Integer location = getLocationInDateValueList(czqm.getAnyTM());
                                                    if (location != null) {
                                                        dateValueList.get(location).setZQNode(year, zqNode);
                                                    }
                                                }
                                            }

                                            queriedYear.add(year);
                                        }
                                    }

                                }
                            }

                            // Called once all responses of this Conn are filed, so the view can
                            // redraw from dateValueList.
                            viewCallBack.onSuccess();
                        }

                        @Override
                        public void handleErrorResponse(List<YCResponse> respListError) {
                            // No state changes on error, so the year stays out of queriedYear and
                            // a later queryData retries it.
                            viewCallBack.onFailure("");
                        }
                    });
                }
            }
        }
    }

    private Integer getLocationInDateValueList(String date) {
        // Takes characters 5 to 9 of the time; for YYYY-MM-DD HH:mm:ss that is MM-DD, which
        // matches a node only if getShortDateString wrote the same text. The time must be at least
        // ten characters long.
        date = date.substring(5, 10);

        // Linear scan returning the first matching index, or null when no day matches; it runs
        // once per record, so cost grows with records times days.
        for(int i=0; i<dateValueList.size(); i++) {
            if (dateValueList.get(i).getDate().equals(date))
                return i;
        }

        return null;
    }
}
