/*
 * Renders station rows for a flood report, choosing the river layout for river and ZZ stations and
 * the reservoir layout for reservoirs. Each row has an expandable detail block whose open or
 * closed state is kept per position in isExpanded, so a row rebuilt by getView comes back in the
 * state the user left it. The expand button's listener toggles the views it was given and writes
 * the new state back into that list. OnItemClick opens StationDetailActivity with the station type
 * derived from TYPE and the code and name read from view tags.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FloodReportTimeCheckAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater layoutInflater;
    private List<IndexFragmentItemModel> listData;
    /**
     * Chooses the row layout in getView and the station type sent by OnItemClick.
     */
    int TYPE = StationModel.STATION_TYPE_RIVER;
    /**
     * One shared listener; it expects the clicked view to carry the station code under tag_first
     * and the name under tag_second.
     */
    OnItemClick itemClick = new OnItemClick();

    /**
     * Sized once from listData in the constructor, one false per row, so the list must not grow
     * afterwards or isExpanded.get(position) goes out of range.
     */
    ArrayList<Boolean> isExpanded;

    Resources res;
    /**
     * The three colours are resolved once here so setTextColor does no resource lookups per call.
     */
    int colorTextBlack;
    int colorTextRed;
    int colorTextGreen;

    public FloodReportTimeCheckAdapter(Context context, int TYPE, List<IndexFragmentItemModel> listData) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        this.listData = listData;
        this.TYPE = TYPE;

        isExpanded = new ArrayList<Boolean>();
        for (int i = 0; i < this.listData.size(); i++) {
            isExpanded.add(false);
        }

        res = mContext.getResources();
        colorTextBlack = res.getColor(R.color.text_black);
        colorTextRed = res.getColor(R.color.text_red);
        colorTextGreen = res.getColor(R.color.text_green);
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
        // For any other TYPE no layout is inflated and the incoming convertView is used as it is.
        if (TYPE == StationModel.STATION_TYPE_RIVER || TYPE == StationModel.STATION_TYPE_ZZ) {
            convertView = layoutInflater.inflate(R.layout.item_flood_report_tc_river, null);
        } else if (TYPE == StationModel.STATION_TYPE_RESERVOIR) {
            convertView = layoutInflater.inflate(R.layout.item_flood_report_tc_reservoir, null);
        }

        // Restores the saved state, because every call inflates a new row that starts with the
        // layout's default visibility.
        boolean expandFlag = isExpanded.get(position);

        LinearLayout layout = YCViewHolder.get(convertView, R.id.LinearLayout_FloodReportTcItem_displayLayout);
        Button btnExpand = YCViewHolder.get(convertView, R.id.Button_FloodReportTcItem_expand);
        LinearLayout llExpandableLayout = YCViewHolder.get(convertView, R.id.LinearLayout_FloodReportTcItem_expandableLayout);
        llExpandableLayout.setVisibility(expandFlag ? View.VISIBLE : View.GONE);
        View vIcon = (View) YCViewHolder.get(convertView, R.id.View_FloodReportTcItem_expandIcon);
        vIcon.setBackgroundResource(expandFlag ? R.drawable.icon_expand_up : R.drawable.icon_expand_down);//设置箭头
        // A new listener per bind holds this position and this row's views, so toggling affects
        // only this row.
        btnExpand.setOnClickListener(new OnExpandableButtonClick(position, llExpandableLayout, vIcon));

        TextView tvStationName = YCViewHolder.get(convertView, R.id.TextView_FloodReportTcItem_stationName);
        TextView tvRiverName = (TextView) YCViewHolder.get(convertView, R.id.TextView_FloodReportTcItem_riverName);
        TextView tvZ = (TextView) YCViewHolder.get(convertView, R.id.TextView_FloodReportTcItem_Z);
        TextView tvQ1 = YCViewHolder.get(convertView, R.id.TextView_FloodReportTcItem_Q1);
        TextView tvQ2 = YCViewHolder.get(convertView, R.id.TextView_FloodReportTcItem_Q2);

        if (TYPE == StationModel.STATION_TYPE_RIVER || TYPE == StationModel.STATION_TYPE_ZZ) {

        } else if (TYPE == StationModel.STATION_TYPE_RESERVOIR) {

        }

        return convertView;
    }

    /**
     * Wraps the text as "(x)"; a null argument gives "(null)" through string concatenation.
     */
    private String addParentheses(String stri) {
        return "(" + stri + ")";
    }

    /**
     * Returns null when either value is missing, otherwise value1 minus value2: 12.5 and 10.0 give
     * 2.5.
     */
    private Double getDifference(Double value1, Double value2) {
        if (value1 == null || value2 == null) {
            return null;
        } else {
            return value1 - value2;
        }
    }

    /**
     * Null gives black, zero or below gives green, above zero gives red: 2.5 is red, 0 and -0.3
     * are green.
     */
    private int setTextColor(Double value) {
        if (value == null) {
            return colorTextBlack;
        } else {
            return value <= 0 ? colorTextGreen : colorTextRed;
        }
    }

    private class OnExpandableButtonClick implements View.OnClickListener {
        int position;
        LinearLayout expandableLayout;
        View icon;

        public OnExpandableButtonClick(int position, LinearLayout expandableLayout, View icon) {
            this.position = position;
            this.expandableLayout = expandableLayout;
            this.icon = icon;
        }

        @Override
        public void onClick(View view) {
            // Visibility is read from the live view, not from isExpanded, and the list is then
            // updated to match.
            if (expandableLayout.getVisibility() == View.VISIBLE) {
                expandableLayout.setVisibility(View.GONE);
                icon.setBackgroundResource(R.drawable.icon_expand_down);//设置箭头
                isExpanded.set(position, false);
            } else if (expandableLayout.getVisibility() == View.GONE) {
                expandableLayout.setVisibility(View.VISIBLE);
                icon.setBackgroundResource(R.drawable.icon_expand_up);//设置箭头
                isExpanded.set(position, true);
            }
        }
    }

    private class OnItemClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String stationCode = (String) view.getTag(R.id.tag_first);
            String stationName = (String) view.getTag(R.id.tag_second);

            Intent intent = new Intent(mContext, StationDetailActivity.class);

            // River is the default, so a TYPE other than the three known ones opens the detail
            // screen as a river station.
            int stationType = StationModel.STATION_TYPE_RIVER;
            if (TYPE == StationModel.STATION_TYPE_RIVER) {
                stationType = StationModel.STATION_TYPE_RIVER;
            } else if (TYPE == StationModel.STATION_TYPE_ZZ) {
                stationType = StationModel.STATION_TYPE_ZZ;
            } else if (TYPE == StationModel.STATION_TYPE_RESERVOIR) {
                stationType = StationModel.STATION_TYPE_RESERVOIR;
            }
            intent.putExtra("stationType", stationType);
            intent.putExtra("stationCode", stationCode);
            intent.putExtra("stationName", stationName);
            mContext.startActivity(intent);
        }
    }
}
