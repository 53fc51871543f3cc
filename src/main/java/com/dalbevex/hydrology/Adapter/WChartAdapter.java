/*
 * Fills one row layout per map in mData, copying the value under each key in from into the
 * TextView whose id sits at the same index in to. Rows alternate between a gray and a transparent
 * background, and the row whose position matches setSelectItem is drawn in the theme blue instead.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCViewHolder;

import java.util.List;
import java.util.Map;

public class WChartAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    Context mContext;
    /**
     * 数据源
     */
    List<Map<String, Object>> mData;
    /**
     * 一行布局
     */
    int resource;
    int[] to;
    String[] from;
    LayoutInflater layoutInflater;
    private TextView[] textViews;
    private int selectItem = -1;

    public WChartAdapter(Context context, List<Map<String, Object>> data,
                         int resource, String[] from, int[] to) {
        this.mContext = context;
        this.mData = data;
        this.resource = resource;
        this.from = from;
        this.to = to;
        this.layoutInflater = LayoutInflater.from(mContext);
        // Has one slot per target id and is reused across getView calls, so its entries always
        // refer to the last row built.
        this.textViews = new TextView[to.length];
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = layoutInflater.inflate(resource, null);

        Map<String, Object> map = mData.get(position);
        for (int i = 0; i < textViews.length; i++) {
            textViews[i] = (TextView) YCViewHolder.get(convertView, to[i]);
            // from and to are paired by index. Each value is shown through toString, so every key
            // in from must be present in the row map.
            textViews[i].setText(map.get(from[i]).toString());
        }

        // 交替背景色
        int colorTransparent = 0x00000000;
        int colorGray = Color.parseColor("#08000000");
        // Even positions get the gray and odd positions stay transparent, so rows 0 and 2 are gray
        // and rows 1 and 3 are clear.
        int color = (position % 2 == 0) ? colorGray : colorTransparent;

        if (position == selectItem) {
            convertView.setBackgroundColor(mContext.getResources().getColor(
                    R.color.theme_blue));
        } else {
            convertView.setBackgroundColor(color);
        }
        return convertView;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

}
