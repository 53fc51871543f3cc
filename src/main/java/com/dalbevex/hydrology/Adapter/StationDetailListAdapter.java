/*
 * Fills the favourite river and reservoir rows from StationDetailModel, the river/reservoir
 * counterpart of StationDetailListDDTTAdapter. River rows show level and flow with the warning and
 * guaranteed levels; reservoir rows show level, inflow, outflow, storage and the flood-limit level
 * in force today with the distance to it. Missing values show a dash. Each row is a swipe layout
 * whose delete button reports the station code, the adapter type and the position through the
 * registered callback; tapping the row body opens StationDetailActivity.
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
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationDetailModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.SwipeMenuLayout;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;

public class StationDetailListAdapter extends BaseAdapter {

    /**
     * STATION_TYPE_RIVER or STATION_TYPE_RESERVOIR; picks the row layout and is passed unchanged
     * to the delete callback.
     */
    int TYPE = IndexFragmentItemModel.STATION_TYPE_RIVER;
    boolean isSwipeEnable = false;
    Context mContext;
    /**
     * Held by reference; the caller changes it and then calls notifyDataSetChanged.
     */
    private ArrayList<StationDetailModel> listData;

    StationDetailListAdapterCallback callback;

    /**
     * Called from a row's delete button; the adapter removes nothing itself.
     */
    public interface StationDetailListAdapterCallback {
        void onStationDetailFavoriteClick(String stcd, int stationType, int position);
    }

    public StationDetailListAdapter(Context context, int type, ArrayList<StationDetailModel> mListData) {
        this.mContext = context;
        TYPE = type;
        listData = mListData;
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        boolean isReservoir = TYPE == IndexFragmentItemModel.STATION_TYPE_RESERVOIR;
        View view = View.inflate(mContext, isReservoir ? R.layout.item_index_fragment_reservoir
                : R.layout.item_index_fragment_river, null);
        if (view instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) view).setSwipeEnable(isSwipeEnable);
        }

        StationDetailModel data = listData.get(position);
        final String stcd = getCode(data);

        Button btnDelete = (Button) YCViewHolder.get(view, R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onStationDetailFavoriteClick(stcd, TYPE, position);
                }
            }
        });

        String stnm = data.getSTNM();
        setText(view, R.id.TextView_IndexFragmentItem_stationName, YCTool.isStringNull(stnm) ? "站点名加载中" : stnm);
        String rvnm = data.getRVNM();
        setText(view, R.id.TextView_IndexFragmentItem_riverName, YCTool.isStringNull(rvnm) ? "-" : rvnm);
        // 2016-05-06 08:00:00 -> 05-06 08:00
        String tm = data.getTM();
        setText(view, R.id.TextView_IndexFragmentItem_time,
                (YCTool.isStringNull(tm) || tm.length() < 19) ? "-" : tm.substring(5, tm.length() - 3));

        if (isReservoir) {
            Double rz = data.getRZ();
            Double floodZ = data.getCurrentFSLTDZvalue();
            setText(view, R.id.TextView_IndexFragmentItem_Z, BaseData.getZ(rz));
            setText(view, R.id.TextView_IndexFragmentItem_Q1, BaseData.getQ(data.getINQ()));
            setText(view, R.id.TextView_IndexFragmentItem_Q2, BaseData.getQ(data.getOTQ()));
            setText(view, R.id.TextView_IndexFragmentItem_W, BaseData.getW(data.getW()));
            setText(view, R.id.TextView_IndexFragmentItem_floodZ, BaseData.getZ(floodZ));
            setText(view, R.id.TextView_IndexFragmentItem_distanceFloodZ,
                    BaseData.getZ(rz == null || floodZ == null ? null : rz - floodZ));
        } else {
            setText(view, R.id.TextView_IndexFragmentItem_Z, BaseData.getZ(data.getZ()));
            setText(view, R.id.TextView_IndexFragmentItem_Q1, BaseData.getQ(data.getQ()));
            StationDetailModel.RiverFcchb fcchb = data.getRiverFcchb();
            setText(view, R.id.TextView_IndexFragmentItem_WZ, BaseData.getZ(fcchb == null ? null : fcchb.getWRZ()));
            setText(view, R.id.TextView_IndexFragmentItem_GZ, BaseData.getZ(fcchb == null ? null : fcchb.getGRZ()));
        }

        LinearLayout llRoot = (LinearLayout) YCViewHolder.get(view, R.id.ll_root);
        llRoot.setOnClickListener(new OnItemClick(data));
        return view;
    }

    private static void setText(View row, int id, String text) {
        TextView tv = YCViewHolder.get(row, id);
        tv.setText(text);
    }

    /**
     * The lower-case code wins; the upper-case one is used when it is empty, as in the fragments.
     */
    private static String getCode(StationDetailModel data) {
        String stcd = data.getStcd();
        return TextUtils.isEmpty(stcd) ? data.getSTCD() : stcd;
    }

    public void setStationDetailListAdapterCallback(StationDetailListAdapterCallback callback) {
        this.callback = callback;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        isSwipeEnable = swipeEnable;
    }

    private class OnItemClick implements View.OnClickListener {
        StationDetailModel data;

        OnItemClick(StationDetailModel data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Water-level (ZZ) stations sit in the river list but open as their own type.
            int stationType = TYPE == IndexFragmentItemModel.STATION_TYPE_RESERVOIR ? StationModel.STATION_TYPE_RESERVOIR
                    : data.getStationType() == StationModel.STATION_TYPE_ZZ ? StationModel.STATION_TYPE_ZZ
                    : StationModel.STATION_TYPE_RIVER;
            Intent intent = new Intent(mContext, StationDetailActivity.class);
            intent.putExtra("stationType", stationType);
            intent.putExtra("stationCode", getCode(data));
            intent.putExtra("stationName", data.getSTNM());
            intent.putExtra("showsed", data.showsed);
            intent.putExtra("showtmp", data.showtmp);
            mContext.startActivity(intent);
        }
    }
}
