/*
 * Lists rainfall per station for a time range, fifty rows per page, with pull-to-refresh,
 * load-more and tap-through to a station's detail screen. initUI sets the default range and the
 * views, then every load goes through querySingleRainfallAll. That method appends the manager's
 * latest page to the shared list rainStationListAll and either notifies the existing adapter or
 * builds a new one. The flags isPullRefresh and isLoadMore, together with pageNumber, are set by
 * the picker and refresh callbacks before each load and decide how the result is shown and whether
 * the refresh gesture is closed.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.FloodPageManager;
import com.dalbevex.hydrology.Model.RainStationListModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.ListViewForScrollView;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SingleRainfallActivity extends BaseActivity implements DoubleTimePickerView.OnDoubleTimeSelectListener, View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener{
    Activity mActivity;

    Button btnTimeStart, btnTimeEnd;
    private final String timeFormat = "yyyy-MM-dd HH:mm";
    DoubleTimePickerView timePickerView;

    FloodPageManager floodPageManager;

    /**
     * The current query range; it is also passed to the search and detail screens as Date extras.
     */
    Date dateStart, dateEnd;
    String strDateStart, strDateEnd;

    PullableScrollView pullableScrollView;
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * isPullRefresh marks a load started by a gesture; isLoadMore marks one whose page is appended
     * to the adapter that is already showing.
     */
    boolean isPullRefresh, isLoadMore;
    /**
     * pageNumber is 1-based; it is reset to 1 whenever the list is rebuilt and raised by one for
     * each load-more.
     */
    int pageSize = 50, pageNumber = 1;
    /**
     * The adapter holds this same list object, so rows appended here appear after
     * notifyDataSetChanged without a new adapter.
     */
    ArrayList<RainStationListModel> rainStationListAll = new ArrayList<>();

    ListViewForScrollView lvList;
    MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_rainfall);

        initUI();
        initData();
    }

    private void initUI() {
        initTitlebar("单站雨量", true);
        setTitlebarRightButton("搜索", this);
        mActivity = this;

        floodPageManager = new FloodPageManager();

        timePickerView = new DoubleTimePickerView(mActivity, TimePickerView.Type.ALL);
        timePickerView.setOnTimeSelectListener(this);

        btnTimeStart = (Button) findViewById(R.id.Button_SingleRainfallActivity_timeStart);
        btnTimeStart.setOnClickListener(this);

        btnTimeEnd = (Button)findViewById(R.id.Button_SingleRainfallActivity_timeEnd);
        btnTimeEnd.setOnClickListener(this);

        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The hour is read after the zone is set to GMT+8.
        int hours = c.get(Calendar.HOUR_OF_DAY);
        YCDebug.Print("测试当前时间小时==", "hours == " + hours);

        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        //结束时间为下一个整点；中午12点前开始时间为昨天8点，否则为今天8点
        Calendar cEnd = (Calendar) c.clone();
        cEnd.add(Calendar.HOUR_OF_DAY, 1);
        dateEnd = cEnd.getTime();
        if(hours < 12){
            c.add(Calendar.DATE, -1);
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
        }else{
            //转化成8点
            c.set(Calendar.HOUR_OF_DAY, 8);
            dateStart = c.getTime();
        }

        strDateStart = DateTimeUtil.format_yyyy_MM_dd_HH_mm(dateStart);
        strDateEnd = DateTimeUtil.format_yyyy_MM_dd_HH_mm(dateEnd);

        String strStart = "开始：" + strDateStart;
        String strEnd = "结束：" + strDateEnd;
        btnTimeStart.setText(strStart);
        btnTimeEnd.setText(strEnd);

        //刷新部分
        pullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.PullToRefreshLayout_SingleRainfallActivity_pullToRefresh);
        pullToRefreshLayout.setOnRefreshListener(this);
        pullableScrollView = (PullableScrollView)findViewById(R.id.PullableScrollView_SingleRainfallActivity_content);
        pullableScrollView.setCanUp(true);
        isPullRefresh = false;
        isLoadMore = false;

        lvList = (ListViewForScrollView) findViewById(R.id.lv_list);
        // Keeps the list from taking focus inside the scroll view.
        lvList.setFocusable(false);

        pullableScrollView.scrollTo(0,0);
    }

    private void initData() {
        querySingleRainfallAll();
    }


    @Override
    public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
        // Equal start and end times are accepted; only a start after the end is rejected, and the
        // old range and list are then kept.
        if (dateStart.after(dateEnd)) {
            makeToast("开始时间不能晚于结束时间");
        } else {
            YCDebug.Print(this, "dateStart = " + dateStart + ",dateEnd = " + dateEnd);
            this.dateStart = dateStart;
            this.dateEnd = dateEnd;

            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            strDateStart = DateTimeUtil.format_yyyy_MM_dd_HH_mm(dateStart);
            strDateEnd = DateTimeUtil.format_yyyy_MM_dd_HH_mm(dateEnd);

            String strStart = "开始：" + strDateStart;
            String strEnd = "结束：" + strDateEnd;
            btnTimeStart.setText(strStart);
            btnTimeEnd.setText(strEnd);

            // A fresh list and page 1 leave isLoadMore false, so the load rebuilds the adapter;
            // stopPullRefresh does nothing here because no gesture is active.
            rainStationListAll = new ArrayList<>();
            pageNumber = 1;
            initData();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == btnTimeStart || v == btnTimeEnd) {
            // Both buttons open the same picker, preset to the current range.
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        }else if(v == btnTitlebarRight){
            // The title-bar search opens the station search with mode 7 and the current range.
            Intent intent = new Intent(mActivity, AllStationOnLineActivity.class);
            intent.putExtra("mode", AllStationOnLineActivity.MODE_SELECTOR_SINGLESTATION_RAINFALL);
            intent.putExtra("title", "单站雨量");
            intent.putExtra("byPassStartTime", dateStart);
            intent.putExtra("byPassEndTime", dateEnd);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The old list is replaced instead of cleared, so the old adapter keeps its rows until
        // fillUI attaches a new one.
        rainStationListAll = new ArrayList<>();
        isPullRefresh = true;
        pageNumber = 1;
        initData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isPullRefresh = true;
        isLoadMore = true;
        // Asks for the next page; isLoadMore makes the result append to the adapter already
        // showing instead of rebuilding it.
        pageNumber ++;
        initData();
    }

    /**
     * Acts only for gesture-started loads, so the first load and picker-started loads leave the
     * refresh view alone; result 0 reports success and 1 failure to refreshFinish.
     */
    private void stopPullRefresh(int result){
        if(isPullRefresh && true){
            isPullRefresh = false;
            isLoadMore = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    @Override
    public void onBackPressed() {
        if (timePickerView != null && timePickerView.isShowing()) {
            timePickerView.dismiss();
            return;
        }
        super.onBackPressed();
    }

    //查询单站雨量列表
    private void querySingleRainfallAll() {
        progressShow("加载中", true);
        // On success the page is read back from floodPageManager.rainStationListModels, which the
        // manager fills before calling onSuccess.
        floodPageManager.querySingleRainfallAll(dateStart, dateEnd, pageSize, pageNumber, new ViewCallBack() {
            @Override
            public void onSuccess() {
                List<RainStationListModel> rainStationListModels = floodPageManager.rainStationListModels;
                rainStationListAll.addAll(rainStationListModels);
                // A load-more that finds no adapter yet falls through to fillUI, which shows the
                // whole accumulated list.
                if(isLoadMore && myAdapter != null){
                    myAdapter.notifyDataSetChanged();
                }else{
                    fillUI();
                }
                stopPullRefresh(0);
                progressHide();
            }

            @Override
            public void onFailure(String errorMsg) {
                if(isLoadMore){
                    pageNumber --;
                }
                stopPullRefresh(1);
                progressHide();
            }
        });
    }

    private void fillUI() {
        myAdapter = new MyAdapter(mActivity, rainStationListAll);
        lvList.setAdapter(myAdapter);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list the current adapter holds, so taps match the
                // visible rows.
                RainStationListModel rainStationListModel = myAdapter.rainStationListModels.get(position);

                Intent intent = new Intent(mActivity, StationDetailPPActivity.class);
                intent.putExtra("stationName", rainStationListModel.getStnm());
                intent.putExtra("stationCode", rainStationListModel.getStcd());
                intent.putExtra("bsnm", rainStationListModel.getHnnm());
                intent.putExtra("rvnm", rainStationListModel.getRvnm());
                intent.putExtra("byPassStartTime", dateStart);
                intent.putExtra("byPassEndTime", dateEnd);
                intent.putExtra("dataType", 1);
                startActivity(intent);
            }
        });
    }

    /**
     * Keeps the list reference it is given rather than a copy; getCount and getView read it each
     * time.
     */
    class MyAdapter extends BaseAdapter{
        List<RainStationListModel> rainStationListModels;
        Activity mActivity;

        public MyAdapter(Activity mActivity,List<RainStationListModel> rainStationListModels){
            this.mActivity = mActivity;
            this.rainStationListModels = rainStationListModels;
        }

        @Override
        public int getCount() {
            return rainStationListModels.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mActivity, R.layout.list_item_single_rainfall, null);
            TextView tvText1 = YCViewHolder.get(view,R.id.text1);
            TextView tvText2 = YCViewHolder.get(view,R.id.text2);
            TextView tvText3 = YCViewHolder.get(view,R.id.text3);
            TextView tvText4 = YCViewHolder.get(view,R.id.text4);
            TextView tvText5 = YCViewHolder.get(view,R.id.text5);

            RainStationListModel element = rainStationListModels.get(position);
            String hnnm = element.getHnnm();
            String rvnm = element.getRvnm();
            Double dp = element.getDp();
            String stnm = element.getStnm();
            String stcd = element.getStcd();

            // Missing values show "-"; a rainfall of 12.5 shows as "12.5mm", and the station code
            // is wrapped in brackets, such as "(code)".
            String dpStr = "-";
            if(dp != null){
                dpStr = dp + "mm";
            }
            if(TextUtils.isEmpty(stnm)){
                stnm = "-";
            }
            tvText1.setText(stnm);
            tvText2.setText(TextUtils.isEmpty(stcd)? "-" : "(" + stcd + ")");
            tvText3.setText(dpStr);
            tvText4.setText((TextUtils.isEmpty(hnnm) ? "-" :hnnm) + "  " + (TextUtils.isEmpty(rvnm) ? "-" :rvnm));

            return view;
        }
    }
}
