/*
 * Lets the user pick one of their authorized stations and choose a report type for it. It shows
 * that type's entry form and lets the user browse, load, delete and submit the station's records
 * page by page. The station list comes from ReportManager.getAuthSt, and the first station is
 * applied automatically; its comma-separated chtype string becomes the grid of selectable types.
 * Choosing a type swaps the form in contentView through getReportViewBase and fetches page pageNo
 * of records into a header row plus a list. The current station (stcd, stnm, sttp), type and page
 * are shared fields that every server call reads, so they must be set before any fetch, delete or
 * submit.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.ReportManager;
import com.dalbevex.hydrology.Model.Report.ReportAuthStModel;
import com.dalbevex.hydrology.Model.Report.ReportDataModel;
import com.dalbevex.hydrology.Model.Report.ReportItemModel;
import com.dalbevex.hydrology.Model.Report.ReportRecordListPageModel;
import com.dalbevex.hydrology.ModularView.GateReportView;
import com.dalbevex.hydrology.ModularView.PptnReportView;
import com.dalbevex.hydrology.ModularView.PumpReportView;
import com.dalbevex.hydrology.ModularView.ReportViewBase;
import com.dalbevex.hydrology.ModularView.RiverReportView;
import com.dalbevex.hydrology.ModularView.RsvrReportView;
import com.dalbevex.hydrology.ModularView.SedReportView;
import com.dalbevex.hydrology.ModularView.TmpReportView;
import com.dalbevex.hydrology.ModularView.WasReportView;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WaterInformationReportActivity extends BaseActivity implements View.OnClickListener{

    WaterInformationReportActivity reportActivity = this;
    LinearLayout contentView;
    TextView tvSelectStation;
    GridView gridView;
    ArrayList<ReportItemModel> reportItemList;
    LinearLayout llTitleLayout;
    ListView lvList;
    Button btnCleanAllData;
    Button btnSubmitData;
    Button btnPreviousPage;
    Button btnNextPage;

    ReportManager reportManager;
    /**
     * Holds the form view most recently built by getReportViewBase, which is the one shown in
     * contentView. Clearing, submitting and loading a record for editing all act on this field, so
     * it must always match the visible form.
     */
    ReportViewBase reportViewBase;

    /**
     * Stays empty until a station with a non-empty chtype is applied. While it is empty, the
     * clear, submit and delete dialogs do nothing and getRecordListPage skips its fetch.
     */
    String currentChtype = "";
    /**
     * Page number starting at 1, sent with every record-list request. It is reset to 1 when a
     * station is applied, when a different type is picked in the grid and after a successful submit.
     */
    int pageNo = 1;
    ArrayList<ReportAuthStModel> reportAuthStList;
    String currentStcd = "";
    String currentStnm = "";
    String currentSttp = "";

    /**
     * Set by each record-list response and read by the next-page button. It is true only when the
     * last page returned more than 4 rows.
     */
    boolean isNextPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_information_report);
        initTitlebar("水情报送", true);
        initUI();
        // initUI must run first because the asynchronous getAuthSt callback writes into
        // tvSelectStation, gridView and contentView.
        getAuthSt();
        initData();
    }

    private void initUI() {
        reportManager = new ReportManager();
        contentView = (LinearLayout) findViewById(R.id.ll_content);
        tvSelectStation = (TextView) findViewById(R.id.tv_select_station);
        gridView = (GridView) findViewById(R.id.gv_gridView);

        llTitleLayout = (LinearLayout) findViewById(R.id.ll_title_layout);
        lvList = (ListView) findViewById(R.id.lv_list);

        btnCleanAllData = (Button) findViewById(R.id.btn_clean_all_data);
        btnSubmitData = (Button) findViewById(R.id.btn_submit_data);
        btnPreviousPage = (Button) findViewById(R.id.btn_previous_page);
        btnNextPage = (Button) findViewById(R.id.btn_next_page);
        tvSelectStation.setOnClickListener(this);
        btnCleanAllData.setOnClickListener(this);
        btnSubmitData.setOnClickListener(this);
        btnPreviousPage.setOnClickListener(this);
        btnNextPage.setOnClickListener(this);
    }

    private void initData() {


    }

    /**
     * Fetches the stations this user may report for into reportManager.reportAuthStList, then
     * applies the first one. A failure is ignored, leaving no station selected.
     */
    public void getAuthSt() {
        reportManager.getAuthSt(new ViewCallBack() {
            @Override
            public void onSuccess() {
                reportAuthStList = reportManager.reportAuthStList;
                // A null or empty list leaves currentChtype empty, so paging, clearing and
                // submitting stay inert until a station is picked through the selector.
                if (reportAuthStList != null && reportAuthStList.size() > 0) {
                    ReportAuthStModel reportAuthStModel = reportAuthStList.get(0);
                    setReportStationInfo(reportAuthStModel);
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });

    }

    /**
     * Makes the given station current and rebuilds the type grid from its comma-separated chtype.
     * The first type is selected, its form is shown and its records are fetched. For example,
     * chtype "PPTN,RIVER" gives two grid items, with PPTN selected and its PptnReportView placed
     * in contentView. An empty chtype updates only the station label and fields, leaving the
     * previous grid and form in place.
     */
    public void setReportStationInfo(ReportAuthStModel reportAuthStModel) {

        currentStnm = reportAuthStModel.stnm;
        currentStcd = reportAuthStModel.stcd;
        currentSttp = reportAuthStModel.sttp;
        tvSelectStation.setText(currentStnm + " - " + currentStcd);

        String chtype = reportAuthStModel.chtype;
        if (!TextUtils.isEmpty(chtype)) {
            String[] chtypeArray = chtype.split(",");
            if (chtypeArray != null && chtypeArray.length > 0) {
                reportItemList = new ArrayList<>();
                for (int i = 0; i < chtypeArray.length; i++) {

                    String item = chtypeArray[i];
                    ReportItemModel reportItemModel = new ReportItemModel();
                    reportItemModel.itemType = item;
                    if (i == 0) {

                        currentChtype = item;
                        reportItemModel.isSelect = true;

                        contentView.removeAllViews();
                        // This local shadows the field, but getReportViewBase also stores the new
                        // view in the field, so later submits act on this form.
                        ReportViewBase reportViewBase = getReportViewBase(currentChtype);
                        contentView.addView(reportViewBase.rootView);

                        pageNo = 1;
                        getRecordListPage(currentChtype);
                    }
                    reportItemList.add(reportItemModel);
                }
                // A fresh adapter over the new list replaces the previous station's types.
                gridView.setAdapter(new MyAdapter(reportItemList));
            }
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_select_station:

                // The selector receives the full authorized list and is expected to return the
                // chosen station with result code 100, which onActivityResult handles.
                Intent intent = new Intent(mActivity,ReportSelectStationNewActivity.class);
                intent.putExtra("reportAuthStList",reportAuthStList);
                startActivityForResult(intent,100);
                break;
            case R.id.btn_clean_all_data:
                showCleanAllDialog();
                break;
            case R.id.btn_submit_data:
                showSubmitDialog();
                break;
            case R.id.btn_previous_page:

                // Keeps pageNo at 1 or above; on page 1 the tap is ignored.
                if (pageNo > 1) {
                    pageNo--;
                    getRecordListPage(currentChtype);
                    // Both paging buttons stay disabled until the fetch callback re-enables them,
                    // so repeated taps cannot move pageNo again before the response arrives.
                    btnPreviousPage.setEnabled(false);
                    btnNextPage.setEnabled(false);
                }
                break;
            case R.id.btn_next_page:

                // Moves forward only when the last response had more than 4 rows.
                if (isNextPage && !TextUtils.isEmpty(currentChtype)) {
                    pageNo++;
                    getRecordListPage(currentChtype);
                    btnPreviousPage.setEnabled(false);
                    btnNextPage.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    private void showCleanAllDialog() {
        // Without a current type there is no form, so no dialog is shown.
        if (!TextUtils.isEmpty(currentChtype)) {
            final YCDialog ycDialog = new YCDialog(this);
            ycDialog.setTitleAndMessage("提示", "确定要清空表单数据?");
            ycDialog.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ycDialog.dismiss();
                    if (reportViewBase != null) {
                        reportViewBase.cleanAllData();
                    }
                }
            });

            ycDialog.setRightButtonText("清空");
            ycDialog.show();
        }
    }

    private void showSubmitDialog() {
        if (!TextUtils.isEmpty(currentChtype)) {
            final YCDialog ycDialog = new YCDialog(this);
            ycDialog.setTitleAndMessage("提示", "确定要提交表单数据?");
            ycDialog.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ycDialog.dismiss();
                    submitData();
                }
            });

            ycDialog.setRightButtonText("提交");
            ycDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the station selector is handled, and it must carry a
        // ReportAuthStModel under "reportAuthStModel".
        if (requestCode == 100 && resultCode == 100) {

            ReportAuthStModel reportAuthStModel = (ReportAuthStModel) data.getSerializableExtra("reportAuthStModel");
            if (reportAuthStModel != null) {
                setReportStationInfo(reportAuthStModel);
            }
        }
    }

    /**
     * Grid adapter for the report types of the current station; the click handler keeps exactly
     * one item marked isSelect.
     */
    class MyAdapter extends BaseAdapter {

        List<ReportItemModel> reportItemList;

        public MyAdapter(List<ReportItemModel> reportItemList) {
            this.reportItemList = reportItemList;
        }

        @Override
        public int getCount() {
            return reportItemList.size();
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            view = View.inflate(mActivity, R.layout.item_report_test_item, null);

            LinearLayout llItem = (LinearLayout) YCViewHolder.get(view, R.id.ll_item);
            ImageView ivSelect = (ImageView) YCViewHolder.get(view, R.id.iv_select);
            TextView tv_name = (TextView) YCViewHolder.get(view, R.id.tv_name);

            final ReportItemModel reportItemModel = reportItemList.get(i);
            final String itemType = reportItemModel.itemType;
            boolean isSelect = reportItemModel.isSelect;
            String itemnm = reportItemModel.getItemnm();

            if (isSelect) {
                ivSelect.setImageResource(R.drawable.icon_selected_full);
                tv_name.setTextColor(mActivity.getResources().getColor(R.color.theme_blue));
            } else {
                ivSelect.setImageResource(R.drawable.icon_selected_empty);
                tv_name.setTextColor(mActivity.getResources().getColor(R.color.text_black));
            }

            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the already selected type does nothing, which keeps the current form
                    // contents and page.
                    if (!currentChtype.equals(itemType)) {
                        // A new type starts again from its first page of records.
                        pageNo = 1;
                        for (int k = 0; k < reportItemList.size(); k++) {
                            reportItemList.get(k).isSelect = false;
                        }
                        reportItemModel.isSelect = true;
                        contentView.removeAllViews();
                        ReportViewBase reportViewBase = getReportViewBase(itemType);
                        contentView.addView(reportViewBase.rootView);

                        currentChtype = itemType;
                        getRecordListPage(currentChtype);
                        // Redraws every cell so that only the newly selected item shows the filled
                        // icon and blue text.
                        MyAdapter.this.notifyDataSetInvalidated();
                    }
                }
            });

            tv_name.setText(itemnm);
            return view;
        }
    }

    /**
     * Builds a new form view for a type code and stores it in reportViewBase as well as returning
     * it. Because the field is preset to a PptnReportView, any code not listed in the switch also
     * yields a precipitation form. Every call discards the previous form and its entered data.
     */
    public ReportViewBase getReportViewBase(String itemType) {
        reportViewBase = new PptnReportView(reportActivity);
        switch (itemType) {
            case "PPTN":
                reportViewBase = new PptnReportView(reportActivity);
                break;
            case "RIVER":
                reportViewBase = new RiverReportView(reportActivity);
                break;
            case "RSVR":
                reportViewBase = new RsvrReportView(reportActivity);
                break;
            case "WAS":
                reportViewBase = new WasReportView(reportActivity);
                break;
            case "GATE":
                reportViewBase = new GateReportView(reportActivity);
                break;
            case "PUMP":
                reportViewBase = new PumpReportView(reportActivity);
                break;
            case "SED":
                reportViewBase = new SedReportView(reportActivity);
                break;
            case "TMP":
                reportViewBase = new TmpReportView(reportActivity);
                break;
        }
        return reportViewBase;
    }

    /**
     * Requests page pageNo of records for the current station and the given type. The callback
     * re-enables the paging buttons, updates isNextPage and redraws the table from
     * reportManager.reportRecordListPageModel. An empty type skips the request entirely.
     */
    public void getRecordListPage(String chtype) {
        if (!TextUtils.isEmpty(chtype)) {
            progressShow("正在加载数据", true);
            reportManager.getRecordListPage(currentStcd, chtype, pageNo, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    progressHide();
                    btnPreviousPage.setEnabled(true);
                    btnNextPage.setEnabled(true);

                    ReportRecordListPageModel reportRecordListPageModel = reportManager.reportRecordListPageModel;

                    if (reportRecordListPageModel != null) {
                        List<List<String>> datas = reportRecordListPageModel.datas;
                        // More than 4 rows means another page may exist. For example, 5 rows sets
                        // isNextPage to true, while 4 or fewer marks this as the last page.
                        if (datas != null && datas.size() > 4) {
                            isNextPage = true;
                        } else {
                            isNextPage = false;
                        }
                        setTableData(reportRecordListPageModel);
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    progressHide();
                    btnPreviousPage.setEnabled(true);
                    btnNextPage.setEnabled(true);
                }
            });
        }
    }

    /**
     * Rebuilds the header row from titles using grey type-1 cells, then binds the rows to a new
     * MyRecordDataAdapter. That adapter reports zero rows for a null or empty list.
     */
    private void setTableData(ReportRecordListPageModel reportRecordListPageModel) {

        List<String> titles = reportRecordListPageModel.titles;

        llTitleLayout.removeAllViews();
        if (titles != null && titles.size() > 0) {

            for (int i = 0; i < titles.size(); i++) {
                String lable = titles.get(i);
                TextView textView = newFormItem(i, lable, 1);
                llTitleLayout.addView(textView);
            }
        }

        List<List<String>> datas = reportRecordListPageModel.datas;
        if (datas != null && datas.size() > 0) {
            MyRecordDataAdapter myAdapter = new MyRecordDataAdapter(datas);
            lvList.setAdapter(myAdapter);
        } else {
            lvList.setAdapter(new MyRecordDataAdapter(datas));
        }
    }

    /**
     * Lists record rows, each drawn as a line of cells. A tap loads the record into the form, and
     * a long press offers to delete it.
     */
    class MyRecordDataAdapter extends BaseAdapter {

        List<List<String>> datas;

        public MyRecordDataAdapter(List<List<String>> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return (datas == null || datas.size() == 0) ? 0 : datas.size();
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
            view = View.inflate(mActivity, R.layout.item_report_record_task, null);

            LinearLayout llContent = (LinearLayout) view.findViewById(R.id.ll_content);

            final List<String> data = datas.get(i);
            llContent.removeAllViews();
            // Cells use type 2 so that column 0 shares the header's fixed first-column width and
            // the columns line up.
            for (int k = 0; k < data.size(); k++) {
                String value = data.get(k);
                TextView textView = newFormItem(k, value, 2);
                llContent.addView(textView);
            }

            llContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The first cell of a row is used as the record key tm for deleting. Returning
                    // true consumes the long press so no click follows it.
                    showDeleteDialog(data.get(0));
                    return true;
                }
            });

            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Loads the full record for the key in the first cell into the current form,
                    // so it can be edited and resubmitted.
                    getRecordData(data.get(0));
                }
            });
            return view;
        }
    }

    /**
     * Creates one single-line, centred table cell, 35dp tall, that shows " - " when content is
     * empty. type 1 is a grey header cell and type 2 a white data cell. Position 0 gets a base
     * width of 80 and a smaller font in data rows.
     */
    private TextView newFormItem(int position, String content, int type) {

        int fontSize = 12;
        int width = 0;
        int height = 35;
        // Only column 0 has a fixed base width; other columns start at width 0.
        if (position == 0) {

            fontSize = (type == 2) ? 10 : 12;
            width = 80;
        }

        DisplayUtil displayUtil = new DisplayUtil(mActivity);
        TextView textView_WaterInfoActivity_contentlable = new TextView(mActivity);
        textView_WaterInfoActivity_contentlable.setTextSize(fontSize);
        textView_WaterInfoActivity_contentlable.setMaxLines(1);
        textView_WaterInfoActivity_contentlable.setEllipsize(TextUtils.TruncateAt.END);
        textView_WaterInfoActivity_contentlable.setTextColor(getResources().getColor(R.color.text_black));
        textView_WaterInfoActivity_contentlable.setText(" - ");

        if (type == 1) {
            textView_WaterInfoActivity_contentlable.setBackgroundColor(getResources().getColor(R.color.gray_white));
        } else {
            textView_WaterInfoActivity_contentlable.setBackgroundColor(getResources().getColor(R.color.white));
        }

        textView_WaterInfoActivity_contentlable.setHeight(displayUtil.dip2px(height));
        textView_WaterInfoActivity_contentlable.setWidth(displayUtil.dip2px(width));
        // Every cell has weight 1, so all columns share the row's spare width equally, and column
        // 0 keeps its base width on top.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // A 1dp right margin leaves a thin gap that separates the columns.
        layoutParams.setMargins(0, 0, displayUtil.dip2px(1.0F), 0);
        textView_WaterInfoActivity_contentlable.setLayoutParams(layoutParams);
        textView_WaterInfoActivity_contentlable.setGravity(Gravity.CENTER);
        textView_WaterInfoActivity_contentlable.setText(TextUtils.isEmpty(content) ? " - " : content);


        return textView_WaterInfoActivity_contentlable;

    }

    /**
     * Asks before deleting the record whose key tm is shown in the message. Confirming passes the
     * key to delRecordData.
     */
    private void showDeleteDialog(final String tm) {
        if (!TextUtils.isEmpty(currentChtype)) {
            final YCDialog ycDialog = new YCDialog(this);
            ycDialog.setTitleAndMessage("提示", "确定要删除这条数据【" + tm + "】?");
            ycDialog.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ycDialog.dismiss();
                    delRecordData(tm);
                }
            });

            ycDialog.setRightButtonText("删除");
            ycDialog.show();
        }
    }

    /**
     * Deletes a record of the current station and type by its key tm. On success it reloads the
     * current page so the list reflects the removal; a failure only hides the progress dialog.
     */
    public void delRecordData(String tm) {
        progressShow("正在删除数据", true);
        reportManager.delRecordData(currentStcd, currentChtype, tm, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                makeToast("删除成功");
                getRecordListPage(currentChtype);
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }

    /**
     * Reads the entered values from the current form and sends them with the station and type
     * identifiers. A null form result means nothing is submitted.
     */
    private void submitData() {

        if (reportViewBase != null) {
            HashMap<String, Object> formData = reportViewBase.getFormData();

            if (formData != null) {
                // The form must supply its record key under "tm". That key is copied into params
                // so the request names which record it writes.
                String tm = (String) formData.get("tm");

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("stcd", currentStcd);
                params.put("stnm", currentStnm);
                params.put("sttp", currentSttp);
                params.put("chtype", currentChtype);
                params.put("tm", tm);

                // The station code is also written into the form data, so the record body carries
                // it as well as the request parameters.
                formData.put("stcd",currentStcd);
                putRecordData(params,formData);
            }
        }
    }

    /**
     * Sends one record to the server. On success it returns to page 1 so the list is reloaded,
     * then clears the form for the next entry. On failure the form keeps its values and a failure
     * toast is shown.
     */
    private void putRecordData(HashMap<String, Object> params, HashMap<String, Object> data) {
        progressShow("正在提交表单数据", true);
        reportManager.putRecordData(params, data, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();

                pageNo = 1;
                getRecordListPage(currentChtype);
                if(reportViewBase != null){
                    reportViewBase.cleanAllData();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                makeToast("提交失败");
            }
        });
    }

    /**
     * Fetches one record of the current station and type by key tm. The form then fills its fields
     * from reportManager.reportDataModel through initEditData.
     */
    public void getRecordData(String tm) {
        progressShow("正在加载数据", true);
        reportManager.getRecordData(currentStcd, currentChtype, tm, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                ReportDataModel reportDataModel = reportManager.reportDataModel;

                if(reportViewBase != null){
                    reportViewBase.initEditData(reportDataModel);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
            }
        });
    }
}
