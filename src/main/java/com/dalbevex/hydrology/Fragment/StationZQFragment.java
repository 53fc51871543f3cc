/*
 * Shows a station's water level and flow as a multi-line chart and a newest-first list, for river
 * (and ZZ) or reservoir stations, using the stationType of the host StationDetailActivity. A time
 * range set in onActivityCreated or chosen in the double time picker goes through
 * onDoubleTimeSelect to initData, which asks activity.manager for measured data. requestZQCallback
 * then runs requestForecast, and when that succeeds forecastProcess runs before riverDataProcess
 * or reservoirDataProcess build the series, the list adapter and the max/min readouts from the
 * manager's lists. The chart, lengthData, fromXAxisPosition, forecastModels and indexProjection
 * built there are shared state. The chart marker callback later reads them to map an x index to a
 * list row, and the filter dialog callbacks read them to toggle series and forecast rows. The
 * density choice held in tag decides which manager request fetches the measured data.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.RiverFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.MultiLineChartUtil;
import com.dalbevex.hydrology.Widget.FilterDialog;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

/**
 * Listens for clicks on the time buttons, the filter and the full-screen views, receives the
 * double time picker's range and handles FilterDialog callbacks. Results of the asynchronous
 * requests are kept in fields, because the callbacks and the processing they trigger run after the
 * methods that start them have returned.
 */
