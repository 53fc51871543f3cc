/*
 * Shows two expandable lists of reservoir stations, grouped by river, for a chosen time: the first
 * list for the `sy` groups and the second for the `zxy` groups, switched by a two-tab bar. Loading
 * is a chain of three asynchronous calls: `getSswfList` gets the station groups, `initData` gets
 * station details, then store or discharge data for `dateSelected`, and `fillUI` builds both
 * adapters. Each new time from the picker reruns the whole chain. Tapping a station opens its
 * detail screen.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dalbevex.hydrology.Adapter.StoreDischargeAdapter;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Manager.StoreDischargeManager;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.RiverWDFModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.Model.StoreDischargeBaseModel;
import com.dalbevex.hydrology.Model.StoreDischargeModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.YCTabBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 *
 * Store discharge list
 *
 */
public class StoreDischargeActivity extends BaseActivity implements View.OnClickListener,YCTabBar.YCTabBarCallback,TimePickerView.OnTimeSelectListener,ExpandableListView.OnChildClickListener{
    /**
     * Read from the "mode" intent extra and passed unchanged to the data request and to both
     * adapters.
     */
    public static final int MODE_STORE = 0;
    public static final int MODE_DISCHARGE = 1;
    int MODE = MODE_STORE;
    TimePickerView timePickerView;
    SimpleDateFormat dateFormater_yyyy_MM_dd_HH_mm_ss;
    SimpleDateFormat dateFormater_yyyy_MM_dd_HH_mm;


