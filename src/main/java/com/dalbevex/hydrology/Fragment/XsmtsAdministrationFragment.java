/*
 * Shows a grouped table of cross-section counts, with one list row per group that can be expanded
 * or collapsed. The "statue" argument picks request type 1 or 2. initData asks XsmtManager for
 * counts, optionally filtered by a time string, and on success builds a fresh MyAdapter over the
 * returned groups. The column titles are kept in a field because every group row redraws its own
 * header from them. Each group row holds a summary line, a header of column titles, and one
 * clickable row per record; tapping a record opens XsmtsDetailActivity. The expand/collapse state
 * is stored on each group model, so it survives list redraws.
 */
package com.dalbevex.hydrology.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.XsmtsDetailActivity;
import com.dalbevex.hydrology.Manager.XsmtManager;
import com.dalbevex.hydrology.Model.xsmts.CountDefGroup;
import com.dalbevex.hydrology.Model.xsmts.GroupinfoModel;
import com.dalbevex.hydrology.Model.xsmts.RecordModel;
import com.dalbevex.hydrology.Model.xsmts.XsmtsCountModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragmentNew;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;

public class XsmtsAdministrationFragment extends BaseFragmentNew {

    Activity mActivity;
    ListView lvList;

    XsmtManager manager;
    MyAdapter myAdapter;
    ArrayList<String> columns;
    /**
     * Request mode from the fragment arguments: 1 selects count type 1, and any other value
     * selects type 2.
     */
    int statue = 1;

    /**
     * Public so the host can read it. Shown code only clears it, to empty, when a request fails;
     * success leaves it unchanged.
     */
    public String requestTime;

    @Override
    protected int setContentView() {
        return R.layout.fragment_xsmts_administration;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initData("");
    }

    @Override
    protected void initUI() {
        // getArguments() must be non-null. If the key is missing, getInt returns 0, which initData
        // treats as type 2.
        statue = getArguments().getInt("statue");
        manager = new XsmtManager();
        mActivity = getActivity();
        lvList = (ListView) view.findViewById(R.id.lv_XsmtsAdministrationFragment_list);
    }

    /**
     * Public so the host can reload the counts for a given time; onActivityCreated first calls it
     * with an empty time.
     */
    public void initData(String time) {
        if (statue == 1) {
            XSMTSCount(1, time);
        } else {
            XSMTSCount(2, time);
        }
    }

    private void XSMTSCount(int type, String time) {
        manager.xSMTSCount(type, time, new ViewCallBack() {
            @Override
            public void onSuccess() {
                XsmtsCountModel xsmtsCountModel = manager.xsmtsCountModel;
                fillUI(xsmtsCountModel);
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
                requestTime = "";
            }
        });
    }


    private void fillUI(XsmtsCountModel xsmtsCountModel) {
        ArrayList<CountDefGroup> groups = xsmtsCountModel.groups;
        // Stored in a field because MyAdapter.getView reads it to build the header of every group
        // row. Each successful load swaps in a new adapter rather than updating the old one.
        columns = xsmtsCountModel.columns;
        myAdapter = new MyAdapter(groups);
        lvList.setAdapter(myAdapter);

    }


    //填充标题数据
    private void setTableData(ArrayList<String> columns, LinearLayout llTitleLayout) {
        // Clearing first keeps the header from repeating if the same layout is filled again.
        llTitleLayout.removeAllViews();
        if (columns != null && columns.size() > 0) {
            for (int i = 0; i < columns.size(); i++) {
                String lable = columns.get(i);

                TextView textView = newFormItem(i, lable, 1, "");
                llTitleLayout.addView(textView);
            }
        }
    }

