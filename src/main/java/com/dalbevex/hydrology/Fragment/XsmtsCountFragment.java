/*
 * Loads cross-section statistics through XsmtManager, writes four summary counts and fills three
 * collapsible tables, each with a header row and a ListView. xSMTSCountDef maps list_rw to table
 * 1, list_da to table 2 and list_null to table 3. fillUI and setTableData build every header and
 * row cell with newFormItem. Tapping a row opens XsmtsDetailActivity. In table 3 an extra cell
 * asks for the no-data dates of that section over the month of the host's dateStart and lists them
 * in a dialog. The shared manager holds each response, and the callbacks read it after success.
 */
package com.dalbevex.hydrology.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.XsmtsCountActivity;
import com.dalbevex.hydrology.Activity.XsmtsDetailActivity;
import com.dalbevex.hydrology.Manager.XsmtManager;
import com.dalbevex.hydrology.Model.xsmts.CountDefModel;
import com.dalbevex.hydrology.Model.xsmts.XSDataModel;
import com.dalbevex.hydrology.Model.xsmts.XsRecordModel;
import com.dalbevex.hydrology.Model.xsmts.XsmtsCountModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Must be hosted by XsmtsCountActivity, because initUI casts getActivity() to it and
 * MyOnClickListener reads its dateStart field.
 */
public class XsmtsCountFragment extends BaseFragment implements View.OnClickListener {
    XsmtsCountActivity mActivity;
    LinearLayout llTitleLayout;
    LinearLayout llTitleLayout2;
    LinearLayout llTitleLayout3;
    ListView lvList;
    ListView lvList2;
    ListView lvList3;
    ScrollView svScroll;
    TextView tvShow1;
    TextView tvShow2;
    TextView tvShow3;

    TextView tvXstotal;
    TextView tvXsnmts;
    TextView tvXsnmtsDa;
    TextView tvXsnmtsNull;
    LinearLayout llTop1;
    LinearLayout llTop2;
    LinearLayout llTop3;

    /**
     * Each flag mirrors whether its table's list and header are shown, so the first tap on a
     * toggle always takes the show branch.
     */
    boolean show1 = false;
    boolean show2 = false;
    boolean show3 = false;
    /**
     * One instance serves both requests, and each success callback reads its result from a field
     * of this object rather than from a callback argument.
     */
    XsmtManager manager;
    /**
     * Public so other code can read or set it; this class only clears it when the count request
     * fails.
     */
    public String requestTime;

    @Override
    protected int setContentView() {
        return R.layout.fragment_xsmts_count;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must run first, because the request callback writes to the views and uses the
        // manager that initUI creates.
        initUI();
        initData("");
    }

    /**
     * Public so the host can reload with a time filter; the string is passed unchanged as the
     * second argument of xSMTSCount, whose first argument is always 0 here.
     */
    public void initData(String time) {
        xSMTSCountDef(time);
    }

    private void initUI() {
        // Throws ClassCastException if the fragment is attached to any other activity; mActivity
        // is later used as the context for every inflated view and dialog.
        mActivity = (XsmtsCountActivity) getActivity();
        manager = new XsmtManager();
        llTitleLayout = (LinearLayout) findViewById(R.id.ll_title_layout);
        llTitleLayout2 = (LinearLayout) findViewById(R.id.ll_title_layout2);
        llTitleLayout3 = (LinearLayout) findViewById(R.id.ll_title_layout3);

        tvShow1 = (TextView) findViewById(R.id.tv_show1);
        tvShow2 = (TextView) findViewById(R.id.tv_show2);
        tvShow3 = (TextView) findViewById(R.id.tv_show3);
        tvShow1.setOnClickListener(this);
        tvShow2.setOnClickListener(this);
        tvShow3.setOnClickListener(this);

        tvXstotal = (TextView) findViewById(R.id.tv_xstotal);
        tvXsnmts = (TextView) findViewById(R.id.tv_xsnmts);
        tvXsnmtsDa = (TextView) findViewById(R.id.tv_xsnmts_da);
        tvXsnmtsNull = (TextView) findViewById(R.id.tv_xsnmts_null);
        lvList = (ListView) findViewById(R.id.lv_list);
        lvList2 = (ListView) findViewById(R.id.lv_list2);
        lvList3 = (ListView) findViewById(R.id.lv_list3);
        svScroll = (ScrollView) findViewById(R.id.sv_scroll);
        // Starts the page at its top after the views are bound.
        svScroll.smoothScrollTo(0, 0);
        // Lists inside the ScrollView are made non-focusable so that focus moving to one of them
        // does not make the ScrollView jump to it.
        lvList.setFocusable(false);
        lvList2.setFocusable(false);
        lvList3.setFocusable(false);

        // These are the scroll targets used after a table is toggled.
        llTop1 = (LinearLayout) findViewById(R.id.ll_top1);
        llTop2 = (LinearLayout) findViewById(R.id.ll_top2);
        llTop3 = (LinearLayout) findViewById(R.id.ll_top3);
    }

