/*
 * Shows, in landscape, the water level and discharge of one river, ZZ or reservoir station over a
 * chosen time range as a multi-line chart, with statistics and readouts. onCreate reads the
 * station extras and hands the initial range to onDoubleTimeSelect, which calls initData to start
 * the ZQ request. requestZQCallback then chains to requestForecast, whose success runs
 * forecastProcess and then riverDataProcess or reservoirDataProcess, which read the lists the
 * manager holds. Those methods set the shared state that the mark callback and filter dialog read
 * later: lengthData, forecastModels, lineOffset, the has* flags and the characteristic levels.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.ForecastModel;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.RiverFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailReservoirZQModel;
import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.MultiLineChartUtil;
import com.dalbevex.hydrology.Widget.FilterDialog;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.DisplayUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PickerView.DoubleTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

/**
 * 站点水位流量过程线界面，可按时间段查询水情数据并显示预报数据
 */
public class StationZQActivity extends BaseActivity implements View.OnClickListener,
		DoubleTimePickerView.OnDoubleTimeSelectListener, FilterDialog.FilterDialogCallback {
	private final String timeFormat = "yyyy-MM-dd HH:mm"; // 时间格式
	/**
	 * Replaced by a new chart view each time a data process method runs; checkbox changes in the
	 * filter dialog redraw it through invalidate.
	 */
	GraphicalView gv;
	DisplayUtil displayUtil;
	// 站点管理类
	StationManager stationManager;
	// 站点详细信息管理类，管理获取站点详细的数据
	StationDetailManager manager;
	LinearLayout llChartContainer;// 图表容器
	// 日历选择器的时间控件
	Button btnTimeStart, btnTimeEnd;
	// 日历选择器
	DoubleTimePickerView timePickerView;
	// 过滤器开关
	LinearLayout llFilter;
	// 筛选按钮是否可用
	boolean[] filterButtonEnable;

	TextView tvZ, tvQ1, tvQ2,
			tvQLabel1, tvQLabel2, tvTM;
	// 最高最低水位时间，流量时间
	TextView tvMaxZ, tvMinZ, tvMaxQ, tvMinQ, tvMaxQLabel, tvMinQLabel;
	/**
	 * Current query range, passed to every request; onDoubleTimeSelect replaces it only when start
	 * is not after end, and getInterval measures label spacing from dateStart.
	 */
	Date dateStart, dateEnd;
	/**
	 * Built lazily in showFilterDialog and set back to null on pause, in forecastProcess and when
	 * the forecast request fails, so the next open builds a dialog that reflects the latest data.
	 */
	FilterDialog filterDialog;

	// 用于绘制曲线的模板类
	MultiLineChartUtil multiLineChartUtil;
	// 站点类型，默认河道站
	int stationType = StationModel.STATION_TYPE_RIVER;
	// 数据条数
	int lengthData, lengthForecast;
	// 站点代码和名称
	String stationCode, stationName;
	// 水位流量是否存在标识
	boolean hasZ = false;
	/**
	 * hasQ marks discharge (river) or inflow (reservoir), hasQ1 marks reservoir outflow; the data
	 * loops set each to true once any value is above zero, and they drive series visibility and
	 * the filter buttons.
	 */
	boolean hasQ = false;
	boolean hasQ1 = false;

	// 水位流量数据请求回调
	ViewCallBack requestZQCallback = new ViewCallBack() {
		@Override
		public void onSuccess() {
			// The forecast request starts only after the ZQ data has arrived, so the chart is
			// built with both, or with no forecast when that request fails; if the ZQ request fails
			// only a toast is shown and the old chart stays.
			progressHide();
			requestForecast();
		}

		@Override
		public void onFailure(String errorMsg) {
			progressHide();
			makeToast(errorMsg);
		}
	};

	// 流量水位列表
	List<StationDetailRiverZQModel> riverZQModels;
	List<StationDetailReservoirZQModel> reservoirZQModels;
	// 预报信息列表
	List<StationDetailRiverZQModel> forecastModels;
	/**
	 * Newest-first copies of the measured rows, built by inserting each row at index 0, with
	 * forecast rows flagged real placed in front of them.
	 */
	List<StationDetailRiverZQModel> riverZQModelsForListView;
	List<StationDetailReservoirZQModel> reservoirZQModelsForListView;
	/**
	 * Fetched from the manager after the forecast arrives; the forecast series and their labels
	 * start at x = lengthData - 1 - lineOffset, and null is treated as 0.
	 */
	Integer lineOffset;
	/**
	 * Assigned at the end of initData from the intent; the data process methods take
	 * characteristic levels from it and skip them when it is null.
	 */
	StationModel stationModel;
	// 固定数据
	RiverFCCHB riverFCCHB;
	ReservoirFCCHB reservoirFCCHB;
	/**
	 * Characteristic levels; null means the level is unavailable, which disables its filter button
	 * and makes its baseline series copy the measured values.
	 */
	Double WRZ, GRZ, OBHTZ, HLZ, floodZ, DAMEL, DSFLZ, CKFLZ, HHRZ;

	/**
	 * Reset in forecastProcess and when the forecast request fails, and set when at least one
	 * forecast value is non-null and not -99999, the marker the loops store for missing forecast
	 * points.
	 */
	boolean hasForecastZ = false;
	boolean hasForecastQ = false;

	// 曲线标记移动时的回调函数
	GraphicalView.GraphicalViewCallback markCallback = new GraphicalView.GraphicalViewCallback() {
		@Override
		public void onXYChartMarkMove(int position) {
			// position is an index on the combined x axis: values below lengthData are measured
			// rows and higher ones are forecast rows, e.g. lengthData 100, lineOffset 2 and
			// position 103 read forecastModels[6].
			if (stationType == StationModel.STATION_TYPE_RIVER
					|| stationType == StationModel.STATION_TYPE_ZZ) {
				StationDetailRiverZQModel m;
				// 索引超出实测数据时取预报数据
				if (position >= lengthData) {
					m = forecastModels.get(position - (lengthData - 1 - (lineOffset == null ? 0 : lineOffset)));
				} else {
					m = riverZQModels.get(position);
				}
				Boolean isReal = m.getIsReal();
				// Only rows flagged real update the readouts; for other rows the labels keep their
				// previous text.
				if (isReal != null && isReal) {
					tvZ.setText(BaseData.getZ(m.getZ()) + "m");
					tvQ1.setText(BaseData.getQ(m.getQ()) + "m³/s");
					// Drops the first five and the last three characters, e.g. a "yyyy-MM-dd
					// HH:mm:ss" string becomes "MM-dd HH:mm"; strings shorter than three
					// characters show blank.
					tvTM.setText(YCTool.isStringNull(m.getTM()) ? ""
							: m.getTM().length() >= 3 ? m.getTM().substring(5,
									m.getTM().length() - 3) : "");
				}

			} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
				StationDetailReservoirZQModel m;
				if (position >= lengthData) {
					// Forecast rows are river models, so they are wrapped into a temporary
					// reservoir model with Z as RZ and Q as INQ; outflow and TM stay unset on it.
					StationDetailRiverZQModel forecast = forecastModels.get(position
							- (lengthData - 1 - (lineOffset == null ? 0 : lineOffset)));
					StationDetailReservoirZQModel temp = new StationDetailReservoirZQModel();
					temp.setRZ(forecast.getZ());
					temp.setINQ(forecast.getQ());
					temp.setIsReal(forecast.getIsReal());
					m = temp;
				} else {
					m = reservoirZQModels.get(position);
				}
				Boolean isReal = m.getIsReal();
				if (isReal != null && (boolean) isReal) {
					tvZ.setText(BaseData.getZ((m.getRZ())) + "m");
					tvQ1.setText(BaseData.getQ(m.getINQ()) + "m³/s");
					tvQ2.setText(BaseData.getQ(m.getOTQ()) + "m³/s");
					tvTM.setText(YCTool.isStringNull(m.getTM()) ? ""
							: m.getTM().length() >= 3 ? m.getTM().substring(5,
									m.getTM().length() - 3) : "");
				}
			}

		}

		@Override
		public void onXYChartMarkUp(int position) {

		}
	};

	// 图表点击回调
	View.OnClickListener onChartClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GraphicalView gv = (GraphicalView) v;
			SeriesSelection seriesSelection = gv
					.getCurrentSeriesAndPoint();
			if (seriesSelection != null) {
				int seriesIndex = seriesSelection.getSeriesIndex();
				int pointIndex = (int) seriesSelection.getXValue();
				double pointValue = seriesSelection.getValue();
			}
		}
	};

	/**
	 * Picks which request initData issues; onDataDensity updates it, and showFilterDialog passes
	 * it to the dialog to mark the active density button.
	 */
	int tag = 1;// 数据密度标记，0为低密度，1为高密度，默认高密度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is locked to landscape, so the chart gets the full screen width.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_station_zq);

		Intent intent = getIntent();
		// 初始化站点数据
		stationType = intent.getIntExtra("stationType", 1);
		stationName = intent.getStringExtra("stationName");
		stationCode = intent.getStringExtra("stationCode");

		// 初始化工具和管理类
		displayUtil = new DisplayUtil(StationZQActivity.this);
		stationManager = new StationManager();
		manager = new StationDetailManager();
		// 先初始化界面
		initUI();
		dateStart = (Date) intent.getSerializableExtra("dateStart");
		dateEnd = (Date) intent.getSerializableExtra("dateEnd");
		// Stores the range, labels the buttons and calls initData, so the first data request
		// starts here.
		onDoubleTimeSelect(null, dateStart, dateEnd);

		// 初始化变量
		hasQ1 = hasQ = hasZ = false;

		initTitlebar(stationName, true);
		initUI();
		initData();

	}

	@Override
	public void onPause() {
		// Dismisses and drops the filter dialog when the screen pauses; showFilterDialog builds a
		// new one on the next open.
		super.onPause();
		if (filterDialog != null) {
			filterDialog.dismiss();
			filterDialog = null;
		}
	}

	private void initUI() {
		llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_chartContainer);
		btnTimeStart = (Button) findViewById(R.id.Button_StationZQFragment_timeStart);
		btnTimeStart.setOnClickListener(this);
		btnTimeEnd = (Button) findViewById(R.id.Button_StationZQFragment_timeEnd);
		btnTimeEnd.setOnClickListener(this);
		llFilter = (LinearLayout) findViewById(R.id.LinearLayout_StationZQFragment_filter);
		llFilter.setOnClickListener(this);

		timePickerView = new DoubleTimePickerView(StationZQActivity.this,
				TimePickerView.Type.ALL);
		timePickerView.setOnTimeSelectListener(this);
		// One slot per filter-dialog tag 0–9; only the first three start enabled, and
		// showFilterDialog recomputes all of them from the loaded data before each show.
		filterButtonEnable = new boolean[] { true, true, true, false, false,
				false, false, false, false, false };

		tvZ = (TextView) findViewById(R.id.TextView_StationZQFragment_Z);
		tvQ1 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q1);
		tvQ2 = (TextView) findViewById(R.id.TextView_StationZQFragment_Q2);

		tvQLabel1 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel1);
		tvQLabel2 = (TextView) findViewById(R.id.TextView_StationZQFragment_QLabel2);

		tvTM = (TextView) findViewById(R.id.TextView_StationZQFragment_TM);

		// 根据站点类型设置流量标签
		if (stationType == StationModel.STATION_TYPE_RIVER
				|| stationType == StationModel.STATION_TYPE_ZZ) {
			tvQLabel1.setText("流量:");
			tvQLabel2.setVisibility(View.GONE);
			tvQ2.setVisibility(View.GONE);
		} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
			tvQLabel1.setText("入库流量:");
			tvQLabel2.setText("出库流量:");
		}

		tvMaxZ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxZ);
		tvMinZ = (TextView) findViewById(R.id.TextView_StationZQFragment_minZ);

		tvMaxQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQlabel);
		tvMaxQ = (TextView) findViewById(R.id.TextView_StationZQFragment_maxQ);
		tvMinQLabel = (TextView) findViewById(R.id.TextView_StationZQFragment_minQlabel);
		tvMinQ = (TextView) findViewById(R.id.TextView_StationZQFragment_minQ);
		// 最大最小流量标签根据站点类型切换
		if (stationType == StationModel.STATION_TYPE_RIVER
				|| stationType == StationModel.STATION_TYPE_ZZ) {
			tvMaxQLabel.setText("最大流量:");
			tvMinQLabel.setText("最小流量:");
		} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
			tvMaxQLabel.setText("最大入库流量:");
			tvMinQLabel.setText("最小入库流量:");
		}
	}

	private void initData() {
		Intent intent = getIntent();
		// 站点代码为空时提示
		if (YCTool.isStringNull(stationCode)) {
			makeToast("站点资料获取失败，请稍后重试。");
			return;
		}
		progressShow("加载中", true);
		// Density 0 uses the per-type calls; density 1 goes through getDataFnm with the interface
		// constant for the station type and HIGH_DENSITY. All of them report back to
		// requestZQCallback.
		if (tag == 0) {
			// 低密度
			if (stationType == StationModel.STATION_TYPE_RIVER
					|| stationType == StationModel.STATION_TYPE_ZZ) {

				manager.getRiverStationZQ(stationCode, dateStart, dateEnd,
						requestZQCallback);

			} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
				manager.getReservoirtationZQ(stationCode, dateStart, dateEnd,
						requestZQCallback);
			}
		} else if (tag == 1) {
			// 高密度
			if (stationType == StationModel.STATION_TYPE_RIVER
					|| stationType == StationModel.STATION_TYPE_ZZ) {

				manager.getDataFnm(StationDetailManager.RIVER_INTERFACE,
						StationDetailManager.HIGH_DENSITY, stationCode, dateStart, dateEnd,
						requestZQCallback);
			} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
				manager.getDataFnm(StationDetailManager.RESERVOIR_INTERFACE,
						StationDetailManager.HIGH_DENSITY, stationCode, dateStart, dateEnd,
						requestZQCallback);
			}
		}
		// Read after the request is issued; the data process methods use it later for the
		// characteristic levels.
		stationModel = (StationModel) intent.getSerializableExtra("stationModel");

	}

	// 水位流量下载完成后请求预报数据，完成后处理数据并绘制曲线
	private void requestForecast() {
		progressShow("正在加载预报数据", true);
		manager.getForecast(stationCode, dateStart, dateEnd, new ViewCallBack() {
			@Override
			public void onSuccess() {
				progressHide();
				// forecastProcess must run first, because the data process methods and getInterval
				// read forecastModels; lineOffset is fetched before them because it positions the
				// forecast lines.
				forecastProcess();
				if (stationType == StationModel.STATION_TYPE_RIVER
						|| stationType == StationModel.STATION_TYPE_ZZ) {
					lineOffset = manager.getRiverStationLineOffset();
					riverDataProcess();
				} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
					lineOffset = manager.getReservoirStationLineOffset();
					reservoirDataProcess();
				}
				YCDebug.Print(this, "lineOffset = " + lineOffset);
			}

			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				makeToast(errorMsg);
				// The measured data is still drawn, with no forecast: the manager's one is from an
				// earlier request.
				hasForecastQ = hasForecastZ = false;
				filterDialog = null;
				forecastModels = null;
				if (stationType == StationModel.STATION_TYPE_RIVER
						|| stationType == StationModel.STATION_TYPE_ZZ) {
					riverDataProcess();
				} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
					reservoirDataProcess();
				}
			}
		});
	}

	// 预报处理，获取预报数据列表
	private void forecastProcess() {
		// Clears the forecast flags from the previous load and drops the cached dialog before the
		// new forecast list for dateEnd is taken from the manager.
		hasForecastQ = hasForecastZ = false;
		filterDialog = null;
		forecastModels = manager.getForeCastZQList(dateEnd);
	}

	// 根据时间跨度计算X轴标签间隔
	private int getInterval() {
		// The span runs from dateStart to the last forecast time when there is a forecast, and to
		// dateEnd otherwise. It is cut down to whole days by integer division by 86,400,000 ms.
		int days; // 选取的时间天数
		int intervalDays; // 坐标要间隔的天数
		// 有预报数据时以最后一条预报时间计算天数
		if (forecastModels != null && forecastModels.size() > 0) {
			days = (int) ((forecastModels.get(forecastModels.size() - 1)
					.getYMDHDate().getTime() - dateStart.getTime()) / (24 * 60 * 60 * 1000));
		} else {
			days = (int) ((dateEnd.getTime() - dateStart.getTime()) / (24 * 60 * 60 * 1000));
		}

		// A result of 0 labels every qualifying timestamp, because the counter resets on each one.
		// Otherwise (days - 1) / 4 + 1 gives every n-th one, e.g. 10 days gives 3 and labels days
		// 0, 3, 6 and 9, and 30 days gives 8.
		if (days < 5) {
			intervalDays = 0;
		} else {
			intervalDays = (days - 1) / 4 + 1;
		}
		YCDebug.Print(this, "days = " + days + "," + "intervalDays = "
				+ intervalDays);
		return intervalDays;
	}

	// 河道数据处理
	private void riverDataProcess() {
		// The request callbacks have filled this manager field; on an empty or null list the
		// method removes the previous chart and returns early, keeping the previous list.
		List<StationDetailRiverZQModel> newModels = manager.riverZQModels;
		if (newModels == null || newModels.size() < 1) {
			llChartContainer.removeAllViews();
			return;
		}
		riverZQModels = newModels;
		// The mark callback also reads lengthData, to tell measured positions from forecast ones.
		lengthData = riverZQModels.size();
		hasQ = hasZ = false;
		riverZQModelsForListView = new ArrayList<>();
		// Eight series: level, discharge, four baselines and two forecast lines, indexed 0–7 in
		// the calls below.
		multiLineChartUtil = new MultiLineChartUtil(StationZQActivity.this,
				8, stationType);
		List<String> dateSet = new ArrayList<>();
		ArrayList<Double> dataSetZ = new ArrayList<>();
		ArrayList<Double> dataSetQ = new ArrayList<>();
		ArrayList<Double> baselineWRZ = new ArrayList<>();
		ArrayList<Double> baselineGRZ = new ArrayList<>();
		ArrayList<Double> baselineOBHTZ = new ArrayList<>();
		ArrayList<Double> baselineHLZ = new ArrayList<>();
		ArrayList<Double> dataSetForecastZ = new ArrayList<>();
		ArrayList<Double> dataSetForecastQ = new ArrayList<>();

		// 处理特征水位数据

		if (stationModel != null) {
			riverFCCHB = stationModel.getRiverFcchb();
			if (riverFCCHB != null) {
				WRZ = riverFCCHB.getWRZ();
				GRZ = riverFCCHB.getGRZ();
				OBHTZ = riverFCCHB.getOBHTZ();
				HLZ = riverFCCHB.getHLZ();
			}
		}
		// X轴标签间隔
		int labelInterval = getInterval();
		YCDebug.Print(this, "labelInterval:" + labelInterval);
		int labelIntervalCounter = 0;
		// 处理水情数据
		for (int i = 0; i < lengthData; i++) {
			StationDetailRiverZQModel mZQ = riverZQModels.get(i);
			// Inserting at index 0 leaves the list-view copy in reverse order, newest first.
			riverZQModelsForListView.add(0, mZQ);
			// Labels go only on timestamps that DateTimeUtil.isOnTime accepts, spaced by the
			// counter. The label sits at the data index and shows characters 5–16, e.g. "MM-dd
			// HH:mm" from "yyyy-MM-dd HH:mm:ss".
			if (DateTimeUtil.isOnTime(mZQ.getTM(), 8)) {
				YCDebug.Print(this, "LabelIntervalCount = " + labelIntervalCounter);
				if (labelIntervalCounter >= labelInterval)
					labelIntervalCounter = 0;
				if (labelIntervalCounter == 0) {
					multiLineChartUtil.addXAxisLabel(i, mZQ.getTM().substring(5, 16));
					YCDebug.Print(this, "Draw Time: " + mZQ.getTM());
				}
				labelIntervalCounter++;
			}
			Double Z = mZQ.getZ();
			Double Q;
			// A missing value repeats the previous point, and a missing first point becomes 0,
			// e.g. 3.1, null, null plots as 3.1, 3.1, 3.1. hasZ stays false for an all-zero
			// series, so that line is hidden.
			if (Z == null)
				Z = i > 0 ? dataSetZ.get(i - 1) : new Double(0.0);
			if (Z > 0)
				hasZ = true;
			dataSetZ.add(Z);
			Q = mZQ.getQ();
			if (Q == null)
				Q = i > 0 ? dataSetQ.get(i - 1) : new Double(0.0);
			if (Q > 0)
				hasQ = true;
			dataSetQ.add(Q);
			// Each baseline gets one value per point; without a characteristic level it copies the
			// measured value, so it keeps the same length and range as the data.
			baselineWRZ.add(WRZ == null ? Z : WRZ);
			baselineGRZ.add(GRZ == null ? Z : GRZ);
			baselineOBHTZ.add(OBHTZ == null ? Z : OBHTZ);
			baselineHLZ.add(HLZ == null ? Z : HLZ);
		}

		// 处理预报数据
		if (forecastModels != null) {
			for (int i = 0; i < forecastModels.size(); i++) {
				StationDetailRiverZQModel mZQ = forecastModels.get(i);
				Double Z = mZQ.getZ(), Q;
				// Missing forecast values are stored as -99999 rather than carried forward, and
				// the baselines are extended by the same count of forecast points.
				if (Z != null && Z != -99999) {
					hasForecastZ = true;
				} else {
					Z = new Double(-99999);
				}
				dataSetForecastZ.add(Z);
				Q = mZQ.getQ();
				if (Q != null && Q != -99999)
					hasForecastQ = true;
				else
					Q = new Double(-99999);
				dataSetForecastQ.add(Q);
				baselineWRZ.add(WRZ == null ? Z : WRZ);
				baselineGRZ.add(GRZ == null ? Z : GRZ);
				baselineOBHTZ.add(OBHTZ == null ? Z : OBHTZ);
				baselineHLZ.add(HLZ == null ? Z : HLZ);

				Boolean isReal = mZQ.getIsReal();
				// Only forecast rows flagged real join the list-view copy.
				if (isReal != null && isReal)
					riverZQModelsForListView.add(0, mZQ);


				// The first forecast point is never labelled, because its x (lengthData - 1 -
				// lineOffset) lies on or before the last measured index. E.g. with 100 points and
				// offset 2, forecast i sits at 97 + i. The counter carries over from the measured
				// loop, so the spacing stays even.
				if (i == 0 || isReal == null || !isReal) {
					continue;
				}

				/* 以整点时间添加X轴标签 */
				if (DateTimeUtil.isOnTime(mZQ.getYMDH(), 8)) {
					YCDebug.Print(this, "LabelIntervalCount = " + labelIntervalCounter);
					if (labelIntervalCounter >= labelInterval)
						labelIntervalCounter = 0;
					if (labelIntervalCounter == 0) {
						multiLineChartUtil.addXAxisLabel(
								lengthData - 1 - (lineOffset == null ? 0 : lineOffset)
										+ i, mZQ.getYMDH().substring(5, 16));
						YCDebug.Print(this, "Draw Time: " + mZQ.getTM());
					}
					labelIntervalCounter++;
				}
			}
		}

		//插入曲线
		multiLineChartUtil.addSingleLine(0, 0, "水位", res
				.getColor(R.color.text_red), dataSetZ);
		multiLineChartUtil.addSingleLine(1, 1, "流量", res
				.getColor(R.color.deepskyblue), dataSetQ);
		multiLineChartUtil.addBaseLine(2, 0, "警戒水位", res
				.getColor(R.color.orange), baselineWRZ);
		multiLineChartUtil.addBaseLine(3, 0, "保证水位", res
				.getColor(R.color.theme_green), baselineGRZ);
		multiLineChartUtil.addBaseLine(4, 0, "历史最高水位", res
				.getColor(R.color.pink), baselineOBHTZ);
		multiLineChartUtil.addBaseLine(5, 0, "历史最低水位", res
				.getColor(R.color.purple), baselineHLZ);
		multiLineChartUtil.addForecastLine(6, 0, "水位预报", res
				.getColor(R.color.text_red), lengthData - 1
				- (lineOffset == null ? 0 : lineOffset), dataSetForecastZ,
				hasForecastZ);
		multiLineChartUtil.addForecastLine(7, 1, "流量预报", res
				.getColor(R.color.deepskyblue), lengthData - 1
				- (lineOffset == null ? 0 : lineOffset), dataSetForecastQ,
				hasForecastQ);
		// Baselines start hidden; level, discharge and forecast lines start visible according to
		// the data flags.
		multiLineChartUtil.setVisible(0, hasZ);
		multiLineChartUtil.setVisible(1, hasQ);
		multiLineChartUtil.setVisible(2, false);
		multiLineChartUtil.setVisible(3, false);
		multiLineChartUtil.setVisible(4, false);
		multiLineChartUtil.setVisible(5, false);
		multiLineChartUtil.setVisible(6, hasForecastZ);
		multiLineChartUtil.setVisible(7, hasForecastQ);
		multiLineChartUtil.setDescription(2, "警戒水位" + BaseData.getZ(WRZ), WRZ);
		multiLineChartUtil.setDescription(3, "保证水位" + BaseData.getZ(GRZ), GRZ);
		multiLineChartUtil.setDescription(4, "历史最高水位" + BaseData.getZ(OBHTZ), OBHTZ);
		multiLineChartUtil.setDescription(5, "历史最低水位" + BaseData.getZ(HLZ), HLZ);
		// The view is built first; the forecast lines are hidden only afterwards, so they appear
		// only when the filter dialog turns them on.
		gv = multiLineChartUtil.getMultiLineChart("河道站水位流量", "时间", "水位");
		// 默认隐藏预报曲线
		multiLineChartUtil.setVisible(6, false);
		multiLineChartUtil.setVisible(7, false);
		multiLineChartUtil.displayForecastLine(false, false);
		gv.setOnClickListener(onChartClick);
		gv.setGraphicalViewCallback(markCallback);
		// Removes any chart from an earlier load before the new view is added.
		llChartContainer.removeAllViews();
		llChartContainer.addView(gv);
		// 最高最低水位、流量统计
		int maxZIndex = multiLineChartUtil.getZMaxIndex();
		String strTime;
		if (maxZIndex != -1) {
			StationDetailRiverZQModel max = riverZQModels.get(maxZIndex);
			String strZ = BaseData.getZ(max.getZ());
			strTime = max.getTM();
			strTime = YCTool.isStringNull(strTime) ? "-" : strTime.substring(5,
					strTime.length() - 3);
			tvMaxZ.setText(strZ + "m(" + strTime + ")");
		}
		int minZIndex = multiLineChartUtil.getZMinIndex();
		if (minZIndex != -1) {
			StationDetailRiverZQModel min = riverZQModels.get(minZIndex);
			String strZ = BaseData.getZ(min.getZ());
			strTime = min.getTM();
			strTime = YCTool.isStringNull(strTime) ? "-" : strTime.substring(5,
					strTime.length() - 3);
			tvMinZ.setText(strZ + "m(" + strTime + ")");
		}
		int maxQIndex = multiLineChartUtil.getQMaxIndex();
		if (maxQIndex != -1) {
			StationDetailRiverZQModel max = riverZQModels.get(maxQIndex);
			String strZ = BaseData.getQ(max.getQ());
			strTime = max.getTM();
			strTime = YCTool.isStringNull(strTime) ? "-" : strTime.substring(5,
					strTime.length() - 3);
			tvMaxQ.setText(strZ + "m³/s(" + strTime + ")");
		}
		int minQIndex = multiLineChartUtil.getQMinIndex();
		if (minQIndex != -1) {
			StationDetailRiverZQModel min = riverZQModels.get(minQIndex);
			String strZ = BaseData.getQ(min.getQ());
			strTime = min.getTM();
			strTime = YCTool.isStringNull(strTime) ? "-" : strTime.substring(5,
					strTime.length() - 3);
			tvMinQ.setText(strZ + "m³/s(" + strTime + ")");
		}
	}

	// 水库数据处理
	private void reservoirDataProcess() {
		// Mirrors riverDataProcess with ten series: level, inflow, outflow, five baselines and two
		// forecast lines.
		List<StationDetailReservoirZQModel> newModels = manager.reservoirZQModels;
		if (newModels == null || newModels.size() < 1) {
			llChartContainer.removeAllViews();
			return;
		}
		reservoirZQModels = newModels;
		lengthData = reservoirZQModels.size();
		hasQ1 = hasQ = hasZ = false;
		reservoirZQModelsForListView = new ArrayList<>();
		multiLineChartUtil = new MultiLineChartUtil(StationZQActivity.this,
				10, stationType);
		List<String> dateSet = new ArrayList<>();
		ArrayList<Double> dataSetZ = new ArrayList<>();// y轴，水位
		ArrayList<Double> dataSetINQ = new ArrayList<>();
		ArrayList<Double> dataSetOTQ = new ArrayList<>();
		ArrayList<Double> baselineFloodZ = new ArrayList<>();
		ArrayList<Double> baselineDAMEL = new ArrayList<>();
		ArrayList<Double> baselineDSFLZ = new ArrayList<>();
		ArrayList<Double> baselineCKFLZ = new ArrayList<>();
		ArrayList<Double> baselineHHRZ = new ArrayList<>();
		ArrayList<Double> dataSetForecastZ = new ArrayList<>();
		ArrayList<Double> dataSetForecastQ = new ArrayList<>();
		// 处理水情数据
		int labelInterval = getInterval();
		int labelIntervalCounter = 0;
		if (stationModel != null) {
			reservoirFCCHB = stationModel.getRsvrFcchb();
			if (reservoirFCCHB != null) {
				// The flood-limit level comes from stationModel, not the reservoir record, but it
				// is only read when the reservoir record exists.
				floodZ = stationModel.getCurrentFSLTDZvalue();
				DAMEL = reservoirFCCHB.getDAMEL();
				DSFLZ = reservoirFCCHB.getDSFLZ();
				CKFLZ = reservoirFCCHB.getCKFLZ();
				HHRZ = reservoirFCCHB.getHHRZ();
			}
		}
		for (int i = 0; i < lengthData; i++) {
			StationDetailReservoirZQModel mZQ = reservoirZQModels.get(i);
			reservoirZQModelsForListView.add(0, mZQ);
			/* 以整点时间添加X轴标签 */
			if (DateTimeUtil.isOnTime(mZQ.getTM(), 8)) {
				if (labelIntervalCounter >= labelInterval)
					labelIntervalCounter = 0;
				if (labelIntervalCounter == 0) {
					multiLineChartUtil.addXAxisLabel(i, mZQ.getTM().substring(5, 16));
				}
				labelIntervalCounter++;
			}

			// Level, inflow and outflow each carry the previous value forward when missing,
			// starting from 0; hasQ1 tracks outflow separately so its line and filter button can
			// be turned off on their own.
			Double RZ = mZQ.getRZ(), INQ, OTQ;
			if (RZ == null)
				RZ = i > 0 ? dataSetZ.get(i - 1) : new Double(0.0);
			if (RZ > 0)
				hasZ = true;
			dataSetZ.add(RZ);
			INQ = mZQ.getINQ();
			if (INQ == null)
				INQ = i > 0 ? dataSetINQ.get(i - 1) : new Double(0.0);
			if (INQ > 0)
				hasQ = true;
			dataSetINQ.add(INQ);
			OTQ = mZQ.getOTQ();
			if (OTQ == null)
				OTQ = i > 0 ? dataSetOTQ.get(i - 1) : new Double(0.0);
			if (OTQ > 0)
				hasQ1 = true;
			dataSetOTQ.add(OTQ);
			baselineFloodZ.add(floodZ == null ? RZ : floodZ);
			baselineDAMEL.add(DAMEL == null ? RZ : DAMEL);
			baselineDSFLZ.add(DSFLZ == null ? RZ : DSFLZ);
			baselineCKFLZ.add(CKFLZ == null ? RZ : CKFLZ);
			baselineHHRZ.add(HHRZ == null ? RZ : HHRZ);
		}

		// 处理预报数据
		if (forecastModels != null) {
			for (int i = 0; i < forecastModels.size(); i++) {
				StationDetailRiverZQModel m = forecastModels.get(i);
				Double Z, Q;
				Z = m.getZ();
				if (Z != null && Z != -99999) {
					hasForecastZ = true;
				} else
					Z = new Double(-99999);
				dataSetForecastZ.add(Z);
				Q = m.getQ();
				if (Q != null && Q != -99999)
					hasForecastQ = true;
				else
					Q = new Double(-99999);
				dataSetForecastQ.add(Q);
				baselineFloodZ.add(floodZ == null ? Z : floodZ);
				baselineDAMEL.add(DAMEL == null ? Z : DAMEL);
				baselineDSFLZ.add(DSFLZ == null ? Z : DSFLZ);
				baselineCKFLZ.add(CKFLZ == null ? Z : CKFLZ);
				baselineHHRZ.add(HHRZ == null ? Z : HHRZ);
				// Forecast rows are copied into reservoir models so the list-view copy keeps one
				// element type; only rows flagged real are inserted.
				StationDetailReservoirZQModel m1 = new StationDetailReservoirZQModel();
				m1.setRZ(m.getZ());
				m1.setINQ(m.getQ());
				m1.setYMDH(m.getYMDH());
				m1.setIsReal(m.getIsReal());
				Boolean isReal = m.getIsReal();
				if (isReal != null && isReal) {
					reservoirZQModelsForListView.add(0, m1);
				}

				/* 加入预报X轴坐标 */
				if (i == 0 || isReal == null || !isReal)
					continue;
				// Same label rule as the river forecast loop: the first point and non-real points
				// are skipped, and x is offset by lengthData - 1 - lineOffset.
				if (DateTimeUtil.isOnTime(m.getYMDH(), 8)) {
					YCDebug.Print(this, "LabelIntervalCount = " + labelIntervalCounter);
					if (labelIntervalCounter >= labelInterval)
						labelIntervalCounter = 0;
					if (labelIntervalCounter == 0) {
						multiLineChartUtil.addXAxisLabel(
								lengthData - 1 - (lineOffset == null ? 0 : lineOffset)
										+ i, m.getYMDH().substring(5, 16));
						YCDebug.Print(StationZQActivity.this,
								"Draw Time: " + m.getTM());
					}
					labelIntervalCounter++;
				}
			}
		}
		// 水位（m）出入库流量（m³/s）
		multiLineChartUtil.addSingleLine(0, 0, "水位", res
				.getColor(R.color.text_red), dataSetZ);
		multiLineChartUtil.addSingleLine(1, 1, "入库流量", res
				.getColor(R.color.deepskyblue), dataSetINQ);
		multiLineChartUtil.addSingleLine(2, 1, "出库流量", res
				.getColor(R.color.text_blue), dataSetOTQ);
		multiLineChartUtil.addBaseLine(3, 0, "汛限水位", res
				.getColor(R.color.orange), baselineFloodZ);
		multiLineChartUtil.addBaseLine(4, 0, "坝顶高程", res
				.getColor(R.color.theme_green), baselineDAMEL);
		multiLineChartUtil.addBaseLine(5, 0, "设计洪水位", res
				.getColor(R.color.darkgreen), baselineDSFLZ);
		multiLineChartUtil.addBaseLine(6, 0, "历史最高库水位", res
				.getColor(R.color.pink), baselineHHRZ);
		multiLineChartUtil.addBaseLine(7, 0, "校核洪水位", res
				.getColor(R.color.purple), baselineCKFLZ);
		multiLineChartUtil.addForecastLine(8, 0, "水位预报", res
				.getColor(R.color.text_red),
				lengthData - 1 - (lineOffset == null ? 0 : lineOffset),
				dataSetForecastZ, hasForecastZ);
		multiLineChartUtil.addForecastLine(9, 1, "流量预报", res
				.getColor(R.color.deepskyblue),
				lengthData - 1 - (lineOffset == null ? 0 : lineOffset),
				dataSetForecastQ, hasForecastQ);
		multiLineChartUtil.setVisible(0, hasZ);
		multiLineChartUtil.setVisible(1, hasQ);
		multiLineChartUtil.setVisible(2, hasQ1);
		multiLineChartUtil.setVisible(3, false);
		multiLineChartUtil.setVisible(4, false);
		multiLineChartUtil.setVisible(5, false);
		multiLineChartUtil.setVisible(6, false);
		multiLineChartUtil.setVisible(7, false);
		multiLineChartUtil.setVisible(8, hasForecastZ);
		multiLineChartUtil.setVisible(9, hasForecastQ);
		multiLineChartUtil.setDescription(3, "汛限水位" + BaseData.getZ(floodZ),
				floodZ);
		multiLineChartUtil.setDescription(4, "坝顶高程" + BaseData.getZ(DAMEL),
				DAMEL);
		multiLineChartUtil.setDescription(5, "设计洪水位" + BaseData.getZ(DSFLZ),
				DSFLZ);
		multiLineChartUtil.setDescription(6, "历史最高库水位" + BaseData.getZ(HHRZ),
				HHRZ);
		multiLineChartUtil.setDescription(7, "校核洪水位" + BaseData.getZ(CKFLZ),
				CKFLZ);
		gv = multiLineChartUtil.getMultiLineChart("水库站水位流量", "时间", "水位");

		multiLineChartUtil.setVisible(8, false);
		multiLineChartUtil.setVisible(9, false);
		// Hides both forecast lines after the view is built; the filter dialog turns them back on
		// through tags 8 and 9.
		multiLineChartUtil.displayForecastLine(false, false);
		gv.setOnClickListener(onChartClick);
		gv.setGraphicalViewCallback(markCallback);
		llChartContainer.removeAllViews();
		llChartContainer.addView(gv);
		// 最高最低水位、流量统计
		int maxZIndex = multiLineChartUtil.getZMaxIndex();
		String strTime;
		if (maxZIndex != -1) {
			StationDetailReservoirZQModel max = reservoirZQModels
					.get(maxZIndex);
			String strZ = BaseData.getZ(max.getRZ());
			strTime = max.getTM();
			strTime = YCTool.isStringNull(strTime) ? "-" : strTime.substring(5,
					strTime.length() - 3);
			tvMaxZ.setText(strZ + "m(" + strTime + ")");
		}
		int minZIndex = multiLineChartUtil.getZMinIndex();
		if (minZIndex != -1) {
			StationDetailReservoirZQModel min = reservoirZQModels
					.get(minZIndex);
			String strZ = BaseData.getZ(min.getRZ());
			strTime = min.getTM();
			strTime = YCTool.isStringNull(strTime) ? "-" : strTime.substring(5,
					strTime.length() - 3);
			tvMinZ.setText(strZ + "m(" + strTime + ")");
		}
		// The discharge extremes use inflow, which matches the "入库" labels set in initUI.
		int maxQIndex = multiLineChartUtil.getQMaxIndex();
		if (maxQIndex != -1) {
			StationDetailReservoirZQModel max = reservoirZQModels
					.get(maxQIndex);
			String strZ = BaseData.getQ(max.getINQ());
			strTime = max.getTM();
			strTime = YCTool.isStringNull(strTime) ? "-" : strTime.substring(5,
					strTime.length() - 3);
			tvMaxQ.setText(strZ + "m³/s(" + strTime + ")");
		}
		int minQIndex = multiLineChartUtil.getQMinIndex();
		if (minQIndex != -1) {
			StationDetailReservoirZQModel min = reservoirZQModels
					.get(minQIndex);
			String strZ = BaseData.getQ(min.getINQ());
			strTime = min.getTM();
			strTime = YCTool.isStringNull(strTime) ? "-" : strTime.substring(5,
					strTime.length() - 3);
			tvMinQ.setText(strZ + "m³/s(" + strTime + ")");
		}
	}

	private void fillUI() {
	}

	@Override
	public void onClick(View v) {
		// The picker opens preset to the current range, so confirming without changes reloads the
		// same range.
		if (v == btnTimeStart || v == btnTimeEnd) {
			timePickerView.setTimeStart(dateStart);
			timePickerView.setTimeEnd(dateEnd);
			timePickerView.show();
		} else if (v == llFilter) {
			showFilterDialog();
		}
	}

	@Override
	public void onDoubleTimeSelect(DoubleTimePickerView v, Date dateStart,
			Date dateEnd) {
		// A reversed range is rejected with a toast, and the old dates and chart are kept.
		if (dateStart.after(dateEnd)) {
			makeToast("开始时间不能晚于结束时间");
		} else {
			this.dateStart = dateStart;
			this.dateEnd = dateEnd;

			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			// Only the button labels use DateTimeUtil's MM-dd HH:mm form; the chosen Date objects
			// go to the requests as they are.
			String strStart1 = "开始：" + DateTimeUtil.format_MM_dd_HH_mm(dateStart);
			String strEnd1 = "结束：" + DateTimeUtil.format_MM_dd_HH_mm(dateEnd);
			btnTimeStart.setText(strStart1);
			btnTimeEnd.setText(strEnd1);

			// 重新请求站点数据
			initData();
		}
	}

	private void showFilterDialog() {
		// The dialog is kept between opens; the enable flags are recomputed on every show because
		// a reload may change which series exist.
		if (filterDialog == null) {
			filterDialog = new FilterDialog(StationZQActivity.this, stationType);
			filterDialog.setFilterDialogCallback(this);
		}
		if (stationType == StationModel.STATION_TYPE_RIVER
				|| stationType == StationModel.STATION_TYPE_ZZ) {
			// For river stations slot 2 is never changed, so it keeps the value from initUI, and
			// slot 5 is always off; the other baseline slots are on only when their level exists.
			filterButtonEnable[0] = hasZ;
			filterButtonEnable[1] = hasQ;
			filterButtonEnable[3] = WRZ == null ? false : true;
			filterButtonEnable[4] = GRZ == null ? false : true;
			filterButtonEnable[5] = false;
			filterButtonEnable[6] = OBHTZ == null ? false : true;
			filterButtonEnable[7] = HLZ == null ? false : true;
			filterButtonEnable[8] = hasForecastZ;
			filterButtonEnable[9] = hasForecastQ;
		} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
			filterButtonEnable[0] = hasZ;
			filterButtonEnable[1] = hasQ;
			filterButtonEnable[2] = hasQ1;
			filterButtonEnable[3] = floodZ == null ? false : true;
			filterButtonEnable[4] = DAMEL == null ? false : true;
			filterButtonEnable[5] = DSFLZ == null ? false : true;
			filterButtonEnable[6] = HHRZ == null ? false : true;
			filterButtonEnable[7] = CKFLZ == null ? false : true;
			filterButtonEnable[8] = hasForecastZ;
			filterButtonEnable[9] = hasForecastQ;
		}
		filterDialog.setButtonEnable(filterButtonEnable);
		// Passes the current density so the dialog can mark the active choice.
		filterDialog.setbtnBackground(tag);
		filterDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open time picker first and leaves the screen only when no picker is
		// showing.
		if (timePickerView.isShowing()) {
			timePickerView.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onFilterDialogOKPressed(ArrayList<Boolean> filter) {
	}

	@Override
	public void onFilterDialogCheckedChanged(int tag, boolean ischeck) {
		// Before a data process method has drawn a chart there is nothing to change.
		if (gv == null) {
			return;
		}
		Double value = null;
		if (stationType == StationModel.STATION_TYPE_RIVER
				|| stationType == StationModel.STATION_TYPE_ZZ) {
			// For river stations the tags differ from the series indices: tags 0 and 1 match,
			// while 3→2, 4→3, 6→4, 7→5, 8→6 and 9→7. Tags 2 and 5 match no river series.
			switch (tag) {
			case 0:
			case 1:
				multiLineChartUtil.setVisible(tag, ischeck);
				break;
			case 3:
				multiLineChartUtil.setVisible(2, ischeck);
				value = ischeck ? WRZ : null;
				// displayBaseline gets the level when checked and null when unchecked.
				multiLineChartUtil.displayBaseline(2, value);

				break;
			case 4:
				multiLineChartUtil.setVisible(3, ischeck);
				value = ischeck ? GRZ : null;
				multiLineChartUtil.displayBaseline(3, value);

				break;
			case 6:
				multiLineChartUtil.setVisible(4, ischeck);
				value = ischeck ? OBHTZ : null;
				multiLineChartUtil.displayBaseline(4, value);

				break;
			case 7:
				multiLineChartUtil.setVisible(5, ischeck);
				value = ischeck ? HLZ : null;
				multiLineChartUtil.displayBaseline(5, value);

				break;
			case 8:
				multiLineChartUtil.setVisible(6, ischeck);
				multiLineChartUtil.displayForecastLine(ischeck, null);
				break;
			case 9:
				multiLineChartUtil.setVisible(7, ischeck);
				multiLineChartUtil.displayForecastLine(null, ischeck);
				break;
			}
		} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
			// Reservoir tags equal series indices, so visibility is set directly; the switch only
			// adds the baseline value or the forecast toggle.
			multiLineChartUtil.setVisible(tag, ischeck);
			switch (tag) {
			case 3:
				multiLineChartUtil.displayBaseline(3,
						ischeck ? floodZ : null);
				break;
			case 4:
				multiLineChartUtil.displayBaseline(4, ischeck ? DAMEL
						: null);
				break;
			case 5:
				multiLineChartUtil.displayBaseline(5, ischeck ? DSFLZ
						: null);
				break;
			case 6:
				multiLineChartUtil.displayBaseline(6, ischeck ? HHRZ : null);
				break;
			case 7:
				multiLineChartUtil.displayBaseline(7, ischeck ? CKFLZ
						: null);
				break;
			case 8:
				multiLineChartUtil.setVisible(8, ischeck);
				multiLineChartUtil.displayForecastLine(ischeck, null);

				break;
			case 9:
				multiLineChartUtil.setVisible(9, ischeck);
				multiLineChartUtil.displayForecastLine(null, ischeck);
				break;
			}
		}
		// Redraws the chart so the visibility changes appear at once.
		gv.invalidate();
	}

	@Override
	public void onDataDensity(int tag) {
		// Stores the density so later reloads through initData use it, then requests through the
		// same callback chain, which fetches the forecast and redraws the chart.
		switch (tag) {
		case 0:
			// 低密度
			this.tag = tag;
			if (stationType == StationModel.STATION_TYPE_RIVER
					|| stationType == StationModel.STATION_TYPE_ZZ) {
				manager.getRiverStationZQ(stationCode, dateStart, dateEnd,
						requestZQCallback);
			} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
				manager.getReservoirtationZQ(stationCode, dateStart,
						dateEnd, requestZQCallback);
			}
			break;
		case 1:
			// 高密度
			this.tag = tag;
			if (stationType == StationModel.STATION_TYPE_RIVER
					|| stationType == StationModel.STATION_TYPE_ZZ) {

				manager.getDataFnm(StationDetailManager.RIVER_INTERFACE,
						StationDetailManager.HIGH_DENSITY, stationCode, dateStart, dateEnd,
						requestZQCallback);
			} else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
				manager.getDataFnm(StationDetailManager.RESERVOIR_INTERFACE,
						StationDetailManager.HIGH_DENSITY, stationCode, dateStart, dateEnd,
						requestZQCallback);
			}
			break;
		}
	}

	@Override
	public void onForecasts(ForecastModel forecastModel, int postion) {

	}
}
