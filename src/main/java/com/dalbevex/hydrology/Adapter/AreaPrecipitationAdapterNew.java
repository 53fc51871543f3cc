/*
 * Drives the area precipitation ExpandableListView in which each group is an AreaRainModel region
 * and each child is a map of display strings. Group rows take only the region name from the model.
 * Their rainfall figures come from areaRainManager.areaRainDataModelMap, looked up by the region's
 * QYID, so a region with no entry there shows just its name. Group and child rows share one layout
 * and differ only in styling and in where their values come from. Tapping the left part of either
 * kind of row opens AreaPrecipitationHydrographActivity with the region id, the constructor's
 * dataType and the name. When isTime is set, each row also shows the one-hour window that ends at
 * its timestamp.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.AreaPrecipitationHydrographActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.AreaRainManager;
import com.dalbevex.hydrology.Model.AreaRainDataModel;
import com.dalbevex.hydrology.Model.AreaRainModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 面雨量查询 ExpandableListAdapter
 *
 */

public class AreaPrecipitationAdapterNew implements ExpandableListAdapter {
    Context mContext; // 全局 Context interface
    LayoutInflater layoutInflater;// 渲染 group 和 child element 的 layout

    List<AreaRainModel> listGroup; // 父类名称
    List<List<Map<String, String>>> listChilds; // 父类标签下子类
    /**
     * Holds the per-region statistics. getGroupView reads its areaRainDataModelMap on every call,
     * so an entry added after a row is drawn appears only when that row is rebuilt.
     */
    AreaRainManager areaRainManager;
    /**
     * Forwarded unchanged to the hydrograph screen as the "dataType" extra; nothing in this
     * adapter branches on it.
     */
    int dataType;
    /**
     * When true, rows make tv_TM_time visible and fill it from the timestamp. When false, that
     * view is left as the layout defines it.
     */
    private boolean isTime = false;

    public AreaPrecipitationAdapterNew(Context context, List<AreaRainModel> listGroup, List<List<Map<String, String>>> listChilds, AreaRainManager areaRainManager, boolean isTime, int dataType) {
        super();

        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(this.mContext);


        this.listGroup = listGroup;
        this.listChilds = listChilds;
        this.areaRainManager = areaRainManager;
        this.isTime = isTime;
        this.dataType = dataType;
    }

    // key
    public static final String qyid = "qyid";
    /**
     * Keys into each child map. getChildView reads name, areaPrecipitation, topStationName,
     * topPrecipitation and TMTime, and also reads "qyid" and "name" as literal strings equal to
     * these constants.
     */
    public static final String name = "name";
    public static final String areaPrecipitation = "areaPrecipitation";
    public static final String topStationName = "topStationName";
    public static final String topPrecipitation = "topPrecipitation";
    public static final String hasChild = "hasChild";
    public static final String TMTime = "TMTime";


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * Group 的数量
     */
    @Override
    public int getGroupCount() {
        return this.listGroup.size();
    }

