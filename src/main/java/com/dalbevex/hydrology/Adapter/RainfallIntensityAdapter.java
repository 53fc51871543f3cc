/*
 * Binds generic rows in the style of SimpleAdapter. Each row map is inflated into the given
 * layout, and the value under from[i] is written as text into the view with id to[i].
 * setSelectItem highlights one row over the alternating stripe.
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

public class RainfallIntensityAdapter extends BaseAdapter {
    LayoutInflater layoutInflater;

    List<Map<String, Object>> mData;
    /**
     * from and to are parallel arrays: from[i] names the map key for view id to[i]. Since the loop
     * runs over to.length, from must be at least as long as to.
     */
    String[] from;
    int[] to;

    int resource;

    /**
     * Sized from to and refilled on every getView, so it only ever holds the views of the row
     * bound most recently.
     */
    private TextView[] textViews;

    private int selectItem = -1;
    Context mContext;

    public RainfallIntensityAdapter(Context context, List<Map<String, Object>> data, int resource,
            String[] from, int[] to) {

        mContext = context;

        this.mData = data;
        this.resource = resource;
        this.from = from;
        this.to = to;

        layoutInflater = LayoutInflater.from(context);

        textViews = new TextView[to.length];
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

        View view = layoutInflater.inflate(resource, null);

        Map<String, Object> data = mData.get(position);

        for (int i = 0; i < textViews.length; i++) {

            textViews[i] = (TextView) YCViewHolder.get(view, to[i]);

            // toString requires every key in from to be present with a non-null value in each row
            // map. A missing key throws a NullPointerException here.
            textViews[i].setText(data.get(from[i]).toString());
        }

        int bgColor = position % 2 == 0 ? Color.parseColor("#08000000") : Color
                .parseColor("#00000000");

        if (position == selectItem) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.theme_blue));
        } else {
            view.setBackgroundColor(bgColor);
        }

        return view;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

}
