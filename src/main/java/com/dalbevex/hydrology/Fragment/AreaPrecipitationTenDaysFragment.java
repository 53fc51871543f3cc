/*
 * Shows ten-day rainfall as a stack of expandable area lists laid over one container. Each list is
 * one drill level built from data that AreaRainManager already holds. getRainByTenDays loads data
 * for a month and a ten-day part. fillUI then adds a list for the current QYID and updates the
 * label. A child click sets QYID to that child and calls fillUI again, and backLevel removes the
 * top list. Picking a new period through TenDaysPickerView clears the stack and reloads from the
 * root.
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
import com.galbenia.Widget.PickerView.TenDaysPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AreaPrecipitationTenDaysFragment extends BaseFragment implements ExpandableListView.OnChildClickListener ,View.OnClickListener,TenDaysPickerView.OnTenDaysSelectListener {

    String QYID = "000"; //上一级的ID
    String QYMZ = "长江流域";//上一级的名字


    RelativeLayout rlContent;
    List<AreaPrecipitationList> lvExpandableList;
    Button btnSelectTime ;
    Button btnBackLevel;
    TextView tvQYMZ;
    TenDaysPickerView tpvSelectTime;
    AreaRainManager areaRainManager;

    /**
     * Any date in the requested month; only its "yyyy-MM" form is sent.
     */
    Date dateSelectTime;
    /**
     * Ten-day part of the month: 1, 2 or 3, as set by initTenDays or the picker.
     */
    int tenDays;
    SimpleDateFormat simpleDateFormat;

    @Override
    protected int setContentView() {
        return R.layout.fragment_area_precipitation_tendays;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        areaRainManager = new AreaRainManager();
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

        // The default period is ten days before now, with the day of month read in GMT+8, so it
        // usually falls in the previous ten-day part.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.add(Calendar.DATE,-10);
        int day = c.get(Calendar.DATE);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day);
        dateSelectTime = local.getTime();
        initTenDays(day);

        tpvSelectTime = new TenDaysPickerView(getActivity());
        tpvSelectTime.setOnTimeSelectListener(this);

    }


    private void initData() {
        QYID = "000"; //上一级的ID
        QYMZ = "长江流域";//上一级的名字
        tvQYMZ.setText(QYMZ);
        lvExpandableList = new ArrayList<>();
        rlContent.removeAllViews();

        getRainByTenDays();
    }

    /**
     * Also refreshes the button text, for example "yyyy-MM" followed by the label for tenDays.
     */
    private void fillUI() {
        String time1 = simpleDateFormat.format(dateSelectTime);
        String time2 = getTenDaysString(tenDays);
        btnSelectTime.setText(time1+time2);
        AreaPrecipitationList apl = new AreaPrecipitationList(getActivity());
        // When the current area has no children, only a toast is shown and no level is added.
        if(apl.setData(areaRainManager, QYID, QYMZ)){
            rlContent.addView(apl);
            lvExpandableList.add(apl);
            apl.setOnChildClickListener(this);
            tvQYMZ.setText(apl.getQYMZ());

        }else{
            makeToast("无下级流域");
        }

        btnBackLevel.setVisibility(lvExpandableList.size()==1?View.GONE:View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        if(v == btnSelectTime){
            tpvSelectTime.setTimeStart(dateSelectTime);
            tpvSelectTime.setTenDays(tenDays);
            tpvSelectTime.show();
        }else if(v == btnBackLevel){
            backLevel();
        }
    }

    private void backLevel() {
        // nothing to go back from when no level has been loaded
        if (lvExpandableList.isEmpty()){
            return;
        }
        // Removes the top list from both the container and the list stack, then shows the name and
        // id of the list now on top.
        AreaPrecipitationList expandableListView =  lvExpandableList.get(lvExpandableList.size()-1);
        rlContent.removeView(expandableListView);
        lvExpandableList.remove(lvExpandableList.size()-1);
        if (lvExpandableList.size()!=0){
            AreaPrecipitationList expandableListView1 =  lvExpandableList.get(lvExpandableList.size()-1);
            tvQYMZ.setText(expandableListView1.getQYMZ());
            QYID = expandableListView1.getQYID();
            btnBackLevel.setVisibility(lvExpandableList.size()==1?View.GONE:View.VISIBLE);
        }
    }

    private void getRainByTenDays() {
        progressShow("加载中",true);
        // On failure the progress dialog closes, the error is shown and no level is added.
        areaRainManager.getRainByTenDays(simpleDateFormat.format(dateSelectTime),tenDays, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                btnSelectTime.setText(simpleDateFormat.format(dateSelectTime)+getTenDaysString(tenDays));
                makeToast(errorMsg);
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Drilling down sends no request, because fillUI builds the child level from data the
        // manager already holds.
        AreaPrecipitationList view = (AreaPrecipitationList) parent;
        AreaRainModel data = view.getData(groupPosition, childPosition);
        QYID = data.getQYID();
        QYMZ = data.getQYMZ();
        fillUI();
        return false;
    }

    /**
     * Divides the day by 10: 1–10 give 1, 11–20 give 2, and 21 or more give 3. For example, day 15
     * gives 1.5, which falls in part 2.
     */
    private void initTenDays(int day) {
        Double d = new Double(day);
        Double ten = new Double(10);
        double result = d/ten;
        if (result <= 1){
            tenDays = 1;
        }else if(result>1&&result<=2){
            tenDays = 2;
        }else{
            tenDays = 3;
        }
    }

    private String getTenDaysString(int tenDays) {
        String s = "";
        switch (tenDays){
            case 1:
                s = "上旬";
                break;
            case 2:
                s = "中旬";
                break;
            case 3:
                s = "下旬";
                break;
            default:
                // Any value other than 1–3 shows "-".
                s = "-";
                break;
        }
        return s;
    }




    @Override
    public void onTenDaysSelect(TenDaysPickerView v, Date dateStart, int tendays) {
        // Replaces the period and rebuilds from the root, discarding every drilled level.
        dateSelectTime = dateStart;
        tenDays = tendays;
        initData();
    }


    @Override
    public boolean onBackPressed() {
        // Back pops a level only when more than the root list is shown; otherwise the base class
        // handles it.
        if (lvExpandableList != null && lvExpandableList.size() > 1){
            backLevel();
            return true;
        }else{
            return super.onBackPressed();
        }
    }
}
