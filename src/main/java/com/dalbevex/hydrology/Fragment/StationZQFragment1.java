/*
 * Shows a station's water-level and flow history, plus any selected forecast, as a chart and a
 * table with the newest rows first, for river, ZZ and reservoir stations. A chosen time range, or
 * the default set in onActivityCreated, goes through onDoubleTimeSelect to initData. initData
 * loads station info and asks activity.manager for observations at the current density.
 * requestZQCallback then calls getForecastsAvaliable, which may fetch one forecast before fillUI
 * runs. fillUI hands off to riverDataProcess or reservoirDataProcess, which turn the manager's
 * lists into dataMap, line and limit-line descriptors and two time-label maps, then rebuild the
 * chart, adapter and max/min labels. The filter dialog later toggles those same descriptors by
 * button index, and chart taps map back to a table row through MyOnChartSelectedListener.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Activity.StationZQActivity;
import com.dalbevex.hydrology.Adapter.WaterlevelAndFlowAdapter;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.ForecastModel;
import com.dalbevex.hydrology.Model.ForecastsAvaliableModel;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.RiverFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.FilterDialog;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.YcChart.Model.HGLineDesc;
import com.galbenia.YcChart.Model.LimitLineDesc;
import com.galbenia.YcChart.Model.NodeDataSet;
import com.galbenia.YcChart.MpCharManager;
import com.galbenia.YcChart.MpChart.HGLine;
import com.galbenia.YcChart.MpChart.MpChatData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The fragment listens for clicks, the two-date picker and the filter dialog itself. All loaded
 * data lives in fields shared by those callbacks and the processing methods, so a callback always
 * works on whatever the last processing pass built.
 */
public class StationZQFragment1 extends BaseFragment implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener, FilterDialog.FilterDialogCallback {

    private final String timeFormat = "yyyy-MM-dd HH:mm";

    /**
     * Host activity. It supplies stationType, stationCode, stationName and an optional preset
     * range, and its manager holds each response in fields once the matching callback fires.
     */
    StationDetailActivity activity;

    // 测站类型
    int stationType = StationModel.STATION_TYPE_RIVER;
    // 测站信息
    StationModel stationModel;
    //河道
    List<StationDetailRiverZQModel> riverZQModels;
    /**
     * Presence flags that enable lines and filter buttons. Each is set only when an observed value
     * is positive. The processing methods never clear them, so once true they stay true through
     * later range or density reloads of this fragment. hasQ1 is the reservoir outflow flag, and
     * hasQMS marks river flows whose MSQMT is not "1".
     */
    boolean hasZ = false;
    boolean hasQ = false;
    boolean hasQ1 = false;
    boolean hasQMS = false;

    /*警戒水位*/
    Double WRZ;
    /*保证水位*/
    Double GRZ;
    /*历史最高水位*/
    Double OBHTZ;
    /*历史最低水位*/
    Double HLZ;

    /*水库*/
    List<StationDetailReservoirZQModel> reservoirZQModels;

    // 用于列表展示(河道)
    List<StationDetailRiverZQModel> riverZQModelsForListView;
    // 用于列表展示(河道预报)
    List<StationDetailRiverZQModel> riverZQModelsForecastForListView;
    // 用于列表展示(水库)
    List<StationDetailReservoirZQModel> reservoirZQModelsForListView;
    // 用于列表展示(水库预报)
    List<StationDetailReservoirZQModel> reservoirZQModelsForecastForListView;

    /*水库特征值*/
    Double floodZ;
    /**
     * Like floodZ, each non-null value becomes a hidden limit line and enables one filter button:
     * DAMEL is index 4, DSFLZ 5, HHRZ 6 and CKFLZ 7.
     */
    Double DAMEL;
    Double DSFLZ;
    Double HHRZ;
    Double CKFLZ;

    /**
     * Characteristic-value records taken from stationModel during processing. They stay null, and
     * their limit lines are absent, while station info has not arrived.
     */
    ReservoirFCCHB reservoirFCCHB;
    RiverFCCHB riverFCCHB;

    /**
     * Draws the chart inside llChartContainer. It also converts time strings to and from
     * milliseconds and exposes the drawn lines and the x-label map the taps use.
     */
    MpCharManager mpCharManager;
    LinearLayout llChartContainer;
    Button btnTimeStart;
    Button btnTimeEnd;
    /**
     * One picker serves both time buttons; its result arrives in onDoubleTimeSelect.
     */
    DoubleTimePickerView timePickerView;
    LinearLayout llFullScreen;
    LinearLayout llFilter;
    /**
     * Rebuilt on every processing pass and on every forecast toggle. It receives lengthData so it
     * can tell observed rows from forecast rows.
     */
    WaterlevelAndFlowAdapter adapter;

    /**
     * The maps inside this object are the same instances as the fields below. Flipping isHidden on
     * a descriptor and calling setData again therefore redraws with the change, without rebuilding
     * anything.
     */
    MpChatData mpChatData;
    HashMap<String, HGLineDesc> hgLineDescMap;
    HashMap<String, LimitLineDesc> limitLineMap;
    /**
     * Chart points keyed by millisecond timestamp and kept sorted by the TreeMap. A later put at
     * the same timestamp replaces the earlier node, so a forecast at an observed time overwrites
     * that observation's values.
     */
    TreeMap<Long, NodeDataSet> dataMap;
    /**
     * Both maps run from minutes since the epoch to a point index. timeLabelMap holds observed
     * points only, while timeLabelMapHasForecast also holds forecast points numbered after them.
     * The chart gets the second map unless both forecast lines are hidden.
     */
    TreeMap<Integer, Integer> timeLabelMap;
    TreeMap<Integer, Integer> timeLabelMapHasForecast;

    ListView lvData;
    /**
     * Count of observed records returned, including records skipped for a missing or unparsable
     * time. An index at or above this value marks a forecast, both in chart taps and in the
     * adapter.
     */
    int lengthData;

    /**
     * Enabled state of the ten filter buttons. The indexes mean the same as the tag in
     * onFilterDialogCheckedChanged, with 8 for forecast stage and 9 for forecast flow.
     */
    boolean[] filterButtonEnable;
    FilterDialog filterDialog;

    /**
     * Current query range. dateEnd is also the cutoff that decides which forecast points are kept.
     */
    Date dateStart, dateEnd;
    /**
     * Table row that the last chart tap highlighted and scrolled to.
     */
    int highlightIndex;

    LinearLayout llReservoirListViewTitle, llRiverListViewTitle;

    TextView tvZ, tvQ1, tvQ2, tvTM, tvQLabel1, tvQLabel2;
    TextView tvMaxZ, tvMinZ, tvMaxQ, tvMinQ, tvMaxQLabel, tvMinQLabel;
    /**
     * Density passed to the dialog and read by initData. A value of 0 uses the plain ZQ query, 1
     * uses getDataFnm at HIGH_DENSITY, and any other value sends no observation request.
     */
    int tag = 1;

    StationManager stationManager;
    DisplayUtil displayUtil;

    /**
     * Shared by initData and onDataDensity. The observations are already in activity.manager when
     * onSuccess runs, and the forecast lookup follows, which in turn ends in fillUI.
     */
    ViewCallBack requestZQCallback = new ViewCallBack() {
        @Override
        public void onSuccess() {
            progressHide();
            getForecastsAvaliable();
        }

        @Override
        public void onFailure(String errorMsg) {
            // On failure only the message is shown; the chart and table keep whatever the previous
            // load drew.
            progressHide();
            makeToast(errorMsg);
        }
    };

    /**
     * Maps each isReal forecast element to its position after the observed records (lengthData +
     * n). It is rebuilt on every processing pass.
     */
    Map<Object, Integer> indexProjection;
    /**
     * forecasts is the list from getForecastsAvaliable, and selectForecast is an index into it,
     * with -1 meaning none is selected. forecastModels holds the selected forecast's points; null
     * means no forecast is drawn.
     */
    ArrayList<ForecastModel> forecasts;
    List<StationDetailRiverZQModel> forecastModels;
    /**
     * fillUI clears both flags before each pass, so they describe only the forecast being drawn
     * now.
     */
    boolean hasForecastZ = false;
    boolean hasForecastQ = false;
    int selectForecast = -1;

