/*
 * Shows a station's sediment series for a chosen time window as a line chart and as a newest-first
 * list, inside the StationDetailActivity that hosts it. On creation the window comes from the
 * activity's passed-in times or a default, and onDoubleTimeSelect checks it, labels the two
 * buttons and calls initData, which asks the activity's manager for high-density TSEDR data. On
 * success, riverDataProcess reads the manager's sedStationDDModels and builds a chart node map
 * keyed by millisecond timestamp, plus a reversed copy for the adapter. Tapping a chart point
 * turns its minute-based x value back into a list row and highlights it; the time buttons restart
 * the same flow.
 */
package com.dalbevex.hydrology.Fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailSluiceDamDDModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.YcChart.Model.HGLineDesc;
import com.galbenia.YcChart.Model.LimitLineDesc;
import com.galbenia.YcChart.Model.NodeDataSet;
import com.galbenia.YcChart.MpCharManager;
import com.galbenia.YcChart.MpChart.MpChatData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

public class StationSEDFragment extends BaseFragment implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener {
    StationDetailActivity activity;
    private final String timeFormat = "yyyy-MM-dd HH:mm";
    /*XML*/
    LinearLayout llReservoirListViewTitle;
    LinearLayout llRiverListViewTitle;
    LinearLayout llChartContainer;
    ListView lvData;
    Button btnTimeStart;
    Button btnTimeEnd;
    TextView tvZ;
    TextView tvTM;


    /*BD*/
    StationManager stationManager;
    /**
     * Stays the river type until onActivityCreated copies the activity's value; initUI uses it to
     * pick which list header is visible.
     */
    int stationType = StationModel.STATION_TYPE_RIVER;
    SluiceAdapter adapter;
    /**
     * Becomes true once any sample has a positive s value, and then enables the Z process line.
     */
    boolean hasZ=false;
    boolean hasQ=false;
    Date dateStart;
    Date dateEnd;
    int tag = 1;
    List<StationDetailSluiceDamDDModel> sedStationDDModels;
    /**
     * Holds the same items as sedStationDDModels in reverse order, so the newest sample is the
     * first row.
     */
    List<StationDetailSluiceDamDDModel> sluiceDamStationDDForListView;
    int lengthData;
    MpCharManager mpCharManager;
    MpChatData mpChatData;
    HashMap<String, LimitLineDesc> limitLineMap;
    /**
     * Keyed by epoch milliseconds; onValueSelected looks nodes up with the chart's x times 60000,
     * so only timestamps that fall on a whole minute can be found again.
     */
    TreeMap<Long,NodeDataSet> dataMap;
    HashMap<String,HGLineDesc> hgLineDescMap;
    /**
     * Both label maps map a minute label to the item's index in sedStationDDModels, not to its
     * list row; they are filled identically, but only the forecast one is handed to the chart.
     */
    TreeMap<Integer, Integer> timeLabelMap;
    TreeMap<Integer, Integer> timeLabelMapHasForecast;
    /*Pickerview*/
    DoubleTimePickerView timePickerView;
    /**
     * Row in the reversed list, not the source index.
     */
    int highlightIndex;
    DisplayUtil displayUtil;

    @Override
    protected int setContentView() {
        return R.layout.fragment_station_sed;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (StationDetailActivity) getActivity();
        // Must be set before initUI, which reads stationType to choose the list header.
        stationType = activity.stationType;
        displayUtil = new DisplayUtil(getActivity());
        stationManager = new StationManager();
        tag = 1;
        initUI();
        // A window is taken from the activity only when both ends were passed in.
        if (activity.byPassStartTime != null && activity.byPassEndTime != null) {
            dateStart = activity.byPassStartTime;
            dateEnd = activity.byPassEndTime;
        } else {
            // Default window: at 14:37 GMT+8 the minutes and seconds are zeroed to 14:00 and one
            // hour is added, so the end is 15:00; going back ten days and setting the hour to 8
            // puts the start at 08:00 ten days earlier.
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.HOUR_OF_DAY, 1);
            dateEnd = c.getTime();
            c.add(Calendar.DAY_OF_MONTH, -10);
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
        }

