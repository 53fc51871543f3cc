/*
 * Builds a multi-station comparison screen that charts and tabulates water level or flow for every
 * station in a station group over a chosen time range. Loading is a chain of asynchronous
 * StationGroupManager calls: an existence check, then the station's group list, then the detail
 * data for one group. The detail data is regrouped by timestamp in collatingChartData, sorted
 * oldest first, and handed to fillForm and fillChart. fillChart builds the chart series and a
 * newest-first copy of the rows for the ListView. Picking a chart point maps it back to a row,
 * which drives the highlight and the top label/value strip. Switching between level and flow only
 * changes showDataType and redraws from the data already loaded.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.MultiStationCompare.MultiZQModel;
import com.dalbevex.hydrology.Manager.StationGroupManager;
import com.dalbevex.hydrology.Model.GroupItemDataModel;
import com.dalbevex.hydrology.Model.GroupResultDataModel;
import com.dalbevex.hydrology.Model.StationGroupDataModel;
import com.dalbevex.hydrology.Model.StationGroupModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.ListDialog;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.YCActionSheet;
import com.galbenia.YcChart.Model.HGLineDesc;
import com.galbenia.YcChart.Model.NodeDataSet;
import com.galbenia.YcChart.MpCharManager;
import com.galbenia.YcChart.MpChart.MpChatData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Acts as its own listener for clicks, the range picker, the level/flow action sheet and the group
 * dialog, so each callback below works on the shared fields rather than on passed-in state.
 */
public class StationComparisonActivity extends BaseActivity implements View.OnClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener, YCActionSheet.YCActionSheetCallBack, ListDialog.FilterDialogCallback {

    Button btnTimeStart;
    Button btnTimeEnd;
    LinearLayout llSwitch;
    LinearLayout llChartContent;
    DoubleTimePickerView timePickerView;
    StationGroupDataModel stationGroupDataModel;
    /**
     * Station names in response order; it runs parallel to formTitleStcd, so index i in both lists
     * refers to the same station and the same column, label slot and line color.
     */
    ArrayList<String> formTitle;
    ArrayList<String> formTitleStcd;
    /**
     * Merged rows sorted by ascending tmLong; indices stored in timeLabelMap refer to positions in
     * this list.
     */
    ArrayList<GroupResultDataModel> groupResultDataList;
    /**
     * The same rows in reverse order (newest first), rebuilt by fillChart; the ListView and
     * setTopData index into this list.
     */
    ArrayList<GroupResultDataModel> groupResultDataListForFotm;

    TextView tvFotmTtileTime;

    LinearLayout llTitleLayout;
    ListView lvList;
    ListDialog listDialog;
    ArrayList<StationGroupModel> stationGroupList;
    StationGroupManager manager;

    /**
     * Maps minutes since the epoch of each charted row to that row's index in the ascending
     * groupResultDataList.
     */
    TreeMap<Integer, Integer> timeLabelMap;

    TextView tvSelectTime;

    /**
     * Position of the selected row in the newest-first list, derived from a chart selection.
     */
    int highlightIndex;

    //MP图表
    MpCharManager mpCharManager;

    YCActionSheet yCActionSheet;

    //控制切换、Top标签、Top数据
    TextView tvSwitch, tvTopLabels[], tvTopDatas[];
    String stationCode;
    Date dateStart, dateEnd;

    private final String timeFormat = "yyyy-MM-dd HH:mm";
    String strDateStart, strDateEnd;
    /**
     * Seven colors, one per station in order; this matches the seven top label/value slots, so
     * only the first seven stations get their own color and top slot.
     */
    int[] lineColors;
    /**
     * Keyed by reading timestamp; each value gathers one reading per station code for that
     * instant, and it stays set after the first successful load.
     */
    HashMap<Long, GroupResultDataModel> resultDataMap;
    MyAdapter myAdapter;
    MpChatData mpChatData;
    HashMap<String, HGLineDesc> hgLineDescMap;
    /**
     * Chart nodes keyed by the timestamp parsed from each row's TM text, sorted by the TreeMap.
     */
    TreeMap<Long, NodeDataSet> dataMap;

