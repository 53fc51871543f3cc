/*
 * Lists the rain stations whose rainfall in a time window falls in one precipitation level, opened
 * from the flood pages with "title", "byPassIntent" ("RAIN"), the window as the Date extras
 * "byPassStartTime"/"byPassEndTime" and the level id "sid". Pages come from
 * FloodPageManager.queryRainDetail and are appended to rainStationListAll; pull-down reloads from
 * page 1 and pull-up asks for the next page. Rows use SingleRainfallActivity's row layout, and a
 * tap opens the station's rainfall detail with the same window.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.FloodPageManager;
import com.dalbevex.hydrology.Model.RainStationListModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * pageNumber and isPullRefresh are shared between the gesture callbacks and queryRainDetail, and
 * the gesture callbacks set them before each load starts.
 */
public class FloodRainStationActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    FloodPageManager floodPageManager;
    /**
     * The window is passed unchanged both to the query and to each station's detail page.
     */
    Date dateStart, dateEnd;
    /**
     * An intent without "sid" queries level 0.
     */
    int sid;

    PullToRefreshLayout pullToRefreshLayout;
    PullableListView lvList;
    /**
     * isPullRefresh marks a load started by a gesture, so only those close the refresh view.
     */
    boolean isPullRefresh;
    /**
     * 1-based; reset to 1 when the list is reloaded and raised by one for each load-more.
     */
    int pageNumber = 1;
    /**
     * Rows from every loaded page, in order; this list is cleared only when page 1 loads
     * successfully, so a failed reload keeps the rows already shown.
     */
    ArrayList<RainStationListModel> rainStationListAll = new ArrayList<>();
    RainAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flood_rain_station);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        initTitlebar(TextUtils.isEmpty(title) ? "雨量站点" : title, true);
        // A missing extra gives null, which is passed on as-is to the query and to the detail
        // page.
        dateStart = (Date) intent.getSerializableExtra("byPassStartTime");
        dateEnd = (Date) intent.getSerializableExtra("byPassEndTime");
        sid = intent.getIntExtra("sid", 0);
        floodPageManager = new FloodPageManager();

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_FloodRainStationActivity_list);
        pullToRefreshLayout.setOnRefreshListener(this);
        lvList = (PullableListView) findViewById(R.id.PullableListView_FloodRainStationActivity_list);
        adapter = new RainAdapter();
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes rainStationListAll directly, which matches the rows because
                // RainAdapter draws from the same list.
                RainStationListModel model = rainStationListAll.get(position);
                Intent intent = new Intent(mActivity, StationDetailPPActivity.class);
                intent.putExtra("stationName", model.getStnm());
                intent.putExtra("stationCode", model.getStcd());
                intent.putExtra("bsnm", model.getHnnm());
                intent.putExtra("rvnm", model.getRvnm());
                intent.putExtra("byPassStartTime", dateStart);
                intent.putExtra("byPassEndTime", dateEnd);
                intent.putExtra("dataType", 1);
                startActivity(intent);
            }
        });

        queryRainDetail();
    }

    private void queryRainDetail() {
        // Only loads that no gesture started, such as the first load, show the progress dialog;
        // gesture loads rely on the pull view's own indicator.
        if (!isPullRefresh) {
            progressShow("加载中", true);
        }
        // The requested page is captured in a local variable so the callback checks the page it
        // asked for, even if another gesture changes pageNumber before the answer arrives.
        final int page = pageNumber;
        floodPageManager.queryRainDetail(dateStart, dateEnd, sid, page, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                List<RainStationListModel> models = floodPageManager.rainStationListModels;
                // Page 1 replaces the list rather than appending to it, so pull-down does not
                // duplicate rows.
                if (page == 1) {
                    rainStationListAll.clear();
                }
                if (models == null || models.isEmpty()) {
                    // Nothing on this page: stay on the last page that had rows.
                    if (page > 1) {
                        // For example, a load-more of page 3 that comes back empty sets pageNumber
                        // back to 2, so the next pull-up asks for page 3 again.
                        pageNumber--;
                    }
                    makeToast(page > 1 ? "没有更多站点了" : "该时段内没有此量级的站点");
                } else {
                    rainStationListAll.addAll(models);
                }
                adapter.notifyDataSetChanged();
                // The success path passes 0 and the failure path passes 1 on to refreshFinish.
                stopPullRefresh(0);
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                // A failed load-more rolls the page back just like an empty page does; a failed
                // page-1 load leaves the earlier rows in place because clearing happens only on
                // success.
                if (page > 1) {
                    pageNumber--;
                }
                makeToast(TextUtils.isEmpty(errorMsg) ? "数据请求失败，请稍后再试。" : errorMsg);
                stopPullRefresh(1);
            }
        });
    }

    private void stopPullRefresh(int result) {
        // Only gesture loads close the refresh view, and clearing the flag makes the next
        // non-gesture load show the dialog again.
        if (isPullRefresh) {
            isPullRefresh = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isPullRefresh = true;
        // Resetting to 1 makes the callback clear the old rows before adding the new ones.
        pageNumber = 1;
        queryRainDetail();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isPullRefresh = true;
        // The page is raised before the query and rolled back if that page comes back empty or
        // fails.
        pageNumber++;
        queryRainDetail();
    }

    /**
     * Reads rainStationListAll each time, so appended pages show after notifyDataSetChanged.
     */
    class RainAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rainStationListAll.size();
        }

        @Override
        public Object getItem(int position) {
            return rainStationListAll.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is refilled in place; only a missing one is inflated from
            // SingleRainfallActivity's row layout.
            View view = convertView != null ? convertView : View.inflate(mActivity, R.layout.list_item_single_rainfall, null);
            RainStationListModel element = rainStationListAll.get(position);
            String stnm = element.getStnm();
            String stcd = element.getStcd();
            String hnnm = element.getHnnm();
            String rvnm = element.getRvnm();
            // The rainfall is a nullable Double: null shows "-", and 12.5 shows "12.5mm"; missing
            // names or codes likewise show "-".
            Double dp = element.getDp();
            ((TextView) YCViewHolder.get(view, R.id.text1)).setText(TextUtils.isEmpty(stnm) ? "-" : stnm);
            ((TextView) YCViewHolder.get(view, R.id.text2)).setText(TextUtils.isEmpty(stcd) ? "-" : "(" + stcd + ")");
            ((TextView) YCViewHolder.get(view, R.id.text3)).setText(dp == null ? "-" : dp + "mm");
            ((TextView) YCViewHolder.get(view, R.id.text4)).setText((TextUtils.isEmpty(hnnm) ? "-" : hnnm) + "  " + (TextUtils.isEmpty(rvnm) ? "-" : rvnm));
            return view;
        }
    }
}