    //新建view  type: 1标题 2内容
    private TextView newFormItem(int index, String text, int type, String ismts) {
        int textSize = 12;
        int width = 0;
        int height = 40;
        int textColor = R.color.black;


        if (type == 1) {
            textSize = 13;
        } else if (type == 2) {
            height = 45;
            if ("0".equals(ismts)) {
                textColor = R.color.theme_red;
            } else {
                switch (index) {
                    case 0:
                        textColor = R.color.theme_blue;
                        break;
                    case 1:
                        textColor = R.color.text_black;
                        break;
                }
            }
        }

        DisplayUtil displayUtil = new DisplayUtil(mActivity);
        TextView textView = new TextView(mActivity);
        textView.setTextSize(textSize);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getResources().getColor(textColor));
        textView.setText(" - ");
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setHeight(displayUtil.dip2px(height));
        textView.setWidth(displayUtil.dip2px(width));
        LinearLayout.LayoutParams myTVParams = new LinearLayout.LayoutParams(displayUtil.dip2px(width), displayUtil.dip2px(height), 1.0f);
        myTVParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(myTVParams);
        textView.setGravity(Gravity.CENTER);
        // A null or empty value shows " - " so the cell never collapses to blank.
        textView.setText(TextUtils.isEmpty(text) ? " - " : text);
        if (type == 1) {
            textView.getPaint().setFakeBoldText(true);
        }
        return textView;
    }

    /**
     * Holds the group and its list position so the shared click handler knows which group to
     * toggle and where to scroll.
     */
    class MyOnClickListener implements View.OnClickListener {

        CountDefGroup countDefGroup;
        int postion;

        public MyOnClickListener(CountDefGroup countDefGroup, int postion) {
            this.countDefGroup = countDefGroup;
            this.postion = postion;
        }

        @Override
        public void onClick(View view) {
            // The flag lives on the model, not the view, because getView rebuilds every row from
            // the model on each refresh.
            if (countDefGroup.isShow) {
                countDefGroup.isShow = false;
            } else {
                countDefGroup.isShow = true;
            }
            myAdapter.notifyDataSetChanged();
            // Brings the toggled group to the top of the list, animated over 200 ms.
            lvList.smoothScrollToPositionFromTop(postion, 0, 200);
        }
    }


    class MyAdapter extends BaseAdapter {
        ArrayList<CountDefGroup> groups;

        public MyAdapter(ArrayList<CountDefGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the group object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int postion, View convertView, ViewGroup viewGroup) {

            // A new row view is inflated on every call and convertView is never reused. So the
            // header, summary and record rows are built from scratch each time, and
            // ll_content_layout never needs clearing.
            View itemView = (LinearLayout) View.inflate(mActivity, R.layout.item_list_xsmts_count, null);

            LinearLayout ll_title_layout = (LinearLayout) YCViewHolder.get(itemView, R.id.ll_title_layout);
            LinearLayout ll_content_layout = (LinearLayout) YCViewHolder.get(itemView, R.id.ll_content_layout);
            LinearLayout ll_show = (LinearLayout) YCViewHolder.get(itemView, R.id.ll_show);

            TextView tv_text0 = (TextView) YCViewHolder.get(itemView, R.id.tv_text0);
            TextView tv_text1 = (TextView) YCViewHolder.get(itemView, R.id.tv_text1);
            TextView tv_text2 = (TextView) YCViewHolder.get(itemView, R.id.tv_text2);
            TextView tv_show = (TextView) YCViewHolder.get(itemView, R.id.tv_show);

            if (columns != null && columns.size() > 0) {
                setTableData(columns, ll_title_layout);
            }

            final CountDefGroup countDefGroup = groups.get(postion);
            GroupinfoModel groupinfo = countDefGroup.groupinfo;
            if (groupinfo != null) {
                String gnm = groupinfo.gnm;
                String xstotal = groupinfo.xstotal;
                String xsnmts = groupinfo.xsnmts;
                String mtsrate = groupinfo.mtsrate;

                if (TextUtils.isEmpty(gnm)) gnm = " - ";

                tv_text0.setText(gnm);
                // For example, xstotal "12" shows "断面:12"; a null or empty total shows "断面:-".
                tv_text1.setText(!TextUtils.isEmpty(xstotal) ? "断面:" + xstotal : "断面:-");
                // Both counts are parsed, though only xsnmts is shown. If either is null or not an
                // integer, the NumberFormatException is caught and tv_text2 keeps its layout text.
                // With xstotal "12" and xsnmts "3" it shows "未达标:3"; with xstotal "" nothing is
                // set.
                try {
                    Integer xstotal_int = Integer.valueOf(xstotal);
                    Integer xsnmts_int = Integer.valueOf(xsnmts);
                    tv_text2.setText("未达标:"+xsnmts_int);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ArrayList<RecordModel> records = countDefGroup.records;
            if (records != null && records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    // Each record gets its own inflated row with its divider visible, appended
                    // under the group.
                    View item = View.inflate(mActivity, R.layout.item_content, null);
                    LinearLayout ll_content = ((LinearLayout) item.findViewById(R.id.ll_content));
                    View view_divider = item.findViewById(R.id.view_divider);
                    view_divider.setVisibility(View.VISIBLE);


                    RecordModel record = records.get(i);
                    final ArrayList<String> data = record.data;
                    String ismts = record.ismts;
                    final String xsid = record.xsid;

                    ll_content.removeAllViews();


                    if (data != null && data.size() > 0) {
                        for (int j = 0; j < data.size(); j++) {
                            String value = data.get(j);

                            // The record's ismts is passed to every cell, so the red colouring
                            // applies to the whole row.
                            TextView textView = newFormItem(j, value, 2, ismts);
                            ll_content.addView(textView);
                        }
                    }

                    // Opens the detail screen for this record's xsid. When the record has cells,
                    // the first cell's text is also sent as "name".
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mActivity, XsmtsDetailActivity.class);

                            intent.putExtra("xsid", xsid);
                            if (data != null && data.size() > 0) {
                                intent.putExtra("name", data.get(0));
                            }
                            startActivity(intent);
                        }
                    });
                    ll_content_layout.addView(item);
                }
            }

            // Whether ll_show is visible follows the model flag. The toggle label reads 收起 when
            // the group is open and 展开 when it is closed.
            if (countDefGroup.isShow) {
                ll_show.setVisibility(View.VISIBLE);
                tv_show.setText("收起");
            } else {
                ll_show.setVisibility(View.GONE);
                tv_show.setText("展开");
            }

            MyOnClickListener myOnClickListener = new MyOnClickListener(countDefGroup, postion);
            tv_show.setOnClickListener(myOnClickListener);
            return itemView;
        }
    }
}
