/*
 * Shows a paged list of report records with pull-to-refresh. Each request goes through
 * ReportManager.getReportRecord with the fixed argument 2, the ints array and the current page
 * number. Page 1 loads as soon as the activity is created. A refresh starts a fresh list from page
 * 1, and a load-more appends the next page to the existing adapter. A header row with its
 * send-person label visible sits above the records.
 */
package com.dalbevex.hydrology.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalbevex.hydrology.Adapter.ReportAdapter;
import com.dalbevex.hydrology.Manager.ReportManager;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportRecordModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;

import java.util.ArrayList;

public class ReportCheckFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    boolean isPullRefresh;
    boolean isLoadMore;
    PullToRefreshLayout prRefresh;
    PullableListView lvList;
    ReportManager reportManager;
    /**
     * Passed unchanged as the second argument of every request; ReportEndFragment passes {0,1} in
     * this position instead.
     */
    int [] ints= {-1};
    int pageNumber=1;
    ArrayList<ReportRecordModel> reportRecordAll=new ArrayList<>();
    ReportAdapter myAdapter;

    @Override
    protected int setContentView() {
        return R.layout.fragment_report_check_list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();
        initData();
    }

    private void initUI() {
        reportManager=new ReportManager();
        prRefresh=(PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_check);
        prRefresh.setOnRefreshListener(this);
        lvList=(PullableListView) findViewById(R.id.ListView_check);
        lvList.setCanUp(true);
        isPullRefresh=false;
        isLoadMore=false;
        // The header occupies the list's first row, so record rows start below it.
        View headView=View.inflate(getActivity(), R.layout.headview_report_list, null);
        headView.findViewById(R.id.tv_send_person_label).setVisibility(View.VISIBLE);
        lvList.addHeaderView(headView);
    }

    public void initData() {
        getReportRecord();
    }

    private void getReportRecord() {
        progressShow("正在加载列表",true);
        // pageNumber is read when the request is made, so the gesture handlers must set it before
        // calling initData.
        reportManager.getReportRecord(2,ints,pageNumber, new ViewCallBack() {
            @Override
            public void onSuccess() {
                boolean loadMore=isLoadMore;
                stopPullRefresh(0);
                progressHide();
                ArrayList<ReportRecordModel> reportRecordList=reportManager.reportRecordList;
                // A null or empty page leaves the list and adapter as they are.
                if(reportRecordList!=null&&reportRecordList.size()!=0){
                    reportRecordAll.addAll(reportRecordList);
                    // A load-more only needs a notification, because the adapter already holds
                    // this same reportRecordAll object. The first load and a refresh, which
                    // assigns a new list, need a new adapter bound to that list.
                    if(loadMore&&myAdapter!=null){
                        myAdapter.notifyDataSetChanged();
                    }else{
                        myAdapter=new ReportAdapter(getActivity(),reportRecordAll);
                        lvList.setAdapter(myAdapter);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                if(isLoadMore){
                    pageNumber--;
                }
                stopPullRefresh(1);
                progressHide();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Replaced with a new list rather than cleared, which is why the success branch builds a
        // new adapter instead of notifying.
        reportRecordAll=new ArrayList<>();
        isPullRefresh=true;
        pageNumber=1;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // For example, after the initial page 1 load, two load-mores request pages 2 and 3 and
        // append both.
        isPullRefresh=true;
        isLoadMore=true;
        pageNumber++;
        initData();
    }

    /**
     * Finishes the pull animation with 0 or 1 and resets both flags. Loads not started by a
     * gesture skip this entirely.
     */
    private void stopPullRefresh(int failOrSucceed) {
        if (isPullRefresh){
            isPullRefresh=false;
            isLoadMore=false;
            prRefresh.refreshFinish(failOrSucceed);
        }
    }
}
