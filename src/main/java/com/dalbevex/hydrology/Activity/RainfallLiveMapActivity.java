/*
 * Shows live rainfall map images in a full-screen landscape pager, and lets the user switch
 * between two image sets and pick a time range. onCreate sets up the window, builds a default
 * range in initTime, then initUI reads the mode and title from the intent and starts a first
 * fetch. The date button opens the picker, preset with dateStart and dateEnd. onDoubleTimeSelect
 * checks the chosen span against the limit for the current mode before fetching again. The fetch
 * callback turns the manager's two result lists into reversed URL lists, shows the first set and
 * fills the time label. The two toggle buttons then swap between the stored lists.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Adapter.ImagePagerAdapter;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.GraphicProduct.GraphicProductManager;
import com.dalbevex.hydrology.Model.ProductImageModel;
import com.dalbevex.hydrology.Model.UserModel;
import com.dalbevex.hydrology.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.CirclePageIndicator;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.HackyViewPager;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.PageIndicator;
import com.galbenia.Widget.PickerView.RainfallTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 实况降水产品
 */
public class RainfallLiveMapActivity extends BaseActivity implements View.OnClickListener,RainfallTimePickerView.OnDoubleTimeSelectListener {

    // 监听：时间选择
    @Override
    public void onDoubleTimeSelect(RainfallTimePickerView v, Date dateStart, Date dateEnd) {
        // Each mode has its own span limit, and only a range that passes starts a fetch. Day mode
        // makes two checks: how far the start lies from now, then the span from start to end.
        if(mode ==MODE_DAY){
            // The day limit is 15 by default, but it is replaced by the logged-in user's query
            // limit when that value is non-null.
            int LimitDay = 15;
            UserModel userModel = HydrologyApplication.userModel;
            if(userModel != null){
                Integer year = userModel.getQueryLimitByDay();
                if(year != null){
                    LimitDay = year;
                }
            }
            // For example, with a limit of 15, a start whose interval to now is 20 days shows the
            // toast and nothing is fetched.
            int i = DateTimeUtil.getIntervalDays(dateStart,new Date());
            if(i>LimitDay){
                makeToast("最多允许至今为"+LimitDay+"天");
            }else {
                i = DateTimeUtil.getIntervalDays(dateStart,dateEnd);
                // An interval of up to MAX_DAYS (14) passes this check, and 15 or more is
                // rejected.
                if(i>MAX_DAYS){
                    makeToast("最多允许跨度为15天");
                }else {
                    // The picker is closed only on an accepted range, so after a toast it stays
                    // open and the user can adjust the dates.
                    timePickerView.dismiss();
                    String strStartTime = DateTimeUtil.getDateString(dateStart);
                    String strEndTime = DateTimeUtil.getDateString(dateEnd);
                    getRealtimePPTNProduct(strStartTime,strEndTime);
                }
            }
        }else if(mode ==MODE_HOUR){
            // Hour mode accepts an interval of at most 1.
            int i = DateTimeUtil.getIntervalDays(dateStart,dateEnd);
            if(i>1){
                makeToast("最多允许跨度为2天");
            }else {
                timePickerView.dismiss();
                String strStartTime = DateTimeUtil.getDateString(dateStart);
                String strEndTime = DateTimeUtil.getDateString(dateEnd);
                getRealtimePPTNProduct(strStartTime, strEndTime);
            }
        }else if(mode ==MODE_TIME_SLOT){
            // The time-slot mode uses the same limit of 1 as hour mode.
            int i = DateTimeUtil.getIntervalDays(dateStart,dateEnd);
            if(i>1){
                makeToast("最多允许跨度为2天");
            }else {
                timePickerView.dismiss();
                String strStartTime = DateTimeUtil.getDateString(dateStart);
                String strEndTime = DateTimeUtil.getDateString(dateEnd);
                getRealtimePPTNProduct(strStartTime, strEndTime);
            }
        } else if (mode ==MODE_SIX) {
            // The six-hour mode accepts an interval of up to 4.
            int i = DateTimeUtil.getIntervalDays(dateStart,dateEnd);
            if(i>4){
                makeToast("最多允许跨度为5天");
            }else {
                timePickerView.dismiss();
                String strStartTime = DateTimeUtil.getDateString(dateStart);
                String strEndTime = DateTimeUtil.getDateString(dateEnd);
                getRealtimePPTNProduct(strStartTime, strEndTime);
            }
        }
    }

    // Constants
    // 最大允许跨度
    private static final int MAX_DAYS = 14;
    //实况 日雨量图
    public static final int MODE_DAY = 1;
    // 实况 时雨量图
    public static final int MODE_HOUR = 2;
    // 实况 时段雨量图
    public static final int MODE_TIME_SLOT= 3;
    // 实况 6小时/次实况雨量
    public static final int MODE_SIX = 4;


    // 查询模式
    int mode = MODE_DAY;

    // 当前 时段雨量图 时段
    Date dateStart,dateEnd;

