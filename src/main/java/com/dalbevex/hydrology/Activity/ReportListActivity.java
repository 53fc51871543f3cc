/*
 * Lists the user's submitted reports with paging, pull-to-refresh and load-more. getReportRecord
 * fetches page pageNumber through ReportManager, appends the rows to reportRecordAll, and either
 * notifies the existing MyAdapter or builds a new one over that list. A refresh, or a 200 result
 * from the add screen, starts again from page 1 with a fresh list; load-more increments
 * pageNumber. isPullRefresh marks a pending pull gesture so that stopPullRefresh finishes only
 * gestures that were started. Tapping a row opens the report detail, and the title button opens
 * report creation.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.ReportManager;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportRecordModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;

import java.util.ArrayList;

public class ReportListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    // UI
    PullToRefreshLayout prRefresh;
    PullableListView lvList;

    // Manager
    ReportManager reportManager;

    // flag
    int pageNumber = 1;
    /**
     * isPullRefresh is true while a pull gesture waits for refreshFinish; isLoadMore marks a
     * request whose rows should be appended.
     */
    boolean isPullRefresh, isLoadMore;

    // model
    ArrayList<ReportRecordModel> reportRecordAll = new ArrayList<ReportRecordModel>();

    // list
    MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);
        initUI();
        initData();
    }

    private void initUI() {
        initTitlebar("报送记录", true);
        setTitlebarRightButton("+创建报送", this);

        reportManager = new ReportManager();
        prRefresh = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_ReportListActivity_list);
        prRefresh.setOnRefreshListener(this);

        lvList = (PullableListView) findViewById(R.id.ListView_ReportListActivity_list);
        // Enables the load-more pull at the bottom of the list.
        lvList.setCanUp(true);

        isPullRefresh = false;
        isLoadMore = false;
        View headView = View.inflate(mActivity, R.layout.headview_report_list, null);
        // The header is added before any adapter is set. It occupies list position 0, while rows
        // are bound from reportRecordAll by adapter index.
        lvList.addHeaderView(headView);
    }

    private void initData() {
        getReportRecord();
    }

    @Override
    public void onClick(View view) {
        if (view == btnTitlebarRight) {

            Intent intent = new Intent(mActivity, ReportAddDataActivity.class);
            intent.putExtra("ReportType", ReportAddDataActivity.ReportType.ADD);
            // Request code 10. onActivityResult ignores the request code and reloads only when the
            // result code is 200.
            startActivityForResult(intent, 10);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 200 result means the data changed, so the list restarts from page 1. isPullRefresh is
        // set so that stopPullRefresh will also call refreshFinish.
        if (resultCode == 200) {
            reportRecordAll = new ArrayList<ReportRecordModel>();
            isPullRefresh = true;
            pageNumber = 1;
            initData();
        }

    }

    private void getReportRecord() {
        progressShow("正在加载列表", true);

        int[] ints = new int[0];
        reportManager.getReportRecord(1, ints, pageNumber, new ViewCallBack()  {
            @Override
            public void onSuccess() {
                // Runs before the data check, so the pull indicator stops even when the page is
                // empty. The success path passes 0 and the failure path passes 1.
                final boolean loadMore = isLoadMore;
                stopPullRefresh(0);
                progressHide();
                ArrayList<ReportRecordModel> reportRecordList = reportManager.reportRecordList;
                // A null or empty page adds nothing; on load-more the current adapter and rows stay
                // as they were, otherwise the adapter is rebuilt over the new list.
                if (reportRecordList != null && reportRecordList.size() != 0) {

                    reportRecordAll.addAll(reportRecordList);

                    if (loadMore && myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // The adapter wraps the reportRecordAll reference itself, so later addAll
                        // calls on that same list appear after notifyDataSetChanged.
                        myAdapter = new MyAdapter(mActivity, reportRecordAll);
                        lvList.setAdapter(myAdapter);
                    }

                } else if (!loadMore && myAdapter != null) {
                    myAdapter = new MyAdapter(mActivity, reportRecordAll);
                    lvList.setAdapter(myAdapter);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (isLoadMore) {
                    pageNumber = pageNumber - 1;
                }
                stopPullRefresh(1);
                progressHide();
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        Activity mActivity;
        ArrayList<ReportRecordModel> reportRecordList;

        public MyAdapter(Activity mActivity, ArrayList<ReportRecordModel> reportRecordList) {
            this.mActivity = mActivity;
            this.reportRecordList = reportRecordList;
        }

        @Override
        public int getCount() {
            return reportRecordList.size();
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row view is inflated on every call; the recycled view argument is not used.
            View inflate = View.inflate(mActivity, R.layout.item_report_record, null);

            TextView tvText1 = YCViewHolder.get(inflate, R.id.tv_text1);
            TextView tvText2 = YCViewHolder.get(inflate, R.id.tv_text2);
            TextView tvText3 = YCViewHolder.get(inflate, R.id.tv_text3);
            TextView tvText4 = YCViewHolder.get(inflate, R.id.tv_text4);

            final ReportRecordModel reportRecordModel = reportRecordList.get(i);
            String stnm = reportRecordModel.getStnm();
            String smtm = reportRecordModel.getSmtm();
            Integer rptp = reportRecordModel.getRptp();
            Integer rvst = reportRecordModel.getRvst();

            if (TextUtils.isEmpty(stnm)) stnm = " - ";
            tvText1.setText(stnm);
            if (!TextUtils.isEmpty(smtm)) {
                // Times longer than 16 characters lose their last three characters, so a
                // 19-character value shows its first 16. Values of 16 characters or fewer show " -
                // ".
                if (smtm.length() > 16) {
                    smtm = smtm.substring(0, smtm.length() - 3);
                } else {
                    smtm = " - ";
                }
            } else {
                smtm = " - ";
            }
            tvText2.setText(smtm);

            // These defaults remain when the type or status is null or is not one of the codes
            // handled below.
            tvText3.setText(" - ");
            tvText4.setText(" - ");

            if (rptp != null) {
                // 1,雨情; 2,水情
                if (rptp == 1) {
                    tvText3.setText("雨情");
                } else if (rptp == 2){
                    tvText3.setText("水情");
                }
            }

                if (rvst != null) {
                    // -1,待审核; 0,未通过; 1,通过
                    if (rvst == -1) {
                        // -1,待审核
                        tvText4.setText("待审核");
                        tvText4.setTextColor(mActivity.getResources().getColor(R.color.theme_orange));
                    } else if (rvst == 0) {
                        // 0,未通过
                        tvText4.setText("未通过");
                        tvText4.setTextColor(mActivity.getResources().getColor(R.color.theme_red));
                    } else if (rvst == 1) {
                        // 1,通过
                        tvText4.setText("通过");
                        tvText4.setTextColor(mActivity.getResources().getColor(R.color.theme_green));

                    }
                }

            // The row's final model is captured, so a click opens the detail screen in DETAIL mode
            // for that exact record.
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ReportAddDataActivity.class);
                    intent.putExtra("ReportType", ReportAddDataActivity.ReportType.DETAIL);
                    intent.putExtra("reportRecordModel", reportRecordModel);
                    startActivity(intent);
                }
            });

            return inflate;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        reportRecordAll = new ArrayList<ReportRecordModel>();
        isPullRefresh = true;
        pageNumber = 1;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // isPullRefresh is set here too, so stopPullRefresh will finish the load-more gesture.
        isPullRefresh = true;
        isLoadMore = true;
        pageNumber = pageNumber + 1;
        initData();
    }

    /**
     * refreshFinish is called only when a pull gesture is pending, so the first load from onCreate
     * never touches the layout. Both flags are cleared together.
     */
    private void stopPullRefresh(int result) {
        if (isPullRefresh) {
            isPullRefresh = false;
            isLoadMore = false;
            prRefresh.refreshFinish(result);
        }
    }
}
