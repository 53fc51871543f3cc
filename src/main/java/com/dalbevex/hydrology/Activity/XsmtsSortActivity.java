/*
 * Searches sections by name or station code and lists the results page by page, with
 * pull-to-refresh and load-more. Every search, refresh or load-more sets serchStnm, pageNumber and
 * the result list, then calls XSSearch. XSSearch appends the returned page to xsAlllist and either
 * binds a new adapter or notifies the existing one. The flags isPullRefresh and isLoadMore record
 * what started the request, so the callback can choose the adapter path and end the pull
 * animation. Tapping a row opens XsmtsDetailActivity for that section.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.XsmtManager;
import com.dalbevex.hydrology.Model.xsmts.XsmtsSortModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;

import java.util.ArrayList;

/**
 * 断面搜索
 */
public class XsmtsSortActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    TextView etSearch;
    TextView btnSerch;
    PullToRefreshLayout pullToRefreshLayout;
    PullableListView pullableListView;
    /**
     * True while a request started by a pull or by the search button is pending; stopPullRefresh
     * clears it.
     */
    boolean isPullRefresh;
    /**
     * Lets the callback choose between notifying the current adapter and building a new one.
     */
    boolean isLoadMore;//是否是加载更多
    /**
     * Starts empty, so the first load requests page 1 with an empty search term.
     */
    String serchStnm = "";
    /**
     * 1-based page index sent to XsmtManager.XSSearch.
     */
    int pageNumber = 1;
    XsmtManager xsmtManager;
    /**
     * Accumulates all loaded pages; it is replaced by a new list whenever a new search or refresh
     * starts.
     */
    ArrayList<XsmtsSortModel.XSModel> xsAlllist;
    MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_station_on_line);
        initUI();
        initData();
    }

    private void initUI() {
        initTitlebar("断面搜索", true);
        xsAlllist = new ArrayList<>();
        xsmtManager = new XsmtManager();
        etSearch = (TextView) findViewById(R.id.AutoCompleteTextView_AllStationActivity_search);
        btnSerch = (TextView) findViewById(R.id.btn_serch);
        btnSerch.setOnClickListener(this);
        etSearch.addTextChangedListener(watcher);
        etSearch.setHint("请输入断面名称、站号进行搜索");

        isPullRefresh = false;
        isLoadMore = false;
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        pullToRefreshLayout.setOnRefreshListener(this);

        pullableListView = (PullableListView) findViewById(R.id.PullableListView);
        // Lets the list take the upward pull that triggers onLoadMore.
        pullableListView.setCanUp(true);
    }

    private void initData() {
        XSSearch();
    }

    /**
     * Only the search button is handled. A trimmed term replaces the last one, and an empty box
     * sends an empty term. Either way, paging restarts at page 1 with a fresh list.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSerch) {
            String text = etSearch.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                serchStnm = text.trim();
            } else {
                serchStnm = "";
            }
            xsAlllist = new ArrayList<>();
            // Setting isPullRefresh makes stopPullRefresh call refreshFinish when the request
            // ends, even though the search was not started by a pull.
            isPullRefresh = true;
            pageNumber = 1;
            initData();
        }
    }

    public void XSSearch() {
        progressShow("正在加载列表", true);
        xsmtManager.XSSearch(serchStnm, pageNumber, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                // The page is read from the manager's field after success; a null or empty page
                // adds nothing and leaves the list as it was.
                XsmtsSortModel xsmtsSortModel = xsmtManager.xsmtsSortModel;
                ArrayList<XsmtsSortModel.XSModel> xslist = xsmtsSortModel.xslist;
                if (xslist != null && xslist.size() > 0) {
                    xsAlllist.addAll(xslist);
                }
                // On load-more the adapter already holds xsAlllist, so notifying it shows the
                // appended rows. After a search or refresh, xsAlllist is a new list, so a new
                // adapter must be bound to it.
                if (isLoadMore && myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                } else {
                    myAdapter = new MyAdapter(xsAlllist);
                    pullableListView.setAdapter(myAdapter);
                }
                // refreshFinish gets 0 on success here and 1 on failure below.
                stopPullRefresh(0);
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                if (isLoadMore) {
                    pageNumber -= 1;
                }
                stopPullRefresh(1);
                // The failure message from the callback is shown as a toast.
                makeToast(errorMsg);
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Only colors the search button as a hint; the button still searches when the box is
            // empty.
            if (YCTool.isStringNull(text)) {
                btnSerch.setTextColor(res.getColor(R.color.text_gray));
            } else {
                btnSerch.setTextColor(res.getColor(R.color.theme_blue));
            }
        }
    };


    //刷新事件接口
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down restarts from page 1 with an empty list; isLoadMore stays false, so the
        // callback binds a new adapter.
        xsAlllist = new ArrayList<>();
        isPullRefresh = true;
        pageNumber = 1;
        initData();
    }

    //加载下一页接口
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Keeps xsAlllist so the next page is appended. For example, after pages 1 and 2 are
        // shown, this sets pageNumber to 3.
        isPullRefresh = true;
        isLoadMore = true;
        pageNumber += 1;
        initData();
    }

    /**
     * Does nothing for the first load from onCreate, which was not started by a pull. Otherwise it
     * clears both flags and ends the pull animation.
     */
    private void stopPullRefresh(int result) {
        if (isPullRefresh) {
            isPullRefresh = false;
            isLoadMore = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    class MyAdapter extends BaseAdapter {
        /**
         * The same list instance as xsAlllist at the time the adapter was built.
         */
        ArrayList<XsmtsSortModel.XSModel> xslist;

        public MyAdapter(ArrayList<XsmtsSortModel.XSModel> xslist) {
            this.xslist = xslist;
        }

        @Override
        public int getCount() {
            return xslist.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Each row is inflated anew, with "-" for empty fields. A station code is wrapped in
            // brackets, so "ABC" becomes "(ABC)".
            view = View.inflate(mActivity, R.layout.item_xsmts_sort, null);
            TextView text1 = (TextView) view.findViewById(R.id.text1);
            TextView text2 = (TextView) view.findViewById(R.id.text2);
            TextView text3 = (TextView) view.findViewById(R.id.text3);
            TextView text4 = (TextView) view.findViewById(R.id.text4);
            XsmtsSortModel.XSModel xsModel = xslist.get(position);
            final String xsnm = xsModel.xsnm;
            String stcd = xsModel.stcd;
            String addvnm = xsModel.addvnm;
            String rvnm = xsModel.rvnm;
            // Final copies let the click listener carry this row's id and name to the detail
            // screen.
            final String xsid = xsModel.xsid;
            text1.setText(TextUtils.isEmpty(xsnm) ? "-" : xsnm);
            text2.setText(TextUtils.isEmpty(stcd) ? "-" : ("(" + stcd + ")"));
            text3.setText(TextUtils.isEmpty(addvnm) ? "-" : addvnm);
            text4.setText(TextUtils.isEmpty(rvnm) ? "-" : rvnm);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(mActivity,XsmtsDetailActivity.class);
                    intent.putExtra("xsid",xsid);
                    intent.putExtra("name",xsnm);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

}