    @Override
    protected int setContentView() {
        return R.layout.fragment_station_zq;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the fragment to be hosted by StationDetailActivity.
        activity = (StationDetailActivity) getActivity();
        stationType = activity.stationType;
        displayUtil = new DisplayUtil(getActivity());
        stationManager = new StationManager();
        // Each creation starts at high density with no forecast selected.
        tag = 1;
        selectForecast = -1;
        // initUI must run first, because onDoubleTimeSelect below writes the time-button labels.
        initUI();
        if (activity.byPassStartTime != null && activity.byPassEndTime != null) {
            this.dateStart = activity.byPassStartTime;
            this.dateEnd = activity.byPassEndTime;
        } else {
            // Default range in GMT+8: the end is the next whole hour, and the start is 08:00 ten
            // days before. For example, at 14:35 the end is 15:00 today and the start is 08:00 ten
            // days earlier.
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, 1);
            dateEnd = c.getTime();
            c.add(Calendar.DATE, -10);
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
        }
        // Passing a null picker reuses the selection path, which labels the buttons and starts the
        // first load.
        onDoubleTimeSelect(null, dateStart, dateEnd);
        // The presence flags start false for this fragment; the processing passes set them from
        // the responses.
        hasQ1 = false;
        hasQ = false;
        hasZ = false;
        hasQMS = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed and dropped so that showFilterDialog builds a fresh one. While
        // it is null, fillUI also skips the dialog update.
        if (filterDialog != null) {
            filterDialog.dismiss();
            filterDialog = null;
        }
    }

    /**
     * Finds the views, wires the listeners and sets labels by station type. Types other than
     * river, ZZ and reservoir keep the layout's own text and show neither table title.
     */
    private void initUI() {
        llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_chartContainer);

        btnTimeStart = (Button) findViewById(R.id.Button_StationZQFragment_timeStart);
        btnTimeStart.setOnClickListener(this);

        btnTimeEnd = (Button) findViewById(R.id.Button_StationZQFragment_timeEnd);
        btnTimeEnd.setOnClickListener(this);

        llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_filter);
        llFilter.setOnClickListener(this);

        // Type.ALL is passed to the picker so the range can be chosen down to date and time; the
        // choice comes back through this fragment's onDoubleTimeSelect.
        timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);

        llRiverListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_riverListViewTitleLayout);
        llRiverListViewTitle.setVisibility(stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ ? View.VISIBLE : View.GONE);

        llReservoirListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_reservoirListViewTitleLayout);
        llReservoirListViewTitle.setVisibility(stationType == StationModel.STATION_TYPE_RESERVOIR ? View.VISIBLE : View.GONE);

        // 列表展示
        lvData = (ListView) findViewById(R.id.ListView_StationZQFragment_data);

        // 筛选默认值
        filterButtonEnable = new boolean[]{true, true, true, false, false, false, false, false, false, false};

        // 实时信息TextView
        tvZ = (TextView) findViewById(R.id.TextView_StationZQFragment_Z);
        tvQ1 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q1);
        tvQ2 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q2);
        tvQLabel1 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel1);
        tvQLabel2 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel2);
        tvTM = (TextView) findViewById(R.id.TextView_StationZQFragment_TM);
        // River and ZZ stations show a single flow, so the second flow label and value are hidden.
        // Reservoirs use both, for inflow and outflow.
        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
            tvQLabel1.setText("流量:");
            tvQLabel2.setVisibility(View.GONE);
            tvQ2.setVisibility(View.GONE);
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            tvQLabel1.setText("入库流量:");
            tvQLabel2.setText("出库流量:");
        }

        // 最大\最小值TextView
        tvMaxZ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxZ);
        tvMinZ = (TextView) findViewById(R.id.TextView_StationZQFragment_minZ);
        tvMaxQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQlabel);
        tvMaxQ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQ);
        tvMinQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_minQlabel);
        tvMinQ = (TextView) findViewById(R.id.TextView_StationZQFragment_minQ);
        // The max/min flow labels follow the same split. For reservoirs they refer to inflow,
        // matching the INQ line the statistics are read from.
        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
            tvMaxQLabel.setText("最大流量:");
            tvMinQLabel.setText("最小流量:");
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            tvMaxQLabel.setText("最大入库流量:");
            tvMinQLabel.setText("最小入库流量:");
        }

        llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_fullScreen);
        // The full-screen control opens StationZQActivity with the current range; see onClick.
        llFullScreen.setOnClickListener(this);

        // Needs llChartContainer, so it is created after the views are found.
        mpCharManager = new MpCharManager(activity, llChartContainer);
    }

    /**
     * Issues two requests. The first loads station info into stationModel, which the processing
     * passes read for characteristic lines. The second is the observation query chosen by tag and
     * station type. Limit lines appear only if stationModel is already set when a processing pass
     * runs.
     */
    private void initData() {
        //测站信息
        stationManager.queryOneStation(activity.stationCode, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                stationModel = stationManager.oneStationModel;
            }


            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                makeToast(errorMsg);
            }
        });
        // 水位流量
        if (YCTool.isStringNull(activity.stationCode)) {
            // Without a station code no observation request is made and nothing is redrawn.
            makeToast("站点资料获取失败，请稍后重试。");
        } else {
            // The indicator is hidden by whichever callback finishes; both this request's callback
            // and the station-info callback call progressHide.
            progressShow("加载中" , true);
            if (tag == 0) {//0 直接请求
                if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {// 河道站
                    activity.manager.getRiverStationZQ(activity.stationCode, dateStart, dateEnd, requestZQCallback);
                } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {// 水库站
                    activity.manager.getReservoirtationZQ(activity.stationCode, dateStart, dateEnd, requestZQCallback);
                }
            } else if (tag == 1) {//1 高精度请求
                if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {// 河道站
                    activity.manager.getDataFnm(StationDetailManager.RIVER_INTERFACE,
                            StationDetailManager.HIGH_DENSITY, activity.stationCode, dateStart, dateEnd, requestZQCallback);
                } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {// 水库站
                    activity.manager.getDataFnm(StationDetailManager.RESERVOIR_INTERFACE,
                            StationDetailManager.HIGH_DENSITY, activity.stationCode, dateStart, dateEnd, requestZQCallback);
                }
            }
        }
    }

    /**
     * Runs after every successful observation load. It finds which forecasts exist for the station
     * and draws either with the active one or without any.
     */
    private void getForecastsAvaliable() {
        // Cleared first, so a failed lookup cannot leave a forecast from an earlier range in the
        // chart.
        forecasts = null;
        forecastModels = null;
        activity.manager.getForecastsAvaliable(activity.stationCode, new ViewCallBack() {
            @Override
            public void onSuccess() {
                ForecastsAvaliableModel forecastsAvaliableModel = activity.manager.forecastsAvaliableModel;
                forecasts = forecastsAvaliableModel.getForecasts();
                boolean isHasF = false;
                if (forecasts != null && forecasts.size() > 0){
                    // Takes the first forecast whose active is 1. For example, with active values
                    // [0, 1, 1], index 1 is selected and its data fetched; fillUI then runs from
                    // that fetch instead of here.
                    for (int i = 0; i < forecasts.size(); i++){
                        ForecastModel forecastModel = forecasts.get(i);
                        Integer active = forecastModel.active;
                        if (active == 1){
                            selectForecast = i;
                            String fymdh = forecastModel.getFymdh();
                            String unitname = forecastModel.getUnitname();
                            getForecastByUnit(unitname, fymdh);
                            isHasF = true;
                            break;
                        }
                    }
                }
                // With no active forecast, or an empty or null list, the observations are drawn at
                // once.
                if (!isHasF){
                    fillUI();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // If the lookup fails, the observations are still drawn, just without a forecast.
                fillUI();
            }
        });
    }

    /**
     * Fetches the points of one forecast, identified by unit name and issue time, and redraws with
     * them. On failure forecastModels stays null and the observations are redrawn without it.
     */
    private void getForecastByUnit(String UNITNAME, String FYMDH) {
        forecastModels = null;
        activity.manager.getForecastByUnit(activity.stationCode, UNITNAME, FYMDH, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The points are read from the manager field that the request fills before calling
                // onSuccess.
                forecastModels = activity.manager.forecastdataList;
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                fillUI();
            }
        });
    }

    /**
     * Single redraw entry point, used after the forecast lookup, after a forecast fetch and when a
     * forecast is cleared. It rebuilds everything from the manager's current lists.
     */
    private void fillUI() {
        hasForecastQ = false;
        hasForecastZ = false;
        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {// 河道站
            riverDataProcess();
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {// 水库站
            reservoirDataProcess();
        }
        // If the dialog exists, only the forecast buttons are refreshed, since forecast
        // availability is what changes when a forecast is picked or cleared.
        if (filterButtonEnable != null && filterButtonEnable.length >= 10 && filterDialog != null){
           filterButtonEnable[8] = hasForecastZ;
           filterButtonEnable[9] = hasForecastQ;
           filterDialog.setButtonEnable(filterButtonEnable);
        }
    }

    /**
     * Builds everything from activity.manager.riverZQModels. With a null or empty list nothing is
     * touched, and the previous chart, table and labels remain. Observed records go to series Z, Q
     * or QMSQMT, forecasts go to ZF and QF, and characteristic levels become hidden limit lines;
     * then the chart, adapter and max/min texts are rebuilt.
     */
    private void riverDataProcess() {
        riverZQModels = activity.manager.riverZQModels;
        if (riverZQModels != null && riverZQModels.size() >= 1) {
            lengthData = riverZQModels.size();

            riverZQModelsForListView = new ArrayList<>();
            riverZQModelsForecastForListView = new ArrayList<>();

            mpChatData = new MpChatData();

            limitLineMap = new HashMap<>();
            // stationModel is null until the station-info request succeeds, and then no limit
            // lines are added.
            if (stationModel != null) {

                riverFCCHB = stationModel.getRiverFcchb();
                if (riverFCCHB != null) {
                    WRZ = riverFCCHB.getWRZ();
                    GRZ = riverFCCHB.getGRZ();
                    OBHTZ = riverFCCHB.getOBHTZ();
                    HLZ = riverFCCHB.getHLZ();

                    // Limit lines start hidden; filter buttons 3, 4, 6 and 7 show them.
                    if (WRZ != null) {
                        LimitLineDesc WRZLimitLineDesc = new LimitLineDesc();
                        WRZLimitLineDesc.data = WRZ;
                        WRZLimitLineDesc.dataKey = "WRZ";
                        WRZLimitLineDesc.lable = "警戒水位" + WRZ;
                        WRZLimitLineDesc.isHidden = true;
                        WRZLimitLineDesc.LineType = HGLineDesc.PROCESS_INE_Z;
                        WRZLimitLineDesc.color = res.getColor(R.color.orange);
                        limitLineMap.put(WRZLimitLineDesc.dataKey, WRZLimitLineDesc);
                    }

                    if (GRZ != null) {
                        LimitLineDesc GRZLimitLineDesc = new LimitLineDesc();
                        GRZLimitLineDesc.data = GRZ;
                        GRZLimitLineDesc.dataKey = "GRZ";
                        GRZLimitLineDesc.lable = "保证水位" + GRZ;
                        GRZLimitLineDesc.isHidden = true;
                        GRZLimitLineDesc.LineType = HGLineDesc.PROCESS_INE_Z;
                        GRZLimitLineDesc.color = res.getColor(R.color.theme_green);
                        limitLineMap.put(GRZLimitLineDesc.dataKey, GRZLimitLineDesc);
                    }

                    if (OBHTZ != null) {
                        LimitLineDesc OBHTZLimitLineDesc = new LimitLineDesc();
                        OBHTZLimitLineDesc.data = OBHTZ;
                        OBHTZLimitLineDesc.dataKey = "OBHTZ";
                        OBHTZLimitLineDesc.lable = "历史最高水位" + OBHTZ;
                        OBHTZLimitLineDesc.isHidden = true;
                        OBHTZLimitLineDesc.LineType = HGLineDesc.PROCESS_INE_Z;
                        OBHTZLimitLineDesc.color = res.getColor(R.color.pink);
                        limitLineMap.put(OBHTZLimitLineDesc.dataKey, OBHTZLimitLineDesc);
                    }

                    if (HLZ != null) {
                        LimitLineDesc HLZLimitLineDesc = new LimitLineDesc();
                        HLZLimitLineDesc.data = HLZ;
                        HLZLimitLineDesc.dataKey = "HLZ";
                        HLZLimitLineDesc.lable = "历史最低水位" + HLZ;
                        HLZLimitLineDesc.isHidden = true;
                        HLZLimitLineDesc.LineType = HGLineDesc.PROCESS_INE_Z;
                        HLZLimitLineDesc.color = res.getColor(R.color.purple);
                        limitLineMap.put(HLZLimitLineDesc.dataKey, HLZLimitLineDesc);
                    }

                }

            }

            // Fresh maps on each pass, so points and descriptors from an earlier range or forecast
            // do not carry over.
            dataMap = new TreeMap<>();
            hgLineDescMap = new HashMap<>();

            timeLabelMap = new TreeMap<>();
            timeLabelMapHasForecast = new TreeMap<>();
            // The table gets every record, timed or not, inserted at the front, so it holds the
            // records in reverse source order. Only records with a parsable time reach the chart.
            for (int i = 0; i < lengthData; i++) {
                StationDetailRiverZQModel element = riverZQModels.get(i);
                /*ListView列表数据*/
                riverZQModelsForListView.add(0, element);
                String tm = element.getTM();
                if (!TextUtils.isEmpty(tm)) {
                    long longTm = mpCharManager.dateToTimestamp(tm);
                    // A dateToTimestamp result of 0 is treated as unparsable, and no chart point
                    // is made.
                    if (longTm != 0) {
                        Double Z = element.getZ();
                        // Only positive values set the flags. Zero or negative values are still
                        // plotted, but on their own they leave the line disabled.
                        if (Z != null && Z > 0) {
                            hasZ = true;
                        }
                        Double Q = element.getQ();
                        if (Q != null && Q > 0) {
                            hasQ = true;
                        }

                        NodeDataSet nodeDataSet = new NodeDataSet();
                        HashMap<String, Double> nodeTypeMap = new HashMap<>();
                        nodeDataSet.tmLong = longTm;
                        nodeDataSet.tm = tm;

                        if (Z != null) {
                            nodeTypeMap.put("Z", Z);
                        }

                        // Each flow goes to exactly one series. An MSQMT that is empty or "1"
                        // after trimming puts the flow in Q; any other value puts it in QMSQMT.
                        // For example, MSQMT "2" with Q 15.0 adds QMSQMT=15.0 and sets hasQMS.
                        String msqmt = element.getMSQMT();
                        if (!TextUtils.isEmpty(msqmt) && !"1".equals(msqmt.trim())) {
                            if (Q != null) {
                                nodeTypeMap.put("QMSQMT", Q);
                                hasQMS = true;
                            }
                        }

                        if (Q != null && (TextUtils.isEmpty(msqmt) || "1".equals(msqmt.trim()))) {
                            nodeTypeMap.put("Q", Q);
                        }

                        nodeDataSet.nodeTypeMap = nodeTypeMap;
                        dataMap.put(longTm, nodeDataSet);

                        /*图表的X轴标签*/
                        int tmInt = (int) ((longTm / 1000) / 60);
                        timeLabelMap.put(tmInt, i);
                        timeLabelMapHasForecast.put(tmInt, i);
                    }
                }
            }
            /*预报*/
            indexProjection = new HashMap<>();
            // realPosition counts the isReal forecasts placed in the table, and timeIndex counts
            // every forecast placed in the chart.
            int realPosition = 0;
            int timeIndex = 0;

            // With no end date, dateMill stays 0 and every timed forecast is kept. Otherwise only
            // forecasts at or after dateEnd are used, so they extend the chart past the observed
            // window.
            long dateMill = 0;
            if (dateEnd != null) {
                dateMill = dateEnd.getTime();
            }
            if (forecastModels != null){
                for (int i = 0; i < forecastModels.size(); i++) {
                    StationDetailRiverZQModel element = forecastModels.get(i);
                    // The forecast time comes from YMDH. Copying it into TM lets the same parsing,
                    // and the adapter's time field, apply to forecast rows.
                    element.setTM(element.getYMDH());
                    String tm = element.getTM();
                    if (!TextUtils.isEmpty(tm)) {
                        long longtm = mpCharManager.dateToTimestamp(tm);
                        if (longtm != 0 && (dateMill == 0 || longtm >= dateMill)) {
                            /*列表绑定预报*/
                            Boolean isReal = element.getIsReal();
                            // Only isReal forecasts appear in the table, while all kept forecasts
                            // are charted. The first table forecast is mapped to lengthData, the
                            // next to lengthData + 1.
                            if (isReal != null && isReal){
                                indexProjection.put(element, lengthData + realPosition);
                                realPosition++;
                                riverZQModelsForecastForListView.add(0, element);
                            }
                            /*图表绑定预报*/
                            Double Z = element.getZ();
                            if (Z != null && Z > 0) {
                                hasForecastZ = true;
                            }
                            Double Q = element.getQ();
                            if (Q != null && Q > 0) {
                                hasForecastQ = true;
                            }
                            NodeDataSet nodeDataSet = new NodeDataSet();
                            HashMap<String, Double> nodeTypeMap = new HashMap<>();
                            nodeDataSet.tmLong = longtm;
                            nodeDataSet.tm = tm;
                            // Forecast values go under their own keys, ZF and QF, so they draw as
                            // separate lines from the observed Z and Q.
                            if (Z != null) {
                                nodeTypeMap.put("ZF", Z);
                            }
                            if (Q != null) {
                                nodeTypeMap.put("QF", Q);
                            }
                            nodeDataSet.nodeTypeMap = nodeTypeMap;
                            dataMap.put(longtm, nodeDataSet);
                            int tmInt = (int) ((longtm / 1000) / 60);
                            // Forecast x indexes of table rows continue after the observed ones. For
                            // example, with 5 observed records and 3 isReal forecasts, they get 5, 6 and 7.
                            // A forecast without a table row gets an index past every row, so a tap still
                            // shows its values and highlights no row.
                            Integer position = indexProjection.get(element);
                            timeLabelMapHasForecast.put(tmInt, position != null ? position : lengthData + forecastModels.size() + timeIndex);
                            timeIndex++;
                        }
                    }
                }
            }

            // Each line descriptor is enabled by its presence flag and starts visible; the filter
            // dialog hides it later by its dataKey.
            HGLineDesc ZhgLineDesc = new HGLineDesc();
            ZhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Z;
            ZhgLineDesc.dataKey = "Z";
            ZhgLineDesc.isForecast = false;
            ZhgLineDesc.isHidden = false;
            ZhgLineDesc.isEnabled = hasZ;
            ZhgLineDesc.color = res.getColor(R.color.theme_red);
            hgLineDescMap.put(ZhgLineDesc.dataKey, ZhgLineDesc);

            HGLineDesc QhgLineDesc = new HGLineDesc();
            QhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Q;
            QhgLineDesc.dataKey = "Q";
            QhgLineDesc.isForecast = false;
            QhgLineDesc.isHidden = false;
            QhgLineDesc.isEnabled = hasQ;
            QhgLineDesc.color = res.getColor(R.color.theme_blue);
            hgLineDescMap.put(QhgLineDesc.dataKey, QhgLineDesc);

            HGLineDesc QMSQMThgLineDesc = new HGLineDesc();
            QMSQMThgLineDesc.lineType = HGLineDesc.PROCESS_INE_Q;
            QMSQMThgLineDesc.dataKey = "QMSQMT";
            QMSQMThgLineDesc.isForecast = false;
            QMSQMThgLineDesc.isHidden = false;
            // Drawn as circles with zero line width, so these flows appear as separate points
            // rather than a connected line.
            QMSQMThgLineDesc.isDrawCircle = true;
            QMSQMThgLineDesc.isEnabled = hasQMS;
            QMSQMThgLineDesc.lineWidth = 0f;
            QMSQMThgLineDesc.color = res.getColor(R.color.line_cicle);
            hgLineDescMap.put(QMSQMThgLineDesc.dataKey, QMSQMThgLineDesc);

            HGLineDesc ZFhgLineDesc = new HGLineDesc();
            ZFhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Z;
            ZFhgLineDesc.dataKey = "ZF";
            ZFhgLineDesc.isForecast = true;
            ZFhgLineDesc.isHidden = false;
            ZFhgLineDesc.isEnabled = hasForecastZ;
            ZFhgLineDesc.color = res.getColor(R.color.theme_red);
            hgLineDescMap.put(ZFhgLineDesc.dataKey, ZFhgLineDesc);

            HGLineDesc QFhgLineDesc = new HGLineDesc();
            QFhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Q;
            QFhgLineDesc.dataKey = "QF";
            QFhgLineDesc.isForecast = true;
            QFhgLineDesc.isHidden = false;
            QFhgLineDesc.isEnabled = hasForecastQ;
            QFhgLineDesc.color = res.getColor(R.color.theme_blue);
            hgLineDescMap.put(QFhgLineDesc.dataKey, QFhgLineDesc);

            // These assignments hand the chart the same map instances that the filter callbacks
            // later mutate.
            mpChatData.dataMap = dataMap;
            mpChatData.hgLineDescMap = hgLineDescMap;
            mpChatData.limitLineMap = limitLineMap;
            // The chart starts with the forecast-aware label map. onFilterDialogCheckedChanged
            // switches to timeLabelMap when both forecast lines are hidden.
            mpCharManager.setData(mpChatData,timeLabelMapHasForecast);
            // A new listener is set on every pass; it reads the fields as they stand at tap time.
            mpCharManager.setOnChartSelectedListener(new MyOnChartSelectedListener());

            // Forecast rows go above the observed rows. Scrolling to a position equal to the
            // forecast count brings the first observed row to the top.
            riverZQModelsForListView.addAll(0, riverZQModelsForecastForListView);
            adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, riverZQModelsForListView, lengthData);
            lvData.setAdapter(adapter);
            lvData.setSelection(riverZQModelsForecastForListView.size());

            // Read after setData, so the lines and their extremes reflect the data just set.
            HashMap<String, HGLine> hgLineMap = mpCharManager.getHgLineMap();
            if (hgLineMap != null && hgLineMap.size() > 0) {

                HGLine zHgLine = hgLineMap.get("Z");
                if (zHgLine != null) {
                    double valueMax = zHgLine.getValueMax();
                    String valueMaxTM = zHgLine.getValueMaxTM();

                    double valueMin = zHgLine.getValueMin();
                    String valueMinTM = zHgLine.getValueMinTM();

                    String maxTime = "-";
                    String minTime = "-";
                    if (!YCTool.isStringNull(valueMaxTM)) {
                        // Cuts the first five and the last three characters. For a time written as
                        // yyyy-MM-dd HH:mm:ss, this leaves MM-dd HH:mm.
                        maxTime = valueMaxTM.substring(5, valueMaxTM.length() - 3);
                    }
                    if (!YCTool.isStringNull(valueMinTM)) {
                        minTime = valueMinTM.substring(5, valueMinTM.length() - 3);
                    }

                    // A maximum that is not above a tiny positive value shows a dash, and so does
                    // a minimum of 1e10 or more.
                    if (valueMax > 0.0000000001f) {
                        tvMaxZ.setText(BaseData.getZ(valueMax) + "m(" + maxTime + ")");
                    } else {
                        tvMaxZ.setText(" - ");
                    }
                    if (valueMin < 10000000000d) {
                        tvMinZ.setText(BaseData.getZ(valueMin) + "m(" + minTime + ")");
                    } else {
                        tvMinZ.setText(" - ");
                    }
                }

                // The flow statistics use only the observed Q series, so flows filed under QMSQMT
                // and forecast flows are not counted.
                HGLine qHgLine = hgLineMap.get("Q");
                if (qHgLine != null) {
                    double valueMax = qHgLine.getValueMax();
                    String valueMaxTM = qHgLine.getValueMaxTM();

                    double valueMin = qHgLine.getValueMin();
                    String valueMinTM = qHgLine.getValueMinTM();

                    String maxTime = "-";
                    String minTime = "-";
                    if (!YCTool.isStringNull(valueMaxTM)) {
                        maxTime = valueMaxTM.substring(5, valueMaxTM.length() - 3);
                    }
                    if (!YCTool.isStringNull(valueMinTM)) {
                        minTime = valueMinTM.substring(5, valueMinTM.length() - 3);
                    }

                    if (valueMax > 0.0000000001f) {
                        tvMaxQ.setText(BaseData.getQ(valueMax) + "m³/s(" + maxTime + ")");
                    } else {
                        tvMaxQ.setText(" - ");
                    }

                    if (valueMin < 10000000000d) {
                        tvMinQ.setText(BaseData.getQ(valueMin) + "m³/s(" + minTime + ")");
                    } else {
                        tvMinQ.setText(" - ");
                    }
                }

            }
        }
    }

    /**
     * Follows the same flow as riverDataProcess, but over activity.manager.reservoirZQModels, with
     * series RZ, INQ and OTQ and the reservoir characteristic levels. Forecasts still arrive as
     * river models and are copied into reservoir models for the table.
     */
    private void reservoirDataProcess() {
        reservoirZQModels = activity.manager.reservoirZQModels;
        // With a null or empty list, the previous chart, table and labels remain unchanged.
        if (reservoirZQModels != null && reservoirZQModels.size() >= 1) {
            lengthData = reservoirZQModels.size();
            reservoirZQModelsForListView = new ArrayList<>();
            reservoirZQModelsForecastForListView = new ArrayList<>();

            mpChatData = new MpChatData();

            limitLineMap = new HashMap<>();
            if (stationModel != null) {

                reservoirFCCHB = stationModel.getRsvrFcchb();
                if (reservoirFCCHB != null) {
                    // The flood-limit level is read from stationModel rather than from the
                    // reservoir record, but only when that record exists.
                    floodZ = stationModel.getCurrentFSLTDZvalue();
                    DAMEL = reservoirFCCHB.getDAMEL();
                    DSFLZ = reservoirFCCHB.getDSFLZ();
                    CKFLZ = reservoirFCCHB.getCKFLZ();
                    HHRZ = reservoirFCCHB.getHHRZ();

                    // Every reservoir limit line starts hidden; filter buttons 3 to 7 show them.
                    if (floodZ != null) {
                        LimitLineDesc floodZLimitLineDesc = new LimitLineDesc();
                        floodZLimitLineDesc.data = floodZ;
                        floodZLimitLineDesc.dataKey = "floodZ";
                        floodZLimitLineDesc.lable = "汛限水位" + floodZ;
                        floodZLimitLineDesc.isHidden = true;
                        floodZLimitLineDesc.LineType = HGLineDesc.PROCESS_INE_Z;
                        floodZLimitLineDesc.color = res.getColor(R.color.orange);
                        limitLineMap.put(floodZLimitLineDesc.dataKey, floodZLimitLineDesc);
                    }

                    if (DAMEL != null) {
                        LimitLineDesc DAMELLimitLineDesc = new LimitLineDesc();
                        DAMELLimitLineDesc.data = DAMEL;
                        DAMELLimitLineDesc.dataKey = "DAMEL";
                        DAMELLimitLineDesc.lable = "坝顶高程" + DAMEL;
                        DAMELLimitLineDesc.isHidden = true;
                        DAMELLimitLineDesc.LineType = HGLineDesc.PROCESS_INE_Z;
                        DAMELLimitLineDesc.color = res.getColor(R.color.theme_green);
                        limitLineMap.put(DAMELLimitLineDesc.dataKey, DAMELLimitLineDesc);
                    }

                    if (DSFLZ != null) {
                        LimitLineDesc DSFLZLimitLineDesc = new LimitLineDesc();
                        DSFLZLimitLineDesc.data = DSFLZ;
                        DSFLZLimitLineDesc.dataKey = "DSFLZ";
                        DSFLZLimitLineDesc.lable = "设计洪水位" + DSFLZ;
                        DSFLZLimitLineDesc.isHidden = true;
                        DSFLZLimitLineDesc.LineType = HGLineDesc.PROCESS_INE_Z;
                        DSFLZLimitLineDesc.color = res.getColor(R.color.darkgreen);
                        limitLineMap.put(DSFLZLimitLineDesc.dataKey, DSFLZLimitLineDesc);
                    }

                    if (HHRZ != null) {
                        LimitLineDesc HHRZLimitLineDesc = new LimitLineDesc();
                        HHRZLimitLineDesc.data = HHRZ;
                        HHRZLimitLineDesc.dataKey = "HHRZ";
                        HHRZLimitLineDesc.lable = "历史最高库水位" + HHRZ;
                        HHRZLimitLineDesc.isHidden = true;
                        HHRZLimitLineDesc.LineType = HGLineDesc.PROCESS_INE_Z;
                        HHRZLimitLineDesc.color = res.getColor(R.color.pink);
                        limitLineMap.put(HHRZLimitLineDesc.dataKey, HHRZLimitLineDesc);
                    }

                    if (CKFLZ != null) {
                        LimitLineDesc CKFLZLimitLineDesc = new LimitLineDesc();
                        CKFLZLimitLineDesc.data = CKFLZ;
                        CKFLZLimitLineDesc.dataKey = "CKFLZ";
                        CKFLZLimitLineDesc.lable = "校核洪水位" + CKFLZ;
                        CKFLZLimitLineDesc.isHidden = true;
                        CKFLZLimitLineDesc.LineType = HGLineDesc.PROCESS_INE_Z;
                        CKFLZLimitLineDesc.color = res.getColor(R.color.purple);
                        limitLineMap.put(CKFLZLimitLineDesc.dataKey, CKFLZLimitLineDesc);
                    }

                }

            }

            dataMap = new TreeMap<>();
            hgLineDescMap = new HashMap<>();

            timeLabelMap = new TreeMap<>();
            timeLabelMapHasForecast = new TreeMap<>();
            for (int i = 0; i < lengthData; i++) {
                StationDetailReservoirZQModel element = reservoirZQModels.get(i);
                /*ListView列表数据*/
                reservoirZQModelsForListView.add(0, element);
                String tm = element.getTM();
                if (!TextUtils.isEmpty(tm)) {
                    long longTm = mpCharManager.dateToTimestamp(tm);
                    if (longTm != 0) {
                        Double RZ = element.getRZ();
                        // Positive inflow sets hasQ, positive outflow sets hasQ1, and a positive
                        // level sets hasZ.
                        if (RZ != null && RZ > 0) {
                            hasZ = true;
                        }
                        Double INQ = element.getINQ();
                        if (INQ != null && INQ > 0) {
                            hasQ = true;
                        }
                        Double OTQ = element.getOTQ();
                        if (OTQ != null && OTQ > 0) {
                            hasQ1 = true;
                        }

                        NodeDataSet nodeDataSet = new NodeDataSet();
                        HashMap<String, Double> nodeTypeMap = new HashMap<>();
                        nodeDataSet.tmLong = longTm;
                        nodeDataSet.tm = tm;

                        if (RZ != null) {
                            nodeTypeMap.put("RZ", RZ);
                        }
                        if (INQ != null) {
                            nodeTypeMap.put("INQ", INQ);
                        }
                        if (OTQ != null) {
                            nodeTypeMap.put("OTQ", OTQ);
                        }
                        nodeDataSet.nodeTypeMap = nodeTypeMap;
                        dataMap.put(longTm, nodeDataSet);

                        /*图表的X轴标签*/
                        int tmInt = (int) ((longTm / 1000) / 60);
                        // Same minute key as the river pass, with values that count every record,
                        // including ones without a time.
                        timeLabelMap.put(tmInt, i);
                        timeLabelMapHasForecast.put(tmInt, i);
                    }
                }
            }

            /*预报*/
            indexProjection = new HashMap<>();
            int realPosition = 0;
            int timeIndex = 0;

            long dateMill = 0;
            if (dateEnd != null) {
                dateMill = dateEnd.getTime();
            }
            if (forecastModels != null){
                for (int i = 0; i < forecastModels.size(); i++) {
                    StationDetailRiverZQModel element = forecastModels.get(i);
                    element.setTM(element.getYMDH());
                    String tm = element.getTM();
                    if (!TextUtils.isEmpty(tm)) {
                        long longtm = mpCharManager.dateToTimestamp(tm);
                        // Same cutoff as the river pass: when dateEnd is set, only forecasts at or
                        // after it are kept.
                        if (longtm != 0 && (dateMill == 0 || longtm >= dateMill)) {
                            /*列表绑定预报*/
                            StationDetailReservoirZQModel m = new StationDetailReservoirZQModel();
                            m.setRZ(element.getZ());
                            m.setINQ(element.getQ());
                            m.setYMDH(element.getYMDH());
                            m.setTM(element.getYMDH());
                            m.setIsReal(element.getIsReal());
                            Boolean isReal = element.getIsReal();
                            if (isReal != null && isReal){
                                // The projection is keyed by the river forecast element, not by
                                // the copy that goes into the table.
                                indexProjection.put(element, lengthData + realPosition);
                                realPosition++;
                                reservoirZQModelsForecastForListView.add(0, m);
                            }
                            /*图表绑定预报*/
                            Double Z = element.getZ();
                            if (Z != null && Z > 0) {
                                hasForecastZ = true;
                            }
                            Double Q = element.getQ();
                            if (Q != null && Q > 0) {
                                hasForecastQ = true;
                            }
                            NodeDataSet nodeDataSet = new NodeDataSet();
                            HashMap<String, Double> nodeTypeMap = new HashMap<>();
                            nodeDataSet.tmLong = longtm;
                            nodeDataSet.tm = tm;
                            if (Z != null) {
                                nodeTypeMap.put("ZF", Z);
                            }
                            if (Q != null) {
                                nodeTypeMap.put("QF", Q);
                            }
                            nodeDataSet.nodeTypeMap = nodeTypeMap;
                            dataMap.put(longtm, nodeDataSet);
                            int tmInt = (int) ((longtm / 1000) / 60);
                            // A forecast without a table row gets an index past every row, so a tap still
                            // shows its values and highlights no row.
                            Integer position = indexProjection.get(element);
                            timeLabelMapHasForecast.put(tmInt, position != null ? position : lengthData + forecastModels.size() + timeIndex);
                            timeIndex++;
                        }
                    }
                }
            }

            // The reservoir series use the RZ, INQ and OTQ keys that the filter cases 0 to 2 look
            // up.
            HGLineDesc ZhgLineDesc = new HGLineDesc();
            ZhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Z;
            ZhgLineDesc.dataKey = "RZ";
            ZhgLineDesc.isForecast = false;
            ZhgLineDesc.isHidden = false;
            ZhgLineDesc.isEnabled = hasZ;
            ZhgLineDesc.color = res.getColor(R.color.theme_red);
            hgLineDescMap.put(ZhgLineDesc.dataKey, ZhgLineDesc);

            HGLineDesc QhgLineDesc = new HGLineDesc();
            QhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Q;
            QhgLineDesc.dataKey = "INQ";
            QhgLineDesc.isForecast = false;
            QhgLineDesc.isHidden = false;
            QhgLineDesc.isEnabled = hasQ;
            QhgLineDesc.color = res.getColor(R.color.deepskyblue);
            hgLineDescMap.put(QhgLineDesc.dataKey, QhgLineDesc);

            HGLineDesc OTQhgLineDesc = new HGLineDesc();
            OTQhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Q;
            OTQhgLineDesc.dataKey = "OTQ";
            OTQhgLineDesc.isForecast = false;
            OTQhgLineDesc.isHidden = false;
            OTQhgLineDesc.isEnabled = hasQ1;
            OTQhgLineDesc.color = res.getColor(R.color.text_blue);
            hgLineDescMap.put(OTQhgLineDesc.dataKey, OTQhgLineDesc);

            HGLineDesc ZFhgLineDesc = new HGLineDesc();
            ZFhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Z;
            ZFhgLineDesc.dataKey = "ZF";
            ZFhgLineDesc.isForecast = true;
            ZFhgLineDesc.isHidden = false;
            ZFhgLineDesc.isEnabled = hasForecastZ;
            ZFhgLineDesc.color = res.getColor(R.color.theme_red);
            hgLineDescMap.put(ZFhgLineDesc.dataKey, ZFhgLineDesc);

            HGLineDesc QFhgLineDesc = new HGLineDesc();
            QFhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Q;
            QFhgLineDesc.dataKey = "QF";
            QFhgLineDesc.isForecast = true;
            QFhgLineDesc.isHidden = false;
            QFhgLineDesc.isEnabled = hasForecastQ;
            QFhgLineDesc.color = res.getColor(R.color.theme_blue);
            hgLineDescMap.put(QFhgLineDesc.dataKey, QFhgLineDesc);

            mpChatData.dataMap = dataMap;
            mpChatData.hgLineDescMap = hgLineDescMap;
            mpChatData.limitLineMap = limitLineMap;
            // Starts with the forecast-aware labels, as in the river pass.
            mpCharManager.setData(mpChatData, timeLabelMapHasForecast);
            mpCharManager.setOnChartSelectedListener(new MyOnChartSelectedListener());

            // Forecast rows sit above the observed rows, and the scroll position lands on the
            // first observed row.
            reservoirZQModelsForListView.addAll(0, reservoirZQModelsForecastForListView);
            adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, reservoirZQModelsForListView, lengthData);
            lvData.setAdapter(adapter);
            lvData.setSelection(reservoirZQModelsForecastForListView.size());

            HashMap<String, HGLine> hgLineMap = mpCharManager.getHgLineMap();
            if (hgLineMap != null && hgLineMap.size() > 0) {

                // The statistics come from the RZ and INQ lines, so outflow has no max/min label.
                HGLine zHgLine = hgLineMap.get("RZ");
                if (zHgLine != null) {
                    double valueMax = zHgLine.getValueMax();
                    String valueMaxTM = zHgLine.getValueMaxTM();

                    double valueMin = zHgLine.getValueMin();
                    String valueMinTM = zHgLine.getValueMinTM();

                    String maxTime = "-";
                    String minTime = "-";
                    if (!YCTool.isStringNull(valueMaxTM)) {
                        maxTime = valueMaxTM.substring(5, valueMaxTM.length() - 3);
                    }
                    if (!YCTool.isStringNull(valueMinTM)) {
                        minTime = valueMinTM.substring(5, valueMinTM.length() - 3);
                    }

                    if (valueMax > 0.0000000001f) {
                        tvMaxZ.setText(BaseData.getZ(valueMax) + "m(" + maxTime + ")");
                    } else {
                        tvMaxZ.setText(" - ");
                    }
                    if (valueMin < 10000000000d) {
                        tvMinZ.setText(BaseData.getZ(valueMin) + "m(" + minTime + ")");
                    } else {
                        tvMinZ.setText(" - ");
                    }
                }

                HGLine qHgLine = hgLineMap.get("INQ");
                if (qHgLine != null) {
                    double valueMax = qHgLine.getValueMax();
                    String valueMaxTM = qHgLine.getValueMaxTM();

                    double valueMin = qHgLine.getValueMin();
                    String valueMinTM = qHgLine.getValueMinTM();

                    String maxTime = "-";
                    String minTime = "-";
                    if (!YCTool.isStringNull(valueMaxTM)) {
                        maxTime = valueMaxTM.substring(5, valueMaxTM.length() - 3);
                    }
                    if (!YCTool.isStringNull(valueMinTM)) {
                        minTime = valueMinTM.substring(5, valueMinTM.length() - 3);
                    }

                    if (valueMax > 0.0000000001f) {
                        tvMaxQ.setText(BaseData.getQ(valueMax) + "m³/s(" + maxTime + ")");
                    } else {
                        tvMaxQ.setText(" - ");
                    }

                    if (valueMin < 10000000000d) {
                        tvMinQ.setText(BaseData.getQ(valueMin) + "m³/s(" + minTime + ")");
                    } else {
                        tvMinQ.setText(" - ");
                    }
                }

            }
        }

    }

    /**
     * Routes the three clickable controls. The time buttons and the filter only open UI; reloads
     * happen in the picker and dialog callbacks.
     */
    @Override
    public void onClick(View v) {
        if (v == btnTimeStart || v == btnTimeEnd) {
            // Both time buttons open the same two-date picker, preloaded with the current range.
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (v == llFilter) {
            showFilterDialog();
        } else if (v == llFullScreen) {
            // Passes the code, name, type, current range and stationModel. stationModel may still
            // be null if station info has not arrived.
            Intent intent = new Intent(getActivity(), StationZQActivity.class);
            intent.putExtra("stationCode", activity.stationCode);
            intent.putExtra("stationName", activity.stationName);
            intent.putExtra("stationType", activity.stationType);
            intent.putExtra("dateStart", dateStart);
            intent.putExtra("dateEnd", dateEnd);
            intent.putExtra("stationModel", stationModel);
            startActivity(intent);
        }
    }

    /**
     * Equal start and end dates are accepted. A start after the end keeps the old range and sends
     * no request. A valid range updates both button labels and reloads through initData, using the
     * current tag.
     */
    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        } else {
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;

            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            String strStart = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(dateStart);
            String strEnd = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
            btnTimeStart.setText(strStart);
            btnTimeEnd.setText(strEnd);

            initData();

        }
    }

    /**
     * Reuses the dialog until onPause drops it. Before each show it recalculates all ten button
     * states from the current flags and characteristic values, then passes the density and the
     * forecast list with the current selection.
     */
    private void showFilterDialog() {
        if (filterDialog == null) {
            filterDialog = new FilterDialog(getActivity(), stationType);
            filterDialog.setFilterDialogCallback(this);
        }

        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {// 河道站
            // River order: 0 Z, 1 Q, 2 QMSQMT, 3 WRZ, 4 GRZ, 6 OBHTZ, 7 HLZ, 8 and 9 forecasts.
            // Rivers have no item at index 5.
            filterButtonEnable[0] = hasZ;
            filterButtonEnable[1] = hasQ;
            filterButtonEnable[2] = hasQMS;
            filterButtonEnable[3] = WRZ != null;
            filterButtonEnable[4] = GRZ != null;
            filterButtonEnable[5] = false;
            filterButtonEnable[6] = OBHTZ != null;
            filterButtonEnable[7] = HLZ != null;
            filterButtonEnable[8] = hasForecastZ;
            filterButtonEnable[9] = hasForecastQ;
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {// 水库站
            // Reservoir order: 0 RZ, 1 INQ, 2 OTQ, 3 floodZ, 4 DAMEL, 5 DSFLZ, 6 HHRZ, 7 CKFLZ, 8
            // and 9 forecasts.
            filterButtonEnable[0] = hasZ;
            filterButtonEnable[1] = hasQ;
            filterButtonEnable[2] = hasQ1;
            filterButtonEnable[3] = floodZ != null;
            filterButtonEnable[4] = DAMEL != null;
            filterButtonEnable[5] = DSFLZ != null;
            filterButtonEnable[6] = HHRZ != null;
            filterButtonEnable[7] = CKFLZ != null;
            filterButtonEnable[8] = hasForecastZ;
            filterButtonEnable[9] = hasForecastQ;
        }

        filterDialog.setButtonEnable(filterButtonEnable);
        filterDialog.setbtnBackground(tag);
        // The forecast buttons are set only once the lookup has returned a list.
        if (forecasts != null){
            filterDialog.setbtnForecasts(forecasts, selectForecast);
        }
        filterDialog.show();
    }

    /**
     * Returns true only when the picker was open and has been closed here, so the host's other
     * back handling is skipped in that case.
     */
    @Override
    public boolean onBackPressed() {
        boolean ret = false;
        if (timePickerView.isShowing()) {
            timePickerView.dismiss();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pressing OK does nothing here, because each toggle is applied as it happens in
     * onFilterDialogCheckedChanged.
     */
    @Override
    public void onFilterDialogOKPressed(ArrayList<Boolean> result) {
    }

    /**
     * The tag parameter is the button index, not the density field. Checked means shown, so
     * isHidden is set to the opposite. After the switch, mpChatData is sent to the chart again so
     * the change is drawn. The method works on the maps built by the last processing pass.
     */
    @Override
    public void onFilterDialogCheckedChanged(int tag, boolean isChecked) {
        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {// 河道站
            switch (tag) {
                case 0:
                    HGLineDesc HGLineDescZ = hgLineDescMap.get("Z");
                    if (HGLineDescZ != null) {
                        HGLineDescZ.isHidden = !isChecked;
                    }
                    break;
                case 1:
                    HGLineDesc HGLineDescQ = hgLineDescMap.get("Q");
                    if (HGLineDescQ != null) {
                        HGLineDescQ.isHidden = !isChecked;
                    }
                    break;
                case 2:
                    HGLineDesc HGLineDescQMSQMT = hgLineDescMap.get("QMSQMT");
                    if (HGLineDescQMSQMT != null) {
                        HGLineDescQMSQMT.isHidden = !isChecked;
                    }
                    break;
                case 3:
                    LimitLineDesc wrz = limitLineMap.get("WRZ");
                    if (wrz != null) {
                        wrz.isHidden = !isChecked;
                    }
                    break;
                case 4:
                    LimitLineDesc grz = limitLineMap.get("GRZ");
                    if (grz != null) {
                        grz.isHidden = !isChecked;
                    }
                    break;
                // Index 5 has no river item, so its toggle changes nothing.
                case 5:
                    break;
                case 6:
                    LimitLineDesc obhtz = limitLineMap.get("OBHTZ");
                    if (obhtz != null) {
                        obhtz.isHidden = !isChecked;
                    }
                    break;
                case 7:
                    LimitLineDesc hlz = limitLineMap.get("HLZ");
                    if (hlz != null) {
                        hlz.isHidden = !isChecked;
                    }
                    break;
                case 8:
                    HGLineDesc HGLineDescZF = hgLineDescMap.get("ZF");
                    HGLineDesc HGLineDescQF = hgLineDescMap.get("QF");
                    // The other forecast line's state is read before this change. Forecast rows
                    // leave the table only when both forecast lines end up hidden, and they return
                    // at the top when either one is shown.
                    boolean isHidden = HGLineDescQF.isHidden;
                    if (HGLineDescZF != null) {
                        HGLineDescZF.isHidden = !isChecked;
                    }
                    // The containsAll check keeps the forecast rows from being added twice when
                    // the second forecast line is switched on.
                    if (isChecked && !riverZQModelsForListView.containsAll(riverZQModelsForecastForListView)) {
                        riverZQModelsForListView.addAll(0, riverZQModelsForecastForListView);
                    }
                    if (!isChecked && isHidden) {
                        riverZQModelsForListView.removeAll(riverZQModelsForecastForListView);
                    }
                    // A new adapter is set because the backing list's contents changed; the scroll
                    // position is not restored.
                    adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, riverZQModelsForListView, lengthData);
                    lvData.setAdapter(adapter);

                    break;
                case 9:
                    HGLineDesc HGLineDescZF1 = hgLineDescMap.get("ZF");
                    HGLineDesc HGLineDescQF1 = hgLineDescMap.get("QF");
                    // Mirrors case 8 with the roles swapped: the stage-forecast state read here
                    // decides whether hiding flow forecasts also removes the forecast rows.
                    boolean isHidden1 = HGLineDescZF1.isHidden;
                    if (HGLineDescQF1 != null) {
                        HGLineDescQF1.isHidden = !isChecked;
                    }
                    if (isChecked && !riverZQModelsForListView.containsAll(riverZQModelsForecastForListView)) {
                        riverZQModelsForListView.addAll(0, riverZQModelsForecastForListView);
                    }
                    if (!isChecked && isHidden1) {
                        riverZQModelsForListView.removeAll(riverZQModelsForecastForListView);
                    }
                    adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, riverZQModelsForListView, lengthData);
                    lvData.setAdapter(adapter);
                    break;
            }
            boolean zfisHidden;
            boolean qfisHidden;
            HGLineDesc zf = hgLineDescMap.get("ZF");
            HGLineDesc qf = hgLineDescMap.get("QF");
            zfisHidden = zf.isHidden;
            qfisHidden = qf.isHidden;
            // With both forecast lines hidden, the observed-only label map is used, so the x
            // labels cover only observed points.
            if (zfisHidden && qfisHidden){
                mpCharManager.setData(mpChatData, timeLabelMap);
            }else{
                mpCharManager.setData(mpChatData, timeLabelMapHasForecast);
            }
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {// 水库站
            // The reservoir mapping mirrors the river one: 0 RZ, 1 INQ, 2 OTQ, and 3 to 7 the five
            // characteristic lines.
            switch (tag) {
                case 0:
                    HGLineDesc HGLineDescZ = hgLineDescMap.get("RZ");
                    if (HGLineDescZ != null) {
                        HGLineDescZ.isHidden = !isChecked;
                    }
                    break;
                case 1:
                    HGLineDesc HGLineDescQ = hgLineDescMap.get("INQ");
                    if (HGLineDescQ != null) {
                        HGLineDescQ.isHidden = !isChecked;
                    }
                    break;
                case 2:
                    HGLineDesc HGLineDescQ1 = hgLineDescMap.get("OTQ");
                    if (HGLineDescQ1 != null) {
                        HGLineDescQ1.isHidden = !isChecked;
                    }
                    break;
                case 3:
                    LimitLineDesc floodZ = limitLineMap.get("floodZ");
                    if (floodZ != null) {
                        floodZ.isHidden = !isChecked;
                    }
                    break;
                case 4:
                    LimitLineDesc DAMEL = limitLineMap.get("DAMEL");
                    if (DAMEL != null) {
                        DAMEL.isHidden = !isChecked;
                    }
                    break;
                case 5:
                    LimitLineDesc DASFLZ = limitLineMap.get("DSFLZ");
                    if (DASFLZ != null) {
                        DASFLZ.isHidden = !isChecked;
                    }
                    break;
                case 6:
                    LimitLineDesc HHRZ = limitLineMap.get("HHRZ");
                    if (HHRZ != null) {
                        HHRZ.isHidden = !isChecked;
                    }
                    break;
                case 7:
                    LimitLineDesc CKFLZ = limitLineMap.get("CKFLZ");
                    if (CKFLZ != null) {
                        CKFLZ.isHidden = !isChecked;
                    }
                    break;
                case 8:
                    HGLineDesc HGLineDescZF = hgLineDescMap.get("ZF");
                    HGLineDesc HGLineDescQF = hgLineDescMap.get("QF");
                    boolean isHidden = HGLineDescQF.isHidden;
                    if (HGLineDescZF != null) {
                        HGLineDescZF.isHidden = !isChecked;
                    }
                    // Forecast rows return at the top of the reservoir table when the stage
                    // forecast is shown and they are not already present.
                    if (isChecked && !reservoirZQModelsForListView.containsAll(reservoirZQModelsForecastForListView)) {
                        reservoirZQModelsForListView.addAll(0, reservoirZQModelsForecastForListView);
                    }
                    if (!isChecked && isHidden) {
                        reservoirZQModelsForListView.removeAll(reservoirZQModelsForecastForListView);
                    }
                    adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, reservoirZQModelsForListView, lengthData);
                    lvData.setAdapter(adapter);
                    break;
                case 9:
                    HGLineDesc HGLineDescZ1 = hgLineDescMap.get("ZF");
                    HGLineDesc HGLineDescQ1F = hgLineDescMap.get("QF");
                    boolean isHidden1 = HGLineDescZ1.isHidden;
                    if (HGLineDescQ1F != null) {
                        HGLineDescQ1F.isHidden = !isChecked;
                    }
                    if (isChecked && !reservoirZQModelsForListView.containsAll(reservoirZQModelsForecastForListView)) {
                        reservoirZQModelsForListView.addAll(0, reservoirZQModelsForecastForListView);
                    }
                    if (!isChecked && isHidden1) {
                        reservoirZQModelsForListView.removeAll(reservoirZQModelsForecastForListView);
                    }

                    adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, reservoirZQModelsForListView, lengthData);
                    lvData.setAdapter(adapter);
                    break;
            }
            boolean zfisHidden;
            boolean qfisHidden;
            HGLineDesc zf = hgLineDescMap.get("ZF");
            HGLineDesc qf = hgLineDescMap.get("QF");
            zfisHidden = zf.isHidden;
            qfisHidden = qf.isHidden;
            // Same label-map choice as for rivers, based on both forecast descriptors.
            if (zfisHidden && qfisHidden){
                mpCharManager.setData(mpChatData, timeLabelMap);
            }else{
                mpCharManager.setData(mpChatData, timeLabelMapHasForecast);
            }
        }

    }

    /**
     * Called by the dialog when a density button is picked. It stores the value and requests the
     * current range again, without showing the loading indicator. The reply goes through
     * requestZQCallback, as in initData. Other values change nothing, not even the stored tag.
     */
    @Override
    public void onDataDensity(int tag) {
        switch (tag) {
            case 0:
                this.tag = tag;
                if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {// 河道站
                    activity.manager.getRiverStationZQ(activity.stationCode, dateStart, dateEnd, requestZQCallback);
                } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {// 水库站
                    activity.manager.getReservoirtationZQ(activity.stationCode, dateStart, dateEnd, requestZQCallback);
                }
                break;
            case 1:
                this.tag = tag;
                if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {// 河道站
                    activity.manager.getDataFnm(StationDetailManager.RIVER_INTERFACE,
                            StationDetailManager.HIGH_DENSITY, activity.stationCode, dateStart, dateEnd, requestZQCallback);
                } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {// 水库站
                    activity.manager.getDataFnm(StationDetailManager.RESERVOIR_INTERFACE,
                            StationDetailManager.HIGH_DENSITY, activity.stationCode, dateStart, dateEnd, requestZQCallback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the selected forecast again clears it: the dialog buttons are reset, the forecast
     * data is dropped and fillUI redraws the observations only. Tapping a different forecast
     * selects it, and fillUI runs once its data arrives.
     */
    @Override
    public void onForecasts(ForecastModel forecastModel, int postion) {
        if (selectForecast == postion){
            if (filterDialog != null){
                filterDialog.setBtnForecastsDefault();
            }
            // forecasts itself is kept, so the dialog still lists the options after a forecast is
            // cleared.
            forecastModels = null;
            selectForecast = -1;
            fillUI();
        }else{
            selectForecast = postion;
            String fymdh = forecastModel.getFymdh();
            String unitname = forecastModel.getUnitname();
            getForecastByUnit(unitname, fymdh);
        }

    }

    /**
     * 选中浮标监听
     */
    class MyOnChartSelectedListener implements MpCharManager.OnChartSelectedListener {
        /**
         * Turns the tapped x value back into a time. Because x is minutes since the epoch, x = 60
         * gives 3,600,000 ms. The chart's own label map supplies the point index and dataMap
         * supplies the values; if the label lookup misses, nothing changes.
         */
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            float x = e.getX();
            e.getY();
            TreeMap<Float, Integer> timeLabelMap;
            Integer integer;
            int index;
            int tmInt = (int) x;
            long tmLong = tmInt * 60L * 1000L;
            String TM = mpCharManager.timestampToDate(tmLong);

            // The chart's label map is keyed by float, so the raw x is used for the lookup, while
            // the int-truncated value is used for the time.
            timeLabelMap = mpCharManager.getTimeLabelMap();
            if (timeLabelMap != null) {
                integer = timeLabelMap.get(x);
                if (integer != null) {
                    index = integer;
                    // dataMap is keyed by exact milliseconds, so the node is found only when the
                    // point's time is a whole number of minutes.
                    NodeDataSet nodeDataSet = dataMap.get(tmLong);
                    if (nodeDataSet != null) {
                        HashMap<String, Double> nodeTypeMap = nodeDataSet.nodeTypeMap;
                        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {// 河道站
                            Double Z = nodeTypeMap.get("Z");
                            Double Q = nodeTypeMap.get("Q");
                            // Forecast points carry only ZF and QF, so the readout falls back to
                            // them. Reservoir outflow has no forecast key and is shown as read.
                            if (Z == null) {
                                Z = nodeTypeMap.get("ZF");
                            }
                            if (Q == null) {
                                Q = nodeTypeMap.get("QF");
                            }
                            tvZ.setText(BaseData.getZ(Z) + "m");
                            tvQ1.setText(BaseData.getQ(Q) + "m³/s");
                            // The "-预" suffix marks forecast points, whose index is at or above
                            // lengthData.
                            tvTM.setText(index < lengthData ? TM : TM + "-预");
                        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {// 水库站
                            Double RZ = nodeTypeMap.get("RZ");
                            Double INQ = nodeTypeMap.get("INQ");
                            Double OTQ = nodeTypeMap.get("OTQ");
                            if (RZ == null) {
                                RZ = nodeTypeMap.get("ZF");
                            }
                            if (INQ == null) {
                                INQ = nodeTypeMap.get("QF");
                            }
                            tvZ.setText(BaseData.getZ(RZ) + "m");
                            tvQ1.setText(BaseData.getQ(INQ) + "m³/s");
                            tvQ2.setText(BaseData.getQ(OTQ) + "m³/s");
                            tvTM.setText(index < lengthData ? TM : TM + "-预");
                        }
                    }
                    // Table rows run in reverse of the chart indexes: with 8 rows, index 0 maps to
                    // row 7 and index 7 to row 0. This highlight runs even when no node matched
                    // the time.
                    highlightIndex = adapter.getCount() - index - 1;
                    adapter.setSelectItem(highlightIndex);
                    // Invalidating the adapter makes the list redraw every row, so the new
                    // highlight shows and the old one clears.
                    adapter.notifyDataSetInvalidated();
                    lvData.setSelection(highlightIndex);
                }
            }
        }
    }

}
