/*
 * Shows monthly precipitation for a basin and lets the user drill into sub-basins by stacking
 * AreaPrecipitationList views inside rlContent. A load (initData, then getRainByMonth) fetches one
 * month through AreaRainManager, and fillUI then builds a list for the current QYID and QYMZ. A
 * child click changes QYID and QYMZ and calls fillUI again without a new request, so deeper levels
 * come from data the manager already holds. lvExpandableList mirrors the stacked views so that
 * backLevel and onBackPressed can remove the top one.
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
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

//区域内月降水值表页面
public class AreaPrecipitationMonthFragment extends BaseFragment implements View.OnClickListener,
        TimePickerView.OnTimeSelectListener, ExpandableListView.OnChildClickListener {

    /**
     * Current area id and name. initData resets them to the root before each load, and
     * onChildClick moves them to the tapped area.
     */
    String QYID = "000";
    String QYMZ = "长江流域";
    RelativeLayout rlContent;
    Button btnSelectTime;
    Button btnBackLevel;
    TextView tvQYMZ;

    AreaRainManager areaRainManager;

    TimePickerView tpvSelectTime;
    Date dateSelectTime;

    @Override
    protected int setContentView() {
        return R.layout.fragment_area_precipitation_month;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        areaRainManager = new AreaRainManager();
        initUI();
        initData();
    }

    private void initUI() {
        rlContent= (RelativeLayout) findViewById(R.id.RelativeLayout_AreaPrecipitationMonthFragment_content);
        btnSelectTime= (Button) findViewById(R.id.Button_AreaPrecipitationMonthFragment_selectTime);
        btnSelectTime.setOnClickListener(this);
        btnBackLevel= (Button) findViewById(R.id.Button_AreaPrecipitationMonthFragment_back);
        btnBackLevel.setOnClickListener(this);
        tvQYMZ= (TextView) findViewById(R.id.TextView_AreaPrecipitationMonthFragment_QYMZ);


        // Defaults to one month before now, taken on a calendar set to GMT+8. Only the year and
        // month are later formatted or picked.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.add(Calendar.MONTH, -1);
        dateSelectTime = c.getTime();
        tpvSelectTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH);
        tpvSelectTime.setOnTimeSelectListener(this);
    }

    private void initData() {
        QYID = "000";
        QYMZ = "长江流域";
        tvQYMZ.setText(QYMZ);

        // Clearing both the list and rlContent makes a new month start from the root level alone.
        lvExpandableList = new ArrayList<AreaPrecipitationList>();
        rlContent.removeAllViews();
        getRainByMonth();

    }

    /**
     * Runs on every drill-down as well as after a load, so the button text is refreshed from
     * dateSelectTime each time.
     */
    private void fillUI() {
        btnSelectTime.setText(new SimpleDateFormat("yyyy-MM").format(dateSelectTime));
        AreaPrecipitationList apl = new AreaPrecipitationList(getActivity());
        boolean result = apl.setData(areaRainManager, QYID, QYMZ);
        if (result) {
            // The new view goes on top of earlier levels in rlContent, and its entry is appended
            // to lvExpandableList so both keep the same order.
            rlContent.addView(apl);
            lvExpandableList.add(apl);
            apl.setOnChildClickListener(this);
            tvQYMZ.setText(apl.getQYMZ());
        } else {
            makeToast("无下级流域");
        }
        // The back button is hidden when at most one level is held.
        btnBackLevel.setVisibility(lvExpandableList.size() <= 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * btn点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v == btnSelectTime) {

            tpvSelectTime.setTime(dateSelectTime);
            tpvSelectTime.show();

        } else if (v == btnBackLevel) {
            backLevel();
        }
    }

    /**
     * Removes the topmost view and its list entry, then restores the title and QYID from the new
     * top level.
     */
    private void backLevel() {
        if (lvExpandableList.isEmpty()) {
            btnBackLevel.setVisibility(View.GONE);
            return;
        }
        AreaPrecipitationList expandableListView = lvExpandableList.get(lvExpandableList.size() - 1);
        rlContent.removeView(expandableListView);
        lvExpandableList.remove(lvExpandableList.size() - 1);

        if (lvExpandableList.size() != 0) {
            expandableListView = lvExpandableList.get(lvExpandableList.size() - 1);
            tvQYMZ.setText(expandableListView.getQYMZ());
            QYID = expandableListView.getQYID();

            btnBackLevel.setVisibility(lvExpandableList.size() == 1 ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Sends the month as yyyy-MM. Only success builds the list; a failure hides the progress
     * dialog, shows the error and hides the back button.
     */
    private void getRainByMonth() {
        progressShow("加载中", true);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        String formatTime = formatter.format(dateSelectTime);
        areaRainManager.getRainByMonth(formatTime, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                makeToast(errorMsg);
                btnBackLevel.setVisibility(lvExpandableList.size() <= 1 ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * A newly picked month reloads from the root level.
     */
    @Override
    public void onTimeSelect(TimePickerView view, Date date) {
        dateSelectTime = date;
        initData();
    }

    List<AreaPrecipitationList> lvExpandableList;

    /**
     * The tapped child becomes the current area and is opened from the already loaded data.
     * Returning false does not report the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AreaPrecipitationList view = (AreaPrecipitationList) parent;
        AreaRainModel data = view.getData(groupPosition, childPosition);
        QYID = data.getQYID();
        QYMZ = data.getQYMZ();
        fillUI();
        return false;
    }

    /**
     * Back steps up one level while more than the root list is shown; at the root the base
     * fragment handles it.
     */
    @Override
    public boolean onBackPressed() {
        if ((lvExpandableList != null && lvExpandableList.size() > 1) ) {
            backLevel();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

}
