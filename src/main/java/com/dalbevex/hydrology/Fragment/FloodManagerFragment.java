/*
 * Shows a paged, pull-to-refresh list of stations that exceed the flood limit, and lets the user
 * filter it by province. On creation it loads the province list and the first page of stations.
 * Pull-down and a province choice both reset the page counter and the list, then reload. Pull-up
 * moves to the next page and appends its rows. StationManager runs each request and keeps the
 * results in its fields, which the callbacks read in onSuccess. The adapter keeps the list
 * instance it was built with, so whenever that list is replaced the adapter is nulled too, and a
 * new one is created on the next successful load.
 */
package com.dalbevex.hydrology.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.StationDetailActivity;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.ExceedFloodProvinceModel;
import com.dalbevex.hydrology.Model.ExceedFloodStationDataModel;
import com.dalbevex.hydrology.Model.ExceedFloodStationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.FloodManagerDialog;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own refresh listener, title-bar click listener and province-dialog callback, so
 * every reload path runs through this class.
 */
public class FloodManagerFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener,
        View.OnClickListener, FloodManagerDialog.FilterDialogCallback {

    /**
     * Page number sent with each station request, starting at 1. A refresh or province change
     * resets it to 1, and load-more increments it.
     */
    public int pageno = 1; // 页码
    PullableListView lvMessageList;
    TextView tvSelectProvince, tvTotal;
    PullToRefreshLayout pullToRefreshLayout;

    /**
     * True only while a pull gesture is waiting to finish, so stopPullRefresh closes the refresh
     * header for user-started loads and not for the initial load.
     */
    boolean isPullRefresh;
    /**
     * Province filter passed to the station request. It is empty on first load and later holds the
     * province chosen in the dialog.
     */
    String selectProvince = "";
    /**
     * Collects rows across pages. A reset replaces it with a new instance, which is why myAdapter
     * is set to null at the same time.
     */
    ArrayList<ExceedFloodStationDataModel> floodDataList = new ArrayList<>();
    StationManager stationManager;
    /**
     * Filled asynchronously by exceedTheFloodStationProvinces. If that request has not succeeded
     * it stays null, and the dialog opens without its items being updated.
     */
    List<ExceedFloodProvinceModel> exceedFloodProvinceList; // 省份列表数据
    MyAdapter myAdapter;
    FloodManagerDialog listDialog; // 省份选择弹窗

    @Override
    protected int setContentView() {
        return R.layout.fragment_flood_management;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must run first because it creates stationManager and the views that both requests
        // use.
        initUI();
        // 获取超汛测站的省份列表
        exceedTheFloodStationProvinces();
        initData();
    }

    private void initUI() {
        initTitlebar("超汛管理");
        setTitlebarRightButton("省份切换", this);
        stationManager = new StationManager();
        tvSelectProvince = (TextView) findViewById(R.id.tv_select_province);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        lvMessageList = (PullableListView) findViewById(R.id.PullableListView_FloodManagerFragment_list);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_FloodManagerFragment_pullToRefresh);
        pullToRefreshLayout.setOnRefreshListener(this);
        // Resets paging state so a recreated view starts again from page 1 and gets a fresh
        // adapter.
        pageno = 1;
        isPullRefresh = false;
        floodDataList = new ArrayList<>();
        myAdapter = null;
    }

    private void initData() {
        // 超汛测站
        exceedTheFloodStation();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Reloads the province list alongside page 1 of the stations, so the dialog's counts
        // follow the refresh.
        exceedTheFloodStationProvinces();
        initDefaulData();
    }

    public void initDefaulData() {
        // A new list instance is created rather than cleared, so the old adapter is dropped and
        // the next success binds a new adapter to this list.
        floodDataList = new ArrayList<>();
        isPullRefresh = true;
        myAdapter = null;
        pageno = 1;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Set so that the load-more footer closes when the next page request finishes.
        isPullRefresh = true;
        // Only the page counter moves forward, and the next page's rows are appended. If each page
        // returns 10 rows, then after page 2 the list holds 20.
        pageno++;
        initData();
    }

    /**
     * Passes 0 for success or 1 for failure to the refresh layout. Does nothing when no pull
     * gesture is pending.
     */
    private void stopPullRefresh(int result) {
        if (isPullRefresh) {
            isPullRefresh = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    public void exceedTheFloodStation() {
        final ArrayList<ExceedFloodStationDataModel> requestList = floodDataList;
        final int requestPage = pageno;
        stationManager.exceedTheFloodStation(selectProvince, pageno, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // A response for a list that has since been reset is dropped.
                if (requestList != floodDataList) {
                    return;
                }
                ExceedFloodStationModel exceedFloodStationModel = stationManager.exceedFloodStationModel;
                // The total comes from each response and replaces any count set by onGroup. A dash
                // is shown when the total is empty.
                String total = exceedFloodStationModel.total;
                tvTotal.setText(TextUtils.isEmpty(total) ? " - " : total);

                ArrayList<ExceedFloodStationDataModel> data = exceedFloodStationModel.data;
                // An empty or missing page leaves the list unchanged, but the refresh header is
                // still closed below.
                if (data != null && data.size() > 0) {
                    floodDataList.addAll(data);
                }
                // A null adapter means the list was just reset, so a new adapter is built around
                // the current floodDataList reference.
                if (myAdapter == null) {
                    myAdapter = new MyAdapter(floodDataList);
                    lvMessageList.setAdapter(myAdapter);
                } else {
                    myAdapter.notifyDataSetChanged();
                }
                stopPullRefresh(0);
            }

            @Override
            public void onFailure(String errorMsg) {
                // Closes the header with the failure code first, then shows the error text as a
                // toast.
                stopPullRefresh(1);
                if ("数据为空".equals(errorMsg)) {
                }
                makeToast(errorMsg);
                // A failed next page is requested again on the next pull-up.
                if (requestList == floodDataList && requestPage > 1 && pageno == requestPage) {
                    pageno--;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the title-bar button registered in initUI is handled here.
        if (view == btnTitlebarRight) { // 省份切换
            showFilterDialog();
        }
    }

    // 弹出列表
    private void showFilterDialog() {
        // The dialog is created once and reused. Its items are refreshed from the latest province
        // list each time it is shown.
        if (listDialog == null) {
            listDialog = new FloodManagerDialog(getActivity());
            listDialog.setFilterDialogCallback(this);
        }
        if (exceedFloodProvinceList != null) {
            listDialog.setbtnForecasts(exceedFloodProvinceList);
        }
        listDialog.show();
    }

    @Override
    public void onGroup(ExceedFloodProvinceModel exceedFloodProvinceModel, int postion) {
        // Choosing a province clears the list and reloads page 1 with that filter. The province's
        // count appears immediately and is replaced by the response total once the load succeeds.
        selectProvince = exceedFloodProvinceModel.province;
        String count = exceedFloodProvinceModel.count;
        initDefaulData();
        tvTotal.setText(TextUtils.isEmpty(count) ? " - " : count);
        tvSelectProvince.setText(TextUtils.isEmpty(selectProvince) ? " - " : selectProvince);
    }

    public void exceedTheFloodStationProvinces() {
        // Failures are ignored, so any province list loaded earlier stays in use.
        stationManager.exceedTheFloodStationProvinces(new ViewCallBack() {
            @Override
            public void onSuccess() {
                exceedFloodProvinceList = stationManager.exceedFloodProvinceList;
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }


    /**
     * Reads straight from the list passed in, so rows added later to that same list appear after
     * notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        ArrayList<ExceedFloodStationDataModel> floodDataList;
        public MyAdapter(ArrayList<ExceedFloodStationDataModel> floodDataList) {
            this.floodDataList = floodDataList;
        }
        @Override
        public int getCount() {
            return floodDataList.size();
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
            // A fresh row is inflated on every call and bound entirely from the model at position
            // i, including its listeners.
            View v = View.inflate(getActivity(), R.layout.item_flood_management, null);
            final TextView tv_stnm = (TextView) v.findViewById(R.id.tv_stnm);               // 测站名称
            final TextView tv_rtype = (TextView) v.findViewById(R.id.tv_rtype);             // 测站类型
            final TextView tv_tm = (TextView) v.findViewById(R.id.tv_tm);                   // 时间
            TextView tv_province = (TextView) v.findViewById(R.id.tv_province);       // 省份 | 水系河名
            TextView tv_rz = (TextView) v.findViewById(R.id.tv_rz);                         // 库水位
            TextView tv_reason = (TextView) v.findViewById(R.id.tv_reason);                 // 超汛原因情况
            TextView tv_disposal = (TextView) v.findViewById(R.id.tv_disposal);             // 采取措施情况
            TextView tv_rectification = (TextView) v.findViewById(R.id.tv_rectification);   // 整改情况
            TextView tv_islong = (TextView) v.findViewById(R.id.tv_islong);                 // 是否持续超汛


            final TextView tv_expand = (TextView) v.findViewById(R.id.tv_expand);      // 超汛原因
            LinearLayout ll_expand = (LinearLayout) v.findViewById(R.id.ll_expand);         // 可点击的视图
            final LinearLayout ll_content = (LinearLayout) v.findViewById(R.id.ll_content); // 展开的内容视图

            LinearLayout ll_base_info = (LinearLayout) v.findViewById(R.id.ll_base_info);    // 基础信息
            final View ll_content_divider = (View) v.findViewById(R.id.ll_content_divider);

            final ExceedFloodStationDataModel exceedFloodStationDataModel = floodDataList.get(i);
            String stnm = exceedFloodStationDataModel.stnm;
            String rtype = exceedFloodStationDataModel.rtype;
            String tm = exceedFloodStationDataModel.tm;
            String province = exceedFloodStationDataModel.province;
            String rvhm = exceedFloodStationDataModel.rvhm;
            String hnnm = exceedFloodStationDataModel.hnnm;
            String rz = exceedFloodStationDataModel.rz;
            String disz = exceedFloodStationDataModel.disz;

            // Colours the water level red and the flood-limit value orange, using offsets taken
            // from the lengths of growing prefixes of s. For example, with rz "12.3" and disz
            // "0.5", the red span covers 4 to 8 and the orange span covers 16 to 19.
            String s = "库水位 " + rz + " m  超汛限 " + disz + " m";
            int firstIndex = ("库水位 ").length();
            int firstIndex2 = ("库水位 " + rz).length();
            int endIndex = ("库水位 " + rz + " m  超汛限 ").length();
            int endIndex2 = ("库水位 " + rz + " m  超汛限 " + disz).length();
            SpannableString sp = new SpannableString(s);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_red)), firstIndex, firstIndex2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_orange)), endIndex, endIndex2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_rz.setText(sp);

            String reason = exceedFloodStationDataModel.reason;
            String disposal = exceedFloodStationDataModel.disposal;
            String rectification = exceedFloodStationDataModel.rectification;
            String islong = exceedFloodStationDataModel.islong;

            tv_stnm.setText(TextUtils.isEmpty(stnm) ? "-" : stnm);
            tv_rtype.setText(TextUtils.isEmpty(rtype) ? "-" : rtype);
            tv_tm.setText(TextUtils.isEmpty(tm) ? "-" : tm);
            province = TextUtils.isEmpty(province) ? "-" : province;
            // The river and water-system names are joined with no separator, and the dash check is
            // applied to the joined text.
            String rv = (rvhm == null ? "" : rvhm) + (hnnm == null ? "" : hnnm);
            rv = TextUtils.isEmpty(rv) ? "-" : rv;
            tv_province.setText(province + " | " + rv);

            tv_reason.setText(TextUtils.isEmpty(reason) ? "-" : reason);
            tv_disposal.setText(TextUtils.isEmpty(disposal) ? "-" : disposal);
            tv_rectification.setText(TextUtils.isEmpty(rectification) ? "-" : rectification);
            tv_islong.setText(TextUtils.isEmpty(islong) ? "-" : islong);


            // Expansion state is stored on the model, so a row rebuilt for the same item keeps its
            // expanded or collapsed state.
            boolean visible = exceedFloodStationDataModel.isVisible;
            if (visible) {
                tv_expand.setText("超汛原因 ▲");
                ll_content.setVisibility(View.VISIBLE);
                ll_content_divider.setVisibility(View.VISIBLE);
            } else {
                tv_expand.setText("超汛原因 ▼");
                ll_content.setVisibility(View.GONE);
                ll_content_divider.setVisibility(View.GONE);
            }
            // Toggles the cause section and stores the new state on the model for later rebindings
            // of this item.
            ll_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isVisible = exceedFloodStationDataModel.isVisible;
                    if (!isVisible) {
                        tv_expand.setText("超汛原因 ▲");
                        exceedFloodStationDataModel.isVisible = true;
                        ll_content.setVisibility(View.VISIBLE);
                        ll_content_divider.setVisibility(View.VISIBLE);
                    } else {
                        tv_expand.setText("超汛原因 ▼");
                        exceedFloodStationDataModel.isVisible = false;
                        ll_content.setVisibility(View.GONE);
                        ll_content_divider.setVisibility(View.GONE);
                    }
                }
            });


            // 点击基础信息，跳转到站点的详情页面 ExceedFloodStationDataModel 超汛测站列表的模型
            final int TYPE = exceedFloodStationDataModel.getStationType();
            final String stcd = exceedFloodStationDataModel.stcd;
            ll_base_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), StationDetailActivity
                            .class);
                    // Falls back to the river type when the model's type matches none of the three
                    // constants.
                    int type = ExceedFloodStationDataModel.STATION_TYPE_RIVER;
                    if (TYPE == ExceedFloodStationDataModel.STATION_TYPE_RIVER) { // 河道站
                        type = ExceedFloodStationDataModel.STATION_TYPE_RIVER;
                    } else if (TYPE == ExceedFloodStationDataModel.STATION_TYPE_ZZ) {
                        type = ExceedFloodStationDataModel.STATION_TYPE_ZZ;
                    } else if (TYPE == ExceedFloodStationDataModel.STATION_TYPE_RESERVOIR) { // 水库站
                        type = ExceedFloodStationDataModel.STATION_TYPE_RESERVOIR;
                    }
                    // The detail screen receives the station type, code and name under these extra
                    // keys.
                    intent.putExtra("stationType", type);
                    intent.putExtra("stationCode", stcd);
                    intent.putExtra("stationName", stnm);
                    startActivity(intent);
                }
            });
            return v;
        }
    }
}
