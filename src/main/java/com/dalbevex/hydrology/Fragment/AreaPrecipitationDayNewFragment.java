/*
 * Shows daily precipitation for a basin and its sub-basins, loaded through an AreaRainManager and
 * explored level by level. A load (initData, then getRainByDay) asks the manager for one day's
 * data. On success, fillUI puts an AreaPrecipitationListNew into rlContent and takes the shown day
 * from the manager's query model. Tapping a child in that list hides rlContent and switches to the
 * ListView. There, fillAdapter shows sub-areas, and areas without sub-areas get station rows from
 * queryDayRainDetail that open StationDetailPPActivity. Two stacks record each parent passed on
 * the way down, so the back button can climb up again.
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

//区域内时段降水值表页面
public class AreaPrecipitationDayNewFragment extends BaseFragment implements View.OnClickListener,
        TimePickerView.OnTimeSelectListener, ExpandableListView.OnChildClickListener {

    /**
     * Root area id and name. initData resets both to these values before each load, and backLevel
     * shows QYMZ as the title when it returns to the top list.
     */
    String QYID = "000";
    String QYMZ = "长江流域";
    RelativeLayout rlContent;
    Button btnSelectDay;
    Button btnBackLevel;
    TextView tvQYMZ;
    TextView tvDataTime;
    TextView tvDataTimeTitle;

    AreaRainManager areaRainManager;

    TimePickerView tpvSelectDay;
    /**
     * showdateDay seeds the picker and dateSelectDay is the day sent to the manager. Both stay
     * null until fillUI parses a day from a successful response or the user picks one.
     */
    Date showdateDay;
    Date dateSelectDay;

    private ListView listview;

    /**
     * The host activity, kept so the ListView adapters can be built inside request callbacks.
     */
    private Activity mActivity;

    @Override
    protected int setContentView() {
        return R.layout.fragment_area_precipitation_day_new;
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
        rlContent= (RelativeLayout) findViewById(R.id.RelativeLayout_AreaPrecipitationDayFragment_content);
        btnSelectDay= (Button) findViewById(R.id.Button_AreaPrecipitationDayFragment_selectDay);
        btnSelectDay.setOnClickListener(this);
        btnBackLevel= (Button) findViewById(R.id.Button_AreaPrecipitationDayFragment_back);
        btnBackLevel.setOnClickListener(this);
        tvQYMZ = (TextView) findViewById(R.id.TextView_AreaPrecipitationDayFragment_QYMZ);
        tvDataTime= (TextView) findViewById(R.id.TextView_AreaPrecipitationDayFragment_dataTime);
        tvDataTimeTitle= (TextView) findViewById(R.id.TextView_AreaPrecipitationDayFragment_dataTimeTitle);

        listview= (ListView) findViewById(R.id.lv_list);

        // The picker offers only year, month and day, and its result arrives in onTimeSelect.
        tpvSelectDay = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        tpvSelectDay.setOnTimeSelectListener(this);
    }

    private void initData() {
        QYID = "000";
        QYMZ = "长江流域";
        tvQYMZ.setText(QYMZ);

        // A fresh list and an emptied rlContent mean every reload starts again from the root list
        // alone.
        lvExpandableList = new ArrayList<AreaPrecipitationListNew>();
        rlContent.removeAllViews();
        QYIDSet.clear();
        QYMZSet.clear();
        getRainByDay();

    }

    /**
     * Runs only after a successful day load, so the manager already holds the area data, dataTime,
     * paramtext and queryModel read here.
     */
    private void fillUI() {
        AreaPrecipitationListNew apl = new AreaPrecipitationListNew(getActivity());
        // When setData returns false, no view is added and a toast says there is no lower basin.
        boolean result = apl.setData(areaRainManager, QYID, QYMZ, false, dataType);
        if (result) {
            rlContent.addView(apl);
            lvExpandableList.add(apl);
            apl.setOnChildClickListener(this);
            tvQYMZ.setText(apl.getQYMZ());
        } else {
            makeToast("无下级流域");
        }
        // With exactly one list held the back button is hidden; with none, as after a failed
        // setData, it is shown.
        btnBackLevel.setVisibility(lvExpandableList.size() == 1 ? View.GONE : View.VISIBLE);

        // A null or "-" dataTime counts as missing: the time text is cleared and its title is
        // hidden.
        tvDataTime.setText(areaRainManager.dataTime == null || areaRainManager.dataTime.equals("-") ? "" : areaRainManager.dataTime);
        tvDataTimeTitle.setVisibility(areaRainManager.dataTime == null || areaRainManager.dataTime.equals("-") ? View.GONE : View.VISIBLE);
        String paramtext = areaRainManager.paramtext;
        AreaRainQuery queryModel = areaRainManager.queryModel;
        btnSelectDay.setText(TextUtils.isEmpty(paramtext) ? " - " : paramtext);
        // The response's query day replaces the local selection. So after the first load, which is
        // sent with an empty date, the picker and the detail queries use whatever day the response
        // carries. A missing or unparsable day leaves both dates unchanged.
        if (queryModel != null)
            try {
                String day = queryModel.day;
                dateSelectDay = new SimpleDateFormat("yyyy-MM-dd").parse(day);
                showdateDay = dateSelectDay;

            } catch (Exception e) {
            }
    }

    /**
     * btn点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v == btnSelectDay) {
            // The picker opens only once a day is known, that is, after fillUI has parsed one or
            // the user has picked one.
            if (showdateDay != null) {
                tpvSelectDay.setTime(showdateDay);
                tpvSelectDay.show();
            }

        } else if (v == btnBackLevel) {
            backLevel();
        }
    }


    /**
     * Sends the day as yyyy-MM-dd, or as an empty string when no day is known yet. The progress
     * dialog is hidden on both outcomes, but only success redraws the view.
     */
    private void getRainByDay() {
        String formatTime = "";
        if (dateSelectDay!=null){
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            formatTime = formatter.format(dateSelectDay);
        }

        progressShow("加载中", true);
        areaRainManager.getRainByDay(formatTime, new ViewCallBack() {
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

    /**
     * Picking a day brings back the top-level view, hides the ListView and reloads from the root
     * for that day.
     */
    @Override
    public void onTimeSelect(TimePickerView view, Date date) {
        showdateDay = date;
        dateSelectDay = date;
        rlContent.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        btnBackLevel.setVisibility(View.GONE);
        initData();
    }

    /**
     * Passed unchanged to the list widget, the sub-area adapter and the station activity.
     */
    public int dataType = 2;
    List<AreaPrecipitationListNew> lvExpandableList;

    /**
     * Entering from the top list pushes nothing onto the stacks, so backing out of this first
     * ListView level returns to the expandable list. Returning false does not report the click as
     * handled.
     */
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
            fillAdapter(qyid, subArea, qymz);
        } else {
            btnBackLevel.setVisibility(View.VISIBLE);
            queryDayRainDetail(qyid, qymz);
        }

        return false;
    }

    /**
     * Each call replaces the ListView adapter and its item listener. parentQyid and parentQymz are
     * captured so that a deeper click can push the level being left.
     */
    private void fillAdapter(final String parentQyid, List<AreaRainModel> subArea, final String parentQymz) {
        tvQYMZ.setText(parentQymz);
        btnBackLevel.setVisibility(View.VISIBLE);
        final AreaSubAdater myAdater = new AreaSubAdater(mActivity, subArea,areaRainManager,false,dataType);
        listview.setAdapter(myAdater);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AreaSubAdater adapter = (AreaSubAdater) parent.getAdapter();
                AreaRainModel item = (AreaRainModel) adapter.getItem(position);
                String qyid = item.getQYID();
                String qymz = item.getQYMZ();

                List<AreaRainModel> subArea = areaRainManager.getSubArea(qyid);

                // Both branches push the current parent first, so backLevel rebuilds this list
                // whether the user went to a deeper list or to station details. An area whose
                // sub-area list is null or empty is treated as a leaf, and its stations are
                // queried.
                if (subArea != null && subArea.size() > 0) {
                    QYIDSet.push(parentQyid);
                    QYMZSet.push(parentQymz);

                    fillAdapter(qyid, subArea, qymz);
                } else {
                    QYIDSet.push(parentQyid);
                    QYMZSet.push(parentQymz);
                    queryDayRainDetail(qyid, qymz);
                }
            }
        });
    }

    /**
     * Fetches the station rows for one leaf area on dateSelectDay and swaps them into the
     * ListView. Without a day, or on failure, a message is shown and backLevel returns to the
     * level the leaf was tapped from.
     */
    private void queryDayRainDetail(String qyid, String qymz) {
        if (dateSelectDay == null) {
            backLevel();
            makeToast("加载失败");
            return;
        }
        tvQYMZ.setText(qymz);
        areaRainManager.getRainDetailByDay(qyid, new SimpleDateFormat("yyyy-MM-dd").format(dateSelectDay), new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The list is read once and captured, so clicks index the same rows the adapter
                // was built from.
                final List<AreaRainDetailDataModel> rainDetailList = areaRainManager.rainDetailList;
                AreaSTCDAdater adater = new AreaSTCDAdater(mActivity, rainDetailList);
                listview.setAdapter(adater);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        try {
                            AreaRainDetailDataModel areaRainDetailDataModel = rainDetailList.get(position);
                            Intent intent = new Intent(getActivity(), StationDetailPPActivity.class);
                            intent.putExtra("stationName", areaRainDetailDataModel.getSTNM());
                            intent.putExtra("stationCode", areaRainDetailDataModel.getSTCD());
                            intent.putExtra("bsnm", areaRainDetailDataModel.getHNNM());
                            intent.putExtra("rvnm", areaRainDetailDataModel.getRVNM());
                            intent.putExtra("dataType", dataType);
                            SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dateSelectDayString = new SimpleDateFormat("yyyy-MM-dd").format(dateSelectDay);
                            // The station view gets a 24-hour window ending at 08:00 on the
                            // selected day. For day D, currDate is D 08:00 and starttime is D-1
                            // 08:00.
                            Date currDate = TIME_FORMATTER.parse(dateSelectDayString+" 08:00:00");
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(currDate);
                            calendar.add(Calendar.DATE,-1);
                            Date starttime = calendar.getTime();

                            intent.putExtra("byPassStartTime",starttime);
                            intent.putExtra("byPassEndTime",currDate);
                            intent.putExtra("timeSystem",1);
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
                makeToast(TextUtils.isEmpty(errorMsg) ? "加载失败" : errorMsg);
            }
        });
    }


    //返回上级流域
    private Stack<String> QYIDSet = new Stack<String>();

    /**
     * Paired with QYIDSet: every push to one is matched by a push to the other, so they pop
     * together and stay the same size.
     */
    private Stack<String> QYMZSet = new Stack<String>();

    /**
     * Pops the last parent and rebuilds its sub-area list. With empty stacks it leaves the
     * ListView for the expandable list and shows the root name.
     */
    private void backLevel() {

        if (QYIDSet.size() >= 1) {
            String qyid = QYIDSet.pop();
            String qymz = QYMZSet.pop();
            List<AreaRainModel> subArea = areaRainManager.getSubArea(qyid);
            fillAdapter(qyid, subArea, qymz);
        } else {
            tvQYMZ.setText(QYMZ);
            rlContent.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            btnBackLevel.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onBackPressed() {
        // Calls backLevel only while the ListView is shown; otherwise the base
        // fragment decides.
        if ((listview != null && listview.getVisibility() == View.VISIBLE)) {
            backLevel();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

}
