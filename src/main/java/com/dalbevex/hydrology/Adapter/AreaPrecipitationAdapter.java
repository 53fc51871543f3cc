/*
 * Feeds an ExpandableListView with area precipitation rows. Each group is a plain title string,
 * and each child is a map of display strings keyed by the constants declared here. The list view
 * asks for sizes through getGroupCount and getChildrenCount. It then builds each row with
 * getGroupView or getChildView, which inflate a layout and copy strings straight into its
 * TextViews. Group titles and child lists are matched by index, so the two lists given to the
 * constructor must line up position for position. Child rows also show a divider after the last
 * child of a group, and a marker when the map flags further children.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 面雨量查询 ExpandableListAdapter
 *
 */

public class AreaPrecipitationAdapter implements ExpandableListAdapter {
    Context mContext; // 全局 Context interface
    LayoutInflater layoutInflater;// 渲染 group 和 child element 的 layout

    /**
     * One title per group. Its index must match the index of that group's child list in
     * listChilds, because both lists are read with the same groupPosition.
     */
    List<String> listGroup; // 父类名称
    /**
     * Children per group. Each child is a map from the key constants below to display strings, and
     * those strings are shown exactly as stored, with no unit added.
     */
    List<List<Map<String, String>>> listChilds; // 父类标签下子类

    /**
     * Stores references to the caller's lists rather than copies, so getGroupCount,
     * getChildrenCount and the view methods always read the caller's current contents.
     */
    public AreaPrecipitationAdapter(Context context, List<String> listGroup, List<List<Map<String, String>>> listChilds) {
        super();

        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(this.mContext);

        this.listGroup = listGroup;
        this.listChilds = listChilds;
    }

    // key
    public static final String qyid = "qyid";
    /**
     * Keys into each child map. getChildView reads name, areaPrecipitation, topStationName,
     * topPrecipitation and hasChild, and a key that is absent yields null for that field.
     */
    public static final String name = "name";
    public static final String areaPrecipitation = "areaPrecipitation";
    public static final String topStationName = "topStationName";
    public static final String topPrecipitation = "topPrecipitation";
    public static final String hasChild = "hasChild";
    public static final String TMTime = "TMTime";

    /**
     * 测试数据
     */
    private void testData() {
        this.listGroup = new ArrayList<String>();
        this.listChilds = new ArrayList<List<Map<String, String>>>();

        // 分组
        this.listGroup.add("长江上游");
        this.listGroup.add("长江中游");
        this.listGroup.add("长江下游");

        // group child
        /* 长江上游 - Start */
        ArrayList<Map<String, String>> testGroupChild = new ArrayList<Map<String, String>>();

        Map<String, String> testData = new HashMap<String, String>();
        testData.put(name, "金沙江");
        testData.put(areaPrecipitation, "0.30mm");
        testData.put(topStationName, "新文");
        testData.put(topPrecipitation, "13.50mm");
        testGroupChild.add(testData);

        Map<String, String> testData1 = new HashMap<String, String>();
        testData1.put(name, "岷江　");
        testData1.put(areaPrecipitation, "0.54mm");
        testData1.put(topStationName, "炳灵");
        testData1.put(topPrecipitation, "13.50mm");
        testGroupChild.add(testData1);

        Map<String, String> testData2 = new HashMap<String, String>();
        testData2.put(name, "屏山-寸滩区间");
        testData2.put(areaPrecipitation, "0.54mm");
        testData2.put(topStationName, "炳灵");
        testData2.put(topPrecipitation, "13.50mm");
        testGroupChild.add(testData2);

        this.listChilds.add(testGroupChild);

        /* 长江上游 - END */

        /* 长江中游 - Start */
        ArrayList<Map<String, String>> testGroupChild1 = new ArrayList<Map<String, String>>();

        Map<String, String> testData3 = new HashMap<String, String>();
        testData3.put(name, "清江　");
        testData3.put(areaPrecipitation, "0.00mm");
        testData3.put(topStationName, "XXX");
        testData3.put(topPrecipitation, "00.00mm");
        testGroupChild1.add(testData3);

        Map<String, String> testData4 = new HashMap<String, String>();
        testData4.put(name, "汉江　");
        testData4.put(areaPrecipitation, "0.00mm");
        testData4.put(topStationName, "XXX");
        testData4.put(topPrecipitation, "00.00mm");
        testGroupChild1.add(testData4);

        this.listChilds.add(testGroupChild1);

        /* 长江中游 - END */

        /* 长江下游 - Start */
        ArrayList<Map<String, String>> testGroupChild2 = new ArrayList<Map<String, String>>();

        Map<String, String> testData5 = new HashMap<String, String>();
        testData5.put(name, "长下干");
        testData5.put(areaPrecipitation, "0.00mm");
        testData5.put(topStationName, "XXX");
        testData5.put(topPrecipitation, "00.00mm");
        testGroupChild2.add(testData5);

        this.listChilds.add(testGroupChild2);

        /* 长江下游 - END */

    }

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
        // Indexes listChilds by the group position, so listChilds needs at least as many entries
        // as listGroup, or expanding a trailing group throws IndexOutOfBoundsException.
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
        // Ids are the positions themselves. Child ids restart at 0 in every group, so a child id
        // is unique only together with its group.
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
        // A fresh row is inflated on every call without a parent, and convertView is not reused,
        // so the title is always set from scratch.
        View view = this.layoutInflater.inflate(R.layout.item_areaprecipitation_group, null);
        TextView tvTitle = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_groupName);
        tvTitle.setText(this.listGroup.get(groupPosition));

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Uses the same two indexes the list view passes in. A child index past the end of that
        // group's list throws IndexOutOfBoundsException.
        View view = this.layoutInflater.inflate(R.layout.item_areaprecipitation_child, null);

        Map<String, String> data = this.listChilds.get(groupPosition).get(childPosition);

        TextView tvName = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_childName);
        TextView tvAreaPrecipitation = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_areaPrecipitation);
        TextView tvTopStation = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_topStation);
        TextView tvTopPrecipitation = YCViewHolder.get(view, R.id.TextView_AreaPrecipitationActivity_topPrecipitation);
        View vDivider = YCViewHolder.get(view, R.id.View_AreaPrecipitationActivity_childDivider);
        View vHasChild = YCViewHolder.get(view, R.id.View_AreaPrecipitationActivity_hasChild); // 是否有child标签

        // divider
        if (true == isLastChild) {
            vDivider.setVisibility(View.VISIBLE);
        } else {
            vDivider.setVisibility(View.GONE);
        }

        // 子类数据填充
        tvName.setText(data.get(name));
        tvAreaPrecipitation.setText(data.get(areaPrecipitation));
        tvTopStation.setText(data.get(topStationName));
        tvTopPrecipitation.setText(data.get(topPrecipitation));

        // 是否有child
        String hasC = data.get(hasChild);
        // Only the exact lowercase string "true" shows the marker. A missing key, "TRUE" or any
        // other value hides it with INVISIBLE, which keeps its space so the row's columns stay
        // aligned.
        if (!YCTool.isStringNull(hasC) && hasC.equals("true")) {
            vHasChild.setVisibility(View.VISIBLE);
        } else {
            vHasChild.setVisibility(View.INVISIBLE);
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