    @Override
    public void onClick(View view) {
        // Every case flips its flag, sets the list and its header to the same visibility, and
        // swaps the toggle's label, so the three stay consistent.
        switch (view.getId()) {
            case R.id.tv_show1:
                if (show1) {
                    show1 = false;
                    lvList.setVisibility(View.GONE);
                    llTitleLayout.setVisibility(View.GONE);
                    tvShow1.setText("展开");
                } else {
                    show1 = true;
                    lvList.setVisibility(View.VISIBLE);
                    llTitleLayout.setVisibility(View.VISIBLE);
                    tvShow1.setText("收起");
                }
                //延时110毫秒后滚动到该区块顶部
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Read inside the delayed runnable so the position reflects the layout
                        // after the visibility change rather than before it.
                        int top = llTop1.getTop();
                        svScroll.smoothScrollTo(0, top); // 滚动条滚动到指定的位置--竖着
                    }
                }, 110);
                break;
            case R.id.tv_show2:
                if (show2) {
                    show2 = false;
                    lvList2.setVisibility(View.GONE);
                    llTitleLayout2.setVisibility(View.GONE);
                    tvShow2.setText("展开");
                } else {
                    show2 = true;
                    lvList2.setVisibility(View.VISIBLE);
                    llTitleLayout2.setVisibility(View.VISIBLE);
                    tvShow2.setText("收起");
                }
                //延时110毫秒后滚动到该区块顶部
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int top2 = llTop2.getTop();
                        svScroll.smoothScrollTo(0, top2); // 滚动条滚动到指定的位置--竖着
                    }
                }, 110);
                break;
            case R.id.tv_show3:
                if (show3) {
                    show3 = false;
                    lvList3.setVisibility(View.GONE);
                    llTitleLayout3.setVisibility(View.GONE);
                    tvShow3.setText("展开");
                } else {
                    show3 = true;
                    lvList3.setVisibility(View.VISIBLE);
                    llTitleLayout3.setVisibility(View.VISIBLE);
                    tvShow3.setText("收起");
                }
                //延时110毫秒后滚动到该区块顶部
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int top3 = llTop3.getTop();
                        svScroll.smoothScrollTo(0, top3); // 滚动条滚动到指定的位置--竖着
                    }
                }, 110);
                break;
        }
    }

    /**
     * 加载统计数据
     */
    private void xSMTSCountDef(String time) {
        // The progress indicator is hidden on both the success and the failure path.
        progressShow("加载中", true);
        manager.xSMTSCount(0, time, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                // The model is read only after onSuccess, so it holds the response of this
                // request.
                CountDefModel countDefModel = manager.countDefModel;
                String xsnmts_da = countDefModel.xsnmts_da;
                String xsnmts_rw = countDefModel.xsnmts_rw;
                String xstotal = countDefModel.xstotal;
                String xsnmts_null = countDefModel.xsnmts_null;

                // An empty total shows "0". The other three add the "断面:" prefix only when
                // non-empty, e.g. xsnmts_rw "5" becomes "断面:5" while an empty one shows a bare
                // "0".
                tvXstotal.setText(TextUtils.isEmpty(xstotal)?"0":xstotal);
                tvXsnmts.setText(TextUtils.isEmpty(xsnmts_rw) ? "0" : "断面:" + xsnmts_rw);
                tvXsnmtsDa.setText(TextUtils.isEmpty(xsnmts_da) ? "0" : "断面:" + xsnmts_da);
                tvXsnmtsNull.setText(TextUtils.isEmpty(xsnmts_null) ? "0" : "断面:" + xsnmts_null);

                XsmtsCountModel list_da = countDefModel.list_da;
                XsmtsCountModel list_rw = countDefModel.list_rw;
                XsmtsCountModel list_null = countDefModel.list_null;
                // The order fixes which table each list fills; only type 3 later gets the extra
                // "查看" column.
                fillUI(list_rw, 1);
                fillUI(list_da, 2);
                fillUI(list_null, 3);

            }

            @Override
            public void onFailure(String errorMsg) {
                // requestTime is reset only here, on failure.
                requestTime = "";
                progressHide();
                makeToast(errorMsg);
            }
        });
    }

    /**
     * 填充UI
     *
     * @param list_da
     * @param type
     */
    private void fillUI(XsmtsCountModel list_da, int type) {
        // The parameter receives whichever of the three lists the caller passes, despite its name.
        // If columns is null or empty, the existing header of that table is left untouched.
        final ArrayList<String> columns = list_da.columns;
        if (columns != null && columns.size() > 0) {
            setTableData(columns, type);
        }

        ArrayList<XsRecordModel> records = list_da.records;
        // A list always gets a new adapter, so rows from a previous load never stay on screen.
        if (records != null && records.size() > 0) {
            MyAdapter myAdapter = new MyAdapter(records, type);
            if (type == 1) {
                lvList.setAdapter(myAdapter);
            } else if (type == 2) {
                lvList2.setAdapter(myAdapter);
            } else if (type == 3) {
                lvList3.setAdapter(myAdapter);
            }
        } else {
            // Empty or null records get an adapter over an empty list, which clears the table.
            if (type == 1) {
                lvList.setAdapter(new MyAdapter(new ArrayList<XsRecordModel>(), type));
            } else if (type == 2) {
                lvList2.setAdapter(new MyAdapter(new ArrayList<XsRecordModel>(), type));
            } else if (type == 3) {
                lvList3.setAdapter(new MyAdapter(new ArrayList<XsRecordModel>(), type));
            }
        }
    }

    /**
     * 列表头
     */
    private void setTableData(ArrayList<String> columns, int type) {
        // The header is cleared before rebuilding so repeated loads do not stack duplicate header
        // cells.
        if (type == 1) {
            llTitleLayout.removeAllViews();
        } else if (type == 2) {
            llTitleLayout2.removeAllViews();
        } else if (type == 3) {
            llTitleLayout3.removeAllViews();
        }
        if (columns != null && columns.size() > 0) {
            for (int i = 0; i < columns.size(); i++) {
                String lable = columns.get(i);
                // Style 1 gives the bold header look; the index only affects colour for content
                // cells, so here it does nothing.
                TextView textView = newFormItem(i, lable, 1, "", "");
                if (type == 1) {
                    llTitleLayout.addView(textView);
                } else if (type == 2) {
                    llTitleLayout2.addView(textView);
                } else if (type == 3) {
                    llTitleLayout3.addView(textView);
                }
            }
        }
    }


    /**
     * 查询断面无数据日期
     *
     * @param xsid
     */
    public void XsNullDateList(String xsid, String strDateStart, String strDateEnd, final String title) {
        progressShow("正在请求数据", false);
        manager.XsNullDateList(xsid, strDateStart, strDateEnd, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The dialog is built from the manager's list before the progress indicator is
                // hidden.
                List<XSDataModel> xsDataList = manager.XSDataList;
                listDialog(xsDataList, title);
                progressHide();
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
                progressHide();
            }
        });
    }


    /**
     * 列表对话框
     */
    private void listDialog(List<XSDataModel> xsDataList, String title) {
        // The content view is set after show() and is built from a fresh inflate each time, so
        // every call opens a new dialog.
        final Dialog dialog = new Dialog(mActivity, R.style.YCDialogStyle);
        LinearLayout layout = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.dynaaction_dialog_list, null);
        ListView lvList = (ListView) layout.findViewById(R.id.lv_list);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        TextView tvCancel = (TextView) layout.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // title is the first data cell of the tapped row, taken by MyAdapter.
        tv_title.setText(title + "无数据日期");
        // Each list entry of the dialog shows the tm field of one XSDataModel.
        lvList.setAdapter(new ListAdapter(xsDataList));
        dialog.show();
        dialog.setCancelable(true);
        dialog.setContentView(layout);
    }

    /**
     * Adapter for the no-data-dates dialog, one plain text row per entry with the divider hidden.
     */
    class ListAdapter extends BaseAdapter {

        List<XSDataModel> xsDataList;

        public ListAdapter(List<XSDataModel> xsDataList) {
            this.xsDataList = xsDataList;
        }

        @Override
        public int getCount() {
            return xsDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view argument is ignored.
            View view1 = View.inflate(mActivity, R.layout.item_dialog_select_report_center, null);
            TextView tv  = (TextView) view1.findViewById(R.id.text1);
            View divider = view1.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
            XSDataModel xsDataModel = xsDataList.get(i);
            String tm = xsDataModel.tm;
            tv.setText(tm);
            return view1;
        }
    }

    /**
     * 列表适配器
     */
    class MyAdapter extends BaseAdapter {

        /**
         * One entry per table row; each record's data list supplies the cells from left to right.
         */
        private ArrayList<XsRecordModel> records;
        /**
         * Table number from fillUI; only 3 adds the clickable "查看" cell.
         */
        private int type;

        public MyAdapter(ArrayList<XsRecordModel> records, int type) {
            this.records = records;
            this.type = type;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int postion, View view, ViewGroup viewGroup) {
            // The row is inflated fresh each call, and the container is emptied before cells are
            // added.
            LinearLayout convertView = (LinearLayout) View.inflate(mActivity, R.layout.item_content, null);
            LinearLayout ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            XsRecordModel xsRecordModel = records.get(postion);
            final ArrayList<String> data = xsRecordModel.data;
            String ismts = xsRecordModel.isMts;
            final String xsid = xsRecordModel.xsid;
            String title = "";
            ll_content.removeAllViews();
            // Cell 0 doubles as the row title. When isMts is "0" every cell is red; otherwise cell
            // 0 is theme_blue, cell 1 is text_black and the rest stay black.
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    if (i == 0) {
                        title = data.get(i);
                    }
                    String value = data.get(i);
                    TextView textView = newFormItem(i, value, 2, ismts, "");
                    ll_content.addView(textView);
                }
            }

            /**
             * type为3时增加"查看"列
             */
            if (type == 3) {
                // The index equals the data count so the cell sits after the last one; e.g. three
                // data cells put it at index 3. Passing "1" avoids the red branch, and the colour
                // argument forces theme_blue.
                TextView textView = newFormItem(data != null ? data.size() : 0, "查看", 2, "1", "theme_blue");
                ll_content.addView(textView);
                // This cell has its own listener, so a tap on it runs the date query instead of
                // the row's detail navigation.
                textView.setOnClickListener(new MyOnClickListener(title, xsRecordModel));
            }

            //列表的点击事件
            ll_content.setOnClickListener(new View.OnClickListener() {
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

            return convertView;
        }
    }

    /**
     * Turns a table-3 row into a month-long no-data-date query for that section.
     */
    class MyOnClickListener implements View.OnClickListener {

        XsRecordModel xsRecordModel;
        String title = "";

        public MyOnClickListener(String title, XsRecordModel xsRecordModel) {
            this.xsRecordModel = xsRecordModel;
            this.title = title;
        }

        @Override
        public void onClick(View view) {
            String xsid = xsRecordModel.xsid;
            Date dateStart = mActivity.dateStart;

            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            c.setTime(dateStart);
            // The number of days in the month of dateStart, e.g. 30 or 31, used as the last day of
            // the range.
            int lastDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);

            // The date is formatted in GMT+8, and only its "yyyy-MM" prefix is kept to build both
            // bounds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String dateYY = dateFormat.format(dateStart);
            // The range runs from "yyyy-MM-01 00:00:00" to "yyyy-MM-<lastDay> 23:59:59"; lastDay
            // is at least 28, so it always has two digits without padding.
            String strDateStart = dateYY.substring(0, 7) + "-01 00:00:00";
            String strDateEnd = dateYY.substring(0, 7) + "-" + lastDay + " 23:59:59";
            XsNullDateList(xsid, strDateStart, strDateEnd, title);
        }
    }

    /**
     * 单个项
     * type=1     列明
     * type=2     内容
     */
    private TextView newFormItem(int index, String text, int type, String ismts, String color) {
        // Defaults give header cells 13sp at 40dp high and content cells 12sp at 45dp high.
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

        // This override is checked last, so it wins over the red colour chosen from ismts.
        if ("theme_blue".equals(color)) {
            textColor = R.color.theme_blue;
        }

        DisplayUtil displayUtil = new DisplayUtil(mActivity);
        TextView textView = new TextView(mActivity);
        textView.setTextSize(textSize);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(" - ");
        // getResources() needs an attached fragment; while detached, the cell keeps the default
        // text colour and background.
        if (isAdded()) {
            textView.setTextColor(getResources().getColor(textColor));
            textView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        textView.setHeight(displayUtil.dip2px(height));
        textView.setWidth(displayUtil.dip2px(width));
        // Zero width with weight 1 makes every cell in a row take an equal share, e.g. four cells
        // each get a quarter of the width.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((width == 0) ? displayUtil.dip2px(width) : displayUtil.dip2px(width), displayUtil.dip2px(height), 1);
        linearParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(linearParams);
        textView.setGravity(Gravity.CENTER);
        // Empty or null text shows " - " instead, so a blank cell is still visible.
        textView.setText(TextUtils.isEmpty(text) ? " - " : "" + text);
        if (type == 1) {
            // Header cells are drawn bold without needing a bold typeface.
            textView.getPaint().setFakeBoldText(true);
        }

        return textView;
    }
}