        // The picker argument is null because onDoubleTimeSelect never reads it; this call labels
        // the buttons and starts the first load.
        onDoubleTimeSelect(null, dateStart, dateEnd);
        hasQ=false;
        hasZ=false;
    }

    private void initUI() {
        llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_SED_chartContainer);
        btnTimeStart = (Button) findViewById(R.id.Button_SED_timeStart);
        btnTimeStart.setOnClickListener(this);
        btnTimeEnd = (Button) findViewById(R.id.Button_SED_timeEnd);
        btnTimeEnd.setOnClickListener(this);
        timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);

        llRiverListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_riverListViewTitleLayout);
        llRiverListViewTitle.setVisibility(stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ ? View.VISIBLE : View.GONE);
        /*水库站列表顶部标题*/
        llReservoirListViewTitle = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_reservoirListViewTitleLayout);
        llReservoirListViewTitle.setVisibility(stationType == StationModel.STATION_TYPE_RESERVOIR ? View.VISIBLE : View.GONE);
        /*列表*/
        lvData = (ListView) findViewById(R.id.ListView_SED_data);
        tvZ = (TextView) findViewById(R.id.TextView_SED_Z);
        tvTM = (TextView) findViewById(R.id.TextView_SED_TM);


        /*图表*/
        mpCharManager = new MpCharManager(activity, llChartContainer);
    }

    private void initData() {
        // Without a station code no request is sent, so the chart and list keep whatever they
        // showed before.
        if (YCTool.isStringNull(activity.stationCode)) {
            makeToast("站点资料获取失败，请稍后重试。");
            return;
        }
        progressShow("加载中", true);
        // The callback carries no data; results are left on activity.manager, where
        // riverDataProcess reads them.
        activity.manager.getDataFnm(
                StationDetailManager.TSEDR,
                StationDetailManager.HIGH_DENSITY,
                activity.stationCode,
                dateStart,
                dateEnd,
                requestZQCallback);

    }

    /**
     * Both paths hide the progress dialog that initData opened.
     */
    ViewCallBack requestZQCallback = new ViewCallBack() {
        @Override
        public void onSuccess() {
            progressHide();
            riverDataProcess();
        }

        @Override
        public void onFailure(String errorMsg) {
            progressHide();
            makeToast(errorMsg);
        }
    };

    private void riverDataProcess() {
        sedStationDDModels = activity.manager.sedStationDDModels;
        // An empty or null result returns early, leaving the previous window's chart and list on
        // screen.
        if (sedStationDDModels == null || sedStationDDModels.size() < 1) {
            return;
        }
        lengthData = sedStationDDModels.size();
        hasZ = false;
        sluiceDamStationDDForListView = new ArrayList<>();
        mpChatData = new MpChatData();
        limitLineMap = new HashMap<>();
        dataMap = new TreeMap<>();
        hgLineDescMap = new HashMap<>();
        timeLabelMap = new TreeMap<>();
        timeLabelMapHasForecast = new TreeMap<>();
        for (int i = 0; i < lengthData; i++) {


            StationDetailSluiceDamDDModel item = sedStationDDModels.get(i);
            // Every item is inserted at the front before any skip check, so item i ends at row
            // lengthData-1-i; the selection listener depends on this.
            sluiceDamStationDDForListView.add(0, item);

            /*处理元数据，绘图*/
            String tm = item.getTM();
            // Items with an empty or unparsable time, where the timestamp is 0, still appear in
            // the list but are left off the chart.
            if (TextUtils.isEmpty(tm))
                continue;
            long TM = mpCharManager.dateToTimestamp(tm);
            if(TM == 0)
                continue;

            Double Z = item.s;
            // Only positive values enable the line; zero or negative values are still stored and
            // plotted.
            if(Z!=null&&Z>0){
                hasZ =true;
            }

            NodeDataSet nodeDataSet = new NodeDataSet();
            HashMap<String,Double> nodeTypeMap = new HashMap<>();

            nodeDataSet.tmLong=TM;
            nodeDataSet.tm = tm;
            // A null s leaves the node without a "Z" key, so that time has no point on the line.
            if(Z!=null)
                nodeTypeMap.put("Z", Z);
            nodeDataSet.nodeTypeMap = nodeTypeMap;
            // If two items share a timestamp, the later one replaces the earlier in dataMap and in
            // both label maps.
            dataMap.put(TM, nodeDataSet);

            // 图表横轴以分钟为单位
            int timelabel = (int) (TM / 1000 / 60);
            timeLabelMap.put(timelabel, i);
            timeLabelMapHasForecast.put(timelabel, i);

        }



            /*绘图 添加过程线*/
        HGLineDesc ZhgLineDesc = new HGLineDesc();
        ZhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Z;
        ZhgLineDesc.dataKey = "Z";
        ZhgLineDesc.isForecast = false;
        ZhgLineDesc.isHidden = false;
        // When no positive value was seen, the line is still described but disabled.
        ZhgLineDesc.isEnabled = hasZ;
        ZhgLineDesc.color = res.getColor(R.color.theme_red);
        hgLineDescMap.put(ZhgLineDesc.dataKey, ZhgLineDesc);


        mpChatData.dataMap = dataMap;
        mpChatData.hgLineDescMap = hgLineDescMap;
        mpChatData.limitLineMap = limitLineMap;

        // Selection later reads back a Float-keyed map through getTimeLabelMap, so the chart x
        // values are these minute labels.
        mpCharManager.setData(mpChatData,timeLabelMapHasForecast);
        mpCharManager.setOnChartSelectedListener(new MyOnChartSelectedListener());

        // A new adapter is built on every load, which also clears any highlighted row.
        adapter = new SluiceAdapter(getActivity(), sluiceDamStationDDForListView);
        lvData.setAdapter(adapter);
    }



    /**
     * Binds each sample to a time cell and a sediment cell, and keeps one highlighted position set
     * by the chart listener.
     */
    class SluiceAdapter extends BaseAdapter {
        Activity mActivity;
        List<?> listData;
        /**
         * -1 means no row is highlighted.
         */
        private int selectItem = -1;

        public SluiceAdapter(Activity mActivity, List<?> listData) {
            this.mActivity = mActivity;
            this.listData = listData;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int i) {
            return listData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A new row view is inflated on every call, so no background or text carries over from
            // an earlier row.
            convertView = View.inflate(mActivity, R.layout.item_stationzqfragment_sed, null);
            StationDetailSluiceDamDDModel sluiceDamDDModel = (StationDetailSluiceDamDDModel) listData.get(position);
            TextView tvTime = YCViewHolder.get(convertView, R.id.TextView_StationDDFragment_sluiceListView_time);
            TextView tvS = YCViewHolder.get(convertView, R.id.TextView_sed_s);
            String tm = sluiceDamDDModel.getTM();
            Double s = sluiceDamDDModel.s;


            // Drops the first five characters and the last three, so a value in yyyy-MM-dd
            // HH:mm:ss form shows as MM-dd HH:mm; tm must be at least 8 characters long.
            String tm1 = YCTool.isStringNull(tm) ? "-" : tm.substring(5, tm.length() - 3);
            if (TextUtils.isEmpty(tm1))
                tm1 = "-";
            tvTime.setText(tm1);

            tvS.setText(s != null ? BaseData.getTDZ(s) : "-");

            /*Adapter 选中后颜色处理*/
            int bgColor;
            // Even rows get a faint translucent black stripe and odd rows stay transparent; the
            // highlighted row overrides both with theme blue.
            if (position % 2 == 0)
                bgColor = Color.parseColor("#08000000");
            else
                bgColor = Color.parseColor("#00000000");
            if (position == selectItem)
                convertView.setBackgroundColor(res.getColor(R.color.theme_blue));
            else
                convertView.setBackgroundColor(bgColor);

            return convertView;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }


    @Override
    public void onClick(View v) {
        // Either button opens the same picker, preset to the current window.
        if (v == btnTimeStart || v == btnTimeEnd) {
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        }
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // A start after the end is rejected and the old window kept; equal times are accepted.
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
            return;
        }
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        SimpleDateFormat f = new SimpleDateFormat(timeFormat);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        String strStart = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(dateStart);
        String strEnd = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
        btnTimeStart.setText(strStart);
        btnTimeEnd.setText(strEnd);
        // Every accepted window triggers a new request, replacing the chart and list when it
        // succeeds.
        initData();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the picker was open and got dismissed, so the host can treat the
        // back press as handled.
        boolean hasDone = false;
        if (timePickerView.isShowing()) {
            timePickerView.dismiss();
            hasDone = true;
        }
        return hasDone;
    }

    /**
     * Turns a tapped chart point into readouts for value and time and highlights the matching list
     * row.
     */
    class MyOnChartSelectedListener implements MpCharManager.OnChartSelectedListener{
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            float x = e.getX();
            float y = e.getY();
            int TMint = (int) x;
            // Reverses the minute label: 28,333,334 times 60,000 gives 1,700,000,040,000 ms, the
            // dataMap key from riverDataProcess.
            long TM = TMint * 60L * 1000L;
            String TMstrin = mpCharManager.timestampToDate(TM);
            TreeMap<Float,Integer> map =mpCharManager.getTimeLabelMap();
            if(map != null){
                // The lookup uses the raw float x, so a point with no exact label entry does
                // nothing.
                Integer i = map.get(x);
                if(i != null){
                    int index = i.intValue();
                    NodeDataSet nodeDataSet = dataMap.get(TM);
                    if(nodeDataSet != null){



                        Double Z = nodeDataSet.nodeTypeMap.get("Z");

                        tvZ.setText(Z+"kg/m3");
                        tvTM.setText(TMstrin);
                    }

                    // 列表为倒序，需换算选中行
                    highlightIndex = adapter.getCount() - index-1;
                    adapter.setSelectItem(highlightIndex);
                    // Invalidating redraws every row so the old highlight clears, and setSelection
                    // scrolls the new row into view.
                    adapter.notifyDataSetInvalidated();
                    lvData.setSelection(highlightIndex);

                }
            }
        }
    }
}
