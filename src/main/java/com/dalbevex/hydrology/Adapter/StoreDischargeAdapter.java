/*
 * Builds an expandable list that groups reservoir stations under river names and shows each
 * station's level, inflow, outflow and storage against its dead, flood-limit and normal
 * thresholds. The constructor runs processData once. It turns the parallel riverName and
 * stationCode lists into listGroup and listData, and turns the RiverWDFModel into a name-to-value
 * map with an optional title. No other method changes these, so the shown data is fixed for the
 * adapter's life. getGroupView reads listGroup and the map, getChildView reads listData, and both
 * paint rows with the colors loaded in the constructor.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StoreDischargeActivity;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.RiverWDFModel;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFSRB;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreDischargeAdapter implements ExpandableListAdapter {

    /**
     * 分组map所用的关键字.
     */
    public static final String NAME = "name";

    /**
     * View：分组布局.
     */
    LayoutInflater layoutInflater;
    /**
     * 上下文.
     */
    Context mContext;
    /**
     * 颜色值
     */
    Resources res;
    /**
     * Text colors are resolved once in the constructor, so setTextColor can return them per row
     * without touching resources.
     */
    int colorTextBlack;
    int colorTextRed;
    int colorTextGreen;

    int index = 0;
    /**
     * 为0时显示死水位、死库容、正常蓄水位和正常蓄水量
     */
    int displayMode;
    /**
     * 分组名称列表
     */
    public List<String> riverName;
    /**
     * 每个分组的站码列表
     */
    public List<List<String>> stationCode;
    /**
     * Group 列表
     */
    List<String> listGroup;
    /**
     * Child rows per group, in the same index order as listGroup; built only by processData.
     */
    List<List<IndexFragmentItemModel>> listData;
    /**
     * Maps a river system name to its storage value string; getGroupView looks each group name up
     * here.
     */
    HashMap<String, String> RiverWDFMap = new HashMap<String, String>();
    /**
     * Title taken from the RiverWDFModel; when non-empty it replaces the default group title text.
     */
    String RiverWDFTitle;

    /**
     * 蓄泄水情分组列表的适配器.
     *
     * @param context  上下文.
     * @param data     站码对应的站点信息.
     * @param riverWDF 各水系需蓄水量.
     * @param mIndex
     * @param mDisPlay 显示模式.
     * @param rvnm     分组名称列表.
     * @param stcd     每个分组的站码列表.
     */
    public StoreDischargeAdapter(Context context, Map<String, IndexFragmentItemModel> data,
                                 RiverWDFModel riverWDF, int mIndex, int mDisPlay, List<String> rvnm, List<List<String>> stcd) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.index = mIndex;
        this.displayMode = mDisPlay;
        this.riverName = rvnm;
        this.stationCode = stcd;
        res = mContext.getResources();
        // The colors are loaded before processData so every field is ready before the list asks
        // for its first view.
        colorTextBlack = res.getColor(R.color.text_black);
        colorTextRed = res.getColor(R.color.text_red);
        colorTextGreen = res.getColor(R.color.text_green);
        // 处理数据
        processData(data, riverWDF);
    }

    /**
     * Inflates a new group row on each call and ignores convertView, so nothing from an earlier
     * row carries over.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // 获得View
        convertView = layoutInflater.inflate(
                R.layout.layout_store_discharge_block, null);

        // 分组展开/关闭按钮
        View icon = YCViewHolder.get(convertView,
                R.id.View_LayoutStoreDischargeBlock_icon);
        // The arrow follows the expanded state: up when the group is open, down when it is closed.
        int iconImage = isExpanded ? R.drawable.icon_expand_up
                : R.drawable.icon_expand_down;
        icon.setBackgroundResource(iconImage);

        // 水系名
        TextView textView = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_LayoutStoreDischargeBlock_text);

        TextView tvWDFTitle = (TextView) YCViewHolder.get(convertView,
                R.id.tv_title1);
        TextView tvWDFValue = (TextView) YCViewHolder.get(convertView,
                R.id.tv_title2);
        // 河名
        String rvnm = listGroup.get(groupPosition);
        // The group's value comes from RiverWDFMap by its river name; a name with no entry, or an
        // empty value, shows "-".
        String WDF = RiverWDFMap.get(rvnm);
        textView.setText(rvnm);
        if (TextUtils.isEmpty(WDF))
            WDF = "-";
        tvWDFValue.setText(WDF);

        // The default title is set first so a null or empty RiverWDFTitle still leaves a label.
        tvWDFTitle.setText("本水系需蓄水量");

        if (!TextUtils.isEmpty(RiverWDFTitle)) {
            // Every "${w}" token is removed from the title, so "A${w}B" is shown as "AB".
            String title = RiverWDFTitle.replace("${w}", "");
            tvWDFTitle.setText(title);
        }

        return convertView;
    }

    /**
     * Inflates a fresh row for listData[groupPosition][childPosition] and fills in the current
     * readings. When the station has a ReservoirFCCHB record, it also fills each threshold with
     * its gap from the current value in parentheses.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // 获得View
        convertView = layoutInflater.inflate(R.layout.item_store_discharge,
                null);

        // groupPosition and childPosition index the lists that processData built, so they follow
        // the riverName and stationCode order.
        IndexFragmentItemModel item = listData.get(groupPosition).get(
                childPosition);
        LinearLayout deadZ_LinearLayout = (LinearLayout) YCViewHolder.get(
                convertView,
                R.id.LinearLayout_StoreDischargeItem_deadZ);
        LinearLayout deadW_LinearLayout = (LinearLayout) YCViewHolder.get(
                convertView,
                R.id.LinearLayout_StoreDischargeItem_deadW);
        LinearLayout normalZ_LinearLayout = (LinearLayout) YCViewHolder.get(
                convertView,
                R.id.LinearLayout_StoreDischargeItem_normalZ);
        LinearLayout normalW_LinearLayout = (LinearLayout) YCViewHolder.get(
                convertView,
                R.id.LinearLayout_StoreDischargeItem_normalW);

        // In displayMode 0 the dead-level, dead-storage, normal-level and normal-storage rows and
        // the divider are shown. Any other mode makes them GONE, so they take no space.
        deadZ_LinearLayout.setVisibility(displayMode == StoreDischargeActivity.MODE_STORE ? View.VISIBLE
                : View.GONE);
        deadW_LinearLayout.setVisibility(displayMode == StoreDischargeActivity.MODE_STORE ? View.VISIBLE
                : View.GONE);
        normalZ_LinearLayout.setVisibility(displayMode == StoreDischargeActivity.MODE_STORE ? View.VISIBLE
                : View.GONE);
        normalW_LinearLayout.setVisibility(displayMode == StoreDischargeActivity.MODE_STORE ? View.VISIBLE
                : View.GONE);

        View view = YCViewHolder.get(convertView,
                R.id.View_StoreDischargeItem_divider);
        view.setVisibility(displayMode == StoreDischargeActivity.MODE_STORE ? View.VISIBLE : View.GONE);

        // 站点名
        TextView stationName = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_stationName);
        // 河名
        TextView riverName = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_riverName);
        // 库水位
        TextView Z = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_Z);
        // 入库流量
        TextView Q1 = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_Q1);
        // 出库流量
        TextView Q2 = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_Q2);
        // 蓄量
        TextView W = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_W);
        // 距汛限水位
        TextView distanceFloodZ = (TextView) YCViewHolder
                .get(convertView,
                        R.id.TextView_StoreDischargeItem_distanceFloodZ);
        // 汛限水位
        TextView floodZ = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_floodZ);
        // 距正常蓄水位
        TextView distanceNormalZ = (TextView) YCViewHolder
                .get(convertView,
                        R.id.TextView_StoreDischargeItem_distanceNormalZ);
        // 正常蓄水位
        TextView normalZ = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_normalZ);
        // 距死水位
        TextView distanceDeadZ = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_distanceDeadZ);
        // 死水位
        TextView deadZ = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_deadZ);

        // 距汛限蓄量
        TextView distanceFloodW = (TextView) YCViewHolder
                .get(convertView,
                        R.id.TextView_StoreDischargeItem_distanceFloodW);
        // 汛限蓄量
        TextView floodW = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_floodW);
        // 距正常蓄水量
        TextView distanceNormalW = (TextView) YCViewHolder
                .get(convertView,
                        R.id.TextView_StoreDischargeItem_distanceNormalW);
        // 正常蓄水量
        TextView normalW = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_normalW);
        // 距死水量
        TextView distanceDeadW = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_distanceDeadW);
        // 死水蓄量
        TextView deadW = (TextView) YCViewHolder.get(convertView,
                R.id.TextView_StoreDischargeItem_deadW);



        // 站点名
        String STNM = item.getSTNM();
        // A null-like station name shows as empty, while a null-like river name shows "-".
        if (YCTool.isStringNull(STNM))
            STNM = "";
        stationName.setText(STNM);

        // 河名
        String RVNM = item.getRVNM();
        if (YCTool.isStringNull(RVNM))
            RVNM = "-";
        riverName.setText(RVNM);

        // 库水位
        Double RZ = item.getRZ();
        // BaseData formats the raw readings, with separate formatters for level (getZ), flow
        // (getQ) and storage (getW).
        Z.setText(BaseData.getZ(RZ));

        // 入库流量
        Double INQ = item.getINQ();
        Q1.setText(BaseData.getQ(INQ));

        // 出库流量
        Double OTQ = item.getOTQ();
        Q2.setText(BaseData.getQ(OTQ));

        // 蓄水量
        Double totalW = item.getW();
        W.setText(BaseData.getW(totalW));

        ReservoirFCCHB fcchb = item.getRsvrFcchb();
        item.getRsvrFsrbs();
        // Without a ReservoirFCCHB record, all threshold and distance fields keep the text from
        // the layout.
        if (fcchb != null) {
            Double DDZ = fcchb.getDDZ(); // 死水位
            deadZ.setText(BaseData.getZ(DDZ));

            // The distance is the current value minus the threshold. For example, RZ 102.5 and DDZ
            // 100.0 give 2.5, which is shown in parentheses and colored red because it is above
            // zero.
            Double distanceDead = getDifference(RZ, DDZ);
            distanceDeadZ.setText(addParentheses(BaseData.getZ(distanceDead)));
            distanceDeadZ.setTextColor(setTextColor(distanceDead));

            Double DDPC = fcchb.getDDCP(); //死库容
            deadW.setText(BaseData.getW(DDPC));

            Double distanceDeadP = getDifference(totalW, DDPC);
            distanceDeadW.setText(addParentheses(BaseData.getW(distanceDeadP)));
            distanceDeadW.setTextColor(setTextColor(distanceDeadP));

            // Flood-limit level and storage come from getNearestFSRB, not from the FCCHB record.
            ReservoirFSRB fsrb = item.getNearestFSRB();
            Double FSLTDZ = fsrb.getFSLTDZ(); //汛限水位
            floodZ.setText(BaseData.getZ(FSLTDZ));

            Double distanceFlood = getDifference(RZ, FSLTDZ);
            distanceFloodZ.setText(addParentheses(BaseData.getZ(distanceFlood)));
            distanceFloodZ.setTextColor(setTextColor(distanceFlood));

            Double FSLTDW = fsrb.getFSLTDW(); //汛限蓄量
            floodW.setText(BaseData.getW(FSLTDW));

            Double distanceFloodW1 = getDifference(totalW, FSLTDW);
            distanceFloodW.setText(addParentheses(BaseData.getW(distanceFloodW1)));
            distanceFloodW.setTextColor(setTextColor(distanceFloodW1));

            Double NORMZ = fcchb.getNORMZ(); //正常蓄水位
            normalZ.setText(BaseData.getZ(NORMZ));

            Double distanceNormalZ_ = getDifference(RZ, NORMZ);
            distanceNormalZ.setText(addParentheses(BaseData.getZ(distanceNormalZ_)));
            distanceNormalZ.setTextColor(setTextColor(distanceNormalZ_));

            // Normal storage is read from the item itself, while the normal level comes from
            // fcchb.
            Double NORMW = item.getRsvrNORMW(); //正常蓄水量
            normalW.setText(BaseData.getW(NORMW));

            Double distanceNormalW_ = getDifference(totalW, NORMW);
            distanceNormalW.setText(addParentheses(BaseData.getW(distanceNormalW_)));
            distanceNormalW.setTextColor(setTextColor(distanceNormalW_));
        }
        return convertView;
    }

    /**
     * riverName and stationCode are parallel: entry i of stationCode holds the station codes for
     * group i, so stationCode needs at least as many entries as riverName. Each code is looked up
     * in data and added in list order.
     */
    private void processData(Map<String, IndexFragmentItemModel> data,
                             RiverWDFModel riverWDF) {
        listGroup = new ArrayList<String>();
        listData = new ArrayList<List<IndexFragmentItemModel>>();

        if (riverName != null && riverName.size() > 0) {
            for (int i = 0; i < riverName.size(); i++) {
                // 分组
                listGroup.add(riverName.get(i));
                // 河名对应站点list
                List<String> series = stationCode.get(i);
                // 子列表
                List<IndexFragmentItemModel> childList = new ArrayList<IndexFragmentItemModel>();
                if (series != null && series.size() > 0) {
                    String STCD;
                    for (int j = 0; j < series.size(); j++) {
                        // 站码
                        STCD = series.get(j);
                        // 站信息
                        IndexFragmentItemModel item = data.get(STCD);
                        // 添加子列表项
                        childList.add(item);
                    }
                }
                // A group with no codes still gets an empty child list, so listData indices stay
                // aligned with listGroup.
                listData.add(childList);
            }

        }

        // The map is rebuilt here. With a null riverWDF it stays empty and RiverWDFTitle stays
        // unset, so every group shows "-" under the default title.
        RiverWDFMap = new HashMap<String, String>();
        if (riverWDF != null) {
            List<RiverWDFModel.RvsModel> rvs = riverWDF.RVS;
            RiverWDFTitle = riverWDF.TITLE;
            for (int i = 0; i < rvs.size(); i++) {
                RiverWDFModel.RvsModel rvs_ = rvs.get(i);
                String HNNM = rvs_.HNNM;
                String W = rvs_.W;
                // A repeated HNNM keeps the last W seen for it.
                RiverWDFMap.put(HNNM, W);
            }
        }
    }

    /**
     * Wraps the formatted text as-is, e.g. "2.5" becomes "(2.5)".
     */
    private String addParentheses(String stri) {
        return "(" + stri + ")";
    }

    /**
     * Returns wl minus pw, or null when either side is null, so a missing reading or threshold
     * gives no distance instead of failing on unboxing.
     */
    private Double getDifference(Double wl, Double pw) {
        Double difference = null;
        if (wl != null && pw != null)
            difference = wl - pw;
        return difference;
    }

    /**
     * Picks the distance color: black for null, green when the value is zero or below, red when
     * above. For example, -0.3 and 0.0 are green and 1.2 is red.
     */
    private int setTextColor(Double data) {
        if (data == null)
            return colorTextBlack;
        return data <= 0 ? colorTextGreen : colorTextRed;
    }

    /**
     * Observers are not stored, so the list is never notified of changes; the content is only what
     * processData built in the constructor.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * The group count is the number of river names, and zero when riverName was null or empty.
     */
    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listData.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are positions: a group's id is its groupPosition and a child's id is its childPosition
     * within the group.
     */
    @Override
    public long getGroupId(int groupPosition) {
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
