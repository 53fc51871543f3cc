/*
 * Shows a hydrological forecast table for one of two reporting units: each station row has a fixed
 * left part (station label and first forecast value) and nine scrolling content columns. Loading
 * is chained: getLastSDate asks the manager for the available base times, takes the first one and
 * calls getDetail. The result of getDetail goes to fillUI, which builds the left rows, content
 * rows and header labels and then attaches a new panel adapter. Changing the unit through the
 * action sheet reruns the whole chain, while picking a time in the dialog reruns only getDetail.
 * After each success the manager's lastTimeList and stationForcastingList are copied into fields,
 * which the dialog and row clicks read later.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationForcastingManager;
import com.dalbevex.hydrology.Model.StationForcastingModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.PaneList.AbstractPanelListAdapter;
import com.dalbevex.hydrology.Widget.PaneList.PanelListLayout;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationForcastingActivity extends BaseActivity implements View.OnClickListener, YCActionSheet.YCActionSheetCallBack {
    Button btnSelectTime;
    private PanelListLayout pl_root;
    private ListView lv_content;
    /**
     * One inner list per shown station row; fillUI replaces it on every load, and its rows line up
     * by index with leftColumn.
     */
    private List<List<String>> contentList = new ArrayList<List<String>>();
    /**
     * Widths of the nine content columns, built once in initUI and reused by every adapter that
     * fillUI creates.
     */
    private List<Integer> itemWidthList = new ArrayList<Integer>();
    private List<String> rowDataList = new ArrayList<String>();
    private AbstractPanelListAdapter adapter;
    Activity mActivity;
    LinearLayout llSelectUnitname;
    String selectTime;
    YCActionSheet yCActionSheet;
    /**
     * Header labels keyed by content column 0 to 8. initRowDataList recreates it at the start of
     * each fillUI, so time labels from an earlier load never remain, and the time helpers then
     * write forecast times into keys 0 to 4.
     */
    HashMap<Integer, String> titleTopMap;
    TextView tvTopTitle;
    /**
     * Per row, the station label followed by the value of forecast point 0, matching the two
     * titles set in initAdapter.
     */
    ArrayList<List<String>> leftColumn = new ArrayList<List<String>>();
    List<StationForcastingModel> stationForcastingList;
    List<StationForcastingModel> shownForcastingList = new ArrayList<StationForcastingModel>();
    StationForcastingManager stationForcastingManager;
    Dialog selectTimeDialog;
    List<String> lastTimeList;
    /**
     * Unit name sent with both manager requests; it starts as the first action sheet choice and is
     * also the top title text.
     */
    String selectUnitname = "长江委";
    /**
     * Orientation toggle: 0 means portrait was last requested (or nothing yet), 1 means landscape.
     */
    int statue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_forcasting);
        initUI();
    }

    private void initUI() {
        mActivity = this;
        stationForcastingManager = new StationForcastingManager();
        initTitlebar("水情预报", true);
        setTitlebarRightButton("切换横屏", this);
        llSelectUnitname = (LinearLayout) findViewById(R.id.LinearLayout_select_unitname);
        llSelectUnitname.setOnClickListener(this);
        btnSelectTime = (Button) findViewById(R.id.Button_select_time);
        btnSelectTime.setOnClickListener(this);
        this.pl_root = (PanelListLayout) findViewById(R.id.id_pl_root);
        this.lv_content = (ListView) findViewById(R.id.id_lv_content);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFormItemClick(position);
            }
        });

        // Set before any request so the title matches the unit that getLastSDate is about to
        // query.
        tvTopTitle.setText(selectUnitname);
        initItemWidthList();
        getLastSDate();
    }

    private void getLastSDate() {
        progressShow("加载中", true);
        stationForcastingManager.getLastSDate(selectUnitname, "", new ViewCallBack() {
            public void onSuccess() {
                lastTimeList = stationForcastingManager.lastTimeList;
                // Only the first returned entry becomes the base time. On a null or empty list no
                // detail request is made, so the spinner is simply closed and the table keeps its
                // earlier content.
                if (lastTimeList != null && lastTimeList.size() > 0) {
                    selectTime = lastTimeList.get(0);
                    btnSelectTime.setText("依据时间：" + selectTime);
                    // The spinner is not hidden on this path, because getDetail shows its own and
                    // its callbacks close it.
                    getDetail();
                } else {
                    progressHide();
                }
            }

            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }

    private void getDetail() {
        progressShow("加载中", true);
        stationForcastingManager.getDetail(selectUnitname, selectTime, new ViewCallBack() {
            public void onSuccess() {
                // Kept in a field as the model list from the last successful load.
                stationForcastingList = stationForcastingManager.stationForcastingList;
                fillUI(stationForcastingList);
                progressHide();
            }

            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }

    private void addSelectItemDialog() {
        // Uses the list from the last getLastSDate; before it arrives, or when it came back empty,
        // only a toast appears.
        if (lastTimeList != null && lastTimeList.size() > 0) {
            selectTimeDialog = new Dialog(this,
                    R.style.YCDialogStyle);
            RelativeLayout dialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_select_time, null);
            TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
            tv_title.setText("选择时间");
            ListView lvItemList = (ListView) dialogView.findViewById(R.id.lv_list_info);
            selectTimeDialog.show();
            selectTimeDialog.setCancelable(true);
            selectTimeDialog.setContentView(dialogView);
            // Each time string is wrapped in a one-key map so SimpleAdapter can bind key "time" to
            // the R.id.time view, in lastTimeList order.
            ArrayList<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            for (String timeStr : lastTimeList) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("time", timeStr);
                listData.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(mActivity,
                    listData, R.layout.item_dialog_select_time, new String[]{"time"},
                    new int[]{R.id.time});
            lvItemList.setAdapter(adapter);
            lvItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The dialog rows were built from lastTimeList in order, so the clicked
                    // position picks the matching time string.
                    selectTime = lastTimeList.get(position);
                    btnSelectTime.setText("依据时间：" + selectTime);
                    getDetail();
                    if (selectTimeDialog != null) {
                        selectTimeDialog.dismiss();
                    }
                }
            });
        } else {
            makeToast("时间数据为空");
        }
    }

    private void showActionSheet() {
        // Created lazily and reused, so the items and the callback are registered only on the
        // first show.
        if (yCActionSheet == null) {
            yCActionSheet = new YCActionSheet(StationForcastingActivity.this);
            ArrayList<String> itemText = new ArrayList<String>();
            itemText.add("长江委");
            itemText.add("三峡");
            yCActionSheet.addItems(itemText);
            yCActionSheet.setYCActionSheetCallBack(this);
        }
        yCActionSheet.show();
    }

    @Override
    public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
        // Indexes follow the order in which showActionSheet added the items. Any other index keeps
        // the current unit but still triggers a reload.
        if (index == 0) {
            selectUnitname = "长江委";
        } else if (index == 1) {
            selectUnitname = "三峡";
        }
        tvTopTitle.setText(selectUnitname);
        // A new unit needs its own base time list, so the whole chain restarts rather than only
        // getDetail.
        getLastSDate();
    }

    public void onClick(View v) {
        // The title bar button is matched by reference. Its label always names the orientation
        // that the next press will request.
        if (v == btnTitlebarRight) {
            if (statue == 0) {
                setTitlebarRightButton("切换竖屏", this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
                statue = 1;
            } else {
                setTitlebarRightButton("切换横屏", this);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
                statue = 0;
            }
        }
        // Runs after the orientation check for every click, so the two id cases are handled
        // independently of the title bar test.
        switch (v.getId()) {
            case R.id.Button_select_time:
                addSelectItemDialog();
                break;
            case R.id.LinearLayout_select_unitname:
                showActionSheet();
                break;
        }
    }

    private void fillUI(List<StationForcastingModel> stationForcastingList) {
        // Must run before the row loop, because setQTimeValue and setZTimeValue write time labels
        // into the recreated titleTopMap.
        initRowDataList();
        leftColumn = new ArrayList<List<String>>();
        contentList = new ArrayList<List<String>>();
        shownForcastingList = new ArrayList<StationForcastingModel>();
        for (StationForcastingModel model : stationForcastingList) {
            String stcd = model.getStcd();
            String stnm = model.getStnm();
            String sttp = model.getSttp();
            int stationType = model.getStationType();
            List<String> leftTitleData = new ArrayList<String>();
            List<String> contentItemList = new ArrayList<String>();
            // 需要手动添加默认值
            for (int i = 0; i < 9; i++) {
                contentItemList.add(" - ");
            }
            // stationType 1 builds a flow row from ybDateQ; every other type builds a water-level
            // row from ybDateZ.
            if (stationType == 1) { // 流量
                boolean isHasQData = false;
                ArrayList<StationForcastingModel.Fz> ybDateQ = model.getYbDateQ();
                for (int i = 0; i < ybDateQ.size(); i++) {
                    StationForcastingModel.Fz fz = ybDateQ.get(i);
                    Double q = fz.getQ();
                    if (q != null) {
                        isHasQData = true;
                    }
                }
                // If every forecast point has a null flow, the station gets no row at all, so
                // there can be fewer shown rows than models.
                if (!isHasQData) {
                    continue;
                }

                // Label rule: sttp ZZ or ZQ appends 流量 and RR appends 入库. Any other or empty sttp
                // uses the bare name, and an empty name becomes " - ".
                if (!TextUtils.isEmpty(sttp)) {
                    if ("ZZ".equals(sttp) || "ZQ".equals(sttp)) {
                        leftTitleData.add(!TextUtils.isEmpty(stnm) ? (stnm + "流量") : " - ");
                    } else if ("RR".equals(sttp)) {
                        leftTitleData.add(!TextUtils.isEmpty(stnm) ? (stnm + "入库") : " - ");
                    } else {
                        if (TextUtils.isEmpty(stnm)) {
                            stnm = " - ";
                        }
                        leftTitleData.add(stnm);
                    }
                } else {
                    if (TextUtils.isEmpty(stnm)) {
                        stnm = " - ";
                    }
                    leftTitleData.add(stnm);
                }

                // Point 0 goes to the left column and each later point i is inserted at content
                // index i-1. Example: with three points, values land in columns 0 and 1 and
                // columns 2 to 4 keep the original placeholders; with six points, columns 0 to 4
                // hold values and the list grows from 9 to 14 entries.
                for (int i = 0; i < ybDateQ.size(); i++) {
                    StationForcastingModel.Fz fz = ybDateQ.get(i);
                    setQTimeValue(i, fz, leftTitleData, contentItemList);
                }
                // Flow rows have no warning or guaranteed level, so columns 5 and 6 get
                // placeholders. These inserts shift earlier entries right instead of replacing
                // them. Continuing the six-point example, the list ends at 18 entries: five
                // values, two dashes, the maximum and the station code, then nine leftover
                // placeholders.
                contentItemList.add(5, " - ");
                contentItemList.add(6, " - ");
                Double obmxq = model.getObmxq();
                contentItemList.add(7, obmxq != null ? BaseData.getQ(obmxq) : " - ");// 历史最大
                if (TextUtils.isEmpty(stcd)) {
                    stcd = " - ";
                }
                contentItemList.add(8, stcd);
            } else { // 水位
                boolean isHasZData = false;
                ArrayList<StationForcastingModel.Fz> ybDateZ = model.getYbDateZ();
                for (int i = 0; i < ybDateZ.size(); i++) {
                    StationForcastingModel.Fz fz = ybDateZ.get(i);
                    Double z = fz.getZ();
                    if (z != null) {
                        isHasZData = true;
                    }
                }
                // The same skip rule as flow rows, tested on the level value of each point.
                if (!isHasZData) {
                    continue;
                }

                // The level label follows the same rules with other suffixes: ZZ or ZQ appends 水位
                // and RR appends 库水位.
                if (!TextUtils.isEmpty(sttp)) {
                    if ("ZZ".equals(sttp) || "ZQ".equals(sttp)) {
                        leftTitleData.add(!TextUtils.isEmpty(stnm) ? (stnm + "水位") : " - ");
                    } else if ("RR".equals(sttp)) { // 水库
                        leftTitleData.add(!TextUtils.isEmpty(stnm) ? (stnm + "库水位") : " - ");
                    } else {
                        if (TextUtils.isEmpty(stnm)) {
                            stnm = " - ";
                        }
                        leftTitleData.add(stnm);
                    }
                } else {
                    if (TextUtils.isEmpty(stnm)) {
                        stnm = " - ";
                    }
                    leftTitleData.add(stnm);
                }

                for (int i = 0; i < ybDateZ.size(); i++) {
                    StationForcastingModel.Fz fz = ybDateZ.get(i);
                    setZTimeValue(i, fz, leftTitleData, contentItemList);
                }

                Double obhtz = model.getObhtz();
                Double wrz = model.getWrz();
                Double grz = model.getGrz();
                // As in the flow branch, these four inserts land at columns 5 to 8 after the
                // forecast values and push the leftover placeholders past index 8.
                contentItemList.add(5, wrz != null ? BaseData.getZ(wrz) : " - "); // 设置警戒水位
                contentItemList.add(6, grz != null ? BaseData.getZ(grz) : " - "); // 设置保证水位
                contentItemList.add(7, obhtz != null ? BaseData.getZ(obhtz) : " - ");// 历年最高
                if (TextUtils.isEmpty(stcd)) {
                    stcd = " - ";
                }
                contentItemList.add(8, stcd);
            }
            // Both lists grow together, and only for rows that passed the data check, which keeps
            // their indices aligned.
            leftColumn.add(leftTitleData);
            contentList.add(contentItemList);
            shownForcastingList.add(model);
        }

        // The labels are read only after every row has run. Columns 0 to 4 therefore show the
        // times written by the last row whose points had a usable tm, or "-" if no row had one.
        rowDataList = new ArrayList<String>();
        for(int i = 0 ; i < 9 ; i++){
            rowDataList.add(titleTopMap.get(i));
        }

        // A new adapter is built on each load instead of the old one being updated, and it is then
        // attached to pl_root.
        initAdapter();
        pl_root.setAdapter(adapter);
    }

    private void setQTimeValue(int index, StationForcastingModel.Fz fz, List<String> leftTitleData,
                               List<String> contentItemList) {
        // postion is the content column for this point. For point 0 it is -1, which is why point 0
        // goes to leftTitleData instead.
        int postion = index - 1;
        Double q = fz.getQ();
        String tm = fz.getTm();
        if (!TextUtils.isEmpty(tm)) {
            // Fixed offsets expect a timestamp laid out like yyyy-MM-dd HH: characters 8–9 give
            // the day and 11–12 the hour. So a tm whose dd is 05 and HH is 08 yields the header
            // 05日08时, and shorter or empty strings leave the header unchanged.
            if (tm.length() >= 13) {
                String day = tm.substring(8, 10);
                String hour = tm.substring(11, 13);
                if (index > 0) {
                    titleTopMap.put(postion, day + "日" + hour + "时");
                }
            }
        }
        if (q != null) {
            if (index == 0) {
                leftTitleData.add(BaseData.getQ(q));
            } else {
                // This test always holds in the else branch, because callers pass loop counters
                // starting at 0.
                if (index >= 0) { // 再增加索引
                    contentItemList.add(postion, BaseData.getQ(q));
                }
            }
        } else {
            if (index == 0) {
                leftTitleData.add(" - ");
            } else {
                if (index >= 0) { // 再增加索引
                    contentItemList.add(postion, " - ");
                }
            }
        }
    }

    private void setZTimeValue(int index, StationForcastingModel.Fz fz, List<String> leftTitleData,
                               List<String> contentItemList) {
        // Same placement and header rules as setQTimeValue, but it reads the level value and
        // formats it with BaseData.getZ.
        int postion = index - 1;
        Double z = fz.getZ();
        String tm = fz.getTm();
        if (!TextUtils.isEmpty(tm)) {
            if (tm.length() >= 13) {
                String day = tm.substring(8, 10);
                String hour = tm.substring(11, 13);
                if (index > 0) {
                    titleTopMap.put(postion, day + "日" + hour + "时");
                }
            }
        }
        if (z != null) {
            if (index == 0) {
                leftTitleData.add(BaseData.getZ(z));
            } else {
                if (index >= 0) { // 再增加索引
                    contentItemList.add(postion, BaseData.getZ(z));
                }
            }
        } else {
            if (index == 0) {
                leftTitleData.add(" - ");
            } else {
                if (index >= 0) { // 再增加索引
                    contentItemList.add(postion, " - ");
                }
            }
        }
    }

    /**
     * Columns 0 to 4 start as "-" and are overwritten by forecast times; columns 5 to 8 keep these
     * fixed labels for both flow and level rows.
     */
    private void initRowDataList(){
        titleTopMap = new HashMap<Integer,String>();
        titleTopMap.put(0,"-");
        titleTopMap.put(1,"-");
        titleTopMap.put(2,"-");
        titleTopMap.put(3,"-");
        titleTopMap.put(4,"-");
        titleTopMap.put(5,"警戒水位");
        titleTopMap.put(6,"保证水位");
        titleTopMap.put(7,"历年最高");
        titleTopMap.put(8,"站号");
    }

    /**
     * Nine widths, one per content column in titleTopMap key order; index 8, the station code, is
     * the wider one.
     */
    private void initItemWidthList() {
        /** 设置列的宽度 */
        itemWidthList = new ArrayList<Integer>();
        itemWidthList.add(70);
        itemWidthList.add(70);
        itemWidthList.add(70);
        itemWidthList.add(70);
        itemWidthList.add(70);
        itemWidthList.add(70);
        itemWidthList.add(70);
        itemWidthList.add(70);
        itemWidthList.add(110);//站号
    }

    private void initAdapter() {
        adapter = new AbstractPanelListAdapter(this, pl_root, lv_content) {
            @Override
            protected BaseAdapter getContentAdapter() {
                return null;
            }
        };
        /** 初始化时设置第一项标题所在的位置 */
        adapter.setInitPosition(0);
        /** 禁止刷新 */
        adapter.setSwipeRefreshEnabled(false);
        adapter.setRowDataList(rowDataList);
        // The two titles head the two entries of each leftColumn row: the station label and the
        // value of forecast point 0.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("站点");
        titles.add("今日8时");
        adapter.setTitle(titles);
        adapter.setTitleHeight(35);
        adapter.setColumnDataList(leftColumn);
        // The listener only shows a toast and stops the spinner; it does not reload any data.
        adapter.setOnRefreshListener(new CustomRefreshListener());
        adapter.setContentDataList(contentList);
        adapter.setItemWidthList(itemWidthList);
        adapter.setItemHeight(35);
        // Clicks on the fixed left column use the same handler as lv_content item clicks, so both
        // pass a row position.
        adapter.setLeftOnItemClickListener(new AbstractPanelListAdapter.LeftOnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                onFormItemClick(position);
            }
        });
    }

    /***
     * 列表点击事件处理
     * @param position
     */
    private void onFormItemClick(int position) {
        // position indexes the models of the rows shown by the last fillUI, in display order.
        StationForcastingModel model = shownForcastingList.get(position);
        String stcd = model.getStcd();
        String stnm = model.getStnm();
        int type = model.getType();
        Intent intent = new Intent(mActivity,
                StationDetailActivity.class);
        // Defaults to the river type, so a type that matches none of the three constants opens the
        // detail screen as a river station.
        int stationType = StationModel.STATION_TYPE_RIVER;
        if (type == StationModel.STATION_TYPE_RIVER) {
            stationType = StationModel.STATION_TYPE_RIVER;
        } else if (type == StationModel.STATION_TYPE_ZZ) {
            stationType = StationModel.STATION_TYPE_ZZ;
        } else if (type == StationModel.STATION_TYPE_RESERVOIR) {
            stationType = StationModel.STATION_TYPE_RESERVOIR;
        }
        intent.putExtra("stationType", stationType);
        intent.putExtra("stationCode", stcd);
        intent.putExtra("stationName", stnm);
        intent.putExtra("IndexFragmentItemModel", android.R.attr.data);
        mActivity.startActivity(intent);
    }

    /**
     * Used by initAdapter. It turns off the refresh indicator right after the toast, so a pull
     * never leaves the spinner running.
     */
    public class CustomRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            Toast.makeText(mActivity, "custom SwipeRefresh listener",
                    Toast.LENGTH_SHORT).show();
            adapter.getSwipeRefreshLayout().setRefreshing(false);
        }
    }
}
