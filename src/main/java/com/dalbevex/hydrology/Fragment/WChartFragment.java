/*
 * Shows a reservoir's water-level and storage series for the host station as a line chart above a
 * matching data list. After the activity is created, views are bound and the series for the
 * activity's station code is requested; the success callback builds the chart and the list from
 * the same model list in the same order. Because of this, a point's position on the chart is also
 * its row in the list. Moving the chart mark updates the two value labels and highlights that row.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Adapter.WChartAdapter;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirWModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.WChartUtil;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

public class WChartFragment extends BaseFragment {

    LinearLayout llChartContainer;
    TextView tvRZ, tvW;
    ListView lvData;

    StationDetailActivity activity;
    Resources res;

    WChartAdapter adapter;
    StationDetailManager stationDetailManager;
    List<Map<String, Object>> dataForList;
    GraphicalView gv;
    WChartUtil wChartUtil;

    @Override
    protected int setContentView() {
        return R.layout.fragment_w_chart;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a StationDetailActivity; initData reads its stationCode field to build
        // the request.
        activity = (StationDetailActivity) getActivity();
        res = activity.getResources();
        stationDetailManager = new StationDetailManager();
        // Views are bound before the request starts because the success callback writes straight
        // into them.
        initUI();
        initData();
    }

    private void initUI() {
        tvRZ = (TextView) findViewById(R.id.TextView_WChartFragment_RZ);
        tvW = (TextView) findViewById(R.id.TextView_WChartFragment_W);
        llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_WChartFragment_chartContainer);
        lvData = (ListView) findViewById(R.id.ListView_WChartFragment_data);
    }

    private void initData() {
        progressShow("加载中", true);
        stationDetailManager.getReservoirW(activity.stationCode, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The progress dialog is hidden on both outcomes. On success fillUI reads the list
                // the manager now holds.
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

    private void fillUI() {

        // Clearing first means a repeated fill replaces the chart instead of stacking a second one
        // below it.
        llChartContainer.removeAllViews();
        // With a null or empty list the container stays empty and no adapter is set. The mark
        // callback is attached only inside this branch, so it only runs once data exists.
        if (stationDetailManager.reservoirWModels != null && stationDetailManager.reservoirWModels.size() > 0) {
            wChartUtil = new WChartUtil(activity, 1);
            wChartUtil.addSingleLine(0, "", res.getColor(R.color.theme_blue), stationDetailManager.reservoirWModels);
            gv = wChartUtil.getMultiLineChart("","","");
            gv.setOnClickListener(onChartClick);
            gv.setGraphicalViewCallback(markCallback);
            llChartContainer.addView(gv);

            // One map per model, in model order, so list row i and chart point i describe the same
            // record.
            dataForList = new ArrayList<>();
            for (int i = 0; i < stationDetailManager.reservoirWModels.size(); i++) {
                ReservoirWModel element = stationDetailManager.reservoirWModels.get(i);
                Map<String, Object> map = new HashMap<>();
                map.put("PTNO", "" + element.getPTNO());
                map.put("MSTM", "" + element.getMSTM());
                map.put("RZ", BaseData.getZ(element.getRZ()));
                map.put("W", BaseData.getW(element.getW()));
                dataForList.add(map);
            }
            // The key array and id array pair by position: PTNO goes to the PTNO text view, MSTM
            // to MSTM, and so on.
            adapter = new WChartAdapter(activity,
                    dataForList,//数据源
                    R.layout.item_wchartfragment,//ListItem的XML布局实现
                    new String[]{"PTNO", "MSTM"
                            , "RZ", "W"},
                    new int[]{R.id.TextView_WChartFragmentItem_PTNO, R.id.TextView_WChartFragmentItem_MSTM
                            , R.id.TextView_WChartFragmentItem_RZ, R.id.TextView_WChartFragmentItem_W
                    }
            );
            lvData.setAdapter(adapter);

        }

    }


    GraphicalView.GraphicalViewCallback markCallback = new GraphicalView.GraphicalViewCallback() {
        @Override
        public void onXYChartMarkMove(int seriesIndex) {
            ReservoirWModel data = stationDetailManager.reservoirWModels.get(seriesIndex);
            String strRZ = "-";
            String strW = "-";
            if (data != null) {
                strRZ = BaseData.getZ(data.getRZ());
                strW = BaseData.getW(data.getW());
            }
            tvRZ.setText(strRZ);
            tvW.setText(strW);
            lvData.setSelection(seriesIndex);
            adapter.setSelectItem(seriesIndex);
            // Invalidating makes the list redraw its rows, so the new selected row is drawn
            // highlighted.
            adapter.notifyDataSetInvalidated();
        }

        @Override
        public void onXYChartMarkUp(int seriesIndex) {
            lvData.setSelection(seriesIndex);
            adapter.setSelectItem(seriesIndex);
            adapter.notifyDataSetInvalidated();
        }
    };

    View.OnClickListener onChartClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GraphicalView gv = (GraphicalView) v;
            SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
            if (seriesSelection != null) {
                int seriesIndex = seriesSelection.getSeriesIndex();//所有的线的索引
                int theIndexOfPoint = (int) seriesSelection.getXValue();//这条线上其中某点的X值
                double value = seriesSelection.getValue();
            }
        }
    };

}
