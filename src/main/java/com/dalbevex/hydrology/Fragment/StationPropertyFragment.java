/*
 * Shows the fixed properties of one river, reservoir or water-level station inside
 * StationDetailActivity, and reads the station code, name and type from that activity.
 * onActivityCreated must run initUI before initData, because the network callback writes into the
 * views that initUI binds. initData asks StationManager for the station. On success, fillUI copies
 * the common fields, then fills one type block: warning levels and historic extremes for river and
 * water-level stations, or design levels and the flood-season rule list for reservoirs. Missing
 * strings and coordinates show as "-".
 */
package com.dalbevex.hydrology.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFSRB;
import com.dalbevex.hydrology.Model.StationDetail.RiverFCCHB;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.List;

public class StationPropertyFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Host activity, set in onActivityCreated and read for stationType, stationCode and
     * stationName.
     */
    StationDetailActivity activity;

    TextView tvStationType,tvStationCode,tvStationName,tvAdmauth,tvLocality
            ,tvRiverSystem,tvRiverName,tvBasin,tvAddress,tvAreaCode;
    TextView tvLongitude,tvLatitude;//经纬度
    LinearLayout llLocation;

    //河道站
    TextView tvWQ;//警戒流量
    TextView tvGQ;//保证流量
    TextView tvHighestZ;//历史最高水位
    TextView tvHighestZtime;//历史最高水位时间
    TextView tvLowZ;//历史最低水位
    TextView tvLowZtime;//历史最低水位时间
    TextView tvWZ;//警戒水位
    TextView tvGZ;//保证水位

    //水库
    TextView tvDAMEL;//坝顶高程
    TextView tvCKFLZ;//校核洪水位
    TextView tvDSFLZ;//设计洪水位
    TextView tvDDZ;//死水位
    TextView tvNORMZ;//兴利水位
    TextView tvFloodZ;//汛限水位
    TextView tvHHRZ;//历史最高水位
    TextView tvDDCP;//死库容
    TextView tvFloodZlist;//防汛规则

    LinearLayout llRiverStationInfoLayout;//河道站信息的布局
    LinearLayout llReservorStationInfoLayout;//水库站信息的布局

    /**
     * Result of the last successful query, taken from stationManager.oneStationModel. It stays
     * null until then.
     */
    StationModel stationModel;
    RiverFCCHB  riverFCCHB;
    ReservoirFCCHB reservoirFCCHB;
    List<ReservoirFSRB> reservoirFSRB;
    StationManager stationManager;

    /**
     * Chooses which detail block fillUI fills. onActivityCreated overwrites it from the activity,
     * so this default only matters before that call.
     */
    int stationType = StationModel.STATION_TYPE_RIVER;//默认是河道站

    @Override
    protected int setContentView() {
        return R.layout.fragment_station_property;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (StationDetailActivity)getActivity();
        stationType = activity.stationType;
        // Each fragment creates its own manager, and onSuccess later reads that manager's
        // oneStationModel field.
        stationManager = new StationManager();
        initUI();
        initData();
    }

    private void initUI() {
        llReservorStationInfoLayout = (LinearLayout) findViewById(R.id.LinearLayout_StationPropertyFragment_reservoirStationLayout);
        // The reservoir block is shown or hidden here, up front. The river block starts hidden and
        // only fillUI shows it, once data arrives.
        llReservorStationInfoLayout.setVisibility(stationType == StationModel.STATION_TYPE_RESERVOIR ? View.VISIBLE:View.GONE);
        llRiverStationInfoLayout = (LinearLayout) findViewById(R.id.LinearLayout_StationPropertyFragment_riverStationLayout);
        llRiverStationInfoLayout.setVisibility(View.GONE);

        tvStationType = (TextView) findViewById(R.id.TextView_StationPropertyFragment_stationType);

        // Sets a provisional label from the activity's type, which fillUI replaces with the
        // model's own type string if it runs to the end. A type that matches none of the three
        // constants leaves the layout's default text.
        if(stationType == StationModel.STATION_TYPE_RIVER)
            tvStationType.setText("河道站");
        else
        if(stationType == StationModel.STATION_TYPE_RESERVOIR)
            tvStationType.setText("水库站");
        else
        if(stationType == StationModel.STATION_TYPE_ZZ){
            tvStationType.setText("水位站");
        }

        tvStationCode = (TextView) findViewById(R.id.TextView_StationPropertyFragment_stationCode);
        tvStationName = (TextView) findViewById(R.id.TextView_StationPropertyFragment_stationName);
        tvAdmauth = (TextView) findViewById(R.id.TextView_StationPropertyFragment_admauth);
        tvLocality = (TextView) findViewById(R.id.TextView_StationPropertyFragment_locality);
        tvRiverSystem = (TextView) findViewById(R.id.TextView_StationPropertyFragment_riverSystem);
        tvRiverName = (TextView) findViewById(R.id.TextView_StationPropertyFragment_riverName);
        tvBasin = (TextView) findViewById(R.id.TextView_StationPropertyFragment_basinName);
        tvAddress = (TextView) findViewById(R.id.TextView_StationPropertyFragment_stationAddress);
        tvAreaCode = (TextView) findViewById(R.id.TextView_StationPropertyFragment_areaCode);
        tvLongitude = (TextView) findViewById(R.id.TextView_StationPropertyFragment_longitude);
        tvLatitude = (TextView) findViewById(R.id.TextView_StationPropertyFragment_latitude);

        llLocation = (LinearLayout) findViewById(R.id.LinearLayout_StationPropertyFragment_location);
        llLocation.setOnClickListener(this);

        //河道站
        tvWQ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_warningQ);
        tvGQ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_guaranteeQ);
        tvHighestZ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_highestZ);
        tvHighestZtime = (TextView) findViewById(R.id.TextView_StationPropertyFragment_highestZtime);
        tvLowZ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_lowZ);
        tvLowZtime = (TextView) findViewById(R.id.TextView_StationPropertyFragment_lowZtime);
        tvWZ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_waningZ);
        tvGZ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_guaranteeZ);

        //水库
        tvDAMEL = (TextView) findViewById(R.id.TextView_StationPropertyFragment_DAMEL);
        tvCKFLZ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_CKFLZ);
        tvDSFLZ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_DSFLZ);
        tvDDZ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_DDZ);
        tvNORMZ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_NORMZ);
        tvFloodZ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_floodZ);
        tvHHRZ = (TextView) findViewById(R.id.TextView_StationPropertyFragment_HHRZ);
        tvDDCP = (TextView) findViewById(R.id.TextView_StationPropertyFragment_DDCP);
        tvFloodZlist = (TextView) findViewById(R.id.TextView_StationPropertyFragment_floodZlist);

    }

    private void initData(){
        //查询某个站点的详细信息
        String stationCode = activity.stationCode;
        // An empty or missing code skips the query entirely, so every field keeps its layout text.
        if(YCTool.isStringNull(stationCode) == false){
            stationManager.queryOneStation(stationCode, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    // The progress indicator is hidden in both callbacks, so it never outlasts the
                    // request.
                    progressHide();

                    // The result is read from the manager's field, because the callback itself
                    // carries no data.
                    stationModel = stationManager.oneStationModel;
                    if(stationModel == null)//需要做一次判断，因为可能数据为空
                        return;

                    fillUI();
                }

                @Override
                public void onFailure(String errorMsg) {
                    progressHide();
                    // The views keep their previous text, and the error message is shown unchanged
                    // in a toast.
                    makeToast(errorMsg);
                }
            });
        }
    }

    /**
     * Requires a non-null stationModel and views already bound by initUI. The common fields are
     * written first, so they are set even when a type block returns early.
     */
    private void fillUI(){
        // Code and name come from the activity, not the model, so they match the values the
        // activity holds.
        tvStationCode.setText(activity.stationCode);
        tvStationName.setText(activity.stationName);

        String admauth = stationModel.ADMAUTH;
        // ADMAUTH and LOCALITY are read as fields and tested with TextUtils.isEmpty. The remaining
        // fields go through getters and YCTool.isStringNull. Both paths show "-" for a missing
        // value.
        tvAdmauth.setText(TextUtils.isEmpty(admauth) ? "-":admauth);

        String locality = stationModel.LOCALITY;
        tvLocality.setText(TextUtils.isEmpty(locality) ? "-":locality);

        String riverSymbol = stationModel.getHNNM();
        tvRiverSystem.setText(YCTool.isStringNull(riverSymbol) ? "-":riverSymbol);

        String river = stationModel.getRVNM();
        tvRiverName.setText(YCTool.isStringNull(river) ? "-":river);

        String basin = stationModel.getBSNM();
        tvBasin.setText(YCTool.isStringNull(basin) ? "-":basin);

        String stlc = stationModel.getSTLC();
        tvAddress.setText(YCTool.isStringNull(stlc) ? "-":stlc);

        Double LGTD = stationModel.getLGTD();
        // Coordinates are boxed Doubles, so null means there is no position and shows "-".
        // Otherwise BaseData.getLocation formats the number.
        tvLongitude.setText(LGTD == null ? "-": BaseData.getLocation(LGTD));
        Double LTTD = stationModel.getLTTD();
        tvLatitude.setText(LTTD == null ? "-":BaseData.getLocation(LTTD));

        String addvcd = stationModel.getADDVCD();
        tvAreaCode.setText(YCTool.isStringNull(addvcd) ? "-":addvcd);


        // Water-level stations reuse the river block.
        if(stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ){//河道站和水位站
            // The block is made visible before the null check, so a station without riverFCCHB
            // shows it with its layout defaults.
            llRiverStationInfoLayout.setVisibility(View.VISIBLE);//只有河道站和水位站才显示这个区域

            riverFCCHB = stationModel.getRiverFcchb();
            // Returning here also skips the type-label update at the end of fillUI.
            if(riverFCCHB == null)
                return;

            // These values are not null-checked here, so any null goes straight to the BaseData
            // helpers. Each result gets its unit appended.
            tvWZ.setText(BaseData.getZ(riverFCCHB.getWRZ()) + "m");
            tvGZ.setText(BaseData.getZ(riverFCCHB.getGRZ()) + "m");
            tvWQ.setText(BaseData.getQ(riverFCCHB.getWRQ()) + "m³/s");
            tvGQ.setText(BaseData.getQ(riverFCCHB.getGRQ()) + "m³/s");

            tvHighestZ.setText(BaseData.getZ(riverFCCHB.getOBHTZ()) + "m");
            String hightestZtime = riverFCCHB.getOBHTZTM();
            // Drops the last nine characters of the timestamp; for example, a 19-character value
            // keeps its first 10. The value needs at least nine characters, because a negative end
            // index makes substring throw.
            hightestZtime = YCTool.isStringNull(hightestZtime) ? "-":hightestZtime.substring(0,hightestZtime.length() - 9);
            tvHighestZtime.setText(hightestZtime);

            tvLowZ.setText(BaseData.getZ(riverFCCHB.getHLZ()) + "m");
            String lowestZtime = riverFCCHB.getHLZTM();
            lowestZtime = YCTool.isStringNull(lowestZtime) ? "-":lowestZtime.substring(0,lowestZtime.length() - 9);
            tvLowZtime.setText(lowestZtime);

        }else
        if(stationType == StationModel.STATION_TYPE_RESERVOIR) {//水库站

            // A missing reservoir record returns before any reservoir view is written, and also
            // skips the final type-label update.
            reservoirFCCHB = stationModel.getRsvrFcchb();
            if (reservoirFCCHB == null)
                return;

            tvDAMEL.setText(BaseData.getZ(reservoirFCCHB.getDAMEL()) + " m");
            tvCKFLZ.setText(BaseData.getZ(reservoirFCCHB.getCKFLZ()) + " m");
            tvDSFLZ.setText(BaseData.getZ(reservoirFCCHB.getDSFLZ()) + " m");
            tvNORMZ.setText(BaseData.getZ(reservoirFCCHB.getNORMZ()) + " m");
            tvDDZ.setText(BaseData.getZ(reservoirFCCHB.getDDZ()) + " m");
            // Dead storage goes through BaseData.getW and is shown in 亿m³, unlike the other
            // values, which are levels in metres.
            tvDDCP.setText(BaseData.getW(reservoirFCCHB.getDDCP()) + " 亿m³");
            tvHHRZ.setText(BaseData.getZ(reservoirFCCHB.getHHRZ()) + " m");
            // The current flood-limit level comes from the model, not from reservoirFCCHB. A null
            // shows "-" with no unit.
            Double floodZ = stationModel.getCurrentFSLTDZvalue();
            tvFloodZ.setText(floodZ == null ? "-":BaseData.getZ(floodZ) + "m");

            reservoirFSRB = stationModel.getRsvrFsrbs();
            if(reservoirFSRB == null)//需要做一次判断，因为可能数据为空
                return;

            StringBuilder sb = new StringBuilder();
            // Builds one line per rule in the form "开始：BGMD  结束：EDMD  汛限：<level>m", using "----"
            // for a missing date. Lines are joined by "\n" with nothing after the last index, so
            // two rules give two lines. Null entries are skipped, and an empty list sets empty
            // text.
            for(int i = 0;i < reservoirFSRB.size();i++){
                ReservoirFSRB fsrb = reservoirFSRB.get(i);
                if(fsrb == null)
                    continue;

                String BGMD = fsrb.getBGMD();
                sb.append("开始：");
                sb.append(YCTool.isStringNull(BGMD) ? "----": BGMD);

                String EDMD = fsrb.getEDMD();
                sb.append("  结束：");
                sb.append(YCTool.isStringNull(EDMD) ? "----":EDMD);

                Double fsltdz = fsrb.getFSLTDZ();
                sb.append("  汛限：");
                sb.append(BaseData.getZ(fsltdz) + "m");

                if(i != reservoirFSRB.size() - 1)
                    sb.append("\n");

            }
            tvFloodZlist.setText(sb.toString());
        }

        // Replaces the label chosen in initUI with the model's type string. This line is reached
        // only when no branch returned early.
        tvStationType.setText(stationModel.getStationTypeString());
    }


    @Override
    public void onClick(View view) {

    }
}