    StoreDischargeAdapter adapter1;
    StoreDischargeAdapter adapter2;
    YCTabBar tabBar;
    ExpandableListView listView1;
    ExpandableListView listView2;
    Button btnSelectTime;
    Date dateSelected;
    /**
     * Parallel lists: index i of `riverName1` names the group whose station codes are at index i
     * of `stationCode1`; the same holds for the 2 lists, which come from `zxy`.
     */
    List<String> riverName1;
    List<String> riverName2;
    List<List<String>> stationCode1;
    List<List<String>> stationCode2;
    StoreDischargeManager storeDischargeManager;
    StationManager stationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_discharge);
        // A launch without the "mode" extra falls back to store mode.
        MODE = getIntent().getIntExtra("mode",MODE_STORE);
        storeDischargeManager = new StoreDischargeManager();
        stationManager = new StationManager();
        dateFormater_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormater_yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initTitlebar(MODE == MODE_STORE?"供蓄列表" : "消落列表",true);
        // Must run before `initUI`, which formats `dateSelected` for the button text and would
        // fail on a null date.
        initTime();
        initUI();
        // Starts the load chain as soon as the screen is built.
        getSswfList();

    }

    private void initUI() {
        timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY_HOUR);
        timePickerView.setOnTimeSelectListener(this);

        tabBar = (YCTabBar)findViewById(R.id.YCTabBar_StoreDischargeActivity_tabbar);
        tabBar.removeAllTabItems();
        // Tab index 0 shows `listView1` and index 1 shows `listView2`, in the order added here;
        // `selectedYCTabBarIndex` relies on that order.
        tabBar.addTabItemNoIcon("上游");
        tabBar.addTabItemNoIcon("中下游");
        tabBar.setYCTabBarCallback(this);
        /**
         * list 1
         */
        listView1 = (ExpandableListView)findViewById(R.id.ExpandableListView_StoreDischargeActivity_list1);
        listView1.setOnChildClickListener(this);
        /**
         * list 2
         */
        listView2 = (ExpandableListView)findViewById(R.id.ExpandableListView_StoreDischargeActivity_list2);
        listView2.setOnChildClickListener(this);
        /**
         * select time
         */
        btnSelectTime = (Button) findViewById(R.id.Button_StoreDischargeActivity_selectTime);
        btnSelectTime.setText(dateFormater_yyyy_MM_dd_HH_mm.format(dateSelected));
        btnSelectTime.setOnClickListener(this);

    }

    /**
     * 设置默认的日期
     */
    private void initTime(){
        // Picks the latest 08:00:00 at or before now in GMT+8. For example, 07:30 gives the
        // previous day at 08:00, and 09:15 gives the same day at 08:00.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour<8){
            //上一天的八点
            c.add(Calendar.DATE,-1);
        }
        c.set(Calendar.HOUR_OF_DAY,8);
        c.set(Calendar.MINUTE,0);
        c.set(Calendar.SECOND,0);
        dateSelected = c.getTime();

    }

    /**
     * 获取水文站
     */
    public void getSswfList(){
        // On failure nothing changes, so any lists already shown stay in place.
        stationManager.getSswfList(new ViewCallBack() {
            @Override
            public void onSuccess() {
                StoreDischargeBaseModel storeDischargeBaseModel = stationManager.storeDischargeBaseModel;
                List<StoreDischargeModel> sy = storeDischargeBaseModel.sy;
                List<StoreDischargeModel> zxy = storeDischargeBaseModel.zxy;
                // Collects every station code from both groups, in order, for a single request;
                // duplicates are kept.
                List<String> stcdArray = new ArrayList<>();
                riverName1 = new ArrayList<>();
                stationCode1 = new ArrayList<>();

                riverName2 = new ArrayList<>();
                stationCode2 = new ArrayList<>();

                for (int i = 0; i < sy.size(); i++) {
                    StoreDischargeModel storeDischargeModel = sy.get(i);
                    List<String> sts = storeDischargeModel.sts;
                    String hnnm = storeDischargeModel.hnnm;
                    riverName1.add(hnnm);
                    // Added even when null, so every river name keeps a matching code list at the
                    // same index.
                    stationCode1.add(sts);
                    if (sts != null && sts.size() > 0) {
                        stcdArray.addAll(sts);
                    }
                }

                for (int i = 0; i < zxy.size(); i++) {
                    StoreDischargeModel storeDischargeModel = zxy.get(i);
                    List<String> sts = storeDischargeModel.sts;
                    String hnnm = storeDischargeModel.hnnm;
                    riverName2.add(hnnm);
                    stationCode2.add(sts);
                    if (sts != null && sts.size() > 0) {
                        stcdArray.addAll(sts);
                    }
                }
                initData(stcdArray);
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * 拉取数据
     */
    private void initData(final List<String> stcdArray){
        // The spinner is shown here and hidden on every success and failure path below.
        progressShow("加载中",true);
        stationManager.fetchStationList(stcdArray, new ViewCallBack() {
            @Override
            public void onSuccess() {
                Map<String, IndexFragmentItemModel> indexFragmentMap = stationManager.indexFragmentMap;
                // The second request starts only after station details arrive, because it takes
                // their map. The time is sent with seconds.
                storeDischargeManager.requestReservorDataWithTime(stcdArray,indexFragmentMap,dateFormater_yyyy_MM_dd_HH_mm_ss.format(dateSelected), MODE, new ViewCallBack() {
                    @Override
                    public void onSuccess() {
                        progressHide();
                        fillUI();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        progressHide();
                        makeToast(errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                makeToast(errorMsg);
            }
        });
    }
    private void fillUI(){
        // An empty result keeps the previous adapters and button text and only shows a message.
        if (storeDischargeManager.dataMap == null || storeDischargeManager.dataMap.size() == 0){
            makeToast("暂未获取到站点数据，请稍后再试");
            return;
        }
        RiverWDFModel riverWDFModel = storeDischargeManager.riverWDFModel;
        // The button shows the new time only after data for it has loaded.
        btnSelectTime.setText(dateFormater_yyyy_MM_dd_HH_mm.format(dateSelected));

        // The fifth argument is 0 for the first list and 1 for the second. Both adapters share one
        // data map and one `RiverWDFModel`.
        adapter1 = new StoreDischargeAdapter(this,storeDischargeManager.dataMap,riverWDFModel,0,MODE,riverName1,stationCode1);
        listView1.setAdapter(adapter1);
        // Every group starts expanded, so all stations show without tapping the river headers.
        for (int i = 0; i < adapter1.getGroupCount(); i++) {
            listView1.expandGroup(i);
        }

        adapter2 = new StoreDischargeAdapter(this,storeDischargeManager.dataMap,riverWDFModel,1,MODE,riverName2,stationCode2);
        listView2.setAdapter(adapter2);
        for (int i = 0; i < adapter2.getGroupCount(); i++) {
            listView2.expandGroup(i);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == btnSelectTime){
            // Opens the picker on the time currently loaded.
            timePickerView.setTime(dateSelected);
            timePickerView.show();
        }
    }

    @Override
    public void selectedYCTabBarIndex(int index) {
        listView1.setVisibility(index == 0? View.VISIBLE:View.GONE);
        listView2.setVisibility(index == 1? View.VISIBLE:View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open picker first, instead of leaving the screen.
        if (timePickerView!=null && timePickerView.isShowing()){
            timePickerView.dismiss();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onTimeSelect(TimePickerView view, Date date) {
        // Reloads everything, including the station groups, not just the data for the new time.
        this.dateSelected = date;
        getSswfList();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Assumes the adapter's child items are `IndexFragmentItemModel`; the code and name passed
        // to the detail screen come from that item.
        IndexFragmentItemModel data = (IndexFragmentItemModel) parent.getExpandableListAdapter().getChild(groupPosition,childPosition);
        Intent intent = new Intent(this,StationDetailActivity.class);
        intent.putExtra("stationType", StationModel.STATION_TYPE_RESERVOIR);
        intent.putExtra("stationCode", data.getSTCD());
        intent.putExtra("stationName", data.getSTNM());
        startActivity(intent);
        // Returning false reports the click as unhandled to the list view.
        return false;
    }
}
