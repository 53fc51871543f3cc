/*
 * Lists report records page by page with pull-to-refresh, calling ReportManager.getReportRecord
 * with 2, the array {0,1} and the page number. The first page loads when the activity is created.
 * Pulling down resets to page 1 with an empty collection. Pulling up fetches the next page and
 * adds it to what is shown. The list carries a header row whose send-person label is made visible.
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

public class ReportEndFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{

    boolean isPullRefresh;
    boolean isLoadMore;
    PullToRefreshLayout prRefresh;
    PullableListView lvList;
    ReportManager reportManager;
    /**
     * Fixed second argument for every request; ReportCheckFragment sends {-1} in this position.
     */
    int [] ints= {0,1};
    int pageNumber=1;
    ArrayList<ReportRecordModel> reportRecordAll=new ArrayList<>();
    ReportAdapter myAdapter;


    @Override
    protected int setContentView() {
        return R.layout.fragment_report_end;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();
        initData();
    }

    private void initUI() {
        reportManager=new ReportManager();
        prRefresh=(PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_end);
        prRefresh.setOnRefreshListener(this);
        lvList=(PullableListView) findViewById(R.id.ListView_end);
        lvList.setCanUp(true);
        isPullRefresh=false;
        isLoadMore=false;
        // As the first list row, the header pushes every record down by one position.
        View headView=View.inflate(getActivity(), R.layout.headview_report_list, null);
        headView.findViewById(R.id.tv_send_person_label).setVisibility(View.VISIBLE);
        lvList.addHeaderView(headView);
    }

    public void initData() {
        getReportRecord();
    }

    private void getReportRecord() {
        progressShow("正在加载列表",true);
        // The current pageNumber is taken at call time; onRefresh and onLoadMore adjust it just
        // before calling initData.
        reportManager.getReportRecord(2,ints,pageNumber, new ViewCallBack() {
            @Override
            public void onSuccess() {
                boolean loadMore=isLoadMore;
                stopPullRefresh(0);
                progressHide();
                ArrayList<ReportRecordModel> reportRecordList=reportManager.reportRecordList;
                // Nothing changes when the page is null or empty, so existing rows remain on
                // screen.
                if(reportRecordList!=null&&reportRecordList.size()!=0){
                    reportRecordAll.addAll(reportRecordList);
                    // The adapter wraps reportRecordAll itself, so appended rows appear after a
                    // notification. After a refresh that field points to a new list, so a new
                    // adapter is bound to it.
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
        // A new list object breaks the link with the current adapter, which the success branch
        // handles by creating a new adapter.
        reportRecordAll=new ArrayList<>();
        isPullRefresh=true;
        pageNumber=1;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Marks this as an append and advances the page; for example, page 3 follows pages 1 and 2
        // already shown.
        isPullRefresh=true;
        isLoadMore=true;
        pageNumber++;
        initData();
    }

    /**
     * Only acts for gesture-started loads: it clears both flags and reports 0 for success or 1 for
     * failure to the refresh layout.
     */
    private void stopPullRefresh(int failOrSucceed) {
        if (isPullRefresh){
            isPullRefresh=false;
            isLoadMore=false;
            prRefresh.refreshFinish(failOrSucceed);
        }
    }
}
