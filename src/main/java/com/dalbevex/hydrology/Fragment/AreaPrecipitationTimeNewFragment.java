/*
 * Shows rainfall by river basin for a chosen time span, drilling down from a top basin through
 * sub-basins to the stations of a leaf basin. A load runs initData, then getRainByHour asks
 * AreaRainManager for data, and its success callback calls fillUI, which builds the expandable
 * top-level list and reads back the time span the server used. Tapping a child switches from that
 * list to a plain ListView filled by fillAdapter, and each further level pushes its parent's id
 * and name on two stacks so that backLevel can pop them. A new span from the picker clears the
 * stacks and reloads from the top.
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
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class AreaPrecipitationTimeNewFragment extends BaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, DoubleTimePickerView.OnDoubleTimeSelectListener {

    /**
     * Id and name of the top basin; initData resets both to these values before every load, and
     * backLevel shows QYMZ again when it leaves the drill-down list.
     */
    String QYID = "000";
    String QYMZ = "长江流域";
    RelativeLayout rlContent;
    AreaRainManager areaRainManager;
    TextView tvQYMZ, tvDataTime, tvDataTimeTitle;
    Button btnSelectTime, btnBackLevel;
    /**
     * Start and end of the queried span; both stay null until fillUI parses them from the
     * manager's query model or the picker sets them, and while they are null the time button does
     * nothing.
     */
    Date dateSelectTime;
    Date dateSelectTime2;
    DoubleTimePickerView tpvSelectTime;
    /**
     * The display pattern has no seconds and is used to parse the span returned in the query
     * model, while the server pattern formats the span sent with requests.
     */
    SimpleDateFormat simpleDateFormatDisplay;
    SimpleDateFormat simpleDateFormatServer;
    /**
     * Expandable list views added by fillUI; initData empties it first, so one load adds at most
     * one view.
     */
    List<AreaPrecipitationListNew> lvExpandableList;
    private ListView listview;
    private Activity mActivity;
    public int dataType = 1;
    boolean isFirstIn = true;
    /**
     * Parallel stacks of the basins above the level shown in the ListView; every push and pop
     * touches both, so an id and its name stay paired.
     */
    private Stack<String> QYIDSet = new Stack<>();
    private Stack<String> QYMZSet = new Stack<>();

    @Override
    protected int setContentView() {
        return R.layout.fragment_area_precipitation_time_new;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        areaRainManager = new AreaRainManager();

        simpleDateFormatDisplay = new SimpleDateFormat("yyyy-MM-dd HH:mm");//显示过来的时间格式
        simpleDateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//传回服务器的时间格式
        initUI();
        initData();
    }


    private void initUI() {
        rlContent = ((RelativeLayout) findViewById(R.id.RelativeLayout_AreaPrecipitationTimeFragment_content));
        btnSelectTime = ((Button) findViewById(R.id.Button_AreaPrecipitationTimeFragment_selectTime));
        btnSelectTime.setOnClickListener(this);
        btnSelectTime.setText("开始 查询中 结束 查询中");
        btnBackLevel = ((Button) findViewById(R.id.Button_AreaPrecipitationTimeFragment_back));
        btnBackLevel.setOnClickListener(this);
        tvQYMZ = ((TextView) findViewById(R.id.TextView_AreaPrecipitationTimeFragment_QYMZ));
        tvDataTime = ((TextView) findViewById(R.id.TextView_AreaPrecipitationTimeFragment_dataTime));
        tvDataTimeTitle = ((TextView) findViewById(R.id.TextView_AreaPrecipitationTimeFragment_dataTimeTitle));
        listview = (ListView) findViewById(R.id.lv_list_time);
        tpvSelectTime = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
        tpvSelectTime.setOnTimeSelectListener(this);
    }

    private void initData() {
        // Every reload starts over at the top basin and discards the previous expandable views
        // before the request goes out.
        QYID = "000";
        QYMZ = "长江流域";
        tvQYMZ.setText(QYMZ);
        lvExpandableList = new ArrayList<>();
        rlContent.removeAllViews();
        getRainByHour();
    }


    //得到下级区域数据列表
    private void fillUI() {
        AreaPrecipitationListNew apl = new AreaPrecipitationListNew(getActivity());
        // setData reports whether the basin has sub-basins; only then is the view shown and
        // registered for child clicks.
        boolean hasSub = apl.setData(areaRainManager, QYID, QYMZ, true,dataType);
        if (hasSub) {
            rlContent.addView(apl);
            lvExpandableList.add(apl);
            apl.setOnChildClickListener(this);
            tvQYMZ.setText(apl.getQYMZ());
        } else {
            makeToast("无下级流域");
        }
        // With a single top-level list there is no higher level to return to, so the back button
        // is hidden.
        btnBackLevel.setVisibility(lvExpandableList.size() == 1 ? View.GONE : View.VISIBLE);
        // A missing time or the placeholder "-" leaves the label empty and hides its title.
        tvDataTime.setText(areaRainManager.dataTime == null || areaRainManager.dataTime.equals("-") ? "" : areaRainManager.dataTime);
        tvDataTimeTitle.setVisibility(areaRainManager.dataTime == null || areaRainManager.dataTime.equals("-") ? View.GONE : View.VISIBLE);
        String paramtext = areaRainManager.paramtext;
        AreaRainQuery queryModel = areaRainManager.queryModel;
        btnSelectTime.setText(TextUtils.isEmpty(paramtext)?" - ":paramtext);
        // The span is taken from what the manager's query model reports rather than from what was
        // sent, so the first load, which sends empty strings, still yields concrete dates for the
        // picker; a parse failure keeps the previous dates.
        if (queryModel != null) {
            try {
                String startTime = queryModel.startTime;
                String endTime = queryModel.endTime;
                dateSelectTime = simpleDateFormatDisplay.parse(startTime);
                dateSelectTime2 = simpleDateFormatDisplay.parse(endTime);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSelectTime) {
            // Before the first successful load there is no span to preset in the picker, so the
            // click is ignored.
            if (dateSelectTime == null) {
                return;
            }
            tpvSelectTime.setTimeStart(dateSelectTime);
            tpvSelectTime.setTimeEnd(dateSelectTime2);
            tpvSelectTime.show();
        } else if (v == btnBackLevel) {
            backLevel();
        }
    }


    //根据选择的时间段查询流域雨情
    private void getRainByHour() {
        //传给服务器的是一个时间区间
        String formatTime = "";
        String formatTime2 = "";
        // On the first load both strings stay empty and the manager decides the span; otherwise
        // both dates have been set together.
        if (dateSelectTime != null) {
            formatTime = simpleDateFormatServer.format(dateSelectTime);
            formatTime2 = simpleDateFormatServer.format(dateSelectTime2);
        }
        progressShow("加载中", true);
        // fillUI runs only on success; on failure the spinner is hidden and the screen keeps
        // whatever it showed.
        areaRainManager.getRainByHour(formatTime, formatTime2, new ViewCallBack() {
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
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // Equal start and end pass this check; only a start strictly after the end is rejected,
        // and the current data stays untouched.
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        } else {
            rlContent.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            btnBackLevel.setVisibility(View.GONE);
            //回到顶层流域，清空返回栈
            QYIDSet.clear();
            QYMZSet.clear();
            // The dates must be stored before initData runs, because getRainByHour reads them to
            // build the request.
            dateSelectTime = dateStart;
            dateSelectTime2 = dateEnd;
            initData();
        }
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The listener is attached only to AreaPrecipitationListNew views in fillUI, which is what
        // makes this cast hold.
        AreaPrecipitationListNew view = (AreaPrecipitationListNew) parent;
        AreaRainModel data = view.getData(groupPosition, childPosition);
        String qyid = data.getQYID(); //点击的流域QYID
        String qymz = data.getQYMZ(); //点击的流域名字
        // Nothing is pushed here, so the stacks stay empty at this first drill-down level, and
        // backLevel then returns to the expandable view.
        rlContent.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        List<AreaRainModel> subArea = areaRainManager.getSubArea(qyid);    //获取点击流域子流域的集合
        if (subArea != null && subArea.size() > 0) {
            fillAdapter(qyid, subArea, qymz);
        } else {
            btnBackLevel.setVisibility(View.VISIBLE);
            getRainDetailByHour(qyid, qymz);
        }
        // Returning false leaves the click unconsumed by this listener.
        return false;
    }


    /**
     * Shows the sub-basins of parentQyid and wires clicks one level deeper. The current parent is
     * pushed only when the user leaves this level, so popping it later rebuilds this same list.
     * Example: tapping basin A in the top list shows A's children; tapping child B pushes A and
     * shows B's children; going back pops A and shows A's children again.
     */
    private void fillAdapter(final String parentQyid, final List<AreaRainModel> subArea, final String parentQymz) {
        tvQYMZ.setText(parentQymz);
        btnBackLevel.setVisibility(View.VISIBLE);
        final AreaSubAdater myAdater = new AreaSubAdater(mActivity, subArea, areaRainManager,true,dataType);
        listview.setAdapter(myAdater);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //向下一级流域跳转
                AreaSubAdater adapter = (AreaSubAdater) adapterView.getAdapter();
                AreaRainModel item = (AreaRainModel) adapter.getItem(position);
                final String qyid = item.getQYID();
                final String qymz = item.getQYMZ();
                final List<AreaRainModel> subArea = areaRainManager.getSubArea(qyid);//跳到下级流域
                // A null or empty child list marks a leaf basin, which switches to the station
                // list instead of another basin level.
                if (subArea == null || subArea.size() <= 0) {
                    //没有下级流域时，显示该流域的雨量详情
                    QYIDSet.push(parentQyid);
                    QYMZSet.push(parentQymz);
                    getRainDetailByHour(qyid, qymz);

                } else {
                    QYIDSet.push(parentQyid);
                    QYMZSet.push(parentQymz);
                    fillAdapter(qyid, subArea, qymz);
                }
            }
        });
    }

    //获取该流域的雨量详情
    private void getRainDetailByHour(String qyid, final String qymz) {
        if (dateSelectTime == null) {
            backLevel();
            makeToast("加载失败");
            return;
        }
        tvQYMZ.setText(qymz);
        // The detail query reuses the span held in the two date fields, so it matches the span of
        // the top-level list.
        areaRainManager.getRainDetailByHour(qyid, simpleDateFormatServer.format(dateSelectTime), simpleDateFormatServer.format(dateSelectTime2), new ViewCallBack() {

            @Override
            public void onSuccess() {
                final List<AreaRainDetailDataModel> rainDetailList = areaRainManager.rainDetailList;
                AreaSTCDAdater adater = new AreaSTCDAdater(mActivity, rainDetailList);
                listview.setAdapter(adater);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The handler reads from the captured list, the same one given to the
                        // adapter, so the positions line up.
                        AreaRainDetailDataModel areaRainDetailDataModel = rainDetailList.get(position);
                        Intent intent = new Intent(getActivity(), StationDetailPPActivity.class);
                        intent.putExtra("stationName", areaRainDetailDataModel.getSTNM());
                        intent.putExtra("stationCode", areaRainDetailDataModel.getSTCD());
                        intent.putExtra("bsnm", areaRainDetailDataModel.getHNNM());
                        intent.putExtra("rvnm", areaRainDetailDataModel.getRVNM());
                        intent.putExtra("dataType", dataType);
                        // The dates travel as Serializable extras, and timeSystem is fixed at 1
                        // for this screen.
                        intent.putExtra("byPassStartTime", dateSelectTime);
                        intent.putExtra("byPassEndTime", dateSelectTime2);
                        intent.putExtra("timeSystem", 1);
                        startActivity(intent);

                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
                backLevel();
            }
        });

    }

    private void backLevel() {
        // Popping one id and name pair redraws that basin's children; with an empty stack the user
        // is on the first drill-down level, so the expandable top view is restored.
        if (QYIDSet.size() >= 1) {
            String qyid = QYIDSet.pop();
            String qymz = QYMZSet.pop();
            List<AreaRainModel> subArea = areaRainManager.getSubArea(qyid);    //获取点击流域子流域的集合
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
        // Back steps up a level only while the drill-down list is shown; otherwise the
        // base class decides, and when this branch runs, returning true marks the press as
        // handled.
        if (listview != null && listview.getVisibility() == View.VISIBLE) {
            backLevel();
        } else {
            return super.onBackPressed();
        }

        return true;
    }
}
