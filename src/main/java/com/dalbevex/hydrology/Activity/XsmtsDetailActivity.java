/*
 * Shows one river cross-section's flow record. It loads the section's info, then its compliance
 * status, then the instantaneous (QRT) and daily-average (QDA) series, each request started from
 * the previous request's callback. The tab bar sets selectChartIndex (0 instantaneous, 1 daily),
 * and every fill method branches on it. fillXsData rebuilds the chart maps, toggles and list from
 * the cached model of the current tab. The toggles write back into the isCheck flags and the line
 * descriptors, so a curve's visibility survives a tab switch or reload. Tapping a chart point maps
 * its minute-based x value back to a list row.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Base.HydroData;
import com.dalbevex.hydrology.Manager.XsmtManager;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.xsmts.XSDataModel;
import com.dalbevex.hydrology.Model.xsmts.XSInfoModel;
import com.dalbevex.hydrology.Model.xsmts.XsConditionModel;
import com.dalbevex.hydrology.R;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.YCTabBar;
import com.galbenia.YcChart.Model.HGLineDesc;
import com.galbenia.YcChart.Model.LimitLineDesc;
import com.galbenia.YcChart.Model.NodeDataSet;
import com.galbenia.YcChart.MpCharManager;
import com.galbenia.YcChart.MpChart.MpChatData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * 断面下泄流量详情界面
 */
