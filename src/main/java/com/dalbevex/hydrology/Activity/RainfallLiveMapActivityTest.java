/*
 * Shows rainfall graphics for one chosen day in a full-screen landscape pager, with a calendar
 * that marks which days of a month have graphics. At startup it asks the manager which days of the
 * current month have graphics. That callback turns the day strings into dates for the calendar
 * and, on the first load only, picks a starting day and fetches that day's image URLs. The per-day
 * callback fills one of two URL lists and shows the first one that is not empty; the action sheet
 * later switches between them. Requests go through a shared GraphicProductManager, whose public
 * lists are read once each callback fires.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.CalendarDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbenia.Base.BaseActivity;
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

public class RainfallLiveMapActivityTest extends BaseActivity implements View.OnClickListener, CalendarDialog.CalendarDialogCallback, YCActionSheet.YCActionSheetCallBack {

	/**
	 * Kept so the anonymous and inner callbacks can use the activity as the Toast context.
	 */
	private Activity mActivity;
	
	// UI references.
	Button btnBack;
	Button btnDate;
	Button btnChangeTime;
	LinearLayout llProgress;
	
	ImageLoader imageLoader;
	HackyViewPager pager;
	PageIndicator mIndicator;
	
    // Urls of all images
    ArrayList<String> imageUrls;
    /**
     * Filled from the manager's graphicProductList when the day callback reports mode 0, and shown
     * for the first option of the time action sheet.
     */
    ArrayList<String> imageUrls01;
    /**
     * Filled from graphicProductListPrecipitation when the day callback reports mode 1, and shown
     * for the second option.
     */
    ArrayList<String> imageUrls02;
    
	GraphicProductManager graphicProductManager;
	
	List<GraphicProduct> graphicProductList;
	List<GraphicProduct> graphicProductList02;
	
	/**
	 * Copied from the manager after a month request succeeds; a null list and an empty list are
	 * reported to the user differently.
	 */
	List<GraphicCount> daysHaveGraphics;
	
	SimpleDateFormat dateFormat_yyyyMM;
	SimpleDateFormat dateFormat_yyyyMMdd;
	SimpleDateFormat dateFormat_yyyy_MM;
	SimpleDateFormat dateFormat_yyyy_MM_dd;
	
	String getCountInMonth = "";
	
	String getOneDayGraphic = "";
	
	/**
	 * The day whose graphics are requested; it is formatted as yyyy-MM-dd for the day request and
	 * as yyyy-MM for the first month request.
	 */
	Date selectedDay;
	/**
	 * Dates parsed from daysHaveGraphics, handed to the calendar as its marked days.
	 */
	ArrayList<Date> hasGraphic;
	
	YCActionSheet asModeForecast;
	YCActionSheet asPrecipitation;

	CalendarDialog dialogCalendar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏 
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//去掉信息栏 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The window feature and flags are applied before setContentView, since Android throws if
		// requestWindowFeature is called after content is added.
		setContentView(R.layout.activity_rainfall_live_map);

		mActivity = this;
		
		imageLoader = ImageLoader.getInstance();
		
		graphicProductManager = new GraphicProductManager();
		
		hasGraphic = new ArrayList<Date>();
		
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// The current instant; the GMT+8 zone set on the Calendar affects its field reads, not the
		// Date it returns.
		selectedDay = c.getTime();
		
		// The formatters are built before initData, which formats selectedDay for the first month
		// request.
		dateFormat_yyyyMM = new SimpleDateFormat("yyyyMM");
		dateFormat_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
		dateFormat_yyyy_MM = new SimpleDateFormat("yyyy-MM");
		dateFormat_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
		
		// The interface names must be set before initData, because the month request passes
		// getCountInMonth to the manager.
		setInterfaceName();
		initUI();
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing and dropping the dialog here means the next date tap builds a fresh one and
		// seeds it with the current hasGraphic.
		if (dialogCalendar != null) {
			dialogCalendar.dismiss();
			dialogCalendar = null;
		}
    }

	private void setInterfaceName() {
		// Passed to the manager as the name of the month-count call; the day request takes no
		// name.
		getCountInMonth = "productImageApi.get实况时段Count";
		getOneDayGraphic = "productImageApi.get实况日Detail";
	}
	
	private void initUI(){
		
		llProgress = (LinearLayout) findViewById(R.id.LinearLayout_GraphicActivity_progress);
		
		btnBack = (Button) findViewById(R.id.Button_GraphicActivity_back);
		btnBack.setOnClickListener(this);

		btnDate = (Button) findViewById(R.id.Button_GraphicActivity_date);
		btnDate.setOnClickListener(this);
		
		btnChangeTime = (Button) findViewById(R.id.Button_GraphicActivity_changeTime);
		btnChangeTime.setOnClickListener(this);
		// Starts on the all-day label, matching the list that onConnectionFinished tries first.
		btnChangeTime.setVisibility(View.VISIBLE);
		btnChangeTime.setText("依据时间:全天");
		
		pager = (HackyViewPager) findViewById(R.id.pager);
	}
	
	private void initData()
	{
		// isInit 1 tells the month callback to pick a starting day and load it once the month
		// index arrives.
		requestGraphicCountByMonth(1, dateFormat_yyyy_MM.format(selectedDay));
	}
	
	/**
	 * 请求指定月份中有图形的日期
	 * yyyy-MM
	 */
	private void requestGraphicCountByMonth(int isInit, String yyyy_MM){
		// Shows the inline progress layout and a toast, then asks for the days with graphics in
		// the given month. The callback carries isInit, so the result either starts the first day
		// load (1) or only refreshes the calendar marks (0).
		progressShow("加载中", true);
		Toast.makeText(mActivity, "载入当月图形文件索引", Toast.LENGTH_SHORT).show();
		graphicProductManager.getGraphicCountByMonth(getCountInMonth, yyyy_MM, new RequestCountInMonthCallback(isInit));
	}
	
	/**
	 * 请求该日降水量图形
	 */
	private void requestPrecipitationGraphicProductByDay(){
		progressShow("加载中", true);
		Toast.makeText(mActivity, "载入图形", Toast.LENGTH_SHORT).show();
		imageUrls01 = null;
		imageUrls02 = null;
		// The result arrives through requestPrecipitationGraphicsViewCallBack, which reads the
		// manager's lists rather than a returned value.
		graphicProductManager.getPrecipitationGraphicsProductByDay(dateFormat_yyyy_MM_dd.format(selectedDay), requestPrecipitationGraphicsViewCallBack);
	}
	
	private ViewCallBack requestPrecipitationGraphicsViewCallBack = new ViewCallBack(){

		@Override
		public void onSuccess() {
		}

		@Override
		public void onSuccess(Object extendData) {
			// The Integer from the manager says which list was loaded. 0 copies graphicProductList
			// into imageUrls01, and 1 copies graphicProductListPrecipitation into imageUrls02. A
			// null list leaves an empty URL list.
			int isModeForecast = (Integer) extendData;
			if (isModeForecast == 0) {
				progressHide();
				imageUrls01 = new ArrayList<String>();
				graphicProductList = graphicProductManager.graphicProductList;
				if (graphicProductList != null) {
					GraphicProduct elementProduct;
					for (int i = 0; i < graphicProductList.size(); i++) {
						elementProduct = graphicProductList.get(i);
						imageUrls01.add(elementProduct.getUrl());
					}
				}
			}else if (isModeForecast == 1) {
				progressHide();
				imageUrls02 = new ArrayList<String>();
				graphicProductList02 = graphicProductManager.graphicProductListPrecipitation;
				if (graphicProductList02 != null) {
					GraphicProduct elementProduct;
					for (int i = 0; i < graphicProductList02.size(); i++) {
						elementProduct = graphicProductList02.get(i);
						imageUrls02.add(elementProduct.getUrl());
					}
				}
			}
		}

		@Override
		public void onConnectionFinished() {
			super.onConnectionFinished();
			
			// Runs after the request ends. It shows the all-day list first and falls back to the
			// period list with a matching button label; if both are empty it clears the pager and
			// tells the user the day has no graphics.
			if (imageUrls01 != null && imageUrls01.size() > 0) {
				displayGallery(imageUrls01);
				btnChangeTime.setText("依据时间:全天");
			} else if (imageUrls02 != null && imageUrls02.size() > 0) {
				displayGallery(imageUrls02);
				btnChangeTime.setText("依据时间:时段");
			} else {
				displayGallery(new ArrayList<String>());
				Toast.makeText(mActivity, "当天暂无图形数据", Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		public void onFailure(String errorMsg) {
			progressHide();
			Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	private class RequestCountInMonthCallback extends ViewCallBack {
		
		/**
		 * 1 on the startup request, 0 when the calendar changes month.
		 */
		int isInit;
		
		public RequestCountInMonthCallback(int isInit) {
			this.isInit = isInit;
		}
		
		@Override
		public void onSuccess() {
			// Progress is hidden before handling, so it ends hidden on every branch of
			// handleDayWithGraphics.
			progressHide();
			handleDayWithGraphics(isInit);
		}

		@Override
		public void onFailure(String errorMsg) {
			progressHide();
			Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Reads the manager's month index. Null means the request gave no data, and an empty list
	 * means nothing is cached for the month. Otherwise each yyyyMMdd string becomes a Date; a
	 * string that fails to parse is skipped after its stack trace is printed.
	 */
	private void handleDayWithGraphics(int isInit){

		daysHaveGraphics = graphicProductManager.daysHaveGraphics;
		
		if (daysHaveGraphics == null) {
			Toast.makeText(mActivity, "请求当月数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}else if (daysHaveGraphics.size() == 0) {
			Toast.makeText(mActivity, "缓存服务暂未取得本月数据", Toast.LENGTH_SHORT).show();
		}else{
			// Rebuilt from scratch so marks from a previously viewed month do not carry over.
			hasGraphic = new ArrayList<Date>();
			GraphicCount elementGraphicCount;
			for (int i = 0; i < daysHaveGraphics.size(); i++) {
				elementGraphicCount = daysHaveGraphics.get(i);
				String timeStr = elementGraphicCount.getDay();
				try {
					Date d = dateFormat_yyyyMMdd.parse(timeStr);
					hasGraphic.add(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			if(isInit == 1){
				Calendar c = Calendar.getInstance();
				c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				
				// getInitDay gives the starting day as yyyyMMdd; a blank value and a parse failure
				// both fall back to the current time.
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
				
				// Chained here so the first day load starts only after the month index is known.
				requestPrecipitationGraphicProductByDay();
			}else{
				// Month changes come from the calendar dialog's callbacks, so this branch only
				// replaces the dialog's marked days.
				if (dialogCalendar != null) {
					dialogCalendar.setEventDay(hasGraphic);
				}
			}
		}
	}
	
	/**
	 * 展示图形
	 * @param URLs
	 */
	private void displayGallery(ArrayList<String> URLs){
		// Set up the ViewPager with the sections adapter.
		pager.setAdapter(new ImagePagerAdapter(URLs, this));
        // Each call installs a new adapter that replaces the previous pages, so the pager is reset
        // to the first image.
        pager.setCurrentItem(0);
        
        // The indicator is bound again on every display so its dots follow the new adapter's page
        // count.
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity; clicks on any other view are ignored.
		if (v == btnBack)
		{
			finish();
		}else if(v == btnDate){
			showCalendarDialog();
		}else if(v == btnChangeTime){
			showPrecipitationActionSheet();
		}
	}
	
	@Override
	public void progressShow(String msg, boolean cancelable)
	{
		// Only toggles the inline progress layout; msg and cancelable are ignored.
		llProgress.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void progressHide()
	{
		llProgress.setVisibility(View.GONE);
	}
	
	private void showCalendarDialog() {
		// Built once and reused until onPause drops it; later month results update its marks
		// through setEventDay.
		if (dialogCalendar == null) {
			dialogCalendar = new CalendarDialog(this);
			dialogCalendar.setCalendarDialogCallback(this);
			dialogCalendar.setEventDay(hasGraphic);
		}
		dialogCalendar.show();
	}
	
	private void showPrecipitationActionSheet() {
		// Built once; item indices 0 and 1 map to imageUrls01 and imageUrls02 in
		// onYCActionSheetItemClick.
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

		// Starts as an empty list, so an option with no URLs still reaches displayGallery, which
		// then shows an empty pager.
		ArrayList<String> filterArray = new ArrayList<String>();
		String msg = "暂无数据";
		if (actionSheet == asModeForecast) {
			if (index == 0) {
				// 08
				if (imageUrls01 != null && imageUrls01.size() > 0) {
					filterArray = imageUrls01;
				}
				btnChangeTime.setText("依据时间:08");
				msg = "08:00暂无数据";
			} else if (index == 1) {
				// 20
				if (imageUrls02 != null && imageUrls02.size() > 0) {
					filterArray = imageUrls02;
				}
				btnChangeTime.setText("依据时间:20");
				msg = "20:00暂无数据";
			} else if (index == 2) {
				// 全部
				if (imageUrls != null && imageUrls.size() > 0) {
					filterArray = imageUrls;
				}
				btnChangeTime.setText("依据时间:全部");
				msg = "暂无数据";
			}
		} else if (actionSheet == asPrecipitation) {
			// For this sheet msg keeps its default text, so both empty options show the same
			// toast.
			if (index == 0) {
				// 全天
				if (imageUrls01 != null && imageUrls01.size() > 0) {
					filterArray = imageUrls01;
				}
				btnChangeTime.setText("依据时间:全天");
			} else if (index == 1) {
				// 时段
				if (imageUrls02 != null && imageUrls02.size() > 0) {
					filterArray = imageUrls02;
				}
				btnChangeTime.setText("依据时间:时段");
			}
		}
		// An empty choice shows msg but still replaces the gallery, so the previous day's images
		// do not stay on screen.
		if (filterArray == null || filterArray.size() == 0) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		displayGallery(filterArray);
	}
	
	@Override
	public void onCalendarDaySelected(Date date) {
		// Replaces the day before the request, which formats selectedDay; the marked days stay as
		// they are.
		selectedDay = date;
		requestPrecipitationGraphicProductByDay();
	}
	
	@Override
	public void onCalendarNextMonth(String yyyyMM) {
		// Converts yyyyMM to yyyy-MM by inserting a hyphen after the four year digits, the form
		// the month request takes. isInit 0 means only the calendar marks are refreshed.
		StringBuilder yyyy_MM = new StringBuilder(yyyyMM);
		yyyy_MM.insert(4, "-");
		requestGraphicCountByMonth(0, yyyy_MM.toString());
	}
	
	@Override
	public void onCalendarLastMonth(String yyyyMM) {
		// Same conversion and request as onCalendarNextMonth, used for the previous month.
		StringBuilder yyyy_MM = new StringBuilder(yyyyMM);
		yyyy_MM.insert(4, "-");
		requestGraphicCountByMonth(0, yyyy_MM.toString());
	}
}
