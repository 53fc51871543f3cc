/*
 * Builds a table of dated rows for a list view, with one column per station code, to compare
 * stations side by side. The constructor runs processData once. processData turns each
 * DateValueNodeSTCD into a map with a "time" entry plus "value0", "value1"… entries, in the order
 * of listDataSTCD. getView only reads that precomputed list and shortens the time for display.
 * mode is fixed at construction, and setSelectItem records one row to highlight on the next
 * redraw.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.MultiStationCompare.DateValueNodeSTCD;
import com.dalbevex.hydrology.Manager.MultiStationCompare.MultiZQModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiStationCompareAdapter extends BaseAdapter {
    LayoutInflater layoutInflater;

    Context mContext;

    List<DateValueNodeSTCD> data;
    List<Map<String, Object>> listData;

    /**
     * Station codes in column order; only the first four reach the row's four value views.
     */
    List<String> listDataSTCD;

    /**
     * 0 shows getAnyZ, 1 shows getAnyQ and 2 shows getAnyOtQ. Other values leave every cell as " -
     * ".
     */
    int mode = 0;
    private int selectItem = -1;

    public MultiStationCompareAdapter(Context context, int mode, List<DateValueNodeSTCD> inputData,
            List<String> inputListDataSTCD) {

        mContext = context;

        layoutInflater = LayoutInflater.from(context);

        this.mode = mode;
        this.data = inputData;
        this.listDataSTCD = inputListDataSTCD;

        listData = new ArrayList<>();

        processData();
    }

    private void processData() {

        for (int i = 0; i < data.size(); i++) {

            DateValueNodeSTCD dateValueNode = data.get(i);
            String date = dateValueNode.getDate();

            Map<String, Object> map = new HashMap<>();

            map.put("time", date);

            for (int j = 0; j < listDataSTCD.size(); j++) {

                String STCD = listDataSTCD.get(j);

                MultiZQModel zqNode = dateValueNode.getZQNodeBySTCD(STCD);

                // Kept when this station has no node for the date, so a missing reading shows " -
                // ".
                String v = " - ";
                if (zqNode != null) {
                    if (mode == 0) {
                        v = BaseData.getZ(zqNode.getAnyZ());
                    } else if (mode == 1) {
                        v = BaseData.getQ(zqNode.getAnyQ());
                    } else if (mode == 2) {
                        v = BaseData.getQ(zqNode.getAnyOtQ());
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
        // 去掉年份和秒，只显示"月-日 时:分"
        if (!YCTool.isStringNull(time) && time.length() > 10) {
            // Worked example: "yyyy-MM-dd HH:mm:ss" is 19 characters, so substring(5, 16) gives
            // "MM-dd HH:mm". A value of 10 characters or fewer, such as a bare date, shows "-"
            // instead.
            time = time.substring(5, time.length() - 3);
        } else {
            time = "-";
        }
        tvTime.setText(time);


        // With fewer than four stations, the missing keys return null. Those cells are set to
        // empty text when YCTool.isStringNull counts null as empty.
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


        // Stripes the rows: even positions get a faint translucent black and odd ones are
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
     * Stores the index only, so the list must be redrawn (for example via notifyDataSetChanged)
     * before the highlight moves. Passing -1 clears it.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }


}