public class XsmtsDetailActivity extends BaseActivity implements View.OnClickListener,
		DoubleTimePickerView.OnDoubleTimeSelectListener, YCTabBar.YCTabBarCallback,
		CompoundButton.OnCheckedChangeListener {

	LinearLayout llXsmts;
	LinearLayout llChartContainer;
	ListView lvData;

	YCTabBar tabBar;
	TextView tvDataEntry;
	TextView tvTimeShow;
	TextView tvUpdataTime;
	TextView tvIsmts;
	View viewIsmts;
	TextView tvChartTitle;
	TextView tvChartQ;
	TextView tvChartTime;
	TextView tvStdesc;
	TextView tvLimitValue;
	TextView tvText0;
	TextView tvText1;
	TextView tvText2;
	TextView tv_label02;
	TextView tvListTitle;

	/**
	 * Each toggle drives one curve: 00 the "Z" line, 01 the "Q" line, 02 the "limit" line and 03
	 * the "ddz" limit line; fillXsData hides them all and reveals one only when the data holds its
	 * value.
	 */
	ToggleButton toggleButton00; // Z实测
	ToggleButton toggleButton01; // Q实测
	ToggleButton toggleButton02; // limit
	ToggleButton toggleButton03; // ddz

	DoubleTimePickerView timePickerView;

	/**
	 * Remembered checked state per tab: suffix 1 belongs to tab 0 (instantaneous), suffix 2 to tab
	 * 1 (daily), and Limit3 to the ddz line, which is only built on tab 0.
	 */
	private boolean isCheckLimit3; // ddz
	private boolean isCheckLimit2; // QDA limitQDA
	private boolean isCheckQ2; // QDA q_da
	private boolean isCheckZ2; // QDA Z
	private boolean isCheckLimit1; // QRT limitQRT
	private boolean isCheckQ1; // QRT Q
	private boolean isCheckZ1; // QRT Z

	// 网络请求
	XsmtManager manager;
	/**
	 * Cached replies; switching tabs re-renders from these without a new request, and a tab whose
	 * reply has not arrived renders as empty.
	 */
	XSDataModel xSDataModelQ; // 请求数据 QRT
	XSDataModel xSDataModelQDA; // 请求数据 QDA
	XSInfoModel xSInfoModel; // 断面基础信息
	XsConditionModel xsConditionModel; // 达标情况

	// mpchart
	MpCharManager mpCharManager;
	MpChatData mpChatData;
	/**
	 * Keyed by millisecond timestamp; the chart listener rebuilds that key from a whole-minute x
	 * value, so only whole-minute timestamps can be found again.
	 */
	TreeMap<Long, NodeDataSet> dataMap;
	HashMap<String, HGLineDesc> hgLineDescMap;
	HashMap<String, LimitLineDesc> limitLineMap;
	/**
	 * Both maps go from minutes since the epoch to the record's list index and are filled
	 * identically; only the HasForecast one is passed to the chart.
	 */
	TreeMap<Integer, Integer> timeLabelMap;
	TreeMap<Integer, Integer> timeLabelMapHasForecast;

	// data
	private final String timeFormat = "yyyy-MM-dd HH:mm";

	String strDateStart;
	String strDateEnd;
	/**
	 * Null until the user picks a range or the first QRT reply supplies sttm/edtm; while null,
	 * both data requests send empty time strings.
	 */
	Date dateStart;
	Date dateEnd;
	String xsid;

	/**
	 * Backs both the list adapter and the chart loop; fillXsData never leaves it null.
	 */
	ArrayList<StationDetailRiverZQModel> records;
	Myadapter myAdapter;
	/**
	 * 0 while the instantaneous tab is selected, 1 for the daily tab.
	 */
	int selectChartIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xsmts_detail);
		// initUI must run before initData, because the request callbacks write into the views and
		// use the manager created there.
		initUI();
		initData();
	}

	private void initData() {
		// Starts the chain xSInfo, then xSMTS, then both data requests.
		xSInfo();
	}

	private void initUI() {
		Intent intent = getIntent();
		final String name = intent.getStringExtra("name");
		xsid = intent.getStringExtra("xsid");
		// Without a name extra, the title falls back to the plain label.
		initTitlebar(TextUtils.isEmpty(name) ? "断面下泄流量" : name + "断面下泄流量", true);

		manager = new XsmtManager();
		tabBar = (YCTabBar) findViewById(R.id.YCTabBar_tabbar);
		// The tab order fixes the index values used everywhere: 0 is instantaneous, 1 is daily
		// average.
		tabBar.removeAllTabItems();
		tabBar.addTabItemNoIcon("瞬时");
		tabBar.addTabItemNoIcon("日均");
		tabBar.setYCTabBarCallback(this);
		tabBar.setSelectedItem(0);
		tvDataEntry = (TextView) findViewById(R.id.tv_data_entry);
		tvDataEntry.setOnClickListener(this);
		tvTimeShow = (TextView) findViewById(R.id.tv_time_show);
		tvUpdataTime = (TextView) findViewById(R.id.tv_updata_time);
		tvUpdataTime.setOnClickListener(this);
		timePickerView = new DoubleTimePickerView(mActivity, TimePickerView.Type.ALL);
		timePickerView.setOnTimeSelectListener(this);
		llXsmts = (LinearLayout) findViewById(R.id.ll_xsmts);
		llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_XsmtsDetailActivity_chartContainer);// 图表容器
		lvData = (ListView) findViewById(R.id.ListView_XsmtsDetailActivity_data);

		// Final so that the list's touch listener below can reach it.
		final ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollview);
		tvListTitle = (TextView) findViewById(R.id.tv_list_title);
		tvIsmts = (TextView) findViewById(R.id.tv_ismts);
		viewIsmts = (View) findViewById(R.id.view_ismts);
		tvChartTime = (TextView) findViewById(R.id.tv_chart_time);
		tvChartTitle = (TextView) findViewById(R.id.tv_chart_title);
		tvChartQ = (TextView) findViewById(R.id.tv_chart_Q);
		tvStdesc = (TextView) findViewById(R.id.tv_stdesc);
		tvLimitValue = (TextView) findViewById(R.id.tv_limit_value);
		tv_label02 = (TextView) findViewById(R.id.tv_label02);
		tvText0 = (TextView) findViewById(R.id.tv_text0);
		tvText1 = (TextView) findViewById(R.id.tv_text1);
		tvText2 = (TextView) findViewById(R.id.tv_text2);
		toggleButton00 = (ToggleButton) findViewById(R.id.ToggleButton00);
		toggleButton01 = (ToggleButton) findViewById(R.id.ToggleButton01);
		toggleButton02 = (ToggleButton) findViewById(R.id.ToggleButton02);
		toggleButton03 = (ToggleButton) findViewById(R.id.ToggleButton03);
		toggleButton00.setOnCheckedChangeListener(this);
		toggleButton01.setOnCheckedChangeListener(this);
		toggleButton02.setOnCheckedChangeListener(this);
		toggleButton03.setOnCheckedChangeListener(this);

		mpCharManager = new MpCharManager(mActivity, llChartContainer);
		// While a finger is down or moving on the list, the ScrollView is told not to intercept,
		// so the nested list can scroll. ACTION_UP hands scrolling back. Returning false leaves
		// normal list handling intact.
		lvData.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) // 当手指离开的时候
				{
					mScrollView.requestDisallowInterceptTouchEvent(false);
				} else // 否则禁止ScrollView拦截事件
				{
					mScrollView.requestDisallowInterceptTouchEvent(true);

				}
				return false;
			}

		});
		lvData.setFocusable(false);
		// All curves start off; fillUIInfo switches most of them on once the section info arrives.
		isCheckLimit3 = false; // ddz
		isCheckLimit2 = false; // QDA limitQDA
		isCheckQ2 = false; // QDA q_da
		isCheckZ2 = false; // QDA Z
		isCheckLimit1 = false; // QRT limitQRT
		isCheckQ1 = false; // QRT Q
		isCheckZ1 = false; // QRT Z
	}

	// 返回事件
	@Override
	public void onBackPressed() {
		// Closes the time picker if it is open.
		if (timePickerView != null && timePickerView.isShowing()) {
			timePickerView.dismiss();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_data_entry:
			// Passes the cached info model, which is still null if the info request failed or has
			// not returned.
			Intent intent = new Intent(mActivity, XsmtsBaseInfoActivity.class);
			intent.putExtra("xSInfoModel", xSInfoModel);
			intent.putExtra("xsid", xsid);
			startActivity(intent);
			break;
		case R.id.tv_updata_time:
			// Pre-fills the picker with the current range, which may still be null before any data
			// has loaded.
			timePickerView.setTimeStart(dateStart);
			timePickerView.setTimeEnd(dateEnd);
			timePickerView.show();
			break;
		}
	}

	@Override
	public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart, Date dateEnd) {
		// A reversed range is rejected and no state changes; an equal start and end passes,
		// because after() is strict.
		if (dateStart.after(dateEnd)) {
			makeToast("开始时间不能晚于结束时间");
			return;
		}
		YCDebug.Print(this, "dateStart = " + dateStart + ",dateEnd = " + dateEnd);
		this.dateStart = dateStart;
		this.dateEnd = dateEnd;
		SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// This range text is replaced by the server's sttm/edtm once the new QRT reply arrives.
		strDateStart = DateTimeUtil.format_MM_dd_HH_mm(dateStart);
		strDateEnd = DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
		String strStart = "开始:" + strDateStart;
		String strEnd = "结束:" + strDateEnd;
		tvTimeShow.setText(strStart + "  " + strEnd);
		// Both series are requested again for the new range.
		initMpChatData(); // 刷新
	}

	private void initMpChatData() {
		// The two requests run side by side; each reply renders only if its tab is the current one
		// when it arrives.
		xSDataQ();
		xSDataQDA();
	}

	/**
	 * 获取所选断面基本信息
	 */
	private void xSInfo() {
		manager.xSInfo(xsid, new ViewCallBack() {

			@Override
			public void onSuccess() {
				// The compliance request starts on success and on failure alike, so the data loads
				// never depend on the info request succeeding.
				xSMTS();
				xSInfoModel = manager.xSInfoModel;
				fillUIInfo(xSInfoModel);
			}

			@Override
			public void onFailure(String errorMsg) {
				xSMTS();
			}

		});
	}

	/**
	 * 填充断面基本信息
	 * 
	 * @param xSInfoModel
	 */
	private void fillUIInfo(XSInfoModel xSInfoModel) {
		String rvnm = xSInfoModel.rvnm;
		String xsib = xSInfoModel.xsib;
		String charge = xSInfoModel.charge;

		// Empty fields show " - " instead of a blank.
		tvText0.setText(TextUtils.isEmpty(rvnm) ? " - " : rvnm);
		tvText1.setText(TextUtils.isEmpty(xsib) ? " - " : xsib);
		tvText2.setText(TextUtils.isEmpty(charge) ? " - " : charge);

		// Default visibility once info is known: Z, Q and limit on for both tabs, ddz off.
		isCheckLimit2 = true; // QDA limitQDA
		isCheckQ2 = true; // QDA q
		isCheckLimit1 = true; // QRT limitQRT
		isCheckQ1 = true; // QRT Q
		isCheckZ2 = true; // QDA Z
		isCheckZ1 = true; // QRT Z
		isCheckLimit3 = false; // ddz

		String data_type = xSInfoModel.data_type;
		// data_type "1" is treated throughout as a level-only section. Here the daily tab is
		// removed. fillXsData skips Q and puts the limit on the Z axis, and the tab-0 readouts
		// show the limit in m.
		if (!TextUtils.isEmpty(data_type) && "1".equals(data_type)) {
			tabBar.removeAllTabItems();
			tabBar.addTabItemNoIcon("瞬时");
		}
	}

	/**
	 * 获取达标情况
	 */
	private void xSMTS() {
		manager.xSMTS(xsid, new ViewCallBack() {

			@Override
			public void onSuccess() {
				// Stored before initMpChatData, so fillXsData can already see the compliance model
				// when the data replies render.
				xsConditionModel = manager.xsConditionModel;
				initMpChatData();
				if (xsConditionModel != null) {
					setXsMtsData(xsConditionModel);
				}

			}

			@Override
			public void onFailure(String errorMsg) {
				// Data still loads without compliance info; the ddz line then stays unbuilt,
				// because it needs xsConditionModel.
				initMpChatData();
			}
		});
	}

	/**
	 * 填充达标情况
	 * 
	 * @param xsConditionModel
	 */
	private void setXsMtsData(XsConditionModel xsConditionModel) {
		final String stdesc = xsConditionModel.stdesc;
		final String ismts = xsConditionModel.ismts;
		String unmts_desc = xsConditionModel.unmts_desc;
		// Only "0" is shown red; any other value, including null, shows green.
		if ("0".equals(ismts)) { // 未达标
			viewIsmts.setBackgroundColor(getResources().getColor(R.color.theme_red));
		} else { // 达标
			viewIsmts.setBackgroundColor(getResources().getColor(R.color.theme_green));
		}

		tvIsmts.setText(TextUtils.isEmpty(unmts_desc) ? "" : unmts_desc);
		tvStdesc.setText(TextUtils.isEmpty(stdesc) ? " - " : stdesc);

		ArrayList<XsConditionModel.Data> dataList = xsConditionModel.data;
		// Cleared first so a repeated load does not duplicate the exceeding-factor rows.
		llXsmts.removeAllViews();

		// 超标因子
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				XsConditionModel.Data data = dataList.get(i);
				// Null entries are skipped instead of producing an empty row.
				if (data == null) {
					continue;
				}
				String stnm = data.stnm;
				String key = data.key;
				String tm = data.tm;
				String value = data.value;
				View view = View.inflate(mActivity, R.layout.item_xsmts_mts, null);
				TextView tvText0 = (TextView) view.findViewById(R.id.tv_text0);
				TextView tvText1 = (TextView) view.findViewById(R.id.tv_text1);
				TextView tvText2 = (TextView) view.findViewById(R.id.tv_text2);
				TextView tvText3 = (TextView) view.findViewById(R.id.tv_text3);

				// A missing station name hides that cell instead of showing a dash.
				if (TextUtils.isEmpty(stnm)) {
					tvText0.setVisibility(View.GONE);
				} else {
					tvText0.setText(stnm);
					tvText0.setVisibility(View.VISIBLE);
				}
				tvText1.setText(TextUtils.isEmpty(key) ? " - " : key);
				tvText2.setText(TextUtils.isEmpty(tm) ? " - " : tm);
				tvText3.setText(TextUtils.isEmpty(value) ? " - " : value);
				llXsmts.addView(view);
			}
		}
	}

	/**
	 * 获取瞬时曲线
	 */
	private void xSDataQ() {
		// The loading indicator is tied only to this request; both of its callbacks hide it, and
		// the QDA request never touches it.
		progressShow("加载中", true);
		String startTime = "";
		String endTime = "";
		// Until a range exists both times go out empty; the reply's sttm/edtm then become the
		// current range.
		if (dateStart != null && dateEnd != null) {
			startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
			endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);
		}

		manager.xSDataQ(xsid, startTime, endTime, new ViewCallBack() {

			@Override
			public void onSuccess() {
				progressHide();
				xSDataModelQ = manager.xSDataModelQ;
				String sttm = xSDataModelQ.sttm;
				String edtm = xSDataModelQ.edtm;
				if (!TextUtils.isEmpty(sttm) && !TextUtils.isEmpty(edtm)) {
					String strStart = null;
					String strEnd = null;
					// Keeps characters 5 to 15 of a "yyyy-MM-dd HH:mm:ss" string, which is "MM-dd
					// HH:mm". Strings of 16 characters or fewer leave the range text unchanged.
					if (sttm.length() > 16 && edtm.length() > 16) {
						strStart = "开始:" + sttm.substring(5, 16);
						strEnd = "结束:" + edtm.substring(5, 16);
						tvTimeShow.setText(strStart + "  " + strEnd);
					}

					// A parse failure is swallowed and the earlier dateStart/dateEnd stay in
					// place.
					try {
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						dateStart = sDateFormat.parse(sttm);
						dateEnd = sDateFormat.parse(edtm);
					} catch (Exception e) {

					}
				}

				// Renders only if the instantaneous tab is current; otherwise the reply waits in
				// the cache until that tab is chosen.
				if (selectChartIndex == 0) {
					fillXsData(xSDataModelQ);
					setChartBar(xSDataModelQ);
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				progressHide();
			}
		});
	}

	/**
	 * 获取日均流量
	 */
	private void xSDataQDA() {
		String startTime = "";
		String endTime = "";
		if (dateStart != null && dateEnd != null) {
			startTime = YCTool.getTimeStringyyyyMMddHHmmss(dateStart);
			endTime = YCTool.getTimeStringyyyyMMddHHmmss(dateEnd);
		}

		manager.xSDataQDA(xsid, startTime, endTime, new ViewCallBack() {

			@Override
			public void onSuccess() {
				xSDataModelQDA = manager.xSDataModelQDA;
				// Same rule for the daily tab: cache always, render only when tab 1 is current.
				if (selectChartIndex == 1) {
					fillXsData(xSDataModelQDA);
					setChartBar(xSDataModelQDA);
				}
			}

			@Override
			public void onFailure(String errorMsg) {

			}
		});
	}

	@Override
	public void selectedYCTabBarIndex(int index) {
		// Re-renders from the cached model without a request; a null model yields an empty chart
		// and dash readouts.
		selectChartIndex = index;
		if (index == 0) { // 瞬时数据
			tvListTitle.setText("瞬时流量");
			fillXsData(xSDataModelQ);
			setChartBar(xSDataModelQ);
		} else { // 日均数据
			tvListTitle.setText("日均流量");
			fillXsData(xSDataModelQDA);
			setChartBar(xSDataModelQDA);
		}
	}

	/**
	 * 填充chart图表数据
	 * 
	 * @param xSDataModel
	 */
	private void setChartBar(XSDataModel xSDataModel) {
		// With no records only Q and time become dashes; the title and limit text keep their
		// previous values.
		if (xSDataModel == null || xSDataModel.records == null || xSDataModel.records.size() == 0) {
			tvChartQ.setText(" - " + "m³/s");
			tvChartTime.setText(" - ");
		} else {
			if (selectChartIndex == 0) {
				tvChartTitle.setText("瞬时流量:");
			} else {
				tvChartTitle.setText("日均流量:");
			}
			// The first record supplies the header readouts until a chart point is selected.
			StationDetailRiverZQModel model = xSDataModel.records.get(0);
			Double Z = Double.valueOf(0);
			Double Q = null;
			if (selectChartIndex == 0) {
				Q = model.getQ();
			} else {
				Q = model.q_da;
			}

			tvChartQ.setText(BaseData.getQ(Q) + "m³/s");
			String tm = model.getTM();
			// The time is written only for strings longer than 16 characters, trimmed to "MM-dd
			// HH:mm".
			if (!TextUtils.isEmpty(tm) && tm.length() > 16) {
				tm = tm.substring(5, 16);
				tvChartTime.setText(tm);
			}
			String limit_q = null;
			if (selectChartIndex == 0) {
				limit_q = model.limit_qrt;
			} else {
				limit_q = model.limit_qda;
			}
			// On tab 0 a level-only section (data_type "1") gets its limit in m; every other case
			// uses m³/s.
			if (selectChartIndex == 0) {
				String data_type = xSInfoModel != null ? xSInfoModel.data_type : null;
				if (!TextUtils.isEmpty(data_type) && "1".equals(data_type)) {
					tvLimitValue.setText(limit_q + "m");
				} else {
					tvLimitValue.setText(limit_q + "m³/s");
				}
			} else {
				tvLimitValue.setText(limit_q + "m³/s");
			}
		}
	}

	/**
	 * 填充图表数据
	 * 
	 * @param xSDataModel
	 */
	private void fillXsData(XSDataModel xSDataModel) {
		// 设置时间格式
		if (selectChartIndex == 0) {
			// Axis labels follow the tab: minutes for instantaneous data, whole days for daily
			// averages.
			mpCharManager.setTimeFormatShow("MM-dd HH:mm");
		} else {
			mpCharManager.setTimeFormatShow("yyyy-MM-dd");
		}
		// 重置曲线开关
		toggleButton00.setEnabled(false); // Z
		// Every toggle is reset to disabled, unchecked, gray and hidden. The record loop reveals
		// one only when at least one record carries its value.
		toggleButton01.setEnabled(false); // Q
		toggleButton02.setEnabled(false); // limit
		toggleButton03.setEnabled(false); // DDZ
		// These programmatic changes fire onCheckedChanged, but that handler acts only on pressed
		// buttons, so the isCheck flags are not cleared here.
		toggleButton00.setChecked(false);
		toggleButton01.setChecked(false);
		toggleButton02.setChecked(false);
		toggleButton03.setChecked(false);
		toggleButton00.setTextColor(getResources().getColor(R.color.text_gray));
		toggleButton01.setTextColor(getResources().getColor(R.color.text_gray));
		toggleButton02.setTextColor(getResources().getColor(R.color.text_gray));
		toggleButton03.setTextColor(getResources().getColor(R.color.text_gray));
		toggleButton00.setVisibility(View.GONE);
		toggleButton01.setVisibility(View.GONE);
		toggleButton02.setVisibility(View.GONE);
		toggleButton03.setVisibility(View.GONE);

		// A missing model is replaced by an empty one, so the chart is still redrawn, with no
		// points.
		if (xSDataModel == null) {
			xSDataModel = new XSDataModel();
		}
		records = xSDataModel.records;
		if (records == null || records.size() == 0) {
			records = new ArrayList<StationDetailRiverZQModel>();
		}

		// Fresh maps on every call, so onCheckedChanged always edits the descriptors that the
		// chart currently holds.
		mpChatData = new MpChatData();
		limitLineMap = new HashMap<String, LimitLineDesc>();
		dataMap = new TreeMap<Long, NodeDataSet>();
		hgLineDescMap = new HashMap<String, HGLineDesc>();
		timeLabelMap = new TreeMap<Integer, Integer>();
		timeLabelMapHasForecast = new TreeMap<Integer, Integer>();
		String data_type = xSInfoModel != null ? xSInfoModel.data_type : null;

		// 生成死水位标线
		if (xsConditionModel != null) {
			// The ddz line is built only on tab 0, and only when both the compliance model and the
			// info model have loaded and ddz is non-null.
			Double limit_qrt = xsConditionModel.limit_qrt;
			Double limit_qda = xsConditionModel.limit_qda;

			if (selectChartIndex == 0) {
				if (xSInfoModel != null) {
					Double ddz = xSInfoModel.ddz; // 死水位
					if (ddz != null) {
						toggleButton03.setVisibility(View.VISIBLE);
						toggleButton03.setEnabled(true);
						toggleButton03.setChecked(isCheckLimit3);
						toggleButton03.setTextColor(getResources().getColor(R.color.theme_green));

						LimitLineDesc WRZLimitLineDesc = new LimitLineDesc();
						WRZLimitLineDesc.data = ddz;
						WRZLimitLineDesc.dataKey = "ddz";
						WRZLimitLineDesc.lable = "死水位" + ddz.toString() + "m";
						// Its visibility follows isCheckLimit3, which fillUIInfo leaves false.
						WRZLimitLineDesc.isHidden = !isCheckLimit3;
						WRZLimitLineDesc.LineType = HGLineDesc.PROCESS_INE_Z;
						WRZLimitLineDesc.color = res.getColor(R.color.theme_green);
						limitLineMap.put(WRZLimitLineDesc.dataKey, WRZLimitLineDesc);
					}
				}
			}
		}

		// Each usable record becomes one chart node keyed by its timestamp.
		for (int i = 0; i < records.size(); i++) {
			StationDetailRiverZQModel element = records.get(i);
			String tm = element.getTM();
			if (TextUtils.isEmpty(tm)) {
				continue;
			}
			// A timestamp of 0 counts as unparsable, and that record is left out of the chart
			// while staying in the list.
			long longTm = mpCharManager.dateToTimestamp(tm);
			if (longTm == 0) {
				continue;
			}

			Double Q = null;

			// Level-only sections never read Q. Otherwise tab 0 uses the instantaneous Q and tab 1
			// the daily q_da.
			if (TextUtils.isEmpty(data_type) || !"1".equals(data_type)) {
				if (selectChartIndex == 0) {
					Q = element.getQ();
				} else {
					Q = element.q_da;
				}
			}

			Double limit_q = null;
			if (selectChartIndex == 0) {
				// Limits arrive as strings; an empty string means no limit point for that record.
				if (!TextUtils.isEmpty(element.limit_qrt)) {
					limit_q = Double.valueOf(element.limit_qrt);
				}
			} else {
				if (!TextUtils.isEmpty(element.limit_qda)) {
					limit_q = Double.valueOf(element.limit_qda);
				}
			}

			NodeDataSet nodeDataSet = new NodeDataSet();
			HashMap<String, Double> nodeTypeMap = new HashMap<String, Double>();
			nodeDataSet.tmLong = longTm;
			nodeDataSet.tm = tm;
			// 生成聚合数据

			// 有数据时显示对应曲线开关
			if (element.getZ() != null) {
				// One record with Z is enough to reveal the toggle; its checked state is restored
				// from the flag of the current tab.
				toggleButton00.setVisibility(View.VISIBLE);
				toggleButton00.setEnabled(true);
				// 界面控件回显
				if (selectChartIndex == 0) {
					toggleButton00.setChecked(isCheckZ1);
				} else {
					toggleButton00.setChecked(isCheckZ2);
				}
				toggleButton00.setTextColor(getResources().getColor(R.color.text_red));
				nodeTypeMap.put("Z", element.getZ());
			}
			// A level-only section keeps the Q toggle hidden even if later records would carry Q.
			if (!TextUtils.isEmpty(data_type) && "1".equals(data_type)) { // 无Q数据
				toggleButton01.setVisibility(View.GONE);
				toggleButton01.setEnabled(false);
			} else {
				if (Q != null) {
					toggleButton01.setVisibility(View.VISIBLE);
					toggleButton01.setEnabled(true);
					if (selectChartIndex == 0) {
						toggleButton01.setChecked(isCheckQ1);
					} else {
						toggleButton01.setChecked(isCheckQ2);
					}
					toggleButton01.setTextColor(getResources().getColor(R.color.text_blue));
					nodeTypeMap.put("Q", Q);
				}
			}

			// The limit toggle is revealed and its tab flag restored as soon as any record has a
			// limit value.
			if (limit_q != null) {
				toggleButton02.setVisibility(View.VISIBLE);
				toggleButton02.setEnabled(true);
				toggleButton02.setTextColor(getResources().getColor(R.color.orange));
				if (selectChartIndex == 0) {
					toggleButton02.setChecked(isCheckLimit1);
				} else {
					toggleButton02.setChecked(isCheckLimit2);
				}
				nodeTypeMap.put("limit", limit_q);
			}

			nodeDataSet.nodeTypeMap = nodeTypeMap;
			// Records with the same timestamp overwrite each other here; the later one wins.
			dataMap.put(longTm, nodeDataSet);

			// Minutes since the epoch, truncated: 90,000 ms gives 1. The value maps to list index
			// i; for a repeated minute the later record's index wins.
			int tmInt = (int) ((longTm / 1000) / 60);
			timeLabelMap.put(tmInt, i);
			timeLabelMapHasForecast.put(tmInt, i);
		}

		// The Z and Q descriptors are always added, even without data; their hidden state comes
		// from the current tab's flags.
		HGLineDesc ZhgLineDesc = new HGLineDesc();
		ZhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Z;
		ZhgLineDesc.dataKey = "Z";
		ZhgLineDesc.isForecast = false;
		if (selectChartIndex == 0) {
			ZhgLineDesc.isHidden = !isCheckZ1;
		} else {
			ZhgLineDesc.isHidden = !isCheckZ2;
		}
		ZhgLineDesc.isEnabled = true;
		ZhgLineDesc.color = res.getColor(R.color.theme_red);
		hgLineDescMap.put(ZhgLineDesc.dataKey, ZhgLineDesc);

		HGLineDesc QhgLineDesc = new HGLineDesc();
		QhgLineDesc.lineType = HGLineDesc.PROCESS_INE_Q;
		QhgLineDesc.dataKey = "Q";
		QhgLineDesc.isForecast = false;
		if (selectChartIndex == 0) {
			QhgLineDesc.isHidden = !isCheckQ1;
		} else {
			QhgLineDesc.isHidden = !isCheckQ2;
		}
		QhgLineDesc.isEnabled = true;
		QhgLineDesc.color = res.getColor(R.color.theme_blue);
		hgLineDescMap.put(QhgLineDesc.dataKey, QhgLineDesc);

		// QRT limit
		if (selectChartIndex == 0) {
			// On tab 0 the limit is drawn on the Z axis for level-only sections and on the Q axis
			// otherwise; on tab 1 it is always on the Q axis.
			HGLineDesc limitHgLine = new HGLineDesc();
			if (!TextUtils.isEmpty(data_type) && "1".equals(data_type)) {
				limitHgLine.lineType = HGLineDesc.PROCESS_INE_Z;
			} else {
				limitHgLine.lineType = HGLineDesc.PROCESS_INE_Q;
			}
			limitHgLine.dataKey = "limit";
			limitHgLine.isForecast = false;
			limitHgLine.isHidden = !isCheckLimit1;
			limitHgLine.isEnabled = true;
			limitHgLine.color = res.getColor(R.color.orange);
			hgLineDescMap.put(limitHgLine.dataKey, limitHgLine);
		} else { // QDA limit
			HGLineDesc limitHgLine = new HGLineDesc();
			limitHgLine.lineType = HGLineDesc.PROCESS_INE_Q;
			limitHgLine.dataKey = "limit";
			limitHgLine.isForecast = false;
			limitHgLine.isHidden = !isCheckLimit2;
			limitHgLine.isEnabled = true;
			limitHgLine.color = res.getColor(R.color.orange);
			hgLineDescMap.put(limitHgLine.dataKey, limitHgLine);
		}

		// The assembled data goes to the chart. The listener is attached again on every fill, so
		// it always reads the newly built dataMap.
		mpChatData.dataMap = dataMap;
		mpChatData.hgLineDescMap = hgLineDescMap;
		mpChatData.limitLineMap = limitLineMap;
		mpCharManager.setData(mpChatData, timeLabelMapHasForecast);
		mpCharManager.setOnChartSelectedListener(new MyOnChartSelectedListener());

		// This label is shown on the instantaneous tab only.
		if (selectChartIndex == 0) {
			tv_label02.setVisibility(View.VISIBLE);
		} else {
			tv_label02.setVisibility(View.GONE);
		}

		// A new adapter starts with no row selected, so a reload drops any previous chart
		// selection.
		myAdapter = new Myadapter();
		lvData.setAdapter(myAdapter);
		lvData.setSelection(0);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only user taps are handled, because isPressed() is false for the setChecked calls in
		// fillXsData.
		if (buttonView.isPressed()) {
			switch (buttonView.getId()) {
			case R.id.ToggleButton00:
				// The descriptor is updated in place, and the new state is saved in the current
				// tab's flag, so the next fill restores it.
				HGLineDesc HGLineDescZ = hgLineDescMap.get("Z");
				if (HGLineDescZ != null) {
					HGLineDescZ.isHidden = !isChecked;
					if (selectChartIndex == 0) {
						isCheckZ1 = !HGLineDescZ.isHidden;
					} else {
						isCheckZ2 = !HGLineDescZ.isHidden;
					}
				}
				break;
			case R.id.ToggleButton01:
				HGLineDesc HGLineDescQ = hgLineDescMap.get("Q");
				if (HGLineDescQ != null) {
					HGLineDescQ.isHidden = !isChecked;
					if (selectChartIndex == 0) {
						isCheckQ1 = !HGLineDescQ.isHidden;
					} else {
						isCheckQ2 = !HGLineDescQ.isHidden;
					}
				}
				break;
			case R.id.ToggleButton02:
				HGLineDesc hlz = hgLineDescMap.get("limit");
				if (hlz != null) {
					hlz.isHidden = !isChecked;
					if (selectChartIndex == 0) {
						isCheckLimit1 = !hlz.isHidden;
					} else {
						isCheckLimit2 = !hlz.isHidden;
					}
				}
				break;
			case R.id.ToggleButton03:
				// The ddz line exists only on tab 0, so a single flag covers it.
				LimitLineDesc ddz = limitLineMap.get("ddz");
				if (ddz != null) {
					ddz.isHidden = !isChecked;
					isCheckLimit3 = !ddz.isHidden;
				}
				break;
			}
			// setData is called again so the chart redraws with the edited descriptors.
			if (mpCharManager != null) {
				if (mpChatData != null && timeLabelMapHasForecast != null) {
					mpCharManager.setData(mpChatData, timeLabelMapHasForecast);
				}
			}
		}
	}

	/**
	 * One list row per record, in record order. The row chosen from the chart is highlighted.
	 */
	class Myadapter extends BaseAdapter {

		/**
		 * -1 means no row is selected.
		 */
		private int selectItem = -1;

		@Override
		public int getCount() {
			// Reads the activity's records, which fillXsData sets to a non-null list before it
			// creates the adapter.
			return records.size();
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
			// A new row view is inflated on every call and convertView is not reused, so colors
			// set on one row never carry over to another.
			View view = View.inflate(mActivity, R.layout.item_xsmts_data, null);
			TextView tvText0 = (TextView) YCViewHolder.get(view, R.id.tv_text0);
			TextView tvText1 = (TextView) YCViewHolder.get(view, R.id.tv_text1);
			TextView tvText2 = (TextView) YCViewHolder.get(view, R.id.tv_text2);
			TextView tvText3 = (TextView) YCViewHolder.get(view, R.id.tv_text3); // 水位
			// 瞬时数据才显示水位
			if (selectChartIndex == 0) {
				tvText3.setVisibility(View.VISIBLE);
			} else {
				tvText3.setVisibility(View.GONE);
			}

			StationDetailRiverZQModel model = records.get(position);
			String q_da_src = model.q_da_src;
			Double Z = Double.valueOf(0);
			Double Q = null;
			if (selectChartIndex == 0) {
				Q = model.getQ();
			} else {
				Q = model.q_da;
			}
			String tm = model.getTM();
			// Tab 0 shows "MM-dd HH:mm" (characters 5 to 15); tab 1 shows the first 10 characters,
			// the date "yyyy-MM-dd".
			if (selectChartIndex == 0) { // 瞬时数据
				if (!TextUtils.isEmpty(tm) && tm.length() > 16) {
					tm = tm.substring(5, 16);
					tvText0.setText(tm);
				}
			} else {
				if (!TextUtils.isEmpty(tm) && tm.length() > 10) {
					tm = tm.substring(0, 10);
					tvText0.setText(tm);
				}
			}

			String data_type = xSInfoModel != null ? xSInfoModel.data_type : null;
			// Level-only sections show "-" for flow. On the daily tab, values whose q_da_src is
			// "2" get an asterisk appended.
			if (!TextUtils.isEmpty(data_type) && "1".equals(data_type)) {
				tvText1.setText("-");
			} else if (!TextUtils.isEmpty(q_da_src) && "2".equals(q_da_src) && selectChartIndex == 1) {
				tvText1.setText(Q != null ? HydroData.getQFormat(Q) + "*" : "-");
			} else {
				tvText1.setText(Q != null ? HydroData.getQFormat(Q) : "-");
			}
			Z = model.getZ();
			tvText3.setText(Z != null ? BaseData.getZ(Z) : "-");

			int bgColor;
			// Rows alternate: even rows get a faint black tint with alpha 0x08, odd rows stay
			// transparent.
			if (position % 2 == 0) {
				bgColor = Color.parseColor("#08000000");
			} else {
				bgColor = Color.parseColor("#00000000");
			}

			// The selected row's blue background replaces the stripe.
			if (position == selectItem) {
				view.setBackgroundColor(res.getColor(R.color.theme_blue));
			} else {
				view.setBackgroundColor(bgColor);
			}
			String mts = model.mts;
			// "1" and "0" are shown as met and not met, and only "0" is recolored; any other value
			// is shown as given.
			if ("1".equals(mts)) {
				tvText2.setText("达标");
			} else if ("0".equals(mts)) {
				tvText2.setText("未达标");
				tvText2.setTextColor(getResources().getColor(R.color.theme_orange));
			} else {
				tvText2.setText(mts);
			}

			return view;
		}

		public void setSelectItem(int selectItem) {
			// Takes effect only once the list rebinds its rows.
			this.selectItem = selectItem;
		}

	}

	/**
	 * 当选中图表中某点时触发的监听事件
	 */
	class MyOnChartSelectedListener implements MpCharManager.OnChartSelectedListener {

		@Override
		public void onValueSelected(Entry e, Highlight h) {
			// x is the minute count built in fillXsData; multiplying it back, x = 1 gives 60,000
			// ms, the dataMap key.
			float x = e.getX();
			float y = e.getY();
			int tmInt = (int) x;
			long tmLong = tmInt * 60L * 1000L;
			String TM = mpCharManager.timestampToDate(tmLong);
			// The chart's own label map is keyed by the float x and gives the list index of that
			// point.
			TreeMap<Float, Integer> timeLabelMap = mpCharManager.getTimeLabelMap();
			if (timeLabelMap != null) {
				Integer integer = timeLabelMap.get(x);
				if (integer != null) {
					int index = integer;
					// If the record's time was not a whole minute, this lookup misses; the
					// readouts then stay unchanged, but the list row is still selected.
					NodeDataSet nodeDataSet = dataMap.get(tmLong);
					if (nodeDataSet != null) {
						HashMap<String, Double> nodeTypeMap = nodeDataSet.nodeTypeMap;
						// Q may be missing for the node, for example in level-only sections.
						Double q = nodeTypeMap.get("Q");
						tvChartQ.setText(HydroData.getQFormat(q) + "m³/s");
						tvChartTime.setText(TM);

						// The limit text uses the same unit rule as setChartBar.
						Double limit_q = nodeTypeMap.get("limit");
						if (selectChartIndex == 0) {
							String data_type = xSInfoModel != null ? xSInfoModel.data_type : null;
							if (!TextUtils.isEmpty(data_type) && "1".equals(data_type)) {
								tvLimitValue.setText(limit_q + "m");
							} else {
								tvLimitValue.setText(limit_q + "m³/s");
							}
						} else {
							tvLimitValue.setText(limit_q + "m³/s");
						}
					}
					// Highlights the matching row and scrolls the list to it.
					myAdapter.setSelectItem(index);
					// notifyDataSetInvalidated makes the list rebuild its rows so the new
					// highlight appears.
					myAdapter.notifyDataSetInvalidated();
					lvData.setSelection(index);
				}
			}

		}

	}

}
