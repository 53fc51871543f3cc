/*
 * Shows one station's stage–discharge relation as a chart and a table of points. onCreate reads
 * the station code and name from the launching Intent, then two chained requests run through
 * StationDetailManager: an existence check and, only after it succeeds, a fetch whose result is
 * read from the manager's zqRelationModel field. Only the first returned line is used. fillAdapter
 * must run before fillChart, because the chart is built from the listDataAll rows the adapter step
 * creates. Flow values times 100, truncated, form the shared key that links chart points back to
 * table rows through noteMap.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Model.StationDetail.LineModel;
import com.dalbevex.hydrology.Model.StationDetail.LineNodeModel;
import com.dalbevex.hydrology.Model.StationDetail.ZQRelationModel;
import com.dalbevex.hydrology.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.YcChart.Model.HGLineDesc;
import com.galbenia.YcChart.Model.NodeDataSet;
import com.galbenia.YcChart.MpCharManager;
import com.galbenia.YcChart.MpChart.MpChatData;
import com.galbenia.YcChart.ZQRelationMpCharManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 水位流量关系曲线
 */

public class ZQRelationCurveActivity extends BaseActivity {

    /**
     * Maps the string form of int(flow × 100) to its table row, so a tapped chart point can find
     * its row; rebuilt by fillAdapter, and when two rows truncate to the same key the later row
     * wins.
     */
    HashMap<String, LineNodeModel> noteMap = new HashMap<>();
    /**
     * Rows of the first line in server order; each row's index field equals its position here and
     * in the list view.
     */
    ArrayList<LineNodeModel> listDataAll = new ArrayList<>();
    StationDetailManager stationDetailManager;
    MyAdapter myAdapter;
    String STCD;
    String stationName;
    LinearLayout llChartContainer;
    ListView listView;
    TextView tvTopData1, tvTopData2, tvTopData3;
    ZQRelationMpCharManager mpCharManager;
    MpChatData mpChatData;//图表数据
    /**
     * Chart points keyed by flow × 100 as a long; the TreeMap keeps them in ascending flow order.
     */
    TreeMap<Long, NodeDataSet> dataMap;
    HashMap<String, HGLineDesc> hgLineDescMap;
    /**
     * Palette for chart lines; only the first colour is read, since a single line is described.
     */
    int[] lineColors;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zqrelation_curve);
        initUI();
        initData();
    }

    private void initUI() {
        Intent intent = getIntent();
        STCD = intent.getStringExtra("stationCode");
        stationName = intent.getStringExtra("stationName");
        initTitlebar(stationName + "水流关系", true);
        stationDetailManager = new StationDetailManager();

        lineColors = new int[]{
                res.getColor(R.color.theme_red),
                res.getColor(R.color.light_blue),
                res.getColor(R.color.theme_green),
                res.getColor(R.color.theme_orange),
                res.getColor(R.color.blue),
                res.getColor(R.color.titlebar_end_color),
                res.getColor(R.color.titlebar_start_color)
        };


        LinearLayout llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_ZQRelationCurveActivity_chartContainer);
        listView = (ListView) findViewById(R.id.ListView_ZQRelationCurveActivity_data);
        tvTopData1 = (TextView) findViewById(R.id.tv_top_data1);
        tvTopData2 = (TextView) findViewById(R.id.tv_top_data2);
        tvTopData3 = (TextView) findViewById(R.id.tv_top_data3);

        // The chart manager must exist before any data arrives, since fillChart calls setData on
        // it.
        mpCharManager = new ZQRelationMpCharManager(mActivity, llChartContainer);

    }

    private void initData() {
        getZQRLExist();
    }

    private void getZQRLExist() {
        // The dialog cannot be cancelled and is hidden only in the failure branch below or at the
        // end of getZQRLbySTCD, so every path through both requests has to hide it.
        progressShow("正在加载数据中", false);
        stationDetailManager.getZQRLExist(STCD, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The detail request is chained here so it runs only after the existence check
                // succeeds; the progress dialog stays up across both calls.
                getZQRLbySTCD();
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
                progressHide();
            }
        });
    }

    private void getZQRLbySTCD() {

        stationDetailManager.getZQRLbySTCD(STCD, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The callback carries no data; the result is taken from the manager's field once
                // success is reported.
                ZQRelationModel zqRelationModel = stationDetailManager.zqRelationModel;

                List<LineModel> lines = zqRelationModel.getLines();

                // With no lines neither the table nor the chart is built, and myAdapter stays
                // null.
                if (lines != null && lines.size() > 0) {
                    // Order matters: fillChart reads listDataAll, which fillAdapter has just
                    // rebuilt.
                    fillAdapter(lines);
                    fillChart(lines);
                }
                progressHide();
            }

            @Override
            public void onFailure(String errorMsg) {
                // A failed fetch only hides the dialog; unlike the existence check, no message is
                // shown.
                progressHide();
            }
        });
    }

    /**
     * 填充图表
     */
    private void fillChart(List<LineModel> lines) {
        // All chart containers are recreated on each call, so earlier points are dropped.
        dataMap = new TreeMap<>();
        hgLineDescMap = new HashMap<>();
        mpChatData = new MpChatData();

        if (lines != null && lines.size() > 0) {
            LineModel lineModel = lines.get(0);
            String bgtm = lineModel.getBGTM();
            if (listDataAll != null && listDataAll.size() > 0) {

                for (LineNodeModel node : listDataAll) {
                    String q = node.getQ();
                    String z = node.getZ();

                    // A missing or unparsable value stays 0.0, so such a node is plotted at flow
                    // key 0 or at level 0.
                    Double Q = 0.0;
                    Double Z = 0.0;
                    if (!TextUtils.isEmpty(q)) {
                        try {
                            Q = Double.valueOf(q);
                            // Scaling by 100 keeps two decimals of flow when the key is truncated
                            // to a long; a flow of 3.5 becomes 350.0 and key 350, the same key
                            // fillAdapter puts in noteMap.
                            Q = Q * 100;
                        } catch (Exception e) {

                        }
                    }
                    if (!TextUtils.isEmpty(z)) {
                        try {
                            Z = Double.valueOf(z);
                        } catch (Exception e) {

                        }
                    }

                    // Nodes whose scaled flows truncate to the same key share one entry, and the
                    // later node's level overwrites the earlier one under the same data key.
                    NodeDataSet nodeDataSet = dataMap.get(Q.longValue());
                    if (nodeDataSet == null) {
                        nodeDataSet = new NodeDataSet();
                    }
                    HashMap<String, Double> nodeTypeMap = nodeDataSet.nodeTypeMap;
                    if (nodeTypeMap == null) {
                        nodeTypeMap = new HashMap<>();
                    }
                    // The data key ties this value to the line description built below, which uses
                    // the same Z plus BGTM string.
                    nodeTypeMap.put("Z" + bgtm, Z);
                    nodeDataSet.nodeTypeMap = nodeTypeMap;

                    dataMap.put(Q.longValue(), nodeDataSet);
                }
            }
        }

        // 水位曲线说明
        if (lines != null && lines.size() > 0) {
            String bgtm = lines.get(0).getBGTM();
            // One water-level line is described, drawn in the first palette colour.
            int lineColor = lineColors[0];
            HGLineDesc ZhgLineDesc = new HGLineDesc();
            ZhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Z;
            ZhgLineDesc.color = lineColor;
            ZhgLineDesc.dataKey = "Z" + bgtm;
            hgLineDescMap.put(ZhgLineDesc.dataKey, ZhgLineDesc);
        }

        mpChatData.dataMap = dataMap;
        mpChatData.hgLineDescMap = hgLineDescMap;

        mpCharManager.setData(mpChatData);
        mpCharManager.setOnChartSelectedListener(new MyOnChartSelectedListener());
    }

    class MyOnChartSelectedListener implements MpCharManager.OnChartSelectedListener {
        @Override
        public void onValueSelected(Entry e, Highlight h) {

            // The x value is the flow × 100 key, so truncating it to int yields the noteMap key;
            // for the 3.5 example x is 350 and the lookup uses "350".
            float x = e.getX();//流量乘以100
            float y = e.getY();

            Double xd = Double.valueOf(x);
            int Xint = xd.intValue();

            LineNodeModel lineNodeModel = noteMap.get("" + Xint);
            // Points with no matching row, such as those from unparsable flow text, are ignored.
            if (lineNodeModel == null) {
                return;
            }
            int index = lineNodeModel.index;

            fillTopData(lineNodeModel);

            // The highlight is stored first, then the list scrolls to the row and
            // notifyDataSetInvalidated makes every visible row redraw with the new highlight.
            myAdapter.setSelectItem(index);
            listView.setSelection(index);
            myAdapter.notifyDataSetInvalidated();

        }
    }

    private void fillTopData(LineNodeModel lineNodeModel) {

        String bgtm = lineNodeModel.getBgtm();
        String z = lineNodeModel.getZ();
        String q = lineNodeModel.getQ();

        if (!TextUtils.isEmpty(bgtm)) {
            // Only the first 16 characters of the time are shown; shorter values are shown whole
            // and an empty one as a dash.
            if (bgtm.length() > 16) {
                tvTopData1.setText(bgtm.substring(0, 16));
            } else {
                tvTopData1.setText(bgtm);
            }
        } else {
            tvTopData1.setText("-");
        }
        tvTopData2.setText(TextUtils.isEmpty(z) ? " - " : z);
        tvTopData3.setText(TextUtils.isEmpty(q) ? " - " : q);
    }


    /**
     * 填充适配器
     */
    private void fillAdapter(List<LineModel> lines) {
        // Both collections are recreated, so the chart key map and the row list always describe
        // the same fetch.
        noteMap = new HashMap<>();
        listDataAll = new ArrayList<>();

        if (lines != null && lines.size() > 0) {
            LineModel line = lines.get(0);
            String bgtm = line.getBGTM();
            List<LineNodeModel> nodes = line.getNodes();

            if (nodes != null && lines.size() > 0) {
                for (int i = 0; i < nodes.size(); i++) {
                    LineNodeModel lineNode = nodes.get(i);

                    String q = lineNode.getQ();

                    // Each node is copied into a new model carrying the line's BGTM and its
                    // position, which chart selection later uses to highlight and scroll to the
                    // row.
                    LineNodeModel model = new LineNodeModel();
                    model.setPTNO(lineNode.getPTNO());
                    model.setQ(q);
                    model.setZ(lineNode.getZ());
                    model.setBgtm(bgtm);
                    model.index = i;
                    listDataAll.add(model);

                    // The first row fills the header before any point is selected.
                    if (i == 0) {
                        fillTopData(model);
                    }
                    try {
                        Double Q = Double.valueOf(q);
                        // Same flow × 100 truncation as fillChart; when the flow text is missing
                        // or not a number the row is still listed but gets no noteMap entry and
                        // cannot be reached from the chart.
                        int QInt = Double.valueOf(Q * 100).intValue();
                        noteMap.put(String.valueOf(QInt), model);
                    } catch (Exception e) {

                    }

                }
            }
        }

        // A new adapter is made per fetch and shares the same list object as listDataAll.
        myAdapter = new MyAdapter(mActivity, listDataAll);
        listView.setAdapter(myAdapter);
    }

    class MyAdapter extends BaseAdapter {
        private ArrayList<LineNodeModel> nodes;
        private Activity mActivity;
        /**
         * Position of the highlighted row, -1 for none; setSelectItem alone does not repaint.
         */
        private int selectItem = -1;

        public MyAdapter(Activity mActivity, ArrayList<LineNodeModel> nodes) {
            this.mActivity = mActivity;
            this.nodes = nodes;
        }

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call; convertView is never reused.
            View view = View.inflate(mActivity, R.layout.item_stationzqfragment_river, null);
            TextView tvTime = (TextView) YCViewHolder.get(view, R.id.TextView_StationZQFragment_riverListView_time);
            TextView tvNo = (TextView) YCViewHolder.get(view, R.id.TextView_StationZQFragment_riverListView_level);
            TextView tvZ = (TextView) YCViewHolder.get(view, R.id.TextView_StationZQFragment_riverListView_flow);
            TextView tvQ = (TextView) YCViewHolder.get(view, R.id.TextView_StationZQFragment_riverListView_potential);
            TextView tvClff = (TextView) YCViewHolder.get(view, R.id.TextView_StationZQFragment_riverListView_clff);

            // The time and clff columns are hidden, leaving point number, level and flow.
            tvTime.setVisibility(View.GONE);
            tvClff.setVisibility(View.GONE);

            LineNodeModel lineNodeModel = nodes.get(position);

            String ptno = lineNodeModel.getPTNO();
            String q = lineNodeModel.getQ();
            String z = lineNodeModel.getZ();

            tvNo.setText(ptno != null ? "" + ptno : "-");
            tvZ.setText(TextUtils.isEmpty(z) ? "-" : z);
            tvQ.setText(TextUtils.isEmpty(q) ? "-" : q);

            int bgColor;
            // Even rows get a faint translucent black and odd rows stay transparent, giving
            // stripes; the selected row's theme blue overrides either.
            if (position % 2 == 0) {
                bgColor = Color.parseColor("#08000000");
            } else {
                bgColor = Color.parseColor("#00000000");
            }
            if (position == selectItem) {
                view.setBackgroundColor(res.getColor(R.color.theme_blue));
            } else {
                view.setBackgroundColor(bgColor);
            }

            return view;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }
    }
}
