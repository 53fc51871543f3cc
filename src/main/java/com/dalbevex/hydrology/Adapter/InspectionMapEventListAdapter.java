/*
 * Shows a plain list of events supplied as maps, one row per map with its event type, user name,
 * time and description as text, the type coloured by kind.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InspectionMapEventListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater layoutInflater;
    List<Map<String, Object>> listData;

    Resources res;

    public InspectionMapEventListAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        listData = list == null ? new ArrayList<Map<String, Object>>() : list;
        res = mContext.getResources();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position and convertView is ignored, so colours not set
        // below keep their layout defaults.
        View view = layoutInflater.inflate(R.layout.item_inspection_map_eventlist, null);
        TextView tvEventType = YCViewHolder.get(view, R.id.TextView_InspectionMapEventItem_eventType);
        TextView tvUserName = YCViewHolder.get(view, R.id.TextView_InspectionMapEventItem_userName);
        TextView tvEventTime = YCViewHolder.get(view, R.id.TextView_InspectionMapEventItem_eventTime);
        TextView tvDescription = YCViewHolder.get(view, R.id.TextView_InspectionMapEventItem_eventDescription);

        Map<String, Object> data = listData.get(position);
        // Each map is read by the keys eventType, userName, description and eventTime, each cast
        // to String; eventType must be present because it is compared directly.
        String eventType = (String) data.get("eventType");
        // 巡查记录 is coloured orange and 紧急事件 red; any other type keeps the layout's text colour.
        if (eventType.equals("巡查记录")) {
            tvEventType.setTextColor(res.getColor(R.color.theme_orange));
        } else if (eventType.equals("紧急事件")) {
            tvEventType.setTextColor(res.getColor(R.color.theme_red));
        }
        tvEventType.setText(eventType);
        String userName = (String) data.get("userName");
        tvUserName.setText(userName);
        String description = (String) data.get("description");
        tvDescription.setText(description);

        String eventTime = (String) data.get("eventTime");
        tvEventTime.setText(eventTime);

        return view;
    }
}
