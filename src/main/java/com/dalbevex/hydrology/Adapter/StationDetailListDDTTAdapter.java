/*
 * Fills a list of station detail rows, inflating one of four row layouts chosen by the type given
 * at construction and filling its text views from each StationDetailModel, with a dash for missing
 * values. Each row is a swipe layout whose delete button reports the station code, type and
 * position through the registered callback. Tapping the row body opens a detail screen:
 * StationDetailPPActivity for the PP type, StationDetailActivity otherwise. The swipe flag and
 * callback are read when rows are built or clicked, so set them before the list is shown or
 * refreshed.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Activity.StationDetailPPActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.SwipeMenuLayout;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;

public class StationDetailListDDTTAdapter extends BaseAdapter{

    /**
     * Row type chosen at construction; it selects both the layout in getView and the target
     * activity in OnItemClick, and is passed unchanged to the delete callback.
     */
    int TYPE = StationModel.STATION_TYPE_RIVER;
    /**
     * Read on every getView call, so a change made through setSwipeEnable only affects rows built
     * afterwards.
     */
    boolean isSwipeEnable = false;
    Context mContext;
    /**
     * Held by reference, not copied; getCount and getView read it directly, so a change to the
     * caller's list needs notifyDataSetChanged before rows reflect it.
     */
    private ArrayList<StationDetailModel> listData = null;

    StationDetailListDDTTAdapterCallback callback;


    /**
     * Called from a row's delete button with the station code, the adapter type and the row
     * position; the adapter removes nothing itself, so the implementer must change the list and
     * refresh.
     */
    public interface StationDetailListDDTTAdapterCallback {
        void onStationDetailFavoriteClick(String id,int type, int position);
    }


    public StationDetailListDDTTAdapter(Context context, int type,
                                        ArrayList<StationDetailModel> mListData) {
        this.mContext = context;
        TYPE = type;
        listData = mListData;
    }

    @Override
    public int getCount() {
        // The list must not be null, since it is used without a check.
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        // These branches compare against IndexFragmentItemModel constants; a type matching none of
        // TT, DD or DP falls through to the PP layout.
        if (TYPE == IndexFragmentItemModel.STATION_TYPE_TT) {
            view = View.inflate(mContext,
                    R.layout.item_index_fragment_tide, null);

        }
        else if (TYPE == IndexFragmentItemModel.STATION_TYPE_DD) {
            view = View.inflate(mContext,
                    R.layout.item_index_fragment_gatedam, null);
        }
        else if (TYPE == IndexFragmentItemModel.STATION_TYPE_DP) {
            view = View.inflate(mContext,
                    R.layout.item_index_fragment_dp, null);
        }
        else {
            view = View.inflate(mContext,
                    R.layout.item_index_fragment_pp, null);
        }
        // Each of the four layouts must have a SwipeMenuLayout root, or this cast throws
        // ClassCastException.
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) view;
        swipeMenuLayout.setSwipeEnable(isSwipeEnable);

        TextView tvName = (TextView) YCViewHolder.get(view,
                R.id.TextView_IndexFragmentItem_stationName);
        TextView tvTime = (TextView) YCViewHolder.get(view,
                R.id.TextView_IndexFragmentItem_time);
        TextView tvRiverName = (TextView) YCViewHolder.get(view,
                R.id.TextView_IndexFragmentItem_riverName);
        LinearLayout llRoot = (LinearLayout) YCViewHolder.get(view,
                R.id.ll_root);
        StationDetailModel data = listData.get(position);
        String stationCode = data.getStcd();
        // Either station code field may be filled; the lower-case one wins and the upper-case one
        // is used when it is null or empty. OnItemClick repeats the same rule.
        if(TextUtils.isEmpty(stationCode)){
            stationCode = data.getSTCD();
        }
        // Copied into a final local so the anonymous click listener can capture it.
        final String finalStcd = stationCode;
        Button btnDelete = (Button) YCViewHolder.get(view, R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback!=null){
                    callback.onStationDetailFavoriteClick(finalStcd,TYPE, position);
                }
            }
        });


        String stnm = data.getSTNM();
        // A missing name shows placeholder text rather than the dash used for other fields.
        if (YCTool.isStringNull(stnm)) {
            stnm = "站点名加载中";
        }
        tvName.setText(stnm);

        String RVNM = data.getRVNM();
        if (YCTool.isStringNull(RVNM)) {
            RVNM = "-";
        }
        tvRiverName.setText(RVNM);

        String TM = data.getTM();
        // Values shorter than 19 characters show a dash; otherwise the first five and the last
        // three characters are dropped, so a 19-character value keeps characters 5 to 15, an
        // 11-character middle section.
        if (YCTool.isStringNull(TM) || TM.length() < 19) {
            TM = "-";
        } else {
            TM = TM.substring(5, TM.length() - 3);
        }
        tvTime.setText(TM);


        // Type-specific readings: each nullable Double is formatted by a BaseData helper, and a
        // null shows a dash.
        if (TYPE == IndexFragmentItemModel.STATION_TYPE_TT) {
            TextView tvTDZ = (TextView) YCViewHolder.get(view,
                    R.id.TextView_IndexFragmentItem_TDZ);
            Double tdz = data.getTDZ();
            if (tdz != null) {
                tvTDZ.setText(BaseData.getTDZ(tdz));
            } else {
                tvTDZ.setText(String.valueOf("-"));
            }
        } else if (TYPE == IndexFragmentItemModel.STATION_TYPE_DD) {
            TextView tvUPZ = (TextView) YCViewHolder.get(view,
                    R.id.TextView_IndexFragmentItem_UPZ);
            TextView tvDWZ = (TextView) YCViewHolder.get(view,
                    R.id.TextView_IndexFragmentItem_DWZ);
            TextView tvTGTQ = (TextView) YCViewHolder.get(view,
                    R.id.TextView_IndexFragmentItem_TGTQ);
            Double upz = data.getUPZ();
            Double dwz = data.getDWZ();
            Double tgtq = data.getTGTQ();

            if (upz != null) {
                tvUPZ.setText(BaseData.getZ(upz));
            } else {
                tvUPZ.setText(String.valueOf("-"));
            }
            if (dwz != null) {
                tvDWZ.setText(BaseData.getZ(dwz));
            } else {
                tvDWZ.setText(String.valueOf("-"));
            }
            if (tgtq != null) {
                tvTGTQ.setText(BaseData.getQ(tgtq));
            } else {
                tvTGTQ.setText(String.valueOf("-"));
            }
        } else if (TYPE == IndexFragmentItemModel.STATION_TYPE_DP) {
            TextView tvPPUPZ = (TextView) YCViewHolder.get(view,
                    R.id.TextView_IndexFragmentItem_PPUPZ);
            TextView tvPPDWZ = (TextView) YCViewHolder.get(view,
                    R.id.TextView_IndexFragmentItem_PPDWZ);
            TextView tvPMPQ = (TextView) YCViewHolder.get(view,
                    R.id.TextView_IndexFragmentItem_PMPQ);
            // This branch reads the model's fields directly instead of through getters.
            Double ppupz = data.PPUPZ;
            Double ppdwz = data.PPDWZ;
            Double pmpq = data.PMPQ;

            if (ppupz != null) {
                tvPPUPZ.setText(BaseData.getZ(ppupz));
            } else {
                tvPPUPZ.setText(String.valueOf("-"));
            }
            if (ppdwz != null) {
                tvPPDWZ.setText(BaseData.getZ(ppdwz));
            } else {
                tvPPDWZ.setText(String.valueOf("-"));
            }
            if (pmpq != null) {
                tvPMPQ.setText(BaseData.getQ(pmpq));
            } else {
                tvPMPQ.setText(String.valueOf("-"));
            }
        } else {
            // For the remaining type the trimmed time set above is replaced by the full TM value,
            // without the length check or trimming.
            tvTime.setText(data.getTM());

            TextView tvDP = (TextView) YCViewHolder.get(view,
                    R.id.TextView_IndexFragmentItem_DP);
            Double dp = data.dp;
            if (dp != null) {
                tvDP.setText(BaseData.getP(dp));
            } else {
                tvDP.setText(String.valueOf("-"));
            }
        }

        // A new listener per row captures this row's model, so a tap opens the station bound here
        // rather than whatever a later row holds.
        llRoot.setOnClickListener(new OnItemClick(data));

        return view;

    }

    public void setStationDetailListDDTTAdapterCallback(StationDetailListDDTTAdapterCallback callback) {
        this.callback = callback;
    }
    public void setSwipeEnable(boolean swipeEnable) {
        isSwipeEnable = swipeEnable;
    }

    /**
     * Handles taps on a row body; it reads the outer TYPE and mContext at click time.
     */
    private class OnItemClick implements View.OnClickListener {

        StationDetailModel data;

        public OnItemClick(StationDetailModel item) {
            data = item;
        }

        @Override
        public void onClick(View v) {
            String stationCode = data.getStcd();
            if (TextUtils.isEmpty(stationCode)){
                stationCode = data.getSTCD();
            }
            String stationName = data.getSTNM();
            // Starts as TT, so a TYPE matching none of the four StationModel constants is still
            // sent to StationDetailActivity as TT.
            int stationType = StationModel.STATION_TYPE_TT;
            if (TYPE == StationModel.STATION_TYPE_TT) {
                stationType = StationModel.STATION_TYPE_TT;
            } else if (TYPE == StationModel.STATION_TYPE_DD) {
                stationType = StationModel.STATION_TYPE_DD;
            } else if (TYPE == StationModel.STATION_TYPE_DP) {
                stationType = StationModel.STATION_TYPE_DP;
            } else if (TYPE == StationModel.STATION_TYPE_PP) {
                stationType = StationModel.STATION_TYPE_PP;
            }

            // PP rows open the PP activity with the model's sttm and edtm as start and end time
            // extras, a fixed dataType of 1 and a source tag; only the other types pass
            // stationType and the showsed and showtmp flags.
            if (TYPE == StationModel.STATION_TYPE_PP){
                Intent intent = new Intent(mContext,
                        StationDetailPPActivity.class);
                intent.putExtra("stationName", stationName);
                intent.putExtra("stationCode", stationCode);
                intent.putExtra("byPassStartTime", data.sttm);
                intent.putExtra("byPassEndTime", data.edtm);
                intent.putExtra("dataType", 1);
                intent.putExtra("form", "StationDetailListDDTTAdapter");
                mContext.startActivity(intent);
            }else {
                Intent intent = new Intent(mContext,
                        StationDetailActivity.class);
                intent.putExtra("stationType", stationType);
                intent.putExtra("stationCode", stationCode);
                intent.putExtra("stationName", stationName);
                intent.putExtra("showsed", data.showsed);
                intent.putExtra("showtmp", data.showtmp);
                mContext.startActivity(intent);
            }

        }
    }
}
