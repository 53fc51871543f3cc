/*
 * Shows a landscape, swipeable gallery of weather graphics for one of nine products, chosen by the
 * "mode" intent extra, and lets the user pick a day from a calendar that marks the days of a month
 * that have graphics. setInterfaceName maps the mode to endpoint names, initUI binds the buttons,
 * and initData starts either a month-index request or a direct graphics request. Every request
 * returns through a ViewCallBack. The callbacks read their results from fields of the shared
 * GraphicProductManager rather than from arguments, build URL lists and hand one to
 * displayGallery. The calendar dialog and the time-filter action sheets feed the user's choices
 * back into the same request and display methods.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalbevex.hydrology.Adapter.ImagePagerAdapter;
import com.dalbevex.hydrology.Manager.GraphicProduct.GraphicCount;
import com.dalbevex.hydrology.Manager.GraphicProduct.GraphicProduct;
import com.dalbevex.hydrology.Manager.GraphicProduct.GraphicProductManager;
import com.dalbevex.hydrology.Model.ConsultFileModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.CalendarDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.CirclePageIndicator;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.HackyViewPager;
import com.galbenia.Widget.PhotoView.ViewPagerIndicator.PageIndicator;
import com.galbenia.Widget.YCActionSheet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 卫星云图 和 降水预报
 */