    // 标题
    String title;

    // 当前时间/日期
    TextView tvTime,tvTitle;

    // UI Components
    // 图片
    HackyViewPager pager;

    // 图片页码指示器
    PageIndicator mIndicator;
    // 时间选择器
    RainfallTimePickerView timePickerView;



    //返回按钮
    Button btnBack;

    // 日期选择按钮
    Button btnDate;

    // 实况融合产品
    TextView btnProduct;

    // 实况微波产品
    TextView btnMproduct;


    // Data
    // 实况融合产品 图片url
    ArrayList<String> productUrls = new ArrayList<String>();
    // 实况微波产品 图片url
    ArrayList<String> mproductUrls = new ArrayList<String>();

    // Others
    private GraphicProductManager graphicProductManager;


    // 进度条
    LinearLayout llProgress;

    /**
     * Holds this activity, which initUI passes as the context when it builds the time picker.
     */
    private Activity mActivity;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the title
        // bar is removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_rainfall_live_map);
        mActivity = this;
        imageLoader = ImageLoader.getInstance();
        graphicProductManager = new GraphicProductManager();
        // initTime runs before initUI so that dateStart and dateEnd are set before the date button
        // can preset the picker.
        initTime();
        initUI();
    }

    /**
     * 初始化时间
     */
    private void initTime(){
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Worked example in GMT+8: at 14:37, minutes and seconds go to zero (14:00), and adding an
        // hour gives 15:00 today as dateEnd.
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.HOUR_OF_DAY, 1);
        dateEnd = cal.getTime();
        // dateStart is then the previous day at 08:00. At 23:20 the extra hour rolls to 00:00
        // tomorrow, so dateStart becomes 08:00 today.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY, 8);
        dateStart = cal.getTime();
    }

    /**
     * 初始化UI
     */
    private void initUI() {

        // With no "mode" extra the activity falls back to MODE_DAY. This value drives both the
        // picker type and the span limits.
        mode = getIntent().getIntExtra("mode", MODE_DAY);

        title = getIntent().getStringExtra("title");

        llProgress = (LinearLayout)this.findViewById(R.id.LinearLayout_GraphicActivity_progress);

        btnBack = (Button)findViewById(R.id.Button_GraphicActivity_back);
        btnBack.setOnClickListener(this);

        btnDate = (Button)findViewById(R.id.Button_GraphicActivity_date);
        btnDate.setOnClickListener(this);


        pager = (HackyViewPager) findViewById(R.id.pager);

        tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTime = (TextView)findViewById(R.id.tv_startTime);
        btnProduct = (TextView) findViewById(R.id.btn_product);
        btnProduct.setOnClickListener(this);
        btnMproduct = (TextView) findViewById(R.id.btn_mproduct);
        btnMproduct.setOnClickListener(this);


        // Only hour mode gets a picker with time of day; every other mode picks dates only.
        if(mode == MODE_HOUR) {
            timePickerView = new RainfallTimePickerView(mActivity, TimePickerView.Type.ALL);
            timePickerView.setOnTimeSelectListener(this);
        } else {
            timePickerView = new RainfallTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH_DAY);
            timePickerView.setOnTimeSelectListener(this);
        }
        tvTitle.setText(title);
        // The first load passes empty start and end strings rather than the dates built by
        // initTime.
        this.getRealtimePPTNProduct("","");

    }



    @Override
    public void onClick(View view) {
        if (view == btnDate) {
            // The picker is reset to the stored range each time it opens.
            timePickerView.setTimeStart(dateStart);
            timePickerView.setTimeEnd(dateEnd);
            timePickerView.show();
        } else if (view == btnBack) {
            finish();
        } else if (view == btnProduct) {
            // The chosen button turns theme blue and the other turns gray, then the pager is
            // rebuilt from the matching stored list.
            btnProduct.setTextColor(this.getResources().getColor(R.color.theme_blue));
            btnProduct.setBackgroundResource(R.drawable.tgbtn_rainmap_blue);
            btnMproduct.setTextColor(this.getResources().getColor(R.color.text_gray));
            btnMproduct.setBackgroundResource(R.drawable.tgbtn_rainmap_gray);
            this.displayGallery(this.productUrls);
        } else if (view == btnMproduct) {
            btnProduct.setTextColor(this.getResources().getColor(R.color.text_gray));
            btnProduct.setBackgroundResource(R.drawable.tgbtn_rainmap_gray);
            btnMproduct.setTextColor(this.getResources().getColor(R.color.theme_blue));
            btnMproduct.setBackgroundResource(R.drawable.tgbtn_rainmap_blue);
            this.displayGallery(this.mproductUrls);
        }
    }


    @Override
    public void onBackPressed() {
        // An open picker is dismissed first; otherwise the superclass call runs.
        if (timePickerView != null && timePickerView.isShowing()) {
            timePickerView.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 获取图片产品
     */
    private void getRealtimePPTNProduct(String startTime,String entTime) {
        // The progress panel shown here is hidden again in displayGallery, or in onFailure.
        progressShow("加载中", true);
        // The manager fills its public lists before onSuccess runs, and the callback reads them
        // from there.
        graphicProductManager.getRealtimePPTNProduct(mode,startTime,entTime,new ViewCallBack() {

            @Override
            public void onSuccess() {
                List<ProductImageModel> productImageModelList = graphicProductManager.productImageModelList;
                List<ProductImageModel> mproductImageModelList = graphicProductManager.mproductImageModelList;
                // Both URL lists are rebuilt from scratch on every success, so the toggle buttons
                // always show the latest fetch.
                productUrls = new ArrayList<String>();
                mproductUrls = new ArrayList<String>();
                for (ProductImageModel productImageModel : productImageModelList) {
                    String url = productImageModel.getUrl();
                    productUrls.add(url);
                }
                // Reversing the list lets displayGallery's final page hold the image that came at
                // index 0. For example, [c, b, a] becomes [a, b, c] and the pager opens on c.
                Collections.reverse(productUrls);

                for (ProductImageModel productImageModel : mproductImageModelList) {
                    String url = productImageModel.getUrl();
                    mproductUrls.add(url);
                }
                Collections.reverse(mproductUrls);

                // 展示图片
                RainfallLiveMapActivity.this.onClick(btnProduct);

                // 显示当前显示图片的的时间
                if (productImageModelList != null && productImageModelList.size() > 0) {
                    // The code takes the last element as the start and index 0 as the end, and
                    // formats only when both ctime strings are exactly 24 characters long.
                    if(mode == MODE_HOUR) {
                        ProductImageModel modelStart = productImageModelList.get(productImageModelList.size() - 1);
                        String ctimeStart = modelStart.getCtime();
                        ProductImageModel modelEnd = productImageModelList.get(0);
                        String ctimeEnd = modelEnd.getCtime();
                        // When either ctime has another length, the label keeps its earlier text.
                        if (!TextUtils.isEmpty(ctimeStart) && ctimeStart.length() == 24 &&
                                !TextUtils.isEmpty(ctimeEnd) && ctimeEnd.length() == 24) {
                            // Hour mode: the start keeps characters 0 to 13, and the end joins
                            // characters 0 to 4 with characters 15 to 23. That gives 5 + 9 = 14
                            // characters, the same length as the start.
                            String showStarTime = ctimeStart.substring(0, 14);
                            String endYear = ctimeEnd.substring(0, 5);
                            String endMD = ctimeEnd.substring(15);
                            String showEndTime = endYear + endMD;
                            String time = showStarTime + "至" + showEndTime;
                            tvTime.setText(time);
                        }
                    } else {
                        // The other modes keep less text: the start is characters 0 to 10, and the
                        // end is 5 + 6 = 11 characters.
                        ProductImageModel modelStart = productImageModelList.get(productImageModelList.size() - 1);
                        String ctimeStart = modelStart.getCtime();
                        ProductImageModel modelEnd = productImageModelList.get(0);
                        String ctimeEnd = modelEnd.getCtime();
                        if (!TextUtils.isEmpty(ctimeStart) && ctimeStart.length() == 24 &&
                                !TextUtils.isEmpty(ctimeEnd) && ctimeEnd.length() == 24) {
                            String showStarTime = ctimeStart.substring(0, 11);
                            String endYear = ctimeEnd.substring(0, 5);
                            String endMD = ctimeEnd.substring(15, 21);
                            String showEndTime = endYear + endMD;
                            String time = showStarTime + "至" + showEndTime;
                            tvTime.setText(time);
                        }
                    }
                } else {
                    // An empty result clears the label, and the pager shows an empty adapter.
                    tvTime.setText("");
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure the label is cleared and the progress panel hidden, and the pager keeps the previous images.
                tvTime.setText("");
                progressHide();
            }
        });
    }

    //进度条

    //显示进度条
    @Override
    public void progressShow(String msg,boolean cancelable) {
        // Both parameters are ignored here. Instead of a dialog, the inline progress panel is made
        // visible.
        llProgress.setVisibility(View.VISIBLE);
    }

    //关闭进度条
    @Override
    public void progressHide() {
        llProgress.setVisibility(View.GONE);
    }

    /**
     * 处理图片展示
     * @param URLs 图片地址
     */
    private void displayGallery(ArrayList<String> URLs) {
        // Called after every fetch and toggle: it hides the progress panel and puts a new adapter
        // on the pager.
        progressHide();
        ImagePagerAdapter adapter = new ImagePagerAdapter(URLs, this);
        pager.setAdapter(adapter);
        // The pager opens on the last page, which after the reversal is the image that came first
        // in the result list.
        pager.setCurrentItem(URLs.size()-1);
        // The indicator is looked up and bound again on each call, so it tracks the new adapter's
        // page count.
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(pager);
    }

}
