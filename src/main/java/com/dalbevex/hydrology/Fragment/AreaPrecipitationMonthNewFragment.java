/*
 * Shows monthly area rainfall as a drill-down through nested areas, ending in a list of stations
 * for the chosen month. getRainByMonth asks AreaRainManager for data, and fillUI then builds the
 * top-level expandable list from the manager's state. A child click switches to a flat ListView
 * filled by fillAdapter. Each item click there opens the next level of sub-areas, or requests
 * station details when the item has none. Two parallel stacks remember the parent of each flat
 * level so that backLevel can walk back up, finally returning to the expandable view.
 */
package com.dalbevex.hydrology.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.dalbevex.hydrology.Adapter.AreaSTCDAdater;
import com.dalbevex.hydrology.Adapter.AreaSubAdater;
import com.dalbevex.hydrology.Manager.AreaRainManager;
import com.dalbevex.hydrology.Model.AreaRainDetailDataModel;
import com.dalbevex.hydrology.Model.AreaRainModel;
import com.dalbevex.hydrology.Model.AreaRainQuery;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.AreaPrecipitationListNew;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class AreaPrecipitationMonthNewFragment extends BaseFragment implements View.OnClickListener, TimePickerView.OnTimeSelectListener, ExpandableListView.OnChildClickListener {

    /**
     * Month used for every request. It stays null until the user picks a month or a response
     * supplies one, and while null an empty month string is sent.
     */
    Date dateSelectTime;
    RelativeLayout rlContent;
    List<AreaPrecipitationListNew> lvExpandableList;
    Button btnSelectTime ;
    Button btnBackLevel;
    TextView tvQYMZ;
    TextView tvDataTime;
    TextView tvDataTimeTitle;
    TimePickerView tpvSelectTime;
    AreaRainManager areaRainManager;
    private ListView listview;
    private Activity mActivity;
    /**
     * Root area handed to setData when the expandable list is built; initData resets both values,
     * and backLevel restores the root name at the top.
     */
    String QYID = "000"; //上一级的ID
    String QYMZ = "长江流域";//上一级的名字
    public int dataType = 4;


    /**
     * Pushed and popped together with QYMZSet, so both stacks always hold the same number of
     * entries. Each entry is the parent shown before a flat-list item was clicked.
     */
    private Stack<String> QYIDSet = new Stack<>();

    private Stack<String> QYMZSet = new Stack<>();

    @Override
    protected int setContentView() {
        return R.layout.fragment_area_precipitation_month_new;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        areaRainManager = new AreaRainManager();
        initUI();
        initData();
    }

    private void initUI() {
        rlContent = (RelativeLayout) findViewById(R.id.RelativeLayout_AreaPrecipitationMonthFragment_content);
        btnSelectTime = (Button) findViewById(R.id.Button_AreaPrecipitationMonthFragment_selectTime);
        btnSelectTime.setOnClickListener(this);
        btnBackLevel = (Button) findViewById(R.id.Button_AreaPrecipitationMonthFragment_back);
        btnBackLevel.setOnClickListener(this);
        tvQYMZ = (TextView) findViewById(R.id.TextView_AreaPrecipitationMonthFragment_QYMZ);
        tvDataTime = (TextView) findViewById(R.id.TextView_AreaPrecipitationMonthFragment_dataTime);
        tvDataTimeTitle = (TextView) findViewById(R.id.TextView_AreaPrecipitationMonthFragment_dataTimeTitle);
        listview =(ListView) findViewById(R.id.lv_list_mouth);

        tpvSelectTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH);
        tpvSelectTime.setOnTimeSelectListener(this);
    }

    /**
     * Runs at start and after every month pick: it resets to the root, drops old list views and
     * reloads, so the view rebuilds from scratch.
     */
    private void initData() {
        QYID = "000";
        QYMZ = "长江流域";
        QYIDSet.clear();
        QYMZSet.clear();
        tvQYMZ.setText(QYMZ);
        lvExpandableList = new ArrayList<>();
        rlContent.removeAllViews();
        getRainByMonth();
    }

    /**
     * Called only after a successful load, because it reads dataTime, paramtext and queryModel
     * from the manager.
     */
    private void fillUI() {
        AreaPrecipitationListNew apl = new AreaPrecipitationListNew(getActivity());
        if(apl.setData(areaRainManager, QYID, QYMZ,false,dataType)){

            rlContent.addView(apl);
            lvExpandableList.add(apl);
            apl.setOnChildClickListener(this);
            tvQYMZ.setText(apl.getQYMZ());

        }else{
            makeToast("无下级流域");
        }

        // Back is hidden when exactly one expandable list is shown, that is, at the root.
        btnBackLevel.setVisibility(lvExpandableList.size()==1?View.GONE:View.VISIBLE);

        // A null or "-" dataTime counts as having no data time, which blanks the text and hides
        // its title.
        tvDataTime.setText((areaRainManager.dataTime == null || areaRainManager.dataTime.equals("-"))?"":areaRainManager.dataTime);
        tvDataTimeTitle.setVisibility((areaRainManager.dataTime == null || areaRainManager.dataTime.equals("-"))?View.GONE:View.VISIBLE);

        String paramtext = areaRainManager.paramtext;
        AreaRainQuery queryModel = areaRainManager.queryModel;
        btnSelectTime.setText(TextUtils.isEmpty(paramtext)?" - ":paramtext);
        // Copies the month the response was actually for into dateSelectTime, so the first load,
        // sent with an empty month, still gives the picker and later detail requests a month. If
        // parsing fails, the previous date is kept.
        if (queryModel != null){
            try {
                String month = queryModel.month;
                dateSelectTime = new SimpleDateFormat("yyyy-MM").parse(month);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onClick(View v) {
        if(v == btnSelectTime){
            // The picker opens at the current month, which may be null before any load has
            // finished.
            tpvSelectTime.setTime(dateSelectTime);
            tpvSelectTime.show();
        }else if(v == btnBackLevel){
            backLevel();
        }
    }

    private void getRainByMonth() {
        String formatTime = "";
        if (dateSelectTime!=null){
            formatTime = new SimpleDateFormat("yyyy-MM").format(dateSelectTime);
        }
        progressShow("加载中",true);
        // On failure only the progress dialog is closed and the view is left as it was.
        areaRainManager.getRainByMonth(formatTime, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }

    @Override
    public void onTimeSelect(TimePickerView v, Date date) {
        dateSelectTime = date;
        // A new month always returns to the expandable view; the flat list and back button are
        // hidden until another drill-down.
        rlContent.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        btnBackLevel.setVisibility(View.GONE);
        initData();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AreaPrecipitationListNew view = (AreaPrecipitationListNew) parent;
        AreaRainModel data = view.getData(groupPosition, childPosition);
        String qyid = data.getQYID();
        String qymz = data.getQYMZ();

        rlContent.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);

        List<AreaRainModel> subArea = areaRainManager.getSubArea(qyid);
        if (subArea != null && subArea.size() > 0) {
            fillAdapter(qyid,subArea,qymz);
        } else {
            btnBackLevel.setVisibility(View.VISIBLE);
            getRainDetailByMonth(qyid, qymz);
        }

        return false;
    }

    /**
     * Each click installs a new listener that captures this level as its parent, so levels chain.
     * For example: root, click A shows A's sub-areas; click B (has sub-areas) pushes A; click C
     * (none) pushes B and loads C's stations. Back pops B, back again pops A, and a third back
     * goes to the expandable view.
     */
    private void fillAdapter(final String parentQyid, List<AreaRainModel> subArea, final String parentQymz) {

        tvQYMZ.setText(parentQymz);
        btnBackLevel.setVisibility(View.VISIBLE);

        AreaSubAdater myAdater = new AreaSubAdater(mActivity, subArea, areaRainManager, false, dataType);
        listview.setAdapter(myAdater);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                AreaSubAdater adapter = (AreaSubAdater) adapterView.getAdapter();
                AreaRainModel item = (AreaRainModel) adapter.getItem(i);
                String qyid = item.getQYID();
                String qymz = item.getQYMZ();

                List<AreaRainModel> subArea = areaRainManager.getSubArea(qyid);
                // Both branches push the parent first, so back returns to the list that held the
                // clicked item.
                if (subArea != null && subArea.size() > 0) {

                    QYIDSet.push(parentQyid);
                    QYMZSet.push(parentQymz);
                    fillAdapter(qyid, subArea, qymz);
                } else {
                    QYIDSet.push(parentQyid);
                    QYMZSet.push(parentQymz);
                    getRainDetailByMonth(qyid, qymz);
                }

            }
        });


    }

    /**
     * Shows the stations of an area that has no sub-areas. Without a month, or on failure, a
     * message is shown and backLevel returns to the level the area was tapped from.
     */
    private void getRainDetailByMonth(String qyid, String qymz) {
        if (dateSelectTime == null) {
            backLevel();
            makeToast("加载失败");
            return;
        }
        tvQYMZ.setText(qymz);
        areaRainManager.getRainDetailByMonth(qyid, new SimpleDateFormat("yyyy-MM").format(dateSelectTime), new ViewCallBack() {
            @Override
            public void onSuccess() {

                final List<AreaRainDetailDataModel> rainDetailList = areaRainManager.rainDetailList;
                AreaSTCDAdater adater = new AreaSTCDAdater(mActivity, rainDetailList);
                listview.setAdapter(adater);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            AreaRainDetailDataModel areaRainDetailDataModel = rainDetailList.get(i);

                            Intent intent = new Intent(getActivity(), StationDetailPPActivity.class);
                            intent.putExtra("stationName", areaRainDetailDataModel.getSTNM());
                            intent.putExtra("stationCode", areaRainDetailDataModel.getSTCD());
                            intent.putExtra("bsnm", areaRainDetailDataModel.getHNNM());
                            intent.putExtra("rvnm", areaRainDetailDataModel.getRVNM());
                            intent.putExtra("dataType", dataType);

                            // The station view gets a window from 08:00 on the first day of the
                            // selected month to 08:00 on the first day of the next month. For
                            // example, month M gives start M-01 08:00:00 and end one calendar
                            // month later.
                            SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String month = new SimpleDateFormat("yyyy-MM").format(dateSelectTime);
                            Date currDate = TIME_FORMATTER.parse(month + "-01 08:00:00");

                            Calendar calendarMouth = Calendar.getInstance();
                            calendarMouth.setTime(currDate);
                            calendarMouth.add(Calendar.MONTH, 1);
                            Date endTime = calendarMouth.getTime();

                            // Both Date values are put as Serializable extras.
                            intent.putExtra("byPassStartTime",currDate);
                            intent.putExtra("byPassEndTime",endTime);
                            intent.putExtra("timeSystem",24);

                            startActivity(intent);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }



                    }
                });


            }

            @Override
            public void onFailure(String errorMsg) {
                backLevel();
                makeToast("加载失败");
            }
        });


    }


    /**
     * Pops one parent and redisplays its sub-areas. With nothing to pop, it shows the root name
     * and the expandable view again.
     */
    private void backLevel() {
        if (QYIDSet.size() >= 1) {
            String qyid = QYIDSet.pop();
            String qymz = QYMZSet.pop();

            List<AreaRainModel> subArea = areaRainManager.getSubArea(qyid);

            fillAdapter(qyid,subArea,qymz);

        }else{
            tvQYMZ.setText(QYMZ);
            rlContent.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            btnBackLevel.setVisibility(View.GONE);



        }
    }


    @Override
    public boolean onBackPressed() {
        // Back is taken over only while the flat sub-area list is shown; otherwise the base
        // class decides.
        if (listview != null && listview.getVisibility() == View.VISIBLE){
            backLevel();
            return true;
        }else{
            return super.onBackPressed();
        }
    }
}