    /**
     * Group下 child的数量
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Indexes listChilds by the group position, so listChilds must have an entry for every
        // region in listGroup, even if that entry is an empty list.
        return this.listChilds.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.listChilds.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions; child ids restart at 0 in each group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final View view = this.layoutInflater.inflate(R.layout.item_area_subarea, null);


        final AreaRainModel areaRainModel = listGroup.get(groupPosition);

        TextView tvName = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_childName);
        TextView tvAreaPrecipitation = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_areaPrecipitation);
        TextView tvTopStation = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_topStation);
        TextView tvTopPrecipitation = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_topPrecipitation);
        TextView tv_TM_time = YCViewHolder.get(view, R.id.tv_TM_time);
        ImageView iv_arrow = YCViewHolder.get(view, R.id.iv_arrow);
        ImageView iv_stop = YCViewHolder.get(view, R.id.iv_stop);
        View viewBlock = YCViewHolder.get(view, R.id.view_block);
        LinearLayout llLeft = YCViewHolder.get(view, R.id.ll_left);

        // A group row hides the arrow but keeps its space, removes the stop icon, and uses a white
        // background with a black name. Child rows skip these calls and keep the layout's
        // defaults.
        iv_arrow.setVisibility(View.INVISIBLE);
        iv_stop.setVisibility(View.GONE);
        view.setBackgroundColor(Color.WHITE);

        final String qyid = areaRainModel.getQYID();
        // This is null when the manager has no statistics for this region. In that case the
        // rainfall, station and time fields keep their layout defaults.
        AreaRainDataModel areaRainDataModel = areaRainManager.areaRainDataModelMap.get(qyid);

        tvName.setText(areaRainModel.getQYMZ());
        tvName.setTextColor(Color.BLACK);
        // viewBlock is visible on group rows and invisible on child rows; in the shared layout
        // this is what tells the two kinds apart.
        viewBlock.setVisibility(View.VISIBLE);

        // 面雨量历史水情页面
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // qyid and areaRainModel are final locals captured by this listener, so each row
                // opens the region it was built for, whatever position it is later shown at.
                Intent intent = new Intent(mContext, AreaPrecipitationHydrographActivity.class);
                intent.putExtra("qyid", qyid);
                intent.putExtra("dataType", dataType);
                intent.putExtra("name", areaRainModel.getQYMZ());
                mContext.startActivity(intent);
            }
        });

        // 数据填充
        if (areaRainDataModel != null) {
            // P
            String PString = BaseData.getRainP(areaRainDataModel.getP());

            // The number is formatted by BaseData.getRainP and the unit is appended here, whereas
            // child rows show their map strings with no unit added.
            tvAreaPrecipitation.setText(PString + "mm");
            // MAXSTNM
            String maxStationName = areaRainDataModel.getMAXSTNM();
            if (YCTool.isStringNull(maxStationName)) {
                // A missing top-station name is shown as a dash rather than left blank.
                maxStationName = "-";
            }

            tvTopStation.setText(maxStationName);

            // MAXP
            Double maxP = areaRainDataModel.getMAXP();
            String maxPString = BaseData.getRainP(maxP);

            tvTopPrecipitation.setText(maxPString + "mm");

            if (isTime) {
                tv_TM_time.setVisibility(View.VISIBLE);
                String tm = areaRainDataModel.getTM();
                if (TextUtils.isEmpty(tm)) {
                    tv_TM_time.setText("-");
                } else {
                    try {
                        // tm is parsed as yyyy-MM-dd HH:mm:ss. Characters 5–9 give the MM-dd part
                        // (held in year), and characters 11–12 give the end hour. A string shorter
                        // than 13 characters throws here and falls into the catch.
                        String year = tm.substring(5, 10);
                        String endHour = tm.substring(11, 13);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date currentTime = sdf.parse(tm);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(currentTime);
                        // The start hour is one hour before the end hour and is computed on the
                        // parsed time, so it wraps past midnight. An end hour of 08 shows
                        // "07时-08时", and 00 shows "23时-00时" while the MM-dd part is still taken
                        // from tm.
                        calendar.add(Calendar.HOUR, -1);
                        Date starttime = calendar.getTime();
                        String format = sdf.format(starttime);
                        String startHour = format.substring(11, 13);
                        tv_TM_time.setText("发生于：" + year + " " + startHour + "时-" + endHour + "时");
                    } catch (Exception e) {
                        // Both parse failures and short strings end here and show a dash instead
                        // of a partial time.
                        e.printStackTrace();
                        tv_TM_time.setText("-");
                    }
                }

            }
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Uses the same layout as group rows. Here viewBlock is set invisible, the name gets a
        // leading space, and the background and icons keep the layout's defaults.
        View view = this.layoutInflater.inflate(R.layout.item_area_subarea, null);


        // Declared final because the click listener below captures it to read the name when the
        // row is tapped.
        final Map<String, String> data = this.listChilds.get(groupPosition).get(childPosition);

        TextView tvName = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_childName);
        TextView tvAreaPrecipitation = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_areaPrecipitation);
        TextView tvTopStation = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_topStation);
        TextView tvTopPrecipitation = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_topPrecipitation);
        TextView tv_TM_time = YCViewHolder.get(view, R.id.tv_TM_time);
        View viewBlock = YCViewHolder.get(view, R.id.view_block);
        LinearLayout llLeft = YCViewHolder.get(view, R.id.ll_left);
        viewBlock.setVisibility(View.INVISIBLE);

        // 子类数据填充
        tvName.setText(" " + data.get(name));
        // Child values are shown exactly as stored in the map; unlike group rows, no "mm" is
        // appended.
        tvAreaPrecipitation.setText(data.get(areaPrecipitation));
        tvTopStation.setText(data.get(topStationName));
        tvTopPrecipitation.setText(data.get(topPrecipitation));

        final String qyidstr = data.get("qyid");
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AreaPrecipitationHydrographActivity.class);
                intent.putExtra("qyid", qyidstr);
                intent.putExtra("dataType", dataType);
                // Concatenating with an empty string always passes a String, so a missing name
                // arrives as the text "null".
                intent.putExtra("name", data.get("name") + "");
                mContext.startActivity(intent);
            }
        });
        if (isTime) {
            tv_TM_time.setVisibility(View.VISIBLE);
            // Uses the same hour-window logic as getGroupView, but the timestamp comes from the
            // map's TMTime entry. For example, a value whose time part is 14:00:00 shows
            // "13时-14时".
            String tm = data.get(TMTime);
            if (TextUtils.isEmpty(tm)) {
                tv_TM_time.setText("-");
            } else {
                try {
                    String year = tm.substring(5, 10);
                    String endHour = tm.substring(11, 13);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date currentTime = sdf.parse(tm);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentTime);
                    calendar.add(Calendar.HOUR, -1);
                    Date starttime = calendar.getTime();
                    String format = sdf.format(starttime);
                    String startHour = format.substring(11, 13);
                    tv_TM_time.setText("发生于：" + year + " " + startHour + "时-" + endHour + "时");
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_TM_time.setText("-");
                }
            }

        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

}
