/*
 * Builds rows for a list of stations above a water-level threshold, choosing row content by the
 * station type given to the constructor. For river and ZZ stations the current level is compared
 * with up to three thresholds from the row's RiverFCCHB, and the most severe one reached sets the
 * label, colour, target and excess. Reservoirs compare their level with a flood-limit value
 * instead. Tapping a row opens StationDetailActivity with the station code, name and a type
 * derived from the same constructor value.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationDetail.RiverFCCHB;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AboveWarningAdapter extends BaseAdapter {

    LayoutInflater layoutInflater;
    Context mContext;
    /**
     * One flag per item, all false, sized from the list at construction; getView reads it by
     * position, so the list must not grow after the adapter is created.
     */
    ArrayList<Boolean> isExpanded;
    /**
     * Decides both what each row shows and which station type a click sends.
     */
    int TYPE = StationModel.STATION_TYPE_RIVER;
    OnItemClick itemClick = new OnItemClick();
    private List<IndexFragmentItemModel> listData;

    public AboveWarningAdapter(Context context, int stationType, List<IndexFragmentItemModel> listData) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
        this.listData = listData;
        this.TYPE = stationType;
        isExpanded = new ArrayList<>();
        for (int i = 0; i < this.listData.size(); i++) {
            isExpanded.add(false);
        }
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IndexFragmentItemModel data = listData.get(position);
        // A row is inflated fresh on every call; convertView is ignored.
        View view = layoutInflater.inflate(R.layout.item_above_warning, null);

        boolean isExpand = isExpanded.get(position);

        final LinearLayout llDisplayLayout = (LinearLayout) YCViewHolder.get(view, R.id.LinearLayout_AboveWarningItem_displayLayout);
        // The tags carry the code and the raw name (tagged before any placeholder is applied) to
        // the single shared click listener, which reads them back from the clicked view.
        llDisplayLayout.setTag(R.id.tag_first, data.getSTCD());
        llDisplayLayout.setOnClickListener(itemClick);

        TextView tvName = (TextView) YCViewHolder.get(view, R.id.TextView_AboveWarningItem_stationName);
        TextView tvTime = (TextView) YCViewHolder.get(view, R.id.TextView_AboveWarningItem_time);
        TextView tvRiverName = (TextView) YCViewHolder.get(view, R.id.TextView_AboveWarningItem_riverName);
        TextView tvZ = (TextView) YCViewHolder.get(view, R.id.TextView_AboveWarningItem_Z);
        TextView tvStatus = (TextView) YCViewHolder.get(view, R.id.TextView_AboveWarningItem_status);
        TextView tvTarget = (TextView) YCViewHolder.get(view, R.id.TextView_AboveWarningItem_target);
        TextView tvTargetZ = (TextView) YCViewHolder.get(view, R.id.TextView_AboveWarningItem_targetZ);
        TextView tvAboveZ = (TextView) YCViewHolder.get(view, R.id.TextView_AboveWarningItem_aboveZ);
        TextView tvAboveZunit = (TextView) YCViewHolder.get(view, R.id.TextView_AboveWarningItem_aboveZunit);

        String stnm = data.getSTNM();
        llDisplayLayout.setTag(R.id.tag_second, stnm);
        stnm = YCTool.isStringNull(stnm) ? "站点名加载中" : stnm;
        tvName.setText(stnm);
        String TM = data.getTM();
        TM = YCTool.isStringNull(TM) ? "0000-00-00 00:00" : TM;
        tvTime.setText(TM);
        String RVNM = data.getRVNM();
        RVNM = YCTool.isStringNull(RVNM) ? "-" : RVNM;
        tvRiverName.setText(RVNM);

        if (TYPE == StationModel.STATION_TYPE_RIVER || TYPE == StationModel.STATION_TYPE_ZZ) {
            Double Z = data.getZ();
            tvZ.setText(BaseData.getZ(Z));
            RiverFCCHB riverFCCHB = data.getRiverFcchb();
            if (riverFCCHB != null) {
                // 先输出当前状态
                if (Z != null) {
                    // Index order is rising severity: warning, guaranteed, historic high. A
                    // missing threshold becomes Double.MAX_VALUE so the comparison below can never
                    // select it.
                    Double[] target = new Double[3];
                    target[0] = riverFCCHB.getWRZ();
                    target[0] = target[0] == null ? Double.MAX_VALUE : target[0];
                    target[1] = riverFCCHB.getGRZ();
                    target[1] = target[1] == null ? Double.MAX_VALUE : target[1];
                    target[2] = riverFCCHB.getOBHTZ();
                    target[2] = target[2] == null ? Double.MAX_VALUE : target[2];

                    String[] status = new String[3];
                    status[0] = "超警戒：　";
                    status[1] = "超保证：　";
                    status[2] = "超历史：　";

                    double[] distance = new double[3];
                    for (int i = 0; i < target.length; i++) {
                        distance[i] = Z - target[i];
                    }

                    double displayValue = Double.MAX_VALUE;
                    String displayStatus = status[0];
                    double displayTarget = Double.MAX_VALUE;
                    // Scanning from the most severe threshold down picks the highest one reached.
                    // Example: Z 105 with thresholds 100, 104 and 110 fails at 110, matches 104,
                    // and shows the guaranteed status with excess 1 and target 104.
                    for (int i = target.length - 1; i >= 0; i--) {
                        if (Z >= target[i]) {
                            displayValue = Z - target[i];
                            displayStatus = status[i];
                            displayTarget = target[i];
                            break;
                        }
                    }
                    tvStatus.setText(displayStatus);
                    // If no threshold is reached both values stay at MAX_VALUE and show as a dash,
                    // while the status keeps the warning label and so also takes the warning
                    // colour below.
                    tvAboveZ.setText(displayValue == Double.MAX_VALUE ? " - " : BaseData.getZ(displayValue));
                    tvTargetZ.setText(displayTarget == Double.MAX_VALUE ? " - " : BaseData.getZ(displayTarget));

                    // Colour and target label are chosen by matching the status text, so they
                    // depend on the label strings set above.
                    if (displayStatus.contains("超历史")) {
                        tvStatus.setTextColor(Color.parseColor("#FF0000"));
                        tvAboveZ.setTextColor(Color.parseColor("#FF0000"));
                        tvAboveZunit.setTextColor(Color.parseColor("#FF0000"));
                        tvTarget.setText("历史高值：");
                    } else if (displayStatus.contains("超保证")) {
                        tvStatus.setTextColor(Color.parseColor("#FFA500"));
                        tvAboveZ.setTextColor(Color.parseColor("#FFA500"));
                        tvAboveZunit.setTextColor(Color.parseColor("#FFA500"));
                        tvTarget.setText("保证水位：");
                    } else if (displayStatus.contains("超警戒")) {
                        tvStatus.setTextColor(Color.parseColor("#0092FC"));
                        tvAboveZ.setTextColor(Color.parseColor("#0092FC"));
                        tvAboveZunit.setTextColor(Color.parseColor("#0092FC"));
                        tvTarget.setText("警戒水位：");
                    }
                }
            }
        } else if (TYPE == StationModel.STATION_TYPE_RESERVOIR) {
            Double RZ = data.getRZ();
            tvZ.setText(BaseData.getZ(RZ));

            Double floodZ = data.getCurrentFSLTDZvalue();
            tvTargetZ.setText(BaseData.getZ(floodZ));
            // The excess is shown only when both levels are present; otherwise that field keeps
            // the layout's own text.
            if (floodZ != null && RZ != null) {
                tvAboveZ.setText(BaseData.getZ(RZ - floodZ) + "");
            }
            tvStatus.setText("超汛限：");
            tvTarget.setText("汛限水位：");
        }

        return view;
    }

    private String addParentheses(String stri) {
        return "(" + stri + ")";
    }

    /**
     * 计算差值不校验范围
     */
    private Double getDifference(Double baseValue, Double compareValue) {
        // Returns null when either value is missing rather than substituting a default.
        return (baseValue == null || compareValue == null) ? null :
                ((baseValue) - (compareValue));
    }

    private class OnItemClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String stationCode = (String) v.getTag(R.id.tag_first);
            String stationName = (String) v.getTag(R.id.tag_second);
            Intent intent = new Intent(mContext, StationDetailActivity.class);
            // Any type other than the three known ones is sent as a river station.
            int stationType = StationModel.STATION_TYPE_RIVER;
            if (TYPE == StationModel.STATION_TYPE_RIVER) {
                stationType = StationModel.STATION_TYPE_RIVER;
            } else if (TYPE == StationModel.STATION_TYPE_ZZ) {
                stationType = StationModel.STATION_TYPE_ZZ;
            } else if (TYPE == StationModel.STATION_TYPE_RESERVOIR) {
                stationType = StationModel.STATION_TYPE_RESERVOIR;
            }
            // The detail screen receives the type, code and name under these extra keys.
            intent.putExtra("stationType", stationType);
            intent.putExtra("stationCode", stationCode);
            intent.putExtra("stationName", stationName);
            mContext.startActivity(intent);
        }
    }
}
