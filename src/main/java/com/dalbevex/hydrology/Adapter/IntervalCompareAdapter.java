/*
 * Builds a table of dated rows for a list view, with one column per selected year. The constructor
 * stores the inputs and runs processData at once. processData turns each DateValueNode into a map
 * with a "time" entry plus "value0", "value1"… entries, in the order of the selected years.
 * getView then reads only that precomputed list. mode and the input lists are consumed at
 * construction, so changing them later does not change what is shown. setSelectItem marks one row
 * to highlight on the next redraw.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.StationHistorical.StationHistoricalManager;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationHistorical.DateValueNode;
import com.dalbevex.hydrology.Manager.StationHistorical.ZQNode;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntervalCompareAdapter extends BaseAdapter {
    LayoutInflater layoutInflater;
    
    Context mContext;

    List<DateValueNode> data;
    List<Map<String, Object>> listData;

    /**
     * Sets the column order: year j becomes key "value" + j, so only the first four years reach
     * the four value views in getView.
     */
    List<String> selectedYear;

    /**
     * 0 shows getZ, 1 shows getQ and 2 shows getQ2 of each node. Any other value leaves every cell
     * as the " - " placeholder.
     */
    int mode = 0;
    /**
     * -1 matches no position, so no row is highlighted until setSelectItem is called.
     */
    private int selectItem = -1;

    public IntervalCompareAdapter(Context context, int mode, List<DateValueNode> inputData, List<String> inputSelectedYear) {

        mContext = context;

        layoutInflater = LayoutInflater.from(context);

        this.mode = mode;
        this.data = inputData;
        this.selectedYear = inputSelectedYear;

        listData = new ArrayList<>();

        processData();
    }

    private void processData() {

        for (int i = 0; i < data.size(); i++) {

            DateValueNode dateValueNode = data.get(i);
            String date = dateValueNode.getDate();

            Map<String, Object> map = new HashMap<>();

            map.put("time", date);

            for (int j = 0; j < selectedYear.size(); j++) {

                String yearStr = selectedYear.get(j);

                ZQNode zqNode = dateValueNode.getZQNodeByYear(yearStr);

                // Kept when the year has no node for this date, so a missing record shows " - "
                // rather than an empty cell.
                String v = " - ";
                if (zqNode != null) {
                    if (mode == StationHistoricalManager.DISPLAY_MODE_Z) {
                        v = BaseData.getZ(zqNode.getZ());
                    } else if (mode == StationHistoricalManager.DISPLAY_MODE_Q) {
                        v = BaseData.getQ(zqNode.getQ());
                    } else if (mode == StationHistoricalManager.DISPLAY_MODE_Q_OUT) {
                        v = BaseData.getQ(zqNode.getQ2());
                    }
                }
                map.put("value" + j, v);
            }

            listData.add(map);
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

        View view = layoutInflater.inflate(R.layout.item_interval_compare, null);


        TextView tvTime = (TextView) YCViewHolder.get(view, R.id.TextView_IntervalCompareFragment_date);
        TextView tvValue0 = (TextView) YCViewHolder.get(view, R.id.TextView_IntervalCompareFragment_value0);
        TextView tvValue1 = (TextView) YCViewHolder.get(view, R.id.TextView_IntervalCompareFragment_value1);
        TextView tvValue2 = (TextView) YCViewHolder.get(view, R.id.TextView_IntervalCompareFragment_value2);
        TextView tvValue3 = (TextView) YCViewHolder.get(view, R.id.TextView_IntervalCompareFragment_value3);


        Map<String, Object> oneData = listData.get(position);

        String time = (String) oneData.get("time");
        time = YCTool.isStringNull(time) ? "" : time;
        tvTime.setText(time);


        // With fewer than four years, the missing keys return null. Those cells are set to empty
        // text when YCTool.isStringNull counts null as empty.
        String value0 = (String) oneData.get("value0");
        value0 = YCTool.isStringNull(value0) ? "" : value0;
        tvValue0.setText(value0);


        String value1 = (String) oneData.get("value1");
        value1 = YCTool.isStringNull(value1) ? "" : value1;
        tvValue1.setText(value1);

        String value2 = (String) oneData.get("value2");
        value2 = YCTool.isStringNull(value2) ? "" : value2;
        tvValue2.setText(value2);

        String value3 = (String) oneData.get("value3");
        value3 = YCTool.isStringNull(value3) ? "" : value3;
        tvValue3.setText(value3);


        // Stripes the rows: even positions get a faint translucent black and odd ones are fully
        // transparent. The selected row is painted theme_blue instead.
        int bgColor = position % 2 == 0 ? Color.parseColor("#08000000") : Color
                .parseColor("#00000000");

        if (position == selectItem) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.theme_blue));
        } else {
            view.setBackgroundColor(bgColor);
        }

        return view;
    }

    /**
     * Only stores the index, so the list must be redrawn (for example via notifyDataSetChanged)
     * before the highlight moves. Passing -1 clears it.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }


}
