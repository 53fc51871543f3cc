/*
 * Shows a paged, pull-to-refresh list of stations fetched through StationManager, plus a second
 * list for name searches that keeps its own page counter and flags; one PullToRefreshLayout is
 * hidden to switch between them. Refresh and load-more each reset or advance a page number and
 * then call searchStationsBase, which uses isALL to pick which list receives the page and which
 * layout gets finished. Each row shows the station name, code, hnnm, river and a type label, and
 * carries a favorite toggle sent through FavoriteManager. The "mode" extra turns the screen into a
 * station picker in which a tapped row opens a screen tied to that mode.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevex.hydrology.Manager.FavoriteManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.StationBaseModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;
import com.galbenia.Widget.YCDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AllStationOnLineActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Modes 7, 4 and 5 make the list a picker: favorite icons are hidden, and a row tap opens the
     * screen tied to that mode instead of the default detail screen.
     */
    public static final int MODE_SELECTOR_SINGLESTATION_RAINFALL = 7;  // 选择站点降雨过程
    public static final int MODE_SELECTOR_RR_PROPERTY = 4;//选择站点属性（选择站点水库）
    public static final int MODE_SELECTOR_ZQ_HISTORICAL = 5;//历史相同时段(选择站点)

    PullToRefreshLayout pullToRefreshLayout;
    PullableListView pullableListView;
    MyAdapter adapter;
    /**
     * Page requested for the full list; it starts at 1, is reset to 1 on a pull-down refresh and
     * is incremented on each load-more.
     */
    int pageNumber = 1;

    /**
     * Set when a pull gesture on the full list started the current request, so stopPullRefresh
     * knows to finish that layout; isLoadMore also makes the success path append to the existing
     * adapter instead of building a new one.
     */
    boolean isPullRefresh, isLoadMore;

    StationManager manager;
    FavoriteManager favoriteManager;

    TextView etSearch;
    TextView btnSerch;

    PullToRefreshLayout pullToRefreshLayout_Search;
    PullableListView pullableListView_Search;
    MyAdapter adapter_Search;
    /**
     * Page counter for the search list, kept apart from pageNumber so that returning to the full
     * list leaves its paging untouched.
     */
    int pageNumber_Search = 1;

    boolean isPullRefresh_Search, isLoadMore_Search;

    /**
     * Station-name filter sent with every request; it is empty for the full list and holds the
     * trimmed query while searching.
     */
    String serchStnm = "";

    /**
     * True while the full list is showing; it decides which page number is requested, which list
     * the results go into and what the back button does.
     */
    boolean isALL = true;
    int mode = 0; // 默认模式
    /**
     * Time window passed on to StationDetailPPActivity; it comes from the intent in picker mode
     * and is overwritten on each rain-station tap in default mode.
     */
    Date byPassStartTime, byPassEndTime;

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Only recolors the search button as a hint, gray when the field is empty and blue
        // otherwise; the search itself runs on the button click.
        @Override
        public void afterTextChanged(Editable s) {
            String inputText = s.toString();
            if (YCTool.isStringNull(inputText)) {
                btnSerch.setTextColor(res.getColor(R.color.text_gray));
            } else {
                btnSerch.setTextColor(res.getColor(R.color.theme_blue));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_station_on_line);

        // initUI must run first, because it creates the managers and finds the views that
        // initData's request and callback use.
        initUI();
        initData();
    }

    private void initData() {
        searchStationsBase();
    }

    private void initUI() {
        Intent getIntent = getIntent();
        // Defaults to 0 when the extra is absent, which keeps the default browse-and-favorite
        // behavior.
        mode = getIntent.getIntExtra("mode", 0);
        byPassStartTime = (Date) getIntent.getSerializableExtra("byPassStartTime");
        byPassEndTime = (Date) getIntent.getSerializableExtra("byPassEndTime");
        String title = getIntent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            initTitlebar(title, true);
        } else {
            initTitlebar("搜索", true);
        }
        // The back button is routed through onClick so that it can leave search mode instead of
        // always closing the screen.
        btnTitlebarBack.setOnClickListener(this);

        manager = new StationManager();
        favoriteManager = new FavoriteManager();

        etSearch = (TextView) findViewById(R.id.AutoCompleteTextView_AllStationActivity_search);
        btnSerch = (TextView) findViewById(R.id.btn_serch);
        btnSerch.setOnClickListener(this);

        isPullRefresh = false;
        isLoadMore = false;
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
        pullToRefreshLayout.setOnRefreshListener(this);

        pullableListView = (PullableListView) findViewById(R.id.PullableListView);
        pullableListView.setCanUp(true);

        isPullRefresh_Search = false;
        isLoadMore_Search = false;
        pullToRefreshLayout_Search = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout_Search);
        pullToRefreshLayout_Search.setOnRefreshListener(this);

        pullableListView_Search = (PullableListView) findViewById(R.id.PullableListView_Search);
        pullableListView_Search.setCanUp(true);
        // The search list starts hidden; onClick swaps visibility between the two layouts.
        pullToRefreshLayout_Search.setVisibility(View.GONE);
        etSearch.addTextChangedListener(watcher);
    }

    /**
     * Accumulates every page loaded for the full list; the adapter holds this same object, so a
     * load-more can append to it and just notify.
     */
    List<StationBaseModel> stationALL = new ArrayList<>();

    List<StationBaseModel> stationALL_Search = new ArrayList<>();

    /**
     * Sends the current page and filter, and on success appends manager.stations to the list
     * chosen by isALL. A first load or refresh starts a fresh list and builds a new adapter on it;
     * a load-more with an existing adapter appends and only notifies.
     */
    private void searchStationsBase() {
        progressShow("正在加载列表", true);
        // For example, after two load-mores on the full list the page is 3, while a new search
        // always starts at pageNumber_Search 1.
        int page = isALL ? pageNumber : pageNumber_Search;
        manager.searchStationsBase(page, serchStnm, new ViewCallBack() {
            @Override
            public void onSuccess() {
                List<StationBaseModel> stations = manager.stations;

                if (null != stations) {
                    if (isALL) {
                        if (!isLoadMore) {
                            stationALL = new ArrayList<>();
                        }
                        stationALL.addAll(stations);
                        if (isLoadMore && adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new MyAdapter(stationALL);
                            pullableListView.setAdapter(adapter);
                        }
                    } else {
                        if (!isLoadMore_Search) {
                            stationALL_Search = new ArrayList<>();
                        }
                        stationALL_Search.addAll(stations);
                        if (isLoadMore_Search && adapter_Search != null) {
                            adapter_Search.notifyDataSetChanged();
                        } else {
                            adapter_Search = new MyAdapter(stationALL_Search);
                            pullableListView_Search.setAdapter(adapter_Search);
                        }
                    }
                    // Passes 0 on success and 1 on failure to whichever layouts have a pending
                    // pull.
                    stopPullRefresh(0);
                    progressHide();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A failed load-more steps the page back so the next pull asks for it again.
                if (isALL && isLoadMore) {
                    pageNumber--;
                } else if (!isALL && isLoadMore_Search) {
                    pageNumber_Search--;
                }
                stopPullRefresh(1);
                progressHide();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Both layouts use this activity as their listener, so the source layout decides which
        // list is reset.
        if (this.pullToRefreshLayout == pullToRefreshLayout) {
            // The success path replaces the list while isLoadMore is false and builds a new adapter
            // over it, so a failed refresh keeps the shown list.
            isPullRefresh = true;
            pageNumber = 1;
            initData();
        } else {
            isPullRefresh_Search = true;
            pageNumber_Search = 1;
            initData();
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (this.pullToRefreshLayout == pullToRefreshLayout) {
            // isPullRefresh is set as well, so that stopPullRefresh finishes the load-more gesture
            // when the response arrives.
            isPullRefresh = true;
            isLoadMore = true;
            pageNumber = pageNumber + 1;
            initData();
        } else {
            isPullRefresh_Search = true;
            isLoadMore_Search = true;
            pageNumber_Search = pageNumber_Search + 1;
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        // In search mode, back only returns to the full list; that list and its page are kept as
        // they were, so nothing is reloaded.
        if (v == btnTitlebarBack) {
            if (isALL) {
                mActivity.finish();
            } else {
                pullToRefreshLayout_Search.setVisibility(View.GONE);
                pullToRefreshLayout.setVisibility(View.VISIBLE);
                serchStnm = "";
                etSearch.setText(serchStnm);
                isALL = true;
            }
        } else if (v == btnSerch) {
            String searchTxt = etSearch.getText().toString();
            // Blank input only shows a toast; otherwise the search list is cleared and paging
            // restarts at 1 before the request. Whitespace-only input passes this check and
            // becomes an empty filter after the trim.
            if (!(TextUtils.isEmpty(searchTxt))) {
                isALL = false;
                pullToRefreshLayout_Search.setVisibility(View.VISIBLE);
                pullToRefreshLayout.setVisibility(View.GONE);
                serchStnm = searchTxt.trim();
                stationALL_Search = new ArrayList<>();
                pageNumber_Search = 1;
                initData();
            } else {
                makeToast("请输入搜索内容");
            }
        }
    }

    /**
     * Each flag is cleared as its layout is finished, so a later call with no pending pull touches
     * neither layout.
     */
    private void stopPullRefresh(int ResultState) {
        if (isPullRefresh) {
            isPullRefresh = false;
            isLoadMore = false;
            pullToRefreshLayout.refreshFinish(ResultState);
        }
        if (isPullRefresh_Search) {
            isPullRefresh_Search = false;
            isLoadMore_Search = false;
            pullToRefreshLayout_Search.refreshFinish(ResultState);
        }
    }

    /**
     * Sends only the station code; on failure the isfav flag set before the call is restored and
     * the lists are redrawn so the row icon matches the server state.
     */
    private void addFavorite(final StationBaseModel station) {
        favoriteManager.addStation(station.getStcd(), new ViewCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String errorMsg) {
                station.setIsfav(0);
                notifyAdapters();
            }
        });
    }

    private void deleteFavorite(final StationBaseModel station) {
        favoriteManager.removeStation(station.getStcd(), new ViewCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String errorMsg) {
                station.setIsfav(1);
                notifyAdapters();
            }
        });
    }

    private void notifyAdapters() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (adapter_Search != null) {
            adapter_Search.notifyDataSetChanged();
        }
    }

    /**
     * Binds a list of StationBaseModel to item_station_favorite rows; getItem and getItemId both
     * return the position itself.
     */
    class MyAdapter extends BaseAdapter {

        List<StationBaseModel> visibledStation;

        public MyAdapter(List<StationBaseModel> visibledStation) {
            this.visibledStation = visibledStation;
        }

        @Override
        public int getCount() {
            return visibledStation.size();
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
            // A new row view is inflated on every call, and all listeners are attached afresh for
            // that position.
            view = View.inflate(mActivity, R.layout.item_station_favorite, null);
            TextView text1 = (TextView) view.findViewById(R.id.text1);
            TextView text2 = (TextView) view.findViewById(R.id.text2);
            TextView text3 = (TextView) view.findViewById(R.id.text3);
            TextView text4 = (TextView) view.findViewById(R.id.text4);
            TextView text5 = (TextView) view.findViewById(R.id.text5);
            TextView text6 = (TextView) view.findViewById(R.id.text6);
            ImageView ivFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
            // Picker modes hide the icon with INVISIBLE, so it still takes up its space in the row
            // layout.
            if (mode==MODE_SELECTOR_SINGLESTATION_RAINFALL||mode==MODE_SELECTOR_RR_PROPERTY
                    ||mode==MODE_SELECTOR_ZQ_HISTORICAL){
                ivFavorite.setVisibility(View.INVISIBLE);
            }
            final StationBaseModel stationBaseModel = visibledStation.get(i);

            // sttpName stays empty when sttp is empty, becomes "未知类型" for a code not listed below,
            // and otherwise takes the mapped name. For example, "RR" shows "(水库站)" in text5, and
            // an empty code shows "()".
            String sttpString = stationBaseModel.getSttp();
            String sttpName = "";
            if (!TextUtils.isEmpty(sttpString)) {
                sttpName = "未知类型";
            }
            if (!TextUtils.isEmpty(sttpString)) {
                if (sttpString.equals("ZQ")) {
                    sttpName = "水文站";
                } else if (sttpString.equals("RR")) {
                    sttpName = "水库站";
                } else if (sttpString.equals("ZZ")) {
                    sttpName = "水位站";
                } else if (sttpString.equals("TT")) {
                    sttpName = "潮位站";
                } else if (sttpString.equals("DD")) {
                    sttpName = "闸坝站";
                } else if (sttpString.equals("DP")) {
                    sttpName = "泵站";
                } else if (sttpString.equals("PP")) {
                    sttpName = "雨量站";
                }
            }
            text1.setText(!TextUtils.isEmpty(stationBaseModel.getStnm()) ? stationBaseModel.getStnm() : "");
            text2.setText(!TextUtils.isEmpty(stationBaseModel.getStcd()) ? stationBaseModel.getStcd() : "");
            // Two trailing spaces separate hnnm from the next field when it is present.
            text6.setText(!TextUtils.isEmpty(stationBaseModel.getHnnm()) ? stationBaseModel.getHnnm() + "  " : "");
            text4.setText(!TextUtils.isEmpty(stationBaseModel.getRvnm()) ? stationBaseModel.getRvnm() : "");
            text5.setText("(" + sttpName + ")");

            // getIsfav returns an Integer; 0 draws the not-favorited icon and any other value
            // draws the favorited one.
            final Integer favorite = stationBaseModel.getIsfav();
            if (favorite == 0) {
                ivFavorite.setImageResource(R.drawable.icon_disfavorited_pub);
            } else {
                ivFavorite.setImageResource(R.drawable.icon_favorited_pub);
            }
            // Flips isfav based on the value captured when the row was bound, sends the add or
            // remove request, and redraws the list so the icon follows the new flag.
            ivFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取反
                    if (favorite == 0) {
                        stationBaseModel.setIsfav(1);
                        addFavorite(stationBaseModel);
                    } else {
                        stationBaseModel.setIsfav(0);
                        deleteFavorite(stationBaseModel);
                    }
                    notifyDataSetChanged();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each picker mode forwards the station's name and code; the rainfall picker
                    // also passes the time window received in the intent and dataType 1.
                    if (mode == MODE_SELECTOR_SINGLESTATION_RAINFALL) {
                        Intent intent = new Intent(mActivity, StationDetailPPActivity.class);
                        intent.putExtra("stationName", stationBaseModel.getStnm());
                        intent.putExtra("stationCode", stationBaseModel.getStcd());
                        intent.putExtra("bsnm", stationBaseModel.getHnnm());
                        intent.putExtra("rvnm", stationBaseModel.getRvnm());
                        intent.putExtra("byPassStartTime", byPassStartTime);
                        intent.putExtra("byPassEndTime", byPassEndTime);
                        intent.putExtra("dataType", 1);
                        startActivity(intent);
                    } else if (mode == MODE_SELECTOR_RR_PROPERTY) {
                        Intent intent = new Intent(mActivity, StationDetailActivity.class);
                        intent.putExtra("temp", 2);
                        intent.putExtra("stationName", stationBaseModel.getStnm());
                        intent.putExtra("stationCode", stationBaseModel.getStcd());
                        intent.putExtra("stationType", stationBaseModel.getStationType());
                        startActivity(intent);
                    } else if (mode == MODE_SELECTOR_ZQ_HISTORICAL) {
                        Intent intent = new Intent(mActivity, StationIntervalCompareActivity.class);
                        intent.putExtra("stationName", stationBaseModel.getStnm());
                        intent.putExtra("stationCode", stationBaseModel.getStcd());
                        intent.putExtra("stationType", stationBaseModel.getStationType());
                        startActivity(intent);
                    } else {
                        //跳转到相应详情
                        if (stationBaseModel.getStationType() == StationModel.STATION_TYPE_PP) {
                            // For a rain station the window ends at the top of the next hour and
                            // starts at 08:00, yesterday before noon and today from noon on. For
                            // example, a tap at 15:20 gives 08:00 to 16:00 the same day, and a tap
                            // at 09:10 gives 08:00 the day before to 10:00.
                            Calendar cal = Calendar.getInstance();
                            int hour;
                            hour = cal.get(Calendar.HOUR_OF_DAY);
                            cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.add(Calendar.HOUR_OF_DAY, +1);
                            byPassEndTime = cal
                                    .getTime();
                            cal.add(Calendar.HOUR_OF_DAY, -1);
                            if (hour < 12) {
                                cal.add(Calendar.DAY_OF_MONTH, -1);
                                cal.set(Calendar.HOUR_OF_DAY, 8);
                                byPassStartTime = cal
                                        .getTime();

                            } else {
                                cal.set(Calendar.HOUR_OF_DAY, 8);
                                byPassStartTime = cal.getTime();
                            }

                            Intent intent = new Intent(mActivity, StationDetailPPActivity.class);
                            intent.putExtra("stationName", stationBaseModel.getStnm());
                            intent.putExtra("stationCode", stationBaseModel.getStcd());
                            intent.putExtra("byPassStartTime", byPassStartTime);
                            intent.putExtra("byPassEndTime", byPassEndTime);
                            intent.putExtra("dataType", 1);
                            intent.putExtra("form", "AllStationOnLineActivity");
                            startActivity(intent);
                        } else {
                            // Other station types open StationDetailActivity with the station type
                            // and the model's showsed and showtmp values.
                            Intent intent = new Intent(mActivity, StationDetailActivity.class);
                            intent.putExtra("stationType", stationBaseModel.getStationType());
                            intent.putExtra("stationCode", stationBaseModel.getStcd());
                            intent.putExtra("stationName", stationBaseModel.getStnm());
                            intent.putExtra("showsed",stationBaseModel.showsed);
                            intent.putExtra("showtmp",stationBaseModel.showtmp);
                            startActivity(intent);
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Shows a cancel/login dialog that names the function in brackets; the login button opens
     * LoginActivity and closes the dialog.
     */
    private void notLogin(String function) {
        YCDebug.Print(this, "NOT_LOGIN");
        final YCDialog dialog = new YCDialog(mActivity);
        dialog.setTitleAndMessage("注意", "登录后才可以使用查看 " + "["
                + function + "]" + "功能，现在去登录吗？");
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("去登录");
        dialog.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mActivity, LoginActivity.class);
                startActivity(i);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Logs NO_PERMISSION and shows a short toast naming the function.
     */
    private void noPermission(String function) {
        YCDebug.Print(this, "NO_PERMISSION");
        Toast.makeText(mActivity, "抱歉，" + " [" + function
                + "] 功能暂未开放", Toast.LENGTH_SHORT).show();
    }
}