public class StationZQFragment extends BaseFragment
        implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener, FilterDialog.FilterDialogCallback {
    /** 时间格式 */
    private final String timeFormat = "yyyy-MM-dd HH:mm";
    /** 父Activity */
    StationDetailActivity activity;

    DisplayUtil displayUtil;
    /** 站点管理器 */
    StationManager stationManager;
    /** 站点类型，默认为河道站 */
    int stationType = StationModel.STATION_TYPE_RIVER;

    /** 初始时间 */
    Date dateStart;
    /** 结束时间 */
    Date dateEnd;
    /** 图表容器LinearLayout */
    LinearLayout llChartContainer;
    /** 选择开始时间按钮 */
    Button btnTimeStart;
    /** 选择结束时间按钮 */
    Button btnTimeEnd;
    /** 筛选 */
    LinearLayout llFilter;
    /**
     * Created once in initUI. onClick loads it with the current range before showing it, and the
     * chosen range comes back through onDoubleTimeSelect.
     */
    DoubleTimePickerView timePickerView;

    /** RiverListView标题 */
    LinearLayout llRiverListViewTitle;
    /** reservoirListView标题 */
    LinearLayout llReservoirListViewTitle;
    /** 数据列表 */
    ListView lvData;
    /**
     * Rebuilt whenever the list contents change. The marker callback uses its count to turn chart
     * indices into list positions, because the list runs in the reverse order of the chart.
     */
    WaterlevelAndFlowAdapter adapter;
    /** 筛选按钮是否可用 */
    boolean filterButtonEnable[];
    /** 筛选对话框 */
    FilterDialog filterDialog;
    /** 水位 */
    TextView tvZ;
    /** 流量1 */
    TextView tvQ1;
    /** 流量2 */
    TextView tvQ2;
    /** 流量Lable */
    TextView tvQLabel1, tvQLabel2;
    /** 时间 */
    TextView tvTM;
    /** 警戒水位 */
    Double WRZ;
    /** 保证水位 */
    Double GRZ;
    /** 汛限水位 */
    Double floodZ;
    /** 坝顶高程 */
    Double DAMEL;
    /** 历史最高水位 */
    Double OBHTZ;
    /** 历史最低水位 */
    Double HLZ;
    /** 设计洪水位 */
    Double DSFLZ;
    /** 历史最高库水位 */
    Double HHRZ;
    /** 校核洪水位 */
    Double CKFLZ;
    /** 最大水位 */
    TextView tvMaxZ;
    /** 最小水位 */
    TextView tvMinZ;
    /** 最大流量 */
    TextView tvMaxQLabel;
    /**
     * Value part of the maximum-flow readout; for reservoirs it shows inflow (INQ).
     */
    TextView tvMaxQ;
    /** 最小流量 */
    TextView tvMinQLabel;
    /**
     * Value part of the minimum-flow readout; for reservoirs it shows inflow (INQ).
     */
    TextView tvMinQ;

    /**
     * Recreated on every processing pass, with 9 series for river stations and 11 for reservoirs.
     * The filter and marker callbacks address series by fixed positions in it, so they can only
     * work after a processing pass has built it.
     */
    MultiLineChartUtil multiLineChartUtil;
    /** 数据 */
    ReservoirFCCHB reservoirFCCHB;
    /** 水库站实测数据 */
    List<StationDetailReservoirZQModel> reservoirZQModels;
    /** 水库预报数据，用于显示在列表中 */
    List<StationDetailReservoirZQModel> reservoirZQModelsForecastForListView;
    /** 列表显示数据，含预报数据 */
    List<StationDetailReservoirZQModel> reservoirZQModelsForListView;
    /**
     * Threshold record taken from stationModel in riverDataProcess. WRZ, GRZ, OBHTZ and HLZ are
     * copied from it only when both it and stationModel are non-null; otherwise those fields keep
     * whatever they held before.
     */
    RiverFCCHB riverFCCHB;
    /** 河道站实测数据 */
    List<StationDetailRiverZQModel> riverZQModels;
    /** 河道站预报数据，用于显示在列表中 */
    List<StationDetailRiverZQModel> riverZQModelsForecastForListView;
    /** 列表显示数据，含预报数据 */
    List<StationDetailRiverZQModel> riverZQModelsForListView;
    /** 全屏按钮 */
    LinearLayout llFullScreen;
    /**
     * Chart view currently placed in llChartContainer. Each processing pass replaces it, and the
     * filter callback invalidates it after changing series.
     */
    GraphicalView gv;
    /**
     * Set by the station query in initData when that query succeeds. Data processing reads its
     * thresholds, and the full-screen button passes it to the next activity.
     */
    StationModel stationModel;
    /** 数据密度标签索引 */
    int tag = 1;
    /**
     * Shared completion callback for both measured-data requests, sent from initData and from
     * onDataDensity. On success it always goes on to request the forecast, so the chart is drawn
     * only after both answers have arrived.
     */
    ViewCallBack requestZQCallback = new ViewCallBack() {
        @Override
        public void onSuccess() {
            progressHide();
            // The forecast is fetched second because processing needs both the manager's measured
            // list and forecastModels, and the forecast request reuses the same range.
            requestForecast();
        }

        @Override
        public void onFailure(final String errorMsg) {
            progressHide();
            makeToast(errorMsg);
        }
    };
    /** 是否有水位数据 */
    boolean hasZ = false;
    /** 是否有流量数据 */
    boolean hasQ = false;
    /** 是否有出库流量数据 */
    boolean hasQ1 = false;
    /**
     * Raised during forecast processing when at least one forecast level is non-null and not
     * -99999. It controls the visibility of the forecast level series and filter button 8.
     */
    boolean hasForecastZ = false;
    /**
     * Raised during forecast processing when at least one forecast flow is non-null and not
     * -99999. It controls the visibility of the forecast flow series and filter button 9.
     */
    boolean hasForecastQ = false;
    /** 预报数据起始的X轴位置 */
    int fromXAxisPosition;
    /** 预报数据 */
    List<StationDetailRiverZQModel> forecastModels;
    /** 实测数据条数 */
    int lengthData;
    /** 索引投影 */
    Map<Object, Integer> indexProjection;
    /** 列表中高亮选项卡 当前索引 */
    int highlightIndex;
    /** 预报曲线偏移量 */
    Integer lineOffset;
    /** 图表指示线回调 */
    GraphicalView.GraphicalViewCallback markCallback = new GraphicalView.GraphicalViewCallback() {
        // Runs as the chart marker moves; index is the x position. Positions below lengthData are
        // measured samples. Other positions are forecast samples, counted from fromXAxisPosition.
        @Override
        public void onXYChartMarkMove(int index) {
            YCDebug.println("指示线-移动Index: " + index);
            // River and ZZ stations read riverZQModels and use forecast entries as they are.
            // Reservoir stations use the branch below.
            if (stationType == StationModel.STATION_TYPE_RIVER
                    || stationType == StationModel.STATION_TYPE_ZZ) {
                StationDetailRiverZQModel data;
                // Example: 240 measured rows plus 10 real forecast rows give an adapter count of
                // 250. Index 0, the oldest reading, then maps to row 249, and index 239 maps to
                // row 10.
                if(index< lengthData){
                    data = riverZQModels.get(index);
                    //列表顺序与索引相反
                    highlightIndex = adapter.getCount() - index - 1;
                } else {
                    //预报数据位于列表最前面
                    int position = index - fromXAxisPosition;
                    // Positions past the end of forecastModels are clamped to its last entry, so
                    // moving the marker beyond the forecast keeps showing the final forecast
                    // point.
                    data = forecastModels.get(position < forecastModels.size() ? index - fromXAxisPosition : forecastModels.size() - 1);
                    Boolean isReal = data.getIsReal();
                    if (isReal != null && isReal) {
                        // indexProjection holds lengthData + k, where k counts the real forecast
                        // entries in order. Those entries were inserted at the front of the list
                        // in reverse, so count-1-(lengthData+k) finds the row. Example:
                        // 250-1-(240+0)=9 for the first real forecast entry.
                        int originIndex = indexProjection.get(data);
                        highlightIndex = adapter.getCount() - 1 - originIndex;
                    }
                }
                // Only entries whose isReal is true update the readout and the list selection. For
                // any other entry, the readout and highlightIndex keep their previous values.
                Boolean isReal = data.getIsReal();
                if (isReal != null && isReal) {
                    tvZ.setText(BaseData.getZ(data.getZ()) + "m");
                    tvQ1.setText(BaseData.getQ(data.getQ()) + "m³/s");
                    String radioChooseTM = "";
                    // The displayed time is characters 5 through 15 of TM, and it is taken only
                    // when TM is longer than 16 characters; otherwise the time readout is blank.
                    if (!YCTool.isStringNull(data.getTM()) && data.getTM().length() >= 3 && data.getTM().length() > 16) {
                        radioChooseTM = data.getTM().substring(5, 16);
                    }
                    // Indices at or past lengthData get the suffix -预 so the time reads as a
                    // forecast.
                    tvTM.setText(index >= lengthData ? radioChooseTM + "-预" : radioChooseTM);
                    lvData.setSelection(highlightIndex);
                    adapter.setSelectItem(highlightIndex);
                    // Invalidating the adapter makes the list redraw, so the newly selected row
                    // appears highlighted.
                    adapter.notifyDataSetInvalidated();
                    YCDebug.println("河道站数据时间：" + data.getTM());
                }
            } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
                // Reservoir branch: measured rows come from reservoirZQModels, and forecast rows
                // are converted to the reservoir model for the readout.
                StationDetailReservoirZQModel data;
                if(index< lengthData) {
                    data = reservoirZQModels.get(index);
                    //反序
                    highlightIndex = adapter.getCount() - index - 1;
                } else {
                    int position = index - fromXAxisPosition;
                    // Forecast entries are river-type models, so a temporary reservoir model is
                    // filled from their Z, Q, YMDH and isReal. Its OTQ is never set here.
                    StationDetailRiverZQModel temp = forecastModels.get(position < forecastModels.size() ? index - fromXAxisPosition : forecastModels.size() - 1);
                    data = new StationDetailReservoirZQModel();
                    data.setRZ(temp.getZ());
                    data.setINQ(temp.getQ());
                    data.setTM(temp.getYMDH());
                    data.setIsReal(temp.getIsReal());
                    Boolean isReal = data.getIsReal();
                    if (isReal != null && isReal) {
                        // The lookup uses temp, the original forecast element, because
                        // indexProjection is keyed by entries of forecastModels and not by the
                        // converted reservoir models.
                        int originIndex = indexProjection.get(temp);
                        highlightIndex = adapter.getCount() - 1 - originIndex;
                    }
                }
                Boolean isReal = data.getIsReal();
                if (isReal != null && isReal) {
                    tvZ.setText(BaseData.getZ(data.getRZ()) + "m");
                    tvQ1.setText(BaseData.getQ(data.getINQ()) + "m³/s");
                    tvQ2.setText(BaseData.getQ(data.getOTQ()) + "m³/s");
                    String radioChooseTM = "";
                    if (!YCTool.isStringNull(data.getTM()) && data.getTM().length() >= 3 && data.getTM().length() > 16) {
                        radioChooseTM = data.getTM().substring(5, 16);
                    }
                    tvTM.setText(index >= lengthData ? radioChooseTM + "-预" : radioChooseTM);
                    lvData.setSelection(highlightIndex);
                    adapter.setSelectItem(highlightIndex);
                    adapter.notifyDataSetInvalidated();
                    YCDebug.println("水库站数据时间：" + data.getTM());
                }
            }
        }

        @Override
        public void onXYChartMarkUp(int index) {
        }
    };

    @Override
    protected int setContentView() {
        // Layout resource that BaseFragment inflates for this fragment.
        return R.layout.fragment_station_zq;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a StationDetailActivity, which supplies stationType,
        // stationCode, stationName, manager and an optional preset range.
        activity = (StationDetailActivity) getActivity();
        stationType = activity.stationType;
        displayUtil = new DisplayUtil(getActivity());
        stationManager = new StationManager();
        // Starts in high-density mode (tag 1), so initData uses getDataFnm unless the filter
        // dialog later switches density through onDataDensity.
        tag = 1;
        // initUI must run after stationType is read, because it shows or hides the river or
        // reservoir list headers and sets the flow labels by type.
        initUI();
        // A range handed over by the activity is used only when both ends are non-null. Otherwise
        // a default range ending at the next whole hour in GMT+8 is built.
        if (activity.byPassStartTime != null && activity.byPassEndTime != null) {
            dateStart = activity.byPassStartTime;
            dateEnd = activity.byPassEndTime;
        } else {
            // Example: at 14:37 the end becomes 15:00 the same day, and the start becomes 08:00
            // ten days earlier.
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            //将结束时间向后偏移一小时
            c.add(Calendar.HOUR_OF_DAY, 1);
            dateEnd = c.getTime();
            //设置成10天前
            c.add(Calendar.DATE, -10);
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
        }
        // Going through the picker's handler sets the button texts and starts the first load. The
        // null view argument is never read there.
        onDoubleTimeSelect(null, dateStart, dateEnd);
        // The processing methods only ever set these flags to true and never clear them. A later
        // range selection therefore keeps any flag that is already raised.
        hasQ1 = false;
        hasQ = false;
        hasZ = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog and drops the reference, so the next showFilterDialog builds a new
        // dialog.
        if (filterDialog != null) {
            filterDialog.dismiss();
            filterDialog = null;
        }
    }


    /**
     * Binds the views and sets the type-specific headers and labels. It must run after stationType
     * is known and before any processing pass, because processing writes to these views.
     */
    private void initUI() {
        llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_chartContainer);
        btnTimeStart = (Button) findViewById(R.id.Button_StationZQFragment_timeStart);
        btnTimeStart.setOnClickListener(this);
        btnTimeEnd = (Button) findViewById(R.id.Button_StationZQFragment_timeEnd);
        btnTimeEnd.setOnClickListener(this);
        llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_filter);
        llFilter.setOnClickListener(this);
        // Both picker columns use TimePickerView.Type.ALL. The same picker serves the start and
        // end buttons, and selections arrive in onDoubleTimeSelect.
        timePickerView = new DoubleTimePickerView(getActivity(),
                TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);
        llRiverListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_riverListViewTitleLayout);
        // ZZ stations share the river header. A type that is neither river, ZZ nor reservoir hides
        // both headers.
        llRiverListViewTitle.setVisibility(stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ ? View.VISIBLE : View.GONE);
        llReservoirListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_reservoirListViewTitleLayout);
        llReservoirListViewTitle.setVisibility(stationType == StationModel.STATION_TYPE_RESERVOIR ? View.VISIBLE : View.GONE);
        lvData = (ListView) findViewById(R.id.ListView_StationZQFragment_data);
        // One flag per filter dialog button: 0 level, 1 flow (inflow for reservoirs), 2 outflow, 3
        // to 7 threshold lines, 8 forecast level, 9 forecast flow. showFilterDialog refreshes the
        // entries before each showing.
        filterButtonEnable = new boolean[]{true, true, true, false, false, false, false, false, false, false};//筛选底部按钮是否可点击
        tvZ = (TextView) findViewById(R.id.TextView_StationZQFragment_Z);
        tvQ1 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q1);
        tvQ2 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q2);
        tvQLabel1 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel1);
        tvQLabel2 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel2);
        tvTM = (TextView) findViewById(R.id.TextView_StationZQFragment_TM);
        // River and ZZ stations show a single flow readout, so the second label and value are
        // hidden. Reservoirs label the two readouts as inflow and outflow.
        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
            tvQLabel1.setText("流量:");
            tvQLabel2.setVisibility(View.GONE);
            tvQ2.setVisibility(View.GONE);
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            tvQLabel1.setText("入库流量:");
            tvQLabel2.setText("出库流量:");
        }
        tvMaxZ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxZ);
        tvMinZ = (TextView) findViewById(R.id.TextView_StationZQFragment_minZ);
        tvMaxQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQlabel);
        tvMaxQ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQ);
        tvMinQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_minQlabel);
        tvMinQ = (TextView) findViewById(R.id.TextView_StationZQFragment_minQ);
        // The max/min flow readouts follow the same split; for reservoirs they describe inflow
        // only.
        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
            tvMaxQLabel.setText("最大流量:");
            tvMinQLabel.setText("最小流量:");
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            tvMaxQLabel.setText("最大入库流量:");
            tvMinQLabel.setText("最小入库流量:");
        }
        // Opens StationZQActivity with the current station and range; see onClick.
        llFullScreen = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_fullScreen);
        llFullScreen.setOnClickListener(this);
    }


    /**
     * Starts two independent requests. The station query fills stationModel and its thresholds,
     * and the measured-data request continues into requestForecast. Because they finish
     * separately, the threshold lines use stationModel only if it has already been set when
     * processing runs.
     */
    private void initData() {
        stationManager.queryOneStation(activity.stationCode, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                stationModel = stationManager.oneStationModel;
            }

            @Override
            public void onFailure(final String errorMsg) {
                progressHide();
                makeToast(errorMsg);
            }
        });
        // An empty station code stops here with a toast, although the station query above has
        // already been sent.
        if (YCTool.isStringNull(activity.stationCode)) {
            makeToast("站点资料获取失败，请稍后重试。");
        } else {
            progressShow("加载中", true);
            // tag 0 uses the per-type ZQ requests, and tag 1 uses getDataFnm with HIGH_DENSITY and
            // the river or reservoir interface. Every branch completes through requestZQCallback.
            if (tag == 0) {
                if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
                    activity.manager.getRiverStationZQ(activity.stationCode, dateStart, dateEnd, requestZQCallback);
                } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
                    activity.manager.getReservoirtationZQ(activity.stationCode, dateStart, dateEnd, requestZQCallback);
                }
            } else if (tag == 1) {
                if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
                    activity.manager.getDataFnm(StationDetailManager.RIVER_INTERFACE, StationDetailManager.HIGH_DENSITY, activity.stationCode, dateStart, dateEnd, requestZQCallback);
                } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
                    activity.manager.getDataFnm(StationDetailManager.RESERVOIR_INTERFACE, StationDetailManager.HIGH_DENSITY, activity.stationCode, dateStart, dateEnd, requestZQCallback);
                }
            }
        }
    }

    /**
     * Asks the manager for forecasts over the same range. On success, forecastProcess runs before
     * the type-specific processing, because that processing reads forecastModels and lineOffset.
     * On failure the measured data is processed with no forecast.
     */
    private void requestForecast() {
        progressShow("正在加载预报数据", true);
        activity.manager.getForecast(activity.stationCode, dateStart, dateEnd, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                forecastProcess();
                if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
                    // lineOffset is taken from the manager for the station type before processing,
                    // because fromXAxisPosition is derived from it there.
                    lineOffset = activity.manager.getRiverStationLineOffset();
                    riverDataProcess();
                } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
                    lineOffset = activity.manager.getReservoirStationLineOffset();
                    reservoirDataProcess();
                }
                YCDebug.Print(this, "lineOffset = " + lineOffset);
            }

            @Override
            public void onFailure(final String errorMsg) {
                progressHide();
                makeToast(errorMsg);
                // The manager's forecast is left from an earlier request, so none is drawn.
                hasForecastQ = false;
                hasForecastZ = false;
                filterDialog = null;
                forecastModels = null;
                if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
                    riverDataProcess();
                } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
                    reservoirDataProcess();
                }
            }
        });
    }

    /**
     * Clears both forecast flags and drops the filter dialog so its buttons are rebuilt for the
     * new data. forecastModels is then taken from the manager, cut at dateEnd.
     */
    private void forecastProcess() {
        hasForecastQ = false;
        hasForecastZ = false;
        filterDialog = null;
        forecastModels = activity.manager.getForeCastZQList(dateEnd);
    }

    /**
     * Returns how many on-time labels to skip between drawn x-axis labels. The span runs from
     * dateStart to the last forecast time if there is one, otherwise to dateEnd, in whole days
     * (86400000 ms each, truncated). Under 5 days the result is 0; otherwise it is (days-1)/4+1.
     * Examples: 10 days gives 3, and 5 days gives 2.
     */
    private int getInterval() {
        //计算日期间隔
        int days, intervalDays;
        if (forecastModels != null && forecastModels.size() > 0) {
            days = (int) ((forecastModels.get(forecastModels.size() - 1).getYMDHDate().getTime() - dateStart.getTime()) / 86400000L);
        } else {
            days = (int) ((dateEnd.getTime() - dateStart.getTime()) / 86400000L);
        }
        if (days < 5) {
            intervalDays = 0;
        } else {
            intervalDays = (days - 1) / 4 + 1;
        }
        YCDebug.Print(this, "days = " + days + ",intervalDays = " + intervalDays);
        return intervalDays;
    }

    /**
     * Builds the river chart, the list and the readouts from riverZQModels and forecastModels.
     * Measured samples sit at x 0..lengthData-1 and forecast samples are drawn from
     * fromXAxisPosition. Threshold series get one value per measured and forecast sample, so they
     * cover both. With no measured data it clears the earlier chart and list and returns, leaving
     * the fields unchanged.
     */
    private void riverDataProcess() {
        List<StationDetailRiverZQModel> newModels = activity.manager.riverZQModels;
        if (newModels == null || newModels.size() < 1) {
            llChartContainer.removeAllViews();
            lvData.setAdapter(null);
            return;
        }
        riverZQModels = newModels;
        lengthData = riverZQModels.size();
        riverZQModelsForListView = new ArrayList<>();
        riverZQModelsForecastForListView = new ArrayList<>();
        // Nine series: 0 level, 1 flow, 2 to 5 threshold lines, 6 forecast level, 7 forecast flow,
        // 8 transparent line. The filter callback relies on these positions.
        multiLineChartUtil = new MultiLineChartUtil(getActivity(), 9, stationType);
        ArrayList<String> xTitles = new ArrayList<>();
        ArrayList<Double> dataSetZ = new ArrayList<>();
        ArrayList<Double> dataSetQ = new ArrayList<>();
        ArrayList<Double> baselineWRZ = new ArrayList<>();
        ArrayList<Double> baselineGRZ = new ArrayList<>();
        ArrayList<Double> baselineOBHTZ = new ArrayList<>();
        ArrayList<Double> baselineHLZ = new ArrayList<>();
        ArrayList<Double> dataSetForecastZ = new ArrayList<>();
        ArrayList<Double> dataSetForecastQ = new ArrayList<>();
        ArrayList<Double> virtualLine = new ArrayList<>();
        // Thresholds are refreshed only when both stationModel and its river record exist.
        if (stationModel != null) {
            riverFCCHB = stationModel.getRiverFcchb();
            if (riverFCCHB != null) {
                WRZ = riverFCCHB.getWRZ();
                GRZ = riverFCCHB.getGRZ();
                OBHTZ = riverFCCHB.getOBHTZ();
                HLZ = riverFCCHB.getHLZ();
            }
        }
        // The label counter is shared by the measured loop and the forecast loop, so label spacing
        // continues across the boundary between them.
        int labelInterval = getInterval();
        YCDebug.Print(this, "labelInterval:" + labelInterval);
        int labelIntervalCounter = 0;
        for (int i = 0; i < lengthData; i++) {
            StationDetailRiverZQModel element = riverZQModels.get(i);
            // Inserting at index 0 makes the list newest first, the reverse of chart order.
            riverZQModelsForListView.add(0, element);
            // Only times that pass DateTimeUtil.isOnTime(..., 8) count toward labels. With
            // interval 3 the 1st, 4th and 7th such times get a label. With interval 0 every such
            // time does, because the counter is reset before each check.
            if (DateTimeUtil.isOnTime(element.getTM(), 8)) {
                YCDebug.Print(this, "LabelIntervalCount = " + labelIntervalCounter);
                if (labelIntervalCounter >= labelInterval) {
                    labelIntervalCounter = 0;
                }
                if (labelIntervalCounter == 0) {
                    multiLineChartUtil.addXAxisLabel(i, element.getTM().substring(5, 16));
                    YCDebug.Print(this, "Draw Time: " + element.getTM());
                }
                labelIntervalCounter++;
            }
            Double Z = element.getZ();
            // A null level repeats the previous filled value, and a null first value becomes 0.
            // Example: levels [null, 3.2, null] become [0, 3.2, 3.2].
            Double lastZ = i > 0 ? dataSetZ.get(i - 1) : new Double(0);
            if (Z == null) {
                Z = lastZ;
            }
            // hasZ turns true only if some filled value is above zero, so an all-zero level series
            // leaves its line and filter button off.
            if (Z > 0) {
                hasZ = true;
            }
            dataSetZ.add(Z);
            Double Q = element.getQ();
            Double lastQ = i > 0 ? dataSetQ.get(i - 1) : new Double(0);
            if (Q == null) {
                Q = lastQ;
            }
            if (Q > 0) {
                hasQ = true;
            }
            dataSetQ.add(Q);
            // Where a threshold is missing, its line copies the level values instead, so every
            // series keeps one value per x position.
            baselineWRZ.add(WRZ == null ? Z : WRZ);
            baselineGRZ.add(GRZ == null ? Z : GRZ);
            baselineOBHTZ.add(OBHTZ == null ? Z : OBHTZ);
            baselineHLZ.add(HLZ == null ? Z : HLZ);
            // The transparent series collects the measured levels here and the forecast levels in
            // the next loop.
            virtualLine.add(Z);
        }
        // Maps each real forecast entry to lengthData plus its order among real entries; the
        // marker callback turns that value into a list row.
        indexProjection = new HashMap<>();
        int realForecastDataPositionInList = 0;
        //预报数据起始的X轴坐标位置
        fromXAxisPosition = lengthData - 1 - (lineOffset == null ? 0 : lineOffset);
        if (forecastModels != null) {
            for (int i = 0; i < forecastModels.size(); i++) {
                StationDetailRiverZQModel element = forecastModels.get(i);
                // Overwrites TM on the manager's forecast objects with YMDH, so forecast rows and
                // the marker readout can show a time.
                element.setTM(element.getYMDH());
                Double Z = element.getZ();
                // Null forecast values are stored as -99999, and neither a null nor a stored
                // -99999 raises the forecast flag.
                if (Z != null && Z != -99999) {
                    hasForecastZ = true;
                } else {
                    Z = new Double(-99999);
                }
                dataSetForecastZ.add(Z);
                Double Q = element.getQ();
                if (Q != null && Q != -99999) {
                    hasForecastQ = true;
                } else {
                    Q = new Double(-99999);
                }
                dataSetForecastQ.add(Q);
                baselineWRZ.add(WRZ == null ? Z : WRZ);
                baselineGRZ.add(GRZ == null ? Z : GRZ);
                baselineOBHTZ.add(OBHTZ == null ? Z : OBHTZ);
                baselineHLZ.add(HLZ == null ? Z : HLZ);
                virtualLine.add(Z);
                Boolean isReal = element.getIsReal();
                // Only real entries are added to the list, each at index 0, so they end up newest
                // first.
                if (isReal != null && isReal) {
                    indexProjection.put(element, lengthData + realForecastDataPositionInList);
                    realForecastDataPositionInList++;
                    riverZQModelsForecastForListView.add(0, element);
                }
                //防止第一项时间与实际数据时间重叠
                if (i != 0 && isReal != null && isReal && DateTimeUtil.isOnTime(element.getYMDH(), 8)) {
                    YCDebug.Print(this, "LabelIntervalCount = " + labelIntervalCounter);
                    if (labelIntervalCounter >= labelInterval) {
                        labelIntervalCounter = 0;
                    }
                    if (labelIntervalCounter == 0) {
                        // Forecast labels are placed at fromXAxisPosition + i to line up with the
                        // forecast series, which also starts at fromXAxisPosition.
                        multiLineChartUtil.addXAxisLabel(fromXAxisPosition + i, element.getYMDH().substring(5, 16));
                        YCDebug.Print(this, "Draw Time: " + element.getTM());
                    }
                    labelIntervalCounter++;
                }
            }
        }
        // Series 0 and 1 use the second argument 0 and 1; threshold lines and the forecast level
        // also use 0, and the forecast flow uses 1.
        multiLineChartUtil.addSingleLine(0, 0, "水位", res.getColor(R.color.text_red), dataSetZ);
        multiLineChartUtil.addSingleLine(1, 1, "流量", res.getColor(R.color.deepskyblue), dataSetQ);
        multiLineChartUtil.addBaseLine(2, 0, "警戒水位", res.getColor(R.color.orange), baselineWRZ);
        multiLineChartUtil.addBaseLine(3, 0, "保证水位", res.getColor(R.color.theme_green), baselineGRZ);
        multiLineChartUtil.addBaseLine(4, 0, "历史最高水位", res.getColor(R.color.pink), baselineOBHTZ);
        multiLineChartUtil.addBaseLine(5, 0, "历史最低水位", res.getColor(R.color.purple), baselineHLZ);
        multiLineChartUtil.addForecastLine(6, 0, "水位预报", res.getColor(R.color.text_red), fromXAxisPosition, dataSetForecastZ, hasForecastZ);
        multiLineChartUtil.addForecastLine(7, 1, "流量预报", res.getColor(R.color.deepskyblue), fromXAxisPosition, dataSetForecastQ, hasForecastQ);
        // Series 8 starts at x 0 and holds the measured and then the forecast levels, so it spans
        // the whole x range. It is transparent and always visible.
        multiLineChartUtil.addForecastLine(8, 0, "", res.getColor(R.color.transparent), 0, virtualLine, false);
        //有效曲线设置
        multiLineChartUtil.setVisible(0, hasZ);
        multiLineChartUtil.setVisible(1, hasQ);
        // Threshold lines start hidden; the filter dialog shows them one by one.
        multiLineChartUtil.setVisible(2, false);
        multiLineChartUtil.setVisible(3, false);
        multiLineChartUtil.setVisible(4, false);
        multiLineChartUtil.setVisible(5, false);
        multiLineChartUtil.setVisible(6, hasForecastZ);
        multiLineChartUtil.setVisible(7, hasForecastQ);
        //虚拟曲线强制显示
        multiLineChartUtil.setVisible(8, true);
        // Each description carries both the formatted threshold and its raw value, which may be
        // null.
        multiLineChartUtil.setDescription(2, "警戒水位" + BaseData.getZ(WRZ), WRZ);
        multiLineChartUtil.setDescription(3, "保证水位" + BaseData.getZ(GRZ), GRZ);
        multiLineChartUtil.setDescription(4, "历史最高水位" + BaseData.getZ(OBHTZ), OBHTZ);
        multiLineChartUtil.setDescription(5, "历史最低水位" + BaseData.getZ(HLZ), HLZ);
        // Built only after all series, labels and visibilities are set; displayForecastLine is
        // applied to the finished chart.
        gv = multiLineChartUtil.getMultiLineChart("河道站水位流量", "时间", "水位");
        //显示预报曲线
        multiLineChartUtil.displayForecastLine(hasForecastZ, hasForecastQ);
        // The marker callback is the one that links chart positions to the list and the readout.
        gv.setOnClickListener(onChartClick);
        gv.setGraphicalViewCallback(markCallback);
        // Removing the old views first keeps only one chart in the container after a reload.
        llChartContainer.removeAllViews();
        llChartContainer.addView(gv);
        //将预报数据添加到实测数据的前面
        riverZQModelsForListView.addAll(0, riverZQModelsForecastForListView);
        // The adapter also receives lengthData, the number of measured rows.
        adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, riverZQModelsForListView, lengthData);
        lvData.setAdapter(adapter);
        //默认定位到最新实测数据
        lvData.setSelection(riverZQModelsForecastForListView.size());
        // Each of the four readouts updates only when the chart utility returns an index other
        // than -1. That index is used directly on riverZQModels.
        int dataIndex;
        //最大水位点索引
        dataIndex = multiLineChartUtil.getZMaxIndex();
        if (dataIndex != -1) {
            StationDetailRiverZQModel temp = riverZQModels.get(dataIndex);
            String strZ = BaseData.getZ(temp.getZ());
            String strTime = temp.getTM();
            if (YCTool.isStringNull(strTime)) {
                strTime = "-";
            } else {
                // The time shown drops the first 5 and last 3 characters of TM, and a missing TM
                // shows "-".
                strTime = strTime.substring(5, strTime.length() - 3);
            }
            tvMaxZ.setText(strZ + "m(" + strTime + ")");
        }
        //最小水位点索引
        dataIndex = multiLineChartUtil.getZMinIndex();
        // Minimum level: read from the same measured row list.
        if (dataIndex != -1) {
            StationDetailRiverZQModel temp = riverZQModels.get(dataIndex);
            String strZ = BaseData.getZ(temp.getZ());
            String strTime = temp.getTM();
            if (YCTool.isStringNull(strTime)) {
                strTime = "-";
            } else {
                strTime = strTime.substring(5, strTime.length() - 3);
            }
            tvMinZ.setText(strZ + "m(" + strTime + ")");
        }
        //最大流量点索引
        dataIndex = multiLineChartUtil.getQMaxIndex();
        // Maximum flow: index applied to riverZQModels and formatted with BaseData.getQ.
        if (dataIndex != -1) {
            StationDetailRiverZQModel temp = riverZQModels.get(dataIndex);
            String strZ = BaseData.getQ(temp.getQ());
            String strTime = temp.getTM();
            if (YCTool.isStringNull(strTime)) {
                strTime = "-";
            } else {
                strTime = strTime.substring(5, strTime.length() - 3);
            }
            tvMaxQ.setText(strZ + "m³/s(" + strTime + ")");
        }
        //最小流量点索引
        dataIndex = multiLineChartUtil.getQMinIndex();
        // Minimum flow: same lookup and time trimming as above.
        if (dataIndex != -1) {
            StationDetailRiverZQModel temp = riverZQModels.get(dataIndex);
            String strZ = BaseData.getQ(temp.getQ());
            String strTime = temp.getTM();
            if (YCTool.isStringNull(strTime)) {
                strTime = "-";
            } else {
                strTime = strTime.substring(5, strTime.length() - 3);
            }
            tvMinQ.setText(strZ + "m³/s(" + strTime + ")");
        }
    }


    /**
     * Reservoir counterpart of riverDataProcess. It has three measured series (level, inflow,
     * outflow) and five thresholds, and converts forecast entries into reservoir models for the
     * list. With no measured data it clears the earlier chart and list and returns without
     * changing the fields.
     */
    private void reservoirDataProcess() {
        List<StationDetailReservoirZQModel> newModels = activity.manager.reservoirZQModels;
        if (newModels == null || newModels.size() < 1) {
            llChartContainer.removeAllViews();
            lvData.setAdapter(null);
            return;
        }
        reservoirZQModels = newModels;
        lengthData = reservoirZQModels.size();
        reservoirZQModelsForListView = new ArrayList<>();
        reservoirZQModelsForecastForListView = new ArrayList<>();
        // Eleven series: 0 level, 1 inflow, 2 outflow, 3 to 7 threshold lines, 8 forecast level, 9
        // forecast flow, 10 transparent line. For reservoirs, filter indices equal these
        // positions.
        multiLineChartUtil = new MultiLineChartUtil(getActivity(), 11, stationType);
        ArrayList<String> xTitles = new ArrayList<>();
        ArrayList<Double> dataSetZ = new ArrayList<>();
        ArrayList<Double> dataSetINQ = new ArrayList<>();
        ArrayList<Double> dataSetOTQ = new ArrayList<>();
        ArrayList<Double> baselineFloodZ = new ArrayList<>();
        ArrayList<Double> baselineDAMEL = new ArrayList<>();
        ArrayList<Double> baselineDSFLZ = new ArrayList<>();
        ArrayList<Double> baselineCKFLZ = new ArrayList<>();
        ArrayList<Double> baselineHHRZ = new ArrayList<>();
        ArrayList<Double> dataSetForecastZ = new ArrayList<>();
        ArrayList<Double> dataSetForecastQ = new ArrayList<>();
        ArrayList<Double> virtualLine = new ArrayList<>();
        int labelInterval = getInterval();
        int labelIntervalCounter = 0;
        if (stationModel != null) {
            reservoirFCCHB = stationModel.getRsvrFcchb();
            if (reservoirFCCHB != null) {
                // The flood-limit line uses stationModel.getCurrentFSLTDZvalue(), and it is read
                // only when the reservoir record is present.
                floodZ = stationModel.getCurrentFSLTDZvalue();
                DAMEL = reservoirFCCHB.getDAMEL();
                DSFLZ = reservoirFCCHB.getDSFLZ();
                CKFLZ = reservoirFCCHB.getCKFLZ();
                HHRZ = reservoirFCCHB.getHHRZ();
            }
        }
        for (int i = 0; i < lengthData; i++) {
            StationDetailReservoirZQModel element = reservoirZQModels.get(i);
            // Newest-first insertion, as in the river list.
            reservoirZQModelsForListView.add(0, element);
            if (DateTimeUtil.isOnTime(element.getTM(), 8)) {
                if (labelIntervalCounter >= labelInterval) {
                    labelIntervalCounter = 0;
                }
                if (labelIntervalCounter == 0) {
                    multiLineChartUtil.addXAxisLabel(i, element.getTM().substring(5, 16));
                }
                labelIntervalCounter++;
            }
            Double RZ = element.getRZ();
            // RZ, INQ and OTQ each repeat their previous value when null, starting from 0 for the
            // first row.
            Double lastRZ = i > 0 ? dataSetZ.get(i - 1) : new Double(0);
            if (RZ == null) {
                RZ = lastRZ;
            }
            if (RZ > 0) {
                hasZ = true;
            }
            dataSetZ.add(RZ);
            Double INQ = element.getINQ();
            Double lastINQ = i > 0 ? dataSetINQ.get(i - 1) : new Double(0);
            if (INQ == null) {
                INQ = lastINQ;
            }
            if (INQ > 0) {
                hasQ = true;
            }
            dataSetINQ.add(INQ);
            Double OTQ = element.getOTQ();
            Double lastOTQ = i > 0 ? dataSetOTQ.get(i - 1) : new Double(0);
            if (OTQ == null) {
                OTQ = lastOTQ;
            }
            // hasQ1 is raised only by a positive outflow and enables the outflow line and filter
            // button 2.
            if (OTQ > 0) {
                hasQ1 = true;
            }
            dataSetOTQ.add(OTQ);
            // Missing thresholds copy RZ so every series keeps one value per x position.
            baselineFloodZ.add(floodZ == null ? RZ : floodZ);
            baselineDAMEL.add(DAMEL == null ? RZ : DAMEL);
            baselineDSFLZ.add(DSFLZ == null ? RZ : DSFLZ);
            baselineCKFLZ.add(CKFLZ == null ? RZ : CKFLZ);
            baselineHHRZ.add(HHRZ == null ? RZ : HHRZ);
            virtualLine.add(RZ);
        }
        indexProjection = new HashMap<>();
        int realForecastDataPositionInList = 0;
        // Same formula as for rivers: the forecast starts lineOffset positions before the last
        // measured point.
        fromXAxisPosition = lengthData - 1 - (lineOffset == null ? 0 : lineOffset);
        if (forecastModels != null) {
            for (int i = 0; i < forecastModels.size(); i++) {
                StationDetailRiverZQModel element = forecastModels.get(i);
                element.setTM(element.getYMDH());
                Double Z = element.getZ();
                if (Z != null && Z != -99999) {
                    hasForecastZ = true;
                } else {
                    Z = new Double(-99999);
                }
                dataSetForecastZ.add(Z);
                Double Q = element.getQ();
                if (Q != null && Q != -99999) {
                    hasForecastQ = true;
                } else {
                    Q = new Double(-99999);
                }
                dataSetForecastQ.add(Q);
                baselineFloodZ.add(floodZ == null ? Z : floodZ);
                baselineDAMEL.add(DAMEL == null ? Z : DAMEL);
                baselineDSFLZ.add(DSFLZ == null ? Z : DSFLZ);
                baselineCKFLZ.add(CKFLZ == null ? Z : CKFLZ);
                baselineHHRZ.add(HHRZ == null ? Z : HHRZ);
                virtualLine.add(Z);
                //将预报数据转换为水库数据模型，用于列表显示
                StationDetailReservoirZQModel m = new StationDetailReservoirZQModel();
                // The list rows are new reservoir models that carry Z as RZ and Q as INQ; OTQ
                // stays unset.
                m.setRZ(element.getZ());
                m.setINQ(element.getQ());
                m.setYMDH(element.getYMDH());
                m.setTM(element.getYMDH());
                m.setIsReal(element.getIsReal());
                Boolean isReal = element.getIsReal();
                // The key is the original forecast element, not m, which is why the marker
                // callback looks it up with the forecast object.
                if (isReal != null && isReal) {
                    //记录预报数据对应的索引
                    indexProjection.put(element, lengthData + realForecastDataPositionInList);
                    realForecastDataPositionInList++;
                    reservoirZQModelsForecastForListView.add(0, m);
                }
                //防止第一项时间与实际数据时间重叠
                if (i != 0 && isReal != null && isReal && DateTimeUtil.isOnTime(element.getYMDH(), 8)) {
                    YCDebug.Print(this, "LabelIntervalCount = " + labelIntervalCounter);
                    if (labelIntervalCounter >= labelInterval) {
                        labelIntervalCounter = 0;
                    }
                    if (labelIntervalCounter == 0) {
                        // Forecast labels continue the shared counter at x fromXAxisPosition + i.
                        multiLineChartUtil.addXAxisLabel((fromXAxisPosition + i), element.getYMDH().substring(5, 16));
                        YCDebug.Print(this, "Draw Time: " + element.getTM());
                    }
                    labelIntervalCounter++;
                }
            }
        }
        // The level series uses 0 as its second argument and both flow series use 1, matching the
        // river layout.
        multiLineChartUtil.addSingleLine(0, 0, "水位", res.getColor(R.color.text_red), dataSetZ);
        multiLineChartUtil.addSingleLine(1, 1, "入库流量", res.getColor(R.color.deepskyblue), dataSetINQ);
        multiLineChartUtil.addSingleLine(2, 1, "出库流量", res.getColor(R.color.text_blue), dataSetOTQ);

        multiLineChartUtil.addBaseLine(3, 0, "汛限水位", res.getColor(R.color.orange), baselineFloodZ);
        multiLineChartUtil.addBaseLine(4, 0, "坝顶高程", res.getColor(R.color.theme_green), baselineDAMEL);
        multiLineChartUtil.addBaseLine(5, 0, "设计洪水位", res.getColor(R.color.darkgreen), baselineDSFLZ);
        multiLineChartUtil.addBaseLine(6, 0, "历史最高库水位", res.getColor(R.color.pink), baselineHHRZ);
        multiLineChartUtil.addBaseLine(7, 0, "校核洪水位", res.getColor(R.color.purple), baselineCKFLZ);

        multiLineChartUtil.addForecastLine(8, 0, "水位预报", res.getColor(R.color.text_red), fromXAxisPosition, dataSetForecastZ, hasForecastZ);
        multiLineChartUtil.addForecastLine(9, 1, "流量预报", res.getColor(R.color.deepskyblue), fromXAxisPosition, dataSetForecastQ, hasForecastQ);
        multiLineChartUtil.addForecastLine(10, 0, "", res.getColor(R.color.transparent), 0, virtualLine, false);

        //有效曲线设置
        multiLineChartUtil.setVisible(0, hasZ);
        multiLineChartUtil.setVisible(1, hasQ);
        multiLineChartUtil.setVisible(2, hasQ1);
        // The five threshold lines start hidden until checked in the filter dialog.
        multiLineChartUtil.setVisible(3, false);
        multiLineChartUtil.setVisible(4, false);
        multiLineChartUtil.setVisible(5, false);
        multiLineChartUtil.setVisible(6, false);
        multiLineChartUtil.setVisible(7, false);
        multiLineChartUtil.setVisible(8, hasForecastZ);
        multiLineChartUtil.setVisible(9, hasForecastQ);
        //虚拟曲线强制显示
        multiLineChartUtil.setVisible(10, true);
        multiLineChartUtil.setDescription(3, "汛限水位" + BaseData.getZ(floodZ), floodZ);
        multiLineChartUtil.setDescription(4, "坝顶高程" + BaseData.getZ(DAMEL), DAMEL);
        multiLineChartUtil.setDescription(5, "设计洪水位" + BaseData.getZ(DSFLZ), DSFLZ);
        multiLineChartUtil.setDescription(6, "历史最高库水位" + BaseData.getZ(HHRZ), HHRZ);
        multiLineChartUtil.setDescription(7, "校核洪水位" + BaseData.getZ(CKFLZ), CKFLZ);

        // The chart is built after all series are configured, then forecast display and listeners
        // are applied.
        gv = multiLineChartUtil.getMultiLineChart("水库站水位流量", "时间", "水位");
        //显示预报曲线
        multiLineChartUtil.displayForecastLine(hasForecastZ, hasForecastQ);
        gv.setOnClickListener(onChartClick);
        gv.setGraphicalViewCallback(markCallback);
        llChartContainer.removeAllViews();
        llChartContainer.addView(gv);
        //将预报数据添加到实测数据的前面
        reservoirZQModelsForListView.addAll(0, reservoirZQModelsForecastForListView);
        // Real forecast rows were already placed in front of the measured rows, and the list
        // starts at the newest measured row.
        adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, reservoirZQModelsForListView, lengthData);
        lvData.setAdapter(adapter);
        //默认定位到最新实测数据
        lvData.setSelection(reservoirZQModelsForecastForListView.size());
        int dataIndex;
        //最大水位点索引
        dataIndex = multiLineChartUtil.getZMaxIndex();
        if (dataIndex != -1) {
            // The reservoir readouts index reservoirZQModels and show RZ for level and INQ for
            // flow.
            StationDetailReservoirZQModel temp = reservoirZQModels.get(dataIndex);
            String strZ = BaseData.getZ(temp.getRZ());
            String strTime = temp.getTM();
            if (YCTool.isStringNull(strTime)) {
                strTime = "-";
            } else {
                strTime = strTime.substring(5, strTime.length() - 3);
            }
            tvMaxZ.setText(strZ + "m(" + strTime + ")");
        }
        //最小水位点索引
        dataIndex = multiLineChartUtil.getZMinIndex();
        if (dataIndex != -1) {
            StationDetailReservoirZQModel temp = reservoirZQModels.get(dataIndex);
            String strZ = BaseData.getZ(temp.getRZ());
            String strTime = temp.getTM();
            if (YCTool.isStringNull(strTime)) {
                strTime = "-";
            } else {
                strTime = strTime.substring(5, strTime.length() - 3);
            }
            tvMinZ.setText(strZ + "m(" + strTime + ")");
        }
        //最大入库流量点索引
        dataIndex = multiLineChartUtil.getQMaxIndex();
        if (dataIndex != -1) {
            StationDetailReservoirZQModel temp = reservoirZQModels.get(dataIndex);
            String strZ = BaseData.getQ(temp.getINQ());
            String strTime = temp.getTM();
            if (YCTool.isStringNull(strTime)) {
                strTime = "-";
            } else {
                strTime = strTime.substring(5, strTime.length() - 3);
            }
            tvMaxQ.setText(strZ + "m³/s(" + strTime + ")");
        }
        //最小入库流量点索引
        dataIndex = multiLineChartUtil.getQMinIndex();
        if (dataIndex != -1) {
            StationDetailReservoirZQModel temp = reservoirZQModels.get(dataIndex);
            String strZ = BaseData.getQ(temp.getINQ());
            String strTime = temp.getTM();
            if (YCTool.isStringNull(strTime)) {
                strTime = "-";
            } else {
                strTime = strTime.substring(5, strTime.length() - 3);
            }
            tvMinQ.setText(strZ + "m³/s(" + strTime + ")");
        }
    }

    private void fillUI() {
    }

    /**
     * Both time buttons open the same picker, loaded with the current range.
     */
    @Override
    public void onClick(View v) {
        if (v == btnTimeStart || v == btnTimeEnd) {
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (v == llFilter) {
            showFilterDialog();
        } else if (v == llFullScreen) {
            // The full-screen view gets the station identity, type, the current range and
            // stationModel, which is null if the station query has not succeeded.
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
     * Rejects a start that is after the end with a toast, keeping the previous range and button
     * texts. Equal times are accepted. Each accepted range triggers a full reload through
     * initData.
     */
    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart,
                                   Date dateEnd) {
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
     * Reuses the dialog unless onPause, forecastProcess or a failed forecast request dropped it.
     * The enable flags are recomputed from the current data and thresholds each time it is shown.
     */
    private void showFilterDialog() {
        if (filterDialog == null) {
            filterDialog = new FilterDialog(getActivity(), stationType);
            filterDialog.setFilterDialogCallback(this);
        }

        // Only STATION_TYPE_RIVER updates the flags here. ZZ stations keep the array set in initUI
        // or by an earlier call.
        if (stationType == StationModel.STATION_TYPE_RIVER) {
            filterButtonEnable[0] = hasZ;
            filterButtonEnable[1] = hasQ;
            filterButtonEnable[3] = WRZ != null;
            filterButtonEnable[4] = GRZ != null;
            // River stations have no threshold at button 5.
            filterButtonEnable[5] = false;
            filterButtonEnable[6] = OBHTZ != null;
            filterButtonEnable[7] = HLZ != null;
            filterButtonEnable[8] = hasForecastZ;
            filterButtonEnable[9] = hasForecastQ;
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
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
        // Passes the current density tag so the dialog can mark the active density.
        filterDialog.setbtnBackground(tag);
        filterDialog.show();
    }

    /**
     * Consumes the back press only when the time picker is showing, closing the picker instead.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (timePickerView.isShowing()) {
            timePickerView.dismiss();
            handled = true;

        }
        return handled;
    }

    @Override
    public void onFilterDialogOKPressed(ArrayList<Boolean> filterSet) {
    }

    /**
     * Restores both forecast switches to checked.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        select8 = true;
        select9 = true;
    }

    /**
     * Whether forecast level (8) and forecast flow (9) are checked in the dialog. Forecast rows
     * are removed from the list only when both end up unchecked.
     */
    private boolean select8 = true;
    private boolean select9 = true;

    /**
     * Maps dialog buttons to chart series. River buttons 0 and 1 map to series 0 and 1, 3 and 4 to
     * series 2 and 3, 6 and 7 to series 4 and 5, and 8 and 9 to series 6 and 7; river buttons 2
     * and 5 change nothing. This needs multiLineChartUtil and gv from a finished processing pass;
     * before one has drawn a chart a toggle changes nothing.
     */
    @Override
    public void onFilterDialogCheckedChanged(int filterIndex, boolean isChecked) {
        if (gv == null) {
            return;
        }
        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
            switch (filterIndex) {
                case 0://显示水位
                case 1://显示流量
                    multiLineChartUtil.setVisible(filterIndex, isChecked);
                    break;
                case 3://显示警戒水位
                    multiLineChartUtil.setVisible(2, isChecked);
                    // Passing null when unchecking lets the chart utility drop the baseline value
                    // it displays.
                    multiLineChartUtil.displayBaseline(2, (isChecked ? WRZ : null));
                    break;
                case 4://显示保证水位
                    multiLineChartUtil.setVisible(3, isChecked);
                    multiLineChartUtil.displayBaseline(3, (isChecked ? GRZ : null));
                    break;
                case 6://历史最高水位
                    multiLineChartUtil.setVisible(4, isChecked);
                    multiLineChartUtil.displayBaseline(4, (isChecked ? OBHTZ : null));
                    break;
                case 7://历史最低水位
                    multiLineChartUtil.setVisible(5, isChecked);
                    multiLineChartUtil.displayBaseline(5, (isChecked ? HLZ : null));
                    break;
                case 8://预报曲线1
                    if (isChecked) {
                        // containsAll keeps the forecast rows from being added twice when either
                        // forecast switch is checked again.
                        if (!riverZQModelsForListView.containsAll(riverZQModelsForecastForListView)) {
                            riverZQModelsForListView.addAll(0, riverZQModelsForecastForListView);
                        }
                    }
                    // Example: unchecking forecast level while forecast flow is still checked
                    // keeps the rows; unchecking it after flow is already off removes them.
                    if (!isChecked && !select9) {
                        riverZQModelsForListView.removeAll(riverZQModelsForecastForListView);
                    }
                    // A new adapter is set so the list reflects the added or removed rows.
                    adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, riverZQModelsForListView, lengthData);
                    lvData.setAdapter(adapter);
                    multiLineChartUtil.setVisible(6, isChecked);
                    // null leaves the other forecast line's display state unchanged in this call.
                    multiLineChartUtil.displayForecastLine(isChecked, null);
                    select8 = isChecked;
                    break;
                case 9://预报曲线2
                    if (isChecked) {
                        if (!riverZQModelsForListView.containsAll(riverZQModelsForecastForListView)) {
                            riverZQModelsForListView.addAll(0, riverZQModelsForecastForListView);
                        }
                    }
                    // Mirror of case 8: rows go only when forecast level is also off.
                    if (!select8 && !isChecked) {
                        riverZQModelsForListView.removeAll(riverZQModelsForecastForListView);
                    }
                    adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, riverZQModelsForListView, lengthData);
                    lvData.setAdapter(adapter);
                    multiLineChartUtil.setVisible(7, isChecked);
                    multiLineChartUtil.displayForecastLine(null, isChecked);
                    select9 = isChecked;
                    break;
            }
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            // Reservoir buttons match series positions, so visibility is set directly before any
            // baseline or forecast handling.
            multiLineChartUtil.setVisible(filterIndex, isChecked);
            switch (filterIndex) {
                case 3://汛限水位
                    multiLineChartUtil.displayBaseline(filterIndex, (isChecked ? floodZ : null));
                    break;
                case 4://坝顶高程
                    multiLineChartUtil.displayBaseline(filterIndex, (isChecked ? DAMEL : null));
                    break;
                case 5://设计洪水位
                    multiLineChartUtil.displayBaseline(filterIndex, (isChecked ? DSFLZ : null));
                    break;
                case 6://历史最高库水位
                    multiLineChartUtil.displayBaseline(filterIndex, (isChecked ? HHRZ : null));
                    break;
                case 7://校核洪水位
                    multiLineChartUtil.displayBaseline(filterIndex, (isChecked ? CKFLZ : null));
                    break;
                case 8://预报曲线1
                    if (isChecked) {
                        if (!reservoirZQModelsForListView.containsAll(reservoirZQModelsForecastForListView)) {
                            reservoirZQModelsForListView.addAll(0, reservoirZQModelsForecastForListView);
                        }
                    }
                    if (!isChecked && !select9) {
                        reservoirZQModelsForListView.removeAll(reservoirZQModelsForecastForListView);
                    }
                    adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, reservoirZQModelsForListView, lengthData);
                    lvData.setAdapter(adapter);
                    // Series 8 gets setVisible again here with the same value.
                    multiLineChartUtil.setVisible(8, isChecked);
                    multiLineChartUtil.displayForecastLine(isChecked, null);
                    select8 = isChecked;
                    break;
                case 9://预报曲线2
                    if (isChecked) {
                        if (!reservoirZQModelsForListView.containsAll(reservoirZQModelsForecastForListView)) {
                            reservoirZQModelsForListView.addAll(0, reservoirZQModelsForecastForListView);
                        }
                    }
                    if (!select8 && !isChecked) {
                        reservoirZQModelsForListView.removeAll(reservoirZQModelsForecastForListView);
                    }
                    adapter = new WaterlevelAndFlowAdapter(getActivity(), stationType, reservoirZQModelsForListView, lengthData);
                    lvData.setAdapter(adapter);
                    multiLineChartUtil.setVisible(9, isChecked);
                    multiLineChartUtil.displayForecastLine(null, isChecked);
                    select9 = isChecked;
                    break;
            }
        }
        // Redraws the chart after any change.
        gv.invalidate();
    }

    @Override
    public void onDataDensity(int tag) {
        switch (tag) {
            case 0: {
                this.tag = tag;
                if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
                    activity.manager.getRiverStationZQ(activity.stationCode, dateStart, dateEnd, requestZQCallback);
                } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
                    activity.manager.getReservoirtationZQ(activity.stationCode, dateStart, dateEnd, requestZQCallback);
                }
                break;
            }
            case 1: {
                this.tag = tag;
                if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
                    activity.manager.getDataFnm(StationDetailManager.RIVER_INTERFACE, StationDetailManager.HIGH_DENSITY, activity.stationCode, dateStart, dateEnd, requestZQCallback);
                } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
                    activity.manager.getDataFnm(StationDetailManager.RESERVOIR_INTERFACE, StationDetailManager.HIGH_DENSITY, activity.stationCode, dateStart, dateEnd, requestZQCallback);
                }
                break;
            }
        }
    }

    @Override
    public void onForecasts(ForecastModel forecastModel, int postion) {
    }

    private void testData() {
        int dataCount = 67;
        Random random = new Random(System.currentTimeMillis());
        ArrayList<String> xTtielLabel = new ArrayList<>();
        for (int i = 0; i < dataCount; i++) {
            xTtielLabel.add(i + "");
        }
        multiLineChartUtil.addXAxisLabel(xTtielLabel);

        ArrayList<Double> dataSet1 = new ArrayList<>();
        for (int i = 0; i < dataCount; i++) {
            //0~499
            dataSet1.add(random.nextInt(500 - 1) + random.nextDouble());
        }
        multiLineChartUtil.addSingleLine(0, 0, "水位", res.getColor(R.color.text_red), dataSet1);

        ArrayList<Double> dataSet2 = new ArrayList<>();
        for (int i = 0; i < dataCount; i++) {
            //499~997
            dataSet2.add(new Double(random.nextInt(500 - 1) + 500 - 1));
        }
        multiLineChartUtil.addSingleLine(1, 1, "流量1", res.getColor(R.color.text_blue), dataSet2);

        ArrayList<Double> dataSet3 = new ArrayList<>();
        for (int i = 0; i < dataCount; i++) {
            //499~997
            dataSet3.add(new Double(random.nextInt(500 - 1) + 500 - 1));
        }
        multiLineChartUtil.addSingleLine(2, 1, "流量2", res.getColor(R.color.blue), dataSet3);

        GraphicalView gv = multiLineChartUtil.getMultiLineChart("图表测试标题", "时间", "水位");
        gv.setOnClickListener(onChartClick);
        llChartContainer.addView(gv);
        fillUI();
    }

    /**
     * Set as the click listener on each chart built by the processing methods. It reads the series
     * and point under the click from the GraphicalView.
     */
    View.OnClickListener onChartClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GraphicalView gv = (GraphicalView) v;
            SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
            if (seriesSelection != null) {
                int seriesIndex = seriesSelection.getSeriesIndex();
                int xPos = (int) seriesSelection.getXValue();
                double yValue = seriesSelection.getValue();
            }
        }
    };

}
