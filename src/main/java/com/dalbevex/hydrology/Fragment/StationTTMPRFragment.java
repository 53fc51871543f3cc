/*
 * Shows air and water temperature for one station over a chosen time range, as a chart and a list.
 * When the fragment starts it picks a range: either the one passed in from the host
 * StationDetailActivity or a ten-day default. It then calls onDoubleTimeSelect, which fills the
 * start and end buttons and calls initData. The request's callback runs riverDataProcess. That
 * method turns the host manager's ttmprStationDDModels into chart nodes keyed by millisecond
 * timestamp, and into a reversed list for the adapter. Tapping a chart point maps it back to a
 * list row and highlights it.
 */
package com.dalbevex.hydrology.Fragment;

import android.annotation.SuppressLint;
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

/**
 * 气温、水温
 */

public class StationTTMPRFragment extends BaseFragment implements View.OnClickListener,
        DoubleTimePickerView.OnDoubleTimeSelectListener {
    /**
     * Host activity. It supplies stationType, stationCode, the optional preset range and the
     * shared manager that performs the request and holds its result.
     */
    StationDetailActivity activity;
    SluiceAdapter adapter;

    Button btnTimeStart, btnTimeEnd;
    DoubleTimePickerView timePickerView;

    ListView lvData;
    LinearLayout llChartContainer;
    DisplayUtil displayUtil;

    StationManager stationManager;
    MpCharManager mpCharManager;
    /**
     * The same list object as activity.manager.ttmprStationDDModels, in the order the manager
     * returned it.
     */
    List<StationDetailSluiceDamDDModel> sedStationDDModels;
    /**
     * The same elements in reverse order; the adapter shows this list.
     */
    List<StationDetailSluiceDamDDModel> sluiceDamStationDDForListView;
    // 页面数据
    MpChatData mpChatData;
    /**
     * Chart nodes keyed by epoch milliseconds. The chart selection listener looks nodes up here
     * after turning the chart's minute value back into milliseconds.
     */
    TreeMap<Long, NodeDataSet> dataMap;
    HashMap<String, HGLineDesc> hgLineDescMap;
    HashMap<String, LimitLineDesc> limitLineMap;

    /**
     * Maps minutes since the epoch to the element's index in sedStationDDModels.
     */
    TreeMap<Integer, Integer> timeLabelMap;
    TreeMap<Integer, Integer> timeLabelMapHasForecast;

    private final String timeFormat = "yyyy-MM-dd HH:mm";
    TextView tvQ1, tvZ, tvTM;
    int stationType = StationModel.STATION_TYPE_RIVER;
    int lengthData;

    boolean hasZ = false;
    boolean hasQ = false;

    /**
     * Set to 1 on start; nothing shown reads it.
     */
    int tag = 1;
    Date dateStart, dateEnd;
    /**
     * Row in the reversed list that was last highlighted from a chart tap.
     */
    int highlightIndex;

    @Override
    protected int setContentView() {
        return R.layout.fragment_station_ttmpr;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (StationDetailActivity) getActivity();
        stationType = activity.stationType;
        displayUtil = new DisplayUtil(getActivity());

        stationManager = new StationManager();

        tag = 1;
        initUI();
        // A preset range from the host is used only when both ends are present; otherwise the
        // default below is built.
        if (activity.byPassStartTime != null && activity.byPassEndTime != null) {
            dateStart = activity.byPassStartTime;
            dateEnd = activity.byPassEndTime;
        } else {
            // Default range in GMT+8. The end is the next whole hour and the start is 08:00 ten
            // days earlier; for example, at 14:25 the end is 15:00 today and the start is 08:00
            // ten days back.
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

        // Passing null for the picker is allowed because the method never reads it. This call also
        // sets the button texts and starts the first load.
        onDoubleTimeSelect(null, dateStart, dateEnd);
        hasQ = false;
        hasZ = false;
    }

    private void initUI() {

        llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_TTMPR_chartContainer);
        btnTimeStart = (Button) findViewById(R.id.Button_TTMPR_timeStart);
        btnTimeStart.setOnClickListener(this);
        btnTimeEnd = (Button) findViewById(R.id.Button_TTMPR_timeEnd);
        btnTimeEnd.setOnClickListener(this);

        timePickerView = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);
        lvData = (ListView) findViewById(R.id.ListView_TTMPR_data);
        tvZ = (TextView) findViewById(R.id.TextView_TTMPR_Z);
        tvQ1 = (TextView) findViewById(R.id.TextView_TTMPR_Q1);
        tvTM = (TextView) findViewById(R.id.TextView_TTMPR_TM);
        mpCharManager = new MpCharManager(activity, llChartContainer);

    }

    private void initData() {
        // Without a station code no request is made, and the chart and list keep whatever they
        // last showed.
        if (YCTool.isStringNull(activity.stationCode)) {
            makeToast("站点资料获取失败，请稍后重试。");
            return;
        }
        progressShow("加载中", true);
        // High-density TTMPR request for the current range. On success the manager's
        // ttmprStationDDModels is expected to hold the rows that riverDataProcess reads.
        activity.manager.getDataFnm(
                StationDetailManager.TTMPR
                , StationDetailManager.HIGH_DENSITY
                , activity.stationCode
                , dateStart
                , dateEnd
                , requestZQCallback);
    }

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

    /**
     * Rebuilds every chart and list structure from scratch on each load, so earlier ranges leave
     * no nodes behind. An empty or null result clears the old chart and list and returns early.
     */
    private void riverDataProcess() {

        sedStationDDModels = activity.manager.ttmprStationDDModels;
        if (sedStationDDModels == null || sedStationDDModels.size() < 1) {
            llChartContainer.removeAllViews();
            lvData.setAdapter(null);
            return;
        }
        lengthData = sedStationDDModels.size();
        sluiceDamStationDDForListView = new ArrayList<StationDetailSluiceDamDDModel>();

        mpChatData = new MpChatData();
        limitLineMap = new HashMap<String, LimitLineDesc>();
        dataMap = new TreeMap<Long, NodeDataSet>();
        hgLineDescMap = new HashMap<String, HGLineDesc>();
        timeLabelMap = new TreeMap<Integer, Integer>();
        timeLabelMapHasForecast = new TreeMap<Integer, Integer>();
        hasZ = false;
        hasQ = false;

        for (int i = 0; i < lengthData; i++) {
            StationDetailSluiceDamDDModel element = sedStationDDModels
                    .get(i);
            // Every element is inserted at the front, including ones skipped below for a bad time.
            // The list therefore stays the exact reverse of the source, which the chart tap relies
            // on.
            sluiceDamStationDDForListView.add(0, element);
            String tm = element.getTM();
            if (TextUtils.isEmpty(tm))
                continue;
            // A zero timestamp is treated as an unparsable time, and that point is left off the
            // chart.
            long longTm = mpCharManager.dateToTimestamp(tm);
            if (longTm == 0)
                continue;
            // The "Z" series carries ATMP and the "Q" series carries WTMP. The ℃ labels in the
            // chart tap handler show the same pairing.
            Double Z = element.ATMP;
            if (Z != null)
                hasZ = true;

            Double Q = element.WTMP;
            if (Q != null)
                hasQ = true;

            NodeDataSet nodeDataSet = new NodeDataSet();
            HashMap<String, Double> nodeTypeMap = new HashMap<String, Double>();
            nodeDataSet.tmLong = longTm;
            nodeDataSet.tm = tm;

            // A key is added only when its value is present, so a node can have one series, both,
            // or neither.
            if (Z != null)
                nodeTypeMap.put("Z", Z);
            if (Q != null)
                nodeTypeMap.put("Q", Q);
            nodeDataSet.nodeTypeMap = nodeTypeMap;
            // Two rows with the same timestamp keep only the later one in the chart, while both
            // stay in the list.
            dataMap.put(longTm, nodeDataSet);
            // Milliseconds to whole minutes; for example, 120000 ms becomes 2. An int holds
            // minutes for about 4000 years past the epoch, so the cast does not overflow for real
            // times.
            int tmInt = (int) ((longTm / 1000) / 60);
            timeLabelMap.put(tmInt, i);
            timeLabelMapHasForecast.put(tmInt, i);

        }
        HGLineDesc ZhgLineDesc = new HGLineDesc();
        ZhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Z;
        ZhgLineDesc.dataKey = "Z";
        ZhgLineDesc.isForecast = false;
        ZhgLineDesc.isHidden = false;
        // A series is enabled only if at least one row had a value for it. Both flags are reset
        // at the start of each load.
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


        mpChatData.dataMap = dataMap;
        mpChatData.hgLineDescMap = hgLineDescMap;
        mpChatData.limitLineMap = limitLineMap;
        // Both label maps are filled identically. The chart receives the one named for forecasts
        // even though no forecast series is built.
        mpCharManager.setData(mpChatData, timeLabelMapHasForecast);
        mpCharManager.setOnChartSelectedListener(new MyOnChartSelectedListener());


        adapter = new SluiceAdapter(getActivity(), sluiceDamStationDDForListView);
        lvData.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        if (v == btnTimeStart || v == btnTimeEnd) {
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        }
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // Both dates must be non-null. A reversed range is rejected with a toast and leaves the
        // previous range and data in place.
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

    @Override
    public boolean onBackPressed() {
        boolean isReturn = false;

        if (timePickerView.isShowing()) {
            timePickerView.dismiss();
            isReturn = true;
        }
        return isReturn;
    }

    /**
     * Row adapter for the reversed list; selectItem is -1 until a chart point is tapped.
     */
    @SuppressLint("InflateParams")
    class SluiceAdapter extends BaseAdapter {
        Activity mActivity;
        List<?> listData;
        private int selectItem = -1;

        public SluiceAdapter(Activity activity, List<?> listData) {
            super();
            mActivity = activity;
            this.listData = listData;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call instead of reusing convertView.
            convertView = View.inflate(mActivity, R.layout.item_stationzqfragment_ttmpr, null);
            StationDetailSluiceDamDDModel sluiceDamDDModel = (StationDetailSluiceDamDDModel) listData.get(position);

            TextView tvTime = (TextView) YCViewHolder.get(convertView, R.id.TextView_StationDDFragment_ttmpr_time);
            TextView TextView_ttmpr1 = (TextView) YCViewHolder.get(convertView, R.id.TextView_ttmpr1);
            TextView TextView_ttmpr2 = (TextView) YCViewHolder.get(convertView, R.id.TextView_ttmpr2);
            String tm = sluiceDamDDModel.getTM();
            Double atmp = sluiceDamDDModel.ATMP;
            Double wtmp = sluiceDamDDModel.WTMP;

            String tm1;
            if (YCTool.isStringNull(tm)) {
                tm1 = "-";
            } else {
                // Drops the first five and the last three characters. For a time shaped like
                // yyyy-MM-dd HH:mm:ss this leaves MM-dd HH:mm. A non-empty time shorter than eight
                // characters throws StringIndexOutOfBoundsException.
                tm1 = tm.substring(5, tm.length() - 3);
            }
            if (TextUtils.isEmpty(tm1))
                tm1 = "-";
            tvTime.setText(tm1);

            TextView_ttmpr1.setText(atmp != null ? BaseData.getP(atmp) : "-");
            TextView_ttmpr2.setText(wtmp != null ? BaseData.getP(wtmp) : "-");


            int bgColor;
            // Even rows get a faint translucent shade and odd rows are transparent. The selected
            // row overrides both with the theme blue.
            if (position % 2 == 0) {
                bgColor = Color.parseColor("#08000000");
            } else {
                bgColor = Color.parseColor("#00000000");
            }
            // 选中项高亮
            if (position == selectItem) {
                convertView.setBackgroundColor(res.getColor(R.color.theme_blue));
            } else {
                convertView.setBackgroundColor(bgColor);
            }

            return convertView;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

    }


    class MyOnChartSelectedListener implements MpCharManager.OnChartSelectedListener {

        @Override
        public void onValueSelected(Entry e, Highlight h) {
            float x = e.getX();
            e.getY();
            // The chart's x value is minutes since the epoch, as built in riverDataProcess.
            // Multiplying by 60000 rebuilds the dataMap key; for example, x = 2 gives 120000 ms.
            int tmInt = (int) x;
            long tmLong = tmInt * 60l * 1000l;
            String TM = mpCharManager.timestampToDate(tmLong);
            TreeMap<Float, Integer> timeLabelMap = mpCharManager.getTimeLabelMap();
            if (timeLabelMap == null)
                return;

            // The index is the element's position in the source list, taken from the label map
            // held by the chart manager. Taps on a point with no label change nothing.
            Integer labelIndex = timeLabelMap.get(x);
            if (labelIndex == null)
                return;
            int index = labelIndex;
            NodeDataSet nodeDataSet = dataMap.get(tmLong);
            if (nodeDataSet != null) {
                HashMap<String, Double> nodeTypeMap = nodeDataSet.nodeTypeMap;
                Double z = nodeTypeMap.get("Z");
                Double q = nodeTypeMap.get("Q");

                tvZ.setText(z != null ? z + "℃" : "-");
                tvQ1.setText(q != null ? q + "℃" : "-");
                tvTM.setText(TM);


            }
            // Converts a source index to a row in the reversed list. With 10 rows, source index 0
            // becomes row 9 and index 9 becomes row 0.
            highlightIndex = (adapter.getCount() - index) - 1;
            adapter.setSelectItem(highlightIndex);
            // Invalidating redraws every row, so the old highlight is cleared and the new one
            // applied.
            adapter.notifyDataSetInvalidated();
            lvData.setSelection(highlightIndex);

        }
    }
}