public class GraphicActivity extends Activity implements View.OnClickListener, CalendarDialog.CalendarDialogCallback,
        YCActionSheet.YCActionSheetCallBack {

    Button btnBack;

    Button btnDate;

    Button btnChangeTime;

    /**
     * Created lazily on the first date tap and dropped in onPause, so a fresh dialog is built with
     * the current hasGraphic after the activity returns.
     */
    CalendarDialog dialogCalendar; // 日历

    GraphicProductManager graphicProductManager;

    /**
     * Day used for every per-day request; starts as the current time and is replaced by the
     * manager's initial day or by the calendar choice.
     */
    Date selectedDay; // 选中的日期

    /**
     * Four patterns because the endpoints take different shapes: yyyyMM for satellite month
     * counts, yyyyMMdd for satellite and river-basin day requests and for parsing server day
     * strings, yyyy-MM for river-basin month counts, and yyyy-MM-dd for product and precipitation
     * day requests.
     */
    SimpleDateFormat dateFormat_yyyyMM;
    SimpleDateFormat dateFormat_yyyyMMdd;
    SimpleDateFormat dateFormat_yyyy_MM;
    SimpleDateFormat dateFormat_yyyy_MM_dd;


    /**
     * Parsed days handed to the calendar dialog to mark days with graphics; rebuilt on every
     * successful month-index response that has entries.
     */
    ArrayList<Date> hasGraphic; // 一个月内有图形的天数

    ImageLoader imageLoader;

    LinearLayout llProgress;

    /**
     * Latest month-index result taken from the manager, one GraphicCount per day whose getDay() is
     * parsed as yyyyMMdd.
     */
    List<GraphicCount> daysHaveGraphics;


    YCActionSheet asPrecipitation;
    YCActionSheet asModeForecast;

    public static final int MODE_PRECIPITATION = 1;
    public static final int MODE_SATELITE = 2;
    public static final int MODE_CJH_FORECAST_AREA = 3;
    public static final int MODE_CJH_FORECAST_DIGIT = 4;
    public static final int MODE_MODE_FORECAST_EC = 5;
    public static final int MODE_MODE_FORECAST_JP = 6;
    public static final int MODE_MODE_FORECAST_WRF = 7;
    public static final int MODE_MODE_FORECAST_T639 = 8;
    public static final int MODE_MODE_FORECAST_NMC = 9;
    /**
     * Set from the intent extra "mode" in setInterfaceName; every branch in the class compares
     * against these constants, and precipitation is the default.
     */
    int mode = MODE_PRECIPITATION;

    List<GraphicProduct> graphicProductList; // 降水预报
    List<GraphicProduct> graphicProductList02;
    /**
     * imageUrls holds every URL of the current day; the two split lists hold 08:00 and 20:00 runs
     * in the EC, JP and T639 modes, but full-day and period images in precipitation mode.
     */
    ArrayList<String> imageUrls;   // globe
    ArrayList<String> imageUrls01; // 08:00
    ArrayList<String> imageUrls02; // 20:00

    PageIndicator mIndicator;
    HackyViewPager pager;

    /**
     * 获取当前月份有图形的天数的接口名
     */
    String getCountInMonth = "";

    /**
     * 获取某一天图形的接口名
     */
    String getOneDayGraphic = "";

    /**
     * 获取默认图形的接口名
     */
    String getDefaltGraphic = "";

    /**
     * 卫星云图地址
     */
    private final String URL_SATELITE = "http://203.0.113.67:9999/weixingyuntu/";

    /**
     * 长江流域格式化预报预报图形地址
     */
    private final String URL_CJH_FORECAST = "http://203.0.113.67:9999/fhybdd/resources/consoltFileTemp/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_graphic);

        imageLoader = ImageLoader.getInstance();
        graphicProductManager = new GraphicProductManager();
        hasGraphic = new ArrayList<Date>();
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        selectedDay = c.getTime();

        dateFormat_yyyyMM = new SimpleDateFormat("yyyyMM");
        dateFormat_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
        dateFormat_yyyy_MM = new SimpleDateFormat("yyyy-MM");
        dateFormat_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");

        // Order matters: initUI reads mode, which setInterfaceName sets from the intent, and
        // initData may hide btnDate and relies on the views already being bound.
        setInterfaceName();
        initUI();
        initData();



    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses and drops the dialog so no dialog window stays attached while paused;
        // showCalendarDialog rebuilds it on the next tap.
        if (dialogCalendar != null) {
            dialogCalendar.dismiss();
            dialogCalendar = null;
        }
    }

    private void setInterfaceName() {
        Intent intent = getIntent();
        // Values that match no constant fall through every branch and leave the three endpoint
        // names empty.
        mode = intent.getIntExtra("mode", MODE_PRECIPITATION);

        // Precipitation gets no default endpoint name, river-basin area forecasts need none
        // because their requests pass a fixed "9" instead, and NMC only gets a day endpoint since
        // it never loads a month index.
        if (mode == MODE_PRECIPITATION) {
            this.getCountInMonth = "productImageApi.get实况时段Count";
            this.getOneDayGraphic = "productImageApi.get实况日Detail";
        } else if (mode == MODE_SATELITE) {
            this.getCountInMonth = "tNephogramApi.getMonthCount";
            this.getOneDayGraphic = "tNephogramApi.query";
            this.getDefaltGraphic = "tNephogramApi.getDefault";
        } else if (mode == MODE_CJH_FORECAST_AREA) {
            // 长江流域预报使用单独的请求方法，不需要接口名
        } else if (mode == MODE_CJH_FORECAST_DIGIT) {
            this.getCountInMonth = "productImageApi.getDQMCount";
            this.getOneDayGraphic = "productImageApi.getDQMDetail";
            this.getDefaltGraphic = "productImageApi.getDQMDefault";
        } else if (mode == MODE_MODE_FORECAST_EC) {
            this.getCountInMonth = "productImageApi.getECCount";
            this.getOneDayGraphic = "productImageApi.getECDetail";
            this.getDefaltGraphic = "productImageApi.getECDefault";
        } else if (mode == MODE_MODE_FORECAST_JP) {
            this.getCountInMonth = "productImageApi.getJPCount";
            this.getOneDayGraphic = "productImageApi.getJPDetail";
            this.getDefaltGraphic = "productImageApi.getJPDefault";
        } else if (mode == MODE_MODE_FORECAST_WRF) {
            this.getCountInMonth = "productImageApi.getWRFCount";
            this.getOneDayGraphic = "productImageApi.getWRFDetail";
            this.getDefaltGraphic = "productImageApi.getWRFDefault";
        } else if (mode == MODE_MODE_FORECAST_T639) {
            this.getCountInMonth = "productImageApi.getT639Count";
            this.getOneDayGraphic = "productImageApi.getT639Detail";
            this.getDefaltGraphic = "productImageApi.getT639Default";
        } else if (mode == MODE_MODE_FORECAST_NMC) {
            this.getOneDayGraphic = "productImageApi.getNMCDetail";
        }
    }

    private void initUI() {
        llProgress = (LinearLayout) findViewById(R.id.LinearLayout_GraphicActivity_progress);

        btnBack = (Button) findViewById(R.id.Button_GraphicActivity_back);
        btnBack.setOnClickListener(this);

        btnDate = (Button) findViewById(R.id.Button_GraphicActivity_date);
        btnDate.setOnClickListener(this);

        btnChangeTime = (Button) findViewById(R.id.Button_GraphicActivity_changeTime);
        btnChangeTime.setOnClickListener(this);

        // The time-filter button appears only where the URLs split into two groups: 08:00/20:00
        // model runs, or precipitation full-day/period images.
        if (mode == MODE_MODE_FORECAST_EC || mode == MODE_MODE_FORECAST_JP || mode == MODE_MODE_FORECAST_T639) {
            btnChangeTime.setVisibility(View.VISIBLE);
        } else if (mode == MODE_PRECIPITATION) {
            btnChangeTime.setVisibility(View.VISIBLE);
            btnChangeTime.setText("依据时间:全天");
        } else {
            btnChangeTime.setVisibility(View.GONE);
        }


        pager = (HackyViewPager) findViewById(R.id.pager);
    }

    private void initData() {
        // Satellite, river-basin and precipitation modes first load the month index with isInit
        // 1; handleDayWithGraphics then picks the starting day and asks for graphics. Satellite
        // passes yyyyMM, while the other two pass yyyy-MM.
        if (mode == MODE_SATELITE) {
            requestCountInMonth(1, dateFormat_yyyyMM.format(selectedDay));
        } else if (mode == MODE_CJH_FORECAST_AREA) {
            requestCountInMonthForCJH(1, dateFormat_yyyy_MM.format(selectedDay));
        } else if (mode == MODE_MODE_FORECAST_NMC) {
            // NMC 不存在时间选择按钮
            btnDate.setVisibility(View.INVISIBLE);
            requestGraphicProductByDay();
        } else if (mode == MODE_PRECIPITATION) {
            requestGraphicCountByMonth(1, dateFormat_yyyy_MM.format(selectedDay));
        } else {
            // The remaining modes load default graphics straight away; their month index is
            // requested only when the calendar changes month.
            requestGraphicsDefault();
        }
    }

    /**
     * Month index for the product modes, taking the yyyy-MM string built by onCalendarNextMonth or
     * onCalendarLastMonth. The result goes through the same RequestCountInMonthCallback as the
     * other month requests.
     */
    private void requestGraphicCountByMonth(int isInit, String yyyy_MM) {
        progressShow("加载中", true);
        Toast.makeText(this, "载入当月图形文件索引", Toast.LENGTH_SHORT).show();
        graphicProductManager.getGraphicCountByMonth(getCountInMonth, yyyy_MM, new RequestCountInMonthCallback(isInit));
    }


    private void requestGraphicProductByDay() {
        progressShow("加载中", true);
        Toast.makeText(this, "载入图形", Toast.LENGTH_SHORT).show();
        // Uses the day endpoint set by setInterfaceName, with selectedDay formatted as yyyy-MM-dd.
        graphicProductManager.getGraphicsProductByDay(getOneDayGraphic, dateFormat_yyyy_MM_dd.format(selectedDay), requestGraphicsViewCallBack);
    }

    private void requestGraphicProductDefault() {
        progressShow("加载中", true);
        Toast.makeText(this, "载入图形", Toast.LENGTH_SHORT).show();
        graphicProductManager.getGraphicsProductDefault(getDefaltGraphic, requestGraphicsViewCallBack);
    }

    /**
     * Results come back through requestPrecipitationGraphicsViewCallBack, where tag 0 carries the
     * full-day list and tag 1 the period list.
     */
    private void requestPrecipitationGraphicProductByDay() {
        progressShow("加载中", true);
        Toast.makeText(this, "载入图形", Toast.LENGTH_SHORT).show();
        imageUrls01 = null;
        imageUrls02 = null;
        graphicProductManager.getPrecipitationGraphicsProductByDay(dateFormat_yyyy_MM_dd.format(selectedDay), requestPrecipitationGraphicsViewCallBack);
    }


    /**
     * Satellite month index; yyyyMM is six digits such as the output of dateFormat_yyyyMM.
     */
    private void requestCountInMonth(int isInit, String yyyyMM) {
        progressShow("加载中", true);
        Toast.makeText(this, "载入当月图形文件索引", Toast.LENGTH_SHORT).show();
        graphicProductManager.getDaysHaveGraphics(getCountInMonth, yyyyMM, new RequestCountInMonthCallback(isInit));
    }

    /**
     * 请求获取日期对应的图形地址
     */
    private void requestGraphicsByDay() {
        Toast.makeText(this, "载入图形", Toast.LENGTH_SHORT).show();
        // Satellite day request; the day goes out as yyyyMMdd and the result is read by fillUI.
        graphicProductManager.getGraphicsByDay(getOneDayGraphic, dateFormat_yyyyMMdd.format(selectedDay), requestGraphicsViewCallBack);
    }

    /**
     * 请求默认图形
     */
    private void requestGraphicsDefault() {
        Toast.makeText(this, "载入图形", Toast.LENGTH_SHORT).show();
        graphicProductManager.getGraphicsDefalt(getDefaltGraphic, requestGraphicsViewCallBack);
    }

    /**
     * Passes the fixed argument "9" in place of an endpoint name; yearMonth is yyyy-MM.
     */
    private void requestCountInMonthForCJH(int isInit, String yearMonth) {
        progressShow("加载中", true);
        graphicProductManager.getDaysHaveCJHForecast("9", yearMonth, new RequestCountInMonthCallback(isInit));
    }

    private void requestGraphicsByDayForCJH() {
        graphicProductManager.getCJHForecastsByDay("9", dateFormat_yyyyMMdd.format(selectedDay), requestGraphicsViewCallBack);
    }

    private void requestGraphicsDefaultForCJH() {
        graphicProductManager.getCJHForecastsDefault("9", requestGraphicsViewCallBack);
    }

    /**
     * Runs after any month-index request succeeds. A null list means the request produced no data
     * and an empty list means the month has nothing; both end with a toast and leave hasGraphic
     * and selectedDay untouched.
     */
    private void handleDayWithGraphics(int isInit) {
        daysHaveGraphics = graphicProductManager.daysHaveGraphics;
        if (daysHaveGraphics == null) {
            Toast.makeText(GraphicActivity.this, "请求当月数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (daysHaveGraphics.size() == 0) {
            Toast.makeText(GraphicActivity.this, "缓存服务暂未取得本月数据", Toast.LENGTH_SHORT).show();
            return;
        }
        // 提取日历中有图形的天数数据
        hasGraphic = new ArrayList<Date>();
        // Day strings that fail to parse are logged and skipped, so hasGraphic can be shorter than
        // daysHaveGraphics.
        for (int i = 0; i < daysHaveGraphics.size(); i++) {
            GraphicCount element = daysHaveGraphics.get(i);
            String timeStr = element.getDay();
            try {

                Date d = dateFormat_yyyyMMdd.parse(timeStr);
                hasGraphic.add(d);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // isInit 1 marks the first load from initData, which chooses the starting day and fetches
        // graphics. isInit 0 comes from calendar month navigation and only refreshes the marked
        // days on the open dialog.
        if (isInit == 1) {
            Calendar c = Calendar.getInstance();

            c.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            // Uses the manager's initial day (yyyyMMdd) when present; a blank or unparseable value
            // falls back to the current time.
            String nearDay = graphicProductManager.getInitDay();
            if (YCTool.isStringNull(nearDay)) {
                selectedDay = c.getTime();
            } else {
                try {
                    selectedDay = dateFormat_yyyyMMdd.parse(nearDay);
                } catch (ParseException e) {
                    e.printStackTrace();
                    selectedDay = c.getTime();
                }
            }

            // Initial fetch per mode; the satellite and river-basin branches ask for default
            // graphics rather than those of selectedDay.
            if (mode == MODE_SATELITE) {

                requestGraphicsDefault();
            } else if (mode == MODE_CJH_FORECAST_AREA) {

                requestGraphicsDefaultForCJH();
            } else if (mode == MODE_PRECIPITATION) {

                requestPrecipitationGraphicProductByDay();
            } else {
                requestGraphicProductDefault();
            }
        } else {
            // Month navigation only comes from the dialog, so this updates the dialog's marks in
            // place.
            if (dialogCalendar != null) {
                dialogCalendar.setEventDay(hasGraphic);
            }
        }
    }


    /**
     * Rebuilds all three URL lists from the manager's latest result, so the previous day's lists
     * are replaced. A null manager list returns early, leaving the lists empty and the pager
     * unchanged.
     */
    private void fillUI() {
        imageUrls = new ArrayList<String>();
        imageUrls01 = new ArrayList<String>();
        imageUrls02 = new ArrayList<String>();
        if (mode == MODE_CJH_FORECAST_AREA) {
            if (graphicProductManager.cjhForecastList == null) {
                return;
            }
            int listSize = graphicProductManager.cjhForecastList.size();
            for (int i = 0; i < listSize; i++) {
                ConsultFileModel cf = graphicProductManager.cjhForecastList.get(i);
                // A record with its own imageUrl uses it; otherwise its file name is appended to
                // the river-basin base path. Names ending in "pdf" are left out of the gallery.
                String imageUrl = cf.imageUrl;
                if (!TextUtils.isEmpty(imageUrl)) {
                    imageUrls.add(imageUrl);
                } else {
                    if (!cf.getHTMLNAME().endsWith("pdf")) {
                        imageUrls.add(URL_CJH_FORECAST + cf.getHTMLNAME());
                    }
                }
            }
        } else if (mode == MODE_SATELITE) {
            graphicProductList = graphicProductManager.graphicProductList;
            if (graphicProductList == null) {
                return;
            }
            for (int i = 0; i < graphicProductList.size(); i++) {
                GraphicProduct element = graphicProductList.get(i);
                // Each satellite element gets the base path plus its name through setUrl before
                // its hostUrl is collected.
                element.setUrl(URL_SATELITE + element.getName());
                imageUrls.add(element.hostUrl);
            }
        } else {
            graphicProductList = graphicProductManager.graphicProductList;
            if (graphicProductList == null) {
                return;
            }
            for (int i = 0; i < graphicProductList.size(); i++) {
                GraphicProduct element = graphicProductList.get(i);
                imageUrls.add(element.getUrl());
            }
        }

        // Model forecasts are split by the time keyword in each URL. The 20:00 group is shown
        // first, then 08:00, and all URLs only when neither group matched; the button label
        // follows the group shown.
        if (mode == MODE_MODE_FORECAST_JP || mode == MODE_MODE_FORECAST_EC || mode == MODE_MODE_FORECAST_T639) {
            for (String u : imageUrls) {
                // URLs that do not split into seven parts give "" and land in neither group,
                // though they stay in imageUrls for the "全部" choice.
                if (getKeywordOfU(u).equals("0800")) {
                    imageUrls01.add(u);
                }
                if (getKeywordOfU(u).equals("2000")) {
                    imageUrls02.add(u);
                }
            }

            boolean has0800;
            if (imageUrls01.size() > 0) {
                has0800 = true;
            } else {
                has0800 = false;
            }
            boolean has2000;
            if (imageUrls02.size() > 0) {
                has2000 = true;
            } else {
                has2000 = false;
            }

            if (has2000) {
                displayGallery(imageUrls02);
                btnChangeTime.setText("依据时间:20");
            } else if (has0800) {
                displayGallery(imageUrls01);
                btnChangeTime.setText("依据时间:08");
            } else {
                displayGallery(imageUrls);
            }


        } else {
            displayGallery(imageUrls);
        }
    }

    /**
     * Each call builds a new adapter from the list, returns to the first page and rebinds the
     * circle indicator to the pager, so an empty list yields an empty pager.
     */
    private void displayGallery(ArrayList<String> URLs) {
        pager.setAdapter(new ImagePagerAdapter(URLs, this));
        pager.setCurrentItem(0);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(pager);
    }


    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            finish();
        } else if (v == btnDate) {
            showCalendarDialog();
        } else if (v == btnChangeTime) {
            // The same button opens a different sheet per mode; in other modes it is hidden.
            if (mode == MODE_MODE_FORECAST_EC || mode == MODE_MODE_FORECAST_JP || mode == MODE_MODE_FORECAST_T639) {
                showChangeTimeActionSheet();
            } else if (mode == MODE_PRECIPITATION) {
                showPrecipitationActionSheet();
            }
        }
    }

    /**
     * Shows the loading overlay, which the success and failure callbacks hide again.
     */
    public void progressShow(String msg, boolean cancelable) {
        llProgress.setVisibility(View.VISIBLE);
    }

    public void progressHide() {
        llProgress.setVisibility(View.GONE);
    }

    /**
     * 显示日历dialog
     */
    private void showCalendarDialog() {
        // Built once per dialog lifetime; later month changes update its marks through
        // handleDayWithGraphics.
        if (dialogCalendar == null) {
            dialogCalendar = new CalendarDialog(this);
            dialogCalendar.setCalendarDialogCallback(this);
            dialogCalendar.setEventDay(hasGraphic);
        }
        dialogCalendar.show();
    }

    /**
     * 显示改变时间选项
     */
    private void showChangeTimeActionSheet() {
        // The item order fixes the indexes read in onYCActionSheetItemClick: 0 is 08:00, 1 is
        // 20:00 and 2 is all.
        if (asModeForecast == null) {
            asModeForecast = new YCActionSheet(this);
            ArrayList<String> itemText = new ArrayList<String>();
            itemText.add("08:00");
            itemText.add("20:00");
            itemText.add("全部");
            asModeForecast.addItems(itemText);
            asModeForecast.setYCActionSheetCallBack(this);
        }
        asModeForecast.show();
    }

    private void showPrecipitationActionSheet() {
        // Index 0 is full day and index 1 is period, matching imageUrls01 and imageUrls02.
        if (asPrecipitation == null) {
            asPrecipitation = new YCActionSheet(this);
            ArrayList<String> itemText = new ArrayList<String>();
            itemText.add("全天");
            itemText.add("时段");
            asPrecipitation.addItems(itemText);
            asPrecipitation.setYCActionSheetCallBack(this);
        }
        asPrecipitation.show();
    }

    @Override
    public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
        // Starts empty, so a choice with no URLs displays an empty pager and shows msg; the button
        // label changes either way. Precipitation choices keep the generic message.
        ArrayList<String> filterArray = new ArrayList<String>();
        String msg = "暂无数据";
        if (actionSheet == asModeForecast) {
            if (index == 0) {
                if (imageUrls01 != null && imageUrls01.size() > 0)
                    filterArray = imageUrls01;
                btnChangeTime.setText("依据时间:08");
                msg = "08:00暂无数据";
            } else if (index == 1) {
                if (imageUrls02 != null && imageUrls02.size() > 0)
                    filterArray = imageUrls02;
                btnChangeTime.setText("依据时间:20");
                msg = "20:00暂无数据";
            } else if (index == 2) {
                if (imageUrls != null && imageUrls.size() > 0)
                    filterArray = imageUrls;
                btnChangeTime.setText("依据时间:全部");
                msg = "暂无数据";
            }
        } else if (actionSheet == asPrecipitation) {
            if (index == 0) {
                if (imageUrls01 != null && imageUrls01.size() > 0)
                    filterArray = imageUrls01;
                btnChangeTime.setText("依据时间:全天");
            } else if (index == 1) {
                if (imageUrls02 != null && imageUrls02.size() > 0)
                    filterArray = imageUrls02;
                btnChangeTime.setText("依据时间:时段");
            }
        }
        if (filterArray == null || filterArray.size() == 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        displayGallery(filterArray);
    }

    /**
     * 从图形地址中取出时刻（如 0800、2000）
     */
    private String getKeywordOfU(String u) {
        // Expects exactly seven underscore-separated parts and takes the fifth part from its ninth
        // character on. For a fifth part of twelve characters ending in 2000, the result is
        // "2000". Any other part count gives "".
        String[] array = u.split("_");
        if (array.length != 7) {
            return "";
        }
        return array[4].substring(8);
    }

    @Override
    public void onCalendarDaySelected(Date date) {
        // Stores the chosen day, then requests it in the format each mode's endpoint takes:
        // yyyyMMdd for satellite and river-basin, yyyy-MM-dd for precipitation and products.
        selectedDay = date;
        if (mode == MODE_SATELITE) {
            requestGraphicsByDay();
        } else if (mode == MODE_CJH_FORECAST_AREA) {
            requestGraphicsByDayForCJH();
        } else if (mode == MODE_PRECIPITATION) {
            requestPrecipitationGraphicProductByDay();
        } else {
            requestGraphicProductByDay();
        }
    }

    @Override
    public void onCalendarNextMonth(String yyyyMM) {
        // The dialog gives yyyyMM. Satellite uses it as is; the others insert a dash after the
        // four year digits to get yyyy-MM. isInit 0 means only the calendar marks are refreshed.
        if (mode == MODE_SATELITE) {
            requestCountInMonth(0, yyyyMM);
        } else if (mode == MODE_CJH_FORECAST_AREA) {
            StringBuilder yyyy_MM = new StringBuilder(yyyyMM);
            yyyy_MM.insert(4, "-");
            requestCountInMonthForCJH(0, yyyy_MM.toString());
        } else {
            StringBuilder yyyy_MM = new StringBuilder(yyyyMM);
            yyyy_MM.insert(4, "-");
            requestGraphicCountByMonth(0, yyyy_MM.toString());
        }
    }

    @Override
    public void onCalendarLastMonth(String yyyyMM) {
        // Same routing as onCalendarNextMonth, for the previous month.
        if (mode == MODE_SATELITE) {
            requestCountInMonth(0, yyyyMM);
        } else if (mode == MODE_CJH_FORECAST_AREA) {
            StringBuilder yyyy_MM = new StringBuilder(yyyyMM);
            yyyy_MM.insert(4, "-");
            requestCountInMonthForCJH(0, yyyy_MM.toString());
        } else {
            StringBuilder yyyy_MM = new StringBuilder(yyyyMM);
            yyyy_MM.insert(4, "-");
            requestGraphicCountByMonth(0, yyyy_MM.toString());
        }

    }

    /**
     * 内部类，请求当月有图形天数的回调
     */
    private class RequestCountInMonthCallback extends ViewCallBack {
        /**
         * 1 for the first load from initData, 0 for calendar month changes; handleDayWithGraphics
         * branches on it.
         */
        int isInit;

        public RequestCountInMonthCallback(int isInit) {
            this.isInit = isInit;
        }


        @Override
        public void onSuccess() {
            // Hides the overlay before handling, so it goes away even when the month turns out
            // empty.
            progressHide();
            handleDayWithGraphics(isInit);
        }

        @Override
        public void onFailure(String errorMsg) {
            progressHide();
            Toast.makeText(GraphicActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 图形回调
     */
    private ViewCallBack requestGraphicsViewCallBack = new ViewCallBack() {

        @Override
        public void onSuccess() {
            // Shared by every non-precipitation graphics request; fillUI reads the result from the
            // manager's fields according to mode.
            progressHide();
            fillUI();
        }

        @Override
        public void onFailure(String errorMsg) {
            progressHide();
            Toast.makeText(GraphicActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 降水图形回调
     */
    private ViewCallBack requestPrecipitationGraphicsViewCallBack = new ViewCallBack() {

        // Results for this callback arrive through the tagged onSuccess(Object) below.
        @Override
        public void onSuccess() {


        }

        @Override
        public void onSuccess(Object extendData) {
            // The manager passes an Integer tag. Tag 0 fills imageUrls01 from graphicProductList
            // (full day), and tag 1 fills imageUrls02 from graphicProductListPrecipitation
            // (period). Both lists are cleared when the request starts.
            int tag = (Integer) extendData;
            if (tag == 0) {
                progressHide();
                imageUrls01 = new ArrayList<String>();

                graphicProductList = graphicProductManager.graphicProductList;
                // 执行请求全天的图形
                if (graphicProductList != null) {
                    for (int i = 0; i < graphicProductList.size(); i++) {
                        GraphicProduct element = graphicProductList.get(i);

                        imageUrls01.add(element.getUrl());
                    }
                }

            } else if (tag == 1) {
                progressHide();
                imageUrls02 = new ArrayList<String>();

                graphicProductList02 = graphicProductManager.graphicProductListPrecipitation;
                // 执行请求时段图形
                if (graphicProductList02 != null) {
                    for (int i = 0; i < graphicProductList02.size(); i++) {
                        GraphicProduct element = graphicProductList02.get(i);

                        imageUrls02.add(element.getUrl());
                    }
                }
            }
        }

        @Override
        public void onConnectionFinished() {
            // Chooses what to show once the connection ends: full day first, then period,
            // otherwise an empty pager and a toast. The button label tracks the list shown.
            super.onConnectionFinished();
            // 优先显示全天

            //全天
            if (imageUrls01 != null && imageUrls01.size() > 0) {
                displayGallery(imageUrls01);
                btnChangeTime.setText("依据时间:全天");
            }
            //时段
            else if (imageUrls02 != null && imageUrls02.size() > 0) {
                displayGallery(imageUrls02);
                btnChangeTime.setText("依据时间:时段");
            }
            //都没有
            else {
                displayGallery(new ArrayList<String>());
                Toast.makeText(GraphicActivity.this, "当天暂无图形数据", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            progressHide();
            Toast.makeText(GraphicActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Applies a fresh default Configuration to the returned Resources each time they are fetched.
     * Settings such as the user's font scale are therefore reset to their defaults, and layouts
     * ignore the device's own values.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

}
