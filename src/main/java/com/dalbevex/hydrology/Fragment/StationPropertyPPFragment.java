/*
 * Shows the common properties of a rain-gauge station inside StationDetailPPActivity. It uses the
 * same layout as StationPropertyFragment but keeps both type-specific blocks hidden.
 * onActivityCreated binds the views in initUI, then initData queries StationManager behind a
 * progress indicator, and fillUI copies the basic fields with "-" for missing values. Tapping the
 * location row opens SWJMapActivity with the station's coordinates.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.SWJMapActivity;
import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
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

public class StationPropertyPPFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Host activity, read for stationCode and stationName. The cast in onActivityCreated requires
     * StationDetailPPActivity.
     */
    StationDetailPPActivity activity;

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
     * Set from the query result and null until the query succeeds. Both fillUI and onClick check
     * it before use.
     */
    StationModel stationModel;
    RiverFCCHB riverFCCHB;
    ReservoirFCCHB reservoirFCCHB;
    List<ReservoirFSRB> reservoirFSRB;
    StationManager stationManager;


    @Override
    protected int setContentView() {
        return R.layout.fragment_station_property;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (StationDetailPPActivity) getActivity();
        // Each fragment creates its own manager, and onSuccess reads that manager's
        // oneStationModel after the query.
        stationManager = new StationManager();
        initUI();
        initData();
    }

    private void initUI() {
        llReservorStationInfoLayout = (LinearLayout) findViewById(R.id.LinearLayout_StationPropertyFragment_reservoirStationLayout);
        // Both type-specific blocks stay hidden for this station type, and fillUI fills only the
        // common fields.
        llReservorStationInfoLayout.setVisibility(View.GONE);
        llRiverStationInfoLayout = (LinearLayout) findViewById(R.id.LinearLayout_StationPropertyFragment_riverStationLayout);
        llRiverStationInfoLayout.setVisibility(View.GONE);

        tvStationType = (TextView) findViewById(R.id.TextView_StationPropertyFragment_stationType);
        // A fixed label: unlike StationPropertyFragment, nothing here replaces it later with the
        // model's type string.
        tvStationType.setText("雨量站");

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
        // Taps on the location row go to onClick below, which opens the map.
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
        // A missing code skips both the progress indicator and the query.
        if(YCTool.isStringNull(stationCode) == false){
            // Shown before the request and hidden on both callbacks, so it never stays up after a
            // response.
            progressShow("加载中",true);
            stationManager.queryOneStation(stationCode, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    progressHide();
                    stationModel = stationManager.oneStationModel;
                    // fillUI checks for null itself, so a successful but empty response leaves the
                    // views unchanged.
                    fillUI();
                }

                @Override
                public void onFailure(String errorMsg) {
                    progressHide();
                    makeToast(errorMsg);
                }
            });
        }
    }

    private void fillUI(){
        // A null model leaves every view with the text set in initUI or the layout.
        if(stationModel != null){
            // Code and name come from the activity rather than the model.
            tvStationCode.setText(activity.stationCode);
            tvStationName.setText(activity.stationName);

            String admauth = stationModel.ADMAUTH;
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
            // Null coordinates show "-". Other values are formatted by BaseData.getLocation.
            tvLongitude.setText(LGTD == null ? "-": BaseData.getLocation(LGTD));
            Double LTTD = stationModel.getLTTD();
            tvLatitude.setText(LTTD == null ? "-":BaseData.getLocation(LTTD));

            String addvcd = stationModel.getADDVCD();
            tvAreaCode.setText(YCTool.isStringNull(addvcd) ? "-":addvcd);

        }
    }


    @Override
    public void onClick(View v) {
        // Taps are ignored until a model has loaded, so no map opens before the query returns.
        if(v == llLocation && stationModel != null){
            Double lttd = stationModel.getLTTD();
            Double lgtd = stationModel.getLGTD();
            // Null coordinates become 0.0 so the doubleValue calls below cannot throw. For
            // example, a null LTTD with an LGTD of 120.5 sends LTTD 0.0 and LGTD 120.5.
            lttd = lttd == null ? 0.0:lttd;
            lgtd = lgtd == null ? 0.0:lgtd;
            Intent intent = new Intent(getActivity(),SWJMapActivity.class);
            // The extra keys "title", "STCD", "mode", "LTTD" and "LGTD" must match what
            // SWJMapActivity reads. mode is always passed as 0.
            intent.putExtra("title",stationModel.getSTNM());
            intent.putExtra("STCD",stationModel.getSTCD());
            intent.putExtra("mode",0);
            intent.putExtra("LTTD",lttd.doubleValue());
            intent.putExtra("LGTD",lgtd.doubleValue());
            startActivity(intent);
        }
    }
}
