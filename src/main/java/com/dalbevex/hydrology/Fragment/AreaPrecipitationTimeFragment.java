/*
 * Shows area rainfall totals for a start-to-end time range and lets the user drill down through
 * nested areas. Data is requested the first time the fragment becomes visible and again whenever a
 * valid range is picked, and each request restarts at the root area. Every drill-down stacks a new
 * AreaPrecipitationList over the earlier ones in rlContent, built from data the manager already
 * holds, and backLevel removes the top one. lvExpandableList mirrors that stack of views.
 */
package com.dalbevex.hydrology.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.AreaRainManager;
import com.dalbevex.hydrology.Model.AreaRainModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.AreaPrecipitationList;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AreaPrecipitationTimeFragment extends BaseFragment
        implements View.OnClickListener,
        ExpandableListView.OnChildClickListener,
        DoubleTimePickerView.OnDoubleTimeSelectListener {

    TextView tvQYMZ;
    RelativeLayout rlContent;
    Button btnSelectTime;
    Button btnBackLevel;
    DoubleTimePickerView tpvSelectTime;

    /**
     * Kept in the same order as the views added to rlContent; the last element is the visible
     * level.
     */
    List<AreaPrecipitationList> lvExpandableList;
    AreaRainManager areaRainManager;

    String QYID = "000";
    String QYMZ = "长江流域";

    Date dateSelectTime;
    Date dateSelectTime2;
    SimpleDateFormat simpleDateFormatDisplay;
    SimpleDateFormat simpleDateFormatServer;

    /**
     * Makes the lazy first load in setUserVisibleHint run only once.
     */
    boolean isFirstIn = true;

    @Override
    protected int setContentView() {
        return R.layout.fragment_area_precipitation_time;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        areaRainManager = new AreaRainManager();
        simpleDateFormatDisplay = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDateFormatServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        initUI();
        if (getUserVisibleHint() && isFirstIn) {
            initData();
            isFirstIn = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first load waits until the fragment is first shown, so no request is made for a page
        // that is never opened; isFirstIn is then cleared.
        if (isVisibleToUser && isFirstIn && rlContent != null) {
            initData();
            isFirstIn = false;
        }
    }

    private void initUI() {
        rlContent = (RelativeLayout) findViewById(R.id.RelativeLayout_AreaPrecipitationTimeFragment_content);
        btnSelectTime = (Button) findViewById(R.id.Button_AreaPrecipitationTimeFragment_selectTime);
        btnSelectTime.setOnClickListener(this);
        // Placeholder text that stays until fillUI writes the real range.
        btnSelectTime.setText("开始 查询中\n结束 查询中");
        btnBackLevel = (Button) findViewById(R.id.Button_AreaPrecipitationTimeFragment_back);
        btnBackLevel.setOnClickListener(this);
        tvQYMZ = (TextView) findViewById(R.id.TextView_AreaPrecipitationTimeFragment_QYMZ);

        // The default range ends at the current whole hour and starts at 08:00: today when the
        // hour is 12 or later, otherwise yesterday. At 10:37 this gives yesterday 08:00 to today
        // 10:00, and at 15:20 it gives 08:00 to 15:00 today. The hour is the GMT+8 one, carried
        // into a device-zone calendar so the formatters and the picker show the same wall time.
        Calendar gmt8 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Calendar c = Calendar.getInstance();
        c.set(gmt8.get(Calendar.YEAR), gmt8.get(Calendar.MONTH), gmt8.get(Calendar.DATE), gmt8.get(Calendar.HOUR_OF_DAY), 0, 0);
        dateSelectTime2 = c.getTime();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            c.add(Calendar.DATE, -1);
        }
        c.set(Calendar.HOUR_OF_DAY, 8);
        dateSelectTime =  c.getTime();

        tpvSelectTime = new DoubleTimePickerView(getActivity(), TimePickerView.Type.ALL);
        tpvSelectTime.setOnTimeSelectListener(this);
    }

    private void initData() {
        QYID = "000";
        QYMZ = "长江流域";
        tvQYMZ.setText(QYMZ);
        lvExpandableList = new ArrayList<AreaPrecipitationList>();
        rlContent.removeAllViews();
        getRainByHour();
    }

    /**
     * Also serves drill-down from onChildClick: it builds a list for the current QYID and QYMZ
     * from data areaRainManager already holds, without a new request. When setData returns false,
     * nothing is added and a toast is shown.
     */
    private void fillUI() {
        String time1 = simpleDateFormatDisplay.format(dateSelectTime);
        String time2 = simpleDateFormatDisplay.format(dateSelectTime2);
        btnSelectTime.setText("开始 " + time1 + "\n结束 " + time2);

        AreaPrecipitationList apl = new AreaPrecipitationList(getActivity());
        if (apl.setData(areaRainManager, QYID, QYMZ)) {
            rlContent.addView(apl);
            lvExpandableList.add(apl);
            apl.setOnChildClickListener(this);
            tvQYMZ.setText(apl.getQYMZ());
        } else {
            makeToast("无下级流域");
        }
        // The back button is visible only when more than one level is stacked.
        btnBackLevel.setVisibility(lvExpandableList.size() <= 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSelectTime) {
            tpvSelectTime.setTimeStart(dateSelectTime);
            tpvSelectTime.setTimeEnd(dateSelectTime2);
            tpvSelectTime.show();
        } else if (v == btnBackLevel) {
            backLevel();
        }
    }

    /**
     * Needs at least one list stacked; onBackPressed calls it only when there is more than one. It
     * removes the top view, then restores the title and QYID of the level now on top.
     */
    private void backLevel() {
        AreaPrecipitationList expandableListView = lvExpandableList.get(lvExpandableList.size() - 1);
        rlContent.removeView(expandableListView);
        lvExpandableList.remove(lvExpandableList.size() - 1);
        if (lvExpandableList.size() != 0) {
            AreaPrecipitationList expandableListView1 = lvExpandableList.get(lvExpandableList.size() - 1);
            tvQYMZ.setText(expandableListView1.getQYMZ());
            QYID = expandableListView1.getQYID();
            btnBackLevel.setVisibility(lvExpandableList.size() == 1 ? View.GONE : View.VISIBLE);
        }
    }

    private void getRainByHour() {
        progressShow("加载中", true);
        // Start and end are sent with seconds. On failure the progress dialog and the back button
        // are hidden, and the time button keeps its previous text.
        areaRainManager.getRainByHour(simpleDateFormatServer.format(dateSelectTime), simpleDateFormatServer.format(dateSelectTime2), new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                btnBackLevel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // Equal start and end are accepted. A valid range reloads from the root area, which
        // discards all drill-down levels.
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        } else {
            this.dateSelectTime = dateStart;
            this.dateSelectTime2 = dateEnd;
            initData();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Sets QYID and QYMZ to the tapped child so fillUI stacks that area's list. It returns
        // false, reporting the click as not consumed.
        AreaPrecipitationList view = (AreaPrecipitationList) parent;
        AreaRainModel data = view.getData(groupPosition, childPosition);
        this.QYID = data.getQYID();
        this.QYMZ = data.getQYMZ();
        fillUI();
        return false;
    }

    /**
     * 返回键
     */
    @Override
    public boolean onBackPressed() {
        boolean clear = true;
        // Removes a level only when more than one list is stacked; otherwise the base class
        // decides.
        if (lvExpandableList != null && lvExpandableList.size() > 1) {
            backLevel();
        } else {
            clear = super.onBackPressed();
        }
        return clear;
    }
}