    /**
     * 被选中的类型（水位 1 / 流量 2）
     */
    int showDataType = 1;
    /**
     * Index of the group chosen in the filter dialog, passed back so the dialog can mark it; it
     * starts at the first group.
     */
    int selectGroup = 0;

    /**
     * The order matters: initTime writes into the buttons found by initUI, and initData sends the
     * dates set by initTime with its request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_comparison);
        initUI();
        initTime();
        initData();
    }

    private void initUI() {
        // The right title button starts with a placeholder label and is renamed once a group name
        // is known; its clicks open the group dialog.
        initTitlebar("多站对比", true);
        setTitlebarRightButton("站点组名", this);
        Intent intent = getIntent();
        // The station whose groups are requested; every fetch chain starts from this code.
        stationCode = intent.getStringExtra("stationCode");
        manager = new StationGroupManager();

        lineColors = new int[]{res.getColor(R.color.theme_red), res.getColor(R.color.light_blue), res.getColor(R.color.theme_green)
                ,res.getColor(R.color.theme_orange), res.getColor(R.color.blue), res.getColor(R.color.titlebar_end_color), res.getColor(R.color.titlebar_start_color)};

        btnTimeStart = (Button) findViewById(R.id.Button_StationComparison_timeStart);
        btnTimeEnd = (Button) findViewById(R.id.Button_StationComparison_timeEnd);
        llSwitch = (LinearLayout) findViewById(R.id.LinearLayout_StationComparison_switch);
        btnTimeStart.setOnClickListener(this);
        btnTimeEnd.setOnClickListener(this);
        llSwitch.setOnClickListener(this);

        tvSwitch = (TextView) findViewById(R.id.tv_switch);
        tvFotmTtileTime = (TextView) findViewById(R.id.tv_fotm_title_time);
        llTitleLayout = (LinearLayout) findViewById(R.id.ll_title_layout);
        lvList = (ListView) findViewById(R.id.lv_list);
        timePickerView = new DoubleTimePickerView(mActivity, TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);
        tvSelectTime = (TextView) findViewById(R.id.tv_select_time);

        TextView tvTopLabel1 = (TextView) findViewById(R.id.tv_top_label1);
        TextView tvTopLabel2 = (TextView) findViewById(R.id.tv_top_label2);
        TextView tvTopLabel3 = (TextView) findViewById(R.id.tv_top_label3);
        TextView tvTopLabel4 = (TextView) findViewById(R.id.tv_top_label4);
        TextView tvTopLabel5 = (TextView) findViewById(R.id.tv_top_label5);
        TextView tvTopLabel6 = (TextView) findViewById(R.id.tv_top_label6);
        TextView tvTopLabel7 = (TextView) findViewById(R.id.tv_top_label7);
        TextView tvTopData1 = (TextView) findViewById(R.id.tv_top_data1);
        TextView tvTopData2 = (TextView) findViewById(R.id.tv_top_data2);
        TextView tvTopData3 = (TextView) findViewById(R.id.tv_top_data3);
        TextView tvTopData4 = (TextView) findViewById(R.id.tv_top_data4);
        TextView tvTopData5 = (TextView) findViewById(R.id.tv_top_data5);
        TextView tvTopData6 = (TextView) findViewById(R.id.tv_top_data6);
        TextView tvTopData7 = (TextView) findViewById(R.id.tv_top_data7);
        tvTopLabels = new TextView[]{tvTopLabel1, tvTopLabel2, tvTopLabel3, tvTopLabel4, tvTopLabel5, tvTopLabel6, tvTopLabel7};
        tvTopDatas = new TextView[]{tvTopData1, tvTopData2, tvTopData3, tvTopData4, tvTopData5, tvTopData6, tvTopData7};

        //初始化图表
        llChartContent = (LinearLayout) findViewById(R.id.LinearLayout_StationComparisonActivity_chartContainer);
        // The chart manager draws into this container and owns the x-axis label mapping used later
        // by the selection listener.
        mpCharManager = new MpCharManager(mActivity, llChartContent);
    }

    private void initData() {
        progressShow("正在请求数据", true);
        // Dropping the adapter makes the next fillChart create a new one for the fresh
        // newest-first list instead of only refreshing an old one.
        myAdapter = null;
        getCSGsExist();
    }

    private void initTime() {
        Calendar c = Calendar.getInstance();
        // Uses a fixed GMT+8 calendar, so "today" is today in that zone whatever the device zone
        // is.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        //设置结束时间为了当天的2359
        c.set(Calendar.MINUTE, 59);
        // The end time becomes 23:59:00 today; milliseconds are left as they were when the
        // Calendar was created.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, 23);
        dateEnd = c.getTime();

        //设置开始时间为10天前0000
        c.add(c.DATE, -10);
        // The start time moves back ten days and is set to 00:00:00. If today is day D, the range
        // runs from D-10 00:00 to D 23:59, which covers eleven calendar days.
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        dateStart = c.getTime();

        strDateStart = DateTimeUtil.format_MM_dd_HH_mm(dateStart);
        strDateEnd = DateTimeUtil.format_MM_dd_HH_mm(dateEnd);

        String strStart = "开始：" + strDateStart;
        String strEnd = "结束：" + strDateEnd;
        btnTimeStart.setText(strStart);
        btnTimeEnd.setText(strEnd);
    }

    @Override
    public void onClick(View v) {
        // Both buttons open the same picker preloaded with the current range, so the start and the
        // end are always edited together.
        if (v == btnTimeStart || v == btnTimeEnd) {
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (v == llSwitch) {
            showActionSheet();
        } else if (v == btnTitlebarRight) {
            showFilterDialog();
        }
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // Only a start strictly after the end is rejected; equal instants are accepted and
        // fetched.
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        } else {
            YCDebug.Print(this, "dateStart = " + dateStart + ",dateEnd = " + dateEnd);
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;

            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            strDateStart = DateTimeUtil.format_MM_dd_HH_mm(dateStart);
            strDateEnd = DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
            String strStart = "开始：" + strDateStart;
            String strEnd = "结束：" + strDateEnd;
            btnTimeStart.setText(strStart);
            btnTimeEnd.setText(strEnd);

            // A new range re-runs the whole chain from the existence check, not just the detail
            // fetch for the current group.
            initData();
        }
    }

    private void showFilterDialog() {
        // The dialog is built once and reused; it only gets the group list after getCSGsBySTCD has
        // stored it, so before that it opens without groups.
        if (listDialog == null) {
            listDialog = new ListDialog(this);
            listDialog.setFilterDialogCallback(this);
        }
        if (stationGroupList != null) {
            listDialog.setbtnForecasts(stationGroupList, selectGroup);
        }
        listDialog.show();
    }

    @Override
    public void onGroup(StationGroupModel stationGroupModel, int postion) {
        // The selection index is recorded even when the group has no ID and no fetch follows.
        selectGroup = postion;
        stationGroupModel.getStcds();
        String name = stationGroupModel.getNAME();
        Integer id = stationGroupModel.getID();
        if (null != id) {
            progressShow("正在请求数据", true);
            if (TextUtils.isEmpty(name)) {
                name = "站点组";
            }
            // An empty group name falls back to a generic label so the title button never shows
            // blank text.
            setTitlebarRightButton(name, this);
            getCSGData(id);
        }
    }

    private void showActionSheet() {
        if (null == yCActionSheet) {
            // The items are added in this order because onYCActionSheetItemClick maps index 0 to
            // level and index 1 to flow.
            yCActionSheet = new YCActionSheet(this);
            ArrayList<String> itemText = new ArrayList<String>();
            itemText.add("水位");
            itemText.add("流量");
            yCActionSheet.addItems(itemText);
            yCActionSheet.setYCActionSheetCallBack(this);
        }
        yCActionSheet.show();
    }

    @Override
    public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
        // showDataType 1 means level (Z) and 2 means flow (Q); indices other than 0 or 1 keep the
        // old type but still redraw.
        if (index == 0) {
            tvSwitch.setText("水位(m)▼");
            showDataType = 1;
        } else if (index == 1) {
            tvSwitch.setText("流量(m³/s)▼");
            showDataType = 2;
        }
        // No refetch happens: the chart, the table and the top strip are rebuilt from
        // groupResultDataList, and fillForm runs second so it re-shows and relabels the slots
        // after fillChart's setTopData.
        fillChart();
        fillForm();
    }

    /**
     * 检查是否有存在的站点组
     */
    private void getCSGsExist() {
        // Step one of the load chain; on failure the chain stops silently with only the progress
        // dialog hidden.
        manager.getCSGsExist(stationCode, new ViewCallBack() {
            @Override
            public void onSuccess() {
                getCSGsBySTCD();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }

    /**
     * 获取站点组
     */
    private void getCSGsBySTCD() {
        // Step two: the first group in the list returned for this station is the default, and its
        // name and ID become the title and the detail request.
        manager.getCSGsBySTCD(stationCode, new ViewCallBack() {
            @Override
            public void onSuccess() {
                stationGroupList = manager.stationGroupList;
                if (null != stationGroupList) {
                    StationGroupModel stationGroupModel = stationGroupList.get(0);
                    Integer id = stationGroupModel.getID();
                    String name = stationGroupModel.getNAME();
                    setTitlebarRightButton(TextUtils.isEmpty(name) ? "站点组" : name, StationComparisonActivity.this);
                    if (null != id) {
                        getCSGData(id);
                    } else {
                        progressHide();
                    }
                } else {
                    progressHide();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }

    /**
     * 获取站点组详情
     *
     * @param selectID
     */
    private void getCSGData(int selectID) {
        // Step three: the current range is sent as full date-time strings, and on success the
        // stored model is collated before the progress dialog is dismissed.
        String sttm = DateTimeUtil.format_yyyy_MM_dd_HH_mm_ss(dateStart);
        String entm = DateTimeUtil.format_yyyy_MM_dd_HH_mm_ss(dateEnd);
        manager.getCSGData(selectID, sttm, entm, new ViewCallBack() {
            @Override
            public void onSuccess() {
                stationGroupDataModel = manager.stationGroupDataModel;
                collatingChartData();
                progressHide();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                makeToast(TextUtils.isEmpty(errorMsg) ? "请求数据失败" : errorMsg);
            }
        });
    }

    /**
     * 整理数据
     */
    private void collatingChartData() {
        // Each GroupItemDataModel is one station with its own list of readings (rdata).
        ArrayList<GroupItemDataModel> data = stationGroupDataModel.getData();
        // Only a non-empty response clears and rebuilds the state; an empty one is handled below.
        if (null != data && data.size() > 0) {
            groupResultDataList = null;
            groupResultDataListForFotm = null;
            myAdapter = null;
            // Resets all seven top slots to a dash so slots for stations absent from the new group
            // do not keep old values.
            for (int i = 0; i < tvTopLabels.length; i++) {
                tvTopDatas[i].setText(" - ");
                tvTopLabels[i].setText(" - ");
            }

            formTitle = new ArrayList<String>();
            formTitleStcd = new ArrayList<String>();

            //该变量用来收集不同站的数据
            resultDataMap = new HashMap<Long, GroupResultDataModel>();
            // Readings are pivoted from per-station lists into per-timestamp rows. For example, if
            // stations A and B both report at one instant and only A reports at a later one, the
            // result is two rows: {A, B} and {A}.
            for (GroupItemDataModel model : data) {
                String stnm = model.getStnm();
                String stcd = model.getStcd();
                formTitle.add(TextUtils.isEmpty(stnm) ? " - " : stnm);
                formTitleStcd.add(stcd);
                ArrayList<MultiZQModel> rdata = model.getRdata();
                //正在循环的结果集
                for (MultiZQModel multiZQModel : rdata) {
                    // The timestamp is the merge key, so readings from different stations must
                    // carry the same numeric timestamp to land in the same row.
                    long timeStamp = multiZQModel.getTimeStamp();
                    String tm = multiZQModel.getTM();
                    String stcdItem = multiZQModel.getSTCD();
                    GroupResultDataModel groupResultDataModel = resultDataMap.get(timeStamp);
                    if (null == groupResultDataModel) {
                        //如果当前结果集是空的，则新建一个
                        GroupResultDataModel itemGroupResultDataModel = new GroupResultDataModel();
                        itemGroupResultDataModel.tmLong = timeStamp;
                        itemGroupResultDataModel.TM = tm;
                        HashMap<String, MultiZQModel> dataMap = new HashMap<String, MultiZQModel>();
                        dataMap.put(stcdItem, multiZQModel);
                        itemGroupResultDataModel.dataMap = dataMap;
                        resultDataMap.put(timeStamp, itemGroupResultDataModel);
                    } else {
                        // A later reading with the same station code and timestamp replaces the
                        // earlier one in this row.
                        HashMap<String, MultiZQModel> dataMap = groupResultDataModel.dataMap;
                        if (null != dataMap) {
                            //如果已存在，把当前数据加入数据集中
                            dataMap.put(stcdItem, multiZQModel);
                        } else {
                            //如果不存在，则...此情况是否会存在？
                            HashMap<String, MultiZQModel> newDataMap = new HashMap<String, MultiZQModel>();
                            newDataMap.put(stcdItem, multiZQModel);
                            groupResultDataModel.dataMap = newDataMap;
                        }
                    }
                }
            }
        }

        // 本次没有收到任何数据
        if (null == data || data.size() < 1) {
            // An empty response drops the earlier rows, so neither it nor a later level/flow
            // switch draws them again, and fillChart clears the chart and the table.
            groupResultDataList = null;
            fillChart();
            return;
        }

        Collection<GroupResultDataModel> values = resultDataMap.values();
        groupResultDataList = new ArrayList<GroupResultDataModel>(values);
        //按Tm排序，图表与FORM需要
        Collections.sort(groupResultDataList, new Comparator<GroupResultDataModel>() {
            @Override
            public int compare(GroupResultDataModel lhs, GroupResultDataModel rhs) {
                // Sorts ascending by tmLong using explicit comparisons rather than subtraction, so
                // large long values cannot overflow the int result.
                return lhs.tmLong > rhs.tmLong ? 1 : (lhs.tmLong == rhs.tmLong ? 0 : -1);
            }
        });
        //填充FORM
        fillForm();

        //将集合数据导入图表
        fillChart();
    }

    /**
     * 将数据集加入图表
     */
    private void fillChart() {
        // Needs the sorted rows from collatingChartData; before the first load, or with no rows,
        // the chart and the table are cleared.
        if (null != groupResultDataList && groupResultDataList.size() != 0) {
            dataMap = new TreeMap<Long, NodeDataSet>();
            hgLineDescMap = new HashMap<String, HGLineDesc>();
            timeLabelMap = new TreeMap<Integer, Integer>();
            mpChatData = new MpChatData();
            groupResultDataListForFotm = new ArrayList<GroupResultDataModel>();
            for (int i = 0; i < groupResultDataList.size(); i++) {
                GroupResultDataModel groupResultDataModel = groupResultDataList.get(i);
                // Inserting at index 0 reverses the ascending order, so the table and setTopData
                // see the newest row first.
                groupResultDataListForFotm.add(0, groupResultDataModel);
                HashMap<String, MultiZQModel> multiZQataMap = groupResultDataModel.dataMap;
                Long tmLong = groupResultDataModel.tmLong;
                String tm = groupResultDataModel.TM;
                if (!TextUtils.isEmpty(tm)) {
                    // Chart time comes from parsing the TM text; rows whose text is empty or
                    // parses to 0 still appear in the table but get no chart node or time label.
                    long longTm = mpCharManager.dateToTimestamp(tm);
                    if (0 != longTm) {
                        NodeDataSet nodeDataSet = new NodeDataSet();
                        //key-->Z/Q+STCD , value-->data
                        HashMap<String, Double> nodeTypeMap = new HashMap<String, Double>();
                        // The node's values are keyed by "Z" or "Q" plus the station code,
                        // matching the dataKey of each line built below; only the selected
                        // quantity is stored, and null values are left out.
                        nodeDataSet.tmLong = longTm;
                        nodeDataSet.tm = tm;

                        for (int j = 0; j < formTitleStcd.size(); j++) {
                            String stcd = formTitleStcd.get(j);
                            MultiZQModel multiZQModel = multiZQataMap.get(stcd);
                            if (null != multiZQModel) {
                                Double Q = multiZQModel.getQ();
                                Double Z = multiZQModel.getZ();
                                if (showDataType == 1) {
                                    if (null != Z) {
                                        nodeTypeMap.put("Z" + stcd, Z);
                                    }
                                } else if (showDataType == 2) {
                                    if (null != Q) {
                                        nodeTypeMap.put("Q" + stcd, Q);
                                    }
                                }
                            }
                        }

                        nodeDataSet.nodeTypeMap = nodeTypeMap;
                        dataMap.put(longTm, nodeDataSet);

                        // Converts milliseconds to whole minutes so the value fits an int label
                        // key; for example, 1,700,000,000,000 ms becomes 1,700,000,000 s and then
                        // 28,333,333 minutes.
                        int tmInt = (int) (longTm / 1000 / 60);
                        // Stores the position in the ascending list; the selection listener turns
                        // this back into a newest-first table row.
                        timeLabelMap.put(tmInt, i);
                    }
                }
            }

            // One line is built per station even if it has no values; stations past the seventh
            // all reuse the first color.
            for (int j = 0; j < formTitleStcd.size(); j++) {
                String stcd = formTitleStcd.get(j);
                int color = lineColors[0];
                if (j < lineColors.length) {
                    color = lineColors[j];
                }
                HGLineDesc ZhgLineDesc = new HGLineDesc();
                // The same line type is used for level and flow; only the data key and the axis
                // color tell them apart.
                ZhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Z;
                ZhgLineDesc.color = color;
                if (showDataType == 1) {
                    ZhgLineDesc.dataKey = "Z" + stcd;
                } else if (showDataType == 2) {
                    ZhgLineDesc.dataKey = "Q" + stcd;
                }
                hgLineDescMap.put(ZhgLineDesc.dataKey, ZhgLineDesc);
            }
            mpChatData.dataMap = dataMap;
            mpChatData.hgLineDescMap = hgLineDescMap;
            // The manager gets the series and the minute-to-index map together; the listener later
            // reads its own float-keyed version through getTimeLabelMap.
            mpCharManager.setData(mpChatData, timeLabelMap);
            if (showDataType==1){
                mpCharManager.setLeftAxisTypeColor(Color.RED);
            }else if (showDataType==2){
                mpCharManager.setLeftAxisTypeColor(Color.BLUE);
            }
            mpCharManager.setOnChartSelectedListener(new MyOnChartSelectedListener());

            // A new adapter is made only after a fresh load; on a level/flow switch the existing
            // one is redrawn, and because getView reads showDataType, every cell switches between
            // Z and Q.
            if (null == myAdapter) {
                myAdapter = new MyAdapter(groupResultDataListForFotm, formTitleStcd);
                lvList.setAdapter(myAdapter);
            } else {
                myAdapter.notifyDataSetChanged();
            }

            // The strip starts on the newest row, index 0 of the reversed list.
            setTopData(0);
        } else {
            llChartContent.removeAllViews();
            lvList.setAdapter(null);
        }
    }

    /**
     * 当点击的时候设置TOP数据
     * 匹配formTitle 与 formTitleStcd 可以知道已选择的站点集合
     * 匹配MultiZQModel 与 formTitleStcd 可以将数据与站点绑定
     * 匹配MultiZQModel 与 selectTime 可以选鱼测站当前选中的时间
     *
     * @param postion
     */
    private void setTopData(int postion) {
        // The position indexes the newest-first list. Only stations with a color slot (the first
        // seven) are shown, and the displayed time is the row's TM.
        if (null != groupResultDataListForFotm && groupResultDataListForFotm.size() > 0) {
            GroupResultDataModel groupResultDataModel = groupResultDataListForFotm.get(postion);
            for (int i = 0; i < formTitle.size(); i++) {
                String title = formTitle.get(i);
                if (i < lineColors.length) {
                    int color = lineColors[i];
                    TextView tvTopLabel = tvTopLabels[i];
                    TextView tvTopData = tvTopDatas[i];
                    tvTopLabel.setText(title);
                    tvTopLabel.setTextColor(color);
                    tvTopLabel.setVisibility(View.VISIBLE);
                    tvTopData.setVisibility(View.VISIBLE);
                    HashMap<String, MultiZQModel> dataMap = groupResultDataModel.dataMap;
                    String tm = groupResultDataModel.TM;
                    tvSelectTime.setText(TextUtils.isEmpty(tm) ? " - " : "时间:" + tm);
                    String stcd = formTitleStcd.get(i);
                    // A station with no reading at this instant shows a dash in its slot.
                    MultiZQModel multiZQModel = dataMap.get(stcd);
                    if (null != multiZQModel) {
                        if (showDataType == 1) {
                            Double z = multiZQModel.getZ();
                            tvTopData.setText(BaseData.getZ(z));
                        } else if (showDataType == 2) {
                            Double q = multiZQModel.getQ();
                            tvTopData.setText(BaseData.getQ(q));
                        }
                    } else {
                        tvTopData.setText(" - ");
                    }
                }
            }
        }
    }

    /**
     * 填充FORM
     */
    private void fillForm() {
        // Rebuilds the header from scratch and hides all seven slots first, so slots beyond the
        // current station count stay hidden.
        if (null != formTitle && formTitle.size() > 0) {
            llTitleLayout.removeAllViews();

            for (int i = 0; i < tvTopLabels.length; i++) {
                tvTopLabels[i].setVisibility(View.GONE);
                tvTopDatas[i].setVisibility(View.GONE);
            }
            tvFotmTtileTime.setText("时间");

            for (int i = 0; i < formTitle.size(); i++) {
                String title = formTitle.get(i);
                // -1 marks a header cell with no line color; newFormItem then falls back to the
                // default text color for stations past the seventh.
                int color = -1;
                if (i < lineColors.length) {
                    color = lineColors[i];
                    TextView tvTopLabel = tvTopLabels[i];
                    TextView tvTopData = tvTopDatas[i];
                    tvTopLabel.setText(title);
                    tvTopLabel.setTextColor(color);
                    tvTopLabel.setVisibility(View.VISIBLE);
                    tvTopData.setVisibility(View.VISIBLE);
                }
                TextView textView = newFormItem(title, color);
                llTitleLayout.addView(textView);
            }
        }
    }

    /**
     * Each row shows the short time plus one cell per station, in formTitleStcd order, so the
     * cells line up under the header columns built by fillForm.
     */
    class MyAdapter extends BaseAdapter {
        private ArrayList<GroupResultDataModel> groupResultDataList;
        private ArrayList<String> formTitleStcd;
        //选中高亮
        private int selectItem = -1;

        /**
         * Keeps the lists it was given; later changes show only after a notify call, and a new
         * list needs a new adapter.
         */
        public MyAdapter(ArrayList<GroupResultDataModel> groupResultDataList, ArrayList<String> formTitleStcd) {
            this.groupResultDataList = groupResultDataList;
            this.formTitleStcd = formTitleStcd;
        }

        @Override
        public int getCount() {
            return groupResultDataList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than a row; no caller in this class relies on the
            // item object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int postion, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call and the recycled view is ignored, so no
            // state leaks between rows.
            View inflate = LinearLayout.inflate(mActivity, R.layout.item_form_station_comparison, null);
            TextView tvFormTime = (TextView) inflate.findViewById(R.id.tv_form_time);
            LinearLayout llFormLayout = (LinearLayout) inflate.findViewById(R.id.ll_form_layout);
            GroupResultDataModel groupResultDataModel = groupResultDataList.get(postion);
            String tm = groupResultDataModel.TM;
            // For a "yyyy-MM-dd HH:mm:ss" text, characters 5 to 15 give "MM-dd HH:mm"; texts of 16
            // characters or fewer show a dash.
            if (!TextUtils.isEmpty(tm) && tm.length() > 16) {
                tvFormTime.setText(tm.substring(5, 16));
            } else {
                tvFormTime.setText(" - ");
            }
            llFormLayout.removeAllViews();
            //格式为：水位或流量
            HashMap<String, MultiZQModel> dataMap = groupResultDataModel.dataMap;
            for (int i = 0; i < formTitleStcd.size(); i++) {
                String stcd = formTitleStcd.get(i);
                MultiZQModel multiZQModel = dataMap.get(stcd);
                // A missing reading still adds a dash cell so later stations keep their column
                // positions.
                if (null != multiZQModel) {
                    if (showDataType == 1) {
                        TextView textView = newFormItem(BaseData.getZ(multiZQModel.getZ()), -1);
                        llFormLayout.addView(textView);
                    } else if (showDataType == 2) {
                        TextView textView = newFormItem(BaseData.getQ(multiZQModel.getQ()), -1);
                        llFormLayout.addView(textView);
                    }
                } else {
                    TextView textView = newFormItem(" - ", -1);
                    llFormLayout.addView(textView);
                }
            }

            //为每项添加色彩
            int bgColor;
            // Even rows get a faint tint and odd rows are transparent; the selected row overrides
            // both with the theme blue.
            if (postion % 2 == 0) {
                bgColor = Color.parseColor("#08000000");
            } else {
                bgColor = Color.parseColor("#00000000");
            }
            if (postion == selectItem) {
                inflate.setBackgroundColor(res.getColor(R.color.theme_blue));
            } else {
                inflate.setBackgroundColor(bgColor);
            }
            return inflate;
        }

        /**
         * Only stores the index; the caller must notify the adapter for the highlight to show. -1
         * means no row is selected.
         */
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }

    /**
     * Builds one equal-width cell: zero width with weight 1 splits the row evenly among the cells,
     * at 35 dp high, on one line ending in an ellipsis.
     */
    private TextView newFormItem(String text, int textColor) {
        DisplayUtil displayUtil = new DisplayUtil(mActivity);
        TextView textView = new TextView(mActivity);
        textView.setTextSize(12);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // -1 is the sentinel for the default text color; since Color.WHITE is also -1, a white
        // line color would show as the default color too.
        if (textColor != -1) {
            textView.setTextColor(textColor);
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_black));
        }
        textView.setText(" - ");
        textView.setHeight(displayUtil.dip2px(35));
        textView.setWidth(displayUtil.dip2px(0));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(TextUtils.isEmpty(text) ? " - " : text);
        return textView;
    }

    /**
     * 选择回调函数
     */
    class MyOnChartSelectedListener implements MpCharManager.OnChartSelectedListener {

        /**
         * The entry's x value is the minute count stored in timeLabelMap; multiplying by 60,000
         * turns it back into milliseconds.
         */
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            float x = e.getX();
            float y = e.getY();
            int tmInt = (int) x;
            long tmLong = tmInt * 60L * 1000L;
            mpCharManager.timestampToDate(tmLong);
            TreeMap<Float, Integer> timeLabelMap = mpCharManager.getTimeLabelMap();
            if (null != timeLabelMap) {
                // The index is the position in the ascending list, so it is mirrored into the
                // newest-first table. For example, with 10 rows, index 2 becomes 10 - 2 - 1 = 7.
                Integer index = timeLabelMap.get(x);
                if (null != index) {
                    NodeDataSet nodeDataSet = dataMap.get(tmLong);
                    highlightIndex = myAdapter.getCount() - index - 1;
                    // Highlights the row, forces a full redraw so the old highlight clears,
                    // scrolls to the row, and updates the top strip to the same instant.
                    myAdapter.setSelectItem(highlightIndex);
                    myAdapter.notifyDataSetInvalidated();
                    lvList.setSelection(highlightIndex);
                    setTopData(highlightIndex);
                }
            }
        }
    }


}
