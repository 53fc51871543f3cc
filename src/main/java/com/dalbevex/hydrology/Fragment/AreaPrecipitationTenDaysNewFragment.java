/*
 * Shows area rainfall for one ten-day period of a month and lets the user drill down through
 * sub-areas to station details. On creation it picks the period that contains the date ten days
 * ago and asks AreaRainManager for that period's data. fillUI then adds the returned top-level
 * expandable list and copies the month and period reported by the response into dateSelectTime and
 * tenDays. Tapping a child of that list swaps the expandable view for a flat ListView of
 * sub-areas. QYIDSet and QYMZSet hold the parent id and name of each deeper level so backLevel can
 * climb back, and picking a new period resets to the top level and reloads.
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
import com.galbenia.Widget.PickerView.TenDaysPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;

public class AreaPrecipitationTenDaysNewFragment extends BaseFragment
        implements ExpandableListView.OnChildClickListener,
        View.OnClickListener,
        TenDaysPickerView.OnTenDaysSelectListener {

    TextView tvQYMZ;
    TextView tvDataTime;
    TextView tvDataTimeTitle;
    RelativeLayout rlContent;
    Button btnSelectTime;
    Button btnBackLevel;
    TenDaysPickerView tpvSelectTime;

    /**
     * Expandable lists that fillUI adds to rlContent. initData replaces this with an empty list,
     * so after a successful load its size is 1 and the back button stays hidden at the top level.
     */
    List<AreaPrecipitationListNew> lvExpandableList;
    AreaRainManager areaRainManager;
    private ListView listview;

    /**
     * Root area id and name passed to setData; initData resets them to these values before every
     * load.
     */
    String QYID = "000";
    String QYMZ = "长江流域";

    public int dataType = 3;

    /**
     * Parallel stacks. Each push in the ListView click handler stores the id and name of the level
     * being left, and backLevel pops both together, so they must always be pushed and popped in
     * pairs.
     */
    private Stack<String> QYIDSet = new Stack<String>();
    private Stack<String> QYMZSet = new Stack<String>();

    private Activity mActivity;

    /**
     * Month of the selected period, formatted as yyyy-MM for requests. It stays null until fillUI
     * parses the response's query month or the picker sets it.
     */
    Date dateSelectTime;
    /**
     * Period within the month: 1 for days 1-10, 2 for days 11-20, 3 for the rest.
     */
    int tenDays;
    SimpleDateFormat simpleDateFormat;

    @Override
    protected int setContentView() {
        return R.layout.fragment_area_precipitation_tendays_new;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        areaRainManager = new AreaRainManager();
        // Keeps only year and month; the period within the month travels separately in tenDays.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        initUI();
        initData();
    }

    private void initUI() {
        rlContent = (RelativeLayout) findViewById(R.id.RelativeLayout_AreaPrecipitationTenDaysFragment_content);
        btnSelectTime = (Button) findViewById(R.id.Button_AreaPrecipitationTenDaysFragment_selectTime);
        btnSelectTime.setOnClickListener(this);
        btnBackLevel = (Button) findViewById(R.id.Button_AreaPrecipitationTenDaysFragment_back);
        btnBackLevel.setOnClickListener(this);
        tvQYMZ = (TextView) findViewById(R.id.TextView_AreaPrecipitationTenDaysFragment_QYMZ);
        tvDataTime = (TextView) findViewById(R.id.TextView_AreaPrecipitationTenDaysFragment_dataTime);
        tvDataTimeTitle = (TextView) findViewById(R.id.TextView_AreaPrecipitationTenDaysFragment_dataTimeTitle);
        listview = (ListView) findViewById(R.id.lv_list_ten);
        //初始化时间为最近旬
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Stepping back ten days lands in the most recent period that has fully passed; for
        // example, on day 5 the date falls in the previous month's last days, giving period 3.
        // dateSelectTime is left null here, so the first request sends an empty month and fillUI
        // reads back the month the response reports.
        c.add(Calendar.DATE, -10);
        int day = c.get(Calendar.DATE);
        initTenDays(day);

        // Created once and reused; onClick seeds it with the current month and period before each
        // show.
        tpvSelectTime = new TenDaysPickerView(getActivity());
        tpvSelectTime.setOnTimeSelectListener(this);
    }

    /**
     * Resets to the root area and clears rlContent before requesting, so fillUI always starts from
     * a single list.
     */
    private void initData() {
        QYID = "000";
        QYMZ = "长江流域";
        tvQYMZ.setText(QYMZ);
        lvExpandableList = new ArrayList<AreaPrecipitationListNew>();
        QYIDSet.clear();
        QYMZSet.clear();
        rlContent.removeAllViews();
        getRainByTenDays();
    }

    /**
     * Runs after a successful request. It builds the top-level list from the manager's data and
     * shows the data time and query text. It then syncs dateSelectTime and tenDays with the query
     * the response describes, so detail requests and the picker use the same period.
     */
    private void fillUI() {
        AreaPrecipitationListNew apl = new AreaPrecipitationListNew(getActivity());
        if (apl.setData(areaRainManager, QYID, QYMZ, false, dataType)) {
            rlContent.addView(apl);
            lvExpandableList.add(apl);
            apl.setOnChildClickListener(this);
            tvQYMZ.setText(apl.getQYMZ());
        } else {
            makeToast("无下级流域");
        }
        btnBackLevel.setVisibility(lvExpandableList.size() == 1 ? View.GONE : View.VISIBLE);

        // A null or "-" dataTime blanks the text and hides its title.
        tvDataTime.setText(areaRainManager.dataTime != null && !areaRainManager.dataTime.equals("-") ? areaRainManager.dataTime : "");
        tvDataTimeTitle.setVisibility(areaRainManager.dataTime == null || areaRainManager.dataTime.equals("-") ? View.GONE : View.VISIBLE);

        String paramtext = areaRainManager.paramtext;
        AreaRainQuery queryModel = areaRainManager.queryModel;
        btnSelectTime.setText(TextUtils.isEmpty(paramtext) ? " - " : paramtext);

        // Any parse or number error is caught and ignored, leaving the previous month and period
        // in place.
        if (queryModel != null) {
            try {
                //年-月
                String month = queryModel.month;
                //旬
                String type = queryModel.type;
                if (!TextUtils.isEmpty(type)) {
                    tenDays = Integer.valueOf(type);
                }
                // month is expected as yyyy-MM, matching simpleDateFormat.
                dateSelectTime = simpleDateFormat.parse(month);
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSelectTime) {
            // The picker opens only once a month is known, that is, after the first successful
            // load or a picker selection.
            if (dateSelectTime != null) {
                tpvSelectTime.setTimeStart(dateSelectTime);
                tpvSelectTime.setTenDays(tenDays);
                tpvSelectTime.show();
            }
        } else if (v == btnBackLevel) {
            backLevel();
        }
    }

    /**
     * An empty month string is sent when no month is known yet. On failure only the progress
     * dialog is hidden and the view stays as it was.
     */
    private void getRainByTenDays() {

        String formatTime = "";

        if (dateSelectTime != null) {
            formatTime = simpleDateFormat.format(dateSelectTime);
        }

        progressShow("加载中", true);
        areaRainManager.getRainByTenDays(formatTime, tenDays, new ViewCallBack() {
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
     * Hides the expandable list in rlContent rather than removing it, so backLevel can show it
     * again. Nothing is pushed on the stacks here, so this first ListView level is the one that
     * returns to the expandable list.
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
            getRainDetailByTenDay(qyid, qymz);
        }
        return false;
    }

    /**
     * Shows the sub-areas of parentQyid in the ListView. A tapped item with its own sub-areas
     * recurses into this method, and one without them loads station details. Both cases first push
     * the current level so backLevel returns to it.
     */
    private void fillAdapter(final String parentQyid, final List<AreaRainModel> subArea, final String parentQymz) {
        this.tvQYMZ.setText(parentQymz);
        this.btnBackLevel.setVisibility(View.VISIBLE);

        final AreaSubAdater myAdater = new AreaSubAdater(mActivity, subArea, areaRainManager, false, dataType);
        this.listview.setAdapter(myAdater);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AreaSubAdater adapter = (AreaSubAdater) adapterView.getAdapter();
                AreaRainModel item = (AreaRainModel) adapter.getItem(i);
                String qyid = item.getQYID();
                String qymz = item.getQYMZ();
                List<AreaRainModel> subArea = areaRainManager.getSubArea(qyid);
                if (subArea != null && subArea.size() > 0) {
                    QYIDSet.push(parentQyid);
                    QYMZSet.push(parentQymz);
                    fillAdapter(qyid, subArea, qymz);
                } else {
                    QYIDSet.push(parentQyid);
                    QYMZSet.push(parentQymz);
                    getRainDetailByTenDay(qyid, qymz);
                }
            }
        });
    }

    /**
     * Requires dateSelectTime to be set, since it is formatted for the request. On success the
     * ListView shows station rows, and a tap opens the station detail screen with the period's
     * time window. Without a month, or on failure, a message is shown and backLevel returns to the
     * level the area was tapped from.
     */
    private void getRainDetailByTenDay(String qyid, String qymz) {
        if (dateSelectTime == null) {
            backLevel();
            makeToast("加载失败");
            return;
        }
        this.tvQYMZ.setText(qymz);
        areaRainManager.getRainDetailByTenDay(qyid, simpleDateFormat.format(dateSelectTime), tenDays, new ViewCallBack() {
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
                            SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String month = simpleDateFormat.format(dateSelectTime);
                            // The window is built from the month start at 08:00. Period 1 runs
                            // from day 1 08:00 to day 11 08:00, and period 2 from day 11 to day
                            // 21. Period 3 runs from day 21 to 08:00 on day 1 of the next month,
                            // so its length follows the month's length.
                            Date currDate = TIME_FORMATTER.parse(month + "-01 08:00:00");
                            Date startTime = null;
                            Date endTime = null;
                            if (1 == tenDays) {
                                startTime = currDate;
                                Calendar calendarEnd = Calendar.getInstance();
                                calendarEnd.setTime(currDate);
                                calendarEnd.add(Calendar.DATE, 10);
                                endTime = calendarEnd.getTime();
                            } else if (2 == tenDays) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(currDate);
                                calendar.add(Calendar.DATE, 10);
                                startTime = calendar.getTime();
                                Calendar calendarEnd = Calendar.getInstance();
                                calendarEnd.setTime(currDate);
                                calendarEnd.add(Calendar.DATE, 20);
                                endTime = calendarEnd.getTime();
                            } else if (3 == tenDays) {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(currDate);
                                calendar.add(Calendar.DATE, 20);
                                startTime = calendar.getTime();
                                Calendar calendarEnd = Calendar.getInstance();
                                calendarEnd.setTime(currDate);
                                calendarEnd.add(Calendar.MONTH, 1);
                                endTime = calendarEnd.getTime();
                            }

                            // For a tenDays outside 1-3, both times stay null.
                            intent.putExtra("byPassStartTime", startTime);
                            intent.putExtra("byPassEndTime", endTime);
                            intent.putExtra("timeSystem", 24);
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

    /**
     * 上级
     */
    private void backLevel() {
        // With a saved parent, it reshows that parent's sub-areas; fillAdapter itself does not
        // push, so each press climbs exactly one level. With an empty stack, the ListView is
        // hidden and the expandable list returns.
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

    /**
     * Divides the day of the month by 10 to find its period: day 10 gives 1.0 and period 1, day 15
     * gives 1.5 and period 2, and day 31 gives 3.1 and period 3.
     */
    private void initTenDays(int day) {
        Double d = new Double(day);
        Double ten = new Double(10);
        double result = d / ten;
        if (result <= 1) {
            tenDays = 1;
        } else if (result > 1 && result <= 2) {
            tenDays = 2;
        } else {
            tenDays = 3;
        }
    }

    /**
     * Returns the label for periods 1 to 3; any other value yields "-".
     */
    private String getTenDaysString(int tenDays) {
        String s = "-";
        switch (tenDays) {
            case 1:
                s = "上旬";
                break;

            case 2:
                s = "中旬";
                break;

            case 3:
                s = "下旬";
                break;
        }
        return s;
    }

    @Override
    public void onTenDaysSelect(TenDaysPickerView v, Date dateStart, int tendays) {
        // Hides the ListView and back button, then reloads from the root area for the chosen month
        // and period.
        this.dateSelectTime = dateStart;
        this.tenDays = tendays;
        rlContent.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        btnBackLevel.setVisibility(View.GONE);
        initData();
    }

    /**
     * 返回键
     */
    @Override
    public boolean onBackPressed() {
        // Climbs a level while the sub-area or station list is shown; otherwise the base class
        // decides.
        boolean clear = true;
        if (listview != null && listview.getVisibility() == View.VISIBLE) {
            backLevel();
        } else {
            clear = super.onBackPressed();
        }
        return clear;
    }
}
